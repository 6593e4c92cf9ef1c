package unnamed;

/** URL text: query encoding, the order address (1282) and the link screen. */
public final class Links {
	private static int mode;

	/** Percent-encodes the UTF-8 bytes of the value's text. */
	public static final String encode(Object value) {
		StringBuffer out = Buffers.newBuffer();
		try {
			byte[] bytes = String.valueOf(value).getBytes("UTF-8");
			for (int i = 0; i < bytes.length; i++) {
				int b = bytes[i] & 255;
				if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9' || b == '-' || b == '_' || b == '.') {
					out.append((char) b);
				} else {
					out.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
				}
			}
		} catch (Exception e) {
		}
		return Buffers.finish(out);
	}

	public static final String address() {
		return MathUtil.trim(MathUtil.orEmpty(Resources.getString(1282)));
	}

	public static final boolean isComplete(String address) {
		return address.indexOf('@') >= 0;
	}

	/** One '@', not first; a '.' not first; no space or comma. */
	public static final boolean isValid(String address) {
		int at = address.indexOf('@');
		return at > 0 && at == address.lastIndexOf('@') && address.indexOf('.') > 0 && address.indexOf(' ') < 0
				&& address.indexOf(',') < 0;
	}

	/** Text id shown by the next link screen. */
	public static final void setMode(int textId) {
		mode = textId;
	}

	/** Screen 76: the link text of the current mode; OK opens it. */
	public static final void open() {
		Form form = ScreenStack.createOverlay(76).setSoftKeys(Resources.getString(998), Resources.getString(1000), 12, 12, 12);
		form.add(MathUtil.orEmpty(Resources.getString(mode)));
		ScreenStack.push(form);
	}

	/** Hands the link text of the current mode to the platform browser. */
	public static final int result() {
		try {
			App.instance.platformRequest(Resources.getString(mode));
		} catch (Exception e) {
		}
		return 0;
	}

	public static final void close() {
		mode = 0;
	}
}
