/*
 * The slave mode's request handler: answers Report Slave ID (function 17) with the device settings'
 * command data and Read Device Identification (43/14) from their objects, and hands every other
 * request to the master session.
 */
package app.backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import app.model.ObjectSet;
import modbus.RequestListener;
import uk.co.norrotec.util.ValueArrays;

final class DeviceHandler implements RequestListener {
	/* The largest PDU of a response. */
	private static final int MAX_PDU = 253;

	private final RequestListener next;
	private final DeviceSettings device;

	DeviceHandler(RequestListener next, DeviceSettings device) {
		this.next = next;
		this.device = device;
	}

	@Override
	public final byte[] request(byte[] pdu) throws InterruptedException {
		if (pdu[0] == 17) {
			byte[] data = ValueArrays.toBytes(device.getCommandData());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(17);
			out.write(data.length);
			out.write(data, 0, data.length);
			return out.toByteArray();
		}
		if (pdu[0] == 43 && pdu.length == 4 && pdu[1] == 14) {
			return readDeviceId(pdu[2], pdu[3] & 0xff);
		}
		return next.request(pdu);
	}

	/* Answers a Read Device Identification request: code 1 reads objects 00..02, 2 up to 7f, 3 up
	 * to ff, from the given id on (from the first when it is absent); 4 reads the given id alone. */
	private byte[] readDeviceId(int code, int id) {
		ObjectSet objects = device.getObjects();
		if (code < 1 || code > 4) {
			return new byte[] {(byte) 0xab, 3};
		}
		if (code == 4 && objects.getValue(id) == null) {
			return new byte[] {(byte) 0xab, 2};
		}
		int last = code == 1 ? 0x02 : code == 2 ? 0x7f : 0xff;
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int count = 0;
		int more = 0;
		int nextId = 0;
		for (int i : objects.getIds()) {
			if (code == 4 ? i != id : i > last || (objects.getValue(id) != null && i < id)) {
				continue;
			}
			byte[] value = objects.getValue(i).getBytes(StandardCharsets.UTF_8);
			// A value that fits no response alone is cut; others wait for the next request.
			int length = Math.min(value.length, MAX_PDU - 9);
			if (count > 0 && 7 + body.size() + 2 + length > MAX_PDU) {
				more = 0xff;
				nextId = i;
				break;
			}
			body.write(i);
			body.write(length);
			body.write(value, 0, length);
			count++;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(43);
		out.write(14);
		out.write(code);
		// Conformity level: basic, regular and extended, streamed and individual.
		out.write(0x83);
		out.write(more);
		out.write(nextId);
		out.write(count);
		out.write(body.toByteArray(), 0, body.size());
		return out.toByteArray();
	}
}
