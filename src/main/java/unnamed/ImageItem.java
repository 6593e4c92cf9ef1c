package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * An image shown in a form row; its statics open and steer the map view (screen 6).
 */
public final class ImageItem {
	public Image id;

	/** The map object the view is centred on. */
	public static Sized bound;

	public ImageItem(Image image) {
		id = image;
	}

	/** Skin image which (0 resume, 1 pause, 2 extra); no skins ship, so it is blank. */
	public ImageItem(int which, int bgHeight) {
		id = Image.createImage(16 << (which & 1), 24 + 2 * bgHeight);
	}

	public static final void open() {
		Form map = new Form(0, 6, Resources.getInt(1472), Resources.getScreenHeight(), false);
		if (bound instanceof RecentItem) map.setHeader(((RecentItem) bound).name);
		Enumeration e = places();
		while (e.hasMoreElements()) {
			RecentItem place = (RecentItem) e.nextElement();
			map.addEntry(-1, place.name, 0, place);
		}
		Session.running = true;
		ScreenStack.pushPositioned(map.setSoftKeys(Resources.getString(998), Resources.getString(1000), 0, 12, 200));
	}

	public static final void close(Form map) {
		Widgets w;
		if ((w = map.create()) != null && w.data instanceof RecentItem) select((RecentItem) w.data);
		if (ScreenStack.top() == map) CommandDispatcher.popScreen();
	}

	public static final Enumeration places() {
		return Shell.places.elements();
	}

	public static final void reset() {
		bound = null;
		Slot.current = null;
		Shell.changed = true;
	}

	public static final void bind(Sized view) {
		bound = view;
		Shell.changed = true;
	}

	public static final void select(RecentItem place) {
		bind(place);
	}

	public static final void moveUp() {
		step(-1);
	}

	public static final void moveDown() {
		step(1);
	}

	/** Moves the current history entry of the map by delta (back is -1). */
	private static final void step(int delta) {
		Vector h = Slot.history;
		int i = h.indexOf(Slot.current) + delta, n = h.size();
		if (Slot.current == null && delta < 0) i = n - 1;
		if (i >= 0 && i < n) Slot.current = (Object[]) h.elementAt(i);
		Shell.changed = true;
	}
}
