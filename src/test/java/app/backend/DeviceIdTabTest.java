package app.backend;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.nio.charset.StandardCharsets;

import javax.swing.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.event.ChangeEvent;
import app.event.ChangeListener;
import app.gui.TextInput;
import app.gui.Ui;
import gui.StatusCallback;
import uk.co.norrotec.util.NumericValue;
import uk.co.norrotec.util.ValueArrays;

class DeviceIdTabTest implements DeviceHost, StatusCallback {
    String error;
    ChangeListener deviceState;
    boolean ready = true;
    DeviceSettings settings = new DeviceSettings(DeviceSettingsTest.INFO);
    DeviceIdTab tab;

    public StatusCallback errorSink() { return this; }
    public void addListener(ChangeListener l) { deviceState = l; }
    public boolean isReady() { return ready; }
    public boolean isBusy() { return false; }
    public boolean isEditable() { return true; }
    public Action action(String name) { return null; }
    public void showError(String id, String text, Action[] a) { error = text; }
    public void showMessage(String text, Action[] a) { }
    public void clear() { }
    public Action getHelpAction() { return null; }

    @BeforeEach
    void load() throws Exception {
        settings.setCommandData(bytes("Hi"));
        SwingUtilities.invokeAndWait(() -> tab = new DeviceIdTab(this, () -> settings));
    }

    static NumericValue[] bytes(String text) {
        return ValueArrays.fromBytes(text.getBytes(StandardCharsets.UTF_8));
    }

    static void type(TextInput input, String s, boolean enter) {
        Component c = input.getField();
        JTextField f = (JTextField) (c instanceof JComboBox ? ((JComboBox<?>) c).getEditor().getEditorComponent() : c);
        f.setText("");
        s.chars().forEach(ch -> f.replaceSelection(Character.toString(ch)));
        if (enter) {
            f.postActionEvent();
        }
    }

    static boolean edit(JTable table, int row, int col, String s) {
        table.editCellAt(row, col);
        ((JTextField) table.getEditorComponent()).setText(s);
        return table.getCellEditor().stopCellEditing();
    }

    JButton button(String name) {
        return find(name, tab.getComponent());
    }

    static JButton find(String name, Component c) {
        JButton found = c instanceof JButton && name.equals(((JButton) c).getText()) ? (JButton) c : null;
        for (Component child : ((Container) c).getComponents()) {
            found = found != null ? found : find(name, child);
        }
        return found;
    }

    String ids() {
        return tab.objectList.getObjects().getIds().toString();
    }

    @Test
    void loadShowsTheModel() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(settings.getObjects(), tab.objectList.getObjects());
            assertEquals(0, tab.objectList.getSelectedId());
            assertEquals("00", tab.objectIdField.getText());
            assertEquals(2, tab.countField.getValue());
            assertEquals("48", tab.reportData.table.getValueAt(0, 0));
            assertEquals("Hi", tab.textField.getText());
            assertEquals("DI5", tab.deviceIdField.getText());
            assertFalse(button("Apply").isEnabled() || button("Reset").isEnabled());
        });
    }

    @Test
    void objectsAreAddedDeletedAndEdited() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            type(tab.objectIdField, "0a", false);
            button("Add").doClick();
            assertEquals("[0, 1, 2, 10]", ids());
            assertEquals(10, tab.objectList.getSelectedId());
            for (String bad : new String[] {"100", "zz"}) {
                type(tab.objectIdField, bad, false);
                button("Add").doClick();
                assertEquals("ID must be hex integer in range 00..ff", error);
                assertEquals("[0, 1, 2, 10]", ids());
            }
            button("Delete").doClick();
            assertEquals("[0, 1, 2]", ids());

            JTable table = tab.objectList.table;
            assertTrue(edit(table, 0, 1, "Vendor"));
            assertEquals("Vendor", tab.objectList.getObjects().getName(0));
            assertEquals(Ui.changedColor, table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1).getBackground());
            assertFalse(edit(table, 1, 2, "é".repeat(128)));
            assertTrue(table.isEditing());
            assertEquals("Value too long: must be < 256 characters", error);
            assertFalse(tab.canApply());
        });
    }

    @Test
    void countBytesAndTextStayInStep() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            type(tab.countField, "4", true);
            assertArrayEquals(bytes("Hi\0\0"), tab.reportData.getData());
            assertTrue(edit(tab.reportData.table, 0, 2, "21"));
            assertEquals("Hi!\0", tab.textField.getText());
            type(tab.textField, "é", false);
            assertArrayEquals(bytes("é"), tab.reportData.getData());
            assertEquals(2, tab.countField.getValue());
            type(tab.textField, "a".repeat(256), false);
            assertEquals("Text too long: must be < 256 bytes", error);
            assertEquals(255, tab.reportData.getData().length);
            assertFalse(tab.canApply());
        });
    }

    @Test
    void applyWritesTheModelAndResetReloadsIt() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            type(tab.textField, "Yo", false);
            JTable table = tab.objectList.table;
            table.editCellAt(0, 2);
            ((JTextField) table.getEditorComponent()).setText("Acme");
            type(tab.countField, "300", false);
            button("Apply").doClick();
            // canApply checks the count before it commits the open edit
            assertTrue(table.isEditing());
            assertEquals("Example Devices Inc", settings.getObjects().getValue(0));
            type(tab.countField, "2", true);
            button("Apply").doClick();
            assertEquals("Acme", settings.getObjects().getValue(0));
            assertArrayEquals(bytes("Yo"), settings.getCommandData());
            assertFalse(button("Apply").isEnabled() || button("Reset").isEnabled() || tab.hasChanges());
            type(tab.countField, "1", true);
            assertTrue(tab.hasChanges());
            button("Reset").doClick();
            assertEquals("Yo", tab.textField.getText());
            assertFalse(tab.hasChanges());
        });
    }

    @Test
    void addAndDeleteFollowSelectionAndDevice() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JButton add = button("Add");
            JButton delete = button("Delete");
            assertFalse(add.isEnabled());
            assertTrue(delete.isEnabled());
            type(tab.objectIdField, "b", true);
            assertEquals("0b", tab.objectIdField.getText());
            assertEquals(-1, tab.objectList.getSelectedId());
            assertTrue(add.isEnabled() && !delete.isEnabled());
            type(tab.objectIdField, "1", false);
            assertTrue(add.isEnabled() && delete.isEnabled());
            ready = false;
            deviceState.changed(new ChangeEvent(this));
            assertFalse(add.isEnabled() || delete.isEnabled() || tab.getApplyButton().isEnabled());
        });
    }
}
