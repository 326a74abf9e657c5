package modbus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Answers a master's requests: in slave mode functions 3, 6, 16, 20 and 21
 * from the register values (other functions get exception code 1, words the
 * values don't hold code 2, bad counts or lengths code 3); in monitor mode by
 * passing them on to the slave (a timeout gets code 11, a failed link code 10)
 * and recording the values that pass.
 */
public final class MasterSession implements RequestListener {
	private final boolean monitorMode;
	private volatile RegisterAccess access;
	private volatile MasterConnection connection;
	private volatile int responseTimeout = 1000;
	private volatile int maxPacketSize = 256;
	private volatile boolean checkCountLimits;
	private volatile boolean strictChecking;
	private volatile boolean allowLongMessages;

	/** Neither set (values come through the register access) nor reserved (Backend passes 1) is used. */
	public MasterSession(RegisterSet set, int reserved, boolean monitorMode) {
		this.monitorMode = monitorMode;
	}

	/** @param access the register values to serve and record. */
	public final void setRegisterAccess(RegisterAccess access) {
		this.access = access;
	}

	/** @param connection the connection to the slave, in monitor mode. */
	public final void setConnection(MasterConnection connection) {
		this.connection = connection;
	}

	/** @param ms the time to wait for the slave's response, in monitor mode. */
	public final void setResponseTimeout(int ms) {
		responseTimeout = ms;
	}

	/** @param size the largest response PDU served beyond the standard's, less the function code. */
	public final void setMaxPacketSize(int size) {
		maxPacketSize = size;
	}

	/** @param check true to refuse counts beyond the standard's limits. */
	public final void setCheckCountLimits(boolean check) {
		checkCountLimits = check;
	}

	/** @param strict true to refuse requests whose length or byte count is off. */
	public final void setStrictChecking(boolean strict) {
		strictChecking = strict;
	}

	/** @param allow true to allow byte counts beyond 255. */
	public final void setAllowLongMessages(Boolean allow) {
		allowLongMessages = allow.booleanValue();
	}

	@Override
	public final byte[] request(byte[] pdu) throws InterruptedException {
		int function = pdu[0] & 0xff;
		try {
			if (monitorMode) {
				return forward(pdu);
			}
			int[][] runs = runs(pdu);
			for (int[] run : runs) {
				for (int i = 0; i < run[2]; i++) {
					if (!access.values.hasRecord(run[0], run[1] + i)) {
						throw new ModbusException(2);
					}
				}
			}
			if (function == 3 || function == 20) {
				return read(function, runs);
			}
			record(pdu, runs, pdu);
			return function == 16 ? Arrays.copyOf(pdu, 5) : pdu.clone();
		} catch (ModbusException ex) {
			return new byte[] {(byte) (function | 0x80), (byte) ex.getExceptionCode()};
		}
	}

	private byte[] forward(byte[] pdu) throws ModbusException, InterruptedException {
		MasterConnection link = connection;
		if (link == null) {
			throw new ModbusException(10);
		}
		byte[] response;
		try {
			response = link.transact(pdu, responseTimeout);
		} catch (IOException ex) {
			throw new ModbusException(10);
		} catch (ModbusException ex) {
			throw ex.getExceptionCode() == 0 ? new ModbusException(11) : ex;
		}
		try {
			record(pdu, runs(pdu), response);
		} catch (ModbusException ex) {
			/*
			 * Passes unrecorded.
			 */
		}
		return response;
	}

	/**
	 * @return the runs of words a request names: file (0 for registers),
	 *         first address, count, and where a write's data starts.
	 */
	private int[][] runs(byte[] pdu) throws ModbusException {
		switch (pdu[0]) {
		case 3:
		case 6:
			checkLength(pdu, 5);
			int count = pdu[0] == 3 ? Frame.u16(pdu, 3) : 1;
			checkCount(count, 125, 2);
			return new int[][] {{0, Frame.u16(pdu, 1), count, 3}};
		case 16:
			checkLength(pdu, Math.max(pdu.length, 6));
			count = Frame.u16(pdu, 3);
			checkCount(count, 123, 6);
			checkLength(pdu, 6 + 2 * count);
			if (strictChecking && (pdu[5] & 0xff) != (2 * count & 0xff)) {
				throw new ModbusException(3);
			}
			return new int[][] {{0, Frame.u16(pdu, 1), count, 6}};
		case 20:
		case 21:
			checkLength(pdu, 2 + (pdu.length > 1 ? pdu[1] & 0xff : 0));
			boolean write = pdu[0] == 21;
			int end = 2 + (pdu[1] & 0xff);
			if (end < (write ? 11 : 9) || checkCountLimits && end > (write ? 0xfd : 0xf7)) {
				throw new ModbusException(3);
			}
			ArrayList<int[]> runs = new ArrayList<int[]>();
			for (int off = 2; off < end; off += 7 + (write ? 2 * Frame.u16(pdu, off + 5) : 0)) {
				if (off + 7 > end || write && off + 7 + 2 * Frame.u16(pdu, off + 5) > end) {
					throw new ModbusException(3);
				}
				int[] run = {Frame.u16(pdu, off + 1), Frame.u16(pdu, off + 3), Frame.u16(pdu, off + 5), off + 7};
				if (pdu[off] != 6 || run[0] == 0 || run[1] + run[2] > 10000) {
					throw new ModbusException(2);
				}
				runs.add(run);
			}
			return runs.toArray(new int[0][]);
		default:
			throw new ModbusException(1);
		}
	}

	/** @return the response to a read of the runs. */
	private byte[] read(int function, int[][] runs) throws ModbusException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(function);
		out.write(0);
		for (int[] run : runs) {
			if (function == 20) {
				out.write(1 + 2 * run[2]);
				out.write(6);
			}
			for (int i = 0; i < run[2]; i++) {
				int value = access.values.getRecord(run[0], run[1] + i);
				out.write(value >> 8);
				out.write(value);
			}
		}
		byte[] response = out.toByteArray();
		checkCount(response.length / 2 - 1, 125, 2);
		response[1] = (byte) (response.length - 2);
		return response;
	}

	/** Stores the values of the runs: a read's from its response, a write's from its request. */
	private void record(byte[] pdu, int[][] runs, byte[] response) {
		boolean read = pdu[0] == 3 || pdu[0] == 20;
		byte[] data = read ? response : pdu;
		int at = 2;
		for (int[] run : runs) {
			at += pdu[0] == 20 ? 2 : 0;
			int off = read ? at : run[3];
			for (int i = 0; i < run[2] && off + 2 * i + 1 < data.length; i++) {
				access.values.setRecord(run[0], run[1] + i, Frame.u16(data, off + 2 * i));
			}
			at += 2 * run[2];
		}
	}

	private void checkLength(byte[] pdu, int length) throws ModbusException {
		if (pdu.length < length || strictChecking && pdu.length != length) {
			throw new ModbusException(3);
		}
	}

	private void checkCount(int count, int limit, int header) throws ModbusException {
		if (count < 1 || checkCountLimits && count > limit
				|| !allowLongMessages && 2 * count > 255
				|| 2 * count + header > Math.max(maxPacketSize, 2 * limit + header)) {
			throw new ModbusException(3);
		}
	}
}
