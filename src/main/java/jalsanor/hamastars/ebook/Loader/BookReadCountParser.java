/*
 * SAX handler that reads a login ID, a password and a list of books from one XML document. Text of
 * LoginID and PassWord is collected while isText is on and stored when the element ends; a Books
 * element starts a new list and each Book element adds a map of its attributes to it.
 */
package jalsanor.hamastars.ebook.Loader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import jalsanor.hamastars.ebook.BookCache;

public class BookReadCountParser extends DefaultHandler {

	/**
	 * Created in startDocument, so it exists only once parsing has begun; cleared after each
	 * captured value so the next one starts empty.
	 */
	private StringBuffer buf;
	private boolean isText = false;
	public BookCache.BookXmlData book = new BookCache.BookXmlData();
	public String LoginID;
	public String PassWord;
	public List<HashMap<String,String>> books;
	public void startDocument() throws SAXException {
		buf = new StringBuffer();
	}

	public void endDocument() throws SAXException {

	}

	public void startElement(String namespaceURI, String localName,	
			String fullName, Attributes attributes) throws SAXException {

		if (fullName.equals("LoginID")) {

			this.isText = true;
		}else if (fullName.equals("PassWord")) {

			this.isText = true;
		}else if (fullName.equals("Books")) {
			books=new ArrayList<HashMap<String,String>>();
		}else if (fullName.equals("Book")) {
			books.add(attributeToHashTableByString(attributes));
		}
	}

	public void endElement(String namespaceURI, String localName,	String fullName) throws SAXException {

		if (fullName.equals("LoginID")) {
			this.isText=false;
			this.LoginID = buf.toString();
			buf.setLength(0);
		}else if (fullName.equals("PassWord")) {
			this.isText=false;
			this.PassWord = buf.toString();
			buf.setLength(0);
		}
	}

	/**
	 * SAX may deliver one element's text in several chunks, so they are appended rather than
	 * assigned; text outside the two captured elements is ignored.
	 */
	public void characters(char[] chars, int start, int length) throws SAXException {
        if (this.isText) {
            buf.append(chars, start, length);
        }
	}

	private HashMap<String, Object> attributeToHashTable(Attributes attributes) {
		HashMap<String, Object> dictionary = new HashMap<String, Object>();

		for (short i = 0; i < attributes.getLength(); i++)
            dictionary.put(attributes.getQName(i), attributes.getValue(i));
        return dictionary;
    }	
	private HashMap<String, String> attributeToHashTableByString(Attributes attributes) {
		HashMap<String, String> dictionary = new HashMap<String, String>();

		for (short i = 0; i < attributes.getLength(); i++)
            dictionary.put(attributes.getQName(i), attributes.getValue(i));
        return dictionary;
    }
	/**
	 * Null until a Books element has been parsed.
	 */
	public List<HashMap<String, String>> getBooks() {
		return this.books;
	}
	
}
