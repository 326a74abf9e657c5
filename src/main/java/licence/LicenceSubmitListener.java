/*
 * Copies the user, company and licence number from the licence panel into the dialog and its
 * state, and requires all three to be non-empty. It then saves the state. It shows the full
 * registration card when the number passes isFullLicence, and the evaluation card otherwise.
 */
package licence;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

// Submit the full licence number form and obtain an evaluation key
final class LicenceSubmitListener implements ActionListener {
	private LicencePanel panel;

	LicenceSubmitListener(LicencePanel panel_, RegistrationDialog dialog) {
		panel = panel_;
	}

	public final void actionPerformed(ActionEvent e) {
		// The trimmed values are written to the shared state before validation, so a rejected
		// submission still leaves them in place.
		panel.dialog.state.userName = panel.nameField.getText().trim();
		panel.dialog.state.companyName = panel.companyField.getText().trim();
		panel.dialog.licenceNumber = panel.licenceField.getText().trim();

		if (panel.dialog.state.userName.equals("")
			|| panel.dialog.state.companyName.equals("")
			|| panel.dialog.licenceNumber.equals("")) {
			JOptionPane.showMessageDialog(panel.dialog.frame,
				"You must enter a user name, a company name, " +
					"and the licence number",
				"Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		LicenseStore.save(panel.dialog.state);

		if (!panel.dialog.licenceNumber.equals("")
			&& RegistrationDialog.isFullLicence(panel.dialog.licenceNumber)) {
			// Allow full licence registration
			panel.dialog.showPanel("full2");
		} else {
			// Need to give eval code
			panel.dialog.showPanel("eval2");
		}
	}
}
// LicenceSubmitListener.java ends here
