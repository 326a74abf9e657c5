package app.backend;

import javax.swing.Action;

import app.event.ChangeListener;
import gui.StatusCallback;

/**
 * The window that runs the settings tabs: it shows their errors, tells them of
 * device state changes and offers its actions.
 */
public interface DeviceHost {
    /** @return where the tabs' errors are shown. */
    StatusCallback errorSink();

    /** @param listener the listener for changes of the device state. */
    void addListener(ChangeListener listener);

    /** @return true if the device is ready. */
    boolean isReady();

    /** @return true while the device runs an operation. */
    boolean isBusy();

    /** @return true if the settings may be edited. */
    boolean isEditable();

    /** @return the host's action of the given name, or null. */
    Action action(String name);
}
