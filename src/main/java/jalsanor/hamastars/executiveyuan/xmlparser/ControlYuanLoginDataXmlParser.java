/*
 * Builds meeting data from a login response using element attributes only, since element text is
 * ignored. startElement copies the State and Name attributes of LoginState into fields and turns
 * each Meeting, Attend and File element into a map of its attributes. Attend and File lists are
 * nested inside the current meeting map under "AttendList" and "downloadFileList". Callers read
 * the public fields after parsing, and the document must open each parent before its children
 * (MeetingData before Meeting, Meeting before AttendList or DownloadFileList), because those
 * fields start out null.
 */
package jalsanor.hamastars.executiveyuan.xmlparser;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ControlYuanLoginDataXmlParser extends DefaultHandler 
{
	public String loginState;
	public String Name;
	public ArrayList<Object> meetingDataList;
	public ArrayList<HashMap<String, Object>> downloadFileList;

	private ArrayList<Object> attendList;
	private StringBuffer buf;
	public ArrayList<HashMap<String, Object>> buttonList;
	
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
			this.Name = attributes.getValue("Name");
		}
		else if(fullName.equals("MeetingData")) {
			// Each MeetingData start replaces the list, so a second MeetingData element discards
			// the meetings collected before it.
			this.meetingDataList = new ArrayList<Object>();
		}
		else if(fullName.equals("Meeting")) {
			// endElement never clears this field, so a later AttendList or DownloadFileList
			// attaches to whichever Meeting was opened last.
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
			this.downloadFileList = new ArrayList<HashMap<String, Object>>();
			// Callers must look up this list under the exact key "downloadFileList", which is
			// cased differently from "AttendList".
			this.meetingDataDictionary.put("downloadFileList", this.downloadFileList);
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
