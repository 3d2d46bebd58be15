/*
 * Collects attributes from an OPF package document as a SAX handler. It builds a map with three
 * lists of attribute maps: metaItemList from meta elements, itemList from manifest items and
 * spineItemList from the spine and its itemrefs. Text content is ignored, and the map is read
 * through getOPFResult once parsing ends.
 */
package jalsanor.hamastars.ebook.EPubReader.Loader;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OPFParser extends DefaultHandler {
    
    final String DEV = "OPFParser";

    /**
     * Keys are metaItemList, itemList and spineItemList, each added when its container start tag
     * is seen.
     */
    private HashMap<String, Object> opfResult = null;

    private HashMap<String, Object> item = null;
    private ArrayList<HashMap<String,Object>> itemList = null;

    private HashMap<String, Object> spineItem = null;
    private ArrayList<HashMap<String,Object>> spineItemList = null;

    private HashMap<String, Object> metaItem = null;
    private ArrayList<HashMap<String,Object>> metaItemList = null;

    public OPFParser() {
        opfResult = new HashMap<String, Object>();
    }

    @Override
    public void startDocument() throws SAXException {

    }

    @Override
    public void endDocument() throws SAXException {

    }

    @Override
    public void startElement(String namespaceURI, String localName,
                             String fullName, Attributes attributes) throws SAXException {
        // Matches on the qualified name, so a prefixed tag such as opf:item falls through every
        // branch.
        if (fullName.equals("metadata")) {
            metaItemList = new ArrayList<HashMap<String,Object>>();
            opfResult.put("metaItemList", metaItemList);
        } else if (fullName.equals("meta")) {
            metaItem = attributeToHashMap(attributes);
            // A meta must come after the metadata start tag, since metaItemList is null until
            // then; the same holds for item after manifest and itemref after spine.
            metaItemList.add(metaItem);
        } else if (fullName.equals("manifest")) {
            itemList = new ArrayList<HashMap<String,Object>>();
            opfResult.put("itemList", itemList);
        } else if (fullName.equals("item")) {
            item = attributeToHashMap(attributes);
            itemList.add(item);
        } else if (fullName.equals("spine")) {
            spineItemList = new ArrayList<HashMap<String,Object>>();
            opfResult.put("spineItemList", spineItemList);

            // The spine element's own attributes become entry 0, so itemref entries start at index
            // 1.
            spineItem = attributeToHashMap(attributes);
            spineItemList.add(spineItem);
        } else if (fullName.equals("itemref")) {
            spineItem = attributeToHashMap(attributes);
            spineItemList.add(spineItem);
        }
    }

    /**
     * Each attribute becomes an entry keyed by qualified name with its string value.
     */
    private HashMap<String, Object> attributeToHashMap (Attributes attributes) {

        HashMap<String, Object> dictionary = new HashMap<String, Object>();
        for (short i = 0; i < attributes.getLength(); ++i) {
            dictionary.put(attributes.getQName(i), attributes.getValue(i));
        }

        return dictionary;

    }

    @Override
    public void endElement(String namespaceURI, String localName, String fullName) throws SAXException {

    }

    public HashMap<String, Object> getOPFResult () {
        return opfResult;
    }

}
