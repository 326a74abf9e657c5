/*
 * Supplies a fixed name and description, and a version read from build information.
 */
package uk.co.norrotec.modsak;

import app.ProductInfo;

import uk.co.norrotec.util.BuildInfo;

// Identifies the product to the shared application code.
final class ModsakInfo implements ProductInfo {

    @Override
    public final String getVersion () {
        // The version comes from build information instead of a fixed string.
        return BuildInfo.getVersion ();
    }

    @Override
    public final String getName () {
        return "Modsak";
    }

    @Override
    public final String getDescription () {
        return "Modbus Diagnostic Tool";
    }

}
