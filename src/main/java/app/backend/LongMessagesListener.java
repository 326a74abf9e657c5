/*
 * Applies the allow-long-messages setting to the live framers and master session.
 */
package app.backend;

import app.event.ChangeEvent;
import app.event.ChangeListener;
import uk.co.norrotec.util.Variable;

final class LongMessagesListener implements ChangeListener {
	private final Backend backend;
	private final Variable state;

	LongMessagesListener(Backend backend, Variable state) {
		this.backend = backend;
		this.state = state;
	}

	@Override
	public final void changed(ChangeEvent ev) {
		boolean allow = ((Boolean) state.getValue()).booleanValue();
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
