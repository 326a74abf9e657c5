package licence;

/**
 * Hears that the registration let the product start.
 */
public interface ActivationCallback {
	/**
	 * Called on the Swing event thread once a key is accepted, or a stored key is still valid.
	 *
	 * @param full true for a full licence, false for an evaluation.
	 */
	void onActivated(boolean full);
}
// licence/ActivationCallback.java ends here
