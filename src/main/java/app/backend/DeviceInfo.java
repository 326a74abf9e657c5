package app.backend;

/**
 * Identifies the device that the tool presents itself as.
 */
public interface DeviceInfo {
    /**
     * @return the product name.
     */
    String getName();

    /**
     * @return a short description of the product.
     */
    String getDescription();
}
