package licence;

import javax.swing.JLabel;

// Shows, under a key field, whether its text reads as a key
final class StatusIndicator extends JLabel {
	StatusIndicator(RegistrationDialog dialog) {
		super(" ");
	}

	// Whether the text can be read says nothing of its validity, checked on OK.
	final void showKey(String text) {
		if (text.equals(""))
			setText(" ");
		else
			setText(LicenseKey.parse(text) == null ? "Not a key" : "Key read");
	}
}
// licence/StatusIndicator.java ends here
