package app.backend;

import uk.co.norrotec.io.TcpConnection;
import uk.co.norrotec.util.Reporter;

/**
 * The address of a TCP interface.
 */
public final class TcpSettings {
	private final String host;
	private final int port;

	TcpSettings(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/** @return the host name or address. */
	public final String getHost() {
		return host;
	}

	/** @return the port. */
	public final int getPort() {
		return port;
	}

	/**
	 * @param reporter the reporter for the link.
	 * @return a TCP client link to the address, not yet open.
	 */
	public final TcpConnection createConnection(Reporter reporter) {
		return new TcpConnection(host, port, reporter);
	}
}
