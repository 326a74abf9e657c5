package modbus;

import java.io.IOException;

import uk.co.norrotec.io.Connection;
import uk.co.norrotec.io.Server;
import uk.co.norrotec.util.Exceptions;
import uk.co.norrotec.util.Reporter;

/**
 * The slave's side of links: takes the requests for its unit id, has the
 * handler answer them and sends the answers back. One session may serve
 * several links, each on its own thread.
 */
public final class SlaveSession {
	private final RequestListener handler;
	private final Framer framer;
	private final int unitId;
	private final Reporter reporter;
	private final MessageListener messageListener;
	private final TraceSettings settings;
	private volatile String name = "SlaveSession";
	private volatile int responseDelay;
	private volatile int timeout = 1000;

	/**
	 * Serves unitId with the handler's answers through the framer; reports link
	 * failures and the trace (as the settings say) to reporter, and each request
	 * and response to messageListener.
	 */
	public SlaveSession(RequestListener handler, Framer framer, int unitId, Reporter reporter,
			MessageListener messageListener, TraceSettings settings) {
		this.handler = handler;
		this.framer = framer;
		this.unitId = unitId;
		this.reporter = reporter;
		this.messageListener = messageListener;
		this.settings = settings;
	}

	/** @param name the name of the session's threads. */
	public final void setName(String name) {
		this.name = name;
	}

	/** @param ms the pause before each response. */
	public final void setResponseDelay(int ms) {
		responseDelay = ms;
	}

	/** @param ms the time allowed for the rest of a request once it started arriving. */
	public final void setTimeout(int ms) {
		timeout = ms;
	}

	/**
	 * Serves a link on a new thread, making it listen first.
	 * @return the server that stops the thread and closes the link.
	 * @throws IOException if the link can't listen.
	 */
	public final Server start(Connection link) throws IOException {
		link.listen();
		SessionThread server = new SessionThread(this, link, settings.createTracer(reporter), name);
		server.thread.start();
		return server;
	}

	/** Serves requests until the link fails or the thread is interrupted. */
	final void serve(Connection link, Tracer tracer) throws IOException, InterruptedException {
		for (;;) {
			Frame frame = framer.read(link, 1000, timeout);
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
			if (frame != null && tracer != null) {
				tracer.trace("RX", frame.raw);
			}
			if (frame == null || frame.pdu == null || frame.unitId != unitId) {
				continue;
			}
			messageListener.message(unitId, false, frame.pdu);
			byte[] response = handler.request(frame.pdu);
			if (response != null) {
				Thread.sleep(responseDelay);
				byte[] adu = framer.encode(unitId, frame.transaction, response);
				messageListener.message(unitId, true, response);
				link.write(adu);
				if (tracer != null) {
					tracer.trace("TX", adu);
				}
			}
		}
	}

	final void report(IOException ex) {
		reporter.error(Exceptions.getHelpId(ex), Exceptions.getMessage(ex));
	}
}
