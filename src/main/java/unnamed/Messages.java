package unnamed;

import java.util.Vector;

/**
 * Notice, confirm and wait screens, and the helpers that fill and commit forms.
 */
public final class Messages {
	/** Method, address and body of the last order, for sending it again. */
	static Object[] lastOrder;

	public static final void show(int cmd, int textId) {
		show(cmd, textId, 0);
	}

	public static final void show(int cmd, StringBuffer text) {
		open(cmd, Buffers.finish(text), Resources.getString(998));
	}

	/** arg is a number that belongs to the notice (a position or a request handle; 0 = none). */
	public static final void show(int cmd, int textId, int arg) {
		String text = Resources.getString(textId);
		open(cmd, arg == 0 ? text : AppUtil.concat(text, AppUtil.share(Integer.toString(arg))), Resources.getString(998));
	}

	public static final void showWait(int cmd, int textId) {
		open(cmd, Resources.getString(textId), null);
	}

	private static final void open(int cmd, String text, String ok) {
		Form form = ScreenStack.createOverlay(cmd);
		form.extras.addElement(MathUtil.orEmpty(text));
		form.selectable = false;
		ScreenStack.push(form.setSoftKeys(ok, Resources.getString(1000), ok == null ? 200 : 12, 12, 200));
	}

	/** One row per element: an account shows its entry, anything else its name. */
	public static final Form fill(Form form, Vector list) {
		int n = MathUtil.count(list);
		for (int i = 0; i < n; i++) {
			Object o = list.elementAt(i);
			if (o instanceof Account) {
				form.add(((Account) o).entry());
			} else {
				String name = o instanceof Contact ? ((Contact) o).name : o instanceof FieldMap ? ((FieldMap) o).getTitle() : MathUtil.toStr(o);
				form.addEntry(-1, name, 200, o);
			}
		}
		return form;
	}

	/**
	 * Writes the entries of the top form into their cells: mode 2 as an int, others as text.
	 * Settings (cells below 1180) are saved. Returns 0 (go on with the form's own action).
	 */
	public static final int confirm() {
		Form form;
		boolean save = false, image = false;
		if ((form = ScreenStack.top()) != null) {
			Vector items = form.items;
			for (int i = items.size(); --i >= 0;) {
				Widgets w = (Widgets) items.elementAt(i);
				// a file field hands its picked path on in 1227, the cell of the screen's text
				if (w.icon == 219 && w.key != null) Resources.setValue(1227, MathUtil.orEmpty((String) w.data));
				if (w.slot <= 0) continue;
				save |= w.slot < 1180;
				image |= w.slot == 234 || w.slot == 235;
				if (w.kind == 2) Resources.setFlag(w.slot, w.data == Boolean.TRUE);
				else if (w.kind == 9) Resources.setInt(w.slot, w.choice());
				else if (w.kind == 15) {
					String v = MathUtil.orEmpty((String) w.data);
					if (w.mode == 2) {
						try {
							Resources.setInt(w.slot, Integer.parseInt(v));
						} catch (Throwable e) {
						}
					} else {
						// an empty field stays null, as the readers of the cells test
						Resources.setValue(w.slot, v.length() == 0 ? null : v);
					}
				}
			}
		}
		if (save) Resources.refresh(true);
		// the background image chosen (234, 235) is loaded at once
		if (image) GameTasks.loadImageCache();
		return 0;
	}

	/** Builds the order request and sends it; the wait screen reads its result. */
	public static final Object[] order(String address, int kind, String s1, String s2, String s3, String s4, String s5, String s6,
			int i1, int i2, int i3, int i4, int i5, String s7, String s8) {
		Vector params = Buffers.newVector();
		params.addElement(address);
		Serializer.addInt(params, kind);
		params.addElement(s1);
		params.addElement(s2);
		params.addElement(s3);
		params.addElement(s4);
		params.addElement(s5);
		params.addElement(s6);
		Serializer.addInt(params, i1);
		Serializer.addInt(params, i2);
		Serializer.addInt(params, i3);
		Serializer.addInt(params, i4);
		Serializer.addInt(params, i5);
		params.addElement(MathUtil.orEmpty(s7));
		params.addElement(MathUtil.orEmpty(s8));
		// posted to the mail server's base like the other requests, with no action text of its own
		Object[] request = RemoteDataLoader.buildRequestWithBody(Resources.getString(1050454),
				GameTasks.appendQuery(Buffers.buffer(722855), Links.encode(Serializer.encode(params))));
		Buffers.recycle(params);
		lastOrder = new Object[]{request[0], request[2], request[3]};
		// the answer is a picture, not a list to check: no sign-in retry and no second send
		request[8] = request;
		return RemoteDataLoader.wrapRequest(request);
	}

	/** The last order sent again, or null when there was none. */
	public static final Object[] pending() {
		Object[] last;
		if ((last = lastOrder) == null) return null;
		Object[] request = new Object[9];
		request[0] = last[0];
		request[2] = last[1];
		request[3] = last[2];
		request[8] = request;
		return RemoteDataLoader.wrapRequest(request);
	}

	/** The wait screen on top is painted again now that its job runs. */
	public static final void start() {
		Inputs.repaint = true;
	}
}
