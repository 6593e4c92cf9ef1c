package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One HTTP exchange over a MIDP HttpConnection: headers first, then the body (which makes it a
 * POST), then status and answer.
 */
public final class HttpRequest
{
	public final HttpConnection connection;
	private OutputStream out;
	private InputStream in;
	private boolean methodSet;

	private HttpRequest(final String url, final boolean timeouts) throws IOException
	{
		connection = (HttpConnection)Connector.open(url, Connector.READ_WRITE, timeouts);
	}

	public static final HttpRequest open(final Object url) throws IOException
	{
		return new HttpRequest((String)url, false);
	}

	/**
	 * Mode 0 opens without timeouts, any other mode with them. The account is the one the request
	 * is made for; its headers are set by the caller.
	 */
	public static final HttpRequest connect(final String url, final Account account, final int mode) throws IOException
	{
		return new HttpRequest(url, mode != 0);
	}

	public static final void close(final HttpRequest r)
	{
		if (r == null)
			return;
		try { if (r.out != null) r.out.close(); } catch (final Throwable t) {}
		try { if (r.in != null) r.in.close(); } catch (final Throwable t) {}
		try { r.connection.close(); } catch (final Throwable t) {}
	}

	/**
	 * Only a request method that HTTP knows is applied; any other leaves the choice to the body:
	 * GET without one, POST with one.
	 */
	public final void setMethod(final String method) throws IOException
	{
		if (HttpConnection.GET.equals(method) || HttpConnection.POST.equals(method) || HttpConnection.HEAD.equals(method))
		{
			connection.setRequestMethod(method);
			methodSet = true;
		}
	}

	public final void setProperty(final String key, final String value)
	{
		try {
			connection.setRequestProperty(key, value);
		} catch (IOException e) {
			// A request already sent keeps its headers.
		}
	}

	public final HttpRequest setLength(final int length) throws IOException
	{
		connection.setRequestProperty("Content-Length", Integer.toString(length));
		return this;
	}

	private final OutputStream output() throws IOException
	{
		if (out == null)
		{
			if (!methodSet)
				connection.setRequestMethod(HttpConnection.POST);
			out = connection.openOutputStream();
		}
		return out;
	}

	public final void send(final DataWriter body) throws IOException
	{
		final byte[] b = body.toBytes();
		output().write(b, 0, b.length);
	}

	public final void write(final byte[] data, final int length) throws IOException
	{
		output().write(data, 0, length);
	}

	/** Sends what was written and returns the HTTP status. */
	public final int status() throws IOException
	{
		if (out != null)
		{
			out.close();
			out = null;
		}
		return connection.getResponseCode();
	}

	/** Reads up to buf.length bytes of the answer; -1 at its end. */
	public final int read(final byte[] buf) throws IOException
	{
		if (in == null)
		{
			status();
			in = connection.openInputStream();
		}
		return in.read(buf, 0, buf.length);
	}
}
