/*
 * Keeps per-book reading records in an XML file on external storage, together with a login ID and
 * an encoded password. It uploads them to a web service on one of two prebuilt threads.
 * saveBookToXML reloads the file into the shared books list, appends one record and rewrites the
 * whole file. The upload threads rebuild the payload from the same file and delete it only when
 * the reply is "true" or "True". File updates and uploads lock on CountController.class so they do
 * not interleave across instances.
 */
package jalsanor.hamastars.ebook.BookReadCount;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.Loader.BookReadCountParser;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.UserData;
import jalsanor.hamastars.ebook.utility.WebService;

public class CountController {

	Context context;
	WebService webservice;
	String DEV = "CountController";
	/**
	 * readXML, writeXML and both upload threads all use this one path.
	 */
	String targetFilePath = Config.SDCardRoot + "/" +
    		Config.ModifyRootDirectoryPath + "/bookReadCount.xml";
	
	File bookReadCountFile;
	public List<HashMap<String, String>> books;
	private HashMap<String, String> book;
	String LoginID;
	String PassWord;
	
	/**
	 * Holds a serialized UserData written by saveUserData and read by loadPreUserData.
	 */
	String userDataPath = Config.RootDirectoryPath + "/uD.dat";
	//上傳書本閱讀次數XML，成功後刪除檔案，並重設登入狀態(在背景執行，不會卡UI)
	public Thread clientServerWithResetLogin = new Thread(){
		public void run(){
			// The lock covers read, upload and delete together, so a record appended by
			// saveBookToXML cannot land between the upload and the delete and be lost.
			synchronized (CountController.class) {
			String webServiceReport = webservice.getWebServiceReportString( "doc", getUploadXMLString() );
			Log.d(DEV, "webServiceReport="+webServiceReport);
			// Any other reply keeps the file, so its records are sent again on a later upload.
			if(webServiceReport.equals("true")||webServiceReport.equals("True")){
				new File(targetFilePath).delete();
			}       
			// Login state is cleared whatever the upload result was.
			GlobalSetting.isLogIn = false;
			GlobalSetting.Account = "";
			GlobalSetting.PassWord = "";
			}
		}
	};
	
	//上傳書本閱讀次數XML，成功後刪除檔案，不重設登入狀態(在背景執行，不會卡UI)
	public Thread clientServerWithoutResetLogin = new Thread(){
		public void run(){
			synchronized (CountController.class) {
			String webServiceReport = webservice.getWebServiceReportString( "doc", getUploadXMLString() );
			Log.d(DEV, "webServiceReport="+webServiceReport);
			if(webServiceReport.equals("true")||webServiceReport.equals("True")){
				new File(targetFilePath).delete();
			}       
			}
		}
	};
	
	public CountController( Context context )
	{
		this.context = context;
		webservice = new WebService(Config.bookReadCountURL,Config.bookReadCountMethod);
	}
	
	//取得要上傳的STRING(XML格式)
	public String getUploadXMLString(){
		readXML();
		StringBuffer buf = new StringBuffer();
		buf.append("<Record>");
		buf.append("<UserData>");
		buf.append("<LoginID>");
		buf.append(GlobalSetting.Account);
		buf.append("</LoginID>");
		buf.append("<PassWord>");		
		buf.append(CipherUtility.getEncodePassword(GlobalSetting.PassWord));
		buf.append("</PassWord>");
		buf.append("</UserData>");
		buf.append("<Books>");
		// books is null only if no load has ever succeeded; in that case an empty Books element is
		// sent.
		if( books != null ){
			for(int i=0;i<books.size();i++){
				buf.append("<Book ");
				for(String key:books.get(i).keySet()){
					buf.append(key+ "=\"" +books.get(i).get(key) +"\" ");
				}
	            buf.append( " />" );
			}
		}
		buf.append("</Books>");
		buf.append("</Record>");
		return buf.toString();
	}
	
	//儲存書本Id, bookId讀取次數, 讀取時間 到XML中
	public void saveBookToXML( String bookID, String count, String totalReadTime )
	{
		synchronized (CountController.class) {
		bookReadCountFile = new File(targetFilePath);
		if(GlobalSetting.isLogIn){	
			LoginID = GlobalSetting.Account;
			PassWord = CipherUtility.getEncodePassword(GlobalSetting.PassWord);
		}else{
			loadPreUserData();
			if(LoginID==null)
				LoginID = "";
			if(PassWord==null)
				PassWord = "";
		}
		// If the file is missing, the parse fails and is logged, and books keeps its old value; a
		// null is replaced just below.
		readXML();		
		if(books==null)
			books = new ArrayList<HashMap<String, String>>();
		book = new HashMap<String, String>();
		book.put("ID", bookID);
		book.put("ReadCount", count);
		book.put("ReadTime", totalReadTime);
		books.add(book);			
		writeXML();		
		}
	}

	//讀取XML中的的資料
	public void readXML(){
		try
        {
			bookReadCountFile = new File(targetFilePath);
        	SAXParserFactory saxFactory = SAXParserFactory.newInstance();
        	SAXParser         saxParser = saxFactory.newSAXParser();
        	BookReadCountParser bookReadCountParser = new BookReadCountParser();
        	saxParser.parse( bookReadCountFile, bookReadCountParser );
        	books = bookReadCountParser.getBooks();
        	if(books==null)
        		books = new ArrayList<HashMap<String, String>>();
    	}
    	catch( ParserConfigurationException e )
    	{
    		e.printStackTrace();
    		Log.e(DEV,"ParserConfigurationException "+e.toString());
    	}
    	catch( SAXException e )
    	{
    		e.printStackTrace();
    		Log.e(DEV,"SAXException "+e.toString());
    	}
    	catch( IOException e )
    	{
    		e.printStackTrace();
    		Log.e(DEV,"IOException "+e.toString());
    	}
	}
	
	//寫入XML資料
	public void writeXML(){
		// The old file is removed before the new content is built, so an IOException below leaves
		// no file on disk.
		new File(targetFilePath).delete();
	    XmlSerializer serializer = Xml.newSerializer();
	    StringWriter stringWriter = new StringWriter();
	    try {
	        serializer.setOutput(stringWriter);
	        serializer.startDocument("UTF-8", true);
	        serializer.startTag("", "Record");        
	        	serializer.startTag("", "UserData");
	        		serializer.startTag("", "LoginID");
	        			Log.d(DEV, "LoginID="+LoginID);
	        			serializer.text(LoginID);
	                serializer.endTag("", "LoginID");
		        	serializer.startTag("", "PassWord");
		        		serializer.text(PassWord);
		        	serializer.endTag("", "PassWord");
	        	serializer.endTag("", "UserData");
		        serializer.startTag("", "Books");
		        // Each map becomes one Book element with one attribute per key.
		        for(int i=0;i<books.size();i++){
		        	serializer.startTag("", "Book");
		        	book = books.get(i);
		        	for(String key:book.keySet()){
			        	serializer.attribute("", key, book.get(key)      );
		        	}
		        	serializer.endTag("", "Book");
		        }
	        	serializer.endTag("", "Books");
	        serializer.endTag("", "Record");
	        serializer.endDocument();	      
			 // The document is buffered in full first, then written in one call; finally closes
			 // the writer even if the write throws.
			 FileWriter writer = new FileWriter(targetFilePath);
			 try {
	         writer.write(stringWriter.toString());
			 } finally {
	         writer.close();
			 }
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	}
	
	public void readXMLToString(){
		
	}
	
	//從user data讀取資料
	public void loadPreUserData(){
		try {
			Log.d(DEV, "read path="+userDataPath);
			FileInputStream fis = new FileInputStream(userDataPath);
			try {
			// If the ObjectInputStream constructor throws, the finally still closes fis.
			ObjectInputStream ois = new ObjectInputStream(fis);		
			//讀物件
			UserData userData = (UserData)ois.readObject();
			LoginID = userData.LoginID;
			PassWord = CipherUtility.getEncodePassword(userData.PassWord);
			if(LoginID==null)
				LoginID = "";
			if(PassWord==null)
				PassWord = "";
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e(DEV, "FileNotFoundException e="+e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(DEV, "IOException e="+e.toString());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			Log.e(DEV, "ClassNotFoundException e="+e.toString());
		}catch (ClassCastException e) {
			e.printStackTrace();
			Log.e(DEV, "ClassCastException e="+e.toString());
		}		
	}
	
	//在user data儲存資料
	public void saveUserData(UserData userData){
		try {
			Log.d(DEV, "save path="+userDataPath);
			
			FileOutputStream fos = new FileOutputStream(userDataPath);
			try {
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(userData);
			oos.close();
			} finally {
			fos.close(); 
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
