package app.backend;

/**
 * Holds the device settings that the settings tabs edit.
 */
public interface SettingsSource {
    /** @return the device settings. */
    DeviceSettings settings();
}
