/*
 * Tests the file browser, upload, report, text entry, alert sound and background image through
 * dispatches. They work on the emulator's file root ~/.microemulator/filesystem/c, where start
 * rebuilds a folder ft holding a.txt, x.doc and sub/s.txt. The current account is connected to a
 * local ServerSocket and Bob is made current, for dispatches that need a connection or a contact.
 * Helpers pick rows by label, list labels as a sorted set and poll for a notice text for about
 * five seconds.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Player;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** File browser, upload, report, text entry, sound and background image, from dispatches. */
public class FilesTest {
	/**
	 * DIR is the fixture folder that start rebuilds under the emulator's drive c.
	 */
	static final File ROOT = new File(System.getProperty("user.home"), ".microemulator/filesystem/c"), DIR = new File(ROOT, "ft");
	static String UP;
	static ServerSocket server;

	@BeforeClass
	public static void start() throws Exception {
		Host.start();
		// The label of the up-one-level row, read once so listings can be compared with it.
		UP = Resources.getString(200944);
		// Deletes the old tree deepest path first, so each folder is already empty when it is
		// deleted.
		if (DIR.exists()) Files.walk(DIR.toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		new File(DIR, "sub").mkdirs();
		Files.write(new File(DIR, "a.txt").toPath(), "one file".getBytes());
		Files.write(new File(DIR, "x.doc").toPath(), "other type".getBytes());
		Files.write(new File(DIR, "sub/s.txt").toPath(), "in sub".getBytes());
		Host.http();
		// the account's socket server: it only has to take the connection (the contact is online)
		server = new ServerSocket(0);
		Resources.currentAccount().connect("127.0.0.1", server.getLocalPort());
		Resources.setCurrent(new RemoteContact(Resources.currentAccount(), 1, 0, 0, "bob", "Bob", 0, 0, null, null, null));
	}

	@AfterClass
	public static void stop() throws Exception {
		Resources.currentAccount().goOffline();
		server.close();
		// Clears flag 235 and cell 1301, which holds the background image loaded by the last test.
		Resources.setFlag(235, false);
		Resources.clear(1301);
	}

	@Before
	public void clear() {
		ScreenStack.clear();
	}

	static Form pick(String label) {
		Form f = ScreenStack.top();
		for (int i = 0; i < f.items.size(); i++)
			if (label.equals(((Widgets) f.items.elementAt(i)).label)) f.position = i;
		// Fails when no row had the label, since the row at position is then another one.
		assertEquals(label, f.create().label);
		CommandDispatcher.advance();
		return ScreenStack.top();
	}

	static String labels(Form f) {
		java.util.TreeSet<String> l = new java.util.TreeSet<>();
		// TreeSet sorts and drops duplicates, so the check does not depend on listing order.
		for (int i = 0; i < f.items.size(); i++) l.add(((Widgets) f.items.elementAt(i)).label);
		return l.toString();
	}

	static Form waitNotice(String text) throws Exception {
		// 100 tries 50 ms apart, about 5 s, looking for the text in the top form's extras.
		for (int i = 0; i < 100; i++, Thread.sleep(50))
			if (ScreenStack.top() != null && ScreenStack.top().extras.contains(text)) return ScreenStack.top();
		fail("no notice " + text);
		return null;
	}

	@Test
	public void browserOpensFoldersGoesUpAndTakesAFileOfTheWantedType() {
		CommandDispatcher.dispatch(135);
		Form field = ScreenStack.top();
		assertEquals(135, field.id);
		// Activating the field of screen 135 opens browser 136.
		assertTrue(field.activate());
		assertEquals(136, ScreenStack.top().id);
		pick("c/");
		assertEquals("[" + UP + ", a.txt, sub/, x.doc]", labels(pick("ft/")));
		assertEquals("[" + UP + ", s.txt]", labels(pick("sub/")));
		Form list = pick(UP);
		assertEquals("[" + UP + ", a.txt, sub/, x.doc]", labels(list));
		// A file of another type leaves the same list on top, while a.txt returns to the field
		// with its URL as detail.
		assertSame(list, pick("x.doc"));
		assertEquals(field, pick("a.txt"));
		assertEquals("file:///c/ft/a.txt", field.create().detail);
		// confirm stores the chosen URL in cell 1227.
		Messages.confirm();
		assertEquals("file:///c/ft/a.txt", Resources.getString(1227));
		ScreenStack.clear();
	}

	@Test
	public void uploadSendsTheFileAndShowsTheAddressTheServerGave() throws Exception {
		Resources.setValue(1227, "file:///c/ft/a.txt");
		CommandDispatcher.dispatch(141);
		Form wait = ScreenStack.top();
		assertEquals(141, wait.id);
		Object[] holder = (Object[]) Resources.slots[1235];
		// Slot 1235 is the holder that receives the uploaded file's URL in element 0.
		for (int i = 0; i < 100 && holder[0] == null; i++) Thread.sleep(50);
		String url = (String) holder[0];
		assertTrue(url, url.endsWith("/a.txt"));
		// 800 / 9 is integer division, giving 88.
		assertEquals(Keys.key(800 / 9), holder[1]);
		// The file is read back from the returned URL to check its content.
		try (InputStream in = new URL(url).openStream()) {
			assertEquals("one file", new java.util.Scanner(in).useDelimiter("\\A").next());
		}
		waitNotice(url);
		// When done, the wait form is gone from vector 1215 and slot 1235 is cleared.
		assertFalse(Resources.getVector(1215).contains(wait));
		assertNull(Resources.slots[1235]);
	}

	@Test
	public void uploadCancelledByBackSendsNothing() throws Exception {
		// 3 << 20 is 3 MiB, large enough that the upload is still running when back is pressed.
		byte[] big = new byte[3 << 20];
		Arrays.fill(big, (byte) 'x');
		Files.write(new File(ROOT, "big.txt").toPath(), big);
		Resources.setValue(1227, "file:///c/big.txt");
		CommandDispatcher.dispatch(141);
		Form wait = ScreenStack.top();
		Object[] holder = (Object[]) Resources.slots[1235];
		for (int i = 0; i < 100 && wait.extras.size() < 2; i++) Thread.sleep(50);
		// The second extra is a progress line ending in "%".
		assertTrue(wait.extras.toString(), ((String) wait.extras.elementAt(1)).endsWith("%"));
		// back, on the event thread as a key
		Resources.display.callSerially(CommandDispatcher::popScreen);
		Thread.sleep(1500);
		// After 1.5 s no URL has arrived and the holder slot is cleared.
		assertNull(holder[0]);
		assertNull(Resources.slots[1235]);
	}

	@Test
	public void reportSendsTextAndNoteWholeAndEmptyTextIsRefused() throws Exception {
		// The private field latest is set by reflection to give the report a known exception text.
		java.lang.reflect.Field latest = Inputs.class.getDeclaredField("latest");
		latest.setAccessible(true);
		latest.set(null, new String[]{"java.lang.Exception: 100% lost", "java.lang.Exception"});
		CommandDispatcher.dispatch(147);
		Form form = ScreenStack.top();
		assertEquals(147, form.id);
		((Widgets) form.items.elementAt(0)).data = "";
		CommandDispatcher.advance();
		waitNotice(Resources.getString(523));
		CommandDispatcher.popScreen();
		((Widgets) form.items.elementAt(0)).data = "it broke";
		// Activating row 1 before advancing also sends the note.
		form.position = 1;
		assertTrue(form.activate());
		CommandDispatcher.advance();
		waitNotice(Resources.getString(496));
		try (InputStream in = new URL("http://127.0.0.1:8080/reports").openStream()) {
			String got = new java.util.Scanner(in).useDelimiter("\\A").next();
			// The server keeps the text after a tab, followed at once by the exception line. The
			// "%" in it must arrive as is.
			assertTrue(got, got.endsWith("\tit brokejava.lang.Exception: 100% lost\n"));
		}
		ScreenStack.clear();
	}

	@Test
	public void typedTextComesBackOnTheScreens() throws Exception {
		CommandDispatcher.dispatch(63);
		TextBox box = AppUtil.getTextBox();
		// Waits up to 40 × 50 ms for the TextBox to be shown.
		for (int i = 0; i < 40 && Resources.display.getCurrent() != box; i++) Thread.sleep(50);
		assertSame(box, Resources.display.getCurrent());
		box.setString("two words");
		// Its OK command from slot 1203 is fed to a Task as if pressed. This yields screen 84, the
		// text in cell 1222 and flag 1397 set.
		new Task().commandAction((Command) Resources.slots[1203], box);
		Form typed = ScreenStack.top();
		assertEquals(84, typed.id);
		assertEquals("two words", Resources.getString(1222));
		assertTrue(Resources.getFlag(1397));
		for (int i = 0; i < typed.items.size(); i++)
			if (((Widgets) typed.items.elementAt(i)).action == 87) typed.position = i;
		CommandDispatcher.advance();
		assertEquals(87, ScreenStack.top().id);
		assertEquals("two words", ((Widgets) ScreenStack.top().items.elementAt(0)).text);
		ScreenStack.clear();
	}

	@Test
	public void newsAlertSoundsUntilOkOrItsTimer() throws Exception {
		// Flag 90 is on only while reportError runs. The alert appears as screen 108 naming the
		// account.
		Resources.setFlag(90, true);
		GameTasks.reportError((ServerAccount) Resources.currentAccount(), 1, null, null);
		Resources.setFlag(90, false);
		assertEquals(108, waitNotice(Resources.currentAccount().name).id);
		assertNotNull(Resources.slots[1207]);
		// without an audio line (no sound device) the host's player cannot open and nothing plays
		if (Resources.slots[1208] instanceof Player) {
			// A player was made, so timer 6 must run about 9 s or more. Setting it to now makes it
			// expire, and the player slot is then cleared.
			assertTrue(Inputs.timers[6] > System.currentTimeMillis() + 9000);
			Inputs.timers[6] = System.currentTimeMillis();
			for (int i = 0; i < 50 && Resources.slots[1208] != null; i++) Thread.sleep(50);
			assertNull(Resources.slots[1208]);
		}
		// OK clears both slots and timer 6.
		CommandDispatcher.advance();
		assertNull(Resources.slots[1207]);
		assertNull(Resources.slots[1208]);
		assertEquals(0, Inputs.timers[6]);
	}

	@Test
	public void chosenBackgroundImageIsLoadedTiledToTheScreen() throws Exception {
		// A 7 × 5 all-black PNG, so any pixel of it that shows is black.
		java.awt.image.BufferedImage png = new java.awt.image.BufferedImage(7, 5, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(png, "png", new File(ROOT, "bg.png"));
		CommandDispatcher.dispatch(27);
		Form form = ScreenStack.top();
		((Widgets) form.items.elementAt(0)).data = "file:///c/bg.png";
		form.position = 1;
		form.activate();
		CommandDispatcher.advance();
		Image bg = (Image) Resources.slots[1301];
		// The loaded background has the size of ints 1472 and 1473, whatever the file's own size.
		assertEquals(Resources.getInt(1472), bg.getWidth());
		assertEquals(Resources.getInt(1473), bg.getHeight());
		// the main menu draws on the (black) image, not on white
		CommandDispatcher.dispatch(1);
		Image shot = Image.createImage(bg.getWidth(), bg.getHeight());
		ScreenStack.top().paint(shot.getGraphics());
		int[] px = new int[1];
		// A pixel near the bottom right corner, which must be black when the menu paints on the
		// image.
		shot.getRGB(px, 0, 1, bg.getWidth() - 2, bg.getHeight() - 30, 1, 1);
		assertEquals(0, px[0] & 0xffffff);
	}
}
