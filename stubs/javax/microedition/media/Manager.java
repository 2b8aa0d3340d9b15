/*
 * Stand-in for MMAPI's Manager (JSR 135) on the phone's camera: it stands before the emulator's
 * Manager on the class path, which has no video capture. Only createPlayer(String) is here.
 */
package javax.microedition.media;

import java.io.IOException;

public final class Manager {

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if ("capture://video".equals(locator)) {
			return new CapturePlayer();
		}
		throw new MediaException("Unsupported locator: " + locator);
	}
}
