/*
 * Performs a register read on the I/O thread, or a write when the object is a WriteRegistersJob,
 * splitting the ordered list into requests of consecutive addresses no larger than
 * Backend.maxRegisterCount allows. TaskRunner calls execute, then succeeded or failed on the event
 * thread; succeeded uses the requester that execute stored.
 */
package app.backend;

import java.io.IOException;

import javax.swing.Action;

import uk.co.norrotec.util.TimeFormat;

class ReadRegistersJob implements IoTask {
    private Backend backend;
    private modbus.MasterConnection connection;
    private Register[] registers;
    private modbus.Requester requester;
    private gui.StatusCallback callback;

	ReadRegistersJob(Backend backend,
	        modbus.MasterConnection connection,
	        Register[] registers,
	        gui.StatusCallback callback) {
	    this.backend = backend;
	    this.connection = connection;
		this.registers = registers;
		this.callback = callback;
	}

    @Override
    public void execute() throws modbus.ModbusException, IOException, InterruptedException {
        Settings settings = backend.context.getSettings();
        RegisterTable table = backend.context.getRegisterTable();
        modbus.AddressSpace space = backend.context.getAddressing().getAddressSpace();
        int timeoutMillis = ((Integer) settings.getResponseTimeout().getValue()).intValue();
        int packetSize = ((Integer) settings.getMaxPacketSize().getValue()).intValue();
        boolean checkLimits = ((Boolean) settings.getCheckCountLimits().getValue()).booleanValue();
        boolean strictChecking = ((Boolean) settings.getStrictChecking().getValue()).booleanValue();
        boolean longMessages = ((Boolean) settings.getAllowLongMessages().getValue()).booleanValue();
        boolean write = this instanceof WriteRegistersJob;
        // A new requester is built on each execute, with single-write from the settings for writes
        // and off for reads. It is kept in a field so succeeded can read its response time.
        requester = new modbus.Requester(
                table,
                connection,
                timeoutMillis,
                packetSize,
                checkLimits,
                strictChecking,
                longMessages,
                write && ((Boolean) settings.getSingleWrite().getValue()).booleanValue());
        int pause = ((Integer) settings.getRequestDelay().getValue()).intValue();
        // i advances by the size of each request, so every register falls in exactly one request.
        for (int i = 0; i < registers.length;) {
            // The request delay is only inserted between requests, never before the first.
            if (i != 0 && pause != 0) {
                Thread.sleep(pause);
            }
            int base = registers[i].getAddress();
            int offset = base;
            int count = backend.maxRegisterCount(base, write, true);
            int j;
            // Registers join the request while each address equals the one expected after the
            // previous register; if each step gives the next address, registers at 100, 101 and
            // 105 make a request for 2 at 100, then one for 1 at 105.
            for (j = 0; j < count; j++) {
                if (i + j >= registers.length)
                    break;
                Register reg = registers[i + j];
                if (offset != reg.getAddress())
                    break;
                offset = space.nextAddress(offset, reg.getType());
            }
            assert j > 0;
            if (write)
                requester.write(base, j);
            else
                requester.read(base, j);
            i += j;
        }
    }

    @Override
	public void succeeded() {
        // Depends on execute having run first, since requester is only set there.
        String time = TimeFormat.format(requester.getResponseTime());
		callback.showMessage("OK - response time " + time, new Action[0]);
	}

	@Override
	public void failed(Exception ex) {
		backend.reportError(ex, callback);
		// Only I/O errors drop the connection; Modbus errors are reported and the connection stays
		// open.
		if (ex instanceof IOException)
		    backend.disconnect();
	}
}
