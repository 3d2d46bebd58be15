/*
 * Hosts one book page as a RelativeLayout. initial builds an image, flash or video section from
 * the section dictionary according to its formatter type string, places the board at the bounds
 * given in the data, and adds a full-size touch layer on top that plays the page narration. Most
 * other methods forward to the section, and many cast it to ImageSection only when the type string
 * names the image formatter, so those calls do nothing for other section types. reScaling resizes
 * the board and passes the new size on to every ScaleAbleObject child, the controller's
 * full-screen view and the bookmark badge. For drag-and-drop procedure slices, dispatchDraw also
 * draws an overlay of guide lines, saved connections and translucent snapshots, using state held
 * on Main.controller.
 */
package jalsanor.hamastars.ebook.MotherBoard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ant.liao.GifView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.EventFunction.GestureEventFunction;
import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.GroupQuestion.InteractiveTouchRectangleAlphaObject;
import jalsanor.hamastars.ebook.InteractionObject.AnimationGroupPlayerObject;
import jalsanor.hamastars.ebook.InteractionObject.ConnectorObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.FlashSection;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.MotherBoard.Section.Section;
import jalsanor.hamastars.ebook.MotherBoard.Section.VideoSection;
import jalsanor.hamastars.ebook.Record.RecordData;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollLoopingObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollNormalObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollPagingObject;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class MotherBoard extends RelativeLayout{
	
	/**
	 * Log tag used by the Log calls in this class; a few calls pass other literal tags instead.
	 */
	String DEV = "MotherBoard";
	
	/**
	 * Bounds source read by loadBoundary when Config.useSAXPaser is set, so it must be assigned
	 * before loadBoundary runs in that mode.
	 */
	private HashMap<String,Object> motherboardDictionary;
	
	/**
	 * Formatter type of the section. It is assigned only in the one-section branch of initial. The
	 * image-loading methods test it for null, but most other methods call equals on it directly
	 * and need it set.
	 */
	public String sectionSliceType;
	/**
	 * Procedure slice formatter type. It is read in initial but never assigned in this class, so
	 * the caller must set it before initial runs.
	 */
	public String procdureSliceType;
	
	/**
	 * Board bounds in the book's own units. loadBoundary fills them from the data and shifts X and
	 * Y by 2.
	 */
	public int originX;
	public int originY;
	public int originW;
	public int originH;
	
	public Section section;
	
	int page;
	/**
	 * Set by setHalfPage when the board fills only one half of a double-page container.
	 */
	public boolean isHalfPage = false;
	
	/**
	 * Saved connections for drag-and-drop pages. Each key is an order-independent pair of
	 * identifiers, and each value is "from_to", which dispatchDraw splits on the underscore.
	 */
	private HashMap<String,String> drawLineRelativeHashMap;
	
	/**
	 * Guide paths exist only on drag-and-drop procedure slices, because initial creates them only
	 * there. setLinePath fills them and dispatchDraw draws them.
	 */
	public Path connectLine;
	public Path verticalLine;
	public Path horizontalLine;
	public RelativeLayout.LayoutParams layoutParams;
	public Paint paint ;
	public Paint connectLinePaint;
	/**
	 * Handed to ImageSection at construction, so it must be assigned before initial to reach the
	 * section. Reassigning it later does not update the section.
	 */
	public Handler loadBackgroundFinishHandler;
	private ImageView bookMarkImage;
	private RelativeLayout.LayoutParams bookMarkImageParams;
	/**
	 * Set by release so that dispatchDraw stops drawing once the section has been dropped.
	 */
	private boolean isReleased = false;
	private Context context;
	public MotherBoard(Context context) {
		super(context);
		this.context = context;
		// Disabling clipping lets children and overlay drawing extend past this view's bounds and
		// padding.
		setClipChildren(false);
		setClipToPadding(false);
	}
	int containerWidth,containerHeight;
	/**
	 * The section dictionary's FormatterType picks the section class. When that key is missing,
	 * toString throws, the NullPointerException is caught and logged, and section stays null.
	 * Bounds are then loaded, drag-and-drop paths are created, the bookmark is added if saved, and
	 * the touch layer is added last so it sits above the others.
	 */
	public void initial(int containerWidth, int containerHeight 
						, HashMap<String,Object> motherBoardDic, HashMap<String,Object> sectionDic
						, List<HashMap<String,Object>> interactionObjectDicArr, List<HashMap<String,Object>> whiteBoardObjectDicArr
						, List<HashMap<String,Object>> userCreateObjectDicArr,HashMap<String,Object> textPositionDictionaryArrayAttribute
						, HashMap<String,RecordData> recordDictionary
						, ArrayList<Object> interactionObjectGroupList,int page) {
		this.containerWidth = containerWidth;
		this.containerHeight = containerHeight;
		this.page = page;
		if(Config.isOnlyOneSection){
			try{
				this.sectionSliceType  = sectionDic.get("FormatterType").toString();
				// For the image formatter, the section also gets the object lists, record data,
				// this board and the page number, so it can load its interactive and whiteboard
				// content.
				if(sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter"))
				{
					this.section = new ImageSection(context,sectionDic, interactionObjectDicArr, whiteBoardObjectDicArr, userCreateObjectDicArr,
							textPositionDictionaryArrayAttribute, recordDictionary,this,interactionObjectGroupList,page, loadBackgroundFinishHandler);
				}else if(sectionSliceType.equals("Hamastar.AddIns.Motherboard.FlashSectionObjectFormatter"))
				{
					this.section = new FlashSection(context,sectionDic);
				}
				else if(sectionSliceType.equals("Hamastar.AddIns.Motherboard.VideoSectionObjectFormatter"))
				{
					this.section = new VideoSection(context,sectionDic);
				}
				this.addView(section);
			}catch (NullPointerException e){
				Log.e(DEV, "e="+e.toString());
			}
			
		}
		
		// Must be stored before loadBoundary, which reads the bounds keys from this dictionary
		// when the SAX parser is in use.
		this.motherboardDictionary = motherBoardDic;
		loadBoundary();
		
		if(Main.controller.playMode == GlobalSetting.PlayMode.doublePage
				||Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam){
			int halfWidth = containerWidth / 2;
		}
		// Drag-and-drop slices need the three guide paths before setLinePath or dispatchDraw touch
		// them. On other slice types they stay null.
		if(procdureSliceType.equals("Hamastar.Project.MouseDragDropProcedureSliceFormatter") ){
			verticalLine = new Path();
			horizontalLine = new Path();
			connectLine = new Path();
		}
		// The bookmark badge is added before the touch layer, so the touch layer stays above it.
		if(Main.bookSettingController.isBookMarkPageExist(page)){
			addBookMarkPage();
		}
		
		
		// The page number is stored as the view's tag so the listener can read it back as an
		// Integer. For example, a board built with page 7 sets CurrentSlice to 7 on touch.
		touchPlayMediaLayout =  new RelativeLayout(context);
		touchPlayMediaLayout.setTag(page);
		
		this.addView(touchPlayMediaLayout,new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		
		
		  // Touching the page plays its narration
		  touchPlayMediaLayout.setOnTouchListener(new OnTouchListener() {
   			public boolean onTouch(View v, MotionEvent event)
	    	{	 
   				int viewpage = (Integer)v.getTag();
   				Main.controller.CurrentSlice = viewpage;
   				
    			Log.d(DEV,"播第 "+ viewpage+" 頁旁白");
    			// Narration plays only while the controller is in the play state. The highlight at
    			// the touch point is applied in every state, but only for image sections.
    			if(Main.controller.playState == GlobalSetting.PlayState.play){
    				Main.controller.playSound(viewpage,false);
    			}
    			 if(section instanceof ImageSection){
    				 ((ImageSection)section).setHighlight(event.getX(), event.getY());
    			 }
    			 
    			 // Returning false leaves the event unconsumed, so views beneath this full-size
    			 // layer can still handle the same touch.
    			 return false;
	    	}
	    });

	}
	public RelativeLayout touchPlayMediaLayout=null;
	/**
	 * This and the following loaders act only for image sections and are no-ops for flash and
	 * video sections.
	 */
	public void initialWhiteBoardObjectTextView(){
		if(sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter")){
			((ImageSection)section).loadWhiteBoardObjectToLinearLayout();	
		}
	}
	public void initialWhiteBoardObject(){
		if(sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter")){
			((ImageSection)section).loadWhiteobardObject();	
		}		
	}
	
	public void initailUserCreateObject(){
		if(sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter")){
			((ImageSection)section).loadUserCreateObject();
		}
	}
	
		
	public void setLinearBringToFront(){
		if(sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter")){
			((ImageSection)section).setLinearBringToFront();
		}	
	}	
	
	/**
	 * Acts only in one-section mode with an image section, the same condition under which initial
	 * assigned sectionSliceType.
	 */
	public void initialUserCreateObjectDicArr(List<HashMap<String,Object>> userCreateObjectDicArr){
		if(Config.isOnlyOneSection){
			if(sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter")){
				((ImageSection)section).initialUserCreateObjectDicArr(userCreateObjectDicArr);
			}
		}
	}
	
	/**
	 * This path selects the slice in the decoder first, because loadBoundary reads the bounds from
	 * the decoder when the SAX parser is off. The reScaling call then overrides the width and
	 * height from the data with the container size.
	 */
	public void initial(int sliceIndex,int containerWidth, int containerHeight){
		
		Main.bookXmlDecoder.setProcedureSlice(sliceIndex);

		initialSection();
		loadBoundary();
		
		this.reScaling(containerWidth, containerHeight);
		
		if(procdureSliceType.equals("Hamastar.Project.MouseDragDropProcedureSliceFormatter") ){
			verticalLine = new Path();
			horizontalLine = new Path();
			connectLine = new Path();
		}
		
	}
	public void initialSection(){
		int sectionCount = Main.bookXmlDecoder.getSectionCount();
		for(int i = 0;i<sectionCount;++i)
			loadSection(i);
		
	}
	
	/**
	 * False for any non-image section; otherwise reports the image section's hasLimitedObject
	 * flag.
	 */
	public boolean gethasLimitedObject()
	{
		return (sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter")) ? ((ImageSection)section).hasLimitedObject: false;
	}
	/**
	 * Returns null for non-image sections, so callers must handle a null list.
	 */
	public  List<InteractionObject> initialInteractionObject(){
		return (sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter")) ? ((ImageSection)section).loadInteractionObject(procdureSliceType, page) : null;
	}
	
	public void adjustLayer(){
		if(sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter")){
			((ImageSection)section).adjustLayer();
		}
	}
	public void loadAllFinish()
	{
		if(sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter")){
			((ImageSection)section).loadAllFinish();
		}	
	}
	public int getPlayBackgroundMusic(){
		return Main.controller.getPlayBackgroundMusic();
	}
	
	/**
	 * Touch-rectangle slice types (interactive, general and frame) switch on the controller's
	 * touch-rectangle flags. In double-page modes, an even page sets the right-side flag and an
	 * odd page the left-side flag; for example, page 4 is right and page 5 is left.
	 */
	public void enableInteraction(){
		if(procdureSliceType.equals("Hamastar.Project.InteractiveProcedureSliceFormatter")
			||procdureSliceType.equals("Hamastar.Project.GeneralProcedureSliceFormatter")
			||procdureSliceType.equals("Hamastar.Project.FrameProcedureSliceFormatter"))
		{
			Main.controller.motherBoardTouchRectEventEnable = true;

			if(Main.controller.playMode == GlobalSetting.PlayMode.doublePage
					||Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)
			{
				if(page%2 == 0)
					Main.controller.doublePageRightMotherBoardTouchRectEventEnable = true;
				else
					Main.controller.doublePageLeftMotherBoardTouchRectEventEnable = true;
			}
		}
		else if(procdureSliceType.equals("Hamastar.Project.MouseDragDropProcedureSliceFormatter"))
		{
			Main.controller.motherBoardMouseDragDropEventEnable = false;
			
			if(Main.controller.playMode == GlobalSetting.PlayMode.doublePage
					||Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)
			{
				if(page%2 == 0)
					Main.controller.doublePageRightMotherBoardMouseDragDropEventEnable = true;
				else
					Main.controller.doublePageLeftMotherBoardMouseDragDropEventEnable = true;
			}
			// The current layout size, which may already have been rescaled, replaces the stored
			// container size and becomes the bounds of the new gesture handler.
			containerWidth = layoutParams.width;
			containerHeight = layoutParams.height;
			
			GestureEventFunction gestureEventFunction = new GestureEventFunction();
			gestureEventFunction.setMotherBoardBound(containerWidth,containerHeight );
			gestureEventFunction.setPage(page);
			
			Log.i("0422","motherboard enableInteraction page="+page);
			
			// The gesture handler becomes this board's touch listener. disableInteraction clears
			// it again.
			this.setOnTouchListener(gestureEventFunction);
		}
	}
	
	/**
	 * Clears the global flags for both interaction kinds, and in double-page modes the side chosen
	 * by page parity, using the same even-is-right rule as enableInteraction.
	 */
	public void disableInteraction(){
		Main.controller.motherBoardTouchRectEventEnable = false;
		Main.controller.motherBoardMouseDragDropEventEnable = false;
		
		if(Main.controller.playMode == GlobalSetting.PlayMode.doublePage
				||Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)
		{
			if(page%2 == 0)
			{
				Main.controller.doublePageRightMotherBoardTouchRectEventEnable = false;
				Main.controller.doublePageRightMotherBoardMouseDragDropEventEnable = false;
			}
			else
			{
				Main.controller.doublePageLeftMotherBoardTouchRectEventEnable = false;
				Main.controller.doublePageLeftMotherBoardMouseDragDropEventEnable = false;
			}
		}
		
		if(procdureSliceType.equals("Hamastar.Project.MouseDragDropProcedureSliceFormatter"))
		{
			this.setOnTouchListener(null);
			// Touch listeners are removed from both the board and its section, but only on
			// drag-and-drop slices.
			section.setOnTouchListener(null);
		}

	}
	
	
	/**
	 * Both sides use half the container width and its full height; only the right side is shifted.
	 * For example, with a container 1024 wide, each board is 512 wide and the right one has a left
	 * margin of 512.
	 */
	public void setHalfPage(String side){
		this.isHalfPage = true;
		
		if(side.equals("left")){
			Log.d("DEV","side=left");
			reScaling(Main.controller.motherBoardContainer.getContainWidth()/2, Main.controller.motherBoardContainer.getContainHeight());
		}else{
			Log.d("DEV","side=right");
			reScaling(Main.controller.motherBoardContainer.getContainWidth()/2, Main.controller.motherBoardContainer.getContainHeight());
			layoutParams.leftMargin = Main.controller.motherBoardContainer.getContainWidth()/2;
		}
	}
	
	
	public List<RelativeLayout.LayoutParams> getVideoPosition(){
		return section.getVideoPosition();
	}

	/**
	 * These image methods test sectionSliceType for null first, so they are no-ops when no section
	 * type was set.
	 */
	public void loadOriginImage(){
		if(sectionSliceType!=null){
			if(sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter")){		
					((ImageSection)section).loadOriginImage();
			}
		}
	}
	
	public void clearBackgroundImage(){
		
		if(sectionSliceType!=null){
			if(sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter")){		
					((ImageSection)section).clearBackgroundImage();
			}
		}
	}
	public void releaseOriginImage(){
		
		if(sectionSliceType!=null){
			if(sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter")){
					((ImageSection)section).releaseOriginImage();
			}
		}
	}
	
	public void loadBackgroundImage(){
		if(sectionSliceType!=null){
			if(sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter")){
					((ImageSection)section).loadBackgroundImage();
			}
		}
	}
	
	public void reloadWhiteBoardObjectImage(){
		if(sectionSliceType!=null){
			if(sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter")){
					((ImageSection)section).reloadWhiteBoardObjectImage();
			}
		}
	
	}
	
	public Bitmap getImage(){
		// Returns null for non-image sections; otherwise returns the section's bitmap.
		return (sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter"))? section.getImage() : null;
	}
	
	public String getImagePath(){
		// Returns null unless the section is an image section and still exists, for example after
		// release.
		return (sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter"))&&(section!=null)? ((ImageSection)section).imagePath : null;
		
	}
	
	public void updateBackGround(Bitmap bd){
		if(sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter")){
				((ImageSection)section).updateBackGround(bd);
		}
	}
	
	public void updateBackGround(GifView bd){
		if(sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter")){
				((ImageSection)section).updateBackGround(bd);
		}	
	}
	
	public void enableDraw(){
		if(sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter")){
				((ImageSection)section).enableDraw();
		}		
	}
	
	public void disableDraw(){
		if(sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter")){
				((ImageSection)section).disableDraw();
		}		
	}
	
	
	public void loadSection(int index){
	}
	
	
	/**
	 * Each call replaces layoutParams with a new object and applies it to this view. Code that
	 * kept the old object no longer affects the layout.
	 */
	public void loadBoundary(){
			
			layoutParams =  new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		if(Config.useSAXPaser)
		{	
			originX = Integer.parseInt(motherboardDictionary.get("Bounds.Location.X").toString());
			originY = Integer.parseInt(motherboardDictionary.get("Bounds.Location.Y").toString());
			originW = Integer.parseInt(motherboardDictionary.get("Bounds.Size.Width").toString());
			originH = Integer.parseInt(motherboardDictionary.get("Bounds.Size.Height").toString());
		}else{

			originX = Main.bookXmlDecoder.getMothorBoardX();
			originY = Main.bookXmlDecoder.getMothorBoardY();
			originW = Main.bookXmlDecoder.getMothorBoardWidth();
			originH = Main.bookXmlDecoder.getMothorBoardHeight();
		}
		originX -= 2; // 增加誤差值
		originY -= 2; // 增加誤差值
		// For example, a data X of 100 becomes a left margin of 98.
		layoutParams.leftMargin = originX;
		layoutParams.topMargin = originY;
		
		
		layoutParams.width = originW;
		layoutParams.height = originH;
		this.setLayoutParams(layoutParams);
	}
	
	
	
	/**
	 * Updates the board's layout size in place. The trial badge is placed 107 by 45 in from the
	 * bottom-right corner; for example, w=1024 and h=768 give margins of 917 and 723.
	 */
	public void reScaling(int w,int h){
		
		layoutParams.width = w;
		layoutParams.height = h;
		if(Main.controller.TrialLayout!=null){
			Main.controller.TrialLayout.leftMargin=w-107;
			Main.controller.TrialLayout.topMargin=h-45;
		}
		
		// Only direct children that implement ScaleAbleObject are resized. Other children keep
		// their own size.
		for(int i=0;i<this.getChildCount();++i){
			if(this.getChildAt(i) instanceof ScaleAbleObject){
				((ScaleAbleObject)this.getChildAt(i)).reScaling(w, h);
			}
		}
		
		// Rescale the view shown in full screen
		if(Main.controller.fullScreenView!=null&&Main.controller.fullScreenView.getVisibility()==View.VISIBLE && Main.controller.fullScreenView.getChildAt(0)!=null ){
			// Only the first child of the full-screen view is resized. A paging picture scroll
			// also re-checks its scroll position after resizing.
			View thisView = Main.controller.fullScreenView.getChildAt(0);
			if(thisView instanceof VideoObjectV2){
				((VideoObjectV2)thisView).reScaling(w, h);
			}else if(thisView instanceof PictureScrollPagingObject){
				((PictureScrollPagingObject)thisView).reScaling(w,h);
				((PictureScrollPagingObject)thisView).detectScroll();
			}
			else if(thisView instanceof PictureScrollLoopingObject){
				((PictureScrollLoopingObject)thisView).reScaling(w,h);
			}else if(thisView instanceof PictureScrollNormalObject){
				((PictureScrollNormalObject)thisView).reScaling(w,h);
			}
		}

		// Bookmark size follows the dpi class and the container scale ratio. For example, at 320
		// dpi or above with ratio 0.5 it becomes 99 by 44 with a top margin of 25; at 240 dpi the
		// base 148 by 66 is scaled instead.
		if(bookMarkImageParams !=  null){
			bookMarkImageParams.topMargin = (int) (50* Main.controller.motherBoardContainer.getScaleRatio());
			if(Config.device_screenLayoutDpiType>= 320){
				bookMarkImageParams.width = (int)(99*(2) *(Main.controller.motherBoardContainer.getScaleRatio()));
				bookMarkImageParams.height = (int)(88.0*(Main.controller.motherBoardContainer.getScaleRatio()));
			
			}
			else if(Config.device_screenLayoutDpiType>= 240){

				bookMarkImageParams.width = (int)(99*(1.5) *(Main.controller.motherBoardContainer.getScaleRatio()));
				bookMarkImageParams.height = (int)(44.0*(1.5) *(Main.controller.motherBoardContainer.getScaleRatio()));
			}
			else{

				bookMarkImageParams.width = (int)(99 *(Main.controller.motherBoardContainer.getScaleRatio()));
				bookMarkImageParams.height = (int)(44 *(Main.controller.motherBoardContainer.getScaleRatio()));
			}		
		}
	}
	
	
	/**
	 * Delegates to the section's save, which is only valid while section is non-null.
	 */
	public List<HashMap<String,Object>> save()
	{
		return this.section.save();
	}
	
	public void saveWB()
	{
		if(sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter")){
			((ImageSection)section).saveWB();
		}
	}
	
	/**
	 * isReleased is set before the section is dropped, so a draw pass arriving afterwards returns
	 * early instead of drawing. Afterwards, methods that call section without a null check will
	 * throw.
	 */
	public void release(){
		isReleased = true;
		section.release();
		if(sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter")){
			// Touch state held by Utility is cleared only when an image section is released.
			Utility.clearBookTouchState();
		}
		section = null;
		this.removeAllViews();
	}
	
	public void releaseWhiteboardObject(){
		section.releaseWhiteboardObject();
	}
	
	public void autoPlayMedia(){
		section.autoPlayMedia();
	}
		
	public void autoPlayMovie(){
		section.autoPlayMovie();
	}
	
	public void addExternalPicture(String url){
		section.addExternalPicture(url);
	}
	public void addExternalVideo(String url){
		section.addExternalVideo(url);
	}
	public void addAudioMemoObject(String path){
		section.addAudioMemoObject(path);
	}
	
	/**
	 * The play and stop methods in this group swallow ClassCastException, so they quietly do
	 * nothing when the section is a flash or video section.
	 */
	public void playAnimation(){
		try{
			if(section!=null){
				((ImageSection)section).playAnimation();		
			}
		}catch(ClassCastException e){
			
		}
	}
	public void playAnimation(String animationSetIdentifierStr){
		try{
			if(section!=null){
				((ImageSection)section).playAnimationSet(animationSetIdentifierStr);		
			}
		}catch(ClassCastException e){
			
		}
	}
	
	public void playAdditionalFileObject(ArrayList<String> additionalIdentifierStr){
		try{
			if(section!=null){
				((ImageSection)section).playAdditionalFileObject(additionalIdentifierStr);		
			}
		}catch(ClassCastException e){
			
		}
	}
	
	public void playSkipAnimation(String animationSetIdentifierStr){
		try{
			if(section!=null){
				((ImageSection)section).skipAnimationSet(animationSetIdentifierStr);		
			}
		}catch(ClassCastException e){
			
		}
	}
	/**
	 * Unlike the methods around it, this has no null or type guard. It throws if the section is
	 * null or is not an ImageSection.
	 */
	public boolean isAnimationPlaying(String animationSetIdentifierStr){
		return  ((ImageSection)section).isAnimationPlaying(animationSetIdentifierStr);
	}
	
	public void startAction(){
		try{
			if(section!=null){
				((ImageSection)section).startAction();		
			}
		}catch(ClassCastException e){
			
		}
	}
	public void stopAction(){
		try{
			if(section!=null){
				((ImageSection)section).stopAction();		
			}
		}catch(ClassCastException e){
			
		}
	}
	public void autoPlayAnimation(){
		try{
			if(section!=null){
				((ImageSection)section).autoPlayAnimation();	
			}
		}catch(ClassCastException e){
			
		}
	}
	
	public void autoStartMicrophone(){
		try{
			if(section!=null){
				((ImageSection)section).autoStartMicrophone();	
			}
		}catch(ClassCastException e){
			
		}
	}
	
	public void autoStartSensor(){
		try{
			if(section!=null){
				((ImageSection)section).autoStartSensor();	
			}
		}catch(ClassCastException e){
			
		}
	}
	
	
	public void playShakeAnimation(){
		try{
			if(section!=null){
				((ImageSection)section).deviceShakeBegan();
			}
		}catch(ClassCastException e){
			
		}
	}
	
	public void playBlowAnimation(){
		try{
			if(section!=null){
				((ImageSection)section).playBlowAnimation();		
			}
		}catch(ClassCastException e){
			
		}
	}
	
	public void stopAnimation(){
		
		try{
			if(section!=null){
				((ImageSection)section).stopAnimation();		
			}
		}catch(ClassCastException e){
			
		}
	}
	
	/**
	 * The media and release helpers below forward to the section only if it still exists.
	 */
	public void stopMedia(){
		if(section!=null){
			section.stopMedia();
		}
	}
	public void releaseMedia(){
		if(section!=null){
			section.releaseMedia();
		}
	}
	public void releaseVideo(){
		if(section!=null){
			section.releaseVideo();
		}
		
	}
	
	public void releaseAdditionalObject(){
		
		if(section!=null){
			section.releaseAdditionalObject();
		}
	}
	
	public void restoreObject(){
		if(section!=null){
			section.reStoreObject();
		}
	}
public void releasePictureObject(){
	}
	
	public void releaseSearchObject(){
		if(section!=null){
			section.releaseSearchObject();
		}
	}
	
	public void releaseIntroductionView(){
		if(section!=null){
			section.releaseIntroductionView();
		}
	}
	
	public void releaseAdditionalFileObject(String fileName){
		if(section!=null){
			section.releaseAdditionalFileObject(fileName);
		}
		
	}
	
	
	
	/**
	 * The current slice's CanDrawTenLine flag controls the crosshair and CanDrawCrossLine controls
	 * the start-to-finger line; each is drawn only when the flag is "1". For example, with
	 * nowX=120, nowY=80 and width 500, the lines run from (120,0) to (120,height) and from (0,80)
	 * to (500,80). The paths must already exist, which means a drag-and-drop slice.
	 */
	public void setLinePath(float starX , float starY , float nowX , float nowY){
		Log.d("line",starX + " " + starY + " " + nowX + " " + nowY);
		if(Main.controller.ProcedureSliceList.get(Main.controller.CurrentSlice).CanDrawTenLine.equals("1")){
				verticalLine.reset();
				verticalLine.moveTo(nowX, 0);
				verticalLine.lineTo(nowX, layoutParams.height);
				horizontalLine.reset();
				horizontalLine.moveTo(0,nowY );
				horizontalLine.lineTo( layoutParams.width, nowY );
		}
		if(Main.controller.ProcedureSliceList.get(Main.controller.CurrentSlice).CanDrawCrossLine.equals("1")){
				connectLine.reset();
				connectLine.moveTo(starX, starY);
				connectLine.lineTo(nowX, nowY);
		}
		invalidate();
	}
	
		
	/**
	 * Replaces the connection table that dispatchDraw draws. The map is shared by reference, not
	 * copied.
	 */
	public void setDrawLineRelativeTable(HashMap<String,String> drawLineRelativeHashMap){
		this.drawLineRelativeHashMap = drawLineRelativeHashMap;
	}
	
	/**
	 * Toggles a connection between two objects and returns true when it was added and false when
	 * an existing one was removed. The key puts the identifier that sorts later, ignoring case,
	 * first, so both directions map to one key. For example, A to B and B to A both give "BA".
	 * Identifiers that compare equal give to plus from.
	 */
	public boolean drawLine(HashMap<String,String> drawLineRelativeHashMap, InteractiveTouchRectangleObject fromObject ,  InteractiveTouchRectangleObject toObject){
		this.drawLineRelativeHashMap = drawLineRelativeHashMap;
		int starX =  fromObject.getCenter().x;
		int starY =  fromObject.getCenter().y;
		int nowX =  toObject.getCenter().x;
		int nowY =  toObject.getCenter().y;
		boolean isAdded = false;
		Path Line = new Path();
		Line.moveTo(starX, starY);
		Line.lineTo(nowX, nowY);
		String fromObjectID = fromObject.getIdentifier();
		String toObjectID = toObject.getIdentifier();
		String lineKey;
		if(fromObjectID.compareToIgnoreCase(toObjectID) > toObjectID.compareToIgnoreCase(fromObjectID)){
			lineKey = fromObjectID + toObjectID;
		}
		else{
			lineKey = toObjectID +  fromObjectID;
		}
		if(drawLineRelativeHashMap.containsKey(lineKey)){///已有連線就取消
			drawLineRelativeHashMap.remove(lineKey);
			invalidate();
			isAdded = false;
		}
		else{
			// The value keeps the original direction, so dispatchDraw looks up the from and to
			// objects by splitting it at the underscore.
			drawLineRelativeHashMap.put(lineKey, fromObject.getIdentifier()+"_"+toObject.getIdentifier());
			invalidate();
			isAdded = true;
		}
		
		return isAdded;
	}
	
	/**
	 * Each path is checked for null because the paths exist only on drag-and-drop slices.
	 */
	public void clearLinePath(){		
		if(verticalLine!=null){
			verticalLine.reset();
		}
		if(horizontalLine!=null){
			horizontalLine.reset();
		}
		if(connectLine!=null){
			connectLine.reset();
		}
		invalidate();
	}
	
	/**
	 * Together with exam revise mode, enables the translucent original-location snapshots drawn in
	 * dispatchDraw.
	 */
	private boolean picMoveEnable = false;
	public void setPicMoveEnable(boolean tempPicMoveEnable){
		picMoveEnable = tempPicMoveEnable;
	}
	  
	  /**
	   * Children are drawn first and the overlay on top. Paints are rebuilt on every pass, with
	   * stroke widths scaled by the device dpi ratio: a 1-pixel blue crosshair and 3-pixel red
	   * connection lines. Any RuntimeException, such as a saved connection naming an object
	   * missing from the current slice, is swallowed and ends the overlay for that frame.
	   */
	  @Override
	  public void dispatchDraw(Canvas canvas) {
		  if(this.isReleased)
		  {	  
			  return;
		  }
		  try{
			  super.dispatchDraw(canvas);
			  
			  if(procdureSliceType!=null&&procdureSliceType.equals("Hamastar.Project.MouseDragDropProcedureSliceFormatter")){
				  paint = new Paint();
				  paint.setStrokeWidth(1.0f* CheckDeviceLayout.scaledRatioByDpi());
				  paint.setStyle(Paint.Style.STROKE);
				  paint.setColor(Color.BLUE);
				  canvas.drawPath(verticalLine, paint);
				  canvas.drawPath(horizontalLine, paint);
				  connectLinePaint = new Paint();
				  connectLinePaint.setStrokeWidth(3.0f* CheckDeviceLayout.scaledRatioByDpi());
				  connectLinePaint.setStyle(Paint.Style.STROKE);
				  connectLinePaint.setColor(Color.RED);
				  canvas.drawPath(connectLine, connectLinePaint);
				  if(this.drawLineRelativeHashMap!=null){	
					  Paint paintLine = new Paint();
					  paintLine.setStrokeWidth(3.0f* CheckDeviceLayout.scaledRatioByDpi());
					  paintLine.setStyle(Paint.Style.STROKE);
					  paintLine.setColor(Color.RED);
					  // Saved connections are redrawn every frame from the objects' current
					  // centers, so the lines follow objects that move.
					  for(String key : this.drawLineRelativeHashMap.keySet()){
						  String tempIdentifier[] = this.drawLineRelativeHashMap.get(key).split("_");
						  InteractionObject tempFromObject = Main.controller.currentProcedureSlice().getInteractionObject(tempIdentifier[0]);
						  InteractionObject tempToObject = Main.controller.currentProcedureSlice().getInteractionObject(tempIdentifier[1]);
							int starX =  tempFromObject.getCenter().x;
							int starY =  tempFromObject.getCenter().y;
							int nowX =  tempToObject.getCenter().x;
							int nowY =  tempToObject.getCenter().y;
							
							
							Path Line = new Path();
							Line.moveTo(starX, starY);
							Line.lineTo(nowX, nowY);
							canvas.drawPath(Line, paintLine);			    	  
					  }
				  }
				  
				  // Each listed object is captured into a bitmap, moved by the object to its
				  // original location, drawn at alpha 125 out of 255 (about half opacity), and
				  // recycled at once, so no bitmap outlives the frame.
				  if(GroupExamHandle.isExamReviseMode() && picMoveEnable){
					  for(int i = 0;i<Main.controller.interactiveTouchRectangleAlphaObjectList.size();++i){
						    InteractiveTouchRectangleObject tempInteractiveTouchRectangleObject = (InteractiveTouchRectangleObject) Main.controller.currentProcedureSlice().getInteractionObject(Main.controller.interactiveTouchRectangleAlphaObjectList.get(i));
							if(tempInteractiveTouchRectangleObject != null ){
								
								// Draw a translucent snapshot of the object at its original location
								InteractiveTouchRectangleAlphaObject interactiveTouchRectangleAlphaObject = new InteractiveTouchRectangleAlphaObject();
								interactiveTouchRectangleAlphaObject.pic = Utility.getScreenshot(tempInteractiveTouchRectangleObject, null, Bitmap.Config.ARGB_8888);
								
								tempInteractiveTouchRectangleObject.setAlphaObjectToOriginalLocation(interactiveTouchRectangleAlphaObject);
								
								Paint alphaPaint = new Paint();
								alphaPaint.setAlpha(125);
								 
								canvas.drawBitmap(interactiveTouchRectangleAlphaObject.pic, interactiveTouchRectangleAlphaObject.x, interactiveTouchRectangleAlphaObject.y, alphaPaint);
								interactiveTouchRectangleAlphaObject.pic.recycle();
								interactiveTouchRectangleAlphaObject.pic = null;
							}
						}
					  }
			  }
		  }catch(RuntimeException e)
		  {}
	  }
  
	/**
	 * Replaces the image section's text position data; other section types ignore it.
	 */
	public void updateTextLocationList(HashMap<String,Object> textPositionDictionaryArrayAttribute){
		if(sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter")){
			((ImageSection)section).textPositionDictionaryArrayAttribute = textPositionDictionaryArrayAttribute;
		}
	}
	/**
	 * Acts only in one-section mode with an image section.
	 */
	public void switchLanguage(){
		if(Config.isOnlyOneSection){
			if(sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter")){
				((ImageSection)section).switchLanguage();		
			}
		}
	}
	
	public void syncWhiteBoradObject(String id, String params)
	{
		this.section.syncWhiteBoradObject(id, params);
		
	}
	public void addExternalRotationObject(String[] all_path)
	{
		if(sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter")){
			((ImageSection)section).addExternalRotationObject(all_path);
		}
	}
	
	public void addExternalPictureScrollObject(String[] all_path)
	{
		if(sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter")){
			((ImageSection)section).addExternalPictureScrollObject(all_path);
		}
	}
	
	/**
	 * Returns null for non-image sections; otherwise the image section creates the connector
	 * between the two objects.
	 */
	public ConnectorObject addConnectorObject(InteractionObject fromObject ,  InteractionObject toObject){
		return (sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter"))? ((ImageSection)section).addConnectorObject(fromObject, toObject):null;		
	}
	
	public void resetPlusInteraction(){
		if(sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter"))
			((ImageSection)section).resetPlusInteraction();
	}
	
	public List<ConnectorObject> getPlusInteractionObjectList(){
		return (sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter"))? ((ImageSection)section).getPlusInteractionObjectList(): null;
	}
	
	ImageView watermarkImageView;
	/**
	 * The lookup key drops the first five characters of the controller's watermark string, which
	 * must therefore be at least five characters long. The stored Base64 text is decoded into a
	 * bitmap. If the key is missing, an empty image view is still added over the whole board.
	 */
	public void setCenterWaterMark(){
		watermarkImageView = new ImageView(context);
		watermarkImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		String name = Main.controller.WatermarkStr.substring(5);
		if(Main.controller.watermarkImageHashMap.containsKey(name)){
			byte[] strBuff = Base64.decode(Main.controller.watermarkImageHashMap.get(name),Base64.DEFAULT);
			ByteArrayInputStream iStream = new ByteArrayInputStream(strBuff);
			Bitmap img = BitmapFactory.decodeStream(iStream);
			watermarkImageView.setImageBitmap(img);
		}
		
		this.addView(watermarkImageView,new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Bringing the watermark to the front keeps it above views added after it.
	 */
	public void showCenterWaterMark(){
		if(watermarkImageView!=null){
			watermarkImageView.setVisibility(View.VISIBLE);
			watermarkImageView.bringToFront();
		}	
	}
	public void hideCenterWaterMark(){
		if(watermarkImageView!=null){
			watermarkImageView.setVisibility(View.GONE);
		}	
	}
	
	public AnimationGroupPlayerObject getAnimationGroupPlayerObject(float x , float y ){
		return (sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter"))? ((ImageSection)section).getAnimationGroupPlayerObject( x , y ):null;
	}
	
	
	/**
	 * False for non-image sections; otherwise the image section decides whether a screenshot is
	 * needed.
	 */
	public boolean checkNeedScreenShot()
	{
		return (sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter"))? ((ImageSection)section).checkNeedScreenShot():false;
	}
	
	
	public void setHighlight(float x, float y)
	{
		if(sectionSliceType.equals("Hamastar.AddIns.Motherboard.ImageSectionObjectFormatter")){
			((ImageSection)section).setHighlight(x, y);
		}
	}

	public void openGroupDiscuss(){
		
	}
	
	/**
	 * The badge is created once and reused. Its base size is 99 by 44, aligned right with a top
	 * margin of 50, scaled by 2 at 320 dpi or above and by 1.5 at 240 dpi or above. The parent
	 * check stops a repeat call from adding it a second time.
	 */
	public void addBookMarkPage(){
		if(bookMarkImage == null){
			bookMarkImage = new ImageView(context);
			bookMarkImage.setImageBitmap(LoadAssetsImage.loadBitmap("bookmarkbig.png"));
			bookMarkImageParams = new RelativeLayout.LayoutParams(99,44);
			bookMarkImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			bookMarkImageParams.topMargin = 50;
			if(Config.device_screenLayoutDpiType>= 320){

				bookMarkImageParams.width = 99*(2);
				bookMarkImageParams.height = (int)(88.0);
			
			}
			else if(Config.device_screenLayoutDpiType>= 240){

				bookMarkImageParams.width = (int)(99*(1.5));
				bookMarkImageParams.height = (int)(44.0*(1.5));
			}
			bookMarkImage.setLayoutParams(bookMarkImageParams);
		}
		if(bookMarkImage.getParent() == null){
			addView(bookMarkImage);
		}
	}
	/**
	 * Only detaches the view; the badge and its params are kept for reuse by addBookMarkPage and
	 * reScaling.
	 */
	public void removeBookMarkPage(){
		if(bookMarkImage != null){
			this.removeView(bookMarkImage);
		}
	}
}
