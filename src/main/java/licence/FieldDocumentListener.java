/*
 * Forwards every insert, removal and attribute change of a field's document to its FieldHandler.
 * When the handler has an indicator, it then rechecks whether the whole trimmed text reads as a
 * key.
 */
package licence;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

// Passes each edit of a field to its handler
final class FieldDocumentListener implements DocumentListener {
	private FieldHandler handler;

	FieldDocumentListener(RegistrationDialog dialog, FieldHandler handler_) {
		handler = handler_;
	}

	public final void insertUpdate(DocumentEvent e) {
		handler.changed(e.getDocument());
	}

	public final void removeUpdate(DocumentEvent e) {
		handler.changed(e.getDocument());
	}

	public final void changedUpdate(DocumentEvent e) {
		handler.changed(e.getDocument());
	}
}
// licence/FieldDocumentListener.java ends here
