package app.gui;

import javax.swing.Action;

/**
 * A field for a whole number in a range.
 */
public class NumberValue extends TextInput {
    private final String name;
    private final int min;
    private final int max;

    NumberValue(ValidatedField errors, String label, int min, int max, int value) {
        super(errors, label);
        name = label;
        this.min = min;
        this.max = max;
        setValue(value);
    }

    @Override
    final String check(String value) {
        try {
            int v = Integer.parseInt(value.trim());
            if (v >= min && v <= max) {
                errors.clearError();
                return Integer.toString(v);
            }
        } catch (NumberFormatException e) {
            // falls through to the error
        }
        errors.showError(name + " must be a number in range " + min + ".." + max, new Action[0]);
        return null;
    }

    /** @return the value last committed. */
    public final Integer getValue() {
        return Integer.valueOf(committed);
    }

    /** @param value the value to show, as committed. */
    public final void setValue(int value) {
        setText(Integer.toString(value));
    }

    /** @return true if the field shows a value other than the given one. */
    public final boolean differsFrom(int value) {
        return differsFrom(Integer.toString(value));
    }
}
