package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * A growable byte buffer, written at its end (count) and read from a read position.
 * Records and packets: writeByte 1 byte; writeShort/readShort 2 bytes big-endian (read unsigned),
 * writeShortLE; writeIntBE/readInt 4 bytes big-endian; writeIntLE/readIntLE 4 bytes little-endian;
 * writeLong/readLong 8 bytes big-endian; time 8 bytes little-endian; writeString/readString
 * writeIntBE length of the UTF-8 bytes (-1 = null), then the bytes; str/readKey writeIntLE length (-1 = null),
 * then UTF-8 bytes; writeField writeIntLE length in chars, then UTF-16LE chars; writeToken 1 byte length, then
 * the bytes; nest writeIntLE length, then the nested bytes.
 * Text: writeInt, appendLongCode, writeChar and num append UTF-8, writeName a URL value; build() reads all bytes as UTF-8.
 */
public final class DataWriter {
	public byte[] data = new byte[64];
	public int count;
	private int pos;

	public DataWriter() {
	}

	/** The whole answer of an HTTP request. */
	public DataWriter(HttpRequest req) throws IOException {
		byte[] b = Buffers.obtain(1024);
		for (int n; (n = req.read(b)) > 0;) {
			write(b, 0, n);
		}
		Buffers.release(b);
	}

	/** At most max bytes of the class path resource /name. */
	public DataWriter(String name, int max) {
		try {
			InputStream in = getClass().getResourceAsStream(AppUtil.concat("/", name));
			for (int b; count < max && (b = in.read()) >= 0;) {
				writeByte(b);
			}
			in.close();
		} catch (Exception e) {
		}
	}

	public final DataWriter write(byte[] b, int off, int len) {
		if (count + len > data.length) {
			byte[] grown = new byte[(count + len) * 2];
			System.arraycopy(data, 0, grown, 0, count);
			data = grown;
		}
		System.arraycopy(b, off, data, count, len);
		count += len;
		return this;
	}

	public final DataWriter writeBytes(byte[] b) {
		return write(b, 0, b.length);
	}

	public final DataWriter writeByte(int v) {
		return write(new byte[]{(byte) v}, 0, 1);
	}

	public final DataWriter writeZeros(int n) {
		return write(new byte[n], 0, n);
	}

	private DataWriter be(long v, int n) {
		while (--n >= 0) {
			writeByte((int) (v >> (n << 3)));
		}
		return this;
	}

	private DataWriter le(long v, int n) {
		for (; --n >= 0; v >>= 8) {
			writeByte((int) v);
		}
		return this;
	}

	public final DataWriter writeShort(int v) {
		return be(v, 2);
	}

	public final DataWriter writeShortLE(int v) {
		return le(v, 2);
	}

	public final DataWriter writeIntBE(int v) {
		return be(v, 4);
	}

	public final DataWriter writeIntLE(int v) {
		return le(v, 4);
	}

	public final DataWriter writeLong(long v) {
		return be(v, 8);
	}

	public final DataWriter time(long v) {
		return le(v, 8);
	}

	private static byte[] utf(String s) {
		try {
			return s == null ? new byte[0] : s.getBytes("UTF-8");
		} catch (Exception e) {
			return s.getBytes();
		}
	}

	public final DataWriter writeString(String s) {
		return s == null ? writeIntBE(-1) : writeIntBE(utf(s).length).writeBytes(utf(s));
	}

	public final DataWriter str(String s) {
		return s == null ? writeIntLE(-1) : writeIntLE(utf(s).length).writeBytes(utf(s));
	}

	public final DataWriter writeField(String s) {
		writeIntLE(s.length());
		for (int i = 0; i < s.length(); i++) {
			writeShortLE(s.charAt(i));
		}
		return this;
	}

	public final DataWriter writeToken(String s) {
		return writeByte(utf(s).length).writeBytes(utf(s));
	}

	public final DataWriter nest(DataWriter w) {
		return writeIntLE(w.count).write(w.data, 0, w.count);
	}

	/**
	 * A value of a request URL: spaces, controls, non-ASCII bytes, '&', '+', '#' and a '%' that does
	 * not start an escape are %-escaped, so a value escaped already (Links.encode) is kept as it is.
	 */
	public final DataWriter writeName(Object o) {
		byte[] b = utf(MathUtil.toStr(o));
		for (int i = 0; i < b.length; i++) {
			int c = b[i] & 255;
			if (c > 32 && c < 127 && c != '&' && c != '+' && c != '#' && (c != '%' || i + 2 < b.length && hex(b[i + 1]) && hex(b[i + 2]))) writeByte(c);
			else writeByte('%').writeByte("0123456789ABCDEF".charAt(c >> 4)).writeByte("0123456789ABCDEF".charAt(c & 15));
		}
		return this;
	}

	private static boolean hex(byte c) {
		return c >= '0' && c <= '9' || c >= 'A' && c <= 'F' || c >= 'a' && c <= 'f';
	}

	private DataWriter text(String s) {
		return writeBytes(utf(s));
	}

	/** Text ref of the table. */
	public final DataWriter writeInt(int ref) {
		return text(Resources.getString(ref));
	}

	/** A packed string of the program: its neutral stand-in. */
	public final DataWriter appendLongCode(long code) {
		return text(Buffers.string(code));
	}

	public final DataWriter writeChar(int c) {
		return text(String.valueOf((char) c));
	}

	public final DataWriter num(long n) {
		return text(Long.toString(n));
	}

	/** Replaces the bytes by their 64-bit FNV-1a hash (8 bytes). */
	public final DataWriter hash() {
		long h = 0xcbf29ce484222325L;
		for (int i = 0; i < count; i++) {
			h = (h ^ data[i] & 255) * 0x100000001b3L;
		}
		clear();
		return writeLong(h);
	}

	public final String hex() {
		StringBuffer b = Buffers.newBuffer();
		for (int i = 0; i < count; i++) {
			b.append(Integer.toHexString(data[i] & 255 | 256).substring(1));
		}
		return Buffers.finish(b);
	}

	public final String build() {
		try {
			return AppUtil.share(new String(data, 0, count, "UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	/** One char per byte; Keys.decodeWriter reads it back. */
	public final String encode() {
		char[] c = new char[count];
		for (int i = 0; i < count; i++) {
			c[i] = (char) (data[i] & 255);
		}
		return new String(c);
	}

	public final byte[] toBytes() {
		byte[] b = new byte[count];
		System.arraycopy(data, 0, b, 0, count);
		return b;
	}

	public final int copyTo(int from, byte[] to, int n) {
		System.arraycopy(data, from, to, 0, n = MathUtil.min(n, count - from));
		return n;
	}

	public final Image toImage() {
		return Image.createImage(data, 0, count);
	}

	public final Element parseXml() {
		return new Parser(this).parse();
	}

	public final void clear() {
		count = pos = 0;
	}

	public final DataWriter wrap(byte[] b) {
		data = b;
		count = b.length;
		pos = 0;
		return this;
	}

	/** A reader of the same bytes from the start. */
	public final DataWriter contents() {
		return new DataWriter().wrap(toBytes());
	}

	public final void skip(int n) {
		pos += n;
	}

	public final byte readByte() {
		if (pos >= count) {
			throw new ArrayIndexOutOfBoundsException();
		}
		return data[pos++];
	}

	private long rbe(int n) {
		long v = 0;
		while (--n >= 0) {
			v = v << 8 | readByte() & 255;
		}
		return v;
	}

	public final int readShort() {
		return (int) rbe(2);
	}

	public final int readInt() {
		return (int) rbe(4);
	}

	public final long readLong() {
		return rbe(8);
	}

	public final int readIntLE() {
		int v = 0;
		for (int i = 0; i < 32; i += 8) {
			v |= (readByte() & 255) << i;
		}
		return v;
	}

	private String utf8(int n) {
		if (n < 0 || n > count - pos) {
			throw new ArrayIndexOutOfBoundsException();
		}
		try {
			return AppUtil.share(new String(data, pos, n, "UTF-8"));
		} catch (Exception e) {
			return null;
		} finally {
			pos += n;
		}
	}

	public final String readString(String dflt) {
		int n = readInt();
		return n < 0 ? dflt : utf8(n);
	}

	public final String readKey() {
		int n = readIntLE();
		return n < 0 ? null : utf8(n);
	}
}
