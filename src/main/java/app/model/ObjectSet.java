package app.model;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * A set of device identification objects: each has an id (00..ff), a name and
 * a value. The ids are kept in ascending order.
 */
public final class ObjectSet {
    private final TreeMap<Integer, String> names = new TreeMap<Integer, String>();
    private final TreeMap<Integer, String> values = new TreeMap<Integer, String>();

    /**
     * Sets the value of an object, adding the object, with an empty name, when it is new.
     *
     * @param id the object id.
     * @param value the new value, or null to remove the object.
     */
    public final void setValue(int id, String value) {
        if (value == null) {
            names.remove(id);
            values.remove(id);
            return;
        }
        names.putIfAbsent(id, "");
        values.put(id, value);
    }

    /**
     * @param id the object id.
     * @param name the new name of the object.
     */
    public final void setName(int id, String name) {
        names.put(id, name);
    }

    /**
     * @return the object ids in ascending order.
     */
    public final ArrayList<Integer> getIds() {
        return new ArrayList<Integer>(values.keySet());
    }

    /**
     * @param id the object id.
     * @return the name of the object, or null if there is none.
     */
    public final String getName(int id) {
        return names.get(id);
    }

    /**
     * @param id the object id.
     * @return the value of the object, or null if there is none.
     */
    public final String getValue(int id) {
        return values.get(id);
    }

    /**
     * @return an independent copy of the set.
     */
    public final ObjectSet copy() {
        ObjectSet copy = new ObjectSet();
        copy.names.putAll(names);
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof ObjectSet)) {
            return false;
        }
        ObjectSet set = (ObjectSet) other;
        return names.equals(set.names) && values.equals(set.values);
    }

    @Override
    public final int hashCode() {
        return values.hashCode();
    }
}
