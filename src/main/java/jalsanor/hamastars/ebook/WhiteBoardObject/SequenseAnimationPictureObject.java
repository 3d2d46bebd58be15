/*
 * Shows a looping frame-by-frame animation built from a list of images inside a bounded area of a
 * whiteboard page. Call setAttributeDictionary first, then intital, which stores the parent size
 * and calls parseXml. parseXml turns the bounds into fractions of InitialTargetSize and reads the
 * per-frame duration. It then creates the AnimationDrawable, loads every frame synchronously
 * through Main.loader, and applies the layout. startAnimation installs the drawable as the
 * background and posts its start to the view's queue. release recycles the frame bitmaps, so the
 * animation should not be shown after it.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.AnimationObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class SequenseAnimationPictureObject extends RelativeLayout implements ScaleAbleObject, ReleaseAbleObject, AnimationObject, WhiteboardObject
{
	final String DEV = "SequenseAnimationPictureObject";
	
	public String FormatterType;
	protected HashMap<String, Object> attributeDictionary;
	public RelativeLayout.LayoutParams layoutParams;
	RelativeLayout.LayoutParams proLayoutInverse;
	
	BitmapDrawable bitmapDrawable2[];
	AnimationDrawable animationDrawable;
	Bitmap frameBitmaps[];
	ProgressBar progressBarInverse;
	
	public int parentWidth = 0;
	public int parentHeight = 0;
	public int loopIndex = 0;
	
	/**
	 * Seconds per frame. parseXml replaces this default, and loadImage multiplies it by 1000 to
	 * get the millisecond frame duration.
	 */
	public double AnimationDuration = Double.MAX_VALUE;
	
	public int sliceIndex;
	public String procdureSliceType;
	public boolean isAnimation = false;
	public boolean threadFlag = true;
	public boolean alreadyLoad_Complete = false;
	int size;
	/**
	 * Bounds expressed as fractions of InitialTargetSize, kept so reScaling can rebuild pixel
	 * values for any parent size.
	 */
	private double scaleX, scaleY, scaleW, scaleH;
	private Thread loadImageThread = new Thread()
	{
		public void run()
		{
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			loadImage();
		}
	};
	Context context;
	/**
	 * Points at this view; startAnimation uses it to set the background and to post the Starter.
	 */
	private SequenseAnimationPictureObject rotationImageObject;
	public SequenseAnimationPictureObject(Context context)
	{
		super(context);
		this.context = context;
		rotationImageObject = this;
	}
	public void setAttributeDictionary(HashMap<String, Object> d)
	{
		this.attributeDictionary = d;
	}
	public void intital(int width, int height)
	{
		this.parentWidth = width;
		this.parentHeight = height;
		parseXml();
	}
	public void parseXml()
	{
		String DEV = "parseXml";
		DebugMessage.informationLog(this.DEV, DEV, "load SequenseAnimationPictureObject id=" + attributeDictionary.get("Identifier").toString());
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Example: Location.X 200 with InitialTargetSize.Width 1000 gives scaleX 0.2, so an
		// 800-pixel parent gives leftMargin 160. The other three fractions are computed the same
		// way.
		scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		layoutParams.leftMargin = (int)(parentWidth * scaleX);
		layoutParams.topMargin = (int)(parentHeight * scaleY);
		layoutParams.width = (int)(parentWidth * scaleW);
		layoutParams.height = (int)(parentHeight * scaleH);
		
		// Example: a value of 0.1 makes each frame last 100 ms.
		AnimationDuration = Double.parseDouble(attributeDictionary.get("AnimationDuration").toString());
		DebugMessage.informationLog(this.DEV, DEV, "AnimationDuration = " + AnimationDuration);
		
		// The drawable must exist before loadImage, which adds a frame to it for each list entry.
		animationDrawable = new AnimationDrawable();
		// The layout width and height are computed above because loadImage passes them to
		// Main.loader as the decode size.
		loadImage();
		
		setLayoutParams(layoutParams);
	}
	
	private void loadImage()
	{
		String DEV = "loadImage";
		
		ArrayList<Object> SequenseAnimationPictureList = (ArrayList<Object>)attributeDictionary.get("SequenseAnimationPictureList");
		// An empty list leaves zero frames, so the drawable has nothing to show.
		size = SequenseAnimationPictureList.size();
		frameBitmaps = new Bitmap[size];
		
		String ImagePath;
		String preName;
		String extendName;
		int numberOfContents=0;
		for(int i = 0; i < size; i++)
		{
			HashMap<String, Object> sequenseAnimationPicture = (HashMap<String, Object>)SequenseAnimationPictureList.get(i);
			ImagePath = Config.getTargetDirectoryPath()+"/Resource/"+sequenseAnimationPicture.get("XfileName").toString();
			preName = ImagePath.substring(0,ImagePath.lastIndexOf("."));
			extendName = ImagePath.substring(ImagePath.lastIndexOf(".")+1, ImagePath.length());
			
			if(extendName.equals("jpg")||extendName.equals("png"))
			{
				if(!Config.resourceIsSingleBook||Config.apkExpansionFilesEnable)
					ImagePath = preName + ".dat";
			}
			
			try
			{
				// The loader receives the bare XfileName plus the target width and height of the
				// view.
				Bitmap loadedBitmapTmp = Main.loader.LoadImage(sequenseAnimationPicture.get("XfileName").toString(), layoutParams.width, layoutParams.height);
				if(loadedBitmapTmp==null)
				{
					DebugMessage.informationLog(this.DEV, DEV, "bitmap===null  i="+i);
					frameBitmaps[i] = null;
				}
				else
				{
					frameBitmaps[i] = loadedBitmapTmp;
					numberOfContents++;
				}
				animationDrawable.addFrame(new BitmapDrawable(frameBitmaps[i]), (int)(AnimationDuration * 1000));
			}
			catch(OutOfMemoryError e)
			{
				DebugMessage.errorLog(this.DEV, DEV, "OutOfMemoryError = "+e.toString());
				sendMyMessage("Load_Failed", 0);
				break;
			}
		}
		// Makes the animation loop instead of stopping on the last frame.
		animationDrawable.setOneShot(false);
		// This is set even when loading broke off with an OutOfMemoryError.
		alreadyLoad_Complete = true;
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread. Only a Load_Complete
	 * message changes state; other messages are ignored.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if(msg.getData().get("data").toString().equals("Load_Complete"))
			{
				alreadyLoad_Complete = true;
			}
			else if(msg.getData().get("data").toString().equals("ChangeBackground"))
			{
				
			}
		}
	};
	/**
	 * Wraps the text under the key data, which is the key handleMessage reads, and queues it after
	 * the given delay.
	 */
	private void sendMyMessage(String info, long delayMillis)
	{
		final Message message = new Message();
		Bundle data = new Bundle();
		data.putString("data", info);
		message.setData(data);
		handler.sendMessageDelayed(message, delayMillis);
	}
	
	public void reScaling(int parentWidth, int parentHeight)
	{
		layoutParams.leftMargin = (int)(parentWidth * scaleX);
		layoutParams.topMargin = (int)(parentHeight * scaleY);
		layoutParams.width = (int)(parentWidth * scaleW);
		layoutParams.height = (int)(parentHeight * scaleH);

		if(proLayoutInverse != null)
		{
			// Centers the progress indicator around the middle of the view. Example: a height of
			// 200 gives topMargin 75.
			proLayoutInverse.topMargin = layoutParams.height/2-25;
			proLayoutInverse.leftMargin = layoutParams.width/2-25;
		}
	}
	
	/**
	 * Recycles only the non-null frames. frameBitmaps is created in loadImage, so parseXml must
	 * have run before this.
	 */
	public void release()
	{
		threadFlag = false;
		for(int i=0; i<frameBitmaps.length;i++)
		{
			if(frameBitmaps[i]!=null)
				frameBitmaps[i].recycle();
		}
	}
	
	/**
	 * Ignores animationDirection. Setting the background must come before the post, so that
	 * Starter starts the drawable already attached to this view.
	 */
	public void startAnimation(String animationDirection)
	{
		rotationImageObject.setBackgroundDrawable(animationDrawable);

		rotationImageObject.post(new Starter());
	}
	class Starter implements Runnable {
        public void run() {
        	animationDrawable.start();
        }
    };
	public void startGroupAnimation(String groupID)
	{
		
	}
	public void stopAnimation()
	{
		
	}
	/**
	 * Always returns false, even while the drawable is running.
	 */
	public boolean isAnimating()
	{
		return false;
	}
	
	public String getIdentifier()
	{
		return attributeDictionary.get("Identifier").toString();
	}
	public int getLayerIndex()
	{
		int index = 0;
		if(attributeDictionary.containsKey("LayerIndex")) index = Integer.parseInt(attributeDictionary.get("LayerIndex").toString());
		return index;
	}
}
