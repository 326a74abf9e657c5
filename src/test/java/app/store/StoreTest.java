package app.store;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import uk.co.norrotec.util.NumericType;
import uk.co.norrotec.util.NumericValue;

class StoreTest {
    /* Records each element it reads as path=text, and reads arrays under "data". */
    static class Recorder extends Reader {
        final String path;
        final ArrayList<Object> log;

        Recorder(String path, ArrayList<Object> log) {
            this.path = path;
            this.log = log;
        }

        @Override
        public Reader child(String name) {
            if (name.equals("data")) {
                return new ArrayReader(NumericType.uint16, 16, false, log::add);
            }
            return name.equals("skip") ? null : new Recorder(path + "/" + name, log);
        }

        @Override
        public void finish() {
            log.add(path + "=" + getText().trim());
        }
    }

    static ArrayList<Object> read(String xml) throws IOException {
        ArrayList<Object> log = new ArrayList<>();
        Reader.load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), new Recorder("", log));
        return log;
    }

    @Test
    void nestedElementsAndHexArraysReadBack() throws IOException {
        StringWriter out = new StringWriter();
        Writer writer = new Writer(out, "root");
        writer.begin("a");
        writer.write("b", "x<&>y");
        writer.begin("skip");
        writer.write("c", "hidden");
        writer.end("skip");
        writer.writeArray("data", new NumericValue[] {
            new NumericValue(NumericType.uint16, 0xbeef), new NumericValue(NumericType.uint16, 7)}, 16);
        writer.end("a");
        writer.close();
        ArrayList<Object> log = read(out.toString());
        assertEquals("/a/b=x<&>y", log.get(0));
        assertArrayEquals(new NumericValue[] {
            new NumericValue(NumericType.uint16, 0xbeef), new NumericValue(NumericType.uint16, 7)},
            (NumericValue[]) log.get(1));
        assertEquals("[/a=, =]", log.subList(2, 4).toString());
        assertEquals(4, log.size());
    }

    @Test
    void badInputIsAnIOException() {
        assertThrows(IOException.class, () -> read("<root><data>1 zz</data></root>"));
        assertThrows(IOException.class, () -> read("<root><a></root>"));
    }

    @Test
    void emptyArrayIsHandedOnOnlyWhenAllowed() {
        ArrayList<Object> got = new ArrayList<>();
        new ArrayReader(NumericType.uint8, 16, false, got::add).finish();
        assertEquals(0, got.size());
        new ArrayReader(NumericType.uint8, 16, true, got::add).finish();
        assertEquals(0, ((NumericValue[]) got.get(0)).length);
    }
}
