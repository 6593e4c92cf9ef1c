package unnamed;

import java.util.Vector;

/** The contact screen (30): its contact and the shared positions history. */
public final class ContactView {
	// Object[]{name, long[]{latitude, longitude}, note}, newest last.
	public static final Vector history = new Vector();

	public static final void load(Contact contact) {
		Resources.slots[1306] = contact;
		Resources.setCurrent(contact);
	}

	/** An entry's value is the command for the contact; none keeps the screen. */
	public static final int handle(String text, int choice) {
		return choice == 200 ? -1 : choice;
	}
}
