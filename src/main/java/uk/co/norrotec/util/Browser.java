package uk.co.norrotec.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/**
 * Opens web pages in the user's browser.
 */
public final class Browser {
	private Browser() {
	}

	/**
	 * Opens the address through java.awt.Desktop where it can browse, else runs xdg-open. A failure
	 * is told on standard error, with the address to open by hand.
	 *
	 * @param uri the address to open.
	 */
	public static void open(URI uri) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
				Desktop.getDesktop().browse(uri);
			else
				new ProcessBuilder("xdg-open", uri.toString()).redirectOutput(ProcessBuilder.Redirect.INHERIT)
					.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		} catch (IOException | UnsupportedOperationException ex) {
			System.err.println("Cannot open a web browser (" + ex.getMessage() + "); please open " + uri);
		}
	}
}
