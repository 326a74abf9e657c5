package uk.co.norrotec.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Creates executors that run their tasks one at a time on a named daemon thread.
 */
public final class ExecutorFactory {
	private ExecutorFactory() {
	}

	/**
	 * @param name the name of the executor's thread.
	 * @param handler the handler for exceptions that escape a task.
	 * @return a new single thread executor.
	 */
	public static ExecutorService createExecutor(String name,
			Thread.UncaughtExceptionHandler handler) {
		return Executors.newSingleThreadExecutor(new NamedThreadFactory(name, handler));
	}
}
