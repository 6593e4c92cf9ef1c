package unnamed;

import java.util.Vector;

/** A parsed XML element: its name, text, child elements (null when none) and attributes. */
public final class Element {
	public String name;
	public final StringBuffer value = new StringBuffer();
	public Vector children;
	/** String[]{name, value} pairs. */
	public final Vector attributes = new Vector();

	/** key is a packed name or a text ref of the table. */
	static boolean named(String text, int key) {
		return text != null && (AppUtil.equalsPackedInt(text, key) || (key > 5075 || Resources.get(key) != null) && AppUtil.matchesKey(key, text));
	}

	public final String getAttribute(int key) {
		for (int i = attributes.size(); --i >= 0;) {
			String[] a = (String[]) attributes.elementAt(i);
			if (named(a[0], key)) {
				return a[1];
			}
		}
		return null;
	}

	/** 0 when the attribute is missing or not a number. */
	public final long getLong(int key) {
		try {
			return Long.parseLong(getAttribute(key).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public final int getInt(int key) {
		return (int) getLong(key);
	}

	public final Element getChild(int key) {
		for (int i = 0; i < MathUtil.count(children); i++) {
			Element e = (Element) children.elementAt(i);
			if (named(e.name, key)) {
				return e;
			}
		}
		return null;
	}

	public final String getChildText(int key) {
		Element e = getChild(key);
		return e == null ? null : AppUtil.toInternedString(e.value);
	}
}
