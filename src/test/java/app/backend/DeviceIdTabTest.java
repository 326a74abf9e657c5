/*
 * Tests the device identification tab by driving its Swing components, with the test class itself
 * acting as the device host and status callback. Errors and the tab's device-state listener are
 * therefore captured in plain fields. Each test goes through onTab, which seeds the settings with
 * report data, builds the tab on the event thread and runs the checks there. Helpers type into
 * fields character by character, edit table cells through their editors, find buttons by text in
 * the component tree and list which named buttons are enabled.
 */
package app.backend;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.*;

import org.junit.jupiter.api.Test;

import app.event.*;
import app.gui.*;
import gui.StatusCallback;
import uk.co.norrotec.util.*;

class DeviceIdTabTest implements DeviceHost, StatusCallback {
    /**
     * Holds the text of the latest showError call and is never cleared, so a test reads it right
     * after the action that should set it.
     */
    String error;
    /**
     * The listener the tab registers through addListener; a test calls it to simulate a device
     * state change.
     */
    ChangeListener deviceState;
    /**
     * Set to false before firing deviceState, so the tab then sees a device that is not ready.
     */
    boolean ready = true;
    DeviceIdTab tab;
    ObjectDataPanel list;
    DeviceSettings settings = new DeviceSettings(DeviceSettingsTest.INFO);

    public StatusCallback errorSink() { return this; }
    public void addListener(ChangeListener l) { deviceState = l; }
    public boolean isReady() { return ready; }
    public boolean isBusy() { return false; }
    public boolean isEditable() { return true; }
    public Action action(String n) { return null; }
    public void showError(String id, String t, Action[] a) { error = t; }
    public void showMessage(String t, Action[] a) { }
    public void clear() { }
    public Action getHelpAction() { return null; }

    /* Runs test on the event thread on a tab with report data "Hi". */
    void onTab(Runnable test) throws Exception {
        // "Hi" is two bytes, so the tab loads with count 2 and a first byte cell of "48".
        settings.setCommandData(bytes("Hi"));
        // A failing assertion inside test comes out of invokeAndWait as an
        // InvocationTargetException, which fails the calling test.
        SwingUtilities.invokeAndWait(() -> {
            // The object list is kept in list for the ids, selection and table helpers.
            list = (tab = new DeviceIdTab(this, () -> settings)).objectList;
            test.run();
        });
    }

    NumericValue[] bytes(String text) {
        // Encodes as UTF-8, so "é" gives two bytes, matching the count of 2 expected after typing
        // it.
        return ValueArrays.fromBytes(text.getBytes(StandardCharsets.UTF_8));
    }

    /* Types s key by key; a closing newline is Enter. */
    void type(TextInput input, String s) {
        Component c = input.getField();
        // A combo box is typed into through its editor component; any other input is cast straight
        // to a text field.
        JTextField f = (JTextField) (c instanceof JComboBox<?> b ? b.getEditor().getEditorComponent() : c);
        f.setText("");
        // strip drops the trailing newline before typing, and replaceSelection inserts one
        // character at a time, firing a document event for each as real typing would.
        s.strip().chars().forEach(ch -> f.replaceSelection("" + (char) ch));
        // A closing newline posts the field's action event, committing the value the way Enter
        // does.
        if (s.endsWith("\n")) {
            f.postActionEvent();
        }
    }

    /**
     * Returns whether stopCellEditing accepted the text; on false the editor stays open.
     */
    boolean edit(JTable table, int row, int col, String s) {
        table.editCellAt(row, col);
        ((JTextField) table.getEditorComponent()).setText(s);
        return table.getCellEditor().stopCellEditing();
    }

    JButton button(String name) {
        return find(name, tab.getComponent());
    }

    void click(String name) {
        button(name).doClick();
    }

    JButton find(String name, Component c) {
        // Depth-first search: once a match is found the ternary stops searching further children,
        // so the first match in tree order is returned.
        JButton found = c instanceof JButton b && name.equals(b.getText()) ? b : null;
        for (Component child : ((Container) c).getComponents()) {
            found = found != null ? found : find(name, child);
        }
        return found;
    }

    /* The named buttons that are enabled. */
    String on(String... names) {
        // For example, with only Apply enabled, on("Apply", "Reset") gives "[Apply]", and with
        // neither it gives "[]".
        return Stream.of(names).filter(n -> button(n).isEnabled()).toList().toString();
    }

    String ids() {
        return list.getObjects().getIds().toString();
    }

    @Test
    void loadShowsTheModel() throws Exception {
        onTab(() -> {
            assertEquals(settings.getObjects(), list.getObjects());
            // Object 0 is selected and shown as "00", and the count is 2 for "Hi". Apply and Reset
            // start disabled because nothing has changed yet.
            assertEquals(List.of(0, "00", 2, "48", "Hi", "DI5", "[]"), List.of(list.getSelectedId(),
                    tab.objectIdField.getText(), tab.countField.getValue(), tab.reportData.table.getValueAt(0, 0),
                    tab.textField.getText(), tab.deviceIdField.getText(), on("Apply", "Reset")));
        });
    }

    @Test
    void objectsAreAddedDeletedAndEdited() throws Exception {
        onTab(() -> {
            // "0a" is hex for 10, so the new object sorts last in the ids and becomes the
            // selection.
            type(tab.objectIdField, "0a");
            click("Add");
            assertEquals("[0, 1, 2, 10]", ids());
            assertEquals(10, list.getSelectedId());
            // "100" is 256, outside 00..ff, and "zz" is not hex. Each must raise the error and
            // leave the ids unchanged.
            for (String bad : List.of("100", "zz")) {
                type(tab.objectIdField, bad);
                click("Add");
                assertEquals("ID must be hex integer in range 00..ff", error);
                assertEquals("[0, 1, 2, 10]", ids());
            }
            // Delete removes the selected object, which is object 10, the one just added.
            click("Delete");
            assertEquals("[0, 1, 2]", ids());
            JTable t = list.table;
            assertTrue(edit(t, 0, 1, "Vendor"));
            assertEquals("Vendor", list.getObjects().getName(0));
            // A cell with an unapplied edit is rendered with the changed colour.
            assertEquals(Ui.changedColor, t.prepareRenderer(t.getCellRenderer(0, 1), 0, 1).getBackground());
            // "é" repeated 128 times (256 UTF-8 bytes) is refused, so the editor stays open and
            // the tab will not apply.
            assertFalse(edit(t, 1, 2, "é".repeat(128)));
            assertTrue(t.isEditing());
            assertEquals("Value too long: must be < 256 characters", error);
            assertFalse(tab.canApply());
        });
    }

    @Test
    void countBytesAndTextStayInStep() throws Exception {
        onTab(() -> {
            // A count of 4 pads "Hi" with two zero bytes.
            type(tab.countField, "4\n");
            assertArrayEquals(bytes("Hi\0\0"), tab.reportData.getData());
            // Hex 21 written into byte 2 makes that byte '!', leaving one zero byte of padding.
            assertTrue(edit(tab.reportData.table, 0, 2, "21"));
            assertEquals("Hi!\0", tab.textField.getText());
            // Typed text replaces the bytes, and the count follows the UTF-8 length: "é" gives 2.
            type(tab.textField, "é");
            assertArrayEquals(bytes("é"), tab.reportData.getData());
            assertEquals(2, tab.countField.getValue());
            // 256 bytes of text is over the limit: the error is shown and the data holds 255
            // bytes.
            type(tab.textField, "a".repeat(256));
            assertEquals("Text too long: must be < 256 bytes", error);
            assertEquals(255, tab.reportData.getData().length);
            assertFalse(tab.canApply());
        });
    }

    @Test
    void applyWritesTheModelAndResetReloadsIt() throws Exception {
        onTab(() -> {
            type(tab.textField, "Yo");
            // The cell edit is left open and uncommitted, and count 300 is typed without Enter.
            list.table.editCellAt(0, 2);
            ((JTextField) list.table.getEditorComponent()).setText("Acme");
            type(tab.countField, "300");
            click("Apply");
            // canApply checks the count before committing the open edit
            assertTrue(list.table.isEditing());
            // Apply was refused, so the settings still hold the old value.
            assertEquals("Example Devices Inc", settings.getObjects().getValue(0));
            // With a valid count committed, the second Apply also commits the open cell edit and
            // writes text and objects.
            type(tab.countField, "2\n");
            click("Apply");
            assertEquals("Acme", settings.getObjects().getValue(0));
            assertArrayEquals(bytes("Yo"), settings.getCommandData());
            assertEquals("[]", on("Apply", "Reset"));
            assertFalse(tab.hasChanges());
            // Changing the count without applying marks the tab as changed again; Reset then
            // reloads "Yo" from the settings.
            type(tab.countField, "1\n");
            assertTrue(tab.hasChanges());
            click("Reset");
            assertEquals("Yo", tab.textField.getText());
            assertFalse(tab.hasChanges());
        });
    }

    @Test
    void addAndDeleteFollowSelectionAndDevice() throws Exception {
        onTab(() -> {
            // Object 0 starts selected, so only Delete is enabled.
            assertEquals("[Delete]", on("Add", "Delete"));
            // "b" with Enter is shown as two hex digits, "0b". No object has id 11, so the
            // selection clears to -1 and only Add is enabled.
            type(tab.objectIdField, "b\n");
            assertEquals("0b", tab.objectIdField.getText());
            assertEquals(-1, list.getSelectedId());
            assertEquals("[Add]", on("Add", "Delete"));
            // "1" names an existing object, so Add and Delete are both enabled.
            type(tab.objectIdField, "1");
            assertEquals("[Add, Delete]", on("Add", "Delete"));
            ready = false;
            // Once the device is not ready, Add, Delete and Apply all turn off.
            deviceState.changed(new ChangeEvent(this));
            assertEquals("[]", on("Add", "Delete", "Apply"));
        });
    }
}
