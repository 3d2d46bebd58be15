package jalsanor.hamastars.ebook.TeachingCloud.Loader;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that gathers the attributes of each Answer element, in document order, into a list
 * of string maps. The list is created when an AnswerList element starts, so a later AnswerList
 * replaces an earlier one. getAnswerList returns null if no AnswerList element was seen.
 */
public class AnswerListParser extends DefaultHandler {

	private ArrayList<HashMap<String, Object>> answerList;
	private HashMap<String, Object> answer;

	public AnswerListParser() {

	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void startElement(String namespaceURI, String _name, String name, Attributes attrs) throws SAXException {

		// Matches on the qualified name, the third SAX argument.
		if (name.equals("AnswerList"))
			answerList = new ArrayList<HashMap<String, Object>>();
		else if (name.equals("Answer")) {
			answer = attributeToHashMap(attrs);
			answerList.add(answer);
		}
	}

	@Override
	public void endElement(String namespaceURI, String _name, String name) throws SAXException {

	}

	/**
	 * Copies every attribute under its qualified name; the values are strings even though the map
	 * type allows Object.
	 */
	private HashMap<String, Object> attributeToHashMap(Attributes atts) {
		HashMap<String, Object> dic = new HashMap<String, Object>();
		for (short i = 0; i < atts.getLength(); i++)
			dic.put(atts.getQName(i), atts.getValue(i));
		return dic;
	}

	public ArrayList<HashMap<String, Object>> getAnswerList() {
		return answerList;
	}
}
