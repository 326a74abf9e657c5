/*
 * Reads a section of plain values, one child element each, into a map of texts by element name.
 */
package app.backend;

import java.util.HashMap;
import java.util.Map;

import app.store.Reader;

final class ValuesNode extends Reader {
	private final Map<String, String> values;
	private final HashMap<String, Reader> children = new HashMap<String, Reader>();

	ValuesNode(Map<String, String> values) {
		this.values = values;
	}

	@Override
	public final Reader child(String name) {
		Reader reader = new Reader();
		children.put(name, reader);
		return reader;
	}

	@Override
	public final void finish() {
		for (Map.Entry<String, Reader> entry : children.entrySet()) {
			values.put(entry.getKey(), entry.getValue().getText().trim());
		}
	}
}
