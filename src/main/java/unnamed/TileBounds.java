package unnamed;

/**
 * A named map region in world coordinates (top > bottom, y grows north), with the point and zoom
 * level the map opens at.
 */
public final class TileBounds
{
	public String name;
	public long left;
	public long top;
	public long right;
	public long bottom;
	public String label;
	public long originX;
	public long originY;
	public int level;

	public TileBounds(final String name, final long left, final long top, final long right, final long bottom)
	{
		this.name = name;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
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
		return x >= left && x <= right && y >= bottom && y <= top;
	}

	public boolean equals(final Object o)
	{
		if (!(o instanceof TileBounds))
			return false;
		final TileBounds b = (TileBounds)o;
		return AppUtil.safeEquals(name, b.name) && b.left == left && b.top == top && b.right == right && b.bottom == bottom;
	}

	public int hashCode()
	{
		return (int)(left ^ top ^ right ^ bottom);
	}
}
