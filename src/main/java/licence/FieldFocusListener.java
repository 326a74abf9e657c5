package licence;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

// Passes a field's gain of focus to its handler
final class FieldFocusListener implements FocusListener {
	private FieldHandler handler;

	FieldFocusListener(RegistrationDialog dialog, FieldHandler handler_) {
		handler = handler_;
	}

	public final void focusGained(FocusEvent e) {
		handler.focused((JTextField) e.getComponent());
	}

	public final void focusLost(FocusEvent e) {
	}
}
// licence/FieldFocusListener.java ends here
