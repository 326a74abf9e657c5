/*
 * Reloads the whole tab from DeviceSettings whenever the model announces a change, replacing any
 * unsaved edits in the widgets.
 */
package app.backend;

import app.event.ChangeEvent;
import app.event.ChangeListener;

/* Reload listener. */
final class ReloadListener implements ChangeListener {
    private DeviceIdTab owner;

    /* Constructor.
     *
     * owner - the DeviceIdTab owner of this listener.
     */
    ReloadListener(DeviceIdTab owner) {
        this.owner = owner;
    }


    @Override
    public final void changed(ChangeEvent ev) {
        owner.loadSettings();
    }
}
