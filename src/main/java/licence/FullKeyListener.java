/*
 * Handles a key submitted on the full registration panel, with the same blank and validity checks
 * as the evaluation key. A key that is neither full nor upgrade is accepted only while the state
 * is in mode 2. There, a key whose type differs from the current key's hands control straight to
 * the callback. Otherwise processing falls through to the date check and completeRegistration.
 */
package licence;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

//User has submitted a key for full use
final class FullKeyListener implements ActionListener {
	private FullRegisterPanel panel;

	FullKeyListener(FullRegisterPanel panel_, RegistrationDialog dialog) {
		panel = panel_;
	}

	public final void actionPerformed(ActionEvent e) {
		String keyString = panel.keyField.getText().trim();
		if (keyString.equals("")) {
			JOptionPane.showMessageDialog(panel.dialog.frame,
				"You must enter a registration key",
				"Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		panel.dialog.licence = LicenseKey.parse(keyString);
		if (panel.dialog.licence == null
			|| !panel.dialog.licence.isValidFor(panel.dialog.state,
				panel.dialog.state.userName, panel.dialog.state.companyName)) {
			JOptionPane.showMessageDialog(panel.dialog.frame,
				"Invalid key", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		if (!panel.dialog.licence.isFullLicence()
			&& !panel.dialog.licence.isUpgradeLicence()) {
			if (panel.dialog.state.mode != 2) {
				JOptionPane
					.showMessageDialog(panel.dialog.frame, "Your evaluation period for\n"
						+ "this product has expired.", "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Requires state.key to be non-null here; this branch skips setLicence and
			// completeRegistration, so state.key keeps its current value.
			if (panel.dialog.licence.keyType != panel.dialog.state.key.keyType) {
				panel.dialog.frame.setVisible(false);
				if (panel.dialog.state.pendingSave)
					LicenseStore.save(panel.dialog.state);
				LicenseStore.recordProduct(
					panel.dialog.state.productNumber, panel.dialog.state.productGroup);
				panel.dialog.callback.onActivated(false);
				return;
			}
		}

		if (!panel.dialog.licence.hasDate()) {
			// Need the user's local date to make the conversions for evaluation
			// modes
			panel.dialog.showPanel("date");
			return;
		}

		panel.dialog.completeRegistration();
	}
}
// FullKeyListener.java ends here
