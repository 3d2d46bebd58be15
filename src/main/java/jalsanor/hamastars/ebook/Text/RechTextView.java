package jalsanor.hamastars.ebook.Text;

import android.content.Context;
import android.widget.TextView;

/**
 * A TextView showing the sentence of a rich-text description. Sentence keeps the decoded text, or
 * null when the description holds no Run.
 */
public class RechTextView extends TextView {

	public String Sentence;

	public RechTextView(Context context) {
		super(context);
	}

	public void setXml(String xml) {
		Sentence = new RichTextFormatDecoder(xml).getSentence();
		setText(Sentence == null ? "" : Sentence);
	}
}
