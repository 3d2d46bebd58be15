/*
 * Downloads a user's category list, converts it into B2BCategoryData objects and passes them to
 * toMainDataHandler. Callers use setInput to prepare parameters, may set toMainDataHandler, then
 * call start, which does the work on a background thread. The XML reply is first written to the
 * fixed file InfoPath.CategoryXML1 and then parsed back from that file with a SAX CategoryParser.
 * A Handler bound to the constructing thread shows a spinner dialog (what 1), updates its text
 * with a count (3) and dismisses it (2).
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
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import jalsanor.hamastars.ebook.B2B.Database.B2BCategoryData;
import jalsanor.hamastars.ebook.B2B.Information.InfoPath;
import jalsanor.hamastars.ebook.B2B.Loader.CategoryParser;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.utility.WebService;

public class CategoryService {
	
	public static final String DEV = "CategoryService";
	
	private final String URL = InfoPath.HostURL + "webservice/CategoryService.asmx";
	private final String Method = "GetCatetoryListWithString";

	private Context context;
	private ProgressDialog progressDialog;
	public Handler toMainDataHandler;
	
	HashMap<String, Object> dictionary ;
	
	/**
	 * The Handler is created at field initialisation with no explicit Looper, so it binds to the
	 * constructing thread; the service must therefore be built on a thread with a Looper for the
	 * dialog work to run there.
	 */
	private Handler handler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The dialog exists only after message 1, and cases 2 and 3 assume it does; start
				// sends 1 first, and messages to one handler run in the order sent.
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
				// The count from the worker is appended to the base text, e.g. "...( 3 / 10 )".
				progressDialog.setMessage(Utility.getString("fileUpdating", "檔案更新中...") + msg.obj.toString());
				break;
			}
			return true;
		}
		});
	
	public CategoryService(Context context){
		this.context=context;
	}
	
	/**
	 * Each call replaces the whole map; only UID and Device are placed in the request.
	 */
	public void setInput(String userID, String password, String Device){
		dictionary = new HashMap<String,Object>();
		dictionary.put("UID", userID);
		dictionary.put("Device", Device);
		}
	public void start(){
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					// Shown before the request so the spinner covers the whole download and parse.
					handler.sendEmptyMessage(1);
					String result = new WebService(URL, Method).getWebServiceReportString(dictionary);
					// parseXML returns null on a parse failure; iterating null then throws into
					// the outer catch, so the dialog is dismissed and no list is delivered.
					ArrayList<HashMap<String, String>> webServiceCategoryList = parseXML(result);
					// Without a receiver, the reply is still written and parsed, but no objects
					// are built.
					if(toMainDataHandler != null)
					{
						ArrayList<B2BCategoryData> categoryList = new ArrayList<B2BCategoryData>();
						
						for(HashMap<String, String> serviceCate: webServiceCategoryList){
							try
							{
								// Each missing attribute falls back to a default: numbers to 0
								// except PARENT_ID to -1, Show to "true" and ENTER to "Y". The
								// final argument is always "N".
								B2BCategoryData cate = new B2BCategoryData(
										GlobalSetting.Account, 
										serviceCate.containsKey("BookcaseValue") ? serviceCate.get("BookcaseValue"):"",
										serviceCate.containsKey("CATEGORY_ID") ? Integer.parseInt(serviceCate.get("CATEGORY_ID")):0,
										serviceCate.containsKey("CategoryValue") ? serviceCate.get("CategoryValue"):"",
										serviceCate.containsKey("MODIFY_DATE") ? serviceCate.get("MODIFY_DATE"):"",
										serviceCate.containsKey("COVER") ? serviceCate.get("COVER"):"",
										serviceCate.containsKey("left") ? Integer.parseInt(serviceCate.get("left")):0,
										serviceCate.containsKey("height") ? Integer.parseInt(serviceCate.get("height")):0,
										serviceCate.containsKey("NAME") ? serviceCate.get("NAME"):"",
										serviceCate.containsKey("PARENT_ID") ? Integer.parseInt(serviceCate.get("PARENT_ID")):-1,
										serviceCate.containsKey("Show") ? serviceCate.get("Show"):"true",
										serviceCate.containsKey("SORT") ? Integer.parseInt(serviceCate.get("SORT")):0,
										serviceCate.containsKey("top") ? Integer.parseInt(serviceCate.get("top")):0,
										serviceCate.containsKey("Url") ? serviceCate.get("Url"):"",
										serviceCate.containsKey("width") ? Integer.parseInt(serviceCate.get("width")):0,
										serviceCate.containsKey("ENTER") ? serviceCate.get("ENTER"):"Y",
										"N");
								categoryList.add(cate);
								Message msg = new Message();
								msg.what = 3;
								// Skipped entries do not advance the first number; e.g. with 10
								// entries and one bad SORT, the text ends at "( 9 / 10 )".
								msg.obj = "( " + categoryList.size() + " / "+ webServiceCategoryList.size() + " )";
								handler.sendMessage(msg);
							}
							catch(NumberFormatException e) {
								// A non-numeric value in any numeric attribute drops only that
								// entry, not the whole list.
								Log.d(DEV, "Convert to SellingCategoryData failed. -> "+e.getMessage());
							}
						}

						Bundle bundle = new Bundle();
						// The receiver recognises the message by this "Type" key, and the list
						// travels in obj.
						bundle.putString("Type", "CategoryServiceSQL_RENEW");
						Message message = new Message();
						message.setData(bundle);
						message.obj = categoryList;
						toMainDataHandler.sendMessage(message);
					}
					// Dismissed only after the list has been posted to the receiver.
					handler.sendEmptyMessage(2);
				}
				catch(Exception e) {
					Log.e(DEV, DEV+" "+e.toString());
					// Dismissal is repeated here so a failure does not leave the non-cancelable
					// dialog on screen.
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}
	
	//將回傳的 XML 寫入檔案後解析
	private ArrayList<HashMap<String, String>> parseXML(String XML){
		// Every call writes to and reads from this one fixed path, so the file holds the most
		// recent reply.
		String XMLpath = InfoPath.CategoryXML1;
		Log.d(DEV, "XMLpath = "+XMLpath);
		// getBytes uses the platform default charset.
		byte[] buf=XML.getBytes();
		try (FileOutputStream fos = new FileOutputStream(XMLpath)) {
			fos.write(buf);
		} catch (Exception e) {
			// A write failure is only logged; parseFile then reads whatever the file already
			// holds, possibly an earlier reply.
			Log.e(DEV, e.toString());
		}
		return parseFile();
	}
	
	//解析XML
	public static ArrayList<HashMap<String, String>> parseFile(){
		ArrayList<HashMap<String, String>> catesList;
		CategoryParser cateParser = new CategoryParser();
		SAXParserFactory saxpf;
		SAXParser sp;
		try {
			saxpf = SAXParserFactory.newInstance();
			sp = saxpf.newSAXParser();
			sp.parse(new File(InfoPath.CategoryXML1), cateParser);
			catesList = cateParser.catesList;
		} catch (Exception e) {
			Log.e(DEV, e.toString());
			return null;
		}
		return catesList;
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
