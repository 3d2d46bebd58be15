/*
 * A finish-test button, laid out from dictionary ratios in the same way as the reset button. Its
 * label comes from the language settings. When clicked, it ends an active recording and may show
 * or hide the wrong-question view. Callers must call setAttributeDictionary before intital,
 * because intital stores the parent size and runs parseXml. reScaling and updateLanguageText can
 * then be called at any later point.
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

public class RQSendObject extends Button implements ScaleAbleObject  {

	final String DEV = "RQSendObject";
	protected HashMap<String, Object> attributeDictionary;
	public int parentWidth=0;
	public int parentHeight=0;
	int buttonWidth=130,buttonHeight=50,textSize;
	public RelativeLayout.LayoutParams layoutParams;
	Context context;
	private double scaleX,scaleY,scaleW,scaleH;
	RelativeLayout.LayoutParams uploadRarams,resetRarams;
	
	public RQSendObject( Context context) {
		super(context);
		this.context=context;
		// API levels above 10 use text size 20, and older ones use 15.
		if (Integer.valueOf(Build.VERSION.SDK) > 10)
			textSize=20;
		else 
			textSize=15;
	}
	
	public void intital(int parentW, int parentH) {
		this.parentWidth = parentW;
		this.parentHeight = parentH;
		parseXml();
	}
	
	public void parseXml()
	{
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The ratios are set only under Config.useSAXPaser. Otherwise they stay 0.0 and the button
		// gets zero margins and size.
		if (Config.useSAXPaser)
		{
			// A ratio is a design coordinate over the design size. For example, Y=60 over
			// Height=600 is 0.1, which becomes a top margin of 72 on a 720-pixel parent.
			this.scaleX = Double.parseDouble(this.attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) / Double.parseDouble(this.attributeDictionary.get("InitialTargetSize.Width").toString());
			this.scaleY = Double.parseDouble(this.attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) / Double.parseDouble(this.attributeDictionary.get("InitialTargetSize.Height").toString());
			this.scaleW = Double.parseDouble(this.attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / Double.parseDouble(this.attributeDictionary.get("InitialTargetSize.Width").toString());
			this.scaleH = Double.parseDouble(this.attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / Double.parseDouble(this.attributeDictionary.get("InitialTargetSize.Height").toString());	
		}	
		layoutParams.leftMargin = (int) (this.parentWidth * scaleX);
		layoutParams.topMargin = (int) (this.parentHeight * scaleY);
	    layoutParams.width = (int) (this.parentWidth * scaleW);
	    layoutParams.height = (int) (this.parentHeight * scaleH);
	    
	    this.setLayoutParams(layoutParams);
	    
	    // The tw language state is checked first, then the default language in the order th, id,
	    // vi, en. If none matches, setText is skipped and the button keeps its previous text.
	    if (Config.isMultiLanguageEnable)
	    {
	    	if (Main.controller.languageState == GlobalSetting.LanguageState.tw)
	    		this.setText(Config.StringsDic.get("FinishTestTW"));
	    	else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th) // th
	    		this.setText(Config.StringsDic.get("FinishTestTH"));
	    	else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id) // id
	    		this.setText(Config.StringsDic.get("FinishTestID"));
	    	else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi) // vi
	    		this.setText(Config.StringsDic.get("FinishTestVI"));
	    	else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en) // en
	    		this.setText(Config.StringsDic.get("FinishTestEN"));
	    	
	    }
	    else
	    	this.setText(Config.StringsDic.get("FinishTest"));
	    
	    this.setTextSize(textSize);
	    this.setGravity(Gravity.CENTER);
	    this.setOnClickListener(new View.OnClickListener() 
		{
			
			public void onClick(View v) 
			{
				final String functionName = "parseXml.setOnClickListener";
				if (Main.controller.recordState != GlobalSetting.RecordState.off)
				{
					// The leader-exam condition is checked before the examinesRecord one. Both
					// branches make the same toggle, and neither runs unless
					// opRecordShowWrongQuestion is set.
					if (Config.opRecordShowWrongQuestion && GlobalSetting.isRandomQuestion && Config.isLeaderExam)
					{
						// A null parent means the wrong-question view is not attached. So this
						// click adds it and raises the container, while a click when it is
						// attached removes it.
						if (Main.controller.wrongQuestionView.getParent() == null)
						{
							Main.controller.wrongQuestionViewContainer.addView(Main.controller.wrongQuestionView);
							Main.controller.wrongQuestionViewContainer.bringToFront();	
						}				
						else 
							Main.controller.wrongQuestionViewContainer.removeView(Main.controller.wrongQuestionView);
					}
					else if (Config.opRecordShowWrongQuestion && Config.examinesRecord)
					{
						if (Main.controller.wrongQuestionView.getParent() == null)
						{
							Main.controller.wrongQuestionViewContainer.addView(Main.controller.wrongQuestionView);
							Main.controller.wrongQuestionViewContainer.bringToFront();
						}
							
						else 
							Main.controller.wrongQuestionViewContainer.removeView(Main.controller.wrongQuestionView);
					}
						
					// The state is switched off before endRecord is called.
					Main.controller.recordState = GlobalSetting.RecordState.off;
					Main.controller.endRecord();
					DebugMessage.informationLog(DEV, functionName, "endRecord");
				}
			}
		});
	    
	}
	
	
	/**
	 * Changes only the existing layoutParams object, so parseXml must have created it first.
	 */
	public void reScaling(int parentW, int parentH) 
	{
		layoutParams.leftMargin = (int) (parentW * scaleX);
	    layoutParams.topMargin = (int) (parentH * scaleY);
	    layoutParams.width = (int) (parentW *scaleW);
	    layoutParams.height = (int) (parentH * scaleH);
	}

	public void setAttributeDictionary(HashMap<String, Object> dic) {
		this.attributeDictionary = dic;
		
	}	
	
	/**
	 * Picks the label in the same order as parseXml, but without checking
	 * Config.isMultiLanguageEnable. If no language matches, the label is left unchanged.
	 */
	public void updateLanguageText()
    {
		if (Main.controller.languageState == GlobalSetting.LanguageState.tw)
		{
			this.setText(Config.StringsDic.get("FinishTestTW"));
		}
		else if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th)
    	{
			this.setText(Config.StringsDic.get("FinishTestTH"));
    	}
    	else if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id)
    	{
    		this.setText(Config.StringsDic.get("FinishTestID"));
    	}
    	else if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi)
    	{
    		this.setText(Config.StringsDic.get("FinishTestVI"));
    	}
    	else if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en)
    	{	
    		this.setText(Config.StringsDic.get("FinishTestEN"));
    	}
    }
}
