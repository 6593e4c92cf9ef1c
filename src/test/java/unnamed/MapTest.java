package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Map view, places, regions, tiles and the tile cache, against stubs/HttpStub.java. */
public class MapTest {
	@BeforeClass
	public static void start() throws Exception {
		Host.http();
		Host.start();
	}

	/** Notices other jobs left in the queue (1209) would come up over the screens used here. */
	@Before
	public void quiet() throws Exception {
		Resources.getVector(1209).removeAllElements();
		Thread.sleep(200);
		while (ScreenStack.top() != null && ScreenStack.top().id == 0) CommandDispatcher.popScreen();
	}

	interface Check {
		boolean ok() throws Exception;
	}

	private static void waitFor(Check c) throws Exception {
		for (int i = 0; i < 200 && !c.ok(); i++) Thread.sleep(50);
		assertTrue(c.ok());
	}

	/** Selects the row whose value (action) or data is given and confirms it. */
	private static void pick(int action, Object data) {
		Form f = ScreenStack.top();
		for (int i = 0; i < f.items.size(); i++) {
			Widgets w = (Widgets) f.items.elementAt(i);
			if (data != null ? w.data == data : w.action == action) {
				f.position = i;
				CommandDispatcher.advance();
				return;
			}
		}
		throw new AssertionError("no row " + action + " " + data);
	}

	private static int centre() {
		Image view = ((Widgets) ScreenStack.top().items.elementAt(0)).image;
		int[] rgb = new int[1];
		view.getRGB(rgb, 0, 1, view.getWidth() / 2 + 20, view.getHeight() / 2 + 20, 1, 1);
		return rgb[0] & 0xffffff;
	}

	@Test
	public void mapDrawsTilesOfTheViewAndCloses() throws Exception {
		CommandDispatcher.dispatch(152);
		pick(6, null);
		assertEquals(6, ScreenStack.top().id);
		assertNull(ImageItem.bound);
		waitFor(new Check() {
			public boolean ok() {
				ImageItem.update();
				return centre() != 0xe0e0d0;
			}
		});
		CommandDispatcher.popScreen();
		assertFalse(Shell.isOpen());
		assertFalse(Session.running);
	}

	@Test
	public void tilesAtTwoZoomsComeBackFromTheCacheAfterARestart() throws Exception {
		Random r = new Random();
		// zoom 12 inside shipped region t227.1, zoom 6 anywhere in the world entry
		final Codes near = new Codes(1, 12, 1090 + r.nextInt(30), 875 + r.nextInt(30), 0);
		final Codes far = new Codes(1, 6, r.nextInt(64) - 32, r.nextInt(64) - 32, 0);
		// a region from the server two index columns wide and three rows high: tiles at the same place of the
		// blocks in column 0, row 2 and column 1, row 0
		TileBounds wide = new TileBounds("w" + System.nanoTime(), 1960000, 2351360, 2273000, 1960000);
		Resources.getVector(1331).addElement(wide);
		final Codes west = new Codes(1, 11, 101, 117, 0), east = new Codes(1, 11, 109, 101, 0);
		assertTrue(TileCache.fullCacheReady);
		waitFor(new Check() {
			public boolean ok() {
				return RemoteDataLoader.getImage(near) != null & RemoteDataLoader.getImage(far) != null
						& RemoteDataLoader.getImage(west) != null & RemoteDataLoader.getImage(east) != null;
			}
		});
		// the program's end closes the cache files; the next start opens them again
		App.instance.destroyApp(true);
		TileCache.initialize();
		assertNotNull(TileCache.loadImage(near));
		assertNotNull(TileCache.loadImage(far));
		assertEquals(128, TileCache.loadImage(far).getWidth());
		int[] a = new int[1], b = new int[1];
		TileCache.loadImage(west).getRGB(a, 0, 1, 64, 64, 1, 1);
		TileCache.loadImage(east).getRGB(b, 0, 1, 64, 64, 1, 1);
		assertTrue(a[0] != b[0]);
		Resources.getVector(1331).removeElement(wide);
		// outside every region zoom 11-16 has no entry
		assertEquals(0, TileCache.writeTile(new Codes(1, 13, 0, 0, 0), new byte[]{1}, 0, 1));
	}

	@Test
	public void placeIsSavedListedAndOpensTheMap() throws Exception {
		Shell.fallback = null;
		Shell.lastX = 10848141;
		Shell.lastY = 8758455;
		CommandDispatcher.dispatch(114);
		CommandDispatcher.advance();
		assertTrue("an empty name keeps the screen", ScreenStack.contains(114));
		// a full list of 50 loses its oldest (last) place, not the newest (first)
		Vector places = Resources.getVector(1343);
		places.removeAllElements();
		for (int i = 0; i < 50; i++) places.addElement(new RecentItem("old" + i, 8758455, 10848141, 12));
		Object newest = places.firstElement(), oldest = places.lastElement();
		CommandDispatcher.dispatch(114);
		String name = "p" + System.nanoTime();
		((Widgets) ScreenStack.top().items.elementAt(0)).withValue(name);
		CommandDispatcher.advance();
		RecentItem place = (RecentItem) Resources.getVector(1343).elementAt(0);
		assertEquals(name, place.name);
		assertEquals(4, place.mode);
		assertTrue(Shell.places.contains(place));
		assertEquals(50, places.size());
		assertTrue(places.contains(newest));
		assertFalse(places.contains(oldest));
		// back at the next start: the settings record that the program's exit saves holds list 226
		Resources.refresh(true);
		Resources.setValue(226, null);
		Resources.restore(Resources.settings().snapshot());
		assertEquals(name, ((RecentItem) AppUtil.loadList(226).elementAt(0)).name);

		// picked while the map is open, which opens again
		ImageItem.reset();
		CommandDispatcher.dispatch(6);
		CommandDispatcher.dispatch(100);
		pick(0, place);
		assertEquals(6, ScreenStack.top().id);
		assertSame(place, ImageItem.bound);
		assertEquals(name, ScreenStack.top().title);
		CommandDispatcher.dispatch(120);
		pick(0, place);
		assertEquals(6, ScreenStack.top().id);
		CommandDispatcher.dispatch(116);
		pick(0, place);
		assertSame(place, Resources.slots[1308]);
	}

	@Test
	public void beforeAnyPositionThePlaceIsSavedWhereTheMapShows() throws Exception {
		Shell.fallback = null;
		Shell.lastX = Shell.lastY = 0;
		ImageItem.reset();
		CommandDispatcher.dispatch(6);
		CommandDispatcher.dispatch(114);
		((Widgets) ScreenStack.top().items.elementAt(0)).withValue("o");
		CommandDispatcher.advance();
		RecentItem place = (RecentItem) Resources.getVector(1343).elementAt(0);
		assertEquals(RemoteDataLoader.getCurrent().originX, place.longitude);
		assertEquals(RemoteDataLoader.getCurrent().originY, place.latitude);
	}

	@Test
	public void mapActionsAddStepAndRemovePoints() throws Exception {
		Slot.clearAll();
		ImageItem.reset();
		CommandDispatcher.dispatch(6);
		Shell.lastX = 10848141;
		Shell.lastY = 8758455;
		for (int i = 0; i < 2; i++) {
			Shell.lastX += 50000 * i;
			CommandDispatcher.dispatch(113);
			assertEquals(113, ScreenStack.top().id);
			pick(10, null);
		}
		assertEquals(6, ScreenStack.top().id);
		assertEquals(2, Slot.history.size());
		CommandDispatcher.dispatch(113);
		pick(21, null);
		assertSame(Slot.history.elementAt(0), Slot.current);
		long x = Viewport.centerX;
		CommandDispatcher.dispatch(113);
		pick(21, null);
		assertTrue(Viewport.centerX > x);
		CommandDispatcher.dispatch(113);
		pick(22, null);
		assertSame(Slot.history.elementAt(0), Slot.current);
		CommandDispatcher.dispatch(113);
		pick(11, null);
		assertEquals(1, Slot.history.size());
		assertNull(Slot.current);
		// the point left is a numbered row of the map (kind 8): its action 1 opens 102
		select(Slot.class);
		CommandDispatcher.dispatch(113);
		pick(1, null);
		assertEquals(102, ScreenStack.top().id);
		CommandDispatcher.popScreen();
		// a place in focus offers its own actions: 20 shows it
		RecentItem place = new RecentItem("x", 8758455, 10848141, 12);
		place.mode = 4;
		AppUtil.currentState = place;
		CommandDispatcher.dispatch(113);
		pick(20, null);
		assertSame(place, ImageItem.bound);
		CommandDispatcher.popScreen();
	}

	@Test
	public void sharedPositionComesBackAsAMapObject() throws Exception {
		Shell.fallback = null;
		Shell.lastX = 10848141 + 1000;
		Shell.lastY = 8758455 + 1000;
		final String name = "q" + System.nanoTime();
		int n = ContactView.history.size();
		// an empty name (left null) is not shared
		for (String typed : new String[] {"", name}) {
			assertEquals(n, ContactView.history.size());
			CommandDispatcher.dispatch(154);
			Vector rows = ScreenStack.top().items;
			for (int i = 0; i < rows.size(); i++)
				if (((Widgets) rows.elementAt(i)).slot == 1196) ((Widgets) rows.elementAt(i)).withValue(typed);
			CommandDispatcher.advance();
		}
		Object[] entry = (Object[]) ContactView.history.lastElement();
		assertEquals(name, entry[0]);
		// job 16 reached the server; the map-area request (job 20) of the open map brings it back as a Tile, in one
		// row with a place at its point, focused before the answer: that row (a Menu) is then the one in focus
		RecentItem place = new RecentItem("at", Shell.lastY, Shell.lastX, 12);
		Shell.places.addElement(place);
		ImageItem.bind(new RecentItem("c", 8758455, 10848141, 12));
		CommandDispatcher.dispatch(6);
		final Form map = ScreenStack.top();
		while (map.create().data != place) map.position++;
		ImageItem.update();
		assertSame(place, AppUtil.currentState);
		waitFor(new Check() {
			public boolean ok() {
				Object o = map.create().data;
				if (o instanceof Menu && o == AppUtil.currentState) return true;
				// the share may reach the server after the map's request: the open map asks again, as a move of it does
				GameTasks.updateViewport();
				return false;
			}
		});
		// OK (113) on it lists both (170)
		CommandDispatcher.dispatch(113);
		pick(4, null);
		assertEquals(170, ScreenStack.top().id);
		Vector listed = new Vector();
		for (int i = 0; i < ScreenStack.top().items.size(); i++) {
			Object o = ((Widgets) ScreenStack.top().items.elementAt(i)).data;
			listed.addElement(o instanceof Tile ? ((Tile) o).getName() + ((Tile) o).getLevel() : o);
		}
		assertTrue(listed.contains(place));
		assertTrue(listed.contains(name + 12));
		Shell.places.removeElement(place);
		ScreenStack.clear();
	}

	@Test
	public void regionsFromTheStoreDefaultsAndTheServer() throws Exception {
		Vector regions = Resources.getVector(1331);
		assertEquals(2, regions.size());
		TileBounds first = (TileBounds) regions.elementAt(0);
		assertSame(first, RemoteDataLoader.findMatch(first.originX, first.originY));
		assertTrue(RemoteDataLoader.matchesAny(first.originX, first.originY));
		assertNull(RemoteDataLoader.findMatch(0, 0));
		assertFalse(RemoteDataLoader.matchesAny(0, 0));
		CommandDispatcher.dispatch(97);
		assertEquals(3, ScreenStack.top().items.size());
		assertSame(RemoteDataLoader.getCurrent(), ((Widgets) ScreenStack.top().items.elementAt(2)).data);
		ImageItem.reset();
		pick(0, first);
		assertEquals(6, ScreenStack.top().id);
		assertEquals(first.originX, Shell.lastX);

		// a view outside every region asks the server for its config; its answer leaves the shipped regions
		String saved = Resources.getString(227);
		ImageItem.bind(new RecentItem("o", 1000, 1000, 12));
		CommandDispatcher.dispatch(6);
		ImageItem.update();
		Thread.sleep(1500);
		assertEquals(2, regions.size());
		assertEquals(saved, Resources.getString(227));
		CommandDispatcher.popScreen();
		// the place shown before gives way to a region picked next
		CommandDispatcher.dispatch(97);
		pick(0, first);
		assertEquals(Device.scale(first.originX, Resources.getInt(39)), Viewport.centerX);
		CommandDispatcher.popScreen();
	}

	/** Selects the first row of the map whose object is of class c. */
	private static Form select(Class c) {
		Form map = ScreenStack.top();
		for (map.position = 0; !c.isInstance(((Widgets) map.items.elementAt(map.position)).data); map.position++);
		ImageItem.update();
		return map;
	}

	@Test
	public void placesAtOnePointShareARowThat170Lists() throws Exception {
		Shell.fallback = null;
		Shell.lastX = 10848141 + 7777;
		Shell.lastY = 8758455;
		for (int i = 0; i < 2; i++) {
			CommandDispatcher.dispatch(114);
			((Widgets) ScreenStack.top().items.elementAt(0)).withValue("m" + i);
			CommandDispatcher.advance();
		}
		ImageItem.reset();
		CommandDispatcher.dispatch(6);
		Form map = ScreenStack.top();
		// the rows stay off the soft-key bar
		Image screen = Image.createImage(map.x + map.width, map.y + map.height);
		map.paint(screen.getGraphics());
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, map.x + map.width / 2, map.y + map.height - 2, 1, 1);
		assertEquals(0xd0d0d0, rgb[0] & 0xffffff);
		select(Menu.class);
		CommandDispatcher.dispatch(113);
		pick(4, null);
		assertEquals(170, ScreenStack.top().id);
		Object a = ((Widgets) ScreenStack.top().items.elementAt(1)).data;
		pick(0, a);
		assertSame(a, Shell.fallback);
		Shell.fallback = null;
	}

	@Test
	public void zoomKeepsThePlaceInTheCentre() throws Exception {
		ImageItem.bind(new RecentItem("z", 8758455, 10848141, 12));
		CommandDispatcher.dispatch(6);
		ImageItem.update();
		try {
			CommandDispatcher.dispatch(33);
			Vector rows = ScreenStack.top().items;
			for (int i = 0; i < rows.size(); i++)
				if (((Widgets) rows.elementAt(i)).slot == 39) ((Widgets) rows.elementAt(i)).withValue("14");
			CommandDispatcher.advance();
			assertEquals(6, ScreenStack.top().id);
			ImageItem.update();
			assertEquals(Device.scale(10848141, 14), Viewport.centerX, 4);
		} finally {
			Resources.setInt(39, 12);
			CommandDispatcher.popScreen();
		}
	}
}
