/*
 * The full-licence key card of the registration dialog, tagged "full2". It shows the user name,
 * the company, the licence number held by the dialog and a request code built from the dialog's
 * current and previous state, and it takes the key. prepare refills these fields and clears the
 * key whenever the card is shown. Enter in the key field and OK share one submit listener, and the
 * indicator on row 6 shows whether the text reads as a key.
 */
package licence;

import javax.swing.JTextField;

// Shows the request code for a full licence key and takes the key
final class FullRegisterPanel extends CardPanel {
	JTextField nameField;
	JTextField companyField;
	JTextField licenceField;
	JTextField codeField;
	JTextField keyField;

	FullRegisterPanel(RegistrationDialog dialog_) {
		super(dialog_, "full2");
		FullKeyListener submit = new FullKeyListener(this, dialog);
		FieldHandler handler = new FieldHandler(null, null);
		dialog.addMessage(getPanel(), 0, "To register your licence, send the request code below.<br>"
			+ "Register opens the registration page in your web browser.<br>"
			+ "Then enter the key you get.");
		nameField = dialog.addField("User name:", getPanel(), 1, false, handler);
		companyField = dialog.addField("Company:", getPanel(), 2, false, handler);
		licenceField = dialog.addField("Licence number:", getPanel(), 3, false, handler);
		codeField = dialog.addField("Request code:", getPanel(), 4, false, handler);
		keyField = dialog.addField("Key:", getPanel(), 5, true,
			new FieldHandler(submit, dialog.addIndicator(getPanel(), 6)));
		addButton("Register", new FullRegisterListener(this, dialog));
		addButton("OK", submit);
		addButtons(7);
	}

	final void prepare() {
		nameField.setText(dialog.state.userName);
		companyField.setText(dialog.state.companyName);
		licenceField.setText(dialog.licenceNumber);
		codeField.setText(dialog.state.encodeKey(dialog.previousState));
		keyField.setText("");
		keyField.requestFocusInWindow();
	}
}
// licence/FullRegisterPanel.java ends here
