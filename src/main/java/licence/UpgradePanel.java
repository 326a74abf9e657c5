package licence;

// Turns to the licence number form after an upgraded evaluation has expired
final class UpgradePanel extends CardPanel {
	UpgradePanel(RegistrationDialog dialog_) {
		super(dialog_, "upgradev");
		dialog.addMessage(getPanel(), 0, "Your evaluation period has ended. To upgrade your earlier "
			+ "licence,<br>"
			+ "continue and enter the number of your new licence.");
		addButton("Continue", new ShowPanelListener(dialog, "full1"));
		addButtons(1);
	}
}
// licence/UpgradePanel.java ends here
