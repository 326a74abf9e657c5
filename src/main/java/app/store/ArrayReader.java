package app.store;

import uk.co.norrotec.util.NumericType;
import uk.co.norrotec.util.NumericValue;
import uk.co.norrotec.util.ValueException;

/**
 * Reads an array written by Writer.writeArray and hands it on as a
 * NumericValue[].
 */
public final class ArrayReader extends Reader {
    private final NumericType type;
    private final int radix;
    private final boolean allowEmpty;
    private final ValueCallback callback;

    /**
     * @param type the type of the values.
     * @param radix the radix they are written in.
     * @param allowEmpty true to hand on an empty element as an empty array;
     *            false to hand on nothing for it.
     * @param callback receives the array.
     */
    public ArrayReader(NumericType type, int radix, boolean allowEmpty,
            ValueCallback callback) {
        this.type = type;
        this.radix = radix;
        this.allowEmpty = allowEmpty;
        this.callback = callback;
    }

    /**
     * @throws IllegalArgumentException if a value is not of the type.
     */
    @Override
    public final void finish() {
        String text = getText().trim();
        if (text.isEmpty() && !allowEmpty) {
            return;
        }
        String[] parts = text.isEmpty() ? new String[0] : text.split("\\s+");
        NumericValue[] values = new NumericValue[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                values[i] = NumericValue.parse(type, parts[i], radix);
            }
        } catch (ValueException ex) {
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }
        callback.accept(values);
    }
}
