package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * A file (JSR-75) read and written at a position. Writes are kept until flush, seek or close. A
 * FileConnection output stream cuts the file where it starts, so a write inside the file rewrites
 * the bytes after it as well.
 */
public final class CacheFile
{
	private final FileConnection file;
	/** Offset of the next read or write. */
	public long position;
	private InputStream in;
	private long inPos;
	private byte[] out = new byte[256];
	private int outLen;
	private long outPos;

	/** "file://" and "file:///" (no root named yet) open nothing and always exist. */
	CacheFile(final String path) throws IOException
	{
		file = path.length() > 8 ? (FileConnection)Connector.open(path, Connector.READ_WRITE) : null;
	}

	public static final boolean isAvailable()
	{
		return System.getProperty("microedition.io.file.FileConnection.version") != null;
	}

	public final boolean exists()
	{
		return file == null || file.exists();
	}

	public final void create() throws IOException
	{
		file.create();
	}

	public final void mkdir() throws IOException
	{
		file.mkdir();
	}

	/** Free space of the file system the file is on. */
	public final long capacity()
	{
		return file.availableSize();
	}

	public final long length() throws IOException
	{
		flush();
		return file.fileSize();
	}

	public final void seek(final long offset) throws IOException
	{
		flush();
		position = offset;
	}

	/** whence 0: from the start, otherwise from position. */
	public final void seekFrom(final long offset, final int whence) throws IOException
	{
		seek((whence == 0 ? 0 : position) + offset);
	}

	/** Puts the input stream at position. */
	private final InputStream input() throws IOException
	{
		flush();
		if (in == null || inPos > position)
		{
			closeInput();
			in = file.openInputStream();
			inPos = 0;
		}
		while (inPos < position)
		{
			final long n = in.skip(position - inPos);
			if (n <= 0)
				throw new EOFException();
			inPos += n;
		}
		return in;
	}

	private final void closeInput()
	{
		try { if (in != null) in.close(); } catch (final IOException e) {}
		in = null;
	}

	public final int readInt() throws IOException
	{
		final InputStream s = input();
		int v = 0;
		for (int i = 0; i < 4; i++)
		{
			final int b = s.read();
			if (b < 0)
				throw new EOFException();
			v = v << 8 | b;
		}
		inPos += 4;
		position += 4;
		return v;
	}

	/** Reads a length written by writeLength. */
	public final int readSize() throws IOException
	{
		return readInt();
	}

	/** Appends the next n bytes to w. */
	public final DataWriter readInto(final DataWriter w, int n) throws IOException
	{
		final InputStream s = input();
		final byte[] buf = new byte[n < 2048 ? n : 2048];
		while (n > 0)
		{
			final int r = s.read(buf, 0, n < buf.length ? n : buf.length);
			if (r < 0)
				throw new EOFException();
			w.write(buf, 0, r);
			n -= r;
			inPos += r;
			position += r;
		}
		return w;
	}

	public final void writeBytes(final byte[] b, final int len) throws IOException
	{
		writeBytes(b, 0, len);
	}

	/** Buffers len bytes of b from off. */
	public final void writeBytes(final byte[] b, final int off, final int len) throws IOException
	{
		if (outLen == 0)
			outPos = position;
		if (outLen + len > out.length)
		{
			final byte[] n = new byte[(outLen + len) * 2];
			System.arraycopy(out, 0, n, 0, outLen);
			out = n;
		}
		System.arraycopy(b, off, out, outLen, len);
		outLen += len;
		position += len;
		if (outLen > 65536)
			flush();
	}

	public final void writeInt(final int v) throws IOException
	{
		writeBytes(new byte[] {(byte)(v >> 24), (byte)(v >> 16), (byte)(v >> 8), (byte)v}, 4);
	}

	public final void writeLength(final int length) throws IOException
	{
		writeInt(length);
	}

	/** Writes the bytes of w and empties it. */
	public final void writeBuffer(final DataWriter w) throws IOException
	{
		final byte[] b = w.toBytes();
		writeBytes(b, b.length);
		w.clear();
	}

	public final void flush() throws IOException
	{
		if (outLen == 0)
			return;
		closeInput();
		final long end = outPos + outLen;
		byte[] tail = null;
		final long size = file.fileSize();
		if (end < size)
		{
			final InputStream s = file.openInputStream();
			try
			{
				tail = new byte[(int)(size - end)];
				for (long k = end, n; k > 0; k -= n)
					if ((n = s.skip(k)) <= 0)
						throw new EOFException();
				for (int k = 0, r; k < tail.length; k += r)
					if ((r = s.read(tail, k, tail.length - k)) < 0)
						throw new EOFException();
			}
			finally
			{
				s.close();
			}
		}
		final OutputStream o = file.openOutputStream(outPos);
		try
		{
			o.write(out, 0, outLen);
			if (tail != null)
				o.write(tail);
		}
		finally
		{
			o.close();
		}
		outLen = 0;
	}

	public final void close() throws IOException
	{
		try
		{
			flush();
		}
		finally
		{
			closeInput();
			if (file != null)
				file.close();
		}
	}
}
