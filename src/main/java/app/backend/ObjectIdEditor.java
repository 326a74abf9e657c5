/*
 * Checks text typed into the object id field, accepting hex ids 00..ff and returning them in
 * two-digit form.
 */
package app.backend;

import javax.swing.Action;

import app.gui.TextValidator;

/* Object ID text editor. */
final class ObjectIdEditor implements TextValidator {
    private DeviceIdTab owner;

    /* Constructor.
     *
     * owner - the DeviceIdTab owner of this text editor.
     */
    ObjectIdEditor(DeviceIdTab owner) {
        this.owner = owner;
    }

    @Override
    public final String validate(String value, boolean cancelled) {

        // A cancelled edit returns the text unchanged, with no check.
        if (cancelled) {
            owner.deviceIdField.setStatus("DI1");
            return value;
        }

        try {
            // Parsed as hex: a becomes 0a and 00FF becomes ff. 100 parses as 256 and fails the
            // range check, and non-hex text throws.
            int id = Integer.parseInt(value, 16);
            if (id >= 0 && id <= 255) {
                owner.deviceIdField.setStatus("DI2");
                return ObjectDataPanel.formatId(id);
            }
        } catch (NumberFormatException e) {
            // fall through to validation error
        }

        owner.deviceIdField.showError("ID must be hex integer in range 00..ff", new Action[0]);
        // Returning null marks the text as rejected after the error has been shown.
        return null;
    }
}
