package uk.co.norrotec.io;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

import uk.co.norrotec.util.Reporter;

/**
 * A UDP link, one frame a datagram. Opened, it talks to host:port; made to
 * listen, it binds host:port and answers the sender of the last datagram.
 */
public class UdpConnection extends Connection {
	private final InetSocketAddress address;
	private volatile DatagramSocket socket;
	private volatile SocketAddress peer;

	/** The peer, or the address to bind when serving; failures reach the caller. */
	public UdpConnection(String host, int port, Reporter reporter) {
		address = new InetSocketAddress(host, port);
	}

	@Override
	public final void open() throws IOException {
		socket = new DatagramSocket();
		socket.connect(address);
		peer = address;
	}

	/** Binds host:port, when not opened yet. */
	@Override
	public final void listen() throws IOException {
		if (socket == null) {
			socket = new DatagramSocket(address);
		}
	}

	@Override
	public final void close() {
		if (socket != null) {
			socket.close();
		}
	}

	@Override
	public final void write(byte[] data) throws IOException {
		socket.send(new DatagramPacket(data, data.length, peer));
	}

	@Override
	final int fill(byte[] buf, int timeoutMillis) throws IOException {
		DatagramPacket packet = new DatagramPacket(buf, buf.length);
		socket.setSoTimeout(timeoutMillis);
		try {
			socket.receive(packet);
		} catch (SocketTimeoutException ex) {
			return 0;
		}
		peer = packet.getSocketAddress();
		return packet.getLength();
	}
}
