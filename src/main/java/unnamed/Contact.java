package unnamed;

import java.util.Vector;

/**
 * A node of an account's contact list: a contact (RemoteContact, GroupContact, LocalContact) or a group
 * (RemoteDataLoader), whose children are RemoteContacts. While active, a contact stands on the map (kind 3).
 */
public abstract class Contact implements Sized {
	public static final int HIDDEN = 1, REMOVED = 2, SYSTEM = 4, PENDING = 8, BLOCKED = 16, LOCKED = 32, FAVORITE = 256, GROUP = 128;
	public Account account;
	public String name;
	public int flags;
	/** Symbol of screen 93. */
	public int symbol;
	/** Mail address, if any. */
	public String address;
	public String content;
	public final Vector children = new Vector();
	public int longitude;
	public int latitude;
	private boolean active;

	public Contact(Account account) {
		this.account = account;
	}

	/** A contact (not a group) joins the list of its account. */
	Contact(Account account, String name) {
		this(account);
		this.name = name;
		if (account != null) {
			account.contacts.addElement(this);
		}
	}

	public final void setTitle(String title) {
		name = title;
	}

	public final void attach(Contact child) {
		if (!children.contains(child)) {
			children.addElement(child);
		}
	}

	/** Takes child out of this group. */
	public final void detach(Contact child) {
		children.removeElement(child);
	}

	public final boolean contains(Contact child) {
		return children.contains(child);
	}

	/** The group row of screen 86. */
	public final Widgets item(int icon) {
		Widgets w = Widgets.create(name).withLabel(name, 0, 0).withStyle(icon);
		w.data = this;
		return w;
	}

	/** Only the groups of a server account live on the server. */
	public final boolean isLocal() {
		return !(account instanceof ServerAccount);
	}

	/** The group part of a record: children (none when skip), then content. */
	public void writeFields(DataWriter wr, boolean skip) {
		int n = skip ? 0 : children.size();
		wr.writeIntBE(n);
		for (int i = 0; i < n; i++) {
			((Contact) children.elementAt(i)).writeFields(wr, skip);
		}
		wr.writeString(content);
	}

	/** Screen 128: drops the stored text. */
	public final void clear() {
		content = null;
		Inputs.repaint = true;
	}

	/** The first group of the account that holds this contact, or null. */
	public final Object group() {
		for (int i = account.groups().size(); --i >= 0;) {
			if (account.childAt(i).contains(this)) {
				return account.childAt(i);
			}
		}
		return null;
	}

	/** A group of a server account is renamed on the server (answer op 1), others at once. */
	public final int rename(String text) {
		if (this instanceof RemoteDataLoader && !isLocal()) {
			return account.apply(account.wrap(new Object[] {Inputs.request(account, 4106,
					new DataWriter().writeIntLE(((RemoteDataLoader) this).type).writeField(text)), Keys.key(1), this, text}));
		}
		name = text;
		Refresher.run();
		return 0;
	}

	/** The detail screen (record 3794); its FieldMap goes to 1262 for advance 103. */
	public final Form detailsForm() {
		FieldMap map = new FieldMap(this);
		Resources.slots[1262] = map;
		return map.buildForm(3794);
	}

	public final boolean isGroup() {
		return (flags & GROUP) != 0 || this instanceof RemoteDataLoader;
	}

	public final boolean isHidden() {
		return (flags & HIDDEN) != 0;
	}

	public final boolean isRemoved() {
		return (flags & REMOVED) != 0;
	}

	public final boolean isSystem() {
		return (flags & SYSTEM) != 0;
	}

	public final boolean isPending() {
		return (flags & PENDING) != 0;
	}

	public final boolean isBlocked() {
		return (flags & BLOCKED) != 0;
	}

	public final boolean isLocked() {
		return (flags & LOCKED) != 0;
	}

	public final boolean isEditable() {
		return !isLocked() && !isSystem();
	}

	/** Comma separated numbers, or null. */
	public String numbers() {
		return null;
	}

	public final boolean canCall() {
		return MathUtil.hasText(numbers());
	}

	public final boolean canText() {
		return canCall();
	}

	public final boolean canMail() {
		return MathUtil.hasText(address);
	}

	/** Calls the first number through the platform (URL prefix in cell 311). */
	public final int startCall() {
		try {
			App.instance.platformRequest(AppUtil.concat(Resources.getString(311), MathUtil.elementAt(MathUtil.split(numbers(), ','), 0)));
			return 0;
		} catch (Throwable t) {
			return 686;
		}
	}

	/** Opens the composer addressed to the first number (sendText). */
	public final int startText() {
		return sendText(null);
	}

	/**
	 * The composer addressed to the first number (1282) with the domain of choice 1416 and body
	 * as text (1240), through GameTasks.sendMessageInt, which shows its own failure.
	 */
	public final int sendText(String body) {
		if (!canText()) {
			return 686;
		}
		Resources.setValue(1282, MathUtil.elementAt(MathUtil.split(numbers(), ','), 0));
		Resources.setValue(1240, body);
		GameTasks.sendMessageInt(0);
		Resources.clear(1282);
		Resources.clear(1240);
		return 0;
	}

	public final int startMail() {
		if (!canMail()) {
			return 676;
		}
		CommandDispatcher.dispatch(Keys.store(MathUtil.listOf(address), null, null));
		return 0;
	}

	public int getKind() {
		return 3;
	}

	public boolean isValid() {
		return active;
	}

	public int longitude() {
		return longitude;
	}

	public int latitude() {
		return latitude;
	}

	public void stop() {
		active = false;
	}

	public void activate() {
		active = true;
	}

	public String label() {
		return name;
	}
}
