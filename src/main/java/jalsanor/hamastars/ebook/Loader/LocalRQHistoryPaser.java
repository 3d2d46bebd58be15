/*
 * Collects quiz history during a SAX parse. A QuizHistory element starts a new list, and each Quiz
 * element adds a map from its attributes' qualified names to their string values. getHistoryList
 * returns null until a QuizHistory element has been seen.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LocalRQHistoryPaser extends DefaultHandler{
	String DEV = "LocalRQHistoryPaser";
	private Context activity;
	
	public LocalRQHistoryPaser(Context activity) {
		super();
		this.activity = activity;
	}

	private List<Object> historyList;
	
	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String fullName, Attributes attributes) throws SAXException {
        if (fullName.equals("QuizHistory")) {
        	// A second QuizHistory element replaces the list, dropping the entries gathered before
        	// it.
        	this.historyList = new ArrayList<Object>();
        }else if(fullName.equals("Quiz")){
        	// Quiz elements must follow a QuizHistory start tag, since that is where the list is
        	// created.
        	this.historyList.add(this.attributeToHashMap(attributes));
        }
	}

	@Override
	public void endElement(String namespaceURI, String localName, String fullName)
			throws SAXException {
	}
	
    private HashMap<String, Object> attributeToHashMap(final Attributes attributes) {
            final HashMap<String, Object> dictionary = new HashMap<String, Object>();
        for (short i=0;i<attributes.getLength();i++) {
        	dictionary.put(attributes.getQName(i) , attributes.getValue(i));
        }
        return dictionary;
    }
    
    public List<Object> getHistoryList(){
    	return this.historyList;
    }
}
