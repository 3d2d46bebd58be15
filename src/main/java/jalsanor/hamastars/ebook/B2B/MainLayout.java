/*
 * Builds a full-screen view in one of two modes: a main screen or a sub-main screen. The main
 * screen fits a button-sheet image to the screen over a background image, then places top-level
 * category covers on it at positions scaled from that image's pixel coordinates. The sub-main
 * screen shows an asset background with a GridView that fills the space below the toolbar. Both
 * modes add the content layer before the toolbar, so the toolbar draws on top. changeButtonImage
 * sets minButtonImageScaledRatio and the touch-area size, and createToolButton and
 * buildBookCategory read them later, so that call must come first.
 */
package jalsanor.hamastars.ebook.B2B;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jalsanor.hamastars.ebook.B2B.Database.B2BCategoryData;
import jalsanor.hamastars.ebook.B2B.Information.InfoPath;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

public class MainLayout extends RelativeLayout {

    private Context context;
    /**
     * Density ratio from CheckDeviceLayout; it multiplies the tool-button margins.
     */
    private float scaledRatio = 1;

    public LoginView loginView = null;
    private TextView versionText = null;
    private ImageButton changePageButton, updateButton, loginButton;
    private BlackTextButton leftBackButton;
    /**
     * Picks which toolbar row initToolBarContent shows, so it must be set before that method runs.
     */
    private Boolean isSubMain = false;
    private MainActivity mainActivity = null;
    private LinearLayout rightButtonLayout, leftButtonLayout;
    private RelativeLayout logoBarLayout, buttonLayout;
    private FrameLayout bookContentLayout;
    private TextView titleText;
    private GridView bookCategoryGridView;
    /**
     * Converts button-image pixel coordinates into on-screen pixels; it stays 0 until
     * changeButtonImage decodes a bitmap.
     */
    private float minButtonImageScaledRatio = 0;
    /**
     * Size of the button image after fitting it to the screen; createToolButton derives button
     * sizes from it.
     */
    private int touchAreaWidth = 0;
    private int touchAreaHeight = 0;
    /**
     * Margin in unscaled units; each use multiplies it by scaledRatio.
     */
    private int margin = 5;
    private ImageView logoImage;
    /**
     * Holds the list from the last buildBookCategory call; the click listener looks up tapped
     * entries in it.
     */
    private ArrayList<B2BCategoryData> categoryData;

    /**
     * Main-screen constructor, which takes local file paths for the button-sheet image and the
     * background image.
     */
    public MainLayout(Context context, MainActivity mainActivity, String imagePathAtLocal, String screenPathAtLocal){
        super(context);
        scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
        this.context = context;
        this.mainActivity = mainActivity;
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParam);

        // Must exist before buildMainContent, because changeButtonImage sets this layout's
        // background.
        buttonLayout = new RelativeLayout(context);

        // fall back to the cached default images when the given files are missing
        if(!new File(imagePathAtLocal).exists())
            imagePathAtLocal = InfoPath.imagecachePath + "btnImg_default.dat";
        if(!new File(screenPathAtLocal).exists())
            screenPathAtLocal =  InfoPath.imagecachePath + "backgroundImg_default.dat";
        // Runs before initToolBarContent so the touch-area size is already known when the tool
        // buttons are sized.
        buildMainContent(imagePathAtLocal, screenPathAtLocal);

        //Last create, make it in top
        initToolBarContent(scaledRatio, "");


        // Child order sets drawing order in a RelativeLayout: the content goes first and the
        // toolbar is drawn over it.
        addView(bookContentLayout);
        addView(logoBarLayout);

    }

    /**
     * Sub-main constructor; the toolbar banner always comes from the selling_topBanner.png asset.
     */
    public MainLayout(Context context, MainActivity mainActivity,  String topBannerName, boolean showBook, boolean isSubMain,  boolean isShowStar) {
        super(context);
        scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
        this.context = context;
        this.mainActivity = mainActivity;
        // Assigned before initToolBarContent, which reads it to show the left row with the back
        // button instead of the right row with the tool buttons.
        this.isSubMain = isSubMain;
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        android.widget.RelativeLayout.LayoutParams layoutParam = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParam);

        //Last create, make it to top
        initToolBarContent(scaledRatio, "selling_topBanner.png");
        // Runs after the toolbar is built, because it measures logoBarLayout to size the content
        // area.
        buildSubMainContent();
        this.addView(bookContentLayout);
        this.addView(logoBarLayout);
    }

    /**
     * Builds the top bar: a right-aligned row of tool buttons, a left-aligned row holding the back
     * button, and a centred white title. An empty banner name leaves the bar without a background
     * image.
     */
    private void initToolBarContent(float scaleRatio,  String topBannerName) {

        logoBarLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams scorllParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        logoBarLayout.setLayoutParams(scorllParam);
        if(!topBannerName.equals("")){
            Bitmap topBanner = LoadAssetsImage.loadBitmap(topBannerName, Bitmap.Config.ARGB_8888);
            logoBarLayout.setBackground(new BitmapDrawable(null,  topBanner));
        }


        rightButtonLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams rightLayoutParam = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
        rightLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightButtonLayout.setLayoutParams(rightLayoutParam);
        logoBarLayout.addView(rightButtonLayout);

        leftButtonLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams leftLayoutParam = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
        leftLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftButtonLayout.setLayoutParams(leftLayoutParam);
        logoBarLayout.addView(leftButtonLayout);

        RelativeLayout.LayoutParams textLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
        titleText = new TextView(context);
        titleText.setText("");
        titleText.setTextSize(20);
        titleText.setTextColor(Color.WHITE);
        titleText .setGravity(Gravity.CENTER);
        titleText .setLayoutParams(textLayoutParam);
        logoBarLayout.addView(titleText);

        // The back button goes into the left row, which is visible only in sub-main mode.
        leftBackButton = Utility.createBarButton(context, logoBarLayout, Utility.getString("back", "返回"), null,leftButtonLayout );
        changePageButton = createToolButton("previousButton.png");
        SharedPreferences settings = context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
        // When the current account is the default account, the change-page button shows a next
        // arrow only if a stored LatestUserID is non-empty and differs from the default account;
        // otherwise it is hidden. For any other account it shows a previous arrow only if a
        // default account string is configured.
        if (GlobalSetting.Account.equals(Utility.getString("defaultAccount", ""))) {
            if (settings.contains("LatestUserID") && !settings.getString("LatestUserID", "").equals("") && !settings.getString("LatestUserID", "").equals(Utility.getString("defaultAccount", ""))) {
                changePageButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("B2B/nextButton.png")));
            } else {
                changePageButton.setVisibility(View.GONE);
            }
        } else {
            if(!Utility.getString("defaultAccount", "").equals(""))
                changePageButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("B2B/previousButton.png")));
            else
                changePageButton.setVisibility(View.GONE);
        }
        // createToolButton appends to the right row, so the buttons appear left to right in the
        // order change-page, refresh, logout.
        updateButton = createToolButton("refreshButton.png");
        loginButton = createToolButton("logout.png");

        if(!isSubMain){
            rightButtonLayout.setVisibility(View.VISIBLE);
            leftButtonLayout.setVisibility(View.GONE);
        }else{
            rightButtonLayout.setVisibility(View.GONE);
            leftButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the named image from the B2B asset folder as the button background and appends the
     * button to the right row. The button is square: on a tablet its side is touchAreaWidth ×
     * 0.049 (e.g. 1280 → 62 px), on a phone touchAreaHeight × 0.0546 (e.g. 1600 → 87 px). If the
     * touch area is still 0 the size is 0.
     */
    private ImageButton createToolButton(String name){
        ImageButton button = new ImageButton(context);
        Bitmap imageBitmap = LoadAssetsImage.loadBitmap("B2B" + File.separator + name);
        button.setBackground(new BitmapDrawable(null,imageBitmap));
        LinearLayout.LayoutParams buttonLayoutParam  ;
        if (Config.isTablet(context)) {
            buttonLayoutParam = new LinearLayout.LayoutParams((int)(touchAreaWidth * 0.07 * 0.7), (int)(touchAreaWidth * 0.07 * 0.7));
        }
        else
            buttonLayoutParam = new LinearLayout.LayoutParams((int)(touchAreaHeight * 0.078 * 0.7), (int)(touchAreaHeight * 0.078 * 0.7));
        // With margin 5 and scaledRatio 2, the top and right margins are each 10 px.
        buttonLayoutParam.topMargin = (int)(margin * scaledRatio);
        buttonLayoutParam.rightMargin = (int)(margin * scaledRatio);
        rightButtonLayout.addView(button, buttonLayoutParam);
        return  button;
    }

    /**
     * Creates the content frame, sets its background, and fits the button sheet. It then adds the
     * button layer, the app logo at the bottom right and a hidden version label.
     */
    private void buildMainContent( String buttonImg, String backGroundImg){
        bookContentLayout = new android.widget.FrameLayout(context);
        bookContentLayout.setLayoutParams(new android.widget.RelativeLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT,  FrameLayout.LayoutParams.MATCH_PARENT));

        changeBackground(backGroundImg);
        // Must run before layoutParams2 is built, since it computes touchAreaWidth and
        // touchAreaHeight.
        changeButtonImage(buttonImg);

        FrameLayout.LayoutParams layoutParams2 = new android.widget.FrameLayout.LayoutParams( touchAreaWidth ,  touchAreaHeight);

        // On a tablet the fitted button sheet is centred; on a phone it is pinned to the top.
        if(Config.isTablet(context))
            layoutParams2.gravity = Gravity.CENTER;
        else
            layoutParams2.gravity = Gravity.TOP | Gravity.CLIP_HORIZONTAL;


        bookContentLayout.addView(buttonLayout, layoutParams2);

        Bitmap logoBitMap = LoadAssetsImage.loadBitmap("B2B" + File.separator + "logo.png" ,Bitmap.Config.ARGB_8888);
        // Scales the logo so its height is one twentieth of the screen height while keeping its
        // aspect ratio. For example, a 1920 px screen and a 200×60 logo give scale 1.6 and a
        // 320×96 view.
        float scale = (Config.ScreenHeight/20.0f)/logoBitMap.getHeight();
        FrameLayout.LayoutParams layoutParams3 = new android.widget.FrameLayout.LayoutParams((int)(logoBitMap.getWidth() * scale),  (int)(logoBitMap.getHeight() * scale));
        layoutParams3.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        ImageView appLogo = new ImageView(context);
        // tapping the logo toggles the version label
        appLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (versionText.getVisibility()==View.GONE) {
                    versionText.setVisibility(View.VISIBLE);
                } else {
                    versionText.setVisibility(View.GONE);
                }
            }
        });
        appLogo.setImageDrawable(new BitmapDrawable(null,logoBitMap));
        bookContentLayout.addView(appLogo, layoutParams3);

        //version Info
        String versionCode = "";
        // If the package lookup fails, versionCode stays empty and the label reads just "V".
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionText = new TextView(context);
        versionText.setText("V" + versionCode );
        versionText.setTextColor(Color.BLACK);
        versionText.setTextSize(16);
        android.widget.FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams4.gravity = Gravity.BOTTOM;
        // Starts hidden; only tapping the logo reveals it.
        versionText.setVisibility(View.GONE);
        bookContentLayout.addView(versionText, layoutParams4);

    }

    /**
     * Sub-main content: a landscape background on a tablet, a portrait one otherwise, and a
     * GridView filling everything below the toolbar.
     */
    private void buildSubMainContent(){
        Bitmap bmp;

        if(Config.isTablet(context))
            bmp = LoadAssetsImage.loadBitmap("B2B" + File.separator + "background.png", Bitmap.Config.ARGB_8888);
        else
            bmp = LoadAssetsImage.loadBitmap("B2B" + File.separator + "backgroundPortrait.png", Bitmap.Config.ARGB_8888);

        bookContentLayout = new android.widget.FrameLayout(context);
        bookContentLayout.setBackground(new BitmapDrawable(null,bmp));
        // measure(0,0) uses an unspecified spec, so the toolbar reports its wrap-content height
        // before layout has happened.
        logoBarLayout.measure(0,0);

        // Example: a screen height of 1920 and a toolbar height of 150 give a content area 1770 px
        // tall, pushed down by a 150 px top margin.
        android.widget.RelativeLayout.LayoutParams layoutParams2 = new android.widget.RelativeLayout.LayoutParams(Config.ScreenWidth,   Config.ScreenHeight-logoBarLayout.getMeasuredHeight());
        layoutParams2.topMargin = logoBarLayout.getMeasuredHeight() ;
        bookContentLayout.setLayoutParams(layoutParams2);
        // The grid takes the same size as the content frame.
        android.widget.FrameLayout.LayoutParams layoutParams3 = new android.widget.FrameLayout.LayoutParams(layoutParams2.width, layoutParams2.height);


        bookCategoryGridView = new GridView(context);
        bookCategoryGridView.setLayoutParams(layoutParams3);
        bookContentLayout.addView(bookCategoryGridView);


    }

    /**
     * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded; that
     * result is passed to BitmapDrawable here without a check.
     */
    public void changeBackground(String mainPathAtLocal){
        Bitmap myBitmap = BitmapFactory.decodeFile(mainPathAtLocal);
        bookContentLayout.setBackground(new BitmapDrawable(null, myBitmap));
    }

    /**
     * Fits the image inside the screen without distortion, using the smaller of the two axis
     * ratios. For example, a 1080×1920 screen and a 2000×3000 image give min(0.54, 0.64) = 0.54,
     * so the touch area is 1080×1620. If decoding fails, the previous ratio and sizes are kept.
     */
    public void changeButtonImage(String buttonPathAtLocal){
        Bitmap myBitmap = BitmapFactory.decodeFile(buttonPathAtLocal);
        if(myBitmap != null) {
            minButtonImageScaledRatio = Math.min((float) Config.ScreenWidth / myBitmap.getWidth(), (float) Config.ScreenHeight / myBitmap.getHeight());
            touchAreaWidth = (int) (myBitmap.getWidth() * minButtonImageScaledRatio);
            touchAreaHeight = (int) (myBitmap.getHeight() * minButtonImageScaledRatio);
            myBitmap = BitmapOperation.createScaledBitmap(myBitmap, touchAreaWidth, touchAreaHeight, true);
            buttonLayout.setBackground(new BitmapDrawable(null, myBitmap));
        }
    }

    /**
     * Replaces all covers on the button layer. Only entries with parent ID 0 get a view, and each
     * entry's left, top, width and height, given in button-image pixels, are multiplied by
     * minButtonImageScaledRatio. For example, left 100 at ratio 0.54 gives x = 54. Call it after
     * changeButtonImage so the ratio is not 0.
     */
    public void buildBookCategory(ArrayList<B2BCategoryData> categoryData, boolean runInBackground){
        this.categoryData = categoryData;
        buttonLayout.removeAllViews();

        for(int i=0;i<categoryData.size(); i++) {
            if (categoryData.get(i).getParentID() == 0) {
                ImageView pageImage = new ImageView(context);
                pageImage.setOnClickListener(buttonClick);
                pageImage.setOnTouchListener(mainActivity.touchLight);
                pageImage.setX((categoryData.get(i).getLeft() ) * minButtonImageScaledRatio);
                pageImage.setY((categoryData.get(i).getTop()) * minButtonImageScaledRatio);
                // The loader receives the scaled target size; runInBackground is passed through
                // unchanged.
                BitmapManager.INSTANCE.loadBitmap(categoryData.get(i).getCoverURL(), pageImage, (int)( categoryData.get(i).getWidth() * minButtonImageScaledRatio ), (int)(categoryData.get(i).getHeight() * minButtonImageScaledRatio), context, false, runInBackground);
                // The tag is the index in the full list, not a count of shown covers, so the click
                // listener can index categoryData directly.
                pageImage.setTag(i);

                RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams((int) (categoryData.get(i).getWidth()* minButtonImageScaledRatio ), (int) (categoryData.get(i).getHeight()*minButtonImageScaledRatio));
                buttonLayout.addView(pageImage, buttonLayoutParams);
            }
        }

    }

    public GridView getBookCategoryGridView(){return  bookCategoryGridView;}

    /**
     * Reads the index back from the tapped view's tag and passes the matching entry to
     * mainActivity.categoryClick. The bounds check keeps the index within the current list.
     */
    private OnClickListener buttonClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = Integer.parseInt(v.getTag().toString());
            if (index < categoryData.size()) {
                mainActivity.categoryClick(categoryData.get(Integer.parseInt(v.getTag().toString())));
            }
        }
    };

    public ImageView getLogoImageView(){
        return logoImage;
    }

    /**
     * No click listeners are attached to the toolbar buttons in this code; callers obtain them
     * through these getters to handle taps.
     */
    public ImageButton getLoginButton(){
        return  loginButton;
    }

    public ImageButton getUpdateButton(){
        return  updateButton;
    }
    public ImageButton getChangePageButton(){
        return  changePageButton;
    }
    public BlackTextButton getBackButton(){ return leftBackButton;}
    public TextView getTitleText(){ return  titleText; };

}
