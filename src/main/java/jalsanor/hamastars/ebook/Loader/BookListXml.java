/*
 * Keeps one bookcase's book list in two parallel forms: a DOM document mirroring a booklist.dat
 * XML file, and an in-memory list of BookCache.BookXmlData entries ordered by Position. The
 * constructors load the file, or build an empty BookList root with BookNum 0 when loading gives
 * null. DecodeBookListXml caches the root, its Book nodes and BookNum, and DecodeAllBook turns
 * each Book node into an entry, dropping records whose file is gone. Most mutators change both the
 * list entry and the matching Book element, found by Position or FilePath, then call
 * WriteBackXmlFile when Config.isWriteBackBookListXML is set. DecodeBookListXml must run before
 * any method that reads BookNodeList or XmlRootElement.
 */
package jalsanor.hamastars.ebook.Loader;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;

public class BookListXml
{  
	/**
	 * Highest Position among decoded and appended entries, used to number new books. For example,
	 * after decoding Positions 1, 3 and 7 it is 7, so the next default AppendBook gives Position
	 * 8.
	 */
	private int BookPositionMax;
	
	/**
	 * Takes the category from the last path segment of Config.RootDirectoryPath, so "books/novels"
	 * gives "novels", and a path with no slash gives the whole string because lastIndexOf returns
	 * -1. The file is read through FliperBookCase.loader, so that loader must already be set.
	 */
	public BookListXml() {  
        Categories = Config.RootDirectoryPath.substring(Config.RootDirectoryPath.lastIndexOf("/")+1, Config.RootDirectoryPath.length());
        XmlFilePath = Config.SDCardRoot + File.separator +Config.RootDirectoryPath+File.separator+"booklist.dat";
        Log.d("eBag","XmlFilePath = "+XmlFilePath);
        XmlFile = new File(XmlFilePath);
        BookListDocument = FliperBookCase.loader.LoadXML(XmlFile);
        
        // A null document means no readable file. An empty one is built so that every later method
        // has a root and a Book node list to work on.
        if (BookListDocument==null){
        	try
            {// In the following Method call, first parameter is targetNamespace and 2nd is the qualified name of Document  
            	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            	DocumentBuilder builder = factory.newDocumentBuilder();
            	// With a null qualified name, DOM createDocument makes a document with no root
            	// element, which is why the BookList root is created and appended by hand below.
            	BookListDocument = builder.getDOMImplementation().createDocument(null, null, null);
            }
            catch (ParserConfigurationException e) {e.printStackTrace();}
           // Construct XmlRootElement 
            
           XmlRootElement = BookListDocument.createElement("BookList");  
           XmlRootElement.setAttribute("BookNum", "0");
           
           BookListDocument.appendChild(XmlRootElement);
           // Decoding the fresh root leaves BookNodeList empty and BookNum 0. DecodeAllBook is
           // skipped because there are no nodes to turn into entries.
           DecodeBookListXml(BookListDocument);
           
           if (Config.isWriteBackBookListXML)
               WriteBackXmlFile();
        }else{
           // Must come before DecodeAllBook, which iterates BookNodeList and reads XmlRootElement
           // set here.
           DecodeBookListXml(BookListDocument);
           DecodeAllBook();
        }
    }
	
	/**
	 * Expects a path containing "/booklist.dat". The category is the folder directly above it,
	 * e.g. "/sdcard/a/novels/booklist.dat" gives temp "/sdcard/a/novels" and category "novels". A
	 * path without that part makes indexOf return -1 and substring throw.
	 */
	public BookListXml(String XmlFilePath) {  
        String temp = XmlFilePath.substring(0, XmlFilePath.indexOf("/booklist.dat"));
        Categories = temp.substring(temp.lastIndexOf("/")+1, temp.length());
        Log.d(DEV, "BookListXml初始 XmlFilePath = "+XmlFilePath);
        this.XmlFilePath = XmlFilePath;
        XmlFile = new File(XmlFilePath);
        
        if(Config.bookCasePositionByIndex) {
        	
        }
        
        // Falls back to a new Loader built with null when the shared loader is not set, so this
        // constructor works on its own.
        if(FliperBookCase.loader != null) {
        	Log.d(DEV, "FliperBookCase.loader not null.");
        	BookListDocument = FliperBookCase.loader.LoadXML(XmlFile);
        }
        else {
        	Log.d(DEV, "FliperBookCase.loader is null.");
        	BookListDocument = (new Loader(null)).LoadXML(XmlFile);
        }
        
        if (BookListDocument!=null){
           DecodeBookListXml(BookListDocument);
           DecodeAllBook();
        }else{
        	Log.d(DEV, "產生Booklist.dat檔案");
        	try
            {// In the following Method call, first parameter is targetNamespace and 2nd is the qualified name of Document  
            	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            	DocumentBuilder builder = factory.newDocumentBuilder();
            	BookListDocument = builder.getDOMImplementation().createDocument(null, null, null);
            }
            catch (ParserConfigurationException e) {e.printStackTrace();}
           // Construct XmlRootElement 
            
           XmlRootElement = BookListDocument.createElement("BookList");  
           XmlRootElement.setAttribute("BookNum", "0");
           
           BookListDocument.appendChild(XmlRootElement);
           DecodeBookListXml(BookListDocument);
           
           if (Config.isWriteBackBookListXML)
               WriteBackXmlFile();
        }
    }
   
    /**
     * Returns the cached count. It is set from the root's BookNum attribute on decode and from the
     * list size after appends and removals, and is not recomputed here.
     */
    public int BookNumber() { 
    	return BookNum;
    	}
    
    public void setBookNumber(int BookNum)
    {
    	this.BookNum = BookNum;
    }
    
    /**
     * Indexes the list in its current order, which is ascending Position after DecodeAllBook sorts
     * it. An index outside the list throws IndexOutOfBoundsException.
     */
    public BookCache.BookXmlData getBook(int index) 
    {
    	Log.d(DEV, DEV+".getBook BookXmlDataList.getLength()="+BookXmlDataList.size());
    	return BookXmlDataList.get(index);
    }
    
    public String getCategories() {
    	return Categories;
    }
    
    /**
     * Linear scan that returns the first entry with the given Position, or null when none has it.
     */
    public BookCache.BookXmlData getBookByPos(int pos) 
    {
    	for (int i = 0; i < BookXmlDataList.size(); i++)
    	{
    		Log.d("eBagBookMark", "BookList.get("+i+").Position="+BookXmlDataList.get(i).Position);
    		if (BookXmlDataList.get(i).Position == pos)
    		{
    			return BookXmlDataList.get(i);
    		}
    			
    	}
    	return null;
    }
    
    public BookCache.BookXmlData getBookByPath(String path) 
    {
    	for (int i = 0; i < BookXmlDataList.size(); i++)
    	{	
    		// TextUtils.equals treats two nulls as equal and a null against a string as unequal,
    		// so a null path does not throw here, unlike the compareTo searches below.
    		if (TextUtils.equals(BookXmlDataList.get(i).FilePath, path))
    		{
    			
    			return BookXmlDataList.get(i);
    		}
    	}
    	return null;
    }
   
    public boolean isInBookCase(String FilePath)
    {
    	for (int i = 0; i < BookXmlDataList.size(); i++)
    	{
    		// Exact string match on FilePath. It gives the same answer as isPathExist, without the
    		// logging.
    		if (BookXmlDataList.get(i).FilePath.compareTo(FilePath)==0)
    		{
    			
    			return true;				
    		}
    	}
    	return false;
    }  
    
   /**
    * Builds BookXmlDataList from the Book nodes decoded earlier. Nodes whose file is missing are
    * not added. Their stored paths are collected and then removed from booklist.dat one by one,
    * and the surviving entries are sorted by Position. BookPositionMax ends as the largest
    * Position kept.
    */
   public void DecodeAllBook()
    { 
	   Log.d(DEV, DEV+".DecodeAllBook start");
   		int i;
   		int j;
   		
   		BookPositionMax = 0;
   		
   		
        for (i = 0; i < BookNodeList.getLength(); i++)
        {        	
        	// These are global config flags, so every node in one call goes through the same
        	// branch.
        	if ( Config.isEBagCombineEBook || Config.isEBagInBookMark) 
        	{
        		Log.d(DEV, "isEBagCombineEBook or isEBagInBookMark is true");
        		
        		String FilePath = ((Element) BookNodeList.item(i)).getAttribute("FilePath");
        		File tempFile = new File(FilePath);
        		// Only this branch checks the raw stored path with File.exists, so a file in any
        		// folder counts as present.
        		if (!tempFile.exists()) {
        			deleteTargetFilePath.add(((Element) BookNodeList.item(i)).getAttribute("FilePath"));
        		} else
        		{
        			BookCache.BookXmlData data = new BookCache.BookXmlData();
            		data.FilePath = ((Element) BookNodeList.item(i)).getAttribute("FilePath");
            		// A missing Position attribute reads as an empty string, which makes parseInt
            		// throw NumberFormatException. Boolean.parseBoolean gives true only for "true"
            		// in any letter case, so a missing IsBookMark becomes false.
            		data.Position = Integer.parseInt(((Element) BookNodeList.item(i)).getAttribute("Position"));
            		data.ParentBookCase = ((Element) BookNodeList.item(i)).getAttribute("ParentBookCase");
            		data.IsBookMark = Boolean.parseBoolean(((Element) BookNodeList.item(i)).getAttribute("IsBookMark"));
            		// Descriptive fields are read only in full-information mode. Otherwise they
            		// keep whatever BookXmlData sets by default.
            		if (Config.isBookListAllInfomation)
            		{
                		data.BookName = ((Element) BookNodeList.item(i)).getAttribute("BookName");
                    	data.Author = ((Element) BookNodeList.item(i)).getAttribute("Author");
                    	data.Outline = ((Element) BookNodeList.item(i)).getAttribute("Outline");
                    	data.Introduction = ((Element) BookNodeList.item(i)).getAttribute("Introduction");
                    	data.ImageIconPath = ((Element) BookNodeList.item(i)).getAttribute("ImageIconPath");
            		}
            		BookXmlDataList.add(data);
            		BookPositionMax = Math.max(BookPositionMax, data.Position);
        		}
        		
        	} else 
        	{
        		Log.d(DEV, "isEBagCombineEBook and isEBagInBookMark is false");
        		// DOM getAttribute returns an empty string, not null, for an absent attribute, so
        		// every Book node enters this block.
        		if (((Element) BookNodeList.item(i)).getAttribute("FilePath")!=null)
        		{  
					String eBookFilePath = ((Element) BookNodeList.item(i)).getAttribute("FilePath");
                	
    	        	// Keeps the stored path from a fixed marker folder onward and puts
    	        	// Config.lcde.mycp_data_dir in front of it. A stored path without that marker
    	        	// makes indexOf return -1 and substring throw.
    	        	if(Config.isNewtonkids ) 
    	        	{
    	            	
    	        		String currentPath = eBookFilePath;
    	                currentPath = currentPath.substring(currentPath.indexOf("/hamastar/Enewton"));
    	                
    	            	eBookFilePath = Config.lcde.mycp_data_dir + currentPath;
    	            }
        			
    	        	// Paths in this mode skip the existence check and are always kept. Other paths
    	        	// must be direct children of the bookcase root, as FilePathExist checks.
    	        	if (!Config.isNewtonkids && !FilePathExist(eBookFilePath) )
    	        	{
    	        		Log.d(DEV, "is not Newtonkids and FilePath not exist, path = "+eBookFilePath);
    	        		
        				// The raw attribute value is queued, not the rewritten path, because
        				// modifyBookListFile matches it against the FilePath attribute in the
        				// file.
        				deleteTargetFilePath.add(((Element) BookNodeList.item(i)).getAttribute("FilePath"));
        				
        			}
            		else{
            			Log.d(DEV, "isNewtonkids or FilePathExist.");
            			
            			BookCache.BookXmlData data = new BookCache.BookXmlData();
                		// Stores the possibly rewritten path. ParentBookCase is not read in this
                		// branch, so it stays at its BookXmlData default.
                		data.FilePath = eBookFilePath;
                		data.Position = Integer.parseInt(((Element) BookNodeList.item(i)).getAttribute("Position"));
                		data.IsBookMark = Boolean.parseBoolean(((Element) BookNodeList.item(i)).getAttribute("IsBookMark"));
                		if (Config.isBookListAllInfomation)
                		{
                    		data.BookName = ((Element) BookNodeList.item(i)).getAttribute("BookName");
                        	data.Author = ((Element) BookNodeList.item(i)).getAttribute("Author");
                        	data.Outline = ((Element) BookNodeList.item(i)).getAttribute("Outline");
                        	data.Introduction = ((Element) BookNodeList.item(i)).getAttribute("Introduction");
                        	data.ImageIconPath = ((Element) BookNodeList.item(i)).getAttribute("ImageIconPath");
                        	// Meeting fields are read only when both full-information and
                        	// conference modes are on.
                        	if(Config.conferenceBookcase) {
                        		data.AttachName = ((Element) BookNodeList.item(i)).getAttribute("AttachName");
                        		data.CategoryName = ((Element) BookNodeList.item(i)).getAttribute("CategoryName");
                        		data.RoomName = ((Element) BookNodeList.item(i)).getAttribute("RoomName");
                        	}
                		}
                		
                		BookXmlDataList.add(data);
                		BookPositionMax = Math.max(BookPositionMax, data.Position);
                		
                		Log.d(DEV, "DecodeAllBook()  data.FilePath = "+data.FilePath);
            		}
        			
        			
        		}
        	}
        }
        
        
        
      // Each missing path triggers its own reload and rewrite of booklist.dat through
      // modifyBookListFile.
      for (j = 0; j < deleteTargetFilePath.size(); j++) {//刪掉不存在電子圖書的xml記錄
    	  Log.d("booklist.dat", "booklist路徑:"+XmlFile.toString()+" 目標路徑:"+deleteTargetFilePath.get(j));
    	  modifyBookListFile(XmlFile.toString(), deleteTargetFilePath.get(j));
        }
      
      // After modifyBookListFile runs, XmlRootElement points at the root of the reloaded document,
      // so this count reflects those removals.
      Log.d(DEV, "After DecodeAllBook: BookNum = "+Integer.parseInt(XmlRootElement.getAttribute("BookNum")));
      // Sorting here is what lets getBook and SwapElement treat list order as display order, with
      // the lowest Position first.
      Collections.sort(BookXmlDataList, new CompBook());
    }
  
  // Logs the current order of the book list
  public void ShowBookListOrder()
    {
	  Log.d("BookInfo", "=========新排序=========BookList.Number="+BookNum);  	
  	 for (int i=0; i < BookXmlDataList.size(); i++)
  	 {
  		Log.d("BookInfo",i+": "+BookXmlDataList.get(i).FilePath+"  Position="+BookXmlDataList.get(i).Position);
  		 
  	 }
  	Log.d("BookInfo", "==================");
    }
    
    /**
     * Lists only the direct children of the bookcase root and compares their full path strings
     * exactly. With root "/sdcard/books", "/sdcard/books/a.epub" matches an existing file, but
     * "/sdcard/books/sub/a.epub" and paths spelled differently never match. In meeting-hub mode
     * the root path is used as is, without SDCardRoot.
     */
    private boolean FilePathExist(String checkPath) {
    	File path;
    	if(Config.isMeetingHub) {
    		path = new File(Config.RootDirectoryPath+File.separator);
    	} else {
    		path = new File(Config.SDCardRoot+File.separator+Config.RootDirectoryPath+File.separator);
    	}
    	
		if(path.exists()) {
			Log.d(DEV, "path "+path.getAbsolutePath()+" is found, checkPath = "+checkPath);
			File[] fileList = path.listFiles();
			
			for (int i = 0; i < fileList.length; i++) {
				File thisFile = fileList[i];
				if(thisFile.toString().equals(checkPath) ) {
					Log.d(DEV, "target is found, "+thisFile.toString());
					return true;
				}
			
			}
		} else {
			Log.d(DEV, "path not found, "+path.getAbsolutePath());
		}
    	
    	return false;
    }
    
   /**
    * Caches the root, the live list of every Book element under it, and BookNum. A missing or
    * non-numeric BookNum attribute makes parseInt throw.
    */
   public void DecodeBookListXml(Document doc)
  {
        XmlRootElement = doc.getDocumentElement(); 
        BookNodeList = XmlRootElement.getElementsByTagName("Book"); 
        BookNum = Integer.parseInt(XmlRootElement.getAttribute("BookNum")); 
  }

    /**
     * AppendBook relies on this exact-string check on FilePath to reject duplicates.
     */
    public boolean isPathExist(String filePath)
    {
    	Log.d(DEV, "filePath="+filePath);
    	for (int i = 0; i < BookXmlDataList.size(); i++)
        {
            if (BookXmlDataList.get(i).FilePath.compareTo(filePath) ==0 )
            {
            	Log.d(DEV, "isPathExist "+i+"  "+BookXmlDataList.get(i).FilePath);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns false and changes nothing when the path is already listed. In put-first mode every
     * existing entry moves down one, e.g. Positions 1, 2, 3 become 2, 3, 4, and the new book takes
     * Position 1 at index 0. In index mode the caller's Position is kept and BookPositionMax is
     * not updated. Otherwise the book gets BookPositionMax + 1 and goes at the end.
     */
    public boolean AppendBook(BookCache.BookXmlData data) 
    {
        if (!isPathExist(data.FilePath))
        {
        	if(Config.downloadPutFirst) {
        		for (int i = 0; i < BookXmlDataList.size(); i++)
        			BookXmlDataList.get(i).Position++;
        		BookPositionMax++;
        		data.Position = 1;
        		BookXmlDataList.add(0, data);
        	} else if(Config.bookCasePositionByIndex) {
				BookXmlDataList.add(data);
			} else {
        		data.Position = ++BookPositionMax;
        		BookXmlDataList.add(data);
        	}
        	
            
            Log.d(DEV, "data.Position="+data.Position);
            
            // The new Book element mirrors the entry. Meeting attributes are written whenever
            // full-information mode is on, without the conference check that AppendBookMark
            // applies.
            Element e1 = BookListDocument.createElement("Book");
            e1.setAttribute("FilePath", data.FilePath);
            if (Config.isBookListAllInfomation)
            {
            	e1.setAttribute("BookName", data.BookName);
                e1.setAttribute("Author", data.Author);
                e1.setAttribute("Outline", data.Outline);
                e1.setAttribute("Introduction", data.Introduction);
                e1.setAttribute("ImageIconPath", data.ImageIconPath);
                e1.setAttribute("AttachName", data.AttachName);
                e1.setAttribute("CategoryName", data.CategoryName);
                e1.setAttribute("RoomName", data.RoomName);
            }
            e1.setAttribute("Position", ""+data.Position);
            e1.setAttribute("ParentBookCase", data.ParentBookCase);
            e1.setAttribute("IsBookMark", ""+data.IsBookMark);
            
            Log.d(DEV, "AppendBook()  FilePat="+data.FilePath+"  Position="+data.Position);
            
            
            if(Config.downloadPutFirst)
            {
            	
            	// Every Book node already in the document moves down one Position. This runs only
            	// in the put-first mode and before e1 is appended, so the new node is not
            	// shifted. The entries already in BookXmlDataList were moved the same way above.
            	for (int i = 0; i < BookNodeList.getLength(); i++)
            	{
            		if (((Element) BookNodeList.item(i)).getAttribute("Position")!=null)
            		{
            			int Position = Integer.parseInt(((Element) BookNodeList.item(i)).getAttribute("Position").toString());
            			((Element) BookNodeList.item(i)).setAttribute("Position", String.valueOf(Position+1));
            		}
            	} 
            }     
                
            // BookNum is taken from the list size rather than by incrementing the attribute, so
            // the file's count always matches the in-memory list after an append.
            XmlRootElement.appendChild(e1);
            XmlRootElement.setAttribute("BookNum", ""+BookXmlDataList.size());
            BookNodeList = XmlRootElement.getElementsByTagName("Book");
            BookNum = BookXmlDataList.size();
            
            
            if (Config.isWriteBackBookListXML)
            	WriteBackXmlFile();
            return true;
        }
        else
            return false;
    }
    
    
    /**
     * Unlike AppendBook, this does no duplicate check and always numbers the entry BookPositionMax
     * + 1. The XML ParentBookCase comes from Config.TargetBookcase, while the list entry keeps
     * data.ParentBookCase.
     */
    public void AppendBookMark(BookCache.BookXmlData data)
    {
    	
    	data.Position = ++BookPositionMax;
    	BookXmlDataList.add(data);
             
         Element e1 = BookListDocument.createElement("Book");
         e1.setAttribute("FilePath", data.FilePath);
         if (Config.isBookListAllInfomation)
         {
         	e1.setAttribute("BookName", data.BookName);
             e1.setAttribute("Author", data.Author);
             e1.setAttribute("Outline", data.Outline);
             e1.setAttribute("Introduction", data.Introduction);
             e1.setAttribute("ImageIconPath", data.ImageIconPath);
             if(Config.conferenceBookcase) {
            	 e1.setAttribute("AttachName", data.AttachName);
            	 e1.setAttribute("CategoryName", data.CategoryName);
                 e1.setAttribute("RoomName", data.RoomName);
             }
         }
         e1.setAttribute("Position", ""+data.Position);
         e1.setAttribute("ParentBookCase", Config.TargetBookcase);
         e1.setAttribute("IsBookMark", ""+data.IsBookMark);
         XmlRootElement.appendChild(e1);
         XmlRootElement.setAttribute("BookNum", ""+BookXmlDataList.size());
         
         BookNum = BookXmlDataList.size();
         
         Log.d("eBagMark", "加入電子書籤: FilePath:"+data.FilePath+"  BookNum="+BookNum+"  parentBookCase="+Config.TargetBookcase);
         
         if (Config.isWriteBackBookListXML)
         	WriteBackXmlFile();		
    }
    
    
    
    /**
     * Finds the entry by Position, replaces that list slot with the given object, and rewrites
     * every attribute of the first Book element with the same Position. When no Position matches,
     * nothing changes, but the file is still written back if write-back is on.
     */
    public void RefreshBookData(BookCache.BookXmlData data)
    {
    	
    	for (int i = 0; i < BookXmlDataList.size(); i++)
    	{
    		if (BookXmlDataList.get(i).Position == data.Position)
    		{
    			BookXmlDataList.set(i,data);
    			break;	
    		}
    			
    	}
    	
    	for (int i = 0; i < BookNodeList.getLength(); i++)
    	{
    		// Each node needs a numeric Position attribute, or parseInt throws while scanning.
    		if ( Integer.parseInt(((Element) BookNodeList.item(i)).getAttribute("Position"))==(data.Position))
    		{
    			((Element) BookNodeList.item(i)).setAttribute("FilePath", data.FilePath);
    			if (Config.isBookListAllInfomation)
    			{
	    			((Element) BookNodeList.item(i)).setAttribute("BookName", data.BookName);
	                ((Element) BookNodeList.item(i)).setAttribute("Author", data.Author);
	                ((Element) BookNodeList.item(i)).setAttribute("Outline", data.Outline);
	                ((Element) BookNodeList.item(i)).setAttribute("Introduction", data.Introduction);
	                ((Element) BookNodeList.item(i)).setAttribute("ImageIconPath", data.ImageIconPath);
	                if(Config.conferenceBookcase) {
		                ((Element) BookNodeList.item(i)).setAttribute("AttachName", data.AttachName);
		                ((Element) BookNodeList.item(i)).setAttribute("CategoryName", data.CategoryName);
		                ((Element) BookNodeList.item(i)).setAttribute("RoomName", data.RoomName);
	                }
    			}
                
                ((Element) BookNodeList.item(i)).setAttribute("Position", ""+data.Position);
                ((Element) BookNodeList.item(i)).setAttribute("ParentBookCase", data.ParentBookCase);
                ((Element) BookNodeList.item(i)).setAttribute("IsBookMark", ""+data.IsBookMark);
                
                Log.d("eBagBookMark", "寫入IsBookMark="+data.IsBookMark);
        		
        		Log.d("BookInfo", "RefreshBookData()  FilePath="+data.FilePath+"  Position="+data.Position); 
        		break;
    		}
    	}
        
    	 if (Config.isWriteBackBookListXML)
         	WriteBackXmlFile();
    	
    }
    
    /**
     * Returns the index in the current list order, or -1 when the path is absent. That index suits
     * getBook and SwapElement.
     */
    public int findIndexByFilePath(String filePath) {
    	for (int i = 0; i < BookXmlDataList.size(); i++)
    	{
    		if (BookXmlDataList.get(i).FilePath.compareTo(filePath)==0)
    		{
    			return i;
    		}
    	}
    	return -1;
    }
    
    
    //讓position1 <-> position2 index互換
    public void SwapElement(int index1, int index2)
    {    	
    	//先取這兩個index的position
    	
    	BookCache.BookXmlData tempIndex1 = BookXmlDataList.get(index1);
    	// Example: index1 holds A at Position 1 and index2 holds B at Position 5. A gets 5 and B
    	// gets 1, then the two objects trade slots, so each slot keeps its Position while the
    	// books change places.
    	int newIndex1Pos, newIndex2Pos;
    	newIndex1Pos = BookXmlDataList.get(index2).Position;
    	newIndex2Pos = BookXmlDataList.get(index1).Position;
    
    	BookXmlDataList.get(index1).Position = newIndex1Pos;
        //index2 <- index1-pos
        //index1 <- index2-pos
        
        BookXmlDataList.get(index2).Position = newIndex2Pos;
        
        // Changes only memory and the DOM. A caller that needs the swap saved must call
        // WriteBackXmlFile.
        BookXmlDataList.set(index1, BookXmlDataList.get(index2));        
        BookXmlDataList.set(index2, tempIndex1);
        
        for (int i = 0; i < BookNodeList.getLength(); i++)
        {
        	// The else-if lets each node change at most once. Two plain ifs would turn the node
        	// just set to newIndex2Pos back to newIndex1Pos when the second test matched its new
        	// value.
        	if ( Integer.parseInt(((Element) BookNodeList.item(i)).getAttribute("Position"))==(newIndex1Pos))
            {
            	((Element) BookNodeList.item(i)).setAttribute("Position", ""+newIndex2Pos);
            }
            else if( Integer.parseInt(((Element) BookNodeList.item(i)).getAttribute("Position"))==(newIndex2Pos))
            {
            	((Element) BookNodeList.item(i)).setAttribute("Position",""+newIndex1Pos);
            }    
        }  
        
        Log.d("swap", index1+": "+BookXmlDataList.get(index1).Position);
        Log.d("swap", index2+": "+BookXmlDataList.get(index2).Position);
    }
    
  //update ParentName
    public void UpdateParentName(String oldName, String newName)
    {
    	
    	// Renames every matching parent in both the list and the XML, not just the first.
    	for (int i = 0; i < BookXmlDataList.size(); i++)
    	{
    		if (BookXmlDataList.get(i).ParentBookCase.compareTo(oldName)==0)
   		     BookXmlDataList.get(i).ParentBookCase = newName;
    	}
    	for (int i = 0; i < BookNodeList.getLength(); i++)
        {
            if ( ((Element) BookNodeList.item(i)).getAttribute("ParentBookCase").toString().compareTo(oldName)==0 )
            {
            	((Element) BookNodeList.item(i)).setAttribute("ParentBookCase", newName);           	
            }
        }         	
    	
        if (Config.isWriteBackBookListXML)
        	WriteBackXmlFile();
        
    }
    
   //clear bookmark flag
    public void RemoveBookMark(BookCache.BookXmlData data)
    {
    	// Clears the flag on every list entry and Book node with this path, so duplicate records
    	// end up consistent.
    	for (int i = 0; i < BookXmlDataList.size(); i++)
    	{
    		if (BookXmlDataList.get(i).FilePath.compareTo(data.FilePath)==0)
    		{
    			BookXmlDataList.get(i).IsBookMark = false;
    		}
    	}
    	for (int i = 0; i < BookNodeList.getLength(); i++)
        {
            if ( ((Element) BookNodeList.item(i)).getAttribute("FilePath").toString().compareTo(data.FilePath)==0 )
            {
            	((Element) BookNodeList.item(i)).setAttribute("IsBookMark", "false");
            }
        }         	
    	
        if (Config.isWriteBackBookListXML)
        	WriteBackXmlFile();
    }

    
    /**
     * Removes only the first list entry and the first Book node with this Position. Then BookNum
     * and the root attribute are both set to the new list size.
     */
    public void RemoveBook(int pos)
    {
    	for (int i = 0; i < BookXmlDataList.size(); i++)
    	{
    		if (BookXmlDataList.get(i).Position == pos)
    		{
    			
    			BookXmlDataList.remove(i);
    			break;
    			
    		}
    	}
    	
    	for (int i = 0; i < BookNodeList.getLength(); i++)
    	    	{
    	    		if ( Integer.parseInt(((Element) BookNodeList.item(i)).getAttribute("Position"))==(pos))
    	    		{
    	    			XmlRootElement.removeChild((Element) BookNodeList.item(i));
    	    			break;
    	    		}
    	    	}
    	  BookNum = BookXmlDataList.size();
    	  XmlRootElement.setAttribute("BookNum", ""+BookXmlDataList.size());
    	    	
    	  if (Config.isWriteBackBookListXML)
          	WriteBackXmlFile();
    }
    
    /**
     * The list loop keeps scanning after a removal, while the XML loop stops at the first matching
     * node. The break also matters because removing a node shrinks the live NodeList under the
     * index.
     */
    public void RemoveBookByFilePath(String filePath)
    {
    	Log.d("delFun",  filePath);
    	for (int i = 0; i < BookXmlDataList.size(); i++)
    	{
    		Log.d("delFun", "  XmlDataList "+i+"  "+BookXmlDataList.get(i).FilePath);
    		if (BookXmlDataList.get(i).FilePath.compareTo(filePath)==0)
    		{	
    			BookXmlDataList.remove(i);
    			Log.d("delFun", "remove "+i);
    		}
    			
    	}  
    	 	
    	Log.d("delFun", "BookNodeList.getLength() = "+BookNodeList.getLength());
    	for (int i = 0; i < BookNodeList.getLength(); i++)
    	{
    		Log.d("delFun", "  BookNodeList "+i+"  "+((Element) BookNodeList.item(i)).getAttribute("FilePath").toString());
    		if ( ((Element) BookNodeList.item(i)).getAttribute("FilePath").toString().compareTo(filePath)==0)
    		{
    			XmlRootElement.removeChild((Element) BookNodeList.item(i));
    			
    			Log.d("delFun", "remove "+i);
    			break;
    		}
    	}
    	Log.d("delFun", "BookXmlDataList.size() = "+BookXmlDataList.size());
    	  BookNum = BookXmlDataList.size();
    	  XmlRootElement.setAttribute("BookNum", ""+BookXmlDataList.size());
    	    	
    	  if (Config.isWriteBackBookListXML)
          	WriteBackXmlFile();
    }
    
    /**
     * Updates only the first matching entry and the first matching node.
     */
    public void updateBookMarkByFilePath(String filePath, boolean BookMark){
    	Log.d("delFun",  filePath);
    	for (int i = 0; i < BookXmlDataList.size(); i++)
    	{
    		if (BookXmlDataList.get(i).FilePath.compareTo(filePath)==0)
    		{	
    			BookXmlDataList.get(i).IsBookMark = BookMark;
    			
    			break;
    		}
    			
    	}  
    	 	
    	for (int i = 0; i < BookNodeList.getLength(); i++)
    	{
    		if ( ((Element) BookNodeList.item(i)).getAttribute("FilePath").toString().compareTo(filePath)==0)
    		{
    			
    			((Element) BookNodeList.item(i)).setAttribute("IsBookMark", ""+BookMark);
    			
    			break;
    		}
    	}
    	    	
    	  if (Config.isWriteBackBookListXML)
          	WriteBackXmlFile();
    }
    

    /**
     * Drops the first list entry with this path. It then reloads booklist.dat from disk, replacing
     * the in-memory document, so any DOM change not yet written back is discarded. The first Book
     * node with the path is removed, and BookNum is lowered by one only when a node matched, e.g.
     * 5 becomes 4. If the reload gives null, only the list changes.
     */
    private void modifyBookListFile(String booklistPath, String fileAbsolutePath){    	
    	for (int i = 0; i < BookXmlDataList.size(); i++)
    	{
    		
    		if (BookXmlDataList.get(i).FilePath.compareTo(fileAbsolutePath)==0)
    		{
    			
    			BookXmlDataList.remove(i);
    			break;
    			
    		} 
    	}
    	XmlFile = new File(booklistPath);
    	BookListDocument = (FliperBookCase.loader != null ? FliperBookCase.loader : new Loader(null)).LoadXML(XmlFile);
    	if (BookListDocument!=null){
    		XmlRootElement = BookListDocument.getDocumentElement();
    		// The root is detached while its Book nodes are edited and is appended back below
    		// before the document is written.
    		BookListDocument.removeChild(XmlRootElement);
    		BookNodeList = XmlRootElement.getElementsByTagName("Book"); 
    	
     		for (int i = 0; i < BookNodeList.getLength(); i++)
        	{
        		if (((Element) BookNodeList.item(i)).getAttribute("FilePath").equals(fileAbsolutePath))
        		{
        			XmlRootElement.removeChild((Element) BookNodeList.item(i));
        			BookNum = Integer.parseInt(XmlRootElement.getAttribute("BookNum"))-1;
        			XmlRootElement.setAttribute("BookNum", String.valueOf(BookNum));
        			break;
        			
        		}
        	}
    		
     		BookNodeList = XmlRootElement.getElementsByTagName("Book"); 
     		BookListDocument.appendChild(XmlRootElement);
     		if (Config.isWriteBackBookListXML)
            	WriteBackXmlFile();
    	}
    }


    /**
     * Serializes the whole document to a string first, so a transform failure leaves the existing
     * file untouched. Only then is the file overwritten. Transform and IO errors are printed and
     * not rethrown, so callers get no failure signal.
     */
    public void WriteBackXmlFile()
  {
	    DOMSource domSource = null;
	    Transformer transformer=null;
		try 
	    {
			//write XML
	    	domSource = new DOMSource(BookListDocument);
	    	TransformerFactory tf = TransformerFactory.newInstance();
	    	transformer = tf.newTransformer();
	    	transformer.setOutputProperty(OutputKeys.METHOD, "xml");
	    	transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
	    	// Indent amount is set through the Apache-style output property key. Transformers that
	    	// do not know it may ignore it.
	    	transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount","4");
	    	transformer.setOutputProperty(OutputKeys.INDENT, "yes");

	    	StringWriter sw = new StringWriter();
	    	StreamResult sr = new StreamResult(sw);
	    	transformer.transform(domSource, sr);
	    	String xml = sw.toString();

	    	
	    	if(!XmlFile.exists())
		         XmlFile.createNewFile();
		       
		        Writer writer = new FileWriter(XmlFile);
		    	writer.write(xml);
		    	writer.close();
	    }
	    
        catch (TransformerConfigurationException e)
		{	
			e.printStackTrace();
		}  
		catch (TransformerException e)
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}    
  }
	    
  
    /**
     * Points BookXmlDataList at the same BookMarkList object rather than a copy. The DOM is left
     * unchanged, so later XML edits matched by Position or path refer to the old nodes.
     */
    public void setBookList() {
    	BookXmlDataList = BookMarkList;
    	BookNum = BookMarkList.size();
    }
    
    /**
     * Live NodeList from getElementsByTagName, so it follows Book elements added to or removed
     * from the current root.
     */
    private NodeList BookNodeList;  
    private int BookNum;
    public String XmlFilePath; 
    /**
     * Public and mutable, so callers that reorder or edit it directly bypass the DOM and the
     * write-back.
     */
    public ArrayList<BookCache.BookXmlData> BookXmlDataList = new ArrayList<BookCache.BookXmlData>();
    public ArrayList<BookCache.BookXmlData> BookMarkList = new ArrayList<BookCache.BookXmlData>();
    /**
     * Paths queued by DecodeAllBook for removal from booklist.dat.
     */
    private ArrayList<String> deleteTargetFilePath = new ArrayList<String>();
    
    private File XmlFile;
    private Document BookListDocument;
    private Element XmlRootElement;
    private String Categories;
    String DEV = "BookListXml";
    
    
    /**
     * Orders entries by ascending Position through subtraction, e.g. 3 against 5 gives -2, so
     * Position 3 sorts first.
     */
    public class CompBook implements Comparator<BookCache.BookXmlData>
    {
            @Override
            public int compare(BookCache.BookXmlData first,BookCache.BookXmlData second)
            {
                            int order = 0;
                            order = first.Position - second.Position;
                            return order;
            }
    }

}
