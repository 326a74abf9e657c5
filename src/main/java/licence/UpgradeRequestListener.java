/*
 * Opens the upgrade web page with the evaluation panel's name, company and code fields as query
 * parameters, each trimmed and URL-encoded.
 */
package licence;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Launch the user's default web browser with parameters prefilled in
final class UpgradeRequestListener implements ActionListener {
	private EvalPanel panel;

	UpgradeRequestListener(EvalPanel panel_, RegistrationDialog dialog) {
		panel = panel_;
	}

	public final void actionPerformed(ActionEvent e) {
		// The parameters match the evaluation registration request exactly; only the target page
		// differs.
		String parameters =
			"user=" + RegistrationDialog.urlEncode(panel.nameField.getText())
				+ "&company="
				+ RegistrationDialog.urlEncode(panel.companyField.getText())
				+ "&code="
				+ RegistrationDialog.urlEncode(panel.codeField.getText());
		RegistrationDialog.openWebPage("upgradev.php", parameters);
	}
}
// UpgradeRequestListener.java ends here
