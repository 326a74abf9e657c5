/*
 * Applies a new largest packet size to the live framers and master session.
 */
package app.backend;

import app.event.ChangeEvent;
import app.event.ChangeListener;
import uk.co.norrotec.util.Variable;

final class MaxPacketSizeListener implements ChangeListener {
	private final Backend backend;
	private final Variable state;

	MaxPacketSizeListener(Backend backend, Variable state) {
		this.backend = backend;
		this.state = state;
	}

	@Override
	public final void changed(ChangeEvent ev) {
		int size = ((Integer) state.getValue()).intValue();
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
