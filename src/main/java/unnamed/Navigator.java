package unnamed;

import java.util.Vector;

/** Moves the map focus along the marked points of Slot.history. */
public final class Navigator
{
	/** After points were added or removed: drops a focus that is gone, lists the points anew and redraws. */
	public static final void refresh()
	{
		if (Slot.current != null && !Slot.history.contains(Slot.current))
			Slot.current = null;
		ImageItem.fill(ImageItem.shownMap);
		Shell.changed = true;
	}

	public static final void next()
	{
		go(Slot.history.indexOf(Slot.current) + 1);
	}

	public static final void previous()
	{
		go(Slot.history.indexOf(Slot.current) - 1);
	}

	private static final void go(final int i)
	{
		final Vector h = Slot.history;
		if (i < 0 || i >= h.size())
			return;
		final int[] point = (int[])(Slot.current = (Object[])h.elementAt(i))[1];
		Viewport.center(point[0], point[1]);
	}

	/** The second list of AppUtil.combineLists is used as it comes. */
	public static final String encode(final String text)
	{
		return text;
	}
}
