/*
 * Applies a new response timeout to the live master session, which waits that long for a slave in monitor mode.
 */
package app.backend;

final class ResponseTimeoutListener extends SettingListener {
	ResponseTimeoutListener(Backend backend, uk.co.norrotec.util.Variable state) {
		super(backend, state);
	}

	@Override
	final void apply(Object value) {
		modbus.MasterSession session = backend.masterSession;
		if (session != null) {
			session.setResponseTimeout(((Integer) value).intValue());
		}
	}
}
