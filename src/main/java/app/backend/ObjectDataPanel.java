/*
 * Shows a set of objects as a three-column table of hex ID, name and value, lets the user edit the
 * name and value cells, and highlights cells that differ from a baseline set. The panel owns the
 * displayed set and the table model reads its rows from it. The row selection listener and the
 * cell renderer read the panel's package fields directly. Edits go from each ValueCellEditor back
 * through editCell into ObjectTableModel.applyEdit. Selection moves, applied edits and editor
 * activity are all reported through one EventSource, and selectedId mirrors the selected row as an
 * object id.
 */
package app.backend;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import app.event.ChangeListener;
import app.event.EventSource;
import app.event.Threads;
import app.gui.CellEditor;
import app.gui.DataState;
import app.gui.SelectionTable;
import app.gui.TextCellRenderer;
import app.gui.Ui;
import app.gui.ValidatedField;
import app.gui.ValueCellEditor;
import app.model.ObjectSet;
import uk.co.norrotec.util.ValueException;

/**
 * Panel to display and edit Object ID, Name, Value triplets.
 */
public class ObjectDataPanel extends JPanel implements CellEditor {
    final JTable table;
    private final ValidatedField         inputField;
    private final DataState                 valueState;
    private final JLabel                 label;
    final boolean                        highlightChanges;
    final boolean                        editable;
    /**
     * The displayed set, which the table model, renderer and row listener read as the current
     * data; edits change it in place, and replaceObjects swaps it for another.
     */
    ObjectSet objects;
    /**
     * Shared event channel: the value editors, the table model's applied edits and the row
     * selection listener all fire on it, and addChangeListener subscribes to it.
     */
    final EventSource       changeEvents;
    /**
     * Object id of the selected row, or -1 when no row is selected; selectId and
     * ObjectRowSelectionListener keep it in step with the table.
     */
    int selectedId;
    /**
     * Checked by ObjectTableModel.isCellEditable, so a disabled panel refuses to start cell edits.
     */
    boolean                     enabled;
    final ObjectTableModel tableModel;


    /**
     * Initializes the panel.
     *
     * @param label
     *            the label for the panel. If null, no label will be shown.
     * @param objects
     *            initial objects data to be displayed.
     * @param highlightChanges
     *            true to highlight changes.
     * @param editable
     *            true if the values can be edited.
     * @param inputField
     *            the field used to report edit errors.
     * @param valueState
     *            the data state bound to the cell editors.
     * @param rows
     *            the number of rows for which space should be allowed.
     */
    public ObjectDataPanel(String label, ObjectSet objects,
                           boolean highlightChanges, boolean editable, ValidatedField inputField,
                           DataState valueState, int rows) {

        this.objects = objects;
        this.highlightChanges = highlightChanges;
        this.editable = editable;
        this.inputField = inputField;
        this.valueState = valueState;
        changeEvents = new EventSource();

        // Initialise the table
        tableModel = new ObjectTableModel(this);
        table = new SelectionTable(tableModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        enabled = true;
        selectedId = -1;

        // Maps Enter, while the table or a descendant has focus, to JTable's next-column action,
        // so Enter moves along the row instead of down to the next row.
        InputMap im = table.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false);
        im.put(key, "selectNextColumn");

        // Calculate width of table
        int w = configureColumns();

        // Dimension the scroll area
        Dimension size = new Dimension(w, rows * table.getRowHeight());
        // The height allows exactly the requested number of rows: with rows 10 and a row height of
        // 16 pixels, the viewport asks for 160 pixels.
        table.setPreferredScrollableViewportSize(size);

        // Layout the panel
        setLayout(new BorderLayout());
        if (label != null) {
            this.label = new JLabel(label + ":");
            add(this.label, BorderLayout.NORTH);
            this.label.setLabelFor(table);
        } else {
            this.label = null;
        }
        // Horizontal scrolling is off because configureColumns has already sized the viewport to
        // the summed column widths.
        JScrollPane scroller = new JScrollPane(table,
                                               ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                               ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        add(scroller, BorderLayout.CENTER);

        // Keeps selectedId in step with selections made by the user, and fires a change event when
        // the selection moves to a different object.
        table.getSelectionModel().addListSelectionListener(new ObjectRowSelectionListener(this));
    }


    /**
     * Sets the objects that the displayed data is compared against when
     * highlighting changes.
     *
     * @param objects
     *            the objects to compare against.
     * @return true if there is a pending edit or the given objects differ
     *         from the displayed ones.
     */
    public final boolean refreshObjects(ObjectSet objects) {

        // A pending edit counts as a change
        boolean differs = false;
        // An editor that holds an uncommitted value counts as a difference, even when the stored
        // data still matches.
        TableCellEditor editor = table.getCellEditor();
        if (editor instanceof ValueCellEditor) {
            ValueCellEditor valueEditor = (ValueCellEditor)editor;
            if (valueEditor.hasPendingEdit()) {
                differs = true;
            }
        }

        // The given set becomes the renderer's comparison baseline, while the displayed set in
        // this.objects is left unchanged.
        tableModel.baseline = objects;

        // ObjectSet.equals decides the difference between the new baseline and the displayed set.
        if (!objects.equals(this.objects)) {
            differs = true;
        }

        // Repaints every row so that the renderer recomputes each cell's highlight against the new
        // baseline.
        tableModel.fireTableRowsUpdated(0, tableModel.getRowCount() - 1);

        return differs;
    }


    /**
     * Applies an edit made in a cell.
     *
     * @param newValue
     *            newly entered value.
     * @param rowIndex
     *            the row being edited.
     * @param columnIndex
     *            the column being edited.
     * @param cancelled
     *            True if the editing was cancelled.
     * @return the value, or null if it is not valid.
     */
    @Override
    public final String editCell(String newValue, int rowIndex,
                                 int columnIndex, boolean cancelled) {

        // A cancelled edit leaves the data alone and only clears any error left over from an
        // earlier attempt.
        if (cancelled) {
            inputField.clearError();
            return newValue;
        }

        // applyEdit checks the value, stores it and fires a change event. A ValueException, such
        // as one for a value over 255 UTF-8 bytes, is shown on inputField, and null is returned to
        // mark the value as invalid.
        try {
            tableModel.applyEdit(newValue, rowIndex, columnIndex);
            inputField.clearError();
            return newValue;
        } catch (ValueException e) {
            inputField.reportError(e);
            return null;
        }
    }


    /**
     * Installs renderers for the three columns, and editors when the panel is editable, then
     * returns the total preferred width. The ID column is centred and capped at the width of 4
     * characters. Name and Value each prefer 20 characters, so the result is Ui.columnWidth(4)
     * plus twice Ui.columnWidth(20). Each editable column gets its own ValueCellEditor, which
     * fires on changeEvents, calls back editCell and is bound to valueState. Both columns share
     * one ValueCellRenderer.
     */
    private int configureColumns() {

        final int sampleWidth = 20;

        final int maxIdWidth = 4;

        TableColumn idColumn = table.getColumnModel().getColumn(0);
        TextCellRenderer idRenderer = new TextCellRenderer();
        idRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        idColumn.setCellRenderer(idRenderer);
        int iw = Ui.columnWidth(maxIdWidth);
        int w = iw;
        idColumn.setMaxWidth(iw);

        ValueCellRenderer renderer = new ValueCellRenderer(this);
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        for (int i = 1; i < 3; ++ i) {
            iw = Ui.columnWidth(sampleWidth);
            w += iw;
            TableColumn column = table.getColumnModel().getColumn(i);
            column.setPreferredWidth(iw);
            column.setCellRenderer(renderer);
            if (editable) {
                ValueCellEditor editor =
                    new ValueCellEditor(changeEvents);
                editor.setEditor(this);
                editor.bind(valueState);
                column.setCellEditor(editor);
            }
        }

        return w;
    }


    /**
     * @return the objects being displayed.
     */
    final ObjectSet getObjects() {

        return objects;
    }


    /**
     * @param objects
     *            the data to display.
     */
    final void replaceObjects(ObjectSet objects) {

        Threads.check();

        // Cancel any edit
        TableCellEditor ce = table.getCellEditor();
        // Cancelling rather than stopping discards a pending value, so it is not written into a
        // row of the new set.
        if (ce != null) {
            ce.cancelCellEditing();
        }

        // Update the data
        this.objects = objects;
        // Cleared before selectId(0) so that its early return for an unchanged id can't skip the
        // reselection. If id 0 was selected before, it is still reselected in the new set. If the
        // new set has no id 0, the selection ends up empty.
        selectedId = -1;
        // The row count may have changed, so listeners are told that all rows changed rather than
        // just asked to repaint.
        tableModel.fireTableDataChanged();
        selectId(0);
    }


    /**
     * @param id
     *            the object to clear the value for.
     */
    final void clearValue(int id) {

        assert id >= 0;

        // Keeps the object with an empty string value, whereas clearData passes null to
        // ObjectSet.setValue.
        objects.setValue(id, "");
        tableModel.fireTableDataChanged();
    }


    /**
     * @param id
     *            the object to clear entirely.
     */
    final void clearData(int id) {

        assert id >= 0;

        objects.setValue(id, null);
        tableModel.fireTableDataChanged();
    }


    /**
     * @return the selected object id, or -1.
     */
    public final int getSelectedId() {

        return selectedId;
    }


    /**
     * Selects the object with the given id, or none.
     *
     * @param id
     *            the id of the object to select.
     */
    public final void selectId(int id) {

        // The early return means repeated calls with the current id do nothing. A caller that
        // needs a forced reselect first sets selectedId to -1, as replaceObjects does.
        if (id == selectedId) {
            return;
        }

        ArrayList<Integer> ids = objects.getIds();
        // A row index is the id's position in getIds(), the same order the table model uses for
        // its rows.
        int row = ids.indexOf(Integer.valueOf(id));
        // An id not in the set clears the selection. selectedId is set to -1 first, so the row
        // listener sees no change and fires no event. When no row is selected, r is -1.
        if (row < 0) {
            selectedId = -1;
            int r = table.getSelectedRow();
            table.getSelectionModel().removeSelectionInterval(r, r);
            return;
        }

        // Set before the selection changes, so ObjectRowSelectionListener finds the id already
        // current and fires no change event for this programmatic selection.
        selectedId = id;

        table.getSelectionModel().setSelectionInterval(row, row);
        final boolean withLeading = true;
        // Scrolling to the row's first cell brings the row into view; the table never scrolls
        // horizontally.
        Rectangle r = table.getCellRect(row, 0, withLeading);
        table.scrollRectToVisible(r);
    }


    /**
     * @return true if the cell editor has been stopped.
     */
    public final boolean stopEditing() {

        TableCellEditor ce = table.getCellEditor();
        // stopCellEditing returns false when the editor rejects its value, and the edit then stays
        // open; with no active editor there is nothing to commit.
        if (ce != null) {
            return ce.stopCellEditing();
        }

        return true;
    }


    @Override
    public void setEnabled(boolean enabled) {

        // Stored for isCellEditable, because calling super.setEnabled on the panel does not by
        // itself stop the table from starting an edit.
        this.enabled = enabled;
        super.setEnabled(enabled);

        if (label != null) {
            label.setEnabled(enabled);
        }
    }


    /**
     * @param id
     *            the object id.
     * @return a hex string representation of the id.
     */
    public static String formatId(int id) {

        // Negative ids, such as the -1 used for no selection, format as an empty string.
        if (id < 0) {
            return "";
        }
        // Formats as at least two lowercase hex digits: 10 gives 0a, 255 gives ff and 300 gives
        // 12c.
        return String.format("%02x", id);
    }


    /**
     * @param listener
     *            the listener for change events.
     */
    public final void addChangeListener(ChangeListener listener) {

        // Listeners receive events from the value editors, from applied edits and from selection
        // moves to a different object.
        changeEvents.addListener(listener);
    }
}
