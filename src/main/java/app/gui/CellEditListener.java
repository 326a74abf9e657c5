/*
 * Reports each change typed into a ValueCellEditor's text field as an edit in progress.
 */
package app.gui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/* Cell edit listener. */
final class CellEditListener implements DocumentListener {
    private ValueCellEditor editor;

    /* Constructor.
     *
     * editor - the cell editor heard.
     */
    CellEditListener(ValueCellEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void insertUpdate(DocumentEvent e) {
        editor.typed();
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        editor.typed();
    }

    @Override
    public final void changedUpdate(DocumentEvent e) {
        // Attribute changes leave the text alone
    }
}
