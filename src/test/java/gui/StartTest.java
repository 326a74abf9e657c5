/*
 * Runs the whole program in this JVM, with user.home pointed at a temporary directory. Tests write
 * settings files there, and drive main windows through their named actions on the event thread.
 * await polls a condition until it holds. One test checks that the plain entry point shows only
 * the registration window. The second starts two windows on one free local port, a slave and a
 * master, and runs read, poll, write and file jobs between them. The third applies device
 * identification text to a settings file and reads it back in a new window.
 */
package gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.nio.file.*;
import java.util.concurrent.Callable;

import javax.swing.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.Application;
import app.ProductInfo;
import app.backend.OperatingMode;

/** The program as one: the licence check at the start, then the main window's jobs behind it. */
class StartTest {
    /**
     * Static, so one directory, and so the same settings files, serve every test in the class.
     */
    @TempDir
    static Path dir;

    static final ProductInfo INFO = new ProductInfo() {
        public String getVersion() { return "test"; }
        public String getName() { return "Modsak"; }
        public String getDescription() { return "Modbus Diagnostic Tool"; }
    };

    /**
     * Tries up to 100 times, 100 ms apart, giving about 10 seconds. The condition is evaluated on
     * the event thread.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        boolean[] met = {false};
        for (int i = 0; i < 100 && !met[0]; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> met[0] = call(condition));
        }
        assertTrue(met[0]);
    }

    static boolean call(Callable<Boolean> condition) {
        try {
            return condition.call();
        } catch (Exception ex) {
            // A condition that throws counts as not yet met.
            return false;
        }
    }

    static int freePort() throws Exception {
        // Binding port 0 lets the system pick a free port, which is released when the socket
        // closes and then used by both windows.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static long registrations() {
        return java.util.Arrays.stream(Frame.getFrames())
            .filter(f -> f.isVisible() && f.getTitle().equals("Modsak Registration - Examplesoft")).count();
    }

    static MainWindow[] windows() {
        return java.util.Arrays.stream(Frame.getFrames())
            .filter(f -> f instanceof MainWindow && f.isVisible()).toArray(MainWindow[]::new);
    }

    /** Starts the program on a settings file, goes behind the licence check and returns its window. */
    static MainWindow start(String name, String sections) throws Exception {
        System.setProperty("user.home", dir.toString());
        Path file = dir.resolve(name);
        // Null keeps an existing file so it can be reopened. Otherwise the file is written with
        // two registers: address 0, and file 1 address 0, which are rows 0 and 1 of the window's
        // table.
        if (sections != null) {
            Files.writeString(file, "<modsak>" + sections + "<registers><register><address>0</address></register>"
                              + "<register><file>1</file><address>0</address></register></registers></modsak>");
        }
        Application app = new Application(INFO);
        app.run(new String[] {file.toString()});
        // The window shown after onActivated(false) is taken at the index just past those that
        // existed before.
        int before = windows().length;
        SwingUtilities.invokeAndWait(() -> app.onActivated(false));
        return windows()[before];
    }

    static void press(MainWindow window, String command) throws Exception {
        SwingUtilities.invokeAndWait(() -> window.action(command).actionPerformed(null));
    }

    static void connect(MainWindow window, OperatingMode mode) throws Exception {
        SwingUtilities.invokeAndWait(() -> window.modeBox.setSelectedItem(mode));
        press(window, "Connect");
        await(() -> window.stateLabel.getText().endsWith("connected"));
    }

    static void set(MainWindow window, int row, String value) throws Exception {
        // Column 3 holds the register value.
        SwingUtilities.invokeAndWait(() -> window.table.setValueAt(value, row, 3));
    }

    static void awaitValue(MainWindow window, int row, String value) throws Exception {
        await(() -> window.table.getValueAt(row, 3).toString().equals(value));
    }

    @Test
    void startOpensTheRegistrationDialogAndNothingElse() throws Exception {
        System.setProperty("user.home", dir.toString());
        long before = registrations();
        int windows = windows().length;
        uk.co.norrotec.modsak.Modsak.main(new String[] {dir.resolve("none.xml").toString()});
        await(() -> registrations() == before + 1);
        Thread.sleep(500);
        assertEquals(windows, windows().length);
    }

    @Test
    void windowRunsTheJobsAgainstASecondModsakInSlaveMode() throws Exception {
        int port = freePort();
        // The slave gets the port in its query section and the master in its primary section.
        MainWindow slave = start("slave.xml", "<query><port>" + port + "</port></query>");
        MainWindow master = start("master.xml", "<primary><port>" + port + "</port></primary>");
        // Reading before connecting must end with a closed-connection status.
        press(master, "Read");
        await(() -> master.status.getText().equals("[I100] Connection closed"));
        connect(slave, OperatingMode.slave);
        connect(master, OperatingMode.master);
        set(slave, 0, "7");
        press(master, "Read");
        awaitValue(master, 0, "7");
        await(() -> master.status.getText().startsWith("OK - response time"));
        set(slave, 0, "8");
        press(master, "Poll");
        awaitValue(master, 0, "8");
        set(master, 0, "9");
        press(master, "Write");
        awaitValue(slave, 0, "9");
        set(master, 1, "5");
        press(master, "Write file");
        awaitValue(slave, 1, "5");
        set(slave, 1, "6");
        press(master, "Read file");
        awaitValue(master, 1, "6");
        press(master, "Disconnect");
        await(() -> !master.stateLabel.getText().endsWith("connected"));
    }

    @Test
    void deviceIdentificationAppliesToTheSettingsFile() throws Exception {
        MainWindow window = start("device.xml", "");
        press(window, "device_id_settings");
        // The settings dialog is taken as the window's first owned window.
        Window dialog = window.getOwnedWindows()[0];
        JTextField text = (JTextField) find(dialog, JLabel.class, "Text:").getLabelFor();
        SwingUtilities.invokeAndWait(() -> {
            text.setText("hello");
            // The action event commits the text, as Enter would, before Apply is clicked.
            text.postActionEvent();
            find(dialog, JButton.class, "Apply").doClick();
        });
        // "hello" is stored as its hex bytes in cmd17.
        await(() -> Files.readString(dir.resolve("device.xml")).contains("<cmd17>68 65 6c 6c 6f</cmd17>"));

        // Null sections reopen the same file, so the text shown can only come from the saved file.
        MainWindow again = start("device.xml", null);
        press(again, "device_id_settings");
        JTextField shown = (JTextField) find(again.getOwnedWindows()[0], JLabel.class, "Text:").getLabelFor();
        assertEquals("hello", shown.getText());
    }

    /** The label or button of that text inside the container. */
    static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component c : container.getComponents()) {
            // Labels are matched on label text; any other component of the wanted type is cast to
            // a button for its text.
            if (type.isInstance(c) && text.equals(c instanceof JLabel ? ((JLabel) c).getText() : ((AbstractButton) c).getText())) {
                return type.cast(c);
            }
            T found = c instanceof Container ? find((Container) c, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
