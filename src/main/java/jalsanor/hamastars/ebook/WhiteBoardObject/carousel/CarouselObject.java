package jalsanor.hamastars.ebook.WhiteBoardObject.carousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;

/**
 * The pictures of XFileNameList set round a ring seen from the front (CarouselObjectFormatter):
 * the front one largest, the far ones smaller and behind. A horizontal drag turns the ring, and on
 * release it settles on the nearest picture.
 */
public class CarouselObject extends RelativeLayout implements ScaleAbleObject, ReleaseAbleObject, WhiteboardObject{
	protected HashMap<String, Object> attributeDictionary;
	public RelativeLayout.LayoutParams layoutParams;
	public ImageSection imageSection;
	private double scaleX, scaleY, scaleW, scaleH;
	private final List<ImageView> items = new ArrayList<ImageView>();
	private double angle = 0;
	private float lastX;

	public CarouselObject(Context context){
		super(context);
	}

	public void setImageSection(ImageSection imageSection){
		this.imageSection = imageSection;
	}

	public void setAttributeDictionary(HashMap<String, Object> dic){
		attributeDictionary = dic;
	}

	@SuppressWarnings("unchecked")
	public void intital(int parentW, int parentH){
		double targetW = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		double targetH = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) / targetW;
		scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) / targetH;
		scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / targetW;
		scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / targetH;
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		List<Object> names = (List<Object>) attributeDictionary.get("XFileNameList");
		if (names != null) {
			for (Object entry : names) {
				// an entry is the file name, or the image's attributes when picture-scroll detail is on
				String name = entry instanceof HashMap ? ((HashMap<String, Object>) entry).get("XFileName").toString() : entry.toString();
				Bitmap bitmap = Main.loader.LoadImage(name);
				if (bitmap == null) continue;
				ImageView item = new ImageView(getContext());
				item.setScaleType(ImageView.ScaleType.FIT_CENTER);
				item.setImageBitmap(bitmap);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				addView(item, params);
				items.add(item);
			}
		}
		reScaling(parentW, parentH);
	}

	@Override
	public void reScaling(int width, int height){
		layoutParams.leftMargin = (int) (width * scaleX);
		layoutParams.topMargin = (int) (height * scaleY);
		layoutParams.width = (int) (width * scaleW);
		layoutParams.height = (int) (height * scaleH);
		setLayoutParams(layoutParams);
		for (ImageView item : items) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) item.getLayoutParams();
			params.width = layoutParams.width / 2;
			params.height = layoutParams.height * 3 / 4;
			item.setLayoutParams(params);
		}
		arrange();
	}

	/** Places each picture by its angle on the ring: sideways by sine, nearer (larger, in front) by cosine. */
	private void arrange(){
		int n = items.size();
		float radius = layoutParams.width / 4f;
		for (int i = 0; i < n; i++) {
			double theta = angle + 2 * Math.PI * i / n;
			float depth = (float) ((Math.cos(theta) + 1) / 2);
			ImageView item = items.get(i);
			item.setTranslationX((float) (Math.sin(theta) * radius));
			item.setScaleX(0.5f + 0.5f * depth);
			item.setScaleY(0.5f + 0.5f * depth);
			item.setAlpha(0.4f + 0.6f * depth);
			item.setZ(depth);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		if (items.isEmpty()) return super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// a drag across the whole width turns the ring half round
			angle += (event.getX() - lastX) / layoutParams.width * Math.PI;
			lastX = event.getX();
			arrange();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			double step = 2 * Math.PI / items.size();
			angle = Math.round(angle / step) * step;
			arrange();
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		return true;
	}

	@Override
	public void release(){
		removeAllViews();
		items.clear();
	}

	@Override
	public String getIdentifier(){
		return attributeDictionary.get("Identifier").toString();
	}

	@Override
	public int getLayerIndex(){
		return attributeDictionary.containsKey("LayerIndex") ? Integer.parseInt(attributeDictionary.get("LayerIndex").toString()) : 0;
	}
}
