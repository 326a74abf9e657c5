/*
 * The licence-number card, tagged "full1", which the expired card turns to. It asks for the user
 * name, company and licence number, and these are refilled from the dialog each time the card is
 * shown. Enter in any of the three fields and the Continue button go to the same submit listener,
 * while Purchase has its own listener.
 */
package licence;

import javax.swing.JTextField;

// Asks for the licence number of a full licence, or offers to buy one
final class LicencePanel extends CardPanel {
	JTextField nameField;
	JTextField companyField;
	JTextField licenceField;

	LicencePanel(RegistrationDialog dialog_) {
		super(dialog_, "full1");
		LicenceSubmitListener submit = new LicenceSubmitListener(this, dialog);
		FieldHandler handler = new FieldHandler(submit, null);
		dialog.addMessage(getPanel(), 0, "To go on using " + dialog.productName
			+ ", enter the number of your licence.<br>"
			+ "Purchase opens the order page in your web browser.");
		nameField = dialog.addField("User name:", getPanel(), 1, true, handler);
		companyField = dialog.addField("Company:", getPanel(), 2, true, handler);
		licenceField = dialog.addField("Licence number:", getPanel(), 3, true, handler);
		addButton("Continue", submit);
		addButton("Purchase", new PurchaseListener(this, dialog));
		addButtons(4);
	}

	final void prepare() {
		nameField.setText(dialog.state.userName);
		companyField.setText(dialog.state.companyName);
		licenceField.setText(dialog.licenceNumber);
		licenceField.requestFocusInWindow();
	}
}
// licence/LicencePanel.java ends here
