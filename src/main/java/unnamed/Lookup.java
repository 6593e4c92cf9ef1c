package unnamed;

/** Finds map objects in the positions history. */
public final class Lookup {
	/** The history entry named like the tile, searching from index from, or null. */
	public static final Object find(Tile tile, int from) {
		for (int i = from; i < ContactView.history.size(); i++) {
			Object[] entry = (Object[]) ContactView.history.elementAt(i);
			if (AppUtil.safeEquals((String) entry[0], tile.getName())) {
				return entry;
			}
		}
		return null;
	}
}
