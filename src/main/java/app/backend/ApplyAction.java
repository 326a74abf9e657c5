/*
 * Writes the tab's edits to the device settings, when all of them can be applied.
 */
package app.backend;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/* Apply action. */
final class ApplyAction extends AbstractAction {
    private DeviceIdTab owner;

    /* Constructor.
     *
     * owner - the DeviceIdTab owner of this action.
     */
    ApplyAction(DeviceIdTab owner) {
        super("Apply");
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (owner.canApply()) {
            owner.saveSettings();
        }
    }
}
