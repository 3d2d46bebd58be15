/*
 * Places a reset button on its parent at a spot and size given as fractions of a design size. When
 * clicked, it turns recording off, clears the recorded operations and goes to page 0. Callers must
 * call setAttributeDictionary before intital, because intital passes the parent's pixel size to
 * parseXml, which reads the dictionary to compute four ratios and the layout params. reScaling
 * later reuses those ratios for a new parent size.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class RQResetObject extends Button implements ScaleAbleObject {
	final String DEV = "RQResetObject";
	protected HashMap<String, Object> attributeDictionary;
	public int parentWidth=0;
	public int parentHeight=0;
	int buttonWidth=130,buttonHeight=50,textSize;
	public RelativeLayout.LayoutParams layoutParams;
	Context context;
	private double scaleX,scaleY,scaleW,scaleH;
	RelativeLayout.LayoutParams uploadRarams,resetRarams;
	
	public RQResetObject( Context context) {
		super(context);
		this.context=context;
		// Build.VERSION.SDK is a string holding the API level. Levels above 10 get text size 20,
		// and older ones get 10.
		int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		if (sdkVersion>10)
			textSize=20;
		else 
			textSize=10;
	}
	
	public void setAttributeDictionary(HashMap<String, Object> dic)
	{
		this.attributeDictionary = dic;
	}

	public void intital(int parentW, int parentH) {
		this.parentWidth = parentW;
		this.parentHeight = parentH;
		parseXml();
	}
	
	public void parseXml()
	{
		// The ratios are computed only when Config.useSAXPaser is set. Otherwise they stay at
		// their 0.0 default, and the margins and size below come out as 0.
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (Config.useSAXPaser)
		{
			// Each ratio is a design coordinate divided by the design size. For example, X=100
			// with InitialTargetSize.Width=1000 gives scaleX 0.1. If a key is missing, get returns
			// null and toString throws a NullPointerException.
			this.scaleX = Double.parseDouble(this.attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) / Double.parseDouble(this.attributeDictionary.get("InitialTargetSize.Width").toString());
			this.scaleY = Double.parseDouble(this.attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) / Double.parseDouble(this.attributeDictionary.get("InitialTargetSize.Height").toString());
			this.scaleW = Double.parseDouble(this.attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / Double.parseDouble(this.attributeDictionary.get("InitialTargetSize.Width").toString());
			this.scaleH = Double.parseDouble(this.attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / Double.parseDouble(this.attributeDictionary.get("InitialTargetSize.Height").toString());	
		}	
		// The int cast truncates. With scaleX 0.1 and a parent width of 805, 80.5 becomes a left
		// margin of 80.
		layoutParams.leftMargin = (int) (this.parentWidth * scaleX);
		layoutParams.topMargin = (int) (this.parentHeight * scaleY);
	    layoutParams.width = (int) (this.parentWidth * scaleW);
	    layoutParams.height = (int) (this.parentHeight * scaleH);
	    
	    this.setLayoutParams(layoutParams);
	    
	    this.setText(Config.StringsDic.get("reset"));
	    this.setTextSize(textSize);
	    this.setGravity(Gravity.CENTER);
	    this.setOnClickListener(new View.OnClickListener() 
		{
			
			public void onClick(View v) 
			{
				final String functionName = "parseXml.setOnClickListener";
				// Both recording flags go off before the recorded operations are cleaned. The
				// wrong-answer list is cleared only when both config options are on.
				Main.controller.recordStateAnswer = GlobalSetting.RecordStateAnswer.hide;
				Main.controller.recordState = GlobalSetting.RecordState.off;
				Main.controller.recordOperation.clean();
				if (Config.opRecordShowWrongQuestion && Config.examinesRecord)
					Main.controller.recordOperation.wrongAnswerArray.clear();
				Main.controller.resetInteraction();
				DebugMessage.informationLog(DEV, functionName, "endRecord");
				// After the interaction reset, the view returns to the first page.
				Main.controller.jumpPage(0);
			}
		});
	    
	}
	
	
	/**
	 * Mutates the layoutParams object created in parseXml, so parseXml must have run first.
	 * parentWidth and parentHeight keep the values from intital.
	 */
	public void reScaling(int parentW, int parentH) 
	{
		layoutParams.leftMargin = (int) (parentW * scaleX);
	    layoutParams.topMargin = (int) (parentH * scaleY);
	    layoutParams.width = (int) (parentW *scaleW);
	    layoutParams.height = (int) (parentH * scaleH);
	}	
	
}
