/*
 * Reads a conference file listing with SAX. A ConferenceFiles element starts a new list and
 * supplies the room name and watermark alpha. Each MeetingFileInfo element's attributes become one
 * map added to that list. Element text and end tags are ignored.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConferenceFilesXmlParser extends DefaultHandler {

		final String DEV = "ConferenceFilesXmlParser";
		private HashMap<String, Object>	MeetingFileInfo;
		/**
		 * Stays null until a ConferenceFiles element starts, so a MeetingFileInfo before it would
		 * throw NullPointerException.
		 */
		private ArrayList<HashMap<String, Object>> conferenceFilesList = null;
		public String	RoomName;
		private float	WaterMarkAlpha=0.0f;
		private Context activity;
		
		public ConferenceFilesXmlParser(Context motherActivity) {
			activity = motherActivity;
		}

		@Override
		public void startDocument() throws SAXException {
		
		}

		@Override
		public void endDocument() throws SAXException {

		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
		}

		@Override
		public void startElement(String namespaceURI, String localName, String fullName, Attributes attributes) throws SAXException {
			// A second ConferenceFiles element replaces the list and discards earlier entries.
			if(fullName.equals("ConferenceFiles") == true){
				conferenceFilesList = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < attributes.getLength(); i++) {
					if (attributes.getLocalName(i).equals("RoomName"))
						RoomName = attributes.getValue(i);
					else if (attributes.getLocalName(i).equals("WaterMarkAlpha"))
						WaterMarkAlpha = Float.valueOf(attributes.getValue(i)).floatValue();
				}
			}
			else if(fullName.equals("MeetingFileInfo")==true)
			{
				MeetingFileInfo = this.attributeToHashMap(attributes);
				conferenceFilesList.add(MeetingFileInfo);
			}
		}

		@Override
		public void endElement(String namespaceURI, String localName, String fullName) throws SAXException {
		}

		
		//---將子項目依 keyvale組合成 hashMap ---//
		private HashMap<String, Object> attributeToHashMap(Attributes attributes) {
			HashMap<String, Object> dictionary = new HashMap<String, Object>();
			for(short i=0;i<attributes.getLength();i++)
			{
				// Keys are qualified attribute names, and values stay as strings.
				dictionary.put(attributes.getQName(i), attributes.getValue(i));
			}
			return dictionary;
		}
		
		public ArrayList<HashMap<String, Object>>  getConferenceFilesList(){
			return conferenceFilesList;
		}
		public float getWaterMarkAlpha(){
			// Scales the stored 0–100 value to a fraction, so 80 returns 0.8. It returns 0 when
			// the attribute was absent.
			return WaterMarkAlpha/100;
		}

}
