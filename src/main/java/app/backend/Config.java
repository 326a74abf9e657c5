package app.backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import app.store.Saveable;
import app.store.Writer;

/**
 * The settings file: the context's settings, interfaces, registers and device
 * identification, each in a section of its own.
 */
public final class Config {
	private final File file;
	final LinkedHashMap<String, Saveable> sections = new LinkedHashMap<String, Saveable>();

	/**
	 * @param path the path of the settings file.
	 * @param context the context whose settings the file holds.
	 */
	public Config(String path, Context context) {
		file = new File(path);
		sections.put("settings", context.getSettings());
		sections.put("primary", context.getPrimaryInterface());
		sections.put("query", context.getQueryInterface());
		sections.put("registers", context.getRegisterTable());
		sections.put("device", context.settings());
	}

	/**
	 * Loads the file into the context; a missing file leaves the defaults.
	 *
	 * @throws IOException if the file can't be read.
	 */
	public final void load() throws IOException {
		if (!file.exists()) {
			return;
		}
		try (InputStream in = new FileInputStream(file)) {
			app.store.Reader.load(in, new ConfigNode(this));
		}
	}

	/**
	 * Writes the context back to the file.
	 *
	 * @throws IOException if the file can't be written.
	 */
	public final void save() throws IOException {
		try (OutputStreamWriter out = new OutputStreamWriter(
				new java.io.FileOutputStream(file), StandardCharsets.UTF_8)) {
			Writer dst = new Writer(out, "modsak");
			for (Map.Entry<String, Saveable> entry : sections.entrySet()) {
				dst.begin(entry.getKey());
				entry.getValue().save(dst);
				dst.end(entry.getKey());
			}
			dst.close();
		}
	}
}
