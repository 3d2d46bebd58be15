/*
 * Turns a login response into one nested map, LoginResult, built from element attributes only.
 * LoginState, MeetingData, DownloadFileList and HtmlContent are stored under their own keys in
 * LoginResult, and LoginState's attributes are also copied into public fields. Buttons are
 * collected only in buttonList. endElement clears the current meeting and attend list so that
 * nesting follows the document. A LoginResult element has to open first, since the branches that
 * put into LoginResult expect it to exist.
 */
package jalsanor.hamastars.executiveyuan.xmlparser;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.executiveyuan.RoomIDConverter;

public class LoginDataXmlParser extends DefaultHandler 
{
	final String DEV="LoginDataXmlParser";
	public String loginState;
	public String Name;
	public String Email;
	public String Message;
	private ArrayList<Object> meetingDataList;
	public ArrayList<HashMap<String, Object>> downloadFileList;
	public HashMap<String, Object> meetingDataDic;
	public ArrayList<HashMap<String, Object>> buttonList;
	public ArrayList<HashMap<String, Object>> htmlContentList;
	private HashMap<String, Object> loginStateDictionary;
	
	private ArrayList<Object> attendList;
	private StringBuffer buf;
	
	public HashMap<String, Object> LoginResult;
	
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
		String functionName = "startElement";
		if(fullName.equals("LoginResult")) {
			LoginResult = new HashMap<String, Object>();
		}
		else if(fullName.equals("LoginState")) {
			// The whole LoginState attribute map goes into LoginResult, while four of its
			// attributes are also copied into fields for direct access.
			loginStateDictionary = this.attributeToHashMap(attributes);
			this.loginState = attributes.getValue("State");
			this.Name = attributes.getValue("Name");
			this.Email = attributes.getValue("Email");
			this.Message = attributes.getValue("Message");
			LoginResult.put("LoginState", loginStateDictionary);
		}
		else if(fullName.equals("EnableButtonList")) {
			this.buttonList = new ArrayList<HashMap<String, Object>>();
		}
		else if(fullName.equals("Button")) {
			this.buttonList.add(this.attributeToHashMap(attributes));
		}
		else if(fullName.equals("MeetingData")) {
			// MeetingData's own attributes form meetingDataDic, and its Data and Meeting children
			// are appended to the list stored inside that same map under "meetingDataList".
			this.meetingDataDic = this.attributeToHashMap(attributes);
			this.meetingDataList = new ArrayList<Object>();
			this.meetingDataDic.put("meetingDataList", meetingDataList);
			LoginResult.put("MeetingData", meetingDataDic);
			// store the room ID and replace it with its encoded form
			if (meetingDataDic != null && meetingDataDic.containsKey("ID")) {
				RoomIDConverter.saveID(meetingDataDic.get("ID").toString());
				meetingDataDic.put("ID", RoomIDConverter.getEncodeID(meetingDataDic.get("ID")
						.toString()));
			}
		}
		else if(fullName.equals("Data")) {
			// Data and Meeting elements share meetingDataList, so the list can mix both kinds of
			// maps in document order.
			this.meetingDataList.add(this.attributeToHashMap(attributes));
		}
		else if(fullName.equals("Meeting")) {
			DebugMessage.informationLog(DEV, functionName, "Meeting");
			this.meetingDataDictionary = this.attributeToHashMap(attributes);
			this.meetingDataList.add(this.meetingDataDictionary);
		}
		else if(fullName.equals("AttendList")) {
			DebugMessage.informationLog(DEV, functionName, "AttendList");
			this.attendList = new ArrayList<Object>();
			// Outside an open Meeting, the new list is attached to nothing, and the Attend
			// elements that follow are collected into that unattached list.
			if(this.meetingDataDictionary != null) {
				this.meetingDataDictionary.put("AttendList", this.attendList);
			}
		}
		else if(fullName.equals("Attend")) {
			// attendList is set to null when an AttendList closes, so Attend elements outside an
			// AttendList are dropped.
			if(this.attendList != null) {
				this.attendList.add(this.attributeToHashMap(attributes));
			}
		}
		else if (fullName.equals("DownloadFileList")) {
			this.downloadFileList = new ArrayList<HashMap<String, Object>>();
			LoginResult.put("DownloadFileList", this.downloadFileList);
		}
		else if (fullName.equals("File")) {
			// File and ContentFile have no null guard, so their DownloadFileList or HtmlContent
			// parent must have opened earlier.
			this.downloadFileList.add(this.attributeToHashMap(attributes));
		}
		else if(fullName.equals("HtmlContent")) {
			this.htmlContentList = new ArrayList<HashMap<String, Object>>();
			LoginResult.put("HtmlContent", this.htmlContentList);
		}
		else if (fullName.equals("ContentFile")) {
			this.htmlContentList.add(this.attributeToHashMap(attributes));
		}
	}
	@Override
	public void endElement(
			String namespaceURI, 
			String localName, 
			String fullName) throws SAXException 
	{
		// Resetting on close keeps meetingDataDictionary pointing only at the Meeting that is
		// currently open.
		if(fullName.equals("Meeting")) {
			this.meetingDataDictionary = null;
		}
		if(fullName.equals("AttendList")) {
			this.attendList = null;
		}
	}
	@Override
	public void characters(char[] chars, int start, int length) throws SAXException 
	{
	}
	private HashMap<String, Object> attributeToHashMap(
			Attributes attributes)
	{
		HashMap<String, Object> dictionary = new HashMap<String, Object>();
		// Maps each attribute's qualified name to its string value; an element with no attributes
		// gives an empty map.
		for (short i=0; i<attributes.getLength(); i++)
		{
			dictionary.put(attributes.getQName(i), attributes.getValue(i));
		}
		return dictionary;
	}
}
