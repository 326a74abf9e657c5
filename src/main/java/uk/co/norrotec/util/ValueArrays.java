package uk.co.norrotec.util;

/**
 * Conversions between byte arrays and arrays of uint8 values.
 */
public final class ValueArrays {
	private ValueArrays() {
	}

	/**
	 * @param values the values, each a byte.
	 * @return the bytes.
	 */
	public static byte[] toBytes(NumericValue[] values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			bytes[i] = (byte) values[i].intValue();
		}
		return bytes;
	}

	/**
	 * @param bytes the bytes.
	 * @return the bytes as uint8 values.
	 */
	public static NumericValue[] fromBytes(byte[] bytes) {
		NumericValue[] values = new NumericValue[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			values[i] = new NumericValue(NumericType.uint8, bytes[i] & 0xff);
		}
		return values;
	}
}
