/*
 * Adapts the owning panel's displayed ObjectSet to a three-column JTable model and applies cell
 * edits to that set. Rows follow the order of getIds() on the owner's set, which the renderer and
 * selection code also use to map rows to ids. The baseline field is a separate set, used only
 * for change highlighting.
 */
package app.backend;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import app.event.ChangeEvent;
import app.gui.TooltipTableModel;
import app.model.ObjectSet;
import uk.co.norrotec.util.ValueException;

/* Table model for ObjectDataPanel. */
final class ObjectTableModel extends AbstractTableModel
    implements TooltipTableModel {
    /**
     * The highlighting baseline, null until refreshObjects sets it; rows are never read from it.
     */
    ObjectSet baseline = null;
    ObjectDataPanel owner;


    /* Constructor.
     *
     * owner - the ObjectDataPanel that owns this table.
     */
    ObjectTableModel(ObjectDataPanel owner) {
        super();
        this.owner = owner;
    }


    @Override
    public final int getColumnCount() {

        return 3;
    }


    @Override
    public final int getRowCount() {

        return owner.objects.getIds().size();
    }


    @Override
    public final Object getValueAt(int rowIndex, int columnIndex) {

        ArrayList<Integer> ids = owner.objects.getIds();
        int id = ids.get(rowIndex);

        switch (columnIndex) {
        case 0:
            return ObjectDataPanel.formatId(id);
        case 1:
            return owner.objects.getName(id);
        case 2:
            return owner.objects.getValue(id);
        default:
            throw new AssertionError("Unreachable");
        }
    }


    @Override
    public final void setValueAt(Object aValue, int rowIndex,
                                 int columnIndex) {

        // setValueAt can't throw a checked exception, so a rejected value comes out as
        // IllegalStateException; editCell calls applyEdit directly and reports the error instead.
        try {
            applyEdit((String)aValue, rowIndex, columnIndex);
        } catch (ValueException e) {
            throw new IllegalStateException(e);
        }
    }


    final void applyEdit(String newValue, int rowIndex, int columnIndex)
    throws ValueException {

        ArrayList<Integer> ids = owner.objects.getIds();
        // A row index past the end of the ids is ignored.
        if (rowIndex >= ids.size()) {
            return;
        }
        int id = ids.get(rowIndex);

        // Column 0 (ID) matches no case, so an edit there has no effect.
        switch (columnIndex) {
        case 1:
            // Name
            if (!newValue.equals(owner.objects.getName(id))) {
                owner.objects.setName(id, newValue);
                owner.changeEvents.fire(new ChangeEvent(this));
            }
            break;
        case 2:
            // Value
            if (newValue.equals(owner.objects.getValue(id))) {
                break;
            }
            try {
                // The limit counts UTF-8 bytes, not characters: 200 characters that each encode to
                // two bytes make 400 bytes and are rejected.
                byte[] bytes = newValue.getBytes("UTF-8");
                if (bytes.length > 255) {
                    throw new ValueException("Value too long: must be < 256 characters");
                }
            } catch (UnsupportedEncodingException e) {
                // Should never happen
                throw new AssertionError("Unreachable");
            }
            owner.objects.setValue(id, newValue);
            owner.changeEvents.fire(new ChangeEvent(this));
            break;
        }
    }


    @Override
    public final String getColumnName(int column) {

        switch (column) {
        case 0:
            return "ID";
        case 1:
            return "Name";
        case 2:
            return "Value";
        }
        return "";
    }


    @Override
    public final Class<?> getColumnClass(int columnIndex) {

        return String.class;
    }


    @Override
    public final boolean isCellEditable(int rowIndex, int colIndex) {

        // The ID column is never editable; the other cells are editable only while the panel is
        // enabled and was built editable.
        return owner.enabled &&
               owner.editable &&
               colIndex != 0;
    }


    @Override
    public final String getTooltipAt(int row, int col) {

        ArrayList<Integer> ids = owner.objects.getIds();
        if (row >= ids.size()) {
            return "";
        }

        int id = ids.get(row);

        // For id 10 in the Value column, this gives 0a Value.
        return ObjectDataPanel.formatId(id) + " " + getColumnName(col);
    }
}
