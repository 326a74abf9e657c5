package uk.co.norrotec.util;

import java.util.Locale;

/**
 * Formats response times.
 */
public final class TimeFormat {
	private TimeFormat() {
	}

	/**
	 * @param nanos a time in nanoseconds.
	 * @return the time in milliseconds, such as "12.3 ms".
	 */
	public static String format(long nanos) {
		return String.format(Locale.ROOT, "%.1f ms", nanos / 1e6);
	}
}
