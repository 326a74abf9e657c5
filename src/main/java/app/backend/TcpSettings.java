package app.backend;

import uk.co.norrotec.io.TcpConnection;
import uk.co.norrotec.util.Reporter;

/**
 * The address of a TCP interface.
 */
public final class TcpSettings extends HostSettings {
	TcpSettings(String host, int port) {
		super(host, port);
	}

	/**
	 * @param reporter the reporter for the link.
	 * @return a TCP link to the address, not yet open.
	 */
	public final TcpConnection createConnection(Reporter reporter) {
		return new TcpConnection(host, port, reporter);
	}
}
