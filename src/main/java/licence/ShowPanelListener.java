package licence;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Turns the dialog to another card
final class ShowPanelListener implements ActionListener {
	private RegistrationDialog dialog;
	private String tag;

	ShowPanelListener(RegistrationDialog dialog_, String tag_) {
		dialog = dialog_;
		tag = tag_;
	}

	public final void actionPerformed(ActionEvent e) {
		dialog.showPanel(tag);
	}
}
// licence/ShowPanelListener.java ends here
