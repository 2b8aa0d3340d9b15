/*
 * Runs the camera viewfinder: the constructor builds the menu, the help form and a capture player
 * whose video is drawn straight onto this canvas, and paint shows a status line or an error under
 * it. Menu commands and the select key pass work to DisplaySwitcher threads and to midlet screens,
 * while startPreview and stopPreview start and stop the player and flip the recording flag.
 * takeSnapshot grabs a JPEG at the size chosen by optionIndex into the midlet's image bytes and
 * opens the preview screen, rebuilding the player if memory runs out. The static
 * MobilographyMIDlet.working flag is shared with the rest of the program: while it is true,
 * commandAction ignores every command.
 */
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * Camera screen that is also the command listener for its own alerts and for the help form, so
 * dismissing an alert or leaving help comes back through commandAction and restarts the preview.
 */
final class CaptureCanvas extends Canvas implements CommandListener
{

	// Menu commands
	private final Command settingsCommand = new Command("Настройки", Command.CANCEL, 1);
	/**
	 * The three HELP commands are ordered by priority, where a lower value is more important:
	 * visit site (3), then help (4), then about (5).
	 */
	private final Command helpCommand = new Command("Справка", Command.HELP, 4);
	private final Command aboutCommand = new Command("О программе", Command.HELP, 5);
	private final Command visitSiteCommand = new Command("Посетить сайт", Command.HELP, 3);
	/**
	 * Added only to the help form; commandAction handles it the same way as an alert dismissal.
	 */
	private final Command backCommand = new Command("Назад", Command.BACK, 1);
	private final Command galleryCommand = new Command("Галерея...", Command.SCREEN, 1);
	private final Command sizeCommand = new Command("Размер", Command.SCREEN, 2);
	
	private final MobilographyMIDlet midlet;
	
	private Form helpForm = null;
	
	private StringItem uploadItem = null;
	private StringItem emailItem = null;
	
	// Snapshot's options for recording process
          private String [] captureOptions = 
                                 {"encoding=jpeg&width=640&height=480",
                                 "encoding=jpeg&width=320&height=240",
                                 "encoding=jpeg&width=160&height=120"                                 
                                 };
	

  /**
   * Index into captureOptions used by takeSnapshot: 0 gives 640x480, 1 gives 320x240 and 2 gives
   * 160x120, so it must stay within 0..2.
   */
  public int optionIndex = 0;
  public GalleryList gallery = null;
  public ResolutionForm  sizeSelector = null;

	/**
	 * Stays null when capture is unsupported, when no VideoControl is found, and after
	 * releasePlayer; startPreview and stopPreview both check it.
	 */
	private Player         player = null;
	public  VideoControl   videoControl = null;
 
	/**
	 * Set by startPreview once it has tried to start the player and cleared by stopPreview, so
	 * repeated calls to either one do nothing.
	 */
	private boolean        recording = false;		
			
	// Error messages
	public String errorTitle = null;
	/**
	 * paint shows errorTitle and errorMessage only while statusText is null, so a status line
	 * always hides a pending error.
	 */
	public String errorMessage = null;
	public String statusText = null;
	public String appTitle = "mobilography";
	
	Display display;
	
     /**
      * Builds every screen before probing the camera, so the menu, gallery, size form and help all
      * exist even when capture fails and the constructor returns early.
      */
     CaptureCanvas(MobilographyMIDlet midlet, Display display){
                    super();
                    this.midlet = midlet;
                    this.display = display;
                    // Every command is ignored while this flag is true, and only startPreview
                    // clears it, so the menu stays inert until startPreview has run.
                    MobilographyMIDlet.working = true;
				// Painted until startPreview replaces or clears it.
				statusText = "Загрузка приложения...";

		      addCommand(settingsCommand);
                   		addCommand(galleryCommand);
                   		addCommand(sizeCommand);
                 
				addCommand(helpCommand);
				addCommand(aboutCommand);
				addCommand(visitSiteCommand);
				setCommandListener(this);
		
			
				gallery = new GalleryList(midlet, display);
                    sizeSelector = new ResolutionForm(display,this);
                          
                    	// Созадем форму и заполняем ее информацией о том
			// как правильно ею пользоваться
			helpForm = new Form("Справка");
			
			// The placeholder texts are replaced at once by updateLabels with the keys currently
			// set in SettingsForm; LAYOUT_2 asks for MIDP 2.0 item layout.
			uploadItem = new StringItem(null, "1");
			emailItem  = new StringItem(null, "2");
			uploadItem.setLayout(Item.LAYOUT_2);
			emailItem.setLayout(Item.LAYOUT_2);
			updateLabels();
			
			helpForm.append  ("С помощью программы Mobilography вы " +
                                            "можете поделиться мобилографиями со своими друзьями и" +
                                            " отправить их на сайт photoshare.example.\n");
			helpForm.append  ("Вы можете создать мобилографию, нажав на " +
                                  "джойстик/кнопку выбора. Мобилография откроется в окне просмотра.\n");
			helpForm.append  ("В окне просмотра вы можете:\n");
			helpForm.append  ("- Сохранить мобилографию (вместе с текстом сообщения) в Галерее чтобы отправить " +
                                  "потом (джойстик/кнопка выбора);\n");
			helpForm.append  ("- Отредактировать текст сообщения для отправки вместе с мобилографией " +
                                  "(меню 'Сообщение...');\n");
			helpForm.append  ("- Удалить мобилографию, если она вам не понравилась (меню 'Назад');\n");
			helpForm.append  ("- Оправить сразу одним из 2 способов.\n\n");
			helpForm.append  ("2 способа отправки:\n");
			helpForm.append  (uploadItem);
			helpForm.append  (emailItem);
                         helpForm.append ("Вы можете назначить цифровую кнопку для каждого из " +
                                                "режимов (по умолчанию назначены кнопки 1 и 2).\n");
                         helpForm.append ("Также вы можете выбрать размер мобилографии с " +
                                                "помощью меню 'Размер'.\n\n");
			
			helpForm.append  ("Не забудьте заполнить форму Настройки. Для того чтобы" +
                                " отправлять мобилографии на сайт вы должны указать " +
                                "'Мой email' адрес и пароль на сайт photoshare.example.\n");
			helpForm.append  ("Если вы еще не зарегистрированы, вы можете это сделать " +
                                "с вашего домашнего компьютера на сайте photoshare.example.\n");
			helpForm.append  ("Другой путь - закачать вашу первую мобилографию с помощью этого приложения. " +
                                "Вы получите письмо от photoshare.example с активационным " +
                                "паролем на адрес, указанный Вами в Настройках: " +
                                "посетите указанный URL для активизации вашего аккаунта, "+
                                "введите ваши данные.\n");
			helpForm.append  ("Сохраните пароль в Настройках.\n");
			helpForm.append  ("Для включения возможности отправки другу на email " +
                                "вы должны указать адрес SMTP сервера вашего мобильного оператора " +
                                "(скопируйте его из настроек почтовой программы).");
			// Back on the help form goes to commandAction, which restarts the preview and shows
			// this canvas again.
			helpForm.addCommand(backCommand);
			helpForm.setCommandListener(this);

                
                    // A null supports.video.capture property means the device offers no video
                    // capture; the constructor then shows a permanent error alert and returns with
                    // player still null.
                    if (System.getProperty("supports.video.capture") == null){
                        errorTitle = appTitle+":";
                        errorMessage = "Этот телефон не поддерживает видеозахват.";
                        Alert alert = new Alert(appTitle, "Этот телефон не поддерживает видеозахват.", null, AlertType.ERROR);
                        alert.setCommandListener(this);
                        alert.setTimeout(Alert.FOREVER);
                         display.setCurrent(alert);
                        return;
                       }                    

				try{
				    System.err.println("createPlayer...");
                                   // Create player with capture source
                                   player = Manager.createPlayer("capture://video");
	
                                   // The player must be realized before getControl, because
                                   // controls are only available from a realized player.
                                   player.realize();
                                   videoControl = (VideoControl)player.getControl("VideoControl");
                                   
                                   // Without a VideoControl the snapshot cannot be taken, so the
                                   // camera is released at once and an error alert stays up until
                                   // dismissed.
                                   if(videoControl==null){
                                         releasePlayer();
                                         errorTitle = appTitle+":";
                                         errorMessage = "Нет доступа к камере";
                                         Alert alert = new Alert(appTitle, "Нет доступа к фотокамере.", null, AlertType.ERROR);
                                         alert.setCommandListener(this);
                                         alert.setTimeout(Alert.FOREVER);
                                         display.setCurrent(alert);
                                        }
                                   else{
                                                    // Draw the video directly on this canvas
                                                    videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
                                 
                                                    int screenWidth  = this.getWidth();
                                                    int screenHeight = this.getHeight();
                                  
                                                    videoControl.getDisplayWidth();
                                                    videoControl.getDisplayHeight();
                                  
                                                    // Video fills the whole screen
                                                    videoControl.setDisplayLocation(0, 0);
                                                    // The video is stretched to the whole canvas: on a
                                                    // 176x208 screen the video area is 176x208, whatever
                                                    // the camera's own proportions.
                                                    videoControl.setDisplaySize(screenWidth, screenHeight);
                                        }

				
				}
				catch (IOException ioEx) {
					// These failures only record a title and message and show no alert; paint
					// draws them once startPreview has cleared statusText.
					ioEx.printStackTrace();
					errorTitle = "IOException in constructor:";
					errorMessage = ioEx.getMessage();
				}
				catch (MediaException mediaEx) {
					mediaEx.printStackTrace();
					errorTitle = "Ошибка камеры:";
					errorMessage = mediaEx.getMessage();
				} 
				catch (SecurityException secEx)	{	                      
					secEx.printStackTrace();
					errorTitle = "Ошибка безопасности:";
					errorMessage = secEx.getMessage();
		    }
                               
    }//Construct

	
	 		
	
	
	/**
	 * Rebuilds both help lines from the current SettingsForm key fields, so calling it after the
	 * settings change keeps the help text in step with the reassigned keys.
	 */
	public final synchronized void updateLabels() {
		// Измеяем информицию о настроечных клавишах в справке
		// в соответствии с пользовательскими настройками
		uploadItem.setText("- закачивание мобилографии на сайт (кнопка " +
			SettingsForm.sendToSite.getString()+");\n");
		emailItem.setText("- отправка мобилографии на электронный адрес друга с вводом " +
			 "или выбором из списка ранее введенных адресов и закачивание на сайт(кнопка "+
			 SettingsForm.sendToFriendAndSite.getString()+").\n\n");
			
		return;
	}
	
	
	
//-----------------------------Alert's ---------------------------------------

			
	public final void showAbout() {
		// Stays up until dismissed; dismissing it reaches commandAction, which restarts the
		// preview and shows the canvas.
		Alert a = new Alert(appTitle, "mobilography 0.96\nCopyright (c) 2004 photoshare.example.\n" +
				"Все права защищены.\nРазработно в ООО Пример\n" +
				 "http://www.devstudio.example\nИванова Мария.", null, AlertType.INFO);
		a.setCommandListener(this);
		a.setTimeout(Alert.FOREVER);
		
		display.setCurrent(a);
		
		return;
	}
		
          /**
           * Closes the player to free the camera and clears both references, so later code sees no
           * player and no video control.
           */
          private final void releasePlayer() {
		
		if (null != player){
			player.close();
			player = null;
		}
		videoControl = null;
		
	}
	
	// Изображение нашего видоискателя	
	public final void paint(Graphics g) {
		
		// Заливка фона
		g.setColor(0xACAFB8);
		// With USE_DIRECT_VIDEO the platform draws the video over this canvas, so this background
		// and text are seen only where the video is not visible, such as before it starts or while
		// it is hidden.
		g.fillRect(0, 0, getWidth(), getHeight());
		
	
                    // A status line takes priority; the error pair is drawn only when there is no
                    // status.
                    if (null != statusText){
                        g.setColor(0x000000);
                        g.setFont(Font.getFont (Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM ));
                        g.drawString(statusText,9,25,Graphics.TOP|Graphics.LEFT);
                    
                        }
                    else  
    		   if (null != errorTitle) {		
    			  g.setColor(0xDDDDDD);
    			  g.drawString(errorTitle,  1, 1, Graphics.TOP | Graphics.LEFT);
    			  // The message is drawn one font height plus 3 pixels below the title. An
    			  // exception's message may be null, which drawString does not take.
    			  g.drawString(errorMessage == null ? "" : errorMessage, 1, 3 +
    			  g.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
            }
							
	    return;    
	}
	

	/**
	 * Synchronized with stopPreview, openGallery and updateLabels, so starting and stopping the
	 * player cannot interleave.
	 */
	final synchronized void startPreview() {
		// player is null when capture is unsupported or after releasePlayer. The commands
		// still become active, so the alert can be dismissed and the menu used.
		if (player == null){
                    statusText="Нет объекта камеры";
                    MobilographyMIDlet.working = false;
                    this.repaint();
                    return;
                 }
			// Only starts when not already recording, so several alert dismissals in a row start
			// the player just once.
			if (null != player && !recording) {
				try{
                                    statusText="Пожалуйста, ждите...";
					player.start();
                                    videoControl.setVisible(true);
					
				} 
				catch (MediaException mediaEx){	                      
					mediaEx.printStackTrace();
					errorTitle = "Ошибка камеры при запуске:";
					errorMessage = mediaEx.getMessage();
				}
				catch (SecurityException secEx) {                      
					secEx.printStackTrace();
					errorTitle = "Ошибка защиты при запуске:";
					errorMessage = secEx.getMessage();
				}
				// The flags are set even when starting failed; clearing statusText lets paint show
				// the recorded error, and clearing working opens the menu again.
				recording = true;
                     statusText = null;
                     MobilographyMIDlet.working = false;
			} 
			
			return;
	}
	
	
	
	/**
	 * Hides the video before stopping the player, then marks the preview as stopped even if stop
	 * threw.
	 */
	final synchronized void stopPreview() {
		if (null != player && recording) {
			
			try {
		          // Keeps an existing status: after the select key sets "Создание
		          // мобилографии...", that text stays on screen instead of the generic wait
		          // message.
		          if(statusText==null) statusText="Пожалуйста, ждите...";
				videoControl.setVisible(false);
				player.stop();
		
			} 
			catch (MediaException mediaEx) {                      
				mediaEx.printStackTrace();
				errorTitle = "Ошибка камеры при остановке:";
				errorMessage = mediaEx.getMessage();
			} 
			
			recording = false;
		}
		
		return;
	}


	   final void openWebsite(){
                        
				try {
                                    // Asks the device to open the site in its browser; a failure
                                    // is only printed.
                                    midlet.platformRequest("http://wap.photoshare.example");
				} 
				catch (ConnectionNotFoundException cncEx){
					cncEx.printStackTrace();
				}
	}
	
	/**
	 * An empty gallery gets an info alert that closes after 1.5 seconds and the preview keeps
	 * running; otherwise the preview is stopped before the gallery list is shown.
	 */
	public final synchronized void  openGallery(){
            		// Переключаем дисплей на форму для просмотра галереи
			if(gallery.isEmpty()){
                            Alert alert = new Alert(appTitle, "Галерея пуста!", null, AlertType.INFO);
                            alert.setCommandListener(this);
                            alert.setTimeout(1500);
                           display.setCurrent(alert);
                           return;
                         }
      
                    stopPreview();	 
      		     display.setCurrent(gallery);
      
                    return;
         }
         
         
      /**
       * The commands are compared by identity with the fields above, and Alert.DISMISS_COMMAND
       * covers any alert that has this canvas as its listener.
       */
      public final void commandAction(Command c, Displayable d){
	
	// Если у нас уже выполняется процесс отправки C не делаем ничего
	if (MobilographyMIDlet.working) return;
	
	// Переключаем дисплей на форму в зависимоти от расположения меню
	
	if (c == aboutCommand){
		showAbout();
	     
	} else if (c == visitSiteCommand) {
            openWebsite();
           }
           else if (c == galleryCommand) {
                                            (new DisplaySwitcher(midlet, display, gallery)).start();
                                       }
             else if (c == sizeCommand) {
				(new DisplaySwitcher(midlet, display, sizeSelector)).start();
			}         
			   		else if (c == helpCommand) {
				(new DisplaySwitcher(midlet, display, helpForm)).start();
                         }
			     else if (c == backCommand || c == Alert.DISMISS_COMMAND) {
                                           // Restarts the camera before the canvas is made current
                                           // again; startPreview does nothing if the preview is
                                           // still running.
                                           startPreview();
                                            display.setCurrent(this);
                            }
					else if (c == settingsCommand)	{
					  (new DisplaySwitcher(midlet, display, midlet.menu)).start();
					}

	
	return;
	
}




/**
 * Only key code -5 reacts here; every other key returns without any effect.
 */
public final void keyPressed(int keyCode){
    try{
      getKeyName(keyCode);
      // -5: joystick / select key
      if (keyCode != -5) {
          return;
        }
      // Set before the switch so paint shows the message, and stopPreview keeps it instead of the
      // wait message.
      statusText = "Создание мобилографии...";
      (new DisplaySwitcher(midlet, display, null)).start();
      return;
    } 
    catch(ArrayIndexOutOfBoundsException iobEx){
        iobEx.printStackTrace();	
    }
    
	
}// keyPressed




         /**
          * Clears any earlier error, then grabs a JPEG using the chosen option string, for example
          * optionIndex 1 gives "encoding=jpeg&width=320&height=240", stores the bytes in the
          * midlet and opens its preview screen.
          */
         public final void  takeSnapshot(){
		     errorTitle = null;
                    errorMessage = null;
			
		// Снимаем изображение с размером, выбранным в окне размера
			if (null != player) {
				try {
				try {
				   
 		          statusText="Подготовка просмотра...";	
		          // busy is false around a normal snapshot, set to true only while the player is
		          // rebuilt after running out of memory, and set back to false once the preview
		          // restarts.
		          midlet.busy = false;	        
                             midlet.imageBytes = videoControl.getSnapshot(captureOptions[optionIndex]);          
                           }
		     catch (SecurityException secEx) {
			  secEx.printStackTrace();
			  errorTitle = "SecurityException in constructor:";
			  errorMessage = secEx.getMessage();
			  // Without the snapshot there is nothing to preview.
			  Alert alert = new Alert(appTitle, errorTitle, null, AlertType.ERROR);
			  alert.setCommandListener(this);
			  alert.setTimeout(Alert.FOREVER);
			  display.setCurrent(alert);
			  return;
		     } //catch security
                   catch (OutOfMemoryError memEx) {
                             midlet.busy = true;                        
                             memEx.printStackTrace();
                             try{
                                    stopPreview();
                                    releasePlayer();
                                    player = Manager.createPlayer("capture://video");
                                    player.realize();
                                    videoControl = (VideoControl)player.getControl("VideoControl");
                                   
                                    if(videoControl==null){
                                         releasePlayer();
                                         errorTitle = appTitle+":";
                                         errorMessage = "Нет доступа к камере";
                                         Alert alert = new Alert(appTitle, "Нет доступа к фотокамере.", null, AlertType.ERROR);
                                         alert.setCommandListener(this);
                                         alert.setTimeout(Alert.FOREVER);
                                         display.setCurrent(alert);
                                        }
                                   else {
                                           videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
									
                                           int screenWidth  = this.getWidth();
                                           int screenHeight = this.getHeight();
          
                                           int videoWidth   = videoControl.getDisplayWidth();
                                           int videoHeight  = videoControl.getDisplayHeight();
          
                                           // Unlike the constructor, the rebuilt video keeps the
                                           // camera's own size and is centred: on a 176x208 screen
                                           // with 160x120 video the location is ((176-160)/2,
                                           // (208-120)/2) = (8, 44).
                                           int xLocation = (screenWidth - videoWidth) / 2;
                                           int yLocation = (screenHeight - videoHeight) / 2;
          
                                           videoControl.setDisplayLocation(xLocation,yLocation);
                                           videoControl.setDisplaySize(videoWidth, videoHeight);	
						startPreview();				    
                                           midlet.busy = false;
                                  }
                           }catch(IOException ioEx){
                        
                            }
                            
                            Alert alert = new Alert(appTitle, "Невозможно создать мобилографию! Недостаточно памяти.\r\n" +
                                                                    "Установлен размер камеры по умолчанию.", null, AlertType.ERROR);
                            alert.setCommandListener(this);
                            alert.setTimeout(Alert.FOREVER);
                            display.setCurrent(alert);
                            return;                               
                   }//catch  memEx
                    	           	                
	           // The camera is stopped before the preview screen takes over the display.
	           stopPreview();           
                    // The name entered on the menu form ("Название") is carried over to the
                    // preview screen as the message.
                    midlet.previewScreen.setMessage(midlet.menu.senderName.getString());
                    // The screen is switched first, so an empty image shows its error alert over
                    // the preview screen, and it closes after 2 seconds.
                    midlet.showPreview();
		
				if (midlet.getImageBytes(0).length <= 0){
					Alert alert = new Alert(appTitle, "Ошибка! Мобилография пуста.", null, AlertType.ERROR);
					alert.setCommandListener(this);
					alert.setTimeout(2000);
					display.setCurrent(alert);
				   }
				return;
				}
				catch (MediaException mediaEx) {
					mediaEx.printStackTrace();
					errorTitle = "Ошибка камеры:\n";
					errorMessage = "Пожалуйста, уменьшите размер мобилографии.";	
					Alert alert = new Alert(appTitle, errorTitle+errorMessage, null, AlertType.ERROR);
					alert.setCommandListener(this);
					alert.setTimeout(Alert.FOREVER);
					display.setCurrent(alert);
                                  return;
				}
		}//if
                				
    }
}//CaptureCanvas
