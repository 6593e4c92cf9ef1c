package unnamed;

/**
 * A type-1 account: status flags and an icon (mood) sent with AppUtil.buildRequest, status text
 * and contact names with the GameTasks packets.
 */
public final class ExtendedAccount extends Account {
	private static final int[] STATUS = {0, 32, 256, 2, 1, 4, 16, 24576, 20480, 16384, 12288, 8193};

	public int type() {
		return 1;
	}

	public int icon() {
		return statusIcon();
	}

	/** The icon of screen 17 (268..304). */
	public int statusIcon() {
		return 268 + mood;
	}

	public int extraIcon() {
		return 318 + mood;
	}

	/** Place of the status flags in the status list (texts 841..). */
	public int statusIndex() {
		for (int i = STATUS.length; --i > 0;) {
			if (STATUS[i] == status) {
				return i;
			}
		}
		return 0;
	}

	public char getCode() {
		return (char) mood;
	}

	/** Sets the status flags: connects first when offline. */
	public int applyFlag(int flags) {
		status = flags;
		if (!isOnline()) {
			open();
			return 0;
		}
		return apply(AppUtil.buildRequest(this, flags));
	}

	public int applyCode(int flags) {
		return applyFlag(flags);
	}

	/** Screen 109: entry choice of the status list. */
	public int chooseStatus(int choice) {
		int error;
		return choice < 0 || choice >= STATUS.length ? -1 : (error = applyFlag(STATUS[choice])) != 0 ? Inputs.fail(error) : 0;
	}

	public void setIcon(int icon) {
		mood = icon;
		if (isOnline()) {
			apply(AppUtil.buildRequest(this, status));
		}
	}

	public int setStatus(String text) {
		return apply(GameTasks.buildRequest(this, text));
	}

	public int update(Contact c, Object[] fields) {
		int error;
		if ((error = apply(GameTasks.buildRequestWithId(this, (GroupContact) c, (String) fields[0]))) == 0) {
			c.name = (String) fields[0];
			Refresher.run();
		}
		return error;
	}

	public int addContact(String text, String name, String note, RemoteDataLoader group, boolean extended) {
		new GroupContact(this, text, name);
		return 0;
	}
}
