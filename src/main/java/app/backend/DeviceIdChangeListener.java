/*
 * Forwards every change of the shared status field to the tab's own change event, so holders of
 * the tab see status and error updates.
 */
package app.backend;

import app.event.ChangeEvent;
import app.event.ChangeListener;

/* Device ID change listener. */
final class DeviceIdChangeListener implements ChangeListener {
    private DeviceIdTab owner;

    /* Constructor.
     *
     * owner - the DeviceIdTab owner of this listener.
     */
    DeviceIdChangeListener(DeviceIdTab owner) {
        this.owner = owner;
    }


    @Override
    public final void changed(ChangeEvent ev) {
        owner.notifyChanged();
    }
}
