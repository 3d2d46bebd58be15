package jalsanor.hamastars.ebook.MotherBoard.Section;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import jalsanor.hamastars.ebook.EventFunction.EraseEventFunction;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.InteractiveBoardStyle;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.InteractiveBoardStyleObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionView;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionViewVer3;
import jalsanor.hamastars.ebook.WhiteBoardObject.SearchHandObject;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * A page section showing one image with its user-created whiteboard objects. It switches its touch
 * listener to match the controller's current touch state.
 */
public class ImageSection extends Section{
	String DEV = "ImageSection";
	private Context context;
	public RelativeLayout.LayoutParams layoutParams;
	RelativeLayout.LayoutParams TrialParams;
	public String imagePath = "";
	public RelativeLayout layoutForRectAdjustmentPoint = null;
	public int page;

	public LinearImageSection linearLayout;
	public RelativeLayout.LayoutParams linearLayoutParams;
	private Bitmap originImage;	
	
	private TextView centerTextWaterMark = null;
	private float textWaterMarkTextSize = 96.0F;
	
	public ArrayList<Object> 									whiteBoardObjectList;
	public 		ImageSectionDrawView 							imageSectionDrawView;		//drawing event而draw上去的
	

	public HashMap<ImageView, Integer>	indexOfRectAdjustmentPoints;		// 每個調整點對應的index
	public List<UserCreateObject>			userCreateObjectList;
	
	
	/**
	 * Builds the attribute map for a new interactive board style object, adds it to this section
	 * and records it for saving.
	 */
	public void addInteractiveBoardStyleObject(boolean background, String styleID) {
		HashMap<String, Object> att= new HashMap<String, Object>();
		att.put("FormatterType","Hamastar.AddIns.Whiteboard.InteractiveBoardStyleObjectFormatter");
		
		if (background)
		{
			// A background object spans the whole section, starting at the origin.
			att.put("BoundaryPoint.Bounds.Location.X", 0);
			att.put("BoundaryPoint.Bounds.Location.Y", 0);
			att.put("BoundaryPoint.Bounds.Size.Width", layoutParams.width);
			att.put("BoundaryPoint.Bounds.Size.Height", layoutParams.height);
		}
		
		att.put("InitialTargetSize.Width", layoutParams.width);
		att.put("InitialTargetSize.Height", layoutParams.height);
		// new an Identifier
		UUID id = UUID.randomUUID();
		att.put("Identifier", id.toString());
		att.put("StyleID", styleID);
		
		// new an embeddedEobjectIDList
		String embeddedObjectIDList = " ";
		// Builds one empty slot per rect in the style, joined by commas; 3 rects give " , , ",
		// which splits into three blank IDs. A styleID missing from styleInfo throws a
		// NullPointerException here.
		for (int i=1; i<InteractiveBoardStyle.getSelf().styleInfo.get(styleID).rectList.size(); i++)
		{
			embeddedObjectIDList += ", ";
		}
		att.put("EmbeddedObjectIDList", embeddedObjectIDList);
		
		// new an interactiveBoardStyleObject
		InteractiveBoardStyleObject obj = new InteractiveBoardStyleObject(context,att, this);
		interactiveBoardStyleObject = obj;
		addViewByLayer(obj, att);
		
		
		// LayerIndex 0 is written only for background objects, and only after the object has been
		// added.
		if (background)
			obj.getAttribute().put("LayerIndex", 0);	
	
		// initial runs only after the object has been added to the view tree.
		obj.initial(layoutParams.width, layoutParams.height);

		userCreateObjectList.add(obj);
	}
	
	
	
	/**start===========================interactiveBoardStyle功能 的相關物件================*/
	public  InteractiveBoardStyleObject interactiveBoardStyleObject = null;		
	
	private ImageView rectAdjustmentPoints[] = null;
	
	
	/**
	 * Method Name	: getPictureSize
	 * Description	: 取得圖片的長寬
	 */
	private Rect getPictureSize(String filePath, boolean isBig)
	{
		Log.d(DEV, "getPictureSize filePath "+filePath);
		BitmapFactory.Options 		opt = new BitmapFactory.Options();							// 設定參數
		// Returned unchanged only if the sizing below is skipped. If decoding fails, outWidth and
		// outHeight are -1, so the else branch gives a square.
		Rect						rect = new Rect(0,0,100,80);												// 回傳參數
		opt.inJustDecodeBounds = true;															// 只讀取圖檔的長寬
		

		
		int screen[] = Utility.getScreenSize(context);
		// Half of the shorter screen side; a 1080x1920 screen gives 540.
		int compareScreen = Math.min(screen[0], screen[1])/2;
		
		BitmapFactory.decodeFile(filePath, opt);												// 讀取圖檔
		if(opt != null)
		{
			Log.d(DEV, "bitmap!=null");
			
			// The longer side is set to the target length and the other side keeps the aspect
			// ratio; square images take the else branch. For a 1600x1200 image, the small size is
			// 200x150 and the big size on that screen is 540x405.
			if(opt.outWidth>opt.outHeight)
			{
				if(isBig)
				{
					rect.right = compareScreen;
					rect.bottom = (int) (compareScreen*((float)opt.outHeight/opt.outWidth));
				}
				else
				{
					rect.right = 200;
					rect.bottom = (int) (200*((float)opt.outHeight/opt.outWidth));
				}
			}
			else
			{
				if(isBig)
				{
					rect.bottom = compareScreen;
					rect.right = (int) (compareScreen*((float)opt.outWidth/opt.outHeight));
				}
				else
				{
					rect.bottom = 200 ;
					rect.right = (int) (200*((float)opt.outWidth/opt.outHeight));
				}
			}
		}
		Log.d(DEV, "rect ->"+rect.width()+"  "+rect.height());
		return rect;
	}

	/**
	 * Method Name	: updateGalleryImageByNotes
	 * Description	: 更新格線縮圖事件
	 */
	public void updateGalleryImageByNotes()
	{
		
		if(Config.notesGalleryHintEnable)
		{																														// galleryview提示
				// The thumbnail hint is on exactly when this page holds at least one user-created
				// object.
				if(userCreateObjectList.size()>0)
				{
					Main.controller.updateThumbnailViewByNote(page, true);
				}
				else
				{
					Main.controller.updateThumbnailViewByNote(page, false);
				}
			}
	}

	public void saveWB(){
		for(int i=0;i<whiteBoardObjectList.size();i++)
		{
			if(whiteBoardObjectList.get(i) instanceof UserCreateObject)
			{
				UserCreateObject wo = (UserCreateObject)whiteBoardObjectList.get(i);
				wo.getAttribute();
			}
		}
	}

	@Override
	public List<HashMap<String, Object>> save()
	{
		// Any failure returns null rather than a partial list; with no user objects, an empty list
		// is returned.
		try
		{
			List<HashMap<String, Object>> l = new ArrayList<HashMap<String, Object>>();
			
			for (UserCreateObject o: userCreateObjectList) {
				l.add(o.getAttribute());
    		}
			
			return l;
		}
		catch(Exception e)
		{
			Log.e(DEV, e.toString());
			return null;
		}
	}
	
	double trailScaleH,trailScaleW,topMarginScale;
	
	@Override
	public void reScaling(int newW, int newH){					
		if(linearLayoutParams!=null){
			// topMarginScale is a fraction of the section height, so the margin follows the new
			// height.
			linearLayoutParams.topMargin = (int) (topMarginScale * newH);
		}			
		
		if(Config.isOnlyOneSection)
		{
			layoutParams.leftMargin = 0;
			layoutParams.topMargin = 0;
			layoutParams.width = newW;
			layoutParams.height = newH;

			if(TrialParams!=null)
			{
				if (Config.isControlYuan) {
					// The trial overlay keeps its proportion of the section and is centred. With
					// newW 1000 and trailScaleW 0.8, the width is 800 and leftMargin is 100.
					TrialParams.width = (int) (trailScaleW * layoutParams.width);
					TrialParams.height = (int) (trailScaleH * layoutParams.height);
					TrialParams.leftMargin = (newW - TrialParams.width) / 2;
					TrialParams.topMargin = (newH - TrialParams.height) / 2;
				} else {
					TrialParams.width = (int) (trailScaleW * layoutParams.width);
					TrialParams.height = (int) (trailScaleH * layoutParams.height);
				}
			}

			// -1 is the value of FILL_PARENT; if either size is -1, the section is given
			// fill-parent params instead of the fixed size written above.
			if(newW!=-1 && newH!=-1)
				setLayoutParams(this.layoutParams);
			else
			{
				setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			}
		}
		// Children that are not ScaleAbleObject throw ClassCastException on the cast; this and any
		// other failure are ignored so the other children still rescale.
		for(int i=0;i<getChildCount();i++)
		{
			try{
				((ScaleAbleObject)getChildAt(i)).reScaling(newW, newH);
			}catch(Exception e)
			{
				
			}
		}		
		// The watermark font follows the container scale; 96 at a ratio of 0.5 becomes 48.
		if(centerTextWaterMark!=null){
			centerTextWaterMark.setTextSize(
				(float)(textWaterMarkTextSize * Main.controller.motherBoardContainer.getScaleRatio()) );
		}		
		
		
	}
	
	@Override
	public void release(){
		super.release();
		setBackground(null);
		Main.controller.imageCache.release(this);
		
		releaseTextViewObject();
		
		// Children are released while still attached, because removeAllViews below empties the
		// list that getChildAt walks.
		for(int i=0;i<getChildCount();i++)
		{
			try{
				
				((ReleaseAbleObject)getChildAt(i)).release();
				
			}catch(ClassCastException e)
			{
				
			}
		}
		
		// linearLayout must be non-null whenever imageViewPlusScrollView is set, or this throws.
		if (Config.imageViewPlusScrollView)
			linearLayout.release();
		if (interactiveBoardStyleObject != null)
		{
			interactiveBoardStyleObject = null;
		}
		
		removeAllViews();
		if(originImage!=null)
			originImage.recycle();
		this.releaseIntroductionView();
		System.gc();
	}

	@Override
	public void releaseWhiteboardObject() {
		super.releaseWhiteboardObject();
		Log.d(DEV, "ImageSection release "+imagePath);
		
		releaseTextViewObject();
		releaseIntroductionView();
		
		for(int i=0;i<getChildCount();i++)
		{
			try{
				((ReleaseAbleObject)getChildAt(i)).release();
			}catch(ClassCastException e)
			{

			}
		}
		
		if (Config.imageViewPlusScrollView)
			linearLayout.release();
		
		removeAllViews();
		System.gc();
		
	}

	/**
	 * Method Name	: releaseSearchObject
	 * Description	: 清掉所有SearchHintObject物件
	 */
	@Override
	public void releaseSearchObject() {
		for(int i=0; i<getChildCount(); i++){
			if(getChildAt(i) instanceof SearchHandObject)
			{
				Log.d("imagesection", "release childAt "+i+" because it it a SearchHintObject");
				removeViewAt(i);
				// Step back after removeViewAt, because the following children shift down one
				// index and would otherwise be skipped.
				i--;
			}
		}
	}
	
	/**
	 * Method Name	: releaseIntroductionView
	 * Description	: 清掉所有IntroductionView物件, 釋放IntroductionViewVer3物件
	 */
	@Override
	public void releaseIntroductionView() {
		for(int i=0; i<getChildCount(); i++){
			if(getChildAt(i) instanceof IntroductionView)
			{
				Log.d("imagesection", "release childAt "+i+" because it it a IntroductionObject");
				// Message 2 goes to the picture scroll handler before its view is detached; views
				// without a pictureScrollObject are removed without a message.
				Message m = new Message();
				if (((IntroductionView)getChildAt(i)).pictureScrollObject != null)
				{
					m.what = 2;
					((IntroductionView)getChildAt(i)).pictureScrollObject.mHandler.sendMessage(m);
				}
				removeViewAt(i);
				// Same index correction as in releaseSearchObject; IntroductionViewVer3 children
				// below are released but stay attached, so no correction is needed for them.
				i--;
			}
			else if(getChildAt(i) instanceof IntroductionViewVer3)
			{
				Log.d("imagesection", "release childAt "+i+" because it it a IntroductionViewVer3");
				((IntroductionViewVer3)getChildAt(i)).release();
			}
		}
	}	
	
	/**
	 * Method Name	: releaseAdditionalFileObject
	 * Description	: 釋放檔案路徑與指定路徑不同的AdditionalFileObject物件
	 */
	@Override
	public void releaseAdditionalFileObject(String path) {
		for(int i=0; i<getChildCount(); i++){
			// Children with a null filePath, and children whose path equals the given one, are
			// kept.
			if(getChildAt(i) instanceof AdditionalFileObject &&
					((AdditionalFileObject)getChildAt(i)).filePath!=null
					&&  !(((AdditionalFileObject)getChildAt(i)).filePath.equals(path)))
			{
				Log.d("imagesection", "release AdditionalFileObject 加在ImageSection的View");
				((AdditionalFileObject)getChildAt(i)).release();
			}
		}
	}	
	
	@Override
	public void enableDraw()
	{
		String FUNC_NAME = "enableDraw";
		DebugMessage.informationLog(DEV, FUNC_NAME, Main.controller.currentTouchState.toString());
		
		if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.draw)
		{
			if(imageSectionDrawView == null)
			{
				imageSectionDrawView = new ImageSectionDrawView(context);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				addView(imageSectionDrawView, params);
			}
			// Covers a draw view that was created earlier but has since been detached, e.g. by
			// removeAllViews in release.
			if(imageSectionDrawView.getParent() == null)
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				addView(imageSectionDrawView, params);
			}
			imageSectionDrawView.setStrokeWidth(2);
			// One package uses a thicker pen than the default 2.
			if (Config.PackageName.equals("jalsanor.sfreeway"))
			{
				imageSectionDrawView.setStrokeWidth(4);
			}
			// Keeps the draw view above whiteboard objects added after it, so it gets strokes
			// drawn on top.
			imageSectionDrawView.bringToFront();
			if (Config.TwoPageCorssNoteEnable)
			{
				setOnTouchListener(Main.controller.drawingEventFunction);
				if (Main.controller.motherBoardContainer.getCrossPageMotherBoard()!=null)
				{
					Main.controller.motherBoardContainer.getCrossPageMotherBoard().drawingEventFunction =Main.controller.drawingEventFunction;
					Main.controller.motherBoardContainer.getCrossPageMotherBoard().eraseEventFunction = null;
					Main.controller.motherBoardContainer.getCrossPageMotherBoard().addImageSection(this, page);
				}
					
				
			}
			else
			{
				setOnTouchListener(Main.controller.drawingEventFunction);
			}
			
		}
		else if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.erase)
		{
			float ratio = 1.0f;

			if(imageSectionDrawView == null)
			{
				imageSectionDrawView = new ImageSectionDrawView(context);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				addView(imageSectionDrawView, params);
			}
			if(imageSectionDrawView.getParent() == null)
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				addView(imageSectionDrawView, params);
			}
			
			// Stroke scale by density: 480 and up gives 4, 320 gives 2, 240 gives 1.5, lower gives
			// 1. The eraser width 5*ratio is then 20, 10, 7 or 5 pixels.
			if(Config.device_screenLayoutDpiType >= 480)
			{
				ratio = 4;
			}
			else if(Config.device_screenLayoutDpiType >= 320)
			{
				ratio = 2;
			}
			else if(Config.device_screenLayoutDpiType >= 240)
			{
				ratio = 1.5f;
			}
	
			imageSectionDrawView.setStrokeWidth((int)(5*ratio));
			imageSectionDrawView.setColor(Color.BLACK);
			imageSectionDrawView.bringToFront();
			if (Config.TwoPageCorssNoteEnable)
			{
				// This section gets its own new EraseEventFunction on every call, while the
				// cross-page board is given the controller's shared one and is handed this new
				// instance as well.
				EraseEventFunction eraseEventFunction = new EraseEventFunction(context);
				setOnTouchListener(eraseEventFunction );
				if (Main.controller.motherBoardContainer.getCrossPageMotherBoard()!=null)
				{
					Main.controller.motherBoardContainer.getCrossPageMotherBoard().drawingEventFunction = null;
					Main.controller.motherBoardContainer.getCrossPageMotherBoard().eraseEventFunction = Main.controller.eraseEventFunction;
					Main.controller.motherBoardContainer.getCrossPageMotherBoard().addImageSection(this, page, eraseEventFunction);
				}				
			}
			else
			{
				setOnTouchListener(Main.controller.eraseEventFunction);
			}	
		}
		else if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.stickyDraw || Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.stickyText)
		{
			setOnTouchListener(Main.controller.stickyAddEventFunction);
		}
		else if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.webSearch){
			setOnTouchListener(Main.controller.webSearchEventFunction);
		}
		else if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.importPic){
			setOnTouchListener( Main.controller.importPictureEventFunction);
		}
		else if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.rotation)
		{
			setOnTouchListener(Main.controller.rotationAddEventFunction);
		}
		else if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.picturescroll)
		{
			setOnTouchListener(Main.controller.pictureScrollAddEventFunction);	
		}
		else if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.editText)
		{
			float ratio = 1.0f;

			if(imageSectionDrawView == null)
			{
				imageSectionDrawView = new ImageSectionDrawView(context);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				addView(imageSectionDrawView, params);
			}
			if(imageSectionDrawView.getParent() == null)
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				addView(imageSectionDrawView, params);
			}
			
			if(Config.device_screenLayoutDpiType >= 480)
			{
				ratio = 4;
			}
			else if(Config.device_screenLayoutDpiType >= 320)
			{
				ratio = 2;
			}
			else if(Config.device_screenLayoutDpiType >= 240)
			{
				ratio = 1.5f;
			}
	
			// Text editing uses 3*ratio, which is 12, 6, 4 or 3 pixels.
			imageSectionDrawView.setStrokeWidth((int)(3*ratio));
			imageSectionDrawView.setColor(Color.BLACK);
			imageSectionDrawView.bringToFront();
			
			
			
			setOnTouchListener(Main.controller.editTextEventFunction);
			
			
		}
		else if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.addHyperlink)
		{
			if(imageSectionDrawView == null)
			{
				imageSectionDrawView = new ImageSectionDrawView(context);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				addView(imageSectionDrawView, params);
			}
			if(imageSectionDrawView.getParent() == null)
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				addView(imageSectionDrawView, params);
			}
			imageSectionDrawView.setStrokeWidth(3);
			imageSectionDrawView.bringToFront();
			setOnTouchListener(Main.controller.addHyperLinkEventFunction);
		}
		else if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.shareScreenshotToSocialNetwork)
		{
			DebugMessage.informationLog(DEV, FUNC_NAME, "分享螢幕截圖到社群網路的初始化");
			if(imageSectionDrawView == null)
			{
				imageSectionDrawView = new ImageSectionDrawView(context);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				addView(imageSectionDrawView, params);
			}
			
			
			// The eight adjustment handles are built only once, hidden (GONE) at first, and reused
			// on later calls.
			if(layoutForRectAdjustmentPoint == null)
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				layoutForRectAdjustmentPoint = new RelativeLayout(context);
				addView(layoutForRectAdjustmentPoint, params);
				layoutForRectAdjustmentPoint.setVisibility(View.GONE);
				
				
				rectAdjustmentPoints = new ImageView[8];
				indexOfRectAdjustmentPoints = new HashMap<ImageView, Integer>();
				
				for (int i = 0 ; i<rectAdjustmentPoints.length ; i++)
				{
					rectAdjustmentPoints[i] = new ImageView(context);
					rectAdjustmentPoints[i].setImageDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("adjustmentPoint.png")));
					rectAdjustmentPoints[i].setScaleType(ImageView.ScaleType.FIT_XY);
					rectAdjustmentPoints[i].setOnTouchListener(Main.controller.rectAdjustmentPointEventFunction);
					layoutForRectAdjustmentPoint.addView(rectAdjustmentPoints[i]);
					
					// make index Of Rect Adjustment Points
					indexOfRectAdjustmentPoints.put( rectAdjustmentPoints[i], i );
				}
				
				
			}

			float ratio = 1.0f;
			
			if(Config.device_screenLayoutDpiType >= 480)
			{
				ratio = 4;
			}
			else if(Config.device_screenLayoutDpiType >= 320)
			{
				ratio = 2;
			}
			else if(Config.device_screenLayoutDpiType >= 240)
			{
				ratio = 1.5f;
			}
	
			imageSectionDrawView.setStrokeWidth((int)(3*ratio));
			imageSectionDrawView.setColor(Color.RED);
			imageSectionDrawView.bringToFront();
			// The handle layer goes above the draw view so the handles stay touchable over the red
			// selection rectangle.
			layoutForRectAdjustmentPoint.bringToFront();			
			setOnTouchListener(Main.controller.shareScreenshotToSocialNetworkEventFunction);
		}
		// Runs for every state, including states that match no branch.
		changeHintText();
	}
	
	
	/**
	 * The section's own listener is always cleared. The cross-page board's functions are cleared
	 * only when both touchHint and cross-page notes are enabled, and any failure there is ignored.
	 */
	public void disableDraw()
	{
		setOnTouchListener(null);
		if (Config.touchHintEnable && Config.TwoPageCorssNoteEnable)
		{
			try
			{
				if (Main.controller.motherBoardContainer.getCrossPageMotherBoard()!=null)
				{
					Main.controller.motherBoardContainer.getCrossPageMotherBoard().drawingEventFunction =null;
					Main.controller.motherBoardContainer.getCrossPageMotherBoard().eraseEventFunction = null;
				}
			}
			catch(Exception e)
			{
			}			
		}
	}	
}
