package uk.co.norrotec.io;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import uk.co.norrotec.util.Reporter;

/**
 * A TCP link: a client connection to a host, or a client a TcpServer
 * accepted, which ends when the server closes.
 */
public class TcpConnection extends Connection {
	private final InetSocketAddress address;
	private final ServerSocket server;
	private volatile Socket socket;

	/** A client of host:port; failures reach the caller. */
	public TcpConnection(String host, int port, Reporter reporter) {
		address = InetSocketAddress.createUnresolved(host, port);
		server = null;
	}

	TcpConnection(Socket socket, ServerSocket server) {
		address = null;
		this.server = server;
		this.socket = socket;
	}

	/** Connects to the host, allowing 10 seconds. */
	@Override
	public final void open() throws IOException {
		Socket s = new Socket();
		s.connect(new InetSocketAddress(address.getHostString(), address.getPort()), 10000);
		socket = s;
	}

	@Override
	public final void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException ex) {
			/*
			 * Closed all the same.
			 */
		}
	}

	@Override
	public final void write(byte[] data) throws IOException {
		socket.getOutputStream().write(data);
	}

	@Override
	final int fill(byte[] buf, int timeoutMillis) throws IOException {
		socket.setSoTimeout(timeoutMillis);
		try {
			int n = server != null && server.isClosed() ? -1 : socket.getInputStream().read(buf);
			if (n < 0) {
				throw new EOFException("Connection closed");
			}
			return n;
		} catch (SocketTimeoutException ex) {
			return 0;
		}
	}
}
