/*
 * Applies the allow-long-messages setting to the live framers and master session.
 */
package app.backend;

/**
 * Each target is read once into a local and skipped when null, so the flag reaches only the
 * framers and master session that exist at the time; the value must be a Boolean.
 */
final class LongMessagesListener extends SettingListener {
	LongMessagesListener(Backend backend, uk.co.norrotec.util.Variable state) {
		super(backend, state);
	}

	@Override
	final void apply(Object value) {
		boolean allow = ((Boolean) value).booleanValue();
		modbus.Framer framer = backend.primaryFramer;
		if (framer != null) {
			framer.setAllowLongMessages(allow);
		}
		framer = backend.secondaryFramer;
		if (framer != null) {
			framer.setAllowLongMessages(allow);
		}
		modbus.MasterSession session = backend.masterSession;
		if (session != null) {
			session.setAllowLongMessages(allow);
		}
	}
}
