package modbus;

import java.io.IOException;
import java.util.Arrays;

/**
 * Reads and writes runs of register entries through a master connection.
 * Its methods throw ModbusException for a Modbus error, IOException for a
 * link failure and InterruptedException on a cancel.
 */
public final class Requester {
	private final RegisterSet set;
	private final MasterConnection connection;
	private final int timeoutMillis;
	private final int packetSize;
	private final boolean checkCountLimits;
	private final boolean strictChecking;
	private final boolean allowLongMessages;
	private final boolean singleWrite;
	private long responseTime;

	/**
	 * Takes the response timeout, the largest PDU of several entries (less the
	 * function code), and flags: keep to 125 registers a read and 123 a write,
	 * refuse responses whose byte count or echo is off, allow byte counts
	 * beyond 255, write with function 6 a register at a time.
	 */
	public Requester(RegisterSet set, MasterConnection connection, int timeoutMillis,
			int packetSize, boolean checkCountLimits, boolean strictChecking,
			boolean allowLongMessages, boolean singleWrite) {
		this.set = set;
		this.connection = connection;
		this.timeoutMillis = timeoutMillis;
		this.packetSize = packetSize;
		this.checkCountLimits = checkCountLimits;
		this.strictChecking = strictChecking;
		this.allowLongMessages = allowLongMessages;
		this.singleWrite = singleWrite;
	}

	/** Reads count entries from base with function 3 and stores their values. */
	public final void read(int base, int count) throws ModbusException, IOException, InterruptedException {
		int words = set.getWordCount(base, count);
		byte[] response = exchange(request(3, base, words, count, null));
		if (response.length < 2 + 2 * words || strictChecking
				&& (response.length != 2 + 2 * words || (response[1] & 0xff) != (2 * words & 0xff))) {
			throw Frame.badResponse("byte count");
		}
		int[] values = new int[words];
		for (int i = 0; i < words; i++) {
			values[i] = Frame.u16(response, 2 + 2 * i);
		}
		set.setWords(base, values);
	}

	/**
	 * Writes the values of count entries from base with function 16, or
	 * function 6 for each register when writing singly.
	 */
	public final void write(int base, int count) throws ModbusException, IOException, InterruptedException {
		int[] values = set.getWords(base, set.getWordCount(base, count));
		for (int i = 0; singleWrite && i < values.length; i++) {
			byte[] pdu = request(6, base + i, values[i], 1, null);
			if (!Arrays.equals(exchange(pdu), pdu) && strictChecking) {
				throw Frame.badResponse("echo");
			}
		}
		if (!singleWrite) {
			byte[] pdu = request(16, base, values.length, count, values);
			byte[] response = exchange(pdu);
			if (strictChecking && !Arrays.equals(response, Arrays.copyOf(pdu, 5))) {
				throw Frame.badResponse("echo");
			}
		}
	}

	/** @return the nanoseconds of the last round trip. */
	public final long getResponseTime() {
		return responseTime;
	}

	/** @return a request, refused beyond the limits (one entry may exceed the packet size). */
	private byte[] request(int function, int address, int word, int count, int[] values)
			throws ModbusException {
		int words = function == 6 ? 1 : word;
		if (checkCountLimits && words > (values == null ? 125 : 123)
				|| !allowLongMessages && 2 * words > 255
				|| count > 1 && 2 * words + (values == null ? 2 : 6) > packetSize) {
			throw new ModbusException("M101", words + " registers exceed the count limits", false, null);
		}
		byte[] pdu = new byte[values == null ? 5 : 6 + 2 * words];
		pdu[0] = (byte) function;
		Frame.put16(pdu, 1, address);
		Frame.put16(pdu, 3, word);
		for (int i = 0; values != null && i < words; i++) {
			pdu[5] = (byte) (2 * words);
			Frame.put16(pdu, 6 + 2 * i, values[i]);
		}
		return pdu;
	}

	private byte[] exchange(byte[] pdu) throws ModbusException, IOException, InterruptedException {
		long start = System.nanoTime();
		byte[] response = connection.transact(pdu, timeoutMillis);
		responseTime = System.nanoTime() - start;
		return response;
	}
}
