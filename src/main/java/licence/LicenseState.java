/*
 * Holds the product, user and environment data from which licence keys are built, and derives the
 * operating mode from the current key. The constructor fixes the salts and probes the runtime for
 * Java version, OS, data model, JVM vendor and serial support. encodeKey packs these, with the
 * previous state's key fields, into one mixed-radix number. setLicence, activate and startTrial
 * replace the key, and daysRemaining reconciles the key's day count with the seconds stored at
 * activation.
 */
package licence;

import java.math.BigInteger;
import java.util.Random;

import uk.co.norrotec.io.SerialConnection;

/**
 * Everything that goes into the calculation of a licence key.
 */
class LicenseState {
	/**
	 * The most recent licence key issued.
	 */
	public LicenseKey key;

	/**
	 * The user name as registered
	 */
	public String registeredUser;

	/**
	 * The company name as registered
	 */
	public String registeredCompany;

	/**
	 * The user name as currently given
	 */
	public String userName;

	/**
	 * The company name as currently given
	 */
	public String companyName;

	public int productNumber;
	public int productGroup;
	public int sequence;
	public int clockSalt;
	public int randomSalt;
	public int activatedTime;
	public int remainingSeconds;

	int startClock;
	int baseClock;

	private int javaVersion;
	private int osType;
	private int architectureBits;
	private int jvmVendor;
	private int connectionKind;

	/**
	 * The mode of operation, derived from the key type
	 */
	public int mode;

	/**
	 * Whether the state needs to be stored again
	 */
	public boolean pendingSave;

	public LicenseState(int productNumber_, int productGroup_) {
		assert productNumber_ > 0 && productNumber_ < 50 : productNumber_;
		assert productGroup_ > 0 && productGroup_ < 10 : productGroup_;
		registeredUser = "";
		registeredCompany = "";
		userName = "";
		companyName = "";
		key = null;
		mode = 0;
		pendingSave = false;
		activatedTime = 0;
		remainingSeconds = 0;

		productNumber = productNumber_;
		productGroup = productGroup_;
		sequence = 0;
		// This is seconds since the epoch modulo 67, so 0..66; at 1000 s it is 1000 % 67 = 62. The
		// same value seeds startClock and baseClock.
		clockSalt = (int) (System.currentTimeMillis() / 1000 % 67);
		startClock = clockSalt;
		baseClock = startClock;

		Random r = new Random();
		randomSalt = r.nextInt(100);

		String s;
		// Only major versions 5, 6 and 7 are recognised, in either the "1.x" or the bare form;
		// anything else, such as "1.8" or "11", gives 0.
		if ((s = System.getProperty("java.specification.version")) != null) {
			s = s.trim();
			if (s.startsWith("1.7") || s.startsWith("7"))
				javaVersion = 7;
			else if (s.startsWith("1.6") || s.startsWith("6"))
				javaVersion = 6;
			else if (s.startsWith("1.5") || s.startsWith("5"))
				javaVersion = 5;
			else
				javaVersion = 0;
		} else {
			javaVersion = 0;
		}

		// Checks run in order and match substrings, so each specific Windows release is tested
		// before the plain "windows" fallback, and "solaris" wins over "sunos" when both appear.
		String osName = System.getProperty("os.name").toLowerCase();
		if (osName.contains("linux")) {
			osType = 1;
		} else if (osName.contains("solaris")) {
			osType = 3;
		} else if (osName.contains("sunos")) {
			osType = 4;
		} else if (osName.contains("mac")) {
			osType = 5;
		} else if (osName.contains("aix")) {
			osType = 6;
		} else if (osName.contains("freebsd")) {
			osType = 7;
		} else if (osName.contains("windows 2000")) {
			osType = 8;
		} else if (osName.contains("windows 95")) {
			osType = 9;
		} else if (osName.contains("windows 98")) {
			osType = 10;
		} else if (osName.contains("windows nt")) {
			osType = 11;
		} else if (osName.contains("windows xp")) {
			osType = 12;
		} else if (osName.contains("windows 8")) {
			osType = 13;
		} else if (osName.contains("windows vista")) {
			osType = 14;
		} else if (osName.contains("windows me")) {
			osType = 15;
		} else if (osName.contains("windows 2003")) {
			osType = 16;
		} else if (osName.contains("windows server 2008")) {
			osType = 17;
		} else if (osName.contains("windows 7")) {
			osType = 18;
		} else if (osName.contains("windows ce")) {
			osType = 19;
		} else if (osName.contains("windows")) {
			osType = 2;
		} else {
			osType = 0;
		}

		// Set architectureBits to 0, 1 or 2 to represent ?, 32 or 64 bits
		String model;
		if ( (model = System.getProperty("sun.arch.data.model")) == null)
			model = System.getProperty("com.ibm.vm.bitmode");
		if (model != null) {
			if (model.equals("32"))
				architectureBits = 1;
			else if (model.equals("64"))
				architectureBits = 2;
			else
				architectureBits = 0;
		} else {
			architectureBits = 0;
		}

		connectionKind = SerialConnection.isSupported() ? 2 : 1;

		if ((s = System.getProperty("java.vendor")).contains("Sun")) {
			jvmVendor = 1;
		} else if (s.contains("IBM")) {
			jvmVendor = 2;
		} else if (s.contains("Apple")) {
			jvmVendor = 3;
		} else if (s.contains("Oracle")) {
			jvmVendor = 4;
		} else if (s.contains("Free Software Foundation")) {
			jvmVendor = 5;
		} else {
			jvmVendor = 0;
		}
	}

	// Calculate a key that uses the previous licence and the current state
	// to generate a new key
	final String encodeKey(LicenseState prevState) {
		assert productNumber > 0 && productNumber < 50 : productNumber;
		assert productGroup > 0 && productGroup < 10 : productGroup;
		assert sequence >= 0 && sequence < 100 : sequence;

		// Without a previous state the three chained fields are zero; with one, prevState.key must
		// be non-null.
		int prevGroupNo = 0;
		int prevLicenceHash = 0;
		int prevClockSalt = 0;
		if (prevState != null) {
			prevGroupNo = prevState.key.groupNumber;
			prevLicenceHash = prevState.key.licenceHash;
			prevClockSalt = prevState.key.chainSalt;
		}
		int productHash =
			Codec.hash(userName + companyName);
		int groupNo = (key == null ? 0 : key.groupNumber);
		BigInteger value = BigInteger.ZERO;

		int days = (int) (System.currentTimeMillis() / (1000 * 60 * 60 * 24));

		// Each step multiplies by the next field's radix and adds that field. The first field
		// added (prevClockSalt) therefore ends up most significant and productNumber is the lowest
		// digit. Each field must stay below its radix or it spills into its neighbour.
		value = value.multiply(Codec.prevSaltRadix);
		value = value.add(BigInteger.valueOf(prevClockSalt));
		value = value.multiply(Codec.dayRadix);
		value = value.add(BigInteger.valueOf(days));
		value = value.multiply(Codec.connectionRadix);
		value = value.add(BigInteger.valueOf(connectionKind));
		value = value.multiply(Codec.randomSaltRadix);
		value = value.add(BigInteger.valueOf(randomSalt));
		value = value.multiply(Codec.groupRadix);
		value = value.add(BigInteger.valueOf(prevGroupNo));
		value = value.multiply(Codec.hashRadix);
		value = value.add(BigInteger.valueOf(prevLicenceHash));
		value = value.multiply(BigInteger.TEN);
		value = value.add(BigInteger.valueOf(4L));
		value = value.multiply(Codec.modeRadix);
		value = value.add(BigInteger.valueOf(mode));
		value = value.multiply(Codec.groupRadix);
		value = value.add(BigInteger.valueOf(groupNo));
		value = value.multiply(Codec.vendorRadix);
		value = value.add(BigInteger.valueOf(jvmVendor));
		value = value.multiply(Codec.osRadix);
		value = value.add(BigInteger.valueOf(osType));
		value = value.multiply(Codec.architectureRadix);
		value = value.add(BigInteger.valueOf(architectureBits));
		value = value.multiply(Codec.javaVersionRadix);
		value = value.add(BigInteger.valueOf(javaVersion));
		value = value.multiply(Codec.nameHashRadix);
		value = value.add(BigInteger.valueOf(productHash));
		value = value.multiply(Codec.clockSaltRadix);
		value = value.add(BigInteger.valueOf(clockSalt));
		value = value.multiply(Codec.hashRadix);
		value = value.add(BigInteger.valueOf(productGroup));
		value = value.multiply(Codec.sequenceRadix);
		value = value.add(BigInteger.valueOf(sequence));
		value = value.multiply(Codec.productRadix);
		value = value.add(BigInteger.valueOf(productNumber));
		// isFullLicence in RegistrationDialog wants 'c' as the second character, so keys built
		// here, with 'b' second, are not counted as full licence numbers.
		String keyData = Codec.encode(value, 'd');
		return "db" + keyData;
	}

	/**
	 * Set the mode from the key type.
	 */
	final void updateMode() {
		if (key == null) {
			mode = 0;
			return;
		}
		// Key types 35, 39, 37 and 40 map to modes 1, 3, 5 and 6, the reverse of the table in
		// activate; other types give 3 or 2 depending on whether the key is node-locked.
		switch (key.keyType) {
		case 26:
			mode = 0;
			break;
		case 31:
			mode = 4;
			break;
		case 35:
			mode = 1;
			break;
		case 37:
			mode = 5;
			break;
		case 39:
			mode = 3;
			break;
		case 40:
			mode = 6;
			break;
		default:
			if (key.isNodeLocked())
				mode = 3;
			else
				mode = 2;
		}
	}

	/**
	 * Set the mode from a newly set licence.
	 */
	final void setLicence(LicenseKey licence) {
		key = licence;
		updateMode();
		clockSalt = licence.clockSalt;
		activatedTime = (int) (System.currentTimeMillis() / 1000);
		// With validDays set, e.g. 30, the budget is 30 × 86400 = 2,592,000 seconds. Otherwise it
		// is (keyType + 1) days in seconds minus the activation time in epoch seconds, clamped
		// below at 0.
		if (licence.validDays != 0) {
			remainingSeconds = licence.validDays * 24 * 60 * 60;
		} else {
			int endSeconds =
				(licence.keyType + 1) * 24 * 60 * 60;
			remainingSeconds = endSeconds - activatedTime;
		}
		if (remainingSeconds < 0)
			remainingSeconds = 0;
	}

	final void activate(LicenseState prevState, int mode_) {
		// The group number comes from this key, else the previous state's key, else 1; prevState
		// must be non-null whenever this state's key is absent or has group 0.
		int groupNo = (key == null ? 0 : key.groupNumber);
		if (groupNo == 0)
			groupNo = (prevState.key == null ? 0 : prevState.key.groupNumber);
		if (groupNo == 0)
			groupNo = 1;
		// The registered names are replaced as a pair when either is blank, and any blank that
		// remains becomes "None" before hashing.
		if (registeredUser.equals("") || registeredCompany.equals("")) {
			registeredUser = userName;
			registeredCompany = companyName;
		}
		if (registeredUser.equals(""))
			registeredUser = "None";
		if (registeredCompany.equals(""))
			registeredCompany = "None";

		// This local shadows the field: it holds the key type written into the new key, while the
		// field receives mode_ at the end. Unlisted modes produce type 39, the same as mode 3.
		int mode;
		switch (mode_) {
		case 1:
			mode = 35;
			break;
		case 3:
			mode = 39;
			break;
		case 5:
			mode = 37;
			break;
		case 6:
			mode = 40;
			break;
		default:
			mode = 39;
		}

		key = new LicenseKey(productNumber, productGroup, clockSalt,
			Codec.hash(registeredUser + registeredCompany), mode, groupNo, 0,
			randomSalt, 0, 0);
		this.mode = mode_;
	}

	final void startTrial() {
		// Unlike activate, blanks are hashed as they are and mode is not recomputed for the new
		// type-26 key.
		if (registeredUser.equals("") || registeredCompany.equals("")) {
			registeredUser = userName;
			registeredCompany = companyName;
		}
		key = new LicenseKey(productNumber, productGroup, clockSalt,
			Codec.hash(registeredUser + registeredCompany),
			26, 0, 0, randomSalt, 0, 0);
	}

	final int daysRemaining() {
		// Starts at 3 when there is no key. Once activated, the stored seconds are rounded up to
		// whole days and the smaller count wins; e.g. 90000 s gives (90000 + 86399) / 86400 = 2
		// days.
		int r = 3;
		if (key != null)
			r = key.remainingDays();
		if (activatedTime != 0) {
			int seconds = 60 * 60 * 24,
				s = (remainingSeconds + seconds - 1) / seconds;
			if (s < r)
				r = s;
		}
		return r;
	}
}
// licence/LicenseState.java ends here
