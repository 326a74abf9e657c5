package licence;

import java.time.LocalDate;

import javax.swing.JTextField;

// Shows the local date that a key without a date is given
final class DatePanel extends CardPanel {
	JTextField dateField;

	DatePanel(RegistrationDialog dialog_) {
		super(dialog_, "date");
		DateListener submit = new DateListener(this, dialog);
		dialog.addMessage(getPanel(), 0, "Your key counts its days from today's date.");
		dateField = dialog.addField("Date:", getPanel(), 1, false, new FieldHandler(submit, null));
		addButton("Continue", submit);
		addButtons(2);
	}

	final void prepare() {
		dateField.setText(LocalDate.now().toString());
	}
}
// licence/DatePanel.java ends here
