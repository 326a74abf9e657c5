/*
 * Orders register entries by file number, then by address.
 */
package app.backend;

import java.util.Comparator;

final class RegisterOrder implements Comparator<Register> {
	@Override
	public final int compare(Register a, Register b) {
		int order = Integer.compare(a.getFileNumber(), b.getFileNumber());
		return order != 0 ? order : Integer.compare(a.getAddress(), b.getAddress());
	}
}
