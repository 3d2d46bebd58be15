/*
 * Shows one discussion group as a two-by-two grid of text at size 18. Column 0 holds the leader
 * and group labels, and column 1 holds the GroupLeaderName and GroupName values read from the map.
 * Both keys must be present, because a missing key yields null and calling toString on it throws.
 */
package jalsanor.hamastars.ebook.TeachingCloud.View;

import android.content.Context;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.HashMap;

import jalsanor.hamastars.ebook.view.CustomEditText;

public class GroupDiscussDialogView extends GridLayout {
	public String GroupName = "1";
	public CustomEditText leader;
	private int textSize = 18;
	
	public GroupDiscussDialogView(Context context, HashMap<String, Object> group) {
		super(context);		
		
		
		TextView textView = new TextView(context);
		textView.setText("小組長: ");
		
		textView.setTextSize(textSize);
		// spec(0), spec(0) places the view at row 0, column 0. The later specs fill the rest of
		// the grid, with the row first and then the column.
		GridLayout.LayoutParams gridLayoutParams = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(0));
		this.addView(textView, gridLayoutParams);
		
		textView = new TextView(context);
		textView.setText(group.get("GroupLeaderName").toString());
		
		textView.setTextSize(textSize);
		gridLayoutParams = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(1));
		this.addView(textView, gridLayoutParams);
		
		
		
		textView = new TextView(context);
		textView.setText("組別: ");
		
		textView.setTextSize(textSize);
		gridLayoutParams = new GridLayout.LayoutParams(GridLayout.spec(1), GridLayout.spec(0));
		this.addView(textView, gridLayoutParams);
		
		textView = new TextView(context);
		textView.setText(group.get("GroupName").toString());
		
		textView.setTextSize(textSize);
		gridLayoutParams = new GridLayout.LayoutParams(GridLayout.spec(1), GridLayout.spec(1));
		this.addView(textView, gridLayoutParams);
		
	}
		
}
