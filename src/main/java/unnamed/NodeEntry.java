package unnamed;

import java.util.Vector;

/**
 * A mail message of a folder (ResourceNode). sender and recipient hold String[]{address, name}
 * pairs; each attachment is a String[6] whose [1] is the label; tags holds the subject.
 */
public final class NodeEntry {
	public static final int OUTGOING = 1, PENDING = 4;
	public String id;
	public long stamp;
	public Vector location;
	public Vector target;
	public int flags;
	public int style;
	public Object tags;
	/** The text, null until loaded. */
	public String description;
	public Object[] conditions;
	public int count;

	/** Reads one item as ResourceNode.writeTo writes it after the name. */
	public NodeEntry(DataWriter db, String name) {
		id = name;
		stamp = db.readLong();
		location = AppUtil.readStringPairs(db);
		target = AppUtil.readStringPairs(db);
		flags = db.readIntLE();
		style = db.readIntLE();
		tags = db.readString(null);
		if (db.readIntLE() != 0) {
			description = db.readString(null);
		}
		if (db.readIntLE() != 0 && (count = db.readIntLE()) > 0) {
			conditions = new Object[count];
			for (int i = 0; i < count; i++) {
				String[] a = new String[6];
				for (int j = 0; j < 6; j++) {
					a[j] = db.readString(null);
				}
				conditions[i] = a;
			}
		}
	}

	/**
	 * A message record of a folder answer: id 329431, state 263864 (1 = read), time 331680,
	 * sender 331690, recipients 331700 (one each), subject 331710.
	 */
	public NodeEntry(Object r, String id, boolean outgoing) {
		this.id = id;
		try {
			stamp = Long.parseLong(PropertyReader.getText(r, 331680));
		} catch (Exception e) {
		}
		String from = MathUtil.orEmpty(PropertyReader.getText(r, 331690));
		location = Inputs.combine(from, from);
		target = new Vector();
		Vector c = ((Element) r).children;
		for (int i = 0; i < MathUtil.count(c); i++) {
			Element e = (Element) c.elementAt(i);
			if (Element.named(e.name, 331700)) {
				from = AppUtil.toInternedString(e.value);
				target.addElement(new String[] {from, from});
			}
		}
		tags = PropertyReader.getText(r, 331710);
		flags = (PropertyReader.getInt(r, 263864) != 1 ? PENDING : 0) | (outgoing ? OUTGOING : 0);
	}

	/** A new outgoing message. */
	public NodeEntry(Vector recipient, String subject, String body) {
		this.target = recipient;
		tags = subject;
		this.description = body;
		stamp = System.currentTimeMillis();
		flags = OUTGOING;
	}

	public boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}

	public void setFlag(int flag, boolean on) {
		flags = on ? flags | flag : flags & ~flag;
	}

	public boolean isOutgoing() {
		return hasFlag(OUTGOING);
	}

	public String getLabel() {
		return MathUtil.toStr(tags);
	}

	/** The request parameter of a new message: [[addresses], subject, text]. */
	public Object toData() {
		Vector v = new Vector(), to = new Vector();
		for (int i = 0; i < MathUtil.count(target); i++) {
			to.addElement(((String[]) target.elementAt(i))[0]);
		}
		v.addElement(to);
		v.addElement(getLabel());
		v.addElement(description);
		return v;
	}
}
