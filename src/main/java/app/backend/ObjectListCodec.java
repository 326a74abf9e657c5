/*
 * Writes an ObjectSet as one "object" element per object, holding its hex id, name and value, and
 * reads such a list back into a new ObjectSet.
 */
package app.backend;

import java.io.IOException;

import app.model.ObjectSet;
import app.store.Reader;
import app.store.ValueCallback;
import app.store.Writer;

final class ObjectListCodec {
    private ObjectListCodec() {
    }

    static void write(Writer dst, ObjectSet objects) throws IOException {
        for (int id : objects.getIds()) {
            dst.begin("object");
            dst.write("id", String.format("%02x", id));
            dst.write("name", objects.getName(id));
            dst.write("value", objects.getValue(id));
            dst.end("object");
        }
    }

    /* Returns a reader for the list that hands the new ObjectSet to callback at its end. */
    static Reader read(ValueCallback callback) {
        return new ObjectListNode(callback);
    }
}
