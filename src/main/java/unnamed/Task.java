package unnamed;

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
					// GAP: the answer of the map-area request (objects in view) is not turned into map objects
					get((String)((Object[])arg)[0]);
					break;
				case 30:
					GameTasks.runRequest((Object[])arg);
					break;
				default:
					// GAP: job 2 (command 57) is unknown; its result array stays empty
					break;
			}
		}
		catch (final Throwable t)
		{
		}
	}

	/** A GET whose answer is not needed; returns the HTTP status. */
	private static final int get(final String url) throws java.io.IOException
	{
		HttpRequest r = null;
		try
		{
			Keys.beginBusy();
			return (r = HttpRequest.open(url)).status();
		}
		finally
		{
			HttpRequest.close(r);
			Keys.endBusy();
		}
	}

	public void commandAction(final Command c, final Displayable d)
	{
		CommandDispatcher.attachEngine();
		if (c == Resources.values[1203])
			CommandDispatcher.advance();
		else
			CommandDispatcher.popScreen();
	}
}
