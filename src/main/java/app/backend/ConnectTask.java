/*
 * Runs on the control thread: connects in the current mode and starts the I/O executor; a failure
 * is reported and whatever was opened is closed again. Publishes the state either way.
 */
package app.backend;

import java.io.IOException;

import uk.co.norrotec.util.Exceptions;
import uk.co.norrotec.util.ExecutorFactory;

final class ConnectTask implements Runnable {
	private final Backend backend;

	ConnectTask(Backend backend) {
		this.backend = backend;
	}

	@Override
	public final void run() {
		if (backend.connected) {
			return;
		}
		try {
			backend.mode.connect();
			backend.ioExecutor = ExecutorFactory.createExecutor("Backend-IO", backend.exceptionHandler);
			backend.connected = true;
		} catch (IOException | RuntimeException ex) {
			backend.closeConnection();
			backend.closeSlave();
			backend.reporter.error(Exceptions.getHelpId(ex), Exceptions.getMessage(ex));
		}
		backend.publishState();
	}
}
