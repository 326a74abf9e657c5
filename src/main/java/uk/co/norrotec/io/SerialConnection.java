/*
 * Links through a serial port: the constructor maps the settings to jSerialComm constants, open
 * applies them and keeps the opened port, and write and fill use it. The port field is null while
 * closed; close clears it before closing the port, so a fill waiting on another thread fails when
 * its read returns.
 */
package uk.co.norrotec.io;

import java.io.IOException;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

import uk.co.norrotec.util.Reporter;

/**
 * A serial port link, through jSerialComm.
 */
public class SerialConnection extends Connection {
	private final String portName;
	private final int[] parameters;
	private volatile SerialPort port;

	/**
	 * @return true if the native part of the serial library loads on this machine.
	 */
	public static boolean isSupported() {
		try {
			SerialPort.getCommPorts();
			return true;
		} catch (Throwable ex) {
			return false;
		}
	}

	/** A port by name or path; stop bits 1 or 2, parity "none", "even" or "odd"; failures reach the caller. */
	public SerialConnection(String portName, int baudRate, int dataBits,
			int stopBits, String parity, Reporter reporter) {
		this.portName = portName;
		// Stop bits other than 2 give one stop bit, and parity text other than "even" or "odd"
		// gives none.
		parameters = new int[] {baudRate, dataBits,
			stopBits == 2 ? SerialPort.TWO_STOP_BITS : SerialPort.ONE_STOP_BIT,
			parity.equals("even") ? SerialPort.EVEN_PARITY
				: parity.equals("odd") ? SerialPort.ODD_PARITY : SerialPort.NO_PARITY};
	}

	@Override
	public final void open() throws IOException {
		try {
			// An unknown port name and a port that won't open both end in the IOException below.
			SerialPort p = SerialPort.getCommPort(portName);
			p.setComPortParameters(parameters[0], parameters[1], parameters[2], parameters[3]);
			if (p.openPort()) {
				port = p;
				return;
			}
		} catch (SerialPortInvalidPortException ex) {
			/*
			 * No such port.
			 */
		}
		throw new IOException("Can't open serial port " + portName);
	}

	@Override
	public final void close() {
		SerialPort p = port;
		port = null;
		if (p != null) {
			p.closePort();
		}
	}

	@Override
	public final void write(byte[] data) throws IOException {
		SerialPort p = port;
		if (p == null || p.writeBytes(data, data.length) != data.length) {
			throw new IOException("Write to serial port " + portName + " failed");
		}
	}

	@Override
	final int fill(byte[] buf, int timeoutMillis) throws IOException {
		SerialPort p = port;
		if (p != null) {
			// Semi-blocking, a read returns as soon as bytes arrive or after timeoutMillis with
			// none, and Connection.read turns that 0 into -1.
			p.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, timeoutMillis, 0);
		}
		int n = p == null ? -1 : p.readBytes(buf, buf.length);
		// Rechecking port after the read tells a close made during the wait from a quiet line.
		if (n < 0 || port == null) {
			throw new IOException("Serial port " + portName + " closed");
		}
		return n;
	}
}
