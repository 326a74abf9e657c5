package licence;

// Tells that the evaluation has expired, and turns to the licence number form
final class ExpiredPanel extends CardPanel {
	ExpiredPanel(RegistrationDialog dialog_) {
		super(dialog_, "expired");
		dialog.addMessage(getPanel(), 0, "Your evaluation period for "
			+ dialog.productName + " has expired.<br>"
			+ "To go on using it, register a full licence.");
		addButton("Continue", new ShowPanelListener(dialog, "full1"));
		addButtons(1);
	}
}
// licence/ExpiredPanel.java ends here
