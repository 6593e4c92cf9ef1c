package unnamed;

/** The visible part of the map: its centre in pixels at the current zoom (int 39) and its size. */
public final class Viewport
{
	public static long centerX;
	public static long centerY;
	public static int width;
	public static int height;
	/** The zoom centerX and centerY are in. */
	public static int zoom;

	/** Centres the view on a world point. */
	public static final void center(final long x, final long y)
	{
		zoom = Resources.getInt(39);
		centerX = Device.scale(x, zoom);
		centerY = Device.scale(y, zoom);
		Shell.changed = true;
	}

	/** After the zoom (int 39) changed, centres the same world point again; true when it did. */
	public static final boolean rezoom()
	{
		final int z = zoom;
		if (z == Resources.getInt(39))
			return false;
		center(centerX * Device.zoomNumerator(z) / Device.zoomDenominator(z), centerY * Device.zoomNumerator(z) / Device.zoomDenominator(z));
		return true;
	}
}
