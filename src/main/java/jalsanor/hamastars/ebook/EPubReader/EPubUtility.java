/*
 * Static helpers for reading an unpacked EPUB folder and for running work on the main thread.
 * getOpfFilePath reads META-INF/container.xml to find the package file. getCoverPath parses that
 * package with OPFParser and picks an image item as the cover. Two lookups map a URL to its index
 * in the page URL lists held by EPubReader.ePubBookProperty, and onMainLooper lets a worker thread
 * hand a Callable to the main looper and wait for its result.
 */
package jalsanor.hamastars.ebook.EPubReader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jalsanor.hamastars.ebook.EPubReader.Loader.OPFParser;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class EPubUtility {
	

	private static final String TAG = "EPubUtility";
	
///////////////////////////////////////////////////////////////////////////////////////////////////////
//Parse for container.xml and package.opf
///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static String getPropertyFromAString(String inputString, String property){
		// Skips the property name plus two characters (the equals sign and the opening quote),
		// then keeps everything up to the first closing quote of either kind. For example,
		// full-path="OEBPS/content.opf" media-type=... gives OEBPS/content.opf. An absent property
		// returns the empty string.
		String item = "";
		if(inputString.contains(property)){
			item = inputString.substring(inputString.indexOf(property)+property.length()+2);	

			if(item.indexOf("\"") == -1){
				item = item.substring(0, item.indexOf("'"));
			}
			else if(item.indexOf("'") == -1){
				item = item.substring(0, item.indexOf("\""));					
			}
			else if(item.indexOf("\"") < item.indexOf("'")){
				item = item.substring(0, item.indexOf("\""));
			}
			else{
				item = item.substring(0, item.indexOf("'"));
			}
		}
		return item;
	}
	public static int isFilePageUrl(String string){
		
		// Returns the first index whose entry is contained in the given string, so an earlier
		// entry that is a substring of a later one wins. Returns -1 when nothing matches.
		for(int i=0; i<EPubReader.ePubBookProperty.getAllPageUrlList().size(); i++){
			if(string.contains((CharSequence) EPubReader.ePubBookProperty.getAllPageUrlList().get(i))){
				return i;
			}
		}		
		
		return -1;
	}
	public static int urlToFilePageIndex(String string){
		
		// Same search over getPageUrlList instead of getAllPageUrlList, so the two methods can
		// return different indices for the same URL.
		for(int i=0; i<EPubReader.ePubBookProperty.getPageUrlList().size(); i++){
			if(string.contains((CharSequence) EPubReader.ePubBookProperty.getPageUrlList().get(i))){
				return i;
			}
		}		
		
		return -1;
	}
	public static String getOpfFilePath(String filePath){
		BufferedReader br = null;
		String opfPath = null;
		DebugMessage.functionLog(TAG, "getOpfFile");
		try{
			// filePath is joined directly, so it must already end with a separator.
			File file = new File(filePath+"META-INF"+File.separator+"container.xml");
			String text = null;

			br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));

			// Only the first line containing full-path is used, so the attribute and its value
			// must sit on that line.
			while ((text=br.readLine()) != null) {
				if(text.contains("full-path")){
					opfPath = getPropertyFromAString(text,"full-path");
					break;
				}
			}

		}catch(Exception e){
			DebugMessage.informationLog(TAG, "getOpfFile", e.getMessage());
			// Any read failure returns null rather than a path.
			return null;
		}finally{
			try{
				if(br != null){
					br.close();
				}
			}catch(IOException e){}
		}		
		
		return filePath+opfPath;
	}
	public static String getCoverPath(String filePath){
		BufferedReader br = null;
		String coverPath = "";
		String coverFileName = "";
		String coverItemID = "";
		HashMap<String, Object> opfResult = null;
		ArrayList<HashMap<String, Object>> itemList;
		ArrayList<HashMap<String, Object>> metaItemList;
		DebugMessage.functionLog(TAG, "getCoverPath");
		try{
			String opfPath = getOpfFilePath(filePath);

			File file = new File(opfPath);

			br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));

			SAXParserFactory rnFactory = SAXParserFactory.newInstance();
			// do not resolve external entities; ignored where the parser does not support these features
			try{
				rnFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				rnFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}catch(Exception e){}
			OPFParser opfP = new OPFParser();
			SAXParser rnXmlParser;
			try{
				rnXmlParser = rnFactory.newSAXParser();
				rnXmlParser.parse(file, opfP);

				opfResult = opfP.getOPFResult();

			}catch (Exception e) {
				// On a parse failure opfResult stays null, the lookup below then throws into the
				// outer catch, and the cover path comes back empty.
				Log.e(TAG,e.toString());
			}

			//parse meta to get the id for the cover item
			metaItemList = (ArrayList<HashMap<String, Object>>) opfResult.get("metaItemList");
			for(int i=0; i<metaItemList.size(); i++){
				if(metaItemList.get(i).containsKey("name") && 
						metaItemList.get(i).get("name").toString().equals("cover")){
					coverItemID = metaItemList.get(i).get("content").toString();
					break;
				}
			}
			//parse item
			itemList = (ArrayList<HashMap<String, Object>>) opfResult.get("itemList");
			// An item counts as the cover when its id is cover, cover-image or the meta id, or its
			// properties is cover-image, and its media-type contains image/. The first such item
			// wins, and its href is resolved against the package file's folder: a package at
			// /book/OEBPS/content.opf with href images/c.jpg gives /book/OEBPS/images/c.jpg.
			for(int i=0; i<itemList.size(); i++){
				if(((itemList.get(i).containsKey("id") &&
						(itemList.get(i).get("id").equals("cover") ||
								itemList.get(i).get("id").equals("cover-image") ||
								itemList.get(i).get("id").equals(coverItemID))
						) ||
						(itemList.get(i).containsKey("properties") && 
								itemList.get(i).get("properties").equals("cover-image")))
								&& itemList.get(i).containsKey("media-type") && itemList.get(i).get("media-type").toString().contains("image/")
						){
					coverFileName =itemList.get(i).get("href").toString(); 
					filePath = opfPath.substring(0, opfPath.lastIndexOf(File.separator)+1);

					coverPath = filePath + coverFileName;
					break;
				}
			}

		}catch(Exception e){
			DebugMessage.informationLog("EPubUtility", "getCoverPath", e.getMessage());
		}finally{
			try{
				if(br != null){
					br.close();
				}
			}catch(IOException e){}
		}		

		return coverPath;
	}

	/** Runs task on the main looper, where a WebView takes its calls, and returns its result (a worker thread waits for it). */
	public static <T> T onMainLooper(Callable<T> task) {
		FutureTask<T> future = new FutureTask<T>(task);
		// On the main thread the task runs inline, because posting it and then blocking in get
		// would wait on the very thread that has to run it. Anything thrown by the task, or an
		// interrupted wait, comes back wrapped in a RuntimeException.
		if (Looper.myLooper() == Looper.getMainLooper())
			future.run();
		else
			new Handler(Looper.getMainLooper()).post(future);
		try {
			return future.get();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
