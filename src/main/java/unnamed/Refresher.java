package unnamed;

/** Redraws the screens after a notice was logged. */
public final class Refresher {
	public static final void run() {
		Inputs.repaint = true;
	}
}
