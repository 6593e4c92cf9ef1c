package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * An account: type() 0 ServerAccount, 1 ExtendedAccount, 2 BasicAccount. It holds the contact
 * list, the groups (RemoteDataLoader) and one socket connection to its server.
 * Frames on the socket, both ways: length (4 bytes little-endian), then the payload. A request
 * payload is the transport id (4 bytes little-endian) and the packet of Inputs.request; an answer
 * payload is the transport id of the request, then the answer (handleOp reads it). Transport 0
 * carries requests whose answer is not read and, from the server, notices that answer no request.
 */
public abstract class Account implements Runnable {
	public String name;
	public String login;
	public String password;
	/** profile.servers: "host:port" entries, comma separated (settings, cell 308). */
	public Profile profile = new Profile();
	/** RemoteContact, GroupContact or LocalContact, by type. */
	public final Vector contacts = new Vector();
	/** Open requests: Object[]{Integer transport, Integer op, args...} (AppUtil.handleOp). */
	public final Vector handlers = new Vector();
	/** Two counters per index (index 0..3): bytes sent and received under index 1454. */
	public int[] counters = new int[8];
	/** The status picked last (type-dependent ordinal or flags) and the icon of screen 17. */
	public int status;
	public int mood;
	final Vector children = new Vector();
	private int lastId;
	private DataWriter wrapped;
	private StreamConnection socket;
	private DataInputStream in;
	private DataOutputStream out;

	public abstract int type();

	public abstract int icon();

	/** The accounts of cell 308 into list 1184: entries "type|name|login|password|servers", '\0' between them. */
	public static final void loadAll() {
		Vector list = Resources.getVector(1184), specs = MathUtil.toVector(Resources.getString(308));
		for (int i = 0; i < specs.size(); i++) {
			Vector f = MathUtil.split(MathUtil.elementAt(specs, i), '|');
			if (f.size() > 4) {
				int t = MathUtil.parseIndex(MathUtil.elementAt(f, 0), 0, 2, 0);
				Account a = t == 0 ? (Account) new ServerAccount() : t == 1 ? (Account) new ExtendedAccount() : new BasicAccount();
				a.name = MathUtil.elementAt(f, 1);
				a.login = MathUtil.elementAt(f, 2);
				a.password = MathUtil.elementAt(f, 3);
				a.profile.servers = MathUtil.elementAt(f, 4);
				list.addElement(a);
			}
			Buffers.recycle(f);
		}
		Buffers.recycle(specs);
		if (list.size() > 0) Resources.setAccount(list.elementAt(0));
	}

	/** Writes list 1184 back into cell 308 and saves the settings. */
	public static final void saveAll() {
		Vector list = Resources.getVector(1184);
		StringBuffer b = Buffers.newBuffer();
		for (int i = 0; i < list.size(); i++) {
			Account a = (Account) list.elementAt(i);
			b.append(i > 0 ? "\0" : "").append(a.type()).append('|').append(a.name).append('|').append(a.login).append('|').append(a.password).append('|').append(a.profile.servers);
		}
		Resources.setText(308, b);
		Resources.refresh(true);
	}

	public String toString() {
		return name;
	}

	public final String header() {
		return name;
	}

	public final Widgets shortEntry() {
		Widgets w = Widgets.create(name).withLabel(name, 0, 0).withStyle(icon());
		w.data = this;
		return w;
	}

	/** The row with the login after the name. */
	public final Widgets entry() {
		return shortEntry().withLabel(AppUtil.concat(" ", MathUtil.orEmpty(login)), 0, 6);
	}

	public final Vector groups() {
		return children;
	}

	public final RemoteDataLoader childAt(int i) {
		return (RemoteDataLoader) children.elementAt(i);
	}

	public final void addChild(RemoteDataLoader group) {
		children.addElement(group);
	}

	/** The group new contacts go to; made on first use. */
	public final RemoteDataLoader defaultLoader() {
		if (children.size() == 0) {
			addChild(new RemoteDataLoader(this, nextId(), 0, name));
		}
		return childAt(0);
	}

	public final synchronized int nextId() {
		return ++lastId;
	}

	/** A fresh vector of the remote contacts; the caller may change and recycle it. */
	public final Vector getItems() {
		Vector v = Buffers.newVector();
		for (int i = 0; i < contacts.size(); i++) {
			if (contacts.elementAt(i) instanceof RemoteContact) {
				v.addElement(contacts.elementAt(i));
			}
		}
		return v;
	}

	/** The contact whose name, login, number or description is key; null if none. */
	public final Contact lookup(Object key) {
		for (int i = 0; i < contacts.size(); i++) {
			Contact c = (Contact) contacts.elementAt(i);
			RemoteContact l = c instanceof RemoteContact ? (RemoteContact) c : null;
			if (key != null && (key.equals(c.name) || l != null && (key.equals(l.key) || key.equals(l.description) || l.hasNumber(key.toString())))) {
				return c;
			}
		}
		return null;
	}

	/** 1-based place of the contact named name in the list, 0 if none. */
	public final int indexOf(String name) {
		return positionOf(lookup(name));
	}

	public final int positionOf(Contact c) {
		return contacts.indexOf(c) + 1;
	}

	/** Screen 44: how many of the info fields are filled. */
	public final int fill(String[] info) {
		int n = 0;
		for (int i = 0; i < info.length; i++) {
			if (MathUtil.hasText(info[i])) {
				n++;
			}
		}
		return n;
	}

	public final boolean isOnline() {
		return out != null;
	}

	/**
	 * A packet (DataWriter) is sent: 0, or 300 when offline or the send fails. Any other value is
	 * a name: its place in the contact list (see indexOf).
	 */
	public final int apply(Object o) {
		if (!(o instanceof DataWriter)) {
			return indexOf((String) o);
		}
		DataWriter p = (DataWriter) o;
		try {
			synchronized (this) {
				// A packet that wrap did not make goes out under transport 0.
				if (p != wrapped) {
					p = new DataWriter().writeIntLE(0).write(p.data, 0, p.count);
				} else {
					wrapped = null;
				}
				out.write(new DataWriter().writeIntLE(p.count).toBytes());
				out.write(p.data, 0, p.count);
				out.flush();
				counters[Resources.getInt(1454) * 2] += p.count + 4;
			}
			return 0;
		} catch (Throwable t) {
			return 300;
		}
	}

	/**
	 * Registers a request rec = {packet, Integer op, args...} as an open handler under a new
	 * transport id and returns the payload to send with apply.
	 */
	public final synchronized DataWriter wrap(Object[] rec) {
		int t = nextId();
		DataWriter p = new DataWriter().writeIntLE(t).write(((DataWriter) rec[0]).data, 0, ((DataWriter) rec[0]).count);
		rec[0] = Keys.key(t);
		handlers.addElement(rec);
		return wrapped = p;
	}

	/** Starts the connection on its own thread (nothing if it is open). */
	public final void open() {
		if (out == null) {
			new Thread(this).start();
		}
	}

	/** Goes offline; returns 0. */
	public int goOffline() {
		StreamConnection s = socket;
		out = null;
		socket = null;
		try {
			in.close();
		} catch (Throwable t) {
		}
		try {
			s.close();
		} catch (Throwable t) {
		}
		handlers.removeAllElements();
		Inputs.repaint = true;
		return 0;
	}

	/** Opens the socket of the first server of the profile. */
	void start() {
		String s = MathUtil.elementAt(MathUtil.split(profile.servers, ','), 0);
		int c = s.indexOf(':');
		connect(AppUtil.prefixInterned(s, c), Integer.parseInt(AppUtil.suffixInterned(s, c + 1)));
	}

	/**
	 * Opens the socket (URL prefix in cell 310), sends the login (op 4096; its answer, op 7, brings
	 * the lists) and then the status chosen (0: none).
	 */
	public final void connect(String host, int port) {
		try {
			socket = (StreamConnection) Connector.open(Buffers.finish(Buffers.newBuffer().append(Resources.getString(310)).append(host).append(':').append(port)));
			in = socket.openDataInputStream();
			out = socket.openDataOutputStream();
			apply(wrap(new Object[] {Inputs.request(this, 4096, new DataWriter().str(login).str(password)), Keys.key(7)}));
			if (status != 0) applyCode(status);
			Inputs.loggedIn(this);
			Inputs.repaint = true;
		} catch (Throwable t) {
			fail(t);
		}
	}

	public void fail(Throwable t) {
		GameTasks.logNoticeText(this, t.toString());
	}

	/** The reader of the connection: each frame goes to receive(transport, rest). */
	public final void run() {
		try {
			if (out == null) {
				start();
			}
			while (out != null) {
				byte[] b = new byte[new DataWriter().wrap(read(4)).readIntLE()];
				in.readFully(b);
				counters[Resources.getInt(1454) * 2 + 1] += b.length + 4;
				DataWriter r = new DataWriter().wrap(b);
				receive(r.readIntLE(), r);
			}
		} catch (Throwable t) {
			if (out != null) {
				fail(t);
			}
		} finally {
			goOffline();
			Inputs.loggedIn(this);
		}
	}

	private byte[] read(int n) throws java.io.IOException {
		byte[] b = new byte[n];
		in.readFully(b);
		return b;
	}

	/** A frame: transport 0 is a notice text, others answer an open request {int result, ...}. */
	void receive(int transport, DataWriter r) {
		if (transport == 0) {
			GameTasks.logNoticeText(this, r.readKey());
			return;
		}
		for (int i = handlers.size(); --i >= 0;) {
			Object[] h = (Object[]) handlers.elementAt(i);
			if (((Integer) h[0]).intValue() == transport) {
				handlers.removeElementAt(i);
				int result = r.readInt();
				if (result != 0 && h.length > 2) {
					GameTasks.logNotice(h, result);
				} else if (result != 0) {
					GameTasks.logNoticeIndex(this, result);
				}
				return;
			}
		}
	}

	/** Edits a contact (fields: name, then numbers); 0 or an error. */
	public int update(Contact c, Object[] fields) {
		c.name = (String) fields[0];
		Refresher.run();
		return 0;
	}

	/** Adds a contact named name with address text into group; 0 or an error. */
	public abstract int addContact(String text, String name, String note, RemoteDataLoader group, boolean extended);

	/** A status of the type (op 4102 at once when online, else sent after the login it starts); 0 or an error. */
	public int applyCode(int code) {
		status = code;
		if (!isOnline()) {
			open();
			return 0;
		}
		return apply(Inputs.request(this, 4102, new DataWriter().writeIntLE(code)));
	}

	/** The status text; 0 or an error. */
	public int setStatus(String text) {
		return 0;
	}

	/** Icon choice of screen 17. */
	public void setIcon(int icon) {
		mood = icon;
	}
}
