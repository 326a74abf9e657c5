package uk.co.norrotec.io;

import java.io.IOException;

/**
 * A byte link to a Modbus peer. Received bytes are buffered, so a framer can
 * take them one at a time. One thread reads at a time; close may come from
 * any thread and makes a blocked read fail.
 */
public abstract class Connection {
	private final byte[] buffer = new byte[65536];
	private int pos;
	private int end;

	/** Opens the link to talk to its peer. */
	public abstract void open() throws IOException;

	/** Makes the link ready to serve requests: nothing, but a UDP link binds its address. */
	public void listen() throws IOException {
	}

	/** Closes the link; closing twice does nothing more. */
	public abstract void close();

	/** Sends bytes, for UDP one datagram. */
	public abstract void write(byte[] data) throws IOException;

	/** @return the next byte, or -1 if none arrived within timeoutMillis. */
	public final int read(int timeoutMillis) throws IOException {
		if (pos == end) {
			pos = 0;
			end = Math.max(fill(buffer, Math.max(timeoutMillis, 1)), 0);
			if (end == 0) {
				return -1;
			}
		}
		return buffer[pos++] & 0xff;
	}

	/** @return the number of bytes received within timeoutMillis (at least 1), or 0. */
	abstract int fill(byte[] buf, int timeoutMillis) throws IOException;
}
