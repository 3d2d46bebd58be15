/*
 * Supplies the page strip of thumbnails. Each item is a RelativeLayout holding the slice's decoded
 * thumbnail, its 1-based page number and, when note hints are on, small note and bookmark badges.
 * The constructor picks the item size, spacing and label scale from screen density, and may fit
 * that size to the page's aspect ratio. getView builds items with getBitMap, which Base64-decodes
 * the image stored under the slice's thumbnail name. Items built with note hints are stored in
 * thumbnailView by index string and handed back later instead of being rebuilt; release drops both
 * maps.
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

public class GalleryImageAdapter extends BaseAdapter {
	private Context activity;
	/**
	 * Maps a slice's thumbnail name to Base64-encoded image data; getBitMap reads it, and release
	 * sets it to null.
	 */
	public HashMap<String, String> thumbnail;
	final String DEV = "GalleryImageAdapter";
	/**
	 * Built items keyed by index as a string. It stays null with the two-argument constructor, and
	 * then built items are not kept.
	 */
	public HashMap<String, View> thumbnailView;
	private int GalleryItemBackgroundConstant;
	private int height = 138;
	public int width = 184;
	public int gap = 25;
	/**
	 * Multiplier for the page label's height and offset: 1 below 240 dpi, then 1.5, 2 or 3 as
	 * density rises.
	 */
	private float scaleRatio = 1;
	public GalleryImageAdapter(Context activity, HashMap<String, String> thumbnailSamples) {
		this.activity = activity;
		thumbnail = thumbnailSamples;
		// Tiers are checked from the highest down, so the first match wins. Below 240 dpi the
		// field defaults of 184x138 with gap 25 stay. At 320 dpi the item is 368x276 with a
		// 50-pixel side gap.
		if (Config.device_screenLayoutDpi>=480) {
			scaleRatio = 3;
			height = 414;
			width = 552;
			gap = 75;
		}
		else if (Config.device_screenLayoutDpi>=320) {
			scaleRatio = 2;
			height = 276;
			width = 368;
			gap = 50;
		}
		else if (Config.device_screenLayoutDpi>=240) {
			scaleRatio = 1.5f;
			height = 207;
			width = 276;
			gap = 37;
		}
		// Fits the page's aspect ratio inside the tier box using the smaller of the two scale
		// factors, then rounds each side down to an even number. Example: box 184x138 and page
		// 512x1024 give factors 0.359375 and 0.134765625, so width 69 becomes 68 and height stays
		// 138.
		if (Config.thumbnailProportional) {
			double scaleY = (double) height / Main.motherBoardHeight;
			double scaleX = (double) width / Main.motherBoardWidth;
			double Scale = Math.min(scaleY, scaleX);
			width = (int) (Main.motherBoardWidth * Scale);
			if (width % 2 == 1) {
				width = width - 1;
			}
			height = (int) (Main.motherBoardHeight * Scale);
			if (height % 2 == 1) {
				height = height - 1;
			}
		}
	}
	
	/**
	 * Sizes items the same way as the two-argument constructor, but keeps built items in the given
	 * map so getView can reuse them.
	 */
	public GalleryImageAdapter(Context activity, HashMap<String, String> thumbnailSamples, HashMap<String, View> thumbnailViews) {
		this.activity = activity;
		thumbnail = thumbnailSamples;
		thumbnailView = thumbnailViews;
		if (Config.device_screenLayoutDpi>=480) {
			scaleRatio = 3;
			height = 414;
			width = 552;
			gap = 75;
		}
		else if (Config.device_screenLayoutDpi>=320) {
			scaleRatio = 2;
			height = 276;
			width = 368;
			gap = 50;
		}
		else if (Config.device_screenLayoutDpi>=240) {
			scaleRatio = 1.5f;
			height = 207;
			width = 276;
			gap = 37;
		}
		if (Config.thumbnailProportional) {
			double scaleY = (double) height / Main.motherBoardHeight;
			double scaleX = (double) width / Main.motherBoardWidth;
			double Scale = Math.min(scaleY, scaleX);
			width = (int) (Main.motherBoardWidth * Scale);
			if (width % 2 == 1) {
				width = width - 1;
			}
			height = (int) (Main.motherBoardHeight * Scale);
			if (height % 2 == 1) {
				height = height - 1;
			}
		}
	}
	
	@Override
	public int getCount() {
		try {
			// Any exception here, such as an unset controller, reports an empty strip.
			return Main.controller.SliceCount;
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed by position; callers get only the views from getView.
		return null;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	/*
	 * make a view to hold each thubmnail image
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		View indicator;

		// In this mode every item must already be in thumbnailView; nothing is built here.
		if (GlobalSetting.isRandomQuestion && Config.isLeaderExam) {
			indicator = thumbnailView.get(String.valueOf(index));
		} else if (Config.notesGalleryHintEnable) {

			// convertView is never used; reuse comes only from this map.
			if (thumbnailView!=null && thumbnailView.containsKey(String.valueOf(index))) {
				indicator = thumbnailView.get(String.valueOf(index));
			} else {
				ImageView imageView = new ImageView(activity);

				imageView.setImageBitmap(getBitMap(index, width, height));

				// The image needs an id so the badges can align to its right edge; the note badge
				// takes this id plus one.
				imageView.setId((int) (Math.random() * 1000));

				RelativeLayout.LayoutParams iparams = new RelativeLayout.LayoutParams(width, height);
				iparams.addRule(RelativeLayout.CENTER_IN_PARENT);
				imageView.setLayoutParams(iparams);

				imageView.setBackgroundResource(GalleryItemBackgroundConstant);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

				RelativeLayout base = new RelativeLayout(activity);
				base.addView(imageView);

				base.setPadding(gap, 0, gap, 0);

				try {

					// make localSaveHashtable
					HashMap<String, List<HashMap<String, Object>>> hashtable = new HashMap<>();
					// Rebuilt from every slice on each call. Loaded slices are saved first, then
					// each non-null user-created object list is stored under its slice index as a
					// string, and the result replaces the controller's localSaveHashtable.
					for (GeneralProcedureSlice GPS : Main.controller.ProcedureSliceList) {
						if (GPS.isLoaded) {
							GPS.save();
						}
						if (GPS.getUserCreateObjectDictionaryArray() != null) {
							hashtable.put(GPS.sliceIndex + "", GPS.getUserCreateObjectDictionaryArray());
						}
					}
					Main.controller.localSaveHashtable = hashtable;

					if (Main.controller.localSaveHashtable.containsKey(String.valueOf(index))) {

						List<HashMap<String, Object>> list = Main.controller.localSaveHashtable.get(String.valueOf(index));
						// The note badge appears only when that slice has at least one
						// user-created object.
						if (list != null && list.size() > 0) {

							ImageView noteHint = new ImageView(activity);
							noteHint.setTag("NotesHint");
							noteHint.setId(imageView.getId() + 1);
							RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(36, 32);

							hintParams.addRule(RelativeLayout.ALIGN_RIGHT, imageView.getId());
							hintParams.rightMargin = 2;
							// On dense tablets the badge doubles to 72x64, and its bitmap is
							// scaled to twice its own size.
							if (Config.platForm==GlobalSetting.PlatForm.Tablet && Config.device_screenLayoutDpi>=320) {
								hintParams.width = 72;
								hintParams.height =64;
								hintParams.rightMargin = 4;
								Bitmap b = LoadAssetsImage.loadBitmap("gallerynote.png");
								Bitmap bscaled = BitmapOperation.createScaledBitmap(b, b.getWidth()*2, b.getHeight()*2,  true);
								noteHint.setBackgroundDrawable(new BitmapDrawable(bscaled));
							}
							else
								noteHint.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("gallerynote.png")));
							
							base.addView(noteHint, hintParams);
						}
					}

				} catch (Exception e) {
					// A failure here only drops the note badge; the item is still built.
					Log.e("GalleryImageAdapter", e.toString());
				}

				if (Main.controller.buttonController.bookmarkImageButton != null && Main.bookSettingController.isBookMarkPageExist(index)) {

					ImageView bookmark = new ImageView(activity);
					RelativeLayout.LayoutParams bookmarkParams = new RelativeLayout.LayoutParams(36, 32);
					bookmarkParams.addRule(RelativeLayout.ALIGN_RIGHT, imageView.getId());
					bookmarkParams.rightMargin = 2;
					// A top margin of 34 puts the bookmark just below the 32-high note badge plus
					// 2; the tablet value 66 is 64 plus 2.
					bookmarkParams.topMargin = 34;

					if (Config.platForm==GlobalSetting.PlatForm.Tablet && Config.device_screenLayoutDpi>=320) {
						bookmarkParams.width = 72;
						bookmarkParams.height =64;
						bookmarkParams.topMargin = 66;
						bookmarkParams.rightMargin = 4;
						Bitmap b = LoadAssetsImage.loadBitmap("bookmarklittle.png");
						b = BitmapOperation.createScaledBitmap(b, bookmarkParams.width, bookmarkParams.height, true);
						bookmark.setBackgroundDrawable(new BitmapDrawable(b));
					}
					else
						bookmark.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("bookmarklittle.png")));
					
					base.addView(bookmark, bookmarkParams);

				}

				TextView page = new TextView(activity);
				page.setText("" + (index + 1));
				page.setTextSize(18);
				page.setTextColor(Color.BLACK);
				page.setPadding(gap, 0, gap, 0);
				page.setGravity(Gravity.CENTER);
				page.setTypeface(null, Typeface.BOLD);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (30 * scaleRatio));

				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.leftMargin = 0;
				// Places the label near the image's bottom. At 320 dpi it sits 276 - 68 = 208
				// pixels from the top and is 60 pixels high.
				params.topMargin = height - (int) (34 * scaleRatio);

				page.setLayoutParams(params);

				base.addView(page);

				base.setTag(index);

				if (thumbnailView != null) {
					thumbnailView.put(String.valueOf(index), base);
				}

				return base;

			}
		} else {

			// Without note hints, items are rebuilt on every call and never stored, and the image
			// gets no centering rule or side gap.
			ImageView imageView = new ImageView(activity);

			imageView.setImageBitmap(getBitMap(index, width, height));
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

			imageView.setBackgroundResource(GalleryItemBackgroundConstant);

			RelativeLayout base = new RelativeLayout(activity);
			base.addView(imageView);

			TextView page = new TextView(activity);
			page.setText("" + (index + 1));
			page.setTextSize(18);
			page.setTextColor(Color.BLACK);
			page.setGravity(Gravity.CENTER);
			page.setTypeface(null, Typeface.BOLD);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (30 * scaleRatio));

			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.topMargin = height - (int) (34 * scaleRatio);

			page.setLayoutParams(params);
			base.addView(page);

			indicator = base;
		}
		return indicator;
	}

	/*
	 * decode the stored thumbnail of the slice at the given index and scale it
	 */
	public Bitmap getBitMap(int i, int width, int height) {
		Log.d("GalleryImageAdapter", "getBitMap");

		// Returns null when the controller or slice list is missing, the slice has no thumbnail
		// name, release cleared the map, the name is absent, or decoding fails.
		String SliceThumbnail = null;
		Bitmap bm = null;
		if (Main.controller == null) {
			return bm;
		}

		if (Main.controller.ProcedureSliceList == null) {
			return bm;
		}

		// Throws if i falls outside the slice list.
		SliceThumbnail = Main.controller.ProcedureSliceList.get(i).getSliceThumbnail();

		if (SliceThumbnail == null || thumbnail == null) {
			return null;
		}

		Log.d("GalleryImageAdapter", "SliceThumbnail=" + SliceThumbnail);

		// On a miss it logs every available key, then yields no image.
		if (!thumbnail.containsKey(SliceThumbnail)) {
			Log.d("GalleryImageAdapter", "thumbnail has no " + SliceThumbnail);
			for (String key : thumbnail.keySet()) {
				Log.d("GalleryImageAdapter", "thumbnail : " + key);
			}
			return null;
		}

		byte[] strBuff = Base64.decode(thumbnail.get(SliceThumbnail), Base64.DEFAULT);
		ByteArrayInputStream iStream = new ByteArrayInputStream(strBuff);
		Bitmap img = BitmapFactory.decodeStream(iStream);

		if (img != null) {
			Log.d("ThumbNail", "getBitMap by bm ");

			// Scales to exactly the requested size without filtering, so the stored image's aspect
			// ratio is not kept.
			return Bitmap.createScaledBitmap(img, width, height, false);
		}

		return bm;
	}

	/**
	 * After this, getBitMap returns null and built items are no longer stored.
	 */
	public void release() {
		thumbnail = null;
		thumbnailView = null;
	}
}
