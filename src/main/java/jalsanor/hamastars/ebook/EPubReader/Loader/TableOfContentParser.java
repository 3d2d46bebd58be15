/*
 * Builds the table of contents from either an NCX file or an EPUB 3 nav document. The choice comes
 * from a scan of the manifest list already parsed into EPubReader.ePubBookProperty.opfResult and
 * is recorded in isTocNcx. The NCX path returns a flat list of maps with playOrder, text and src;
 * the nav path returns a tree of maps with href, title and an optional nextLayer list. Both read
 * files through a DOM builder with external entity and DTD loading switched off, and prefix links
 * with opfFileFolderPath.
 */
package jalsanor.hamastars.ebook.EPubReader.Loader;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import jalsanor.hamastars.ebook.EPubReader.EPubReader;

public class TableOfContentParser {

    final String DEV = "TableOfContentParser";

    public TableOfContentParser () {

    }

    /**
     * Returns null when no manifest item matches; the first matching item in manifest order
     * decides the format.
     */
    public static ArrayList<Object> getToc () throws Exception {

        ArrayList<Object> toc = null;
        ArrayList<HashMap<String, Object>> itemList = (ArrayList<HashMap<String, Object>>)EPubReader.ePubBookProperty.opfResult.get("itemList");

        for (int i = 0; i < itemList.size(); ++i) {
            // An NCX is found only when href is exactly toc.ncx.
            if (itemList.get(i).containsKey("href") && itemList.get(i).get("href").equals("toc.ncx")) {
                EPubReader.ePubBookProperty.isTocNcx = true;
                toc = getTocNcx(EPubReader.ePubBookProperty.opfFileFolderPath + "toc.ncx");
                break;
            } else if ((itemList.get(i).containsKey("properties") && itemList.get(i).get("properties").equals("nav"))) {
                EPubReader.ePubBookProperty.isTocNcx = false;
                // The nav href is taken relative to the OPF folder.
                toc = getTocNav(EPubReader.ePubBookProperty.opfFileFolderPath + itemList.get(i).get("href"));
                break;
            }
        }

        return toc;

    }

    // 關閉外部實體與外部 DTD 的載入，平台不支援的設定則略過
    private static void disableExternalEntities (DocumentBuilderFactory factory) {

        // SAX and Xerces feature names for external general entities, external parameter entities
        // and external DTD loading.
        String[] features = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        };
        for (String feature : features) {
            // Each feature is set on its own, so one the platform rejects leaves the rest applied.
            try {
                factory.setFeature(feature, false);
            } catch (ParserConfigurationException e) {
                // 不支援此設定時沿用預設值
            }
        }

    }

    // 以關閉外部實體的解析器讀入檔案，讀完即關閉串流
    private static Document parseDocument (String fileName) throws Exception {

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        disableExternalEntities(factory);

        DocumentBuilder builder = factory.newDocumentBuilder();
        // Try-with-resources closes the stream whether or not parsing throws.
        try (InputStream inStream = new FileInputStream(fileName)) {
            return builder.parse(inStream);
        }

    }

    // toc.ncx
    private static ArrayList<Object> getTocNcx (String fileName) throws Exception {

        ArrayList<Object> navPointList = new ArrayList<>();

        Document document = parseDocument(fileName);

        // Matches navPoints at every depth in document order, so nested entries come out in one
        // flat list.
        NodeList nodeList = document.getDocumentElement().getElementsByTagName("navPoint");

        for (int i = 0; i < nodeList.getLength(); i++) {
            HashMap<String, String> navPoint = new HashMap<>();
            Element nodeElement = (Element) nodeList.item(i);
            navPoint.put("playOrder", nodeElement.getAttribute("playOrder"));

            NodeList childrenNodeList = nodeList.item(i).getChildNodes();
            // Only direct children of the navPoint are checked, so a nested navPoint's label is
            // not picked up here.
            for (int j = 0; j < childrenNodeList.getLength(); ++j) {

                if (childrenNodeList.item(j).getNodeName().equals("navLabel")) {

                    NodeList labelChildrenNodeList = childrenNodeList.item(j).getChildNodes();
                    for (int k = 0; k < labelChildrenNodeList.getLength(); ++k) {
                        // Only the first text child of navLabel is kept.
                        if (labelChildrenNodeList.item(k).getNodeName().equals("text")) {
                            navPoint.put("text", labelChildrenNodeList.item(k).getTextContent());
                            break;
                        }
                    }

                } else if (childrenNodeList.item(j).getNodeName().equals("content")) {

                    Element contentElement = (Element)childrenNodeList.item(j);
                    // A navPoint with no content child gets no src key.
                    navPoint.put("src", EPubReader.ePubBookProperty.opfFileFolderPath + contentElement.getAttribute("src"));

                }

            }

            navPointList.add(navPoint);

        }

        return navPointList;

    }



    // nav.xhtml
    private static ArrayList<Object> getTocNav (String fileName) throws Exception {

        Document document = parseDocument(fileName);

        // Only the first nav element is read; the document must contain one, or rootNode is null.
        NodeList nodeList = document.getDocumentElement().getElementsByTagName("nav");

        Node rootNode = nodeList.item(0);

        return getTocNavTree(rootNode.getChildNodes());

    }

    /**
     * Recursive walk that returns a list for the first ol among the given nodes, or null for an
     * empty list, no ol, or a hidden ol.
     */
    private static ArrayList<Object> getTocNavTree (NodeList nodeList) throws Exception {

        if (nodeList != null && nodeList.getLength() > 0) {

            ArrayList<Object> objectList = null;

            for (int i = 0; i < nodeList.getLength(); ++i) {

                if (nodeList.item(i).getNodeName().equals("ol")) {

                    // A hidden ol drops its whole branch, and at the top level it makes the result
                    // null.
                    if (((Element)nodeList.item(i)).hasAttribute("hidden")) {
                        return null;
                    } else {
                        objectList = new ArrayList<>();
                    }

                    NodeList orderList = nodeList.item(i).getChildNodes();

                    for (int j = 0; j < orderList.getLength(); ++j) {

                        if (orderList.item(j).getNodeName().equals("li")) {

                            HashMap<String, Object> object = new HashMap<>();

                            NodeList attrList = orderList.item(j).getChildNodes();

                            // The first a child gives both href and title; a span that comes first
                            // gives only the title.
                            for (int k = 0; k < attrList.getLength(); ++k) {

                                if (attrList.item(k).getNodeName().equals("a")) {

                                    Element nodeElement = (Element) attrList.item(k);
                                    object.put("href", EPubReader.ePubBookProperty.opfFileFolderPath + nodeElement.getAttribute("href"));
                                    object.put("title", attrList.item(k).getTextContent());
                                    break;

                                } else if (attrList.item(k).getNodeName().equals("span")) {

                                    object.put("title", attrList.item(k).getTextContent());
                                    break;

                                }

                            }

                            // Recursing on the li's children picks up a nested ol as nextLayer.
                            ArrayList<Object> nextObjectList = getTocNavTree(attrList);
                            if (nextObjectList != null) {
                                object.put("nextLayer", nextObjectList);
                            }

                            objectList.add(object);

                        }

                    }

                    // Only the first ol among siblings is read.
                    break;

                }

            }

            return objectList;

        }

        return null;

    }

}
