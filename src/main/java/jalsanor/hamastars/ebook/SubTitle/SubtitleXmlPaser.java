/*
 * SAX handler that reads a subtitle XML document into a map from page number to subtitle text and
 * records the language given on the root element. Each ProcedureSlice start tag keeps its value
 * and page attributes in fields. The matching end tag stores them, so if two slices share a page,
 * the later text wins.
 */
package jalsanor.hamastars.ebook.SubTitle;

import android.content.Context;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SubtitleXmlPaser extends DefaultHandler {

	private static final String TAG = "SubtitleXmlPaser";
	/**
	 * Holds the current slice's attributes from start tag to end tag.
	 */
	private int page = 0;
	private String subtitle = "";
	private String language = "";
	private HashMap<Integer, String> subtitleDictionary;

	public SubtitleXmlPaser(Context context) {
		subtitleDictionary  = new HashMap<Integer, String>();
	}
	@Override 
	public void startDocument() throws SAXException {
		
	}
	@Override 
	public void endDocument() throws SAXException {
		
	}
	@Override 
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) 
												throws SAXException{
				
		// Matches on localName, not qName as the other handlers do.
		if(localName.equals("Hamastar.Subtitle")){

			language = atts.getValue("lang");
		}
		else if (localName.equals("ProcedureSlice")) {
	
			subtitle = atts.getValue("value");
			// A missing or non-numeric page attribute throws NumberFormatException and stops the
			// parse; slices stored before that point remain in the map.
			page = Integer.parseInt(atts.getValue("page")); 
		}
	}
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

		if(localName.equals("ProcedureSlice")){
			subtitleDictionary.put(page, subtitle);
		}
	}
	@Override 
	public void characters(char[] ch, int start, int length) throws SAXException {

	}
	public HashMap<Integer, String> getSubtitleDictionary(){
		 
		return subtitleDictionary;
	}
	public String getLanguage(){
		
		return language;
	}
}
