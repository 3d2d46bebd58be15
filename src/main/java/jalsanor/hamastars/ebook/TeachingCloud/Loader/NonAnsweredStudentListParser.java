/*
 * SAX handler that lists the UserID of each Student element in document order. The ID is read when
 * the start tag opens and added when the end tag closes; duplicates are kept. The list is created
 * once per handler and never cleared, so parsing a second document with the same instance appends
 * to the first result.
 */
package jalsanor.hamastars.ebook.TeachingCloud.Loader;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NonAnsweredStudentListParser extends DefaultHandler
{
	private String userID = "";
	
	private List<String> nonAnsweredStudentList = new ArrayList<String>();
	
	public NonAnsweredStudentListParser() 
	{
	}
	
	@Override
	public void startDocument() throws SAXException
	{
		
	}

	@Override
	public void endDocument() throws SAXException
	{
		
	}
	
	@Override
	public void startElement(String namespaceURI, String _name, String name, Attributes attrs) throws SAXException
	{
		if(name.equals("Student"))
		{
			// If the attribute is absent, SAX getValue returns null, and that null is added to the
			// list.
			userID = attrs.getValue("UserID");
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String name) throws SAXException
	{
		
		if(name.equals("Student"))
		{
			nonAnsweredStudentList.add(userID);
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		
	}
	
	public List<String> getNonAnsweredStudentList()
	{
		return nonAnsweredStudentList;
	}
}
