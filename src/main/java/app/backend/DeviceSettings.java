/*
 * Holds the device identification model, an ObjectSet of object definitions plus an array of
 * command data values, and saves and reloads it through the store's Writer and Reader. The getters
 * and setters copy, so callers never share the stored instances. Changing the object list notifies
 * the listeners, and so does finishing a load through DeviceSettingsNode; setting the command data
 * does not.
 */
package app.backend;

import java.io.IOException;

import app.event.ChangeListener;
import app.event.EventSource;
import app.model.ObjectSet;
import app.store.Reader;
import app.store.Saveable;
import app.store.Writer;
import uk.co.norrotec.util.NumericValue;

/**
 * Device identification settings: the object definitions and the data sent
 * in response to a Report Slave ID command.
 * <p>
 * The getters and setters take memory copies of the arrays/objects.
 */
public final class DeviceSettings implements Saveable {
    ObjectSet objects;
    NumericValue    commandData[];
    /**
     * Notified by setObjects and by DeviceSettingsNode.finish.
     */
    final EventSource  listeners;

    /**
     * Constructs the settings for a newly created project.
     *
     * @param dInfo
     *            info about the device.
     */
    public DeviceSettings(DeviceInfo dInfo) {

        objects = new ObjectSet();
        // Objects 0, 1 and 2 start as a fixed vendor string, the device name and the device
        // description.
        objects.setValue(0x00, "Example Devices Inc");
        objects.setValue(0x01, dInfo.getName());
        objects.setValue(0x02, dInfo.getDescription());
        commandData = new NumericValue[0];
        listeners = new EventSource();
    }

    /**
     * @return a memory copy of the object definitions.
     */
    public final ObjectSet getObjects() {

        return objects.copy();
    }

    /**
     * @param objects
     *            the object definitions to set.
     */
    public final void setObjects(ObjectSet objects) {

        // Comparing first avoids events for updates that change nothing, which matters because
        // listeners such as the tab's ReloadListener reload the whole tab.
        if (!objects.equals(this.objects)) {
            this.objects = objects.copy();
            listeners.fireFrom(this, false);
        }
    }

    /**
     * @return a memory copy of the command data.
     */
    public final NumericValue[] getCommandData() {

        return commandData.clone();
    }

    /**
     * @param commandData
     *            the command data to set.
     */
    public final void setCommandData(NumericValue[] commandData) {

        this.commandData = commandData.clone();
    }

    @Override
    public final void save(Writer dst) throws IOException {

        dst.begin("objects");
        ObjectListCodec.write(dst, objects);
        dst.end("objects");

        dst.writeArray("cmd17", commandData, 16);
    }

    /**
     * Resets both fields before reading, so a section missing from the input leaves an empty value
     * rather than the previous data. The returned node fills the fields through loader callbacks.
     */
    public final Reader newReader() {
        objects = new ObjectSet();
        commandData = new NumericValue[0];
        return new DeviceSettingsNode(this);
    }

    /**
     * Adds a listener - to be notified of changes in the model.
     *
     * @param listener
     *            the listener to be notified.
     */
    public final void addChangeListener(ChangeListener listener) {

        listeners.addListener(listener);
    }
}
