/*
 * Shows one video on a whiteboard page as a black RelativeLayout that holds a sized VideoView, an
 * optional seek and time bar, a centre play/pause image and a close image, placed by fractions of
 * the parent size. Callers set setParent and setAttributeDictionary first, then call one parseXml
 * overload, because both overloads read parentWidth, parentHeight and the dictionary. Each
 * overload ends in initialVideoView, which either sets the URI at once or first decrypts an
 * SD-card file to a temp file on a worker thread and continues on decodeFileHandler. Start, pause,
 * jump and full-screen changes go out as book-sync messages, and startSync replays ones received
 * from elsewhere. A background thread posts to mHandler to hide the controls after inactivity, and
 * keepState/resumeState tear down and rebuild the VideoView while keeping its position and play
 * state.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.crypto.CipherInputStream;

import jalsanor.hamastars.ebook.EnAndDecryption.CipherInit;
import jalsanor.hamastars.ebook.EventFunction.VideoGestureEventFunction;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.TinCan.VideoJsonObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionViewVer3;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * 影片物件
 */
public class VideoObjectV2 extends RelativeLayout implements VideoObjectInterface, ScaleAbleObject, ReleaseAbleObject,
		SyncAbleObject, MediaPlayer.OnPreparedListener, WhiteboardObject {
	final String DEV = "VideoObjectV2";
	/**
	 * Compared as a string. The value "1" drops the gesture listener, keeps the centre button out
	 * of the layout, blocks full-screen toggling and moves to the next page when playback
	 * completes.
	 */
	public String PowerCamMode = "0";
	public String identifier;
	/**
	 * Parent area in pixels, filled by setParent. The parseXml overloads multiply the scale
	 * fractions by it, so while it is still 0 the view gets zero size and zero margins.
	 */
	public int parentWidth = 0;
	public int parentHeight = 0;
	public float Volume = 1f;
	public RelativeLayout.LayoutParams layoutParams;
	Bitmap firstFrameBg = null;

	int gap = 3, PaintWidth = 3;
	/**
	 * Position and size as fractions of the parent. For example, a location X of 100 on an
	 * InitialTargetSize width of 1000 gives 0.1, which puts the left edge at 102 px on a 1024 px
	 * parent.
	 */
	private double scaleX = 0.5, scaleY = 0.5, scaleW = 0.5, scaleH = 0.5;
	/**
	 * Offsets added to the attribute location before it is divided by the target size. They only
	 * take effect if setOutXY runs before parseXml().
	 */
	double outX = 0, outY = 0;
	/**
	 * Pixel height of the control bar and edge of the full-screen button. The constructor raises
	 * both on high-density tablets.
	 */
	public int scrollBarHeight = 35;
	private int fullScreenSize = 35;
	private boolean AutoPlay = false;
	public boolean isSliderBar = true;
	private boolean isFadeout = false;
	/**
	 * Pixel edges of the top image and the centre button before they are shrunk to fit a small
	 * video box.
	 */
	int topImageSize = 160, centerBtnSize = 128;
	public boolean closeButtonEnable = true;
	public boolean showCloseBtn = false;
	private int page;
	Handler handler;
	/**
	 * System.nanoTime() of the last user interaction. HideBarThread compares it with the current
	 * time to decide when to hide the controls.
	 */
	public long finalTouchTime = 0;
	/**
	 * Set and cleared only by mHandler, and read by HideBarThread so it posts a hide only while
	 * the controls are shown.
	 */
	boolean isBarShowing = true;
	/**
	 * startVideo sets it and stopVideo and completion clear it. origin and fullScreenLevelOne
	 * reload it from the live VideoView before they move the view, so playback resumes only if it
	 * was running.
	 */
	public boolean isPlaying = false;//控制專用

	int prewidth, preheight;
	public String videopath;
	public Uri uri;
	/**
	 * When this equals Main.controller.fullScreenView, the object already lives in the full-screen
	 * view, so full-screen toggles resize it in place instead of moving it between parents.
	 */
	public View initialParentView = null;

	private Context activity;
	VideoObjectV2 videoObjectV2;
	public ScaleVideoView videoView;
	RelativeLayout backgroundLayout;
	public IntroductionViewVer3 introductionViewVer3;
	/**
	 * fullScreenLevelOne saves the current parent here before moving the view, and origin adds the
	 * view back to it with layoutParams.
	 */
	public RelativeLayout.LayoutParams originParams;
	public ViewGroup originParent;
	public VideoScrollBar scrollBar;
	public ImageSection imageSection;
	private RelativeLayout.LayoutParams centerButtonParams, videoCloseBtnParams, topImageParams;
	public ImageView centerButton;
	public ImageView videoCloseBtn;
	/**
	 * At most one instance runs. startVideo and the centre button create it lazily, and release
	 * and keepState interrupt it and drop the reference.
	 */
	HideBarThread hideBarThread;

	/**
	 * Both handlers receive an empty message 0 when the close image is tapped. finishCloseHandler
	 * also receives one when playback completes.
	 */
	public Handler CloseHandler;
	public Handler finishCloseHandler;
	public List<VideoObjectInterface> VideoObjectListV2;

	ImageButton btnPause, btnFullScreen;

	/**
	 * Snapshot taken by keepState and used by resumeState to rebuild the VideoView at the same
	 * position and play state.
	 */
	private boolean keepIsPlaying;
	private boolean hasVideoView;
	private GlobalSetting.VideoFullScreenMode videoFullScreenMode;
	private int keepPosition;
	/**
	 * Set to false while a background decryption runs, which makes startVideo show a toast and
	 * AutoPlay return false. Only decodeFileHandler sets it back to true, so after a decryption
	 * IOException it stays false.
	 */
	private boolean isDecodeFileSuccess = true;
	/**
	 * The decrypted temp copy of an encrypted video and the encrypted path it was made from.
	 * release() deletes the copy and puts videopath back, so a later start decrypts again.
	 */
	private File decodedFile;
	private String encryptedVideoPath;

	/**
	 * Raw attributes of this object. parseXml, getLayerIndex and the PowerCam checks read keys
	 * from it, so it must be set before any of them.
	 */
	protected HashMap<String, Object> attributeDictionary;

	/**
	 * Builds only the container. Child views wait for parseXml, which needs the parent size and
	 * attributes.
	 */
	public VideoObjectV2(Context context) {
		super(context);
		this.activity = context;

		setOnTouchListener(new VideoGestureEventFunction(activity));
		setBackgroundColor(Color.BLACK);
		videoObjectV2 = this;

		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParams);

		// Tablet size steps: high density gives 52/52/240/192 and extra-high gives 70/70/320/256.
		// The two checks read different Config fields and the second runs after the first, so a
		// device that passes both ends with the larger set.
		if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
			if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
				fullScreenSize = 52;
				scrollBarHeight = 52;
				topImageSize = 240;
				centerBtnSize = 192;
			}
			if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) {
				fullScreenSize = 70;
				scrollBarHeight = 70;
				topImageSize = 320;
				centerBtnSize = 256;
			}
		}
	}

	public void setAttributeDictionary(HashMap<String, Object> dic) {
		attributeDictionary = dic;
	}

	/**
	 * Shared list of video objects; the close listener removes this object from it.
	 */
	public void setVideoObjectListV2(List<VideoObjectInterface> VideoObjectListV2) {
		this.VideoObjectListV2 = VideoObjectListV2;
	}

	/**
	 * The page number is part of the book-sync message sent when no introduction view is attached.
	 */
	public void setPage(int Page) {
		final String functionName = "setPage";
		DebugMessage.informationLog(DEV, functionName, "setPage page=" + Page);
		page = Page;
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so the
	 * view work after decryption runs there and not on the worker thread. It sets the URI, shows
	 * the first frame, clears the loading flag and tries autoplay, in that order.
	 */
	private Handler decodeFileHandler = new Handler() {
		public void handleMessage(Message e_msg) {
			setVideoURI();
			setVideoFirstFrame(true);
			if (videoCloseBtn != null)
				videoCloseBtn.bringToFront();
			isDecodeFileSuccess = true;
			AutoPlay();
		}
	};

	/**
	 * Reads the whole encrypted file into memory through a CipherInputStream, writes the plain
	 * bytes to a temp file, then points videopath at that copy. The worker thread keeps the read
	 * and write off the calling thread.
	 */
	private void decodeFile() {

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File temp = File.createTempFile("video", null);
					// release() removes the temp file; this covers a process that exits first.
					temp.deleteOnExit();

					FileOutputStream fos = new FileOutputStream(temp);
					fos.write(FileOperation.getBytesFromInputStream(new CipherInputStream(
							new FileInputStream(videopath), CipherInit.getDeCipher())));
					fos.close();

					// The encrypted path is kept before videopath is overwritten, so release() can
					// restore it after deleting the copy.
					encryptedVideoPath = videopath;
					decodedFile = temp;
					videopath = temp.getPath();
					// Posting only after the fields change means the handler's setVideoURI already
					// sees the temp path.
					decodeFileHandler.sendEmptyMessage(0);
				} catch (IOException e) {
					final String functionName = "decodeFile";
					DebugMessage.errorLog(DEV, functionName, "AES decode fail !!");
				}
			}
		});

		t.start();
	}

	/**
	 * A missing location key gives 0 and a missing size key gives 1, which fills the parent. When
	 * a bounds key is present, the matching InitialTargetSize key must be present too. Identifier
	 * and VideoFileName are read without a check.
	 */
	public void parseXml() {
		final String functionName = "parseXml";

		if (attributeDictionary.containsKey("BoundaryPoint.Bounds.Location.X"))
			scaleX = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) + outX)
					/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		else
			scaleX = 0;
		if (attributeDictionary.containsKey("BoundaryPoint.Bounds.Location.Y"))
			scaleY = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) + outY)
					/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		else
			scaleY = 0;
		if (attributeDictionary.containsKey("BoundaryPoint.Bounds.Size.Width"))
			scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())
					/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		else
			scaleW = 1;
		if (attributeDictionary.containsKey("BoundaryPoint.Bounds.Size.Height"))
			scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())
					/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		else
			scaleH = 1;
		// A PowerCam object gets no gesture listener, so taps and double taps on it do nothing.
		if (attributeDictionary.containsKey("PowerCamMode")) {
			PowerCamMode = attributeDictionary.get("PowerCamMode").toString();
			if (PowerCamMode.equals("1")) {
				setOnTouchListener(null);
			}
		}
		identifier = attributeDictionary.get("Identifier").toString();
		// Main.loader.LoadMedia turns the attribute file name into the path used by setVideoURI
		// and the frame grab.
		videopath = Main.loader.LoadMedia(attributeDictionary.get("VideoFileName").toString());
		DebugMessage.informationLog(DEV, functionName, "parseXml videopath="+videopath);

		// On OS version 10 and up, the frame at time 0 becomes the container background so a
		// picture shows before playback. A failed grab is only logged.
		if( Config.osVersion >= 10 )
		{
			String vp = videopath;
			DebugMessage.informationLog(DEV, functionName, "vp="+vp);
			try{
				firstFrameBg = BitmapOperation.getVideoFrame( videopath, 0 );
				setBackgroundDrawable(new BitmapDrawable(firstFrameBg));
			}catch( Exception e )
			{
				DebugMessage.errorLog(DEV, functionName, "MediaMetadataRetriever error " + e.toString() );
			}
		}

		// AutoPlay is true only for "1", SliderBar only for "true", and Fadeout for "true" or "1".
		if (attributeDictionary.containsKey("AutoPlay")) {
			AutoPlay = attributeDictionary.get("AutoPlay").toString().equals("1");
		}
		if (attributeDictionary.containsKey("SliderBar")) {
			isSliderBar = attributeDictionary.get("SliderBar").toString().equals("true");
		}
		if (attributeDictionary.containsKey("Fadeout")) {
			isFadeout = attributeDictionary.get("Fadeout").toString().equals("true")
					|| attributeDictionary.get("Fadeout").toString().equals("1");
		}

		// Whatever the SliderBar attribute said, this overload always ends with the bar enabled.
		isSliderBar = true;

		// For example, a 1024x768 parent with scaleW and scaleH of 0.5 gives a 512x384 box.
		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin = (int) (parentHeight * scaleY);
		layoutParams.width = (int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);
		DebugMessage.informationLog(DEV, functionName, layoutParams.leftMargin + ", "
				+ layoutParams.topMargin + ",  w=" + layoutParams.width + ", h=" + layoutParams.height);
		// The top image is reset to 160 and, when 80% of either side is smaller, scaled by the
		// smaller ratio. A 150x300 box gives ratios 0.75 and 1.5, so a 120 px image at top 90 and
		// left 15.
		topImageSize = 160;
		topImageParams = new RelativeLayout.LayoutParams(topImageSize, topImageSize);
		if ((layoutParams.width * 0.8 < topImageSize) || (layoutParams.height * 0.8 < topImageSize)) {
			double topImageScale1 = layoutParams.width * 0.8 / (double) topImageSize;
			double topImageScale2 = layoutParams.height * 0.8 / (double) topImageSize;
			topImageParams.width = (int) (topImageSize * Math.min(topImageScale1, topImageScale2));
			topImageParams.height = (int) (topImageSize * Math.min(topImageScale1, topImageScale2));
			topImageParams.topMargin = layoutParams.height / 2
					- (int) (topImageSize * Math.min(topImageScale1, topImageScale2)) / 2;
			topImageParams.leftMargin = layoutParams.width / 2
					- (int) (topImageSize * Math.min(topImageScale1, topImageScale2)) / 2;
		} else {
			topImageParams.topMargin = layoutParams.height / 2 - (topImageSize / 2);
			topImageParams.leftMargin = layoutParams.width / 2 - (topImageSize / 2);
		}

		// The close image is added only when showCloseBtn was set before this call, and it sits at
		// the top-right corner with left margin width minus its edge.
		if (Config.newVideoController) {
			if (showCloseBtn) {
				int close = 32;
				Bitmap bm = LoadAssetsImage.loadBitmap("videoclose.png");
				// Both density checks can apply, scaling the bitmap 1.5 and then 2 times. As a
				// background it is stretched to the 32, 48 or 64 px view edge anyway.
				if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
					if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
						bm = BitmapOperation.createScaledBitmap(bm, (int)(bm.getWidth()*1.5), (int)(bm.getHeight()*1.5),true);
						close = 48;
					}
					if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) {
						bm = BitmapOperation.createScaledBitmap(bm, (bm.getWidth()*2), (bm.getHeight()*2),true);
						close = 64;
					}
				}
				videoCloseBtn = new ImageView(activity);
				videoCloseBtn.setBackgroundDrawable(new BitmapDrawable(bm));
				videoCloseBtn.setOnClickListener(videoCloseBtnListener);
				videoCloseBtnParams = new RelativeLayout.LayoutParams(close, close);
				videoCloseBtnParams.topMargin = 0;
				videoCloseBtnParams.leftMargin = layoutParams.width - (close);
				videoCloseBtn.setLayoutParams(videoCloseBtnParams);
				addView(videoCloseBtn);
			}

			// Unlike the close image, an else-if picks one scale step here. The start icon shows
			// because nothing is playing yet.
			Bitmap bm = LoadAssetsImage.loadBitmap("videostart.png");
			if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
				if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) {
					bm = BitmapOperation.createScaledBitmap(bm, (bm.getWidth()*2), (bm.getHeight()*2),true);
				} else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
					bm = BitmapOperation.createScaledBitmap(bm, (int)(bm.getWidth() * 1.5), (int)(bm.getHeight() * 1.5), true);
				}
			}
			centerButton = new ImageView(activity);
			centerButton.setBackgroundDrawable(new BitmapDrawable(bm));
			centerButton.setOnClickListener(centerButtonListener);
			centerButtonParams = new RelativeLayout.LayoutParams(centerBtnSize, centerBtnSize);
			// The button shrinks like the top image. A 100x200 box gives ratios 0.625 and 1.25, so
			// an 80 px button instead of 128.
			if ((layoutParams.width * 0.8 < centerBtnSize) || (layoutParams.height * 0.8 < centerBtnSize)) {
				double topImageScale1 = layoutParams.width * 0.8 / (double) centerBtnSize;
				double topImageScale2 = layoutParams.height * 0.8 / (double) centerBtnSize;
				centerButtonParams.width = (int) (centerBtnSize * Math.min(topImageScale1, topImageScale2));
				centerButtonParams.height = (int) (centerBtnSize * Math.min(topImageScale1, topImageScale2));
			}
			centerButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			centerButton.setLayoutParams(centerButtonParams);
			// In PowerCam mode the button is built but never added, so mHandler only toggles a
			// detached view.
			if (!PowerCamMode.equals("1"))
				addView(centerButton);
		}

		// initialVideoView adds the VideoView after the buttons, so the centre button is brought
		// back to the front afterwards.
		initialVideoView();

		if (centerButton != null)
			centerButton.bringToFront();
	}

	/**
	 * The caller supplies the fractions, path and a background layout. Of the attributes, only
	 * Fadeout and Identifier are read here. When ciphering is on, decryption runs synchronously on
	 * the calling thread before initialVideoView.
	 */
	public void parseXml(double MOVIEscaleX, double MOVIEscaleY, double MOVIEscaleW, double MOVIEscaleH,
			String path, RelativeLayout backgroundLayout) {
		final String functionName = "parseXml(X)";
		this.backgroundLayout = backgroundLayout;

		scaleX = MOVIEscaleX;
		scaleY = MOVIEscaleY;
		scaleW = MOVIEscaleW;
		scaleH = MOVIEscaleH;
		videopath = path;

		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin = (int) (parentHeight * scaleY);
		layoutParams.width = (int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);

		if (attributeDictionary.containsKey("Fadeout")) {
			isFadeout = attributeDictionary.get("Fadeout").toString().equals("true")
					|| attributeDictionary.get("Fadeout").toString().equals("1");
		}
		if (attributeDictionary.containsKey("Identifier"))
			identifier = attributeDictionary.get("Identifier").toString();

		// Same temp-file decryption as decodeFile, but blocking. On an IOException the stack trace
		// is printed and videopath keeps the original file.
		if (Config.cipherEnable && GlobalSetting.isCipherEnable) {
			try {
				File temp = File.createTempFile("vedio", null);
				temp.deleteOnExit();

				FileOutputStream fos = new FileOutputStream(temp);
				fos.write(FileOperation.getBytesFromInputStream(new CipherInputStream(
						new FileInputStream(videopath), CipherInit.getDeCipher())));
				fos.close();

				encryptedVideoPath = videopath;
				decodedFile = temp;
				videopath = temp.getPath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (Config.newVideoController) {
			// This overload uses closeButtonEnable, which defaults to true, instead of
			// showCloseBtn.
			if (closeButtonEnable) {
				int close = 32;
				videoCloseBtn = new ImageView(activity);
				Bitmap bm = LoadAssetsImage.loadBitmap("videoclose.png");
				if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
					if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
						bm = BitmapOperation.createScaledBitmap(bm, (int)(bm.getWidth()*1.5), (int)(bm.getHeight()*1.5),true);
						close = 48;
					}
					if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) {
						bm = BitmapOperation.createScaledBitmap(bm, (bm.getWidth()*2), (bm.getHeight()*2),true);
						close = 64;
					}
				}
				videoCloseBtn.setBackgroundDrawable(new BitmapDrawable(bm));
				videoCloseBtn.setOnClickListener(videoCloseBtnListener);
				videoCloseBtnParams = new RelativeLayout.LayoutParams(close, close);
				videoCloseBtnParams.topMargin = 0;
				videoCloseBtnParams.leftMargin = layoutParams.width - (close);
				videoCloseBtn.setLayoutParams(videoCloseBtnParams);
				addView(videoCloseBtn);
			}
			// Both density checks can apply here, so an extra-high tablet ends at 252x256 with the
			// bitmap scaled 3 times. No shrink-to-fit is done.
			int centerButtonW = 126, centerButtonH = 128;
			centerButton = new ImageView(activity);
			Bitmap bm = LoadAssetsImage.loadBitmap("videostop.png");

			if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
				if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
					bm = BitmapOperation.createScaledBitmap(bm, (int)(bm.getWidth()*1.5), (int)(bm.getHeight()*1.5),true);
					centerButtonW = 189;
					centerButtonH = 192;
				}
				if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) {
					bm = BitmapOperation.createScaledBitmap(bm, (bm.getWidth()*2), (bm.getHeight()*2),true);
					centerButtonW = 252;
					centerButtonH = 256;
				}
			}
			centerButton.setBackgroundDrawable(new BitmapDrawable(bm));
			centerButton.setOnClickListener(centerButtonListener);
			centerButtonParams = new RelativeLayout.LayoutParams(centerButtonW, centerButtonH);
			centerButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			centerButton.setLayoutParams(centerButtonParams);

			// Hidden at first; it appears when mHandler shows the controls.
			centerButton.setVisibility(View.INVISIBLE);
			addView(centerButton);
		}

		initialVideoView();

		if (centerButton != null)
			centerButton.bringToFront();

		DebugMessage.informationLog(DEV, functionName, "left,top,w,h=" + layoutParams.leftMargin + ", "
				+ layoutParams.topMargin + ", " + layoutParams.width + ", " + layoutParams.height);
	}

	/**
	 * Must run before either parseXml overload, since both compute the layout from these values.
	 */
	public void setParent(int parentWidth, int parentHeight) {
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
	}

	/**
	 * Runs from both parseXml overloads, from startVideo when the VideoView is null, and from
	 * resumeState. Each call builds a new ScaleVideoView and adds it after existing children.
	 */
	private void initialVideoView() {
		videoView = new ScaleVideoView(activity);

		videoView.setOnPreparedListener(this);
		// Completion with fadeout hides the container, video and bar, so a rebuilt view is made
		// visible again here.
		if (isFadeout) {
			videoObjectV2.setVisibility(View.VISIBLE);
			videoView.setVisibility(View.VISIBLE);
			if (isSliderBar) {
				if(scrollBar!=null)
					scrollBar.setVisibility(View.VISIBLE);
			}
		}
		videoView.setOnCompletionListener(videoCompletion);

		// The old controller reserves scrollBarHeight under the video, and the new one lays the
		// bar over it. A 300 px box with a 35 px bar gives a 265 px video and a bar at top 265
		// under the old controller.
		if (Config.useVideoController) {
			if (isSliderBar) {
				if (Config.newVideoController) {
					videoView.setSize(layoutParams.width, layoutParams.height);
				} else {
					videoView.setSize(layoutParams.width, layoutParams.height - scrollBarHeight);
				}
				addView(this.videoView);
				// The bar is built once and reused when the VideoView is rebuilt. Its constructor
				// reads videoView.getDuration(), so the VideoView must exist before it.
				if (scrollBar == null)
					scrollBar = new VideoScrollBar(activity, layoutParams.width, scrollBarHeight, 0,
							layoutParams.height - scrollBarHeight);

				// A bar that is still attached from an earlier build is not added twice.
				if (scrollBar.getParent() == null)
					addView(scrollBar);

			} else {
				videoView.setSize(layoutParams.width, layoutParams.height);
				addView(this.videoView);
			}
		} else {
			videoView.setSize(layoutParams.width, layoutParams.height);
			addView(this.videoView);
		}
		// Every rebuild starts out of full screen.
		videoFullScreenMode = GlobalSetting.VideoFullScreenMode.origin;

		// encrypted files on the SD card are decrypted in the background first
		if (Config.cipherEnable && GlobalSetting.isCipherEnable && videopath.contains(Config.SDCardRoot.toString())) {
			// Blocks startVideo and AutoPlay until decodeFileHandler runs.
			isDecodeFileSuccess = false;
			decodeFile();
		} else {
			setVideoURI();
			setVideoFirstFrame(true);
			if (videoCloseBtn != null)
				videoCloseBtn.bringToFront();
		}
	}

	/**
	 * All three routes end in videoView.setVideoURI. Single-book builds without expansion files,
	 * and the non-Tellara branch, resolve a File through readFileFromAssets. The Tellara branch
	 * passes the path through Config.lcde.get_uri. A missing file sets no URI and is only logged.
	 */
	private void setVideoURI() {
		final String functionName = "setVideoURI";
		if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {
			DebugMessage.informationLog(DEV, functionName, "videopath=" + videopath);

			File fp = FileOperation.readFileFromAssets(videopath);
			if (fp.exists() && videoView != null) {
				videoView.setVideoURI(Uri.fromFile(fp));
				DebugMessage.informationLog(DEV, functionName, "fp.exists");
			}
		} else {
			DebugMessage.informationLog(DEV, functionName, "videopath=" + videopath);

			if (Config.isTellaraCipher) {
				DebugMessage.informationLog(DEV, functionName, "lcde path =" + Config.lcde.get_uri(videopath));
				if (videoView != null)
					videoView.setVideoURI(Uri.parse(Config.lcde.get_uri(videopath)));
			} else {
				File fp = FileOperation.readFileFromAssets(videopath);
				if (fp.exists() && videoView != null) {
					videoView.setVideoURI(Uri.fromFile(fp));
					DebugMessage.informationLog(DEV, functionName, "fp.exists");
				} else
					DebugMessage.informationLog(DEV, functionName, "fp.not.exists");
			}
		}
	}

	/**
	 * With true, the frame at time 0 becomes the VideoView background on OS version 10 and up, and
	 * does nothing below it. With false, the background is cleared before every start, so the
	 * still image goes away once playback begins. videoView must be non-null.
	 */
	private void setVideoFirstFrame(boolean canShow) {
		final String functionName = "setVideoFirstFrame";
		if (canShow) {
			if( Config.osVersion >= 10 )
			{
				String vp = videopath;
				DebugMessage.informationLog(DEV, functionName, "vp="+vp);
				try{
					firstFrameBg = BitmapOperation.getVideoFrame( videopath, 0 );
					videoView.setBackgroundDrawable(new BitmapDrawable(firstFrameBg));
				}catch( Exception e )
				{
					DebugMessage.errorLog(DEV, functionName, "MediaMetadataRetriever error " + e.toString());
				}
			}
		} else
			videoView.setBackgroundDrawable(null);
	}

	/**
	 * Recomputes the box from the stored fractions for a new parent size, so fractions set once
	 * keep the object in place across resizes.
	 */
	@Override
	public void reScaling(int width, int height) {
		final String functionName = "reScaling";
		prewidth = width;
		preheight = height;
		layoutParams.leftMargin = (int) (width * scaleX);
		layoutParams.topMargin = (int) (height * scaleY);
		layoutParams.width = (int) (width * scaleW);
		layoutParams.height = (int) (height * scaleH);
		DebugMessage.informationLog(DEV, functionName, "reScaling  " + layoutParams.leftMargin + ", "
				+ layoutParams.topMargin + ",  w=" + layoutParams.width + ", h=" + layoutParams.height);

		// The centre button is resized with the same 80% rule as in parseXml, and grows back to
		// full size when the box is big enough again.
		if (Config.newVideoController) {
			if (centerButtonParams != null) {
				if ((layoutParams.width * 0.8 < centerBtnSize) || (layoutParams.height * 0.8 < centerBtnSize)) {
					double topImageScale1 = layoutParams.width * 0.8 / (double) centerBtnSize;
					double topImageScale2 = layoutParams.height * 0.8 / (double) centerBtnSize;
					centerButtonParams.width = (int) (centerBtnSize * Math.min(topImageScale1, topImageScale2));
					centerButtonParams.height = (int) (centerBtnSize * Math.min(topImageScale1, topImageScale2));
				} else {
					centerButtonParams.width = centerBtnSize;
					centerButtonParams.height = centerBtnSize;
				}

				// Keeps the close image on the right edge. It is updated only when centre button
				// params exist.
				if( videoCloseBtnParams!=null )videoCloseBtnParams.leftMargin = layoutParams.width - (videoCloseBtnParams.width);
			}
		}

		// With the slider bar on and controller use enabled, scrollBar must already exist here.
		if (videoView != null) {
			if (Config.useVideoController) {
				if (isSliderBar) {
					if (Config.newVideoController) {
						videoView.setSize(layoutParams.width, layoutParams.height);
					} else {
						videoView.setSize(layoutParams.width, layoutParams.height - scrollBarHeight);
					}
					scrollBar.reScale(layoutParams.width, scrollBarHeight, 0, layoutParams.height - scrollBarHeight);
				} else {
					videoView.setSize(layoutParams.width, layoutParams.height);
				}
			} else {
				videoView.setSize(layoutParams.width, layoutParams.height);
			}
		}
	}

	/**
	 * With the new controller, a tap on an existing video only shows the controls and restarts the
	 * hide timer. A tap without a VideoView starts playback and hides them. The old controller
	 * toggles play and stop.
	 */
	public void videoClick() {

		if (Config.newVideoController) {
			finalTouchTime = System.nanoTime();
			if (videoView == null) {
				startVideo();
				mHandler.sendEmptyMessage(msg_InVisible);
			} else {
				mHandler.sendEmptyMessage(msg_Visible);
			}
		} else if (videoView != null && videoView.isPlaying()) {
			stopVideo();
		} else
			startVideo();
	}

	/**
	 * Ignored in PowerCam mode or without a slider bar. Only the origin and level-one modes
	 * switch. btnFullScreen exists only after a VideoScrollBar was built under the new controller.
	 */
	public void videoDoubleClick() {
		if (!PowerCamMode.equals("1") && isSliderBar) {
			if (videoFullScreenMode == GlobalSetting.VideoFullScreenMode.origin)
			{
				Main.controller.videoFullscreenMode = true;
				if (Config.newVideoController) {
					btnFullScreen.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage
							.loadBitmap("videorestoresize.png")));
				}
				fullScreenLevelOne();
			} else if (videoFullScreenMode == GlobalSetting.VideoFullScreenMode.fullScreenLevelOne) {
				Main.controller.videoFullscreenMode = false;
				if (Config.newVideoController) {
					btnFullScreen.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage
							.loadBitmap("videofullscreen.png")));
				}
				origin();
			}
		}
	}

	/**
	 * The position is read and playback paused before the view is moved back, then reapplied by
	 * seekTo, so playback resumes from the same point. With the old controller, a stopped video
	 * keeps its previous isPlaying value.
	 */
	public void origin() {
		final String functionName = "origin";
		DebugMessage.functionLog(DEV, functionName);

		if( videoCloseBtn!=null )videoCloseBtn.setVisibility(View.VISIBLE);
		if( backgroundLayout!=null )backgroundLayout.setVisibility(View.VISIBLE);

		int CurrentPosition = 0;
		if (imageSection != null)
			imageSection.resumeOtherVideoObject(this);

		sendBookSyncMessage("NORMAL_MODE");

		// Full-screen siblings are resumed and NORMAL_MODE is sent before the view moves.
		if (videoView != null && videoView.isPlaying()) {
			videoView.pause();
			CurrentPosition = videoView.getCurrentPosition();
			isPlaying = true;
		} else {
			if (videoView != null)
				CurrentPosition = videoView.getCurrentPosition();
			if (Config.newVideoController)
				isPlaying = false;
		}

		// An object that began in the full-screen view just takes back its saved params. Otherwise
		// the motherboard is shown, the full-screen view hidden, and the object moved back to
		// originParent.
		if (initialParentView != null && initialParentView == Main.controller.fullScreenView) {
			DebugMessage.informationLog(DEV, functionName,
					"initialParentView!=null && initialParentView==Main.controller.fullScreenView");
			setLayoutParams(layoutParams);
			videoCloseBtnParams.leftMargin = layoutParams.width - (videoCloseBtnParams.width);
			videoCloseBtn.requestLayout();
		} else {
			Main.controller.motherBoardContainer.setVisibility(View.VISIBLE);
			Main.controller.fullScreenView.setVisibility(View.GONE);
			Main.controller.fullScreenView.removeView(this);
			originParent.addView(this, layoutParams);
		}

		if (Config.useVideoController) {
			if (isSliderBar) {
				if (Config.newVideoController) {
					if (videoView != null)
						videoView.setSize(layoutParams.width, layoutParams.height);
				} else {
					if (videoView != null)
						videoView.setSize(layoutParams.width, layoutParams.height - scrollBarHeight);
				}

				scrollBar.reScale(layoutParams.width, scrollBarHeight, 0, layoutParams.height - scrollBarHeight);
			} else {
				if (videoView != null)
					videoView.setSize(layoutParams.width, layoutParams.height);
			}
		} else {
			if (videoView != null)
				videoView.setSize(layoutParams.width, layoutParams.height);
		}
		invalidate();

		videoFullScreenMode = GlobalSetting.VideoFullScreenMode.origin;

		// If playback was running it restarts at the saved position. Otherwise only the position
		// is restored and the video paused.
		if (isPlaying) {
			if (videoView != null) {
				videoView.seekTo(CurrentPosition);
				setVideoFirstFrame(false);
				videoView.start();
			}
		} else {
			if (videoView != null)
				videoView.seekTo(CurrentPosition);
			pauseVideo();
		}
	}

	/**
	 * Grows the object to fit the screen while keeping its aspect ratio, and hides the close image
	 * unless the object already lives in the full-screen view. layoutParams is left as is in the
	 * usual path, so origin can restore the box.
	 */
	public void fullScreenLevelOne() {
		final String functionName = "fullScreenLevelOne";
		DebugMessage.functionLog(DEV, functionName);

		if (Config.newVideoController) {
			// When the object already lives in the full-screen view, the close image stays
			// visible.
			if (initialParentView == null || initialParentView != Main.controller.fullScreenView) {
				if (videoCloseBtn != null)
					videoCloseBtn.setVisibility(View.INVISIBLE);
			}
		}

		if (imageSection != null)
			imageSection.keepOtherVideoObject(this);

		sendBookSyncMessage("FULLSCREEN_MODE");

		if ((initialParentView == null || initialParentView != Main.controller.fullScreenView)) {
			if (backgroundLayout != null) {
				backgroundLayout.setVisibility(View.GONE);
			}
		}

		int CurrentPosition;
		if (videoView != null && videoView.isPlaying()) {
			DebugMessage.informationLog(DEV, functionName, "prevideoView is play");
			videoView.pause();
			CurrentPosition = videoView.getCurrentPosition();
			isPlaying = true;
		} else {
			DebugMessage.informationLog(DEV, functionName, "prevideoView is pause");
			if (videoView != null)
				CurrentPosition = videoView.getCurrentPosition();
			else
				CurrentPosition = 0;
			isPlaying = false;
		}

		if (initialParentView != null && initialParentView == Main.controller.fullScreenView) {
			Main.controller.fullScreenView.setVisibility(View.VISIBLE);
			DebugMessage.informationLog(DEV, functionName,
					"initialParentView!=null && initialParentView==Main.controller.fullScreenView");
		} else {
			Main.controller.fullScreenView.setVisibility(View.VISIBLE);
			Main.controller.fullScreenView.bringToFront();
		}
		RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The parent is saved before removal so origin knows where to return the object.
		originParent = (ViewGroup) getParent();

		if (initialParentView == null || initialParentView != Main.controller.fullScreenView)
			originParent.removeView(this);

		// On tablets the system bar height is taken from the usable height.
		int width = Config.ScreenWidth;
		int height = 0;
		if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
			height = (Config.ScreenHeight - Config.systemBarHeight);
		} else
			height = Config.ScreenHeight;

		// For example, a 1280x800 tablet with a 48 px bar gives 1280x752. A 512x384 box scales by
		// min(2.5, 1.958), giving 1002x752 at top 0 and left 139.
		float scaleX = (float) width / layoutParams.width;
		float scaleY = (float) height / layoutParams.height;
		float scale = Math.min(scaleX, scaleY);

		int tempWidth = (int) (layoutParams.width * scale);
		int tempHeight = (int) (layoutParams.height * scale);

		newParams.width = tempWidth;
		newParams.height = tempHeight;
		newParams.topMargin = (height - tempHeight) / 2;
		newParams.leftMargin = (width - tempWidth) / 2;

		if (Config.newVideoController) {
			centerButton.requestLayout();
		}

		// In the in-place case, layoutParams is set to centre, the close image moves to the new
		// right edge, and the view takes newParams without being re-parented.
		if (initialParentView != null && initialParentView == Main.controller.fullScreenView) {

			layoutParams.leftMargin = 0;
			layoutParams.rightMargin = 0;
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			videoCloseBtnParams.leftMargin = newParams.width - (videoCloseBtnParams.width);
			videoCloseBtn.requestLayout();
			setLayoutParams(newParams);
		} else
			Main.controller.fullScreenView.addView(this, newParams);

		if (Config.useVideoController) {
			if (isSliderBar) {
				if (videoView != null) {
					videoView.setSize(newParams.width, newParams.height);
					scrollBar.reScale(newParams.width, scrollBarHeight, 0, newParams.height - scrollBarHeight);
				}
			} else {
				if (videoView != null)
					videoView.setSize(newParams.width, newParams.height);
			}
		} else {
			if (videoView != null)
				videoView.setSize(newParams.width, newParams.height);
		}
		invalidate();

		videoFullScreenMode = GlobalSetting.VideoFullScreenMode.fullScreenLevelOne;
		// Seeking before start makes a running video continue where it was. A paused one is paused
		// again only under the new controller.
		if (videoView != null)
			videoView.seekTo(CurrentPosition);

		if (isPlaying) {
			DebugMessage.informationLog(DEV, functionName, "fullScreenLevelOne isPlaying");
			if (videoView != null) {
				setVideoFirstFrame(false);
				videoView.start();
			}
		} else if (Config.newVideoController) {
			DebugMessage.informationLog(DEV, functionName, "fullScreenLevelOne isPausing");
			if (videoView != null)
				videoView.pause();
		}
	}

	/**
	 * Does nothing but show a toast while decryption is pending. Otherwise it rebuilds a missing
	 * VideoView, announces START, and resyncs the PowerCam view when the PowerCamMode attribute is
	 * present with value "0". After a completion the URI is reloaded so playback begins from the
	 * start.
	 */
	@Override
	public void startVideo() {

		final String functionName = "startVideo";

		// Any exception inside the try is logged and the remaining steps are skipped, but the hide
		// thread is still started.
		if (isDecodeFileSuccess) {
			if (videoView == null) {
				DebugMessage.informationLog(DEV, functionName, "videoView is null");
				initialVideoView();
			}

			try {
				sendBookSyncMessage("START");

				if (imageSection != null && attributeDictionary.containsKey("PowerCamMode")
						&& PowerCamMode.equals("0")) {
					imageSection.syncPowerCamVideo("START");
				}

				if (Config.showPageTurnEffect)
					Main.controller.pageTurnEffrect.setVisibility(View.GONE);

				DebugMessage.informationLog(DEV, functionName, "video starVideo");
				isPlaying = true;
				if (videoView != null) {
					// videoCompletionTAG is cleared after either branch, so only the first start
					// after completion reloads the source.
					if (videoCompletionTAG) {
						setVideoFirstFrame(false);
						setVideoURI();
						videoView.start();
					} else {
						setVideoFirstFrame(false);
						videoView.start();
					}
					videoCompletionTAG = false;
				}

				// Starts the 300 ms seek bar polling loop and stops other audio through the
				// controller.
				if (Config.useVideoController && isSliderBar) {
					scrollBar.upDateSeekBar();
				}

				Main.controller.keepAllMusicAndStop();
			} catch (Exception e) {
				DebugMessage.informationLog(DEV, functionName, "startVideo Error " + e.toString());
			}

			// The thread is created only once and the hide timer starts now, so the controls stay
			// visible for at least 500 ms.
			if (Config.newVideoController) {
				if (hideBarThread == null) {
					hideBarThread = new HideBarThread();
					hideBarThread.start();
					finalTouchTime = System.nanoTime();
				}
			}
		} else
			Toast.makeText(activity, "檔案加載中請稍後...", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Pauses without changing isPlaying, sending a sync message or resuming music, unlike
	 * stopVideo. origin uses it to keep a stopped video paused.
	 */
	public void pauseVideo() {
		final String functionName = "pauseVideo";
		DebugMessage.functionLog(DEV, functionName);
		if (videoView != null)
			videoView.pause();
	}

	/**
	 * Pauses instead of stopping playback, so the position and player stay available for a later
	 * start.
	 */
	@Override
	public void stopVideo() {
		final String functionName = "stopVideo";
		DebugMessage.functionLog(DEV, functionName);
		// The controller resumes the audio it stopped in startVideo.
		if (videoView != null)
			videoView.pause();

		isPlaying = false;
		sendBookSyncMessage("PAUSE");

		if (imageSection != null && attributeDictionary.containsKey("PowerCamMode") && PowerCamMode.equals("0"))
			imageSection.syncPowerCamVideo("PAUSE");

		Main.controller.resumeAllMusic();
	}

	/**
	 * stopPlayback releases the player. The next startVideo sees a null VideoView and builds a new
	 * one.
	 */
	public void removeVideoView() {
		if (videoView != null) {
			videoView.stopPlayback();

			removeView(videoView);
			videoView = null;
		}
	}

	/**
	 * Leaves full screen, stops the hide thread, destroys the VideoView and hides the remaining
	 * children. The decrypted copy is deleted and videopath restored, the bar is released, and the
	 * centre button is reset to the start icon and hidden.
	 */
	@Override
	public void release() {
		final String functionName = "release";
		DebugMessage.functionLog(DEV, functionName);

		Main.controller.fullScreenView.setVisibility(View.GONE);
		Main.controller.fullScreenView.removeView(this);
		Main.controller.videoFullscreenMode = false;

		// The interrupt wakes HideBarThread from its sleep or wait, and it returns.
		if (hideBarThread != null) {
			hideBarThread.suspendThread();
			hideBarThread.interrupt();
			hideBarThread = null;
			mHandler.removeCallbacks(hideBarThread);
		}

		if (videoView != null) {
			videoView.stopPlayback();

			removeView(videoView);
			videoView = null;

			// Children are hidden only when a VideoView existed at this point.
			for (int i = 0; i < getChildCount(); i++)
				getChildAt(i).setVisibility(View.GONE);
		}

		if (decodedFile != null) {
			decodedFile.delete();
			decodedFile = null;
			videopath = encryptedVideoPath;
		}

		if (Config.useVideoController) {
			if (isSliderBar) {
				if (scrollBar != null) {
					scrollBar.release();
					removeView(scrollBar);
					scrollBar = null;
				}
			}
			// Only the reference is dropped; the close image stays a child of this layout.
			if (videoCloseBtn != null) {
				videoCloseBtn = null;
			}
			if (centerButton != null) {
				centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostart.png")));
				centerButton.setVisibility(View.GONE);
			}
			if (backgroundLayout != null) {
				backgroundLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns true only when decryption is done and the AutoPlay attribute was "1".
	 * decodeFileHandler calls it again after a background decryption, so autoplay waits for the
	 * file.
	 */
	@Override
	public boolean AutoPlay() {
		boolean autoPlayFlag = true;

		final String functionName = "AutoPlay";

		if (isDecodeFileSuccess) {
			DebugMessage.functionLog(DEV, functionName);
			if (Config.newVideoController) {
				if (AutoPlay) {
					Main.controller.keepAllMusicAndStop();
					startVideo();
					mHandler.sendEmptyMessage(msg_InVisible);
				} else {
					DebugMessage.functionLog(DEV, "Not AutoPlay");
					autoPlayFlag = false;
				}

			} else {
				if (AutoPlay) {
					Main.controller.keepAllMusicAndStop();
					startVideo();
				} else
					autoPlayFlag = false;
			}
		} else {
			autoPlayFlag = false;
		}

		return autoPlayFlag;
	}

	/**
	 * 1 means start and any other value means stop. A stop happens only if the video is actually
	 * playing. Under the new controller, an already playing object is not restarted but its
	 * controls are hidden.
	 */
	public void playVideo(final int play) {
		final String functionName = "playVideo";
		DebugMessage.informationLog(DEV, functionName, "playVideo " + play);
		if (Config.newVideoController) {

			if (play == 1) {
				DebugMessage.informationLog(DEV, functionName, "isPlaying = " + isPlaying);
				if (!isPlaying) {
					Main.controller.keepAllMusicAndStop();
					startVideo();
				}
				mHandler.sendEmptyMessage(msg_InVisible);
			} else {
				if (videoView != null && videoView.isPlaying()) {
					stopVideo();
				}
			}
		} else {
			if (play == 1) {
				Main.controller.keepAllMusicAndStop();
				startVideo();
			} else {
				if (videoView != null && videoView.isPlaying()) {
					stopVideo();
				}
			}
		}
	}

	/**
	 * Runs once the source set by setVideoURI is ready. Only when a start has already been
	 * requested does it clear the still frame and record a Play event.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		final String functionName = "onPrepared";
		DebugMessage.functionLog(DEV, functionName);
		if (isPlaying) {
			setVideoFirstFrame(false);
			upLoadTinCanRecode("Play");
		}
	}

	/**
	 * Control bar laid out from left to right as current time, seek bar, total time and
	 * full-screen button, with gap pixels between them. For a 512 px bar with gap 3, 80 px labels
	 * and a 35 px button, the seek bar is 308 px, total time starts at 394 and the button at 477.
	 */
	public class VideoScrollBar extends RelativeLayout {
		public SeekBar seekBar;
		int ButtonWidth, ButtonHeight, unitWidth;
		public TextView nowPlayTime, allTime;
		RelativeLayout.LayoutParams ScrollBarParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		RelativeLayout.LayoutParams btnFullScreenParams;
		RelativeLayout.LayoutParams nowPlayTimeParam, seekBarParam, allTimeParam;
		RelativeLayout.LayoutParams PauseParam, StopParam;
		int pausebtnSize = 0;
		int seekBarWidth = 400;
		int TimeTextWidth = 80;
		int textSize = 0;

		/**
		 * The button does the same as a double tap.
		 */
		public OnClickListener btnFullScreenListener = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				videoDoubleClick();
			}
		};
		/**
		 * Progress runs from 0 to 100 as a percentage of the duration.
		 */
		SeekBar.OnSeekBarChangeListener seekBarChangeEvent = new SeekBar.OnSeekBarChangeListener() {
			private boolean currentPlaying;
			String functionName = "seekBarChangeEvent";
			// Seeks to progress*(duration/100) with integer division first. A 95,000 ms video at
			// 50 gives 47,500 ms. Playback resumes only if the drag started while playing.
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				int curMsec = seekBar.getProgress()*(videoView.getDuration()/100);
				DebugMessage.informationLog(DEV, functionName, "curMsec=" + curMsec);
				videoView.seekTo(curMsec);
				if (currentPlaying) {
					DebugMessage.informationLog(DEV, functionName, "seekBarChangeEvent currentPlaying");
					setVideoFirstFrame(false);
					videoView.start();
				} else {
					DebugMessage.informationLog(DEV, functionName, "seekBarChangeEvent pause");
				}
			}

			// Pausing during the drag keeps the video from running ahead while the thumb moves.
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				currentPlaying = videoView.isPlaying();
				if (currentPlaying) {
					videoView.pause();
				}
			}

			// Only user drags under the new controller are sent out, as JUMP with milliseconds
			// computed in float: 50 of 95,000 ms gives 47500. They also restart the hide timer.
			@Override
			public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
				final String functionName = "onProgressChanged";
				if (Config.newVideoController) {
					if( fromUser ){
						finalTouchTime = System.nanoTime();
						DebugMessage.functionLog(DEV, functionName);
						long jumpmSec = (long) ((progress/100f)*(videoView.getDuration()));
						sendBookSyncMessage("JUMP:" + jumpmSec);
						if (imageSection != null && attributeDictionary.containsKey("PowerCamMode")
								&& PowerCamMode.equals("0")) {
							imageSection.syncPowerCamVideo("JUMP:" + jumpmSec);
						}
					}

				}
			}
		};

		/**
		 * Height and margins come from the caller. Under the new controller, child widths use
		 * scrollBarHeight, TimeTextWidth, gap and fullScreenSize.
		 */
		public VideoScrollBar(Context context, int width, int height, int LeftMargin, int TopMargin) {
			super(context);

			setBackgroundColor(Color.BLACK);
			setLayoutParams(ScrollBarParam);
			// Phones always use text size 16. Other platforms use 20, and tablets widen the time
			// labels to 120 or 160 px by density.
			if (Config.platForm == GlobalSetting.PlatForm.Phone) {
				if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH) {
					textSize = 16;
				} else
					textSize = 16;
			} else {
				textSize = 20;
				if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
					if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
						TimeTextWidth = 120;
					}
					if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) {
						TimeTextWidth = 160;
					}
				}
			}

			if (Config.newVideoController) {
				ScrollBarParam.leftMargin = LeftMargin;
				ScrollBarParam.topMargin = TopMargin;
				// setBackgroundColor created a color drawable, and alpha 150 out of 255 lets the
				// video show through the overlaid bar.
				getBackground().setAlpha(150);
				nowPlayTime = new TextView(context);
				nowPlayTime.setTextColor(Color.WHITE);
				nowPlayTime.setTextSize(textSize);
				nowPlayTime.setGravity(Gravity.CENTER);
				nowPlayTime.setText("00:00");
				nowPlayTimeParam = new RelativeLayout.LayoutParams(TimeTextWidth, scrollBarHeight);
				nowPlayTimeParam.leftMargin = 0;
				addView(nowPlayTime, nowPlayTimeParam);

				seekBar = new SeekBar(context);
				// The width left after two labels, one button and three gaps goes to the seek bar.
				seekBarWidth = (width - ((gap * 3) + (TimeTextWidth * 2) + (fullScreenSize)));
				seekBarParam = new RelativeLayout.LayoutParams(seekBarWidth, scrollBarHeight);
				seekBarParam.leftMargin = TimeTextWidth + gap;
				Bitmap bm = LoadAssetsImage.loadBitmap("videoscrollplaybtn.png");
				if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
					if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) {
						bm = BitmapOperation.createScaledBitmap(bm, (bm.getWidth()*4), (bm.getHeight()*4),true);
					} else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
						bm = BitmapOperation.createScaledBitmap(bm, (bm.getWidth()*2), (bm.getHeight()*2),true);
					}
				}
				seekBar.setThumb(new BitmapDrawable(bm));
				addView(seekBar, seekBarParam);

				allTime = new TextView(context);
				allTime.setTextSize(textSize);
				allTime.setTextColor(Color.WHITE);
				allTime.setGravity(Gravity.CENTER);
				// Shows the duration the VideoView reports when the bar is built; the polling loop
				// updates it later.
				allTime.setText(ShowTime(videoView.getDuration()));
				allTimeParam = new RelativeLayout.LayoutParams(TimeTextWidth, scrollBarHeight);
				allTimeParam.leftMargin = TimeTextWidth + gap + seekBarWidth + gap;
				addView(allTime, allTimeParam);

				btnFullScreen = new ImageButton(context);
				btnFullScreen.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage
						.loadBitmap("videofullscreen.png")));
				btnFullScreenParams = new RelativeLayout.LayoutParams(fullScreenSize, fullScreenSize);
				btnFullScreenParams.leftMargin = TimeTextWidth + gap + seekBarWidth + gap + TimeTextWidth + gap;
				btnFullScreen.setLayoutParams(btnFullScreenParams);
				btnFullScreen.setOnClickListener(btnFullScreenListener);
				addView(btnFullScreen);
			} else {
				// The old controller has no labels or button, only a seek bar that fills the bar.
				reScale(width, height, LeftMargin, TopMargin);
				seekBar = new SeekBar(context);
				seekBarParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				addView(seekBar, seekBarParam);
			}
			// The scale of 100 is what the percent arithmetic in the listener and handler relies
			// on.
			seekBar.setMax(100);
			seekBar.setOnSeekBarChangeListener(seekBarChangeEvent);

			// The handler is built on the constructing thread, so its polling messages run there.
			seekBarHandler = new SeekBarHandler();
		}

		/**
		 * Drops queued polling messages so the loop stops. With the new controller, the children
		 * are removed too.
		 */
		public void release() {
			seekBarHandler.removeCallbacks(SeekBarUpdater);
			seekBarHandler.removeMessages(0);
			if (Config.newVideoController)
				removeAllViews();
		}

		/**
		 * Under the new controller the child positions follow the same left-to-right sums as the
		 * constructor. The old branch skips them, since those params exist only under the new
		 * controller.
		 */
		public void reScale(int width, int height, int LeftMargin, int TopMargin) {
			if (Config.newVideoController) {
				SetSize(ScrollBarParam, width, height);
				SetMargin(ScrollBarParam, LeftMargin, TopMargin);
				seekBarWidth = (width - ((gap * 3) + (TimeTextWidth * 2) + (fullScreenSize)));
				SetSize(seekBarParam, seekBarWidth, height);
				SetMargin(seekBarParam, TimeTextWidth + gap, 0);
				SetMargin(allTimeParam, TimeTextWidth + gap + seekBarWidth + gap, 0);
				SetMargin(btnFullScreenParams, TimeTextWidth + gap + seekBarWidth + gap + TimeTextWidth + gap, 0);
			} else {
				// Old-controller layout values: a third of the width and square buttons as tall as
				// the bar.
				unitWidth = width / 3;
				ButtonWidth = height;
				ButtonHeight = height;
				SetSize(ScrollBarParam, width, height);
				SetMargin(ScrollBarParam, LeftMargin, TopMargin);
			}
			invalidate();
		}

		private void SetSize(android.widget.RelativeLayout.LayoutParams target, int width, int height) {
			target.width = width;
			target.height = height;
		}

		private void SetMargin(android.widget.RelativeLayout.LayoutParams target, int LeftMargin, int TopMargin) {
			target.leftMargin = LeftMargin;
			target.topMargin = TopMargin;
		}

		/**
		 * Formats milliseconds as mm:ss.
		 */
		public String ShowTime(int time) {

			int totalSecond = time / 1000;
			int minute = totalSecond / 60;
			int second = totalSecond % 60;
			// Minutes wrap at 60, so 3,725,000 ms becomes 62 min 5 s and prints as 02:05.
			minute %= 60;
			return String.format("%02d:%02d", minute, second);
		}

		/**
		 * Polling loop that moves the seek bar while updateing is set, checking every 300 ms.
		 */
		class SeekBarHandler extends Handler {
			private boolean updateing = false;
			int preProgress = -1;

			/**
			 * Setting the flag before sending the first message means that message already passes
			 * the check in handleMessage.
			 */
			public void start() {
				updateing = true;
				sendEmptyMessage(0);
			}

			/**
			 * Clears the flag only; the next message then neither updates nor reposts.
			 */
			public void stop() {
				updateing = false;
			}

			@Override
			public void handleMessage(Message msg) {
				final String functionName = "SeekBarHandler.handleMessage";
				if (updateing && videoView != null) {
					// A percentage plus 1, so the start shows 1 and the loop can reach 100. For
					// example, 30,000 ms of 120,000 gives 26. The product is int arithmetic and
					// stays valid below 21,474,836 ms.
					int curProgress = videoView.getCurrentPosition()*100/videoView.getDuration() +1;
					// Views are touched only when the percentage changes, not on every 300 ms
					// tick.
					if( curProgress!=preProgress ){
						DebugMessage.informationLog(DEV, functionName, "seekBar setProgress "+curProgress);
						seekBar.setProgress(curProgress);

						// the time labels only exist with the new controller
						if (Config.newVideoController) {
							nowPlayTime.setText(ShowTime(videoView.getCurrentPosition()));
							allTime.setText(ShowTime(videoView.getDuration()));
						}
						preProgress = curProgress;
					}
					// At 100 the loop stops reposting. upDateSeekBar has to start it again.
					if (curProgress != 100)
						sendEmptyMessageDelayed(0, 300); // delay ms and send message.
				}
			}
		}

		/**
		 * Called from startVideo whenever playback begins.
		 */
		public void upDateSeekBar() {
			final String functionName = "SeekBarHandler.upDateSeekBar";
			try {
				seekBarHandler.start();
			} catch (Exception e) {
				DebugMessage.errorLog(DEV, functionName, "Exception = " + e.toString());
			}
		}

		/**
		 * Stops reposting without clearing messages already queued.
		 */
		public void stopSeekBar() {
			seekBarHandler.stop();
		}

		private SeekBarHandler seekBarHandler;

		/**
		 * Used for remote jumps and the rewind after completion. Any exception from the seek,
		 * including one from a null VideoView, is ignored.
		 */
		public void playAtTime(int msec) {
			final String functionName = "SeekBarHandler.playAtTime";
			DebugMessage.informationLog(DEV, functionName, "video jump to msec=" + msec);
			try {
				videoView.seekTo(msec);
			} catch (Exception e) {
			}
		}

		/**
		 * Triggers one polling tick and refreshes both time labels.
		 */
		private Runnable SeekBarUpdater = new Runnable() {
			@Override
			public void run() {
				seekBarHandler.sendEmptyMessage(0);
				if (Config.newVideoController) {
					if (videoView != null) {
						nowPlayTime.setText(ShowTime(videoView.getCurrentPosition()));
						allTime.setText(ShowTime(videoView.getDuration()));
					}
				}
			}
		};
	}

	/**
	 * Must run before parseXml() to shift the location.
	 */
	public void setOutXY(double outX, double outY) {
		this.outX = outX;
		this.outY = outY;
	}

	/**
	 * Sent only when screen sync is enabled and this device is the sender or observable. Through
	 * an introduction view the text is "identifier:STATE", otherwise "page,identifier,STATE", for
	 * example "3,v1,START".
	 */
	@Override
	public void sendBookSyncMessage(final String State) {
		final String functionName = "sendBookSyncMessage";
		if (Config.screenSynchronousEnable
				&& (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || (GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable))) {
			if (introductionViewVer3 != null) {
				DebugMessage.informationLog(DEV, functionName, "introductionViewVer3 " + identifier + ":" + State);
				introductionViewVer3.sendBookSyncMessage(identifier + ":" + State);
			} else {
				DebugMessage.informationLog(DEV, functionName, "screenSynchronousEnable " + page + "," + identifier
						+ "," + State);
				Main.controller.sendBookSyncMessage(page + "," + identifier + "," + State);
			}
		}
	}

	/**
	 * Records a TinCan event named "Videos" plus the action, for example VideosPlay, with the
	 * duration, position and current slice. videoView must be non-null.
	 */
	private void upLoadTinCanRecode(final String action) {
		if (Config.TinCanRecode) {
			// The uploader is shared on the controller and created on first use.
			if (Main.controller.tinCanUpLoader == null)
				Main.controller.tinCanUpLoader = new TinCanUpLoader(activity);

			int videoViewDuration = videoView.getDuration();
			int videoViewPosition = videoView.getCurrentPosition();
			VideoJsonObject json = new VideoJsonObject(action, videoViewDuration, videoViewPosition,
					Main.controller.CurrentSlice);
			Main.controller.tinCanUpLoader.upLoadRecode("Videos" + action, json);
		}
	}

	/**
	 * Applies a sync message from elsewhere. Any text with JUMP seeks to the number after the last
	 * colon, so "JUMP:47500" seeks to 47500 ms. The other states must match exactly, and unknown
	 * ones are ignored.
	 */
	@Override
	public void startSync(final String params) {
		final String functionName = "startSync";
		DebugMessage.informationLog(DEV, functionName, "params=" + params);
		if (params.indexOf("JUMP") != -1) {
			double mSec = Double.parseDouble(params.substring(params.lastIndexOf(":") + 1, params.length()));
			scrollBar.playAtTime((int) mSec);
		} else if (params.equals("START")) {
			playVideo(1);
		} else if (params.equals("PAUSE"))
			stopVideo();
		else if (params.equals("FULLSCREEN_MODE")) {
			Main.controller.videoFullscreenMode = true;
			if (Config.newVideoController) {
				btnFullScreen.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage
						.loadBitmap("videorestoresize.png")));
			}
			fullScreenLevelOne();
		} else if (params.equals("NORMAL_MODE")) {
			Main.controller.videoFullscreenMode = false;
			if (Config.newVideoController) {
				btnFullScreen.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage
						.loadBitmap("videofullscreen.png")));
			}
			origin();
		}
	}

	@Override
	public boolean isPowerCam() {
		return PowerCamMode.equals("1");
	}

	/**
	 * Defaults to 0 when the attribute is missing.
	 */
	@Override
	public int getLayerIndex() {
		return attributeDictionary.containsKey("LayerIndex") ? Integer.parseInt(attributeDictionary
				.get("LayerIndex").toString()) : 0;
	}

	/**
	 * Checks every 500 ms and hides the controls when they are shown and at least 500 ms have
	 * passed since finalTouchTime. The controls therefore disappear between 0.5 and 1 s after the
	 * last touch.
	 */
	class HideBarThread extends Thread {
		/**
		 * Read outside the lock by the wait loop and set by suspendThread without one.
		 */
		public boolean threadSuspend;

		@Override
		public void run() {
			final String functionName = "HideBarThread";
			DebugMessage.informationLog(DEV, functionName, "start HideBarThread");
			while (true) {
				synchronized (this) {
					// A suspended thread waits here until resumeThread() notifies it. An interrupt
					// during the sleep or wait ends the thread.
					while (threadSuspend) {
						try {
							wait();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				try {
					// Nanoseconds divided by 1,000,000 give milliseconds. The hide is posted to
					// mHandler because only its thread may change the views.
					Thread.sleep(500);

					if (isBarShowing
							&& (((System.nanoTime() - finalTouchTime) / 1000000) >= 500L)) {
						mHandler.sendEmptyMessage(msg_InVisible);
					}

				} catch (InterruptedException e) {
					return;
				} catch (Exception e) {
					DebugMessage.errorLog(DEV, functionName, "Exception e=" + e.toString());
				}
			}
		}

		/**
		 * Takes effect at the next loop check; release and keepState also interrupt the thread so
		 * it does not wait.
		 */
		public void suspendThread() {
			threadSuspend = true;
		}

		/**
		 * Clears the flag and wakes the wait under the same lock the loop waits on.
		 */
		public void resumeThread() {
			synchronized (this) {
				threadSuspend = false;
				notify();
			}
		}
	}

	/**
	 * Toggles playback, records a TinCan Pause or Play, and swaps the icon to match. A Play is
	 * recorded only when a VideoView exists, because the recorder reads its position.
	 */
	public OnClickListener centerButtonListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (Config.newVideoController && hideBarThread == null) {
				hideBarThread = new HideBarThread();
				hideBarThread.start();
			}
			// Restarts the hide timer so the controls stay up after a tap.
			finalTouchTime = System.nanoTime();
			if (videoView != null && videoView.isPlaying()) {
				upLoadTinCanRecode("Pause");
				stopVideo();
				centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostart.png")));
			} else {
				if (videoView != null)
					upLoadTinCanRecode("Play");
				startVideo();
				centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostop.png")));
			}
		}
	};

	/**
	 * In origin mode with a VideoView, it hides everything, stops and releases the object, and
	 * removes it from the shared list. The close handlers are notified in any mode.
	 */
	public OnClickListener videoCloseBtnListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if( videoView!=null && videoFullScreenMode==GlobalSetting.VideoFullScreenMode.origin ){
				if( backgroundLayout!=null )backgroundLayout.setVisibility(View.GONE);
				if( VideoObjectListV2!=null )
				{
					VideoObjectListV2.remove(this);
				}

				videoView.setVisibility(View.GONE);
				videoObjectV2.setVisibility(View.GONE);
				videoObjectV2.stopVideo();
				videoObjectV2.release();
				Main.controller.resumeAllMusic();
				
				if( VideoObjectListV2!=null ) VideoObjectListV2.remove(videoObjectV2);
			}
			// finishCloseHandler also hides the full-screen view before it is notified.
			if (finishCloseHandler != null){
				Main.controller.fullScreenView.setVisibility(GONE);
				finishCloseHandler.sendEmptyMessage(0);
			}

			if (CloseHandler != null)
				CloseHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * Set on completion and cleared by startVideo after it reloads the source.
	 */
	boolean videoCompletionTAG = false;
	/**
	 * With fadeout the object leaves full screen and hides completely. Otherwise it shows the
	 * start icon and controls and rewinds to 0. Music resumes in both cases.
	 */
	public MediaPlayer.OnCompletionListener videoCompletion = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			final String functionName = "videoCompletion";
			DebugMessage.informationLog(DEV, functionName, "videoCompletion 影片播完");
			videoCompletionTAG = true;
			isPlaying = false;

			// The controller's full-screen flag is cleared along with removing the view from the
			// full-screen view.
			if (isFadeout) {
				Main.controller.videoFullscreenMode = false;
				Main.controller.motherBoardContainer.setVisibility(View.VISIBLE);
				Main.controller.fullScreenView.setVisibility(View.GONE);
				Main.controller.fullScreenView.removeView(videoObjectV2);
				videoObjectV2.setVisibility(View.GONE);
				videoView.setVisibility(View.GONE);
				if (scrollBar != null)
					scrollBar.setVisibility(View.GONE);
				if( backgroundLayout!=null )backgroundLayout.setVisibility(View.GONE);
			}
			else{
				// Same density scaling as the close image, so both steps can apply on an
				// extra-high tablet.
				if (Config.newVideoController) {
					Bitmap bm = LoadAssetsImage.loadBitmap("videostart.png");
					if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
						if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
							bm = BitmapOperation.createScaledBitmap(bm, (int)(bm.getWidth() * 1.5), (int)(bm.getHeight() * 1.5), true);
						}
						if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) {
							bm = BitmapOperation.createScaledBitmap(bm, (bm.getWidth()*2), (bm.getHeight()*2),true);
						}
					}
					centerButton.setBackgroundDrawable(new BitmapDrawable(bm));
					mHandler.sendEmptyMessage(msg_Visible);
				}
				finalTouchTime = System.nanoTime();
				// The rewind goes through the bar's playAtTime when a bar exists, otherwise
				// straight to the VideoView.
				if (scrollBar != null) {
					scrollBar.playAtTime(0);
				} else if (videoView != null)
					videoView.seekTo(0);
			}
			Main.controller.resumeAllMusic();

			// Notified on every completion, fadeout or not.
			if ( finishCloseHandler != null) finishCloseHandler.sendEmptyMessage(0);

			// PowerCam mode: advance to the next page after playback
			if( PowerCamMode.equals("1") && (Main.controller.CurrentSlice+1) < Main.controller.SliceCount )
			{
				// Advances only when a next slice exists: slice 4 of a count of 5 does not
				// advance, since 5 < 5 is false.
				Main.controller.nextPage();
			}

		}
	};

	/**
	 * Message codes for mHandler; videoClick, AutoPlay, playVideo and HideBarThread post them.
	 */
	public final int msg_Visible = 1;
	public final int msg_InVisible = 0;

	/**
	 * Shows or hides the bar and centre button together, and picks the icon from the live play
	 * state each time. A hidden button is also disabled so it cannot be clicked.
	 */
	public Handler mHandler = new Handler() {
		String functionName = "mHandler";
		public void handleMessage(Message e_msg) {
			switch (e_msg.what) {
			case msg_Visible:
				DebugMessage.informationLog(DEV, functionName, "msg_Visible");
				isBarShowing = true;
				if( scrollBar!=null )
				{
					scrollBar.setVisibility(View.VISIBLE);
					scrollBar.bringToFront();
				}
				if( centerButton!=null )
				{
					centerButton.setVisibility( View.VISIBLE );
					centerButton.setEnabled(true);
					centerButton.bringToFront();
					if (videoView != null && videoView.isPlaying())
						centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostop.png")));
					else
						centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostart.png")));
				}
				break;
			// isBarShowing is cleared first so HideBarThread stops posting hides until the
			// controls show again.
			case msg_InVisible:
				DebugMessage.informationLog(DEV, functionName, "msg_InVisible");
				isBarShowing = false;
				if( scrollBar!=null )scrollBar.setVisibility( View.INVISIBLE );
				if( centerButton!=null )
				{
					centerButton.setVisibility(View.INVISIBLE);
					centerButton.setEnabled(false);
					if (videoView != null && videoView.isPlaying())
						centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostop.png")));
					else
						centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostart.png")));
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Saves whether a VideoView existed, its position and whether it played, then releases the
	 * player and stops the hide thread. Only resumeState uses the snapshot.
	 */
	public void keepState() {
		if (videoView != null) {
			hasVideoView = true;

			if (videoView.isPlaying()) {
				videoView.pause();
				keepPosition = videoView.getCurrentPosition();
				keepIsPlaying = true;
			} else {
				keepPosition = videoView.getCurrentPosition();
				keepIsPlaying = false;
			}

			// The player is released so the object holds no media resources until resumeState.
			videoView.stopPlayback();

			removeView(videoView);
			videoView = null;

			if (hideBarThread != null) {
				hideBarThread.suspendThread();
				hideBarThread.interrupt();
				hideBarThread = null;
				mHandler.removeCallbacks(hideBarThread);
			}

		} else
			hasVideoView = false;
	}

	/**
	 * Rebuilds the VideoView only if keepState found one, then seeks to the saved position and
	 * restarts it if it was playing.
	 */
	public void resumeState() {
		if (hasVideoView) {
			initialVideoView();

			if (keepIsPlaying) {
				videoView.seekTo(keepPosition);
				setVideoFirstFrame(false);
				videoView.start();
			} else
				videoView.seekTo(keepPosition);

			// The new VideoView was added after the bar and button, so both are raised above it
			// again.
			if (scrollBar != null)
				scrollBar.bringToFront();

			if (centerButton != null) {
				centerButton.bringToFront();
			}
		}
	}

	/**
	 * VideoView that reports exactly the size given by setSize and ignores the parent's measure
	 * spec and the video's aspect ratio, so the picture fills the box.
	 */
	public class ScaleVideoView extends VideoView {
		public ScaleVideoView(Context context) {
			super(context);
		}

		private int Width;
		private int Height;

		/**
		 * Takes effect on the next measure pass. Until it is called, both sizes are 0.
		 */
		public void setSize(int w, int h) {
			Width = w;
			Height = h;
		}

		/**
		 * setMeasuredDimension is the call onMeasure must make; no super call is needed.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(Width, Height);
		}
	}
}
