package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The server mailbox of the type-0 account against stubs/HttpStub.java (port 8080 of the table). */
public class MailTest {
	static ServerAccount account;

	@BeforeClass
	public static void start() throws Exception {
		Host.start();
		Host.http();
		java.util.Vector all = Resources.getVector(1184);
		for (int i = all.size(); --i >= 0;) if (all.elementAt(i) instanceof ServerAccount) account = (ServerAccount) all.elementAt(i);
	}

	/** A fresh mailbox on the stand-in: the account signs in with a login of its own. */
	static void fresh() {
		Resources.setAccount(account);
		account.login = "m" + System.nanoTime();
		account.password = "pw";
		account.token = null;
		ScreenStack.clear();
	}

	/** Waits until the screen on top is id (the answer was read by the poll of the start's loop). */
	static Form await(int id) throws Exception {
		for (int i = 0; i < 100 && (ScreenStack.top() == null || ScreenStack.top().id != id); i++) Thread.sleep(50);
		assertEquals(id, ScreenStack.top().id);
		return ScreenStack.top();
	}

	static Form select(int row) {
		Form f = ScreenStack.top();
		f.position = row;
		if (!f.activate()) CommandDispatcher.advance();
		return ScreenStack.top();
	}

	static void send(String to, String subject, String body) throws Exception {
		CommandDispatcher.dispatch(54);
		Form f = await(54);
		((Widgets) f.items.elementAt(0)).data = to;
		((Widgets) f.items.elementAt(1)).data = subject;
		((Widgets) f.items.elementAt(2)).data = body;
		CommandDispatcher.advance();
		for (int i = 0; i < 100 && ScreenStack.top() != null; i++) Thread.sleep(50);
		assertNull(ScreenStack.top());
	}

	/** 37 -> 38 -> 41 -> 43: the folders, then the messages of the picked one. */
	static Form open(int folderRow) throws Exception {
		CommandDispatcher.dispatch(37);
		await(38);
		select(folderRow);
		return await(43);
	}

	@Test
	public void sendFetchFoldersOpenAndRead() throws Exception {
		fresh();
		String self = account.login + "@127.0.0.1";
		send(self, "first", "one  two\n\n\nthree");
		send(self, "second", "");
		Form list = open(0);
		assertEquals(2, list.items.size());
		assertEquals("second", ((Widgets) list.items.elementAt(0)).text);
		ResourceNode inbox = account.getResource(0);
		assertEquals(2, inbox.pendingCount);
		// 43 -> 51 (menu) -> 48 (body) -> 52 (view)
		list.position = 1;
		CommandDispatcher.advance();
		await(51);
		assertTrue(Resources.getFlag(1466));
		select(1);
		await(52);
		assertEquals("one two\nthree", inbox.getEntry(Resources.getString(1287)).description);
		assertEquals(1, inbox.pendingCount);
		// the message menu opened again counts the message read out
		ScreenStack.clear();
		CommandDispatcher.dispatch(43);
		CommandDispatcher.advance();
		await(51);
		assertTrue(Resources.getString(1288).endsWith("1)"));
	}

	/** The message actions of 51 and 62: remove (78), mark read (820 -> 72), move (809 -> 61 -> 42). */
	@Test
	public void removeMarkReplyAndMove() throws Exception {
		fresh();
		send(account.login + "@127.0.0.1", "hello", "text");
		send(account.login + "@127.0.0.1", "bye", "text");
		open(0);
		select(0);
		await(51);
		select(3);
		assertEquals(1, await(43).items.size());
		CommandDispatcher.advance();
		await(51);
		select(2);
		await(62);
		select(4);
		await(43);
		assertEquals(0, account.getResource(0).pendingCount);
		CommandDispatcher.dispatch(43);
		CommandDispatcher.advance();
		await(51);
		select(2);
		select(5);
		await(61);
		CommandDispatcher.advance();
		assertEquals(0, await(43).items.size());
		assertEquals(1, account.getResource(500002).activeCount);
	}

	/** An address without '@' keeps the form with error 838; a wrong password ends the fetch with error 850. */
	@Test
	public void mistakes() throws Exception {
		fresh();
		CommandDispatcher.dispatch(54);
		((Widgets) await(54).items.elementAt(0)).data = "nobody.example";
		CommandDispatcher.advance();
		assertEquals(12, ScreenStack.top().id);
		fresh();
		CommandDispatcher.dispatch(37);
		await(38);
		account.token = null;
		account.password = "wrong";
		ScreenStack.clear();
		account.getResource(0).pendingCount = 0;
		CommandDispatcher.dispatch(37);
		await(12);
		assertEquals(Resources.getString(850), ScreenStack.top().extras.elementAt(0));
	}

	/** A login and password holding '#' and '&' sign in as they are stored: the folders open. */
	@Test
	public void reservedCharactersSignIn() throws Exception {
		fresh();
		account.login += "#&";
		account.password = "p&w#";
		CommandDispatcher.dispatch(37);
		await(38);
	}

	/** 57 (job 2) and 165 (the order again): with no order sent before, the answer shown by 106 is text 850. */
	@Test
	public void pendingResult() throws Exception {
		fresh();
		CommandDispatcher.dispatch(57);
		assertEquals(Resources.getString(850), await(106).extras.elementAt(0));
		assertNull(Resources.slots[1214]);
		CommandDispatcher.dispatch(165);
		assertEquals(Resources.getString(850), await(106).extras.elementAt(0));
	}

	/** 81 over the folders: the stand-in's answer reloads the folder and the screen beneath closes. */
	@Test
	public void folderFormSubmit() throws Exception {
		fresh();
		send(account.login + "@127.0.0.1", "one", "text");
		CommandDispatcher.dispatch(37);
		await(38);
		account.getResource(0).pendingCount = 0;
		Resources.setInt(1457, 0);
		Resources.setValue(1289, "a");
		CommandDispatcher.dispatch(81);
		for (int i = 0; i < 100 && ScreenStack.top().id != 38; i++) Thread.sleep(50);
		assertEquals(38, ScreenStack.top().id);
		assertEquals(1, account.getResource(0).pendingCount);
	}

	/** A sent message: 51 -> forward menu 53 -> 803 opens 54 addressed back; 62's 819 marks a read message unread (72). */
	@Test
	public void forwardMenuAndMarkUnread() throws Exception {
		fresh();
		String self = account.login + "@127.0.0.1";
		send(self, "sent", "text");
		open(2);
		select(0);
		await(51);
		select(2);
		await(53);
		select(0);
		await(54);
		assertEquals(self, Resources.getString(1293));
		assertEquals(Resources.getString(198791) + "sent", Resources.getString(1294));
		ScreenStack.clear();
		open(0);
		select(0);
		await(51);
		select(1);
		await(52);
		assertEquals(0, account.getResource(0).pendingCount);
		ScreenStack.clear();
		CommandDispatcher.dispatch(43);
		select(0);
		await(51);
		select(2);
		await(62);
		select(3);
		await(43);
		assertEquals(1, account.getResource(0).pendingCount);
		CommandDispatcher.advance();
		await(51);
		assertTrue(Resources.getString(1288).endsWith("1)"));
	}
}
