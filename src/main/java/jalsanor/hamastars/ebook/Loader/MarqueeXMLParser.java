/*
 * Parses marquee messages with SAX. A "HamaeBook" element creates the list, and each
 * "MarqueeMessage" element's attributes become a map appended to it in document order.
 * getMarqueeList returns null if no "HamaeBook" was seen. A "MarqueeMessage" before any
 * "HamaeBook" throws a NullPointerException.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

@SuppressWarnings("unused")
public class MarqueeXMLParser extends DefaultHandler{

	String DEV = "MarqueeXMLParser";
	
	/**
	 * Stays null until the first "HamaeBook" start tag.
	 */
	private List<Object> marqueeList = null;
	/**
	 * Holds only the most recently added message, and that same map is also in the list.
	 */
	private HashMap<String, Object> marquee ;
    private Context activity; 
    
    public MarqueeXMLParser(Context activity){
        this.activity = activity; 
    }

    
    @Override
      public void startDocument() throws SAXException {}

    @Override
      public void endDocument() throws SAXException {}

    @Override
      public void characters(char[] ch, int start, int length) throws SAXException {}

    @Override
      public void startElement(String namespaceURI, String localName, String fullName, Attributes attributes) throws SAXException {
		
    	// Each "HamaeBook" element starts a fresh list, so a second one drops the messages
    	// collected earlier.
    	if (fullName.equals("HamaeBook")) {
    		marqueeList = new ArrayList<Object>();
    	} else if (fullName.equals("MarqueeMessage")) {
    		marquee = attributeToHashMap(attributes);
    		marqueeList.add(marquee);
    	}
    }
    
    

    @Override
      public void  endElement(String namespaceURI, String localName, String fullName)throws SAXException{
    	
    }
    
    
    /**
     * Copies each attribute into the map, keyed by qualified name and holding its String value.
     */
    private  HashMap<String, Object> attributeToHashMap(Attributes attributes) {
        HashMap<String , Object> dictionary=new HashMap<String , Object>();
        for(short i=0;i<attributes.getLength();i++){
                dictionary.put(attributes.getQName(i), attributes.getValue(i));
        }
        return dictionary;
    }
    
    public List<Object> getMarqueeList(){
    	return this.marqueeList ;
    }

	
}
