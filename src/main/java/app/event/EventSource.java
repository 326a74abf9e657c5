package app.event;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds change listeners and sends events to them in the order they were added.
 */
public class EventSource {
    private final CopyOnWriteArrayList<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();

    /**
     * @param listener the listener to add.
     */
    public final void addListener(ChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Sends an event to every listener.
     *
     * @param ev the event.
     */
    public final void fire(ChangeEvent ev) {
        for (ChangeListener listener : listeners) {
            listener.changed(ev);
        }
    }

    /**
     * Sends a new event from the given source to every listener.
     *
     * @param source the source of the event.
     * @param editing true while the change is still being edited.
     */
    public final void fireFrom(Object source, boolean editing) {
        fire(new ChangeEvent(source, editing));
    }
}
