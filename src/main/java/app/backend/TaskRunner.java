/*
 * Runs an IoTask on the I/O executor and passes the outcome to the Swing event thread: succeeded
 * or failed, nothing when interrupted.
 */
package app.backend;

import java.awt.EventQueue;

final class TaskRunner implements Runnable {
	final IoTask task;

	TaskRunner(Backend backend, IoTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		try {
			task.execute();
			EventQueue.invokeLater(new NotifySuccess(this));
		} catch (InterruptedException ex) {
			/*
			 * Cancelled - lets keep quiet about it.
			 */
		} catch (Exception ex) {
			EventQueue.invokeLater(new NotifyFailure(this, ex));
		}
	}
}
