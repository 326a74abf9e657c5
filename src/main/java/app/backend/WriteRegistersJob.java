/*
 * Writes a list of registers from the register values to the slave, in requests of the largest
 * size allowed, with function 16, or 6 one register at a time when single-write is on.
 */
package app.backend;

import java.io.IOException;

import javax.swing.Action;

import uk.co.norrotec.util.TimeFormat;

final class WriteRegistersJob implements IoTask {
	private final Backend backend;
	private final modbus.MasterConnection connection;
	private final Register[] registers;
	private final gui.StatusCallback callback;
	private modbus.Requester registerWriter;

	WriteRegistersJob(Backend backend, modbus.MasterConnection connection,
					  Register[] registers, gui.StatusCallback callback) {
		this.backend = backend;
		this.connection = connection;
		this.registers = registers;
		this.callback = callback;
	}

	@Override
	public final void execute() throws modbus.ModbusException, IOException, InterruptedException {
		Settings global = backend.context.getSettings();
		modbus.AddressSpace codec = backend.context.getAddressing().getAddressSpace();
		registerWriter = new modbus.Requester(backend.context.getRegisterTable(), connection,
				((Integer) global.getResponseTimeout().getValue()).intValue(),
				((Integer) global.getMaxPacketSize().getValue()).intValue(),
				((Boolean) global.getCheckCountLimits().getValue()).booleanValue(),
				((Boolean) global.getStrictChecking().getValue()).booleanValue(),
				((Boolean) global.getAllowLongMessages().getValue()).booleanValue(),
				((Boolean) global.getSingleWrite().getValue()).booleanValue());
		int pause = ((Integer) global.getRequestDelay().getValue()).intValue();
		for (int i = 0; i < registers.length;) {
			if (i != 0 && pause != 0) {
				Thread.sleep(pause);
			}
			int base = registers[i].getAddress();
			int offset = base;
			int count = backend.maxRegisterCount(base, true, true);
			int j;
			for (j = 0; j < count && i + j < registers.length; j++) {
				Register reg = registers[i + j];
				if (offset != reg.getAddress()) {
					break;
				}
				offset = codec.nextAddress(offset, reg.getType());
			}
			registerWriter.write(base, j);
			i += j;
		}
	}

	@Override
	public final void succeeded() {
		String time = TimeFormat.format(registerWriter.getResponseTime());
		callback.showMessage("OK - response time " + time, new Action[0]);
	}

	@Override
	public final void failed(Exception ex) {
		backend.reportError(ex, callback);
		if (ex instanceof IOException) {
			backend.disconnect();
		}
	}
}
