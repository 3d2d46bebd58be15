/*
 * Supplies the gallery strip of page thumbnails as an Android adapter, with one item per slice
 * counted by Main.controller. The constructors fix the thumbnail size from device scale factors,
 * optionally fitted to the board's aspect ratio. getView builds each item from a Base64 image
 * decoded by getBitMap and a page-number label. When notes hints are on, it also adds icons for
 * pages that hold user-created objects or bookmarks, and caches those items by position in
 * thumbnailView. Both maps come from the caller and are dropped by release.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class SingleRowMenuAdapter extends BaseAdapter {
	/**
	 * Log tag used by getBitMap and by getView's error logging.
	 */
	final String DEV = "GalleryImageAdapter";

	/**
	 * Thumbnail width and the horizontal padding around each item, in pixels; both constructors
	 * replace these starting values.
	 */
	public int width = 184;
    
    public int gap = 25;
	private int height = 138;
	/**
	 * Never reassigned, so the plain branch of getView uses a label height of 30 and a top margin
	 * of height minus 34.
	 */
	private float scaleRatio = 1.0f;

	/**
	 * Maps each slice's thumbnail name, as returned by getSliceThumbnail, to Base64 image data.
	 */
	public HashMap<String, String> thumbnail;
	/**
	 * Cache of built items keyed by position as a string; it stays null when the first constructor
	 * is used.
	 */
	public HashMap<String, View> thumbnailView;
	private Context activity;

	public SingleRowMenuAdapter(Context c, HashMap<String, String> ArthumbNail) {
		activity = c;
		thumbnail = ArthumbNail;

		// The 184 by 138 base box and 25 gap are multiplied by the two device factors; with
		// scaledRatioByDpi() returning 10 and getDeviceSize(c) returning 1, they stay 184, 138 and
		// 25.
		height = (int) (138 * CheckDeviceLayout.scaledRatioByDpi() / 10 * CheckDeviceLayout.getDeviceSize(c));
		width = (int) (184 * CheckDeviceLayout.scaledRatioByDpi() / 10 * CheckDeviceLayout.getDeviceSize(c));
		gap = (int) (25 * CheckDeviceLayout.scaledRatioByDpi() / 10 * CheckDeviceLayout.getDeviceSize(c));

		// Fits the box to the board's aspect ratio using the smaller of the two scales, then
		// rounds each side down to an even number. For 184 by 138 and a 4096 by 1536 board, scaleX
		// 0.044921875 is smaller than scaleY 0.08984375, giving width 184 and height 69, which
		// becomes 68.
		if (Config.thumbnailProportional) {
			double scaleY = (double) height / (double) Main.motherBoardHeight;
			double scaleX = (double) width / (double) Main.motherBoardWidth;
			double Scale = Math.min(scaleY, scaleX);
			width = (int) (Main.motherBoardWidth * Scale);
			if (width % 2 == 1)
				width--;
			height = (int) (Main.motherBoardHeight * Scale);
			if (height % 2 == 1)
				height--;
		}
	}

	public SingleRowMenuAdapter(Context c, HashMap<String, String> ArthumbNail,
			HashMap<String, View> thumbnailView) {
		activity = c;
		thumbnail = ArthumbNail;
		this.thumbnailView = thumbnailView;

		// This constructor starts from a larger 280 by 210 box and keeps the caller's cache map,
		// which getView fills.
		height = (int) (210 * CheckDeviceLayout.scaledRatioByDpi() / 10 * CheckDeviceLayout.getDeviceSize(c));
		width = (int) (280 * CheckDeviceLayout.scaledRatioByDpi() / 10 * CheckDeviceLayout.getDeviceSize(c));
		gap = (int) (25 * CheckDeviceLayout.scaledRatioByDpi() / 10 * CheckDeviceLayout.getDeviceSize(c));

		if (Config.thumbnailProportional) {
			double scaleY = (double) height / (double) Main.motherBoardHeight;
			double scaleX = (double) width / (double) Main.motherBoardWidth;
			double Scale = Math.min(scaleY, scaleX);
			width = (int) (Main.motherBoardWidth * Scale);
			if (width % 2 == 1)
				width--;
			height = (int) (Main.motherBoardHeight * Scale);
			if (height % 2 == 1)
				height--;
		}
	}

	/**
	 * Any exception while reading the slice count, such as a null controller, makes the gallery
	 * empty.
	 */
	public int getCount() {
		int r = 0;
		try {
			r = Main.controller.SliceCount;
		} catch (Exception e) {

		}

		return r;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * convertView is never reused; each item comes from the cache or is built anew.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View retval = null;

		// In this mode items come only from the cache, so thumbnailView must come from the second
		// constructor and be filled beforehand; a position with no cached item yields null.
		if (GlobalSetting.isRandomQuestion && Config.isLeaderExam) {

			retval = thumbnailView.get(String.valueOf(position));

		} else {
			if (Config.notesGalleryHintEnable) {
				// A cached item is returned as it was built, so its hint and bookmark icons show
				// the state at the time it was first made.
				if (thumbnailView == null
						|| !thumbnailView.containsKey(String.valueOf(position))) {
					ImageView frontLeft = new ImageView(activity);
					frontLeft.setImageBitmap(getBitMap(position, width, height));
					// A random id from 0 to 999 lets the hint and bookmark icons align to this
					// image's right edge; the hint takes the next id.
					frontLeft.setId((int) (Math.random() * 1000));
					RelativeLayout.LayoutParams iparams = new RelativeLayout.LayoutParams(
							width, height);
					iparams.addRule(RelativeLayout.CENTER_IN_PARENT);
					frontLeft.setLayoutParams(iparams);
					frontLeft.setScaleType(ScaleType.FIT_CENTER);
					RelativeLayout base = new RelativeLayout(activity);
					base.addView(frontLeft);
					base.setPadding(gap, 0, gap, 0);
					try {
						HashMap<String, List<HashMap<String, Object>>> hashtable = new HashMap<String, List<HashMap<String, Object>>>();
						// Each time an uncached item is built, every loaded slice is saved, and
						// the table of user-created objects per slice index is rebuilt and stored
						// on the controller.
						for (GeneralProcedureSlice GPS : Main.controller.ProcedureSliceList) {
							if (GPS.isLoaded)
								GPS.save();

							if (GPS.getUserCreateObjectDictionaryArray() != null) {
								hashtable
										.put(""
												+ GPS.sliceIndex,
												GPS.getUserCreateObjectDictionaryArray());
							}
						}
						Main.controller.localSaveHashtable = hashtable;
						if (Main.controller.localSaveHashtable
								.containsKey(String.valueOf(position))) {
							List<HashMap<String, Object>> list = Main.controller.localSaveHashtable
									.get(String.valueOf(position));
							// The notes hint appears only when this page has at least one
							// user-created object.
							if (list != null && list.size() > 0) {
								ImageView hint = new ImageView(activity);
								hint.setTag("NotesHint");
								hint.setId(frontLeft.getId() + 1);
								RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(
										36, 32);
								hintParams.addRule(
										RelativeLayout.ALIGN_RIGHT,
										frontLeft.getId());
								hintParams.rightMargin = 2;
								// On tablets at 320 dpi or more, the icon box and margin are
								// doubled and the bitmap is scaled to twice its size.
								if (Config.platForm == GlobalSetting.PlatForm.Tablet
										&& Config.device_screenLayoutDpi >= 320) {
									hintParams.width = 36 * 2;
									hintParams.height = 32 * 2;
									hintParams.rightMargin = 4;
									Bitmap b = LoadAssetsImage.loadBitmap(
											"gallerynote.png");
									Bitmap bscaled = BitmapOperation.createScaledBitmap(
											b, 2 * b.getWidth(), 2
													* b.getHeight(), true);
									hint.setBackgroundDrawable(new BitmapDrawable(
											bscaled));
								} else {
									hint.setBackgroundDrawable(new BitmapDrawable(
											LoadAssetsImage
													.loadBitmap("gallerynote.png")));
								}
								base.addView(hint, hintParams);
							}
						}
					} catch (Exception e) {
						// A failure while saving or building the hint is only logged; the item is
						// still returned, without the hint.
						Log.e(DEV, e.toString());
					}
					if (Main.controller.buttonController.bookmarkImageButton != null
							&& Main.bookSettingController
									.isBookMarkPageExist(position)) {
						ImageView bookmark = new ImageView(activity);
						RelativeLayout.LayoutParams bookmarkParams = new RelativeLayout.LayoutParams(
								36, 32);
						bookmarkParams.addRule(RelativeLayout.ALIGN_RIGHT,
								frontLeft.getId());
						bookmarkParams.rightMargin = 2;
						// The bookmark sits just below the hint's 32-pixel box: 34 pixels down, or
						// 66 on high-dpi tablets.
						bookmarkParams.topMargin = 32 + 2;
						if (Config.platForm == GlobalSetting.PlatForm.Tablet
								&& Config.device_screenLayoutDpi >= 320) {
							bookmarkParams.width = 36 * 2;
							bookmarkParams.height = 32 * 2;
							bookmarkParams.topMargin = 33 * 2;
							bookmarkParams.rightMargin = 4;
							Bitmap b = LoadAssetsImage
									.loadBitmap("bookmarklittle.png");
							b = BitmapOperation.createScaledBitmap(b,
									bookmarkParams.width,
									bookmarkParams.height, true);
							bookmark.setBackgroundDrawable(new BitmapDrawable(b));
						} else {
							bookmark.setBackgroundDrawable(new BitmapDrawable(
									LoadAssetsImage
											.loadBitmap("bookmarklittle.png")));
						}
						base.addView(bookmark, bookmarkParams);
					}
					TextView page = new TextView(activity);
					page.setText(String.valueOf(position + 1));
					page.setTextSize(CheckDeviceLayout.scaledRatioOfText(activity, 20));
					page.setTextColor(Color.BLACK);
					page.setPadding(gap, 0, gap, 0);
					page.setGravity(Gravity.CENTER);
					page.setTypeface(null, Typeface.BOLD);
					RelativeLayout.LayoutParams pageParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							(int) (45 * CheckDeviceLayout.scaledRatioByDpi() / 10 * CheckDeviceLayout
									.getDeviceSize(activity)));
					pageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					pageParams.leftMargin = 0;
					// Places the page label near the bottom of the thumbnail, 50 scaled units
					// above its lower edge.
					pageParams.topMargin = height
							- (int) (50 * CheckDeviceLayout.scaledRatioByDpi() / 10 * CheckDeviceLayout
									.getDeviceSize(activity));
					page.setLayoutParams(pageParams);
					base.addView(page);
					base.setTag(position);
					if (thumbnailView != null)
						thumbnailView.put(String.valueOf(position), base);
					retval = base;

				} else {
					retval = thumbnailView.get(String.valueOf(position));
				}

			} else {
				// Without notes hints, a plain item is built on every call and is never cached.
				ImageView i = new ImageView(activity);
				i.setImageBitmap(this.getBitMap(position, width, height));
				i.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
				RelativeLayout base = new RelativeLayout(activity);
				base.addView(i);
				TextView page = new TextView(activity);
				page.setText(String.valueOf(position + 1));
				page.setTextSize(18);
				page.setTextColor(Color.BLACK);
				page.setGravity(Gravity.CENTER);
				page.setTypeface(null, Typeface.BOLD);
				RelativeLayout.LayoutParams pageParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, (int) (30 * scaleRatio));
				pageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				pageParams.topMargin = height - (int) (34 * scaleRatio);
				page.setLayoutParams(pageParams);
				base.addView(page);
				retval = base;

			}
		}

		return retval;
	}

	public Bitmap getBitMap(int i, int width, int height) {
		Log.d(DEV, "getBitMap");
		if (Main.controller != null
				&& Main.controller.ProcedureSliceList != null) {
			// Reads the slice at index i, so i must lie within the slice list.
			String SliceThumbnail = Main.controller.ProcedureSliceList.get(i)
					.getSliceThumbnail();

			if (SliceThumbnail != null && thumbnail != null) {
				Log.d(DEV, "SliceThumbnail=" + SliceThumbnail);
				// An unknown thumbnail name logs every available key and yields no image.
				if (!thumbnail.containsKey(SliceThumbnail)) {
					Log.d(DEV, "thumbnail has no " + SliceThumbnail);
					for (String key : thumbnail.keySet()) {
						Log.d(DEV, "thumbnail : " + key);
					}
					return null;
				} else {
					// Decodes the Base64 text to image bytes; bytes that BitmapFactory cannot
					// decode give null.
					byte[] strBuff = Base64.decode(thumbnail.get(SliceThumbnail), Base64.DEFAULT);
					ByteArrayInputStream iStream = new ByteArrayInputStream(
							strBuff);
					Bitmap img = BitmapFactory.decodeStream(iStream);
					if (img == null)
						return null;
					Log.d("ThumbNail", "getBitMap by bm ");
					// Stretched to exactly width by height, without filtering.
					return (Bitmap.createScaledBitmap(img, width, height, false));
				}
			}
		}
		return null;
	}

	public void release() {
		// After this, getBitMap returns null, and notes-hint items are rebuilt on every call
		// without caching.
		thumbnail = null;
		thumbnailView = null;
	}
}
