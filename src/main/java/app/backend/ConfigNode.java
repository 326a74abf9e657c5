/*
 * Reads the settings file's document element, handing each section to the reader of its Saveable.
 */
package app.backend;

import app.store.Reader;

final class ConfigNode extends Reader {
	private final Config config;

	ConfigNode(Config config) {
		this.config = config;
	}

	@Override
	public final Reader child(String name) {
		app.store.Saveable section = config.sections.get(name);
		return section == null ? null : section.newReader();
	}
}
