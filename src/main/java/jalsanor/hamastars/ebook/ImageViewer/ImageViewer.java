/*
 * Shows a full-screen, swipeable gallery of images whose paths come from the launching intent, in
 * one of three modes. Cycle mode adds a copy of the last image before the first and of the first
 * after the last, and onPageSelected jumps from those copies to the real pages so swiping wraps
 * around. Instant-download mode uses ContainerLayout pages, downloads each cover in the background
 * and gets progress and finished bytes through a Handler, keeping decoded bitmaps so revisited
 * pages need no new download. The plain mode loads each image from a file path when its page is
 * created. MainAdapter picks its page views and count by these mode flags.
 */
package jalsanor.hamastars.ebook.ImageViewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.kobjects.base64.Base64;

import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class ImageViewer extends Activity implements ViewPager.OnPageChangeListener
{
	private String TAG = "ImageViewer";
	private GalleryViewPager galleryViewPager;
	private FrameLayout mainLayout = null;
	private Bitmap imageBitmap = null;
	private ArrayList<String> coverList = null;
	private ArrayList<String> fileList = null;
	private int page = 0;
	/**
	 * Defaults to true; an intent can turn it off, and instant download always turns it off.
	 */
	private boolean isCyclePage = true;
	private boolean isInstantDownload = false;
	/**
	 * Page views for cycle and plain modes; in cycle mode index 0 and the last index hold the
	 * wrap-around copies.
	 */
	private List<ScaleImage> listViews;
	/**
	 * Instant-download pages and their cached bitmaps share indexes with coverList; a null bitmap
	 * means that cover has not finished downloading.
	 */
	private List<ContainerLayout> containerList;
	private List<Bitmap> bitmapList;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Title bar removal and the full-screen flag must be set before setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		mainLayout = new FrameLayout(this);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));		
		mainLayout.setBackgroundColor(Color.BLACK);
		setContentView(mainLayout);
		
		// load for pager view
		galleryViewPager = new GalleryViewPager(this);	
		FrameLayout.LayoutParams galleryViewPagerLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		galleryViewPagerLayoutParams.gravity = Gravity.CENTER;
		mainLayout.addView(galleryViewPager, galleryViewPagerLayoutParams);
		
		// Every extra is optional and only replaces the field's default when present.
		if ( getIntent() != null && getIntent().getExtras() != null )
		{
			if ( getIntent().getExtras().containsKey("isCyclePage") )
				isCyclePage = getIntent().getExtras().getBoolean("isCyclePage");			
			// Instant download forces cycle mode off, so only one of the two special modes is ever
			// active.
			if ( getIntent().getExtras().containsKey("isInstantDownload") ) {
				isInstantDownload = getIntent().getExtras().getBoolean("isInstantDownload");
				galleryViewPager.isInstantDownload = isInstantDownload;
				if ( isInstantDownload )
					isCyclePage = false;
			}			
			if ( getIntent().getExtras().containsKey("currentPage") )
				page = (Integer)getIntent().getExtras().get("currentPage");
			if ( getIntent().getExtras().containsKey("fileList") )
				fileList = getIntent().getExtras().getStringArrayList("fileList");
			if ( getIntent().getExtras().containsKey("coverList") )
				coverList = getIntent().getExtras().getStringArrayList("coverList");
			// Only one single-image source is used, checked in the order file path, assets path,
			// then Base64 string.
			if ( getIntent().getExtras().containsKey("imageFilePath") || 
					getIntent().getExtras().containsKey("imageAssetsPath") || getIntent().getExtras().containsKey("imageBase64String"))
			{
				if ( getIntent().getExtras().containsKey("imageFilePath") )
					imageBitmap = BitmapOperation.getBitMap(getIntent().getExtras().get("imageFilePath").toString());
				else if ( getIntent().getExtras().containsKey("imageAssetsPath") )
					imageBitmap = LoadAssetsImage.loadBitmap(getIntent().getExtras().get("imageAssetsPath").toString());
				else if ( getIntent().getExtras().containsKey("imageBase64String") )
				{
					byte[] imageBuf = Base64.decode(getIntent().getExtras().getString("imageBase64String"));
					imageBitmap = BitmapFactory.decodeByteArray(imageBuf, 0, imageBuf.length);
				}					
			}
		}
		
		// coverList must have been supplied here, since both branches read its size.
		if ( isCyclePage ) {
			listViews = new ArrayList<ScaleImage>();
			
			// with more than one page, an extra page at each end wraps around
			int listViewNumber;
			// With 3 covers this makes 5 views: position 0 shows cover 2, positions 1 to 3 show
			// covers 0 to 2, and position 4 shows cover 0. A single cover gets one view and no
			// wrap-around copies.
			if (coverList.size() == 1) {
				listViewNumber = 1;
			} else {
				listViewNumber = coverList.size() + 2;
			}
			
			for (int i = 0; i < listViewNumber; i++) {
				ScaleImage scaleImageView = new ScaleImage(this);
				ViewGroup.LayoutParams viewPagerImageViewParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				scaleImageView.setLayoutParams(viewPagerImageViewParams);
				scaleImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				scaleImageView.SetViewPager(galleryViewPager);
	
				listViews.add(scaleImageView);
			}
			
			// In cycle mode view position is page plus one, because position 0 is the wrap-around
			// copy.
			galleryViewPager.setCurrentItem(page + 1);
		} else {
			if ( isInstantDownload ) {
				containerList = new ArrayList<ContainerLayout>();
				bitmapList = new ArrayList<Bitmap>();
				for (int i = 0; i < coverList.size(); i++) {
					ContainerLayout containerLayout = new ContainerLayout(this, galleryViewPager);
					containerList.add(containerLayout);
					// fileList is read at the same index as coverList, so it must have at least as
					// many entries; a video file gets the play button and its URL, and its cover
					// is still downloaded as the page image.
					if (FileOperation.isVideo(fileList.get(i))){
						containerLayout.playButton.setVisibility(View.VISIBLE);
						containerLayout.setVideoUrl(fileList.get(i));
					}
					// One null slot per page keeps bitmapList the same length as containerList,
					// ready for the handler to fill.
					bitmapList.add(null);
				}
			} else {
				listViews = new ArrayList<ScaleImage>();
				for (int i = 0; i < coverList.size(); i++) {
					ScaleImage scaleImageView = new ScaleImage(this);
					ViewGroup.LayoutParams viewPagerImageViewParams = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					scaleImageView.setLayoutParams(viewPagerImageViewParams);
					scaleImageView.setScaleType(ImageView.ScaleType.FIT_XY);
					scaleImageView.SetViewPager(galleryViewPager);
					
					listViews.add(scaleImageView);
				}
			}

			galleryViewPager.setCurrentItem(page);		
		}
		

		// The adapter reads the lists built above, so it is set only after they exist.
		galleryViewPager.setAdapter(new MainAdapter());
		
		galleryViewPager.setOnPageChangeListener(this);
		galleryViewPager.setPageMargin(5);
		
		// Called again after the adapter is set so the pager opens on the requested page.
		if ( isCyclePage )
			galleryViewPager.setCurrentItem(page + 1);
		else
			galleryViewPager.setCurrentItem(page);			
	}
	
	@Override
	public void onDestroy()
	{
	   super.onDestroy();
	   // Only the bitmap that imageBitmap last pointed to is recycled here.
	   if ( imageBitmap != null )
		   imageBitmap.recycle();	   
			
	}
	
	private class MainAdapter extends PagerAdapter
	{
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{ 
			// In instant-download mode a container that already has a parent is already in the
			// pager, so it is returned as it is and not added again.
			if (isInstantDownload) {
				if (containerList.get(position).getParent() == null) {
					// A null cache entry starts a background download that reports to
					// imageDownloadHandler with this position; a cached bitmap is shown straight
					// away and the progress bar hidden.
					if ( bitmapList.get(position) == null ) {
						BitmapOperation.BitmapDownloader bitmapDownloader = new BitmapOperation.BitmapDownloader(coverList.get(position), position, imageDownloadHandler);
						bitmapDownloader.execute();
					} else {
						containerList.get(position).imageView.setInit(bitmapList.get(position));
						containerList.get(position).progressBar.setVisibility(View.GONE);
					}

					container.addView(containerList.get(position));
					galleryViewPager.setObjectForPosition(containerList.get(position), position);
				}
				return containerList.get(position);
			} else {
				// Maps view positions to covers as described where the cycle views are built; both
				// ends show the opposite end's cover.
				if (isCyclePage) {
					if (position == 0) {
						imageBitmap = BitmapOperation.getBitMap(coverList.get(coverList.size() - 1).toString());
						listViews.get(position).setInit(imageBitmap);
					} else if (position == (listViews.size() - 1)) {
						imageBitmap = BitmapOperation.getBitMap(coverList.get(0).toString());
						listViews.get(position).setInit(imageBitmap);
					} else {
						imageBitmap = BitmapOperation.getBitMap(coverList.get(position - 1).toString());
						listViews.get(position).setInit(imageBitmap);
					}
				} else {
					imageBitmap = BitmapOperation.getBitMap(coverList.get(position).toString());
					listViews.get(position).setInit(imageBitmap);
				}

				container.addView(listViews.get(position));
				galleryViewPager.setObjectForPosition(listViews.get(position), position);
				return listViews.get(position);
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj)
		{
			// The instant-download container is detached and its image cleared, but its bitmap
			// stays in bitmapList for reuse when the page returns.
			if (isInstantDownload) {
				containerList.get(position).imageView.setImageBitmap(null);
				container.removeView(containerList.get(position));
			} else {
				ScaleImage view = listViews.get(position);
				container.removeView(view);
				view.setImageBitmap(null);
			}
		}

		/**
		 * Page count matches whichever view list the current mode filled.
		 */
		@Override
		public int getCount()
		{ 
			if (isInstantDownload) {
				return containerList.size();
			} else {
				return listViews.size();
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object obj)
		{ 
			// The objects returned by instantiateItem are the page views themselves, so identity
			// is enough.
			return view == obj ;
		}

	}

	@Override
	public void onPageScrollStateChanged(int state)
	{ 
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{ 
		
	}

	/**
	 * With 3 covers, landing on position 0 jumps to position 3 (cover 2) and landing on position 4
	 * jumps to position 1 (cover 0); real positions are left alone.
	 */
	@Override
	public void onPageSelected(int position)
	{ 
		if (isCyclePage) {
			int page = position;
			
			if ( position == 0 ) page = coverList.size();
	        else if ( position  == coverList.size() + 1)  page = 1;
	
			if ( position != page)
		        galleryViewPager.setCurrentItem(page);
		}
	}
	
	/**
	 * Runs on the main thread; arg1 carries the page index for every message, arg2 carries the
	 * progress percentage, and obj carries the downloaded bytes on completion.
	 */
	private Handler imageDownloadHandler = new Handler () {
		public void handleMessage(Message message) {
			
			ProgressBar progressbar = containerList.get(message.arg1).progressBar;
			
			// Message types are matched by the ordinal of the ThreadMessageType enum.
			if(message.what == BitmapOperation.ThreadMessageType.DOWNLOAD_STARTING.ordinal()) {
				progressbar.setProgress(0);
				progressbar.setVisibility(View.VISIBLE);
				// Brought to the front so the bar stays above the page image while it updates.
				progressbar.bringToFront();
			} else if(message.what == BitmapOperation.ThreadMessageType.SET_DOWNLOAD_PROGRESS.ordinal()) {
				progressbar.setProgress(message.arg2);
				progressbar.bringToFront();
			} else if(message.what == BitmapOperation.ThreadMessageType.DOWNLOAD_COMPLETE.ordinal()) {
				progressbar.setVisibility(View.GONE);
				byte[] imageBuf = (byte[])message.obj;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true; 
				options.inInputShareable = true;
				
				Bitmap bitmap = BitmapFactory.decodeByteArray(imageBuf, 0, imageBuf.length, options);
				
				// An image wider or taller than 1500 pixels is scaled so its longer side becomes
				// 1500 while keeping its aspect ratio, with the out fields reused as the target
				// size; 3000 by 2000 has scale 0.5 and becomes 1500 by 1000.
				if (options.outWidth > 1500 || options.outHeight > 1500) {
					float scaleSize;
					
					if (options.outWidth > options.outHeight) {
						scaleSize = 1500f / options.outWidth;
						
						options.inSampleSize = (int)(options.outWidth / 1500f);
						options.outHeight = (int)(options.outHeight * scaleSize);
						options.outWidth = 1500;
					} else {
						scaleSize = 1500f / options.outHeight;
						
						options.inSampleSize = (int)(options.outHeight / 1500f);
						options.outWidth = (int)(options.outWidth * scaleSize);
						options.outHeight = 1500;
					}
					
					options.inJustDecodeBounds = false;
					bitmap =  Bitmap.createScaledBitmap(bitmap, options.outWidth, options.outHeight, true);
				}
				
				// Caching happens even when the page is off screen, so instantiateItem can show
				// the bitmap later without downloading again.
				bitmapList.set(message.arg1, bitmap);
				// The bitmap is pushed to the image only while the container is attached; a
				// detached page picks it up from the cache when it is next created.
				if (containerList.get(message.arg1).getParent() != null) {
					containerList.get(message.arg1).imageView.setInit(bitmap);
				}
			}
		}
	};
}
