/*
 * Flattens bool and string elements into Dic, keyed by each element's name attribute. The value is
 * the element's text kept as a string, so a bool stores text such as "true". startDocument
 * replaces Dic, so read it only after parsing ends.
 */
package jalsanor.hamastars.ebook.Loader;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigParser extends DefaultHandler  {

		final String DEV = "ConfigParser";
		/**
		 * Used only as scratch space: it is emptied after each characters call.
		 */
		StringBuffer buf ;
		String attributesName;
		String data;
		public HashMap<String, Object> Dic;
		
		@Override
		public void startDocument() throws SAXException {
			buf = new StringBuffer();
			Dic = new HashMap<String, Object>();
		}

		@Override
		public void endDocument() throws SAXException {

		}
		public void startPrefixMapping (String http, String atom) { };
		public void endPrefixMapping (String atom) { };

		@Override
		public void startElement(String namespaceURI, String localName, String fullName, Attributes attributes) throws SAXException {
			// bool and string elements: reset the collected text and remember the name attribute
			if(fullName.equals("bool")==true){
				data = "";		
				// A missing name attribute gives a null key.
				attributesName = attributes.getValue("name");
			}
			else if(fullName.equals("string")==true){
				data = "";		
				attributesName = attributes.getValue("name");
			}
		}

		@Override
		public void endElement(String namespaceURI, String localName, String fullName) throws SAXException {
			// store the collected text under the element's name attribute
			if(fullName.equals("bool")==true){
				// A repeated name overwrites the earlier value.
				Dic.put(attributesName, data);
			}
			else if(fullName.equals("string")==true){
				Dic.put(attributesName, data);
			}
				
		}
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// Text arrives in pieces and each piece is appended, so split text stays whole until
			// the element ends.
			data = data + buf.append(ch, start, length).toString();
			buf.replace(0, buf.length(),"");
		}

		
		//---將子項目依 keyvale組合成 hashMap ---//
		private HashMap<String, Object> attributeToHashMap(Attributes attributes) {
			// Copies each attribute into a map keyed by its qualified name.
			HashMap<String, Object> dictionary = new HashMap<String, Object>();
			for(short i=0;i<attributes.getLength();i++)
			{
				dictionary.put(attributes.getQName(i), attributes.getValue(i));
			}
			return dictionary;
		}
}
