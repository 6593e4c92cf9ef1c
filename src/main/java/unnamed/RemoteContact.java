package unnamed;

import java.util.Vector;

/** A contact of a server account. */
public final class RemoteContact extends Contact {
	public int id;
	/** Id of the group it belongs to. */
	public int target;
	public int presence;
	public int mode;
	public String key;
	public String numbers;
	public String description;
	public String mimeType;
	public String label;
	/** Logins of the members of a group contact, or null. */
	public Vector members;
	public long value;

	public RemoteContact(Account account, int id, int flags, int target, String login, String name, int presence, int mode, String numbers,
			String description, String mimeType) {
		super(account, name);
		this.id = id;
		this.flags = flags;
		this.target = target;
		this.key = login;
		this.presence = presence;
		this.mode = mode;
		this.numbers = numbers;
		this.description = description;
		this.mimeType = mimeType;
	}

	/** Reads what writeFields writes. */
	public RemoteContact(Account account, DataWriter wr) {
		this(account, wr.readInt(), wr.readInt(), wr.readInt(), wr.readString(null), wr.readString(null), wr.readInt(), wr.readInt(),
				wr.readString(null), wr.readString(null), wr.readString(null));
	}

	public void writeFields(DataWriter wr, boolean skip) {
		wr.writeIntBE(id).writeIntBE(flags).writeIntBE(target).writeString(key).writeString(name).writeIntBE(presence).writeIntBE(mode)
				.writeString(numbers).writeString(description).writeString(mimeType);
	}

	public String numbers() {
		return numbers;
	}

	/** Answer of op 0: the new name and numbers. */
	public void apply(String name, String numbers) {
		this.name = name;
		this.numbers = numbers;
		Refresher.run();
	}

	public void setValue(long value, int flag) {
		this.value = value;
		flags |= flag;
	}

	public boolean isEmpty() {
		return MathUtil.count(members) == 0;
	}

	public boolean hasNumber(String number) {
		Vector v = MathUtil.split(numbers, ',');
		boolean found = number != null && v.contains(number);
		Buffers.recycle(v);
		return found;
	}

	public void collect(Vector out) {
		Vector v = MathUtil.split(numbers, ',');
		for (int i = 0; i < v.size(); i++) {
			out.addElement(v.elementAt(i));
		}
		Buffers.recycle(v);
	}

	public Widgets entry() {
		Widgets w = Widgets.create(name).withLabel(name, 0, 0).withStyle(isPending() ? 154 : 153);
		w.data = this;
		return w;
	}

	/** 0, or 300 while the account is offline. */
	public int validate() {
		return account.isOnline() ? 0 : 300;
	}

	/** Field 10 of the detail screen: the numbers. */
	public String format() {
		return numbers;
	}

	public String summary() {
		return key;
	}
}
