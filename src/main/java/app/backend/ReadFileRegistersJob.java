/*
 * Reads a list of file registers (function 20) into the register values, in the requests that
 * Backend.makeFileRequests makes; WriteFileRegistersJob does the same the other way.
 */
package app.backend;

import java.io.IOException;

import javax.swing.Action;

import uk.co.norrotec.util.TimeFormat;

/**
 * Runs on the I/O executor: execute plans the requests, transfers each in turn and times it, then
 * succeeded or failed reports to the callback; transfer is the step a subclass can replace.
 */
class ReadFileRegistersJob implements IoTask {
	final Backend backend;
	final modbus.MasterConnection connection;
	private final Register[] registers;
	private final gui.StatusCallback callback;
	private long responseTime;

	ReadFileRegistersJob(Backend backend, modbus.MasterConnection connection,
						 Register[] registers, gui.StatusCallback callback) {
		this.backend = backend;
		this.connection = connection;
		this.registers = registers;
		this.callback = callback;
	}

	@Override
	public final void execute() throws modbus.ModbusException, IOException, InterruptedException {
		modbus.FileRequest[] requests = backend.makeFileRequests(registers, this instanceof WriteFileRegistersJob);
		modbus.AddressSpace space = backend.context.getAddressing().getAddressSpace();
		int timeout = ((Integer) backend.context.getSettings().getResponseTimeout().getValue()).intValue();
		int i = 0;
		for (modbus.FileRequest request : requests) {
			// i totals the entries covered so far, so registers[i - 1] is the last entry of this
			// request, taking the requests' counts to follow the array in order.
			i += request.getCount();
			Register last = registers[i - 1];
			// Spans from the request's base to just past its last entry: with base 10 and
			// nextAddress giving 14, 4 words are transferred.
			int words = space.nextAddress(last.getAddress(), last.getType()) - request.getBase();
			long start = System.nanoTime();
			transfer(request.getFile(), request.getBase(), words, timeout);
			// Overwritten per request, so succeeded shows the last request's time only.
			responseTime = System.nanoTime() - start;
		}
	}

	/* Reads the records of one request into the register values. */
	void transfer(int file, int base, int words, int timeout)
			throws modbus.ModbusException, IOException, InterruptedException {
		int[] data = connection.readFileRecord(file, base, words, timeout);
		RegisterValues values = backend.context.getRegisterValues();
		for (int k = 0; k < data.length; k++) {
			values.setRecord(file, base + k, data[k]);
		}
	}

	@Override
	public final void succeeded() {
		callback.showMessage("OK - response time " + TimeFormat.format(responseTime), new Action[0]);
	}

	@Override
	public final void failed(Exception ex) {
		backend.reportError(ex, callback);
		// Only an IOException drops the connection; other failures are reported and leave it open.
		if (ex instanceof IOException) {
			backend.disconnect();
		}
	}
}
