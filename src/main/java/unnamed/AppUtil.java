/*
 * Static helpers shared across the app: string comparison and interning, saving one byte buffer
 * across a chain of record stores, a reusable text box with two commands, a file-list screen and
 * its selection handling, a datagram lookup that yields host and port for an account connection,
 * and serialization of string pairs and recent-item lists. saveRecords and writeRecords split a
 * DataWriter over stores named by recordStoreName for index 0, 1, 2 and so on. loadRecords joins
 * them back in that order until the first store it cannot read. The text box and its two commands
 * live in Resources slots 1202 to 1204, which showTextBox fills; the other text-box methods work
 * on whatever it stored there. handleAction, applyStateFlags and handleOp turn action codes, the
 * shared currentState and server replies into updates of Resources, Shell, Slot and account state.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

/**
 * Instances only carry the kind and payload passed to the constructor; every other member is
 * static and works on shared state in Resources, Shell, Slot and the record store.
 */
public final class AppUtil {
    public int kind;
    public Object payload;
    /**
     * Shared subject of the current context: handleAction casts it to Slot, Menu, Tile or
     * RecentItem depending on the action, and applyStateFlags fills it from Shell.fallback when it
     * is null.
     */
    public static Sized currentState;

    public AppUtil(int kind0, Object arg0) {
        kind = kind0;
        payload = arg0;
    }

    /**
     * Only a non-null string of length zero counts; null returns false, which is why showTextBox
     * passes a null input mode straight to setInitialInputMode.
     */
    public static final boolean isEmpty(String text) {
        if ((text != null) && (text.length() == 0)) {
            return true;
        }
        return false;
    }

    /**
     * Compares text with characters packed low byte first into an int: "ab" matches 97 + 98 * 256
     * = 25185, because 'a' equals the low byte 97, the shift leaves 98 for 'b', and the next shift
     * leaves 0.
     */
    public static final boolean equalsPackedInt(String text, int packed) {
        long encoded = packed;
        String source = text;
        int length = text.length();
        // Each character must equal the low byte of encoded before that byte is shifted off, so
        // characters above 255 never match.
        for (int i = 0; i < length; ++i) {
            if (source.charAt(i) != (encoded & 255L)) {
                return false;
            }
            encoded >>>= 8;
        }

        // Leftover bytes mean packed holds more characters than text, so "a" does not match the
        // value packed for "ab"; an empty text matches only 0.
        if (encoded == 0L) {
            return true;
        }
        return false;
    }

    /**
     * Returns false for null text and otherwise chooses between two kinds of ref, as the steps
     * below show.
     */
    public static final boolean matchesKey(int ref, String text) {
        if (text == null) {
            return false;
        }
        // Refs above 5075 carry the expected length in their upper 16 bits and a start offset into
        // blob 297 in their lower 16 bits; for example (4 << 16) | 100 matches only four-character
        // text equal to pool bytes 100 to 103.
        if (ref > 5075) {
            byte[] pool = Resources.getBlob(297);
            int index;
            if ((index = ref >> 16) != text.length()) {
                return false;
            }
            int start = ref & 65535;
            // Compares from the last character back to the first; the pool holds signed bytes, so
            // only characters 0 to 127 can ever match.
            do {
                if (--index < 0) {
                    return true;
                }
            } while (text.charAt(index) == pool[start + index]);

            return false;
        }
        // Refs up to 5075 name an entry in the string table, which is compared by value.
        return safeEquals(Resources.getString(ref), text);
    }

    /**
     * other must be a String or null, otherwise the cast throws ClassCastException.
     */
    public static final boolean equalsObject(String text, Object other) {
        return safeEquals(text, (String) other);
    }

    /**
     * Takes everything after the first '@', so "user@host" gives "host"; without '@' indexOf gives
     * -1 and the whole text comes back as an interned copy.
     */
    public static final String domainOf(String text) {
        return suffixInterned(text, text.indexOf(64) + 1);
    }

    /**
     * Identical references, including two nulls, are equal; first may be null only when second is
     * null too, since otherwise first.equals is called on it.
     */
    public static final boolean safeEquals(String first, String second) {
        if (first == second) {
            return true;
        }
        if (second == null) {
            return false;
        }
        return first.equals(second);
    }

    /**
     * text must be non-empty, because an empty string makes charAt(-1) throw.
     */
    public static final boolean endsWithSlash(String text) {
        if (text.charAt(text.length() - 1) == '/') {
            return true;
        }
        return false;
    }

    /**
     * Concatenates the string-table entry for ref with suffix in a buffer from Buffers, which
     * finish turns into the result.
     */
    public static final String buildKeyPrefixed(int ref, String suffix) {
        String prefix = Resources.getString(ref);
        return Buffers.finish(Buffers.newBuffer().append(prefix).append(suffix));
    }

    public static final String buildKeySuffixed(int ref, Object arg) {
        String prefix = Resources.getString(ref);
        return Buffers.finish(Buffers.newBuffer().append(prefix).append(arg));
    }

    public static final String concat(String text, String arg) {
        StringBuffer builder = Buffers.newBuffer();
        return Buffers.finish(builder.append(text).append(arg));
    }

    /**
     * RecordStore.listRecordStores returns null when the suite owns no stores, and that null is
     * passed on; containsString treats it as an empty list.
     */
    public static final String[] listStoreNames() {
        String[] names;
        if ((names = RecordStore.listRecordStores()) != null) {
            int i = names.length;
            while (--i >= 0) {
                // Interned in place so the returned array holds canonical instances.
                names[i] = share(names[i]);
            }
        }
        return names;
    }

    public static final String toInternedString(StringBuffer builder) {
        if (builder != null) {
            return share(builder.toString());
        }
        return null;
    }

    public static final String substringInterned(String source, int start, int end) {
        return internCopy(source.substring(start, end));
    }

    public static final String prefixInterned(String source, int length) {
        return internCopy(source.substring(0, length));
    }

    /**
     * Copies into a new String before interning, so the result is the canonical instance for the
     * substring's contents.
     */
    private static final String internCopy(String text) {
        return new String(text).intern();
    }

    /**
     * Returns the buffer's text and empties it so the same buffer can collect the next term, as
     * splitCommas and splitTokens rely on.
     */
    public static final String drainToString(StringBuffer buffer) {
        String text = toInternedString(buffer);
        buffer.setLength(0);
        return text;
    }

    public static final String suffixInterned(String source, int start) {
        return internCopy(source.substring(start));
    }

    public static final String suffixOf(Object source, int start) {
        return suffixInterned((String) source, start);
    }

    public static final String readTextBox(TextBox box) {
        return MathUtil.trim(share(box.getString()));
    }

    /**
     * Null passes through as null; any other string is replaced by its canonical interned
     * instance.
     */
    public static final String share(String text) {
        if (text == null) {
            return null;
        }
        return text.intern();
    }

    /**
     * Rebuilds the data saved under key by reading record 1 of the stores for index 0, 1, 2 and so
     * on and appending each in turn. The first store that cannot be opened or read ends the loop,
     * so a missing index-0 store gives an empty writer and a gap in the chain stops reading there.
     */
    public static final DataWriter loadRecords(String key) {
        DataWriter writer = new DataWriter();
        int index = 0;
        while (true) {
            RecordStore store = null;
            try {
                byte[] bytes;
                // openStore is passed false here, while the saving paths pass true.
                writer.writeBytes((bytes = (store = FileStore.openStore(recordStoreName(key, index++), false)).getRecord(1)));
                Buffers.release(bytes);
            } catch (Throwable ignored) {
                // The finally block still closes this iteration's store before the writer is
                // returned.
                return writer;
            } finally {
                FileStore.closeStore(store);
            }
        }
    }

    /**
     * When commit is set, the data is split into chunks by writeRecords and the writer is not
     * cleared. Otherwise an empty writer deletes every chunk store from index 0 up to the first
     * gap. A non-empty writer is stored whole in the store that loadRecords reads first, and the old chunk
     * stores from index 1 on are deleted. Both non-commit paths clear the writer.
     */
    public static final void saveRecords(String key, DataWriter writer, boolean commit) {
        // Commit mode leaves the writer's contents in place for the caller.
        if (commit) {
            writeRecords(key, writer);
            return;
        }

        int payloadSize;
        // Deletion starts at index 0 and stops at the first chunk name that is not listed.
        if ((payloadSize = writer.count) == 0) {
            String[] records = listStoreNames();
            int index = 0;
            String name;
            while (containsString(records, name = recordStoreName(key, index++))) {
                try {
                    RecordStore.deleteRecordStore(name);
                } catch (Throwable ignored) {
                }
            }
        } else {
            RecordStore store = null;
            try {
                byte[] data = writer.data;
                // When the store has no records the data is added as record 1; otherwise record 1
                // is overwritten.
                if ((store = FileStore.openStore(recordStoreName(key, 0), true)).getNumRecords() == 0) {
                    store.addRecord(data, 0, payloadSize);
                } else {
                    store.setRecord(1, data, 0, payloadSize);
                }

                String[] records = listStoreNames();
                int index = 0;
                String name;
                // Pre-increment starts at index 1 so the store just written survives; without this
                // deletion, leftover chunks from a larger committed save would be appended by
                // loadRecords after the new data.
                while (containsString(records, name = recordStoreName(key, ++index))) {
                    try {
                        RecordStore.deleteRecordStore(name);
                    } catch (Throwable ignored) {
                    }
                }
            } catch (Throwable ignored) {
            } finally {
                FileStore.closeStore(store);
            }
        }

        // Reached after either branch, also when the write threw, since that exception is
        // swallowed above.
        writer.clear();
    }

    /**
     * Writes the data in chunks to index 0, 1, 2 and so on, then removes the chunk stores that
     * follow so loadRecords does not append stale data. The writer is not cleared.
     */
    public static final void writeRecords(String key, DataWriter writer) {
        int index = 0;
        int amount;
        if ((amount = writer.count) > 0) {
            byte[] buffer = writer.data;
            // Each appendChunk return is how far offset advances; 5000 bytes with ample space go
            // to indexes 0, 1 and 2 as 2048, 2048 and 904 bytes.
            for (int offset = 0; offset < amount; offset += appendChunk(recordStoreName(key, index++), buffer, offset, amount - offset)) {
            }
        }

        // index now points just past the last chunk written, or at 0 for an empty writer, so every
        // older chunk from there up to the first gap is deleted.
        String[] names = listStoreNames();
        String name;
        while (containsString(names, name = recordStoreName(key, index++))) {
            try {
                RecordStore.deleteRecordStore(name);
            } catch (Throwable ignored) {
            }
        }
    }

    // Writes as much as fits into a fresh store; on failure the whole rest counts as written.
    private static final int appendChunk(String key, byte[] source, int offset, int length) {
        // The old store is deleted first so the new chunk becomes record 1 of a fresh store, which
        // is the record loadRecords reads.
        RecordStore store = null;
        try {
            try {
                RecordStore.deleteRecordStore(key);
            } catch (Throwable ignored) {
            }

            // The chunk is the smallest of the bytes left, 2048 and the
            // space available minus 128 bytes.
            int chunk;
            (store = FileStore.openStore(key, true)).addRecord(source, offset, chunk = MathUtil.min(length, MathUtil.min(store.getSizeAvailable() - 128, 2048)));
            return chunk;
        } catch (Throwable ignored) {
            return length;
        } finally {
            FileStore.closeStore(store);
        }
    }

    /**
     * Linear search from the end; a null array counts as empty, and text must be non-null.
     */
    private static final boolean containsString(String[] items, String text) {
        if (items != null) {
            int i = items.length;
            do {
                if (--i < 0) {
                    return false;
                }
            } while (!text.equals(items[i]));

            return true;
        }
        return false;
    }

    // Store names are limited to 32 characters; chunks after the first are named 's' + key + 's' + index.
    private static final String recordStoreName(String key, int index) {
        // Index 0 uses the key itself, cut to its first 32 characters when longer.
        if (index == 0) {
            if (key.length() <= 32) {
                return key;
            }
            return prefixInterned(key, 32);
        }
        // For example key "notes" with index 2 gives "snotess2".
        StringBuffer indexText = Buffers.newBuffer().append(index);
        StringBuffer builder = Buffers.newBuffer().append('s').append(key).append('s');
        // The index digits are always kept; characters are dropped from the end of the 's' + key +
        // 's' part, first the trailing 's' and then the key's tail, until the total is 32.
        while (builder.length() + indexText.length() > 32) {
            builder.setLength(builder.length() - 1);
        }

        return Buffers.finish(builder.append((Object) indexText));
    }

    /**
     * Pushes a list screen for directory source, one entry per name that ListReader lists. Every
     * entry carries {form, widgets, basePath, value, name} in data, and dispatch reads those
     * positions back by index, so the order here and there must stay the same. title defaults to
     * source and must be a String when setHeader casts it. Any exception abandons the screen
     * without pushing it.
     */
    public static final void addFileEntries(Form form, Widgets widgets, String value, String source, Object title) {
        try {
            Keys.open();
            if (title == null) {
                title = source;
            }
            ListReader listParser;
            String basePath = (listParser = new ListReader(source)).source;
            // Value 1227 holds the base path only while screen 4247 is loaded, then it is cleared
            // again.
            Resources.setValue(1227, basePath);
            Form stack = ScreenStack.load(4247);
            Resources.clear(1227);
            Vector entries = listParser.list();
            for (int i = 0; i < MathUtil.count(entries); ++i) {
                String name = MathUtil.elementAt(entries, i);
                String path;
                // For this name the path is basePath cut after its last '/' before the final
                // character, so "/a/b/" becomes "/a/".
                if (matchesKey(200944, name)) {
                    path = prefixInterned(basePath, 1 + basePath.lastIndexOf(47, basePath.length() - 2));
                } else {
                    path = concat(basePath, name);
                }

                // Style 222 for names starting with '/', 234 for paths ending with '/', and 221
                // for everything else.
                int flags = 221;
                if (startsWithSlash(name)) {
                    flags = 222;
                } else if (endsWithSlash(path)) {
                    flags = 234;
                }

                Widgets entry = Widgets.create(path).withStyle(flags).setLabel(name);
                Object[] data = {form, widgets, basePath, value, name};
                entry.data = data;
                stack.add(entry);
            }
            // entries is handed back to Buffers after the loop and not used again.
            Buffers.recycle(entries);
            stack.setHeader((String) title);
            ScreenStack.push(stack);
        } catch (Throwable ignored) {
        } finally {
            // unlock runs even when loading or parsing fails.
            Keys.close();
        }
    }

    private static final boolean startsWithSlash(String text) {
        if (text.charAt(0) == '/') {
            return true;
        }
        return false;
    }

    /**
     * Returns dispatch's code with commit on, which lets a directory itself be chosen as the
     * value.
     */
    public static final int dispatchAndCommit(String path, Object tag) {
        // Without a file system nothing happens and 0 is returned.
        if (Platform.isOnline()) {
            return dispatch(path, tag, true);
        }
        return 0;
    }

    /**
     * Like dispatchAndCommit but with commit off, so a directory entry always opens its listing
     * instead of being chosen.
     */
    public static final int dispatchSilent(String path, Object tag) {
        if (Platform.isOnline()) {
            return dispatch(path, tag, false);
        }
        return 0;
    }

    /**
     * Handles the choice of an entry built by addFileEntries, whose data array arrives as tag.
     * Returns 0 when widgets gets path as its value and form is refreshed. Returns -1 when nothing
     * is chosen: null input, a name starting with '/', a directory whose listing is pushed
     * instead, or a file that matches no suffix.
     */
    private static final int dispatch(String path, Object tag, boolean commit) {
        if ((path == null) || (tag == null)) {
            return -1;
        }

        Object[] data;
        Form form = (Form) (data = (Object[]) tag)[0];
        Widgets widgets = (Widgets) data[1];
        Object source = data[2];
        String value = (String) data[3];
        String name = (String) data[4];
        if (startsWithSlash(name)) {
            return -1;
        }

        if (endsWithSlash(path)) {
            // A directory is taken as the value only in commit mode, when value matches key 131543
            // and the entry is not the one addFileEntries maps to the enclosing directory.
            if ((commit) && (matchesKey(131543, value)) && (!matchesKey(200944, name))) {
                widgets.setValue(value, path);
                form.refresh();
                return 0;
            }
            // Opens a listing of the chosen directory, with the stored base path passed as its
            // title.
            addFileEntries(form, widgets, value, path, source);
            return -1;
        }

        boolean matched;
        String text = path;
        String value_ = value;

        Vector tokens = Buffers.newVector();
        Vector parts;
        // value is a comma list of patterns; each part loses its first character and the rest is a
        // suffix, so "*.txt,*.log" gives ".txt" and ".log".
        int count = (parts = MathUtil.split(value_, ',')).size();
        while (--count >= 0) {
            tokens.addElement(suffixOf(parts.elementAt(count), 1));
        }
        Buffers.recycle(parts);

        // Only the path is lower-cased, so a suffix written with capitals never matches;
        // "/a/NOTE.TXT" becomes "/a/note.txt" and matches ".txt".
        text = share(text.toLowerCase());
        count = MathUtil.count(tokens);
        // tokens is recycled on both exits of this loop.
        while (true) {
            if (--count < 0) {
                Buffers.recycle(tokens);
                matched = false;
                break;
            }
            if (text.endsWith(MathUtil.elementAt(tokens, count))) {
                Buffers.recycle(tokens);
                matched = true;
                break;
            }
        }

        if (matched) {
            widgets.setValue(value, path);
            form.refresh();
            return 0;
        }
        return -1;
    }

    /**
     * The header is a zero byte, tail, the fixed shorts 4, 5, 202 and 1, then the message code as
     * a char; the return value comes from message.wrap given the request built by Inputs.request
     * and key 20.
     */
    public static final DataWriter buildRequest(ExtendedAccount message, int tail) {
        DataWriter request = new DataWriter().writeByte(0).writeShort(tail).writeShort(4).writeShort(5).writeShort(202).writeShort(1).writeChar(message.getCode());
        return message.wrap(new Object[]{Inputs.request(message, 4873, request), Keys.key(20)});
    }

    /**
     * Shows the shared text box from slot 1202 with a primary command in slot 1203 and a secondary
     * one in slot 1204, attaching listener only after both commands are in place. The existing box
     * is reused when Platform.textBoxEnabled is set and every reset step succeeds; otherwise a new
     * TextBox replaces it.
     */
    public static final void showTextBox(String title, String value, int max, int type, String inputMode, int label, int reserved, CommandListener listener) {
        // Type 65536 is replaced by 786432 and any preset value is dropped, so the box opens empty
        // for that type.
        if (type == 65536) {
            type = 786432;
            value = null;
        }

        // Longer values are cut to max characters, so max 5 turns "abcdefg" into "abcde".
        if ((value != null) && (value.length() > max)) {
            value = prefixInterned(value, max);
        }

        try {
            if (!Platform.textBoxEnabled) {
                throw new Throwable();
            }
            TextBox box;
            (box = getTextBox()).setTitle(Resources.emptyText);
            box.setString(Resources.emptyText);
            ((Displayable) box).setCommandListener(null);
            box.setConstraints(type);
            box.setTitle(title);
            if (value != null) {
                box.setString(value);
            }
            box.setMaxSize(max);
            box.setInitialInputMode(null);
        } catch (Throwable ignored) {
            // Reached when reuse is off or any reset call throws; the new box becomes the shared
            // one for all later calls.
            TextBox box = new TextBox(title, value, max, type);
            Resources.slots[1202] = box;
        }
        // Commands of the previous use are removed from whichever box is now shared.
        removeTextBoxCommand();
        removeAltCommand();
        try {
            TextBox box = getTextBox();
            // Only an empty string selects a mode from setting 74, where 1 and 2 pick string-table
            // entries and other values leave the mode unset; a null inputMode is applied as given.
            if (isEmpty(inputMode)) {
                int mode;
                if ((mode = Resources.getInt(74)) == 1) {
                    box.setInitialInputMode(Resources.getString(786920));
                } else if (mode == 2) {
                    box.setInitialInputMode(Resources.getString(983513));
                }
            } else {
                box.setInitialInputMode(inputMode);
            }
        } catch (Throwable ignored) {
        }
        // The primary label is remembered in int 1388; its type is BACK when flag 65 is set and OK
        // otherwise, with priority 0.
        Resources.setInt(1388, label);
        String labelText = Resources.getString(label);
        Command command = new Command(labelText, Resources.getFlag(65) ? Command.BACK : Command.OK, 0);
        removeTextBoxCommand();
        ((Displayable) getTextBox()).addCommand(command);
        Resources.slots[1203] = command;
        // The secondary command uses label 1005 here and the type opposite to the primary one.
        addAltCommand(1005);
        ((Displayable) getTextBox()).setCommandListener(listener);
        Resources.showScreen(getTextBox());
    }

    /**
     * Any failure gives Resources.emptyText.
     */
    public static final String readTextBoxValue() {
        try {
            return MathUtil.trim(share(getTextBox().getString()));
        } catch (Throwable ignored) {
        }
        return Resources.emptyText;
    }

    /**
     * Replaces the secondary command with label only while its current label, kept in int 1389,
     * equals expected, and then shows the box again.
     */
    public static final void updateTextBoxCommand(int expected, int label) {
        if (Resources.getInt(1389) == expected) {
            addAltCommand(label);
            Resources.showScreen(getTextBox());
        }

    }

    /**
     * Null until showTextBox has stored a box in slot 1202.
     */
    public static final TextBox getTextBox() {
        return (TextBox) Resources.slots[1202];
    }

    /**
     * Both remove helpers clear their slot even when no command was stored, so a later call finds
     * null.
     */
    private static final void removeTextBoxCommand() {
        Command command;
        if (null != (command = (Command) Resources.slots[1203])) {
            ((Displayable) getTextBox()).removeCommand(command);
        }

        Resources.clear(1203);
    }

    private static final void removeAltCommand() {
        Command command;
        if (null != (command = (Command) Resources.slots[1204])) {
            ((Displayable) getTextBox()).removeCommand(command);
        }

        Resources.clear(1204);
    }

    /**
     * Records label in int 1389 for updateTextBoxCommand; the type is the opposite of the primary
     * command's, with priority 1, and the previous secondary command is removed before the new one
     * is added.
     */
    private static final void addAltCommand(int label) {
        Resources.setInt(1389, label);
        String labelText = Resources.getString(label);
        Command command = new Command(labelText, Resources.getFlag(65) ? Command.OK : Command.BACK, 1);
        removeAltCommand();
        ((Displayable) getTextBox()).addCommand(command);
        Resources.slots[1204] = command;
    }

    /**
     * Builds a bit set from whether any phone exists and the kind of currentState, writes it one
     * bit per setting into ints 1365 to 1378 and pushes screen 1696. Each setting holds either 0
     * or its bit's value, not 1.
     */
    public static final void applyStateFlags() {
        int flags = 3072;
        if (Inputs.phones().size() > 0) {
            flags = 11264;
        }

        Sized current;
        // A null currentState is filled from Shell.fallback, which may itself be null, in which
        // case the base flags stay.
        if (AppUtil.currentState != null) {
            current = AppUtil.currentState;
        } else {
            current = Shell.fallback;
            AppUtil.currentState = current;
        }
        // Most kinds replace the base set outright; kind 4 adds bits 1 and 2, and kind 10 only
        // clears bit 1024.
        if ((current != null) && (current.isValid())) {
            switch (current.getKind()) {
                case 3:
                    flags = 4384;
                    break;
                case 4:
                    flags |= 3;
                    break;
                case 5:
                    flags = 128;
                    break;
                case 6:
                    flags = 2064;
                    break;
                case 7:
                    flags = 64;
                    break;
                case 8:
                    flags = 4640;
                    break;
                case 10:
                    flags &= -1025;
                    break;
                default:
                    break;
            }

        }
        // With flag 277 off, bit 1024 is cleared whatever the kind.
        if (!Resources.getFlag(277)) {
            flags &= -1025;
        }
        int flagIndex = 1365;
        int mask = 1;
        // Fourteen passes with mask 1 up to 8192: for the base 3072 (1024 + 2048), int 1375 gets
        // 1024, int 1376 gets 2048 and the other twelve get 0.
        while (mask < 16384) {
            Resources.setInt(flagIndex++, flags & mask);
            mask <<= 1;
        }

        ScreenStack.push(ScreenStack.load(1696));
    }

    /**
     * Runs the action chosen for currentState and returns the code of the next step, 6 when the
     * action names none. Casts depend on the action: 2 and 3, and 1 for kind 8, expect a Slot, 4 a
     * Menu, 5 a Tile and 20 a RecentItem. A null subject counts as kind 0.
     */
    public static final int handleAction(int action) {
        Sized subject;
        int type = (subject = AppUtil.currentState) == null ? 0 : subject.getKind();
        switch (action) {
            case 0:
                Resources.setCurrent(subject);
                CommandDispatcher.popScreen();
                return 63;
            case 1:
                // For kind 8 the slot's index is unassigned and int 4783 reset; other kinds just
                // become current.
                if (type == 8) {
                    Resources.setInt(4783, 0);
                    Inputs.assignTo((ServerAccount) null, ((Slot) subject).index);
                } else {
                    Resources.setCurrent(AppUtil.currentState);
                }
                CommandDispatcher.popScreen();
                return 102;
            case 2: {
                // Kind 3 is only made current; otherwise the slot goes to the first phone as a
                // move with mode 1, failing with 421 when there is no phone.
                if (type == 3) {
                    Resources.setCurrent(AppUtil.currentState);
                    CommandDispatcher.popScreen();
                    return 85;
                }
                Resources.setCurrent(null);
                Vector phones;
                if (MathUtil.count(phones = Inputs.phones()) > 0) {
                    ServerAccount phone = (ServerAccount) phones.firstElement();
                    Slot slot = (Slot) subject;
                    phone.move(new Move(slot.index, 1));
                    CommandDispatcher.popScreen();
                    return 85;
                }
                return Inputs.fail(421);
            }
            case 3: {
                Vector phones;
                if (((phones = Inputs.phones()) != null) && (phones.size() > 0)) {
                    ServerAccount phone = (ServerAccount) phones.firstElement();
                    Slot slot = (Slot) subject;
                    phone.move(new Move(slot.index, 2));
                    CommandDispatcher.popScreen();
                    // Unlike action 2, success here falls through to the default result 6.
                    break;
                }
                return Inputs.fail(421);
            }
            case 4: {
                CommandDispatcher.popScreen();
                Menu menu = (Menu) subject;
                Resources.slots[1198] = menu;
                return 170;
            }
            case 5:
                Keys.applyTile(Lookup.find((Tile) subject, 0), (Tile) subject, 0);
                return 12;
            case 6:
                Resources.setPending(subject);
                CommandDispatcher.popScreen();
                return 167;
            case 7:
                Resources.setPending(subject);
                CommandDispatcher.popScreen();
                return 151;
            case 10: {
                if (Shell.isOpen()) {
                    Slot.reset();
                }

                Sized fallback;
                long px;
                long py;
                // The point comes from a valid fallback position, which is then stopped, or else
                // from Shell's last coordinates; the long values are cast to int.
                if ((fallback = Shell.fallback) != null && (fallback.isValid())) {
                    px = fallback.longitude();
                    py = fallback.latitude();
                    fallback.stop();
                } else {
                    px = Shell.lastX;
                    py = Shell.lastY;
                }
                int[] point;
                // The same int[] goes into both selected and history, so action 11 can remove it
                // from both by identity.
                Slot.selected.addElement(point = new int[]{(int) px, (int) py});
                Slot.history.addElement(new Object[]{null, point});
                Shell.changed = true;
                if (Shell.isOpen()) {
                    Navigator.refresh();
                }

                break;
            }
            case 11: {
                if (Shell.isOpen()) {
                    Slot.reset();
                }

                // Slot.current is a history entry whose element 1 is the point stored by action
                // 10.
                if (Slot.current != null) {
                    int[] point = (int[]) Slot.current[1];
                    Slot.selected.removeElement(point);
                    Slot.history.removeElement(Slot.current);
                }

                Resources.setInt(1518, 0);
                // Copies flag 1516 into 1517 after resetting int 1518 to 0.
                Resources.setFlag(1517, Resources.getFlag(1516));
                Shell.changed = true;
                if (Shell.isOpen()) {
                    Navigator.refresh();
                }

                break;
            }
            case 12:
                Slot.clearAll();
                Shell.changed = true;
                break;
            case 13: {
                Sized fallback;
                if ((fallback = Shell.fallback) != null && (fallback.isValid())) {
                    fallback.stop();
                }

                Shell.changed = true;
                break;
            }
            case 14:
                ImageItem.moveUp();
                // After moving, 158 is returned with 1383 set to 1 when no earlier item remains,
                // and to 0 in the forward case below.
                if (!Slot.canGoBack()) {
                    Resources.setInt(1383, 1);
                    return 158;
                }
                break;
            case 15:
                ImageItem.moveDown();
                if (!Slot.canGoForward()) {
                    Resources.setInt(1383, 0);
                    return 158;
                }
                break;
            case 16:
                return 159;
            case 17:
                return 114;
            case 18: {
                CommandDispatcher.popScreen();
                Vector phones;
                // More than one phone gives 172; otherwise the only phone is made pending, so at
                // least one phone must exist or elementAt(0) throws.
                if ((phones = Inputs.phones()).size() > 1) {
                    return 172;
                }
                Resources.setPending(phones.elementAt(0));
                return 173;
            }
            case 19:
                return 110;
            case 20:
                ImageItem.select((RecentItem) AppUtil.currentState);
                break;
            case 21:
                Navigator.next();
                break;
            case 22:
                Navigator.previous();
                break;
            default:
                break;
        }
        return 6;
    }

    /**
     * args[0] must be a BasicAccount. The domain after '@' in its login is appended to
     * string-table entry 1185916 and looked up with resolveHost; an answer such as "host:5269"
     * connects to host on port 5269. A null answer or one without ':' after its first character
     * falls back to getHost on port 5222, and any exception, including a bad port number, goes to
     * the account's fail.
     */
    public static final void connectFromArgs(Object[] args) {
        try {
            BasicAccount app = (BasicAccount) args[0];
            String text = app.login;
            String fqdn;
            if (((fqdn = resolveHost(buildKeyPrefixed(1185916, suffixInterned(text, text.indexOf(64) + 1)))) != null) && (fqdn.indexOf(58) > 0)) {
                Vector hostParts = MathUtil.split(fqdn, ':');
                ((BasicAccount) args[0]).connect(MathUtil.elementAt(hostParts, 0), Integer.parseInt(MathUtil.elementAt(hostParts, 1)));
                Buffers.recycle(hostParts);
                return;
            }
            BasicAccount source = (BasicAccount) args[0];
            source.connect(source.getHost(), 5222);
        } catch (Throwable error) {
            ((BasicAccount) args[0]).fail(error);
        }
    }

    // Sends a datagram query for the host and reads a "host:port" answer from the reply.
    private static final String resolveHost(String host) throws IOException {
        DatagramConnection dns = null;
        String result;
        try {
            // Keys.beginRead is matched by endRead in the finally, and the connection is closed
            // there even when send or receive throws.
            Keys.beginRead();
            Vector parts = MathUtil.split(host, '.');
            // The query is a fixed int, then each dot-separated part of host written by
            // writeToken, then a second fixed int.
            DataWriter request = new DataWriter().writeInt(792746);
            for (int i = 0; i < MathUtil.count(parts); ++i) {
                request.writeToken(MathUtil.elementAt(parts, i));
            }

            Buffers.recycle(parts);
            request.writeInt(334006);
            String address = Resources.getString(1841294);
            DatagramConnection connection = (DatagramConnection) FileStore.castConnection((Object) Connector.open(address));
            dns = connection;
            connection.send(connection.newDatagram(request.data, request.count));
            request.clear();
            Datagram datagram;
            // The reply is read into a 512-byte datagram.
            dns.receive(datagram = dns.newDatagram(512));
            byte[] bytes = datagram.getData();
            DataWriter reader;
            (reader = new DataWriter().wrap(bytes)).skip(6);
            // An answer count (the 16-bit value after the 6-byte skip) of 0 gives null.
            if (reader.readShort() <= 0) {
                result = null;
            } else {
                // Skips four bytes, then a name stored as length-prefixed segments that ends with
                // a zero length.
                reader.readInt();
                int segmentCount;
                while ((segmentCount = reader.readByte()) != 0) {
                    while (--segmentCount >= 0) {
                        reader.readByte();
                    }
                }

                // Skips 20 more bytes before the port.
                reader.skip(20);
                // The port written after ':' is the 16-bit value read here, before the name is
                // read.
                int port = reader.readShort();
                DataWriter output = new DataWriter();
                // The target is read as length-prefixed segments joined with '.'; segments "abc"
                // and "de" followed by 0, with port 5269, give "abc.de:5269".
                int length = reader.readByte();
                while (true) {
                    if (--length < 0) {
                        if ((length = reader.readByte()) != 0) {
                            output.writeChar(46);
                            continue;
                        }
                        result = output.writeChar(58).num(port).build();
                        break;
                    }
                    output.writeChar(reader.readByte());
                }
            }
        } finally {
            FileStore.closeConnection(dns);
            Keys.endRead();
        }

        return result;
    }

    /**
     * Writes the pair count with writeIntBE, then the key and value strings of each String[] in
     * order; readStringPairs reads a count with readInt and then that many pairs.
     */
    public static final void write(Vector pairs, DataWriter writer) {
        int total;
        int count = total = MathUtil.count(pairs);
        int i = 0;
        writer.writeIntBE(count);
        while (i < total) {
            String[] entry = (String[]) pairs.elementAt(i);
            writer.writeString(entry[0]).writeString(entry[1]);
            ++i;
        }

    }

    public static final Vector readStringPairs(DataWriter reader) {
        Vector parts = Buffers.newVector();
        int total = reader.readInt();
        while (--total >= 0) {
            // Each pair becomes a new two-element array of key and value.
            parts.addElement(new String[]{reader.readString(null), reader.readString(null)});
        }

        return parts;
    }

    /**
     * Shallow copy: the elements themselves are shared with source.
     */
    public static final Vector copyVector(Vector source) {
        Vector copy = Buffers.newVector();
        for (int i = 0; i < MathUtil.count(source); ++i) {
            copy.addElement(source.elementAt(i));
        }

        return copy;
    }

    /**
     * A null source leaves target unchanged; otherwise each pair goes through addUniquePair, so
     * target is changed in place and also returned.
     */
    public static final Vector addAllPairs(Vector target, Vector source) {
        if (source != null) {
            Enumeration pairs = source.elements();
            while (pairs.hasMoreElements()) {
                addUniquePair(target, (String[]) (pairs.nextElement()));
            }
            return target;
        }
        return target;
    }

    public static final Vector firstElementVector(Vector source) {
        Vector result = Buffers.newVector();
        if (MathUtil.count(source) > 0) {
            result.addElement(source.elementAt(0));
        }
        return result;
    }

    /**
     * Adds entry only when its key contains '@' and no existing pair has an equal key; ["a@b","x"]
     * is added once, ["abc","x"] never.
     */
    public static final Vector addUniquePair(Vector items, String[] entry) {
        String key;
        if ((key = entry[0]).indexOf(64) != -1) {
            boolean found = false;
            for (int i = MathUtil.count(items); --i >= 0;) {
                if (safeEquals(key, ((String[]) items.elementAt(i))[0])) {
                    found = true;
                }
            }
            if (!found) {
                items.addElement(entry);
            }
            return items;
        }
        return items;
    }

    /**
     * Pairs the i-th comma term of first with the i-th term of the encoded second and merges the
     * pairs Inputs.combine returns, dropping keys without '@' and duplicates. The encoded list
     * must have at least as many terms as first, or elementAt throws.
     */
    public static final Vector combineLists(String first, String second) {
        Vector combined = Buffers.newVector();
        Vector encoded = splitCommas(Navigator.encode(second));
        Vector parts = splitCommas(first);
        int position = 0;
        while (position < MathUtil.count(parts)) {
            Object part = parts.elementAt(position);
            Object code = encoded.elementAt(position);
            addAllPairs(combined, Inputs.combine((String) part, (String) code));
            ++position;
        }

        Buffers.recycle(encoded);
        Buffers.recycle(parts);
        return combined;
    }

    /**
     * Null when items is empty; otherwise the first pair itself, not a copy.
     */
    public static final String[] firstPair(Vector items) {
        if (MathUtil.count(items) > 0) {
            return (String[]) items.elementAt(0);
        }
        return null;
    }

    // Splits at commas and skips the character that follows each comma.
    private static final Vector splitCommas(String text) {
        Vector terms = Buffers.newVector();
        StringBuffer builder = Buffers.newBuffer();
        int length = text.length();
        // escaped is true while characters are collected; a comma ends the term and the next
        // character is dropped. An imaginary comma at the end flushes the last term: "a, b" gives
        // "a" and "b", and "" gives one empty term.
        boolean escaped = true;
        int i = 0;
        while (i <= length) {
            char value = ',';
            if (i < length) {
                value = text.charAt(i);
            }
            if (escaped) {
                if (value == ',') {
                    terms.addElement(AppUtil.drainToString(builder));
                    escaped = false;
                } else {
                    builder.append(value);
                }
            } else {
                escaped = true;
            }
            ++i;
        }

        Buffers.finish(builder);
        return terms;
    }

    /**
     * Splits at ';', ',' and spaces, drops empty tokens and stores each token as a pair of itself,
     * so "a; b,,c" gives ["a","a"], ["b","b"] and ["c","c"].
     */
    public static final Vector splitTokens(String text) {
        Vector result = Buffers.newVector();
        StringBuffer builder = Buffers.newBuffer();
        int length = text.length();
        int i = 0;
        while (i <= length) {
            char value = ';';
            if (i < length) {
                value = text.charAt(i);
            }
            if ((value != ';') && (value != ',') && (value != ' ')) {
                builder.append(value);
            } else if (builder.length() > 0) {
                String token;
                result.addElement(new String[]{(token = AppUtil.drainToString(builder)), token});
            }
            ++i;
        }

        Buffers.finish(builder);
        return result;
    }

    /**
     * Stores the command code in 1459 and its variant in 1460, which runCommand reads.
     */
    public static final void storeTwoValues(int first, int second) {
        Resources.setInt(1459, first);
        Resources.setInt(1460, second);
    }

    /**
     * Without a pending response this only runs the stored command. With one, a loaded result is
     * validated, and on success the entry named by string 1287 in the resource for token 1457 of
     * the current account gets its conditions and description before the stored command runs. A
     * response without a loaded result returns 0.
     */
    public static final int processQueue() {
        Object[] response;
        if ((response = GameTasks.takeResponse()) == null) {
            return runCommand();
        }

        Object[] loaded;
        if ((loaded = RemoteDataLoader.getResult(response)) != null) {
            int error;
            if ((error = GameTasks.validateResponse(loaded)) != 0) {
                return error;
            }
            String path = Resources.getString(1287);
            int token = Resources.getInt(1457);
            ServerAccount owner = (ServerAccount) Resources.currentAccount();
            ResourceNode node;
            NodeEntry entry;
            // The pending flag is read before the entry is filled so the node's pending count is
            // decremented once, and only for an entry that was still pending.
            boolean wasPending = (entry = (node = owner.getResource(token)).getEntry(path)).hasFlag(4);
            Object validated = GameTasks.takeValidated();
            Object results = PropertyReader.getProperty(validated, 723116);
            int i;
            Object[] rows = new Object[i = ((Vector) results).size()];
            while (--i >= 0) {
                Object element = PropertyReader.getElement(results, i);
                // Each result element becomes a row of six text properties in this fixed order.
                rows[i] = new String[]{PropertyReader.getText(element, 526044), PropertyReader.getText(element, 788196), PropertyReader.getText(element, 526064), PropertyReader.getText(element, 395000),
                        PropertyReader.getText(element, 722686), PropertyReader.getText(element, 722697)};
            }

            entry.conditions = rows;
            String text;
            String description;
            if ((text = (String) PropertyReader.getProperty(validated, 919735)) != null) {
                StringBuffer builder = Buffers.newBuffer();
                int length = text.length();
                // Runs of spaces or of line breaks shrink to one, so "a   b\n\n\nc" becomes "a
                // b\nc"; a mixed run such as " \n " is kept.
                for (int i2 = 0; i2 < length; ++i2) {
                    char character = text.charAt(i2);
                    builder.append(character);
                    // collapse runs of spaces and of line breaks
                    if (character == ' ') {
                        for (; i2 + 1 < length && text.charAt(i2 + 1) == ' '; ++i2) {
                        }
                    }
                    if (character == '\n') {
                        for (; i2 + 1 < length && text.charAt(i2 + 1) == '\n'; ++i2) {
                        }
                    }
                }
                description = Buffers.finish(builder);
            } else {
                description = Resources.emptyText;
            }
            entry.description = description;
            if (wasPending) {
                entry.setFlag(4, false);
                node.decrementPending();
            }

            return runCommand();
        }
        return 0;
    }

    /**
     * Returns the stored code from 1459 unchanged; only code 54 has an effect, storing a list
     * through Keys.store built from the entry processQueue filled. Variant 1460 picks it: 0 the
     * first location pair, 1 the locations plus unique '@' targets, 2 an empty list under the
     * second title prefix, 3 the targets with the plain title and raw description. Other variants
     * store nothing.
     */
    private static final int runCommand() {
        int code;
        if ((code = Resources.getInt(1459)) == 54) {
            String path = Resources.getString(1287);
            int token = Resources.getInt(1457);
            ResourceNode node = ((ServerAccount) (Resources.currentAccount())).getResource(token);
            NodeEntry entry = node.getEntry(path);
            Vector actionsList = entry.location;
            Vector valuesList = entry.target;
            firstPair(actionsList);
            String title = entry.getLabel();
            String details = entry.description;
            String titleA = Resources.getString(198791);
            String titleB = Resources.getString(198788);
            // The summary is string 802 followed by the formatted description; variant 3 does not
            // use it.
            String summary = new StringBuffer().append(Resources.getString(802)).append(MathUtil.formatText(details)).toString();
            switch (Resources.getInt(1460)) {
                case 0:
                    Keys.store(firstElementVector(actionsList), new StringBuffer().append(titleA).append(title).toString(), summary);
                    break;
                case 1:
                    Keys.store(addAllPairs(copyVector(actionsList), valuesList), new StringBuffer().append(titleA).append(title).toString(), summary);
                    break;
                case 2:
                    Keys.store(Buffers.newVector(), new StringBuffer().append(titleB).append(title).toString(), summary);
                    break;
                case 3:
                    Keys.store(copyVector(valuesList), title, details);
                    break;
                default:
                    break;
            }
        }

        return code;
    }

    /**
     * Ignores null, an item already in the list and one whose name is already present. With a
     * positive limit a full list loses its last element before item is inserted at the front, so
     * limit 3 with three items keeps the size at 3.
     */
    public static final void addRecent(Vector list, RecentItem item, int newer, int limit) {
        if ((item != null) && (!list.contains(item)) && (null == findByName(list, item.name))) {
            if ((limit > 0) && (list.size() >= limit)) {
                list.removeElementAt(list.size() - 1);
            }
            list.insertElementAt(item, 0);
        }
    }

    /**
     * Scans from the end; a null name throws inside the try and null is returned.
     */
    private static RecentItem findByName(Vector list, String name) {
        try {
            int i = list.size();
            RecentItem item;
            do {
                if (--i < 0) {
                    return null;
                }
            } while (!name.equals((item = (RecentItem) (list.elementAt(i))).name));

            return item;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Each line holds '|' fields: name, two longs passed to RecentItem in reversed order (field 2,
     * then field 1), an int, priority and rank; mode is set to 1. A malformed line stops parsing,
     * and the items read so far come back unsorted because the exception skips sortItems.
     */
    public static final Vector parseRecords(String data) {
        Vector parsedResults = Buffers.newVector();
        try {
            Vector chunks;
            int count = (chunks = MathUtil.splitAny(data, '\r', '\n')).size();
            int i = 0;
            while (i < count) {
                Vector fields = MathUtil.split((String) (chunks.elementAt(i)), '|');
                String name = (String) fields.elementAt(0);
                RecentItem item;
                (item = new RecentItem(name, Long.parseLong((String) fields.elementAt(2)), Long.parseLong((String) fields.elementAt(1)), MathUtil.toInt(fields.elementAt(3)))).mode = 1;
                item.priority = MathUtil.toInt(fields.elementAt(4));
                item.rank = MathUtil.toInt(fields.elementAt(5));
                parsedResults.addElement(item);
                Buffers.recycle(fields);
                ++i;
            }

            Buffers.recycle(chunks);
            MathUtil.sortItems(parsedResults);
        } catch (Throwable ignored) {
        }
        return parsedResults;
    }

    /**
     * Each item is written as name, six longs and four bytes after a count from writeIntBE; a
     * failure before setValue leaves the value under label unchanged.
     */
    public static final void saveList(Vector source, int label) {
        try {
            DataWriter writer = new DataWriter();
            int count = source.size();
            writer.writeIntBE(count);
            int i = 0;
            while (i < count) {
                RecentItem item = (RecentItem) (source.elementAt(i));
                writer.writeString(item.name).writeLong(item.created).writeLong(item.modified).writeLong(item.size).writeLong(item.offset).writeLong(item.latitude).writeLong(item.longitude).writeByte(item.count).writeByte(item.mode).writeByte(item.rank).writeByte(item.priority);
                ++i;
            }

            Resources.setValue(label, writer.encode());
        } catch (Throwable ignored) {
        }
    }

    /**
     * Reads the list saveList stored under token. A value of 4 bytes or fewer holds at most the
     * count, so nothing is read and an empty list results; an exception midway returns the items
     * read so far, unsorted.
     */
    public static final Vector loadList(int token) {
        Vector records = Buffers.newVector();
        try {
            DataWriter reader = Keys.decodeWriter(Resources.getString(token));
            if (reader.count > 4) {
                int count = reader.readInt();
                int i = 0;
                while (i < count) {
                    records.addElement(new RecentItem(reader));
                    ++i;
                }

            }
            MathUtil.sortItems(records);
        } catch (Throwable ignored) {
        }
        return records;
    }

    /**
     * Both this method and closeAll visit the items from last to first.
     */
    public static final void commitAll(Vector items) {
        int total = items.size();
        while (--total >= 0) {
            RecentItem entry = (RecentItem) (items.elementAt(total));
            entry.commit();
        }
    }

    public static final void closeAll(Vector items) {
        int total = items.size();
        while (--total >= 0) {
            RecentItem entry = (RecentItem) (items.elementAt(total));
            entry.close();
        }
    }

    /**
     * Handles a server reply: result is read first, then the task in phone.handlers whose element
     * 0 equals transport is found, scanning from the newest. Without a match the method returns
     * and nothing more is read. task[1] picks the kind of operation, and result 0 means success in
     * most cases. Each matched task is removed once, at the end or on an early return inside kind
     * 10.
     */
    public static final void handleOp(ServerAccount phone, DataWriter reader, int transport) {
        int result = reader.readInt();
        Vector tasks;
        int total = (tasks = phone.handlers).size();
        Object[] task;
        do {
            if (--total < 0) {
                return;
            }
        } while (((Integer) (task = (Object[]) tasks.elementAt(total))[0]).intValue() != transport);

        switch (((Integer) task[1]).intValue()) {
            case 0:
                if (result == 0) {
                    ((RemoteContact) task[2]).apply((String) task[3], (String) task[4]);
                } else {
                    GameTasks.logErrorCode(task, result);
                }
                break;
            case 1:
                if (result == 0) {
                    ((RemoteDataLoader) task[2]).setTitle((String) task[3]);
                    Refresher.run();
                } else {
                    GameTasks.logErrorCode(task, result);
                }
                break;
            case 2:
                if (result == 0) {
                    phone.attachContact((RemoteContact) task[2], true);
                } else {
                    GameTasks.logInfoCode(task, result);
                }
                break;
            case 3:
                if (result == 0) {
                    RemoteDataLoader child;
                    // The depth is the top byte of count; loaders deeper than the child move up
                    // one level, depth 3 becoming 2 by subtracting 1 << 24, before the child is
                    // added.
                    int depth = (child = (RemoteDataLoader) task[2]).count >> 24;
                    int count = phone.groups().size();
                    while (--count >= 0) {
                        RemoteDataLoader existing;
                        if ((existing = (RemoteDataLoader) phone.childAt(count)).count >> 24 > depth) {
                            existing.count -= 16777216;
                        }
                    }

                    phone.addChild(child);
                } else {
                    GameTasks.logInfoCode(task, result);
                }
                break;
            case 4:
                if (result == 0) {
                    phone.groups().addElement(new RemoteDataLoader(phone, phone.nextId(), ((Integer) task[3]).intValue(), (String) task[2]));
                } else {
                    GameTasks.logNotice(task, result);
                }
                break;
            case 5:
                if (result == 0) {
                    RemoteDataLoader next = (RemoteDataLoader) task[4];
                    // The new id follows the result in the reply only on success.
                    int id = reader.readInt();
                    String label = Resources.getString(1177);
                    String name = (String) task[2];
                    String path = (String) task[3];
                    String none = Resources.emptyText;
                    next.attach(new RemoteContact(phone, id, 1048576, 103, label, name, 0, 1, path, none, none));
                } else {
                    GameTasks.logNotice(task, result);
                }
                break;
            case 6:
                // Here 1 is the success code; any other result is queued as a message with the
                // task's subject and the code.
                if (result != 1) {
                    String prefix = Resources.getString(879);
                    GameTasks.enqueue(Buffers.finish(Buffers.newBuffer().append(prefix).append(task[2]).append(Resources.getString(453)).append(result)));
                }
                break;
            case 7:
                Buffers.applyReset(phone, result, reader);
                break;
            case 8:
                Buffers.applyUpdate(phone, result, reader);
                break;
            case 9:
                if (result == 0) {
                    RemoteDataLoader loader = (RemoteDataLoader) task[4];
                    int id = reader.readInt();
                    int originId = ((Integer) task[5]).intValue();
                    int loaderType = loader.type;
                    String name = (String) task[2];
                    String path = (String) task[3];
                    String none = Resources.emptyText;
                    loader.attach(new RemoteContact(phone, id, originId, loaderType, name, path, 1, 0, none, none, none));
                } else if (result != 5) {
                    GameTasks.logNotice(task, result);
                }
                break;
            case 10: {
                RemoteContact link = (RemoteContact) task[2];
                switch (result) {
                    // Success passes the task's long value and 64 to setValue; 32769 with an empty
                    // link queues message 448 instead of the generic one. Both remove the task and
                    // return early.
                    case 0:
                        link.setValue(((Long) task[3]).longValue(), 64);
                        tasks.removeElementAt(total);
                        return;
                    case 32769:
                        if (link.isEmpty()) {
                            GameTasks.enqueue(Resources.getString(448));
                            tasks.removeElementAt(total);
                            return;
                        }
                        break;
                    default:
                        break;
                }

                String prefix = Resources.getString(449);
                GameTasks.enqueue(Buffers.finish(Buffers.newBuffer().append(prefix).append(task[2]).append(Resources.getString(453)).append(result)));
                break;
            }
            case 11:
                if (result == 0) {
                    RemoteContact link = (RemoteContact) task[2];
                    int flags = ((Integer) task[3]).intValue();
                    link.flags = flags;
                } else {
                    GameTasks.logErrorCode(task, result);
                }
                break;
            case 12:
                if (result == 0) {
                    RemoteContact link = (RemoteContact) task[2];
                    RemoteDataLoader owner = (RemoteDataLoader) task[3];
                    link.target = owner.type;
                    int count = phone.groups().size();
                    // The link is detached from each child loader before owner attaches it, so
                    // owner ends up holding it.
                    while (--count >= 0) {
                        phone.childAt(count).detach(link);
                    }

                    owner.attach(link);
                } else {
                    GameTasks.logErrorCode(task, result);
                }
                break;
            case 13:
                Buffers.applyRemove(phone, result, reader);
                break;
            case 15:
                if (result == 0) {
                    RemoteDataLoader loader = phone.defaultLoader();
                    // On success the reply holds the id and then a key, read in that order.
                    int id = reader.readInt();
                    int loaderType = loader.type;
                    String label = reader.readKey();
                    String name = (String) task[2];
                    String none = Resources.emptyText;
                    loader.attach(new RemoteContact(phone, id, 128, loaderType, label, name, 0, 1, none, none, none));
                } else {
                    GameTasks.logNotice(task, result);
                }
                break;
            case 16:
                Buffers.applyAdd(phone, result, reader);
                break;
            case 17:
                Keys.handleMessage(phone, result, task, reader);
                break;
            default:
                break;
        }

        tasks.removeElementAt(total);
    }
}
