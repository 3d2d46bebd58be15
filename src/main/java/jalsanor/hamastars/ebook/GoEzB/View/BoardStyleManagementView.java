/*
 * Builds a full-screen overlay where the user picks board-style thumbnails, queues them in an
 * ordered strip, and turns the queue into pages. The constructor first scales the base pixel sizes
 * by the DPI ratio. It then builds a vertical stack of a tab bar, a scrolling grid with one
 * StyleChoiceView tile per key of InteractiveBoardStyle's style map, a next-step button and a
 * horizontal strip of SelectedStyleView items, and calls setSize to lay out the grid. Tapping a
 * tile appends a SelectedStyleView, and each strip item can be deleted or swapped with a
 * neighbour; selectedStyleViewList, the strip's grid columns and each tile's counter are kept in
 * step. The next-step button walks the list in order, then posts a message that hides the overlay.
 * hide always calls release, which tears everything down and detaches the view, so an instance
 * serves one session only.
 */
package jalsanor.hamastars.ebook.GoEzB.View;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.ebook.GoEzB.BoardStyle.InteractiveBoardStyle;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class BoardStyleManagementView extends RelativeLayout
{
    private static final String TAG = "BoardStyleManagementView";

    private Context context = null;
    /**
     * Multiplier from CheckDeviceLayout.scaledRatioByDpi(); the constructor multiplies the base
     * pixel sizes below by it once, and setSize and the inner views use it again, so the base
     * values must stay unscaled.
     */
    private float scaledRatio = 1f;

    private ProgressDialog progressDialog = null;
    private LinearLayout baseLayout = null;
        private LinearLayout barLayout = null;
            /**
             * These int sizes hold unscaled base pixels until the constructor multiplies them; for
             * example barHeight 40 at ratio 1.5 becomes 60.
             */
            private int barHeight = 40;
            private int styleTypeButtonWidth = 120;
            private TextView closeButton = null;
            private HorizontalScrollView styleTypeScrollView = null;
                private LinearLayout styleTypeLayout = null;
                    private TextView staticStyleTypeButton = null;
                    private TextView interactiveStyleTypeButton = null;
                    private List<TextView> styleTypeButtonList = null;
                    /**
                     * Set by setStyleType; the tab whose tag equals it is drawn highlighted.
                     */
                    private StyleType currentStyleType = StyleType.staticStyle;
        private GridLayout styleChoiceLayout = null;
            private ScrollView styleChoiceScrollView = null;
            /**
             * Base width and height of a choice tile, scaled in setSize by scaledRatio/10 and the
             * device size; the width is also the divisor that keeps the counter badge proportional
             * in StyleChoiceView.setSize.
             */
            private int[] styleChoiceItemSize = {240,180};
            /**
             * Position in this list is the styleIndex that each tile and its SelectedStyleViews
             * carry, so the list must not be reordered.
             */
            private List<StyleChoiceView> styleChoiceViewList = null;
        private TextView nextStepButton = null;
            private int nextStepButtonWidth = 120;
            private int nextStepButtonHeight = 40;
        private HorizontalScrollView selectedStyleChoiceScrollView = null;
        private GridLayout selectedStyleChoiceLayout = null;
        private int selectedStyleChoiceLayoutHeight = 120;
        /**
         * Strip item size, written by each StyleChoiceView constructor and read when strip items
         * are built; both values stay 0 if no tile is constructed.
         */
        private int selectedStyleChoiceItemWidth = 0;
        private int selectedStyleChoiceItemHeight = 0;
        /**
         * Order of this list is the left-to-right order of the strip and the order in which the
         * next-step button creates pages; each strip item's column spec is kept equal to its index
         * here.
         */
        private List<SelectedStyleView> selectedStyleViewList = null;
        /**
         * Left margin of every strip item except the one in column 0.
         */
        private int selectedStyleChoiceItemGap = 10;

    public BoardStyleManagementView(Context _context)
    {
        super(_context);
        context = _context;
        scaledRatio = CheckDeviceLayout.scaledRatioByDpi();

        barHeight = (int)(barHeight*scaledRatio);
        styleTypeButtonWidth = (int)(styleTypeButtonWidth*scaledRatio);
        nextStepButtonWidth = (int)(nextStepButtonWidth*scaledRatio);
        nextStepButtonHeight = (int)(nextStepButtonHeight*scaledRatio);
        selectedStyleChoiceLayoutHeight = (int)(selectedStyleChoiceLayoutHeight*scaledRatio);
        selectedStyleChoiceItemGap = (int)(selectedStyleChoiceItemGap*scaledRatio);

        // Semi-transparent black backdrop (alpha 0xa0); the touch listener returns true so touches
        // that miss the child views are consumed instead of reaching views beneath.
        setBackgroundColor(0xa0000000);
        setGravity(Gravity.CENTER);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        baseLayout = new LinearLayout(context);
        baseLayout.setBackgroundColor(Color.BLACK);
        baseLayout.setOrientation(LinearLayout.VERTICAL);
        addView(baseLayout);

            // Each tab is tagged with its StyleType so one shared click handler can cast the tag
            // back and pass it to setStyleType.
            styleTypeButtonList = new ArrayList<>();
            barLayout = new LinearLayout(context);
            barLayout.setOrientation(LinearLayout.HORIZONTAL);
            barLayout.setBackgroundColor(Color.BLACK);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,barHeight);
            baseLayout.addView(barLayout,linearLayoutParams);

                closeButton = new TextView(context);
                closeButton.setText("X");
                closeButton.setTextSize(25.0F);
                closeButton.setGravity(Gravity.CENTER);
                closeButton.setTextColor(Color.WHITE);
                closeButton.setBackgroundColor(Color.BLACK);
                // Close button is square, barHeight on each side; closing goes through hide, which
                // also releases the view.
                barLayout.addView(closeButton,new LinearLayout.LayoutParams(barHeight,barHeight));
                closeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hide();
                    }
                });

                styleTypeScrollView = new HorizontalScrollView(context);
                barLayout.addView(styleTypeScrollView);

                    styleTypeLayout = new LinearLayout(context);
                    styleTypeLayout.setOrientation(LinearLayout.HORIZONTAL);
                    styleTypeScrollView.addView(styleTypeLayout);

                        staticStyleTypeButton = new TextView(context);
                        staticStyleTypeButton.setText(Utility.getString("staticBoardStyle","靜態板型"));
                        staticStyleTypeButton.setTag(StyleType.staticStyle);
                        styleTypeButtonList.add(staticStyleTypeButton);
                        interactiveStyleTypeButton = new TextView(context);
                        interactiveStyleTypeButton.setText(Utility.getString("dynamicBoardStyle","互動式板型"));
                        interactiveStyleTypeButton.setTag(StyleType.interactiveStyle);
                        styleTypeButtonList.add(interactiveStyleTypeButton);
                        for(int i=0;i<styleTypeButtonList.size();i++)
                        {
                            styleTypeButtonList.get(i).setLayoutParams(new LinearLayout.LayoutParams(styleTypeButtonWidth,barHeight));
                            styleTypeButtonList.get(i).setGravity(Gravity.CENTER);
                            styleTypeButtonList.get(i).setTextSize(22.0F);
                            styleTypeLayout.addView(styleTypeButtonList.get(i));
                            styleTypeButtonList.get(i).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    setStyleType((StyleType)v.getTag());
                                }
                            });
                        }
                        // Highlights the static tab at start; this only recolors the tabs and does
                        // not change which tiles are shown.
                        setStyleType(StyleType.staticStyle);

        styleChoiceScrollView = new ScrollView(context);
        styleChoiceScrollView.setBackgroundColor(Color.LTGRAY);
        baseLayout.addView(styleChoiceScrollView);


            styleChoiceLayout = new GridLayout(context);
            // ScrollView extends FrameLayout, so FrameLayout params with CENTER_HORIZONTAL center
            // the grid when it is narrower than the screen.
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            styleChoiceScrollView.addView(styleChoiceLayout,frameLayoutParams);

        try {
            Config.assetManager.list("drawable"+ File.separator+ "boardStyle" + File.separator + "interactive");
        } catch (IOException e) {
            DebugMessage.errorLog(TAG,"onCreate","IOException: "+e.toString());
        }

        styleChoiceViewList = new ArrayList<>();
        // styleIndex counts keys in the map's iteration order, so tile i sits at position i of
        // styleChoiceViewList; the tile's click handler and its SelectedStyleViews rely on that
        // index.
        int styleIndex = 0;
        for(String styleID:InteractiveBoardStyle.getSelf().styleInfo.keySet()) {
            StyleChoiceView styleChoiceView = new StyleChoiceView(context,styleID,styleIndex);
            styleChoiceViewList.add(styleChoiceView);
            styleChoiceLayout.addView(styleChoiceView);
            styleIndex++;
        }

        nextStepButton = new TextView(context);
        nextStepButton.setBackgroundColor(Color.rgb(27,141,61));
        nextStepButton.setGravity(Gravity.CENTER);
        nextStepButton.setTextColor(Color.WHITE);
        nextStepButton.setTextSize(22.0F);
        nextStepButton.setText(" "+Utility.getString("nextStep","下一步")+"〉");
        // RIGHT gravity inside the vertical baseLayout pushes the fixed-size button to the right
        // edge.
        LinearLayout.LayoutParams linearLayoutParams1 = new LinearLayout.LayoutParams(nextStepButtonWidth, nextStepButtonHeight);
        linearLayoutParams1.gravity = Gravity.RIGHT;
        nextStepButton.setLayoutParams(linearLayoutParams1);
        baseLayout.addView(nextStepButton);
        nextStepButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages are created in strip order: for each queued style, plusPage(false) runs
                // first, then addInteractiveBoardStyleObject(true, styleID), so three queued items
                // give three such pairs. An empty strip creates nothing and only closes.
                for(int i=0;i<selectedStyleViewList.size();i++)
                {
                    Main.controller.plusPage(false);
                    Main.controller.imageSection.addInteractiveBoardStyleObject(true,selectedStyleViewList.get(i).styleID);
                }
                // Closing is posted as message 2 rather than calling hide directly, so release
                // runs after this click handler has returned.
                progressDialogHandler.sendEmptyMessage(2);
            }
        });

        // Created after the tiles, whose constructors have already set the strip item size used
        // when entries are added.
        selectedStyleViewList = new ArrayList<>();
        selectedStyleChoiceScrollView = new HorizontalScrollView(context);
        // Fixed strip height; setSize subtracts it from the screen height when sizing the grid
        // area.
        selectedStyleChoiceScrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, selectedStyleChoiceLayoutHeight));
        selectedStyleChoiceScrollView.setBackgroundColor(Color.DKGRAY);
        baseLayout.addView(selectedStyleChoiceScrollView);

        selectedStyleChoiceLayout = new GridLayout(context);
        selectedStyleChoiceScrollView.addView(selectedStyleChoiceLayout);

        // Runs after every child exists, since setSize sets params on the tab scroll view, the
        // grid scroll view and each tile.
        setSize();
    }

    /**
     * Lays out the choice grid for the current screen. Tile size is base size * scaledRatio / 10 *
     * device size, the border is 1/20 of the tile width, and tiles per row is (screen width - 2
     * borders) / tile width. With ratio 1 and device size 10 on a 1280 px screen, a tile is
     * 240x180 with border 12, giving (1280-24)/240 = 5 per row, so tile 7 goes to row 1, column 2.
     */
    public void setSize()
    {
        int itemWidth = (int)((styleChoiceItemSize[0]*scaledRatio/10)*CheckDeviceLayout.getDeviceSize(context));
        int itemHeight = (int)((styleChoiceItemSize[1]*scaledRatio/10)*CheckDeviceLayout.getDeviceSize(context));
        int borderWidth = itemWidth/20;

        int choiceNumberPerRow = (Config.ScreenWidth - borderWidth*2)/itemWidth;

        // Tab strip takes the bar width that the square close button leaves.
        styleTypeScrollView.setLayoutParams(new LinearLayout.LayoutParams(Config.ScreenWidth-barHeight, barHeight));

        // Grid area gets the screen height minus the bar, the next-step button and the strip; at
        // ratio 1 on an 800 px screen that is 800-40-40-120 = 600.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(Config.ScreenWidth,Config.ScreenHeight-barHeight-nextStepButtonHeight-selectedStyleChoiceLayoutHeight);
        styleChoiceScrollView.setLayoutParams(linearLayoutParams);
        for(int i=0;i<styleChoiceViewList.size();i++)
        {
            GridLayout.LayoutParams gridLayoutParams = new GridLayout.LayoutParams();
            gridLayoutParams.width = itemWidth;
            gridLayoutParams.height = itemHeight;
            gridLayoutParams.rowSpec = GridLayout.spec(i / choiceNumberPerRow);
            gridLayoutParams.columnSpec = GridLayout.spec(i % choiceNumberPerRow);
            styleChoiceViewList.get(i).setLayoutParams(gridLayoutParams);
            // Tile params are set first because StyleChoiceView.setSize reads the width and height
            // back from getLayoutParams.
            styleChoiceViewList.get(i).setSize(borderWidth);
        }

        // Keeps the overlay above its siblings in the parent; show also calls this.
        bringToFront();
    }

    /**
     * Stores the chosen type and recolors every tab by comparing its StyleType tag. The match gets
     * black text on light gray, and the others get gray text on dark gray.
     */
    private void setStyleType(StyleType styleType)
    {
        currentStyleType = styleType;
        for(int i=0;i<styleTypeButtonList.size();i++)
        {
            if(styleTypeButtonList.get(i).getTag().equals(currentStyleType)) {
                styleTypeButtonList.get(i).setTextColor(Color.BLACK);
                styleTypeButtonList.get(i).setBackgroundColor(Color.LTGRAY);
            }
            else {
                styleTypeButtonList.get(i).setTextColor(Color.GRAY);
                styleTypeButtonList.get(i).setBackgroundColor(Color.DKGRAY);
            }
        }
    }

    /**
     * Queues one more copy of a style. It bumps the counter on tile indexOfStyleChoiceViewList and
     * shows its badge, then appends a SelectedStyleView at column getChildCount(), so columns run
     * 0,1,2... in the order styles are added. The same style can be queued any number of times,
     * and the badge shows the count, for example 3 after three taps.
     */
    private void addSelectedStyleIntoPreviewList(String ID,int indexOfStyleChoiceViewList)
    {
        styleChoiceViewList.get(indexOfStyleChoiceViewList).selectedNumber++;
        styleChoiceViewList.get(indexOfStyleChoiceViewList).selectedNumberText.setText(Integer.toString(styleChoiceViewList.get(indexOfStyleChoiceViewList).selectedNumber));
        styleChoiceViewList.get(indexOfStyleChoiceViewList).selectedNumberText.setVisibility(VISIBLE);

        SelectedStyleView selectedStyleView = new SelectedStyleView(context,ID,indexOfStyleChoiceViewList);
        GridLayout.LayoutParams gridLayoutParams = new GridLayout.LayoutParams();
        gridLayoutParams.rowSpec = GridLayout.spec(0);
        // Column is read before addView, so it equals the current list size and matches the new
        // item's index in selectedStyleViewList.
        gridLayoutParams.columnSpec = GridLayout.spec(selectedStyleChoiceLayout.getChildCount());
        gridLayoutParams.width = selectedStyleChoiceItemWidth;
        gridLayoutParams.height = selectedStyleChoiceItemHeight;
        gridLayoutParams.topMargin = (int)(5*scaledRatio);
        // Only items after column 0 get the gap, so the strip starts flush left.
        if(selectedStyleChoiceLayout.getChildCount() > 0) {
            gridLayoutParams.leftMargin = selectedStyleChoiceItemGap;
        }
        selectedStyleView.setLayoutParams(gridLayoutParams);
        selectedStyleChoiceLayout.addView(selectedStyleView);
        selectedStyleViewList.add(selectedStyleView);
        selectedStyleView.setOrderButtonVisible();
        // Previous last item must recompute its arrows because it now has a right neighbour and
        // needs its right arrow.
        if(selectedStyleViewList.size() > 1) {
            selectedStyleViewList.get(selectedStyleViewList.size()-2).setOrderButtonVisible();
        }
    }

    /**
     * Sets visibility, raises the view and lays out the grid again for the current screen; it must
     * not be called after hide, which has released everything.
     */
    public void show()
    {
        setVisibility(VISIBLE);
        bringToFront();
        setSize();
    }

    /**
     * Hiding is terminal: release nulls the fields, detaches the view and clears the controller's
     * reference, so a new instance is needed to show the picker again.
     */
    public void hide()
    {
        setVisibility(GONE);
        release();
    }

    /**
     * Tears down in place. It dismisses the dialog, recycles each tile's and strip item's bitmap
     * through their release methods, empties the lists and layouts, removes this view from
     * Main.mainLayout and clears goezbController.boardStyleManagementView. Fields are nulled, so
     * no other method of this class may run afterwards.
     */
    public void release()
    {
        context = null;
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        closeButton = null;
        staticStyleTypeButton = null;
        interactiveStyleTypeButton = null;
        styleTypeButtonList.clear();
        styleTypeButtonList = null;
        styleTypeLayout.removeAllViews();
        styleTypeLayout = null;
        styleTypeScrollView.removeAllViews();
        styleTypeScrollView = null;
        barLayout.removeAllViews();
        barLayout = null;
        for(int i=0;i<styleChoiceViewList.size();i++)
            styleChoiceViewList.get(i).release();
        styleChoiceViewList.clear();
        styleChoiceViewList = null;
        styleChoiceItemSize = null;
        styleChoiceLayout.removeAllViews();
        styleChoiceLayout = null;
        styleChoiceScrollView.removeAllViews();
        styleChoiceScrollView = null;
        nextStepButton = null;
        for(int i=0;i<selectedStyleViewList.size();i++)
            selectedStyleViewList.get(i).release();
        selectedStyleViewList.clear();
        selectedStyleViewList = null;
        selectedStyleChoiceLayout.removeAllViews();
        selectedStyleChoiceLayout = null;
        selectedStyleChoiceScrollView.removeAllViews();
        selectedStyleChoiceScrollView = null;
        baseLayout.removeAllViews();
        baseLayout = null;
        Main.mainLayout.removeView(this);
        Main.controller.goezbController.boardStyleManagementView = null;
    }

    // 0: hide the progress dialog, 1: show it, 2: close this view
    private Handler progressDialogHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what)
            {
                case 0:
                    progressDialog.hide();
                    break;

                case 1:
                    if(progressDialog == null) {
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setMessage(Utility.getString("onProcessing","處理中"));
                        progressDialog.setCancelable(false);
                    }
                    progressDialog.show();
                    break;

                case 2:
                    hide();
                    break;
            }
            return true;
        }
    });

    /**
     * Values double as tab tags; setStyleType matches tabs by equals on them.
     */
    private enum StyleType
    {
        staticStyle,
        interactiveStyle;
    }

    /**
     * Grid tile for one style ID. It shows a thumbnail loaded from the style's backgroundFile,
     * with a green badge at the bottom right counting how many times the style is queued. Tapping
     * it calls addSelectedStyleIntoPreviewList with the ID and the tile's index in
     * styleChoiceViewList.
     */
    private class StyleChoiceView extends FrameLayout
    {
        private Bitmap styleThumbnailBitmap = null;
        private RelativeLayout styleThumbnail = null;
        private TextView selectedNumberText = null;
        /**
         * Count of strip items made from this tile. addSelectedStyleIntoPreviewList raises it and
         * a strip item's delete button lowers it, and the badge is hidden when it reaches 0.
         */
        private int selectedNumber = 0;

        public StyleChoiceView(Context context,String styleID,int styleIndex)
        {
            super(context);

            // Every tile recomputes the shared strip item size from the scaled strip height minus
            // a 5*scaledRatio inset at top and bottom, using a 1024:768 aspect. At ratio 1 this
            // gives 120 - 10 = 110 high and 110*1024/768 = 146 wide under integer division.
            selectedStyleChoiceItemHeight = selectedStyleChoiceLayoutHeight - (int)(5*scaledRatio)*2;
            selectedStyleChoiceItemWidth = selectedStyleChoiceItemHeight*1024/768;

            // Bitmap is decoded as RGB_565 and kept in a field so release can recycle it.
            styleThumbnailBitmap = LoadAssetsImage.loadBitmap(InteractiveBoardStyle.getSelf().styleInfo.get(styleID).backgroundFile,Bitmap.Config.RGB_565);
            styleThumbnail = new RelativeLayout(context);
            addView(styleThumbnail);
            styleThumbnail.setBackground(new BitmapDrawable(null,styleThumbnailBitmap));

            selectedNumberText = new TextView(context);
            selectedNumberText.setBackgroundColor(Color.GREEN);
            selectedNumberText.setTextColor(Color.BLACK);
            selectedNumberText.setVisibility(GONE);
            addView(selectedNumberText);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    addSelectedStyleIntoPreviewList(styleID,styleIndex);
                }
            });
        }

        /**
         * Insets the thumbnail by borderWidth on every side and scales the badge padding and text
         * size by the tile width relative to the base width. For a 240x180 tile at ratio 1 with
         * border 12, the thumbnail is 216x156, the padding is 7 and 2, and the text size is
         * 240*30/240 = 30.
         */
        private void setSize(int borderWidth)
        {
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(getLayoutParams().width-borderWidth*2,getLayoutParams().height-borderWidth*2);
            frameLayoutParams.gravity = Gravity.CENTER;
            styleThumbnail.setLayoutParams(frameLayoutParams);

            FrameLayout.LayoutParams frameLayoutParams2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            frameLayoutParams2.rightMargin = borderWidth;
            frameLayoutParams2.bottomMargin = borderWidth;
            frameLayoutParams2.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            selectedNumberText.setPadding(getLayoutParams().width*7/styleChoiceItemSize[0], getLayoutParams().width*2/styleChoiceItemSize[0], getLayoutParams().width*7/styleChoiceItemSize[0], getLayoutParams().width*2/styleChoiceItemSize[0]);
            selectedNumberText.setTextSize(getLayoutParams().width*30/(styleChoiceItemSize[0]*scaledRatio));
            selectedNumberText.setLayoutParams(frameLayoutParams2);
        }

        /**
         * Recycles the thumbnail bitmap and drops the children; the outer release calls it.
         */
        private void release()
        {
            styleThumbnailBitmap.recycle();
            styleThumbnailBitmap = null;
            styleThumbnail = null;
            selectedNumberText = null;
            removeAllViews();
        }
    }

    /**
     * Strip item for one queued style ID, with a delete button at the top right and left and right
     * arrows at the bottom that swap it with a neighbour. Its handlers keep the column specs of
     * this item and its neighbours equal to their indexes in selectedStyleViewList.
     */
    private class SelectedStyleView extends FrameLayout
    {
        /**
         * Self reference so the anonymous click listeners can pass this item to indexOf, remove
         * and release.
         */
        private SelectedStyleView selectedStyleView = null;

        private Bitmap styleThumbnailBitmap = null;
        private RelativeLayout styleThumbnail = null;

        private TextView deleteButton = null;
        private TextView sortIncreasedButton = null;
        private TextView sortDecreasedButton = null;
        /**
         * Base size, scaled by scaledRatio in the constructor of each instance.
         */
        private int buttonSize = 40;

        public String styleID = null;

        public SelectedStyleView(Context context,String styleID,int indexOfStyleChoiceViewList)
        {
            super(context);
            selectedStyleView = this;
            this.styleID = styleID;
            // Loads the thumbnail through LoadAssetsImage and keeps it in this item's own field
            // for its own release.
            styleThumbnailBitmap = LoadAssetsImage.loadBitmap(InteractiveBoardStyle.getSelf().styleInfo.get(styleID).backgroundFile,Bitmap.Config.RGB_565);
            styleThumbnail = new RelativeLayout(context);
            styleThumbnail.setBackground(new BitmapDrawable(null,styleThumbnailBitmap));
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            addView(styleThumbnail,frameLayoutParams);

            buttonSize = (int)(buttonSize*scaledRatio);
            deleteButton = new TextView(context);
            deleteButton.setTextSize(30.0F);
            deleteButton.setText("─");
            deleteButton.setTextColor(Color.WHITE);
            deleteButton.setBackgroundColor(Color.BLACK);
            deleteButton.setGravity(Gravity.CENTER);
            FrameLayout.LayoutParams frameLayoutParams1 = new FrameLayout.LayoutParams(buttonSize,buttonSize);
            frameLayoutParams1.gravity = Gravity.RIGHT;
            addView(deleteButton,frameLayoutParams1);
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Index is read before removal. The source tile's counter is decremented, and
                    // its badge is hidden at 0 or updated otherwise.
                    int selectedIndex = selectedStyleViewList.indexOf(selectedStyleView);
                    styleChoiceViewList.get(indexOfStyleChoiceViewList).selectedNumber--;
                    if(styleChoiceViewList.get(indexOfStyleChoiceViewList).selectedNumber == 0)
                        styleChoiceViewList.get(indexOfStyleChoiceViewList).selectedNumberText.setVisibility(GONE);
                    else
                        styleChoiceViewList.get(indexOfStyleChoiceViewList).selectedNumberText.setText(Integer.toString(styleChoiceViewList.get(indexOfStyleChoiceViewList).selectedNumber));

                    selectedStyleChoiceLayout.removeView(selectedStyleView);
                    selectedStyleViewList.remove(selectedStyleView);
                    selectedStyleView.release();
                    // Items after the removed one shift down one column, and the one that becomes
                    // first loses its gap. For example, deleting B from A,B,C moves C to column 1
                    // and C keeps the gap.
                    for(int i=selectedIndex;i<selectedStyleViewList.size();i++)
                    {
                        GridLayout.LayoutParams gridLayoutParams = (GridLayout.LayoutParams) selectedStyleViewList.get(i).getLayoutParams();
                        gridLayoutParams.columnSpec = GridLayout.spec(i);
                        if(i == 0) {
                            gridLayoutParams.leftMargin = 0;
                        }
                        else {
                            gridLayoutParams.leftMargin = selectedStyleChoiceItemGap;
                        }
                        selectedStyleViewList.get(i).requestLayout();
                    }
                    // The item now at the removed index and the one before it recompute their
                    // arrows, since one of them may have become first or last; deleting C from
                    // A,B,C leaves B last, so its right arrow hides.
                    if(selectedStyleViewList.size() > 0 && selectedIndex <= selectedStyleViewList.size()-1)
                        selectedStyleViewList.get(selectedIndex).setOrderButtonVisible();
                    if(selectedIndex > 0) {
                        selectedStyleViewList.get(selectedIndex - 1).setOrderButtonVisible();
                    }
                }
            });

            sortDecreasedButton = new TextView(context);
            sortDecreasedButton.setTextSize(30.0F);
            sortDecreasedButton.setText("←");
            sortDecreasedButton.setTextColor(Color.WHITE);
            sortDecreasedButton.setBackgroundColor(Color.BLACK);
            sortDecreasedButton.setGravity(Gravity.CENTER);
            sortDecreasedButton.setVisibility(GONE);
            FrameLayout.LayoutParams frameLayoutParams2 = new FrameLayout.LayoutParams(buttonSize,buttonSize);
            frameLayoutParams2.gravity = Gravity.BOTTOM;
            // Arrows straddle the item centre with 10*scaledRatio on each side. With width 146,
            // ratio 1 and button size 40, the left arrow starts at 73-10-40 = 23 and the right one
            // at 73+10 = 83. The width read here was set earlier by tile construction.
            frameLayoutParams2.leftMargin = selectedStyleChoiceItemWidth/2-(int)(10*scaledRatio)-buttonSize;
            addView(sortDecreasedButton,frameLayoutParams2);
            sortDecreasedButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swaps this item with its left neighbour; the arrow is shown only when the
                    // index is above 0. Both column specs are exchanged, and when the pair
                    // includes column 0 the gap margins are exchanged too so column 0 stays flush.
                    // Example: at index 2 in A,B,C, B moves to column 2 and C to column 1, giving
                    // A,C,B.
                    int selectedIndex = selectedStyleViewList.indexOf(selectedStyleView);
                    GridLayout.LayoutParams gridLayoutParams = (GridLayout.LayoutParams) selectedStyleViewList.get(selectedIndex-1).getLayoutParams();
                    gridLayoutParams.columnSpec = GridLayout.spec(selectedIndex);
                    if(selectedIndex == 1)
                        gridLayoutParams.leftMargin = selectedStyleChoiceItemGap;
                    GridLayout.LayoutParams gridLayoutParams2 = (GridLayout.LayoutParams) selectedStyleView.getLayoutParams();
                    gridLayoutParams2.columnSpec = GridLayout.spec(selectedIndex-1);
                    if(selectedIndex == 1)
                        gridLayoutParams2.leftMargin = 0;

                    // List order is changed to match the new columns. Both items then recompute
                    // their arrows and request layout so GridLayout picks up the edited params.
                    selectedStyleViewList.remove(selectedStyleView);
                    selectedStyleViewList.add(selectedIndex-1,selectedStyleView);
                    selectedStyleView.setOrderButtonVisible();
                    selectedStyleViewList.get(selectedIndex).setOrderButtonVisible();
                    selectedStyleView.requestLayout();
                    selectedStyleViewList.get(selectedIndex).requestLayout();
                }
            });

            sortIncreasedButton = new TextView(context);
            sortIncreasedButton.setTextSize(30.0F);
            sortIncreasedButton.setText("→");
            sortIncreasedButton.setTextColor(Color.WHITE);
            sortIncreasedButton.setBackgroundColor(Color.BLACK);
            sortIncreasedButton.setGravity(Gravity.CENTER);
            sortIncreasedButton.setVisibility(GONE);
            FrameLayout.LayoutParams frameLayoutParams3 = new FrameLayout.LayoutParams(buttonSize,buttonSize);
            frameLayoutParams3.gravity = Gravity.BOTTOM;
            frameLayoutParams3.leftMargin = (int)(10*scaledRatio)+selectedStyleChoiceItemWidth/2;
            addView(sortIncreasedButton,frameLayoutParams3);
            sortIncreasedButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirror of the left arrow: swaps with the right neighbour and is shown only
                    // when this item is not last. At index 0 the neighbour loses its gap and this
                    // item gains it.
                    int selectedIndex = selectedStyleViewList.indexOf(selectedStyleView);
                    GridLayout.LayoutParams gridLayoutParams = (GridLayout.LayoutParams) selectedStyleViewList.get(selectedIndex+1).getLayoutParams();
                    gridLayoutParams.columnSpec = GridLayout.spec(selectedIndex);
                    if(selectedIndex == 0)
                        gridLayoutParams.leftMargin = 0;
                    GridLayout.LayoutParams gridLayoutParams2 = (GridLayout.LayoutParams) selectedStyleView.getLayoutParams();
                    gridLayoutParams2.columnSpec = GridLayout.spec(selectedIndex+1);
                    if(selectedIndex == 0)
                        gridLayoutParams2.leftMargin = selectedStyleChoiceItemGap;

                    selectedStyleViewList.remove(selectedStyleView);
                    selectedStyleViewList.add(selectedIndex+1,selectedStyleView);
                    selectedStyleView.setOrderButtonVisible();
                    selectedStyleViewList.get(selectedIndex).setOrderButtonVisible();
                    selectedStyleView.requestLayout();
                    selectedStyleViewList.get(selectedIndex).requestLayout();
                }
            });
        }

        /**
         * Shows the right arrow unless this item is last in selectedStyleViewList, and the left
         * arrow unless it is first; with a single item both are hidden. Because it reads the list,
         * the item must already be added or moved there before the call.
         */
        public void setOrderButtonVisible()
        {
            int selectedIndex = selectedStyleViewList.indexOf(selectedStyleView);
            if(selectedIndex < selectedStyleViewList.size()-1) {
                sortIncreasedButton.setVisibility(VISIBLE);
            }
            else {
                sortIncreasedButton.setVisibility(GONE);
            }
            if(selectedIndex > 0) {
                sortDecreasedButton.setVisibility(VISIBLE);
            }
            else {
                sortDecreasedButton.setVisibility(GONE);
            }
        }

        /**
         * Recycles the bitmap and drops the children; the delete button and the outer release both
         * reach it.
         */
        private void release()
        {
            styleThumbnailBitmap.recycle();
            styleThumbnailBitmap = null;
            styleThumbnail = null;
            deleteButton = null;
            sortIncreasedButton = null;
            sortDecreasedButton = null;
            selectedStyleView = null;
            removeAllViews();
        }
    }

}
