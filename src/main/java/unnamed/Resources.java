package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/*
 * The global table: int cell i and object cell i share index i (0..5075). load() reads /table.txt
 * from the class path, one entry a line: "<i>: <int> <int> ..." puts the ints into cells i, i+1,
 * ...; "<i>= <text>" puts the text (escapes \0 \n \\) into object cell i; '#' starts a comment line.
 * Cells below 1180 are settings: their ints and changed Strings persist in the record store.
 */
public final class Resources {
	public static final int[] ints = new int[5076];
	public static Object[] slots = new Object[5076];
	public static final String emptyText = "";
	public static String currentPath;
	public static Display display;
	private static Object[] defaults;
	private static int[] initial;
	private static byte[] blob;

	public static final void load() {
		try {
			InputStream in = Resources.class.getResourceAsStream("/table.txt");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) >= 0) {
				out.write(b);
			}
			in.close();
			String text = new String(out.toByteArray(), "UTF-8");
			int end;
			for (int pos = 0; pos < text.length(); pos = end + 1) {
				if ((end = text.indexOf('\n', pos)) < 0) {
					end = text.length();
				}
				String line = text.substring(pos, end);
				int mark = 0;
				while (mark < line.length() && line.charAt(mark) >= '0' && line.charAt(mark) <= '9') {
					mark++;
				}
				if (mark == 0 || mark == line.length()) {
					continue;
				}
				int index = Integer.parseInt(line.substring(0, mark));
				if (line.charAt(mark) == '=') {
					StringBuffer value = new StringBuffer();
					for (int i = line.length() > mark + 1 && line.charAt(mark + 1) == ' ' ? mark + 2 : mark + 1; i < line.length(); i++) {
						char c = line.charAt(i);
						if (c == '\\' && ++i < line.length()) {
							c = (c = line.charAt(i)) == '0' ? '\0' : c == 'n' ? '\n' : c;
						}
						if (c != '\r') {
							value.append(c);
						}
					}
					slots[index] = value.toString();
				} else if (line.charAt(mark) == ':') {
					Vector numbers = MathUtil.split(line.substring(mark + 1).trim(), ' ');
					for (int i = 0; i < numbers.size(); i++) {
						String n = ((String) numbers.elementAt(i)).trim();
						if (n.length() > 0) {
							ints[index++] = Integer.parseInt(n);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		defaults = new Object[1180];
		System.arraycopy(slots, 0, defaults, 0, 1180);
		System.arraycopy(ints, 0, initial = new int[1180], 0, 1180);
		restore(settings().snapshot());
	}

	public static final int getInt(int i) {
		return ints[i];
	}

	public static final void setInt(int i, int v) {
		ints[i] = v;
	}

	public static final void increment(int i, int by) {
		ints[i] += by;
	}

	public static final boolean getFlag(int i) {
		return ints[i] != 0;
	}

	public static final void setFlag(int i, boolean on) {
		ints[i] = on ? 1 : 0;
	}

	/** A long takes the int cells i and i + 1. */
	public static final long getLong(int i) {
		return (long) ints[i] << 32 | ints[i + 1] & 0xFFFFFFFFL;
	}

	public static final void setLong(int i, long v) {
		ints[i] = (int) (v >>> 32);
		ints[i + 1] = (int) v;
	}

	public static final int getScreenHeight() {
		return ints[1473];
	}

	public static final Object get(int i) {
		return slots[i];
	}

	/** ref > 5075 is length << 16 | offset into the blob in cell 297. */
	public static final String getString(int ref) {
		if (ref > 5075) {
			int start = ref & 0xFFFF;
			return ((String) slots[297]).substring(start, start + (ref >>> 16));
		}
		Object o = slots[ref];
		return o == null ? null : o.toString();
	}

	public static final byte[] getBlob(int i) {
		if (blob == null) {
			String s = (String) slots[i];
			blob = new byte[s.length()];
			for (int k = blob.length; --k >= 0;) {
				blob[k] = (byte) s.charAt(k);
			}
		}
		return blob;
	}

	/** Cells that are read as lists get an empty Vector on first use. */
	public static final synchronized Vector getVector(int i) {
		if (slots[i] == null) {
			slots[i] = new Vector();
		}
		return (Vector) slots[i];
	}

	public static final void setValue(int i, Object v) {
		slots[i] = v;
	}

	public static final void setText(int i, StringBuffer text) {
		slots[i] = Buffers.finish(text);
	}

	public static final void copy(int to, int from) {
		slots[to] = getString(from);
	}

	public static final void clear(int i) {
		slots[i] = null;
	}

	public static final void clearRange(int from, int to) {
		while (from <= to) {
			slots[from++] = null;
		}
	}

	public static final int compare(String text, int ref) {
		return text.compareTo(getString(ref));
	}

	public static final int indexOfCode(String text, int ref) {
		return text.indexOf(getString(ref));
	}

	public static final int findKey(String text, long code) {
		return text.indexOf(Buffers.string(code));
	}

	public static final void showScreen(Displayable screen) {
		display.setCurrent(screen);
	}

	public static final Account currentAccount() {
		return (Account) slots[1307];
	}

	/** Flag 1474 shows the rows that act on a server account (screens 5 and 178). */
	public static final void setAccount(Object account) {
		slots[1307] = account;
		setFlag(1474, account instanceof ServerAccount);
	}

	/** Cell 1306: the group or contact under the cursor. */
	public static final Contact currentContact() {
		return (Contact) slots[1306];
	}

	public static final RemoteDataLoader currentGroup() {
		return (RemoteDataLoader) slots[1306];
	}

	public static final void setCurrent(Object item) {
		slots[1306] = item;
	}

	public static final Profile currentProfile() {
		return ((ServerAccount) currentAccount()).profile;
	}

	/** Cell 1308: the target that the next screen acts on. */
	public static final void setPending(Object target) {
		slots[1308] = target;
	}

	public static final boolean hasSession() {
		return Session.account != null;
	}

	public static final Resources settings() {
		return new Resources();
	}

	/** Makes the settings take effect and saves them. */
	public final void apply() {
		ScreenStack.initialize();
		refresh(true);
	}

	/** Puts back the shipped settings. */
	public final void reset() {
		System.arraycopy(initial, 0, ints, 0, 1180);
		System.arraycopy(defaults, 0, slots, 0, 1180);
		apply();
	}

	/** The settings last saved (no bytes when none were). */
	public final Object snapshot() {
		return AppUtil.loadRecords("table").toBytes();
	}

	public static final void restore(Object saved) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream((byte[]) saved));
			for (int i = 0; i < 1180; i++) {
				ints[i] = in.readInt();
			}
			int i;
			while ((i = in.readShort()) >= 0) {
				slots[i] = in.readBoolean() ? in.readUTF() : null;
			}
		} catch (Exception e) {
		}
	}

	/** save: write the settings to the record store. */
	public static final void refresh(boolean save) {
		if (!save) {
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < 1180; i++) {
				out.writeInt(ints[i]);
			}
			for (int i = 0; i < 1180; i++) {
				Object v = slots[i];
				if (v != defaults[i] && (v == null || v instanceof String)) {
					out.writeShort(i);
					out.writeBoolean(v != null);
					if (v != null) {
						out.writeUTF((String) v);
					}
				}
			}
			out.writeShort(-1);
			// in the chunked stores "table", "stables1", ... (record stores hold a few KB each)
			AppUtil.saveRecords("table", new DataWriter().writeBytes(bytes.toByteArray()), true);
		} catch (Exception e) {
		}
	}
}
