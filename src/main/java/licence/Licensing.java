package licence;

import app.event.Threads;

/**
 * The way in to a product: it goes on to the product only when a stored key is still valid, and
 * otherwise opens the registration dialog.
 */
public final class Licensing {
	private Licensing() {
	}

	/**
	 * Loads the product's stored licence state. A stored key that is still valid calls
	 * callback.onActivated; otherwise the registration dialog opens, and calls it once it accepts a
	 * key. Call it on the Swing event thread.
	 *
	 * @param productName the name shown in the dialog.
	 * @param productNumber the product's number, 1..49.
	 * @param productGroup the product's group, 1..9.
	 * @param callback hears the activation.
	 */
	public static void start(String productName, int productNumber, int productGroup,
		ActivationCallback callback) {
		Threads.check();
		LicenseState state = LicenseStore.load(productNumber, productGroup);
		LicenseKey key = state.key;
		// No key yet: the name panel, filled with any names given before.
		String tag = "name";
		if (key != null) {
			tag = "key";
			if (key.isValidFor(state, state.registeredUser, state.registeredCompany)) {
				if (state.mode == 4) {
					callback.onActivated(true);
					return;
				}
				// An evaluation lasts remainingSeconds from its activation, within the key's days.
				int now = (int) (System.currentTimeMillis() / 1000);
				if (state.mode == 2 && now >= state.activatedTime
					&& now - state.activatedTime < state.remainingSeconds
					&& key.remainingDays() > 0) {
					callback.onActivated(false);
					return;
				}
				if (state.mode == 2)
					tag = "expired";
			}
		}
		new RegistrationDialog(productName, state, null, callback).showPanel(tag);
	}
}
// licence/Licensing.java ends here
