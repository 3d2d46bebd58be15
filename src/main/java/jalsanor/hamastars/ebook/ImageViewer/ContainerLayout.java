/*
 * Wraps one gallery page in a layered container: a scalable image at the bottom, a horizontal
 * download progress bar, a hidden video player and a centred play button on top. The owning
 * activity sets a video URL on pages whose file is a video, which makes the play button usable and
 * turns off image scaling. A tap on the play button shows a spinner dialog, swaps the button for
 * the player and starts playback. The player's prepared and error callbacks dismiss that dialog,
 * and stopVideo returns the page to its idle state.
 */
package jalsanor.hamastars.ebook.ImageViewer;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class ContainerLayout extends RelativeLayout
{
	/**
	 * Held so the error callback can show its toast with this context.
	 */
	private Context _context = null;
	public ScaleImage imageView = null;
	public ProgressBar progressBar = null;
	public ProgressDialog waitingCircle = null;
	public RelativeLayout playButton = null;
	public VideoView player = null;
	/**
	 * Empty means the page holds no video; stopVideo relies on this to decide whether the play
	 * button may come back.
	 */
	private String videoUrl = "";

	@SuppressWarnings("deprecation")
	public ContainerLayout(Context context, GalleryViewPager galleryViewPager)
	{
		super(context);
		_context = context;
				
		// Views are added in stacking order, so the image is drawn below the progress bar, player
		// and play button.
		imageView = new ScaleImage(context);
		ViewGroup.LayoutParams viewPagerImageViewParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(viewPagerImageViewParams);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.SetViewPager(galleryViewPager);
		this.addView(imageView);
		
		// Corner radius in pixels, used for all eight corner radii of both the track and the fill
		// shapes.
		int radius = 5;
		ShapeDrawable background =
		    new ShapeDrawable(new RoundRectShape(new float[] {
		    radius, radius, radius, radius, radius, radius, radius, radius }, 
		    null,null));
		background.getPaint().setColor(Color.WHITE);
		ShapeDrawable secondaryProgress =
		    new ShapeDrawable(new RoundRectShape(new float[] {
		    radius, radius, radius, radius, radius, radius, radius, radius }, 
		    null,null));
		secondaryProgress.getPaint().setColor(Color.BLUE);
		
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// The ClipDrawable reveals the blue fill from the left in proportion to the progress
		// level, so a progress of 40 out of the max of 100 shows 40% of it over the white rounded
		// track.
		progressBar.setProgressDrawable(new ClipDrawable(secondaryProgress, Gravity.LEFT, ClipDrawable.HORIZONTAL));
		progressBar.setBackground(background);
		progressBar.setMax(100);
		// The bar is 80% of the screen width and 10 density-scaled units high, centred
		// horizontally with its top at 80% of the screen height.
		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
				(int)(Config.ScreenWidth * 0.8), (int)(10 * CheckDeviceLayout.scaledRatioByDpi()));
		progressBarParams.topMargin = (int)(Config.ScreenHeight * 0.8);
		progressBarParams.addRule(CENTER_HORIZONTAL);
		this.addView(progressBar, progressBarParams);
		
		// The controller is anchored to the player and drives it, which gives the video its own
		// play, pause and seek controls.
		MediaController mediaController = new MediaController(context);
		player = new VideoView(context);
		mediaController.setAnchorView(player);  
		mediaController.setMediaPlayer(player);  
		player.setMediaController(mediaController); 
		
		RelativeLayout.LayoutParams playerLayoutParams =
				new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		playerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(player, playerLayoutParams);
		player.setVisibility(View.GONE);
		
		// On a playback error the player is reset, the page goes back to showing its play button,
		// and the spinner opened by the click handler is closed before the error codes are shown
		// in a toast.
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {  
            public boolean onError(MediaPlayer mp, int what, int extra) {   
            	mp.reset();  
                stopVideo();
                waitingCircle.dismiss();
                Toast.makeText(_context, 
                		Utility.getString("cannotPlay", "無法播放") + "(" + Integer.toString(what) + ", " + Integer.toString(extra) +")",

                        Toast.LENGTH_SHORT ).show();  
                
                // Returning true marks the error as handled, so VideoView does not show its own
                // error dialog.
                return true;  
            }  
        });  
		
		// Preparation finishing is the point where the spinner shown on tap is closed.
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {  
			@Override
			public void onPrepared(MediaPlayer mp) {  
				
				waitingCircle.dismiss();
			}  
		}); 
		
		// The play button is a square one fifth of the shorter screen side; for a 1080 by 1920
		// screen that is 216 pixels.
		int playButtonSize = Math.min(Config.ScreenWidth, Config.ScreenHeight) / 5;
		playButton = new RelativeLayout(context);
		playButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("videostart.png")));
		RelativeLayout.LayoutParams playButtonLayoutParams =
				new RelativeLayout.LayoutParams(
						new RelativeLayout.LayoutParams(playButtonSize, playButtonSize));
		playButtonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(playButton, playButtonLayoutParams);		
		playButton.setVisibility(View.GONE);
		
		// The click handler sets the URI and starts playback in one step; the spinner stays up
		// until onPrepared or onError closes it.
		playButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				waitingCircle.show();
				playButton.setVisibility(View.GONE);
				player.setVisibility(View.VISIBLE);
				player.setVideoURI(Uri.parse(videoUrl));
				
				// If start throws, the button and spinner are put back so the page can be tapped
				// again.
				try{					
					player.start();
				}catch (Exception e) {
					playButton.setVisibility(View.VISIBLE);
					waitingCircle.dismiss();
				}
			}
			
		});
		
		// Created after the listeners that use it, which is enough because those listeners only
		// run after the constructor has returned.
		waitingCircle = new ProgressDialog(context);
		waitingCircle.setProgressStyle(ProgressDialog.STYLE_SPINNER);    
		waitingCircle.setMessage(Utility.getString("loadingpleasewait", "載入中..."));
	}
	
	/**
	 * Stops any playback, then shows the play button again only on a page that has a video URL,
	 * and hides the player.
	 */
	public void stopVideo() {
		if (player.isPlaying()) {
			player.stopPlayback();
		}
		
		if (!videoUrl.equals("")){
			playButton.setVisibility(View.VISIBLE);
		}
		
		player.setVisibility(View.GONE);
	}

	/**
	 * Also passes false to the image's setIsScaledEnabled, so a video page's cover image cannot be
	 * scaled.
	 */
	public void setVideoUrl(String filePath){
		videoUrl = filePath;
		imageView.setIsScaledEnabled(false);
	}
}
