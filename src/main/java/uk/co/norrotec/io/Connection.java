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

    /**
     * Opens the link to talk to its peer.
     * @throws IOException if it can't be opened.
     */
    public abstract void open() throws IOException;

    /**
     * Makes the link ready to serve requests: nothing for links their owner
     * opens; a UDP link binds its address.
     * @throws IOException if the link can't be made ready.
     */
    public void listen() throws IOException {
    }

    /** Closes the link; closing twice does nothing more. */
    public abstract void close();

    /**
     * @param data the bytes to send, for UDP one datagram.
     * @throws IOException if the link fails.
     */
    public abstract void write(byte[] data) throws IOException;

    /**
     * @param timeoutMillis the time to wait for a byte.
     * @return the byte, or -1 if none arrived in time.
     * @throws IOException if the link fails or ends.
     */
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

    /**
     * Waits up to timeoutMillis (at least 1) for bytes.
     * @return the number of bytes received, 0 if none came in time.
     */
    abstract int fill(byte[] buf, int timeoutMillis) throws IOException;
}
