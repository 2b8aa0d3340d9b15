import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

/**
 * Mails the current photo and its message over plain SMTP on its own thread. Mode 0 sends to the
 * site; mode 1 sends to a friend and the site (midlet.contactEmail) as well.
 */
public final class MailSender implements Runnable {

	private static final String BOUNDARY = "mobilography-part";

	private final MobilographyMIDlet midlet;
	private final Display display;
	private final String server;
	private final String from;
	private final String to;
	private final String text;
	private final String password;
	private final int mode;

	private InputStream in;
	private OutputStream out;

	public MailSender(MobilographyMIDlet midlet, Display display, String server,
			String from, String to, String text, String password, int mode) {
		this.midlet = midlet;
		this.display = display;
		this.server = server;
		this.from = from;
		this.to = to;
		this.text = text;
		this.password = password;
		this.mode = mode;
	}

	/**
	 * The network work runs on its own thread, so the thread delivering commands stays free.
	 */
	public final void send() {
		new Thread(this).start();
	}

	public final void run() {
		String result;
		AlertType type = AlertType.ERROR;
		StreamConnection connection = null;
		try {
			connection = (StreamConnection) Connector.open("socket://" + server + ":25");
			in = connection.openInputStream();
			out = connection.openOutputStream();
			String recipients = to;
			expect(null, "220");
			expect("HELO mobilography", "250");
			expect("MAIL FROM:<" + from + ">", "250");
			expect("RCPT TO:<" + to + ">", "250");
			if (mode == 1) {
				expect("RCPT TO:<" + midlet.contactEmail + ">", "250");
				recipients = to + ", " + midlet.contactEmail;
			}
			expect("DATA", "354");
			write("From: <" + from + ">\r\nTo: " + recipients + "\r\nSubject: "
					+ midlet.cameraScreen.appTitle + "\r\nX-Site-Password: " + password
					+ "\r\nMIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\""
					+ BOUNDARY + "\"\r\n\r\n");
			writePart("text/plain; charset=UTF-8", text.getBytes("UTF-8"));
			writePart("image/jpeg", midlet.getImageBytes(0));
			write("--" + BOUNDARY + "--\r\n");
			expect(".", "250");
			expect("QUIT", "221");
			result = "Мобилография отправлена.";
			type = AlertType.INFO;
		} catch (Exception e) {
			e.printStackTrace();
			result = "Ошибка отправки: " + e.getMessage();
		} finally {
			try {
				if (connection != null) connection.close();
			} catch (IOException e) {
			}
		}
		Alert alert = new Alert(midlet.cameraScreen.appTitle, result, null, type);
		alert.setTimeout(2000);
		display.setCurrent(alert, midlet.previewScreen);
	}

	/**
	 * Sends a command (none for the greeting) and reads the reply; a reply that does not start
	 * with code ends the sending with the reply as the message.
	 */
	private void expect(String command, String code) throws IOException {
		if (command != null) write(command + "\r\n");
		String reply;
		do {
			StringBuffer line = new StringBuffer();
			int c;
			while ((c = in.read()) != '\n') {
				if (c < 0) throw new IOException("Соединение закрыто");
				if (c != '\r') line.append((char) c);
			}
			reply = line.toString();
		} while (reply.length() > 3 && reply.charAt(3) == '-');
		if (!reply.startsWith(code)) throw new IOException(reply);
	}

	private void write(String s) throws IOException {
		out.write(s.getBytes("UTF-8"));
		out.flush();
	}

	/** One MIME part, Base64 in lines of 76 characters. */
	private void writePart(String type, byte[] data) throws IOException {
		write("--" + BOUNDARY + "\r\nContent-Type: " + type
				+ "\r\nContent-Transfer-Encoding: base64\r\n\r\n");
		char[] encoded = Base64Encoder.encode(data);
		StringBuffer lines = new StringBuffer();
		for (int i = 0; i < encoded.length; i += 76) {
			lines.append(encoded, i, Math.min(76, encoded.length - i)).append("\r\n");
		}
		write(lines.toString());
	}
}
