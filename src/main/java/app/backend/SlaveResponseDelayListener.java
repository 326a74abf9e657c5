/*
 * Applies a new slave response delay to the live slave session.
 */
package app.backend;

import app.event.ChangeEvent;
import app.event.ChangeListener;
import uk.co.norrotec.util.Variable;

final class SlaveResponseDelayListener implements ChangeListener {
	private final Backend backend;
	private final Variable state;

	SlaveResponseDelayListener(Backend backend, Variable state) {
		this.backend = backend;
		this.state = state;
	}

	@Override
	public final void changed(ChangeEvent ev) {
		modbus.SlaveSession session = backend.slaveSession;
		if (session != null) {
			session.setResponseDelay(((Integer) state.getValue()).intValue());
		}
	}
}
