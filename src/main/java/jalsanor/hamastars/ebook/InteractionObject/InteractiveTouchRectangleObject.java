/*
 * Shows a rectangle on a book page that works as a tap target or as a draggable picture in exam
 * pages. In general or frame procedure slices, a tap sends its identifier to the page's procedure
 * slice for checking. In drag-drop slices, the move listener reports pickup, finger motion and
 * drop to that slice. parseXml reads the attributes and builds the child overlays: hint hand,
 * answer icon, wrong icon, order number, an optional correct-answer icon and the question text
 * views. The show, hide and reScaling methods use these overlays, so parseXml has to run before
 * them. Position is kept both as pixel margins in layoutParams and as fractions of the parent size
 * in scaleX, scaleY, scaleW and scaleH, and each method that moves the view recomputes the
 * fractions.
 */
package jalsanor.hamastars.ebook.InteractionObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.EventFunction.InteractiveObjectFlingEventFunction;
import jalsanor.hamastars.ebook.GroupQuestion.InteractiveTouchRectangleAlphaObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.MotherBoard.MouseDragDropProcedureSlice;
import jalsanor.hamastars.ebook.Record.RecordData;
import jalsanor.hamastars.ebook.WhiteBoardObject.RectangleObject;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * Depends on inherited state that is not declared in this class: layoutParams,
 * scrollModeLayoutParams, parentWidth, parentHeight, the scale fractions, attributeDictionary,
 * paint, color, Name, animationName and the RandomQuestion flag.
 */
public class InteractiveTouchRectangleObject extends RectangleObject
        implements InteractionObject, SyncAbleObject {
    /**
     * Log tag used by every Log call in this class.
     */
    String DEV = "InteractiveTouchRectangleObject";

    Bitmap backgroundBitmap; // 圖片

    /**
     * Stays -1 unless parseXml finds RectangleOrderIndex, and parseXml reads that key only for the
     * general and frame slice types.
     */
    public int orderIndex = -1;
    /**
     * Read from the required Identifier attribute. The same value goes to verifyOperation,
     * setRecordID and the sync message text.
     */
    public String identifier;
    /**
     * Starts empty in the constructor. Only the two formatter names checked in enableInteraction,
     * disableInteraction, parseXml and startSync turn on tap handling and the order index. With
     * any other value those branches are skipped.
     */
    public String procdureSliceType;
    public String FormatterType;
    /**
     * setColor checks showColor before showHint, so a true showColor hides the yellow hint fill.
     * showHint() and showColor() each clear the other flag.
     */
    public boolean showColor = false;
    public boolean showHint = false;
    public boolean correct = false;
    /**
     * Passed to verifyOperationByPicInterObj only when the operation record version is below 1.4.
     */
    public String Record = "1";
    /**
     * Set to true by setBackGround whenever the RandomQuestion key exists, even if its value is
     * false. When true, reScaling sizes the hand and answer icon to the whole rectangle, and
     * showHand does not re-center the hand.
     */
    private boolean isRandomQuestion = false;
    /**
     * Stays null unless setTextByLanguage finds Text or Text2. The question text views are built
     * only when this is non-empty.
     */
    public String text = null;
    public TextView questionNumberView;
    public TextView contentTextView;
    private TextView orderTextView;
    private RelativeLayout.LayoutParams orderTextViewLayoutParams;
    private RelativeLayout.LayoutParams contentTextViewParams;
    /**
     * Read from the IsShowAnswerIcon attribute. When true, hideCorrectAnswerIcon leaves the
     * correct-answer icon showing.
     */
    private boolean IsShowAnswerIcon = false;
    /**
     * Created only when Config.opRecordShowWrongQuestion is set; otherwise it stays null and the
     * text views get a left margin of 0.
     */
    public ImageView answerCorrectIcon;
    public RelativeLayout.LayoutParams answerCorrectIconLayoutParams;
    public ImageView answerIcon;
    public RelativeLayout.LayoutParams answerIconLayoutParams;
    private ImageView wrongIcon;
    private RelativeLayout.LayoutParams wrongIconLayoutParams;
    public ImageView hintHand;
    public RelativeLayout.LayoutParams hintHandLayoutParams;
    /**
     * Created only when Config.clickHighlight is set.
     */
    public ImageView highlightView;
    public int page;
    /**
     * Parent width captured in parseXml. reScaling divides the new width by it to scale the text,
     * so reScaling has to run after parseXml.
     */
    public int initialparentWidth = 0;

    Context context;

    /**
     * When false, putToTargetPosition leaves the size and position unchanged and only recomputes
     * the scale fractions.
     */
    public boolean pictureNeedReScale = true;

    /**
     * The answer icon size and borders are set in parseXml from the dpi ratio and the device size.
     * They size and place the correct-answer icon.
     */
    int answerIconSize;
    int answerIconBorderX;
    int answerIconBorderY;

    /**
     * Base edge length in pixels for the answer and wrong icons before scaling. scaledRatio is the
     * dpi factor read once in the constructor.
     */
    int iconSize = 50;
    float scaledRatio = 1;

    /**
     * textInitialSize is the text size at the width in initialparentWidth. reScaling derives
     * textSize from it in proportion to the current width.
     */
    int textInitialSize; // 文字初始大小
    int textSize; // 文字大小
    int paddingValue;
    /**
     * Fixed width of 45 px added to the content view's left padding, so the content text starts
     * after the question number drawn at the same left margin.
     */
    private int questionNumberWidth;

    /**
     * Only creates fields and listeners. Layout and overlays are built later in parseXml.
     */
    public InteractiveTouchRectangleObject(Context context) {
        super(context);
        Log.i(DEV, "create InteractiveTouchRectangleObject");
        this.context = context;
        scaledRatio = CheckDeviceLayout.scaledRatioByDpi();

        // Both types start as empty strings, so the equals checks never see null before callers
        // assign them.
        FormatterType = "";
        procdureSliceType = "";
        // Self reference used inside the anonymous listeners, where this refers to the listener
        // and not to the view.
        interactiveTouchRectangleObject = this;

        // Installed as the touch listener by enableInteraction for tap-type slices. Drag pictures
        // replace it with move in initialPicture or replyPicture.
        interactiveObjectFlingEventFunction = new InteractiveObjectFlingEventFunction(
                context);

        // 判斷是否產生highlight物件
        if (Config.clickHighlight) {
            initailHighlightView();
        }

    }

    /**
     * Adds a full-size, centered highlight image. GONE keeps it out of layout and drawing until
     * something sets it visible.
     */
    private void initailHighlightView(){
        highlightView = new ImageView(context);
        highlightView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        highlightView.setImageBitmap(LoadAssetsImage.loadBitmap("clickhighlight.png"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(highlightView, layoutParams);

        highlightView.setVisibility(View.GONE);
    }

    /**
     * Picks the paint color from the display flags. Example: showColor false and showHint true
     * gives yellow; both false gives transparent.
     */
    @Override
    public void setColor() {
        if (showColor)
            paint.setColor(color);
        else if (showHint)
            paint.setColor(Color.YELLOW);
        else
            paint.setColor(Color.TRANSPARENT);
    }

    @Override
    public void initialInteraction() {
    }

    /**
     * Only the general and frame slice types get the click handler and the fling touch listener.
     * Other types are left without listeners here.
     */
    @Override
    public void enableInteraction() {
        Log.d(DEV, "InteractiveTouchRectangle page=" + page);
        if (procdureSliceType
                .equals("Hamastar.Project.GeneralProcedureSliceFormatter")
                || procdureSliceType
                .equals("Hamastar.Project.FrameProcedureSliceFormatter")) {
            setOnClickListener(InteractiveTouchRectangle);
            setOnTouchListener(interactiveObjectFlingEventFunction);
        }
    }

    /**
     * Removes only the click handler; the fling touch listener set in enableInteraction stays
     * installed.
     */
    @Override
    public void disableInteraction() {
        if (procdureSliceType
                .equals("Hamastar.Project.GeneralProcedureSliceFormatter")
                || procdureSliceType
                .equals("Hamastar.Project.FrameProcedureSliceFormatter")) {

            setOnClickListener(null);
        }

    }

    /**
     * On tap: sends a TAP sync message, plays the linked animation, then has the page's procedure
     * slice check this identifier. The record state that decides between verifyOperation2 and
     * verifyOperation is taken from the left or right page in double-page exam modes, and from the
     * single state otherwise.
     */
    OnClickListener InteractiveTouchRectangle = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d(DEV, "InteractiveTouchRectangle");
            sendBookSyncMessage("TAP");

            //start the animation
            animationPlay();

            if (Config.doubleCanExam
                    && (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller
                    .playMode == GlobalSetting.PlayMode.doublePageExam)) {
                // An odd page number counts as the left page. Example: page 3 uses
                // recordStateLeft, page 4 uses recordStateRight.
                boolean isLeftPage = page % 2 == 1 ? true : false;

                if (isLeftPage) {
                    // operationRecordVersion is parsed as a number, so a non-numeric value throws
                    // NumberFormatException. verifyOperation2 is used only from version 1.4 upward
                    // with recording on.
                    if (Double.parseDouble(Config.operationRecordVersion) >= 1.4
                            && Main.controller.recordStateLeft == GlobalSetting.RecordState.on) {
                        Main.controller.getIndexProcedureSlice(page)
                                .verifyOperation2(
                                        ((InteractiveTouchRectangleObject) v).identifier);

                    } else {
                        Main.controller.getIndexProcedureSlice(page)
                                .verifyOperation(
                                        ((InteractiveTouchRectangleObject) v).identifier);
                    }

                } else {
                    if (Double.parseDouble(Config.operationRecordVersion) >= 1.4
                            && Main.controller.recordStateRight == GlobalSetting.RecordState.on) {
                        Main.controller.getIndexProcedureSlice(page)
                                .verifyOperation2(
                                        ((InteractiveTouchRectangleObject) v).identifier);
                    } else {
                        Main.controller.getIndexProcedureSlice(page)
                                .verifyOperation(
                                        ((InteractiveTouchRectangleObject) v).identifier);
                    }

                }

            } else {
                if (Double.parseDouble(Config.operationRecordVersion) >= 1.4
                        && Main.controller.recordState == GlobalSetting.RecordState.on) {
                    Main.controller
                            .getIndexProcedureSlice(page)
                            .verifyOperation2(
                                    ((InteractiveTouchRectangleObject) v).identifier);
                } else {

                    Main.controller
                            .getIndexProcedureSlice(page)
                            .verifyOperation(
                                    ((InteractiveTouchRectangleObject) v).identifier);
                }

            }

        }
    };

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public int getOrderIndex() {
        return orderIndex;
    }

    @Override
    public RelativeLayout.LayoutParams getTheLayoutParams() {
        return layoutParams;
    }

    /**
     * super.parseXml runs first; everything below reads parentWidth, layoutParams and
     * attributeDictionary after the base parse.
     */
    @Override
    public void parseXml() {
        super.parseXml();

        // The width at parse time becomes the base for later text scaling.
        initialparentWidth = parentWidth;

        textSize = (int) CheckDeviceLayout.scaledRatioOfText(context, 30);
        textInitialSize = (int) CheckDeviceLayout.scaledRatioOfText(context, 30);

        // Padding derived from 25 units. Example: a dpi ratio of 2 and a device size of 1 give
        // 25*2/10*1 = 5 px.
        paddingValue = (int) (25 * CheckDeviceLayout.scaledRatioByDpi() / 10 * CheckDeviceLayout
                .getDeviceSize(context));

        // The same formula on 40 and 20 units. With a ratio of 2 and a size of 1: icon 8, border X
        // 4, border Y 8.
        answerIconSize = (int) (40 * CheckDeviceLayout.scaledRatioByDpi() / 10 * CheckDeviceLayout.getDeviceSize(context));
        answerIconBorderX = (int) (20 * CheckDeviceLayout.scaledRatioByDpi() / 10 * CheckDeviceLayout
                .getDeviceSize(context));
        answerIconBorderY = (int) (40 * CheckDeviceLayout.scaledRatioByDpi() / 10 * CheckDeviceLayout
                .getDeviceSize(context));

        // The hint hand starts at 28x34 px in the top-left corner and stays invisible until
        // showHand.
        hintHand = new ImageView(context);
        hintHand.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("handhints.png")));
        hintHandLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        hintHandLayoutParams.leftMargin = 0;
        hintHandLayoutParams.topMargin = 0;
        hintHandLayoutParams.width = 28;
        hintHandLayoutParams.height = 34;

        hintHand.setVisibility(View.INVISIBLE);

        addView(hintHand, hintHandLayoutParams);

        // Sets the background drawable's alpha to 127 out of 255, about half. setBackGround later
        // sets the view alpha separately.
        hintHand.getBackground().setAlpha(127);

        answerIcon = new ImageView(context);
        answerIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("answerhook.png")));
        answerIcon.setVisibility(View.INVISIBLE);
        answerIconLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        answerIconLayoutParams.topMargin = 0;
        answerIconLayoutParams.leftMargin = 0;
        // Example: iconSize 50, dpi ratio 2 and container scale 1.5 give a 150 px square answer
        // icon.
        answerIconLayoutParams.width = (int) (iconSize * scaledRatio * Main.controller.motherBoardContainer.getScaleRatio());
        answerIconLayoutParams.height = (int) (iconSize * scaledRatio * Main.controller.motherBoardContainer.getScaleRatio());

        addView(answerIcon, answerIconLayoutParams);


        wrongIcon = new ImageView(context);
        wrongIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("rqbtnerror.png")));
        wrongIcon.setVisibility(View.INVISIBLE);
        wrongIconLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        wrongIconLayoutParams.topMargin = 0;
        wrongIconLayoutParams.leftMargin = 0;
        // The wrong icon is sized from the motherboard size instead of the container scale, the
        // same formula reScaling uses.
        wrongIconLayoutParams.width = (int) (iconSize * CheckDeviceLayout.scaledRatioByDpi() / 10 * CheckDeviceLayout
                .getMotherBoardSize(context, parentWidth, parentHeight));
        wrongIconLayoutParams.height = (int) (iconSize * CheckDeviceLayout.scaledRatioByDpi() / 10 * CheckDeviceLayout
                .getMotherBoardSize(context, parentWidth, parentHeight));

        addView(wrongIcon, wrongIconLayoutParams);

        // Hidden order number; showCorrectAnswerOrderOfObject fills it in and shows it.
        orderTextView = new TextView(context);
        orderTextView.setVisibility(View.INVISIBLE);
        orderTextView.setTextSize(30);
        orderTextViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        orderTextViewLayoutParams.topMargin = 0;
        orderTextViewLayoutParams.leftMargin = 0;

        addView(orderTextView, orderTextViewLayoutParams);


        // 確認是否顯示錯誤答案
        if (Config.opRecordShowWrongQuestion) {
            // Built only in this mode. Every later use of answerCorrectIcon or its params needs
            // this flag set, or a null check.
            answerCorrectIcon = new ImageView(context);
            answerCorrectIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("rqbtncorrect.png")));
            answerCorrectIcon.setVisibility(View.INVISIBLE);
            answerCorrectIconLayoutParams = new RelativeLayout.LayoutParams(
                    answerIconSize, answerIconSize);
            answerCorrectIconLayoutParams.topMargin = answerIconBorderY;
            answerCorrectIconLayoutParams.leftMargin = answerIconBorderX;

            addView(answerCorrectIcon, answerCorrectIconLayoutParams);

        }

        // The leader random-question exam clears the rectangle background; showCorrectIcon and
        // hideCorrectIcon change it later.
        if (GlobalSetting.isRandomQuestion && Config.isLeaderExam) {
            setBackgroundColor(Color.TRANSPARENT);
        }

        // 設定順序號碼
        if (procdureSliceType
                .equals("Hamastar.Project.GeneralProcedureSliceFormatter")
                || procdureSliceType
                .equals("Hamastar.Project.FrameProcedureSliceFormatter")) {
            // The value is parsed with Integer.parseInt, so it must hold a plain integer.
            if (attributeDictionary.containsKey("RectangleOrderIndex")) {
                orderIndex = Integer.parseInt(attributeDictionary
                        .get("RectangleOrderIndex").toString());
            }
        }

        // Outside scroll mode, stores the starting margins. The move listener subtracts initialx
        // and initialy when working out its screen offset.
        if (!Config.imageViewPlusScrollView) {
            initialx = layoutParams.leftMargin;
            initialy = layoutParams.topMargin;
            initialw = layoutParams.width;
            initialh = layoutParams.height;
        }

        // Identifier is required: its value is read with no presence check.
        identifier = attributeDictionary.get("Identifier").toString();

        // 確認是否為隨機出題
        if (!Config.isLeaderExam)
            setBackGround();

        // Runs after setBackGround, so this top margin replaces the 0 set there: 10 in scroll
        // mode, 0 otherwise.
        if (Config.opRecordShowWrongQuestion) {
            if (Config.imageViewPlusScrollView) {
                answerCorrectIconLayoutParams.topMargin = 10;
            } else {
                answerCorrectIconLayoutParams.topMargin = 0;
            }
        }

        // 設定文字
        setTextByLanguage();

        // The text views are built only for non-empty text. switchLanguage then depends on them
        // existing.
        if (text != null && !text.equals("")) {
            questionNumberView = new TextView(context);
            contentTextView = new TextView(context);

            // Called after both views exist, because updateText writes into both.
            updateText(text);

            contentTextView.setTextSize(textSize);
            questionNumberView.setTextSize(textSize);

            questionNumberWidth = 45;
            questionNumberView.setTextColor(Color.parseColor("#264A6A"));
            questionNumberView.setSingleLine(false);
            questionNumberView.setPadding(paddingValue, paddingValue, 0,
                    paddingValue);
            RelativeLayout.LayoutParams questionNumberlayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            questionNumberlayoutParams.topMargin = 0;
            // The text starts to the right of the correct-answer icon, if one was created.
            questionNumberlayoutParams.leftMargin = answerCorrectIconLayoutParams != null ? answerCorrectIconLayoutParams.width : 0;
            addView(questionNumberView, questionNumberlayoutParams);

            contentTextView.setTextColor(Color.parseColor("#264A6A"));
            contentTextView.setSingleLine(false);
            contentTextView.setPadding(paddingValue + questionNumberWidth,
                    paddingValue, paddingValue, paddingValue);
            contentTextViewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            contentTextViewParams.topMargin = 0;
            contentTextViewParams.leftMargin = answerCorrectIconLayoutParams != null ? answerCorrectIconLayoutParams.width : 0;
            addView(contentTextView, contentTextViewParams);
        }

        // Showing the icon here expects answerCorrectIcon to exist, which needs
        // Config.opRecordShowWrongQuestion. The attribute must hold a Boolean for the cast.
        if (attributeDictionary.containsKey("IsShowAnswerIcon")) {
            IsShowAnswerIcon = (Boolean) attributeDictionary
                    .get("IsShowAnswerIcon");
            if (IsShowAnswerIcon) {
                answerCorrectIcon.setVisibility(View.VISIBLE);
                answerCorrectIcon.bringToFront();
            }
        }

    }

    /**
     * Runs only when the RandomQuestion key exists. A true value makes the hint hand fully opaque,
     * sets the icons to 40 px and picks the images by SerialNum. SerialNum must hold an Integer.
     * Values outside -2 to 4 change no image, but the view is still made visible.
     */
    private void setBackGround() {
        if (attributeDictionary.containsKey("RandomQuestion")) {
            isRandomQuestion = true;
            if ((Boolean) attributeDictionary.get("RandomQuestion")) {
                hintHand.setAlpha(255);

                int serialNum = (Integer) attributeDictionary
                        .get("SerialNum");
                if (answerCorrectIconLayoutParams != null) {
                    answerCorrectIconLayoutParams.topMargin = 0;
                    answerCorrectIconLayoutParams.leftMargin = -20;
                    answerCorrectIconLayoutParams.width = 40;
                    answerCorrectIconLayoutParams.height = 40;
                }

                hintHandLayoutParams.width = 40;
                hintHandLayoutParams.height = 40;

                switch (serialNum) {
                    case -2: // ux
                        setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("ux.png")));
                        answerIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("dx.png")));
                        hintHand.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("dx.png")));
                        break;
                    case -1: // uo
                        setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("uo.png")));
                        answerIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("downo.png")));
                        hintHand.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("downo.png")));
                        break;
                    case 0: // u1, d1
                        setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("u1.png")));
                        answerIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("d1.png")));
                        hintHand.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("d1.png")));
                        break;
                    case 1: //  u2, d2
                        setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("u2.png")));
                        answerIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("d2.png")));
                        hintHand.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("d2.png")));
                        break;
                    case 2: //  u3, d3
                        setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("u3.png")));
                        answerIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("d3.png")));
                        hintHand.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("d3.png")));
                        break;
                    case 3: //  u4, d4
                        setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("u4.png")));
                        answerIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("d4.png")));
                        hintHand.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("d4.png")));
                        break;
                    case 4: // u5 d5
                        setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("u5.png")));
                        answerIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("d5.png")));
                        hintHand.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("d5.png")));
                        break;
                }
                setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Shows the order number in the top-left corner in the given color. This call expects
     * RectangleOrderIndex to be stored as a String, while parseXml accepts any value through
     * toString.
     */
    public void showCorrectAnswerOrderOfObject(int color) {
        int serialNum = Integer.parseInt((String) attributeDictionary.get("RectangleOrderIndex"));
        // textSize already includes the text scaling.
        orderTextView.setTextSize(textSize);
        orderTextView.setTextColor(color);
        orderTextView.setText("" + serialNum);
        orderTextViewLayoutParams.topMargin = 0;
        orderTextViewLayoutParams.leftMargin = 0;
        orderTextView.setVisibility(View.VISIBLE);
        orderTextView.bringToFront();
    }

    /**
     * Plays the animation on the current procedure slice, not on the slice found by page.
     */
    public void animationPlay(){
        //start the animation
        Main.controller.currentProcedureSlice().playAnimation(animationName);
    }

    /**
     * The inherited RandomQuestion flag, separate from isRandomQuestion, also shows the answer
     * icon, and in the leader exam the correct-answer icon as well. invalidate requests a redraw
     * after the flag change.
     */
    @Override
    public void showHint() {
        showHint = true;
        showColor = false;
        if (RandomQuestion) {
            showCorrectIcon();
            if (Config.isLeaderExam) {
                showCorrectAnswerIcon();
            }
        }
        invalidate();
    }

    @Override
    public void showColor() {
        showColor = true;
        showHint = false;
    }

    /**
     * Outside random questions, centers the 28x34 hand: 17 and 14 are half its height and width.
     * Example: a 200x100 rectangle gives top 33, left 86. Scroll mode centers on
     * scrollModeLayoutParams.
     */
    @Override
    public void showHand() {
        Log.d(DEV, "showHand");
        if (!isRandomQuestion) {
            if (Config.imageViewPlusScrollView) {
                hintHandLayoutParams.topMargin = scrollModeLayoutParams.height / 2 - 17;
                hintHandLayoutParams.leftMargin = scrollModeLayoutParams.width / 2
                        - 14;
            } else {
                hintHandLayoutParams.topMargin = layoutParams.height / 2 - 17;
                hintHandLayoutParams.leftMargin = layoutParams.width / 2
                        - 14;
            }
        }
        hintHand.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the answer icon only under the inherited RandomQuestion flag, then requests a redraw.
     */
    @Override
    public void hideHint() {
        showHint = false;
        if (RandomQuestion)
            hideCorrectIcon();
        invalidate();
    }

    @Override
    public void hideColor() {
        showColor = false;
    }

    @Override
    public void hideHand() {
        hintHand.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    @Override
    public boolean getCorrect() {
        return correct;
    }

    @Override
    public void RequestLayout() {
        requestLayout();
    }

    @Override
    public String getName() {
        return Name;
    }

    InteractiveTouchRectangleObject interactiveTouchRectangleObject;
    InteractiveObjectFlingEventFunction interactiveObjectFlingEventFunction;

    /**
     * Replays a saved operation. "Selected" shows the answer icon, and outside examinesRecord also
     * the correct-answer icon if it exists. A scaleW of 0 means no geometry was saved, so the
     * position is left as is. Example: a 1000x800 parent and scaleX 0.1 give leftMargin 100.
     */
    @Override
    public void setState(RecordData recordData) {
        Log.d(DEV, "setState");

        if (recordData.InputAns.equals("Selected")) {
            if (Config.examinesRecord) {
                showCorrectIcon();
            } else {
                Log.d(DEV, "show answerCorrectIcon");
                showCorrectIcon();
                if (answerCorrectIcon != null) {
                    answerCorrectIcon.setVisibility(View.VISIBLE);
                    answerCorrectIcon.bringToFront();
                }
            }
        }

        if (recordData.scaleW != 0) {
            //set target position
            if (!Config.imageViewPlusScrollView) {// 非範圍式
                layoutParams.leftMargin = (int) (parentWidth * recordData.scaleX);
                layoutParams.topMargin = (int) (parentHeight * recordData.scaleY);
                layoutParams.width = (int) (parentWidth * recordData.scaleW);
                layoutParams.height = (int) (parentHeight * recordData.scaleH);
            }

            // The fractions are stored even in scroll mode, where the pixel margins above are not
            // touched.
            scaleX = recordData.scaleX;
            scaleY = recordData.scaleY;
            scaleW = recordData.scaleW;
            scaleH = recordData.scaleH;
        }
    }

    @Override
    public void reScaling(int width, int height) {
        super.reScaling(width, height);
        Log.d(DEV, "reScaling");
        parentWidth = width;
        parentHeight = height;

        // Text scales with width. Example: textInitialSize 30 and initialparentWidth 1000 resized
        // to 500 give 15.
        textSize = (int) (textInitialSize * ((double) width / initialparentWidth));
        Log.d(DEV, "textSize = "+textSize);

        if (contentTextView != null)
            contentTextView.setTextSize(textSize);

        if (questionNumberView != null)
            questionNumberView.setTextSize(textSize);

        // Random questions stretch the hand and answer icon over the whole rectangle, outside
        // scroll mode only. Otherwise icons are resized from the motherboard size and the hand and
        // answer icon are re-centered.
        if (isRandomQuestion) {
            if (!Config.imageViewPlusScrollView) {
                answerIconLayoutParams.width = layoutParams.width;
                answerIconLayoutParams.height = layoutParams.height;

                hintHandLayoutParams.width = layoutParams.width;
                hintHandLayoutParams.height = layoutParams.height;
            }
        } else {
            answerIconLayoutParams.width = (int) (iconSize
                    * CheckDeviceLayout.scaledRatioByDpi() / 10 * CheckDeviceLayout
                    .getMotherBoardSize(context, parentWidth, parentHeight));
            answerIconLayoutParams.height = (int) (iconSize
                    * CheckDeviceLayout.scaledRatioByDpi() / 10 * CheckDeviceLayout
                    .getMotherBoardSize(context, parentWidth, parentHeight));

            wrongIconLayoutParams.width = (int) (iconSize
                    * CheckDeviceLayout.scaledRatioByDpi() / 10 * CheckDeviceLayout
                    .getMotherBoardSize(context, parentWidth, parentHeight));
            wrongIconLayoutParams.height = (int) (iconSize
                    * CheckDeviceLayout.scaledRatioByDpi() / 10 * CheckDeviceLayout
                    .getMotherBoardSize(context, parentWidth, parentHeight));

            hintHandLayoutParams.topMargin = layoutParams.height / 2 - 17;
            hintHandLayoutParams.leftMargin = layoutParams.width / 2
                    - 14;

            // Centers the icon. Example: a 200x100 rectangle with a 50 px icon gives top 25, left
            // 75.
            answerIconLayoutParams.topMargin = layoutParams.height / 2
                    - answerIconLayoutParams.height / 2;
            answerIconLayoutParams.leftMargin = layoutParams.width / 2
                    - answerIconLayoutParams.width / 2;
        }

        // Scales the text's left offset by the same width ratio used for the text size.
        if (contentTextViewParams != null)
            contentTextViewParams.leftMargin = (int) ((answerCorrectIconLayoutParams != null ? answerCorrectIconLayoutParams.width : 0) * ((double) width / (double) initialparentWidth));

    }

    @Override
    public String getFormatterType() {
        return FormatterType;
    }

    /**
     * Center of the active layout. Example: leftMargin 100 and width 200 give x 200.
     */
    @Override
    public Point getCenter() {
        if (Config.imageViewPlusScrollView)
            return new Point(scrollModeLayoutParams.leftMargin
                    + scrollModeLayoutParams.width / 2, scrollModeLayoutParams.topMargin
                    + scrollModeLayoutParams.height / 2);
        else
            return new Point(layoutParams.leftMargin + layoutParams.width / 2,
                    layoutParams.topMargin + layoutParams.height / 2);
    }

    /**
     * Edges count as inside. Example: left 100 and width 200 accept x from 100 through 300.
     */
    @Override
    public boolean isInSide(float x, float y) {
        // In range mode the hit test uses scrollModeLayoutParams. Edges count as inside.
        if (Config.imageViewPlusScrollView) {// 如果為範圍式，則選取單位為RelativeLayout
            if ((x >= scrollModeLayoutParams.leftMargin && x <= scrollModeLayoutParams.leftMargin
                    + scrollModeLayoutParams.width)
                    && (y >= scrollModeLayoutParams.topMargin && y <= scrollModeLayoutParams.topMargin
                    + scrollModeLayoutParams.height))
                return true;
        } else {
            if ((x >= layoutParams.leftMargin && x <= layoutParams.leftMargin
                    + layoutParams.width)
                    && (y >= layoutParams.topMargin && y <= layoutParams.topMargin
                    + layoutParams.height))
                return true;
        }
        return false;
    }

    /**
     * The leader random-question exam swaps in a click background and hides the answer icon.
     * Otherwise the answer icon is centered on the current rectangle size and shown on top.
     */
    @Override
    public void showCorrectIcon() {
        if (GlobalSetting.isRandomQuestion && Config.isLeaderExam) {
            Log.d(DEV, "showCorrectIcon a");
            setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("rqlayer3centerclick.png")));
            answerIcon.setVisibility(View.INVISIBLE);
        } else {
            Log.d(DEV, "showCorrectIcon b");
            answerIconLayoutParams.topMargin = layoutParams.height / 2
                    - answerIconLayoutParams.height / 2;
            answerIconLayoutParams.leftMargin = layoutParams.width / 2
                    - answerIconLayoutParams.width / 2;
            answerIcon.setVisibility(View.VISIBLE);
            answerIcon.bringToFront();
            Log.d(DEV, "answerIconLayoutParams: " + answerIconLayoutParams.leftMargin + ", "
                    + answerIconLayoutParams.topMargin + ", " + answerIconLayoutParams.width + ", "
                    + answerIconLayoutParams.height);
            Log.d(DEV, "layoutParams: " + layoutParams.width + ", " + layoutParams.height);
        }
    }

    /**
     * The two blocks are independent, so both can run in one call. Both use answerCorrectIcon, so
     * they expect it to have been created in parseXml.
     */
    @Override
    public void showCorrectAnswerIcon() {
        Log.d(DEV, "showCorrectAnswerIcon");
        if (GlobalSetting.isRandomQuestion && Config.isLeaderExam) {
            Log.d(DEV, "showCorrectAnswerIcon");
            answerCorrectIcon.setVisibility(View.VISIBLE);
            answerIcon.setVisibility(View.INVISIBLE);
            answerCorrectIcon.bringToFront();
        }

        if (Config.opRecordShowWrongQuestion
                && Main.controller.recordStateAnswer == GlobalSetting.RecordStateAnswer.show) {
            if (Config.isLeaderExam) {
                answerCorrectIcon.setVisibility(View.VISIBLE);
                answerCorrectIcon.bringToFront();
                answerIcon.setVisibility(View.INVISIBLE);
            } else {
                // Android keeps the passed LayoutParams object, so the correct-answer icon now
                // shares answerIconLayoutParams and follows any later change to it.
                answerCorrectIcon.setLayoutParams(answerIconLayoutParams);
                answerCorrectIcon.setVisibility(View.VISIBLE);
                answerCorrectIcon.bringToFront();
                answerIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Hides the correct-answer icon unless the IsShowAnswerIcon attribute asked for it to stay.
     */
    @Override
    public void hideCorrectAnswerIcon() {
        if (Config.opRecordShowWrongQuestion) {
            Log.d(DEV, "hideCorrectAnswerIcon");
            if (!IsShowAnswerIcon) {
                answerCorrectIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Always hides the answer icon; the background is cleared only in the leader random-question
     * exam.
     */
    @Override
    public void hideCorrectIcon() {
        Log.d(DEV, "hideCorrectIcon");
        answerIcon.setVisibility(View.INVISIBLE);
        if (GlobalSetting.isRandomQuestion && Config.isLeaderExam) {
            Log.d(DEV, "hideCorrectIcon");
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Resets a picture to its authored place. Each fraction is the bounds value over the initial
     * target size; example: X 100 over width 1000 gives scaleX 0.1. reScaling then runs at the
     * current parent size and the drag listener is attached again.
     */
    @Override
    public void replyPicture() {
        if (hasPicture) {
            Log.d(DEV, "replyPicture");
            scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())
                    / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())
                    / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
            scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())
                    / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())
                    / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
            reScaling(parentWidth, parentHeight);
            setOnTouchListener(move);
            requestLayout();
        }
    }

    /**
     * Starting margins recorded in parseXml outside scroll mode; the move listener uses them in
     * its offset.
     */
    int initialx = 0;
    int initialy = 0;
    int initialw = 0;
    int initialh = 0;
    /**
     * Raw screen position after the last whole-pixel step of the drag.
     */
    private float lastX;
    private float lastY;
    /**
     * Difference between the view's screen position, taken from the touch, and its recorded
     * starting margin.
     */
    private double modifypositionX = 0;
    private double modifypositionY = 0;

    MotherBoard motherBoard;
    public boolean hasPicture = false;

    /**
     * Drag handler. DOWN starts a drag with this object as the source, UP finds the target under
     * the object's center and ends the drag, and MOVE shifts the margins. It returns true for
     * every event, so the whole gesture stays with this listener.
     */
    public View.OnTouchListener move = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.d(DEV, "move");

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Scrolling is turned off for the whole drag so the scroll view does not take over
                // the gesture. ACTION_UP or ACTION_CANCEL turns it back on.
                Main.ScrollView.setScrollEnable(false);

                // getRawX minus getX gives the view's left edge in screen coordinates. Subtracting
                // initialx gives the offset between screen and layout positions.
                modifypositionX = event.getRawX()- event.getX() - initialx;
                modifypositionY = event.getRawY()- event.getY() - initialy;
                Log.d(DEV, "modify: "+modifypositionX+" "+modifypositionY);
                lastX = event.getRawX();
                lastY = event.getRawY();

                // recordObject which one is begin
                InteractionObject From = interactiveTouchRectangleObject;
                // The slice at this page must be a MouseDragDropProcedureSlice, or the cast throws
                // ClassCastException.
                MouseDragDropProcedureSlice mouseDragDropProcedureSlice = (MouseDragDropProcedureSlice) Main.controller
                        .getIndexProcedureSlice(page);
                mouseDragDropProcedureSlice
                        .starDrag((InteractiveTouchRectangleObject) From);

                if (Config.doubleCanExam
                        && (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller
                        .playMode == GlobalSetting.PlayMode.doublePageExam)) {
                    boolean isLeftPage = page % 2 == 1 ? true : false;

                    if (isLeftPage) {
                        if (Config.examinesRecord
                                && Main.controller.recordStateLeft == GlobalSetting.RecordState.on) {
                            ((MouseDragDropProcedureSlice) Main.controller
                                    .getIndexProcedureSlice(page))
                                    .setRecordID(identifier);
                        }
                    } else {
                        if (Config.examinesRecord
                                && Main.controller.recordStateRight == GlobalSetting.RecordState.on) {
                            ((MouseDragDropProcedureSlice) Main.controller
                                    .getIndexProcedureSlice(page))
                                    .setRecordID(identifier);
                        }

                    }

                } else {
                    if (Config.examinesRecord
                            && Main.controller.recordState == GlobalSetting.RecordState.on) {

                        ((MouseDragDropProcedureSlice) Main.controller
                                .getIndexProcedureSlice(page))
                                .setRecordID(identifier);
                    }

                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                Main.ScrollView.setScrollEnable(true);
                Log.d(DEV, (event.getRawX()-  modifypositionX)  + ", " + (event.getRawY()- modifypositionY)  );
                // check which is finish
                InteractionObject To = ((MouseDragDropProcedureSlice) Main.controller
                        .getIndexProcedureSlice(page)).getTouchRectangleObject(
                        getCenter().x,
                        getCenter().y, "To");
                MouseDragDropProcedureSlice Procedure = (MouseDragDropProcedureSlice) Main.controller
                        .getIndexProcedureSlice(page);
                Procedure.endDrag(To);
                // From version 1.4, recording uses verifyOperationByPicInterObjVersion14 and
                // stores the object's scale fractions under its identifier. Older versions pass
                // Record instead.
                if (Double.parseDouble(Config.operationRecordVersion) >= 1.4) {
                    Log.d(DEV, "operationRecordVersion 1.4");
                    boolean recordOn;
                    if (Config.doubleCanExam
                            && (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller
                            .playMode == GlobalSetting.PlayMode.doublePageExam)) {
                        // Same rule as the click handler: odd pages use the left record state.
                        recordOn = (page % 2 == 1 ? Main.controller.recordStateLeft
                                : Main.controller.recordStateRight) == GlobalSetting.RecordState.on;
                    } else {
                        recordOn = Main.controller.recordState == GlobalSetting.RecordState.on;
                    }
                    if (recordOn) {
                        Log.d(DEV, "RecordState.on");

                        ((MouseDragDropProcedureSlice) Main.controller
                                .getIndexProcedureSlice(page))
                                .verifyOperationByPicInterObjVersion14(true);

                        ((MouseDragDropProcedureSlice) Main.controller
                                .getIndexProcedureSlice(page))
                                .setInteractiveObjScale(identifier, scaleX,
                                        scaleY, scaleW, scaleH);
                    } else {
                        Log.d(DEV, "RecordState.off");
                        ((MouseDragDropProcedureSlice) Main.controller
                                .getIndexProcedureSlice(page))
                                .verifyOperationByPicInterObjVersion14(false);
                    }

                } else {
                    ((MouseDragDropProcedureSlice) Main.controller
                            .getIndexProcedureSlice(page))
                            .verifyOperationByPicInterObj(Record);
                }

            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                // Deltas use raw screen coordinates because the view moves under the finger, so
                // coordinates relative to the view would shift with each move. lastX and lastY advance
                // by the whole-pixel step, so the dropped fraction counts in the next move.
                int dx = (int) (event.getRawX() - lastX);
                int dy = (int) (event.getRawY() - lastY);

                // Example: lastX 100.0 and raw 103.7 give dx 3 and lastX 103.0; a next raw of
                // 104.2 then gives dx 1.
                lastX += dx;
                lastY += dy;
                // Only layoutParams moves during a drag. The scale fractions are not updated here.
                layoutParams.leftMargin += dx;
                layoutParams.topMargin += dy;

                interactiveTouchRectangleObject.requestLayout();

            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture only turns scrolling back on; no endDrag or check runs.
                Main.ScrollView.setScrollEnable(true);
            }

            return true;
        }
    };

    /**
     * Marks this object as a picture, loads its image from XFileName, or makes it transparent when
     * the name is empty, then attaches the drag listener. If the image fails to load, the method
     * returns before setOnTouchListener, so no drag listener is attached.
     */
    public void initialPicture(MotherBoard _motherBoard) {
        Log.d(DEV, "initialPicture");
        hasPicture = true;

        motherBoard = _motherBoard;

        if (!attributeDictionary.get("XFileName").toString().equals("") && attributeDictionary.get("XFileName").toString() != null) {
            String fileName = attributeDictionary.get("XFileName").toString();
            Log.d(DEV, "XFileName=" + attributeDictionary.get("XFileName").toString());
            backgroundBitmap = Main.loader.LoadImage(fileName);
            if (backgroundBitmap == null)
                return;

            setBackground(new BitmapDrawable(null, backgroundBitmap));

        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
        setOnTouchListener(move);
    }

    /**
     * Centers the wrong icon on the current rectangle. Example: 200x100 with a 50 px icon gives
     * top 25, left 75.
     */
    @Override
    public void showWrongIcon(){

        wrongIconLayoutParams.topMargin = (layoutParams.height / 2
                - wrongIconLayoutParams.height / 2);
        wrongIconLayoutParams.leftMargin = (layoutParams.width / 2 - wrongIconLayoutParams.width / 2);
        wrongIcon.setVisibility(View.VISIBLE);
        wrongIcon.bringToFront();

    }

    /**
     * Ratios from the last putToTargetPosition or setObjectLocationToLastestUserMovement call.
     */
    double scale;
    double scaleWidth; // 水平縮放比例
    double scaleHeight; // 垂直縮放比例

    /**
     * Places this object on a drop target and recomputes the fractions. It is skipped when
     * resizing is off, or when the target is larger in both width and height. Example: a 200x100
     * target and a 100x100 object fail the strict height test; isFill gives min(2, 1) = 1, so the
     * object stays 100x100, centered with left = target left + 100 - 50.
     */
    public void putToTargetPosition(InteractionObject To, boolean isFill) {
        Log.i(DEV, "putToTargetPosition ");

        // check the size
        if (!pictureNeedReScale
                || (To.getTheLayoutParams().width > layoutParams.width && To.getTheLayoutParams().height > layoutParams.height)) {
        } else {

            if (isFill) {
                scaleWidth = (double) To.getTheLayoutParams().width / layoutParams.width;
                scaleHeight = (double) To.getTheLayoutParams().height / layoutParams.height;
                scale = Math.min(scaleWidth, scaleHeight); // 取水平垂直縮放比例較小者
            } else {
                scaleWidth = 1.0;
                scaleHeight = 1.0;
                scale = 1;
            }
            layoutParams.height = (int) (scale * layoutParams.height);
            layoutParams.width = (int) (scale * layoutParams.width);
            layoutParams.leftMargin = To.getTheLayoutParams().leftMargin
                    + To.getTheLayoutParams().width / 2
                    - layoutParams.width / 2;
            layoutParams.topMargin = To.getTheLayoutParams().topMargin
                    + To.getTheLayoutParams().height / 2
                    - layoutParams.height / 2;
        }

        // Runs on every path, so the fractions match layoutParams even when nothing moved.
        scaleX = (double) layoutParams.leftMargin / parentWidth;
        scaleY = (double) layoutParams.topMargin / parentHeight;
        scaleW = (double) layoutParams.width / parentWidth;
        scaleH = (double) layoutParams.height / parentHeight;

        interactiveTouchRectangleObject.requestLayout();
    }

    /**
     * Keeps the current size, because the scale is fixed at 1, and moves only the top-left to the
     * saved fractions. Example: parent width 1000 and x 0.25 give leftMargin 250.
     */
    public void setObjectLocationToLastestUserMovement(double x, double y,
                                                       double w, double h) {
        scaleWidth = scaleHeight = scale = 1;

        layoutParams.height = (int) (scale * layoutParams.height);
        layoutParams.width = (int) (scale * layoutParams.width);

        layoutParams.leftMargin = (int) (parentWidth * x);
        layoutParams.topMargin = (int) (parentHeight * y);

        // Recomputing from the integer margins rounds the fractions. Example: x 0.2504 with width
        // 1000 gives margin 250 and scaleX 0.25.
        scaleX = (double) layoutParams.leftMargin / parentWidth;
        scaleY = (double) layoutParams.topMargin / parentHeight;
        scaleW = (double) layoutParams.width / parentWidth;
        scaleH = (double) layoutParams.height / parentHeight;

        interactiveTouchRectangleObject.requestLayout();
    }

    /**
     * Puts the object back at its authored bounds, scaled from InitialTargetSize to the current
     * parent. Example: X 50 of 500 in a 1000 px parent gives leftMargin 100.
     */
    public void restorePosition() {
        Log.i(DEV, "restorePosition");

        layoutParams.leftMargin = (int) (parentWidth * (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())
                / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString())));
        layoutParams.topMargin = (int) (parentHeight * (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())
                / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString())));
        layoutParams.width = (int) (parentWidth * (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())
                / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString())));
        layoutParams.height = (int) (parentHeight * (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())
                / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString())));

        scaleX = (double) layoutParams.leftMargin / parentWidth;
        scaleY = (double) layoutParams.topMargin / parentHeight;
        scaleW = (double) layoutParams.width / parentWidth;
        scaleH = (double) layoutParams.height / parentHeight;

        interactiveTouchRectangleObject.requestLayout();

    }

    /**
     * Computes the same authored rectangle as restorePosition but writes it into the given alpha
     * object, leaving this view where it is.
     */
    public void setAlphaObjectToOriginalLocation(InteractiveTouchRectangleAlphaObject interactiveTouchRectangleAlphaObject) {
        Log.i(DEV, "restorePosition");

        int _leftMargin = (int) (parentWidth * (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())
                / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString())));
        int _topMargin = (int) (parentHeight * (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())
                / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString())));
        int _width = (int) (parentWidth * (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())
                / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString())));
        int _height = (int) (parentHeight * (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())
                / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString())));

        interactiveTouchRectangleAlphaObject.x = _leftMargin;
        interactiveTouchRectangleAlphaObject.y = _topMargin;
        interactiveTouchRectangleAlphaObject.width = _width;
        interactiveTouchRectangleAlphaObject.height = _height;

    }

    /**
     * Always returns null.
     */
    @Override
    public RecordData getRecordData() {
        return null;
    }

    /**
     * Expects parseXml to have built both text views, which happens only when the text was
     * non-empty. Refreshes both views after setTextByLanguage.
     */
    public void switchLanguage(){
        setTextByLanguage();
        updateText(text);
        contentTextView.invalidate();
        questionNumberView.invalidate();


    }

    /** 設定題號物件的文字 */
    private void updateText(String _text){

        // Splits after the first ")". Example: "(1)Apple" gives "(1)" and "Apple". Without ")",
        // indexOf gives -1, so the number part is empty and all the text goes to the content view.
        String pre = _text.substring(0, _text.indexOf(")") + 1);
        String post = _text.substring(_text.indexOf(")") + 1,
                _text.length());
        questionNumberView.setText(pre);
        contentTextView.setText(post);

    }

    /** 判斷要使用哪個語言 */
    private void setTextByLanguage(){
        // 設定文字
        if(Main.controller.languageState == GlobalSetting.LanguageState.tw){
            // The tw state uses only Text. Other states prefer Text2 and fall back to Text. With
            // neither key, text keeps its previous value.
            if (attributeDictionary.containsKey("Text"))
                text = attributeDictionary.get("Text").toString();
        } else {
            if (attributeDictionary.containsKey("Text2"))
                text = attributeDictionary.get("Text2").toString();
            else if (attributeDictionary.containsKey("Text"))
                text = attributeDictionary.get("Text").toString();
        }
    }


    /**
     * Sends "page,identifier,state", for example "3,abc,TAP". It sends only when screen sync is
     * enabled and this device is the sender or observable.
     */
    @Override
    public void sendBookSyncMessage(String state) {
        if (Config.screenSynchronousEnable){
                if(GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender ||
                        GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable){//如果是主控版

                    Main.controller.sendBookSyncMessage(page + "," + getIdentifier() + "," +
                            state);
                }
        }
    }

    /**
     * Any params containing TAP replays the click for the two tap slice types. The replayed click
     * runs the whole handler, including sendBookSyncMessage, which sends only under the sender or
     * observable states.
     */
    @Override
    public void startSync(String params) {
        Log.d(DEV, "params=" + params);

        // A substring match, so TAP anywhere in params counts.
        if(params.indexOf("TAP")!=-1){
            if ((procdureSliceType.equals("Hamastar.Project.GeneralProcedureSliceFormatter") || procdureSliceType.equals("Hamastar.Project.FrameProcedureSliceFormatter")))
                InteractiveTouchRectangle.onClick(this);
        }

    }
}
