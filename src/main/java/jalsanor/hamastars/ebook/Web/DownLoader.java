/*
 * Downloads e-book archives, option files, note-save XML files and plain documents to local
 * storage, then unpacks, copies or opens them. downloadThread fetches one item into
 * Config.TargetFile behind a modal ProgressDialog, while MyDownloadThread serves the shared
 * DownloadQueue, writing to localZippedBookWithEncodedPath with optional resumable Range requests,
 * pause and restart. Both post progress and results through sendMessage as "type" and "data"
 * strings. The handler, bound to the thread that built this object, does UI updates, unzipping,
 * covers, queue advance and book opening. Fields such as encodedUrl, bookName, TargetDirectoryPath
 * and categoryName are shared by entry methods, threads and handler, alongside static Config and
 * DownloadQueue state.
 */
package jalsanor.hamastars.ebook.Web;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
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
import org.xml.sax.SAXException;

import jalsanor.hamastars.ebook.EventFunction.BookEventFunction;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.Unzipper;
import jalsanor.hamastars.ebook.Loader.UserCreateObjectXmlParser;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.bookcaseView.OpenBookOperation;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.ExternalStorage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.utility.WebService;

/**
 * One instance serves one request. downloadThread is a single Thread object, so a second call that
 * starts it on the same instance throws IllegalThreadStateException; queued work instead creates a
 * new MyDownloadThread each time.
 */
public class DownLoader{
   
	private static final String DEV = "DownLoader";
	/**
	 * Address or local path of the item, as given and still percent-encoded. downloadThread
	 * rewrites it with an encoded last segment plus urlParams, and doingDownload replaces it with
	 * the URL of the queue entry it serves.
	 */
	private String encodedUrl = ""; 
	private String returnURL = ""; 
	/**
	 * Local archive for the queued path. The handler's completion branches read it, so it must be
	 * set before their messages arrive; the epub branch of "Downloading complete" points it at
	 * Config.TargetFile for the same reason.
	 */
	private File localZippedBookWithEncodedPath = null;
	/**
	 * Also written by checkExistInOtherCategory for each scanned row and read by the handler when
	 * "Directly start" builds the book folder, so its value depends on which method wrote it last.
	 */
	private String categoryName = "";//選択した分類名稱
	private String categoryPath = "";   //modifyBookListFile()取得其分類的booklist
	/**
	 * Decoded file part of the URL passed through toLocalName, e.g. ".../My%20Book.zip" gives "My
	 * Book"; doingDownload recomputes it from its queue entry.
	 */
	private String bookName = "";
	/**
	 * Folder of a copy already on a shelf, found by checkExistInOtherCategory, or empty;
	 * onSelectedCategory deletes that folder before downloading again when it is set.
	 */
	private String bookPath = "";       
	private Context context = null;
	/**
	 * Together with downloadXMLFileByBook this routes "Downloading complete": both true parse the
	 * note XML into the controller, only this one opens the category's book, and neither unzips
	 * Config.TargetFile.
	 */
	private boolean downloadXMLFile = false;
	private boolean downloadXMLFileByBook = false;
	private int bid;
	/**
	 * Scratch value for checkExistInOtherCategory's per-row bare file name; distinct from
	 * FileName.
	 */
	private String fileName;
	/**
	 * Set by both URL constructors from the decoded URL; it stays null with the Context-only
	 * constructor, so methods that read it need one of the others.
	 */
	String FileName;//用來存取檔案名稱
	String cookie = "";
	/**
	 * Folder the finished item is unpacked or copied into. It is also the key into
	 * FliperBookCase.ImgObjDic for the shelf item's progress views and buttons, so progress and
	 * button messages reach nothing until it is set.
	 */
	String TargetDirectoryPath;
	DownloadAsyncTask downloadAsyncTask;
	
	/**
	 * Made by createUI. Every downloadThread.start() in this class is preceded by createUI(),
	 * which the handler relies on: its "max" and numeric progress branches use the dialog without
	 * a null check.
	 */
	public ProgressDialog progressDialog;
	
	/**
	 * Handed to the Unzipper in the handler's plain-archive branch.
	 */
	public boolean isNotOpenBook = false; //從SDCard開起來的檔案不用打開
	
	/**
	 * One-shot transfer for the dialog path: reads encodedUrl into Config.TargetFile, posts "max"
	 * with the content length, then cumulative byte counts, and ends with "Downloading complete",
	 * or "Downloading failed" when the dialog's cancel button interrupted it.
	 */
	private Thread downloadThread = new Thread(){
		@Override
		public void run() {
			String functionName = "downloadThread";
			try {
				// Counts reads so progress is posted on every tenth one.
				int reduce = 0;
				// Sets the JVM-wide property so HttpURLConnection does not reuse pooled
				// connections; the handler's failure branch sets it again.
				System.setProperty("http.keepAlive", "false");
				DebugMessage.informationLog(DEV, functionName, "start downloadThread old method");
				
				// Only the last path segment is encoded, and urlParams are appended afterwards, so
				// their '?' and '&' stay as they are. E.g. ".../books/My Book.zip" becomes
				// ".../books/My+Book.zip". encodedUrl must contain '/'. A local file (an import)
				// is read through a file URL made from its path as given.
				String localPath = encodedUrl;
				String fileName = URLEncoder.encode(encodedUrl.substring(encodedUrl.lastIndexOf("/")+1, encodedUrl.length()), "UTF-8");
				encodedUrl = encodedUrl.substring(0, encodedUrl.lastIndexOf("/")) + "/" + fileName;
				if(GlobalSetting.urlParams != null){
					encodedUrl = encodedUrl + GlobalSetting.urlParams;
				}
				DebugMessage.informationLog(DEV, functionName, "encodedUrl" + encodedUrl);
				
				// File.toURI escapes spaces and other characters by itself, so only remote
				// addresses use the rewritten encodedUrl.
				URL url = Utility.isInternetPath(localPath) ? new URL(encodedUrl) : new File(localPath).toURI().toURL();
				URLConnection uConnection = url.openConnection();
				// Caches are turned off so each run reads the server's current file.
				uConnection.setUseCaches(false);
				uConnection.connect();
				
				// createNewFile does nothing when the file exists, and FileOutputStream then
				// truncates it, so a repeated download overwrites rather than appends.
				Config.TargetFile.createNewFile();
				FileOutputStream fileOutput = new FileOutputStream(Config.TargetFile);
				DebugMessage.informationLog(DEV, functionName, "Config.TargetFile= " + Config.TargetFile);
				
				InputStream iStream = null;
				try {
				iStream = uConnection.getInputStream();
				// getContentLength gives -1 when the server sends no length; the handler's "max"
				// branch then leaves the dialog maximum unchanged.
				int totalSize = uConnection.getContentLength();
				DebugMessage.informationLog(DEV, functionName, "totalSize= " + totalSize);
				sendMessage("max" + totalSize);
				
				int downloadedSize = 0;
				byte[] buffer = new byte[1024];
				while(true){
					int bufferLength = iStream.read(buffer);
					// read blocks until at least one byte arrives and returns -1 at end of stream,
					// so this ends the loop at end of data or once cancel has set the interrupt
					// flag.
					if(bufferLength <= 0 || isInterrupted()){
						break;
					}
					fileOutput.write(buffer, 0, bufferLength);
					downloadedSize += bufferLength;
					reduce++;
					//每讀10次才更新一次進度
					if(reduce % 10 == 0){
						// With full 1024-byte reads this posts about every 10 KB, e.g. 10240 after
						// the tenth read; the handler's last branch sets that as the dialog
						// progress.
						sendMessage(String.valueOf(downloadedSize));
					}
				}
				} finally {
					try {
						fileOutput.close();
					} finally {
						if(iStream != null){
							iStream.close();
						}
					}
				}
				
				// The interrupt flag is still set after a cancel, so a cut-short file is reported
				// as failed and the handler passes Config.TargetFile to deleteOriginalFile.
				if(!isInterrupted()){
					sendMessage("Downloading complete");
					return;
				}
				sendMessage("Downloading failed");
			} catch (MalformedURLException e) {
				// On a malformed URL or any I/O error only the dialog is dismissed; no result
				// message is posted, so the handler takes no further step.
				e.printStackTrace();
				DebugMessage.errorLog(DEV, functionName, "MalformedURLException: " + e.toString());
				if(progressDialog != null){
					progressDialog.dismiss();
				}
			} catch (IOException e) {
				e.printStackTrace();
				DebugMessage.errorLog(DEV, functionName, "IOException: " + e.toString());
				if(progressDialog != null){
					progressDialog.dismiss();
				}
			}
		}
	};
	
	/**
	 * Used to advance the queue: MyDownloadThread takes its URL from DownloadQueue, so no address
	 * is needed. FileName, bookName and returnURL are not set.
	 */
	public DownLoader(Context ctx){
		this.context = ctx;
	}
	
	/**
	 * Keeps the raw address in encodedUrl and derives bookName and FileName from the decoded one.
	 * The decoded URL must have a '.' after its last '/', or substring throws; e.g.
	 * ".../a/My%20Book.zip" gives "My Book" for both. It also creates the archive root folder when
	 * missing.
	 */
	public DownLoader(Context ctx, String myUrl){ 
	
		this.context = ctx;
		encodedUrl  = myUrl; 
		
		try {
			// URLDecoder turns '+' into a space as well as decoding %XX escapes.
			myUrl = URLDecoder.decode(myUrl,"UTF-8");
			DebugMessage.informationLog(DEV, "DownLoader", "decodedUrl = " + myUrl);
		} catch (UnsupportedEncodingException e2) {
			DebugMessage.errorLog(DEV, "DownLoader", e2.toString());
		}
		
		bookName = toLocalName(myUrl.substring(myUrl.lastIndexOf('/')+1, myUrl.lastIndexOf('.')));
		
		FileName = toLocalName(myUrl.substring(myUrl.lastIndexOf('/')+1, myUrl.lastIndexOf('.')));//用來存取檔案名稱，可以不分圖書館
		Config.ZipRootDriectory = new File(Config.ZipRootDirectoryPath);
		if(!Config.ZipRootDriectory.exists()){
			Config.ZipRootDriectory.mkdirs();   
		}  
	}
	
	/**
	 * Keeps only the last path element and turns "." or ".." into "_" or "__", so a name taken
	 * from a URL cannot point at a folder above the target. E.g. "a%2F..%2Fb" decoded to "a/../b"
	 * gives "b", and ".." gives "__".
	 */
	private static String toLocalName(String name){
		String localName = new File(name).getName();
		if(localName.equals(".") || localName.equals("..")){
			return localName.replace('.', '_');
		}
		return localName;
	}
	
	/**
	 * Like the two-argument form but also stores the return address passed on to the shelf and the
	 * Unzipper; bookName stays empty until doingDownload sets it.
	 */
	public DownLoader(Context tar, String myUrl, String rUrl)	{
		this.context = tar;
		encodedUrl  = myUrl; 
		returnURL = rUrl;
		try {
			myUrl = URLDecoder.decode(myUrl,"UTF-8");
			DebugMessage.informationLog(DEV, "DownLoader", "decodedUrl = " + myUrl);
		} catch (UnsupportedEncodingException e2) {
			DebugMessage.errorLog(DEV, "DownLoader", e2.toString());
		}
		FileName = toLocalName(myUrl.substring(myUrl.lastIndexOf('/')+1, myUrl.lastIndexOf('.')));//用來存取檔案名稱，可以不分圖書館
		Config.ZipRootDriectory = new File(Config.ZipRootDirectoryPath);
		if(!Config.ZipRootDriectory.exists()){
			Config.ZipRootDriectory.mkdirs();  
		}  
	}
	
	public void setCookie(String s){
		cookie = s;
	}
	/**
	 * Builds and shows a horizontal, non-cancellable ProgressDialog whose single button interrupts
	 * downloadThread. Must run on the UI thread and before downloadThread starts, since the
	 * thread's first message sets the dialog's maximum.
	 */
	public void createUI(){
		//Show the ProgressDialog
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(Config.StringsDic.get("downloadingMsg"));
        progressDialog.setCancelable(false);
        progressDialog.setButton(Config.StringsDic.get("cancelMsg"), new DialogInterface.OnClickListener(){  
            
        	@Override  
            public void onClick(DialogInterface dialog, int which) {  
        		// Only a running transfer is interrupted; the copy loop checks the flag after each
        		// read.
        		if(downloadThread.isAlive())
        		{
        		    downloadThread.interrupt();  
        		}
            }   
        });  
        progressDialog.show();  
	}
	
	/**
	 * For an option file named FileName plus OptionFileExtension: asks the user first, with a
	 * warning when the file is absent or an overwrite question when it exists. In queue mode
	 * (eBookHubSynDownload) OK starts a MyDownloadThread and returns to the shelf; otherwise OK
	 * runs downloadThread behind the dialog. Cancel on an existing file posts "Directly start" to
	 * open the copy already there; cancel on a missing one only closes the dialog.
	 */
	public void downloadOptionToSDCard(){
		
		// In queue mode only localZippedBookWithEncodedPath is set and Config.TargetFile keeps its
		// old value; otherwise the reverse.
		if(Config.eBookHubSynDownload) {
	 	   	   localZippedBookWithEncodedPath = new File(Config.ZipRootDirectoryPath, FileName+"."+Config.OptionFileExtension);
	    } else {
	   	       Config.TargetFile = new File(Config.ZipRootDirectoryPath, FileName+"."+Config.OptionFileExtension);
	    }

	 	  if(Config.eBookHubSynDownload){
	 		 if(!localZippedBookWithEncodedPath.exists()) {
	  	
			 	AlertDialog.Builder builder = new AlertDialog.Builder(context);
			 	builder.setTitle(Config.StringsDic.get("warningMsg"));
			 	builder.setMessage(Config.StringsDic.get("warningTextMsg"));
		 	
			 	builder.setPositiveButton(Config.StringsDic.get("okMsg"), new DialogInterface.OnClickListener() {
				 	public void onClick(DialogInterface dialog, int id) {  
				 		String functionName = "downloadOptionToSDCard.builder.setPositiveButton.onClick";
				 		if(Config.isEBag)
				 		{
				 			DebugMessage.informationLog(DEV, functionName, "eBagDownload = " + Config.isEBagDownloadFromDefaultFolder);
				 			// For an eBag that may not use the default folder, the user picks a
				 			// category first and onSelectedCategory starts the transfer.
				 			if(Config.isEBagDownloadFromDefaultFolder)
				 			{
								uploadSuccessMsg();
				 				new MyDownloadThread().start();	
				 				ImportingBookOperation.backToBookCase(context, returnURL, false);
				 			}
				 			else
				 			{
								chooseCategory();
				 			}
				 		}
				 		else
				 		{
							uploadSuccessMsg();
					 		new MyDownloadThread().start();	
					 		ImportingBookOperation.backToBookCase(context, returnURL, false);
				 		}
				 	} 
			 	});
					  
			  	builder.setNegativeButton(Config.StringsDic.get("cancelMsg"), new DialogInterface.OnClickListener() {
			  		public void onClick(DialogInterface dialog, int id) {
		  		  }
			  	});
					  
		 		builder.create().show();
		 	} else {
		 		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		 		builder.setTitle(Config.StringsDic.get("fileAlreadyExistsMsg"));
		 		builder.setMessage(Config.StringsDic.get("fileAlreadyExistsTextMsg"));
		
		 		builder.setPositiveButton(Config.StringsDic.get("okMsg"), new DialogInterface.OnClickListener() {
				  	public void onClick(DialogInterface dialog, int id) {
						uploadSuccessMsg();
				  		new MyDownloadThread().start();	
				  		ImportingBookOperation.backToBookCase(context, returnURL, false);
				  	} 
		 		});
					  
		 		builder.setNegativeButton(Config.StringsDic.get("cancelMsg"), new DialogInterface.OnClickListener() {
		  			public void onClick(DialogInterface dialog, int id) {
		
		  				sendMessage("Directly start");
					  	dialog.cancel();
	  				}
		 		});
					  
		  		builder.create().show();
		  	}
	 	  } else {
		 		if(!Config.TargetFile.exists()){
				 	AlertDialog.Builder builder = new AlertDialog.Builder(context);
				 	builder.setTitle(Config.StringsDic.get("warningMsg"));
				 	builder.setMessage(Config.StringsDic.get("warningTextMsg"));
			 	
				 	builder.setPositiveButton(Config.StringsDic.get("okMsg"), new DialogInterface.OnClickListener() {
					 	public void onClick(DialogInterface dialog, int id) {
					 		String functionName = "downloadOptionToSDCard.builder.setPositiveButton.onClick";
					 		if(Config.isEBag)
					 		{
					 			DebugMessage.informationLog(DEV, functionName, "eBagDownload = " + Config.isEBagDownloadFromDefaultFolder);
					 			if(Config.isEBagDownloadFromDefaultFolder)
					 			{
							 	   	createUI();
							 		downloadThread.start();
					 			}
					 			else
					 			{
					 				chooseCategory();
					 			}
					 		}
					 		else
					 		{
						 	   	createUI();
						 		downloadThread.start();
					 		}
					 	} 
				 	});
						  
				  builder.setNegativeButton(Config.StringsDic.get("cancelMsg"), new DialogInterface.OnClickListener() {
					  	public void onClick(DialogInterface dialog, int id) {
			  		  }
				  });
						  
				 		builder.create().show();
				 	} else {
				 		AlertDialog.Builder builder = new AlertDialog.Builder(context);
				 		builder.setTitle(Config.StringsDic.get("fileAlreadyExistsMsg"));
				 		builder.setMessage(Config.StringsDic.get("fileAlreadyExistsTextMsg"));
				
				 		builder.setPositiveButton(Config.StringsDic.get("okMsg"), new DialogInterface.OnClickListener() {
						  	public void onClick(DialogInterface dialog, int id) {   
						  		createUI();
						 		downloadThread.start();
						  	} 
				 		});
							  
				 		builder.setNegativeButton(Config.StringsDic.get("cancelMsg"), new DialogInterface.OnClickListener() {
				  			public void onClick(DialogInterface dialog, int id) {
				  		    	sendMessage("Directly start");
							  	dialog.cancel();
			  				}
				 		});
							  
				  		builder.create().show();
				  	}
		 		}
	}
	
	/**
	 * Downloads a note-save XML for the book named by FileName, which must hold at least two '_',
	 * as in "Math_u1_3": categoryName becomes "Math" and the logged user name "u1". With only one
	 * '_' the user-name substring throws. The file goes to downloadSaveFile in the current target
	 * directory, and both flags send completion to the handler's parsing branch.
	 */
	public  void downloadSaveFileToSDCardByBook(){
		
		String functionName = "downloadSaveFileToSDCardByBook";
		String UserEnterName = FileName.substring(FileName.indexOf("_")+1,FileName.lastIndexOf("_"));
		DebugMessage.informationLog(DEV, functionName, "UserEnterName="+UserEnterName);
		categoryName = FileName.substring(0,FileName.indexOf("_"));
		Config.TargetFile = new File(Config.getTargetDirectoryPath()+"/downloadSaveFile." +Config.XMLFileExtension);
		DebugMessage.informationLog(DEV, functionName, "Config.TargetFile="+Config.TargetFile);
		downloadXMLFile = true;
		downloadXMLFileByBook = true;
	
		createUI();
	    downloadThread.start();
		
	}
	
	/**
	 * Downloads a note-save XML for one category. The book id is the number between the last
	 * "course/" and the last '/' of encodedUrl, e.g. ".../course/42/Math_u1_3.xml" gives 42, and
	 * the return address is built from it. If any folder under ModifyRootDirectoryPath holds a
	 * subfolder named categoryName, the XML goes to
	 * RootDirectoryPath/categoryName/downloadSaveFile; otherwise a toast asks for the book first
	 * and WebPage replaces this activity.
	 */
	public void downloadSaveFileToSDCard(){
		
		String functionName = "downloadSaveFileToSDCard";
		bid = Integer.parseInt(encodedUrl.substring(encodedUrl.lastIndexOf("course/") +7,encodedUrl.lastIndexOf("/")));
		returnURL = "http://notes.example/library/note.aspx?bid="+bid;
		
		categoryName = FileName.substring(0,FileName.indexOf("_"));
		String UserEnterName = FileName.substring(FileName.indexOf("_")+1,FileName.lastIndexOf("_"));
		DebugMessage.informationLog(DEV, functionName, "UserEnterName = " + UserEnterName);
		
		//直接在所有類別下，找有沒有存在的資料夾
		String targetDic = Config.SDCardRoot +"/"+Config.ModifyRootDirectoryPath; 
		DebugMessage.informationLog(DEV, functionName, "ModifyRootDirectoryPath = "+Config.ModifyRootDirectoryPath );
		File targetRoot = new File(targetDic);
		// listFiles gives null when the folder is missing, so this path expects it to exist.
		File[] rootDic = targetRoot.listFiles();
		Boolean existTheDic = false;
		for(int i =0 ;i<rootDic.length ; i++)
		{
			if( rootDic[i].isDirectory())
			{
				DebugMessage.informationLog(DEV, functionName, "rootDic AbsolutePath--> " + rootDic[i].getAbsolutePath());
				// Stops at the first top-level folder that contains the category.
				if((new File(rootDic[i].getAbsolutePath()+"/"+categoryName)).exists()){
					existTheDic = true;
					break;
				}
			}
		}			
		if(existTheDic){
			DebugMessage.informationLog(DEV, functionName, "本資料夾是存在的");
		}else{
			DebugMessage.informationLog(DEV, functionName, "本資料夾不存在");
		}
			
		if(existTheDic){
			Config.TargetFile   = new File(Config.SDCardRoot +"/"+Config.RootDirectoryPath+"/"+categoryName+"/downloadSaveFile." +Config.XMLFileExtension);
			DebugMessage.informationLog(DEV, functionName, "Config.TargetFile = "+Config.TargetFile);
		    downloadXMLFile = true;
		    createUI();
		    downloadThread.start();	
		}else{
			// A custom view replaces the toast text: large black centred text on a transparent
			// background.
			Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
			TextView tV = new TextView(context);
			tV.setText(Config.StringsDic.get("pleaseDownTheBook"));
			tV.setTextColor(Color.BLACK);
			tV.setTextSize(40);
			tV.setGravity(Gravity.CENTER);
			tV.setBackgroundColor(Color.TRANSPARENT);
			
			toast.setView(tV);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			
			Intent intent = new Intent();
			// context must be an Activity, since it is finished right after the launch.
			intent.setClass(context,WebPage.class );
			context.startActivity(intent);
			((Activity)context).finish();			
				
		}	
	}
	/**
	 * Queued download of a plain document named FileName with the given extension. With
	 * checkExistInOtherCategoryEnable, a copy already on a shelf is handled by
	 * checkExistInOtherCategory and nothing starts. Work happens only in queue mode and only when
	 * the local file is absent: a thread starts when the queue holds at most one entry, else the
	 * optional TEMP marker is made; then the newest entry's category becomes the shelf's selected
	 * one and the shelf is shown. Outside queue mode only Config.TargetFile is set.
	 */
	public void downloadPDF(boolean checkExistInOtherCategoryEnable, final String extensionName)
	{
		
		 String functionName = "downloadPDF";
		 DebugMessage.functionLog(DEV, functionName);

		 if(Config.eBookHubSynDownload) {
	  	     localZippedBookWithEncodedPath = new File(Config.ZipRootDirectoryPath, FileName+"."+extensionName);
	        
	  	     DebugMessage.informationLog(DEV, functionName, "localZippedBookWithEncodedPath = " + localZippedBookWithEncodedPath.getAbsolutePath() );
		 } else {
	  	        Config.TargetFile = new File(Config.ZipRootDirectoryPath, FileName+"."+extensionName);

	  	        DebugMessage.informationLog(DEV, functionName, "Config.TargetFile = " + Config.TargetFile.getAbsolutePath());
		 }
		 
		 if(checkExistInOtherCategoryEnable){
			 if(checkExistInOtherCategory(FileName, true, extensionName)){
				 DebugMessage.informationLog(DEV, functionName, "此書已存在");
				 return;
			 }else{
				 DebugMessage.informationLog(DEV, functionName, "此書不存在");
			 }
		 }
		 
		if(Config.eBookHubSynDownload) {
		 	if(!localZippedBookWithEncodedPath.exists()) {
		 		uploadSuccessMsg();
		 		
		 		DebugMessage.informationLog(DEV, functionName, "下載佇列數 = "+DownloadQueue.downloadURLQueue.size());
				// The newest entry (size - 1) is read as this request, so the caller must already
				// have queued it; a size below 2 then means no other entry is waiting. With more,
				// the transfer is left to the queue's advance.
				if(DownloadQueue.downloadURLQueue.size()<2){
					new MyDownloadThread().start();
				}else if(Config.isCreateTempDirectoryOnDownloading){
					// Creates an empty Resource/TEMP file in the item's future folder; the
					// plain-document completion branch deletes it once the copy is in place.
					createTempFile(Config.SDCardRoot + File.separator+ Config.RootDirectoryPath +File.separator+FileName+File.separator+ "Resource/TEMP");
				}
				
				DebugMessage.informationLog(DEV, functionName, DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getCategoryFolderName());
				// The shelf opens on the category of the newest queue entry, matched by its folder
				// name.
				SellingCategoryData scd = SellingDataOperator.Category.getCategoryByCategoryFolderName(GlobalSetting.dataOpenHelper, 
																									   DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getCategoryFolderName());	

				GlobalSetting.latestSelectedBookCaseCategoryID = scd.getCategoryID();
				GlobalSetting.latestSelectedBookCaseCategoryType = scd.getCateType();
				ImportingBookOperation.backToBookCase(context, returnURL, true);
		 	}
		 }
		 
		 
	} 
	
	/**
	 * Entry point for books named bookName with extensionName. It optionally checks the other
	 * shelves and the network first. In queue mode a missing archive is fetched by a
	 * MyDownloadThread, while an existing one is resumed, replaced silently or replaced after
	 * confirmation, depending on offset download and duplicateDownloadAlertMessageEnable. Outside
	 * queue mode downloadThread fetches into Config.TargetFile behind the dialog, after an
	 * overwrite prompt when the other-shelf check ran and the file exists.
	 */
	public void downloadToSDCard(boolean checkExistInOtherCategoryEnable, final boolean enableOffsetDownload, final String extensionName){
		
		 String functionName = "downloadToSDCard";
		 DebugMessage.functionLog(DEV, functionName);
		
		if(Config.eBookHubSynDownload) {
	  	    localZippedBookWithEncodedPath = new File(Config.ZipRootDirectoryPath, bookName+"."+extensionName);     
	  	    
	  	    DebugMessage.informationLog(DEV, functionName, "電子書壓縮檔在本機端的路徑 = " + localZippedBookWithEncodedPath.getAbsolutePath());
		 } else {
            Config.TargetFile = new File(Config.ZipRootDirectoryPath, bookName+"."+extensionName);
	  	        
            DebugMessage.informationLog(DEV, functionName, "電子書壓縮檔在本機端的路徑 = " + Config.TargetFile.getAbsolutePath());
		 }
		 
		 if(checkExistInOtherCategoryEnable){
			 if(checkExistInOtherCategory(bookName, true, extensionName)){
				 DebugMessage.informationLog(DEV, functionName, "此書已存在");
				 return;
			 }else{
				 DebugMessage.informationLog(DEV, functionName, "此書不存在");	 
				 if(!Utility.isConnectingToNetwork(context)) {
					 
					// Offline: the head entry of the queue is removed before the toast.
					if(DownloadQueue.downloadURLQueue.size()>0){
						DownloadQueue.downloadURLQueue.remove(0);
					}
					
					new ToastMsg(context, Config.StringsDic.get("networkFail"));
				 
					return;
				 }
			 }
		 }

		 if(Config.eBookHubSynDownload) {
			DebugMessage.informationLog(DEV, functionName, "eBookHubSynDownload");
			if(!localZippedBookWithEncodedPath.exists()) {
				DebugMessage.informationLog(DEV, functionName, "檔案未下載完");
				if(Config.isEBag){
					DebugMessage.informationLog(DEV, functionName, "eBagDownload = " + Config.isEBagDownloadFromDefaultFolder);
					// An eBag that may not use the default folder first asks for a category;
					// onSelectedCategory then starts the transfer.
					if(!Config.isEBagDownloadFromDefaultFolder) {
						DebugMessage.informationLog(DEV, functionName, "!Config.isEBagDownloadFromDefaultFolder");
						chooseCategory();
					} else	{
						uploadSuccessMsg();
						new MyDownloadThread(enableOffsetDownload, "").start();
						ImportingBookOperation.backToBookCase(context, returnURL, false);
					}
				} else {
					uploadSuccessMsg();
			
					DebugMessage.informationLog(DEV, functionName, "下載佇列數 = "+DownloadQueue.downloadURLQueue.size());
					if(DownloadQueue.downloadURLQueue.size()<2){
						// With offset download on and no TEMP markers, the thread is stored on the
						// queue entry so pause, restart and the handler's downloadCancel branch
						// can reach it later; an already stored thread is reused.
						if(Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading){
							if(DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getDownloadThread() == null) {
								DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).setDownloadThread(new MyDownloadThread(enableOffsetDownload, DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getUrlPath()));
							}
							DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getDownloadThread().start();
						}else{
							// Without per-entry threads a fresh thread serves the newest entry's
							// URL.
							new MyDownloadThread(enableOffsetDownload, DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getUrlPath()).start();
						}
					}else if(Config.isCreateTempDirectoryOnDownloading){
						createTempFile(Config.SDCardRoot + File.separator+ Config.RootDirectoryPath +File.separator+FileName+File.separator+ "Resource/TEMP");
					}else if(Config.isEnableOffsetDownload){
						if(DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getDownloadThread() == null) {
							DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).setDownloadThread(new MyDownloadThread(enableOffsetDownload, DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getUrlPath()));
						}
						if(!DownloadQueue.isHaveBookDownloading())
						{
							DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getDownloadThread().start();
						}
					}
					
					// Reports the newest entry's address to the download counter.
					updateDownloadCount(DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getUrlPath());
					SellingCategoryData scd = SellingDataOperator.Category.getCategoryByCategoryFolderName(GlobalSetting.dataOpenHelper, 
						 DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getCategoryFolderName());	
					
					GlobalSetting.latestSelectedBookCaseCategoryID = scd.getCategoryID();
					GlobalSetting.latestSelectedBookCaseCategoryType = scd.getCateType();
					
					
					ImportingBookOperation.backToBookCase(context, returnURL, false);
				}   
			}  else {
				 DebugMessage.informationLog(DEV, functionName, "檔案存在");
				 // An archive that exists with offset download on is taken as a partial transfer:
				 // forceStart runs doingDownload on a new Thread from the stored offset (0 for a
				 // new thread), which also works when the stored thread has already run once.
				 if(Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading){
					 DebugMessage.informationLog(DEV, functionName, "Offset download is enable, redownload file.");
					 DebugMessage.informationLog(DEV, functionName, "有開啟續傳，重新下載檔案");
					 
					 uploadSuccessMsg();
						
					 DebugMessage.informationLog(DEV, functionName, "下載佇列數 = "+DownloadQueue.downloadURLQueue.size());
					 if(DownloadQueue.downloadURLQueue.size()<2){
						if(DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getDownloadThread() == null){
							DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).setDownloadThread(new MyDownloadThread(enableOffsetDownload, DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getUrlPath()));
						}
						((MyDownloadThread)DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getDownloadThread()).forceStart();
					 }else if(Config.isCreateTempDirectoryOnDownloading){
						createTempFile(Config.SDCardRoot + File.separator+ Config.RootDirectoryPath +File.separator+FileName+File.separator+ "Resource/TEMP");
					 }
						
					updateDownloadCount(DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getUrlPath());
					
					SellingCategoryData scd = SellingDataOperator.Category.getCategoryByCategoryFolderName(GlobalSetting.dataOpenHelper, 
							 DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getCategoryFolderName());	
					GlobalSetting.latestSelectedBookCaseCategoryID = scd.getCategoryID();
					GlobalSetting.latestSelectedBookCaseCategoryType = scd.getCateType();
					
					ImportingBookOperation.backToBookCase(context, returnURL, false);
				 }
				 
				 //控制重複下載的顯示訊息	  
				 if(!Config.duplicateDownloadAlertMessageEnable){//存在時不顯示訊息   
					 // With repeat alerts off, the old archive is deleted and fetched again
					 // without asking; with them on the user confirms. This check runs whether or
					 // not the offset block above did.
					 DebugMessage.informationLog(DEV, functionName, "TargetDirectoryPath = "+Config.getTargetDirectoryPath());
					 localZippedBookWithEncodedPath.delete(); 
					 uploadSuccessMsg();
						
					 if(DownloadQueue.downloadURLQueue.size()<2){
						 new MyDownloadThread(enableOffsetDownload, DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getUrlPath()).start();
					 }else if(Config.isCreateTempDirectoryOnDownloading){
						createTempFile(Config.SDCardRoot + File.separator+ Config.RootDirectoryPath +File.separator+FileName+File.separator+ "Resource/TEMP");
					 }
						
				  updateDownloadCount(DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getUrlPath());
					
					 SellingCategoryData scd = SellingDataOperator.Category.getCategoryByCategoryFolderName(GlobalSetting.dataOpenHelper, 
							 DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getCategoryFolderName());	
					 GlobalSetting.latestSelectedBookCaseCategoryID = scd.getCategoryID();
					 GlobalSetting.latestSelectedBookCaseCategoryType = scd.getCateType();
					 	
					 ImportingBookOperation.backToBookCase(context, returnURL, false);
				
					 
				 }else{
					 AlertDialog.Builder builder = new AlertDialog.Builder(context);
					 builder.setTitle(Config.StringsDic.get("fileAlreadyExistsMsg"));
					 builder.setMessage(Config.StringsDic.get("fileAlreadyExistsTextMsg"));
				
					 // OK follows the missing-file path, without the category and counter updates.
					 builder.setPositiveButton(Config.StringsDic.get("okMsg"), new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int id) {
							 String functionName = "downloadToSDCard.builder.setPositiveButton.onClick";
							 if(Config.isEBag) {
							   DebugMessage.informationLog(DEV, functionName, "eBagDownload = " + Config.isEBagDownloadFromDefaultFolder);
							   if(!Config.isEBagDownloadFromDefaultFolder) {
								   chooseCategory();
							   } else  {
							  		uploadSuccessMsg();
							  		new MyDownloadThread(enableOffsetDownload, "").start();
							  		ImportingBookOperation.backToBookCase(context, returnURL, false);
							   }
							 } else {
								 uploadSuccessMsg();	
								 
								 if(DownloadQueue.downloadURLQueue.size()<2){
									 new MyDownloadThread(enableOffsetDownload, DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getUrlPath()).start();
								 }else if(Config.isCreateTempDirectoryOnDownloading){
									createTempFile(Config.SDCardRoot + File.separator+ Config.RootDirectoryPath +File.separator+FileName+File.separator+ "Resource/TEMP");
							     }
							  
							     ImportingBookOperation.backToBookCase(context, returnURL, false);
							 }
						 } 
					 });
						  
					 // Cancel keeps the existing copy and opens it through "Directly start".
					 builder.setNegativeButton(Config.StringsDic.get("cancelMsg"), new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int id) {
							 sendMessage("Directly start"); 
							  
							 dialog.cancel();
						 }
					 });
						  
					builder.create().show();
				 }
			 }
		 } else {		 				
			 DebugMessage.informationLog(DEV, functionName, "Non eBookHubSynDownload");
			 // The overwrite prompt is shown only when the other-shelf check ran; otherwise the
			 // transfer starts without looking at Config.TargetFile.
			 if(checkExistInOtherCategoryEnable){
				 if(!Config.TargetFile.exists()){
					 if(Config.isEBag) {
						 DebugMessage.informationLog(DEV, functionName, "eBagDownload = " + Config.isEBagDownloadFromDefaultFolder);
						 if(Config.isEBagDownloadFromDefaultFolder) {
							 createUI();
							 downloadThread.start();
						 } else {
							 chooseCategory();
						 }
					 } else {
						 createUI();
						 downloadThread.start(); 
					 }
				 } else {
					 AlertDialog.Builder builder = new AlertDialog.Builder(context);
					 builder.setTitle(Config.StringsDic.get("fileAlreadyExistsMsg"));
					 builder.setMessage(Config.StringsDic.get("fileAlreadyExistsTextMsg"));
				
					 builder.setPositiveButton(Config.StringsDic.get("okMsg"), new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int id) {
							 String functionName = "downloadToSDCard.builder.setPositiveButton.onClick";
							 if(Config.isEBag) {
								 DebugMessage.informationLog(DEV, functionName, "eBagDownload = " + Config.isEBagDownloadFromDefaultFolder);
								 if(Config.isEBagDownloadFromDefaultFolder) {
									 createUI();
									 downloadThread.start();
								 } else {
									 chooseCategory();
								 }
							 } else {
								 createUI();
								 downloadThread.start();
							 }
						 } 
					 });
							  
					 builder.setNegativeButton(Config.StringsDic.get("cancelMsg"), new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int id) {
							 sendMessage("Directly start"); 
							 
							 dialog.cancel();
						 }
					 });
					  
					builder.create().show();
				}
			} else {
					if(Config.isEBag) {
						DebugMessage.informationLog(DEV, functionName, "eBagDownload = " + Config.isEBagDownloadFromDefaultFolder);
						if(Config.isEBagDownloadFromDefaultFolder) {
							createUI();
							downloadThread.start();
						} else {
							chooseCategory();
						}
					} else {
						createUI();
						downloadThread.start(); 
					}
			}
		}
	}
	
	/**
	 * Scans every book row in the database for a copy of checkedFileName: each FilePath is reduced
	 * to a bare name, e.g. "/x/Shelf/Math.apa" to "Math", and a row counts when that name matches
	 * case-insensitively and ModifyRootDirectoryPath/<its category folder>/<name> is a non-empty
	 * folder. On the first match the newest queue entry is dropped and, with repeat alerts off,
	 * the shelf or book opens at once; with alerts on a dialog asks. Returns true on a match,
	 * before any answer, and false otherwise.
	 */
	private boolean checkExistInOtherCategory(String checkedFileName, boolean nonSynDownload, String extensionName){
		
		 String functionName = "checkExistInOtherCategory";
		 DebugMessage.functionLog(DEV, functionName);
		 
		 ArrayList<SellingBookData> sbArr = SellingDataOperator.Books.lookupData(GlobalSetting.dataOpenHelper);
		 for(int a=0;a<sbArr.size();a++){
			 fileName = sbArr.get(a).getFilePath();
			   
			 if(fileName.contains(".")){
				 fileName = fileName.substring(0, fileName.lastIndexOf("."));
			 }
			   
			 if(fileName.contains(File.separator)){
				 fileName = fileName.substring(fileName.lastIndexOf(File.separator)+1);
			 }
			   
			 SellingCategoryData scd = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, sbArr.get(a).getCategoryID());
			 // Kept in the shared field so the dialog text and its buttons name the matching row's
			 // category.
			 categoryName    = scd.getFoldName();
			   
			 bookPath = Config.SDCardRoot + File.separator + 
					    Config.ModifyRootDirectoryPath + File.separator + 
					    categoryName + File.separator + 
					    fileName;
			   
			 // A folder with no entries does not count as present.
			 if(fileName.equalsIgnoreCase(checkedFileName)&&
					 new File(bookPath).exists()&&
					 new File(bookPath).listFiles().length>0){
				   
				 DebugMessage.informationLog(DEV, functionName, "書本已存在");
				   
				 // The newest queue entry, which callers treat as this request, is dropped so it
				 // is not fetched.
				 DownloadQueue.downloadURLQueue.remove(DownloadQueue.downloadURLQueue.size()-1);
				   
				 if(!Config.duplicateDownloadAlertMessageEnable){
					 Config.setTargetDirectoryPath(bookPath);
					 DebugMessage.informationLog(DEV, functionName, "書本路徑 = "+Config.getTargetDirectoryPath());
					 
					 GlobalSetting.latestSelectedBookCaseCategoryID = sbArr.get(a).getCategoryID();
						
					 // "Directly start" opens the existing book unless checkPermission classes the
					 // extension as a supported non-book type; then only the shelf is shown.
					 if(!ImportingBookOperation.checkPermission(extensionName).equals(GlobalSetting.EBookFileExtensionType.supportedNonEBook)) { sendMessage("Directly start"); }
					 ImportingBookOperation.backToBookCase(context, returnURL, false);
					 
					 return true;
					 
				 }else{
					 AlertDialog.Builder builder = new AlertDialog.Builder(context);
					 builder.setTitle(Config.StringsDic.get("fileAlreadyExistsMsg"));
					 builder.setMessage(Config.StringsDic.get("exist2Msg")+categoryName+" "+Config.StringsDic.get("fileAlreadyExistsTextMsg"));
					   
					 builder.setPositiveButton(Config.StringsDic.get("okMsg"), new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int id) {
							 // OK: an eBag picks a category again (onSelectedCategory then deletes
							 // bookPath); otherwise the old folder is deleted and downloaded
							 // again, by queue thread or by the dialog path.
							 if(Config.isEBag){
								 chooseCategory();   
							 }else{
								 deleteOriginalFile(bookPath);
								 
								 if(Config.eBookHubSynDownload){
									 uploadSuccessMsg();
									 new MyDownloadThread().start();
									 
									 SellingCategoryData scd = SellingDataOperator.Category.getCategoryByCategoryFolderName(GlobalSetting.dataOpenHelper, categoryName);
									 GlobalSetting.latestSelectedBookCaseCategoryID = scd.getCategoryID();
									 	
									 ImportingBookOperation.backToBookCase(context, returnURL, false);
									 
								 }else{
									 createUI();
									 downloadThread.start();
								 }
									  
							 }
						 } 
					 });
							  
					 builder.setNegativeButton(Config.StringsDic.get("cancelMsg"), new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int id) {
							 // Cancel points the target at the existing copy, shows the shelf with
							 // its category selected and opens the book.
							 Config.setTargetDirectoryPath(bookPath);
							 DebugMessage.informationLog(DEV, "checkExistInOtherCategory", "書本路徑 = "+Config.getTargetDirectoryPath());
							 ImportingBookOperation.backToBookCase(context, returnURL, false);
							   
							 SellingCategoryData scd = SellingDataOperator.Category.getCategoryByCategoryFolderName(GlobalSetting.dataOpenHelper, categoryName);
							 GlobalSetting.latestSelectedBookCaseCategoryID = scd.getCategoryID();		   
							   
							 sendMessage("Directly start"); 
							  
							 dialog.cancel();
						 }
					 });
					  
					builder.create().show();
					 
					// Returns before the user answers; callers stop here and the buttons carry on.
					return true;
				 }
			 }else{
				 // Cleared on each non-matching row, so after a scan of at least one row with no
				 // match it is empty and onSelectedCategory deletes nothing.
				 bookPath = "";
			 }
		 }
		 
		 return false;
	}
	
	/**
	 * Offers the sub-folders of ModifyRootDirectoryPath as categories, leaving out two reserved
	 * names: a first pass counts them to size ListStr and a second fills it in the same order.
	 * Picking one runs onSelectedCategory with its index; the neutral button just closes. If the
	 * root folder is missing, listFiles gives null and no dialog appears.
	 */
	private void chooseCategory(){
		
		String functionName = "chooseCategory";
		
		AlertDialog.Builder showCategory = new AlertDialog.Builder(context);
		showCategory.setTitle(Config.StringsDic.get("chooseCategoryMsg"));//Choose a category
		showCategory.setNeutralButton(Config.StringsDic.get("cancelMsg"), null);
			
		File[] categoryList = new File(Config.SDCardRoot.getAbsoluteFile()+File.separator+Config.ModifyRootDirectoryPath).listFiles();//創造Category名稱
		if(categoryList!=null){
			
			int ListStrLength = 0;
				
			for(int i = 0;i <categoryList.length;i++)
			{
				if(categoryList[i].isDirectory())
				{
					String cateName = categoryList[i].toString();
					// Same as File.getName for these paths: the text after the last '/'.
					cateName = cateName.substring(cateName.lastIndexOf("/")+1,cateName.length());
					// Both passes use the same filter, so the count matches the entries filled.
					if(!cateName.equals("Download") && !cateName.equals("電子書籤"))
					{
						ListStrLength++;
					}
				}
			}
			
			ListStr = new String[ListStrLength];
			
			int position = 0;
			for(int i = 0;i <categoryList.length;i++)
			{
				if(categoryList[i].isDirectory())
				{
					//get category name
					String cateName = categoryList[i].toString();
					cateName = cateName.substring(cateName.lastIndexOf("/")+1,cateName.length());
					if(!cateName.equals("Download") && !cateName.equals("電子書籤"))
					{	
						DebugMessage.informationLog(DEV, functionName, "792 cateName="+cateName);
						ListStr[position] = cateName;
						position++;
					}
				}
			}
			// The dialog's item index maps straight into ListStr.
			showCategory.setItems(ListStr,onSelectedCategory);
			showCategory.show();
		}	
	}
	
	
	/**
	 * Runs when a category is picked. If checkExistInOtherCategory left bookPath on an existing
	 * copy, that copy is deleted and its Book entry removed from its category's booklist.dat. The
	 * chosen folder then becomes the tail of Config.RootDirectoryPath, which stays changed for
	 * later downloads since Config is static, and the transfer starts: a queue thread in non-eBag
	 * queue mode, the dialog path otherwise.
	 */
	DialogInterface.OnClickListener onSelectedCategory =
	new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			           
			String functionName = "onSelectedCategory.onClick";
			
			DebugMessage.informationLog(DEV, functionName, "in onSelectedCategory");
			
		   if(bookPath!=null && bookPath!=""){
			   categoryPath = new File(bookPath).getParent();
			   
		    	deleteOriginalFile(bookPath);
		    	
		    	DebugMessage.informationLog(DEV, functionName, "NewUnzip : booklist.dat in "+categoryPath+"  被移除的:"+bookPath);
		    	modifyBookListFile(categoryPath+"/booklist.dat",bookPath);
		   }else{
			   DebugMessage.informationLog(DEV, functionName, "downloadDirectoryChange : fileAbsolutePath=空 ");
		   }
			      
		   DebugMessage.informationLog(DEV, functionName, "cateName : ListStr[i]="+ListStr[which]);
			
		   categoryName = ListStr[which];	
			   if(Config.isEBag && !Config.isEBagDownloadFromDefaultFolder)
			   {
				   // The root is cut at the position of the last '/' in NewRootDirectoryPath and
				   // the category appended; e.g. NewRootDirectoryPath "books/Main",
				   // RootDirectoryPath "books/Math" and category "Art" give "books/Art".
				   String temp = Config.RootDirectoryPath.substring(0, Config.NewRootDirectoryPath.lastIndexOf("/"));
				   Config.RootDirectoryPath = temp + "/" +categoryName; 
				   DebugMessage.informationLog(DEV, functionName, "downloadDirectoryChange : Config.RootDirectoryPath= "+Config.RootDirectoryPath);
			   }
			   else
			   {
				   // The category is appended, e.g. "books" with "Art" gives "books/Art".
				   Config.RootDirectoryPath = Config.RootDirectoryPath+"/"+categoryName;
			   }
						
				
			if(Config.eBookHubSynDownload && !Config.isEBag){
				uploadSuccessMsg();
			    new MyDownloadThread().start();
			    
			    ImportingBookOperation.backToBookCase(context, returnURL, false);
			}else{
			
			   createUI();//建立ProgressDialog					     
			   downloadThread.start();
		    }
		}	
	};
	
	/**
	 * Removes a book from a booklist XML: loads it, deletes the first Book element whose FilePath
	 * attribute equals fileAbsolutePath, lowers the root's BookNum by one and writes the document
	 * back through WriteBackXmlFile. A missing file or failed load leaves it untouched. BookNum is
	 * lowered whether or not a Book matched, and a non-integer BookNum throws
	 * NumberFormatException.
	 */
	protected void modifyBookListFile(String booklistPath,String fileAbsolutePath){
		
		XmlFile = new File(booklistPath);
				 
		if(XmlFile.exists()){
			BookListDocument = FliperBookCase.loader.LoadXML(XmlFile);
					
			if(BookListDocument!=null){
				XmlRootElement = BookListDocument.getDocumentElement();
						
				// The root is detached while editing and reattached before writing;
				// getElementsByTagName still searches the detached tree.
				BookListDocument.removeChild(XmlRootElement);
						
				BookNodeList = XmlRootElement.getElementsByTagName("Book"); 
						
				for(int a=0;a<BookNodeList.getLength();a++){
					// The NodeList is live, so removing an item shifts the later ones; stopping at
					// the first match keeps the index valid.
					if(((Element)BookNodeList.item(a)).getAttribute("FilePath").equals(fileAbsolutePath)){
						((Element)BookNodeList.item(a)).getParentNode().removeChild(BookNodeList.item(a));
						break;
					}
				}
	
				// E.g. BookNum "5" becomes "4".
				BookNum = Integer.parseInt(XmlRootElement.getAttribute("BookNum"));
				XmlRootElement.setAttribute("BookNum", String.valueOf(BookNum-1));
	
				BookListDocument.appendChild(XmlRootElement);
	
				WriteBackXmlFile();
			}	
		}				
	}
	
	/**
	 * Serialises BookListDocument to a string as XML, declaring UTF-8 with a four-space indent,
	 * then overwrites XmlFile with it. Both fields must be set first, as modifyBookListFile does.
	 * FileWriter uses the platform default charset, UTF-8 on Android, matching the declaration.
	 * Errors are only printed, and the file may be left unchanged.
	 */
	public void WriteBackXmlFile() {
         
        try {
             DOMSource domSource = new DOMSource(BookListDocument);
             TransformerFactory tf = TransformerFactory.newInstance();
             Transformer transformer = tf.newTransformer();
             transformer.setOutputProperty(OutputKeys.METHOD, "xml");
             transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
             // A namespace-qualified key, so a transformer that does not know it ignores it
             // instead of throwing.
             transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
             transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                  
             StringWriter sw = new StringWriter();
             StreamResult sr = new StreamResult(sw);
          
             transformer.transform(domSource, sr);
             String xml = sw.toString();
                  
             if(!XmlFile.exists()){
                  XmlFile.createNewFile();
             }
                 
             Writer writer = new FileWriter(XmlFile);
             try {
                  writer.write(xml);
             } finally {
                  writer.close();
             }
        } catch (TransformerConfigurationException e) {
             e.printStackTrace();
        } catch (TransformerException e) {
             e.printStackTrace();
        } catch (IOException e) {
 			e.printStackTrace();
 		}
   }
	
	/**
	 * Deletes a book folder through BookEventFunction.deleteBook and returns its result; only
	 * success is logged.
	 */
	private boolean deleteOriginalFile(String fileAbsolutePath){
		
		String functionName = "deleteOriginalFile";
		
		DebugMessage.informationLog(DEV, functionName, "fileAbsolutePath= "+fileAbsolutePath);
		
		if(BookEventFunction.deleteBook(fileAbsolutePath)){
			
			DebugMessage.informationLog(DEV, functionName, "刪除成功");
			return true;
		}else
		   return false;
	}
	

	/**
	 * The new thread has an empty URL, so getQueuePosition falls back to 0 unless an entry also
	 * has an empty URL: it serves the head of DownloadQueue.
	 */
	public void startMyDownloadThread(){
		new MyDownloadThread().start();
	}
	
	/**
	 * Queue-driven transfer of one DownloadQueue entry. run() downloads only when no other book is
	 * downloading, otherwise it just marks itself paused. pause() sets a flag the copy loop checks
	 * after each chunk; restart() and forceStart() resume by running doingDownload on a fresh
	 * Thread, since a Thread can be started only once. Progress, button changes and completion go
	 * through the outer handler and reuse the outer instance's fields.
	 */
	public class MyDownloadThread extends Thread{
	
		private final boolean EnableSynchronousWritten = false;   //起用同步寫資料到檔案裏
		/**
		 * Content length of the current transfer, from getContentLength; -1 when the server sends
		 * none.
		 */
		private int TotalSize = 0;
		/**
		 * Bytes already written to the archive; the Range start and seek position of the next
		 * resumable run.
		 */
		private int DownloadOffset = 0;
		private boolean IsEnableOffsetDownload = false;
		private boolean IsDownloaded = false;
		/**
		 * Set once the whole file is written or a local copy is done; restart() refuses a finished
		 * thread.
		 */
		private boolean IsFinish = false;
		/**
		 * volatile so that a pause() from another thread is seen by the copy loop.
		 */
		private volatile boolean IsPause = false;
		private String DownloadUrlPath = "";
		
		public MyDownloadThread() {
			
		}
		
		/**
		 * For an entry already partly downloaded: starts paused with the saved offset and size, so
		 * restart() continues at downloadOffset.
		 */
		public MyDownloadThread(int downloadOffset,int TotalSize, String UrlPath)
		{
			this.DownloadOffset = downloadOffset;
			this.TotalSize = TotalSize;
			this.IsEnableOffsetDownload = true;
			this.IsPause = true;
			this.IsDownloaded = false;
			this.IsFinish = false;
			this.DownloadUrlPath = UrlPath;
		}
		
		/**
		 * A fresh transfer from byte 0; dwnloaOffs chooses the resumable Range path over the plain
		 * stream.
		 */
		public MyDownloadThread(boolean dwnloaOffs, String UrlPath) {
			this.TotalSize = 0;
			this.DownloadOffset = 0;
			this.IsEnableOffsetDownload = dwnloaOffs;
			this.IsDownloaded = false;
			this.IsFinish = false;
			this.IsPause = false;
			this.DownloadUrlPath = UrlPath;
		}
		
		public boolean isFinish(){
			return this.IsFinish;
		}
		
		public boolean isPause(){
			return this.IsPause;
		}
		
		public boolean isDownloaded(){
			return this.IsDownloaded;
		}
		
		public int getTotalSize(){
			return this.TotalSize;
		}
		
		public String getDownloadUrl(){
			return this.DownloadUrlPath;
		}
		
		/**
		 * Takes effect after the current chunk is written: the loop posts changeButtonToDownload
		 * and leaves with DownloadOffset kept.
		 */
		public void pause(){
			String functionName = "MyDownloadThread.pause";
			DebugMessage.informationLog(DEV, functionName, "set pause is true.");
			this.IsPause = true;
		}
		
		/**
		 * Resumes only an unfinished, paused thread and only while no other book is downloading.
		 * doingDownload(false) skips the existing-archive check, so the partial file is continued
		 * from DownloadOffset.
		 */
		public void restart(){
			String functionName = "MyDownloadThread.restart";
			if(!this.IsFinish){
				if(this.IsPause && !DownloadQueue.isHaveBookDownloading()){
					DebugMessage.informationLog(DEV, functionName, "thread restarting.");
					this.IsPause = false;	
					new Thread(new Runnable(){
						@Override
						public void run(){
							doingDownload(false);
						}
					}).start();
					
				}
			}
		}
		
		/**
		 * Like restart() but without the finished and paused checks; it still does nothing while
		 * another book is downloading.
		 */
		public void forceStart(){
			String functionName = "MyDownloadThread.forceStart";
			DebugMessage.informationLog(DEV, functionName, "forceStart.");
			if(!DownloadQueue.isHaveBookDownloading()){
				new Thread(new Runnable(){
					@Override
					public void run(){
						doingDownload(false);
					}
				}).start();
			}
		}
		
		public boolean isEnableOffsetDownload(){
			return this.IsEnableOffsetDownload;
		}
		
		public int getDownloadOffset(){
			return this.DownloadOffset;
		}
	
		
		@Override
		public void run() {
			
			// A thread started while another book downloads only flags itself paused and ends;
			// restart() can run it later.
			if(DownloadQueue.isHaveBookDownloading()){
				this.IsPause = true;
			}else{
				doingDownload(true);
	         }
		}
		
		/**
		 * With per-entry threads (offset download on, no TEMP markers) this is the index of the
		 * entry whose URL equals this thread's, ignoring case; otherwise, or with no match, 0, the
		 * queue head.
		 */
		private int getQueuePosition(){
			int queuePosition = 0;
			if(Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading){
				for(int i=0; i<DownloadQueue.downloadURLQueue.size(); i++){
					if(DownloadQueue.downloadURLQueue.get(i).getUrlPath().equalsIgnoreCase(this.DownloadUrlPath)){
						queuePosition = i;
						break;
					}
				}
			 }
			 return queuePosition;
		}
		
		/**
		 * One transfer for the entry at getQueuePosition: it records itself on the entry, derives
		 * bookName and the extension, then either copies a local file or downloads over HTTP (by
		 * Range when offset download is on), and on success posts the typed message that makes the
		 * handler unzip, copy or finish. isCheckExistFile true skips the network when an archive
		 * of the same name is already in the archive folder.
		 */
		private void doingDownload(boolean isCheckExistFile){
	    	String functionName = "doingDownload";
	    	boolean IsNonUnzipFile = false;
	    	String FileExtensionName = ""; 
	    	
			String bookFileName = "";
			DebugMessage.informationLog(DEV, functionName, "***********************************************");
			
			int downloadPosition = getQueuePosition();
			// An empty queue makes the whole method do nothing.
			if(DownloadQueue.downloadURLQueue.size()>downloadPosition){
				
				// Only the first thread to run for an entry is stored on it.
				if(DownloadQueue.downloadURLQueue.get(downloadPosition).getDownloadThread()==null){
					DownloadQueue.downloadURLQueue.get(downloadPosition).setDownloadThread(this);
				}else{
					DebugMessage.informationLog(DEV, functionName, "Download thread already exist.");
				}
			
				encodedUrl = DownloadQueue.downloadURLQueue.get(downloadPosition).getUrlPath();
				// The encoded name is kept for the existence check against the archive folder;
				// bookName is its decoded, local-safe form, e.g. "My%20Book" and "My Book".
				bookFileName = encodedUrl.substring(encodedUrl.lastIndexOf('/')+1, encodedUrl.lastIndexOf('.'));//對應到平台上的booklist，所以這裡放編碼後
				try {
					bookName = toLocalName(URLDecoder.decode(bookFileName,"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				DebugMessage.informationLog(DEV, functionName, "encodedUrl = " + encodedUrl);
				
		    	// A URL ending in one of the three book extensions leaves FileExtensionName empty.
		    	// Otherwise it is found from what precedes '?', or as html5 or epub, or, for any
		    	// other file, taken after the last '.' with IsNonUnzipFile set: ".../report.pdf"
		    	// gives "pdf".
		    	if (!encodedUrl.endsWith(Config.FileExtension) && !encodedUrl.endsWith(Config.OptionFileExtension) &&
		    		!encodedUrl.endsWith(Config.FinalFileExtension)) {
		    		
		    		if(encodedUrl.contains(Config.FileExtension+"?")) {
		    			FileExtensionName = Config.FileExtension;
		    		}else if(encodedUrl.contains(Config.OptionFileExtension+"?")) {
		    			FileExtensionName = Config.OptionFileExtension;
		    		}else if(encodedUrl.contains(Config.FinalFileExtension+"?")) {
		    			FileExtensionName = Config.FinalFileExtension;
		    		}else if(encodedUrl.contains(".html5")) {
		    			FileExtensionName  = "html5"; 
		    		}else if(encodedUrl.contains(".epub")) {
		    			FileExtensionName  = "epub"; 
		    		}else {
		    			//非電子書檔案, 下載後不需解壓縮
		    			IsNonUnzipFile     = true;
		    			FileExtensionName  = encodedUrl.substring(encodedUrl.lastIndexOf('.') + 1, encodedUrl.length());
		    		}
		    	}
		    	
				// A local path is decoded, copied into the archive folder as bookName plus its own
				// extension and marked finished at once, with TargetDirectoryPath under
				// NewRootDirectoryPath rather than RootDirectoryPath.
				if(!Utility.isInternetPath(encodedUrl)) {
					DebugMessage.informationLog(DEV, "doingDownload", "書是從本機端開啟的");
						
					// The one-argument decode uses the platform default charset.
					encodedUrl = URLDecoder.decode(encodedUrl);
						
					// E.g. a source ".../Import/Math.apa" is copied to the archive folder as
					// "Math.apa".
					localZippedBookWithEncodedPath = new File(Config.ZipRootDirectoryPath, bookName+encodedUrl.substring(encodedUrl.lastIndexOf('.')));
					FileOperation.copyFile(encodedUrl, localZippedBookWithEncodedPath.getAbsolutePath());
						
					TargetDirectoryPath = Config.SDCardRoot +File.separator+Config.NewRootDirectoryPath + File.separator + bookName;
					DebugMessage.informationLog(DEV, "doingDownload", "解壓後的書本要放置的資料夾路徑 = "+TargetDirectoryPath);
						
					IsFinish = true;
				}else{
					DebugMessage.informationLog(DEV, "doingDownload", "書是從網路下載的");
						
					int TempValue = -1;
					
					try {
						// With isCheckExistFile false (restart, forceStart) the network is used
						// unconditionally; with true, a file in the archive folder whose name
						// before its last '.' equals the encoded bookFileName skips the transfer.
						if(!isCheckExistFile || !isExist(bookFileName,Config.ZipRootDirectoryPath,"File")){
							URL url = new URL(encodedUrl);
							URLConnection uConnection = url.openConnection();
							// This first connection supplies the content length and, for the plain
							// and offset-0 paths, the stream that is read.
							uConnection.connect(); 
        			  
							InputStream i = null;
							try {
								i = uConnection.getInputStream();
							} catch(Exception e){
								// HttpURLConnection reports a missing remote file, such as a 404,
								// as FileNotFoundException: the entry is dropped, the downloading
								// flag cleared and the shelf shown. Other errors are rethrown to
								// the catches below.
								if(e.toString().contains("FileNotFoundException")){
									DownloadQueue.downloadURLQueue.remove(downloadPosition);
									DownloadQueue.isHaveBookDownloading = false;
									
									if(i != null){
										i.close();
									}
									
									ImportingBookOperation.backToBookCase(context, returnURL, true);
									return; 
								}
								throw e;
							}
        			        	
							TotalSize = uConnection.getContentLength();
						
							// Needs free space of three times the content length, e.g. 150 MB for
							// a 50 MB file; when short, the entry is dropped and the method
							// returns without a message.
							if(!ExternalStorage.isFreeStorageSpaceEnough(GlobalSetting.currentActivity, (TotalSize*3))){
								DownloadQueue.downloadURLQueue.remove(downloadPosition);
								DownloadQueue.isHaveBookDownloading = false;
							  	
								i.close();
							  	
								return;
							}	
					
							// Marks the book folder with an empty Resource/TEMP file while the
							// transfer runs.
							if(Config.isCreateTempDirectoryOnDownloading){
								createTempFile(Config.SDCardRoot + File.separator+ Config.RootDirectoryPath +File.separator+ bookName +File.separator+ "Resource/TEMP");
							}
							
							// Meeting mode keeps books per meeting room under the base target
							// path.
							if(Config.isMeetingHub) {
								TargetDirectoryPath = Config.BaseTargetDirectoryPath + File.separator +
										GlobalSetting.meetingRoomID + "/Books/" + bookName;
							} else {
								TargetDirectoryPath = Config.SDCardRoot +File.separator+ Config.RootDirectoryPath + File.separator + bookName;
							}
					
							DebugMessage.informationLog(DEV, functionName, "llllRootDirectoryPath = "+Config.RootDirectoryPath);
							
							// url was built earlier, so neither connection carries these
							// parameters; the longer string is what getExtension and the
							// completion message see.
							if(GlobalSetting.urlParams != null){
								encodedUrl = encodedUrl + GlobalSetting.urlParams;
							}
							
							DebugMessage.informationLog(DEV, functionName, "Ready to download, offset download = " + IsEnableOffsetDownload);
							// Marks a book as downloading; the catches below call stopDownload,
							// and a pause does so through the handler's changeButtonToDownload
							// branch.
							DownloadQueue.beginDownload();
							
							// The resumable path writes through RandomAccessFile at an offset; the
							// plain path truncates and rewrites the archive.
							if(IsEnableOffsetDownload) {
								DebugMessage.informationLog(DEV, functionName, "Offset download starting.");
								DebugMessage.informationLog(DEV, functionName, "Normal download starting.");
								
								// A second connection, opened from the same url, used only for the
								// ranged read.
								HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
								httpConnection.setConnectTimeout(5000);  
								httpConnection.setReadTimeout(8000);
								httpConnection.setRequestMethod("GET"); 
								// E.g. offset 20480 of 100000 asks for "bytes=20480-100000"; the
								// upper bound is one past the last byte, which HTTP treats as up
								// to the last byte.
								httpConnection.setRequestProperty("Range", "bytes=" + DownloadOffset + "-" + TotalSize);
								// At offset 0 the first connection's stream is kept and the ranged
								// connection is not read; above 0 that stream is closed and the
								// ranged one read instead.
								if(DownloadOffset > 0){
									i.close();
									i = httpConnection.getInputStream();
									// A 200 answer ignores the range and carries the whole file.
									if(httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
										// seek(0) below then writes over the file from its start.
										DownloadOffset = 0;
									}
								}
								DebugMessage.informationLog(DEV, functionName, "httpConnection init complete, Range = " + DownloadOffset + " to " + TotalSize);
	        				
								// Plain documents keep their own extension; everything else is
								// stored with FileExtension.
								localZippedBookWithEncodedPath = new File(Config.ZipRootDirectoryPath, bookName+"."+(IsNonUnzipFile? FileExtensionName : Config.FileExtension));
	        				 
								//從上次中斷的位置接著寫入
								RandomAccessFile outFile = new RandomAccessFile(localZippedBookWithEncodedPath, "rw"); 
								try {
								// "rw" keeps the existing bytes, so seeking to DownloadOffset
								// continues after what an earlier run wrote.
								outFile.seek(DownloadOffset);
	        				
								// 20 KB chunks; pause is checked once per chunk.
								byte[] buffer = new byte[1024*20];
	        				
								sendMessage("changeButtonToPause", "");
								while(true) {
									int bufferLength = i.read(buffer, 0, buffer.length);
									
									if (bufferLength == -1) {
										break;
									}
									outFile.write(buffer, 0, bufferLength);
	        								
									DownloadOffset += bufferLength;
		                                     
									//傳給上一層設定進度條
									int currentPercent = (int)((float)DownloadOffset/(float)TotalSize*100);
									// The percent is posted only when it rises, e.g. 2,500,000 of
									// 10,000,000 bytes gives 25, so at most about 101 messages are
									// sent; with TotalSize -1 it stays negative and none is sent.
									if(currentPercent > TempValue){
										sendMessage("downloadprogress", String.valueOf(currentPercent));
										TempValue = currentPercent; 
									}
									// Checked after the chunk is written, so DownloadOffset
									// matches the bytes on disk when the loop leaves.
									if(IsPause){
										DebugMessage.informationLog(DEV, functionName, "Pause download, offset = "+DownloadOffset);
										sendMessage("changeButtonToDownload", "");
										break;
									}
								}
								} finally {
									outFile.close();
									i.close();
									httpConnection.disconnect();
								}
								// A paused transfer stays unfinished, so the completion block
								// below is skipped and restart() can continue it.
								if(!IsPause){
									IsFinish = true;
								}  
										
							} else {
								DebugMessage.informationLog(DEV, functionName, "Normal download starting.");
								// The extension comes from the address including any urlParams.
								localZippedBookWithEncodedPath = new File(Config.ZipRootDirectoryPath, bookName+"."+ImportingBookOperation.getExtension(encodedUrl));
								localZippedBookWithEncodedPath.createNewFile();                      
								FileOutputStream fileOutput = new FileOutputStream(localZippedBookWithEncodedPath);
								// Base name of the local archive, compared with the queue entry's
								// book name on every chunk.
								String decodeBookName = localZippedBookWithEncodedPath.toString().substring(localZippedBookWithEncodedPath.toString().lastIndexOf("/")+1,localZippedBookWithEncodedPath.toString().lastIndexOf("."));
								DebugMessage.informationLog(DEV, functionName, "TargetFile= "+localZippedBookWithEncodedPath.getAbsolutePath());

								long downloadedSize = 0;
								try {
								byte[] buffer = new byte[1024*1];	
								while(true) {
									int bufferLength = i.read(buffer);
									// End of stream counts as a finished download.
									if (bufferLength<=0){
										IsFinish = true;
										break;  
									}
									
									//佇列中的書已被換掉時取消下載
									if(!DownloadQueue.downloadURLQueue.get(downloadPosition).getBookFileName().equalsIgnoreCase(decodeBookName)){
										// The entry at downloadPosition now names another book:
										// the transfer stops with the partial file left, and the
										// handler's downloadCancel branch starts the queue's
										// current head.
										sendMessage("downloadCancel", "");
										return;
									}
								  	
									fileOutput.write(buffer, 0, bufferLength);
									downloadedSize+=bufferLength;
									// Long arithmetic keeps 100 * size from overflowing, e.g.
									// 512000 of 2048000 bytes gives 25. A zero length throws
									// ArithmeticException, caught by the generic catch; -1 gives
									// negative values and no progress.
									int currentPercent = (int) (100 * downloadedSize/(long)(TotalSize));
									if(currentPercent>TempValue){
										sendMessage("downloadprogress", String.valueOf(currentPercent));
										TempValue = currentPercent;
									}
								}
								} finally {
									fileOutput.close();
									i.close();
								}
							}
						} else {
							// The archive is reused: only TargetDirectoryPath is set and IsFinish
							// stays false, so the completion block is skipped after the
							// three-second sleep.
							DebugMessage.informationLog(DEV, functionName, FileName + " already exist");
								  
							if(Config.isMeetingHub) {
								TargetDirectoryPath = Config.BaseTargetDirectoryPath + File.separator +
										GlobalSetting.meetingRoomID + "/Books/" + bookName;
							} else {
								TargetDirectoryPath = Config.SDCardRoot + File.separator+ Config.RootDirectoryPath +File.separator + bookName;
							}
							    
							DebugMessage.informationLog(DEV, functionName, "RootDirectoryPath = "+Config.RootDirectoryPath);
								  
							try {
								sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}catch(MalformedURLException e) {
						// Each failure clears the downloading state. The dialog exists only if
						// createUI ran on this DownLoader; without it control falls through to the
						// IsFinish check.
						DownloadQueue.stopDownload();
						e.printStackTrace();
						DebugMessage.errorLog(DEV, functionName, "MalformedURLException: " + e.toString());
						if(progressDialog!=null){
							progressDialog.dismiss();
							return;
						}
					} catch (SocketException e){
						DownloadQueue.stopDownload();
						e.printStackTrace();
						DebugMessage.errorLog(DEV, functionName, "SocketException: " + e.toString());
						// In a resumable transfer a dropped connection becomes a pause: the offset
						// is kept and the shelf button turns back to resume.
						if(IsEnableOffsetDownload){
							IsPause = true;
							DebugMessage.informationLog(DEV, functionName, "Pause download, offset = "+DownloadOffset);
							sendMessage("changeButtonToDownload", "");
						}
						if(progressDialog!=null){
							progressDialog.dismiss();
							return;
						}
					} catch (IOException e) {
						DownloadQueue.stopDownload();
						e.printStackTrace();
						DebugMessage.errorLog(DEV, functionName, "IOException: " + e.toString());
						if(progressDialog!=null){
							progressDialog.dismiss();
							return;
						}
					} catch (Exception e) {
						DownloadQueue.stopDownload();
						e.printStackTrace();
						DebugMessage.errorLog(DEV, functionName, "Exception: " + e.toString());
						if(progressDialog!=null){
							progressDialog.dismiss();
							return;
						}
					}
				}
			    
				// Marks the entry done; for network downloads the shelf's state buttons are hidden
				// and the inverse progress views shown.
				if(IsFinish){
					IsDownloaded = true;
					if(Utility.isInternetPath(encodedUrl)) {
						sendMessage("hideStateButton", "");
					}
				                  
				    // Clears the downloading flag for everything but the three book extensions and
				    // zip; FileExtensionName is empty when the URL ends in a book extension, so
				    // those are cleared here too.
				    if(!FileExtensionName.equalsIgnoreCase(Config.FileExtension) &&
				       !FileExtensionName.equalsIgnoreCase(Config.OptionFileExtension) &&
				       !FileExtensionName.equalsIgnoreCase(Config.FinalFileExtension) &&
				       !FileExtensionName.equalsIgnoreCase("zip")){
				    	DownloadQueue.stopDownload();
				    }
				    // The message type picks the handler branch: copy of a plain document (data is
				    // the extension), HTML5 or epub unpacking, or the generic unzip (data is the
				    // address).
				    if(IsNonUnzipFile) { 
				    	sendMessage("NonSyn PDFDownloading complete",FileExtensionName);
				    }else if(FileExtensionName.equalsIgnoreCase("html5")){
				    	sendMessage("NonSyn Downloading HTML5 complete",encodedUrl);
				    }else if(FileExtensionName.equalsIgnoreCase("epub")){
				    	sendMessage("NonSyn Downloading epub complete",encodedUrl);
				    }else {
				    	sendMessage("NonSyn Downloading complete",encodedUrl);
					}
				}
			}
		}
	}
	
	/**
	 * Checks the direct children of TargetRootDriectory for a folder ("Dic") or a file ("File")
	 * named FileName; files are compared without their last extension, so "Math.apa" matches
	 * "Math". A missing folder or another Type gives false.
	 */
	public static boolean isExist(String FileName,String TargetRootDriectory,String Type){
		boolean Existed = true;
		String functionName = "isExist";
		
		File file = new File(TargetRootDriectory);
		File[] files = file.listFiles();
		
		DebugMessage.informationLog(DEV, functionName, "TargetRootDriectory= "+TargetRootDriectory);
		
		if(Type.equals("Dic") && files!=null){
			for(int i=0;i<files.length;i++)
			{
				if(files[i].isDirectory()){
					String tempName = files[i].getName();
					DebugMessage.informationLog(DEV, functionName, "Local Dic Name="+tempName);
					if(tempName.equals(FileName)){
						DebugMessage.informationLog(DEV, functionName, "Local Dic Name="+tempName+" 重複");
						return Existed;
					}
				}
			}
		}else if(Type.equals("File") && files!=null){
			for(int i=0;i<files.length;i++){
				if(files[i].isFile()){
					String tempName = files[i].getName();
					DebugMessage.informationLog(DEV, functionName, "Local File Name="+tempName);
					tempName = tempName.substring(0,tempName.lastIndexOf("."));
					if(tempName.equals(FileName)){
						DebugMessage.informationLog(DEV, functionName, "Local File Name="+tempName+" 重複");
						return Existed;
					}
				}	
			}
		}
		
		return false;
	}
	
	/**
	 * Creates an empty marker file at path after making its parent folders, taken up to the last
	 * '/'; an existing file is left as is and I/O errors are only logged. E.g.
	 * ".../Math/Resource/TEMP" makes ".../Math/Resource" and then TEMP.
	 */
	public static void createTempFile(String path){
		
		String functionName = "createTempFile";
		
		File TEMP_FILE = new File(path);
		if(!TEMP_FILE.exists()){
			try {
				File TEMPDIR = new File(path.substring(0,path.lastIndexOf("/")));
				if(!TEMPDIR.exists()){
					TEMPDIR.mkdirs();
				}
				
				TEMP_FILE.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				DebugMessage.errorLog(DEV, functionName, "IOException = createTempFile: " + e.getMessage() + "\n");
			}
		}
	}
	
	
	private void uploadSuccessMsg(){
		
		TextView msg = new TextView(context);
		msg.setText(Config.StringsDic.get("synStartDownload"));
		msg.setGravity(Gravity.CENTER);

	}
	
	/**
	 * When the count service is on, reports a download of the URL's file: the last segment is cut
	 * at its last '&' and then its last '?', e.g. "Math.apa?x=1&y=2" becomes "Math.apa?x=1" and
	 * then "Math.apa". Only apa, aph and aio files are sent, and only with a stored account and
	 * password; the web service runs on its own thread and its reply is only logged.
	 */
	private void updateDownloadCount(String downloadUrl){
		
		String functionName = "updateDownloadCount";
		
		if(Config.enableBookDownloadCountService && !downloadUrl.isEmpty()){
			String fileName;
			try{
				fileName = downloadUrl.substring(downloadUrl.lastIndexOf('/')+1);
				// The > 0 tests leave a segment that starts with '&' or '?' uncut.
				if(fileName.lastIndexOf('&') > 0){
					fileName = fileName.substring(0, fileName.lastIndexOf('&'));
				}
				if(fileName.lastIndexOf('?') > 0){
					fileName = fileName.substring(0, fileName.lastIndexOf('?'));
				}
			}catch(Exception e){
				fileName = "";
			}
			
			if(!fileName.isEmpty()){
				DebugMessage.informationLog(DEV, functionName, "DownLoader.updateDownloadCount fileName = " + fileName);
				
				String extension = "";
				try{
					// Without a '.' the whole name becomes the extension, e.g. "Math", which then
					// matches none of the three.
					extension = fileName.substring(fileName.lastIndexOf('.')+1);
				}catch(Exception e){
				}
				
				if(!extension.isEmpty()){
					DebugMessage.informationLog(DEV, functionName, "DownLoader.updateDownloadCount extension = " + extension);
					
					if((extension.equalsIgnoreCase("apa") || extension.equalsIgnoreCase("aph") || extension.equalsIgnoreCase("aio"))
							&& !GlobalSetting.Account.isEmpty() && !GlobalSetting.PassWord.isEmpty()){
						DebugMessage.informationLog(DEV, functionName, "DownLoader.updateDownloadCount start -> UID = " + GlobalSetting.Account + ", fileName = " + fileName);
						
						final String updatingFileName = fileName;
						new Thread(new Runnable(){
							@Override
							public void run(){
								String functionName = "updateDownloadCount.Thread";
								HashMap<String, Object> dictionary = new HashMap<String, Object>();
								dictionary.put("UID", GlobalSetting.Account);
								dictionary.put("PWD", GlobalSetting.PassWord);
								dictionary.put("Token", "");
								dictionary.put("FileName", updatingFileName);
								
								String response = new WebService(Config.BookDownloadCountServiceURL, Config.BookDownloadCountServiceMethod).getWebServiceReportString(dictionary);
								DebugMessage.informationLog(DEV, functionName, "DownLoader.updateDownloadCount response = " + response);
							}
						}).start();
					}
				}
			}
		}
	}
	
	/**
	 * Posts a message with an empty type; the handler matches these on data alone ("Downloading
	 * complete", "Downloading failed", "Directly start", "max" plus a length, or a byte count).
	 * Handler.sendMessage may be called from any thread, so the workers use it.
	 */
	private void sendMessage(String data){
		
		Bundle bundle = new Bundle();
	     
	     bundle.putString("type", "");
	     bundle.putString("data", data);
	     
	     Message msg = new Message();
	     msg.setData(bundle);
	     handler.sendMessage(msg);
	}
	
	/**
	 * Typed messages from MyDownloadThread and from the handler itself. The handler tests data
	 * before type, so a typed message whose data equals one of the data-only values, or starts
	 * with "max" and is longer than four characters, goes to that branch instead.
	 */
	private void sendMessage(String type, String data){
		
		Bundle bundle = new Bundle();
	     
	     bundle.putString("type", type);
	     bundle.putString("data", data);
	     
	     Message msg = new Message();
	     msg.setData(bundle);
	     handler.sendMessage(msg);
	}
	
	/**
	 * Runs on the thread that created this DownLoader and does the follow-up work for both
	 * transfer paths. A message is routed first by its data string (book opening, failure,
	 * downloadThread completion, dialog maximum), then by its type (queue completions, progress,
	 * pause and resume buttons, hiding, cancel); anything left is read as a byte count for the
	 * dialog.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String functionName = "handler";
			DebugMessage.informationLog(DEV, functionName, "997 msg.getData():" + msg.getData().getString("data"));
			// Both values open the book in the target folder; "Directly start" first drops the
			// queue head, keeping its raw URL, and points the target at
			// ModifyRootDirectoryPath/categoryName/FileName.
			if(msg.getData().getString("data").equals("Unzipping complete") || msg.getData().getString("data").equals("Directly start")){
     	        String removingRawUrlPath = null;
				if(msg.getData().getString("data").equals("Directly start")){
					DebugMessage.informationLog(DEV, functionName, "直接開啟書本");
					
					if(DownloadQueue.downloadURLQueue.size()>0){
						removingRawUrlPath = DownloadQueue.downloadURLQueue.get(0).getRawUrlPath();
						DownloadQueue.downloadURLQueue.remove(0);
					}

					Config.setTargetDirectoryPath(Config.SDCardRoot + File.separator+ Config.ModifyRootDirectoryPath +File.separator+ categoryName+ File.separator+ FileName);
					DebugMessage.informationLog(DEV, functionName, "In DownLoader TargetDirectoryPath==="+Config.getTargetDirectoryPath());

					DebugMessage.informationLog(DEV, functionName, "removingRawUrlPath null is "+(removingRawUrlPath==null));
				}
     	        if(new File(Config.getTargetDirectoryPath()).exists()){
     	        	// Since the data is one of the two values, this returns to the shelf only for
     	        	// "Unzipping complete" with openBookOnUnzipped off; "Directly start" always
     	        	// opens the book.
     	        	if(!msg.getData().getString("data").equals("Directly start") &&
     	        			(!msg.getData().getString("data").equals("Unzipping complete") || !Config.openBookOnUnzipped)){
     	        		ImportingBookOperation.backToBookCase(context, returnURL, false);
     	        	}else if(removingRawUrlPath != null && removingRawUrlPath.length() > 0){
     	        		DebugMessage.informationLog(DEV, functionName, "removingRawUrlPath = "+removingRawUrlPath);
     	        		//取出網址中的頁碼
     	        		try{
     	        			// Takes the value after "page=" up to the next '&', e.g.
     	        			// "...?id=3&page=12&x=1" gives "12". Without "page=" indexOf gives -1
     	        			// and the cut starts at index 4, which normally fails to parse, so
     	        			// JumpPage falls back to 0.
     	        			removingRawUrlPath = removingRawUrlPath.substring(removingRawUrlPath.indexOf("page=")+"page=".length());
     	        			if(removingRawUrlPath.indexOf('&') != -1) {		
     	        				removingRawUrlPath = removingRawUrlPath.substring(0, removingRawUrlPath.indexOf('&'));
     	        			}
     	        		}catch(Exception e){
     	        			removingRawUrlPath = "1";
     	        		}
     	        		
     	        		Bundle extras = new Bundle();
     	        		try{
     	        			DebugMessage.informationLog(DEV, functionName, "JumpPage is "+removingRawUrlPath+" - 1");
     	        			// JumpPage is zero-based: page 12 becomes 11.
     	        			extras.putInt("JumpPage",Integer.parseInt(removingRawUrlPath)-1);
     	        		}catch(NumberFormatException e){
     	        			DebugMessage.informationLog(DEV, functionName, "JumpPage parseInt exception.");
     	        			extras.putInt("JumpPage", 0);
     	        		}
     	        		
     	        		OpenBookOperation.startBook(context, Config.getTargetDirectoryPath(), extras);
     	        	}else{
     	        		OpenBookOperation.startBook(context, Config.getTargetDirectoryPath(), null);
     	        	}
     	        } else {
     	        	DebugMessage.informationLog(DEV,  functionName, "intoFile : 不存在A");
				}
     	        
     	        // The cast needs context to be an Activity.
     	        if(Config.downloadBookWithFinish){
     	        	((Activity)context).finish();
     	        }
		   }   	
			    else if(msg.getData().getString("data").equals("Downloading failed")){
		   			// Cancelled transfer: the dialog closes and the partial Config.TargetFile is
		   			// passed to deleteOriginalFile.
		   			if(progressDialog!=null){
		   				progressDialog.dismiss();
		   			}
		   			DebugMessage.informationLog(DEV, functionName, "Downloading failed");
		   			System.setProperty("http.keepAlive", "false");
		   			DebugMessage.errorLog(DEV, functionName, "Config.TargetFile.getAbsolutePath() = " + Config.TargetFile.getAbsolutePath());
		   			deleteOriginalFile(Config.TargetFile.getAbsolutePath());
		   			
			    }else if(msg.getData().getString("data").equals("Downloading complete")){                     
		        	if(progressDialog!=null){
		        	   // dismiss can throw when the dialog's window is already gone; that is
		        	   // ignored.
		        	   try {
		        		  progressDialog.dismiss();
		     	       }catch (Exception e) {
		     	       }
		        	}
		        	
	        	    DebugMessage.informationLog(DEV, functionName, "Downloading complete");                     
	        	    
	        	   	// Note XML for one book: parsed with UserCreateObjectXmlParser into the
	        	   	// controller's table and the note source switched to local; when screen sync
	        	   	// is on and this device sends or is observed, the raw XML is broadcast.
	        	   	if(downloadXMLFile && downloadXMLFileByBook){     
		           	downloadXMLFile       = false;
		           	downloadXMLFileByBook = false;
		           	                  	
		           	File downloadXML = new File(Config.getTargetDirectoryPath()+"/downloadSaveFile.xml"); 
		           	 	       		   
		           	if(downloadXML.exists()){
		           		       		   
		           		SAXParserFactory saxfac = SAXParserFactory.newInstance();
		    	        
		           		try {
		           			UserCreateObjectXmlParser allObjectGLXMLParser = new UserCreateObjectXmlParser(context);
		           			saxfac.newSAXParser().parse(downloadXML,allObjectGLXMLParser);      			 
		           			
		           			Main.controller.downloadSaveHashtable = allObjectGLXMLParser.getHashTable();	
			 	       			   
		           			Main.controller.noteSource = GlobalSetting.NoteSource.local;
		           			Main.controller.changeNoteSource();	
			 	       			   
		           		} catch (ParserConfigurationException e) {
		           			DebugMessage.errorLog(DEV, functionName, "ParserConfigurationException "+ e.toString());
		           			e.printStackTrace();
		           		} catch (SAXException e) {
		           			DebugMessage.errorLog(DEV, functionName, "SAXException "+ e.toString());
		           			e.printStackTrace();
		           		} catch (IOException e) {
		           			DebugMessage.errorLog(DEV, functionName, "IOException "+ e.toString());
		           			e.printStackTrace();
		           		}
		           		   		   
		           	    if(Config.screenSynchronousEnable){
		           	    	if(GlobalSetting.screenSynState==GlobalSetting.ScreenSynState.screenSynStateSender ||
		           	    			GlobalSetting.screenSynObserveState==GlobalSetting.ScreenSynObserveState.screenSyncStateObservable){
		           	    		Main.controller.sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessageSyncBookNote,
		           	    				FileOperation.readDataFromFile(downloadXML.getAbsolutePath()));
		           	    	}
		           	    }
		           	}
		        	}else if(downloadXMLFile && !downloadXMLFileByBook){
		        	         // Note XML for a category: the target becomes
		        	         // RootDirectoryPath/categoryName, whose book is opened with the
		        	         // return address and a DownloadXml flag; the activity is finished
		        	         // either way and the flag reset.
		        	         Config.setTargetDirectoryPath(Config.SDCardRoot +File.separator+ Config.RootDirectoryPath + File.separator + categoryName);
		        	         DebugMessage.informationLog(DEV, functionName, "saveFileDownload : Config.TargetDirectoryPath = "+Config.getTargetDirectoryPath());  
                           
	        	             File intoFile = new File(Config.getTargetDirectoryPath());                   
		        			  if(intoFile.exists()) {
		        		         // Opened as the shelf opens the book (startBook, with its row's bookID).
		        		         Bundle extras = new Bundle();
		        		         extras.putString("rurl", returnURL);
		        		         extras.putBoolean("DownloadXml", true);
		        		         OpenBookOperation.startBook(context, Config.getTargetDirectoryPath(), extras);
	                					 
		        		         ((Activity)context).finish();
                  		    } else {
                  		    	DebugMessage.informationLog(DEV, functionName, "intoFile : 不存在B");
		             		}                      
	        	                       	
	        	             ((Activity)context).finish();
	          	
	        	             downloadXMLFile = false;
	        	    } else if(Config.TargetFile.getName().endsWith(".epub")) {
	        	    	// An epub goes the queue's way: kept beside its unzipped content, opened by EPubReader.
	        	    	localZippedBookWithEncodedPath = Config.TargetFile;
	        	    	// Points the queue path's fields at this file and bookName's folder, then
	        	    	// posts the typed epub message, which a later pass of this handler carries
	        	    	// out.
	        	    	TargetDirectoryPath = Config.SDCardRoot + File.separator + Config.RootDirectoryPath + File.separator + bookName;
	        	    	DownLoader.this.sendMessage("NonSyn Downloading epub complete", encodedUrl);
	        	    } else {   
						// Any other file is unzipped by an Unzipper that carries isNotOpenBook and
						// the return address.
						DebugMessage.informationLog(DEV, functionName, "eBagDownload : Config.TargetFile.getAbsolutePath() = " + Config.TargetFile.getAbsolutePath());
        	    	         Unzipper une = new Unzipper(context);
							une.isNotOpenBook = isNotOpenBook; //從SDCard開起來的檔案不用打開
							
							une.setReturnURL(returnURL);
							une.setPath(Config.TargetFile.getAbsolutePath());
        	    	         une.unZipFile();
		        }
        	    	    	    
	    	}
		else if(msg.getData().getString("data").length()>4 
    	    && msg.getData().getString("data").substring(0, 3).equals("max"))
    	    {
    	    	// E.g. "max204800" sets the maximum to 204800. The branch needs data longer than
    	    	// four characters, so "max-1" (no length) and single-digit sizes fall to the last
    	    	// branch, whose parse fails silently and leaves the maximum as it was.
    	    	progressDialog.setMax(Integer.parseInt(msg.getData().getString("data").substring(3, msg.getData().getString("data").length())));
			}
	    	
			else if(msg.getData().getString("type").equals("NonSyn PDFDownloading complete")){
		    	 // Plain document finished: copied into TargetDirectoryPath under its own name,
		    	 // TEMP marker removed, a cover titlePage.dat made from its extension, the shelf
		    	 // item's progress views hidden and refreshed, the queue head dropped with the
		    	 // next entry started, then the archive deleted and the shelf shown.
		    	 DebugMessage.informationLog(DEV, functionName, "NonSyn PDF Downloading complete");
		    	 
		    	 File TargetRootDriectory = new File(TargetDirectoryPath);
		    	       	      
		    	 if(!TargetRootDriectory.exists()){
		    		 TargetRootDriectory.mkdirs();
		    	 }
		        	     
		    	 // The copy keeps the archive's name, bookName plus extension.
		    	 String fileName = localZippedBookWithEncodedPath.getName();
			     
		    	 DebugMessage.informationLog(DEV, functionName, "PDF 下載完畢, 複製檔案中: from="+localZippedBookWithEncodedPath.getAbsolutePath()+"  To="+TargetDirectoryPath+File.separator+fileName);
		    	 FileOperation.copyFile(localZippedBookWithEncodedPath.getAbsolutePath(), TargetDirectoryPath+File.separator+fileName);
		    	      
		    	 File TEMP_FILE = new File(TargetDirectoryPath+"/Resource/TEMP");
		    	 if(TEMP_FILE.exists()){
		    		 TEMP_FILE.delete();
		    	 }
		    	     
		    	 String extensionName =  msg.getData().getString("data");
					     
			     InputStream is = null;
			     AssetManager as = Config.assetManager;
			 
			     //依副檔名產生封面圖 titlePage.dat
			     if(extensionName!=null){
			    	try {
			    		// Covers: bundled images for pdf and office types; videos use their first
			    		// frame; pictures are renamed to ".pdiact" and copied as their own cover;
			    		// anything else gets a waiting image.
			    		if(extensionName.equals("pdf")){
			    			is = as.open("drawable/titlepage_pdf.png");   
			    		}else if(extensionName.equals("xls")||extensionName.equals("xlsx")){
			    			is = as.open("drawable/titlepage_xls.png");
			    		}else if(extensionName.equals("ppt")||extensionName.equals("pptx")){
			    			is = as.open("drawable/titlepage_ppt.png");
					    }else if(extensionName.equals("doc")||extensionName.equals("docx")){
					    	is = as.open("drawable/titlepage_word.png");
					    }else if(extensionName.equals("mp4")||extensionName.equals("wmv")||extensionName.equals("mpeg")||extensionName.equals("3gpp")){
					    	// A frame is saved straight to Resource/titlePage.dat and the stream
					    	// stays null; the video image is used only when no frame comes back or
					    	// the retriever fails.
					    	try{
					    		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					    		retriever.setDataSource(TargetDirectoryPath+File.separator+fileName);
					            Bitmap bitmap = retriever.getFrameAtTime();
					            retriever.release();
					        
					            if(bitmap != null)
					             {
					            	  BitmapOperation.saveBitmapToFile(bitmap, TargetDirectoryPath+"/Resource/", "titlePage.dat");
					             }else{
					                 is = as.open("drawable/titlepage_video.png");
					             }
					          
					    	}catch(Exception e){
					    			is = as.open("drawable/titlepage_video.png");
					    	}
				          
					    }else if(extensionName.equals("png")||extensionName.equals("jpg")||extensionName.equals("jpeg")||extensionName.equals("bmp")){
					    	// The picture in the book folder is renamed, e.g. "photo.jpg" to
					    	// "photo.pdiact", then read back as the cover stream.
					    	File file  =  new File(TargetDirectoryPath+File.separator+fileName);
					    	File rename = new File(TargetDirectoryPath+File.separator+fileName.substring(0, fileName.lastIndexOf("."))+".pdiact");
					    	file.renameTo(rename);
			    		 
					    	is = new FileInputStream(rename.getAbsolutePath());
			    		 
					    }else{
					    	is = as.open("drawable/titlepage_waiting.png");
					    }
			     
			             // Resource is made with mkdir, one level, because TargetDirectoryPath was
			             // created above.
			             if(is !=null){
			    			 File destinationFolderforPictures = new File(TargetDirectoryPath+ "/Resource/");
		    			     if (!destinationFolderforPictures.exists())
		    			     {
		    			    	 destinationFolderforPictures.mkdir();//建立資料夾
		    			     }
			    			
		    			     OutputStream outputStream = new FileOutputStream(TargetDirectoryPath+ "/Resource/"+"titlePage.dat");
		    			     FileOperation.copyFile(is, outputStream);
			             }
			    	}catch(IOException e){
			    		DebugMessage.errorLog(DEV, functionName, "IOException=" + e.getMessage());
			    	}
			     }
		         	   
		 // ImgObjDic is keyed by book folder; the main bars are hidden only in normal shelf view,
		 // the detail ones in any view.
		 FliperBookCase.ImgObjPackage obj = FliperBookCase.ImgObjDic.get(TargetDirectoryPath);
		 if (obj!=null){
			 //移除進度跟完成圖片
			 if(Config.bookCaseNormalViewEnable){
			     if(obj.progressBar!=null){
				    obj.progressBar.setVisibility(View.INVISIBLE);
			    }
			    if(obj.progressBarInverse!=null){
				   obj.progressBarInverse.setVisibility(View.INVISIBLE);
			    }
			 }
			 if(obj.progressBar_detail!=null){
				 obj.progressBar_detail.setVisibility(View.INVISIBLE);
			 }
			 if(obj.progressBarInverse_detail!=null){
				 obj.progressBarInverse_detail.setVisibility(View.INVISIBLE);
			 }
		             	   									    
			 // Asks CommonThread's worker to refresh the shelf item's image.
			 CommonThread.ChildHandler.sendMessage(CommonThread.ChildHandler.obtainMessage(CommonThread.UPDATE_IMG, obj));
	     }
	
		 // Locked on the list; the finished entry is taken to be the head, and a new DownLoader's
		 // thread serves the next head, if any.
		 synchronized (DownloadQueue.downloadURLQueue){
			 if(DownloadQueue.downloadURLQueue.size()>0){
				  DownloadQueue.downloadURLQueue.remove(0);
				  DebugMessage.informationLog(DEV, functionName, "Queue : SynUnzipping complete: downloadURLQueue num="+DownloadQueue.downloadURLQueue.size());
				  new DownLoader(context).startMyDownloadThread();
		     }
		 }
		 	   									
		 // The copy is in the book folder, so the downloaded file is removed.
		 if(localZippedBookWithEncodedPath.exists()){
		 	     localZippedBookWithEncodedPath.delete();
		 }
	        
		 ImportingBookOperation.backToBookCase(context, returnURL, true);
		 return;
		} else if(msg.getData().getString("type").equals("NonSyn Downloading complete")) {
		       // Book archive finished: unpacked into TargetDirectoryPath by singleunZipFile, then
		       // given the downloading address; skipped while an XML download is marked on this
		       // instance.
		       DebugMessage.informationLog(DEV, functionName, "NonSyn Downloading complete");
		   	   
		       if(!downloadXMLFile){
		      	   DebugMessage.informationLog(DEV, functionName, "===TargetFile.getAbsolutePath()=="+localZippedBookWithEncodedPath.getAbsolutePath()+"   "+TargetDirectoryPath);
		      	   Unzipper une = new Unzipper(context);
		      	   une.setReturnURL(returnURL);
		      	   une.setPath(localZippedBookWithEncodedPath.getAbsolutePath());
		      	   une.singleunZipFile(TargetDirectoryPath); 
		      	   une.setDownloadingPath(msg.getData().getString("data"));
		       }  
		}else if(msg.getData().getString("type").equals("downloadprogress")) {
			
			// Percent for the shelf item at TargetDirectoryPath; each message rebuilds a green
			// ClipDrawable clipped from the left, so the visible width follows the progress level.
			// Non-numeric data is ignored.
			try{
				DebugMessage.informationLog(DEV, functionName, ""+ Integer.parseInt(msg.getData().getString("data")));
				int value = Integer.parseInt(msg.getData().getString("data"));
			
				FliperBookCase.ImgObjPackage obj = FliperBookCase.ImgObjDic.get(TargetDirectoryPath);
			    DebugMessage.informationLog(DEV, functionName, "Downloader.Handler.downloadprogress.TargetDirectoryPath = "+TargetDirectoryPath);
			    
			    if(obj!=null){
			       if(obj.progressBar!=null){
					  //跟一般progressBar高度一致、四个方向为圆角
					  int degree = obj.progressBar.getHeight() / 2;
					  // Corner radius is half the bar's height, e.g. 10 px for a 20 px bar, giving
					  // round ends.
					  ShapeDrawable progressShape = new ShapeDrawable(new RoundRectShape(new float[]{degree, degree, degree, degree, degree, degree, degree, degree}, null, null));
	                  progressShape.getPaint().setColor(Color.GREEN);
										                                     
	                  obj.progressBar.setProgressDrawable(new ClipDrawable(progressShape, Gravity.LEFT, ClipDrawable.HORIZONTAL));
	                  obj.progressBar.setVisibility(View.VISIBLE);
					  obj.progressBar.setProgress(value);
			       }
			       if(obj.progressBar_detail!=null){
					  //跟一般progressBar高度一致、四个方向为圆角
					  int degree_detail = obj.progressBar_detail.getHeight() / 2;
					  ShapeDrawable r1_detail = new ShapeDrawable(new RoundRectShape(new float[]{degree_detail, degree_detail, degree_detail, degree_detail, degree_detail, degree_detail, degree_detail, degree_detail}, null, null));
	                  r1_detail.getPaint().setColor(Color.GREEN);
										                                     
	                  ClipDrawable d1_detail = new ClipDrawable(r1_detail, Gravity.LEFT, ClipDrawable.HORIZONTAL);
	                  
					  obj.progressBar_detail.setProgressDrawable(d1_detail);
					  obj.progressBar_detail.setVisibility(View.VISIBLE);
					  
					  obj.progressBar_detail.setProgress(value);
				   } 
			    }else{
			    	DebugMessage.informationLog(DEV, functionName, "Downloader.Handler.downloadprogress.obj is null");
			    }
			}catch (NumberFormatException e){ 
			}
		        	   
		}	
		else if(msg.getData().getString("type").equals("NonSyn Downloading HTML5 complete")){
		       // Same as the generic archive branch but calls singleunZipFile with false.
		       DebugMessage.informationLog(DEV, functionName, "NonSyn Downloading HTML5 complete");   
		   	   
		       if(!downloadXMLFile){
		       
		   		   DebugMessage.informationLog(DEV, functionName, "===TargetFile.getAbsolutePath()=="+localZippedBookWithEncodedPath.getAbsolutePath()+"   "+TargetDirectoryPath);
		   		   Unzipper une = new Unzipper(context);
		   		   une.setReturnURL(returnURL);
		   		   une.setPath(localZippedBookWithEncodedPath.getAbsolutePath());
		   		   une.singleunZipFile(TargetDirectoryPath, false);
		   		   une.setDownloadingPath(msg.getData().getString("data"));
		       }  
		}
		/*
		 * note: NonSyn--> Non-Synchronize
		 */
		else if(msg.getData().getString("type").equals("NonSyn Downloading epub complete")){
		    // The .epub is first copied into the book folder under the archive's base name, e.g.
		    // "Novel.epub", then unpacked there with singleunZipFile(..., false); errors are only
		    // logged.
		    DebugMessage.informationLog(DEV, functionName, "NonSyn Downloading epub complete");   
		   	   
		    if(!downloadXMLFile){
		       
		          DebugMessage.informationLog(DEV, functionName, "===TargetFile.getAbsolutePath()=="+localZippedBookWithEncodedPath.getAbsolutePath()+"   "+TargetDirectoryPath);
		          
		          try{
	     		       File temDir = new File(TargetDirectoryPath);
	     		       if(!temDir.exists()){
	     		    	   temDir.mkdirs();
	     		       }
	     		       
	     		       //先把epub檔複製到書本資料夾
	     		       InputStream in = new FileInputStream(new File(localZippedBookWithEncodedPath.getAbsolutePath()));
	     		       try {
	     		       OutputStream out = new FileOutputStream(new File(TargetDirectoryPath + File.separator +localZippedBookWithEncodedPath.getName().substring(0, localZippedBookWithEncodedPath.getName().lastIndexOf('.'))+".epub"));
	     		       try {
	     		       byte[] buf = new byte[1024];
	     		       int len;
	     		       while ((len = in.read(buf)) > 0) {
	     		    	   out.write(buf, 0, len);
	     		       }
	     		       } finally {
	     		    	   out.close();
	     		       }
	     		       } finally {
	     		    	   in.close();
	     		       }
	     		       
	     		       DebugMessage.informationLog(DEV, functionName, "Copy epub file finished.");
	     		   	   
	     		       Unzipper une = new Unzipper(context);
	     		       une.setReturnURL(returnURL);
	     		       une.setPath(localZippedBookWithEncodedPath.getAbsolutePath());
	     		       une.singleunZipFile(TargetDirectoryPath, false);
	     		       une.setDownloadingPath(msg.getData().getString("data"));
		 		  }catch(FileNotFoundException fe){
		 			  DebugMessage.errorLog(DEV, functionName, "epub FileNotFoundException occur. -> " + fe.getMessage());
		 		  }catch(IOException ie){
		 			  DebugMessage.errorLog(DEV, functionName, "epub IOException occur. -> " + ie.getMessage());
		 		  }catch(Exception e){
		 			  DebugMessage.errorLog(DEV, functionName, "epub Exception occur. -> " + e.getMessage());
		 		  }
		       }  
		   }
		else if(msg.getData().getString("type").equals("changeButtonToDownload")){
			
			// Paused or dropped: the shelf item's icons and detail button switch to resume
			// listeners, and the downloading flag is cleared so another book may start.
			FliperBookCase.ImgObjPackage obj = FliperBookCase.ImgObjDic.get(TargetDirectoryPath);
			
			if(obj!=null){
				if(obj.stateImg!=null){
					obj.stateImg.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("book_download.png",Bitmap.Config.ARGB_8888)));
					obj.stateImg.setOnClickListener(obj.resumeDownloadListener);
				}
				if(obj.stateImg_detail!=null){
					obj.stateImg_detail.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("book_download.png",Bitmap.Config.ARGB_8888)));
					obj.stateImg_detail.setOnClickListener(obj.resumeDownloadListener_detail);
				}
				if(obj.downloadBtn_detail!=null){
   	    		   obj.downloadBtn_detail.setText("下載");
   	    		   obj.downloadBtn_detail.setOnClickListener(obj.resumeDownloadListener_detail);
   	    		}
			}
			
			DownloadQueue.stopDownload();
		}else if(msg.getData().getString("type").equals("changeButtonToPause")){

			// Running: icons and detail button switch to pause listeners; queue state is
			// untouched.
			FliperBookCase.ImgObjPackage obj = FliperBookCase.ImgObjDic.get(TargetDirectoryPath);
			
			if(obj!=null){
				if(obj.stateImg!=null){
					obj.stateImg.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("book_canceldownload.png",Bitmap.Config.ARGB_8888)));
					obj.stateImg.setOnClickListener(obj.pauseDownloadListener);
				}
				if(obj.stateImg_detail!=null){
					obj.stateImg_detail.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("book_canceldownload.png",Bitmap.Config.ARGB_8888)));
					obj.stateImg_detail.setOnClickListener(obj.pauseDownloadListener_detail);
				}
				if(obj.downloadBtn_detail!=null){
   	    		   obj.downloadBtn_detail.setText("暫停");
   	    		   obj.downloadBtn_detail.setOnClickListener(obj.pauseDownloadListener_detail);
   	    		}
			}
		}else if(msg.getData().getString("type").equals("hideStateButton")){

			// Download finished: the state controls are hidden and the inverse progress bars
			// shown.
			FliperBookCase.ImgObjPackage obj = FliperBookCase.ImgObjDic.get(TargetDirectoryPath);
			
			if(obj!=null){
				if(obj.stateImg!=null){
					obj.stateImg.setVisibility(View.GONE);
				}
				if(obj.stateImg_detail!=null){
					obj.stateImg_detail.setVisibility(View.GONE);
				}
				if(obj.progressBarInverse!=null){
					obj.progressBarInverse.setVisibility(View.VISIBLE);
				}
				if(obj.progressBarInverse_detail!=null){
					obj.progressBarInverse_detail.setVisibility(View.VISIBLE);
				}
				if(obj.downloadBtn_detail!=null){
				   	 obj.downloadBtn_detail.setVisibility(View.GONE);    	    
				}
			}
		}else if(msg.getData().getString("type").equals("downloadCancel")){
			// The replaced transfer stops, so the flag is cleared and the queue head starts: its
			// stored thread resumes through restart() when paused or is started otherwise, or,
			// without per-entry threads, a new DownLoader serves it.
			DownloadQueue.stopDownload();
			if(Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading){
				DebugMessage.informationLog(DEV, functionName, "Offset download is enable.");
				if(DownloadQueue.downloadURLQueue.size()>0){
					Thread downloadThread = DownloadQueue.downloadURLQueue.get(0).getDownloadThread();
						
					if(downloadThread !=null && downloadThread instanceof MyDownloadThread)	{
						DebugMessage.informationLog(DEV, functionName, "DownLoader.handler -> downloadThread is not null.");
							
						if(((MyDownloadThread)downloadThread).isPause()){
							((MyDownloadThread)downloadThread).restart();
	   	    			}else{
	   	    				((MyDownloadThread)downloadThread).start();
	   	    			}
   	    				
	   	    		}else{
         	            DebugMessage.informationLog(DEV, functionName, "DownLoader.handler -> downloadThread is null.");
	   	    		}
		        }
				
			}else{
				DebugMessage.informationLog(DEV, functionName, "Offset download is disable.");
	   	    	if(DownloadQueue.downloadURLQueue.size()>0){
	   	    		new DownLoader(context).startMyDownloadThread();
	   	    	}
		    }
		}else{
			try{
				// Byte count from downloadThread, e.g. "10240" sets that progress; anything
				// non-numeric is ignored.
				progressDialog.setProgress(Integer.parseInt(msg.getData().getString("data")));
			}catch (NumberFormatException e){
			}
		}
		
    super.handleMessage(msg);
		
	}
	};
	
	/**
	 * Working state of modifyBookListFile, which sets these before WriteBackXmlFile reads
	 * BookListDocument and XmlFile.
	 */
	private int BookNum;
	private Document BookListDocument;
	private Element XmlRootElement;
	private NodeList BookNodeList;
	private File XmlFile;
	/**
	 * Category names shown by chooseCategory; onSelectedCategory reads the clicked index, so the
	 * array must stay as shown while the dialog is open.
	 */
	private String[] ListStr;
}
