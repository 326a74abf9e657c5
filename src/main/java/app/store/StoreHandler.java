/*
 * SAX handler for Reader.load: keeps a stack of readers, one for each open element, with null for
 * an element that is skipped along with everything inside it.
 */
package app.store;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class StoreHandler extends DefaultHandler {
    private final Reader root;
    private final ArrayList<Reader> stack = new ArrayList<Reader>();

    StoreHandler(Reader root) {
        this.root = root;
    }

    @Override
    public final void startElement(String uri, String localName, String qName,
            Attributes attributes) {
        Reader top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (stack.isEmpty()) {
            stack.add(root);
        } else {
            stack.add(top == null ? null : top.child(qName));
        }
    }

    @Override
    public final void characters(char[] ch, int start, int length) {
        Reader top = stack.get(stack.size() - 1);
        if (top != null) {
            top.text(new String(ch, start, length));
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        Reader top = stack.remove(stack.size() - 1);
        if (top != null) {
            top.finish();
        }
    }
}
