/*
 * Opens the evaluation registration web page with the panel's name, company and code fields as
 * query parameters, each trimmed and URL-encoded.
 */
package licence;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Launch the user's default web browser with parameters prefilled in
final class EvalRegisterListener implements ActionListener {
	private EvalPanel panel;

	EvalRegisterListener(EvalPanel panel_, RegistrationDialog dialog) {
		panel = panel_;
	}

	public final void actionPerformed(ActionEvent e) {
		// The query order is user, company, code; an empty field still yields an empty parameter.
		String parameters =
			"user=" + RegistrationDialog.urlEncode(panel.nameField.getText())
				+ "&company="
				+ RegistrationDialog.urlEncode(panel.companyField.getText())
				+ "&code="
				+ RegistrationDialog.urlEncode(panel.codeField.getText());
		RegistrationDialog.openWebPage("eval_register.php", parameters);
	}
}
// EvalRegisterListener.java ends here
