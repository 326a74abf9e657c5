package licence;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Launch the user's default web browser with parameters prefilled in
final class PurchaseListener implements ActionListener {
	private LicencePanel panel;

	PurchaseListener(LicencePanel panel_, RegistrationDialog dialog) {
		panel = panel_;
	}

	public final void actionPerformed(ActionEvent e) {
		// Folds group and number into one value: group 2, number 7 gives 57. This stays unique
		// because number is below 50.
		int productNumber =
			(panel.dialog.state.productGroup - 1)
				* 50
				+ panel.dialog.state.productNumber;
		String parameters = "product=" + productNumber;
		RegistrationDialog.openWebPage("purchase.php", parameters);
	}
}
// PurchaseListener.java ends here
