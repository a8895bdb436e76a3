/*
 * Accumulates XML text with a stack of open element names; toString appends closing tags for every
 * element still open without popping them, so building can continue afterwards.
 */
package stub;

/** Builds the stand-in server's compact XML replies. */
public class Xml {

	private final StringBuilder mText = new StringBuilder();
	private final java.util.ArrayDeque<String> mOpen = new java.util.ArrayDeque<>();

	public Xml(String root) {
		open(root);
	}

	public Xml open(String name, String... attributes) {
		mText.append('<').append(name);
		for (int i = 0; i + 1 < attributes.length; i += 2) {
			mText.append(' ').append(attributes[i]).append("=\"").append(escape(attributes[i + 1])).append('"');
		}
		mText.append('>');
		mOpen.push(name);
		return this;
	}

	public Xml close() {
		mText.append("</").append(mOpen.pop()).append('>');
		return this;
	}

	/** An element with text; null is written as empty. */
	public Xml leaf(String name, Object value) {
		mText.append('<').append(name).append('>').append(escape(value == null ? "" : String.valueOf(value)))
				.append("</").append(name).append('>');
		return this;
	}

	/** Raw, already well-formed XML. */
	public Xml raw(String xml) {
		mText.append(xml);
		return this;
	}

	public static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static String money(double value) {
		return String.format(java.util.Locale.US, "%.2f", value);
	}

	public static String today() {
		return new java.text.SimpleDateFormat("M/d/yyyy", java.util.Locale.US).format(new java.util.Date());
	}

	/** A URL-encoded text, as the app's narratives and links are sent. */
	public static String encode(String text) {
		return java.net.URLEncoder.encode(text, java.nio.charset.StandardCharsets.UTF_8);
	}

	@Override
	public String toString() {
		final StringBuilder text = new StringBuilder(mText);
		for (String name : mOpen) {
			text.append("</").append(name).append('>');
		}
		return text.toString();
	}
}
