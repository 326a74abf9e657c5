/*
 * The first card of the registration dialog: a message, fields for name, company and licence
 * number, and a Continue button. prepare refills the fields from the stored names and the dialog's
 * licence number and focuses the name field.
 */
package licence;

import javax.swing.JTextField;

// The first form: name, company and, if bought, the licence number
final class NamePanel extends CardPanel {
	JTextField nameField;
	JTextField companyField;
	JTextField licenceField;

	NamePanel(RegistrationDialog dialog_) {
		super(dialog_, "name");
		// One submit listener serves both the Continue button and the handler shared by the three
		// fields.
		NameSubmitListener submit = new NameSubmitListener(this, dialog);
		FieldHandler handler = new FieldHandler(submit, null);
		dialog.addMessage(getPanel(), 0, "Please enter your name and company to register "
			+ dialog.productName + ".<br>If you have bought a licence, enter its number too.");
		nameField = dialog.addField("User name:", getPanel(), 1, true, handler);
		companyField = dialog.addField("Company:", getPanel(), 2, true, handler);
		licenceField = dialog.addField("Licence number:", getPanel(), 3, true, handler);
		addButton("Continue", submit);
		addButtons(4);
	}

	final void prepare() {
		nameField.setText(dialog.state.userName);
		companyField.setText(dialog.state.companyName);
		licenceField.setText(dialog.licenceNumber);
		nameField.requestFocusInWindow();
	}
}
// licence/NamePanel.java ends here
