package unnamed;

/** A contact of a type-1 account; text is its id on the server. */
public final class GroupContact extends Contact {
	public String text;
	/** Record ids in the lists 2, 3 and 14 (0 = not in the list). */
	public int firstCount;
	public int secondCount;
	public int thirdCount;

	public GroupContact(Account account, String text, String name) {
		super(account, name);
		this.text = text;
	}

	public boolean hasFirst() {
		return firstCount != 0;
	}

	public boolean hasSecond() {
		return secondCount != 0;
	}

	public boolean hasThird() {
		return thirdCount != 0;
	}
}
