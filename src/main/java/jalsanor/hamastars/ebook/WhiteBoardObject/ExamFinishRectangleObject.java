/*
 * A clickable rectangle that finishes a group exam. It receives the whole list of whiteboard
 * object dictionaries plus the index of its own entry. In intital it first finds the picture
 * object named by its BackgroundPictureObjectId, then uses that picture's bounds, border color and
 * image to place itself and to set the background of a full-size ImageButton. dispatchDraw
 * outlines the rectangle over the button. Outside revise mode, a click shows the exam result with
 * the time and scores, and stops the countdown timer. setAttributeDictionary must run before
 * intital.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class ExamFinishRectangleObject extends RelativeLayout  implements  ScaleAbleObject,WhiteboardObject{

	private static final String TAG = "TextObject";
	private double scaleX, scaleY, scaleW, scaleH;
	public int color;
	public int parentWidth = 0;
	public int parentHeight = 0;
	public RelativeLayout.LayoutParams layoutParams;
	protected HashMap<String, Object> ExamFinishRectangleAttributeDictionary;
	protected HashMap<String, Object> picAttributeDictionary;
	String picIdentifier = "";
	public List<HashMap<String,Object>> whiteboardObjectDictionaryArray;
	String XFileName;
	public Bitmap backgroundBitmap;
	Drawable background;
	Context mContext;
	public ExamFinishRectangleObject(Context context)
	{
		super(context);
		mContext = context;
	}

	/**
	 * order must be a valid index into dic, or get throws.
	 */
	public void setAttributeDictionary(List<HashMap<String,Object>> dic , int order) {
		this.whiteboardObjectDictionaryArray = dic;
		this.ExamFinishRectangleAttributeDictionary =  dic.get(order);
	}

	public void intital(int parentW, int parentH)
	{
		DebugMessage.functionLog(TAG, "intital");
		parentWidth = parentW;
		parentHeight = parentH;
		parseXml();
		// The two parseXml calls must stay in this order, because the first finds the picture
		// dictionary that the second reads.
		ImageButton examFinishBtn = new ImageButton(this.getContext());
		examFinishBtn.setOnClickListener(ExamFinish);
		parseXml(examFinishBtn);
		// Filling the parent lets a tap anywhere inside the rectangle reach the click listener.
		RelativeLayout.LayoutParams btnLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		examFinishBtn.setLayoutParams(btnLayoutParams);
		addView(examFinishBtn);
	}
	@Override
	public void dispatchDraw(Canvas canvas )
	{
		// Children are drawn first, so the border lies on top of the button image.
		super.dispatchDraw(canvas);
		Paint mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		if (Config.useSAXPaser) {
			// The stroke width comes from this object's own PixelSize, while the color comes from
			// the picture's BorderColor.
			mPaint.setStrokeWidth(Float.parseFloat(ExamFinishRectangleAttributeDictionary.get("PixelSize").toString()));
		} else {
			mPaint.setStrokeWidth((float) Main.bookXmlDecoder.getWhiteboardObjectStrokeWidth());
		}
		mPaint.setColor(color);
		// The stroke is centered on the view's edges, so only its inner half lies within the
		// view's area.
		canvas.drawRect(new Rect(0, 0, layoutParams.width,layoutParams.height ),mPaint);

	}

	public void parseXml() {
		// Every entry must have an Identifier. If several entries match, the last one wins; if
		// none matches, picAttributeDictionary stays null, and the SAX branch of the next step
		// then cannot read it.
		picIdentifier = ExamFinishRectangleAttributeDictionary.get("BackgroundPictureObjectId").toString();
		if (whiteboardObjectDictionaryArray != null)
		{
			for (int i = 0; i < whiteboardObjectDictionaryArray.size(); i++) {
				String identifier = whiteboardObjectDictionaryArray.get(i).get("Identifier").toString();
				if (identifier.equals(picIdentifier)) {
					picAttributeDictionary = whiteboardObjectDictionaryArray.get(i);
				}
			}
		}
	}
	public void parseXml(ImageButton imge) {
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if (Config.useSAXPaser) {
			// Example: a picture at X 200 in an initial target 1000 wide gives a scaleX of 0.2, so
			// in a 600 px parent the button starts 120 px from the left.
			scaleX = Double.parseDouble(picAttributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())/
					Double.parseDouble(picAttributeDictionary.get("InitialTargetSize.Width").toString());
			scaleY = Double.parseDouble(picAttributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())/
					Double.parseDouble(picAttributeDictionary.get("InitialTargetSize.Height").toString());
			scaleW = Double.parseDouble(picAttributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())/
					Double.parseDouble(picAttributeDictionary.get("InitialTargetSize.Width").toString());
			scaleH = Double.parseDouble(picAttributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())/
					Double.parseDouble(picAttributeDictionary.get("InitialTargetSize.Height").toString());
			color = Integer.parseInt(picAttributeDictionary.get("BorderColor").toString());
			if (!picAttributeDictionary.get("XFileName").toString().equals("") && picAttributeDictionary.get("XFileName").toString() != null) {
				XFileName = picAttributeDictionary.get("XFileName").toString();
				// The image is requested at the rectangle's pixel size: for example, a scaleW of
				// 0.25 in an 800 px parent asks for a width of 200 px.
				backgroundBitmap = Main.loader.LoadImage(XFileName, (int) (parentWidth * scaleW), (int) (parentHeight * scaleH) );
				background = new BitmapDrawable(backgroundBitmap);
				imge.setBackgroundDrawable(background);
			} else {
				// An empty file name leaves the button's default background and makes this
				// container transparent.
				this.setBackgroundColor(Color.TRANSPARENT);
			}
		} else {
			// In decoder mode the picture dictionary is not used for geometry, and no image is set
			// on the button.
			scaleX = (double)(Main.bookXmlDecoder.getWhiteboardObjectX())/(double)Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();
			scaleY = (double)(Main.bookXmlDecoder.getWhiteboardObjectY())/(double)Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();
			scaleW = (double)(Main.bookXmlDecoder.getWhiteboardObjectWidth())/(double)Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();
			scaleH = (double)(Main.bookXmlDecoder.getWhiteboardObjectHeight())/(double)Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();
			color = Main.bookXmlDecoder.getWhiteboardObjectBorderColor();
		}
		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin = (int) (parentHeight * scaleY);
		layoutParams.width = (int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);
		this.setLayoutParams(layoutParams);
	}


	// shows the group exam result
	private OnClickListener ExamFinish = new OnClickListener() {public void onClick(View view) {
		// In revise mode the click does nothing.
		if(!GroupExamHandle.isExamReviseMode()){
			Main.controller.showExamResultView.setVisibility(View.VISIBLE);
			// The raw test time is converted by transformTestTime before it is shown.
			Main.controller.showExamResultView.setData(GroupExamHandle.transformTestTime(GroupExamHandle.getTestTime()) //test time
					, GroupExamHandle.getTotalScore(), GroupExamHandle.getCurrentScore());
			Main.controller.countingDownLayout.stopTimer();
		}
		} };


	/**
	 * Applies the picture's scale factors to the new parent size by changing the attached
	 * LayoutParams. It does not request a layout itself.
	 */
	@Override
	public void reScaling(int changeWitdh, int changeHeight) {
		layoutParams.leftMargin = (int) (changeWitdh * scaleX);
		layoutParams.topMargin = (int) (changeHeight * scaleY);
		layoutParams.width = (int) (changeWitdh * scaleW);
		layoutParams.height = (int) (changeHeight * scaleH);
	}

	@Override
	public String getIdentifier() {

		// Throws if this object's dictionary has no Identifier.
		return  ExamFinishRectangleAttributeDictionary.get("Identifier").toString();
	}

	@Override
	public int getLayerIndex() {
		// A missing LayerIndex counts as layer 0, and a non-numeric value makes parseInt throw.
		if (ExamFinishRectangleAttributeDictionary.containsKey("LayerIndex"))
		{
			return Integer.parseInt(ExamFinishRectangleAttributeDictionary.get("LayerIndex").toString());
		}
		else
		{
			return 0;
		}
	}


}
