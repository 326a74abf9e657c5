package licence;

import java.math.BigInteger;
import java.time.LocalDate;

/**
 * A registration key, as read from the text the user enters.
 */
final class LicenseKey {
	// Key types with a fixed meaning; see LicenseState.updateMode
	private static final int FULL = 31, UPGRADE = 37, LAST_NAMED = 40;

	// The radix of each field, in the constructor's order; the last is the least significant
	private static final BigInteger[] RADICES = {Codec.productRadix, Codec.groupRadix,
		Codec.clockSaltRadix, Codec.nameHashRadix, Codec.typeRadix, Codec.groupRadix,
		Codec.dayRadix, Codec.randomSaltRadix, Codec.dayRadix, Codec.prevSaltRadix};

	final int productNumber;
	final int productGroup;
	final int clockSalt;
	final int nameHash;
	final int keyType;
	final int groupNumber;
	final int validDays;
	final int randomSalt;
	final int chainSalt;
	// Identifies this licence in the request code for the next
	final int licenceHash;
	// Day of issue (days since 1970), or 0 for a key without a date
	int date;
	// The text the key was read from, or null
	String text;

	LicenseKey(int productNumber_, int productGroup_, int clockSalt_, int nameHash_,
		int keyType_, int groupNumber_, int validDays_, int randomSalt_, int date_,
		int chainSalt_) {
		productNumber = productNumber_;
		productGroup = productGroup_;
		clockSalt = clockSalt_;
		nameHash = nameHash_;
		keyType = keyType_;
		groupNumber = groupNumber_;
		validDays = validDays_;
		randomSalt = randomSalt_;
		date = date_;
		chainSalt = chainSalt_;
		licenceHash = Codec.hash(nameHash + ":" + keyType + ":" + clockSalt + ":" + randomSalt);
	}

	/**
	 * @return the key held by text, or null if text can't be read as a key.
	 */
	static LicenseKey parse(String text) {
		// The second letter tells a key ('a') from a request code ('b') or licence number ('c').
		if (text.length() <= 2 || text.charAt(1) != 'a')
			return null;
		BigInteger value = Codec.decode(text.substring(2), 'd');
		if (value == null)
			return null;
		int[] f = new int[RADICES.length];
		for (int i = f.length - 1; i >= 0; i--) {
			BigInteger[] qr = value.divideAndRemainder(RADICES[i]);
			f[i] = qr[1].intValue();
			value = qr[0];
		}
		// More than the fields hold is no key.
		if (value.signum() != 0)
			return null;
		LicenseKey key = new LicenseKey(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9]);
		key.text = text;
		return key;
	}

	/**
	 * @return true if the key was issued for this product, these names and this installation. The
	 *         key activated here counts only as stored: typed in again it would restart its time.
	 */
	final boolean isValidFor(LicenseState state, String user, String company) {
		if (state.key != this && state.key != null && state.activatedTime != 0 && text != null
			&& text.equals(state.key.text))
			return false;
		return productNumber == state.productNumber && productGroup == state.productGroup
			&& nameHash == Codec.hash(user + company) && clockSalt == state.clockSalt
			&& randomSalt == state.randomSalt;
	}

	final boolean hasDate() {
		return date != 0;
	}

	final boolean isFullLicence() {
		return keyType == FULL;
	}

	final boolean isUpgradeLicence() {
		return keyType == UPGRADE;
	}

	// Types beyond the named ones are tied to one computer.
	final boolean isNodeLocked() {
		return keyType > LAST_NAMED;
	}

	// The valid days, counted from the key's date where it has one
	final int remainingDays() {
		if (!hasDate())
			return validDays;
		return date + validDays - (int) LocalDate.now().toEpochDay();
	}
}
// licence/LicenseKey.java ends here
