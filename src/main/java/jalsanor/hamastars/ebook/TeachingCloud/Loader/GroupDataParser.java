/*
 * SAX handler that keeps the attributes of a Group element as a map from qualified name to value.
 * If several Group elements appear, the last one replaces the others; if none appears, getGroup
 * returns null.
 */
package jalsanor.hamastars.ebook.TeachingCloud.Loader;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GroupDataParser extends DefaultHandler {
	
	private HashMap<String,Object> group;
	
	public GroupDataParser(){
		
	}

	@Override
	public void startDocument() throws SAXException {
		
	}

	@Override
	public void endDocument() throws SAXException {
		
	}

	@Override
	public void startElement(String namespaceURI, String _name, String name, Attributes attrs) throws SAXException {
		
		if(name.equals("Group"))
		{
			group = attributeToHashMap(attrs);
		}
	}

	@Override
	public void endElement(String namespaceURI, String _name, String name) throws SAXException {
		
	}
	
	private HashMap<String, Object> attributeToHashMap(Attributes atts)
	{
		HashMap<String, Object> dic = new HashMap<String, Object>();
		// Copies every attribute of the element, with no filtering by name.
		for(short i=0; i<atts.getLength(); i++)
		{
			dic.put(atts.getQName(i), atts.getValue(i));
		}
		return dic;
	}
	
	public HashMap<String,Object> getGroup() {
		return group;
	}
}
