package uk.co.norrotec.util;

/**
 * Receives error reports, each with a help id.
 */
public interface Reporter {
	/**
	 * @param helpId the help id of the error.
	 * @param text the description of the error.
	 */
	void error(String helpId, String text);
}
