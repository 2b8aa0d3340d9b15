/*
 * Keeps a gallery of images with captions in two record stores, one holding image bytes and one
 * holding UTF-encoded captions, and shows them as a list of thumbnails. List row i, imageIds[i]
 * and textIds[i] describe the same entry, and adding, loading and deleting update all three
 * together. The static store handles are opened and closed around each operation, and the
 * record-level read and write helpers expect the matching store to be open already. Commands drive
 * the rest: selecting an entry loads its bytes and caption into the MIDlet and shows the preview,
 * and captions are edited in one shared text box.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Implicit list whose rows read ": caption" next to a 38-pixel-wide thumbnail; it also listens for
 * the caption editor's commands and for the delete-all confirmation form.
 */
final class GalleryList extends List implements CommandListener {
	
	private final MobilographyMIDlet midlet;
	
	Display display;
	
// Confirmation of deleting all photos
	private final Command yesCommand = new Command("Да", Command.OK, 1);	
	private final Command noCommand = new Command("Нет", Command.CANCEL, 1);	
	
// Editing of the photo message
	private final Command saveCommand = new Command("Сохранить", Command.OK, 1);	
	private final Command cancelCommand = new Command("Отмена", Command.CANCEL, 1);	
	
	private final Command backCommand = new Command("Назад", Command.BACK, 1);	
	private final Command selectCommand = new Command("Выбрать", Command.ITEM, 1);	
	private final Command messageCommand = new Command("Сообщение...", Command.ITEM, 2);	
	private final Command deleteCommand = new Command("Удалить", Command.ITEM, 3);
	private final Command deleteAllCommand = new Command("Удалить все", Command.SCREEN, 4);
	
	/**
	 * Image record ids in list order; static so the static store helpers can append to it and
	 * clear it.
	 */
	public static Vector imageIds = new Vector();
	/**
	 * Shared handle reassigned by each operation that opens the image store, and usable only
	 * between that open and its matching close.
	 */
	private static RecordStore imageStore = null;
	
	/**
	 * Caption record ids, aligned index by index with imageIds.
	 */
	public static Vector textIds = new Vector();
	private static RecordStore textStore = null;
	
	/**
	 * One caption editor reused for every entry; its Save and Cancel commands come back to
	 * commandAction.
	 */
	private TextBox editBox = null;
	public int selectedPosition = 0;   // 1..N or 0 if not selected
	
	GalleryList(MobilographyMIDlet m, Display d) {
		super("Галерея", Choice.IMPLICIT);
		midlet = m;
		display = d;
        System.out.println("Gallery construction ");
		editBox = new TextBox(null, "", 700, TextField.ANY);
		editBox.setMaxSize(editBox.getMaxSize());
		editBox.addCommand(saveCommand);
		editBox.addCommand(cancelCommand);
		editBox.setCommandListener(this);
		// The list is filled from the stores before the commands are attached, so existing records
		// show on first display.
		loadGallery();

		addCommand(backCommand);
		addCommand(selectCommand);
		addCommand(messageCommand);
		addCommand(deleteCommand);
		addCommand(deleteAllCommand);
		setCommandListener(this);
	}
	
	/**
	 * Emptiness is judged by the image ids alone, not by the number of rows shown.
	 */
	public final boolean isEmpty() {
		if (imageIds.size() == 0) return true;
		return false;
	}
	
	/**
	 * Reads the highlighted entry's image bytes and caption into the MIDlet and switches to the
	 * preview; with no selection (index -1) it does nothing.
	 */
	public final void openSelected() {
		
		int n = getSelectedIndex();
		if (n >= 0) {
			try {
				// Stored 1-based so that 0 can mean nothing is selected.
				selectedPosition = n + 1;
				// The status text is set only while loading and is cleared after either outcome
				// below.
				midlet.cameraScreen.statusText = "Загрузка мобилографии...";
				int id = ((Integer)imageIds.elementAt(n)).intValue();
				midlet.imageBytes = readImage(id);   // get data bytes 
				id = ((Integer)textIds.elementAt(n)).intValue();
				midlet.previewScreen.setMessage(readText(id));   // set message
				midlet.showPreview();
			} catch (IOException io) {
				io.printStackTrace();
			} catch (OutOfMemoryError e) {
				Alert a = new Alert(midlet.cameraScreen.appTitle,  
								"Недостаточно памяти для загрузки мобилографии.",
								null, AlertType.ERROR);
				a.setTimeout(Alert.FOREVER);
				display.setCurrent(a, this);
			}
			midlet.cameraScreen.statusText = null;
		}
	}		
	
	/**
	* Respond to commands
	*/
	public final void commandAction(Command c, Displayable d) {
	
		// While a load thread runs, every command is dropped, so a second select or a delete can't
		// change the vectors while that load reads them.
		if (MobilographyMIDlet.working) {
			System.out.println("Working now...  ignore commandAction ");
			return;
		}
		System.out.println(c.getLabel());
				
		if (c == List.SELECT_COMMAND || c == selectCommand) {
	        System.out.println(" gallery SELECT_COMMAND");
			// Loading runs on its own thread so that reading image bytes doesn't block the command
			// callback. working is set before the thread starts and cleared however the load ends.
			class Loader implements Runnable {
			    public void start() {
            		MobilographyMIDlet.working = true;
              		Thread t = new Thread(this);
              		t.start();
            	}
            	public void run() {
            		try {
                    openSelected();
            		} finally {
                    MobilographyMIDlet.working = false;
            		}
                }
            }
            Loader loader = new Loader();
            loader.start();
		}
		
		// Редактирование подписи
		else if (c == saveCommand) {
			// Get the selected entry.
			int n = getSelectedIndex();
			String s = editBox.getString();
			// Index n is valid here because the editor is reached only through the message
			// command, which returns when nothing is selected.
			int id = ((Integer)textIds.elementAt(n)).intValue();
			try {
				textStore = RecordStore.openRecordStore("strgallerydb", true);
				// the record id may change if the record has to be re-added
				int newId = writeTextRecord(id, s);
				textStore.closeRecordStore();
				// Keeps textIds pointing at the record that actually holds the caption.
				if (newId != id) textIds.setElementAt(new Integer(newId), n);
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
			set(n, ": " + s, getImage(n));
			// Goes back to the list after the row is relabelled, even when writing the caption
			// failed.
			display.setCurrent(this);
		}
		
		// Редактирование подписи
		else if (c == cancelCommand) {
			display.setCurrent(this);
		}
		
		// Редактирование подписи
		else if (c == this.messageCommand) {
		
            System.out.println(" gallery editCommand");
            // getSelectedIndex is -1 when the list is empty, and there is nothing to edit.
            if (getSelectedIndex() < 0) return;
            String s = getString(getSelectedIndex());
            System.out.println(s);
           // Rows read ": caption", so the first two characters are dropped: ": hi" gives "hi",
           // and a row of just ": " (length 2) gives an empty caption.
           if (s.length() < 3) editBox.setString("");
            else editBox.setString(s.substring(2));
			display.setCurrent(editBox);
			
		} else if (c == backCommand) {
		
            System.out.println(" gallery backCommand");
            // Leaving the gallery clears the selection.
            selectedPosition = 0;
			midlet.showCamera();
			
		} else if (c == deleteCommand) {
		
			System.out.println(" gallery deleteCommand");
			// deleteAt ignores -1, so Delete on an empty list does nothing.
			int selectedId = getSelectedIndex();
			deleteAt(selectedId);
			
		} else if (c == deleteAllCommand) {
		
            System.out.println(" gallery deleteAllCommand");
			// Delete-all asks first; its Yes and No come back to this same listener and are
			// handled further down.
			Form form = new Form(midlet.cameraScreen.appTitle);
			form.append("\nВы действительно хотите удалить все мобилографии из Галереи?");
			form.addCommand(yesCommand);
			form.addCommand(noCommand);
			form.setCommandListener(this);
			display.setCurrent(form);
			
		} else if (c ==  yesCommand) {
		
			// Removes both record stores outright; the next open with create set to true makes
			// them again, empty.
			deleteStores();
			while (this.size() > 0) delete(0);
			// List rows and both id vectors are cleared together so that they stay aligned.
			imageIds.removeAllElements(); 
			textIds.removeAllElements(); 
			selectedPosition = 0;
			midlet.showCamera();
			
		} else if (c == noCommand) {
			display.setCurrent(this);
		}

	}
	
	/**
	 * deleteAt - удаляет запись с данным номером из списка и из базы данных
	 * @param selected - номер записи (отсчет от нуля)
	 */
	public final void deleteAt(int selected) {
		// Deletes the two records first, then the list row and both vector entries at the same
		// index, keeping all three aligned.
		if (selected >= 0) {
			deleteRecords(((Integer)imageIds.elementAt(selected)).intValue(),
				((Integer)textIds.elementAt(selected)).intValue());
			delete(selected);
			imageIds.removeElementAt(selected);
			textIds.removeElementAt(selected);
		}
	}
	
	/**
	 * Scales the image to 38 pixels wide, keeping the aspect ratio, by nearest-pixel sampling:
	 * 640x480 gives 38x28, since 480*38/640 = 28.5 truncates to 28.
	 */
	private synchronized Image makeThumbnail(Image img) {
		
		int w0 = img.getWidth();
		int h0 = img.getHeight();
		int w1 = 38;
		int h1 = h0 * w1 / w0;
		Image qImg = Image.createImage(w1, h1);
		Graphics g = qImg.getGraphics();
		for (int y=0; y<h1; y++) {
			for (int x=0; x<w1; x++) {
				// Each target pixel is drawn by clipping to it and shifting the whole source so
				// that source pixel x*w0/w1 lands on x; for x = 10 and w0 = 640 that is column
				// 168, drawn at offset -158.
				g.setClip(x, y, 1, 1);
				g.drawImage(img, x-x*w0/w1, y-y*h0/h1, Graphics.TOP|Graphics.LEFT);
			}
		}
		// Returns an immutable copy of the drawn thumbnail.
		qImg = Image.createImage(qImg);
		return qImg;
	}
	
	/**
	 * Saves the image, then the caption, each appending its id to its vector, and only then
	 * appends the row, so the row index matches both vectors; returns false if either save fails.
	 */
	public final boolean addEntry(byte[] aBytes, String aString) {
		int id = 0;
		int sId = 0;
		try {
			System.out.println("Gallery->addToGallery image and string <" + aString + ">");
			id = saveImage(aBytes);
			if (id <= 0) return false;     // cant add image
			System.out.println("Gallery-> image id <" + id + ">");
			// RMS record ids start at 1, so setRecord fails for id 0 in writeTextRecord and the
			// caption is added as a new record.
			sId = saveText(aString, 0);
			if (sId <= 0) {
				// Rolls back the image so that it is not left without a caption; deleteImageRecord
				// drops the last imageIds entry, which is the one just added.
				deleteImageRecord(id);
				return false;     // cant add text
			}
			System.out.println("Gallery-> string id <" + sId + ">");
			Image img = Image.createImage(aBytes, 0, aBytes.length);
			this.append(": " + aString, makeThumbnail(img));
			return true;    
		} catch (IOException io) {
			System.out.println("addToGallery  ->  IOException ");
			io.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Rebuilds the list from the stores and returns the number of rows it meant to show.
	 */
	public final synchronized int loadGallery() {
		
		System.out.println("LoadGalleryToList-> clear previous ");
		while (this.size() > 0) delete(0);    // clear previous selected items
		int textCount = 0;
		int imageCount = 0;
		int num = 0;
		int id = 0;
		int sId = 0;
		
		System.out.println("prepareRecordIds...");
		// Both id vectors are refilled from scratch before any row is built.
		imageCount = loadImageIds();     // add all images
		textCount = loadTextIds();      // add all strings for above images
		num = imageCount;
		if (num == 0) return 0;    // no images
		// Pairs the i-th image id with the i-th caption id; with 5 images and 4 captions, only 4
		// rows are built.
		if (textCount < imageCount) num = textCount;    // no strings for all images
		
		// fill list...
		System.out.println("...fill list...");
		try {
			// Both stores stay open for the whole loop because the record readers called inside it
			// expect them open.
			imageStore = RecordStore.openRecordStore("gallerydb", true);
			textStore = RecordStore.openRecordStore("strgallerydb", true);
			for (int i = 1; i <= num; i++) {
				System.out.println("add to list at pos " + i);
				// add to list
				sId = ((Integer)textIds.elementAt(i-1)).intValue();
				String s = readTextRecord(sId);
				
				id = ((Integer)imageIds.elementAt(i-1)).intValue();
				
				byte[] aBytes = readImageRecord(id);
				
				Image img = Image.createImage(aBytes, 0, aBytes.length);
				this.append(": " + s, makeThumbnail(img));
			}
			imageStore.closeRecordStore();
			textStore.closeRecordStore();
		} catch (IOException io) {
			System.out.println("LoadGalleryToList  IOException");
			io.printStackTrace();
		
		} catch (RecordStoreException e) {
			System.out.println("LoadGalleryToList  RecordStoreException");
			e.printStackTrace();
		}
		return num;
	}
	
	/**
	 * Clears imageIds and refills it with every record id in the image store, in enumeration
	 * order; returns the store's record count, or 0 if the store fails.
	 */
	private static final synchronized int loadImageIds() {
		int recordNum = 0;
		try {  
			imageIds.removeAllElements();    // clear previous
			imageStore = RecordStore.openRecordStore("gallerydb", true);
			recordNum = imageStore.getNumRecords();
			System.out.println("prepareRecordIds=" + recordNum);
			if (recordNum > 0) {
				// Найдем все записи в базе данных
				RecordEnumeration renum = imageStore.enumerateRecords(null, null, false);
				// Запомним id каждой найденной записи
				while (renum.hasNextElement()) {
					int id = renum.nextRecordId();
					imageIds.addElement(new Integer(id));
					System.out.println("recordIDs add id=" + id);
				}
			}
			imageStore.closeRecordStore();
		} catch (RecordStoreException e) {
			System.out.println("  RecordStoreException in prepareRecordIds");
			e.printStackTrace();
			return 0;
		}
		return recordNum;
	}
	
	/**
	 * Works like loadImageIds, but for the caption store and textIds.
	 */
	private static final synchronized int loadTextIds() {
		int recordNum = 0;
		try {  
			textIds.removeAllElements();    // clear previous
			textStore = RecordStore.openRecordStore("strgallerydb", true);
			recordNum = textStore.getNumRecords();
			System.out.println("prepareRecordIdstr=" + recordNum);
			if (recordNum > 0) {
				// Найдем все записи в базе данных
				RecordEnumeration renum = textStore.enumerateRecords(null, null, false);
				// Запомним id каждой найденной записи
				while (renum.hasNextElement()) {
					int id = renum.nextRecordId();
					textIds.addElement(new Integer(id));
					System.out.println("recordIDstr add id=" + id);
				}
			}
			textStore.closeRecordStore();
		} catch (RecordStoreException e) {
			System.out.println("  RecordStoreException in prepareRecordIdstr");
			e.printStackTrace();
			return 0;
		}
		return recordNum;
	}
	
	/**
	 * Deletes the image record with the given id, then removes the last imageIds entry, which
	 * matches only when that id was appended last, as in addEntry.
	 */
	public final void deleteImageRecord(int id) {
            /** Удаляет последнее изображение в списке и базе данных
        	*/
		try {
			imageStore = RecordStore.openRecordStore("gallerydb", true);
			System.out.println("deleteRecord... id=" + id);
			imageStore.deleteRecord(id);
			imageStore.closeRecordStore();
			imageIds.removeElementAt(imageIds.size()-1);
		} catch (RecordStoreException e) {
			System.out.println("deleteImageFromGallery  ->  RecordStoreException");
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes one image record and one caption record by id; the vectors and list rows are left to
	 * the caller, as deleteAt does.
	 */
	private static final void deleteRecords(int imageId, int textId) {
            /** удаляет изображение и строку из базы данных */
		try {
			imageStore = RecordStore.openRecordStore("gallerydb", true);
			textStore = RecordStore.openRecordStore("strgallerydb", true);
			imageStore.deleteRecord(imageId);
			textStore.deleteRecord(textId);
			imageStore.closeRecordStore();
			textStore.closeRecordStore();
		} catch (RecordStoreException e) {
			System.out.println("deleteFromGallery  ->  RecordStoreException");
			e.printStackTrace();
		}
	}
	
	private static final void deleteStores() {
            /** Удаляет обе базы данных Галереи */
		try {
			// Under the record store rules this fails if the store does not exist or is still
			// open.
			RecordStore.deleteRecordStore("gallerydb");
			RecordStore.deleteRecordStore("strgallerydb");
		} catch (RecordStoreException e) {
			System.out.println("deleteGallery  ->  RecordStoreException");
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the image store, appends aBytes as a new record and adds its id to imageIds; returns 0
	 * when nothing was written.
	 */
	public static final int saveImage(byte[] aBytes) throws IOException {
            /** Сохраняет в базе галереи изображение из массива байтов,
				возвращает id сохраненной записи.
        	*/
		int id = 0;
		try {
			imageStore = RecordStore.openRecordStore("gallerydb", true);
			System.out.println("addImageToGallery");
			id = writeImageRecord(aBytes);    // to end of base
			System.out.println("image saved at " + id);
			imageStore.closeRecordStore();
			System.out.println("close RecordStore");
			if (id > 0) imageIds.addElement(new Integer(id));
		} catch (IOException io) {
			System.out.println("addToGallery  ->  IOException ");
			io.printStackTrace();
		} catch (RecordStoreException e) {
			System.out.println("addToGallery  ->  RecordStoreException");
			e.printStackTrace();
		}
		return id;
	}
	
	public static final byte[] readImage(int aId) throws IOException {
            /** Получает изображение из базы галереи по заданному номеру id.
        	*/
		try {
			imageStore = RecordStore.openRecordStore("gallerydb", true);
			System.out.println("getImageFromGallery  id=" + aId);
			// The buffer starts at 30 bytes and is replaced by one of the record's size when the
			// record is larger, because getRecord needs room for the whole record.
			byte[] buf = new byte[30];
			int size = 0;
			size = imageStore.getRecordSize(aId);
			if (size > buf.length) buf = new byte[size];
			System.out.println("  call getRecord...");
			imageStore.getRecord(aId, buf, 0);
			System.out.println("  Image record size is " + buf.length);
			imageStore.closeRecordStore();
			System.out.println("close RecordStore");
			return buf;
		} catch (RecordStoreNotFoundException e) {
			System.out.println(" RecordStoreNotFoundException in getImageFromGallery ");
		} catch (RecordStoreException e) {
			System.out.println("  RecordStoreException in getImageFromGallery");
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Opens the caption store and writes through writeTextRecord, so anId 0 adds a new record; any
	 * positive id that comes back is appended to textIds.
	 */
	public static final int saveText(String aString, int anId) throws IOException {
            /** Сохраняет в базе галереи строку. Возвращает id сохраненной записи.
        	*/
		int id = 0;
		try {
			textStore = RecordStore.openRecordStore("strgallerydb", true);    
			System.out.println("addStringToGallery   id=" + anId);
			id = writeTextRecord(anId, aString);    // to end of base
			System.out.println("string saved at " + anId);
			textStore.closeRecordStore();
			System.out.println("close RecordStore");
			if (id > 0) textIds.addElement(new Integer(id));
		} catch (RecordStoreException e) {
			System.out.println("addToGallery  ->  RecordStoreException");
			e.printStackTrace();
		}
		return id;
	}
	
	/**
	 * Opens the caption store around readTextRecord; returns an empty string if opening or closing
	 * the store fails.
	 */
	public static final String readText(int aId) {
            /** Получает строку из базы галереи с указанным номером id.
        	*/
		try {
			textStore = RecordStore.openRecordStore("strgallerydb", true);    
			String s = readTextRecord(aId);
			textStore.closeRecordStore();
			return s;
		} catch (RecordStoreException e) {
			System.out.println("getStringFromGallery  ->  RecordStoreException ");
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * textStore must already be open; captions are written with writeUTF as a two-byte length
	 * followed by modified UTF-8, so "hi" takes 4 bytes.
	 */
	public static final int writeTextRecord(int aId, String s) {
		/** записывает строку s в указанную запись aId из открытой рмс textStore. 
		Если такой не существует, то добавляет в конец.  Возвращает id сохраненной записи */
		
		int id = aId;
		try {
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			DataOutputStream ds = new DataOutputStream(bs);
			ds.writeUTF(s);
			ds.flush();
			byte[] buf = bs.toByteArray();
			System.out.println(s + "    byte[] length = " + buf.length + "   id=" + aId);
			try {
				System.out.println("  set setRecord ");
				// setRecord fails for an id that does not exist, such as 0, and the fallback adds
				// the bytes as a new record whose id is returned instead.
				textStore.setRecord(aId, buf, 0, buf.length);
			} catch (RecordStoreException rse) {
				System.out.println("  add setRecord ");
				id = textStore.addRecord(buf, 0, buf.length);
			}
		} catch (RecordStoreException re) {
			System.out.println("putStringToRMS->  RecordStoreException ");
			re.printStackTrace();
		} catch (IOException e) {
			System.out.println("putStringToRMS->  IOException ");
			e.printStackTrace();
		}
		return id;
	}
	
	/**
	 * Expects textStore to be open; returns "" if the record can't be read or decoded.
	 */
	public static synchronized final String readTextRecord(int aId) {
            /** Получает строку из рмс textStore с указанным номером id.
        	*/
		String s = "";
		try {
			int size = 0;
			byte[] buf = new byte[30];
			size = textStore.getRecordSize(aId);
			// A record over 30 bytes gets a buffer twice its size; readUTF stops at the length
			// stored in the first two bytes, so the extra space is never read.
			if (size > buf.length) buf = new byte[size*2];
			System.out.println("  call getRecord...");
			textStore.getRecord(aId, buf, 0);
			ByteArrayInputStream ba = new ByteArrayInputStream(buf);
			DataInputStream dis = new DataInputStream(ba);
			System.out.println("  call readUTF...");
			s = dis.readUTF();
			System.out.println("  Ok. rec " + aId + " --- " + s);
		} catch (RecordStoreNotFoundException e) {
			System.out.println("getStringFromRMS->  RecordStoreNotFoundException ");
			e.printStackTrace();
		} catch (IOException io) {
			System.out.println("getStringFromRMS  IOException ");
			io.printStackTrace();
		} catch (RecordStoreException se) {
			System.out.println("getStringFromRMS  RecordStoreException");
			se.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Expects imageStore to be open, as loadGallery arranges; returns null if the record can't be
	 * read.
	 */
	public static synchronized final byte[] readImageRecord(int aId) throws IOException {
            /** Получает информацию из рмс imageStore с указанным номером id.
        	*/
		try {
			byte[] buf = new byte[30];
			int size = 0;
			size = imageStore.getRecordSize(aId);
			if (size > buf.length) buf = new byte[size];
			System.out.println("  call getRecord...");
			imageStore.getRecord(aId, buf, 0);
			System.out.println("  Image record size is " + buf.length);
			return buf;
		} catch (RecordStoreNotFoundException e) {
			System.out.println(" RecordStoreNotFoundException in getBytesToRMS ");
		} catch (RecordStoreException e) {
			System.out.println("  RecordStoreException in getBytesToRMS");
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Expects imageStore to be open, as saveImage arranges; returns the new record id, or 0 if
	 * adding fails.
	 */
	public static final int writeImageRecord(byte[] aBuf) throws IOException {
		/** записывает массив байтов aBuf в конец из открытой рмс imageStore. 
		Возвращает id сохраненной записи */
		
		int id = 0;
		try {
			System.out.println("  add setRecord ");
			id = imageStore.addRecord(aBuf, 0, aBuf.length);
			return id;
		} catch (RecordStoreNotFoundException e) {
			System.out.println("putBytesToRMS RecordStoreNotFoundException ");
		} catch (RecordStoreException re) {
			System.out.println("putBytesToRMS->  RecordStoreException ");
			re.printStackTrace();
		}
		return 0;
	}
}
