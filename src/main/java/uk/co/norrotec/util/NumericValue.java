package uk.co.norrotec.util;

/**
 * An immutable integer value of a numeric type.
 */
public final class NumericValue {
	private final NumericType type;
	private final long value;

	/**
	 * @param type the type of the value.
	 * @param value the integer value.
	 */
	public NumericValue(NumericType type, long value) {
		this.type = type;
		this.value = value;
	}

	/**
	 * Makes a value from the raw bits of its registers or byte.
	 *
	 * @param type the type of the value.
	 * @param bits the raw bits, the high word first.
	 * @return the value, sign-extended for signed integer types.
	 */
	public static NumericValue fromBits(NumericType type, long bits) {
		int width = type.getSize() * 8;
		bits &= (1L << width) - 1;
		if (bits > type.max()) {
			bits -= 1L << width;
		}
		return new NumericValue(type, bits);
	}

	/**
	 * Parses a value.
	 *
	 * @param type the type of the value.
	 * @param text the text to parse.
	 * @param radix the radix of an integer value.
	 * @return the value.
	 * @throws ValueException if the text is no value of the type.
	 */
	public static NumericValue parse(NumericType type, String text, int radix)
			throws ValueException {
		try {
			long v = Long.parseLong(text.trim(), radix);
			if (v < type.min() || v > type.max()) {
				throw new ValueException("Value out of range for " + type + ": " + text);
			}
			return new NumericValue(type, v);
		} catch (NumberFormatException ex) {
			throw new ValueException("Not a " + type + " value: " + text);
		}
	}

	/**
	 * @return the type of the value.
	 */
	public final NumericType getType() {
		return type;
	}

	/**
	 * @return the integer value.
	 */
	public final long longValue() {
		return value;
	}

	/**
	 * @return the integer value truncated to an int.
	 */
	public final int intValue() {
		return (int) value;
	}

	/**
	 * @return the raw bits of the value, as its registers or byte hold them.
	 */
	public final long getBits() {
		return value & ((1L << (type.getSize() * 8)) - 1);
	}

	/**
	 * @param radix the radix of an integer value.
	 * @return the value as text.
	 */
	public final String toString(int radix) {
		return Long.toString(value, radix);
	}

	@Override
	public final String toString() {
		return toString(10);
	}

	@Override
	public final boolean equals(Object other) {
		return other instanceof NumericValue
			&& ((NumericValue) other).type == type
			&& ((NumericValue) other).value == value;
	}

	@Override
	public final int hashCode() {
		return type.hashCode() * 31 + Long.hashCode(value);
	}
}
