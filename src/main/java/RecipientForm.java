/*
 * Collects one recipient address and starts sending the message body to it. The form holds an
 * editable address field. A second screen, a List of recent addresses, is reached through the
 * choose command and copies its selection into the field before returning. Sending rejects an
 * empty field with a timed error alert, records the address as recent, then hands the server,
 * sender, address, body and password to a MailSender. Cancel and any unmatched command return to
 * the preview screen.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

/**
 * Select or enter an email address.
 */
public final class RecipientForm extends Form implements CommandListener {

	/**
	 * List of recipient emails.
	 */
	private List emailList;
	
	/**
	 * Selected recipient email.
	 */
	private TextField emailField;
	private Display display; 
	private Command chooseCommand;
	private Command sendCommand;
	private Command cancelCommand;
	private Command acceptCommand;
	private Command backCommand;
	private String server;
	private String from;
	private String password;
	private final MobilographyMIDlet midlet;
	private String body;


	/**
	 * Construct an form to choose a recipient email.
	 *  
	 */
	public RecipientForm(
			MobilographyMIDlet midlet,
			Display display,
			String server,
			String from,
			String friendEmail,
			String text,
			String password,
			String recentEmails[]) {
			
		super(midlet.cameraScreen.appTitle);
		this.midlet = midlet;
		this.display = display;
		this.from = from;
		this.server = server;
		this.body = text;
		this.password = password;
		System.out.println("EmailTo... ");
	    // The field is pre-filled with friendEmail and limited to 60 characters.
	    emailField = new TextField("Введите Email друга:",friendEmail,60,TextField.EMAILADDR);
	    append(emailField);

	    // The list is a separate screen with its own accept and back commands, all routed to this
	    // same listener, so commandAction tells the two screens apart only by which command
	    // arrived.
	    emailList = new List("Выберите Email:", List.EXCLUSIVE);
	    // Each recent address becomes one list entry in array order; an empty array leaves the
	    // list empty, which the accept branch handles.
	    for (int i=0; i<recentEmails.length; i++) {
	    	emailList.append(recentEmails[i], null);
	    }
	    acceptCommand = new Command("Принять", Command.OK, 1);
	    backCommand = new Command("Назад", Command.CANCEL, 2);
	    emailList.addCommand(acceptCommand);
	    emailList.addCommand(backCommand);
	    emailList.setCommandListener(this);

	    // Define commands.
	    chooseCommand = new Command("Выбрать...", Command.CANCEL, 1);
	    sendCommand = new Command("Отправить", Command.OK, 2);
	    cancelCommand = new Command("Отменить", Command.CANCEL, 3);

	    // Add commands
	    addCommand(chooseCommand);
	    addCommand(sendCommand);
	    addCommand(cancelCommand);

	    // Set this as a command listener.
	    this.setCommandListener(this);
	}

	/**
	 * CommandListener implementation. 
	 */
	public final void commandAction(
			Command cmd,
			Displayable display) {
		
		if (cmd == chooseCommand) {
			System.out.println("commandAction..choose. ");
			this.display.setCurrent(emailList);
		} else if (cmd == Alert.DISMISS_COMMAND) {
			System.out.println("commandAction..cancel or DISMISS_COMMAND. ");
			this.display.setCurrent(this);
		} else if (cmd == cancelCommand) {
		    this.display.setCurrent(midlet.previewScreen);
		} else if (cmd == acceptCommand) {
			System.out.println("commandAction..choose list. ");
			int selectedIndex = emailList.getSelectedIndex();
			// An empty list has no selection.
			if (selectedIndex >= 0) {
				String emailAddress = emailList.getString(selectedIndex);
				emailField.setString(emailAddress);
			}
			this.display.setCurrent(this);
		} else if (cmd == backCommand) {
			System.out.println("commandAction..cancel list. ");
			this.display.setCurrent(this);
		} else if (cmd == sendCommand) {
			System.out.println("commandAction..ok. ");			
			String emailAddress = emailField.getString();
			if (emailAddress.length()==0) {
				Alert alert = new Alert(midlet.cameraScreen.appTitle,
	                    "Ошибка! Вы забыли ввести или выбрать Email друга.", null, AlertType.ERROR);
				// With a listener set, the alert's timeout is delivered to commandAction as
				// DISMISS_COMMAND and the alert does not advance on its own.
				alert.setCommandListener(this);
				// The timeout is in milliseconds, so the alert stays two seconds.
				alert.setTimeout(2000);
				this.display.setCurrent(alert);
				return;
			} 
			// A failure to record the address is only logged; sending still goes ahead.
			try {
				SettingsForm.saveRecentEmail(emailAddress);
			} catch (IOException e) {
				System.out.println("  IOException in commandAction ");
				e.printStackTrace();
			}
			
			System.out.println("to= " + emailAddress +", msg=" + body);
			// This branch sets no screen itself; the address is sent exactly as the field holds
			// it, typed or copied from the list.
			MailSender ms = new MailSender(midlet,this.display,server,from,emailAddress,body,password,1);
		    ms.send();
		} else {
			// Any other command returns to the preview screen, as cancel does.
			this.display.setCurrent(midlet.previewScreen);
		}
	}
}
