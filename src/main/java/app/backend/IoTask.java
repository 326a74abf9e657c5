package app.backend;

/**
 * A Modbus job run on the backend's I/O executor. Its result is handed to
 * succeeded or failed on the Swing event thread.
 */
public interface IoTask {
	/**
	 * Does the job.
	 *
	 * @throws Exception if it fails; InterruptedException when cancelled.
	 */
	void execute() throws Exception;

	/**
	 * Called when execute returned.
	 */
	void succeeded();

	/**
	 * @param ex what execute threw.
	 */
	void failed(Exception ex);
}
