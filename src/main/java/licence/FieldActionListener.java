package licence;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Passes Enter in a field to its handler
final class FieldActionListener implements ActionListener {
	private FieldHandler handler;

	FieldActionListener(RegistrationDialog dialog, FieldHandler handler_) {
		handler = handler_;
	}

	public final void actionPerformed(ActionEvent e) {
		handler.entered(e);
	}
}
// licence/FieldActionListener.java ends here
