package app.gui;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;

import app.event.ChangeListener;

/**
 * A tab of the settings dialog.
 */
public interface SettingsTab {
    /** @return the id of the tab. */
    String getId();

    /** @return the title shown on the tab. */
    String getTitle();

    /** @return the action that opens the settings dialog on this tab, or null. */
    Action getSettingsAction();

    /** @return the button that applies the tab's changes. */
    JButton getApplyButton();

    /** @return the help id of the tab, or null. */
    String getHelp();

    /** Resets the tab's state when the dialog opens. */
    void reset();

    /** @return true if the tab holds changes not yet applied. */
    boolean hasChanges();

    /** @return true if the tab's input is valid. */
    boolean isValid();

    /** @param listener the listener for changes in the state of the tab. */
    void addChangeListener(ChangeListener listener);

    /** @return the component that shows the tab. */
    JComponent getComponent();
}
