package app.gui;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import app.event.ChangeListener;
import app.event.EventSource;

/**
 * A labelled text field. Its listeners hear each accepted change while it is
 * typed (as editing) and when it is committed by Enter or by leaving the
 * field. Text set by the program is not reported.
 */
public class TextInput {
    final ValidatedField errors;
    private final JLabel label;
    private final JComponent field;
    private final JTextField text;
    final FieldListener listener = new FieldListener(this);
    private final EventSource events = new EventSource();
    private TextValidator validator;
    private DataState state;
    String committed = "";
    private boolean valid = true;
    boolean quiet;

    /**
     * @param errors the field that shows status and errors.
     * @param label the label text.
     */
    public TextInput(ValidatedField errors, String label) {
        this(errors, label, new JTextField(), null);
    }

    TextInput(ValidatedField errors, String label, JComponent field, JTextField text) {
        this.errors = errors;
        this.label = new JLabel(label + ":");
        this.label.setLabelFor(field);
        this.field = field;
        this.text = text == null ? (JTextField) field : text;
        this.text.getDocument().addDocumentListener(listener);
        this.text.addActionListener(listener);
        this.text.addFocusListener(listener);
    }

    /** @return the text to keep, or null if the given text is refused. */
    String check(String value) {
        return validator == null ? value : validator.validate(value, false);
    }

    final void typed() {
        if (!quiet) {
            if (state != null) {
                state.setEditing(this, differsFrom(committed));
            }
            valid = check(getText()) != null;
            if (valid) {
                events.fireFrom(this, true);
            }
        }
    }

    final void commitChange() {
        if (!quiet && differsFrom(committed)) {
            commit();
        }
    }

    /**
     * Checks the text and, when accepted, commits it and tells the listeners.
     *
     * @return the text committed, or null if it is refused.
     */
    public final String commit() {
        String value = check(getText());
        valid = value != null;
        if (valid) {
            setText(value);
            events.fireFrom(this, false);
        }
        return value;
    }

    /** @return the text of the field. */
    public final String getText() {
        return text.getText();
    }

    /** Shows a text as committed, telling no listener. */
    public final void setText(String value) {
        quiet = true;
        text.setText(value);
        quiet = false;
        committed = value;
        valid = true;
        if (state != null) {
            state.setEditing(this, false);
        }
    }

    /** @return true if the field shows a text other than the given one. */
    public final boolean differsFrom(String value) {
        return !getText().equals(value);
    }

    /** @return false if the field holds a refused text. */
    public final boolean isValid() {
        return valid;
    }

    /** @param validator checks the text. */
    public final void setValidator(TextValidator validator) {
        this.validator = validator;
    }

    /** @param state shows when the field holds an edit not yet committed. */
    public final void bind(DataState state) {
        this.state = state;
    }

    /** @param listener the listener for changes. */
    public final void addListener(ChangeListener listener) {
        events.addListener(listener);
    }

    /** @param columns the width of the field in characters. */
    public final void setColumns(int columns) {
        text.setColumns(columns);
    }

    /** @param hint the tooltip of the field. */
    public final void setHint(String hint) {
        field.setToolTipText(hint);
        text.setToolTipText(hint);
    }

    /** @param key the key that, with Alt, moves to the field. */
    public final void setMnemonic(int key) {
        label.setDisplayedMnemonic(key);
    }

    /** @return the label. */
    public final JLabel getLabel() {
        return label;
    }

    /** @return the field. */
    public final JComponent getField() {
        return field;
    }
}
