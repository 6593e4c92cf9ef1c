package unnamed;

/** The running session of one account: opened by the recorder screen, stopped with the map. */
public final class Session {
	// May be null: no session.
	public static Account account;
	public static boolean running;

	public static final void stop() {
		running = false;
	}

	public static final void close() {
		stop();
		account = null;
	}

	public static final void reset() {
		close();
		Inputs.repaint = true;
	}
}
