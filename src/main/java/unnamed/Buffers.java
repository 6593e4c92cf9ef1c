package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Pools of StringBuffers, Vectors and byte arrays. An instance is a bounded cache (the image
 * cache): when the summed weights pass the capacity, the oldest entries go first.
 */
public final class Buffers {
	private static final Vector texts = new Vector(), lists = new Vector(), arrays = new Vector();
	private final Hashtable map = new Hashtable();
	private final Vector order = new Vector();
	private final int capacity;
	private int weight;

	public Buffers(int capacity) {
		this.capacity = capacity;
	}

	public final synchronized Object get(Object key) {
		Object[] entry = (Object[]) map.get(key);
		return entry == null ? null : entry[0];
	}

	public final synchronized void put(Object key, Object value, int cost) {
		remove(key);
		while (weight + cost > capacity && order.size() > 0) {
			remove(order.firstElement());
		}
		map.put(key, new Object[]{value, new Integer(cost)});
		order.addElement(key);
		weight += cost;
	}

	public final synchronized void remove(Object key) {
		Object[] entry = (Object[]) map.remove(key);
		if (entry != null) {
			order.removeElement(key);
			weight -= ((Integer) entry[1]).intValue();
		}
	}

	public final synchronized Enumeration keys() {
		Vector copy = new Vector();
		for (int i = 0; i < order.size(); i++) {
			copy.addElement(order.elementAt(i));
		}
		return copy.elements();
	}

	private static Object take(Vector pool) {
		synchronized (pool) {
			int n = pool.size();
			if (n == 0) {
				return null;
			}
			Object o = pool.elementAt(--n);
			pool.removeElementAt(n);
			return o;
		}
	}

	private static void give(Vector pool, Object o) {
		synchronized (pool) {
			for (int i = pool.size(); --i >= 0;) {
				if (pool.elementAt(i) == o) {
					return;
				}
			}
			if (pool.size() < 16) {
				pool.addElement(o);
			}
		}
	}

	public static final StringBuffer newBuffer() {
		StringBuffer b = (StringBuffer) take(texts);
		return b == null ? new StringBuffer() : b;
	}

	public static final StringBuffer buffer(int ref) {
		return newBuffer().append(Resources.getString(ref));
	}

	/** The text of the buffer (interned); the buffer goes back to the pool. */
	public static final String finish(StringBuffer b) {
		String text = AppUtil.drainToString(b);
		give(texts, b);
		return text;
	}

	public static final Vector newVector() {
		Vector v = (Vector) take(lists);
		return v == null ? new Vector() : v;
	}

	public static final void recycle(Vector v) {
		if (v != null) {
			v.removeAllElements();
			give(lists, v);
		}
	}

	/** A zeroed array of at least size bytes. */
	public static final byte[] obtain(int size) {
		synchronized (arrays) {
			for (int i = arrays.size(); --i >= 0;) {
				byte[] b = (byte[]) arrays.elementAt(i);
				if (b.length >= size) {
					arrays.removeElementAt(i);
					for (int k = b.length; --k >= 0;) {
						b[k] = 0;
					}
					return b;
				}
			}
		}
		return new byte[size];
	}

	public static final void release(byte[] b) {
		if (b != null) {
			give(arrays, b);
		}
	}

	/**
	 * A packed string of the program stays hidden: the same number always gives the same neutral
	 * stand-in.
	 */
	public static final String string(long code) {
		return finish(newBuffer().append('s').append(code));
	}

	/** True when text starts with text ref of the table. */
	public static final boolean matches(String text, int ref) {
		return text.startsWith(Resources.getString(ref));
	}

	/** Opens the order form (screen 164, record 4281); its fields are the cells that advance 164 reads. */
	public static final void openOrderForm() {
		ScreenStack.push(ScreenStack.load(4281));
	}

	// Group lists of a type-0 account from the server (handleOp ops 7, 16, 8, 13); ops 16 and 8 read [id int][name text].

	/** The lists (answer of the login): a count, then per group its id and its record with its contacts. */
	public static final void applyReset(ServerAccount phone, int result, DataWriter reader) {
		if (result == 0) {
			phone.groups().removeAllElements();
			phone.contacts.removeAllElements();
			for (int n = reader.readInt(); --n >= 0;) {
				int id = reader.readInt();
				RemoteDataLoader group = new RemoteDataLoader(phone, reader);
				group.type = id;
				phone.addChild(group);
			}
			Refresher.run();
		}
	}

	public static final void applyAdd(ServerAccount phone, int result, DataWriter reader) {
		if (result == 0) {
			int id = reader.readInt();
			phone.addChild(new RemoteDataLoader(phone, id, 0, reader.readKey()));
		}
	}

	public static final void applyUpdate(ServerAccount phone, int result, DataWriter reader) {
		RemoteDataLoader group;
		if (result == 0 && (group = find(phone, reader.readInt())) != null) {
			group.setTitle(reader.readKey());
		}
	}

	public static final void applyRemove(ServerAccount phone, int result, DataWriter reader) {
		if (result == 0) {
			phone.groups().removeElement(find(phone, reader.readInt()));
			Refresher.run();
		}
	}

	private static RemoteDataLoader find(ServerAccount phone, int id) {
		for (int i = phone.groups().size(); --i >= 0;) {
			if (phone.childAt(i).type == id) {
				return phone.childAt(i);
			}
		}
		return null;
	}
}
