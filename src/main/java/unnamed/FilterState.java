package unnamed;

/**
 * Per account: the names whose positions are shown (filters, and the previous set) and the filter
 * mode (3 = reload after a change). The statics hold the last requested map area.
 */
public final class FilterState
{
	public String[] filters = new String[0];
	public String[] savedFilters;
	public int mode;
	public static int minX;
	public static int minY;
	public static int maxX;
	public static int maxY;
	public static int scale;
}
