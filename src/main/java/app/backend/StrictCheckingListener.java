/*
 * Applies the strict checking setting to the live master session.
 */
package app.backend;

final class StrictCheckingListener extends SettingListener {
	StrictCheckingListener(Backend backend, uk.co.norrotec.util.Variable state) {
		super(backend, state);
	}

	@Override
	final void apply(Object value) {
		modbus.MasterSession session = backend.masterSession;
		if (session != null) {
			session.setStrictChecking(((Boolean) value).booleanValue());
		}
	}
}
