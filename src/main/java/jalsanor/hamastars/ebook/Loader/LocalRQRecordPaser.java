/*
 * Parses a question list with SAX, where all the work happens in startElement and the other
 * callbacks do nothing. A "Questions" element's attributes become one map, and each later
 * "Question" element's attributes become a map appended to a list. Both getters return null until
 * a "Questions" element has been seen. A "Question" that comes before any "Questions" throws a
 * NullPointerException, because the list does not exist yet.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** 題庫題目的 */

@SuppressWarnings("unused")
public class LocalRQRecordPaser extends DefaultHandler {

	String DEV = "QuestionBaseXmlPaser";
	
    private HashMap<String, Object> questionDic;
    private ArrayList<Object> questionList;
    private Context activity; 
    
    public LocalRQRecordPaser(Context activity){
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
    	
     	// A second "Questions" element replaces the dictionary and starts an empty list, so any
     	// questions collected before it are dropped.
     	if (fullName.equals("Questions")){
            this.questionDic = attributeToHashMap(attributes);
            this.questionList = new ArrayList<Object>();
        } else if(fullName.equals("Question")){
            // Each "Question" is stored as its own attribute map, in document order.
            this.questionList.add(attributeToHashMap(attributes)) ;
        }
    }
    
    

    @Override
    public void  endElement(String namespaceURI, String localName, String fullName)throws SAXException{
    	
    }
    
    
    /**
     * Keys are the attributes' qualified names and values are their String values. If two
     * attributes share a name, the later one overwrites the earlier one.
     */
    private  HashMap<String, Object> attributeToHashMap(Attributes attributes) {
        HashMap<String , Object> dictionary=new HashMap<String , Object>();
        for(short i=0;i<attributes.getLength();i++){
                dictionary.put(attributes.getQName(i), attributes.getValue(i));
        }
        return dictionary;
    }
    
    public ArrayList<Object> getQuestionList(){
    	return this.questionList ;
    }
    

    
    public HashMap<String, Object> getQuestionDic(){
    	return this.questionDic;
    }
    
	
	
    

}
