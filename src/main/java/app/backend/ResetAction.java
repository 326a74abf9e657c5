/*
 * Drops the tab's edits by loading the device settings again.
 */
package app.backend;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/* Reset action. */
final class ResetAction extends AbstractAction {
    private DeviceIdTab owner;

    /* Constructor.
     *
     * owner - the DeviceIdTab owner of this action.
     */
    ResetAction(DeviceIdTab owner) {
        super("Reset");
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        owner.loadSettings();
    }
}
