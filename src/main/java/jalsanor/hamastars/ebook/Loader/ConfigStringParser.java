package jalsanor.hamastars.ebook.Loader;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects only string elements into Dic, keyed by their name attribute.
 */
public class ConfigStringParser extends DefaultHandler  {

		StringBuffer buf ;
		String attributesName;
		String data;
		public HashMap<String, String> Dic;
		
		@Override
		public void startDocument() throws SAXException {
			buf = new StringBuffer();
			Dic = new HashMap<String, String>();
		}

		@Override
		public void endDocument() throws SAXException {

		}
		public void startPrefixMapping (String http, String atom) { };
		public void endPrefixMapping (String atom) { };

		@Override
		public void startElement(String namespaceURI, String localName, String fullName, Attributes attributes) throws SAXException {
			if(fullName.equals("string")==true){		
				attributesName = attributes.getValue("name");
				data = "";
			}
		}

		@Override
		public void endElement(String namespaceURI, String localName, String fullName) throws SAXException {
			// store the element's text under its name attribute
			if(fullName.equals("string")==true){
				// Stores the text collected since the element started. data is reset in startElement,
				// so an element without text stores an empty value.
				Dic.put(attributesName, data);
			}

		}
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// Each call appends to data, so a split text node is kept whole.
			data = data + buf.append(ch, start, length).toString();
			buf.replace(0, buf.length(),"");
		}

		
		//---將子項目依 keyvale組合成 hashMap ---//
		private HashMap<String, Object> attributeToHashMap(Attributes attributes) {
			HashMap<String, Object> dictionary = new HashMap<String, Object>();
			for(short i=0;i<attributes.getLength();i++)
			{
				dictionary.put(attributes.getQName(i), attributes.getValue(i));
			}
			return dictionary;
		}
}
