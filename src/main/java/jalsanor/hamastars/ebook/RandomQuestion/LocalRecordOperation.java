/*
 * Loads a question bank from QuestionBase.xml, reading it from app assets in single-book mode and
 * from the target directory otherwise, and keeps two files beside it: LocalRQRecord.xml, with one
 * favorite order and wrong count per question, and History.xml, with quiz results. initial() must
 * run first. It fills the static QuestionBaseDictionary, builds the record file from the bank's
 * single-choice list if that file is missing, and then parses the record into the static
 * questionList. Favorite changes only edit questionList entries and the FavoriteMax counter in
 * memory, and saveXML writes them back. initailSecondaryLanguage calls back into the
 * RandomQuestionMain given to setMain.
 */
package jalsanor.hamastars.ebook.RandomQuestion;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.LocalRQHistoryPaser;
import jalsanor.hamastars.ebook.Loader.LocalRQRecordPaser;
import jalsanor.hamastars.ebook.Loader.QuestionBaseXmlPaser;

public class LocalRecordOperation {
	
	String DEV = "LocalRecordOperation";
	QuestionBaseXmlPaser qParser;
	File questionBaseXMLFIle;
	File recordXMLFile;
	File recordHistoryFile;	//存放成績與作答狀況
	LocalRQRecordPaser localqRecordParser;
	LocalRQHistoryPaser localRQHistoryPaser;	
	/**
	 * Static, so every instance shares it; it stays null until a bank parse succeeds, and
	 * initial() stops early in that case.
	 */
	public static HashMap<String, Object> QuestionBaseDictionary;
	/**
	 * Stays null while only the primary language is in use; initailSecondaryLanguage("") clears it
	 * and sets it back to null.
	 */
	public static HashMap<String, Object> secondLanguageQuestionBaseDictionary;//儲存第二語言
	private HashMap<String, Object> singleChoiceDictionary;
	/**
	 * Comes from LocalRQRecordPaser; its FavoriteMax entry, read from the record root, seeds the
	 * in-memory favorite counter.
	 */
	public HashMap<String, Object> getQuestionDic;//儲存 紀錄的資料
	public List<HashMap<String, Object>> allQuestionList;
	List<Object> singleChoiceList;
	/**
	 * Static list of record entries, each a map with Identifier, Favorite and WrongCount; Favorite
	 * is "0" for a question that is not a favorite, otherwise the order in which it was favorited.
	 */
	public static ArrayList<Object> questionList;	
	public List<Object> historyList;
	/**
	 * Scratch reference reused by every loop below, so after a loop it holds the last entry
	 * visited.
	 */
	HashMap<String, Object> singleCQ;
	RandomQuestionMain randomQuestionMain;
	Context context;
	
	
	/**
	 * Config.getTargetDirectoryPath() is read once, when the object is built, so both paths stay
	 * fixed for this instance.
	 */
	public String filePath = Config.getTargetDirectoryPath() + "/LocalRQRecord.xml";
	String recordHistoryPath = Config.getTargetDirectoryPath() + "/History.xml";
	/**
	 * Once true, parseLocalRQXML skips the file, and nothing in this class sets it back to false,
	 * so later reads use the in-memory questionList.
	 */
	public boolean islocalFileLoaded = false;
	public boolean isHistoryFileLoaded = false;
	
	/**
	 * These variables are read from QuestionBase.xml
	 */
	public String Title = "";
	public String Introduction = "";
	/**
	 * Keeps 80 unless a newly created record finds SimExamNumber in the bank; only
	 * createLocalRQRecordXML overwrites it.
	 */
	public String SimExamNumber = "80";
	/**
	 * Highest favorite order handed out so far, kept as a string in step with the FavoriteMax
	 * entry of QuestionBaseDictionary.
	 */
	public String FavoriteMax;
	
		
	public LocalRecordOperation(Context context){
		this.context = context;
		allQuestionList = new ArrayList<HashMap<String,Object>>();
		
	}
	
	public void initial(){
		
		Log.d(DEV, "filePath="+filePath);
		Log.d(DEV, "recordHistoryPath="+recordHistoryPath);	//印出到記錄與成績的路徑
		recordXMLFile = new File(filePath);
		recordHistoryFile = new File(recordHistoryPath);
		try{
			Log.d(DEV, "Config.TargetDirectoryPath="+Config.getTargetDirectoryPath());
			File baseDic = new File(Config.getTargetDirectoryPath());
			// The directory must exist before the record and history files can be created in it.
			if(!baseDic.exists()){
				baseDic.mkdirs();
				
			}
			
			Log.d(DEV, "SAXParserFactory start");
			SAXParserFactory saxFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxFactory.newSAXParser();
			qParser = new QuestionBaseXmlPaser(this.context);	
			
			// Assets are read only for a single book that uses neither expansion files nor skill
			// tests; every other case reads from the target directory.
			if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable && !Config.isSkillTest){		//single book
				if(Config.assetManager == null){
					Config.assetManager = context.getAssets();	
				}
				Log.d(DEV, "saxParser parse start");
				saxParser.parse(Config.assetManager.open("QuestionBase.xml"), qParser);
				Log.d(DEV, "read data from assets");
			}
			else{	//bookshelf version
				saxParser.parse( new File(Config.getTargetDirectoryPath()+File.separator+"QuestionBase.xml") , qParser);	//It will read the QuestionBase.xml in the directory
			}
			// All parse errors are only logged, so a failed parse on a later call leaves the
			// previous static dictionary in place and the method goes on with it.
			QuestionBaseDictionary = qParser.getQuestionBaseDictionary();
			if(QuestionBaseDictionary.containsKey("Title")){
				Title = QuestionBaseDictionary.get("Title").toString();
			}
			if(QuestionBaseDictionary.containsKey("Introduction")){
				Introduction = QuestionBaseDictionary.get("Introduction").toString();
			}
			Log.d(DEV, "SAXParserFactory end");
		}catch(ParserConfigurationException e){
			Log.e(DEV, "ParserConfigurationException " + e.toString());
		}catch(SAXException e){
			Log.e(DEV, "SAXException " + e.toString());
		}catch(Exception e){
			Log.e(DEV, "Exception " + e.toString());
		}
		
		
		
		if(QuestionBaseDictionary == null){
			return;
		}
		// if we do not have the record.xml , we would like to create a record.xml
		if(!recordXMLFile.exists()){
			try{	
				// If the bank has no singleChoiceList, createLocalRQRecordXML writes nothing and
				// the new file stays empty.
				recordXMLFile.createNewFile();
				createLocalRQRecordXML(QuestionBaseDictionary);
				
			}catch(IOException e){
				Log.e(DEV, "IOException " + e.toString());
			}
			Log.d(DEV, recordXMLFile + " file not exist");
		}
		parseLocalRQXML();
		// Clears the flag so the next parseHistoryXML call reads History.xml again.
		isHistoryFileLoaded = false;
	}
	
	/**
	 * An empty name switches back to the primary bank; that path reads Title and Introduction
	 * without checking for them, so initial() must have loaded a bank that has both, and setMain
	 * must have been called.
	 */
	public void initailSecondaryLanguage(String fileName){
		if(fileName.equals("")){
			if(secondLanguageQuestionBaseDictionary!=null){
				secondLanguageQuestionBaseDictionary.clear();
				secondLanguageQuestionBaseDictionary = null;
			}
			Title = QuestionBaseDictionary.get("Title").toString();
			Introduction = QuestionBaseDictionary.get("Introduction").toString();
			
			randomQuestionMain.updateTitleText(Title, Introduction);
			
			randomQuestionMain.updateLanguageText();
			return;
		}
		
		try{
			SAXParserFactory saxFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxFactory.newSAXParser();
			qParser = new QuestionBaseXmlPaser(this.context);	
			
			if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable && !Config.isSkillTest){
				// Unlike initial(), this always replaces the shared asset manager.
				Config.assetManager = context.getAssets();
				saxParser.parse(context.getAssets().open(fileName), qParser);
				Log.d(DEV, "read data from assets");
			}
			else{
				saxParser.parse( new File(Config.getTargetDirectoryPath()+File.separator+fileName) , qParser);
			}
			// This runs only after a successful parse, so on any error the previous
			// second-language map stays in use.
			if(secondLanguageQuestionBaseDictionary!=null){
				secondLanguageQuestionBaseDictionary.clear();
			}
			secondLanguageQuestionBaseDictionary = qParser.getQuestionBaseDictionary();
			
			// A missing Title or Introduction keeps the current text, which may come from the
			// primary bank.
			if(secondLanguageQuestionBaseDictionary.containsKey("Title")){
				Title = secondLanguageQuestionBaseDictionary.get("Title").toString();
			}
			if(secondLanguageQuestionBaseDictionary.containsKey("Introduction")){
				Introduction = secondLanguageQuestionBaseDictionary.get("Introduction").toString();
			}
			
			randomQuestionMain.updateTitleText(Title, Introduction);
			
			randomQuestionMain.updateLanguageText();
			
			Log.d(DEV, "initailSecondaryLanguage "+fileName+" success!");
		}catch(ParserConfigurationException e){
			Log.e(DEV, "ParserConfigurationException " + e.toString());
		}catch(SAXException e){
			Log.e(DEV, "SAXException " + e.toString());
		}catch(IOException e){
			Log.e(DEV, "IOException " + e.toString());
		}
	}
	
	/**
	 * The parameter hides the static field, and the map passed in is changed: FavoriteMax is set
	 * to "0" in it.
	 */
	public void createLocalRQRecordXML(HashMap<String, Object> QuestionBaseDictionary){
		Log.d(DEV, "createLocalRQRecordXML");
		
		if(QuestionBaseDictionary.containsKey("Title")){	
			Title = QuestionBaseDictionary.get("Title").toString();
		}
		if(QuestionBaseDictionary.containsKey("Introduction")){	
			Introduction = QuestionBaseDictionary.get("Introduction").toString();
		}
		if(QuestionBaseDictionary.containsKey("SimExamNumber")){	
			SimExamNumber = QuestionBaseDictionary.get("SimExamNumber").toString();
		}
		Log.i(DEV, Title + " " + Introduction);
		
		FavoriteMax ="0";
		QuestionBaseDictionary.put("FavoriteMax", FavoriteMax);

		
		if(QuestionBaseDictionary.containsKey("singleChoiceDictionary")){	
			singleChoiceDictionary = (HashMap<String, Object>) QuestionBaseDictionary.get("singleChoiceDictionary");
		}
		if(singleChoiceDictionary!=null){
			singleChoiceList = (List<Object>) singleChoiceDictionary.get("singleChoiceList");
			if(singleChoiceList!=null){
				
				XmlSerializer serializer = Xml.newSerializer();
				StringWriter stringWriter = new StringWriter();
				
				try {
					serializer.setOutput(stringWriter);
					serializer.startTag("" , "Questions");
						serializer.attribute("" , "FavoriteMax", FavoriteMax);
						
						// Writes one Question per bank entry, with Favorite and WrongCount at 0;
						// for example, a three-question bank gives a Questions root with
						// FavoriteMax="0" and three Question children.
						for(int i=0; i<singleChoiceList.size();i++){
							singleCQ = (HashMap<String, Object>) singleChoiceList.get(i);
							
							serializer.startTag("" , "Question");
								serializer.attribute("" , "Identifier", singleCQ.get("Identifier").toString());
								serializer.attribute("" , "Favorite", "0");
								serializer.attribute("" , "WrongCount", "0");
							serializer.endTag("", "Question");
						}
					serializer.endTag("" , "Questions");
					serializer.endDocument();
					
					// The file is opened, and so truncated, only after the whole XML string is
					// built, so an error while serializing leaves the existing file unchanged.
					Writer writer = new FileWriter(filePath);	
					writer.write(stringWriter.toString());
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(DEV, "IOException " + e.toString());
				}
			}
		}
	}
	
	/**
	 * Replaces all of History.xml with the list; each element must be a map holding Date, Type,
	 * Time and Score. historyList and isHistoryFileLoaded are left unchanged.
	 */
	public void saveToHistoryXMLbyList(List<Object> list){
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter stringWriter = new StringWriter();

		try {
			serializer.setOutput(stringWriter);
			serializer.startTag("" , "QuizHistory");
				for(int i = 0; i < list.size();i++){
					singleCQ = (HashMap<String, Object>) list.get(i);
					
					serializer.startTag("", "Quiz");
						serializer.attribute("" , "Date", singleCQ.get("Date").toString());
						serializer.attribute("" , "Type", singleCQ.get("Type").toString());
						serializer.attribute("" , "Time", singleCQ.get("Time").toString());
						serializer.attribute("" , "Score", singleCQ.get("Score").toString());
					serializer.endTag("", "Quiz");
				}
			serializer.endTag("" , "QuizHistory");
			serializer.endDocument();
			
			Writer writer = new FileWriter(recordHistoryPath);
			writer.write(stringWriter.toString());
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(DEV, "IOException " + e.toString());
		}
	}
	

	
	/**
	 * Each matching entry gets the next counter value, so Favorite records order. For example,
	 * with FavoriteMax "2", favoriting Q sets Q's Favorite to "3" and FavoriteMax to "3". The loop
	 * does not stop at a match, so duplicate identifiers each get a new number. Changes stay in
	 * memory until saveXML runs.
	 */
	public void saveMyFavoriteQuestionByID(String Identifier){
		for(int i=0; i < questionList.size();i++){
			singleCQ = (HashMap<String, Object>) questionList.get(i);
			if(singleCQ.get("Identifier").equals(Identifier)){
				String FavoMax = QuestionBaseDictionary.get("FavoriteMax").toString();
				Log.d(DEV, "FavoMax = "+FavoMax);
				int favoriteMax = Integer.valueOf(FavoMax)+1;
				FavoriteMax = String.valueOf(favoriteMax);
				QuestionBaseDictionary.put("FavoriteMax",FavoriteMax);
				singleCQ.put("Favorite",FavoriteMax );
			}
		}
	}
	
	/**
	 * The counter is not lowered here, so questions favorited later still get higher numbers than
	 * any before.
	 */
	public void removeMyFavoriteQuestionByID(String Identifier){
		for(int i=0; i < questionList.size();i++){
			singleCQ = (HashMap<String, Object>) questionList.get(i);
			if(singleCQ.get("Identifier").equals(Identifier)){
				Log.d(DEV, "removeMyFavoriteQuestionByID :" + Identifier);
				singleCQ.put("Favorite", "0");
			}
		}
	}
	
	/**
	 * The parameter filePath hides the field. The FavoriteMax attribute is written only when the
	 * bank dictionary has it, and a null list gives an empty Questions root.
	 */
	public void saveXML(List<Object> list , String filePath){
		
		Log.d(DEV, "saveXML");
		
		try {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter stringWriter = new StringWriter();
			serializer.setOutput(stringWriter);
			serializer.startTag("" , "Questions");
				if(QuestionBaseDictionary.containsKey("FavoriteMax")){
					serializer.attribute("" , "FavoriteMax" , QuestionBaseDictionary.get("FavoriteMax").toString());
				}
					if(list!=null){
						for(int i = 0; i < list.size();i++){
							singleCQ = (HashMap<String, Object>) list.get(i);
							
							serializer.startTag("", "Question");
								serializer.attribute("" , "Identifier", singleCQ.get("Identifier").toString());
								serializer.attribute("" , "Favorite", singleCQ.get("Favorite").toString());
								serializer.attribute("" , "WrongCount", singleCQ.get("WrongCount").toString());
							serializer.endTag("", "Question");
						}
					}
					
			serializer.endTag("" , "Questions");
			serializer.endDocument();

			Writer writer = new FileWriter(filePath);
			writer.write(stringWriter.toString());
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(DEV, "IOException " + e.toString());
		}
		
	}
	
	public void parseLocalRQXML() {

		if(islocalFileLoaded == true){
			Log.d(DEV, "parseLocalRQXML islocalFileLoaded is "+islocalFileLoaded);
		}else{
			try {
				Log.d(DEV, "parseLocalRQXML islocalFileLoaded is "+islocalFileLoaded);
				
				if(QuestionBaseDictionary.containsKey("Title")){	
					Title = QuestionBaseDictionary.get("Title").toString();
				}
				if(QuestionBaseDictionary.containsKey("Introduction")){	
					Introduction = QuestionBaseDictionary.get("Introduction").toString();
				}
				
				SAXParserFactory saxFactory = SAXParserFactory.newInstance();
				SAXParser saxParser;
				saxParser = saxFactory.newSAXParser();
				localqRecordParser = new LocalRQRecordPaser(this.context);
				saxParser.parse(new File(filePath), localqRecordParser);
				// Because questionList is static, this replaces the list for every instance.
				questionList = localqRecordParser.getQuestionList();	
				getQuestionDic = localqRecordParser.getQuestionDic();
				islocalFileLoaded = true;
				if(getQuestionDic!=null){
					// Copies the saved counter into the bank dictionary so new favorites continue
					// from it; a record root with FavoriteMax="5" makes the next favorite "6".
					if(getQuestionDic.containsKey("FavoriteMax")){
						FavoriteMax = getQuestionDic.get("FavoriteMax").toString();
						QuestionBaseDictionary.put("FavoriteMax", getQuestionDic.get("FavoriteMax").toString());
					}
				}
				
				Log.i(DEV, Title + " " + Introduction);

			} catch (ParserConfigurationException e) {
				Log.e(DEV, "ParserConfigurationException " + e.toString());
			} catch (SAXException e) {
				Log.e(DEV, "SAXException " + e.toString());
			} catch (IOException e) {
				Log.e(DEV, "IOException " + e.toString());
			}
		}
	}
	
	public void parseHistoryXML(){
		if(isHistoryFileLoaded){
			Log.d(DEV, "parseHistoryXML isHistoryFileLoaded is "+isHistoryFileLoaded);
		}else{
			try{
				Log.d(DEV, "parseHistoryXML isHistoryFileLoaded is "+isHistoryFileLoaded);
				SAXParserFactory saxFactory = SAXParserFactory.newInstance();
				SAXParser saxParser;
				saxParser = saxFactory.newSAXParser();
				localRQHistoryPaser = new LocalRQHistoryPaser(context);
				// If History.xml is missing, the IOException is logged, historyList keeps its old
				// value (null at first), and the flag stays false, so the next call tries again.
				saxParser.parse(new File(recordHistoryPath), localRQHistoryPaser);
				historyList = localRQHistoryPaser.getHistoryList();
				isHistoryFileLoaded = true;
			}catch(ParserConfigurationException e){
				Log.e(DEV, "ParserConfigurationException " + e.toString());
			}catch(SAXException e){
				Log.e(DEV, "SAXException " + e.toString());
			}catch(IOException e){
				Log.e(DEV, "IOException " + e.toString());
			}
		}
	}
	
	/**
	 * Returns the live shared list, null until parseLocalRQXML succeeds; edits through it change
	 * what saveXML writes.
	 */
	public List<Object> getQuestionList(){
		return questionList;
	}
	
	public List<Object> getHistoryList(){
		return historyList;
	}
	
	/**
	 * Copies byte by byte over the record file, truncating it first; IOException is only printed.
	 */
	public void copyFile(){
		try {
			FileInputStream in = new FileInputStream(questionBaseXMLFIle);
			FileOutputStream out = new FileOutputStream(recordXMLFile, false);
			int c;
			while ((c = in.read()) != -1){
				out.write(c);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		 
	}
	
	/**
	 * Must be called before initailSecondaryLanguage, which updates the title and language text
	 * through this reference.
	 */
	public void setMain(RandomQuestionMain randomQuestionMain){
		this.randomQuestionMain = randomQuestionMain;
	}
}
