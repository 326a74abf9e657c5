package app.backend;

import java.io.IOException;

/**
 * An operating mode: what connecting opens, and how the mode describes itself.
 */
abstract class Mode {
	final Backend backend;

	Mode(Backend backend) {
		this.backend = backend;
	}

	/**
	 * Opens the mode's links and sessions; runs on the control thread.
	 *
	 * @throws IOException if a link can't be opened.
	 */
	abstract void connect() throws IOException;

	/**
	 * @return the name of the mode.
	 */
	abstract String getStatus();

	/**
	 * @return the interfaces the mode uses.
	 */
	abstract String getDetails();
}
