/*
 * Monitor mode: connecting opens the master connection on the primary interface and the slave side
 * on the query interface; the master session passes each request on and each response back.
 */
package app.backend;

import java.io.IOException;

final class MonitorMode extends Mode {
	MonitorMode(Backend backend) {
		super(backend);
	}

	@Override
	final void connect() throws IOException {
		backend.createMasterSession(true);
		backend.openConnection();
		backend.masterSession.setConnection(backend.connection);
		backend.openSlave(backend.masterSession, "Monitor", backend.reporter,
						  backend.context.getMessageListener());
	}

	@Override
	final String getStatus() {
		return "Monitor";
	}

	@Override
	final String getDetails() {
		return backend.queryInterface + " -> " + backend.primaryInterface;
	}
}
