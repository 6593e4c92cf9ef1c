package unnamed;

import java.util.Vector;

/**
 * Redraws the screens after a notice was logged or a list changed: the contact list (4) is built
 * again on the display thread when it is on top, at once or once the screens over it are closed
 * (check, from App.run). After a notice of news (GameTasks.reportError with flag
 * 90) it raises the alert: the sound (volume 87/88), the vibration and screen 108 naming the
 * accounts of 1187 (text 1225); OK or back stops it.
 */
public final class Refresher {
	private static boolean due;

	public static final void run() {
		due = true;
		Inputs.repaint = true;
		Vector v = Resources.getVector(1187);
		if (v.isEmpty()) return;
		StringBuffer b = Buffers.newBuffer();
		for (int i = 0; i < v.size(); i++) b.append(i > 0 ? " " : "").append(((Account) v.elementAt(i)).name);
		v.removeAllElements();
		Resources.setText(1225, b);
		GameTasks.playSound(0);
		Resources.display.vibrate(1000);
		GameTasks.enqueueTriple(108, 1225, 0);
	}

	static final void check(Form top) {
		if (!due || top != null && top.id != 4 && ScreenStack.contains(4)) return;
		due = false;
		if (top != null && top.id == 4) ModeScreen.open();
	}
}
