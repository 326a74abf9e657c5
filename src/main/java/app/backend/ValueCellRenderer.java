/*
 * Paints Name and Value cells with a background that marks cells differing from the baseline set
 * held in the table model, and otherwise uses the selected or plain colour.
 */
package app.backend;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JTable;

import app.gui.TextCellRenderer;
import app.gui.Ui;

/* Cell renderer for name and value cells. */
final class ValueCellRenderer extends TextCellRenderer {
    private ObjectDataPanel panel;


    /* Constructor with panel.
     *
     * panel - the ObjectDataPanel that owns this renderer.
     */
    ValueCellRenderer(ObjectDataPanel panel) {
        super();
        this.panel = panel;
    }


    @Override
    public final Component getTableCellRendererComponent(JTable table,
                                                         Object value, boolean isSelected, boolean hasFocus, int row,
                                                         int tableColumn) {

        Component c = super.getTableCellRendererComponent(table, value,
                                                          isSelected, hasFocus, row, tableColumn);

        // Converted to the model index, so the comparison picks the right field even when the user
        // has reordered the columns.
        int modelColumn = table.convertColumnIndexToModel(tableColumn);
        boolean changed = false;

        ObjectTableModel tableModel = panel.tableModel;
        // Nothing is highlighted until refreshObjects has supplied a baseline.
        if (tableModel.owner.highlightChanges &&
            tableModel.baseline != null) {
            ArrayList<Integer> ids = tableModel.owner.objects.getIds();
            // Skips the comparison for a row index beyond the displayed ids.
            if (row < ids.size()) {
                int id = ids.get(row);
                String baseValue = tableModel.baseline.getValue(id);
                // An id whose baseline value is null counts as changed in both columns.
                if (baseValue == null) {
                    changed = true;
                } else {
                    switch (modelColumn) {
                    case 1:
                        // Name column
                        changed = !tableModel.owner.objects.getName(id).equals(
                                    tableModel.baseline.getName(id));
                        break;
                    case 2:
                        // Value column
                        changed = !tableModel.owner.objects.getValue(id).equals(baseValue);
                        break;
                    }
                }
            }
        }

        // Changed takes priority over selected, so a changed cell keeps its highlight even in the
        // selected row.
        c.setBackground(changed        ?
                        Ui.changedColor :
                        isSelected      ?
                        Ui.selectedColor :
                        Ui.plainColor);

        return c;
    }
}
