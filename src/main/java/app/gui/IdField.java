package app.gui;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * A field for an id, typed or chosen from a list of ids.
 */
public final class IdField extends TextInput {
    private final JComboBox<String> combo;

    /**
     * @param errors the field that shows status and errors.
     * @param label the label text.
     */
    public IdField(ValidatedField errors, String label) {
        this(errors, label, new JComboBox<String>());
    }

    private IdField(ValidatedField errors, String label, JComboBox<String> combo) {
        super(errors, label, combo, (JTextField) combo.getEditor().getEditorComponent());
        this.combo = combo;
        combo.setEditable(true);
        // A choice from the list commits it
        combo.addActionListener(listener);
    }

    /** Replaces the ids to choose from; setText then shows the id wanted. */
    public final void setItems(List<String> items) {
        quiet = true;
        combo.removeAllItems();
        for (String item : items) {
            combo.addItem(item);
        }
        quiet = false;
    }
}
