package app.store;

import java.io.IOException;

import uk.co.norrotec.util.NumericValue;

/**
 * Writes the store as indented XML: nested elements, each holding either
 * child elements or a value.
 */
public final class Writer {
    private final java.io.Writer out;
    private final String root;
    private int depth;

    /**
     * Starts the document.
     *
     * @param out where the XML goes.
     * @param root the name of the document element.
     * @throws IOException if writing fails.
     */
    public Writer(java.io.Writer out, String root) throws IOException {
        this.out = out;
        this.root = root;
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        begin(root);
    }

    /**
     * Opens an element that holds child elements.
     *
     * @param name the element name.
     * @throws IOException if writing fails.
     */
    public final void begin(String name) throws IOException {
        indent();
        out.write("<" + name + ">\n");
        depth++;
    }

    /**
     * Closes the element opened by begin.
     *
     * @param name the element name.
     * @throws IOException if writing fails.
     */
    public final void end(String name) throws IOException {
        depth--;
        indent();
        out.write("</" + name + ">\n");
    }

    /**
     * Writes an element holding a value.
     *
     * @param name the element name.
     * @param value the value.
     * @throws IOException if writing fails.
     */
    public final void write(String name, Object value) throws IOException {
        indent();
        out.write("<" + name + ">" + escape(String.valueOf(value)) + "</" + name + ">\n");
    }

    /**
     * Writes an array as its values separated by spaces.
     *
     * @param name the element name.
     * @param values the values.
     * @param radix the radix to write them in.
     * @throws IOException if writing fails.
     */
    public final void writeArray(String name, NumericValue[] values, int radix)
            throws IOException {
        StringBuilder text = new StringBuilder();
        for (NumericValue value : values) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(value.toString(radix));
        }
        write(name, text);
    }

    /**
     * Ends the document and flushes it.
     *
     * @throws IOException if writing fails.
     */
    public final void close() throws IOException {
        end(root);
        out.flush();
    }

    private void indent() throws IOException {
        for (int i = 0; i < depth; i++) {
            out.write("  ");
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
