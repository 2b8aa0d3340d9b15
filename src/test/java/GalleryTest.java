/*
 * Works the gallery through Phone. Photos are saved with messages, the MIDlet is restarted on the
 * same record stores, and the test checks the list, whose entries read ": " followed by the
 * message, along with the preview and the message box. open goes from the camera screen to the
 * gallery and returns it, and the commands that follow act on the entry selected in the list.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** Jobs of the gallery: browsing it, its upkeep, and that it survives a restart. */
public class GalleryTest {

	/**
	 * Must be called while the camera screen, which carries the "Галерея..." command, is shown.
	 */
	static GalleryList open(MobilographyMIDlet m) throws Exception {
		Phone.command("Галерея...");
		Phone.awaitScreen(m.cameraScreen.gallery);
		return m.cameraScreen.gallery;
	}

	@Test
	public void savedPhotosAreListedAfterARestartAndOpenInThePreview() throws Exception {
		MobilographyMIDlet m = Phone.start();
		Phone.command("Галерея...");
		// An empty gallery shows this alert instead of the list, and then the camera screen
		// returns.
		assertEquals("Галерея пуста!", Phone.alert());
		Phone.awaitScreen(m.cameraScreen);
		byte[] photo = Phone.save("Море");
		m = Phone.restart();
		GalleryList gallery = open(m);
		assertEquals(1, gallery.size());
		assertEquals(": Море", gallery.getString(0));
		Phone.command("Выбрать");
		Phone.awaitScreen(m.previewScreen);
		// The preview gets the stored bytes exactly as they were saved.
		assertArrayEquals(photo, m.imageBytes);
		Phone.command("Сообщение...");
		assertEquals("Море", Phone.awaitScreen(TextBox.class).getString());
		Phone.command("Отмена");
		Phone.awaitScreen(m.previewScreen);
		Phone.command("Назад");
		Phone.awaitScreen(gallery);
		Phone.command("Назад");
		Phone.awaitScreen(m.cameraScreen);
	}

	@Test
	public void messageEditAndDeleteChangeTheStoresAndAnEmptyListHasNoMessage() throws Exception {
		MobilographyMIDlet m = Phone.start();
		Phone.save("Один");
		Phone.save("Два");
		GalleryList gallery = open(m);
		// Index 1 is the second photo saved, "Два", as the message box below confirms.
		gallery.setSelectedIndex(1, true);
		Phone.command("Сообщение...");
		TextBox box = Phone.awaitScreen(TextBox.class);
		assertEquals("Два", box.getString());
		box.setString("Три");
		Phone.command("Сохранить");
		Phone.awaitScreen(gallery);
		gallery.setSelectedIndex(0, true);
		// Deletes "Один" at index 0; after the restart only "Три" is left, which shows that both
		// the edit and the delete reached the stores.
		Phone.command("Удалить");
		m = Phone.restart();
		gallery = open(m);
		assertEquals(1, gallery.size());
		assertEquals(": Три", gallery.getString(0));
		// Deleting the last entry leaves an empty list, where "Сообщение..." opens nothing and the
		// gallery stays on screen.
		Phone.command("Удалить");
		Phone.command("Сообщение...");
		assertSame(gallery, Phone.current());
	}

	@Test
	public void deleteAllAsksAndOnlyYesEmptiesTheGallery() throws Exception {
		MobilographyMIDlet m = Phone.start();
		Phone.save("Один");
		GalleryList gallery = open(m);
		Phone.command("Удалить все");
		Phone.form();
		Phone.command("Нет");
		Phone.awaitScreen(gallery);
		assertEquals(1, gallery.size());
		Phone.command("Удалить все");
		Phone.form();
		Phone.command("Да");
		Phone.awaitScreen(m.cameraScreen);
		// "Да" empties the list in memory at once, and the restart below shows the stores are
		// empty too.
		assertTrue(gallery.isEmpty());
		assertEquals(0, Phone.restart().cameraScreen.gallery.size());
	}

	@Test
	public void aSavedPhotoIsDeletedFromThePreviewAndNotSavedAgain() throws Exception {
		MobilographyMIDlet m = Phone.start();
		Phone.save("Один");
		Phone.save("Два");
		GalleryList gallery = open(m);
		Phone.command("Выбрать");
		Phone.awaitScreen(m.previewScreen);
		// In the preview of a photo that is already stored, the select key does not save it again:
		// after half a second the count is still 2.
		Phone.key(-5);
		Thread.sleep(500);
		assertEquals(2, gallery.size());
		// "Удалить" in the preview deletes the opened entry at index 0 and goes back to the
		// gallery.
		Phone.command("Удалить");
		Phone.awaitScreen(gallery);
		assertEquals(1, gallery.size());
		assertEquals(": Два", gallery.getString(0));
	}
}
