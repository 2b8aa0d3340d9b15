/*
 * Fills every setting on the settings form, leaves the form with "Назад", and checks the values
 * after a restart, in the help text and in the recent-friends list. saveSettings sets the function
 * keys to 7 and 8. Phone.restart sets those static fields back to 1 and 2 before it starts the
 * MIDlet, so finding 7 and 8 afterwards shows that they came from the stores.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The settings job: what "Назад" stores comes back, joins the recent list and shows in the help. */
public class SettingsTest {

	static void saveSettings(MobilographyMIDlet m) throws Exception {
		Phone.command("Настройки");
		Phone.awaitScreen(m.menu);
		m.menu.myEmail.setString("me@example.org");
		m.menu.sitePassword.setString("secret");
		m.menu.smtpServer.setString("127.0.0.1");
		m.menu.friendEmail.setString("friend@example.org");
		m.menu.senderName.setString("Вася");
		// These two fields are static on SettingsForm, so they keep their values across a restart
		// in the same VM unless they are reset.
		SettingsForm.sendToSite.setString("7");
		SettingsForm.sendToFriendAndSite.setString("8");
		Phone.command("Назад");
		Phone.awaitScreen(m.cameraScreen);
	}

	static void assertHelpShowsKeys7And8() throws Exception {
		Phone.command("Справка");
		String help = Phone.text(Phone.form());
		assertTrue(help, help.contains("(кнопка 7)") && help.contains("(кнопка 8)"));
		Phone.command("Назад");
	}

	@Test
	public void backStoresTheSettingsAndTheyComeBackAtTheNextStart() throws Exception {
		MobilographyMIDlet m = Phone.start();
		saveSettings(m);
		assertHelpShowsKeys7And8();
		m = Phone.restart();
		assertEquals("me@example.org", m.menu.myEmail.getString());
		assertEquals("secret", m.menu.sitePassword.getString());
		assertEquals("127.0.0.1", m.menu.smtpServer.getString());
		assertEquals("friend@example.org", m.menu.friendEmail.getString());
		assertEquals("Вася", m.menu.senderName.getString());
		assertEquals("7", SettingsForm.sendToSite.getString());
		assertEquals("8", SettingsForm.sendToFriendAndSite.getString());
		assertHelpShowsKeys7And8();
	}

	@Test
	public void aChangedFriendsAddressJoinsTheRecentListOnce() throws Exception {
		MobilographyMIDlet m = Phone.start();
		saveSettings(m);
		// Storing the same friend's address twice must leave it in the recent list only once.
		saveSettings(m);
		assertArrayEquals(new String[] { "friend@example.org" }, SettingsForm.loadRecentEmails(true));
	}

	@Test
	public void aValueSetBackInTheSameRunIsStored() throws Exception {
		MobilographyMIDlet m = Phone.start();
		saveSettings(m);
		m = Phone.restart();
		// The address is first cleared and then set back to its stored value in the same run; the
		// restart must show the address, so a value that returns to what was stored earlier must
		// still be written.
		for (String email : new String[] { "", "me@example.org" }) {
			Phone.command("Настройки");
			Phone.awaitScreen(m.menu);
			m.menu.myEmail.setString(email);
			Phone.command("Назад");
			Phone.awaitScreen(m.cameraScreen);
		}
		assertEquals("me@example.org", Phone.restart().menu.myEmail.getString());
	}
}
