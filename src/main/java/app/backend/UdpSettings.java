package app.backend;

import uk.co.norrotec.io.UdpConnection;
import uk.co.norrotec.util.Reporter;

/**
 * The address of a UDP interface.
 */
public final class UdpSettings {
	private final String host;
	private final int port;

	UdpSettings(String host, int port) {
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
	 * @return a UDP link to the address, not yet open.
	 */
	public final UdpConnection createConnection(Reporter reporter) {
		return new UdpConnection(host, port, reporter);
	}
}
