import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

/**
 * Sending jobs against a mail server on port 25 of this machine, where stubs/hosts sends the
 * site's mail server and "Мой сервер SMTP" is 127.0.0.1. It refuses recipients named nobody.
 */
public class MailTest {

	static final String SITE = "photos@photo-gallery.example";

	Wiser server;
	MobilographyMIDlet m;

	@Before
	public void startServerAndMIDlet() throws Exception {
		// The accepter turns away any recipient that starts with "nobody", which gives the 553
		// reply that the error test expects.
		server = Wiser.accepter((from, to) -> !to.startsWith("nobody")).port(25);
		server.start();
		m = Phone.start();
		m.menu.myEmail.setString("me@example.org");
		m.menu.sitePassword.setString("secret");
		m.menu.smtpServer.setString("127.0.0.1");
		Phone.snap();
		Phone.message("Закат");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Polls until exactly count messages have arrived, or fails once Phone.await gives up after
	 * ten seconds.
	 */
	void awaitMessages(final int count) {
		Phone.await(count + " messages", () -> server.getMessages().size() == count);
	}

	/** Checks the message that reached this recipient: its sender, text, photo and password. */
	void assertDelivered(String recipient) throws Exception {
		for (WiserMessage message : server.getMessages()) {
			// The server keeps one message per envelope recipient, so a send to friend and site
			// yields two, and this picks the one for this recipient.
			if (!message.getEnvelopeReceiver().equals(recipient)) continue;
			assertEquals("me@example.org", message.getEnvelopeSender());
			MimeMessage mime = message.getMimeMessage();
			assertEquals("secret", mime.getHeader("X-Site-Password")[0]);
			MimeMultipart parts = (MimeMultipart) mime.getContent();
			// Part 0 is the UTF-8 text and part 1 the JPEG, the order in which MailSender writes
			// them.
			assertEquals("Закат", parts.getBodyPart(0).getContent());
			assertTrue(parts.getBodyPart(1).isMimeType("image/jpeg"));
			ByteArrayOutputStream photo = new ByteArrayOutputStream();
			InputStream in = parts.getBodyPart(1).getInputStream();
			for (int b; (b = in.read()) >= 0;) photo.write(b);
			// The decoded bytes must equal the photo exactly, so the Base64 split into
			// 76-character lines must lose nothing.
			assertArrayEquals(m.imageBytes, photo.toByteArray());
			return;
		}
		throw new AssertionError("nothing for " + recipient);
	}

	static RecipientForm openRecipientForm() throws Exception {
		Phone.command("Отправить по почте");
		return Phone.awaitScreen(RecipientForm.class);
	}

	static void send(RecipientForm form, String address) throws Exception {
		((TextField) form.get(0)).setString(address);
		Phone.command("Отправить");
	}

	@Test
	public void sendToSiteMailsPhotoAndMessage() throws Exception {
		Phone.command("Отправить на сайт");
		// The alert comes from the sending thread after QUIT, so the message is already on the
		// server when it shows.
		assertEquals("Мобилография отправлена.", Phone.alert());
		awaitMessages(1);
		assertDelivered(SITE);
		Phone.awaitScreen(m.previewScreen);
	}

	@Test
	public void sendToSiteNeedsMyEmailAndPassword() throws Exception {
		// With no sender address the send stops before any connection: after half a second the
		// server still holds nothing.
		m.menu.myEmail.setString("");
		Phone.command("Отправить на сайт");
		assertEquals("Ошибка! Вы не указали свой Email или пароль в Настройках.", Phone.alert());
		Thread.sleep(500);
		assertEquals(0, server.getMessages().size());
	}

	@Test
	public void sendToFriendMailsFriendAndSiteAndRemembersTheAddress() throws Exception {
		send(openRecipientForm(), "friend@example.org");
		assertEquals("Мобилография отправлена.", Phone.alert());
		// Mode 1 sends a second RCPT for the site, so one send leaves two envelope copies.
		awaitMessages(2);
		assertDelivered("friend@example.org");
		assertDelivered(SITE);
		Phone.awaitScreen(m.previewScreen);
		openRecipientForm();
		// The address just used comes first in the list behind "Выбрать...".
		Phone.command("Выбрать...");
		assertEquals("friend@example.org", Phone.awaitScreen(List.class).getString(0));
	}

	@Test
	public void sendToFriendErrorPaths() throws Exception {
		RecipientForm form = openRecipientForm();
		send(form, "");
		assertEquals("Ошибка! Вы забыли ввести или выбрать Email друга.", Phone.alert());
		Phone.awaitScreen(form);
		send(form, "nobody@example.org");
		// The refused RCPT makes expect throw with the server's reply, which the alert shows after
		// "Ошибка отправки: "; the condition is polled, so an earlier alert with other text is
		// waited out.
		Phone.await("the failure", () -> Phone.alert().startsWith("Ошибка отправки: 553"));
		Phone.awaitScreen(m.previewScreen);
		// Nothing is stored, because the refusal comes at RCPT, before DATA.
		assertEquals(0, server.getMessages().size());
	}

	@Test
	public void withoutSmtpServerTheFriendKeySendsToTheSite() throws Exception {
		m.menu.smtpServer.setString("");
		// With no SMTP server set, the friend-and-site key sends straight to the site, so exactly
		// one message arrives.
		Phone.key('2');
		awaitMessages(1);
		assertDelivered(SITE);
	}

	@Test
	public void functionKeysStartTheirSend() throws Exception {
		// Key '1' sends to the site at once; key '2' opens the recipient form, because a server is
		// set.
		Phone.key('1');
		awaitMessages(1);
		Phone.awaitScreen(m.previewScreen);
		Phone.key('2');
		Phone.awaitScreen(RecipientForm.class);
	}
}
