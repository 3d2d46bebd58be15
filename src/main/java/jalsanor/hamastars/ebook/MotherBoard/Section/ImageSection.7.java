package jalsanor.hamastars.ebook.MotherBoard.Section;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.WhiteBoardObject.BrushObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.EditTextObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.HyperLinkObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RotationImageObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.SlideshowObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Sticky.StickyObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.websearch.WebSearchObject;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * A page section that creates whiteboard notes and objects at section coordinates, adds each one
 * to its layers, and tracks it in the lists below.
 */
public class ImageSection extends Section {
	String DEV = "ImageSection";

	/**
	 * Holds externally sourced image objects (rotation, slideshow). Each is added together with
	 * its dictionary in whiteboardObjectDictionaryArray.
	 */
	public ArrayList<Object> whiteBoardObjectList ;


	public RelativeLayout.LayoutParams layoutParams;

	public List<HashMap<String,Object>> whiteboardObjectDictionaryArray ;
	/**
	 * Notes created by the user here: brush, sticky, web search, edit text and YouTube link. Each
	 * add is followed by sendSinglePageNote and updateGalleryImageByNotes.
	 */
	public List<UserCreateObject>  userCreateObjectList ;
	public int page ;


	private Context context ;





	public void addBrushObject(List<PointF> points)
	{

		BrushObject brushObject = new BrushObject(context);
		// The brush takes the controller's drawColor at the moment it is created.
		brushObject.initialFromUserCreate(layoutParams.width, layoutParams.height, points,Main.controller.drawColor);
		addViewByLayer(brushObject, brushObject.attributeDictionary);
		userCreateObjectList.add(brushObject);

		sendSinglePageNote();

		brushObject.reScaling(layoutParams.width, layoutParams.height);

		updateGalleryImageByNotes();

		// Creation is recorded only when TinCanRecode is on and the GoEzB bookcase is not in use.
		if(Config.TinCanRecode && !FliperBookCase.IsGoEzB_BookCase)
		{
			upLoadTinCanRecode("Create","Brush", Main.controller.CurrentSlice, 3);
		}
	}

	public void addSticky(int x,int y)
	{

		StickyObject sticky = new StickyObject(context);
		sticky.initial(layoutParams.width, layoutParams.height, x, y);
		sticky.setImageSection(this);
		addViewByLayer(sticky, sticky.attributeDictionary);

		userCreateObjectList.add(sticky);

		Utility.clearBookTouchState();
		// Both buttons are null-checked before being released.
		if (Main.controller.buttonController.pasteButton!=null) Main.controller.buttonController.pasteButton.changeToUnPressedImage();
		if(Main.controller.buttonController.textboxButton != null) Main.controller.buttonController.textboxButton.changeToUnPressedImage();

		sendSinglePageNote();
		updateGalleryImageByNotes();

		if(Config.TinCanRecode && !FliperBookCase.IsGoEzB_BookCase)
		{
			// StickyViewType must already be in the dictionary, since a missing key throws here.
			// The last argument differs by kind: 1 for a text sticky, 2 for other stickies, 3 for
			// a brush.
			if (sticky.attributeDictionary.get("StickyViewType").equals("stickyText"))
				upLoadTinCanRecode("Create","TextSticky",Main.controller.CurrentSlice, 1);
			else
				upLoadTinCanRecode("Create","Sticky",Main.controller.CurrentSlice, 2);
		}

	}

	public void addWebSearch(int x,int y,String searchKey,String searchURL)
	{
		WebSearchObject webSearch = new WebSearchObject(context,this);
		webSearch.initial(layoutParams.width, layoutParams.height,x, y, searchKey,searchURL);

		addViewByLayer(webSearch, webSearch.attributeDictionary);

		userCreateObjectList.add(webSearch);
		Utility.clearBookTouchState();

		Main.controller.buttonController.webSearchButton.changeToUnPressedImage();
		sendSinglePageNote();

		updateGalleryImageByNotes();
	}

	/**
	 * 建立新的 EditTextObject。
	 * @param rect
	 */
	public void addEditTextObject(Rect rect) {

		//	建立 aDic。
		HashMap<String, Object> aDic = new HashMap<String, Object>();
		aDic.put("FormatterType", "Hamastar.AddIns.Whiteboard.EditTextObjectFormatter");
		aDic.put("BoundaryPoint.Bounds.Location.X",(int)rect.left);
		aDic.put("BoundaryPoint.Bounds.Location.Y",(int)rect.top);
		aDic.put("BoundaryPoint.Bounds.Size.Width", rect.width());
		aDic.put("BoundaryPoint.Bounds.Size.Height", rect.height());

		// Records the section size that the bounds above were measured in.
		aDic.put("InitialTargetSize.Width", layoutParams.width);
		aDic.put("InitialTargetSize.Height", layoutParams.height);


		// Every created object gets a fresh random UUID as its Identifier.
		aDic.put("Identifier", UUID.randomUUID().toString());

		//	建立 EditTextObject
		EditTextObject aEditTextObject = new EditTextObject(context);
		aEditTextObject.setImageSection(this);
		// The dictionary is attached and the parent size set before initial, the same order used
		// for the hyperlink, rotation and slideshow objects.
		aEditTextObject.setAttributeDictionary(aDic);
		aEditTextObject.setParent(layoutParams.width, layoutParams.height);
		aEditTextObject.initial(layoutParams.width, layoutParams.height);

		//	對 ImageSection 相關設定
		addViewByLayer(aEditTextObject, aDic);
		userCreateObjectList.add(aEditTextObject);

		sendSinglePageNote();
		updateGalleryImageByNotes();
	}

	public void addHyperLinkObject(int x,int y)
	{
		// Set on the controller first because the TypeOfHyperlink attribute below copies it.
		Main.controller.typeOfHyperlink = GlobalSetting.TypeOfHyperlink.normal.toString();

		HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();

		attributeDictionary.put("FormatterType", "Hamastar.AddIns.Whiteboard.HyperLinkObjectFormatter");
		attributeDictionary.put("InitialTargetSize.Width", layoutParams.width);
		attributeDictionary.put("InitialTargetSize.Height", layoutParams.height);


		attributeDictionary.put("BoundaryPoint.Bounds.Location.X",(int)x);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y",(int)y);

		attributeDictionary.put("BorderStyle", "Solid");
		attributeDictionary.put("BorderColor", "0");
		attributeDictionary.put("BorderWidth", "0.0");
		attributeDictionary.put("Brush", "0");

		attributeDictionary.put("Identifier", UUID.randomUUID().toString());
		attributeDictionary.put("InteractiveType", "PathUrl");

		attributeDictionary.put("TypeOfHyperlink", Main.controller.typeOfHyperlink.toString());
		// PathUrl starts empty here, while the YouTube variant stores the video id.
		attributeDictionary.put("PathUrl", "");
		attributeDictionary.put("IsGoEzB", "1");
		HyperLinkObject hyperLinkObject = new HyperLinkObject(context);
		hyperLinkObject.setAttributeDictionary(attributeDictionary);
		hyperLinkObject.setParent(layoutParams.width, layoutParams.height);
		hyperLinkObject.initial(layoutParams.width, layoutParams.height);
		hyperLinkObject.setImageSection(this);

		// Unlike the other add methods, this one neither adds the view to a layer nor registers it
		// in userCreateObjectList. It only opens the input dialog.
		hyperLinkObject.showHyperlinkInputDialog(false);
	}


	public void addYoutubeHyperLinkObjectNote(int x, int y,String videoID)
	{
		HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();

		attributeDictionary.put("FormatterType", "Hamastar.AddIns.Whiteboard.HyperLinkObjectFormatter");
		attributeDictionary.put("InitialTargetSize.Width", layoutParams.width);
		attributeDictionary.put("InitialTargetSize.Height", layoutParams.height);


		attributeDictionary.put("BoundaryPoint.Bounds.Location.X",(int)x);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y",(int)y);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width",(int)layoutParams.width/2);
		// The player box is half the section width with a 16:9 height, and each integer step
		// truncates left to right: width 1024 gives 512 by 288, and width 1000 gives 500, then
		// 4500, then 281.
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height",(int)layoutParams.width/2*9/16);
		attributeDictionary.put("BorderStyle", "Solid");
		attributeDictionary.put("BorderColor", "0");
		attributeDictionary.put("BorderWidth", "0.0");
		attributeDictionary.put("Brush", "0");

		attributeDictionary.put("Identifier", UUID.randomUUID().toString());
		attributeDictionary.put("InteractiveType", "PathUrl");

		attributeDictionary.put("TypeOfHyperlink", "youtube");
		attributeDictionary.put("IsNote", "1");
		attributeDictionary.put("PathUrl", videoID);

		HyperLinkObject hyperLinkObject = new HyperLinkObject(context);

		hyperLinkObject.setAttributeDictionary(attributeDictionary);
		hyperLinkObject.setParent(layoutParams.width, layoutParams.height);
		hyperLinkObject.initial(layoutParams.width, layoutParams.height);
		hyperLinkObject.setImageSection(this);

		// Before it is added, the note is put in thumbnail mode: no background, web view hidden,
		// thumbnail and play button shown.
		hyperLinkObject.setBackground(null);

		hyperLinkObject.getWebView().setVisibility(View.INVISIBLE);
		hyperLinkObject.getYoutubePlayerThumbnail().setVisibility(View.VISIBLE);
		hyperLinkObject.getPlayingButton().setVisibility(View.VISIBLE);
		addViewByLayer(hyperLinkObject, attributeDictionary);
		userCreateObjectList.add(hyperLinkObject);

		Utility.clearBookTouchState();

		if (Main.controller.buttonController.addHyperlinkButton!=null)
			Main.controller.buttonController.addHyperlinkButton.changeToUnPressedImage();

		sendSinglePageNote();
		updateGalleryImageByNotes();
	}

	public void addPictureChoiceDialog(final int x, final int y){
		// The touch state is cleared and the import button released before the dialog appears,
		// whichever way the dialog is closed.
		Utility.clearBookTouchState();
		Main.controller.buttonController.importPictureButton.changeToUnPressedImage();

		AlertDialog.Builder builder = new  AlertDialog.Builder(context);
		final AlertDialog ad=builder.create();

		ad.setTitle(Config.StringsDic.get("imageSource"));

		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundColor(Color.WHITE);

		TextView t1 = new TextView(context);
		t1.setText(Config.StringsDic.get("mediaLibrary"));
		t1.setTextColor(Color.BLACK);
		t1.setGravity(android.view.Gravity.CENTER);
		t1.setPadding(25, 15, 25, 15);
		t1.setTextSize(25);
		// x and y are final so this listener can capture them. The single entry starts the
		// media-library pick and then closes the dialog.
		t1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addImportPicture(x,y);
				ad.cancel();
			}
		});

		view.addView(t1);
		ad.setView(view);
		ad.show();
	}

	public void addImportPicture(int x,int y)
	{


		String pictureDic = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath+File.separator;
		// The CurrentSlice prefix plus a random UUID gives each import its own file name in the
		// resource directory, so repeated imports on one slice do not share a file.
		File picFile = new File(pictureDic+ Main.controller.CurrentSlice+"_"+ UUID.randomUUID().toString()+".dat");

		// The target path and tap point are kept on the shared controller because the picked
		// result arrives after this method returns.
		Main.controller.externalPicturePath = picFile.getAbsolutePath();
		Main.controller.externalPictureX = x;
		Main.controller.externalPictureY = y;

		// The context must be an Activity for the cast below. Request codes 200, 201 and 202 tell
		// apart the three pick flows started in this class.
		Intent i = new Intent(Config.PackageName+".ACTION_PICK");
		((Activity)context).startActivityForResult(i, 200);
	}

	public void addImportByCloudMaterial(int x,int y){

		Main.controller.externalPictureX = x;
		Main.controller.externalPictureY = y;

		Main.controller.cloudmaterialView.setVisibility(View.VISIBLE);
		// The section is assigned before start, so the material view already has its target when
		// it starts.
		Main.controller.cloudmaterialView.imageSection = this;
		Main.controller.cloudmaterialView.start();

	}

	public void addRotationObject(int x,int y){

		Main.controller.externalPictureX = x;
		Main.controller.externalPictureY = y;


		Intent i = new Intent(Config.PackageName+".ACTION_MULTIPLE_PICK");
		((Activity)context).startActivityForResult(i, 201);
		Utility.clearBookTouchState();
		Main.controller.buttonController.addRotationObjectButton.changeToUnPressedImage();

	}

	public void addPictureScrollObject(int x,int y){
		Main.controller.externalPictureX = x;
		Main.controller.externalPictureY = y;

		Intent i = new Intent(Config.PackageName+".ACTION_MULTIPLE_PICK");
		Log.i(DEV, "Class Name:"+ Config.PackageName+".ACTION_MULTIPLE_PICK");
		((Activity)context).startActivityForResult(i, 202);
		Utility.clearBookTouchState();
		Main.controller.buttonController.addPictureScrollObjectButton.changeToUnPressedImage();
	}
	public void addExternalRotationObject(String[] all_path){
		String fileName = all_path[0];
		// Precondition: all_path holds at least one path, and the first one contains a dot. The
		// size comes from the .dat file with the same base name, e.g. "/a/b/p1.png" becomes
		// "/a/b/p1.dat". A path with no dot makes lastIndexOf return -1, and substring then
		// throws.
		fileName = fileName.substring(0,fileName.lastIndexOf("."))+".dat";



		Rect rect = getPictureSize(fileName,true);


		HashMap<String, Object> attributeDictionary = new HashMap<>();
		attributeDictionary.put("FormatterType", "Hamastar.AddIns.Whiteboard.RotationImageObjectFormatter");
		// Centers the object on the stored tap point. For x 400 and width 200, the left edge is
		// 300. Near the section edge the result can be negative.
		attributeDictionary.put("BoundaryPoint.Bounds.Location.X",Main.controller.externalPictureX-rect.width()/2);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y",Main.controller.externalPictureY-rect.height()/2);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width",rect.width());
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height",rect.height());

		attributeDictionary.put("InitialTargetSize.Width", layoutParams.width);
		attributeDictionary.put("InitialTargetSize.Height", layoutParams.height);

		attributeDictionary.put("Identifier", UUID.randomUUID().toString());
		attributeDictionary.put("Looping", "1");
		attributeDictionary.put("ForeColor", "-16777216");
		attributeDictionary.put("BackColor", "-16777216");
		attributeDictionary.put("Name", "3602");
		attributeDictionary.put("PixelSize", "3");
		attributeDictionary.put("Scale.X", "1.165364583");
		attributeDictionary.put("Scale.Y", "1.165364583");
		attributeDictionary.put("_CustomerCusor", "radioButtonDefault");
		attributeDictionary.put("IsSelected", "0");
		attributeDictionary.put("OrderIndex", "1");
		attributeDictionary.put("Visible", "1");

		attributeDictionary.put("BorderStyle", "Solid");
		attributeDictionary.put("ShapeStyle", "Rectangle");
		attributeDictionary.put("BorderColor", "1526661120");
		attributeDictionary.put("BorderWidth", "3");
		attributeDictionary.put("Brush", "-16777216");
		attributeDictionary.put("Description", "");


		attributeDictionary.put("RectangleOrderIndex", "0");

		attributeDictionary.put("Autoplay", "0");
		attributeDictionary.put("AutoplayInterval", "500");
		attributeDictionary.put("PinchZoom", "0");
		ArrayList<Object> XFileNameList = new ArrayList<>();
		for(String path:all_path){
			// Keeps only the text after the last "/". A path with no "/" is kept whole, because -1
			// + 1 is 0. The same name is stored as both XFileName and XFileNameMapping.
			String name = path.substring(path.lastIndexOf("/")+1,path.length());
			HashMap<String, Object> obj = new HashMap<String, Object>();
			obj.put("XFileName",name);
			obj.put("XFileNameMapping",name);
			XFileNameList.add(obj);
		}
		attributeDictionary.put("XFileNameList",XFileNameList);
		RotationImageObject rotationImageObject = new RotationImageObject(context);
		rotationImageObject.setImageSection(this);
		rotationImageObject.page = page;
		rotationImageObject.setAttributeDictionary(attributeDictionary);
		rotationImageObject.intital( layoutParams.width,  layoutParams.height);

		addViewByLayer(rotationImageObject, attributeDictionary);

		// External image objects go into whiteBoardObjectList and whiteboardObjectDictionaryArray
		// together, not into userCreateObjectList, and no page note is sent. Unlike the slideshow,
		// this one is not queued in unsavedExternalUserCreateObjectList.
		whiteBoardObjectList.add(rotationImageObject);
		whiteboardObjectDictionaryArray.add(attributeDictionary);

	}
	public void addExternalSlideshowObject(String[] all_path){
		String fileName = all_path[0];
		// Same precondition as the rotation object: at least one path, and the first one contains
		// a dot. The size is read from the matching .dat file.
		fileName = fileName.substring(0,fileName.lastIndexOf("."))+".dat";


		Rect rect = getPictureSize(fileName,true);

		HashMap<String, Object> attributeDictionary = new HashMap<>();
		attributeDictionary.put("FormatterType", "Hamastar.AddIns.Whiteboard.SlideshowObjectFormatter");
		attributeDictionary.put("BoundaryPoint.Bounds.Location.X",Main.controller.externalPictureX-rect.width()/2);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y",Main.controller.externalPictureY-rect.height()/2);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width",rect.width());
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height",rect.height());

		attributeDictionary.put("InitialTargetSize.Width", layoutParams.width);
		attributeDictionary.put("InitialTargetSize.Height", layoutParams.height);

		attributeDictionary.put("Identifier", UUID.randomUUID().toString());
		attributeDictionary.put("ForeColor", "-16777216");
		attributeDictionary.put("BackColor", "-16776961");
		attributeDictionary.put("Name", "3601");
		attributeDictionary.put("PixelSize", "3");
		attributeDictionary.put("Scale.X", "1.181372549020");
		attributeDictionary.put("Scale.Y", "1.181937172775");
		attributeDictionary.put("_CustomerCusor", "radioButtonDefault");
		attributeDictionary.put("IsSelected", "0");
		attributeDictionary.put("OrderIndex", "1");
		attributeDictionary.put("Visible", "1");

		attributeDictionary.put("BorderStyle", "Solid");
		attributeDictionary.put("ShapeStyle", "Rectangle");
		attributeDictionary.put("BorderColor", "1526661120");
		attributeDictionary.put("BorderWidth", "3");
		attributeDictionary.put("Brush", "-16777216");
		attributeDictionary.put("Description", "");


		attributeDictionary.put("RectangleOrderIndex", "0");

		attributeDictionary.put("Looping", "1");
		attributeDictionary.put("PlayMode", "Auto");
		attributeDictionary.put("AutoplayInterval", "500");
		attributeDictionary.put("Cutscenes", "None");
		ArrayList<Object> XFileNameList = new ArrayList<>();
		for(String path:all_path){
			String name = path.substring(path.lastIndexOf("/")+1,path.length());
			HashMap<String, Object> obj = new HashMap<String, Object>();
			obj.put("XFileName",name);
			obj.put("XFileNameMapping",name);
			XFileNameList.add(obj);
		}
		attributeDictionary.put("XFileNameList",XFileNameList);
		SlideshowObject slideshowObject = new SlideshowObject(context);

		slideshowObject.setPage(page);
		slideshowObject.setAttributeDictionary(attributeDictionary);
		slideshowObject.intital( layoutParams.width, layoutParams.height);

		addViewByLayer(slideshowObject, attributeDictionary);


		whiteBoardObjectList.add(slideshowObject);
		whiteboardObjectDictionaryArray.add(attributeDictionary);
		//	相簿類外部物件先放到待儲存的陣列暫存。
		Main.controller.unsavedExternalUserCreateObjectList.add(slideshowObject);
	}

}
