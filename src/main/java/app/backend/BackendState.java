package app.backend;

/**
 * A snapshot of the backend's published state.
 */
public final class BackendState {
	private final boolean connected;
	private final boolean enabled;
	private final String status;
	private final String details;

	BackendState(boolean connected, boolean enabled, String status, String details) {
		this.connected = connected;
		this.enabled = enabled;
		this.status = status;
		this.details = details;
	}

	/** @return true when connected. */
	public final boolean isConnected() {
		return connected;
	}

	/** @return true when the backend takes mode switches. */
	public final boolean isEnabled() {
		return enabled;
	}

	/** @return the name of the mode. */
	public final String getStatus() {
		return status;
	}

	/** @return the interfaces of the mode. */
	public final String getDetails() {
		return details;
	}
}
