/*
 * Downloads the book list for one category and stores the raw XML reply in a per-category
 * directory. The reply is then parsed back with BookListParser and delivered as SellingBookData
 * objects to toMainDataHandler. setInput must run first to set the request parameters and the
 * category; start then works on a background thread, with progressHandler showing (1) and
 * dismissing (2) a spinner. The file path is held in the static XMLpath, shared by all instances
 * and by static parseFile, so writing the file and parsing it happen under one lock on the class.
 * A category missing from the local database is inserted there.
 */
package jalsanor.hamastars.ebook.B2B.WebService;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import jalsanor.hamastars.ebook.B2B.Controller;
import jalsanor.hamastars.ebook.B2B.Database.B2BCategoryData;
import jalsanor.hamastars.ebook.B2B.Database.B2BDataOperator;
import jalsanor.hamastars.ebook.B2B.Information.InfoPath;
import jalsanor.hamastars.ebook.B2B.Loader.BookListParser;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.utility.WebService;

public class EBookService {
	
	public static final String DEV = "eBookService";
	
	private final String URL = InfoPath.HostURL + "webservice/eBookService.asmx";
	private final String Method = "GetBookListFromCategoryWithString";

	private Context context;
	private B2BCategoryData category;	
	private ProgressDialog progressDialog;
	/**
	 * Static, so parseFile reads whatever path was stored here most recently, by any instance.
	 */
	private static String XMLpath;

	public Handler toMainDataHandler;
	private HashMap<String, Object> dictionary ;
	/**
	 * When true, the list is stored as fileboxvideolist.xml instead of fileboxbooklist.xml.
	 */
	private boolean isVideo;
	
	/**
	 * Bound to the constructing thread's Looper, as the constructor takes no explicit Looper.
	 */
	private Handler progressHandler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog = new ProgressDialog(context);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(Utility.getString("fileUpdating", "檔案更新中..."));
				progressDialog.setCancelable(false);
				progressDialog.show();
				break;
			case 2:
				progressDialog.dismiss();
				break;
			case 3:
				progressDialog.setMessage(Utility.getString("fileUpdatingFailed", "檔案更新失敗"));
				try
				{
					// This 2000 ms sleep runs on the handler's thread, delaying that thread's
					// other messages before the dialog is dismissed.
					Thread.sleep(2000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				progressDialog.dismiss();
				break;
			}
			return true;
		}
		});
	
	public EBookService(Context context){
		this.context=context;
	}
	/**
	 * The category must be non-null, as its ID is read here; it is kept for the storage path, the
	 * database check and the reply bundle.
	 */
	public void setInput(String UID, String password, String Device, B2BCategoryData category){
		
		dictionary = new HashMap<String,Object>();
		dictionary.put("UID", UID);
		dictionary.put("Device", Device);
		// The category ID is sent as a decimal string, e.g. "42".
		dictionary.put("CateID", Integer.toString(category.getCategoryID()));
		Log.i(DEV, "dictionary:" + dictionary.toString());
		this.category = category;

	}
	
	public void start(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				progressHandler.sendEmptyMessage(1);
				for(String key: dictionary.keySet()){
					// Each parameter value must be non-null here, because toString is called on
					// it.
					Log.d(DEV, key+" "+dictionary.get(key).toString());
				}
				String result = new WebService(URL,Method).getWebServiceReportString(dictionary);
				Log.d(DEV, "result = "+result);
				ArrayList<SellingBookData> webServiceBookList = null;
				// Any reply containing the substring "Error" skips writing and parsing, so the
				// receiver gets a null list.
				if(result.indexOf("Error") == -1)
				{
					webServiceBookList = parseDataAndWriteXML(result);
					
				}
				
				// Dismissed before delivery, so the receiver runs with the dialog already gone.
				progressHandler.sendEmptyMessage(2);

				if(toMainDataHandler != null)
				{
					Bundle bundle = new Bundle();
					bundle.putString("Type", "eBookServiceSQL_RENEW");
					// CateID and CateName tell the receiver which category the list belongs to.
					bundle.putInt("CateID", category.getCategoryID());
					bundle.putString("CateName", category.getName());
					Message message = new Message();
					message.setData(bundle);
					// Null when the reply held "Error" or the file could not be written.
					message.obj = webServiceBookList;
					toMainDataHandler.sendMessage(message);
				}
			}
			
		}).start();
	}

	private ArrayList<SellingBookData> parseDataAndWriteXML(String XML) 
	{
		/*
		 * 儲存的路徑在 InfoPath.BaseRoot/CateID
		 * 建立分類目錄, 寫檔 bookList
		 */
		Log.i(DEV, "InfoPath.BaseRoot:" + InfoPath.BaseRoot + " CateID:" + Integer.toString(category.getCategoryID()));
			// Per-category directory, e.g. BaseRoot/42 for category 42; it is created on first
			// use.
			File F = new File(InfoPath.BaseRoot + File.separator +
				Integer.toString(category.getCategoryID()));
			if(!F.exists()){
				Log.i(DEV, "Create CateID:" + Integer.toString(category.getCategoryID()) + " directory");
			F.mkdirs();
			}	
		// Makes sure the category exists in the local database before its books are handled.
		if(B2BDataOperator.Category.getCategoryByCategoryID(Controller.b2bDataOpenHelper, category.getCategoryID()) == null)
			B2BDataOperator.Category.insertEBookCate(Controller.b2bDataOpenHelper, category);
		ArrayList<HashMap<String, String>> bookHashList;
		// XMLpath is static, so the write and the parse must happen inside one class-wide lock;
		// otherwise another instance could change the path between the two steps.
		synchronized (EBookService.class) {
		if(!isVideo){
			// E.g. category 42 gives BaseRoot/42/fileboxbooklist.xml.
			XMLpath = InfoPath.BaseRoot + File.separator +
				category.getCategoryID() + "/fileboxbooklist.xml";
		
		}
		else{
			XMLpath = InfoPath.BaseRoot + File.separator + category.getCategoryID()
				+ File.separator + "fileboxvideolist.xml";
			Log.i(DEV,"XMLpath:" + XMLpath);
		}
		Log.d(DEV, "XMLpath = "+XMLpath);
		
		File xml = new File(XMLpath);
		if(!xml.exists()){
			try {
				xml.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		byte[] buf = XML.getBytes();
	
		try (FileOutputStream fos = new FileOutputStream(XMLpath)) {
			fos.write(buf);
		} catch (Exception e) {
			Log.e(DEV, e.toString());
			// On a write failure, the method returns null from inside the lock, and start passes
			// that null on.
			return null;
		}
		
		// parseFile takes its path from XMLpath, which was set just above under the same lock.
		bookHashList = parseFile(Integer.toString(category.getCategoryID()));
		}
		ArrayList<SellingBookData> list = new ArrayList<SellingBookData>();
		
		// parseFile returns null when the XML cannot be parsed
		if(bookHashList == null)
			bookHashList = new ArrayList<HashMap<String, String>>();
		
		for(HashMap<String, String> tmp:bookHashList){
			try{
				B2BDataOperator.Category.getCategoryByCategoryID(Controller.b2bDataOpenHelper, category.getCategoryID());
				if(category == null)
				{
					long randomID = new Date().getTime() % 100000;
					SellingBookData book = new SellingBookData(
						Integer.parseInt(tmp.get("BookID")),
						category.getCategoryID(),
						Integer.toString((int)randomID),
						tmp.get("BookName"),
						tmp.get("Cover"),
						tmp.get("ModifyDate"),
						Integer.parseInt(tmp.get("Sort")),
						tmp.get("Author"),
						tmp.get("Outline"),
						tmp.get("Intro"),
						tmp.get("FilePath"),
						tmp.get("FileSize"),
						GlobalSetting.Account,
						tmp.get("RoomName"),
						tmp.get("AttachName"),
						Boolean.parseBoolean(tmp.get("IsBookMark")),
						"N",
						"N","1");
					list.add(book);
				}
				else
				{
					// BookID and Sort must parse as integers; a missing or non-numeric value
					// throws NumberFormatException, which skips only that entry.
					SellingBookData book = new SellingBookData(
							Integer.parseInt(tmp.get("BookID")),
							category.getCategoryID(),
							"",
							tmp.get("BookName"),
							tmp.get("Cover"),
							tmp.get("ModifyDate"),
							Integer.parseInt(tmp.get("Sort")),
							tmp.get("Author"),
							tmp.get("Outline"),
							tmp.get("Intro"),
							tmp.get("FilePath"),
							tmp.get("FileSize"),
							GlobalSetting.Account,
							tmp.get("RoomName"),
							tmp.get("AttachName"),
							Boolean.parseBoolean(tmp.get("IsBookMark")),
							"N",
							"N","1");
					list.add(book);
				}
			}
			catch(NumberFormatException e) {
				Log.d(DEV, "Convert to SellingBookData failed. -> "+e.getMessage());
			}
			
		}
		Log.i(DEV, "184 parseDataAndWriteXML list size:" + list.size());
		return list;
	}
	
	/**
	 * Parses the file at the static XMLpath and returns null on any parser or I/O failure; callers
	 * must set XMLpath before calling it.
	 */
	public static ArrayList<HashMap<String, String>> parseFile(String categoryID){
		ArrayList<HashMap<String, String>> bookList;
		BookListParser bookListParser = new BookListParser();
		SAXParserFactory saxpf;
		SAXParser sp;
		try {
			saxpf = SAXParserFactory.newInstance();
			sp = saxpf.newSAXParser();
			sp.parse(new File(XMLpath), bookListParser);
			bookList = bookListParser.bookList;
		} catch (Exception e) {
			Log.e(DEV, e.toString());
			return null;
		}
		return bookList;
	}
	
	/**
	 * Copies each attribute of a DOM element into a name-to-value map; an element with no
	 * attributes yields an empty map.
	 */
	public HashMap<String, String> getAttributesDictionary(Element element)
	{
		HashMap<String, String> dic = new HashMap<String, String>();
		
		NamedNodeMap nnm = element.getAttributes();
		
		int numAttrs = nnm.getLength();
		
		for (int i = 0; i < numAttrs; i++) {
			Attr attr = (Attr) nnm.item(i);
			String attrName = attr.getNodeName();
			dic.put(attrName, attr.getNodeValue());
		}
		
		return dic;
	}
}
