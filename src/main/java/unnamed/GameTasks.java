/*
 * Static handlers for the UI and network layers, plus a small per-instance cache of scaled values.
 * Most state is shared through the Resources.slots array and the queue vector in resource 1209,
 * which enqueue appends to under a lock; log lines, error reports and game items all end up in
 * that queue. playSound and releasePlayer share slots 1207 and 1208 for the stream and the Player,
 * and checkTimeout releases them once timer 6 has expired. validateResponse must run before
 * takeValidated, which reads and clears slot 1296; storeResponse and takeResponse pass a tagged
 * record through slot 1214. loadFilters must run before buildGeoList, which reads the form and the
 * entries that loadFilters left behind.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Instances hold only the scaled-value cache; every other member is static and works on shared
 * state.
 */
public final class GameTasks {

	/**
	 * cachedFirst and cachedSecond are always written together by storeValues, so both belong to
	 * lastKey.
	 */
	private int cachedFirst;
	private int cachedSecond;
	public int lastKey = -1;
	
	/**
	 * Keys of the checkbox rows added by loadFilters, in row order; buildGeoList maps form item i
	 * to entries element i.
	 */
	public static Vector entries;

	/**
	 * A snapshot of the current account's filters array, used only to preselect checkboxes in
	 * loadFilters.
	 */
	public static String[] filterNames;
	/**
	 * The form pushed by loadFilters, read back by buildGeoList.
	 */
	private static Form currentList;

	/**
	 * On a cache miss, both the longitude and the latitude are scaled by key, so a later
	 * getSecondValue with the same key is served from the cache; for example, getFirstValue(5, s)
	 * followed by getSecondValue(5, s) calls Device.scale twice, not four times.
	 */
	public final int getFirstValue(int key, Sized sized) {
		if (isKeyMatch(key)) return cachedFirst;
		int w1 = sized.longitude();
		int h1 = sized.latitude();
		int i2 = w1;
		int i3 = key;
		GameTasks task1 = this;
		storeValues(i3, i2, h1);
		return task1.cachedFirst;
	}

	/**
	 * Mirrors getFirstValue; a miss here also refreshes cachedFirst.
	 */
	public final int getSecondValue(int key, Sized sized) {
		if (isKeyMatch(key)) return cachedSecond;
		int w1 = sized.longitude();
		int h1 = sized.latitude();
		int i2 = w1;
		int i3 = key;
		GameTasks task1 = this;
		storeValues(i3, i2, h1);
		return task1.cachedSecond;
	}

	/**
	 * a1 is the cache key and is passed as the second argument to Device.scale; lastKey is updated
	 * only after both values are stored.
	 */
	private final void storeValues(int a1, int i1, int i2) {
		int i3 = a1;
		
		cachedFirst  = (int) Device.scale((long) i1, i3);
		cachedSecond = (int) Device.scale((long) i2, i3);
		lastKey = i3;
	}
	
	private final boolean isKeyMatch(int i1) {
		if (lastKey == i1) return true;
		return false;
	}

	/**
	 * Always queues resource string 1287 as the pending object, then looks up that string's entry
	 * in the current server account's resource chosen by int 1457. Keys 803, 804 and 805 return
	 * the result of Keys.store unless flag 96 is set; in that case they record storeTwoValues(54,
	 * 0, 1 or 2) and fall through to return 0. Keys 819 and 820 set int 1469 to 2 and 1, and key
	 * 809 copies the kind of resource 500002 into int 1471.
	 */
	public static final int runCommand(String s1, int i1) {
		final int id = 54;
		String k1 = Resources.getString(1287);
		queueString(k1);
		final int value = Resources.getInt(1457);
		ServerAccount scr1 = (ServerAccount) Resources.currentAccount();
		NodeEntry entry = scr1.getResource(value).getEntry(k1);
		String id2 = entry.getLabel();
		Vector vec1 = entry.location;
		Vector vec2 = entry.target;
		AppUtil.firstPair(vec1);
		boolean flag1 = Resources.getFlag(96);
		String pre1 = Resources.getString(198791);
		String pre2 = Resources.getString(198788);
		String output = Resources.emptyText;
		// The two pops for code 48 happen before any key is tested, so they occur even when no key
		// matches.
		if (i1 == 48) {
			CommandDispatcher.popScreen();
			CommandDispatcher.popScreen();
		}

		if (AppUtil.matchesKey(803, s1)) {
			// Key 803 stores only the first element of location, under the label made from prefix
			// 198791 and the entry label.
			if (!flag1) return Keys.store(AppUtil.firstElementVector(vec1), pre1 + id2, output);
			AppUtil.storeTwoValues(id, 0);

		} else if (AppUtil.matchesKey(804, s1)) {
			// Key 804 stores the location list combined with the target pairs by addAllPairs.
			if (!flag1) return Keys.store(AppUtil.addAllPairs(AppUtil.copyVector(vec1), vec2), pre1 + id2, output);
			AppUtil.storeTwoValues(id, 1);

		} else if (AppUtil.matchesKey(805, s1)) {
			// Key 805 stores a fresh empty vector under the second prefix, 198788.
			if (!flag1) return Keys.store(Buffers.newVector(), pre2 + id2, output);
			AppUtil.storeTwoValues(id, 2);

		} else if (AppUtil.matchesKey(819, s1)) {
			Resources.setInt(1469, 2);
		} else if (AppUtil.matchesKey(820, s1)) {
			Resources.setInt(1469, 1);
		} else if (AppUtil.matchesKey(809, s1)) {
			int mode = scr1.getResource(500002).kind;
			Resources.setInt(1471, mode);
		}

		return 0;
	}

	/**
	 * Request 4884 carries the string followed by a little-endian zero int.
	 */
	public static final DataWriter buildRequest(ExtendedAccount b1, String s1) {
		final int id = 4884;
		return Inputs.request(b1, id, new DataWriter().writeString(s1).writeIntLE(0));
	}

	/**
	 * Request 4888 carries the contact text, the string p and a trailing zero byte.
	 */
	public static final DataWriter buildRequestWithId(ExtendedAccount q, GroupContact b, String p) {
		final int id = 4888;
		return Inputs.request(q, id, new DataWriter()
				.writeString(b.text).str(p).writeByte(0));
	}

	/**
	 * Any earlier player is released first, so at most one is held in the slots. The in-memory
	 * buffer is built from three fixed-layout ints; only the second depends on s1. Each Player
	 * stage has its own try, so a failure in realize or in the volume setting does not stop
	 * prefetch or start. The outer catch swallows everything, and anything already stored in slots
	 * 1207 and 1208 is cleaned up by the next releasePlayer.
	 */
	public static final void playSound(int s1) {
		releasePlayer();
		try {
			byte[] w1 = new DataWriter()
			.writeInt(590347)
			.writeInt(s1 + 426)
			.writeIntLE(3145472).toBytes();
			ByteArrayInputStream in = new ByteArrayInputStream(w1);
			Object wrapped = FileStore.wrap(in);
			// The wrapped stream is kept in slot 1207 so that releasePlayer can close it later.
			Resources.slots[1207] = wrapped;
			// When wrap returns null, nothing is played and timer 6 is not armed.
			if (null != wrapped) {
				Player player = Manager.createPlayer(in, Resources.getString(721396));
				Resources.slots[1208] = FileStore.wrap(player);
				try {
					player.realize();
				} catch (final Throwable throwable1) {
				}

				// The volume is set only when flag 87 is on; the control name comes from string
				// 852478 and the level from int 88.
				if (Resources.getFlag(87)) {
					try {
						((VolumeControl) (((Controllable) player)
								.getControl(Resources.getString(852478)))).setLevel(Resources
										.getInt(88));
					} catch (final Throwable throwable2) {
					}
				}
				try {
					player.prefetch();
				} catch (final Throwable throwable3) {
				}
				try {
					player.start();
				} catch (final Throwable throwable4) {
				}
				// Arms timer 6 ten seconds ahead; checkTimeout polls it.
				Inputs.delay(6, 10000L);
			}

		} catch (final Throwable v1) {
		}
	}

	/**
	 * Stop and close each run in their own try, so a failing stop still lets close run. The stream
	 * close and the clearing of both slots happen even when no player was stored.
	 */
	private static final void releasePlayer() {
		Player player;
		if (null != (player = (Player) Resources.slots[1208])) {
			FileStore.unwrap(player);
			try {
				player.stop();
			} catch (final Throwable o1) {
			}
			try {
				player.close();
			} catch (final Throwable t1) {
			}
		}
		FileStore.close((InputStream) Resources.slots[1207]);
		Resources.clearRange(1207, 1208);
	}

	/**
	 * A timer value of 0 means not armed. The timer is reset before releasing, so one expiry
	 * triggers exactly one release.
	 */
	public static final void checkTimeout() {
		long[] timers = Inputs.timers;
		long tval = timers[6];
		boolean fired;

		// timer 6 is armed by playSound and stops playback once it has expired
		if (tval != 0L && tval < System.currentTimeMillis()) {
			timers[6] = 0L;
			fired = true;
		} else {
			fired = false;
		}
		if (fired) releasePlayer();
	}

	/**
	 * Joins the group names, each followed by a NUL character, into text 1266; for example, groups
	 * a, b and c give a\0b\0c\0. The vector goes into slot 1267 and int 1451 is reset. With no
	 * groups nothing is written and 0 is returned.
	 */
	public static final int flushBuffer(Account ct) {
		final char pad = '\0';
		final Vector vec = ct.groups();
		final int size = MathUtil.count(vec);
		if (size > 0) {
			final StringBuffer sb = Buffers.newBuffer();
			for (int i1 = 0; i1 < size; i1++) {
				RemoteDataLoader c1 = (RemoteDataLoader) vec.elementAt(i1);
				sb.append(c1.name);
				sb.append(pad);
			}
			Resources.setText(1266, sb);
			Resources.slots[1267] = vec;
			Resources.setInt(1451, 0);
			return size;
		}
		return size;
	}

	/**
	 * Uses the FieldMap that handleCommand code 66 stores in slot 1262. With no groups, string 721
	 * is queued; otherwise, screen 3836 is pushed for type-1 sources and screen 3804 for all
	 * others.
	 */
	public static final void handleResult() {
		FieldMap fmap = (FieldMap) Resources.slots[1262];
		Account ct1 = fmap.getSource();

		if (flushBuffer(ct1) == 0) {
			int id2 = 721;
			enqueue((Object) Resources.getString(id2));

		} else {
			// Flag 1452 selects source 332 for a single use and is then cleared; every later call
			// copies from 719.
			if (Resources.getFlag(1452)) {
				Resources.copy(1265, 332);
				Resources.setInt(1452, 0);
			} else {
				Resources.copy(1265, 719);
			}

			Account screen1;
			if ((screen1 = ct1).type() == 1) {
				String text1 = fmap.getText(60);
				String text2 = fmap.getTitle();
				Resources.setValue(1263, text1);
				Resources.setValue(1264, text2);
				ScreenStack.push(ScreenStack.load(3836));

			} else {
				// A source whose level is not 1 must be a ServerAccount.
				boolean flag = ((ServerAccount) screen1).extended;

				// Extended accounts get 1 and 5 in ints 1453 and 3813; others get 0 and 4.
				if (flag) {
					Resources.setInt(1453, 1);
					Resources.setInt(3813, 5);
				} else {
					Resources.setInt(1453, 0);
					Resources.setInt(3813, 4);
				}

				String text3 = fmap.getDescription();
				String text4 = fmap.getDisplayName();
				Resources.setValue(1263, text3);
				Resources.setValue(1264, text4);
				ScreenStack.push(ScreenStack.load(3804));
			}
		}
	}

	/**
	 * Does nothing unless flag 90 or flag 91 is set. The debug text is queued with scr1 through
	 * enqueueEntry, and the error branch shows scr1 and refreshes.
	 */
	public static final void reportError(ServerAccount scr1, int test, String base, String msg) {
		final boolean postDbg = Resources.getFlag(91);
		boolean postErr;
		if ((postErr = Resources.getFlag(90)) || postDbg) {
			if (base != null) {
				int idx1 = base.lastIndexOf('<');
				int len1 = base.length();

				// Only a base longer than 30 characters with a '<' past index 1 is shortened; for
				// example, 40 characters with the last '<' at 35 keeps the first 34 characters.
				if (len1 > 30) {
					if (idx1 > 1) {
						base = AppUtil.prefixInterned(base, idx1 - 1);
					}
				}
				Keys.reset(0);
			}

			if (postDbg) {
				// Debug text is built only when the input state is not 10 or there is no session.
				if (Inputs.getState() != 10 || !Resources.hasSession()) {
					final StringBuffer buf1 = Buffers.newBuffer();

					if (msg != null && base != null) {
						buf1.append(Resources.getString(874));
						buf1.append(base);
						buf1.append(' ');
						buf1.append('"').append(msg).append('"').append('.');
						buf1.append('\n');
						// The count line is string 875, then the number, then a string whose index
						// is 876 offset by MathUtil.digitsOf(test); it is empty when test is 0 or
						// less.
						String countLine = test > 0
								? new StringBuffer().append(Resources.getString(875)).append(test)
										.append(Resources.getString(876 + MathUtil.digitsOf(test))).append('\n')
										.toString()
								: Resources.emptyText;
						buf1.append(countLine);
						buf1.append(Resources.getString(873));
						String text = Buffers.finish(buf1);
						enqueueEntry(scr1, text);

					} else {
						// Without both msg and base, only the count line is sent, and nothing is
						// sent when test is 0 or less.
						if (test > 0) {
							buf1.append(Resources.getString(875));
							buf1.append(test);
							buf1.append(Resources.getString(876 + MathUtil.digitsOf(test)));
							buf1.append('\n');
							buf1.append(Resources.getString(873));
							String text2 = Buffers.finish(buf1);
							enqueueEntry(scr1, text2);
						}
					}
				}
			}

			// The error branch needs something to report: a positive test, or both msg and base.
			if (postErr && (test > 0 || (msg != null && base != null))) {
				Inputs.refresh();
				Inputs.show(scr1);
				boolean log = Resources.getFlag(90);
				if (log) {
					Resources.getVector(1187).addElement(scr1);
				}
				Refresher.run();
			}
		}
	}
	
	/**
	 * Collects the contacts that are neither hidden nor removed and adds a checkbox per contact to
	 * form 4164, titled by name and checked when its key is in the current filters. Keys go into
	 * entries at the same index as their row. The filters array must be non-null, since its length
	 * is read.
	 */
	public static final void loadFilters() {
		ServerAccount curr = (ServerAccount) Resources.currentAccount();
		Account scr = curr;
		GameTasks.filterNames = curr.filterState.filters;

		Vector src = Buffers.newVector();
		Enumeration e = scr.contacts.elements();
		while (e.hasMoreElements()) {
			Contact c1 = (Contact) e.nextElement();
			if (!c1.isHidden() && !c1.isRemoved()) src.addElement(c1);
		}

		Vector vec1 = src;
		int count1 = src.size();

		int rid = 4164;

		Form list = ScreenStack.load(rid);
		entries = Buffers.newVector();

		for (int i = 0; i < count1; i++) {
			RemoteContact li_1 = (RemoteContact) vec1.elementAt(i);
			String nm_1 = li_1.key;
			String title = li_1.name;

			String item = nm_1;
			String[] set = GameTasks.filterNames;
			boolean found1 = false;
			boolean selected = false;

			// Scans backwards and stops at the first equal filter.
			for (int j = set.length; --j >= 0;) {
				if (AppUtil.safeEquals(item, set[j])) {
					found1 = true;
					break;
				}
			}

			selected = found1;

			Widgets cb_1 = Widgets.create(title, selected);
			list.add(cb_1);

			entries.addElement(nm_1);
		}

		currentList = list;
		ScreenStack.push(list);
	}

	/**
	 * Assumes form item i is the checkbox added for entries element i. The chosen keys keep row
	 * order; for example, with the first and third of three rows checked, filters becomes
	 * {entries0, entries2}. The old array moves to savedFilters. The new list is sent as a tree,
	 * root 114 over "visible" over one "u" node per filter, in request 4181 under the name
	 * "geo-list", and the account reloads when its filter mode is 3.
	 */
	public static final int buildGeoList() {
		Form f_1 = currentList;

		Vector items_1 = f_1.items;
		Vector chosen = Buffers.newVector();

		int n_1 = items_1.size();
		for (int i_1 = 0; i_1 < n_1; i_1++) {
			Widgets c_1 = (Widgets) items_1.elementAt(i_1);
			// Every row's data must be a Boolean, because it is unboxed without a null check.
			Boolean b_1 = (Boolean) c_1.data;

			if (b_1.booleanValue()) {
				chosen.addElement(entries.elementAt(i_1));
			}
		}

		ServerAccount scr = (ServerAccount) Resources.currentAccount();
		FilterState state = scr.filterState;

		state.savedFilters = state.filters;
		int size1 = chosen.size();
		state.filters = new String[size1];

		for (int i_2 = 0; i_2 < size1; i_2++) {
			state.filters[i_2] = (String) chosen.elementAt(i_2);
		}

		String[] filterArr = scr.filterState.filters;

		TreeNode root = new TreeNode(114);
		TreeNode vis = new TreeNode("visible", root, null);
		root.add(vis);

		for (int i_3 = 0; i_3 < filterArr.length; i_3++) {
			TreeNode kid_1 = new TreeNode("u", vis, null);
			kid_1.set(328442, filterArr[i_3]);
			vis.add(kid_1);
		}

		String blob_1 = root.toString();

		String k2_1 = "geo-list";
		int rid = 4181;

		scr.apply(Inputs.request(scr, rid, new DataWriter().str(k2_1).str(blob_1)));
		boolean cond = scr.filterState.mode == 3;

		if (cond) scr.reload();
		
		return 0;
	}

	/**
	 * Writes the view bounds as four formatted coordinates: the top latitude, left longitude,
	 * bottom latitude and right longitude, each converted with scale int 39 and separated by fixed
	 * ints. A density value follows. FilterState gets the same bounds and scale, and task 20 is
	 * scheduled with the built request and the scale key.
	 */
	public static final void updateViewport() {
		DataWriter out = new DataWriter()
		.writeInt(1901216);

		int i1 = Resources.getInt(39);
		String f1 = FileStore.formatLatitude((long) (int) Inputs.toScreen((int) (Viewport.centerY - Viewport.height / 2), i1));
		out.writeName(f1).writeInt(393983);

		int i2 = Resources.getInt(39);
		String f2 = FileStore.formatLongitude((long) (int) Inputs.toScreen((int) (Viewport.centerX - Viewport.width / 2), i2));
		out.writeName(f2).writeInt(393989);

		int i3 = Resources.getInt(39);
		String f3 = FileStore.formatLatitude((long) (int) Inputs.toScreen((int) (Viewport.centerY + Viewport.height / 2), i3));
		out.writeName(f3).writeInt(393995);

		int i4 = Resources.getInt(39);
		String f4 = FileStore.formatLongitude((long) (int) Inputs.toScreen((int) (Viewport.centerX + Viewport.width / 2), i4));
		out.writeName(f4).writeInt(1376957);

		// The tile count uses 128-pixel tiles with a margin of 2 per axis; for example, width 256
		// and height 128 give (1+2)*(2+2)=12, times 2.5 gives 30. This is then divided by the
		// converted span area.
		double coverage = 2.5 * ((Viewport.height / 128 + 2) * (Viewport.width / 128 + 2));

		int i5 = Resources.getInt(39);
		int halfWidth = Viewport.width / 2;
		int halfHeight = Viewport.height / 2;
		coverage = coverage / ((Inputs.toScreen((int) (Viewport.centerX + halfWidth), i5)
				- Inputs.toScreen((int) (Viewport.centerX - halfWidth), i5))
				* (Inputs.toScreen((int) (Viewport.centerY + halfHeight), i5)
						- Inputs.toScreen((int) (Viewport.centerY - halfHeight), i5)));

		String enc = Double.toString(coverage).intern();
		out.writeName(enc);

		// The same expressions as the corners above, so FilterState matches what was sent.
		FilterState.minX = (int) Inputs.toScreen((int) (Viewport.centerX - Viewport.width / 2), Resources.getInt(39));
		FilterState.minY = (int) Inputs.toScreen((int) (Viewport.centerY - Viewport.height / 2), Resources.getInt(39));
		FilterState.maxX = (int) Inputs.toScreen((int) (Viewport.centerX + Viewport.width / 2), Resources.getInt(39));
		FilterState.maxY = (int) Inputs.toScreen((int) (Viewport.centerY + Viewport.height / 2), Resources.getInt(39));
		FilterState.scale = Resources.getInt(39);

		Object[] os = new Object[2];
		os[0] = out.build();
		os[1] = Keys.key(Resources.getInt(39));
		new Task(20, os);
	}

	/**
	 * Each processSlot method queues the object from slots 1210 to 1213 as it is, null included.
	 */
	public static final void processSlot1() {
		enqueue(Resources.slots[1210]);
	}

	public static final void processSlot2() {
		enqueue(Resources.slots[1211]);
	}

	public static final void processSlot3() {
		enqueue(Resources.slots[1212]);
	}

	public static final void processSlot4() {
		enqueue(Resources.slots[1213]);
	}

	/**
	 * Queued as a four-int array tagged 0.
	 */
	public static final void enqueueTriple(int a1, int b1, int c1) {
		enqueue(new int[] { 0, a1, b1, c1 });
	}

	/**
	 * Locks the vector itself so producers on different threads do not interleave appends.
	 */
	public static final void enqueue(Object task) {
		int i1 = 1209;
		Vector vec_1 = Resources.getVector(i1);
		synchronized (vec_1) {
			vec_1.addElement(task);
		}
	}

	/**
	 * The text is string 451, then the record message at index 2 (as built by makeErrorRecord),
	 * then string 453, then the code. logInfoCode and logNotice differ only in the leading string,
	 * 452 and 450.
	 */
	public static final void logErrorCode(Object[] rec1, int code) {
		String p1_1 = Resources.getString(451);
		StringBuffer buf_1 = Buffers.newBuffer();
		buf_1.append(p1_1);

		buf_1.append(rec1[2]);

		String p2_1 = Resources.getString(453);
		buf_1.append(p2_1);

		buf_1.append(code);

		String text_2 = Buffers.finish(buf_1);
		enqueue((Object) text_2);
	}

	public static final void logInfoCode(Object[] rec1, int code) {
		String p1_1 = Resources.getString(452);
		StringBuffer buf1 = Buffers.newBuffer();

		buf1.append(p1_1);
		buf1.append(rec1[2]);

		String p2_1 = Resources.getString(453);
		buf1.append(p2_1);

		buf1.append(code);

		String text1 = Buffers.finish(buf1);
		enqueue((Object) text1);
	}

	public static final void logNotice(Object[] rec1, int code) {
		String p1_1 = Resources.getString(450);
		StringBuffer buf1 = Buffers.newBuffer();
		buf1.append(p1_1);

		buf1.append(rec1[2]);
		String p2_1 = Resources.getString(453);
		buf1.append(p2_1);

		buf1.append(code);

		String text = Buffers.finish(buf1);
		enqueue((Object) text);
	}

	/**
	 * The text is string 465, then string 453, then the key.
	 */
	public static final void logCode(int key) {
		String p1_1 = Resources.getString(465);
		StringBuffer buf1 = Buffers.newBuffer();
		buf1.append(p1_1);

		String p2_1 = Resources.getString(453);
		buf1.append(p2_1);

		buf1.append(key);

		String text = Buffers.finish(buf1);
		enqueue((Object) text);
	}

	/**
	 * The account's string form sits between strings 455 and 456, followed by resource string key;
	 * logNoticeIndex and logNoticeText end with a number or raw text instead.
	 */
	public static final void logNotice(Account screen1, int key) {
		String p1_1 = Resources.getString(455);
		StringBuffer buf1 = Buffers.newBuffer();
		buf1.append(p1_1);

		buf1.append(screen1);

		String p2_1 = Resources.getString(456);
		buf1.append(p2_1);

		String p3_1 = Resources.getString(key);
		buf1.append(p3_1);

		String text_1 = Buffers.finish(buf1);
		enqueue((Object) text_1);
	}

	public static final void logNoticeIndex(Account screen1, int idx1) {
		String p1_1 = Resources.getString(455);
		StringBuffer buf_1 = Buffers.newBuffer();

		buf_1.append(p1_1);
		
		buf_1.append(screen1);

		String p2_1 = Resources.getString(456);
		buf_1.append(p2_1);

		String p3_1 = Resources.getString(453);
		buf_1.append(p3_1);

		buf_1.append(idx1);

		String text_1 = Buffers.finish(buf_1);
		enqueue((Object) text_1);
	}

	public static final void logNoticeText(Account screen1, String msg1) {
		String p1_1 = Resources.getString(455);
		StringBuffer buf_1 = Buffers.newBuffer();

		buf_1.append(p1_1);

		buf_1.append(screen1);

		String p2_1 = Resources.getString(456);
		buf_1.append(p2_1);

		buf_1.append(msg1);

		String text = Buffers.finish(buf_1);
		enqueue((Object) text);
	}

	/**
	 * Queued as a two-element array pairing the account with its text.
	 */
	private static void enqueueEntry(Account screen1, String text1) {
		enqueue((Object) new Object[] { screen1, text1 });
	}

	public static final void enqueueGame(ServerAccount screen1) {
		enqueue(new AppUtil(6, screen1));
	}

	/**
	 * Works like runCommand, but each matched 803, 804 or 805 key pops a screen and calls
	 * Keys.storeWithCount with the entry count's digits, and the method always returns 0. For 804,
	 * target is combined with location, and the row whose first column equals the account login is
	 * removed.
	 */
	public static final int runAction(String key) {
		final String k1 = Resources.getString(1287);
		final int slot = 1457;
		ServerAccount currentItem = (ServerAccount) Resources.currentAccount();
		NodeEntry item = currentItem.getResource(Resources.getInt(slot)).getEntry(k1);
		Vector vec1 = item.location;
		Vector vec2 = item.target;
		String id2 = item.getLabel();
		final String txt1 = Resources.getString(198791);
		final String txt2 = Resources.getString(198788);
		final Account screen1 = (ServerAccount) Resources.currentAccount();
		final String typ1 = screen1.login;

		queueString(k1);

		if (AppUtil.matchesKey(803, key)) {
			CommandDispatcher.popScreen();
			Keys.storeWithCount(AppUtil.firstElementVector(vec1), AppUtil.concat(txt1, id2),
					MathUtil.digitsOf(item.count));
		} else {
			if (AppUtil.matchesKey(804, key)) {
				CommandDispatcher.popScreen();
				Vector res1 = AppUtil.addAllPairs(AppUtil.copyVector(vec2), vec1);

				String base = typ1;
				int count1 = MathUtil.count(res1);

				// drop the entry whose first column matches the screen's filter key
				while (--count1 >= 0) {
					// Elements must be String arrays; only the last matching row is removed,
					// because of the break.
					Object cell = res1.elementAt(count1);
					if (AppUtil.safeEquals(base, ((String[]) cell)[0])) {
						res1.removeElement(cell);
						break;
					}
				}

				Keys.storeWithCount(res1, AppUtil.concat(txt1, id2), MathUtil.digitsOf(item.count));
				return 0;
			}

			if (AppUtil.matchesKey(805, key)) {
				CommandDispatcher.popScreen();
				Vector emptyList = Buffers.newVector();
				Keys.storeWithCount(emptyList, AppUtil.concat(txt2, id2), MathUtil.digitsOf(item.count));
			} else if (AppUtil.matchesKey(809, key)) {
				Resources.setInt(1471, currentItem.getResource(500002).kind);
			}
		}
		return 0;
	}

	public static final void sendMessage2() {
		Resources.clearRange(1301, 1305);
	}

	/**
	 * Runs only when online. Slot 1301 is cleared first, so a failed load leaves it empty. The
	 * file named by string 234 is read whole and decoded; if the image size differs from the
	 * configured width (int 1472) and height (int 1473), it is tiled onto an image of that size.
	 * The finally block closes the file and balances Keys.open with Keys.close, even on error.
	 */
	public static final void loadImageCache() {
		if (Platform.isOnline()) {
			Resources.clear(1301);
			if (Resources.getFlag(235)) {
				CacheFile cf = null;
				try {
					Keys.open();
					cf = FileStore.open(Resources.getString(234));
					DataWriter image1 = new DataWriter();
					cf.readInto(image1, (int) cf.length());
					Image image2 = image1.toImage();
					int rows1 = Resources.getInt(1473);
					int imgHeight = image2.getHeight();
					int imgWidth = image2.getWidth();
					int cols1 = Resources.getInt(1472);

					if (imgWidth != cols1 || imgHeight != rows1) {
						// tile the loaded image over an image of the configured size
						Image image3 = Image.createImage(cols1, rows1);
						Graphics g = image3.getGraphics();
						int x = 0;
						while (x < cols1) {
							// Tiles are stacked upward from the bottom edge with anchor 20, which
							// is TOP|LEFT; for example, height 100 with a 40-pixel tile draws at
							// tops 60, 20 and -20.
							for (int y = rows1; y >= 0; y -= imgHeight) {
								g.drawImage(image2, x, y - imgHeight, 20);
							}
							x += imgWidth;
						}
						image2 = image3;
					}

					Resources.slots[1301] = image2;

				} catch (final Throwable t1) {
				} finally {
					FileStore.close(cf);
					Keys.close();
				}
			}
		}
	}

	/**
	 * Request 4872 carries the contact text, a fresh id from nextId, and the opcode. The wrapped
	 * array holds the request, tag 18, the contact, the opcode and that id.
	 */
	private static final DataWriter buildRequestAtIndex(ExtendedAccount b1, GroupContact item1, int opcode) {
		int req;
		DataWriter sent = Inputs.request(b1, 4872,
				new DataWriter().writeField(item1.text).writeByte(0)
				.writeByte(req = b1.nextId()).writeByte(opcode)
				.writeByte(0));

		Object[] ref = new Object[5];
		ref[0] = sent;
		ref[1] = Keys.key(18);
		ref[2] = item1;
		ref[3] = Keys.key(opcode);
		ref[4] = Keys.key(req);
		return b1.wrap(ref);
	}

	/**
	 * Request 4874 carries the stored count and the opcode; the wrapped array holds tag 19 and the
	 * opcode, with no id.
	 */
	private static final DataWriter buildRequestRange(ExtendedAccount b1, GroupContact item1, int arg1, int arg2) {
		int param1 = arg1;
		int param2 = arg2;

		DataWriter sent = Inputs.request(b1, 4874,
				new DataWriter().writeField(item1.text).writeByte(0)
				.writeByte(param1).writeByte(param2)
				.writeByte(0));

		Object[] ref = new Object[4];
		ref[0] = sent;
		ref[1] = Keys.key(19);
		ref[2] = item1;
		ref[3] = Keys.key(param2);
		return b1.wrap(ref);
	}

	/**
	 * The forward, backward and centered variants use opcodes 2, 3 and 14. A contact with a stored
	 * count uses the range request; otherwise an index request with a new id is used.
	 */
	public static final DataWriter buildRequestForward(ExtendedAccount b1, GroupContact item1) {
		if (!item1.hasFirst()) {
			return buildRequestAtIndex(b1, item1, 2);
		}
		return buildRequestRange(b1, item1, item1.firstCount, 2);
	}

	public static final DataWriter buildRequestBackward(ExtendedAccount b1, GroupContact item1) {
		if (!item1.hasSecond()) {
			return buildRequestAtIndex(b1, item1, 3);
		}
		return buildRequestRange(b1, item1, item1.secondCount, 3);
	}

	public static final DataWriter buildRequestCentered(ExtendedAccount b1, GroupContact item1) {
		if (!item1.hasThird()) {
			return buildRequestAtIndex(b1, item1, 14);
		}
		return buildRequestRange(b1, item1, item1.thirdCount, 14);
	}

	/**
	 * A selection, when given, supplies the account instead of src1. System, removed, hidden and
	 * pending entries are removed from the item vector, walking backwards so removals skip
	 * nothing; the rest is sorted. With a selection, its members get a type-2 widget labelled with
	 * string 375, and all others get an unchecked checkbox; every widget's key is the contact key.
	 */
	public static final Form prepare(Form form1, Account src1, Contact sel1) {
		if (sel1 != null) {
			src1 = sel1.account;
		}

		Vector items1 = src1.getItems();
		int n = items1.size();

		while (--n >= 0) {
			RemoteContact entry1 = (RemoteContact) items1.elementAt(n);

			boolean skip = entry1.isSystem() || entry1.isRemoved()
					|| entry1.isHidden() || entry1.isPending();

			if (skip) {
				items1.removeElementAt(n);
			}
		}

		Keys.sort(items1);

		int total = items1.size();
		for (int i = 0; i < total; i++) {
			RemoteContact entry = (RemoteContact) items1.elementAt(i);
			String node1 = entry.key;
			String title1 = entry.name;
			Widgets widget;

			if (sel1 != null) {
				RemoteContact selNode = (RemoteContact) sel1;
				boolean found = selNode.members != null && selNode.members.contains(node1);

				if (found) {
					int txt = 375;
					widget = new Widgets(2, title1).setLabel(txt, title1);
				} else {
					widget = Widgets.create(title1, false);
				}

			} else {
				widget = Widgets.create(title1, false);
			}

			widget.key = node1;
			form1.add(widget);
		}

		// The filtered list is handed to Buffers.recycle once the widgets are built.
		Buffers.recycle(items1);
		return form1;
	}

	/**
	 * Returns the keys of widgets from index limit to the end whose data is true, in reverse
	 * order; for example, 5 items with limit 2 check indexes 4, 3 and 2.
	 */
	public static final Vector checked(Form form1, int limit) {
		Vector result = Buffers.newVector();
		Vector widgets1 = form1.items;
		int i = widgets1.size();

		while (--i >= limit) {
			Widgets w = (Widgets) widgets1.elementAt(i);
			Object val = w.data;

			if (val != null && (Boolean) val) {
				result.addElement(w.key);
			}
		}

		return result;
	}

	/**
	 * Code 63 first requires an online account and an unlocked contact, failing with 300 or 533
	 * before any pop. Codes 54, 63 and 85 pop one screen before dispatch. Unless a branch returns
	 * earlier, the code itself is returned.
	 */
	public static final int handleCommand(String name, int code) {
		Resources.clear(1224);
		Contact item = Resources.currentContact();

		if (code == 63) {
			if (!item.account.isOnline()) {
				return Inputs.fail(300);
			}

			if (item.isLocked()) {
				return Inputs.fail(533);
			}
		}

		if (code == 54 || code == 63 || code == 85) {
			CommandDispatcher.popScreen();
		}

		// Name 695 is tested before the codes, so it wins over every code branch and returns the
		// code only when validate gives 0.
		if (AppUtil.matchesKey(695, name)) {
			int err = ((RemoteContact) item).validate();
			return err == 0 ? code : Inputs.fail(err);

		} else if (code == 65) {
			CommandDispatcher.popScreen();
			return Keys.serverChoice();

		} else if (code == 66) {
			if (item instanceof LocalContact) {
				return ((LocalContact) item).perform(40);
			}
			// Stored for handleResult, which reads slot 1262.
			FieldMap fm = new FieldMap(item);
			Resources.slots[1262] = fm;

		} else if (code == 54) {
			Resources.setAccount(item.account);
			Vector src = AppUtil.splitTokens(((RemoteContact) item).key);
			Keys.store(src, null, null);

		} else if (code == 6) {
			Sized view = (Sized) item;
			view.activate();
			ImageItem.bind(view);
		}

		return code;
	}

	/**
	 * The record layout is [code, meta, message text, context]; isSuccess reads indexes 0 and 1,
	 * and extractResult reads index 3.
	 */
	private static final Object[] makeErrorRecord(int code, Object msg, int meta, DataWriter ctx) {
		Object[] rec_1 = new Object[4];

		rec_1[0] = Keys.key(code);
		rec_1[1] = Keys.key(meta);

		String txt_1 = msg.toString();
		rec_1[2] = txt_1;

		rec_1[3] = ctx;

		return rec_1;
	}

	/**
	 * The message is string msgId, separator 902, then the detail's text. requestErrorResult and
	 * responseErrorResult differ only in code.
	 */
	private static final Object[] makeErrorRecordById(int code, int msgId, Object detail) {
		String base_1 = Resources.getString(msgId);
		StringBuffer sb_1 = Buffers.newBuffer();

		sb_1.append(base_1);
		sb_1.append(Resources.getString(902));
		sb_1.append(detail);

		int meta = 0;
		DataWriter ctx_1 = null;

		return makeErrorRecord(code, sb_1, meta, ctx_1);
	}

	/**
	 * Codes 1 to 6 all carry meta 0, so isSuccess is false for every one of these records.
	 */
	public static final Object[] notFoundResult(Throwable ex) {
		return makeErrorRecordById(1, 904, ex);
	}

	public static final Object[] securityResult(Throwable ex) {
		return makeErrorRecordById(2, 903, ex);
	}

	public static final Object[] connectErrorResult(Throwable ex) {
		return makeErrorRecordById(4, 906, ex);
	}

	public static final Object[] badArgumentResult(Throwable ex) {
		return makeErrorRecordById(3, 905, ex);
	}

	public static final Object[] requestErrorResult(Throwable ex) {
		return makeErrorRecordById(5, 907, ex);
	}

	public static final Object[] responseErrorResult(Throwable ex) {
		return makeErrorRecordById(6, 907, ex);
	}

	/**
	 * Code 0 with the level in index 1, so isSuccess holds only for level 200; makeRecord(404,
	 * ...) fails.
	 */
	public static final Object[] makeRecord(int level_1, String payload_1, DataWriter ctx_1) {
		return makeErrorRecord(0, payload_1, level_1, ctx_1);
	}

	public static final boolean isSuccess(Object[] record) {
		return ((Integer) record[0]).intValue() == 0 && ((Integer) record[1]).intValue() == 200;
	}

	/**
	 * Any parse failure returns null, which validateResponse turns into failure 851.
	 */
	private static Object extractResult(Object[] record) {
		try {
			Object out = PropertyReader.read((DataWriter) record[3]);
			return out;
		} catch (Throwable err) {
			return null;
		}
	}

	public static final void storeResponse(Object[] rec_1) {
		Inputs.show((ServerAccount) Resources.currentAccount());
		Object[] tagged = RemoteDataLoader.wrapRequest(rec_1);
		Resources.slots[1214] = tagged;
	}

	public static final void setPendingObject(Object obj) {
		Resources.slots[1297] = obj;
	}
	
	/**
	 * Wraps a single string in a new vector as the pending object.
	 */
	private static void queueString(String txt) {
		Vector q = Buffers.newVector();
		q.addElement(txt);
		setPendingObject(q);
	}

	/**
	 * The slot is cleared only once the record has a result, so a pending record is returned again
	 * on each poll until one arrives.
	 */
	public static final Object[] takeResponse() {
		int idx_1 = 1214;
		Object[] result_1 = (Object[]) Resources.get(idx_1);
		if (result_1 != null && RemoteDataLoader.getResult(result_1) != null) {
			Resources.clear(idx_1);
		}
		return result_1;
	}

	public static final StringBuffer appendQuery(StringBuffer buf_1, String prefix_1) {
		int id1 = 1323, id2 = 395381;
		String p1_1 = Resources.getString(id1);
		String p2_1 = Resources.getString(id2);
		buf_1.append(p1_1);
		buf_1.append(p2_1);
		buf_1.append(prefix_1);
		return buf_1;
	}

	/**
	 * Slot 1296 is cleared first, so any failure leaves nothing for takeValidated. Failure 850
	 * means the record was not a success, 851 that it could not be parsed, and 852 that the check
	 * failed.
	 */
	public static final int validateResponse(Object[] src) {
		int i_1 = 1296;
		Resources.clear(i_1);
		if (!isSuccess(src)) {
			return Inputs.fail(850);
		}

		Object mark_1 = extractResult(src);
		if (mark_1 != null) {
			if (!PropertyReader.check(mark_1)) {
				return Inputs.fail(852);
			}

			Resources.slots[1296] = mark_1;
			return 0;
		}

		return Inputs.fail(851);
	}

	/**
	 * Consumes the value: the slot is cleared before conversion.
	 */
	public static final Object takeValidated() {
		Object val_1 = Resources.slots[1296];
		Resources.clear(1296);
		return PropertyReader.convert(val_1, 2);
	}

	/**
	 * An empty address fails with 302. When int 1416 is non-zero and the address has no '@', the
	 * option at that index in list string 673 is appended. Type 2 still requires an '@' after
	 * that, or it fails with 676. The trimmed text 1240 is submitted only after connect returns 0.
	 */
	public static final int sendMessageInt(int type1) {
		int id = 302;
		int code;
		String title_1 = Resources.getString(1236);
		title_1 = MathUtil.trim(title_1);
		String dest1 = Links.address();
		if (AppUtil.isEmpty(dest1)) {
			return Inputs.fail(id);
		}

		int id1 = 1416;
		int opt_1 = Resources.getInt(id1);
		if (opt_1 != 0) {
			// append the selected domain when the address has none
			if (dest1.indexOf('@') < 0) {
				Vector options_1 = MathUtil.toVector(Resources.getString(673));
				Object domain = options_1.elementAt(opt_1);
				StringBuffer buf_1 = Buffers.newBuffer();
				buf_1.append(dest1);
				buf_1.append(domain);
				dest1 = Buffers.finish(buf_1);
			}
		}

		if (type1 == 2 && dest1.indexOf('@') < 0) {
			return Inputs.fail(676);
		}

		code = Inputs.connect(type1, Resources.currentAccount(), dest1, title_1);
		if (code != 0) {
			return Inputs.fail(code);
		}

		String msgText_1 = MathUtil.trim(Resources.getString(1240));
		Inputs.submit(Inputs.builderFor(type1, dest1).withBody(msgText_1));
		return 0;
	}

	/**
	 * Dispatches on the account type and returns 4 on success, or Inputs.fail with the account's
	 * code. For type 0, ordinal 6 gives 17, ordinal 5 goes offline, and ordinals 0 to 4 index a
	 * code table; for example, ordinal 3 applies 516. For type 1, 13 gives 17, 14 gives 109, 12
	 * goes offline, and 0 to 11 index a flag table. Other types go offline on 0 and otherwise
	 * apply the ordinal itself.
	 */
	public static final int resolveErrorCode(int ordinal) {
		Account screen = Resources.currentAccount();
		switch (screen.type()) {
			case 0: {
				ServerAccount game = (ServerAccount) screen;
				if (ordinal == 6) {
					return 17;
				}
				if (ordinal == 5) {
					int pending = game.goOffline();
					if (pending != 0) {
						return Inputs.fail(pending);
					}
					return 4;
				}
				int code = game.applyCode((new int[] { 1, 260, 2, 516, 3 })[ordinal]);
				if (code != 0)
					return Inputs.fail(code);
				return 4;
			}
			case 1: {
				ExtendedAccount command = (ExtendedAccount) screen;
				if (ordinal == 13) {
					return 17;
				}
				if (ordinal == 14) {
					return 109;
				}
				if (ordinal == 12) {
					int pending = command.goOffline();
					if (pending != 0) {
						return Inputs.fail(pending);
					}
					return 4;
				}
				int code = command.applyFlag(
						(new int[] { 0, 32, 256, 2, 1, 4, 16, 24576, 20480, 16384, 12288, 8193 })[ordinal]);
				if (code != 0)
					return Inputs.fail(code);
				return 4;
			}
			default: {
				BasicAccount card = (BasicAccount) screen;
				if (ordinal == 0) {
					int prev_1 = card.goOffline();
					if (prev_1 != 0) {
						return Inputs.fail(prev_1);
					}
				} else {
					int code = card.applyCode(ordinal);
					if (code != 0) {
						return Inputs.fail(code);
					}
				}
				return 4;
			}
		}
	}

	/**
	 * Builds a lookup from parallel lists (strings 14290863 and 914) and a lower-to-upper map from
	 * strings 912 and 913, matched character by character. At each position, chunks of 3, 2 and
	 * then 1 characters are lowercased and looked up, and the first hit is appended. When the
	 * chunk starts in uppercase, the first character of the replacement is swapped for its mapped
	 * counterpart. Unmatched characters are copied as they are.
	 */
	public static final String transliterate(String text1) {
		int id5 = 912, id6 = 913;
		String pair = Resources.getString(14290863);
		Vector keys_1 = MathUtil.toVector(pair);
		Vector vals_1 = MathUtil.toVector(Resources.getString(914));
		Hashtable map_1 = new Hashtable();
		int idx = keys_1.size();
		while (--idx >= 0) {
			Object left_1 = keys_1.elementAt(idx);
			Object right_1 = vals_1.elementAt(idx);
			map_1.put(left_1, right_1);
			
		}
		String lowerChars = Resources.getString(id5);
		String upperChars = Resources.getString(id6);
		Hashtable accents_1 = new Hashtable();
		StringBuffer sb_1 = Buffers.newBuffer();
		int idx1 = lowerChars.length();
		while (--idx1 >= 0) {
			sb_1.append(lowerChars.charAt(idx1));
			String k_1 = AppUtil.drainToString(sb_1);
			sb_1.append(upperChars.charAt(idx1));
			String v = AppUtil.drainToString(sb_1);
			accents_1.put(k_1, v);
		}
		int pos = 0;
		int limit = text1.length();
		while (pos < limit) {
			String match = null;
			// try the longest chunk (3 chars) first, then shorter ones
			int token_len = 3;
			while (token_len >= 1) {
				
				// Near the end of the text a longer chunk runs past the string; the exception is
				// swallowed and a shorter length is tried.
				try {
					String chunk_1 = AppUtil.substringInterned(text1, pos, pos + token_len);
					char ch = chunk_1.charAt(0);
					boolean upper = Character.isUpperCase(ch);
					String ascii_1 = AppUtil.share(chunk_1.toLowerCase());
					match = (String) map_1.get(ascii_1);
					if (match != null) {
						if (upper) {
							String pre_1 = AppUtil.prefixInterned(match, 1);
							Object accentMark = accents_1.get(pre_1);
							if (accentMark != null) {
								String rest = match.length() == 1 ? (String) accentMark
										: AppUtil.concat((String) accentMark,
												AppUtil.suffixInterned(match, 1));

								match = rest;
							}
						}

						// Together with the ++pos below, this advances pos by exactly token_len.
						pos += token_len;
						--pos;
						sb_1.append(match);
						break;
					}

				} catch (Throwable err_1) {
				}

				--token_len;

			}
			if (match == null) {
				sb_1.append(text1.charAt(pos));
			}
			++pos;
		}
		Buffers.recycle(keys_1);
		Buffers.recycle(vals_1);
		return Buffers.finish(sb_1);
	}

	/**
	 * ctx holds the account, the address and a stage Integer. On stage 0, a 200 reply's first two
	 * lines, joined by '&', become a new request; the stage is set to 1 and task 30 reruns the
	 * same ctx. On stage 1 the first line is stored as the account result. A 403 rejects the
	 * account; any other status is thrown so that the catch stores the status text as the result.
	 */
	public static final void runRequest(Object[] ctx) {
		HttpRequest link_1 = null;
		int st_1 = 0;
		String addr_1 = null;
		try {
			Keys.beginRead();
			addr_1 = (String) ctx[1];
			link_1 = HttpRequest.connect(addr_1, (Account) ctx[0], 0);
			st_1 = link_1.status();
			if (st_1 == 200) {
				Vector parts_1 = MathUtil.split(new DataWriter(link_1).build(), '\n');
				Object stage = ctx[2];
				int count_1 = ((Integer) stage).intValue();
				if (count_1 == 0) {
					Object[] frame_1 = ctx;
					ctx[2] = Keys.key(1);
					int op1 = 2365429, op2 = 2693203;
					frame_1[1] = new DataWriter()
					.writeInt(op1)
					.writeInt(op2)
					.writeName(parts_1.elementAt(0))
					.writeChar(38)
					.writeName(parts_1.elementAt(1))
					.build();
					new Task(30, frame_1);
					
				} else {
					logErrorField(ctx, parts_1.elementAt(0));
				}
				Buffers.recycle(parts_1);

			} else {
				if (st_1 != 403) {
					throw new Throwable(AppUtil.share(Integer.toString(st_1)));
				}
				((BasicAccount) ctx[0]).reject();
			}
		} catch (Throwable access_1) {
			logErrorField(ctx, access_1);
		} finally {
			// Runs on every path, releasing the connection and balancing Keys.beginRead.
			HttpRequest.close(link_1);
			Keys.endRead();
		}
	}

	/**
	 * Used for both the stage-1 result line and errors, so the result field holds either kind.
	 */
	private static final void logErrorField(Object[] frame, Object error) {
		((BasicAccount) frame[0]).result = error;
	}
}
