/*
 * Shows one image, or a row or column of images, inside a horizontal or vertical scroll view that
 * snaps to pages the size of the object's layout. It mirrors its scroll position, full-screen
 * state and zoom dialog to other screens through sync messages. parseXml builds the view tree and
 * starts a LoadBitmapTask for each image, and each task's onPostExecute stores its bitmap and
 * resizes every image from layoutParams. On release, touchEventAction finds the page that holds
 * the viewport centre and jumps to it. Delayed Handler messages repeat scrolls that can run before
 * layout has sized the content, and broadcast the final position as a fraction of the content
 * length; double taps move the scroll view between this object and the controller's full-screen
 * container.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ActionObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * parseXml builds at most one of the two scroll views, chosen by Orientation, and every later
 * branch on Orientation touches only that one, so Orientation must not change after parsing.
 */
public class PictureScrollPagingObject extends PictureScrollObjectBase implements ScaleAbleObject, ReleaseAbleObject, SyncAbleObject,ActionObject {
    private InnerHorizontalScrollView horizontalScrollView;
    private InnerScrollView scrollView;

    /**
     * Page index captured at ACTION_DOWN; the book page-turn check in ACTION_MOVE compares against
     * it, so a drag flips the book only when it started on the first or last page.
     */
    int downPage;
    /**
     * Last finger position seen by ACTION_MOVE; each move scrolls by the difference from it and
     * then updates it, so scrolling follows the finger step by step.
     */
    float downX;
    float downY;
    float postP;
    /**
     * Finger position at ACTION_DOWN, not updated while moving, so preP minus the current X is the
     * total drag used for the 40-pixel page-turn threshold.
     */
    float preP;
    /**
     * Running sums of the finger deltas applied in ACTION_MOVE.
     */
    int ScrollX = 0;
    int ScrollY = 0;
    final int dif = 10;

    /**
     * When true, image length comes from pagingSize, so the total content equals the layout size
     * times pagingSize; when false it comes from the image aspect ratios imageScaleRateWH and
     * imageScaleRateHW.
     */
    private boolean useSize =true;
    boolean newVersion =false;
    int currentPage = 0; //當前頁面，從0開始
    Dialog dialog;
    /**
     * Set by doubleTapEvent and cleared by handler message 0 after 500 ms; while it is set,
     * ACTION_UP returns before snapping, so the double tap's move into or out of full screen is
     * not followed by a page jump.
     */
    boolean isdoubleTapEvent =false ;
    /**
     * Self reference handed to the inner scroll views and used to take the scroll view out of, and
     * put it back into, this object around full screen.
     */
    private PictureScrollPagingObject pictureScrollObject;
    /**
     * Delayed work runs through this handler on the looper of the thread that created the object:
     * 0 clears the double-tap flag, 1 reapplies posX/posY, 2 snaps and broadcasts, 3 jumps to the
     * last page, 4 broadcasts the current position, 5 scrolls fully right or down.
     */
    Handler handler = new Handler(new Handler.Callback() {
        String functionName ="handler" ;
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0 :
                    isdoubleTapEvent =false ;
                    break ;
                case 1:
                    // Message 1 reapplies the offset saved in posX/posY; fullScreen and origin
                    // send it again after moving the view, so the offset is set once more after
                    // the moved view has been measured.
                    if ((Orientation.equals("horizontal")) )
                        horizontalScrollView.scrollTo((int) posX, (int) posY);
                    else
                        scrollView.scrollTo((int) posX, (int) posY);
                    break;
                case 2:
                    DebugMessage.informationLog(DEV,functionName,"detectScroll");
                    // Snaps posX/posY to the nearest page through calculateScroll, which also
                    // updates currentPage, then broadcasts where the view actually ended up.
                    if (Orientation.equals("horizontal")){
                        horizontalScrollView.scrollTo(calculateScroll((int)posX, 0),0);

                        // The offset is sent as a fraction of the content width so receivers of
                        // another size land at the same relative place: scrollX 800 of a 3200-wide
                        // child sends 0.25, and a 1600-wide receiver scrolls to 400 in startSync.
                        double scaleX = horizontalScrollView.getScrollX() / (double) (horizontalScrollView.getChildAt(0).getWidth() );
                        DebugMessage.informationLog(DEV, functionName,"handler "+horizontalScrollView.getScrollX()+" "+ horizontalScrollView.getChildAt(0).getWidth());
                        sendSynMessage("SCROLLTO:"+scaleX+";0");
                    }
                    else{
                        scrollView.scrollTo(0,calculateScroll(0,(int)posY));
                        double scaleX = scrollView.getScrollY() / (double) (scrollView.getChildAt(0).getHeight() );
                        sendSynMessage("SCROLLTO:0;"+scaleX);
                    }
                    break;
                case 3:
                    // StartFromEnd "0" keeps the start position; any other value jumps to the
                    // start of the last page.
                    if (StartFromEnd.equals("0")){
                        DebugMessage.informationLog(DEV,functionName,"StartFromEnd 0");
                    }
                    else {
                        if (Orientation.equals("horizontal")){
                            DebugMessage.informationLog(DEV,functionName,"StartFromEnd "+"horizontal");
                            // Offset of the last page: width 500 and pagingSize 3 give 500 * 2 =
                            // 1000; the product is truncated, so a pagingSize of 2.5 gives 750.
                            horizontalScrollView.scrollTo((int) (layoutParams.width * (pagingSize - 1)), 0);
                        }
                        else{
                            DebugMessage.informationLog(DEV,functionName,"StartFromEnd "+"vertical");
                            scrollView.scrollTo(0, (int) (layoutParams.height * (pagingSize - 1)));
                        }
                    }
                    break;
                case 4:{
                    // Broadcast only; unlike message 2 it does not move the view, because
                    // ACTION_UP has already snapped it before sending this.
                    if (Orientation.equals("horizontal")){
                        int totalWidth = horizontalScrollView.getChildAt(0).getWidth();
                        double scaleX = horizontalScrollView.getScrollX() / (double) (totalWidth );
                        DebugMessage.informationLog(DEV, functionName,"handler "+horizontalScrollView.getScrollX()+" "+ (double)totalWidth);
                        sendSynMessage("SCROLLTO:"+scaleX+";0");
                    }
                    else{
                        int totalHeight = scrollView.getChildAt(0).getHeight();
                        double scaleY = scrollView.getScrollY() / (double) (totalHeight );
                        sendSynMessage("SCROLLTO:0;"+scaleY);
                    }}
                    break;
                case 5:
                    // fullScroll is posted so it runs after pending layout; only horizontal
                    // orientation with MoveDirection "right", or MoveDirection "down", causes a
                    // scroll, and other values do nothing.
                    if (Orientation.equals("horizontal") && MoveDirection.equals("right"))
                        horizontalScrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
                            }
                        });
                    else if (MoveDirection.equals("down"))
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                default:
                    break;
            }
            return true;
        }
    });
    /**
     * Keeps the context for building views, dialogs and load tasks, and stores the self reference
     * used by the inner scroll views.
     */
    public PictureScrollPagingObject(Context context) {
        super(context);
        this.context=context;
        pictureScrollObject =this;
    }
    final String DEV ="PictureScrollPagingObject";
    @Override
    public void parseXml(){
        super.parseXml();
        String functionName ="parseXml";
        // The original image size is read before any image is built; the Size attribute then sets
        // pagingSize, the content length in multiples of the layout width or height, and when Size
        // is absent pagingSize keeps its earlier value.
        originalImageSize=Main.loader.getImageSize(bigPicXFileName);

        // A Size that is not a number makes Double.parseDouble throw NumberFormatException out of
        // parseXml.
        if(attributeDictionary.get("Size") != null)
            pagingSize = Double.parseDouble(attributeDictionary.get("Size").toString());

        DebugMessage.informationLog(DEV,functionName,"Size="+pagingSize);

        // List mode: each file in XFileNameList gets an equal share of the content length, so
        // width 600, pagingSize 3 and three files give each image 600 * (3 / 3) = 600 pixels, one
        // page per image; the share is computed in double because pagingSize is a double.
        if (useXFileNameList){
            ImageList = new ArrayList<>();
            DebugMessage.informationLog(DEV,functionName,"useXFileNameList");
            if (Orientation.equals("horizontal"))
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            else
                linearLayout.setOrientation(LinearLayout.VERTICAL);
            for (int i=0;i<XFileNameList.size();i++){
                PictureObjectImageView Image ;
                if (Orientation.equals("horizontal")){
                    // Horizontal images get a share of the width and the full height; vertical
                    // ones get the full width and a share of the height.
                    Image = LoadImage(XFileNameList.get(i), (int)(layoutParams.width * (pagingSize / XFileNameList.size())), layoutParams.height);
                }
                else {
                    Image = LoadImage(XFileNameList.get(i),layoutParams.width, (int)(layoutParams.height * (pagingSize / XFileNameList.size())));
                }
                // Each view is added while still empty; its bitmap arrives later in
                // LoadBitmapTask.onPostExecute.
                if (Image!=null){
                    ImageList.add(Image);
                    linearLayout.addView(Image);
                }
            }
            // The shared LinearLayout is wrapped in the scroll view that matches Orientation;
            // StartFromEnd is copied only to the horizontal one.
            if (Orientation.equals("horizontal")){
                horizontalScrollView = new InnerHorizontalScrollView(context,pictureScrollObject);
                RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                horizontalScrollView.setLayoutParams(scrollParams);
                horizontalScrollView.addView(linearLayout);
                horizontalScrollView.setHorizontalFadingEdgeEnabled(false);

                horizontalScrollView.StartFromEnd = StartFromEnd;
                addView(horizontalScrollView);
            }
            else {
                scrollView = new InnerScrollView(context,pictureScrollObject);
                RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                scrollView.setLayoutParams(scrollParams);
                scrollView.setVerticalFadingEdgeEnabled(false);
                scrollView.addView(linearLayout);
                addView(scrollView);
            }

        }
        else{
            // Single-image mode: when setPath has not supplied a path, XFileName provides both the
            // load path and detailPath; when a path was already set, nothing is loaded here and
            // this.Image is used as it stands.
            if (path==null){
                if (attributeDictionary.get("XFileName").toString().equals("") || attributeDictionary.get("XFileName").toString()==null){
                    DebugMessage.informationLog(DEV,functionName,"no XFileName path");
                }
                else{
                path = attributeDictionary.get("XFileName").toString();
                detailPath = attributeDictionary.get("XFileName").toString();
                this.Image = LoadImage(attributeDictionary.get("XFileName").toString(),layoutParams.width,layoutParams.height);
                }
            }

            // Without an image no scroll view is created, so both scroll-view fields stay null.
            if (this.Image!=null){
                DebugMessage.informationLog(DEV,functionName,"path by PictureScroll");
                if (Orientation.equals("horizontal")){
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    horizontalScrollView = new InnerHorizontalScrollView(context,pictureScrollObject);
                    RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    horizontalScrollView.setLayoutParams(scrollParams);
                    linearLayout.addView(this.Image);
                    horizontalScrollView.addView(linearLayout);
                    horizontalScrollView.setHorizontalFadingEdgeEnabled(false);
                    addView(horizontalScrollView);
                }
                else {
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    scrollView = new InnerScrollView(context,pictureScrollObject);
                    // The vertical single-image scroll view fills its parent, while the other
                    // three cases wrap their content.
                    RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                    scrollView.setLayoutParams(scrollParams);
                    linearLayout.addView(this.Image);
                    scrollView.setVerticalFadingEdgeEnabled(false);
                    scrollView.addView(linearLayout);
                    addView(scrollView);
                }
            }
        }
        // Only the scroll view that exists gets its bar hidden.
        if(!isScrollBarShowEnable){
            if (horizontalScrollView != null){
                horizontalScrollView.setHorizontalScrollBarEnabled(false);
            }
            else if (scrollView != null){
                scrollView.setVerticalScrollBarEnabled(false);
            }
        }
        // Called last so that the scroll view exists when the queued jumps arrive.
        StartFromEnd();
    }
    /**
     * Goes through the handler, so the scroll runs on the handler's thread whatever thread calls
     * this.
     */
    public void MoveToEnd() {
        handler.sendEmptyMessage(5);
    }
    public void StartFromEnd(){
        String functionName ="StartFromEnd";
        DebugMessage.functionLog(DEV,functionName);
        // The same jump is queued seven times between 1 and 500 ms; scrollTo clamps to the content
        // size, so attempts made before the images are laid out can land short, and the later ones
        // correct them.
        if (!StartFromEnd.equals("0")){
            handler.sendEmptyMessageDelayed(3,1);
            handler.sendEmptyMessageDelayed(3,10);
            handler.sendEmptyMessageDelayed(3,50);
            handler.sendEmptyMessageDelayed(3,100);
            handler.sendEmptyMessageDelayed(3,200);
            handler.sendEmptyMessageDelayed(3,300);
            handler.sendEmptyMessageDelayed(3,500);
        }

    }
    public void setPath(String path) {
        this.path =path ;
    }
    /**
     * Creates the view at once and fills it asynchronously, so the returned view stays empty until
     * its task finishes; w and h are the target size handed to the task.
     */
    public PictureObjectImageView LoadImage(Object obj , int w,int h) {
        String functionName = "LoadImage";
        PictureObjectImageView PImage;
        PImage = new PictureObjectImageView(context);
        String path = null;
        // 檢查是否開啟了詳細的連結功能
        if (Config.isPictureScrollDetailEnable) {
            // With the detail feature on, obj may be a map carrying XFileName or ImagePath; a map
            // with neither key leaves path null, and any obj that is not a HashMap falls back to
            // its string form.
            try {
                // 嘗試將 obj 解析為 HashMap，並獲取 "XFileName" 鍵的值
                if (((HashMap<String, Object>) obj).containsKey("XFileName")) {
                    path = ((HashMap<String, Object>) obj).get("XFileName").toString();
                } else if (((HashMap<String, Object>) obj).containsKey("ImagePath")) {
                    path = ((HashMap<String, Object>) obj).get("ImagePath").toString();
                }
            } catch (ClassCastException e) {
                // 如果轉型失敗（例如 obj 不是 HashMap），則直接將 obj 作為路徑
                path = obj.toString();
            }
        } else {
            // 如果功能未開啟，直接將 obj 作為路徑
            path = obj.toString();
        }
        // detailPath is overwritten by every call, so in list mode it ends up holding the last
        // file's path, and that is the image showPictureDialog opens.
        detailPath = path;
        DebugMessage.informationLog(DEV, functionName, "LoadImage useSize=" + useSize + "   " + "w=" + w + "  h=" + h + "   detailPath=" + detailPath);
        LoadBitmapTask task = new LoadBitmapTask();
        task.PImage = PImage ;

        // The sizes travel as strings because the task's parameter type is String; doInBackground
        // parses them back into integers.
        task.execute(path, String.valueOf(w), String.valueOf(h));
        // 如果功能開啟，設置哈希值；否則，不設置
        if (Config.isPictureScrollDetailEnable) {
            PImage.setHash(obj);
        }
        return PImage;
    }
    /**
     * Hides the page container, shows the controller's full-screen view and moves the active
     * scroll view into it, scaled to fit the screen minus the system bar and centred, then scrolls
     * back to currentPage.
     */
    public void fullScreen() {
        String functionName = "fullScreen";
        DebugMessage.functionLog(DEV, functionName);
        DebugMessage.informationLog(DEV, functionName, "currentPage=" + currentPage);

        Main.controller.motherBoardContainer.setVisibility(View.GONE);
        Main.controller.fullScreenView.setVisibility(View.VISIBLE);

        videoFullScreenMode = GlobalSetting.VideoFullScreenMode.fullScreenLevelOne;

        int width = Config.ScreenWidth;
        int height = Config.ScreenHeight - Config.systemBarHeight;

        RelativeLayout.LayoutParams originParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        originParams.width = layoutParams.width;
        originParams.height = layoutParams.height;
        originParams.leftMargin = layoutParams.leftMargin;
        originParams.topMargin = layoutParams.topMargin;

        // Calculate scaling factor
        float scaleW = (float) width / layoutParams.width;
        float scaleH = (float) height / layoutParams.height;
        // One scale taken from the tighter axis keeps the aspect ratio: a 400x300 layout on a
        // 1280x720 area gives 3.2 and 2.4, so 2.4, a 960x720 view with left margin 160 and top
        // margin 0.
        float scale = Math.min(scaleW, scaleH);
        int tempWidth = (int) (originParams.width * scale);
        int tempHeight = (int) (originParams.height * scale);
        originParams.width = tempWidth;
        originParams.height = tempHeight;
        originParams.topMargin = (height - tempHeight) / 2;
        originParams.leftMargin = (width - tempWidth) / 2;

        // Image sizes follow the same rules as reScalingImage, but from the enlarged size; with
        // useSize false the length is the other side times the aspect ratio.
        if (Orientation.equals("horizontal")) {
            if (useSize) {
                if (useXFileNameList)
                    ImageParams.width = (int) (originParams.width * (pagingSize / XFileNameList.size()));
                else
                    ImageParams.width = (int) (originParams.width * pagingSize);
            } else {
                ImageParams.width = (int) (originParams.height * imageScaleRateWH);
            }
            ImageParams.height = originParams.height;
        } else {
            if (useSize) {
                if (useXFileNameList)
                    ImageParams.height = (int) (originParams.height * (pagingSize / XFileNameList.size()));
                else
                    ImageParams.height = (int) (originParams.height * pagingSize);
            } else {
                ImageParams.height = (int) (originParams.width * imageScaleRateHW);
            }
            ImageParams.width = originParams.width;
        }

        if (useXFileNameList) {
            for (int i = 0; i < ImageList.size(); i++) {
                ImageList.get(i).reScaling(ImageParams.width, ImageParams.height);
            }
        } else {
            if (Image != null) {
                Image.reScaling(ImageParams.width, ImageParams.height);
            }
        }

        if (Orientation.equals("horizontal")) {
            // The scroll view is detached first because a view that still has a parent cannot be
            // added to another one.
            pictureScrollObject.removeView(horizontalScrollView);
            Main.controller.fullScreenView.addView(horizontalScrollView, originParams);
        } else {
            pictureScrollObject.removeView(scrollView);
            Main.controller.fullScreenView.addView(scrollView, originParams);
        }

        Main.controller.fullScreenView.childObject = this;
        if (Orientation.equals("horizontal")) {
            // Keeps the same page in view at the new size: page 2 at a width of 960 starts at
            // 1920. The offset is applied now and again at 100, 200 and 300 ms through message 1,
            // because the moved view is measured later.
            posX = originParams.width * currentPage;
            posY = 0;
            DebugMessage.informationLog(DEV, functionName, currentPage + "  scrollTo=" + posX + "   originParams.width=" + originParams.width);
            horizontalScrollView.scrollTo((int) posX, 0);
        } else {
            posX = 0;
            posY = originParams.height * currentPage;
            scrollView.scrollTo(0, (int) posY);
        }
        handler.sendEmptyMessageDelayed(1, 100);
        handler.sendEmptyMessageDelayed(1, 200);
        handler.sendEmptyMessageDelayed(1, 300);
    }

    /**
     * Queues one snap-and-broadcast (message 2) for 300 ms later; each call queues another one.
     */
    public void detectScroll() {
        String functionName = "detectScroll";
        DebugMessage.functionLog(DEV, functionName);
        handler.sendEmptyMessageDelayed(2, 300);
    }

    /**
     * Reverses fullScreen: shows the page container again, resizes the images from layoutParams,
     * moves the scroll view back into this object and restores the current page offset at the
     * original size.
     */
    public void origin() {
        String functionName = "origin";
        DebugMessage.functionLog(DEV, functionName);
        DebugMessage.informationLog(DEV, functionName, "currentPage=" + currentPage);

        Main.controller.motherBoardContainer.setVisibility(View.VISIBLE);
        Main.controller.fullScreenView.setVisibility(View.GONE);

        videoFullScreenMode = GlobalSetting.VideoFullScreenMode.origin;
        if (Orientation.equals("horizontal")) {
            if (useSize) {
                if (useXFileNameList)
                    ImageParams.width = (int) (layoutParams.width * (pagingSize / XFileNameList.size()));
                else
                    ImageParams.width = (int) (layoutParams.width * pagingSize);
            } else {
                ImageParams.width = (int) (layoutParams.height * imageScaleRateWH);
            }
            ImageParams.height = layoutParams.height;
        } else {
            if (useSize) {
                if (useXFileNameList)
                    ImageParams.height = (int) (layoutParams.height * (pagingSize / XFileNameList.size()));
                else
                    ImageParams.height = (int) (layoutParams.height * pagingSize);
            } else {
                ImageParams.height = (int) (layoutParams.width * imageScaleRateHW);
            }
            ImageParams.width = layoutParams.width;
        }

        // Reset all PictureScrollImageView to their default size and position
        if (useXFileNameList) {
            for (int i = 0; i < ImageList.size(); i++) {
                ImageList.get(i).reScaling(ImageParams.width, ImageParams.height);
            }
        } else {
            if (Image != null) {
                Image.reScaling(ImageParams.width, ImageParams.height);
            }
        }

        // Reset the layout and view
        if (Orientation.equals("horizontal")) {
            Main.controller.fullScreenView.removeView(horizontalScrollView);
            // The scroll view comes back with WRAP_CONTENT params, not the fitted params it had in
            // full screen.
            pictureScrollObject.addView(horizontalScrollView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            horizontalScrollView.invalidate();
        } else {
            Main.controller.fullScreenView.removeView(scrollView);
            pictureScrollObject.addView(scrollView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            scrollView.invalidate();
        }

        // Reset the scroll position to the current page
        if (Orientation.equals("horizontal")) {
            posX = layoutParams.width * currentPage;
            posY = 0;
            horizontalScrollView.scrollTo((int) posX, 0);
        } else {
            posX = 0;
            posY = layoutParams.height * currentPage;
            scrollView.scrollTo(0, (int) posY);
        }
        // Only one delayed reapply here, at 300 ms, where fullScreen queues three.
        handler.sendEmptyMessageDelayed(1, 300);
        DebugMessage.informationLog(DEV, functionName, "end origin");
    }

    /**
     * Applies params to whichever scroll view Orientation selects; the other field may be null, so
     * Orientation must match what parseXml built.
     */
    public void setScrollParams(RelativeLayout.LayoutParams params) {
        if (Orientation.equals("horizontal"))
            horizontalScrollView.setLayoutParams(params);
        else
            scrollView.setLayoutParams(params);
    }

    /**
     * Sizes images from params and the aspect ratios only, whatever useSize and pagingSize say: a
     * horizontal params height of 500 with imageScaleRateWH 4 gives 2000x500.
     */
    public void reScalingImageByParams(RelativeLayout.LayoutParams params) {
        if (Orientation.equals("horizontal")) {
            this.ImageParams.width = (int)(params.height * this.imageScaleRateWH);
            this.ImageParams.height = params.height;
        } else {
            this.ImageParams.height = (int) ((double) params.width * this.imageScaleRateHW);
            this.ImageParams.width = params.width;
        }
        if (useXFileNameList)
            for (int i = 0; i < ImageList.size(); i++)
                ImageList.get(i).reScaling(ImageParams.width , ImageParams.height);
        else {
            if (Image != null) {
                Image.reScaling(ImageParams.width , ImageParams.height);
            }
        }
    }

    /**
     * The offset is currentPage times the params width or height, so page 3 at a width of 700
     * scrolls to 2100; posX/posY are kept for later reapplication by message 1.
     */
    public void scrollviewGoToCurrentPage(RelativeLayout.LayoutParams params) {
        if (Orientation.equals("horizontal")) {
            posX = params.width * currentPage;
            posY = 0;
            horizontalScrollView.scrollTo((int) posX, 0);
        } else {
            posX = 0;
            posY = params.height * currentPage;
            scrollView.scrollTo(0, (int) posY);
        }
    }

    @Override
    protected boolean singleTapAction(MotionEvent e) {
        if (horizontalScrollView != null){
            horizontalScrollPosition = horizontalScrollView.getScrollX();
        }
        if (scrollView != null)
            verticalScrollPosition = scrollView.getScrollY() ;
        if(super.singleTapAction(e) && Config.isPictureScrollDetailEnable)
            showPictureDialog() ;
        return true;
    }

    /**
     * Picks the page that holds the viewport centre: the offset plus half a page is tested against
     * each page span (i*width, (i+1)*width), so width 800 and scrollX 500 give 900, page 1. In
     * full screen the scroll view's own params give the page size.
     */
    void calculateCurrentPage(int x, int y) {
        String functionName ="calculateCurrentPage" ;
        RelativeLayout.LayoutParams params;
        if (videoFullScreenMode == GlobalSetting.VideoFullScreenMode.fullScreenLevelOne) {
            if (Orientation.equals("horizontal"))
                params = (RelativeLayout.LayoutParams) horizontalScrollView.getLayoutParams();
            else
                params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            DebugMessage.informationLog(DEV,functionName," calculateCurrentPage fullScreenLevelOne "+params.width+" "+params.height);
        }
        else
            params = layoutParams;
        int width = params.width;
        int height = params.height;
        if (Orientation.equals("horizontal")) {
            x += width / 2;
            for (int i = 0; i < pagingSize; i++) {
                // Bounds are strict, so a centre exactly on a page edge (scrollX 400 at width 800)
                // matches no page and currentPage keeps its old value, as does a centre past the
                // last page; the loop runs while i < pagingSize, so a pagingSize of 2.5 still
                // tests page 2.
                if ((x > (i * width)) && (x < ((i + 1) * width))) {
                    currentPage = i;
                }
            }
        } else {
            y += height / 2;
            for (int i = 0; i < pagingSize; i++) {
                if ((y > (i * height)) && (y < ((i + 1) * height))) {
                    currentPage = i;
                }
            }
            DebugMessage.informationLog(DEV,functionName,"calculateCurrentPage = "+currentPage);
        }
    }

    /**
     * Uses the same centre test as calculateCurrentPage but also returns the snapped offset: width
     * 800 and x 1300 give a centre of 1700, page 2, return 1600. In vertical mode the snapped y is
     * returned through x, and with no match the input comes back unchanged.
     */
    int calculateScroll(int x, int y) {
        String functionName ="calculateScroll" ;
        DebugMessage.informationLog(DEV,functionName,"calculateScroll "+x +" "+y);
        RelativeLayout.LayoutParams params;
        if (videoFullScreenMode == GlobalSetting.VideoFullScreenMode.fullScreenLevelOne) {
            DebugMessage.informationLog(DEV,functionName," calculateScroll fullScreenLevelOne");
            if (Orientation.equals("horizontal"))
                params = (RelativeLayout.LayoutParams) horizontalScrollView.getLayoutParams();
            else
                params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        }
        else
            params = layoutParams;
        int width = params.width;
        int height = params.height;
        if (Orientation.equals("horizontal")) {
            for (int i = 0; i < pagingSize; i++) {
                if ((width / 2 + x > (i * width)) && (width / 2 + x < ((i + 1) * width))) {
                    x = i * width;
                    currentPage = i;
                }
            }
            DebugMessage.informationLog(DEV,functionName,"calculateScroll = "+currentPage);
        } else {
            for (int i = 0; i < pagingSize; i++) {
                if ((height / 2 + y > (i * height)) && (height / 2 + y < ((i + 1) * height))) {
                    y = i * height;
                    currentPage = i;
                }
            }
            DebugMessage.informationLog(DEV,functionName,"calculateScroll = "+currentPage);
            x = y;
        }
        return x;
    }

    @Override
    public void reScaling(int width, int height) {
        super.reScaling(width, height);
        reScalingImage(width, height);

        if (Orientation.equals("horizontal")) {
            String functionName ="reScaling" ;
            DebugMessage.informationLog(DEV,functionName,horizontalScrollView.getScrollX()+", 0");
            horizontalScrollView.scrollTo(calculateScroll(horizontalScrollView.getScrollX(), 0), 0);
        } else {
            scrollView.scrollTo(0, calculateScroll(0, scrollView.getScrollY()));
        }
        requestLayout();
    }
    /**
     * Content length is layoutParams times pagingSize, split evenly in list mode, or with useSize
     * false the cross size times the aspect ratio; the cross size always equals the layout. A
     * horizontal list of width 600, pagingSize 3 and two files gives 600 * 1.5 = 900 per image.
     */
    public void reScalingImage(int width, int height) {
        String functionName ="reScalingImage" ;
        if (Orientation.equals("horizontal")) {
            if (useSize) {
                if (useXFileNameList)
                    ImageParams.width = (int) (layoutParams.width * (pagingSize / XFileNameList.size()));
                else
                    ImageParams.width = (int) (layoutParams.width * pagingSize);
            } else {
                ImageParams.width = (int) (layoutParams.height * imageScaleRateWH);
            }
            ImageParams.height = layoutParams.height;
        } else {
            if (useSize) {
                if (useXFileNameList)
                    ImageParams.height = (int) (layoutParams.height * (pagingSize / XFileNameList.size()));
                else
                    ImageParams.height = (int) (layoutParams.height * pagingSize);
            } else {
                ImageParams.height = (int) (layoutParams.width * imageScaleRateHW);
            }
            ImageParams.width = layoutParams.width;
        }
        if (useXFileNameList){
            for (int i=0;i<ImageList.size();i++){
                ImageList.get(i).reScaling(ImageParams.width, ImageParams.height);
            }
        }else{
            if (Image!=null)
                Image.reScaling(ImageParams.width, ImageParams.height);
        }

        DebugMessage.informationLog(DEV,functionName,"reScaling Image width="+ImageParams.width+" height="+ImageParams.height);
    }
    /**
     * Does nothing for a null or empty detailPath. Otherwise it first broadcasts TAP_ZOOM with the
     * path, then loads the full bitmap on the calling thread and shows it in an untitled dialog
     * that only a tap on the image closes, which also broadcasts TAP_ZOOM_CLOSE.
     */
    public void showPictureDialog() {
        String functionName = "showPictureDialog";
        DebugMessage.informationLog(DEV, functionName, "showPictureDialog detailPath=" + detailPath);
        if (detailPath != null && !detailPath.equals("")) {
            sendBookSyncMessage("TAP_ZOOM:" + detailPath);
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);

            ImageView imgView = new ImageView(context);
            // The dialog is stored as the image view's tag so that the click listener can reach
            // it.
            imgView.setTag(dialog);
            imgView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((Dialog) v.getTag()).cancel();
                    sendBookSyncMessage("TAP_ZOOM_CLOSE");
                }
            });
            Bitmap b;
            Bitmap bitmap = Main.loader.LoadImage(detailPath);
            // When both detail scales are non-zero the image is resized relative to the object's
            // current size, so detailScaleW 2 with currentWidth 400 gives 800 pixels; otherwise
            // the bitmap is shown at its loaded size.
            if (detailScaleW != 0 && detailScaleH != 0) {
                if (bitmap == null)
                    return;
                b = Bitmap.createScaledBitmap(bitmap, (int) (detailScaleW * currentWidth), (int) (detailScaleH * currentHeight), true);
                bitmap.recycle();
                if (b == null)
                    return;
                imgView.setImageBitmap(b);
            } else {
                if (bitmap == null)
                    return;
                imgView.setImageBitmap(bitmap);
            }
            Window window = dialog.getWindow();
            window.setContentView(imgView);
            dialog.show();
        }
    }

    /**
     * Toggles between origin and fullScreenLevelOne, updates the controller's flag and broadcasts
     * the new mode; any other mode value only sets the double-tap flag, which message 0 clears
     * after 500 ms.
     */
    public void doubleTapEvent(){
        String functionName ="doubleTapEvent" ;
        DebugMessage.functionLog(DEV,functionName);
        isdoubleTapEvent = true ;
        //fullscren flow 1. 如果是原始大小fullScreenLevelOne,switch to origin   2. 如果是origin,switch to full screen
        if (videoFullScreenMode == GlobalSetting.VideoFullScreenMode.origin)  {
            Main.controller.videoFullscreenMode = true ;
            fullScreen();
            sendSynMessage("FULLSCREEN_MODE");
        }
        else if(videoFullScreenMode == GlobalSetting.VideoFullScreenMode.fullScreenLevelOne) {
            Main.controller.videoFullscreenMode = false ;
            origin();
            sendSynMessage("NORMAL_MODE");
        }
        handler.sendEmptyMessageDelayed(0,500);
    }

    /**
     * Handles raw touches on the scrolled content. The outer book scroll view is disabled from
     * down to up so that it does not take the gesture. One finger scrolls the content, and in edit
     * mode a drag moves the object and two fingers zoom it. Returns true only from a zoom move and
     * a suppressed up.
     */
    public boolean touchEventAction(View v, MotionEvent e) {
        String functionName ="touchEventAction" ;
        int action = e.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:Main.ScrollView.setScrollEnable(false) ;
                if (Orientation.equals("horizontal")) {
                    preP = e.getX();
                    downX = e.getX();
                } else {
                    preP = e.getY();
                    downY = e.getY() ;
                }
                downPage = currentPage ;
                start.set(e.getRawX(), e.getRawY());
                lastX = start.x;
                lastY = start.y;
                this.mode = FLIN;   //設定觸控點數為一
                // The view's tag is cast to a map for clickInitial; a tag of any other type throws
                // ClassCastException.
                HashMap<String ,Object> hash = (HashMap<String ,Object>)v.getTag() ;
                clickInitial(hash) ;
                if (GlobalSetting.isEditBook) {
                    // Offsets between raw and view-local coordinates, less the initial margins;
                    // the zoom step subtracts them when it places the object.
                    modifypositionX =  e.getRawX() - e.getX() - iniLeftMargin;
                    modifypositionY = e.getRawY() - e.getY() - iniTopMargin;
                }
                break;
            case MotionEvent.ACTION_UP: Main.ScrollView.setScrollEnable(true) ;
                // Skipped during a double tap so that the move into or out of full screen is not
                // followed by a snap.
                if (isdoubleTapEvent) return true ;
                if (Orientation.equals("horizontal")) {
                    // On release the view jumps straight to the page that holds the centre, and
                    // message 4 broadcasts the result 200 ms later.
                    calculateCurrentPage(horizontalScrollView.getScrollX(), horizontalScrollView.getScrollY());
                    DebugMessage.informationLog(DEV, functionName,"ACTION_UP  "+ currentPage + " scrollTo=" + currentPage * layoutParams.width + "  layoutParams.width=" + layoutParams.width);
                    RelativeLayout.LayoutParams params;
                    if (videoFullScreenMode == GlobalSetting.VideoFullScreenMode.fullScreenLevelOne)
                        params = (RelativeLayout.LayoutParams) horizontalScrollView.getLayoutParams();
                    else
                        params = layoutParams ;

                    horizontalScrollView.scrollTo(currentPage * params.width, 0);
                }
                else {
                    calculateCurrentPage(scrollView.getScrollX(), scrollView.getScrollY());
                    DebugMessage.informationLog(DEV, functionName,"ACTION_UP  "+ currentPage + " scrollTo=" + currentPage * layoutParams.width + "  layoutParams.width=" + layoutParams.width);
                    RelativeLayout.LayoutParams params ;
                    if (videoFullScreenMode == GlobalSetting.VideoFullScreenMode.fullScreenLevelOne)
                        params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                    else
                        params = layoutParams ;
                    scrollView.scrollTo(0, currentPage * params.height);
                }
                handler.sendEmptyMessageDelayed(4, 200);
                this.mode = NONE;
                if (GlobalSetting.isEditBook) {
                    autoFitToBound();
                    iniLeftMargin = layoutParams.leftMargin;
                    iniTopMargin = layoutParams.topMargin;
                    v.clearAnimation();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (GlobalSetting.isEditBook) {
                    oldDist = spacing(e); //兩點之間的距離
                    // Zoom starts only when the fingers are more than 10 pixels apart, which keeps
                    // the later division by oldDist away from tiny distances.
                    if (oldDist > 10f) {
                        this.mode = ZOOM; //偵測到多點觸控 開始進行縮放
                        currentScaleW = scaleW;
                        currentScaleH = scaleH;
                        DebugMessage.informationLog(DEV, functionName, "curr=" + currentScaleW + ", " + currentScaleH);
                        midPoint(oldmid, e); //找出兩點的中心點
                        PointF Outoldmid = new PointF();
                        OuttermidPoint(Outoldmid, e);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a second finger ends both zoom and scroll; the remaining finger does
                // nothing until a new down.
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == FLIN)
                {
                    if (Orientation.equals("horizontal"))
                    {
                        // Scrolls by the change since the previous move event, so a finger going
                        // from x 300 to 260 scrolls 40 pixels right.
                        ScrollX = (int) (ScrollX + (downX - e.getX()));
                        horizontalScrollView.smoothScrollBy((int)(downX - e.getX()), 0);
                        downX = e.getX();
                        if(introductionViewVer3 == null){
                            // Dragging more than 40 pixels past the content edge turns the book
                            // page: left from the last page, right from the first. This local dif
                            // shadows the field of the same name.
                            double dif = preP - e.getX();
                            if (downPage == (pagingSize - 1) && dif > 40) {
                                Main.controller.nextPageWithCustomBehavior();
                            } else if (downPage == 0 && dif < -40) {
                                Main.controller.prevPageWithCustomBehavior();
                            }
                        }
                    }
                    else
                    {
                        ScrollY = (int) (ScrollY + (downY - e.getY()));
                        scrollView.smoothScrollBy(0, (int) (downY - e.getY()));
                        downY = e.getY();
                    }
                }
                else if(mode == DRAG){
                    // An edit-mode drag shifts the margins by the raw delta and stores the
                    // position as fractions of the parent, so a left margin of 200 in a 1000-wide
                    // parent gives scaleX 0.2.
                    int deltaX =(int)(e.getRawX()  - lastX) ;
                    int deltaY =(int)(e.getRawY() - lastY) ;
                    lastX =  e.getRawX() ;
                    lastY = e.getRawY() ;
                    layoutParams.topMargin += deltaY ;
                    layoutParams.leftMargin += deltaX ;
                    iniLeftMargin = layoutParams.leftMargin ;
                    iniTopMargin = layoutParams.topMargin ;
                    scaleX = (double) layoutParams.leftMargin /  parentWidth ;
                    scaleY = (double) layoutParams.topMargin /  parentHeight ;
                    requestLayout();
                }
                else if (mode == ZOOM)
                {
                    DebugMessage.informationLog(DEV, functionName,"ZOOM");
                    float newD = spacing(e);
                    // Scale is the ratio of the current finger spread to the spread at
                    // pointer-down, applied to the sizes saved then, so a spread going from 100 to
                    // 150 makes scaleW 1.5 times its starting value.
                    scale = newD / oldDist;
                    OuttermidPoint(midPoint, e);   //計算在新子座標系的輪廓的中心位置
                    layoutParams.leftMargin = (int)(midPoint.x - oldmid.x*scale - modifypositionX);
                    layoutParams.topMargin = (int)(midPoint.y - oldmid.y*scale - modifypositionY);
                    scaleW = currentScaleW * scale;
                    scaleH = currentScaleH * scale;
                    scaleX = (double) layoutParams.leftMargin /  parentWidth ;
                    scaleY = (double) layoutParams.topMargin /  parentHeight ;
                    reScaling(parentWidth, parentHeight);
                    return true; // indicate event was handled
                }
                break;
        }
        return false;
    }

    @Override
    public void release() {
        String functionName = "release";
        DebugMessage.functionLog(DEV, functionName);
    }

    public void setOutXY(double outX, double outY) {
        this.outX = outX;
        this.outY = outY;
    }
    public void setImageSection(ImageSection imageSection) {
        this.imageSection = imageSection;
    }
    @Override
    public void startSync(String params) {
        String functionName = "startSync";
        DebugMessage.informationLog(DEV, functionName, "params=" + params);
        if(params.indexOf("SCROLLTO:") != -1	)	{
            // The text after SCROLLTO: must hold two numbers separated by a semicolon; fewer parts
            // throw ArrayIndexOutOfBoundsException and values that are not numbers throw
            // NumberFormatException.
            String[] str = params.substring(params.indexOf("SCROLLTO:") + 9, params.length()).split(";");
            double scaleX = Double.parseDouble(str[0]);
            double scaleY = Double.parseDouble(str[1]);
            if (Orientation.equals("horizontal")) {
                int totalWidth=horizontalScrollView.getChildAt(0).getWidth() ;
                int x = (int) (totalWidth * scaleX) ;
                int y = 0 ;
                DebugMessage.informationLog(DEV, functionName,"horizontalScrollView scrollTo "+x+","+y+"  "+pagingSize);
                horizontalScrollView.scrollTo(x, y);
                calculateCurrentPage(x,y);
            } else {

                int totalHeight=scrollView.getChildAt(0).getHeight() ;
                int x = 0 ;
                int y = (int) (totalHeight * scaleY) ;
                DebugMessage.informationLog(DEV, functionName,"scrollView scrollTo "+x+","+y);
                scrollView.scrollTo(x, y);
                calculateCurrentPage(x,y);
            }
        }
        else if(params.equals("FULLSCREEN_MODE"))	{
            videoFullScreenMode = GlobalSetting.VideoFullScreenMode.origin ;
            doubleTapEvent();
        }
        else if(params.equals("NORMAL_MODE"))	{
            videoFullScreenMode = GlobalSetting.VideoFullScreenMode.fullScreenLevelOne ;
            doubleTapEvent();
        }
        else if(params.indexOf("TAP_ZOOM:") != -1) {
            // Everything after TAP_ZOOM: is taken as the path; showPictureDialog then sends
            // TAP_ZOOM again through sendBookSyncMessage.
            detailPath = params.substring(params.indexOf("TAP_ZOOM:") + 9, params.length());
            showPictureDialog();
        }
        else if (params.equals("TAP_ZOOM_CLOSE")) {
            // Closing tolerates a missing dialog, and the reference is dropped after cancel.
            if (dialog != null) {
                dialog.cancel();
                dialog = null;
            }
        }
    }
    /**
     * Sends only when screen sync is enabled and this device is the sender or is observable.
     * Inside an introduction view the message is prefixed with the identifier and a colon;
     * otherwise it is prefixed with the page and identifier, separated by commas.
     */
    public void sendSynMessage(String params) {
        if (Config.screenSynchronousEnable &&( GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) ) {
            if (introductionViewVer3 != null)
                introductionViewVer3.sendBookSyncMessage(identifier + ":" + params);
            else
                Main.controller.sendBookSyncMessage(page + "," + identifier + "," + params);
        }
    }
    @Override
    public String getIdentifier()	{
        return identifier ;
    }
    /**
     * Loads and scales one bitmap off the UI thread for the view held in PImage, which must be set
     * before execute.
     */
    class LoadBitmapTask extends AsyncTask<String, Integer, Bitmap> {
        public PictureObjectImageView PImage ;
        // Do the long-running work in here
        @Override
        protected Bitmap doInBackground(String... params) {
            String functionName = "LoadBitmapTask.doInBackground";
            String path = params[0];
            int w = Integer.valueOf(params[1]);
            int h = Integer.valueOf(params[2]);
            Bitmap bitmap;
            // A failed load leaves the result null, and the view stays empty.
            bitmap = Main.loader.LoadImage(path);
            if (bitmap == null) {
                bitmap = null;
            } else {
                DebugMessage.informationLog(DEV, functionName, "path=" + path);
                if (Orientation.equals("horizontal")) {
                    // The first pass fits the cross axis while keeping the aspect ratio, so a
                    // 1200x400 image with h 300 becomes 900x300; multiplying before dividing keeps
                    // integer precision.
                    bitmap = BitmapOperation.createScaledBitmap(bitmap, bitmap.getWidth() * h / bitmap.getHeight(), h, true);
                } else {
                    bitmap = BitmapOperation.createScaledBitmap(bitmap, w, bitmap.getHeight() * w / bitmap.getWidth(), true);
                }
                // The second pass sets the final size: exactly w by h in list mode, the length w
                // or h times pagingSize in single mode, and a repeat of the aspect-ratio fit when
                // useSize is false.
                if (Orientation.equals("horizontal")) {
                    if (useSize) {
                        if (useXFileNameList)
                            bitmap = BitmapOperation.createScaledBitmap(bitmap, w, h, true);
                        else
                            bitmap = BitmapOperation.createScaledBitmap(bitmap, (int) (w * pagingSize), h, true);
                    } else {
                        bitmap = BitmapOperation.createScaledBitmap(bitmap, bitmap.getWidth() * h / bitmap.getHeight(), h, true);
                    }
                } else {
                    if (useSize) {
                        if (useXFileNameList)
                            bitmap = BitmapOperation.createScaledBitmap(bitmap, w, h, true);
                        else
                            bitmap = BitmapOperation.createScaledBitmap(bitmap, w, (int) (h * pagingSize), true);
                    } else {
                        bitmap = BitmapOperation.createScaledBitmap(bitmap, w, bitmap.getHeight() * w / bitmap.getWidth(), true);
                    }
                }
                if (bitmap == null) {
                    bitmap = null;
                } else {
                    // When a side exceeds 2048 the bitmap is scaled so that its longer side is
                    // 2000 with proportions kept, so 3000x1000 becomes 2000x666.
                    if (bitmap.getWidth() > 2048 || bitmap.getHeight() > 2048) {
                        Bitmap b;
                        if (bitmap.getWidth() > bitmap.getHeight()) {
                            b = Bitmap.createScaledBitmap(bitmap, 2000, (int) (2000
                                    * ((double) bitmap.getHeight()
                                    / bitmap.getWidth())), true);
                        } else {
                            b = Bitmap.createScaledBitmap(bitmap, (int) (2000 * ((double) bitmap
                                    .getWidth() / bitmap.getHeight())), 2000, true);
                        }
                        bitmap.recycle();
                        bitmap = b;
                    }
                    DebugMessage.informationLog(DEV, functionName, "LoadImage bitmap.getWidth()=" + bitmap.getWidth() + " bitmap.getHeight()=" + bitmap.getHeight());
                }
            }
            return bitmap;
        }

        // This is called each time you call publishProgress()
        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        // This is called when doInBackground() is finished
        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread. A null bitmap leaves the view empty. Sizes are recomputed
            // after each load because the loaded bitmap changed ImageParams.
            if (result != null) {
                // With several images, the last task to finish sets ImageParams and the aspect
                // ratios used when useSize is false.
                takeImageSize(PImage, result);
                PImage.setImage(result);
                reScalingImage(currentWidth,currentHeight) ;
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onCancelled() {

        }

    }

    @Override
    public void startAction() {
        MoveToEnd();
    }

    @Override
    public void stopAction() {

    }

}
