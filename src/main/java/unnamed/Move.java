package unnamed;

/** A move request for an account: the slot index and the mode (1 or 2). */
public final class Move {
	public final int index;
	public final int mode;

	public Move(int index, int mode) {
		this.index = index;
		this.mode = mode;
	}
}
