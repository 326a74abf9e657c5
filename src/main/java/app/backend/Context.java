package app.backend;

import modbus.MessageListener;

/**
 * Holds the live settings and register model that the backend and the user
 * interface share.
 */
public final class Context implements SettingsSource {
	private final Settings settings = new Settings();
	private final InterfaceSettings primaryInterface = new InterfaceSettings();
	private final InterfaceSettings queryInterface = new InterfaceSettings();
	private final RegisterValues registerValues = new RegisterValues();
	private final RegisterTable registerTable = new RegisterTable(registerValues);
	private final Addressing addressing = new Addressing();
	private final DeviceSettings deviceSettings;
	private volatile MessageListener messageListener;

	/**
	 * @param info the identity the device settings start from.
	 */
	public Context(DeviceInfo info) {
		deviceSettings = new DeviceSettings(info);
	}

	/** @return the communication settings. */
	public final Settings getSettings() {
		return settings;
	}

	/** @return the interface of the master connection. */
	public final InterfaceSettings getPrimaryInterface() {
		return primaryInterface;
	}

	/** @return the interface of the slave side. */
	public final InterfaceSettings getQueryInterface() {
		return queryInterface;
	}

	/** @return the register list. */
	public final RegisterTable getRegisterTable() {
		return registerTable;
	}

	/** @return the register values. */
	public final RegisterValues getRegisterValues() {
		return registerValues;
	}

	/** @return the register addressing. */
	public final Addressing getAddressing() {
		return addressing;
	}

	/** @return the device identification settings. */
	@Override
	public final DeviceSettings settings() {
		return deviceSettings;
	}

	/** @return the listener for the slave side's messages. */
	public final MessageListener getMessageListener() {
		return messageListener;
	}

	/** @param listener the listener for the slave side's messages. */
	public final void setMessageListener(MessageListener listener) {
		messageListener = listener;
	}
}
