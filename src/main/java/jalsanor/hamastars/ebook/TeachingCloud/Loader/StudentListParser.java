package jalsanor.hamastars.ebook.TeachingCloud.Loader;

import java.util.LinkedHashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds an ordered map from each Student element's UserID to its UserName. Both
 * attributes are read when the start tag opens and stored when the end tag closes. Because
 * LinkedHashMap keeps the position of a key's first insertion, a repeated UserID keeps its
 * original position but takes the later name.
 */
public class StudentListParser extends DefaultHandler
{
	private String userID = "";
	private String userName = "";
	
	/**
	 * Insertion order is kept, so getStudentList iterates in document order.
	 */
	private LinkedHashMap<String, String> studentList = new LinkedHashMap<String, String>();
	
	public StudentListParser() 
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
			userID = attrs.getValue("UserID");
			userName = attrs.getValue("UserName");
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String name) throws SAXException
	{
		
		if(name.equals("Student"))
		{
			studentList.put(userID, userName);
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		
	}
	
	public LinkedHashMap<String, String> getStudentList()
	{
		return studentList;
	}
}
