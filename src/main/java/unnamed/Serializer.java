/*
 * Turns request parameters into JSON text: encode hands a buffer to write, which recurses through
 * nested Vectors and Hashtables and emits numbers, null and quoted strings at the leaves.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** Request parameters as JSON text: Vectors are arrays, Hashtables objects, Integers numbers. */
public final class Serializer {
	public static final void addInt(Vector params, int value) {
		params.addElement(Keys.key(value));
	}

	/** key is a string ref; the entry is stored under its text. */
	public static final void put(Hashtable entry, int key, Object value) {
		entry.put(Resources.getString(key), value);
	}

	public static final Object item(Vector list, int index) {
		return list.elementAt(index);
	}

	public static final String encode(Vector params) {
		StringBuffer out = Buffers.newBuffer();
		write(out, params);
		return Buffers.finish(out);
	}

	private static final void write(StringBuffer out, Object value) {
		if (value instanceof Vector) {
			out.append('[');
			Vector list = (Vector) value;
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) {
					out.append(',');
				}
				write(out, list.elementAt(i));
			}
			out.append(']');
		} else if (value instanceof Hashtable) {
			out.append('{');
			Hashtable table = (Hashtable) value;
			Enumeration keys = table.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				// Keys go through the same write, so a String key comes out quoted.
				write(out, key);
				out.append(':');
				write(out, table.get(key));
				// The comma goes after a pair only when more keys follow; pairs appear in the
				// table's enumeration order.
				if (keys.hasMoreElements()) {
					out.append(',');
				}
			}
			out.append('}');
		} else if (value instanceof Integer || value instanceof Long) {
			// Integers and Longs are appended through their toString, unquoted.
			out.append(value);
		} else if (value == null) {
			out.append("null");
		} else {
			// Any other object, Booleans included, becomes the quoted text of its toString.
			String text = value.toString();
			out.append('"');
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == '"' || c == '\\') {
					out.append('\\').append(c);
				} else if (c < ' ') {
					String hex = Integer.toHexString(c);
					out.append("\\u00").append(hex.length() < 2 ? "0" : "").append(hex);
				} else {
					out.append(c);
				}
			}
			out.append('"');
		}
	}
}
