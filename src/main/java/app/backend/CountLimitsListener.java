/*
 * Applies the check-count-limits setting to the live master session.
 */
package app.backend;

final class CountLimitsListener extends SettingListener {
	CountLimitsListener(Backend backend, uk.co.norrotec.util.Variable state) {
		super(backend, state);
	}

	@Override
	final void apply(Object value) {
		modbus.MasterSession session = backend.masterSession;
		if (session != null) {
			session.setCheckCountLimits(((Boolean) value).booleanValue());
		}
	}
}
