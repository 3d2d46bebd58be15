package jalsanor.hamastars.ebook.imagepicker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The picker grid's adapter. In multiple pick mode it keeps the chosen pictures in the order they
 * were chosen (up to maxSelectionNumber) and marks each chosen cell with its number in that order.
 */
public class GalleryAdapter extends BaseAdapter {

    private Context context;
    private ImageLoader imageLoader;
    private ArrayList<CustomGallery> data = new ArrayList<CustomGallery>();
    /** positions in data, in the order chosen */
    private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
    private boolean isMultiplePick = false;
    private int maxSelectionNumber = Integer.MAX_VALUE;

    public GalleryAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    public void setMultiplePick(boolean isMultiplePick) {
        this.isMultiplePick = isMultiplePick;
    }

    public void setMaxSelectionNumber(int maxSelectionNumber) {
        this.maxSelectionNumber = maxSelectionNumber;
    }

    public void addAll(ArrayList<CustomGallery> files) {
        data.addAll(files);
        notifyDataSetChanged();
    }

    /**
     * Chooses the picture at position, or un-chooses it when already chosen. Returns true only
     * when it became chosen; a full selection leaves it unchosen.
     */
    public boolean changeSelection(int position) {
        Integer key = position;
        boolean selected = false;
        if (selectedPositions.contains(key)) {
            selectedPositions.remove(key);
        } else if (selectedPositions.size() < maxSelectionNumber) {
            selectedPositions.add(key);
            selected = true;
        }
        notifyDataSetChanged();
        return selected;
    }

    /**
     * Swaps two places of the selection order.
     */
    public void changeSort(int from, int to) {
        Collections.swap(selectedPositions, from, to);
        notifyDataSetChanged();
    }

    public ArrayList<CustomGallery> getSelected() {
        ArrayList<CustomGallery> selected = new ArrayList<CustomGallery>();
        for (Integer position : selectedPositions)
            selected.add(data.get(position));
        return selected;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CustomGallery getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout cell = (FrameLayout) convertView;
        if (cell == null) {
            cell = new FrameLayout(context);
            // Square cells as wide as the grid's columns.
            int size = parent instanceof GridView && parent.getWidth() > 0
                    ? parent.getWidth() / Math.max(1, ((GridView) parent).getNumColumns())
                    : AbsListView.LayoutParams.WRAP_CONTENT;
            cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            ImageView thumbnail = new ImageView(context);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(thumbnail, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            TextView order = new TextView(context);
            order.setTextColor(Color.WHITE);
            order.setTextSize(20);
            order.setGravity(Gravity.CENTER);
            order.setBackgroundColor(Color.argb(120, 0, 0, 255));
            cell.addView(order, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        ImageView thumbnail = (ImageView) cell.getChildAt(0);
        TextView order = (TextView) cell.getChildAt(1);
        imageLoader.displayImage("file://" + data.get(position).sdcardPath, thumbnail);

        int index = selectedPositions.indexOf(position);
        if (isMultiplePick && index >= 0) {
            order.setText(String.valueOf(index + 1));
            order.setVisibility(View.VISIBLE);
        } else {
            order.setVisibility(View.GONE);
        }
        return cell;
    }
}
