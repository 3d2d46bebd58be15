/*
 * Builds a screen that shows saved quiz records as a four-column table of date, type, score and
 * time, under a scaled top banner and above a bottom band. A caller constructs it with the title
 * layout, sets the click handler and the record source, then calls initial() to work out every
 * layout size from the screen size, then buildPage() to create the views. After that,
 * updateHistoryRecordPage() refills the rows from localRecordOperation and updateLanguageText()
 * relabels the title, the headers and the banner. That order matters: buildPage() reads the params
 * made by initial() and the listeners of rQClickFunction, and both update methods use views made
 * by buildPage(). The header cells and the row cells share one set of column params, which keeps
 * the headings lined up with the data.
 */
package jalsanor.hamastars.ebook.RandomQuestion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.DefaultLanguage;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlatForm;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class HistoryScorePage extends RelativeLayout{

	
	//row background color
	private final String rowColor = "#f1faff";
	//title color
	private final String titleTextColor = "#781E1E";
	
	/**
	 * Every cell in the data rows uses this text color; the score and type branches below set the
	 * same value in both cases.
	 */
	private final String rowTextColor = "#264A6A";
	
	Context context;
	LocalRecordOperation localRecordOperation;
	RQClickFunction rQClickFunction;
	private RelativeLayout.LayoutParams topTitleParams;
	

	/**
	 * Comes from the constructor and sizes only the page title; header and row text use textSize,
	 * which is set in initial().
	 */
	float titleTextSize;
	int border;
	int titleHeight;
	int gapY;
	float topbuttonTextSize;
	float textSize;
	int ScreenWidth;
	int ScreenHeight;
	int VERSION;
	int separatorLineHeight;
	
	//====page layout==========
	RelativeLayout topLayout;
	private RelativeLayout.LayoutParams topLayoutParams;
	private RelativeLayout.LayoutParams centerLayoutParams;
	private RelativeLayout.LayoutParams bottomLayoutParams;
	
	//====titlebar==========
	private RelativeLayout.LayoutParams titleBarParams;
	public TextView titleText;
	
	//===corner button====
	public TextView backToMainPageButton;	
	
	//==history title==	
	private RelativeLayout.LayoutParams dateColumnParams;
	private RelativeLayout.LayoutParams typeColumnParams;
	private RelativeLayout.LayoutParams scoreColumnParams;
	private RelativeLayout.LayoutParams timeColumnParams;
	/**
	 * The four shares add up to 1.0, so the columns fill the table width. For example, with
	 * ScreenWidth 720 and border 20 the width is 680, giving 204, 170, 102 and 204 px.
	 */
	double historyTitleRate1 = 0.3;
	double historyTitleRate2 = 0.25;
	double historyTitleRate3 = 0.15;
	double historyTitleRate4 = 0.3;
	
	public TextView testDateTitle;
	public TextView testTypeTitle;
	public TextView testScoreTitle;
	public TextView testTimeTitle;
	/**
	 * Holds the top banner image; updateLanguageText() swaps it for the banner of the current
	 * language.
	 */
	Bitmap backgroundBitmap;
	//====my question history table===
	private RelativeLayout.LayoutParams myHistoryScrollViewParams;	
	/**
	 * Vertical container inside the scroll view; it is emptied and refilled on each call to
	 * updateHistoryRecordPage().
	 */
	private LinearLayout historyLinear;
	/**
	 * Holds the record map of the row being built and is overwritten on each loop pass.
	 */
	HashMap<String, Object> singleCQ;
	
	
	// title bar 和 返回鍵
	private int titleBarImageWidth;
	private int titleBarImageHeight;
	
	
	/**
	 * Only stores values; no view exists until buildPage(). topTitleParams also gives the vertical
	 * position of the back button.
	 */
	public HistoryScorePage(Context context,  RelativeLayout.LayoutParams topTitleParams, int ImageWidth, int ImageHeight, float titleTextSize ){
		super(context);
		this.context = context;
		this.topTitleParams = topTitleParams;
		this.titleBarImageWidth = ImageWidth;
		this.titleBarImageHeight = ImageHeight;
		this.titleTextSize = titleTextSize;
	}
	
	public void setRQClickFunction(RQClickFunction rQClickFunction){
		this.rQClickFunction = rQClickFunction;
	}
	
	public void setLocalRecordOperation(LocalRecordOperation localRecordOperation){
		this.localRecordOperation = localRecordOperation;
	}
	
	/**
	 * Sizes are set in a 640-px-wide design and scaled by ratio. Example: with ScreenWidth 1280
	 * the ratio is 2.0, so the top band is 506 px and the bottom band is 90 px. With ScreenHeight
	 * 800 the bottom band starts at 710, and the center gets 800 - 506 - 90 = 204 px.
	 */
	public void initial(int ScreenWidth, int ScreenHeight , int border){
		this.border = border;
		titleBarParams = new RelativeLayout.LayoutParams(ScreenWidth - border*2, RelativeLayout.LayoutParams.WRAP_CONTENT);
		myHistoryScrollViewParams = new RelativeLayout.LayoutParams(ScreenWidth - border*2, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		topLayoutParams = new RelativeLayout.LayoutParams(0,0);
		centerLayoutParams = new RelativeLayout.LayoutParams(0,0);
		bottomLayoutParams = new RelativeLayout.LayoutParams(0,0);
		double ratio = (double) ScreenWidth/640;
		
		topLayoutParams.leftMargin = 0;
		topLayoutParams.topMargin = 0;
		topLayoutParams.width = ScreenWidth;
		topLayoutParams.height = (int)(253 * ratio);

		bottomLayoutParams.leftMargin = 0;
		bottomLayoutParams.height = (int)(45 * ratio);
		bottomLayoutParams.topMargin = ScreenHeight - bottomLayoutParams.height;
		bottomLayoutParams.width = ScreenWidth;
		
		centerLayoutParams.leftMargin = 0;
		centerLayoutParams.topMargin = topLayoutParams.height;
		centerLayoutParams.width = ScreenWidth;
		centerLayoutParams.height = ScreenHeight - topLayoutParams.height - bottomLayoutParams.height;
		
		// The tablet and phone branches differ only in gapY, the header height and the text sizes;
		// the column and scroll params are computed the same way in both.
		if(Config.platForm == PlatForm.Tablet){
			gapY = 20;
			
			titleHeight = 30;
			// The header height depends on the screen density: XHIGH or above gives 60, HIGH gives
			// 45, lower gives 30 (the phone branch uses 51, 42 and 34).
			if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH){
				titleHeight = 60;
			}else if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH){
				titleHeight = 45;
			}			

			textSize = 25;
			separatorLineHeight = 3;
			topbuttonTextSize = 20;
			
			
			dateColumnParams = new RelativeLayout.LayoutParams((int)((ScreenWidth - border*2)*historyTitleRate1), RelativeLayout.LayoutParams.MATCH_PARENT);
			typeColumnParams = new RelativeLayout.LayoutParams((int)((ScreenWidth - border*2)*historyTitleRate2), RelativeLayout.LayoutParams.MATCH_PARENT);
			scoreColumnParams = new RelativeLayout.LayoutParams((int)((ScreenWidth - border*2)*historyTitleRate3), RelativeLayout.LayoutParams.MATCH_PARENT);
			timeColumnParams = new RelativeLayout.LayoutParams((int)((ScreenWidth - border*2)*historyTitleRate4), RelativeLayout.LayoutParams.MATCH_PARENT);
			
			titleBarParams.height = titleHeight;
			titleBarParams.leftMargin = border;
			titleBarParams.topMargin = topLayoutParams.height ;
			
			
			// The table starts 10 px below the header row, which itself starts where the top band
			// ends.
			myHistoryScrollViewParams.topMargin = titleBarParams.topMargin + titleBarParams.height + 10;
			myHistoryScrollViewParams.leftMargin = border;
			// The height is the center band minus the header height, so with the extra 10 px
			// offset the table's lower edge lands 10 px below the top of the bottom band.
			myHistoryScrollViewParams.height = bottomLayoutParams.topMargin - centerLayoutParams.topMargin - titleBarParams.height;
			


		}else{
			gapY = 15;
			
			titleHeight = 34;
			
			if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH){
				titleHeight = 51;
			}else if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH){
				titleHeight = 42;
			}
			// On phones the sizes are divided by Config.scaledTextValue; on tablets they are fixed
			// values.
			textSize = 24f/Config.scaledTextValue;
			separatorLineHeight = 3;
			topbuttonTextSize = 18f/Config.scaledTextValue;
			
			dateColumnParams = new RelativeLayout.LayoutParams((int)((ScreenWidth - border*2)*historyTitleRate1), RelativeLayout.LayoutParams.MATCH_PARENT);
			typeColumnParams = new RelativeLayout.LayoutParams((int)((ScreenWidth - border*2)*historyTitleRate2), RelativeLayout.LayoutParams.MATCH_PARENT);
			scoreColumnParams = new RelativeLayout.LayoutParams((int)((ScreenWidth - border*2)*historyTitleRate3), RelativeLayout.LayoutParams.MATCH_PARENT);
			timeColumnParams = new RelativeLayout.LayoutParams((int)((ScreenWidth - border*2)*historyTitleRate4), RelativeLayout.LayoutParams.MATCH_PARENT);
			
			titleBarParams.height = titleHeight;
			titleBarParams.leftMargin = border;
			titleBarParams.topMargin = topLayoutParams.height ;
			
			
			myHistoryScrollViewParams.topMargin = titleBarParams.topMargin + titleBarParams.height + 10;
			myHistoryScrollViewParams.leftMargin = border;
			myHistoryScrollViewParams.height = bottomLayoutParams.topMargin - centerLayoutParams.topMargin - titleBarParams.height;
			
		}
	}

	/**
	 * initial() must run first, because every band, the header and the table take their params
	 * from it. rQClickFunction must also be set, or the listener lookups below throw a
	 * NullPointerException.
	 */
	public void buildPage(){

		
		// Transparent area at the top-left, as tall as the top band and 10 px wider than that. It
		// gives a second way to go back through backToChild0Page.
		RelativeLayout hamaStarBtn = new RelativeLayout(context);
		RelativeLayout.LayoutParams hamaStarBtnLayoutParams = new RelativeLayout.LayoutParams(topLayoutParams.height + 10, topLayoutParams.height );
		hamaStarBtn.setLayoutParams(hamaStarBtnLayoutParams);
		hamaStarBtn.setOnClickListener(rQClickFunction.backToChild0Page);
		hamaStarBtn.setBackgroundColor(Color.TRANSPARENT);
		addView(hamaStarBtn);
		//=======top layer===========
		topLayout = new RelativeLayout(context);
		// The banner set here is the default; updateLanguageText() later replaces it on the same
		// topLayout.
		backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01.png");
		topLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		topLayout.setLayoutParams(topLayoutParams);
		addView(topLayout);
				
		//=======center layer===========
		RelativeLayout centerLayout = new RelativeLayout(context);
		Bitmap backgroundBitmapCenter = RandomQuestionMain.LoadImage("layer2_02.png");
		centerLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmapCenter));
		centerLayout.setLayoutParams(centerLayoutParams);
		addView(centerLayout);
		
		//=======bottom layer===========
		RelativeLayout bottomLayout = new RelativeLayout(context);
		Bitmap backgroundBitmapBottom = RandomQuestionMain.LoadImage("layer2_03.png");
		bottomLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmapBottom));
		bottomLayout.setLayoutParams(bottomLayoutParams);
		addView(bottomLayout);
	
		titleText = new TextView(context);
		
		titleText.setText(Config.StringsDic.get("myRecord"));
		titleText.setTextSize(titleTextSize);
		titleText.setTextColor(Color.WHITE);
		titleText.setLayoutParams(topTitleParams);
		titleText.setGravity(Gravity.CENTER);
		
		RelativeLayout top = new RelativeLayout( context ); 
		
		/*返回Bottom*/
		Bitmap backToMainPageImage = loadBitmap( titleBarImageWidth, titleBarImageHeight, "rqbuttonbg" );
		// Sits 10 px left of the border and 10 px below the title's top margin. Its size is the
		// title-bar image size passed to the constructor.
		backToMainPageButton = newButton(border - 10 , topTitleParams.topMargin+10, titleBarImageWidth, titleBarImageHeight, backToMainPageImage);
		backToMainPageButton.setOnClickListener(rQClickFunction.backToChild0Page);
		backToMainPageButton.setOnTouchListener(rQClickFunction.TouchLight);
		
		top.addView( backToMainPageButton );
		
		top.addView( titleText );
		addView( top );
		// The header row keeps references to its four cells in public fields, so
		// updateLanguageText() can relabel them later.
		addView(historyTitleBar(), titleBarParams);
		ScrollView myHistoryScrollView= new ScrollView(context);
		historyLinear = new LinearLayout(context);
		historyLinear.setOrientation(LinearLayout.VERTICAL);
		
		// The ScrollView gets a single child, historyLinear; rows go into it only when
		// updateHistoryRecordPage() runs.
		myHistoryScrollView.addView(historyLinear);
		addView(myHistoryScrollView, myHistoryScrollViewParams);
	
	}

	/**
	 * Each heading uses the same column params as the matching row cell below it. Each call
	 * replaces the four header fields with new TextViews.
	 */
	public LinearLayout historyTitleBar(){
		LinearLayout title = new LinearLayout(context);
		
		testDateTitle = new TextView(context);
		testDateTitle.setText(Config.StringsDic.get("TestDate"));
		testDateTitle.setTextSize(textSize);
		testDateTitle.setTextColor(Color.parseColor(titleTextColor));
		testDateTitle.setLayoutParams(dateColumnParams);
		testDateTitle.setGravity(Gravity.CENTER);

		
		testTypeTitle = new TextView(context);
		testTypeTitle.setText(Config.StringsDic.get("TestType"));
		testTypeTitle.setTextSize(textSize);
		testTypeTitle.setTextColor(Color.parseColor(titleTextColor));
		testTypeTitle.setLayoutParams(typeColumnParams);
		testTypeTitle.setGravity(Gravity.CENTER);

		
		testScoreTitle = new TextView(context);
		testScoreTitle.setText(Config.StringsDic.get("TestScore"));
		testScoreTitle.setTextSize(textSize);
		testScoreTitle.setTextColor(Color.parseColor(titleTextColor));
		testScoreTitle.setGravity(Gravity.CENTER);
		testScoreTitle.setLayoutParams(scoreColumnParams);

		
		testTimeTitle = new TextView(context);
		testTimeTitle.setText(Config.StringsDic.get("TestTime"));
		testTimeTitle.setTextSize(textSize);
		testTimeTitle.setTextColor(Color.parseColor(titleTextColor));
		testTimeTitle.setGravity(Gravity.CENTER);
		testTimeTitle.setLayoutParams(timeColumnParams);

		
		title.addView(testDateTitle);
		title.addView(testTypeTitle);
		title.addView(testScoreTitle);
		title.addView(testTimeTitle);
		
		return title;
	}
	
	
	/**
	 * Rebuilds the whole table from scratch: it clears the old rows, has localRecordOperation
	 * parse the history XML again and reads the resulting list. A null list leaves the table
	 * empty.
	 */
	public void updateHistoryRecordPage(){

		historyLinear.removeAllViews();
		localRecordOperation.parseHistoryXML();
		List<Object> historyList = localRecordOperation.getHistoryList();
		if(historyList!=null){
			// Walks the list from its last entry to its first, so the last stored record is shown
			// at the top.
			for(int i=historyList.size()-1;i>-1;i--){
				LinearLayout content = new LinearLayout(context);
				content.setOrientation(LinearLayout.HORIZONTAL);
			
				// Each entry must be a HashMap with the keys Date, Type, Score and Time. Another
				// element type throws a ClassCastException, and a missing key throws a
				// NullPointerException on toString().
				singleCQ = (HashMap<String, Object>)historyList.get(i);
				
				TextView dateText = new TextView(context);
			
				dateText.setText(singleCQ.get("Date").toString());
				dateText.setTextSize(textSize-1);
				dateText.setTextColor(Color.parseColor(rowTextColor));
				dateText.setLayoutParams(dateColumnParams);
				dateText.setGravity(Gravity.CENTER);

				
				
				Button typeText = new Button(context);
				typeText.setBackgroundColor(Color.TRANSPARENT);
				// With multiple languages on, tw shows the stored type as is. vi, th, id and en
				// compare the stored type with one fixed string: a match shows the language's
				// learn label, anything else shows its simulation label. Any other language leaves
				// the button text empty.
				if(Config.isMultiLanguageEnable){
					if(GlobalSetting.defaultLanguage == DefaultLanguage.tw){
						typeText.setText(singleCQ.get("Type").toString());
					}else if(GlobalSetting.defaultLanguage == DefaultLanguage.vi){
						if(singleCQ.get("Type").toString().equals("\u7d64\u7b56"))
							typeText.setText(Config.StringsDic.get("learnVI"));
						else
							typeText.setText(Config.StringsDic.get("simulationVI"));
					}
					else if(GlobalSetting.defaultLanguage == DefaultLanguage.th){
						if(singleCQ.get("Type").toString().equals("\u7d64\u7b56"))
							typeText.setText(Config.StringsDic.get("learnTH"));
						else
							typeText.setText(Config.StringsDic.get("simulationTH"));
					}
					else if(GlobalSetting.defaultLanguage == DefaultLanguage.id){
						if(singleCQ.get("Type").toString().equals("\u7d64\u7b56"))
							typeText.setText(Config.StringsDic.get("learnID"));
						else
							typeText.setText(Config.StringsDic.get("simulationID"));
			
					}
					else if(GlobalSetting.defaultLanguage == DefaultLanguage.en){
						if(singleCQ.get("Type").toString().equals("\u7d64\u7b56"))
							typeText.setText(Config.StringsDic.get("learnEN"));
						else
							typeText.setText(Config.StringsDic.get("simulationEN"));
					
					}
				}else{
					typeText.setText(singleCQ.get("Type").toString());
				}
				
				typeText.setTextSize(textSize);
				if(singleCQ.get("Type").toString().equals("\u7d64\u7b56")){
					typeText.setTextColor(Color.parseColor(rowTextColor));
				}else{
					typeText.setTextColor(Color.parseColor(rowTextColor));
				}
				typeText.setGravity(Gravity.CENTER);
				typeText.setLayoutParams(typeColumnParams);
			
				
				TextView scoreText = new TextView(context);
				// A value that is not numeric throws a NumberFormatException here.
				double score = Double.parseDouble(singleCQ.get("Score").toString());
				// new BigDecimal(double) keeps the exact binary value before rounding. For
				// example, 87.25 becomes 87.3, and 59.96 becomes 60.0; a score of 100 is shown as
				// "100.0".
				BigDecimal bd = new BigDecimal(score).setScale(1, BigDecimal.ROUND_HALF_UP);		//四捨五入到小數第一位
				scoreText.setText(""+bd.doubleValue());
				scoreText.setTextSize(textSize);
				if(Double.parseDouble(singleCQ.get("Score").toString()) < 60){
					scoreText.setTextColor(Color.parseColor(rowTextColor));
				}else{
					scoreText.setTextColor(Color.parseColor(rowTextColor));
				}
				scoreText.setGravity(Gravity.CENTER);
				scoreText.setLayoutParams(scoreColumnParams);

				
				TextView timeText = new TextView(context);
				timeText.setText(singleCQ.get("Time").toString());
				timeText.setTextSize(textSize);
				timeText.setTextColor(Color.parseColor(rowTextColor));
				timeText.setGravity(Gravity.CENTER);
				timeText.setLayoutParams(timeColumnParams);

				content.addView(dateText);
				content.addView(typeText);
				content.addView(scoreText);
				content.addView(timeText);
				
				// Shading follows the list index, not the display position. With 5 records,
				// indexes 4, 2 and 0 are shaded, which are displayed rows 1, 3 and 5.
				if((i%2)==0){
					content.setBackgroundColor(Color.parseColor(rowColor));
				}
				
				//得到 分隔線
				RelativeLayout separatorLine = new RelativeLayout(context);
				// Each record gets a full-width separator, separatorLineHeight px tall, placed
				// just above its row.
				separatorLine.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, separatorLineHeight));
				Bitmap backgroundBitmap = RandomQuestionMain.LoadImage("tableseperateline.png");
				separatorLine.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
				
				historyLinear.addView(separatorLine);
				
				
				historyLinear.addView(content);
				
			}
		}
		
	}

	
    /**
     * Looks for the named asset as .png first and then as .jpg, and returns null if neither loads.
     * Otherwise it returns the image scaled to w by h.
     */
    public Bitmap loadBitmap(int w, int h, String name) { 
		Bitmap bitmap = LoadAssetsImage.loadBitmap(name + ".png");
        if(bitmap == null)
        	bitmap = LoadAssetsImage.loadBitmap(name + ".jpg");
		if(bitmap == null)
			return null; 
				
        return BitmapOperation.createScaledBitmap(bitmap, w, h, true);
    }
	
    /**
     * Loads from the app's resources by id instead of assets and scales the result to w by h.
     */
    public Bitmap loadBitmap( int w, int h, int imageId ){
    	return BitmapOperation.createScaledBitmap( BitmapFactory.decodeResource(context.getResources(), imageId), w, h, true);
    }
    
	/**
	 * Uses a plain TextView with the image as its background. It is placed by margins, so it only
	 * takes its position inside a RelativeLayout parent, and the given w and h replace the
	 * WRAP_CONTENT sizes.
	 */
	public TextView newButton( int x, int y, int w, int h, Bitmap image )
	{
	     TextView button;
		 button = new TextView(context);
		 button.setBackgroundDrawable(new BitmapDrawable(image));
		 RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 layoutParams.leftMargin = x;
		 layoutParams.topMargin = y;
		 layoutParams.width = w;
		 layoutParams.height = h;
		 button.setLayoutParams( layoutParams );
		 
		return  button;
	}
	
	/**
	 * Requires buildPage(), since titleText, the four column titles and topLayout must already exist. Only the
	 * page title, header cells and top banner change here. Existing rows keep their type labels
	 * until updateHistoryRecordPage() runs again.
	 */
	public void updateLanguageText(){
		// tw uses the base string keys and the default banner. th, id, vi and en use keys and
		// banner files with their own suffix. For any other language no text changes and the
		// current banner is applied again.
		if(GlobalSetting.defaultLanguage == DefaultLanguage.tw){
			titleText.setText(Config.StringsDic.get("myRecord"));
			
			testDateTitle.setText(Config.StringsDic.get("TestDate"));
			testTypeTitle.setText(Config.StringsDic.get("TestType"));
			testScoreTitle.setText(Config.StringsDic.get("TestScore"));
			testTimeTitle.setText(Config.StringsDic.get("TestTime"));
			backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01.png");
			
		}else if(GlobalSetting.defaultLanguage == DefaultLanguage.th){
			titleText.setText(Config.StringsDic.get("myRecordTH"));
			testDateTitle.setText(Config.StringsDic.get("TestDateTH"));
			testTypeTitle.setText(Config.StringsDic.get("TestTypeTH"));
			testScoreTitle.setText(Config.StringsDic.get("TestScoreTH"));
			testTimeTitle.setText(Config.StringsDic.get("TestTimeTH"));
			backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01TH.png");
		}
		else if(GlobalSetting.defaultLanguage == DefaultLanguage.id){
			titleText.setText(Config.StringsDic.get("myRecordID"));
			
			testDateTitle.setText(Config.StringsDic.get("TestDateID"));
			testTypeTitle.setText(Config.StringsDic.get("TestTypeID"));
			testScoreTitle.setText(Config.StringsDic.get("TestScoreID"));
			testTimeTitle.setText(Config.StringsDic.get("TestTimeID"));
			backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01ID.png");
			
		}
		else if(GlobalSetting.defaultLanguage == DefaultLanguage.vi){
			titleText.setText(Config.StringsDic.get("myRecordVI"));
			
			testDateTitle.setText(Config.StringsDic.get("TestDateVI"));
			testTypeTitle.setText(Config.StringsDic.get("TestTypeVI"));
			testScoreTitle.setText(Config.StringsDic.get("TestScoreVI"));
			testTimeTitle.setText(Config.StringsDic.get("TestTimeVI"));
			backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01VI.png");
			
		}
		else if(GlobalSetting.defaultLanguage == DefaultLanguage.en){
			titleText.setText(Config.StringsDic.get("myRecordEN"));
			
			testDateTitle.setText(Config.StringsDic.get("TestDateEN"));
			testTypeTitle.setText(Config.StringsDic.get("TestTypeEN"));
			testScoreTitle.setText(Config.StringsDic.get("TestScoreEN"));
			testTimeTitle.setText(Config.StringsDic.get("TestTimeEN"));
			backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01EN.png");
			
		}
		
		// Runs after every branch, so the banner drawable is always rebuilt from backgroundBitmap,
		// and invalidate() asks for a redraw.
		topLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		topLayout.invalidate();
	}
	
	
}
