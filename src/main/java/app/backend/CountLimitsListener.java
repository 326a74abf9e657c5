/*
 * Applies the check-count-limits setting to the live master session.
 */
package app.backend;

import app.event.ChangeEvent;
import app.event.ChangeListener;
import uk.co.norrotec.util.Variable;

final class CountLimitsListener implements ChangeListener {
	private final Backend backend;
	private final Variable state;

	CountLimitsListener(Backend backend, Variable state) {
		this.backend = backend;
		this.state = state;
	}

	@Override
	public final void changed(ChangeEvent ev) {
		modbus.MasterSession session = backend.masterSession;
		if (session != null) {
			session.setCheckCountLimits(((Boolean) state.getValue()).booleanValue());
		}
	}
}
