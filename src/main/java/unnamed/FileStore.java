package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Opening and closing of files, record stores and connections (the close methods never throw),
 * coordinates as text, and the image loader's status line (slot 1337: [0] Long time to hide it,
 * [1] its text).
 */
public final class FileStore
{
	public static final CacheFile open(final String path) throws IOException
	{
		return new CacheFile(path);
	}

	public static final void close(final CacheFile f)
	{
		try { if (f != null) f.close(); } catch (final Throwable t) {}
	}

	public static final void close(final InputStream s)
	{
		try { if (s != null) s.close(); } catch (final Throwable t) {}
	}

	public static final RecordStore openStore(final String name, final boolean create) throws RecordStoreException
	{
		return RecordStore.openRecordStore(name, create);
	}

	public static final void closeStore(final RecordStore s)
	{
		try { if (s != null) s.closeRecordStore(); } catch (final Throwable t) {}
	}

	public static final void closeConnection(final Connection c)
	{
		try { if (c != null) c.close(); } catch (final Throwable t) {}
	}

	/** The callers cast the result to the connection type they expect. */
	public static final Object castConnection(final Object c)
	{
		return c;
	}

	/** A stream or player handed on as it is. */
	public static final Object wrap(final Object o)
	{
		return o;
	}

	public static final Object unwrap(final Object o)
	{
		return o;
	}

	/** Degrees of a world x (Mercator metres), six decimals. */
	public static final String formatLongitude(final long x)
	{
		return degrees(x * 180.0 / 20037508.34);
	}

	/** Degrees of a world y (Mercator metres): 2 atan(e^(y/R)) - pi/2. */
	public static final String formatLatitude(final long y)
	{
		return degrees(Math.toDegrees(2 * atan(exp(y / 6378137.0)) - Math.PI / 2));
	}

	private static final double exp(double v)
	{
		int k = 0;
		while (v > 0.5 || v < -0.5)
		{
			v /= 2;
			k++;
		}
		double sum = 1, term = 1;
		for (int i = 1; i < 20; i++)
			sum += term *= v / i;
		while (--k >= 0)
			sum *= sum;
		return sum;
	}

	/** For v >= 0 (Newton steps on tan). */
	private static final double atan(final double v)
	{
		if (v > 1)
			return Math.PI / 2 - atan(1 / v);
		double a = v;
		for (int i = 0; i < 8; i++)
		{
			final double c = Math.cos(a);
			a -= (Math.tan(a) - v) * c * c;
		}
		return a;
	}

	private static final String degrees(final double d)
	{
		long m = (long)Math.floor(Math.abs(d) * 1000000 + 0.5);
		final String frac = Long.toString(1000000 + m % 1000000);
		return AppUtil.share(Buffers.finish(Buffers.newBuffer().append(d < 0 && m != 0 ? "-" : "")
			.append(m / 1000000).append('.').append(frac.substring(1))));
	}

	/** Hides the status line once its time is over. */
	public static final void tick(final Object[] status)
	{
		if (status != null && status[0] != null && ((Long)status[0]).longValue() < System.currentTimeMillis())
		{
			status[0] = null;
			status[1] = null;
			Shell.changed = true;
		}
	}

	/** Shows status[1] for a second after the last call. */
	public static final void show(final Object[] status)
	{
		status[0] = new Long(System.currentTimeMillis() + 1000);
		Inputs.repaint = true;
	}

	/** A failed image key was added to list 1338: the map draws it anew. */
	public static final void notifyQueue()
	{
		Shell.changed = true;
	}
}
