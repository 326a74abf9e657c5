/*
 * Runs a slave session on one link until closed; reports a link failure unless the peer left.
 */
package modbus;

import java.io.EOFException;
import java.io.IOException;

import uk.co.norrotec.io.Connection;
import uk.co.norrotec.io.Server;

final class SessionThread extends Server implements Runnable {
	private final SlaveSession session;
	private final Connection link;
	private final Tracer tracer;
	private volatile boolean closed;
	final Thread thread;

	SessionThread(SlaveSession session, Connection link, Tracer tracer, String name) {
		this.session = session;
		this.link = link;
		this.tracer = tracer;
		thread = new Thread(this, name);
		thread.setDaemon(true);
	}

	@Override
	public final void run() {
		try {
			session.serve(link, tracer);
		} catch (IOException ex) {
			if (!closed && !(ex instanceof EOFException)) {
				session.report(ex);
			}
		} catch (InterruptedException ex) {
			/*
			 * Stopped by close.
			 */
		} finally {
			link.close();
		}
	}

	@Override
	public final void close() {
		closed = true;
		link.close();
		thread.interrupt();
	}
}
