/*
 * Manages one sticky note on a page as a sized RelativeLayout that holds a drawing child or a text
 * child. The caller builds it with a pixel size, gives it the note's attribute map, then calls
 * initial. initial picks the child from the map's StickyViewType or, for a new note, from the
 * controller's current touch state, and records the chosen type in the map. setImageSection,
 * reScaling, release and getNeedAsk then pass their work to the child that was created.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Sticky;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * 負責管理DrawView,TextView
 *
 */
public class StickyView extends RelativeLayout {
	final String DEV="StickyView";
	public RelativeLayout.LayoutParams layout;
	private Context context;
	private StickyDrawView stickyDrawView;
	private StickyTextView stickyTextView;	
	/**
	 * Shared with the child view. initial reads and writes StickyViewType here, so this map must
	 * be set before initial runs.
	 */
	protected HashMap<String, Object> attributeDictionary;
	/**
	 * Null until initial runs. It then holds "stickyDraw" or "stickyText", or stays null if the
	 * touch state matched neither.
	 */
	private String ViewType = null;
	
	public StickyView(Context context,int theWidth,int theHeight) {
		super(context);
		this.context = context;
		// The fill-parent values are replaced at once by the requested size, placed at the
		// parent's top-left corner.
		layout = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layout.width = theWidth;
		layout.height = theHeight;
		layout.topMargin = 0;
		layout.leftMargin = 0;
		setLayoutParams(layout);
		
	}
	
	// 為不同子元件設定attribute
	public void setAttributeDictionary(HashMap<String, Object> dic) {
		attributeDictionary = dic;			
	}
	
	public void setImageSection(ImageSection imageSection){
		// Only children that initial has already created receive the section, so this call only
		// has an effect after initial.
		if(stickyDrawView != null){
			stickyDrawView.setImageSection(imageSection);
		}
		if(stickyTextView != null){
			stickyTextView.setImageSection(imageSection);
		}
		
	}
	
	
	/**
	 * 依屬性字典裡的StickyViewType對應產生draw或text的View
	 */
	public void initial(int thePageWidth, int thePageHeight) {
		String functionName = "initial";
		ViewType = (String)attributeDictionary.get("StickyViewType");

		DebugMessage.informationLog(DEV, functionName, "enter initialFromDic");
		// No saved type means a new note, so the type comes from the active touch state instead of
		// the map.
		if(ViewType == null){
			DebugMessage.informationLog(DEV, functionName, "load StickyViewType from Main.controller.currentTouchState");
			if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.stickyDraw){
				stickyDrawView = new StickyDrawView(context);				
				stickyDrawView.setAttributeDictionary(attributeDictionary);
				ViewType = "stickyDraw";
				// Writing the type back makes a later rebuild from the same map take the
				// saved-type branch, which restores content through initialFromDic.
				attributeDictionary.put("StickyViewType",ViewType);
				
				addView(stickyDrawView);
				
				setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("sticky.png")));
			}else if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.stickyText){
				stickyTextView = new StickyTextView(context);
				
				stickyTextView.setAttributeDictionary(attributeDictionary);
				
				stickyTextView.initial();
				ViewType = "stickyText";
				attributeDictionary.put("StickyViewType",ViewType);
				addView(stickyTextView);
				
				setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("stickytext.png")));
			}else{
				DebugMessage.informationLog(DEV, functionName, "initial() - other");
			}
		}else{		
			DebugMessage.informationLog(DEV, functionName, "load StickyViewType from dic");
			// A saved type other than these two leaves the view with no child and no background.
			if(ViewType.equals("stickyDraw")){			
				stickyDrawView = new StickyDrawView(context);
				
				stickyDrawView.setAttributeDictionary(attributeDictionary);
				
				stickyDrawView.initialFromDic();
				
				addView(stickyDrawView);
				
				setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("sticky.png")));
			}else if(ViewType.equals("stickyText")){
				stickyTextView = new StickyTextView(context);
				
				stickyTextView.setAttributeDictionary(attributeDictionary);
				
				stickyTextView.initialFromDic();
				addView(stickyTextView);
				
				setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("stickytext.png")));
			}
		}
		
	}
	
	/**
     * 調整此view的大小
     * @param w to width
     * @param h to height
     *
     */
	public void reScaling(int w, int h,boolean viewChangeByRate) {
		// Changes the params object installed by the constructor. The drawing child is checked
		// first, so only one child is rescaled.
		layout.width = w;
        layout.height = h;   
        if(stickyDrawView != null){ 
        	stickyDrawView.reScaling(w,h,viewChangeByRate);  	
        }else if(stickyTextView != null){ 
        	stickyTextView.reScaling(w,h); 
        }
		
	}
	
	/**
	 * 釋放子View
	 */
	public void release(){		
		if(stickyDrawView != null){
			stickyDrawView.release();
			stickyDrawView = null;
		}else if(stickyTextView != null){
			stickyTextView.release();
		}
	}
	
	public String getViewType(){
		return ViewType;
	}

	public boolean getNeedAsk(){
		// Calling equals on the constant keeps a null ViewType from throwing. A missing or unknown
		// type returns false.
		if("stickyText".equals(ViewType)){
			return stickyTextView.getNeedAsk();
		}else if("stickyDraw".equals(ViewType)){
			return stickyDrawView.getNeedAsk();
		}else
			return false;
	}
}
