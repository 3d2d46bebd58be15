/*
 * SAX handler that copies the attributes of each Book element into a map and files it in booklist
 * under the last segment of its FilePath attribute. Other elements are ignored, and a later Book
 * with the same file name replaces the earlier entry.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BookListParser extends DefaultHandler{
	final String DEV="BookListParser";
	Context context;
	public HashMap<String,HashMap<String,String>> booklist;

	public BookListParser(Context con) {
		Log.d(DEV, "BookListParser");
		this.context = con;
		booklist = new HashMap<String,HashMap<String,String>>();
	}

	public void startDocument() throws SAXException {
		Log.d(DEV, "startDocument");
	}

	public void endDocument() throws SAXException {
		Log.d(DEV, "endDocument");
	}

	public void startElement(String namespaceURI, String localName,	
			String fullName, Attributes attributes) throws SAXException {

		if (fullName.equals("Book")) {

			HashMap<String, String> bookHash = attributeToHashMap(attributes);
			booklist.put(getNameByPath(bookHash.get("FilePath")),bookHash);
		}
	}

	public void endElement(String namespaceURI, String localName,	String fullName) throws SAXException {

	}

	private HashMap<String, String> attributeToHashMap(Attributes attributes) {
		HashMap<String, String> dictionary = new HashMap<String, String>();

		for (short i = 0; i < attributes.getLength(); i++)
            dictionary.put(attributes.getQName(i), attributes.getValue(i));
        return dictionary;
    }
	
	/**
	 * E.g. "books/a/story" gives "story"; a path with no slash is returned whole, because
	 * lastIndexOf gives -1 and the substring starts at 0.
	 */
	private String getNameByPath(String path){
		return path.substring(path.lastIndexOf("/")+1, path.length());
	}
	
}
