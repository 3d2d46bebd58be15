/*
 * Feeds a list with one row per top-level bookmark map. Each row is a vertical layout holding an
 * indented title, followed by a hidden container with one row per sub-chapter. Every map carries
 * "Title", "Depth" and "ChildNumber", and top-level maps also carry "SubChapterkList". Each view
 * is tagged with its own map, so the click handlers read the target page from the clicked view.
 * The page comes from "DestinationPage", which is 1-based, or otherwise from "Index", and is
 * passed to Main.controller.jumpPage. getView builds new views on every call and never reuses
 * convertView.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class PDFMarkAdapter extends BaseAdapter {

	final  String DEV="PDFMarkAdapter";
	int count=0;
	public ArrayList<Object> BookmarkList ;
	Context context;
	HashMap<String,Object> data ;
	/**
	 * bookmark1 is the icon for entries that have children; bookmark2 is the icon for entries
	 * whose "ChildNumber" is "0".
	 */
	Bitmap bookmark1;
	Bitmap bookmark2;
	public PDFMarkAdapter(final Context c,ArrayList<Object> BookmarkList ){
		this.context=c;	
		this.BookmarkList=BookmarkList;
		this.bookmark1=LoadAssetsImage.loadBitmap("switch/bookmark1.png");
		this.bookmark2=LoadAssetsImage.loadBitmap("switch/bookmark2.png");
	}
	@Override
	public int getCount() {
		return BookmarkList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// No item or id comes through the adapter; the row's map is reached through the view tags
		// instead.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		HashMap<String,Object> chapterDic=(HashMap<String,Object>)BookmarkList.get(position);		
		// A null entry in the list yields a null row view.
		if (chapterDic==null){
			return null;
		} else{
			LinearLayout baselayout=new LinearLayout(context);
			baselayout.setTag(chapterDic);
			baselayout.setOrientation(LinearLayout.VERTICAL);
			TextView tv2 =new TextView(context);
			tv2.setText(chapterDic.get("Title").toString());
			tv2.setTextSize(20);
			// The left indent grows with depth. For example, Depth "2" gives 2*20+10 = 50 px, with
			// 15 px above and below.
			tv2.setPadding((Integer.parseInt(chapterDic.get("Depth").toString()))*20+10, 15, 0, 15);
			tv2.setTextColor(Color.WHITE);	
			tv2.setTag(chapterDic);
			tv2.setSingleLine();
			tv2.setEllipsize(TextUtils.TruncateAt.END);
			// Only top-level entries with no children get a click handler; a chapter with
			// sub-chapters gets no handler here.
			if (chapterDic.get("ChildNumber").toString().equals("0")){
				tv2.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(bookmark2), null, null, null);
				tv2.setOnClickListener(new android.view.View.OnClickListener(){                            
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
				tv2.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(bookmark1), null, null, null);
			}
			// This must be a non-null list, or the size() call in the loop below throws.
			ArrayList<Object>  SubChapterkList=(ArrayList<Object>)chapterDic.get("SubChapterkList");
			
			
			LinearLayout layout=new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			// The container is tagged "Sub" and starts hidden, so each row first shows only its
			// title.
			layout.setTag("Sub");
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

			for(int j=0;j<SubChapterkList.size();j++){
				HashMap<String,Object> subChapter=(HashMap<String,Object>) SubChapterkList.get(j);
				TextView tv =new TextView(context);
				tv.setTextSize(20);
				tv.setText(subChapter.get("Title").toString());
				// Sub-rows use the same indent formula as the top row, driven by each
				// sub-chapter's own "Depth".
				tv.setPadding((Integer.parseInt(subChapter.get("Depth").toString()))*20+10, 15, 0, 15);
				tv.setTextColor(Color.WHITE);
				tv.setSingleLine();
				tv.setEllipsize(TextUtils.TruncateAt.END);
				layout.addView(tv);
				tv.setTag(subChapter);
				if (subChapter.get("ChildNumber").toString().equals("0")){
					tv.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(bookmark2), null, null, null);
				}else{
					tv.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(bookmark1), null, null, null);
				}
				// Every sub-row is clickable, whatever its "ChildNumber" is, and it uses the same
				// page rule as the top row.
				tv.setOnClickListener(new android.view.View.OnClickListener(){                            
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

			baselayout.addView(tv2);
			baselayout.addView(layout);
			((LinearLayout.LayoutParams) layout.getLayoutParams()).bottomMargin=-100;
			// GONE means the hidden container takes up no space in the row.
			layout.setVisibility(View.GONE);
			return baselayout;
		}
	}
}
