/*
 * The base of the eight listeners that apply a changed setting to the live connection, framers or
 * sessions, the way openConnection, createMasterSession and openSlave set it first.
 */
package app.backend;

import app.event.ChangeEvent;
import app.event.ChangeListener;
import uk.co.norrotec.util.Variable;

abstract class SettingListener implements ChangeListener {
	final Backend backend;
	private final Variable state;

	SettingListener(Backend backend, Variable state) {
		this.backend = backend;
		this.state = state;
	}

	@Override
	public final void changed(ChangeEvent ev) {
		apply(state.getValue());
	}

	/* Applies the new value where it is live. */
	abstract void apply(Object value);
}
