/*
 * A draggable whiteboard icon that opens its stored search URL when tapped briefly and opens a
 * keyword-change dialog when long-pressed. All persistent state lives in attributeDictionary: the
 * six-argument initial fills it for a new object, while setAttributeDictionary followed by the
 * two-argument initial loads an existing one, so the map must be set before that initial runs.
 * Position is kept as fractions of the parent size (scaleX, scaleY), which lets reScaling place
 * the view again at any size. getAttribute writes the current margins and parent size back into
 * the map, and hitTest with the delete methods dims the object while an erase area overlaps it.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.websearch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimerTask;
import java.util.UUID;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * 這是白板物件「WebSearchObject」的主類別。
 * this is the main class of the whiteboard object.
 * 實現了白板物件{@link UserCreateObject UserCreateObject} 、{@link WhiteboardObject WhiteboardObject} 和{@link ScaleAbleObject ScaleAbleObject},
 *
 * 長按圖示可修改搜尋關鍵字（SearchKey），點擊圖示則開啟SearchUrl。
 *
 */
public class WebSearchObject extends LinearLayout implements UserCreateObject,
WhiteboardObject, ScaleAbleObject, GestureDetector.OnGestureListener {
	final String DEV = "WebSearchObject";
	private RelativeLayout.LayoutParams layout;
	private LinearLayout.LayoutParams iconImageViewParams = null;
	private ImageView iconImageView=null;
	/**
	 * Default bounds size in pixels, saved in the map and used as the icon's first layout size
	 * until reScaling replaces it with the density-scaled iconSize.
	 */
	private final int width = 74;
	private final int height = 64;
	/**
	 * A touch released within this many milliseconds of ACTION_DOWN counts as a click and opens
	 * the search page.
	 */
	private final int MAX_CLICK_DURATION = 200;
	private long cueViewTimer=2000;
	/**
	 * Raw screen coordinates of the previous touch event; each drag step moves the view by the
	 * difference from them.
	 */
	private float lastX, lastY;
	private int parentWidth, parentHeight;
	
	private PointF centerPoint;
	/**
	 * Icon width and height in pixels after density scaling, before the whiteboard zoom ratio is
	 * applied in reScaling.
	 */
	private int[] iconSize;
	private long actionDownTime;
	WebSearchCueView webSearchCueView;
	Context context;
	WebSearchObject webSearchObject;
	/**
	 * scaleX and scaleY hold the top-left position as a fraction of the parent width and height.
	 */
	private double scaleX, scaleY,scaleH,scaleW;
	PointF start = new PointF();
	GestureDetector GestureDetector;
	private boolean shouldDelete;

	public HashMap<String,Object> attributeDictionary;
	
	ImageSection imageSection;

	/**
	 * Only stores references and creates the gesture detector with this view as listener; no child
	 * views or layout exist until initial is called.
	 */
	public WebSearchObject(Context context,ImageSection imageSection) {
		super(context);
		this.context = context;
		webSearchObject = this;
		this.imageSection = imageSection;
		GestureDetector = new GestureDetector(this);
		shouldDelete = false;
		centerPoint = new PointF();
	}

    public void setAttributeDictionary(HashMap<String, Object> dic){
        this.attributeDictionary=dic;
    }
	
	/**
	 * x and y are taken as the icon's centre, so half the 74x64 size is subtracted; for example
	 * x=100, y=100 stores location (63, 68). Each call also assigns a fresh random Identifier.
	 */
	public void initial(int parentWidth,int parentHeight, int x, int y,String keyword,String url) {
        attributeDictionary = new HashMap<String, Object>();
        attributeDictionary.put("FormatterType","Hamastar.AddIns.Whiteboard.WebSearchObjectFormatter");
        attributeDictionary.put("BoundaryPoint.Bounds.Location.X",x-37);
        attributeDictionary.put("BoundaryPoint.Bounds.Location.Y",y-32);
        attributeDictionary.put("InitialTargetSize.Width",parentWidth);
        attributeDictionary.put("InitialTargetSize.Height",parentHeight);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Width",width);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Height",height);
        attributeDictionary.put("Identifier",UUID.randomUUID().toString());
        attributeDictionary.put("SearchKey",keyword);
        attributeDictionary.put("SearchUrl",url);
        initial(parentWidth,parentHeight);
	}

	/**
	 * Requires the location and InitialTargetSize keys in the map; values are read through
	 * toString and parseDouble, so numbers or numeric strings both work.
	 */
	public void initial(int parentWidth,int parentHeight){

		setOrientation(LinearLayout.HORIZONTAL);
		layout = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Example: location X 63 with initial width 630 gives scaleX 0.1, so a later reScaling
		// with width 1260 puts the left margin at 126.
		this.scaleX=Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		this.scaleY=Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());


		this.scaleW= width/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		this.scaleH= height/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());

		// These margins come straight from the stored location, but the reScaling call at the end
		// recomputes them from the fractions and the sizes passed in.
		layout.leftMargin = (int) Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) ;
		layout.topMargin = (int) Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) ;
		this.iconSize =new int[2];
		Bitmap iconBitmap =LoadAssetsImage.loadBitmap("objectIcon"+ File.separator+"type"+Integer.toString(GlobalSetting.toolBarButtonVersion)+File.separator+"websearch.png") ;
		// Half the bitmap size is multiplied by the DPI ratio divided by 10 and by the device size
		// factor; a 148-pixel-wide bitmap with ratio 10 and factor 1 gives 74. The halving is
		// integer division, so an odd width drops half a pixel.
		this.iconSize[0] =(int)((float)(iconBitmap.getWidth()/2) *CheckDeviceLayout.scaledRatioByDpi()/10f*(float)CheckDeviceLayout.getDeviceSize(context));
		this.iconSize[1] = (int)((float)(iconBitmap.getHeight()/2) *CheckDeviceLayout.scaledRatioByDpi()/10f*(float)CheckDeviceLayout.getDeviceSize(context));
		iconImageView = new ImageView(context);
		iconImageView.setBackgroundDrawable(new BitmapDrawable(iconBitmap));
		iconImageViewParams = new LinearLayout.LayoutParams(width, height);
		addView(iconImageView, iconImageViewParams);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		webSearchCueView = new WebSearchCueView(context);
		webSearchCueView.setParams(params);
        webSearchCueView.setAttributeDictionary(attributeDictionary);
		webSearchCueView.initial(parentWidth,parentHeight);

		addView(webSearchCueView);
		setLayoutParams(layout);

		// Stored before reScaling so that getAttribute later saves them as InitialTargetSize.
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		reScaling(parentWidth, parentHeight);
	}

	@Override
	public void hitTest(Rect area) {
		// Only the icon's rectangle, built from the layout margins and icon size, is tested; the
		// cue view beside it is not. An overlap applies a fixed 0.7 alpha through a zero-length
		// animation that persists, and no overlap removes it.
		shouldDelete = Rect.intersects(area, new Rect(layout.leftMargin, layout.topMargin, layout.leftMargin+iconImageViewParams.width,layout.topMargin+ iconImageViewParams.height));
		if (shouldDelete) {
			AlphaAnimation alpha = new AlphaAnimation(0.7f, 0.7f);
			alpha.setDuration(0); // Make animation instant
			alpha.setFillAfter(true); // Tell it to persist after the animation ends
			this.startAnimation(alpha);
		} else {
			this.clearAnimation();
		}

	}

	@Override
	public boolean deleteAsk() {
		return true;
	}

	@Override
	public boolean shouldDelete() {
		return shouldDelete;
	}

	@Override
	public void cancleDelete() {
		// Clears both the delete flag and the dimming that hitTest applied.
		shouldDelete = false;
		this.clearAnimation();
	}

	@Override
	public void erase() {
		// do nothing
	}

	@Override
	public String getIdentifier() {
		return null;
	}

	@Override
	public int getLayerIndex() {
		// LayerIndex is optional and defaults to 0 when the key is absent.
		return attributeDictionary.containsKey("LayerIndex")?Integer.parseInt(attributeDictionary.get("LayerIndex").toString()):0;
	}

    @Override
    public String getXFileName() {
        return null;
    }

    @Override
    public void setXFileName(String xFileName) {

    }

    @Override
	public HashMap<String, Object> getAttribute() {
        // Saves the current margins and parent size, so reloading through initial yields the same
        // fractions and thus the position the user dragged to.
        attributeDictionary.put("BoundaryPoint.Bounds.Location.X",layout.leftMargin);
        attributeDictionary.put("BoundaryPoint.Bounds.Location.Y",layout.topMargin);
        attributeDictionary.put("InitialTargetSize.Width",parentWidth);
        attributeDictionary.put("InitialTargetSize.Height",parentHeight);
        return attributeDictionary;
	}

    /**
     * 設定SearchUrl。
     * set the SearchUrl.
     *
     * @param SearchUrl SearchUrl。
     */
    public void setSearchUrl(String SearchUrl) {
        attributeDictionary.put("SearchUrl",SearchUrl);
    }

    /**
     * 設定搜尋關鍵字。
     * set the searchKey.
     *
     * @param searchKey 搜尋關鍵字。
     */
    public void setName(String searchKey) {
        // The cue view is asked to refresh after the key changes so its text follows the new
        // keyword.
        attributeDictionary.put("SearchKey",searchKey);
        webSearchCueView.reSetText();
    }

    /**
     * 取得搜尋關鍵字。
     * get the searchKey.
     *
     * @return 搜尋關鍵字。
     */
    public String getName() {
        // SearchKey must be present; calling toString on a missing entry throws.
        return attributeDictionary.get("SearchKey").toString();
    }

	public void release(){
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		// Returning true keeps the detector tracking the gesture, which it needs in order to
		// report a long press later.
		return true;
	}

	/* (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						   float velocityY) {
		return false;
	}

	/* (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onLongPress(android.view.MotionEvent)
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		// Hands this object to the shared dialog so the dialog knows which object to edit, then
		// shows it.
		Main.controller.webSearchChangeKeyDialogView.setWebSearchObject(webSearchObject);
		Main.controller.webSearchChangeKeyDialogView.show();
	}

	/* (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onScroll(android.view.MotionEvent, android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
		return true;
	}

	/* (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onShowPress(android.view.MotionEvent)
	 */
	@Override
	public void onShowPress(MotionEvent e) {


	}

	/* (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onSingleTapUp(android.view.MotionEvent)
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {


		if(imageSection!=null)
			imageSection.sendSinglePageNote();
		return true;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{				
		int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			
			// Records the down position here as the drag origin, because this parent sees the
			// touch first even when it lands on a child view. Returning false leaves the events to
			// the children.
			start.set(ev.getRawX(), ev.getRawY());

			lastX = start.x;
			lastY = start.y;
			break;
		}
		case MotionEvent.ACTION_MOVE: {

			break;
		}
		case MotionEvent.ACTION_UP: {

			break;
		}
		case MotionEvent.ACTION_POINTER_UP:

			break;
		}
		return false;
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev){

		int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				// The timestamp measures click length; page scrolling is turned off so dragging
				// the icon does not scroll the page.
				actionDownTime=Calendar.getInstance().getTimeInMillis();
				Main.ScrollView.setScrollEnable(false);
				break;
			}

			case MotionEvent.ACTION_UP: {
				Main.ScrollView.setScrollEnable(true);
				// Example: down at 1000 ms and up at 1150 ms gives 150, which is under 200 and
				// opens the web activity with SearchUrl as NAVIGATETO; a 250 ms press does not
				// open it. A quick drag also counts, since only time is checked.
				long clickDuration = Calendar.getInstance().getTimeInMillis() - actionDownTime;
                if(clickDuration < MAX_CLICK_DURATION) {
                    Intent intent = new Intent();
                    intent.setClass(context,SyncWebviewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("object","WebSearchObject");
                    bundle.putString("action", "edit");
                    bundle.putString("NAVIGATETO", attributeDictionary.get("SearchUrl").toString());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
				// Runs on every release, whether or not the page was opened.
				if(imageSection!=null)
					imageSection.sendSinglePageNote();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// The delta from the previous raw position moves the margins exactly as far as the
				// finger moved; lastX 300 to 312 shifts the left margin by 12.
				int dx = (int) (ev.getRawX() - lastX);
				int dy = (int) (ev.getRawY() - lastY);
				lastX = ev.getRawX();
				lastY = ev.getRawY();

				layout.topMargin += dy;
				layout.leftMargin += dx;
				centerPoint.x = layout.leftMargin+layout.width/2f;
				centerPoint.y = layout.topMargin+layout.height/2f;
				// Updating the fractions keeps the dragged position when reScaling runs later.
				scaleX = layout.leftMargin / (double)(parentWidth);
				scaleY = layout.topMargin /(double)( parentHeight);
				requestLayout();
				iconImageView.requestLayout();
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:

				break;
		}
		// Every event is also fed to the gesture detector, whose result becomes the return value.
		return GestureDetector.onTouchEvent(ev);
	}

	@Override
	public void reScaling(int parentWidth, int parentHeight){

		this.parentHeight = parentHeight;
		this.parentWidth = parentWidth;
		layout.rightMargin = Integer.MIN_VALUE+1;
		layout.bottomMargin = Integer.MIN_VALUE+1;
		// The margins are rebuilt from the fractions, and the icon size is iconSize times the
		// container's current scale ratio.
		layout.leftMargin = (int) (scaleX * parentWidth);
		layout.topMargin = (int) (scaleY * parentHeight);
		iconImageViewParams.width = (int) (iconSize[0]*Main.controller.motherBoardContainer.getScaleRatio());
		iconImageViewParams.height = (int) (iconSize[1]*Main.controller.motherBoardContainer.getScaleRatio());
		requestLayout();
	}

    /**
     * Message 1 rescales the view, sets the icon as the background of the whole object, hides and
     * drops the cue view, and cancels the timer task if one is set.
     */
    Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				reScaling(parentWidth, parentHeight);
				webSearchObject.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("objectIcon"+ File.separator+"type"+Integer.toString(GlobalSetting.toolBarButtonVersion)+File.separator+"websearch.png")));
				if (webSearchCueView != null) {
					webSearchCueView.setVisibility(GONE);
					webSearchCueView = null;
				}
				if (task != null)
					task.cancel();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	TimerTask task;
}
