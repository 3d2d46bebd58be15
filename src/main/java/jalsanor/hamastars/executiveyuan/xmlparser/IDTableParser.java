package jalsanor.hamastars.executiveyuan.xmlparser;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads IDTable.dat, written by RoomIDConverter as &lt;Root&gt;&lt;ID RoomID="..." EncodedID="..." /&gt;...,
 * into a map from room ID to encoded ID.
 */
public class IDTableParser extends DefaultHandler 
{
	public HashMap<String, String> RoomIDTable = new HashMap<String, String>();

	@Override
	public void startElement(
			String namespaceURI, 
			String localName, 
			String fullName, 
			Attributes attributes) throws SAXException
	{
		if(fullName.equals("ID")) {
			RoomIDTable.put(attributes.getValue("RoomID"), attributes.getValue("EncodedID"));
		}
	}
}
