package app.backend;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import app.store.Reader;
import app.store.Saveable;
import app.store.Writer;

/**
 * The settings of one Modbus interface: its type (tcp, udp or serial), its
 * address or serial port, the unit id, the timeout and the packet type (tcp,
 * rtu or ascii).
 */
public final class InterfaceSettings implements Saveable {
	private final Map<String, String> values = new TreeMap<String, String>();

	/**
	 * Makes the settings with their defaults: TCP to 127.0.0.1 port 502, unit 1.
	 */
	public InterfaceSettings() {
		values.put("type", "tcp");
		values.put("packet", "tcp");
		values.put("host", "127.0.0.1");
		values.put("port", "502");
		values.put("unit", "1");
		values.put("timeout", "1000");
		values.put("framing", "0");
		values.put("serialPort", "/dev/ttyS0");
		values.put("baud", "9600");
		values.put("dataBits", "8");
		values.put("stopBits", "1");
		values.put("parity", "none");
	}

	private int number(String name) {
		return Integer.parseInt(values.get(name));
	}

	/** @return tcp, udp or serial. */
	public final String getInterfaceType() {
		return values.get("type");
	}

	/** @return tcp, rtu or ascii. */
	public final String getPacketType() {
		return values.get("packet");
	}

	/** @return the unit id. */
	public final int getUnitId() {
		return number("unit");
	}

	/** @return the time allowed for the rest of a frame, in ms. */
	public final int getTimeout() {
		return number("timeout");
	}

	/** @return the framing option of the framer. */
	public final int getFramingOption() {
		return number("framing");
	}

	/** @return the TCP address. */
	public final TcpSettings getTcp() {
		return new TcpSettings(values.get("host"), number("port"));
	}

	/** @return the UDP address. */
	public final UdpSettings getUdp() {
		return new UdpSettings(values.get("host"), number("port"));
	}

	/** @return the serial port settings. */
	public final SerialSettings getSerial() {
		return new SerialSettings(values.get("serialPort"), number("baud"), number("dataBits"),
								  number("stopBits"), values.get("parity"));
	}

	@Override
	public final String toString() {
		String where = getInterfaceType().equals("serial") ? values.get("serialPort") + " " + values.get("baud")
			: values.get("host") + ":" + values.get("port");
		return getInterfaceType() + " " + where + " unit " + getUnitId() + " (" + getPacketType() + ")";
	}

	@Override
	public final void save(Writer dst) throws IOException {
		for (Map.Entry<String, String> entry : values.entrySet()) {
			dst.write(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public final Reader newReader() {
		return new ValuesNode(values);
	}
}
