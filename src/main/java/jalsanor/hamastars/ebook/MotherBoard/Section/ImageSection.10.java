package jalsanor.hamastars.ebook.MotherBoard.Section;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject.PictureObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion.RQSendObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion.TextViewObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectInterface;
import jalsanor.hamastars.ebook.WhiteBoardObject.affect.AffectObject;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * 
 * 處理單頁行為<br>
 *
 */

public class ImageSection extends Section{

	
	
	String DEV = "ImageSection";
	public ImageSectionDrawView imageSectionDrawView;
	public RelativeLayout layoutForRectAdjustmentPoint=null;
	private ImageView [] rectAdjustmentPoints=null;
	private Context context;
	public List<HashMap<String ,Object>> whiteboardObjectDictionaryArray;
	public List<UserCreateObject> userCreateObjectList;
	public List<TextViewObject> TextViewObjectList;
	public List<PictureObject> PictureObjectList;
	public List<VideoObjectInterface > VideoObjectListV2;
	private List<AffectObject> affectObjectList;
	private List<InteractionObject> interactionObjectList;
	public LinearImageSection linearLayout;
	public String identifier;
	public int page;
	public ArrayList<Object> whiteBoardObjectList;
	
	
	/**
	 * The hint is updated only while touch hints are enabled and the book is being edited.
	 * Otherwise it keeps its current text and visibility.
	 */
	public void changeHintText(){
		if(Config.touchHintEnable && GlobalSetting.isEditBook ){
			AlphaAnimation animation = null; 
			boolean needAnimate=false;
			if(Main.controller.currentTouchState==GlobalSetting.CurrentTouchState.draw||
				Main.controller.currentTouchState==GlobalSetting.CurrentTouchState.erase||
				Main.controller.currentTouchState==GlobalSetting.CurrentTouchState.stickyDraw||
				Main.controller.currentTouchState==GlobalSetting.CurrentTouchState.stickyText||
				Main.controller.currentTouchState==GlobalSetting.CurrentTouchState.webSearch){
				// these states show no hint
			}else if(Main.controller.currentTouchState==GlobalSetting.CurrentTouchState.importPic){
				
				needAnimate=true;
				Main.controller.touchStateHint.setText("點擊畫面選擇圖片來源");
			}else if(Main.controller.currentTouchState==GlobalSetting.CurrentTouchState.rotation){
				
				
				needAnimate=true;
				Main.controller.touchStateHint.setText("點擊畫面插入360度圖片旋轉");
			}else if(Main.controller.currentTouchState==GlobalSetting.CurrentTouchState.picturescroll){
				
				needAnimate=true;
				Main.controller.touchStateHint.setText("點擊畫面插入動態播放");
			}else if(Main.controller.currentTouchState==GlobalSetting.CurrentTouchState.editText){
				
				needAnimate=true;
				Main.controller.touchStateHint.setText("點擊畫面插入文字方塊");
			}
			
			
				if(needAnimate){
					// Pulses the hint between 10% and full opacity, 700 ms each way, so a full
					// cycle takes 1.4 s. It repeats until clearAnimation().
					animation = new AlphaAnimation(0.1f, 1.0f); 
		            animation.setDuration(700); 
		            animation.setRepeatCount(Animation.INFINITE); 
		            animation.setRepeatMode(Animation.REVERSE);
		            Main.controller.touchStateHint.setAnimation(animation); 
		            animation.start(); 
		            Main.controller.touchStateHint.setVisibility(View.VISIBLE);
				}else{
					 // Any touch state other than the four insert states hides the hint, including
					 // states not named above.
					 Main.controller.touchStateHint.clearAnimation();
					Main.controller.touchStateHint.setVisibility(View.GONE);
				}	
		}
	}

	
	
	//=====Draw===============================================
	public void setPath(Path linePath){
		imageSectionDrawView.setPath(linePath);
	}
	public void clearLinePath(){
		imageSectionDrawView.clearLinePath();
	}
	public void drawEraseSection(Rect rect){
		Log.d(DEV,"drawEraseSection");
		if(imageSectionDrawView!=null){
			
			imageSectionDrawView.eraseSection(rect);
		}
		
	}
	public void drawEditTextSection(Rect rect){
		imageSectionDrawView.eraseSection(rect);
	}
	public void drawScreenshotSection(Rect rect){
		// Handle size in pixels, scaled by screen density. Tablets use 28, 42 from high or 56 from
		// xhigh. Other platforms also reach 112 from xxhigh.
		int rectAdjustmentBounding=28;
		
		if(Config.platForm==GlobalSetting.PlatForm.Tablet){
			
			if(Config.device_screenLayoutDpiType>=DisplayMetrics.DENSITY_XHIGH){
			rectAdjustmentBounding=rectAdjustmentBounding*2;
			}
			else if(Config.device_screenLayoutDpiType>=DisplayMetrics.DENSITY_HIGH){
				rectAdjustmentBounding=(int)(rectAdjustmentBounding*1.5);
			}
		}
		else{
			if(Config.device_screenLayoutDpiType>=DisplayMetrics.DENSITY_XXHIGH){
				rectAdjustmentBounding=rectAdjustmentBounding*4;
			}
			else if(Config.device_screenLayoutDpiType>=DisplayMetrics.DENSITY_XHIGH){
				rectAdjustmentBounding=rectAdjustmentBounding*2;
			}else if(Config.device_screenLayoutDpiType>=DisplayMetrics.DENSITY_HIGH){
				
				rectAdjustmentBounding=(int)(rectAdjustmentBounding*1.5);
			}
		}
		
		// the layout extends half a point beyond each side of the rect
		int layoutPositionWidth=rect.width()+rectAdjustmentBounding;
		int layoutPositionHeight=rect.height()+rectAdjustmentBounding;
			
		RelativeLayout.LayoutParams layoutRectAdjustmentPointsParams=
				new RelativeLayout.LayoutParams(layoutPositionWidth, layoutPositionHeight); 
		// Shifting left and top by half a handle centres the corner handles on the rect's corners.
		// For example, a 100x60 rect at (200,300) with 56-pixel handles gives a 156x116 layout at
		// (172,272).
		layoutRectAdjustmentPointsParams.leftMargin =rect.left - rectAdjustmentBounding/2;
		layoutRectAdjustmentPointsParams.topMargin = rect.top -rectAdjustmentBounding/2;
		layoutRectAdjustmentPointsParams.rightMargin =-rectAdjustmentBounding/2;
		layoutRectAdjustmentPointsParams.bottomMargin =-rectAdjustmentBounding/2;
		
		layoutForRectAdjustmentPoint.setLayoutParams(layoutRectAdjustmentPointsParams);
		
		RelativeLayout.LayoutParams pointRectAdjustmentParams
		=new RelativeLayout.LayoutParams(rectAdjustmentBounding,rectAdjustmentBounding); 
		// The eight handles are indexed clockwise-by-row: 0 to 2 along the top, 3 and 4 at the
		// middle of the left and right edges, 5 to 7 along the bottom. Index 0 keeps zero margins,
		// so it sits at the top-left. rectAdjustmentPoints must hold at least eight views.
		rectAdjustmentPoints[0].setLayoutParams(pointRectAdjustmentParams);
		//====================pointRectAdjustment 1==============
		pointRectAdjustmentParams
		=new RelativeLayout.LayoutParams(rectAdjustmentBounding,rectAdjustmentBounding); 
		// Centres the handle horizontally. With a 156-wide layout and a 56 handle, the offset is
		// (156-56)/2 = 50.
		pointRectAdjustmentParams.leftMargin=(layoutPositionWidth-rectAdjustmentBounding)/2;
		rectAdjustmentPoints[1].setLayoutParams(pointRectAdjustmentParams);
		//====================pointRectAdjustment 2==============
		pointRectAdjustmentParams
		=new RelativeLayout.LayoutParams(rectAdjustmentBounding,rectAdjustmentBounding); 
		pointRectAdjustmentParams.leftMargin=(layoutPositionWidth-rectAdjustmentBounding);
		rectAdjustmentPoints[2].setLayoutParams(pointRectAdjustmentParams);
		//====================pointRectAdjustment 3==============
		pointRectAdjustmentParams
		=new RelativeLayout.LayoutParams(rectAdjustmentBounding,rectAdjustmentBounding); 
		// Centres the handle vertically. With a 116-high layout and a 56 handle, the offset is
		// (116-56)/2 = 30.
		pointRectAdjustmentParams.topMargin=(layoutPositionHeight-rectAdjustmentBounding)/2;
		rectAdjustmentPoints[3].setLayoutParams(pointRectAdjustmentParams);
		//====================pointRectAdjustment 4==============
		pointRectAdjustmentParams
		=new RelativeLayout.LayoutParams(rectAdjustmentBounding,rectAdjustmentBounding); 
		pointRectAdjustmentParams.leftMargin=(layoutPositionWidth-rectAdjustmentBounding);
		pointRectAdjustmentParams.topMargin=(layoutPositionHeight-rectAdjustmentBounding)/2;
		rectAdjustmentPoints[4].setLayoutParams(pointRectAdjustmentParams);
		//====================pointRectAdjustment 5==============
		pointRectAdjustmentParams
		=new RelativeLayout.LayoutParams(rectAdjustmentBounding,rectAdjustmentBounding); 
		pointRectAdjustmentParams.topMargin=(layoutPositionHeight-rectAdjustmentBounding);
		rectAdjustmentPoints[5].setLayoutParams(pointRectAdjustmentParams);
		//====================pointRectAdjustment 6==============
		pointRectAdjustmentParams
		=new RelativeLayout.LayoutParams(rectAdjustmentBounding,rectAdjustmentBounding); 
		pointRectAdjustmentParams.leftMargin=(layoutPositionWidth-rectAdjustmentBounding)/2;
		pointRectAdjustmentParams.topMargin=(layoutPositionHeight-rectAdjustmentBounding);
		rectAdjustmentPoints[6].setLayoutParams(pointRectAdjustmentParams);
		//====================pointRectAdjustment 7==============
		pointRectAdjustmentParams
		=new RelativeLayout.LayoutParams(rectAdjustmentBounding,rectAdjustmentBounding); 
		pointRectAdjustmentParams.leftMargin=(layoutPositionWidth-rectAdjustmentBounding);
		pointRectAdjustmentParams.topMargin=(layoutPositionHeight-rectAdjustmentBounding);
		rectAdjustmentPoints[7].setLayoutParams(pointRectAdjustmentParams);
		
		layoutForRectAdjustmentPoint.setVisibility(View.VISIBLE);
		
		
		
		imageSectionDrawView.eraseSection(rect);
	}
	/**
	 * Runs each user-created object's hitTest against the erase rect, in both lists. erase() then
	 * acts only on objects whose shouldDelete() is true.
	 */
	public void prePareErase(Rect rect) {
		for(UserCreateObject userCreateObject : userCreateObjectList)
		{		
			userCreateObject.hitTest(rect);
		}
		
		if(whiteBoardObjectList!=null){
			for(int i=0;i<whiteBoardObjectList.size();i++)
			{
				if(whiteBoardObjectList.get(i) instanceof UserCreateObject){
					UserCreateObject userCreateObject= (UserCreateObject)whiteBoardObjectList.get(i);	
					userCreateObject.hitTest(rect);
				}
			}
		}
		
	}
	/**
	 * Holds the last object found with shouldDelete() true across both lists in erase().
	 */
	private UserCreateObject erase;
	public void erase() {
		
		int shouldEraseCount=0;
		for(UserCreateObject userCreateObject : userCreateObjectList)
		{		
			if(userCreateObject.shouldDelete()){
				erase = userCreateObject;
				shouldEraseCount++;
			}
		}
		if(whiteBoardObjectList!=null){
			for(int i=0;i<whiteBoardObjectList.size();i++)
			{
				if(whiteBoardObjectList.get(i) instanceof UserCreateObject){
					UserCreateObject userCreateObject= (UserCreateObject)whiteBoardObjectList.get(i);	
					if(userCreateObject.shouldDelete()){
						erase = userCreateObject;
						shouldEraseCount++;
					}
				}
			}
		}
		
		
		// Any positive count shows one confirmation dialog covering every marked object in both
		// lists. Yes deletes them all and No unmarks them all.
		if(shouldEraseCount >0){
			AlertMessage alertMessage
			=Main.controller.alertMessage;
			// A single AlertMessage is shared through Main.controller. It is created here only
			// when none exists yet.
			if(alertMessage==null){
				alertMessage = new	AlertMessage(context);
				Main.controller.alertMessage=alertMessage;
			}
			alertMessage.setTitle(Config.StringsDic.get("eraseMsg"));
			alertMessage.createAlertDialog();
			alertMessage.getAlertDialog().setCancelable(false);
			alertMessage.getAlertDialog().setPositiveButton(Config.StringsDic.get("yesMsg"),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					
					deleteAll();
					try{
						Main.controller.alertMessage.release();
					}catch(Exception ex){}
					// Deletion runs before the page notes are sent, so the synced page and the
					// gallery image no longer contain the erased objects. Notes are sent only when
					// screen sync is enabled and this device is the sender or is observable.
					if(Config.screenSynchronousEnable && 
							(GlobalSetting.screenSynState==GlobalSetting.ScreenSynState.screenSynStateSender ||
							GlobalSetting.screenSynObserveState==GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)){
						sendSinglePageNote();
					}
					updateGalleryImageByNotes();
					
				}
			});
			alertMessage.getAlertDialog().setNegativeButton(Config.StringsDic.get("noMsg"),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					cancleDeleteAll();
					Main.controller.alertMessage.release();
				}
			});
			
			alertMessage.getAlertDialog().show();
		}
		else if(shouldEraseCount==1)
		{
			if(erase.deleteAsk()){
				AlertMessage alertMessage
				=Main.controller.alertMessage;
				if(alertMessage==null){
					alertMessage = new	AlertMessage(context);
					Main.controller.alertMessage = alertMessage;
				}
				alertMessage.setTitle(Config.StringsDic.get("eraseMsg"));
				alertMessage.createAlertDialog();
				AlertDialog.Builder alert = alertMessage.getAlertDialog();
				alertMessage.getAlertDialog().setCancelable(false);
				alert.setPositiveButton(Config.StringsDic.get("yesMsg"),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						delete(erase);
						Main.controller.alertMessage.release();
						if(Config.screenSynchronousEnable && 
								(GlobalSetting.screenSynState==GlobalSetting.ScreenSynState.screenSynStateSender ||
								GlobalSetting.screenSynObserveState==GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)){
							
							sendSinglePageNote();
						}
						updateGalleryImageByNotes();
					}
				});
				alert.setNegativeButton(Config.StringsDic.get("noMsg"),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						canaleDelete(erase);
						Main.controller.alertMessage.release();
					}
				});
				alert.show();
			}else{
				delete(erase);
				if(Config.screenSynchronousEnable && 
						(GlobalSetting.screenSynState==GlobalSetting.ScreenSynState.screenSynStateSender ||
						GlobalSetting.screenSynObserveState==GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)){
					sendSinglePageNote();
				}
				updateGalleryImageByNotes();
			}
		}
		// show() does not block, so the touch state and erase button are reset right away, before
		// the user answers the dialog.
		Utility.clearBookTouchState();
		Main.controller.buttonController.eraseButton.changeToUnPressedImage();
	}
	/**
	 * Removes the view, records the deletion, drops the object from userCreateObjectList and from
	 * the first dictionary entry with the same Identifier, then calls erase(). It does not touch
	 * whiteBoardObjectList.
	 */
	public void delete(UserCreateObject 	userCreateObject	)
	{
		Log.d(DEV,"刪除被橡皮擦清除的物件");
		removeView((View)userCreateObject);
		// Only sticky and brush formatter types send a record. Sticky objects whose StickyViewType
		// is "stickyText" are sent as TextSticky, and other sticky objects as Sticky.
		if(Config.TinCanRecode&&!FliperBookCase.IsGoEzB_BookCase)
		{
			if(userCreateObject.getAttribute().containsKey("FormatterType"))
			{
				if(userCreateObject.getAttribute().get("FormatterType").equals("Hamastar.AddIns.Whiteboard.StickyObjectFormatter"))
				{
					if(userCreateObject.getAttribute().get("StickyViewType").equals("stickyText"))
					{
						upLoadTinCanRecode("Delete","TextSticky",Main.controller.CurrentSlice,1);
					}
					else
					{
						upLoadTinCanRecode("Delete","Sticky",Main.controller.CurrentSlice,2);
					}
				}
				else if(userCreateObject.getAttribute().get("FormatterType").equals("Hamastar.AddIns.Whiteboard.BrushObjectFormatter"))
				{
					upLoadTinCanRecode("Delete","Brush",Main.controller.CurrentSlice,3);
				}
			}
			
		}
		
			// Stops at the first equal entry, so deleteUnsavedUserCreateObject runs at most once
			// per call.
			for(int i = 0 ; i<Main.controller.unsavedExternalUserCreateObjectList.size() ; i++){
				if(Main.controller.unsavedExternalUserCreateObjectList.get(i).equals(userCreateObject)){
					Main.controller.deleteUnsavedUserCreateObject(userCreateObject);
					break;
				}
			}
	
		// The object is queued here even if it was never in userCreateObjectList.
		Main.controller.shouldBeDeletedUserCreateObjectList.add(userCreateObject);
		if(userCreateObjectList.contains(userCreateObject)){
			userCreateObjectList.remove(userCreateObject);
		}
					
		if(whiteboardObjectDictionaryArray!=null){
			for(int j = 0 ; j<whiteboardObjectDictionaryArray.size(); j++)
			{		
				String identifier=null;
				if(whiteboardObjectDictionaryArray.get(j).containsKey("Identifier")){
					identifier=whiteboardObjectDictionaryArray.get(j).get("Identifier").toString();
				}
				if(identifier!=null){
					if(identifier.equals(userCreateObject.getIdentifier())){
						// Only the first entry whose Identifier matches is removed. The break also
						// avoids reading past the shifted index.
						whiteboardObjectDictionaryArray.remove(j);
						break;
					}
				}
			}
		}
			// Any exception from the object's own erase() is discarded. The view and list
			// bookkeeping above have already happened by then.
			try{	
				userCreateObject.erase();
			}catch(Exception ex){
				
			}
		
	}
	public void canaleDelete(UserCreateObject 	userCreateObject	)
	{
		
			userCreateObject.cancleDelete();
		
	}
	public void deleteAll()
	{
		Log.d(DEV,"刪除所有的物件");
		for(int i=0;i<userCreateObjectList.size();i++)
		{		
			if(userCreateObjectList.get(i).shouldDelete()){
				delete(userCreateObjectList.get(i));
				// delete() removes the object from userCreateObjectList, which shifts the next
				// element into index i, so i steps back to test that element. For example, with
				// [A, B] and A marked, the list becomes [B] and i returns to 0 to check B.
				i--;
			}
		}
		
		if(whiteBoardObjectList!=null){
			for(int i=0;i<whiteBoardObjectList.size();i++)
			{
				if(whiteBoardObjectList.get(i) instanceof UserCreateObject){
					UserCreateObject userCreateObject = (UserCreateObject)whiteBoardObjectList.get(i);
					if(userCreateObject.shouldDelete()){
						removeView((View)userCreateObject);
						delete(userCreateObject);
						if(whiteboardObjectDictionaryArray!=null){
							for(int j = 0 ; j<whiteboardObjectDictionaryArray.size(); j++)
							{		
								String identifier=null;
								if(whiteboardObjectDictionaryArray.get(j).containsKey("Identifier")){
									identifier=whiteboardObjectDictionaryArray.get(j).get("Identifier").toString();
								}
								if(identifier!=null){
									if(identifier.equals(userCreateObject.getIdentifier())){
										whiteboardObjectDictionaryArray.remove(j);
										break;
									}
								}
							}
						}
						// delete() leaves whiteBoardObjectList untouched, so the entry is removed
						// here and i steps back because the next element has moved into index i.
						whiteBoardObjectList.remove(i);
						i--;
					
						try{
							userCreateObject.erase();
						}catch(Exception ex){							
						}
						
					}			
				}
			}
		}
	}
	public void cancleDeleteAll()
	{
		// Only objects marked for deletion are unmarked. Unmarked ones are left as they are.
		for(UserCreateObject userCreateObject : userCreateObjectList)
		{		
			if(userCreateObject.shouldDelete()){
				userCreateObject.cancleDelete();
			}
		}
		
		if(whiteBoardObjectList!=null){
			for(int i=0;i<whiteBoardObjectList.size();i++)
			{
				if(whiteBoardObjectList.get(i) instanceof UserCreateObject){
					UserCreateObject userCreateObject= (UserCreateObject)whiteBoardObjectList.get(i);	
					if(userCreateObject.shouldDelete()){
						userCreateObject.cancleDelete();
					}			
				}
			}
		}
	}
	
	
	
	public void bringPictureObjectToFront(){
		// bringToFront is called in list order, so the last PictureObject in the list ends up on
		// top.
		for(PictureObject pObj : PictureObjectList){
			pObj.bringToFront();
		}
	}
	
	
	
	
	public void switchLanguage() 
	{
		// Language switching happens only when Config.imageViewPlusScrollView is set. Otherwise
		// this method does nothing.
		if(Config.imageViewPlusScrollView){
			
			linearLayout.switchLanguage();
			for(int i=0;i<TextViewObjectList.size();i++){
				TextViewObjectList.get(i).switchLanguage();
			}
			// RQSendObject views are found by scanning the direct children of this section, not a
			// separate list.
			for(int i=0;i<getChildCount();i++)
			{
				if(getChildAt(i) instanceof RQSendObject)
				{
					((RQSendObject)getChildAt(i)).updateLanguageText();
				}
			}
		}
	}
	
	@Override
	public void syncWhiteBoradObject(String identifier,String params){
		Log.d(DEV,"syncWhiteBoradObject "+params);
		// Each object is tried separately so that one failing object does not stop the rest. Every
		// object whose identifier matches receives params, not only the first.
		for(int i=0;i<whiteBoardObjectList.size();i++){
			try{
				if(whiteBoardObjectList.get(i) instanceof SyncAbleObject)	{
					
					if(((SyncAbleObject)whiteBoardObjectList.get(i)).getIdentifier().equals(identifier)){
						((SyncAbleObject)whiteBoardObjectList.get(i)).startSync(params);
					}
				}
			}catch(Exception ex){
				Log.e(DEV,ex.toString());
				
			}
		}
		for(int i=0;i<interactionObjectList.size();i++){
			try{
				if(interactionObjectList.get(i) instanceof SyncAbleObject)	{
					
					if(((SyncAbleObject)interactionObjectList.get(i)).getIdentifier().equals(identifier)){
						((SyncAbleObject)interactionObjectList.get(i)).startSync(params);
					}
				}
			}catch(Exception ex){
				Log.e(DEV,ex.toString());
				
			}
		}
	}
	public void syncPowerCamVideo(String params){
		// Only videos that report isPowerCam() receive params.
		for(int i=0;i<VideoObjectListV2.size();i++){
			VideoObjectInterface videoObject= VideoObjectListV2.get(i);
			if(videoObject.isPowerCam())
			{
				videoObject.startSync(params);				
			}
		}
	}
	
	
	
	public int getPageAffectCount(){
		// The affect table is keyed by the page number as a string. For example, page 12 is looked
		// up as "12".
		return  Main.controller.affectTable.getThisPageAffectCount(String.valueOf(page));
	}
	public int getCurrentSelectedAffectObjectCount(){
		int count=0;
		Iterator<AffectObject> it =affectObjectList.iterator();
		while(it.hasNext()){
			AffectObject affectObject=it.next();
			if(affectObject.isSelected){
				count++;
			}
		}
		return count;
	}
}
