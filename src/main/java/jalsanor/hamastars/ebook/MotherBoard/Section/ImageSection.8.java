package jalsanor.hamastars.ebook.MotherBoard.Section;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Message;
import android.util.Log;
import android.widget.RelativeLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.WhiteBoardObject.AudioMemoObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionView;
import jalsanor.hamastars.ebook.WhiteBoardObject.PanoramaObject.PanoramaObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.SearchHandObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectInterface;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV3;
import jalsanor.hamastars.ebook.WhiteBoardObject.photo.PhotoObject;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.view.ImageScrollObjectPickerView;

/**
 * Page section that turns files picked from outside into whiteboard objects. Each object is
 * described by a string-keyed attribute dictionary, which is handed to the object, placed by
 * layer, and kept in this section's lists.
 */
public class ImageSection extends Section {
	public  ArrayList<Object> 		   		    whiteBoardObjectList;
	public List<VideoObjectInterface>  		    VideoObjectListV2;
	public RelativeLayout.LayoutParams			layoutParams;
	public List<HashMap<String, Object>>  	    whiteboardObjectDictionaryArray;
	public List<UserCreateObject> 			    userCreateObjectList;
	public HashMap<String, Object>   	   		textPositionDictionaryArrayAttribute;
	public int 						      		page;
	String DEV = "ImageSection";
	private Context context;
	
	/**
	 * Builds a panorama from up to six face images; any paths after the sixth are ignored.
	 * all_path must hold at least one entry, and each path needs a '.', or the substring calls
	 * throw.
	 */
	public void addExternalPanoramaObject(final String[] all_path) {
		String fileName = all_path[0];
		// Only the extension is swapped, to find the sized file beside the first image: "/x/a.png"
		// becomes "/x/a.dat". The last '.' in the whole path is used, so it must fall in the file
		// name.
		fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".dat";
		Rect rect = getPictureSize(fileName, true);
		// The panorama is square, using the shorter side: a 600x400 picture gives 400x400, placed
		// at externalPictureX - 200, externalPictureY - 200.
		int backgroundWidth = Math.min(rect.width(), rect.height());
		HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();
		attributeDictionary.put("FormatterType", "Hamastar.AddIns.Whiteboard.PanoramaObjectFormatter");
		attributeDictionary.put("Identifier", UUID.randomUUID().toString());
		attributeDictionary.put("BackColor", "-16776961");
		attributeDictionary.put("BoundaryPoint.Bounds.Location.X", Main.controller.externalPictureX - backgroundWidth / 2);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", Main.controller.externalPictureY - backgroundWidth / 2);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", backgroundWidth);	
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", backgroundWidth);
		attributeDictionary.put("ForeColor","255");
		attributeDictionary.put("InitialTargetSize.Width", layoutParams.width);
		attributeDictionary.put("InitialTargetSize.Height", layoutParams.height);
		attributeDictionary.put("Name", "3603");
		attributeDictionary.put("PixelSize", "3.0000");
		attributeDictionary.put("Scale.X", "0.850000000000");
		attributeDictionary.put("Scale.Y", "0.848979591837");
		attributeDictionary.put("_CustomerCusor", "radioButtonDefault");
		attributeDictionary.put("IsSelected", "0");
		attributeDictionary.put("OrderIndex", "1");
		attributeDictionary.put("Visible", "0");
		attributeDictionary.put("BorderStyle", "Solid");
		attributeDictionary.put("ShapeStyle", "Rectangle");
		attributeDictionary.put("BorderColor", "255");
		attributeDictionary.put("BorderWidth", "12");
		attributeDictionary.put("Brush", "-16777216");
		attributeDictionary.put("Description", "");
		attributeDictionary.put("RectangleOrderIndex", "0");
		attributeDictionary.put("Size", "1.0000");
		attributeDictionary.put("PlayMode", "Auto");
		attributeDictionary.put("AutoplayInterval", "500");
		attributeDictionary.put("Cutscenes", "None");
		ArrayList<Object> XFileNameList = new ArrayList<Object>();
		String[] position = new String[]{"Top","Bottom","Front","Back","Left","Right"};
		int positionIndex = 0;
		
		for(String path : all_path) {	
			// Keeps the text after the last '/'. A path with no '/' gives -1 + 1 = 0, so the whole
			// path is kept.
			String name = path.substring(path.lastIndexOf("/") + 1, path.length());
			HashMap<String, Object> obj = new HashMap<String, Object>();
			obj.put("XFileName", name);
			obj.put("XFileNameMapping", name);
			// Faces are assigned in path order: the first path is Top, the second Bottom, and so
			// on. Fewer than six paths leave the later faces without entries.
			obj.put("Position",position[positionIndex]);
			XFileNameList.add(obj);
			positionIndex++;
			if(positionIndex==position.length){
				break;
			}
		}
		attributeDictionary.put("XFileNameList", XFileNameList);

		PanoramaObject panoramaObject = new PanoramaObject(context);
		panoramaObject.page = page;
		panoramaObject.setAttributeDictionary(attributeDictionary);
		panoramaObject.intital(layoutParams.width, layoutParams.height);
		// Only whiteBoardObjectList and the unsaved list get the panorama; it is not put in
		// userCreateObjectList and no page note is sent.
		addViewByLayer(panoramaObject, attributeDictionary);
		whiteBoardObjectList.add(panoramaObject);
		whiteboardObjectDictionaryArray.add(attributeDictionary);
		Main.controller.unsavedExternalUserCreateObjectList.add(panoramaObject);
	}

	
	/**
	 * The object is only built if the user confirms; cancelling the dialog creates nothing.
	 */
	public void addExternalPictureScrollObject(final String[] all_path) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(Config.StringsDic.get("displayMethod"));
		
		final ImageScrollObjectPickerView view = new ImageScrollObjectPickerView(context,all_path.length);
		builder.setView(view);

		builder.setPositiveButton(Config.StringsDic.get("okMsg"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Runs before orientation, which and size are read, so the picker's choices are
				// taken after this call.
				view.callOK();
				createPictureScrollObject(all_path,view.orientation, view.which, view.size);
			}
		});
		
		builder.show();

	}
	
	/**
	 * Does the bitmap work off the UI thread. handler gets 0 at start, 1 once the dictionary is
	 * stored, then 2 carrying the dictionary. whiteboardObjectDictionaryArray is changed on this
	 * worker thread.
	 */
	private void createPictureScrollObject(final String[] all_path, final String orientation, final int type, final float size) {
		new Thread(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(0);
				String fileName = all_path[0];
				fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".dat";
				Rect rect = getPictureSize(fileName, true);
				HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();
				
				attributeDictionary.put("FormatterType", "Hamastar.AddIns.Whiteboard.PictureScrollObjectFormatter");
				attributeDictionary.put("BoundaryPoint.Bounds.Location.X", Main.controller.externalPictureX - rect.width()/2);
				attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", Main.controller.externalPictureY - rect.height()/2);
				attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", rect.width());
				attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", rect.height());
				attributeDictionary.put("InitialTargetSize.Width", layoutParams.width);
				attributeDictionary.put("InitialTargetSize.Height", layoutParams.height);
				attributeDictionary.put("Identifier", UUID.randomUUID().toString());
				attributeDictionary.put("BackColor", "-16776961");
				attributeDictionary.put("ForeColor","255");
				attributeDictionary.put("Name", "xxx");
				attributeDictionary.put("PixelSize", "3");
				attributeDictionary.put("Scale.X", "1.165364583");
				attributeDictionary.put("Scale.Y", "1.165364583"); 
				attributeDictionary.put("_CustomerCusor", "radioButtonDefault"); 
				attributeDictionary.put("IsSelected", "0");
				attributeDictionary.put("OrderIndex", "1");
				attributeDictionary.put("Visible", "1");
				attributeDictionary.put("BorderStyle", "Solid");
				attributeDictionary.put("ShapeStyle", "Rectangle");
				attributeDictionary.put("BorderColor", "255"); 
				attributeDictionary.put("BorderWidth", "12");
				attributeDictionary.put("Brush", "-16777216");
				attributeDictionary.put("Description", "");
				attributeDictionary.put("RectangleOrderIndex", "0");
				attributeDictionary.put("XFileName", "");
				// Any orientation other than "vertical" scrolls left.
				if(orientation.equals("vertical"))
					attributeDictionary.put("MoveDirection", "up");
				else
					attributeDictionary.put("MoveDirection", "left");
				attributeDictionary.put("PlayingInterval", "33");
				attributeDictionary.put("ScrollType", "Default");
				attributeDictionary.put("Wrap", "1");
				attributeDictionary.put("Tilt", "0");
				attributeDictionary.put("Spacing", "0");
				attributeDictionary.put("ImageSize.Width", "0"); 
				attributeDictionary.put("ImageSize.Height", "0"); 
				attributeDictionary.put("ElementScale.X", "1");
				attributeDictionary.put("ElementScale.Y", "1"); 
				attributeDictionary.put("XFileNameMapping", ""); 
				attributeDictionary.put("Orientation", orientation); 
				attributeDictionary.put("TapZoom", "1");
				attributeDictionary.put("PinchZoom", "1");
				Log.d(DEV, "createPictureScrollObject orientation="+orientation+"  type="+type);
				// Type 0 gives neither paging nor looping, 1 loops, and 2 pages and also records
				// size. Any other value stores neither Paging nor Looping.
				switch(type){
					case 0:
						attributeDictionary.put("Paging", "false");
						attributeDictionary.put("Looping", "false");
						break;
					case 1:
						attributeDictionary.put("Paging", "false");
						attributeDictionary.put("Looping", "true");
						break;
					case 2:
						attributeDictionary.put("Paging", "true");
						attributeDictionary.put("Looping", "false");
						attributeDictionary.put("Size", String.valueOf(size));  
						break;
				}
				ArrayList<Object> XFileNameList = new ArrayList<Object>();
				
				Bitmap combinedBitmap = null;
				ArrayList<Bitmap> bmList = new ArrayList<Bitmap>();
				// Every call gets a new file base, so repeated scroll objects never share a
				// combined image.
				String XFileName = "pic_" + Main.controller.CurrentSlice + "_" + UUID.randomUUID().toString();
				int width=rect.width();
				int height=rect.height();
				Log.i(DEV,"rect.width()"+rect.width()+" rect.height()"+rect.height());
				for (String path : all_path) {
					String name = path.substring(path.lastIndexOf("/") + 1, path.length());
					HashMap<String, Object> obj = new HashMap<String, Object>();
					obj.put("XFileName", name);
					XFileNameList.add(obj);
					Bitmap bitmap = Main.loader.LoadImage(name);
					// Each image is stretched to the first picture's size, so aspect ratio is not
					// kept. An 800x600 image into a 400x300 rect scales by 0.5 and 0.5.
					float scaleWidth = ((float) rect.width()) / bitmap.getWidth();
					float scaleHeight = ((float) rect.height()) / bitmap.getHeight();
					Log.i(DEV,"scaleWidth:"+scaleWidth+" scaleHeight:"+scaleHeight);
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);
					Bitmap reloadBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
					if(orientation.equals("vertical")){
						// combinedBitmap is null on the first pass and after that holds the
						// running strip.
						combinedBitmap = FileOperation.combineBitmaps(combinedBitmap,reloadBitmap,"VERTICAL",width,height);
					}
					else{
						combinedBitmap = FileOperation.combineBitmaps(combinedBitmap,reloadBitmap,"horizontal",width,height);
					}
					// bmList holds the loaded originals, not the scaled copies.
					bmList.add(bitmap);
				}
				// The originals are recycled only when a combined strip was produced and saved.
				if (combinedBitmap != null)
				{
					BitmapOperation.saveBitmapToFile(combinedBitmap,Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath,XFileName+".dat");
					combinedBitmap.recycle();
					for(Bitmap bm:bmList){
						bm.recycle();
					}
				}
				// The strip is written under the ".dat" name, while the dictionary records the
				// same base with ".jpg", as addExternalPicture also records ".jpg".
				attributeDictionary.put("XFileName", XFileName+".jpg");

				attributeDictionary.put("XFileNameList", XFileNameList);
				whiteboardObjectDictionaryArray.add(attributeDictionary);		
				handler.sendEmptyMessage(1);
				
				Message msg = new Message();
				msg.what = 2;
				msg.obj =  attributeDictionary; 
				handler.sendMessage(msg);
			}

		}).start();
	}
	
	/**
	 * Uses the section's own dictionary and is added with addView, not by layer. It is not kept in
	 * any object list.
	 */
	public void addSearchHand(int x,int y) {
		SearchHandObject searchHintObject = new SearchHandObject(context);
		searchHintObject.setAttributeDictionary(sectionDictionary);
		searchHintObject.setTextPositionDictionaryArrayAttribute(textPositionDictionaryArrayAttribute);
		searchHintObject.initial(layoutParams.width, layoutParams.height, x, y);
		addView(searchHintObject);
	}
	
	public void addIntroductionObject(HashMap<String, Object> dic, String Identifier,ImageSection imageSectionview,IntroductionObject intro) {
		IntroductionView introductionView = new IntroductionView(context);
		introductionView.setAttributeDictionary(dic);
		introductionView.initial(layoutParams.width, layoutParams.height);
		introductionView.setParentView(imageSectionview);
		introductionView.setIntro(intro);
		addView(introductionView);

	}

	@Override
	public void addExternalPicture(String path) {
		// Size is taken from the path as given, while the stored name keeps only the file name
		// with its extension replaced by ".jpg".
		Rect rect = getPictureSize(path, true);
		String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
		fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".jpg";
		HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();
		attributeDictionary.put("FormatterType", "Hamastar.AddIns.Whiteboard.PhotoObjectFormatter");
		// Both coordinates at -1 mean there is no drop point, so the picture is centred. A
		// 1024x768 layout with a 400x300 picture gives (312, 234). If only one coordinate is -1,
		// the drop-point branch is used.
		if (Main.controller.externalPictureX == -1 && Main.controller.externalPictureY == -1) {
			attributeDictionary.put("BoundaryPoint.Bounds.Location.X", (layoutParams.width - rect.width())/2);
			attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", (layoutParams.height - rect.height())/2);
		}
		else {
			attributeDictionary.put("BoundaryPoint.Bounds.Location.X", Main.controller.externalPictureX - rect.width()/2);
			attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", Main.controller.externalPictureY - rect.height()/2);
		}
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", rect.width());
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", rect.height());
		attributeDictionary.put("InitialTargetSize.Width", layoutParams.width);
		attributeDictionary.put("InitialTargetSize.Height", layoutParams.height);
		attributeDictionary.put("BackColor", "-16776961");
		attributeDictionary.put("ForeColor","255");
		attributeDictionary.put("Name", "xxx");
		attributeDictionary.put("PixelSize", "3");
		attributeDictionary.put("Scale.X", "1.165364583"); 
		attributeDictionary.put("Scale.Y", "1.165364583"); 
		attributeDictionary.put("_CustomerCusor", "radioButtonDefault"); 
		attributeDictionary.put("IsSelected", "0"); 
		attributeDictionary.put("OrderIndex", "1");
		attributeDictionary.put("Visible", "0"); 
		attributeDictionary.put("BorderStyle", "Solid"); 
		attributeDictionary.put("ShapeStyle", "Rectangle"); 
		attributeDictionary.put("BorderColor", "16777215"); 
		attributeDictionary.put("BorderWidth", "3"); 
		attributeDictionary.put("Brush", "-16777216");
		attributeDictionary.put("RectangleOrderIndex", "0"); 
		attributeDictionary.put("isPictureDragObject", "0");
		attributeDictionary.put("Alpha", "1");
		attributeDictionary.put("Identifier", UUID.randomUUID().toString());
		attributeDictionary.put("XFileName", fileName);
		Log.d(DEV, "addExternalPicture path="+path+"   fileName="+fileName);
		
		PhotoObject photoObject = new PhotoObject(context);
		photoObject.imageSection = this;
		photoObject.setAttributeDictionary(attributeDictionary);
		photoObject.initial(layoutParams.width, layoutParams.height);
		// A null background is treated as a failed load. The object is released and nothing is
		// registered or sent.
		if(photoObject.getBackground()!=null){
			addViewByLayer(photoObject, attributeDictionary);
			userCreateObjectList.add(photoObject);
			// The object is in userCreateObjectList before the page note and the gallery update
			// run.
			sendSinglePageNote();
			updateGalleryImageByNotes();
			Main.controller.unsavedExternalUserCreateObjectList.add(photoObject);
			Log.d(DEV, "add PhotoObject success");
		}
		else{
			photoObject.release();
		}
	}
	
	@Override
	public void addExternalVideo(String path) {
		// setDataSource throws IllegalArgumentException for a path it cannot open, before any
		// object is built.
		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		mediaMetadataRetriever.setDataSource(path);
		Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime();
		// 400x320 is kept when no frame can be extracted; otherwise the frame's size is used.
		Rect rect = new Rect(0, 0, 400, 320);
		if (bitmap != null) {
			rect.right = bitmap.getWidth();
			rect.bottom = bitmap.getHeight();
		}
		String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
		fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".mp4";
		HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();
		attributeDictionary.put("FormatterType", "Hamastar.AddIns.Whiteboard.VideoObjectFormatter");
		if (Main.controller.externalPictureX == -1 && Main.controller.externalPictureY == -1) {
			attributeDictionary.put("BoundaryPoint.Bounds.Location.X", (layoutParams.width - rect.width())/2);
			attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", (layoutParams.height - rect.height())/2);
		}
		else {
			attributeDictionary.put("BoundaryPoint.Bounds.Location.X", Main.controller.externalPictureX - rect.width()/2);
			attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", Main.controller.externalPictureY - rect.height()/2);
		}
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", rect.width());
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", rect.height());
		attributeDictionary.put("InitialTargetSize.Width", layoutParams.width);
		attributeDictionary.put("InitialTargetSize.Height", layoutParams.height);
		attributeDictionary.put("Identifier", UUID.randomUUID().toString());
		attributeDictionary.put("VideoFileName", fileName);
		attributeDictionary.put("AutoPlay", "0");
		attributeDictionary.put("SliderBar", "true");
		attributeDictionary.put("isFadeout", "false");
		Log.d(DEV, "addExternalPicture path="+path+"   fileName="+fileName);

		VideoObjectV3 videoobjectV3 = new VideoObjectV3(context);
		videoobjectV3.imageSection = this;
		videoobjectV3.setAttributeDictionary(attributeDictionary); 
		videoobjectV3.setParent(layoutParams.width, layoutParams.height);
		// Called only after the dictionary and the parent size are set.
		videoobjectV3.parseXml();
		videoobjectV3.page = page;
		VideoObjectListV2.add(videoobjectV3);
		addViewByLayer(videoobjectV3, attributeDictionary);
		userCreateObjectList.add(videoobjectV3);
		sendSinglePageNote();
		updateGalleryImageByNotes();
		Main.controller.unsavedExternalUserCreateObjectList.add(videoobjectV3);
	}
	
	@Override
	public void addAudioMemoObject(String path) {
		String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
		fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".mp3";
		
		// Thresholds are checked from high to low: at 320 dpi or more the object is 100, at 240 or
		// more it is 75, otherwise 50. Putting the lower check first would hide the higher one.
		int recordingObjectX = 50;
		int recordingObjectY = 50;
		if(Config.device_screenLayoutDpiType >= 320) {
			recordingObjectX = 100;
			recordingObjectY = 100;
		}
		else if(Config.device_screenLayoutDpiType >= 240) {
			recordingObjectX = 75;
			recordingObjectY = 75;
		}
		
		HashMap<String, Object> dictionary = new HashMap<String, Object>();
		dictionary.put("FormatterType", "Hamastar.AddIns.Whiteboard.AudioMemoObjectFormatter");
		// Always centred, ignoring externalPictureX/Y. A 1024x768 layout with size 100 gives (462,
		// 334).
		dictionary.put("BoundaryPoint.Bounds.Location.X", (layoutParams.width - recordingObjectX)/2);
		dictionary.put("BoundaryPoint.Bounds.Location.Y", (layoutParams.height - recordingObjectY)/2);
		dictionary.put("BoundaryPoint.Bounds.Size.Width", recordingObjectX);
		dictionary.put("BoundaryPoint.Bounds.Size.Height", recordingObjectY);
		dictionary.put("InitialTargetSize.Width", layoutParams.width);
		dictionary.put("InitialTargetSize.Height", layoutParams.height);
		dictionary.put("Identifier", UUID.randomUUID().toString());
		dictionary.put("XFileName", fileName);

		AudioMemoObject mediaPlayObject = new AudioMemoObject(context);
		mediaPlayObject.imageSection = this;
		mediaPlayObject.setAttributeDictionary(dictionary);
		mediaPlayObject.intital(layoutParams.width, layoutParams.height);
		addViewByLayer(mediaPlayObject, dictionary);
		
		Main.controller.unsavedExternalUserCreateObjectList.add(mediaPlayObject);
		userCreateObjectList.add(mediaPlayObject);
		sendSinglePageNote();
		updateGalleryImageByNotes();

	}

}
