/*
 * Checks that DeviceSettings make a round trip through the XML store. Objects and command data
 * saved with Writer are parsed back by Reader.load into a second settings object, which must come
 * out equal and report the load through one change event. load is the shared helper: it parses an
 * XML string using the reader that the settings supply.
 */
package app.backend;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import app.model.ObjectSet;
import app.store.Reader;
import app.store.Writer;
import uk.co.norrotec.util.ValueArrays;

class DeviceSettingsTest {
    /**
     * Shared with DeviceIdTabTest; the description holds characters that XML must escape.
     */
    static final DeviceInfo INFO = new DeviceInfo() {
        public String getName() { return "Modsak"; }
        public String getDescription() { return "Modbus <Diagnostic> & Tool"; }
    };

    static void load(DeviceSettings settings, String xml) throws Exception {
        Reader.load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), settings.newReader());
    }

    @Test
    void savedSettingsLoadBackEqual() throws Exception {
        DeviceSettings saved = new DeviceSettings(INFO), loaded = new DeviceSettings(INFO);
        ObjectSet objects = saved.getObjects();
        // 0x80 adds object 128 alongside the default ones.
        objects.setValue(0x80, " private value ");
        objects.setName(0x80, "Custom");
        // With its value set to null, id 1 does not appear in the loaded ids [0, 2, 128].
        objects.setValue(1, null);
        saved.setObjects(objects);
        // Renaming after setObjects must not reach the saved settings, as the next assertion
        // checks.
        objects.setName(2, "copy");
        assertNotEquals(objects, saved.getObjects());
        saved.setCommandData(ValueArrays.fromBytes(new byte[] {1, (byte) 0xab, 0x7f}));
        StringWriter text = new StringWriter();
        Writer writer = new Writer(text, "device");
        saved.save(writer);
        writer.close();
        // The target starts with an empty object set, so every loaded object comes from the file.
        loaded.setObjects(new ObjectSet());
        int[] heard = {0};
        loaded.addChangeListener(ev -> heard[0]++);
        load(loaded, text.toString());
        assertEquals(saved.getObjects(), loaded.getObjects());
        assertEquals("[0, 2, 128] ", loaded.getObjects().getIds() + " " + loaded.getObjects().getName(2));
        assertArrayEquals(saved.getCommandData(), loaded.getCommandData());
        // A whole load is reported as a single change event.
        assertEquals(1, heard[0]);
    }

    @Test
    void inputWithoutCommandDataLeavesItEmpty() throws Exception {
        DeviceSettings settings = new DeviceSettings(INFO);
        // Earlier command data must not survive a file that has none.
        settings.setCommandData(ValueArrays.fromBytes(new byte[] {5}));
        load(settings, "<device><objects><object><id>0a</id><name>n</name><value>v</value></object></objects></device>");
        assertEquals(0, settings.getCommandData().length);
        // The id "0a" is read as hex, giving object 10.
        assertEquals("v", settings.getObjects().getValue(10));
    }
}
