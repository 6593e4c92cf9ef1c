package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Shared boxed ints, the busy and file-lock brackets, stored records and the screen handlers of
 * the contact, message and settings screens.
 */
public final class Keys {
	// defaults[i] is the shared Integer for i; defaults[0] is the initial progress value.
	public static final Object[] defaults = new Object[320];
	public static long startTime;
	// Open network requests; reset after a server error report.
	public static int busy;
	private static Thread owner;
	private static int depth;
	// Boolean settings listed on the settings screen, in row order.
	private static final int[] SETTINGS = {90, 91, 96, 235, 256, 257, 277};

	static {
		for (int i = defaults.length; --i >= 0;) {
			defaults[i] = new Integer(i);
		}
	}

	public static final Object key(int value) {
		return value >= 0 && value < defaults.length ? defaults[value] : new Integer(value);
	}

	public static final void beginRead() {
		busy++;
		Inputs.repaint = true;
	}

	public static final void endRead() {
		if (busy > 0) {
			busy--;
		}
		Inputs.repaint = true;
	}

	public static final void reset(int count) {
		busy = count;
	}

	/** File system work runs one thread at a time; the owner may lock again. */
	public static final synchronized void open() {
		Thread t = Thread.currentThread();
		while (owner != null && owner != t) {
			try {
				Keys.class.wait();
			} catch (InterruptedException e) {
			}
		}
		owner = t;
		depth++;
	}

	public static final synchronized void close() {
		if (owner == Thread.currentThread() && --depth == 0) {
			owner = null;
			Keys.class.notifyAll();
		}
	}

	/** Reads back a record stored as DataWriter.encode() text (one char per byte). */
	public static final DataWriter decodeWriter(String text) {
		int n = text == null ? 0 : text.length();
		byte[] bytes = new byte[n];
		while (--n >= 0) {
			bytes[n] = (byte) text.charAt(n);
		}
		return new DataWriter().wrap(bytes);
	}

	/** Fills the mail form (recipients 1293, subject 1294, body 1295) and returns its command. */
	public static final int store(Vector recipients, String subject, String body) {
		StringBuffer to = Buffers.newBuffer();
		for (int i = 0; i < MathUtil.count(recipients); i++) {
			Object r = recipients.elementAt(i);
			if (i > 0) {
				to.append(',').append(' ');
			}
			to.append(r instanceof String[] ? ((String[]) r)[0] : (String) r);
		}
		Resources.setValue(1293, Buffers.finish(to));
		Resources.setValue(1294, subject);
		Resources.setValue(1295, body);
		return 54;
	}

	public static final void storeWithCount(Vector recipients, String subject, int variant) {
		CommandDispatcher.dispatch(store(recipients, subject, null));
	}

	/** Sorts contacts by name, ignoring case. */
	public static final void sort(Vector contacts) {
		int n = contacts.size();
		for (int i = 1; i < n; i++) {
			Object c = contacts.elementAt(i);
			String name = nameOf(c);
			int j = i;
			while (j > 0 && nameOf(contacts.elementAt(j - 1)).compareTo(name) > 0) {
				contacts.setElementAt(contacts.elementAt(j - 1), j);
				j--;
			}
			contacts.setElementAt(c, j);
		}
	}

	private static final String nameOf(Object c) {
		String name = ((Contact) c).name;
		return name == null ? Resources.emptyText : name.toLowerCase();
	}

	/** Server choice: 65 when the profile lists servers. */
	public static final int serverChoice() {
		return MathUtil.count(MathUtil.split(Resources.currentProfile().servers, ',')) != 0 ? 65 : Inputs.fail(691);
	}

	public static final int indexIn(Object group, Account owner) {
		return Math.max(0, owner.groups().indexOf(group));
	}

	/** Moves a contact into a group: on the server for a server group (answer op 12), else at once. */
	public static final void move(Object source, Object target) {
		if (source instanceof RemoteContact && target instanceof RemoteDataLoader) {
			RemoteContact link = (RemoteContact) source;
			if (!((RemoteDataLoader) target).isLocal()) {
				Account a = link.account;
				int e = a.apply(a.wrap(new Object[]{Inputs.request(a, 4104, new DataWriter().writeIntLE(4194304).str(link.key).writeIntLE(0).writeIntLE(0)
						.nest(new DataWriter().writeIntLE(2).writeIntLE(((RemoteDataLoader) target).type))), key(12), link, target}));
				if (e != 0) {
					Inputs.showError(e);
				}
				return;
			}
			Enumeration groups = link.account.groups().elements();
			while (groups.hasMoreElements()) {
				((RemoteDataLoader) groups.nextElement()).detach(link);
			}
			((RemoteDataLoader) target).attach(link);
			Inputs.repaint = true;
		}
	}

	/** Reply op 17: a message text on success, else a logged error. */
	public static final void handleMessage(ServerAccount account, int result, Object[] task, DataWriter reader) {
		if (result == 0) {
			GameTasks.enqueue(reader.readKey());
		} else {
			GameTasks.logNotice(task, result);
		}
	}

	/** Records a map object in the position history (entry from Lookup.find, or a new one). */
	public static final void applyTile(Object entry, Tile tile, int index) {
		long[] at = {tile.latitude(), tile.longitude()};
		if (entry == null) {
			ContactView.history.insertElementAt(new Object[]{tile.getName(), at, tile.subtitle}, index);
		} else {
			((Object[]) entry)[1] = at;
		}
		Shell.changed = true;
	}

	/** Progress holder in 1235 for a job of the given number of steps. */
	public static final void prepare(int steps) {
		Resources.slots[1235] = new Object[]{null, defaults[0], key(steps)};
	}

	/** Rebuilds the skin after a settings commit. */
	public static final void reload() {
		ScreenStack.initialize();
	}

	/** Screen 34: the two counters of index 1454; OK resets them. */
	public static final void openCounters() {
		Form form = Inputs.overlay(34, 12);
		Account account = Resources.currentAccount();
		if (account != null) {
			int i = Resources.getInt(1454) * 2;
			form.setHeader(account.name);
			form.add(MathUtil.number(account.counters[i]));
			form.add(MathUtil.number(account.counters[i + 1]));
		}
		ScreenStack.push(form);
	}

	/** Screen 36: starts the session of the current account; closing the screen ends it. */
	public static final void openRecorder() {
		Session.account = Resources.currentAccount();
		Session.running = true;
		Form form = Inputs.overlay(36, 12);
		if (Session.account != null) {
			form.setHeader(Session.account.header());
		}
		ScreenStack.push(form);
	}

	/** Screen 43: the messages of channel 1457, at the position kept in 1458. */
	public static final void openMessages() {
		ResourceNode channel = ((ServerAccount) Resources.currentAccount()).getResource(Resources.getInt(1457));
		Form form = Inputs.overlay(43, 51);
		Enumeration ids = channel.items.elements();
		while (ids.hasMoreElements()) {
			NodeEntry message = channel.getEntry((String) ids.nextElement());
			if (message != null) {
				form.addEntry(-1, message.getLabel(), 51, message);
			}
		}
		form.position = Resources.getInt(1458);
		ScreenStack.push(form);
	}

	/** Screen 59: title 1227 and text 1228. */
	public static final void openForm() {
		Form form = Inputs.overlay(59, 12);
		form.setHeader(MathUtil.orEmpty(Resources.getString(1227)));
		form.add(MathUtil.orEmpty(Resources.getString(1228)));
		ScreenStack.push(form);
	}

	public static final int submitForm() {
		return Messages.confirm();
	}

	/** Screen 168: one checkbox per boolean setting. */
	public static final void openSettings() {
		Form form = Inputs.overlay(168, 12);
		for (int i = 0; i < SETTINGS.length; i++) {
			form.add(Widgets.create(MathUtil.number(SETTINGS[i]), Resources.getFlag(SETTINGS[i])));
		}
		ScreenStack.push(form);
	}

	public static final int onSettings(Form form) {
		Vector items = form.items;
		for (int i = 0; i < SETTINGS.length && i < items.size(); i++) {
			Resources.setFlag(SETTINGS[i], ((Boolean) ((Widgets) items.elementAt(i)).data).booleanValue());
		}
		Resources.settings().apply();
		Inputs.repaint = true;
		return 0;
	}

	/** Screen 169: themes 0 to 2 (setting 73). */
	public static final void openThemes() {
		Form form = Inputs.overlay(169, 12);
		for (int i = 0; i < 3; i++) {
			form.addEntry(-1, MathUtil.number(i), 12, key(i));
		}
		form.position = Resources.getInt(73);
		ScreenStack.push(form);
	}

	public static final int onTheme(Object theme) {
		if (theme == null) {
			return -1;
		}
		Resources.setInt(73, ((Integer) theme).intValue());
		Resources.settings().apply();
		Inputs.repaint = true;
		return 0;
	}

	public static final int onVersionScreen() {
		return 12;
	}

	public static final int onItem(String text, Widgets item) {
		return item == null ? -1 : 0;
	}

	/** Screen 51: the selected message becomes the selection (1297) the folder actions send. */
	public static final int onMessageMenu(String text) {
		Vector selection = Resources.getVector(1297);
		selection.removeAllElements();
		String id;
		if ((id = Resources.getString(1287)) != null) {
			selection.addElement(id);
		}
		return 0;
	}

	/**
	 * Screen 71: removes the contact or group in 1306 from its account. A server group goes when the
	 * server answers (op 13); a server contact is removed on the server too. The contact list (4)
	 * opens again, closing the menu of the removed item.
	 */
	public static final int confirmDelete() {
		Messages.confirm();
		Object selected = Resources.slots[1306];
		int e = 0;
		if (selected instanceof RemoteDataLoader) {
			RemoteDataLoader group = (RemoteDataLoader) selected;
			Account a = group.account;
			if (group.isLocal()) {
				a.groups().removeElement(group);
			} else {
				e = a.apply(a.wrap(new Object[]{Inputs.request(a, 4107, new DataWriter().writeIntLE(group.type)), key(13)}));
			}
		} else if (selected instanceof Contact) {
			Contact c = (Contact) selected;
			if (c instanceof RemoteContact && (e = c.account.apply(Inputs.request(c.account, 4104, new DataWriter().writeIntLE(4194304).str(((RemoteContact) c).key).writeIntLE(2)))) != 0) {
				return Inputs.fail(e);
			}
			c.account.contacts.removeElement(c);
			for (int i = c.account.groups().size(); --i >= 0;) {
				c.account.childAt(i).detach(c);
			}
		}
		if (e != 0) {
			return Inputs.fail(e);
		}
		Resources.clear(1306);
		return 4;
	}

	/** Screen 84: the text typed for the contact (1222); an entry value is the next command. */
	public static final int onCountryEntry(String text, int choice) {
		return choice == 200 ? 0 : choice;
	}

	/** Screen 87: needs text in 1222. */
	public static final int onCountryText(String text) {
		return MathUtil.hasText(Resources.getString(1222)) ? 0 : -1;
	}

	/**
	 * Screen 100: the chosen place goes to 1191 for the map. An open map is closed before it opens
	 * again, and closing 100 clears 1191: the map takes the place now.
	 */
	public static final int onPlaceChoice(int choice, Object place) {
		if (place == null) {
			return -1;
		}
		Resources.slots[1191] = place;
		ImageItem.bind((Sized) place);
		return choice;
	}

	/** Screen 160: OK counts only once the text has been up for a second. */
	public static final int onTimerScreen() {
		return System.currentTimeMillis() - startTime < 1000 ? -1 : 0;
	}

	/** Screen 177: 0 keeps the settings, any other value puts back the shipped ones. */
	public static final int onReset(int choice) {
		if (choice == 0 || choice == 200) {
			return 12;
		}
		Resources.settings().reset();
		// the feature switches and the background image follow the shipped 264, 234 and 235 at once
		Platform.disabledFeatures = Platform.switchedOff();
		GameTasks.loadImageCache();
		return 0;
	}
}
