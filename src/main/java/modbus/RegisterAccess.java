package modbus;

import app.backend.RegisterValues;

/**
 * The protocol's view of the register values: words by file and address,
 * file 0 holding the holding registers.
 */
public final class RegisterAccess {
	final RegisterValues values;

	/** @param values the register values. */
	public RegisterAccess(RegisterValues values) {
		this.values = values;
	}

	/**
	 * @return the number of records from base that fit the byte budget limit,
	 *         2 bytes each, within record numbers 0 to 9999.
	 */
	public int getMaxCount(int file, int base, int limit) {
		return Math.max(0, Math.min(limit / 2, 10000 - base));
	}
}
