/*
 * Turns a file path or link that reaches the app into a book import. determineAppOpeningReason
 * pulls the path from the launching Intent, and handleTheReceivedPath classifies it with
 * getExtension and checkPermission. It then shows an alert, copies a local file, or parses a web
 * link and queues it. Both kinds of import add an entry to the shared static
 * DownloadQueue.downloadURLQueue before a DownLoader starts, filed under the folder of the
 * category in GlobalSetting.latestSelectedBookCaseCategoryID. handleTheReceivedPath creates that
 * list when it is null, and insertIntoDownloadingQueue locks on it, so the list must exist before
 * anything is inserted.
 */
package jalsanor.hamastars.ebook.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Web.DownLoader;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.Web.DownloadingBook;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.GlobalSetting.EBookFileExtensionType;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlatForm;

public class ImportingBookOperation {
	
	private static final String TAG="ImportingBookOperation";
	
	/**
	 * 確認副檔名
	 * @param extension
	 * @return EBookFileExtensionType (ebook, others ebook, not ebook)
	 */
	public static GlobalSetting.EBookFileExtensionType checkPermission(String extension)
	{
		DebugMessage.functionLog(TAG, "EBookFileExtensionType");
		// With Config.ignoreDownloadingBookExtensionName set, Config.FileExtension is the one
		// accepted extension and every other one is reported nonSupported.
		if(Config.ignoreDownloadingBookExtensionName)
		{
			if(extension.equals(Config.FileExtension)) 
				return GlobalSetting.EBookFileExtensionType.hamaEBook;
			else 
				return GlobalSetting.EBookFileExtensionType.nonSupported;
		}
		else if(extension.equals(Config.FinalFileExtension) || 
			    extension.equals(Config.FileExtension) )
		{ 			
			return GlobalSetting.EBookFileExtensionType.hamaEBook;
		}
		else if(extension.equals(Config.OptionFileExtension))
		{
			// This is a file of this app's own format made for the other platform;
			// alertMessageForNonSupportedFile gives it a platform message instead of the plain
			// unsupported title.
			return GlobalSetting.EBookFileExtensionType.nonSupportedHamaEBook;
		}
		else if(Config.otherEBookExtension.contains(extension))
		{
			// For local files of these other e-book formats, handleTheReceivedPath runs
			// validationService before importing them.
			return GlobalSetting.EBookFileExtensionType.nonHamaEBook;
		}
		else if(Config.otherFileExtension.contains(extension))
		{
			// Local files of this type go to importingLocalSupportedNonEBook instead of
			// importingLocalEBook.
			return GlobalSetting.EBookFileExtensionType.supportedNonEBook;
		}
		else 
		{
			return GlobalSetting.EBookFileExtensionType.nonSupported;
		}
	}
	/**
	 * Whether the path's last segment is the book's name, alone or with an extension: "a/b.zip"
	 * and "a/b" are files of book "b", "a/bc.zip" is not.
	 */
	public static boolean isFileOfBook(String filePath, String bookName)
	{
		// When there is no separator, lastIndexOf gives -1, so the +1 starts at 0 and the whole
		// path counts as the file name: "b.zip" stays "b.zip".
		String fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
		// The appended "." stops a bare prefix match, so book "b" does not claim "bc.zip".
		return fileName.equals(bookName) || fileName.startsWith(bookName + ".");
	}
	/**
	 * 取得副檔名 (忽略"?"之後的參數)
	 * @param totalFilePath
	 * @return
	 */
	public static String getExtension(String totalFilePath)
	{
		DebugMessage.functionLog(TAG,"getExtension");
		String extension = "";
		// A path with no dot gives the empty string.
		if(totalFilePath.contains("."))
		{
			if(totalFilePath.contains("?"))
			{
				// The query string is cut off before the last dot is searched for: "a/b.PDF?x=1"
				// becomes "a/b.PDF", then "PDF", and finally "pdf" after lowercasing.
				extension = totalFilePath.substring(0, totalFilePath.indexOf("?"));
				extension = extension.substring(extension.lastIndexOf(".") + 1);
			}
			else
				extension = totalFilePath.substring(totalFilePath.lastIndexOf(".") + 1);
			
			DebugMessage.informationLog(TAG, "getExtension", "extension = " + extension);
		}
		// Lowercasing makes "PDF" and "pdf" produce the same value for the comparisons in
		// checkPermission.
		return extension.toLowerCase();
	}
	/**
	 * 決定File開啟的回復
	 * @param intent
	 * @param context
	 */
	public static void determineAppOpeningReason(Intent intent,Context context)
	{
		final String functionName = "determineAppOpeningReason";
		DebugMessage.functionLog(TAG,functionName);
		String action = intent.getAction();//intent.ACTION_VIEW = "android.intent.action.VIEW"//檔案關聯開啟
		DebugMessage.informationLog(TAG, functionName, "action = " + action);
        // Putting the constant first avoids a NullPointerException when the Intent has no action.
        // ACTION_VIEW means the app was opened on a file or link, and its data URI is read
        // directly.
        if(android.content.Intent.ACTION_VIEW.equals( action ))//檔案為開啟時
        {
        	DebugMessage.informationLog(TAG, functionName, "程式是由使用者執行檔案所開啟");
        	String urlPath = intent.getData().toString();
        	handleTheReceivedPath(urlPath, context);
        }
        else if(intent.getExtras()!=null && intent.getExtras().containsKey("importedFilePath"))//書架上開啟其它檔案
        {        	
        	DebugMessage.informationLog(TAG, functionName, "程式是由使用者執行檔案所開啟");
    		String urlPath =  intent.getExtras().getString("importedFilePath");
    		handleTheReceivedPath(urlPath, context);
        }
        else
        {
        	DebugMessage.informationLog(TAG, functionName, "程式是由使用者執行程式所開啟");
        	// A plain launch imports something only if a "uri" extra is present; otherwise the
        	// method does nothing.
        	if(intent.getExtras() != null && intent.getExtras().containsKey("uri"))
        	{
        		String urlPath =  intent.getExtras().get("uri").toString();
        		handleTheReceivedPath(urlPath, context);
        	}
        }
	}
	/**
	 * 開始進行Book Downloading的動作
	 */
	public static void handleTheReceivedPath(String encodedPath,Context context)
	{
		DebugMessage.informationLog(TAG, "handleTheReceivedPath", "encodedPath = " + encodedPath);
		final String functionName = "handleTheReceivedPath";
		// A null path is ignored, so nothing is shown and nothing is queued.
		if(encodedPath!=null)
		{
			String extension = getExtension(encodedPath);
			EBookFileExtensionType extensionType = ImportingBookOperation.checkPermission(extension);
			
			// Rejected types only get the alert, which finishes the Activity when OK is pressed;
			// the queue is left untouched.
			if(extensionType.equals(EBookFileExtensionType.nonSupported) || 
			   extensionType.equals(EBookFileExtensionType.nonSupportedHamaEBook))
			{
				alertMessageForNonSupportedFile(extension, extensionType, context);
			}
			else
			{
				// The shared list is created lazily here, before any path that inserts into it or
				// locks on it.
				if(DownloadQueue.downloadURLQueue==null)
					DownloadQueue.downloadURLQueue = new ArrayList<DownloadingBook>();
				
				DebugMessage.informationLog(TAG, functionName, "Config.RootDirectoryPath(書櫃路徑) = " + Config.RootDirectoryPath);
				
				// Paths that Utility.isInternetPath accepts go through link parsing; everything
				// else is treated as a file on the device.
				if(Utility.isInternetPath(encodedPath))
				{
					DebugMessage.informationLog(TAG,functionName,"程式是透過網址所開啟");
					prepareForDownloadingFile(encodedPath,context);
				}
				else
				{
					DebugMessage.informationLog(TAG, functionName,"程式是透過本機檔案開啟");
					String localPath = Uri.decode(encodedPath.replace("file://", "")); // 拿掉 file:// 前綴, decoded ("%20" is a space)
					if(extensionType.equals(EBookFileExtensionType.hamaEBook))
						importingLocalEBook(localPath,context,true);
					else if(extensionType.equals(EBookFileExtensionType.nonHamaEBook))
					{
						// This only starts a background refresh of the stored validation date; the
						// import below goes ahead at once without waiting for it.
						validationService(context);
						importingLocalEBook(localPath,context,false);
					}
					else
					{
						importingLocalSupportedNonEBook(localPath,context);
					}
				}
			}
		}
	}
	/**
	 * 顯示不支援檔案訊息
	 * @param extension
	 * @param extensionType
	 * @param context
	 */
	public static void alertMessageForNonSupportedFile(String extension,EBookFileExtensionType extensionType,final Context context)
	{
		DebugMessage.functionLog(TAG,"alertMessageForNonSupportedFile");				
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if(extensionType.equals(EBookFileExtensionType.nonSupported))
		{
			//不支援此檔案格式
			builder.setTitle(Utility.getString("nonSupportedFile", "不支援此檔案格式"));
		}
		else
		{
			if(extensionType.equals(EBookFileExtensionType.nonSupportedHamaEBook))
			{
				String supportedPlatform = "";
				// The message names the platform this build is not: a tablet build says the file
				// is for AndroidPhone, any other build says AndroidTablet.
				if( Config.platForm.equals(PlatForm.Tablet) )
					supportedPlatform = "AndroidPhone";
				else
					supportedPlatform = "AndroidTablet";
				//檔案版本錯誤!
				builder.setTitle(Utility.getString("fileVersionErrorMsg", "檔案版本錯誤!"));
				//檔案只適用於
				builder.setMessage(Utility.getString("fileOnlySupport", "檔案只適用於") + " " + 
								 supportedPlatform);
			}
		}
		//確定
		builder.setPositiveButton(Utility.getString("okMsg", "確定"), new DialogInterface.OnClickListener()
		{
			// The cast means context must be an Activity for the OK button to work.
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				((Activity)context).finish();		
			}
		});
		android.app.AlertDialog ad = builder.create();
    	ad.show();
	}
	/**
	 * 將本機電子書複製到所選取的資料夾(輸入非以檔案格式做判斷)
	 * @param encodedUrl
	 */
	public static void importingLocalEBook(String encodedUrl,Context context,boolean isHamaEBook)
	{
		final String functionName = "importingLocalBook";
		DebugMessage.functionLog(TAG,functionName);
		DebugMessage.informationLog(TAG, functionName, "encodedUrl = " +  encodedUrl);
		String extension = getExtension(encodedUrl);
		DownLoader downloader = new DownLoader(context,encodedUrl);
		// The entry is keyed by the local path, gets the current bookcase folder and an empty
		// source URL, and is queued before the download starts.
		insertIntoDownloadingQueue(encodedUrl, GlobalSetting.latestSelectedBookCaseCategoryID, context, "");
		// Offset downloading is requested only when Config.isEnableOffsetDownload is on and
		// Config.isCreateTempDirectoryOnDownloading is off.
		downloader.downloadToSDCard(true, Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading,extension);
	}
	/**
	 * 複製支援其他閱讀器檔案到所選取的資料夾(輸入非以檔案格式做判斷)
	 */
	public static void importingLocalSupportedNonEBook(String encodedUrl,Context context)
	{
		final String functionName = "importingLocalSupportedNonEBook";
		DebugMessage.functionLog(TAG,functionName);
		DebugMessage.informationLog(TAG, functionName, "encodedUrl = " +  encodedUrl);
		String extension = getExtension(encodedUrl);
		DownLoader downloader = new DownLoader(context, encodedUrl);
		// An xml file goes straight to downloadSaveFileToSDCard and is never queued; every other
		// extension is queued and then passed to downloadPDF.
		if(extension.equals("xml"))
		{
			downloader.downloadSaveFileToSDCard();
		}
		else
		{
			insertIntoDownloadingQueue(encodedUrl, GlobalSetting.latestSelectedBookCaseCategoryID, context, "");
			downloader.downloadPDF(true,extension);
		}
		
	}
	/**
	 * 準備要下載目標檔案,檢查是否是正確的URL
	 * @param encodedUrl 
	 * @param context
	 */
	public static void prepareForDownloadingFile(String encodedUrl,Context context)
	{
		final String functionName = "prepareForDownloadingFile";
		DebugMessage.functionLog(TAG,functionName);
		DebugMessage.informationLog(TAG, functionName, "encodedUrl = " +  encodedUrl);
		// An exact match of Config.urlSchemesOut downloads nothing: it opens the bookcase and
		// closes the current Activity.
		if(encodedUrl.equals(Config.urlSchemesOut))
		{
			Intent intent = new Intent();
			intent.setClass(context, FliperBookCase.class);
			context.startActivity(intent);
			((Activity) context).finish();
		}
		else
		{	
			String url = fixUrl(encodedUrl);
			if(url.contains("www.dropbox.com"))
			{
				url = url.substring(0,url.indexOf("www.dropbox.com")) + "dl.dropbox.com" + 
					  url.substring(url.indexOf("www.dropbox.com") + 15);
			}
			// Index 1 holds the download link and index 0 the return URL taken after "?rurl=". The
			// return URL is "" when none is given.
			String[] returnList = urlParse(url,true);
			
			// If no download link is left after parsing, the method does nothing.
			if(returnList[1] != null && !returnList[1].equals(""))
			{	
				String extension = getExtension(returnList[1]);
				DownLoader downloader = null;
				
				if(returnList[0] != null && !returnList[0].equals(""))
					downloader = new DownLoader(context,returnList[1],returnList[0]);
				else
					downloader = new DownLoader(context,returnList[1]);
				
				DebugMessage.informationLog(TAG, functionName, "加入下載項目");
				// A duplicate (compared without regard to case) shows a "downloading" toast and is
				// neither added again nor started again.
				boolean isQueued = isInDownloadingQueue(returnList[1], context);
				if(!isQueued)
					insertIntoDownloadingQueue(returnList[1], GlobalSetting.latestSelectedBookCaseCategoryID, context, url);
				// A download starts here only when this link was just added and is the only entry.
				// From an empty queue the size becomes 1 and the download starts; if one entry is
				// already there the size becomes 2 and the new entry just waits in the queue.
				if(!isQueued && DownloadQueue.downloadURLQueue.size() < 2)
				{
					DebugMessage.informationLog(TAG, functionName, "DownloadQueue.downloadURLQueue.size() < 2");
					downloader.downloadToSDCard(true,false,extension);
				}
				else
				{
					DebugMessage.informationLog(TAG, functionName, "DownloadQueue.downloadURLQueue.size() >= 2");
				}
				//xml檔處理
				if(extension.equals("xml"))
				{
					downloader.downloadSaveFileToSDCard();
				}	
			}
		}
	}
	/**
	 * 在下載連結中加入待下載的Thread
	 * @param selectedBookCase 目前開啟的書架
	 */
	public static void insertIntoDownloadingQueue(String encodedUrl,int selectedBookCase,Context context,String urlPath)
	{
		// Each URL is added at most once; the check compares without regard to case.
		if(!isInDownloadingQueue(encodedUrl, context))
		{
			// The lock serialises this add with any other code that locks the same list.
			synchronized(DownloadQueue.downloadURLQueue){
				SellingCategoryData selectedBookCaseData = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, selectedBookCase);
				// If the category can't be found, Config.resetDirectoryPath runs and the book goes
				// to Config.defaultBookFolderName.
				if(selectedBookCaseData == null)//找不到書櫃時使用預設資料夾
				{
					Config.resetDirectoryPath();				
					DownloadQueue.downloadURLQueue.add(new DownloadingBook(encodedUrl,Config.defaultBookFolderName,urlPath));
				}
				else
				{
					DownloadQueue.downloadURLQueue.add(new DownloadingBook(encodedUrl, selectedBookCaseData.getFoldName(),urlPath));
				}
				DebugMessage.informationLog(TAG, "insertIntoDownloadingQueue", "downloadURLQueue size = " + DownloadQueue.downloadURLQueue.size());
			}
		}
	}
	/**
	 * 搜尋downloadURLQueue是否存在相同Book
	 * @param urlPath
	 * @return
	 */
	public static boolean isInDownloadingQueue(String urlPath,Context context)
	{
		boolean isInDownloadQueue = false;
		if(DownloadQueue.downloadURLQueue!=null)
		{
			int length = DownloadQueue.downloadURLQueue.size();
			if( length > 0)
			{	
				for(DownloadingBook downloadingURL:DownloadQueue.downloadURLQueue)
				{
					// A match shows a toast as a side effect, so every caller that finds a
					// duplicate also tells the user.
					if(downloadingURL.getUrlPath().equalsIgnoreCase(urlPath))
					{
						isInDownloadQueue = true;
	    				Toast.makeText(context, "檔案下載中",Toast.LENGTH_SHORT).show();
	    				break;
					}
				}
			}
		}
		return isInDownloadQueue;
	}
	/**
	 * 驗證服務是否通過
	 * @param context
	 */
	private static void validationService(final Context context)
	{
		// The service is called only when validation is enabled and the stored date is missing,
		// empty or expired. It runs on a new thread, stores the returned string, and no caller
		// waits for the result.
		if (Config.validationservice==true) 
		{
			String Date=SharedPreferencesOperation.loadValidationDate(context);
			if (Date==null||Date.equals("")||DateOperation.isExpiredDate(Date)) 
			{
				new Thread(new Runnable(){
					@Override
					public void run() {
						WebService webService=new WebService(Config.HOST_URL + "webservice/validationservice.asmx", "GetExpiryDate");
						webService.setTimeout(20*1000);
						String dateString=webService.getWebServiceReportString("result","");
						SharedPreferencesOperation.saveValidationDate(context,dateString);
					}}).start();
			}
		}
	}
	/**
	 * 修復URL的scheme
	 * @param url
	 * @return
	 */
	public static String fixUrl(String url)
	{
		DebugMessage.functionLog(TAG, "fixUrl");
		String newUrl=url;
		String tmpUrl=url.replace(Config.urlSchemes, "");
		if(!tmpUrl.startsWith("http"))
			newUrl=Config.urlSchemes+"http://"+tmpUrl;
		if(!newUrl.equals(url))
			DebugMessage.informationLog(TAG, "fixUrl", "新 url = "+newUrl);
		return newUrl;
	}
	/**
	 * 將encodedUrl拆解成二個URL
	 * @param encodedUrl
	 * @return
	 */
	public static String[] urlParse(String encodedUrl,boolean isReturnURL)
	{
		String functionName = "urlParse";
		String[] returnList = new String[2];
		DebugMessage.functionLog(TAG, functionName);
		DebugMessage.informationLog(TAG, functionName, "原encodedUrl = " + encodedUrl);
		//把第一個scheme 拿掉		
		if(encodedUrl.startsWith(Config.urlSchemes))
		{	
			// replace removes every occurrence of the scheme, not only the leading one.
			encodedUrl = encodedUrl.replace(Config.urlSchemes,"");
		}
		else
		{
			// The second scheme is skipped when it is empty, because every string starts with "".
			if(!Config.urlSchemes2.equals("") && encodedUrl.startsWith(Config.urlSchemes2))
			{	
				encodedUrl = encodedUrl.replace(Config.urlSchemes2,"");
			}
		}
		DebugMessage.informationLog(TAG, functionName, "修正protocol後的encodedUrl = " + encodedUrl);
		returnList[1] = encodedUrl;
		// "?rurl=" is 6 characters long, hence the +6 below. For example, "h/b.epub?rurl=r" splits
		// into [1]="h/b.epub" and [0]="r".
		int startedIndexofParams = encodedUrl.indexOf("?rurl=");
		returnList[0] = "";
		
		if(startedIndexofParams == -1)
		{	
			// Without "?rurl=", a "?uid=" part is cut off and kept, "?uid=" included, in the
			// global GlobalSetting.urlParams. When it is absent, the earlier value stays.
			startedIndexofParams = encodedUrl.indexOf("?uid=");
			if(startedIndexofParams !=-1)
			{
				returnList[1] = encodedUrl.substring(0,startedIndexofParams);
				GlobalSetting.urlParams = encodedUrl.substring(startedIndexofParams,encodedUrl.length());
				DebugMessage.informationLog(TAG, functionName, "url的其它參數 = " + GlobalSetting.urlParams);
			}
		}
		else
		{
			returnList[1] = encodedUrl.substring(0,startedIndexofParams);
			// When isReturnURL is false, index 0 stays "" even though "?rurl=" was found.
			if(isReturnURL)
			{
				returnList[0] = encodedUrl.substring(startedIndexofParams + 6,encodedUrl.length());
			}
		}
		DebugMessage.informationLog(TAG, functionName, "returnUrl = " + returnList[0]);
		DebugMessage.informationLog(TAG, functionName, "encodedUrl = " + returnList[1]);
		return returnList;
	}
	/**
	 * 返回書櫃
	 */
	public static void backToBookCase(Context context,String returnUrl,boolean downloadingFileWithFinish)
	{
		DebugMessage.functionLog(TAG,"backToBookCase");
		Intent intent = new Intent();
		intent.setClass(context, FliperBookCase.class);
		Bundle bundle = new Bundle();
		bundle.putString("rurl", returnUrl);
		intent.putExtras(bundle);
		
		// Called from FliperBookCase itself, the current instance finishes before the new one
		// starts. From any other Activity it finishes afterwards, and only when
		// Config.downloadBookWithFinish is set.
		if(context.getClass().equals(FliperBookCase.class))
			((Activity) context).finish();
		context.startActivity(intent);
		//是否Downloading時Finish一個Activity
		if(Config.downloadBookWithFinish && !(context.getClass().equals(FliperBookCase.class)))
		{
			((Activity) context).finish();
		}
	}
}
