/*
 * Feeds a grid of page thumbnails. Each item is a RelativeLayout holding the slice's decoded
 * thumbnail over a 30-pixel page-number strip, sized 160x120 unless fitted to the page's aspect
 * ratio. getView takes one of three paths: reuse a stored item in random leader exams, build and
 * store an item with an optional note badge when note hints are on, or build a fresh plain item
 * each time. getBitMap Base64-decodes the image stored under the slice's thumbnail name and scales
 * it to the item size; release drops both maps.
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
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class GridMenuAdapter extends BaseAdapter {
	private Context activity;
	/**
	 * Maps a thumbnail name to Base64 image data, which getBitMap reads.
	 */
	public HashMap<String, String> thumbnail;
	final String DEV = "GalleryImageAdapter";
	/**
	 * Built items by index string. It is null with the two-argument constructor, so items are then
	 * rebuilt on every call.
	 */
	public HashMap<String, View> thumbnailView;
	private int GalleryItemBackgroundConstant;
	/**
	 * A fixed base size with no density tiers, unlike the gallery adapter.
	 */
	private int height = 120;
	private int width = 160;

	public GridMenuAdapter(Context activity, HashMap<String, String> thumbnailSamples) {
		this.activity = activity;
		thumbnail = thumbnailSamples;
		// Shrinks the 160x120 box to the page's aspect ratio using the smaller factor, rounding
		// each side down to even. Example: a 1024x512 page gives factors 0.234375 and 0.15625;
		// with 0.15625 the width is 160 and the height is 80.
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
	 * Sizes items the same way, and keeps built items in the given map for reuse.
	 */
	public GridMenuAdapter(Context activity, HashMap<String, String> thumbnailSamples, HashMap<String, View> thumbnailViews) {
		this.activity = activity;
		thumbnail = thumbnailSamples;
		thumbnailView = thumbnailViews;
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
			// Any exception, such as no controller yet, gives an empty grid.
			return Main.controller.SliceCount;
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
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

		if (GlobalSetting.isRandomQuestion && Config.isLeaderExam) {
			// Relies on every item having been stored beforehand.
			indicator = thumbnailView.get(String.valueOf(index));
		} else if (Config.notesGalleryHintEnable) {

			// convertView is ignored; reuse comes only from this map.
			if (thumbnailView!=null && thumbnailView.containsKey(String.valueOf(index))) {
				indicator = thumbnailView.get(String.valueOf(index));
			} else {
				ImageView i = new ImageView(activity);

				i.setImageBitmap(getBitMap(index, width, height));
				i.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

				i.setBackgroundResource(GalleryItemBackgroundConstant);

				RelativeLayout base = new RelativeLayout(activity);
				base.addView(i);
				
				// The 25-pixel side padding widens the cell beyond the image.
				base.setPadding(25,0,25,0);
				
				try {

					// make localSaveHashtable
					HashMap<String, List<HashMap<String, Object>>> hashtable = new HashMap<>();
					// Recomputed from every slice on each build. Loaded slices are saved, then
					// non-null user-created object lists are stored by slice index string and
					// replace localSaveHashtable.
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
						// The badge appears only when the slice has at least one user-created
						// object.
						if (list != null && list.size() > 0) {
							
							ImageView noteHint = new ImageView(activity);
								noteHint.setTag("NotesHint");
								noteHint.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("gallerynote.png")));

							RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(36, 32);
								// The offset subtracts the 36-pixel badge width and 50, the sum of
								// the two 25-pixel side paddings. When neither width is known, the
								// margin stays 0 and the badge sits at the start.
								if(base.getWidth() != 0)
									hintParams.leftMargin = base.getWidth() - 36 - 50;
								else if(base.getLayoutParams() != null && base.getLayoutParams().width != 0)
									hintParams.leftMargin = base.getLayoutParams().width - 36 - 50;
							base.addView(noteHint,hintParams);
								
						}
					}
					
				} catch (Exception e) {
					// A failure here only drops the badge; the item is still built.
					Log.e("GalleryImageAdapter", e.toString());
				}
				
				TextView page = new TextView(activity);
				page.setText("" + (index + 1));
				page.setTextSize(18);
				page.setTextColor(Color.BLACK);
				page.setGravity(Gravity.CENTER);
				page.setTypeface(null, Typeface.BOLD);
				// The label spans the image width and covers its bottom 30 pixels, for example
				// starting at 90 for a 120-high image.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, 30);

				params.leftMargin = 0;
				params.topMargin = height - 30;
				
				page.setLayoutParams(params);
				
				base.addView(page);
				
				if (thumbnailView != null) {
					thumbnailView.put(String.valueOf(index), base);
				}
				
				indicator = base;				
			}
		} else {
			
			// Plain path: the item is built fresh on every call and never stored.
			ImageView imageView = new ImageView(activity);

			imageView.setImageBitmap(getBitMap(index, width, height));
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
			
			imageView.setBackgroundResource(GalleryItemBackgroundConstant);

			RelativeLayout base = new RelativeLayout(activity);
			base.addView(imageView);
			
			base.setPadding(25,0,25,0);
			
			TextView page = new TextView(activity);
			page.setText("" + (index + 1));
			page.setTextSize(18);
			page.setTextColor(Color.BLACK);
			page.setGravity(Gravity.CENTER);
			page.setTypeface(null, Typeface.BOLD);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, 30);

			params.leftMargin = 0;
			params.topMargin = height - 30;
			
			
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

		// On a miss it logs every stored key, then yields no image.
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

			// Scales to exactly width by height without filtering, ignoring the stored image's own
			// proportions.
			return Bitmap.createScaledBitmap(img, width, height, false);
		}

		return bm;
	}

	/**
	 * Afterwards getBitMap returns null and nothing is stored for reuse.
	 */
	public void release() {
		thumbnail = null;
		thumbnailView = null;
	}
}
