package unnamed;

/**
 * A thing placed on the map (tile object, saved place, marked point, position source). Positions
 * are world coordinates: longitude() grows east, latitude() grows north.
 */
public interface Sized
{
	int getKind();
	boolean isValid();
	int longitude();
	int latitude();
	void stop();
	void activate();
	String label();
}
