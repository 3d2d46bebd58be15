/*
 * Builds a draggable, framed window that lists the questions the user answered wrongly, and jumps
 * to a question's page when its row is tapped. The frame is pieced together from nine images:
 * three ImageViews across the top, three across the bottom, and three Drawables painted in
 * dispatchDraw for the stretchable body between them. After construction, initial() sizes the
 * window for the screen and density and calls buildWindow(), which adds the title row and then
 * buildLowerWindow(). updateResultSection() later swaps in a new list and rebuilds the body at a
 * height that fits it. The inner ResultSectionLayer shows a header row and a scrolling list of
 * rows whose tags carry the WrongData that ItemClick reads, while initial(), buildLowerWindow()
 * and onTouchEvent() all write the one shared params object.
 */
package jalsanor.hamastars.ebook.Record;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.EventFunction.ClickFunction;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.RandomQuestion.LocalRecordOperation;
import jalsanor.hamastars.ebook.RandomQuestion.RandomQuestionMain;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.DefaultLanguage;
import jalsanor.hamastars.ebook.utility.GlobalSetting.LanguageState;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class WrongQuestionView extends RelativeLayout implements GestureDetector.OnGestureListener {

	/**
	 * Tag for this class's log output.
	 */
	final String DEV = "WrongQuestionView";
	Context activity;
	
	/**
	 * Layout params of this whole window, created in initial(); buildLowerWindow() and
	 * onTouchEvent() change this same object, so initial() must run before either of them.
	 */
	RelativeLayout.LayoutParams params;
	int ScreenWidth;
	int ScreenHeight;
	
	
	ImageView Logobar;
	Bitmap LogobarBitmap;
	ImageView leftLogobar;
	Bitmap leftLogobarBitmap;
	ImageView rightLogobar;
	Bitmap rightLogobarBitmap;

	
	ImageView Logobottom;
	Bitmap LogobottomBitmap;
	ImageView leftLogobottom;
	Bitmap leftLogobottomBitmap;
	ImageView rightLogobottom;
	Bitmap rightLogobottomBitmap;
	
	
	TextView CaseTitle;
	/**
	 * Height of the stretchable body between the top and bottom image rows; only
	 * buildLowerWindow() assigns it.
	 */
	int layerHeight;
	int layerWeight;
	/**
	 * Body height used when no wrong answers are listed; initial() raises it to 60 or 80 on denser
	 * tablets.
	 */
	int questionSectionHeight = 40;
	int layerSideWidth = 6;
	private int leftWidth = 6;
	private int rightWidth = 8;
	/**
	 * These base sizes are for the lowest density; initial() multiplies them by 1.5 or 2 on denser
	 * tablets, so logoWidth 322 becomes 483 or 644.
	 */
	private int logoWidth = 322;
	private int logoHeight = 48;
	private int bottomLogoHeight = 8;
	
	RelativeLayout wrongQuestionView;
	RelativeLayout searchSection;
	RelativeLayout resultSection;
	RelativeLayout.LayoutParams resultSectionParams;
	
	ResultSectionLayer resultSectionLayer;
	
	
	private int editTextWidth = 230;
	private int editTextHeight = 50;
	/**
	 * Extra scale applied to heights and some widths; nothing here changes it from 1.0, so it
	 * leaves every value as it is.
	 */
	private double ratio = 1.;
	
	/**
	 * With the base sizes this is 6 + 322 + 8 = 336, the full width of the frame.
	 */
	int totalWidth = leftWidth + logoWidth + rightWidth;
	/**
	 * Field initializers run in order, so layerHeight is still 0 here and the value is 48 + 0 + 8
	 * = 56; buildLowerWindow() later recomputes it from the real body height.
	 */
	int totalHeight = (int) (logoHeight * ratio) + layerHeight + 8;
	
	
	
	private Drawable LayerLeft;
	private Drawable LayerCenter;
	private Drawable LayerRight;
	
	
	ClickFunction clickFunction;
	ImageView searchButton;
	ImageView cleanButton;
	Bitmap backgroundBitmap2;
	
	/**
	 * Height of the result list area when it has rows; initial() also uses it to centre the window
	 * vertically in portrait.
	 */
	int windowHeight = 400;

	int ButtonLeftGap = 5;

	/**
	 * Header labels created by ResultSectionLayer.initial() but held on the outer class, so
	 * updateLanguageText() can relabel them.
	 */
	TextView pageTitle;
	TextView contentTitle;
	
	/**
	 * The list last passed to updateResultSection(); the reference itself is kept, so release()
	 * empties the caller's list object too.
	 */
	List<RecordOperation.WrongData> wrongDataList;
	
	
	public WrongQuestionView(Context context) {
		super(context);
		
		activity = context;
		wrongQuestionView = this;
		
		// Main.controller must already hold its clickFunction here, because buildWindow() reads
		// the close and minimise listeners from it.
		clickFunction = Main.controller.clickFunction;
		
		GestureDetector = new GestureDetector(context, this);
		
	}
		
	/**
	 * Call once after construction and before updateResultSection(), since it creates params,
	 * which every later layout step writes to. It picks sizes for the density, places the window
	 * on screen and builds the frame.
	 */
	public void initial(int ScreenWidth, int ScreenHeight){
		
		setScreen(ScreenWidth, ScreenHeight);
		
				
		if(Config.platForm == GlobalSetting.PlatForm.Tablet){
			
			// At 320 and above every base size doubles, and at 240 and above it is multiplied by
			// 1.5. Phones and lower-density tablets keep the base values. Example at 320:
			// totalWidth = 12 + 644 + 16 = 672.
			if(Config.device_screenLayoutDpiType >= 320){
				
				questionSectionHeight = 80;
				
				layerSideWidth = 12;
				leftWidth = 12;
				rightWidth = 16;
				logoWidth = 644;
				logoHeight = 96;
				bottomLogoHeight = 16;
				
				editTextWidth = 460;
				editTextHeight = 100;
				
				totalWidth = leftWidth + logoWidth + rightWidth;
				totalHeight = (int) (logoHeight * ratio) + layerHeight + 16;
				windowHeight = 800;
					
			}else if(Config.device_screenLayoutDpiType >= 240){
				
				questionSectionHeight = 60;
				
				layerSideWidth = 9;
				leftWidth = 9;
				rightWidth = 12;
				logoWidth = 483;
				logoHeight = 72;
				bottomLogoHeight = 12;
				
				editTextWidth = 345;
				editTextHeight = 75;
				
				totalWidth = leftWidth + logoWidth + rightWidth;
				totalHeight = (int) (logoHeight * ratio) + layerHeight + 12;
				windowHeight = 600;
					
			}
			
		}
		
		params = new RelativeLayout.LayoutParams(totalWidth, totalHeight);
		
		// Centres the window horizontally; for example, a 1080-wide screen and a width of 336 give
		// a left margin of 372.
		params.leftMargin = (ScreenWidth - totalWidth)/2;
		// In landscape the window sits near the top; in portrait it is centred on windowHeight,
		// for example (1920 - 400) / 2 = 760.
		if(ScreenWidth > ScreenHeight){				
			params.topMargin = 5;
		}else{
			params.topMargin = (ScreenHeight - windowHeight)/2;
		}
		
		setLayoutParams(params);
		
		buildWindow();
		
	}
	
	public void setScreen(int ScreenWidth, int ScreenHeight){
		this.ScreenWidth = ScreenWidth;
		this.ScreenHeight = ScreenHeight;
		
	}
	
	
	public void buildWindow(){
		
		// Corner button size, scaled like the other sizes: 40, or 60 and 80 on denser tablets.
		int rightIconLogobarSize = 40;
		
		if(Config.platForm == GlobalSetting.PlatForm.Tablet){
			
			if(Config.device_screenLayoutDpiType >= 320){
				rightIconLogobarSize = 80;
			}else if(Config.device_screenLayoutDpiType >= 240){
				rightIconLogobarSize = 60;
			}
			
		}
		
		// The left, middle and right pieces sit side by side at x = 0, leftWidth and leftWidth +
		// logoWidth, all logoHeight tall.
		leftLogobarBitmap = LoadAssetsImage.loadBitmap("drawbox_01.png");   
		leftLogobar = new ImageView(activity);
		leftLogobar.setBackground(new BitmapDrawable(null,leftLogobarBitmap));
		leftLogobar.setLayoutParams(new RelativeLayout.LayoutParams(leftWidth, (int) (logoHeight * ratio)));
				
		addView(leftLogobar);
		
		LogobarBitmap = LoadAssetsImage.loadBitmap("drawbox_02.png");   
		Logobar = new ImageView(activity);
		Logobar.setBackground(new BitmapDrawable(null,LogobarBitmap));
		RelativeLayout.LayoutParams logoBarParams = new RelativeLayout.LayoutParams(logoWidth, (int) (logoHeight * ratio));
		logoBarParams.leftMargin = leftWidth;
		Logobar.setLayoutParams(logoBarParams);
				
		addView(Logobar);
		
				
		rightLogobarBitmap = LoadAssetsImage.loadBitmap("drawbox_03.png");   
		rightLogobar = new ImageView(activity);
		rightLogobar.setBackground(new BitmapDrawable(null,rightLogobarBitmap));
		RelativeLayout.LayoutParams rightLogoBarParams = new RelativeLayout.LayoutParams(rightWidth, (int) (logoHeight * ratio));
		rightLogoBarParams.leftMargin = leftWidth + logoWidth;
		rightLogobar.setLayoutParams(rightLogoBarParams);
				
		addView(rightLogobar);
		
		
		CaseTitle = new TextView(activity);
		
		// With several languages enabled, the Traditional Chinese state is checked first and the
		// default language picks the key otherwise. If none matches, no text is set and the title
		// stays empty.
		if(Config.isMultiLanguageEnable){
		
			if(Main.controller.languageState == LanguageState.tw)
				CaseTitle.setText(Config.StringsDic.get("wrongAnswerListTW"));	
			else if(GlobalSetting.defaultLanguage == DefaultLanguage.th){
				CaseTitle.setText(Config.StringsDic.get("wrongAnswerListTH"));
			}else if(GlobalSetting.defaultLanguage == DefaultLanguage.id){
				CaseTitle.setText(Config.StringsDic.get("wrongAnswerListID"));
			}else if(GlobalSetting.defaultLanguage == DefaultLanguage.vi){
				CaseTitle.setText(Config.StringsDic.get("wrongAnswerListVI"));
			}else if(GlobalSetting.defaultLanguage == DefaultLanguage.en){
				CaseTitle.setText(Config.StringsDic.get("wrongAnswerListEN"));
			}
			
		}else{
			
			CaseTitle.setText(Config.StringsDic.get("wrongAnswerList"));			
		}
		CaseTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		CaseTitle.setTextSize((int) (25 * Config.WindowSizeRatio));
		// On phones this replaces the size set just above with one scaled by scaledTextValue.
		if(Config.platForm == GlobalSetting.PlatForm.Phone)
			CaseTitle.setTextSize(24/Config.scaledTextValue);
		CaseTitle.setTextColor(Color.BLACK);
		
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams((int) (logoWidth * ratio), (int) (logoHeight*ratio));
		titleParams.topMargin = (int) (2 * ratio);
		// Centres the title across the frame: with base sizes, 336 / 2 = 168 (integer division),
		// minus 161, minus 5, gives a margin of 2.
		titleParams.leftMargin = (int) (( (leftWidth + logoWidth + rightWidth)/2) - (logoWidth * ratio / 2 ) - 5);
		CaseTitle.setLayoutParams(titleParams);
		
		addView(CaseTitle);
		
		
		// Only in leader-exam random-question mode does the corner button minimise the window;
		// otherwise it closes it. Either way it sits 7 pixels in from the right edge, for example
		// 336 - 40 - 7 = 289.
		if(Config.isLeaderExam && GlobalSetting.isRandomQuestion){			
			ImageView minIcon = new ImageView(activity);
			backgroundBitmap2 = RandomQuestionMain.LoadImage("reviseViewHideButton.png");
			minIcon.setBackground(new BitmapDrawable(null,backgroundBitmap2));
			RelativeLayout.LayoutParams minIconParams = new RelativeLayout.LayoutParams(rightIconLogobarSize, rightIconLogobarSize);
			minIconParams.leftMargin = totalWidth - rightIconLogobarSize - 7;
			minIconParams.topMargin = 5;
			minIcon.setLayoutParams(minIconParams);
			minIcon.setOnClickListener(clickFunction.wrongQuestionMinButton);
			
			addView(minIcon);
			
		}else{
			ImageView rightIconLogobar = new ImageView(activity);
			Bitmap backgroundBitmap = RandomQuestionMain.LoadImage("wrong_close.png");
			rightIconLogobar.setBackground(new BitmapDrawable(null,backgroundBitmap));
			RelativeLayout.LayoutParams rightIconLogobarParams = new RelativeLayout.LayoutParams(rightIconLogobarSize, rightIconLogobarSize);
			rightIconLogobarParams.leftMargin = totalWidth - rightIconLogobarSize - 7;
			rightIconLogobarParams.topMargin = 5;
			rightIconLogobar.setLayoutParams(rightIconLogobarParams);
			rightIconLogobar.setOnClickListener(clickFunction.wrongQuestionCloseButton);
			
			addView(rightIconLogobar);
		}
		
		// The body starts at its empty-list height; updateResultSection() grows it later.
		buildLowerWindow(questionSectionHeight);
		
			
	}
	
	/**
	 * Rebuilds the body and bottom row for a body height of newLength and replaces the result
	 * section. layerHeight must be set first, because the Drawable bounds, the bottom row's top
	 * margin and totalHeight all derive from it. Example with base sizes and newLength 400: the
	 * body spans y 48 to 448 and the bottom row sits at y 448.
	 */
	public void buildLowerWindow(int newLength){
		
		layerHeight = newLength;
		
		totalHeight = (int) (logoHeight * ratio) + layerHeight + bottomLogoHeight;
	
		
		// These three Drawables are not child views. dispatchDraw() paints them inside the bounds
		// set here: a left strip, a centre and a right strip between the top and bottom rows.
		LayerLeft = new BitmapDrawable(LoadAssetsImage.loadBitmap("drawbox_04.png"));
		LayerLeft.setBounds(0, (int) (logoHeight * ratio),
				(int) (layerSideWidth * ratio), layerHeight + (int) ((logoHeight * ratio)));
		LayerCenter = new BitmapDrawable(LoadAssetsImage.loadBitmap("drawbox_05.png"));
		LayerCenter.setBounds((int) (layerSideWidth * ratio), (int) (logoHeight * ratio),
				leftWidth + logoWidth, layerHeight + (int) (logoHeight * ratio));
		LayerRight = new BitmapDrawable(LoadAssetsImage.loadBitmap("drawbox_06.png"));
		LayerRight.setBounds(leftWidth + logoWidth, (int) (logoHeight * ratio),
				totalWidth, layerHeight + (int) (logoHeight * ratio));
		
		
		leftLogobottomBitmap = LoadAssetsImage.loadBitmap("drawbox_07.png");   
		// Each bottom piece is removed before it is recreated, so repeated calls leave a single
		// bottom row instead of a stack.
		removeView(leftLogobottom);
		leftLogobottom = new ImageView(activity);
		leftLogobottom.setBackground(new BitmapDrawable(null,leftLogobottomBitmap));
		leftLogobottom.setLayoutParams(new RelativeLayout.LayoutParams(leftWidth, (int) (logoHeight * ratio)));
		// These params replace the ones set on the line above, so the piece gets bottomLogoHeight
		// rather than logoHeight.
		RelativeLayout.LayoutParams leftLogobottomParams = new RelativeLayout.LayoutParams(
				new RelativeLayout.LayoutParams(leftWidth, (int) (bottomLogoHeight * ratio)));
		leftLogobottomParams.topMargin =  (int) (logoHeight * ratio) + layerHeight;
		leftLogobottom.setLayoutParams(leftLogobottomParams);
		
		addView(leftLogobottom);
		
		LogobottomBitmap = LoadAssetsImage.loadBitmap("drawbox_08.png");   
		removeView(Logobottom);
		Logobottom = new ImageView(activity);
		Logobottom.setBackground(new BitmapDrawable(null,LogobottomBitmap));
		RelativeLayout.LayoutParams LogobottomParams = new RelativeLayout.LayoutParams(logoWidth, (int) (bottomLogoHeight * ratio));
		LogobottomParams.leftMargin = leftWidth;
		LogobottomParams.topMargin = (int) (logoHeight * ratio) + layerHeight;
		Logobottom.setLayoutParams(LogobottomParams);
				
		addView(Logobottom);
		
		rightLogobottomBitmap = LoadAssetsImage.loadBitmap("drawbox_09.png");   
		removeView(rightLogobottom);
		rightLogobottom = new ImageView(activity);
		rightLogobottom.setBackground(new BitmapDrawable(null,rightLogobottomBitmap));
		RelativeLayout.LayoutParams rightLogobottomParams = new RelativeLayout.LayoutParams(rightWidth, (int) (bottomLogoHeight * ratio));
		rightLogobottomParams.leftMargin = leftWidth + logoWidth;
		rightLogobottomParams.topMargin = (int) (logoHeight * ratio) + layerHeight;
		rightLogobottom.setLayoutParams(rightLogobottomParams);
				
		addView(rightLogobottom);
		
		
		// Switching to wrap content lets the window size itself around its children, whose margins
		// and sizes now define the frame.
		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.WRAP_CONTENT;
		
		// Applies params to the view registered on Main.controller, which must already be set when
		// this runs.
		Main.controller.wrongQuestionView.setLayoutParams(params);
		
		// Drops the previous section and its rows before building a new one, so at most one result
		// section is attached after this call.
		if(resultSection != null){
			
			resultSection.removeAllViews();
			removeView(resultSection);
		}
		
		
		resultSection = new RelativeLayout(activity);
		
		// With rows, the section is windowHeight tall, matching the body height chosen by
		// updateResultSection(); with no rows it shrinks to 10 pixels.
		if(wrongDataList != null && wrongDataList.size() != 0)			
			resultSectionParams = new RelativeLayout.LayoutParams(logoWidth, windowHeight);
		else{
			resultSectionParams = new RelativeLayout.LayoutParams(logoWidth, 10);
		}
			
		resultSectionParams.topMargin = (int) (logoHeight * ratio);
		resultSectionParams.leftMargin = (int) (layerSideWidth * ratio);
		resultSection.setLayoutParams(resultSectionParams);
		
		resultSection.setBackgroundColor(Color.parseColor("#F2F5F8"));
			
		
	
		// The list layer is built only for a non-empty list, so resultSectionLayer, contentTitle
		// and pageTitle stay null until the first non-empty update.
		if(wrongDataList != null)
		if(wrongDataList.size() != 0){
			
			resultSectionLayer = new ResultSectionLayer(activity);
			// Width of the list column: 230 + 8 + 5 + 70 = 313 at base size, 621 at 320 and 467 at
			// 240.
			RelativeLayout.LayoutParams resultSectionLayerParams = new RelativeLayout.LayoutParams(editTextWidth + 8 + ButtonLeftGap + 70, windowHeight);
			
			if(Config.platForm == GlobalSetting.PlatForm.Tablet && Config.device_screenLayoutDpiType >= 320){
				resultSectionLayerParams.width = editTextWidth + 16 + ButtonLeftGap + 140;
			}else if(Config.platForm == GlobalSetting.PlatForm.Tablet && Config.device_screenLayoutDpiType >= 240){
				resultSectionLayerParams.width = editTextWidth + 12 + ButtonLeftGap + 105;
			}			
			resultSectionLayerParams.topMargin = 0;
			resultSectionLayerParams.leftMargin = 5;
			resultSectionLayer.setLayoutParams(resultSectionLayerParams);
			resultSectionLayer.setBackgroundColor(Color.YELLOW);
			
			resultSectionLayer.initial();
			
			resultSectionLayer.updateLinearLayout(wrongDataList);
			
			resultSection.addView(resultSectionLayer);
			
		}
		
		
		addView(resultSection);
		
	}

	
	/**
	 * Stores a new list and rebuilds the body to fit it. The section built here does not last:
	 * buildLowerWindow(), called at the end, removes it and adds the one that stays, placed below
	 * the title row.
	 */
	public void updateResultSection(List<RecordOperation.WrongData> wrongDataList){
		
		
		this.wrongDataList = wrongDataList;
		
		Log.d(DEV, "updateResultSection");
		
		if(resultSection != null){
			
			resultSection.removeAllViews();
			removeView(resultSection);
		}
		
		
		resultSection = new RelativeLayout(activity);
		
		if(wrongDataList != null && wrongDataList.size() != 0)			
			resultSectionParams = new RelativeLayout.LayoutParams(logoWidth, windowHeight);
		else{
			resultSectionParams = new RelativeLayout.LayoutParams(logoWidth, 60);
		}
			
		resultSectionParams.topMargin = 0;
		resultSectionParams.leftMargin = (int) (layerSideWidth * ratio);
		resultSection.setLayoutParams(resultSectionParams);
		
		resultSection.setBackgroundColor(Color.parseColor("#F2F5F8"));
			
		
		
		addView(resultSection);
		
	
		// A non-empty list gets a body of questionSectionHeight plus an extra amount, and in each
		// branch the sum equals windowHeight: 40 + 360 = 400, 60 + 540 = 600, 80 + 720 = 800.
		if(wrongDataList != null && wrongDataList.size() != 0){
			
			if(Config.platForm == GlobalSetting.PlatForm.Tablet){
			
				if(Config.device_screenLayoutDpiType >= 320){
				
					buildLowerWindow(questionSectionHeight + 720);
						
				}else if(Config.device_screenLayoutDpiType >= 240){
					
					buildLowerWindow(questionSectionHeight + 540);
						
				}else{
					
					buildLowerWindow(questionSectionHeight + 360);
					
				}
				
			}else{
				
				buildLowerWindow(questionSectionHeight + 360);
				
			}

			
		}else{						
			
			buildLowerWindow(questionSectionHeight);
		}	
		
	}
	
	
	
	/**
	 * List column with a header row on top and a scroll view below whose vertical LinearLayout
	 * holds one row per wrong answer. initial() must run before updateLinearLayout(), which needs
	 * the LinearLayout and header params that initial() creates.
	 */
	class ResultSectionLayer extends RelativeLayout{
		
		
		LinearLayout linearLayout;
		RelativeLayout.LayoutParams contentTitleParams;
		RelativeLayout.LayoutParams pageTitleParams;
		
		/**
		 * Header height; list rows use menuHeight + 10.
		 */
		int menuHeight = 50;
		
		int fontSize = 25;
		
		public ResultSectionLayer(Context context) {
			super(context);
			
		}
		
		/**
		 * Builds the header row and an empty scrolling list. Its titles use the same language
		 * selection as the window title, so the text stays empty when no language matches.
		 */
		public void initial(){

			
			// The page column, 60 pixels wide at the left, appears only in leader-exam mode.
			if(Config.isLeaderExam){
				
				pageTitle = new TextView(activity);
												
				if(Config.isMultiLanguageEnable){
					
					if(Main.controller.languageState == LanguageState.tw)
						pageTitle.setText(Config.StringsDic.get("pageTW"));
					else if(GlobalSetting.defaultLanguage == DefaultLanguage.th){
						pageTitle.setText(Config.StringsDic.get("pageTH"));
					}else if(GlobalSetting.defaultLanguage == DefaultLanguage.id){
						pageTitle.setText(Config.StringsDic.get("pageID"));
					}else if(GlobalSetting.defaultLanguage == DefaultLanguage.vi){
						pageTitle.setText(Config.StringsDic.get("pageVI"));
					}else if(GlobalSetting.defaultLanguage == DefaultLanguage.en){
						pageTitle.setText(Config.StringsDic.get("pageEN"));
					}					
					
				}else{
					
					pageTitle.setText(Config.StringsDic.get("page"));
										
				}	
				
				pageTitle.setGravity(Gravity.LEFT);
				pageTitle.setTextSize((int) (fontSize * Config.WindowSizeRatio));
				if(Config.platForm == GlobalSetting.PlatForm.Phone)
					pageTitle.setTextSize((fontSize - 8)/Config.scaledTextValue);
				pageTitle.setTextColor(Color.BLACK);
				
				pageTitle.setBackgroundColor(Color.parseColor("#CDE5FF"));
				
				pageTitleParams = new RelativeLayout.LayoutParams(60, menuHeight);
				
				pageTitleParams.topMargin = 0;
				pageTitleParams.leftMargin = 0;
				
				pageTitle.setLayoutParams(pageTitleParams);
								
				addView(pageTitle);
			}
			
			contentTitle = new TextView(activity);
			
			if(Config.isMultiLanguageEnable){
				
				if(Main.controller.languageState == LanguageState.tw)
					contentTitle.setText(Config.StringsDic.get("QuizTW"));
				else if(GlobalSetting.defaultLanguage == DefaultLanguage.th){
					contentTitle.setText(Config.StringsDic.get("QuizTH"));
				}else if(GlobalSetting.defaultLanguage == DefaultLanguage.id){
					contentTitle.setText(Config.StringsDic.get("QuizID"));
				}else if(GlobalSetting.defaultLanguage == DefaultLanguage.vi){
					contentTitle.setText(Config.StringsDic.get("QuizVI"));
				}else if(GlobalSetting.defaultLanguage == DefaultLanguage.en){
					contentTitle.setText(Config.StringsDic.get("QuizEN"));
				}
				
				
			}else{
				contentTitle.setText(Config.StringsDic.get("Quiz"));
			}
			
			contentTitle.setGravity(Gravity.CENTER);
			contentTitle.setTextSize(fontSize);
			contentTitle.setTextColor(Color.BLACK);	
			if(Config.platForm == GlobalSetting.PlatForm.Phone)
				contentTitle.setTextSize((fontSize - 5)/Config.scaledTextValue);
			contentTitle.setBackgroundColor(Color.parseColor("#CDE5FF"));
			
			if(Config.isLeaderExam){
				
				// this list column's width (set before initial()), less the page column on the left
				contentTitleParams = new RelativeLayout.LayoutParams(getLayoutParams().width - 60, menuHeight);
					
				contentTitleParams.topMargin = 0;
				contentTitleParams.leftMargin = 60;
				
				
				contentTitle.setLayoutParams(contentTitleParams);
												
				addView(contentTitle);
				
			}else{
				
				// as wide as this list column, whose width is set before initial()
				contentTitleParams = new RelativeLayout.LayoutParams(getLayoutParams().width, menuHeight);
				
				contentTitleParams.topMargin = 0;
				contentTitleParams.leftMargin = 0;
				
				
				contentTitle.setLayoutParams(contentTitleParams);
												
				addView(contentTitle);
				
			}
			
						
			linearLayout = new LinearLayout(activity);
		    
			RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			linearLayoutParams.topMargin = 0;
			linearLayoutParams.leftMargin = 0;
			linearLayout.setBackgroundColor(Color.WHITE);
			linearLayout.setLayoutParams(linearLayoutParams);
			linearLayout.setOrientation(LinearLayout.VERTICAL);

			// The scroll view starts menuHeight below the top, so the header row stays fixed above
			// the scrolling rows.
			ScrollView scrollView = new ScrollView(activity);
			RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			scrollViewParams.leftMargin = 0;
			scrollViewParams.topMargin = menuHeight;
			scrollView.setLayoutParams(scrollViewParams);

			scrollView.setBackgroundColor(Color.WHITE);
			scrollView.addView(linearLayout);
			addView(scrollView);
			
		}
		
		
		/**
		 * Clears the rows and rebuilds them from the list; a null or empty list leaves the column
		 * blank. A non-numeric Identifier makes parseInt throw NumberFormatException, and an
		 * Identifier past the end of the base throws IndexOutOfBoundsException.
		 */
		public void updateLinearLayout(List<RecordOperation.WrongData> wrongDataList){
			
			
			Log.d(DEV, "updateLinearLayout");
						
			
			linearLayout.removeAllViews();
			
			if(wrongDataList == null)
				return;
			
			if(wrongDataList.size() == 0)
				return;
			
			
			Log.d(DEV, "updateLinearLayout wrongDataList not null");
			
			// The primary question base keeps its records in the singleChoiceList of its
			// singleChoiceDictionary; each record is a map with a Description entry.
			List<Object> singleChoiceList = (List<Object>) ((HashMap<String, Object>) LocalRecordOperation.QuestionBaseDictionary.get("singleChoiceDictionary")).get("singleChoiceList");	
			
			List<Object> secondsingleChoiceList = null;
			
			if(Config.isMultiLanguageEnable){
			
			// If the second-language base or its dictionary is missing, the NullPointerException
			// is swallowed and secondsingleChoiceList stays null, which makes every row fall back
			// to the primary text.
			try{
				secondsingleChoiceList = (List<Object>) ((HashMap<String, Object>) LocalRecordOperation.secondLanguageQuestionBaseDictionary.get("singleChoiceDictionary")).get("singleChoiceList");
			}catch(NullPointerException e){
				
			}
			}

			for(int i = 0; i < wrongDataList.size(); i ++){
				
				RecordOperation.WrongData result = wrongDataList.get(i);
			
				// Identifier is 1-based
				HashMap<String, Object> singleCQ2 = (HashMap<String, Object>) singleChoiceList.get(Integer.parseInt( result.Identifier ) - 1);
				
				Log.d("mmmh", i + " " + result.Identifier + " " + result.page + " " + result.serialNum);
				
				TextView pageText = null;
				if(Config.isLeaderExam){
					
					pageText = new TextView(activity);
					
					// page is stored zero-based, so page 0 is shown as 1.
					pageText.setText((result.page + 1) + "");
					pageText.setTextColor(Color.BLACK);
					
					// Reuses the header's page-column params so the page cell lines up under its
					// header, with the height raised to 60.
					pageTitleParams.height = menuHeight + 10;
					pageText.setLayoutParams(pageTitleParams);
					
					// The tag carries the WrongData that ItemClick reads to choose the page.
					pageText.setTag(result);
					pageText.setTextSize(fontSize);
					if(Config.platForm == GlobalSetting.PlatForm.Phone)
						pageText.setTextSize((fontSize - 8)/Config.scaledTextValue);
				
					pageText.setOnClickListener(ItemClick);
					
					
				}
							
							
				final TextView contentText = new TextView(activity);
				
				// Together with the single-line setting below, long descriptions are cut off with
				// an ellipsis instead of wrapping.
				contentText.setEllipsize(TextUtils.TruncateAt.END);
				
				if(Config.isMultiLanguageEnable){
					
					// Traditional Chinese, or a missing second-language base, takes text from the
					// primary question base. Every other language takes it from the
					// second-language base, looked up by the same index.
					if(Main.controller.languageState == LanguageState.tw || secondsingleChoiceList == null){
						contentText.setText(result.serialNum + ". " +  singleCQ2.get("Description").toString());					
					}else{
						
						HashMap<String, Object> secondsingleCQ2 = (HashMap<String, Object>) secondsingleChoiceList.get(Integer.parseInt( result.Identifier ) - 1);
						contentText.setText(result.serialNum + ". " +  secondsingleCQ2.get("Description").toString());
					}
					
				}else{
					contentText.setText(result.serialNum + ". " +  singleCQ2.get("Description").toString());					
				}
				
				
				contentText.setTextSize(fontSize - 8);	
				if(Config.platForm == GlobalSetting.PlatForm.Phone)
					contentText.setTextSize((fontSize - 8)/Config.scaledTextValue);
				contentText.setTextColor(Color.BLACK);
				
				contentText.setSingleLine(true);
				
				// Reuses the content header's params, so in leader-exam mode the text starts at x
				// 60, beside the page cell.
				contentTitleParams.height = menuHeight + 10;
				contentText.setLayoutParams(contentTitleParams);
				
				contentText.setTag(result);
								
				contentText.setOnClickListener(ItemClick);
				contentText.setBackgroundColor(Color.TRANSPARENT);
											
				RelativeLayout oneResultData = new RelativeLayout(activity);
				// Each row is a RelativeLayout, so the page cell and the content text keep their
				// own left margins within one line.
				oneResultData.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				oneResultData.addView(contentText);
				if(Config.isLeaderExam)
					oneResultData.addView(pageText);
				
				// A 2-pixel grey bar follows each row.
				TextView separator = new TextView(activity);
				separator.setBackgroundColor(Color.parseColor("#c9c9c9"));
				separator.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 2));
												
				linearLayout.addView(oneResultData);
				linearLayout.addView(separator);

			}
			
		}
		
	}
	
	/**
	 * Paints the three body Drawables before the children, so the list and frame images draw over
	 * the body background. If the Drawables are still null, for example before buildLowerWindow()
	 * has run, the NullPointerException is caught and logged, and no children are drawn in that
	 * frame.
	 */
	@Override
	public void dispatchDraw(Canvas canvas) {

		
		try {
			LayerLeft.draw(canvas);
			LayerCenter.draw(canvas);
			LayerRight.draw(canvas);
			super.dispatchDraw(canvas);
		} catch (RuntimeException e) {
			Log.e(DEV, "RuntimeException " + e.toString());
		}
		
	}
	
	/**
	 * Raw screen position of the previous touch, kept between events for dragging.
	 */
	private float lastX;
	private float lastY;
	// Dragging moves the whole window.
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		int action = ev.getAction();
	    switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		      lastX = ev.getRawX();
		      lastY = ev.getRawY();
		      break;
		      case MotionEvent.ACTION_MOVE:
		      {
		    	  
		    	  // Moves by the whole-pixel part of the finger's travel and advances lastX and
		    	  // lastY by that same amount, so fractions carry over. Going from 100.0 to 103.7
		    	  // moves 3 and leaves lastX at 103.0; a next position of 104.2 moves 1 more.
		    	  int deltaX = (int) (ev.getRawX() - lastX);
			      int deltaY = (int) (ev.getRawY() - lastY);
			      lastX += deltaX;
			      lastY += deltaY;
			      
			      // params is the object installed by initial(), so changing its margins and
			      // requesting layout moves the window on screen.
			      params.topMargin += deltaY;
			      params.leftMargin += deltaX;
			      requestLayout();
			      break;
		      	}
	    }
	    // Returning true for every event keeps the following move events coming to this view.
	    return true;
		
	}
	
	/**
	 * The gesture callbacks do nothing and report every event as unhandled.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {	
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	GestureDetector GestureDetector;
	

	/**
	 * Shared click handler for list rows. The clicked view's tag must be a WrongData, and its
	 * zero-based page is passed straight to jumpPage().
	 */
	public OnClickListener ItemClick = new OnClickListener( ){
		public void onClick(View v) {	
			
			
			RecordOperation.WrongData wrongData = (RecordOperation.WrongData) v.getTag();
			

			Log.d(DEV, "page: " + wrongData.page);
			
			Main.controller.jumpPage(wrongData.page);
			    			
		}};
		
	
	/**
	 * Empties the list, which is the caller's own object, recycles the frame and button bitmaps,
	 * and removes the children of the result containers. A recycled Bitmap can't be drawn, so call
	 * this only once the window is no longer displayed.
	 */
	public void release() {
		if (wrongDataList != null) {
			wrongDataList.clear();
			wrongDataList = null;
		}
		if (leftLogobarBitmap != null) {
			leftLogobarBitmap.recycle();
		}
		if (LogobarBitmap != null) {
			LogobarBitmap.recycle();
		}
		if (rightLogobarBitmap != null) {
			rightLogobarBitmap.recycle();
		}
		if (leftLogobottomBitmap != null) {
			leftLogobottomBitmap.recycle();
		}
		if (LogobottomBitmap != null) {
			LogobottomBitmap.recycle();
		}
		if (rightLogobottomBitmap != null) {
			rightLogobottomBitmap.recycle();
		}
		if (backgroundBitmap2 != null) {
			backgroundBitmap2.recycle();
		}
		if (searchSection != null) {
			searchSection.removeAllViews();
		}
		if (resultSection != null) {
			resultSection.removeAllViews();
		}
		if (resultSectionLayer != null) {
			resultSectionLayer.removeAllViews();
		}
	}
	
	/**
	 * Relabels the title and headers for the current language state, without checking
	 * isMultiLanguageEnable. A NullPointerException is swallowed, for example when contentTitle is
	 * still null because no non-empty list has been shown; by then CaseTitle has already changed.
	 */
	public void updateLanguageText(){
		
		try{
		
		if(Main.controller.languageState == LanguageState.tw){
			CaseTitle.setText(Config.StringsDic.get("wrongAnswerListTW"));
			// pageTitle exists only in leader-exam mode.
			if(pageTitle != null)
				pageTitle.setText(Config.StringsDic.get("pageTW"));
			contentTitle.setText(Config.StringsDic.get("QuizTW"));			
		}else if(GlobalSetting.defaultLanguage == DefaultLanguage.th){
			CaseTitle.setText(Config.StringsDic.get("wrongAnswerListTH"));
			if(pageTitle != null)
				pageTitle.setText(Config.StringsDic.get("pageTH"));
			contentTitle.setText(Config.StringsDic.get("QuizTH"));
		}else if(GlobalSetting.defaultLanguage == DefaultLanguage.id){
			CaseTitle.setText(Config.StringsDic.get("wrongAnswerListID"));
			if(pageTitle != null)
				pageTitle.setText(Config.StringsDic.get("pageID"));
			contentTitle.setText(Config.StringsDic.get("QuizID"));
		}else if(GlobalSetting.defaultLanguage == DefaultLanguage.vi){
			CaseTitle.setText(Config.StringsDic.get("wrongAnswerListVI"));
			if(pageTitle != null)
				pageTitle.setText(Config.StringsDic.get("pageVI"));
			contentTitle.setText(Config.StringsDic.get("QuizVI"));
		}else if(GlobalSetting.defaultLanguage == DefaultLanguage.en){
			CaseTitle.setText(Config.StringsDic.get("wrongAnswerListEN"));
			if(pageTitle != null)
				pageTitle.setText(Config.StringsDic.get("pageEN"));
			contentTitle.setText(Config.StringsDic.get("QuizEN"));
		}
		
		// Rebuilds the rows from the stored list, so their descriptions follow the new language as
		// well.
		if(resultSectionLayer != null){
			resultSectionLayer.updateLinearLayout(wrongDataList);
		}
		
		}catch( NullPointerException e){			
			
		}
		
		
	}
	
}
