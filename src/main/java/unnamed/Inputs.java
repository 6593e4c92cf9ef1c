package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The input engine: paints the screen stack (1215) and turns keys into moves of the selection,
 * CommandDispatcher.advance() and the back action. Its statics are the screen handlers and helpers
 * of CommandDispatcher; a handler returns advance()'s protocol: -1 stay, 12 close, 0 the form's
 * okAction, anything else the next command.
 */
public final class Inputs extends Canvas implements Runnable {
	/** Set while the stack changes; cleared once it is painted. */
	static boolean busy;
	/** Set by anyone who wants the screen painted again. */
	static boolean repaint;
	/** Alarm times (0 = not armed); 6 stops the sound. */
	static final long[] timers = new long[8];
	/** A pending move of a contact (source) into a group or position (target). */
	static Object moveSource, moveTarget;
	private static Inputs engine;
	/** The latest failure caught here, {detail, name}; the report screen (147) offers it. */
	private static String[] latest;
	/** The subject that connect() took for the next submit(). */
	private static String subject;
	/** Screen 137 while the accounts it opened (logins) log in. */
	private static Form login;
	private static final Vector logins = new Vector();

	public Inputs() {
		setFullScreenMode(true);
	}

	static final void attach(Inputs e) {
		if (engine == null) new Thread(e).start();
		engine = e;
		Resources.setInt(1472, e.getWidth());
		Resources.setInt(1473, e.getHeight());
		cancelInput();
	}

	public void run() {
		while (true) {
			if (repaint || busy) refresh();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	protected void paint(Graphics g) {
		busy = false;
		Vector v = Resources.getVector(1215);
		g.setClip(0, 0, getWidth(), getHeight());
		g.setColor(0x808080);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (Resources.slots[1301] != null) g.drawImage((javax.microedition.lcdui.Image) Resources.slots[1301], 0, 0, Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < v.size(); i++) ((Form) v.elementAt(i)).paint(g);
	}

	private int action(int key) {
		try {
			return getGameAction(key);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	protected void keyPressed(int key) {
		int a = action(key);
		try {
			Form f = ScreenStack.top();
			if (f == null) {
				CommandDispatcher.dispatch(1);
			} else if (a == UP || a == DOWN) {
				f.moveSelection(a == UP ? -1 : 1);
			} else if (a == FIRE || key == -6) {
				if (key == -6 || !f.activate()) CommandDispatcher.advance();
			} else if (key == -7 || key == -8) {
				int b = f.backAction;
				if (b == 12 || b == 0) CommandDispatcher.popScreen();
				else if (b != 200) CommandDispatcher.dispatch(b == 199 ? f.getHeight() : b);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			latest = new String[]{t.toString(), t.getClass().getName()};
		}
		refresh();
	}

	protected void keyRepeated(int key) {
		int a = action(key);
		if (a == UP || a == DOWN) keyPressed(key);
	}

	/** Paints the screen again now. */
	static final void refresh() {
		repaint = false;
		if (engine != null) engine.repaint();
	}

	/** Brings the canvas back in front of a text box or other screen. */
	static final void cancelInput() {
		Display d = Display.getDisplay(App.instance);
		if (engine != null && d.getCurrent() != engine) d.setCurrent(engine);
	}

	/** The work of the account starts or wants attention: the canvas comes to the front. */
	static final void show(Account account) {
		cancelInput();
		refresh();
	}

	/** The id of the screen on top, 0 with none. */
	static final int getState() {
		Form f = ScreenStack.top();
		return f == null ? 0 : f.id;
	}

	static final void delay(int timer, long ms) {
		timers[timer] = System.currentTimeMillis() + ms;
	}

	/** Pixels at a zoom to world units: the inverse of Device.scale. */
	static final long toScreen(int pixels, int zoom) {
		return pixels * Device.zoomNumerator(zoom) / Device.zoomDenominator(zoom);
	}

	/** Shows error text err and keeps the screen (the user corrects it). */
	static final int fail(int err) {
		showError(err);
		return -1;
	}

	static final void showError(int textId) {
		Messages.show(12, textId);
	}

	/** A request packet of the account: the operation, then the body. */
	static final DataWriter request(Account account, int op, DataWriter body) {
		return new DataWriter().writeIntLE(op).nest(body);
	}

	static final Account accountAt(int i) {
		return (Account) Resources.getVector(1184).elementAt(i);
	}

	/** The accounts that are online. */
	static final Vector accounts() {
		return accounts(2);
	}

	static final Vector servers() {
		return accounts(1);
	}

	static final Vector phones() {
		return accounts(3);
	}

	/** mode bit 1: server accounts only, bit 2: online ones only. */
	private static final Vector accounts(int mode) {
		Vector all = Resources.getVector(1184), out = new Vector();
		for (int i = 0; i < all.size(); i++) {
			Account a = (Account) all.elementAt(i);
			if (((mode & 1) == 0 || a instanceof ServerAccount) && ((mode & 2) == 0 || a.isOnline())) out.addElement(a);
		}
		return out;
	}

	/** A fresh vector of the current account's contacts; the caller edits and recycles it. */
	static final Vector contacts() {
		Vector v = Buffers.newVector();
		Enumeration e = Resources.currentAccount().contacts.elements();
		while (e.hasMoreElements()) v.addElement(e.nextElement());
		return v;
	}

	/** The name of the contact under the cursor, null on a group. */
	static final String selectedName() {
		Object o = Resources.slots[1306];
		return o instanceof Contact ? ((Contact) o).name : null;
	}

	static final String[] latestEntry() {
		return latest;
	}

	static final String version() {
		String v = App.instance.getAppProperty("MIDlet-Version");
		return v != null ? v : AppUtil.share(Integer.toString(Resources.getInt(113)));
	}

	static final void assignTo(ServerAccount source, int index) {
		moveSource = source;
		moveTarget = Keys.key(index);
	}

	static final void clearSelection() {
		moveSource = moveTarget = null;
	}

	/** The name and numbers typed for a contact (1245-1248). */
	static final void clearFields() {
		Resources.clearRange(1245, 1248);
	}

	static final void loadFields() {
		clearFields();
		Contact c = Resources.currentContact();
		if (c != null) Resources.setValue(1245, c.name);
	}

	/** The texts of the info, message and report screens (1227-1232). */
	static final void clearTemp() {
		Resources.clearRange(1227, 1232);
	}

	static final void clearSearch() {
		Resources.clear(1261);
		Resources.setInt(1450, 0);
	}

	/** Screens 67 and 68 keep only the pending target (1308). */
	static final void resetHost() {
		Resources.setPending(null);
	}

	static final void endSession() {
		Session.reset();
	}

	/** Resets counter 2 * index + half of account entry. */
	static final void resetCounter(int entry, int index, int half) {
		if (entry < MathUtil.count(Resources.getVector(1184))) accountAt(entry).counters[index + index + half] = 0;
	}

	static final void stopAlert() {
		timers[6] = 1;
		GameTasks.checkTimeout();
		Display.getDisplay(App.instance).vibrate(0);
	}

	/** Ends the program: the settings are saved, the tile cache files closed, every screen closes and the MIDlet is destroyed. */
	static final void closeAll() {
		Resources.refresh(true);
		TileCache.tryRelease();
		ScreenStack.clear();
		App.instance.notifyDestroyed();
	}

	static final Form overlay(int id, int ok) {
		return ScreenStack.createOverlay(id).setSoftKeys(Resources.getString(998), Resources.getString(1000), ok, 12, ok);
	}

	/** Screen 2: the mode flag (71) is switched in 218; closing the screen applies it. */
	static final void switchMode() {
		Resources.setFlag(218, !Resources.getFlag(71));
		Resources.setInt(1455, 1);
		Messages.show(2, 218);
	}

	/** Screen 38: the folders of the account (label and unread count); a pick makes it the current one (1457) and fetches it (41). */
	static final void openServerMenu() {
		Form f = overlay(38, 199);
		Vector v = ((ServerAccount) Resources.currentAccount()).channels;
		for (int i = 0; i < v.size(); i++) {
			ResourceNode n = (ResourceNode) v.elementAt(i);
			f.addEntry(-1, n.label + " (" + n.pendingCount + ")", 41, Keys.key(n.kind));
			((Widgets) f.items.lastElement()).slot = 1457;
		}
		ScreenStack.push(f);
	}

	/**
	 * A mail wait screen on top whose request (1214) has its answer: the answer is read into the
	 * folders (37 and the folder actions) or the folder (41), or the body into the message (48),
	 * or an order's answer goes to 106 (13, 57, 165), and the screen that follows opens.
	 */
	static final void poll() {
		Form f = ScreenStack.top();
		int id = f == null ? 0 : f.id, next = -1;
		switch (id) {
		case 141:
			upload(f);
			return;
		case 13: case 37: case 41: case 42: case 48: case 57: case 72: case 78: case 81: case 82: case 165:
			break;
		default:
			return;
		}
		Object[] t = (Object[]) Resources.slots[1214];
		if (id == 57 && t != null) t = (Object[]) t[0];
		if (t == null ? id != 48 && id != 165 : RemoteDataLoader.getResult(t) == null && id != 57) return;
		if (id == 13 || id == 57 || id == 165) {
			// 165 with no order sent before has nothing to wait for: it ends as a failed order
			if (t == null) t = new Object[9];
			// an order's answer (57: job 2 read it already) is shown by 106
			if (id != 57) Task.shown(t);
			Resources.slots[1214] = t;
			next = 106;
		} else if (id == 48) {
			next = AppUtil.processQueue();
			Resources.setInt(1459, 0);
			// the message read (processQueue cleared its flag and counted it down) leaves the unread ids
			ResourceNode n = ((ServerAccount) Resources.currentAccount()).getResource(Resources.getInt(1457));
			String m = Resources.getString(1287);
			if (!n.getEntry(m).hasFlag(NodeEntry.PENDING)) n.removeLink(m);
			next = next == 0 ? 52 : next;
		} else if (GameTasks.validateResponse(RemoteDataLoader.getResult(GameTasks.takeResponse())) == 0) {
			Vector v = (Vector) PropertyReader.convert(GameTasks.takeValidated(), 1);
			ServerAccount a = (ServerAccount) Resources.currentAccount();
			if (id == 41) a.getResource(Resources.getInt(1457)).load(v);
			for (int i = 0; id == 72 && i < Resources.getVector(1297).size(); i++)
				mark((String) Resources.getVector(1297).elementAt(i), Resources.getInt(1469) == 2);
			for (int i = 0; id != 41 && i < v.size(); i++) {
				Object r = v.elementAt(i);
				if (PropertyReader.getText(r, 263646) == null) continue;
				// a folder the server lists is enabled, as one built from its record (ResourceNode(Object))
				ResourceNode n = a.getResource(PropertyReader.getInt(r, 132471));
				n.loadFrom(r);
				n.setEnabled(true);
			}
			// the folder form's answer (81) closes its wait screen alone, a sent message's (82) the form too
			next = id == 37 ? 38 : id == 41 ? 43 : id == 81 ? 0 : id == 82 ? 12 : 41;
		}
		Resources.getVector(1215).removeElement(f);
		if (next == 12) CommandDispatcher.popScreen();
		else if (next > 0) CommandDispatcher.dispatch(next);
		repaint = true;
	}

	/** Message id of the current folder (1457) becomes unread or read (72): its flag, the folder's count and unread ids. */
	private static final void mark(String id, boolean unread) {
		ResourceNode n = ((ServerAccount) Resources.currentAccount()).getResource(Resources.getInt(1457));
		NodeEntry e = n.getEntry(id);
		if (e == null || e.hasFlag(NodeEntry.PENDING) == unread) return;
		e.setFlag(NodeEntry.PENDING, unread);
		if (unread) {
			n.incrementPending();
			n.links.addElement(id);
		} else {
			n.decrementPending();
			n.removeLink(id);
		}
	}

	/**
	 * Upload wait screen 141: a line below its text shows the progress (percent) in slot 1 of
	 * 1235; the result in slot 0 (the address, or the failure) closes it and is shown as a notice.
	 */
	private static final void upload(Form f) {
		Object[] h = (Object[]) Resources.slots[1235];
		if (h == null) return;
		String p = h[1] + "%";
		if (h[0] != null) {
			CommandDispatcher.popScreen();
			GameTasks.enqueue(h[0] instanceof Throwable ? AppUtil.buildKeySuffixed(495, h[0]) : h[0]);
		} else if (f.extras.size() < 2) {
			f.extras.addElement(p);
			f.height += Font.getDefaultFont().getHeight() + 2;
		} else if (!p.equals(f.extras.elementAt(1))) {
			f.extras.setElementAt(p, 1);
		} else {
			return;
		}
		repaint = true;
	}

	/** Screen 40: the help text in 1233 (set by the help index, 130). */
	static final void showHelp() {
		Messages.show(40, 1233);
	}

	static final void showAbout() {
		ScreenStack.push(overlay(90, 12).setHeader(version()));
	}

	static final void showText(String text) {
		Messages.show(96, new StringBuffer(text));
	}

	/** Screen 153: the accounts to pick from. */
	static final void showAccounts() {
		ScreenStack.push(Messages.fill(overlay(153, 12), Resources.getVector(1184)));
	}

	/** Screens 83 and 112: progress record 3243; 83 puts its own id into cell 3244 first. */
	static final void showProgress() {
		Form f = ScreenStack.load(3243);
		Resources.setInt(3244, 112);
		ScreenStack.push(f);
	}

	/** Screen 137: connects every account of 1184 that is offline; the screen closes once each login is sent or failed. */
	static final void startLogin() {
		Vector v = Resources.getVector(1184);
		login = ScreenStack.top();
		for (int i = 0; i < v.size(); i++) if (!((Account) v.elementAt(i)).isOnline()) logins.addElement(v.elementAt(i));
		for (int i = 0; i < v.size(); i++) if (logins.contains(v.elementAt(i))) ((Account) v.elementAt(i)).open();
		loggedIn(null);
	}

	/** The login of a is sent or failed: after the last one the login screen closes on the display thread, if it is still on top. */
	static final synchronized void loggedIn(Account a) {
		logins.removeElement(a);
		if (logins.isEmpty() && login != null) {
			final Form f = login;
			login = null;
			Resources.display.callSerially(new Runnable() {
				public void run() {
					if (ScreenStack.top() == f) CommandDispatcher.popScreen();
				}
			});
		}
	}

	/** Makes d the current account; nothing picked keeps the screen. */
	private static final int pick(Object d) {
		if (d == null) return -1;
		Resources.setAccount(d);
		return 0;
	}

	// Menus: an entry's value is the command it runs.

	static final int onAccountsMenu(int c) {
		return c;
	}

	static final int onAccountOptions(int c) {
		return c;
	}

	static final int onMediaMenu(int c) {
		return c;
	}

	static final int onContactNotice() {
		return 0;
	}

	static final int onAccountPick(String text, Object d) {
		return pick(d);
	}

	/** Screen 17: the status icons of the account (values are icons, not commands). */
	static final int onIconChoice(int c) {
		Resources.currentAccount().setIcon(c);
		return 12;
	}

	/** Screen 20: values 0 and 1 switch setting 41 (the record shows the row that changes it). */
	static final int onConnectionMenu(int c) {
		return c < 2 ? toggle(41, c) : c;
	}

	private static final int toggle(int cell, int on) {
		Resources.setFlag(cell, on != 0);
		Resources.refresh(true);
		return 12;
	}

	static final int onAccountList(int c, Object d) {
		return d instanceof Account ? pick(d) : c;
	}

	static final int onPreferences(int c) {
		return c;
	}

	static final int onServerPick(Object d) {
		return pick(d);
	}

	static final int onOptionsMenu(int c) {
		return c;
	}

	static final int onTextEntry(String t) {
		Resources.setValue(1222, t);
		return 0;
	}

	/** Screen 64: 1 calls, 2 texts the current contact. */
	static final int onActionPrompt(int c) {
		if (c != 1 && c != 2) return c;
		Contact ct = Resources.currentContact();
		int e = c == 1 ? ct.startCall() : ct.startText();
		return e != 0 ? fail(e) : -1;
	}

	/** Screens 67 and 68 only show their texts; OK closes them. */
	static final int onHostText(String t) {
		return 0;
	}

	static final int onHostConfirm() {
		return 0;
	}

	/** Screen 77: removes the current account, closes its connection and saves the list; the first left is current and the main menu (1) opens again. */
	static final int confirmRemoveAccount() {
		Account a = Resources.currentAccount();
		Vector v = Resources.getVector(1184);
		v.removeElement(a);
		Resources.setAccount(v.size() > 0 ? v.elementAt(0) : null);
		if (a != null) a.goOffline();
		Account.saveAll();
		return 1;
	}

	static final int onSortChoice(int c) {
		return c;
	}

	/** Screen 83 waits for the registration. */
	static final int onRegister() {
		return -1;
	}

	/** Screen 86: moves the current contact into the picked group (command 102 runs the move). */
	static final int onGroupPick(Object d) {
		if (d == null) return -1;
		moveSource = Resources.currentContact();
		moveTarget = d;
		return 102;
	}

	static final int onAlertChoice(int c) {
		return c;
	}

	static final int onAboutChoice(Object d) {
		return 0;
	}

	/** Screen 91: values 0 and 1 switch setting 230. */
	static final int onNetworkChoice(int c) {
		return c < 2 ? toggle(230, c) : c;
	}

	/** Screen 93: the symbols of the current contact (values are symbols, not commands). */
	static final int onSymbolChoice(int c) {
		Resources.currentContact().symbol = c;
		repaint = true;
		return 12;
	}

	/** Screens 94, 95, 98: the template becomes the text to edit (command 63). */
	static final int onTemplate(String t) {
		Resources.setValue(1222, t);
		return 63;
	}

	/** Screens 97, 101, 120: the map (entry value 6) opens at the picked region or place. */
	static final int onHostPick(Object d) {
		if (d instanceof TileBounds) {
			TileBounds t = (TileBounds) d;
			Shell.lastY = t.originY;
			Shell.lastX = t.originX;
			// a place shown before lets go, so the map centres on the region
			ImageItem.bind(null);
		} else if (d instanceof Sized) {
			ImageItem.bind((Sized) d);
		} else {
			return -1;
		}
		return 0;
	}

	/** Screen 99: the composer opens addressed to the current contact with the template as text. */
	static final int onTemplateSend(String t) {
		Resources.setValue(1222, t);
		return sendTo(Resources.currentContact(), t);
	}

	private static final int sendTo(Contact c, String body) {
		int error = c == null ? 686 : c.sendText(body);
		return error != 0 ? fail(error) : -1;
	}

	static final int onPlaceSelect(Object d) {
		return onHostPick(d);
	}

	static final int onDisplayChoice(int c) {
		return c;
	}

	/** Screen 108: the sound played; OK closes it (popScreen stops it). */
	static final int onPlaybackDone() {
		return 12;
	}

	/** Screens 111, 118: the contact to share the pending place with. */
	static final int onContactShare(Object d) {
		if (!(d instanceof Contact)) return -1;
		Resources.setCurrent(d);
		Object p = Resources.slots[1308];
		RecentItem r = p instanceof RecentItem ? (RecentItem) p : null;
		return sendTo((Contact) d, r == null ? null : Buffers.finish(Buffers.newBuffer().append(r.name).append(' ').append(r.latitude).append(',').append(r.longitude)));
	}

	/** Screen 116: the place to send; its entries run 118, the contact list. */
	static final int onPlaceOpen(Object d) {
		if (d == null) return -1;
		Resources.setPending(d);
		return 0;
	}

	/** Screen 117: the contacts of the current account whose name holds the text (1282) go to 1261 for screen 73. */
	static final int onSearchText(String t) {
		Messages.confirm();
		String key = Links.address().toLowerCase();
		Vector found = Resources.getVector(1261);
		found.removeAllElements();
		Enumeration e = Resources.currentAccount().contacts.elements();
		while (e.hasMoreElements()) {
			Contact c = (Contact) e.nextElement();
			if (c.name != null && c.name.toLowerCase().indexOf(key) >= 0) found.addElement(new FieldMap(c));
		}
		Resources.setInt(1450, key.length() == 0 ? 685 : 0);
		return 73;
	}

	static final int onContactSend(Object d) {
		return onContactShare(d);
	}

	static final int onFilterChoice(int c) {
		return c;
	}

	static final int onPlacePick(Object d) {
		return onHostPick(d);
	}

	static final int onLayoutChoice(int c) {
		return c;
	}

	static final int onListDone() {
		return 0;
	}

	static final int onDetailsPick(Object d) {
		return 0;
	}

	/** Screen 130: a help topic is a text id; screen 40 shows it. */
	static final int onHelpChoice(int c) {
		Resources.copy(1233, c);
		return 40;
	}

	/** Screen 131: the name typed goes to its cell (223). */
	static final int onNameText(String t) {
		return Messages.confirm();
	}

	static final int onStartupChoice(int c) {
		return c;
	}

	static final int onTransferChoice(int c) {
		return c;
	}

	static final int onCallChoice(int c) {
		return c;
	}

	static final int onMapChoice(int c) {
		return c;
	}

	/** Screen 153; a pick made inside the account menu (5) builds that menu again for the account now current. */
	static final int onServerSelect(Object d) {
		int next = pick(d);
		return next == 0 && ScreenStack.contains(5) ? 5 : next;
	}

	static final int onModeChoice(int c) {
		return c;
	}

	/** Screen 159: the server name goes to 267 (flag 266 = chosen); the entry value (153) follows. */
	static final int onServerChoice(Object d) {
		if (d == null) return -1;
		Resources.setValue(267, d);
		Resources.setInt(266, 1);
		return 0;
	}

	static final int onDelayChoice(int c) {
		return c;
	}

	static final int onNoticeDone() {
		return 0;
	}

	static final int onSoundChoice(int c) {
		return c;
	}

	static final int onVibraChoice(int c) {
		return c;
	}

	/** Screen 170: the picked position source. */
	static final int onSourcePick(Object d) {
		if (d == null) return -1;
		Shell.fallback = (Sized) d;
		Shell.changed = true;
		return 0;
	}

	static final int onNoticeClosed() {
		return 0;
	}

	/** Screen 172: the picked online account; 173 confirms it. */
	static final int onOnlinePick(Object d) {
		if (d == null) return -1;
		Resources.setPending(d);
		return 173;
	}

	/** Screen 173: the picked online account (1308) goes offline. */
	static final int takeOffline() {
		Object a = Resources.slots[1308];
		if (a instanceof Account) ((Account) a).goOffline();
		Resources.setPending(null);
		return 0;
	}

	static final int onRangePick(Object d) {
		Resources.slots[1199] = d;
		return d == null ? -1 : 0;
	}

	static final int onFinalChoice(int c) {
		return c;
	}

	/** One address pair {address, name} of a combined list. */
	static final Vector combine(String name, String address) {
		Vector v = Buffers.newVector();
		v.addElement(new String[]{address, name});
		return v;
	}

	/** Field 10 of a detail form: the address text (its kind 0..4 is not shown). */

	static final String join(int kind, String text) {
		return text;
	}

	/** A message of type 1 or 2 to dest: connect checks the account, submit opens the mail form with it. */
	static final int connect(int type, Account account, String dest, String subject) {
		if (account == null || !account.isOnline()) return 300;
		Inputs.subject = subject;
		return 0;
	}

	static final Note builderFor(int type, String dest) {
		Note n = new Note();
		n.dest = dest;
		return n;
	}

	static final void submit(Note n) {
		Vector to = Buffers.newVector();
		to.addElement(n.dest);
		CommandDispatcher.dispatch(Keys.store(to, subject, n.body));
	}

	static final class Note {
		String dest, body;

		Note withBody(String text) {
			body = text;
			return this;
		}
	}
}
