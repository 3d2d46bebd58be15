/*
 * Shows a recording icon on a page as a view that the user can drag and tap to play its audio
 * memo. Placement is kept as ratios of the stored bounds to the stored target size, so
 * setAttributeDictionary must run before intital, and intital before reScaling, hitTest or any
 * touch. A drag moves the icon only while it stays inside the parent and refreshes the position
 * ratios, and a tap starts or stops playback on the player shared through Main.controller. hitTest
 * and cancleDelete mark the icon for deletion and dim or restore it, and getAttribute writes the
 * current pixel placement back into the dictionary.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class AudioMemoObject extends RelativeLayout implements UserCreateObject ,ScaleAbleObject ,ReleaseAbleObject ,LayerAbleChangedObject, WhiteboardObject{

	
	final String DEV="MediaPlayObject";
	/**
	 * Kept as given; this class reads nothing from it.
	 */
	protected HashMap<String, Object> userCreateObjectAttributeDictionary;
	/**
	 * Values are read through toString, so an entry may be either a String or a boxed number, as
	 * written back by getAttribute.
	 */
	protected HashMap<String,Object> attributeDictionary;
	public RelativeLayout.LayoutParams layoutParams;
	/**
	 * Position and size as fractions of the parent; for example a stored X of 100 against a target
	 * width of 1000 gives 0.1, which puts the left margin at 80 in an 800-wide parent.
	 */
	private double scaleX,scaleY,scaleW,scaleH;
	public ImageSection imageSection;
	public int parentWidth=0,parentHeight=0;
	/**
	 * Pixel rectangle used by hitTest; it is refreshed on rescale and when a drag ends, not during
	 * the drag.
	 */
	Rect thisRect;
	private boolean shouldDelete;
	String Identifier;
	Context context;
	AudioMemoObject thisView;
	
	private String XFileName;
	
	public void setUserCreateObjectDictionaryArray(HashMap<String, Object> dic) {
		userCreateObjectAttributeDictionary = dic;
	}
	public AudioMemoObject(Context context)
	{

		super(context);
		
		this.context = context;
		thisView = this;
		setOnTouchListener(new MoveListener());
		

	}
	@Override
	public void setAttributeDictionary(HashMap<String, Object> dic) {
		attributeDictionary = dic;
	}
	public void intital(int parentW,int parentH){
		parentWidth = parentW;
		parentHeight = parentH;	
		parseXml();
	}
	/**
	 * Builds new layout params each time it runs, so it expects attributeDictionary to hold all
	 * six bound keys, XFileName and Identifier.
	 */
	public void parseXml(){
		layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());	
		
		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin =(int) (parentHeight * scaleY);
		layoutParams.width =(int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);
	
		XFileName =  attributeDictionary.get("XFileName").toString();
		Identifier = attributeDictionary.get("Identifier").toString();
		// Right and bottom are derived from margin plus size, matching how reScaling and the touch
		// handler rebuild it.
		thisRect = new Rect(layoutParams.leftMargin,layoutParams.topMargin ,layoutParams.leftMargin+layoutParams.width,layoutParams.topMargin+layoutParams.height);
		
		// The icon is chosen by GlobalSetting.toolBarButtonVersion, which selects the folder under
		// objectIcon.
		setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("objectIcon"+File.separator+"type"+Integer.toString(GlobalSetting.toolBarButtonVersion)+File.separator+"recording.png")));
		setLayoutParams(layoutParams);
	}
	@Override
	public void reScaling(int width, int height) {
		
			layoutParams.leftMargin = (int) (width * scaleX);
			layoutParams.topMargin =(int) (height * scaleY);
			layoutParams.width =(int) (width * scaleW);
			layoutParams.height = (int) (height * scaleH);
			// The new parent size is stored so drag bounds and getAttribute use the current size.
			parentWidth = width;
			parentHeight = height;
			thisRect.left = layoutParams.leftMargin;
			thisRect.top = layoutParams.topMargin;
			thisRect.right = layoutParams.leftMargin+layoutParams.width;
			thisRect.bottom = layoutParams.topMargin+layoutParams.height;
			
	}
	public void deleteSourceFile() {
		final String functionName = "deleteSourceFile";
		// The stored XFileName is turned into a real path by the loader; when the file is missing
		// or delete fails, nothing but the log shows it.
		String filePath = Main.loader.LoadMedia(XFileName);
		DebugMessage.informationLog(DEV, functionName, "deleteSourceFile filePath=" + filePath);
		File photoFile = new File(filePath);
		if (photoFile.exists()) {
			if (photoFile.delete()) {
				DebugMessage.informationLog(DEV, functionName, "delete success");
			}
		}
	}
	@Override
	public HashMap<String, Object> getAttribute() {
		// Pixel values replace the loaded ones together with the current parent size, so parsing
		// them again yields the same ratios.
		attributeDictionary.put("BoundaryPoint.Bounds.Location.X", layoutParams.leftMargin);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", layoutParams.topMargin);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", layoutParams.width);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", layoutParams.height);
		attributeDictionary.put("InitialTargetSize.Width", parentWidth);
		attributeDictionary.put("InitialTargetSize.Height", parentHeight);		
		
		return attributeDictionary;
	}
	@Override
	public void release() {
		final String functionName="release";
		try {

			// The player is shared, so it is stopped and reset only while something is playing.
			// A failure is logged and not rethrown.
			if (Main.controller.mediaPlayController.SoundPlayer.isPlaying()) {
				Main.controller.mediaPlayController.SoundPlayer.stop();
				Main.controller.mediaPlayController.SoundPlayer.reset();
			}// if

		} catch (Exception e) {
			DebugMessage.errorLog(DEV, functionName, "Exception = " + e.toString());
		}// catch
	}
	@Override
	public boolean shouldDelete() {
		return shouldDelete;
	}
	@Override
	public void cancleDelete() {
		
		shouldDelete = false;
		clearAnimation();
	}
	@Override
	public void hitTest(Rect rect) {
	
		// The icon is dimmed with a zero-length animation that holds 0.7 alpha until
		// clearAnimation is called here or in cancleDelete.
		shouldDelete=Rect.intersects(rect, thisRect);
		
		if(shouldDelete)
		{
			AlphaAnimation alpha = new AlphaAnimation(0.7F, 0.7F);
			alpha.setDuration(0); 
			alpha.setFillAfter(true);
     		startAnimation(alpha);
     		
		}	
		else
			clearAnimation();
	
	}
	@Override
	public boolean deleteAsk() {
		// Always true for this type.
		return true;
	}
	@Override
	public void erase() {
		
		final String functionName="erase";
		
		try {

			if (Main.controller.mediaPlayController.SoundPlayer.isPlaying()) {
				Main.controller.mediaPlayController.SoundPlayer.stop();
				Main.controller.mediaPlayController.SoundPlayer.reset();
			}// if

		} catch (Exception e) {
			DebugMessage.errorLog(DEV, functionName, "Exception = " + e.toString());
		}// catch
		// After stopping the player, the icon is removed from view.
		setBackgroundDrawable(null);
	}
	@Override
	public String getIdentifier() {
		 
		return Identifier;
	}
	@Override
	public int getLayerIndex()
	{
		// Expects a LayerIndex entry; setLayerIndex stores it as an Integer, which toString
		// handles.
		return Integer.valueOf(attributeDictionary.get("LayerIndex").toString());
	}
	@Override
	public void setLayerIndex(int layer)
	{
		 attributeDictionary.put("LayerIndex",layer);
	}
	@Override
	public String getXFileName() {
		 
		return XFileName;
	}
	@Override
	public void setXFileName(String fileName) {
		 
		XFileName = fileName;
	}
	/**
	 * Moves the icon with raw screen coordinates and passes every event to a gesture detector so a
	 * tap can be told apart from a drag.
	 */
	class MoveListener implements OnTouchListener ,GestureDetector.OnGestureListener
	{

		float lastX;
		float lastY;

		GestureDetector gestureDetector = new GestureDetector(this);
		 @Override
	     public boolean onTouch(View v, MotionEvent event) {
	      final String functionName="MoveListener.onTouch";
	        int action = event.getAction();
	       
			switch (action & MotionEvent.ACTION_MASK)
	        {
				case MotionEvent.ACTION_DOWN:
	            {
	                // Page scrolling is turned off for the drag and turned back on at ACTION_UP.
	                Main.ScrollView.setScrollEnable(false);
	                
	                lastX = event.getRawX();
	                lastY = event.getRawY();
	                break;
		    	}
				case MotionEvent.ACTION_UP:
			     {
			    	 DebugMessage.informationLog(DEV, functionName, "ACTION_UP");
			    	 
			    	  Main.ScrollView.setScrollEnable(true);
					  thisRect.left = layoutParams.leftMargin;
					  thisRect.top = layoutParams.topMargin;
					  thisRect.right = layoutParams.leftMargin+ layoutParams.width;
					  thisRect.bottom = layoutParams.topMargin + layoutParams.height;
					  thisView.requestLayout();
					
					 // The page section, when set, is told about the change after each drag.
					 if(imageSection != null)
						 imageSection.sendSinglePageNote();
				    break;
			     }
				case MotionEvent.ACTION_MOVE:
					DebugMessage.informationLog(DEV, functionName, "ACTION_MOVE");
	            	// The delta is measured from the last accepted position, so a rejected move
	            	// keeps growing the next delta until the icon can follow.
	            	int dx = (int) (event.getRawX() - lastX);
	                int dy = (int) (event.getRawY() - lastY);

	                // ignore moves that would push the icon outside the page
	                if(outOfParentBound(layoutParams.leftMargin+dx,layoutParams.topMargin+dy))
	                	break;

	                lastX = event.getRawX();
					lastY = event.getRawY();
	  	                
	                layoutParams.leftMargin+=dx;
                
	                layoutParams.topMargin+=dy;	           
	                // Only the position ratios change; scaleW and scaleH stay fixed, so the size
	                // survives a later rescale.
	                scaleX = (double)layoutParams.leftMargin/parentWidth;
					scaleY = (double)layoutParams.topMargin/parentHeight;

					thisView.requestLayout();
					break;

	        }

	        // onDown returns true, so the down event is consumed and the move and up events keep
	        // arriving here.
	        return gestureDetector.onTouchEvent(event);
	       
	   }
		private boolean outOfParentBound(float x,float y)
		{
			// The icon must lie fully inside the parent: for an 800-wide parent and a width of
			// 100, x may run from 0 to 700.
			return !(x>=0 && layoutParams.width + x <= parentWidth && y >=0 && layoutParams.height + y<=parentHeight);
		}
		 @Override
		    public void onLongPress(MotionEvent e) {
		 }

		    @Override
		    public boolean onDown(MotionEvent e) {
		    	return true;
			}

		    @Override
		    public boolean onFling(MotionEvent e1, MotionEvent e2,
		    		float velocityX, float velocityY) {
		    	return false;	
		    }

		    @Override
		    public boolean onScroll(MotionEvent e1, MotionEvent e2,
		    		float distanceX, float distanceY) {
		    	return true;
		    }

		    @Override
		    public void onShowPress(MotionEvent e) {
		    }
		    public boolean onSingleTapConfirmed(MotionEvent e) {
		        
				
              return false;

		    }
		    @Override
		    public boolean onSingleTapUp(MotionEvent e) {
		 			 		  
			 final String functionName="MoveListener.onSingleTapUp";
			 DebugMessage.informationLog(DEV, functionName, "current play=" + Main.controller.mediaPlayController.currentFileName() +
					 					"  click play=" + XFileName);
				
				 	  // The current name is read before stop and reset, which the comparison below
				 	  // relies on.
				 	  String pauseFileName = Main.controller.mediaPlayController.currentFileName();					
					  if(Main.controller.mediaPlayController.SoundPlayer.isPlaying())
					  {	
						    Main.controller.mediaPlayController.SoundPlayer.stop();
						    
						    Main.controller.mediaPlayController.SoundPlayer.reset();
						 
					      // tapping the memo that is playing only stops it
					      if(!pauseFileName.equals(XFileName)){
					    	Main.controller.mediaPlayController.loadSound(XFileName);
					    	Main.controller.mediaPlayController.playSound(false);
					      }
					  }
					  else
					    {
					    	Main.controller.mediaPlayController.loadSound(XFileName);
					    	Main.controller.mediaPlayController.playSound(false);
					    }
					    return false;
				
		    }
				
	}

}
