package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image shown in a form row; its statics open and steer the map view (screen 6).
 */
public final class ImageItem {
	public Image id;

	/** The map object the view is centred on. */
	public static Sized bound;
	/** The map picture all rows of the map show. */
	private static Image view;
	private static int shown;
	/** What the view was last centred on, and the Shell position it last took. */
	private static Object centred = bound;
	private static long sx = -1, sy;
	/** Map objects of the last answer, and those the rows were last built from. */
	private static Vector objects = new Vector(), rows;
	/** The map screen last opened. */
	static Form shownMap;

	public ImageItem(Image image) {
		id = image;
	}

	/** Skin image which (0 resume, 1 pause, 2 extra); no skins ship, so it is blank. */
	public ImageItem(int which, int bgHeight) {
		id = Image.createImage(16 << (which & 1), 24 + 2 * bgHeight);
	}

	/**
	 * Opens the map: row 0 is the view itself, then one row per map object. Every row shows the same
	 * image; moving the selection puts the row's object in focus (AppUtil.currentState) and centres it.
	 * OK (the menu key) opens the actions of the object in focus (113).
	 */
	public static final void open() {
		// shown again by an action of 113, which the map's OK opened in its place: the map takes its place back
		if (Inputs.getState() == 113) CommandDispatcher.popScreen();
		Object pick = Resources.slots[1191];
		if (pick instanceof Sized) bound = (Sized) pick;
		Resources.clear(1191);
		Form map = new Form(0, 6, Resources.getInt(1472), Resources.getScreenHeight(), false);
		if (bound != null) map.setHeader(bound.label());
		int lh = Font.getDefaultFont().getHeight() + 2;
		view = Image.createImage(Viewport.width = map.width, Viewport.height = map.height - 2 * lh - 3);
		fill(shownMap = map);
		Session.running = true;
		ScreenStack.push(map.setSoftKeys(Resources.getString(998), Resources.getString(1000), 113, 12, 200));
		update();
	}

	/**
	 * Row 0 is the view, then one row per map object: places, the marked points (numbered Slots of
	 * Slot.history), the map objects and the running position source. Objects at one point share a
	 * row, a Menu of them that 170 lists.
	 */
	static final void fill(Form map) {
		Vector all = new Vector(), groups = new Vector();
		Enumeration e = places();
		while (e.hasMoreElements()) all.addElement(e.nextElement());
		for (int i = 0; i < Slot.history.size(); i++) {
			Object[] p = (Object[]) Slot.history.elementAt(i);
			int[] at = (int[]) p[1];
			all.addElement(new Slot(i, at[0], at[1], p[0] != null ? (String) p[0] : Integer.toString(i + 1)));
		}
		rows = objects;
		for (int i = 0; i < rows.size(); i++) all.addElement(rows.elementAt(i));
		if (Shell.fallback != null && Shell.fallback.isValid() && !all.contains(Shell.fallback)) all.addElement(Shell.fallback);
		for (int i = 0; i < all.size(); i++) {
			Sized o = (Sized) all.elementAt(i);
			Vector at = null;
			for (int j = 0; at == null && j < groups.size(); j++) {
				Sized g = (Sized) ((Vector) groups.elementAt(j)).firstElement();
				if (g.longitude() == o.longitude() && g.latitude() == o.latitude()) at = (Vector) groups.elementAt(j);
			}
			if (at == null) groups.addElement(at = new Vector());
			at.addElement(o);
		}
		map.items.setSize(0);
		shown = -1;
		row(map, null, null);
		for (int i = 0; i < groups.size(); i++) {
			Vector g = (Vector) groups.elementAt(i);
			Sized o = g.size() > 1 ? new Menu(g) : (Sized) g.firstElement();
			row(map, o.label(), o);
		}
		map.refresh();
	}

	private static final void row(Form map, String text, Sized o) {
		Widgets w = Widgets.fromImage(new ImageItem(view));
		w.text = text;
		w.data = o;
		map.add(w);
	}

	/**
	 * Draws the map again when it changed (called every 100 ms on the display thread): tiles of
	 * zoom int 39 around the centre, then places, marked points and map objects.
	 */
	public static final void update() {
		Form map = ScreenStack.top();
		if (map == null || map.id != 6 || view == null) return;
		// an answer that came after the rows were built: the rows follow it (shown kept: no new area is asked for)
		if (rows != objects) {
			int s = shown;
			fill(map);
			shown = s;
			// the focused row may hold another object now: that one is in focus
			Widgets at = map.create();
			if (at != null && at.data != null) AppUtil.currentState = (Sized) at.data;
		}
		// a new zoom keeps the place in the centre, and the map objects of the new area are asked for
		boolean zoomed = Viewport.rezoom();
		if (!(zoomed || Shell.changed || Widgets.dirty || map.position != shown)) return;
		Shell.changed = Widgets.dirty = false;
		int z = Resources.getInt(39), w = view.getWidth(), h = view.getHeight();
		Widgets row = map.create();
		Sized focus = row == null || row.data == null ? bound : (Sized) row.data;
		if (map.position != shown) {
			shown = map.position;
			AppUtil.currentState = focus;
			// a new focus is centred; without one, a new Shell position (none: the region's origin becomes it)
			if (focus != null) {
				if (focus != centred) Viewport.center(focus.longitude(), focus.latitude());
			} else if (Shell.lastX != sx || Shell.lastY != sy || centred != null) {
				TileBounds r = RemoteDataLoader.getCurrent();
				if (Shell.lastX == 0 && Shell.lastY == 0) {
					Shell.lastX = r.originX;
					Shell.lastY = r.originY;
				}
				Viewport.center(sx = Shell.lastX, sy = Shell.lastY);
			}
			centred = focus;
			Shell.changed = false;
			GameTasks.updateViewport();
		} else if (zoomed) GameTasks.updateViewport();
		long left = Viewport.centerX - w / 2, top = Viewport.centerY + h / 2;
		Graphics g = view.getGraphics();
		g.setColor(0xe0e0d0);
		g.fillRect(0, 0, w, h);
		// tiles count from world 0,0 both ways: -2^(z-1) .. 2^(z-1)-1
		int half = 1 << z - 1;
		for (long ty = Math.max(-half, (top - h) >> 7); ty < Math.min(half, (top >> 7) + 1); ty++)
			for (long tx = Math.max(-half, left >> 7); tx < Math.min(half, ((left + w) >> 7) + 1); tx++) {
				Image t = RemoteDataLoader.getImage(new Codes(1, z, (int) tx, (int) ty, 0));
				if (t != null) g.drawImage(t, (int) (tx * 128 - left), (int) (top - (ty + 1) * 128), Graphics.TOP | Graphics.LEFT);
			}
		for (int i = 0; i < Slot.history.size(); i++) {
			Object[] p = (Object[]) Slot.history.elementAt(i);
			int[] at = (int[]) p[1];
			mark(g, Device.scale(at[0], z) - left, top - Device.scale(at[1], z), p == Slot.current ? 0xff0000 : 0x0000c0, (String) p[0], false);
		}
		for (int i = 1; i < map.items.size(); i++) {
			Sized o = (Sized) ((Widgets) map.items.elementAt(i)).data;
			if (!(o instanceof Tile || o instanceof Slot)) mark(g, Device.scale(o.longitude(), z) - left, top - Device.scale(o.latitude(), z), 0x804000, o.label(), o == focus);
		}
		for (int i = 0; i < objects.size(); i++) {
			Tile t = (Tile) objects.elementAt(i);
			if (t.getLevel() <= z) mark(g, t.screenX(z) - left, top - t.screenY(z), t == focus ? 0xff0000 : 0x008000, t.label() + t, t.isSolid());
		}
		Object[] status = (Object[]) Resources.slots[1337];
		if (status != null && status[1] != null) {
			g.setColor(0);
			g.drawString(status[1].toString(), 2, 2, Graphics.TOP | Graphics.LEFT);
		}
		if (focus != null) {
			g.setColor(0xff0000);
			g.drawArc(w / 2 - 6, h / 2 - 6, 12, 12, 0, 360);
		}
		Inputs.repaint = true;
	}

	private static final void mark(Graphics g, long x, long y, int color, String label, boolean solid) {
		g.setColor(color);
		if (solid) g.fillRect((int) x - 3, (int) y - 3, 7, 7);
		else g.drawRect((int) x - 3, (int) y - 3, 6, 6);
		if (label != null) g.drawString(label, (int) x + 5, (int) y - 3, Graphics.TOP | Graphics.LEFT);
	}

	/** Map objects of the last map-area answer (Task job 20). */
	public static final void setObjects(Vector tiles) {
		objects = tiles;
		Shell.changed = true;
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
		shown = -1;
		Slot.current = null;
		Shell.changed = true;
	}

	public static final void bind(Sized object) {
		bound = object;
		shown = -1;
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
		if (i >= 0 && i < n) {
			int[] at = (int[]) (Slot.current = (Object[]) h.elementAt(i))[1];
			Viewport.center(at[0], at[1]);
		}
		Shell.changed = true;
	}
}
