import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet that owns the camera, settings and preview screens and the bytes of the current snapshot.
 * The screens are built only on the first startApp.
 */
public class MobilographyMIDlet extends MIDlet {
	
	public String contactEmail = "photos@photo-gallery.example";   // address mobilographies are sent to
	
	public CaptureCanvas cameraScreen = null;  // Camera screen 
	public PhotoCanvas previewScreen = null;   // snapshot preview screen
	
	public boolean busy = false;
	public static boolean working = false;

	public byte[] imageBytes;   // byte array with most recent snaphot
	
	public SettingsForm menu = null;
	
	/** MIDlet constructor */	
	public MobilographyMIDlet() {
	}
	
  /** this MIDlet entry point */
	public final void startApp() {
		
		// getCurrent is null only before any screen has been set, so this tells a first launch
		// from a resume after pauseApp.
		Displayable curScreen = Display.getDisplay(this).getCurrent();
		if (curScreen == null) {
			cameraScreen = new CaptureCanvas(this, Display.getDisplay(this));
			menu = new SettingsForm(this, Display.getDisplay(this), cameraScreen);
			previewScreen = new PhotoCanvas(this, Display.getDisplay(this));
			// Without video capture the constructor's alert, which says so, stays current.
			if (System.getProperty("supports.video.capture") != null)
			Display.getDisplay(this).setCurrent(cameraScreen);
			cameraScreen.startPreview();
			try {
				// A tiny test snapshot checks at startup that the camera and permission work, and
				// the result is discarded. A failure is stored as the camera screen's error title
				// and message, not thrown.
				cameraScreen.videoControl.getSnapshot("encoding=jpeg&width=4&height=3");
			} catch (MediaException m) {
				m.printStackTrace();
				cameraScreen.errorTitle = "Ошибка камеры:";
				cameraScreen.errorMessage = m.getMessage();
			} catch (SecurityException s){
				s.printStackTrace();
				cameraScreen.errorTitle = "Ошибка защиты:";
				cameraScreen.errorMessage = s.getMessage();
			} catch (Exception e) {
				e.printStackTrace();
				cameraScreen.errorTitle = "Ошибка:";
				cameraScreen.errorMessage = "Нет объекта камеры";
			}
			// The test snapshot never becomes the current photo.
			imageBytes = null;
		} else {
			// pauseApp stopped the viewfinder only when the camera screen was current, so only
			// then is it restarted.
			if (curScreen == cameraScreen) {
				cameraScreen.startPreview();
			}
			Display.getDisplay(this).setCurrent(curScreen);
		}
	}
	/** Called when MIDlet is paused */
	public final void pauseApp() {
		// Stops the viewfinder while paused. startApp restarts it on resume.
		if (Display.getDisplay(this).getCurrent() == cameraScreen) {
			cameraScreen.stopPreview();
		}
	}
	/** Called before the MIDlet is terminated */
	public final void destroyApp(boolean unconditional) {
		if (Display.getDisplay(this).getCurrent() == cameraScreen) {
			cameraScreen.stopPreview();
		}
	}
	
	/**
	 * Sends text to contactEmail through the fixed server, using the sender address and password from
	 * the settings form.
	 */
	public final void sendMessage(String text) {
		String from = menu.myEmail.getString();
		String dest = contactEmail;
		String server = "photo-gallery.example";
		String password = menu.sitePassword.getString();
		MailSender sender = new MailSender(this, Display.getDisplay(this),
			server, from, dest, text, password, 0);
		sender.send();
	}
	
	/**
	 * If the saved addresses can't be loaded, the screen is not opened and the current screen
	 * stays.
	 */
	public final void openShareScreen(String text) {
		try {
			String from = menu.myEmail.getString();
			String friend = menu.friendEmail.getString();
			String server = menu.smtpServer.getString();
			String password = menu.sitePassword.getString();
			String[] addresses = SettingsForm.loadRecentEmails(true);
			RecipientForm aForm = new RecipientForm(this, Display.getDisplay(this), 
					server, from, friend, text, password, addresses);
			Display.getDisplay(this).setCurrent(aForm);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/** 
	 * Открывает окно предпросмотра
	 */
	final void showPreview() {
		// The viewfinder is stopped before the preview screen replaces it. showCamera restarts it.
		cameraScreen.stopPreview();
		previewScreen.setPhoto(imageBytes);
		Display.getDisplay(this).setCurrent(previewScreen);
		previewScreen.repaint();
	}
	
	/** 
	 * Открывает окно видоискателя
	 */
	final void showCamera() {
		// Drops the preview's reference to the photo before going back to the viewfinder.
		previewScreen.setPhoto(null);
		Display.getDisplay(this).setCurrent(cameraScreen);
		cameraScreen.startPreview();
	}
	
	/**
	 * Добавляет изображение в Галерею
	 * @param s строка с описанием изображения
	 */
	public final void saveToGallery(String s) {
		// On failure imageBytes is kept and a 2000 ms alert is shown, so the photo is not lost. On
		// success the bytes are cleared.
		boolean res = cameraScreen.gallery.addEntry(imageBytes, s);
		String msgt = cameraScreen.appTitle;
		if (res == false) {
			String msgc = "Невозможно добавить мобилографию в Галерею! ";
			Alert alert = new Alert(msgt, msgc, null, AlertType.ERROR);
			alert.setCommandListener(previewScreen);
			alert.setTimeout(2000);
			Display.getDisplay(this).setCurrent(alert);
		} else {
			showCamera();
			imageBytes = null;
		}
	}
	
	/**
	 * Возвращает ссылку на байтовый массив со снимком
	 * @return массив байтов
	 */
	public final byte[] getImageBytes(int aSize) {
		// aSize is not used. The shared array itself is returned.
		return imageBytes;
	}
	
}
