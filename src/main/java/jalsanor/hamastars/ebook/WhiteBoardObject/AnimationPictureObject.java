/*
 * Places one picture on a whiteboard page, either an animated GIF or a still image, with its
 * position and size given as fractions of the page. setAttributeDictionary must supply the
 * attribute map before intital stores the parent size and runs parseXml. parseXml turns the
 * boundary rectangle into ratios of the design size, sizes the view, writes per-step ratios onto
 * each animation entry and loads the picture. reScaling later multiplies those ratios by a new
 * parent size, and release tears down the GIF view.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ant.liao.GifView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.AnimationObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Utility;

public class AnimationPictureObject extends WhiteBoardObjectBase implements ScaleAbleObject,ReleaseAbleObject,AnimationObject{
	protected HashMap<String, Object> attributeDictionary;
	private List<HashMap<String, Object>> animationList;
	private HashMap<String, Object> animationListAttribute;

	public int parentWidth = 0;
	public int parentHeight = 0;
	public RelativeLayout.LayoutParams layoutParams;
	private GifView gifView;
	private FrameLayout.LayoutParams gifViewLayoutParams;
	private double scaleX,scaleY,scaleW,scaleH;	
	private Context context;
	private Utility utility;
	public AnimationPictureObject(Context context){
		super(context);
		this.context = context;
		this.utility = new Utility();
	}
	
	public void intital(int parentW,int parentH){
		parentWidth = parentW;
		parentHeight = parentH;
		parseXml();
	}
		
	public void setAttributeDictionary(HashMap<String, Object> dic){
		attributeDictionary = dic;
	}
	
	public void parseXml(){
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		animationListAttribute = (HashMap<String, Object>) attributeDictionary.get("animationListAttribute");
		animationList = (List<HashMap<String, Object>>) attributeDictionary.get("animationList");
		double BoundaryPointX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString());
		double BoundaryPointY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString());
		double BoundaryPointW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString());
		double BoundaryPointH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString());
		double InitialTargetW = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		double InitialTargetH = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		// The ratios are taken against the design page size; for example X 100 on a 1000-wide
		// design page gives scaleX 0.1, so a 2000-pixel parent puts the left margin at 200.
		this.scaleX = BoundaryPointX/InitialTargetW;
		this.scaleY = BoundaryPointY/InitialTargetH;
		this.scaleW = BoundaryPointW/InitialTargetW;
		this.scaleH = BoundaryPointH/InitialTargetH;
		
		layoutParams.leftMargin = (int)(parentWidth*scaleX);
		layoutParams.topMargin = (int)(parentHeight*scaleY);		
		layoutParams.width = (int)(parentWidth*scaleW);
		layoutParams.height = (int)(parentHeight*scaleH);
		this.setLayoutParams(layoutParams);
		
		if (animationList!= null&&animationList.size()>0){
			for(int x=0;x<animationList.size();x++){
				HashMap<String, Object> animation = animationList.get(x);
				double pointAndroidX = Double.parseDouble(animation.get("X").toString());
				// Each animation step's rectangle is stored on its own map as ratios, with the
				// position measured from this object's top-left corner rather than the page's, so
				// the values can be multiplied by any page size.
				animation.put("scaleX", (pointAndroidX - BoundaryPointX)/InitialTargetW);
				double pointAndroidY = Double.parseDouble(animation.get("Y").toString());
				animation.put("scaleY", (pointAndroidY - BoundaryPointY)/InitialTargetH);
				double pointAndroidW = Double.parseDouble(animation.get("Width").toString());
				animation.put("scaleW", pointAndroidW/InitialTargetW);
				double pointAndroidH = Double.parseDouble(animation.get("Height").toString());
				animation.put("scaleH", pointAndroidH/InitialTargetH);
			}
		}
		// The extension is the text after the last dot, and the comparison is case-sensitive, so
		// only a lower-case "gif" name takes the GifView path.
		String extensionName1 = attributeDictionary.get("XFileName").toString().substring(attributeDictionary.get("XFileName").toString().lastIndexOf(".")+1, attributeDictionary.get("XFileName").toString().length());
		if(attributeDictionary.get("XFileName").toString()!=null&&!attributeDictionary.get("XFileName").toString().equals("")&&extensionName1.equals("gif")){
			byte[] inputByte = null;
			// A single bundled book without expansion files is read from the app's assets.
			// Otherwise the file is read from the book's resource folder under the same name with
			// its extension swapped for .dat, for example pic.gif read as pic.dat.
			if(Config.resourceIsSingleBook && (!Config.apkExpansionFilesEnable)){
				try {
					InputStream inputStream=Config.assetManager.open(
							Config.singleBookRootPath + "Resource/" + attributeDictionary.get("XFileName").toString());
					inputByte = utility.getBytesFromInputStream(inputStream);
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				String filePath = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + attributeDictionary.get("XFileName").toString();
				String extensionName = "dat";
				filePath = filePath.substring(0, filePath.lastIndexOf(".")) + "." + extensionName;
				File gifFile = new File(filePath);
				inputByte = utility.getBytesFromFile(gifFile);
			}
			// If no bytes could be read, the still image is set as the background instead and the
			// method returns early, so parentParams and setAttributes are not set on this path.
			if(inputByte==null){
				setBackgroundDrawable(new BitmapDrawable(Main.loader.LoadImage(attributeDictionary.get("XFileName").toString())));
				return;
			}
			gifView = new GifView(context);
			// The GIF view is sized to fill the whole object and added as a child; reScaling later
			// resizes the first child with these same params.
			gifViewLayoutParams = new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height);
			gifView.setLayoutParams(gifViewLayoutParams);
			gifView.setGifImage(inputByte);
			gifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
			this.addView(gifView,gifViewLayoutParams);
		}else{
			this.setBackgroundDrawable(new BitmapDrawable(
					Main.loader.LoadImage(attributeDictionary.get("XFileName").toString())));
		}

		parentParams = new FrameLayout.LayoutParams(parentWidth, parentHeight);
		this.setAttributes(attributeDictionary);
		
	}
	
	@Override
	public void reScaling(int width,int height){
		// The ratios saved by parseXml are multiplied by the new parent size, for example scaleW
		// 0.25 with width 800 gives 200 pixels; the ratios themselves never change, so repeated
		// calls don't compound.
		layoutParams.leftMargin = (int)(width*scaleX);
		layoutParams.topMargin = (int)(height*scaleY);
		layoutParams.width = (int)(width*scaleW);
		layoutParams.height = (int)(height*scaleH);
		
		if(gifView != null){
			gifViewLayoutParams.width = layoutParams.width;
			gifViewLayoutParams.height = layoutParams.height;
		}
		
		this.parentWidth = width;
		this.parentHeight = height;
		parentParams.width = width;
		parentParams.height = height;
		utility.reScaling(width, height);
		if(gifView != null){
			// The updated GIF params are set again on the first child so that its size follows the
			// new layout.
			this.getChildAt(0).setLayoutParams(gifViewLayoutParams);
		}
	}	
	
	@Override
	public void release(){
		// Children are removed before the GIF view is destroyed and set to null, so a second call
		// skips the destroy.
		this.removeAllViews();
		if(gifView != null){
			gifView.destroy();
			gifView = null;
		}
		utility.release();
	}

	@Override
	public void startAnimation(String Mode){
		super.startAnimation(Mode);		
	}
	
	@Override
	public void startGroupAnimation(String groupID){

	}
	
	@Override
	public void stopAnimation(){
		
	}
}
