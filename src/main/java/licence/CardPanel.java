package licence;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * One card of the registration dialog: a form and its row of buttons.
 */
class CardPanel {
	RegistrationDialog dialog;
	private JPanel panel;
	private JPanel buttons;
	private String tag;

	CardPanel(RegistrationDialog dialog_, String tag_) {
		dialog = dialog_;
		tag = tag_;
		panel = new JPanel(new GridBagLayout());
		panel.setName(tag);
		buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	}

	final JPanel getPanel() {
		return panel;
	}

	final String getTag() {
		return tag;
	}

	// Fill the fields as the card is shown
	void prepare() {
	}

	final void addButton(String text, ActionListener listener) {
		JButton button = new JButton(text);
		button.addActionListener(listener);
		buttons.add(button);
	}

	// Put the buttons, and Cancel after them, on the last row
	final void addButtons(int row) {
		buttons.add(new JButton(dialog.cancelAction));
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.EAST;
		panel.add(buttons, c);
	}
}
// licence/CardPanel.java ends here
