import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs MobilographyMIDlet in the headless emulator (record stores in memory) and works its
 * screens as the phone's user does: menu commands by label and key presses.
 */
final class Phone {

	static MobilographyMIDlet midlet;

	/** Starts the MIDlet on empty record stores. */
	static MobilographyMIDlet start() throws Exception {
		if (midlet == null) {
			Headless.main(new String[] { "--appclassloader", "system", "MobilographyMIDlet" });
			return started(null);
		}
		MIDletBridge.getRecordStoreManager().deleteStores();
		return restart();
	}

	/** Starts the MIDlet again on the same record stores, with its statics as a new VM has them. */
	static MobilographyMIDlet restart() throws Exception {
		MobilographyMIDlet old = midlet;
		old.menu.deleteAll();
		SettingsForm.sendToSite.setString("1");
		SettingsForm.sendToFriendAndSite.setString("2");
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		return started(old);
	}

	private static MobilographyMIDlet started(final MobilographyMIDlet old) {
		await("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() != old
				&& MIDletBridge.getCurrentMIDlet() instanceof MobilographyMIDlet);
		midlet = (MobilographyMIDlet) MIDletBridge.getCurrentMIDlet();
		// Without a camera the first screen is the alert that says so.
		await("the first screen", () -> current() instanceof Alert
				|| current() != null && !MobilographyMIDlet.working);
		return midlet;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	static Displayable current() {
		return midlet == null ? null : display().getCurrent();
	}

	/** The commands of the current screen's menu. */
	static Vector<Command> commands() throws Exception {
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		return (Vector<Command>) commands.invoke(current());
	}

	/** Chooses the command with this label on the current screen. */
	static void command(String label) throws Exception {
		Displayable screen = current();
		for (Command c : commands()) {
			if (c.getLabel().equals(label)) {
				display().commandAction(c, screen);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + screen);
	}

	/** The text of a form's string items. */
	static String text(Form form) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < form.size(); i++) {
			if (form.get(i) instanceof StringItem) text.append(((StringItem) form.get(i)).getText());
		}
		return text.toString();
	}

	static void dismiss() {
		display().commandAction(Alert.DISMISS_COMMAND, current());
	}

	static void key(int keyCode) {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
	}

	/** Waits until the current screen is the one given, and not busy. */
	static void awaitScreen(final Object screen) {
		await(screen + " on screen", () -> current() == screen && !MobilographyMIDlet.working);
	}

	static <T> T awaitScreen(final Class<T> type) {
		await(type.getName() + " on screen", () -> type.isInstance(current()));
		return type.cast(current());
	}

	/** Waits for an alert and gives its text. */
	static String alert() {
		return awaitScreen(Alert.class).getString();
	}

	/** The select key takes a photo; waits for the preview. */
	static void snap() {
		key(-5);
		awaitScreen(midlet.previewScreen);
	}

	/** Edits the preview's message through "Сообщение..." and "Сохранить". */
	static void message(String text) throws Exception {
		command("Сообщение...");
		awaitScreen(TextBox.class).setString(text);
		command("Сохранить");
		awaitScreen(midlet.previewScreen);
	}

	/** Takes a photo with this message and saves it with the select key; gives the photo. */
	static byte[] save(String message) throws Exception {
		snap();
		byte[] photo = midlet.imageBytes;
		message(message);
		key(-5);
		awaitScreen(midlet.cameraScreen);
		return photo;
	}

	static Form form() {
		return awaitScreen(Form.class);
	}

	static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what
					+ ", screen is " + current());
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
