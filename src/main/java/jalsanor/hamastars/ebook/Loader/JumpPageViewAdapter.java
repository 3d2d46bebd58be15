/*
 * Supplies the page-jump gallery with one cell per slice: a RelativeLayout holding the slice's
 * thumbnail and its 1-based page number. Thumbnails come from a map of Base64 image data keyed by
 * the slice's thumbnail name; getBitMap decodes the data and scales it to the cell size that the
 * constructors set. With notes hints enabled, built cells are cached by position in thumbnailView
 * and gain a note icon when the slice has user-created objects. In random-question leader exam
 * mode, cells come only from that cache.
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

public class JumpPageViewAdapter extends BaseAdapter {
	
	final String DEV="GalleryImageAdapter";
	private Context activity;
	/**
	 * Base64-encoded image data keyed by the value each slice returns from getSliceThumbnail.
	 */
	public HashMap<String,String> thumbnail;
	/**
	 * Cells keyed by position as a decimal string; notes-hint mode stores the cells it builds here
	 * and reuses them.
	 */
	public HashMap<String,View> thumbnailView;
	/**
	 * This form leaves thumbnailView null, so in notes-hint mode each getView call builds a new
	 * cell without caching it.
	 */
	public JumpPageViewAdapter(Context c,HashMap<String,String> thumbnail){
		activity = c;
		this.thumbnail=thumbnail;	
		// Field initializers run before the constructor body, so width 160 and height 120 form the
		// bounding box here. The smaller ratio keeps the board's aspect: for an 800x1280 board, Y
		// is 120/1280 = 0.09375 and X is 160/800 = 0.2. The scale is 0.09375, which gives a width
		// of 75, lowered to the even 74, and a height of 120.
		if(Config.thumbnailProportional){
			double Y=(double)height/(double)Main.motherBoardHeight;
			double X=(double)width/(double)Main.motherBoardWidth;
			double Scale=Math.min(Y,X);
			width=(int)(Main.motherBoardWidth*Scale);
			if(width%2==1)width-=1;
			height=(int)(Main.motherBoardHeight*Scale);
			if(height%2==1)height-=1;
		}
	}

	/**
	 * Same sizing as the other constructor; also keeps the map used to cache built cells.
	 */
	public JumpPageViewAdapter(Context c,HashMap<String,String> thumbnail,HashMap<String,View> thumbnailView){
		activity = c;
		this.thumbnail=thumbnail;	
		this.thumbnailView=thumbnailView;
		if(Config.thumbnailProportional){
			double Y=(double)height/(double)Main.motherBoardHeight;
			double X=(double)width/(double)Main.motherBoardWidth;
			double Scale=Math.min(Y,X);
			width=(int)(Main.motherBoardWidth*Scale);
			if(width%2==1)width-=1;
			height=(int)(Main.motherBoardHeight*Scale);
			if(height%2==1)height-=1;
		}
	}
	
	/**
	 * Any exception while reading the slice count, such as a null controller, gives an empty
	 * gallery.
	 */
	public int getCount() {
		try {
			 return Main.controller.SliceCount;
		}catch(Exception e){
			return 0;
		}
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	private int GalleryItemBackgroundConstant;
	/**
	 * Default bounding box for a thumbnail; the constructors may shrink it to fit the board's
	 * aspect.
	 */
	private int height=120;
	private int width=160;
	
	public View getView(int position, View convertView, ViewGroup parent) {
	        View view=null;
	        // Checked before notes hints; this mode returns only cached cells, and a position
	        // missing from the cache yields null.
	        if(GlobalSetting.isRandomQuestion && Config.isLeaderExam){
	        	view = thumbnailView.get(String.valueOf(position));
	        }else if(Config.notesGalleryHintEnable){
		        if(thumbnailView != null && thumbnailView.containsKey(String.valueOf(position))){
		        	view = thumbnailView.get(String.valueOf(position));
		        }else{
			        ImageView i = new ImageView(activity);
			        i.setImageBitmap(this.getBitMap(position,width,height));
			        i.setLayoutParams(new RelativeLayout.LayoutParams(width,height));
			        i.setBackgroundResource(GalleryItemBackgroundConstant);
			        RelativeLayout rl = new RelativeLayout(activity);
			        rl.addView(i);
			        // 25 px padding on each side; the note icon's margin subtracts these 50 px.
			        rl.setPadding(25, 0, 25, 0);
			        
			        //notesGalleryHintEnable
					try {
						// Rebuilds the controller's localSaveHashtable from all slices each time a
						// cell is built. Loaded slices save first so their current user objects
						// are included, and entries are keyed by sliceIndex as a string.
						HashMap<String, List<HashMap<String, Object>>> hashtable = new HashMap<String, List<HashMap<String, Object>>>();
						for (GeneralProcedureSlice GPS : Main.controller.ProcedureSliceList) {
							if (GPS.isLoaded) {
								GPS.save();
							}
							if (GPS.getUserCreateObjectDictionaryArray() != null) {
								hashtable.put("" + GPS.sliceIndex, GPS.getUserCreateObjectDictionaryArray());
							}
						}
						Main.controller.localSaveHashtable = hashtable;
				        
				        if(Main.controller.localSaveHashtable.containsKey(String.valueOf(position))){
				        	List<HashMap<String, Object>> list = Main.controller.localSaveHashtable.get(String.valueOf(position));
				        	if(list != null && list.size() > 0){
				        		ImageView note = new ImageView(activity);
				        		note.setTag("NotesHint");
				        		note.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("gallerynote.png")));
				        		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(36, 32);
				        		// rl was created in this call and has not been laid out or given
				        		// layout params, so both tests fail and the icon keeps a left
				        		// margin of 0.
				        		if(rl.getWidth() != 0){
				        			// The icon is 36 px wide, and 50 covers the two paddings; a
				        			// 200 px layout gives 200 - 36 - 50 = 114.
				        			params.leftMargin =  rl.getWidth() - 36 - 50;
				        		}else if(rl.getLayoutParams() != null && rl.getLayoutParams().width != 0){
				        			params.leftMargin =  rl.getLayoutParams().width - 36 - 50;
				        		}
				        		rl.addView(note,params);
				        	}
				        }
					}catch (Exception e) {
						Log.e(DEV, e.toString());
					}
			        	TextView pageIndex = new TextView(activity);
			        	pageIndex.setText(String.valueOf(position+1));
			        	pageIndex.setTextSize(18);
				        pageIndex.setTextColor(Color.BLACK);
				        pageIndex.setGravity(Gravity.CENTER);
				        pageIndex.setTypeface(null,Typeface.BOLD);		        
				        android.widget.RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width, 30);
				        params2.leftMargin = 0;
				        // The 30 px label sits at the bottom of the thumbnail: with a height of
				        // 120 its top margin is 90.
				        params2.topMargin = height - 30;
				        pageIndex.setLayoutParams(params2);
				        rl.addView(pageIndex);
				        
				        if(thumbnailView != null){
				        	thumbnailView.put(String.valueOf(position), rl);
				        }
				        view = rl;
		        }
	        }else{
		        // Without notes hints, each call builds a new cell, with no caching and no note
		        // icon.
		        ImageView i = new ImageView(activity);
		        i.setImageBitmap(this.getBitMap(position,width,height));
		        i.setLayoutParams(new RelativeLayout.LayoutParams(width,height));
		        i.setBackgroundResource(GalleryItemBackgroundConstant);
		        
		        RelativeLayout rl = new RelativeLayout(activity);
		        rl.addView(i);
		        rl.setPadding(25, 0, 25, 0);
		        
		        	TextView pageIndex = new TextView(activity);
		        	pageIndex.setText(String.valueOf(position+1));
		        	pageIndex.setTextSize(18);
			        pageIndex.setTextColor(Color.BLACK);
			        pageIndex.setGravity(Gravity.CENTER);
			        pageIndex.setTypeface(null,Typeface.BOLD);		        
			        android.widget.RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width, 30);
			        params2.leftMargin = 0;
			        params2.topMargin = height - 30;
			        pageIndex.setLayoutParams(params2);
			        rl.addView(pageIndex);
			        
		        view = rl;
	        }
	        return view;
	}
	/**
	 * Returns null when the controller or its slice list is null, the slice has no thumbnail name,
	 * the map is null or lacks the key, or decoding fails. A missing key logs every key the map
	 * holds. get(position) throws if position is not below the list size.
	 */
	public Bitmap getBitMap(int position,int width,int height){
		Log.d("GalleryImageAdapter","getBitMap");
		Bitmap b=null;
		if(Main.controller!=null && Main.controller.ProcedureSliceList!=null){
			String SliceThumbnail=Main.controller.ProcedureSliceList.get(position).getSliceThumbnail();
			if(SliceThumbnail!=null && thumbnail!=null){
				Log.d("GalleryImageAdapter","SliceThumbnail="+SliceThumbnail);   
				if(thumbnail.containsKey(SliceThumbnail)==false)
				{
					Log.d("GalleryImageAdapter","thumbnail has no "+SliceThumbnail);   
					
					for(String key : thumbnail.keySet()){
						Log.d("GalleryImageAdapter","thumbnail : "+key);
					}
				}
				else{
					byte[] strBuff = Base64.decode(thumbnail.get(SliceThumbnail), Base64.DEFAULT);
					ByteArrayInputStream iStream = new ByteArrayInputStream(strBuff);  
					Bitmap img = BitmapFactory.decodeStream(iStream);
					if(img==null)b=null;
					else{
						Log.d("ThumbNail", "getBitMap by bm ");
						// Scales to exactly width by height, ignoring the image's own aspect;
						// false turns off bilinear filtering.
						b = Bitmap.createScaledBitmap(img, width, height, false);
					}
				}
			}

		}
		return b;
	}
	
	/**
	 * After release, getBitMap returns null because thumbnail is null, and cells are no longer
	 * cached.
	 */
	public void release(){
		thumbnail=null;
		thumbnailView = null;
	}
}
