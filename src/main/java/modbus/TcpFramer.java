/*
 * Frames Modbus TCP: encode puts a seven-byte header before the PDU; read sizes the frame by the
 * header's length field and returns one without PDU if the rest is late or the protocol id isn't
 * 0.
 */
package modbus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import uk.co.norrotec.io.Connection;

/**
 * Modbus TCP framing: the MBAP header of transaction id, protocol id 0,
 * length and unit id.
 */
public final class TcpFramer extends Framer {
	@Override
	final byte[] encode(int unitId, int transaction, byte[] pdu) {
		byte[] adu = new byte[7 + pdu.length];
		Frame.put16(adu, 0, transaction);
		// The length counts the unit id and the PDU; bytes 2 and 3, the protocol id, keep the
		// zeros of the new array.
		Frame.put16(adu, 4, pdu.length + 1);
		adu[6] = (byte) unitId;
		System.arraycopy(pdu, 0, adu, 7, pdu.length);
		return adu;
	}

	@Override
	final Frame read(Connection link, int waitMillis, int frameMillis) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		if (next(link, raw, System.currentTimeMillis() + waitMillis) < 0) {
			return null;
		}
		long deadline = System.currentTimeMillis() + frameMillis;
		for (int n = 7; raw.size() < n;) {
			if (next(link, raw, deadline) < 0) {
				return new Frame(0, 0, null, raw.toByteArray());
			}
			if (raw.size() == 7) {
				// The length counts from offset 6, so a length of 6 gives n = 12: the seven header
				// bytes and a five-byte PDU.
				n = 6 + Frame.u16(raw.toByteArray(), 4);
			}
		}
		byte[] adu = raw.toByteArray();
		return Frame.u16(adu, 2) != 0 ? new Frame(0, 0, null, adu)
			: frame(adu[6] & 0xff, Frame.u16(adu, 0), Arrays.copyOfRange(adu, 7, adu.length), adu);
	}

	@Override
	final boolean hasTransactions() {
		return true;
	}
}
