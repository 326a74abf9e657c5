/*
 * Runs on the control thread: stops the I/O tasks, closes the master connection and the slave side,
 * and publishes the state.
 */
package app.backend;

final class DisconnectTask implements Runnable {
	private final Backend backend;

	DisconnectTask(Backend backend) {
		this.backend = backend;
	}

	@Override
	public final void run() {
		if (!backend.connected) {
			return;
		}
		backend.connected = false;
		backend.ioExecutor.shutdownNow();
		backend.closeConnection();
		backend.closeSlave();
		backend.publishState();
	}
}
