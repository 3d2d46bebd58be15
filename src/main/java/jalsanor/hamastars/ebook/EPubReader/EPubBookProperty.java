/*
 * Builds the reading order of an unpacked EPUB from its OPF package file. setPageUrlList parses
 * the OPF with OPFParser, then walks the spine and looks up each idref among the manifest items.
 * It turns each match into an absolute, URL-decoded file path and keeps it only if that path
 * resolves inside the book folder. It fills two lists: linear spine documents only, and every
 * spine document. Readers get the lists and the OPF folder through the getters, so setPageUrlList
 * must run before them.
 */
package jalsanor.hamastars.ebook.EPubReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import jalsanor.hamastars.ebook.EPubReader.Loader.OPFParser;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class EPubBookProperty
{
    private static final String TAG = "EPubBookProperty";

    //保存解压缩文件的路径
    private String bookFolderPath = null;
    //opf文件位置
    private String opfFilePath = null;
    //opf文件所在的文件夹路径
    public String opfFileFolderPath = null;
    //opf文件中的项目列表及值
    private List<String> pageUrlList = null;
    /**
     * Every accepted spine document, including linear="no" ones; pageUrlList holds only the linear
     * ones. Both keep spine order and are null until setPageUrlList runs.
     */
    private List<String> allPageUrlList = null;
    //opf解析结果
    public HashMap<String, Object> opfResult = null;
    public ArrayList<Object> tocResult = null;
    public boolean isTocNcx = false;


    /**
     * Works from the parameter, not the bookFolderPath field, which only setBookFolderPath sets.
     * Both lists are replaced on every call, even when it fails.
     */
    public void setPageUrlList(String bookFolderPath)
    {
        String functionName = "setPageUrlList";
        DebugMessage.functionLog(TAG, functionName);

        SAXParserFactory saxFactory = null;
        OPFParser opfParser = null;
        BufferedReader bufferedReader = null;

        try
        {
            //opf文件
            opfFilePath = EPubUtility.getOpfFilePath(bookFolderPath);

            // Keeps the trailing separator so manifest hrefs can be appended as they are, e.g.
            // "/data/book/OEBPS/content.opf" gives "/data/book/OEBPS/".
            opfFileFolderPath = opfFilePath.substring(0, opfFilePath.lastIndexOf(File.separator) + 1);

            File tempFile = new File(opfFilePath);

            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(tempFile), "UTF-8"));

            //浏览文件，分析文件
            saxFactory = SAXParserFactory.newInstance();

            opfParser = new OPFParser();

            try
            {
                // The SAX parser reads the file itself by path. If parsing throws, the error is
                // logged and opfResult keeps its previous value; when that is null, the get below
                // throws and the outer catch leaves both lists empty.
                saxFactory.newSAXParser().parse(tempFile, opfParser);

                opfResult = opfParser.getOPFResult();
            }
            catch (Exception e)
            {
                android.util.Log.e(TAG, e.toString());
            }

            ArrayList<HashMap<String, Object>> opfItemList = (ArrayList<HashMap<String, Object>>) opfResult.get("itemList");
            ArrayList<HashMap<String, Object>> opfItemRefList = (ArrayList<HashMap<String, Object>>) opfResult.get("spineItemList");
            pageUrlList = new ArrayList<String>();
            allPageUrlList = new ArrayList<String>();

            for (int i = 0; i < opfItemRefList.size(); i++)
            {
                if (opfItemRefList.get(i).containsKey("idref") == true)
                {
                    for (int j = 0; j < opfItemList.size(); j++)
                    {
                        // Linear scan of the manifest for each spine entry, so the first item
                        // whose id equals the idref wins; spine entries without an idref are
                        // skipped.
                        if (opfItemList.get(j).get("id").equals(opfItemRefList.get(i).get("idref")) == true)
                        {
                            String pageUrl = opfItemList.get(j).get("href").toString();
                            pageUrl = opfFileFolderPath + pageUrl;

                            try {
                                // hrefs are URL-encoded relative paths, so "Text/ch%201.xhtml"
                                // becomes ".../OEBPS/Text/ch 1.xhtml"; URLDecoder also turns '+'
                                // into a space.
                                pageUrl = java.net.URLDecoder.decode(pageUrl, "UTF-8");
                            } catch (java.io.UnsupportedEncodingException e) {}

                            // A href that climbs out of the book folder (for example through "..")
                            // drops this spine entry from both lists; the outer loop goes on with
                            // the next one.
                            if (!isInsideFolder(pageUrl, bookFolderPath))
                            {
                                break;
                            }

                            // Only an explicit linear="no" keeps a document out of the paged
                            // reading order; a missing attribute counts as linear.
                            if (opfItemRefList.get(i).containsKey("linear") == false || !opfItemRefList.get(i).get("linear").equals("no"))
                            {
                                pageUrlList.add(pageUrl);
                            }

                            allPageUrlList.add(pageUrl);
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, including a missing OPF file, leaves both lists empty rather than null,
            // so callers can still take size() safely.
            DebugMessage.informationLog(TAG, functionName, e.getMessage());
            pageUrlList = new ArrayList<String>();
            allPageUrlList = new ArrayList<String>();
        }
        finally
        {
            if (bufferedReader != null)
            {
                try {bufferedReader.close();} catch (IOException e) {}
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The appended separator
     * stops "/books/a2/x" from passing for base "/books/a". Any IOException counts as outside.
     */
    private static boolean isInsideFolder(String path, String folderPath)
    {
        try
        {
            String base = new File(folderPath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(basePrefix);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    //set book folder path
    public void setBookFolderPath(String bookFolderPath)
    {
        this.bookFolderPath = bookFolderPath;
    }

    //get book folder path
    public String getBookFolderPath()
    {
        return this.bookFolderPath;
    }

    //get opf file folder path
    public String getOpfFileFolderPath()
    {
        return this.opfFileFolderPath;
    }

    public List<String> getPageUrlList()
    {
        return this.pageUrlList;
    }

    public List<String> getAllPageUrlList()
    {
        return this.allPageUrlList;
    }
}
