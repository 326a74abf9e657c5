package app.event;

import java.awt.EventQueue;

/**
 * Thread checks for code that must run on the Swing event thread.
 */
public final class Threads {
    private Threads() {
    }

    /**
     * @throws IllegalStateException if not called on the Swing event thread.
     */
    public static void check() {
        if (!EventQueue.isDispatchThread()) {
            throw new IllegalStateException("Not on the Swing event thread");
        }
    }
}
