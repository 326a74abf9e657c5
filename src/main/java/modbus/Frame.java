/*
 * A frame a Framer received: unit id, transaction id (TCP only), PDU (null when the frame was
 * corrupt or too long) and raw bytes for the trace; with helpers for the big-endian words of PDUs.
 */
package modbus;

final class Frame {
	final int unitId;
	final int transaction;
	final byte[] pdu;
	final byte[] raw;

	Frame(int unitId, int transaction, byte[] pdu, byte[] raw) {
		this.unitId = unitId;
		this.transaction = transaction;
		this.pdu = pdu;
		this.raw = raw;
	}

	static int u16(byte[] b, int off) {
		return (b[off] & 0xff) << 8 | b[off + 1] & 0xff;
	}

	static void put16(byte[] b, int off, int value) {
		b[off] = (byte) (value >> 8);
		b[off + 1] = (byte) value;
	}

	static ModbusException badResponse(String what) {
		return new ModbusException("M100", "Bad response: " + what, false, null);
	}
}
