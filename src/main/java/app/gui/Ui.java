package app.gui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Shared look of the settings widgets.
 */
public final class Ui {
    /** Background of a cell that differs from the saved data. */
    public static final Color changedColor = new Color(255, 240, 180);
    /** Background of a selected cell. */
    public static final Color selectedColor = new Color(200, 220, 255);
    /** Background of any other cell. */
    public static final Color plainColor = Color.WHITE;

    private Ui() {
    }

    /** @return a heading label with the given text. */
    public static JLabel heading(String text) {
        JLabel label = new JLabel(text);
        label.setFont(label.getFont().deriveFont(Font.BOLD, label.getFont().getSize2D() + 4));
        return label;
    }

    /** Enables or disables a button. */
    public static void enableButton(JButton button, boolean enabled) {
        button.setEnabled(enabled);
    }

    /** @return the width of a table column that shows the given number of characters. */
    public static int columnWidth(int chars) {
        JLabel label = new JLabel();
        return chars * label.getFontMetrics(label.getFont()).charWidth('0') + 8;
    }
}
