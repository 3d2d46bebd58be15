/*
 * Turns a rectangle drawn on a page into a tappable link. By default a touch handler jumps to a
 * target page, but when its parsed attributes mark it as a file link, a click handler on the
 * shared controller opens that file instead. parseXml fills the target page, order index and
 * identifier from either the SAX attribute map or the shared book decoder. It must run before
 * enableInteraction so that the file-link flag is already set. setColor picks the paint from the
 * hint and color flags that the show and hide methods toggle, while many of the answer and icon
 * methods are empty or return fixed values.
 */
package jalsanor.hamastars.ebook.InteractionObject;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.EventFunction.JumpPageEventFunction;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Record.RecordData;
import jalsanor.hamastars.ebook.WhiteBoardObject.RectangleObject;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class JumpRectangleObject extends RectangleObject implements InteractionObject{
	
	/**
	 * When both flags are true, setColor gives the hint priority over the normal color.
	 */
	public boolean 		showColor = true;
	public boolean 		showHint = false;
	public int 			jumpTargetPage;
	public int 			orderIndex;
	public String 		identifier;
	public String       InteractiveType;	
	public String FormatterType;
	public String PathUrl;
	/**
	 * Only set in the SAX branch of parseXml; it decides which listener enableInteraction
	 * installs.
	 */
	boolean 			isPathFileName = false;
	String 				DEV = "JumpRectangleObject";

	Context 			context ;
	JumpPageEventFunction  jumpPageEventFunction;
	/**
	 * Stays null unless Config.clickHighlight was on when the object was constructed.
	 */
	public ImageView	 	highlightView;
	
	public JumpRectangleObject(Context context) {
		super(context);
		this.context = context;	
		jumpPageEventFunction = new JumpPageEventFunction( this,context);
		Log.d(DEV, "initial JumpRectangleObject") ;
		
		// Installed at construction so the page jump works even before parseXml or
		// enableInteraction runs.
		setOnTouchListener(jumpPageEventFunction);
		if(Config.clickHighlight){
			initailHighlightView();
		}
	}
	/**
	 * The highlight fills the whole rectangle and is added as GONE, so it takes no layout space
	 * until its visibility changes.
	 */
	private void initailHighlightView(){
		highlightView = new ImageView(context);
		highlightView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		highlightView.setImageBitmap(LoadAssetsImage.loadBitmap("clickhighlight.png"));
		RelativeLayout.LayoutParams theLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		theLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);	
		addView(highlightView,theLayoutParams);
		highlightView.setVisibility(View.GONE);
	}
	
	@Override
	public void setColor(){

 		// Order matters: the hint is checked first, so showHint=true paints yellow regardless of
 		// showColor.
 		if(showHint){

 			paint.setColor(Color.YELLOW);
			Log.d(DEV, "showHint ") ;					

 		}

 		else if(showColor){

 			paint.setColor(color);
			Log.d(DEV, "showColor ") ;				

 		}

 		else{
 			paint.setColor(Color.TRANSPARENT);
			Log.d(DEV, "Color.TRANSPARENT ") ;	
 		}
	}

	@Override
	public void parseXml() {
		super.parseXml();
		
		if(Config.useSAXPaser){
			if(attributeDictionary.containsKey("JumpToProcedureSliceIndex")){
				// Without this attribute jumpTargetPage keeps its prior value, 0 on a fresh
				// object, and a non-numeric value makes parseInt throw NumberFormatException.
				jumpTargetPage = Integer.parseInt(attributeDictionary.get("JumpToProcedureSliceIndex").toString());
			}
			// RectangleOrderIndex and Identifier are read without a containsKey check, so the
			// element must carry both.
			orderIndex = Integer.parseInt(attributeDictionary.get("RectangleOrderIndex").toString());
			
			identifier = attributeDictionary.get("Identifier").toString();
			
			
			if(attributeDictionary.containsKey("InteractiveType")){

				InteractiveType = attributeDictionary.get("InteractiveType").toString();
				// PathUrl is read whenever InteractiveType exists, even for types other than
				// PathFileName.
				PathUrl = attributeDictionary.get("PathUrl").toString();


			}
			// A rectangle linked to a file opens it in an external app instead of jumping to a page
			if (InteractiveType != null && InteractiveType.equals("PathFileName")) {
				
				isPathFileName = true;
				
				if(attributeDictionary.containsKey("PathFileName")){

					// The file name travels in the view's tag; without the attribute the tag is
					// left unchanged.
					setTag(attributeDictionary.get("PathFileName").toString());

				}
				// The jump touch handler is removed first so that a tap only opens the file and
				// never also changes page.
				setOnTouchListener(null);
				setOnClickListener(Main.controller.clickFunction.AdditionalFileOpenByOutterAPP); 
			}
			
			Log.d(DEV, "parseXml identifier="+identifier);
		}
		else{
			jumpTargetPage = Main.bookXmlDecoder.getWhiteboardObjectJumpTarget();
			identifier = Main.bookXmlDecoder.getWhiteboardObjectIdentifier();
			orderIndex = Main.bookXmlDecoder.getWhiteboardObjectRectangleOrderIndex();
		}
		
	}
	@Override
	public void initialInteraction() {
		
	}
	@Override
	public void enableInteraction() {
		Log.d(DEV, "enableInteraction") ;

		// Repeats the listener swap from parseXml so that re-enabling keeps a file link opening
		// its file.
		if (isPathFileName) { 
			setOnTouchListener(null);
			setOnClickListener(Main.controller.clickFunction.AdditionalFileOpenByOutterAPP); 
		}
		else
			setOnTouchListener(jumpPageEventFunction);
	}
	@Override
	public void disableInteraction() {
		setOnClickListener(null);
	}
	@Override
	public String getIdentifier() {
		return identifier;
	}
	@Override
	public int getOrderIndex() {
		return orderIndex;
	}
	@Override
	public RelativeLayout.LayoutParams getTheLayoutParams() {
		return layoutParams;
	}
	@Override
	public void showHint() {
		showHint=true;
		showColor=false;
	}
	@Override
	public void showColor() {
		showColor=true;
		showHint=false;
	}
	@Override
	public void showHand() {
		
	}
	@Override
	public void hideHint() {
		showHint=false;
	}
	@Override
	public void hideColor() {
		showColor=false;
	}
	@Override
	public void hideHand() {
		
	}
	@Override
	public void setCorrect(boolean isCorrect) {
		
	}
	@Override
	public boolean getCorrect() {
		// Always true, so this rectangle never counts as a wrong answer.
		return true;
	}

	@Override
	public void showCorrectIcon() {
		
	}

	@Override
	public void hideCorrectIcon() {
		
	}

	@Override
	public String getFormatterType() {

		return FormatterType;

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
	
	
	@Override
	public boolean isInSide(float x, float y) {
		Log.d(DEV, "bound: x=("+layoutParams.leftMargin+","+(layoutParams.leftMargin+layoutParams.width)+"),  y="+
				"("+layoutParams.topMargin+","+(layoutParams.topMargin+layoutParams.height)+")");	
		
		// Both edges are inclusive: with leftMargin 100 and width 50, x from 100 to 150 counts as
		// inside.
		return  (x >= layoutParams.leftMargin && x <= layoutParams.leftMargin+layoutParams.width && 
			    y >= layoutParams.topMargin && y <= layoutParams.topMargin+layoutParams.height);		
	}
	@Override
	public void setState(RecordData recordData) {
	}
	@Override
	public RecordData getRecordData() {
		return null;
	}

	@Override
	public void showCorrectAnswerIcon() {
		
	}

	@Override
	public void hideCorrectAnswerIcon() {
		
	}
	@Override
	public Point getCenter() {
		return null;
	}
	@Override
	public void showWrongIcon() {
		
	}

}
