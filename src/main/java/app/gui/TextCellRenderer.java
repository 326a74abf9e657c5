package app.gui;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a table cell's value as plain text; subclasses set its background.
 */
public class TextCellRenderer extends DefaultTableCellRenderer {
}
