/*
 * Reads a skill-test XML document into a nested structure built only from attributes. A Datas
 * element starts the language list, each Lang map gets a ClassList, each Class map gets a
 * LevelList, and each Level adds its attribute map to the latest class. getLangList returns the
 * result after parsing.
 */
package jalsanor.hamastars.ebook.Loader;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SkillTestXmlParser extends DefaultHandler {

	private ArrayList<Object> langList;
	private HashMap<String, Object> LangDictionary;
	private ArrayList<Object> classList;
	private HashMap<String, Object> classDictionary;
	private ArrayList<HashMap<String, Object>> levelList;
	
	
    public SkillTestXmlParser(){
    	
    }
    
	@Override
	public void startDocument() throws SAXException {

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

	@Override
	public void startElement(String namespaceURI, String localName,
			String fullName, Attributes attributes) throws SAXException {
		// A second Datas element starts a new list, dropping the languages read so far.
		if (fullName.equals("Datas")) {
			langList = new ArrayList<Object>();
		}else if(fullName.equals("Lang")){
			LangDictionary = attributeToHashMap(attributes);
			
			// A Lang element must follow a Datas start tag, because it appends to langList.
			langList.add(LangDictionary);
			
			classList = new ArrayList<Object>();
			LangDictionary.put("ClassList",classList);
		}else if(fullName.equals("Class")){
			// Classes attach to the most recent Lang, and levels to the most recent Class; this
			// follows document order only, and element nesting is not checked.
			classDictionary = attributeToHashMap(attributes);
			classList.add(classDictionary);
			levelList = new ArrayList<HashMap<String,Object>>();
			classDictionary.put("LevelList",levelList);
			
		}else if(fullName.equals("Level")){
		
			levelList.add(attributeToHashMap(attributes));
		}

	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {

	}

	/**
	 * Element text is ignored; only attributes are kept.
	 */
	@Override
	public void characters(char[] chars, int start, int length)
			throws SAXException {
		

	}

	/**
	 * Null until a Datas element has been parsed.
	 */
	public ArrayList<Object> getLangList() {
		return langList;
	}
	
	/**
	 * Keys are qualified attribute names and values are their strings, in a new map for each
	 * element.
	 */
	private HashMap<String, Object> attributeToHashMap(Attributes attributes) {
		HashMap<String, Object> dictionary = new HashMap<String, Object>();
		for (short i = 0; i < attributes.getLength(); i++) {
			dictionary.put(attributes.getQName(i), attributes
					.getValue(i));
		}
		return dictionary;
	}
}
