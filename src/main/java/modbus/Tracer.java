package modbus;

import uk.co.norrotec.util.Reporter;

/**
 * Reports each frame sent or received as hex text, with the help id "trace".
 */
public final class Tracer {
	private final Reporter reporter;

	/** @param reporter the reporter that receives the trace. */
	public Tracer(Reporter reporter) {
		this.reporter = reporter;
	}

	/**
	 * @param direction "TX" or "RX".
	 * @param frame the bytes of the frame.
	 */
	public final void trace(String direction, byte[] frame) {
		StringBuilder text = new StringBuilder(direction);
		for (byte b : frame) {
			text.append(String.format(" %02X", b & 0xff));
		}
		reporter.error("trace", text.toString());
	}
}
