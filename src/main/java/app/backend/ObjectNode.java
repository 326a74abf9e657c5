/*
 * Reads one saved object, its hex id, name and value, and adds it to the set at its end.
 */
package app.backend;

import app.model.ObjectSet;
import app.store.Reader;

final class ObjectNode extends Reader {
    private final ObjectSet objects;
    private final Reader id = new Reader();
    private final Reader name = new Reader();
    private final Reader value = new Reader();

    ObjectNode(ObjectSet objects) {
        this.objects = objects;
    }

    @Override
    public final Reader child(String element) {
        return element.equals("id") ? id : element.equals("name") ? name
            : element.equals("value") ? value : null;
    }

    /* @throws NumberFormatException if the id is not hex. */
    @Override
    public final void finish() {
        int key = Integer.parseInt(id.getText().trim(), 16);
        objects.setValue(key, value.getText());
        objects.setName(key, name.getText());
    }
}
