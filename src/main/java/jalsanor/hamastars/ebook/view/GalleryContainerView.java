/*
 * Hosts the page-jump menus and the column of buttons that switches between them. After the
 * constructor, initial() must run before setFirstOpen(), because both setFirstOpen() and the click
 * listener use the layout params and buttons that initial() builds. Each click detaches every
 * other menu through turnOnSwitchButton(), then attaches the chosen one. Chapter mode moves the
 * button column into a horizontal bar above the chapter list. It also changes shared toolbar and
 * Config state, which hide() or leaving chapter mode puts back.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * 跳頁選單各形式的容器<br>
 * 並負責單行形式間切換的按鈕排版<br>
 */
public class GalleryContainerView extends RelativeLayout {

    private final String DEV = "GalleryContainerView";
    private Context context = null;
    /**
     * Lets the anonymous click listener reach this container, where a bare this would mean the
     * listener itself.
     */
    private GalleryContainerView galleryContainerView = null;   //添加self統一化各形式包覆此本身
    /**
     * Set from the DPI in the constructor; initial() takes a parameter of the same name that hides
     * this field inside that method.
     */
    private float scaledRatio = 1;  //解析縮放比例
    /**
     * These menus are public and never created here; they must be assigned before a click selects
     * them, because the listener dereferences the chosen menu without a null check.
     */
    public Gallery singleRowMenu = null; //單行
    public GridView gridMenu = null;    // 一頁滿版
    public GridView bookmarkMenu = null;    // 書籤
    public ListView pdfMenu = null;     //未看過的pdf
    public ListView chapterMenu = null;  //目錄
    /**
     * Vertical column that holds the button bar on top and chapterMenu below; it is attached to
     * this container only while chapter mode is on.
     */
    private LinearLayout chapterMenuLayout = null;
    private RelativeLayout.LayoutParams singleRowMenuParams = null;
    private RelativeLayout.LayoutParams gridMenuParams = null;
    private RelativeLayout.LayoutParams pdfMenuParams = null;
    private RelativeLayout.LayoutParams chapterMenuParams = null;
    private RelativeLayout switchButtonTopContainer = null;
    private RelativeLayout.LayoutParams switchButtonContainerBottomParams = null;
    private RelativeLayout.LayoutParams switchButtonContainerTopParams = null;
    /**
     * Buttons are square at this size times the ratio, e.g. 46 * 1.5 = 69 px.
     */
    private int buttonSize = 46; //固定，所有按鈕都是46*46
    private LinearLayout.LayoutParams imgButtonParams = null; //放大倍率只存在於此
    /**
     * This one column is reparented: bottom-right and vertical normally, horizontal inside
     * switchButtonTopContainer during chapter mode.
     */
    private LinearLayout switchButtonContainer = null;          //由於右右滑動開啟時需要重新設置對齊位置
    private RelativeLayout singleRowSwitchButton = null;
    private RelativeLayout gridSwitchButton = null;
    private RelativeLayout pdfSwitchButton = null;
    private RelativeLayout bookmarkSwitchButton = null;
    private RelativeLayout chapterSwitchButton = null;
    private Bitmap singleRowSwitchButtonImageOn = null;
    private Bitmap gridSwitchButtonImageOff = null;
    private Bitmap gridSwitchButtonImageOn = null;
    private Bitmap singleRowSwitchButtonImageOff = null;
    private Bitmap pdfSwitchButtonImageOff = null;
    private Bitmap pdfSwitchButtonImageOn = null;
    private Bitmap bookmarkSwitchButtonImageOff = null;
    private Bitmap bookmarkSwitchButtonImageOn = null;
    private Bitmap chapterSwitchButtonImageOff = null;
    private Bitmap chapterSwitchButtonImageOn = null;
    /**
     * Decides whether the pdf button and its images exist; when false, pdfSwitchButton stays null.
     */
    private boolean hasBookMarkXML = false;
    public boolean isEverOpened = false;
    /**
     * Captured at construction and written back into Config.twoDScrollViewEnable whenever chapter
     * mode ends.
     */
    private boolean isWhiteBoardScaledEnabled = false; //紀錄一下閱讀時是否開啟拖移功能，在顯示菜單時終結此功能一陣子
    /**
     * 跳頁方式的選項
     */
    public enum Type {
        /**
         * No button carries this tag, so a click can never select it.
         */
        none(),				// 無
        singleRow(),		// 一頁一頁跳
        grid(), 			// 縮圖跳
        pdf,				// 只列出未看過的pdf
        bookMark,			// 書籤
        chapter,			// 目錄
    };
    public Type currentType = Type.singleRow;

    public GalleryContainerView(Context context) {
        super(context);
        this.context = context;
        galleryContainerView = this;

        scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
        
        // A book with bookmarks starts on the bookmark menu instead of the single-row menu.
        if (Main.bookSettingController.hasBookMark()) {
            currentType = Type.bookMark;
        }
        
        isWhiteBoardScaledEnabled = Config.twoDScrollViewEnable;
    }

    /**
     * 由於每次開啟書籍後第一次開啟跳頁選單需要指定預設選哪一種形式<br>
     * 通常使用者沒有書籤時會依使用者設定決定預設形式，以下就是設定這件事<br>
     */
    public void setFirstOpen() {
    	// Needs initial() to have run, since it uses the params, buttons and switchButtonContainer
    	// created there.
    	isEverOpened = true;
    	
        if (Main.bookSettingController.hasBookMark()) {
            currentType = Type.bookMark;
        }
        
        // The bookmark grid reuses gridMenuParams, so it fills the container like the grid menu.
        if (GalleryContainerView.this.currentType == Type.bookMark && bookmarkMenu != null) {
            GalleryContainerView.this.addView(bookmarkMenu, gridMenuParams);
            singleRowSwitchButton.setBackgroundDrawable(new BitmapDrawable(singleRowSwitchButtonImageOff));
            gridSwitchButton.setBackgroundDrawable(new BitmapDrawable(gridSwitchButtonImageOff));
            // The pdf button exists only when hasBookMarkXML is true, so pdfMenu is touched only
            // in that case.
            if (hasBookMarkXML) {
                pdfSwitchButton.setBackgroundDrawable(new BitmapDrawable(pdfSwitchButtonImageOff));
                if (pdfMenu.getParent() != null) {
                    GalleryContainerView.this.removeView(pdfMenu);
                }
            }
            if (Main.controller.buttonController.bookmarkImageButton != null) {
                bookmarkSwitchButton.setBackgroundDrawable(new BitmapDrawable(bookmarkSwitchButtonImageOn));
            }
        }else {
            // addView does not check getParent() here, and Android rejects a child that already
            // has a parent, so singleRowMenu must be detached when this runs.
            GalleryContainerView.this.addView(singleRowMenu, singleRowMenuParams);
        }
        // Menus added after the button column would otherwise cover it.
        switchButtonContainer.bringToFront();
    }
    
    public void initial(boolean hasBookMarkXML, float scaledRatio) {
        final String FUNC = "initial";

        DebugMessage.informationLog(DEV,FUNC,"hasBookMarkXML="+hasBookMarkXML);

        this.hasBookMarkXML = hasBookMarkXML;

        // Single-row strip spans the width along the bottom; grid and bookmark menus fill the
        // whole container.
        singleRowMenuParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        singleRowMenuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        gridMenuParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        gridMenuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Fixed-width pdf list on the right, e.g. 200 * 2.0 = 400 px wide.
        pdfMenuParams = new RelativeLayout.LayoutParams(
                (int)(200*CheckDeviceLayout.scaledRatioByDpi()), LayoutParams.MATCH_PARENT);
        pdfMenuParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        //選單按鈕設定
        //切換闔好選單用布局
        switchButtonTopContainer = new RelativeLayout(context);
        //創建出目錄選單布局，Note: 新增及刪除時需要動下面chapterMenuLayout及chapterMenu加dividerheight
        chapterMenuLayout = new LinearLayout(context); 
        chapterMenuLayout.setOrientation(LinearLayout.VERTICAL);
        chapterMenuLayout.setBackgroundColor(Color.parseColor("#818181"));
        // Chapter column sits on the left and takes its width from its children.
        chapterMenuParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        chapterMenuParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        //創建出"換選單按鈕的排版地方"
        initialTypeSwitchLayout(scaledRatio);
        switchButtonContainer.bringToFront();
    }

    //選單切換鈕排版初始化
    private void initialTypeSwitchLayout(float orgScaledRatio) {
        //創建選單按鈕布局用邊界
        switchButtonContainer = new LinearLayout( context); //直向置中
        // Buttons stack vertically while the column sits at the bottom-right.
        switchButtonContainer.setOrientation(LinearLayout.VERTICAL);
        // Used only in chapter mode, to centre the horizontal bar in switchButtonTopContainer; its
        // height is 50 times the DPI field, e.g. 75 px at 1.5.
        switchButtonContainerTopParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, (int)(50* scaledRatio));
        switchButtonContainerTopParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        switchButtonContainerBottomParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switchButtonContainerBottomParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        switchButtonContainerBottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The column is added before any menu, which is why later code keeps raising it.
        GalleryContainerView.this.addView(switchButtonContainer,switchButtonContainerBottomParams);

        //載入選單切換圖檔，並置入一個relativeLayout內，細部臨摹一下
        singleRowSwitchButtonImageOff = LoadAssetsImage.loadBitmap("switch/switchJumpPageDefaultBtn1.png");
        singleRowSwitchButtonImageOn = LoadAssetsImage.loadBitmap("switch/switchJumpPageDefaultBtn2.png");
        gridSwitchButtonImageOff = LoadAssetsImage.loadBitmap("switch/switchJumpPageFullScreenBtn1.png");
        gridSwitchButtonImageOn = LoadAssetsImage.loadBitmap("switch/switchJumpPageFullScreenBtn2.png");
        chapterSwitchButtonImageOff = LoadAssetsImage.loadBitmap("switch/chapterSwitchButtonOff.png");
        chapterSwitchButtonImageOn = LoadAssetsImage.loadBitmap("switch/chapterSwitchButtonOn.png");
        // All buttons share this params object and so get the same square size.
        imgButtonParams = new LinearLayout.LayoutParams(
                (int)(buttonSize*orgScaledRatio), (int)(buttonSize*orgScaledRatio));
        imgButtonParams.gravity = Gravity.CENTER;

        //有書籤的話，要把書籤圖多加一個，並設定其顯示不等同pdfMenu的圖
        if (Main.controller.buttonController.bookmarkImageButton != null) {
            bookmarkSwitchButtonImageOff = LoadAssetsImage.loadBitmap("switch/switchJumpPageBookmarkBtn3.png");
            bookmarkSwitchButtonImageOn = LoadAssetsImage.loadBitmap("switch/switchJumpPageBookmarkBtn4.png");

            bookmarkSwitchButton = new RelativeLayout(context);
            bookmarkSwitchButton.setTag(Type.bookMark);
            bookmarkSwitchButton.setBackgroundDrawable(new BitmapDrawable(bookmarkSwitchButtonImageOff));
            bookmarkSwitchButton.setOnClickListener(click);
            switchButtonContainer.addView(bookmarkSwitchButton,imgButtonParams);
        }
        singleRowSwitchButton = new RelativeLayout(context);
        singleRowSwitchButton.setTag(Type.singleRow);
        // Single-row starts in the on state, matching the default currentType.
        singleRowSwitchButton.setBackgroundDrawable(new BitmapDrawable(singleRowSwitchButtonImageOn)); //預設visible
        singleRowSwitchButton.setOnClickListener(click);

        switchButtonContainer.addView(singleRowSwitchButton,imgButtonParams);

        gridSwitchButton = new RelativeLayout(context);
        gridSwitchButton.setTag(Type.grid);
        gridSwitchButton.setBackgroundDrawable(new BitmapDrawable(gridSwitchButtonImageOff));
        gridSwitchButton.setOnClickListener(click);

        switchButtonContainer.addView(gridSwitchButton,imgButtonParams);

        if (hasBookMarkXML){
            pdfSwitchButtonImageOff = LoadAssetsImage.loadBitmap("switch/switchJumpPageBookmarkBtn1.png");
            pdfSwitchButtonImageOn = LoadAssetsImage.loadBitmap("switch/switchJumpPageBookmarkBtn2.png");

            pdfSwitchButton = new RelativeLayout(context);
            pdfSwitchButton.setTag(Type.pdf);
            pdfSwitchButton.setBackgroundDrawable(new BitmapDrawable(pdfSwitchButtonImageOff));
            pdfSwitchButton.setOnClickListener(click);

            switchButtonContainer.addView(pdfSwitchButton,imgButtonParams);
        }
        
        chapterSwitchButton = new RelativeLayout(context);
        chapterSwitchButton.setTag(Type.chapter);
        chapterSwitchButton.setBackgroundDrawable(new BitmapDrawable(chapterSwitchButtonImageOff));
        chapterSwitchButton.setOnClickListener(click);
        
        switchButtonContainer.addView(chapterSwitchButton,imgButtonParams);
        // The chapter button takes a slot in the column but starts hidden, so it adds no width or
        // height until made visible.
        chapterSwitchButton.setVisibility(View.GONE);
        
    }

    /**
     * 選單按鈕的監聽器<br>
     * 於最後都會執行置頂功能<br>
     */
    public OnClickListener click = new OnClickListener() {
        public void onClick(View v) {
            // Thumbnails are cleared on every switch, even when the same button is pressed again.
            Main.controller.singleRowMenuAdapter.thumbnailView.clear();
            // The tag set on each button in initialTypeSwitchLayout maps the click to its menu
            // type.
            currentType = (Type) v.getTag();
            switch (currentType) {
                case singleRow:     //單行和網格都會先移除其它形式
                    turnOnSwitchButton(singleRowSwitchButton,singleRowSwitchButtonImageOn);
                    // The menu is attached only when detached, so pressing the active button again
                    // keeps the current view.
                    if (singleRowMenu.getParent() == null) {
                        galleryContainerView.addView(singleRowMenu, singleRowMenuParams);
                    }
                    break;
                case grid:
                    turnOnSwitchButton(gridSwitchButton,gridSwitchButtonImageOn);
                    if (gridMenu.getParent() == null) {
                        galleryContainerView.addView(gridMenu, gridMenuParams);
                    }
                    break;
                case pdf:           //pdf由於本身就是另一書籍，故不做移除另一書籍
                    turnOnSwitchButton(pdfSwitchButton,pdfSwitchButtonImageOn);
                    if (pdfMenu.getParent() == null) {
                        galleryContainerView.addView(pdfMenu, pdfMenuParams);
                    }
                    break;
                case bookMark:      //點選"書籤"按鍵
                    turnOnSwitchButton(bookmarkSwitchButton,bookmarkSwitchButtonImageOn);
                    if (bookmarkMenu.getParent() == null) {
                    	galleryContainerView.addView(bookmarkMenu, gridMenuParams);
                    }
                    break;
                case chapter:       //點選"目錄"按鍵
                	turnOnSwitchButton(chapterSwitchButton,chapterSwitchButtonImageOn);
                	// Builds the chapter layout only when it is not already shown;
                	// turnOnSwitchButton tears it down again on leaving.
                	if (chapterMenuLayout.getParent() == null) {
                		galleryContainerView.removeView(switchButtonContainer);
                		switchButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
                		switchButtonTopContainer.addView(switchButtonContainer,switchButtonContainerTopParams);
                		chapterMenuLayout.addView(switchButtonTopContainer); //相對位置還沒定
                		// measure(0, 0) passes UNSPECIFIED specs, so the bar reports its natural
                		// width. The list then gets that width plus 4 * scaledRatio, e.g. four
                		// 69-px buttons give 276 + 6 = 282 px.
                		switchButtonContainer.measure(0, 0);
                		chapterMenuLayout.addView(chapterMenu,
                				new RelativeLayout.LayoutParams(switchButtonContainer.getMeasuredWidth()+(int)(4*scaledRatio), LayoutParams.WRAP_CONTENT));
                		galleryContainerView.addView(chapterMenuLayout, chapterMenuParams);
                		// Applies the toolbar and drag changes that chapter mode needs.
                		showChapterMenu();
                	}
                    break;
                default:
                	
            }
            //毫無理由狀況切完選單後，會跑到最底層，只好留一句放最上麵
            switchButtonContainer.bringToFront();
        }
    };

    //只受選單按鈕影響大小，提供純點鈕狀態設定
    private void turnOnSwitchButton(RelativeLayout button, Bitmap buttonImage) {
        //前側先把"非被按的其它鍵放下去"，順便抓出該分類的ListView抓出移除
        if (singleRowSwitchButton != null) {
            // Sets every button other than the pressed one to off and detaches its menu, then
            // marks the pressed button on. Showing the new menu is left to the caller.
            if(!singleRowSwitchButton.equals(button)){
                singleRowSwitchButton.setBackgroundDrawable(new BitmapDrawable(singleRowSwitchButtonImageOff));
                if (singleRowMenu != null && singleRowMenu.getParent() != null) {
                	galleryContainerView.removeView(singleRowMenu);
                }
            }
        }
        if (gridSwitchButton != null){
            if(!gridSwitchButton.equals(button)){
                gridSwitchButton.setBackgroundDrawable(new BitmapDrawable(gridSwitchButtonImageOff));
                if (gridMenu != null && gridMenu.getParent() != null) {
                	galleryContainerView.removeView(gridMenu);
                }
            }
        }
        if (pdfSwitchButton != null) {
            if(!pdfSwitchButton.equals(button)){
                pdfSwitchButton.setBackgroundDrawable(new BitmapDrawable(pdfSwitchButtonImageOff));
                if (pdfMenu != null && pdfMenu.getParent() != null) {
                	galleryContainerView.removeView(pdfMenu);
                }
            }
        }
        if (bookmarkSwitchButton != null) {
            if(!bookmarkSwitchButton.equals(button)){
                bookmarkSwitchButton.setBackgroundDrawable(new BitmapDrawable(bookmarkSwitchButtonImageOff));
                if (bookmarkMenu != null && bookmarkMenu.getParent() != null) {
                	galleryContainerView.removeView(bookmarkMenu);
                }
            }
        }
        if (chapterSwitchButton != null) {
        	 if(!chapterSwitchButton.equals(button)){
        		 chapterSwitchButton.setBackgroundDrawable(new BitmapDrawable(chapterSwitchButtonImageOff));
                 // Leaving chapter mode reverses the build done in the click listener.
                 if (chapterMenuLayout.getParent() != null) {
                	 galleryContainerView.removeView(chapterMenuLayout);
                	 // Both parents are emptied first so switchButtonContainer has no parent when
                	 // it is added back here; otherwise addView would reject it.
                	 chapterMenuLayout.removeAllViews();
                	 switchButtonTopContainer.removeAllViews(); //Note:修改別邊時應放鬆
                 	galleryContainerView.addView(switchButtonContainer, switchButtonContainerBottomParams);
            		// Switches back to the vertical stacking used at the bottom-right.
            		switchButtonContainer.setOrientation(LinearLayout.VERTICAL);
            		Main.controller.toolBarController.resetToolBar(); //Note:修改別邊時應可註銷此功能
            		galleryContainerView.bringToFront();
            		Main.controller.motherBoardContainer.updateByConfigurationChanged(false);
            		// Restores the drag setting captured in the constructor, undoing
            		// showChapterMenu.
            		Config.twoDScrollViewEnable = isWhiteBoardScaledEnabled; //暫時把拖移功能解封
                 }
             }
        }
        // Done last, so the pressed button ends up on even though the loop above skipped it.
        button.setBackgroundDrawable(new BitmapDrawable(buttonImage));
    }
    
    /**
     * 隱藏自己
     * @param isForceActive 是否強制改變<br> 
     * 只適用於目錄開啟時，因為當跳閱橫條打開或換頁或左右邊條開啟都會想收起菜單<br>
     * 把這些收起功能全都不分條件乘載於於此函式，隨意呼叫我愛用多少用多少的感覺
     * @return 是否有隱藏<br>
     * true  - 已隱藏<br>
     * false - 沒有隱藏<br>
     */
    public boolean hide(boolean isForceActive) {
    	boolean isTransfer = false;
    	// In chapter mode the container hides only when forced, so general close calls leave the
    	// chapter list open.
    	if (!currentType.equals(Type.chapter) || isForceActive) {
    		setVisibility(View.GONE);
    		// Hiding from chapter mode restores the toolbar and drag state. currentType stays
    		// chapter, so show() reapplies them later.
    		if (currentType.equals(Type.chapter)) {
    			Main.controller.toolBarController.resetToolBar();
    			Main.controller.motherBoardContainer.updateByConfigurationChanged(false);
    			Config.twoDScrollViewEnable = isWhiteBoardScaledEnabled; //暫時把拖移功能解封
    		}
    		isTransfer = true;
    	}
    	// True only when the view was actually set to GONE.
    	return isTransfer;
    }
    
    /**
     * 要把自己顯示出來的函式
     */
    public void show() {
    	setVisibility(View.VISIBLE);
    	// Raised so it draws above the reading view.
    	bringToFront(); 
    	//在目錄才會再執行，因為上面工具列並沒跟著隱藏
    	if (currentType.equals(Type.chapter)) {
    		showChapterMenu();
    	}
    }
    
    //顯示出目錄菜單時會有一些些改變
    private void showChapterMenu() { 
    	// Switches the toolbar to the right side, marks it hidden, rebuilds it, and turns dragging
    	// off until chapter mode ends.
    	Main.controller.motherBoardContainer.reStore();
    	Config.buttonSide = GlobalSetting.ButtonSide.right;
		Main.controller.toolBarIsShowed = false;
		Main.controller.toolBarController.initialToolBar();
		Config.twoDScrollViewEnable = false; //暫時把拖移功能鎖起來，免得從小變大的畫面好噁心
    }
}
