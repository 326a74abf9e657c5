package app.gui;

import java.util.HashSet;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Tells the user when a bound field or cell holds an edit not yet accepted.
 */
public final class DataState {
    private final JLabel label = new JLabel(" ");
    private final HashSet<Object> pending = new HashSet<Object>();

    /** @return the component that shows the state. */
    public final JComponent getComponent() {
        return label;
    }

    final void setEditing(Object source, boolean editing) {
        if (editing) {
            pending.add(source);
        } else {
            pending.remove(source);
        }
        label.setText(pending.isEmpty() ? " " : "Press Enter to accept the edit");
    }
}
