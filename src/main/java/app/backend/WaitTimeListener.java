/*
 * Applies a new wait time between retries, in ms, to the live master connection in ns.
 */
package app.backend;

final class WaitTimeListener extends SettingListener {
	WaitTimeListener(Backend backend, uk.co.norrotec.util.Variable state) {
		super(backend, state);
	}

	@Override
	final void apply(Object value) {
		modbus.MasterConnection conn = backend.connection;
		if (conn != null) {
			conn.setWaitTime(((Integer) value).intValue() * 1000000L);
		}
	}
}
