/*
 * The main window's register table: address, file, type and value of each register of the register
 * list. Values are edited in place, for writing, and the table follows every change of the values.
 */
package gui;

import java.awt.EventQueue;

import javax.swing.Action;
import javax.swing.table.AbstractTableModel;

import app.backend.Context;
import app.backend.Register;
import app.event.ChangeEvent;
import app.event.ChangeListener;
import uk.co.norrotec.util.NumericValue;
import uk.co.norrotec.util.ValueException;

/**
 * Rows follow the register table's array by index. Every cell is read live from the context, so a
 * repaint is enough to show new values.
 */
final class RegisterTableModel extends AbstractTableModel implements ChangeListener, Runnable {
    private static final long serialVersionUID = 1L;
    private static final String[] COLUMNS = {"Address", "File", "Type", "Value"};

    private final Context context;
    private final StatusCallback errors;

    RegisterTableModel(Context context, StatusCallback errors) {
        this.context = context;
        this.errors = errors;
        // Hears every change of register values. Changes may come on any thread, so changed only
        // queues a repaint.
        context.getRegisterValues().addListener(this);
    }

    @Override
    public final int getRowCount() {
        return context.getRegisterTable().getRegisters().length;
    }

    @Override
    public final int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public final String getColumnName(int column) {
        return COLUMNS[column];
    }

    @Override
    public final Object getValueAt(int row, int column) {
        Register reg = context.getRegisterTable().getRegisters()[row];
        switch (column) {
        case 0:
            return reg.getAddress();
        case 1:
            return reg.getFileNumber();
        case 2:
            return reg.getType();
        default:
            return context.getRegisterValues().getValue(reg);
        }
    }

    @Override
    public final boolean isCellEditable(int row, int column) {
        // Only the Value column takes edits.
        return column == 3;
    }

    @Override
    public final void setValueAt(Object value, int row, int column) {
        Register reg = context.getRegisterTable().getRegisters()[row];
        try {
            // The edited text is parsed in base 10 as the register's type. Text that does not
            // parse leaves the value as it was and shows the error in the status line.
            context.getRegisterValues().setValue(reg, NumericValue.parse(reg.getType(), (String) value, 10));
        } catch (ValueException ex) {
            errors.showError("ValueException", ex.getMessage(), new Action[0]);
        }
    }

    @Override
    public final void changed(ChangeEvent ev) {
        EventQueue.invokeLater(this);
    }

    @Override
    public final void run() {
        // Marks every row as updated, since the change event does not say which value changed.
        fireTableRowsUpdated(0, getRowCount() - 1);
    }
}
