package unnamed;

/**
 * A type-2 account: login is its address (user@domain). The server is looked up for the domain
 * (AppUtil.connectFromArgs), else it is getHost().
 */
public final class BasicAccount extends Account {
	/** The last answer line of the two-stage request (job 30) or its failure (a Throwable), until shown. */
	public Object result;

	public int type() {
		return 2;
	}

	public int icon() {
		return isOnline() ? 383 : 381;
	}

	/** An address without a domain offers only online and offline. */
	public boolean isLimited() {
		return login == null || login.indexOf('@') < 0;
	}

	/** The host of the settings (profile), else the domain of the address. */
	public String getHost() {
		return profile.servers != null ? MathUtil.label(profile.servers) : AppUtil.domainOf(login);
	}

	void start() {
		AppUtil.connectFromArgs(new Object[] {this});
	}

	/** The server refused the account (HTTP 403): a failure of the request like any other status. */
	public void reject() {
		password = null;
		result = new Throwable("403");
		goOffline();
	}

	/** After job 30: a failure goes to fail, an answer line is shown by the composer screen (96). */
	public synchronized void showResult() {
		Object r = result;
		result = null;
		if (r instanceof Throwable) {
			fail((Throwable) r);
		} else if (r != null) {
			Resources.slots[1258] = FieldMap.fromCard(this).withTitle(r.toString());
			GameTasks.enqueue(new AppUtil(96, this));
		}
	}

	/** Starts the two-stage request (job 30) at the address of cell 309 followed by the encoded login. */
	public int applyStatus() {
		result = null;
		new Task(30, new Object[] {this, AppUtil.concat(Resources.getString(309), Links.encode(login)), Keys.key(0)});
		return 0;
	}

	public int addContact(String text, String name, String note, RemoteDataLoader group, boolean extended) {
		new LocalContact(this, text, name);
		return 0;
	}
}
