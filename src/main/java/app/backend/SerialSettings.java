package app.backend;

import uk.co.norrotec.io.SerialConnection;
import uk.co.norrotec.util.Reporter;

/**
 * The port and line settings of a serial interface.
 */
public final class SerialSettings {
	private final String port;
	private final int baudRate;
	private final int dataBits;
	private final int stopBits;
	private final String parity;

	SerialSettings(String port, int baudRate, int dataBits, int stopBits, String parity) {
		this.port = port;
		this.baudRate = baudRate;
		this.dataBits = dataBits;
		this.stopBits = stopBits;
		this.parity = parity;
	}

	/**
	 * @param reporter the reporter for the link.
	 * @return a link on the serial port, not yet open.
	 */
	public final SerialConnection createConnection(Reporter reporter) {
		return new SerialConnection(port, baudRate, dataBits, stopBits, parity, reporter);
	}
}
