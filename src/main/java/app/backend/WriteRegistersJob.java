/*
 * Writes a list of registers from the register values to the slave, in requests of the largest
 * size allowed, with function 16, or 6 one register at a time when single-write is on; the loop
 * is ReadRegistersJob's.
 */
package app.backend;

final class WriteRegistersJob extends ReadRegistersJob {
	WriteRegistersJob(Backend backend, modbus.MasterConnection connection,
					  Register[] registers, gui.StatusCallback callback) {
		super(backend, connection, registers, callback);
	}
}
