/*
 * Reacts to object table events by updating the tab's buttons and showing the newly selected id in
 * the id field.
 */
package app.backend;

import app.event.ChangeEvent;
import app.event.ChangeListener;

/* Object selection listener. */
final class ObjectSelectionListener implements ChangeListener {
    private DeviceIdTab owner;

    /* Constructor.
     *
     * owner - the DeviceIdTab owner of this listener.
     */
    ObjectSelectionListener(DeviceIdTab owner) {
        this.owner = owner;
    }


    @Override
    public final void changed(ChangeEvent ev) {

        // Events fired while a cell is being edited keep Apply and Reset enabled through
        // updateState.
        if (ev.isEditing()) {
            owner.deviceIdField.setStatus("DI4");
        }
        owner.updateState(ev.isEditing());
        owner.updateButtons(false);

        // Show the newly selected id
    int id = owner.objectList.getSelectedId();
    // A cleared selection (-1) leaves the id field showing the last id.
    if (id >= 0 && id != owner.selectedId) {
            owner.selectedId = id;
            owner.objectIdField.setText(ObjectDataPanel.formatId(id));
    }
    }
}
