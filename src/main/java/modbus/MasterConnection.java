package modbus;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicIntegerArray;

import uk.co.norrotec.io.Connection;
import uk.co.norrotec.util.Reporter;

/**
 * The master's side of a link to one slave: sends requests, waits for the
 * responses, retries, counts and traces; one request at a time. Requests
 * throw ModbusException for an exception response or a timeout after the
 * retries, IOException if the link fails, InterruptedException on a cancel.
 */
public final class MasterConnection {
	private final Connection link;
	private final Framer framer;
	private final int unitId;
	private final Tracer tracer;
	private volatile int retries;
	private volatile long waitTime;
	private volatile int timeout = 1000;
	private int transaction;
	private final AtomicIntegerArray statistics = new AtomicIntegerArray(4);

	/** Talks to unitId over the open link; tracer may be null; failures reach the caller, not reporter. */
	public MasterConnection(Connection link, Framer framer, int unitId, Tracer tracer,
			Reporter reporter) {
		this.link = link;
		this.framer = framer;
		this.unitId = unitId;
		this.tracer = tracer;
	}

	/** @param retries how often a request is sent again after a timeout. */
	public final void setRetries(int retries) {
		this.retries = retries;
	}

	/** @param nanos the pause before each retry. */
	public final void setWaitTime(long nanos) {
		waitTime = nanos;
	}

	/** @param ms the time allowed for the rest of a frame once it started arriving. */
	public final void setTimeout(int ms) {
		timeout = ms;
	}

	/** Closes the link. */
	public final void close() {
		link.close();
	}

	/** @return the counts of requests, responses, timeouts and errors (exception responses, bad frames). */
	public final int[] getStatistics() {
		return new int[] {statistics.get(0), statistics.get(1), statistics.get(2), statistics.get(3)};
	}

	/**
	 * Sends a request PDU (function code and data) and waits up to timeoutMillis
	 * for the response PDU of the same unit and function, for each try.
	 */
	public synchronized byte[] transact(byte[] pdu, int timeoutMillis)
			throws ModbusException, IOException, InterruptedException {
		for (int attempt = 0;; attempt++) {
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
			if (attempt > 0) {
				TimeUnit.NANOSECONDS.sleep(waitTime);
			}
			transaction = (transaction + 1) & 0xffff;
			byte[] adu = framer.encode(unitId, transaction, pdu);
			byte[] response;
			try {
				link.write(adu);
				statistics.incrementAndGet(0);
				trace("TX", adu);
				response = receive(pdu[0], System.currentTimeMillis() + timeoutMillis);
			} catch (IOException ex) {
				// The link closed under a request that a disconnect cancelled
				if (Thread.interrupted()) {
					throw new InterruptedException();
				}
				throw ex;
			}
			if (response != null) {
				statistics.incrementAndGet(1);
				if ((response[0] & 0x80) == 0) {
					return response;
				}
				statistics.incrementAndGet(3);
				throw new ModbusException(response.length < 2 ? 0 : response[1] & 0xff);
			}
			statistics.incrementAndGet(2);
			if (attempt >= retries) {
				throw new ModbusException("M0", "No response within " + timeoutMillis + " ms", true, null);
			}
		}
	}

	/** @return the response to the request just sent, null if none came by the deadline. */
	private byte[] receive(byte function, long deadline) throws IOException {
		for (;;) {
			long left = deadline - System.currentTimeMillis();
			Frame frame = left > 0 ? framer.read(link, (int) left, timeout) : null;
			if (frame == null) {
				return null;
			}
			trace("RX", frame.raw);
			if (frame.pdu == null) {
				statistics.incrementAndGet(3);
			} else if (frame.unitId == unitId && (frame.pdu[0] & 0x7f) == function
					&& (!framer.hasTransactions() || frame.transaction == transaction)) {
				return frame.pdu;
			}
		}
	}

	private void trace(String direction, byte[] frame) {
		if (tracer != null) {
			tracer.trace(direction, frame);
		}
	}

	/** @return length records from record of file, read with function 20 (a bad response throws). */
	public final int[] readFileRecord(int file, int record, int length, int timeoutMillis)
			throws ModbusException, IOException, InterruptedException {
		byte[] response = transact(fileRequest(20, file, record, new int[0], length), timeoutMillis);
		if (response.length < 4 + 2 * length || response[3] != 6) {
			throw Frame.badResponse("file record data");
		}
		int[] words = new int[length];
		for (int i = 0; i < length; i++) {
			words[i] = Frame.u16(response, 4 + 2 * i);
		}
		return words;
	}

	/** Writes records from record of file with function 21. */
	public final void writeFileRecord(int file, int record, int[] words, int timeoutMillis)
			throws ModbusException, IOException, InterruptedException {
		transact(fileRequest(21, file, record, words, words.length), timeoutMillis);
	}

	private static byte[] fileRequest(int function, int file, int record, int[] words, int length) {
		byte[] pdu = new byte[9 + 2 * words.length];
		pdu[0] = (byte) function;
		pdu[1] = (byte) (pdu.length - 2);
		pdu[2] = 6;
		Frame.put16(pdu, 3, file);
		Frame.put16(pdu, 5, record);
		Frame.put16(pdu, 7, length);
		for (int i = 0; i < words.length; i++) {
			Frame.put16(pdu, 9 + 2 * i, words[i]);
		}
		return pdu;
	}
}
