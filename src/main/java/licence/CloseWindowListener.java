/*
 * Makes closing the registration window act like its Cancel button: the close is passed to the
 * dialog's cancel action, which stores pending state and disposes the frame.
 */
package licence;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// Closing the window cancels the dialog
final class CloseWindowListener extends WindowAdapter {
	private RegistrationDialog dialog;

	CloseWindowListener(RegistrationDialog dialog_) {
		dialog = dialog_;
	}

	public final void windowClosing(WindowEvent e) {
		dialog.cancelAction.actionPerformed(
			new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "cancel"));
	}
}
// licence/CloseWindowListener.java ends here
