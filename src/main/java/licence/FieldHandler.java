package licence;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

// What a form does as its fields change, take Enter or gain focus
final class FieldHandler {
	private ActionListener submit;
	private StatusIndicator indicator;

	// submit hears Enter; indicator, if any, shows whether the text reads as a key
	FieldHandler(ActionListener submit_, StatusIndicator indicator_) {
		submit = submit_;
		indicator = indicator_;
	}

	final void changed(Document document) {
		if (indicator == null)
			return;
		try {
			indicator.showKey(document.getText(0, document.getLength()).trim());
		} catch (BadLocationException ex) {
			// The whole text is always there
		}
	}

	final void entered(ActionEvent e) {
		if (submit != null)
			submit.actionPerformed(e);
	}

	// Select all, so a code can be copied at once
	final void focused(JTextField field) {
		field.selectAll();
	}
}
// licence/FieldHandler.java ends here
