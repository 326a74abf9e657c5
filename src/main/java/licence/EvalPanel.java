/*
 * The evaluation-key card of the registration dialog, tagged "eval2". It shows the user name, the
 * company and a request code built from the dialog's current and previous state, and it takes the
 * key. prepare refills those fields and clears the key each time the card is shown. Enter in the
 * key field and OK share one submit listener, and the indicator below the key field shows whether
 * the text reads as a key.
 */
package licence;

import javax.swing.JTextField;

// Shows the request code for an evaluation key and takes the key
final class EvalPanel extends CardPanel {
	JTextField nameField;
	JTextField companyField;
	JTextField codeField;
	JTextField keyField;

	EvalPanel(RegistrationDialog dialog_) {
		super(dialog_, "eval2");
		EvalKeyListener submit = new EvalKeyListener(this, dialog);
		// Shared by the first three fields: Enter submits nothing and no indicator is updated.
		FieldHandler handler = new FieldHandler(null, null);
		dialog.addMessage(getPanel(), 0, "To evaluate " + dialog.productName
			+ ", send the request code below.<br>Register opens the registration page in "
			+ "your web browser, Upgrade the page for an upgrade.<br>Then enter the key you get.");
		nameField = dialog.addField("User name:", getPanel(), 1, false, handler);
		companyField = dialog.addField("Company:", getPanel(), 2, false, handler);
		codeField = dialog.addField("Request code:", getPanel(), 3, false, handler);
		keyField = dialog.addField("Key:", getPanel(), 4, true,
			new FieldHandler(submit, dialog.addIndicator(getPanel(), 5)));
		addButton("Register", new EvalRegisterListener(this, dialog));
		addButton("Upgrade", new UpgradeRequestListener(this, dialog));
		addButton("OK", submit);
		addButtons(6);
	}

	final void prepare() {
		nameField.setText(dialog.state.userName);
		companyField.setText(dialog.state.companyName);
		codeField.setText(dialog.state.encodeKey(dialog.previousState));
		keyField.setText("");
		keyField.requestFocusInWindow();
	}
}
// licence/EvalPanel.java ends here
