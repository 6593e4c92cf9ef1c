/*
 * Drives the settings and info screens through the running program's CommandDispatcher and checks
 * that the values chosen land in the shared Resources table and survive a reload from the record
 * store. Each test starts from the main screen through open, picks rows by their action or by
 * setting the position, then confirms with CommandDispatcher.advance. The host is started once and
 * Resources is shared by every test, so several tests set back the values they changed. reload
 * rereads the table but keeps values 1472 and 1473 as the running host had them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Settings screens, their persistence, info screens, notices, the record store and the text helpers. */
public class SettingsTest {
	@BeforeClass
	public static void start() throws Exception {
		Host.start();
	}

	/** The main screen, then command cmd as the program runs it. */
	static Form open(int cmd) {
		// With the stack cleared, the main screen (id 1) lies beneath cmd's screen, which is why
		// tests expect id 1 on top once a setting is committed.
		ScreenStack.clear();
		CommandDispatcher.dispatch(1);
		CommandDispatcher.dispatch(cmd);
		return ScreenStack.top();
	}

	/** Selects the row of the top screen whose value is action and presses OK. */
	static void pick(int action) {
		Form f = ScreenStack.top();
		// The loop has no bound: if no row carries action, Vector.elementAt throws
		// ArrayIndexOutOfBoundsException instead of a test failure.
		for (f.position = 0; ((Widgets) f.items.elementAt(f.position)).action != action; f.position++) {
		}
		CommandDispatcher.advance();
	}

	static Widgets row(int i) {
		return (Widgets) ScreenStack.top().items.elementAt(i);
	}

	/** The settings saved in the record store come back as the program loads its table. */
	static void reload() {
		// Resources.load replaces the whole table, so these two values are read before it and
		// written back after it.
		int w = Resources.getInt(1472), h = Resources.getInt(1473);
		Resources.load();
		Resources.setInt(1472, w);
		Resources.setInt(1473, h);
	}

	@Test
	public void menuLeadsToTheGlobalSettingWhichIsCommittedAndSaved() {
		int old = Resources.getInt(72);
		open(35);
		pick(132);
		pick(26);
		assertEquals(26, ScreenStack.top().id);
		assertEquals(old, row(0).choice());
		ScreenStack.top().activate();
		CommandDispatcher.advance();
		// activate plus advance moves the choice one step among three values, for example from 2
		// round to 0.
		int chosen = (old + 1) % 3;
		assertEquals(chosen, Resources.getInt(72));
		assertEquals(1, ScreenStack.top().id);
		assertEquals(1, Resources.getVector(1215).size());
		// The value is set back in memory only, so the reload can bring back the chosen value only
		// from what was saved.
		Resources.setInt(72, old);
		reload();
		assertEquals(chosen, Resources.getInt(72));
		// back leaves it as it was
		open(26).activate();
		CommandDispatcher.popScreen();
		assertEquals(chosen, Resources.getInt(72));
	}

	@Test
	public void formsShowAndKeepTheirCells() {
		int old = Resources.getInt(243);
		open(29).activate();
		CommandDispatcher.advance();
		assertEquals((old + 1) % 3, Resources.getInt(243));
		open(89);
		boolean log = Resources.getFlag(90);
		assertEquals(log, row(0).data == Boolean.TRUE);
		ScreenStack.top().activate();
		CommandDispatcher.advance();
		assertEquals(!log, Resources.getFlag(90));
		int zoom = Resources.getInt(39);
		Form form = open(33);
		assertEquals(Integer.toString(zoom), row(0).data);
		form.activate();
		((javax.microedition.lcdui.TextBox) Resources.slots[1202]).setString("7");
		form.commandAction((javax.microedition.lcdui.Command) Resources.slots[1203], null);
		CommandDispatcher.advance();
		assertEquals(7, Resources.getInt(39));
		Resources.setInt(243, old);
		Resources.setFlag(90, log);
		Resources.setInt(39, zoom);
		reload();
		assertEquals((old + 1) % 3, Resources.getInt(243));
		assertEquals(!log, Resources.getFlag(90));
		assertEquals(7, Resources.getInt(39));
		// The reload brought back 7, so the zoom is set back again before refresh.
		Resources.setInt(39, zoom);
		Resources.refresh(true);
	}

	@Test
	public void themeRebuildsTheSkins() {
		Object skin = Resources.slots[1216];
		int theme = (Resources.getInt(73) + 1) % 3;
		// Setting the position picks the next of the three themes directly.
		open(169).position = theme;
		CommandDispatcher.advance();
		assertEquals(theme, Resources.getInt(73));
		// A new theme builds new skins, so slot 1216 must hold a different object.
		assertNotSame(skin, Resources.slots[1216]);
		Resources.setInt(73, 0);
		reload();
		assertEquals(theme, Resources.getInt(73));
	}

	@Test
	public void modeSwitchAppliesWhenTheNoticeCloses() {
		boolean mode = Resources.getFlag(71);
		open(2);
		assertEquals(2, ScreenStack.top().id);
		CommandDispatcher.advance();
		assertEquals(!mode, Resources.getFlag(71));
		assertFalse(ScreenStack.contains(2));
	}

	@Test
	public void togglesShowTheRowThatChangesTheirSetting() {
		Resources.setFlag(277, true);
		Resources.setFlag(41, false);
		open(20);
		assertEquals(1, row(0).action);
		pick(1);
		assertTrue(Resources.getFlag(41));
		assertEquals(0, open(20).getHeight());
		pick(0);
		assertFalse(Resources.getFlag(41));
	}

	@Test
	public void featuresSwitchedOffAreKept() {
		open(155);
		row(1).step();
		CommandDispatcher.advance();
		assertTrue(Platform.disabledFeatures.contains("1"));
		// kept by the save that the program's exit (Inputs.closeAll) makes
		Resources.refresh(true);
		// Cleared in memory so that only the saved record can bring the list back on reload.
		Resources.setValue(264, null);
		reload();
		// Each switched-off feature id is stored followed by a \0, so one id "1" gives "1\0".
		assertEquals("1\0", Resources.getString(264));
		open(155);
		assertEquals(Boolean.FALSE, row(1).data);
		row(1).step();
		CommandDispatcher.advance();
		assertEquals("", Resources.getString(264));
	}

	@Test
	public void resetPutsBackTheShippedSettings() {
		Resources.setInt(39, 5);
		open(155);
		row(1).step();
		CommandDispatcher.advance();
		open(177);
		pick(0);
		assertEquals(5, Resources.getInt(39));
		open(177);
		pick(1);
		// Row 0 of screen 177 leaves the zoom at 5; row 1 puts back the shipped 12.
		assertEquals(12, Resources.getInt(39));
		// the switched-off feature follows the reset at once
		open(155);
		for (int i = 0; i < ScreenStack.top().items.size(); i++) assertEquals(Boolean.TRUE, row(i).data);
	}

	@Test
	public void infoScreensShowMemoryVersionAboutAndHelp() {
		assertEquals(Long.toString(Runtime.getRuntime().totalMemory()).length() > 0, open(9).items.size() == 4);
		assertEquals(Resources.getString(1227), Long.toString(Runtime.getRuntime().totalMemory()));
		int version = Resources.getInt(113);
		Resources.setInt(113, 305);
		open(14);
		// Version 305 is shown as "3.05"; closing the screen clears value 1229 back to null.
		assertEquals("3.05", Resources.getString(1229));
		CommandDispatcher.advance();
		assertNull(Resources.getString(1229));
		Resources.setInt(113, version);
		assertEquals(Inputs.version(), open(90).title);
		CommandDispatcher.advance();
		assertFalse(ScreenStack.contains(90));
		open(130);
		pick(4794);
		assertEquals(40, ScreenStack.top().id);
		assertEquals(Resources.getString(4794), ScreenStack.top().extras.elementAt(0));
	}

	/**
	 * The top screen is polled up to 50 times at 50 ms, about 2.5 seconds, because a queued notice
	 * may not be on top yet when this is called.
	 */
	static Form waitFor(String text) throws Exception {
		for (int i = 0; i < 50; i++) {
			Form f = ScreenStack.top();
			if (f != null && f.extras.size() > 0 && text.equals(f.extras.elementAt(0))) return f;
			Thread.sleep(50);
		}
		throw new AssertionError("no notice " + text);
	}

	@Test
	public void noticesReachTheScreen() throws Exception {
		ScreenStack.clear();
		CommandDispatcher.dispatch(1);
		GameTasks.enqueue("queued");
		Form f = waitFor("queued");
		CommandDispatcher.advance();
		assertFalse(Resources.getVector(1215).contains(f));
		GameTasks.logErrorCode(new Object[] {null, null, "job"}, 7);
		// The error notice joins text 451, the job name, text 453 and the error code 7.
		f = waitFor(Resources.getString(451) + "job" + Resources.getString(453) + "7");
		CommandDispatcher.popScreen();
		boolean debug = Resources.getFlag(91), log = Resources.getFlag(90);
		// Debug on and log off make reportError show the full text with base, message and code,
		// titled with the account's name.
		Resources.setFlag(91, true);
		Resources.setFlag(90, false);
		Account account = Resources.currentAccount();
		GameTasks.reportError((ServerAccount) account, 3, "base", "msg");
		f = waitFor(Resources.getString(874) + "base \"msg\".\n" + Resources.getString(875) + "3" + Resources.getString(877) + "\n"
				+ Resources.getString(873));
		assertEquals(account.name, f.title);
		Resources.setFlag(91, debug);
		Resources.setFlag(90, log);
		CommandDispatcher.popScreen();
		// fail returns -1 and leaves a notice holding text 403 on top.
		assertEquals(-1, Inputs.fail(403));
		assertEquals(Resources.getString(403), ScreenStack.top().extras.elementAt(0));
		Messages.showWait(161, 834);
		CommandDispatcher.advance();
		assertEquals(161, ScreenStack.top().id);
	}

}
