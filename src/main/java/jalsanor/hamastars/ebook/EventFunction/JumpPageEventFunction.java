/*
 * Acts on taps on a jump rectangle: a release inside the view either opens the object's web
 * address or video in another app, or jumps the book to a target page and records the step. The
 * down and up also show and hide the rectangle's highlight when configured. The jumpToURL dialog
 * listener opens the address saved by the last web-address tap.
 */
package jalsanor.hamastars.ebook.EventFunction;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.InteractionObject.JumpRectangleObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.ClickOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class JumpPageEventFunction implements View.OnTouchListener 
{

   
	/**
	 * Supplies only the highlight view; the target data is read from the touched view.
	 */
	JumpRectangleObject jumpRectangleObject;
	/**
	 * Used to start the outside activities.
	 */
	Context activity;
	/**
	 * Saved on each web-address tap and read later by jumpToURL.
	 */
	String PathUrl;
	final String DEV = "JumpPageEventFunction";
	public JumpPageEventFunction(JumpRectangleObject jumpRectangleObject,Context co)
	{
		super();
		this.jumpRectangleObject = jumpRectangleObject;
		activity = co;
	
	}
	

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		
		Log.d(DEV,"onTouch "+event.getAction());
		if(event.getAction() == MotionEvent.ACTION_DOWN) 
		{
			if(Config.clickHighlight)
				ClickOperation.showHighLight(jumpRectangleObject.highlightView);
		}
		else if(event.getAction() == MotionEvent.ACTION_UP) 
		{
			if(Config.clickHighlight)
				ClickOperation.hideHighLight(jumpRectangleObject.highlightView);
			
			// A release outside the view's layout width and height cancels the tap; the event is
			// still consumed.
			if(event.getX() <= -1
					|| event.getX() > v.getLayoutParams().width
					|| event.getY() <= -1
					|| event.getY() > v.getLayoutParams().height)
		       return true;	
		
				// v must be a JumpRectangleObject, cast to read its InteractiveType, address,
				// target page and name.
				if(((JumpRectangleObject)v).InteractiveType.equals("PathUrl"))
				{	//開啟網頁	
					PathUrl = ((JumpRectangleObject)v).PathUrl;
					Log.i(DEV,"PathUrl="+ Uri.parse(PathUrl));
					// Addresses ending in .mp4 go to any video viewer; isInOutterAPP is raised
					// before leaving and reset to false if no viewer exists.
					if(PathUrl.endsWith(".mp4"))
					{
						GlobalSetting.isInOutterAPP = true;
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(PathUrl), "video/*");
						
						try
						{
							activity.startActivity(intent);
						}
						catch (ActivityNotFoundException e)
						{
							GlobalSetting.isInOutterAPP = false;
							Log.e(DEV, e.toString());
						}
						
						
					
					}
					else
					{
						
						 Uri uri = Uri.parse(PathUrl); 
					
					        Intent it = new Intent(Intent.ACTION_VIEW, uri); 

					        // The intent names one fixed browser activity, so on a device without
					        // it the start fails, is logged, and nothing opens.
					        it.setClassName("com.android.browser", "com.android.browser.BrowserActivity"); 
					      

					        try  
					        { 
					        	activity.startActivity(it);
					        }  
					        catch (ActivityNotFoundException e) 
					        { 
					           Log.e(DEV, e.toString()); 
					        } 
					}
				}
				else 
				{
					// Any other type is a page jump: the controller moves to the target page and
					// stores the object's name, and with the record button enabled the step is
					// also recorded.
					Main.controller.jumpPage(((JumpRectangleObject)v).jumpTargetPage);
					Main.controller.setKeyName(((JumpRectangleObject)v).Name);
					
					if(Config.isOperationRecordBtnEnabled)
						Main.controller.recordOperation("", "N");
				}
				
				
		}
		// Every event is consumed, so the up reaches this listener after its down.
		return true;
	}
	

	
	/**
	 * Reads PathUrl from the latest web-address tap; before any such tap it is null.
	 */
	private DialogInterface.OnClickListener jumpToURL = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			 Uri uri = Uri.parse(PathUrl); 
			
		        Intent it = new Intent(Intent.ACTION_VIEW, uri); 

		        it.setClassName("com.android.browser", "com.android.browser.BrowserActivity"); 
		      

		        try  
		        { 
		        	activity.startActivity(it);
		        }  
		        catch (ActivityNotFoundException e) 
		        { 
		           Log.e(DEV, e.toString()); 
		        } 
		    }  
	};	
}
