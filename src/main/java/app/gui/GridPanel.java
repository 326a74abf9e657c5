package app.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * A panel that lays its widgets out in rows of a grid.
 */
public final class GridPanel extends JPanel {
    private int row;

    /** Makes an empty grid. */
    public GridPanel() {
        super(new GridBagLayout());
    }

    /** @return constraints for the first cell of a new row. */
    public final GridBagConstraints constraints() {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row++;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 2, 2, 2);
        return c;
    }
}
