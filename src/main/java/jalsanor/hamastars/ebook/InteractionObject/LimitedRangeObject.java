/*
 * Acts as a rectangular answer region on a book page: parseXml reads attributeDictionary and
 * builds the result icons and the question-number and content text views, and reScaling later
 * resizes them. A tap goes to the click listener, which sends a sync message, plays the region's
 * animation and passes the identifier to the page's procedure slice for checking. The slice then
 * calls back through the show and hide methods to set icon visibility and colour flags. parseXml
 * must run before reScaling, the show methods or switchLanguage, because they use the views and
 * layout params it creates, and procdureSliceType must be set before parseXml or
 * enableInteraction.
 */
package jalsanor.hamastars.ebook.InteractionObject;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.EventFunction.InteractiveObjectFlingEventFunction;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Record.RecordData;
import jalsanor.hamastars.ebook.WhiteBoardObject.RectangleObject;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * Drawing and sizing come from RectangleObject; this class adds answer checking, icons, text and
 * screen sync.
 */
public class LimitedRangeObject extends RectangleObject implements
		InteractionObject,SyncAbleObject {

	/**
	 * Tag used for every Log.d call in this class.
	 */
	String DEV = "LimitedRangeObject";
	public String identifier;
	/**
	 * Stays -1 unless parseXml reads RectangleOrderIndex, which it does only for the General and
	 * Frame procedure slice formatter types.
	 */
	public int orderIndex = -1;
	/**
	 * setColor reads showColor before showHint, so showColor wins when both flags are set.
	 */
	public boolean showColor = false;
	public boolean showHint = false;
	public boolean correct = false;
	/**
	 * Set by setBackGround whenever the RandomQuestion key exists, even if its value is false;
	 * reScaling then sizes the answer icon to the whole rectangle.
	 */
	private boolean isRandomQuestion = false;
	public String Record = "1";
	/**
	 * The part up to and including the first ")" goes to questionNumberView, and the rest goes to
	 * contentTextView.
	 */
	public String text;
	int textSize;
	/**
	 * Baseline text size that reScaling multiplies by the width ratio, so repeated rescaling does
	 * not compound.
	 */
	int textInitialSize;
	int paddingValue;
	/**
	 * In double-page mode an odd page counts as the left page and an even page as the right page.
	 */
	public int page;
	public ImageView answerIcon;
	public ImageView answerErrorIcon;
	public ImageView highlightView;
	private ImageView wrongIcon;
	public int  sliceIndex;

	public String procdureSliceType;
	public String errorMessage = null;
	public String FormatterType;
	public TextView questionNumberView;
	public TextView contentTextView;
	int answerIconSize = 0;
	int answerIconBorderX = 0;
	int answerIconBorderY = 0;
	private RelativeLayout.LayoutParams contentTextViewParams ;
	private RelativeLayout.LayoutParams wrongIconLayoutParams ;
	public RelativeLayout.LayoutParams answerIconLayoutParams;
	public RelativeLayout.LayoutParams answerErrorIconLayoutParams ;
	/**
	 * Parent width captured in parseXml and used as the denominator when reScaling scales text.
	 */
	public int initialparentWidth = 0;
	Context context;
	/**
	 * Added to the content text's left padding so the content starts past the question number
	 * shown at the same position.
	 */
	private int questionNumberWidth;
	LimitedRangeObject limitedRangeObject;
	float scaledRatio =1;
	/**
	 * Base icon size, scaled as iconSize * dpi ratio / 10 * board size; with a ratio of 2 and a
	 * board size of 3 this gives 50*2/10*3 = 30.
	 */
	int iconSize =50;
	
	/**
	 * The transparent background means only what RectangleObject paints with setColor's colour is
	 * visible.
	 */
	public LimitedRangeObject(Context context) {
		super(context);
		this.context = context;
		this.setBackgroundColor(Color.TRANSPARENT);
		limitedRangeObject = this;
		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		if(Config.clickHighlight)
			initailHighlightView();
	}
	/**
	 * A full-size, centred overlay image that starts GONE; it exists only when
	 * Config.clickHighlight is on.
	 */
	private void initailHighlightView(){
		highlightView = new ImageView(context);
		highlightView.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
		highlightView
				.setImageBitmap(LoadAssetsImage.loadBitmap("clickhighlight.png"));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(highlightView, layoutParams);
		highlightView.setVisibility(View.GONE);
		
	}
	
	/**
	 * Priority is showColor (the inherited color), then showHint (yellow), then transparent.
	 */
	@Override
	public void setColor() {
		if (showColor)
			paint.setColor(color);
		else if (showHint)
			paint.setColor(Color.YELLOW);
		else
			paint.setColor(Color.TRANSPARENT);
	}

	@Override
	public void initialInteraction() {

	}

	/**
	 * Only the General and Frame formatter types get tap and fling handling; other types stay
	 * inert.
	 */
	@Override
	public void enableInteraction() {
		
		if(procdureSliceType.equals("Hamastar.Project.GeneralProcedureSliceFormatter")||
				procdureSliceType.equals("Hamastar.Project.FrameProcedureSliceFormatter"))
		{
			this.setOnClickListener(click);
			this.setOnTouchListener(new InteractiveObjectFlingEventFunction(context));
		}

	}

	/**
	 * Removes only the click listener; the fling touch listener set in enableInteraction is left
	 * in place.
	 */
	@Override
	public void disableInteraction() {
		if(procdureSliceType.equals("Hamastar.Project.GeneralProcedureSliceFormatter")||
				procdureSliceType.equals("Hamastar.Project.FrameProcedureSliceFormatter"))
		{
			this.setOnClickListener(null);
		}
	}
			


	
	public String getIdentifier() {
		return identifier;
	}

	@Override
	public int getOrderIndex() {
		return orderIndex;
	}

	/**
	 * The tap path: sync broadcast, then animation, then verification by the procedure slice that
	 * owns this page.
	 */
	OnClickListener click = new OnClickListener() {
		

		
		@Override
		public void onClick(View v) {
			
			// Sent first so observing devices receive the tap even though verification happens
			// locally afterwards.
			sendBookSyncMessage("TAP");
			animationPlay();
			//設定題目正確或錯誤
			if (Config.doubleCanExam
					&& (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)) 
			{
				// Page parity picks the side, so page 3 checks recordStateLeft and page 4 checks
				// recordStateRight.
				boolean isLeftPage = page%2 ==1?true:false;
					
				if(isLeftPage){
					// verifyOperation2 is used only when exam recording is enabled and that side's
					// record state is on; otherwise verifyOperation is used.
					if (Config.examinesRecord	&& (Main.controller.recordStateLeft == GlobalSetting.RecordState.on)) 
					{
						Main.controller.getIndexProcedureSlice(page).verifyOperation2(((LimitedRangeObject) v).identifier);
					} else {
						Main.controller.getIndexProcedureSlice(page).verifyOperation(((LimitedRangeObject) v).identifier);
					}
				}else{
					if (Config.examinesRecord	&& (Main.controller.recordStateRight == GlobalSetting.RecordState.on)) 
					{
						Main.controller.getIndexProcedureSlice(page).verifyOperation2(((LimitedRangeObject) v).identifier);
					} else {
						Main.controller.getIndexProcedureSlice(page).verifyOperation(((LimitedRangeObject) v).identifier);
					}
					
				}

			}else
			{
				// In single-page play, the one shared recordState decides between the two verify
				// calls.
				if (Config.examinesRecord	&& (Main.controller.recordState == GlobalSetting.RecordState.on)) {
					Main.controller.getIndexProcedureSlice(page).verifyOperation2(((LimitedRangeObject) v).identifier);
				} else {
					Main.controller.getIndexProcedureSlice(page).verifyOperation(((LimitedRangeObject) v).identifier);
				}
			}
				
		}
	};

	public RelativeLayout.LayoutParams getTheLayoutParams() {
		return layoutParams;
	}

	/**
	 * Uses the current procedure slice, not the one for this object's page.
	 */
	public void animationPlay() {
		Main.controller.currentProcedureSlice().playAnimation(animationName);
	}

	@Override
	public void parseXml() {
		// Must come first: the rest of this method reads attributeDictionary, layoutParams,
		// parentWidth and parentHeight.
		super.parseXml();
		//限制範圍預設顯示設定
		initialparentWidth = parentWidth;
		// Both start at the same scaled size of 30; only textSize changes later, in reScaling.
		textSize = (int) CheckDeviceLayout.scaledRatioOfText(context,30);
		textInitialSize = (int) CheckDeviceLayout.scaledRatioOfText(context,30);
		//文字的邊界
		paddingValue = (int)(25*CheckDeviceLayout.scaledRatioByDpi()/10*CheckDeviceLayout.getDeviceSize(context));
		//限制範圍圖示的大小
		answerIconSize = (int)(40*CheckDeviceLayout.scaledRatioByDpi()/10*CheckDeviceLayout.getDeviceSize(context));
		// These are the left and top offsets of the wrong-question icon inside the rectangle.
		answerIconBorderX =(int)(20* CheckDeviceLayout.scaledRatioByDpi()/10*CheckDeviceLayout.getDeviceSize(context));
		answerIconBorderY =(int)(40* CheckDeviceLayout.scaledRatioByDpi()/10*CheckDeviceLayout.getDeviceSize(context));

		// Stays invisible until showCorrectIcon or showCorrectAnswerIcon centres and reveals it.
		answerIcon = new ImageView(context);
		answerIcon.setBackground( 
				new BitmapDrawable(null,
						LoadAssetsImage.loadBitmap("answerhook.png")));
		answerIcon.setVisibility(View.INVISIBLE);
		answerIconLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		answerIconLayoutParams.topMargin = 0;
		answerIconLayoutParams.leftMargin = 0;
		answerIconLayoutParams.width = (int) (iconSize * CheckDeviceLayout.scaledRatioByDpi() /10 * CheckDeviceLayout.getMotherBoardSize(context,parentWidth,parentHeight) );
		answerIconLayoutParams.height = (int) (iconSize * CheckDeviceLayout.scaledRatioByDpi() /10* CheckDeviceLayout.getMotherBoardSize(context,parentWidth,parentHeight));
		addView(answerIcon, answerIconLayoutParams);
		
		// Revealed by showWrongIcon, which centres it over the rectangle.
		wrongIcon = new ImageView(context);
		wrongIcon.setBackground( 
				new BitmapDrawable(null,
						LoadAssetsImage.loadBitmap("rqbtnerror.png")));
		wrongIcon.setVisibility(View.INVISIBLE);
		wrongIconLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		wrongIconLayoutParams.topMargin = 0;
		wrongIconLayoutParams.leftMargin = 0;
		wrongIconLayoutParams.width = (int)(iconSize * CheckDeviceLayout.scaledRatioByDpi() /10* CheckDeviceLayout.getMotherBoardSize(context,parentWidth,parentHeight));
		wrongIconLayoutParams.height =(int) (iconSize * CheckDeviceLayout.scaledRatioByDpi() /10* CheckDeviceLayout.getMotherBoardSize(context,parentWidth,parentHeight));
		addView(wrongIcon, wrongIconLayoutParams);

		// answerErrorIcon exists only under this flag; the text layout code and
		// showCorrectAnswerIcon check it for null.
		if (Config.opRecordShowWrongQuestion) {
			answerErrorIcon = new ImageView(context);
			answerErrorIcon.setBackground( 
					new BitmapDrawable(null,
							LoadAssetsImage.loadBitmap("rqbtnerror.png")));
			answerErrorIcon.setVisibility(View.INVISIBLE);
			answerErrorIconLayoutParams = new RelativeLayout.LayoutParams(
					answerIconSize, answerIconSize);
			answerErrorIconLayoutParams.leftMargin = answerIconBorderX;
			answerErrorIconLayoutParams.topMargin = answerIconBorderY;
			addView(answerErrorIcon, answerErrorIconLayoutParams);
		}

		
		if(procdureSliceType.equals("Hamastar.Project.GeneralProcedureSliceFormatter")||
			procdureSliceType.equals("Hamastar.Project.FrameProcedureSliceFormatter"))
		{
			// RectangleOrderIndex is required for these types; a non-numeric value makes parseInt
			// throw NumberFormatException.
			orderIndex = Integer.parseInt(attributeDictionary.get("RectangleOrderIndex").toString());
		}
		
		// This value is what verifyOperation receives and what sync messages carry to identify the
		// region.
		identifier = attributeDictionary.get("Identifier").toString();
		
		//讀取自訂的錯誤碼
		if(attributeDictionary.containsKey("ErrorMessageBySelf"))
		{
			errorMessage = attributeDictionary.get("ErrorMessageBySelf").toString();
		}	
		
		// In leader exam mode the random-question background images are not applied.
		if(!Config.isLeaderExam)
			setBackGround();//放置背景
		// In scroll mode the error icon sits 10 px from the top; otherwise it is centred
		// vertically, so a height of 200 and an icon of 40 give 100 - 20 = 80.
		if(Config.opRecordShowWrongQuestion)
		{
			if(Config.imageViewPlusScrollView)
				answerErrorIconLayoutParams.topMargin = 10;
			else
				answerErrorIconLayoutParams.topMargin = layoutParams.height/2 - answerErrorIconLayoutParams.height/2;
		}
		
		// The text must be resolved here, because the views below are created only when it is
		// non-empty.
		setTextByLanguage();
		
		// With empty text neither TextView exists; reScaling checks for null, but switchLanguage
		// calls invalidate on them directly.
		if(text!=null&&!text.equals("")){
			questionNumberView = new TextView(context);
			contentTextView = new TextView(context);
			
			updateText(text);
			
			contentTextView.setTextSize(textSize);
			questionNumberView.setTextSize(textSize);
			questionNumberWidth = 45;
			questionNumberView.setTextColor(Color.parseColor("#264A6A"));
			questionNumberView.setSingleLine(false);
			questionNumberView.setPadding(paddingValue, paddingValue, 0, paddingValue);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = 0;
			// Moves the number to the right of the error icon when that icon exists.
			layoutParams.leftMargin = answerErrorIconLayoutParams != null ? answerErrorIconLayoutParams.width : 0;
			addView(questionNumberView, layoutParams);
			
			contentTextView.setTextColor(Color.parseColor("#264A6A"));
			contentTextView.setSingleLine(false);
			// The left padding adds questionNumberWidth because both views share the same left
			// margin.
			contentTextView.setPadding(paddingValue+questionNumberWidth, paddingValue, paddingValue, paddingValue);
			contentTextViewParams = new RelativeLayout.LayoutParams(
					-1, LayoutParams.WRAP_CONTENT);
			contentTextViewParams.topMargin = 0;
			contentTextViewParams.leftMargin =answerErrorIconLayoutParams != null ? answerErrorIconLayoutParams.width : 0;
			addView(contentTextView,contentTextViewParams);
		}
	}
	
	/**
	 * Applies the random-question artwork chosen by SerialNum: one image for the region and a
	 * matching one for answerIcon.
	 */
	private void setBackGround()//設置背景
	{
		if (attributeDictionary.containsKey("RandomQuestion")) {
			isRandomQuestion = true;
			if((Boolean)attributeDictionary.get("RandomQuestion")==true)
			{
				int serialNum = (Integer)attributeDictionary.get("SerialNum");
				// Random-question answer icons use a fixed 40x40, which reScaling later replaces
				// with the full rectangle size.
				answerIconLayoutParams.width =40;//設置背景的用
				answerIconLayoutParams.height =40;
				// Only SerialNum -2 to 4 are handled; any other value leaves both backgrounds
				// unchanged.
				switch(serialNum)
				{
					case -2:
					{			
						this.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("ux.png")));
						answerIcon.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("dx.png")));
						break;
					}
					case -1:
					{
						this.setBackgroundDrawable(new BitmapDrawable( LoadAssetsImage.loadBitmap("uo.png")));
						answerIcon.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("downo.png")));
						break;
					}
					case 0:
					{
						this.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("u1.png")));
						answerIcon.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("d1.png")));
						break;
					}
					case 1:
					{
						this.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("u2.png")));
						answerIcon.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("d2.png")));
						break;
					}
					case 2:
					{
						this.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("u3.png")));
						answerIcon.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("d3.png")));			
						break;
					}
					case 3:
					{
						this.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("u4.png")));
						answerIcon.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("d4.png")));
						break;
					}
					case 4:
					{							
						this.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("u5.png")));
						answerIcon.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("d5.png")));
						break;
					}
				}
			}
		}
			
	}
	
	/**
	 * Clears showColor so the yellow hint is not hidden by setColor's priority, then redraws.
	 */
	@Override
	public void showHint() {
		showHint = true;
		showColor = false;
		invalidate();
	}

	@Override
	public void showColor() {
		// Unlike showHint, this does not invalidate, so the new colour shows on the next redraw.
		showColor = true;
		showHint = false;
	}

	@Override
	public void showHand() {
		
	}

	@Override
	public void hideHint() {
		showHint = false;
		invalidate();
	}

	@Override
	public void hideColor() {
		showColor = false;
	}

	@Override
	public void hideHand() {
		
	}

	@Override
	public void setCorrect(boolean correct) {
		this.correct = correct;
	}

	@Override
	public boolean getCorrect() {
		return correct;
	}	
	
	@Override
	public void reScaling(int width, int height) {
		// The super call updates layoutParams first, and the icon sizes and margins below are
		// derived from it.
		super.reScaling(width, height);
		parentWidth  = width;
		parentHeight = height;
		//結果Icon
		if(isRandomQuestion)
		{
			// In random-question mode the answer icon takes the whole rectangle as its background;
			// wrongIcon is not resized in this branch.
			answerIconLayoutParams.width = layoutParams.width;//設置背景的用		
			answerIconLayoutParams.height = layoutParams.height;
		}else
		{
			answerIconLayoutParams.width = (int) (iconSize * CheckDeviceLayout.scaledRatioByDpi() /10* CheckDeviceLayout.getMotherBoardSize(context,parentWidth,parentHeight));
			answerIconLayoutParams.height = (int) (iconSize * CheckDeviceLayout.scaledRatioByDpi() /10* CheckDeviceLayout.getMotherBoardSize(context,parentWidth,parentHeight));
			
			wrongIconLayoutParams.width = (int) (iconSize * CheckDeviceLayout.scaledRatioByDpi() /10* CheckDeviceLayout.getMotherBoardSize(context,parentWidth,parentHeight));
			wrongIconLayoutParams.height = (int) (iconSize * CheckDeviceLayout.scaledRatioByDpi() /10* CheckDeviceLayout.getMotherBoardSize(context,parentWidth,parentHeight));
			
			answerIconLayoutParams.topMargin = layoutParams.height / 2
					- answerIconLayoutParams.height / 2;
			answerIconLayoutParams.leftMargin = layoutParams.width / 2
					- answerIconLayoutParams.width / 2;
		}	
		// Outside scroll mode the answer icon is re-centred in both branches.
		if (!Config.imageViewPlusScrollView){
			answerIconLayoutParams.topMargin = layoutParams.height / 2
					- answerIconLayoutParams.height / 2;
			answerIconLayoutParams.leftMargin = layoutParams.width / 2
					- answerIconLayoutParams.width / 2;
		}
		
		// Scales text by the width ratio: textInitialSize 30 with widths 1000 to 1500 gives 30 *
		// 1.5 = 45.
		textSize = (int) (textInitialSize*((double)width/initialparentWidth));
		if(contentTextView!=null){
			contentTextView.setTextSize(textSize);
			
		}
		if(questionNumberView!=null)
			questionNumberView.setTextSize(textSize);
		if(contentTextViewParams != null)
			contentTextViewParams.leftMargin = (int) ((answerErrorIconLayoutParams != null ? answerErrorIconLayoutParams.width : 0)*((double)width/initialparentWidth));

	}
	
	public String getFormatterType() {
		return this.FormatterType;
	}
	@Override
	public void showCorrectIcon() {
		Log.d(DEV,"showCorrectIcon");
		// In random-question leader exams, a correct answer changes the region's background
		// instead of showing the check icon.
		if(GlobalSetting.isRandomQuestion&&Config.isLeaderExam)
		{
			//答對，則在該限制範圍放上點選背景
			this.setBackground(new BitmapDrawable(null,
					LoadAssetsImage.loadBitmap("rqlayer3centerclick.png")));
		}else
		{
			// Centred here because layoutParams may have changed since the last reScaling.
			answerIconLayoutParams.topMargin = layoutParams.height / 2
					- answerIconLayoutParams.height / 2;
			answerIconLayoutParams.leftMargin = layoutParams.width / 2
					- answerIconLayoutParams.width / 2;	
			answerIcon.setLayoutParams(answerIconLayoutParams);
			answerIcon.setVisibility(View.VISIBLE);
			
		}
		
	}
	@Override
	public void showWrongIcon() {
		// Centres the cross over the rectangle: a width of 200 and an icon of 40 give a left
		// margin of 80.
		wrongIconLayoutParams.topMargin = layoutParams.height / 2
				- wrongIconLayoutParams.height / 2;
		wrongIconLayoutParams.leftMargin = layoutParams.width / 2
				- wrongIconLayoutParams.width / 2;
		wrongIcon.setVisibility(View.VISIBLE);
		// Raised above the text views added in parseXml so the cross is not covered.
		wrongIcon.bringToFront();
	}
	@Override
	public void hideCorrectIcon() {
		answerIcon.setVisibility(View.INVISIBLE);
		// Removes the background set by showCorrectIcon in random-question leader exams.
		if(GlobalSetting.isRandomQuestion&&Config.isLeaderExam){
			this.setBackgroundColor(Color.TRANSPARENT);
		}
	}
	@Override
	public void replyPicture() {
		
	}
	@Override
	public void RequestLayout() {
		requestLayout();
	}
	@Override
	public String getName() {
		return Name;
	}
	/**
	 * Restores a saved answer: "Selected" shows the check icon, and any other InputAns leaves the
	 * view unchanged.
	 */
	@Override
	public void setState(RecordData data) {
		if(data.InputAns.equals("Selected")){
			if(Config.examinesRecord){
				this.showCorrectIcon();
			}else{
				this.showCorrectAnswerIcon();
			}
			
		}
		
	}
	@Override
	public RecordData getRecordData() {
		// This object returns no record; its state is restored only through setState.
		return null;
	}
	@Override
	public void showCorrectAnswerIcon() {
		Log.d(DEV,"showCorrectAnswerIcon");
		// Random-question leader exams mark the region with a background and, when the error icon
		// exists, also show it at the top-left.
		if(GlobalSetting.isRandomQuestion&&Config.isLeaderExam)
		{
			//答對，則在該限制範圍放上點選背景
			this.setBackgroundDrawable(new BitmapDrawable(
					LoadAssetsImage.loadBitmap("rqlayer3centerclick.png")));
			//答錯，則在該限制範圍的左上角顯示一個叉叉
			if (answerErrorIcon != null) {
				answerErrorIcon.setVisibility(View.VISIBLE);
				answerErrorIcon.bringToFront();
			}
		}
		else
		{
			// In scroll mode this branch shows nothing.
			if(!Config.imageViewPlusScrollView){
			answerIconLayoutParams.topMargin = layoutParams.height / 2
					- answerIconLayoutParams.height / 2;
			answerIconLayoutParams.leftMargin = layoutParams.width / 2
					- answerIconLayoutParams.width / 2;	
			answerIcon.setLayoutParams(answerIconLayoutParams);
			answerIcon.setVisibility(View.VISIBLE);
			}
		}
		
	}
	@Override
	public void hideCorrectAnswerIcon() {
		// Only the wrong-question icon is hidden here; the check icon is handled by
		// hideCorrectIcon.
		if (Config.opRecordShowWrongQuestion)   {
			answerErrorIcon.setVisibility(View.INVISIBLE);
		}	
	}

	/**
	 * Edges count as inside in parent coordinates: with leftMargin 100 and width 50, x = 150 is
	 * inside and x = 151 is not.
	 */
	public boolean isInSide(float x, float y) {
		Log.d(DEV,"bound: x=("+layoutParams.leftMargin+","+(layoutParams.leftMargin+layoutParams.width)+"),  y=("+
				layoutParams.topMargin+","+(layoutParams.topMargin+layoutParams.height)+")");
		return (x>=layoutParams.leftMargin&&x<=layoutParams.leftMargin+layoutParams.width&&y>=layoutParams.topMargin&&y<=layoutParams.topMargin+layoutParams.height);
	}

	@Override
	public Point getCenter() {
		// In scroll mode the centre comes from scrollModeLayoutParams instead of layoutParams.
		if (Config.imageViewPlusScrollView)
			return new Point(scrollModeLayoutParams.leftMargin+scrollModeLayoutParams.width/2,scrollModeLayoutParams.topMargin+scrollModeLayoutParams.height/2);
		else
			return new Point(layoutParams.leftMargin+layoutParams.width/2,layoutParams.topMargin+layoutParams.height/2);
	}
	/**
	 * Re-reads the text for the current language and splits it again, which requires the text
	 * views that parseXml created.
	 */
	public void switchLanguage() {
		setTextByLanguage();
		updateText(text);
		contentTextView.invalidate();
		questionNumberView.invalidate();
	}
	private void updateText(String text){
		// Splits after the first ")", so "3)Apple" becomes "3)" and "Apple"; with no ")", indexOf
		// returns -1, the number is empty and the content gets the whole text.
		String pre = text.substring(0, text.indexOf(")")+1);
		String post = text.substring(text.indexOf(")")+1,text.length());
		questionNumberView.setText(pre);
		contentTextView.setText(post);
	}
	/**
	 * tw reads Text; other languages prefer Text2 and fall back to Text; if neither key exists,
	 * text keeps its previous value.
	 */
	private void setTextByLanguage() {
		if (Main.controller.languageState == GlobalSetting.LanguageState.tw) {
			if (attributeDictionary.containsKey("Text")) {
				text = attributeDictionary.get("Text").toString();
			}
		} else {
			if (attributeDictionary.containsKey("Text2")) {
				text = attributeDictionary.get("Text2").toString();
			} else {
				if (attributeDictionary.containsKey("Text")) {
					text = attributeDictionary.get("Text").toString();
				}
			}
		}
	}
	@Override
	public void sendBookSyncMessage(String state) {
		// Nothing is sent unless screen sync is enabled and this device is the sender or
		// observable.
		if (!Config.screenSynchronousEnable)
			return;
		if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender
		||(GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable))
		{
			// The message format is "page,identifier,state", for example "4,<identifier>,TAP".
			Main.controller.sendBookSyncMessage(page + "," + getIdentifier() + "," + state);
		}
	}
	@Override
	public void startSync(String params) {
		Log.d(DEV,"params="+params);
		
		// A received TAP replays the full click path, including its own sendBookSyncMessage call,
		// for the two interactive formatter types only.
		if(params.indexOf("TAP")!=-1&&(procdureSliceType.equals("Hamastar.Project.GeneralProcedureSliceFormatter")
				||procdureSliceType.equals("Hamastar.Project.FrameProcedureSliceFormatter")))
			click.onClick(this);
	}

}
