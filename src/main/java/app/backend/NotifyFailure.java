/*
 * Hands the exception caught by a TaskRunner to its task's failed method on the event thread.
 */
package app.backend;

final class NotifyFailure implements Runnable {
	private TaskRunner owner;
	private Exception error;
	
	NotifyFailure(TaskRunner owner, Exception error) {
		this.owner = owner;
		this.error = error;
	}

	@Override
	public final void run() {
		owner.task.failed(error);
	}
}
