package jalsanor.hamastars.ebook;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.TeachingCloud.View.MultiSelectionAnswerView;
import jalsanor.hamastars.ebook.TeachingCloud.WebService.GroupDiscussionService;
import jalsanor.hamastars.ebook.TinCan.BooksJsonObject;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.view.GalleryContainerView;

/**
 * 程式的主要控制器
 */
public class Controller {

    String DEV = "Controller";

    public int CurrentSlice = 0;

    private Context activity;

    public RelativeLayout mainLayout;

    /*
     * 選單
     */
    public GalleryContainerView galleryContainer;

    public MultiSelectionAnswerView multiSelectionAnswerView; //選擇題作答
    
    /**
     * Toggles the answer panel. A visible panel is only hidden. A hidden panel is replaced by a
     * new one built from its getSelectedAnswer(), so the choices survive the toggle. The new view
     * is added to mainLayout, which must be non-null.
     */
    public void showMultiSelectionAnswerView(boolean isTeacher){
        if (Config.isTeachingCloud){//教學雲
            // Teachers get a cancel button on the left and students get "瀏覽題目". Outside the
            // teaching cloud no button labels are set.
            if(isTeacher){
                if(multiSelectionAnswerView == null){
                    multiSelectionAnswerView = new MultiSelectionAnswerView(activity,isTeacher);
                    multiSelectionAnswerView.setVisibility(View.VISIBLE);
                    ((MultiSelectionAnswerView) multiSelectionAnswerView).setLeftButton(jalsanor.hamastars.ebook.utility.Utility.getString("cancelMsg","取消"),false);
                    ((MultiSelectionAnswerView) multiSelectionAnswerView).setRightButton("答案送出",false);
                    mainLayout.addView(multiSelectionAnswerView, new RelativeLayout.LayoutParams(
                            LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
                }else{
                    if(multiSelectionAnswerView.getVisibility() == View.VISIBLE){
                        multiSelectionAnswerView.setVisibility(View.GONE);
                    }else{
                        multiSelectionAnswerView = new MultiSelectionAnswerView(activity,isTeacher,multiSelectionAnswerView.getSelectedAnswer());
                        multiSelectionAnswerView.setVisibility(View.VISIBLE);
                        ((MultiSelectionAnswerView) multiSelectionAnswerView).setLeftButton(jalsanor.hamastars.ebook.utility.Utility.getString("cancelMsg","取消"),false);
                        ((MultiSelectionAnswerView) multiSelectionAnswerView).setRightButton("答案送出",false);
                        mainLayout.addView(multiSelectionAnswerView, new RelativeLayout.LayoutParams(
                                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
                    }
                }
            }else{
                if(multiSelectionAnswerView == null){
                    multiSelectionAnswerView = new MultiSelectionAnswerView(activity,isTeacher);
                    multiSelectionAnswerView.setVisibility(View.VISIBLE);
                    ((MultiSelectionAnswerView) multiSelectionAnswerView).setLeftButton("瀏覽題目",false);
                    ((MultiSelectionAnswerView) multiSelectionAnswerView).setRightButton("答案送出",false);
                    mainLayout.addView(multiSelectionAnswerView, new RelativeLayout.LayoutParams(
                            LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
                }else{
                    if(multiSelectionAnswerView.getVisibility() == View.VISIBLE){
                        multiSelectionAnswerView.setVisibility(View.GONE);
                    }else{
                        multiSelectionAnswerView = new MultiSelectionAnswerView(activity,isTeacher,multiSelectionAnswerView.getSelectedAnswer());
                        multiSelectionAnswerView.setVisibility(View.VISIBLE);
                        ((MultiSelectionAnswerView) multiSelectionAnswerView).setLeftButton("瀏覽題目",false);
                        ((MultiSelectionAnswerView) multiSelectionAnswerView).setRightButton("答案送出",false);
                        mainLayout.addView(multiSelectionAnswerView, new RelativeLayout.LayoutParams(
                                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
                    }
                }
            }
        }else{
            if(multiSelectionAnswerView == null){
                multiSelectionAnswerView = new MultiSelectionAnswerView(activity,isTeacher);
                multiSelectionAnswerView.setVisibility(View.VISIBLE);
                mainLayout.addView(multiSelectionAnswerView, new RelativeLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            }else{
                if(multiSelectionAnswerView.getVisibility() == View.VISIBLE){
                    multiSelectionAnswerView.setVisibility(View.GONE);
                }else{
                    multiSelectionAnswerView = new MultiSelectionAnswerView(activity,isTeacher,multiSelectionAnswerView.getSelectedAnswer());
                    multiSelectionAnswerView.setVisibility(View.VISIBLE);
                    mainLayout.addView(multiSelectionAnswerView, new RelativeLayout.LayoutParams(
                            LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
                }
            }
        }
    }
    
    public void hideMultiSelectionAnswerView(){
        // Hiding before the panel has ever been created does nothing.
        if(multiSelectionAnswerView != null){
            (multiSelectionAnswerView).setVisibility(View.GONE);
        }
    } 
    /**
     * 閉架鎖定與解鎖计时_总计时
     */
    private Handler timeoutHandler;
    /**
     * Any earlier timer is cancelled first so only one task decrements GlobalSetting.timerCount.
     * Two live timers would count down twice as fast.
     */
    public void initialTimeoutTimer() {
        if (GlobalSetting.timeoutTimer != null) {
            GlobalSetting.timeoutTimer.cancel();
            GlobalSetting.timeoutTimer = null;
        }

        GlobalSetting.timeoutTimer = new Timer(true);
        // The first tick comes one second after scheduling and then one every second. The Timer
        // thread is a daemon, so it does not keep the process alive, and all UI work is passed to
        // timeoutHandler.
        GlobalSetting.timeoutTimer.schedule(new timerTask(), 1000, 1000);
    }

    public class timerTask extends TimerTask {
        @Override
        public void run() {
            if (GlobalSetting.isInOutterAPP == false) {
                // The count is shared and is also decremented while the app is not marked as in an
                // outer app. Example with a start of 31: the tick to 30 sends 0 once, 29 down to 0
                // send 1 each tick, and from -1 on each tick sends both 1 and 2.
                GlobalSetting.timerCount--;

                if (GlobalSetting.timerCount == 30) {
                    timeoutHandler.sendEmptyMessage(0);
                }
                else if (GlobalSetting.timerCount < 30) {
                    timeoutHandler.sendEmptyMessage(1);
                }

                if (GlobalSetting.timerCount < 0) {
                    timeoutHandler.sendEmptyMessage(2);
                }

                Log.i("Timeout", "timerCount = " + GlobalSetting.timerCount);
            }

        }
    }

    public class DrawPaint {
        public int color = Color.RED;
        /**
         * The value stays -1 until setDefaultPalettePen() sets a real width.
         */
        public int fontSize = -1;

        public void setDefaultPalettePen(){
            if (Config.isHighLightPenEnabled) { //螢光筆
                fontSize = CheckDeviceLayout.getPenSizeByDeviceDpi() * 5;
                // The value is ARGB. Alpha 0x5D (93 of 255) makes the highlighter red about 36%
                // opaque, and its width is five times the normal pen.
                color = Color.parseColor("#5DFF0000");
            } else {
                fontSize = CheckDeviceLayout.getPenSizeByDeviceDpi();
                color = Color.RED;
            }
        }   
    }

    /**
     * 背景音樂播放控制
     **/
    public MediaPlayController backgroundMusicController;

    /**
     * 一般聲音播放控制
     **/
    public MediaPlayController mediaPlayController;

    /**
     * 暫停所有音樂撥放
     **/
    public void keepAllMusicAndStop() {
        // Both controllers must already exist, because neither is checked for null.
        backgroundMusicController.turnOffSound();
        mediaPlayController.turnOffSound();
    }

    /**
     * 從暫停狀態復原所有的音樂
     **/

    public void resumeAllMusic(int slicePage) {
        // Background music is restarted before the page sound for slicePage.
        setBackgroundMusic();
        playSound(slicePage, true);
    }

    public void resumeAllMusic() {
        setBackgroundMusic();
        playSound();
    }
    
    /**
     * Message about TeachingCloud
     **/
    
    /**
     * 送出Show Screen Shot 訊息
     *            
     **/
    public void sendScreenSyncMessageShowScreenshot(){
        // When no screenshot is needed, a hide message is sent instead, so receivers clear any
        // earlier image.
        if(checkNeedScreenShot()){
            
            if(getScreenShotState() == GlobalSetting.ScreenShotState.Send){
                Bitmap bitmap = Main.controller.getMotherboardContainerBitmap();

                byte[] imageByte = FileOperation.Bitmap2Bytes(bitmap, Bitmap.CompressFormat.PNG);
                Log.d(DEV,"截圖送出 imageByte length " +  imageByte.length );
                // The PNG bytes are also kept in GlobalSetting.ScreenshotImageByte as well as
                // being sent.
                GlobalSetting.ScreenshotImageByte = imageByte;
                sendWithExtarMessage(GlobalSetting.MessageDataType.messageDataTypeScreenSyncMessage, GlobalSetting.ScreenSyncMessage.screenSyncMessageShowScreenshot, null , null ,GlobalSetting.MessageDataType.messageDataTypeScreenshotImage,null,imageByte);
            }
        }else{
            sendScreenSyncMessageHideScreenshot();
        }
    }
    
    /**
     * 送出Hide Screen Shot 訊息
     *            
     **/
    public void sendScreenSyncMessageHideScreenshot(){
        Log.d(DEV,"關閉截圖");
        MessagePackage messagePackage  = new MessagePackage();
        messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageHideScreenshot, "");
        // The hide message carries a null image entry along with the hide command.
        messagePackage.addMessageDataTypeScreenshotImage(null);
        MessagePackageController.sendMessageToServer(activity, messagePackage);
    }
    /**
     * 啟動分組討論
     ***/
    Handler groupHandler;
    Handler uploadGroupDiscussPicHandler;
    public ImageSection groupDiscussImageSection;
    Bitmap groupbackgroundImage;
    public void openGroupDiscuss(){
        // Only the teacher and manager roles go straight to groupHandler with what = 0. Students
        // and the None login instead fetch the discussion image from the server, and the reply
        // also goes to groupHandler.
        if (GlobalSetting.teachingCloudLoginType != GlobalSetting.TeachingCloudLoginType.Student &&
                GlobalSetting.teachingCloudLoginType != GlobalSetting.TeachingCloudLoginType.None) {
            Message msg2 = new Message();
            msg2.what = 0;
            groupHandler.sendMessage(msg2);
        } else {
            getGroupQImage(activity);
        }
    }
    
    public void buidGroupDiscuss(){
        if(groupDiscussImageSection == null){
            Log.d(DEV,"new groupDiscussImageSection");
            HashMap<String, Object> sectionDic; 
            // HashMap.clone() is shallow. Removing "ImageFileName" from the copy keeps the overlay
            // from loading the page image and leaves the slice's own dictionary unchanged.
            sectionDic =  (HashMap<String, Object>) currentProcedureSlice().sectionDictionary.clone();
            if(sectionDic.containsKey("ImageFileName")){
                sectionDic.remove("ImageFileName");
            }
            for(String key : sectionDic.keySet()){
                Log.d("0620",key+" "+sectionDic.get(key));
            }
            groupDiscussImageSection = new ImageSection(
                    activity,
                    sectionDic,
                    new ArrayList<>(),
                    new ArrayList<>(),
                    new ArrayList<>(),
                    new HashMap<>(),null,null,
                    new ArrayList<>(), 0,null);
        }
        
        Log.i(DEV, "Set group Back Image");
        groupDiscussImageSection.setBackground(new BitmapDrawable(null, groupbackgroundImage));
        
        // A View can have only one parent. addView() on an attached view throws, so the section is
        // detached first.
        if (groupDiscussImageSection.getParent() != null) {
            ((ViewGroup) groupDiscussImageSection.getParent()).removeView(groupDiscussImageSection);
            
        }
        currentProcedureSlice().motherboard.section.addView(
                groupDiscussImageSection, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // The overlay is sized to the current section, so that section should already be laid out.
        // Before layout its width and height are zero.
        groupDiscussImageSection.reScaling(currentProcedureSlice().motherboard.section.getWidth(),
                currentProcedureSlice().motherboard.section.getHeight());
        groupDiscussImageSection.setVisibility(View.VISIBLE);
        groupDiscussImageSection.bringToFront();
        // Only teachers and managers get the "分組討論" label. Each call adds one more TextView to the
        // section.
        if (GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Teacher 
                || GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.SchoolManager
                || GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.SystemManager) {
            groupDiscussAddTag();
        }
    }
    
    private void getGroupQImage(Context context){
        String currentPath = Config.getTargetDirectoryPath();
        // Trailing slashes are stripped so the last segment is the folder name. For example,
        // "/sdcard/books/Math01/" becomes "Math01.apa". A path with no slash is used whole,
        // because lastIndexOf gives -1 and adding 1 gives 0.
        while(currentPath.endsWith("/")){
            currentPath = currentPath.substring(0, currentPath.length()-1);
        }
        String FileName = currentPath.substring(currentPath.lastIndexOf("/")+1, currentPath.length()) + ".apa";
        GroupDiscussionService groupDiscussionService = new GroupDiscussionService(context);
        groupDiscussionService.getDiscussionImage(GlobalSetting.Account, GlobalSetting.PassWord, FileName, GlobalSetting.teachingCloudClassID, groupHandler);
    }
    
    /**
     * 開始分組
     ***/
    public void startGroupDiscuss(){
        //利用Button的狀態判斷是否已經開始分組
        if(Main.controller.buttonController.startGroupButton.getIsPressed()){
            // When the start button is already pressed, the background comes from the server.
            // Otherwise the local asset is used and the children hidden earlier are shown again.
            getGroupQImage(activity);
        }else{
            // RGB_565 has no alpha channel and uses 2 bytes per pixel, half the size of ARGB_8888.
            groupbackgroundImage = LoadAssetsImage.loadBitmap("groupDiscussBG.jpg", Bitmap.Config.RGB_565);
            if(groupDiscussImageSection != null){
                int childs = groupDiscussImageSection.getChildCount();
                for(int i = 0;i<childs;i++){
                    groupDiscussImageSection.getChildAt(i).setVisibility(View.VISIBLE);
                }
                
            }
            buidGroupDiscuss();
        } 
    }
    
    /**
     * 加上分組討論的文字
     ***/
    public void groupDiscussAddTag(){
        LinearLayout.LayoutParams tagTextParams = null;
        tagTextParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        TextView tagText = new TextView(activity);
        tagText.setText("分組討論");
        tagText.setTextColor(Color.BLACK);
        tagText.setPadding(0, 0, 0, 0);
        tagText.setGravity(Gravity.TOP | Gravity.LEFT);
        tagText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tagText.setLayoutParams(tagTextParams);
        tagText.setEllipsize(TextUtils.TruncateAt.END);
        // The label stays on one line and is cut with an ellipsis at the end.
        tagText.setSingleLine(true);
        groupDiscussImageSection.addView(tagText);
    }
    
    /**
     * 關閉分組討論
     ***/
    public void closeGroupDiscuss(){
        if(groupDiscussImageSection!= null){
            groupDiscussImageSection.setVisibility(View.GONE);
            if (groupDiscussImageSection.getParent() != null) {
                ((ViewGroup) groupDiscussImageSection.getParent()).removeView(groupDiscussImageSection);
            }
            // After recycle() the bitmap cannot be drawn, so groupbackgroundImage must be reloaded
            // before buidGroupDiscuss() runs again. startGroupDiscuss() does this in its
            // local-background branch.
            groupbackgroundImage.recycle();
        }
    }

    //開啟跳頁的MENU, 若已開啟則自動關閉
    public int openJumpPageMenu(boolean isForceActive) {
        DebugMessage.functionLog(DEV, "openJumpPageMenu");
        // Returns 1 when the menu opens, 3 when hide() returns true, and 2 when it returns false.
        if (galleryContainer.getVisibility() == View.VISIBLE) {

            if (galleryContainer.hide(isForceActive) == true) {
                return 3;
            } else {
                return 2;
            }
        } else {
            // setFirstOpen() runs only before the first showing.
            if (galleryContainer.isEverOpened == false) {
                galleryContainer.setFirstOpen();
            }
            galleryContainer.show();
            return 1;
        }
    }
    
    /**
     * 上傳分組討論圖片
     */
    public void teachingCloudUploadPic(String Leader , String GroupName){

        Log.d(DEV,"teachingCloudUploadPic Leader="+Leader+"  GroupName="+GroupName);
        if(groupDiscussImageSection!= null){
            // A class ID of -1 means no class is chosen. A teacher then gets a toast and nothing
            // is uploaded.
            if(GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Teacher && GlobalSetting.teachingCloudClassID == -1){
                new ToastMsg(activity, "班級代碼錯誤, 請先至APP首頁點選設定按鈕指定班級");
            }else{
                int w = groupDiscussImageSection.getWidth();
                int h = groupDiscussImageSection.getHeight();
                Log.d("0624","W="+w+" H="+h);
                Bitmap bm = FileOperation.loadBitmapFromView(groupDiscussImageSection, w, h);
                byte[] Pic = FileOperation.Bitmap2Bytes(bm, Bitmap.CompressFormat.JPEG);
                GroupDiscussionService groupDiscussionService = new GroupDiscussionService(activity);
                String currentPath = Config.getTargetDirectoryPath();
                while(currentPath.endsWith("/")){
                    currentPath = currentPath.substring(0, currentPath.length()-1);
                }
                String FileName = currentPath.substring(currentPath.lastIndexOf("/")+1, currentPath.length()) + ".apa";

                // Teachers upload by class ID, and everyone else uploads by Leader and GroupName.
                // The image is a JPEG snapshot at the section's current size.
                if(GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Teacher){
                    groupDiscussionService.TeacherUploadDiscussionPic(GlobalSetting.Account, GlobalSetting.PassWord, FileName, Pic, GlobalSetting.teachingCloudClassID, uploadGroupDiscussPicHandler);
                }else{
                    groupDiscussionService.UploadGroupDiscussionPic(GlobalSetting.Account, GlobalSetting.PassWord, FileName, Leader, GroupName, Pic, uploadGroupDiscussPicHandler);
                }
            }
        }
        
        
    }
    
    /**
     * 取得目前的分組討論
     ***/
    Handler groupDiscussResultHandler;

    public void groupDiscussResultForTeacher(){
        // Without a class ID (-1), the current discussion cannot be queried.
        if(GlobalSetting.teachingCloudClassID == -1){
            new ToastMsg(activity, "班級代碼錯誤, 請先至APP首頁點選設定按鈕指定班級");
        }else{
            String currentPath = Config.getTargetDirectoryPath();
            while(currentPath.endsWith("/")){
                currentPath = currentPath.substring(0, currentPath.length()-1);
            }
            String FileName = currentPath.substring(currentPath.lastIndexOf("/")+1, currentPath.length()) + ".apa";
            GroupDiscussionService groupDiscussionService = new GroupDiscussionService(activity);
            groupDiscussionService.GetCurrentDiscussID(GlobalSetting.Account, GlobalSetting.PassWord, FileName,GlobalSetting.teachingCloudClassID, groupDiscussResultHandler);
        }
    }
    
    /*
     * 上傳書卷瀏覽與離開紀錄
     */
    public TinCanUpLoader tinCanUpLoader;
    private void upLoadBooksLeaveTinCan(){
        // Records are sent only when TinCan recording is on and the bookcase flag is off. The
        // uploader is created once and shared with upLoadBooksReadTinCan().
        if (Config.TinCanRecode == true && FliperBookCase.IsGoEzB_BookCase == false){
            if (tinCanUpLoader == null) {
                tinCanUpLoader = new TinCanUpLoader(activity);
            }
            // The leave record uses the field CurrentSlice, while the read record uses the slice
            // and action that are passed in.
            BooksJsonObject json = new BooksJsonObject(CurrentSlice);
            tinCanUpLoader.upLoadRecode("BooksLeave", json);
        }
    }
    
    private void upLoadBooksReadTinCan(int action , int currentSlice){
        if (Config.TinCanRecode == true && FliperBookCase.IsGoEzB_BookCase == false){
            if (tinCanUpLoader == null) {
                tinCanUpLoader = new TinCanUpLoader(activity);
            }
            BooksJsonObject json = new BooksJsonObject(currentSlice,action);
            tinCanUpLoader.upLoadRecode("BooksRead", json);
        }
    }
}
