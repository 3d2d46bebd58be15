/*
 * Reads a meeting-data response from element attributes, ignoring element text. startElement keeps
 * the State attribute of LoginState and collects each Meeting as an attribute map in
 * meetingDataList, with its Attend entries nested under "AttendList". File elements go into
 * downloadFileList, which is kept separately and not placed inside any meeting. Nothing is reset
 * when an element closes, so an AttendList attaches to the most recent Meeting, and each child
 * needs its parent list element opened first.
 */
package jalsanor.hamastars.executiveyuan.xmlparser;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MeetingDataXmlParser extends DefaultHandler 
{
	public String loginState;
	public ArrayList<Object> meetingDataList;
	public ArrayList<HashMap<String, Object>> downloadFileList;

	private ArrayList<Object> attendList;
	private StringBuffer buf;
	
	@Override 
	public void startDocument() throws SAXException 
	{	
	}
	@Override
	public void endDocument() throws SAXException {
	}
	@Override
	public void startPrefixMapping(String prefix, String uri) {
	}
	@Override
	public void endPrefixMapping(String prefix) {
	}
	private HashMap<String, Object> meetingDataDictionary;
	@Override
	public void startElement(
			String namespaceURI, 
			String localName, 
			String fullName, 
			Attributes attributes) throws SAXException
	{
		if(fullName.equals("LoginState")) {
			this.loginState = attributes.getValue("State");
		}
		else if(fullName.equals("MeetingData")) {
			// A new list is created for each MeetingData, so only the last MeetingData element's
			// meetings remain.
			this.meetingDataList = new ArrayList<Object>();
		}
		else if(fullName.equals("Meeting")) {
			this.meetingDataDictionary = this.attributeToHashMap(attributes);
			this.meetingDataList.add(this.meetingDataDictionary);
		}
		else if(fullName.equals("AttendList")) {
			this.attendList = new ArrayList<Object>();
			this.meetingDataDictionary.put("AttendList", this.attendList);
		}
		else if(fullName.equals("Attend")) {
			this.attendList.add(this.attributeToHashMap(attributes));
		}
		else if (fullName.equals("DownloadFileList")) {
			// This list is read only through the field, since it is not stored in any meeting map.
			this.downloadFileList = new ArrayList<HashMap<String, Object>>();
		}
		else if (fullName.equals("File")) {
			this.downloadFileList.add(this.attributeToHashMap(attributes));
		}
	}
	@Override
	public void endElement(
			String namespaceURI, 
			String localName, 
			String fullName) throws SAXException 
	{
		return;
	}
	@Override
	public void characters(char[] chars, int start, int length) throws SAXException 
	{
	}
	private HashMap<String, Object> attributeToHashMap(
			Attributes attributes)
	{
		HashMap<String, Object> dictionary = new HashMap<String, Object>();
		// Each attribute's qualified name maps to its string value; an element with no attributes
		// yields an empty map.
		for (short i=0; i<attributes.getLength(); i++)
		{
			dictionary.put(attributes.getQName(i), attributes.getValue(i));
		}
		return dictionary;
	}
}
