/*
 * Sets or appends the text of the status line or the log, on the Swing event thread.
 */
package gui;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

final class TextUpdate implements Runnable {
    private final JTextComponent target;
    private final String text;
    private final boolean append;

    TextUpdate(JTextComponent target, String text, boolean append) {
        this.target = target;
        this.text = text;
        this.append = append;
    }

    @Override
    public final void run() {
        if (!append) {
            target.setText(text);
            return;
        }
        Document doc = target.getDocument();
        try {
            doc.insertString(doc.getLength(), text, null);
        } catch (BadLocationException ex) {
            throw new AssertionError(ex);
        }
    }
}
