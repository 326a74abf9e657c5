package app.gui;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

import app.event.EventSource;

/**
 * Edits a table cell as text. Typing fires editing events, and the end of an
 * edit a committed one; stopping hands the text to a CellEditor and keeps the
 * cell open when that refuses it.
 */
public final class ValueCellEditor extends DefaultCellEditor {
    private final EventSource events;
    private final JTextField text;
    private CellEditor editor;
    private DataState state;
    private String original;
    private int row;
    private int column;

    /** @param events the events to fire. */
    public ValueCellEditor(EventSource events) {
        super(new JTextField());
        this.events = events;
        text = (JTextField) getComponent();
        text.getDocument().addDocumentListener(new CellEditListener(this));
    }

    /** @param editor checks and applies the text typed. */
    public final void setEditor(CellEditor editor) {
        this.editor = editor;
    }

    /** @param state shows when a cell holds an edit not yet accepted. */
    public final void bind(DataState state) {
        this.state = state;
    }

    /** @return true if the cell being edited holds text other than its value. */
    public final boolean hasPendingEdit() {
        return original != null && !text.getText().equals(original);
    }

    @Override
    public final Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        this.row = table.convertRowIndexToModel(row);
        this.column = table.convertColumnIndexToModel(column);
        original = null;
        Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        original = text.getText();
        return c;
    }

    final void typed() {
        if (original != null) {
            setEditing(hasPendingEdit());
            events.fireFrom(this, true);
        }
    }

    @Override
    public final boolean stopCellEditing() {
        if (original != null && editor.editCell(text.getText(), row, column, false) == null) {
            return false;
        }
        return finish(super.stopCellEditing());
    }

    @Override
    public final void cancelCellEditing() {
        if (original != null) {
            editor.editCell(text.getText(), row, column, true);
        }
        super.cancelCellEditing();
        finish(true);
    }

    private boolean finish(boolean stopped) {
        original = null;
        setEditing(false);
        events.fireFrom(this, false);
        return stopped;
    }

    private void setEditing(boolean editing) {
        if (state != null) {
            state.setEditing(this, editing);
        }
    }
}
