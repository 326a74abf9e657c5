/*
 * Removes the selected object from the tab's working list.
 */
package app.backend;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/* Delete object action. */
final class DeleteAction extends AbstractAction {
    private DeviceIdTab owner;

    /* Constructor.
     *
     * owner - the DeviceIdTab owner of this action.
     */
    DeleteAction(DeviceIdTab owner) {
        super("Delete");
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {

        int id = owner.objectList.getSelectedId();
        if (id < 0) {
            return;
        }
        owner.objectList.clearData(id);
        owner.refreshObjectList();
        owner.updateState(false);
        owner.updateButtons(false);
    }
}
