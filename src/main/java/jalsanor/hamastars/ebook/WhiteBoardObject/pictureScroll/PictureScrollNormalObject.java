/*
 * Shows one or more images in a scrolling strip, with full-screen toggling, a tap-to-zoom dialog
 * and scroll and mode mirroring to other screens. parseXml loads each image asynchronously through
 * LoadImage into a LinearLayout inside an inner horizontal or vertical scroll view, chosen by
 * Orientation. Touches go first to touchEventAction for page turning, edit-mode drag and pinch,
 * and scroll reporting; unconsumed events reach a GestureDetector. fullScreen and origin move the
 * same scroll view between this object and the controller's full-screen view, keeping the offset
 * proportional. sendSynMessage broadcasts changes and startSync replays them.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ActionObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class PictureScrollNormalObject extends PictureScrollObjectBase implements ScaleAbleObject,ReleaseAbleObject,SyncAbleObject,WhiteboardObject, ActionObject{
	final String DEV = "PictureScrollNormalObject";
	/**
	 * Count of entries in XFileNameList when the list form is used; it stays 1 for a single image.
	 */
	int totalPicNum = 1;
	/**
	 * Only the scroll view matching Orientation is created by parseXml, so code that picks one by
	 * Orientation relies on parseXml having built that one first.
	 */
	private InnerHorizontalScrollView horizontalScrollView;
	private InnerScrollView scrollView;

	public PictureScrollNormalObject(Context _context)
	{
		super(_context);
		// pictureScrollObject keeps a reference to this instance so anonymous and inner classes
		// can add and remove the scroll view on the object rather than on themselves.
		context = _context;
		pictureScrollObject = this;
	}
	private PictureScrollNormalObject pictureScrollObject;

	@Override
	public void parseXml()
	{
		super.parseXml();
		String functionName = "parseXml";
		// The size is read from bigPicXFileName before either branch runs, so it is taken even
		// when the images come from XFileNameList.
		originalImageSize = Main.loader.getImageSize(bigPicXFileName);
		// List form: every entry becomes its own image view, added in order to the strip; an entry
		// whose view comes back null is skipped, while totalPicNum still counts it.
		if(useXFileNameList)
		{
			ImageList = new ArrayList<PictureObjectImageView>();
			DebugMessage.informationLog("PictureScrollNormalObject", functionName, "useXFileNameList");
			if(Orientation.equals("horizontal"))
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			else
				linearLayout.setOrientation(LinearLayout.VERTICAL);
			totalPicNum = XFileNameList.size();
			for(int i = 0;i < XFileNameList.size();i++)
			{
				PictureObjectImageView Image;
				if(Orientation.equals("horizontal"))
				{
					// Both branches pass the object's current width and height; LoadBitmapTask
					// later keeps only the height for a horizontal strip and only the width for a
					// vertical one.
					Image = LoadImage(XFileNameList.get(i),layoutParams.width,layoutParams.height);
				}else{
					Image = LoadImage(XFileNameList.get(i),layoutParams.width,layoutParams.height);
				}
				if(Image!=null)
				{
					ImageList.add(Image);
					linearLayout.addView(Image);
				}
			}
			if(Orientation.equals("horizontal"))
			{
				horizontalScrollView = new InnerHorizontalScrollView(context);
				RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				horizontalScrollView.setLayoutParams(scrollParams);
				horizontalScrollView.addView(linearLayout);
				horizontalScrollView.setHorizontalFadingEdgeEnabled(false);
				addView(horizontalScrollView);
			}else{
				scrollView = new InnerScrollView(context);
				RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				scrollView.setLayoutParams(scrollParams);
				scrollView.setVerticalFadingEdgeEnabled(false);
				scrollView.addView(linearLayout);
				addView(scrollView);
			}
		}else{
			// Single-image form: the path comes from setPath or, if none was set, from the
			// XFileName attribute, and detailPath starts as that same file.
			if(path == null)
			{
				if(attributeDictionary.get("XFileName").toString().equals("") || attributeDictionary.get("XFileName").toString() == null)
				{
					DebugMessage.informationLog("PictureScrollNormalObject", functionName,"no XFileName path");
				}else{
					path = attributeDictionary.get("XFileName").toString();
					detailPath = attributeDictionary.get("XFileName").toString();
					Image = LoadImage(attributeDictionary.get("XFileName").toString(),layoutParams.width,layoutParams.height);
				}
			}
			// Unlike the list form, this form attaches NormalOnTouchListener to the scroll view.
			// That listener reads detail and link data from the view's tag before gestures run.
			if(Image!=null)
			{
				DebugMessage.informationLog("PictureScrollNormalObject", functionName,"path by PictureScroll");
				if(Orientation.equals("horizontal"))
				{
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					horizontalScrollView = new InnerHorizontalScrollView(context);
					RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					horizontalScrollView.setLayoutParams(scrollParams);
					linearLayout.addView(Image);
					horizontalScrollView.addView(linearLayout);
					horizontalScrollView.setHorizontalFadingEdgeEnabled(false);
					horizontalScrollView.setOnTouchListener(new NormalOnTouchListener());
					addView(horizontalScrollView);
				}else
				{
					linearLayout.setOrientation(LinearLayout.VERTICAL);
					scrollView = new InnerScrollView(context);
					// The vertical single-image view fills its parent, while the other scroll
					// views created here wrap their content.
					RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
					scrollView.setLayoutParams(scrollParams);
					linearLayout.addView(Image);
					scrollView.setVerticalFadingEdgeEnabled(false);
					scrollView.addView(linearLayout);
					scrollView.setOnTouchListener(new NormalOnTouchListener());
					addView(scrollView);
				}
			}
		}
		// The scroll view for the current Orientation exists only if it was built above.
		if(!isScrollBarShowEnable)
		{
			if(Orientation.equals("horizontal")){
				if(horizontalScrollView != null)horizontalScrollView.setHorizontalScrollBarEnabled(false);
			}else{
				if(scrollView != null)scrollView.setVerticalScrollBarEnabled(false);
			}
		}
	}
	public void MoveToEnd()
	{
		// The work is queued on the handler so the scroll runs on the thread that owns the
		// handler, after any pending layout messages.
		handler.sendEmptyMessage(2);
	}
	public void setPath(final String path)
	{
		this.path = path;
	}
	/**
	 * Message 1 reapplies the saved posX and posY after fullScreen has re-parented the scroll
	 * view. Message 2 jumps to the right end of a horizontal strip whose MoveDirection is "right",
	 * or to the bottom when MoveDirection is "down".
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			String functionName = "handler";
			switch(msg.what)
			{
			case 1:
				if(Orientation.equals("horizontal"))
					horizontalScrollView.scrollTo((int)posX,(int)posY);
				else
					scrollView.scrollTo((int)posX,(int)posY);
				DebugMessage.informationLog("PictureScrollNormalObject", functionName,"currentPage : handler scroll to "+posX+" "+posY);
				break;
			case 2:
				if(Orientation.equals("horizontal")&&MoveDirection.equals("right"))
				{
					// fullScroll is posted to the view so it runs after the view's next layout
					// pass, when the content width is known.
					horizontalScrollView.post(new Runnable() {                 
						@Override
						public void run() {
							horizontalScrollView.fullScroll(ScrollView.FOCUS_RIGHT);
						}
					});
				}
				else if(MoveDirection.equals("down"))
				{
					scrollView.post(new Runnable() {                 
		                 @Override
		                 public void run() {
		                     scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		                 }
				    });
				}
				break;
			}
			return true;
		}
	});
	/**
	 * Returns the image view at once and fills it later from a background task, so callers can add
	 * it to the layout before the bitmap exists.
	 */
	public PictureObjectImageView LoadImage(Object obj,int w,int h)
	{	
		PictureObjectImageView PImage = new PictureObjectImageView(context);
  		LoadBitmapTask task = new LoadBitmapTask();
  		task.PImage = PImage;
  		String path = null;
  		// With detail enabled, obj is expected to be an attribute map: XFileName wins over
  		// ImagePath. If neither key is present, path stays null. A non-map obj throws
  		// ClassCastException and falls back to its string form.
  		if(Config.isPictureScrollDetailEnable)
  		{
  			try
  			{
  				if(((HashMap)obj).containsKey("XFileName"))
  			  	{
  					path = ((HashMap)obj).get("XFileName").toString();
  			  	}else if(((HashMap)obj).containsKey("ImagePath")){
  			  		path = ((HashMap)obj).get("ImagePath").toString();
  			  	}
  			}
  	  		catch(ClassCastException e){
  	  			path = obj.toString();
  	  		}
  		}else{
  			path = obj.toString();
  		}
  		// detailPath ends up holding the path of the last image requested, so in the list form it
  		// points at the final entry until a touch changes it.
  		detailPath = path;
  		// Width and height travel as strings because the task's parameter type is String.
  		task.execute(path,String.valueOf(w),String.valueOf(h));
  		// The original map is stored on the view so touch handlers can later read detail and link
  		// keys from it.
  		if(Config.isPictureScrollDetailEnable)PImage.setHash(obj);
  		return PImage;
	}
	/**
	 * Loads and resizes a bitmap off the main thread, then hands it to the image view that PImage
	 * points at. PImage must be set before execute.
	 */
	class LoadBitmapTask extends AsyncTask<String, Integer, Bitmap> {
		public PictureObjectImageView PImage;
		String functionName = "LoadBitmapTask";
        @Override
        protected Bitmap doInBackground(String... params) {
        	int w,h;
        	String path = params[0];
        	w = Integer.valueOf(params[1]);
        	h = Integer.valueOf(params[2]);
        	Bitmap bitmap = Main.loader.LoadImage(path);
        	if(bitmap == null)bitmap = null;
        	else{
        		DebugMessage.informationLog("PictureScrollNormalObject", functionName, "path="+path);
            	if(Orientation.equals("horizontal"))
            	{
            		// A horizontal strip keeps every image at height h and scales width to match.
            		// For example, an 800x600 bitmap with h = 300 becomes 400x300. A vertical
            		// strip instead fixes the width at w.
            		bitmap = BitmapOperation.createScaledBitmap(bitmap,bitmap.getWidth()*h/bitmap.getHeight(),h, true);
            	}
            	else bitmap = BitmapOperation.createScaledBitmap(bitmap,w,bitmap.getHeight()*w/bitmap.getWidth(), true);
            	DebugMessage.informationLog("PictureScrollNormalObject", functionName,"LoadImage bitmap.getWidth()="+bitmap.getWidth()+" bitmap.getHeight()="+bitmap.getHeight());
        	}
    		return bitmap;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }
        @Override
        protected void onPostExecute(Bitmap result) {
        	// A failed load leaves the image view empty and skips rescaling.
        	if(result!=null){
        		takeImageSize(PImage, result);
        		PImage.setImage(result);
        		// Rescaling after each arrival lets the new bitmap's proportions take part in the
        		// image size, since takeImageSize runs just before.
        		reScalingImage(currentWidth,currentHeight);
			}
        }

        @Override
        protected void onPreExecute() { 

        }
        @Override
        protected void onCancelled() {

        }
    }
	
	/**
	 * Hides the page container and moves the scroll view into the full-screen view. The object's
	 * box is enlarged uniformly until it touches the screen's width or height, then centered.
	 */
	public void fullScreen()
	{
		String functionName = "fullScreen";
		
		DebugMessage.functionLog("PictureScrollNormalObject", functionName);
		
		Main.controller.motherBoardContainer.setVisibility(GONE);
		Main.controller.fullScreenView.setVisibility(VISIBLE);
		int width = Config.ScreenWidth;
		int height;
		// On tablets the system bar height is taken off the usable height.
		if(Config.platForm == GlobalSetting.PlatForm.Tablet){
			height = Config.ScreenHeight - Config.systemBarHeight;
		}else{
			height = Config.ScreenHeight;
		}
		
		RelativeLayout.LayoutParams originParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		originParams.width = layoutParams.width;
		originParams.height = layoutParams.height;
	
		originParams.leftMargin = layoutParams.leftMargin;
		originParams.topMargin = layoutParams.topMargin;
		
		// Example: a 400x300 object on a 1280x800 screen gives scaleX 3.2 and scaleY about 2.67.
		// The smaller value is used, so the box becomes 1066x800 with left margin 107 and top
		// margin 0.
		float scaleX = (float)width / (float)layoutParams.width;
		float scaleY = (float)height /(float)layoutParams.height;
		
		float scale = Math.min(scaleX, scaleY);
		
		int tempWidth = (int)((float)originParams.width * scale);
		int tempHeight = (int)((float)originParams.height * scale);
		
		originParams.width = tempWidth;
		originParams.height = tempHeight;
		
		originParams.topMargin = (height-tempHeight)/2;
		originParams.leftMargin = (width-tempWidth)/2;
		
		// posX and posY are fields, so the offset saved here is also what handler message 1 and
		// detectScroll later use.
		posX = 0;
		posY = 0;
		if(Orientation.equals("horizontal"))
		{
			posX = horizontalScrollView.getScrollX();
			// The images are resized to the new box before the offset is scaled, using the same
			// width-to-height ratio as reScalingImage.
			ImageParams.width = (int) ((float)(originParams.height)*imageScaleRateWH);
			ImageParams.height = originParams.height;
		}else{
			posY = scrollView.getScrollY();
			ImageParams.height = (int) ((float)(originParams.width)*imageScaleRateHW);
			ImageParams.width = originParams.width;
		}
		DebugMessage.informationLog("PictureScrollNormalObject", functionName, "pre posX="+posX);
		
		if(useXFileNameList)
		{
			for(int a = 0;a<ImageList.size();a++)
			{
				ImageList.get(a).reScaling(ImageParams.width, ImageParams.height);
			}
		}else{
			if(Image!=null)
			{
				Image.reScaling(ImageParams.width, ImageParams.height);
			}
		}
		if(Orientation.equals("horizontal"))
		{
			// The offset grows by the same ratio as the box, so the same part of the strip stays
			// in view. With the numbers above, 100 px becomes about 266 px.
			posX *= (float)originParams.width / layoutParams.width;
			pictureScrollObject.removeView(horizontalScrollView);
			Main.controller.fullScreenView.addView(horizontalScrollView,originParams);
			horizontalScrollView.scrollTo((int)posX,(int)posY);
			horizontalScrollView.invalidate();
			DebugMessage.informationLog("PictureScrollNormalObject", functionName,"post posX="+(int)(posX*((float)originParams.width / layoutParams.width))+" "+horizontalScrollView.getScrollX());
		}else{
			posY *= (float)originParams.height /layoutParams.height;
			pictureScrollObject.removeView(scrollView);
			Main.controller.fullScreenView.addView(scrollView,originParams);
			scrollView.scrollTo((int)posX,(int)posY);
			scrollView.invalidate();
		}
		Main.controller.fullScreenView.childObject = this;
		videoFullScreenMode = GlobalSetting.VideoFullScreenMode.fullScreenLevelOne;
		// scrollTo right after addView can be lost before the new layout happens, so the offset is
		// applied again 100 ms later.
		handler.sendEmptyMessageDelayed(1, 100);
	}
	/**
	 * After 300 ms, snaps to a page start and sends the offset as a fraction of the content size.
	 */
	public void detectScroll()
	{
		new Handler().postDelayed(new Runnable() {
		    public void run() {
		    	// The snapped offset is sent as a fraction of the content length, which startSync
		    	// multiplies back by the receiver's own content size.
		    	if(Orientation.equals("horizontal"))
				{
					horizontalScrollView.smoothScrollTo(calculateScroll((int) posX,0), 0);
					sendSynMessage("SCROLLTO:"+(double)calculateScroll((int) posX,0)/(double)horizontalScrollView.getChildAt(0).getWidth()+";"+0);
		    	}else{
		    		scrollView.smoothScrollTo(0, calculateScroll(0,(int) posY));
		    		sendSynMessage("SCROLLTO:"+0+";"+(double)calculateScroll(0,(int) posY)/(double)scrollView.getChildAt(0).getHeight());
		    	}
		    }
		}, 300);
	}
	
	/**
	 * Reverses fullScreen: shows the page again, resizes the images to the object's own box and
	 * returns the scroll view to this object. The offset is divided by the full-screen box size it
	 * was measured in.
	 */
	public void origin()
	{
		Main.controller.motherBoardContainer.setVisibility(VISIBLE);
		Main.controller.fullScreenView.setVisibility(GONE);
		
		int posX = 0;
		int 	posY = 0;
		RelativeLayout.LayoutParams originParams;
		if(Orientation.equals("horizontal"))
		{
			// The scroll view's current layout params are still the full-screen box that
			// fullScreen set, and they are used as the divisor for the offset.
			originParams = (RelativeLayout.LayoutParams)horizontalScrollView.getLayoutParams();
			posX = horizontalScrollView.getScrollX();
			ImageParams.width = (int) ((float)((layoutParams.height))*imageScaleRateWH);
			ImageParams.height = layoutParams.height;
		}else{
			originParams = (RelativeLayout.LayoutParams)scrollView.getLayoutParams();
			posY = scrollView.getScrollY();
			ImageParams.height = (int) ((float)(layoutParams.width)*imageScaleRateHW);
			ImageParams.width = layoutParams.width;
		}
		if(useXFileNameList)
		{
			for(int a = 0;a<ImageList.size();a++)
			{
				ImageList.get(a).reScaling(ImageParams.width, ImageParams.height);
			}
		}else{
			if(Image!=null)
			{
				Image.reScaling(ImageParams.width, ImageParams.height);
			}
		}
		if(Orientation.equals("horizontal"))
		{
			// Example: an offset of 266 in a 1066-wide box with a 400-wide object becomes 99 px.
			posX = (int)((float)posX * layoutParams.width / originParams.width);
			Main.controller.fullScreenView.removeView(horizontalScrollView);
			pictureScrollObject.addView(horizontalScrollView,new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			horizontalScrollView.scrollTo(posX,posY);
			horizontalScrollView.invalidate();
		}else{
			posY = (int)((float)posY * layoutParams.height / originParams.height);
			Main.controller.fullScreenView.removeView(scrollView);
			pictureScrollObject.addView(scrollView,new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			scrollView.scrollTo(posX, posY);
			scrollView.invalidate();
		}
		videoFullScreenMode = GlobalSetting.VideoFullScreenMode.origin;
	}
	/**
	 * Snaps only against the first page, since the loop runs for i = 0 only. If half the object
	 * size plus the offset lies strictly between 0 and the object size, the result is 0; otherwise
	 * the offset is returned unchanged. For example, width 400 and x 150 gives 350, which snaps to
	 * 0, while x 250 gives 450 and stays 250.
	 */
	int calculateScroll(int x,int y)
	{
		int width = layoutParams.width;
		int height = layoutParams.height;
		if(Orientation.equals("horizontal")){
	    	for(int i = 0;i<1;i++)
	    	{
	    		if((width/2+x)>i*width&&(width/2+x)<(i+1)*width)
	    		{
	    			x = i*width;
	    		}
	    	}
    	}else{
    		for(int i = 0;i<1;i++)
    		{
    			if((height/2+y)>i*height&&(height/2+y)<(i+1)*height)
    			{
    				y = i*height;
    			}
    		}
    		return y;
    	}
    	return x;
	}
	@Override
	public void reScaling(int ParentWidth,int ParentHeight)
	{
		// The base class resizes the object first, so reScalingImage sees the updated
		// layoutParams.
		super.reScaling(ParentWidth,ParentHeight);
		reScalingImage(ParentWidth,ParentHeight);
		
		requestLayout();
	}
	public void setScrollParams(RelativeLayout.LayoutParams params)
	{
		if(Orientation.equals("horizontal"))
		{
			horizontalScrollView.setLayoutParams(params);
		}else{
			scrollView.setLayoutParams(params);
		}
	}
	/**
	 * Same sizing rule as reScalingImage, but it is measured against the given params instead of
	 * the object's own layoutParams.
	 */
	public void reScalingImageByParams(RelativeLayout.LayoutParams params)
	{
		if(Orientation.equals("horizontal"))
		{
			ImageParams.width = (int) ((float)((params.height))*imageScaleRateWH);
			ImageParams.height = params.height;
		}else{
			ImageParams.height = (int) ((float)(params.width)*imageScaleRateHW);
			ImageParams.width = params.width;
		}
		if(useXFileNameList)
		{
			for(int a = 0;a<ImageList.size();a++)
			{
				ImageList.get(a).reScaling(ImageParams.width, ImageParams.height);
			}
		}else{
			if(Image!=null)
			{
				Image.reScaling(ImageParams.width, ImageParams.height);
			}
		}
	}
	/**
	 * Sizes every image from the object's layoutParams. A horizontal strip takes the object's
	 * height and a width of height times imageScaleRateWH; a vertical strip takes the object's
	 * width and a height of width times imageScaleRateHW.
	 */
	public void reScalingImage(int ParentWidth,int ParentHeight)
	{
		String functionName = "reScalingImage";
		if(Orientation.equals("horizontal"))
		{
			ImageParams.width = (int) ((float)((layoutParams.height))*imageScaleRateWH);
			ImageParams.height = layoutParams.height;
		}else{
			ImageParams.height = (int) ((float)(layoutParams.width)*imageScaleRateHW);
			ImageParams.width = layoutParams.width;
		}
		if(useXFileNameList)
		{
			for(int a = 0;a<ImageList.size();a++)
			{
				ImageList.get(a).reScaling(ImageParams.width, ImageParams.height);
			}
		}else{
			if(Image!=null)
			{
				Image.reScaling(ImageParams.width, ImageParams.height);
			}
		}
		DebugMessage.informationLog("PictureScrollNormalObject", functionName,"reScaling Image width="+ImageParams.width+" height="+ImageParams.height);
	}

	Dialog dialog;
	/**
	 * Opens a title-less dialog showing detailPath; a tap on the picture closes it. Both the
	 * opening and the closing are sent as book-sync messages. Nothing happens when detailPath is
	 * null or empty.
	 */
	public void showPictureDialog()
	{
		String functionName = "showPictureDialog";
		DebugMessage.informationLog("PictureScrollNormalObject", functionName,"showPictureDialog detailPath="+detailPath);
		if(detailPath!=null&&!detailPath.equals(""))
		{
			sendBookSyncMessage("TAP_ZOOM:"+detailPath);
			dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Because the dialog is not cancelable, the image's click listener is the way it is
			// closed here, or a TAP_ZOOM_CLOSE message through startSync.
			dialog.setCancelable(false);
			ImageView imgView = new ImageView(context);
			imgView.setTag(dialog);
			imgView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((Dialog)v.getTag()).cancel();
					sendBookSyncMessage("TAP_ZOOM_CLOSE");
				}
			});
			Bitmap bitmap = Main.loader.LoadImage(detailPath);
			// If the image cannot be loaded, the dialog has been created but is never shown,
			// although the open message was already sent.
			if(bitmap == null)return;
			Bitmap b;
			// A non-zero detail scale sizes the picture relative to the object's current size.
			// Otherwise the bitmap is shown at its loaded size. The source bitmap is recycled only
			// after a scaled copy has been made.
			if(detailScaleW!=0&&detailScaleH!=0)
			{
				b = Bitmap.createScaledBitmap(
				bitmap, 
				(int)(detailScaleW*currentWidth), 
				(int)(detailScaleH*currentHeight), 
				true);
				bitmap.recycle();
			}else{
				b = bitmap;
			}
			if(b==null)return;
			imgView.setImageBitmap(b);
			Window window = dialog.getWindow();
			window.setContentView(imgView);
			dialog.show();
		}
	}
	
	/**
	 * Toggles between normal and full-screen mode based on videoFullScreenMode, updates the
	 * controller's flag, and announces the new mode to synced screens.
	 */
	public void doubleTapEvent() {
		if(videoFullScreenMode == GlobalSetting.VideoFullScreenMode.origin)
		{
			Main.controller.videoFullscreenMode = true;
			fullScreen();
			sendSynMessage("FULLSCREEN_MODE");
		}else if(videoFullScreenMode == GlobalSetting.VideoFullScreenMode.fullScreenLevelOne)
		{
			Main.controller.videoFullscreenMode = false;
			origin();
			sendSynMessage("NORMAL_MODE");
		}
	}
	@Override
	public void release() 
	{
		String functionName = "release";
		DebugMessage.functionLog("PictureScrollNormalObject", functionName);
	}

	@Override
	protected boolean singleTapAction(MotionEvent e) {
		if(horizontalScrollView!=null)
		{
			horizontalScrollPosition = horizontalScrollView.getScrollX();
		}
		if(scrollView!=null)
		{
			verticalScrollPosition = scrollView.getScrollY();
		}
		if(super.singleTapAction(e))
		{
			// The zoom dialog opens only when the base class reports that the tap was handled.
			if(Config.isPictureScrollDetailEnable)showPictureDialog();
		}
		return true;
	}
	/**
	 * preStartRawX, preScrollX and sameTimes let touchEventAction detect a finger still moving
	 * while the strip can scroll no further; they reset on each horizontal ACTION_DOWN.
	 */
	float preStartRawX;
	int preScrollX = -1;
	int sameTimes = 0;
	// mode: 0 none, 1 move, 2 zoom, 3 scroll
	private boolean touchEventAction(View thisView,MotionEvent ev)
	{
		String functionName = "touchEventAction";
		
		int action = ev.getAction();
		boolean returnValue = false;
		switch(action & MotionEvent.ACTION_MASK)
		{
		//第一根手指按下
		case MotionEvent.ACTION_DOWN:
			// The outer page scroller is turned off while a finger is down so it does not compete
			// with this strip, and turned back on at ACTION_UP.
			Main.ScrollView.setScrollEnable(false);
			start.set(ev.getRawX(), ev.getRawY());
			lastX = start.x;
			lastY = start.y;
			mode = FLIN;
			@SuppressWarnings("unchecked")
			HashMap<String,Object> hash = (HashMap<String,Object>)thisView.getTag();
			clickInitial(hash);
			if(Orientation.equals("horizontal"))
			{
				preScrollX = -1;
				sameTimes = 0;
				preStartRawX = ev.getRawX();
			}
			
			if(GlobalSetting.isEditBook )
			{
				// In edit mode this records the gap between the raw screen position and the
				// object's own margins, which later zoom steps subtract when placing the object.
				modifypositionX = ev.getRawX() - ev.getX() - iniLeftMargin;
				modifypositionY = ev.getRawY() - ev.getY() - iniTopMargin;
			}
			break;
		case MotionEvent.ACTION_UP:
			Main.ScrollView.setScrollEnable(true);
			mode = NONE;
			if(Orientation.equals("horizontal"))
			{
				// Reports the final offset as a fraction of the content width. For example,
				// scrollX 500 on 2000 px of content sends SCROLLTO:0.25;0.
				int totalWidth = horizontalScrollView.getChildAt(0).getWidth();
				double scaleX = (double)horizontalScrollView.getScrollX()/(double)totalWidth;
				DebugMessage.informationLog("PictureScrollNormalObject", functionName,"handler "+horizontalScrollView.getScrollX()+" "+(double)totalWidth);
				sendSynMessage("SCROLLTO:"+scaleX+";"+ 0 );
			}else{
				int totalHeight = scrollView.getChildAt(0).getHeight();
				double scaleY = (double)scrollView.getScrollY()/(double)totalHeight;
				sendSynMessage("SCROLLTO:"+0+";"+ scaleY );
			}
			if(GlobalSetting.isEditBook )
			{
				// In edit mode the object is fitted back inside its bounds after a drag or zoom,
				// and the result becomes the new base margins.
				autoFitToBound();
				iniLeftMargin = layoutParams.leftMargin;
				iniTopMargin = layoutParams.topMargin;
				thisView.clearAnimation();
			}
			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if(GlobalSetting.isEditBook )
			{
				oldDist = spacing(ev);
				// Two fingers closer than 10 px do not start a zoom, which guards the later
				// division by oldDist.
				if(oldDist > 10f)
				{
					mode = ZOOM;
					currentScaleW = scaleW;
					currentScaleH = scaleH;
					DebugMessage.informationLog(DEV, functionName, "curr="+currentScaleW+", "+currentScaleH);
					midPoint(oldmid, ev);
					
					PointF Outoldmid = new PointF();
					OuttermidPoint(Outoldmid, ev);
				}	
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX;
			int deltaY;
			if(mode == ZOOM)
			{
				DebugMessage.informationLog(DEV, functionName,"ZOOM");
				float newD = spacing(ev);
				// The zoom is the ratio of the current finger spacing to the spacing at the second
				// touch, applied to the sizes saved then. The margins are moved so the midpoint
				// stays under the fingers, and they are also stored as fractions of the parent
				// size.
				scale = newD/oldDist;
				OuttermidPoint(midPoint, ev);
				layoutParams.leftMargin = (int)(midPoint.x -oldmid.x*scale - modifypositionX);
				layoutParams.topMargin =  (int)(midPoint.y -oldmid.y*scale - modifypositionY);
				
				scaleW = currentScaleW * scale;
				scaleH = currentScaleH * scale;
				
				scaleX = (double)layoutParams.leftMargin/(double)parentWidth;
				scaleY = (double)layoutParams.topMargin/(double)parentHeight;
				reScaling( parentWidth, parentHeight);
				
				returnValue = true;
			}else if(mode == FLIN){
				// Page turning applies only to a horizontal strip not shown inside
				// introductionViewVer3.
				if(introductionViewVer3 == null && Orientation.equals("horizontal"))
				{
					if(horizontalScrollView.getScrollX() != preScrollX)
					{
						preScrollX = horizontalScrollView.getScrollX();
						sameTimes = 0;
					}else{
						sameTimes++;
					}
					DebugMessage.informationLog(DEV, functionName, "sameTimes="+sameTimes);
					// After more than five moves in a row with no change in scroll offset, the
					// strip is taken to be at an end. A leftward drag over 50 px from a scrolled
					// strip goes to the next page; a rightward drag over 50 px at offset 0 goes to
					// the previous page.
					if(sameTimes>5)
					{
						DebugMessage.informationLog(DEV, functionName, "preScrollX="+preScrollX+"  dif ="+(preStartRawX - ev.getRawX()));
						if(preScrollX>0&&(preStartRawX - ev.getRawX())>50f)
						{
							Main.controller.nextPageWithCustomBehavior();
							// Returning false here sends the event on to the gesture detector, as
							// do the other non-zoom cases.
							return false;
						}else if((ev.getRawX() - preStartRawX)>50f&&preScrollX==0)
						{
							Main.controller.prevPageWithCustomBehavior();
						}
					}
				}
			}else if(mode == DRAG){
				// DRAG moves the whole object by the finger's change since the last event and
				// saves the new margins as the base for the next step.
				deltaX = (int) (ev.getRawX() - lastX);
				deltaY = (int) (ev.getRawY() - lastY);
				lastX = ev.getRawX();
				lastY = ev.getRawY();
				layoutParams.topMargin += deltaY;
				layoutParams.leftMargin += deltaX;
				iniLeftMargin = layoutParams.leftMargin;
				iniTopMargin = layoutParams.topMargin;
				
				scaleX = (double)layoutParams.leftMargin/(double)parentWidth;
				scaleY = (double)layoutParams.topMargin/(double)parentHeight;
				
				requestLayout();
			}
			break;
			
		}

		return returnValue;
		
	}
	public void setOutXY(double outX,double outY)
	{
		this.outX = outX;
		this.outY = outY;
	}

	public void setImageSection(ImageSection imageSection)
	{
		this.imageSection = imageSection;
	}
	
	
	class InnerHorizontalScrollView extends HorizontalScrollView implements GestureDetector.OnGestureListener,GestureDetector.OnDoubleTapListener{
		
		InnerHorizontalScrollView thisView = this;
		
		public InnerHorizontalScrollView(Context context) {
			super(context);
		}
		
		
		/**
		 * The detector's listener is this scroll view, so scroll, tap and double-tap callbacks
		 * below run for this view.
		 */
		GestureDetector GestureDetector = new GestureDetector(this);
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// Returning false leaves touches with the child images and does not let this view
			// claim a drag from them.
			return false;
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// The framework scrolling in HorizontalScrollView.onTouchEvent is never called here.
			// Scrolling happens only through onScroll below, unless touchEventAction consumes the
			// event first.
			return touchEventAction(thisView,ev) ? true : GestureDetector.onTouchEvent(ev);
		}


		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown is what lets the detector report later scroll and tap
			// events for this gesture.
			return true;
		}


		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}


		@Override
		public void onLongPress(MotionEvent e) {
			String functionName = "InnerScrollView.onLongPress";
			DebugMessage.functionLog(DEV, functionName);
			
			longPressAction(thisView);
		}


		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			
			// The detector's distance is the change since the previous scroll event, so the strip
			// follows the finger one step at a time.
			thisView.scrollBy((int)distanceX, (int)distanceY);
			
			return true;
		}


		@Override
		public void onShowPress(MotionEvent e) {
			
		}


		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			
			String functionName = "InnerHorizontalScrollView.onSingleTapUp";
			DebugMessage.functionLog(DEV, functionName);
						
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Double taps toggle full screen only when PinchZoom is enabled.
			if(PinchZoom)
			{
				doubleTapEvent();
			}
			
			return false;
		}


		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}


		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			
			singleTapAction(e);
			
			return false;
		}
		
	}
	
	/**
	 * Vertical counterpart of InnerHorizontalScrollView with the same touch routing. In edit mode
	 * a single tap also opens the layer editor for this object.
	 */
	class InnerScrollView extends ScrollView implements GestureDetector.OnGestureListener,GestureDetector.OnDoubleTapListener{
		
		InnerScrollView thisView = this;
		
		public InnerScrollView(Context context) {
			super(context);
		}
		
		
		GestureDetector GestureDetector = new GestureDetector(this);
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			return false;
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			return touchEventAction(thisView,ev) ? true : GestureDetector.onTouchEvent(ev);
		}


		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}


		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}


		@Override
		public void onLongPress(MotionEvent e) {
			String functionName = "InnerScrollView.onLongPress";
			DebugMessage.functionLog(DEV, functionName);
			
			longPressAction(thisView);
		}


		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			
			thisView.scrollBy((int)distanceX, (int)distanceY);
			
			return true;
		}


		@Override
		public void onShowPress(MotionEvent e) {
			
		}


		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			
			String functionName = "InnerScrollView.onSingleTapUp";
			DebugMessage.functionLog(DEV, functionName);
			
			if(GlobalSetting.isEditBook )
			{
				
				// Returning false after opening the layer editor reports the tap as not consumed
				// to the detector.
				Main.controller.layerChangeView.setView(pictureScrollObject);
				Main.controller.layerChangeView.setImageSection(imageSection);
				Main.controller.layerChangeView.show();
				
				return false;
			}
			
			return true;
		}


		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if(PinchZoom)
			{
				doubleTapEvent();
			}
			
			return false;
		}


		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}


		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			
			singleTapAction(e);
			return false;
		}
		
	}
	@Override
	public void startSync(String params)
	{
		String functionName = "startSync";
		DebugMessage.informationLog(DEV, functionName,"params="+params);
		// SCROLLTO carries the x and y offsets as fractions of the content length after the prefix
		// of 9 characters. Each fraction is multiplied by this screen's content size, so 0.25 on
		// 1600 px scrolls to 400.
		if(params.indexOf("SCROLLTO:")!=-1)
		{
			String str[] = params.substring(params.indexOf("SCROLLTO:")+9,params.length()).split(";");
			double x = Double.parseDouble(str[0]);
			double y = Double.parseDouble(str[1]);
			if(Orientation.equals("horizontal"))
			{
				int width = horizontalScrollView.getChildAt(0).getWidth();
				horizontalScrollView.scrollTo((int)(width*x),0);
			}else{
				int height = scrollView.getChildAt(0).getHeight();
				DebugMessage.informationLog(DEV, functionName,"scrollView scrollTo " + 0+","+(int)(height*y) );
				scrollView.scrollTo(0,(int)(height*y));
			}
		}else if(params.equals("FULLSCREEN_MODE")){
			// The opposite mode is set first so that doubleTapEvent switches into the mode named
			// by the message.
			videoFullScreenMode = GlobalSetting.VideoFullScreenMode.origin;
			doubleTapEvent();
		}else if(params.equals("NORMAL_MODE")){
			videoFullScreenMode = GlobalSetting.VideoFullScreenMode.fullScreenLevelOne;
			doubleTapEvent();
		}else if(params.indexOf("TAP_ZOOM:")!=-1){
			// The zoom path is taken from the message rather than from local touches, then the
			// same dialog is shown.
			detailPath = params.substring(params.indexOf("TAP_ZOOM:")+9,params.length());
			showPictureDialog();
		}else if(params.equals("TAP_ZOOM_CLOSE") && dialog!=null)
		{
			dialog.cancel();
			dialog = null;
		}
	}
	/**
	 * Sends only when screen sync is enabled and this device is the sender or is observable.
	 * Inside introductionViewVer3 the message is prefixed with the identifier; otherwise it is
	 * prefixed with the page and the identifier.
	 */
	public void sendSynMessage(String params)
	{
		if(Config.screenSynchronousEnable&&(GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender ||
				GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)){
			
			if(introductionViewVer3!=null)
			{
				introductionViewVer3.sendBookSyncMessage(identifier+":"+params);
			}else{
				Main.controller.sendBookSyncMessage(page + "," + identifier + "," + params);
			}
		}
	}
	@Override
	public String getIdentifier() {
		return identifier;
	}
	@Override
	public void startAction() {
		// Starting the object's action scrolls the strip to its end in MoveDirection.
		MoveToEnd();
	}
	@Override
	public void stopAction() {
		
	}
	/**
	 * Attached to the scroll view in the single-image form. Before gestures are processed, it
	 * copies the detail image, its scale, and the linked-object IDs from the view's tag map into
	 * this object.
	 */
	class NormalOnTouchListener implements View.OnTouchListener,GestureDetector.OnGestureListener,GestureDetector.OnDoubleTapListener {
		GestureDetector gestureDetector = new GestureDetector(this);
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if(PinchZoom)
			{
				doubleTapEvent();
			}
			
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			singleTapAction(e);
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning false from onDown means this detector does not claim the gesture. When
			// onTouch returns false, Android still passes the event to the scroll view's own
			// onTouchEvent.
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			String functionName = "NormalOnTouchListener.onLongPress";
			DebugMessage.functionLog(DEV, functionName);
			
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			String functionName = "NormalOnTouchListener.onSingleTapUp";
			DebugMessage.functionLog(DEV, functionName);
			
			return false;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			@SuppressWarnings("unchecked")
			HashMap<String,Object> hash = (HashMap<String,Object>)v.getTag();
			if (hash != null) {
				if(hash.containsKey("DetailXFileName"))
				{
					detailPath = hash.get("DetailXFileName").toString();
					// The detail scale is the bounds size from the tag divided by the object's
					// initial target size. For example, a width of 600 against 400 gives 1.5, and
					// showPictureDialog multiplies that by the current width.
					detailScaleW = Double.valueOf(hash.get("BoundaryPoint.Bounds.Size.Width").toString())/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
					detailScaleH = Double.valueOf(hash.get("BoundaryPoint.Bounds.Size.Height").toString())/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
				}else{
					// Without a detail file, the plain image is zoomed, and the zero scales make
					// showPictureDialog keep the loaded size.
					detailPath = hash.get("XFileName").toString();
					detailScaleW = 0;
					detailScaleH = 0;
				}
				// Each optional link ID resets to empty and disabled when absent, so values from a
				// previous touch do not carry over.
				if(hash.containsKey("AdditionalFileObjectID"))
				{
					AdditionalFileObjectID = hash.get("AdditionalFileObjectID").toString();
					AdditionFileEnable = true;
				}else{
					AdditionalFileObjectID = "";
					AdditionFileEnable = false;
				}
				if(hash.containsKey("IntroductionObjectID"))
				{
					IntroductionObjectID = hash.get("IntroductionObjectID").toString();
					IntroductionEnable = true;
				}else{
					IntroductionObjectID = "";
					IntroductionEnable = false;
				}
			}
			return gestureDetector.onTouchEvent(event);
		}
		
	}  
}
