/*
 * Turns the text field into command data: it encodes the text as UTF-8 and pushes the bytes into
 * the byte table and the count, then refreshes the buttons with the event's editing flag.
 */
package app.backend;

import java.io.UnsupportedEncodingException;

import app.event.ChangeEvent;
import app.event.ChangeListener;
import uk.co.norrotec.util.NumericValue;
import uk.co.norrotec.util.ValueArrays;

/* Text change listener. */
final class TextChangeListener implements ChangeListener {
    private DeviceIdTab owner;

    /* Constructor.
     *
     * owner - the DeviceIdTab owner of this listener.
     */
    TextChangeListener(DeviceIdTab owner) {
        this.owner = owner;
    }

    @Override
    public final void changed(ChangeEvent ev) {

        try {
            // One character can encode to several bytes: é encodes to two, so the text é gives a
            // count of 2.
            byte[] bytes = owner.textField.getText().getBytes("UTF-8");
            NumericValue[] data = ValueArrays.fromBytes(bytes);
            owner.reportData.setData(data);
            owner.countField.setValue(data.length);
            owner.updateState(ev.isEditing());
        } catch (UnsupportedEncodingException e) {
            // Should never happen
            throw new AssertionError("Unreachable");
        }
    }
}
