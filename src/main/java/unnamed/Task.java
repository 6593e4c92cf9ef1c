package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * new Task(kind, arg) runs job kind with arg on its own thread. new Task() is the listener of the
 * text box: its primary command confirms the screen beneath, the other one closes it.
 */
public final class Task implements Runnable, CommandListener
{
	public Thread thread;
	private final int kind;
	private final Object arg;

	public Task()
	{
		kind = 0;
		arg = null;
	}

	public Task(final int kind, final Object arg)
	{
		this.kind = kind;
		this.arg = arg;
		(thread = new Thread(this)).start();
	}

	public void run()
	{
		try
		{
			switch (kind)
			{
				case 5:
					RemoteDataLoader.executeRequest((Object[])arg);
					break;
				case 16:
					get((String)arg);
					break;
				case 17:
					RemoteDataLoader.runTask(arg);
					break;
				case 20:
					area((Object[])arg);
					break;
				case 30:
					GameTasks.runRequest((Object[])arg);
					((BasicAccount)((Object[])arg)[0]).showResult();
					break;
				case 2:
					pending((Object[])arg);
					break;
			}
		}
		catch (final Throwable t)
		{
		}
	}

	/**
	 * Job 2 (57): the last order is sent again and its answer awaited; the order, holding what
	 * screen 106 shows, goes to the slot shared with 1214.
	 */
	private static final void pending(final Object[] shared) throws InterruptedException
	{
		Object[] t = Messages.pending();
		if (t == null)
			t = new Object[9];
		else
			((Task)t[7]).thread.join();
		shown(t);
		shared[0] = t;
	}

	/** Slot 2 of an answered order becomes the picture of its answer, else text 850 (failed or none). */
	static final void shown(final Object[] order)
	{
		Object shown = Keys.key(850);
		try
		{
			final Object[] r = RemoteDataLoader.getResult(order);
			if (GameTasks.isSuccess(r))
				shown = ((DataWriter)r[3]).toImage();
		}
		catch (final Throwable t)
		{
		}
		order[2] = shown;
	}

	/** A GET whose answer is not needed; returns the HTTP status. */
	private static final int get(final String url) throws java.io.IOException
	{
		HttpRequest r = null;
		try
		{
			Keys.beginRead();
			return (r = HttpRequest.open(url)).status();
		}
		finally
		{
			HttpRequest.close(r);
			Keys.endRead();
		}
	}

	/**
	 * Job 20: the map objects in the area last sent (FilterState), one element each whose attributes
	 * are, in order, name, x, y, title, text and count; they become the Tile objects of the map.
	 * Where the known regions do not cover the area's centre, the region config of setting 259 for
	 * that point follows.
	 */
	private static final void area(final Object[] arg) throws java.io.IOException
	{
		final Vector found = new Vector();
		final Vector nodes = fetch((String)arg[0]).children;
		for (int i = 0; i < MathUtil.count(nodes); i++)
		{
			final Vector a = ((Element)nodes.elementAt(i)).attributes;
			if (a.size() < 6)
				continue;
			final int x = Integer.parseInt(at(a, 1)), y = Integer.parseInt(at(a, 2));
			if (x >= FilterState.minX && x <= FilterState.maxX && y >= FilterState.minY && y <= FilterState.maxY)
				found.addElement(new Tile(at(a, 0), x, y, at(a, 4), at(a, 3), null, null, Integer.parseInt(at(a, 5)), ((Integer)arg[1]).intValue()));
		}
		ImageItem.setObjects(found);
		final long x = ((long)FilterState.minX + FilterState.maxX) / 2, y = ((long)FilterState.minY + FilterState.maxY) / 2;
		final String config = Resources.getString(259);
		if (config != null && !RemoteDataLoader.matchesAny(x, y))
			RemoteDataLoader.parseConfig(fetch(Buffers.finish(Buffers.newBuffer().append(config).append("x=").append(x).append("&y=").append(y))));
	}

	private static final String at(final Vector attributes, final int i)
	{
		return ((String[])attributes.elementAt(i))[1];
	}

	/** The XML answer of a GET; an empty root when the status is not 200. */
	private static final Element fetch(final String url) throws java.io.IOException
	{
		HttpRequest r = null;
		try
		{
			Keys.beginRead();
			return (r = HttpRequest.open(url)).status() == 200 ? new DataWriter(r).parseXml() : new Element();
		}
		finally
		{
			HttpRequest.close(r);
			Keys.endRead();
		}
	}

	public void commandAction(final Command c, final Displayable d)
	{
		CommandDispatcher.attachEngine();
		if (c == Resources.slots[1203])
			CommandDispatcher.advance();
		else
			CommandDispatcher.popScreen();
	}
}
