/*
 * Builds the registration window as a CardLayout of panels keyed by tag. It holds the shared
 * values its listeners read and write: the state, the candidate licence, the entered licence
 * number and the previous state. Listeners switch cards through showPanel, and
 * completeRegistration applies the accepted licence, saves the state, and either hands control to
 * the callback or reports expiry. Static helpers build web addresses, URL-encode fields and
 * classify licence numbers.
 */
package licence;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import uk.co.norrotec.util.Browser;

/**
 * First Swing form to submit name, company, and licence number.
 */
class RegistrationDialog {
	String productName;
	LicenseState state;
	/**
	 * Set by the key listeners after parsing; completeRegistration needs it non-null, because
	 * setLicence reads its fields.
	 */
	LicenseKey licence;
	/**
	 * May be null; completeRegistration uses this to choose between the "full1" and "upgradev"
	 * cards.
	 */
	LicenseState previousState;
	String licenceNumber;
	ActivationCallback callback;
	JFrame frame;
	JRootPane rootPane;
	private Container contentPane;
	private CardLayout cardLayout;
	private Map panels;
	Action cancelAction;

	RegistrationDialog(String productName_,
		LicenseState state_, LicenseState prevState,
		ActivationCallback callback_) {
		productName = productName_;
		state = state_;
		previousState = prevState;
		callback = callback_;
		licence = null;
		licenceNumber = "";

		// Any failure to create the frame ends the process with exit status 18 after printing the
		// message.
		try {
			frame = new JFrame();
		} catch (Throwable ex) {
			// In particular:
			//   InternalError: Can't connect to X11 window server
			// or:
			//   HeadlessException
			System.err.println(ex.getMessage());
			System.err.println("You need to have an X-server running.");
			System.exit(18);
		}

		ClassLoader ldr;
		URL info_url;
		ldr = RegistrationDialog.class.getClassLoader();
		info_url = ldr.getResource("image/wingsn32.png");
		frame.setIconImage(new ImageIcon(info_url).getImage());
		frame.setTitle(productName + " Registration - Examplesoft");
		contentPane = frame.getContentPane();
		cardLayout = new CardLayout();
		contentPane.setLayout(cardLayout);
		cancelAction = new CancelAction(this, state_, callback_);
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new CloseWindowListener(this));

		// The Escape key cancels the dialog
		rootPane = frame.getRootPane();
		InputMap iMap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		rootPane.getActionMap().put("cancel", cancelAction);

		// Each panel is stored under its tag both in the card layout and in this map, so showPanel
		// can find it and call prepare.
		panels = new HashMap();

		addPanel(new NamePanel(this));
		addPanel(new EvalPanel(this));
		addPanel(new LicencePanel(this));
		addPanel(new FullRegisterPanel(this));
		addPanel(new UpgradePanel(this));
		addPanel(new KeyPanel(this));
		addPanel(new DatePanel(this));
		addPanel(new ExpiredPanel(this));

		frame.pack();
		frame.setLocationRelativeTo(null); // Centre
	}

	private void addPanel(CardPanel card) {
		contentPane.add(card.getPanel(), card.getTag());
		panels.put(card.getTag(), card);
	}

	final void showPanel(String tag) {
		// Unknown tags throw IllegalArgumentException. prepare runs after the card is shown, and
		// the frame is restored from an iconified state before it is made visible.
		CardPanel card = (CardPanel) panels.get(tag);
		if (card == null)
			throw new IllegalArgumentException("Bad tag: " + tag);
		cardLayout.show(contentPane, card.getTag());
		card.prepare();
		frame.setExtendedState(Frame.NORMAL);
		frame.setVisible(true);
	}

	static void openWebPage(String page, String parameters) {
		try {
			// A page or parameters that form an invalid URI mean nothing opens, and no error is
			// shown.
			URI uri =
				new URI("https://examplesoft.example/" + page + "?" + parameters);
			Browser.open(uri);
		} catch (URISyntaxException ex) {
			// ignore
		}
	}

	static String urlEncode(String s) {
		String enc = s.trim();
		try {
			enc = URLEncoder.encode(enc, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			// Ignore
		}
		return enc;
	}

	// Determine if a licence number is a full-featured one
	public static boolean isFullLicence(String s) {
		// Requires more than two characters, 'c' in the second position, and a non-null decode of
		// everything after the first two; e.g. "xc" alone fails the length test.
		if (s.length() > 2 && s.charAt(1) == 'c'
			&& Codec.decode(s.substring(2), 'd') != null)
			return true;
		return false;
	}

	// Commonly used layout parameters
	private static GridBagConstraints createConstraints(int x, int y) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = y;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		// Every cell is one column by one row, anchored top-left with no stretching, and padded 2
		// pixels vertically and 5 horizontally; callers adjust the copy they receive.
		c.insets = new Insets(2, 5, 2, 5);
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		return c;
	}

	// Add a read-only HTML text spanning both columns of a row
	void addMessage(JPanel panel, int row, String html) {
		JEditorPane pane = new JEditorPane();
		// Makes the HTML pane use the font and colour set on the component, so the text matches
		// plain labels.
		pane.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
		pane.setBackground(panel.getBackground());
		pane.setFont(new JLabel().getFont());
		pane.setEditable(false);
		pane.setContentType("text/html");
		pane.setText("<html><br>" + html);
		GridBagConstraints c = createConstraints(0, row);
		c.gridwidth = 2;
		panel.add(pane, c);
	}

	// Add a labelled text field whose changes are passed to the handler
	JTextField addField(String labelText, JPanel panel, int row,
		boolean editable, FieldHandler handler) {
		JLabel label = new JLabel(labelText);
		JTextField field = new JTextField(30);
		field.setEditable(editable);
		label.setLabelFor(field);
		GridBagConstraints c = createConstraints(0, row);
		panel.add(label, c);
		c.gridx = 1;
		panel.add(field, c);
		// The handler is reached three ways: on every edit, on Enter, and on focus changes.
		field.getDocument().addDocumentListener(new FieldDocumentListener(this, handler));
		field.addActionListener(new FieldActionListener(this, handler));
		field.addFocusListener(new FieldFocusListener(this, handler));
		return field;
	}

	StatusIndicator addIndicator(JPanel panel, int row) {
		StatusIndicator indicator = new StatusIndicator(this);
		GridBagConstraints c = createConstraints(1, row);
		c.anchor = GridBagConstraints.EAST;
		panel.add(indicator, c);
		return indicator;
	}

	// Store the accepted key and hand over to the application
	// or ask for a new licence
	void completeRegistration() {
		// Remember who we are, in case we store a key
		state.registeredUser = state.userName;
		// The current names become the registered ones before setLicence and the save, so the
		// stored state records who accepted this key.
		state.registeredCompany = state.companyName;

		state.setLicence(licence);
		LicenseStore.save(state);

		// Only modes 2 and 4 release control, passing false and true respectively to onActivated;
		// any other mode, such as 0 or 3, reports expiry and shows another card.
		switch (state.mode) {
		case 2:
			// Hide the dialog before transferring control to the application
			frame.setVisible(false);
			LicenseStore.recordProduct(state.productNumber, state.productGroup);
			callback.onActivated(false);
			return;

		case 4:
			// Hide the dialog before transferring control to the application
			frame.setVisible(false);
			LicenseStore.recordProduct(state.productNumber, state.productGroup);
			callback.onActivated(true);
			return;

		default:
			JOptionPane.showMessageDialog(frame,
				"Your evaluation period for\n" + productName
					+ " has expired.",
				"Error", JOptionPane.ERROR_MESSAGE);
			// Need to provide a code
			showPanel((previousState == null) ? "full1" : "upgradev");
		}
	}
}
// RegistrationDialog.java ends here
