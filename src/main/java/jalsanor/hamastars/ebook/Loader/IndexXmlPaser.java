/*
 * Parses an e-book index XML document through SAX callbacks and builds an in-memory model of it.
 * Project-level attributes are stored in fields and in the static GlobalSetting and Config values,
 * and each ProcedureSlice element becomes a GeneralProcedureSlice subclass instance appended to a
 * list. startElement opens containers (maps and lists) and points "current" fields at them. Nested
 * elements append to whatever is current, and endElement attaches the finished containers to their
 * parents and clears the references. Element order matters: Project must come first because later
 * branches parse Config.indexXmlVersion, and a slice's children rely on procedureSlice already
 * being set.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import jalsanor.hamastars.ebook.MotherBoard.FrameProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.InteractiveProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.MouseDragDropProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.SwitchProcedureSlice;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.Animation;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationGroup;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationList;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationPath;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationPaths;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationSet;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * One instance keeps its parsing state in fields across callbacks, so it is meant to parse a
 * single document; results are read afterwards through the getters.
 */
public class IndexXmlPaser extends DefaultHandler{
	/**
	 * Tag used for every log call in this parser.
	 */
	final  String DEV = "IndexXmlPaser";
	private Context activity ;
	/**
	 * The slice currently being filled; most child elements attach to it, and it keeps pointing at
	 * the last slice after that slice's end tag.
	 */
	private GeneralProcedureSlice procedureSlice= null; //帳頁結構物件
	/**
	 * Every parsed slice in document order; the index of each entry equals the count value passed
	 * to its constructor.
	 */
	private List<GeneralProcedureSlice> ProcedureSliceList; //帳頁結構列表
	/**
	 * Filled from Image elements, keyed by their Identifier attribute with Value as the value.
	 */
	private HashMap<String,String> thumbnail;// 封面圖示
	private HashMap<String,String> watermarkImageHashMap;//浮水印圖片
	/**
	 * Zero-based index handed to each new slice, incremented after the slice is appended.
	 */
	private int count;
	private String Watermark=null;
	/**
	 * These defaults are kept when the Project element omits the matching attribute.
	 */
	private String WatermarkType="Default";
	private String WatermarkHorizontalAlignment="Right";
	private String WatermarkVerticalAlignment="Top";
	private String CenterWatermark=null;
	/**
	 * Holds "0" when EndTrail is missing or empty.
	 */
	private String endTrail;
	private String BackgroundMusicFileName;
	private String CSIM; 
	private String canCheckExpire;  // 檢查eBook Expire 
    private String readingDueDay; // read eBook Expire Day
    private String daysToEvaluate;
	private String osVersion; // OS Version 
	private Float BackgroundMusicVolume;
	private String pageTurnMode;
   
	public String bookOrientation =null;
    public String flipMode =null;
    public String LayoutDirection=null;
	private int motherBoardWidth;
	private int motherBoardHeight;
	private String Identifier;
	/**
	 * Defaults to "1.3" unless the Project element sets it or its Version is "1.4".
	 */
	private String OperationRecordVersion="1.3";
	private String Version;
	/**
	 * Defaults to 3; a parsed value of 0 is raised to 1 in startElement.
	 */
	private int ErrorCount=3;
	
	private String eBookDoorLock;
	/**
	 * True between TextPosition start and end while search is enabled, so characters() routes text
	 * into textPositionDictionary.
	 */
	private boolean inTextPosition=false;
	/**
	 * True between Data start and end, so characters() appends text to AffectDataList.
	 */
	private boolean inDataPosition=false;
	private boolean AutoPlayAtStar=false;
	private boolean autoplaybgmusic=false;
   
	/**
	 * The context is kept only to pass to the slice constructors.
	 */
	public IndexXmlPaser(Context context){
	    super();
		Log.d(DEV,"IndexXmlPaser");
		this.activity=context;
		ProcedureSliceList=new ArrayList<GeneralProcedureSlice>();
		thumbnail=new HashMap<String,String>();
		watermarkImageHashMap = new HashMap<String,String>();
		count=0;
	}
	
	@Override
	public void startDocument() throws SAXException {
		Log.d(DEV,"startDocument");
	}

	@Override
	public void endDocument() throws SAXException {
		Log.d(DEV,"endDocument");
	}
	
	/**
	 * From here, most fields are parser cursors: each holds the most recently opened container of
	 * its kind, which nested elements append to and end tags attach or clear.
	 */
	private HashMap<String,Object> introductionAdditionalFileObject; // 附帶檔案
	private HashMap<String,Object> introductionHyperLinkObject; // 超連結
	private HashMap<String,Object> introductionMapObject; // Map
	private HashMap<String,Object> interactionObjectDictionary;
	private HashMap<String,Object> whiteBoardObjectDictionary;
	private HashMap<String,Object> examInfoDictionary;
	private HashMap<String,Object> introductionPictureScrollObject; // 圖片捲軸
	private List<HashMap<String,Object>> MutableAnimationPictureObjectArray; //動態縮顯物件
	private HashMap<String,Object> GroupObjectDictionary;
	private List<HashMap<String,Object>> SequencePlayFileList;
	private List<HashMap<String,Object>> CoordinateList; // Map Array
	private List<HashMap<String,Object>> SequenseAnimationPictureList;
	private List<HashMap<String,Object>> textPositionDictionaryArray;
	private List<HashMap<String,Object>> whiteBoardObjectDictionaryArray;
	private HashMap<String,Object> textPositionDictionaryArrayAttribute;
	private HashMap<String,Object> textPositionDictionary;
	private HashMap<String,Object> groupDictionary;
	private List<HashMap<String,Object>> interactionObjectDictionaryArray;
	private ArrayList<Object> interactionObjectGroupList;
	private HashMap<String,Object> introductionRotationImageObject;// 旋轉輪播
	private List<HashMap<String,Object>> AnimationArray;
	private List<HashMap<String,Object>> introductionObjectDictionaryArray;
	private List<HashMap<String,Object>> AnimationListArray;
	private List<HashMap<String,Object>> AnimationAudioArray;
	/**
	 * Maps each introduction nesting level to the child list opened at that level; it is recreated
	 * for every WhiteboardObject.
	 */
	private HashMap<Integer,List<HashMap<String,Object>>> InnerIntroductionObjectDictionaryArrayHash; // 各層介紹物件清單
	private HashMap<String,Object> AnimationListDictionary;
	private HashMap<String,Object> AnimationSetDictionary;
	private List<HashMap<String,Object>> AnimationListDictionaryArray;
	private List<HashMap<String,Object>> AnimationList;
	/**
	 * A value of -1 means entries go to the top-level introductionObjectDictionaryArray; 0 and
	 * above index InnerIntroductionObjectDictionaryArrayHash.
	 */
	private int introductionObjectLevel;
	private String FormatterType;
	private List<PointF> points;
	private List<Object> XFileNameList; // 圖片捲軸
	private List<Object> rectList;
	private List<Object> eventList;
	private HashMap<String,Object> AnimationGroupDic;
	private List<Object> AnimationSetArray;
	private AnimationSet animationSet;
	private AnimationList animationList;
	private Animation animation;
	private List<Object> groupList; // 群組清單
	private ArrayList<HashMap<String,Object>> bookInfoList;
	
	public HashMap<String,Object> AffectGroupDictionary;
	private ArrayList<HashMap<String,Object>> AffectGroupList;
	private ArrayList<HashMap<String,Object>> FileLinksList;
	private ArrayList<HashMap<String,Object>> CorrectFileLinksList;
	private HashMap<String,Object> AffectGroup;
	private ArrayList<String> AffectDataList;
	private ArrayList<ArrayList<String>> AffectedDataList;
	
	//--------------------------------
    private AnimationPath animationPath; // 動畫路徑
  	private AnimationPaths animationPaths;
  	
	//-------------------------------------
	int i=0,time=1;
	
 /**
  * The SAX parser may split one text node over several calls, and each branch treats every call on
  * its own.
  */
 @Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	if (inTextPosition) { // 檢查有無搜尋文字方塊
		// Only the first character of the latest chunk is stored, and each call replaces the
		// previous value; a chunk "Hello" leaves "content" as "H".
		textPositionDictionary.put("content", new String(ch,start,1));
	} else if(inDataPosition){
		// Each chunk becomes its own list entry, so text delivered in two calls yields two
		// strings; when no AffectData is open the text is dropped.
		if(AffectDataList!=null){
			AffectDataList.add(new String(ch,start,length));
		}
	}
 }
	/**
	 * Dispatches on the qualified element name (fullName) through one if/else chain, so exactly
	 * one branch runs per element.
	 */
	@Override
	public void startElement(String namespaceURI, String localName,String fullName, Attributes attributes) throws SAXException {
	  
		
		if(fullName.compareTo("Project")==0){ // 專案
			// A missing or empty EndTrail falls back to "0".
			if(attributes.getValue("EndTrail")!=null && attributes.getValue("EndTrail").length()>0){
			   endTrail =attributes.getValue("EndTrail");
			}else{
				endTrail="0";
			}
			// Only attributes that are present overwrite the field defaults; the following group
			// is assigned directly and becomes null when absent.
			if(attributes.getValue("Watermark")!=null)Watermark = attributes.getValue("Watermark");
			if(attributes.getValue("WatermarkType")!=null)WatermarkType = attributes.getValue("WatermarkType");
			if(attributes.getValue("WatermarkHorizontalAlignment")!=null)WatermarkHorizontalAlignment =  attributes.getValue("WatermarkHorizontalAlignment");
			if(attributes.getValue("WatermarkVerticalAlignment")!=null)WatermarkVerticalAlignment = attributes.getValue("WatermarkVerticalAlignment");
			if(attributes.getValue("CenterWatermark")!=null)CenterWatermark = attributes.getValue("CenterWatermark");
			canCheckExpire = attributes.getValue("CanCheckExpire");
			CSIM=attributes.getValue("CSIM");
			readingDueDay=attributes.getValue("ReadingDueDay");
			daysToEvaluate=attributes.getValue("DaysToEvaluate");
			Identifier = attributes.getValue("Identifier");
			pageTurnMode = attributes.getValue("PageTurnMode");
			osVersion = attributes.getValue("OSVersion");
		    seteBookDoorLock(attributes.getValue("eBookDoorLock"));
			if(attributes.getValue("Orientation")!=null){
				bookOrientation=attributes.getValue("Orientation").toString();
			}
			if(attributes.getValue("FlipMode")!=null){
				flipMode=attributes.getValue("FlipMode").toString();
			}
			// Both global messages are reset to an empty string whenever a Project element lacks
			// them, so values from an earlier book are not carried over.
			if(attributes.getValue("DefaultErrorMessageStr")!=null){
			   GlobalSetting.DefaultErrorMessageStr = attributes.getValue("DefaultErrorMessageStr").toString();
		    }else{
			  GlobalSetting.DefaultErrorMessageStr = ""; //預設
		    }
			if(attributes.getValue("DefaultCorrectMessageStr")!=null){
			  GlobalSetting.DefaultCorrectMessageStr = attributes.getValue("DefaultCorrectMessageStr").toString();
			}else{
			   GlobalSetting.DefaultCorrectMessageStr = ""; //預設
			}
			LayoutDirection= (attributes.getValue("LayoutDirection")!=null)?attributes.getValue("LayoutDirection").toString():null;
			Version = attributes.getValue("Version");
			// An empty or absent attribute keeps the current count; a non-numeric value throws
			// NumberFormatException out of the callback, and "0" becomes 1.
			if(attributes.getValue("ErrorCount")!=null && !attributes.getValue("ErrorCount").equals("")){
			   ErrorCount = Integer.parseInt( attributes.getValue("ErrorCount"));
			   if(ErrorCount==0)ErrorCount=1;
			}
			if(attributes.getValue("autoplaybgmusic")!=null){
			   // Only the exact string "1" turns this on; any other value turns it off.
			   autoplaybgmusic = (attributes.getValue("autoplaybgmusic").equals("1"))?true:false;
			}   
			// An explicit OperationRecordVersion takes precedence, and a value of "1.4" enables
			// Config.examinesRecord; without it, a Version of "1.4" implies the same. Nothing here
			// ever sets the flag back to false.
			if(attributes.getValue("OperationRecordVersion") !=null){ //錯誤紀錄
				OperationRecordVersion = attributes.getValue("OperationRecordVersion");
				if(OperationRecordVersion.equals("1.4")){
				   Config.examinesRecord=true;
				}
			}else if(Version.equals("1.4")){
				OperationRecordVersion = "1.4";	
				Config.examinesRecord=true;
			}
			
			// Later branches compare Float.parseFloat of this value, so "1.5" parses to 1.5f and
			// matches the 1.5 checks; everything version-dependent must come after Project.
			Config.indexXmlVersion=Version;
			Log.i(DEV,"Index Version="+Version);
			
			BackgroundMusicFileName=attributes.getValue("BackgroundMusicFileName");
			// Float.parseFloat throws when the attribute is absent or not numeric, so
			// BackgroundMusicVolume must be present on Project.
			BackgroundMusicVolume=Float.parseFloat(attributes.getValue("BackgroundMusicVolume"));
			if(attributes.getValue("AutoPlayAtStar") != null){
			   AutoPlayAtStar=attributes.getValue("AutoPlayAtStar").toString().equals("1")?true:false;
			}
		}else if(fullName.compareTo("Image")==0){ //封面圖示
			// Covers images, keyed by Identifier, with the image Value stored.
			thumbnail.put(attributes.getValue("Identifier"), attributes.getValue("Value"));
		}else if (fullName.equals("WatermarkImage")){
			watermarkImageHashMap.put(attributes.getValue("Identifier"), attributes.getValue("Value"));
		}else if (fullName.equals("AffectGroupList")) {
			// The list is stored inside the dictionary, and AffectGroup elements append to it by
			// reference.
			AffectGroupDictionary = attributeToHashMap(attributes);
			AffectGroupList = new ArrayList<HashMap<String,Object>>();
			AffectGroupDictionary.put("AffectGroupList", AffectGroupList);
		}else if (fullName.equals("AffectGroup")) {
			AffectGroup = attributeToHashMap(attributes);
			// Requires an enclosing AffectGroupList, whose list was created there.
			AffectGroupList.add(AffectGroup);
		}else if (fullName.equals("AffectData")) {
			// A fresh list for the Data text; endElement decides whether it goes into
			// AffectedDataList or onto the AffectGroup.
			AffectDataList = new ArrayList<String>();
		}else if (fullName.equals("Data")) {
			inDataPosition=true;
		}else if (fullName.equals("AffectedDataList")) {
			// Stored on the current AffectGroup at once; each AffectData closed inside it later
			// becomes one inner list.
			AffectedDataList = new ArrayList<ArrayList<String>>();
			AffectGroup.put("AffectedDataList",AffectedDataList);
		}else if (fullName.compareTo("ProjectMetadata")==0){ //電子書標題
			// Book metadata is written straight to GlobalSetting statics rather than kept on this
			// parser.
			GlobalSetting.newBookAuthor=attributes.getValue("Author");
			GlobalSetting.newBookName=attributes.getValue("Name");
			GlobalSetting.newBookPurpose=attributes.getValue("Purpose");
			GlobalSetting.newBookIntroduction=attributes.getValue("Introduction");
			Log.d(DEV,"newBookName="+GlobalSetting.newBookName);
			Log.d(DEV,"newBookAuthor="+GlobalSetting.newBookAuthor);
			Log.d(DEV,"newBookPurpose="+GlobalSetting.newBookPurpose);
			Log.d(DEV,"newBookIntroduction="+GlobalSetting.newBookIntroduction);
		}else if(fullName.compareTo("DefaultMotherboard")==0){ //主畫面
			// Both size attributes must be integer strings; Integer.parseInt throws otherwise.
			motherBoardWidth=Integer.parseInt(attributes.getValue("InitialTargetSize.Width"));
			motherBoardHeight=Integer.parseInt(attributes.getValue("InitialTargetSize.Height"));
		}else if (fullName.compareTo("ProcedureSlice") == 0) { //-------------帳頁
			Log.i(DEV,"add procedureSlice "+count);
			// The FormatterType string selects one of five slice subclasses.
			String type = attributes.getValue("FormatterType");
			if(type.equals("Hamastar.Project.GeneralProcedureSliceFormatter")){
			   procedureSlice=new GeneralProcedureSlice(activity,count); //一般
			}else if(type.equals("Hamastar.Project.FrameProcedureSliceFormatter")){
			   procedureSlice=new FrameProcedureSlice(activity,count); //框架
			}else if(type.equals("Hamastar.Project.InteractiveProcedureSliceFormatter")){
			   procedureSlice=new InteractiveProcedureSlice(activity,count); //互動
			}else if(type.equals("Hamastar.Project.MouseDragDropProcedureSliceFormatter")){
			   procedureSlice=new MouseDragDropProcedureSlice(activity,count); //拖放
			}else if(type.equals("Hamastar.Project.SwitchProcedureSliceFormatter")){
			   procedureSlice=new SwitchProcedureSlice(activity,count); //切換
			}	
			// The slice is appended before its children are parsed, so nested elements can reach
			// it through procedureSlice.
			procedureSlice.setProcedureSliceDictionary(attributeToHashMap(attributes));
			ProcedureSliceList.add(procedureSlice);
			count++;
		}else if (fullName.compareTo("BookInfoList") != 0) {
		    if (fullName.compareTo("ExamInfo") == 0) { //-------------測驗資訊
				String type = attributes.getValue("FormatterType");
				// Exam info is kept only for this one formatter type, and a later ExamInfo
				// replaces an earlier one.
				if(type.equals("Hamastar.Project.ExamInfoFormatter")){
				  examInfoDictionary=new HashMap<String,Object>();
				  examInfoDictionary = attributeToHashMap(attributes);
				}		
			}else if (fullName.compareTo("InteractionObjectGroupList") == 0) { //-------------組
				// The list is handed to the slice immediately; each closing Group later appends to
				// this same list.
				if (procedureSlice != null) {
					interactionObjectGroupList = new ArrayList<Object>();
					procedureSlice.setInteractionObjectGroupList(interactionObjectGroupList);
				}
			}else if (fullName.compareTo("Group") == 0) {
					// Each Group gets a fresh member list stored in its dictionary under
					// "groupList"; GroupObject elements append to it.
					groupList = new ArrayList<Object>();
					groupDictionary = attributeToHashTableReturnHashMap(attributes);
					groupDictionary.put("groupList", groupList);
			}else if (fullName.compareTo("GroupObject") == 0) {
					GroupObjectDictionary = attributeToHashTableReturnHashMap(attributes);
					groupList.add(GroupObjectDictionary);
				
			}else if (fullName.compareTo("Motherboard") == 0) {//-------------主畫面
				if (procedureSlice != null) {
					procedureSlice.setMotherboardDictionary(attributeToHashMap(attributes));
				}
			}else if (fullName.compareTo("MotherboardSectionObject") == 0) {
				if (procedureSlice != null) {
					procedureSlice.setSectionDictionary(attributeToHashMap(attributes));
				}
			}else if (fullName.compareTo("WhiteboardObjectList") == 0) {
				// Fresh arrays for each list; they are handed to the slice when
				// WhiteboardObjectList closes.
				if (procedureSlice != null) {
				    whiteBoardObjectDictionaryArray = new ArrayList<HashMap<String,Object>>();
					interactionObjectDictionaryArray = new ArrayList<HashMap<String,Object>>();
				}
			}else if (fullName.compareTo("WhiteboardObject") == 0) { // 帳頁元素
				// The introduction nesting state is reset so the levels of one whiteboard object
				// never leak into the next.
				introductionObjectLevel = -1;
				InnerIntroductionObjectDictionaryArrayHash = new HashMap<Integer,List<HashMap<String,Object>>>();
				
				// FormatterType routes each object to one of three places. Interactive types go to
				// interactionObjectDictionary, which joins the interaction array at the end tag.
				// Types that may carry nested children go to whiteBoardObjectDictionary, which
				// joins the whiteboard array at the end tag. All others are appended at once with
				// no children collected. Types gated by a Config flag are dropped when that flag
				// is off.
				String type = attributes.getValue("FormatterType");
				
				if(type.equals("Hamastar.AddIns.Whiteboard.JumpRectangleObjectFormatter")){ // 跳頁
				   interactionObjectDictionary = attributeToHashMap(attributes);
				}else if(type.equals("Hamastar.AddIns.Whiteboard.ConnectorObjectFormatter")){ // 連線
					interactionObjectDictionary = attributeToHashMap(attributes);
				}else if(type.equals("Hamastar.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter")){ // 互動觸控
				   interactionObjectDictionary = attributeToHashMap(attributes);
				}else if(type.equals("Hamastar.AddIns.Whiteboard.LimitedRangeObjectFormatter")){ // 受限
				   interactionObjectDictionary = attributeToHashMap(attributes);
				}else if(type.equals("Hamastar.AddIns.Whiteboard.TouchRectangleObjectFormatter")){ // 選項
				   interactionObjectDictionary= attributeToHashMap(attributes);
				}else if(type.equals("Hamastar.AddIns.Whiteboard.EllipseObjectFormatter")){ //	形狀-圓形
				   whiteBoardObjectDictionaryArray.add(attributeToHashMap(attributes));
				}else if(type.equals("Hamastar.AddIns.Whiteboard.RectangleObjectFormatter")){ //	形狀-矩形
				   whiteBoardObjectDictionaryArray.add(attributeToHashMap(attributes));
				}else if(type.equals("Hamastar.AddIns.Whiteboard.PictureObjectFormatter")){ //	圖片物件
					// For index versions 1.4 and 1.5 the picture is held open so nested animation
					// sets can attach; other versions append it directly.
					if(Float.parseFloat(Config.indexXmlVersion)==1.5f){
						whiteBoardObjectDictionary = attributeToHashMap(attributes);
					}else if(Float.parseFloat(Config.indexXmlVersion)==1.4f){	
						whiteBoardObjectDictionary = attributeToHashMap(attributes);
					}else{
					    whiteBoardObjectDictionaryArray.add(attributeToHashMap(attributes));
					}
				}else if(type.equals("Hamastar.AddIns.Whiteboard.TextObjectFormatter")){ // 文字方塊	
				      whiteBoardObjectDictionaryArray.add(attributeToHashMap(attributes));
				}else if(type.equals("Hamastar.AddIns.Whiteboard.VideoObjectFormatter")){
				      whiteBoardObjectDictionaryArray.add(attributeToHashMap(attributes));
				}else if(type.equals("Hamastar.AddIns.Whiteboard.FlashObjectFormatter")){
			          whiteBoardObjectDictionaryArray.add(attributeToHashMap(attributes));
				}else if(type.equals("Hamastar.AddIns.Whiteboard.AdditionalFileObjectFormatter")){ // 附帶檔案
			          whiteBoardObjectDictionary=attributeToHashMap(attributes);
				}else if(type.equals("Hamastar.AddIns.Whiteboard.SequencePlayObjectFormatter")){ // 序列影片
					  whiteBoardObjectDictionary=attributeToHashMap(attributes);
				}else if(type.equals("Hamastar.AddIns.Whiteboard.LineObjectFormatter")){
			      whiteBoardObjectDictionary=attributeToHashMap(attributes);
				}else if(type.equals("Hamastar.AddIns.Whiteboard.ArrowLineObjectFormatter")){
			      whiteBoardObjectDictionary=attributeToHashMap(attributes);
				}else if(type.equals("Hamastar.AddIns.Whiteboard.BrushObjectFormatter")){
				  whiteBoardObjectDictionary=attributeToHashMap(attributes); // 塗鴉
				}else if(type.equals("Hamastar.AddIns.Whiteboard.RotationImageObjectFormatter")){ //	旋轉圖片
					if(Config.isRotationImageEnable){
				       whiteBoardObjectDictionary=attributeToHashMap(attributes);
					}
				}else if(type.equals("Hamastar.AddIns.Whiteboard.SlideshowObjectFormatter")){ //	投影片
					if(Config.isSlideshowObjectEnable){
					   whiteBoardObjectDictionary=attributeToHashMap(attributes);
					}  
				}else if(type.equals("Hamastar.AddIns.Whiteboard.PanoramaObjectFormatter")){ //	全景
					if(Config.isPanoramaObjectEnable){
					   whiteBoardObjectDictionary=attributeToHashMap(attributes);
					}  
				}else if(type.equals("Hamastar.AddIns.Whiteboard.MaskingRectangleObjectFormatter")){ //	遮罩
					if(Config.isMaskingEnable){
					   whiteBoardObjectDictionaryArray.add(attributeToHashMap(attributes));
					}  
				}else if(type.equals("Hamastar.AddIns.Whiteboard.AnimationPictureObjectFormatter")){// 動畫圖片
					// Needs the feature flag; isPictureObjectAnimation then decides whether nested
					// animation data can attach to the object.
					if(Config.isAnimationPictureEnable){
					   if(Config.isPictureObjectAnimation){
					      whiteBoardObjectDictionary=attributeToHashMap(attributes);
					   }else{
						  whiteBoardObjectDictionaryArray.add(attributeToHashMap(attributes));
					   }
				   }
				}else if(type.equals("Hamastar.AddIns.Whiteboard.IntroductionObjectFormatter")){ // 介紹物件
					// The introduction object gets its own top-level list, which later
					// IntroductionObject elements fill.
					whiteBoardObjectDictionary=attributeToHashMap(attributes);
					introductionObjectDictionaryArray  = new ArrayList<HashMap<String,Object>>();
					whiteBoardObjectDictionary.put("introductionObjectDictionaryArray", introductionObjectDictionaryArray);
				}else if(type.equals("Hamastar.AddIns.Whiteboard.PictureScrollObjectFormatter")) // 圖片捲軸
				    whiteBoardObjectDictionary= attributeToHashMap(attributes);
				else if(type.equals("Hamastar.AddIns.Whiteboard.HtmlScriptObjectFormatter")){ // HTML
					whiteBoardObjectDictionary=attributeToHashMap(attributes);
				}else if(type.equals("Hamastar.AddIns.Whiteboard.MapObjectFormatter")){ //地圖物件
					if(Config.mapObjectEnable){
					   whiteBoardObjectDictionary=attributeToHashMap(attributes);
					}
				}else if(type.equals("Hamastar.AddIns.Whiteboard.AnimationGroupPlayerObjectFormatter")){ 	
					whiteBoardObjectDictionaryArray.add(attributeToHashMap(attributes));
				}else if(type.equals("Hamastar.AddIns.Whiteboard.SequenseAnimationPictureObjectFormatter")){ 	
					if(Config.SequenseAnimationPictureObjectEnable){
					   whiteBoardObjectDictionary=attributeToHashMap(attributes);
				    }
				}else if(type.equals("Hamastar.AddIns.Whiteboard.MutableAnimationAreaObjectFormatter")){ 	
					// The area is appended at once and also kept current so its picture list can
					// be stored on it; each MutableAnimationPictureObject child then becomes
					// current in turn.
					whiteBoardObjectDictionary=attributeToHashMap(attributes);
					whiteBoardObjectDictionaryArray.add(whiteBoardObjectDictionary);
					MutableAnimationPictureObjectArray = new ArrayList<HashMap<String,Object>>();
					whiteBoardObjectDictionary.put("MutableAnimationPictureObjectArray", MutableAnimationPictureObjectArray);
				}else if(type.equals("Hamastar.AddIns.Whiteboard.ErasingPictureObjectFormatter")){
					whiteBoardObjectDictionaryArray.add(attributeToHashMap(attributes));
				}else if(type.equals("Hamastar.AddIns.Whiteboard.CarouselObjectFormatter")){
					whiteBoardObjectDictionary=attributeToHashMap(attributes);
				}else if(type.equals("Hamastar.AddIns.Whiteboard.HyperLinkObjectFormatter")){
					whiteBoardObjectDictionaryArray.add(attributeToHashMap(attributes));
				}else {
					whiteBoardObjectDictionaryArray.add(attributeToHashMap(attributes)); 
				}
			}else if(fullName.equals("IntroductionObject")){
				HashMap<String,Object> attr = attributeToHashMap(attributes);
				FormatterType = attributes.getValue("FormatterType");
				if(FormatterType.equals("Hamastar.AddIns.Introduction.IntroductionIntroductionObjectFormatter")){
				
					if(introductionObjectLevel == -1){
					   introductionObjectLevel++;
					
					   List<HashMap<String,Object>> InnerIntroductionObjectDictionaryArray =  new ArrayList<HashMap<String,Object>>();
					   InnerIntroductionObjectDictionaryArrayHash.put(introductionObjectLevel,InnerIntroductionObjectDictionaryArray);
					 
					   HashMap<String,Object> innerIntroductionObjectDictionary = attributeToHashMap(attributes);
					   innerIntroductionObjectDictionary.put("introductionObjectDictionaryArray", InnerIntroductionObjectDictionaryArray);
					 
					   introductionObjectDictionaryArray.add(innerIntroductionObjectDictionary);
					
					}else{
					   HashMap<String,Object> innerIntroductionObjectDictionary = attributeToHashMap(attributes);
					 
					   InnerIntroductionObjectDictionaryArrayHash.get(introductionObjectLevel).add(innerIntroductionObjectDictionary);
					 
					   introductionObjectLevel++;
					  
					   List<HashMap<String,Object>> InnerIntroductionObjectDictionaryArray =  new ArrayList<HashMap<String,Object>>();
					   InnerIntroductionObjectDictionaryArrayHash.put(introductionObjectLevel,InnerIntroductionObjectDictionaryArray);
					 
					   innerIntroductionObjectDictionary.put("introductionObjectDictionaryArray", InnerIntroductionObjectDictionaryArray);
					
					}
				}else{
					// Besides being appended, each of these kinds is remembered in its own field
					// so that a following ImageList or CoordinateList end can attach to it.
					if(FormatterType.equals("Hamastar.AddIns.Introduction.IntroductionPictureScrollObjectFormatter")){ // 圖片捲軸
						if(introductionObjectLevel == -1){
							  introductionPictureScrollObject = attr;
							  introductionObjectDictionaryArray.add(introductionPictureScrollObject);
						}else{
							  introductionPictureScrollObject = attr;
							  InnerIntroductionObjectDictionaryArrayHash.get(introductionObjectLevel).add(introductionPictureScrollObject);
						}
					}else if(FormatterType.equals("Hamastar.AddIns.Introduction.IntroductionRotationImageObjectFormatter")) {
						// 旋轉圖片
						if(introductionObjectLevel == -1){
						      introductionRotationImageObject = attr;
						      introductionObjectDictionaryArray.add(introductionRotationImageObject);
					    }else{
						      introductionRotationImageObject = attr;
						      InnerIntroductionObjectDictionaryArrayHash.get(introductionObjectLevel).add(introductionRotationImageObject);
					    }
					}else if(FormatterType.equals("Hamastar.AddIns.Introduction.IntroductionHyperLinkObjectFormatter")){ // 超連結
						if(introductionObjectLevel == -1){
						      introductionHyperLinkObject = attr;
						      introductionObjectDictionaryArray.add(introductionHyperLinkObject);
						}else{
						      introductionHyperLinkObject = attr;
						      InnerIntroductionObjectDictionaryArrayHash.get(introductionObjectLevel).add(introductionHyperLinkObject);
						}
					}else if(FormatterType.equals("Hamastar.AddIns.Introduction.IntroductionMapObjectFormatter")){ // 地圖
						if(introductionObjectLevel == -1){
						      introductionMapObject = attr;
						      introductionObjectDictionaryArray.add(introductionMapObject);
						}else{
							  introductionMapObject = attr;
						      InnerIntroductionObjectDictionaryArrayHash.get(introductionObjectLevel).add(introductionMapObject);
						}
					}else if(FormatterType.equals("Hamastar.AddIns.Introduction.IntroductionAdditionalFileObjectFormatter")){ // 附帶檔案
						if(introductionObjectLevel == -1){
						      introductionAdditionalFileObject = attr;
						      introductionObjectDictionaryArray.add(introductionAdditionalFileObject);
						}else{
							  introductionAdditionalFileObject = attr;
						      InnerIntroductionObjectDictionaryArrayHash.get(introductionObjectLevel).add(introductionAdditionalFileObject);
						}
					}else{  // other object 
						if(introductionObjectLevel == -1)
						     introductionObjectDictionaryArray.add(attr);
					    else
						     InnerIntroductionObjectDictionaryArrayHash.get(introductionObjectLevel).add(attr);
					}
				}
			}else if(fullName.equals("PlayItemsList")){ // Play Items List
				// The play list is attached to the current whiteboard object at once; PlayItem
				// elements fill it by reference.
				SequencePlayFileList  = new ArrayList<HashMap<String,Object>>();
				whiteBoardObjectDictionary.put("SequencePlayFileList", SequencePlayFileList);
			}else if(fullName.equals("PlayItem")){ // PlayItem
				SequencePlayFileList.add(attributeToHashMap(attributes));	
			}else if(fullName.equals("SequenseAnimationPictureList")){
		    	// When the feature is off, both the list and its items are skipped.
		    	if(Config.SequenseAnimationPictureObjectEnable){
			      SequenseAnimationPictureList  = new ArrayList<HashMap<String,Object>>();
			      whiteBoardObjectDictionary.put("SequenseAnimationPictureList", SequenseAnimationPictureList);
		    	}
			}else if(fullName.equals("SequenseAnimationPicture")){
		         if(Config.SequenseAnimationPictureObjectEnable)
                 SequenseAnimationPictureList.add(attributeToHashMap(attributes));	
			}else if(fullName.equals("MutableAnimationPictureObject")){
				// Each picture object becomes the current dictionary so its own nested lists
				// attach to it, and it is appended to the area's list.
				whiteBoardObjectDictionary= attributeToHashMap(attributes);
				MutableAnimationPictureObjectArray.add(whiteBoardObjectDictionary);
			}else if(fullName.equals("AnimationGroup")){ 
				// Index version 1.6 and above builds a typed model on the slice; older versions
				// only start a new AnimationSetArray.
				if(Float.parseFloat(Config.indexXmlVersion)>=1.6f){
					AnimationGroupDic =  attributeToHashMap(attributes);
					if (procedureSlice != null) {
						// A missing or non-numeric Version attribute is caught and logged, not
						// rethrown, so the group may be left partly built.
						try{
				           procedureSlice.animationGroup=new AnimationGroup();
						   procedureSlice.animationGroup.version = Float.parseFloat(AnimationGroupDic.get("Version").toString());
						   procedureSlice.animationGroup.attributes=AnimationGroupDic;
						   procedureSlice.animationGroup.animationSetArray=new ArrayList<AnimationSet>();
						}catch(Exception e){
							Log.e(DEV,"parse AnimationGroup error "+e.toString());
						}
					}
				}else{
				     AnimationSetArray = new ArrayList<Object>();
				}
			}else if(fullName.compareTo("AnimationSet")==0){
				 // There are three formats: 1.6 and above adds a typed set to the slice's group;
				 // above 1.3 builds a dictionary; otherwise a new AnimationSetArray is started.
				 if(Float.parseFloat(Config.indexXmlVersion)>=1.6f){
					animationSet = new AnimationSet();
					animationSet.setAttribute(attributeToHashMap(attributes)) ;
					animationSet.animationListArray =new ArrayList<AnimationList>();
					procedureSlice.animationGroup.animationSetArray.add(animationSet);
				}else if(Float.parseFloat(Config.indexXmlVersion)>1.3f){
				  AnimationSetDictionary = attributeToHashMap(attributes);
				  // These put calls replace any PlaySequence or RepeatCount read from the
				  // attributes with "0".
				  AnimationSetDictionary.put("PlaySequence","0");
				  AnimationSetDictionary.put("RepeatCount","0");
				  AnimationListDictionaryArray=new ArrayList<HashMap<String,Object>>();
				}else{
					AnimationSetArray = new ArrayList<Object>();
				}
			}else if(fullName.compareTo("AnimationList")==0){
				// Typed lists attach to the most recent AnimationSet; older formats open fresh
				// arrays that are attached when AnimationList ends.
				if(Float.parseFloat(Config.indexXmlVersion)>=1.6f){
					animationList=new AnimationList();
					animationList.attributes=attributeToHashMap(attributes) ; 
					animationList.animationArray=new ArrayList<Animation>();
					animationSet.animationListArray.add(animationList);
				}else if(Float.parseFloat(Config.indexXmlVersion)>1.3f){
				   AnimationListDictionary =  attributeToHashMap(attributes);
				   AnimationArray = new ArrayList<HashMap<String,Object>>();
				   AnimationAudioArray = new ArrayList<HashMap<String,Object>>();
				}else if(Config.isPictureObjectAnimation){
				   AnimationListDictionary = attributeToHashMap(attributes);
				   AnimationListArray = new ArrayList<HashMap<String,Object>>();
				}
			}else if(fullName.compareTo("Animation")==0){
				// In the typed model each Animation joins the most recent AnimationList, and
				// failures are logged.
				if(Float.parseFloat(Config.indexXmlVersion)>=1.6f){
					try{
					   animation=new Animation();
					   animation.attributes=attributeToHashMap(attributes) ; 
					   animationList.animationArray.add(animation);
					}catch(Exception e){
						Log.e(DEV,"parse Animation error "+e.toString());
					}
			    }else if(Float.parseFloat(Config.indexXmlVersion)>1.3f){
				   AnimationArray.add(attributeToHashMap(attributes));
			    }else if(Config.isPictureObjectAnimation){
				   AnimationListArray.add(attributeToHashMap(attributes));
				}
			}else if(fullName.equals("AnimationPaths")){ // 動畫路徑
				// Paths attach to the most recent typed Animation.
				animationPaths = new AnimationPaths();
				animation.animationPaths=animationPaths;
			}else if(fullName.equals("AnimationPath")){ // 動畫路徑
				animationPath = new AnimationPath(attributeToHashMap(attributes));
				animationPaths.add(animationPath);
			}else if(fullName.equals("ControlPoint")){
				// Control points go to the most recent AnimationPath.
				animationPath.addControlPoint(attributeToHashMap(attributes));
			}else if(fullName.equals("AnimationAudio")){ // 動畫語音
				// Audio entries use the array opened by the version-1.3-to-1.6 AnimationList
				// branch.
				AnimationAudioArray.add(attributeToHashMap(attributes));
			}else if(fullName.compareTo("Points")==0){
				points = new ArrayList<PointF>();
			}else if(fullName.compareTo("Point")==0){
                  // X and Y must be numeric; they are kept as floats here and truncated to ints
                  // when Points closes.
                  PointF p = new PointF(Float.parseFloat(attributes.getValue("X")),Float.parseFloat(attributes.getValue("Y")));
				  points.add(p);
			}else if(fullName.compareTo("ImageList")==0){// 圖片捲軸清單
    		   XFileNameList = new ArrayList<Object>();
			}else if (fullName.compareTo("Images") == 0){
				// In detail mode the whole attribute map is kept; otherwise only a file name
				// string is kept.
				if(Config.isPictureScrollDetailEnable){
						XFileNameList.add(attributeToHashMap(attributes));
				}else{
						String XFileName=attributes.getValue("XFileName");
						// ImagePath is the fallback when XFileName is absent.
						if(XFileName==null)XFileName=attributes.getValue("ImagePath");
						// The name must contain a dot. Only a lowercase "jpg" extension is
						// rewritten, so "page01.jpg" becomes "page01.dat" when resources are not a
						// single book or expansion files are enabled, while "page01.JPG" stays
						// unchanged.
						String preName = XFileName.substring(0,XFileName.lastIndexOf("."));
						if(XFileName.substring(XFileName.lastIndexOf(".")+1,XFileName.length()).equals("jpg")){
					      if(!Config.resourceIsSingleBook || Config.apkExpansionFilesEnable){
					         // jpg 檔改用 .dat 副檔名
					         XFileName = preName+".dat";
					      }
						}
						XFileNameList.add(XFileName);
			    }
			}else if(fullName.compareTo("RectList")==0){
				rectList =new ArrayList<Object>();
			}else if(fullName.compareTo("Rects")==0){
				// Rects outside a RectList are ignored.
				if(rectList!=null)rectList.add(attributeToHashMap(attributes));
			}else if(fullName.compareTo("EventList")==0){
				eventList =new ArrayList<Object>();
			}else if(fullName.compareTo("Event")==0){
				// Every TriggerID is collected, but only the first is used when EventList ends.
				String eventName=attributes.getValue("TriggerID");
				if(eventList!=null)eventList.add(eventName);
			}else if (fullName.compareTo("TextPositionList") == 0) { // 所有文字清單
				// Text positions are gathered only when the search button is enabled.
				if(Config.isSearchEngineBtnEnabled){
					textPositionDictionaryArray=new ArrayList<HashMap<String,Object>>();
					textPositionDictionaryArrayAttribute=attributeToHashMap(attributes);
				}
			} else if (fullName.compareTo("TextPosition") == 0) { // 所有文字
				if(Config.isSearchEngineBtnEnabled){
					// Only the left and top attributes are kept; the text itself arrives through
					// characters().
					textPositionDictionary=PDFTextattributeToHashTable(attributes);
					inTextPosition=true;
				}	
			}else if(fullName.compareTo("FileLinks")==0){// 連接外部檔案清單
			    // A Filelink goes to FileLinksList while FileLinks is open, and otherwise to
			    // CorrectFileLinksList. Each list is nulled at its own end tag, so routing follows
			    // whichever container is open.
			    FileLinksList =new ArrayList<HashMap<String,Object>>();
			}else if(fullName.compareTo("Hamastar.Project.Filelink")==0){ // 外部檔案
				if(FileLinksList!=null){
				    FileLinksList.add(attributeToHashMap(attributes));
				}else if(CorrectFileLinksList!=null){
				    CorrectFileLinksList.add(attributeToHashMap(attributes));
				}
		    }else if(fullName.compareTo("CorrectFileLinks")==0){// 連接外部檔案清單
			    CorrectFileLinksList =new ArrayList<HashMap<String,Object>>();
			}else if(fullName.equals("CoordinateList")){ //---------------地圖--------------------
				// Coordinates are collected only when map objects are enabled.
				if(Config.mapObjectEnable)
			       CoordinateList = new ArrayList<HashMap<String,Object>>();
			}else if(fullName.equals("Coordinate")){
				 if(Config.mapObjectEnable)
		    	    CoordinateList.add(attributeToHashMap(attributes));
			}
		}	
	}
	
	/**
	 * Closes containers opened in startElement: it attaches them to their parent slice or
	 * dictionary and clears the cursor fields so the next sibling starts fresh.
	 */
	@Override
	public void endElement(String namespaceURI, String localName,String fullName) throws SAXException {
		
		if(fullName.equals("TextPosition")){ // PDF文字--------------
			// A TextPosition that received no text has no "content" key and is dropped.
			if(Config.isSearchEngineBtnEnabled){
					inTextPosition=false;
					if(textPositionDictionary.containsKey("content"))
						textPositionDictionaryArray.add(textPositionDictionary);
			}
		}else if(fullName.equals("AffectData")){
			   // Inside AffectedDataList each AffectData becomes one inner list; otherwise it is
			   // stored on the AffectGroup, where a later one replaces an earlier one. Clearing it
			   // afterwards makes stray Data text be ignored.
			   if(AffectedDataList!=null){
				  AffectedDataList.add(AffectDataList);
			   }else{
			      AffectGroup.put("AffectDataList",AffectDataList);
			   }
			   AffectDataList=null;
		}else if(fullName.equals("Data")){
			   inDataPosition=false;
		}else if(fullName.equals("AffectedDataList")){
			   // Clearing this sends later AffectData elements back to the direct AffectGroup
			   // slot.
			   AffectedDataList=null;
		}else if(fullName.compareTo("WhiteboardObjectList")==0){ //冊頁元素  結束 -----------------------
			 // The whiteboard array is handed over even when it is empty, but the interaction
			 // array only when it has entries.
			 if(whiteBoardObjectDictionaryArray!=null){
				 Log.i(DEV,"procedureSlice add WhiteboardObjectList");
			     procedureSlice.setWhiteboardObjectDictionaryArray(whiteBoardObjectDictionaryArray);
			 }
			 if (interactionObjectDictionaryArray != null && !interactionObjectDictionaryArray.isEmpty()){
				procedureSlice.setInteractionObjectDictionaryArray(interactionObjectDictionaryArray);
			 }
		}else if(fullName.compareTo("Points")==0){ //點座標  結束 -----------------------
			// Flattens the points into x,y pairs and truncates each toward zero; (10.7, 20.2) and
			// (30, 40) become [10, 20, 30, 40]. When no object is current, the list stays and the
			// next Points start replaces it.
			if(points != null && whiteBoardObjectDictionary!=null){
			   int[] pointsArray =  new int[points.size()*2];
			   for(int i=0;i<points.size();i++){
				   pointsArray[i*2]=(int)points.get(i).x;
				   pointsArray[i*2+1]=(int)points.get(i).y;
			   }
			   // The current dictionary must contain FormatterType and Identifier, since both are
			   // read with toString for the log.
			   Log.d(DEV,"ADD points Paser:"+whiteBoardObjectDictionary.get("FormatterType").toString()+" id:"+whiteBoardObjectDictionary.get("Identifier").toString());
			   whiteBoardObjectDictionary.put("Points", pointsArray);
			   points=null;
			}
		}else if(fullName.compareTo("AnimationList")==0){
          // From 1.6 on the typed objects are already linked, so nothing happens here. In 1.4 and
          // 1.5 the animations and any audio are packed into the list dictionary and appended to
          // the set's list array. Otherwise, in picture-animation mode, the list goes straight
          // into AnimationSetArray.
          if(!(Float.parseFloat(Config.indexXmlVersion)>=1.6f)){  // older version
        	  
 				if(Float.parseFloat(Config.indexXmlVersion)==1.5f){ 
 				    AnimationListDictionary.put("AnimationArray", AnimationArray);
 				    AnimationArray=null;
 				    // The audio key is added only when at least one AnimationAudio was seen.
 				    if(AnimationAudioArray.size()>0)
 				       AnimationListDictionary.put("AnimationAudioArray", AnimationAudioArray);
 				    AnimationAudioArray=null;
 				    AnimationListDictionaryArray.add(AnimationListDictionary);
 				    AnimationListDictionary=null;
 			   }else if(Float.parseFloat(Config.indexXmlVersion)==1.4f){
 				   
 				   AnimationListDictionary.put("AnimationArray", AnimationArray);
 				   AnimationArray=null;
 				   if(AnimationAudioArray.size()>0)
 				      AnimationListDictionary.put("AnimationAudioArray", AnimationAudioArray);
 				   AnimationAudioArray=null;
 				   AnimationListDictionaryArray.add(AnimationListDictionary);
 				   AnimationListDictionary=null;
 			   }else if(Config.isPictureObjectAnimation){
 				   
 				   AnimationListDictionary.put("AnimationList", AnimationListArray);
 				   AnimationListArray=null;
 				   AnimationSetArray.add(AnimationListDictionary);
 				   AnimationListDictionary=null;
 				   
 			   }
          }
			
		}else if(fullName.equals("AnimationSet")){
			  // In 1.4 and 1.5 the finished set joins AnimationSetArray, which was started when
			  // AnimationGroup opened. Any other older version attaches the array directly to the
			  // current whiteboard object here.
			  if(!(Float.parseFloat(Config.indexXmlVersion)>=1.6f)){ // older version
				   if(Float.parseFloat(Config.indexXmlVersion)==1.5f){ 
						   AnimationSetDictionary.put("AnimationListArray", AnimationListDictionaryArray);
						   AnimationListDictionaryArray=null;
						   AnimationSetArray.add(AnimationSetDictionary);
						   AnimationSetDictionary=null;
				   }else if(Float.parseFloat(Config.indexXmlVersion)==1.4f){
						   AnimationSetDictionary.put("AnimationListArray", AnimationListDictionaryArray);
						   AnimationListDictionaryArray=null;
						   AnimationSetArray.add(AnimationSetDictionary);
						   AnimationSetDictionary=null;
				   }else{
			          whiteBoardObjectDictionary.put("AnimationSet", AnimationSetArray);
			          AnimationSetArray=null;
				   }
				
			 }
		}else if(fullName.equals("AnimationGroup")){
			try{
				// Attaches the collected sets to the current whiteboard object under
				// "AnimationSet"; a NullPointerException here is logged and parsing continues.
				if(!(Float.parseFloat(Config.indexXmlVersion)>=1.6f) && whiteBoardObjectDictionary!=null){
				   whiteBoardObjectDictionary.put("AnimationSet", AnimationSetArray);
				   AnimationSetArray=null;
				}
			}catch(NullPointerException e){
				Log.e(DEV,"AnimationGroup "+e.toString());
			}
		}else if(fullName.equals("CoordinateList")){ //---------------地圖
			 // An open introduction map takes precedence and is cleared after use, so a later
			 // CoordinateList falls through to the whiteboard object.
			 if(introductionMapObject!=null && CoordinateList!=null){
			       introductionMapObject.put("CoordinateList",CoordinateList);
		           CoordinateList= null; 
		           introductionMapObject=null;
			 }else if(whiteBoardObjectDictionary!=null && CoordinateList!=null){
			 	   whiteBoardObjectDictionary.put("CoordinateList",CoordinateList);
			       CoordinateList= null; 
			 }
		}else if(fullName.compareTo("ImageList")==0){ //---------------圖片捲軸
			// The order of precedence is introduction picture scroll, then introduction rotation
			// image, then the current whiteboard object; each introduction target is used once and
			// then cleared.
			if(introductionPictureScrollObject!=null && XFileNameList!=null){
				introductionPictureScrollObject.put("XFileNameList",XFileNameList);
				XFileNameList=null;
		        introductionPictureScrollObject=null;
			}else if(introductionRotationImageObject!=null && XFileNameList!=null){
				introductionRotationImageObject.put("XFileNameList",XFileNameList);
				XFileNameList=null;
				introductionRotationImageObject=null;
			}else if( XFileNameList!=null && whiteBoardObjectDictionary !=null ){
			    Log.d(DEV,"ADD XFileNameList Paser:"+whiteBoardObjectDictionary.get("FormatterType").toString()+" id:"+whiteBoardObjectDictionary.get("Identifier").toString());
			    whiteBoardObjectDictionary.put("XFileNameList", XFileNameList); 
		        XFileNameList=null;
			}
		}else if(fullName.compareTo("RectList")==0){
			// rectList is not cleared here, and the next RectList start replaces it.
			if(rectList!=null && whiteBoardObjectDictionary!=null)whiteBoardObjectDictionary.put("RectList", rectList);
		}else if(fullName.compareTo("EventList")==0){
			 // Only the first trigger is stored, on the whiteboard object if one is current and
			 // otherwise on the interaction object.
			 if(eventList!=null && !eventList.isEmpty() && whiteBoardObjectDictionary!=null){
			     whiteBoardObjectDictionary.put("TriggerID", eventList.get(0));
			 }else if(eventList!=null && !eventList.isEmpty() && interactionObjectDictionary!=null){
			     interactionObjectDictionary.put("TriggerID", eventList.get(0));
			 }
		}else if(fullName.compareTo("FileLinks")==0){
		    // The slice receives the list only if FileLinks was opened; clearing it makes later
		    // Filelink elements route to CorrectFileLinksList.
		    if(FileLinksList!=null){
			    procedureSlice.setFileLinksList(FileLinksList);
			}
			FileLinksList=null;
		}else if(fullName.compareTo("CorrectFileLinks")==0){
		    if(CorrectFileLinksList!=null){
			    procedureSlice.setCorrectFileLinksList(CorrectFileLinksList);
			}
			CorrectFileLinksList=null;
		}else if(fullName.equals("MutableAnimationPictureObject")){ //---------------動態縮顯物件
			// Clearing this keeps the picture from being added again as a whiteboard object when
			// the enclosing WhiteboardObject ends.
			whiteBoardObjectDictionary=null;
		}else if(fullName.compareTo("WhiteboardObject")==0){ //----------------- 物件結束後-----
			// Held-open objects are added only now, after all nested lists have been attached to
			// them.
			if(whiteBoardObjectDictionary != null){
			   whiteBoardObjectDictionaryArray.add(whiteBoardObjectDictionary);
			   whiteBoardObjectDictionary=null;
			}
			if(interactionObjectDictionaryArray!=null && interactionObjectDictionary!=null){
			   interactionObjectDictionaryArray.add(interactionObjectDictionary);
			   interactionObjectDictionary=null;
			}
		}else if(fullName.compareTo("ProcedureSlice")==0){// 一張書頁結束----------------------------------------------
			// Text positions are given to the slice only if at least one was kept, and they are
			// cleared so the next slice starts empty.
			if (textPositionDictionaryArray != null && !textPositionDictionaryArray.isEmpty()){
			   procedureSlice.setTextPositionDictionaryArray(textPositionDictionaryArray);
		       procedureSlice.setTextPositionDictionaryArrayAttribute(textPositionDictionaryArrayAttribute);
			}
			textPositionDictionaryArray=null;
		}else if(fullName.compareTo("Group")==0){// 組合清單
		    // A Group is recorded only inside an InteractionObjectGroupList.
		    if(interactionObjectGroupList!=null){
			    interactionObjectGroupList.add(groupDictionary);
			    groupDictionary=null;
			}
		}else if(fullName.equals("IntroductionObjectList")){
		    // Returns introduction nesting to the top level for any later IntroductionObject.
		    introductionObjectLevel =-1;
		}
		
		
	}
	 
	/**
	 * Builds a map keyed by qualified attribute name with string values; an element with no
	 * attributes yields an empty map.
	 */
	private HashMap<String,Object> attributeToHashMap(Attributes attributes){
		HashMap<String,Object> dictionary=new HashMap<String,Object>();
		for(short  i=0 ;i<attributes.getLength();i++){
			dictionary.put(attributes.getQName(i), attributes.getValue(i));
		}
		return dictionary;
	}
	
	/**
	 * Produces the same mapping as attributeToHashMap.
	 */
	private HashMap<String,Object> attributeToHashTableReturnHashMap(Attributes attributes){
		HashMap<String,Object> dictionary=new HashMap<String,Object>();
		for(short  i=0 ;i<attributes.getLength();i++){
			dictionary.put(attributes.getQName(i), attributes.getValue(i));
		}
		return dictionary;
	}
	
	/**
	 * Keeps only the left and top attributes; all others are discarded.
	 */
	private HashMap<String,Object> PDFTextattributeToHashTable(Attributes attributes){
		HashMap<String,Object> dictionary=new HashMap<String,Object>();
		for(short  i=0 ;i<attributes.getLength();i++){
			if(attributes.getQName(i).equals("left")||attributes.getQName(i).equals("top"))
			   dictionary.put(attributes.getQName(i), attributes.getValue(i));
		}
		return dictionary;
	}
	
    /**
     * Returns the live list, not a copy, so release() empties lists that callers already hold.
     */
    public  List<GeneralProcedureSlice> getProcedureSliceList(){
		return ProcedureSliceList;
	}


	public HashMap<String,String> getWatermarkImageHashMap(){
		return watermarkImageHashMap;
	}
	public HashMap<String,String> getThumbnailList(){
		return thumbnail;
	}
	public String getEndTrail(){
		return endTrail;
	}
	public String getWatermark(){
		return Watermark;
	}
	public String getWatermarkType(){
		return WatermarkType;
	}
	public String getWatermarkHorizontalAlignment(){
		return WatermarkHorizontalAlignment;
	}
	public String getWatermarkVerticalAlignment(){
		return WatermarkVerticalAlignment;
	}
	public String getCenterWatermark(){
		return CenterWatermark;
	}
	public String getBackgroundMusicFileName(){
		return BackgroundMusicFileName;
	}
	public Float getBackgroundMusicVolume(){
		return BackgroundMusicVolume;
	}
	public String getOSVersion(){
		return osVersion;
	}
	public HashMap<String,Object> getExamInfoDictionary(){
		return examInfoDictionary;
	}
	public String getPageTurnMode(){
		return pageTurnMode;
	}
	public int getMotherBoardWidth(){
		return motherBoardWidth;
	}
	public int getMotherBoardHeight(){
		return motherBoardHeight;
	}
	public String getCanCheckExpire(){
		return canCheckExpire;
	}
	public String getCSIM(){
		return CSIM;
	}
	public String getReadingDueDay(){
		return readingDueDay;
	}
	public String getDaysToEvaluate(){
		return daysToEvaluate;
	}
	public void setIdentifier(String Identifier){
		this.Identifier=Identifier;
	}
	public String getIdentifier(){
		return Identifier;
	}
	public boolean getAutoPlayAtStar(){
		return AutoPlayAtStar;
	}
	/**
	 * Becomes true once any TextPosition is parsed with search enabled and is never reset.
	 */
	public boolean hasTextPositionDictionary(){
		return textPositionDictionary!=null;
	}
	public void setVersion(String Version){
		this.Version = Version;
	}
	public String getVersion(){
		return Version;
	}
	public String getOperationRecordVersion(){
		return OperationRecordVersion;
	}
	public void seteBookDoorLock(String eBookDoorLock){
		this.eBookDoorLock= eBookDoorLock;
	}
	public String geteBookDoorLock(){
		return eBookDoorLock;
	}
    /**
     * Stores the value as given, without the zero-to-one adjustment applied during parsing.
     */
    public void setErrorCount(int count){
    	this.ErrorCount= count;
    }
    public int getErrorCount(){
    	return ErrorCount;
    }
	public void setAutoplaybgmusic(boolean autoplaybgmusic){
		this.autoplaybgmusic = autoplaybgmusic;
	}
	public boolean isAutoplaybgmusic(){
		return autoplaybgmusic;
	}
	/**
	 * Empties and drops the slice list, so getProcedureSliceList returns null afterwards.
	 */
	public void release(){
		if(ProcedureSliceList !=null){
			ProcedureSliceList.clear();
			ProcedureSliceList=null;
		}
			
		
	}

}
