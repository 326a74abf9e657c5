/*
 * Checks the Report Slave ID text: its UTF-8 bytes must fit the byte count, which is at most 255.
 */
package app.backend;

import java.nio.charset.StandardCharsets;

import javax.swing.Action;

import app.gui.TextValidator;

/* Report text validator. */
final class TextInputValidator implements TextValidator {
    private DeviceIdTab owner;

    /* Constructor.
     *
     * owner - the DeviceIdTab owner of this validator.
     */
    TextInputValidator(DeviceIdTab owner) {
        this.owner = owner;
    }

    @Override
    public final String validate(String value, boolean cancelled) {

        if (!cancelled && value.getBytes(StandardCharsets.UTF_8).length > 255) {
            owner.deviceIdField.showError("Text too long: must be < 256 bytes", new Action[0]);
            return null;
        }
        owner.deviceIdField.clearError();
        return value;
    }
}
