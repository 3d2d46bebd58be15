package jalsanor.hamastars.ebook.MotherBoard.Section;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.UUID;
import lombok.SneakyThrows;
import jalsanor.hamastars.ebook.InteractionObject.AnimationGroupPlayerObject;
import jalsanor.hamastars.ebook.InteractionObject.ConnectorObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.Interface.ActionObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.TinCan.NoteJsonObject;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2;
import jalsanor.hamastars.ebook.WhiteBoardObject.affect.AffectObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.photo.PhotoObject;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.ClickOperation;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class ImageSection extends Section
{
	String DEV="ImageSection";
    public ArrayList<Object> whiteBoardObjectList;


	
	//*****Affect
	private List<AffectObject> affectObjectList;
	public List<String> affectMessageStr=new ArrayList<>();      //Affect 資訊提示 Msg
	public String affectMsgStr;

	private Context context;
	public int page;
	
	/**
	 * Records this object's AffectValue, then checks whether the number of selected objects on the
	 * page equals getPageAffectCount(). Nothing is shown until that count is reached and is
	 * non-zero.
	 */
	public void affectAction(AffectObject aObj)
	{
		String str="";
		affectMessageStr.add(aObj.AffectValue);
		//PopulateSelectGroup
		for (AffectObject ao : affectObjectList)
		{
			if(ao.isSelected)str+=""+ao.identifier+";";
		}		
		// Drops only the final separator so the split below yields one entry per selected
		// identifier, e.g. "a;b;" becomes "a;b" and splits into 2 entries.
		if(str.endsWith(";"))str=str.substring(0, str.lastIndexOf(";"));
		int performCount = getPageAffectCount();
		String[] affectDatStringList=str.split(";");
		int length = affectDatStringList.length;
		Log.d("Affect",length+" "+performCount);
		if (length == performCount && performCount != 0)
		{
			// Joins only the last performCount recorded messages. For example, with 5 recorded and
			// performCount 3, indices 2, 3 and 4 are joined. Older entries stay in the list until
			// clearAffectedObjectState runs.
			affectMsgStr="";
			if(affectMessageStr.size()>=performCount)
				for (int i = affectMessageStr.size()-performCount; i < affectMessageStr.size(); i++) {
				affectMsgStr+=affectMessageStr.get(i);
			}			
			affectMsgStr="."+affectMsgStr;
			// checkCorrect must run before the _isInAffectedGroup and _isCorrect flags below are
			// read, because those flags are read right after it.
			Main.controller.affectTable .checkCorrect(String.valueOf(page), str);
			
				if(Main.controller.affectTable._isInAffectedGroup)
				{
					if(Main.controller.affectTable._isCorrect){
						showAffectMessage(Main.controller.affectTable.correctImageXFileName,affectMsgStr);							
					}else{
						showAffectMessage(Main.controller.affectTable.errorImageXFileName,"");
					}
				}
				else 
				{
					showAffectMessage(Main.controller.affectTable.correctImageXFileName,affectMsgStr);	
				}
		}
	}
	/**
	 * Resets the collected messages and deselects every selected object. UpdateImageHand is called
	 * only for objects whose state actually changed.
	 */
	public void clearAffectedObjectState(){
		affectMsgStr="";
		this.affectMessageStr.clear();
		for (AffectObject affectObj : affectObjectList)
		{
			if(affectObj.isSelected)
			{
				affectObj.isSelected=false;
				affectObj.UpdateImageHand();
				
			}				
		}	
	}
	/**
	 * Dispatch is by exact, case-sensitive suffix. Any path not ending in .jpg, .png or .mp4 shows
	 * nothing.
	 */
	public void showAffectMessage(final String path, String str) {
				if (path.endsWith(".jpg")
						|| path.endsWith(".png")) {
						callFileLinkPicture(path, str);
				} else if (path.endsWith(".mp4")) {
						callFileLinkVideo(path);
				}

	}
	// 以對話框顯示圖檔
		public void callFileLinkPicture(String path, String infoText) {
			// The dialog is not cancelable, so tapping the image (which cancels the dialog stored
			// in its tag) is the only way it closes here.
			final Dialog dialog = new Dialog(context);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			RelativeLayout relativeLayout = new RelativeLayout(context);			
			TextView text = new TextView(context);
			text.setText(infoText);
			text.setTextColor(Color.WHITE);
			 text.setTextSize(30);
			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			 
			textParams.leftMargin = 400;
			textParams.topMargin = 150;
			ImageView img = new ImageView(context);

			img.setTag(dialog);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((Dialog) v.getTag()).cancel();
				}
			});
			
			Bitmap shareImage = Main.loader.LoadImage(path);

			img.setBackgroundColor(Color.TRANSPARENT);
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			relativeLayout.addView(img);
			// The text is added after the image, so it is drawn over it at the fixed 400/150
			// margins.
			relativeLayout.addView(text,textParams);
			// The dialog is shown only when the image loads, so a null bitmap shows nothing.
			if (shareImage != null) {
				if (shareImage.getWidth() > Main.controller.motherBoardContainer
						.getContainWidth() * 0.7
						|| shareImage.getHeight() > Main.controller.motherBoardContainer
								.getContainHeight() * 0.7) {
					// shrink the image to fit within 70% of the container
					float resizeScaleWidth = ((float) Main.controller.motherBoardContainer
							.getContainWidth() / (float) shareImage.getWidth()) * 0.7f;
					float resizeScaleHeight = ((float) Main.controller.motherBoardContainer
							.getContainHeight() / (float) shareImage.getHeight()) * 0.7f;
					// The smaller of the two scales is used so that both sides fit within 70% and
					// the aspect ratio is kept. For example, a 1000x800 container and a 1400x700
					// image give 0.5 and 0.8, so 0.5 is used and the result is 700x350.
					float resizeScale = 0.0f;
					if (resizeScaleWidth > resizeScaleHeight) {

						resizeScale = resizeScaleHeight;
					} else {
						resizeScale = resizeScaleWidth;
					}

					int imageWidth = (int) ((float) shareImage.getWidth() * resizeScale);
					int imageHeight = (int) ((float) shareImage.getHeight() * resizeScale);
					Bitmap resizeBitmap = BitmapOperation.createScaledBitmap(shareImage,
							imageWidth, imageHeight, true);

					img.setImageBitmap(resizeBitmap);
				} else {
					img.setImageBitmap(shareImage);

				}

				dialog.setContentView(relativeLayout);
				dialog.show();
			}

		}

	/**
	 * SneakyThrows lets checked exceptions from the media retriever propagate without a throws
	 * clause.
	 */
	@SneakyThrows
	private void callFileLinkVideo(final String path) {
            // Covers the board with the full-screen overlay. Its no-op click listener consumes
            // taps so they do not reach the views underneath while the video plays.
            Main.controller.fullScreenView.setVisibility(View.VISIBLE);
            Main.controller.fullScreenView.setBackgroundColor(Color.TRANSPARENT);
            Main.controller.fullScreenView.getBackground().setAlpha(150);
            // swallow clicks on the overlay behind the video
            Main.controller.fullScreenView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
 


            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            MediaMetadataRetriever retriver = new MediaMetadataRetriever();
            String videoPath = Main.loader.LoadMedia(path);
            retriver.setDataSource(videoPath);

            // The first frame's size is used as the video's bounds, so the stream is decoded once
            // just to measure it.
            Bitmap bmp = retriver.getFrameAtTime();
            retriver.release();
            int videoHeight = bmp.getHeight();
            int videoWidth = bmp.getWidth();
            Log.d(DEV,"videoWidth="+videoWidth+"  videoHeight="+videoHeight);

            HashMap<String, Object> locationAndSizeDic = new HashMap<String, Object>();
            locationAndSizeDic.put("BoundaryPoint.Bounds.Size.Width", videoWidth);
            locationAndSizeDic.put("BoundaryPoint.Bounds.Size.Height", videoHeight);
            locationAndSizeDic.put("InitialTargetSize.Width", Config.ScreenWidth);
            locationAndSizeDic.put("InitialTargetSize.Height", Config.ScreenHeight);
            locationAndSizeDic.put("Identifier", "Identifier");

            locationAndSizeDic.put("AutoPlay", "1");
            locationAndSizeDic.put("VideoFileName", path);
            locationAndSizeDic.put("Fadeout", "true");

            // Hides the overlay when the video object signals that it has finished or been closed.
            Handler finishCloseHandler=new Handler(){
                public void handleMessage(Message msg){
                    Main.controller.fullScreenView.setVisibility(View.GONE);
                }
            };
            VideoObjectV2 videoobjectV2 = new VideoObjectV2(context);
            videoobjectV2.finishCloseHandler=finishCloseHandler;
            videoobjectV2.showCloseBtn=true;
            videoobjectV2.setPage(page);
            videoobjectV2.setAttributeDictionary(locationAndSizeDic);
            videoobjectV2.setParent(Config.ScreenWidth, Config.ScreenHeight);
            // parseXml runs after the attribute dictionary and the parent size have been set.
            videoobjectV2.parseXml();
            videoobjectV2.initialParentView=Main.controller.fullScreenView;
            Main.controller.fullScreenView.addView(videoobjectV2, params);
            videoobjectV2.AutoPlay();

	}

	public RelativeLayout.LayoutParams layoutParams;
	public List<ConnectorObject> plusInteractionObjectList;
	/**
	 * Both objects must be InteractiveTouchRectangleObject or the casts throw. layoutParams must
	 * already be set before this is called.
	 */
	public ConnectorObject addConnectorObject(InteractionObject fromObject, InteractionObject toObject)
	{
		Log.i(DEV,"addConnectorObject");
		HashMap<String, Object> fromObjDic = ((InteractiveTouchRectangleObject)fromObject).getAttributeDictionary();
		HashMap<String, Object> ToObjDic = ((InteractiveTouchRectangleObject)toObject).getAttributeDictionary();
		double fromCenterX = Double.parseDouble(fromObjDic.get("BoundaryPoint.Bounds.Location.X").toString()) + (Double.parseDouble(fromObjDic.get("BoundaryPoint.Bounds.Size.Width").toString()) / 2);
		double fromCenterY = Double.parseDouble(fromObjDic.get("BoundaryPoint.Bounds.Location.Y").toString()) + (Double.parseDouble(fromObjDic.get("BoundaryPoint.Bounds.Size.Height").toString()) / 2);

		double toCenterX = Double.parseDouble(ToObjDic.get("BoundaryPoint.Bounds.Location.X").toString()) + (Double.parseDouble(ToObjDic.get("BoundaryPoint.Bounds.Size.Width").toString()) / 2);
		double toCenterY = Double.parseDouble(ToObjDic.get("BoundaryPoint.Bounds.Location.Y").toString()) + (Double.parseDouble(ToObjDic.get("BoundaryPoint.Bounds.Size.Height").toString()) / 2);
		double ConOriginX;
		double ConOriginY;
		double ConWidth;
		double ConHeight;


		// The connector bounds are the box spanned by the two centers. For example, a from-object
		// at (0,0) of size 100x50 and a to-object at (200,100) of size 40x40 give the centers
		// (50,25) and (220,120), so the origin is (50,25) and the size is 170x95. Aligned centers
		// give a zero width or height.
		if(fromCenterX <= toCenterX){
			ConOriginX = fromCenterX;
			ConWidth = toCenterX - fromCenterX;
		}else{
			ConOriginX = toCenterX;
			ConWidth = fromCenterX - toCenterX;
		}

		if(fromCenterY <= toCenterY){
			ConOriginY = fromCenterY;
			ConHeight = toCenterY - fromCenterY;
		}else{
			ConOriginY = toCenterY;
			ConHeight = fromCenterY - toCenterY;
		}



		HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();
		attributeDictionary.put("FormatterType","Hamastar.AddIns.Whiteboard.ConnectorObjectFormatter");
		attributeDictionary.put("Identifier",UUID.randomUUID().toString());
		attributeDictionary.put("BackColor","-16776961");
		attributeDictionary.put("BoundaryPoint.Bounds.Location.X",ConOriginX);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y",ConOriginY);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width",ConWidth);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height",ConHeight);
		attributeDictionary.put("ForeColor","-256");
		attributeDictionary.put("InitialTargetSize.Width","1020");
		attributeDictionary.put("InitialTargetSize.Height","764");
		attributeDictionary.put("Name","新產生的連接器");
		attributeDictionary.put("PixelSize","3.0");
		attributeDictionary.put("IsSelected","0");
		attributeDictionary.put("Visible","1");
		attributeDictionary.put("From",fromObject.getIdentifier());
		attributeDictionary.put("To",toObject.getIdentifier());
		attributeDictionary.put("ConnectOrderIndex", "0");
		attributeDictionary.put("Interactivedirec", "Unidirectional");

		ConnectorObject connectorobject = new ConnectorObject(context);

		connectorobject.setAttributeDictionary(attributeDictionary);
		connectorobject.FormatterType = "Hamastar.AddIns.Whiteboard.ConnectorObjectFormatter";
		connectorobject.intital(layoutParams.width, layoutParams.height);
		connectorobject.fromObject = (InteractiveTouchRectangleObject) fromObject;
		connectorobject.toObject = (InteractiveTouchRectangleObject) toObject;
		connectorobject.initialInteraction();


		addViewByLayer(connectorobject, attributeDictionary);



		// Created lazily, so the getter returns null until the first connector is added.
		if (plusInteractionObjectList == null) {
			plusInteractionObjectList = new ArrayList<ConnectorObject>();
		}
		plusInteractionObjectList.add(connectorobject);
		Log.i(DEV, "addConnectorObject success");
		return connectorobject;
	}
	/**
	 * Detaches every added connector from its current parent before forgetting it, so no connector
	 * stays on screen after the list is cleared.
	 */
	public void resetPlusInteraction()
	{
		if(plusInteractionObjectList != null){
			for(int i=0;i<plusInteractionObjectList.size();i++){
				ConnectorObject connectorObject = plusInteractionObjectList.get(i);
				if (connectorObject.getParent() != null) {
					((android.view.ViewGroup) connectorObject.getParent()).removeView(connectorObject);
				}
			}
			plusInteractionObjectList.clear();
		}

	}
	public List<ConnectorObject> getPlusInteractionObjectList(){
		return plusInteractionObjectList;

	}
	/**
	 * Every other video child is kept, matched by identifier. The given video itself is skipped.
	 */
	public void keepOtherVideoObject(VideoObjectV2 videoObject)
	{
		for(int i=0;i<getChildCount();i++)
		{
			if(getChildAt(i) instanceof VideoObjectV2)
			{
				VideoObjectV2 videoObjectV2=(VideoObjectV2)getChildAt(i);
				if(!videoObjectV2.getIdentifier().equals(videoObject.getIdentifier()))
					((VideoObjectV2)getChildAt(i)).keepState();
			}
		}
	}

	public void resumeOtherVideoObject(VideoObjectV2 videoObject)
	{
		for(int i=0;i<getChildCount();i++)
		{
			if(getChildAt(i) instanceof VideoObjectV2)
			{
				VideoObjectV2 videoObjectV2=(VideoObjectV2)getChildAt(i);
				if(!videoObjectV2.getIdentifier().equals(videoObject.getIdentifier()))
					((VideoObjectV2)getChildAt(i)).resumeState();
			}
		}
	}

    /**
     * Returns the first hit in list order, so earlier objects win where they overlap.
     */
    public AnimationGroupPlayerObject getAnimationGroupPlayerObject(float x,float y){
        for(int i=0;i<whiteBoardObjectList.size();i++){
            Log.i(DEV,"check whiteBoardObjectList is AnimationGroupPlayerObject in "+i);
            if(whiteBoardObjectList.get(i) instanceof AnimationGroupPlayerObject)
            {
                Log.i(DEV,"is AnimationGroupPlayerObject");
                AnimationGroupPlayerObject object = ((AnimationGroupPlayerObject)whiteBoardObjectList.get(i)).hitTest(x,y);
                if(object != null){
                    Log.i(DEV,"is check rang");
                    return object;
                }

            }
        }
        return null;
    }


	/**
	 * run is called on the timer's thread, so the work is handed to a Handler instead of touching
	 * views directly.
	 */
	public class screenShotTimerTask extends TimerTask
	{
		public void run()
		{
				screenShotTimerTaskHandler.sendEmptyMessage(0);
		}
	}

    public boolean checkNeedScreenShot(){
        boolean isNeed=false;
        for (int i=0; i<this.getChildCount(); i++)
        {
            if (this.getChildAt(i) instanceof PhotoObject) {
                isNeed=true;
                break;
            }
        }
        return isNeed;
    }

	public void startAction(){

		for (int i=0; i<this.getChildCount(); i++)
		{
			if ( this.getChildAt(i) instanceof ActionObject)
				((ActionObject)this.getChildAt(i)).startAction();
		}

	}

	public void stopAction() {
		for (int i=0; i<this.getChildCount(); i++)
		{
			if ( this.getChildAt(i) instanceof ActionObject)
				((ActionObject)this.getChildAt(i)).stopAction();
		}
	}

	//點擊效果
	private ImageView highlightView;
	RelativeLayout.LayoutParams highlightViewParams ;
	public void setHighlight(float x, float y){
		if(Config.clickHighlight){
			Log.d(DEV,"setHighlight "+x+", "+y);
			if(highlightView == null)
				initailHighlightView();

			// Each offset is half the size set in initailHighlightView, which centers the
			// highlight on the touch point: 256 to 128, 192 to 96, 128 to 64. Keep the two sets of
			// values in step.
			if(Config.device_screenLayoutDpiType >= 320) {
				highlightViewParams.leftMargin = (int) (x) - 128;
				highlightViewParams.topMargin = (int) (y) - 128;
			}else if(Config.device_screenLayoutDpiType >= 240) {
				highlightViewParams.leftMargin = (int) (x) - 96;
				highlightViewParams.topMargin = (int) (y) - 96;
			}else{
				highlightViewParams.leftMargin = (int) (x) - 64;
				highlightViewParams.topMargin = (int) (y) - 64;
			}
			highlightView.requestLayout();

			ClickOperation.playClickHighLight(highlightView);
		}
	}
	private void initailHighlightView(){
		highlightView = new ImageView(context);
		highlightView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		highlightView.setImageBitmap(LoadAssetsImage.loadBitmap("clickhighlight.png"));
		// The default is 128x128 and is enlarged to 256 or 192 for the higher dpi types.
		highlightViewParams = new RelativeLayout.LayoutParams(128,128);
		if(Config.device_screenLayoutDpiType >= 320) {
			highlightViewParams.width = 256;
			highlightViewParams.height = 256;

		}else if(Config.device_screenLayoutDpiType >=  240) {

			highlightViewParams.width = 192;
			highlightViewParams.height = 192;
		}
		addView(highlightView, highlightViewParams);
		// Sets alpha to 0 at once so the highlight stays invisible until playClickHighLight
		// animates it.
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(highlightView,"alpha",0.0f,0.0f);
		alphaAnimator.setDuration(0);
		alphaAnimator.start();

	}
	/**
	 * Nothing is uploaded unless Config.TinCanRecode is set. The uploader is created on first use
	 * and shared through Main.controller, and the record key is "Notes" followed by the action
	 * text.
	 */
	private void upLoadTinCanRecode(String noteActionText,String NoteContentText,int pageIndex,int noteType){
		if(Config.TinCanRecode){
			if(Main.controller.tinCanUpLoader ==  null){
				Main.controller.tinCanUpLoader = new TinCanUpLoader(context);
			}
			NoteJsonObject noteJsonObject = new NoteJsonObject(noteActionText,NoteContentText,pageIndex,noteType);
			Main.controller.tinCanUpLoader.upLoadRecode("Notes"+noteActionText,noteJsonObject);
		}
	}


}
