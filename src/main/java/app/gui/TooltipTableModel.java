package app.gui;

import javax.swing.table.TableModel;

/**
 * A table model that gives a tooltip for each cell.
 */
public interface TooltipTableModel extends TableModel {
    /**
     * @param row the model row.
     * @param col the model column.
     * @return the tooltip of the cell.
     */
    String getTooltipAt(int row, int col);
}
