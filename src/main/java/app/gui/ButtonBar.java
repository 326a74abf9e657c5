package app.gui;

import java.awt.FlowLayout;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A row of buttons, on the right.
 */
public final class ButtonBar extends JPanel {
    /** Makes an empty bar. */
    public ButtonBar() {
        super(new FlowLayout(FlowLayout.RIGHT));
    }

    /** @return a bar with no space around its buttons, to fit a grid row. */
    public static ButtonBar create() {
        ButtonBar bar = new ButtonBar();
        bar.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));
        return bar;
    }

    /** @return a new button with the given text, icon (or null) and action. */
    public final JButton addButton(String text, Icon icon, Action action) {
        JButton button = new JButton(action);
        button.setText(text);
        button.setIcon(icon);
        add(button);
        return button;
    }

    /** Adds a button for an action; adds nothing for null. */
    public final void addAction(Action action) {
        if (action != null) {
            add(new JButton(action));
        }
    }
}
