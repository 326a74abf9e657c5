/*
 * Applies a new number of retries to the live master connection.
 */
package app.backend;

import app.event.ChangeEvent;
import app.event.ChangeListener;
import uk.co.norrotec.util.Variable;

final class RetriesListener implements ChangeListener {
	private final Backend backend;
	private final Variable state;

	RetriesListener(Backend backend, Variable state) {
		this.backend = backend;
		this.state = state;
	}

	@Override
	public final void changed(ChangeEvent ev) {
		modbus.MasterConnection conn = backend.connection;
		if (conn != null) {
			conn.setRetries(((Integer) state.getValue()).intValue());
		}
	}
}
