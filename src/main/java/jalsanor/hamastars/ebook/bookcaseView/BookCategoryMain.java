/*
 * Shows the bookcase's categories as a scrollable column of stacked rows under a top bar, and lets
 * the user add a category by typing its name into an edit row. onCreate builds the bar and the
 * scroll area, then initialBookCategorySectionV2 rebuilds the whole list from the category
 * database. Before drawing, it removes a duplicate default category and deletes book folders that
 * no category owns. currentEditState decides whether the edit row is placed first. editEnd and
 * newCreateCate store the typed category, create its folder, leave edit mode and rebuild the list.
 * The back button and the back key both return to FliperBookCase.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import jalsanor.hamastars.ebook.EventFunction.BookCategoryEventFunction;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class BookCategoryMain extends Activity{
	
	/**
	 * Always this activity; the listener helper and the dialogs use it as their Context.
	 */
	public Context context;
	
	/**
	 * Old-source list of category folders; it is changed only by modifyBooklistfile and handed
	 * back on configuration change.
	 */
	private File[] booklistfile;
	
	public enum editState{
		on,off
	}
	/**
	 * When on, the list rebuild puts an empty name input in the first slot and shifts every
	 * category down one row.
	 */
	public editState currentEditState = editState.off;
	
	
	private LinearLayout leftTopBarLayout = null;
	private LinearLayout rightTopBarLayout = null;

	RelativeLayout.LayoutParams categoryParams;  //分類的版型
	BlackTextButton popButton;
	public BlackTextButton addCategoryButton;
	public BlackTextButton finishCategoryButton;
	
	/**
	 * Screen size in pixels, read from the default display in onCreate and setBookCategorySection.
	 */
	int SceenWidth;
	int SceenHeight;
	public RelativeLayout baseLayout;
	private RelativeLayout topBarLayout = null;
	
	private ImageView logo;
	private RelativeLayout.LayoutParams logoParams;
	
	TextView logoText;
	RelativeLayout.LayoutParams logoBarParams;
	RelativeLayout.LayoutParams textParams;
	
	private RelativeLayout bookCategorySection;
	private ScrollView scrollView;
	private RelativeLayout.LayoutParams scrollViewParams;
	
	String DEV = "BookCategoryMain";
	
	private ImageView whichCategory; 
	private BookCategoryEventFunction categoryEventFunction;
	
	/**
	 * Row and scroll background; addNewCategory also uses it as a text colour, so that text blends
	 * into its row.
	 */
	private String TextbackGroundColor = "#FFCC99";
	
	private String backGroundColor = "#FFCC66";
	private String EditbackGroundColor = "#FFCC40";
	/**
	 * Background of the row whose ID equals GlobalSetting.latestSelectedBookCaseCategoryID, unless
	 * an edit row is showing.
	 */
	private String CurrentCategorybackGroundColor = "#FFCC40";
	/**
	 * Base size of 25 divided by the configured scale, shared by category rows and the edit row.
	 */
	private float fontSize = (float)25/Config.scaledTextValue;
	
	/*分類的View高度*/
	private int categoryViewHeight = 50;
	/**
	 * Pixels left between stacked rows; every row top is a multiple of categoryViewHeight plus
	 * this gap.
	 */
	private int gap = 2;
	
	//是否是浮帮版本
	boolean isFuban = false;
	
	//分類的數目
	int categoryNum = 0;
	
	/**
	 * Top margin of the last category row laid out by the latest rebuild.
	 */
	int finalTopMargin = 0;
	
	
	/****************************Selecting Book Category*******************************************/
	 private CustomEditText editText;
	 private TextView categoryName;
	 /****************************Selecting Book Category finish*******************************************/
	 
		@Override
		public void onCreate(Bundle savedInstanceState) {
			// The reset check comes after super.onCreate, so restarting and returning leaves the
			// activity without any layout.
			super.onCreate(savedInstanceState);
			if(GlobalSetting.valueHasBeenReseted)
			{
				Utility.restartApp(this);
				return;
			}
			context = this;
			categoryEventFunction = new BookCategoryEventFunction(context);
		    // The title feature must be requested before setContentView, which is why it precedes
		    // building the layout.
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
		    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		        
		    Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	        SceenWidth = display.getWidth();  
	        SceenHeight = display.getHeight();
		        
			baseLayout = new RelativeLayout(context);
			setContentView(baseLayout);
			
			topBarLayout = new RelativeLayout(context);
			baseLayout.addView(topBarLayout,new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,FliperBookCase.logoBarHeight));
			
            leftTopBarLayout = new LinearLayout(context);
            leftTopBarLayout.setOrientation(LinearLayout.HORIZONTAL);
            RelativeLayout.LayoutParams leftLayoutParam = new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            leftLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);            
            leftTopBarLayout.setLayoutParams(leftLayoutParam);            
            topBarLayout.addView(leftTopBarLayout);
            
            rightTopBarLayout = new LinearLayout(context);
            rightTopBarLayout.setOrientation(LinearLayout.HORIZONTAL);
            RelativeLayout.LayoutParams rightLayoutParam = new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rightLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);            
            rightTopBarLayout.setLayoutParams(rightLayoutParam);            
            topBarLayout.addView(rightTopBarLayout); 
			
			
			
		 	if(Config.platForm == GlobalSetting.PlatForm.Phone){
			}
		 	// Row height grows with density: 130 px from 480 dpi, 90 from 320, 70 from 240, else
		 	// the default 50.
		 	if(Config.device_screenLayoutDpiType >= 480){
		 		categoryViewHeight = 130;
				
		 		
			}else if(Config.device_screenLayoutDpiType >= 320){
				categoryViewHeight = 90;

			}else if(Config.device_screenLayoutDpiType >= 240){
				categoryViewHeight = 70;

			}
			
		 	
		 	Log.d(DEV, "Config.systemBarHeight"+Config.systemBarHeight);
		 	
		 	bookCategorySection = new RelativeLayout(context);
		 	// The section is a RelativeLayout, so rows are stacked by their top margins rather
		 	// than by a linear order.
		 	bookCategorySection.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));	
			

		 	
		 	scrollView = new ScrollView(context);
			scrollView.addView(bookCategorySection);
		 	scrollViewParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		 	scrollView.setLayoutParams(scrollViewParams);
		 	scrollView.setHorizontalFadingEdgeEnabled(false);
			
			if(!isFuban){
	        	scrollView.setBackgroundColor(Color.parseColor(TextbackGroundColor));
	        }else{
	        	scrollView.setBackgroundColor(Color.WHITE);
	        }

			
			// Rows must exist before the scroll view is attached, since the section is filled
			// inside it.
			initialBookCategorySectionV2();

			baseLayout.addView(scrollView);
			
			buildBookCase();
			
			
			// scrollView still holds this same params object, so raising the margin before the
			// first layout pass moves the list below the bar.
			scrollViewParams.topMargin = FliperBookCase.logoBarHeight;

		}

		

	/**
	 * Rebuilds every row from scratch: clears the section, reconciles database and folders, then
	 * lays each shown category at slot categoryNum. It is called again after any add or cancel, so
	 * it must stay idempotent apart from the cleanup it performs.
	 */
	public void initialBookCategorySectionV2(){
		String functionName = "initialBookCategorySectionV2";
		DebugMessage.functionLog(DEV, functionName);
		
		// Side of the arrow marking the selected row: 50 px, 60 from 320 dpi, 70 from 480 dpi.
		int categoryBulletSize=50;
		if(Config.device_screenLayoutDpiType >= 480){
			categoryBulletSize=70;
			
		}else if(Config.device_screenLayoutDpiType >= 320){
			categoryBulletSize=60;

		}
		
		bookCategorySection.removeAllViews();
		
		
		ArrayList<SellingCategoryData> categoryDataList = null;
		String filePath = Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath
				+ File.separator;
		boolean hasDefaultCategory = false;


		
		categoryDataList = SellingDataOperator.Category.cateListData(GlobalSetting.dataOpenHelper);	
		
		
		// On the second row carrying the default category name, the record found by that name is
		// deleted by its folder name and then inserted again, and the scan stops. Only one such
		// pass is made per rebuild.
		for(int i=0; i< categoryDataList.size(); i++){
			
			if(categoryDataList.get(i).getName().equals(Config.defaultBookCategoryName)){
				
				if(hasDefaultCategory){
					
					SellingCategoryData delCate = SellingDataOperator.Category.getCategoryByCategoryName(GlobalSetting.dataOpenHelper, categoryDataList.get(i).getName());
					SellingDataOperator.Category.deleteCategory(GlobalSetting.dataOpenHelper, delCate.getFoldName(), true);		
					SellingDataOperator.Category.insertEBookCate(GlobalSetting.dataOpenHelper, delCate);	
					break;
					
				}else{
					
					hasDefaultCategory = true;
				}
				
				
				
			}
		}
		
		
		//重新載入分類清單
		categoryDataList = SellingDataOperator.Category.cateListData(GlobalSetting.dataOpenHelper);	
		
		
		// Deletes each book folder under the root whose name matches no category's folder name.
		// When the list is empty the inner loop never runs, so nothing is deleted.
		File folderRoot = new File(filePath);
		File[] files = folderRoot.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
					if(!Utility.isBookFolder(files[i]))
						continue;
					
					for(int j=0; j<categoryDataList.size(); j++){
						if(categoryDataList.get(j).getFoldName().equals(files[i].getName())){
							break;
						}
						// Reached only when no earlier index broke out, meaning this folder
						// belongs to no category.
						if(j == categoryDataList.size() - 1){
							FileOperation.delFolder(files[i].getAbsolutePath()); // 刪除資料夾	
						}
					}
				
			}
		}
		
		categoryDataList = SellingDataOperator.Category.cateListData(GlobalSetting.dataOpenHelper);
		
		//分類數量初始化
		categoryNum = 0;
		// Set when the edit row takes slot 0; the selected row then keeps the normal background
		// instead of the highlight colour.
		boolean newAdd = false ; // 是否是新加分類
		
		if (currentEditState == editState.on) {
			addNewCategory(0);
			// The edit row's params carry no top margin, so it sits at the top, and the increment
			// pushes the first category to slot 1.
			bookCategorySection.addView(editText);
			categoryNum++;
			newAdd = true;
		}		
		
		DebugMessage.informationLog(DEV, functionName, "分類清單(categoryDataList) = "+categoryDataList.size());
		for(int i=0; i<categoryDataList.size(); i++){		

			final String dicName = categoryDataList.get(i).getName(); // Category Name from database
			final File dicFile = new File(filePath + categoryDataList.get(i)
					.getFoldName()); // Category Folder Name from database
			DebugMessage.informationLog(DEV, functionName, "顯示分類--"+"分類名稱:"+dicName+", " +
					"資料夾名稱:"+categoryDataList.get(i).getFoldName()+" Category id:"+categoryDataList.get(i).getCategoryID()
					+" Category type:"+categoryDataList.get(i).getCateType());
			
			// A category that may not be shown takes no slot, because categoryNum rises only
			// inside this branch, so hidden entries leave no gap.
			if(Utility.isCategoryCanBeShown(filePath, categoryDataList.get(i))){
				RelativeLayout.LayoutParams viewLayoutParams = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, categoryViewHeight);
				viewLayoutParams.leftMargin = 0;
				// Example: with a row height of 90 and a gap of 2, the third shown row (slot 2)
				// starts at 2×92 = 184.
				viewLayoutParams.topMargin = categoryNum*(categoryViewHeight+gap);
				finalTopMargin = viewLayoutParams.topMargin;
				
				final TextView CategoryName = new TextView(context);
				// Counts only subdirectories of the category folder, so the label shows, for
				// example, "Novels (3)". A missing folder gives null from listFiles and a count of
				// 0.
				int cateFileNum = 0;
				File cateFile = new File(dicFile.getAbsolutePath());
				File[] bookfiles = cateFile.listFiles();
				if(bookfiles != null){
					for(int z=0; z<bookfiles.length; z++){
						if(bookfiles[z].isDirectory()){
							cateFileNum++;
						}
					}
				}
				
				CategoryName.setText(dicName+" ("+cateFileNum+")"); // 置入分類名稱
				CategoryName.setLayoutParams(viewLayoutParams);
				if(isFuban){
					CategoryName.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("bookcasedetailbg.png")));
				}else{
					CategoryName.setBackgroundColor(Color.parseColor(TextbackGroundColor));
				}
				// The name and the numeric ID are both kept on the view, joined by the "-=??=-"
				// marker.
				CategoryName.setTag(dicName+ "-=??=-"+categoryDataList.get(i).getCategoryID());// 紀錄分類名稱與分類ID在Tag						
				CategoryName.setTextColor(Color.BLACK);
				
				CategoryName.setTextSize(fontSize);
				CategoryName.setGravity(Gravity.CENTER);
				
				CategoryName.setOnClickListener(categoryEventFunction.EnterCategoryBook);
				// The long-click handler is only attached when adding and deleting categories is
				// enabled.
				if(Config.addDeleteCategoryEnable)
					CategoryName.setOnLongClickListener(categoryEventFunction.CategoryLongClickOption);
				

				
				bookCategorySection.addView(CategoryName);
				
				if(GlobalSetting.latestSelectedBookCaseCategoryID == categoryDataList.get(i).getCategoryID()){

					DebugMessage.informationLog(DEV, functionName, "所選的分類");
					if (!newAdd)
						CategoryName.setBackgroundColor(Color
								.parseColor(CurrentCategorybackGroundColor));
					CategoryName.setTypeface(null, Typeface.BOLD); // 粗體字

					// The arrow is pinned to the right edge. Its top centres it on the row: slot
					// 2, row 90 and arrow 60 give 184 + 45 − 30 = 199.
					RelativeLayout.LayoutParams whichCategoryParams = new RelativeLayout.LayoutParams(
							categoryBulletSize, categoryBulletSize); // 放置小三角形
					whichCategoryParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

					whichCategory = new ImageView(context);
					whichCategory.setBackgroundColor(Color.TRANSPARENT);
					whichCategory.setScaleType(ScaleType.CENTER);
					
					Bitmap mTriangles = LoadAssetsImage.loadBitmap("category.png");
					
					// When the asset cannot be loaded, the arrow view is still added but stays
					// empty.
					if(mTriangles != null){
						mTriangles = BitmapOperation.createScaledBitmap(mTriangles,categoryBulletSize, categoryBulletSize, true);
						whichCategory.setImageBitmap(mTriangles);
					}
					
					whichCategoryParams.topMargin = categoryNum
							* (categoryViewHeight+gap) + categoryViewHeight / 2 
							- categoryBulletSize / 2;
					
					whichCategory.setLayoutParams(whichCategoryParams);
					bookCategorySection.addView(whichCategory);
				} 
				categoryNum++;
			}
		}
		
		
	}
	


	/**
	 * Used only with the old category source. Entering edit mode puts a placeholder first. Leaving
	 * it drops the first entry. A null booklistfile is left as it is, and when leaving it must
	 * hold at least one entry, or the new array length would be negative.
	 */
	public void modifyBooklistfile() {
		// Does nothing when categories come from the new source, since the rebuild then reads the
		// database instead.
		if (!Config.isNewCategorySource && booklistfile != null) {
			if (currentEditState == editState.on) {
				File[] tempbooklistfile = new File[booklistfile.length + 1];
				// Copies from the end backwards into index i+1, freeing index 0 for the
				// placeholder entry.
				for (int i = booklistfile.length - 1; i > -1; i--) {
					tempbooklistfile[i + 1] = booklistfile[i];
				}
				tempbooklistfile[0] = new File("NEWDIRECTORY");
				booklistfile = tempbooklistfile;
			} else {
				File[] tempbooklistfile = new File[booklistfile.length - 1];
				for (int i = booklistfile.length - 1; i > 0; i--) {
					tempbooklistfile[i - 1] = booklistfile[i];
				}
				booklistfile = tempbooklistfile;
			}
		}
	}
	
	 /**
	  * 新增分類
	  * **/
	 private void addNewCategory(int categoryNum){
			// Creates the edit row and an invisible name view, both sized like a category row. The
			// position argument is not read, because placement happens in the caller.
			Log.d("category", "NEWDIRECTORY");
			categoryName = new TextView(context);
			RelativeLayout.LayoutParams viewLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, categoryViewHeight);
			Log.i("afsfsdfs", "logoBarHeight="+FliperBookCase.logoBarHeight+" categoryNum="+categoryNum+" categoryViewHeight="+categoryViewHeight+" gap="+gap);
			
		 				editText = new CustomEditText(context);
		 				editText.setLayoutParams(viewLayoutParams);
		 				editText.setBackgroundColor(Color.parseColor(EditbackGroundColor));
		 				editText.setPadding(1, 1, 1, 1);
		 				editText.setGravity(Gravity.CENTER);
		 				editText.setTextSize(fontSize);
		 				editText.setHint(Config.StringsDic.get("keyInCategoryNameMsg"));

		 				editText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
		 				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		 					// A hardware key event arrives: act only on ACTION_DOWN, so the
		 					// matching key-up does not end editing a second time.
		 					if(event != null){

		 		        			Log.i("editText", "getAction = "+ event.getAction()+"  actionId="+actionId);
		 		        			if(event.getAction() == KeyEvent.ACTION_DOWN)
		 		        			{	
		 		        				editEnd();
		 		        				return true;
		 		        			}
		 		        		}else{
		 		        			Log.i("editText", "  actionId="+actionId);
		 		        			// With no key event, only the soft keyboard's Done action ends
		 		        			// editing; any other action returns false and is not consumed.
		 		        			if(actionId == EditorInfo.IME_ACTION_DONE)
		 		        			{
		 		        				editEnd();
		 		        				return true;
		 		        			}
		 		        		}
		 					return false;
		 				}	 				
		 	        });

						categoryName.setLayoutParams(viewLayoutParams);
						categoryName.setBackgroundColor(Color
								.parseColor(TextbackGroundColor));
						// Text colour equals the background, so any text would be invisible even
						// if the view were shown.
						categoryName.setTextColor(Color
								.parseColor(TextbackGroundColor));
						categoryName.setTextSize(fontSize);
						categoryName.setGravity(Gravity.CENTER);
						categoryName.setVisibility(View.INVISIBLE);
		 }
	 
/**
 * 完成分類名稱輸入
 * 
 * **/
	 public void editEnd(){
		 
			// The typed name is taken as entered, without trimming. The path built from it below
			// is only logged.
			String text = editText.getText().toString();
			File newDirectory = new File(Config.SDCardRoot + File.separator
					+ Config.ModifyRootDirectoryPath + File.separator + text
					+ "/");
			Log.d("category", "newDirectory=" + newDirectory);

			// The bar returns to showing Add before the outcome is known; showCategoryMsg swaps
			// the buttons back if the name already exists.
			finishCategoryButton.setVisibility(View.GONE);
			addCategoryButton.setVisibility(View.VISIBLE);

							// Empty input cancels: leave edit mode, drop the first booklist entry,
							// hide the keyboard and rebuild without the edit row.
							if (text.equals("") || text == null) {
								Log.i(DEV, "No Add Cate");
								currentEditState = editState.off;
								modifyBooklistfile();
								editText.setFocusable(false);
								editText.clearFocus();
								InputMethodManager mgr = (InputMethodManager) context
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								mgr.hideSoftInputFromWindow(
										editText.getWindowToken(), 0);
								initialBookCategorySectionV2();
							} else {
								// An empty folder name makes newCreateCate use the generated ID as
								// the folder, then create it and rebuild.
								newCreateCate(text, "");
							}
	 }
	 
	 /**
	  * Adds a category only when no category already has this name. A given folder name just
	  * inserts the record. An empty one also creates the folder, selects the new category and
	  * leaves edit mode. An existing name with an empty folder name opens the duplicate dialog; an
	  * existing name with a folder name does nothing.
	  */
	 private void newCreateCate(String text, String foldName){
			String functionName = "newCreateCate";
			DebugMessage.functionLog(DEV, functionName);

			SellingCategoryData category = SellingDataOperator.Category.getCategoryByCategoryName(GlobalSetting.dataOpenHelper, text);
			if (category == null){

				Date date = new Date();
				// The ID is the current epoch milliseconds modulo 100000, so it is 0 to 99999; for
				// example, 1234567890 ms gives 67890.
				int categoryID = (int) (date.getTime() % 100000);
				
				if(foldName != null && !foldName.equals("")){

	        		DebugMessage.informationLog(DEV, functionName, "有設定folderName: "+foldName);
	        		SellingCategoryData newCate = new SellingCategoryData(
	        						categoryID, 
        							text, 
        							"", 
        							"", 
        							Config.defaultBookCaseCategoryType, 
        							0, 
        							"N", 
        							"", 
        							Config.depCode, 
        							"", 
        							-1, 
        							-1, 
        							foldName, 
        							"Y", 
        							"Y", 
        							GlobalSetting.Account);
	        		// This branch updates neither the view nor the edit state; only the database
	        		// row is added.
	        		SellingDataOperator.Category.insertEBookCate(GlobalSetting.dataOpenHelper, newCate);
	        		
	        	}else{
	    			DebugMessage.informationLog(DEV, functionName, "沒有設定folderName");
	    			SellingCategoryData newCate = new SellingCategoryData(
	        						categoryID, 
	        						text, 
	        						"", 
	        						"", 
	        						Config.defaultBookCaseCategoryType, 
	        						0, 
	        						"N", 
	        						"", 
	        						Config.depCode, 
	        						"", 
	        						-1, 
	        						-1, 
	        						String.valueOf(categoryID), 
	        						"Y", 
	        						"Y", 
	        						GlobalSetting.Account);
	    			SellingDataOperator.Category.insertEBookCate(GlobalSetting.dataOpenHelper, newCate);

					// The folder is named after the numeric ID, matching the folder name stored
					// just above, so the rebuild's folder cleanup keeps it.
					String filepath = Config.SDCardRoot + File.separator
							+ Config.ModifyRootDirectoryPath + File.separator
							+ categoryID;
					File file = new File(filepath);
					if(!file.exists()){		
						Log.i(DEV, "Create new mkdirs is :" + filepath);
						file.mkdirs();

					}

					GlobalSetting.bookCaseTitleName = text;
					// Setting the latest selected ID before the rebuild makes the new category the
					// bold, highlighted row with the arrow.
					GlobalSetting.latestSelectedBookCaseCategoryID = categoryID;
					editText.setFocusable(false);
					editText.clearFocus();
					InputMethodManager mgr = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					// The edit row is removed and the state turned off before rebuilding, so the
					// new list starts at slot 0 with no input row.
					bookCategorySection.removeView(editText);
					((BookCategoryMain) context).currentEditState = editState.off;

					initialBookCategorySectionV2();
	    		}

			} else if(foldName == null || foldName.equals("")){
	    			showCategoryMsg(text);
			}    	
		}
	 
	 public void showCategoryMsg(String text){
		 	// Clears the rejected name and keeps edit mode. Finish and Add are restored to their
		 	// editing visibility, which undoes the swap made by editEnd.
		 	editText.setText("");
			AlertDialog.Builder alert = new AlertDialog.Builder(context); 
	    	alert.setTitle(Config.StringsDic.get("categoryMsg") + " "+text+" "+ Config.StringsDic.get("existMsg"));  
	    	alert.setNegativeButton(Config.StringsDic.get("cancelMsg"), null);  
	    	alert.show();
	    	finishCategoryButton.setVisibility(View.VISIBLE);
			addCategoryButton.setVisibility(View.GONE);
	 }
	
	
	//建立後退的 Button
	private void initialBackButton(){
    	// The null check keeps repeated buildBookCase calls, such as on rotation, from adding a
    	// second back button.
    	if(popButton == null){
    		popButton = Utility.createBarButton(context,topBarLayout,Utility.getString("back", "返回"),
    				backToCaseListener,leftTopBarLayout);
    	}
	}
	
	//建立分類按鈕
	private void initialCategoryButton(){
    	if(addCategoryButton == null){
    		addCategoryButton = Utility.createBarButton(context,topBarLayout,Utility.getString("addCategoryMsg", "新增分類") ,
    				categoryEventFunction.AddNewCategoryBook, rightTopBarLayout);
    	}
    	
    	if(finishCategoryButton == null){
    		finishCategoryButton = Utility.createBarButton(context,topBarLayout,Utility.getString("finishCategoryMsg", "完成") ,
    				categoryEventFunction.FinishAddCategory, rightTopBarLayout);
    		// Finish starts hidden; only Add is offered until editing begins.
    		finishCategoryButton.setVisibility(View.GONE);
    	}
	}
	

	/**
	 * Builds the top bar on first call and only fills gaps later. Bar versions "5", "10" and "17"
	 * get a text title; any other version gets a scaled logo image centred in the bar. It then
	 * ensures the buttons exist and reapplies the bar background.
	 */
	public void buildBookCase(){
    	//不同版的logoBar
        if(Config.bookCaseBarVersion.equals("5") || Config.bookCaseBarVersion.equals("10") || Config.bookCaseBarVersion.equals("17")){
        	if(logoText == null){
	        	logoText = new TextView(context);
	            logoText.setText(Utility.getString("categoryBookcase", "分類書櫃"));
	            logoText.setTextSize(23);
	            logoText.setTextColor(Config.bookcaseTitleTextColor);
	            logoText.setGravity(Gravity.CENTER);

	            topBarLayout.addView(logoText, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, FliperBookCase.logoBarHeight));        		
        	}
    
		}else{
			if(logo == null){
						
				logo = new ImageView(context);
				Bitmap library_logo = LoadAssetsImage.loadBitmap("library_logo.png");
				library_logo = BitmapOperation.createScaledBitmap(library_logo, FliperBookCase.logoWidth, FliperBookCase.logoBarHeight, true);
				logo.setBackground(new BitmapDrawable(null, library_logo));
				logoParams = new RelativeLayout.LayoutParams(FliperBookCase.logoWidth, FliperBookCase.logoBarHeight);
				logo.setLayoutParams(logoParams);
				topBarLayout.addView(logo);

			}
			
			// The rule is applied on every call, outside the creation check, and re-adding the
			// same rule leaves it unchanged.
			logoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		} 
        
		initialBackButton();

		if(Config.addDeleteCategoryEnable)
			initialCategoryButton();

        changeBackgroundType();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Only the bar is rebuilt here; the category rows and their sizes stay as they were laid
	    // out.
	    buildBookCase();
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the booklist to the next instance across a configuration change, including null
		// when it was never filled.
		return booklistfile;
	} 
	
	/**
	 * Rereads the screen size and empties both the section and the base layout, then re-adds only
	 * the scroll view, so the top bar is dropped.
	 */
	private void setBookCategorySection() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
        SceenWidth = display.getWidth();
		SceenHeight = display.getHeight();
		bookCategorySection.removeAllViews();
		baseLayout.removeAllViews();
		baseLayout.addView(scrollView);

	}
	
	
	private View.OnClickListener backToCaseListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			backToBookcase(); 
		}
	};
	
	
/*****************************************************************************************/	

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
       boolean result;  
       // Back is consumed here and always leads to the bookcase; every other key falls through to
       // the default handling.
       if (event != null && keyCode == KeyEvent.KEYCODE_BACK) { 
    	   backToBookcase();
           result = true;  
       } else {  
           result = super.onKeyDown(keyCode, event);  
       }  
       return result;  
   }
  
	private void backToBookcase(){
		Intent intent = new Intent(); 
		Bundle bundle = new Bundle(); 
        // The bookcase is told not to show its network alert when coming back from this screen.
        bundle.putBoolean("isShowNetworkAlertEnabled", false); 
        intent.putExtras(bundle); 
		intent.setClass(context, FliperBookCase.class);
		// This activity is finished after starting the bookcase, so it is not left on the back
		// stack.
		context.startActivity(intent);
		((Activity)context).finish();
	}
    
	public void changeBackgroundType(){
		try {
			// Opening and closing the type1 bar image only tests that it exists; if it is missing,
			// the method returns and the bar keeps its current background.
			Config.assetManager.open("drawable"+File.separator+"bookcaseBg"+File.separator+"type1"+File.separator+"bar.jpg").close();
		
		} catch (IOException e1) {
			return;
		}
		
		SharedPreferences prefs = this.getSharedPreferences(Config.sharedPreferenceName, MODE_PRIVATE);
        // The stored style, default 1, picks the asset folder; style 3, for example, loads
        // "bookcaseBg/type3/bar.jpg".
        int bookCaseBackgroundStyle = prefs.getInt("bookCaseBackgroundStyle", 1); 
        topBarLayout.setBackground(new BitmapDrawable(null, 
        		LoadAssetsImage.loadBitmap("bookcaseBg"+File.separator+"type"+Integer.toString(bookCaseBackgroundStyle)+File.separator+"bar.jpg")));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The same reset check as in onCreate also runs when returning to this screen, not only on
		// first creation.
		if(GlobalSetting.valueHasBeenReseted)
		{
			Utility.restartApp(this);
			return;
		}
	}
	
}
