package licence;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// Ends the dialog without activation, keeping any state not yet stored
final class CancelAction extends AbstractAction {
	private RegistrationDialog dialog;
	private LicenseState state;

	CancelAction(RegistrationDialog dialog_, LicenseState state_, ActivationCallback callback) {
		super("Cancel");
		dialog = dialog_;
		state = state_;
	}

	public final void actionPerformed(ActionEvent e) {
		if (state.pendingSave)
			LicenseStore.save(state);
		dialog.frame.dispose();
	}
}
// licence/CancelAction.java ends here
