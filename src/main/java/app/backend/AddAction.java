/*
 * Adds the object whose id is typed in the id field, with an empty value, unless the list already
 * holds it, and selects it.
 */
package app.backend;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/* Add object action. */
final class AddAction extends AbstractAction {
    private DeviceIdTab owner;

    /* Constructor.
     *
     * owner - the DeviceIdTab owner of this action.
     */
    AddAction(DeviceIdTab owner) {
        super("Add");
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {

        // A refused id has its error shown by ObjectIdEditor.
        String text = owner.objectIdField.commit();
        if (text == null) {
            return;
        }
        int id = Integer.parseInt(text, 16);
        if (owner.objectList.getObjects().getValue(id) == null) {
            owner.objectList.clearValue(id);
        }
        owner.selectedId = id;
        owner.refreshObjectList();
        owner.objectList.selectId(id);
        owner.updateState(false);
        owner.updateButtons(false);
    }
}
