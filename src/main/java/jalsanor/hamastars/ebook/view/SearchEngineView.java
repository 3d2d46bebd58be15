/*
 * Builds a draggable floating search window: a three-part title bar with a close icon, a search
 * bar, and below it a result panel that grows when a search returns matches. Call initial once
 * with the screen size; it sets the layout params and runs buildWindow, which scales the base
 * sizes and then calls buildSearchSection and buildLowerWindow. A search click sends the query to
 * Main.controller.startSearch and passes the list to updateResultSection, which stores it in
 * resultGroup, resizes the framed band and fills a scrolling table whose rows jump to the matched
 * page. Because buildWindow scales its fields in place, any later build must go through rebuild,
 * which restores the base values first.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.EventFunction.ClickFunction;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.Text.PDFTextDecoder;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class SearchEngineView extends RelativeLayout implements android.view.GestureDetector.OnGestureListener {

    Context activity;
    /**
     * Points at this layout so the anonymous listeners below can reach it, since inside them this
     * means the listener.
     */
    RelativeLayout searchEngineView;

    public SearchEngineView(Context c) {
        super(c);
        activity = c;
        searchEngineView = this;

        // Main.controller must already exist when the view is constructed, because its
        // clickFunction is read here.
        clickFunction = Main.controller.clickFunction;
        GestureDetector = new GestureDetector(this);
    }

    /**
     * Sets the first layout params from the unscaled totalWidth and totalHeight, 60 dp-scaled
     * pixels below the parent's top, then builds the window. buildLowerWindow later switches this
     * same params object to WRAP_CONTENT, and onTouchEvent moves the window by editing its
     * margins.
     */
    public void initial(int ScreenWidth, int ScreenHeight) {
        setScreenSize(ScreenWidth, ScreenHeight);
        params = new RelativeLayout.LayoutParams(totalWidth, totalHeight);
        params.topMargin = (int) (60 * CheckDeviceLayout.scaledRatioByDpi());
        setLayoutParams(params);
        buildWindow();
    }

    /**
     * Only stores the size. It takes effect at the next buildWindow, so a new screen size needs
     * rebuild afterwards.
     */
    public void setScreenSize(int ScreenWidth, int ScreenHeight) {
        screenWidth = ScreenWidth;
        screenHeight = ScreenHeight;
    }

    /**
     * Base sizes in unscaled pixels. buildWindow multiplies them in place by the scale factor,
     * which is why rebuild writes them back before building again.
     */
    int SearchSectionHeight = 40;
    int layerHeight = 40;
    int layerSideWidth = 6;
    RelativeLayout.LayoutParams params;

    //+++++Upper Window+++++
    ImageView Logobar;
    ImageView leftLogobar;
    ImageView rightLogobar;
    TextView CaseTitle;
    ImageView leftIconLogobar;
    ImageView rightIconLogobar;

    ImageView leftLogobottom;
    ImageView Logobottom;
    ImageView rightLogobottom;

    CustomEditText editText;
    RelativeLayout resultSection;
    RelativeLayout searchSection;
    RelativeLayout.LayoutParams resultSectionParams;
    ResultSectionLayer resultSectionLayer;
    ImageView searchButton;
    ImageView cleanButton;

    /**
     * Scaled by element 0 of the ratio in buildWindow, then multiplied by Config.WindowSizeRatio
     * wherever a text size is set.
     */
    int textSize = 18;

    /**
     * Reference size handed to scaledRatioOfView together with the current screen size. Element 0
     * of the returned array scales text and element 1 scales dimensions.
     */
    private int originalWidth = 514;
    private int originalHeight = 1;

    private int leftWidth = 6;
    private int rightWidth = 8;
    private int logoWidth = 400;
    private int logoHeight = 30;

    private int leftIconWidthAndHeight = 25;
    private int rightIconWidthAndHeight = 20;
    private int bottomLogoHeight = 8;

    private int editTextWidth = 320;
    private int editTextHeight = 50;
    private int searchButtonWidth = 50;
    private int searchButtonHeight = 5;
    /**
     * Height of the status row that holds the count and the clean button; SectionNotNullHeight is
     * the extra height of the results table.
     */
    private int SectionNullHeight = 40;
    private int SectionNotNullHeight = 200;
    private int caseTitleWidth = 230;


    /**
     * Query kept across rebuild; when it is not empty, buildSearchSection puts it back and
     * searches again.
     */
    private String saveEditText = "";

    int screenHeight, screenWidth;
    private Drawable LayerLeft;
    private Drawable LayerCenter;
    private Drawable LayerRight;
    private double ratio = 1.0;
    /**
     * Computed from the base sizes when the object is created, 6 + 400 + 8 = 414 by 30 + 40 + 8 =
     * 78, and used for the first params in initial; buildWindow recomputes both.
     */
    int totalWidth = leftWidth + logoWidth + rightWidth;
    int totalHeight = (int) (logoHeight * ratio) + layerHeight + 8;

    int ButtonLeftGap = 5;

    public void buildWindow() {
        // Text uses element 0 of the ratio and sizes use element 1, while leftWidth, rightWidth,
        // layerSideWidth and bottomLogoHeight stay unscaled. With element 1 at 1.5, logoWidth 400
        // becomes 600 and totalWidth becomes 6 + 600 + 8 = 614; layerHeight 40 becomes 60, so
        // totalHeight becomes 45 + 60 + 8 = 113.
        textSize = (int) (textSize *
                CheckDeviceLayout.scaledRatioOfView(originalWidth, originalHeight, screenWidth, screenHeight)[0]);

        float[] scaledRatio = CheckDeviceLayout.scaledRatioOfView(originalWidth, originalHeight, screenWidth, screenHeight);
        logoWidth = (int) (logoWidth * scaledRatio[1]);
        logoHeight = (int) (logoHeight * scaledRatio[1]);
        totalWidth = leftWidth + logoWidth + rightWidth;

        SectionNullHeight = (int) (SectionNullHeight * scaledRatio[1]);
        SectionNotNullHeight = (int) (SectionNotNullHeight * scaledRatio[1]);

        caseTitleWidth = (int) (caseTitleWidth * scaledRatio[1]);

        SearchSectionHeight = (int) (SearchSectionHeight * scaledRatio[1]);
        editTextWidth = (int) (editTextWidth * scaledRatio[1]);
        editTextHeight = (int) (editTextHeight * scaledRatio[1]);
        // The search button takes the edit box's scaled size, and updateResultSection gives the
        // clean button the same size.
        searchButtonWidth = editTextWidth;
        searchButtonHeight = editTextHeight;

        layerHeight = (int) (layerHeight * scaledRatio[1]);
        totalHeight = logoHeight + layerHeight + bottomLogoHeight;

        // The title bar is three images side by side: a left cap of leftWidth, the middle of
        // logoWidth and a right cap of rightWidth, together totalWidth wide.
        leftLogobar = new ImageView(activity);
        leftLogobar.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("drawbox_01.png")));
        LayoutParams leftLogobarParams = new RelativeLayout.LayoutParams(leftWidth, logoHeight);
        leftLogobar.setLayoutParams(leftLogobarParams);
        addView(leftLogobar);

        Logobar = new ImageView(activity);
        Logobar.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("drawbox_02.png")));
        LayoutParams LogobarParams = new RelativeLayout.LayoutParams(logoWidth, logoHeight);
        LogobarParams.leftMargin = leftWidth;
        Logobar.setLayoutParams(LogobarParams);
        addView(Logobar);

        rightLogobar = new ImageView(activity);
        rightLogobar.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("drawbox_03.png")));
        LayoutParams rightLogobarParams = new RelativeLayout.LayoutParams(rightWidth, logoHeight);
        rightLogobarParams.leftMargin = leftWidth + logoWidth;
        rightLogobar.setLayoutParams(rightLogobarParams);
        addView(rightLogobar);


        //set Text
        CaseTitle = new TextView(activity);
        CaseTitle.setText(Config.StringsDic.get("textSearch"));
        CaseTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        CaseTitle.setTextSize((int) (textSize * Config.WindowSizeRatio));
        CaseTitle.setTextColor(Color.BLACK);
        LayoutParams CaseTitleParams = new RelativeLayout.LayoutParams(logoWidth, logoHeight);
        CaseTitleParams.topMargin = 2;
        // Centres the title over the bar. With logoWidth 400 the margin is 414 / 2 - 200 - 5 = 2.
        CaseTitleParams.leftMargin = (leftWidth + logoWidth + rightWidth) / 2 - (logoWidth / 2) - 5;
        CaseTitle.setLayoutParams(CaseTitleParams);
        addView(CaseTitle);


        leftIconLogobar = new ImageView(activity);
        leftIconLogobar.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("searchicon.png")));
        LayoutParams leftIconLogobarParams = new RelativeLayout.LayoutParams((int) (leftIconWidthAndHeight * scaledRatio[1]), (int) (leftIconWidthAndHeight * scaledRatio[1]));
        leftIconLogobarParams.leftMargin = 5;
        leftIconLogobarParams.topMargin = 5;
        leftIconLogobar.setLayoutParams(leftIconLogobarParams);
        addView(leftIconLogobar);

        rightIconLogobar = new ImageView(activity);
        rightIconLogobar.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("drawclose.png")));
        LayoutParams rightIconLogobarParams = new RelativeLayout.LayoutParams((int) (rightIconWidthAndHeight * scaledRatio[1]), (int) (rightIconWidthAndHeight * scaledRatio[1]));
        // Places the close icon 7 pixels in from the right edge; at scale 1 that is 414 - 20 - 7 =
        // 387.
        rightIconLogobarParams.leftMargin = totalWidth - (int) (rightIconWidthAndHeight * scaledRatio[1]) - 7;
        rightIconLogobarParams.topMargin = 5;
        rightIconLogobar.setLayoutParams(rightIconLogobarParams);
        rightIconLogobar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing detaches the controller's searchEngine view from its container; nothing
                // here clears the query or the results.
                Main.controller.searchEngineContainer.removeView(Main.controller.searchEngine);
            }
        });
        addView(rightIconLogobar);


        //+++++searchSection +++++
        buildSearchSection();


        //+++++Lower Window+++++
        buildLowerWindow(SearchSectionHeight);
    }

    /**
     * Lays out the framed band under the title bar from the current layerHeight. Three drawables,
     * painted by dispatchDraw, run from y = logoHeight down to logoHeight + layerHeight, and three
     * bottom-edge strips sit just below them. Callers set layerHeight first: updateResultSection
     * sets it from the result state, and cleanSearch restores the search-bar height.
     */
    public void buildLowerWindow(int newLength) {

        //++++++++++buildLowerWindow++++++++++

        LayerLeft = new BitmapDrawable(LoadAssetsImage.loadBitmap("drawbox_04.png"));
        // The drawables are not child views, so only their bounds place them. The left column runs
        // from 0 to layerSideWidth, the centre up to leftWidth + logoWidth and the right column up
        // to totalWidth.
        LayerLeft.setBounds(0, logoHeight, layerSideWidth, layerHeight + logoHeight);

        LayerCenter = new BitmapDrawable(LoadAssetsImage.loadBitmap("drawbox_05.png"));
        LayerCenter.setBounds(layerSideWidth, logoHeight, leftWidth + logoWidth, layerHeight + logoHeight);

        LayerRight = new BitmapDrawable(LoadAssetsImage.loadBitmap("drawbox_06.png"));
        LayerRight.setBounds(leftWidth + logoWidth, logoHeight, totalWidth, layerHeight + logoHeight);

        // Each bottom strip is removed before it is recreated, so repeated calls replace the
        // strips instead of stacking a new set at each height.
        removeView(leftLogobottom);
        leftLogobottom = new ImageView(activity);
        leftLogobottom.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("drawbox_07.png")));
        LayoutParams leftLogobarParams = new RelativeLayout.LayoutParams(leftWidth, logoHeight);
        leftLogobottom.setLayoutParams(leftLogobarParams);

        // These params replace the ones set just above, giving the strip a height of
        // bottomLogoHeight instead of logoHeight.
        RelativeLayout.LayoutParams leftLogobottomParams = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(leftWidth, bottomLogoHeight));
        leftLogobottomParams.topMargin = logoHeight + layerHeight;
        leftLogobottom.setLayoutParams(leftLogobottomParams);
        addView(leftLogobottom);

        removeView(Logobottom);
        Logobottom = new ImageView(activity);
        Logobottom.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("drawbox_08.png")));
        LayoutParams LogobottomParams = new RelativeLayout.LayoutParams(logoWidth, bottomLogoHeight);
        LogobottomParams.leftMargin = leftWidth;
        LogobottomParams.topMargin = logoHeight + layerHeight;
        Logobottom.setLayoutParams(LogobottomParams);
        addView(Logobottom);

        removeView(rightLogobottom);
        rightLogobottom = new ImageView(activity);
        rightLogobottom.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("drawbox_09.png")));
        LayoutParams rightLogobottomParams = new RelativeLayout.LayoutParams(rightWidth, bottomLogoHeight);
        rightLogobottomParams.leftMargin = leftWidth + logoWidth;
        rightLogobottomParams.topMargin = logoHeight + layerHeight;
        rightLogobottom.setLayoutParams(rightLogobottomParams);
        addView(rightLogobottom);

        // WRAP_CONTENT lets the window's size follow its children, so the frame grows or shrinks
        // with the band. The drag margins are kept because the same params object is reused.
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        setLayoutParams(params);
    }


    /**
     * Builds the light blue search bar: an edit box and a search button on a panel that sits under
     * the title bar, inset by layerSideWidth.
     */
    public void buildSearchSection() {
        searchSection = new RelativeLayout(activity);
        LayoutParams params = new RelativeLayout.LayoutParams(logoWidth, SearchSectionHeight);
        params.topMargin = logoHeight;
        params.leftMargin = layerSideWidth;
        searchSection.setLayoutParams(params);
        searchSection.setBackgroundColor(Color.parseColor("#CDE5FF"));

        editText = new CustomEditText(activity);
        LayoutParams editTextparams = new RelativeLayout.LayoutParams(editTextWidth, editTextHeight);
        editTextparams.topMargin = 8;
        editTextparams.leftMargin = 8;
        editText.setLayoutParams(editTextparams);
        editText.setTextSize((int) (textSize * Config.WindowSizeRatio));
        editText.setOnEditorActionListener(onEditorActionListener);

        // After rebuild has saved a query, the text is restored and the search runs again, so the
        // result panel reappears at the new scale. This happens before the bar is added, so the
        // bar is drawn above the result views.
        if (!saveEditText.equals("")) {
            editText.setText(saveEditText);
            List<PDFTextDecoder.Result> resultGroup = Main.controller.startSearch(editText.getText().toString());
            if (resultSection != null) {
                resultSection.removeAllViews();
                searchEngineView.removeView(resultSection);
            }
            updateResultSection(resultGroup);
        }
        searchSection.addView(editText);

        searchButton = new ImageView(activity);
        searchButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("searchbutton.png")));
        LayoutParams searchButtonparams = new RelativeLayout.LayoutParams(searchButtonWidth, searchButtonHeight);
        searchButtonparams.topMargin = 13;
        // The button starts 15 pixels after the edit box: 10 plus ButtonLeftGap.
        searchButtonparams.leftMargin = editTextWidth + 10 + ButtonLeftGap;
        searchButton.setLayoutParams(searchButtonparams);
        searchButton.setOnClickListener(startSearch);
        searchSection.addView(searchButton);

        addView(searchSection);
    }

    /**
     * Replaces the result area after a search and resizes the frame to match. Null or empty
     * results give a band of SearchSectionHeight + SectionNullHeight, 40 + 40 = 80 at scale 1, and
     * any match adds SectionNotNullHeight for the table, giving 280. The status row is always
     * SectionNullHeight tall, right under the search bar, and the table goes below it.
     */
    private void updateResultSection(List<PDFTextDecoder.Result> resultGroup) {
        String functionName = "updateResultSection";
        DebugMessage.functionLog(DEV, functionName);

        // Kept so ItemClick can map a row's tag back to its result.
        this.resultGroup = resultGroup;
        if (resultSection != null) {
            resultSection.removeAllViews();
            removeView(resultSection);
        }
        resultSection = new RelativeLayout(activity);
        if (resultGroup == null || resultGroup.size() == 0) {
            resultSectionParams = new RelativeLayout.LayoutParams(logoWidth, SectionNullHeight);
            layerHeight = SearchSectionHeight + SectionNullHeight;
        } else {
            resultSectionParams = new RelativeLayout.LayoutParams(logoWidth, SectionNullHeight);
            layerHeight = SearchSectionHeight + SectionNullHeight + SectionNotNullHeight;
        }
        // Must come after layerHeight is set, because buildLowerWindow reads that field to size
        // the band and place the bottom strips.
        buildLowerWindow(layerHeight);
        resultSectionParams.topMargin = logoHeight + SearchSectionHeight;
        resultSectionParams.leftMargin = layerSideWidth;
        resultSection.setLayoutParams(resultSectionParams);
        resultSection.setBackgroundColor(Color.parseColor("#F2F5F8"));

        TextView CaseTitle = new TextView(activity);
        if (resultGroup == null || resultGroup.size() == 0) {
            CaseTitle.setText(Config.StringsDic.get("searchNotFound"));
        } else {
            // Shows the match count, such as the localized label followed by ": 3" for three
            // results.
            CaseTitle.setText(Config.StringsDic.get("searchResult") + ": " + resultGroup.size());
        }
        CaseTitle.setGravity(Gravity.LEFT);
        CaseTitle.setTextSize((int) (textSize * Config.WindowSizeRatio));
        CaseTitle.setTextColor(Color.BLACK);

        RelativeLayout.LayoutParams CaseTitleParams = new RelativeLayout.LayoutParams(caseTitleWidth, SearchSectionHeight);
        CaseTitleParams.topMargin = 13;
        CaseTitleParams.leftMargin = 6;
        CaseTitle.setLayoutParams(CaseTitleParams);
        resultSection.addView(CaseTitle);

        cleanButton = new ImageView(activity);
        cleanButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("cleanbutton.png")));
        LayoutParams searchButtonparams = new RelativeLayout.LayoutParams(searchButtonWidth, searchButtonHeight);
        searchButtonparams.topMargin = 11;
        searchButtonparams.leftMargin = editTextWidth + 10 + ButtonLeftGap;
        cleanButton.setLayoutParams(searchButtonparams);
        cleanButton.setOnClickListener(cleanSearch);
        resultSection.addView(cleanButton);

        // The table is added only when there are matches. Its initial must run before
        // updateLinearLayout, which fills the LinearLayout and changes the header params that
        // initial creates.
        if (resultGroup != null && resultGroup.size() != 0) {
            RelativeLayout.LayoutParams resultSectionLayerParams;
            resultSectionLayer = new ResultSectionLayer(activity);
            resultSectionLayerParams = new RelativeLayout.LayoutParams(logoWidth, SectionNotNullHeight);
            resultSectionLayerParams.topMargin = SectionNullHeight + SearchSectionHeight + logoHeight;
            resultSectionLayerParams.leftMargin = 6;
            resultSectionLayer.setLayoutParams(resultSectionLayerParams);
            resultSectionLayer.setBackgroundColor(Color.YELLOW);

            resultSectionLayer.initial();
            resultSectionLayer.updateLinearLayout(resultGroup);

            addView(resultSectionLayer);
        }

        addView(resultSection);
    }

    // ========================================================================== Window Scene

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The band drawables are painted first and the children after, so the search bar and
        // results cover them. The drawables exist only once buildLowerWindow has run, so initial
        // must be called before the view is drawn.
        LayerLeft.draw(canvas);
        LayerCenter.draw(canvas);
        LayerRight.draw(canvas);
        super.dispatchDraw(canvas);
    }

    // ========================================================================== Move Window
    private int deltaXForDrag;
    /**
     * Offset from the raw finger position to the window's margins, taken at ACTION_DOWN and kept
     * for the rest of the drag.
     */
    private int deltaYForDrag;

    /**
     * Drags the window by its margins using raw screen coordinates, which stay steady while the
     * view itself moves. Pressing at (300, 200) with margins (100, 60) stores offsets (200, 140),
     * and moving to (350, 260) then sets the margins to (150, 120). Returning true for every
     * event, ACTION_DOWN included, keeps the rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                deltaXForDrag = x - params.leftMargin;
                deltaYForDrag = y - params.topMargin;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                params.topMargin = y - deltaYForDrag;
                params.leftMargin = x - deltaXForDrag;
                // Very large negative right and bottom margins keep the parent's right and bottom
                // edges from constraining the layout, so the left and top margins alone set the
                // position.
                params.rightMargin = -2147483647;
                params.bottomMargin = -2147483647;
                requestLayout();
                break;
            }
            default:
                break;
        }
        return true;
    }

    // ========================================================================== Search Engine Handler

    public TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

        // Any editor action, such as the keyboard's done key, only drops focus and hides the soft
        // keyboard. It does not search; searching is left to searchButton.
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            editText.clearFocus();
            InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            return true;
        }
    };

    /**
     * Runs the query through the controller and rebuilds the result area. The old table is removed
     * here because updateResultSection removes only the status row.
     */
    public OnClickListener startSearch = new OnClickListener() {

        @Override
        public void onClick(View v) {
            List<PDFTextDecoder.Result> resultGroup = Main.controller.startSearch(editText.getText().toString());
            if (resultSection != null) {
                resultSection.removeAllViews();
                searchEngineView.removeView(resultSection);
                searchEngineView.removeView(resultSectionLayer);
            }
            updateResultSection(resultGroup);
        }
    };

    public OnClickListener cleanSearch = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Heights go back to the scaled base of 40, leaving a band tall enough only for the
            // search bar. The typed text is left as it is; resultGroup and the saved query are cleared.
            resultGroup = null;
            saveEditText = "";
            SearchSectionHeight = (int) (40 * CheckDeviceLayout.scaledRatioOfView(originalWidth, originalHeight, screenWidth, screenHeight)[1]);
            layerHeight = (int) (40 * CheckDeviceLayout.scaledRatioOfView(originalWidth, originalHeight, screenWidth, screenHeight)[1]);

            // buildLowerWindow reads layerHeight, so both heights are reset above before it runs,
            // shrinking the frame back to the search bar.
            buildLowerWindow(SearchSectionHeight);
            if (resultSection != null) {
                resultSection.removeAllViews();
                // The table is removed separately because it is a child of this view, not of
                // resultSection.
                searchEngineView.removeView(resultSectionLayer);
                searchEngineView.removeView(resultSection);
            }
        }
    };

    /**
     * Results now listed. Row tags index into this list, rebuild checks it to decide whether to
     * save the query, and cleanSearch sets it to null.
     */
    List<PDFTextDecoder.Result> resultGroup;

    /**
     * Opens the match behind a tapped row. The tag is the row's index in resultGroup, set by
     * updateLinearLayout. The left and top of the first scope entry, stored as text, give the
     * point passed to addSearchHand once jumpPage has moved to result.slice.
     */
    public OnClickListener ItemClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            String functionName = "ItemClick";
            int tag = (Integer) v.getTag();

            PDFTextDecoder.Result result = resultGroup.get(tag);
            DebugMessage.informationLog(DEV, functionName, "== your choice ==");
            DebugMessage.informationLog(DEV, functionName, "page: " + result.slice);
            HashMap<String, Object> text = result.scopeDataList.get(0);

            Double x = Double.parseDouble(text.get("left").toString());
            Double y = Double.parseDouble(text.get("top").toString());
            DebugMessage.informationLog(DEV, functionName, "=================");
            Main.controller.releaseSearchObject();
            Main.controller.jumpPage(result.slice);
            // The cast requires the slice's section to be an ImageSection; any other section type
            // throws ClassCastException here.
            ImageSection section = (ImageSection) Main.controller.getIndexProcedureSlice(result.slice).motherboard.section;
            // The boxed Double is unboxed and then truncated toward zero, so 12.9 becomes 12.
            section.addSearchHand((int) (double) x, (int) (double) y);
        }
    };

    /**
     * Results table: a header row with a page column and a question column, and below it a scroll
     * view that holds one row per result in a vertical LinearLayout.
     */
    class ResultSectionLayer extends RelativeLayout {

        public ResultSectionLayer(Context context) {
            super(context);
        }

        LinearLayout linearLayout;
        RelativeLayout.LayoutParams pageTitleParams;
        RelativeLayout.LayoutParams contentTitleParams;
        /**
         * Base header height. initial scales it in place, so initial is called once per instance,
         * as updateResultSection does with each new table.
         */
        int menuHeight = 25;

        public void initial() {
            float[] scaledRatio = CheckDeviceLayout.scaledRatioOfView(originalWidth, originalHeight, screenWidth, screenHeight);
            menuHeight = (int) (menuHeight * scaledRatio[1]);
            // The page column is 80 base pixels wide and the question column takes the rest of
            // logoWidth, 400 - 80 = 320 at scale 1.
            int pageWidth = (int) (80 * scaledRatio[1]);

            TextView pageTitle = new TextView(activity);
            pageTitle.setText(Config.StringsDic.get("page"));
            pageTitle.setGravity(Gravity.LEFT);
            pageTitle.setTextSize((int) (textSize * Config.WindowSizeRatio));
            pageTitle.setTextColor(Color.BLACK);
            pageTitle.setBackgroundColor(Color.parseColor("#CDE5FF"));
            pageTitleParams = new RelativeLayout.LayoutParams(pageWidth, menuHeight);
            pageTitleParams.topMargin = 0;
            pageTitleParams.leftMargin = 0;
            pageTitle.setLayoutParams(pageTitleParams);
            addView(pageTitle);

            TextView contentTitle = new TextView(activity);
            contentTitle.setText(Config.StringsDic.get("question"));
            contentTitle.setGravity(Gravity.LEFT);
            contentTitle.setTextSize((int) (textSize * Config.WindowSizeRatio));
            contentTitle.setTextColor(Color.BLACK);
            contentTitle.setBackgroundColor(Color.parseColor("#CDE5FF"));
            contentTitleParams = new RelativeLayout.LayoutParams(logoWidth - pageWidth, menuHeight);
            contentTitleParams.topMargin = 0;
            contentTitleParams.leftMargin = pageWidth;
            contentTitle.setLayoutParams(contentTitleParams);
            addView(contentTitle);

            linearLayout = new LinearLayout(activity);
            LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            linearLayoutParams.topMargin = 0;
            linearLayoutParams.leftMargin = 0;
            linearLayout.setBackgroundColor(Color.WHITE);
            linearLayout.setLayoutParams(linearLayoutParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            ScrollView scrollView = new ScrollView(activity);
            LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            scrollViewParams.leftMargin = 0;
            // The scroll view starts below the header, so the rows scroll while the titles stay
            // fixed.
            scrollViewParams.topMargin = menuHeight;
            scrollView.setLayoutParams(scrollViewParams);
            scrollView.setBackgroundColor(Color.WHITE);
            scrollView.addView(linearLayout);

            addView(scrollView);
        }

        /**
         * Adds one row per result; null or empty input leaves the table with only its header.
         */
        public void updateLinearLayout(List<PDFTextDecoder.Result> resultGroup) {
            if (resultGroup == null || resultGroup.size() == 0) {
                return;
            }
            StringBuffer contentBuffer = new StringBuffer();
            for (int i = 0; i < resultGroup.size(); i++) {
                PDFTextDecoder.Result result = resultGroup.get(i);
                // All content pieces of one result are joined into one string with no separator,
                // so "ab" and "cd" give "abcd".
                for (int j = 0; j < result.scopeDataList.size(); j++) {
                    contentBuffer.append(result.scopeDataList.get(j).get("content").toString());
                }

                TextView pageText = new TextView(activity);
                // Pages are stored from zero and shown from one, so slice 4 appears as 5.
                pageText.setText((result.slice + 1) + "");
                pageText.setTextColor(Color.BLACK);
                // Row cells reuse the header's params objects and so take the header's width and
                // left offset. The height written here applies to every view that holds the same
                // object.
                pageTitleParams.height = menuHeight + 10;
                pageText.setLayoutParams(pageTitleParams);
                // The tag is the index into resultGroup that ItemClick reads. Both cells carry it,
                // so either one can be tapped.
                pageText.setTag(i);
                pageText.setOnClickListener(ItemClick);

                TextView contentText = new TextView(activity);
                contentText.setText(contentBuffer.toString());
                contentText.setTextColor(Color.BLACK);
                contentTitleParams.height = menuHeight + 10;
                contentText.setLayoutParams(contentTitleParams);
                contentText.setTag(i);
                contentText.setOnClickListener(ItemClick);

                RelativeLayout oneResultData = new RelativeLayout(activity);
                oneResultData.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                oneResultData.addView(pageText);
                oneResultData.addView(contentText);

                TextView separator = new TextView(activity);
                separator.setBackgroundColor(Color.parseColor("#c9c9c9"));
                separator.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2));
                linearLayout.addView(oneResultData);
                linearLayout.addView(separator);

                // Empties the buffer so the next result starts from an empty string.
                contentBuffer.replace(0, contentBuffer.length(), "");
            }
        }
    }

    String DEV = "search";
    /**
     * Touch handler for the edit box. A press drops focus and hides the keyboard, while later
     * events in the gesture set plain text input and pass on to editText's own touch handling. It
     * returns true, so every event is consumed here.
     */
    public OnTouchListener editTouch = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                editText.clearFocus();
                InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            } else {
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.onTouchEvent(event);
            }
            return true;
        }
    };

    ClickFunction clickFunction;
    /**
     * Created in the constructor with this view as its listener. Every callback below returns
     * false or does nothing.
     */
    GestureDetector GestureDetector;

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Rebuilds all views at the current screen size. The base values are written back first
     * because buildWindow multiplies the fields in place; without this, a scale of 1.5 applied
     * twice would turn logoWidth 400 into 900. The query is saved only while results are shown, so
     * buildSearchSection runs it again after removeAllViews.
     */
    public void rebuild() {
        SectionNullHeight = 40;
        SectionNotNullHeight = 200;
        textSize = 18;

        logoWidth = 400;
        logoHeight = 30;
        SectionNullHeight = 40;
        caseTitleWidth = 230;
        SearchSectionHeight = 40;


        editTextWidth = 320;
        editTextHeight = 50;
        searchButtonWidth = 50;
        searchButtonHeight = 5;

        layerHeight = 40;
        if (resultGroup != null && resultGroup.size() != 0)
            saveEditText = editText.getText().toString();
        this.removeAllViews();
        buildWindow();
    }

    /**
     * Centres the window on the screen through setX and setY, using its last measured size. A 614
     * by 113 window on a 1080 by 1920 screen goes to (233, 904).
     */
    public void resetLocation() {
        setX((screenWidth / 2) - (getWidth() / 2));
        setY((screenHeight / 2) - (getHeight() / 2));
    }

}
