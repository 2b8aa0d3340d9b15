import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

final class PhotoCanvas extends Canvas implements CommandListener {

	private final MobilographyMIDlet midlet;

	Display display;

	/**
	 * Изображение фотографии.
	 */
	public Image photo = null; // изображение фотографии

	/**
	 * Команда возврата к галерее или камере.
	 */
	private final Command backCommand = new Command("Назад", Command.BACK, 1);
	/**
	 * Команда ввода текстового сообщения.
	 */
	private final Command messageCommand = new Command("Сообщение...",
			Command.SCREEN, 1);

	/**
	 * Команда отправки фотографии на сайт.
	 */
	private final Command siteCommand = new Command("Отправить на сайт",
			Command.SCREEN, 2);
	/**
	 * Команда отправки фотографии на заданный электронный адрес.
	 */
	private final Command emailCommand = new Command("Отправить по почте",
			Command.SCREEN, 4);
	/**
	 * Команда удаления фотографии.
	 */
	private final Command deleteCommand = new Command("Удалить",
			Command.SCREEN, 6);

	/**
	 * Поле ввода текстового сообщения.
	 */
	private TextBox messageBox;

	/**
	 * Текстовое сообщение.
	 */
	private String message = "";

	/**
	 * Команда сохранения текстового сообщнеия.
	 */
	private final Command saveCommand = new Command("Сохранить",
			Command.SCREEN, 1);
	/**
	 * Команда отмены сохранения текстового сообщнеия.
	 */
	private final Command cancelCommand = new Command("Отмена", Command.CANCEL,
			1);

	/**
	 * Конструктор класса.
	 */
	PhotoCanvas(MobilographyMIDlet midlet, Display display) {
		super();

		this.display = display;
		this.midlet = midlet;

		// добавление команд
		addCommand(backCommand);
		addCommand(messageCommand);

		addCommand(siteCommand);
		addCommand(emailCommand);

		addCommand(deleteCommand);

		// ввод сообщения
		message = midlet.menu.senderName.getString();
		// The sender name becomes the default message. The TextBox constructor rejects initial
		// text longer than 700 characters.
		messageBox = new TextBox(null, message, 700, TextField.ANY);
		messageBox.setMaxSize(messageBox.getMaxSize());
		messageBox.addCommand(saveCommand);
		messageBox.addCommand(cancelCommand);
		messageBox.setCommandListener(this);

		setCommandListener(this);
	}

	/**
	 * Установка текстового сообщения.
	 * 
	 * @param message
	 *            текстовое сообщение
	 */
	public final void setMessage(String message) {
		this.message = message;

		// Positions are one-based and 0 means the photo has not been saved yet, because deleteAt
		// receives selectedPosition - 1. Delete is offered only for a saved photo.
		if (midlet.cameraScreen.gallery.selectedPosition > 0) {
			addCommand(deleteCommand);
		} else {
			removeCommand(deleteCommand);
		}

	}

	/**
	 * Отрисовка фотографии или строки состояния.
	 */
	public final void paint(Graphics g) {

		g.setColor(0xACAFB8);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0x858585);
		g.drawRect(1, 1, getWidth() - 2, getHeight() - 2);

		// Status text is drawn only while there is no photo.
		if (photo != null) {
			g.drawImage(photo, getWidth() / 2, getHeight() / 2, Graphics.VCENTER
					| Graphics.HCENTER);
		} else {
			if (midlet.cameraScreen.statusText != null) {
				g.setColor(0);
				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
						Font.SIZE_MEDIUM));
				g.drawString(midlet.cameraScreen.statusText, 9, 25,
						Graphics.TOP | Graphics.LEFT);
			}

		}
	}

	/**
	 * Приведение изображения к размеру 160 на 120.
	 * 
	 * @param image
	 *            входное изображение
	 * @return выходное изображение, имеющие размер 160 на 120.
	 */
	private final Image scaleTo160x120(Image image) {
		final int dstWidth = 160;
		final int dstHeight = 120;
		final int srcWidth = image.getWidth();
		final int srcHeight = image.getHeight();
		// Only the width is compared, so a source 160 pixels wide is returned unchanged whatever
		// its height.
		if (dstWidth == srcWidth)
			return image;

		Image img2 = Image.createImage(dstWidth, dstHeight);
		Graphics g = img2.getGraphics();
		for (int i = 0; i < dstHeight; i++) {
			for (int j = 0; j < dstWidth; j++) {
				// Nearest-neighbour scaling. The clip is set to one destination pixel and the
				// source is shifted so that source pixel (j*srcWidth/dstWidth,
				// i*srcHeight/dstHeight) lands on it. For example, with srcWidth 320 and j = 10,
				// the image is drawn at x = -10, so source x 20 fills destination x 10.
				g.setClip(j, i, 1, 1);
				g.drawImage(image, j - j * srcWidth / dstWidth, i - i
						* srcHeight / dstHeight, Graphics.LEFT | Graphics.TOP);
			}
		}

		// Returns an immutable copy of the mutable drawing buffer.
		return Image.createImage(img2);
	}

	/**
	 * Установка изображения фотографии.
	 */
	final void setPhoto(final byte[] rawImage) {
		if (rawImage == null) {
			photo = null;
			return;
		}
		Image i = Image.createImage(rawImage, 0, rawImage.length);
		photo = scaleTo160x120(i);
	}

	public final void commandAction(final Command command,
			final Displayable displayable) {
		// While a background thread saves or switches screens, every command is ignored.
		if (MobilographyMIDlet.working)
			return;

		if (command == Alert.DISMISS_COMMAND)
			display.setCurrent(this);
		else if (command == backCommand || command == deleteCommand) {
			if (command == deleteCommand
					&& midlet.cameraScreen.gallery.selectedPosition > 0)
				midlet.cameraScreen.gallery
						.deleteAt(midlet.cameraScreen.gallery.selectedPosition - 1);
			if (midlet.cameraScreen.gallery.selectedPosition > 0) // если есть
																	// еще
																	// фотографии,
																	// то открыть
																	// галерею
				display.setCurrent(midlet.cameraScreen.gallery);
			else
				// если пуст, закрепить поток видео с камеры на экране
				midlet.showCamera();
			// With imageBytes cleared, keyPressed ignores send shortcuts until a new image
			// arrives.
			midlet.imageBytes = null;
			photo = null;
		} else if (command == messageCommand) {
			// открыть окно ввода текстового сообщения к фотографии
			messageBox.setString(message);
			display.setCurrent(messageBox);
		} else if (command == saveCommand) {
			message = messageBox.getString();
			display.setCurrent(this);
		} else if (command == cancelCommand) {
			display.setCurrent(this);
		} else if (command == siteCommand)
			send(1);
		else if (command == emailCommand)
			send(2);
	}

	/**
	 * Отправка фотографии: 1 - на сайт, 2 - по почте.
	 */
	private final void send(final int dst) {
		// Email пользователя
		String mailFrom = midlet.menu.myEmail.getString();
		// Пароль на сайт
		String passwd = midlet.menu.sitePassword.getString();
		if (mailFrom.length() == 0 || passwd.length() == 0) {
			Alert alert = new Alert(midlet.cameraScreen.appTitle,
					"Ошибка! Вы не указали свой Email или пароль в Настройках.",
					null, AlertType.ERROR);
			// With this canvas as listener, dismissing the alert comes back through
			// DISMISS_COMMAND and returns to the canvas.
			alert.setCommandListener(this);
			alert.setTimeout(2000);
			display.setCurrent(alert);
			return;
		}

		int dstCheck = dst;
		// If no SMTP server is set, an email request falls back to destination 1, the site.
		if (dst == 2) {
			String mailServer = midlet.menu.smtpServer.getString();
			if (mailServer.length() == 0)
				dstCheck = 1;
		}

		ActionRunner task = new ActionRunner(midlet, dstCheck, message);
		task.start();
	}

	public final void save() {
		if (photo != null) {
			try {
				midlet.cameraScreen.statusText = "Сохранение мобилографии...";
				midlet.saveToGallery(message);
			} catch (OutOfMemoryError err) {
				Alert alert = new Alert(midlet.cameraScreen.appTitle,
						"Недостаточно памяти для сохранения мобилографии.",
						null, AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				display.setCurrent(alert, this);
			}
			// saveToGallery clears imageBytes only on success; on failure the photo stays, so the
			// save can be tried again.
			if (midlet.imageBytes == null)
				photo = null;
			midlet.cameraScreen.statusText = null;
		}

	}

	public final void keyPressed(final int keyCode) {
		if (MobilographyMIDlet.working)
			return;
		try {

			final char cc = (char) keyCode;
			getKeyName(keyCode);

			if (midlet.cameraScreen.gallery.selectedPosition == 0) {
				// Key code -5 on an unsaved photo saves it on a separate thread, so the event
				// thread stays free to repaint the status text. working is set before the thread
				// starts, so a second press is ignored.
				if (keyCode == -5) {
					// сохранение в отдельном потоке
					new Runnable() {
						public final void startThread() {
							MobilographyMIDlet.working = true;
							new Thread(this).start();
						}

						public final void run() {
							PhotoCanvas.this.save();
							MobilographyMIDlet.working = false;
						}
					}.startThread();

					return;
				}
			}

			if (midlet.imageBytes == null)
				return;
			// The first character of each setting serves as its shortcut and is compared with the
			// key code cast to a char. An empty setting throws ArrayIndexOutOfBoundsException,
			// which is caught below, so the key press is ignored.
			final char c1 = SettingsForm.sendToSite.getString().toCharArray()[0];
			final char c2 = SettingsForm.sendToFriendAndSite.getString()
					.toCharArray()[0];

			int dst = 0;
			if (c1 == cc) {
				dst = 1;
			} else if (c2 == cc) {
				dst = 2;
			}

			if (dst > 0) {
				send(dst);
			}
		} catch (ArrayIndexOutOfBoundsException ex) {
			ex.printStackTrace();
		}
	}
}
