package app.backend;

/**
 * Runs on the shutdown thread, closing the master connection first and then the slave side.
 */
final class ShutdownHook implements Runnable {
	private Backend backend;
	
	/**
	 * Create a shutdown hook.
	 * @param backend The backend the hook is attached to
	 */
	ShutdownHook(Backend backend) {
		this.backend = backend;
	}
	
	/**
	 * Closes the master connection and the slave side on JVM shutdown.
	 */
	@Override
	public final void run() {
		backend.closeConnection();
		backend.closeSlave();
	}
}
