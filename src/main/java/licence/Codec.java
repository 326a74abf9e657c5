package licence;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * The written form of request codes, licence numbers and keys, and the radix of each field packed
 * into them.
 */
final class Codec {
	static final BigInteger prevSaltRadix = BigInteger.valueOf(67);
	static final BigInteger dayRadix = BigInteger.valueOf(100000);
	static final BigInteger connectionRadix = BigInteger.valueOf(3);
	static final BigInteger randomSaltRadix = BigInteger.valueOf(100);
	static final BigInteger groupRadix = BigInteger.TEN;
	static final BigInteger hashRadix = BigInteger.valueOf(65536);
	static final BigInteger modeRadix = BigInteger.valueOf(7);
	static final BigInteger vendorRadix = BigInteger.valueOf(6);
	static final BigInteger osRadix = BigInteger.valueOf(20);
	static final BigInteger architectureRadix = BigInteger.valueOf(3);
	static final BigInteger javaVersionRadix = BigInteger.valueOf(8);
	static final BigInteger nameHashRadix = hashRadix;
	static final BigInteger clockSaltRadix = BigInteger.valueOf(67);
	static final BigInteger sequenceRadix = BigInteger.valueOf(100);
	static final BigInteger productRadix = BigInteger.valueOf(50);
	static final BigInteger typeRadix = BigInteger.valueOf(100);

	// Base-32 digits: figures and capitals without I, L, O and U
	private static final String DIGITS = "0123456789ABCDEFGHJKMNPQRSTVWXYZ";

	private Codec() {
	}

	// A hash of the text, below hashRadix
	static int hash(String s) {
		CRC32 crc = new CRC32();
		crc.update(s.getBytes(StandardCharsets.UTF_8));
		return (int) (crc.getValue() % hashRadix.longValue());
	}

	// The value in base-32 digits, then a check digit that also depends on kind
	static String encode(BigInteger value, char kind) {
		StringBuilder text = new StringBuilder();
		for (char c : value.toString(32).toCharArray())
			text.append(DIGITS.charAt(Character.digit(c, 32)));
		return text.append(check(text, kind)).toString();
	}

	// The value of text written by encode with the same kind, or null for text it can't read
	static BigInteger decode(String text, char kind) {
		String s = text.trim().toUpperCase();
		if (s.length() < 2)
			return null;
		BigInteger value = BigInteger.ZERO;
		for (int i = 0; i < s.length() - 1; i++) {
			int digit = DIGITS.indexOf(s.charAt(i));
			if (digit < 0)
				return null;
			value = value.shiftLeft(5).add(BigInteger.valueOf(digit));
		}
		if (s.charAt(s.length() - 1) != check(s.substring(0, s.length() - 1), kind))
			return null;
		return value;
	}

	// Weighted sum modulo a prime, so a single wrong or swapped digit shows
	private static char check(CharSequence digits, char kind) {
		int sum = kind;
		for (int i = 0; i < digits.length(); i++)
			sum += (i + 1) * DIGITS.indexOf(digits.charAt(i));
		return DIGITS.charAt(sum % 31);
	}
}
// licence/Codec.java ends here
