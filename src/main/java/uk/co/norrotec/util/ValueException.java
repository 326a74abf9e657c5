package uk.co.norrotec.util;

/**
 * A value that can't be accepted.
 */
public class ValueException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * @param message why the value is refused.
	 */
	public ValueException(String message) {
		super(message);
	}
}
