/*
 * Receives the decoded cmd17 array and stores it straight into the owning DeviceSettings'
 * commandData field, with no copy and no event; DeviceSettingsNode.finish notifies listeners
 * afterwards.
 */
package app.backend;

import app.store.ValueCallback;
import uk.co.norrotec.util.NumericValue;

/* Value callback for command data. */
final class CommandDataLoader implements ValueCallback {
    private DeviceSettingsNode node;

    /* Constructor.
     *
     * node - the DeviceSettingsNode node.
     */
    CommandDataLoader(DeviceSettingsNode node) {
        this.node = node;
    }

    @Override
    public final void accept(Object value) {
        node.owner.commandData = (NumericValue[]) value;
    }
}
