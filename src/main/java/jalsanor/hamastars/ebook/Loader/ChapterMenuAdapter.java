package jalsanor.hamastars.ebook.Loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * Lists slices whose IsChapter is "1", in slice order. One MenuItem per chapter is built up front
 * and reused, so convertView is ignored.
 */
public class ChapterMenuAdapter extends BaseAdapter {
	
	private Context context = null;
	
	private List<MenuItem> menuItemList = null;
	
	private List<GeneralProcedureSlice> chapterList = null;
	
	private boolean[] pagesHasRead = null;
	
	private float scaledRatio = 1;
	
	private Bitmap currentPageMark;
	
	private Bitmap readMark;
	
	private Bitmap unreadMark;
	
	public ChapterMenuAdapter(Context context){
		
		this.context = context;
		
		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		
		currentPageMark = LoadAssetsImage.loadBitmap("switch/currentPageMark.png");
		
		readMark = LoadAssetsImage.loadBitmap("switch/readMark.png");
		
		unreadMark = LoadAssetsImage.loadBitmap("switch/unreadMark.png");
		
		menuItemList = new ArrayList<ChapterMenuAdapter.MenuItem>();
		
		chapterList  = new ArrayList<GeneralProcedureSlice>();
		
		for(int i=0;i<Main.controller.ProcedureSliceList.size();i++){
			
			// A slice with a null IsChapter throws here.
			if(Main.controller.ProcedureSliceList.get(i).IsChapter.equals("1")){
				
				chapterList.add(Main.controller.ProcedureSliceList.get(i));
				
				menuItemList.add(new MenuItem(context));
				
			}
			
		}
		
		pagesHasRead = new boolean [getCount()];
		
		for(int i=0;i<pagesHasRead.length;i++){
			
			pagesHasRead[i] = false;
			
		}
		
	}
	
	@Override
	public int getCount() {
		return chapterList.size();
	}

	@Override
	public Object getItem(int position) {
		return chapterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Updates the prebuilt item in place rather than creating a new view.
		menuItemList.get(position).itemText.setText(chapterList.get(position).Description);
		
		if(chapterList.get(position).sliceIndex == Main.controller.CurrentSlice){
			
			menuItemList.get(position).textIcon.setBackground(new BitmapDrawable(null, currentPageMark));
			
		}else{
			
			String[] readPages = null;
						
			// Without bookData, the icon keeps whatever background it had before.
			if(Main.bookData!=null){
				readPages = Main.bookData.getReadPage().split(",");
			}
			
			if(readPages != null){
				
				for (int i = 0 ; i < readPages.length ; i ++ ){
					
					// Skips empty entries. A non-numeric entry throws NumberFormatException. With
					// "2,5", slice 5 gets the read mark, and slice 4 gets the unread mark only
					// when i reaches the last entry.
					if( !readPages[i].equals("") ){  // 判断非空串
						
						if(chapterList.get(position).sliceIndex == Integer.parseInt(readPages[i])){
							
							menuItemList.get(position).textIcon.setBackground(new BitmapDrawable(null, readMark));
												
							break;
							
						}else{
							
							if(i == (readPages.length-1)){
									
								menuItemList.get(position).textIcon.setBackground(new BitmapDrawable(null, unreadMark));
								
							}
													
						}
						
					}
					
				}
				
			}
			
		}
		
		// The slice index is stored as the tag, paired with getItemId returning the position.
		menuItemList.get(position).setTag(chapterList.get(position).sliceIndex);
		return menuItemList.get(position);
	}
	
	private class MenuItem extends LinearLayout{
		
		private LinearLayout itemLayout = null;
		
		private View gapView = null;
		
		private RelativeLayout textIcon = null;
		
		private TextView itemText = null;
		
		/**
		 * The separator is 1 px wide and scaledRatio tall. The icon is 16*ratio square and the row
		 * is 50*ratio high. At ratio 2 that gives a 2 px gap, a 32 px icon and a 100 px row.
		 */
		public MenuItem(Context context){
			super(context);
			
			setOrientation(LinearLayout.VERTICAL);
			
			gapView = new View(context);
			
			this.addView(gapView , new LinearLayout.LayoutParams(1, (int)(scaledRatio)));
			
			itemLayout = new LinearLayout(context);
			itemLayout.setOrientation(LinearLayout.HORIZONTAL);
			itemLayout.setBackgroundColor(Color.parseColor("#535252"));
			
			this.addView(itemLayout);
			
			textIcon = new RelativeLayout(context);
			
			LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams((int)(scaledRatio * 16),(int)(scaledRatio * 16));
			linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
			
			linearLayoutParams.leftMargin = (int)(scaledRatio * 8);
						
			itemLayout.addView(textIcon , linearLayoutParams);
			
			itemText = new TextView(context);
			
			itemText.setTextSize(20);
			
			itemText.setTextColor(Color.parseColor("#bcbbbb"));
			
			itemText.setSingleLine(true);
			
			itemText.setEllipsize(TextUtils.TruncateAt.END);
			
			itemText.setGravity(Gravity.CENTER_VERTICAL);
			
			LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT ,(int) (50 * scaledRatio) );
			
			tvLayoutParams.leftMargin = (int)(scaledRatio * 8);
			
			itemLayout.addView(itemText , tvLayoutParams);
			
		}
		
	}

}
