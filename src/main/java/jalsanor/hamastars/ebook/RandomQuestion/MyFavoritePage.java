/*
 * Builds and fills a full-screen favorites list for the random-question feature as a
 * RelativeLayout. initial sizes every region from the screen width, scaled from a 640-pixel-wide
 * design. buildPage then creates the three background bands, the title, the back button, the
 * column header and an empty scrolling list. updatePage refills that list from
 * LocalRecordOperation.questionList, ordered by each question's "Favorite" value, and records the
 * identifiers in the static MyFavoriteIdentifierList, which row buttons point into through their
 * tags. Callers must call setRQClickFunction and initial before buildPage, and buildPage before
 * updatePage or updateLanguageText, because later steps read fields the earlier ones set.
 */
package jalsanor.hamastars.ebook.RandomQuestion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * Holds layout params computed once in initial and the views created in buildPage, which
 * updatePage and updateLanguageText later change in place.
 */
public class MyFavoritePage extends RelativeLayout{
	
	String DEV="MyFavoritePage";
	public TextView titleText,itemTitle,quizTitle;
	public TextView backToMainPageButton;
	private RelativeLayout.LayoutParams titleBarParams,myFavoriteScrollViewParams;
	private RelativeLayout.LayoutParams topTitleParams;
	float titleTextSize,topbuttonTextSize;
	private int titleBarImageWidth,titleBarImageHeight;
	RQClickFunction rQClickFunction;
	private LinearLayout favoriteLinear;
	HashMap<String,Object> singleCQ;
	int ScreenHeight,ScreenWidth;
	int border,titleHeight,VERSION,gapY;
	float textSize;
	int separatorLineHeight;
	RelativeLayout topLayout;
	Bitmap backgroundBitmap;
	private LayoutParams topLayoutParams,bottomLayoutParams,centerLayoutParams;
	private LayoutParams itemColumnParams,quizColumnParams;
	/**
	 * Fractions of the usable width (screen minus both borders) given to the number column and the
	 * question column.
	 */
	double historyTitleRate1,historyTitleRate2;
	
	Context context;
	private final String rowColor="#f1faff",titleTextColor="#781E1E",rowTextColor="#264A6A";
	/**
	 * Static, so the identifier order written by the latest updatePage is visible without a
	 * reference to this page; entry k belongs to the row whose button tag is k.
	 */
	public static ArrayList<String> MyFavoriteIdentifierList;
	LocalRecordOperation localRecordOperation;

	public MyFavoritePage(Context context,LayoutParams topTitleParams,int ImageWidth,int ImageHeight,float titleTextSize) {
		super(context);
		// The two rates always sum to 1, so the header and every row split the width 20/80 with
		// nothing left over.
		historyTitleRate1=0.2;historyTitleRate2=1-this.historyTitleRate1;
		this.context=context;
		this.topTitleParams=topTitleParams;
		titleBarImageWidth=ImageWidth;titleBarImageHeight=ImageHeight;
		this.titleTextSize=titleTextSize;
		//init
		MyFavoriteIdentifierList=new ArrayList<String>();
	}

	//set function
	public void setRQClickFunction(RQClickFunction rQClickFunction){this.rQClickFunction=rQClickFunction;}
	public void setLocalRecordOperation(LocalRecordOperation localRecordOperation){this.localRecordOperation=localRecordOperation;}
	/**
	 * Computes every layout param from the screen size and border. For example, ScreenWidth 1280
	 * and ScreenHeight 800 give ratio 2, a top band 506 high, and a bottom band 90 high that
	 * starts at 710. The center band is then 800-506-90 = 204 high.
	 */
	public void initial(int ScreenWidth,int ScreenHeight,int border){
		this.border=border;
		titleBarParams=new LayoutParams(ScreenWidth-border*2,LayoutParams.WRAP_CONTENT);
		myFavoriteScrollViewParams=new LayoutParams(ScreenWidth-border*2,LayoutParams.WRAP_CONTENT);
		topLayoutParams=new LayoutParams(0,0);
		centerLayoutParams=new LayoutParams(0,0);
		bottomLayoutParams=new LayoutParams(0,0);
		// Band heights such as 253 and 45 are measured on a 640-wide design and scaled by this
		// ratio.
		double ratio=(double)ScreenWidth/640;
		topLayoutParams.leftMargin=0;topLayoutParams.topMargin=0;topLayoutParams.width=ScreenWidth;topLayoutParams.height=(int)(253*ratio);
		bottomLayoutParams.leftMargin=0;bottomLayoutParams.height=(int)(45*ratio);
		bottomLayoutParams.topMargin=ScreenHeight-bottomLayoutParams.height;bottomLayoutParams.width=ScreenWidth;
		centerLayoutParams.leftMargin=0;centerLayoutParams.topMargin=topLayoutParams.height;centerLayoutParams.width=ScreenWidth;
		centerLayoutParams.height=ScreenHeight-topLayoutParams.height-bottomLayoutParams.height;
		// Tablet and phone share the same geometry but differ in gap, title height and text size.
		// Density thresholds are tested from highest to lowest, so an XHIGH screen takes the XHIGH
		// value and not the HIGH one.
		if(Config.platForm==GlobalSetting.PlatForm.Tablet){
			gapY=20;
			titleHeight=30;
			if(Config.device_screenLayoutDpiType>=DisplayMetrics.DENSITY_XHIGH)titleHeight=60;
			else if(Config.device_screenLayoutDpiType>=DisplayMetrics.DENSITY_HIGH) titleHeight=45;
			textSize=25;separatorLineHeight=3;
			topbuttonTextSize=20;
			itemColumnParams=new LayoutParams((int)((ScreenWidth-border*2)*historyTitleRate1),LayoutParams.MATCH_PARENT);
			quizColumnParams=new LayoutParams((int)((ScreenWidth-border*2)*historyTitleRate2),LayoutParams.MATCH_PARENT);
			titleBarParams.height=titleHeight;
			titleBarParams.leftMargin=border;titleBarParams.topMargin=topLayoutParams.height;
			myFavoriteScrollViewParams.topMargin=titleBarParams.topMargin+titleBarParams.height+10;
			myFavoriteScrollViewParams.leftMargin=border;
			// The list height is the space between the top and bottom bands minus the header. With
			// the numbers above and a 60-high header: 710-506-60 = 144.
			myFavoriteScrollViewParams.height=bottomLayoutParams.topMargin- centerLayoutParams.topMargin-titleBarParams.height;
		}
		else{
			gapY=15;
			titleHeight=34;
			if(Config.device_screenLayoutDpiType>=DisplayMetrics.DENSITY_XHIGH)titleHeight=51;
			else if(Config.device_screenLayoutDpiType>=DisplayMetrics.DENSITY_HIGH) titleHeight=42;
			// On phones the text sizes are divided by Config.scaledTextValue, while tablets use
			// the fixed sizes.
			textSize=24/Config.scaledTextValue;separatorLineHeight=3;
			topbuttonTextSize=18/Config.scaledTextValue;
			itemColumnParams=new LayoutParams((int)((ScreenWidth-border*2)*historyTitleRate1),LayoutParams.MATCH_PARENT);
			quizColumnParams=new LayoutParams((int)((ScreenWidth-border*2)*historyTitleRate2),LayoutParams.MATCH_PARENT);
			titleBarParams.height=titleHeight;
			titleBarParams.leftMargin=border;titleBarParams.topMargin=topLayoutParams.height;
			myFavoriteScrollViewParams.topMargin=titleBarParams.topMargin+titleBarParams.height+10;
			myFavoriteScrollViewParams.leftMargin=border;
			myFavoriteScrollViewParams.height=bottomLayoutParams.topMargin- centerLayoutParams.topMargin-titleBarParams.height;
		}
	}
	/**
	 * Reads rQClickFunction and the params set in initial, so both setup calls must come first.
	 * Views are added in a fixed order, and later children of a RelativeLayout draw over earlier
	 * ones.
	 */
	public void buildPage(){
		RelativeLayout hamaStarBtn=new RelativeLayout(context);
		hamaStarBtn.setLayoutParams(new LayoutParams(topLayoutParams.height+10,topLayoutParams.height));
		hamaStarBtn.setOnClickListener(rQClickFunction.backToChild0Page);
		hamaStarBtn.setBackgroundColor(Color.TRANSPARENT);
		this.addView(hamaStarBtn);
		//top layout
		topLayout=new RelativeLayout(context);
		// Stored in the field so updateLanguageText can later swap the top banner for another
		// language.
		backgroundBitmap=RandomQuestionMain.LoadImage("layer2_01.png");;
		topLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		topLayout.setLayoutParams(topLayoutParams);
		this.addView(topLayout);
		//center layout
		RelativeLayout centerLayout=new RelativeLayout(context);
		// This local variable shadows the field, so the center and bottom images never replace the
		// stored top-banner bitmap.
		Bitmap backgroundBitmap=RandomQuestionMain.LoadImage("layer2_02.png");
		centerLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		centerLayout.setLayoutParams(centerLayoutParams);
		this.addView(centerLayout);
		//bottom layout
		RelativeLayout bottomLayout=new RelativeLayout(context);
		backgroundBitmap=RandomQuestionMain.LoadImage("layer2_03.png");
		bottomLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		bottomLayout.setLayoutParams(bottomLayoutParams);
		this.addView(bottomLayout);
		//title text
		titleText=new TextView(context);
		titleText.setText(Config.StringsDic.get("myFavorite")); titleText.setTextSize(titleTextSize);titleText.setTextColor(Color.WHITE);
		titleText.setLayoutParams(topTitleParams);titleText.setGravity(Gravity.CENTER);
		//back to main page button

		RelativeLayout top=new RelativeLayout(context);
		Bitmap backToMainPageImage=loadBitmap(titleBarImageWidth,titleBarImageHeight,"rqbuttonbg");
		// The button sits 10 pixels left of the border and 10 pixels below the title's top margin,
		// at the title-bar image size.
		backToMainPageButton=newButton(border-10,topTitleParams.topMargin+10,titleBarImageWidth,titleBarImageHeight,backToMainPageImage);
		backToMainPageButton.setOnClickListener(rQClickFunction.backToChild0Page);
		backToMainPageButton.setOnTouchListener(rQClickFunction.TouchLight);
		top.addView(backToMainPageButton);
		top.addView(titleText);
		this.addView(top);
		// The header row takes titleBarParams, placing it directly under the top band with the
		// column widths from initial.
		this.addView(historyTitleBar(),titleBarParams);
		ScrollView myHistoryScrollView=new ScrollView(context);
		favoriteLinear=new LinearLayout(context);favoriteLinear.setOrientation(LinearLayout.VERTICAL);
		myHistoryScrollView.addView(favoriteLinear);
		this.addView(myHistoryScrollView,myFavoriteScrollViewParams);
	}
	/**
	 * Assigns itemTitle and quizTitle to fields so updateLanguageText can relabel them later; each
	 * column uses the same width params as the rows below.
	 */
	public LinearLayout historyTitleBar(){
		LinearLayout title=new LinearLayout(context);
		itemTitle=new TextView(context);itemTitle.setText(Config.StringsDic.get("item"));
		itemTitle.setTextSize(textSize);
		itemTitle.setTextColor(Color.parseColor(titleTextColor));itemTitle.setLayoutParams(itemColumnParams);itemTitle.setGravity(Gravity.CENTER);
		quizTitle=new TextView(context);quizTitle.setText(Config.StringsDic.get("Quiz"));
		quizTitle.setTextSize(textSize);
		quizTitle.setTextColor(Color.parseColor(titleTextColor));quizTitle.setLayoutParams(quizColumnParams);quizTitle.setGravity(Gravity.CENTER);
		title.addView(itemTitle);title.addView(quizTitle);
		return title;
	}
	
	/**
	 * Rebuilds the list from scratch each time, clearing both the row views and
	 * MyFavoriteIdentifierList first so tags and identifiers stay aligned.
	 */
	public void updatePage(){
		Log.d(DEV,"updatePage");
		favoriteLinear.removeAllViews();
		//get data
		List<Object> questionList=LocalRecordOperation.questionList;//list
		// Unchecked casts: this assumes the question base holds these keys with map and list
		// values.
		HashMap<String,Object> singleChoiceDictionary=(HashMap<String, Object>) LocalRecordOperation.QuestionBaseDictionary.get("singleChoiceDictionary");
		List<Object> singleChoiceList=(List<Object>) singleChoiceDictionary.get("singleChoiceList");
		
		List<Object> secondsingleChoiceList=null;
		if(Config.isMultiLanguageEnable)
		{
			try
			{
				// A missing second-language base raises NullPointerException here, which is
				// swallowed and leaves secondsingleChoiceList null, so rows fall back to the
				// primary descriptions.
				HashMap<String,Object> secondsingleChoiceDictionary=(HashMap<String, Object>) LocalRecordOperation.secondLanguageQuestionBaseDictionary.get("singleChoiceDictionary");
				secondsingleChoiceList=(List<Object>) secondsingleChoiceDictionary.get("singleChoiceList");
			}
			catch(NullPointerException e){		
			}          
		}
		
		HashMap<String,Object> secondsingleCQ;
		//build content
		MyFavoriteIdentifierList.clear();
		List<Integer> tempList=new ArrayList<Integer>();
		for(int i=0;i<questionList.size();i++){
			// A "Favorite" value of exactly "0" means not a favorite; every other value is kept as
			// a candidate and later parsed as an integer.
			if(((HashMap<String,Object>)questionList.get(i)).get("Favorite").equals("0")==false){tempList.add(i);}
		}
		int max_num,pos,num=1;
		// list favorites in descending order of their "Favorite" value
		while(tempList.size()>0){
			max_num=0;pos=-1;
			for(int j=0;j<tempList.size();j++){
				singleCQ=(HashMap<String,Object>) questionList.get(tempList.get(j));
				if(Integer.parseInt(singleCQ.get("Favorite").toString())>max_num){pos=j;max_num=Integer.parseInt(singleCQ.get("Favorite").toString());}
			}
			if(pos!=-1){
				LinearLayout content=new LinearLayout(context);content.setOrientation(LinearLayout.HORIZONTAL);
				singleCQ=(HashMap<String,Object>) questionList.get(tempList.get(pos));
				// "Identifier" is 1-based, so subtracting 1 gives its position in
				// singleChoiceList.
				HashMap<String,Object> singleCQ2=(HashMap<String,Object>) singleChoiceList.get(Integer.parseInt(singleCQ.get("Identifier").toString())-1);
				TextView itemNumberText=new TextView(context);itemNumberText.setText(String.valueOf(num));itemNumberText.setTextSize(textSize);
				itemNumberText.setTextColor(Color.parseColor(rowTextColor));itemNumberText.setLayoutParams(itemColumnParams);itemNumberText.setGravity(Gravity.CENTER);
				Button descriptionButton=new Button(context);
				if(Config.isMultiLanguageEnable)
				{
					// The primary description is used for tw, or when no second-language list was
					// loaded; otherwise the same 1-based identifier indexes the second-language
					// list.
					if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.tw || secondsingleChoiceList==null)
					{
						descriptionButton.setText(singleCQ2.get("Description").toString());
					}
					else
					{
						secondsingleCQ=(HashMap<String,Object>) secondsingleChoiceList.get(Integer.parseInt(singleCQ.get("Identifier").toString())-1);			
						descriptionButton.setText(secondsingleCQ.get("Description").toString());
					}		
					
				}
				else
				{
					descriptionButton.setText(singleCQ2.get("Description").toString());
				}
				descriptionButton.setTextSize(textSize);
				descriptionButton.setTextColor(Color.parseColor(rowTextColor));descriptionButton.setLayoutParams(quizColumnParams);
				descriptionButton.setBackgroundColor(Color.TRANSPARENT);descriptionButton.setSingleLine(true);
				descriptionButton.setEllipsize(TextUtils.TruncateAt.END);
				// The tag is the zero-based row index, which matches this question's position in
				// MyFavoriteIdentifierList because both are written in the same pass.
				descriptionButton.setTag(num-1);descriptionButton.setOnClickListener(rQClickFunction.clickMyFavorite);
				MyFavoriteIdentifierList.add(singleCQ.get("Identifier").toString());
				content.addView(itemNumberText);content.addView(descriptionButton);
				// Rows 0, 2, 4… are tinted, giving alternating row colors.
				if((num-1)%2==0)
					content.setBackgroundColor(Color.parseColor(rowColor));
				
				RelativeLayout separatorLine=new RelativeLayout(context);
				separatorLine.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,separatorLineHeight));
				Bitmap backgroundBitmap=RandomQuestionMain.LoadImage("tableseperateline.png");;
				separatorLine.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
				// A separator is added before each row, so the list starts with a line and ends
				// with a row.
				favoriteLinear.addView(separatorLine);
				favoriteLinear.addView(content);
				num++;
				// tempList is a List<Integer> and pos is an int, so this removes by index, not by
				// value.
				tempList.remove(pos);
			}
		}
		// Asks for a new layout pass so the scroll view measures the new rows.
		this.requestLayout();
	}
	
	
	//public function
	
	public Bitmap loadBitmap(int w,int h,String name){
		// Tries the .png asset first, then .jpg, and returns null if neither loads; otherwise
		// scales the image to w by h.
		Bitmap bitmap=LoadAssetsImage.loadBitmap(name+".png");
		if(bitmap==null) {bitmap=LoadAssetsImage.loadBitmap(name+".jpg");}		
		if(bitmap==null) return null;
		return BitmapOperation.createScaledBitmap(bitmap,w,h,true);
	}
	/**
	 * Same scaling as the asset version, but the image is decoded from an app resource id.
	 */
	public Bitmap loadBitmap(int w,int h,int imageId)
	{		
		return BitmapOperation.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), imageId),w,h,true);
	}
	/**
	 * A TextView with the bitmap as its background, placed at absolute left and top margins with a
	 * fixed size.
	 */
	public TextView newButton(int x,int y,int w,int h,Bitmap image)
	{
		TextView button=new TextView(context);
		button.setBackgroundDrawable(new BitmapDrawable(image));
		LayoutParams lp=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.leftMargin=x;lp.topMargin=y;lp.width=w;lp.height=h;
		button.setLayoutParams(lp);
		return button;
	}
	
	//==set language========
	public void updateLanguageText()
	{	
		
		// tw uses the unsuffixed string keys; th, id, vi and en use keys and a top-banner image
		// with a matching suffix. For any other language the texts stay as they are, and the last
		// stored banner is set again.
		if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.tw)
		{
			titleText.setText(Config.StringsDic.get("myFavorite"));
			
			itemTitle.setText(Config.StringsDic.get("item"));
			quizTitle.setText(Config.StringsDic.get("Quiz"));
			backgroundBitmap=RandomQuestionMain.LoadImage("layer2_01.png");
		}
		else if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.th)
		{
			titleText.setText(Config.StringsDic.get("myFavoriteTH"));
			itemTitle.setText(Config.StringsDic.get("itemTH"));
			quizTitle.setText(Config.StringsDic.get("QuizTH"));
			backgroundBitmap=RandomQuestionMain.LoadImage("layer2_01TH.png");
		}
		else if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.id)
		{
			titleText.setText(Config.StringsDic.get("myFavoriteID"));
			itemTitle.setText(Config.StringsDic.get("itemID"));
			quizTitle.setText(Config.StringsDic.get("QuizID"));
			backgroundBitmap=RandomQuestionMain.LoadImage("layer2_01ID.png");
		}
		else if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.vi)
		{
			titleText.setText(Config.StringsDic.get("myFavoriteVI"));
			itemTitle.setText(Config.StringsDic.get("itemVI"));
			quizTitle.setText(Config.StringsDic.get("QuizVI"));
			backgroundBitmap=RandomQuestionMain.LoadImage("layer2_01VI.png");
		}
		else if(GlobalSetting.defaultLanguage==GlobalSetting.DefaultLanguage.en)
		{
			titleText.setText(Config.StringsDic.get("myFavoriteEN"));
			itemTitle.setText(Config.StringsDic.get("itemEN"));
			quizTitle.setText(Config.StringsDic.get("QuizEN"));
			backgroundBitmap=RandomQuestionMain.LoadImage("layer2_01EN.png");
		}
		// Needs topLayout from buildPage; the banner chosen above replaces the top band's
		// background, and invalidate redraws it.
		topLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		topLayout.invalidate();
	}
	
}
