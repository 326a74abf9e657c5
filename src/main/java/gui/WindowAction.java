/*
 * A command of the main window, named by its text; performing it hands the name to the window.
 */
package gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class WindowAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private final MainWindow window;

    WindowAction(MainWindow window, String name) {
        super(name);
        this.window = window;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        window.perform((String) getValue(NAME));
    }
}
