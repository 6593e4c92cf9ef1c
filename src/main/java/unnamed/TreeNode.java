package unnamed;

import java.util.Vector;

/** Builds XML text: toString() gives the element with its attributes, text and children. */
public final class TreeNode {
	private final String name, text;
	private final Vector attributes = new Vector(), children = new Vector();

	/** An element named by text ref of the table. */
	public TreeNode(int ref) {
		this(Resources.getString(ref), null, null);
	}

	/** parent is where the caller adds it (add is not implied). */
	public TreeNode(String name, TreeNode parent, String text) {
		this.name = name;
		this.text = text;
	}

	public final void add(TreeNode child) {
		children.addElement(child);
	}

	/** Attribute named by text ref of the table. */
	public final void set(int ref, String value) {
		attributes.addElement(new String[]{Resources.getString(ref), value});
	}

	public final String toString() {
		StringBuffer b = Buffers.newBuffer().append('<').append(name);
		for (int i = 0; i < attributes.size(); i++) {
			String[] a = (String[]) attributes.elementAt(i);
			escape(b.append(' ').append(a[0]).append("=\""), a[1]).append('"');
		}
		if (text == null && children.size() == 0) {
			return Buffers.finish(b.append("/>"));
		}
		escape(b.append('>'), text);
		for (int i = 0; i < children.size(); i++) {
			b.append(children.elementAt(i));
		}
		return Buffers.finish(b.append("</").append(name).append('>'));
	}

	private static StringBuffer escape(StringBuffer b, String s) {
		for (int i = 0; s != null && i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '<') {
				b.append("&lt;");
			} else if (c == '&') {
				b.append("&amp;");
			} else if (c == '"') {
				b.append("&quot;");
			} else {
				b.append(c);
			}
		}
		return b;
	}
}
