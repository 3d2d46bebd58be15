package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.EventFunction.FlingBookCaseEventFunction;
import jalsanor.hamastars.ebook.Loader.BookListXml;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.IndexCreator;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class FliperBookCase extends Activity {
	public RelativeLayout filperbookcase;
	public Context activity;
	public int categoryState=0;// 0: detail view, otherwise normal view
	public ArrayList<BookCache.BookXmlData> XmlList;
	private ImageView normalButton;
	private ImageView detailButton;
	private ImageView conferenceButton;
	private ImageView preConferenceButton;

	private int defaultBookCase = 0;
	
	private ImageView leftLogobar;
	private ImageView rightLogobar;
	private ImageView Logobar;
	private ViewFlipper flipper;// 放書架鼠滾軸視窗切換器
	private ViewFlipper flipperDetail;// 放書架BookViewer視窗切換器
	private boolean fliperEnable = false;// 開啟左右滑動的開關
	public static int logoWidth = 183;// hard code
	public static int logoBarHeight = 43;// hard code
	
	public Spinner categoriesapaner;
	private AdapterView.OnItemSelectedListener spinnerListener;
	
	private int totalCase; //全部轉場Case數
	private int prepareLayer;
	private int layerBookNum;
	public static BookCache bookCache;
	public static BookListXml bookList;
	public static ScrollView ScrollByBookImage;
	private ArrayList<BookCaseLayer> Layrlist;
	private int leftWidth;
	private int rightWidth;
	public View.OnClickListener createBook;
	private RelativeLayout topBarLayout;
	private LinearLayout rightMarginButtonLinearLayout;
	private LinearLayout leftMarginButtonLinearLayout;
	private TextView CaseTitle;
	RelativeLayout.LayoutParams logoBarParams;
	RelativeLayout.LayoutParams logoBarParams2;

	private void buildBar(){
		this.topBarLayout=new RelativeLayout(activity);
		this.filperbookcase.addView(this.topBarLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, logoBarHeight));
		this.rightMarginButtonLinearLayout=new LinearLayout(activity);
		this.rightMarginButtonLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams rightMarginButtonLayoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightMarginButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightMarginButtonLayoutParams.rightMargin = 0;
		this.topBarLayout.addView(rightMarginButtonLinearLayout, rightMarginButtonLayoutParams);
		this.leftMarginButtonLinearLayout=new LinearLayout(activity);
		this.leftMarginButtonLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams leftMarginButtonLayoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		this.topBarLayout.addView(leftMarginButtonLinearLayout, leftMarginButtonLayoutParams);
		
		// EBAG Template
    	if (Config.isEBag == true) {
    		
    		leftLogobar = new ImageView(activity);
    		leftLogobar.setBackgroundResource(Config.BookCaseTemplateList[0]);
    		leftLogobar.setLayoutParams(new RelativeLayout.LayoutParams(leftWidth, logoBarHeight));
    		
    		filperbookcase.addView(leftLogobar);
    		// The middle logo fills whatever width the two end pieces leave. For example, on an
    		// 800 wide screen with 100 for each end, it is 600 wide at x 100, and the right piece
    		// starts at 700.
    		RelativeLayout.LayoutParams logoBarParams = new RelativeLayout.LayoutParams(Config.ScreenWidth-leftWidth-rightWidth, logoBarHeight);
    		logoBarParams.leftMargin = leftWidth;
    		Logobar = new ImageView(activity);
    		Logobar.setBackgroundResource(Config.BookCaseTemplateList[1]);
    		Logobar.setLayoutParams(logoBarParams);
    		
    		filperbookcase.addView(Logobar);
    		
    		RelativeLayout.LayoutParams logoBarParams2 = new RelativeLayout.LayoutParams(rightWidth, logoBarHeight);
    		logoBarParams2.leftMargin = Config.ScreenWidth-rightWidth;
    		rightLogobar = new ImageView(activity);
    		rightLogobar.setBackgroundResource(Config.BookCaseTemplateList[2]);
    		rightLogobar.setLayoutParams(logoBarParams2);
    		
    		filperbookcase.addView(rightLogobar);
    		
    		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(logoWidth, logoBarHeight);
            titleParams.topMargin = 2;
            // This centres the title with a 5 pixel nudge to the left. For example, 800/2 - 183/2
            // - 5 = 400 - 91 - 5 = 304, since the integer division drops the half.
            titleParams.leftMargin = Config.ScreenWidth/2 - logoWidth/2 - 5;
            
    		CaseTitle = new TextView(activity);
            CaseTitle.setText(Config.TargetBookcase);
    		CaseTitle.setGravity(Gravity.CENTER_HORIZONTAL);
    		// A base size of 25 is scaled by the window ratio and then truncated to an int.
    		CaseTitle.setTextSize((int) (25 * Config.WindowSizeRatio));
    		// Entries 0 to 2 of the template list are background resources, but entry 7 is used
    		// here as a text colour.
    		CaseTitle.setTextColor(Config.BookCaseTemplateList[7]);
    		CaseTitle.setLayoutParams(titleParams);
    		filperbookcase.addView(CaseTitle);    		
    		
    		if (Config.BookCaseComboBox ==1)
    		{
    			Log.d("EB", "Config.BookCaseComboBox==1");
    			categoriesapaner = new Spinner(activity);
    			
    			RelativeLayout.LayoutParams categoriesParams;
    			
    			if (Config.osVersion >= 11) {
	    			// On osVersion 11 and above the spinner takes a sixth of the screen width
	    			// instead of a quarter (133 versus 200 on an 800 wide screen). Its height of
	    			// bar minus 2, plus the top margin of 2, ends flush with the 43 pixel bar.
	    			categoriesParams = new RelativeLayout.LayoutParams(Config.ScreenWidth/6, logoBarHeight-2);
	    			categoriesParams.topMargin = 2;
    			}
    			else
    			{
	    			categoriesParams = new RelativeLayout.LayoutParams(Config.ScreenWidth/4, logoBarHeight-2);
	    			categoriesParams.topMargin = 2;
    			}
    			categoriesParams.leftMargin = 10;
    			
    			categoriesapaner.setLayoutParams(categoriesParams);
    			
    			filperbookcase.addView(categoriesapaner);
    			
    			categoriesapaner.setOnItemSelectedListener(spinnerListener);
    			
    			// The listener is attached before the default index is selected, so it is already
    			// in place when that selection is applied.
    			categoriesapaner.setSelection(defaultBookCase);
    		}
    	}
		
		// Outside the EBag template, the bar version string decides which buttons are built.
		// Versions that read SettingView.setupData.BookCaseCategoryState restore the saved view;
		// the rest keep the current categoryState.
		if(Config.isEBag == false){
			if (Config.bookCaseBarVersion.equals("1")) {
				Log.d("FliperBookCase", "bookCaseBarVersion 1");
				initialLogo();
				initialLeftBookStoreButton();
				initialSettingButton();
				initialCategoryButton();
				initialLoginButton();
				categoryState = SettingView.setupData.BookCaseCategoryState;
				setCategoryView();
			} 
			else if (Config.bookCaseBarVersion.equals("2")) {
				Log.d("FliperBookCase", "bookCaseBarVersion 2");
				initialLogo();
				initialBackButton();
				initialSettingButton();
				initialCategoryButton();
				categoryState = SettingView.setupData.BookCaseCategoryState;
				setCategoryView();
			}
			else if (Config.bookCaseBarVersion.equals("3")) {
				Log.d("FliperBookCase", "bookCaseBarVersion 3");
				initialLogo();
				initialBackButton();
				initialBookStoreButton();
				initialCategoryButton();
				setCategoryView();
			}
			else if(Config.bookCaseBarVersion.equals("4")) {

				initialLogo();
				initialBackButton();
				initialCategoryButton();
				setCategoryView();

			}
			//長型Title_Text bar 有目錄
			else if(Config.bookCaseBarVersion.equals("5")) {
				initialTitleText();
				initialBackButton();
				initialCategoryButton();
				setCategoryView();
			//長型Title_Text bar 無目錄
			}else if(Config.bookCaseBarVersion.equals("7")) {
				initialTitleText();
				initialBackButton();
				setCategoryView();
			}
			else if (Config.bookCaseBarVersion.equals("8"))
			{
				initialLogo();
				initialLeftBookStoreButton();
				initialSettingButton();
				initialCategoryButton();
				if (Config.isEnableBookCaseLoginButton) {
					initialLoginButton();
				}
				categoryState = SettingView.setupData.BookCaseCategoryState;
				setCategoryView();
			}
			else if (Config.bookCaseBarVersion.equals("9"))
			{
				initialLogo();
				initialLeftBookStoreButton();
				initialCategoryButton();
				setCategoryView();
			}
			else if (Config.bookCaseBarVersion.equals("10"))
			{
				Log.d("FliperBookCase", "bookCaseBarVersion 10");
				initialTitleText();
				initialBackButton();
				initialBookStoreButton();
				initialCategoryButton();
				setCategoryView();
			}
			else if (Config.bookCaseBarVersion.equals("11"))
			{
				initialLogo();
				initialRightSettingButton();
				categoryState = SettingView.setupData.BookCaseCategoryState;
				setCategoryView();
			}
			else if (Config.bookCaseBarVersion.equals("12"))
			{
				initialLogo();
				initialLeftBookStoreButton();
				initialCreateBookButton();//加入創建書籍按鈕
				initialSettingButton();
				initialCategoryButton();
				setCategoryView();
				categoryState = SettingView.setupData.BookCaseCategoryState;
			}
			else if (Config.bookCaseBarVersion.equals("13"))
			{
				Log.d("FliperBookCase", "bookCaseBarVersion 13");
				initialLogo();
				initialLeftBackToCategoryButton();
				initialRightBookCaseSwitchButton();
				// Version 13 always opens in the normal view, whatever the saved setting.
				categoryState = 1;
				setCategoryView();
			}
			else if (Config.bookCaseBarVersion.equals("14"))
			{
				initialLogo();
				initialBackButton();
				initialRightSettingButton();
				categoryState = SettingView.setupData.BookCaseCategoryState;
				setCategoryView();
			}
			else if (Config.bookCaseBarVersion.equals("15")) {
				initialTitleText();
				initialBackButton();
				initialCreateBookButton();
				setCategoryView();
			}
			else if (Config.bookCaseBarVersion.equals("16")) {
				initialLogo();
				initialCreateBookButton(); //add the button "Build Book"
				initialSettingButton();
				initialCategoryButton();
				setCategoryView();	
				categoryState = SettingView.setupData.BookCaseCategoryState;
				
			}
			else if (Config.bookCaseBarVersion.equals("17")) {
				initialTitleText();
				initialBackButton();
				initialSettingButton();
				initialCategoryButton();
				categoryState = SettingView.setupData.BookCaseCategoryState;
				setCategoryView();
			}
			else if (Config.bookCaseBarVersion.equals("18")){
				Log.i("FliperBookCase","Add Viedo but");
				initialTitleText();
				initialBackButton();
				initialCreateBookButton();
				initialCreateVideoButton();
				
				setCategoryView();
			}
			else if (Config.bookCaseBarVersion.equals("19")) {
				initialLogo();
				initialSettingButton();
				initialCategoryButton();
				if (Config.isEnableBookCaseLoginButton) {
					initialLoginButton();
				} 
				categoryState = SettingView.setupData.BookCaseCategoryState;
				setCategoryView();
			}
			else if (Config.bookCaseBarVersion.equals("20")) {
				initialLogo();
				initialLeftBookStoreButton();
				initialLeftAssign();
				initialSettingButton();
				initialCategoryButton();
				initialLoginButton();
				categoryState = SettingView.setupData.BookCaseCategoryState;
				setCategoryView();
			}
			else if (Config.bookCaseBarVersion.equals("21")) {
				initialLogo();
				initialCategoryButton();
				// Version 21 shows the normal flipper directly, without calling setCategoryView,
				// so categoryState is not consulted here.
				flipper.setVisibility(android.view.View.VISIBLE);// 切換ViewFlipper
				flipperDetail.setVisibility(android.view.View.INVISIBLE);// 切換ViewFlipper
			}
			else if (Config.bookCaseBarVersion.equals("22")) {
				initialTitleText();
				initialBackButton();
				initialSettingButton();
				setCategoryView();
			}
			else if (Config.bookCaseBarVersion.equals("23")) {
				initialTitleText();
				initialBackButton();
				initialUpdataButton();
				setCategoryView();
			}
			else {
				Log.d("FliperBookCase", "bookCaseBarVersion 1");
				initialLogo();
				initialBackButton();
				threeButton();
				setCategoryView();
			}
			changeBackgroundType();

			// Both button rows are raised after the other bar views have been added, so those
			// views do not cover them. The left row is raised last and ends up on top.
			rightMarginButtonLinearLayout.bringToFront();
			leftMarginButtonLinearLayout.bringToFront();
		}

	}
	/**
	 * 初始化書架
	 */
	public void buildBookCase() {
		// 動態產生每頁書籍數
		layerBookNum = Config.ScreenWidth / (bookCache.bookWidth + bookCache.imageGap * 2);
		// prepareLayer is always one row more than the books fill, and never less than 7. For
		// example, 12 books at 5 per row give 12/5+1 = 3, which is raised to 7.
		prepareLayer=(XmlList.size()/layerBookNum)+1;
		if(prepareLayer<7){
			prepareLayer=7;
		}
		
		if(fliperEnable){
			// When sliding is on, each page holds 7 rows and the page count is rounded up. For
			// example, 40 books at 5 per row fill 35 per page, so 40/35 = 1, plus one page for the
			// 5 left over, gives 2.
			totalCase = XmlList.size()/(layerBookNum*7);
			if(XmlList.size()%(layerBookNum*7)!=0){
				totalCase=totalCase+1;
			}
		}else{
			// layerBookNum*prepareLayer is always larger than the list size, so this quotient is
			// always 0. This branch therefore ends with exactly one page when there are books.
			totalCase = XmlList.size()/(layerBookNum*prepareLayer);
			if(XmlList.size()%(layerBookNum*prepareLayer)!=0){
				totalCase=totalCase+1;
			}
		}
		
		// An empty book list still gets one page.
		if (totalCase < 1) {
			totalCase = 1;
		}
		Log.d("FliperBookCase", "totalCase = " + totalCase);
		Layrlist.clear();
		
		// Normal
		if(Config.bookCaseNormalViewEnable) {
				// Old pages are removed first so a rebuild does not stack new pages on top of old
				// ones.
				flipper.removeAllViews();
				for (int i = 0; i < totalCase; i++) {
					ScrollView sv = initialBookcase(""); // BookCase
					flipper.addView(sv);
					//加入書架面板左右滑動事件
					sv.setOnTouchListener(new FlingBookCaseEventFunction(activity));
				}
		}

		// detail
		flipperDetail.removeAllViews();
		ScrollByBookImage = initialBookDetail(false, "");
		RelativeLayout.LayoutParams scrollLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		scrollLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The detail list starts just below the top bar, whose height is logoBarHeight.
		scrollLayoutParam.topMargin = logoBarHeight;
		RelativeLayout scrollContainerLayout = new RelativeLayout(activity);
		scrollContainerLayout.addView(ScrollByBookImage, scrollLayoutParam);
		flipperDetail.addView(scrollContainerLayout);
		
		initialBook();
		changeBackgroundType();
	}
	
	public void createBook(String which) {
		DebugMessage.functionLog("FliperBookCase", "createBook");
		
		// The nanoTime suffix gives each new book its own folder name.
		String bookName = String.valueOf("create" + System.nanoTime());
		
		String targetPath = Config.SDCardRoot + File.separator + Config.RootDirectoryPath
				+ File.separator + bookName;
		
		// mkdirs creates the book folder and its resource folder in one call.
		File b = new File(targetPath + File.separator + Config.ResourceDirectoryPath); 
		if (!b.exists()) { 
			b.mkdirs();
		} 
		
		// Marker files are created only if they are absent. A failure is only logged, and creation
		// carries on.
		File isCreate= new File(targetPath + File.separator + Config.EmptyBook);
		if (!isCreate.exists()) {
			
			try {
				isCreate.createNewFile();
			} catch (IOException e) {
				Log.e("FliperBookCase", e.toString());
			}
		}
		
		File isEditBook= new File(targetPath + File.separator + Config.isEditBook);
		if (!isEditBook.exists()) {
					
				try {
					isEditBook.createNewFile();
				} catch (IOException e) {
					Log.e("FliperBookCase", e.toString());
				}
		}
		
		// The new-book fields are cleared, and the author defaults to GlobalSetting.Account.
		GlobalSetting.newBookName = "";
		GlobalSetting.newBookAuthor = GlobalSetting.Account;
		GlobalSetting.newBookPurpose = "";
		GlobalSetting.newBookIntroduction = "";
		
		// The target directory is switched to the new book before the template copy and the list
		// reload.
		Config.setTargetDirectoryPath(Config.SDCardRoot + File.separator +
				Config.RootDirectoryPath + File.separator + bookName);
		
		copyEmptyBook(targetPath, which);
		
		((FliperBookCase)activity).loadBookList();
		((FliperBookCase)activity).reFreshAllBook();
		
		SellingBookData book = SellingDataOperator.Books.getBookByBookFilePath(
				GlobalSetting.dataOpenHelper, targetPath);
		
		Intent intent = new Intent();
        Bundle extendBundle = new Bundle();
		
		// If no record matches the path, Main is started without a bookID extra.
		if (book != null) {
			extendBundle.putInt("bookID",book.getBookID());
		}
		
		intent.putExtras(extendBundle);
		intent.setClass(this, Main.class);
		startActivity(intent);
	}
	
	private void copyEmptyBook(String targetFolder, String which) {
		IndexCreator.saveIndexXML(null);
		try {
			// which names a subfolder of assets/emptybook holding 01.jpg, 02.jpg and 03.jpg.
			// 01.jpg is copied twice, as both the title page and the home page.
			String homepage = "emptybook" + "/" +  which + "/01.jpg";
			String insidepage = "emptybook" + "/" + which + "/02.jpg";
			String endpage = "emptybook" + "/" + which + "/03.jpg";

			copyFile(homepage, targetFolder + File.separator +
					Config.ResourceDirectoryPath + File.separator + "TitlePage.dat");
			copyFile(homepage, targetFolder  + File.separator +
					Config.ResourceDirectoryPath + File.separator + "HomePage.dat");
			copyFile(insidepage, targetFolder  + File.separator +
			Config.ResourceDirectoryPath + File.separator + "InnerPage.dat");
			copyFile(endpage, targetFolder  + File.separator +
			Config.ResourceDirectoryPath + File.separator + "EndPage.dat");
		} catch (Exception e) {
			Log.e("FliperBookCase", "copyEmptyBook = " + e.getMessage());
		}
	}
	
	/**
	 * Copies an asset file in 1024 byte chunks, replacing any file already at the target path.
	 * read returns -1 at the end of the stream.
	 */
	private void copyFile(String fileName, String targetPathName) throws IOException {
		InputStream in = this.getAssets().open(fileName);
		OutputStream out = new FileOutputStream(targetPathName);

		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		in.close();

		// write the output file
		out.flush();
		out.close();
	}

	/**
	 * 切換圖示
	 */
	public void setConferenceView() {
		// State 0 lights the previous-data button and dims the current-data one; any other value
		// does the reverse. Both buttons must already exist.
		if (GlobalSetting.conferenceBookCaseState == 0) {
			conferenceButton.setBackground(new BitmapDrawable(null,
					LoadAssetsImage.loadBitmap("now_data_off.png")));
			preConferenceButton.setBackground(new BitmapDrawable(null,
					LoadAssetsImage.loadBitmap("pre_data_on.png")));
		} else {
			conferenceButton.setBackground(new BitmapDrawable(null,
					LoadAssetsImage.loadBitmap("now_data_on.png")));
			preConferenceButton.setBackground(new BitmapDrawable(null,
					LoadAssetsImage.loadBitmap("pre_data_off.png")));
		}
	}
	
	//書架系統切換事件
	private void startFliperBookCaseActivity() {
		// Starts a fresh bookcase and finishes this one, so the bookcase is rebuilt from scratch
		// and only one instance remains.
		Intent intent=new Intent();
    	intent.setClass(activity, FliperBookCase.class);
    	activity.startActivity(intent);
    	((Activity)activity).finish();
	}

	/**
	 * 切換圖示
	 */
	public void setCategoryView() {
		Log.d("FliperBookCase", "setCategoryView categoryState = " + categoryState);
		// categoryState 0 shows the detail flipper; any other value shows the normal flipper.
		if( categoryState == 0 ) {
			if (Config.bookCaseBarVersion.equals("1")) {
				// Button images are changed only for bar version 1 and only when both buttons
				// exist. Phones with the large logo bar use the image set ending in 2.
				if ((normalButton != null) && (detailButton != null)) {
					if (Config.largeLogoBarEnable && Config.platForm == GlobalSetting.PlatForm.Phone) {
						normalButton.setBackground(new BitmapDrawable(null,
								LoadAssetsImage.loadBitmap("normaloff2.png")));
						detailButton.setBackground(new BitmapDrawable(null,
								LoadAssetsImage.loadBitmap("detailon2.png")));
					} else {
						normalButton.setBackground(new BitmapDrawable(null,
								LoadAssetsImage.loadBitmap("normaloff.png")));
						detailButton.setBackground(new BitmapDrawable(null,
								LoadAssetsImage.loadBitmap("detailon.png")));
					}
				} 
			}
			
			// The normal flipper is touched only when the normal view is enabled. The detail
			// flipper is always switched.
			if (Config.bookCaseNormalViewEnable) {
				flipper.setVisibility(android.view.View.INVISIBLE);// 切換ViewFlipper
			}
			flipperDetail.setVisibility(android.view.View.VISIBLE);// 切換ViewFlipper
			
		}else{
			if (Config.bookCaseBarVersion.equals("1")) {
				if ((normalButton!=null) && (detailButton!=null)) {
					if (Config.largeLogoBarEnable && Config.platForm == GlobalSetting.PlatForm.Phone) {
						normalButton.setBackground(new BitmapDrawable(null,
								LoadAssetsImage.loadBitmap("normalon2.png")));
						detailButton.setBackground(new BitmapDrawable(null,
								LoadAssetsImage.loadBitmap("detailoff2.png")));
					} else {
						normalButton.setBackground(new BitmapDrawable(null,
								LoadAssetsImage.loadBitmap("normalon.png")));
						detailButton.setBackground(new BitmapDrawable(null,
								LoadAssetsImage.loadBitmap("detailoff.png")));
					}
				}
			}
			
			flipperDetail.setVisibility(android.view.View.INVISIBLE);// 切換ViewFlipper
			if (Config.bookCaseNormalViewEnable) {
				flipper.setVisibility(android.view.View.VISIBLE);// 切換ViewFlipper
			}
		}
	}
	

	private Animation inFromRightAnimation() {

		// Offsets are fractions of the view's own width, so 1.0 is one full width. Every slide
		// lasts 500 ms and speeds up as it goes.
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, +1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF,  0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f
				);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	private Animation outToRightAnimation() {
		// Slides the view from its place to one width to the left (toX -1.0).
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, -1.0f, 
				Animation.RELATIVE_TO_SELF,  0.0f, 
				Animation.RELATIVE_TO_SELF,  0.0f
				);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	private Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF,  0.0f, 
				Animation.RELATIVE_TO_SELF,  0.0f
				);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	private Animation outToLeftAnimation() {
		// Slides the view from its place to one width to the right (toX +1.0).
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, +1.0f, 
				Animation.RELATIVE_TO_SELF,  0.0f, 
				Animation.RELATIVE_TO_SELF,  0.0f
				);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	/**
	 * 事前載入書單
	 */
	private void preLoadBookList() {

		// 1.Re-Load 已存在資料
		Log.d("BOOKLIST", "======= preLoadBookList =======");
		Log.d("BOOKLIST", "======= BookNumber:" + bookList.BookNumber() + " =======");

		for (int i = 0; i < bookList.BookNumber(); i++) {
			if (bookList.getBook(i) != null) {
				final String filePath = bookList.getBook(i).FilePath;
				// Only books whose file still exists are loaded. Records whose file is gone are
				// dropped from bookList, and null entries are skipped.
				File tempFile = new File(filePath);

				// book 存在
				if (tempFile.exists()) {
					boolean loaded = false;
					for (int j = 0; j < XmlList.size(); j++) {
						if ((XmlList.get(j) != null)) {
							if ((XmlList.get(j).FilePath != null)) {
								// The path must match exactly, including case. A book already in
								// XmlList is never appended a second time.
								if (XmlList.get(j).FilePath.compareTo(filePath) == 0) {
									loaded = true;
									break;
								}
							}
						}
					}
					if (loaded == false) appendBookToXmlList(filePath, bookList.getBook(i));
				} else {
					// 移除無效書籍紀錄
					bookList.RemoveBookByFilePath(filePath);
				}
			}
		}
		Log.d("BOOKLIST", "======= preLoadBookList End =======");

	}
}
