package unnamed;

import java.net.Socket;

/** Starts the MIDlet once per test run in MicroEmulator's headless host, as the README's start does. */
final class Host {
	/** The screen on top once the start is done, and its rows then (a closed screen's rows are reused). */
	static Form first;
	static Object[] firstRows;
	private static Process http;

	static synchronized void start() throws Exception {
		if (App.instance != null) return;
		org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--impl",
				"org.microemu.cldc.file.FileSystem", "unnamed.App"});
		for (int i = 0; i < 100 && ScreenStack.top() == null; i++) Thread.sleep(100);
		first = ScreenStack.top();
		first.items.copyInto(firstRows = new Object[first.items.size()]);
	}

	/** The HTTP stand-in on the table's port 8080, started once for the whole run. */
	static synchronized void http() throws Exception {
		if (http != null || listening(8080)) return;
		http = new ProcessBuilder("java", "stubs/HttpStub.java").redirectErrorStream(true)
				.redirectOutput(java.io.File.createTempFile("HttpStub", ".log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(http::destroy));
		for (int i = 0; i < 200 && !listening(8080); i++) Thread.sleep(50);
	}

	static boolean listening(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
