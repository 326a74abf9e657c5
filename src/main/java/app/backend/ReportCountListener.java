/*
 * Applies a committed count to the byte table, then rebuilds the text from the resulting bytes and
 * refreshes the buttons.
 */
package app.backend;

import app.event.ChangeEvent;
import app.event.ChangeListener;

/* Report count change listener. */
final class ReportCountListener implements ChangeListener {
    private DeviceIdTab owner;

    /* Constructor.
     *
     * owner - the DeviceIdTab owner of this listener.
     */
    ReportCountListener(DeviceIdTab owner) {
        this.owner = owner;
    }


    @Override
    public final void changed(ChangeEvent ev) {
        // Counts still being typed are ignored; only a committed count resizes the data.
        if (ev.isEditing()) {
            return;
    }

    // Update the reportData panel
    owner.reportData.setCount((Integer) owner.countField.getValue());

    // Update the text with the data value
    owner.setDataText(owner.reportData.getData());

    // Update the buttons
    owner.updateState(false);
    }
}
