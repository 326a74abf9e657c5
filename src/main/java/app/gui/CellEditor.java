package app.gui;

/**
 * Checks and applies the text typed into a table cell.
 */
public interface CellEditor {
    /**
     * @param newValue the text typed.
     * @param rowIndex the model row of the cell.
     * @param columnIndex the model column of the cell.
     * @param cancelled true if the edit was cancelled.
     * @return the value, or null if it is not valid and the cell stays open.
     */
    String editCell(String newValue, int rowIndex, int columnIndex, boolean cancelled);
}
