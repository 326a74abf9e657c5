/*
 * Master mode: connecting opens the master connection on the primary interface.
 */
package app.backend;

import java.io.IOException;

final class MasterMode extends Mode {
	MasterMode(Backend backend) {
		super(backend);
	}

	@Override
	final void connect() throws IOException {
		backend.openConnection();
	}

	@Override
	final String getStatus() {
		return "Master";
	}

	@Override
	final String getDetails() {
		return backend.primaryInterface.toString();
	}
}
