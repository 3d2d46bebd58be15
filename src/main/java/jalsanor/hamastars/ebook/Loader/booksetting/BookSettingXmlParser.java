/*
 * Reads the LastReadingPage and BookMarkPages elements of a settings document into a public map of
 * strings during a SAX parse; other elements are ignored.
 */
package jalsanor.hamastars.ebook.Loader.booksetting;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BookSettingXmlParser extends DefaultHandler {
	final String DEV = "BookSettingXmlParser";
	public HashMap<String, Object> dictionary;
	/**
	 * Collects character data across callbacks, since SAX may deliver one element's text in
	 * several chunks.
	 */
	private StringBuffer buf;
	Context context;

	public BookSettingXmlParser(Context c) {
		Log.d(DEV, "BookSettingXmlParser");
		
		context = c;

		dictionary = new HashMap<String, Object>();
		buf = new StringBuffer();

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		buf.append(ch, start, length);
	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if (qName.equals("LastReadingPage")) {
			// Clearing at the start tag drops whitespace and text gathered from earlier elements,
			// so the buffer holds only this element's text.
			buf.replace(0, buf.length(), "");
		}

		if (qName.equals("BookMarkPages")) {
			buf.replace(0, buf.length(), "");
		}

	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (qName.equals("LastReadingPage")) {

			// Stored as a string, so LastReadingPage text 42 becomes the string 42; a repeated
			// element overwrites the earlier value.
			dictionary.put("LastReadingPage", buf.toString());

		} else if (qName.equals("BookMarkPages")) {
			dictionary.put("BookMarkPages", buf.toString());
		}

	}

	private HashMap<String, Object> attributeToHashMap(Attributes attributes) {
		HashMap<String, Object> dictionary = new HashMap<String, Object>();

		for (short i = 0; i < attributes.getLength(); i++) {
			dictionary.put(attributes.getQName(i), attributes.getValue(i));

		}

		return dictionary;
	}
}
