/*
 * Makes the daemon threads of ExecutorFactory, named and with the given exception handler.
 */
package uk.co.norrotec.util;

import java.util.concurrent.ThreadFactory;

final class NamedThreadFactory implements ThreadFactory {
	private final String name;
	private final Thread.UncaughtExceptionHandler handler;

	NamedThreadFactory(String name, Thread.UncaughtExceptionHandler handler) {
		this.name = name;
		this.handler = handler;
	}

	@Override
	public final Thread newThread(Runnable task) {
		Thread thread = new Thread(task, name);
		thread.setDaemon(true);
		if (handler != null) {
			thread.setUncaughtExceptionHandler(handler);
		}
		return thread;
	}
}
