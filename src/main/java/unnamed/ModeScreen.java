package unnamed;

import java.util.Vector;

/** The main screen (4): the groups, then the contacts of the current account. */

public final class ModeScreen {
	public static final void open() {
		Form form = ScreenStack.createOverlay(4).setSoftKeys(Resources.getString(998), Resources.getString(1000), 0, 12, 0);
		Account account = Resources.currentAccount();
		if (account != null) {
			form.setHeader(account.header());
			Messages.fill(form, account.groups());
			Vector contacts = Inputs.contacts();
			Keys.sort(contacts);
			Messages.fill(form, contacts);
			Buffers.recycle(contacts);
		}
		ScreenStack.push(form);
	}

	/** The chosen contact or group goes to 1306 and its screen (30) opens. */
	public static final int select() {
		Widgets item = ScreenStack.topMenu();
		Object selected;
		if (item == null || (selected = item.data) == null) {
			return -1;
		}
		Resources.slots[1306] = selected;
		return 30;
	}
}
