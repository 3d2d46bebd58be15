/*
 * Fills text-position data into an existing list of GeneralProcedureSlice objects during a SAX
 * parse. Each ProcedureSlice element is matched by order to the next list entry. Inside it,
 * TextPosition elements become maps of their left and top attributes plus a content entry from
 * character data. At the slice's end tag, the gathered maps and the TextPositionList attributes
 * are set on that slice. Position data is collected only while
 * Main.controller.buttonController.searchEngineButton is non-null.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;

public class TextLocationXmlPaser extends DefaultHandler {


    String DEV = "IndexXmlPaser";
    private Context activity;

    private List<GeneralProcedureSlice> ProcedureSliceList;
    private GeneralProcedureSlice procedureSlice = null;
    /**
     * Index of the next slice to take; the nth ProcedureSlice element maps to the nth list entry,
     * so the list needs at least as many entries as the document has slices.
     */
    private int count;

    private HashMap<String,Object> textPositionDictionary;
    private List<HashMap<String,Object>> textPositionDictionaryArray;
    private HashMap<String,Object> textPositionDictionaryArrayAttribute;

    /**
     * True between a TextPosition start tag and its end tag, so character data outside a position
     * is not stored.
     */
    private boolean inTextPosition = false;

    int i =0;
    public TextLocationXmlPaser(Context c,List<GeneralProcedureSlice> ProcedureSliceList) {


        activity = c;
        count = 0;
        this.ProcedureSliceList = ProcedureSliceList;

    }

    public void startDocument() throws SAXException {

    }

    public void endDocument() throws SAXException {

    }



    public void characters(char[] ch, int start, int length) throws SAXException {

        if(inTextPosition){
            textPositionDictionary.put("content", new String(ch,start,1));
        }
    }

    // 依序取出對應的ProcedureSlice，並收集其中的TextPosition資料
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

        if( qName.compareTo("ProcedureSlice") == 0) {

            procedureSlice = ProcedureSliceList.get(count);
            count++;

        }else if( qName.compareTo("TextPositionList") == 0 ) {

            if(Main.controller.buttonController.searchEngineButton !=null) {

                textPositionDictionaryArray = new ArrayList<HashMap<String,Object>>();
                textPositionDictionaryArrayAttribute = attributeToHashMap(atts);
            }

        }else if( qName.compareTo("TextPosition") == 0 ){

            if(Main.controller.buttonController.searchEngineButton !=null) {

                textPositionDictionary = PDFTextattributeToHashMap(atts);
                inTextPosition = true;
            }
        }
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

        if(qName.equals("TextPosition")) {


            if(Main.controller.buttonController.searchEngineButton !=null){

                inTextPosition = false;

                // A position that received no character data has no content key and is dropped.
                if(textPositionDictionary.containsKey("content"))
                 textPositionDictionaryArray.add(textPositionDictionary);
            }

        }else if( qName.compareTo("ProcedureSlice") == 0 ) {


            // 將文字位置資料設定到目前的ProcedureSlice
          if(textPositionDictionaryArray!=null && !textPositionDictionaryArray.isEmpty())
          {

              // Slices whose position list came out empty or was never created keep whatever
              // text-position data they already had.
              procedureSlice.setTextPositionDictionaryArray(textPositionDictionaryArray);
              procedureSlice.setTextPositionDictionaryArrayAttribute(textPositionDictionaryArrayAttribute);
          }
          // Cleared after every slice so that one slice's positions never carry over into the
          // next.
          textPositionDictionaryArray = null;
          textPositionDictionaryArrayAttribute = null;
        }

    }

    private HashMap<String,Object> attributeToHashMap(Attributes attributes){
        HashMap<String,Object> dictionary = new HashMap<String,Object>();


        for(short i=0; i<attributes.getLength(); i++) {
            dictionary.put(attributes.getQName(i), attributes.getValue(i));
        }

        return dictionary;
    }

    /**
     * Keeps only the left and top attributes; for example, left 10, top 20 and width 5 give a map
     * of just left=10 and top=20.
     */
    private HashMap<String,Object> PDFTextattributeToHashMap(Attributes attributes){
        HashMap<String,Object> dictionary = new HashMap<String,Object>();


        for(short i=0; i<attributes.getLength(); i++) {

            if(attributes.getQName(i).equals("left") || attributes.getQName(i).equals("top"))
               dictionary.put(attributes.getQName(i), attributes.getValue(i));
        }

        return dictionary;
    }

    //有沒有Dictionary回傳的資料，false->null
    public boolean hasTextPositionDictionary(){

         // Becomes true once any TextPosition has been read and is never reset, so it stays true
         // for the rest of the parse.
         return textPositionDictionary !=null;

    }

}
