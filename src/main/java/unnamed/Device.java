package unnamed;

/**
 * Map scale: world units (metres of the spherical Mercator plane) per pixel at a zoom is
 * zoomNumerator / zoomDenominator; zoom z shows the world 128 * 2^z pixels wide.
 */
public final class Device
{
	public static final long zoomNumerator(final int zoom)
	{
		return 40075017L;
	}

	public static final long zoomDenominator(final int zoom)
	{
		return 128L << zoom;
	}

	/** World coordinate to pixels at zoom. */
	public static final long scale(final long world, final int zoom)
	{
		return world * zoomDenominator(zoom) / zoomNumerator(zoom);
	}
}
