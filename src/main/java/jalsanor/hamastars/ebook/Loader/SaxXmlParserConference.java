package jalsanor.hamastars.ebook.Loader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a meeting book's index2.dat, a single Book element with the attributes
 * RoomName, CategoryName, AttachName and Position. The values are cleared at the start of every
 * document.
 */
public class SaxXmlParserConference extends DefaultHandler {
	private String roomName = "";
	private String categoryName = "";
	private String attachName = "";
	private int position = 0;

	@Override
	public void startDocument() throws SAXException {
		roomName = "";
		categoryName = "";
		attachName = "";
		position = 0;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String fullName, Attributes attributes) throws SAXException {
		if (fullName.equals("Book")) {
			roomName = SaxXmlParser.value(attributes, "RoomName");
			categoryName = SaxXmlParser.value(attributes, "CategoryName");
			attachName = SaxXmlParser.value(attributes, "AttachName");
			String pos = attributes.getValue("Position");
			if (pos != null && pos.trim().length() > 0)
				position = Integer.parseInt(pos.trim());
		}
	}

	public String getRoomName() {
		return roomName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getAttachName() {
		return attachName;
	}

	public int getPosition() {
		return position;
	}
}
