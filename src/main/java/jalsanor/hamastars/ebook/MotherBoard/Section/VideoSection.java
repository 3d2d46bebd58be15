/*
 * Shows one video that fills an ebook page section, using the section dictionary to find the video
 * file. When Config.newVideoController is set, a VideoObjectV2 child handles playback. Otherwise
 * the section builds its own ScaleVideoView and, when both controller flags are on, a
 * VideoScrollBar strip that takes the bottom scrollBarHeight pixels. Double-click moves the
 * section between its page slot and Main.controller.fullScreenView. fullScreenLevelOne saves
 * originParams and originParent, and origin and fullScreenLevelTwo read them back, so one of them
 * must run after it. Every layout switch pauses playback and later resumes it at the saved
 * position.
 */
package jalsanor.hamastars.ebook.MotherBoard.Section;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.EventFunction.VideoGestureEventFunction;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class VideoSection extends Section
{
	private Context activity;
	String DEV = "VideoSection";
	public ScaleVideoView videoView;
	VideoObjectV2 additionalVideoObject;
	public String identifier;
	public RelativeLayout.LayoutParams layoutParams;
	public String videopath;
	public Uri uri;
	private ViewGroup originParent;
	public float Volume = 1.0f;
	private VideoScrollBar scrollBar;
	/**
	 * Height in pixels of the controller strip. It is taken off the video height and used as the
	 * strip's top offset.
	 */
	public int scrollBarHeight = 35;
	/**
	 * Set only on the legacy path. On the VideoObjectV2 path it stays unassigned, so
	 * videoDoubleClick matches neither branch.
	 */
	private GlobalSetting.VideoFullScreenMode videoFullScreenMode;
	/**
	 * Copy of the size and margins from before full screen. It is filled in fullScreenLevelOne and
	 * read by origin and fullScreenLevelTwo.
	 */
	private RelativeLayout.LayoutParams originParams;

	/**
	 * Never sets sectionDictionary and always takes the legacy path, whatever
	 * Config.newVideoController says.
	 */
	public VideoSection(Context activity)
	{
		super(activity);
		this.activity = activity;
		intital();
	}

	public VideoSection(Context activity, HashMap<String, Object> sectionDic)
	{
		super(activity);
		this.sectionDictionary = sectionDic;
		this.activity = activity;
		if (Config.newVideoController)
		{
			intital2();
		}
		else
		{
			intital();
		}
	}

	/**
	 * parseXml has to run first, because the next lines read layoutParams. At this point its width
	 * and height still hold MATCH_PARENT.
	 */
	public void intital2()
	{
		parseXml();
		additionalVideoObject = new VideoObjectV2(activity);
		additionalVideoObject.setAttributeDictionary(sectionDictionary);
		additionalVideoObject.setParent(layoutParams.width, layoutParams.height);
		additionalVideoObject.parseXml();
		addView(additionalVideoObject);
		if (Config.showPageTurnEffect)
		{
			Main.controller.pageTurnEffrect.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the legacy player: a black background, the video view, a gesture listener and the
	 * optional strip, then it tries to play at once.
	 */
	public void intital()
	{
		parseXml();
		this.setBackgroundColor(Color.BLACK);
		videoView = new ScaleVideoView(this.activity);

		if (Config.useVideoController && Config.useVideoSectionVideoController)
		{
			// When the strip is shown, the video gives up its bottom band to it, so the two never
			// overlap.
			videoView.setSize(layoutParams.width, layoutParams.height
				- scrollBarHeight);
		}
		else
		{
			videoView.setSize(layoutParams.width, layoutParams.height);
		}
		addView(videoView);
		this.setOnTouchListener(new VideoGestureEventFunction(activity));

		if (Config.useVideoController && Config.useVideoSectionVideoController)
		{
			scrollBar = new VideoScrollBar(activity, layoutParams.width,
				scrollBarHeight, 0, layoutParams.height - scrollBarHeight);
			addView(scrollBar);
		}
		videoFullScreenMode = GlobalSetting.VideoFullScreenMode.origin;
		// If the file is missing, no URI is set, but startMedia is still called below.
		File fp = new File(videopath);
		if (fp.exists())
		{
			videoView.setVideoURI(Uri.fromFile(fp));
		}
		startMedia();
	}

	@Override
	public String getIdentifier()
	{
		return identifier;
	}

	@Override
	public List<RelativeLayout.LayoutParams> getVideoPosition()
	{
		List<RelativeLayout.LayoutParams> list = new ArrayList<RelativeLayout.LayoutParams>();
		list.add(layoutParams);
		return list;
	}

	/**
	 * Resets layoutParams to MATCH_PARENT and resolves videopath by passing the file name through
	 * Main.loader.LoadMedia. The name comes from the section dictionary under the SAX parser, or
	 * from Main.bookXmlDecoder otherwise.
	 */
	public void parseXml()
	{
		layoutParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutParams);
		if (Config.useSAXPaser)
		{
			videopath = Main.loader.LoadMedia(sectionDictionary.get("VideoFileName")
				.toString());
		}
		else
		{
			videopath = Main.loader.LoadMedia(Main.bookXmlDecoder.getSectionVideoFileName());
		}
	}

	/**
	 * Resizes the layoutParams object in place with zero margins. Example with the strip shown:
	 * 1024x768 gives a 1024x733 video and a strip at top offset 733.
	 */
	@Override
	public void reScaling(int Width, int Height)
	{
		this.layoutParams.leftMargin = 0;
		this.layoutParams.topMargin = 0;
		this.layoutParams.width = Width;
		this.layoutParams.height = Height;
		if (Config.newVideoController)
		{
			additionalVideoObject.reScaling(Width, Height);
		}
		else
		{
			if (Config.useVideoController && Config.useVideoSectionVideoController)
			{
				videoView.setSize(layoutParams.width, layoutParams.height
					- scrollBarHeight);

				scrollBar.reScale(layoutParams.width, scrollBarHeight, 0,
					layoutParams.height - scrollBarHeight);
			}
			else
			{
				videoView.setSize(layoutParams.width, layoutParams.height);
			}
		}
	}

	/**
	 * A null videoView counts as not playing, so the click falls through to startMedia.
	 */
	public void videoClick()
	{
		if (videoView != null && videoView.isPlaying())
		{
			stopMedia();
		}
		else
		{
			startMedia();
		}
	}

	/**
	 * Sets the controller's fullscreen flag before the layout changes, so other code sees the new
	 * state. From either full-screen level the same call goes back to origin.
	 */
	public void videoDoubleClick()
	{
		if (videoFullScreenMode == GlobalSetting.VideoFullScreenMode.origin)
		{
			Main.controller.videoFullscreenMode = true;
			fullScreenLevelOne();
		}
		else if (videoFullScreenMode == GlobalSetting.VideoFullScreenMode.fullScreenLevelOne
			|| videoFullScreenMode == GlobalSetting.VideoFullScreenMode.fullScreenLevelTwo)
		{

			Main.controller.videoFullscreenMode = false;
			origin();
		}
	}

	/**
	 * Reverses fullScreenLevelOne. The section is removed from fullScreenView before it is added
	 * to originParent, because Android will not add a view that still has a parent.
	 */
	public void origin()
	{
		int CurrentPosition = 0;
		boolean isPlaying = false;
		if (videoView.isPlaying())
		{
			videoView.pause();
			CurrentPosition = videoView.getCurrentPosition();
			isPlaying = true;
		}
		Main.controller.motherBoardContainer.setVisibility(View.VISIBLE);
		Main.controller.fullScreenView.setVisibility(View.GONE);
		Main.controller.fullScreenView.removeView(this);

		// Copies the values back into the same layoutParams object instead of replacing it, so the
		// reference that getVideoPosition hands out stays current.
		layoutParams.width = originParams.width;
		layoutParams.height = originParams.height;
		layoutParams.leftMargin = originParams.leftMargin;
		layoutParams.topMargin = originParams.topMargin;

		originParent.addView(this, layoutParams);
		if (Config.useVideoController && Config.useVideoSectionVideoController)
		{
			videoView.setSize(layoutParams.width, layoutParams.height
				- scrollBarHeight);

			scrollBar.reScale(layoutParams.width, scrollBarHeight, 0,
				layoutParams.height - scrollBarHeight);
		}
		else
		{
			videoView.setSize(layoutParams.width, layoutParams.height);
		}
		this.invalidate();
		videoFullScreenMode = GlobalSetting.VideoFullScreenMode.origin;
		if (isPlaying)
		{
			videoView.seekTo(CurrentPosition);
			videoView.start();
		}
	}

	/**
	 * Fits the whole video on screen (contain scaling) and moves the section into fullScreenView
	 * while the page container is hidden.
	 */
	public void fullScreenLevelOne()
	{
		int CurrentPosition = 0;
		boolean isPlaying = false;
		// Captures the position before the section is detached, because detaching and resizing can
		// disturb the player.
		if (videoView.isPlaying())
		{
			videoView.pause();
			CurrentPosition = videoView.getCurrentPosition();
			isPlaying = true;
		}
		Log.d(DEV, "fullScreenLevelOne");
		Main.controller.motherBoardContainer.setVisibility(View.GONE);
		Main.controller.fullScreenView.setVisibility(View.VISIBLE);

		originParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		originParams.width = layoutParams.width;
		originParams.height = layoutParams.height;
		originParams.leftMargin = layoutParams.leftMargin;
		originParams.topMargin = layoutParams.topMargin;

		// 把自己從原本Parent中移掉
		originParent = (ViewGroup) this.getParent();
		originParent.removeView(this);

		int width = Config.ScreenWidth;
		int height = 0;
		// 若是平板的話
		if (Config.platForm == GlobalSetting.PlatForm.Tablet)
		{
			height = Config.ScreenHeight - Config.systemBarHeight;
		}
		else
		{
			height = Config.ScreenHeight;
		}

		// 算出相對於螢幕的長寬比例
		float scaleX = (float) width / (float) originParams.width;
		float scaleY = (float) height / (float) originParams.height;

		// 取較小的為縮放比
		float scale = Math.min(scaleX, scaleY);

		int tempWidth = 0;
		int tempHeight = 0;

		// 求得依縮放比求得最終圖的大小與位置
		tempWidth = (int) (originParams.width * scale);
		tempHeight = (int) (originParams.height * scale);

		// 設定縮放後的寬高與位置
		layoutParams.width = tempWidth;
		layoutParams.height = tempHeight;

		layoutParams.topMargin = (height - tempHeight) / 2;
		layoutParams.leftMargin = (width - tempWidth) / 2;
		// In the 1280x752 area, a 400x376 origin gets scaleX 3.2 and scaleY 2.0. It becomes
		// 800x752 at left 240 and is recorded as fullScreenLevelTwo.
		Main.controller.fullScreenView.addView(this, layoutParams);
		if (Config.useVideoController && Config.useVideoSectionVideoController)
		{
			videoView.setSize(layoutParams.width, layoutParams.height
				- scrollBarHeight);

			scrollBar.reScale(layoutParams.width, scrollBarHeight, 0,
				layoutParams.height - scrollBarHeight);
		}
		else
		{
			videoView.setSize(layoutParams.width, layoutParams.height);
		}

		this.invalidate();
		// When the fitted height already fills the screen height to within 2 px, the fit and cover
		// scales give the same frame, so the mode is recorded as fullScreenLevelTwo.
		// videoDoubleClick returns to origin from either full-screen level.
		if (Math.abs(height - tempHeight) <= 2)
		{
			videoFullScreenMode = GlobalSetting.VideoFullScreenMode.fullScreenLevelTwo;
		}
		else
		{
			videoFullScreenMode = GlobalSetting.VideoFullScreenMode.fullScreenLevelOne;
		}

		if (isPlaying)
		{
			videoView.seekTo(CurrentPosition);
			videoView.start();
		}
	}

	/**
	 * Cover scaling: the frame grows until both screen sides are filled, and the overflow is
	 * cropped evenly on each side. It stays in fullScreenView and only resizes, using originParams
	 * from fullScreenLevelOne.
	 */
	public void fullScreenLevelTwo()
	{
		int CurrentPosition = 0;
		boolean isPlaying = false;

		if (videoView.isPlaying())
		{
			videoView.pause();
			CurrentPosition = videoView.getCurrentPosition();
			isPlaying = true;
		}

		int width = Config.ScreenWidth;
		int height = 0;
		// 若是平板的話
		if (Config.platForm == GlobalSetting.PlatForm.Tablet)
		{
			height = Config.ScreenHeight - Config.systemBarHeight;
		}
		else
		{
			height = Config.ScreenHeight;
		}
		// 算出相對於螢幕的長寬比例
		float scaleX = (float) width / (float) originParams.width;
		float scaleY = (float) height / (float) originParams.height;

		// 取較大的為縮放比
		float scale = Math.max(scaleX, scaleY);

		int tempWidth = 0;
		int tempHeight = 0;

		// 求得依縮放比求得最終圖的大小與位置
		tempWidth = (int) (originParams.width * scale);
		tempHeight = (int) (originParams.height * scale);

		// 設定縮放後的寬高與位置
		layoutParams.width = tempWidth;
		layoutParams.height = tempHeight;
		layoutParams.topMargin = (height - tempHeight) / 2;
		layoutParams.leftMargin = (width - tempWidth) / 2;
		// 還是要呼叫這個方法，才會具動放達生效
		this.setLayoutParams(layoutParams);

		if (Config.useVideoController && Config.useVideoSectionVideoController)
		{
			videoView.setSize(layoutParams.width, layoutParams.height
				- scrollBarHeight);

			scrollBar.reScale(layoutParams.width, scrollBarHeight, 0,
				layoutParams.height - scrollBarHeight);
		}
		else
		{
			videoView.setSize(layoutParams.width, layoutParams.height);
		}

		this.invalidate();
		videoFullScreenMode = GlobalSetting.VideoFullScreenMode.fullScreenLevelTwo;

		if (isPlaying)
		{
			videoView.seekTo(CurrentPosition);
			videoView.start();
		}
	}

	/**
	 * On the legacy path the video rewinds to the start, so each automatic play begins at zero.
	 */
	@Override
	public void autoPlayMedia()
	{
		if (Config.newVideoController)
		{
			if (additionalVideoObject != null)
			{
				additionalVideoObject.startVideo();
			}
		}
		else
		{
			if (videoView != null)
			{
				videoView.seekTo(0);
				startMedia();
			}
		}
	}

	/**
	 * Hides the page-turn effect so it does not cover the video, and starts the seek-bar polling
	 * loop.
	 */
	public void startMedia()
	{
		Log.d("VideoSection", "start");
		try
		{
			if (Config.showPageTurnEffect)
			{
				Main.controller.pageTurnEffrect.setVisibility(View.GONE);
			}
			videoView.start();
			if (Config.useVideoController
				&& Config.useVideoSectionVideoController && scrollBar != null)
			{
				scrollBar.upDateSeekBar();
			}
		}
		catch (WindowManager.BadTokenException e)
		{
			;
		}

	}

	/**
	 * Unlike stopMedia, the legacy branch here leaves the seek-bar polling loop running.
	 */
	public void pauseVideo()
	{
		if (Config.newVideoController)
		{
			if (additionalVideoObject != null)
			{
				additionalVideoObject.pauseVideo();
			}
		}
		else
		{
			videoView.pause();
		}
	}

	/**
	 * Pauses instead of stopping playback, so the position is kept, and ends the seek-bar polling
	 * loop.
	 */
	@Override
	public void stopMedia()
	{
		Log.d("video", "video stopVideo");
		if (Config.newVideoController)
		{
			if (additionalVideoObject.videoView != null)
			{
				additionalVideoObject.videoView.pause();
			}
			if (Config.useVideoController
				&& Config.useVideoSectionVideoController
				&& additionalVideoObject.scrollBar != null)
			{
				additionalVideoObject.scrollBar.stopSeekBar();
			}
		}
		else
		{
			if (videoView != null)
			{
				videoView.pause();
			}
			if (Config.useVideoController
				&& Config.useVideoSectionVideoController && scrollBar != null)
			{

				scrollBar.stopSeekBar();
			}
		}
	}

	/**
	 * Ends playback for good. On the legacy path it nulls videoView and scrollBar, so the null
	 * checks elsewhere skip them afterwards.
	 */
	@Override
	public void release()
	{
		Log.d("video", "video release");
		if (Config.newVideoController)
		{
			additionalVideoObject.release();
		}
		else
		{
			if (videoView != null)
			{
				videoView.stopPlayback();
				this.removeView(videoView);
				videoView = null;
			}
			if (Config.useVideoController
				&& Config.useVideoSectionVideoController && scrollBar != null)
			{
				scrollBar.release();
				this.removeView(scrollBar);
				scrollBar = null;
			}
		}
	}

	/**
	 * Acts only on the VideoObjectV2 path. The legacy player is freed only through release.
	 */
	@Override
	public void releaseMedia()
	{
		if (Config.newVideoController)
		{
			if (additionalVideoObject != null)
			{
				additionalVideoObject.release();
			}

		}
	}

	@Override
	public void enableDraw()
	{
	}

	/**
	 * The measure specs from the parent are ignored and the size given to setSize is reported
	 * instead. The section therefore sets the frame itself, and VideoView's own aspect-ratio
	 * sizing is bypassed. Before setSize is called, it measures as 0x0.
	 */
	public class ScaleVideoView extends VideoView
	{

		private int Width, Height;

		public ScaleVideoView(Context context)
		{
			super(context);
		}

		public void setSize(int w, int h)
		{

			Width = w;
			Height = h;
			invalidate();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			setMeasuredDimension(Width, Height);
		}
	}

	/**
	 * A strip under the video. reScale splits the width into thirds and centers a square button
	 * slot, as tall as the strip, in each one. A 0–100 seek bar covers the whole strip, and a
	 * Handler loop keeps it in step with videoView.
	 */
	public class VideoScrollBar extends RelativeLayout
	{
		public SeekBar seekBar;
		ImageView btnPlay, btnPause, btnStop;
		int ButtonWidth, ButtonHeight, unitWidth;
		RelativeLayout.LayoutParams seekBarParam, PlayParam, PauseParam,
				StopParam;
		RelativeLayout.LayoutParams ScrollBarParam = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);

		/**
		 * While the user drags, playback is paused. On release it seeks and resumes only if it was
		 * playing when the touch began.
		 */
		android.widget.SeekBar.OnSeekBarChangeListener seekBarChangeEvent = new android.widget.SeekBar.OnSeekBarChangeListener()
		{
			private boolean currentPlaying;

			@Override
			public void onStopTrackingTouch(SeekBar arg0)
			{
				// Percent to milliseconds, with the duration divided first in integer math. For
				// 125000 ms at 40 the seek goes to 40 * 1250 = 50000. A duration under 100 ms
				// always seeks to 0.
				int curMsec = seekBar.getProgress()
					* (videoView.getDuration() / 100);
				videoView.seekTo(curMsec);
				if (currentPlaying)
					videoView.start();
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0)
			{
				currentPlaying = videoView.isPlaying();
				if (currentPlaying)
					videoView.pause();
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2)
			{
			}
		};

		/**
		 * Forms the polling loop with handleMessage. Each message posts this runnable 300 ms
		 * later, and the runnable sends the next message.
		 */
		private Runnable SeekBarUpdater = new Runnable()
		{
			@Override
			public void run()
			{
				seekBarHandler.sendEmptyMessage(0);
			}
		};

		/**
		 * Created with no looper argument, so it runs on the looper of the thread that builds the
		 * strip. stop only clears the flag, and the loop ends at the next message it handles.
		 */
		class SeekBarHandler extends Handler
		{
			private boolean updateing = false;

			public void start()
			{
				updateing = true;
				sendEmptyMessage(0);
			}

			public void stop()
			{
				updateing = false;
			}

			@Override
			public void handleMessage(Message msg)
			{
				if (updateing && videoView != null)
				{
					// Example: 30000 ms into 120000 ms gives 25 + 1 = 26.
					int curProgress = (videoView.getCurrentPosition() * 100 / videoView.getDuration()) + 1;
					seekBar.setProgress(curProgress);
					postDelayed(SeekBarUpdater, 300);
				}
			}

		}

		private SeekBarHandler seekBarHandler;

		public VideoScrollBar(Context context, int width, int height,
				int LeftMargin, int TopMargin)
		{
			super(context);
			this.setBackgroundColor(Color.BLACK);
			this.setLayoutParams(ScrollBarParam);

			btnPlay = new ImageView(context);
			btnPause = new ImageView(context);
			btnStop = new ImageView(context);

			PlayParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
			PauseParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
			StopParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

			btnPlay.setImageBitmap(LoadAssetsImage.loadBitmap("btnplayv2.png"));
			btnPause.setImageBitmap(LoadAssetsImage.loadBitmap("btnpausev2.png"));
			btnStop.setImageBitmap(LoadAssetsImage.loadBitmap("btnstopv2.png"));

			btnPlay.setOnClickListener(Main.controller.clickFunction.VideoBarPlay);
			btnPause.setOnClickListener(Main.controller.clickFunction.VideoBarPause);
			btnStop.setOnClickListener(Main.controller.clickFunction.VideoBarStop);

			// This sets ScrollBarParam, the same object applied above with setLayoutParams, so
			// later reScale calls move the strip without another setLayoutParams.
			reScale(width, height, LeftMargin, TopMargin);
			// seek bar
			seekBar = new SeekBar(context);
			seekBarParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
			this.addView(seekBar, seekBarParam);
			seekBar.setMax(100);
			seekBar.setOnSeekBarChangeListener(seekBarChangeEvent);
			seekBarHandler = new SeekBarHandler();

		}

		/**
		 * Removes the pending runnable and message so the loop cannot keep running or touch a
		 * released player.
		 */
		public void release()
		{
			seekBarHandler.removeCallbacks(SeekBarUpdater);
			seekBarHandler.removeMessages(0);
		}

		public void reScale(int width, int height, int LeftMargin, int TopMargin)
		{

			// Example: width 1024 and height 35 give unitWidth 341. The button slots start at 153,
			// 494 and 835.
			unitWidth = width / 3;
			ButtonWidth = height;
			ButtonHeight = height;

			SetSize(ScrollBarParam, width, height);
			SetSize(PlayParam, ButtonWidth, ButtonHeight);
			SetSize(PauseParam, ButtonWidth, ButtonHeight);
			SetSize(StopParam, ButtonWidth, ButtonHeight);

			SetMargin(ScrollBarParam, LeftMargin, TopMargin);

			SetMargin(PlayParam, (unitWidth - ButtonWidth) / 2, 0);
			SetMargin(PauseParam, unitWidth + (unitWidth - ButtonWidth) / 2, 0);
			SetMargin(StopParam, unitWidth * 2 + (unitWidth - ButtonWidth) / 2,
				0);

			invalidate();
		}

		private void SetSize(RelativeLayout.LayoutParams target, int width,
				int height)
		{
			target.width = width;
			target.height = height;
		}

		private void SetMargin(RelativeLayout.LayoutParams target,
				int LeftMargin, int TopMargin)
		{
			target.leftMargin = LeftMargin;
			target.topMargin = TopMargin;
		}

		public void upDateSeekBar()
		{
			seekBarHandler.start();
		}

		public void stopSeekBar()
		{
			seekBarHandler.stop();
		}
	}
}
