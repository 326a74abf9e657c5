package app.backend;

import uk.co.norrotec.io.UdpConnection;
import uk.co.norrotec.util.Reporter;

/**
 * The address of a UDP interface.
 */
public final class UdpSettings extends HostSettings {
	UdpSettings(String host, int port) {
		super(host, port);
	}

	/**
	 * @param reporter the reporter for the link.
	 * @return a UDP link to the address, not yet open.
	 */
	public final UdpConnection createConnection(Reporter reporter) {
		return new UdpConnection(host, port, reporter);
	}
}
