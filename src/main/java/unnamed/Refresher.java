package unnamed;

/**
 * Redraws the screens after a notice was logged or a list changed; on the display thread, the
 * contact list (4) on top is built again.
 */
public final class Refresher {
	public static final void run() {
		Resources.display.callSerially(new Runnable() {
			public void run() {
				Form top = ScreenStack.top();
				if (top != null && top.id == 4) ModeScreen.open();
				Inputs.repaint = true;
			}
		});
	}
}
