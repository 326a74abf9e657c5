/*
 * Slave mode: connecting opens the slave side on the query interface, answering from the register
 * values and the device identification settings.
 */
package app.backend;

import java.io.IOException;

final class SlaveMode extends Mode {
	SlaveMode(Backend backend) {
		super(backend);
	}

	@Override
	final void connect() throws IOException {
		backend.createMasterSession(false);
		backend.openSlave(new DeviceHandler(backend.masterSession, backend.context.settings()),
						  "Slave", backend.reporter, backend.context.getMessageListener());
	}

	@Override
	final String getStatus() {
		return "Slave";
	}

	@Override
	final String getDetails() {
		return backend.queryInterface.toString();
	}
}
