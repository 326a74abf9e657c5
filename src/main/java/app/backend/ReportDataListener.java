/*
 * Passes byte table changes on to the count field and the text field, then refreshes Apply and
 * Reset. Unlike ReportCountListener, it also acts on events fired during an edit, passing the
 * editing flag to updateState.
 */
package app.backend;

import app.event.ChangeEvent;
import app.event.ChangeListener;
import uk.co.norrotec.util.NumericValue;

/* Report data change listener. */
final class ReportDataListener implements ChangeListener {
    private DeviceIdTab owner;

    /* Constructor.
     *
     * owner - the DeviceIdTab owner of this listener.
     */
    ReportDataListener(DeviceIdTab owner) {
        this.owner = owner;
    }


    @Override
    public final void changed(ChangeEvent ev) {
        // Update byteCount from reportData panel
        NumericValue[] data = owner.reportData.getData();
        // The count always equals the data length: three bytes in the table set the count to 3.
        owner.countField.setValue(data.length);

        // Update the text with the data value
        owner.setDataText(data);

        // Update the button statuses
        owner.updateState(ev.isEditing());
    }
}
