/*
 * Turns a rectangle on a whiteboard page into a tap target for a sequence of files. Call
 * setAttributeDictionary first, then intital, which stores the parent size and calls parseXml.
 * parseXml records the Identifier, sizes the view from the bounds, and calls loadFileName.
 * loadFileName collects the Identifier of each entry in SequencePlayFileList and attaches the
 * click listener. A tap stops the current video and passes that identifier list to the
 * controller's current procedure slice. reScaling recomputes the bounds and requests a new layout.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class SequensePlayObject extends RelativeLayout implements ScaleAbleObject,ReleaseAbleObject
{
	private String DEV = "SequensePlayObject";
	private Context context;
	private HashMap<String, Object> attributeDictionary = null;
	private ArrayList<Object> sequencePlayFileList = null;
	private ArrayList<String> playAdditionalFileObjectList = null;
	private LayoutParams layoutParams = null;
	
	public String Identifier = "";
	private int parentWidth = 0;
	private int parentHeight = 0;
	private double scaleX = 0.0;
	private double scaleY = 0.0;
	private double scaleW = 0.0;
	private double scaleH = 0.0;
	private boolean isPlaying = false;
	
	public SequensePlayObject(Context context) 
	{
		super(context);
		this.context = context;
	}
	public void intital(int width, int height)
	{
		this.parentWidth = width;
		this.parentHeight = height;
		parseXml();
	}
	public void setAttributeDictionary(HashMap<String, Object> value)
	{
		attributeDictionary = value;
	}

	/**
	 * If the list is still null, the listener loads it and calls itself again. loadFileName always
	 * assigns a new list, so this recursion goes only one level deep.
	 */
	private OnClickListener sequensePlayListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			if(playAdditionalFileObjectList!=null)
			{
				// The running video is stopped before the additional files are handed over.
				Main.controller.stopVideo();
				Main.controller.currentProcedureSlice().playAdditionalFileObject(playAdditionalFileObjectList);
			}
			else
			{
				loadFileName();
				sequensePlayListener.onClick(v);
			}
		}
	};
	
	private void parseXml()
	{
		String DEV = "parseXml";
		DebugMessage.informationLog(this.DEV, DEV, "load SequensePlayObject id=" + attributeDictionary.get("Identifier").toString());
		this.Identifier = attributeDictionary.get("Identifier").toString();
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// Example: Location.X 200 with InitialTargetSize.Width 1000 gives scaleX 0.2, which is
		// leftMargin 160 on an 800-pixel parent.
		scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());

		layoutParams.leftMargin = (int)(parentWidth * scaleX);
		layoutParams.topMargin = (int)(parentHeight * scaleY);
		layoutParams.width = (int)(parentWidth * scaleW);
		layoutParams.height = (int)(parentHeight * scaleH);

		setLayoutParams(layoutParams);
		loadFileName();
	}
	
	private void loadFileName()
	{
		// Each list entry is a map whose Identifier is copied into the play list in the same
		// order. The list is rebuilt from scratch on each call, so entries are not duplicated.
		sequencePlayFileList = (ArrayList<Object>)attributeDictionary.get("SequencePlayFileList");
		this.playAdditionalFileObjectList=new ArrayList<String>();
		for(int i =0;i<sequencePlayFileList.size();i++)
			playAdditionalFileObjectList.add(((HashMap<String, Object>)sequencePlayFileList.get(i)).get("Identifier").toString());
		
		// The listener is attached only here, so the view does not respond to taps until parseXml
		// has run.
		setOnClickListener(sequensePlayListener);
	}

	public void release()
	{
	}
	public void reScaling(int parentWidth, int parentHeight)
	{
		layoutParams.leftMargin = (int)(parentWidth * scaleX);
		layoutParams.topMargin = (int)(parentHeight * scaleY);
		layoutParams.rightMargin = -Integer.MAX_VALUE;
		layoutParams.bottomMargin = -Integer.MAX_VALUE;
		layoutParams.width = (int)(parentWidth * scaleW);
		layoutParams.height = (int)(parentHeight * scaleH);
		// Unlike the other objects, this one stores the new parent size and calls requestLayout,
		// so the new bounds apply at once.
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		requestLayout();
	}
	
}
