/*
 * Selects the object whose id is committed in the id field, or no row when the list lacks it.
 * While an id is being typed, Add and Delete follow the device state alone.
 */
package app.backend;

import app.event.ChangeEvent;
import app.event.ChangeListener;

/* Object id listener. */
final class ObjectIdListener implements ChangeListener {
    private DeviceIdTab owner;

    /* Constructor.
     *
     * owner - the DeviceIdTab owner of this listener.
     */
    ObjectIdListener(DeviceIdTab owner) {
        this.owner = owner;
    }

    @Override
    public final void changed(ChangeEvent ev) {

        if (ev.isEditing()) {
            owner.updateButtons(true);
            return;
        }
        // ObjectIdEditor has made the committed text two hex digits.
        owner.selectedId = Integer.parseInt(owner.objectIdField.getText(), 16);
        owner.objectList.selectId(owner.selectedId);
        owner.updateButtons(false);
    }
}
