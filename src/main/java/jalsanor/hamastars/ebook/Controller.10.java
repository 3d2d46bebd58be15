package jalsanor.hamastars.ebook;
import android.content.Context;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.GroupQuestion.ExamRevisedView;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.UserCreateObjectXmlParser;
import jalsanor.hamastars.ebook.Media.MicroPhoneController;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.Record.WrongQuestionView;
import jalsanor.hamastars.ebook.ToolBar.ButtonController;
import jalsanor.hamastars.ebook.Web.DownLoader;
import jalsanor.hamastars.ebook.WhiteBoardObject.Sensor.SensorObject;
import jalsanor.hamastars.ebook.notes.NotesAuthentication;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.multidraw.FrameDrawingData;

public class Controller {
	String DEV="Controller";
	
	private Context activity;
	public int CurrentSlice=0;
	public List<GeneralProcedureSlice> ProcedureSliceList;
	public GlobalSetting.PlayMode playMode;
	public int SheetLeftPageIndex;
	public int SheetRightPageIndex;
	public WrongQuestionView wrongQuestionView;	
	public ExamRevisedView examRevisedView=null;
	public ButtonController buttonController=null;
	public SensorObject sensorObject;
	public MicroPhoneController audioObject;
	public String passString;
	public HashMap<String, List<HashMap<String, Object>>> localSaveHashtable=null;
	public HashMap<String, List<HashMap<String, Object>>> downloadSaveHashtable=null;
	public GlobalSetting.NoteSource noteSource; 
	public GlobalSetting.LanguageState languageState;
	List<Object> noteList=null;
	
	
	//builds the local notes xml, scaling coordinates back to the reference page size
	private String getUserCreateObjectScale(){
		StringBuffer newXmlString=new StringBuffer();
		newXmlString.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
		newXmlString.append("<ProcedureSliceList>");
		for(int i=0;i<localSaveHashtable.size();i++)
		{
			List<HashMap<String, Object>> xmlResource=localSaveHashtable.get(""+i);
			if(xmlResource!=null)
			{
				newXmlString.append("<ProcedureSlice page=\""+i+"\">");
				newXmlString.append("<UserCreateObjectList>");
				for(int j=0;j<xmlResource.size();j++)
				{
					newXmlString.append("<UserCreateObject ");
					HashMap<String, Object> userCreateObject=xmlResource.get(j);
					if(userCreateObject!=null)
					{
						float ratioWidth=0.0f;
						float ratioHeight=0.0f;
						//ratio of the stored target size to the reference page size
						for(String key:userCreateObject.keySet())
						{
							Object value=userCreateObject.get(key);
							if(key.equalsIgnoreCase("InitialTargetSize.Width")){
								if(playMode==GlobalSetting.PlayMode.doublePage)
									ratioWidth=Float.parseFloat(value.toString())/525.0f;
								else
									ratioWidth=Float.parseFloat(value.toString())/1024.0f;
							}else if(key.equalsIgnoreCase("InitialTargetSize.Height")){
								if(playMode==GlobalSetting.PlayMode.doublePage)
									ratioHeight=Float.parseFloat(value.toString())/740.0f;
								else
									ratioHeight=Float.parseFloat(value.toString())/768.0f;
							}
						}
						
						//plain attributes
						for(String key:userCreateObject.keySet())
						{
							if(key.equals("Points")||key.equals("StickyDraw.IntegerPathList")
									||key.equals("State")||key.equals("Save"))
								continue;
							
							Object value=userCreateObject.get(key);
							if(key.equalsIgnoreCase("InitialTargetSize.Width")){
								if(playMode==GlobalSetting.PlayMode.doublePage)
									value=525;
								else
									value=1024;
							}else if(key.equalsIgnoreCase("InitialTargetSize.Height")){
								if(playMode==GlobalSetting.PlayMode.doublePage)
									value=740;
								else
									value=768;
							}else if(key.equalsIgnoreCase("BoundaryPoint.Bounds.Location.X")
									||key.equalsIgnoreCase("BoundaryPoint.Bounds.Size.Width")){
								value=(int)(Float.parseFloat(value.toString())/ratioWidth);
							}else if(key.equalsIgnoreCase("BoundaryPoint.Bounds.Location.Y")
									||key.equalsIgnoreCase("BoundaryPoint.Bounds.Size.Height")){
								value=(int)(Float.parseFloat(value.toString())/ratioHeight);
							}
							newXmlString.append(key+"=\""+value.toString()+"\" ");
						}
						newXmlString.append(">");
						
						//point lists as child elements
						for(String key:userCreateObject.keySet())
						{
							Object value=userCreateObject.get(key);
							if(key.equals("Points")){
								int[] point=(int[]) value;
								newXmlString.append("<Points>");
								for(int m=0;m<point.length/2;m++)
								{
									float x=point[m*2]/ratioWidth;
									float y=point[m*2+1]/ratioHeight;
									newXmlString.append("<Point X=\""+String.valueOf(x)+"\"");
									newXmlString.append(" Y=\""+String.valueOf(y)+"\" />");
								}
								newXmlString.append("</Points>");
							}else if(key.equals("StickyDraw.IntegerPathList")){
								List<int[]> integerPathList=(List<int[]>) value;
								newXmlString.append("<StickyDraw.IntegerPathList>");
								for(int n=0;n<integerPathList.size();n++)
								{
									newXmlString.append("<IntegerPath>");
									int[] integerPath=integerPathList.get(n);
									for(int k=0;k<integerPath.length/2;k++)
									{
										float x=integerPath[k*2]/ratioWidth;
										float y=integerPath[k*2+1]/ratioHeight;
										newXmlString.append("<Point X=\""+String.valueOf(x)+"\"");
										newXmlString.append(" Y=\""+String.valueOf(y)+"\" />");
									}
									newXmlString.append("</IntegerPath>");
								}
								newXmlString.append("</StickyDraw.IntegerPathList>");
							}
						}
					}else{
						newXmlString.append(">");
					}
					newXmlString.append("</UserCreateObject>");
				}
				newXmlString.append("</UserCreateObjectList>");
				newXmlString.append("</ProcedureSlice>");
			}
		}
		newXmlString.append("</ProcedureSliceList>");
		return newXmlString.toString();
	}
	
	public void gravitySensorStart(){
		if(Config.SenserEnable)
		sensorObject.startSensor();
	}
	
	public void gravitySensorStop(){
		if(Config.SenserEnable)
			sensorObject.stopSensor();
	}
	
	public void microphoneStart(){
		if(Config.useMicroPhone && audioObject!=null)
		audioObject.start();
	}
	
	public void microphoneStop(){
		if(Config.useMicroPhone&& audioObject!=null)
		audioObject.stop();
	}
		
	public void microphoneEnable(){
		if(Config.useMicroPhone&& audioObject==null)
			audioObject = new MicroPhoneController();
	}
	
	public void microphoneDisable(){
		if(audioObject!=null)
		{
			audioObject.stop();
			audioObject=null;
		}
	}
	
	public void startAction(){
		if((playMode== GlobalSetting.PlayMode.doublePage)||(playMode== GlobalSetting.PlayMode.doublePageExam))
		 {
			if(getIndexProcedureSlice(SheetLeftPageIndex)!=null)
		 	getIndexProcedureSlice(SheetLeftPageIndex).startAction();
			
			if(getIndexProcedureSlice(SheetRightPageIndex)!=null)
			getIndexProcedureSlice(SheetRightPageIndex).startAction();
		}else {
			if(Config.isPictureObjectAnimation)
				currentProcedureSlice().startAction();
		}
		
	}	
	
	public void stopAction(){
		for(int i=0;i<ProcedureSliceList.size();i++)
		{
			if(ProcedureSliceList.get(i).isLoaded==true)
			{
				if(i!=CurrentSlice)
				{
					this.getIndexProcedureSlice(i).stopAction();
				}				
			}
		}
	}
	
	public void autoPlayAnimation(){
		if(Config.isPictureObjectAnimation)
		{
			if((playMode== GlobalSetting.PlayMode.doublePage)||(playMode== GlobalSetting.PlayMode.doublePageExam))
			 {	
				if(getIndexProcedureSlice(SheetLeftPageIndex)!=null)
				getIndexProcedureSlice(SheetLeftPageIndex).autoPlayAnimation();
				
				if(getIndexProcedureSlice(SheetRightPageIndex)!=null)
				getIndexProcedureSlice(SheetRightPageIndex).autoPlayAnimation();
			}else {	
				if(Config.isPictureObjectAnimation)
					currentProcedureSlice().autoPlayAnimation();
			}
		}
	}
	
	public void autoStartMicrophone(){
		this.currentProcedureSlice().autoStartMicrophone();
	}
	
	public void autoStartSensor(){
		this.currentProcedureSlice().autoStartSensor();
	}
	
	public void playShakeAnimation(){
		Log.d(DEV, "playShakeAnimation");
		if(Config.isPictureObjectAnimation)
		{
			this.currentProcedureSlice().playShakeAnimation();
		}
	}
	
	public void playBlowAnimation(){
		Log.d(DEV, "playShakeAnimation");
		if(Config.isPictureObjectAnimation)
		{
			this.currentProcedureSlice().playBlowAnimation();
		}

	}	
	
	public void stopAnimation(){
		if(Config.isPictureObjectAnimation){
		Log.d(DEV, "stopAnimation");
		for(int i=0;i<ProcedureSliceList.size();i++)
		{
			ProcedureSliceList.get(i).stopAnimation();
		}	
		}
	}	
	
	public void closeMultiDrawingBoard(){
		//turn off multiDrawing Board
		if(buttonController.multiDrawingButton!=null)
		{
			if(Main.controller.multiDrawingBoard.getVisibility()==View.VISIBLE)
			{			
				//save and clear then change button image
				Main.controller.multiDrawController.addDrawingData(
						Main.controller.multiDrawingBoard.getPageNumber(), 
						new FrameDrawingData(
								Main.controller.multiDrawingBoard.getNoteCollection(),
								Main.controller.multiDrawingBoard.getLayoutParams().width,
								Main.controller.multiDrawingBoard.getLayoutParams().height
									)
						);
							
				Main.controller.multiDrawingBoard.clearNoteCollection();
				Main.controller.multiDrawingBoard.setVisibility(View.GONE);
				Utility.clearBookTouchState();
				Main.controller.buttonController.multiDrawingButton.changeToUnPressedImage();
				Main.controller.buttonController.multiDrawImageControl();
			}
		}
	}
	
	public void startAuthentication(String type, boolean withReEnterAccount){
		Log.d("notes", "startAuthentication");
		NotesAuthentication notesAuthentication=new NotesAuthentication(activity);
		notesAuthentication.initialParams(Config.noteListURL, Config.noteListURL, Config.noteListMethod);
		
		if(withReEnterAccount==true){
			Log.d("notes", "withReEnterAccount = true");
			notesAuthentication.createDialog();
			notesAuthentication.show();
		}else{
			Log.d("notes", "withReEnterAccount = false");
			notesAuthentication.parserData();
		}
 	}
	
	public void autoDownloadNote(){
		Log.d(DEV, "autoDownloadNote");
		NotesAuthentication notesAuthentication=new NotesAuthentication(activity);
		notesAuthentication.initialParams(Config.noteListURL, Config.noteListURL, Config.noteListMethod);
		List <Object> list=notesAuthentication.parserDataAndGetList();
		
		if(list!=null && list.size()>0){
			Log.d(DEV, "list="+list.toString());
			HashMap<String, Object> data=(HashMap<String, Object>) list.get(0);
			Log.d(DEV, "download note path = "+data.get("path").toString());
			
			DownLoader downloader=new DownLoader(activity, data.get("path").toString());
			downloader.downloadSaveFileToSDCardByBook();
		}
	}
	
	public void switchLanguage(){
		//change state and set button text
		
		if(languageState==GlobalSetting.LanguageState.tw){
			languageState=GlobalSetting.LanguageState.foreign;
			Log.d(DEV, "language is foreign");
		}else{
			languageState=GlobalSetting.LanguageState.tw;
			Log.d(DEV, "language is taiwan");
		}
		switchButtonTextLanguage();
		
		for(int i=0;i<ProcedureSliceList.size();i++)
		{
			if(ProcedureSliceList.get(i).isLoaded==true)
			{
				ProcedureSliceList.get(i).switchLanguage();
			}				
		}
		
		if(wrongQuestionView!=null){
			wrongQuestionView.updateLanguageText();
		}
		
		if(examRevisedView!=null){
			examRevisedView.updateLanguageText();
		}
	}
	
	private void switchButtonTextLanguage(){
		if(languageState==GlobalSetting.LanguageState.tw){
			Log.d(DEV, "switchButtonTextLanguage to tw");
			buttonController.backToMainPageButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("backHomeTW"));
			buttonController.jumpPageButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("TopicJumpTW"));
			if(GlobalSetting.isMyFavorite){
				buttonController.myFavoriteButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("DeleteFavoTW"));
			}else{
				buttonController.myFavoriteButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("AddFavoTW"));
			}
			if(GlobalSetting.isMyFavorite || GlobalSetting.isMostError){
			}else{
				buttonController.operationRecordButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("FinishTestTW"));
			}	
			buttonController.languageSwitchButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("languageSwitchTW"));
		}else if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.th)
		{
			buttonController.backToMainPageButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("backHomeTH"));
			buttonController.jumpPageButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("TopicJumpTH"));
			if(GlobalSetting.isMyFavorite){
				buttonController.myFavoriteButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("DeleteFavoTH"));
			}else{
				buttonController.myFavoriteButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("AddFavoTH"));
			}
			if(GlobalSetting.isMyFavorite || GlobalSetting.isMostError){
			}else{
				buttonController.operationRecordButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("FinishTestTH"));
			}	
			buttonController.languageSwitchButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("languageSwitchTH"));
		}else if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.id)
		{
			buttonController.backToMainPageButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("backHomeID"));
			buttonController.jumpPageButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("TopicJumpID"));
			if(GlobalSetting.isMyFavorite){
				buttonController.myFavoriteButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("DeleteFavoID"));
			}else{
				buttonController.myFavoriteButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("AddFavoID"));
			}
			if(GlobalSetting.isMyFavorite || GlobalSetting.isMostError){
			}else{
				buttonController.operationRecordButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("FinishTestID"));
			}	
			buttonController.languageSwitchButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("languageSwitchID"));
		}else if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.vi)
		{
			Log.d(DEV, "switchButtonTextLanguage to vi");
			buttonController.backToMainPageButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("backHomeVI"));
			buttonController.jumpPageButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("TopicJumpVI"));
			if(GlobalSetting.isMyFavorite){
				buttonController.myFavoriteButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("DeleteFavoVI"));
			}else{
				buttonController.myFavoriteButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("AddFavoVI"));
			}
			if(GlobalSetting.isMyFavorite || GlobalSetting.isMostError){
			}else{
				buttonController.operationRecordButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("FinishTestVI"));
			}	
			buttonController.languageSwitchButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("languageSwitchVI"));
		}else if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.en)
		{
			Log.d(DEV, "switchButtonTextLanguage to en");
			buttonController.backToMainPageButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("backHomeEN"));
			buttonController.jumpPageButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("TopicJumpEN"));
			if(GlobalSetting.isMyFavorite){
				buttonController.myFavoriteButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("DeleteFavoEN"));
			}else{
				buttonController.myFavoriteButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("AddFavoEN"));
			}
			if(GlobalSetting.isMyFavorite || GlobalSetting.isMostError){
			}else{
				buttonController.operationRecordButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("FinishTestEN"));
			}	
			buttonController.languageSwitchButton.setText(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("languageSwitchEN"));
		}
	}
	
	public void createPassString(String type, String accEdit, String passEdit){
		if(type.equals("notes")){
			String FileName = Config.getTargetDirectoryPath().substring(Config.getTargetDirectoryPath().lastIndexOf("/"), Config.getTargetDirectoryPath().length());		
			passString="<Book>"+
							"<Account>"+accEdit+"</Account>"+
							"<PassWord>"+CipherUtility.getEncodePassword(passEdit)+"</PassWord>"+
							"<Device>apa"+
							"<Device>"+
							"<FileName>"+FileName+"</FileName>"+
						"</Book>";
			
			Log.d(DEV, "passString created");
		}
	}
	
	public void showNoteList(List<Object> noteList){
		Log.d("notes", "showNoteList");
		
		if(noteList==null)
			noteList=this.noteList;
		else
			this.noteList=noteList;
		
		((Main)activity).netNoteListView(noteList);
	}
	
	public void changeNoteSource(){
		if(noteSource==GlobalSetting.NoteSource.local)
		{
			noteSource=GlobalSetting.NoteSource.download;
			if(downloadSaveHashtable!=null)
			{
				Log.d("changeNoteSource", "NoteSource=download");
				for(int i=0;i<ProcedureSliceList.size();i++)
				{
					if(downloadSaveHashtable.containsKey(""+i)==true)
					{
						ProcedureSliceList.get(i).setUserCreateObjectDictionaryArray(downloadSaveHashtable.get(""+i));
						ProcedureSliceList.get(i).resetMotherboardUserCreateObjectDictionaryArray();
					}else{
						ProcedureSliceList.get(i).setUserCreateObjectDictionaryArray(null);
						ProcedureSliceList.get(i).resetMotherboardUserCreateObjectDictionaryArray();
					}			
				}
			}else{
				for(int i=0;i<ProcedureSliceList.size();i++)
				{
					ProcedureSliceList.get(i).setUserCreateObjectDictionaryArray(null);
					ProcedureSliceList.get(i).resetMotherboardUserCreateObjectDictionaryArray();
				}
			}
		}else{
			noteSource=GlobalSetting.NoteSource.local;
			if(localSaveHashtable!=null)
			{
				Log.d("changeNoteSource", "NoteSource=local");
				for(int i=0;i<ProcedureSliceList.size();i++)
				{
					if(localSaveHashtable.containsKey(""+i)==true){
						ProcedureSliceList.get(i).setUserCreateObjectDictionaryArray(localSaveHashtable.get(""+i));
						ProcedureSliceList.get(i).resetMotherboardUserCreateObjectDictionaryArray();
					}else{
						ProcedureSliceList.get(i).setUserCreateObjectDictionaryArray(null);
						ProcedureSliceList.get(i).resetMotherboardUserCreateObjectDictionaryArray();
					}
				}
			}else{
				for(int i=0;i<ProcedureSliceList.size();i++)
				{
					ProcedureSliceList.get(i).setUserCreateObjectDictionaryArray(null);
					ProcedureSliceList.get(i).resetMotherboardUserCreateObjectDictionaryArray();
				}
			}
		}
	}
	
	public void changeNoteSourceByString(String xml){
		Log.i(DEV, "changeNoteSourceByString="+xml);
		
		if(xml==null||xml.equals(""))
		{
			Main.controller.downloadSaveHashtable=null;
			Main.controller.noteSource=GlobalSetting.NoteSource.local;
			Main.controller.changeNoteSource();
		}	
		
		if(xml==null)
			return;
		
		File DownloadXML= new File(Config.getTargetDirectoryPath()+"/downloadSaveFile.xml");

		DownloadXML.delete();
		
		byte[] buf=xml.getBytes();
		
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(DownloadXML.getAbsolutePath());		
			fos.write(buf);
			fos.close();
		}catch (FileNotFoundException e1) {
			Log.e(DEV, "FileNotFoundException e="+e1.toString());
		} catch (IOException e) {
			Log.e(DEV, "IOException e="+e.toString());
		}	
		
		if(DownloadXML.exists())
		{
			SAXParserFactory sax_factory=SAXParserFactory.newInstance();
			try {
				SAXParser sax = sax_factory.newSAXParser();
				UserCreateObjectXmlParser parser=new UserCreateObjectXmlParser(activity);			
				sax.parse(DownloadXML, parser);
				Main.controller.downloadSaveHashtable=parser.getHashTable();
				noteDoScale(Main.controller.downloadSaveHashtable);
				Log.i(DEV, ""+Main.controller.downloadSaveHashtable.toString());
				Main.controller.noteSource=GlobalSetting.NoteSource.local;
				Main.controller.changeNoteSource();					
			} catch (ParserConfigurationException e) {
				Log.e(DEV, "ParserConfigurationException "+e.toString());
			} catch (SAXException e) {
				Log.e(DEV, "SAXException "+e.toString());
			} catch (IOException e) {
				Log.e(DEV, "IOException "+e.toString());
			}
		}
	}
	
}
