package app.gui;

import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * A table that shows the tooltips of its TooltipTableModel.
 */
public final class SelectionTable extends JTable {
    /** @param model the model of the table. */
    public SelectionTable(TooltipTableModel model) {
        super(model);
    }

    @Override
    public final String getToolTipText(MouseEvent ev) {
        int row = rowAtPoint(ev.getPoint());
        int col = columnAtPoint(ev.getPoint());
        return row < 0 || col < 0 ? null : ((TooltipTableModel) getModel()).getTooltipAt(
                   convertRowIndexToModel(row), convertColumnIndexToModel(col));
    }
}
