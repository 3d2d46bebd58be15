/*
 * Opens a downloaded book: it finds the book's database record, checks the saved validation date
 * and the book's owner accounts, then scans the book's directory and hands the first recognised
 * file to an external viewer or to one of the app's reader activities. The static fileName field
 * carries a file name from the scan loops into the PDF dialog's click handler. The static
 * progressDialog is shared by reVerify's handler and createUI. When validation has lapsed,
 * reVerify fetches a new expiry date on a worker thread, saves it and calls startBook again
 * through a Handler. getBookVersion and removeBookFromRoomList walk the nested room, category and
 * book maps held in GlobalSetting.RoomList.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.ImageViewer.ImageViewer;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.RandomQuestion.RandomQuestionMain;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.utility.BookOperationRecord;
import jalsanor.hamastars.ebook.utility.DateOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.SharedPreferencesOperation;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.utility.WebService;

public class OpenBookOperation {
	
	static final String DEV = "OpenBookOperation";
	
	/**
	 * Created by createUI with the context of the first reVerify that needs it, and afterwards
	 * only shown or hidden, so it stays bound to that first context.
	 */
	private static ProgressDialog progressDialog;
		
	/**
	 * Written by both scan loops in startBook; the PDF dialog's click handler reads it when the
	 * button is pressed, so it holds the last name written before then.
	 */
	private static String 	fileName = null;

	/**
	 * Returns true unless validation is switched on and a non-empty saved date exists, in which
	 * case DateOperation decides; a missing date therefore counts as expired or unverified.
	 */
	private static boolean isExpiredDateByWebServie(Context context){		
		boolean bool = true;
		if(Config.validationservice){
			String Date = SharedPreferencesOperation.loadValidationDate(context);
			Log.d(DEV, "Date="+Date);
			if(Date!=null){
				if(!Date.equals("")){
					bool = DateOperation.isExpiredDate(Date);
				}
			}		
		}

		return bool;
	}

	/**
	 * Path-only entry point: no extra bundle and bookID -1, so the record is looked up by path.
	 */
	public static void startBook(Context context,String path){
		startBook(context,path,null);
	}

	public static void startBook(Context context,String path,Bundle extendBundle){
		startBook(context,path,-1,extendBundle);
	}
	
	/**
	 * bookID -1 means no ID, and extendBundle may be null; the bundle reaches a reader activity
	 * only on the index .dat route. Each check that rejects the book shows a dialog and returns
	 * before the open is recorded.
	 */
	public static void startBook(final Context context, final String path,int bookID,Bundle extendBundle){
		String functionName = "startBook";
		DebugMessage.functionLog(DEV, functionName);

		SellingBookData book = null;	
		// A final copy of book, because book is reassigned and so cannot be captured by the
		// recording thread's anonymous Runnable.
		final SellingBookData bookData;
		if(bookID!=-1)
			book = SellingDataOperator.Books.getBookByBookID(GlobalSetting.dataOpenHelper, bookID);
		else
			book = SellingDataOperator.Books.getBookByBookFilePath(GlobalSetting.dataOpenHelper, path);
		if(book==null){
			// Fallback lookup by the last path segment, minus its extension when the last dot
			// comes after the last separator: /books/abc.epub gives abc, and /books/abc also gives
			// abc.
			if(path.lastIndexOf(".")>path.lastIndexOf(File.separator)){
				String fileName = path.substring(path.lastIndexOf(File.separator)+1,path.lastIndexOf("."));
				book = SellingDataOperator.Books.getBookByBookFileName(GlobalSetting.dataOpenHelper, fileName);
			}else{
				String fileName = path.substring(path.lastIndexOf(File.separator)+1);
				book = SellingDataOperator.Books.getBookByBookFileName(GlobalSetting.dataOpenHelper, fileName);
			}
		}
		bookData = book;
		
		if(path!=null&&!path.equals("")){
			
			// 電子書有效期限驗證
			if(Config.validationservice && isExpiredDateByWebServie(context)){
				// Shown when validation is on and the saved date is missing, empty or expired; OK
				// starts reVerify, Cancel only closes the dialog, and either way this call ends
				// here.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("電子書已過期或尚未驗證，是否重新驗證");
				final AlertDialog alertDialog = builder.create();
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
						Utility.getString("okMsg", "確定"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								reVerify(context, path);

							}
						});
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						Utility.getString("cancelMsg", "取消"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				alertDialog.show();
				return ;
				
			}

			// 帳號密碼登入擁有者判斷
			if(book!=null){
				// Owners are a semicolon-separated account list; the login check runs only when
				// the loop reaches the last entry without meeting an empty one, so an empty owner
				// string, or one with an empty entry such as a;;b, lets anyone open the book.
				if (Config.isOpenBookWithAccountEnabled) {
					String ownersAccount = book.getOwners();
					String[] ownersAccounts = ownersAccount.split(";");
					for (int i = 0; i < ownersAccounts.length; i++) {
						if (ownersAccounts[i].equals(""))
							break;
						if(i==ownersAccounts.length-1){
							// At the last entry a logged-in account must equal one of the owners,
							// e.g. owners alice;bob with account bob matches at j=1; a user who is
							// not logged in gets the login prompt instead.
							if(GlobalSetting.isLogIn && GlobalSetting.Account!=null){
								for (int j = 0; j < ownersAccounts.length; j++) {
									if (ownersAccounts[j].equals(GlobalSetting.Account))
										break;
									if(j==ownersAccounts.length-1){
										AlertDialog.Builder builder = new AlertDialog.Builder(context);
								        builder.setMessage(Utility.getString("pleaseLoginByTheBookAccount","請用本書指定之帳號密碼登入"))
								               .setPositiveButton(Utility.getString("okMsg", "確定"), null)
								               .show();
								        return;
									}
								}
								// Reached only after a match; i is already the last index, so this
								// ends the loop and the book opens.
								continue;
							}else{
								AlertDialog.Builder builder = new AlertDialog.Builder(context);
						        builder.setMessage(Utility.getString("pleaseLoginByTheAccount","請用指定之帳號密碼登入"))
						               .setPositiveButton(Utility.getString("okMsg", "確定"), null)
						               .show();
						        return;
							}

						}
					}
				}
			}

			// Records the open on a background thread; bookData is null when no record was found.
			new Thread(new Runnable() {
				@Override
				public void run() {
					BookOperationRecord.openRecord(bookData);
				}
			}).start();

			Intent intent = new Intent();		
			// The path is treated as the book's directory; everything below reads it back through
			// Config.
			Config.setTargetDirectoryPath(path);		
			DebugMessage.informationLog(DEV, functionName, path);
			
			// listFiles returns null when the path is not a readable directory; then nothing opens
			// and no message is shown.
			File[] filelist = new File(Config.getTargetDirectoryPath()).listFiles();

			if(filelist!=null){

				// First pass: an xml file whose name contains Subtitle. sets hasSubtitle, which
				// only the index .dat route passes on.
				boolean hasSubtitle = false;
				for(int j=0;j<filelist.length;j++){
					String 	filepath = filelist[j].getAbsolutePath();			
					fileName = filepath.substring(filepath.lastIndexOf('/')+1, filepath.length());
					String extName = ImportingBookOperation.getExtension(filepath);
					if(extName.equals("xml")&&fileName.contains("Subtitle.")){
						hasSubtitle = true;
						break;
					}
				}

				// The first file in listFiles order that matches a branch decides the viewer.
				// Every branch returns once it has started a viewer.
				for(int i=0;i<filelist.length;i++){
					String 	filepath = filelist[i].getAbsolutePath();			
					fileName = filepath.substring(filepath.lastIndexOf('/')+1, filepath.length());
					String extName = ImportingBookOperation.getExtension(filepath);
					String prefileName = "";
					
					// Directories are skipped; only plain files can choose a viewer.
					if(!filelist[i].isDirectory()){
						// prefileName is the name without its extension, e.g.
						// /books/abc/index.html gives index; it stays empty when the path has no
						// dot.
						if(filepath.lastIndexOf(".")>0){
							prefileName = filepath.substring(filepath.lastIndexOf("/")+1, filepath.lastIndexOf("."));
						}
						Log.d(DEV, "prefileName="+prefileName+" extName="+extName);
						//pdf
						if(extName.equals("pdf")){						
							// PDFs get a prompt first; the viewer starts only when OK is pressed,
							// but the method returns now either way.
							AlertDialog.Builder builder = new AlertDialog.Builder(context);						
							builder.setTitle(Utility.getString("PleaseUseAdobeToOpenTheFile","請用Adobe Reader開啟檔案"));
							builder.setPositiveButton(Utility.getString("okMsg", "確定"), new DialogInterface.OnClickListener() {							
								public void onClick(DialogInterface arg0, int arg1) {									
									// Reads the static fileName at click time rather than a local
									// copy.
									File targetFile = new File(Config.getTargetDirectoryPath()+File.separator+fileName);
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setDataAndType(Uri.fromFile(targetFile), "application/pdf");
									context.startActivity(intent);								
								}
							});
							AlertDialog  dlg = builder.create();
							dlg.show();
							return ;
						}
						else
						//doc、docx
						if(extName.equals("doc") || extName.equals("docx")){
							// Office files and videos go to whichever external app handles
							// ACTION_VIEW for the given MIME type.
							File targetFile = new File(Config.getTargetDirectoryPath()+File.separator+fileName);								
							Intent viewIntent = new Intent(Intent.ACTION_VIEW);
							viewIntent.setDataAndType(Uri.fromFile(targetFile), "application/msword");
							context.startActivity(viewIntent);
							return ;
						}
						else
						//excle
						if(extName.equals("xls") || extName.equals("xlsx")){
							File targetFile = new File(Config.getTargetDirectoryPath()+File.separator+fileName);	
							Intent viewIntent = new Intent(Intent.ACTION_VIEW);
							viewIntent.setDataAndType(Uri.fromFile(targetFile), "application/vnd.ms-excel");
							context.startActivity(viewIntent);
							return ;
						}
						else
						//powerpoint
						if(extName.equals("ppt") || extName.equals("pptx")){
							File targetFile = new File(Config.getTargetDirectoryPath()+File.separator+fileName);
							Intent viewIntent = new Intent(Intent.ACTION_VIEW);
							viewIntent.setDataAndType(Uri.fromFile(targetFile), "application/vnd.ms-powerpoint");
							context.startActivity(viewIntent);
							return ;
						}
						else
						// video
						if(FileOperation.isVideo(filepath)){
							File targetFile = new File(Config.getTargetDirectoryPath()+File.separator+fileName);
							Intent viewIntent = new Intent(Intent.ACTION_VIEW);
							viewIntent.setDataAndType(Uri.fromFile(targetFile), "video/*");
							context.startActivity(viewIntent);
							return;
						}
						else
						// epub
						if(extName.equals("epub")){
							DebugMessage.informationLog(DEV, functionName, "書本路徑 = "+Config.getTargetDirectoryPath()+File.separator);

							// The EPUB reader receives the directory with a trailing separator,
							// not the .epub file itself.
							Intent intentEpubReader = new Intent(context,EPubReader.class);
							Bundle mBundle = new Bundle();
							mBundle.putString("filePath",Config.getTargetDirectoryPath()+File.separator);
							intentEpubReader.putExtras(mBundle);
							context.startActivity(intentEpubReader);
							return ;
						}
						else
						// linqweb, html5
						if(extName.equals("html") && prefileName.equals("index")){
							// Only a file named exactly index.html opens here, handed to an
							// external viewer as multipart/related.
							File targetFile = new File(Config.getTargetDirectoryPath()+File.separator+fileName);
							Log.d("aaa",Config.getTargetDirectoryPath()+File.separator+fileName);
							intent = new Intent(Intent.ACTION_VIEW);					
							intent.setDataAndType(Uri.fromFile(targetFile), "multipart/related");
							
							context.startActivity(intent);
							return ;
						}
						else
						// lead connect exe
						if(extName.equals("xml")&&Config.isTellaraCipher){
							// With isTellaraCipher set, any xml file, a subtitle file included,
							// opens Main for result with request code 1; the cast requires context
							// to be an Activity.
							intent.setClass(context, Main.class);
							((Activity) context).startActivityForResult(intent, 1);
							return ;				
						}
						else
						// dat
						if((extName.equals("dat") && fileName.contains("index"))){
							// Index .dat route: fileName only has to contain index.
							Log.d(DEV, "open path = "+path);
							// set jump page(need not reset)
							if(extendBundle==null)
								extendBundle = new Bundle();
							// set has subtitle
							extendBundle.putBoolean("hasSubtitle", hasSubtitle);
							// extendBundle is filled in place, so a bundle passed in by the caller
							// gains the hasSubtitle and bookID keys.
							if(book!=null)
								extendBundle.putInt("bookID", book.getBookID());
							intent.putExtras(extendBundle);

							// In random-question mode the book opens with startActivity, not for
							// result, and the method returns before the screen-sync step below.
							if(Config.randomQuestion){
								// QuestionBase.dat in the book directory selects the quiz
								// activity; without it the normal reader opens.
								if(new File(Config.getTargetDirectoryPath()+File.separator+"QuestionBase.dat").exists()){						
									intent.setClass(context, RandomQuestionMain.class);
									context.startActivity(intent);
								}else{
									intent.setClass(context, Main.class);
									context.startActivity(intent);
								}	
								return ;
							}else{
								if(extendBundle.containsKey("JumpPage")){
									Log.d(DEV, "extraBundle targetPage = "+extendBundle.getInt("JumpPage"));
								}else{
									Log.d(DEV, "extraBundle not contain JumpPage");
								}
								// The normal route starts Main for result with request code 1,
								// which again requires an Activity context.
								intent.setClass(context, Main.class);
								((Activity) context).startActivityForResult(intent, 1);
							}

							Log.d(DEV, "open Config.screenSynchronousEnable = "+Config.screenSynchronousEnable+" GlobalSetting.screenSynState = "+GlobalSetting.screenSynState);
							// When screen sync is on and this device is the sender or is
							// observable, the server is told the opened book's name and version.
							if(Config.screenSynchronousEnable && (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)){
								// 同步畫面：通知伺服器開啟的書名與版本
								String bookname = path;
								// The name is the last segment of path, e.g. /books/abc gives abc,
								// which getBookVersion then matches against RoomList paths.
								bookname = bookname.substring(bookname.lastIndexOf("/")+1,bookname.length());
								String bookVersion = getBookVersion(bookname);
								MessagePackage messagePackage = new MessagePackage();
								messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageOpenBook, bookname);
								messagePackage.addMessageDataTypeBookVersion(bookVersion);
								MessagePackageController.sendMessageToServer(context, messagePackage);
							}

							return ;
						}
						else
						// image
						if(FileOperation.isImage(filepath)){
							// Image route: the title shown is the record's book name, or the file
							// name when there is no record.
							File targetFile = new File(Config.getTargetDirectoryPath()+File.separator+fileName);
							if(book != null) {
								GlobalSetting.bookCaseTitleName = book.getBookName();
							}else{
								GlobalSetting.bookCaseTitleName = fileName;
							}

							int currentPage = 0;
							ArrayList<String> imageSet = new ArrayList<>();
							// Looks up by bookID rather than reusing the book found above; when
							// this returns null the viewer gets only this image.
							if(SellingDataOperator.Books.getBookByBookID(GlobalSetting.dataOpenHelper, bookID)==null) {
								imageSet.add(targetFile.getAbsolutePath());
							}else{
								// Otherwise the gallery takes every book in the same category
								// whose file is an image and whose isDeletedOnServer is N, adding
								// the first file in that book's folder under the category
								// directory when it is an image.
								int currentCategoryID = SellingDataOperator.Books.getBookByBookID(GlobalSetting.dataOpenHelper, bookID).getCategoryID();
								List<SellingBookData> bookList = SellingDataOperator.Books.lookupData(GlobalSetting.dataOpenHelper, currentCategoryID);
								for(int j=0;j<bookList.size();j++) {
									String bookFilePath = bookList.get(j).getFilePath();
									if(FileOperation.isImage(bookFilePath)&&bookList.get(j).isDeletedOnServer().equals("N")){
										String bookFileName = bookFilePath.substring(bookFilePath.lastIndexOf('/') + 1, bookFilePath.lastIndexOf('.'));
										File[] fileListInBookFolder = (new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator + currentCategoryID
												+ File.separator + bookFileName + File.separator)).listFiles();
										if(fileListInBookFolder!=null
												&&fileListInBookFolder.length>0
												&&FileOperation.isImage(fileListInBookFolder[0].getAbsolutePath())
												&&fileListInBookFolder[0].exists()) {
											imageSet.add(fileListInBookFolder[0].getAbsolutePath());
										}
										// When this book is the one being opened, currentPage
										// becomes the index of the last entry added, e.g. the
										// third image added gives 2.
										if(prefileName.equals(bookFileName)){
											currentPage = imageSet.size()-1;
										}
									}
								}
							}

							// A new Intent replaces the shared one; ImageViewer gets this image's
							// path, the start index and the ordered cover list.
							intent = new Intent();
							Bundle mBundle = new Bundle();
							mBundle.putString("imageFilePath",targetFile.getAbsolutePath());
							intent.setClass(context, ImageViewer.class);
							intent.putExtras(mBundle);
							intent.putExtra("currentPage",currentPage);
							intent.putStringArrayListExtra("coverList",imageSet);
							context.startActivity(intent);
							return ;
						}
					}
				}	
			}
		}else
			new ToastMsg(context, "電子書開啟失敗 "+path);
		
	}
	
	/**
	 * Strips the extension, then walks each room's CategoryList and each category's BookList,
	 * returning the Version of the first book whose Path contains the name and which has a Version
	 * key. An empty Version, no match or a null RoomList gives 0. Matching is by substring, so abc
	 * also matches a Path containing abcd; e.g. abc.zip against a Path ending in abc.zip with
	 * Version 3 returns 3.
	 */
	public static String getBookVersion(String bookName){
		if(bookName.contains(".")){
			bookName = bookName.substring(0,bookName.lastIndexOf("."));
		}
		Log.i(DEV, "getBookVersion bookName = "+bookName);

		if(GlobalSetting.RoomList != null) {
			for (int i = 0; i < GlobalSetting.RoomList.size(); i++) {
				HashMap<String, Object> Room = (HashMap<String, Object>) GlobalSetting.RoomList.get(i);
				for (String RoomKey : Room.keySet()) {
					if (RoomKey.equals("CategoryList")) {
						ArrayList<HashMap<String, Object>> CategoryList = (ArrayList<HashMap<String, Object>>) Room.get("CategoryList");
						for (int j = 0; j < CategoryList.size(); j++) {
							HashMap<String, Object> Category = CategoryList.get(j);
							for (String CategoryKey : Category.keySet()) {
								if (CategoryKey.equals("BookList")) {
									ArrayList<HashMap<String, Object>> BookList = (ArrayList<HashMap<String, Object>>) Category.get(CategoryKey);
									for (int k = 0; k < BookList.size(); k++) {
										HashMap<String, Object> Book = BookList.get(k);
										// A matching book without a Version key does not stop the
										// search.
										if (Book.get("Path").toString().contains(bookName)) {
											if (Book.containsKey("Version"))
												return Book.get("Version").toString().length() == 0 ? "0" : Book.get("Version").toString();
										}
									}
								}
							}
						}
					}
				}
			}
		}else {
			Log.e(DEV, "GlobalSetting.RoomList is null");
		}
		return "0";
	}

	/**
	 * Removes in place, from the shared RoomList, every book map whose Path contains bookName
	 * without its extension, using the same walk and substring match as getBookVersion; a null
	 * RoomList leaves nothing to do.
	 */
	public static void removeBookFromRoomList(String bookName){
		if(bookName.contains(".")){
			bookName = bookName.substring(0,bookName.lastIndexOf("."));
		}
		if(GlobalSetting.RoomList != null) {
			for (int i = 0; i < GlobalSetting.RoomList.size(); i++) {
				HashMap<String, Object> Room = (HashMap<String, Object>) GlobalSetting.RoomList.get(i);
				for (String RoomKey : Room.keySet()) {
					if (RoomKey.equals("CategoryList")) {
						ArrayList<HashMap<String, Object>> CategoryList = (ArrayList<HashMap<String, Object>>) Room.get("CategoryList");
						for (int j = 0; j < CategoryList.size(); j++) {
							HashMap<String, Object> Category = CategoryList.get(j);
							for (String CategoryKey : Category.keySet()) {
								if (CategoryKey.equals("BookList")) {
									ArrayList<HashMap<String, Object>> BookList = (ArrayList<HashMap<String, Object>>) Category.get(CategoryKey);
									for (int k = 0; k < BookList.size(); k++) {
										HashMap<String, Object> Book = BookList.get(k);
										if (Book.get("Path").toString().contains(bookName)) {
											BookList.remove(k);
											// Steps back so the element that slid into index k is
											// checked too: removing B from A,B,C at k=1 moves C to
											// index 1, and --k followed by k++ revisits 1.
											--k;
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}


	/**
	 * Re-fetches the expiry date on a worker thread and reports back through a Handler. The
	 * Handler binds to the calling thread's Looper, so this must run on a thread that has one,
	 * such as the UI thread that handles the dialog button.
	 */
	private static void reVerify(final Context context,final String path) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message codes: 1 shows the progress dialog, 0 rechecks the saved date and
				// retries, 2 hides the dialog.
				switch (msg.what) {
					case 0:
						String path = msg.getData().getString("path");
						Context context = (Context) msg.obj;
						// Reads the date the worker just saved; if it is still expired the user
						// gets a toast, otherwise startBook runs again with only the path, so the
						// record is found by path or file name.
						boolean isExpiredDateByWebServie = isExpiredDateByWebServie(context);
						Log.d(DEV, "isExpiredDateByWebServie="+isExpiredDateByWebServie);
						if(isExpiredDateByWebServie){
							new ToastMsg(context, "重新驗證失敗，請確認已連上網路或延長試用日期");
						}else{
							startBook(context, path);
						}
						break;
					case 1:
						Context context2 = (Context) msg.obj;
						// The first show creates the dialog with this context; later shows reuse
						// it.
						if(progressDialog==null)
							createUI(context2);
						else
							progressDialog.show();
						break;
					case 2:
						// hide keeps the dialog object for the next reVerify.
						if(progressDialog!=null)
							progressDialog.hide();
						break;
					default:
						break;
				}

			}
		};
		
		// Messages go to one handler in the order 1, 0, 2 and are handled in that order: the
		// spinner shows, the retry runs, then the spinner hides.
		new Thread(new Runnable() {
			public void run() {
				Message msg1 = new Message();
				msg1.what = 1;
				msg1.obj = context;
				handler.sendMessage(msg1);
				WebService ws = new WebService(Config.HOST_URL + "webservice/validationservice.asmx",
						"GetExpiryDate");
				// The service call blocks this worker thread until it answers or the 20000 timeout
				// passes.
				ws.setTimeout(20000);
				String dateString = ws.getWebServiceReportString("result", "");
				// Whatever string the service returns is saved as the new validation date before
				// message 0 rechecks it.
				SharedPreferencesOperation.saveValidationDate(context, dateString);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("path", path);
				msg.setData(bundle);
				msg.obj = context;
				msg.what = 0;
				handler.sendMessage(msg);
				
				Message msg3 = new Message();			
				msg3.what = 2;
				handler.sendMessage(msg3);
			}
		}).start();
	}
	
	/**
	 * Replaces the shared progressDialog with a new non-cancelable spinner and shows it at once.
	 */
	public static void createUI(Context context){
		progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);   //不顯示進度 
        progressDialog.setMessage("驗證中");
        progressDialog.setCancelable(false);
        progressDialog.show();  
	}
}
