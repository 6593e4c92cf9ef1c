package unnamed;

/**
 * A saved place or recent entry: a name, a world position and the zoom (count) it was saved at.
 * kind is its map kind (4 = saved by the user, 1 = read from a text list).
 */
public final class RecentItem implements Sized
{
	public String name;
	public long created;
	public long modified;
	public long size;
	public long offset;
	public long latitude;
	public long longitude;
	public int count;
	public int mode;
	public int rank;
	public int priority;

	public RecentItem(final String name, final long created, final long modified, final long size, final long offset, final long latitude, final long longitude, final int count)
	{
		this.name = name;
		this.created = created;
		this.modified = modified;
		this.size = size;
		this.offset = offset;
		this.latitude = latitude;
		this.longitude = longitude;
		this.count = count;
	}

	public RecentItem(final String name, final long latitude, final long longitude, final int count)
	{
		this(name, 0L, 0L, 0L, 0L, latitude, longitude, count);
	}

	/** Reads the layout written by AppUtil.saveList. */
	public RecentItem(final DataWriter r)
	{
		this(r.readString(null), r.readLong(), r.readLong(), r.readLong(), r.readLong(), r.readLong(), r.readLong(), r.readByte() & 0xff);
		mode = r.readByte() & 0xff;
		rank = r.readByte() & 0xff;
		priority = r.readByte() & 0xff;
	}

	/** Shows the place on the map. */
	public final void commit()
	{
		Shell.addPlace(this);
	}

	/** Takes the place off the map. */
	public final void close()
	{
		Shell.places.removeElement(this);
		Shell.changed = true;
	}

	public int getKind()
	{
		return mode;
	}

	public boolean isValid()
	{
		return true;
	}

	public int longitude()
	{
		return (int)longitude;
	}

	public int latitude()
	{
		return (int)latitude;
	}

	public void stop()
	{
	}

	public void activate()
	{
	}

	public String label()
	{
		return name;
	}
}
