package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/** Text, list and number helpers. */
public final class MathUtil {

	public static final int count(Vector v) {
		return v == null ? 0 : v.size();
	}

	public static final String elementAt(Vector v, int i) {
		return (String) v.elementAt(i);
	}

	public static final int min(int a, int b) {
		return a < b ? a : b;
	}

	public static final int clamp(int low, int value) {
		return value < low ? low : value;
	}

	public static final boolean hasText(String text) {
		return text != null && text.length() > 0;
	}

	public static final String orEmpty(String text) {
		return text == null ? Resources.emptyText : text;
	}

	public static final String toStr(Object o) {
		return o == null ? null : AppUtil.share(o.toString());
	}

	public static final String trim(String text) {
		return text == null ? null : AppUtil.share(text.trim());
	}

	public static final String lower(String text) {
		return text == null ? null : AppUtil.share(text.toLowerCase());
	}

	/** Splits a '\0' list. */
	public static final Vector toVector(String text) {
		return split(text, '\0');
	}

	/** Empty parts are kept, except one after a closing separator. */
	public static final Vector split(String text, char sep) {
		return cut(text, sep, sep, true);
	}

	/** Splits on either separator and drops the empty parts. */
	public static final Vector splitAny(String text, char a, char b) {
		return cut(text, a, b, false);
	}

	private static Vector cut(String text, char a, char b, boolean empty) {
		Vector parts = Buffers.newVector();
		int start = 0, length = text == null ? 0 : text.length();
		for (int i = 0; i <= length; i++) {
			char c = i < length ? text.charAt(i) : a;
			if (c == a || c == b) {
				if (i > start || empty && i < length) {
					parts.addElement(AppUtil.substringInterned(text, start, i));
				}
				start = i + 1;
			}
		}
		return parts;
	}

	public static final Vector listOf(String text) {
		Vector v = Buffers.newVector();
		v.addElement(text);
		return v;
	}

	/** Element pos of the '\0' list ref. */
	public static final String token(int ref, int pos) {
		return elementAt(toVector(Resources.getString(ref)), pos);
	}

	public static final String join(String[] parts) {
		StringBuffer b = Buffers.newBuffer();
		for (int i = 0; i < parts.length; i++) {
			b.append(i == 0 ? "" : ",").append(parts[i]);
		}
		return Buffers.finish(b);
	}

	/** Tags as a '\0' list (read back with split). */
	public static final String serialize(Object tags) {
		if (!(tags instanceof Vector)) {
			return orEmpty(toStr(tags));
		}
		Vector v = (Vector) tags;
		StringBuffer b = Buffers.newBuffer();
		for (int i = 0; i < v.size(); i++) {
			b.append(i == 0 ? "" : "\0").append(v.elementAt(i));
		}
		return Buffers.finish(b);
	}

	/** The numbers typed in cells 1246..1248; all = keep the empty ones too. */
	public static final String[] inputs(boolean all) {
		Vector v = Buffers.newVector();
		for (int i = 1246; i <= 1248; i++) {
			String s = trim(Resources.getString(i));
			if (all || hasText(s)) {
				v.addElement(orEmpty(s));
			}
		}
		String[] out = new String[v.size()];
		v.copyInto(out);
		Buffers.recycle(v);
		return out;
	}

	/** A server "host:port" is shown by its host. */
	public static final String label(String server) {
		int colon = server.indexOf(':');
		return colon < 0 ? server : AppUtil.prefixInterned(server, colon);
	}

	public static final int toInt(Object text) {
		return parseIndex((String) text, Integer.MIN_VALUE, Integer.MAX_VALUE, 0);
	}

	/** The number in text, or dflt when it is not one within min..max. */
	public static final int parseIndex(String text, int min, int max, int dflt) {
		try {
			int n = Integer.parseInt(text.trim());
			return n < min || n > max ? dflt : n;
		} catch (Exception e) {
			return dflt;
		}
	}

	public static final String number(int n) {
		return AppUtil.share(Integer.toString(n));
	}

	public static final String twoDigits(int n) {
		return n < 10 ? Buffers.finish(Buffers.newBuffer().append('0').append(n)) : number(n);
	}

	/** Plural form of n: 0 (1, 21, ...), 1 (2-4, 22-24, ...) or 2. */
	public static final int digitsOf(int n) {
		int tens = n % 100, last = n % 10;
		return tens >= 5 && tens <= 20 ? 2 : last == 1 ? 0 : last >= 2 && last <= 4 ? 1 : 2;
	}

	/** dd/mm/yyyy hh:mm */
	public static final String format(long time) {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(time));
		return Buffers.finish(Buffers.newBuffer().append(twoDigits(c.get(Calendar.DAY_OF_MONTH))).append('/')
				.append(twoDigits(c.get(Calendar.MONTH) + 1)).append('/').append(c.get(Calendar.YEAR)).append(' ')
				.append(twoDigits(c.get(Calendar.HOUR_OF_DAY))).append(':').append(twoDigits(c.get(Calendar.MINUTE))));
	}

	public static final String formatText(String text) {
		return orEmpty(trim(text));
	}

	public static final String unquote(String text) {
		int n = text.length();
		return n > 1 && text.charAt(0) == '"' && text.charAt(n - 1) == '"' ? AppUtil.substringInterned(text, 1, n - 1) : text;
	}

	/** A date given as yyyy-mm-dd or yyyymmdd becomes dd/mm/yyyy. */
	public static final String toDate(String text) {
		StringBuffer d = Buffers.newBuffer();
		for (int i = 0; i < text.length(); i++) {
			if (Character.isDigit(text.charAt(i))) {
				d.append(text.charAt(i));
			}
		}
		String s = Buffers.finish(d);
		return s.length() < 8 ? text : Buffers.finish(Buffers.newBuffer().append(s.substring(6, 8)).append('/').append(s.substring(4, 6)).append('/').append(s.substring(0, 4)));
	}

	/** Places by priority, highest first; equal ones keep their order. */
	public static final void sortItems(Vector items) {
		for (int i = 1; i < items.size(); i++) {
			Object item = items.elementAt(i);
			int j = i;
			while (j > 0 && ((RecentItem) items.elementAt(j - 1)).priority < ((RecentItem) item).priority) {
				j--;
			}
			items.removeElementAt(i);
			items.insertElementAt(item, j);
		}
	}

	/** Called after a screen is closed: the engine paints the new top. */
	public static final void showTop(Vector stack) {
		Inputs.repaint = true;
	}
}
