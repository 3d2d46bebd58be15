/*
 * Builds the "most often wrong" screen of the random-question module as a RelativeLayout with a
 * top banner, a back button, a three-column header (rank, question, wrong count) and a scrolling
 * list of rows. Callers must call `initial` to compute sizes, set the click-function and
 * record-operation objects, and then call `buildPage`. Only after that can `updateMostErrorPage`
 * and `updateLanguageText` run. `updateMostErrorPage` picks up to 20 questions with the highest
 * WrongCount from the record list and sorts and ranks them. It shows one row for each question
 * with a nonzero count. It also records "Identifier;WrongCount;Rank" for each row in a static list
 * that the row click handler can index.
 */
package jalsanor.hamastars.ebook.RandomQuestion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class MostOftenErrorPage extends RelativeLayout {
	String DEV = "MostOftenErrorPage";
	/**
	 * Background for rows at even positions, giving alternate shading; the next two colours are
	 * for the header text and for the row text.
	 */
	private final String rowColor = "#f1faff";
	private final String titleTextColor = "#781E1E";
	private final String rowTextColor = "#264A6A";
	Context context;
	private RelativeLayout.LayoutParams topTitleParams;
	RelativeLayout topLayout;
	private RelativeLayout.LayoutParams topLayoutParams;
	private RelativeLayout.LayoutParams centerLayoutParams;
	private RelativeLayout.LayoutParams bottomLayoutParams;
	
	private int titleBarImageWidth;
	private int titleBarImageHeight;
	float titleTextSize;
	public TextView titleText;
	public TextView backToMainPageButton;
	private RelativeLayout.LayoutParams titleBarParams;
	private RelativeLayout.LayoutParams mostOftenErrorScrollViewParams;
	public MostOftenErrorPage(Context context,RelativeLayout.LayoutParams topTitleParams,int ImageWidth,int ImageHeight,float titleTextSize) {
		super(context);
		this.context = context;
		this.topTitleParams = topTitleParams;
		this.titleBarImageWidth = ImageWidth;
		this.titleBarImageHeight = ImageHeight;
		this.titleTextSize = titleTextSize;
		MostOftenErrorIdentifierList = new ArrayList<String>();
	}
	/**
	 * Static, so every instance shares it; each constructor call replaces it with an empty list,
	 * and `updateMostErrorPage` clears and refills it. Entry k belongs to the row whose button tag
	 * starts with "k;".
	 */
	public static ArrayList<String> MostOftenErrorIdentifierList; 
	int border;
	int titleHeight;
	float textSize;
	float topbuttonTextSize;
	int separatorLineHeight;
	/**
	 * Width shares of the rank, question and count columns; together they make 1.0 of the width
	 * inside the borders.
	 */
	double mostErrorTitleRate0 = 0.15;
	double mostErrorTitleRate1 = 0.7;
	double mostErrorTitleRate2 = 0.15;
	/**
	 * One params object for each column, set on the header cell and on every row cell of that
	 * column, so any change to one of them resizes the whole column.
	 */
	RelativeLayout.LayoutParams rankColumnParams;
	RelativeLayout.LayoutParams quizColumnParams;
	RelativeLayout.LayoutParams countsColumnParams;
	RQClickFunction rQClickFunction;
	public void setRQClickFunction(RQClickFunction rQClickFunction){
		this.rQClickFunction = rQClickFunction;
		
	}
	LocalRecordOperation localRecordOperation;
	public void setLocalRecordOperation(LocalRecordOperation localRecordOperation){
		this.localRecordOperation = localRecordOperation;
		
	}
	 
	/**
	 * Must run before `buildPage`, because every layout-params field used there is created here.
	 * The sizes are in pixels and scale against a 640-wide design.
	 */
	public void initial(int ScreenWidth,int ScreenHeight,int border){
		this.border = border;
		titleBarParams = new RelativeLayout.LayoutParams(ScreenWidth - border*2, LinearLayout.LayoutParams.WRAP_CONTENT);
		mostOftenErrorScrollViewParams = new RelativeLayout.LayoutParams(ScreenWidth - border*2, LinearLayout.LayoutParams.WRAP_CONTENT);
		topLayoutParams = new RelativeLayout.LayoutParams(0, 0);
		centerLayoutParams = new RelativeLayout.LayoutParams(0, 0);
		bottomLayoutParams = new RelativeLayout.LayoutParams(0, 0);
		
		// For example, ScreenWidth 1280 gives ratio 2.0, a top banner 506 high and a bottom bar 90
		// high.
		double ratio = ScreenWidth / 640.0;
		topLayoutParams.leftMargin = 0;
		topLayoutParams.topMargin = 0;
		topLayoutParams.width = ScreenWidth;
		topLayoutParams.height = (int) (253.0 * ratio);
		
		bottomLayoutParams.leftMargin = 0;
		bottomLayoutParams.height = (int) (45 * ratio);
		// Pins the bottom bar to the screen's lower edge; with ScreenHeight 2000 and ratio 2.0 its
		// topMargin is 1910.
		bottomLayoutParams.topMargin  = ScreenHeight - bottomLayoutParams.height ;
		bottomLayoutParams.width = ScreenWidth ;
		
		centerLayoutParams.leftMargin = 0;
		centerLayoutParams.topMargin  = topLayoutParams.height  ;
		centerLayoutParams.width = ScreenWidth ;
		// The centre fills the gap between the banner and the bottom bar, for example 2000 - 506 -
		// 90 = 1404.
		centerLayoutParams.height = ScreenHeight - topLayoutParams.height - bottomLayoutParams.height;
		
		separatorLineHeight = 3;
		// The tablet and phone branches differ only in text sizes and the base header height; the
		// column and position maths is the same in both.
		if(Config.platForm==GlobalSetting.PlatForm.Tablet){
			textSize  = 25;
			titleHeight = 30;
			int dpi = Config.device_screenLayoutDpiType;
			// Scales the header height by density bucket: 30 becomes 60 at 320 dpi or more, and 45
			// at 240 to 319.
			if(dpi>=320)
				titleHeight = titleHeight  * 2;
			else if(dpi>=240)
				titleHeight = (int) (titleHeight  * 1.5f);
			topbuttonTextSize  = 20;
			
			// With ScreenWidth 1280 and border 20 the inner width is 1240, giving columns of 186,
			// 868 and 186 pixels.
			rankColumnParams = new RelativeLayout.LayoutParams((int) ((ScreenWidth - border*2) * mostErrorTitleRate0), LinearLayout.LayoutParams.MATCH_PARENT);
			quizColumnParams = new RelativeLayout.LayoutParams((int) ((ScreenWidth - border*2) * mostErrorTitleRate1), LinearLayout.LayoutParams.MATCH_PARENT);
			countsColumnParams = new RelativeLayout.LayoutParams((int) ((ScreenWidth - border*2) * mostErrorTitleRate2), LinearLayout.LayoutParams.MATCH_PARENT);
			titleBarParams.height = (titleHeight);
			titleBarParams.leftMargin =(border);
			titleBarParams.topMargin = (topLayoutParams.height ) ;
			
			// The list starts 10 pixels below the header bar, which itself sits at the banner's
			// lower edge.
			mostOftenErrorScrollViewParams.topMargin = (titleBarParams.topMargin + titleBarParams.height  + 10);
			mostOftenErrorScrollViewParams.leftMargin =(border);
			// bottom.topMargin minus centre.topMargin equals the centre height, so the list gets
			// the centre height minus the header height.
			mostOftenErrorScrollViewParams .height = (bottomLayoutParams.topMargin - centerLayoutParams.topMargin - titleBarParams.height );
		}else{
			// Phone text is divided by Config.scaledTextValue, so a larger system scale gives a
			// smaller number here.
			textSize  = (24f/ Config.scaledTextValue);
			titleHeight = 34;
			int dpi =Config.device_screenLayoutDpiType;
			// Phone header height 34 becomes 51 at 320 dpi or more and 42 (34 × 1.25 truncated) at
			// 240 to 319.
			if(dpi>=320)
				titleHeight = (int) (titleHeight * 1.5f);
			else if(dpi>=240)
				titleHeight = (int) (titleHeight * 1.25f);
			topbuttonTextSize  = (18f/ Config.scaledTextValue);
			
			rankColumnParams = new RelativeLayout.LayoutParams((int) ((ScreenWidth - border*2) * mostErrorTitleRate0), LinearLayout.LayoutParams.MATCH_PARENT);
			quizColumnParams = new RelativeLayout.LayoutParams((int) ((ScreenWidth - border*2) * mostErrorTitleRate1), LinearLayout.LayoutParams.MATCH_PARENT);
			countsColumnParams = new RelativeLayout.LayoutParams((int) ((ScreenWidth - border*2) * mostErrorTitleRate2), LinearLayout.LayoutParams.MATCH_PARENT);
			titleBarParams.height = (titleHeight);
			titleBarParams.leftMargin =(border);
			titleBarParams.topMargin = (topLayoutParams.height ) ;
			mostOftenErrorScrollViewParams.topMargin = (titleBarParams.topMargin + titleBarParams.height  + 10);
			mostOftenErrorScrollViewParams.leftMargin =(border);
			mostOftenErrorScrollViewParams .height = (bottomLayoutParams.topMargin - centerLayoutParams.topMargin - titleBarParams.height );
		}
	}
	/**
	 * Needs `initial` and `setRQClickFunction` to have run first, since it reads their params and
	 * listeners. It creates `mostErrorLinear`, `titleText` and `topLayout`, which the update
	 * methods later use.
	 */
	public void buildPage() {
		//hamaStarBtn;
		RelativeLayout hamaStarBtn = new RelativeLayout(context);
		// Transparent tap area at the top-left of the banner, a little wider than it is tall. It
		// is added first so the banner is drawn over it. The banner has no listener, so taps there
		// still reach this view and go back.
		hamaStarBtn.setLayoutParams(new RelativeLayout.LayoutParams(topLayoutParams.height + 10, topLayoutParams.height ));
		hamaStarBtn.setOnClickListener(rQClickFunction.backToChild0Page);
		hamaStarBtn.setBackgroundColor(Color.TRANSPARENT);
		this.addView(hamaStarBtn);
		//top title
	
		topLayout = new RelativeLayout(context); 
			// Kept in a field so that `updateLanguageText` can swap the banner image for a
			// language-specific one.
			backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01.png");
			topLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));	
        topLayout.setLayoutParams(topLayoutParams);

        this.addView(topLayout);
        //centerLayout
     
        RelativeLayout centerLayout = new RelativeLayout(context); 
       Bitmap backgroundBitmap2 = RandomQuestionMain.LoadImage("layer2_02.png");
       centerLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap2));	
       centerLayout.setLayoutParams(centerLayoutParams);
       this.addView(centerLayout);
       //bottomLayout:
       RelativeLayout bottomLayout = new RelativeLayout(context);
       Bitmap backgroundBitmap3 = RandomQuestionMain.LoadImage("layer2_03.png");
       bottomLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap3));	

       bottomLayout.setLayoutParams(bottomLayoutParams);
       this.addView(bottomLayout);
		
	        titleText = new TextView(context);
	        titleText.setText(Config.StringsDic.get("oftenError"));
	        titleText.setTextSize(titleTextSize);
	        titleText.setTextColor(Color.WHITE);
	        titleText.setLayoutParams(topTitleParams);
	        titleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
	       
			
			
			RelativeLayout top = new RelativeLayout(context);
		
			
			// Tries the png asset first and then jpg, scaled to the title-bar image size.
			Bitmap backToMainPageImage = loadBitmap(titleBarImageWidth , titleBarImageHeight  ,"rqbuttonbg");
			//"back"
			backToMainPageButton = 
					newButton(border - 10 , topTitleParams.topMargin + 10 , 	//position
							titleBarImageWidth  , titleBarImageHeight   , 		//size
							backToMainPageImage						 			//image reference
							);
			
			// The back button and the hidden tap area share the same listener, so both lead to the
			// same page.
			backToMainPageButton.setOnClickListener(rQClickFunction.backToChild0Page);
			backToMainPageButton.setOnTouchListener(rQClickFunction.TouchLight);
	        top.addView(backToMainPageButton);
	        top.addView(titleText);
		    
		   
	       this.addView(top);
	       
	       
	     
	       // The header bar is added with `titleBarParams`, which are distinct from its column
	       // params, so it sits between the banner and the list.
	       this.addView(mostErrorTitleBar(), titleBarParams);
	       ScrollView	mostOftenErrorScrollView = new ScrollView(context);
	       // Holds the separator lines and the rows; `updateMostErrorPage` empties and refills it
	       // on each call.
	       mostErrorLinear = new LinearLayout(context);
		    mostErrorLinear.setOrientation(LinearLayout.VERTICAL);
		    mostOftenErrorScrollView.addView(mostErrorLinear);
	       this.addView(mostOftenErrorScrollView, mostOftenErrorScrollViewParams);
	        
		
		
	}
	LinearLayout mostErrorLinear;
	Bitmap backgroundBitmap;
	public TextView rankTitle;
	public TextView quizTitle;
	public TextView countsTitle;
	/**
	 * Builds the header row and keeps its three cells in public fields so that
	 * `updateLanguageText` can relabel them. It shares the column params with the data rows, so
	 * each header lines up over its column.
	 */
	public LinearLayout mostErrorTitleBar(){
		LinearLayout title = new LinearLayout(context);
	    
	    rankTitle = new TextView(context);
		rankTitle.setText(Config.StringsDic.get("Rank"));
	    rankTitle.setTextSize(textSize);
	    rankTitle.setTextColor(Color.parseColor(titleTextColor));
	    rankTitle.setLayoutParams(rankColumnParams);
	    rankTitle.setGravity(Gravity.CENTER);
	    quizTitle = new TextView(context);
	    quizTitle.setText(Config.StringsDic.get("Quiz"));
	    quizTitle.setTextSize(textSize);
	    quizTitle.setTextColor(Color.parseColor(titleTextColor));
	    quizTitle.setLayoutParams(quizColumnParams);
	    quizTitle.setGravity(Gravity.CENTER);
	    countsTitle = new TextView(context);
	    countsTitle.setText(Config.StringsDic.get("Counts"));
    	    countsTitle.setTextSize(textSize);
    	    countsTitle.setTextColor(Color.parseColor(titleTextColor));
    	    countsTitle.setLayoutParams(countsColumnParams);
    	    countsTitle.setGravity(Gravity.CENTER);
    	    title.addView(rankTitle);
    	    title.addView(quizTitle);
    	    title.addView(countsTitle);
    	    
    	    return title;
	}
	
	/**
	 * Rebuilds the list from the current records. It needs `buildPage` and
	 * `setLocalRecordOperation` to have run first. It reads the question text from the static
	 * QuestionBaseDictionary by 1-based identifier.
	 */
	public void updateMostErrorPage(){
		
		List<Object> secondsingleChoiceList = null;
		mostErrorLinear.removeAllViews();
		
		@SuppressWarnings("unchecked")
		HashMap<String,Object> singleChoiceDictionary = (HashMap<String,Object>) LocalRecordOperation.QuestionBaseDictionary.get("singleChoiceDictionary");
		@SuppressWarnings("unchecked")
		List<Object> singleChoiceList = (List<Object>) singleChoiceDictionary.get("singleChoiceList");
		
		List<Object> questionList = localRecordOperation.getQuestionList();
		//如果開啟多語系，另外讀取一份對照用的
		if(Config.isMultiLanguageEnable){	
			// If the second-language dictionary or its list is missing, the NullPointerException
			// is swallowed and `secondsingleChoiceList` stays null, so rows fall back to the
			// primary text.
			try {
				@SuppressWarnings("unchecked")
				HashMap<String,Object> secondsingleChoiceDictionary = (HashMap<String,Object>) LocalRecordOperation.secondLanguageQuestionBaseDictionary.get("singleChoiceDictionary");
				@SuppressWarnings("unchecked")
				List<Object> secondsingleChoiceList2 = (List<Object>) secondsingleChoiceDictionary.get("singleChoiceList");
				secondsingleChoiceList = secondsingleChoiceList2;
			} catch (NullPointerException e) {
			}
		}			
		// At most 20 rows. Entries with WrongCount 0 are dropped in the loop below, so fewer rows
		// can appear.
		int topNumber = 20;
		List<Object> topList 	 = getTop_x_ErrorList(topNumber,questionList);
		
		// Cleared before the loop so that each entry's index matches the position stored in the
		// button tag.
		MostOftenErrorIdentifierList.clear();

	
		if(topList!=null){
			for(int i=0;i<topList.size();i++){
				
				HashMap<String, Object> singleCQ = (HashMap<String, Object>) topList.get(i);
				// Ranked entries are sorted by WrongCount descending, so the zero counts come
				// last. The index i of each shown row therefore equals its display position.
				if(Integer.parseInt(singleCQ.get("WrongCount").toString())>0)
				{
				LinearLayout content = new LinearLayout(context);
				content.setOrientation(LinearLayout.HORIZONTAL);
				
				// Identifiers are 1-based list positions: Identifier "7" reads element 6.
				HashMap<String, Object> singleCQ2 = (HashMap<String, Object>) singleChoiceList.get(Integer.parseInt(singleCQ.get("Identifier").toString()) - 1);
				TextView rankText = new TextView(context);
				rankText.setText(singleCQ.get("Rank").toString());
				rankText.setTextSize(textSize);
				rankText.setTextColor(Color.parseColor(rowTextColor));
				rankText.setLayoutParams(rankColumnParams);
				rankText.setSingleLine(true); 
				rankText.setEllipsize(TextUtils.TruncateAt.END);
				rankText.setGravity(Gravity.CENTER);
				
				Button descriptionButton = new Button(context);
				if(Config.isMultiLanguageEnable){	
					// Traditional Chinese, or a missing second bank, uses the primary text; any
					// other language reads the same index from the second-language bank.
					if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.tw || secondsingleChoiceList == null)
						descriptionButton.setText(singleCQ2.get("Description").toString());
					else{
						HashMap<String, Object> secondsingleCQ2 = (HashMap<String, Object>) secondsingleChoiceList.get(Integer.parseInt(singleCQ.get("Identifier").toString()) - 1);
						descriptionButton.setText(secondsingleCQ2.get("Description").toString());
					}
				}
				else{	
					descriptionButton.setText(singleCQ2.get("Description").toString());
				}
				descriptionButton.setTextSize(textSize);
				descriptionButton.setTextColor(Color.parseColor(rowTextColor));
				descriptionButton.setGravity(Gravity.LEFT);
				descriptionButton.setBackgroundColor(Color.TRANSPARENT);
				descriptionButton.setLayoutParams(quizColumnParams);
				// The tag is "position;WrongCount;Rank", where position is the index that this
				// row's entry takes in MostOftenErrorIdentifierList, for example "0;5;1" for the
				// first row.
				descriptionButton.setTag(MostOftenErrorIdentifierList.size() +";"
						 +singleCQ.get("WrongCount").toString() +";"
						 +singleCQ.get("Rank").toString());
				
				descriptionButton.setOnClickListener(rQClickFunction.clickMostError);
					                descriptionButton.setSingleLine(true); 
									descriptionButton.setEllipsize(TextUtils.TruncateAt.END);
				TextView wrongCountText = new TextView(context);
				wrongCountText.setText(singleCQ.get("WrongCount").toString());//Count
				wrongCountText.setTextSize(textSize);
				wrongCountText.setTextColor(Color.parseColor(rowTextColor));
				wrongCountText.setGravity(Gravity.CENTER);
				wrongCountText.setLayoutParams(countsColumnParams);
				
				//記錄題號
				MostOftenErrorIdentifierList.add(singleCQ.get("Identifier").toString() 
												+";"+ singleCQ.get("WrongCount").toString() 
												+";"+ singleCQ.get("Rank").toString());
				
				
				
				content.addView(rankText);
				content.addView(descriptionButton);
				content.addView(wrongCountText);
				// Rows with an even index get the shaded background, so the shading alternates
				// starting with the first row.
				if(i % 2 == 0 )
				content.setBackgroundColor(Color.parseColor(rowColor));
				
				//分隔線
    				RelativeLayout separatorLine = new RelativeLayout(context);  
    		        // A 3-pixel line is added before each row, including the first, so the list
    		        // starts with a separator.
    		        separatorLine.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, separatorLineHeight));  
    		     
    		        Bitmap backgroundBitmap = RandomQuestionMain.LoadImage("tableseperateline.png");
    		        separatorLine.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));	
    				
    		        mostErrorLinear.addView(separatorLine);
    				
				// The row goes in after its separator, so the list alternates line and row.
				mostErrorLinear.addView(content);
				}
			}
		}
	}
	
	/**
	 * Returns null for a null list. Otherwise it returns up to x of its maps, sorted by WrongCount
	 * descending, with "Rank" set to "1".."n". These are the same map objects held by
	 * questionList, so the value swaps and the Rank key below change those records.
	 */
	private List<Object> getTop_x_ErrorList(int x  , List<Object> questionList){
		//選出錯誤次數前N高的題目
		//取題原則：
		//比較陣列裡的最小值，和下一個序列值比較，如果下一個序列值比較大就取代
		//如果沒有比較大的値，就看下一個。
		List<Object> topList = new ArrayList<Object>();
		
		// Leaving null here makes the caller skip the row loop, so the list stays empty.
		if(questionList  == null){
			topList = null;
		}
		else{
    		//選出前X高的錯誤題
    		for(int i=0;i<questionList.size();i++){
    			// The first x entries are taken as they come. After that, an entry replaces the
    			// current minimum only if its count is strictly greater, so on ties the earlier
    			// entry stays.
    			if(topList.size() < x){ //前X題直接存入
    				topList.add(questionList.get(i));
    			}
    			else { //檢查數值大小  
    				
    				// With x = 2 and counts 3, 1, 5, 2: the list starts as [3, 1]; 5 replaces 1,
    				// giving [3, 5]; 2 is not greater than 3, so it is dropped.
    				int minI = choichTheSmallestItem(topList); //找出最小值
    				//比較最小値與下一個序列値大小
    				if(Integer.parseInt(	
    						((HashMap<String, Object>) questionList.get(i)).get("WrongCount").toString()
    					) 
    					>
    					Integer.parseInt(	
    							((HashMap<String, Object>) topList.get(minI)).get("WrongCount").toString()
    						) 
    				   ){
    					// The newcomer is appended rather than inserted in the old slot, so order
    					// here means nothing until the sort below.
    					topList.remove(minI);
        				topList.add(questionList.get(i));
    				}
    			}
    			
        		}	
    		
    		
    		//陣列排序
    			for(int i=0;i<topList.size();i++){
    				HashMap<String , Object> temp1 = (HashMap<String, Object>) topList.get(i);
    				// Exchange sort: position i is compared with each later position, and any
    				// larger count is swapped into i. Because temp1's contents change in place,
    				// later comparisons use the new value.
    				for(int j=i+1;j<topList.size();j++){ //陣列裡的元素都和後面進行搓洗
    					HashMap<String, Object> temp2 = (HashMap<String, Object>) topList.get(j);
    					if( Integer.parseInt(temp1.get("WrongCount").toString()) < 
    						Integer.parseInt(temp2.get("WrongCount").toString()) ){
    						//資料大的跑前面
    						Set<String> keys = temp1.keySet();
    						// The swap moves values, not list entries, and only for keys that both
    						// maps hold. Every swapped value is stored back as a String through
    						// toString.
    						for(String key : keys){ 
    							if(temp2.containsKey(key)){
    								
    								String temp = temp1.get(key).toString();
    								temp1.put(key, temp2.get(key).toString());
    								temp2.put(key, temp);
    							}
    						}
    					}
    				}//end of for(j=...
    			}
    			
    		//加排名，印出出來的排名是從1~N高
    		for(int i = 0 ; i<topList.size() ; i++){
    			// Ranks follow list position after sorting, so equal counts still get different
    			// ranks, for example counts [5, 5, 3] get ranks 1, 2 and 3.
    			HashMap<String, Object> temp2 = (HashMap<String, Object>) topList.get(i);
    			temp2.put("Rank", String.valueOf(i + 1));  //Rank是從１開始跑
    		}
		}
		
		return topList;
	}
	
	/**
	 * Returns the index of the first entry with the lowest WrongCount, since the strict < keeps
	 * earlier ties. It reads element 0 without checking, so the list must not be empty; this holds
	 * when it is called with x above 0.
	 */
	private int choichTheSmallestItem(List<Object> topList){
		int minErrorCount = Integer.parseInt(((HashMap<String, Object>) topList.get(0)).get("WrongCount").toString());
		
		int minI = 0;
		for(int i=1;i<topList.size();i++){
			if( Integer.parseInt(((HashMap<String, Object>) topList.get(i)).get("WrongCount").toString()) < minErrorCount){
				minErrorCount = Integer.parseInt(((HashMap<String, Object>) topList.get(i)).get("WrongCount").toString());
				minI = i;
			}
		}
		return minI;
	}
	
	    /**
	     * Looks up an asset by base name, first as png and then as jpg. It returns null if neither
	     * exists; otherwise it returns the result of `BitmapOperation.createScaledBitmap` at w ×
	     * h.
	     */
	    public Bitmap loadBitmap(int w,int h,String name){
		   Bitmap bitmap = LoadAssetsImage.loadBitmap( name + ".png");   
		    
		    if (bitmap == null){ //png圖檔不存在，就找jpg
		    	bitmap = LoadAssetsImage.loadBitmap( name + ".jpg");
		    	if (bitmap == null)
		    		return null;
		    } 
			
		    
		  return  BitmapOperation.createScaledBitmap(bitmap, w, h, true);
				 
	    }
	    
	    /**
	     * Same scaling as the asset version above, but it decodes an app resource by id instead.
	     */
	    public Bitmap loadBitmap(int w,int h,int imageId){
	   
		   Bitmap bitmap =   BitmapFactory.decodeResource(context.getResources(), 
		    		imageId);
			
		   return  BitmapOperation.createScaledBitmap(bitmap, w, h, true);
				 
	    }
	
	    /**
	     * Despite its name, it returns a TextView with the bitmap as background, placed by
	     * absolute margins within its RelativeLayout parent.
	     */
	    public TextView newButton(int x,int y,int w,int h,Bitmap image){
			
			TextView button = new TextView(context);
			
			button.setBackgroundDrawable(new BitmapDrawable(image));			
			
			LayoutParams layoutParams = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			// Width and height are overwritten right away, so the WRAP_CONTENT values given to the
			// constructor never take effect.
			layoutParams.leftMargin = x;
			layoutParams.topMargin = y;
			layoutParams.width = w;
			layoutParams.height = h;
	
		   button.setLayoutParams(layoutParams);
		   return button;
				
		}
	    
	/**
	 * Needs `buildPage` to have run, since it writes to the header cells, the title and
	 * `topLayout`. It does not touch the list rows; their text changes only on the next
	 * `updateMostErrorPage`.
	 */
	public void updateLanguageText() {		
		
		
		// Traditional Chinese uses the base string keys and banner; every other language uses keys
		// and a banner name with its suffix added, such as "RankTH" and "layer2_01TH.png".
		if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.tw){
        	titleText.setText(Config.StringsDic.get("oftenError"));
        	rankTitle.setText(Config.StringsDic.get("Rank"));
            quizTitle.setText(Config.StringsDic.get("Quiz"));
       	    countsTitle.setText(Config.StringsDic.get("Counts"));
            backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01.png");			
		}else if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.th){			
			titleText.setText(Config.StringsDic.get("oftenErrorTH"));
			rankTitle.setText(Config.StringsDic.get("RankTH"));
   		    quizTitle.setText(Config.StringsDic.get("QuizTH"));
   		    countsTitle.setText(Config.StringsDic.get("CountsTH"));
			backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01TH.png");
		}else if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.id){
		
			titleText.setText(Config.StringsDic.get("oftenErrorID"));
			rankTitle.setText(Config.StringsDic.get("RankID"));
	   		    quizTitle.setText(Config.StringsDic.get("QuizID"));
	   		    countsTitle.setText(Config.StringsDic.get("CountsID"));
			backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01ID.png");
		}else if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.vi){
		
			titleText.setText(Config.StringsDic.get("oftenErrorVI"));
			rankTitle.setText(Config.StringsDic.get("RankVI"));
	   		    quizTitle.setText(Config.StringsDic.get("QuizVI"));
	   		    countsTitle.setText(Config.StringsDic.get("CountsVI"));
			backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01VI.png");
		}else if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.en){
		
			titleText.setText(Config.StringsDic.get("oftenErrorEN"));
			rankTitle.setText(Config.StringsDic.get("RankEN"));
	   		    quizTitle.setText(Config.StringsDic.get("QuizEN"));
	   		    countsTitle.setText(Config.StringsDic.get("CountsEN"));
			backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01EN.png");
		}	

		
		
		// For a language matching no branch, the texts stay as they were and `backgroundBitmap`
		// still holds its last image, which is applied again here.
		topLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		
         topLayout.invalidate();
		
	}
}
