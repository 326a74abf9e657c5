/*
 * Applies the strict checking setting to the live master session.
 */
package app.backend;

import app.event.ChangeEvent;
import app.event.ChangeListener;
import uk.co.norrotec.util.Variable;

final class StrictCheckingListener implements ChangeListener {
	private final Backend backend;
	private final Variable state;

	StrictCheckingListener(Backend backend, Variable state) {
		this.backend = backend;
		this.state = state;
	}

	@Override
	public final void changed(ChangeEvent ev) {
		modbus.MasterSession session = backend.masterSession;
		if (session != null) {
			session.setStrictChecking(((Boolean) state.getValue()).booleanValue());
		}
	}
}
