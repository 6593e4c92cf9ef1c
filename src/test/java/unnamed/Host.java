package unnamed;

/** Starts the MIDlet once per test run in MicroEmulator's headless host, as the README's start does. */
final class Host {
	/** The screen on top once the start is done. */
	static Form first;

	static synchronized void start() throws Exception {
		if (App.instance != null) return;
		org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--impl",
				"org.microemu.cldc.file.FileSystem", "unnamed.App"});
		for (int i = 0; i < 100 && ScreenStack.top() == null; i++) Thread.sleep(100);
		first = ScreenStack.top();
	}
}
