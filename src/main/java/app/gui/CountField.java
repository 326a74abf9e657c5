package app.gui;

/**
 * A field for a count of items.
 */
public final class CountField extends NumberValue {
    /** Makes a field, reporting to errors, labelled label, for min..max, showing value. */
    public CountField(ValidatedField errors, String label, int min, int max, int value) {
        super(errors, label, min, max, value);
    }
}
