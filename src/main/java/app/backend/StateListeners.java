/*
 * The backend's state listeners, each sent every published state.
 */
package app.backend;

import java.util.concurrent.CopyOnWriteArrayList;

final class StateListeners {
	private final CopyOnWriteArrayList<StateListener> listeners = new CopyOnWriteArrayList<StateListener>();

	final void addListener(StateListener listener) {
		listeners.add(listener);
	}

	final void fire(BackendState state) {
		for (StateListener listener : listeners) {
			listener.stateChanged(state);
		}
	}
}
