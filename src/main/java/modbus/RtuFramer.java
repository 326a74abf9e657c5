package modbus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import uk.co.norrotec.io.Connection;

/**
 * Modbus RTU framing: unit id, PDU and CRC-16; a silent gap ends a frame.
 */
public final class RtuFramer extends Framer {
	private volatile int gap = 20;

	/** @param option the silent gap in milliseconds that ends a frame; 0 for 20. */
	@Override
	public final void setFramingOption(int option) {
		gap = option > 0 ? option : 20;
	}

	@Override
	final byte[] encode(int unitId, int transaction, byte[] pdu) {
		byte[] adu = new byte[pdu.length + 3];
		adu[0] = (byte) unitId;
		System.arraycopy(pdu, 0, adu, 1, pdu.length);
		int crc = crc(adu, adu.length - 2);
		adu[adu.length - 2] = (byte) crc;
		adu[adu.length - 1] = (byte) (crc >> 8);
		return adu;
	}

	@Override
	final Frame read(Connection link, int waitMillis, int frameMillis) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		if (next(link, raw, System.currentTimeMillis() + waitMillis) < 0) {
			return null;
		}
		long deadline = System.currentTimeMillis() + frameMillis;
		while (next(link, raw, Math.min(deadline, System.currentTimeMillis() + gap)) >= 0) {
			/*
			 * Until the gap or the deadline.
			 */
		}
		byte[] adu = raw.toByteArray();
		int n = adu.length;
		return n < 4 || crc(adu, n - 2) != ((adu[n - 1] & 0xff) << 8 | adu[n - 2] & 0xff)
			? new Frame(0, 0, null, adu) : frame(adu[0] & 0xff, 0, Arrays.copyOfRange(adu, 1, n - 2), adu);
	}

	private static int crc(byte[] data, int length) {
		int crc = 0xffff;
		for (int i = 0; i < length; i++) {
			crc ^= data[i] & 0xff;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 1) != 0 ? crc >>> 1 ^ 0xa001 : crc >>> 1;
			}
		}
		return crc;
	}
}
