package unnamed;

import java.util.Vector;

/**
 * A mail message of a folder (ResourceNode). sender and recipient hold String[]{address, name}
 * pairs; each attachment is a String[6] whose [1] is the label; tags holds the subject.
 */
public final class NodeEntry {
	public static final int OUTGOING = 1, PENDING = 4;
	public String id;
	public long time;
	public Vector sender;
	public Vector recipient;
	public int flags;
	public int style;
	public Object tags;
	/** The text, null until loaded. */
	public String body;
	public Object[] attachments;
	public int count;

	/** Reads one item as ResourceNode.writeTo writes it after the name. */
	public NodeEntry(DataWriter db, String name) {
		id = name;
		time = db.readLong();
		sender = AppUtil.readStringPairs(db);
		recipient = AppUtil.readStringPairs(db);
		flags = db.readIntLE();
		style = db.readIntLE();
		tags = db.readString(null);
		if (db.readIntLE() != 0) {
			body = db.readString(null);
		}
		if (db.readIntLE() != 0 && (count = db.readIntLE()) > 0) {
			attachments = new Object[count];
			for (int i = 0; i < count; i++) {
				String[] a = new String[6];
				for (int j = 0; j < 6; j++) {
					a[j] = db.readString(null);
				}
				attachments[i] = a;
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
			time = Long.parseLong(PropertyReader.getText(r, 331680));
		} catch (Exception e) {
		}
		String from = MathUtil.orEmpty(PropertyReader.getText(r, 331690));
		sender = Inputs.combine(from, from);
		recipient = new Vector();
		Vector c = ((Element) r).children;
		for (int i = 0; i < MathUtil.count(c); i++) {
			Element e = (Element) c.elementAt(i);
			if (Element.named(e.name, 331700)) {
				from = AppUtil.toInternedString(e.value);
				recipient.addElement(new String[] {from, from});
			}
		}
		tags = PropertyReader.getText(r, 331710);
		flags = (PropertyReader.getInt(r, 263864) != 1 ? PENDING : 0) | (outgoing ? OUTGOING : 0);
	}

	/** A new outgoing message. */
	public NodeEntry(Vector recipient, String subject, String body) {
		this.recipient = recipient;
		tags = subject;
		this.body = body;
		time = System.currentTimeMillis();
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

	public String getTitle() {
		return MathUtil.toStr(tags);
	}

	/** The request parameter of a new message: [[addresses], subject, text]. */
	public Object toData() {
		Vector v = new Vector(), to = new Vector();
		for (int i = 0; i < MathUtil.count(recipient); i++) {
			to.addElement(((String[]) recipient.elementAt(i))[0]);
		}
		v.addElement(to);
		v.addElement(getTitle());
		v.addElement(body);
		return v;
	}
}
