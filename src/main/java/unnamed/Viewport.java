package unnamed;

/** The visible part of the map: its centre in pixels at the current zoom (int 39) and its size. */
public final class Viewport
{
	public static long centerX;
	public static long centerY;
	public static int width;
	public static int height;

	/** Centres the view on a world point. */
	public static final void center(final long x, final long y)
	{
		final int zoom = Resources.getInt(39);
		centerX = Device.scale(x, zoom);
		centerY = Device.scale(y, zoom);
		Shell.changed = true;
	}
}
