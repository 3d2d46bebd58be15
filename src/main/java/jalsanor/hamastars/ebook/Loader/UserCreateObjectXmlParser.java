/*
 * Builds, from a SAX parse, a map from page value to the user-created objects on that page, each
 * object being a map of its attributes. A ProcedureSlice element picks the page list, and each
 * UserCreateObject inside it adds one map. Points or IntegerPath children then add point data to
 * the most recent object as flattened int arrays. A SourceData element can also carry a Base64
 * payload that is decoded and written as a .dat file into the resource directory.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import jalsanor.hamastars.ebook.utility.FileOperation;

public class UserCreateObjectXmlParser extends DefaultHandler {
    /**
     * The object most recently started; Points and path data found later are attached to it.
     */
    private HashMap<String, Object> objHash;
    /**
     * Flattened coordinates of the current point run, X then Y for each point; for example, two
     * points give [10, 20, 30, 40].
     */
    private ArrayList<Integer> pointArray;
    private List<int[]> integerPathList;
    private List<HashMap<String, Object>> list;
    private HashMap<String, List<HashMap<String, Object>>> hashtable;

    public UserCreateObjectXmlParser(Context c) {
        hashtable = new HashMap<String, List<HashMap<String, Object>>>();


    }


    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if (qName.equals("SourceData")) {
            if (Config.noteXMLExtendSource) {
                HashMap<String, Object> fileEntry = attributeToHashTable(attributes);
                String extendFileName = fileEntry.get("XFileName").toString();
                // Swaps the extension for dat, so note.xml becomes note.dat; a name without a dot
                // becomes just dat, since lastIndexOf returns -1.
                extendFileName = extendFileName.substring(0, extendFileName.lastIndexOf(".")+1) + "dat";
                String extendDirectoryPath = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath;
                String extendFilePath = extendDirectoryPath + File.separator + extendFileName;
                // The payload is written only when the resolved path lies inside the resource
                // directory.
                if (isInsideDirectory(extendDirectoryPath, extendFilePath)) {
                    FileOperation.saveByteToFile(extendFilePath, Base64.decode(fileEntry.get("XFileNameBase64").toString(), Base64.DEFAULT));
                }
            }
        } else if (qName.equals("ProcedureSliceList")) {

        } else if (qName.equals("ProcedureSlice")) {
            // Null when the attribute is missing, which HashMap accepts as a key; slices with the
            // same page value share one list.
            String pageIndex = attributes.getValue("page");
            // One list per page value. Objects are appended to the list of the current slice's
            // page.
            list = hashtable.get(pageIndex);
            if (list == null) {
                list = new ArrayList<HashMap<String, Object>>();
                hashtable.put(pageIndex, list);
            }
        } else if (qName.equals("UserCreateObjectList")) {

        } else if (qName.equals("UserCreateObject")) {
            // Objects that appear before any ProcedureSlice have no page list and are skipped.
            if (list != null) {
                objHash = attributeToHashTable(attributes);
                list.add(objHash);
            }
        } else if (qName.equals("Points")) {
            pointArray = new ArrayList<Integer>();
        } else if (qName.equals("Point")) {
            // Coordinates are parsed as doubles and cast, which truncates toward zero: 12.7 gives
            // 12 and -3.9 gives -3.
            pointArray.add((int) Double.parseDouble(attributes.getValue("X")));
            pointArray.add((int) Double.parseDouble(attributes.getValue("Y")));
        } else if (qName.equals("StickyDraw.IntegerPathList")) {
            integerPathList = new ArrayList<int[]>();
        } else if (qName.equals("IntegerPath")) {
            // Each IntegerPath starts its own point list, which its Point children fill and which
            // becomes an int array at its end tag.
            pointArray = new ArrayList<Integer>();
        } else if (qName.equals("")) {
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (qName.equals("Points")) {
            // Point data needs an open object; data seen before any UserCreateObject is not
            // stored.
            if (objHash != null) {
                if (pointArray != null) {
                    int[] points = new int[pointArray.size()];
                    for (int i = 0; i < pointArray.size(); i++) {
                        points[i] = pointArray.get(i);
                    }
                    objHash.put("Points", points);
                }
            }
        }

        if (qName.equals("StickyDraw.IntegerPathList")) {
            if (objHash != null) {
                if (integerPathList != null) {

                    objHash.put("StickyDraw.IntegerPathList", integerPathList);
                }
            }
        }

        if (qName.equals("IntegerPath")) {
            if (objHash != null) {
                if (pointArray != null) {
                    int[] points = new int[pointArray.size()];
                    for (int i = 0; i < pointArray.size(); i++) {
                        points[i] = pointArray.get(i);
                    }

                    if (integerPathList != null) {
                        integerPathList.add(points);
                    }
                }
            }
        }
    }

    /**
     * StickyViewVisibility is stored as a Boolean, all other attributes as strings.
     */
    private HashMap<String, Object> attributeToHashTable(Attributes attributes) {
        HashMap<String, Object> dictionary = new HashMap<String, Object>();
        for (int i = 0; i < attributes.getLength(); i++) {
            // Only the exact string true yields Boolean true; values such as True or 1 yield
            // false.
            if (attributes.getQName(i).equals("StickyViewVisibility")) {
                if (attributes.getValue(i).equals("true")) {
                    dictionary.put(attributes.getQName(i), true);
                } else {
                    dictionary.put(attributes.getQName(i), false);
                }
            } else {
                dictionary.put(attributes.getQName(i), attributes.getValue(i));
            }
        }
        return dictionary;
    }

    private static boolean isInsideDirectory(String directoryPath, String filePath) {
        try {
            String base = new File(directoryPath).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            // Appending the separator keeps a sibling such as res2 from matching a base of res.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            // Any failure to resolve either path counts as outside the directory.
            return false;
        }
    }

    /**
     * User-created objects keyed by page.
     */
    public HashMap<String, List<HashMap<String, Object>>> getHashTable() {
        // Returns the live map, keyed by the page attribute string.
        return hashtable;
    }

}
