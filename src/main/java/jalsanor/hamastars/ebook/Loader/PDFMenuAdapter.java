/*
 * Feeds a menu list with one row per top-level bookmark map, using MenuItem rows that show an icon
 * beside a text. All sizes are multiplied by the ratio read from CheckDeviceLayout. Each row is a
 * vertical layout holding the chapter's MenuItem, followed by a hidden container of sub-chapter
 * MenuItems. Every view is tagged with its map, and clicks jump via Main.controller.jumpPage. A
 * top-level item gets a click handler only when its "ChildNumber" is "0", while every sub-item
 * gets one. getView builds new views on every call and ignores convertView.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class PDFMenuAdapter extends BaseAdapter {

	/**
	 * The log tag string is "PDFMarkAdapter", so log lines from both adapters share one tag.
	 */
	private final  String DEV="PDFMarkAdapter";
	private Context context;
	public ArrayList<Object> BookmarkList ;
	private Bitmap bookmark1;
	private Bitmap bookmark2;
	/**
	 * MenuItem's constructor and the padding in getView both read this field, so it must be set
	 * before any row is built.
	 */
	private float scaledRatio = 1.0f;
	
	public PDFMenuAdapter(final Context c,ArrayList<Object> BookmarkList ){
		this.context=c;	
		this.BookmarkList=BookmarkList;
		// Runs before any getView call, so every icon and indent is scaled.
		this.scaledRatio = CheckDeviceLayout.scaledRatioByDpi(); 
		this.bookmark1=LoadAssetsImage.loadBitmap("switch/bookmark1.png");
		this.bookmark2=LoadAssetsImage.loadBitmap("switch/bookmark2.png");
	}

	@Override
	public int getCount() {
		return BookmarkList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		// A null entry in the list yields a null row view.
		HashMap<String,Object> chapterDic=(HashMap<String,Object>)BookmarkList.get(position);		
		if (chapterDic==null){
			return null;
		} else{
			LinearLayout baselayout=new LinearLayout(context);
			baselayout.setTag(chapterDic);
			baselayout.setOrientation(LinearLayout.VERTICAL);
			
			MenuItem menuItem = new MenuItem(context);
			// The left padding is (Depth*10+5) scaled, then truncated to int. For example, Depth 1
			// at ratio 1.5 gives 15*1.5 = 22 px, and the vertical padding is 5*1.5 = 7 px.
			menuItem.setPadding((int)((Integer.parseInt(chapterDic.get("Depth").toString())*10 + 5) * scaledRatio),
						(int)(5 * scaledRatio ), 0, (int)(5 * scaledRatio ));
			menuItem.setTag(chapterDic);
			baselayout.addView( menuItem );
			menuItem.itemText.setText( chapterDic.get("Title").toString() );
			
			// Entries with no children get the leaf icon and a click handler; entries with
			// children get the other icon and stay unclickable here.
			if (chapterDic.get("ChildNumber").toString().equals("0")){
				menuItem.textIcon.setBackgroundDrawable(new BitmapDrawable(bookmark2));
				menuItem.setOnClickListener(new android.view.View.OnClickListener(){                            
					 @Override                           
					 //点击该文本框触发的事件     
					public void onClick(View v) { 
						HashMap<String,Object> hash=(HashMap<String,Object>) v.getTag();
						// "DestinationPage" is 1-based, so "5" becomes jumpPage(4); "Index" is
						// passed through unchanged.
						if(hash.containsKey("DestinationPage")){
							int index=Integer.parseInt(hash.get("DestinationPage").toString())-1;
							Log.d(DEV,"index = "+index);
							Main.controller.jumpPage(index);
						}else{
							Main.controller.jumpPage(Integer.parseInt(hash.get("Index").toString()));
						}
					}                   
				 });
			}else{
				menuItem.textIcon.setBackgroundDrawable(new BitmapDrawable(bookmark1));
			}
			
			ArrayList<Object>  SubChapterkList=(ArrayList<Object>)chapterDic.get("SubChapterkList");
			
			LinearLayout layout=new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			// The sub container is tagged "Sub" and starts hidden.
			layout.setTag("Sub");
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			
			// Every entry in "SubChapterkList" must be a map with "Title", "Depth" and "ChildNumber". A
			// null list or a missing key throws.
			for(int j=0;j<SubChapterkList.size();j++){
				HashMap<String,Object> subChapter=(HashMap<String,Object>) SubChapterkList.get(j);
				// The same variable is reused for each sub-item; the top item was already added to
				// baselayout, so it is not lost.
				menuItem = new MenuItem(context);
				menuItem.setPadding((int)((Integer.parseInt(subChapter.get("Depth").toString())*10 + 5) * scaledRatio),
							(int)(5 * scaledRatio ), 0, (int)(5 * scaledRatio ));
				menuItem.setTag(subChapter);
				layout.addView( menuItem );
				menuItem.itemText.setText( subChapter.get("Title").toString() );
				if (subChapter.get("ChildNumber").toString().equals("0")){
					menuItem.textIcon.setBackgroundDrawable(new BitmapDrawable(bookmark2));
				}else{
					menuItem.textIcon.setBackgroundDrawable(new BitmapDrawable(bookmark1));
				}
				// Every sub-item gets a handler, whatever its "ChildNumber" is, and uses the same
				// page rule as the top item.
				menuItem.setOnClickListener(new android.view.View.OnClickListener(){                            
					 @Override                           
					 //点击该文本框触发的事件     
					public void onClick(View v) { 
						HashMap<String,Object> hash=(HashMap<String,Object>) v.getTag();
						if(hash.containsKey("DestinationPage")){
							int index=Integer.parseInt(hash.get("DestinationPage").toString())-1;
							Log.d(DEV,"index = "+index);
							Main.controller.jumpPage(index);
						}else{
							Main.controller.jumpPage(Integer.parseInt(hash.get("Index").toString()));
						}
					}                   
				 });
			}

			baselayout.addView(layout);
			((LinearLayout.LayoutParams) layout.getLayoutParams()).bottomMargin=-100;
			// GONE means the hidden container takes up no space in the row.
			layout.setVisibility(View.GONE);
			return baselayout;
		}
	}
	
	/**
	 * A horizontal row made of a square icon box, 16 px times the scale and centred vertically,
	 * followed by white single-line text at size 20. Text too long for the row is cut off with an
	 * ellipsis at the end. The icon is drawn as the RelativeLayout's background, which the adapter
	 * sets.
	 */
	private class MenuItem extends LinearLayout{
		
		RelativeLayout textIcon = null;
		TextView itemText = null; 
		
		public MenuItem(Context context) {
			super(context);
			this.setOrientation( LinearLayout.HORIZONTAL  );
			
			textIcon =  new RelativeLayout(context);
			LayoutParams textIconLayoutParams = new LayoutParams(
					(int)(16 * scaledRatio ),
					(int)(16 * scaledRatio ));
			textIconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
			addView(textIcon, textIconLayoutParams ); 
			
			itemText = new TextView(context);
			itemText.setTextSize(20);
			itemText.setTextColor(Color.WHITE);
			itemText.setSingleLine();
			itemText.setEllipsize(TextUtils.TruncateAt.END);
			addView(itemText );
		}
	}
    
}
