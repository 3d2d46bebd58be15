package jalsanor.hamastars.ebook.Loader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler reading a book's title data from the ProjectMetadata element of its index.dat
 * (attributes Name, Author, Purpose, Introduction, IsBookMark). The values are cleared at the
 * start of every document, so one handler can be reused for many books.
 */
public class SaxXmlParser extends DefaultHandler {
	private String bookName = "";
	private String bookAuthor = "";
	private String bookPurpose = "";
	private String bookIntroduction = "";
	private boolean isBookMark = false;

	@Override
	public void startDocument() throws SAXException {
		bookName = "";
		bookAuthor = "";
		bookPurpose = "";
		bookIntroduction = "";
		isBookMark = false;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String fullName, Attributes attributes) throws SAXException {
		if (fullName.equals("ProjectMetadata")) {
			bookName = value(attributes, "Name");
			bookAuthor = value(attributes, "Author");
			bookPurpose = value(attributes, "Purpose");
			bookIntroduction = value(attributes, "Introduction");
			isBookMark = Boolean.parseBoolean(attributes.getValue("IsBookMark"));
		}
	}

	static String value(Attributes attributes, String name) {
		String value = attributes.getValue(name);
		return value == null ? "" : value;
	}

	public String getBookName() {
		return bookName;
	}

	public String getBookAuthor() {
		return bookAuthor;
	}

	public String getBookPurpose() {
		return bookPurpose;
	}

	public String getBookIntroduction() {
		return bookIntroduction;
	}

	public boolean getIsBookMark() {
		return isBookMark;
	}
}
