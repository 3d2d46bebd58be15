package jalsanor.hamastars.ebook;
import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;
import jalsanor.hamastars.ebook.EventFunction.ClickFunction;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.UserCreateObjectXmlParser;
import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import jalsanor.hamastars.ebook.MessageDialog.ErrorMessage;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.WhiteBoardObject.AudioMemoObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.EditTextObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PanoramaObject.PanoramaObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RotationImageObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.SlideshowObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV3;
import jalsanor.hamastars.ebook.WhiteBoardObject.photo.PhotoObject;
import jalsanor.hamastars.ebook.database.NoteData;
import jalsanor.hamastars.ebook.database.NoteDataOperator;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class Controller {
	
	String DEV = "Controller";

	/**
     * 待刪除的使用者建立物件列表。
     */
    public List<UserCreateObject> shouldBeDeletedUserCreateObjectList;
    
    /**
     * 尚未儲存的外部使用者建立物件列表。
     */
    public List<UserCreateObject> unsavedExternalUserCreateObjectList;
	
	private Context activity;

	/**
	 * 頁面步驟列表。
	 */
	public List<GeneralProcedureSlice> ProcedureSliceList;
	
	/**
     * 目前頁面編號。
     */
	public int CurrentSlice = 0;



	/**
	 *  暫存用戶編輯資料。
	 */
	public HashMap<String, List<HashMap<String, Object>>> localSaveHashtable = null; 
	/**
	 * This has the same shape as localSaveHashtable: a page key string mapped to that page's list
	 * of object attribute maps.
	 */
	public HashMap<String, List<HashMap<String, Object>>> downloadSaveHashtable = null; 



	/**
	 * 點擊事件執行器。
	 */
	public ClickFunction clickFunction;

	/**
     * 警告訊息對話窗。
     */
	public AlertMessage alertMessage;
	
	/**
     * 錯誤訊息對話窗。
     */
	public ErrorMessage errorMessageDialog;
	
	/**
     * 筆記資料來源。
     */
	public GlobalSetting.NoteSource noteSource;
	
	/**
     * 目前觸控模式。
     */
	public GlobalSetting.CurrentTouchState currentTouchState;

	
	/**
	 * 刪除外部檔案。
	 * @param theUserCreateObject 將要刪除的物件。
	 * @return 是否自尚未儲存列表中移除。
	 */
	private boolean deleteExternalSourceFile(UserCreateObject theUserCreateObject)
	{
		// Files are deleted whether or not the object was saved. True means the object was also
		// still in the unsaved list and has now been removed from it. Types not listed here delete
		// nothing and return false.
		if (theUserCreateObject instanceof PhotoObject){
			((PhotoObject) theUserCreateObject).deleteSourceFile();
			if (Main.controller.unsavedExternalUserCreateObjectList!=null && Main.controller.unsavedExternalUserCreateObjectList.contains(theUserCreateObject))
			{
				Main.controller.unsavedExternalUserCreateObjectList.remove(theUserCreateObject);
				return true;
			}
		}else if (theUserCreateObject instanceof AudioMemoObject){
			((AudioMemoObject)theUserCreateObject).deleteSourceFile();
			if (Main.controller.unsavedExternalUserCreateObjectList!=null && Main.controller.unsavedExternalUserCreateObjectList.contains(theUserCreateObject))
			{
				Main.controller.unsavedExternalUserCreateObjectList.remove(theUserCreateObject);
				return true;
			}
		}else if (theUserCreateObject instanceof VideoObjectV3){
			((VideoObjectV3)theUserCreateObject).deleteSourceFile();
			if (Main.controller.unsavedExternalUserCreateObjectList!=null && Main.controller.unsavedExternalUserCreateObjectList.contains(theUserCreateObject))
			{
				Main.controller.unsavedExternalUserCreateObjectList.remove(theUserCreateObject);
				return true;
			}
		}else if (theUserCreateObject instanceof RotationImageObject){//刪除360度旋轉

			Log.d(DEV, "刪除360度旋轉圖片 ");
        	
			// Each list entry is a map whose "XFileName" is resolved through
			// Main.loader.getFilePath. Missing files are skipped and failed deletes are ignored.
			ArrayList<Object> XFileNameList = (ArrayList<Object>)(((RotationImageObject)theUserCreateObject).getAttribute().get("XFileNameList"));
			
			if (XFileNameList!=null)
			{
				for (int i=0;i<XFileNameList.size();i++)
				{
					String path = ((HashMap<String, Object>)XFileNameList.get(i)).get("XFileName").toString();
					
					File f=new File(Main.loader.getFilePath(path));
					if (f.exists()){
						if (f.delete()){
							Log.d(DEV, "---刪除圖檔 "+  path);
						} 						
			        }
				}
			}
			
			if (Main.controller.unsavedExternalUserCreateObjectList!=null && Main.controller.unsavedExternalUserCreateObjectList.contains(theUserCreateObject))
			{
				Main.controller.unsavedExternalUserCreateObjectList.remove(theUserCreateObject);
				return true;
			}
    	}
		else if (theUserCreateObject instanceof SlideshowObject)
		{//刪除幻燈片
        	
			Log.d(DEV, "刪除幻燈片 ");
        	
			ArrayList<Object> XFileNameList = (ArrayList<Object>)(((SlideshowObject)theUserCreateObject).getAttribute().get("XFileNameList"));
			
			if (XFileNameList!=null){
				for (int i=0;i<XFileNameList.size();i++){
					String path = ((HashMap<String, Object>)XFileNameList.get(i)).get("XFileName").toString();
					
					File f=new File(Main.loader.getFilePath(path));
					if (f.exists()){
						if (f.delete()){
							Log.d(DEV, "---刪除圖檔 "+  path);
						} 						
			        }
				}
			}
					
			if (Main.controller.unsavedExternalUserCreateObjectList!=null && Main.controller.unsavedExternalUserCreateObjectList.contains(theUserCreateObject))
			{
				Main.controller.unsavedExternalUserCreateObjectList.remove(theUserCreateObject);
				return true;
			}
    	}
		else if (theUserCreateObject instanceof PanoramaObject)
		{//刪除全景
        	
			Log.d(DEV, "刪除720度全景圖 ");
        	
			ArrayList<Object> XFileNameList = (ArrayList<Object>)(((PanoramaObject)theUserCreateObject).getAttribute().get("XFileNameList"));
			
			if (XFileNameList!=null)
			{
				for (int i=0;i<XFileNameList.size();i++)
				{
					String path = ((HashMap<String, Object>)XFileNameList.get(i)).get("XFileName").toString();
					
					File f=new File(Main.loader.getFilePath(path));
					if (f.exists()){
						if (f.delete()){
							Log.d(DEV, "---刪除圖檔 "+  path);
						} 						
			        }
				}
			}
					
			if (Main.controller.unsavedExternalUserCreateObjectList!=null && Main.controller.unsavedExternalUserCreateObjectList.contains(theUserCreateObject))
			{
				Main.controller.unsavedExternalUserCreateObjectList.remove(theUserCreateObject);
				return true;
			}
    	}
		else if (theUserCreateObject instanceof EditTextObject){//刪除文字
			
			Log.d(DEV, "刪除文字檔 " + ((EditTextObject)theUserCreateObject).charSetImg);
			
			((EditTextObject) theUserCreateObject).deleteSourceFile();
			
			if (Main.controller.unsavedExternalUserCreateObjectList!=null && Main.controller.unsavedExternalUserCreateObjectList.contains(theUserCreateObject))
			{
				Main.controller.unsavedExternalUserCreateObjectList.remove(theUserCreateObject);
				return true;
			}
		}

		return false;
	
	}

	
	/**
     * 複製外部使用者建立物件至目標目錄。
     */
	public void copyExternalUserCreateObject(){
    	
    	String XFileDir=Config.getTargetDirectoryPath()+File.separator + Config.ResourceDirectoryPath+File.separator;
		 
    	for (GeneralProcedureSlice GPS : ProcedureSliceList){
	        if (GPS.getUserCreateObjectDictionaryArray()!=null){
		         for (int i=0;i<GPS.getUserCreateObjectDictionaryArray().size();i++){
		        	 HashMap<String,Object> UCO = GPS.getUserCreateObjectDictionaryArray().get(i);
		        	 
		        	 Iterator<?> iterator = UCO.keySet().iterator();
	                 
	                 while(iterator.hasNext()){
	                     String key = (String)iterator.next();
	                     if (key.equals("XFileName")){
	                    	 String oldFileName=UCO.get(key).toString();
	                    	 // Each entry gets its own copy named after its slice, so slice 3
	                    	 // yields "3_<random UUID>.dat". The old file is left in place.
	                    	 String newFileName=Integer.toString(GPS.sliceIndex)+"_"+UUID.randomUUID().toString()+".dat";
	                    	 
	                    	 if (!(new File(XFileDir+oldFileName)).exists()){
	                    		 // When the stored name is missing on disk, the same base name
	                    		 // with a ".dat" extension is tried, so "a.png" becomes "a.dat".
	                    		 // The name must contain a dot, or substring(0, -1) throws.
	                    		 oldFileName=oldFileName.substring(0, oldFileName.lastIndexOf("."))+".dat";
	                    	 }
	                    	 
	                    	 if ((new File(XFileDir+oldFileName)).exists()){
	                    		 FileOperation.copyFile(XFileDir+oldFileName, 
				   	                		   		   XFileDir+newFileName);
	                    		 
		                    	 // Replacing the value of a key that already exists does not
		                    	 // structurally change the HashMap, so the key iterator above
		                    	 // stays valid.
		                    	 UCO.put(key, newFileName);

		                    	 
		                    	 // This list must already be non-null here, unlike
		                    	 // unsavedExternalUserCreateObjectList, which the delete helper
		                    	 // checks for null.
		                    	 for (int j=0;j<shouldBeDeletedUserCreateObjectList.size();j++){
		                    		 if (shouldBeDeletedUserCreateObjectList.get(j).getXFileName()!=null){		                    			 	
		                    			 // Pending deletions are matched by base name without
		                    			 // extension, so an entry stored as either "a.png" or
		                    			 // "a.dat" is redirected to the new copy. This is a
		                    			 // substring test, not an equality test.
		                    			 if (shouldBeDeletedUserCreateObjectList.get(j).getXFileName().contains(oldFileName.substring(0, oldFileName.lastIndexOf(".")))){ 		 
			                    			 shouldBeDeletedUserCreateObjectList.get(j).setXFileName(newFileName);  				 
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
     * 儲存使用者建立物件至目標目錄。
     * @param isRequestSave 是否顯示儲存成功訊息。
     */
	public void saveUserCreateObject(boolean isRequestSave)
	{
			
		Log.d(DEV, "saveUserCreateObject");
		
		try {
			
			HashMap<String, List<HashMap<String, Object>>> hashtable = new HashMap<String, List<HashMap<String,Object>>>();
			
            // Loaded slices save first so that their dictionary arrays hold current edits before
            // being collected below. Slices with no array are left out of the file.
            Iterator<GeneralProcedureSlice> eatForSave = ProcedureSliceList.iterator();
            while (eatForSave.hasNext()) {
            	GeneralProcedureSlice slice = eatForSave.next();
                if (slice.isLoaded)
                {
                    slice.save();
                }

                if (slice.getUserCreateObjectDictionaryArray()!= null)
                {
                    // The page key is the slice's sliceIndex, but loading looks pages up by list
                    // position. A note reloads onto the right pages only while sliceIndex equals
                    // the slice's position in ProcedureSliceList.
                    hashtable.put(slice.sliceIndex+"", slice.getUserCreateObjectDictionaryArray());
                }
            }
            
	        // 刪除計畫刪除之檔案	         
	        for (int x=0;x<shouldBeDeletedUserCreateObjectList.size();x++){
	        	deleteExternalSourceFile(shouldBeDeletedUserCreateObjectList.get(x));
	        }
	        shouldBeDeletedUserCreateObjectList.clear();

	        unsavedExternalUserCreateObjectList.clear();

	        String saveFilePath;


	        // This branch runs for every note source, updates the saved time as a 14-digit
	        // yyyyMMddHHmmss string, and sends the cipher case to a file under mycp_data_dir.
	        if (Config.isSaveAlwaysOverwriteUserCreateXML){
				saveFilePath = Config.getTargetDirectoryPath()+File.separator+Config.userCreateObjectDirectoryName+File.separator + Main.currentNoteID + File.separator+Config.userCreateObjectDictionaryFileName+".xml";
	        	//更新時間
				NoteData noteData = NoteDataOperator.Notes.getNoteByNoteID(GlobalSetting.dataOpenHelper, Main.currentNoteID);
		        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.TAIWAN);
		        noteData.setSavedTime(formatter.format(new Date()));
		        NoteDataOperator.Notes.updateNote(GlobalSetting.dataOpenHelper, noteData);
	        	if (Config.isTellaraCipher){
	        		saveFilePath =Config.lcde.mycp_data_dir+File.separator+Config.getTargetDirectoryPath()+"/userCreateObjectDictionary.xml";
	        	}
	            localSaveHashtable = hashtable;
	        }else if (noteSource == GlobalSetting.NoteSource.local){
				saveFilePath = Config.getTargetDirectoryPath()+File.separator+Config.userCreateObjectDirectoryName+File.separator + Main.currentNoteID + File.separator+Config.userCreateObjectDictionaryFileName+".xml";
	            localSaveHashtable = hashtable;

	        	//更新時間
				NoteData noteData = NoteDataOperator.Notes.getNoteByNoteID(GlobalSetting.dataOpenHelper, Main.currentNoteID);
		        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.TAIWAN);
		        noteData.setSavedTime(formatter.format(new Date()));
		        NoteDataOperator.Notes.updateNote(GlobalSetting.dataOpenHelper, noteData);
	        }else{
				// Download-source saves go to a fixed name and never touch the note's saved time.
				saveFilePath = Config.getTargetDirectoryPath()+"/downloadSaveFile.xml";
	        	downloadSaveHashtable = hashtable;
	        }

	        XmlSerializer serializer = Xml.newSerializer();
	        StringWriter writer = new StringWriter();
	        
	        serializer.setOutput(writer);
	        serializer.startDocument("UTF-8", true);
	        
            serializer.startTag("", "ProcedureSliceList");
            
            // HashMap order is unspecified, so pages can appear in any order in the file. Each one
            // carries its key in the "page" attribute.
            Set<String> set = hashtable.keySet();
            
            Iterator<String> it = set.iterator();
            while( it.hasNext() ){
                String key = (String)it.next();
                
                List<HashMap<String, Object>> temp = hashtable.get( key );
                
                serializer.startTag("", "ProcedureSlice");
                serializer.attribute("", "page", key );
                
                Log.d("hashtable", key);
                
                serializer.startTag("", "UserCreateObjectList" );
             
                for(int i=0; i < temp.size(); i++){
            		serializer.startTag("", "UserCreateObject");	
                    
                    HashMap<String, Object> temp2 = temp.get( i );
                    
                    if(temp2!=null){
                    	
                    	Iterator<String> it2 = temp2.keySet().iterator();
                    	while( it2.hasNext() ){
                        	String key2 = (String)it2.next();

                        	// The two passes are needed because XmlSerializer accepts attributes
                        	// only before any child element is started. So every plain key is
                        	// written as an attribute here, and Points and
                        	// StickyDraw.IntegerPathList become child elements in the second pass
                        	// below. State and Save are never written.
                        	if ((key2.equals("Points"))||(key2.equals("StickyDraw.IntegerPathList"))||(key2.equals("State"))||(key2.equals("Save"))){
                        		continue;
                        	}
 
                            Object obj = (Object) temp2.get( key2 );
                            
                            // Every value apart from the skipped keys must be non-null, or
                            // toString() throws NullPointerException. That exception is not an
                            // IOException, so the catch below does not handle it.
                            serializer.attribute("", key2, obj.toString());
                            Log.d("hashtable", "\t"+key2+" obj="+obj.toString()+" class="+obj.getClass());
                            
                            if (key2.equals("XFileName")){
                            	// This maps a base name to its full file name, so "3_abc.dat" is
                            	// stored under "3_abc". The name must contain a dot.
                            	GlobalSetting.resDictionary.put(obj.toString().substring(0, obj.toString().lastIndexOf(".")), obj.toString());
                            }
                    	}

    	                
                    	it2 = temp2.keySet().iterator();
                    	while( it2.hasNext() ){
                        	String key2 = (String)it2.next();

                            Object obj = (Object) temp2.get( key2 );

                            if (key2.equals("Points")){
                            	setPointsToSerializer(obj, serializer);
                            }else if (key2.equals("StickyDraw.IntegerPathList")){
                            	setPathListToSerializer(obj, serializer);
                            }
                    	}
                    }
                    
                    serializer.endTag("", "UserCreateObject");
                }
                
                serializer.endTag("", "UserCreateObjectList");                             
                serializer.endTag("", "ProcedureSlice");
                
            }
                
            serializer.endTag("", "ProcedureSliceList");
            serializer.endDocument();
            
            // The whole document is built in memory first, so the file is opened only once the
            // serializer has finished.
            FileWriter op = new FileWriter( saveFilePath );
            op.write(writer.toString());
            op.close();
		
            // This is reached only when the write succeeded, because an IOException jumps past it.
            if (isRequestSave){
				saveSuccessMsg();
            }
		}
		catch (IOException e) {
			e.printStackTrace();
			Log.e(DEV, "saveUserCreateObject " + e.toString());		
		}
	}


	/**
	 * 顯示儲存成功訊息。
	 */
	private void saveSuccessMsg() {
		// Any failure while building or showing the dialog is swallowed, so a successful save
		// never reports an error from here.
		try{
			
            // A new dialog replaces the previous one, so showAlertMessage always reshows the most
            // recent dialog.
            alertMessage = new AlertMessage(activity);

            if (Config.isExecutiveYuan) {
            	alertMessage.setTitle("註記已存檔");
            }else{
            	alertMessage.setTitle(Utility.getString("saveMsg", "註記已存檔!"));
            }
            alertMessage.createAlertDialog();
            Log.d( "AlertMessage", "add AlertMessage at page " + CurrentSlice);
            alertMessage.getAlertDialog().setPositiveButton(Utility.getString("okMsg", "確定"), clickFunction.alertMessageClickListener);
            alertMessage.getAlertDialog().setCancelable(false);
            alertMessage.getAlertDialog().show();

		}catch(Exception e)
		{

		}

	}
    
  
	private void cleanSuccessMsg()
    {
        alertMessage = new AlertMessage(activity);
        // Unlike saveSuccessMsg, this method has no fallback text and no exception handling.
        alertMessage.setTitle(Config.StringsDic.get("deleteSuccessMsg"));
        alertMessage.createAlertDialog();
        alertMessage.getAlertDialog().setPositiveButton(Config.StringsDic.get("okMsg"), clickFunction.alertMessageClickListener);
        alertMessage.getAlertDialog().setCancelable(false);
        alertMessage.getAlertDialog().show();
        
    }

    
	public void showAlertMessage()
	{
		if (alertMessage!=null)
		{
			if (alertMessage.getAlertDialog() != null)
			{
				alertMessage.getAlertDialog().show();   
			}   
		}

	}
    
	public void showErrorMessageDialog()
	{
		if (errorMessageDialog!=null)
		{
			errorMessageDialog.show();		
		}
	}
    
  
    public void cleanUserCreateObject()
    {
    	//清除筆記
	    String saveFilePath = Config.getTargetDirectoryPath()+File.separator+Config.userCreateObjectDirectoryName+File.separator + Main.currentNoteID + File.separator+Config.userCreateObjectDictionaryFileName+".xml";
        File userCreateObjectXML = new File(saveFilePath);    

        // The message appears only when the file existed, whether or not delete() succeeded.
        if (userCreateObjectXML.exists())
        {//要刪除的物件檔存在
        	userCreateObjectXML.delete();   
        	cleanSuccessMsg();//刪除成功訊息
        }
        
        currentTouchState=GlobalSetting.CurrentTouchState.none;
        
        if (localSaveHashtable!= null)
        {//筆記暫存資料存在
        	localSaveHashtable.clear();
        	localSaveHashtable = null;
 
        }
        
        // After clearing, the controller always switches to the download source.
        Main.controller.noteSource=GlobalSetting.NoteSource.download;
        Main.controller.changeNoteSource();
        

        
    }
	
    
	//===============================================================
    //  函數名稱：loadUserCreateObject()
    //  函數功能：讀取筆記資料
    //===============================================================
    public void loadUserCreateObject() 
    {
    	
        DebugMessage.functionLog(DEV, "loadUserCreateObject");
    	
        try {
			
	    	SAXParserFactory factory = SAXParserFactory.newInstance();	    	
			SAXParser parser = factory.newSAXParser();
			
	        File currentNoteFile=null;
	        File currentNoteDir=null;
			File currentUserCreateObjectFile = null;
			File currentDownLoadFile = null;

			File rootFolder = new File(Config.getTargetDirectoryPath() + File.separator + Config.userCreateObjectDirectoryName);

            if (!rootFolder.exists())
            {//筆記路徑不存在
            	rootFolder.mkdirs();
            }
            
            //判斷是否存在筆記清單
            currentNoteFile= new File(rootFolder.getAbsolutePath()+ File.separator+Config.currentNoteFileName);

        	 // On first use, the current-note file is created and holds the new note ID, a
        	 // 14-digit yyyyMMddHHmmss string. The ID also names the note's directory.
        	 if (!currentNoteFile.exists())
             {//筆記檔案不存在 ※建立筆記
         	   currentNoteFile.createNewFile();
         	    
         	    //建立新筆記資訊
         	    Date note = new Date();
         	    Main.currentNoteID= (new SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.TAIWAN)).format(note);
         	   FileOperation.writeStringToFile(currentNoteFile.getAbsolutePath(), Main.currentNoteID);

         	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm", java.util.Locale.TAIWAN);
         	    NoteData newNote = new NoteData(Main.currentNoteID, Main.bookData.getBookID(), Main.currentNoteID, formatter.format(note)+" "+Utility.getString("note", "筆記"));
         	    NoteDataOperator.Notes.insertNote(GlobalSetting.dataOpenHelper, newNote);
             }else{//筆記已存在
           	  	Main.currentNoteID = FileOperation.readDataFromFile(currentNoteFile.getAbsolutePath());
           	  
           	  // If the ID file exists but the database row does not, the row is recreated and uses
           	  // the ID itself as the display name.
           	  if (NoteDataOperator.Notes.getNoteByNoteID(GlobalSetting.dataOpenHelper, Main.currentNoteID)==null){
           		  //建立筆記
           		  NoteData newNote = new NoteData(Main.currentNoteID, Main.bookData.getBookID(), Main.currentNoteID, Main.currentNoteID+" "+Utility.getString("note", "筆記"));
           		  NoteDataOperator.Notes.insertNote(GlobalSetting.dataOpenHelper, newNote);
           	  }
             }

        	 
             currentNoteDir= new File(Config.getTargetDirectoryPath()+File.separator+Config.userCreateObjectDirectoryName+File.separator+ Main.currentNoteID);

             if (!currentNoteDir.exists())
             {//筆記路徑不存在 ※建立筆記
          	  currentNoteDir.mkdirs();
             }
             
             
          	currentUserCreateObjectFile= new File(currentNoteDir.getAbsolutePath()+ File.separator+Config.userCreateObjectDictionaryFileName+".xml");
          	// An empty root element is written so that the SAX parse below always finds a
          	// well-formed document.
          	if (!currentUserCreateObjectFile.exists())
             {//筆記檔不存在 ※建立空白筆記
         	   FileOutputStream fos = new FileOutputStream(currentUserCreateObjectFile.getAbsolutePath());
         	   String xmlString="<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>";
         	   xmlString+="<ProcedureSliceList>";
         	   xmlString+="</ProcedureSliceList>";
         	   fos.write(xmlString.getBytes());
         	   
         	    fos.close();
             }
          	
          	
          	
          	// With the cipher enabled, the file parsed is the one under mycp_data_dir, not the
          	// placeholder just created.
          	if (Config.isTellaraCipher){
          		currentUserCreateObjectFile = new File(Config.lcde.mycp_data_dir+File.separator+Config.getTargetDirectoryPath()+File.separator+Config.userCreateObjectDictionaryFileName+".xml");
          	}
          	
            currentDownLoadFile = new File(Config.getTargetDirectoryPath()+File.separator+Config.downloadSaveFileFileName+".xml");
            

            // The ".dat" name is tried when the ".xml" one is missing. If neither exists,
            // downloadSaveHashtable keeps its previous value.
            if (!currentDownLoadFile.exists())
            {//不存在自訂檔
            	currentDownLoadFile =  new File(Config.getTargetDirectoryPath()+File.separator+Config.downloadSaveFileFileName+".dat");
            }    
	        
	        
	        
	        // The table is reset first so that a failed parse leaves it null, and the step at the
	        // end of this method then applies nothing.
	        localSaveHashtable = null;

	        UserCreateObjectXmlParser localParser = new UserCreateObjectXmlParser(activity);
	        parser.parse(currentUserCreateObjectFile, localParser);
	        localSaveHashtable = localParser.getHashTable();
	        

	        if (Config.screenSynchronousEnable)
	        {
	        	if ((GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender) || (GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable))
	        	{
	        		//傳送筆記
					String msg = getUserCreateObjectScale();
		        	
		        	// A null result is sent as the same empty document that is written for a new
		        	// note.
		        	if (msg != null)
		            {
		        		sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessageSyncBookNote, msg);
		            }
		        	else
		            { //傳送空的筆記
		                sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessageSyncBookNote, "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><ProcedureSliceList></ProcedureSliceList>");
		            }
	        	}
	        }

	        if (currentDownLoadFile.exists())
	        {

		        UserCreateObjectXmlParser downloadParser = new UserCreateObjectXmlParser(activity);
		        parser.parse(currentDownLoadFile, downloadParser);
		        downloadSaveHashtable = downloadParser.getHashTable();

	        }

    
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
            // An I/O failure is only logged, and the remaining load steps in the try block are
            // skipped.
            DebugMessage.errorLog(DEV, "loadUserCreateObject", "saxParser.parse error");
		}

        // The parsed data is applied only for the local note source. Keys are list positions as
        // strings, such as "0" and "1", and pages with no key keep their current array.
        if ((noteSource == GlobalSetting.NoteSource.local) && (localSaveHashtable != null)){
            for (int i = 0; i < ProcedureSliceList.size(); i++){
                if (localSaveHashtable.containsKey(i + "")){
                	ProcedureSliceList.get(i).setUserCreateObjectDictionaryArray(localSaveHashtable.get(i + ""));
                }
            }
        }

	}
	
	
}
