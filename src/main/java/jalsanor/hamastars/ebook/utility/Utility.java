/*
 * Static helpers for an Android e-book reader: screen capture to bitmaps or files, string lookup
 * with fallback, network and path checks, keyboard, dialog and receiver handling, SQLite setup,
 * bookshelf folder filtering and small geometry or parsing routines. The class keeps no state of
 * its own; it reads and writes shared globals: Config.StringsDic for text,
 * GlobalSetting.progressDialog for the waiting spinner, GlobalSetting.dataOpenHelper for the
 * database, and Main.controller for touch state and page-to-section lookups. Several methods cast
 * their Context to Activity, so those callers must pass an Activity.
 */
package jalsanor.hamastars.ebook.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOpenHelper;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.view.BlackTextButton;

public class Utility {
	
	//debug
	private static final String DEV = "Utility";
	
	/**
	 * Draws the whole window decor view into a new full-size ARGB_8888 bitmap; the caller owns the
	 * result and must recycle it.
	 */
	public static Bitmap captureContentToBitmap(Activity activity){
		View v = activity.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}
	
	/**moveBox為該view當中被框選的區域，可為null代表全圖*/
	public static Bitmap getScreenshot(View view, Rect moveBox, Bitmap.Config quality){
		// The full view is drawn first and then cropped, so the temporary bitmap b is recycled
		// once the crop has been copied out.
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), quality);
		view.draw(new Canvas(b));

		//get exact rect
		Bitmap bFinal = null;
		if(moveBox != null){
			// Negative box edges are clamped to 0; one ratio then shrinks both sides equally so
			// the crop fits inside the bitmap and keeps the box's aspect ratio. E.g. a 100x100
			// view with box (80,0,120,50): Width 40, Height 50, Ratio min(1, 20/40, 100/50) = 0.5,
			// giving a 20x25 crop at (80,0).
			int Width =  Math.max(0, moveBox.right) -  Math.max(0, moveBox.left);
			int Height =  Math.max(0, moveBox.bottom) -  Math.max(0, moveBox.top);
			float Ratio = Math.min(1f, (b.getWidth() - Math.max(0, moveBox.left))/(float)Width);
			Ratio = Math.min(Ratio, (b.getHeight() - Math.max(0, moveBox.top))/(float)Height);
			bFinal = Bitmap.createBitmap(b, Math.max(0, moveBox.left), Math.max(0, moveBox.top), (int)(Width*Ratio), (int)(Height*Ratio));
		}
		else bFinal = Bitmap.createBitmap(b, 0, 0, view.getWidth(), view.getHeight());
		
		//release memory
		b.recycle();
		return bFinal;
	}
	
	/**
	 * Returns the localized text for dicTitle from Config.StringsDic, or insteadString when the
	 * key is absent.
	 */
	public static String getString(String dicTitle, String insteadString){
		if(Config.StringsDic.containsKey(dicTitle)) 
			return Config.StringsDic.get(dicTitle) ;
		else
			return insteadString;
	}
	
	public static Boolean isInternetPath(String encryptContentFolderPath){
		return (!encryptContentFolderPath.startsWith("file://") && !encryptContentFolderPath.startsWith(File.separator));
	}
	
	/**
	 * False when there is no active network; true while it is connected or still connecting.
	 */
	public static boolean isConnectingToNetwork(Context c){
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo info = cm.getActiveNetworkInfo(); 
        return info != null && info.isConnectedOrConnecting();
	}
	
	
	/**
	 * 單純擷取畫面成一張圖檔，不做其他事
	 * */
	public static void captureContentToFile(Activity context){
		String functionName = "captureContentToFile";
		long time = System.nanoTime();
		View v = context.getWindow().getDecorView();
		// ARGB_4444 halves the memory of ARGB_8888 at lower colour depth; both log lines report
		// microseconds since the start, the first after drawing and the second after writing.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_4444);
		v.draw(new Canvas(b));
		DebugMessage.informationLog(DEV,functionName, "消耗時間1: " + (System.nanoTime()-time)/1000 + "微秒");
		try {
			// The path is relative and named by the current millisecond; PNG is lossless, so the
			// quality value 90 has no effect. A write failure is only printed, and the method
			// still returns normally.
			String path = "sdcard/pic/"+System.currentTimeMillis()+".png";
			FileOutputStream fos = new FileOutputStream(path);
			if (fos != null) {
				b.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DebugMessage.informationLog(DEV,functionName, "消耗時間2: " + (System.nanoTime()-time)/1000 + "微秒");
	}
	
	public static void clearBookTouchState(){
		String functionName = "clearBookTouchState";
		DebugMessage.functionLog(DEV,functionName);
		// The state must be set before adjustTouchState so that the controller applies the cleared
		// state.
		Main.controller.currentTouchState = GlobalSetting.CurrentTouchState.none;
		Main.controller.adjustTouchState();
	}
	
	public static ImageSection getImageSectionFromPage(int pageIndex){
		ImageSection section = null;
		// Linear scan over the keys; the Integer key is unboxed for the comparison, so values are
		// compared, and null is returned if no page matches.
		for(Integer pIndex: Main.controller.indexOfImageSection.keySet()){
			if(pIndex == pageIndex){
				section = Main.controller.indexOfImageSection.get(pIndex);
				break;
			}
		}
		return section;
	}
	
	/**
	 * Reverse lookup by equals on the stored sections; returns -1 if none matches, and the first
	 * match found if a section is stored under several pages.
	 */
	public static int getPageFromImageSection(ImageSection surface){
		int pageIndex = -1;
		for(Integer pIndex: Main.controller.indexOfImageSection.keySet()){
			if(Main.controller.indexOfImageSection.get(pIndex).equals(surface)){
				pageIndex = pIndex;
				break;
			}
		}
		return pageIndex;
	}
	
	public static void hideKeyboard(Context c){
		View v = ((Activity)c).getCurrentFocus();
		// Does nothing when no view has focus or the focused view is not yet attached to a window.
		if(v != null){
			IBinder imm = v.getWindowToken();
			if(imm != null){
				InputMethodManager inputManager = (InputMethodManager) ((Activity)c).getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(imm , InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
	/** Registers a receiver only this app can reach: not exported, or before Android 13 behind the app's own signature permission. */
	public static void registerAppReceiver(Context c, BroadcastReceiver receiver, String action){
		// The overload taking RECEIVER_NOT_EXPORTED is only used from API 33 on; older levels take
		// the permission-guarded overload with a null scheduler handler, so onReceive runs on the
		// main thread.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			c.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
		else
			c.registerReceiver(receiver, new IntentFilter(action), daltaria.gtgroup.Manifest.permission.C2D_MESSAGE, null);
	}
	
	/**
	 * Plain Euclidean distance, e.g. (0,0) to (3,4) gives 5.
	 */
	public static double getDistance(double x1, double y1, double x2, double y2){
		return Math.sqrt( (x1-x2)*(x1-x2) + (y1-y2)*(y1-y2) );
	}
	
	public static int[] getScreenSize(Context c){
		DisplayMetrics p = new DisplayMetrics();
		((Activity)c).getWindowManager().getDefaultDisplay().getMetrics(p);
		// Returned as {width, height} in pixels.
		return new int[]{p.widthPixels , p.heightPixels};
	}
	
	/**
	 * Parses entries like "1:2-3;4:5" into {1:[2,3], 4:[5]}; a repeated key overwrites the earlier
	 * list. An entry without ':' or with a non-numeric part throws, and a null string leaves the
	 * map untouched.
	 */
	public static void setToolBarButtonArrays(String boundTool, HashMap<Integer,List<Integer>> targetButtonArray){
		if(boundTool != null){
			String[] toolBarArray = boundTool.split(";");
			for(int i=0;i<toolBarArray.length;i++){
				String activeBtn = toolBarArray[i].split(":")[0];
				String[] btnStrArray = toolBarArray[i].split(":")[1].split("-");
				List<Integer> btnIntArray = new ArrayList<Integer>();
				for(int j=0;j<btnStrArray.length;j++){
					btnIntArray.add(Integer.valueOf(btnStrArray[j]));
				}
				targetButtonArray.put(Integer.valueOf(activeBtn), btnIntArray);
			}
		}
	}
	
	public static BlackTextButton createBarButton(final Context context,final RelativeLayout barContainer,final String buttonText,final View.OnClickListener onClickListener ,LinearLayout buttonContainer){
		final BlackTextButton button = new BlackTextButton(context,buttonText);
		button.setParentSize(10 , 100);
		button.setParentBoundedSize(1000, (int)(78*CheckDeviceLayout.scaledRatioByDpi()));
		button.setButtonWidth(-1);
		button.setOnClickListener(onClickListener);
		// The button is added before the container is measured, so the measured height includes
		// it.
		buttonContainer.addView(button);
		barContainer.measure(0, 0);
		int height = barContainer.getMeasuredHeight();
		// The measured pixel height is divided by the same DPI ratio used for the bounded size
		// above, and the text is sized to 55% of the pixel height converted to sp.
		button.setButtonHeight((int) Math.floor(height/CheckDeviceLayout.scaledRatioByDpi()));
		button.setTextSize(UnitOperation.pixel2Sp(context, height*0.55f));
		return button;
	}
	
	/**
	 * Returns the text between the first "<Tag>" and the following "</Tag>", e.g. "<a>x</a>" with
	 * Tag "a" gives "x"; the +2 skips the angle brackets. A missing opening tag yields ""; a
	 * missing closing tag makes substring throw.
	 */
	public static String getValueOfTagInXml(String sourceContent, String Tag){
		String value = sourceContent;
		if(value.contains("<"+Tag+">")){
			value = value.substring(value.indexOf("<"+Tag+">")+Tag.length()+2);
			value = value.substring(0,value.indexOf("</"+Tag+">"));
		}
		else value = "";
		return value;
	}
	
	/**
	 * Maps an ordinal back to its QuestionType; any value outside the six listed constants becomes
	 * none.
	 */
	public static GlobalSetting.QuestionType intToQuestionType(int choiceType){
		return choiceType == GlobalSetting.QuestionType.none.ordinal() ? GlobalSetting.QuestionType.none :
				choiceType == GlobalSetting.QuestionType.ox.ordinal() ? GlobalSetting.QuestionType.ox :
				choiceType == GlobalSetting.QuestionType.singleChoice.ordinal() ? GlobalSetting.QuestionType.singleChoice :
				choiceType == GlobalSetting.QuestionType.multipleChoice.ordinal() ? GlobalSetting.QuestionType.multipleChoice :
				choiceType == GlobalSetting.QuestionType.shortTextAnswer.ordinal() ? GlobalSetting.QuestionType.shortTextAnswer :
				choiceType == GlobalSetting.QuestionType.screenshot.ordinal() ? GlobalSetting.QuestionType.screenshot :
				GlobalSetting.QuestionType.none;
	}
	
	public static void initSQLite(Context c, boolean reBuild, String dbFileName){
		// Runs only while no helper exists, so later calls, even with reBuild true, do nothing.
		if(GlobalSetting.dataOpenHelper == null){
			GlobalSetting.dataOpenHelper = new SellingDataOpenHelper(c,dbFileName);
			SQLiteDatabase db = GlobalSetting.dataOpenHelper.getWritableDatabase();
			db.setLocale(Locale.TAIWAN);//設定DB支援中文字
			if(reBuild)	GlobalSetting.dataOpenHelper.reBuildTable(db);
			// The database is closed before the category lookup, which goes through the helper.
			db.close();
			
			SellingCategoryData bookCase = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, Config.defaultBookCaseCategoryID);
			// Ensures the default bookcase category exists, inserting it once under
			// Config.defaultBookCaseCategoryID if the lookup finds nothing.
			if(bookCase == null){
				SellingCategoryData newCate = new SellingCategoryData(Config.defaultBookCaseCategoryID, Config.defaultBookCategoryName,
					"", "", Config.defaultBookCaseCategoryType, -1, "N", "", Config.depCode, "F", -1, -1, Config.defaultBookFolderName , "Y", "Y" , GlobalSetting.Account);
				SellingDataOperator.Category.insertEBookCate(GlobalSetting.dataOpenHelper, newCate);
			}
		}
	}
	
	/**
	 * 重新啟動整個系統
	 * */
	public static void restartApp(Context context){
		Intent intent = ((Activity)context).getBaseContext()
	    .getPackageManager()
	    .getLaunchIntentForPackage( ((Activity)context).getBaseContext().getPackageName() );
		// Relaunches the package's launch activity with FLAG_ACTIVITY_CLEAR_TOP, then finishes the
		// calling activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		((Activity)context).startActivity(intent);
		((Activity)context).finish();
	}

	/**
	 * True only for directories whose name is not one of the reserved folders; the last segment of
	 * ZipRootDirectoryPath is also reserved, so a path ending in "/Zip" excludes a folder named
	 * Zip.
	 */
	public static boolean isBookFolder(File file){
		return !(file.getName().equals("Log") || file.getName().equals("Download") || 
				file.getName().equals(Config.ZipRootDirectoryPath.substring(Config.ZipRootDirectoryPath.lastIndexOf("/")+1, Config.ZipRootDirectoryPath.length())) || 
				file.getName().equals("imagecache") || file.getName().equals("AssignRead") || file.getName().equals("nonBookFolder") || file.getName().equals("ImportedFile")) && file.isDirectory();
	}
	
	public static boolean isCategoryCanBeShown(String ebookFolderPath, SellingCategoryData cate){
		// Name and path are joined without a separator, so ebookFolderPath must end with one; the
		// category is shown only if that directory exists and neither its folder name nor its type
		// is reserved.
		File dicFile = new File(ebookFolderPath +cate.getFoldName());
		return !(cate.getFoldName().equals("Log") || cate.getFoldName().equals(Config.ZipRootDirectoryPath.substring(Config.ZipRootDirectoryPath.lastIndexOf("/")+1, Config.ZipRootDirectoryPath.length()))) && 
				dicFile.isDirectory() && !(cate.getFoldName().equals("imagecache") || cate.getFoldName().equals("ImportedFile") || cate.getCateType().equals("GoEzB") || 
				cate.getCateType().equals("AssignRead") || cate.getCateType().equals("Video") || cate.getCateType().equals("Sale"));
	}
	
	public static double getAngle(Point orignPoint, Point targetPoint) {
		// targetPoint is shifted in place to be relative to the origin, so the caller's point is
		// changed.
		targetPoint.x -= orignPoint.x;
		targetPoint.y -= orignPoint.y;

		double d = targetPoint.x
				/ Math.sqrt(targetPoint.x * targetPoint.x +
							targetPoint.y * targetPoint.y);

		// Clamping keeps rounding errors from pushing d outside acos's domain of [-1, 1].
		if (d < -1.0) {
			d = -1.0;
		} else if (d > 1.0) {
			d = 1.0;
		}

		// The result is in degrees, normalised to [0, 360). E.g. a target 10 units from the origin
		// along +y gives d=0 and 90; along -y, y<=0 negates it to -90, which becomes 270.
		double rst = (Math.acos(d) * 180.0 / Math.PI);
		if (targetPoint.y <= 0) {
			rst = -rst;
		}
		return (rst + 360.0) % 360.0;
	}
	
	
	public static void showWaitingMessage(final Context context, final int MessageType, 
			   final String Rtring, final boolean isCalcelCalcelable){
		((Activity)context).runOnUiThread(new Runnable(){
			// Runs on the UI thread: type 1 creates the spinner if needed and shows it, type 0
			// dismisses and clears it, and other values do nothing.
			public void run() {
				try{
					if(MessageType == 1){
						if(GlobalSetting.progressDialog == null) {
							GlobalSetting.progressDialog = new ProgressDialog(context);
							GlobalSetting.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							// Cancelability is set only when the dialog is created, so a later
							// call reusing it keeps the earlier setting.
							GlobalSetting.progressDialog.setCancelable(isCalcelCalcelable);
						}
						// A null or empty message falls back to the localized loading text.
						if(Rtring != null && !Rtring.equals(""))
							GlobalSetting.progressDialog.setMessage(Rtring);
						else
							GlobalSetting.progressDialog.setMessage(Utility.getString("loadingpleasewait", "載入中，請稍候！"));
						GlobalSetting.progressDialog.show();
					}
					
					if(MessageType == 0 && GlobalSetting.progressDialog != null){
						GlobalSetting.progressDialog.dismiss(); 
						GlobalSetting.progressDialog = null;
					}
				}
				catch (Exception e) {
					// Any failure, such as showing a dialog for a finished activity, is logged
					// rather than thrown.
					DebugMessage.errorLog(DEV, "showWaitingMessage", "Exceptioin: "+e.toString());
				}
			}
		});
	}
	
	
}
