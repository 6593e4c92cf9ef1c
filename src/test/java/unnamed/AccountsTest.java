/*
 * Drives the app through CommandDispatcher and ScreenStack the way key presses would, against a
 * socket stub on port 5190 that is started once for the class. Each test adds accounts to the
 * vector of cell 1184 with add and makes the newest current. keep snapshots that vector and the
 * current account before each test, and restore puts them back after it, so accounts never leak
 * between tests. open dispatches a command and returns the top form. pick selects a row and
 * advances. await polls a condition for about five seconds, because logins and server answers
 * arrive on other threads.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Accounts, contacts and their connections. */
public class AccountsTest {
	/**
	 * Copy of the account list taken before each test; restore refills cell 1184 from it.
	 */
	private Vector saved;
	private Object current;

	/**
	 * The socket stub process, shared by every test of the class.
	 */
	private static Process stub;

	@BeforeClass
	public static void start() throws Exception {
		Host.start();
		// Output and errors go to one temporary log file, so the child never stalls on an unread
		// pipe.
		stub = new ProcessBuilder("java", "stubs/SocketStub.java").redirectErrorStream(true)
				.redirectOutput(java.io.File.createTempFile("SocketStub", ".log")).start();
		// Waits up to 100 × 100 ms = 10 s for the stub to accept on 5190. If it never does, the
		// loop just ends and the network tests fail later.
		for (int i = 0; i < 100 && !Host.listening(5190); i++) Thread.sleep(100);
	}

	@AfterClass
	public static void stop() {
		// Ends the stub so it does not outlive the test run.
		stub.destroy();
	}

	private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Up to 100 tries 50 ms apart, about 5 s. The final assertTrue checks the condition once
		// more, so a timeout fails the test instead of passing silently.
		for (int i = 0; i < 100 && !done.call(); i++) Thread.sleep(50);
		assertTrue(done.call());
	}

	/**
	 * Puts text straight into the data of a row of the top form, as typing into that field would,
	 * without going through the UI.
	 */
	private static void type(int row, String text) {
		((Widgets) ScreenStack.top().items.elementAt(row)).data = text;
	}

	@Before
	public void keep() {
		// Cloned so that accounts added during the test do not change the snapshot.
		saved = (Vector) Resources.getVector(1184).clone();
		current = Resources.currentAccount();
		// Every test starts with an empty screen stack.
		ScreenStack.clear();
	}

	@After
	public void restore() {
		ScreenStack.clear();
		Vector v = Resources.getVector(1184);
		// Refills the same Vector instead of replacing it, so the one held in cell 1184 is the one
		// restored.
		v.removeAllElements();
		for (int i = 0; i < saved.size(); i++) v.addElement(saved.elementAt(i));
		Resources.setAccount(current);
		// Drops any contact or group a test made current with setCurrent.
		Resources.setCurrent(null);
	}

	/** An account as the settings' list (cell 308) gives it, made current. */
	private static Account add(int type, String name) {
		// Type 0 gives a ServerAccount, 1 an ExtendedAccount, and any other value a BasicAccount.
		Account a = type == 0 ? new ServerAccount() : type == 1 ? new ExtendedAccount() : new BasicAccount();
		a.name = name;
		a.login = type == 2 ? name + "@127.0.0.1" : name;
		a.password = "pw";
		// Every account points at the stub on 5190.
		a.profile.servers = "127.0.0.1:5190";
		Resources.getVector(1184).addElement(a);
		Resources.setAccount(a);
		return a;
	}

	private static Form open(int cmd) {
		CommandDispatcher.dispatch(cmd);
		return ScreenStack.top();
	}

	private static void pick(int row) {
		Form f = ScreenStack.top();
		// moveSelection takes an offset, so from position 2 reaching row 5 is a move of 3.
		f.moveSelection(row - f.position);

		// advance acts on the row now selected.
		CommandDispatcher.advance();
	}

	private static int rowOf(Form f, Object data) {
		// Matches by identity, not equals; returns -1 when no row carries that object.
		for (int i = 0; i < f.items.size(); i++) if (((Widgets) f.items.elementAt(i)).data == data) return i;
		return -1;
	}

	@Test
	public void accountListPicksTheCurrentAccount() {
		Account first = (Account) Resources.getVector(1184).elementAt(0), two = add(1, "two");
		Resources.setAccount(first);
		// Screen 15 has one row per saved account, and picking one makes it current.
		Form list = open(15);
		assertEquals(15, list.id);
		assertEquals(Resources.getVector(1184).size(), list.items.size());
		pick(rowOf(list, two));
		assertSame(two, Resources.currentAccount());
	}

	@Test
	public void removeAccountDropsItFromTheSavedList() {
		Account gone = add(2, "gone");
		// Screen 77 removes the current account on advance. Afterwards the first remaining account
		// is current and the text of cell 308 no longer names the removed one.
		assertEquals(77, open(77).id);
		CommandDispatcher.advance();
		assertFalse(Resources.getVector(1184).contains(gone));
		assertEquals(-1, Resources.getString(308).indexOf("gone"));
		assertSame(Resources.getVector(1184).elementAt(0), Resources.currentAccount());
		assertEquals(1, Inputs.getState());
	}

	@Test
	public void iconChoiceSetsTheAccountIcon() {
		ExtendedAccount a = (ExtendedAccount) add(1, "icons");
		// Screen 17 offers 37 rows. Picking row 5 sets mood 5, which gives status icon 273, and
		// leaves state 17.
		assertEquals(37, open(17).items.size());
		pick(5);
		assertEquals(5, a.mood);
		assertEquals(273, a.statusIcon());
		assertNotEquals(17, Inputs.getState());
	}

	@Test
	public void contactListMenuSymbolAndDelete() {
		Account a = add(2, "local2");
		a.addContact("anna@127.0.0.1", "Anna", "", a.defaultLoader(), false);
		a.addContact("bob@127.0.0.1", "Bob", "", a.defaultLoader(), false);
		Contact bob = (Contact) a.contacts.elementAt(1);
		// Screen 4 shows three rows for the two contacts.
		Form list = open(4);
		assertEquals(3, list.items.size());
		pick(rowOf(list, bob));
		// Picking a contact opens screen 30 with that contact current. Screen 93 then sets its
		// symbol from the row picked.
		assertEquals(30, Inputs.getState());
		assertSame(bob, Resources.currentContact());
		open(93);
		pick(7);
		assertEquals(7, bob.symbol);
		// Screen 71 deletes the current contact on advance. The list is rebuilt with two rows, and
		// screen 30 is closed.
		open(71);
		CommandDispatcher.advance();
		assertFalse(a.contacts.contains(bob));
		assertEquals(1, a.contacts.size());
		assertEquals(2, ScreenStack.top().items.size());
		assertFalse(ScreenStack.contains(30));
	}

	/** 137 logs in every account of each type and closes only its own screen. */
	@Test
	public void logInAllClosesOnlyItsScreen() throws Exception {
		// nanoTime makes each login unique across runs. All three types use the same stub.
		final Account a = add(0, "l" + System.nanoTime()), b = add(1, "m" + System.nanoTime()), c = add(2, "k" + System.nanoTime());
		final Form menu = open(1);
		// Screen 137 is opened over menu 1. The wait requires all three accounts online and the
		// menu on top again.
		open(137);
		await(() -> a.isOnline() && b.isOnline() && c.isOnline() && ScreenStack.top() == menu);
	}

	@Test
	public void searchListsMatchingContactsAndRefusesEmptyText() {
		Account a = add(2, "search");
		a.addContact("anna@127.0.0.1", "Anna", "", a.defaultLoader(), false);
		a.addContact("hanna@127.0.0.1", "Hanna", "", a.defaultLoader(), false);
		a.addContact("bob@127.0.0.1", "Bob", "", a.defaultLoader(), false);
		open(117);
		// Advancing with no text is refused with state 12; popScreen returns to the search form.
		CommandDispatcher.advance();
		assertEquals(12, Inputs.getState());
		CommandDispatcher.popScreen();
		// "ANN" matches Anna and Hanna but not Bob, so the match ignores case and can start inside
		// the name. The result is screen 73 with two rows.
		ScreenStack.topMenu().data = "ANN";
		CommandDispatcher.advance();
		Form found = ScreenStack.top();
		assertEquals(73, found.id);
		assertEquals(2, found.items.size());
		pick(1);
		assertEquals(103, Inputs.getState());
		// Row 1 is Hanna. Picking it gives state 103, and the FieldMap in slot 1262 takes her name
		// as its title.
		assertEquals("Hanna", ((FieldMap) Resources.slots[1262]).getTitle());
	}

	/** A type-0 account with a fresh login, logged in through screen 137. */
	private static ServerAccount online() throws Exception {
		final ServerAccount a = (ServerAccount) add(0, "s" + System.nanoTime());
		open(137);
		// Also waits for state 137 to be left and for every pending handler to finish, so later
		// requests do not overlap the login.
		await(() -> a.isOnline() && Inputs.getState() != 137 && a.handlers.size() == 0);
		return a;
	}

	/** Screen 22: a new contact with its numbers, as the server answers it. */
	private static RemoteContact newContact(final Account a, String name, String... numbers) throws Exception {
		// The contact count before sending; the wait ends when the server's answer adds one.
		final int n = a.contacts.size();
		open(22);
		// Row 0 takes the name, and rows 1 onward take one number each.
		type(0, name);
		for (int i = 0; i < numbers.length; i++) type(i + 1, numbers[i]);
		CommandDispatcher.advance();
		await(() -> a.contacts.size() > n);
		// A new contact is appended, so it is the last element.
		return (RemoteContact) a.contacts.lastElement();
	}

	@Test
	public void loginThenNewContactsWithNumbers() throws Exception {
		final ServerAccount a = online();
		open(22);
		// A number without a name is refused with state 12.
		type(1, "5550");
		CommandDispatcher.advance();
		assertEquals(12, Inputs.getState());
		CommandDispatcher.popScreen();
		type(0, "Anna");
		CommandDispatcher.advance();
		await(() -> a.contacts.size() == 1);
		RemoteContact bob = newContact(a, "Bob", "5551", "5552");

		// Several numbers are kept joined by commas.
		assertEquals("5551,5552", bob.numbers);

		// A positive id is required, as the server assigns it.
		assertTrue(bob.id > 0);
		assertTrue(a.defaultLoader().contains(bob));
		Form list = open(4);
		assertEquals(3, list.items.size());
		// "Bobby" with 5552, a number Bob already has, is refused with state 12.
		open(22);
		type(0, "Bobby");
		type(1, "5552");
		CommandDispatcher.advance();
		assertEquals(12, Inputs.getState());
		// Screen 172 lists accounts. Picking this one gives 173, and advancing there takes it
		// offline.
		pick(rowOf(open(172), a));
		assertEquals(173, Inputs.getState());
		CommandDispatcher.advance();
		assertFalse(a.isOnline());
	}


	@Test
	public void listsComeFromTheServerAtLogin() throws Exception {
		ServerAccount a = online();
		newContact(a, "Anna", "5591");
		newContact(a, "Bob", "5592", "5593");
		// A second account with the same name logs in again. Its list stays empty until open, and
		// then the three rows come from the server.
		final ServerAccount b = (ServerAccount) add(0, a.name);
		assertEquals(0, open(4).items.size());
		b.open();
		await(() -> ScreenStack.top().items.size() == 3);
		RemoteContact bob = (RemoteContact) b.lookup("Bob");
		assertEquals("5592,5593", bob.numbers);
		assertTrue(b.defaultLoader().contains(bob));
	}

	@Test
	public void contactAndGroupChangesGoThroughTheServer() throws Exception {
		final ServerAccount a = online();
		newContact(a, "Anna", "5561");
		final RemoteContact bob = newContact(a, "Bob", "5562");
		final RemoteDataLoader group = a.defaultLoader();
		// The contact is made current through list 4, then edited on screen 19. The wait holds
		// until the server's answer changes both name and numbers.
		pick(rowOf(open(4), bob));
		open(19);
		type(0, "Robert");
		type(1, "5563");
		CommandDispatcher.advance();
		await(() -> "Robert".equals(bob.name) && "5563".equals(bob.numbers));
		// the list under the contact's menu shows the new name once it is on top again
		CommandDispatcher.popScreen();
		// The row found again by identity must show the new name.
		await(() -> "Robert".equals(((Widgets) ScreenStack.top().items.elementAt(rowOf(ScreenStack.top(), bob))).text));
		// Screen 86, row 0 moves the contact into the group; state 102 follows, and the wait ends
		// when target equals the group's type.
		open(86);
		pick(0);
		assertEquals(102, Inputs.getState());
		await(() -> bob.target == group.type && a.handlers.size() == 0);
		ScreenStack.clear();
		// With the stack cleared, screen 123 must list something, and the FieldMap's source must
		// resolve the contact by its name.
		assertTrue(open(123).items.size() > 0);
		assertSame(bob, ((FieldMap) Resources.slots[1262]).getSource().lookup(bob.name));
		// Picking the group on list 4 gives screen 30, and screen 70 renames the group.
		pick(rowOf(open(4), group));
		assertEquals(30, Inputs.getState());
		open(70);
		type(0, "Friends");
		CommandDispatcher.advance();
		await(() -> "Friends".equals(group.name));
		// Screen 71 deletes whatever is current: first the contact, from the account and from the
		// group, then the group itself.
		Resources.setCurrent(bob);
		open(71);
		CommandDispatcher.advance();
		assertFalse(a.contacts.contains(bob));
		assertFalse(group.contains(bob));
		Resources.setCurrent(group);
		open(71);
		CommandDispatcher.advance();
		await(() -> a.groups().size() == 0);
	}

	@Test
	public void statusOverlayConnectsAndDisconnectsEachType() throws Exception {
		final ServerAccount s = (ServerAccount) add(0, "st" + System.nanoTime());
		// Screen 3 has seven rows. Row 2 connects the server account with status 2 and icon 157.
		assertEquals(7, open(3).items.size());
		pick(2);
		await(() -> s.isOnline());
		assertEquals(2, s.status);
		assertEquals(157, s.icon());
		open(3);
		// Row 5 disconnects at once; no await is needed before the check.
		pick(5);

		assertFalse(s.isOnline());
		final BasicAccount b = (BasicAccount) add(2, "card" + System.nanoTime());
		open(3);
		// For a type 2 account, row 1 of screen 3 connects it with status 4.
		pick(1);
		await(() -> b.isOnline());
		assertEquals(4, b.status);
		final ExtendedAccount e = (ExtendedAccount) add(1, "ext" + System.nanoTime());
		// A type 1 account is connected from screen 109, row 3, with status 2. Screen 69 then
		// sends "away".
		open(109);
		pick(3);
		await(() -> e.isOnline());
		assertEquals(2, e.status);
		open(69);
		type(0, "away");
		CommandDispatcher.advance();
		// sent without an error: the screen closed (an error keeps it under the error screen)
		assertFalse(ScreenStack.contains(69));
	}

	/** 126 and 99 address the first number with the domain of choice 1416 (choice 0: none, which 54 refuses). */
	@Test
	public void textTemplateAndMailOpenTheComposer() throws Exception {
		Host.http();
		ServerAccount a = online();
		RemoteContact anna = newContact(a, "Anna", "5571", "5572");
		// Screen 125 starts a call to the picked contact.
		pick(rowOf(open(125), anna));
		// the call started: the list closed (a failure keeps it under the error screen)
		assertFalse(ScreenStack.contains(125));
		// With choice 0 of 1416 the address is the bare first number, 5571, and sending it is
		// refused with state 12.
		Resources.setInt(1416, 0);
		pick(rowOf(open(126), anna));
		assertEquals("5571", Resources.getString(1293));
		CommandDispatcher.advance();
		assertEquals(12, Inputs.getState());
		ScreenStack.clear();
		Resources.setInt(1416, 1);
		pick(rowOf(open(126), anna));
		assertEquals("5571@127.0.0.1", Resources.getString(1293));
		CommandDispatcher.advance();
		// sent: the composer closed without an error
		await(() -> Inputs.getState() == 126);
		Resources.setCurrent(anna);
		// Screen 99, row 2 opens composer 54, with the text of cell 1295 equal to that of 50.
		open(99);
		pick(2);
		assertEquals(54, Inputs.getState());
		assertEquals(Resources.getString(50), Resources.getString(1295));
		ScreenStack.clear();
		Account b = add(2, "mail");
		b.addContact("bob@127.0.0.1", "Bob", "", b.defaultLoader(), false);
		// For a type 2 account, screen 126 is refused at once with state 12.
		open(126);
		assertEquals(12, Inputs.getState());
		ScreenStack.clear();
		// Screen 127 lists the single contact; picking it opens 54 addressed to its login.
		assertEquals(1, open(127).items.size());
		pick(0);
		assertEquals(54, Inputs.getState());
		assertEquals("bob@127.0.0.1", Resources.getString(1293));
	}

	@Test
	public void groupContactMembersAndVisibleList() throws Exception {
		final ServerAccount a = online();
		RemoteContact anna = newContact(a, "Anna", "5581");
		newContact(a, "Bob", "5582");
		Resources.setCurrent(anna);
		// Screen 143 with the checkbox of row 3 set creates a group contact. It is the third
		// contact and is labelled "Team".
		Form f = open(143);
		type(0, "Team");
		((Widgets) f.items.elementAt(3)).data = Boolean.TRUE;

		CommandDispatcher.advance();
		await(() -> a.contacts.size() == 3);
		final RemoteContact team = (RemoteContact) a.contacts.lastElement();
		assertEquals("Team", team.label());
		Resources.setCurrent(team);
		// On screen 144, ticking row 0 and picking it makes the server set value to 2.
		f = open(144);
		((Widgets) f.items.elementAt(0)).data = Boolean.TRUE;

		pick(0);
		await(() -> team.value == 2);
		// On screen 156, ticking row 1 leaves the account with exactly one filter.
		f = open(156);
		((Widgets) f.items.elementAt(1)).data = Boolean.TRUE;
		CommandDispatcher.advance();
		assertEquals(1, a.filterState.filters.length);
	}

	@Test
	public void cardRequestKeepsOrRejectsTheTypeTwoAccount() throws Exception {
		Host.http();
		// Round 0 has a login with a domain and is kept with a password. Round 1 uses "nodomain",
		// gets "403" in the notice and loses its password.
		for (int i = 0; i < 2; i++) {
			final BasicAccount b = (BasicAccount) add(2, "c" + i);
			if (i == 1) b.login = "nodomain";
			b.addContact("anna@127.0.0.1", "Anna", "", b.defaultLoader(), false);
			assertEquals(21, open(21).id);
			// Vector 1209 is emptied before sending.
			Resources.getVector(1209).removeAllElements();
			CommandDispatcher.advance();
			await(() -> ScreenStack.top() != null);
			// the card's line on the composer screen (96); a refusal as the account's failure notice
			assertEquals(i == 0 ? 96 : 0, Inputs.getState());
			assertEquals(i == 0, b.password != null);
			assertTrue(ScreenStack.top().extras.elementAt(0).toString().indexOf(i == 0 ? "card" : "403") >= 0);
			ScreenStack.clear();
		}
	}

	/** 164 order: a wrong address fails (554); a short one gets the domain of choice 1416 of 671, 13 waits, 106 shows the answer's picture; 165 sends it again. */
	@Test
	public void orderFromTheFormReachesTheServerAndItsAnswerIsShown() throws Exception {
		Host.http();
		add(0, "o" + System.nanoTime());
		try {
			// Screen 164 has 16 rows. "a b" is refused with error screen 12.
			assertEquals(16, open(164).items.size());
			type(0, "a b");
			CommandDispatcher.advance();
			assertEquals(12, ScreenStack.top().id);
			CommandDispatcher.popScreen();
			type(0, "bob");
			CommandDispatcher.advance();
			// cmd takes 13, then 165, then 0. So the loop checks the answer to the first send,
			// then reopens 165 to send again and checks once more.
			for (int cmd = 13; cmd != 0; cmd = cmd == 13 ? 165 : 0) {
				if (cmd == 165) open(165);
				await(() -> ScreenStack.top().id == 106);
				javax.microedition.lcdui.Image im = ((Widgets) ScreenStack.top().items.lastElement()).image;
				assertEquals(15, im.getWidth());
				assertEquals("bob@127.0.0.1".length(), im.getHeight());
				CommandDispatcher.popScreen();
			}
		} finally {
			// Cleared even on failure, so another test never sees this order.
			Messages.lastOrder = null;
		}
	}

	/** 34 shows the bytes sent and received over the connection (pair of index 1454); OK resets them. */
	@Test
	public void countersCountTheConnectionAndReset() throws Exception {
		ServerAccount a = online();
		// Counters come in pairs, so pair 1454 starts at twice that index: sent at i and received
		// at i + 1.
		int i = Resources.getInt(1454) * 2;
		Form f = open(34);
		assertTrue(Integer.parseInt(((Widgets) f.items.elementAt(0)).text) > 0);
		assertTrue(Integer.parseInt(((Widgets) f.items.elementAt(1)).text) > 0);
		CommandDispatcher.advance();
		// Advancing screen 34 zeroes both counters of the pair.
		assertEquals(0, a.counters[i] + a.counters[i + 1]);
	}

	/** The rows that act on a server account (flag 1474) show in 5 and 178 only while one is current. */
	@Test
	public void serverRowsOnlyForAServerAccount() {
		Account server = null, other = null;
		for (int type = 0; type < 3; type++) {
			other = add(type, "rows" + type);
			if (type == 0) server = other;
			Vector actions = new Vector();
			// cmd takes 5, then 178, then 0, collecting the actions of both menus.
			for (int cmd = 5; cmd != 0; cmd = cmd == 5 ? 178 : 0) actions.addAll(actions(open(cmd)));
			// Each of these seven actions is present only while the type 0 account is current.
			for (int cmd : new int[] {22, 37, 49, 65, 143, 147, 160}) assertEquals(type == 0, actions.contains(cmd));
		}
		// picked inside the server account's menu (153), the menu is the one of the account now current
		Resources.setAccount(server);
		Form menu = open(5);
		pick(actions(menu).indexOf(153));
		pick(rowOf(ScreenStack.top(), other));
		assertSame(other, Resources.currentAccount());
		assertEquals(5, ScreenStack.top().id);
		assertFalse(actions(ScreenStack.top()).contains(37));
	}

	private static Vector actions(Form f) {
		Vector actions = new Vector();
		// Each row's action int is boxed to an Integer, so contains and indexOf can find it.
		for (int i = 0; i < f.items.size(); i++) actions.addElement(((Widgets) f.items.elementAt(i)).action);
		return actions;
	}

	@Test
	public void serverNoticeReachesTheScreen() throws Exception {
		online();
		// Int 91 is set to 1 for this test and restored in finally, even when the wait fails.
		int debug = Resources.getInt(91);
		Resources.setInt(91, 1);
		try {
			open(49);
			CommandDispatcher.advance();
			await(() -> ScreenStack.top() != null && ScreenStack.top().extras.size() > 0
					&& ((String) ScreenStack.top().extras.elementAt(0)).startsWith(Resources.getString(874)));
		} finally {
			Resources.setInt(91, debug);
		}
	}
}
