package unnamed;

import java.util.Vector;

/**
 * A type-0 account: contact list and groups kept on its server (requests of Inputs.request over
 * the socket, answers read by AppUtil.handleOp) and a mailbox of folders (ResourceNode) over HTTP.
 */
public final class ServerAccount extends Account {
	private static final int[] CODES = {1, 260, 2, 516, 3};
	/** Session token of the HTTP requests (RemoteDataLoader). */
	public String token;
	public boolean extended;
	/** A folder fetch is running. */
	public boolean locked;
	public FilterState filterState = new FilterState();
	final Vector channels = new Vector();

	public ServerAccount() {
		status = 1;
	}

	public int type() {
		return 0;
	}

	/** The icon of the status (options of screen 3), 155 offline. */
	public int icon() {
		for (int i = 0; i < CODES.length; i++) {
			if (isOnline() && CODES[i] == status) {
				return new int[] {156, 159, 157, 160, 158}[i];
			}
		}
		return 155;
	}

	/** The folder with id key; made empty on first use. */
	public ResourceNode getResource(int key) {
		for (int i = channels.size(); --i >= 0;) {
			if (((ResourceNode) channels.elementAt(i)).kind == key) {
				return (ResourceNode) channels.elementAt(i);
			}
		}
		ResourceNode node = new ResourceNode(key);
		channels.addElement(node);
		return node;
	}

	public ResourceNode mainChannel() {
		return getResource(0);
	}

	/** Messages of all folders still waiting to be read. */
	public int pendingCount() {
		int n = 0;
		for (int i = channels.size(); --i >= 0;) {
			n += ((ResourceNode) channels.elementAt(i)).pendingCount;
		}
		return n;
	}

	public int query(int code) {
		return apply(Inputs.request(this, 4100, new DataWriter().writeIntLE(code)));
	}

	public void move(Move move) {
		apply(Inputs.request(this, 4105, new DataWriter().writeIntLE(move.mode).writeIntLE(move.index)));
	}

	/** Connects again, so that the server sends the lists anew. */
	public void reload() {
		goOffline();
		open();
	}

	public void attachContact(RemoteContact contact, boolean add) {
		contacts.removeElement(contact);
		if (add) {
			contacts.addElement(contact);
		}
	}

	/** Renames a RemoteContact and sets its numbers (fields 1..) on the server; op 0 applies the answer. */
	public int update(Contact c, Object[] fields) {
		String[] numbers = new String[fields.length - 1];
		System.arraycopy(fields, 1, numbers, 0, numbers.length);
		String joined = MathUtil.join(numbers);
		return apply(wrap(new Object[] {Inputs.request(this, 4104, new DataWriter().writeIntLE(4194304).str(((RemoteContact) c).key).writeIntLE(1)
				.writeField((String) fields[0]).str(joined)), Keys.key(0), c, fields[0], joined}));
	}

	/** The same request as command 22: text is the number list; op 5 adds the RemoteContact. */
	public int addContact(String text, String name, String note, RemoteDataLoader group, boolean extended) {
		return apply(wrap(new Object[] {Inputs.request(this, 4121, new DataWriter().writeIntLE(1048576).writeIntLE(103).str(Resources.getString(1177))
				.writeField(name).str(text).num(8)), Keys.key(5), name, text, group}));
	}

	/** Transport 0: a notice {int count, text, text} for GameTasks.reportError. */
	void receive(int transport, DataWriter r) {
		if (transport == 0) {
			GameTasks.reportError(this, r.readInt(), r.readKey(), r.readKey());
		} else {
			AppUtil.handleOp(this, r, transport);
		}
	}
}
