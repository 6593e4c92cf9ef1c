package unnamed;

import java.util.Vector;

/**
 * A numbered point of the account on the map (kind 8). The statics hold the points marked by the
 * user: selected has their int[]{x, y}, history has Object[]{name, point} in marking order, and
 * current is the history entry in focus.
 */
public final class Slot implements Sized
{
	public static final Vector selected = new Vector();
	public static final Vector history = new Vector();
	public static Object[] current;

	public final int index;
	private final int x;
	private final int y;
	private final String name;
	private boolean active = true;

	public Slot(final int index, final int x, final int y, final String name)
	{
		this.index = index;
		this.x = x;
		this.y = y;
		this.name = name;
	}

	/** The open map draws the marked points anew (before one is added or removed). */
	public static final void reset()
	{
		Shell.changed = true;
	}

	public static final void clearAll()
	{
		selected.removeAllElements();
		history.removeAllElements();
		current = null;
	}

	public static final boolean canGoBack()
	{
		return history.indexOf(current) > 0;
	}

	/** Without a focus the first point is next. */
	public static final boolean canGoForward()
	{
		return history.indexOf(current) + 1 < history.size();
	}

	public int getKind()
	{
		return 8;
	}

	public boolean isValid()
	{
		return active;
	}

	public int longitude()
	{
		return x;
	}

	public int latitude()
	{
		return y;
	}

	public void stop()
	{
		active = false;
	}

	public void activate()
	{
		active = true;
	}

	public String label()
	{
		return name;
	}
}
