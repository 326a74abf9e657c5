/*
 * Exercises the XML store's Writer and Reader together. A nested document is written, then read
 * back through Recorder. Recorder logs each finished element as path=text and hands "data"
 * elements to an ArrayReader that adds the parsed array to the same log. Each test then checks the
 * log's order and contents.
 */
package app.store;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.norrotec.util.NumericType.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import uk.co.norrotec.util.NumericValue;

class StoreTest {
    final ArrayList<Object> log = new ArrayList<>();

    /* Logs each element it reads as path=text, and reads arrays under "data". */
    class Recorder extends Reader {
        /**
         * Slash-joined element names below the root; the root itself is "".
         */
        final String path;

        Recorder(String path) {
            this.path = path;
        }

        @Override
        public Reader child(String name) {
            // Returning null for "skip" makes the reader skip that element and everything inside
            // it, so "hidden" is never logged.
            return name.equals("data") ? new ArrayReader(uint16, 16, false, log::add)
                    : name.equals("skip") ? null : new Recorder(path + "/" + name);
        }

        @Override
        public void finish() {
            // finish runs after an element's children, so children are logged before their parent,
            // and the root logs as "=".
            log.add(path + "=" + getText().trim());
        }
    }

    void read(String xml) throws IOException {
        Reader.load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), new Recorder(""));
    }

    @Test
    void nestedElementsAndHexArraysReadBack() throws IOException {
        NumericValue[] data = {new NumericValue(uint16, 0xbeef), new NumericValue(uint16, 7)};
        StringWriter out = new StringWriter();
        Writer writer = new Writer(out, "root");
        writer.begin("a");
        // Text with XML special characters must read back unchanged.
        writer.write("b", "x<&>y");
        writer.begin("skip");
        writer.write("c", "hidden");
        writer.end("skip");
        // The same 16 is given to the ArrayReader, so 0xbeef and 7 parse back to the same values.
        writer.writeArray("data", data, 16);
        writer.end("a");
        writer.close();
        read(out.toString());
        assertEquals("/a/b=x<&>y", log.get(0));
        assertArrayEquals(data, (NumericValue[]) log.get(1));
        // After b and the array, a and then the root are logged, both with empty trimmed text.
        assertEquals("[/a=, =]", log.subList(2, 4).toString());
        assertEquals(4, log.size());
    }

    @Test
    void badInputIsAnIOException() {
        // "zz" is not a valid array entry, and an unclosed <a> is malformed XML; both must surface
        // as IOException.
        assertThrows(IOException.class, () -> read("<root><data>1 zz</data></root>"));
        assertThrows(IOException.class, () -> read("<root><a></root>"));
    }

    @Test
    void emptyArrayIsHandedOnOnlyWhenAllowed() {
        // With the flag false, an array reader that got no values hands nothing on; with it true,
        // it hands on an empty array.
        new ArrayReader(uint8, 16, false, log::add).finish();
        assertEquals(0, log.size());
        new ArrayReader(uint8, 16, true, log::add).finish();
        assertEquals(0, ((NumericValue[]) log.get(0)).length);
    }
}
