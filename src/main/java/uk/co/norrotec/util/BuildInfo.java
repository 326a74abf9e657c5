package uk.co.norrotec.util;

/**
 * The build's version, as the jar's manifest gives it.
 */
public final class BuildInfo {
	private BuildInfo() {
	}

	/**
	 * @return the implementation version of the jar, or "dev" when not run from a jar.
	 */
	public static String getVersion() {
		String version = BuildInfo.class.getPackage().getImplementationVersion();
		return version == null ? "dev" : version;
	}
}
