package uk.co.norrotec.util;

/**
 * The numeric types of bytes and register values. Register types take one
 * 16-bit register per two bytes, the high word first.
 */
public enum NumericType {
	/** An unsigned byte. */
	uint8(1, false),
	/** A signed 16-bit register. */
	int16(2, true),
	/** An unsigned 16-bit register. */
	uint16(2, false),
	/** A signed 32-bit value in two registers. */
	int32(4, true),
	/** An unsigned 32-bit value in two registers. */
	uint32(4, false);

	private final int size;
	private final boolean signed;

	NumericType(int size, boolean signed) {
		this.size = size;
		this.signed = signed;
	}

	/**
	 * @return the size in bytes.
	 */
	public final int getSize() {
		return size;
	}

	/**
	 * @return the number of 16-bit registers a value takes.
	 */
	public final int getRegisterCount() {
		return (size + 1) / 2;
	}

	/**
	 * @return the smallest integer value of the type.
	 */
	final long min() {
		return signed ? -(1L << (size * 8 - 1)) : 0;
	}

	/**
	 * @return the largest integer value of the type.
	 */
	final long max() {
		return signed ? (1L << (size * 8 - 1)) - 1 : (1L << (size * 8)) - 1;
	}
}
