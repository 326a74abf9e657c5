package app.store;

/**
 * Receives a value read from the store.
 */
public interface ValueCallback {
    /**
     * @param value the value read.
     */
    void accept(Object value);
}
