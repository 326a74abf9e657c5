/*
 * Runs one poll on the I/O executor; an IOException is reported and ends the connection, while an
 * interrupt is dropped silently.
 */
package app.backend;

import java.io.IOException;

import uk.co.norrotec.util.Exceptions;

final class PollTask implements Runnable {
	private Backend backend;
	private gui.StatusCallback callback;
	
	PollTask(Backend backend, gui.StatusCallback callback) {
		this.backend = backend;
		this.callback = callback;
	}

	@Override
	public final void run() {
		try {
			backend.pollOnce(callback);
		} catch (IOException ex) {
			String helpId = Exceptions.getHelpId(ex);
			String details = Exceptions.getMessage(ex);
			backend.reporter.error(helpId, details);
			// This only queues a disconnect on the control executor, so the poll returns at once.
			backend.disconnect();
		} catch (InterruptedException ex) {
			/*
			 * Quietly ignore cancels
			 */
		}
	}
}
