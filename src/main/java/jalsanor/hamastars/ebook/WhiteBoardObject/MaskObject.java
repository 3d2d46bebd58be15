/*
 * Covers a rectangular region of a page with a colored panel carrying a small icon, which the user
 * taps to uncover what lies beneath. parseXml positions the panel and icon as fractions of the
 * initial target size; when Visible is 1 it adds the icon and click handling, and otherwise the
 * panel is transparent. A tap hides both views, disables the tapped view and, while screen sync is
 * on in a sending or observable state, broadcasts page, identifier and TAP. startSync replays a
 * received tap, and restore shows the mask again.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class MaskObject extends RelativeLayout implements ScaleAbleObject,SyncAbleObject,WhiteboardObject{

	protected HashMap<String, Object> attributeDictionary;
	protected HashMap<String, Object> userCreateObjectAttributeDictionary;
	public RelativeLayout.LayoutParams layoutParams;
	private RelativeLayout.LayoutParams ImageParams;
	/**
	 * Icon size in pixels at parse time; parseXml turns it into fractions of the parent size so
	 * that reScaling can resize the icon along with the page.
	 */
	private int ImageWidth=47;
	private int ImageHeight=33;
	private ImageView maskImage;
	/**
	 * 1 when the mask starts shown, and set to 0 by a tap; restore passes it straight to
	 * setVisibility, where 0 is View.VISIBLE.
	 */
	private int Visible;
	private int BrushColor;

	private double scaleX;
	private double scaleY;
	private double scaleW;
	private double scaleH;
	private double ImagescaleW;
	private double ImagescaleH;
	public int parentWidth=0;
	public int parentHeight=0;
	private String identifier;
	public int page;

	public MaskObject(Context context) {
		super(context);
		this.context =context ;
		maskObject=this;
	}
	public void setUserCreateObjectDictionaryArray(HashMap<String, Object> dic){
		this.userCreateObjectAttributeDictionary = dic;
	}
	
	public void setAttributeDictionary(HashMap<String, Object> dic){
		this.attributeDictionary = dic;
	}
	
	public void intital(int parentW,int parentH){
		this.parentWidth = parentW;
		this.parentHeight = parentH;
		parseXml();
	}
	public void parseXml() {
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);	
		ImageParams = new RelativeLayout.LayoutParams(ImageWidth,ImageHeight);	
		if(Config.useSAXPaser){
			scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())
					/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())
					/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
			scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())
					/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())
					/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
			ImagescaleW=(double) ImageWidth/parentWidth;
			ImagescaleH=(double) ImageHeight/parentHeight;
		}
		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin = (int) (parentHeight * scaleY);
		layoutParams.width  = (int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);
		// At parse time the icon is scaled from the parent, as in reScaling. For example, a 940
		// wide parent times 0.05 gives 47.
		ImageParams.width = (int) (parentWidth * ImagescaleW);
		ImageParams.height = (int) (parentHeight * ImagescaleH);
		if(Config.useSAXPaser){
			Visible=Integer.valueOf(attributeDictionary.get("Visible").toString()).intValue();
			BrushColor=Integer.valueOf(attributeDictionary.get("BrushColor").toString()).intValue();
			Visible=Integer.valueOf(attributeDictionary.get("Visible").toString()).intValue();
			if(attributeDictionary.containsKey("Identifier"))
				identifier=attributeDictionary.get("Identifier").toString();
			// Only a visible mask gets the icon and the click handling; the panel and the icon
			// share one listener, so a tap on either one hides both.
			if(Visible==1){
				maskImage = new ImageView(context);
				this.maskImage.setLayoutParams(ImageParams);
				maskImage.setImageBitmap(LoadAssetsImage.loadBitmap("mask.png"));
				maskImage.setOnClickListener(onClickListener);
				this.setOnClickListener(onClickListener);
				this.setBackgroundColor(BrushColor);
				this.addView(maskImage);
			}else{
				this.setBackgroundColor(Color.TRANSPARENT);
			}
		}else{
			// Without the SAX parser the background is a bitmap loaded at the computed layout
			// size.
			this.setBackgroundDrawable(new BitmapDrawable(Main.loader.LoadImage(Main.bookXmlDecoder.getWhiteboardObjectXFileName(),
					layoutParams.width,
					layoutParams.height)));
		}
		
		this.setLayoutParams(layoutParams);
	}
	
	
	@Override
	public void reScaling(int width, int height) {
		// Updates the held params objects in place; no setLayoutParams call follows, so the new
		// values apply when the views are next laid out.
		layoutParams.leftMargin = (int) (width * scaleX);
		layoutParams.topMargin = (int) (height * scaleY);
		layoutParams.width=(int) (width * scaleW);
		layoutParams.height=(int) (height * scaleH);
		ImageParams.width=(int) (width * ImagescaleW);
		ImageParams.height=(int) (height * ImagescaleH);
	}
	/**
	 * Hides the panel and the icon together whichever one was tapped, but disables only the view
	 * passed in.
	 */
	private OnClickListener onClickListener =new OnClickListener(){
		@Override
		public void onClick(View v) {
			Visible=0;
			maskObject.setVisibility(View.INVISIBLE);
			maskImage.setVisibility(View.INVISIBLE);
			v.setEnabled(false);
			sendBookSyncMessage("TAP");
		}
	};
	/**
	 * Makes the panel visible and re-enables both views so that the mask can be tapped again.
	 */
	public void restore(){
		maskObject.setVisibility(View.VISIBLE);
		if(maskImage!=null)
			maskImage.setVisibility(Visible);
		this.setEnabled(true);
		if(maskImage!=null)
			maskImage.setEnabled(true);
	}

	public HashMap<String, Object>  getAttribute(){
		return this.userCreateObjectAttributeDictionary;
	}
	Context context;
	private MaskObject maskObject;
	public void release() {
		if(maskImage!=null)
			maskImage.setBackgroundResource(0);
	}
	@Override
	public void sendBookSyncMessage(String params) {
		// Sends only when sync is enabled and this device is the sender or is observable; for
		// example, page 3 with identifier m1 sends 3,m1,TAP.
		if(Config.screenSynchronousEnable){
			if(GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender|| 
					GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable){
				/*
				 * Action for Sender
				 * Page, Identifier, TYPE
				 */
				Main.controller.sendBookSyncMessage(page+","+identifier+","+params);
			}
		}
	}
	@Override
	public void startSync(String params) {
		// A received TAP runs the click handler on the icon and then on the panel, so both end up
		// disabled as after a local tap; any other params value is ignored.
		if(params.equals("TAP")){
			onClickListener.onClick(maskImage);
			onClickListener.onClick(MaskObject.this);
		}
	}
	@Override
	public String getIdentifier() {
		return identifier;
	}
	@Override
	public int getLayerIndex() {
		return attributeDictionary.containsKey("LayerIndex")?Integer.parseInt(attributeDictionary.get("LayerIndex").toString()):0;
	}
	
}
