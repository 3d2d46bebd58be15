/*
 * SAX handler that turns a bookmark outline into nested maps. A Bookmark element starts a fresh
 * BookmarkList; each Chapter adds a map of its attributes with Depth 0 and its own
 * SubChapterkList; each SubChapter adds its attribute map, with the current Depth, to the latest
 * chapter's list.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BookMarkXmlParser extends DefaultHandler {

	final String DEV = "BookMarkXmlParser";
	Context context;
	int depth;
	public ArrayList<Object> BookmarkList;
	public ArrayList<Object> SubChapterkList;

	public BookMarkXmlParser(Context con) {
		Log.d(DEV, "BookListParser");
		this.context = con;
	}

	public void startDocument() throws SAXException {
		Log.d(DEV, "startDocument");
	}

	public void endDocument() throws SAXException {
		Log.d(DEV, "endDocument");
	}

	public void startElement(String namespaceURI, String localName,
			String fullName, Attributes attributes) throws SAXException {

		if (fullName.equals("Bookmark")) {
			BookmarkList=new ArrayList<Object>();
		}else if(fullName.equals("Chapter")){
			depth =0;
			HashMap<String, Object>  ChapterDic= attributeToHashMap(attributes);
			ChapterDic.put("Depth", depth);
			BookmarkList.add(ChapterDic);
			SubChapterkList=new ArrayList<Object>();
			ChapterDic.put("SubChapterkList", SubChapterkList);
		}else if(fullName.equals("SubChapter")){
			// Depth rises at each SubChapter start and falls at its end, so siblings get 1 and a
			// SubChapter inside another gets 2, yet both land in the same flat list of their
			// chapter.
			depth++;
			HashMap<String, Object>  ChapterDic= attributeToHashMap(attributes);
			ChapterDic.put("Depth", depth);
			SubChapterkList.add(ChapterDic);
		}
	}

	public void endElement(String namespaceURI, String localName, String fullName)
			throws SAXException {
		if(fullName.equals("SubChapter")){
			depth --;
		}
	}

	private HashMap<String, Object> attributeToHashMap(Attributes attributes) {
		HashMap<String, Object> dictionary = new HashMap<String, Object>();

		for (short i = 0; i < attributes.getLength(); i++)
			dictionary.put(attributes.getQName(i), attributes.getValue(i));
		return dictionary;
	}

}
