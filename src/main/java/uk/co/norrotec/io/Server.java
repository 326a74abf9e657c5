package uk.co.norrotec.io;

/**
 * A running slave side that serves requests until closed.
 */
public abstract class Server {
	/**
	 * Stops serving and closes the links.
	 */
	public abstract void close();
}
