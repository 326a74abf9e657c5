/*
 * Turns the window's buttons and mode choice into backend calls, and shows what comes back:
 * backend state in a label, errors and messages in a status line, reports and protocol messages in
 * a log. Each WindowAction hands its name to perform, which picks the backend call and then fires
 * deviceEvents. The backend reports states through stateChanged from any thread. The newest state
 * is kept in a volatile field and shown by run on the event thread, and all text output is queued
 * the same way as TextUpdate tasks. attach must be called before any command, because perform
 * calls the backend directly.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import app.backend.Backend;
import app.backend.BackendState;
import app.backend.Config;
import app.backend.Context;
import app.backend.DeviceHost;
import app.backend.DeviceIdTab;
import app.backend.OperatingMode;
import app.backend.Register;
import app.backend.StateListener;
import app.event.ChangeListener;
import app.event.EventSource;
import modbus.MessageListener;
import uk.co.norrotec.util.Exceptions;
import uk.co.norrotec.util.Reporter;

/**
 * The main window: the operating mode, the commands, the register table, a
 * status line and a log of reports and messages.
 */
public final class MainWindow extends JFrame
    implements StatusCallback, DeviceHost, Reporter, MessageListener, StateListener, Runnable {
    private static final long serialVersionUID = 1L;

    private final Context context;
    private final Config config;
    /**
     * Null until attach; isReady reports whether attach has happened.
     */
    private Backend backend;
    /**
     * Actions by name, for action(name) and for enabling Connect and Disconnect.
     * "device_id_settings" is a second key for the Device Identification action, and "help" has no
     * button.
     */
    private final HashMap<String, Action> actions = new HashMap<String, Action>();
    /**
     * Fired after every command and every shown state, so listeners added through addListener can
     * recheck isBusy and the other flags.
     */
    private final EventSource deviceEvents = new EventSource();
    final JTable table;
    final JComboBox<OperatingMode> modeBox = new JComboBox<OperatingMode>(OperatingMode.values());
    final JTextField status = new JTextField();
    final JTextArea log = new JTextArea(8, 60);
    final JLabel stateLabel = new JLabel(" ");
    /**
     * Written on the backend's thread by stateChanged and read by run on the event thread;
     * volatile so run sees the newest state.
     */
    private volatile BackendState state;
    /**
     * Id of the last error shown, which the Help command displays.
     */
    private volatile String helpId = "";
    /**
     * True from a Mode, Connect or Disconnect command until run shows the next backend state; set
     * and cleared on the event thread.
     */
    private boolean busy;
    private JDialog settingsDialog;

    /**
     * @param title the window title.
     * @param context the settings and register model.
     * @param config the settings file.
     */
    public MainWindow(String title, Context context, Config config) {
        super(title);
        this.context = context;
        this.config = config;
        // Each request and response then reaches message, which logs it as hex.
        context.setMessageListener(this);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        JPanel commands = new JPanel();
        commands.add(modeBox);
        // Picking an item runs perform("Mode") with the newly selected mode.
        modeBox.setAction(new WindowAction(this, "Mode"));
        for (String name : new String[] {"Connect", "Disconnect", "Read", "Write", "Poll",
                                          "Read file", "Write file", "Device Identification"}) {
            Action action = new WindowAction(this, name);
            actions.put(name, action);
            commands.add(new JButton(action));
        }
        // Has the same action, whose name stays "Device Identification", so it falls to the
        // default branch of perform and opens the settings.
        actions.put("device_id_settings", actions.get("Device Identification"));
        actions.put("help", new WindowAction(this, "Help"));

        // Value parse errors from table edits come back to this window through showError.
        table = new JTable(new RegisterTableModel(context, this));
        log.setEditable(false);
        status.setEditable(false);
        JPanel south = new JPanel(new BorderLayout());
        south.add(stateLabel, BorderLayout.NORTH);
        south.add(status, BorderLayout.SOUTH);
        add(commands, BorderLayout.NORTH);
        add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(table), new JScrollPane(log)),
            BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);
        pack();
    }

    /**
     * Starts using the backend and hearing its state.
     *
     * @param backend the backend that runs the commands.
     */
    public final void attach(Backend backend) {
        this.backend = backend;
        backend.addStateListener(this);
    }

    /* Runs the command of a button or of the mode choice. */
    final void perform(String command) {
        // Dispatches on the action's name; any name without a case, such as Device Identification,
        // opens the settings dialog.
        switch (command) {
        case "Mode":
            busy = true;
            backend.selectMode((OperatingMode) modeBox.getSelectedItem());
            break;
        case "Connect":
            busy = true;
            backend.connect();
            break;
        case "Disconnect":
            busy = true;
            backend.disconnect();
            break;
        case "Read":
            // false keeps plain registers (file number 0); the file commands pass true to keep
            // file records only.
            backend.readRegisters(selected(false), this);
            break;
        case "Write":
            backend.writeRegisters(selected(false), this);
            break;
        case "Poll":
            backend.schedulePoll(this);
            break;
        case "Read file":
            backend.readFileRegisters(selected(true), this);
            break;
        case "Write file":
            backend.writeFileRegisters(selected(true), this);
            break;
        case "Help":
            JOptionPane.showMessageDialog(this, "Help id: " + helpId);
            break;
        default:
            showSettings();
        }
        // Runs after every branch, so listeners see a command's effect, such as busy, at once.
        deviceEvents.fireFrom(this, false);
    }

    /* The selected registers of the table, or all when none is selected: file records or plain
     * registers. */
    private Register[] selected(boolean files) {
        Register[] all = context.getRegisterTable().getRegisters();
        int[] rows = table.getSelectedRows();
        ArrayList<Register> list = new ArrayList<Register>();
        // With no selection every register is visited, otherwise only the selected rows. For
        // example, rows {2, 5} visit all[2] and all[5], because table rows are used directly as
        // register indices.
        for (int i = 0; i < (rows.length == 0 ? all.length : rows.length); i++) {
            Register reg = all[rows.length == 0 ? i : rows[i]];
            // Keeps a register only when being a file record (file number not 0) matches files.
            if ((reg.getFileNumber() != 0) == files) {
                list.add(reg);
            }
        }
        // When nothing matches, the result is an empty array.
        return list.toArray(new Register[list.size()]);
    }

    /* Opens the settings dialog on the Device Identification tab. */
    private void showSettings() {
        // Built on first use and then reused, so the tab keeps its state between openings.
        if (settingsDialog == null) {
            DeviceIdTab tab = new DeviceIdTab(this, context);
            // SaveListener queues the save behind the tab's own Apply handling on the event
            // thread.
            tab.getApplyButton().addActionListener(new SaveListener(this));
            JTabbedPane tabs = new JTabbedPane();
            tabs.addTab(tab.getTitle(), tab.getComponent());
            settingsDialog = new JDialog(this, "Settings");
            settingsDialog.add(tabs);
            settingsDialog.pack();
        }
        settingsDialog.setVisible(true);
    }

    /* Writes the settings file, reporting a failure. */
    final void saveConfig() {
        try {
            config.save();
        } catch (IOException ex) {
            // A failed save is only shown in the status line with its help id; it is not rethrown.
            showError(Exceptions.getHelpId(ex), Exceptions.getMessage(ex), new Action[0]);
        }
    }

    @Override
    public final void stateChanged(BackendState newState) {
        state = newState;
        // States that arrive before run executes collapse into the latest, and run may show the
        // same state twice.
        EventQueue.invokeLater(this);
    }

    /**
     * Shows the latest backend state; runs on the Swing event thread.
     */
    @Override
    public final void run() {
        BackendState s = state;
        // Any state ends the busy period begun by Mode, Connect or Disconnect.
        busy = false;
        stateLabel.setText(s.getStatus() + " - " + s.getDetails()
                           + (s.isConnected() ? " - connected" : ""));
        actions.get("Connect").setEnabled(!s.isConnected());
        actions.get("Disconnect").setEnabled(s.isConnected());
        // The mode can only be changed while the backend allows it and no connection is open.
        modeBox.setEnabled(s.isEnabled() && !s.isConnected());
        deviceEvents.fireFrom(this, false);
    }

    @Override
    public final void showError(String id, String text, Action[] actionList) {
        // Set at once so Help shows it, while the status text itself changes later on the event
        // thread.
        helpId = id;
        // Newlines become spaces so the one-line status field shows the whole text.
        EventQueue.invokeLater(new TextUpdate(status, "[" + id + "] " + text.replace('\n', ' '), false));
    }

    @Override
    public final void showMessage(String text, Action[] actionList) {
        EventQueue.invokeLater(new TextUpdate(status, text, false));
    }

    @Override
    public final void clear() {
        EventQueue.invokeLater(new TextUpdate(status, "", false));
    }

    @Override
    public final Action getHelpAction() {
        return actions.get("help");
    }

    @Override
    public final void error(String id, String text) {
        // Reports go to the end of the log, not to the status line.
        EventQueue.invokeLater(new TextUpdate(log, "[" + id + "] " + text + "\n", true));
    }

    @Override
    public final void message(int unitId, boolean response, byte[] pdu) {
        StringBuilder text = new StringBuilder("unit " + unitId + (response ? " response:" : " request:"));
        for (byte b : pdu) {
            // Each byte is shown as two lowercase hex digits; & 0xff keeps negative bytes
            // positive, so -1 is printed as ff.
            text.append(String.format(" %02x", b & 0xff));
        }
        EventQueue.invokeLater(new TextUpdate(log, text + "\n", true));
    }

    @Override
    public final StatusCallback errorSink() {
        return this;
    }

    @Override
    public final void addListener(ChangeListener listener) {
        deviceEvents.addListener(listener);
    }

    @Override
    public final boolean isReady() {
        return backend != null;
    }

    @Override
    public final boolean isBusy() {
        return busy;
    }

    @Override
    public final boolean isEditable() {
        return true;
    }

    @Override
    public final Action action(String name) {
        return actions.get(name);
    }
}
