package app.backend;

import java.io.IOException;
import java.util.Arrays;

import app.store.Reader;
import app.store.Saveable;
import app.store.Writer;
import modbus.AddressSpace;
import modbus.ModbusException;

/**
 * The register list, sorted by file and address; as a RegisterSet, its
 * holding register (file 0) entries and their values. Saved as one "register"
 * element an entry.
 */
public final class RegisterTable implements modbus.RegisterSet, Saveable {
	private final RegisterValues values;
	private final AddressSpace space = new AddressSpace();
	private volatile Register[] registers = new Register[0];

	/** @param values the register values. */
	public RegisterTable(RegisterValues values) {
		this.values = values;
		values.table = this;
	}

	/** Sets the entries; the values get each word of each entry, 0 when new. */
	public final void setRegisters(Register[] registers) {
		Register[] sorted = registers.clone();
		Arrays.sort(sorted, new RegisterOrder());
		for (Register reg : sorted) {
			values.set(reg.getFileNumber(), reg.getAddress(), new int[reg.getType().getRegisterCount()], false);
		}
		this.registers = sorted;
	}

	/** @return the entries, sorted by file and address. */
	public final Register[] getRegisters() {
		return registers.clone();
	}

	/** @return the index of the entry of the file at address, or -1. */
	private static int indexOf(Register[] regs, int file, int address) {
		for (int i = 0; i < regs.length; i++) {
			if (regs[i].getFileNumber() == file && regs[i].getAddress() == address) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the number of entries of the file from address that follow on,
	 *         fit the byte budget and, for polling, share the first one's write flag.
	 */
	final int count(int file, int address, int budget, boolean sameWrite) {
		Register[] regs = registers;
		int i = indexOf(regs, file, address);
		int n = 0;
		for (int next = address, bytes = 0; i >= 0 && i + n < regs.length; n++) {
			Register reg = regs[i + n];
			bytes += 2 * reg.getType().getRegisterCount();
			if (reg.getFileNumber() != file || reg.getAddress() != next
					|| sameWrite && reg.isWrite() != regs[i].isWrite() || bytes > budget) {
				break;
			}
			next = space.nextAddress(next, reg.getType());
		}
		return n;
	}

	@Override
	public final int getMaxCount(int address, int count, boolean singleExtra) {
		int n = count(0, address, count, true);
		return singleExtra ? Math.max(n, 1) : n;
	}

	@Override
	public final int[] getPollAddresses() {
		Register[] regs = registers;
		int n = 0;
		while (n < regs.length && regs[n].getFileNumber() == 0) {
			n++;
		}
		int[] addresses = new int[n];
		for (int i = 0; i < n; i++) {
			addresses[i] = regs[i].getAddress();
		}
		return addresses;
	}

	@Override
	public final boolean isWriteAddress(int address) throws ModbusException {
		Register[] regs = registers;
		int i = indexOf(regs, 0, address);
		if (i < 0) {
			throw new ModbusException(2);
		}
		return regs[i].isWrite();
	}

	/** Counts a word for each entry missing from the list. */
	@Override
	public final int getWordCount(int address, int count) {
		Register[] regs = registers;
		int i = indexOf(regs, 0, address);
		int words = 0;
		for (int k = i; k < i + count; k++) {
			words += i >= 0 && k < regs.length && regs[k].getFileNumber() == 0
				? regs[k].getType().getRegisterCount() : 1;
		}
		return words;
	}

	@Override
	public final int[] getWords(int address, int words) {
		int[] w = new int[words];
		for (int i = 0; i < words; i++) {
			w[i] = values.getRegister(address + i);
		}
		return w;
	}

	@Override
	public final void setWords(int address, int[] words) {
		values.set(0, address, words, true);
	}

	@Override
	public final void save(Writer dst) throws IOException {
		for (Register reg : registers) {
			dst.begin("register");
			dst.write("file", reg.getFileNumber());
			dst.write("address", reg.getAddress());
			dst.write("type", reg.getType());
			dst.write("write", reg.isWrite());
			dst.end("register");
		}
	}

	@Override
	public final Reader newReader() {
		return new RegistersNode(this);
	}
}
