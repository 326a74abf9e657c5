package app.event;

/**
 * Hears the change events of an EventSource.
 */
public interface ChangeListener {
    /**
     * @param ev the change.
     */
    void changed(ChangeEvent ev);
}
