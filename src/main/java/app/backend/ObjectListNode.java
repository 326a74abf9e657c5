/*
 * Reads the object elements of a saved object list into a new ObjectSet, handed on at the end.
 */
package app.backend;

import app.model.ObjectSet;
import app.store.Reader;
import app.store.ValueCallback;

final class ObjectListNode extends Reader {
    private final ObjectSet objects = new ObjectSet();
    private final ValueCallback callback;

    ObjectListNode(ValueCallback callback) {
        this.callback = callback;
    }

    @Override
    public final Reader child(String name) {
        return name.equals("object") ? new ObjectNode(objects) : null;
    }

    @Override
    public final void finish() {
        callback.accept(objects);
    }
}
