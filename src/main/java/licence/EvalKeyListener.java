/*
 * Handles a key submitted on the evaluation panel. It rejects a blank field, then parses the key
 * and checks it against the dialog's state and names. A valid key with no date sends the user to
 * the date card, and any other valid key finishes registration through the dialog.
 */
package licence;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

// User has submitted a key for evaluation use
final class EvalKeyListener implements ActionListener {
	private EvalPanel panel;

	EvalKeyListener(EvalPanel panel_, RegistrationDialog dialog) {
		panel = panel_;
	}

	public final void actionPerformed(ActionEvent e) {
		String keyString = panel.keyField.getText().trim();
		if (keyString.equals("")) {
			JOptionPane.showMessageDialog(panel.dialog.frame,
				"You must enter a registration key",
				"Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The parsed key is kept on the dialog, where completeRegistration later reads it.
		panel.dialog.licence = LicenseKey.parse(keyString);
		if (panel.dialog.licence == null
			|| !panel.dialog.licence.isValidFor(panel.dialog.state,
				panel.dialog.state.userName, panel.dialog.state.companyName)) {
			JOptionPane.showMessageDialog(panel.dialog.frame,
				"Invalid key", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (!panel.dialog.licence.hasDate()) {
			// Need user's local date
			panel.dialog.showPanel("date");
			return;
		}

		panel.dialog.completeRegistration();
	}
}
// EvalKeyListener.java ends here
