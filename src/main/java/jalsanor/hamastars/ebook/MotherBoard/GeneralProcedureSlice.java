/*
 * Wraps one procedure slice of the book: it parses the slice's settings dictionary, builds a
 * MotherBoard view from the stored dictionaries, and runs the quiz logic for the interaction
 * objects that the board returns. The expected order is the setters first, then one of the initial
 * methods, which build the board once and set isLoaded, and then taps arriving through
 * verifyOperation, verifyOperation2 or verifyGroupOperation. Those feed correct and error, which
 * update the shared counters, write RecordData into recordDictionary through recordOperation, and
 * choose the feedback: a message dialog, a linked picture or video, a hint, or a timer to the next
 * page. Much of the branching reads shared state on Main.controller, such as play mode, the record
 * states and the current slice. release, releaseWhiteboardObject, releaseAllList and clearAllList
 * undo the build to different depths.
 */
package jalsanor.hamastars.ebook.MotherBoard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jalsanor.hamastars.ebook.GroupQuestion.GroupExamData;
import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.InteractionObject.ConnectorObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveInputRectangleObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.InteractionObject.LimitedRangeObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Interface.ProcedureSlice;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MessageDialog.CorrectMessage;
import jalsanor.hamastars.ebook.MessageDialog.ErrorMessage;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.Record.RecordData;
import jalsanor.hamastars.ebook.Text.RichTextFormatDecoder;
import jalsanor.hamastars.ebook.TinCan.QuizzeJsonObject;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationGroup;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileExportData;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlayMode;
import jalsanor.hamastars.ebook.utility.GlobalSetting.RecordState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.RecordStateAnswer;

public class GeneralProcedureSlice implements ProcedureSlice {
	/**
	 * Tag used for this class's log output.
	 */
	String DEV = "GeneralProcedureSlice";

	/**
	 * Position of this slice in the book. In double-page exam mode its parity picks the page half:
	 * odd is left, even is right. It is also sent as the message what for background-load notices.
	 */
	public int					sliceIndex ;
	public MotherBoard			motherboard ;
	/**
	 * Raw settings of the slice. setProcedureSliceDictionary reads every scalar setting from it,
	 * and correct checks it again for the IsCorrectAllToFeedback key.
	 */
	public HashMap<String, Object>		procedureSliceDictionary ;
	public HashMap<String, Object>		motherboardDictionary ;
	public HashMap<String, Object>		sectionDictionary ;
	/**
	 * These dictionaries are stored by the setters and passed unchanged to MotherBoard.initial;
	 * the slice itself reads only a few keys from them.
	 */
	public List<HashMap<String, Object>>	whiteboardObjectDictionaryArray ;
	public List<HashMap<String, Object>>	interactionObjectDictionaryArray ;
	public List<HashMap<String, Object>>	textPositionDictionaryArray ;
	public HashMap<String, Object>		textPositionDictionaryArrayAttribute ;

	/**
	 * Description of the objects the user added. save refills it from the board, so the next build
	 * recreates those objects.
	 */
	public List<HashMap<String, Object>>	userCreateObjectDictionaryArray ;
	/**
	 * File links for error feedback. In FileLink error mode, the Path of the last entry whose
	 * IsImmediatelyOpen is "1" is the one shown.
	 */
	private ArrayList<HashMap<String, Object>> FileLinksList;
	/**
	 * File links for correct feedback, chosen by the same last-matching-entry rule as the error
	 * list.
	 */
	private ArrayList<HashMap<String, Object>> correctFileLinksList;
	
	/**
	 * Objects returned by motherboard.initialInteractionObject. It is null until a full build, and
	 * every lookup, verify and hint method walks it.
	 */
	public List<InteractionObject>		interactionObjectList ;

	/**
	 * Recorded answers keyed by interaction object identifier. setProcedureSliceDictionary
	 * recreates it empty, recordOperation fills it, and the initial and reset paths read it back
	 * to restore object state.
	 */
	public HashMap<String, RecordData>	recordDictionary ;
	/**
	 * Group descriptions. Each is a map holding groupList, Name, Identifier and Record, and
	 * optionally GroupType; null means the slice has no groups.
	 */
	public ArrayList<Object>		interactionObjectGroupList ;

	public String procdureSliceType ;
	
	public CorrectMessage correctMessageDialog ;
	public ErrorMessage errorMessageDialog ;
	/**
	 * The counters start at 1 and are reset to 1 by the initial methods and resetInteraction.
	 * orderCorrectCount is the order index the next ordered tap must match, so with objects
	 * ordered 1, 2 and 3 the first valid tap is on order 1.
	 */
	public int correctCount ;
	public int orderCorrectCount ;
	/**
	 * errorCount also starts at 1, so the first error makes it 2. Both the hint cadence in error
	 * and the value uploaded to TinCan depend on that offset.
	 */
	public int errorCount ;
	public int intervalSecond ;
  
	public int	PlayBackgroundMusic ;
	public int	BackgroundMusicVolume ;
	/**
	 * -1 means no custom next slice. Any other value makes both goNextProcdureslice methods jump
	 * straight to that index.
	 */
	public int NextProcdureslice = -1 ;
	
	public String FormatterType ;
	
	/**
	 * Receives a FileExportData message when an already loaded slice is initialised again. It is
	 * also handed to each new MotherBoard.
	 */
	public Handler	loadBackgroundFinishHandler ;

	public String Description ;
	public String IsChapter = "0" ;
	public String correctMode ;
	public String errorMode ;
	public String errorNextProcedureSliceIndex ;
	
	/**
	 * True between a full build and release. The initial methods build only while it is false, and
	 * resetInteraction, restoreInteractionGroupState and updateTextLocationList do nothing while
	 * it is false.
	 */
	public boolean isLoaded = false ;
	
	/**
	 * With 1, correct feedback waits until isAllCorrect. With 0, a configured message is shown
	 * after each correct tap. Either value is honoured only when the settings dictionary contains
	 * the key.
	 */
	public int IsCorrectAllToFeedback = 1 ;
	
	public String sliceIdentifier ;
	
	/**
	 * Stays null unless the correct mode is BySelf or a non-empty global default applies.
	 */
	public String correctMessage = null ;
	public String errorMessage = null ;
	
	/**
	 * Kept as the raw setting strings, with "1" as the default.
	 */
	public String CanDrawCrossLine = "1" ;
	public String CanDrawTenLine = "1" ;
	
	
	/**
	 * Both flags become false for any present setting other than "1".
	 */
	public boolean SwipeToPrevSliceEnable = true ;
	public boolean SwipeToNextSliceEnable = true ;
	
	public AnimationGroup animationGroup = null ;
	
	public HashMap<String, String> draggedObjectInformation = null ;
	public HashMap<String, String> draggedObjectLocation = null ;
	/**
	 * Identifiers of objects answered wrong. restoreInteractionGroupState reads it in review mode
	 * for drag-drop slices without pictures, so it must be set before that path runs.
	 */
	public ArrayList<String> objectIDListWithWrongAnswer = null ;
	public HashMap<String, String> drawLineRelativeHashMap = null ;
	/**
	 * Input answer restored from the group exam store. In review mode the correct answer is
	 * appended to it when the answer was wrong.
	 */
	public String userAnswer = null ;
	/**
	 * Input answer written into each record. The verify methods set it to "Selected" before
	 * recording.
	 */
	public String answer = "" ;
	
	/**
	 * Picture dialog created once by callFileLinkPicture and then reused. startSync cancels it
	 * when a close message arrives.
	 */
	Dialog dialog ;
	ImageView dialogimgView ;
	
	/**
	 * The context is kept for building the board, the dialogs, the uploader and the video object.
	 */
	public GeneralProcedureSlice(Context _activity,int index) {
		activity = _activity ;
		sliceIndex = index ;
	}
	@SuppressWarnings("unchecked")
	public void setProcedureSliceDictionary(HashMap<String, Object> dic) {
		procedureSliceDictionary = dic ;
		// FormatterType, IntervalSeconds, PlayBackgroundMusic, BackgroundMusicVolume,
		// SliceIdentifier, CorrectMode and ErrorMode are read without a containsKey check, so the
		// dictionary must contain them. The numeric ones must parse as integers.
		FormatterType = procedureSliceDictionary.get("FormatterType").toString() ;
		intervalSecond = Integer.parseInt(procedureSliceDictionary.get("IntervalSeconds").toString()) ;
		PlayBackgroundMusic = Integer.parseInt(procedureSliceDictionary.get("PlayBackgroundMusic").toString()) ;
		BackgroundMusicVolume = Integer.parseInt(procedureSliceDictionary.get("BackgroundMusicVolume").toString()) ;
		// procdureSliceType takes the same value as FormatterType. startSync compares it, and the
		// board receives a copy at build time.
		procdureSliceType = procedureSliceDictionary.get("FormatterType").toString() ;
		if(procedureSliceDictionary.containsKey("CustomNextProcedureSliceIndex"))
			NextProcdureslice = Integer.parseInt(procedureSliceDictionary.get("CustomNextProcedureSliceIndex").toString()) ;
		
		if(procedureSliceDictionary.containsKey("OnErrorNextProcedureSliceindex")){
			errorNextProcedureSliceIndex = procedureSliceDictionary.get("OnErrorNextProcedureSliceindex").toString();
		}
		sliceIdentifier = procedureSliceDictionary.get("SliceIdentifier").toString() ;
		if(procedureSliceDictionary.containsKey("Description")) {
			Description = procedureSliceDictionary.get("Description").toString() ;
			// A blank description ("" or a single space) is kept as it is. Any other text must
			// hold a <Run>…</Run> pair, and only the first run's text survives: the start is the
			// first "<Run>" plus its 5 characters, so "<Run>Hello</Run>" becomes "Hello".
			if(Description.equals("") == false && Description.equals(" ") == false) {
				// Handle Rich Text
				Description = Description.substring(Description.indexOf("<Run>") + 5, Description.indexOf("</Run>")) ;
			}
		}
		if(procedureSliceDictionary.containsKey("IsChapter"))
			IsChapter = procedureSliceDictionary.get("IsChapter").toString() ;
		
		
		if(procedureSliceDictionary.containsKey("IsCorrectAllToFeedback"))
			IsCorrectAllToFeedback = Integer.parseInt(procedureSliceDictionary.get("IsCorrectAllToFeedback").toString()) ;
		
		// The correct message comes from CorrectMessageBySelf in BySelf mode, or from the
		// non-empty global default in Default mode. Any other mode leaves it null.
		correctMode = procedureSliceDictionary.get("CorrectMode").toString() ;
		if (correctMode.equals("BySelf")) {
			correctMessage = procedureSliceDictionary.get("CorrectMessageBySelf").toString() ;
		} else if (correctMode.equals("Default") && !GlobalSetting.DefaultCorrectMessageStr.equals("")) {
			correctMessage = GlobalSetting.DefaultCorrectMessageStr;
		}
		
		// An explicit DefaultErrorMessageStr entry is read first. It is then overwritten in
		// ErrorMessageBySelf mode, or in Default mode when the global default is non-empty.
		if(procedureSliceDictionary.containsKey("DefaultErrorMessageStr")){
			errorMessage = procedureSliceDictionary.get("DefaultErrorMessageStr").toString() ;
			Log.d("errorMessage", "errorMessage="+errorMessage) ;
		}
		
		errorMode = procedureSliceDictionary.get("ErrorMode").toString() ;
		if (errorMode.equals("ErrorMessageBySelf")) {
			errorMessage = procedureSliceDictionary.get("ErrorMessageBySelf").toString() ;
			Log.d("errorMessage", "errorMessage="+errorMessage) ;
		} else if (errorMode.equals("Default") && !GlobalSetting.DefaultErrorMessageStr.equals("")) {
			errorMessage = GlobalSetting.DefaultErrorMessageStr;
		}
		
		if(procedureSliceDictionary.containsKey("CanDrawCrossLine"))
			CanDrawCrossLine = procedureSliceDictionary.get("CanDrawCrossLine").toString() ;
		if(procedureSliceDictionary.containsKey("CanDrawTenLine"))
			CanDrawTenLine = procedureSliceDictionary.get("CanDrawTenLine").toString() ;

		// The record store is recreated here. So this setter must run before the build, which
		// hands recordDictionary to the board, and calling it again discards earlier records.
		recordDictionary = new HashMap<String, RecordData>();
		if(procedureSliceDictionary.containsKey("SwipeToPrevSliceEnable") ) {
			SwipeToPrevSliceEnable = procedureSliceDictionary.get("SwipeToPrevSliceEnable").toString().equals("1") ;
		}
		if(procedureSliceDictionary.containsKey("SwipeToNextSliceEnable")) {
			SwipeToNextSliceEnable = procedureSliceDictionary.get("SwipeToNextSliceEnable").toString().equals("1") ;
		}
	}
	
	public void setMotherboardDictionary(HashMap<String, Object> dic) {
		motherboardDictionary = dic ;
	}
	
	public void setSectionDictionary(HashMap<String, Object> dic) {
		sectionDictionary = dic ;
	}
	
	public void setTextPositionDictionaryArrayAttribute(HashMap<String, Object> dic) {
		textPositionDictionaryArrayAttribute = dic;
	}

	public void setWhiteboardObjectDictionaryArray(List<HashMap<String, Object>> list) {
		whiteboardObjectDictionaryArray = list ;
	}
	
	public void setInteractionObjectDictionaryArray(List<HashMap<String, Object>> list) {
		interactionObjectDictionaryArray = list ;
	}
	
	public void setTextPositionDictionaryArray(List<HashMap<String, Object>> list) {
		textPositionDictionaryArray = list ;
	}
	
	public void setUserCreateObjectDictionaryArray(List<HashMap<String, Object>> list) {
		userCreateObjectDictionaryArray = list ;
	}
	
	public String getDescription() {
		return Description ;
	}
	
	/**
	 * Returns the section's audio file only for image sections that declare one, and null
	 * otherwise. sectionDictionary must be set and must contain FormatterType.
	 */
	public String getAudioPath() {
		if(sectionDictionary.get("FormatterType").equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter") && sectionDictionary.containsKey("AudioFileName"))
			return sectionDictionary.get("AudioFileName").toString() ;
		else
			return null ;
	}
	
	@SuppressWarnings("unchecked")
	public String getSliceThumbnail() {
		// Drops the first five characters of the stored name, and names of five characters or
		// fewer give null. Example: a nine-character name yields its last four characters.
		String sliceThumbnail = null ;
		
		if(procedureSliceDictionary != null) {
			if(procedureSliceDictionary.containsKey("SliceThumbnail")) {
				String sliceThumbnailName = procedureSliceDictionary.get("SliceThumbnail").toString() ;
				if (sliceThumbnailName.length() > 5) {
					sliceThumbnail = sliceThumbnailName.substring(5) ;
				}

			}
		}
		return sliceThumbnail ;
	}
	
	
	
	public List<HashMap<String, Object>> getUserCreateObjectDictionaryArray() {
		return userCreateObjectDictionaryArray;
	}
	
	public int getInteractionObjectCount() {
		return (interactionObjectList != null) ? interactionObjectList.size() : 0 ;
	}
	
	/**
	 * The first call builds the board and resets interaction. Later calls only send
	 * loadBackgroundFinishHandler a FileExportData holding the board and its image path, so the
	 * section must be an ImageSection by then.
	 */
	public void initialWithOriginalImage(int currPageIndex){
		if (isLoaded == false) {
			Log.d("FileExport", sliceIndex +" isLoaded false");
			orderCorrectCount = 1 ;
			correctCount = 1 ;
			errorCount = 1 ;
			initialMotherBoard(currPageIndex) ;
			// isLoaded is set before resetInteraction because resetInteraction does nothing while
			// it is false.
			isLoaded = true ;
			
			resetInteraction();
		}
		else {
			if(loadBackgroundFinishHandler!=null){
				Log.d("FileExport", sliceIndex +" isLoaded true");
				Message m = new Message();
				// what carries the slice index so the handler can tell which slice reported.
				m.what = sliceIndex;
				m.obj = new FileExportData() ;
				((FileExportData) m.obj).motherBoard = motherboard;
				((FileExportData) m.obj).imagePath = ((ImageSection) (motherboard.section)).imagePath;
				loadBackgroundFinishHandler.sendMessage(m);
			}
		}
	}
	
	public void initial(int currPageIndex) {
		// With whole-whiteboard reloading, a loaded slice only rebuilds its objects on the
		// existing board. This pairs with releaseWhiteboardObject, which removes those objects but
		// keeps the board and isLoaded.
		if(Config.loadCurrentWhiteboardObjectEnable) {
			if (isLoaded == false) {
				orderCorrectCount = 1 ;
				correctCount = 1 ;
				errorCount = 1 ;
				initialMotherBoard(currPageIndex) ;
				isLoaded = true ;
				resetInteraction();
			} else {
				initialWhiteboardObject();
			}
		} else {
			if (isLoaded == false) {
				Log.d("FileExport", sliceIndex +" isLoaded false");

				orderCorrectCount = 1 ;
				correctCount = 1 ;
				errorCount = 1 ;
				initialMotherBoard(currPageIndex) ;
				isLoaded = true ;
				resetInteraction();
			}
			else {
				
				// Without that setting, a loaded slice is not rebuilt. It only reports its board,
				// section and image path to the handler, which requires an image section.
				if(loadBackgroundFinishHandler != null) {
					
					
					Log.d("FileExport", sliceIndex +" isLoaded true");
					Message m = new Message();
					m.what = sliceIndex;
					m.obj = new FileExportData() ;
					((FileExportData) m.obj).imageSection = (ImageSection) motherboard.section;
					((FileExportData) m.obj).motherBoard = motherboard;
					((FileExportData) m.obj).imagePath = ((ImageSection) (motherboard.section)).imagePath;
					loadBackgroundFinishHandler.sendMessage(m);
				}
			}
		}
	}
	
	/**
	 * Builds only the board and its section, without interaction, whiteboard or user objects.
	 * interactionObjectList is not assigned here, so it keeps its earlier value, which is null on
	 * a first load.
	 */
	public void initialWithoutWBObj(int currPageIndex) {
		if (isLoaded == false) {
			orderCorrectCount = 1 ;
			correctCount = 1 ;
			errorCount = 1 ;
			initialMotherBoardWithoutWBObj(currPageIndex) ;
			isLoaded = true ;
			resetInteraction();
		}
	}
	
	/**
	 * The board is sized from the container. With keep-scale on, both sides are multiplied by the
	 * container's scale ratio, so 1000×800 at ratio 1.5 becomes 1500×1200.
	 */
	public void initialMotherBoard(int page) {
		Log.d(DEV , "initialMotherBoard page "+page);
		motherboard = new MotherBoard(activity) ;
		motherboard.procdureSliceType = procdureSliceType;
		motherboard.loadBackgroundFinishHandler = loadBackgroundFinishHandler ;
		
		if(Config.turnPageKeepScaleEnable)
			motherboard.initial((int)(Main.controller.motherBoardContainer.getContainWidth() * Main.controller.motherBoardContainer.getScaleRatio()),
					(int)(Main.controller.motherBoardContainer.getContainHeight() * Main.controller.motherBoardContainer.getScaleRatio()),
					motherboardDictionary,
					sectionDictionary,
					interactionObjectDictionaryArray,
					whiteboardObjectDictionaryArray,
					userCreateObjectDictionaryArray,
					textPositionDictionaryArrayAttribute,
					recordDictionary,
					interactionObjectGroupList, page) ;
		else
			motherboard.initial(Main.controller.motherBoardContainer.getContainWidth(),
					Main.controller.motherBoardContainer.getContainHeight(),
					motherboardDictionary,
					sectionDictionary,
					interactionObjectDictionaryArray,
					whiteboardObjectDictionaryArray,
					userCreateObjectDictionaryArray,
					textPositionDictionaryArrayAttribute,
					recordDictionary,
					interactionObjectGroupList, page) ;
		// Text views for whiteboard objects are created only in the image-plus-scroll layout.
		if(Config.imageViewPlusScrollView)
			motherboard.initialWhiteBoardObjectTextView();
		// interactionObjectList must be filled before setInteractionObjectInteraction runs below.
		// Interaction objects are created first, then whiteboard objects, then user objects.
		interactionObjectList = motherboard.initialInteractionObject() ;

		motherboard.initialWhiteBoardObject() ;
		motherboard.initailUserCreateObject() ;
		
		// Layering runs only after all objects exist: connector lines are brought forward, then
		// adjustLayer orders the rest.
		setInteractionObjectInteraction() ;
		motherboard.setLinearBringToFront() ;
		motherboard.adjustLayer() ;
		// The slice's animation group is passed on only when the section is an image section.
		if(motherboard.section instanceof ImageSection)
		{
			((ImageSection) motherboard.section).animationGroup = animationGroup;
		}
		
		// Double-page modes give each board half the width. With keep-scale, 1500 becomes 750;
		// without it, a plain container width of 1000 becomes 500.
		if(Config.turnPageKeepScaleEnable)
		{
			if(Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam)
				motherboard.reScaling((int)((Main.controller.motherBoardContainer.getContainWidth() * Main.controller.motherBoardContainer.getScaleRatio()) / 2.0), (int)(Main.controller.motherBoardContainer.getContainHeight() * Main.controller.motherBoardContainer.getScaleRatio())) ;
			else
				motherboard.reScaling((int)(Main.controller.motherBoardContainer.getContainWidth() * Main.controller.motherBoardContainer.getScaleRatio()),(int)(Main.controller.motherBoardContainer.getContainHeight() * Main.controller.motherBoardContainer.getScaleRatio()));
		}
		else
		{
			if(Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam)
				motherboard.reScaling(Main.controller.motherBoardContainer.getContainWidth() / 2, Main.controller.motherBoardContainer.getContainHeight()) ;
			else
				motherboard.reScaling(Main.controller.motherBoardContainer.getContainWidth(), Main.controller.motherBoardContainer.getContainHeight()) ;
		}
		// loadAllFinish is called last, after every object exists and has been scaled.
		motherboard.loadAllFinish();
	}
	
	
	
	public void initialMotherBoardWithoutWBObj(int page) {
		motherboard = new MotherBoard(activity) ;
		motherboard.procdureSliceType = procdureSliceType;
		motherboard.loadBackgroundFinishHandler = loadBackgroundFinishHandler ;
		motherboard.initial(Main.controller.motherBoardContainer.getContainWidth(), Main.controller.motherBoardContainer.getContainHeight(),
					motherboardDictionary,
					sectionDictionary,
					interactionObjectDictionaryArray,
					whiteboardObjectDictionaryArray,
					userCreateObjectDictionaryArray,
					textPositionDictionaryArrayAttribute,
					recordDictionary,
					interactionObjectGroupList, 
					page) ;
			
		if(motherboard.section instanceof ImageSection)
			((ImageSection) motherboard.section).animationGroup = animationGroup;
		
	}

	/**
	 * Context given at construction; used for the board, the dialogs, the uploader and the video
	 * player.
	 */
	private Context activity;
	
	/**
	 * Rebuilds objects on the existing board after releaseWhiteboardObject, in the same order as
	 * initialMotherBoard. Unlike the full build, scaling here ignores the keep-scale ratio.
	 */
	public void initialWhiteboardObject(){
		interactionObjectList = motherboard.initialInteractionObject() ;

		motherboard.initialWhiteBoardObject() ;
		motherboard.initailUserCreateObject() ;
		
		setInteractionObjectInteraction() ;
		motherboard.setLinearBringToFront() ;
		motherboard.adjustLayer() ;
		if(Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam)
			motherboard.reScaling(Main.controller.motherBoardContainer.getContainWidth() / 2, Main.controller.motherBoardContainer.getContainHeight()) ;
		else
			motherboard.reScaling(Main.controller.motherBoardContainer.getContainWidth(), Main.controller.motherBoardContainer.getContainHeight()) ;
		Log.d("llll","initialWhiteboardObject ");
		// Layout and redraw are requested so the rebuilt objects appear without a new build.
		motherboard.requestLayout();
		motherboard.invalidate();
	}
	
	
	/**
	 * Pushes the current user-object list back into a live board, then re-layers and redraws it.
	 * Does nothing when there is no board.
	 */
	public void resetMotherboardUserCreateObjectDictionaryArray()
	{
		if(motherboard != null)
		{
			motherboard.initialUserCreateObjectDicArr(userCreateObjectDictionaryArray);
			motherboard.adjustLayer();
			motherboard.invalidate();
			motherboard.requestLayout();
		}
	}
	
	/**
	 * Starts each object's interaction. When operation recording is enabled and switched on for
	 * this page, it also restores recorded answers from recordDictionary.
	 */
	public void setInteractionObjectInteraction() {
		Log.d(DEV, "set InteractionObject Interaction") ;
		if(interactionObjectList != null) {
			Log.d(DEV, "interactionObjectList not null" + " " + " size=" + interactionObjectList.size()) ;
			for(int i = 0 ; i < interactionObjectList.size() ; i++) {
				interactionObjectList.get(i).initialInteraction() ;


				// In double-page exam mode each half has its own record state. An odd sliceIndex
				// such as 3 uses recordStateLeft; an even one such as 4 uses recordStateRight.
				if (Config.doubleCanExam && (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)) {
					boolean tempFlag = false ;
					if(sliceIndex % 2 == 1) {
						tempFlag = true ;
					} else {
						tempFlag = false ;
					}

					if(tempFlag) {
						// odd left
						if (Config.isOperationRecordBtnEnabled && Main.controller.recordStateLeft == RecordState.on) {
							Log.d(DEV, i + ": " + interactionObjectList.get(i).getIdentifier());
							if (recordDictionary.containsKey(interactionObjectList.get(i).getIdentifier())) {
								// Any object that has a record is marked correct, whatever the
								// recorded answer, and then given its saved state.
								interactionObjectList.get(i).setCorrect(true);
								interactionObjectList.get(i).setState(recordDictionary.get(interactionObjectList.get(i).getIdentifier()));
								Log.d(DEV, "Y GPS resetInteraction identifier=" + interactionObjectList.get(i).getIdentifier() +
										"  text=" + recordDictionary.get(interactionObjectList.get(i).getIdentifier()).InputAns);
							}
						}
					} else {
						// even right
						if (Config.isOperationRecordBtnEnabled && Main.controller.recordStateRight == RecordState.on) {
							Log.d(DEV, i + ": " + interactionObjectList.get(i).getIdentifier());
							if (recordDictionary.containsKey(interactionObjectList.get(i).getIdentifier())) {
								interactionObjectList.get(i).setCorrect(true);
								interactionObjectList.get(i).setState(recordDictionary.get(interactionObjectList.get(i).getIdentifier()));
								Log.d(DEV, "Y GPS resetInteraction identifier=" + interactionObjectList.get(i).getIdentifier() +
										"  text=" + recordDictionary.get(interactionObjectList.get(i).getIdentifier()).InputAns);
							}
						}
					}
				} else {
					if(Config.isOperationRecordBtnEnabled && Main.controller.recordState == RecordState.on) {
						Log.d(DEV, i + ": " + interactionObjectList.get(i).getIdentifier());
						if (recordDictionary.containsKey(interactionObjectList.get(i).getIdentifier())) {
							interactionObjectList.get(i).setCorrect(true);
							interactionObjectList.get(i).setState(recordDictionary.get(interactionObjectList.get(i).getIdentifier()));
							Log.d(DEV, "Y GPS resetInteraction identifier=" + interactionObjectList.get(i).getIdentifier() +
									"  text=" + recordDictionary.get(interactionObjectList.get(i).getIdentifier()).InputAns);
						}
					}
				}
			}

			
			// This loop only logs the record keys and changes nothing.
			if(Config.isOperationRecordBtnEnabled) {
				Set<String> allKey = recordDictionary.keySet();
				Iterator<String> iter = allKey.iterator();
				while(iter.hasNext()) { 
					Log.d(DEV, "record allKey: " + iter.next()) ;
				}
			}

		} else {
			Log.d(DEV, "interactionObjectList is null") ;
		}
	}

	/**
	 * The media, animation and object methods below forward to the board and need a built board.
	 * Only stopAnimation tolerates a missing one.
	 */
	public void stopMedia() {
		motherboard.stopMedia();
	}

	public void releaseVideo() {
		motherboard.releaseVideo();
	}
	
	public void releaseMedia() {
		motherboard.releaseMedia();
	}
	
	
	public void releaseAdditionalObject() {
		motherboard.releaseAdditionalObject();
		Log.d(DEV , "Release AdditionalObject at Page "+sliceIndex);
	}
	
	
	public void restoreObject() {
		motherboard.restoreObject();
	}
	
	public void releaseSearchObject() {
		motherboard.releaseSearchObject();
	}
	
	public void releaseIntroductionView() {
		motherboard.releaseIntroductionView();
	}
	
	public void releaseAdditionalFileObject(String identifier) {
		motherboard.releaseAdditionalFileObject(identifier);
	}
	
	public void releasePictureObject() {
		motherboard.releasePictureObject();
	}
	
	public void autoPlayMedia() {
		motherboard.autoPlayMedia();
	}

	public void autoPlayMovie(){
		motherboard.autoPlayMovie();
	}
	
	public void addExternalPicture(String path){
		motherboard.addExternalPicture(path);
	}
	
	public void addExternalVideo(String path){
		motherboard.addExternalVideo(path);
	}
	
	public void addAudioMemoObject(String path){
		motherboard.addAudioMemoObject(path);
	}
	
	/**
	 * Starts the shared background music player, but only while background music is globally
	 * enabled.
	 */
	public void startBackgroundMusic()
	{
		if(GlobalSetting.backgroundMusicEnable)
			Main.controller.backgroundMusicController.SoundPlayer.start() ;
	}
	
	public void playAnimation(){
		motherboard.playAnimation();
	}
	
	public void playAnimation(String animationSetIdentifierStr){
		motherboard.playAnimation(animationSetIdentifierStr);
	}
	
	public void playSkipAnimation(String animationSetIdentifierStr){
		motherboard.playSkipAnimation(animationSetIdentifierStr);
	}
	
	public void playAdditionalFileObject(ArrayList<String> additionalIdentifierStr){
		motherboard.playAdditionalFileObject(additionalIdentifierStr);
	}
	
    public boolean isAnimationPlaying(String animationSetIdentifierStr){
        return motherboard.isAnimationPlaying(animationSetIdentifierStr);
    }
	
	public void startAction(){
		motherboard.startAction();
	}

	public void stopAction(){
		motherboard.stopAction();
	}
	
	public void autoPlayAnimation(){
		motherboard.autoPlayAnimation();
	}
	
	public void autoStartMicrophone()
	{
		motherboard.autoStartMicrophone();
	}
	public void autoStartSensor(){
		motherboard.autoStartSensor();
	}
	public void playShakeAnimation(){
		motherboard.playShakeAnimation();
	}
	public void playBlowAnimation(){
		motherboard.playBlowAnimation();
	}
	/**
	 * A NullPointerException, such as one from a missing board, is ignored.
	 */
	public void stopAnimation(){
		try {
			motherboard.stopAnimation();
		}catch (NullPointerException ignored){					}
	}
	
	/**
	 * Does nothing when there are no interaction objects, so the board's own interaction is
	 * enabled only when at least one object exists. disableInteraction follows the same rule.
	 */
	public void enableInteraction() {
		Log.d(DEV, "enableInteraction sliceIndex=" + sliceIndex);
		if(interactionObjectList != null && interactionObjectList.size() > 0) {
			for(int i = 0 ; i < interactionObjectList.size() ; i++) {
				interactionObjectList.get(i).enableInteraction();
			}
			motherboard.enableInteraction();
		}
	}
	
	public void disableInteraction() {
		if(interactionObjectList != null && interactionObjectList.size() > 0) {
			for(int i = 0 ; i < interactionObjectList.size() ; i++) {
				interactionObjectList.get(i).disableInteraction();
			}
			motherboard.disableInteraction();
		}
	}
	
	/**
	 * Order matters here. User objects are saved into userCreateObjectDictionaryArray before media
	 * and views are released, so a later initial recreates them. The board is then detached from
	 * its parent, released and dropped, and isLoaded returns to false so the next initial builds
	 * from scratch.
	 */
	public void release() {
		if(isLoaded) {
			if(GlobalSetting.isEditBook)
				saveWB() ;
			save() ;
			releaseMedia() ;
			stopAnimation() ;
			if(correctMessageDialog != null) {
				correctMessageDialog.release() ;
				correctMessageDialog = null ;
			}
			// The board's parent must be a RelativeLayout, since it is cast to one to remove the
			// board.
			if(motherboard.getParent() != null)
				((RelativeLayout)motherboard.getParent()).removeView(motherboard) ;
			if(motherboard != null) {
				motherboard.release() ;
				motherboard = null ;
			}
			isLoaded = false ;
		}
	}
	
	/**
	 * Saves and releases media and whiteboard objects but keeps the board and isLoaded. That lets
	 * initial with whole-whiteboard reloading rebuild the objects on the same board.
	 */
	public void releaseWhiteboardObject() {
		if(isLoaded) {
			if(GlobalSetting.isEditBook)
				saveWB() ;
			save() ;
			releaseMedia() ;
			if(correctMessageDialog != null) {
				correctMessageDialog.release() ;
				correctMessageDialog = null ;
			}
			if(motherboard != null)
				motherboard.releaseWhiteboardObject() ;
		}
	}
	
	/**
	 * Drops references only. The collections themselves stay intact for any other holder, and
	 * isLoaded is not changed.
	 */
	public void releaseAllList() {
		procedureSliceDictionary = null ;
		motherboardDictionary = null ; 
		
		sectionDictionary = null ;
		whiteboardObjectDictionaryArray = null ; 
		interactionObjectDictionaryArray = null ; 
		textPositionDictionaryArray = null ; 
		textPositionDictionaryArrayAttribute = null ;
		userCreateObjectDictionaryArray = null ; 
		
		
		interactionObjectList = null ;
		recordDictionary = null ;
		interactionObjectGroupList = null ;
		
		motherboard = null ;
	}
	
	/**
	 * Empties the collections in place, so any caller sharing them sees them empty too. The first
	 * three dictionaries are cleared without null checks and must be set. The board is released,
	 * but the field keeps its reference.
	 */
	public void clearAllList() {
		procedureSliceDictionary.clear() ;
		motherboardDictionary.clear() ; 
		
		sectionDictionary.clear() ;
		if(whiteboardObjectDictionaryArray != null)
			whiteboardObjectDictionaryArray.clear() ; 

		if(interactionObjectDictionaryArray != null)
			interactionObjectDictionaryArray.clear() ; 

		if(textPositionDictionaryArray != null)
			textPositionDictionaryArray.clear() ; 

		if(textPositionDictionaryArrayAttribute != null)
			textPositionDictionaryArrayAttribute.clear() ;

		if(userCreateObjectDictionaryArray != null)
			userCreateObjectDictionaryArray.clear() ; 
		
		if(interactionObjectList != null)
			interactionObjectList.clear() ;
		
		if(recordDictionary != null)
			recordDictionary.clear() ;
		if(interactionObjectGroupList != null)
			interactionObjectGroupList.clear() ;
		
		if(motherboard != null)
			motherboard.release() ;
	}

	/**
	 * Replaces the user-object list with what the board reports, so a built board is required.
	 */
	public void save() {
		userCreateObjectDictionaryArray = motherboard.save() ;
	}
	
	public void saveWB() {
		motherboard.saveWB() ;
	}
	
	
	
	/**
	 * -1 means follow the normal page order.
	 */
	public void goNextProcdureslice() {
		if(NextProcdureslice == -1) {
			// Example: in double-page exam mode on slice 3, CurrentSlice becomes 4 and play
			// restarts if it was playing. nextPage is not called, so the even half of the same
			// spread becomes current.
			if(Config.doubleCanExam && (Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam) && Main.controller.CurrentSlice % 2 == 1) {
				// 如果開啟兩頁考試，而且現在顯示兩頁，且現在這頁是單數，就僅翻一頁
				Main.controller.CurrentSlice += 1 ;

				if(Main.controller.playState == GlobalSetting.PlayState.play) {
					Main.controller.play();
				}
			} else if(Main.controller.CurrentSlice + 1 < Main.controller.SliceCount) {
				Main.controller.nextPage();
			} else {
				Main.controller.mediaEventFunction.removeCallbacks();
			}
		} else {
			Main.controller.jumpPage(NextProcdureslice);
		}
	}
	
	/**
	 * Same as the method above, except the odd-slice test uses the given slice rather than
	 * CurrentSlice. The increment still applies to CurrentSlice.
	 */
	public void goNextProcdureslice(int slice) {
		Log.d("0430", "goNextProcdureslice: slice=" + slice) ;
		if(NextProcdureslice == -1) {
			if(Config.doubleCanExam && (Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam) && slice % 2 == 1) {
				// 如果開啟兩頁考試，而且現在顯示兩頁，且現在這頁是單數，就僅翻一頁
				Main.controller.CurrentSlice += 1 ;
				if(Main.controller.playState == GlobalSetting.PlayState.play) {
					Main.controller.play();
				}
			} else if(Main.controller.CurrentSlice + 1 < Main.controller.SliceCount) {
				Main.controller.nextPage();
			} else {
				Main.controller.mediaEventFunction.removeCallbacks();
			}
		} else {
			Main.controller.jumpPage(NextProcdureslice);
		}
	}
	
	/**
	 * Returns the first object whose order index equals order, or null when none does;
	 * getObjectAtOrder behaves the same. interactionObjectList must not be null.
	 */
	public InteractionObject getOrder(int order) {
		for(int i = 0 ; i < interactionObjectList.size() ; i++) {
			if(interactionObjectList.get(i).getOrderIndex() == order) {
				return interactionObjectList.get(i);
			}
		}
		return null ;
	}


	@SuppressWarnings("unchecked")
	public void restoreInteractionGroupState(int page, boolean isReviseMode){
		if(isLoaded) {
			// The board's extra connectors are reset and picture moving is turned off. Review mode
			// turns moving back on when saved picture locations exist.
			motherboard.resetPlusInteraction();
			motherboard.setPicMoveEnable(false);
			if(interactionObjectList != null) {
				HashMap<String, String> movingPictureLocationList = null ;
				HashMap<String, Object> interactionObjectListInThePage = (HashMap<String, Object>) GroupExamHandle.getAllProcduresliceInteractionObjectList().get("" + page) ;
				if(interactionObjectListInThePage != null){
					// Drag-drop slices restore connector lines and moved pictures. Other slices
					// restore a result for each object.
					if(this instanceof MouseDragDropProcedureSlice){
						if (interactionObjectListInThePage.containsKey("connectorList")) {
							drawLineRelativeHashMap = (HashMap<String, String>)interactionObjectListInThePage.get("connectorList");
							motherboard.setDrawLineRelativeTable(drawLineRelativeHashMap);
						}
						if (interactionObjectListInThePage.containsKey("movingPictureLocationList")) {
							movingPictureLocationList = (HashMap<String, String>)interactionObjectListInThePage.get("movingPictureLocationList");
						}
						for(int i = 0; i < interactionObjectList.size(); i++){
							// The picture test depends only on the list, so every object of a
							// slice takes the same branch.
							if(this.hasInteractiveTouchRectangleObjectWithPicture()){
								if(movingPictureLocationList != null && movingPictureLocationList.containsKey(interactionObjectList.get(i).getIdentifier())){
									InteractiveTouchRectangleObject tempInteractiveTouchRectangleObject = (InteractiveTouchRectangleObject)interactionObjectList.get(i);
										if(!isReviseMode)
										{
											// A saved location is four space-separated numbers,
											// such as "0.1 0.2 0.3 0.4", passed in that order to
											// setObjectLocationToLastestUserMovement.
											String[] temp = movingPictureLocationList.get(interactionObjectList.get(i).getIdentifier()).split(" ");
											tempInteractiveTouchRectangleObject.setObjectLocationToLastestUserMovement(
													Double.parseDouble(temp[0].trim()),
													Double.parseDouble(temp[1].trim()), 
													Double.parseDouble(temp[2].trim()), 
													Double.parseDouble(temp[3].trim()));
										}else
										{
											motherboard.setPicMoveEnable(true);
											String[] temp = movingPictureLocationList.get(interactionObjectList.get(i).getIdentifier()).split(" ");
											tempInteractiveTouchRectangleObject.setObjectLocationToLastestUserMovement(
													Double.parseDouble(temp[0].trim()),
													Double.parseDouble(temp[1].trim()), 
													Double.parseDouble(temp[2].trim()), 
													Double.parseDouble(temp[3].trim()));
											// A wrong picture object is added to the controller's
											// alpha list only once; the contains check prevents
											// duplicates.
											if(!tempInteractiveTouchRectangleObject.getCorrect() && !Main.controller.interactiveTouchRectangleAlphaObjectList.contains(tempInteractiveTouchRectangleObject.getIdentifier()+"")){
												Main.controller.interactiveTouchRectangleAlphaObjectList.add(tempInteractiveTouchRectangleObject.getIdentifier()+"");
											}
										}
								}
								if(interactionObjectList.get(i) instanceof ConnectorObject){
									if(!isReviseMode){
										if (interactionObjectListInThePage.containsKey(interactionObjectList.get(i).getIdentifier())) {
											// Values stored under object identifiers must be
											// Boolean, since they are cast and unboxed here.
											if((Boolean) interactionObjectListInThePage.get(interactionObjectList.get(i).getIdentifier()) == true){
												interactionObjectList.get(i).setCorrect(true);
											}
											else{
												interactionObjectList.get(i).setCorrect(false);
											}
										}
										((ConnectorObject)interactionObjectList.get(i)).isPic = true;
										interactionObjectList.get(i).hideHint();
									}else{
										interactionObjectList.get(i).disableInteraction();
										Main.controller.isDrawConnectorDisabled = true;
										
										// In review, a correct connector is drawn as a picture
										// without its hint, and a wrong one shows its hint
										// instead.
										if(interactionObjectList.get(i).getCorrect()){
											((ConnectorObject)interactionObjectList.get(i)).isPic = true;
											interactionObjectList.get(i).hideHint();
										}
										else{
											((ConnectorObject)interactionObjectList.get(i)).isPic = false;
											interactionObjectList.get(i).showHint();
										}
									}
								}else if(interactionObjectList.get(i) instanceof InteractiveTouchRectangleObject){
									if(!isReviseMode){
										if (interactionObjectListInThePage.containsKey(interactionObjectList.get(i).getIdentifier())) {
											if((Boolean) interactionObjectListInThePage.get(interactionObjectList.get(i).getIdentifier()) == true){
												interactionObjectList.get(i).setCorrect(true);
											}
											else{
												interactionObjectList.get(i).setCorrect(false);
											}
										}
									}else{
										Main.controller.isDrawConnectorDisabled = true;
										((View)interactionObjectList.get(i)).setOnTouchListener(null);
									}
								}
								interactionObjectList.get(i).hideCorrectIcon();
							}else{
								if(interactionObjectList.get(i) instanceof ConnectorObject){
									if(!isReviseMode){
										
										((ConnectorObject)interactionObjectList.get(i)).isPic = true;
										interactionObjectList.get(i).hideHint();
									}else{
										interactionObjectList.get(i).disableInteraction();
										Main.controller.isDrawConnectorDisabled = true;
										
										((ConnectorObject)interactionObjectList.get(i)).isPic = false;
										interactionObjectList.get(i).showHint();
									}
								}else if(interactionObjectList.get(i) instanceof InteractiveTouchRectangleObject){
									if(!isReviseMode){
										if (interactionObjectListInThePage.containsKey(interactionObjectList.get(i).getIdentifier())) {
											if((Boolean) interactionObjectListInThePage.get(interactionObjectList.get(i).getIdentifier()) == true){
												interactionObjectList.get(i).setCorrect(true);
											}
											else{
												interactionObjectList.get(i).setCorrect(false);
											}
										}
									}else{
										Main.controller.isDrawConnectorDisabled = true;
										((View)interactionObjectList.get(i)).setOnTouchListener(null);
										
										// objectIDListWithWrongAnswer must be set on this path,
										// since it is read without a null check.
										if(this.objectIDListWithWrongAnswer.contains(interactionObjectList.get(i).getIdentifier())){
											interactionObjectList.get(i).showWrongIcon();
										}
									}
								}
								interactionObjectList.get(i).hideCorrectIcon();
							}
							
						}
					}else{
						for(int i = 0; i < interactionObjectList.size(); i++){
							// Touch and limited-range objects are brought to the front so their
							// icons sit above other views.
							if(interactionObjectList.get(i) instanceof InteractiveTouchRectangleObject){
								((InteractiveTouchRectangleObject)interactionObjectList.get(i)).getParent().bringChildToFront(((View)interactionObjectList.get(i)));
							}else if(interactionObjectList.get(i) instanceof LimitedRangeObject){
								((LimitedRangeObject)interactionObjectList.get(i)).getParent().bringChildToFront(((View)interactionObjectList.get(i)));
							}
							if (interactionObjectListInThePage.containsKey(interactionObjectList.get(i).getIdentifier())) {
								if(interactionObjectList.get(i) instanceof InteractiveInputRectangleObject){
									// InputAnswer is a single value per page, so every input
									// object on the page restores the same text.
									if (interactionObjectListInThePage.containsKey("InputAnswer")) {
										userAnswer = (String)interactionObjectListInThePage.get("InputAnswer");
										if(!isReviseMode){
											if((Boolean) interactionObjectListInThePage.get(interactionObjectList.get(i).getIdentifier()) == true){
												interactionObjectList.get(i).setCorrect(true);
											}
											else{
												interactionObjectList.get(i).setCorrect(false);
											}
											if(userAnswer != null){
												((InteractiveInputRectangleObject)interactionObjectList.get(i)).restoreAnswer(userAnswer);
											}
										}else{
											interactionObjectList.get(i).disableInteraction();
											if(interactionObjectList.get(i).getCorrect()){
												if(userAnswer != null){
													((InteractiveInputRectangleObject)interactionObjectList.get(i)).restoreAnswer(userAnswer);
												}
											}else{
												if(userAnswer != null){
													interactionObjectList.get(i).showWrongIcon();
													// A wrong answer is shown with the correct one
													// appended: a user answer of "12" with correct
													// answer 15 becomes "12 Ans:15".
													userAnswer += " Ans:"+((InteractiveInputRectangleObject)interactionObjectList.get(i)).correctAnswer;
													((InteractiveInputRectangleObject)interactionObjectList.get(i)).restoreAnswer(userAnswer);
												}else{
													interactionObjectList.get(i).showHint();
													interactionObjectList.get(i).showWrongIcon();
												}
											}
										}
									}
								}else if((Boolean) interactionObjectListInThePage.get(interactionObjectList.get(i).getIdentifier()) == true){
									if(!isReviseMode){
										interactionObjectList.get(i).setCorrect(true);
										interactionObjectList.get(i).showCorrectIcon();
									}else{
										Main.controller.isDrawConnectorDisabled = true;
										interactionObjectList.get(i).disableInteraction();
										if(interactionObjectList.get(i) instanceof InteractiveTouchRectangleObject){
											if(interactionObjectList.get(i).getOrderIndex() > 0){
												interactionObjectList.get(i).showHint();
												((InteractiveTouchRectangleObject)interactionObjectList.get(i)).showCorrectAnswerOrderOfObject(Color.RED);
												interactionObjectList.get(i).showCorrectIcon();
											}
										}else if(interactionObjectList.get(i) instanceof LimitedRangeObject){
											interactionObjectList.get(i).showWrongIcon();
										}
									}
								}else{
									if(!isReviseMode){
										interactionObjectList.get(i).setCorrect(false);
									}else{
										Main.controller.isDrawConnectorDisabled = true;
										interactionObjectList.get(i).disableInteraction();
										if(interactionObjectList.get(i) instanceof InteractiveTouchRectangleObject){
											if(interactionObjectList.get(i).getOrderIndex() <= 0 ){
												interactionObjectList.get(i).showHint();
											}else{
												interactionObjectList.get(i).showHint();
												((InteractiveTouchRectangleObject)interactionObjectList.get(i)).showCorrectAnswerOrderOfObject(Color.YELLOW);
											}
										}
									}
								}
							}
						}
					}
				}else if(isReviseMode){
					for(int i = 0; i < interactionObjectList.size(); i++){
						interactionObjectList.get(i).disableInteraction();
						Main.controller.motherBoardTouchRectEventEnable = false ;
						Main.controller.isDrawConnectorDisabled = true;
						((View)interactionObjectList.get(i)).setOnTouchListener(null);
						if(interactionObjectList.get(i) instanceof InteractiveTouchRectangleObject)
							((InteractiveTouchRectangleObject)interactionObjectList.get(i)).getParent().bringChildToFront(((View)interactionObjectList.get(i)));
						else if(interactionObjectList.get(i) instanceof LimitedRangeObject)
							((LimitedRangeObject)interactionObjectList.get(i)).getParent().bringChildToFront(((View)interactionObjectList.get(i)));
						
						if(interactionObjectList.get(i) instanceof InteractiveTouchRectangleObject && !interactionObjectList.get(i).getCorrect()){
							// Drag-drop slices with pictures get nothing further here.
							if(this instanceof MouseDragDropProcedureSlice){
								if(this.hasInteractiveTouchRectangleObjectWithPicture()){
								}
							}else{
								if(interactionObjectList.get(i).getOrderIndex() <= 0){
									interactionObjectList.get(i).showHint();
								}else{
									interactionObjectList.get(i).showHint();
									((InteractiveTouchRectangleObject)interactionObjectList.get(i)).showCorrectAnswerOrderOfObject(Color.YELLOW);
								}
							}
						}
						if(interactionObjectList.get(i) instanceof ConnectorObject){
							((ConnectorObject)interactionObjectList.get(i)).isPic = false;
							interactionObjectList.get(i).showHint();
						}
						
						if(interactionObjectList.get(i) instanceof InteractiveInputRectangleObject){
							interactionObjectList.get(i).showHint();
							interactionObjectList.get(i).showWrongIcon();
						}
					}
				}
				
				// The board is redrawn once after all objects have changed.
				motherboard.invalidate();
			}
		}
	}
	
	/**
	 * True as soon as one touch rectangle has a picture; false for a null or empty list.
	 */
	public boolean hasInteractiveTouchRectangleObjectWithPicture(){

		if(interactionObjectList != null){
			for(int i = 0; i < this.interactionObjectList.size(); i ++){
				InteractionObject target = this.interactionObjectList.get(i);
				if(target instanceof InteractiveTouchRectangleObject){
					if(((InteractiveTouchRectangleObject)target).hasPicture){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Resets the counters to 1 and clears each object's hint and correct flag, then decides its
	 * icons. With recording disabled or off, icons are hidden and the picture is restored through
	 * replyPicture; with recording on, recorded objects get their saved state. When showing wrong
	 * questions with recording off and answers shown, recorded objects show the correct-answer
	 * icon, plus the correct icon when the answer was "Y".
	 */
	public void resetInteraction() {
		if(isLoaded) {
			correctCount = 1 ;
			errorCount = 1 ;
			orderCorrectCount = 1 ;
			motherboard.resetPlusInteraction();
			if(interactionObjectList != null) {
				
				for(int i = 0 ; i < interactionObjectList.size() ; i++) {
					interactionObjectList.get(i).hideHint() ;
					interactionObjectList.get(i).setCorrect(false) ;

					if (Config.isOperationRecordBtnEnabled) {


						if (Config.opRecordShowWrongQuestion) {


							if (Main.controller.recordState == RecordState.on) {
								Log.d(DEV, "RecordState.on");
								if (recordDictionary.containsKey(interactionObjectList.get(i).getIdentifier())) {
									interactionObjectList.get(i).setState(recordDictionary.get(interactionObjectList.get(i).getIdentifier()));
								} else {
									interactionObjectList.get(i).hideCorrectIcon();
									interactionObjectList.get(i).hideCorrectAnswerIcon();
									interactionObjectList.get(i).replyPicture();
								}
							} else {
								Log.d(DEV, "RecordState.off");


								if (Main.controller.recordStateAnswer == RecordStateAnswer.show) {
									Log.d(DEV, "Main.controller.recordStateAnswer show");
									if (recordDictionary.containsKey(interactionObjectList.get(i).getIdentifier())) {


										RecordData recordData = recordDictionary.get(interactionObjectList.get(i).getIdentifier());
										// Limited-range objects only ever get the correct-answer
										// icon in this branch.
										if (!interactionObjectList.get(i).getFormatterType().equals("Hamastar.AddIns.Whiteboard.LimitedRangeObjectFormatter")) {

											if (recordData.Answer.equals("Y")) {
												Log.d("resetInteraction", "4");
												interactionObjectList.get(i).showCorrectAnswerIcon();
												interactionObjectList.get(i).showCorrectIcon();
											} else {
													Log.d("resetInteraction", "3");
													interactionObjectList.get(i).setState(recordDictionary.get(interactionObjectList.get(i).getIdentifier()));
													interactionObjectList.get(i).showCorrectAnswerIcon();
											}


										} else {
											Log.d("resetInteraction", "5");
											interactionObjectList.get(i).showCorrectAnswerIcon();
										}

									} else {
										if (!interactionObjectList.get(i).getFormatterType().equals("Hamastar.AddIns.Whiteboard.LimitedRangeObjectFormatter")) {
											// An unrecorded object shows the correct-answer icon
											// in a leader exam with random questions, and the
											// correct icon otherwise.
											if (Config.isLeaderExam && GlobalSetting.isRandomQuestion) {
												Log.d("resetInteraction", "6");
												interactionObjectList.get(i).showCorrectAnswerIcon();
											} else {
												Log.d("resetInteraction", "7");
												interactionObjectList.get(i).showCorrectIcon();
											}
										}
									}
								} else {
									Log.d(DEV, "Main.controller.recordStateAnswer =" + Main.controller.recordStateAnswer);
									if (recordDictionary.containsKey(interactionObjectList.get(i).getIdentifier())) {
										Log.d("resetInteraction", "8");
										interactionObjectList.get(i).setState(recordDictionary.get(interactionObjectList.get(i).getIdentifier()));
									} else {
										Log.d("resetInteraction", "9");
										interactionObjectList.get(i).hideCorrectIcon();
										interactionObjectList.get(i).hideCorrectAnswerIcon();
										interactionObjectList.get(i).replyPicture();
									}
								}
							}


						} else {
							if (Main.controller.recordState == RecordState.on) {
								if (recordDictionary.containsKey(interactionObjectList.get(i).getIdentifier())) {
									interactionObjectList.get(i).setState(recordDictionary.get(interactionObjectList.get(i).getIdentifier()));
								} else {
									interactionObjectList.get(i).hideCorrectIcon();
									interactionObjectList.get(i).replyPicture();
								}
							} else {
								interactionObjectList.get(i).hideCorrectIcon();
								interactionObjectList.get(i).replyPicture();
							}
						}
					} else {
						interactionObjectList.get(i).hideCorrectIcon();
						interactionObjectList.get(i).replyPicture();
					}

				}
			}
		}
	}
	
	/**
	 * Removes one record; an unknown ID is ignored.
	 */
	public void removeRecodByID(String ID){
		if(recordDictionary.containsKey(ID)){
			Log.d("LimitedRangeObject", "removeRecodByID identifier="+ID);
			recordDictionary.remove(ID);
		}
	}
	
	/**
	 * Linear search by identifier that returns null when nothing matches. interactionObjectList
	 * must not be null.
	 */
	public InteractionObject getInteractionObject(String string) {
		for(int i = 0 ; i < interactionObjectList.size() ; i++) {
			if(interactionObjectList.get(i).getIdentifier().equals(string)) {
				return interactionObjectList.get(i) ;
			}
		}
		return null ;
	}
	
	public InteractionObject getObjectAtOrder(int order) {
		for(int i = 0 ; i < interactionObjectList.size() ; i++) {
			if(interactionObjectList.get(i).getOrderIndex() == order) {
				return interactionObjectList.get(i) ;
			}
		}
		return null ;
	}
	
	/**
	 * Name of the last object handled; recordOperation writes it into each record.
	 */
	String KeyName = "" ;
	/**
	 * Counts objects of the two touch rectangle formatter types, whether or not they are currently
	 * correct.
	 */
	public int getCorrectInteractionObjectCount() {
		int count = 0 ;
		for(int i = 0 ; i < interactionObjectList.size() ; i++) {
			String type = interactionObjectList.get(i).getFormatterType();
			if(type.equals("Hamastar.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter")
				|| type.equals("Hamastar.AddIns.Whiteboard.TouchRectangleObjectFormatter")){
				count++ ;
			}
		}
		return count ;
	}
		
	/**
	 * Checks a tap on the object with identifier ID, where null means a tap outside every object.
	 * Returns false only when ID names no object. Group exams are handled by verifyGroupOperation
	 * instead.
	 */
	public boolean verifyOperation(String ID) {
		Log.d("LimitedRangeObject", "verify操作");
		
		if(GroupExamHandle.getIsExam()) {
			return verifyGroupOperation(ID) ;
		} else {
			hideHint() ;
			boolean correct = false ;
			boolean validRec = false ;
			InteractionObject targetObject = null ;
			Log.d("LimitedRangeObject","identifier="+ID);
			boolean gethasLimitedObject = false ;
			// Kept because, with validCorrectAndErrorRectangle on, a tap that hits neither a touch
			// rectangle nor a limited range counts as an error only when the board has no
			// limited-range object.
			if(motherboard.gethasLimitedObject()) {
				gethasLimitedObject = true ;
				Log.d("LimitedRangeObject","有LimitedObject");
			} else {
				Log.d("LimitedRangeObject","沒LimitedObject");
			}	
			if(ID != null) {
				if(Config.isLeaderExam && GlobalSetting.isRandomQuestion) {
					Main.controller.updateThumbnailViewByClick() ;
				}
				targetObject = getInteractionObject(ID) ;
				if (targetObject == null)
					return false;
				setKeyName(targetObject.getName()) ;

				// In this mode, tapping a limited-range object is always an error.
				if(Config.validCorrectAndErrorRectangle && targetObject.getFormatterType().equals("Hamastar.AddIns.Whiteboard.LimitedRangeObjectFormatter")){
					correct = false;
					validRec = true;
					String errorMessage = ((LimitedRangeObject)targetObject).errorMessage;
					Log.d("LimitedRangeObject","點選區域位於LimitedRangeObject");
				}else {
					// Ordered objects must be tapped in sequence. With orders 1, 2 and 3 and
					// orderCorrectCount at 1, tapping order 2 is an error, while tapping order 1
					// is correct and moves the count to 2.
					if(targetObject.getOrderIndex() > 0) {
						Log.d("LimitedRangeObject","targetObject.getOrderIndex() > 0   orderCorrectCount="+orderCorrectCount);
						if (getObjectAtOrder(orderCorrectCount) != null && getObjectAtOrder(orderCorrectCount).equals(targetObject)) {
							if (Config.validCorrectAndErrorRectangle) {
								String type = targetObject.getFormatterType();
								if (type.equals("Hamastar.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter") || type.equals("Hamastar.AddIns.Whiteboard.TouchRectangleObjectFormatter")) {
									correct = true;
									validRec = true;
									Log.d("LimitedRangeObject", "點選區域位於InteractiveTouchRangeObject");
								} else {
									validRec = false;
									Log.d("LimitedRangeObject", "點選區域位於外部");
								}
							} else {
								correct = true;
							}
						} else {
							Log.d("LimitedRangeObject","targetObject.getOrderIndex() ="+targetObject.getOrderIndex()+"   orderCorrectCount="+orderCorrectCount);
							correct = false ;
							validRec = true;
						}
					} else {
						// An unordered object already marked correct leaves correct false, so
						// tapping it again is handled as not correct.
						Log.d("LimitedRangeObject","targetObject.getOrderIndex() <= 0");
						if(interactionObjectList != null) {
							for(InteractionObject obj : interactionObjectList) {
								if(obj.equals(targetObject) && obj.getOrderIndex() < 1 && obj.getCorrect() == false) {
									if (Config.validCorrectAndErrorRectangle) {
										String type = targetObject.getFormatterType();
										if(type.equals("Hamastar.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter") || type.equals("Hamastar.AddIns.Whiteboard.TouchRectangleObjectFormatter")){
											correct = true;
											validRec = true;
											Log.d("LimitedRangeObject","點選區域位於InteractiveTouchRangeObject");
										}else{
											validRec = false;
											Log.d("LimitedRangeObject","點選區域位於外部");
										}
									} else {
										correct = true;
									}
									break ;
								}
							}
						}
					}
				}


				// The answer text stored in the record is "Selected".
				setInputAns("Selected") ;
				// In a single-choice group, the other members lose their icons and records so only
				// the latest choice remains. isSameGroup never pairs the tapped object with
				// itself, so it keeps its own state.
				if(isSingleChoiceGroupByObjID(ID)) {
					for(InteractionObject obj : interactionObjectList) {
						if(isSameGroup(ID, obj)) {
							Log.d("opop", "點選ID="+ID+"  物件ID="+obj.getIdentifier());
							obj.hideCorrectIcon() ;
							obj.hideCorrectAnswerIcon() ;
							if(recordDictionary != null)
								recordDictionary.remove(obj.getIdentifier()) ;
						}
					}
				}
			} else {
				// A tap outside all objects counts as an error unless the board has a
				// limited-range object.
				if(!motherboard.gethasLimitedObject()) {
					validRec = true;
					Log.d("LimitedRangeObject", "點選區域位於外部");
				}else{
					Log.d("LimitedRangeObject", "點選");
				}
			}
			if(Config.validCorrectAndErrorRectangle){
				if(validRec){
					if(correct){
						// A repeat tap on an already correct object returns early without counting
						// it again.
						if(targetObject.getCorrect() == true) { return true ; }
						correctCount++ ;
						if(targetObject.getOrderIndex() > 0)
							orderCorrectCount++ ;
						// In a leader exam with random questions, the answer icons are swapped
						// directly and the object is not marked correct.
						if(GlobalSetting.isRandomQuestion && Config.isLeaderExam) {
							try {
								((InteractiveTouchRectangleObject)targetObject).answerCorrectIcon.setVisibility(View.VISIBLE) ;
								((InteractiveTouchRectangleObject)targetObject).answerCorrectIcon.bringToFront() ;
								((InteractiveTouchRectangleObject)targetObject).answerIcon.setVisibility(View.INVISIBLE) ;
							} catch (ClassCastException e) {
								Log.e(DEV, "verifyOperation ClassCastException " + e.toString()) ;
							}
						} else {
							targetObject.showCorrectIcon() ;
						}

						if(!GlobalSetting.isRandomQuestion || !Config.isLeaderExam)
							targetObject.setCorrect(true) ;

						// Action 1 makes any TinCan upload use the General type.
						correct(ID,1) ;
					}else{
						error(ID,null) ;
					}

				}else {
					if(!gethasLimitedObject){
						error(ID,null) ;
					}

				}
			}else{
				if(correct) {
					if(targetObject.getCorrect() == true) { return true ; }
					correctCount++ ;
					if(targetObject.getOrderIndex() > 0)
						orderCorrectCount++ ;
					targetObject.showCorrectIcon() ;
					targetObject.setCorrect(true) ;
					correct(ID,1) ;
				} else {
					error(ID,null) ;
				}
			}

			return true ;
		}
	}
	
	/**
	 * Group exam variant: each tap toggles the object's answer icon and correct flag. When
	 * bindGroupList finds group data, it also updates that data's object lists and score. Returns
	 * false only when ID names no object, and nothing changes unless validCorrectAndErrorRectangle
	 * is on.
	 */
	public boolean verifyGroupOperation(String ID) {
		hideHint() ;
		if(ID != null) {
			InteractionObject targetObject = getInteractionObject(ID) ;
			if(targetObject == null)
				return false ;
			setKeyName(targetObject.getName()) ;
			GroupExamData groupExamData = GroupExamHandle.bindGroupList(Main.controller.CurrentSlice, interactionObjectGroupList, ID) ;
			if(groupExamData != null) {
				
				if(Config.validCorrectAndErrorRectangle){
					if(targetObject.getFormatterType().equals("Hamastar.AddIns.Whiteboard.LimitedRangeObjectFormatter")) {
						((LimitedRangeObject)targetObject).getParent().bringChildToFront((View)targetObject);
						
						// A visible icon means the object is selected. A tap clears it and removes
						// the ID from the wrong list; otherwise the object is selected and the ID
						// is added.
						if(((LimitedRangeObject)targetObject).answerIcon.getVisibility() == View.VISIBLE) {
							((LimitedRangeObject)targetObject).answerIcon.setVisibility(View.INVISIBLE) ;
							((LimitedRangeObject)targetObject).setCorrect(false) ;
							groupExamData.wrongObjectList.remove(ID) ;
						} else {
							((LimitedRangeObject)targetObject).answerIcon.setVisibility(View.VISIBLE) ;
							((LimitedRangeObject)targetObject).setCorrect(true) ;
							groupExamData.wrongObjectList.add(ID) ;
						}
					}else {
						((InteractiveTouchRectangleObject)targetObject).getParent().bringChildToFront((View)targetObject);
						
						// Touch rectangles toggle the same way but update the correct list
						// instead.
						if(((InteractiveTouchRectangleObject)targetObject).answerIcon.getVisibility() == View.VISIBLE) {
							((InteractiveTouchRectangleObject)targetObject).answerIcon.setVisibility(View.INVISIBLE) ;
							((InteractiveTouchRectangleObject)targetObject).setCorrect(false) ;
							groupExamData.correctObjectList.remove(ID) ;
						} else {
							((InteractiveTouchRectangleObject)targetObject).answerIcon.setVisibility(View.VISIBLE) ;
							((InteractiveTouchRectangleObject)targetObject).setCorrect(true) ;
							groupExamData.correctObjectList.add(ID) ;
						}
					}
					// In a single-choice group, the other members are cleared before the
					// single-choice score is computed.
					if(isSingleChoiceGroupByObjID(ID)) {
						for(InteractionObject obj : interactionObjectList) {
							if(isSameGroup(ID, obj)) {
								DebugMessage.informationLog(DEV, "verifyGroupOperation", "點選ID="+ID+"  物件ID="+obj.getIdentifier());
								obj.hideCorrectIcon() ;
								obj.hideCorrectAnswerIcon() ;
								obj.setCorrect(false) ;
							}
						}
						GroupExamHandle.calculateSingleChoiceExamScore(groupExamData, targetObject);
					}else {
						// The group's touch rectangle IDs are collected once and cached on the
						// group data.
						if(groupExamData.correctRectIDList == null) {
							groupExamData.correctRectIDList = new ArrayList<String>() ;
							ArrayList<String> targetGroupList = GroupExamHandle.findGroupArrayList(interactionObjectGroupList, ID) ;
							InteractionObject tempObject = null ;
							for(int i = 0 ; i < targetGroupList.size() ; i++) {
								tempObject = getInteractionObject(targetGroupList.get(i)) ;
								if(tempObject instanceof InteractiveTouchRectangleObject) {
									groupExamData.correctRectIDList.add(tempObject.getIdentifier()) ;
								}
							}
						}

						// Ordering is judged from the tapped object: an order index above 0
						// enables it.
						if(targetObject.getOrderIndex() > 0) {
							groupExamData.isOrderEnabled = true ;
						} else {
							groupExamData.isOrderEnabled = false ;
						}
						GroupExamHandle.calculateMultiScore(interactionObjectList, groupExamData, targetObject) ;
					}
				}
			}else {
				//答題錯誤
				if(Config.validCorrectAndErrorRectangle){
					// Without group data the tap still toggles the icon and the flag, but no list
					// or score is updated.
					if(targetObject.getFormatterType().equals("Hamastar.AddIns.Whiteboard.LimitedRangeObjectFormatter")) {
						((LimitedRangeObject)targetObject).getParent().bringChildToFront((View)targetObject);
						
						if(((LimitedRangeObject)targetObject).answerIcon.getVisibility() == View.VISIBLE) {
							((LimitedRangeObject)targetObject).answerIcon.setVisibility(View.INVISIBLE) ;
							((LimitedRangeObject)targetObject).setCorrect(false) ;
						} else {
							((LimitedRangeObject)targetObject).answerIcon.setVisibility(View.VISIBLE) ;
							((LimitedRangeObject)targetObject).setCorrect(true) ;
						}
					}else {
						((InteractiveTouchRectangleObject)targetObject).getParent().bringChildToFront((View)targetObject);
						
						if(((InteractiveTouchRectangleObject)targetObject).answerIcon.getVisibility() == View.VISIBLE) {
							((InteractiveTouchRectangleObject)targetObject).answerIcon.setVisibility(View.INVISIBLE) ;
							((InteractiveTouchRectangleObject)targetObject).setCorrect(false) ;
						} else {
							((InteractiveTouchRectangleObject)targetObject).answerIcon.setVisibility(View.VISIBLE) ;
							((InteractiveTouchRectangleObject)targetObject).setCorrect(true) ;
						}
					}
				}
			}
		}
		
		return true ;
	}
	
	/**
	 * The message is the index, identifier and text joined by commas, such as
	 * "4,S1,CLOSE_ERROR_MESSAGE_WINDOW". It is sent only while screen sync is on and this device
	 * is the sender or is observable.
	 */
	public void sendBookSyncMessage(String message) {
		
		if(Config.screenSynchronousEnable && (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) )
		{			
			Main.controller.sendBookSyncMessage(sliceIndex + "," + sliceIdentifier + "," + message);
		}
	}
	
	
	/**
	 * Applies a sync message meant for this slice; messages for other slice identifiers are
	 * ignored.
	 */
	public void startSync(String identifier, String message) {
		Log.d(DEV,"params=" + message) ;
		if(identifier.equals(sliceIdentifier)) {
			// An error message from a peer is replayed only for the two listed slice formatter
			// types.
			if(message.indexOf("INTERACTIVE_PROCEDURESLICE_ERROR") != -1) {
				if(procdureSliceType.equals("Hamastar.Project.GeneralProcedureSliceFormatter") || procdureSliceType.equals("Hamastar.Project.FrameProcedureSliceFormatter"))
					error(null,null) ;
			} else if (message.equals("CLOSE_ERROR_MESSAGE_WINDOW")){
				// The window to close is found the same way it was opened: the last file link with
				// IsImmediatelyOpen "1" decides between the picture dialog and the video overlay.
				if(errorMode.equals("FileLink")){
					String path= "";
					for(int i=0;i<FileLinksList.size();i++){
						if(FileLinksList.get(i).get("IsImmediatelyOpen").toString().equals("1")){
							path = FileLinksList.get(i).get("Path").toString();
						}
					}
					Log.d(DEV, "errorMessage path="+path);
					if(path.endsWith(".jpg") || path.endsWith(".png")){
						if(dialog != null)
							dialog.cancel();
					}else if(path.endsWith(".mp4")){
						if(isAllCorrect())
							CommonThread.SetNextPageTimer(sliceIndex);
						Main.controller.fullScreenView.setVisibility(View.GONE);
					}
				}
				if(Main.controller.errorMessageDialog != null)
					Main.controller.errorMessageDialog.hide();
			} else if (message.equals("CLOSE_CORRECT_MESSAGE_WINDOW")){
				if(correctMode.equals("FileLink")) {
					String path= "";
					for(int i=0;i<correctFileLinksList.size();i++){
						if(correctFileLinksList.get(i).get("IsImmediatelyOpen").toString().equals("1")){
							path = correctFileLinksList.get(i).get("Path").toString();
						}
					}
					Log.d(DEV, "correctMessage path="+path);
					if(path.endsWith(".jpg") || path.endsWith(".png")){
						if(dialog != null)
							dialog.cancel();
					}else if(path.endsWith(".mp4")){
						Main.controller.fullScreenView.setVisibility(View.GONE);
					}
					// Closing correct feedback starts the next-page timer when every object is
					// correct.
					if(isAllCorrect())
						CommonThread.SetNextPageTimer(sliceIndex);
				} else {
					if(correctMessageDialog != null)
						correctMessageDialog.release() ;
					if(isAllCorrect())
						CommonThread.SetNextPageTimer(sliceIndex);
				}
			}
		}
	}

	
	
	/**
	 * Toggle-selection mode: each tap selects or unselects an object and records the choice,
	 * without counters or messages. A selected limited range is recorded as "N" and a touch
	 * rectangle as "Y". A second tap on a selected object unselects it and removes its record.
	 */
	public void verifyOperation2(String ID) {
		boolean correct = false ;
		boolean validRec = false ;
		InteractionObject targetObject = null ;
		Log.d(DEV,"verifyOperation2 identifier="+ID);
		if(ID != null) {
			
			if(Config.isLeaderExam && GlobalSetting.isRandomQuestion) {
				Main.controller.updateThumbnailViewByClick() ;
			}
			targetObject = getInteractionObject(ID) ;
			if(targetObject == null) {
				Log.d(DEV,"targetObject==null") ;
				return ;
			}

			if(targetObject.getFormatterType().equals("Hamastar.AddIns.Whiteboard.LimitedRangeObjectFormatter")) {
				correct = false ;
				validRec = true ;
				((LimitedRangeObject)targetObject).correct = false ;
			
				// A visible icon means the object is already selected, so this tap unselects it
				// and stops.
				if(((LimitedRangeObject)targetObject).answerIcon.getVisibility() != View.INVISIBLE) {
					targetObject.hideCorrectIcon();
					Log.d("record", "remove LimitedRangeObject id ="+((LimitedRangeObject)targetObject).identifier);
					recordDictionary.remove(targetObject.getIdentifier());
					return;
				}
				targetObject.showCorrectIcon();
				
				setKeyName(((LimitedRangeObject)targetObject).Name) ;
				setInputAns("Selected") ;
			}else {
				if(targetObject.getOrderIndex() > 0 ) {
					Log.d(DEV,"有順序的 "+targetObject.getOrderIndex()) ;
					// An ordered object counts only when it is the one at orderCorrectCount; the
					// count is not advanced here.
					if(getObjectAtOrder(orderCorrectCount).equals(targetObject)) {
						if(targetObject.getFormatterType().equals("Hamastar.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter")) {
							correct = true ;
							validRec = true ;
							Log.d("LimitedRangeObject","點選區域位於InteractiveTouchRangeObject");
							setKeyName(targetObject.getName()) ;
						} else {
							validRec = false ;
							Log.d("LimitedRangeObject","點選區域不是InteractiveTouch & LimitedRangeObj");
						}
					}
				} else {
					Log.d("LimitedRangeObject","targetObject.getOrderIndex() <= 0");
					if(interactionObjectList != null) {
						for(InteractionObject obj : interactionObjectList) {
							if(obj.equals(targetObject) && obj.getOrderIndex() < 1) {
								if(targetObject.getFormatterType().equals("Hamastar.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter")) {
									correct = true ;
									validRec = true ;
									Log.d("LimitedRangeObject","點選區域位於InteractiveTouchRangeObject");
									setKeyName(targetObject.getName()) ;
								} else {
									validRec = false ;
									Log.d("LimitedRangeObject","點選區域不是InteractiveTouch & LimitedRangeObj");
								}
								break ;
							}
						}
					}
				}

				// Targets other than limited ranges are cast to InteractiveTouchRectangleObject
				// here, so they must be of that type.
				setKeyName(((InteractiveTouchRectangleObject)targetObject).Name) ;
				setInputAns("Selected") ;
			}
			if(isSingleChoiceGroupByObjID(ID)) {
				for(InteractionObject obj : interactionObjectList) {
					if(isSameGroup(ID, obj)) {
						Log.d("opop", "點選ID="+ID+"  物件ID="+obj.getIdentifier());
						obj.hideCorrectIcon() ;
						obj.hideCorrectAnswerIcon() ;
						recordDictionary.remove(obj.getIdentifier()) ;
					}
				}
			}
		} else {
			if(!motherboard.gethasLimitedObject()) {
				validRec = false ;
				Log.d("LimitedRangeObject","點選區域位於外部");
			}
		}
		
		// When validRec is false nothing is recorded.
		if(validRec) {
			if(correct) {
				Log.d("LimitedRangeObject","correct");
				if(((InteractiveTouchRectangleObject)targetObject).answerIcon.getVisibility() != View.INVISIBLE) {
					targetObject.hideCorrectIcon() ;
					targetObject.setCorrect(false) ;
					recordDictionary.remove(targetObject.getIdentifier());
					Log.d("record", "remove InteractiveTouchRectangleObject id ="+((InteractiveTouchRectangleObject)targetObject).identifier);
					return;
				}
				targetObject.showCorrectIcon() ;
				targetObject.setCorrect(true) ;

				//Interactive Rect and Touch Rect record
				recordOperation(answer, "Y", ID,"","","","") ;
				
			} else {
				Log.d("LimitedRangeObject","false");

				recordOperation(answer, "N", ID,"","","","") ;  //答錯
			}

			// In a leader exam with random questions, the page turns after half a second.
			if(GlobalSetting.isRandomQuestion && Config.isLeaderExam)
				CommonThread.SetNextPageTimer(0.5F, sliceIndex);
			

		}
	}
	
	/**
	 * Tap coordinates are shifted by the page-turn view's margins so they match the page's own
	 * frame.
	 */
	public void verifyToCancelConnector(float x, float y){
		if (Main.controller.pageTurnEffrect != null) {
			x = x - ((RelativeLayout.LayoutParams) Main.controller.pageTurnEffrect.getLayoutParams()).leftMargin;
			y = y - ((RelativeLayout.LayoutParams) Main.controller.pageTurnEffrect.getLayoutParams()).topMargin;
		}
		Log.d("verifyToCancel", x+","+y);
		
		boolean has = false ;
		for(int i = 0 ; i < interactionObjectList.size(); i ++){
			InteractionObject obj = interactionObjectList.get(i);
			if(obj instanceof ConnectorObject){
				InteractionObject from = ((ConnectorObject) obj).fromObject ;
				InteractionObject to = ((ConnectorObject) obj).toObject ;
				Log.d("verifyToCancel", from.getIdentifier()+","+to.getIdentifier());
				if(!((InteractiveTouchRectangleObject) from).hasPicture){
					Point p1 = new Point() ;
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((InteractiveTouchRectangleObject) from).getLayoutParams() ;
					// Each end's centre comes from its layout params: a left margin of 100 and a
					// width of 50 give x = 125.
					p1.x = params.leftMargin + params.width / 2 ;
					p1.y = params.topMargin + params.height / 2 ;
					Point p2 = new Point() ;
					RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) ((InteractiveTouchRectangleObject) to).getLayoutParams() ;
					p2.x = params2.leftMargin + params2.width / 2 ;
					p2.y = params2.topMargin + params2.height / 2 ;
					float distanceOfPoint = distanceOfPoint(new Point((int)x, (int)y), p1, p2);
					Log.d("verifyToCancel", "distanceOfPoint = " + distanceOfPoint);
					// A tap within 20 pixels of the line through both centres fires the
					// connector's click listener. The line is unbounded, so distance is measured
					// beyond the ends as well.
					if(distanceOfPoint < 20 ){
						((ConnectorObject) obj).onClickListener.onClick((ConnectorObject) obj);
						has = true ;
					}
				}
			}
		}
		
		// Board-level connectors are checked only when no slice connector was hit, and every one
		// of them within range fires.
		if(!has){
			List<ConnectorObject> plusInteractionObjectList = motherboard.getPlusInteractionObjectList(); 
			if(plusInteractionObjectList != null && !has){
				for(int j = 0 ; j < plusInteractionObjectList.size(); j ++){
					ConnectorObject obj = plusInteractionObjectList.get(j);
					InteractionObject from = obj.fromObject ;
					InteractionObject to = obj.toObject ;
					if(!((InteractiveTouchRectangleObject) from).hasPicture){
						Point p1 = new Point() ;
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((InteractiveTouchRectangleObject) from).getLayoutParams() ;
						p1.x = params.leftMargin + params.width / 2 ;
						p1.y = params.topMargin + params.height / 2 ;
						Point p2 = new Point() ;
						RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) ((InteractiveTouchRectangleObject) to).getLayoutParams() ;
						p2.x = params2.leftMargin + params2.width / 2 ;
						p2.y = params2.topMargin + params2.height / 2 ;
						float distanceOfPoint = distanceOfPoint(new Point((int)x, (int)y), p1, p2);
						Log.d("verifyToCancel", "plusInteractionObjectList distanceOfPoint = " + distanceOfPoint);
						if(distanceOfPoint < 20 ){
							obj.onClickListener.onClick(obj);
						}
					}
				}
			}
		}

	}
	
	/**
	 * Perpendicular distance from point to the line through p1 and p2, written as ax + by + c = 0.
	 * Example: p1 (0,0), p2 (10,0) and point (5,3) give a = 0, b = 10, c = 0, so |30| / 10 = 3.
	 * The result is truncated to whole pixels.
	 */
	public float distanceOfPoint(Point point, Point p1, Point p2){
      int a, b, c ;
      a = p1.y - p2.y ;
      b = p2.x - p1.x ;
      c = p1.y * (p1.x - p2.x) - p1.x * (p1.y - p2.y) ;
      int dis = 
              (int) ((Math.abs(point.x * a + point.y * b + c)) / 
                      (Math.sqrt(a * a + b * b))) ;
      return dis ;
	}
	
	/**
	 * Records a correct answer and decides the feedback. action selects the upload type: 1 is
	 * General, 2 is MouseDrag, anything else is Interactive.
	 */
	public void correct(String identifier,int action) {

		Log.d(DEV, "Config.examinesRecord=" + Config.examinesRecord + "  Main.controller.recordState="+Main.controller.recordState) ;
		// Recording needs examinesRecord off, the record button enabled, and the record state of
		// this page half switched on.
		if(Config.doubleCanExam && (Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam)) {
			boolean tempFlag = false ;
			if(sliceIndex % 2 == 1) {
				tempFlag = true ;
			} else {
				tempFlag = false ;
			}
			if(tempFlag) {
				// odd
				if(!Config.examinesRecord && Config.isOperationRecordBtnEnabled && Main.controller.recordStateLeft == RecordState.on) {
					recordOperation(answer, "Y", identifier,"","","","") ; //答對
				}
			} else {
				// even
				if(!Config.examinesRecord && Config.isOperationRecordBtnEnabled && Main.controller.recordStateRight == RecordState.on) {
					recordOperation(answer, "Y", identifier,"","","","") ; //答對
				}
			}
			
		} else {
			if(!Config.examinesRecord && Config.isOperationRecordBtnEnabled && Main.controller.recordState == RecordState.on) {
				recordOperation(answer, "Y", identifier,"","","","") ; //答對
			}
		}
		
		// No feedback is given here in a leader exam with random questions.
		if(!GlobalSetting.isRandomQuestion || !Config.isLeaderExam) {
			if(procedureSliceDictionary.containsKey("IsCorrectAllToFeedback")) {
				// With the key set to 1, feedback waits for isAllCorrect: NoMsg starts the
				// next-page timer and any other mode shows the message.
				if(IsCorrectAllToFeedback == 1) {
					Log.d("correct", "IsCorrectAllToFeedback==1");
					if(isAllCorrect()) {
						Log.d("correct", "isAllCorrect");
						upLoadTinCanRecode(action) ;
							if(correctMode.equals("NoMsg")) {
								CommonThread.SetNextPageTimer(sliceIndex) ;
							} else {
								correctMessage() ;
							}
					}
				} else {
					// With 0, NoMsg still waits for all correct, but a message mode uploads and
					// shows the message after every correct answer.
					Log.d("correct", "IsCorrectAllToFeedback==0");
						if(correctMode.equals("NoMsg")) {
							if(isAllCorrect()) {
								upLoadTinCanRecode(action) ;
								CommonThread.SetNextPageTimer(sliceIndex) ;
							}
						} else {
							upLoadTinCanRecode(action) ;
							correctMessage() ;
						}

				}
			} else {
				// Without the key, feedback waits for all correct and nothing is uploaded.
				if(isAllCorrect()) {
					Log.d("correct", "isAllCorrect");
					if(correctMode.equals("NoMsg"))
						CommonThread.SetNextPageTimer(sliceIndex) ;
					else
						correctMessage() ;
				}
			}
		}
	}
	
	/**
	 * Uploads a QuizAttempt with the error count, creating the uploader on first use. Because
	 * errorCount starts at 1, a quiz with no errors sends 1 and one with two errors sends 3.
	 */
	private void upLoadTinCanRecode(int action)
	{
		String type = null;
		if(Config.TinCanRecode)
		{
			if(Main.controller.tinCanUpLoader == null)
				Main.controller.tinCanUpLoader = new TinCanUpLoader(activity);
			if(action == 1)
			{
				type = "General";
			}
			else if(action == 2)
			{
				type = "MouseDrag";
			}else
			{
				type = "Interactive";
			}
			Main.controller.tinCanUpLoader.upLoadRecode("QuizAttempt", new QuizzeJsonObject(type,errorCount));
		}
	}
	public void setInputAns(String input) {
		answer = input ;
	}
	
	public void setKeyName(String name) {
		KeyName = name ;
	}
	
	public void setDescription(String description) {
		Description  = description ;
	}
	
	/**
	 * Updates the scale of an existing record only; unknown identifiers are ignored.
	 */
	public void setRecordScale(String identifier, double ScaleX, double ScaleY, double ScaleW, double ScaleH) {
		RecordData recordData = recordDictionary.get(identifier) ;
		if(recordData != null) {
			recordData.setRecordScale(ScaleX, ScaleY, ScaleW, ScaleH) ;
		}
	}
	
	/**
	 * Keys are collected first and removed afterwards, because removing entries while iterating
	 * keySet would throw ConcurrentModificationException.
	 */
	public void removeConnectorRocordByID(String identifier){
		ArrayList<String> removeKey = new ArrayList<String>();
		
		for(String key : recordDictionary.keySet()){
			RecordData data = recordDictionary.get(key);
			if(data.ConnectorIdentifier != null && data.ConnectorIdentifier.equals(identifier)){
				removeKey.add(key);
			}
		}
		
		for(int i = 0 ; i < removeKey.size() ; i ++){
			recordDictionary.remove(removeKey.get(i));
		}
	}

	/**
	 * Builds a RecordData for one answer and stores it under identifier, replacing any earlier
	 * record for that object. It then passes the same fields to the controller's recorder. The
	 * step name comes from Main.controller's current slice, which need not be this one.
	 */
	public void recordOperation(String inputAns, String answer,String identifier, String FromIdentifier, String ToIdentifier, String ConnectorIdentifier, String Direction) {
		
		
		RichTextFormatDecoder rtfDecoder = new RichTextFormatDecoder(Main.controller.currentProcedureSlice().getDescription()) ;
		String StepID = String.valueOf(Main.controller.CurrentSlice) ;
		String StepName = rtfDecoder.getSentence() ;
		// If the decoder finds no sentence, the raw description is used, or "" when there is none.
		if(StepName == null) {
			if(Main.controller.currentProcedureSlice().getDescription() != null)
				StepName = Main.controller.currentProcedureSlice().getDescription() ;
			else
				StepName = "" ;
		}
		// Whole seconds since recording started: 2,500,000,000 ns becomes "2".
		String StepTime = String.valueOf((System.nanoTime() - Main.controller.recordStartTime) / 1000000000L) ;
		Log.d(DEV, "recordOperation StepTime="+StepTime);
		String LoginID = "" ;
		

		Calendar now = Calendar.getInstance(); 
        // The time uses a 12-hour clock with an AM/PM marker.
        SimpleDateFormat nowdate = new SimpleDateFormat("yyyy/MM/dd a hh:mm:ss");
		String RecordTime = nowdate.format(now.getTime()) ;
		
		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped again. Example: a<b&c becomes a&lt;b&amp;c.
		StepName = StepName.replaceAll("&", "&amp;") ;
		StepName = StepName.replaceAll("<", "&lt;") ;
		StepName = StepName.replaceAll(">", "&gt;") ;
		StepName = StepName.replaceAll("'", "&apos;") ;
		StepName = StepName.replaceAll("\"", "&quot;") ;
		
		RecordData recordData = new RecordData(StepID, StepName, KeyName, inputAns, answer, StepTime, LoginID, RecordTime, Main.controller.totalOperationCount) ;
		recordData.FormatterType = FormatterType ;

		recordData.FromIdentifier = FromIdentifier ;
		recordData.ToIdentifier = ToIdentifier ;
		recordData.ConnectorIdentifier = ConnectorIdentifier ;
		recordData.Identifier = identifier;
		recordData.Direction = Direction ;
		
		// A null identifier is still passed to the recorder but is not stored here.
		if(identifier != null)
			recordDictionary.put(identifier, recordData) ;
		// Entry B is written only when examinesRecord is off, and entry C always. Both carry the
		// same totalOperationCount, which increases only after them.
		if(!Config.examinesRecord) {
			Main.controller.recordOperation.setJalsaNorDic(identifier,StepID, StepName, KeyName, inputAns, answer, StepTime, LoginID, RecordTime, "B", Main.controller.totalOperationCount, FromIdentifier, ToIdentifier, ConnectorIdentifier, Direction);
		}	
		Main.controller.recordOperation.setJalsaNorDic(identifier,StepID, StepName, KeyName, inputAns, answer, StepTime, LoginID, RecordTime, "C", Main.controller.totalOperationCount, FromIdentifier, ToIdentifier, ConnectorIdentifier, Direction);
        Main.controller.totalOperationCount++ ;
	}

	/**
	 * Records a wrong answer, counts it, opens error feedback and manages hints.
	 */
	public void error(String identifier,String errormessage) {
		// Recording here depends only on the record state of this page half.
		if(Config.doubleCanExam && (Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam)) {
			boolean tempFlag = false ;
			if(sliceIndex % 2 == 1) {
				tempFlag = true ;
			} else {
				tempFlag = false ;
			}
			if(tempFlag) {
				// odd
				if(Main.controller.recordStateLeft == RecordState.on)
					recordOperation(answer, "N", identifier,"","","","") ; //答錯
			} else {
				// even
				if(Main.controller.recordStateRight == RecordState.on)
					recordOperation(answer, "N", identifier,"","","","") ; //答錯
			}
			
		} else {
			if(Main.controller.recordState == RecordState.on) {
				recordOperation(answer, "N", identifier,"","","","") ; //答錯
			}
		}


		errorCount++ ;
		// Error feedback opens only while no error dialog is registered on the controller, so
		// repeated errors don't stack dialogs. Leader exams with random questions show none.
		if(!errorMode.equals("NoMsg")) {
			if(Main.controller.errorMessageDialog == null && (!GlobalSetting.isRandomQuestion || !Config.isLeaderExam))
				errorMessage(errormessage) ;
		}
		else{
			// In NoMsg mode, the configured error target slice is jumped to when the global flag
			// allows it.
			if(!errorMode.equals("NoErrorMsg") && Config.isOnErrorNextProcedureSliceindex){
				Log.d("LimitedRangeObject","錯誤範圍 進入OnErrorNextProcedureSliceindex");
				Main.controller.jumpPageBySliceIdentifier(errorNextProcedureSliceIndex);
			}
		}


		Log.d("Hint" , "errorCount="+errorCount);
		// Hints appear every ErrorCount errors. With ErrorCount 3, the first error makes
		// errorCount 2 (2 % 3 = 2, hide), the second makes it 3 (0, hide) and the third makes it 4
		// (1, show). With ErrorCount 1, every error shows the hint.
		if(Main.controller.ErrorCount == 1){
			showHint(identifier) ;
		}else{
			if(errorCount % Main.controller.ErrorCount == 1){
				Log.d("Hint" , "error count%"+Main.controller.ErrorCount+"=1"+" show hint" );
				showHint(identifier) ;
			} else {
				Log.d("Hint" , "error count%"+Main.controller.ErrorCount+"!=1"+" hide hint" );
				hideHint();}
		}
	}
	
	
	/**
	 * FileLink mode opens the linked picture or video. Other modes show a CorrectMessage dialog
	 * that is created once and reused, and its text and all-correct flag are set only when it is
	 * created.
	 */
	public void correctMessage() {
		Log.d("correct", "correctMessage");
		if (correctMode.equals("FileLink")) {
			if(correctFileLinksList != null){
				String path= "";
				for(int i=0;i<correctFileLinksList.size();i++){
					if(correctFileLinksList.get(i).get("IsImmediatelyOpen").toString().equals("1")){
						path = correctFileLinksList.get(i).get("Path").toString();
					}
				}
				Log.d(DEV, "correctMessage path="+path);
				if(path.endsWith(".jpg") || path.endsWith(".png")){
					callFileLinkPicture(path,true);
				}else if(path.endsWith(".mp4")){		
					callFileLinkVideo(path,true);
				}
			}
		} else {
			if(correctMessageDialog == null)
			{
				correctMessageDialog = new CorrectMessage(activity) ;
				correctMessageDialog.currentSliceIndex = this.sliceIndex ;
				correctMessageDialog.currentIndetifier = this.sliceIdentifier ;
				correctMessageDialog.setMessage(correctMessage);
				correctMessageDialog.setIsAllCorrect(isAllCorrect());
				Main.mainLayout.addView(correctMessageDialog, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)) ;
			}
			correctMessageDialog.show() ;
		}
	}
	
	/**
	 * Shows a linked picture in a borderless dialog that the back key can't cancel. Tapping the
	 * image closes it and sends the matching sync message; for correct feedback, it also starts
	 * the next-page timer when all objects are correct.
	 */
	private void callFileLinkPicture(String path, final boolean isCorrect){
		if(dialog == null){
			dialog = new Dialog(activity);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			dialogimgView = new ImageView(activity);
			dialogimgView.setTag(dialog);
			dialogimgView.setBackgroundColor(Color.TRANSPARENT);
			dialogimgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			dialog.setContentView(dialogimgView);
		}
		
		// The listener is replaced on every call so it captures the current isCorrect.
		dialogimgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isCorrect) {
					sendBookSyncMessage("CLOSE_CORRECT_MESSAGE_WINDOW");
					if(isAllCorrect())
						CommonThread.SetNextPageTimer(sliceIndex);
				}else{
					sendBookSyncMessage("CLOSE_ERROR_MESSAGE_WINDOW");
				}
				((Dialog) v.getTag()).cancel();
			}
		});
		Bitmap bitmap = Main.loader.LoadImage(path);
		// Nothing is shown when the image fails to load.
		if (bitmap != null) {
			float scaleRatio;
			// The image is scaled by screen density (480 dpi or more ×3, 320 ×2, 240 ×1.5,
			// otherwise ×1), and each side is then capped at the screen size. A 400×300 image at
			// 320 dpi wants 800×600, which on a 720-wide screen becomes 720×600.
			if (Config.device_screenLayoutDpi >= 480)
				scaleRatio = 3.0f;
			else if (Config.device_screenLayoutDpi >= 320)
				scaleRatio = 2.0f;
			else if (Config.device_screenLayoutDpi >= 240)
				scaleRatio = 1.5f;
			else
				scaleRatio = 1.0f;

			bitmap = BitmapOperation.zoomBitmap(bitmap, (int) Math.min(bitmap.getWidth()
					* scaleRatio, Config.ScreenWidth), (int) Math.min(bitmap.getHeight()
					* scaleRatio, Config.ScreenHeight));

			dialogimgView.setImageBitmap(bitmap);
			dialog.show();
		}
	}
	
	/**
	 * Plays a linked video in the full-screen overlay through a VideoObjectV2 built from a
	 * dictionary assembled here.
	 */
	private void callFileLinkVideo(String path, final boolean isCorrect) {
		try {
			Main.controller.fullScreenView.setVisibility(View.VISIBLE);
			Main.controller.fullScreenView.setBackgroundColor(Color.TRANSPARENT);
			Main.controller.fullScreenView.getBackground().setAlpha(150);
			// The empty click listener makes the overlay take taps, so they don't reach the page
			// below.
			Main.controller.fullScreenView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
			LayoutParams movieParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			movieParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        
            String videoPath = Main.loader.LoadMedia(path);
            // The video's size is taken from a frame grabbed from the file.
            Bitmap bmp = BitmapOperation.getVideoFrame(videoPath, -1);
            
            int videoHeight = bmp.getHeight();					            						
			int videoWidth = bmp.getWidth();
			
			Log.d(DEV, "videoWidth=" + videoWidth+"  videoHeight="+videoHeight);
            
            HashMap<String, Object> dic = new HashMap<String, Object>();
		
			dic.put("BoundaryPoint.Bounds.Size.Width", videoWidth);
			dic.put("BoundaryPoint.Bounds.Size.Height", videoHeight);
		
			dic.put("InitialTargetSize.Width", Config.ScreenWidth);
			dic.put("InitialTargetSize.Height", Config.ScreenHeight);
		
			dic.put("Identifier", "Identifier");
		
			dic.put("AutoPlay", "1");
			
			dic.put("VideoFileName", path);
			
			// Correct feedback sets Fadeout to "true", error feedback to "false".
			if(isCorrect){
				dic.put("Fadeout", "true");
			}else{
				dic.put("Fadeout", "false");
			}
			
			// When the video closes, correct feedback may start the next-page timer, hides the
			// overlay and sends its close sync message. Error feedback only sends its sync
			// message.
			Handler finishCloseHandler = new Handler() {
				@Override
				public void handleMessage(Message m) {
					if(isCorrect){
						if(isAllCorrect())
							CommonThread.SetNextPageTimer(sliceIndex);
						Main.controller.fullScreenView.setVisibility(View.GONE);
						sendBookSyncMessage("CLOSE_CORRECT_MESSAGE_WINDOW");
					}else{
						sendBookSyncMessage("CLOSE_ERROR_MESSAGE_WINDOW");
					}
				}
			};

			
			VideoObjectV2 videoobjectV2 = new VideoObjectV2(activity);
			videoobjectV2.finishCloseHandler = finishCloseHandler ;
			videoobjectV2.showCloseBtn = true ;
			videoobjectV2.setAttributeDictionary(dic) ;
			videoobjectV2.setParent(Config.ScreenWidth,Config.ScreenHeight) ;
			videoobjectV2.parseXml() ;
			videoobjectV2.initialParentView = Main.controller.fullScreenView ;
			videoobjectV2.setPage(sliceIndex);
			
			Main.controller.fullScreenView.addView(videoobjectV2, movieParams);
			videoobjectV2.AutoPlay();
		} catch (Throwable th) {
			throw sneakyThrow(th);
		}
	}
	
	

	/**
	 * Opens error feedback unless the mode is NoMsg or NoErrorMsg. FileLink mode shows the linked
	 * picture or video; otherwise an ErrorMessage dialog is created once, reused, and registered
	 * on Main.controller so error() won't open another while it is set.
	 */
	public void errorMessage(String errormessage) {
		if(!errorMode.equals("NoMsg") && !errorMode.equals("NoErrorMsg") ) {
			Log.d("eMessage", "new errorMessageDialog") ;
			if(errorMode.equals("FileLink")){
				if(FileLinksList != null){
					String path= "";
					for(int i=0;i<FileLinksList.size();i++){
						if(FileLinksList.get(i).get("IsImmediatelyOpen").toString().equals("1")){
							path = FileLinksList.get(i).get("Path").toString();
						}
					}
					Log.d(DEV, "errorMessage path="+path);
					if(path.endsWith(".jpg") || path.endsWith(".png")){
						callFileLinkPicture(path,false);
					}else if(path.endsWith(".mp4")){
						callFileLinkVideo(path,false);
					}
				}
			}else{
				if(errorMessageDialog == null)
				{
					errorMessageDialog = new ErrorMessage(activity) ;
					errorMessageDialog.currentSliceIndex = this.sliceIndex ;
					errorMessageDialog.currentIndetifier = this.sliceIdentifier ;
					errorMessageDialog.setErrorNextProcedureSliceIndex(errorNextProcedureSliceIndex);
					errorMessageDialog.setMessage(errorMessage);
					Main.mainLayout.addView(errorMessageDialog, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)) ;
				}
				Main.controller.errorMessageDialog = errorMessageDialog ;
				errorMessageDialog.show() ;
			}
			
		}
	}
	
	/**
	 * Every object except limited ranges must be correct, and an empty or null list counts as all
	 * correct.
	 */
	public boolean isAllCorrect() {
		boolean isCorrect = true ;
		if(interactionObjectList != null) {
			for(int i = 0 ; i < interactionObjectList.size() ; i++) {
				if(interactionObjectList.get(i).getFormatterType().equals("Hamastar.AddIns.Whiteboard.LimitedRangeObjectFormatter") == false) {
					if(interactionObjectList.get(i).getCorrect() == false) {
						isCorrect = false ;
						break ;
					}
				}
			}
		}
		Log.d(DEV, "isAllCorrect " + isCorrect) ;
		return isCorrect ;
	}
	
	/**
	 * These three section checks read the board's section type and need a built board.
	 */
	public boolean isImageSection() { 
		return motherboard.sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter") ;
	}

	public boolean isVideoSection() {
		return motherboard.sectionSliceType.equals("Hamastar.AddIns.Motherboard.VideoSectionObjectFormatter") ;
	}

	public boolean isFlashSection() {
		return motherboard.sectionSliceType.equals("Hamastar.AddIns.Motherboard.FlashSectionObjectFormatter") ;
	}
	
	/**
	 * True when touchID and obj appear in the same group. Entries are counted within each group,
	 * and the count resets between groups. An entry matching touchID counts once, so the tapped
	 * object paired with itself reaches 1, not 2. Example: in group {A, B}, isSameGroup("A", B)
	 * counts 2 and returns true.
	 */
	private boolean isSameGroup(String touchID, InteractionObject obj) {
		Log.d(DEV, "目前obj id=" + obj.getIdentifier() + "  觸控的obj id=" + touchID) ;
		// 無群組返回true
		boolean isSame = false ;
		int count = 0 ;
		if(interactionObjectGroupList != null) {
			for(int i = 0 ; i < interactionObjectGroupList.size() ; i++) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> groupDictionary = (HashMap<String, Object>)interactionObjectGroupList.get(i) ;
				@SuppressWarnings("unchecked")
				List<HashMap<String, Object>> groupObjectList = (List<HashMap<String, Object> >)groupDictionary.get("groupList") ;
				for(int j = 0 ; j < groupObjectList.size() ; j++) {
					Log.d(DEV, "迴圈group obj id=" + groupObjectList.get(j).get("Identifier").toString()) ;
					if(groupObjectList.get(j).get("Identifier").toString().equals(touchID)) {
						count++ ;
					} else if(groupObjectList.get(j).get("Identifier").toString().equals(obj.getIdentifier())) {
						count++ ;
					}
				}
				if(count == 2) {
					Log.d(DEV, "同一group name=" + groupDictionary.get("Name").toString() + "  ID=" + groupDictionary.get("Identifier").toString()) ;
					isSame = true ;
					break ;
				} else {
					Log.d(DEV, "不同group name=" + groupDictionary.get("Name").toString() + "  ID=" + groupDictionary.get("Identifier").toString()) ;
					count = 0 ;
				}
			}
		} else {
			isSame = true ;
		}
		return isSame ;
	}
	
	/**
	 * The first group containing touchID decides, and the result is true only when that group's
	 * GroupType is SingleChoice.
	 */
	private boolean isSingleChoiceGroupByObjID(String touchID) {
		// 找不到返回false
		if(interactionObjectGroupList != null) {
			for(int i = 0 ; i < interactionObjectGroupList.size() ; i++) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> groupDictionary = (HashMap<String, Object>)interactionObjectGroupList.get(i) ;
				@SuppressWarnings("unchecked")
				List<HashMap<String, Object>> groupObjectList = (List<HashMap<String, Object> >)groupDictionary.get("groupList") ;
				for(int j = 0 ; j < groupObjectList.size() ; j++) {
					Log.d(DEV, "迴圈group obj id=" + groupObjectList.get(j).get("Identifier").toString()) ;
					if(groupObjectList.get(j).get("Identifier").toString().equals(touchID)) {
						return groupDictionary.containsKey("GroupType") && groupDictionary.get("GroupType").equals("SingleChoice") ;
					}
				}
			}
		} 
		return false ;
	}
	
	/**
	 * With random questions, leader exams reveal answers, and other objects in the tapped object's
	 * group show their hint when they are unanswered or next in order. Without random questions,
	 * slices with connectors hint each unanswered or next connector together with both of its end
	 * objects. Other slices hint each unanswered or next object, skipping limited ranges, and
	 * while recording, objects outside the tapped object's group are skipped.
	 */
	public void showHint(String identifier) {
		if(GlobalSetting.isRandomQuestion) {
			if(interactionObjectList != null) {
				for(InteractionObject obj : interactionObjectList) {
					if(obj instanceof LimitedRangeObject) {
						if(Config.isLeaderExam) {
							if (obj.getIdentifier().equals(identifier))
								obj.showCorrectAnswerIcon();
							Log.d(DEV, "object.getIdentifier()=" + obj.getIdentifier()+ " identifier=" + identifier) ;
						}
					} else if(obj instanceof InteractiveTouchRectangleObject && Config.isLeaderExam && GlobalSetting.isRandomQuestion) {
						((InteractiveTouchRectangleObject)obj).answerCorrectIcon.setVisibility(View.VISIBLE) ;
						((InteractiveTouchRectangleObject)obj).answerIcon.setVisibility(View.INVISIBLE) ;
						Log.d(DEV, "object.getIdentifier()=" + obj.getIdentifier() + " identifier=" + identifier) ;
					} else {
						if(isSameGroup(identifier, obj)) {
							if(obj.getOrderIndex() < 1 && obj.getCorrect() == false) {
								Log.d(DEV,"show Hint: object.getOrderIndex()=" + obj.getOrderIndex()) ;
								obj.showHint() ;
							} else if(obj.getOrderIndex() == orderCorrectCount){
								Log.d(DEV,"show Hint: orderCorrectCount=" + orderCorrectCount) ;
								obj.showHint() ;
							} else {
								Log.d(DEV,"show Hint: object.getOrderIndex()=" + obj.getOrderIndex() + " orderCorrectCount=" + orderCorrectCount) ;
							}
						}
					}
				}
			}
		} else {
			if(interactionObjectList != null) {
				boolean hasConnectorFlag = false;
				for(InteractionObject obj : interactionObjectList) {
					if (obj instanceof ConnectorObject) {
						hasConnectorFlag = true;
						break;
					}
				}
				// Identifiers of connector ends are collected here so their objects are hinted in
				// the second pass.
				HashSet<String> InterObj = new HashSet<String>();			
				if(hasConnectorFlag) {
					for(InteractionObject obj : interactionObjectList) {
						if(obj instanceof ConnectorObject) {
							if(obj.getOrderIndex() < 1 && obj.getCorrect() == false) {
								obj.showHint() ;
								
								//set start object & end object
								InterObj.add(((ConnectorObject)obj).getFrom());				
								InterObj.add(((ConnectorObject)obj).getTo());						
							} else if(obj.getOrderIndex() == orderCorrectCount){
								obj.showHint() ;
								
								//set start object & end object
								InterObj.add(((ConnectorObject)obj).getFrom());				
								InterObj.add(((ConnectorObject)obj).getTo());
							}
						}//end of if(obj instanceof ConnectorObject) {	

						
					}//end of for				
					for(InteractionObject obj : interactionObjectList) {										
						if(!(obj instanceof ConnectorObject)){							
							if(InterObj.contains(obj.getIdentifier()))
								obj.showHint();
						}
					}					
				}
				else {
					for(InteractionObject obj : interactionObjectList) {
						if(obj instanceof LimitedRangeObject) {
							Log.d(DEV,"show Hint: LimitedRangeObject");
						} else {
							if (Config.doubleCanExam && (Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam)) {
								boolean tempFlag = false;
								if (sliceIndex % 2 == 1) {
									tempFlag = true;
								} else {
									tempFlag = false;
								}
								if (tempFlag) {
									// odd left
									if (Main.controller.recordStateLeft == RecordState.on && isSameGroup(identifier, obj) == false) {
										continue;
									}
								} else {
									// even right
									if (Main.controller.recordStateRight == RecordState.on && isSameGroup(identifier, obj) == false) {
										continue;
									}
								}
							} else if (Main.controller.recordState == RecordState.on && isSameGroup(identifier, obj) == false) {
								// 記錄答題時 不秀其他選項的提示 不然很亂
								continue;
							}
					
							if (obj.getOrderIndex() < 1 && obj.getCorrect() == false) {
								Log.d(DEV, "1 show Hint: object.getOrderIndex()=" + obj.getOrderIndex());
								obj.showHint();
							} else if (obj.getOrderIndex() == orderCorrectCount) {
								Log.d(DEV, "2 show Hint: orderCorrectCount=" + orderCorrectCount);
								// An ordered input box shows its hint only when it is the one just
								// tapped.
								if(obj instanceof InteractiveInputRectangleObject) {

									if(obj.getIdentifier().equals(identifier)) {

										obj.showHint() ;
									}
									
								} else {
									obj.showHint() ;
								}


							} else {
								Log.d(DEV, "3 show Hint: object.getOrderIndex()=" + obj.getOrderIndex() + " orderCorrectCount=" + orderCorrectCount);
							}

						}
					}
				}
			}
		}
	}
	
	/**
	 * Objects already correct keep their display; only the others lose their hint.
	 */
	public void hideHint() {
		if(interactionObjectList != null) {
			for(int i = 0 ; i < interactionObjectList.size() ; i++) {
				if(interactionObjectList.get(i).getCorrect() == false) {
					interactionObjectList.get(i).hideHint() ;
				}
			}
			motherboard.invalidate() ;
		}
	}
	
	public void showColor() {
		if(interactionObjectList != null) {
			for(int i = 0 ; i < interactionObjectList.size() ; i++) {
				interactionObjectList.get(i).showColor() ;
			}
			motherboard.invalidate() ;
		}
	}
	
	public void hideColor() {
		if(interactionObjectList != null) {
			for(int i = 0 ; i < interactionObjectList.size() ; i++) {
				interactionObjectList.get(i).hideColor() ;
			}
			motherboard.invalidate() ;
		}
	}
	
	public void showHand() {
		if(interactionObjectList != null) {
			for(int i = 0 ; i < interactionObjectList.size() ; i++) {
				interactionObjectList.get(i).showHand() ;
			}
		}
	}
	
	public void hideHand() {
		if(interactionObjectList != null) {
			for(int i = 0 ; i < interactionObjectList.size() ; i++) {
				interactionObjectList.get(i).hideHand() ;
			}
		}
	}
	
	/**
	 * Normal reading shows object colours and hand cursors, and both exam layouts hide them.
	 */
	@Override
	public void normalLayout() {		
		Log.d(DEV, "normalLayout") ;
		showColor() ;
		showHand() ;
	}

	@Override
	public void examLayout() {
		Log.d(DEV, "examLayout") ;
		hideColor() ;
		hideHand() ;
	}
	
	@Override
	public void examAndPlayLayout() {
		Log.d(DEV, "examAndPlayLayout") ;
		hideColor() ;
		hideHand() ;
	}
	
	public void enableDraw() {
		if(motherboard != null)
			motherboard.enableDraw() ;
	}
	
	public void disableDraw() {
		if(motherboard != null)
			motherboard.disableDraw() ;
	}
	
	public void setInteractionObjectGroupList(ArrayList<Object> list) {
		interactionObjectGroupList = list ;
	}
	
	public ArrayList<Object> getInteractionObjectGroupList() {
		return interactionObjectGroupList ;
	}
	
	/**
	 * Empties the records in place, so recordDictionary must be set.
	 */
	public void cleanRecordDictionary() {
		recordDictionary.clear();
	}	
	// 回傳當前alone狀況
	public int getRecord() {
		// Returns -1 without a group list and 1 for an empty one. Otherwise the scan stops at the
		// first group whose Record is 0, or returns the last group's value: Record values 1, 0, 1
		// give 0, and 1, 1 give 1.
		int Record = 1;
		if (interactionObjectGroupList != null) {
			for (int j = 0; j < interactionObjectGroupList.size(); j++) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> groupDictionary = (HashMap<String, Object>) interactionObjectGroupList.get(j);
				Record = Integer.parseInt(groupDictionary.get("Record").toString());
				if (Record == 0) {
					Log.d(DEV, "Record set to " + groupDictionary.get("Record").toString()
							+ " Identifier=" + groupDictionary.get("Identifier").toString());
					break;
				}
			}
			Log.d(DEV, "GPS " + sliceIndex + " Record=" + Record);
			return Record;
		}
		Log.d(DEV, "GPS " + sliceIndex + " has no interactionObjectGroupList");
		return -1;
	}
	// 呼叫文字排版自動搜尋
	public void updateTextLocationList() {
		// Text positions are refreshed only on a built board.
		if (isLoaded) {
			motherboard.updateTextLocationList(textPositionDictionaryArrayAttribute);
		}
	}

	public void setFileLinksList(ArrayList<HashMap<String, Object>> fileLinksList) {
		this.FileLinksList = fileLinksList;
	}

	public ArrayList<HashMap<String, Object>> getFileLinksList() {
		return FileLinksList;
	}
	
	public void setCorrectFileLinksList(ArrayList<HashMap<String, Object>> correctFileLinksList){
		this.correctFileLinksList = correctFileLinksList;
	}

	public ArrayList<HashMap<String, Object>> getCorrectFileLinksList() {
		return correctFileLinksList;
	}
	
	
	
	public void switchLanguage() {
		// Switches the board's language and then redraws and re-lays it out, when a board exists.
		if(motherboard != null) {
			motherboard.switchLanguage() ;
			motherboard.invalidate() ;
			motherboard.requestLayout() ;
		}
	}
	

	public void syncWhiteBoradObject(String identifier, String str) {			
		// The slice applies its own sync handling first, then forwards the message to the board.
		this.startSync(identifier, str);
		if(motherboard != null) 
			motherboard.syncWhiteBoradObject(identifier, str);	
	} 
	
	public void addExternalRotationObject(String []array)
	{
		if(motherboard != null) 
			motherboard.addExternalRotationObject(array);
	}
	
	public void addExternalPictureScrollObject(String []urlArray)
	{
		if(motherboard != null) 
			motherboard.addExternalPictureScrollObject(urlArray);
	}

	// Rethrows any throwable (including checked ones) unchanged
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the throwable is thrown as it is, and checked
		// types need no throws clause in callers. Callers write throw sneakyThrow(th), even though
		// the call never returns.
		throw (T) thrown;
	}

}
