package app.backend;

import java.util.HashMap;

import app.event.ChangeListener;
import app.event.EventSource;
import uk.co.norrotec.util.NumericValue;

/**
 * The 16-bit words of the holding registers (file 0) and file records; a word
 * not held reads 0. Thread-safe; listeners hear changes on the changing thread.
 */
public final class RegisterValues {
	private final HashMap<Long, Integer> words = new HashMap<Long, Integer>();
	private final EventSource listeners = new EventSource();
	/**
	 * The register list of these values, once a table is made on them.
	 */
	volatile RegisterTable table;

	private static Long key(int file, int address) {
		return Long.valueOf((long) file << 32 | address & 0xffffffffL);
	}

	/** @return the value of the register at address. */
	public final int getRegister(int address) {
		return getRecord(0, address);
	}

	/** @return the value of a record of a file. */
	public final synchronized int getRecord(int file, int record) {
		Integer value = words.get(key(file, record));
		return value == null ? 0 : value.intValue();
	}

	/** Sets the value of a record of a file. */
	public final void setRecord(int file, int record, int value) {
		set(file, record, new int[] {value}, true);
	}

	/** @return true if the record of the file is held. */
	public final synchronized boolean hasRecord(int file, int record) {
		return words.containsKey(key(file, record));
	}

	/** @return the value of an entry, from its words, the high word first. */
	public final synchronized NumericValue getValue(Register reg) {
		long bits = 0;
		for (int i = 0; i < reg.getType().getRegisterCount(); i++) {
			bits = bits << 16 | getRecord(reg.getFileNumber(), reg.getAddress() + i);
		}
		return NumericValue.fromBits(reg.getType(), bits);
	}

	/** Stores the value of an entry in its words, the high word first. */
	public final void setValue(Register reg, NumericValue value) {
		int[] w = new int[reg.getType().getRegisterCount()];
		long bits = value.getBits();
		for (int i = w.length - 1; i >= 0; i--, bits >>>= 16) {
			w[i] = (int) bits;
		}
		set(reg.getFileNumber(), reg.getAddress(), w, true);
	}

	/**
	 * @return the number of entries of the register list, at least 1, from the
	 *         record base of the file that follow on and whose words fit the
	 *         byte budget limit.
	 */
	public final int getMaxCount(int file, int base, int limit) {
		RegisterTable list = table;
		return Math.max(list == null ? 0 : list.count(file, base, limit, false), 1);
	}

	/** @param listener hears changes of the values. */
	public final void addListener(ChangeListener listener) {
		listeners.addListener(listener);
	}

	/** Stores words (only those not held yet unless replace) and tells the listeners of a change. */
	final void set(int file, int address, int[] values, boolean replace) {
		boolean changed = false;
		synchronized (this) {
			for (int i = 0; i < values.length; i++) {
				Integer value = Integer.valueOf(values[i] & 0xffff);
				Integer old = replace ? words.put(key(file, address + i), value)
					: words.putIfAbsent(key(file, address + i), value);
				changed |= old == null || replace && !value.equals(old);
			}
		}
		if (changed) {
			listeners.fireFrom(this, false);
		}
	}
}
