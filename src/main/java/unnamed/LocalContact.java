package unnamed;

/** A contact of a type-2 account; target is its address, also its mail address. */

public final class LocalContact extends Contact {
	public String target;

	public LocalContact(Account account, String target, String name) {
		super(account, name);
		this.target = address = target;
	}

	public boolean isFavorite() {
		return (flags & FAVORITE) != 0;
	}

	/** The next command for command code on this contact. */
	public int perform(int code) {
		return code;
	}
}
