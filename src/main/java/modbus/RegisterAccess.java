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
	 * @return the number of register entries, at least 1, from the record base
	 *         of the file that follow on and fit the byte budget limit.
	 */
	public int getMaxCount(int file, int base, int limit) {
		return values.getMaxCount(file, base, limit);
	}
}
