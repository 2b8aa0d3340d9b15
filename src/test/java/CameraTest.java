/*
 * Drives the camera screen through Phone in the headless emulator. Each test starts the MIDlet on
 * empty record stores, then presses keys or chooses menu commands by label. It checks the screen
 * that is shown, the photo widths decoded with ImageIO, the stored size choice, the alerts and the
 * state of the viewfinder Player. Tests that swap in a proxy or clear a system property set things
 * back, because the emulator and the VM live on into later tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** Jobs of the camera screen: start, photo, size, help, about, the site, pause and resume. */
public class CameraTest {

	/**
	 * Decodes the JPEG only to read the pixel width that the chosen size produced.
	 */
	static int width(byte[] jpeg) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(jpeg)).getWidth();
	}

	@Test
	public void startsOnTheRunningViewfinderWithItsMenu() throws Exception {
		MobilographyMIDlet m = Phone.start();
		assertSame(m.cameraScreen, Phone.current());
		// The camera's VideoControl is also its Player, so the cast gives the viewfinder's state.
		assertEquals(Player.STARTED, ((Player) m.cameraScreen.videoControl).getState());
		List<String> labels = new ArrayList<String>();
		for (Command c : Phone.commands()) labels.add(c.getLabel());
		// containsAll checks only that these labels are present, not their order and not that
		// other commands are absent; the whole list is the failure message.
		assertTrue(labels.toString(), labels.containsAll(java.util.Arrays.asList("Настройки", "Галерея...",
				"Размер", "Справка", "О программе", "Посетить сайт")));
	}

	@Test
	public void aPhoneWithoutVideoCaptureStartsAndSaysSo() throws Exception {
		// With the property cleared the MIDlet sees a phone without capture; finally sets it back
		// to "true" for the tests that run later in the same VM.
		System.clearProperty("supports.video.capture");
		try {
			Phone.start();
			assertEquals("Этот телефон не поддерживает видеозахват.", Phone.alert());
			Phone.dismiss();
			// Once the alert is dismissed the camera screen still comes up.
			Phone.awaitScreen(Phone.midlet.cameraScreen);
		} finally {
			System.setProperty("supports.video.capture", "true");
		}
	}

	@Test
	public void selectKeyTakesAPhotoForThePreviewWithTheSettingsName() throws Exception {
		MobilographyMIDlet m = Phone.start();
		// The sender name from the settings becomes the new photo's default message, which the
		// TextBox below shows.
		m.menu.senderName.setString("Закат");
		Phone.snap();
		// The default size gives a JPEG 640 pixels wide, while the preview shows a 160 by 120
		// thumbnail.
		assertEquals(640, width(m.imageBytes));
		assertEquals(160, m.previewScreen.photo.getWidth());
		assertEquals(120, m.previewScreen.photo.getHeight());
		Phone.command("Сообщение...");
		assertEquals("Закат", Phone.awaitScreen(TextBox.class).getString());
	}

	@Test
	public void aDeniedSnapshotIsAnErrorAndTheCameraStays() throws Exception {
		MobilographyMIDlet m = Phone.start();
		final VideoControl camera = m.cameraScreen.videoControl;
		// The proxy passes every VideoControl call to the real camera except getSnapshot, which
		// throws SecurityException, as when the user refuses capture.
		m.cameraScreen.videoControl = (VideoControl) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { VideoControl.class }, (proxy, method, args) -> {
					if (method.getName().equals("getSnapshot")) throw new SecurityException();
					return method.invoke(camera, args);
				});
		Phone.key(-5);
		// Any alert text passes; the test only needs an alert to appear before the camera screen
		// returns.
		Phone.alert();
		Phone.dismiss();
		Phone.awaitScreen(m.cameraScreen);
	}

	@Test
	public void chosenSizeIsUsedStoredAndLoadedAgain() throws Exception {
		MobilographyMIDlet m = Phone.start();
		Phone.command("Размер");
		((ChoiceGroup) Phone.form().get(0)).setSelectedIndex(2, true);
		Phone.command("Назад");
		Phone.awaitScreen(m.cameraScreen);
		Phone.snap();
		assertEquals(160, width(m.imageBytes));
		assertEquals(2, Phone.restart().cameraScreen.optionIndex);
	}

	@Test
	public void helpShowsTheFunctionKeysAndBackReturns() throws Exception {
		MobilographyMIDlet m = Phone.start();
		Phone.command("Справка");
		String help = Phone.text(Phone.form());
		assertTrue(help, help.contains("(кнопка 1)") && help.contains("(кнопка 2)"));
		Phone.command("Назад");
		Phone.awaitScreen(m.cameraScreen);
	}

	@Test
	public void aboutAlertReturnsToTheCamera() throws Exception {
		MobilographyMIDlet m = Phone.start();
		Phone.command("О программе");
		// Only the prefix is checked, so the rest of the about text may change.
		assertTrue(Phone.alert().startsWith("mobilography 0.96"));
		Phone.dismiss();
		Phone.awaitScreen(m.cameraScreen);
	}

	@Test
	public void visitSiteAsksThePhoneToOpenIt() throws Exception {
		Phone.start();
		final StringBuffer seen = new StringBuffer();
		// The URL given to the phone reaches the emulator's Message listeners; the lambda collects
		// their text for the await below.
		Message.addListener((level, title, text, throwable) -> seen.append(text));
		Phone.command("Посетить сайт");
		// endsWith lets the reported text have words before the URL.
		Phone.await("the URL", () -> seen.toString().endsWith("http://wap.photoshare.example"));
	}

	@Test
	public void pauseStopsTheViewfinderAndResumeRestartsIt() throws Exception {
		MobilographyMIDlet m = Phone.start();
		Player camera = (Player) m.cameraScreen.videoControl;
		// pauseApp and startApp are called directly through the emulator's MIDlet access; a paused
		// viewfinder should sit at PREFETCHED and a resumed one at STARTED.
		MIDletBridge.getMIDletAccess(m).pauseApp();
		assertEquals(Player.PREFETCHED, camera.getState());
		MIDletBridge.getMIDletAccess(m).startApp();
		assertEquals(Player.STARTED, camera.getState());
		Phone.awaitScreen(m.cameraScreen);
	}
}
