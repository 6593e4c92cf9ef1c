package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Accounts, contacts and their connections. */
public class AccountsTest {
	private Vector saved;
	private Object current;

	@BeforeClass
	public static void start() throws Exception {
		Host.start();
	}

	@Before
	public void keep() {
		saved = (Vector) Resources.getVector(1184).clone();
		current = Resources.currentAccount();
		ScreenStack.clear();
	}

	@After
	public void restore() {
		ScreenStack.clear();
		Vector v = Resources.getVector(1184);
		v.removeAllElements();
		for (int i = 0; i < saved.size(); i++) v.addElement(saved.elementAt(i));
		Resources.setAccount(current);
		Resources.setCurrent(null);
	}

	/** An account as the settings' list (cell 308) gives it, made current. */
	private static Account add(int type, String name) {
		Account a = type == 0 ? new ServerAccount() : type == 1 ? (Account) new ExtendedAccount() : new BasicAccount();
		a.name = name;
		a.login = type == 2 ? name + "@127.0.0.1" : name;
		a.password = "pw";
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
		f.moveSelection(row - f.position);

		CommandDispatcher.advance();
	}

	private static int rowOf(Form f, Object data) {
		for (int i = 0; i < f.items.size(); i++) if (((Widgets) f.items.elementAt(i)).data == data) return i;
		return -1;
	}

	@Test
	public void accountListPicksTheCurrentAccount() {
		Account first = (Account) Resources.getVector(1184).elementAt(0), two = add(1, "two");
		Resources.setAccount(first);
		Form list = open(15);
		assertEquals(15, list.id);
		assertEquals(Resources.getVector(1184).size(), list.items.size());
		pick(rowOf(list, two));
		assertSame(two, Resources.currentAccount());
	}

	@Test
	public void removeAccountDropsItFromTheSavedList() {
		Account gone = add(2, "gone");
		assertEquals(77, open(77).id);
		CommandDispatcher.advance();
		assertFalse(Resources.getVector(1184).contains(gone));
		assertEquals(-1, Resources.getString(308).indexOf("gone"));
		assertSame(Resources.getVector(1184).elementAt(0), Resources.currentAccount());
		assertNotEquals(77, Inputs.getState());
	}

	@Test
	public void iconChoiceSetsTheAccountIcon() {
		ExtendedAccount a = (ExtendedAccount) add(1, "icons");
		assertEquals(37, open(17).items.size());
		pick(5);
		assertEquals(5, a.mood);
		assertEquals(273, a.statusIcon());
		assertNotEquals(17, Inputs.getState());
	}

	@Test
	public void contactListMenuSymbolAndDelete() {
		Account a = add(2, "local2");
		a.addContact("anna@127.0.0.1", "Anna", "", a.request(), false);
		a.addContact("bob@127.0.0.1", "Bob", "", a.request(), false);
		Contact bob = (Contact) a.contacts.elementAt(1);
		Form list = open(4);
		assertEquals(3, list.items.size());
		pick(rowOf(list, bob));
		assertEquals(30, Inputs.getState());
		assertSame(bob, Resources.currentContact());
		open(93);
		pick(7);
		assertEquals(7, bob.symbol);
		open(71);
		CommandDispatcher.advance();
		assertFalse(a.contacts.contains(bob));
		assertEquals(1, a.contacts.size());
	}

	@Test
	public void searchListsMatchingContactsAndRefusesEmptyText() {
		Account a = add(2, "search");
		a.addContact("anna@127.0.0.1", "Anna", "", a.request(), false);
		a.addContact("hanna@127.0.0.1", "Hanna", "", a.request(), false);
		a.addContact("bob@127.0.0.1", "Bob", "", a.request(), false);
		open(117);
		CommandDispatcher.advance();
		assertEquals(12, Inputs.getState());
		CommandDispatcher.popScreen();
		ScreenStack.topMenu().data = "ANN";
		CommandDispatcher.advance();
		Form found = ScreenStack.top();
		assertEquals(73, found.id);
		assertEquals(2, found.items.size());
		pick(1);
		assertEquals(103, Inputs.getState());
		assertEquals("Hanna", ((FieldMap) Resources.values[1262]).getTitle());
	}
}
