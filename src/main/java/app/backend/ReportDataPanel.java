/*
 * Shows the Report Slave ID data as a table of bytes, eight to a row. Byte edits go from a
 * ValueCellEditor through editCell; accepted edits and the editor's activity fire the panel's
 * change events, while data set by the program fires nothing.
 */
package app.backend;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;

import app.event.ChangeListener;
import app.event.EventSource;
import app.gui.CellEditor;
import app.gui.SelectionTable;
import app.gui.TextCellRenderer;
import app.gui.Ui;
import app.gui.ValidatedField;
import app.gui.ValueCellEditor;
import uk.co.norrotec.util.NumericType;
import uk.co.norrotec.util.NumericValue;
import uk.co.norrotec.util.ValueException;

/**
 * Panel to display and edit the data bytes sent in response to Report Slave ID.
 */
public class ReportDataPanel extends JPanel implements CellEditor {
    static final int COLUMNS = 8;
    final JTable table;
    final ReportTableModel tableModel;
    private final ValidatedField inputField;
    final boolean editable;
    private final int radix;
    NumericValue[] data = new NumericValue[0];
    private final EventSource changeEvents = new EventSource();
    private boolean valid = true;

    /**
     * Initializes the panel: its label (or null for none), the number of zero bytes shown first,
     * true if the bytes can be edited, true to show them in hex rather than decimal, true to show
     * the byte offsets above the columns, the field that reports edit errors, and the rows to
     * make room for.
     */
    public ReportDataPanel(String label, int count, boolean editable, boolean hex,
                           boolean showOffsets, ValidatedField inputField, int rows) {
        this.editable = editable;
        this.inputField = inputField;
        radix = hex ? 16 : 10;

        tableModel = new ReportTableModel(this);
        table = new SelectionTable(tableModel);
        if (!showOffsets) {
            table.setTableHeader(null);
        }
        // Ends a byte edit when the user moves on to another field.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        TextCellRenderer renderer = new TextCellRenderer();
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        table.setDefaultRenderer(Object.class, renderer);
        if (editable) {
            ValueCellEditor editor = new ValueCellEditor(changeEvents);
            editor.setEditor(this);
            table.setDefaultEditor(Object.class, editor);
        }
        table.setPreferredScrollableViewportSize(
            new Dimension(COLUMNS * Ui.columnWidth(3), rows * table.getRowHeight()));

        setLayout(new BorderLayout());
        if (label != null) {
            JLabel title = new JLabel(label + ":");
            title.setLabelFor(table);
            add(title, BorderLayout.NORTH);
        }
        add(new JScrollPane(table), BorderLayout.CENTER);
        setCount(count);
    }

    /** Resizes the data, keeping the bytes that remain and adding zero bytes. */
    public final void setCount(int count) {
        NumericValue[] old = data;
        data = Arrays.copyOf(old, count);
        for (int i = old.length; i < count; ++ i) {
            data[i] = new NumericValue(NumericType.uint8, 0);
        }
        refresh();
    }

    /** @return a copy of the bytes. */
    public final NumericValue[] getData() {
        return data.clone();
    }

    /** @param data the bytes to show. */
    public final void setData(NumericValue[] data) {
        this.data = data.clone();
        refresh();
    }

    /** @return true if there is a pending edit or the given bytes differ from the shown ones. */
    public final boolean differsFrom(NumericValue[] data) {
        TableCellEditor editor = table.getCellEditor();
        return editor != null && ((ValueCellEditor) editor).hasPendingEdit()
               || !Arrays.equals(this.data, data);
    }

    /** @return false while a refused byte edit is open. */
    public final boolean isDataValid() {
        return valid;
    }

    @Override
    public final String editCell(String newValue, int rowIndex, int columnIndex, boolean cancelled) {
        valid = true;
        if (cancelled) {
            inputField.clearError();
            return newValue;
        }
        try {
            data[rowIndex * COLUMNS + columnIndex] =
                NumericValue.parse(NumericType.uint8, newValue, radix);
            inputField.clearError();
            changeEvents.fireFrom(this, false);
            return newValue;
        } catch (ValueException e) {
            valid = false;
            inputField.reportError(e);
            return null;
        }
    }

    /** @return byte i as text. */
    final String format(int i) {
        return radix == 16 ? String.format("%02x", data[i].intValue()) : data[i].toString();
    }

    /** Shows new data, then ends any byte edit, so the listeners see the new data. */
    private void refresh() {
        tableModel.fireTableDataChanged();
        TableCellEditor editor = table.getCellEditor();
        if (editor != null) {
            editor.cancelCellEditing();
        }
    }

    /** @param listener the listener for byte edits. */
    public final void addListener(ChangeListener listener) {
        changeEvents.addListener(listener);
    }
}
