/*
 * Builds the thumbnail tiles of the bookmark gallery, counted by the book setting controller. Both
 * constructors size tiles from the screen density and can refit them to the page's aspect ratio;
 * getView then stacks the decoded thumbnail, a note marker, a bookmark marker and the 1-based page
 * number in a RelativeLayout. Images come from the base64 strings in the thumbnail map, found by
 * each slice's thumbnail key. Built tiles are cached by position when a view map is given, and
 * release drops both maps.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class BookMarkImageAdapter extends BaseAdapter{
	final String DEV="BookMarkImageAdapter";
	public HashMap<String,String> thumbnail;
	public HashMap<String, View> thumbnailView;
	private Context activity;
	private int GalleryItemBackgroundConstant;
	/**
	 * Base sizes below 240 dpi: a 184x138 tile with 25 pixels of padding on each side; the
	 * constructors scale them up for denser screens.
	 */
	private int height=138;
	public int width=184;
	public int gap=25;
	/**
	 * Multiplier of the density bucket; getView also uses it to scale the page-number label's
	 * height and offset.
	 */
	private float scaleRatio=1f;
	public BookMarkImageAdapter(Context context,
			HashMap<String, String> thumbnail) {
		this.activity=context;
		this.thumbnail=thumbnail;
		// Density buckets: at 320 dpi the tile becomes 368x276 with a gap of 50; at 240 dpi
		// integer division gives 276x207 and a gap of 37.
		if(Config.device_screenLayoutDpi>=480){
			scaleRatio=3f;
			height=138*3;
			width=184*3;
			gap=25*3;
		}else if(Config.device_screenLayoutDpi>=320){
			scaleRatio=2f;
			height=138*2;
			width=184*2;
			gap=25*2;
		}else if(Config.device_screenLayoutDpi>=240){
			scaleRatio=1.5f;
			height=138*3/2;
			width=184*3/2;
			gap=25*3/2;
		}
		// Shrinks one side so the tile keeps the page's aspect ratio, using the smaller scale
		// factor. E.g. a 368x276 tile and a 1280x800 page give 0.2875 and 0.345, so the tile
		// becomes 368x230.
		if (Config.thumbnailProportional) {
			double scaleImageByHeight = (double) height/Main.motherBoardHeight;
			double scaleImageByWidth = (double) width/Main.motherBoardWidth;

			// choose smaller
			double Scale = (scaleImageByHeight < scaleImageByWidth) ? scaleImageByHeight
					: scaleImageByWidth;

			// scale down Image
			width = (int) (Main.motherBoardWidth * Scale);
			// Odd sizes are rounded down to an even pixel count.
			if(width%2==1)
				width--;
			height = (int) (Main.motherBoardHeight * Scale);
			if(height%2==1)
				height--;
		}
	}

	
	/**
	 * Same sizing as the other constructor, plus a map that caches built tiles by position so
	 * getView reuses them instead of rebuilding.
	 */
	public BookMarkImageAdapter(Context context,
			HashMap<String, String> thumbnail, HashMap<String, View> thumbnailView) {
		super();
		this.activity=context;
		this.thumbnail=thumbnail;
		this.thumbnailView=thumbnailView;
		if(Config.device_screenLayoutDpi>=480){
			scaleRatio=3f;
			height=138*3;
			width=184*3;
			gap=25*3;
		}else if(Config.device_screenLayoutDpi>=320){
			scaleRatio=2f;
			height=138*2;
			width=184*2;
			gap=25*2;
		}else if(Config.device_screenLayoutDpi>=240){
			scaleRatio=1.5f;
			height=138*3/2;
			width=184*3/2;
			gap=25*3/2;
		}
		if (Config.thumbnailProportional) {
			double scaleImageByHeight = (double) height/Main.motherBoardHeight;
			double scaleImageByWidth = (double) width/Main.motherBoardWidth;

			// choose smaller
			double Scale = (scaleImageByHeight < scaleImageByWidth) ? scaleImageByHeight
					: scaleImageByWidth;

			// scale down Image
			width = (int) (Main.motherBoardWidth * Scale);
			if(width%2==1)
				width--;
			height = (int) (Main.motherBoardHeight * Scale);
			if(height%2==1)
				height--;
		}
	}

	@Override
	public int getCount() {
		// Any exception from the controller, such as when it is not yet set, makes the gallery
		// report no items.
		try {
			return Main.bookSettingController.getBookMarkPageCount();
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View btn = null;
		// A cached tile for this position is returned as is; convertView is never used.
		if (thumbnailView != null && thumbnailView.containsKey(String.valueOf(position))) {
			btn = thumbnailView.get(String.valueOf(position));
		} else {
			// Maps the gallery position to the page index the tile shows, which getBitMap also
			// uses to index ProcedureSliceList.
			int pageNum = Main.bookSettingController.getBookMarkIndexPage(position);
			ImageView imageView = new ImageView(activity);
			imageView.setImageBitmap(getBitMap(pageNum, width,height));
			// A random id from 0 to 999 lets the markers align to this image with ALIGN_RIGHT; the
			// note marker takes this id plus one.
			imageView.setId((int) (Math.random() * 1000));
			RelativeLayout.LayoutParams iparams = new RelativeLayout.LayoutParams(
					width, height);
			iparams.addRule(RelativeLayout.CENTER_IN_PARENT);
			imageView.setLayoutParams(iparams);
			imageView.setBackgroundResource(GalleryItemBackgroundConstant);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			RelativeLayout base = new RelativeLayout(activity);
			base.addView(imageView);
			base.setPadding(gap, 0, gap, 0);
			try {
				// Every loaded slice is saved first, then each slice's user-created object list is
				// gathered under its slice index as a string and the result replaces
				// controller.localSaveHashtable; this runs for every tile built, not only for this
				// page.
				HashMap<String, List<HashMap<String, Object>>> hashtable=new HashMap<String, List<HashMap<String,Object>>>();
				for (GeneralProcedureSlice GPS : Main.controller.ProcedureSliceList) {
					if (GPS.isLoaded) {
						GPS.save();
					}
					if (GPS.getUserCreateObjectDictionaryArray() != null)
						hashtable.put(GPS.sliceIndex + "",
								GPS.getUserCreateObjectDictionaryArray());
				}
				Main.controller.localSaveHashtable=hashtable;
				if (Main.controller.localSaveHashtable
						.containsKey(String.valueOf(pageNum))) {
					List<HashMap<String, Object>> list = Main.controller.localSaveHashtable
							.get(String.valueOf(pageNum));
					// The note marker appears only when this page's list has at least one entry;
					// any exception here is logged and the tile is built without it.
					if (list != null && list.size() > 0) {
						ImageView noteHint = new ImageView(activity);
						noteHint.setTag("NotesHint");
						noteHint.setId(imageView.getId() + 1);
						RelativeLayout.LayoutParams iparams2 = new RelativeLayout.LayoutParams(
								36, 32);
						iparams2.addRule(RelativeLayout.ALIGN_RIGHT, imageView.getId());
						iparams2.rightMargin=2;
						// On tablets at 320 dpi or more the marker box and margin are doubled and
						// the bitmap is scaled by two to match.
						if (Config.platForm==GlobalSetting.PlatForm.Tablet&&Config.device_screenLayoutDpi>=320) {
							iparams2.width=72;
							iparams2.height=64;
							iparams2.rightMargin=4;
							Bitmap b = LoadAssetsImage.loadBitmap("gallerynote.png");
							Bitmap bscaled = BitmapOperation.createScaledBitmap(b, b.getWidth()*2, b.getHeight()*2, true);
							noteHint.setBackgroundDrawable(new BitmapDrawable(bscaled));
						} else {
							noteHint.setBackgroundDrawable(new BitmapDrawable(
								LoadAssetsImage.loadBitmap("gallerynote.png")));
						}
						base.addView(noteHint, iparams2);
					}
				}
			} catch (Exception e) {
				Log.e("GalleryImageAdapter", e.toString());
			}
			// Shown only when the bookmark button exists and the page is bookmarked; a top margin
			// of 34 (66 on large tablets) puts it just below the 32 (64) pixel note marker slot.
			if (Main.controller.buttonController.bookmarkImageButton != null
					&& Main.bookSettingController.isBookMarkPageExist(pageNum)) {
				ImageView bookmark = new ImageView(activity);
				RelativeLayout.LayoutParams iparams2 = new RelativeLayout.LayoutParams(36,32);
				iparams2.addRule(RelativeLayout.ALIGN_RIGHT, imageView.getId());
				iparams2.rightMargin=2;
				iparams2.topMargin=34;
				if (Config.platForm==GlobalSetting.PlatForm.Tablet&&Config.device_screenLayoutDpi>=320) {
					iparams2.width=72;
					iparams2.height=64;
					iparams2.rightMargin=4;
					iparams2.topMargin=66;
					Bitmap b = LoadAssetsImage.loadBitmap("bookmarklittle.png");
					b = BitmapOperation.createScaledBitmap(b, iparams2.width, iparams2.height, true);
					bookmark.setBackgroundDrawable(new BitmapDrawable(b));
				} else {
					bookmark.setBackgroundDrawable(new BitmapDrawable(
						LoadAssetsImage.loadBitmap("bookmarklittle.png")));
				}
				base.addView(bookmark, iparams2);
			}
			TextView page = new TextView(activity);
			page.setText(String.valueOf(pageNum+1));
			page.setTextSize(18);
			page.setTextColor(Color.BLACK);
			page.setPadding(gap, 0, gap, 0);
			page.setGravity(Gravity.CENTER);
			page.setTypeface(null, Typeface.BOLD);
			RelativeLayout.LayoutParams iparams2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,(int)(30*scaleRatio));
			iparams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
			iparams2.leftMargin = 0;
			// Keeps the label near the bottom of the thumbnail: with scaleRatio 2 and height 276,
			// the top margin is 276 - 68 = 208 and the label is 60 pixels tall.
			iparams2.topMargin = height-(int)(34*scaleRatio);
			page.setLayoutParams(iparams2);
			base.addView(page);
			// The click handler reads this page index back from the tag to jump to it.
			base.setTag(pageNum);
			if (thumbnailView != null)
				thumbnailView.put(String.valueOf(position), base);
			base.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click toggles the gallery container, bringing it to the front when shown,
					// then jumps to the tile's page.
					if (Main.controller.galleryContainer.getVisibility() != View.GONE) {
						Main.controller.galleryContainer
								.setVisibility(View.GONE);
					} else {
						Main.controller.galleryContainer
								.setVisibility(View.VISIBLE);
						Main.controller.galleryContainer.bringToFront();
					}
					Main.controller.jumpPage((Integer) v.getTag());
				}
			});
			btn = base;
		}
		return btn;
	}
	/**
	 * Returns the page's thumbnail decoded from base64 and scaled to the given size without
	 * filtering, or null when the controller, slice list, slice thumbnail key or thumbnail map is
	 * missing, the key is absent (all known keys are logged), or the bytes don't decode to an
	 * image.
	 */
	public Bitmap getBitMap(int index,int width,int height) {
		Log.d(DEV, "getBitMap");
		if (Main.controller == null || Main.controller.ProcedureSliceList == null)
			return null;
		String SliceThumbnail = Main.controller.ProcedureSliceList.get(index).getSliceThumbnail();
		if (SliceThumbnail == null || thumbnail == null)
			return null;
		Log.d(DEV, "SliceThumbnail=" + SliceThumbnail);
		if (!thumbnail.containsKey(SliceThumbnail)) {
			Log.d(DEV, "thumbnail has no " + SliceThumbnail);
			for (String key : thumbnail.keySet()) {
				Log.d(DEV, "thumbnail : " + key);
			}
			return null;
		} else {
			byte[] strBuff = Base64.decode(thumbnail.get(SliceThumbnail), Base64.DEFAULT);
			ByteArrayInputStream iStream = new ByteArrayInputStream(strBuff);
			
			Bitmap img = BitmapFactory.decodeStream(iStream);
			if(img==null)
				return null;
			
			Log.d("ThumbNail", "getBitMap by bm ");
			img = Bitmap.createScaledBitmap(img, width, height, false);
			return img;
		}
	}
	/**
	 * Afterwards getBitMap returns null and getView stops caching, so later tiles come without
	 * images.
	 */
	public void release() {
		thumbnail=null;
		thumbnailView=null;
	}
}
