package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: loads the table, opens the first screen and runs the loops that keep it going.
 * run() is one step of the notice loop, called on the display thread.
 */
public final class App extends MIDlet implements Runnable {
	public static App instance;

	protected final void startApp() {
		if (instance != null) return;
		instance = this;
		Resources.display = Display.getDisplay(this);
		Resources.load();
		Account.loadAll();
		ScreenStack.initialize();
		GameTasks.loadImageCache();
		TileCache.initialize();
		RemoteDataLoader.initCache();
		RemoteDataLoader.loadItems();
		Vector places = AppUtil.loadList(226);
		Resources.slots[1342] = Resources.slots[1343] = places;
		AppUtil.commitAll(places);
		new CommandDispatcher();
		CommandDispatcher.attachEngine();
		CommandDispatcher.dispatch(1);
		new Thread() {
			public void run() {
				while (true) {
					Resources.display.callSerially(App.this);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
			}
		}.start();
		new Thread() {
			public void run() {
				RemoteDataLoader.processQueue();
			}
		}.start();
	}

	/**
	 * Shows the next queued notice (slot 1209) once the previous one is closed: a text, an
	 * {account, text} pair, an int[]{0, cmd, text, arg} notice or an AppUtil command with the
	 * object it acts on.
	 */
	public final void run() {
		GameTasks.checkTimeout();
		Inputs.poll();
		ImageItem.update();
		Form top = ScreenStack.top();
		Refresher.check(top);
		if (top != null && top.id == 0) return;
		Vector queue = Resources.getVector(1209);
		Object o;
		if (queue == null) return;
		synchronized (queue) {
			if (queue.isEmpty()) return;
			o = queue.elementAt(0);
			queue.removeElementAt(0);
		}
		if (o instanceof int[]) {
			int[] n = (int[]) o;
			Messages.show(n[1], n[2], n[3]);
		} else if (o instanceof AppUtil) {
			Resources.setPending(((AppUtil) o).payload);
			CommandDispatcher.dispatch(((AppUtil) o).kind);
		} else if (o != null) {
			Object[] pair = o instanceof Object[] ? (Object[]) o : null;
			Messages.show(0, Buffers.newBuffer().append(MathUtil.toStr(pair == null ? o : pair[1])));
			top = ScreenStack.top();
			if (pair != null) top.setHeader(((Account) pair[0]).name);
			top.okAction = 12;
		}
		Inputs.repaint = true;
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
		Resources.refresh(true);
		TileCache.tryRelease();
	}
}
