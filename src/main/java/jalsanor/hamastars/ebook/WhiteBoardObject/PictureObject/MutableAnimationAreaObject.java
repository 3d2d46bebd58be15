package jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;

/**
 * An area of the page (MutableAnimationAreaObjectFormatter) that shows its
 * MutableAnimationPictureObject children, clipped to the area. Each child is a PictureObject placed
 * in page coordinates and plays its own animation sets.
 */
public class MutableAnimationAreaObject extends RelativeLayout implements ScaleAbleObject, ReleaseAbleObject, WhiteboardObject{
	protected HashMap<String, Object> attributeDictionary;
	public RelativeLayout.LayoutParams layoutParams;
	private double scaleX, scaleY, scaleW, scaleH;
	private final List<PictureObject> pictureObjectList = new ArrayList<PictureObject>();

	public MutableAnimationAreaObject(Context context){
		super(context);
	}

	public void setAttributeDictionary(HashMap<String, Object> dic){
		attributeDictionary = dic;
	}

	@SuppressWarnings("unchecked")
	public void intital(int parentW, int parentH){
		double targetW = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		double targetH = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		double x = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString());
		double y = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString());
		scaleX = x / targetW;
		scaleY = y / targetH;
		scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / targetW;
		scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / targetH;
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setBounds(parentW, parentH);
		setLayoutParams(layoutParams);

		List<HashMap<String, Object>> children = (List<HashMap<String, Object>>) attributeDictionary.get("MutableAnimationPictureObjectArray");
		if (children == null) return;
		for (HashMap<String, Object> child : children) {
			child.putIfAbsent("InitialTargetSize.Width", attributeDictionary.get("InitialTargetSize.Width"));
			child.putIfAbsent("InitialTargetSize.Height", attributeDictionary.get("InitialTargetSize.Height"));
			PictureObject picture = new PictureObject(getContext());
			// children are placed on the page; inside the area their origin moves by the area's
			picture.setOutXY(-x, -y);
			picture.setAttributeDictionary(child);
			picture.intital(parentW, parentH);
			if (picture.getBackground() != null) {
				addView(picture);
				pictureObjectList.add(picture);
			}
		}
	}

	private void setBounds(int width, int height){
		layoutParams.leftMargin = (int) (width * scaleX);
		layoutParams.topMargin = (int) (height * scaleY);
		layoutParams.width = (int) (width * scaleW);
		layoutParams.height = (int) (height * scaleH);
	}

	@Override
	public void reScaling(int width, int height){
		setBounds(width, height);
		setLayoutParams(layoutParams);
		for (PictureObject picture : pictureObjectList) {
			picture.reScaling(width, height);
		}
	}

	@Override
	public void release(){
		for (PictureObject picture : pictureObjectList) {
			picture.release();
		}
		pictureObjectList.clear();
		removeAllViews();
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
