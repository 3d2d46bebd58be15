/*
 * Small icon view for a sticky note. It loads the stickyNote or stickyText image for the toolbar
 * button version from the assets. Its size is half the bitmap's pixel size, times a DPI ratio over
 * 10, times a device size factor, and finally times the board scale ratio. reScaling repeats only
 * that last multiplication, so the icon follows the board zoom.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Sticky;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class StickyLittleButton extends RelativeLayout implements ScaleAbleObject{
	final String DEV="StickyLittleButton";
	private int iconSize[]=null;
	private android.widget.RelativeLayout.LayoutParams layout;
	protected HashMap<String, Object> attributeDictionary;
	
	public StickyLittleButton(Context context,String ViewType){
		super(context);
		iconSize=new int[2];
		Bitmap iconBitmap=null;
		// Only the view types "stickyDraw" and "stickyText" load an icon.
		if(ViewType.equals("stickyDraw"))
			iconBitmap = LoadAssetsImage.loadBitmap("objectIcon" + File.separator + 
					"type" + Integer.toString(GlobalSetting.toolBarButtonVersion) + File.separator + "stickyNote.png");
		else if(ViewType.equals("stickyText"))
			iconBitmap = LoadAssetsImage.loadBitmap("objectIcon" + File.separator + 
					"type" + Integer.toString(GlobalSetting.toolBarButtonVersion) + File.separator + "stickyText.png");
		
		setBackground(new BitmapDrawable(null, iconBitmap));
		// A 100-px-wide bitmap with DPI ratio 20 and device size 1 gives 50*20/10*1 = 100. The
		// halving is integer division, so an odd width loses half a pixel.
		iconSize[0]=(int)(((float)(iconBitmap.getWidth()/2)*CheckDeviceLayout.scaledRatioByDpi()/10f)*(float)CheckDeviceLayout.getDeviceSize(context));
		iconSize[1]=(int)(((float)(iconBitmap.getHeight()/2)*CheckDeviceLayout.scaledRatioByDpi()/10f)*(float)CheckDeviceLayout.getDeviceSize(context));
		layout=new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layout.leftMargin=0;
		layout.topMargin=0;
		// The base icon size is kept in iconSize so the zoom can be reapplied without compounding.
		layout.width=(int)(iconSize[0]*Main.controller.motherBoardContainer.getScaleRatio());
		layout.height=(int)(iconSize[1]*Main.controller.motherBoardContainer.getScaleRatio());
		setLayoutParams(layout);
	}
	public void setAttributeDictionary(HashMap<String, Object> dic)
	{
		attributeDictionary=dic;
	}
	
	@Override
	public void reScaling(int width, int height) {
		layout.width=(int)(iconSize[0]*Main.controller.motherBoardContainer.getScaleRatio());
		layout.height=(int)(iconSize[1]*Main.controller.motherBoardContainer.getScaleRatio());
	}
	
}
