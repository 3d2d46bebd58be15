/*
 * Builds a randomized quiz as a list of GeneralProcedureSlice pages from a question-bank map,
 * laying out each question's number, text, images and answer hit-areas as attribute maps with
 * pixel bounds. initial() reads the bank, draws questions at random without repeats, and calls
 * calculateHeight or calculateHeightV2 to fill the three *Temp lists for one question and return
 * its height. initial then copies those lists into the current page's lists, or, when the question
 * does not fit, opens a new page through createProcedureSlice and retries. When
 * Config.isLeaderExam is set, each single-choice question gets its own page, a background bitmap
 * is stacked from asset images and written to the target directory if that file is absent, and a
 * thumbnail view is stored per question. setSecondLanguageQuestionBaseDictionary,
 * setRandomQuestionNumber and setQuestionList must run before initial, which reads what they
 * store.
 */
package jalsanor.hamastars.ebook.RandomQuestion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.Record.RecordData;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * 將題庫資料 (HashMap<String, Object>) 轉為隨機出題使用的 ProcedureSlice 頁面。
 */

public class RandomQuestionBook
{
	/**
	 * Log tags; DEV2 is used only to log the per-question point value computed when
	 * Config.isLeaderExam is set.
	 */
	String DEV						= "RandomQuestionBook";
	String DEV2						= "RandomQuestionBook2";
	/**
	 * QuestionBaseDictionary is stored by initial; the second-language bank comes from its setter,
	 * and only its singleChoiceDictionary is read.
	 */
	public HashMap<String, Object> QuestionBaseDictionary, secondLanguageQuestionBaseDictionary = null;
	
	/**
	 * Scratch fields reused across calls: Choice, ChoiceList and oneObject are overwritten for
	 * every choice and object built, so they hold only the most recent value.
	 */
	private HashMap<String, Object>	singleChoiceDictionary, singleChoiceDictionary2, trueFalseDictionary, multipleChoiceDictionary, Choice, Choice2, oneObject, oneObject2;
	
	private List<Object>	singleChoiceList, singleChoiceList2, multipleChoiceList;
	private List<HashMap<String, Object>>	trueFalseList, ChoiceList, ChoiceList2;
	/**
	 * Indices already drawn for each question type; the random draw loops until it hits an index
	 * not in the set, and an index is removed again when its question is moved to a new page.
	 */
	private HashSet<Integer>		singleChoiceSet, trueFalseSet, multipleChoiceSet;

	private GeneralProcedureSlice procedureSlice				= null;
	/**
	 * ProcedureSliceList receives every page in creation order; procedureSliceList2 is only stored
	 * by maintainData and cleared by release.
	 */
	private List<GeneralProcedureSlice> ProcedureSliceList , procedureSliceList2;

	/**
	 * The initializers use fontSize 18, which gives 40 for both line heights, but the constructor
	 * reassigns fontSize, lineHeight and answerLineHeight on every platform.
	 */
	private int	fontSize						= 18, 
				
				lineHeight						= fontSize + 22,	// 文字行高
				answerLineHeight				= fontSize + 22,	// 文字行高
			    oneLineWordsCount, 
			    onePageLine, 
			    random;
	
	/**
	 * Layout sizes in pixels. serialNumSize is recomputed for every question from fontSize and the
	 * question's number.
	 */
	int		count							= 0, 
			totalQuestionCount				= 0,
			choiceItemSize					= 35,		// 選項字母之寬高
			gap								= 5,		// 圖片主體間隔
			rowGap							= 10,
			choiceSize						= 40,		// 選項圖標/選項按鈕尺寸
			imageWidth						= 133,		// 圖片選項寬度
			imageHieght						= 100,		// 圖片選項高度
			startGap						= 25,
			startGapY						= 46,		// 上邊距
			borderX							= 30,		// 左右邊距
			questionGapX					= 10,
			answerIconWidth					= 40,
			startX							= 40,
			rightBound						= 10,
			innerImageHeight				= 87,
			Qcount, 
			max,
			titleStrTextSize,
			serialNumSize					= (int) (fontSize * Config.scaledTextValue),
			innerImageWidth,
			errorCountImageWidth,
			bookTitleTextSize;
	
	final int userDefinedCount				= 10;		// 需要random 出幾題
	
	/**
	 * Page size used for every bound and every InitialTargetSize entry; it is written into the
	 * attribute maps as they are built, so later setter calls do not change maps that already
	 * exist.
	 */
	private int motherBoardWidth, motherBoardHeight;
	
	private final String rowTextColor		= "#264A6A";
	
	/**
	 * One entry per question actually placed on a page, in page order; a question that is retried
	 * on a new page is added only once.
	 */
	private List<Object>    orderedQuestionList;
	/**
	 * Maps a question Identifier to the number shown beside it; filled only when
	 * Config.opRecordShowWrongQuestion is set.
	 */
	private HashMap<String, Integer> SerialNumList;

	/**
	 * Only the first page created by initial, and any page opened during true/false layout,
	 * receive a record dictionary; other pages are created with null.
	 */
	public HashMap<String, RecordData> recordDictionary;
	
	Context activity;
	
	boolean hasMaintainData			=false;
	
	/**
	 * The *Temp lists hold the objects for one question. calculateHeight, calculateHeightV2 and
	 * createFinalButton replace them, and initial copies them into the current page's lists and
	 * then clears them.
	 */
	List<HashMap<String, Object>> groupDictionaryListTemp, interactionObjectDictionaryArrayTemp, interactionObjectDictionaryArray, whiteboardObjectDictionaryArrayTemp, whiteboardObjectDictionaryArray;
	ArrayList<Object> interactionObjectGroupList, questionList;
	
	/**
	 * Name of the composite background file in Config.getTargetDirectoryPath(); it is also the
	 * section image name when Config.isLeaderExam is set.
	 */
	final String ImageFileName		= "background.png";
	/**
	 * True when the background file existed at construction or after writeBackGroundImageToFile;
	 * while it is false, calculateHeightV2 keeps stacking strips into finalBitmap.
	 */
	boolean imageFileExist = false;

	String MyFavoriteIdentifier, MostErrorIdentifier;
	/**
	 * Read from the bank's BackgroundImage entry and used as the section image when
	 * Config.isLeaderExam is not set.
	 */
	private String backgroundImagePath = "";
	/**
	 * Copied from GlobalSetting at the start of initial; they pick the favourites or most-errors
	 * source and title for each page.
	 */
	private boolean myFavorite = false, mostError = false;
	/**
	 * Starts as null, so the first combineBackGround call hands null to
	 * FileOperation.combineBitmaps together with the first strip.
	 */
	Bitmap finalBitmap = null;
	/**
	 * Requested number of questions; -2 selects the favourites list and -3 the most-errors list
	 * (see initial).
	 */
	int RandomQuestionNumber;
	/**
	 * Thumbnail views keyed by the question's index as a string, "0" for the first question.
	 */
	private HashMap<String, View> thumbnailView; 
	private HashMap<String, String> thumbnail;
	
	/**
	 * Sizes the page from the default display and picks fonts, line heights and widths for
	 * platform and density. With Config.isLeaderExam the height leaves out the top toolbar, and on
	 * non-phones the system bar too. Otherwise the larger display side is always taken as the
	 * width, so portrait devices are laid out as landscape.
	 */
	public RandomQuestionBook(Context context)
	{
		activity = context;
		Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		thumbnailView = new HashMap<String, View>();
		
		if(Config.isLeaderExam)
		{
			motherBoardWidth = display.getWidth();
			if(Config.platForm == GlobalSetting.PlatForm.Phone)
				motherBoardHeight = Config.ScreenHeight - Config.topToolBarHeight;
			else
				motherBoardHeight = Config.ScreenHeight - Config.systemBarHeight - Config.topToolBarHeight;
			// The top margin grows with density: 87 by default, 130 at 240 dpi and above, and 174
			// at 320 dpi and above.
			startGapY = 87;
			if(Config.device_screenLayoutDpiType >= 320)
				startGapY = 174;
			else if(Config.device_screenLayoutDpiType >= 240)
				startGapY = 130;
		}
		else
		{
			// Width and height are swapped in portrait so that motherBoardWidth is always the
			// longer side.
			if(display.getWidth()>display.getHeight())
			{	
				// 横屏
				motherBoardWidth = display.getWidth();
				motherBoardHeight = display.getHeight();
			}
			else
			{
				// 竖屏
				motherBoardWidth = display.getHeight();
				motherBoardHeight = display.getWidth();
			}
		}
		Log.d("abccc",DEV + " LayoutHeight=" + motherBoardHeight);

		// Space right of startX less the right bound; for example, a 1280-pixel board gives 1280 -
		// 40 - 10 = 1230.
		innerImageWidth = motherBoardWidth - startX - rightBound;
		
		// Phone sizes are fixed. Other platforms start from fontSize 32 and scale the line heights
		// by density below.
		if (Config.platForm == GlobalSetting.PlatForm.Phone)
		{
			choiceSize = 60;
			startGap = 40;
			
			errorCountImageWidth = 240;

			fontSize = 22;
		    lineHeight = fontSize + 15;
		    answerLineHeight = fontSize + 20;
		    bookTitleTextSize = 20;
		}
		else
		{
			errorCountImageWidth = 200;
			
			fontSize = 32;
		    lineHeight = fontSize + 20;
		    answerLineHeight = fontSize + 25;
		    bookTitleTextSize = 30;
		    
		    // With fontSize 32: at 320 dpi and above lineHeight = 32*2+40 = 104 and
		    // answerLineHeight = 114; at 240 dpi and above lineHeight = (int)(48+30) = 78 and
		    // answerLineHeight = (int)(48+37.5) = 85.
		    if (Config.device_screenLayoutDpiType >= 320)
		    {
		    	errorCountImageWidth = 400;
		        lineHeight = fontSize * 2 + 40;
		        answerLineHeight = fontSize * 2 + 50;
			}
		    else if (Config.device_screenLayoutDpiType >= 240)
		    {
		    	errorCountImageWidth = 300;
		        lineHeight = (int)(fontSize * 1.5 + 30);
		        answerLineHeight = (int)(fontSize * 1.5 + 37.5);
			}			
		}

		orderedQuestionList = new ArrayList<Object>();
		SerialNumList = new HashMap<String, Integer>();
		// If the composite background already exists from an earlier run, calculateHeightV2 skips
		// building and writing it again.
		File f = new File(Config.getTargetDirectoryPath() + File.separator + ImageFileName);
		if(f.exists())
			imageFileExist = true;
	}
	
	public void setRandomQuestionNumber(int RandomQuestionNumber)
	{
		this.RandomQuestionNumber = RandomQuestionNumber;
	}
	
	public void setMyFavoriteIdentifier(String MyFavoriteIdentifier)
	{
		this.MyFavoriteIdentifier = MyFavoriteIdentifier;
	}
	
	public void setMostErrorIdentifier(String MostErrorIdentifier)
	{
		this.MostErrorIdentifier = MostErrorIdentifier;
	}

	public void setSecondLanguageQuestionBaseDictionary(HashMap<String, Object> secondLanguageQuestionBaseDictionary)
	{
		this.secondLanguageQuestionBaseDictionary = secondLanguageQuestionBaseDictionary;
	}
	

	
	/**
	 * Builds every page for the bank. It reads the three question types, prefixes single-choice
	 * identifiers, settles the question count, then places true/false questions followed by
	 * single-choice questions. Numbering continues from one type to the next. When
	 * Config.isLeaderExam is not set, it adds the final send/reset buttons. Each call appends to
	 * totalQuestionCount and orderedQuestionList without resetting them.
	 */
	public void initial(HashMap<String, Object> QuestionBaseDictionary)
	{
		myFavorite = GlobalSetting.isMyFavorite;
		mostError = GlobalSetting.isMostError;
		// Defaults to "0". Each question type that is present overwrites it with its own Point, so
		// the last type present among true/false, single choice and multiple choice decides the
		// page-wide value.
		String point = "0";
		this.QuestionBaseDictionary = QuestionBaseDictionary;
		if(QuestionBaseDictionary.containsKey("trueFalseDictionary"))
		{
			trueFalseDictionary				= (HashMap<String, Object>) QuestionBaseDictionary.get("trueFalseDictionary");
		}
		if(QuestionBaseDictionary.containsKey("singleChoiceDictionary"))
		{
			singleChoiceDictionary			= (HashMap<String, Object>) QuestionBaseDictionary.get("singleChoiceDictionary");
		}
		if(QuestionBaseDictionary.containsKey("multipleChoiceDictionary"))
		{ 
			multipleChoiceDictionary		= (HashMap<String, Object>) QuestionBaseDictionary.get("multipleChoiceDictionary");
		}
		if(this.secondLanguageQuestionBaseDictionary!=null)
		{
			if(this.secondLanguageQuestionBaseDictionary.containsKey("singleChoiceDictionary"))
			{
				singleChoiceDictionary2			= (HashMap<String, Object>) this.secondLanguageQuestionBaseDictionary.get("singleChoiceDictionary");
			}
		}
		// The bank must contain a Title entry: its value is read and discarded, and toString on a
		// missing entry throws a NullPointerException.
		QuestionBaseDictionary.get("Title").toString();
		if(QuestionBaseDictionary.containsKey("BackgroundImage"))
			backgroundImagePath = QuestionBaseDictionary.get("BackgroundImage").toString();
		
		if (trueFalseDictionary != null) 
		{			
			// totalQuestionCount adds up the sizes of every present list; it later caps Qcount and
			// decides whether all questions are shown in order.
			trueFalseList 					= (List<HashMap<String, Object>>) trueFalseDictionary.get("trueFalseList");
			totalQuestionCount 				= totalQuestionCount +  trueFalseList.size();
			if(trueFalseDictionary.containsKey("Point"))
				point				= trueFalseDictionary.get("Point").toString();
			
			trueFalseSet 					= new HashSet<Integer>();
        }
        if (singleChoiceDictionary != null) 
        {
			singleChoiceList 				= (List<Object>) singleChoiceDictionary.get("singleChoiceList");
			totalQuestionCount 				= totalQuestionCount +  singleChoiceList.size();
			// Unlike the true/false case, Point is read without a containsKey check, so a
			// single-choice dictionary must carry it.
			point				= singleChoiceDictionary.get("Point").toString();
			
			singleChoiceSet 				= new HashSet<Integer>();
		}
        if (multipleChoiceDictionary != null) 
        {
        	// The multiple-choice list is optional, but Point is still required. No
        	// multiple-choice question is laid out below; only the count and the point are used.
        	if(multipleChoiceDictionary.containsKey("multipleChoiceList"))
        	{
			multipleChoiceList 				= (List<Object>) multipleChoiceDictionary.get("multipleChoiceList");
			totalQuestionCount 				= totalQuestionCount + multipleChoiceList.size();
			}
			point				= multipleChoiceDictionary.get("Point").toString();
			
			multipleChoiceSet 				= new HashSet<Integer>();
		}
        
        if(singleChoiceDictionary2!=null)
		{
			// The second-language list is matched to the first by index: calculateHeightV2 takes
			// the entry at the same position, using the random field.
			singleChoiceList2	= (List<Object>) singleChoiceDictionary2.get("singleChoiceList");
		}
		
		// count restarts at 0 so that SliceIdentifier and SliceThumbnail numbering starts from the
		// first page.
		ProcedureSliceList = new ArrayList<GeneralProcedureSlice>();
	    count = 0;
	    interactionObjectDictionaryArray = new ArrayList<HashMap<String, Object>>();
	    whiteboardObjectDictionaryArray = new ArrayList<HashMap<String, Object>>();
	    interactionObjectGroupList = new ArrayList<Object>();
	    recordDictionary = new HashMap<String, RecordData>();
	    
	    // The first page gets its lists while they are still empty; the question objects are
	    // appended to these same list objects afterwards.
	    createProcedureSlice(interactionObjectDictionaryArray, whiteboardObjectDictionaryArray, interactionObjectGroupList, recordDictionary);

	    // Running y position on the current page; for example, startGapY 46 plus gap 5 starts at
	    // 51, and every new page resets it the same way.
	    int currentHeight = startGapY+gap;
	    int i;
	    HashMap<String, Object> singleCQ;
		int serialNum = 1;
	    if(singleChoiceList != null)
	    {
			// Prefixes each choice Identifier and the Answer with the question Identifier so
			// choices stay unique across questions and the answer can be compared directly: for
			// question "Q7" with choice "B" and Answer "B", both become "Q7B". The bank maps are
			// changed in place, so running this again on the same bank would prefix them a second
			// time.
			for(i = 0;i<singleChoiceList.size();i++)
			{
				singleCQ = (HashMap<String, Object>) singleChoiceList.get(i);
				ChoiceList = (List<HashMap<String, Object>>) singleCQ.get("ChoiceList");
				// 選項 Identifier 前綴題目 Identifier
				for(int choiceIndex=0;choiceIndex<ChoiceList.size();choiceIndex++)
				{
					ChoiceList.get(choiceIndex).put("Identifier", singleCQ.get("Identifier").toString()+ChoiceList.get(choiceIndex).get("Identifier").toString());
				}
				
				// These checks only log; a missing Identifier or Answer still throws at the put
				// below.
				Log.d(DEV, "i="+i);
				if(!singleCQ.containsKey("Identifier"))
					Log.d(DEV, "!singleCQ.containsKey(Identifier)");
				if(!singleCQ.containsKey("Answer"))
					Log.d(DEV, "!singleCQ.containsKey(Answer)");
				singleCQ.put("Answer", singleCQ.get("Identifier").toString()+singleCQ.get("Answer").toString());
			}
	    }
		Log.d(DEV, "");
				
		// 決定要出幾題 (-2: 我的最愛, -3: 最常錯誤)
		Qcount = Math.min(totalQuestionCount, RandomQuestionNumber);
		// Qcount is the smaller of the bank size and the requested number; for example, 35
		// questions with 20 requested gives 20. Above 400 both the count and the total are cut to
		// 300, so 500 questions with 450 requested gives 300. A request of -2 or -3 comes out of
		// min unchanged and is replaced next.
		if(Qcount>400)
		{
			totalQuestionCount = 300;
			Qcount = 300;
		}
		// -2 uses the number of favourite identifiers and -3 the number of most-error entries as
		// the question count.
		if(Qcount==-2)
		{
			Qcount = MyFavoritePage.MyFavoriteIdentifierList.size();
		}
		else if(Qcount==-3)
		{
			Qcount = MostOftenErrorPage.MostOftenErrorIdentifierList.size();
		}
		boolean isAllQuestion = false;
		if(Config.isLeaderExam)
		{
			// With Config.isLeaderExam each question is worth 100/Qcount points; 8 questions gives
			// "12.5". Because the division is done in double, a Qcount of 0 gives "Infinity"
			// rather than an exception.
			double p = 100.0/Qcount;
			point = String.valueOf(p);
			Log.d(DEV2, "point="+point);
			// When every question in the bank is asked, indices are taken in order instead of
			// drawn at random.
			if(Qcount == totalQuestionCount)
				isAllQuestion = true;
		}

	    if (trueFalseList != null && trueFalseList.size() > 0)
	    {	    	
			// Takes at most Qcount questions and never more than the list holds. serialNum
			// advances together with i, and both are rolled back when a question is moved to a new
			// page.
			for(i = 0;i<Qcount && i<trueFalseList.size();i++, serialNum++)
			{
				int randomIndex;
				if(isAllQuestion)
					randomIndex = i;
				else
				{
					// Redraws until it finds an unused index. Because i stays below the list size,
					// at least one index is always still free.
					do
					{
						randomIndex = (int)(Math.random() * trueFalseList.size());
					}
					while(trueFalseSet.contains(randomIndex));
					trueFalseSet.add(randomIndex);
				}
					
				// Fills the *Temp lists for this question at the current y position and returns
				// its height.
				int h = calculateHeight(trueFalseList.get(randomIndex), "TrueFalse", currentHeight, serialNum, point);
				// The question must end at least 15 pixels above the page bottom. On an 800-pixel
				// page with currentHeight 700, a height of 100 gives 800 < 785, which is false, so
				// a new page is started.
				if(currentHeight+h < motherBoardHeight-15)
				{
					// On success the temporary objects are copied into the current page's lists,
					// and y advances by the height plus rowGap.
					orderedQuestionList.add(trueFalseList.get(randomIndex));
		        	currentHeight += h + rowGap;
		        	interactionObjectDictionaryArray.addAll(interactionObjectDictionaryArrayTemp);
		        	whiteboardObjectDictionaryArray.addAll(whiteboardObjectDictionaryArrayTemp);
		        	interactionObjectGroupList.addAll(groupDictionaryListTemp);
	    		}
				else
				{
					// 本頁放不下, 換新頁重做這一題
					currentHeight = startGapY+gap;
					// Moves to a fresh page and undoes the loop step. Releasing the index means
					// the next pass draws again, so the question that lands on the new page can
					// differ from the one that did not fit.
					i--;
			        interactionObjectDictionaryArray = new ArrayList<HashMap<String, Object>>();
			        whiteboardObjectDictionaryArray = new ArrayList<HashMap<String, Object>>();
			        interactionObjectGroupList = new ArrayList<Object>();
			        recordDictionary = new HashMap<String, RecordData>();
			        createProcedureSlice(interactionObjectDictionaryArray, whiteboardObjectDictionaryArray, interactionObjectGroupList, recordDictionary);
			        
			        serialNum--;
			        if(!isAllQuestion)
			        	trueFalseSet.remove(randomIndex);
				}
				// The page lists already hold references to these objects, so clearing the temp
				// lists removes nothing from the page. On the retry path the discarded objects are
				// rebuilt by the next calculateHeight call.
				interactionObjectDictionaryArrayTemp.clear();
	        	whiteboardObjectDictionaryArrayTemp.clear();
	        	groupDictionaryListTemp.clear();
			}
	    }
	    
		if (singleChoiceList != null && singleChoiceList.size() > 0) 
		{
			Log.d(DEV, "Qcount="+Qcount);
			// Single-choice questions continue the numbering from the true/false questions;
			// serialNum is advanced at the bottom of the loop instead of in the for header.
			for(i = 0;i<Qcount && i<singleChoiceList.size();i++)
			{
				int randomIndex;
				if(isAllQuestion)
					randomIndex = i;
				else
				{
					do
					{
						randomIndex = (int)(Math.random() * singleChoiceList.size());
					}
					while(singleChoiceSet.contains(randomIndex));
					singleChoiceSet.add(randomIndex);
				}
				// With Config.isLeaderExam each question fills a page. In favourites or
				// most-errors mode, the i-th listed question is used and the drawn randomIndex is
				// ignored. The random field records the index later used to fetch the matching
				// second-language question.
				if(Config.isLeaderExam)
				{
					int h;
					if(myFavorite)
					{
						random = i;
						h = calculateHeightV2(getMyFavoriteItem(i), "SingleChoice", currentHeight, serialNum, point);
						putToThumbnail(getMyFavoriteItem(i), i);
						
					}
					else if(mostError)
					{
						random = i;
						// getMostErrorItem also sets Rank and mostErrorCount. Because it is
						// evaluated as an argument, those fields are set before calculateHeightV2
						// reads them for the title.
						h = calculateHeightV2(getMostErrorItem(i), "SingleChoice", currentHeight, serialNum, point);
						putToThumbnail(getMostErrorItem(i), i);
					}
					else
					{
						random = randomIndex;
						h = calculateHeightV2(singleChoiceList.get(randomIndex), "SingleChoice", currentHeight, serialNum, point);
						putToThumbnail(singleChoiceList.get(randomIndex), i);
					}
					
					// The same question chosen for the page above is recorded in
					// orderedQuestionList.
					orderedQuestionList.add(myFavorite ? getMyFavoriteItem(i) : (mostError ? getMostErrorItem(i) : singleChoiceList.get(randomIndex)));
		        	// Every question starts at the top of its own page, so y is reset instead of
		        	// advanced.
		        	currentHeight = startGapY+gap;

		        	interactionObjectDictionaryArray.addAll(interactionObjectDictionaryArrayTemp);
		        	whiteboardObjectDictionaryArray.addAll(whiteboardObjectDictionaryArrayTemp);
		        	interactionObjectGroupList.addAll(groupDictionaryListTemp);
		        	
		        	// A new page is opened only when another question follows, so no empty page is
		        	// left at the end. These pages get null instead of a record dictionary.
		        	if(i+1 < Qcount && i+1 < singleChoiceList.size())
		        	{
			        	interactionObjectDictionaryArray = new ArrayList<HashMap<String, Object>>();
				        whiteboardObjectDictionaryArray = new ArrayList<HashMap<String, Object>>();
				        interactionObjectGroupList = new ArrayList<Object>();
				        createProcedureSlice(interactionObjectDictionaryArray, whiteboardObjectDictionaryArray, interactionObjectGroupList, null);
		        	}
				}
				else
				{
					// When Config.isLeaderExam is not set, the same fit test as for true/false
					// questions is used, with a 15-pixel margin at the page bottom.
					int h = calculateHeight(singleChoiceList.get(randomIndex), "SingleChoice", currentHeight, serialNum, point);
					if(currentHeight+h < motherBoardHeight-15)
					{
						orderedQuestionList.add(singleChoiceList.get(randomIndex));
			        	currentHeight += h + rowGap;
	
			        	interactionObjectDictionaryArray.addAll(interactionObjectDictionaryArrayTemp);
			        	whiteboardObjectDictionaryArray.addAll(whiteboardObjectDictionaryArrayTemp);
			        	interactionObjectGroupList.addAll(groupDictionaryListTemp);
				    }
					else
					{
						// 本頁放不下, 換新頁重做這一題
						currentHeight = startGapY+gap;
						// Retries on a new page as in the true/false loop. Together with
						// serialNum-- here and serialNum++ at the bottom, the number stays
						// unchanged for the retry.
						i--;
				        interactionObjectDictionaryArray = new ArrayList<HashMap<String, Object>>();
				        whiteboardObjectDictionaryArray = new ArrayList<HashMap<String, Object>>();
				        interactionObjectGroupList = new ArrayList<Object>();
				        createProcedureSlice(interactionObjectDictionaryArray, whiteboardObjectDictionaryArray, interactionObjectGroupList, null);
				        
				        serialNum--;
				        if(ProcedureSliceList.size()==2)
				        {
				        	oneObject = getPictureObject(0, 0, motherBoardWidth, motherBoardHeight, backgroundImagePath);
				        	whiteboardObjectDictionaryArrayTemp.add(oneObject);
				        }
				        if(!isAllQuestion)
				        	singleChoiceSet.remove(randomIndex);
					}
				}

				interactionObjectDictionaryArrayTemp.clear();
	        	whiteboardObjectDictionaryArrayTemp.clear();
	        	groupDictionaryListTemp.clear();
	        	serialNum++;
			}
		}

		// When Config.isLeaderExam is not set, the send and reset buttons follow the last
		// question. If their 60-pixel section would cross the bottom margin, they go to the top of
		// a new page that has no interactive objects.
		if(!Config.isLeaderExam)
		{
			int buttonHeight = createFinalButton(currentHeight);
			if(currentHeight + buttonHeight < motherBoardHeight-15)
			{
				whiteboardObjectDictionaryArray.addAll(whiteboardObjectDictionaryArrayTemp);
			}
			else
			{
				currentHeight = startGapY+gap;
				// Called again only to rebuild the button objects at the new page's top position;
				// the returned height is not needed here.
				createFinalButton(currentHeight);
		        interactionObjectDictionaryArray = new ArrayList<HashMap<String, Object>>();
		        whiteboardObjectDictionaryArray = new ArrayList<HashMap<String, Object>>();
		        whiteboardObjectDictionaryArray.addAll(whiteboardObjectDictionaryArrayTemp);
		        interactionObjectGroupList = new ArrayList<Object>();
		        createProcedureSlice(interactionObjectDictionaryArray, whiteboardObjectDictionaryArray, interactionObjectGroupList, null);
			}
		}
	}

	/**
	 * Favourite identifiers are 1-based positions in singleChoiceList: an entry of "1" returns the
	 * first question.
	 */
	private HashMap<String, Object> getMyFavoriteItem(int i)
	{
		return (HashMap<String, Object>) singleChoiceList.get(Integer.parseInt(MyFavoritePage.MyFavoriteIdentifierList.get(i).toString())-1);
	}
	
	public void setMostErrorCount(String mostErrorCount)
	{
		this.mostErrorCount = mostErrorCount;
	}
	
	public HashMap<String, String> getThumbnail()
	{
		thumbnail = new HashMap<String, String>();
	
		return thumbnail;
	}
	
	public void setRank(String rank)
	{
		Rank = rank;
	}
	
	String Rank, mostErrorCount; 
	/**
	 * Each entry has the form "position;count;rank". For "12;5;3" this returns singleChoiceList
	 * index 11 and stores "5" as the error count and "3" as the rank for the page title.
	 */
	private HashMap<String, Object> getMostErrorItem(int i)
	{
		String[] st = MostOftenErrorPage.MostOftenErrorIdentifierList.get(i).toString().split(";");
		mostErrorCount = st[1];
		Rank = st[2];
		return (HashMap<String, Object>) singleChoiceList.get(Integer.parseInt(st[0])-1);
	}
	
	/**
	 * Lays out one question for pages built when Config.isLeaderExam is not set: the number, the
	 * choice buttons at the left, and the question text, images and option text to their right.
	 * The three *Temp lists are replaced first. The result is the taller of the button column and
	 * the text-plus-options block.
	 */
	private int	calculateHeight(Object singleCQObj, String questionType, int currentHeight, int serialNum, String point)
	{
		interactionObjectDictionaryArrayTemp = new ArrayList<HashMap<String, Object>>();
	    whiteboardObjectDictionaryArrayTemp = new ArrayList<HashMap<String, Object>>();
	    groupDictionaryListTemp = new ArrayList<HashMap<String, Object>>();

		StringBuffer	Options;
		HashMap<String, Object> singleCQ = (HashMap<String, Object>) singleCQObj;
		String subject = singleCQ.get("Description").toString();				//一整欄字串

			Options						= new StringBuffer();
			
			// A question's own Point overrides the page-wide value for this question's group only.
			if(singleCQ.containsKey("Point"))
				point ="" + singleCQ.get("Point").toString();
			
			if(Config.opRecordShowWrongQuestion)
			{
				SerialNumList.put(singleCQ.get("Identifier").toString(), serialNum);
			}
			
			// Choice questions use the bank's own ChoiceList as the group list, so the group holds
			// the prefixed choice maps.
			if(questionType.equals("SingleChoice") || questionType.equals("MultipleChoice"))
			{
				ChoiceList = (List<HashMap<String, Object>>) singleCQ.get("ChoiceList");
				oneObject2 = setInteractionObjectGroupList(subject, singleCQ.get("Identifier").toString(), point, ChoiceList, questionType);
        		groupDictionaryListTemp.add(oneObject2);
			}
			else
			{
				// 是非題: 正確選項為題目本身, 錯誤選項為 Identifier 加上 "e" 的複本
				ChoiceList = new ArrayList<HashMap<String, Object>>();
				ChoiceList.add(singleCQ);
				// HashMap.clone gives a separate map, so changing Identifier on the copy leaves
				// the original question alone: "Q3" keeps its id and the wrong option becomes
				// "Q3e".
				HashMap<String, Object> singleCQerror = (HashMap<String, Object>)singleCQ.clone();
				singleCQerror.put("Identifier", singleCQerror.get("Identifier").toString()+"e");
				ChoiceList.add(singleCQerror);

        		oneObject2 = setInteractionObjectGroupList(subject, singleCQ.get("Identifier").toString(), point, ChoiceList, questionType);
				groupDictionaryListTemp.add(oneObject2);
			}

			// The number's box widens with its digit count. With fontSize 32 and a scale of 1 it
			// is 32, 48 or 64 pixels; from 1000 on, the previous value is kept.
			if(serialNum<10)
				serialNumSize = (int) (fontSize * Config.scaledTextValue);
			else if(serialNum<100)
				serialNumSize = (int) ((fontSize+fontSize/2) * Config.scaledTextValue);
			else if(serialNum<1000)
				serialNumSize = (int) ((fontSize+fontSize) * Config.scaledTextValue);
			// True/false questions always have two buttons, the correct one and its "e" copy.
			int choiceCount;
			if(questionType.equals("SingleChoice") || questionType.equals("MultipleChoice"))
				choiceCount = ChoiceList.size();
			else
				choiceCount = 2;

			String answer = singleCQ.get("Answer").toString();
			Log.d(DEV, subject+": ans:"+answer);
			int questionWidth;
			// Text width is what is left after the buttons, startGap and the number. On a
			// 1280-pixel tablet in landscape with 4 choices: 1280 - 160 - 20 - 25 - 32 = 1043.
			// Other layouts reserve at most two button columns.
			if ((Config.platForm == GlobalSetting.PlatForm.Tablet) && (motherBoardWidth > motherBoardHeight) ) 
			{
				questionWidth = motherBoardWidth - choiceSize * choiceCount - gap * choiceCount - startGap - serialNumSize;
				Log.d(DEV, "motherBoardWidth="+motherBoardWidth+"   questionWidth="+questionWidth);
			} 
			else 
			{
				if(choiceCount>2)
					questionWidth = motherBoardWidth - choiceSize * 2 - gap * 2 - startGap - serialNumSize;
				else
					questionWidth = motherBoardWidth - choiceSize * choiceCount - gap * choiceCount - startGap - serialNumSize;
			}

			// Text starts right of the button block. In tablet landscape with 4 choices: 30 + 5*5
			// + 160 + 25 + 32 = 272. Other layouts allow for one column, or two columns when there
			// is more than one choice.
			int questionStartX;
			if ((Config.platForm == GlobalSetting.PlatForm.Tablet) && (motherBoardWidth > motherBoardHeight))
				questionStartX = 30 + (choiceCount + 1) * gap + choiceSize * choiceCount + startGap + serialNumSize;
			else
			{
				if(choiceCount==1)
					questionStartX = 30 + gap + choiceSize + startGap + serialNumSize;
				else
					questionStartX = 30 + 3 * gap + choiceSize * 2 + startGap + serialNumSize;
			}
			
			// questionWidth ÷ (fontSize + 2)：意指 1 個中文字對應多少pixel 寬度，再加上誤差值 ＝ 每行可顯示字數。
			// questionLineCounts = 敘述內容 ÷ 每行可顯示字數 經計算而得的行數。
			int questionWordSize = questionWidth / (fontSize + 2) - 1;
			// Continuing the example: 1043 / 34 - 1 = 29 characters per line, so a 70-character
			// subject takes ceil(70/29) = 3 lines, that is 3 * lineHeight pixels.
			int questionLineCounts = (int) Math.ceil((double) subject.length()/ (double) questionWordSize);
			int questionHeight = questionLineCounts * lineHeight;
			
			// A question image sits directly under the text and adds its full height to the
			// question block.
			if (singleCQ.containsKey("Image")) 
			{
				oneObject = getPictureObject(questionStartX , questionHeight + currentHeight, imageWidth, imageHieght, singleCQ.get("Image").toString());
				whiteboardObjectDictionaryArrayTemp.add(oneObject);
	
				questionHeight += imageHieght;
	
			}
			//裝載題號
			oneObject = getWhiteboardObject(questionStartX-serialNumSize, currentHeight, serialNumSize, serialNumSize+5, String.valueOf(serialNum) + ".", fontSize);
    		whiteboardObjectDictionaryArrayTemp.add(oneObject);
			
			int answerLineCounts = 0;
			int answerHeight = 0;		//回答敘述總高度
			
			// Buttons sit two to a row, so 4 choices need (40 + 5) * 2 = 90 pixels and 5 choices
			// need 135. True/false uses one row.
			int allChoiceHeight;
			if(questionType.equals("SingleChoice") || questionType.equals("MultipleChoice"))
				allChoiceHeight = (choiceSize + gap) * ((ChoiceList.size()+1)/2);
			else
				allChoiceHeight = choiceSize + gap;
			
			if(questionType.equals("SingleChoice") || questionType.equals("MultipleChoice"))
			{
				// Each choice gets a button. The one whose Identifier equals the prefixed answer
				// becomes an interaction object, and the others become limited objects carrying
				// their choice index.
				for (int i = 0; i < ChoiceList.size(); i++) 
				{
					
					Choice = ChoiceList.get(i);
					// Image choices get a "(n)" label and a picture: all in one row on tablets in
					// landscape, otherwise two per row, with even indices on the left.
					if (Choice.containsKey("Image")) 
					{
						createChoiceItem(questionStartX, i, questionHeight + currentHeight);
						
						if ((Config.platForm == GlobalSetting.PlatForm.Tablet) && (motherBoardWidth > motherBoardHeight) )
							oneObject = getPictureObject((imageWidth + gap) * i + questionStartX + (i + 1) * choiceItemSize, questionHeight + currentHeight, imageWidth, imageHieght,Choice.get("Image").toString());
						else 
						{
							if (i % 2 == 0) {
								oneObject = getPictureObject(choiceItemSize + questionStartX + gap, questionHeight + currentHeight + ((i / 2) * (imageHieght + gap)), imageWidth, imageHieght, Choice.get("Image").toString());
							} else {
								oneObject = getPictureObject(imageWidth + gap + questionStartX + choiceItemSize * 2, questionHeight + currentHeight + ((i / 2) * (imageHieght + gap)), imageWidth, imageHieght, Choice.get("Image").toString());
							}
						}
						whiteboardObjectDictionaryArrayTemp.add(oneObject);
					}
					else 
					{
						// Text choices are not drawn one by one; they are joined into one string
						// such as "(1)A (2)B " and drawn as a single block below the question.
						Options.append("(" + (i + 1) + ")" + Choice.get("Description").toString() + " ");
					}
					
					if ((Config.platForm == GlobalSetting.PlatForm.Tablet) && (motherBoardWidth > motherBoardHeight))
					{
						if(Choice.get("Identifier").equals(answer))
							oneObject = getInteractionObject(30+ gap * i + i * choiceSize + startGap, currentHeight, choiceSize, choiceSize, Choice.get("Identifier").toString(), i);
						else
							oneObject = getLimitedObject(30+ gap * i + i * choiceSize + startGap, currentHeight, choiceSize, choiceSize, Choice.get("Identifier").toString(), i);
					}
					else 
					{
						if (i % 2 == 0) 
						{
							if(Choice.get("Identifier").equals(answer))
								oneObject = getInteractionObject(30 + startGap, currentHeight + ((i / 2) * (choiceSize + gap)), choiceSize, choiceSize, Choice.get("Identifier").toString(), i);
							else
								oneObject = getLimitedObject(30 + startGap, currentHeight + ((i / 2) * (choiceSize + gap)), choiceSize, choiceSize, Choice.get("Identifier").toString(), i);
						}
						else 
						{
							if(Choice.get("Identifier").equals(answer))
								oneObject = getInteractionObject(30 + gap + choiceSize + startGap, currentHeight + ((i / 2) * (choiceSize + gap)), choiceSize, choiceSize, Choice.get("Identifier").toString(), i);
							else
								oneObject = getLimitedObject(30 + gap + choiceSize + startGap, currentHeight + ((i / 2) * (choiceSize + gap)), choiceSize, choiceSize, Choice.get("Identifier").toString(), i);
						}
	
					}
					interactionObjectDictionaryArrayTemp.add(oneObject);
					
				}

				
				// When every choice is an image, the options block is one image row high on
				// tablets in landscape and two rows high otherwise.
				if (Options.toString().equals("")) 
				{
					if ((Config.platForm == GlobalSetting.PlatForm.Tablet) && (motherBoardWidth > motherBoardHeight))
						answerHeight = imageHieght;
					else
						answerHeight = imageHieght * 2;
				} 
				else 
				{
					// The option text wraps with the same characters-per-line as the question: a
					// 40-character options string at 29 per line takes 2 lines.
					answerLineCounts = (int) Math.ceil((double) Options.toString().length()/ (double) questionWordSize);
					answerHeight = answerLineCounts * lineHeight;
					oneObject = getWhiteboardObject(questionStartX, questionHeight + currentHeight, questionWidth, answerHeight, Options.toString(), fontSize);
		    		whiteboardObjectDictionaryArrayTemp.add(oneObject);
				}
			}
			else
			{
				// The unsuffixed Identifier is always the correct button. Answer "Correct" puts it
				// first; any other answer puts the "e" copy first and the correct one second.
				if(singleCQ.get("Answer").equals("Correct"))
				{
					oneObject = getInteractionObject(startGap + 30 + gap, currentHeight, choiceSize, choiceSize, singleCQ.get("Identifier").toString(), -1);
					interactionObjectDictionaryArrayTemp.add(oneObject);
					oneObject = getLimitedObject(startGap + 30 + gap + choiceSize + gap, currentHeight, choiceSize, choiceSize, singleCQ.get("Identifier").toString() + "e", -2);
					interactionObjectDictionaryArrayTemp.add(oneObject);
				}
				else
				{
					oneObject = getLimitedObject(startGap + 30 + gap, currentHeight, choiceSize, choiceSize, singleCQ.get("Identifier").toString() + "e", -1);
					interactionObjectDictionaryArrayTemp.add(oneObject);
					oneObject = getInteractionObject(startGap + 30 + gap + choiceSize + gap, currentHeight, choiceSize, choiceSize, singleCQ.get("Identifier").toString(), -2);
					interactionObjectDictionaryArrayTemp.add(oneObject);
				}
			}
			Log.d(DEV, "Question section:  x=" + questionStartX + "  currentHeight=" + currentHeight + "  每行字數=" + questionWordSize + " 行數=" + questionLineCounts + "  問題高度=" + questionHeight);
			Log.d(DEV, "  Answer section:  x=" + questionStartX + "  currentHeight=" + currentHeight + "  每行字數=" + questionWordSize + " 行數=" + answerLineCounts + "  答案高度=" + answerHeight);
			Log.d(DEV, "本題總高度=" + (questionHeight + answerHeight));
			//裝載題目內容
			oneObject = getWhiteboardObject(questionStartX, currentHeight, questionWidth, questionHeight, subject, fontSize);
    		whiteboardObjectDictionaryArrayTemp.add(oneObject);

		// With 4 choices (90 pixels) and 3 text lines plus 2 option lines at 52 pixels each (260
		// pixels), the question takes 260 pixels.
		return Math.max(allChoiceHeight, questionHeight+answerHeight);
		}
	
	/**
	 * Loads a drawable resource, scales it to w by h, and stores the result of combining it with
	 * finalBitmap in VERTICAL mode as the new finalBitmap.
	 */
	private void combineBackGround(int w, int h, int bitmapID)
	{
		Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), bitmapID);
		bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
		finalBitmap = FileOperation.combineBitmaps(finalBitmap, bitmap, "VERTICAL", w ,h);
	}
	
	/**
	 * Tries name.png, then name.jpg; if neither loads, finalBitmap is left as it was.
	 */
	private void combineBackGround(int w, int h, String name)
	{
		Bitmap bitmap = LoadAssetsImage.loadBitmap(name+".png");
		if(bitmap == null)
			bitmap = LoadAssetsImage.loadBitmap(name+".jpg");
		if(bitmap != null)
		{
			bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
			finalBitmap = FileOperation.combineBitmaps(finalBitmap, bitmap, "VERTICAL", w ,h);
		}
	}

	/**
	 * Writes the stacked background once and recycles finalBitmap, so it must not be drawn
	 * afterwards. The flag set here stops later pages from building it again.
	 */
	public void writeBackGroundImageToFile()
	{
		byte[] backGroundbyte = FileOperation.Bitmap2Bytes(finalBitmap, null);
		FileOperation.writeByteArrayToFile(Config.getTargetDirectoryPath()+File.separator +ImageFileName, backGroundbyte);
		finalBitmap.recycle();
		imageFileExist = true;
	}
	
	/**
	 * Lays out one single-choice question as a full page for Config.isLeaderExam. Below a top band
	 * innerImageHeight pixels high it places a title, the question text (with an optional
	 * second-language text) and full-width choice rows. While the background file is missing, it
	 * also stacks the top, centre and bottom strips and writes them out. The return value is newy
	 * plus innerImageHeight.
	 */
	private int	calculateHeightV2(Object singleCQObj, String questionType, int currentHeight, int serialNum, String point)
	{
		interactionObjectDictionaryArrayTemp				= new ArrayList<HashMap<String, Object>>();
		whiteboardObjectDictionaryArrayTemp					= new ArrayList<HashMap<String, Object>>();
					    groupDictionaryListTemp					= new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> singleCQ					= (HashMap<String, Object>) singleCQObj;
		String subject;
		// A question without a Description is laid out with empty text instead of failing.
		if(singleCQ.containsKey("Description"))
			subject = singleCQ.get("Description").toString();
		else
			subject = "";
		subject = ToDBC(subject);
		Log.d(DEV, "subject="+subject);
		HashMap<String, Object> singleCQ2 = null;
		String subject2 = "";
		
		// 第二語言的題目
		if(singleChoiceDictionary2!=null)
		{
			if(singleChoiceList2.size()>random)
			{
				Log.d(DEV, "random="+random);
				singleCQ2 = (HashMap<String, Object>) singleChoiceList2.get(random);
				if(singleCQ2==null)
					Log.d(DEV, "singleCQ2==null");
				else if(singleCQ2.get("Description")==null)
					Log.d(DEV, "singleCQ2.get(Description)==null");
				subject2 = singleCQ2.get("Description").toString();
				subject2 = ToDBC(subject2);
			}
		}
		
		String option2 = null;
			
			if(singleCQ.containsKey("Point"))
				point = singleCQ.get("Point").toString();
			
			if(Config.opRecordShowWrongQuestion)
				SerialNumList.put(singleCQ.get("Identifier").toString(), serialNum);
			
			if(questionType.equals("SingleChoice") || questionType.equals("MultipleChoice"))
			{
				ChoiceList = (List<HashMap<String, Object>>) singleCQ.get("ChoiceList");
				oneObject2 = setInteractionObjectGroupList(subject, singleCQ.get("Identifier").toString(), point, ChoiceList, questionType);
        		groupDictionaryListTemp.add(oneObject2);
        		if(singleCQ2!=null)
        			ChoiceList2 = (List<HashMap<String, Object>>) singleCQ2.get("ChoiceList");
			}
			else
			{
				// 是非題: 正確選項為題目本身, 錯誤選項為 Identifier 加上 "e" 的複本
				ChoiceList = new ArrayList<HashMap<String, Object>>();
				ChoiceList.add(singleCQ);
				HashMap<String, Object> singleCQerror = (HashMap<String, Object>)singleCQ.clone();
				singleCQerror.put("Identifier", singleCQerror.get("Identifier").toString()+"e");
				ChoiceList.add(singleCQerror);

        		oneObject2 = setInteractionObjectGroupList(subject, singleCQ.get("Identifier").toString(), point, ChoiceList, questionType);
				groupDictionaryListTemp.add(oneObject2);
			}

			// Numbers here are drawn as a prefix of the question text, so their width is simply
			// fontSize.
			serialNumSize = fontSize;

			String answer = singleCQ.get("Answer").toString();
			// Question text and choice rows span the full page width, starting at x 0.
			int questionWidth = motherBoardWidth;
			
			int questionStartX = 0;
			
			// The first strip of the composite background; the centre and bottom strips follow
			// after the choices.
			if(!imageFileExist)
				combineBackGround(motherBoardWidth, innerImageHeight, "rqbtntesttop");

			// Content starts below the top band: with startGapY 87 and gap 5, newy is 92 + 87 =
			// 179.
			int newy = currentHeight+innerImageHeight;
			
			String titleStr = null, titleStr2 = null;
			// In most-errors mode the left title shows "NO " plus the rank and the right title
			// shows the error count. The count label comes from Config.StringsDic for the current
			// language, with a built-in label when no language matches.
			if(mostError)
			{
				titleStr = "NO "+Rank;
				oneObject = getTextViewObject(borderX, bookTitleTextSize-8, 100, 70, titleStr, fontSize, Gravity.CENTER_HORIZONTAL, Color.WHITE, 0, null);
				whiteboardObjectDictionaryArrayTemp.add(oneObject);
				
				String titleErrorCountStr = "錯誤次數: "+mostErrorCount+"次";
				if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.tw)
					titleErrorCountStr = Config.StringsDic.get("CountsTW")+": "+mostErrorCount;
				else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th)
				{
					titleErrorCountStr = Config.StringsDic.get("CountsTH")+": "+mostErrorCount;
					titleStr2 = Config.StringsDic.get("CountsTW")+": "+mostErrorCount;
				}
				else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id)
				{
					titleErrorCountStr = Config.StringsDic.get("CountsID")+": "+mostErrorCount;
					titleStr2 = Config.StringsDic.get("CountsTW")+": "+mostErrorCount;
				}
				else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi)
				{
					titleErrorCountStr = Config.StringsDic.get("CountsVI")+": "+mostErrorCount;
					titleStr2 = Config.StringsDic.get("CountsTW")+": "+mostErrorCount;
				}
				else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en)
				{
					titleErrorCountStr = Config.StringsDic.get("CountsEN")+": "+mostErrorCount;
					titleStr2 = Config.StringsDic.get("CountsTW")+": "+mostErrorCount;
				}
				oneObject = getTextViewObject(motherBoardWidth-borderX-errorCountImageWidth, bookTitleTextSize-8, errorCountImageWidth, 70, titleErrorCountStr, fontSize, Gravity.CENTER_HORIZONTAL, Color.WHITE, 0, null);
				whiteboardObjectDictionaryArrayTemp.add(oneObject);
			}
			else
			{
				// In favourites mode the current language's label is the second text and the tw
				// label the first; for tw itself, only the second text is set.
				if(myFavorite)
				{
					if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.tw)
					{	
						titleStr2 = Config.StringsDic.get("myFavoriteTW");
						titleStr = null;
					}
					else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th)
					{
						titleStr2 = Config.StringsDic.get("myFavoriteTH");
						titleStr = Config.StringsDic.get("myFavoriteTW");
					}
					else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id)
					{
						titleStr2 = Config.StringsDic.get("myFavoriteID");
						titleStr = Config.StringsDic.get("myFavoriteTW");
					}
					else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi)
					{
						titleStr2 = Config.StringsDic.get("myFavoriteVI");
						titleStr = Config.StringsDic.get("myFavoriteTW");
					}
					else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en)
					{
						titleStr2 = Config.StringsDic.get("myFavoriteEN");
						titleStr = Config.StringsDic.get("myFavoriteTW");
					}
					oneObject = getTextViewObject(0, 5, questionWidth-serialNumSize-15, 70, titleStr, titleStr2, bookTitleTextSize, Gravity.CENTER, Color.WHITE, 0, null);
					whiteboardObjectDictionaryArrayTemp.add(oneObject);
				}
				else
				{
					// Other pages show "question n" in the tw wording, and for other languages a
					// local "n" label as the second text. The title text size is 20 on phones and
					// 30 elsewhere.
					if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.tw)
					{	
						titleStr = Config.StringsDic.get("FirstText") + " " + String.valueOf(serialNum) + " " + Config.StringsDic.get("ProblemText");
					}
					else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th)
					{
						titleStr2 = Config.StringsDic.get("FirstTextTH") + " " + String.valueOf(serialNum);
						titleStr = Config.StringsDic.get("FirstTextTW") + " " + String.valueOf(serialNum) + " " + Config.StringsDic.get("ProblemTextTW");
					}
					else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id)
					{
						titleStr2 = Config.StringsDic.get("FirstTextID") + " " + String.valueOf(serialNum);
						titleStr = Config.StringsDic.get("FirstTextTW") + " " + String.valueOf(serialNum) + " " + Config.StringsDic.get("ProblemTextTW");
					}
					else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi)
					{
						titleStr2 = Config.StringsDic.get("FirstTextVI") + " " + String.valueOf(serialNum);
						titleStr = Config.StringsDic.get("FirstTextTW") + " " + String.valueOf(serialNum) + " " + Config.StringsDic.get("ProblemTextTW");
					}
					else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en)
					{
						titleStr2 = Config.StringsDic.get("FirstTextEN") + " " + String.valueOf(serialNum);
						titleStr = Config.StringsDic.get("FirstTextTW") + " " + String.valueOf(serialNum) + " " + Config.StringsDic.get("ProblemTextTW");
					}
					if(Config.platForm == GlobalSetting.PlatForm.Phone)
						oneObject = getTextViewObject(0, 5, questionWidth, 70, titleStr, titleStr2, 20, Gravity.CENTER, Color.WHITE, 0, null);
					else
						oneObject = getTextViewObject(0, 5, questionWidth, 70, titleStr, titleStr2, 30, Gravity.CENTER, Color.WHITE, 0, null);
					whiteboardObjectDictionaryArrayTemp.add(oneObject);
				}
			}
			
			// Wider characters are assumed than in calculateHeight: a 1280-pixel page with
			// fontSize 32 gives 1280 / 44 = 29 characters per line.
			int questionWordSize = questionWidth / (fontSize + 12);
			int questionLineCounts = (int) Math.ceil((double) subject.length()/ (double) questionWordSize);
			int questionHeight = questionLineCounts * lineHeight;
				
			if (singleCQ.containsKey("Image")) 
			{
				oneObject = getPictureObject(questionStartX , questionHeight + newy, imageWidth, imageHieght, singleCQ.get("Image").toString());
				whiteboardObjectDictionaryArrayTemp.add(oneObject);
	
				questionHeight += imageHieght;
			}
			
			// In scroll-view mode the numbered text, for example "3.question", is added as a sized
			// object with no position, along with a second copy of the question image sized
			// without a position.
			if(Config.imageViewPlusScrollView)
			{
				if(subject2==null || subject2.equals(""))
					oneObject = getTextViewObject2(questionWidth-serialNumSize-15, questionHeight+2, String.valueOf(serialNum) + "." + subject, null, fontSize, Gravity.LEFT, Color.parseColor(rowTextColor), serialNumSize, null);
				else
					oneObject = getTextViewObject2(questionWidth-serialNumSize-15, questionHeight+2, String.valueOf(serialNum) + "." + subject, String.valueOf(serialNum) + "." + subject2, fontSize, Gravity.LEFT, Color.parseColor(rowTextColor), serialNumSize, null);
				whiteboardObjectDictionaryArrayTemp.add(oneObject);
				if (singleCQ.containsKey("Image")) 
				{
					oneObject = getPictureObject2(imageWidth, imageHieght, singleCQ.get("Image").toString());
					whiteboardObjectDictionaryArrayTemp.add(oneObject);
				}
			}
			
			if(questionType.equals("SingleChoice") || questionType.equals("MultipleChoice"))
			{
				// Choices are matched to second-language choices by index; a shorter second list
				// just leaves Choice2 null through the caught exception.
				for (int i = 0; i < ChoiceList.size(); i++)
				{
					Choice = ChoiceList.get(i);
					Choice2 = null;
					if(ChoiceList2!=null)
					{
						try
						{
							Choice2 = ChoiceList2.get(i);
						}
						catch(Exception e)
						{
							// 第二語言選項數較少時略過
						}
					}
					// An image choice gets a label, a picture to the right of the answer-icon
					// column, and a hit-area as wide as the page and one image high. In favourites
					// and most-errors modes the correct row also shows a marker icon.
					if (Choice.containsKey("Image")) 
					{
						createChoiceItemV2(answerIconWidth+questionStartX, i, newy, imageHieght);
						
						if ((Config.platForm == GlobalSetting.PlatForm.Tablet) && (motherBoardWidth > motherBoardHeight) )
						{
							oneObject = getPictureObject(questionStartX+serialNumSize+choiceItemSize+gap+answerIconWidth, newy, imageWidth, imageHieght, Choice.get("Image").toString());
							whiteboardObjectDictionaryArrayTemp.add(oneObject);
							if(Choice.get("Identifier").equals(answer))
							{
								if(myFavorite || mostError)
								{
									oneObject = getPictureObject(questionStartX, newy, answerIconWidth, answerIconWidth, "drawable:rqbtncorrect");
									whiteboardObjectDictionaryArrayTemp.add(oneObject);
								}
								oneObject = getInteractionObject(questionStartX, newy, questionWidth, imageHieght, Choice.get("Identifier").toString(), i);
							}
							else
								oneObject = getLimitedObject(questionStartX, newy, questionWidth, imageHieght,Choice.get("Identifier").toString(), i);
							interactionObjectDictionaryArrayTemp.add(oneObject);
						}
						else 
						{
							oneObject = getPictureObject(questionStartX+serialNumSize+choiceItemSize+gap+answerIconWidth, newy, imageWidth, imageHieght, Choice.get("Image").toString());
							whiteboardObjectDictionaryArrayTemp.add(oneObject);
							if(Choice.get("Identifier").equals(answer))
							{
								if(myFavorite || mostError)
								{
									oneObject = getPictureObject(questionStartX, newy, answerIconWidth, answerIconWidth, "drawable:rqbtncorrect");
									whiteboardObjectDictionaryArrayTemp.add(oneObject);
								}
								oneObject = getInteractionObject(questionStartX, newy, questionWidth, imageHieght, Choice.get("Identifier").toString(), i);
							}
							else
								oneObject = getLimitedObject(questionStartX, newy, questionWidth, imageHieght,Choice.get("Identifier").toString(), i);
							interactionObjectDictionaryArrayTemp.add(oneObject);
						}
					}
					else
					{
						//選項文字label
						String option = "(" + (i + 1) + ")  " + Choice.get("Description").toString();
						// ToDBC turns full-width characters in the "(n)  text" label into
						// half-width ones; the second-language label is built the same way, or
						// left null when it cannot be built.
						option = ToDBC(option);
						if(Choice2!=null)
						{
							try
							{
								option2 = "(" + (i + 1) + ")  " + Choice2.get("Description").toString();
								option2 = ToDBC(option2);
							}
							catch(Exception e)
							{
								// 第二語言選項缺少敘述時略過
								option2 = null;
							}
						}
						else
						{
							option2 = null;
						}
						// Text choices use the overloads without bounds. Only in favourites and
						// most-errors modes is the correct choice flagged to show its answer icon.
						if(Choice.get("Identifier").equals(answer))
						{
							if(!myFavorite&&!mostError)
							{
								oneObject = getInteractionObject(questionStartX, newy, questionWidth, 0, Choice.get("Identifier").toString(), i, option, option2, false);
							}
							else
							{
								oneObject = getInteractionObject(questionStartX, newy, questionWidth, 0, Choice.get("Identifier").toString(), i, option, option2, true);
							}
							
						}
						else
						{
							oneObject = getLimitedObject(questionStartX, newy, questionWidth, 0, Choice.get("Identifier").toString(), i, option, option2);
						}
						interactionObjectDictionaryArrayTemp.add(oneObject);
						
						oneObject = null;
					}
				}
				
			}
			else
			{
				// Same true/false arrangement as in calculateHeight, placed at newy.
				if(singleCQ.get("Answer").equals("Correct"))
				{
					oneObject = getInteractionObject(startGap + 30 + gap, newy, choiceSize, choiceSize, singleCQ.get("Identifier").toString(), -1);
					interactionObjectDictionaryArrayTemp.add(oneObject);
					oneObject = getLimitedObject(startGap + 30 + gap + choiceSize + gap, newy, choiceSize, choiceSize, singleCQ.get("Identifier").toString() + "e", -2);
					interactionObjectDictionaryArrayTemp.add(oneObject);
				}
				else
				{
					oneObject = getLimitedObject(startGap + 30 + gap, newy, choiceSize, choiceSize, singleCQ.get("Identifier").toString() + "e", -1);
					interactionObjectDictionaryArrayTemp.add(oneObject);
					oneObject = getInteractionObject(startGap + 30 + gap + choiceSize + gap, newy, choiceSize, choiceSize, singleCQ.get("Identifier").toString(), -2);
					interactionObjectDictionaryArrayTemp.add(oneObject);
				}
			}
			
			// Centre and bottom strips: the centre strip is 51 pixels shorter than the page and
			// the bottom strip is 51 pixels high.
			if(!imageFileExist)
				combineBackGround(motherBoardWidth, motherBoardHeight-51, "rqlayer3center");
			
			if(!imageFileExist)
				combineBackGround(motherBoardWidth, 51, "rqlayer3bottom");
			
			
			// Every page but the last shows a swipe hint centred 70 pixels above the bottom; with
			// Qcount 10, pages 1 to 9 get it.
			if(serialNum != Qcount)
			{
				oneObject = getPictureObject((motherBoardWidth/2)-32, motherBoardHeight-70, 64, 64, "drawable:fingerfling.png");
				whiteboardObjectDictionaryArrayTemp.add(oneObject);
			}
			
			// After this write imageFileExist is true, so the strips are stacked and saved only
			// for the first page built.
			if(!imageFileExist)
				writeBackGroundImageToFile();
			
	    	return innerImageHeight + newy;
		}
	

	/**
	 * Replaces the whiteboard temp list with two 130-pixel buttons, 50 pixels either side of the
	 * centre, and returns the section height of 60. On a 1280-pixel page they sit at x 460 and x
	 * 690.
	 */
	private int	createFinalButton(int currentHeight)
	{
		int topGap = 10, buttonXGap = 50, buttonSectionHeight = topGap+50, buttonSectionWidth = 130;
		whiteboardObjectDictionaryArrayTemp				= new ArrayList<HashMap<String, Object>>();
		
		oneObject = getRandomQutestionFinalButtonObject(motherBoardWidth/2-buttonSectionWidth-buttonXGap, currentHeight+topGap, buttonSectionWidth, buttonSectionHeight, "Hamastar.AddIns.Whiteboard.RQSendObjectFormatter");
		whiteboardObjectDictionaryArrayTemp.add(oneObject);
		
		oneObject = getRandomQutestionFinalButtonObject(motherBoardWidth/2+buttonXGap, currentHeight+topGap, buttonSectionWidth, buttonSectionHeight, "Hamastar.AddIns.Whiteboard.RQResetObjectFormatter");
		whiteboardObjectDictionaryArrayTemp.add(oneObject);
		
		return buttonSectionHeight;
	}
	
	/**
	 * Places a single send button centred horizontally (x = width/2 - 65) and 70 pixels above the
	 * bottom, replacing the whiteboard temp list.
	 */
	private int	createFinalOneButton()
	{
		int topGap = 10, buttonSectionHeight = topGap+50, buttonSectionWidth = 130;
		whiteboardObjectDictionaryArrayTemp				= new ArrayList<HashMap<String, Object>>();
		
		oneObject = getRandomQutestionFinalButtonObject(motherBoardWidth/2-65, motherBoardHeight-70, buttonSectionWidth, buttonSectionHeight, "Hamastar.AddIns.Whiteboard.RQSendObjectFormatter");
		whiteboardObjectDictionaryArrayTemp.add(oneObject);
		
		
		return buttonSectionHeight;
	}
	
	
	/**
	 * Places the "(n)" label of an image choice in the same column scheme as its picture: one row
	 * on tablets in landscape, otherwise two per row with even indices on the left.
	 */
	private void	createChoiceItem(int questionStartX, int i, int currentHeight)
	{	
		if ((Config.platForm == GlobalSetting.PlatForm.Tablet) && (motherBoardWidth > motherBoardHeight) )
		{
			oneObject = getWhiteboardObject(questionStartX + (imageWidth + choiceItemSize + gap) * i, currentHeight, choiceItemSize, lineHeight, "(" + (i + 1) + ")", fontSize);
		}
		else
		{	
			if (i % 2 == 0) 
			{
				oneObject = getWhiteboardObject(questionStartX, currentHeight + ((i / 2) * (imageHieght + gap)), choiceItemSize, lineHeight,  "(" + (i + 1) + ")", fontSize);
			} 
			else 
			{
				oneObject = getWhiteboardObject( (imageWidth + gap + choiceItemSize) + questionStartX, currentHeight + ((i / 2) * (imageHieght + gap)), choiceItemSize, lineHeight,  "(" + (i + 1) + ")", fontSize);
			}
		}
		whiteboardObjectDictionaryArrayTemp.add(oneObject);
	}
	private void	createChoiceItemV2(int questionStartX, int i, int currentHeight, int answerHeight)
	{
			oneObject = getTextViewObject(questionStartX, currentHeight, choiceItemSize, answerHeight,  "(" + (i + 1) + ")", fontSize, Gravity.CENTER_VERTICAL, Color.parseColor(rowTextColor), 0, null);
		
		whiteboardObjectDictionaryArrayTemp.add(oneObject);
	}
		

	/**
	 * Creates the next page with index count, gives it its attributes and the current lists, and
	 * appends it to ProcedureSliceList. A null recordDictionary is not passed on.
	 */
	private void	createProcedureSlice(List<HashMap<String, Object>> interactionObjectDictionaryArray, List<HashMap<String, Object>> whiteboardObjectDictionaryArray, ArrayList<Object> interactionObjectGroupList, HashMap<String, RecordData> recordDictionary)
	{
		Log.d(DEV, "new page "+ count);
		procedureSlice = new GeneralProcedureSlice(activity, count);

		procedureSlice.setProcedureSliceDictionary(getProcedureSliceAttributes());
		procedureSlice.setMotherboardDictionary(getMotherboardAttributes());
		procedureSlice.setSectionDictionary(getSectionAttributes());
		procedureSlice.setInteractionObjectDictionaryArray(interactionObjectDictionaryArray);
		procedureSlice.setWhiteboardObjectDictionaryArray(whiteboardObjectDictionaryArray);
		procedureSlice.setInteractionObjectGroupList(interactionObjectGroupList);
		if(recordDictionary != null)
			procedureSlice.recordDictionary = recordDictionary;

		ProcedureSliceList.add(procedureSlice);
		count++;
	}

	/**
	 * SliceIdentifier and SliceThumbnail take the current count, so this must run before count is
	 * incremented, as createProcedureSlice does.
	 */
	private HashMap<String, Object>	getProcedureSliceAttributes()
	{
		HashMap<String, Object> p = new HashMap<String, Object>();
				
		p.put("FormatterType", "Hamastar.Project.GeneralProcedureSliceFormatter");
		p.put("IntervalSeconds", "100");
		p.put("CustomNextProcedureSliceIndex", "-1");
		p.put("PlayBackgroundMusic", "1");
		p.put("BackgroundMusicVolume", "100");
		p.put("OnErrorNextProcedureSliceindex", "00000000-0000-0000-0000-000000000000");
		p.put("SliceIdentifier", "" + count);
		p.put("CorrectMode", "NoMsg");
		p.put("ErrorMode", "Default");
		p.put("SliceThumbnail", "#Ref-" + count);

		// A fixed rich-text description, the same on every page.
		p.put("Description", "<Section xml:space=\"preserve\" HasTrailingParagraphBreakOnPaste=\"False\" xmlns=\"http://schemas.microsoft.com/winfx/2006/xaml/presentation\"><Paragraph FontFamily=\"PMingLiU\" FontSize=\"12\"><Span xml:lang=\"zh-tw\"><Run>Question</Run></Span></Paragraph></Section>");

		return p;
	}

	private HashMap<String, Object>	getMotherboardAttributes()
	{
		HashMap<String, Object> m = new HashMap<String, Object>();

		m.put("FormatterType", "Hamastar.Project.ProjectMotherboardFormatter");
		m.put("Type", "Hamastar.Project.ProjectMotherboard");
		m.put("Bounds.Location.X", "0");
		m.put("Bounds.Location.Y", "0");
		m.put("Bounds.Size.Width", "" + motherBoardWidth);
		m.put("Bounds.Size.Height", "" + motherBoardHeight);
		m.put("InitialTargetSize.Width", "" + motherBoardWidth);
		m.put("InitialTargetSize.Height", "" + motherBoardHeight);
		return m;
	}

	/**
	 * The section image is the composite background when Config.isLeaderExam is set and the bank's
	 * background otherwise. The image area starts below the top band and is the page height less
	 * two bands: 800 - 2*87 = 626.
	 */
	private HashMap<String, Object>	getSectionAttributes()
	{
		HashMap<String, Object> m = new HashMap<String, Object>();

		m.put("FormatterType", "Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter");
		m.put("InitialTargetSize.Width", "" + motherBoardWidth);
		m.put("InitialTargetSize.Height", "" + motherBoardHeight);
		m.put("Name", "");
		if(Config.isLeaderExam)
			m.put("ImageFileName", ImageFileName);
		else
			m.put("ImageFileName", backgroundImagePath);
		m.put("ImageLinearLayoutTop", innerImageHeight);
		m.put("ImageLinearLayoutHeight", motherBoardHeight-innerImageHeight*2);
				
		return m;
	}
	
	/**
	 * Button position and size are stored as ints, while the target size is stored as strings.
	 */
	private HashMap<String, Object>	getRandomQutestionFinalButtonObject(int x, int y, int w, int h, String FormatterType)
	{
		HashMap<String, Object> m = new HashMap<String, Object>();

		m.put("FormatterType", FormatterType);
		m.put("BorderColor", "-16777216");
		m.put("BoundaryPoint.Bounds.Location.X", x);
		m.put("BoundaryPoint.Bounds.Location.Y", y);
		m.put("BoundaryPoint.Bounds.Size.Width", w);
		m.put("BoundaryPoint.Bounds.Size.Height", h);
		m.put("InitialTargetSize.Width", "" + motherBoardWidth);
		m.put("InitialTargetSize.Height", "" + motherBoardHeight);
		m.put("BorderStyle", "Solid");

		return m;
	}
	/**
	 * Text object with explicit bounds and font size, used for numbers, question text and option
	 * blocks on pages built when Config.isLeaderExam is not set.
	 */
	private HashMap<String, Object>	getWhiteboardObject(int x, int y, int w, int h, String text, int FontSize)
	{
		HashMap<String, Object> m = new HashMap<String, Object>();

		m.put("FormatterType", "Hamastar.AddIns.Whiteboard.TextViewObjectFormatter");
		m.put("BorderColor", "-16777216");
		m.put("BoundaryPoint.Bounds.Location.X", x);
		m.put("BoundaryPoint.Bounds.Location.Y", y);
		m.put("BoundaryPoint.Bounds.Size.Width", w);
		m.put("BoundaryPoint.Bounds.Size.Height", h);
		m.put("InitialTargetSize.Width", "" + motherBoardWidth);
		m.put("InitialTargetSize.Height", "" + motherBoardHeight);
		m.put("BorderStyle", "Solid");
		m.put("Text", text);
		m.put("FontSize", FontSize);
		return m;
	}
	
	/**
	 * Text object that also carries gravity, colour, a horizontal offset and, optionally, a file
	 * name.
	 */
	private HashMap<String, Object>	getTextViewObject(int x, int y, int w, int h, String text, int fontSize, int gravity, int color, int offsetX, String XFileName)
	{
		HashMap<String, Object> m = new HashMap<String, Object>();

		m.put("FormatterType", "Hamastar.AddIns.Whiteboard.TextViewObjectFormatter");
		m.put("BorderColor", "-16777216");
		m.put("BoundaryPoint.Bounds.Location.X", x);
		m.put("BoundaryPoint.Bounds.Location.Y", y);
		m.put("BoundaryPoint.Bounds.Size.Width", w);
		m.put("BoundaryPoint.Bounds.Size.Height", h);
		m.put("InitialTargetSize.Width", "" + motherBoardWidth);
		m.put("InitialTargetSize.Height", "" + motherBoardHeight);
		m.put("BorderStyle", "Solid");
		m.put("Text", text);
		m.put("FontSize", fontSize);
		m.put("Gravity", gravity);
		m.put("Color", color);
		m.put("OffsetX", offsetX);
		if(XFileName != null)
			m.put("XFileName", XFileName);
		return m;
	}
	
	/**
	 * Same as the single-text overload, except that Text2 is added only when the second text is
	 * not null and not empty.
	 */
	private HashMap<String, Object>	getTextViewObject(int x, int y, int w, int h, String text, String text2, int fontSize, int gravity, int color, int offsetX, String XFileName)
	{
		HashMap<String, Object> m = new HashMap<String, Object>();

		m.put("FormatterType", "Hamastar.AddIns.Whiteboard.TextViewObjectFormatter");
		m.put("BorderColor", "-16777216");
		m.put("BoundaryPoint.Bounds.Location.X", x);
		m.put("BoundaryPoint.Bounds.Location.Y", y);
		m.put("BoundaryPoint.Bounds.Size.Width", w);
		m.put("BoundaryPoint.Bounds.Size.Height", h);
		m.put("InitialTargetSize.Width", "" + motherBoardWidth);
		m.put("InitialTargetSize.Height", "" + motherBoardHeight);
		m.put("BorderStyle", "Solid");
		m.put("Text", text);
		if(text2 != null && !text2.equals(""))
			m.put("Text2", text2);
		m.put("FontSize", fontSize);
		m.put("Gravity", gravity);
		m.put("Color", color);
		m.put("OffsetX", offsetX);
		if(XFileName != null)
			m.put("XFileName", XFileName);
		return m;
	}
	
	/**
	 * Text object with a different formatter type; its location is always 0,0 and only its size is
	 * given.
	 */
	private HashMap<String, Object>	getTextViewObject2(int w, int h, String text, String text2, int fontSize, int gravity, int color, int offsetX, String XFileName)
	{
		HashMap<String, Object> m = new HashMap<String, Object>();

		m.put("FormatterType", "Hamastar.AddIns.Whiteboard.TextViewObjectFormatter2");
		m.put("BorderColor", "-16777216");
		m.put("BoundaryPoint.Bounds.Location.X", 0);
		m.put("BoundaryPoint.Bounds.Location.Y", 0);
		m.put("BoundaryPoint.Bounds.Size.Width", w);
		m.put("BoundaryPoint.Bounds.Size.Height", h);
		m.put("InitialTargetSize.Width", "" + motherBoardWidth);
		m.put("InitialTargetSize.Height", "" + motherBoardHeight);
		m.put("BorderStyle", "Solid");
		m.put("Text", text);
		if(text2 != null && !text2.equals(""))
			m.put("Text2", text2);
		m.put("FontSize", fontSize);
		m.put("Gravity", gravity);
		m.put("Color", color);
		m.put("OffsetX", offsetX);
		if(XFileName != null)
			m.put("XFileName", XFileName);
		return m;
	}

	/**
	 * The Identifier is the bounds written one after another: x 10, y 20, w 30, h 40 gives
	 * "10203040". Different bounds can give the same string, for example x 1, y 23 and x 12, y 3.
	 */
	private HashMap<String, Object>	getPictureObject(int x, int y, int w, int h, String XFileName)
	{
		HashMap<String, Object> m = new HashMap<String, Object>();

		m.put("FormatterType", "Hamastar.AddIns.Whiteboard.PictureObjectFormatter");
		m.put("BorderColor", "-16777216");
		m.put("BoundaryPoint.Bounds.Location.X", x);
		m.put("BoundaryPoint.Bounds.Location.Y", y);
		m.put("BoundaryPoint.Bounds.Size.Width", w);
		m.put("BoundaryPoint.Bounds.Size.Height", h);
		m.put("InitialTargetSize.Width", "" + motherBoardWidth);
		m.put("InitialTargetSize.Height", "" + motherBoardHeight);
		m.put("XFileName", XFileName);
		m.put("Identifier", ""+x+y+w+h);

		return m;
	}
	
	/**
	 * The Identifier is only width and height written together, so every picture with the same
	 * size gets the same Identifier.
	 */
	private HashMap<String, Object>	getPictureObject2(int w, int h, String XFileName)
	{
		HashMap<String, Object> m = new HashMap<String, Object>();

		m.put("FormatterType", "Hamastar.AddIns.Whiteboard.PictureObjectFormatter2");
		m.put("BorderColor", "-16777216");
		m.put("BoundaryPoint.Bounds.Location.X", 0);
		m.put("BoundaryPoint.Bounds.Location.Y", 0);
		m.put("BoundaryPoint.Bounds.Size.Width", w);
		m.put("BoundaryPoint.Bounds.Size.Height", h);
		m.put("InitialTargetSize.Width", "" + motherBoardWidth);
		m.put("InitialTargetSize.Height", "" + motherBoardHeight);
		m.put("XFileName", XFileName);
		m.put("Identifier", ""+w+h);

		return m;
	}
	
	/**
	 * Full-row correct choice: the map holds no bounds or SerialNum, only identity, the texts, the
	 * RandomQuestion flag and, when requested, the answer-icon flag.
	 */
	private HashMap<String, Object>	getInteractionObject(int x, int y, int w, int h, String Identifier, int i, String text, String text2, boolean showAnswerIcon)
	{
		HashMap<String, Object> m = new HashMap<String, Object>();

		m.put("FormatterType", "Hamastar.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter");
		m.put("RectangleOrderIndex", "-1");
		m.put("Identifier", Identifier);
		m.put("RandomQuestion", true);
		m.put("Text", text);
		if(showAnswerIcon)
			m.put("IsShowAnswerIcon", showAnswerIcon);
		if(text2 != null && !text2.equals(""))
			m.put("Text2", text2);
		return m;
	}
	
	/**
	 * Full-row wrong choice: it keeps the choice index as an int RectangleOrderIndex, where the
	 * correct choice uses "-1".
	 */
	private HashMap<String, Object>	getLimitedObject(int x, int y, int w, int h, String Identifier, int i, String text, String text2)
	{
		HashMap<String, Object> m = new HashMap<String, Object>();

		m.put("FormatterType", "Hamastar.AddIns.Whiteboard.LimitedRangeObjectFormatter");
		m.put("RectangleOrderIndex", i);
		m.put("Identifier", Identifier);
		m.put("RandomQuestion", true);
		m.put("Text", text);
		if(text2 != null && !text2.equals(""))
			m.put("Text2", text2);
		return m;
	}
	
	/**
	 * Sized correct choice: RectangleOrderIndex is always the string "-1", and the choice index
	 * goes into SerialNum (-1 or -2 for true/false buttons).
	 */
	private HashMap<String, Object>	getInteractionObject(int x, int y, int w, int h, String Identifier, int i)
	{
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("FormatterType", "Hamastar.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter");
		m.put("BoundaryPoint.Bounds.Location.X", x);
		m.put("BoundaryPoint.Bounds.Location.Y", y);
		m.put("BoundaryPoint.Bounds.Size.Width", w);
		m.put("BoundaryPoint.Bounds.Size.Height", h);
		m.put("InitialTargetSize.Width", "" + motherBoardWidth);
		m.put("InitialTargetSize.Height", "" + motherBoardHeight);
		m.put("BorderColor", "0");
		m.put("BorderStyle", "Solid");
		m.put("RectangleOrderIndex", "-1");
		m.put("Name", "");
		m.put("Identifier", Identifier);
		m.put("RandomQuestion", true);
		m.put("SerialNum", i);

		return m;
	}
	
	/**
	 * Sized wrong choice: the choice index is written to both RectangleOrderIndex and SerialNum.
	 */
	private HashMap<String, Object>	getLimitedObject(int x, int y, int w, int h, String Identifier, int i)
	{
		HashMap<String, Object> m = new HashMap<String, Object>();

		m.put("FormatterType", "Hamastar.AddIns.Whiteboard.LimitedRangeObjectFormatter");
		m.put("BoundaryPoint.Bounds.Location.X", x);
		m.put("BoundaryPoint.Bounds.Location.Y", y);
		m.put("BoundaryPoint.Bounds.Size.Width", w);
		m.put("BoundaryPoint.Bounds.Size.Height", h);
		m.put("InitialTargetSize.Width", "" + motherBoardWidth);
		m.put("InitialTargetSize.Height", "" + motherBoardHeight);
		m.put("BorderColor", "0");
		m.put("BorderStyle", "Solid");
		m.put("RectangleOrderIndex", i);
		m.put("Identifier", Identifier);
		m.put("Name", "");
		m.put("RandomQuestion", true);
		m.put("SerialNum", i);

		return m;
	}
	
	
	/**
	 * Group entry for one question: name, id, point and the choice list itself. Record is always
	 * "1".
	 */
	public HashMap<String, Object> setInteractionObjectGroupList(String Name, String Identifier, String Point, List<HashMap<String, Object>> choiceList, String GroupType)
	{
		HashMap<String, Object> groupDictionary = new HashMap<String, Object>();
		groupDictionary.put("Name", Name);
		groupDictionary.put("Identifier", Identifier);
		groupDictionary.put("Point", Point);
		groupDictionary.put("Record", "1");
		groupDictionary.put("GroupType", GroupType);
		groupDictionary.put("groupList", choiceList);
	
		return groupDictionary;
	}

	public List<GeneralProcedureSlice> getProcedureSliceList()
	{
		return ProcedureSliceList;
	}
	
	public int getMotherBoardWidth()
	{
		return motherBoardWidth;
	}
	
	public int getMotherBoardHeight()
	{
		return motherBoardHeight;
	}
	
	/**
	 * Takes effect only for maps built afterwards; width and height are copied into each attribute
	 * map when it is built.
	 */
	public void setMotherBoardWidth(int width)
	{
		motherBoardWidth = width;
	}
	
	public void setMotherBoardHeight(int height)
	{
		motherBoardHeight = height;
	}

	/**
	 * Must be called before release, which clears the stored list.
	 */
	public void maintainData(List<GeneralProcedureSlice> procedureSliceList2)
	{
		hasMaintainData = true;
		this.procedureSliceList2 = procedureSliceList2;
	}
	
	public void setOrderedQuestionList(List<Object> orderedQuestionList)
	{
		this.orderedQuestionList = orderedQuestionList;
	}
	
	public List<Object> getOrderedQuestionList()
	{
		return this.orderedQuestionList;
	}

	public void setSerialNumList(HashMap<String, Integer> serialNumList)
	{
		this.SerialNumList = serialNumList;
	}
	public HashMap<String, Integer> getSerialNumList()
	{
		return this.SerialNumList;
	}

	public HashMap<String, View> getThumbnailView()
	{
		return thumbnailView;
	}
	
	/**
	 * A null question gets the finish-button thumbnail. Otherwise the question's Favorite flag is
	 * looked up in questionList by Identifier: "0", or no match, gives a plain thumbnail. If
	 * questionList was never set, no thumbnail is stored.
	 */
	public void putToThumbnail(Object question, int i)
	{
		if(question == null)
		{
			thumbnailView.put(String.valueOf(i), createFinalbtnThumbnailView());
			return;
		}
		
		HashMap<String, Object> obj = (HashMap<String, Object>)question;
		HashMap<String, Object> temp;
		String Favorite = "0";
		if(questionList != null)
		{
			for(int j=0;j<questionList.size();j++)
			{
				temp = (HashMap<String, Object>)questionList.get(j);
				if(temp.get("Identifier").toString().equals(obj.get("Identifier").toString()))
				{
					Favorite = temp.get("Favorite").toString();
					break;
				}
			}
		
			if(Favorite.equals("0"))
				thumbnailView.put(String.valueOf(i), createThumbnailView(i, false));
			else
				thumbnailView.put(String.valueOf(i), createThumbnailView(i, true));
		}
	}
	
	
	/**
	 * A 200x111 container holding a 170x111 background and a 1-based "question n" label at 60,10.
	 * Favourite questions also get a 37x37 star at 12,11. With multi-language on and no matching
	 * language, the label stays empty.
	 */
	public View createThumbnailView(int CurrentSlice, boolean isMyFavo)
	{
		View view;
		ImageView bg, favoImage;
		TextView page;
		RelativeLayout.LayoutParams pageParams = new RelativeLayout.LayoutParams(120, 40);
		RelativeLayout.LayoutParams alreadyClickParams;

		pageParams.leftMargin = 60;
		pageParams.topMargin = 10;
			
		view = new RelativeLayout(activity);
		view.setLayoutParams(new Gallery.LayoutParams(200, 111));
		view.setBackgroundColor(Color.TRANSPARENT);
			
		bg = new ImageView(activity);
		bg.setLayoutParams(new Gallery.LayoutParams(170, 111));
		bg.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("thumbnailbg.png")));
		((RelativeLayout) view).addView(bg);

		page = new TextView(activity);
		if(Config.isMultiLanguageEnable)
		{				
			if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.tw)
				page.setText(Config.StringsDic.get("QuizTW")+String.valueOf(CurrentSlice+1));
			else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th)
				page.setText(Config.StringsDic.get("QuizTH")+String.valueOf(CurrentSlice+1));
			else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id)
				page.setText(Config.StringsDic.get("QuizID")+String.valueOf(CurrentSlice+1));
			else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi)
				page.setText(Config.StringsDic.get("QuizVI")+String.valueOf(CurrentSlice+1));
			else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en)
				page.setText(Config.StringsDic.get("QuizEN")+String.valueOf(CurrentSlice+1));
		}
		else
			page.setText("題目"+String.valueOf(CurrentSlice+1));
		page.setTextColor(Color.BLACK);
				
		if(Config.platForm == GlobalSetting.PlatForm.Tablet)
			page.setTextSize(20);
		else
			page.setTextSize(14);
		

		if(isMyFavo)
		{
			alreadyClickParams = new RelativeLayout.LayoutParams(37, 37);
			alreadyClickParams.leftMargin = 12;
			alreadyClickParams.topMargin = 11;
			favoImage = new ImageView(activity);
			favoImage.setLayoutParams(alreadyClickParams);
			favoImage.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("favostar.png")));
			((RelativeLayout) view).addView(favoImage);
		}
		
		page.setLayoutParams(pageParams);
		((RelativeLayout) view).addView(page);
			
		return view;
	}
	/**
	 * Same frame as the question thumbnail, with the FinishTest string from Config.StringsDic as
	 * its label.
	 */
	public View createFinalbtnThumbnailView()
	{
		View view;
		ImageView bg;
		TextView page;
		RelativeLayout.LayoutParams pageParams = new RelativeLayout.LayoutParams(80, 40);
			
		view = new RelativeLayout(activity);
		view.setLayoutParams(new Gallery.LayoutParams(200, 111));
		view.setBackgroundColor(Color.TRANSPARENT);
			
		pageParams.leftMargin = 60;
		pageParams.topMargin = 10;
			
		bg = new ImageView(activity);
		bg.setLayoutParams(new Gallery.LayoutParams(170, 111));
		bg.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("thumbnailbg.png")));
		((RelativeLayout) view).addView(bg);

		page = new TextView(activity);
		page.setText(Config.StringsDic.get("FinishTest"));
		page.setTextColor(Color.BLACK);
				
		if(Config.platForm == GlobalSetting.PlatForm.Tablet)
			page.setTextSize(20);
		else
			page.setTextSize(14);
		
		page.setLayoutParams(pageParams);
		((RelativeLayout) view).addView(page);
			
		return view;
	}

	/**
	 * Used by putToThumbnail during initial, so it must be set beforehand for thumbnails to be
	 * created.
	 */
	public void setQuestionList(ArrayList<Object> questionList)
	{
		this.questionList = questionList;
	}
	
	/** 全形字元轉半形 */
	public String ToDBC(String input) {
		// 12288 is the full-width space and becomes an ordinary space. Code points 65281 to 65374
		// are full-width forms of ASCII 33 to 126, so subtracting 65248 gives the half-width
		// character: '１' (65297) becomes '1' (49). Other characters are left as they are, and null
		// input throws.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
		if (c[i] == 12288) {
		c[i] = (char) 32;
		continue;
		}if (c[i] > 65280&& c[i] < 65375)
		c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}
	
	/**
	 * Clears and drops everything initial built. Because it calls clear on them, initial and
	 * maintainData must both have run first. The stored bank and page list are the caller's own
	 * objects, so the caller's bank map and any list returned by getProcedureSliceList are emptied
	 * too.
	 */
	public void release()
	{
		QuestionBaseDictionary.clear();
		QuestionBaseDictionary = null;
		trueFalseDictionary = null;
		singleChoiceDictionary.clear();
		singleChoiceDictionary = null;
		multipleChoiceDictionary = null;
		trueFalseSet = null;
		singleChoiceSet.clear();
		singleChoiceSet = null;
		multipleChoiceSet = null;
		recordDictionary = null;
		trueFalseList = null;
		singleChoiceList = null;
		multipleChoiceList = null;
		ChoiceList = null;
		Choice = null;
		oneObject = null;
		oneObject2 = null;
		ProcedureSliceList.clear();
		ProcedureSliceList = null;
		procedureSliceList2.clear();
		procedureSliceList2 = null;
		interactionObjectDictionaryArray.clear();
		interactionObjectDictionaryArray = null;
		whiteboardObjectDictionaryArray.clear();
		whiteboardObjectDictionaryArray = null;
		interactionObjectGroupList.clear();
		interactionObjectGroupList = null;
		interactionObjectDictionaryArrayTemp.clear();
		interactionObjectDictionaryArrayTemp = null;
		whiteboardObjectDictionaryArrayTemp.clear();
		whiteboardObjectDictionaryArrayTemp = null;
		groupDictionaryListTemp.clear();
		groupDictionaryListTemp = null;
		orderedQuestionList = null;
		SerialNumList = null;
	}

	/**
	 * Only drops references without clearing anything, so lists and maps already handed out, such
	 * as the page list, keep their contents; it also works when initial never ran.
	 */
	public void releaseAllList()
	{
		QuestionBaseDictionary = null;
		trueFalseDictionary = null;
		singleChoiceDictionary = null;
		multipleChoiceDictionary = null;
		trueFalseSet = null;
		singleChoiceSet = null;
		multipleChoiceSet = null;
		recordDictionary = null;
		trueFalseList = null;
		singleChoiceList = null;
		multipleChoiceList = null;
		ChoiceList = null;
		Choice = null;
		oneObject = null;
		oneObject2 = null;
		ProcedureSliceList = null;
		procedureSliceList2 = null;
		interactionObjectDictionaryArray = null;
		whiteboardObjectDictionaryArray = null;
		interactionObjectGroupList = null;
		interactionObjectDictionaryArrayTemp = null;
		whiteboardObjectDictionaryArrayTemp = null;
		groupDictionaryListTemp = null;
		orderedQuestionList = null;
		SerialNumList = null;
	}

}
