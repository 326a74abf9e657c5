package uk.co.norrotec.io;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import modbus.SlaveSession;
import uk.co.norrotec.util.Exceptions;
import uk.co.norrotec.util.Reporter;

/**
 * Accepts TCP clients and runs a slave session for each.
 */
public class TcpServer extends Server {
	private final ServerSocket serverSocket;
	private final SlaveSession session;
	private final Reporter reporter;

	/**
	 * Binds host:port and starts running the session for each client; accept
	 * failures go to reporter.
	 * @throws IOException if the address can't be bound.
	 */
	public TcpServer(String host, int port, SlaveSession session, Reporter reporter)
			throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName(host));
		this.session = session;
		this.reporter = reporter;
		Thread thread = new Thread(new AcceptLoop(this), "TcpServer-" + port);
		thread.setDaemon(true);
		thread.start();
	}

	/** Accepts clients until closed. */
	final void acceptClients() {
		while (!serverSocket.isClosed()) {
			try {
				session.start(new TcpConnection(serverSocket.accept(), serverSocket));
			} catch (IOException ex) {
				if (!serverSocket.isClosed()) {
					reporter.error(Exceptions.getHelpId(ex), Exceptions.getMessage(ex));
				}
			}
		}
	}

	/** Frees the port; each client's session ends within a second. */
	@Override
	public final void close() {
		try {
			serverSocket.close();
		} catch (IOException ex) {
			/*
			 * Closed all the same.
			 */
		}
	}
}
