/*
 * Shows a screen on a new thread while setting the MIDlet's shared working flag, which input
 * handlers check so they ignore keys and commands meanwhile. A null target takes a camera
 * snapshot; a GalleryList target opens the gallery; any other target stops the preview, refreshes
 * labels when it is a Form, and is shown.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class DisplaySwitcher implements Runnable {

	private MobilographyMIDlet midlet;
	private Display display;
	private Displayable displayable;

	public DisplaySwitcher(MobilographyMIDlet midlet, Display display,
			Displayable displayable) {
		super();
		this.midlet = midlet;
		this.display = display;
		this.displayable = displayable;
	}

	public final void start() {
		new Thread(this).start();
	}

	public final void run() {
		MobilographyMIDlet.working = true;
		if (displayable == null) {
			midlet.cameraScreen.takeSnapshot();
		} else {
			// The runtime class name must match exactly, so a subclass of Form or GalleryList takes
			// the other branch.
			if (displayable.getClass().getName().compareTo(
					"GalleryList") == 0) {
				midlet.cameraScreen.openGallery();
			} else {
				// The preview is stopped before any other screen is shown; the gallery branch
				// skips this call.
				midlet.cameraScreen.stopPreview();
				if (displayable.getClass().getName().compareTo(
						"javax.microedition.lcdui.Form") == 0) {
					midlet.cameraScreen.updateLabels();
				}
				display.setCurrent(displayable);
			}
		}
		MobilographyMIDlet.working = false;
	}

}
