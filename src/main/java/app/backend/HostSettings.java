/*
 * The host and port of a network interface, which TcpSettings and UdpSettings make their links to.
 */
package app.backend;

abstract class HostSettings {
	final String host;
	final int port;

	HostSettings(String host, int port) {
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
}
