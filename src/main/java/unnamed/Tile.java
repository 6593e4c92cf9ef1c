package unnamed;

public final class Tile implements Renderable, Sized
{
	private boolean active;
	private int originX;
	private int originY;
	public String title;
	public String subtitle;
	public String key;
	public String label;
	public int count;
	private String name;
	private int level;
	private GameTasks decoder;
	
	/**
	 * Parameter k is stored in label and h in key. Every tile starts active and gets its own
	 * GameTasks for screenX and screenY.
	 */
	public Tile(final String n, final int x, final int y, final String blurb, final String ttl, final String k, final String h, final int tile, final int z)
	{
		super();
		name = n;
		originY = y;
		originX = x;
		title = ttl;
		subtitle = blurb;
		key = h;
		label = k;
		count = tile;
		level = z;
		active = true;
		decoder = new GameTasks();
	}
	
	/**
	 * Constant, so every tile reports kind 7.
	 */
	public int getKind()
	{
		return 7;
	}
	
	public boolean isValid()
	{
		return active;
	}
	
	public void stop()
	{
		active = false;
	}
	
	public void activate()
	{
		active = true;
	}
	
	public int longitude()
	{
		return originX;
	}
	
	public int latitude()
	{
		return originY;
	}
	
	public String toString()
	{
		// The count is followed by a text picked by MathUtil.digitsOf(count), offset from
		// entry 443, and closed with ')'.
		return Buffers.finish(Buffers.newBuffer()
			.append(Resources.getString(446))
			.append(count)
			.append(Resources.getString(443+MathUtil.digitsOf(count)))
			.append(')'));
	}
	
	public int getLevel()
	{
		return level;
	}
	
	public boolean isSolid()
	{
		return true;
	}
	
	public int screenX(final int offset)
	{
		return decoder.getFirstValue(offset, this);
	}
	
	public int screenY(final int offset)
	{
		return decoder.getSecondValue(offset, this);
	}
	
	public String getName()
	{
		return name;
	}
	
	public String label()
	{
		return title;
	}
}
