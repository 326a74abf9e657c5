/*
 * Drives the registration dialog on the Swing event thread the way a user would. It builds the
 * dialog on a chosen panel, types into fields found by their accessible labels, clicks buttons,
 * and reads back either the option-pane message or the panel left showing. Each test runs with
 * user.home pointed at a fresh temp directory. Teardown disposes all frames, restores the home and
 * checks that the activation callback never ran. Browser buttons are checked by reading the file
 * named by XDG_OPEN_LOG once the click's child processes have exited.
 */
package licence;

import static licence.RegistrationDialog.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.awt.event.WindowEvent;
import java.math.BigInteger;
import java.nio.file.*;
import java.util.concurrent.*;
import javax.swing.*;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

// The dialog's jobs as a user works them. No key can be made, so nothing activates.
class RegistrationDialogTest {
	static final String LICENCE = "xc" + Codec.encode(BigInteger.valueOf(4711), 'd');
	String home;
	int activations;
	RegistrationDialog dialog;

	/**
	 * setProperty returns the previous value, which is kept so closeAll can restore it, and every
	 * test starts from an empty home directory.
	 */
	@BeforeEach
	void useTempHome(@TempDir Path dir) { home = System.setProperty("user.home", dir + ""); }

	@AfterEach
	void closeAll() {
		// Frame.getFrames can still list disposed frames, but they stop showing, so shows() in
		// later tests ignores them.
		edt(() -> { for (Frame f : Frame.getFrames()) f.dispose(); });
		System.setProperty("user.home", home);
		// No test here can reach activation, so any callback run fails the test.
		assertEquals(0, activations);
	}

	/**
	 * invokeLater acts as the executor, so the task runs on the event thread and join blocks the
	 * test thread until it ends, rethrowing any failure as a CompletionException.
	 */
	static void edt(Runnable r) { CompletableFuture.runAsync(r, EventQueue::invokeLater).join(); }

	// Types any texts and returns what Continue shows
	Object open(String tag, String... texts) {
		edt(() -> {
			dialog = new RegistrationDialog("Modsak", new LicenseState(7, 2), null, full -> activations++);
			dialog.showPanel(tag);
			// Texts fill the fields in the fixed order user name, company, licence number, so
			// passing two texts leaves the licence field untouched.
			for (int i = 0; i < texts.length; i++) set(new String[] {"User name:", "Company:", "Licence number:"}[i], texts[i]);
		});
		// With no texts the panel is only shown. Otherwise Continue is clicked, and the result is
		// null when no message appears, as when a form is accepted.
		return texts.length > 0 ? click("Continue") : null;
	}

	// The last frame is the newest
	static void shows(String tag) {
		String shown = null;
		// The name of a visible content component of the last showing frame wins, and null means
		// no frame is showing.
		for (Frame f : Frame.getFrames())
			for (Component c : ((JFrame) f).getContentPane().getComponents())
				if (f.isShowing() && c.isVisible()) shown = c.getName();
		assertEquals(tag, shown);
	}

	// The shown button, or field by its label
	static Component find(Container in, String name) {
		Component found = null;
		// The search is depth-first and the first visible match ends it. Labels are skipped
		// because a label's accessible name is its own text, which would shadow the field it
		// labels.
		for (Component c : in.getComponents())
			if (found == null && c.isVisible())
				found = !(c instanceof JLabel) && name.equals(c.getAccessibleContext().getAccessibleName()) ? c
					: find((Container) c, name);
		return found;
	}

	void set(String label, String text) { ((JTextField) find(dialog.frame, label)).setText(text); }

	// Returns the message shown, and closes it
	Object click(String button) {
		// The click is posted rather than run through edt(), because a click that opens a modal
		// message would block inside doClick and edt() would never return.
		EventQueue.invokeLater(((JButton) find(dialog.frame, button))::doClick);
		edt(() -> { }); // after the click, or in its message's loop
		// The first showing dialog is taken as the option pane, and its message is read before the
		// finally disposes it.
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof JDialog d)
				try { return ((JOptionPane) d.getContentPane().getComponent(0)).getMessage(); } finally { edt(d::dispose); }
		return null;
	}

	String browse(String button) throws Exception {
		// JUnit skips the test when Desktop can browse, so these checks run only where that is
		// unavailable.
		Assumptions.assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
		Path log = Path.of(System.getenv("XDG_OPEN_LOG"));
		Files.deleteIfExists(log);
		click(button);
		// Each child process of the JVM gets up to nine seconds to exit before the log is read.
		ProcessHandle.current().children().forEach(p -> p.onExit().orTimeout(9, TimeUnit.SECONDS).join());
		return Files.readString(log).trim().replace("https://examplesoft.example/", "");
	}

	/**
	 * This is the key the dialog's state encodes for a null argument; tests compare it with what
	 * was stored and type it as a key.
	 */
	String code() { return dialog.state.encodeKey(null); }

	void rejectsKeys() {
		// With the key field empty, OK gives the first message; with the state's own code typed
		// in, it gives the second.
		assertEquals("You must enter a registration key", click("OK"));
		edt(() -> set("Key:", code()));
		assertEquals("Invalid key", click("OK"));
	}

	@Test
	void startWithNothingStoredOpensTheNameForm() {
		edt(() -> Licensing.start("Modsak", 7, 2, full -> activations++));
		shows("name");
	}

	@Test
	void nameFormNeedsBothNamesAndStays() {
		assertEquals("You must enter a user name and a company name", open("name", "Ann Lee", ""));
		shows("name");
	}

	@Test
	void licenceFormNeedsAllThreeAndPurchases() throws Exception {
		assertEquals("You must enter a user name, a company name, and the licence number", open("full1", "Ann", "B"));
		shows("full1");
		assertEquals("purchase.php?product=57", browse("Purchase"));
	}

	@Test
	void evaluationFormRequestsAndChecksKeys() throws Exception {
		// The padded name is trimmed and the ampersand is percent-encoded: " Ann Lee " becomes
		// Ann+Lee and A&B becomes A%26B. No message appears, and the dialog moves to eval2.
		open("name", " Ann Lee ", "A&B");
		shows("eval2");
		assertEquals(code(), LicenseStore.load(7, 2).encodeKey(null)); // saved
		String query = "?user=Ann+Lee&company=A%26B&code=" + code();
		assertEquals("eval_register.php" + query, browse("Register"));
		assertEquals("upgradev.php" + query, browse("Upgrade"));
		rejectsKeys();
	}

	@Test
	void fullFormRequestsAndChecksKeys() throws Exception {
		// A licence number that passes isFullLicence sends Continue from the name panel to full2.
		open("name", "Ann", "B", LICENCE);
		shows("full2");
		assertEquals("full_register.php?user=Ann&company=B&code=" + code()
			+ "&licence=" + LICENCE, browse("Register"));
		rejectsKeys();
	}

	@Test
	void escapeOrClosingTheWindowCancels() {
		open("name");
		// Escape is fired through the root pane's key binding instead of a real keystroke.
		edt(() -> dialog.rootPane.getActionForKeyStroke(KeyStroke.getKeyStroke("ESCAPE")).actionPerformed(null));
		shows(null);
		open("eval2");
		edt(() -> dialog.frame.dispatchEvent(new WindowEvent(dialog.frame, WindowEvent.WINDOW_CLOSING)));
		shows(null);
	}

	@Test
	void rules() {
		assertTrue(isFullLicence(LICENCE));
		// Changing the first two characters, or appending one, makes the check fail.
		assertFalse(isFullLicence("xb" + LICENCE.substring(2)));
		assertFalse(isFullLicence(LICENCE + "!"));
		String text = Codec.encode(BigInteger.TEN.pow(30), 'd');
		assertEquals(BigInteger.TEN.pow(30), Codec.decode(text, 'd'));
		// decode returns null for the empty string, an extra leading or trailing character, and
		// the first two characters swapped.
		for (String bad : new String[] {"", "U" + text, text + "0", text.charAt(1) + text.substring(0, 1) + text.substring(2)})
			assertNull(Codec.decode(bad, 'd'), bad);
		// Surrounding spaces are trimmed, inner ones become '+', reserved characters are
		// percent-encoded, and ü becomes its UTF-8 bytes %C3%BC.
		assertEquals("A%26B%3DC%3F+M%C3%BCller", urlEncode(" A&B=C? Müller "));
	}
}
