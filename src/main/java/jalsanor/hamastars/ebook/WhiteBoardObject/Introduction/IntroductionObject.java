/*
 * Places a tappable rectangle on a page and, when it is tapped, opens or closes an introduction
 * overlay inside parentView. initial stores the parent size and calls parseXml, which turns the
 * bounds in the attribute dictionary into size ratios, applies them as margins and size, reads
 * Version and Identifier, and picks the input handler. Opening and closing both clear earlier
 * overlays from parentView, flip visible, and report TAP or CLOSE through sendBookSyncMessage,
 * while startSync replays those commands when they come from a peer. parseXml reads the offsets
 * from setOutXY, and the open path reads setParentView and setOutParent, so these setters belong
 * before initial and before any tap.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Introduction;

import android.content.Context;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.WhiteBoardObject.RectangleObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectInterface;
import jalsanor.hamastars.ebook.utility.ClickOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class IntroductionObject extends RectangleObject implements ScaleAbleObject, SyncAbleObject, WhiteboardObject {
	/**
	 * Used as the source tag in debug logs.
	 */
	final String DEV = "IntroductionObject";  
	public List<VideoObjectInterface> VideoObjectListV2;
	public ViewGroup parentView;
	public RelativeLayout.LayoutParams layoutParams;
	public int parentWidth = 0, parentHeight = 0;
	public int outParentWidth = 0, outParentHeight = 0;
	public boolean visible = false;
	/**
	 * These offsets are added to the raw bound location before parseXml turns it into a ratio, so
	 * they only affect placement if they are set before initial. They are also handed to each
	 * overlay that is opened.
	 */
	double outX = 0, outY = 0;
	public String Identifier = "";
	public String parentIdentifier = "";
	public int level = 1;
	protected String patheffectname;
	public int page;
	private String Version;
	/// Used to save the ratios.
	private double scaleX, scaleY, scaleW, scaleH;
	/**
	 * Holds the overlay opened by the version 3.0 path, or null when it is closed. startSync
	 * forwards other commands to it.
	 */
	IntroductionViewVer3 introductionView;
	/**
	 * Points at this instance so the listeners can hand it to the views through setIntro.
	 */
	IntroductionObject introductionObject;
	Context context;
	/**
	 * Time of the last ACTION_DOWN in nanoseconds, used to tell a tap from a long press.
	 */
	long downTime;
	/**
	 * Created only when Config.clickHighlight is set at construction. It fills this object and
	 * stays hidden until a touch shows it.
	 */
	private ImageView highlightView;
	/**
	 * Used when Version is not "3.0". A click adds a new IntroductionView, or closes the shown ones,
	 * and flips visible.
	 */
	public View.OnClickListener addIntroductionView = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!visible) {
				// Releases any earlier overlay through the controller before the new one is added.
				Main.controller.releaseIntroductionView();
				IntroductionView introductionView = null;
				v.setTag(Identifier);
				// Add introduction view.
				introductionView = new IntroductionView(IntroductionObject.this.context);
				introductionView.setAttributeDictionary(attributeDictionary);
				introductionView.initial(parentView.getWidth(), parentView.getHeight());
				introductionView.setParentView(parentView);
				introductionView.setIntro(introductionObject);
				parentView.addView(introductionView);
				visible = true;
			} else {
				IntroductionView introductionView = null;
				// This fresh view is configured only so that its close listener can run. It is
				// never added to parentView.
				introductionView = new IntroductionView(IntroductionObject.this.context);
				introductionView.setAttributeDictionary(attributeDictionary);
				introductionView.initial(parentView.getWidth(), parentView.getHeight());
				introductionView.setParentView(parentView);
				introductionView.setIntro(introductionObject);
				// Its close listener removes every introduction view of parentView.
				introductionView.removeIntroductionView.onClick(v);
				visible = false;
			}
		}
	};
	/**
	 * Used for version 3.0 when click highlighting is off. It opens the overlay if it is hidden
	 * and closes it otherwise.
	 */
	public View.OnClickListener addIntroductionViewVer3 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {


			v.setTag(Identifier);
			if(Config.clickHighlight){
				ClickOperation.playClickHighLight(highlightView);
			}
			if (!visible) {
				openIntroductionViewVer3(true);


			} else {
				closeIntroductionViewVer3(true);

			}
		}
	};

	/**
	 * The highlight view is built only here, so turning on Config.clickHighlight later adds none.
	 */
	public IntroductionObject(Context context) {
		super(context);
		introductionObject = this;
		this.context = context;
		if(Config.clickHighlight){
			initailHighlightView();
		}
	}
	private void initailHighlightView(){
		highlightView = new ImageView(context);
		highlightView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		highlightView.setImageBitmap(LoadAssetsImage.loadBitmap("clickhighlight.png"));

		// The highlight matches this object's size and is centred, then hidden until a touch shows
		// it.
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		para.addRule(RelativeLayout.CENTER_IN_PARENT);

		addView(highlightView, para);
		highlightView.setVisibility(View.GONE);
	}
	@Override
	public void initial(int parentW, int parentH) {
		super.initial(parentW, parentH);
		// The parent size is stored before parseXml runs, because parseXml multiplies the ratios
		// by it.
		parentWidth = parentW;
		parentHeight = parentH;
		parseXml();
	}
	public void setParentView(ViewGroup parent) {
		parentView = parent;
	}
	public void setVideoObjectListV2(List<VideoObjectInterface> VideoObjectList1) {
		VideoObjectListV2 = VideoObjectList1;
	}

	@Override
	public void parseXml() {
		super.parseXml();
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Each ratio is a bound divided by the design size InitialTargetSize. For example, X 100
		// with outX 0 over Width 1000 gives 0.1, so a 1280-wide parent puts the left margin at
		// 128. A bound Width of 200 gives 0.2, which is 256 pixels.
		scaleX = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) + outX) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		scaleY = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) + outY) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		// The int cast truncates, so 0.1 of 1285 gives 128, not 128.5.
		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin = (int) (parentHeight * scaleY);
		layoutParams.width = (int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);
		this.setLayoutParams(layoutParams);

		// Version and Identifier keep their earlier values when their keys are absent, and
		// Identifier starts empty.
		if (attributeDictionary.get("Version") != null) {
			Version = attributeDictionary.get("Version").toString();
		}
		if (attributeDictionary.get("Identifier") != null) {
			Identifier = attributeDictionary.get("Identifier").toString();
		}
		this.setTag(Identifier);

		// Only the exact string "3.0" selects the newer overlay. Any other version uses the legacy
		// click listener.
		if (Version.equals("3.0")) {
			if(Config.clickHighlight){
				setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// A press shows the highlight and records its start time. A cancel or a
						// release hides the highlight again.
						if(event.getAction() == MotionEvent.ACTION_DOWN ) {
							downTime = System.nanoTime();
							ClickOperation.showHighLight(highlightView);
						}else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
							ClickOperation.hideHighLight(highlightView);
						}else if(event.getAction() == MotionEvent.ACTION_UP) {
							ClickOperation.hideHighLight(highlightView);
							// The release must land within the laid-out width and height, so a
							// finger dragged outside cancels the toggle.
							if (event.getX() > -1 && event.getX() <= v.getLayoutParams().width
									&& event.getY() > -1 && event.getY() <= v.getLayoutParams().height) {
								// Nanoseconds divided by 1,000,000 give milliseconds. A 300 ms
								// press toggles the overlay, and a 600 ms hold does nothing.
								if((System.nanoTime()-downTime)/1000000 < 500){
									v.setTag(Identifier);
									if (!visible) {
										openIntroductionViewVer3(true);
									} else {
										closeIntroductionViewVer3(true);
									}
								}
							}
						}
						// Returning true consumes every event, so no click listener fires for this
						// view as well.
						return true;
					}
				});
			}else{
				setOnClickListener(addIntroductionViewVer3);
			}
		} else {
			setOnClickListener(addIntroductionView);
		}
	}

	/**
	 * Reapplies the ratios from parseXml so the object keeps its relative place at the new parent
	 * size. The new size also becomes the outer parent size handed to the next overlay.
	 */
	@Override
	public void reScaling(int parentW, int parentH) {
		super.reScaling(parentW, parentH);
		layoutParams.leftMargin = (int) (parentW * scaleX);
		layoutParams.topMargin = (int) (parentH * scaleY);
		layoutParams.width = (int) (parentW * scaleW);
		layoutParams.height = (int) (parentH * scaleH);
		outParentWidth = parentW;
		outParentHeight = parentH;
		parentWidth = parentW;
		parentHeight = parentH;
	}

	/**
	 * Does nothing while the overlay is already visible.
	 */
	public void openIntroductionViewVer3(boolean isNeedCallBack) {
		if (!visible) {
			/// Play the animation that related to this IntroductionObject.
			Main.controller.currentProcedureSlice().playAnimation(animationName);
			// Clears earlier overlays. Version 3.0 views are asked to release. Legacy views first
			// post message 2 to their picture scroller's handler and are then removed, with j
			// stepped back so the child that shifts into slot j is not skipped.
			for (int j = 0; j < parentView.getChildCount(); j++) {
				if (parentView.getChildAt(j) instanceof IntroductionViewVer3) {
					((IntroductionViewVer3) parentView.getChildAt(j)).release();
				} else if (parentView.getChildAt(j) instanceof IntroductionView) {
					Message msg = new Message();
					if (((IntroductionView) parentView.getChildAt(j)).pictureScrollObject != null) {
						msg.what = 2;
						((IntroductionView) parentView.getChildAt(j)).pictureScrollObject.mHandler.sendMessage(msg);
					}
					parentView.removeViewAt(j);
					j--;
				}
			}
			// The new view is added and given its page, parent identifier, offsets, outer size,
			// attributes and level before initial and startAction run.
			introductionView = new IntroductionViewVer3(context);
			parentView.addView(introductionView);
			introductionView.page = page;
			introductionView.IntroductionObject = this;
			introductionView.parentIdentifier = parentIdentifier;
			introductionView.setParentView(parentView);
			introductionView.setOutXY(outX, outY);
			introductionView.setOutParent(outParentWidth, outParentHeight);
			introductionView.setAttributeDictionary(attributeDictionary);
			introductionView.setLevel(level);
			introductionView.initial(parentWidth, parentHeight);
			introductionView.setIntro(introductionObject);
			introductionView.setVideoObjectListV2(VideoObjectListV2);
			introductionView.startAction();
			/// 同步
			sendBookSyncMessage("TAP");
			// visible is set last, which lets startSync force the guard by presetting it.
			visible = true;
		}
	}

	/**
	 * Runs the same clearing loop as opening, then drops the reference so that startSync stops
	 * forwarding to a closed view.
	 */
	public void closeIntroductionViewVer3(boolean isNeedCallBack) {
		// close view
		if (visible) {
			for (int j = 0; j < parentView.getChildCount(); j++) {
				if (parentView.getChildAt(j) instanceof IntroductionViewVer3) {
					((IntroductionViewVer3) parentView.getChildAt(j)).release();
				} else if (parentView.getChildAt(j) instanceof IntroductionView) {
					Message msg = new Message();
					if (((IntroductionView) parentView.getChildAt(j)).pictureScrollObject != null) {
						msg.what = 2;
						((IntroductionView) parentView.getChildAt(j)).pictureScrollObject.mHandler.sendMessage(msg);
					}
					parentView.removeViewAt(j);
					j--;
				}
			}
			introductionView = null;
			/// 同步
			sendBookSyncMessage("CLOSE");
			visible = false;
		}
	}

	public void setLevel(int level) {
		this.level = level;
	}
	@Override
	public void setOutXY(double OutX, double OutY) {
		outX = OutX;
		outY = OutY;
	}

	public void setOutParent(int ParentWidth, int ParentHeight) {
		outParentWidth = ParentWidth;
		outParentHeight = ParentHeight;
	}

	/**
	 * Sends only when sync is enabled and this device is the sender or is observable. The message
	 * is joined with commas: page 3, identifier A and TAP give 3,A,TAP, and with parent P it
	 * becomes 3,P,A,TAP.
	 */
	@Override
	public void sendBookSyncMessage(String actionCmd) {
		String SUBDEV = "sendBookSyncMessage";
		if (Config.screenSynchronousEnable) {
			if ((GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender) || (GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)) {
				if (!parentIdentifier.equals("")) {
					DebugMessage.informationLog(DEV, SUBDEV, page + "," + parentIdentifier + "," + Identifier + "," + actionCmd);
					Main.controller.sendBookSyncMessage(page + "," + parentIdentifier + "," + Identifier + "," + actionCmd);
				} else {
					DebugMessage.informationLog(DEV, SUBDEV, page + "," + Identifier + "," + actionCmd);
					Main.controller.sendBookSyncMessage(page + "," + Identifier + "," + actionCmd);
				}

			}
		}
	}

	/**
	 * Ignored unless Version is "3.0".
	 */
	@Override
	public void startSync(String paraString) {
		String SUBDEV = "startSync";
		DebugMessage.informationLog(DEV, SUBDEV, "params=" + paraString);
		if (Version.equals("3.0")) {
			if (paraString.equals("TAP")) {
				// visible is preset to the opposite state so the open or close guard always runs,
				// even when the local state already matches.
				visible = false;
				openIntroductionViewVer3(false);
			} else if (paraString.equals("CLOSE")) {
				visible = true;
				closeIntroductionViewVer3(false);
			} else {
				// Any other command goes to the open overlay and is dropped when no overlay is
				// open.
				if (introductionView != null) {
					introductionView.startSync(paraString);
				}
			}
		}

	}

	
	@Override
	public String getIdentifier() {
		return Identifier;
	}
	/**
	 * Defaults to layer 0 when LayerIndex is absent.
	 */
	@Override
	public int getLayerIndex() {
		return (attributeDictionary.containsKey("LayerIndex") ? Integer.parseInt(attributeDictionary.get("LayerIndex").toString()) : 0);
	}


}
