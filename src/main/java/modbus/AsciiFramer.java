/*
 * Encodes a PDU as a Modbus ASCII frame and reads such frames from a link. read waits up to
 * waitMillis for a colon, allows frameMillis for the rest up to the line feed, then decodes and
 * checks the hex pairs.
 */
package modbus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import uk.co.norrotec.io.Connection;

/**
 * Modbus ASCII framing: a colon, unit id, PDU and LRC in hex, then CR LF.
 */
public final class AsciiFramer extends Framer {
	@Override
	final byte[] encode(int unitId, int transaction, byte[] pdu) {
		StringBuilder text = new StringBuilder(String.format(":%02X", unitId & 0xff));
		int lrc = unitId;
		for (byte b : pdu) {
			text.append(String.format("%02X", b & 0xff));
			lrc += b;
		}
		// The LRC is the negated byte sum: unit 1 with PDU 03 00 00 00 01 sums to 5, giving FB.
		text.append(String.format("%02X\r\n", -lrc & 0xff));
		return text.toString().getBytes(StandardCharsets.US_ASCII);
	}

	@Override
	final Frame read(Connection link, int waitMillis, int frameMillis) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		long start = System.currentTimeMillis() + waitMillis;
		int b;
		do {
			// Bytes before a colon are dropped, so the raw trace starts at the frame.
			raw.reset();
			if ((b = next(link, raw, start)) < 0) {
				return null;
			}
		} while (b != ':');
		long deadline = System.currentTimeMillis() + frameMillis;
		while (b != '\n') {
			if ((b = next(link, raw, deadline)) < 0) {
				return new Frame(0, 0, null, raw.toByteArray());
			}
		}
		byte[] adu = raw.toByteArray();
		// Leaves out the colon and CR LF; the pairs hold unit id, PDU and LRC.
		int n = (adu.length - 3) / 2;
		byte[] data = new byte[n];
		int sum = 0;
		try {
			for (int i = 0; i < n; i++) {
				data[i] = (byte) Integer.parseInt(new String(adu, 1 + 2 * i, 2, StandardCharsets.US_ASCII), 16);
				sum += data[i];
			}
		} catch (NumberFormatException ex) {
			n = 0;
		}
		// With its LRC, a sound frame's bytes sum to zero mod 256; a failed check keeps the raw
		// bytes but gives no PDU.
		return n < 3 || adu.length != 2 * n + 3 || adu[adu.length - 2] != '\r' || (sum & 0xff) != 0
			? new Frame(0, 0, null, adu) : frame(data[0] & 0xff, 0, Arrays.copyOfRange(data, 1, n - 1), adu);
	}
}
