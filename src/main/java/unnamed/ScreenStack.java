/*
 * Keeps a stack of Form objects in the vector at resource slot 1215, whose last element is the
 * topmost form. initialize builds shared image items from a theme setting, stores their heights as
 * ints 1391 to 1396, then refreshes every stacked form. push prunes the stack, places the new form
 * by its layoutMode and keeps a form with id 137 or 63 above it. load turns an int record in
 * Resources into a Form: it reads a fixed header, then hands each item to readItem, which returns
 * the index just past what it consumed.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

// Overlay-form stack management (stack kept in list 1215)
public abstract class ScreenStack {
	public static final void initialize() {
		int theme;
		// Theme 0 gives 8, theme 1 gives 0 and any other value gives 16.
		int bgHeight = ((theme = Resources.getInt(73)) == 0 ? 8 : theme == 1 ? 0 : 16);
		ImageItem resume = new ImageItem(0, bgHeight);
		Resources.slots[1216] = resume;
		ImageItem pause = new ImageItem(1, bgHeight);
		Resources.slots[1217] = pause;
		// With flag 70 clear, slot 1218 reuses the resume item, so int 1393 then equals the resume
		// height.
		ImageItem extra = Resources.getFlag(70) ? new ImageItem(2, bgHeight) : resume;
		Resources.slots[1218] = extra;
		Resources.slots[1219] = resume;
		Resources.slots[1220] = resume;
		Resources.slots[1221] = pause;
		Resources.setInt(1391, resume.id.getHeight());
		Resources.setInt(1394, resume.id.getHeight());
		Resources.setInt(1395, resume.id.getHeight());
		Resources.setInt(1396, pause.id.getHeight());
		Resources.setInt(1392, pause.id.getHeight());
		Resources.setInt(1393, extra.id.getHeight());
		Vector v = Resources.getVector(1215);
		// Walks from the top of the stack down to the bottom.
		int i = v.size();
		while(--i >= 0) ((Form)v.elementAt(i)).refresh();
	}

	public static final Form top() {
		Vector v = Resources.getVector(1215);
		if(v.isEmpty()) return null;
		return (Form)v.lastElement();
	}

	public static final String topTitle() {
		return Resources.getVector(1215).size() > 0 ? top().getTitle() : null;
	}

	public static final int topHeight() {
		// An empty stack falls back to 200.
		return Resources.getVector(1215).size() > 0 ? top().getHeight() : ((short)200);
	}

	public static final Widgets topMenu() {
		return Resources.getVector(1215).size() > 0 ? top().create() : null;
	}

	public static final void replace(Form screen) {
		Vector v = Resources.getVector(1215);
		while(v.size() > 0) CommandDispatcher.popScreen();
		// Unlike push, the screen is appended here without positioning or onShow.
		v.addElement(screen);
	}

	public static final void clear() {
		while(Resources.getVector(1215).size() > 0) CommandDispatcher.popScreen();
	}

	public static final void push(Form screen) {
		int dueTime = -1;
		Form currentTimer = null;
		int dueTimeToByte, queueSize;
		Vector v = Resources.getVector(1215);
		// dueTime holds the id of the current top form, or -1 when the stack is empty.
		if((dueTimeToByte = v.size() - 1) >= 0) dueTime = ((Form)v.elementAt(dueTimeToByte)).id;
		// Forms of kind 137 and 63 stay on top of the newly pushed form
		if(dueTime == 137 || dueTime == 63) {
			// The form is taken off here and appended again after the new screen, so it stays
			// topmost.
			currentTimer = (Form)v.elementAt(dueTimeToByte);
			v.removeElement(currentTimer);
		}
		int kind;
		if((kind = screen.id) != 112) {
			queueSize = v.size();
			// Setting queueSize to i ends the loop at the first form with the same id. With ids
			// [5, 9, 5, 20] and a pushed form of id 9, queueSize becomes 1 and the stack is popped
			// down to [5].
			for(int i = 0; i < queueSize; i++) if(((Form)v.elementAt(i)).id == kind) queueSize = i;
			while(v.size() > queueSize) CommandDispatcher.popScreen();
		}
		int layout;
		// 3484 has bits 2, 3, 4, 7, 8, 10 and 11 set, the same layouts the switch positions, so
		// their size is updated before it is used.
		if((1 << (layout = screen.layoutMode) & 3484) != 0) screen.updateLayout();
		// innerGap is the spare width and foot the spare height. With int 1472 at 240 and a width
		// of 216, innerGap is 24 and a centred form sits at x 12.
		int targetX = screen.width, targetY = screen.height,
		innerGap = Resources.getInt(1472) - targetX, foot = Resources.getScreenHeight() - targetY;
		switch(layout) {
			case 10:
				Form above;
				if((above = top()) != null) {
					// Layout 10 puts the new form at the lower right corner of the form below it,
					// pulled back so it ends inside the screen.
					int right = above.x + above.width;
					int bottom = above.bottomY();
					if(right + screen.width > Resources.getInt(1472)) right = Resources.getInt(1472) - screen.width;
					if(bottom + screen.height > Resources.getScreenHeight()) bottom = Resources.getScreenHeight() - screen.height;
					screen.moveTo(right, bottom);
					break;
				}
				// no form below: centre like the cases that follow
			case 2:
			case 7:
			case 8:
				screen.moveTo(innerGap >> 1, foot >> 1);
				break;
			case 3:
				screen.moveTo(0, foot);
				break;
			case 4:
				screen.moveTo(innerGap, foot);
				break;
			case 11:
				// Centred horizontally, with its bottom edge a tenth of its own height above the
				// screen bottom: a height of 100 on a 320 screen gives y 210.
				screen.moveTo(innerGap >> 1, Resources.getScreenHeight() - targetY - targetY / 10);
				break;
		}
		queueSize = v.size();
		// A second prune: the lowest form with layoutMode 7 and everything above it are popped
		// before the new form is added.
		for(int i = 0; i < queueSize; i++) if(((Form)v.elementAt(i)).layoutMode == 7) queueSize = i;
		while(v.size() > queueSize) CommandDispatcher.popScreen();
		// onShow runs before the form joins the stack.
		screen.onShow();
		v.addElement(screen);
		if(currentTimer != null) v.addElement(currentTimer);
	}

	public static final boolean contains(int kind) {
		Vector v = Resources.getVector(1215);
		// Scans from top to bottom and reports whether any form has the given id.
		int i = v.size();
		do {
			if(--i < 0) return false;
		} while(((Form)v.elementAt(i)).id != kind);
		return true;
	}

	public static final int centeredX() {
		// The subtraction binds before the shift, so half of (resume height minus 16) is passed to
		// clamp along with 0.
		return MathUtil.clamp(0, Resources.getInt(1391) - 16 >> 1);
	}

	public static final int resolveCode() {
		if(Resources.getFlag(1487)) {
			Resources.setPending(new Object());
			return 0;
		}
		return Inputs.fail(471);
	}

	public static final Form load(int index) {
		Form anchor = null;
		boolean justifyOverride;
		int start = index;
		// The record holds, in order: title index, screen id, flags (bit 4 sets justifyOverride,
		// low four bits the kind), header style, two label indexes, two commands, command flags
		// and item count.
		String title = MathUtil.toStr(Resources.get(Resources.getInt(index++)));
		int screenId = Resources.getInt(index++);
		int screenFlags;
		justifyOverride = ((screenFlags = Resources.getInt(index++)) & 16) != 0;
		int kindCode;
		kindCode = screenFlags & 15;
		int headerStyle = Resources.getInt(index++), firstLabelIdx = Resources.getInt(index++), secondLabelIdx = Resources.getInt(index++),
		firstCommand = Resources.getInt(index++), secondCommand = Resources.getInt(index++), commandFlags = Resources.getInt(index++),
		nItems = Resources.getInt(index++), screenWidth = Resources.getInt(1472),
		screenHeight = Resources.getScreenHeight();
		switch(kindCode) {
			case 0:
			case 1:
				anchor = new Form(0, screenId, screenWidth, screenHeight, true);
				break;
			case 2:
			case 3:
			case 4:
			case 10:
			case 11:
				// These kinds get nine tenths of the screen: a width of 240 gives 216.
				anchor = new Form(0, screenId, screenWidth * 9 / 10, screenHeight * 9 / 10, true);
				break;
			case 5:
			case 9:
				anchor = new Form(0, screenId, screenWidth, screenHeight, false);
				break;
			case 6:
			case 12:
				anchor = new Form(1, screenId, screenWidth, screenHeight, true);
				break;
			case 7:
			case 8:
				anchor = new Form(0, screenId, screenWidth * 9 / 10, screenHeight * 9 / 10, false);
				break;
		}
		// Only full-size kinds get a title: kind 7 shows it as a label widget, while kinds 2, 3,
		// 4, 8, 10 and 11 get none.
		if(kindCode != 3 && kindCode != 4 && kindCode != 2 && kindCode != 11 && kindCode != 10 && kindCode != 8) {
			if(kindCode != 7) anchor.setHeader(headerStyle, title);
			else anchor.add(Widgets.create(title).withLabel(title, 1, 0));
		}
		anchor.justifyOverride = justifyOverride;
		// recordStart keeps the record's first index.
		anchor.recordStart = start;
		for(int i = 0; i < nItems; i++) index = readItem(anchor, index, screenId);
		// A label index of zero or below means no label. The form returned by setSoftKeys replaces
		// anchor.
		anchor = anchor.setSoftKeys(firstLabelIdx > 0 ? Resources.get(firstLabelIdx) : null, 
		secondLabelIdx > 0 ? Resources.get(secondLabelIdx) : null, 
		firstCommand, secondCommand, commandFlags);
		// The kind becomes layoutMode, which decides placement in push.
		anchor.layoutMode = kindCode;
		return anchor;
	}

	public static final Form createOverlay(int id) {
		// Same size and layout mode as a loaded kind 2 form.
		Form overlay = new Form(0, id, Resources.getInt(1472) * 9 / 10, Resources.getScreenHeight() * 9 / 10, true);
		overlay.layoutMode = 2;
		overlay.justifyOverride = true;
		return overlay;
	}

	public static final boolean hasModal() {
		Vector v = Resources.getVector(1215);
		int i = v.size();
		do {
			// Stops before index 0, so the bottom form is never checked. The result is true if any
			// form above it has flags equal to 0.
			if(--i <= 0) return false;
		} while(((Form)v.elementAt(i)).flags != 0);
		return true;
	}

	private static final int readCommand(boolean guarded, Form form, int index, boolean absolute) {
		// All three ints are read even when guarded is false, so the index stays aligned with the
		// record.
		int cmdId = Resources.getInt(index++);
		int fontId = Resources.getInt(index++);
		int alignment = Resources.getInt(index++);
		if(guarded) {
			if(!absolute) form.addOption(fontId, alignment, cmdId);
			else form.addCommand(fontId, alignment, cmdId);
		}
		return index;
	}

	private static final int readItem(Form form, int index, int screenId) {
		int kindCode;
		// Bit 4 chooses addCommand over addOption, bit 5 marks a conditional entry and the low
		// four bits select the item type.
		boolean absolute = ((kindCode = Resources.getInt(index++)) & 16) != 0;
		boolean conditional = (kindCode & 32) != 0;
		switch(kindCode & 15) {
			case 0:
				boolean insert = absolute;
				// A conditional entry carries an extra flag index, and that flag replaces the
				// absolute bit.
				if(conditional) insert = Resources.getFlag(Resources.getInt(index++));
				int cmdId = Resources.getInt(index++);
				int fontId = Resources.getInt(index++);
				int alignment = Resources.getInt(index++);
				if(!insert) form.addOption(fontId, alignment, cmdId);
				else form.addCommand(fontId, alignment, cmdId);
				break;
			case 1:
				Widgets item = Widgets.create();
				String label = MathUtil.toStr(Resources.get(Resources.getInt(index++)));
				// The label gets a trailing space before the detail text is appended.
				Widgets half = item.withLabel(Buffers.finish(Buffers.newBuffer().append(label).append(' ')), 0, 0);
				String detail;
				if(!AppUtil.isEmpty(detail = MathUtil.toStr(Resources.get(Resources.getInt(index++))))) half.withLabel(detail, 0, 6);
				form.add(half);
				break;
			case 2:
				form.add(Widgets.create(MathUtil.toStr(Resources.get(Resources.getInt(index++))), Resources.getFlag(Resources.getInt(index++))));
				((Widgets) form.items.lastElement()).slot = Resources.getInt(index - 1);
				break;
			case 3:
				String listTitle = MathUtil.toStr(Resources.get(Resources.getInt(index++)));
				Vector entries = MathUtil.toVector(MathUtil.toStr(Resources.get(Resources.getInt(index++))));
				// The selection is read indirectly: the record gives a resource index, and the int
				// stored there is the selected entry.
				int selected = Resources.getInt(Resources.getInt(index++));
				form.add(new Widgets(9, listTitle).setChoices(entries, selected, listTitle));
				((Widgets) form.items.lastElement()).slot = Resources.getInt(index - 1);
				break;
			case 4:
				form.add(Widgets.create().withLabel(MathUtil.toStr(Resources.get(Resources.getInt(index++))), 1, 0));
				break;
			case 5:
				Object itemLabel;
				// screen 49 may label its entries with key names
				if(screenId == 49) {
					int keyId = Resources.getInt(index++);
					// On screen 49, ids 268 to 304 and 161 to 210 name keys. Other ids go through
					// Resources.get and may not yield a String.
					if(keyId >= 268 && keyId <= 304) itemLabel = Keys.key(keyId);
					else if(keyId >= 161 && keyId <= 210) itemLabel = Keys.key(keyId);
					else itemLabel = Resources.get(keyId);
				} else {
					itemLabel = MathUtil.toStr(Resources.get(Resources.getInt(index++)));
				}
				int valueStyle = Resources.getInt(index++);
				String hint = MathUtil.toStr(Resources.get(Resources.getInt(index++)));
				int valueMode;
				String valueText;
				// Mode 2 skips three ints, then reads an int through an index. A negative value
				// shows as empty text, and 35 shows as "35".
				if((valueMode = Resources.getInt(index++)) == 2) {
					index += 3;
					int keyCode = Resources.getInt(Resources.getInt(index++));
					valueText = keyCode >= 0 ? AppUtil.share(Integer.toString(keyCode)) : Resources.emptyText;
				} else {
					valueText = MathUtil.toStr(MathUtil.toStr(Resources.get(Resources.getInt(index++))));
				}
				// A label that is not a String leaves the widget with empty text.
				String itemText = itemLabel instanceof String ? (String)itemLabel : Resources.emptyText;
				form.add(new Widgets(15, itemText).withEntry(itemLabel, valueText, Keys.key(valueStyle), Keys.key(valueMode), hint));
				break;
			case 6:
				form.add(Widgets.create().withLink(MathUtil.toStr(Resources.get(Resources.getInt(index++)))));
				break;
			case 7:
				// Kind 7 adds the command when the flag is set and kind 8 when it is clear.
				index = readCommand(Resources.getFlag(Resources.getInt(index++)), form, index, absolute);
				break;
			case 8:
				index = readCommand(!Resources.getFlag(Resources.getInt(index++)), form, index, absolute);
				break;
			case 9:
				// Reads two consecutive string indexes, then moves past both.
				String first = MathUtil.toStr(Resources.get(Resources.getInt(index)));
				String second = MathUtil.toStr(Resources.get(Resources.getInt(index + 1)));
				form.add(new Widgets(4, null).withPair(first, second));
				index += 2;
				break;
			case 10:
				String itemTextIdx = MathUtil.toStr(Resources.get(Resources.getInt(index)));
				Widgets field = new Widgets(5, null);
				field.init();
				field.withStyle(219);
				if(MathUtil.hasText(itemTextIdx)) {
					// shown text ends at the first NUL character
					int nul;
					// Text "ab\0cd" shows as "ab", while data keeps the whole string.
					field.withLabel((nul = itemTextIdx.indexOf(0)) < 0 ? itemTextIdx : AppUtil.prefixInterned(itemTextIdx, nul), 1, 7);
				} else {
					field.clearText();
				}
				field.data = itemTextIdx;
				form.add(field);
				index++;
				break;
			case 11:
				int imageIdx = Resources.getInt(index);
				form.add(Widgets.fromImage(new ImageItem((Image)Resources.slots[imageIdx])));
				index++;
				break;
			case 12:
				// The int at index is a skip length that counts itself: a value of 3 passes it and
				// the two ints after it.
				index += Resources.getInt(index);
				break;
			default:
				int savedIndex = index;
				// For kinds 13 to 15, the int at index points to another item, which is read from
				// there. Its returned index is dropped, so this item consumes only the one int.
				readItem(form, Resources.getInt(index), screenId);
				index = savedIndex + 1;
				break;
		}
		return index;
	}
}
