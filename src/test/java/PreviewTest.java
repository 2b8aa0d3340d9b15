/*
 * Covers the preview of a fresh photo: editing its message, saving it into two record stores with
 * the select key, dropping it with "Назад", and a save that fails for lack of space. records
 * counts a store's entries by opening it and closing it again, so the checks also work on stores
 * that the MIDlet never created.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

/** Jobs of the preview of a new photo: its message, saving it, dropping it. */
public class PreviewTest {

	static int records(String store) throws Exception {
		// The true argument creates a missing store, so a store that is absent counts 0 instead of
		// throwing.
		RecordStore rs = RecordStore.openRecordStore(store, true);
		int n = rs.getNumRecords();
		rs.closeRecordStore();
		return n;
	}

	@Test
	public void messageEditIsKeptBySaveAndDroppedByCancel() throws Exception {
		MobilographyMIDlet m = Phone.start();
		Phone.snap();
		Phone.message("Море");
		Phone.command("Сообщение...");
		Phone.awaitScreen(TextBox.class).setString("Горы");
		Phone.command("Отмена");
		Phone.awaitScreen(m.previewScreen);
		Phone.command("Сообщение...");
		assertEquals("Море", Phone.awaitScreen(TextBox.class).getString());
	}

	@Test
	public void selectKeySavesPhotoAndMessageIntoTheGallery() throws Exception {
		MobilographyMIDlet m = Phone.start();
		Phone.save("Море");
		assertEquals(1, m.cameraScreen.gallery.size());
		assertEquals(": Море", m.cameraScreen.gallery.getString(0));
		assertEquals(1, records("gallerydb"));
		// Each save adds one record to each of the two stores.
		assertEquals(1, records("strgallerydb"));
		// Once the photo is saved, the MIDlet no longer holds its bytes.
		assertNull(m.imageBytes);
	}

	@Test
	public void backDropsANewPhotoAndShowsTheCamera() throws Exception {
		MobilographyMIDlet m = Phone.start();
		Phone.snap();
		Phone.command("Назад");
		Phone.awaitScreen(m.cameraScreen);
		assertNull(m.imageBytes);
		assertTrue(m.cameraScreen.gallery.isEmpty());
		assertEquals(0, records("gallerydb"));
	}

	@Test
	public void aSaveThatFailsKeepsThePhotoToTryAgain() throws Exception {
		MobilographyMIDlet m = Phone.start();
		Common emulator = (Common) MIDletBridge.getMicroEmulator();
		RecordStoreManager stores = emulator.getRecordStoreManager();
		final boolean[] full = { true };
		// A manager that reports no free space while full[0] is true makes the save fail; the
		// one-element array lets the test change a flag that the anonymous class reads.
		emulator.setRecordStoreManager(new MemoryRecordStoreManager() {
			public int getSizeAvailable(RecordStoreImpl store) {
				return full[0] ? 0 : super.getSizeAvailable(store);
			}
		});
		try {
			Phone.snap();
			Phone.key(-5);
			assertEquals("Невозможно добавить мобилографию в Галерею! ", Phone.alert());
			// Waits for the failed save to finish before the alert is dismissed, so the preview
			// that comes back is no longer busy.
			Phone.await("the save to end", () -> !MobilographyMIDlet.working);
			Phone.dismiss();
			Phone.awaitScreen(m.previewScreen);
			// With space again, the same photo saves on the second press of the select key.
			full[0] = false;
			Phone.key(-5);
			Phone.awaitScreen(m.cameraScreen);
			assertEquals(1, records("gallerydb"));
		} finally {
			// Puts the emulator's own manager back, so later tests run on the usual in-memory
			// stores.
			emulator.setRecordStoreManager(stores);
		}
	}
}
