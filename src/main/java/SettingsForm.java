/*
 * Edits and stores the mail settings and keeps a list of recently used recipient addresses. Seven
 * strings live in the "camerashootdb" store at record IDs 1 to 7: own address, friend's address,
 * name, password, the two function-key digits, and SMTP server. Recent addresses live one per
 * record in "recentdb". Every string goes through writeRecord in writeUTF form and comes back
 * through readRecord. The constructor builds the form and calls loadSettings, which fills the
 * fields and the saved copies; the back command saves on a new thread, compares with those copies,
 * reloads and shows the camera.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Manage email settings.
 */
public final class SettingsForm extends Form
		implements CommandListener {

	/**
	 * Static handles reused by the static helpers and the instance methods; each method opens the
	 * store it needs before use.
	 */
	static RecordStore cameraStore;
	static RecordStore recentStore;

	private final Command backCommand = new Command("Назад", Command.BACK, 1);

	TextField myEmail;
	TextField sitePassword;
	TextField friendEmail;
	TextField senderName;
	TextField smtpServer;


	/**
	 * Values as last read from the store. saveSettings and saveAndExit compare the fields against
	 * them to detect edits, and saveAndExit reads them again after a save.
	 */
	String savedEmail = "";
	String savedPassword = "";
	String savedFriendEmail = "";
	String savedSmtpServer = "";
	String savedSenderName = "";
	String savedSendToSite = "1";
	String savedSendToFriend = "2";
	/**
	 * Static and public, so these digit fields and their values are shared by every SettingsForm
	 * and readable from other classes; each holds one numeric character, 1 and 2 by default.
	 */
	public final static TextField sendToSite = new TextField(null,"1",1,TextField.NUMERIC);
	public final static TextField sendToFriendAndSite = new TextField(null,"2",1,TextField.NUMERIC);

	CaptureCanvas canvas;
	MobilographyMIDlet midlet;

	/**
	 * Build the settings form and load the stored values.
	 */
	SettingsForm(
		MobilographyMIDlet midlet,
		Display display,
		CaptureCanvas canvas) {
		
        super("Настройки");
        this.canvas=canvas;
        this.midlet = midlet;
        
        myEmail = new TextField(null, "",60,TextField.EMAILADDR);
        sitePassword = new TextField(null, "", 60,TextField.PASSWORD);
        friendEmail = new TextField(null, "",60,TextField.EMAILADDR);
        senderName = new TextField(null, "",80,TextField.ANY);
        smtpServer = new TextField(null, "", 80,TextField.ANY);

        myEmail.setLayout(Item.LAYOUT_2 | Item.LAYOUT_SHRINK | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_TOP);
        sitePassword.setLayout(Item.LAYOUT_2 | Item.LAYOUT_SHRINK | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_TOP);
        friendEmail.setLayout(Item.LAYOUT_2 | Item.LAYOUT_SHRINK | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_TOP);
        senderName.setLayout(Item.LAYOUT_2 | Item.LAYOUT_SHRINK | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_TOP);
        smtpServer.setLayout(Item.LAYOUT_2 | Item.LAYOUT_SHRINK | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_TOP);
        sendToSite.setLayout(Item.LAYOUT_2 | Item.LAYOUT_SHRINK | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_TOP);
        sendToFriendAndSite.setLayout(Item.LAYOUT_2 | Item.LAYOUT_SHRINK | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_TOP);
        // A width and height of -1 leave the preferred size unlocked, so the layout sizes these
        // fields itself.
        sendToSite.setPreferredSize(-1,-1);
        sendToFriendAndSite.setPreferredSize(-1,-1);

        append("Мой Email:");
        append(myEmail);
        append("Пароль на сайт:");
        append(sitePassword);
        append("Мой сервер SMTP:");
        append(smtpServer);
        append("Email друга:");
        append(friendEmail);
        append("Название:");
        append(senderName);
        StringItem label = new StringItem("Функциональные кнопки", null, StringItem.PLAIN);
        label.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER);
        label.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        append(label);
        append("Отправка на сайт:");
        append(sendToSite);
        append("Отправка другу и на сайт:");
        append(sendToFriendAndSite);

        // Loading comes after the fields exist and are appended, since loadSettings writes into
        // them.
        loadSettings();
        addCommand(backCommand);
        setCommandListener(this);

    }


  /**
   * Save settings and return to preview screen.
   */
  public final void saveAndExit() {
     // This runs on the worker thread from commandAction. The save comes first, while the saved
     // values still hold what was stored before it, so the checks below see this save's edits;
     // then the saved values are loaded again. The camera screen is shown even when saving fails.
     try {
        canvas.statusText = "Сохранение настроек...";
        saveSettings();
        // Comparing with values from before the save means a changed key digit triggers
        // updateLabels on the canvas.
        if ((savedSendToSite.compareTo(sendToSite.getString()) != 0) || (savedSendToFriend.compareTo(sendToFriendAndSite.getString()) != 0)) {
        	canvas.updateLabels();
        } 
        if (savedFriendEmail.compareTo(friendEmail.getString()) != 0) {
            // A changed friend address is written to record 2 again and added to the recent list
            // unless already there.
            saveRecentEmail(friendEmail.getString());
        } 
        loadSettings();
     } catch (IOException ioe) {
     } catch (Exception e) {
     }
     midlet.showCamera();
  }

   /**
   * CommandListener implementation.
   */
   public final void commandAction(
      Command command,
      Displayable display) {

	   if (command == backCommand) {
		   // The save runs on a new thread with the MIDlet's working flag set for its duration;
		   // saveAndExit catches every Exception, so the flag is cleared when it returns.
		   new Runnable() {
			   public final void startThread() {
				   new Thread(this).start();
			   }
			   public final void run() {
				      MobilographyMIDlet.working = true;
				      saveAndExit();
				      MobilographyMIDlet.working = false;

			   }
		   }.startThread();
	   }
   }


  /**
   * Load recent emails list.
   */
  public final static String[] loadRecentEmails(boolean first) throws IOException{
      // Starts empty and grows by one slot per non-empty record, copying the array each time.
      String []recentEmails = new String[0];
	  String tempEmail;
	  try {
		 // With first true the method opens and closes recentdb itself; with false it reads
		 // recentStore as the caller opened it and leaves it open, as saveRecentEmail needs.
		 if (first) {
			 recentStore = RecordStore.openRecordStore("recentdb", true);
		 }
		  // A null filter and comparator enumerate every record in an order the platform does not
		  // specify; false keeps the enumeration from tracking later changes.
		  RecordEnumeration en = recentStore.enumerateRecords(null, null, false);
		  int k = 0;
		  while (en.hasNextElement()) {
		     k = en.nextRecordId();
		     tempEmail = readRecord(recentStore, k);
		     // Empty strings, including records readRecord could not read, are skipped.
		     if (tempEmail.length()>0) {
		    	 String []newRecentEmails = new String[recentEmails.length+1];
		    	 System.arraycopy(recentEmails,0,newRecentEmails,0,recentEmails.length);
		         recentEmails = newRecentEmails;
		         recentEmails[recentEmails.length-1] = tempEmail;
		     }
		  }
		 if (first) recentStore.closeRecordStore();
	  } catch (IOException e) {
		  e.printStackTrace();
	  } catch (RecordStoreException rse) {
		  rse.printStackTrace();
	  }
	  // After a store failure the addresses gathered so far are returned, possibly none.
	  return recentEmails;
  }


  /**
   * Save selected email to the recent list.
   */
  public final static void saveRecentEmail(String selectedEmail) throws IOException {
      try {
    	  cameraStore = RecordStore.openRecordStore("camerashootdb", true);
    	  // Size 3 is not below index 2, so this overwrites record 2, the friend address; if
    	  // record 2 does not exist, writeRecord prints the error and this method continues.
    	  writeRecord(cameraStore, 2, selectedEmail, 3);
          cameraStore.closeRecordStore();

    	  recentStore = RecordStore.openRecordStore("recentdb", true);
          // Passing false reads through the store just opened, without closing it.
          String []recentEmails = loadRecentEmails(false);
          boolean saveEmail = true;
          for (int i=0; i<recentEmails.length; i++) {
        	  // Duplicates are found by exact string match, so addresses differing only in letter
        	  // case both get stored.
        	  if ( selectedEmail.compareTo(recentEmails[i])==0 ) {
        		  saveEmail = false;
        		  break;
        	  }
          }
          if (saveEmail==true) {
	          // Size 0 is below index 1, so each new address is appended as a new record.
	          writeRecord(recentStore, 1, selectedEmail, 0);
          }
          recentStore.closeRecordStore();
      } catch (IOException e) {
          e.printStackTrace();
      } catch (RecordStoreException rse) {
          rse.printStackTrace();
      }
  }

  /**
   * Write a string to a record; adds a new record when the store holds fewer records than the index.
   */
  public final static void writeRecord(RecordStore rs, int index,
	    String value, int size) throws IOException {
	      try {
	          ByteArrayOutputStream baos = new ByteArrayOutputStream();
	          DataOutputStream dos = new DataOutputStream(baos);
	  		  // writeUTF puts a two-byte length before the encoded string, which readUTF relies
	  		  // on.
	  		  dos.writeUTF(value);
	          dos.flush();

	          byte[] buf = baos.toByteArray();
			  // For example, saveSettings on an empty store passes size 0, so indexes 1 to 7 are
			  // all added and get IDs 1 to 7 in a new store; with seven records every index is set
			  // in place. When adding, the store picks the ID, not index.
			  if (size < (index))
			      rs.addRecord(buf, 0, buf.length);
			  else
			      rs.setRecord(index, buf, 0, buf.length);
	      } catch (RecordStoreNotFoundException rsnfe) {
	          rsnfe.printStackTrace();
	      } catch (RecordStoreException rse) {
	          rse.printStackTrace();
	      } catch (IOException e) {
	          e.printStackTrace();
	      }
  }

  /**
   * Read a string from a record
   */
  public final static String readRecord(RecordStore rs, int recId)
	  	throws IOException, RecordStoreException {
	      byte[] buf = null;
	      String value = "";
	      try {
	          // A record of up to 30 bytes fits this buffer; a longer one gets twice its size, and
	          // readUTF stops at the stored length, so extra bytes are ignored.
	          buf = new byte[30];
		      int bufsize = rs.getRecordSize(recId);
		      if (bufsize > buf.length) {
		            buf = new byte[bufsize*2];
		      }
	          rs.getRecord(recId, buf, 0);
	          ByteArrayInputStream bais = new ByteArrayInputStream(buf);
	          DataInputStream dais = new DataInputStream(bais);
	          value = dais.readUTF();
	      } catch (IOException e) {
	          e.printStackTrace();
	  	  } catch (RecordStoreException e) {
	      }
	      
	      return value;
   }
  
  /**
   * Loading email settings from the record store.
   */
   public final void loadSettings() {
	   try {
		   cameraStore = RecordStore.openRecordStore("camerashootdb", true);
		   // Record i is read only when the store holds at least i records, which assumes IDs 1 to
		   // currentCount all exist; fields for absent records keep their text and saved copies
		   // their defaults.
		   int currentCount = cameraStore.getNumRecords();
		   if (currentCount > 0) {
			   savedEmail = readRecord(cameraStore,1);
			   myEmail.setString(savedEmail);
		   }
		   if (currentCount > 1) {
			   savedFriendEmail = readRecord(cameraStore,2);
			   friendEmail.setString(savedFriendEmail);
		   }
		   if (currentCount > 2) {
			   savedSenderName = readRecord(cameraStore,3);
			   senderName.setString(savedSenderName);
		   }
		   if (currentCount > 3) {
			   savedPassword = readRecord(cameraStore,4);
			   sitePassword.setString(savedPassword);
		   }
		   if (currentCount > 4) {
			   savedSendToSite = readRecord(cameraStore,5);
			   sendToSite.setString(savedSendToSite);
		   }
		   if (currentCount > 5) {
			   savedSendToFriend = readRecord(cameraStore,6);
			   sendToFriendAndSite.setString(savedSendToFriend);
		   }
		   if (currentCount > 6) {
			   savedSmtpServer = readRecord(cameraStore,7);
			   smtpServer.setString(savedSmtpServer);
		   }
		   cameraStore.closeRecordStore();
		   // An empty key digit falls back to 1 or 2 on the field only; the saved copy stays as
		   // read.
		   if (sendToSite.getString().length() == 0) {
			   sendToSite.setString("1");
		   }
		   if (sendToFriendAndSite.getString().length() == 0) {
			   sendToFriendAndSite.setString("2");
		   }
        } catch (IOException io) {   
        } catch (ArrayIndexOutOfBoundsException e) {    
        } catch (InvalidRecordIDException e) {
        } catch (RecordStoreNotOpenException ro) {
        } catch (RecordStoreException re) { 
        }
	  }

   /**
    * Saving settings to the record store.
    */
    public final void saveSettings() {
     try {
 	   cameraStore = RecordStore.openRecordStore("camerashootdb", true);
        int currentCount = cameraStore.getNumRecords();
         // Fewer than seven records means every value is written; with all seven present only
         // values that differ from the last load are rewritten. Passing currentCount as size makes
         // writeRecord add records beyond the count and overwrite those within it.
         if ((currentCount<7) || (savedEmail.compareTo(myEmail.getString()) != 0)) {
  		    writeRecord(cameraStore, 1, myEmail.getString(), currentCount);
         }
         if ((currentCount<7) || (savedFriendEmail.compareTo(friendEmail.getString()) != 0)) {
    		    writeRecord(cameraStore, 2, friendEmail.getString(), currentCount);
         }
         if ((currentCount<7) || (savedSenderName.compareTo(senderName.getString()) != 0)) {
    		    writeRecord(cameraStore, 3, senderName.getString(), currentCount);
         }
         if ((currentCount<7) || (savedPassword.compareTo(sitePassword.getString()) != 0)) {
    		    writeRecord(cameraStore, 4, sitePassword.getString(), currentCount);
         }
         if ((currentCount<7) || (savedSendToSite.compareTo(sendToSite.getString()) != 0)) {
    		    writeRecord(cameraStore, 5, sendToSite.getString(), currentCount);
         }
         if ((currentCount<7) || (savedSendToFriend.compareTo(sendToFriendAndSite.getString()) != 0)) {
    		    writeRecord(cameraStore, 6, sendToFriendAndSite.getString(), currentCount);
         }
         if ((currentCount<7) || (savedSmtpServer.compareTo(smtpServer.getString()) != 0)) {
    		    writeRecord(cameraStore, 7, smtpServer.getString(), currentCount);
         }
        cameraStore.closeRecordStore();
     } catch (IOException io) {   
     } catch (RecordStoreNotFoundException rsnfe) {
     } catch (RecordStoreException rse) {
     }
    }

}
