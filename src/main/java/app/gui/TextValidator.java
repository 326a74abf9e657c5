package app.gui;

/**
 * Checks the text of an input field.
 */
public interface TextValidator {
    /**
     * @param value the text.
     * @param cancelled true if the edit was cancelled.
     * @return the text to keep, or null if it is refused.
     */
    String validate(String value, boolean cancelled);
}
