package unnamed;

import java.util.Vector;

/**
 * Reads a server answer: an XML document whose element children are the properties of a record.
 * A property with child elements is a list (Vector of records); a property with text is a String;
 * an empty one is an empty list.
 */
public final class PropertyReader {

	/** The document element of the answer (read from a copy, so w can be read again). */
	public static final Object read(DataWriter w) {
		return new Parser(w.contents()).parse();
	}

	public static final boolean check(Object answer) {
		return answer instanceof Element && ((Element) answer).name != null;
	}

	/** kind 0: the text, 1: the list, 2: the record itself. */
	public static final Object convert(Object o, int kind) {
		Element e = (Element) o;
		if (e == null || kind == 2) {
			return e;
		}
		if (kind == 1) {
			return e.children == null ? new Vector() : e.children;
		}
		return AppUtil.toInternedString(e.value);
	}

	public static final Object getProperty(Object record, int key) {
		Element e = ((Element) record).getChild(key);
		return convert(e, e == null || e.children != null || e.value.length() == 0 ? 1 : 0);
	}

	public static final Object getElement(Object list, int i) {
		return ((Vector) list).elementAt(i);
	}

	public static final String getText(Object record, int key) {
		return ((Element) record).getChildText(key);
	}

	/** 0 when missing or not a number. */
	public static final int getInt(Object record, int key) {
		return MathUtil.parseIndex(getText(record, key), Integer.MIN_VALUE, Integer.MAX_VALUE, 0);
	}
}
