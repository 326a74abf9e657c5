package app.gui;

/**
 * A field for a count of items.
 */
public final class CountField extends NumberValue {
    /**
     * @param errors the field that shows status and errors.
     * @param label the label text.
     * @param min the smallest count.
     * @param max the largest count.
     * @param value the count shown first.
     */
    public CountField(ValidatedField errors, String label, int min, int max, int value) {
        super(errors, label, min, max, value);
    }
}
