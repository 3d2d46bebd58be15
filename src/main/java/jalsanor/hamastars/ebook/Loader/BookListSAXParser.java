package jalsanor.hamastars.ebook.Loader;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for booklist.xml (BookList with one Book element per book). Each Book becomes a
 * map of FilePath, BookName, Author, Outline and Introduction, in document order; a missing
 * attribute gives "".
 */
public class BookListSAXParser extends DefaultHandler {
	private static final String[] KEYS = { "FilePath", "BookName", "Author", "Outline", "Introduction" };

	public ArrayList<HashMap<String, String>> bookList = new ArrayList<HashMap<String, String>>();

	@Override
	public void startElement(String namespaceURI, String localName, String fullName, Attributes attributes) throws SAXException {
		if (fullName.equals("Book")) {
			HashMap<String, String> book = new HashMap<String, String>();
			for (String key : KEYS)
				book.put(key, SaxXmlParser.value(attributes, key));
			bookList.add(book);
		}
	}
}
