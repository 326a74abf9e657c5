package app.store;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Reads one element of the store. The reader is given the element's child
 * elements through child, its text through text, and finish at its end. A
 * reader made with a callback hands its text to it at the end.
 */
public class Reader {
    private final ValueCallback callback;
    private final StringBuilder text = new StringBuilder();

    /**
     * Makes a reader that keeps its text.
     */
    public Reader() {
        this(null);
    }

    /**
     * @param callback receives the element's text at its end.
     */
    public Reader(ValueCallback callback) {
        this.callback = callback;
    }

    /**
     * Reads a whole store.
     *
     * @param in the XML text.
     * @param root the reader of the document element.
     * @throws IOException if the text can't be read or is no valid store.
     */
    public static void load(InputStream in, Reader root) throws IOException {
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(in, new StoreHandler(root));
        } catch (SAXException | IllegalArgumentException | javax.xml.parsers.ParserConfigurationException ex) {
            throw new IOException("Bad settings: " + ex.getMessage(), ex);
        }
    }

    /**
     * @param name the name of a child element.
     * @return the reader for it, or null to skip it.
     */
    public Reader child(String name) {
        return null;
    }

    /**
     * @param chars a piece of the element's text.
     */
    public void text(String chars) {
        text.append(chars);
    }

    /**
     * @return the element's text read so far.
     */
    public final String getText() {
        return text.toString();
    }

    /**
     * Called at the end of the element.
     */
    public void finish() {
        if (callback != null) {
            callback.accept(getText());
        }
    }
}
