package uk.co.norrotec.util;

import app.event.ChangeListener;
import app.event.EventSource;

/**
 * A setting value whose listeners hear each change.
 */
public final class Variable {
	private final EventSource listeners = new EventSource();
	private volatile Object value;

	/**
	 * @param value the initial value.
	 */
	public Variable(Object value) {
		this.value = value;
	}

	/**
	 * @return the current value.
	 */
	public final Object getValue() {
		return value;
	}

	/**
	 * Sets the value; the listeners hear it when it differs from the old one.
	 *
	 * @param value the new value.
	 */
	public final void setValue(Object value) {
		if (!value.equals(this.value)) {
			this.value = value;
			listeners.fireFrom(this, false);
		}
	}

	/**
	 * @param listener the listener to be told of changes.
	 */
	public final void addListener(ChangeListener listener) {
		listeners.addListener(listener);
	}
}
