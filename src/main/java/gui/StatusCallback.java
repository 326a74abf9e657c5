package gui;

import javax.swing.Action;

/**
 * Shows the results of operations: errors with their help id, and messages,
 * each with actions the user may take.
 */
public interface StatusCallback {
    /**
     * @param helpId the help id of the error.
     * @param text the description of the error.
     * @param actions actions offered with the error.
     */
    void showError(String helpId, String text, Action[] actions);

    /**
     * @param text the message.
     * @param actions actions offered with the message.
     */
    void showMessage(String text, Action[] actions);

    /**
     * Clears what is shown.
     */
    void clear();

    /**
     * @return the action that shows help for the error shown.
     */
    Action getHelpAction();
}
