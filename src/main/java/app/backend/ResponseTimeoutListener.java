/*
 * Applies a new response timeout to the live master session, which waits that long for a slave in monitor mode.
 */
package app.backend;

import app.event.ChangeEvent;
import app.event.ChangeListener;
import uk.co.norrotec.util.Variable;

final class ResponseTimeoutListener implements ChangeListener {
	private final Backend backend;
	private final Variable state;

	ResponseTimeoutListener(Backend backend, Variable state) {
		this.backend = backend;
		this.state = state;
	}

	@Override
	public final void changed(ChangeEvent ev) {
		modbus.MasterSession session = backend.masterSession;
		if (session != null) {
			session.setResponseTimeout(((Integer) state.getValue()).intValue());
		}
	}
}
