package unnamed;

import java.util.Vector;

/** What the device offers, less the features the user switched off (string 264). */
public final class Platform {
	// Feature keys in featureList order: text box reuse, sentence caps input, telephony.
	private static final String[] FEATURES = {"0", "1", "2"};
	public static Vector disabledFeatures = switchedOff();
	public static boolean textBoxEnabled = enabled(0);
	public static boolean sentenceCaps = enabled(1) && String.valueOf(System.getProperty("microedition.profiles")).indexOf("MIDP-2") >= 0;

	/** The features that setting 264 switches off. */
	static final Vector switchedOff() {
		return MathUtil.split(MathUtil.orEmpty(Resources.getString(264)), '\0');
	}

	private static final boolean enabled(int feature) {
		return !disabledFeatures.contains(FEATURES[feature]);
	}

	private static final boolean hasClass(String name) {
		try {
			Class.forName(name);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	public static final boolean isOnline() {
		return System.getProperty("microedition.io.file.FileConnection.version") != null;
	}

	public static final boolean isLite() {
		return Runtime.getRuntime().totalMemory() < 1048576;
	}

	public static final boolean hasTelephony() {
		return enabled(2) && hasClass("javax.wireless.messaging.MessageConnection");
	}

	public static final Vector featureList() {
		Vector list = Buffers.newVector();
		for (int i = 0; i < FEATURES.length; i++) {
			list.addElement(FEATURES[i]);
		}
		return list;
	}

	public static final String featureName(Object feature) {
		return (String) feature;
	}

	/** A config node whose children name the features to switch off; saved in 264 when asked. */
	public static final void apply(int group, Element node, boolean save) {
		StringBuffer buffer = Buffers.newBuffer();
		Vector children = node.children;
		for (int i = 0; i < MathUtil.count(children); i++) {
			buffer.append(((Element) children.elementAt(i)).value).append('\0');
		}
		String disabled = Buffers.finish(buffer);
		disabledFeatures = MathUtil.split(disabled, '\0');
		if (save) {
			Resources.setValue(264, disabled);
		}
	}
}
