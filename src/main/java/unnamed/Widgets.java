package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A row of a Form. text is what the form hands to advance as the selected text, label what is
 * shown, data the payload (Boolean for a checkbox, Object[]{Integer selected, Vector choices} for
 * a list), action the selected value of a command row (200 = none).
 */
public final class Widgets {
	/** Set when a new image arrived, so the screen is painted again. */
	public static boolean dirty;

	public int kind;
	public String text;
	public String label;
	public String detail;
	public String key;
	public Object data;
	public int action = 200;
	public int icon = -1;
	public int style;
	/** Cell that confirm writes an entry's value into (0 = none); mode 2 writes it as an int. */
	public int slot;
	public int mode;
	public Image image;

	public Widgets(int kind, String text) {
		this.kind = kind;
		this.text = text;
	}

	public static final Widgets create() {
		return new Widgets(0, null);
	}

	public static final Widgets create(String text) {
		return new Widgets(0, text);
	}

	public static final Widgets create(String text, boolean checked) {
		Widgets w = new Widgets(2, text);
		w.label = text;
		w.data = checked ? Boolean.TRUE : Boolean.FALSE;
		return w;
	}

	public static final Widgets fromImage(ImageItem item) {
		Widgets w = new Widgets(11, null);
		w.image = item.id;
		return w;
	}

	/** Appends a run of text; the first run also becomes the text when none was given. */
	public final Widgets withLabel(String run, int style, int color) {
		if (run != null) {
			if (text == null) {
				text = run;
				this.style = style;
			}
			label = label == null ? run : AppUtil.concat(label, run);
		}
		return this;
	}

	public final Widgets withText(String run) {
		return withLabel(run, 0, 0);
	}

	public final Widgets withStyle(int icon) {
		this.icon = icon;
		return this;
	}

	public final Widgets setLabel(String label) {
		this.label = label;
		return this;
	}

	public final Widgets setLabel(int textId, String name) {
		label = AppUtil.concat(Resources.getString(textId), name);
		return this;
	}

	public final Widgets withValue(String value) {
		data = value;
		detail = value;
		return this;
	}

	/** A file or folder chosen in the listing opened for this field. */
	public final void setValue(String mode, String path) {
		data = path;
		detail = path;
	}

	public final Widgets setChoices(Vector choices, int selected, String title) {
		text = title;
		label = title;
		data = new Object[]{new Integer(selected), choices};
		return this;
	}

	public final Widgets withEntry(Object label, String value, Object slot, Object mode, String hint) {
		this.label = label instanceof String ? (String) label : MathUtil.toStr(label);
		data = value;
		detail = value;
		this.slot = ((Integer) slot).intValue();
		this.mode = ((Integer) mode).intValue();
		key = hint;
		return this;
	}

	public final Widgets withLink(String link) {
		data = link;
		return withLabel(link, 0, 0);
	}

	public final Widgets withPair(String first, String second) {
		text = first;
		label = first;
		detail = second;
		return this;
	}

	public final void init() {
		data = null;
		label = null;
		detail = null;
	}

	public final void clearText() {
		label = Resources.emptyText;
	}

	/** The selected choice of a list, or -1. */
	final int choice() {
		return data instanceof Object[] && ((Object[]) data)[0] instanceof Integer ? ((Integer) ((Object[]) data)[0]).intValue() : -1;
	}

	/** Moves a list on by one choice (wrapping); a checkbox is flipped. */
	final boolean step() {
		if (data instanceof Boolean) {
			data = ((Boolean) data).booleanValue() ? Boolean.FALSE : Boolean.TRUE;
			return true;
		}
		int n, c;
		if ((c = choice()) < 0 || (n = MathUtil.count((Vector) ((Object[]) data)[1])) == 0) return false;
		((Object[]) data)[0] = new Integer((c + 1) % n);
		return true;
	}

	/** The line shown for this row. */
	final String line() {
		StringBuffer b = new StringBuffer();
		if (data instanceof Boolean) b.append(((Boolean) data).booleanValue() ? "[x] " : "[ ] ");
		b.append(label != null ? label : text != null ? text : Resources.emptyText);
		int c;
		if ((c = choice()) >= 0) {
			Vector v = (Vector) ((Object[]) data)[1];
			if (c < MathUtil.count(v)) b.append(' ').append(v.elementAt(c));
		} else if (detail != null) {
			b.append(' ').append(detail);
		}
		return b.toString();
	}
}
