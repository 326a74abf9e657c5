/*
 * Applies a new slave response delay to the live slave session.
 */
package app.backend;

final class SlaveResponseDelayListener extends SettingListener {
	SlaveResponseDelayListener(Backend backend, uk.co.norrotec.util.Variable state) {
		super(backend, state);
	}

	@Override
	final void apply(Object value) {
		modbus.SlaveSession session = backend.slaveSession;
		if (session != null) {
			session.setResponseDelay(((Integer) value).intValue());
		}
	}
}
