package licence;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * The user has entered the name and company, either with or without a licence
 * number. Depending on what has been entered, do the appropriate thing.
 */
final class NameSubmitListener implements ActionListener {
	private NamePanel panel;

	NameSubmitListener(NamePanel panel_, RegistrationDialog dialog) {
		panel = panel_;
	}

	public final void actionPerformed(ActionEvent e) {
		panel.dialog.state.userName = panel.nameField.getText().trim();
		panel.dialog.state.companyName = panel.companyField.getText().trim();
		// Some forms have no licence field, and then no number is assumed.
		if (panel.licenceField == null) {
			panel.dialog.licenceNumber = "";
		} else {
			panel.dialog.licenceNumber = panel.licenceField.getText().trim();
		}

		if (panel.dialog.state.userName.equals("")
			|| panel.dialog.state.companyName.equals("")) {
			JOptionPane.showMessageDialog(panel.dialog.frame,
				"You must enter a user name and a company name",
				"Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The names are stored before branching, even when no key follows.
		LicenseStore.save(panel.dialog.state);

		// An empty number or one not in full-licence form goes to evaluation.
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
// NameSubmitListener.java ends here
