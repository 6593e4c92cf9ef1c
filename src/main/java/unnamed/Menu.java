package unnamed;

import java.util.Vector;

/**
 * Several position sources at one point of the map, offered as a list (command 170). It sits
 * where its first source is.
 */
public final class Menu implements Sized
{
	public final Vector sources;
	private boolean active = true;

	public Menu(final Vector sources)
	{
		this.sources = sources;
	}

	private final Sized first()
	{
		return (Sized)sources.firstElement();
	}

	public int getKind()
	{
		return 5;
	}

	public boolean isValid()
	{
		return active && sources.size() > 0;
	}

	public int longitude()
	{
		return first().longitude();
	}

	public int latitude()
	{
		return first().latitude();
	}

	public void stop()
	{
		active = false;
	}

	public void activate()
	{
		active = true;
	}

	public String label()
	{
		return first().label();
	}
}
