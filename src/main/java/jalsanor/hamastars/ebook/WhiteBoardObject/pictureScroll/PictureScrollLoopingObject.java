/*
 * Shows one image or a list of images in a horizontal or vertical scroll view and scrolls them in
 * an endless loop. parseXml builds the strip once. LoadImage serves bitmaps from a path-keyed
 * cache or loads and scales them on an AsyncTask, and the first finished load appends extra copies
 * of the list so the strip is longer than the view. startAction runs a background thread that
 * posts a tick every PlayingInterval milliseconds (30 when unset); on each tick the handler moves
 * the scroll by one pixel and jumps back by the length of one copy, so the loop never reaches an
 * end. Taps pause the loop or open a detail dialog, double taps move the scroll view into or out
 * of the full-screen container, and edit-mode touches drag or pinch-zoom the whole object. Scroll
 * position, full-screen state and the detail dialog are mirrored to other screens through
 * SCROLLTO, FULLSCREEN_MODE, NORMAL_MODE, TAP_ZOOM and TAP_ZOOM_CLOSE messages, which startSync
 * applies.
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
import android.view.VelocityTracker;
import android.view.View;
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
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * Implements the scaling, release, screen-sync and start/stop action hooks; most of the layout,
 * mode, path and scale fields used below are inherited from PictureScrollObjectBase.
 */
public class PictureScrollLoopingObject extends PictureScrollObjectBase implements ScaleAbleObject,
		ReleaseAbleObject, SyncAbleObject,ActionObject {

	final String DEV = "PictureScrollLoopingObject";
	
	/**
	 * Self reference used by the full-screen code to add and remove views on this object; it is
	 * the same object as PictureScrollLoopingObject.this.
	 */
	private PictureScrollLoopingObject pictureScrollObject;

	private InnerHorizontalScrollView horizontalScrollView;
	private InnerScrollView scrollView;

	/**
	 * Extra image views that the single-image rescaling and full-screen paths resize alongside
	 * Image whenever they are non-null.
	 */
	PictureObjectImageView Image2;
	PictureObjectImageView Image3;
	VelocityTracker mVelocityTracker;

	/**
	 * Number of entries in XFileNameList, set by parseXml; it stays 1 for a single image.
	 */
	int totalPicNum = 1;
	/**
	 * How many extra copies of the image list setLooping appends. It is set once from the first
	 * loaded bitmap and is never below 2, and the loop handler treats the strip as imageNumber + 1
	 * equal segments.
	 */
	int imageNumber = 0;
	/**
	 * Length of one image along the scroll axis once it is scaled to the view's cross size, taken
	 * from the original image's aspect ratio; it is used only to derive imageNumber.
	 */
	int bitmapWidth = 0;
	int bitmapHeight = 0;

	public PictureScrollLoopingObject(Context context) {
		super(context);
		this.context = context;
		pictureScrollObject = this;
	}
	/**
	 * Ensures only the first completed LoadBitmapTask sizes the loop and calls setLooping; the
	 * tasks that setLooping starts find it false and skip that step.
	 */
	boolean firstCreatePictureScroll = true;

	/**
	 * True from ACTION_DOWN to ACTION_UP. While it is set, loop ticks still wrap the position but
	 * do not advance it, so the auto scroll does not move against the user's finger.
	 */
	boolean touchPictureScroll = false;
	/**
	 * Scaled bitmaps keyed by resolved path. LoadImage creates the map lazily and LoadBitmapTask
	 * fills it, so a path whose task has already finished is not decoded again.
	 */
	private HashMap<String, Object> bitmapArray = null;

	/**
	 * Switches a long press into drag mode unless a pinch zoom is in progress; returning false
	 * leaves the event to other handlers.
	 */
	View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (mode != ZOOM) {
				mode = DRAG;
			}
			return false;
		}
	};
	
	public void setImageSection(ImageSection imageSection){
		this.imageSection = imageSection;
	}
	
	/**
	 * Builds the view tree after the base class has read its attributes: images go into
	 * linearLayout, linearLayout goes into a new scroll view chosen by Orientation, and that
	 * scroll view is added to this object. Any Orientation other than "horizontal" takes the
	 * vertical path. Images arrive asynchronously, so the strip starts empty and is filled and
	 * extended later by LoadBitmapTask.
	 */
	@Override
	public void parseXml() {
		super.parseXml();
		String functionName = "parseXml";
		// Full picture size, read before any load. onPostExecute uses its aspect ratio (index 0 is
		// width, index 1 is height) to decide how many copies the loop needs.
		originalImageSize = Main.loader.getImageSize(bigPicXFileName);

		if (useXFileNameList == true) {
			ImageList = new ArrayList<PictureObjectImageView>();
			if (Orientation.equals("horizontal")) {
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			} else {
				linearLayout.setOrientation(LinearLayout.VERTICAL);
			}
			totalPicNum = XFileNameList.size();
			PictureObjectImageView Image;
			// Each entry is requested at the view's size. LoadImage always returns a view, which
			// is filled later when its task finishes.
			for (int i = 0; i < XFileNameList.size(); i++) {
				Image = LoadImage(XFileNameList.get(i), layoutParams.width,
						layoutParams.height);
				if (Image != null) {
					ImageList.add(Image);
					linearLayout.addView(Image);
				}
			}
			if (Orientation.equals("horizontal")) {
				horizontalScrollView = new InnerHorizontalScrollView(context);
				RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				horizontalScrollView.setLayoutParams(scrollParams);
				horizontalScrollView.addView(linearLayout);
				horizontalScrollView.setHorizontalFadingEdgeEnabled(false);
				this.addView(horizontalScrollView);
			} else {
				scrollView = new InnerScrollView(context);
				RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				scrollView.setLayoutParams(scrollParams);
				scrollView.setVerticalFadingEdgeEnabled(false);
				scrollView.addView(linearLayout);
				this.addView(scrollView);
			}

		} else {
			// XFileName is read only when no path has been set yet; the same value becomes both
			// the scroll path and the detail dialog's path.
			if (path == null) {
				if (attributeDictionary.get("XFileName").toString().equals("")
						|| attributeDictionary.get("XFileName").toString() == null) {
					DebugMessage.informationLog(DEV,functionName,
							"no XFileName path");
				} else {
					path = attributeDictionary.get("XFileName").toString();
					detailPath = attributeDictionary.get("XFileName").toString();
					Image = LoadImage(attributeDictionary.get("XFileName").toString(),
							layoutParams.width, layoutParams.height);
				}
			}

			// If Image stays null, no scroll view is created here.
			if (Image != null) {
				DebugMessage.informationLog(DEV,functionName,
						"path by PictureScroll");
				if (Orientation.equals("horizontal")) {
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					horizontalScrollView = new InnerHorizontalScrollView(context);
					RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					horizontalScrollView.setLayoutParams(scrollParams);
					linearLayout.addView(Image);
					horizontalScrollView.addView(linearLayout);
					horizontalScrollView.setHorizontalFadingEdgeEnabled(false);
					this.addView(horizontalScrollView);
				} else {
					linearLayout.setOrientation(LinearLayout.VERTICAL);
					scrollView = new InnerScrollView(context);
					// The vertical single-image case fills its parent, while the other three cases
					// wrap their content.
					RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					scrollView.setLayoutParams(scrollParams);
					linearLayout.addView(Image);
					scrollView.setVerticalFadingEdgeEnabled(false);
					scrollView.addView(linearLayout);
					this.addView(scrollView);
				}
			}
		}

		// Hiding the bar comes last so it applies to whichever scroll view was created; setLooping
		// later hides it in every case.
		if (isScrollBarShowEnable == false) {
			if (Orientation.equals("horizontal")) {
				horizontalScrollView.setHorizontalScrollBarEnabled(false);
			} else {
				scrollView.setVerticalScrollBarEnabled(false);
			}
		}
	}

	/**
	 * Resolves obj to a path and returns a new image view for it. In detail mode obj is read as a
	 * HashMap holding XFileName or ImagePath; any other type falls back to obj.toString() through
	 * the ClassCastException, and a map with neither key leaves path null. A cached bitmap is
	 * shown at once at its own size; otherwise a LoadBitmapTask fills the view later. Either way
	 * detailPath is overwritten, so after a batch it holds the last path passed in.
	 */
	private PictureObjectImageView LoadImage(Object obj, int w, int h) {
		PictureObjectImageView PImage = new PictureObjectImageView(context);

		String path = null;
		if (Config.isPictureScrollDetailEnable) {
			try {
				if (((HashMap) obj).containsKey("XFileName")) {
					path = ((HashMap) obj).get("XFileName").toString();
				} else if (((HashMap) obj).containsKey("ImagePath")) {
					path = ((HashMap) obj).get("ImagePath").toString();
				}
			} catch (ClassCastException e) {

				path = obj.toString();
			}
		} else {
			path = obj.toString();
		}

		if(bitmapArray==null){
			bitmapArray = new HashMap<String, Object>();
		} 
		if(bitmapArray.containsKey(path)){
			detailPath = path;
			PImage.setImage((Bitmap)bitmapArray.get(path));
			PImage.imageLayoutParams.width = ((Bitmap)bitmapArray.get(path)).getWidth();
			PImage.imageLayoutParams.height = ((Bitmap)bitmapArray.get(path)).getHeight();
			if (Config.isPictureScrollDetailEnable) {
				PImage.setHash(obj);
			}
		}else{
			detailPath = path;
			LoadBitmapTask task = new LoadBitmapTask();
			task.PImage = PImage; 
			// Width and height are passed as strings because the task's parameter type is String.
			task.execute(path, String.valueOf(w), String.valueOf(h));


			if (Config.isPictureScrollDetailEnable) {
				PImage.setHash(obj);
			}
		}

		return PImage;
	}

	/**
	 * Loads and scales one bitmap off the UI thread and gives it to PImage on completion. Scaling
	 * keeps the aspect ratio and fits the cross axis: horizontal strips match the view height and
	 * vertical strips match the view width. For example, a 1200x800 bitmap in a 300-high
	 * horizontal view becomes 450x300.
	 */
	class LoadBitmapTask extends AsyncTask<String, Integer, Bitmap> {
		public PictureObjectImageView PImage;

		@Override
		protected Bitmap doInBackground(String... params) {
			String functionName = "LoadBitmapTask";
			DebugMessage.informationLog(DEV,functionName,
					"doInBackground params=>" + params.length);
			DebugMessage.informationLog(DEV,functionName, "params[1]="
					+ params[1]);
			DebugMessage.informationLog(DEV,functionName, "params[2]="
					+ params[2]);
			String path = params[0];
			int width = Integer.valueOf(params[1]);
			int height = Integer.valueOf(params[2]);

			Bitmap bitmap;
			bitmap = Main.loader.LoadImage(path);

			// A failed load returns null. onPostExecute then skips setting the image but still
			// runs the first-load setup.
			if (bitmap == null) {
				return null;
			}

			DebugMessage.informationLog(DEV,functionName, "path=" + path);
			if (Orientation.equals("horizontal")) {
				bitmap = BitmapOperation.createScaledBitmap(bitmap,
						layoutParams.height * bitmap.getWidth()
								/ bitmap.getHeight(), layoutParams.height, true);
			} else {
				bitmap = BitmapOperation.createScaledBitmap(bitmap,
						layoutParams.width, layoutParams.width
								* bitmap.getHeight() / bitmap.getWidth(), true);
			}
			// The view's layout size is set to the scaled size, which reScalingImage later reads
			// to keep each image's proportions.
			PImage.imageLayoutParams.width = bitmap.getWidth();
			PImage.imageLayoutParams.height = bitmap.getHeight();

			// Aspect ratios of the inherited ImageParams, kept for the full-screen and
			// params-based rescaling. Because the division is done in double, a zero dimension
			// yields infinity or NaN instead of throwing.
			imageScaleRateWH = (double) ImageParams.width
					/ ImageParams.height;
			imageScaleRateHW = (double) ImageParams.height
					/ ImageParams.width;
			// The first bitmap stored for a path wins, so a path loaded by two tasks at once keeps
			// the bitmap stored first.
			if (bitmapArray.containsKey(path) == false) {
				bitmapArray.put(path, bitmap);
			}

			return bitmap;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Runs on the UI thread. The first completion computes how many copies fill the view, plus
		 * one: with a 300-high view, an 800x600 original and a 1000-wide view, bitmapWidth is 400
		 * and imageNumber is 1000 / 400 + 1 = 3. Values below 2 are raised to 2 before setLooping
		 * appends the copies.
		 */
		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				PImage.setImage(result);
			}
			if (firstCreatePictureScroll) {
				firstCreatePictureScroll = false;
				if (Orientation.equals("horizontal")) {
					bitmapWidth = (int) (layoutParams.height * ((float) originalImageSize[0] / originalImageSize[1]));
					imageNumber = (layoutParams.width / bitmapWidth) + 1;
				} else {
					bitmapHeight = (int) (layoutParams.width * ((float) originalImageSize[1] / originalImageSize[0]));
					imageNumber = (layoutParams.height / bitmapHeight) + 1;
				}
				if (imageNumber <= 2) {
					imageNumber = 2;
				}
				setLooping();
			}
		}
	}

	/**
	 * Horizontal scroll view that replaces the built-in touch scrolling with its own gestures. It
	 * never calls super.onTouchEvent, moves itself in onScroll and ignores flings, so scrolling
	 * stops as soon as the finger lifts.
	 */
	class InnerHorizontalScrollView extends HorizontalScrollView implements
			GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
		InnerHorizontalScrollView thisView = this;

		public InnerHorizontalScrollView(Context context) {
			super(context);
		}

		/**
		 * Passing this as the listener also registers the double-tap callbacks, because
		 * GestureDetector checks whether the listener implements OnDoubleTapListener.
		 */
		GestureDetector GestureDetector = new GestureDetector(this);

		/**
		 * Never intercepting lets child views see touches first; this view handles the touches
		 * they leave unconsumed in onTouchEvent.
		 */
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			return false;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// touchEventAction sees every event first; the gesture detector misses an event only
			// when that call consumes a pinch-zoom move.
			if (touchEventAction(thisView, ev)) {
				return true;
			}
			return GestureDetector.onTouchEvent(ev);
		}

		/**
		 * Returning true from onDown keeps the detector tracking the gesture, so scrolls, taps and
		 * long presses are reported.
		 */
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
			longPressAction(thisView);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// The distances are the finger movement since the last callback, so scrolling by them
			// makes the content follow the finger.
			thisView.scrollBy((int) distanceX, (int) distanceY);
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			String functionName = "InnerHorizontalScrollView.onSingleTapUp";
			DebugMessage.functionLog(DEV,functionName);

			return true;
		}

		// GestureDetector.OnDoubleTapListener
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Full screen toggles only when PinchZoom is enabled; returning false leaves the
			// double tap unconsumed.
			if (PinchZoom) {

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
			// This fires only after the double-tap timeout passes without a second tap, so a
			// double tap never also pauses the loop.
			singleTapAction(e);
			return false;
		}
	}

	/**
	 * Vertical counterpart of InnerHorizontalScrollView, with the same gesture handling.
	 */
	class InnerScrollView extends ScrollView implements
			GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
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
			if (touchEventAction(thisView, ev)) {
				return true;
			}
			return GestureDetector.onTouchEvent(ev);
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
			longPressAction(thisView);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			thisView.scrollBy((int) distanceX, (int) distanceY);
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}

		// GestureDetector.OnDoubleTapListener
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (PinchZoom) {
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
	 * Background thread that produces the loop ticks; startAction creates it, and stopAction or
	 * msg_StopLoop interrupts it.
	 */
	Thread autoScrollThread = null;

	/**
	 * Source of the loop ticks. It sleeps PlayingInterval milliseconds, or 30 when that is null,
	 * and then posts msg_StartLoop to mHandler so the scrolling runs on the handler's thread.
	 * Every exception, including InterruptedException and a non-numeric interval, is swallowed, so
	 * only mStop ends the inner loop.
	 */
	class MyRunnable implements Runnable {
		/**
		 * Both flags are written from other threads: mPaused stops ticks and makes the thread
		 * poll, and mStop ends run for good.
		 */
		public boolean mPaused = false;
		public boolean mStop = false;

		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				synchronized (this) {
					while (mStop == false) {
						try {
							if (mPaused == false) {

								if (PlayingInterval != null) {
									Thread.sleep(Integer
											.parseInt(PlayingInterval));
								} else {
									Thread.sleep(30);
								}

								Message message = new Message();
								message.what = msg_StartLoop;
								mHandler.sendMessage(message);

							} else {
								// A one-millisecond sleep while paused makes resuming take effect
								// almost at once.
								Thread.sleep(1);
							}
						} catch (Exception e) {

						}
					}

					// Sets the interrupt flag again so the outer while condition turns false,
					// because a swallowed InterruptedException from sleep has already cleared it.
					if (mStop == true) {
						Thread.currentThread().interrupt();
					}
				}
			}
		}

		/**
		 * A tap toggles pause. Pausing also opens the detail dialog when enabled, and closing that
		 * dialog resumes the loop.
		 */
		public void singleTap() {
			if (mPaused == true) {
				mPaused = false;
			} else {
				mPaused = true;
				if (Config.isPictureScrollDetailEnable) {
					showPictureDialog();
				}
			}

		}
	}

	/**
	 * Lets the base class update its layout first, then resizes the images from the new
	 * layoutParams and requests a new layout pass.
	 */
	@Override
	public void reScaling(int w, int h) {
		String functionName = "reScaling";
		DebugMessage.functionLog(DEV,functionName);
		super.reScaling(w, h);
		reScalingImage(w, h);


		this.requestLayout();
	}

	/**
	 * Applies params to the scroll view that Orientation selects; parseXml creates only one of the
	 * two.
	 */
	public void setScrollParams(RelativeLayout.LayoutParams params) {
		if (Orientation.equals("horizontal")) {
			horizontalScrollView.setLayoutParams(params);
		} else {
			scrollView.setLayoutParams(params);
		}
	}

	/**
	 * resize image by view's params
	 */
	public void reScalingImageByParams(
			RelativeLayout.LayoutParams params) {
		// Fits the cross axis of params and derives the other side from the aspect ratio saved by
		// LoadBitmapTask. For example, params.height 200 with imageScaleRateWH 1.5 gives 300x200.
		// Every list image gets the same size.
		if (Orientation.equals("horizontal")) {
			ImageParams.width = (int) (params.height * imageScaleRateWH );
			ImageParams.height = params.height ;
		} else {
			ImageParams.height = (int) (params.width * imageScaleRateHW );
			ImageParams.width = params.width ;
		}

		if (useXFileNameList) {
			for (int i = 0; i < ImageList.size(); i++) {
				ImageList.get(i).reScaling(ImageParams.width, ImageParams.height);
			}
		} else if (Image != null) {
			Image.reScaling(ImageParams.width,
					ImageParams.height);
		}
	}
	
	/**
	 * In list mode each image keeps its own aspect ratio: with a 300-high horizontal view, an
	 * image laid out at 400x200 is rescaled to 600x300, with integer division truncating. In
	 * single-image mode w and h are passed on unchanged.
	 */
	private void reScalingImage(int w, int h) {
		String functionName = "reScalingImage";
		DebugMessage.functionLog(DEV,functionName);

		if (useXFileNameList) {
			for (int i = 0; i < ImageList.size(); i++) {
				if (Orientation.equals("horizontal")) {
					ImageList.get(i).reScaling(
							layoutParams.height
									* ImageList.get(i).imageLayoutParams.width
									/ ImageList.get(i).imageLayoutParams.height,
							layoutParams.height);
				} else {
					ImageList.get(i).reScaling(
							layoutParams.width,
							layoutParams.width
									* ImageList.get(i).imageLayoutParams.height / ImageList
									.get(i).imageLayoutParams.width);
				}
			}
		} else {
			if (Image != null) {
				Image.reScaling(w, h);
			}
			if (Image2 != null) {
				Image2.reScaling(w, h);
			}
			if (Image3 != null) {
				Image3.reScaling(w, h);
			}
		}
	}

	/**
	 * Appends imageNumber more copies of the whole list after the copy parseXml added, giving
	 * imageNumber + 1 equal segments for the loop handler to wrap between. Each copy goes through
	 * LoadImage, so paths that are already cached show at once. In single-image mode nothing is
	 * appended and the method only hides the scroll bar.
	 */
	private void setLooping() {
		String functionName = "setLooping";
		DebugMessage.functionLog(DEV,functionName);
		if (useXFileNameList) {
			PictureObjectImageView Image;
			for (int j = 1; j <= imageNumber; j++) {
				for (int i = 0; i < XFileNameList.size(); i++) {
					Image = LoadImage(XFileNameList.get(i), layoutParams.width,
							layoutParams.height);
					if (Image != null) {
						ImageList.add(Image);
						linearLayout.addView(Image);
					}
				}
			}

		}

		if (Orientation.equals("horizontal")) {
			horizontalScrollView.setHorizontalScrollBarEnabled(false);
		} else {
			scrollView.setVerticalScrollBarEnabled(false);
		}
	}

	/**
	 * The open detail dialog; startSync cancels it and clears it on TAP_ZOOM_CLOSE.
	 */
	Dialog dialog;

	/**
	 * Shows detailPath in a title-less dialog that closes only when its image is tapped. The
	 * opening is sent to other screens before the bitmap loads, so the message goes out even if
	 * the load fails and the method returns without showing anything. Closing the dialog resumes
	 * the loop and sends TAP_ZOOM_CLOSE.
	 */
	public void showPictureDialog() {

		String functionName = "showPictureDialog";
		DebugMessage.informationLog(DEV,functionName,
				"showPictureDialog detailPath=" + detailPath);
		if (detailPath != null && !detailPath.equals("")) {
			sendBookSyncMessage("TAP_ZOOM:"+detailPath);

			// set dialog
			dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The dialog is not cancelable, so back does not close it and the loop stays paused
			// until the image is tapped.
			dialog.setCancelable(false);

			ImageView imgView = new ImageView(context);
			// Keeping the dialog in the tag lets the click handler cancel this exact dialog even
			// if the field later points at a newer one.
			imgView.setTag(dialog);
			imgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((Dialog) v.getTag()).cancel();
					
					if(mRunnable!=null){
						mRunnable.mPaused = false;
					}
					sendBookSyncMessage("TAP_ZOOM_CLOSE");
				}

			});

			// set bitmap
			Bitmap bitmap = Main.loader.LoadImage(detailPath);
			Bitmap b = null;
			// Scaling happens only when both detail factors are non-zero; for example,
			// detailScaleW 0.5 with currentWidth 1600 gives 800 px. The unscaled source is
			// recycled after the copy is made, so only b stays in use.
			if (detailScaleW == 0 || detailScaleH == 0 || bitmap == null) {
				b = bitmap;
			} else {
				b = Bitmap.createScaledBitmap(bitmap, (int) (detailScaleW * currentWidth),
						(int) (detailScaleH * currentHeight), true);
				bitmap.recycle();
			}
			
			if (b == null) {
				return;
			} else {
				imgView.setImageBitmap(b);
			}

			// set dialog's content view
			Window window = dialog.getWindow();
			window.setContentView(imgView);
			dialog.show();
		}
	}

	/**
	 * Flips between the two full-screen states and tells other screens which state was entered;
	 * any other videoFullScreenMode value does nothing.
	 */
	public void doubleTapEvent() {
		String functionName = "doubleTapEvent";
		DebugMessage.functionLog(DEV,functionName);

		if (videoFullScreenMode == GlobalSetting.VideoFullScreenMode.origin) {
			Main.controller.videoFullscreenMode = true;
			this.fullScreenLevelOne();
			sendSynMessage("FULLSCREEN_MODE");
		} else if (videoFullScreenMode == GlobalSetting.VideoFullScreenMode.fullScreenLevelOne) {
			Main.controller.videoFullscreenMode = false;
			this.origin();
			sendSynMessage("NORMAL_MODE");
		}
	}

	/**
	 * Moves the scroll view out of this object into the controller's full-screen view, scaled
	 * uniformly to fit the window and centered. With a 1280x800 window and a 400x200 view, scaleX
	 * is 3.2 and scaleY is 4, so the view becomes 1280x640 with a top margin of 80. The scroll
	 * offset is scaled by the same width ratio, so 100 becomes 320 and the same picture stays in
	 * view.
	 */
	public void fullScreenLevelOne() {
		String functionName = "fullScreenLevelOne";
		DebugMessage.functionLog(DEV,functionName);
		int windowWidth = Config.ScreenWidth;
		int windowHeight;
		// On tablets the system bar height is taken off the usable height.
		if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
			windowHeight = Config.ScreenHeight - Config.systemBarHeight;
		} else {
			windowHeight = Config.ScreenHeight;
		}
		Main.controller.motherBoardContainer.setVisibility(View.GONE);
		Main.controller.fullScreenView.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams originParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		originParams.width = layoutParams.width;
		originParams.height = layoutParams.height;
		originParams.leftMargin = layoutParams.leftMargin;
		originParams.topMargin = layoutParams.topMargin;

		float scaleX = (float) windowWidth / layoutParams.width;
		float scaleY = (float) windowHeight / layoutParams.height;

		float scale = Math.min(scaleX, scaleY);
		int tempWidth = (int) (originParams.width * scale);
		int tempHeight = (int) (originParams.height * scale);

		originParams.width = tempWidth;
		originParams.height = tempHeight;
		originParams.topMargin = (windowHeight - tempHeight) / 2;
		originParams.leftMargin = (windowWidth - tempWidth) / 2;
		int posX = 0;
		int posY = 0;
		// The offset is read before the images are resized, while it still refers to the original
		// size.
		if (Orientation.equals("horizontal")) {
			posX = horizontalScrollView.getScrollX();
			ImageParams.width = (int) (originParams.height * imageScaleRateWH );
			ImageParams.height = originParams.height;
		} else {
			posY = scrollView.getScrollY();
			ImageParams.height = (int) (originParams.width * imageScaleRateHW);
			ImageParams.width = originParams.width;
		}

		if (useXFileNameList) {
			for (int i = 0; i < ImageList.size(); i++) {
				ImageList.get(i).reScaling(ImageParams.width, ImageParams.height);
			}
		} else {
			if (Image != null) {
				Image.reScaling(ImageParams.width, ImageParams.height);
			}
			if (Image2 != null) {
				Image2.reScaling(ImageParams.width, ImageParams.height);
			}
			if (Image3 != null) {
				Image3.reScaling(ImageParams.width, ImageParams.height);
			}
		}
		if (Orientation.equals("horizontal")) {
			pictureScrollObject.removeView(horizontalScrollView);
			Main.controller.fullScreenView.addView(horizontalScrollView, originParams);
			horizontalScrollView.scrollTo((int)((float)posX * ((float)originParams.width / layoutParams.width)), posY);
		} else {
			pictureScrollObject.removeView(scrollView);
			Main.controller.fullScreenView.addView(scrollView, originParams);
			scrollView.scrollTo(posX, (int)((float)posY * ((float)originParams.height / layoutParams.height)));
		}
		
		// Registers this object as the full-screen child, then records the new state that
		// doubleTapEvent checks.
		Main.controller.fullScreenView.childObject = this;
		videoFullScreenMode = GlobalSetting.VideoFullScreenMode.fullScreenLevelOne;
	}

	/**
	 * Reverses fullScreenLevelOne: it shows the board again, resizes the images for the original
	 * layout and moves the scroll view back into this object. The full-screen params are read
	 * before the move so the offset can be scaled back, for example 320 * 400 / 1280 = 100.
	 */
	public void origin() {
		String functionName = "origin";
		DebugMessage.functionLog(DEV,functionName);
		Main.controller.motherBoardContainer.setVisibility(View.VISIBLE);
		Main.controller.fullScreenView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams originParams;
		int posX = 0;
		int posY = 0;

		if (Orientation.equals("horizontal")) {
			originParams = (RelativeLayout.LayoutParams) horizontalScrollView
					.getLayoutParams();
			posX = horizontalScrollView.getScrollX();
			ImageParams.width = (int) (layoutParams.height * imageScaleRateWH);
			ImageParams.height = layoutParams.height;
		} else {
			originParams = (RelativeLayout.LayoutParams) scrollView
					.getLayoutParams();
			posY = scrollView.getScrollY();
			ImageParams.height = (int) (layoutParams.width * imageScaleRateHW);
			ImageParams.width = layoutParams.width;
		}

		if (useXFileNameList) {
			for (int i = 0; i < ImageList.size(); i++) {
				if (Orientation.equals("horizontal")) {
					ImageList.get(i).reScaling(
							ImageList.get(i).getLayoutParams().width
									* layoutParams.width / layoutParams.height,
							layoutParams.height);
				} else {
					ImageList.get(i).reScaling(
							layoutParams.width,
							ImageList.get(i).getLayoutParams().height
									* layoutParams.height / layoutParams.width);
				}
			}
		} else {
			if (Image != null) {
				Image.reScaling(ImageParams.width, ImageParams.height);
			}
			if (Image2 != null) {
				Image2.reScaling(ImageParams.width, ImageParams.height);
			}
			if (Image3 != null) {
				Image3.reScaling(ImageParams.width, ImageParams.height);
			}
		}

		if (Orientation.equals("horizontal")) {
			Main.controller.fullScreenView.removeView(horizontalScrollView);
			// The view is re-added with wrap-content params, not the params it had before entering
			// full screen.
			pictureScrollObject.addView(horizontalScrollView,
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
			horizontalScrollView.scrollTo((int)((float)posX * layoutParams.width / originParams.width), posY);
			horizontalScrollView.invalidate();
		} else {
			Main.controller.fullScreenView.removeView(scrollView);
			pictureScrollObject.addView(scrollView,
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
			scrollView.scrollTo(posX, (int)((float)posY * layoutParams.height / originParams.height));
			scrollView.invalidate();
		}


		videoFullScreenMode = GlobalSetting.VideoFullScreenMode.origin;
	}

	public void setOutXY(double outX, double outY) {
		this.outX = outX;
		this.outY = outY;
	}

	/**
	 * Touch logic shared by both scroll views. It returns true only for a pinch-zoom move, which
	 * the caller then keeps from the gesture detector. Pinch zoom starts only in edit mode, while
	 * DRAG mode is set outside this method.
	 */
	private boolean touchEventAction(View thisView, MotionEvent ev) {
		String functionName = "touchEventAction";
		final int action = ev.getAction();

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			// Turning off the page's outer scroll keeps it from taking the gesture while a finger
			// is on this object.
			Main.ScrollView.setScrollEnable(false);
			touchPictureScroll = true;
			start.set(ev.getRawX(), ev.getRawY());
			lastX = start.x;
			lastY = start.y;
			mode = FLIN;
			@SuppressWarnings("unchecked")
			HashMap<String, Object> hash = (HashMap<String, Object>) thisView
					.getTag();
			clickInitial(hash);
			if (GlobalSetting.isEditBook) {
				// Offset between screen and view coordinates, minus the starting margins; the zoom
				// move uses it to turn the raw midpoint back into margins.
				modifypositionX = ev.getRawX() - ev.getX() - iniLeftMargin;
				modifypositionY = ev.getRawY() - ev.getY() - iniTopMargin;

			}

			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN: {
			if (GlobalSetting.isEditBook) {
				oldDist = spacing(ev);
				// A finger spacing of 10 px or less is treated as noise and does not start a zoom.
				if (oldDist > 10f) {
					mode = ZOOM;
					currentScaleW = scaleW;
					currentScaleH = scaleH;

					DebugMessage.informationLog(DEV,functionName, "curr="
							+ currentScaleW + ", " + currentScaleH);
					midPoint(oldmid, ev);
					PointF Outoldmid = new PointF();
					OuttermidPoint(Outoldmid, ev);
				}
			}
			break;
		}

		// Lifting either finger ends the zoom, and the remaining finger does not return to drag.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;

		case MotionEvent.ACTION_UP:
			touchPictureScroll = false;
			mode = NONE;
			// The position is sent as a fraction of the content size so screens of other sizes
			// land on the same spot: scrollX 250 of 1000 sends "SCROLLTO:0.25;0".
			if (Orientation.equals("horizontal")) {
				int totalWidth = horizontalScrollView.getChildAt(0).getWidth();
				double percent = (double) horizontalScrollView.getScrollX()
						/ totalWidth;
				DebugMessage.informationLog(DEV,functionName,"handler "+ horizontalScrollView.getScrollX() +" " + (double) totalWidth);
				sendSynMessage("SCROLLTO:" + percent + ";0");
			} else {
				int totalHeight = scrollView.getChildAt(0).getHeight();
				double percent = (double) scrollView.getScrollY() / totalHeight;
				sendSynMessage("SCROLLTO:0;" + percent);
			}

			if (GlobalSetting.isEditBook) {
				iniLeftMargin = layoutParams.leftMargin;
				iniTopMargin = layoutParams.topMargin;
				thisView.clearAnimation();
				autoFitToBound();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// Dragging moves the object by the raw finger delta and stores its position relative
			// to the parent; for example, leftMargin 150 in a 600-wide parent gives scaleX 0.25.
			if (mode == DRAG) {
				int deltaX = (int) (ev.getRawX() - lastX);
				int deltaY = (int) (ev.getRawY() - lastY);

				lastX = ev.getRawX();
				lastY = ev.getRawY();

				layoutParams.topMargin = layoutParams.topMargin + deltaY;
				layoutParams.leftMargin = layoutParams.leftMargin + deltaX;

				// changing the variables which is saved original margin value.
				iniLeftMargin = layoutParams.leftMargin;
				iniTopMargin = layoutParams.topMargin;

				scaleX = (double) layoutParams.leftMargin / parentWidth;
				scaleY = (double) layoutParams.topMargin / parentHeight;

				this.requestLayout();
			} else if (mode == ZOOM) {
				DebugMessage.informationLog(DEV,functionName,"ZOOM");
				float newD = spacing(ev);
				// scale is measured against the spacing at zoom start, so currentScaleW * scale
				// applies the whole pinch once instead of compounding on each event; a spacing
				// growing from 100 px to 150 px gives 1.5.
				scale = newD / oldDist;

				OuttermidPoint(midPoint, ev);
				layoutParams.leftMargin = (int) (midPoint.x - oldmid.x * scale - modifypositionX);
				layoutParams.topMargin = (int) (midPoint.y - oldmid.y * scale - modifypositionY);

				scaleW = currentScaleW * scale;
				scaleH = currentScaleH * scale;
				scaleX = (double) layoutParams.leftMargin / parentWidth;
				scaleY = (double) layoutParams.topMargin / parentHeight;

				this.reScaling(parentWidth, parentHeight);
				// Consume the event so the gesture detector does not handle it.
				return true;
			}
			break;
		}

		return false;
	}

	/**
	 * Stops the loop through the handler, so the thread shutdown runs on the handler's thread like
	 * any other stop message.
	 */
	@Override
	public void release() {
		String functionName = "release";
		DebugMessage.functionLog(DEV,functionName);
		Message message = new Message();
		message.what = msg_StopLoop;
		mHandler.sendMessage(message);
	}

	/**
	 * Message codes for mHandler; its switch handles only start and stop.
	 */
	public final int msg_StartLoop = 1;
	public final int msg_StopLoop = 2;
	public final int msg_PauseLoop = 3;
	public final int msg_ResumeLoop = 4;

	/**
	 * Built with the no-argument Handler constructor, so messages run on the thread that created
	 * this object. Each tick first wraps the position by one segment (the length of one copy of
	 * the list), then advances one pixel unless the user is touching. With a 4000-wide strip and
	 * imageNumber 3, the segment is 1000: scrollX 1000 jumps to 0, and scrollX 0 jumps to 1000.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String functionName = "mHandler";

			switch (msg.what) {
			case msg_StartLoop:

				if (Orientation.equals("horizontal")) {
					// Jump back by one segment to keep the loop seamless.
					if (horizontalScrollView.getScrollX() >= linearLayout
							.getMeasuredWidth() / (imageNumber + 1)) {

						horizontalScrollView.scrollTo(
								horizontalScrollView.getScrollX()
										- (linearLayout.getMeasuredWidth() / (imageNumber + 1)), 0);

					} else if (horizontalScrollView.getScrollX() == 0) {

						horizontalScrollView.scrollTo(
								(linearLayout.getMeasuredWidth() / (imageNumber + 1)), 0);
					}

					if (!touchPictureScroll) {
						// "left" increases scrollX, which moves the content leftward; any other
						// value scrolls the other way.
						if (MoveDirection.equals("left")) {
							horizontalScrollView
									.smoothScrollTo(
											horizontalScrollView.getScrollX() + 1,
											0);
						} else {
							horizontalScrollView
									.smoothScrollTo(
											horizontalScrollView.getScrollX() - 1,
											0);
						}
					}
				} else {
					// Jump back by one segment to keep the loop seamless.
					if (scrollView.getScrollY() >= linearLayout
							.getMeasuredHeight() / (imageNumber + 1)) {

						scrollView.scrollTo(
								0,
								scrollView.getScrollY()
										- (linearLayout.getMeasuredHeight() / (imageNumber + 1)));

					} else if (scrollView.getScrollY() == 0) {

						scrollView.scrollTo(
								0,
								(linearLayout.getMeasuredHeight() / (imageNumber + 1)));
					}

					if (!touchPictureScroll) {
						// "up" increases scrollY, which moves the content upward; any other value
						// scrolls down.
						if (MoveDirection.equals("up")) {
							scrollView.smoothScrollTo(0,
									scrollView.getScrollY() + 1);
						} else {
							scrollView.smoothScrollTo(0,
									scrollView.getScrollY() - 1);
						}
					}

				}
				break;
			// mStop is set after the interrupt because the runnable swallows the interrupt, so
			// mStop is what ends its loop.
			case msg_StopLoop:
				DebugMessage.informationLog(DEV,functionName, "msg_StopLoop");
				mHandler.removeCallbacks(mRunnable);
				if (autoScrollThread != null) {
					autoScrollThread.interrupt();
					mRunnable.mStop = true;
				}
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * After 300 ms, snaps the scroll view to calculateScroll's target for the inherited posX or
	 * posY and sends that target as a content fraction, in the same format ACTION_UP uses. The
	 * scroll and the message each call calculateScroll separately.
	 */
	public void detectScroll() {
		String functionName = "detectScroll";
		DebugMessage.functionLog(DEV,functionName);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Orientation.equals("horizontal")) {
					horizontalScrollView.smoothScrollTo(
							calculateScroll((int) posX, 0), 0);
					sendSynMessage("SCROLLTO:"
							+ (double) calculateScroll((int) posX, 0) / horizontalScrollView.getChildAt(0).getWidth() + ";0");
				} else {
					scrollView.smoothScrollTo(0,
							calculateScroll(0, (int) posY));
					sendSynMessage("SCROLLTO:0;"
							+ (double) calculateScroll(0, (int) posY) / scrollView.getChildAt(0).getHeight());
				}

			}
		}, 300);
	}

	/**
	 * Checks only the first view-sized cell, since i is only 0: if the view's center at offset x
	 * lies strictly inside it, the offset snaps to 0; otherwise x is returned unchanged. With a
	 * 400-wide view, x 100 puts the center at 300 and returns 0, while x 250 puts it at 450 and
	 * returns 250. The vertical branch does the same with heights.
	 */
	int calculateScroll(int x, int y) {
		String functionName = "calculateScroll";
		DebugMessage.functionLog(DEV,functionName);
		int totalPicWidth = layoutParams.width ;
		int totalPicHeight = layoutParams.height;
		if (Orientation.equals("horizontal")) {
			for (int i = 0; i < 1; i++) {
				if (totalPicWidth / 2 + x > i * totalPicWidth
						&& totalPicWidth / 2 + x < (i + 1) * totalPicWidth) {
					return i * totalPicWidth;
				}
			}
			return x;
		} else {
			for (int i = 0; i < 1; i++) {
				if (totalPicHeight / 2 + y > i * totalPicHeight
						&& totalPicHeight / 2 + y < (i + 1) * totalPicHeight) {
					return i * totalPicHeight;
				}
			}
		}
		return y;
	}

	/**
	 * Runnable of the current tick thread; it is null until startAction and is replaced on every
	 * start.
	 */
	MyRunnable mRunnable;
	/**
	 * Each call starts a new tick thread, and an earlier thread keeps running unless stopAction
	 * was called first.
	 */
	@Override
	public void startAction() {
		String functionName = "startAction";
		DebugMessage.functionLog(DEV,functionName);
		mRunnable = new MyRunnable();
		autoScrollThread = new Thread(mRunnable);
		autoScrollThread.start();		
	}

	/**
	 * Same shutdown as msg_StopLoop, done directly on the caller's thread; the thread part is
	 * skipped before startAction.
	 */
	@Override
	public void stopAction() {
		String functionName = "stopAction";
		DebugMessage.functionLog(DEV,functionName);
		mHandler.removeCallbacks(mRunnable);
		if (autoScrollThread != null) {
			autoScrollThread.interrupt();
			mRunnable.mStop = true;
		}
	}

	// tap condition
	@Override
	protected boolean singleTapAction(MotionEvent e) {
		// save current position
		if(horizontalScrollView!=null){
			horizontalScrollPosition = horizontalScrollView.getScrollX();
		}
		if(scrollView!=null){
			verticalScrollPosition = scrollView.getScrollY();
		}
		
		// The loop is paused or resumed only when the base tap handling returns true; before
		// startAction there is no runnable, so the tap reaches only the base class. The tap is
		// always reported as handled.
		if(super.singleTapAction(e)){
			if(mRunnable!=null){
				mRunnable.singleTap();
			}
		}

		return true;
	}


	@Override
	public void startSync(String str) {
		String functionName = "startSync";
		DebugMessage.informationLog(DEV,functionName, "params=" + str);
		if (str.indexOf("SCROLLTO:") != -1) {
			// Both parts must be present: a message without ";" throws when params[1] is read.
			String[] params = str.substring(str.indexOf("SCROLLTO:") + 9,
					str.length()).split(";");
			double PosX = Double.parseDouble(params[0]);
			double PosY = Double.parseDouble(params[1]);

			if (Orientation.equals("horizontal")) {
				int totalWidth = horizontalScrollView.getChildAt(0).getWidth();
				int x = (int) (totalWidth * PosX), y = 0;
				DebugMessage.informationLog(DEV,functionName,"horizontalScrollView scrollTo "+ x + "," + y + "  " + totalPicNum);
				horizontalScrollView.scrollTo(x, y);
			} else {
				int totalHeight = scrollView.getChildAt(0).getHeight();
				int x = 0, y = (int) (totalHeight * PosY);
				DebugMessage.informationLog(DEV,functionName,"scrollView scrollTo "+ x + "," + y);
				scrollView.scrollTo(x, y);
			}

		} else if (str.equals("FULLSCREEN_MODE")) {
			videoFullScreenMode = GlobalSetting.VideoFullScreenMode.origin;
			this.doubleTapEvent();
		} else if (str.equals("NORMAL_MODE")) {
			videoFullScreenMode = GlobalSetting.VideoFullScreenMode.fullScreenLevelOne;
			this.doubleTapEvent();
		} else if (str.indexOf("TAP_ZOOM:") != -1) {
			detailPath = str.substring(str.indexOf("TAP_ZOOM:") + 9,
					str.length());
			showPictureDialog();
		} else if (str.equals("TAP_ZOOM_CLOSE")) {
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
		}
	}


	/**
	 * Sends only when screen sync is on and this device is the sender or is observable. The
	 * payload is prefixed with the identifier alone for an introduction view, or with the page and
	 * identifier otherwise, for example "3,pic1,SCROLLTO:0.25;0".
	 */
	public void sendSynMessage(String str) {
		if (Config.screenSynchronousEnable) {
			/*Sender*/
			if(GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender ||
					GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable){
				if(introductionViewVer3 != null){
					introductionViewVer3.sendBookSyncMessage(identifier + ":" + str);
				}else{
					Main.controller.sendBookSyncMessage(page + "," + identifier + "," + str);
				}
			}
		}

	}

	@Override
	public String getIdentifier() {
		return this.identifier;
	}

}
