package unnamed;

import java.util.Vector;

/**
 * Key of a map image request: type (1 = map tile, 3 = other image), zoom, tile x and y at that zoom
 * (128-pixel tiles counted from world 0,0; y grows north) and layer. Keys compare by value.
 * The request queue: list 1339 holds the wanted keys, list 1340 the ones the loader works on.
 */
public final class Codes
{
	public final int type;
	public final int zoom;
	public final int x;
	public final int y;
	public final int layer;

	public Codes(final int type, final int zoom, final int x, final int y, final int layer)
	{
		this.type = type;
		this.zoom = zoom;
		this.x = x;
		this.y = y;
		this.layer = layer;
	}

	public boolean equals(final Object o)
	{
		if (!(o instanceof Codes))
			return false;
		final Codes c = (Codes)o;
		return c.type == type && c.zoom == zoom && c.x == x && c.y == y && c.layer == layer;
	}

	public int hashCode()
	{
		return (((type * 31 + zoom) * 31 + x) * 31 + y) * 31 + layer;
	}

	/**
	 * Idempotent. The two lists are locked one after the other, never nested, since callers may
	 * already hold 1340.
	 */
	public static final void request(final Codes key)
	{
		Vector v = Resources.getVector(1339);
		synchronized (v)
		{
			if (!v.contains(key))
				v.addElement(key);
		}
		v = Resources.getVector(1340);
		synchronized (v)
		{
			if (!v.contains(key))
				v.addElement(key);
		}
	}

	/** The oldest key in flight, left in the list until complete. */
	public static final Codes nextRequest()
	{
		final Vector v = Resources.getVector(1340);
		synchronized (v)
		{
			return v.size() == 0 ? null : (Codes)v.firstElement();
		}
	}

	public static final void complete(final Codes key)
	{
		Vector v = Resources.getVector(1340);
		synchronized (v)
		{
			v.removeElement(key);
		}
		v = Resources.getVector(1339);
		synchronized (v)
		{
			v.removeElement(key);
		}
	}
}
