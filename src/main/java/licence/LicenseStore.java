package licence;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Keeps the licence state of each product in a file under the user's home.
 */
final class LicenseStore {
	private LicenseStore() {
	}

	// Follows the user.home property, read at each use
	private static File file() {
		return new File(System.getProperty("user.home"), ".examplesoft-licence");
	}

	private static Properties read() {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file())) {
			p.load(in);
		} catch (IOException ex) {
			// Nothing stored yet
		}
		return p;
	}

	private static void write(Properties p) {
		try (OutputStream out = new FileOutputStream(file())) {
			p.store(out, "Registration");
		} catch (IOException ex) {
			System.err.println("Cannot store the registration: " + ex.getMessage());
		}
	}

	private static String prefix(int productNumber, int productGroup) {
		return productGroup + "." + productNumber + ".";
	}

	static void save(LicenseState state) {
		Properties p = read();
		String at = prefix(state.productNumber, state.productGroup);
		p.setProperty(at + "user", state.userName);
		p.setProperty(at + "company", state.companyName);
		p.setProperty(at + "registeredUser", state.registeredUser);
		p.setProperty(at + "registeredCompany", state.registeredCompany);
		p.setProperty(at + "salts", state.clockSalt + " " + state.randomSalt + " " + state.sequence
			+ " " + state.activatedTime + " " + state.remainingSeconds);
		// Only a key read from text is kept, as that text.
		if (state.key != null && state.key.text != null)
			p.setProperty(at + "key", state.key.text);
		write(p);
		state.pendingSave = false;
	}

	// Notes that a product was activated here
	static void recordProduct(int productNumber, int productGroup) {
		Properties p = read();
		p.setProperty(prefix(productNumber, productGroup) + "activated", "true");
		write(p);
	}

	/**
	 * @return the stored state of the product, or a new one when none (or none readable) is stored.
	 */
	static LicenseState load(int productNumber, int productGroup) {
		LicenseState state = new LicenseState(productNumber, productGroup);
		Properties p = read();
		String at = prefix(productNumber, productGroup);
		String[] salts = p.getProperty(at + "salts", "").split(" ");
		if (salts.length != 5)
			return state;
		try {
			state.clockSalt = Integer.parseInt(salts[0]);
			state.randomSalt = Integer.parseInt(salts[1]);
			state.sequence = Integer.parseInt(salts[2]);
			state.activatedTime = Integer.parseInt(salts[3]);
			state.remainingSeconds = Integer.parseInt(salts[4]);
		} catch (NumberFormatException ex) {
			return new LicenseState(productNumber, productGroup);
		}
		state.userName = p.getProperty(at + "user", "");
		state.companyName = p.getProperty(at + "company", "");
		state.registeredUser = p.getProperty(at + "registeredUser", "");
		state.registeredCompany = p.getProperty(at + "registeredCompany", "");
		String key = p.getProperty(at + "key");
		state.key = key == null ? null : LicenseKey.parse(key);
		state.updateMode();
		return state;
	}
}
// licence/LicenseStore.java ends here
