/*
 * Applies a new wait time between retries, in ms, to the live master connection in ns.
 */
package app.backend;

import app.event.ChangeEvent;
import app.event.ChangeListener;
import uk.co.norrotec.util.Variable;

final class WaitTimeListener implements ChangeListener {
	private final Backend backend;
	private final Variable state;

	WaitTimeListener(Backend backend, Variable state) {
		this.backend = backend;
		this.state = state;
	}

	@Override
	public final void changed(ChangeEvent ev) {
		modbus.MasterConnection conn = backend.connection;
		if (conn != null) {
			conn.setWaitTime(((Integer) state.getValue()).intValue() * 1000000L);
		}
	}
}
