/*
 * Stores the object list decoded by ObjectListCodec directly into the owning DeviceSettings, with
 * no copy and no event; the node fires once, in finish.
 */
package app.backend;

import app.model.ObjectSet;
import app.store.ValueCallback;

/* Value callback for object list. */
final class ObjectListLoader implements ValueCallback {
    private DeviceSettingsNode node;


    /* Constructor.
     *
     * node - the DeviceSettingsNode node.
     */
    ObjectListLoader(DeviceSettingsNode node) {
        this.node = node;
    }


    @Override
    public final void accept(Object value) {
        node.owner.objects = (ObjectSet) value;
    }
}
