package jalsanor.hamastars.ebook;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.SingleRowMenuAdapter;
import jalsanor.hamastars.ebook.Loader.ZipCompressorByAnt;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.TeachingCloud.View.CreateExamBoard;
import jalsanor.hamastars.ebook.Web.UpLoaderInfo;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoginDialog;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.WebService;
import jalsanor.hamastars.ebook.view.ScreenShotButtonBoard;
import jalsanor.hamastars.ebook.view.UploadBookVIew;

public class Controller {
	
	String DEV="Controller";
	public GlobalSetting.CurrentTouchState currentTouchState;
	/**
	 * 頁資料列表
	 */
	public List<GeneralProcedureSlice> ProcedureSliceList;
	
	public int CurrentSlice=0;
	public RelativeLayout mainLayout;
	private Context activity;
	public SingleRowMenuAdapter singleRowMenuAdapter=null;
	
	/*-----  教學園地　開始  ---------*/
	// 老師畫面鍵盤
	
	public ScreenShotButtonBoard screenShotButtonBoard;
	public CreateExamBoard createExamBoard;

	public HashMap<String, View> thumbnailView;
	public Handler publishHandler;
	
	
	/*刪除頁數*/
	public void minusPage(){
		// The first and last pages are fixed; only inner pages can be deleted, and at least one
		// page must remain.
		if(ProcedureSliceList.size()<=1)
			new ToastMsg(activity, "至少需一頁，無法刪除");
		else if(CurrentSlice==0)
			new ToastMsg(activity, "頁首無法刪除");
		else if(CurrentSlice==ProcedureSliceList.size()-1)
			new ToastMsg(activity, "頁尾無法刪除");
		else{
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setTitle("確認刪除第 " + (CurrentSlice+1)+ "頁");
			alert.setPositiveButton(jalsanor.hamastars.ebook.utility.Utility.getString("okMsg", "確定"), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					new ToastMsg(activity, "刪除第" + (CurrentSlice+1) + "頁");
					DebugMessage.informationLog(DEV, "minusPage", "刪除第" + (CurrentSlice+1) + "頁");
					
					// CurrentSlice is read when OK is tapped, not when the dialog opened.
					ProcedureSliceList.remove(CurrentSlice);
					
					setProcedureSliceList(ProcedureSliceList);
					Log.e("ProcedureSliceList size",Integer.toString(ProcedureSliceList.size()));
					// Removal shifts every later page down by one, so each page's sliceIndex and
					// media layout tag are renumbered to its new position.
					for(int i=0; i<ProcedureSliceList.size(); i++)
					{
						GeneralProcedureSlice gp = ProcedureSliceList.get(i);
						if(gp.motherboard!=null)
							gp.motherboard.touchPlayMediaLayout.setTag(i);
						gp.sliceIndex=i;
					}
					// Normally the view moves to the page before the deleted one; the else branch
					// covers a CurrentSlice that now points past the end.
					if(ProcedureSliceList.size()>CurrentSlice)
					{
						Log.i(DEV,"jumpPage " + (CurrentSlice-1));
						jumpPage(CurrentSlice-1);
					}
					else
					{
						Log.i(DEV,"jumpPage to " + (ProcedureSliceList.size()-1));
						CurrentSlice=ProcedureSliceList.size()-1;
						jumpPage(CurrentSlice);	
					}
					//會因為刪除slice, thumbnail變了

					singleRowMenuAdapter.thumbnailView.clear();
					singleRowMenuAdapter.notifyDataSetChanged();
				}});
			alert.setNegativeButton(jalsanor.hamastars.ebook.utility.Utility.getString("cancelMsg", "取消"), null);
			alert.show();
		}
	}





	public void addRotationObjectState(){
		currentTouchState = GlobalSetting.CurrentTouchState.rotation;
		adjustTouchState();
	}
	
	public void addPictureScrollObjectState(){
		currentTouchState = GlobalSetting.CurrentTouchState.picturescroll;
		adjustTouchState();
	}
	
	
	public void startLogin(){
		// When already logged in, export starts at once; otherwise the login dialog reports back
		// through publishHandler.
		if(GlobalSetting.isLogIn)
			exportEBookDialog();
		else{
			LoginDialog loginAlert = new LoginDialog(activity);
			loginAlert.setHandler(publishHandler);
			loginAlert.NormalDialog(null);
			loginAlert.showLoginDialog();
		}
	}
	
	public void CheckEbookExistAndUpload(){
		new Thread(new Runnable(){
			public void run() {
				Log.d(DEV, "CheckEbookExist");
				String Name = Config.getTargetDirectoryPath().substring(
						Config.getTargetDirectoryPath().lastIndexOf("/") + 1,
						Config.getTargetDirectoryPath().length());
				// Drops the same six-character prefix that startExportBook strips, so the query
				// uses the bare book name with ".apa" appended.
				String newName = Name.substring(6,Name.length());
				WebService webService = new WebService(Config.HOST_URL +"WebService/TransformService.asmx","CheckEbookExist");

				String result=webService.getWebServiceReportString("Ebook",newName+".apa");
				// Only a reply equal to "true", ignoring case, counts as existing (message 33);
				// null or any other reply sends 34.
				if(result!=null&&result.toLowerCase().equals("true"))
				{
					Log.d(DEV, "CheckEbookExist exist");
					publishHandler.sendEmptyMessage(33);
				}
				else
				{
					Log.d(DEV, "CheckEbookExist not exist");
					publishHandler.sendEmptyMessage(34);
				}
					
			}
		}).start();
	}
	
	
	
	
	ProgressDialog pd; 	
	public void exportEBookDialog(){				
        pd = new ProgressDialog(activity); 
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
        pd.setTitle("匯出檔案");
        pd.setMessage("壓縮中...");
        pd.setCancelable(false);
        pd.setMax(100);
        
        // Both branches run the same export sequence. With uploadAPACid set, it waits for the
        // upload form's OK and takes the category from it.
        if(Config.uploadAPACid){
			final AlertDialog.Builder exportDialog = new AlertDialog.Builder(activity);
			final UploadBookVIew uploadBookVIew = new UploadBookVIew(activity);
			exportDialog.setTitle("電子書發佈");
	        exportDialog.setView(uploadBookVIew);
			exportDialog.setPositiveButton(jalsanor.hamastars.ebook.utility.Utility.getString("okMsg", "確定"),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					cate = uploadBookVIew.cate;
					GlobalSetting.resDictionary.clear();
					new Thread(new Runnable() { 
			            public void run() { 
			            	// Message 7 carries percent progress as a string: 10 after the index,
			            	// 20 after user objects, 20 to 60 while copying resources, then 100.
			            	publishHandler.sendEmptyMessage(4);
			            	
					        saveIndexXML();
					        publishHandler.sendMessage(getMessage(7, 10+""));	
					        saveUserCreateObject(false);
					        publishHandler.sendMessage(getMessage(7, 20+""));
					        apaZipFilePath=null;
					        ipaZipFilePath=null;
					        //apa 	在背景執行	壓縮
					        startExportBook();
					        publishHandler.sendMessage(getMessage(7, 100+""));	        
					        publishHandler.sendEmptyMessage(3);
					        publishHandler.sendEmptyMessage(8);
					        publishHandler.sendMessage(getMessage(5, ""));				        	 
			            } 
			        }).start(); 
				}
			});
			exportDialog.setNegativeButton(jalsanor.hamastars.ebook.utility.Utility.getString("cancelMsg", "取消"), null);
			exportDialog.show();			
		}
		else{
			// Cleared before saving; startExportBook copies only resources whose base name is a
			// key in this map.
			GlobalSetting.resDictionary.clear();
			new Thread(new Runnable() { 
	            public void run() { 
	            	publishHandler.sendEmptyMessage(4);
	            	
			        saveIndexXML();
			        publishHandler.sendMessage(getMessage(7, 10+""));	
			        saveUserCreateObject(false);
			        publishHandler.sendMessage(getMessage(7, 20+""));
			        apaZipFilePath=null;
			        ipaZipFilePath=null;
			        //apa 	在背景執行	壓縮
			        startExportBook();
			        publishHandler.sendMessage(getMessage(7, 100+""));	        
			        publishHandler.sendEmptyMessage(3);
			        publishHandler.sendEmptyMessage(8);
			        publishHandler.sendMessage(getMessage(5, ""));				        	 
	            } 
	        }).start(); 
		}
	}
	

	
	String cate;
	
    private Message getMessage(int what,Object obj)	{
    	Message msg = new Message();  
		msg.what = what;  
		msg.obj = obj;   
		return msg;
	}
    
	String apaZipFilePath;
	String ipaZipFilePath;
	
	String newName;
	private void callTransWebservice(final ArrayList<UpLoaderInfo> updateList)
	{
		
		new Thread(new Runnable(){
		public void run() {
		for(int i=0;i<updateList.size();i++)
		{

			UpLoaderInfo data=(UpLoaderInfo)updateList.get(i);
						
			WebService webService = new WebService(Config.HOST_URL+"webservice/TransformService.asmx","noTrans");
			HashMap<String, Object> dictionary = new HashMap<String, Object>();
			dictionary.put("AuthorName", GlobalSetting.newBookAuthor);
			dictionary.put("BookName", GlobalSetting.newBookName);
			dictionary.put("PC", "false");
			dictionary.put("WP7", "false");

			// Any type other than "Android電子書" is sent as an iOS .ipa entry.
			if(!data.type.equals("Android電子書")){
				dictionary.put("FileName", newName + ".ipa");
				dictionary.put("motherboard", "ipa");
				dictionary.put("tableteios", "true");
				dictionary.put("tableteandroid", "false");
			}else{
				dictionary.put("FileName",newName + ".apa");
				dictionary.put("motherboard", "apa");
				dictionary.put("tableteios", "false");
				dictionary.put("tableteandroid", "true");
			}
			dictionary.put("phoneios", "false");
			dictionary.put("phoneandroid", "false");
			// A null or non-numeric category falls back to 0.
			try{
				dictionary.put("cate", Integer.valueOf(cate));
			}catch (Exception e) {
				dictionary.put("cate", 0);
			}
			dictionary.put("userid", GlobalSetting.Account);
			dictionary.put("purpose", GlobalSetting.newBookPurpose);
			dictionary.put("introduction", GlobalSetting.newBookIntroduction);
			String report = webService.getWebServiceReportString(dictionary);
			Log.d(DEV, "report="+report);
		}
		// Sent once after every entry has been posted, whatever the replies were.
		publishHandler.sendEmptyMessage(32);
		}}).start();
	}
	
	public String startExportBook() {
		String DEV="startExportBook";
		Log.d(DEV, "Config.TargetDirectoryPath = "+Config.getTargetDirectoryPath());
		// Takes the last path segment and splits it after six characters. For "abcdefBook1",
		// preName is "abcdef" and newName is "Book1"; a segment shorter than six characters
		// throws.
		String Name = Config.getTargetDirectoryPath().substring(
				Config.getTargetDirectoryPath().lastIndexOf("/") + 1,
				Config.getTargetDirectoryPath().length());
		String preName=Name.substring(0,6);
		 newName = Name.substring(6,Name.length());
		Log.d(DEV,"Name=" + Name
				+ "   newName=" + newName);
		
		String newPath=Config.getTargetDirectoryPath() + File.separator  + newName+ "/"
				+Config.ResourceDirectoryPath ;
		// 建立ebook資料夾
		File newFile = new File(newPath);
		if (!newFile.exists())
			newFile.mkdirs();
		else {

			FileOperation.delFolder(Config.getTargetDirectoryPath() + File.separator  + newName+ "/");
			if (!newFile.exists())
				newFile.mkdirs();
		}
		
		// listFiles returns null when the Resource folder is missing, which would fail in the loop
		// below.
		File[] oriRes = new File(Config.getTargetDirectoryPath()+
                File.separator+Config.ResourceDirectoryPath).listFiles();
		
		for(String key:GlobalSetting.resDictionary.keySet()){
			Log.d("ooppkk", key+"  "+GlobalSetting.resDictionary.get(key).toString());
		}
		
		for (int i=0; i<oriRes.length; i++) {			
			// Each resource file name must contain a dot: with none, lastIndexOf returns -1 and
			// substring(0,-1) throws, aborting the export.
			String oriName = oriRes[i].getName().substring(0,oriRes[i].getName().lastIndexOf("."));
			Log.i("ooppkk", oriName+" ");
			if (GlobalSetting.resDictionary.containsKey(oriName)){
				Log.i("ooppkk", "GlobalSetting.resDictionary.containsKey(oriName) "+oriName);
				FileOperation.copyFile(oriRes[i].getAbsolutePath(), Config.getTargetDirectoryPath()
						+ File.separator + newName + "/" 
						+Config.ResourceDirectoryPath+"/" + GlobalSetting.resDictionary.get(oriName));}
			else if(oriName.equals("HomePage") || oriName.equals("InnerPage") || oriName.equals("EndPage")||oriName.equals("TitlePage")){
				FileOperation.copyFile(oriRes[i].getAbsolutePath(), Config.getTargetDirectoryPath()
						+ File.separator + newName + "/" 
						+ Config.ResourceDirectoryPath + "/" + oriName + ".jpg");}
			else{
				Log.i("ooppkk", "delete "+oriName);
				oriRes[i].delete();
			}
				// Progress runs from 20 to just under 60 over the loop. With 10 files, i=5 gives
				// 5*40/10+20 = 40.0, sent as the string "40.0".
				publishHandler.sendMessage(getMessage(7, ((float) (i * 40) / oriRes.length + 20.0F)+""));
		}
		
		// index.dat is packaged under the name index.xml, and an empty doneEditBook marker is
		// added; a failure to create the marker is ignored.
		FileOperation.copyFileAccurate(
		Config.getTargetDirectoryPath()+ File.separator+"index.dat" ,
		Config.getTargetDirectoryPath()+File.separator+newName+"/index.xml" );			
		FileOperation.copyFileAccurate(Config.getTargetDirectoryPath()
		+ File.separator +"userCreateObjectDictionary.xml",
		Config.getTargetDirectoryPath()
		+ File.separator + newName+File.separator+"userCreateObjectDictionary.xml");
		File doneEditBook=new File(Config.getTargetDirectoryPath()+ File.separator + newName + "/" + Config.doneEditBook);
		try {
			doneEditBook.createNewFile();
	    }catch (IOException e){}
		
		publishHandler.sendMessage(getMessage(7, 60+ ""));
		
		String outnewPath=Config.getTargetDirectoryPath() + File.separator + preName + newName+".apa";
		
		apaZipFilePath=outnewPath;
		ZipCompressorByAnt zipCompressorByAnt = new ZipCompressorByAnt(outnewPath);
		try {
			zipCompressorByAnt.compress(new File(Config.getTargetDirectoryPath() + 
					File.separator + newName).getAbsolutePath());
		} catch (Exception e) {
			Log.e(DEV, e.toString());
		}
		
		FileOperation.delFolder(Config.getTargetDirectoryPath() + File.separator + newName);
		// The field ends up holding the full name with its prefix, and callTransWebservice builds
		// its FileName from this value.
		newName=preName + newName;
		return outnewPath;
	}
	
	
	public void cleanUnusedFile()
	{
		File[] resourceFiles = new File(Config.getTargetDirectoryPath()+File.separator+"Resource").listFiles();  

		// The four page template images are always kept.
		HashSet <String> bookUsedFiles = new HashSet<String>();
		bookUsedFiles.add("HomePage");
		bookUsedFiles.add("InnerPage");
		bookUsedFiles.add("TitlePage");
		bookUsedFiles.add("EndPage");
		
		// 將所有圖片檔名抓出，存到bookUsedFiles
		
		for (int j=0; j<ProcedureSliceList.size(); j++) 
		{   
			GeneralProcedureSlice gp = ProcedureSliceList.get(j);
			
			// Every page must have an ImageFileName entry; a missing one fails on toString.
			bookUsedFiles.add(getFileWithExtendsionName(gp.sectionDictionary.get("ImageFileName").toString()));
			if(gp.whiteboardObjectDictionaryArray != null)
			for (int i=0; i<gp.whiteboardObjectDictionaryArray.size(); i++) {
				HashMap<String, Object> obj = gp.whiteboardObjectDictionaryArray.get(i);
				if(obj.containsKey("VideoFileName"))
					bookUsedFiles.add(getFileWithExtendsionName(obj.get("VideoFileName").toString()));
				if(obj.containsKey("XFileNameList")){
					@SuppressWarnings("unchecked")
					List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) obj.get("XFileNameList");
					for (int k = 0; k < list.size(); k++) {
						HashMap<String, Object> imagesDic = list.get(k);
						if (imagesDic.containsKey("XFileName")) {
							bookUsedFiles.add(getFileWithExtendsionName(imagesDic.get("XFileName").toString()));
						}
					}
				}  
				
				if(obj.containsKey("XFileName")){
					bookUsedFiles.add(getFileWithExtendsionName(obj.get("XFileName").toString()));  
					}
				if(obj.containsKey("CharSetImg")){
					Log.i(DEV+":7270","CharSetImg:"+ obj.get("CharSetImg").toString());
			       	Log.i(DEV,"GetName:" + getFileWithExtendsionName(obj.get("CharSetImg").toString()));	
					bookUsedFiles.add(getFileWithExtendsionName(obj.get("CharSetImg").toString()));
			       	}			
			}
			if(gp.getUserCreateObjectDictionaryArray()!=null)
			{
				List<HashMap<String, Object>> list = gp.getUserCreateObjectDictionaryArray();
				for (int k = 0; k<list.size(); k++)
				{
					HashMap<String, Object> obj = list.get(k);
					if(obj.containsKey("XFileName"))
						bookUsedFiles.add(getFileWithExtendsionName(obj.get("XFileName").toString()));
					if (obj.containsKey("CharSetImg")){
						Log.i(DEV+":7284","CharSetImg:"+ obj.get("CharSetImg").toString());	
						bookUsedFiles.add(getFileWithExtendsionName(obj.get("CharSetImg").toString()));
					}
				}
			}
		}
		
		for(String string : bookUsedFiles){
            Log.d("cleanUnusedFile", "有用到的檔案 " +  string);
    	}
		
		// Files are matched by base name without extension, so files that differ only in extension
		// are kept or deleted together.
		for (File file : resourceFiles)
		{
            String fileName = file.getName();
            fileName=getFileWithExtendsionName(fileName);
            
            if (!bookUsedFiles.contains(fileName) ) 
            {
            	file.delete();
            	Log.d("cleanUnusedFile", " --- 刪除檔案 " +  file.getAbsolutePath());
            }
		}		
	}
	
	// 去除副檔名，再將檔名從路徑取出
	private String getFileWithExtendsionName(String fileName)
	{
		int pos = fileName.lastIndexOf(".");  
		if(pos>0)
			fileName = fileName.substring(0, pos);  
		pos = fileName.lastIndexOf("/");  
		if(pos>0)
			fileName = fileName.substring(pos + 1, fileName.length());  
		return fileName;
	}
	
	/**
	 * 將書籤更新反應至書櫃
	 */
	public void updateBookMarkInBookCase() {	
		// Only books listed in the bookcase are notified; message 17 goes to the bookcase's worker
		// thread.
		FliperBookCase.ImgObjPackage obj = FliperBookCase.ImgObjDic.get(Config.getTargetDirectoryPath());
		if (obj != null) {
			
			Message msg2 = CommonThread.ChildHandler.obtainMessage(
					17, obj);
			CommonThread.ChildHandler.sendMessage(msg2);
		}
		}
	
	public void showScreenShotButtonBoard(){
		// The board is created and added to mainLayout only once; later calls just show it.
		if(screenShotButtonBoard == null){
			screenShotButtonBoard = new ScreenShotButtonBoard(activity);
			RelativeLayout.LayoutParams teacherButtonBoardParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			teacherButtonBoardParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			teacherButtonBoardParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mainLayout.addView(screenShotButtonBoard, teacherButtonBoardParams);
		}
		screenShotButtonBoard.setVisibility(View.VISIBLE);
	}
	
	public void hideScreenShotButtonBoard(){
		if(screenShotButtonBoard != null){
			screenShotButtonBoard.reset();
			screenShotButtonBoard.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Created visible on first call; after that each call toggles its visibility.
	 */
	public void showCreateExamBoard(){
		if(createExamBoard == null){
			createExamBoard = new CreateExamBoard(activity);
			RelativeLayout.LayoutParams createExamBoardParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			createExamBoardParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			createExamBoardParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mainLayout.addView(createExamBoard, createExamBoardParams);
			createExamBoard.setVisibility(View.VISIBLE);
		}
		else
		{
			if(createExamBoard.getVisibility() == View.VISIBLE)
				createExamBoard.setVisibility(View.GONE);
			else
				createExamBoard.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideCreateExamBoard(){
		if(createExamBoard != null){
			createExamBoard.reset();
			createExamBoard.setVisibility(View.GONE);
		}
	}
	
	
}
