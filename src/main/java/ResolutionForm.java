/*
 * Lets the user pick one of three capture sizes and keeps the choice as a one-byte record in the
 * "dimensionsdb" store. The constructor loads the stored index into the owner's optionIndex and
 * preselects it. Leaving through the back command reads the selection back into optionIndex, saves
 * it, restarts the owner's preview and shows the owner again.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Choose the image size.
 */
public final class ResolutionForm extends Form
		implements CommandListener {

	/**
	 * Shared by saveDimension and loadDimension, each of which opens and closes it within one
	 * call.
	 */
	static RecordStore settingsStore;
	private final Command backCommand = new Command("Назад", Command.BACK, 1);

	private ChoiceGroup sizeChoice = null;

	Display display;
	CaptureCanvas owner;

	/**
	 * Build the size choice and preselect the stored size.
	 */
	ResolutionForm(
		Display display,
		CaptureCanvas owner) {
		
        super(owner.appTitle);
        this.display = display;
        this.owner=owner;
        
		// Choice positions 0, 1 and 2 are the values kept in optionIndex and stored, so the order
		// of these strings fixes what each stored byte means.
		sizeChoice = new ChoiceGroup("Размер",
				ChoiceGroup.EXCLUSIVE, new String[] { "640x480",
						"320x240", "160x120" }, null);
		
		owner.optionIndex = loadDimension();
		// With no stored record loadDimension returns 0, selecting 640x480; a stored value outside
		// 0..2 makes setSelectedIndex throw, and the catch falls back to index 1, 320x240.
		try {
			sizeChoice.setSelectedIndex(owner.optionIndex, true);
		} catch (IndexOutOfBoundsException e) {
			owner.optionIndex = 1;
			sizeChoice.setSelectedIndex(owner.optionIndex, true);
		}

		append(sizeChoice);

        addCommand(backCommand);
        setCommandListener(this);
    }


   /**
   * CommandListener implementation.
   */
  public final void commandAction(
      Command command,
      Displayable display) {

	  if (command == backCommand) {
		  owner.optionIndex = sizeChoice.getSelectedIndex();
		  saveDimension(owner.optionIndex);
	  } 
	      // These two steps run for every command, while only the back command saves.
	      owner.startPreview();
	      this.display.setCurrent(owner);
   }

   /**
    * Save resolution.
    */
     public final void saveDimension(int dimension) {
      try {
    	  settingsStore = RecordStore.openRecordStore("dimensionsdb", true);
          byte []buf = new byte[1];
          // Indexes 0 to 2 fit in one byte unchanged.
          buf[0] = (byte) dimension;
          // The store keeps a single record: the first save adds it, which in a new store gets
          // record ID 1, and later saves overwrite ID 1, the record loadDimension reads.
          if (settingsStore.getNumRecords()==0) {
              settingsStore.addRecord(buf, 0, buf.length);
      	  } else {
              settingsStore.setRecord(1, buf, 0, buf.length);
      	  }
          settingsStore.closeRecordStore();
       } catch (RecordStoreNotFoundException rsnfe) {
           rsnfe.printStackTrace();
       } catch (RecordStoreException rse) {
           rse.printStackTrace();
       }
     }
    
   /**
    * Load resolution.
    */
     public final int loadDimension() {
      byte []buf = null;
      int dimension = 0;
      try {
    	  settingsStore = RecordStore.openRecordStore("dimensionsdb", true);
    	  buf = new byte[1];
	      int bufsize = settingsStore.getRecordSize(1);
	      // A record longer than one byte gets a buffer twice its size; only the first byte is
	      // used either way.
	      if (bufsize > buf.length) {
	            buf = new byte[bufsize*2];
	      }
	      settingsStore.getRecord(1, buf, 0);
	      dimension = buf[0];
          settingsStore.closeRecordStore();
      } catch (RecordStoreException rse) {
          // Without a stored size getRecordSize throws before the store is closed above.
          try {
              settingsStore.closeRecordStore();
          } catch (Exception e) {
          }
      }
      
      return dimension;
   }
  
}
