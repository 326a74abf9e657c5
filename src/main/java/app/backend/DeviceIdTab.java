/*
 * Builds the device identification settings tab and keeps its widgets in step with a
 * DeviceSettings model. loadSettings copies the model into the widgets, and the user edits those
 * copies. hasChanges compares the copies with the model, and saveSettings writes them back. The
 * command data is shown three ways at once, as a byte count, as a byte table and as UTF-8 text,
 * and the listener classes keep all three consistent when any one changes. Widget changes end in
 * updateState, which enables Apply and Reset and fires the tab's own change event.
 */
package app.backend;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.KeyEvent;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.event.ChangeListener;
import app.event.EventSource;
import app.event.Threads;
import app.gui.ButtonBar;
import app.gui.CountField;
import app.gui.DataState;
import app.gui.GridPanel;
import app.gui.IdField;
import app.gui.NumberValue;
import app.gui.SettingsTab;
import app.gui.TextInput;
import app.gui.Ui;
import app.gui.ValidatedField;
import app.model.ObjectSet;
import uk.co.norrotec.util.NumericValue;
import uk.co.norrotec.util.ValueArrays;

/**
 * Device Identification tab of the settings dialog.
 */
public final class DeviceIdTab implements SettingsTab {
    private final DeviceHost                    device;
    private final DeviceSettings                objectModel;
    /**
     * An editable list of hex object ids, refilled by refreshObjectList and checked by
     * ObjectIdEditor.
     */
    IdField                       objectIdField;
    private JButton                       applyButton;
    private JButton                       resetButton;
    private JButton                       addButton;
    private JButton                       deleteButton;
    private JPanel                        panel;
    /**
     * Shared status and error display: every input field reports through it, and its own changes
     * trigger notifyChanged.
     */
    final ValidatedField deviceIdField;
    private final DataState                  dataState;
    private final EventSource           changeEvents;
    /**
     * The id shown in objectIdField. It follows the list's selection but keeps the last id when
     * the selection is cleared.
     */
    int selectedId;
    /**
     * Edits a private copy of the model's object list; nothing reaches the model until
     * saveSettings.
     */
    final ObjectDataPanel objectList;
    final NumberValue              countField;
    final ReportDataPanel reportData;
    final TextInput                textField;


    /**
     * Constructs the tab.
     *
     * @param device
     *            the device host that runs the tab.
     * @param settingsSource
     *            the source of the device settings data.
     */
    public DeviceIdTab(DeviceHost device, SettingsSource settingsSource) {

        this.device = device;

        // The device settings hold the object list as well as the
        // command 17 data.
        changeEvents = new EventSource();
        // Keeps the live model; the widgets work only on copies taken from it.
        objectModel = settingsSource.settings();
        selectedId = -1;

        deviceIdField = new ValidatedField("deviceid", device.errorSink());
        deviceIdField.addListener(new DeviceIdChangeListener(this));

        dataState = new DataState();

        // ------ Construct the UI

        panel = new JPanel();
        panel.setLayout(new BorderLayout());

        // Heading
        JLabel heading = Ui.heading("Device Identification");
        panel.add(heading, BorderLayout.NORTH);

        panel.add(deviceIdField, BorderLayout.SOUTH);

        // Big panel to force elements to top
        JPanel textPanel = new JPanel();
        panel.add(textPanel, BorderLayout.CENTER);
        textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));

        // Add the buttons
        ButtonBar buttonBar = new ButtonBar();

        GridPanel gridPanel = new GridPanel();
        textPanel.add(gridPanel);
        textPanel.add(Box.createVerticalGlue());
        textPanel.add(buttonBar);
        textPanel.add(dataState.getComponent());
        textPanel.add(deviceIdField);

        // Object ID field
        objectIdField = new IdField(deviceIdField, "Object ID");
        objectIdField.setHint("Hex object ID");
        objectIdField.setMnemonic(KeyEvent.VK_O);
        GridBagConstraints c = gridPanel.constraints();
        gridPanel.add(objectIdField.getLabel(), c);
        c.gridx = 1;
        c.gridwidth = 2;
        gridPanel.add(objectIdField.getField(), c);
        // ObjectIdEditor turns typed ids into two hex digits and rejects anything outside 00..ff.
        objectIdField.setValidator(new ObjectIdEditor(this));

        // Create object buttons
        ButtonBar objectButtonBar = ButtonBar.create();

        // Put them in the grid to keep them vertically aligned.
        c.gridx = 3;
        c.gridwidth = 1;
        gridPanel.add(objectButtonBar, c);

        // Object list
        int rows = 10;
        // Given a copy, so table edits never touch the model directly; the highlighting compares
        // this copy with the model's list.
        objectList = new ObjectDataPanel(null, /*no label*/
                                         objectModel.getObjects().copy(), true/*highlight changes*/,
                                         true/*editable*/, deviceIdField, dataState, rows);
        objectList.setToolTipText("Data to send - as hex bytes");
        c = gridPanel.constraints();
        c.gridwidth = 4;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        gridPanel.add(objectList, c);

        // Report data label
        JLabel rdLabel = new JLabel("Data for Report Slave ID:");
        rdLabel.setToolTipText("Data to send in response to Command 17"
                               + " - Report Slave ID command");
        c = gridPanel.constraints();
        c.gridwidth = 4;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        gridPanel.add(rdLabel, c);

        // Report count field
        countField = new CountField(deviceIdField, "Count",
                                    0,
                                    255,
                                    0
                                   );
        countField.setHint("Number of data bytes to send");
        countField.setColumns(6);
        countField.setMnemonic(KeyEvent.VK_C);
        // Bound to the same DataState as the table's value editors and the text field.
        countField.bind(dataState);
        c = gridPanel.constraints();
        gridPanel.add(countField.getLabel(), c);
        c.gridx = 1;
        gridPanel.add(countField.getField(), c);

        // Report data panel
        rows = 5;
        reportData = new ReportDataPanel(null,
                                         0,
                                         true,
                                         true,
                                         false,
                                         deviceIdField, rows);
        c.gridx = 2;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        gridPanel.add(reportData, c);

        // Text field
        textField = new TextInput(deviceIdField, "Text");
        textField.setColumns(30);
        textField.setHint("Data to send - as text");
        textField.setMnemonic(KeyEvent.VK_T);
        textField.bind(dataState);
        c = gridPanel.constraints();
        gridPanel.add(textField.getLabel(), c);
        c.gridx = 1;
        c.gridwidth = 4;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        gridPanel.add(textField.getField(), c);
        textField.setValidator(new TextInputValidator(this));

        // Add the buttons to the bar
        applyButton = buttonBar.addButton("Apply", null, new ApplyAction(this));
        resetButton = buttonBar.addButton("Reset", null, new ResetAction(this));
        resetButton.setMnemonic(KeyEvent.VK_R);
        buttonBar.addAction(getSettingsAction());

        addButton = objectButtonBar.addButton("Add", null, new AddAction(this));
        addButton.setMnemonic(KeyEvent.VK_A);
        addButton.setToolTipText("Add object definition");
        deleteButton = objectButtonBar.addButton("Delete", null,
                       new DeleteAction(this));
        deleteButton.setMnemonic(KeyEvent.VK_D);
        deleteButton.setToolTipText("Delete object definition");

        // ------ Add the listeners related to updating the UI
        device.addListener(new DeviceStateListener(this));
        objectIdField.addListener(new ObjectIdListener(this));
        objectList.addChangeListener(new ObjectSelectionListener(this));
        countField.addListener(new ReportCountListener(this));
        reportData.addListener(new ReportDataListener(this));
        textField.addListener(new TextChangeListener(this));
        objectModel.addChangeListener(new ReloadListener(this));

        // Initialise the GUI
        loadSettings();
    }

    /**
     * Refills the id field's choices with the hex ids of the working list, in table order, and
     * shows selectedId; when selectedId is -1, the field shows an empty string.
     */
    final void refreshObjectList() {

        // Update the list
        List<String> ids = new ArrayList<String>();
        for (int i : objectList.getObjects().getIds()) {
            ids.add(ObjectDataPanel.formatId(i));
        }
        objectIdField.setItems(ids);

        // Reset the selection
        objectIdField.setText(ObjectDataPanel.formatId(selectedId));
    }


    /**
     * Add and Delete need a ready, idle and editable device. Outside editing, Add is allowed only
     * when no row is selected and Delete only when one is: with object 02 selected, Add is off and
     * Delete is on. With editing true, both buttons follow the device state alone.
     */
    void updateButtons(boolean editing) {
        boolean enabled = device.isReady() &&
                          !device.isBusy() &&
                          device.isEditable();
        int id = objectList.getSelectedId();
        addButton.setEnabled(enabled && (editing || id < 0));
        deleteButton.setEnabled(enabled && (editing || id >= 0));
    }

    final void updateState(boolean editing) {

        // hasChanges is evaluated last, and only when the device checks pass and no edit is in
        // progress. Because it also refreshes the table's highlight baseline, the highlighting is
        // updated only on those calls.
        boolean ready = device.isReady() &&
                        !device.isBusy() &&
                        device.isEditable() &&
                        (editing || hasChanges());
        Ui.enableButton(applyButton, ready);
        Ui.enableButton(resetButton, ready);

        // Fires the tab's change event on every call, whether or not the button states changed.
        notifyChanged();
    }


    @Override
    public final String getId() {

        return "deviceid";
    }


    @Override
    public final String getTitle() {

        return "Device Identification";
    }


    @Override
    public final Action getSettingsAction() {

        return device.action("device_id_settings");
    }


    @Override
    public final JButton getApplyButton() {

        return applyButton;
    }


    @Override
    public final String getHelp() {

        return null;
    }


    @Override
    public final void reset() {

        // Nothing to do
    }


    public final void refresh() {

        loadSettings();
    }


    @Override
    public final boolean hasChanges() {

        // Every comparison runs even after a difference is found, so refreshObjects always updates
        // the table's highlight baseline.
        boolean differs = false;

        // Compare the object list
        ObjectSet objects = objectModel.getObjects();
        // Also true when a table cell holds an uncommitted edit.
        if (objectList.refreshObjects(objects)) {
            differs = true;
        }

        // Check the command data
        NumericValue[] data = objectModel.getCommandData();
        if (countField.differsFrom(data.length)) {
            differs = true;
        }

        // Check the report data panel differs
        if (reportData.differsFrom(data)) {
            differs = true;
        }

        try {
            // The text is compared in decoded form, so it matches what setDataText shows for the
            // same bytes.
            String text = new String(ValueArrays.toBytes(data), "UTF-8");
            if (textField.differsFrom(text)) {
                differs = true;
            }
        } catch (UnsupportedEncodingException e) {
            // Should never happen
            throw new AssertionError("Unreachable");
        }

        return differs;
    }


    @Override
    public final boolean isValid() {

        return deviceIdField.isInputValid();
    }


    /**
     * @return true if the tab can be applied.
     */
    public final boolean canApply() {

        // The checks run in order and stop at the first failure. stopEditing comes last, so a
        // pending table edit is committed only when the other three checks have passed, and a
        // rejected edit makes the result false.
        if (!countField.isValid()) {
            return false;
        }
        if (!textField.isValid()) {
            return false;
        }
        if (!reportData.isDataValid()) {
            return false;
        }

        return objectList.stopEditing();
    }


    void setDataText(NumericValue[] data) {

        try {
            // The String constructor replaces bytes that are not valid UTF-8 with the replacement
            // character, so the text can show fewer distinct values than the byte table.
            String text = new String(ValueArrays.toBytes(data), "UTF-8");
            textField.setText(text);
        } catch (UnsupportedEncodingException e) {
            // Should never happen
            throw new AssertionError("Unreachable");
        }
    }


    public final void loadSettings() {

        Threads.check();

        deviceIdField.setStatus("DI5");

        // A fresh copy, so the working list never shares the model's instance; replaceObjects also
        // cancels any open cell edit.
        objectList.replaceObjects(objectModel.getObjects().copy());

        // One array feeds all three views, so the count, the bytes and the text start out
        // consistent.
        NumericValue[] data = objectModel.getCommandData();
        countField.setValue(data.length);
        reportData.setData(data);
        setDataText(data);

        // Selects object 0. If the list has no id 0, selectId leaves no row selected while the id
        // field still shows 00.
        selectedId = 0;
        refreshObjectList();
        objectList.selectId(selectedId);
        // Called with false, so Apply and Reset reflect real differences from the model just
        // loaded.
        updateState(false);
        updateButtons(false);
    }


    public final void saveSettings() {

        // setObjects copies again and fires only when the list differs; the tab's ReloadListener
        // then calls loadSettings, so the command data, which fires nothing, is written first.
        objectModel.setCommandData(reportData.getData());
        objectModel.setObjects(objectList.getObjects().copy());
        // Recomputes the button states against the model just written.
        updateState(false);
    }


    final void notifyChanged() {

        changeEvents.fireFrom(this, false);
    }


    /**
     * @param listener
     *            the listener for changes in the state of the panel.
     */
    @Override
    public final void addChangeListener(ChangeListener listener) {

        changeEvents.addListener(listener);
    }


    @Override
    public final JComponent getComponent() {

        return panel;
    }

}
