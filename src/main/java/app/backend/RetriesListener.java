/*
 * Applies a new number of retries to the live master connection.
 */
package app.backend;

final class RetriesListener extends SettingListener {
	RetriesListener(Backend backend, uk.co.norrotec.util.Variable state) {
		super(backend, state);
	}

	@Override
	final void apply(Object value) {
		modbus.MasterConnection conn = backend.connection;
		if (conn != null) {
			conn.setRetries(((Integer) value).intValue());
		}
	}
}
