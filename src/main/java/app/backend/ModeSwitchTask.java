package app.backend;

final class ModeSwitchTask implements Runnable {
	private Backend backend;
	private Mode newMode;
	
	ModeSwitchTask(Backend backend, Mode newMode) {
		this.backend = backend;
		this.newMode = newMode;
	}
	
	/**
	 * Switches to the new operating mode if the backend is enabled.
	 */
	@Override
	public final void run() {
		// Runs on the control thread; while the backend is disabled the switch is dropped, not
		// deferred.
		if (backend.enabled) {
			backend.mode = newMode;
			backend.publishState();
		}
	}
}
