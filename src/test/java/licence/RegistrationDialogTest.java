package licence;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.*;
import java.awt.event.WindowEvent;
import java.math.BigInteger;
import java.nio.file.*;
import javax.swing.*;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

// The dialog's jobs, worked as a user would. No key can be made, so nothing ever activates.
class RegistrationDialogTest {
    static final Path LOG = Path.of(System.getenv("XDG_OPEN_LOG"));
    static final String LICENCE = "xc" + Codec.encode(BigInteger.valueOf(4711), 'd');
    String userHome = System.getProperty("user.home");
    int activations;
    LicenseState state;
    RegistrationDialog dialog;

    @BeforeEach
    void useTempHome(@TempDir Path home) {
        System.setProperty("user.home", home.toString());
    }

    @AfterEach
    void closeAll() {
        edt(() -> { for (Frame f : Frame.getFrames()) f.dispose(); });
        System.setProperty("user.home", userHome);
        assertEquals(0, activations);
    }

    static void edt(Runnable r) {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }

    void open(String tag, String user, String company, String licence) {
        edt(() -> {
            state = new LicenseState(7, 2);
            dialog = new RegistrationDialog("Modsak", state, null, full -> activations++);
            dialog.showPanel(tag);
            set("User name:", user);
            set("Company:", company);
            set("Licence number:", licence);
        });
    }

    // The card on show, newest window last
    static String card() {
        String tag = null;
        for (Frame f : Frame.getFrames())
            for (Component c : ((JFrame) f).getContentPane().getComponents())
                if (f.isShowing() && c.isVisible()) tag = c.getName();
        return tag;
    }

    // On the card on show: the field labelled text, or the button
    static Component find(Container in, String text) {
        Component found = null;
        for (Component c : in.getComponents())
            if (found == null)
                found = c instanceof JLabel && text.equals(((JLabel) c).getText()) ? ((JLabel) c).getLabelFor()
                    : c instanceof JButton && text.equals(((JButton) c).getText()) ? c
                    : c.isVisible() && c instanceof Container ? find((Container) c, text) : null;
        return found;
    }

    Component find(String text) {
        return find(dialog.frame.getContentPane(), text);
    }

    void set(String label, String text) {
        if (find(label) != null) ((JTextField) find(label)).setText(text);
    }

    // Clicks; returns the message it shows (closed), or null
    String click(String button) {
        SwingUtilities.invokeLater(((JButton) find(button))::doClick);
        edt(() -> { }); // after the click, or inside its message's modal loop
        for (Window w : Window.getWindows())
            if (w.isShowing() && w instanceof JDialog) {
                JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                edt(() -> pane.setValue(0));
                return pane.getMessage().toString();
            }
        return null;
    }

    // The page and query the xdg-open stand-in was given
    String browse(String button) throws Exception {
        assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
        Files.deleteIfExists(LOG);
        click(button);
        for (int i = 0; i < 99 && !(Files.exists(LOG) && Files.readString(LOG).endsWith("\n")); i++) Thread.sleep(50);
        return Files.readString(LOG).trim().replace("https://examplesoft.example/", "");
    }

    void rejectsKeys() {
        assertEquals("You must enter a registration key", click("OK"));
        edt(() -> set("Key:", ((JTextField) find("Request code:")).getText()));
        assertEquals("Invalid key", click("OK"));
    }

    @Test
    void startWithNothingStoredOpensTheNameForm() {
        edt(() -> Licensing.start("Modsak", 7, 2, full -> activations++));
        assertEquals("name", card());
    }

    @Test
    void nameFormNeedsBothNamesThenSavesAndGoesOn() {
        open("name", "Ann Lee", "", "");
        assertEquals("You must enter a user name and a company name", click("Continue"));
        assertEquals("name", card());
        edt(() -> set("Company:", "A&B"));
        click("Continue");
        assertEquals("eval2", card());
        assertEquals(state.encodeKey(null), LicenseStore.load(7, 2).encodeKey(null)); // same names and salts
        open("name", "Ann", "B", LICENCE);
        click("Continue");
        assertEquals("full2", card());
    }

    @Test
    void licenceFormNeedsAllThreeAndPurchases() throws Exception {
        open("full1", "Ann", "B", "");
        assertEquals("You must enter a user name, a company name, and the licence number", click("Continue"));
        assertEquals("full1", card());
        assertEquals("purchase.php?product=57", browse("Purchase"));
    }

    @Test
    void evaluationFormRequestsAndChecksKeys() throws Exception {
        open("name", " Ann Lee ", "A&B", "");
        click("Continue");
        String query = "?user=Ann+Lee&company=A%26B&code=" + state.encodeKey(null);
        assertEquals("eval_register.php" + query, browse("Register"));
        assertEquals("upgradev.php" + query, browse("Upgrade"));
        rejectsKeys();
    }

    @Test
    void fullFormRequestsAndChecksKeys() throws Exception {
        open("name", "Ann", "B", LICENCE);
        click("Continue");
        assertEquals("full_register.php?user=Ann&company=B&code=" + state.encodeKey(null)
            + "&licence=" + LICENCE, browse("Register"));
        rejectsKeys();
    }

    @Test
    void escapeOrClosingTheWindowCancels() {
        open("name", "", "", "");
        JRootPane root = dialog.rootPane;
        Object escape = root.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke("ESCAPE"));
        edt(() -> root.getActionMap().get(escape).actionPerformed(null));
        assertNull(card());
        open("eval2", "", "", "");
        edt(() -> dialog.frame.dispatchEvent(new WindowEvent(dialog.frame, WindowEvent.WINDOW_CLOSING)));
        assertNull(card());
    }

    @Test
    void rules() {
        assertTrue(RegistrationDialog.isFullLicence(LICENCE));
        assertFalse(RegistrationDialog.isFullLicence("xb" + LICENCE.substring(2)));
        assertFalse(RegistrationDialog.isFullLicence(LICENCE + "!"));
        String text = Codec.encode(BigInteger.TEN.pow(30), 'd');
        assertEquals(BigInteger.TEN.pow(30), Codec.decode(text, 'd'));
        for (String bad : new String[] {"", "U" + text, text + "0", text.charAt(1) + text.substring(0, 1) + text.substring(2)})
            assertNull(Codec.decode(bad, 'd'), bad);
        assertEquals("A%26B%3DC%3F+M%C3%BCller", RegistrationDialog.urlEncode(" A&B=C? Müller "));
    }
}
