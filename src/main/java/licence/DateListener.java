package licence;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.LocalDate;

// Dates the accepted key with the date shown, then completes the registration
final class DateListener implements ActionListener {
	private DatePanel panel;

	DateListener(DatePanel panel_, RegistrationDialog dialog) {
		panel = panel_;
	}

	public final void actionPerformed(ActionEvent e) {
		panel.dialog.licence.date = (int) LocalDate.parse(panel.dateField.getText()).toEpochDay();
		panel.dialog.completeRegistration();
	}
}
// licence/DateListener.java ends here
