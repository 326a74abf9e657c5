/*
 * Writes a list of file registers (function 21) from the register values, in the requests that
 * Backend.makeFileRequests makes.
 */
package app.backend;

import java.io.IOException;

final class WriteFileRegistersJob extends ReadFileRegistersJob {
	WriteFileRegistersJob(Backend backend, modbus.MasterConnection connection,
						  Register[] registers, gui.StatusCallback callback) {
		super(backend, connection, registers, callback);
	}

	@Override
	final void transfer(int file, int base, int words, int timeout)
			throws modbus.ModbusException, IOException, InterruptedException {
		RegisterValues values = backend.context.getRegisterValues();
		int[] data = new int[words];
		for (int k = 0; k < words; k++) {
			data[k] = values.getRecord(file, base + k);
		}
		connection.writeFileRecord(file, base, data, timeout);
	}
}
