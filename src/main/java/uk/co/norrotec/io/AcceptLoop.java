/*
 * Runs on the accept thread of a TcpServer.
 */
package uk.co.norrotec.io;

final class AcceptLoop implements Runnable {
	private final TcpServer server;

	AcceptLoop(TcpServer server) {
		this.server = server;
	}

	@Override
	public final void run() {
		server.acceptClients();
	}
}
