package jalsanor.hamastars.ebook.MotherBoard.Section;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import jalsanor.hamastars.ebook.InteractionObject.ConnectorObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.Interface.AnimationObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationGroup;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationSet;
import jalsanor.hamastars.ebook.WhiteBoardObject.FlashObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectInterface;
import jalsanor.hamastars.ebook.WhiteBoardObject.WhiteBoardObjectBase;

public class ImageSection  extends Section {
	String DEV = "ImageSection";
	public int page;
	public boolean isPlayingAdditionalFileObject = false;
	public AnimationGroup animationGroup = null;
		
	private boolean beforeWaterMarkOpenDate = false;
	
	private List<InteractionObject> interactionObjectList;
	public List<VideoObjectInterface> VideoObjectListV2;	
	public List<FlashObject> FlashObjectList;
	
	
	private ImageView TrialPicture = null;
	private ImageView CenterTrialPicture = null;
	private TextView centerTextWaterMark = null;

	// Views grouped by their layer index
	public HashMap<Integer, ArrayList<View>> whiteboardObjectLayerDic;
	public ArrayList<Object> whiteBoardObjectList;

	/**
	 * Highest layer index in use; the layer loops run from 0 to layerMax inclusive.
	 */
	int layerMax;
		
	
	/**
	 * True when ID is the From or To end of any connector. ID must not be null.
	 */
	public boolean isPicInConnector(String ID){
		boolean check = false;
		for(int i = 0; i < interactionObjectList.size(); i++){
			if(interactionObjectList.get(i).getFormatterType().equals("Hamastar.AddIns.Whiteboard.ConnectorObjectFormatter")){
				if(ID.equals(((ConnectorObject)interactionObjectList.get(i)).From) ||ID.equals( ((ConnectorObject)interactionObjectList.get(i)).To)){
					check = true;
					break;
				}
				
			}
		}
		return check;
	}
	
	
	/**
	 * Returns the first touch rectangle overlapping the picture's bounds, or null, and copies the
	 * picture's XFileName into that rectangle's attributes. Rect.intersects needs real overlap, so
	 * a rectangle starting exactly at the picture's right edge does not count. All four bound keys
	 * must be present and parse as ints.
	 */
	public InteractiveTouchRectangleObject isPicIntersectInteractTouchObject(HashMap<String,Object> pic){
		int left = Integer.parseInt(pic.get("BoundaryPoint.Bounds.Location.X").toString());
		int top = Integer.parseInt(pic.get("BoundaryPoint.Bounds.Location.Y").toString());
		int right = left + Integer.parseInt(pic.get("BoundaryPoint.Bounds.Size.Width").toString());
		int bottom = top + Integer.parseInt(pic.get("BoundaryPoint.Bounds.Size.Height").toString());
		Rect rect = new Rect(left,top,right,bottom);
		
		for(int i = 0; i < interactionObjectList.size(); i++){
			if(interactionObjectList.get(i).getFormatterType().equals("Hamastar.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter")){
				HashMap<String, Object> temp = ((InteractiveTouchRectangleObject)interactionObjectList.get(i)).attributeDictionary;
				left = Integer.parseInt(temp.get("BoundaryPoint.Bounds.Location.X").toString());
				top = Integer.parseInt(temp.get("BoundaryPoint.Bounds.Location.Y").toString());
				right = left + Integer.parseInt(temp.get("BoundaryPoint.Bounds.Size.Width").toString());
				bottom = top + Integer.parseInt(temp.get("BoundaryPoint.Bounds.Size.Height").toString());
				Rect rect2 = new Rect(left,top,right,bottom);
				
				if(Rect.intersects(rect, rect2)){
					temp.put("XFileName", pic.get("XFileName"));
					return (InteractiveTouchRectangleObject)interactionObjectList.get(i);
				}
				
			}
		}
		return null;
	}
	
	/**
	 * Matches by identity and removes every occurrence, but the view stays attached as a child.
	 * Does nothing when layering is disabled or dic has no LayerIndex.
	 */
	public void removeViewFromLayerDic(Object obj,Object dic){
		if (Config.layerIndexEnable) {
			if(((HashMap<String, Object>)dic)
					.containsKey("LayerIndex")){
				int index = Integer
						.valueOf(((HashMap<String, Object>)dic).get(
								"LayerIndex").toString());
				if (whiteboardObjectLayerDic.containsKey(index)) {
					ArrayList<View> viewList = whiteboardObjectLayerDic.get(index);			
					for(int i=0;i<viewList.size();i++){
						if(viewList.get(i)==obj){
							viewList.remove(i);
							// Step back so the element shifted into slot i is also checked.
							i--;
						}
					}
				}
			}
		}	
	}
	
	/**
	 * With layering enabled the view is only recorded in the map, not added as a child;
	 * adjustLayer attaches it later. A dic without LayerIndex is then ignored altogether.
	 * LayerIndex must parse as an int.
	 */
	public void addViewByLayer(Object obj,Object dic){
		if (Config.layerIndexEnable) {
			if(((HashMap<String, Object>)dic)
					.containsKey("LayerIndex")){
				int index = Integer
						.valueOf(((HashMap<String, Object>)dic).get(
								"LayerIndex").toString());
				if (whiteboardObjectLayerDic.containsKey(index)) {
					whiteboardObjectLayerDic.get(index).add(((View)obj));
				} else {
					whiteboardObjectLayerDic
							.put(index, new ArrayList<View>());
					whiteboardObjectLayerDic.get(index).add(((View)obj));
				}
				if(index>layerMax){
					layerMax=index;
				}	
				
			}
		} else {
			addView(((View)obj));
			// The view is added before the index is read, so a missing LayerIndex becomes the new
			// child count: with 3 children it becomes 4, and that value is written back into dic.
			int index=0;
			if(!((HashMap<String, Object>)dic).containsKey("LayerIndex")){
				((HashMap<String, Object>)dic).put("LayerIndex", this.getChildCount());
				index=this.getChildCount();
			}else{
				index=	Integer
						.valueOf(((HashMap<String, Object>)dic).get(
								"LayerIndex").toString());
			}
		
			if(index>layerMax){
				layerMax=index;
			}	
			if (whiteboardObjectLayerDic.containsKey(index)) {
				whiteboardObjectLayerDic.get(index).add(((View)obj));
			} else {
				whiteboardObjectLayerDic
						.put(index, new ArrayList<View>());
				whiteboardObjectLayerDic.get(index).add(((View)obj));
			}
		
			if(((HashMap<String, Object>)dic).get("Identifier")!=null){
				Log.i("LayerIndex", ((HashMap<String, Object>)dic).get("Identifier")+"  index="+index);
			}
		}	
	}
	
	
	public void bringToFront(View targetView){

		int layerIndexMax=layerMax;
		if (((LayerAbleChangedObject) targetView).getLayerIndex() < layerIndexMax)
			{
				Log.d(DEV, "移到最上層  targetView from "
						+ ((LayerAbleChangedObject) targetView).getLayerIndex() + " to "
						+ (layerIndexMax + 1) );
				((LayerAbleChangedObject) targetView).setLayerIndex(layerIndexMax + 1);
			}
		// layerIndexMax equals layerMax, so this always raises layerMax by one, even when the
		// target was already on top. Without it, updateLayer would not re-add a view at layerMax +
		// 1.
		if(layerMax<layerIndexMax+1){
			layerMax=layerIndexMax + 1;
		}
			
		updateLayer();
	}
    
	/**
	 * Swaps the target with the nearest higher layer. Example: target at 2 and others at 3 and 5
	 * puts the target at 3 and that view at 2. Views above layerMax are never picked, and on a tie
	 * the later child wins because of <=.
	 */
	public void bringForward(View targetView) {
		int largeMin=layerMax;
		View exchangeView=null;
		int targetViewLayer=((LayerAbleChangedObject) targetView).getLayerIndex();
		for (int i = 0; i < this.getChildCount(); i++) {
			View view = this.getChildAt(i);
			if (view != targetView) {
				if (view instanceof LayerAbleChangedObject) {
					if (((LayerAbleChangedObject) view).getLayerIndex() > targetViewLayer && ((LayerAbleChangedObject) view).getLayerIndex()<=largeMin) {
						largeMin = ((LayerAbleChangedObject) view).getLayerIndex();
						exchangeView=view;
						
					}
				}
			}
		}
		if (exchangeView != null) {
			Log.d(DEV, "上移一層  targetView from " + targetViewLayer + " to " +largeMin );
			((LayerAbleChangedObject) exchangeView).setLayerIndex(targetViewLayer);
			((LayerAbleChangedObject) targetView).setLayerIndex(largeMin);												
				
		}
		updateLayer();
	}
	
	/**
	 * Swaps with the nearest lower layer; index 0 counts because the search starts at -1. On a tie
	 * the earlier child wins. If nothing is lower, only updateLayer runs.
	 */
	public void bringBackward(View targetView) {
		int largeMax=-1;
		View exchangeView=null;
		int targetViewLayer=((LayerAbleChangedObject) targetView).getLayerIndex();
		for (int i = 0; i < this.getChildCount(); i++) {
			View view = this.getChildAt(i);
			if (view != targetView) {
				if (view instanceof LayerAbleChangedObject) {
					if (((LayerAbleChangedObject) view).getLayerIndex() < targetViewLayer && ((LayerAbleChangedObject) view).getLayerIndex()>largeMax) {
						largeMax = ((LayerAbleChangedObject) view).getLayerIndex();
						exchangeView=view;
						
					}
				}
			}
		}
		if (exchangeView != null) {
			Log.d(DEV, "下移一層  targetView from " + targetViewLayer + " to " +largeMax );
			((LayerAbleChangedObject) exchangeView).setLayerIndex(targetViewLayer);
			((LayerAbleChangedObject) targetView).setLayerIndex(largeMax);					
		}
			
		updateLayer();
	}
	
	/**
	 * Shifts every other layered view up one so index 0 is free, then puts the target there.
	 * Example: layers 0, 1, 2 with the target at 1 give the others 1 and 3 and the target 0.
	 * layerMax grows by one so the top view is still re-added. A target already at 0 changes
	 * nothing and skips updateLayer.
	 */
	public void bringToBack(View targetView) {
		
				if (((LayerAbleChangedObject) targetView).getLayerIndex() == 0) {
					Log.d(DEV, "已經是最底層");
				} else {
					for (int i = 0; i < this.getChildCount(); i++) {
						View view = this.getChildAt(i);
						if (view != targetView) {
							if (view instanceof LayerAbleChangedObject) {
								((LayerAbleChangedObject) view)
										.setLayerIndex(((LayerAbleChangedObject) view)
												.getLayerIndex() + 1);
							}
						}
					}
					
					Log.d(DEV, "移到最下層  targetView from "
							+ ((LayerAbleChangedObject) targetView).getLayerIndex() + " to "
							+ 0); 
					((LayerAbleChangedObject) targetView).setLayerIndex(0);
					layerMax+=1;
					updateLayer();
		}	
	}
	
    /**
     * Only children implementing LayerAbleChangedObject with an index from 0 to layerMax are put
     * back. Any other child is dropped by removeAllViews, except the trial picture, which is
     * re-added below. Callers that set an index above layerMax must raise layerMax first.
     */
    public void updateLayer(){
		   // Rebuild the layer map from the current children, then re-add them in layer order
		   whiteboardObjectLayerDic.clear();
		   for (int i = 0; i < this.getChildCount(); i++) {
				View view = this.getChildAt(i);
				if (view instanceof LayerAbleChangedObject) {
					int index = ((LayerAbleChangedObject) view).getLayerIndex();
					if (whiteboardObjectLayerDic.containsKey(index)) {
						whiteboardObjectLayerDic.get(index).add(view);
					} else {
						whiteboardObjectLayerDic
								.put(index, new ArrayList<View>());
						whiteboardObjectLayerDic.get(index).add(view);
					}
				}
			}
			
			this.removeAllViews();
			for (int i = 0; i < layerMax + 1; i++) {
				if (whiteboardObjectLayerDic.containsKey(i)) {
					ArrayList<View> list = whiteboardObjectLayerDic.get(i);

					for (int j = 0; j < list.size(); j++) {
						this.addView(list.get(j));
					}

				}
			}
			// Keep the trial watermark on top
			if (TrialPicture != null) {
				if (TrialPicture.getParent() == null) {
					addView(TrialPicture);
				}
				TrialPicture.bringToFront();
			}
			if (TrialPicture != null) {
				// This class only hides the trial picture; nothing here makes it visible again.
				if (!Config.enableWatermark || beforeWaterMarkOpenDate) {
					TrialPicture.setVisibility(View.GONE);
				}
			}
	   
	    }
    
    /**
     * Reorders without detaching: bringing each view to front in ascending layer order leaves the
     * highest layer last. Views with no parent are appended instead.
     */
    public void adjustLayerByBringToFront() {
		if (Config.layerIndexEnable) {
			for (int i = 0; i < layerMax + 1; i++) {
				if (whiteboardObjectLayerDic.containsKey(i)) {
					ArrayList<View> list = (ArrayList<View>) whiteboardObjectLayerDic
							.get(i);

					for (int j = 0; j < list.size(); j++) {
						if (list.get(j).getParent() == null)
							addView((View) list.get(j));
						else {
							list.get(j).bringToFront();
							list.get(j).invalidate();
						}
					}
				}
			}

		}
		// Keep the watermarks on top
		if (TrialPicture != null) {
			if (TrialPicture.getParent() == null) {
				addView(TrialPicture);
			}
			TrialPicture.bringToFront();
		}

		if (TrialPicture != null) {
			if (!Config.enableWatermark || beforeWaterMarkOpenDate) {
				TrialPicture.setVisibility(View.GONE);
			}
		}
		if (CenterTrialPicture != null) {
			if (CenterTrialPicture.getParent() == null) {
				addView(CenterTrialPicture);
			}
			CenterTrialPicture.bringToFront();
		}
		if (CenterTrialPicture != null) {
			if (!Config.getEnableCenterWatermark()) {
				CenterTrialPicture.setVisibility(View.GONE);
			}
		}
		if (centerTextWaterMark != null) {
			if (centerTextWaterMark.getParent() == null) {
				addView(centerTextWaterMark);
			}
			centerTextWaterMark.bringToFront();
		}
	}
    
	public void loadAllFinish() {
		sendFinishHandlerMsg();
	}
    
    /**
     * Unlike updateLayer, this uses the map as it stands instead of rebuilding it from the
     * children, so views recorded only through addViewByLayer get attached here.
     */
    public void adjustLayer(){
		if (Config.layerIndexEnable) {
			Log.d(DEV, "adjustLayer layerMax+1 = " + (layerMax + 1));
			removeAllViews();
			if (whiteboardObjectLayerDic == null )
				Log.d(DEV, "whiteboardObjectLayerDic is null" );

			for (int i = 0; i < layerMax + 1; i++) {
				Log.d(DEV, "i =" + i);
				if (whiteboardObjectLayerDic.containsKey(i)) {
					Log.d(DEV, "whiteboardObjectLayerDic containsKey "+i);
					ArrayList<View> list = whiteboardObjectLayerDic.get(i);
					Log.d(DEV, "list size " + list.size());

					for (int j = 0; j < list.size(); j++) {
						addView(list.get(j));
						Log.d(DEV, "addView " + list.get(j));
					}

				}
			}
			
			for(Integer ky: whiteboardObjectLayerDic.keySet()){	                
                Log.d(DEV, "whiteboardObjectLayerDic ky=>"+ky);
              
            }
		}	
		// Keep the watermarks on top
		if (TrialPicture != null) {
			if (TrialPicture.getParent() == null) {
				addView(TrialPicture);
			}
			TrialPicture.bringToFront();
		}
		if (TrialPicture != null) {
			if (!Config.enableWatermark || beforeWaterMarkOpenDate) {
				TrialPicture.setVisibility(View.GONE);
			}
		}
		if (CenterTrialPicture != null) {
			if (CenterTrialPicture.getParent() == null) {
				addView(CenterTrialPicture);
			}
			CenterTrialPicture.bringToFront();
		}
		if (CenterTrialPicture != null) {
			if (!Config.getEnableCenterWatermark()) {
				CenterTrialPicture.setVisibility(View.GONE);
			}
		}
		if (centerTextWaterMark != null) {
			if (centerTextWaterMark.getParent() == null) {
				addView(centerTextWaterMark);
			}
			centerTextWaterMark.bringToFront();
		}
	}

	@Override
    public void autoPlayMedia(){
		if (VideoObjectListV2 != null) {
            for(VideoObjectInterface videoObject:VideoObjectListV2){
				videoObject.AutoPlay();
			}
        } 	
		if(FlashObjectList!=null){
			for(FlashObject falsh:FlashObjectList){
				falsh.AutoPlay();
			}
			
		} 	
    }

    /**
     * Starts videos only; autoPlayMedia also starts flash objects.
     */
    @Override
    public void autoPlayMovie() {
		if (VideoObjectListV2 != null) {
            for(VideoObjectInterface videoObject:VideoObjectListV2){
				videoObject.AutoPlay();
			}
        }
    }

	/**
	 * A page-wide animation group takes over the reset; per-object reset is used only without one.
	 */
	public void resetAnimation() {
		if (Config.enableAnimation) {
			if (animationGroup != null) {
				animationGroup.reset();
			} else {
				for (int i = 0; i < whiteBoardObjectList.size(); i++) {
					if (whiteBoardObjectList.get(i) instanceof WhiteBoardObjectBase) {
						((WhiteBoardObjectBase) whiteBoardObjectList.get(i))
								.resetAnimation();
					}
				}
			}
		}
	}

		public void deviceShakeBegan() {

			// Errors from one child are swallowed so the rest still start. Unlike playAnimation,
			// this runs even when animation is disabled.
			for (int i = 0; i < this.getChildCount(); i ++) {
				try{
					if(this.getChildAt(i) instanceof AnimationObject)
						((AnimationObject)this.getChildAt(i)).startAnimation("Shake");
				}catch(Exception e) {
					
				}
			}
			
		}

	public void playBlowAnimation() {

		for (int i = 0; i < this.getChildCount(); i ++) {
			try{
				if(this.getChildAt(i) instanceof AnimationObject)
					((AnimationObject)this.getChildAt(i)).startAnimation("Blow");
			}catch(Exception e) {
				
			}
		}
		
	}
    public void playAnimation() {

		if(Config.enableAnimation){
			Log.i(DEV,page+" playAnimation");
	        for (int i = 0; i < this.getChildCount(); i ++) {
	        	try{
					if(this.getChildAt(i) instanceof AnimationObject)
						((AnimationObject)this.getChildAt(i)).startAnimation("Play");
				}catch(Exception e) {
					
				}
			}
    	}
    }

	/**
	 * Plays the first matching set with the skip flag set and advances the played counter by one,
	 * unless its sequence is -1.
	 */
	public void skipAnimationSet(String setIdentifier) {
		if (Config.enableAnimation) {
			if (animationGroup != null) {
				if (animationGroup.animationSetArray != null) {
					for (int i = 0; i < animationGroup.animationSetArray.size(); i++) {
						AnimationSet animationSet = (AnimationSet) animationGroup.animationSetArray
								.get(i);
						if (animationSet.getIdentifier().equals(setIdentifier)) {
							playAnimationWithAnimationSet(animationSet, true,
									null);

							if (animationSet.getSequence() != -1) {
								animationGroup._animationPlayedSequence++;
							}

							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Toggles. A call while a run is active only clears the flag, which ends the waiting loop in
	 * the running thread. Otherwise every open file is closed and the listed identifiers are
	 * opened one at a time, in list order, on a background thread.
	 */
	public void playAdditionalFileObject(ArrayList<String> setIdentifier){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(isPlayingAdditionalFileObject){
					isPlayingAdditionalFileObject = false;
				}else{
					closeAdditionalFileObject();
					isPlayingAdditionalFileObject = true;
					if (whiteBoardObjectList != null &&
							isPlayingAdditionalFileObject) {
						for (int i2 = 0; i2 < setIdentifier.size(); i2++) {
							objectLoop:
							for (int i = 0; i < whiteBoardObjectList.size(); i++) {
								Object object = whiteBoardObjectList.get(i);
								if (object instanceof AdditionalFileObject&&isPlayingAdditionalFileObject) {
									if (((AdditionalFileObject) object).Identifier.equals(setIdentifier.get(i2))&&isPlayingAdditionalFileObject) {
										boolean isShowPlayingState = ((AdditionalFileObject)object).isShowPlayingState;
										((AdditionalFileObject)object).isShowPlayingState = true;
										((AdditionalFileObject)object).openAdditionalFile(false);
										// Wait until the file is closed or playback is stopped
										do {
											if (!((AdditionalFileObject)object).isOpening) {
												((AdditionalFileObject)object).isShowPlayingState = isShowPlayingState;
												// The file closed by itself, so restore the flag and
												// go on with the next identifier.
												break objectLoop;
											}
										} while (isPlayingAdditionalFileObject);
										((AdditionalFileObject)object).closeAdditionalFile(false);
										((AdditionalFileObject)object).isShowPlayingState =isShowPlayingState;
										// Playback was stopped, so the remaining identifiers are
										// not opened.
										return;
									}
									if(!isPlayingAdditionalFileObject)
										return;
								} else if(!isPlayingAdditionalFileObject) {
									return;
								}
							}
						}
					} else {
						isPlayingAdditionalFileObject = false;
					}
				}
			}
		}).start();
	}

	public void closeAdditionalFileObject(){
		if (whiteBoardObjectList != null) {
			for (int i = 0; i < whiteBoardObjectList.size(); i++) {
				Object object = whiteBoardObjectList.get(i);
				if(object instanceof AdditionalFileObject){
					if (((AdditionalFileObject)object).isOpening) {
						((AdditionalFileObject)object).closeAdditionalFile(false);
					}
				}
			}
		}
	}

	 /**
	  * animationGroup must not be null. Returns the playing state of the first set with this
	  * identifier, or false when none matches.
	  */
	 public boolean isAnimationPlaying(String setIdentifier) {
		boolean isPlay = false;
		if (animationGroup.animationSetArray != null) {
			for (int i = 0; i < animationGroup.animationSetArray.size(); i++) {
				AnimationSet animationSet = (AnimationSet) animationGroup.animationSetArray
						.get(i);
				if (animationSet.getIdentifier().equals(setIdentifier)) {
					isPlay = animationSet.isPlaying;
					return isPlay;
				}
			}
		}
		return isPlay;
	 }

	 /**
	  * Only the first set with this identifier is played, and only if it is not already playing.
	  */
	 public void playAnimationSet(String setIdentifier){
        if(Config.enableAnimation){
	    	if(animationGroup != null){
				if(animationGroup.animationSetArray != null){
					Log.i(DEV,page+" animationGroup.animationSetArray size = "+animationGroup.animationSetArray.size());
		           for(int i = 0; i < animationGroup.animationSetArray.size(); i++){
		               AnimationSet animationSet = (AnimationSet)animationGroup.animationSetArray.get(i);
					   Log.d(DEV,"Set Identifier="+animationSet.getIdentifier());
		               if(animationSet.getIdentifier().equals(setIdentifier) && !animationSet.isPlaying){
						    animationSet.isPlaying = true;

					// Skip every earlier set in sequence order before playing this one
                	  for(int sequence = 0; sequence < animationSet.getSequence();sequence ++ )	
                	  {
                		  Log.d("1118","sequence="+sequence);
                		  for(int getseq = 0; getseq < animationGroup.animationSetArray.size(); getseq++){
                			  AnimationSet getsequence = animationGroup.animationSetArray.get(getseq);
      		            
                			   // Only the first set with each earlier sequence number is skipped.
                			   if(getsequence.getSequence()== sequence)
                			   {     
                				   Log.d("1118","skip="+getsequence.getSequence()+ "  "+ getsequence.getIdentifier());
                				   playAnimationWithAnimationSet(getsequence, true, null);
                				   break;
                			   }
                			 	
                		  }
                		 }		  
			     
					playAnimationWithAnimationSet(animationSet, false, null);
					// Records the next sequence to play: a set at sequence 2 leaves 3, and a set
					// at -1 leaves -1.
					animationGroup._animationPlayedSequence = animationSet.getSequence();
				if ( animationSet.getSequence() != -1 )
						animationGroup._animationPlayedSequence ++;
		   	        return;
		            }
	            }
		    }
        }
     }
	}
		
}
