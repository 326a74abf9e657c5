/*
 * Reads a saved DeviceSettings: it routes the objects and cmd17 sections to loaders that write
 * into the owner's fields, then notifies the owner's listeners once reading finishes.
 */
package app.backend;

import app.store.ArrayReader;
import app.store.Reader;
import uk.co.norrotec.util.NumericType;

/* Node reader for DeviceSettings. */
final class DeviceSettingsNode extends Reader {
    final DeviceSettings owner;


    /* Constructor.
     *
     * owner - the DeviceSettings object with which this reader is associated.
     */
    DeviceSettingsNode(DeviceSettings owner) {
        super();
        this.owner = owner;
    }


    @Override
    public final Reader child(String name) {
        // Section names match without regard to case; any other name returns null.
        if (name.equalsIgnoreCase("objects")) {
            return ObjectListCodec.read(new ObjectListLoader(this));
        }

        if (name.equalsIgnoreCase("cmd17")) {
            return new ArrayReader(NumericType.uint8, 16, true,
                                   new CommandDataLoader(this));
        }

        return null;
    }


    @Override
    public final void finish() {
        // Fired once, after all sections are read, so listeners see both fields already loaded.
        owner.listeners.fireFrom(this, false);
    }
}
