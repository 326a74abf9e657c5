package modbus;

import uk.co.norrotec.util.NumericType;

/**
 * How register addresses follow on.
 */
public final class AddressSpace {
	/** @return the address just after an entry of the type at address. */
	public int nextAddress(int address, NumericType type) {
		return address + type.getRegisterCount();
	}
}
