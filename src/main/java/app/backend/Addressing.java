package app.backend;

import modbus.AddressSpace;

/**
 * The addressing rules of the register list.
 */
public final class Addressing {
	private final AddressSpace space = new AddressSpace();

	/**
	 * @return the rule by which entry addresses follow on.
	 */
	public AddressSpace getAddressSpace() {
		return space;
	}
}
