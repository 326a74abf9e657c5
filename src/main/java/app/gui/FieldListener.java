/*
 * Hears an input field: typing is checked and reported as an edit in progress, while Enter, a
 * choice from a list and leaving the field commit a changed text.
 */
package app.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/* Input field listener. */
final class FieldListener extends FocusAdapter implements DocumentListener, ActionListener {
    private TextInput input;

    /* Constructor.
     *
     * input - the field heard.
     */
    FieldListener(TextInput input) {
        this.input = input;
    }

    @Override
    public final void insertUpdate(DocumentEvent e) {
        input.typed();
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        input.typed();
    }

    @Override
    public final void changedUpdate(DocumentEvent e) {
        // Attribute changes leave the text alone
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        input.commitChange();
    }

    @Override
    public final void focusLost(FocusEvent e) {
        input.commitChange();
    }
}
