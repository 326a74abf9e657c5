package app.backend;

/**
 * Hears the backend's published state; called on the backend's threads.
 */
public interface StateListener {
	/**
	 * @param state the new state.
	 */
	void stateChanged(BackendState state);
}
