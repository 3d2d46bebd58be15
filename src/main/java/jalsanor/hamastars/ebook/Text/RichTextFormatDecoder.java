package jalsanor.hamastars.ebook.Text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the plain sentence of a rich-text (XAML Section/Paragraph/Run) description: the text of
 * its Run elements in order, a line break for each LineBreak and between paragraphs. A description
 * without any Run gives a null sentence.
 */
public class RichTextFormatDecoder {

	private static final Pattern TOKEN = Pattern.compile(
			"<Run(?:\\s[^>]*)?(?<!/)>(.*?)</Run>|<Run\\s[^>]*?Text=\"([^\"]*)\"[^>]*/>"
					+ "|<LineBreak\\s*/>|</Paragraph>",
			Pattern.DOTALL);
	private static final Pattern ENTITY = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|lt|gt|quot|apos|amp);");

	private final String sentence;

	public RichTextFormatDecoder(String description) {
		sentence = decode(description);
	}

	public String getSentence() {
		return sentence;
	}

	private static String decode(String xml) {
		if (xml == null) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		boolean hasRun = false;
		Matcher m = TOKEN.matcher(xml);
		while (m.find()) {
			String run = m.group(1) != null ? m.group(1) : m.group(2);
			if (run != null) {
				hasRun = true;
				text.append(unescape(run));
			} else if (hasRun) {
				// a LineBreak, or the end of a paragraph after some text
				text.append('\n');
			}
		}
		if (!hasRun) {
			return null;
		}
		int end = text.length();
		while (end > 0 && text.charAt(end - 1) == '\n') {
			end--;
		}
		return text.substring(0, end);
	}

	private static String unescape(String s) {
		Matcher m = ENTITY.matcher(s);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String e = m.group(1);
			String r;
			if (e.startsWith("#x")) {
				r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
			} else if (e.startsWith("#")) {
				r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
			} else if (e.equals("lt")) {
				r = "<";
			} else if (e.equals("gt")) {
				r = ">";
			} else if (e.equals("quot")) {
				r = "\"";
			} else if (e.equals("apos")) {
				r = "'";
			} else {
				r = "&";
			}
			m.appendReplacement(out, Matcher.quoteReplacement(r));
		}
		m.appendTail(out);
		return out.toString();
	}
}
