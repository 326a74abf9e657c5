package modbus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import uk.co.norrotec.io.Connection;

/**
 * Frames PDUs for a Modbus transport and takes frames from a link. Settings
 * apply from the next frame.
 */
public abstract class Framer {
	private volatile int maxPacketSize = 256;
	private volatile boolean allowLongMessages;

	/** @param size the largest PDU received; the standard's 253 bytes always pass. */
	public final void setMaxPacketSize(int size) {
		maxPacketSize = size;
	}

	/** @param allow true to receive PDUs of any length. */
	public final void setAllowLongMessages(boolean allow) {
		allowLongMessages = allow;
	}

	/** @param option the transport's framing option, if it has one (RTU). */
	public void setFramingOption(int option) {
	}

	/** @return the frame of a PDU; TCP uses the transaction id. */
	abstract byte[] encode(int unitId, int transaction, byte[] pdu);

	/** @return the next frame, null if none starts within waitMillis; frameMillis is allowed for the rest. */
	abstract Frame read(Connection link, int waitMillis, int frameMillis) throws IOException;

	/** @return true if responses carry the transaction id of their request. */
	boolean hasTransactions() {
		return false;
	}

	/** @return a received frame, its PDU dropped if empty or too long. */
	final Frame frame(int unitId, int transaction, byte[] pdu, byte[] raw) {
		boolean fits = pdu.length > 0
			&& (allowLongMessages || pdu.length <= Math.max(maxPacketSize, 253));
		return new Frame(unitId, transaction, fits ? pdu : null, raw);
	}

	/** @return the next byte, also put into raw, or -1 if none came by the deadline. */
	static int next(Connection link, ByteArrayOutputStream raw, long deadline) throws IOException {
		long left = deadline - System.currentTimeMillis();
		int b = left > 0 ? link.read((int) Math.min(left, Integer.MAX_VALUE)) : -1;
		if (b >= 0) {
			raw.write(b);
		}
		return b;
	}
}
