package app.backend;

import uk.co.norrotec.util.NumericType;

/**
 * An entry of the register list: a holding register (file 0) or a file
 * record, its type, and whether polling writes it.
 */
public final class Register implements modbus.FileRegister {
	private final int file;
	private final int address;
	private final NumericType type;
	private final boolean write;

	/** An entry at address (a record number unless file is 0), written by polling if write. */
	public Register(int file, int address, NumericType type, boolean write) {
		this.file = file;
		this.address = address;
		this.type = type;
		this.write = write;
	}

	@Override
	public final int getFileNumber() {
		return file;
	}

	@Override
	public final int getAddress() {
		return address;
	}

	@Override
	public final NumericType getType() {
		return type;
	}

	/** @return true if polling writes the entry. */
	public final boolean isWrite() {
		return write;
	}
}
