/*
 * Applies a new largest packet size to the live framers and master session.
 */
package app.backend;

final class MaxPacketSizeListener extends SettingListener {
	MaxPacketSizeListener(Backend backend, uk.co.norrotec.util.Variable state) {
		super(backend, state);
	}

	@Override
	final void apply(Object value) {
		int size = ((Integer) value).intValue();
		modbus.Framer framer = backend.primaryFramer;
		if (framer != null) {
			framer.setMaxPacketSize(size);
		}
		framer = backend.secondaryFramer;
		if (framer != null) {
			framer.setMaxPacketSize(size);
		}
		modbus.MasterSession session = backend.masterSession;
		if (session != null) {
			session.setMaxPacketSize(size);
		}
	}
}
