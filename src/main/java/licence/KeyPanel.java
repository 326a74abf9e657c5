package licence;

// Tells that the stored key does not fit, and turns to the name form
final class KeyPanel extends CardPanel {
	KeyPanel(RegistrationDialog dialog_) {
		super(dialog_, "key");
		dialog.addMessage(getPanel(), 0, "The key stored for "
			+ dialog.productName + " does not fit this computer or these names.<br>"
			+ "Please register again.");
		addButton("Continue", new ShowPanelListener(dialog, "name"));
		addButtons(1);
	}
}
// licence/KeyPanel.java ends here
