/*
 * Shows one picture in a cell of an interactive board and lets the user move, swap, pinch-zoom and
 * turn it. Pictures come from saved attributes through loadObject, or from a chosen file through
 * addPicture. In both cases a worker thread decodes the bitmap and posts it to
 * progressDialogHandler, which sizes the picture to cover the cell and records its board position
 * in the attribute dictionary. GestureDetector turns a tap into the type selector and a long press
 * into a drag. A drag moves a translucent screenshot over the parent board, and releasing it on a
 * sibling swaps the two cells through prepareSwitchInteractiveObject, then
 * doSwitchInteractiveObject, then releaseObject. initial must run before any touch or drawing,
 * since those paths read the parent board it sets.
 */
package jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import jalsanor.hamastars.ebook.GoEzB.BoardStyle.InteractiveBoardStyle;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.InteractiveBoardStyleObject;
import jalsanor.hamastars.ebook.GoEzB.View.InteractiveObjectTypeSelectionView;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.ImageScrollObjectPickerView;

/**
 * Each instance is one cell of a parent board. Its layout params must be FrameLayout.LayoutParams,
 * since the touch code casts them so, and sibling cells are reached through the parent's
 * embeddedObjectList.
 */
public class EmbeddedObject extends FrameLayout implements GestureDetector.OnGestureListener,UserCreateObject{

    //Public Parameters
    public int indexOfParentBoard;
    /**
     * initial replaces this with the rectangle the board style lists for this slot; the
     * two-element array made in the constructor only serves until then.
     */
    public int[] sizeAndLocation;
    /**
     * Half-transparent red overlay, hidden by default. A dragging sibling shows it while the
     * finger is over this cell, to mark the swap target.
     */
    public RelativeLayout maskFrame;
    /**
     * Holds a copy of the partner cell's bitmap between prepareSwitchInteractiveObject and
     * doSwitchInteractiveObject. Only the first entry is read, and releaseObject empties the list.
     */
    public List<Bitmap> switchedPictureList;
    /**
     * Child layout whose background drawable is the shown picture. Its own margins, size and
     * rotation place the picture inside the cell, and the first method that needs it creates it.
     */
    public RelativeLayout pictureObject;

    //Private Parameters
    //Interactive Type
    private enum InteractiveType{
        /**
         * Only none, picture and scroll are set by the code here; none turns off long-press
         * dragging and pinching.
         */
        none,picture,scroll,slideShow,rotation
    }

    private Context _context=null;
    private EmbeddedObject embeddedObject=null;
    private ProgressBar progressCircle=null;
    private GestureDetector gestureDetector;
    private HashMap<String,Object> attributeDictionary=null;
    /**
     * Set by initial. Every touch path and the picture drawing read it, so they need initial to
     * have run first.
     */
    private InteractiveBoardStyleObject parentInteractiveBoardStyleObject=null;

    public InteractiveType currentInteractiveType=InteractiveType.none;

    /**
     * These two flags choose what ACTION_MOVE does. A long press sets isDrag, a second finger sets
     * isZoom, and lifting a finger clears them.
     */
    private boolean isDrag=false;
    private boolean isZoom=false;

    /**
     * Pinch snapshot taken at ACTION_POINTER_DOWN: the finger midpoint, its offset from the
     * picture's top-left and the picture size. The drag start is kept separately, in raw screen
     * coordinates.
     */
    private int[] originalRelativeMiddlePoint;
    private int[] originalRelativeMiddlePointMargin;
    private int[] originalInteractiveObjectSize;
    private int[] originalInteractiveObjectDragPoint;

    /**
     * Finger spacing and picture rotation at pinch start; the live scale ratio is the current
     * spacing divided by this first spacing.
     */
    private float originalDistanceOfPoints=0.0f;
    private float originalInteractiveObjectAngle=0.0f;
    private float interactiveObjectScaleRatio=1.0f;

    //双指旋转角度参数
    private double currentAngleOfPoints=0.0;
    /**
     * Finger angle at pinch start. angleDiff is the turn since then, kept in 0 to 360 by adding
     * 360 before the remainder: moving from 350 to 10 gives 20.
     */
    private double originalPointsAngle=0.0;
    private double angleDiff=0.0;

    //Methods
    public EmbeddedObject(Context context){
        super(context);

        _context=context;
        // Kept so the anonymous runnables and the handler can reach this cell.
        embeddedObject=this;

        indexOfParentBoard=0;
        sizeAndLocation=new int[2];
        // This view is its own gesture listener, and onTouchEvent passes every event on to the
        // detector.
        gestureDetector=new GestureDetector(context,this);
        originalRelativeMiddlePoint=new int[2];
        originalRelativeMiddlePointMargin=new int[2];
        originalInteractiveObjectSize=new int[2];
        originalInteractiveObjectDragPoint=new int[2];

        switchedPictureList=new ArrayList<Bitmap>();

        maskFrame=new RelativeLayout(context);
        maskFrame.setBackgroundColor(Color.RED);
        maskFrame.setAlpha(0.5f);
        maskFrame.setVisibility(GONE);
        // Added first, so later children draw above it; ACTION_MOVE calls bringToFront to lift it
        // over the picture.
        addView(maskFrame,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        
        setBackgroundColor(Color.BLUE);
    }

    /**
     * Looks up the board style by the parent's StyleID and takes the rectangle at this slot's
     * index. The parent's attributes must hold StyleID, and the style must list a rectangle for
     * that index.
     */
    public void initial(int indexOfParentBoard,InteractiveBoardStyleObject parentInteractiveBoardStyleObject){
        sizeAndLocation=InteractiveBoardStyle.getSelf().styleInfo.get(parentInteractiveBoardStyleObject.getAttribute().get("StyleID").toString()).rectList.get(indexOfParentBoard);
        this.parentInteractiveBoardStyleObject=parentInteractiveBoardStyleObject;
        this.indexOfParentBoard=indexOfParentBoard;
    }

    /**
     * Handles only the picture formatter type; any other FormatterType leaves the cell unchanged,
     * and so does a missing file. The picture is read from the resource folder under FileNameList,
     * and its saved Rotation is applied at once. The decoded bitmap reaches the UI thread as a
     * DRAWPICTURE message.
     */
    public void loadObject(){
        if(attributeDictionary.get("FormatterType").toString().equals("Hamastar.AddIns.Whiteboard.InteractiveBoardStyle.PictureObjectFormatter")){
            currentInteractiveType=InteractiveType.picture;
            final File pictureFile=new File(Config.getTargetDirectoryPath()+ java.io.File.separator+Config.ResourceDirectoryPath+java.io.File.separator +attributeDictionary.get("FileNameList").toString());

            if(pictureFile.exists()){
                if(pictureObject==null){
                    pictureObject=new RelativeLayout(_context);
                    addView(pictureObject);
                }

                pictureObject.setRotation(Float.parseFloat(attributeDictionary.get("Rotation").toString()));

                // Decoding runs off the UI thread; only the handler touches the view.
                new Thread(new Runnable() {
                    public void run() {
                        Bitmap bitmap=BitmapOperation.getBitMap(pictureFile.getAbsolutePath());

                        Message msg=new Message();
                        msg.obj= bitmap;
                        msg.what=MESSAGE.DRAWPICTURE;
                        progressDialogHandler.sendMessage(msg);
                    }
                }).start();
            }
        }
    }

    /**
     * Clears the previous content, copies the chosen file into the resource folder under a fresh
     * name, registers that name with AddToXML and shows the picture. All of this runs on a worker
     * thread, with a spinner shown meanwhile.
     */
    public void addPicture(final String filePath){

        // releaseObject runs before the type becomes picture, so an old picture is recycled only
        // if the previous type was not picture.
        releaseObject();
        currentInteractiveType=InteractiveType.picture;

        final File pictureFile=new File(filePath);
        if(pictureFile.exists()){
            if(pictureObject==null){
                pictureObject=new RelativeLayout(_context);
                addView(pictureObject);
            }            

            new Thread(new Runnable() {
                public void run() {
                    //显示转圈圈
                    progressDialogHandler.sendEmptyMessage(MESSAGE.SHOWCIRCLE);

                    String savedPictureFolder = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator;
                    // The copy is named after the current slice plus a random UUID, so repeated
                    // adds of the same source never overwrite each other. The .dat extension is
                    // fixed whatever the source format.
                    String savedPictureFile = savedPictureFolder + Main.controller.CurrentSlice + "_" + UUID.randomUUID().toString() + ".dat";
                    FileOperation.copyFile(filePath, savedPictureFile);
                    Bitmap bitmap=BitmapOperation.getBitMap(savedPictureFile);

                    // The bitmap is shrunk to the cell size only when both sides exceed the cell.
                    // For example, an 800x300 image in a 400x400 cell is kept as it is, since its
                    // height fits.
                    if(bitmap.getWidth()>embeddedObject.getLayoutParams().width&&bitmap.getHeight()>embeddedObject.getLayoutParams().height)
                        bitmap=BitmapOperation.zoomBitmap(bitmap,embeddedObject.getLayoutParams().width,embeddedObject.getLayoutParams().height);

                    // Only the bare file name, without the folder, is passed on.
                    AddToXML.getSelf().addPicture(savedPictureFile.substring(savedPictureFile.lastIndexOf(File.separator)+1), embeddedObject, parentInteractiveBoardStyleObject);

                    // All three messages go to the same handler in the order sent, so the spinner
                    // is hidden only after the picture is drawn.
                    Message msg=new Message();
                    msg.obj= bitmap;
                    msg.what=MESSAGE.DRAWPICTURE;
                    progressDialogHandler.sendMessage(msg);

                    //取消转圈圈
                    progressDialogHandler.sendEmptyMessage(MESSAGE.HIDECIRCLE);
                }
            }).start();
        }
    }

    /**
     * Copies every chosen file into the resource folder and hands the saved paths to the
     * controller. It then asks for the display method in a dialog whose OK button calls the
     * picker's callOK. A null or empty list only sets the type and releases the old content.
     */
    public void addScrollPicture(final String[] filePathList){

        // Here the type is set before releaseObject, so a picture still attached to pictureObject
        // is recycled and removed.
        currentInteractiveType=InteractiveType.scroll;
        releaseObject();

        if(filePathList!=null&&filePathList.length!=0){
            String savedPictureFolder=Config.getTargetDirectoryPath()+ File.separator+Config.ResourceDirectoryPath+File.separator;
            String[] savedPictureFileList=new String[filePathList.length];

            //复制档案
            for(int i=0;i<filePathList.length;++i){
                String fileName=new File(filePathList[i]).getName();
                // The copy keeps the source base name with its extension replaced, for example
                // a.png becomes a.dat; a name already saved gets a unique suffix.
                fileName=fileName.substring(0,fileName.lastIndexOf("."))+".dat";
                if(new File(savedPictureFolder+fileName).exists())
                    fileName=fileName.substring(0,fileName.lastIndexOf("."))+"_"+UUID.randomUUID().toString()+".dat";
                FileOperation.copyFile(filePathList[i],savedPictureFolder+fileName);
                savedPictureFileList[i]=savedPictureFolder+fileName;
            }

            Main.controller.addExternalPictureScrollObject(savedPictureFileList);

            AlertDialog.Builder builder=new AlertDialog.Builder(_context);
            builder.setTitle(Utility.getString("displayMethod", "呈現方式"));

            final ImageScrollObjectPickerView imageScrollObjectPickerView=new ImageScrollObjectPickerView(_context,savedPictureFileList.length);
            builder.setView(imageScrollObjectPickerView);

            builder.setPositiveButton(Utility.getString("okMsg","確定"),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    imageScrollObjectPickerView.callOK();
                }
            });

            builder.show();
        }
    }

    /**
     * Lets the click machinery run but reports the click as not handled; onTouchEvent calls this
     * on every ACTION_UP.
     */
    @Override
    public boolean performClick(){
        super.performClick();
        return false;
    }

    @Override
    public boolean onDown(android.view.MotionEvent motionEvent) {
        return true;
    }

    @Override
    public void onShowPress(android.view.MotionEvent motionEvent) {
        return;
    }

    @Override
    public boolean onFling(android.view.MotionEvent motionEvent1, android.view.MotionEvent motionEvent2, float v, float v2) {
        return false;
    }

    //点击时显示互动物件类型选择
    @Override
    public boolean onSingleTapUp(android.view.MotionEvent motionEvent) {
        // Only one selection view exists at a time, stored on the controller; a tap while one is
        // open does nothing.
        if(Main.controller.goezbController.interactiveObjectTypeSelectionView == null){

            Main.controller.goezbController.interactiveObjectTypeSelectionView=new InteractiveObjectTypeSelectionView(_context,embeddedObject);
            Main.mainLayout.addView(Main.controller.goezbController.interactiveObjectTypeSelectionView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        return false;
    }

    @Override
    public boolean onScroll(android.view.MotionEvent motionEvent1, android.view.MotionEvent motionEvent2, float v, float v2) {
        return false;
    }

    //长按开始拖动
    @Override
    public void onLongPress(android.view.MotionEvent motionEvent) {

        // An empty cell cannot be dragged.
        if(currentInteractiveType.equals(InteractiveType.none))
            return;

        isDrag=true;
        isZoom=false;

        // Raw screen coordinates are stored because the cell itself stays put during the drag;
        // only the ghost moves.
        originalInteractiveObjectDragPoint[0]=(int)motionEvent.getRawX();
        originalInteractiveObjectDragPoint[1]=(int)motionEvent.getRawY();

        // The translucent ghost is shared by all cells of the board and created once. On later
        // long presses, the previous screenshot bitmap is recycled before a new one replaces it.
        if(parentInteractiveBoardStyleObject.alphaDraggedInteractiveObject==null){
            parentInteractiveBoardStyleObject.alphaDraggedInteractiveObject=new RelativeLayout(_context);
            parentInteractiveBoardStyleObject.alphaDraggedInteractiveObject.setAlpha(0.6f);
            parentInteractiveBoardStyleObject.addView(parentInteractiveBoardStyleObject.alphaDraggedInteractiveObject);
        }
        else{
            if(parentInteractiveBoardStyleObject.alphaDraggedInteractiveObject.getBackground()!=null&&((BitmapDrawable)parentInteractiveBoardStyleObject.alphaDraggedInteractiveObject.getBackground()).getBitmap()!=null)
                ((BitmapDrawable)parentInteractiveBoardStyleObject.alphaDraggedInteractiveObject.getBackground()).getBitmap().recycle();
        }

        // The ghost starts exactly over this cell, with the cell's size and margins.
        FrameLayout.LayoutParams alphaDraggedInteractiveObjectParams=new FrameLayout.LayoutParams(getLayoutParams().width,getLayoutParams().height);
        alphaDraggedInteractiveObjectParams.leftMargin=((FrameLayout.LayoutParams) getLayoutParams()).leftMargin;
        alphaDraggedInteractiveObjectParams.topMargin=((FrameLayout.LayoutParams) getLayoutParams()).topMargin;

        parentInteractiveBoardStyleObject.alphaDraggedInteractiveObject.setLayoutParams(alphaDraggedInteractiveObjectParams);//調整draggedInteractiveObject的位址跟大小
        parentInteractiveBoardStyleObject.alphaDraggedInteractiveObject.setBackground(new BitmapDrawable(null, Utility.getScreenshot(this,null,Bitmap.Config.RGB_565))); //調整拖動圖片
        parentInteractiveBoardStyleObject.alphaDraggedInteractiveObject.setVisibility(VISIBLE);

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Masking the action lets ACTION_POINTER_DOWN and ACTION_POINTER_UP match for any pointer
        // index.
        switch(event.getAction()&MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_UP:{
                if(isDrag){//拖动放开时与其它物件交换
                    // The drop point is the finger position in this cell plus the cell's margins,
                    // which gives the parent board's coordinates. A sibling whose margin box
                    // contains it, edges included, becomes the partner. For example, own
                    // leftMargin 50 and getX 230 give 280, inside a sibling at leftMargin 250 with
                    // width 200.
                    for(int i=0;i<parentInteractiveBoardStyleObject.embeddedObjectList.size();++i){
                        //跳过自身碰撞检查
                        if(this.equals(parentInteractiveBoardStyleObject.embeddedObjectList.get(i)))
                            continue;

                        FrameLayout.LayoutParams paramOfCurrentEmbeddedObject=(FrameLayout.LayoutParams)parentInteractiveBoardStyleObject.embeddedObjectList.get(i).getLayoutParams();
                        if(
                                //互动物件 y 轴范围判断
                                        (paramOfCurrentEmbeddedObject.topMargin<=event.getY()+((FrameLayout.LayoutParams)getLayoutParams()).topMargin && event.getY()+((FrameLayout.LayoutParams)getLayoutParams()).topMargin<=paramOfCurrentEmbeddedObject.topMargin+paramOfCurrentEmbeddedObject.height)
                                        &&
                                        //互动物件 x 轴范围判断
                                        (paramOfCurrentEmbeddedObject.leftMargin<=event.getX()+((FrameLayout.LayoutParams)getLayoutParams()).leftMargin && event.getX()+((FrameLayout.LayoutParams)getLayoutParams()).leftMargin<=paramOfCurrentEmbeddedObject.leftMargin+paramOfCurrentEmbeddedObject.width)
                                ){

                            //碰到其它物件，交换内容
                            prepareSwitchInteractiveObject(parentInteractiveBoardStyleObject.embeddedObjectList.get(i));
                            parentInteractiveBoardStyleObject.embeddedObjectList.get(i).prepareSwitchInteractiveObject(embeddedObject);

                            // Both cells copy each other's bitmap before either replaces its own,
                            // so neither copy is taken from a picture already swapped.
                            doSwitchInteractiveObject(parentInteractiveBoardStyleObject.embeddedObjectList.get(i));
                            parentInteractiveBoardStyleObject.embeddedObjectList.get(i).doSwitchInteractiveObject(embeddedObject);

                            // The saved note follows the swap: each picture takes its file and turn to the other
                            // slot, where it shows centred as prepareSwitchInteractiveObject placed it, so its
                            // position is worked out again on loading (WidthRatioToBoard 0).
                            EmbeddedObject other=parentInteractiveBoardStyleObject.embeddedObjectList.get(i);
                            if(attributeDictionary!=null&&other.attributeDictionary!=null){
                                // put returns the old value, so each key is traded in one step.
                                // With FileNameList a.dat here and b.dat there, this cell gets
                                // b.dat and the other gets a.dat.
                                for(String key:new String[]{"FileNameList","Rotation"})
                                    other.attributeDictionary.put(key,attributeDictionary.put(key,other.attributeDictionary.get(key)));
                                attributeDictionary.put("WidthRatioToBoard","0");
                                other.attributeDictionary.put("WidthRatioToBoard","0");
                                // The views' rotations are traded too, matching the Rotation
                                // values just swapped.
                                float rotation=pictureObject.getRotation();
                                pictureObject.setRotation(other.pictureObject.getRotation());
                                other.pictureObject.setRotation(rotation);
                            }
                            else if(attributeDictionary!=null){
                                // A move to an empty slot takes the picture's note entry along: its identifier
                                // trades places with the empty slot's in the board's list, and the page's object
                                // list holds the slot that now shows it.
                                String[] ids=parentInteractiveBoardStyleObject.getAttribute().get("EmbeddedObjectIDList").toString().split(",");
                                // Slot indices index this comma-split list directly, so it needs
                                // an entry for both slots.
                                ids[indexOfParentBoard]=ids[other.indexOfParentBoard];
                                ids[other.indexOfParentBoard]=attributeDictionary.get("Identifier").toString();
                                parentInteractiveBoardStyleObject.getAttribute().put("EmbeddedObjectIDList",TextUtils.join(",",ids));
                                List<UserCreateObject> objects=parentInteractiveBoardStyleObject.imageSection.userCreateObjectList;
                                objects.set(objects.indexOf(this),other);
                                // The dictionary object itself moves. The other cell now answers
                                // getIdentifier with the moved picture's identifier, and this cell
                                // is left with no dictionary.
                                other.attributeDictionary=attributeDictionary;
                                attributeDictionary=null;
                                other.attributeDictionary.put("WidthRatioToBoard","0");
                                other.pictureObject.setRotation(pictureObject.getRotation());
                            }

                            // Types are traded before releaseObject, so a cell now empty recycles
                            // and drops its old picture view, while a cell now showing a picture
                            // keeps it. Both cells lose their copy lists.
                            InteractiveType tmpInteractiveType=currentInteractiveType;
                            currentInteractiveType=parentInteractiveBoardStyleObject.embeddedObjectList.get(i).currentInteractiveType;
                            parentInteractiveBoardStyleObject.embeddedObjectList.get(i).currentInteractiveType=tmpInteractiveType;

                            releaseObject();
                            parentInteractiveBoardStyleObject.embeddedObjectList.get(i).releaseObject();

                            // Only the first matching sibling takes part in a swap.
                            break;
                        }
                    }
                }

                // Lifting the finger ends both modes whether or not a swap happened.
                isZoom=false;
                stopDrag();
                performClick();

                break;
            }//MotionEvent.ACTION_UP

            case MotionEvent.ACTION_MOVE:{

                // The ghost follows the finger by the raw distance moved since the long press,
                // starting from this cell's margins. A cell at leftMargin 50 pressed at rawX 300,
                // with the finger now at rawX 340, puts the ghost at 90.
                if(isDrag){
                //拖动
                FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(parentInteractiveBoardStyleObject.alphaDraggedInteractiveObject.getLayoutParams().width,parentInteractiveBoardStyleObject.alphaDraggedInteractiveObject.getLayoutParams().height);
                params.leftMargin= (int) (((FrameLayout.LayoutParams)getLayoutParams()).leftMargin+ event.getRawX()-originalInteractiveObjectDragPoint[0]);
                params.topMargin= (int) (((FrameLayout.LayoutParams)getLayoutParams()).topMargin+ event.getRawY()-originalInteractiveObjectDragPoint[1]);
                params.rightMargin=-2147483647;
                params.bottomMargin=-2147483647;

                parentInteractiveBoardStyleObject.alphaDraggedInteractiveObject.setLayoutParams(params);

                //标示拖到的物件
                for(int i=0;i<parentInteractiveBoardStyleObject.embeddedObjectList.size();++i){

                    //跳过自身碰撞检查
                    if(this.equals(parentInteractiveBoardStyleObject.embeddedObjectList.get(i)))
                        continue;

                    parentInteractiveBoardStyleObject.embeddedObjectList.get(i).maskFrame.setVisibility(GONE);
                    FrameLayout.LayoutParams paramOfCurrentEmbeddedObject=(FrameLayout.LayoutParams)parentInteractiveBoardStyleObject.embeddedObjectList.get(i).getLayoutParams();
                    if(
                                    (paramOfCurrentEmbeddedObject.topMargin<=event.getY()+((FrameLayout.LayoutParams)getLayoutParams()).topMargin && event.getY()+((FrameLayout.LayoutParams)getLayoutParams()).topMargin<=paramOfCurrentEmbeddedObject.topMargin+paramOfCurrentEmbeddedObject.height)
                                    &&
                                    (paramOfCurrentEmbeddedObject.leftMargin<=event.getX()+((FrameLayout.LayoutParams)getLayoutParams()).leftMargin && event.getX()+((FrameLayout.LayoutParams)getLayoutParams()).leftMargin<=paramOfCurrentEmbeddedObject.leftMargin+paramOfCurrentEmbeddedObject.width)
                            ){
                        parentInteractiveBoardStyleObject.embeddedObjectList.get(i).maskFrame.setVisibility(VISIBLE);
                        parentInteractiveBoardStyleObject.embeddedObjectList.get(i).maskFrame.bringToFront();
                        break;
                    }

                }

            }//fi isDrag
            else if(isZoom&&event.getPointerCount()==2){
                //当前两根手指的角度
                currentAngleOfPoints=Utility.getAngle(new android.graphics.Point((int)event.getX(0),(int)event.getY(0)),new android.graphics.Point((int)event.getX(1),(int)event.getY(1)));
                //角度差
                angleDiff=(currentAngleOfPoints-originalPointsAngle+360.0)%360.0;
                //缩放比例
                interactiveObjectScaleRatio=(float)Utility.getDistance(event.getX(0),event.getY(0),event.getX(1),event.getY(1))/originalDistanceOfPoints;
                // The pinch scale is the current finger spacing over the spacing at pinch start.
                // Spacing growing from 100 to 150 pixels gives 1.5, so a 200x100 picture becomes
                // 300x150.
                int newInteractiveObjectWidth=(int) (originalInteractiveObjectSize[0]*interactiveObjectScaleRatio);
                int newInteractiveObjectHeight=(int) (originalInteractiveObjectSize[1]*interactiveObjectScaleRatio);

                FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(newInteractiveObjectWidth,newInteractiveObjectHeight);
                // The picture's offset from the finger midpoint is scaled by the same ratio, so
                // the point under the midpoint stays under it. A start offset of 40,20 at ratio
                // 1.5, with a new midpoint of 120,80, gives margins 60,50.
                params.leftMargin=(int) ((event.getX(0)+event.getX(1))/2-this.originalRelativeMiddlePointMargin[0]*interactiveObjectScaleRatio);
                params.topMargin=(int) ((event.getY(0)+event.getY(1))/2-this.originalRelativeMiddlePointMargin[1]*interactiveObjectScaleRatio);
                params.rightMargin=-2147483647;
                params.bottomMargin=-2147483647;

                // Only a picture cell is resized or turned; for other types only the angle and
                // ratio are tracked.
                if(currentInteractiveType.equals(InteractiveType.picture)){
                    pictureObject.setLayoutParams(params);
                    // The new rotation is the start rotation plus the turn since pinch start,
                    // brought into 0 to 360: starting at 30 with angleDiff 20 gives 50.
                    pictureObject.setRotation((originalInteractiveObjectAngle+(float)angleDiff+360)%360);

                    // Board coordinates in the attributes are screen positions multiplied by the
                    // parent's current size over InitialTargetSize. The DRAWPICTURE handler
                    // divides by the same ratio when it places a saved picture.
                    float widthRatio=parentInteractiveBoardStyleObject.parentWidth/Float.parseFloat(parentInteractiveBoardStyleObject.getAttribute().get("InitialTargetSize.Width").toString());
                    float heightRatio=parentInteractiveBoardStyleObject.parentHeight/Float.parseFloat(parentInteractiveBoardStyleObject.getAttribute().get("InitialTargetSize.Height").toString());

                    // The attributes are rewritten on each move event while a picture is pinched,
                    // so the dictionary must already be set.
                    attributeDictionary.put("Rotation",pictureObject.getRotation());
                    attributeDictionary.put("InBoardX",(((FrameLayout.LayoutParams) getLayoutParams()).leftMargin+ params.leftMargin)*widthRatio);
                    attributeDictionary.put("InBoardY",(((FrameLayout.LayoutParams) getLayoutParams()).topMargin+ params.topMargin)*heightRatio);
                }
            }

                break;
            }//MotionEvent.ACTION_MOVE

            case MotionEvent.ACTION_POINTER_DOWN:{
                //记录双指初始距离与角度
                stopDrag();

                if(currentInteractiveType.equals(InteractiveType.none))
                    break;

                if(isDrag)
                    break;

                isZoom=true;

                originalDistanceOfPoints=(float)Utility.getDistance(event.getX(0),event.getY(0),event.getX(1),event.getY(1));

                originalRelativeMiddlePoint[0]=(int) ((event.getX(0)+event.getX(1))/2);
                originalRelativeMiddlePoint[1]=(int) ((event.getY(0)+event.getY(1))/2);

                // For a non-picture type, the old size and offset are kept; only the distance,
                // midpoint and angle are refreshed.
                if(currentInteractiveType.equals(InteractiveType.picture)){
                    originalInteractiveObjectSize[0]=pictureObject.getLayoutParams().width;
                    originalInteractiveObjectSize[1]=pictureObject.getLayoutParams().height;

                    // Offset of the finger midpoint from the picture's top-left inside the cell,
                    // used to keep the picture anchored under the fingers.
                    originalRelativeMiddlePointMargin[0]=originalRelativeMiddlePoint[0]-((FrameLayout.LayoutParams)pictureObject.getLayoutParams()).leftMargin;
                    originalRelativeMiddlePointMargin[1]=originalRelativeMiddlePoint[1]-((FrameLayout.LayoutParams)pictureObject.getLayoutParams()).topMargin;

                    originalInteractiveObjectAngle=pictureObject.getRotation();
                }

                //当前两根手指的角度
                currentAngleOfPoints=Utility.getAngle(new android.graphics.Point((int)event.getX(0),(int)event.getY(0)),new android.graphics.Point((int)event.getX(1),(int)event.getY(1)));
                // Resetting the base angle and angleDiff makes each pinch start from no turn.
                originalPointsAngle=currentAngleOfPoints;
                angleDiff=0.0;

                break;
            }

            case MotionEvent.ACTION_POINTER_UP:{
                // Lifting either of two fingers stops the pinch, and the remaining finger does not
                // resume dragging.
                isZoom=false;
                stopDrag();
                break;
            }

            default:{

                break;
            }
        }//switch


        // Every event also goes to the gesture detector, whatever the switch did, and the
        // detector's result is this view's answer.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Hides the mask on every cell of the board, this one included, and hides the ghost. With no
     * drag running it changes nothing, so the pointer and up cases may call it freely.
     */
    private void stopDrag(){
        if(isDrag) {

            for(int i = 0; i< parentInteractiveBoardStyleObject.embeddedObjectList.size(); ++i)
                parentInteractiveBoardStyleObject.embeddedObjectList.get(i).maskFrame.setVisibility(GONE);
            //隐藏拖动的半透明图
            parentInteractiveBoardStyleObject.alphaDraggedInteractiveObject.setVisibility(GONE);

            isDrag=false;
        }
    }

    /**
     * Copies the partner's shown bitmap and sizes this cell's picture view to cover the cell with
     * it, centred, but does not show it yet; non-picture partners are ignored. A 400x100 bitmap in
     * a 200x100 cell scales by max(0.5, 1.0) = 1.0, giving a 400x100 view at leftMargin -100.
     */
    public void prepareSwitchInteractiveObject(EmbeddedObject targetObject){
        if(targetObject.currentInteractiveType.equals(InteractiveType.picture)){
            Bitmap sourceBitmap=((BitmapDrawable)targetObject.pictureObject.getBackground()).getBitmap();
            // The copy keeps the picture alive after a cell left empty by the swap recycles its
            // original bitmap in releaseObject.
            Bitmap targetBitmap=sourceBitmap.copy(sourceBitmap.getConfig(),false);

            if(pictureObject==null){
                pictureObject=new RelativeLayout(_context);
                addView(pictureObject);
            }
            //缩放比例
            float widthRequiredResizeRatio=(float)this.getLayoutParams().width/targetBitmap.getWidth();
            float heightRequiredResizeRatio=(float)this.getLayoutParams().height/targetBitmap.getHeight();
            float maxReqiredResizeRatio=Math.max(widthRequiredResizeRatio,heightRequiredResizeRatio);

            FrameLayout.LayoutParams params=new FrameLayout.LayoutParams((int)(targetBitmap.getWidth()*maxReqiredResizeRatio),(int)(targetBitmap.getHeight()*maxReqiredResizeRatio));
            //置中
            params.leftMargin=(this.getLayoutParams().width-params.width)/2;
            params.topMargin=(this.getLayoutParams().height-params.height)/2;

            params.rightMargin=-2147483647;
            params.bottomMargin=-2147483647;

            pictureObject.setLayoutParams(params);

            switchedPictureList.add(targetBitmap);
        }

    }

    /**
     * Shows the bitmap copied by prepareSwitchInteractiveObject. That call must have run first
     * with the same partner, since it creates the picture view and fills the list.
     */
    public void doSwitchInteractiveObject(EmbeddedObject targetObject){
        if(targetObject.currentInteractiveType.equals(InteractiveType.picture))
            pictureObject.setBackground(new BitmapDrawable(null,switchedPictureList.get(0)));
    }

    /**
     * Drops the picture view and recycles its bitmap only when the type is no longer picture, so a
     * cell still showing a picture keeps it. The switch copy list is cleared in every case.
     */
    public void releaseObject(){
        if(!currentInteractiveType.equals(InteractiveType.picture)&&pictureObject!=null&&pictureObject.getBackground()!=null&&((BitmapDrawable)pictureObject.getBackground()).getBitmap()!=null){
            ((BitmapDrawable)pictureObject.getBackground()).getBitmap().recycle();
            removeView(pictureObject);

            pictureObject=null;
        }

        switchedPictureList.clear();

    }

    /**
     * Sets the type to none before calling releaseObject, so a shown picture gets recycled; the
     * copy list is nulled only after releaseObject has cleared it. Afterwards the cell cannot be
     * used again, since the touch and drawing paths read the nulled fields.
     */
    public void release(){
        _context=null;
        progressCircle=null;

        parentInteractiveBoardStyleObject=null;

        maskFrame=null;
        sizeAndLocation=null;

        gestureDetector=null;

        originalRelativeMiddlePoint=null;
        originalRelativeMiddlePointMargin=null;
        originalInteractiveObjectSize=null;

        originalInteractiveObjectDragPoint=null;

        currentInteractiveType=InteractiveType.none;

        releaseObject();

        switchedPictureList=null;
        pictureObject=null;

        removeAllViews();
    }

    /**
     * Built on the thread that creates the view, so its messages run there. The worker threads of
     * loadObject and addPicture reach the view only through it.
     */
    private Handler progressDialogHandler=(new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {

            switch(msg.what){
                case MESSAGE.SHOWCIRCLE:{
                    if(progressCircle == null){
                        // The spinner is created on first use and reused afterwards.
                        progressCircle=new ProgressBar(_context,null,android.R.attr.progressBarStyleInverse);
                        embeddedObject.addView(progressCircle);
                    }

                    progressCircle.setVisibility(VISIBLE);

                    break;
                }

                case MESSAGE.HIDECIRCLE:{
                    progressCircle.setVisibility(GONE);
                    break;
                }

                case MESSAGE.DRAWPICTURE:{
                    Bitmap bitmap=(Bitmap)msg.obj;
                    float widthRatio=parentInteractiveBoardStyleObject.parentWidth/Float.parseFloat(parentInteractiveBoardStyleObject.getAttribute().get("InitialTargetSize.Width").toString());
                    float heightRatio=parentInteractiveBoardStyleObject.parentHeight/Float.parseFloat(parentInteractiveBoardStyleObject.getAttribute().get("InitialTargetSize.Height").toString());

                    //坐标没比例就推测坐标
                    if(embeddedObject.attributeDictionary.get("WidthRatioToBoard").toString().equals("0")){
                        float widthRequiredResizeRatio=(float)embeddedObject.getLayoutParams().width/bitmap.getWidth();
                        float heightRequiredResizeRatio=(float)embeddedObject.getLayoutParams().height/bitmap.getHeight();
                        float maxReqiredResizeRatio=Math.max(widthRequiredResizeRatio,heightRequiredResizeRatio);

                        android.widget.FrameLayout.LayoutParams params=new android.widget.FrameLayout.LayoutParams((int) (bitmap.getWidth()*maxReqiredResizeRatio),(int) (bitmap.getHeight()*maxReqiredResizeRatio));
                        //置中
                        params.leftMargin=((embeddedObject.getLayoutParams().width-params.width)/2);
                        params.topMargin=((embeddedObject.getLayoutParams().height-params.height)/2);

                        params.rightMargin=-2147483647;
                        params.bottomMargin=-2147483647;

                        pictureObject.setLayoutParams(params);
                        embeddedObject.attributeDictionary.put("InBoardX", ((((android.widget.FrameLayout.LayoutParams)embeddedObject.getLayoutParams()).leftMargin+((android.widget.FrameLayout.LayoutParams)pictureObject.getLayoutParams()).leftMargin)*widthRatio));
                        embeddedObject.attributeDictionary.put("InBoardY", ((((android.widget.FrameLayout.LayoutParams)embeddedObject.getLayoutParams()).topMargin+((android.widget.FrameLayout.LayoutParams)pictureObject.getLayoutParams()).topMargin)*heightRatio));
                        embeddedObject.attributeDictionary.put("WidthRatioToBoard","1");
                    }
                    else{
                        // A stored place keeps the cover size but puts the top-left at the saved
                        // board point mapped back to the screen, minus the cell's margins. With
                        // ratio 0.5, InBoardX 40 and a cell at leftMargin 100, the margin is -20.
                        float widthRequiredResizeRatio=(float)embeddedObject.getLayoutParams().width/bitmap.getWidth();
                        float heightRequiredResizeRatio=(float)embeddedObject.getLayoutParams().height/bitmap.getHeight();
                        float maxReqiredResizeRatio=Math.max(widthRequiredResizeRatio,heightRequiredResizeRatio);

                        android.widget.FrameLayout.LayoutParams params=new android.widget.FrameLayout.LayoutParams((int) (bitmap.getWidth()*maxReqiredResizeRatio),(int) (bitmap.getHeight()*maxReqiredResizeRatio));
                        //按存档的坐标
                        params.leftMargin=(int) (Float.parseFloat(embeddedObject.getAttribute().get("InBoardX").toString())/widthRatio- ((android.widget.FrameLayout.LayoutParams)embeddedObject.getLayoutParams()).leftMargin);
                        params.topMargin=(int) (Float.parseFloat(embeddedObject.getAttribute().get("InBoardY").toString())/heightRatio- ((android.widget.FrameLayout.LayoutParams)embeddedObject.getLayoutParams()).topMargin);

                        params.rightMargin=-2147483647;
                        params.bottomMargin=-2147483647;

                        pictureObject.setLayoutParams(params);

                    }

                    pictureObject.setBackground(new BitmapDrawable(null, bitmap)); //調整圖片

                    // The message no longer holds the bitmap once the drawable has it.
                    msg.obj=null;
                    break;
                }

            }

            return true;
        }
    }));

    /**
     * Message codes for progressDialogHandler: SHOWCIRCLE and HIDECIRCLE toggle the spinner, and
     * DRAWPICTURE carries a decoded bitmap in obj.
     */
    private static class MESSAGE{
        public static final int SHOWCIRCLE =1;
        public static final int HIDECIRCLE =0;
        public static final int DRAWPICTURE=2;
    }

    @Override
    public void setAttributeDictionary(HashMap<String, Object> dic) {
        attributeDictionary=dic;
    }

    @Override
    public HashMap<String, Object> getAttribute() {
        return attributeDictionary;
    }

    @Override
    public void hitTest(Rect rect) {

    }

    @Override
    public boolean shouldDelete() {
        return false;
    }

    @Override
    public void cancleDelete() {

    }

    @Override
    public boolean deleteAsk() {
        return false;
    }

    @Override
    public void erase() {

    }

    @Override
    public String getIdentifier() {
        return attributeDictionary.get("Identifier").toString();
    }

    @Override
    public String getXFileName() {
        return null;
    }

    @Override
    public void setXFileName(String xFileName) {

    }

}
