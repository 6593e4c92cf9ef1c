package unnamed;

/**
 * A named map region in world coordinates (top > bottom, y grows north), with the point and zoom
 * level the map opens at.
 */
public final class TileBounds
{
	public String name;
	public long west;
	public long north;
	public long east;
	public long south;
	public String label;
	public long originX;
	public long originY;
	public int level;

	public TileBounds(final String name, final long left, final long top, final long right, final long bottom)
	{
		this.name = name;
		this.west = left;
		this.north = top;
		this.east = right;
		this.south = bottom;
	}

	/** Reads the fields in the order RemoteDataLoader.parseConfig writes them. */
	public TileBounds(final DataWriter r)
	{
		this(r.readString(null), r.readLong(), r.readLong(), r.readLong(), r.readLong());
		label = r.readString(null);
		originX = r.readLong();
		originY = r.readLong();
		level = r.readInt();
	}

	public final boolean contains(final long x, final long y)
	{
		return x >= west && x <= east && y >= south && y <= north;
	}

	public boolean equals(final Object o)
	{
		if (!(o instanceof TileBounds))
			return false;
		final TileBounds b = (TileBounds)o;
		return AppUtil.safeEquals(name, b.name) && b.west == west && b.north == north && b.east == east && b.south == south;
	}

	public int hashCode()
	{
		return (int)(west ^ north ^ east ^ south);
	}
}
