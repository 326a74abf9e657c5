/*
 * Adapts the bytes of a ReportDataPanel to a table of eight columns: the cell at row r and column
 * c holds byte r * 8 + c, and cells past the last byte are empty and can't be edited.
 */
package app.backend;

import javax.swing.table.AbstractTableModel;

import app.gui.TooltipTableModel;

/* Table model for ReportDataPanel. */
final class ReportTableModel extends AbstractTableModel implements TooltipTableModel {
    private ReportDataPanel owner;

    /* Constructor.
     *
     * owner - the ReportDataPanel that owns this table.
     */
    ReportTableModel(ReportDataPanel owner) {
        this.owner = owner;
    }

    @Override
    public final int getRowCount() {
        return (owner.data.length + ReportDataPanel.COLUMNS - 1) / ReportDataPanel.COLUMNS;
    }

    @Override
    public final int getColumnCount() {
        return ReportDataPanel.COLUMNS;
    }

    @Override
    public final String getColumnName(int column) {
        return "+" + column;
    }

    @Override
    public final Object getValueAt(int rowIndex, int columnIndex) {
        int i = rowIndex * ReportDataPanel.COLUMNS + columnIndex;
        return i < owner.data.length ? owner.format(i) : "";
    }

    @Override
    public final boolean isCellEditable(int rowIndex, int columnIndex) {
        return owner.editable && rowIndex * ReportDataPanel.COLUMNS + columnIndex < owner.data.length;
    }

    @Override
    public final String getTooltipAt(int row, int col) {
        return "Byte " + (row * ReportDataPanel.COLUMNS + col);
    }
}
