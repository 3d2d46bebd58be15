/*
 * Shows a draggable floating panel that lists wrong-answer entries, each as its page number and
 * group name, and jumps to an entry's page when it is tapped. initial() must run first: it
 * computes every size from one device scale factor, pins the panel to the right screen edge and
 * calls buildWindow(), which adds the header strip, title and minimise icon. updateResultSection()
 * stores the entry list and has buildResultWindow() rebuild the body, whose three background
 * pieces are painted by dispatchDraw() beneath the child views. The shared currentRevisedPage row
 * index links the list builder, which highlights and scrolls to that row, with ItemClick, which
 * updates it.
 */
package jalsanor.hamastars.ebook.GroupQuestion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.ebook.EventFunction.ClickFunction;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class ExamRevisedView extends RelativeLayout implements GestureDetector.OnGestureListener{

    private final String DEV = "ExamRevisedView";
    private Context context = null;
    private Drawable LayerRight = null;
    private Drawable LayerCenter = null;
    private Drawable LayerLeft = null;

    /**
     * Height of one list row; the list window is five of these tall, so five rows show before the
     * list scrolls.
     */
    private int questionSectionHeight = 0;

    private int layerSideWidth = 0;

    private int leftLineWidth = 0;

    private int rightLineWidth = 0;


    private int logoWidth = 0;

    private int logoHeight = 0;

    private int bottomLogoHeight = 0;

    /**
     * Stays 1 in this code, so every multiplication by it leaves sizes unchanged.
     */
    private double ratio = 1;

    private int totalWidth = 0;



    private int totalHeight = 0;

    private int windowHeight = 0;


    private ImageView leftLogobar = null;

    private ImageView Logobar = null;

    private ImageView rightLogobar = null;

    private ImageView leftLogobottom = null;

    private ImageView Logobottom = null;

    private ImageView rightLogobottom = null;

    private ImageView miniIcon = null;

    private Bitmap leftLogobarBitmap = null;

    private Bitmap LogobarBitmap = null;

    private Bitmap rightLogobarBitmap = null;

    private Bitmap leftLogobottomBitmap = null;

    private Bitmap LogobottomBitmap = null;

    private Bitmap rightLogobottomBitmap = null;

    private Bitmap miniIconBitmap = null;

    /**
     * The panel's own layout params, created in initial(); dragging and the shift methods change
     * its margins in place.
     */
    private LayoutParams params = null;
    private LayoutParams resultSectionParams = null;

    private TextView LogoTitle = null;

    private RelativeLayout searchSection = null;

    private RelativeLayout resultSection = null;

    private ResultSectionLayer resultSectionLayer = null;

    private List<ExamRevisedData> revisedDataList = null;


    private ClickFunction clickFunction = null;



    /**
     * Row TextViews in list order, so a row's index here is the index ItemClick stores in
     * currentRevisedPage.
     */
    private ArrayList<TextView> resultSectionLayerList = null;



    private int rightIconLogobarSize = 0;
    /**
     * Horizontal offset of the minimise icon inside the panel, set by
     * getExamWrongQuestionViewParams() and reused by setRevisedViewParams().
     */
    private int min2MaxShiftDistance = 0;

    private ScrollView scrollView = null;

    /**
     * Index of the highlighted row in the entry list, not a book page; 0 highlights the first row
     * until a row is tapped.
     */
    private int currentRevisedPage = 0;



    public ExamRevisedView(Context context) {
        super(context);

        this.context = context;

        clickFunction = Main.controller.clickFunction;

        this.resultSectionLayerList = new ArrayList<TextView>();

    }

    public LayoutParams getExamWrongQuestionViewParams(){
        // Equals the minimise icon's left margin. For example, with a scale factor of 1, a
        // totalWidth of 266 and an icon size of 40, the result is 266 - 40 - 5 = 221.
        // rightIconLogobarSize is only set in buildWindow(), so this must run after it.
        min2MaxShiftDistance = totalWidth - rightIconLogobarSize - (int) (5 * (CheckDeviceLayout.scaledRatioByDpi() / 10) * CheckDeviceLayout.getDeviceSize(context));

        LayoutParams tempParams = (LayoutParams) getLayoutParams();
        // Moves the panel right by the icon's offset while keeping its top position.
        tempParams.leftMargin = params.leftMargin + min2MaxShiftDistance;
        tempParams.topMargin = params.topMargin;
        return tempParams;
    }

    public void setRevisedViewParams(LayoutParams tempParams) {
        // Reverses the shift from the last getExamWrongQuestionViewParams() call; before any such
        // call the distance is 0, and only the top margin comes from the argument.
        params.leftMargin = params.leftMargin - min2MaxShiftDistance;
        params.topMargin = tempParams.topMargin;
        setLayoutParams(params);
    }


    public void initial(int ScreenWidth,int ScreenHeight){

        // Every size is a base unit × (scaledRatioByDpi() / 10) × device size; with a factor of
        // 1.5 a row is 60 px and the five-row window is 300 px.
        questionSectionHeight = (int)(40 * (CheckDeviceLayout.scaledRatioByDpi() / 10) * CheckDeviceLayout.getDeviceSize(context));

        layerSideWidth = (int) (6 * (CheckDeviceLayout.scaledRatioByDpi() / 10) * CheckDeviceLayout.getDeviceSize(context));

        leftLineWidth =  (int)(8 * (CheckDeviceLayout.scaledRatioByDpi() / 10) * CheckDeviceLayout.getDeviceSize(context));
        rightLineWidth = (int) (8 * (CheckDeviceLayout.scaledRatioByDpi() / 10) * CheckDeviceLayout.getDeviceSize(context));;
        logoWidth = (int) (250 * (CheckDeviceLayout.scaledRatioByDpi() / 10) * CheckDeviceLayout.getDeviceSize(context));;
        logoHeight = (int) (50 * (CheckDeviceLayout.scaledRatioByDpi() / 10) * CheckDeviceLayout.getDeviceSize(context));;
        bottomLogoHeight = (int) (8 * (CheckDeviceLayout.scaledRatioByDpi() / 10) * CheckDeviceLayout.getDeviceSize(context));;

        // The width is the two edge strips plus the centre strip, e.g. 8 + 250 + 8 = 266 units.
        totalWidth = leftLineWidth + logoWidth + rightLineWidth;
        totalHeight = questionSectionHeight * 5;
        windowHeight = questionSectionHeight * 5;

        params = new LayoutParams(totalWidth,totalHeight);
        // A left margin of screen width minus panel width places the panel flush against the right
        // edge.
        params.leftMargin = ScreenWidth - totalWidth;

        // In landscape the panel starts a tenth of the way down, in portrait a third; on a
        // 1920×1080 landscape screen that is 108 px.
        if(ScreenWidth > ScreenHeight)
            params.topMargin = ScreenHeight/10;
        else
            params.topMargin = ScreenHeight / 3;

        this.setLayoutParams(params);

        buildWindow();
    }

    public void buildWindow(){

        // Computed here rather than in initial() because the title centring and the icon placement
        // below, and later getExamWrongQuestionViewParams(), all read it.
        this.rightIconLogobarSize = (int) (CheckDeviceLayout.getDeviceSize(context) * (CheckDeviceLayout.scaledRatioByDpi() / 10) * 40);

        //左邊自訂藍色Logo設置
        leftLogobarBitmap = LoadAssetsImage.loadBitmap("drawbox_01.png");
        leftLogobar = new ImageView(context);
        leftLogobar.setBackground(new BitmapDrawable(null, leftLogobarBitmap));
        // The three header strips sit side by side at x = 0, leftLineWidth and leftLineWidth +
        // logoWidth, together spanning totalWidth.
        leftLogobar.setLayoutParams(new LayoutParams(leftLineWidth, (int) (logoHeight * ratio)));
        addView(leftLogobar);

        //中間自訂藍色Logo設置
        LogobarBitmap = LoadAssetsImage.loadBitmap("drawbox_02.png");
        Logobar = new ImageView(context);
        Logobar.setBackground(new BitmapDrawable(null, LogobarBitmap));
        LayoutParams logoBarParams = new LayoutParams(logoWidth, (int) (logoHeight * ratio));
        logoBarParams.leftMargin = leftLineWidth;
        Logobar.setLayoutParams(logoBarParams);
        addView(Logobar);

        //右邊自訂藍色Logo設置
        rightLogobarBitmap = LoadAssetsImage.loadBitmap("drawbox_03.png");
        rightLogobar = new ImageView(context);
        rightLogobar.setBackground(new BitmapDrawable(null, rightLogobarBitmap));
        LayoutParams logoBarParams2 = new LayoutParams(rightLineWidth, (int) (logoHeight * ratio));
        logoBarParams2.leftMargin = leftLineWidth + logoWidth;
        rightLogobar.setLayoutParams(logoBarParams2);
        addView(rightLogobar);
        //title設置

        LogoTitle = new TextView(context);
        // Traditional Chinese is chosen from the controller's runtime language state, the others
        // from the default language; if none matches, the title stays empty.
        if (Config.isMultiLanguageEnable) {
            if (Main.controller.languageState == GlobalSetting.LanguageState.tw)
                LogoTitle.setText(Config.StringsDic.get("wrongAnswerListTW"));
            else if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th)
                LogoTitle.setText(Config.StringsDic.get("wrongAnswerListTH"));
            else if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id)
                LogoTitle.setText(Config.StringsDic.get("wrongAnswerListID"));
            else if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi)
                LogoTitle.setText(Config.StringsDic.get("wrongAnswerListVI"));
            else if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en)
                LogoTitle.setText(Config.StringsDic.get("wrongAnswerListEN"));

        }
        else
            LogoTitle.setText(Config.StringsDic.get("wrongAnswerList"));

        LogoTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        LogoTitle.setTextSize(CheckDeviceLayout.scaledRatioOfText(context,20F));
        LogoTitle.setTextColor(Color.BLACK);
        LayoutParams titleParams = new LayoutParams((int)(logoWidth*ratio), (int)(logoHeight*ratio));
        titleParams.topMargin = (int) (5 * ratio * (CheckDeviceLayout.scaledRatioByDpi() / 10) * CheckDeviceLayout.getDeviceSize(context));
        // Centres the title over the panel, then moves it left by half the icon size. With a
        // factor of 1 that is 133 - 125 - 20 = -12, so the margin can be negative.
        titleParams.leftMargin = (int) ((leftLineWidth+logoWidth+rightLineWidth)/2 - logoWidth*ratio/2 - this.rightIconLogobarSize/2);
        // Very large negative right and bottom margins keep the RelativeLayout from shrinking the
        // child to fit inside the parent's right and bottom edges.
        titleParams.rightMargin = -0x7fffffff;
        titleParams.bottomMargin = -0x7fffffff;
        LogoTitle.setLayoutParams(titleParams);
        addView(LogoTitle);


        //縮小按鈕設置
        miniIcon = new ImageView(context);
        miniIconBitmap = LoadAssetsImage.loadBitmap("reviseViewHideButton.png");
        miniIcon.setBackground(new BitmapDrawable(null, miniIconBitmap));
        LayoutParams miniIconParams = new LayoutParams(this.rightIconLogobarSize, this.rightIconLogobarSize);
        miniIconParams.leftMargin = totalWidth - this.rightIconLogobarSize - (int) (5 * (CheckDeviceLayout.scaledRatioByDpi() / 10) * CheckDeviceLayout.getDeviceSize(context));
        miniIconParams.topMargin = (int) (5 * (CheckDeviceLayout.scaledRatioByDpi() / 10) * CheckDeviceLayout.getDeviceSize(context));
        miniIconParams.rightMargin = -0x7fffffff;
        miniIconParams.bottomMargin = -0x7fffffff;
        miniIcon.setLayoutParams(miniIconParams);
        // Minimising is handled by the shared click handler, not by this view.
        miniIcon.setOnClickListener(this.clickFunction.examWrongQuestionMinButton);
        addView(miniIcon);

        // Rebuilding the body here keeps an already loaded list when the window is built again.
        if(this.revisedDataList != null) //已有資料時重建清單
            updateResultSection(this.revisedDataList);
    }


    public void updateResultSection(List<ExamRevisedData> revisedDataList){


        Log.d(DEV, "updateResultSection");
        // Keeps the caller's list object itself, so release() later empties that same list.
        this.revisedDataList = revisedDataList;

        buildResultWindow(this.windowHeight);

    }

    public void buildResultWindow(int layerHeight){
        // The height is header + list window + bottom strip.
        totalHeight = (int)(logoHeight*ratio) + layerHeight + bottomLogoHeight;
        //背景-左
        LayerLeft = new BitmapDrawable(null, LoadAssetsImage.loadBitmap("drawbox_04.png"));
        // The side and centre backgrounds cover only the band between the header and the bottom
        // strip; the centre piece runs from layerSideWidth to the start of the right edge strip.
        LayerLeft.setBounds(0,(int)(logoHeight*ratio),(int)(layerSideWidth*ratio),(int)(logoHeight*ratio) + layerHeight);
        //背景-中
        LayerCenter = new BitmapDrawable(null, LoadAssetsImage.loadBitmap("drawbox_05.png"));
        LayerCenter.setBounds((int)(layerSideWidth*ratio),(int)(logoHeight*ratio),leftLineWidth + logoWidth,(int)(logoHeight*ratio) + layerHeight);
        //背景-右
        LayerRight = new BitmapDrawable(null, LoadAssetsImage.loadBitmap("drawbox_06.png"));
        LayerRight.setBounds(leftLineWidth + logoWidth,(int)(logoHeight*ratio),totalWidth,(int)(logoHeight*ratio) + layerHeight);

        //左邊logo bottom藍色Logo設置
        if(leftLogobottom != null)
            removeView(leftLogobottom);
        if(Logobottom != null)
            removeView(Logobottom);
        if(rightLogobottom != null)
            removeView(rightLogobottom);
        leftLogobottomBitmap = LoadAssetsImage.loadBitmap("drawbox_07.png");
        leftLogobottom = new ImageView(context);
        leftLogobottom.setBackground(new BitmapDrawable(null, leftLogobottomBitmap));
        leftLogobottom.setLayoutParams(new LayoutParams(leftLineWidth, (int) (logoHeight * ratio)));
        LayoutParams leftLogobottomParams = new LayoutParams(new LayoutParams(leftLineWidth, (int) (bottomLogoHeight*ratio)));
        // Each bottom strip sits directly below the list window, at header height + layerHeight.
        leftLogobottomParams.topMargin = (int)(logoHeight*ratio) + layerHeight;
        leftLogobottom.setLayoutParams(leftLogobottomParams);
        addView(leftLogobottom);

        //中間logo bottom藍色Logo設置
        LogobottomBitmap = LoadAssetsImage.loadBitmap("drawbox_08.png");
        Logobottom = new ImageView(context);
        Logobottom.setBackground(new BitmapDrawable(null, LogobottomBitmap));
        LayoutParams LogobottomParams = new LayoutParams(logoWidth, (int) (bottomLogoHeight*ratio));
        LogobottomParams.leftMargin = leftLineWidth;
        LogobottomParams.topMargin = (int)(logoHeight*ratio) + layerHeight;
        Logobottom.setLayoutParams(LogobottomParams);
        addView(Logobottom);

        //右邊logo bottom自訂藍色Logo設置
        rightLogobottomBitmap = LoadAssetsImage.loadBitmap("drawbox_09.png");
        rightLogobottom = new ImageView(context);
        rightLogobottom.setBackground(new BitmapDrawable(null, rightLogobottomBitmap));
        LayoutParams rightLogobottomParams = new LayoutParams(rightLineWidth, (int) (bottomLogoHeight*ratio));
        rightLogobottomParams.leftMargin = leftLineWidth + logoWidth;
        rightLogobottomParams.topMargin = (int)(logoHeight*ratio) + layerHeight;
        rightLogobottom.setLayoutParams(rightLogobottomParams);
        addView(rightLogobottom);

        //根據背景的大小去調整最外層View的Size
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        Main.controller.examRevisedView.setLayoutParams(params);

        //結果顯示清單
        if(resultSection != null) {
            // The old list container and its rows are dropped before a new one is created, so each
            // rebuild starts empty.
            resultSection.removeAllViews();
            removeView(resultSection);
        }

        resultSection = new RelativeLayout(context);

        // With no entries the body shrinks to a 10 px band; otherwise it is the full five-row
        // window.
        if(revisedDataList != null && revisedDataList.size() != 0)
            resultSectionParams = new LayoutParams(logoWidth, windowHeight);
        else
            resultSectionParams = new LayoutParams(logoWidth, 10);


        resultSectionParams.topMargin = (int)(logoHeight*ratio);
        resultSectionParams.leftMargin = (int)(layerSideWidth*ratio);
        resultSection.setLayoutParams(resultSectionParams);
        resultSection.setBackgroundColor(Color.parseColor("#F2F5F8"));

        //錯題清單
        resultSectionLayer = new ResultSectionLayer(context);
        LayoutParams resultSectionLayerParams = new LayoutParams(logoWidth,windowHeight);
        resultSectionLayerParams.topMargin = 0;
        resultSectionLayerParams.leftMargin = 0;
        resultSectionLayer.setLayoutParams(resultSectionLayerParams);
        // initial() must come before updateLinearLayout(), because it creates the LinearLayout
        // that the rows are added to.
        resultSectionLayer.initial();
        resultSectionLayer.updateLinearLayout(this.revisedDataList);

        resultSection.addView(resultSectionLayer);
        addView(resultSection);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The three background drawables must exist (buildResultWindow) before drawing; otherwise
        // the exception is logged and super.dispatchDraw() is skipped, so no children are drawn in
        // that pass.
        try {
            //自訂背景設置
            LayerLeft.draw(canvas);
            LayerCenter.draw(canvas);
            LayerRight.draw(canvas);
            // Drawing the backgrounds first and the children after puts the list and strips on top
            // of them.
            super.dispatchDraw(canvas);
        }catch(RuntimeException e){
            Log.e(DEV, "RuntimeException " + e.toString());
        }
    }

    private float touchX = 0;
    private float touchY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Raw screen coordinates are used because the view itself moves under the finger, which
        // would shift view-relative coordinates.
        final int action = ev.getAction();
        //取得手勢現在的X與Y座標
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                touchX = ev.getRawX();
                touchY = ev.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE:
                //計算手勢滑動中,X與Y各變換的距離
                int changeX = (int) (ev.getRawX() - touchX);
                int changeY = (int) (ev.getRawY() - touchY);
                //儲存移動後的現在點座標
                touchX += changeX;
                touchY += changeY;
                //把計算出來的變換距離+到左上右下的座標上,就做到移動效果了
                params.topMargin += changeY;
                params.leftMargin += changeX;
                this.requestLayout();
                break;
        }
        // Returning true for every event, ACTION_DOWN included, keeps the MOVE events coming to
        // this view.
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public void release(){
        if(revisedDataList != null){
            // Clears the list object passed to updateResultSection(), which the caller may still
            // hold.
            revisedDataList.clear();
            revisedDataList = null;
        }
        // The recycled bitmaps still back the views' background drawables, so the panel must not
        // be drawn after release().
        if(leftLogobarBitmap != null)
            leftLogobarBitmap.recycle();
        if(LogobarBitmap != null)
            LogobarBitmap.recycle();

        if(rightLogobarBitmap != null)
            rightLogobarBitmap.recycle();

        if(leftLogobottomBitmap != null)
            leftLogobottomBitmap.recycle();

        if(LogobottomBitmap != null)
            LogobottomBitmap.recycle();

        if(rightLogobottomBitmap != null)
            rightLogobottomBitmap.recycle();

        if(miniIconBitmap != null)
            miniIconBitmap.recycle();

        if(searchSection != null)
            searchSection.removeAllViews();

        if(resultSection != null)
            resultSection.removeAllViews();

        if(resultSectionLayer != null)
            resultSectionLayer.removeAllViews();
    }

    public void updateLanguageText(){
        // Unlike buildWindow(), this ignores isMultiLanguageEnable; a NullPointerException, for
        // example if the title has not been built yet, is swallowed silently.
        try {
            if (Main.controller.languageState == GlobalSetting.LanguageState.tw)
                LogoTitle.setText(Config.StringsDic.get("wrongAnswerListTW"));
            else if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th)
                LogoTitle.setText(Config.StringsDic.get("wrongAnswerListTH"));
            else if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id)
                LogoTitle.setText(Config.StringsDic.get("wrongAnswerListID"));
            else if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi)
                LogoTitle.setText(Config.StringsDic.get("wrongAnswerListVI"));
            else if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en)
                LogoTitle.setText(Config.StringsDic.get("wrongAnswerListEN"));

            // Rebuilding the rows also reapplies the highlight and the scroll to the current row.
            if (resultSectionLayer != null)
                resultSectionLayer.updateLinearLayout(this.revisedDataList);
        }
        catch(NullPointerException e)
        {

        }

    }

    //結果清單
    class ResultSectionLayer extends RelativeLayout {

        LinearLayout linearLayout;
        RelativeLayout.LayoutParams contentTitleParams;

        /**
         * The font size is fixed once, when each list layer is constructed.
         */
        float fontSize = CheckDeviceLayout.scaledRatioOfText(context,18F);
        public ResultSectionLayer(Context context) {
            super(context);
        }


        public void initial(){
            // The rows go into a vertical LinearLayout inside a ScrollView, so more than five rows
            // scroll within the fixed window.
            linearLayout = new LinearLayout(context);
            LayoutParams linearLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            linearLayoutParams.topMargin = 0;
            linearLayoutParams.leftMargin = 0;
            linearLayout.setBackgroundColor(Color.WHITE);
            linearLayout.setLayoutParams(linearLayoutParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            // This assigns the outer view's scrollView field, which the posted scroll in
            // updateLinearLayout() uses.
            scrollView = new ScrollView(context);
            LayoutParams scrollViewParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            scrollViewParams.leftMargin = 0;
            scrollViewParams.topMargin = 0;
            scrollView.setLayoutParams(scrollViewParams);
            scrollView.setBackgroundColor(Color.WHITE);

            scrollView.addView(linearLayout);
            addView(scrollView);
        }

        public void updateLinearLayout(List<ExamRevisedData> wrongDataList){

            Log.d(DEV,"updateLinearLayout");
            // Existing rows are always removed, but the row list is reset only when there are
            // entries to show.
            linearLayout.removeAllViews();

            if(wrongDataList != null && wrongDataList.size() != 0){
                Log.d(DEV,"updateLinearLayout wrongDataList not null");
                resultSectionLayerList.clear();

                for(int i = 0; i < wrongDataList.size() ; i++){
                    final ExamRevisedData result = wrongDataList.get(i);
                    TextView contentText = new TextView(context);
                    contentText.setEllipsize(TextUtils.TruncateAt.END);
                    // A row reads like "P12. Algebra" for page 12 and group "Algebra"; a single
                    // line with an end ellipsis cuts off long names.
                    contentText.setText("P"+result.page + ". " + result.groupName);
                    contentText.setTextSize(fontSize);
                    contentText.setTextColor(Color.BLACK);
                    contentText.setSingleLine(true);
                    // The row width is totalWidth minus the two edge strips, which equals
                    // logoWidth.
                    contentTitleParams = new RelativeLayout.LayoutParams(totalWidth-leftLineWidth-rightLineWidth, questionSectionHeight);
                    contentTitleParams.height = questionSectionHeight;
                    contentTitleParams.rightMargin = -0x7fffffff;
                    contentTitleParams.bottomMargin = -0x7fffffff;
                    contentText.setLayoutParams(contentTitleParams);
                    contentText.setOnClickListener(ItemClick);
                    contentText.setBackgroundColor(Color.TRANSPARENT);
                    contentText.setTag(result);

                    // Marks the stored row index; if it is past the end of the list, no row is
                    // highlighted.
                    if(currentRevisedPage == i) {
                        contentText.setBackgroundColor(Color.YELLOW);

                        // Posted so that the scroll runs after layout; the target is index × row
                        // height, e.g. 3 × 60 = 180 px.
                        scrollView.post(new Runnable () {
                            public void run() {
                                scrollView.smoothScrollTo(0, currentRevisedPage * questionSectionHeight);
                            }
                        });

                    }


                    resultSectionLayerList.add(contentText);

                    // A 2 px grey divider follows each row.
                    TextView separator = new TextView(context);
                    separator.setBackgroundColor(Color.parseColor("#c9c9c9"));
                    separator.setLayoutParams(new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 2));

                    linearLayout.addView(contentText);
                    linearLayout.addView(separator);
                }
            }

        }

    }

    //region click event

    public OnClickListener ItemClick = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // Every row is reset to white, and the tapped row is found by identity to record its
            // index as currentRevisedPage.
            for(int i = 0 ; i < resultSectionLayerList.size() ; i++) {
                resultSectionLayerList.get(i).setBackgroundColor(Color.WHITE);

                if(v.equals(resultSectionLayerList.get(i))){
                    currentRevisedPage = i;
                }
            }

            v.setBackgroundColor(Color.YELLOW);
            // The tag holds the ExamRevisedData set when the row was built; its page number drives
            // the jump.
            ExamRevisedData data = (ExamRevisedData)v.getTag();
            Log.d(DEV, "page: " + data.page);

            Main.controller.jumpPage(data.page);

        }
    };
    //endregion

}
