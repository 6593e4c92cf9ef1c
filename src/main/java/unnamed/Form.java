/*
 * Holds and draws one screen inside the rectangle x, y, width, height: a title bar, word-wrapped
 * text lines (extras), selectable rows of Widgets and a soft-key bar. The builders (setHeader,
 * setSoftKeys, the add methods, setContent) fill it, and moveSelection and activate change the
 * selection or the selected row's value. Callers read the selected row's text and action through
 * getTitle, getHeight and create. paint adjusts scroll so the selected row stays visible, and
 * updateLayout shrinks height to fit the content. After the text box opened by activate,
 * commandAction stores its text in the selected row and calls CommandDispatcher.attachEngine.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * A screen: a title, text lines (extras), rows (items) and two soft keys. The selection (position)
 * runs over the rows; advance reads the selected row's text, action and widget.
 */
public final class Form implements CommandListener {
	public int id;
	public int layoutMode;
	public int style;
	public int recordStart;
	public int x, y, width, height;
	public int flags;
	public int position;
	/**
	 * When no row is selected, getHeight reports 200; the OK and FIRE actions also start at 200,
	 * and back starts at 12.
	 */
	public int okAction = 200, backAction = 12, fireAction = 200;
	public boolean justifyOverride, checkable, selectable = true, framed;
	public Vector items = Buffers.newVector();
	public Vector extras = Buffers.newVector();
	public String title;
	public Object okLabel, backLabel;
	/**
	 * Index of the first row drawn. paint moves it so the selected row stays visible, and
	 * moveSelection changes it directly when rows can't be selected.
	 */
	private int scroll;

	public Form(int style, int id, int width, int height, boolean framed) {
		this.style = style;
		this.id = id;
		this.width = width;
		this.height = height;
		this.framed = framed;
	}

	/** The blank screen kept under the text box while it is shown. */
	public Form() {
		this(0, 63, Resources.getInt(1472), Resources.getScreenHeight(), false);
	}

	public final int bottomY() {
		return y + height;
	}

	public final void moveTo(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final Form setHeader(String title) {
		this.title = title;
		return this;
	}

	public final void setHeader(int style, String title) {
		this.style = style;
		this.title = title;
	}

	public final Form setSoftKeys(Object ok, Object back, int okAction, int backAction, int fireAction) {
		okLabel = ok;
		backLabel = back;
		this.okAction = okAction;
		this.backAction = backAction;
		this.fireAction = fireAction;
		return this;
	}

	public final void add(Widgets item) {
		items.addElement(item);
	}

	public final void add(String text) {
		add(Widgets.create(text).withLabel(text, 0, 0));
	}

	public final void addField(String label, String value) {
		addField(label, value, 0);
	}

	public final void addField(String label, String value, int style) {
		Widgets w;
		add(w = new Widgets(4, label).withPair(label, value));
		w.style = style;
	}

	public final Form addOption(int icon, int textId, int action) {
		return addCommand(icon, Resources.getString(textId), action);
	}

	public final Form addCommand(int icon, int textId, int action) {
		return addCommand(icon, Resources.getString(textId), action);
	}

	public final Form addCommand(int icon, String text, int action) {
		addEntry(icon, text, action, null);
		return this;
	}

	public final void addEntry(int icon, String text, int action, Object data) {
		Widgets w;
		add(w = Widgets.create(text).withLabel(text, 0, 0).withStyle(icon));
		w.action = action;
		w.data = data;
	}

	/** Replaces the rows by the text textId. */
	public final Form setContent(int textId) {
		items.removeAllElements();
		extras.removeAllElements();
		extras.addElement(MathUtil.toStr(Resources.getString(textId)));
		selectable = false;
		return this;
	}

	/**
	 * This gives null for a content screen (selectable false) or an out-of-range position, so
	 * every reader of the selection sees "nothing selected" in those cases.
	 */
	private final Widgets selected() {
		return selectable && position >= 0 && position < items.size() ? (Widgets) items.elementAt(position) : null;
	}

	public final String getTitle() {
		Widgets w;
		return (w = selected()) == null ? null : w.text;
	}

	public final int getHeight() {
		Widgets w;
		return (w = selected()) == null ? 200 : w.action;
	}

	public final Widgets create() {
		return selected();
	}

	public final void moveSelection(int delta) {
		int n;
		// Wraps around the rows: with 5 rows, position 0 and delta -1, the new position is (0 - 1
		// + 5) % 5 = 4. The result stays in range while delta is greater than -n.
		if (selectable && (n = items.size()) > 0) position = (position + delta + n) % n;
		else scroll = Math.max(0, scroll + delta);
		Inputs.repaint = true;
	}

	/**
	 * FIRE on the selected row: a checkbox flips, a list takes its next choice, an entry or field
	 * opens the text box. Returns false when the row has nothing to change, so the key goes to
	 * advance.
	 */
	public final boolean activate() {
		Widgets w;
		if ((w = selected()) == null) return false;
		// a picked row that names a cell puts its value there before the screen's action runs
		if (w.kind == 0 && w.slot > 0 && w.data instanceof Integer) Resources.setInt(w.slot, ((Integer) w.data).intValue());
		// step reports whether the row changed its own value. On screen 21, a kind-9 row also
		// passes the change to RemoteDataLoader.
		if (w.step()) {
			if (w.kind == 9 && id == 21) RemoteDataLoader.handleEvent(this, w);
			Inputs.repaint = true;
			return true;
		}
		if (w.icon == 219) {
			// a file field ("label\0types"): the listing of the file system roots picks its path
			String s = MathUtil.toStr(w.data);
			// The type list after the NUL is split off only on the first activation; data is then
			// cleared to hold the picked path.
			if (w.key == null) {
				w.key = s.substring(s.indexOf(0) + 1);
				w.data = null;
			}
			AppUtil.addFileEntries(this, w, w.key, null, null);
			return true;
		}
		// Only kinds 15 and 5 edit their text. Any other row returns false, so the key goes to
		// advance.
		if (w.kind != 15 && w.kind != 5) return false;
		AppUtil.showTextBox(w.label, (String) w.data, 1000, w.mode == 0 ? TextField.ANY : TextField.NUMERIC, null, 1009, 1005, this);
		return true;
	}

	public final void commandAction(Command c, Displayable d) {
		Widgets w;
		// Only the command in slot 1203 copies the text box into the selected row; every command
		// then hands the display back and repaints.
		if (c == Resources.slots[1203] && (w = selected()) != null) w.withValue(AppUtil.readTextBox(AppUtil.getTextBox()));
		CommandDispatcher.attachEngine();
		Inputs.repaint = true;
	}

	public final void updateLayout() {
		Font f = Font.getDefaultFont();
		int lh = f.getHeight() + 2, h = 4;
		if (title != null) h += lh;
		if (okLabel != null || backLabel != null) h += lh;
		// Measuring passes a null Graphics and an unreachable bottom, so wrap only counts lines
		// and returns h plus their height.
		for (int i = extras.size(); --i >= 0;) h = wrap(null, f, MathUtil.toStr(extras.elementAt(i)), 0, h, width - 4, lh, 1 << 30);
		for (int i = items.size(); --i >= 0;) h += rowHeight((Widgets) items.elementAt(i), lh);
		// The height only shrinks. For example, with lh 16, a title, soft keys and two text rows,
		// h is 4 + 16 + 16 + 32 = 68, so a height of 300 becomes 68.
		if (h < height) height = h;
	}

	public final void refresh() {
		// Puts the selection back on row 0 when rows were removed below it.
		if (position >= items.size()) position = 0;
		Inputs.repaint = true;
	}

	public final void onShow() {
		refresh();
	}

	private static final int rowHeight(Widgets w, int lh) {
		return w.image != null ? w.image.getHeight() + 2 : lh;
	}

	/** Draws s word-wrapped into width w from y on (nothing when g is null); returns the next y. */
	private static final int wrap(Graphics g, Font f, String s, int x, int y, int w, int lh, int bottom) {
		int n = s.length(), start = 0;
		while (start < n && y + lh <= bottom) {
			int end = start, cut = -1;
			char c;
			// Greedy fit: end grows while the text from start through end fits in w, and cut
			// remembers the last space seen.
			while (end < n && (c = s.charAt(end)) != '\n' && f.substringWidth(s, start, end - start + 1) <= w) {
				if (c == ' ') cut = end;
				end++;
			}
			// If the line stopped inside text, it breaks after the last word, as long as a space
			// follows start.
			if (end < n && s.charAt(end) != '\n' && cut > start) end = cut;
			// A single character wider than w still takes a line of its own, so the loop always
			// advances.
			if (end == start && s.charAt(end) != '\n') end++;
			if (g != null) g.drawSubstring(s, start, end - start, x, y + 1, Graphics.TOP | Graphics.LEFT);
			y += lh;
			// The newline or space at the break is skipped, so the next line doesn't start with
			// it.
			start = end < n && (s.charAt(end) == '\n' || s.charAt(end) == ' ') ? end + 1 : end;
		}
		return y;
	}

	public final void paint(Graphics g) {
		Font f = Font.getDefaultFont();
		int lh = f.getHeight() + 2, cy = y, bottom = y + height, n = items.size(),
		cx = g.getClipX(), cw = g.getClipWidth(), ch = g.getClipHeight(), ct = g.getClipY();
		g.setFont(f);
		g.setClip(x, y, width, height);
		g.setColor(0xffffff);
		// a screen draws on the background image where one is loaded (1301), else on white
		if (Resources.slots[1301] != null) g.drawImage((Image) Resources.slots[1301], 0, 0, Graphics.TOP | Graphics.LEFT);
		else g.fillRect(x, y, width, height);
		if (title != null) {
			g.setColor(style == 1 ? 0x404040 : 0x2050a0);
			g.fillRect(x, cy, width, lh);
			g.setColor(0xffffff);
			g.drawString(title, x + 2, cy + 1, Graphics.TOP | Graphics.LEFT);
			cy += lh;
		}
		if (okLabel != null || backLabel != null) {
			bottom -= lh;
			g.setColor(0xd0d0d0);
			g.fillRect(x, bottom, width, lh);
			g.setColor(0);
			if (okLabel != null) g.drawString(MathUtil.toStr(okLabel), x + 2, bottom + 1, Graphics.TOP | Graphics.LEFT);
			if (backLabel != null) g.drawString(MathUtil.toStr(backLabel), x + width - 2, bottom + 1, Graphics.TOP | Graphics.RIGHT);
		}
		g.setColor(0);
		for (int i = 0; i < extras.size(); i++) cy = wrap(g, f, MathUtil.toStr(extras.elementAt(i)), x + 2, cy, width - 4, lh, bottom);
		if (selectable && position < n) {
			if (position < scroll) scroll = position;
			int h = 0, first = position;
			while (first >= 0 && (h += rowHeight((Widgets) items.elementAt(first), lh)) <= bottom - cy) first--;
			if (first + 1 > scroll) scroll = first + 1;
		} else if (scroll >= n) {
			// Without a selection, scroll stays on an existing row (0 when there are none).
			scroll = Math.max(0, n - 1);
		}
		// rows stay above the soft-key bar
		g.clipRect(x, cy, width, bottom - cy);
		// The last row may be cut off at bottom by the clip set above.
		for (int i = scroll; i < n && cy < bottom; i++) {
			Widgets w = (Widgets) items.elementAt(i);
			int h = rowHeight(w, lh), tx = x + 2;
			boolean sel = selectable && i == position;
			if (sel) {
				g.setColor(0x3070d0);
				g.fillRect(x, cy, width, h);
			}
			if (w.image != null) {
				g.drawImage(w.image, x + width / 2, cy + 1, Graphics.TOP | Graphics.HCENTER);
			} else {
				if (w.icon >= 0) {
					// no icon images ship: a square coloured from the icon number stands in
					g.setColor(w.icon * 0x9e3779 & 0xffffff);
					g.fillRect(tx, cy + 2, lh - 4, lh - 4);
					tx += lh;
				}
				g.setColor(sel ? 0xffffff : 0);
				g.setFont(w.style == 1 ? Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM) : f);
				g.drawString(w.line(), tx, cy + 1, Graphics.TOP | Graphics.LEFT);
				g.setFont(f);
			}
			cy += h;
		}
		g.setClip(x, y, width, height);
		if (framed) {
			g.setColor(0x808080);
			g.drawRect(x, y, width - 1, height - 1);
		}
		// Restores the caller's clip, which was saved on entry.
		g.setClip(cx, ct, cw, ch);
	}
}
