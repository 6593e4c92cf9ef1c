package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/** Map images over HTTP, and escaping of request values. */
public final class Utils
{
	/** Image bytes kept for loadCached while flag 1494 is set, at most int 1493 of them. */
	private static final Hashtable cached = new Hashtable();

	/**
	 * Fetches the image of key from the image server (setting 258 is the URL up to its query).
	 * Returns null when the server has none; I/O failures are thrown. A map tile is also written
	 * to the tile cache.
	 */
	public static final Image loadImage(final Codes key) throws IOException
	{
		final String base = Resources.getString(258);
		if (base == null)
			return null;
		HttpRequest r = null;
		final byte[] data;
		try
		{
			r = HttpRequest.open(Buffers.finish(Buffers.newBuffer().append(base)
				.append("t=").append(key.type).append("&z=").append(key.zoom)
				.append("&x=").append(key.x).append("&y=").append(key.y).append("&l=").append(key.layer)));
			if (r.status() != 200)
				return null;
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buf = Buffers.obtain(2048);
			try
			{
				for (int n; (n = r.read(buf)) >= 0;)
					out.write(buf, 0, n);
			}
			finally
			{
				Buffers.release(buf);
			}
			data = out.toByteArray();
		}
		finally
		{
			HttpRequest.close(r);
		}
		final Image image;
		try
		{
			image = Image.createImage(data, 0, data.length);
		}
		catch (final IllegalArgumentException e)
		{
			return null;
		}
		if (key.type == 1)
		{
			if (TileCache.fullCacheReady)
				TileCache.writeTile(key, data, 0, data.length);
			if (Resources.getFlag(1494))
			{
				if (cached.size() >= Resources.getInt(1493))
					cached.clear();
				cached.put(key, data);
			}
		}
		return image;
	}

	public static final Image loadCached(final Codes key)
	{
		final byte[] data = (byte[])cached.get(key);
		return data == null ? null : Image.createImage(data, 0, data.length);
	}

	/** Percent-encodes everything but letters, digits and - _ . (UTF-8), as Links.encode does. */
	public static final String encode(final String text)
	{
		return Links.encode(text);
	}

	public static final String encodeName(final Object name)
	{
		return Links.encode(name);
	}
}
