/*
 * Collects the attributes of each Note element into a list of maps during a SAX parse. A NoteList
 * element starts a new list, each following Note adds one map of its attribute names to string
 * values, and getNoteList hands the list back once parsing ends; character data and closing tags
 * are ignored.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StringXMLParser extends DefaultHandler {
    String DEV = "StringXMLParser";
    private Context activity;

    /**
     * Stays null until a NoteList element is seen, so getNoteList returns null for a document
     * without one.
     */
    private List<Object> noteList = null;

    private HashMap<String, Object> note;
    private String Name;

    private boolean inTextPosition = false;

    public StringXMLParser(Context c) {

        activity = c;
    }

    public void startDocument() throws SAXException {

    }

    public void endDocument() throws SAXException {

    }



    // NoteList 建立清單，每個 Note 的屬性轉成 HashMap 加入清單
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) throws SAXException {

        // A second NoteList element replaces the list, dropping the notes gathered before it.
        if (qName.equals("NoteList")) {
            noteList = new ArrayList<Object>();
        } else if (qName.equals("Note")) {
            note = attributeToHashMap(atts);
            noteList.add(note);
        }


    }

    public void characters(char[] ch, int start, int length)
            throws SAXException {


    }

    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {

    }

    private HashMap<String, Object> attributeToHashMap(Attributes attributes) {
        HashMap<String, Object> dictionary = new HashMap<String, Object>();


        for (short i = 0; i < attributes.getLength(); i++) {
            dictionary.put(attributes.getQName(i), attributes.getValue(i));
        }

        return dictionary;
    }

    // 回傳Note的清單
    public List<Object> getNoteList() {

        return this.noteList;
    }



}
