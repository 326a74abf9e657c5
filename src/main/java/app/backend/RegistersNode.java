/*
 * Reads the saved register list, one "register" element each with its file, address, type and
 * write flag (defaults 0, 0, uint16 and false), and sets it on the table at the end.
 */
package app.backend;

import java.util.ArrayList;
import java.util.HashMap;

import app.store.Reader;
import uk.co.norrotec.util.NumericType;

final class RegistersNode extends Reader {
	private final RegisterTable table;
	private final ArrayList<HashMap<String, String>> entries = new ArrayList<HashMap<String, String>>();

	RegistersNode(RegisterTable table) {
		this.table = table;
	}

	@Override
	public final Reader child(String name) {
		if (!name.equals("register")) {
			return null;
		}
		HashMap<String, String> entry = new HashMap<String, String>();
		entries.add(entry);
		return new ValuesNode(entry);
	}

	@Override
	public final void finish() {
		Register[] registers = new Register[entries.size()];
		for (int i = 0; i < registers.length; i++) {
			HashMap<String, String> entry = entries.get(i);
			registers[i] = new Register(Integer.parseInt(entry.getOrDefault("file", "0")),
										Integer.parseInt(entry.getOrDefault("address", "0")),
										NumericType.valueOf(entry.getOrDefault("type", "uint16")),
										Boolean.parseBoolean(entry.get("write")));
		}
		table.setRegisters(registers);
	}
}
