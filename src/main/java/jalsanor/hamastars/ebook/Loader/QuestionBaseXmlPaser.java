/*
 * Builds one nested map for a question bank from SAX start and end tags. The "QuestionBase"
 * attributes form the root map. A "TrueFalse" section map holds "trueFalseList", a list of
 * question attribute maps. A "SingleChoice" section map holds "singleChoiceList", where each
 * question map has a "ChoiceList" of choice maps. A "MultipleChoice" section keeps only its own
 * attributes. Each child element is attached to the most recently opened parent of its kind, and
 * the section maps are attached to the root only when "QuestionBase" closes.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** 題庫的 */

@SuppressWarnings("unused")
public class QuestionBaseXmlPaser extends DefaultHandler {

	String DEV = "QuestionBaseXmlPaser";
	
    private HashMap<String, Object> QuestionBaseDictionary;        
    private HashMap<String, Object> trueFalseDictionary;    
    private HashMap<String, Object> singleChoiceDictionary;    
    private HashMap<String, Object> multipleChoiceDictionary;    
    
    /**
     * This is the same list object stored in trueFalseDictionary, so each later add shows up in
     * that map.
     */
    private List<HashMap<String, Object>> trueFalseList;    
    
    private List<Object> singleChoiceList;    
    private List<Object> multipleChoiceList;    
    
    /**
     * Belongs to the most recent "SingleChoiceQuestion"; "Choice" elements are appended here.
     */
    private List<HashMap<String, Object>> ChoiceList; 
    
    /**
     * Holds only the most recently parsed choice.
     */
    private HashMap<String, Object> Choice;    
    
    
    private Context activity; 
    
    
    public QuestionBaseXmlPaser(Context activity){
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
		
    	if (fullName.equals("QuestionBase")) {
    		QuestionBaseDictionary = attributeToHashMap(attributes);
    	} else if(fullName.equals("TrueFalse")) {
    		trueFalseDictionary = attributeToHashMap(attributes);	
    		trueFalseList = new ArrayList<HashMap<String, Object>>();
    		// The list is stored in the map before it is filled; because the map holds a reference
    		// to it, the questions added later are visible through the map.
    		trueFalseDictionary.put("trueFalseList", trueFalseList);
    	} else if(fullName.equals("SingleChoice")) {
    		singleChoiceDictionary = attributeToHashMap(attributes);
    		singleChoiceList = new ArrayList<Object>();
    		singleChoiceDictionary.put("singleChoiceList", singleChoiceList);
    	} else if (fullName.equals("MultipleChoice")) {
    		// Only the attributes are kept; no list is created and no element adds questions to
    		// this section.
    		multipleChoiceDictionary = attributeToHashMap(attributes);
    	} 
    	else if (fullName.equals("TrueFalseQuestion")) {    //是非題	
    		// Needs an earlier "TrueFalse" element, or trueFalseList is null and this throws.
    		trueFalseList.add(attributeToHashMap(attributes));
    	} 
    	
    	else if (fullName.equals("SingleChoiceQuestion")) {
    		
    		HashMap<String, Object> singleCQ = attributeToHashMap(attributes);
    		// Each single-choice question gets a fresh list, so every "Choice" up to the next
    		// question belongs to this one.
    		ChoiceList =  new ArrayList<HashMap<String, Object>>();
 
    		singleCQ.put("ChoiceList", ChoiceList);
    		
    		// Needs an earlier "SingleChoice" element, or singleChoiceList is null and this
    		// throws.
    		singleChoiceList.add(singleCQ) ;
    		
    	} else if (fullName.equals("Choice")) {
    		Choice = attributeToHashMap(attributes);
    		// A "Choice" before any "SingleChoiceQuestion" throws, because ChoiceList is null.
    		ChoiceList.add(Choice);
    	}
    }
    
    

    @Override
      public void  endElement(String namespaceURI, String localName, String fullName)throws SAXException{
    	
    	if (fullName.equals("TrueFalse")) {

    	} else if(fullName.equals("SingleChoice")) {
    	
    	} else if (fullName.equals("QuestionBase")) {
    		
    		// A section missing from the document leaves its key absent rather than null. Section
    		// fields are not reset at the start of a document, so a handler that is reused without
    		// release() can carry sections over from an earlier parse.
    		if (this.trueFalseDictionary != null) {
    			QuestionBaseDictionary.put("trueFalseDictionary", trueFalseDictionary);    	
    		}

    		if ( this.singleChoiceDictionary != null) {
    			QuestionBaseDictionary.put("singleChoiceDictionary", singleChoiceDictionary);
    		}

    		if (this.multipleChoiceDictionary != null) {
    			QuestionBaseDictionary.put("multipleChoiceDictionary", multipleChoiceDictionary);    
    		}		
    	} 
    }
    
    
    /**
     * Copies each attribute into the map, keyed by qualified name and holding its String value; a
     * repeated name keeps the last value.
     */
    private  HashMap<String, Object> attributeToHashMap(Attributes attributes) {
        HashMap<String , Object> dictionary=new HashMap<String , Object>();
        for(short i=0;i<attributes.getLength();i++){
                dictionary.put(attributes.getQName(i), attributes.getValue(i));
        }
        return dictionary;
    }
    
    /**
     * Before "QuestionBase" closes, this map has no section keys yet.
     */
    public HashMap<String, Object> getQuestionBaseDictionary(){
    	return this.QuestionBaseDictionary ;
    }
    

    /**
     * Drops every reference this handler holds, so the getter returns null afterwards, and the
     * next parse starts without sections from an earlier one.
     */
    public void release() {
    	QuestionBaseDictionary = null; 	        
        trueFalseDictionary = null;     
        singleChoiceDictionary = null;   
        multipleChoiceDictionary = null;   
        
        trueFalseList = null;   
        
        singleChoiceList = null;   
        multipleChoiceList = null;    
        
        ChoiceList = null; 
        
        Choice = null;    
    }
    
	
	
    

}
