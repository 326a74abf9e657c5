/*
 * Refreshes the tab's buttons when the device's state changes.
 */
package app.backend;

import app.event.ChangeEvent;
import app.event.ChangeListener;

/* Device state listener. */
final class DeviceStateListener implements ChangeListener {
    private DeviceIdTab owner;

    /* Constructor.
     *
     * owner - the DeviceIdTab owner of this listener.
     */
    DeviceStateListener(DeviceIdTab owner) {
        this.owner = owner;
    }

    @Override
    public final void changed(ChangeEvent ev) {
        owner.updateState(false);
        owner.updateButtons(false);
    }
}
