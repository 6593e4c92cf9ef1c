/*
 * Parses XML text into an Element tree in one left-to-right pass over the string built from the
 * DataWriter. Text between tags is unescaped and appended to the current element's value. Each
 * start tag adds a child to the current element and, unless it is self-closing, becomes current
 * while its parent waits on the open stack. Any end tag pops one level, and end throws
 * IllegalArgumentException when a closing mark is missing.
 */
package unnamed;

import java.util.Vector;

/**
 * Reads XML as far as the program needs: elements, attributes, text, the five named entities,
 * numeric character references, CDATA; declarations and comments are skipped, and text that is
 * only white space is dropped.
 */
public final class Parser {
	private final String text;

	public Parser(DataWriter in) {
		text = in.build();
	}

	/** The document element; an element without name when there is none. */
	public final Element parse() {
		Element doc = new Element(), current = doc;
		Vector open = new Vector();
		int length = text.length();
		for (int pos = 0; pos < length;) {
			int lt = text.indexOf('<', pos);
			if (lt < 0) {
				lt = length;
			}
			String chunk = text.substring(pos, lt);
			if (chunk.trim().length() > 0) {
				current.value.append(unescape(chunk));
			}
			if (lt == length) {
				break;
			}
			if (text.startsWith("<![CDATA[", lt)) {
				// CDATA content is appended raw: it is not unescaped, and it is kept even when it
				// is only white space.
				current.value.append(text.substring(lt + 9, pos = end(lt, "]]>")));
				pos += 3;
				continue;
			}
			if (text.startsWith("<!--", lt)) {
				pos = end(lt, "-->") + 3;
				continue;
			}
			int gt = end(lt, ">");
			pos = gt + 1;
			char c = text.charAt(lt + 1);
			if (c == '?' || c == '!') {
				continue;
			}
			if (c == '/') {
				if (open.size() > 0) {
					current = (Element) open.lastElement();
					open.removeElementAt(open.size() - 1);
				}
				continue;
			}
			// A tag ending in "/>" is self-closing, so its slash is cut off and it never becomes
			// current.
			boolean closed = text.charAt(gt - 1) == '/';
			String tag = text.substring(lt + 1, closed ? gt - 1 : gt);
			Element e = new Element();
			int i = 0, n = tag.length();
			while (i < n && tag.charAt(i) > ' ') {
				i++;
			}
			e.name = AppUtil.share(tag.substring(0, i));
			// The attribute name is the trimmed text after the previous value; the value runs from
			// the first non-space character after '=' to the next copy of that same character,
			// e.g. a="1" b='x' gives [a,1] and [b,x].
			for (int eq; (eq = tag.indexOf('=', i)) > 0;) {
				int q = eq + 1;
				while (tag.charAt(q) <= ' ') {
					q++;
				}
				int close = tag.indexOf(tag.charAt(q), q + 1);
				e.attributes.addElement(new String[]{tag.substring(i, eq).trim(), unescape(tag.substring(q + 1, close))});
				i = close + 1;
			}
			if (current.children == null) {
				current.children = new Vector();
			}
			current.children.addElement(e);
			if (!closed) {
				open.addElement(current);
				current = e;
			}
		}
		// With no element at all, the nameless root itself is returned.
		return doc.children == null ? doc : (Element) doc.children.firstElement();
	}

	private int end(int from, String mark) {
		int i = text.indexOf(mark, from);
		if (i < 0) {
			throw new IllegalArgumentException();
		}
		return i;
	}

	private static String unescape(String s) {
		StringBuffer b = Buffers.newBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int semi;
			// A reference ends at the next ';', e.g. "&#x41;" parses hex 41, which is 65, giving
			// 'A'.
			if (c == '&' && (semi = s.indexOf(';', i)) > i) {
				String r = s.substring(i + 1, semi);
				i = semi;
				c = r.equals("lt") ? '<' : r.equals("gt") ? '>' : r.equals("amp") ? '&' : r.equals("quot") ? '"' : r.equals("apos") ? '\''
						: (char) (r.startsWith("#x") ? Integer.parseInt(r.substring(2), 16) : Integer.parseInt(r.substring(1)));
			}
			b.append(c);
		}
		return Buffers.finish(b);
	}
}
