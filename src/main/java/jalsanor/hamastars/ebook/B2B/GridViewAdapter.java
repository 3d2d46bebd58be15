/*
 * Adapts categoryList into grid cells. Each cell is a FrameLayout that centres a vertical
 * LinearLayout holding a cover ImageView and, optionally, a one-line category name. Covers are
 * requested from BitmapManager.INSTANCE at the cell width and the height left after the name. Set
 * categoryList, setHolderWidth and setHolderHeight before the grid builds views, because width and
 * height start at 0.
 */
package jalsanor.hamastars.ebook.B2B;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.B2B.Database.B2BCategoryData;

public class GridViewAdapter extends BaseAdapter {
	public ArrayList<B2BCategoryData> categoryList;
	public ArrayList<HashMap<String, String>> list;
	boolean mBusy;
	private boolean isShowText;
	private Context context;
	private int width;
	private int height;
	private boolean isTable = true;

	private final String DEV = "GridViewAdapter";

	public GridViewAdapter(Context _context,boolean showText,boolean isTablet) {
		context = _context;
		isShowText = showText;
		isTable = isTablet;
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid instead of an exception.
		if (categoryList != null) {
			return categoryList.size();
		} else {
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
		ViewHolder holder;
		int iconHeight = height;

		// Cell size is fixed when a view is created. Recycled views keep their original width and
		// height, so later size changes affect only new cells.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = new FrameLayout(context);

			holder.layout = new LinearLayout(context);
			holder.layout.setOrientation(LinearLayout.VERTICAL);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			((FrameLayout) convertView).addView(holder.layout, layoutParams);

			holder.image = new ImageView(context);
			holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.layout.addView(holder.image);

			convertView.setLayoutParams(new AbsListView.LayoutParams(width, height));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A name is shown only when showText was requested and the category's Show value is not
		// "N". The TextView is created on first need and reused; when it is not wanted it is set
		// to GONE so it takes no space.
		if (isShowText && !categoryList.get(position).getShow().equals("N")) {
			if (holder.text != null) {
				holder.text.setVisibility(View.VISIBLE);
				holder.text.setText(categoryList.get(position).getName());
				LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.text.setGravity(Gravity.CENTER);
				holder.text.setLayoutParams(txtParams);
				
			} else {
				holder.text = new TextView(context);
				holder.text.setMaxLines(1);
				holder.text.setTextSize(isTable ? 18:13.5f);
				holder.text.setTextColor(Color.BLACK);
				holder.text.setText(categoryList.get(position).getName());
				holder.text.setEllipsize(TextUtils.TruncateAt.END);
				LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.text.setGravity(Gravity.CENTER);
				holder.text.setLayoutParams(txtParams);
				holder.layout.addView(holder.text);
			}
			// The text is measured unconstrained so its height can be subtracted from the image
			// area. Example: a cell height of 200 with text measuring 30 loads the cover at width
			// by 170.
			holder.text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			iconHeight -= holder.text.getMeasuredHeight();
		} else if (holder.text != null) {
			holder.text.setVisibility(View.GONE);
		}

		// An empty cover URL skips the load entirely.
		if (!categoryList.get(position).getCoverURL().equals("")) {
			BitmapManager.INSTANCE.loadBitmap(categoryList.get(position).getCoverURL(),
					holder.image, width, iconHeight, context, false, false);
		}

		return convertView;
	}

	protected static class ViewHolder {
		LinearLayout layout;
		ImageView image;
		TextView text;
	}

	protected void setFlagBusy(boolean b) {
		mBusy = b;
	}

	public void setHolderWidth(int width){
		this.width = width;
	}
	
	public void setHolderHeight(int height){
		this.height = height;
	}
}
