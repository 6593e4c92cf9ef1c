package unnamed;

import java.util.Vector;

/**
 * Map state: the running position source, the last known position, the places shown on the map,
 * and changed, which asks the map to redraw.
 */
public final class Shell
{
	public static Sized fallback;
	public static long lastY;
	public static long lastX;
	public static boolean changed;
	public static final Vector places = new Vector();

	/** The map is screen 6. */
	public static final boolean isOpen()
	{
		return ScreenStack.contains(6);
	}

	public static final void addPlace(final RecentItem place)
	{
		if (!places.contains(place))
			places.addElement(place);
		changed = true;
	}

	/** Name of the live map object in focus, or null. */
	public static final String placeName()
	{
		final Sized s = AppUtil.currentState;
		return s != null && s.isValid() ? s.label() : null;
	}
}
