/*
 * Opens the full registration web page with the panel's name, company, code and licence fields as
 * query parameters, each trimmed and URL-encoded.
 */
package licence;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Launch the user's default web browser with parameters prefilled in
final class FullRegisterListener implements ActionListener {
	private FullRegisterPanel panel;

	FullRegisterListener(FullRegisterPanel panel_, RegistrationDialog dialog) {
		panel = panel_;
	}

	public final void actionPerformed(ActionEvent e) {
		// These are the same parameters as the evaluation request plus licence, so the page
		// receives all four in the order user, company, code, licence.
		String parameters =
			"user=" + RegistrationDialog.urlEncode(panel.nameField.getText())
				+ "&company="
				+ RegistrationDialog.urlEncode(panel.companyField.getText())
				+ "&code="
				+ RegistrationDialog.urlEncode(panel.codeField.getText())
				+ "&licence="
				+ RegistrationDialog.urlEncode(panel.licenceField.getText());
		RegistrationDialog.openWebPage("full_register.php", parameters);
	}
}
// FullRegisterListener.java ends here
