package unnamed;

/**
 * A map object that the map view draws: its zoom level, whether it is drawn filled, and its screen
 * coordinates at a zoom.
 */
public interface Renderable
{
	int getLevel();
	boolean isSolid();
	int screenX(int zoom);
	int screenY(int zoom);
	String getName();
}
