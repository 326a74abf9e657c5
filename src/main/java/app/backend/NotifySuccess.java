/*
 * Calls succeeded on a TaskRunner's task after execute returned normally.
 */
package app.backend;

final class NotifySuccess implements Runnable {
	private TaskRunner owner;
	
	NotifySuccess(TaskRunner owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.task.succeeded();
	}
}
