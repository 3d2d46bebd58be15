/*
 * Shows one attached file for a tappable rectangle on a book page. The file can be a still
 * picture, a GIF, an SWF page in a WebView, an MP4 in a bordered video player or an MP3 on the
 * shared music controller. Any other type is handed to an outside-app click handler.
 * AdditionalFileInitial must run first: it reads attributeDictionary and sets the geometry, flags
 * and listeners. Taps, or remote sync messages through startSync, then call openAdditionalFile or
 * closeAdditionalFile, which use isOpening as the toggle and branch on the file extension. Popup
 * positions are kept as ratios so reScaling can rebuild pixel sizes, and release() removes every
 * view this object added.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ant.liao.GifView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.ActionObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.TinCan.BooksJsonObject;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.Utility;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionViewVer3;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectInterface;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2;
import jalsanor.hamastars.ebook.utility.ClickOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FullScreenViewController;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

// 附加的物件category..
public class AdditionalFileObject extends RectangleObject implements ReleaseAbleObject , SyncAbleObject,WhiteboardObject,ActionObject
{
    /**
     * Builds a full-size, centred overlay with the click-highlight image and keeps it GONE;
     * ClickOperation shows and hides it on touch. It exists only when Config.clickHighlight was
     * set at construction, so highlightView stays null otherwise.
     */
    private void initailHighlightView(){
        highlightView = new ImageView(context);
        highlightView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        highlightView.setImageBitmap(LoadAssetsImage.loadBitmap("clickhighlight.png"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(highlightView, params);
        highlightView.setVisibility(View.GONE);
    }

	// 構造元
	public AdditionalFileObject(Context ctx)
	{
		// The context is stored again here because the popup views (picture, GIF, WebView, video)
		// are all built from it later. The highlight overlay is added as a child only when click
		// highlighting is turned on.
		super(ctx);
		this.context = ctx;
		utility = new Utility();
        if( Config.clickHighlight)
            initailHighlightView();
	}
	
	// Constant
	public enum Location
	{
		/**
		 * Upper places a popup picture, GIF or SWF above this rectangle, and Down places it below;
		 * checkLocation picks one from where the rectangle sits vertically.
		 */
		Upper, Down
	};

	// Public Object
	public String Identifier; 
	/**
	 * Path of the attached file as written in the book data; its extension decides every open and
	 * close branch.
	 */
	public String filePath;
	public ImageSection imageSectionview;
	public GifView GIFpictureView;
	/**
	 * Container that receives the popups when Config.isParentViewMethodEnable is set; otherwise
	 * imageSectionview receives them.
	 */
	ViewGroup parentView;
	public RelativeLayout pictureView;
	/**
	 * SWF popup container; it is created lazily by startSWF and set back to null by release() and
	 * by its own close button.
	 */
	public WebViewContainer viewView;
	public int page;
	public HashMap<Integer, View> viewLayerHash;
	public VideoObjectV2 additionalVideoObject;
	public IntroductionViewVer3 introductionViewVer3;
	/**
	 * Video list shared with the page; an opened movie is registered here, and
	 * closeMovie/openMovie look in it to decide whether this object's video is live.
	 */
	public List<VideoObjectInterface> VideoObjectListV2;
    public WebView FlashView;

	// Private Object
	String DEV = "AdditionalFileObject";
	/**
	 * Context used to build every popup view; the constructor sets it.
	 */
	public Context context;

	// 整個layer
	RelativeLayout.LayoutParams pictureLayoutParams;

  public void setViewLayerList(HashMap<Integer, View> viewLayerList)
  {
    viewLayerHash = viewLayerList;
  }

	public void setImageSection(ImageSection imageSectionview)
	{
		this.imageSectionview = imageSectionview;
	}

	private ImageView highlightView;

	public void setParentView(ViewGroup parentView)
	{
		this.parentView = parentView;
	}

	public void setVideoObjectListV2(List<VideoObjectInterface> VideoObjectListV2)
	{
		this.VideoObjectListV2 = VideoObjectListV2;
	}

	// 播放狀態等等的宣吿..
	private int LayerIndex = -1;
	public boolean isShowPlayingState; // 播放中是否要顯示顏色
	/**
	 * Picture and GIF placement kept as fractions of a reference size, so reScaling can turn them
	 * back into pixels for any parent size.
	 */
	private double JPGscaleX, JPGscaleY, JPGscaleW, JPGscaleH;
	private double SWFscaleX, SWFscaleY, SWFscaleW, SWFscaleH;
	/**
	 * MOVIEscale* gives the video's inset inside the black frame, and MOVIEOutscale* gives the
	 * frame's own rectangle, both as fractions of InitialTargetSize.
	 */
	private double MOVIEscaleX, MOVIEscaleY, MOVIEscaleW, MOVIEscaleH;
	private double MOVIEOutscaleX, MOVIEOutscaleY, MOVIEOutscaleW, MOVIEOutscaleH;
	/**
	 * Fallback SWF and movie box in reference units (400 by 300), used when the attributes give no
	 * usable position or size.
	 */
	private double swfDefaultWeight = 400, swfDefaultHeight = 300, swfDefaultX = 10, swfDefaultY = 20;
	private double movieDefaultWeight = 400, movieDefaultHeight = 300, movieDefaultX = 10, movieDefaultY = 10;
	/**
	 * Rectangle from the attributes; X and Y already include outX and outY, and both are forced to
	 * -10000 when W or H is zero.
	 */
	private double X = 0, Y = 0, W = 0, H = 0;
	private boolean isBackground = true;
	/**
	 * Fully transparent white; a hit brush equal to this value gives a hit colour of 0 rather than
	 * a tinted one.
	 */
	private final int JALSANOR_TRANSPARENT_COLOR = 0x00ffffff;
	private String AdditionalFileObjectXmlVersion = "1.0";
	int duration = 500;
	private boolean IsSetLocation;

	private boolean ChangeLayer = false;
	/**
	 * True only when the attributes give a non-zero W and H; picture and GIF placement then use
	 * X/Y/W/H instead of being anchored above or below this rectangle.
	 */
	private boolean useByXML = false;
	public boolean isSingleSelect = true;
	private int playingStateHitBrushColor = 0, playingStateHitBorderColor = 0, playingStateHitBorderWidth = 0;
	private int playingStateInitBrushColor = 0, playingStateInitBorderColor = 0, playingStateInitBorderWidth = 0;

	/**
	 * Frame thickness in pixels for picture borders and the video inset; AdditionalFileInitial
	 * sets it to 3 with a background and to 0 without.
	 */
	int border = 3;
	GlobalSetting.VideoFullScreenMode videoFullScreenMode = GlobalSetting.VideoFullScreenMode.origin;

	// 附加檔案object是否會有close 按鈕
	boolean closeButtonEnable = true;

	// 附加檔案object是否被開啟..
	public boolean isOpening = false;
	Location location = Location.Upper;

	// fullscreen
	FullScreenViewController fullScreenViewController;
	
	// Public Tool
	Utility utility;
	Bitmap bitmap;
	FileInputStream inputStream;
	BufferedInputStream bufferStream;

	RelativeLayout backgroundLayout;
	RelativeLayout.LayoutParams bgParams;
	public ImageView videoCloseBtn;
	RelativeLayout.LayoutParams videoCloseBtnParams;
  /**
   * Offsets added to the X and Y attributes in AdditionalFileInitial; they must be set through
   * setOutXY before that call to have any effect.
   */
  double outX = 0;
  double outY = 0;
	/**
	 * Last remote state ("TAP" or "CLOSE") or null. A pending "CLOSE" stops picture and GIF
	 * creation, and the GIF toggle follows it instead of flipping.
	 */
	public String SyncState = null;
	public String additionBackgroundMusicFile = null;


	/**
	 * Must run after attributeDictionary, layoutParams and the parent size are in place, because
	 * checkLocation and the parsing below read them. It chooses the listener that later drives
	 * opening.
	 */
	public void AdditionalFileInitial()
	{
		String DEBUG = "AdditionalFileInitial";

		// 設定上方或下方
		this.location = checkLocation();

		// filePath 與 xml text解析
		if (Config.useSAXPaser)
		{
			// Under the SAX-parser setting every field comes from attributeDictionary; missing
			// keys leave the defaults declared above. Without it, only the file path comes from
			// the global XML decoder.
			if (attributeDictionary.containsKey("PathFileName"))
				filePath = attributeDictionary.get("PathFileName").toString();

			if (attributeDictionary.containsKey("PlayingStateShow"))
				this.isShowPlayingState = attributeDictionary.get("PlayingStateShow").toString().equals("1");

			// 播放時的狀態擷取
			if (attributeDictionary.containsKey("Brush"))
				this.playingStateHitBrushColor = Integer.parseInt(attributeDictionary.get("Brush").toString());
			if (attributeDictionary.containsKey("BorderColor"))
				this.playingStateHitBorderColor = Integer.parseInt(attributeDictionary.get("BorderColor").toString());
			if (attributeDictionary.containsKey("BorderWidth"))
				this.playingStateHitBorderWidth = (int) Double.parseDouble(attributeDictionary.get("BorderWidth").toString());

			// X and Y are shifted by the out offsets, so outer containers can move the popup
			// coordinates. Example: X attribute 120 with outX 30 gives X = 150.
			if (attributeDictionary.containsKey("X"))
				X = Double.parseDouble(attributeDictionary.get("X").toString())+outX;
			if (attributeDictionary.containsKey("Y"))
				Y = Double.parseDouble(attributeDictionary.get("Y").toString())+outY;
			if (attributeDictionary.containsKey("W"))
				W = Double.parseDouble(attributeDictionary.get("W").toString());
			if (attributeDictionary.containsKey("H"))
				H = Double.parseDouble(attributeDictionary.get("H").toString());
			if (attributeDictionary.containsKey("Background"))
				isBackground = attributeDictionary.get("Background").toString().equals("true") || attributeDictionary.get("Background").toString().equals("1");
			// IsSetLocation is read only together with the version key, so files without a version
			// keep their previous IsSetLocation value.
			if (attributeDictionary.containsKey("AdditionalFileObjectXmlVersion")) {
				this.AdditionalFileObjectXmlVersion = attributeDictionary.get("AdditionalFileObjectXmlVersion").toString();
				this.IsSetLocation = attributeDictionary.get("IsSetLocation").toString().equals("true") || attributeDictionary.get("IsSetLocation").toString().equals("1");
			}
			if (attributeDictionary.containsKey("SingleSelect"))
				isSingleSelect = attributeDictionary.get("SingleSelect").toString().equals("1") || attributeDictionary.get("SingleSelect").toString().equals("true");
			if (attributeDictionary.containsKey("LayerIndex"))
				LayerIndex = Integer.valueOf(attributeDictionary.get("LayerIndex").toString());
			if (attributeDictionary.containsKey("AudioPathFileName"))
				additionBackgroundMusicFile = attributeDictionary.get("AudioPathFileName").toString();

			DebugMessage.informationLog(DEV, DEBUG, "AdditionalBackgroundMusic = " + (additionBackgroundMusicFile != null ? additionBackgroundMusicFile : "backgroundMusicFileName null"));

			// Identifier is read without a containsKey check; sync messages and sibling release
			// logs use it.
			this.Identifier = attributeDictionary.get("Identifier").toString();

			// A usable XML rectangle needs both W and H. Otherwise X and Y are parked at -10000,
			// and the picture and GIF code compute their own anchor next to this rectangle.
			if (W != 0 && H != 0)
				useByXML = true;
			else
			{
				X = -10000;
				Y = -10000;
				useByXML = false;
			}

			if (attributeDictionary.containsKey("ChangeLayer"))
				ChangeLayer = attributeDictionary.get("ChangeLayer").toString().equals("true");
		}
		else
			this.filePath= Main.bookXmlDecoder.getWhiteboardObjectPathFileName();

		// With a background the popups get a 3-pixel translucent frame, and without one no frame
		// is drawn or inset.
		if (isBackground)
			border = 3;
		else
			border = 0;

		if (this.filePath != null)
		{
		  // MP3s always count as in-app content, so under version 1.1 they take the in-app
		  // listener even when IsSetLocation was false.
		  if(this.filePath.endsWith("mp3"))
			this.IsSetLocation = true;

			this.setTag(filePath);
			// The extension is the text after the last dot. Example: "media/clip.MP4" gives "MP4",
			// which fails the lowercase tests below and goes to the outside-app handler.
			String extName = filePath.substring(filePath.lastIndexOf(".") + 1).trim();
			if (extName.endsWith("swf") || extName.endsWith("jpg") || extName.endsWith("bmp") || extName.endsWith("png") || extName.endsWith("gif") ||  extName.endsWith("mp3") || extName.endsWith("mp4"))
			{
				// Version 1.1 files use IsSetLocation to choose between in-app display and the
				// outside-app handler. Older versions always use the in-app listener for these
				// extensions.
				if (this.AdditionalFileObjectXmlVersion.equals("1.1"))
				{
					// With click highlighting a touch listener replaces the click listener,
					// because it must see DOWN and UP to show and hide the overlay and to time the
					// tap.
					if(IsSetLocation)
					{
					  if(Config.clickHighlight)
					    this.setOnTouchListener(this.additionalFileOpenTouchListener);
					  else
					    this.setOnClickListener(this.additionalFileOpenListener);
					}
					else
					{
					  this.setOnClickListener(Main.controller.clickFunction.AdditionalFileOpenByOutterAPP);
					}
				}
				else
				{
					// 都是使用click function
				  if(Config.clickHighlight)
                    this.setOnTouchListener(this.additionalFileOpenTouchListener);
				  else
                    this.setOnClickListener(this.additionalFileOpenListener);
				}
			}
			else
			{
				// Extensions with no in-app viewer (for example pdf) are handed to the
				// controller's outside-app click function.
				this.setOnClickListener(Main.controller.clickFunction.AdditionalFileOpenByOutterAPP);
			}

			// backgroundColor
			if (this.isShowPlayingState)
				isdrawingDefaultRect = false;

			// Keeps the current background colour as the idle colour that the MP3 completion and
			// close paths restore. The cast assumes the background, when present, is a
			// PaintDrawable.
			if (this.getBackground() != null)
			{
				PaintDrawable pd = (PaintDrawable) this.getBackground();
				playingStateInitBrushColor = pd.getPaint().getColor();
			}
			else
			{
				playingStateInitBrushColor = 0;
				playingStateInitBorderColor = 0;
				playingStateInitBorderWidth = 0;
			}
		}
	}

	/**
	 * Only hides the picture and keeps its view and bitmap, so openPicture can show it again
	 * without reloading; release() frees them.
	 */
	public void closePicture()
	{
		String DEBUG = "closePicture";
		isOpening=false;
		if (pictureView != null)
		{
			pictureView.setVisibility(View.INVISIBLE);
			this.SyncState = null;
			// Invalidates the parent's parent and its parent as well, so the area under the hidden
			// picture is redrawn. A missing ancestor raises an exception, which is only logged.
			try
			{
				((ViewGroup) parentView.getParent()).invalidate();
				((ViewGroup) ((ViewGroup) parentView.getParent()).getParent()).invalidate();

			}
			catch (Exception e)
			{
				DebugMessage.errorLog(DEV, DEBUG, "Exception = " + e.toString());
			}
        }
	}

	/**
	 * Shows the picture popup and builds it on first use. Sibling single-select objects are
	 * released first, and isOpening ends true only if the picture was actually built or re-shown.
	 */
	public void openPicture(String FileName)
	{
		String DEBUG = "openPicture";
		DebugMessage.functionLog(DEV, DEBUG);
		isOpening =false;
		if (isSingleSelect)
		{
			releaseViewsOfParent();
		}
		isOpening =true;
		// An existing pictureView is simply made visible again (see the else branch); its size is
		// kept up to date by reScaling, not here.
		if (pictureView == null)
		{
			try
			{
				// A remote CLOSE that is still pending cancels the first build, so a late TAP does
				// not pop the picture open.
				if (this.SyncState != null && this.SyncState.equals("CLOSE"))
				{
					isOpening =false;
					return;
				}

				// The bitmap gives the natural size, becomes the view's background, and stays in
				// this.bitmap until release() recycles it.
				this.bitmap = Main.loader.LoadImage(FileName);

				pictureView = new MyPictureView(this.context);

				// 註冊listener
				pictureView.setOnTouchListener(new PictureOnTouchListener());
				pictureView.setTag(isSingleSelect);

				pictureLayoutParams = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());

				// The fullscreen controller starts from the same layout params object, so
				// double-tap fullscreen works on the params this method sets.
				fullScreenViewController = new FullScreenViewController(pictureLayoutParams);
				fullScreenViewController.setParentLayout(this.imageSectionview);
				fullScreenViewController.setThisLayout(pictureView);

				// Without an XML rectangle the picture sits 5 px from the left and 10 px above or
				// below this rectangle. It is shrunk evenly when it would overflow the width or
				// the space on that side.
				if (!useByXML)
				{
					pictureLayoutParams.leftMargin = 5;
					double scaleH = 1, scaleW = ((double) (parentWidth - 10)) / pictureLayoutParams.width;
					if (location == Location.Upper)
					{
						// Worked example: parentWidth 1000, bitmap 1200x600, this rectangle's top
						// 500. Top would be 500-600-10 = -110, so scaleH = (500-20)/600 = 0.8 and
						// scaleW = 990/1200 = 0.825. The smaller factor 0.8 gives 960x480 with top
						// 500-480-10 = 10.
						pictureLayoutParams.topMargin = layoutParams.topMargin - pictureLayoutParams.height - 10;
						if (pictureLayoutParams.topMargin < 0)
						{
							scaleH = ((double) (layoutParams.topMargin - 20)) / pictureLayoutParams.height;
						}
						if (scaleW < 1 || scaleH < 1)
						{
							pictureLayoutParams.height = (int) (pictureLayoutParams.height * Math.min(scaleW, scaleH));
							pictureLayoutParams.width = (int) (pictureLayoutParams.width * Math.min(scaleW, scaleH));
							pictureLayoutParams.topMargin = layoutParams.topMargin - pictureLayoutParams.height - 10;
						}
					}
					else
					{
						// For Down the picture starts 10 px under this rectangle. If it would pass
						// the parent's bottom, scaleH is the space left minus 20 px divided by the
						// picture height.
						pictureLayoutParams.topMargin = layoutParams.topMargin + layoutParams.height + 10;
						if (pictureLayoutParams.topMargin + pictureLayoutParams.height > parentHeight)
						{
							scaleH = ((double) (parentHeight - pictureLayoutParams.topMargin - 20)) / pictureLayoutParams.height;
						}
						if (scaleW < 1 || scaleH < 1)
						{
							pictureLayoutParams.height = (int) (pictureLayoutParams.height * Math.min(scaleW, scaleH));
							pictureLayoutParams.width = (int) (pictureLayoutParams.width * Math.min(scaleW, scaleH));
							pictureLayoutParams.topMargin = layoutParams.topMargin + layoutParams.height + 10;
						}
					}
					DebugMessage.informationLog(DEV, DEBUG, "picture scaleH=" + scaleH + "   scaleW=" + scaleW + "    w=" + pictureLayoutParams.width + "  h=" + pictureLayoutParams.height);
					// The pixel result is turned into ratios so reScaling can redo it. X and Y are
					// relative to the current parent, while W and H are relative to
					// InitialTargetSize.
					JPGscaleX = ((double) pictureLayoutParams.leftMargin) / ((double) parentWidth);
					JPGscaleY = ((double) pictureLayoutParams.topMargin) / ((double) parentHeight);
					JPGscaleW = ((double) pictureLayoutParams.width) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
					JPGscaleH = ((double) pictureLayoutParams.height) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
				}
				else
				{
					// With an XML rectangle all four ratios are relative to InitialTargetSize. A
					// zero W or H falls back to the bitmap's own width or height.
					JPGscaleX = X / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
					JPGscaleY = Y / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
					if (W == 0)
						JPGscaleW = ((double) (bitmap.getWidth())) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
					else
						JPGscaleW = W / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
					if (H == 0)
						JPGscaleH = ((double) (bitmap.getHeight())) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
					else
						JPGscaleH = H / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
				}
				// Each ratio is multiplied by the current parent size to give the final pixel box.
				// Example: JPGscaleX 0.1 with parentWidth 800 gives leftMargin 80.
				pictureLayoutParams.leftMargin = (int) (JPGscaleX * ((double) parentWidth));
				pictureLayoutParams.topMargin = (int) (JPGscaleY * ((double) parentHeight));
				pictureLayoutParams.width = (int) (JPGscaleW * ((double) parentWidth));
				pictureLayoutParams.height = (int) (JPGscaleH * ((double) parentHeight));

				pictureView.setLayoutParams(pictureLayoutParams);
				pictureView.setBackgroundDrawable(new BitmapDrawable(bitmap));

				// The Alpha attribute is applied at once: on API levels above 10 a zero-length
				// ObjectAnimator sets the view alpha. Older levels use an AlphaAnimation with
				// fillAfter so the faded state stays after it runs.
				if (attributeDictionary.containsKey("Alpha"))
				{
					float alpha = Float.parseFloat(attributeDictionary.get("Alpha").toString());
					if (Config.osVersion > 10)
					{
						ObjectAnimator alphi = ObjectAnimator.ofFloat(pictureView, "alpha", 0, alpha);
						alphi.setDuration(0);
						alphi.start();
					}
					else
					{
						AlphaAnimation alphaAnimation = new AlphaAnimation(0, alpha);
						alphaAnimation.setFillAfter(true);
						pictureView.setAnimation(alphaAnimation);
						alphaAnimation.start();
					}
				}
				DebugMessage.informationLog(DEV, DEBUG, "pictureLayoutParams.leftMargin= " + pictureLayoutParams.leftMargin + ", t=" + pictureLayoutParams.topMargin);
				DebugMessage.informationLog(DEV, DEBUG, "JPGscaleX,Y,W,H= " + JPGscaleX + ", " + JPGscaleY + ", " + JPGscaleW + ", " + JPGscaleH);

				// With the layer setting on, an ImageSection parent places the picture by its
				// layer attributes and then reorders its children. Other parents just append it.
				if (Config.additionalObjectLayerEnable)
				{
					if (this.parentView instanceof ImageSection)
					{
						((ImageSection) this.parentView).addViewByLayer(pictureView, attributeDictionary);
						((ImageSection) this.parentView).adjustLayerByBringToFront();
					}
					else
					{
						this.parentView.addView(pictureView);
						this.parentView.invalidate();
					}
				}
				else
				{
					if (ChangeLayer)
					{
						// Put the picture at the bottom of the section's children
						ArrayList<View> imageSectionGroup = new ArrayList<View>();
						// ChangeLayer puts the picture first among the section's children, so it
						// draws under all of them. The others are re-added in their old order.
						int i;
						for (i = 0; i < imageSectionview.getChildCount(); i++)
							imageSectionGroup.add(imageSectionview.getChildAt(i));
						imageSectionview.removeAllViews();
						imageSectionview.addView(pictureView);
						for (i = 0; i < imageSectionGroup.size(); i++)
							imageSectionview.addView(imageSectionGroup.get(i));
					}
					else
					{
						parentView.addView(pictureView);
						parentView.invalidate();
						DebugMessage.informationLog(DEV, DEBUG, "addView pictureView");
					}
				}
				// isOpening is set again after the build because the OutOfMemoryError path below
				// clears it when the bitmap or view cannot be made.
				pictureView.setVisibility(View.VISIBLE);
				DebugMessage.informationLog(DEV, DEBUG, "pictureView VISIBLE");

				isOpening =true;
			}
			catch (OutOfMemoryError e)
			{
                DebugMessage.errorLog(DEV, DEBUG, "OutOfMemoryError = " + e.toString());
                e.printStackTrace();
				isOpening =false;
			}
		}
		else
		{
			pictureView.setVisibility(View.VISIBLE);
		}

		// Ancestors are invalidated on every call, built or re-shown, so the newly visible area is
		// repainted.
		try
		{
			((ViewGroup) parentView.getParent()).invalidate();
			((ViewGroup) ((ViewGroup) parentView.getParent()).getParent()).invalidate();
		}
		catch (Exception e)
		{
			DebugMessage.errorLog(DEV, DEBUG, "Exception = " + e.toString());
		}
	}

	/**
	 * Picture container that draws a translucent black frame over its bitmap background when
	 * isBackground is set.
	 */
	class MyPictureView extends RelativeLayout
	{
		public MyPictureView(Context context)
		{
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);
			// The four bars do not overlap: the top bar spans the full width, the left and right
			// bars start below it, and the bottom bar fits between them. Alpha 100 of 255 lets the
			// image show through.
			if (isBackground)
			{
				Paint paint = new Paint();
				paint.setColor(Color.BLACK);
				paint.setAlpha(100);
				canvas.drawRect(0, 0, this.getWidth(), border, paint); // 上
				canvas.drawRect(0, border, border, this.getHeight(), paint); // 左
				canvas.drawRect(this.getWidth() - border, border, this.getWidth(), this.getHeight(), paint); // 右
				canvas.drawRect(border, this.getHeight() - border, this.getWidth() - border, this.getHeight(), paint); // 下
			}
		}
	}

	/**
	 * Opens a GIF on first call; later calls act as a toggle steered by SyncState. Each change of
	 * state sends a TAP or CLOSE sync message.
	 */
	public void startGIFPicture(String fileName)
	{
		String DEBUG = "startGIFPicture";

        if (isSingleSelect)
            releaseViewsOfParent();

		if (GIFpictureView == null)
		{
			try
			{
				if (this.SyncState != null && this.SyncState.equals("CLOSE"))
				{
					isOpening =false;
					return;
				}

				// GifView decodes the raw file bytes. The bitmap loaded next is used only for the
				// natural size and is recycled later by release().
				String filePath = Main.loader.getFilePath(fileName);

				byte[] inputByte = utility.getBytesFromFile(new File(filePath));

				bitmap = Main.loader.LoadImage(fileName);

				GIFpictureView = new GifView(context);

				GIFpictureView.setGifImage(inputByte);
				GIFpictureView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
				GIFpictureView.setOnClickListener(GIFpictureOnClickListener);
                GIFpictureView.setTag(isSingleSelect);

				// The anchor is the same as for pictures, except the left margin is 20 px. Each
				// side is clamped to the parent size on its own without keeping the aspect ratio.
				// Example: a 1200 px wide GIF in an 800 px parent gets JPGscaleW =
				// 800/InitialTargetSize.Width.
				pictureLayoutParams = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
				if (!useByXML)
				{
					pictureLayoutParams.leftMargin = 20;
					if (location == Location.Upper)
						pictureLayoutParams.topMargin = layoutParams.topMargin - pictureLayoutParams.height - 10;
					else
						pictureLayoutParams.topMargin = layoutParams.topMargin + layoutParams.height + 10;

					JPGscaleX = ((double) pictureLayoutParams.leftMargin) / ((double) parentWidth);
					JPGscaleY = ((double) pictureLayoutParams.topMargin) / ((double) parentHeight);
					if (bitmap.getWidth() > parentWidth)
						JPGscaleW = ((double) parentWidth) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
					else
						JPGscaleW = ((double) (bitmap.getWidth())) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
					if (bitmap.getHeight() > parentHeight)
						JPGscaleH = ((double) parentHeight) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
					else
						JPGscaleH = ((double) (bitmap.getHeight())) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
				}
				else
				{
					JPGscaleX = X / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
					JPGscaleY = Y / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
					if (W == 0)
						JPGscaleW = ((double) (bitmap.getWidth())) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
					else
						JPGscaleW = W / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
					if (H == 0)
						JPGscaleH = ((double) (bitmap.getHeight())) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
					else
						JPGscaleH = H / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
				}
				pictureLayoutParams.leftMargin = (int) (JPGscaleX * ((double) parentWidth));
				pictureLayoutParams.topMargin = (int) (JPGscaleY * ((double) parentHeight));
				pictureLayoutParams.width = (int) (JPGscaleW * ((double) parentWidth));
				pictureLayoutParams.height = (int) (JPGscaleH * ((double) parentHeight));

				GIFpictureView.setLayoutParams(pictureLayoutParams);
				DebugMessage.informationLog(DEV, DEBUG, "pictureLayoutParams.leftMargin= " + pictureLayoutParams.leftMargin + ", " + pictureLayoutParams.topMargin);

				// The GIF goes to parentView or imageSectionview according to the same setting
				// that release() uses to remove it.
				if (Config.isParentViewMethodEnable)
					parentView.addView(GIFpictureView);
				else
					imageSectionview.addView(GIFpictureView);
				GIFpictureView.setVisibility(View.VISIBLE);
				sendBookSyncMessage("TAP");

				isOpening =true;
			}
			catch (OutOfMemoryError e)
			{
                DebugMessage.errorLog(DEV, DEBUG, "OutOfMemoryError = " + e.toString());
                e.printStackTrace();
				isOpening =false;
			}
		}
		else
		{
			DebugMessage.informationLog(DEV, DEBUG, "GIFpictureView!=null");
			// For an existing GIF: SyncState "TAP" forces it visible and "CLOSE" forces it hidden.
			// With no sync state a visible GIF is hidden and a hidden one shown. A GIF that is
			// GONE is left as it is.
			if (GIFpictureView.getVisibility() == View.VISIBLE)
			{

				if (this.SyncState != null && this.SyncState.equals("TAP"))
				{
					GIFpictureView.setVisibility(View.VISIBLE);
					sendBookSyncMessage("TAP");
					isOpening=true;
				}
				else if (this.SyncState != null && this.SyncState.equals("CLOSE"))
				{
					GIFpictureView.setVisibility(View.INVISIBLE);
                    sendBookSyncMessage("CLOSE");
					isOpening=false;
				}
				else
				{
					GIFpictureView.setVisibility(View.INVISIBLE);
					sendBookSyncMessage("CLOSE");
					isOpening=false;
				}
			}
			else if (GIFpictureView.getVisibility() == View.INVISIBLE)
			{
				if (this.SyncState != null && this.SyncState.equals("TAP"))
				{
					GIFpictureView.setVisibility(View.VISIBLE);
					sendBookSyncMessage("TAP");
					isOpening=true;
				}
				else if (this.SyncState != null && this.SyncState.equals("CLOSE"))
				{
					GIFpictureView.setVisibility(View.INVISIBLE);
					sendBookSyncMessage("CLOSE");
					isOpening=false;
				}
				else
				{
					GIFpictureView.setVisibility(View.VISIBLE);
					sendBookSyncMessage("TAP");
					isOpening=true;
				}
			}

		}

		// As in openPicture, the ancestors are invalidated on every call so the toggle is
		// repainted.
		try
		{
			((ViewGroup) parentView.getParent()).invalidate();
			((ViewGroup) ((ViewGroup) parentView.getParent()).getParent()).invalidate();
		}
		catch (Exception e)
		{
			DebugMessage.errorLog(DEV, DEBUG, "Exception = " + e.toString());
		}
	}

	/**
	 * Hides, stops and releases the movie. If it is registered in the shared video list it is also
	 * removed from there. In both branches the fields are cleared, so the next openMovie builds a
	 * new player.
	 */
	public void closeMovie()
	{
		String DEBUG = "closeMovie";
		DebugMessage.functionLog(DEV, DEBUG);
		isOpening=false;
		if (this.VideoObjectListV2 != null && this.additionalVideoObject != null && this.VideoObjectListV2.contains(additionalVideoObject))
		{
			DebugMessage.informationLog(DEV, DEBUG, "VideoObjectListV2.contains this");
			backgroundLayout.setVisibility(View.GONE);
			additionalVideoObject.setVisibility(View.GONE);
			additionalVideoObject.stopVideo();
			additionalVideoObject.release();
			VideoObjectListV2.remove(additionalVideoObject);
			additionalVideoObject=null;
			backgroundLayout=null;
			isOpening=false;
		}
		else
		{
			if (backgroundLayout != null)
			{
				backgroundLayout.setVisibility(View.GONE);
				if (additionalVideoObject != null)
				{
					additionalVideoObject.setVisibility(View.GONE);
					additionalVideoObject.stopVideo();
					additionalVideoObject.release();
					additionalVideoObject=null;
				}
				backgroundLayout = null;
			}
		}
	}

	/**
	 * Does anything only when Config.videoWithBorder is set. A movie of this object that is still
	 * registered is torn down, so a second open acts as a close; otherwise a new bordered player
	 * is built and started.
	 */
	public void openMovie(File file)
	{
		String DEBUG = "openMovie";
		if (isSingleSelect)
			releaseViewsOfParent();
		if (Config.videoWithBorder)
		{
			if (this.VideoObjectListV2 != null && this.additionalVideoObject != null && this.VideoObjectListV2.contains(additionalVideoObject))
			{
				DebugMessage.informationLog(DEV, DEBUG, "VideoObjectListV2.contains this");
				backgroundLayout.setVisibility(View.GONE);
				additionalVideoObject.setVisibility(View.GONE);
				additionalVideoObject.stopVideo();
				additionalVideoObject.release();
				VideoObjectListV2.remove(additionalVideoObject);
				additionalVideoObject=null;
				backgroundLayout=null;
				isOpening=false;
			}
			else
			{
				if (backgroundLayout != null)
				{
					backgroundLayout.setVisibility(View.GONE);
					if (additionalVideoObject != null)
					{
						additionalVideoObject.setVisibility(View.GONE);
						additionalVideoObject.stopVideo();
						additionalVideoObject.release();
						additionalVideoObject=null;
					}
					backgroundLayout = null;
				}

				// The clean-up above always leaves backgroundLayout null here, so each open builds
				// a fresh player.
				if (backgroundLayout == null)
				{
					if (!attributeDictionary.containsKey("X"))
					{
						// Without an X attribute the default box is centred in the current parent.
						// Example: parentWidth 1000 gives movieDefaultX = 500-200 = 300 and
						// MOVIEscaleX = 0.3.
						this.movieDefaultX = this.parentWidth / 2 - movieDefaultWeight / 2;
						this.MOVIEscaleX = this.movieDefaultX / this.parentWidth;
						X = this.movieDefaultX;
					}
					else
						MOVIEscaleX = X / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());

					if (!attributeDictionary.containsKey("Y"))
					{
						movieDefaultY = parentHeight / 2 - movieDefaultHeight / 2;
						MOVIEscaleY = movieDefaultY / this.parentHeight;
						Y = movieDefaultY;
					}
					else
						MOVIEscaleY = Y / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());

					if (!attributeDictionary.containsKey("W"))
					{
						MOVIEscaleW = movieDefaultWeight / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
						MOVIEscaleH = movieDefaultHeight / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
						W = movieDefaultWeight;
						H = movieDefaultHeight;
					}
					else
					{
						// A W or H attribute of 0 falls back to the 400 or 300 default for that
						// side. W and H themselves are also updated, because the frame size below
						// uses them.
						if (Double.parseDouble(attributeDictionary.get("W").toString()) == 0)
						{
							MOVIEscaleW = movieDefaultWeight / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
							W = movieDefaultWeight;
						}
						else
							MOVIEscaleW = W / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
						if (Double.parseDouble(attributeDictionary.get("H").toString()) == 0)
						{
							MOVIEscaleH = movieDefaultHeight / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
							H = movieDefaultHeight;
						}
						else
							MOVIEscaleH = H / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
						DebugMessage.informationLog(DEV, DEBUG, "(X,Y,W,H) = " + X + "," + Y + "," + W + "," + H);
					}

					additionalVideoObject = new VideoObjectV2(this.context);
					additionalVideoObject.introductionViewVer3 = introductionViewVer3;
					additionalVideoObject.setVideoObjectListV2(VideoObjectListV2);
					additionalVideoObject.setPage(this.page);
					additionalVideoObject.setParent(parentWidth, parentHeight);
					additionalVideoObject.closeButtonEnable = true;
					additionalVideoObject.setTag(isSingleSelect);
					additionalVideoObject.CloseHandler = videoCloseHandler;
					// The new player joins the shared list, which is how closeMovie and the next
					// openMovie find it.
					if (this.VideoObjectListV2 != null)
						this.VideoObjectListV2.add(additionalVideoObject);
					backgroundLayout = new RelativeLayout(context);
					bgParams = new RelativeLayout.LayoutParams((int) W, (int) H);
					backgroundLayout.setLayoutParams(bgParams);
					backgroundLayout.setBackgroundColor(Color.BLACK);
					// The black frame's box is stored as ratios of InitialTargetSize, so reScaling
					// can resize it from the new parent size.
					MOVIEOutscaleX = X / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
					MOVIEOutscaleY = Y / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
					MOVIEOutscaleW = W / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
					MOVIEOutscaleH = H / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());

					bgParams.leftMargin = (int) (MOVIEOutscaleX * this.parentWidth);
					bgParams.topMargin = (int) (MOVIEOutscaleY * this.parentHeight);
					bgParams.width = (int) (MOVIEOutscaleW * this.parentWidth);
					bgParams.height = (int) (MOVIEOutscaleH * this.parentHeight);
					// The video sits inside the black background, inset by the border
					MOVIEscaleX = border / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
					MOVIEscaleY = border / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
					MOVIEscaleW = (W - border * 2) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
					MOVIEscaleH = (H - border * 2) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());

					DebugMessage.informationLog(DEV, DEBUG, "(ScaleX, ScaleY, ScaleW, ScaleH) = " + MOVIEscaleX + "," + MOVIEscaleY + "," + MOVIEscaleW + "," + MOVIEscaleH);
					additionalVideoObject.setAttributeDictionary(attributeDictionary);
					DebugMessage.informationLog(DEV, DEBUG, "1");
					// parseXml receives the inset ratios, the resolved file path and the frame
					// layout that will hold the video.
					additionalVideoObject.parseXml(MOVIEscaleX, MOVIEscaleY, MOVIEscaleW, MOVIEscaleH, file.toString(), backgroundLayout);

					DebugMessage.informationLog(DEV, DEBUG, "2");
					additionalVideoObject.startVideo();
					DebugMessage.informationLog(DEV, DEBUG, "startVideo");

					if (Config.newVideoController)
					{
						additionalVideoObject.scrollBar.setVisibility(View.INVISIBLE);
						additionalVideoObject.centerButton.setVisibility(View.INVISIBLE);
					}

					// Both views stay hidden until the frame is attached. The visibility check
					// below then shows them, mutes the book's background music and starts
					// playback.
					additionalVideoObject.setVisibility(View.INVISIBLE);
					backgroundLayout.setVisibility(View.INVISIBLE);
					backgroundLayout.addView(additionalVideoObject);

					// Attachment follows the same layer rules as pictures; without layers the
					// target container depends on isParentViewMethodEnable.
					if (Config.additionalObjectLayerEnable)
					{
						if (this.parentView instanceof ImageSection)
						{
							((ImageSection) this.parentView).addViewByLayer(backgroundLayout, attributeDictionary);
							((ImageSection) this.parentView).adjustLayerByBringToFront();
						}
						else
						{
							this.parentView.addView(backgroundLayout);
							this.parentView.invalidate();
						}
					}
					else
					{
						if (Config.isParentViewMethodEnable)
							parentView.addView(backgroundLayout);
						else
							imageSectionview.addView(backgroundLayout);
					}

					isOpening=true;
				}
				if (backgroundLayout.getVisibility() != View.VISIBLE)
				{
					backgroundLayout.setVisibility(View.VISIBLE);
					additionalVideoObject.setVisibility(View.VISIBLE);
					Main.controller.backgroundMusicController.turnOffSound();
					additionalVideoObject.videoView.start();
					this.isOpening = true;
				}

				// The sync state is consumed once the movie is shown, so it cannot affect a later
				// open.
				this.SyncState = null;
			}
		}
	}

	RelativeLayout thisRelativeLayout;

	public void setThisRelativeLayout(RelativeLayout thisRelativeLayout)
	{
		this.thisRelativeLayout = thisRelativeLayout;
	}

	/**
	 * Enforces single selection: every other AdditionalFileObject child of thisRelativeLayout that
	 * is single-select is released, and this object is skipped. Any exception, including
	 * thisRelativeLayout not yet being set, is logged and ends the loop.
	 */
	private void releaseViewsOfParent()
	{
		String DEBUG = "releaseViewsOfParent";
		try
		{
			for (int i = 0; i < thisRelativeLayout.getChildCount(); i++)
			{
				if (thisRelativeLayout.getChildAt(i) instanceof AdditionalFileObject)
				{
					if (((AdditionalFileObject) thisRelativeLayout.getChildAt(i)) == this)
						DebugMessage.informationLog(DEV, DEBUG, "skip self");
					else if (((AdditionalFileObject) thisRelativeLayout.getChildAt(i)).isSingleSelect)
					{
						DebugMessage.informationLog(DEV, DEBUG, "releaseViewsOfParent " + ((AdditionalFileObject) thisRelativeLayout.getChildAt(i)).getIdentifier());
						((AdditionalFileObject) thisRelativeLayout.getChildAt(i)).release();
					}
				}
			}
		}
		catch (Exception e)
		{
			DebugMessage.errorLog(DEV, DEBUG, "releaseViewsOfParent = " + e.toString());
		}
	}

	public void setCloseButtonDisable()
	{
		closeButtonEnable = false;
	}

  /**
   * Tears down every popup this object may have made and returns it to the closed state. Siblings
   * call it through releaseViewsOfParent, so it must work whichever popups exist.
   */
  @Override
  public void release()
  {
    String DEBUG = "release";
    DebugMessage.functionLog(DEV, DEBUG);

    // With the layer setting on, the picture is also removed from the ImageSection's layer
    // dictionary, so later layer changes do not refer to it.
    if (Config.additionalObjectLayerEnable)
    {
      DebugMessage.informationLog(DEV, DEBUG, "Config.additionalObjectLayerEnable:" + Config.additionalObjectLayerEnable);
      if (this.parentView instanceof ImageSection)
      {
        DebugMessage.informationLog(DEV, DEBUG, " Is ImageSection");
        ((ImageSection) this.parentView).removeViewFromLayerDic(pictureView, attributeDictionary);
      }
    }

    isOpening = false;
    // When aside audio is kept during addition music, the addition-music player is stopped here,
    // since opening did not stop other audio.
    if(Config.keepAsideAudioOnOpeningAdditionMusic) {
      if (Main.controller.additionMusicController.SoundPlayer != null) {
        Main.controller.additionMusicController.SoundPlayer.stop();
      }
    }

    if (pictureView != null)
    {
      bitmap.recycle();

      // Each popup is removed from the same container it was added to, chosen by
      // isParentViewMethodEnable.
      if (Config.isParentViewMethodEnable)
        this.parentView.removeView(pictureView);
      else
        this.imageSectionview.removeView(pictureView);
      pictureView = null;
    }

	if (this.backgroundLayout != null) {
		this.backgroundLayout.removeAllViews();
		if (Config.isParentViewMethodEnable)
			this.parentView.removeView(backgroundLayout);
		else
			this.imageSectionview.removeView(backgroundLayout);
	}

	if (viewView != null)
	  {
	    viewView.stop();
	    viewView.removeAllViews();
	    // Background music is turned back on only if the SWF was visible, because only a visible
	    // SWF had turned it off.
	    if (viewView.getVisibility() == View.VISIBLE)
	      Main.controller.backgroundMusicController.turnOnSound();
	    if (Config.isParentViewMethodEnable)
	      this.parentView.removeView(viewView);
	    else
	      this.imageSectionview.removeView(viewView);
	    viewView = null;
	  }

    if (this.additionalVideoObject != null) {
      if (Config.isParentViewMethodEnable)
        this.parentView.removeView(this.additionalVideoObject);
      else
        this.imageSectionview.removeView(this.additionalVideoObject);

      this.additionalVideoObject.release();
      this.additionalVideoObject=null;
    }

    if (GIFpictureView != null)
    {

      if (bitmap != null)
        bitmap.recycle();

      if (Config.isParentViewMethodEnable)
        this.parentView.removeView(GIFpictureView);
      else
        this.imageSectionview.removeView(GIFpictureView);
      GIFpictureView = null;
    }

      FlashView = null;
  }

	/**
	 * Recomputes this rectangle and every open popup from stored ratios for a new root size. The
	 * root size is stored as the parent size first, because the movie frame uses it below.
	 */
	@Override
	public void reScaling(int rootWidth, int rootHeight)
	{
		layoutParams.leftMargin = (int) (rootWidth * scaleX);
		layoutParams.topMargin = (int) (rootHeight * scaleY);
		layoutParams.width = (int) (rootWidth * scaleW);
		layoutParams.height = (int) (rootHeight * scaleH);
		parentWidth = rootWidth;
		parentHeight = rootHeight;

		if (bitmap != null)
		{
			pictureLayoutParams.leftMargin = (int) (rootWidth * JPGscaleX);
			pictureLayoutParams.width = (int) (rootWidth * JPGscaleW);
			pictureLayoutParams.height = (int) (rootHeight * JPGscaleH);

			// Anchored pictures follow this rectangle's new top edge, keeping the 10 px gap.
			// Pictures placed from XML use their own Y ratio instead.
			if (!this.useByXML)
			{
				if (location == Location.Upper)
					pictureLayoutParams.topMargin = layoutParams.topMargin - pictureLayoutParams.height - 10;
				else
					pictureLayoutParams.topMargin = layoutParams.topMargin + layoutParams.height + 10;
			}
			else
				pictureLayoutParams.topMargin = (int) (rootHeight * JPGscaleY);
		}
		if (viewView != null)
			viewView.reScaling(rootWidth, rootHeight);

		if (Config.videoWithBorder && bgParams != null)
		{
			bgParams.leftMargin = (int) (MOVIEOutscaleX * this.parentWidth);
			bgParams.topMargin = (int) (MOVIEOutscaleY * this.parentHeight);
			bgParams.width = (int) (MOVIEOutscaleW * this.parentWidth);
			bgParams.height = (int) (MOVIEOutscaleH * this.parentHeight);
			if (this.additionalVideoObject != null)
				this.additionalVideoObject.reScaling(rootWidth, rootHeight);
		}
	}

	/**
	 * A tap on the GIF itself flips it between visible and invisible, with no sync message.
	 */
	private OnClickListener GIFpictureOnClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (GIFpictureView != null)
			{
				if (GIFpictureView.getVisibility() == View.VISIBLE)
				{
					GIFpictureView.setVisibility(View.INVISIBLE);
				}
				else if (GIFpictureView.getVisibility() == View.INVISIBLE)
				{
					GIFpictureView.setVisibility(View.VISIBLE);
				}
			}

		}
	};

	/**
	 * When a picture animation ends, the controller releases the object whose file path matches
	 * this one.
	 */
	private Animation.AnimationListener pictureAnimation = new Animation.AnimationListener()
	{
		@Override
		public void onAnimationStart(Animation animation)
		{
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			Main.controller.releaseAdditionalFileObject(filePath);
		}
	};

	/**
	 * Rectangles in the lower half put their popup above and others below. Example: parentHeight
	 * 800 with top 500 gives Upper, and top 300 gives Down.
	 */
	public Location checkLocation()
	{
		return (layoutParams.topMargin > (parentHeight / 2) ? Location.Upper : Location.Down);
	}

	@Override
	public void setOutXY(double outX, double outY)
	{
		// The offsets are kept so AdditionalFileInitial can add them to the X and Y attributes.
		super.setOutXY(outX, outY);
    this.outX = outX;
    this.outY = outY;
	}

	// Swf
	class WebViewContainer extends RelativeLayout
	{
		private int Width, Height;
		private String WebUrl;
		private int breadth = 3;
		private LayoutParams ContainerParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		private LayoutParams videoCloseBtnParams = new LayoutParams(40,40);
		private RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		public WebViewContainer(Context context)
		{
			super(context);
			this.setBackgroundColor(Color.BLACK);
			this.setLayoutParams(ContainerParam);
		}

		public void setSize(int w, int h)
		{
			this.Width = w;
			this.Height = h;
			ContainerParam.width = Width;
			ContainerParam.height = Height;
			this.invalidate();
		}

		public void setXY(int left, int top)
		{
			ContainerParam.leftMargin = left;
			ContainerParam.topMargin = top;
		}

		/**
		 * Rebuilds the container box from the outer SWFscale ratios. Example: rootWidth 1000 with
		 * SWFscaleW 0.4 gives Width 400, an inner WebView width of 394 and the close button at
		 * left 394-40-3 = 351.
		 */
		public void reScaling(int rootWidth, int rootHeight)
		{
			String DEBUG = "WebViewContainer.reScaling";

			int left = (int) (rootWidth * SWFscaleX);
			int top = (int) (rootHeight * SWFscaleY);
			int Width = (int) (rootWidth * SWFscaleW);
			int Height = (int) (rootHeight * SWFscaleH);

			para.leftMargin = breadth;
			para.topMargin = breadth;
			para.width = Width - breadth * 2;
			para.height = Height - breadth * 2;

			setXY(left, top);
			setSize(Width, Height);
			this.videoCloseBtnParams.leftMargin = para.width-40- breadth;

			DebugMessage.informationLog(DEV, DEBUG, "left=" + left + "  top=" + top + "  Width=" + Width + "  Height=" + Height);
			this.invalidate();
		}

		public void setUrl(String url)
		{
			this.WebUrl = url;
		}

		/**
		 * Makes a new close button on each start and loads the URL. All children are then cleared
		 * and the WebView and button re-added, so exactly one button sits on top. Only
		 * ClassCastException is caught.
		 */
		public void start()
		{

			String DEBUG="start";
			try{
				{
					videoCloseBtn = new ImageView(context);
					videoCloseBtn.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videoclose.png")));
					videoCloseBtn.setOnClickListener(videoCloseBtnListener);			
					videoCloseBtnParams.topMargin = 0;
					videoCloseBtnParams.leftMargin =  para.width-40;
					videoCloseBtn.setLayoutParams(videoCloseBtnParams);
					viewView.addView(videoCloseBtn);
					if (!WebUrl.startsWith("file://"))
						WebUrl = "file://" + WebUrl.substring(0, WebUrl.lastIndexOf(".") + 1) + "swf";

					FlashView.loadUrl(WebUrl);
					FlashView.setLayoutParams(para);
					removeAllViews();
					addView(FlashView);
					addView(videoCloseBtn);
					videoCloseBtn.bringToFront();
					FlashView.setVisibility(View.VISIBLE);
				}
			}
			catch(ClassCastException e){
				DebugMessage.errorLog(DEV, DEBUG, "ClassCastException = " + e.toString());
			}
		}

		/**
		 * Stops loading and swaps in an empty black page, so the playing content stops while the
		 * container stays in place.
		 */
		public void stop()
		{
			FlashView.stopLoading();
			String summary = "<html><body bgcolor=\"#000000\"></body></html>";
			FlashView.loadData(summary, "text/html", "utf-8");
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);
			if (isBackground)
			{
				// This local breadth of 2 hides the 3-pixel field, so the drawn frame is thinner
				// than the layout inset.
				int breadth = 2;
				Paint paint = new Paint();
				paint.setColor(Color.BLACK);
				paint.setAlpha(100);
				canvas.drawRect(0, 0, this.getWidth(), breadth, paint); // 上
				canvas.drawRect(0, breadth, breadth, this.getHeight(), paint); // 左
				canvas.drawRect(this.getWidth() - breadth, breadth, this.getWidth(), this.getHeight(), paint); // 右
				canvas.drawRect(breadth, this.getHeight() - breadth, this.getWidth() - breadth, this.getHeight(), paint); // 下
			}
		}
	}

	/**
	 * Builds the SWF container on first call; afterwards each call toggles it. Showing mutes the
	 * book's background music and hiding restores it.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void startSWF(File file)
	{
		String DEBUG = "startSWF";
		if (viewView == null)
		{
			// This location-based value appears only in the log. Each branch below that uses
			// swfDefaultY first recomputes it to centre the box.
			if (location == Location.Upper)
				swfDefaultY = layoutParams.topMargin - layoutParams.height - 10;
			else
				swfDefaultY = layoutParams.topMargin + layoutParams.height + 10;

			DebugMessage.informationLog(DEV, DEBUG, "flash top=" + swfDefaultY);
			// With no X and no Y, or with a non-positive X or Y, the default 400x300 box is
			// centred in the reference size. Example: width 1024 gives swfDefaultX = 312 and
			// SWFscaleX of about 0.305.
			if (!attributeDictionary.containsKey("X") && !attributeDictionary.containsKey("Y"))
			{
				this.swfDefaultX = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString()) / 2 - swfDefaultWeight / 2;
				swfDefaultY = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString()) / 2 - swfDefaultHeight / 2;
				SWFscaleX = swfDefaultX / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
				SWFscaleY = swfDefaultY / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
				DebugMessage.informationLog(DEV, DEBUG, "swfDefaultX=" + swfDefaultX + "   swfDefaultY=" + swfDefaultY);
			}
			else if (X > 0 && Y > 0)
			{
				SWFscaleX = X / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
				SWFscaleY = Y / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
			}
			else
			{
				this.swfDefaultX = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString()) / 2 - swfDefaultWeight / 2;
				swfDefaultY = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString()) / 2 - swfDefaultHeight / 2;
				SWFscaleX = swfDefaultX / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
				SWFscaleY = swfDefaultY / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
			}

			// A W of -1 or 0 means no size, so the 400x300 defaults are used for both sides,
			// whatever H says.
			if (W == -1 || W == 0)
			{
				SWFscaleW = swfDefaultWeight / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
				SWFscaleH = swfDefaultHeight / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
			}
			else
			{
				SWFscaleW = W / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
				SWFscaleH = H / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
			}

			viewView = new WebViewContainer(context);
			viewView.reScaling(this.parentWidth, this.parentHeight);

			FlashView = new WebView(context);
			FlashView.setWebViewClient(new WebViewClient());
			// JavaScript and file access are turned on so the local page can load and run in the
			// WebView.
			FlashView.getSettings().setJavaScriptEnabled(true);
			FlashView.getSettings().setAllowFileAccess(true);
			FlashView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
			FlashView.setBackgroundColor(Color.TRANSPARENT);
			DebugMessage.informationLog(DEV, DEBUG, "swf path=" + file.getAbsolutePath());
			// Under the cipher setting the URL comes from Config.lcde's content lookup for the
			// path instead of the plain absolute path.
			if(Config.isTellaraCipher)
				this.viewView.setUrl(Config.lcde.get_path_content_text(file.getAbsolutePath()));
			else
				this.viewView.setUrl(file.getAbsolutePath());
			// The new container starts invisible, so the toggle below always starts it on the
			// first call.
			viewView.setVisibility(View.INVISIBLE);
			if (Config.isParentViewMethodEnable)
				this.parentView.addView(viewView);
			else
				this.imageSectionview.addView(viewView);
		}
		if (viewView.getVisibility() == View.VISIBLE)
		{
			viewView.setVisibility(View.GONE);
			videoCloseBtn.setVisibility(View.GONE);
			viewView.stop();
			Main.controller.backgroundMusicController.turnOnSound();
		}
		else if (viewView.getVisibility() != View.VISIBLE)
		{
			viewView.start();
			viewView.setVisibility(View.VISIBLE);
			videoCloseBtn.setVisibility(View.VISIBLE);
			Main.controller.backgroundMusicController.turnOffSound();
		}
	}

	// Swf end
	public OnClickListener videoCloseBtnListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (viewView.getVisibility() == View.VISIBLE)
			{
				viewView.setVisibility(View.GONE);
				videoCloseBtn.setVisibility(View.GONE);
				viewView.stop();
				Main.controller.backgroundMusicController.turnOnSound();
				viewView = null;
			}
			else if (viewView.getVisibility() != View.VISIBLE)
			{
				viewView.setVisibility(View.VISIBLE);
				videoCloseBtn.setVisibility(View.VISIBLE);
				viewView.start();
				Main.controller.backgroundMusicController.turnOffSound();
			}
		}
	};

	/**
	 * Given to the video object as its close handler; a close from the player marks this object
	 * closed and sends CLOSE to synced screens.
	 */
	Handler videoCloseHandler = new Handler()
	{
		@Override
		public void handleMessage(Message m)
		{
			isOpening=false;
			sendBookSyncMessage("CLOSE");
		}
	};

	/**
	 * Hides the video view when its MediaPlayer reports the end.
	 */
	public MediaPlayer.OnCompletionListener videoCompletion = new MediaPlayer.OnCompletionListener()
	{
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			String DEBUG = "videoCompletion";
			DebugMessage.informationLog(DEV, DEBUG, "影片播完");
			additionalVideoObject.setVisibility(View.GONE);
		}
	};

	@Override
	public String getIdentifier()
	{
		return Identifier;
	}

	/**
	 * Clears the current image section's playing flag, then toggles the file through isOpening,
	 * with sync messages sent.
	 */
	public OnClickListener additionalFileOpenListener = new OnClickListener()
	{
		@Override public void onClick(View view)
		{
			String DEBUG = "additionalFileOpenListener.onClick";
			DebugMessage.informationLog(DEV, DEBUG, DEV + ".additionalFileOpenListener.onClick isOpening = " + isOpening);

			if (Config.clickHighlight) {
				ClickOperation.playClickHighLight(highlightView);
			}

			Main.controller.indexOfImageSection.get(Main.controller.CurrentSlice).isPlayingAdditionalFileObject = false;
			if (isOpening)
				closeAdditionalFile(true);
			else
				openAdditionalFile(true);
		}
	};

	long downTime;

	/**
	 * The animation is played before the guards, so it runs even when there is no file or the file
	 * is already open. isOpening is set before the branches, so a second call cannot open the file
	 * twice.
	 */
	public void openAdditionalFile(boolean needSendBookSyncMsg){
      String DEBUG = "openAdditionalFile";
	  this.animationPlay();
      DebugMessage.informationLog(DEV, DEBUG, "openAdditionalFile: current opening = " + isOpening);
      this.needSendBookSyncMsg = needSendBookSyncMsg;
      DebugMessage.informationLog(DEV, DEBUG, "filePath = " + filePath);
      if(this.filePath == null)
    	  return;
      
      if(isOpening)
    	  return;
      
      String fileName = filePath;
      String extName = fileName.substring(fileName.lastIndexOf(".") + 1).trim();
      isOpening = true;
      DebugMessage.informationLog(DEV, DEBUG, "onClick:  fileName = " + fileName);
      DebugMessage.informationLog(DEV, DEBUG, "onClick:  extName = " + extName);

      sendBookSyncMessage("TAP");

      // Only the in-app setting opens files here; without it this method only plays the animation,
      // sets isOpening and sends TAP.
      if (Config.additionalFileNotUseIntent) {
        if (extName.compareTo("swf") == 0) {
          DebugMessage.informationLog(DEV, DEBUG, "click swf");
          startSWF(getRealFile(fileName));
        }
        else if (extName.equals("jpg") || extName.equals("bmp") || extName.equals("png")) {
          DebugMessage.informationLog(DEV, DEBUG, "startPicture");
          // The moment type sent to the learning-record upload is 1 for pictures and GIFs, 3 for
          // MP3 and 2 for MP4.
          if(Config.TinCanRecode){
            upLoadTinCanRecode(1, attributeDictionary.get("PathFileName").toString());
          }
          openPicture(fileName);
          openBackgroundMusicWithAdditionalImage();
        }
        else if (extName.equals("gif")){
          DebugMessage.informationLog(DEV, DEBUG, "click gif");
          // TinCan
          if (Config.TinCanRecode) {
            upLoadTinCanRecode(1, attributeDictionary.get("PathFileName").toString());
          }

          startGIFPicture(fileName);
        }
        else if (extName.equals("mp3")) {
          DebugMessage.informationLog(DEV, DEBUG, "click mp3");
          DebugMessage.informationLog(DEV, DEBUG, "isShowPlayingState = " + isShowPlayingState);
          DebugMessage.informationLog(DEV, DEBUG, "audioIsCompleted = " + audioIsCompleted);
          // TinCan回傳parse
          if (Config.TinCanRecode) {
            upLoadTinCanRecode(3, attributeDictionary.get("PathFileName").toString());
          }

          // If the shared player is busy it is stopped. This file then starts only if something
          // else was playing, so a second tap on the same MP3 stops it. The completion listener is
          // used only when the playing state is shown.
          if (Main.controller.additionMusicController.SoundPlayer.isPlaying()) {
            DebugMessage.informationLog(DEV, DEBUG, "SoundPlayer isPlaying.");
            String currentFileName = Main.controller.additionMusicController.currentFileName();
            Main.controller.additionMusicController.stopAdditionalMusic();

            if (currentFileName == null || !currentFileName.equals(fileName)) {
              Main.controller.additionMusicController.loadSound(fileName);

              if (isShowPlayingState)
                Main.controller.additionMusicController.playSound(additionMusicCompleteEvent, this);
              else
                Main.controller.additionMusicController.playSound(false);
            }
          }
          else {
            Main.controller.additionMusicController.loadSound(fileName);

            if (isShowPlayingState)
              Main.controller.additionMusicController.playSound(additionMusicCompleteEvent, this);
            else
              Main.controller.additionMusicController.playSound(false);
          }

          // Unless aside audio is kept, the page's media player is stopped so the MP3 plays alone.
          if(!Config.keepAsideAudioOnOpeningAdditionMusic)
          {
            if(Main.controller.mediaPlayController.SoundPlayer.isPlaying())
              Main.controller.mediaPlayController.SoundPlayer.stop();
          }

          // background color change
          int hitColor = (playingStateHitBrushColor == JALSANOR_TRANSPARENT_COLOR) ? 0 : Color.parseColor("#1A" + String.format("%2s", Integer.toHexString(Color.red(playingStateHitBrushColor))).replace(' ', '0') + String.format("%2s", Integer.toHexString(Color.green(playingStateHitBrushColor))).replace(' ', '0') + String.format("%2s", Integer.toHexString(Color.blue(playingStateHitBrushColor))).replace(' ', '0'));
          
          // The hit colour keeps the brush's red, green and blue and uses alpha 0x1A (about 10
          // percent). Example: brush red 255, green 0, blue 128 gives "#1Aff0080", with each
          // channel padded to two hex digits. It is applied through a Handler.
          audioIsCompleted = false;
          Message msg = new Message();
          msg.arg1 = hitColor;
          setBackgroundColorHandler.sendMessage(msg);
        }
        else if(extName.equals("mp4")) {
          DebugMessage.informationLog(DEV, DEBUG, "click mp4");
          // TinCan回傳Parse
          if (Config.TinCanRecode) {
            upLoadTinCanRecode(2, attributeDictionary.get("PathFileName").toString());
          }
          openMovie(getRealFile(fileName));
        }
      }
	}

	/**
	 * Mirrors openAdditionalFile with CLOSE. The SWF and GIF branches call the same start methods,
	 * which act as toggles once their views exist.
	 */
	public void closeAdditionalFile(boolean needSendBookSyncMsg){
      String DEBUG = "closeAdditionalFile";

      DebugMessage.informationLog(DEV, DEBUG, "closeAdditionalFile: current opening = " + isOpening);
      this.needSendBookSyncMsg = needSendBookSyncMsg;
      DebugMessage.informationLog(DEV, DEBUG, "filePath = " + filePath);
      if(this.filePath == null)
    	  return;
      
      if(!isOpening)
    	  return;
      
      String fileName = filePath;
      String extName = fileName.substring(fileName.lastIndexOf(".") + 1).trim();
      isOpening = false;
      DebugMessage.informationLog(DEV, DEBUG, "onClick:  fileName = " + fileName);
      DebugMessage.informationLog(DEV, DEBUG, "onClick:  extName = " + extName);

      sendBookSyncMessage("CLOSE");

      if (Config.additionalFileNotUseIntent) {
        if (extName.compareTo("swf") == 0) {
          DebugMessage.informationLog(DEV, DEBUG, "click swf");
          startSWF(getRealFile(fileName));
        }
        else if (extName.equals("jpg") || extName.equals("bmp") || extName.equals("png")) {
          DebugMessage.informationLog(DEV, DEBUG, "startPicture");
          closePicture();
                      
          stopBackgroundMusicWithAdditionalImage();
        }
        else if (extName.equals("gif")){
          DebugMessage.informationLog(DEV, DEBUG, "click gif");

          startGIFPicture(fileName);
        }
        else if (extName.equals("mp3")) {
          DebugMessage.informationLog(DEV, DEBUG, "click mp3");
          DebugMessage.informationLog(DEV, DEBUG, "isShowPlayingState = " + isShowPlayingState);
          DebugMessage.informationLog(DEV, DEBUG, "audioIsCompleted = " + audioIsCompleted);

          // A playing MP3 is stopped and restarted only if another file was playing. When nothing
          // plays and audioIsCompleted is false, the file is loaded and played again.
          if (Main.controller.additionMusicController.SoundPlayer.isPlaying()) {
            DebugMessage.informationLog(DEV, DEBUG, "SoundPlayer isPlaying.");
            String currentFileName = Main.controller.additionMusicController.currentFileName();
            Main.controller.additionMusicController.stopAdditionalMusic();

            if (currentFileName == null || !currentFileName.equals(fileName)) {
              Main.controller.additionMusicController.loadSound(fileName);

              if (isShowPlayingState)
                Main.controller.additionMusicController.playSound(additionMusicCompleteEvent, this);
              else
                Main.controller.additionMusicController.playSound(false);
            }
          }
          else if (!audioIsCompleted) {
            Main.controller.additionMusicController.loadSound(fileName);

            if (isShowPlayingState)
              Main.controller.additionMusicController.playSound(additionMusicCompleteEvent, this);
            else
              Main.controller.additionMusicController.playSound(false);
          }

          // Unless aside audio is kept, the page's music is resumed, undoing the stop done on
          // open.
          if(!Config.keepAsideAudioOnOpeningAdditionMusic)
          {
            Main.controller.resumeAllMusic(this.page);
          }

          // background color change
          int hitColor = (playingStateHitBrushColor == JALSANOR_TRANSPARENT_COLOR) ? 0 : Color.parseColor("#1A" + String.format("%2s", Integer.toHexString(Color.red(playingStateHitBrushColor))).replace(' ', '0') + String.format("%2s", Integer.toHexString(Color.green(playingStateHitBrushColor))).replace(' ', '0') + String.format("%2s", Integer.toHexString(Color.blue(playingStateHitBrushColor))).replace(' ', '0'));
          
          // The colour depends on audioIsCompleted before it is set to true: false gives the idle
          // colour, true gives the tinted hit colour.
          setBackgroundColor((!audioIsCompleted) ? playingStateInitBrushColor : hitColor);
          
          audioIsCompleted= true;
        }
        else if(extName.equals("mp4")) {
          DebugMessage.informationLog(DEV, DEBUG, "click mp4");

          closeMovie();
        }
      }
	}

	/**
	 * Used when click highlighting is on. It returns true for every event so the UP of a press is
	 * delivered, and UP counts as a tap only when it lands inside the view's width and height.
	 */
	public OnTouchListener additionalFileOpenTouchListener = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
            String DEBUG = "additionalFileOpenTouchListener.onTouch";
            DebugMessage.informationLog(DEV, DEBUG, DEV + ".additionalFileOpenTouchListener.onTouch isOpening = " + isOpening);

            Main.controller.indexOfImageSection.get(Main.controller.CurrentSlice).isPlayingAdditionalFileObject = false;
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                downTime = System.nanoTime();
                ClickOperation.showHighLight(highlightView);
            }
            else if(event.getAction() == MotionEvent.ACTION_UP){
              ClickOperation.hideHighLight(highlightView);
              // Check up event position
              if (event.getX() > -1 && event.getX()<=v.getLayoutParams().width && event.getY()>-1 && event.getY()<=v.getLayoutParams().height)
              {
                // The press time is converted from nanoseconds to milliseconds. Example: an UP 300
                // ms after DOWN toggles the file, and one 600 ms after does nothing.
                long outTime = (System.nanoTime() - downTime) / 1000000;
                if (outTime < 500)
                {
                  if (isOpening)
                    closeAdditionalFile(true);
                  else
                    openAdditionalFile(true);
                }
              }
            }

            return true;
		}
	};

	/**
	 * Sends touches on the picture through a GestureDetector: a confirmed single tap closes it and
	 * a double tap goes to the fullscreen controller.
	 */
	class PictureOnTouchListener implements OnTouchListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
	{
		GestureDetector gestureDetector = new GestureDetector(this);

		public PictureOnTouchListener()
		{

		}

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			String DEBUG = "PictureOnTouchListener.onTouch";
			DebugMessage.functionLog(DEV, DEBUG);
			boolean i = gestureDetector.onTouchEvent(event);

			return i;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent evt)
		{
			String DEBUG = "PictureOnTouchListener.onSingleTapConfirmed";
			DebugMessage.functionLog(DEV, DEBUG);
			if (pictureView == null)
			{
				DebugMessage.informationLog(DEV, DEBUG, "pictureView = null");
				return true;
			}

			// In level-one fullscreen mode a close also calls the fullscreen controller's
			// double-tap event as the picture is hidden.
			if (pictureView.getVisibility() == View.VISIBLE)
			{
				pictureView.setVisibility(View.INVISIBLE);
        		
				stopBackgroundMusicWithAdditionalImage();
								
				if (GlobalSetting.pictureFullscreenMode == GlobalSetting.VideoFullScreenMode.fullScreenLevelOne)
					fullScreenViewController.doubleTapEvent();
			}
			// The CLOSE is sent even when the picture was already hidden, and isOpening is cleared
			// in both cases.
			needSendBookSyncMsg = true;
			sendBookSyncMessage("CLOSE");
			isOpening=false;

			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent evt)
		{
			String DEBUG = "PictureOnTouchListener.onDoubleTap";
			DebugMessage.functionLog(DEV, DEBUG);
			fullScreenViewController.doubleTapEvent();
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent evt)
		{
			return true;
		}

		/**
		 * onDown must return true, or the detector's ACTION_DOWN result is false and the view
		 * stops getting the rest of the gesture.
		 */
		@Override
		public boolean onDown(MotionEvent evt)
		{
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			return true;
		}

		@Override
		public void onLongPress(MotionEvent evt)
		{
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			return true;
		}

		@Override
		public void onShowPress(MotionEvent evt)
		{
		}

		@Override
		public boolean onSingleTapUp(MotionEvent evt)
		{
			return true;
		}
	}

	/**
	 * Sends only when screen sync is on and this device is the sender or is observable. Example:
	 * page 3, Identifier "b7", state TAP gives "3,b7,TAP", or "3,g2,b7:TAP" with parentParams
	 * "g2,".
	 */
	@Override
	public void sendBookSyncMessage(String state)
	{
		String DEBUG = "sendBookSyncMessage";
		DebugMessage.informationLog(DEV, DEBUG, "Identifier=" + this.Identifier + " state=" + state);

		if (Config.screenSynchronousEnable)
		{
			if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)
				if (!parentParams.equals(""))
					Main.controller.sendBookSyncMessage(this.page + "," + this.parentParams + this.Identifier + ":" + state);
				else
					Main.controller.sendBookSyncMessage(this.page + "," + this.Identifier + "," + state);
		}
	}

	boolean needSendBookSyncMsg;
	public String parentParams="";

	/**
	 * Remote TAP and CLOSE reuse the local open and close paths with no echo message. TAP also
	 * sets SyncState, which the GIF toggle and picture build read. Anything else goes to the
	 * movie, if one exists.
	 */
	@Override
	public void startSync(String params)
	{
		String DEBUG = "startSync";
		DebugMessage.informationLog(DEV, DEBUG, "params=" + params);
		if (params.indexOf("TAP") == 0)
		{
			this.SyncState = "TAP";
			openAdditionalFile(false);
		}
		else if (params.indexOf("CLOSE") == 0)
			closeAdditionalFile(false);
		else if (additionalVideoObject != null)
			additionalVideoObject.startSync(params);
	}

	public int getPlayingStateInitBrushColor()
	{
		return this.playingStateInitBrushColor;
	}

	public int getPlayingStateInitBorderColor()
	{
		return this.playingStateInitBorderColor;
	}

	public int getPlayingStateInitBorderWidth()
	{
		return this.playingStateInitBorderWidth;
	}

	public boolean getIsShowPlayingState()
	{
		return this.isShowPlayingState;
	}

	// Audio 是否已經正常地播放結束
	boolean audioIsCompleted = false;
    /**
     * The handler is bound to the Looper of the thread that built this object, so colour changes
     * posted from the MP3 path run there.
     */
    private Handler setBackgroundColorHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		setBackgroundColor(msg.arg1);
    	}
    };
    
	/**
	 * When the MP3 ends on its own, this object is marked completed and closed and the idle
	 * background colour is restored.
	 */
	public MediaPlayer.OnCompletionListener additionMusicCompleteEvent = new MediaPlayer.OnCompletionListener()
	{
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			String DEBUG = "additionMusicCompleteEvent.onCompletion";
			DebugMessage.informationLog(DEV, DEBUG, DEV + ".additionMusicCompleteEvent.onCompletion isOpening = " + isOpening + ", Identifier = " + Identifier);

			audioIsCompleted = true;
			isOpening = false;

			setBackgroundColor(playingStateInitBrushColor);
		}
	};

	// ActionObject
	@Override
	public void startAction(){}

	/**
	 * Stops this object's MP3 only if it is an MP3, the shared player is busy and playback has not
	 * already finished, then marks it completed.
	 */
	@Override
	public void stopAction() 
	{
        String fileName = filePath;
        String extName = fileName.substring(fileName.lastIndexOf(".") + 1).trim();
		
		if(extName.equals("mp3") && Main.controller.additionMusicController.SoundPlayer.isPlaying() && !audioIsCompleted)
		{
			Main.controller.additionMusicController.stopAdditionalMusic();
			
			audioIsCompleted = true;
		}
	}
	// ActionObject

	private File getRealFile(String fileName){
		String DEBUG = "getRealFile";
        String filePath = Main.loader.LoadMedia(fileName);
        File targetFile = new File(filePath);

        if (!targetFile.exists()) {
          targetFile = new File(Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + fileName);
        }

        DebugMessage.informationLog(DEV, DEBUG, "AdditionalFileOpen = " + targetFile.getPath());

        return targetFile;
	}

	/**
	 * The uploader is created lazily and shared on the controller. Each record holds the current
	 * slice, the moment type and the file path given by the caller.
	 */
	private void upLoadTinCanRecode(int momentType, String identifier){
      if(Config.TinCanRecode) {
        if(Main.controller.tinCanUpLoader == null)
          Main.controller.tinCanUpLoader = new TinCanUpLoader(this.context);

        BooksJsonObject tinCanJson = new BooksJsonObject(Main.controller.CurrentSlice, momentType, identifier);
        Main.controller.tinCanUpLoader.upLoadRecode("BooksClick", tinCanJson);
      }
	}
	
	// Animation 的支援
	public void animationPlay(){
		// The animation named in the inherited animationName field is played on the current
		// procedure slice, if one is set.
		if(this.animationName!=null)
			Main.controller.currentProcedureSlice().playAnimation(this.animationName);
	}
	
	/**
	 * Plays the image's companion audio, if one is set, after holding and stopping all other
	 * music; stopBackgroundMusicWithAdditionalImage stops it and resumes the page's music.
	 */
	public void openBackgroundMusicWithAdditionalImage(){
	  String DEBUG = "openBackgroundMusicWithAdditionalImage";
	  if(this.additionBackgroundMusicFile!=null && this.additionBackgroundMusicFile.length()>0)
	  {
	    try 
		{
		  DebugMessage.informationLog(DEV, DEBUG, "backgroundMusicFileName start -> " + additionBackgroundMusicFile);

		  Main.controller.keepAllMusicAndStop();
		
		  Main.controller.additionMusicController.loadSound(additionBackgroundMusicFile);
		  Main.controller.additionMusicController.playSound(false);
		}	
		catch (Exception e) 
		{
		  e.printStackTrace();
		  DebugMessage.errorLog(DEV, DEBUG, "AdditionalBackgroundMusic Exception = " + e.getMessage());
  			
		}
	  }
	}
	
	public void stopBackgroundMusicWithAdditionalImage(){
	  // Music is resumed only if the addition player was still playing; after it finishes on its
	  // own nothing is resumed here.
	  if(this.additionBackgroundMusicFile!=null && this.additionBackgroundMusicFile.length()>0)
	  {
		  if (Main.controller.additionMusicController.SoundPlayer.isPlaying())
		  {
				Main.controller.additionMusicController.SoundPlayer.stop();
                Main.controller.resumeAllMusic(this.page);
		  }
	  }
	}
}
