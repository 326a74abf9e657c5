package app.store;

import java.io.IOException;

/**
 * Settings that are saved to and loaded from the settings file.
 */
public interface Saveable {
    /**
     * Writes the settings as elements nested in the current one.
     *
     * @param dst the writer.
     * @throws IOException if writing fails.
     */
    void save(Writer dst) throws IOException;

    /**
     * @return a reader that loads the settings from the elements written by save.
     */
    Reader newReader();
}
