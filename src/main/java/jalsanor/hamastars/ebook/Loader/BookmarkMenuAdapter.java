/*
 * Builds the cells of a bookmark strip: one cell for each bookmarked page, showing that page's
 * thumbnail with the page number and small note and bookmark badges. The constructors pick the
 * cell size from the screen density and, if proportional thumbnails are on, fit that size to the
 * page's aspect ratio. getView maps a list position to a page number through the book settings
 * controller. It decodes the page's Base64 thumbnail in getBitMap and, when a view map was
 * supplied, keeps each built cell in that map by position. A tap on a cell shows or hides the
 * gallery container and jumps to that page.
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

/**
 * Adapter whose row count and page mapping come from Main.bookSettingController; getItem and
 * getItemId return no data.
 */
public class BookmarkMenuAdapter extends BaseAdapter {
	
	final String DEV = "BookMarkImageAdapter";
	
	private Context activity;
	
	/**
	 * Maps a slice thumbnail name to Base64-encoded image data; getBitMap reads it.
	 */
	public HashMap<String, String> thumbnail;
	
	/**
	 * Cache of finished cells keyed by the position as a string; null when the two-argument
	 * constructor was used, so then no cell is cached.
	 */
	public HashMap<String, View> thumbnailView;
	
	private int GalleryItemBackgroundConstant;
	
	private int height =138;
	
	public int width = 184;
	
	public  int gap = 25;
	
	/**
	 * Multiplier for the page label's height and offset: 1, 1.5, 2 or 3, by density.
	 */
	private float scaleRatio = 1;
	
	public BookmarkMenuAdapter(Context ctx, HashMap<String, String> thumbnail) {

		activity = ctx;

		this.thumbnail = thumbnail;

		// Density buckets scale the 184x138 base cell; below 240 dpi the field defaults stay. At
		// 240 dpi integer division gives 276x207 with a gap of 37, since 75/2 truncates.
		if (Config.device_screenLayoutDpi >= 480) {
			scaleRatio = 3;
			height = 138*3;
			width = 184*3;
			gap = 25*3;
		} else if (Config.device_screenLayoutDpi >= 320) {
			scaleRatio = 2;
			height = 138*2;
			width = 184*2;
			gap = 25*2;
		} else if (Config.device_screenLayoutDpi >= 240) {
			scaleRatio = 1.5F;
			height = 138*3/2;
			width = 184*3/2;
			gap = 25*3/2;
		}
		
		// Shrinks the box to the page's aspect ratio using the smaller axis scale. At 320 dpi
		// (368x138*2=276) with a 2048x768 board, scaleX is 368/2048=0.1796875, below 276/768. That
		// gives 368x138.
		if(Config.thumbnailProportional){
			double scaleY = (double)height/Main.motherBoardHeight;
			double scaleX = (double)width/Main.motherBoardWidth;
			double Scale  = Math.min(scaleY, scaleX);
			width  = (int) (Main.motherBoardWidth*Scale);
			// Odd sizes are reduced by one, so width and height always end up even.
			if(width%2==1){
				width--;
			}
			height = (int) (Main.motherBoardHeight*Scale);
			if(height%2==1){
				height--;
			}
			
		}
	}
	
	/**
	 * Same sizing as the first constructor, but it also takes the map used to cache cells.
	 */
	public BookmarkMenuAdapter(Context ctx, HashMap<String, String> thumbnail,HashMap<String, View> separateImage) {

		activity = ctx;

		this.thumbnail = thumbnail;
		
		this.thumbnailView = separateImage;

		if (Config.device_screenLayoutDpi >= 480) {
			scaleRatio = 3;
			height = 138*3;
			width = 184*3;
			gap = 25*3;
		} else if (Config.device_screenLayoutDpi >= 320) {
			scaleRatio = 2;
			height = 138*2;
			width = 184*2;
			gap = 25*2;
		} else if (Config.device_screenLayoutDpi >= 240) {
			scaleRatio = 1.5F;
			height = 138*3/2;
			width = 184*3/2;
			gap = 25*3/2;
		}
		
		if(Config.thumbnailProportional){
			double scaleY = (double)height/Main.motherBoardHeight;
			double scaleX = (double)width/Main.motherBoardWidth;
			double Scale  = Math.min(scaleY, scaleX);
			width  = (int) (Main.motherBoardWidth*Scale);
			if(width%2==1){
				width--;
			}
			height = (int) (Main.motherBoardHeight*Scale);
			if(height%2==1){
				height--;
			}
			
		}
	}

	@Override
	public int getCount() {
		// Any exception from the controller makes the adapter report zero rows.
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
	public View getView(int position, View convertView1, ViewGroup parent) {
		
		View resultView = null;
		
		if(thumbnailView != null && thumbnailView.containsKey(String.valueOf(position))){
			
			resultView = thumbnailView.get(String.valueOf(position));
			
		}else{
			
			// The position is an index into the bookmark list, not a page; pageNum indexes
			// ProcedureSliceList and is shown one-based.
			final int pageNum = Main.bookSettingController.getBookMarkIndexPage(position);
						
			ImageView view = new ImageView(activity);
			
			view.setImageBitmap(getBitMap(pageNum,width,height));
			
			// A random id from 0 to 999 lets the badges align to this image with ALIGN_RIGHT. The
			// note badge takes id+1.
			view.setId((int)(Math.random()*1000));
			
			RelativeLayout.LayoutParams iparams = new RelativeLayout.LayoutParams(width, height);
			
			iparams.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			view.setLayoutParams(iparams);

			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			RelativeLayout base = new RelativeLayout(activity);
			
			base.addView(view);
			
			base.setPadding(gap, 0, gap, 0);
			
		/**
		 * 为了做NotesHint标记 , 因此对所有页面进行遍历
		 */
		
			try {
				
		// Each cell build saves every loaded slice and rebuilds localSaveHashtable from all slices
		// that have user-created objects. This replaces the controller's shared table before it is
		// queried for this page.
		java.util.HashMap< String ,java.util.List< java.util.HashMap< String ,Object > > > hashtable = new java.util.HashMap<String, java.util.List<java.util.HashMap< String ,Object > > >();
		
		for( GeneralProcedureSlice GPS : Main.controller.ProcedureSliceList ){
			
			if(GPS.isLoaded){
				
				GPS.save();
				
			}
			
			if(GPS.getUserCreateObjectDictionaryArray()!=null){
				
				hashtable.put(""+GPS.sliceIndex, GPS.getUserCreateObjectDictionaryArray());
				
			}
			
			
		}
		
		
		Main.controller.localSaveHashtable = hashtable;
		
			if(Main.controller.localSaveHashtable.containsKey(String.valueOf(pageNum))){
				
				List< HashMap< String ,Object > > list  = Main.controller.localSaveHashtable.get(String.valueOf(pageNum));
				
				// The note badge is added only when the page's list of user objects is non-empty;
				// a key with a null or empty list adds nothing.
				if(list!=null && list.size() > 0){
					ImageView hasNoteView = new ImageView(activity);
					hasNoteView.setTag("NotesHint");
					hasNoteView.setId(view.getId() + 1);
					
					RelativeLayout.LayoutParams v1paramsbook = new RelativeLayout.LayoutParams(36, 32);
					v1paramsbook.addRule(RelativeLayout.ALIGN_RIGHT , view.getId());
					v1paramsbook.rightMargin = 2;
					
					// On tablets at 320 dpi or more the 36x32 badge is doubled and its bitmap is
					// scaled to match; elsewhere the asset is drawn at its own size.
					if (Config.platForm == GlobalSetting.PlatForm.Tablet && Config.device_screenLayoutDpi>=320) {

						v1paramsbook.width = 36 * 2;
						v1paramsbook.height = 32 * 2;	
						v1paramsbook.rightMargin = 4;
						
						Bitmap b = LoadAssetsImage.loadBitmap("gallerynote.png");
						Bitmap bscaled = BitmapOperation.createScaledBitmap(b, b.getWidth()*2, b.getHeight()*2, true);
						
						hasNoteView.setBackgroundDrawable(new BitmapDrawable(bscaled));
						
					} else {
						hasNoteView.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("gallerynote.png")));
					}
								
					
			
					base.addView(hasNoteView , v1paramsbook);					
				}				
			}
		
			}catch(Exception e){
				
				// Any failure in saving or building the note badge is logged, and the cell is
				// still built without it.
				Log.e("GalleryImageAdapter", e.toString());
				
			}
			
		
			
		
		// The bookmark badge sits below the note badge: topMargin 34, or 66 when doubled. It
		// appears only if the bookmark button exists and the page is bookmarked.
		if( Main.controller.buttonController.bookmarkImageButton != null ){
			
			if(   Main.bookSettingController.isBookMarkPageExist(pageNum)   ){
				
				ImageView bookmarkView = new ImageView(activity);
				RelativeLayout.LayoutParams v1paramsbook = new RelativeLayout.LayoutParams(36,32);
				v1paramsbook.  addRule(RelativeLayout.ALIGN_RIGHT  , view.getId()  );  
				v1paramsbook.rightMargin = 2;
				v1paramsbook.topMargin = 34;
				
				if (Config.platForm == GlobalSetting.PlatForm.Tablet && Config.device_screenLayoutDpi>=320) {

					v1paramsbook.width = 36 * 2;
					v1paramsbook.height = 32 * 2;
					v1paramsbook.rightMargin = 4 ; 
					v1paramsbook.topMargin = 66; 
					Bitmap b = LoadAssetsImage
							.loadBitmap("bookmarklittle.png");
					b = BitmapOperation.createScaledBitmap(b,
							v1paramsbook.width, v1paramsbook.height, true);
					bookmarkView.setBackgroundDrawable(new BitmapDrawable(b));
				} else {
					bookmarkView.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("bookmarklittle.png")));
				}
				
				base.addView(bookmarkView,v1paramsbook);	
			}
			
		}
			
			TextView pageNumView = new TextView(activity);
			
			pageNumView.setText(String.valueOf(pageNum + 1));
			
			pageNumView.setTextSize(18);
			
			pageNumView.setTextColor(Color.BLACK);
			
			pageNumView.setPadding(gap, 0, gap, 0);
			
			pageNumView.setGravity(Gravity.CENTER);
			
			pageNumView.setTypeface(null, Typeface.BOLD);
			
			RelativeLayout.LayoutParams v1params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,(int)(30 * scaleRatio));
			
			v1params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			v1params.leftMargin = 0;
			// Places the label near the image's bottom edge. At 320 dpi with a 276-high cell,
			// 276-68 gives a top margin of 208.
			v1params.topMargin = height - (int)(34 * scaleRatio);
			
			pageNumView.setLayoutParams(v1params);
			
			base.addView(pageNumView);
			
			// The click handler reads this tag to find the page to jump to, so it must stay an
			// Integer.
			base.setTag(pageNum);
			
			if(thumbnailView != null){
				thumbnailView.put(String.valueOf(position), base);
			}
			
			base.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Any state other than GONE, including INVISIBLE, counts as shown and hides
					// the container.
					if(Main.controller.galleryContainer.getVisibility()!= View.GONE){
						Main.controller.galleryContainer.hide(false);
					}else{
						Main.controller.galleryContainer.show();
					}
					
					Main.controller.jumpPage((Integer)v.getTag());
				}
			});
			
			resultView = base;
			
		}
		
		return resultView;

	}

	/**
	 * Returns null when the controller or slice list is missing, the slice has no thumbnail name,
	 * the map is null or lacks the name, or decoding fails. A match is scaled to exactly width x
	 * height without filtering.
	 */
	public Bitmap getBitMap(int pageIndex,int width,int height) {
		
		Bitmap bitmap = null;
		
		Log.d(DEV, "getBitMap");
		
		if(Main.controller != null && Main.controller.ProcedureSliceList != null){
			
			// pageIndex must be a valid index into ProcedureSliceList.
			String SliceThumbnail = Main.controller.ProcedureSliceList.get(pageIndex).getSliceThumbnail();
			
			if(SliceThumbnail != null  && thumbnail != null){
				
				Log.d(DEV,"SliceThumbnail="+SliceThumbnail);
			
				if(thumbnail.containsKey(SliceThumbnail)){
					
					byte[] strBuff = Base64.decode(thumbnail.get(SliceThumbnail), Base64.DEFAULT);  
					
					ByteArrayInputStream iStream = new ByteArrayInputStream(strBuff);

					Bitmap img = BitmapFactory.decodeStream(iStream);
					
					if(img != null){

						Log.d("ThumbNail", "getBitMap by bm ");
						
						bitmap = Bitmap.createScaledBitmap(img, width, height, false);
						
					}
					
				}else{
					
					// On a miss, every available key is logged to help find a name mismatch.
					Log.d(DEV,"thumbnail has no "+SliceThumbnail);
					
					for(String key:thumbnail.keySet()){
						
						Log.d(DEV,"thumbnail : "+key);
						
					}

				}
				
			}
			
		}
		
		return bitmap;
		
	}

	/**
	 * After release, getView no longer caches cells and getBitMap returns null, so new cells have
	 * no thumbnail image.
	 */
	public void release(){
		
		this.thumbnail = null;
		
		this.thumbnailView = null;
		
	}
	
}
