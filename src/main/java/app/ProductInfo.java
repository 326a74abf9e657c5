package app;

import app.backend.DeviceInfo;

/**
 * Identifies the product to the shared application code.
 */
public interface ProductInfo extends DeviceInfo {
    /**
     * @return the product version.
     */
    String getVersion();
}
