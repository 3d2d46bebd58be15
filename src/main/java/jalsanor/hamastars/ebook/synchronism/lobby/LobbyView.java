/*
 * Builds and lays out a meeting-room lobby screen: a framed header of five columns, a scrollable
 * list with one row per room, a bottom frame edge, and a back and a disconnect button near the
 * screen bottom. After construction, initial must run before anything else, because it creates the
 * child views and fills the size fields and shared LayoutParams that every later method reads and
 * rewrites. sendInfoRequest asks the server for the account's rooms, and updateContentView works
 * from whatever list setRoomList last stored: it either sends an enter-room request and hands over
 * to the console view, or rebuilds the rows. putLayoutCenter then recomputes the vertical margins
 * so header, list and bottom edge sit centred in the parent height.
 */
package jalsanor.hamastars.ebook.synchronism.lobby;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.utility.CustomButton;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSyncMessage;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * 上課雲-線上會議-大廳列表介面
 */
public class LobbyView extends RelativeLayout {
    /**
     * Log tag used by every Log.d call in this class.
     */
    final String DEV = "Lobby";

    Context context;
    RelativeLayout titleBarLayout;
    TextView titleTextView;
    LinearLayout contentLayout;
    RelativeLayout closeButtonLayout;
    RelativeLayout bottomBoxLayout;
    ScrollView scrollView;
    ImageButton closeButton;

    RelativeLayout.LayoutParams titleTextParams;
    RelativeLayout.LayoutParams titleBarParams;
    RelativeLayout.LayoutParams contentParams;
    RelativeLayout.LayoutParams closeButtonLayoutParams;
    RelativeLayout.LayoutParams bottomBoxParams;
    RelativeLayout.LayoutParams scrollViewParams;

    int parentWidth;
    int parentHeight;
    int boundaryX;
    int boundaryTop;
    int scrollHeightMax;
    int titleTextSize;
    int boxTopW;    //上方兩側直角邊
    int boxTopH;    //上方兩側直角邊
    int boxBottomW; //下方兩側直角邊
    int boxBottomH; //下方兩側直角邊
    int boxCenterW; //內部TitleBar兩側間隔
    int contentCenterW; //內部TitleBar中間空格
    int rowH;
    int stateImageSize; //狀態圖案大小
    int deviceImageW;   //裝置圖案寬
    int deviceImageH;   //裝置圖案高
    int authorityViewW;
    int authorityViewH;
    int closeBtnW;
    int closeBtnH;

    /**
     * Fractions of the inner row width given to the five columns; they add up to 1.0, and the
     * header and the rows both use them so cells line up under their headings.
     */
    double column1Rate = 0.1;
    double column2Rate = 0.35;
    double column3Rate = 0.2;
    double column4Rate = 0.2;
    double column5Rate = 0.15;
    /**
     * Each map is one room, read by key RoomID, RoomName, UserCount and BeginTime when rows are
     * built or a room is entered.
     */
    private ArrayList<HashMap<String, String>> list;
    LobbyEventFunction lobbyEventFunction;

    public CustomButton backBtn = null;
    public CustomButton disconnectBtn = null;

    public boolean autoEnterRoom = true; //是否為自動進入房間模式
    /**
     * Only stores the reference; nothing is redrawn until updateContentView runs.
     */
    public void setRoomList(ArrayList<HashMap<String, String>> list){
        this.list = list;
    }
    /**
     * Only creates the event helper that supplies the click and touch listeners and makes the view
     * fill its parent; no child views exist until initial is called.
     */
    public LobbyView(Context context) {
        super(context);
        this.context = context;
        this.lobbyEventFunction = new LobbyEventFunction(context);
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
    }
    /**
     * 初始化內容
     */
    public void initial(int parentWidth, int parentHeight) {
        // Clearing first lets initial be called again, for example with new parent sizes, without
        // stacking a second copy of every child.
        this.removeAllViews();
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
        titleTextView = new TextView(context);
        titleBarLayout = new RelativeLayout(context);
        contentLayout = new LinearLayout(context);
        closeButtonLayout = new RelativeLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        bottomBoxLayout = new RelativeLayout(context);
        scrollView = new ScrollView(context);

        // The title text starts at 40 px high; the dpi checks below may raise it.
        titleTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 40);
        titleBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomBoxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        scrollViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        //text bar高度根據dpi調整
        if(Config.platForm == GlobalSetting.PlatForm.Tablet) {//平板
            // Tablet thresholds: 320 dpi or more gives 80, 240 to 319 gives 60, anything lower
            // keeps 40.
            if(Config.device_screenLayoutDpiType >= 320)
                titleTextParams.height = 80;
            else if(Config.device_screenLayoutDpiType >= 240)
                titleTextParams.height = 60;
        }
        else {//手機
            // Phone thresholds: 480 dpi or more gives 80, 320 to 479 gives 60, 240 to 319 gives
            // 50, lower keeps 40.
            if(Config.device_screenLayoutDpiType >= 480)
                titleTextParams.height = 80;
            else if(Config.device_screenLayoutDpiType >= 320)
                titleTextParams.height = 60;
            else if(Config.device_screenLayoutDpiType >= 240)
                titleTextParams.height = 50;
        }
        titleTextView.setLayoutParams(titleTextParams);
        titleBarLayout.setLayoutParams(titleBarParams);
        contentLayout.setLayoutParams(contentParams);
        closeButtonLayout.setLayoutParams(closeButtonLayoutParams);
        bottomBoxLayout.setLayoutParams(bottomBoxParams);
        scrollView.setLayoutParams(scrollViewParams);

        // Title bar and list go in first; the title text, bottom edge and button bar are added
        // later by the helper methods, so those are drawn above them.
        addView(titleBarLayout);
        addView(scrollView);

        // Every platform other than Phone takes the else branch. The two branches differ only in
        // text size (16 or 20), top boundary (50 or 100 scaled units), status image size and
        // close-button width.
        if (Config.platForm == GlobalSetting.PlatForm.Phone) {
            titleTextSize = 16;
            //可使用區域差數
            boundaryX = (int)(50.0 * GlobalSetting.scaleWidth);
            boundaryTop = (int)(50.0 * GlobalSetting.scaleHeight);

            //Title text
            titleTextParams.leftMargin = boundaryX;
            // The top margins set here are provisional; putLayoutCenter(0) at the end of initial
            // recomputes the title text, title bar, list and bottom edge tops.
            titleTextParams.topMargin = boundaryTop - titleTextParams.height;
            //TitleBar
            titleBarParams.width = parentWidth - boundaryX * 2;
            titleBarParams.height = (int)(80.0 * GlobalSetting.scaleHeight);
            titleBarParams.leftMargin = boundaryX;
            titleBarParams.topMargin = boundaryTop;
            //列表
            scrollViewParams.leftMargin = boundaryX;
            scrollViewParams.topMargin = titleBarParams.topMargin + titleBarParams.height;
            //ContentLayout
            contentParams.width = parentWidth - boundaryX * 2;
            //BottomBox
            bottomBoxParams.width = parentWidth - boundaryX * 2;
            bottomBoxParams.height = (int)(30.0 * GlobalSetting.scaleHeight);
            bottomBoxParams.leftMargin = boundaryX;
            bottomBoxParams.topMargin = boundaryTop + titleBarParams.height;
            //關閉按鈕
            closeButtonLayoutParams.width = parentWidth - boundaryX * 2;
            closeButtonLayoutParams.height = (int)(70.0 * GlobalSetting.scaleHeight);
            closeButtonLayoutParams.leftMargin = boundaryX;
            // The button bar is pinned 5 px above the bottom of Config.ScreenHeight rather than
            // parentHeight, and keeps that position through every recentring.
            closeButtonLayoutParams.topMargin = Config.ScreenHeight - closeButtonLayoutParams.height - 5;
            //直角框
            boxTopW = (int)(16.0 * GlobalSetting.scaleWidth);
            boxTopH = (int)(14.0 * GlobalSetting.scaleHeight);
            boxBottomW = (int)(16.0 * GlobalSetting.scaleWidth);
            boxBottomH = (int)(13.0 * GlobalSetting.scaleHeight);
            boxCenterW = (int)(16.0 * GlobalSetting.scaleWidth);
            //列表
            contentCenterW = parentWidth - boundaryX * 2 - boxCenterW * 2;
            rowH = (int)(80.0 * GlobalSetting.scaleHeight);
            stateImageSize = (int)(80.0 * GlobalSetting.scaleWidth);
            deviceImageW = (int)(48.0 * GlobalSetting.scaleWidth);
            deviceImageH = (int)(45.0 * GlobalSetting.scaleHeight);
            authorityViewW = (int)(87.0 * GlobalSetting.scaleWidth);
            authorityViewH = (int)(39.0 * GlobalSetting.scaleHeight);
            closeBtnW = (int)(100.0 * GlobalSetting.scaleWidth);
            closeBtnH = (int)(39.0 * GlobalSetting.scaleHeight);

            // Height left for rows once the top boundary, title bar, bottom edge and button bar
            // are taken out. With scale 1 on a phone and parentHeight 1000: 1000 - 50 - 80 - 30 -
            // 70 = 770.
            scrollHeightMax = parentHeight - boundaryTop - titleBarParams.height - bottomBoxParams.height - closeButtonLayoutParams.height;
        }
        else { //平板
            // Same structure as the phone branch; see the differences noted above.
            titleTextSize = 20;
            //可使用區域差數
            boundaryX = (int)(50.0 * GlobalSetting.scaleWidth);
            boundaryTop = (int)(100.0 * GlobalSetting.scaleHeight);

            //Title text
            titleTextParams.leftMargin = boundaryX;
            titleTextParams.topMargin = boundaryTop - titleTextParams.height;
            //TitleBar
            titleBarParams.width = parentWidth - boundaryX * 2;
            titleBarParams.height = (int)(80.0 * GlobalSetting.scaleHeight);
            titleBarParams.leftMargin = boundaryX;
            titleBarParams.topMargin = boundaryTop;
            //列表
            scrollViewParams.leftMargin = boundaryX;
            scrollViewParams.topMargin = titleBarParams.topMargin + titleBarParams.height;
            //ContentLayout
            contentParams.width = parentWidth - boundaryX * 2;
            //BottomBox
            bottomBoxParams.width = parentWidth - boundaryX * 2;
            bottomBoxParams.height = (int)(30.0 * GlobalSetting.scaleHeight);
            bottomBoxParams.leftMargin = boundaryX;
            bottomBoxParams.topMargin = boundaryTop + titleBarParams.height;
            //關閉按鈕
            closeButtonLayoutParams.width = parentWidth - boundaryX * 2;
            closeButtonLayoutParams.height = (int)(70.0 * GlobalSetting.scaleHeight);
            closeButtonLayoutParams.leftMargin = boundaryX;
            closeButtonLayoutParams.topMargin = Config.ScreenHeight - closeButtonLayoutParams.height - 5;
            //直角框
            boxTopW = (int)(16.0 * GlobalSetting.scaleWidth);
            boxTopH = (int)(14.0 * GlobalSetting.scaleHeight);
            boxBottomW = (int)(16.0 * GlobalSetting.scaleWidth);
            boxBottomH = (int)(13.0 * GlobalSetting.scaleHeight);
            boxCenterW = (int)(16.0 * GlobalSetting.scaleWidth);
            //列表
            contentCenterW = parentWidth - boundaryX * 2 - boxCenterW * 2;
            rowH = (int)(80.0 * GlobalSetting.scaleHeight);
            stateImageSize = (int)(70.0 * GlobalSetting.scaleWidth);
            deviceImageW = (int)(48.0 * GlobalSetting.scaleWidth);
            deviceImageH = (int)(45.0 * GlobalSetting.scaleHeight);
            authorityViewW = (int)(87.0 * GlobalSetting.scaleWidth);
            authorityViewH = (int)(39.0 * GlobalSetting.scaleHeight);
            closeBtnW = (int)(87.0 * GlobalSetting.scaleWidth);
            closeBtnH = (int)(39.0 * GlobalSetting.scaleHeight);

            scrollHeightMax = parentHeight - boundaryTop - titleBarParams.height - bottomBoxParams.height - closeButtonLayoutParams.height;
        }
        //底圖
        setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("bcsettingbg.png")));

        // These helpers read titleBarParams, the box sizes and the button sizes, so they must run
        // after the branch above. putLayoutCenter(0) then centres the frame with an empty list.
        initialTiTleBar();
        initialBottomBoxLayout();
        initialCloseButtonLayout();
        putLayoutCenter(0);
    }
    /**
     * 發送取得房間資訊
     */
    public void sendInfoRequest(boolean autoEnterRoom) {
        // Version 1.6 and later sends the request as a connection message; older versions send it
        // as a screen-sync message. Either way the payload is the logged-in account.
        Log.d(DEV, "sendInfoRequest");
        MessagePackage message = new MessagePackage();
        //1.6後改用connection
        if(Config.screenSyncVersion>= 1.6){
            message.addMessageDataTypeConnectionMessage(ScreenSyncMessage.connectionMessageGetRoomInfoWithAccount, GlobalSetting.Account);
        }
        else{
            message.addMessageDataTypeScreenSyncMessage(ScreenSyncMessage.screenSyncMessageGetRoomInfoWithAccount, GlobalSetting.Account);
        }
        // After sending, the auto-enter flag is written through
        // LobbyActivity.lobbyController.lobbyView rather than through this, so it lands on
        // whichever view the controller holds.
        MessagePackageController.sendMessageToServer(context, message);
        //是否為自動進入房間模式
        LobbyActivity.lobbyController.lobbyView.autoEnterRoom = autoEnterRoom;
    }
    /**
     * 更新Item
     * 自動進入房間模式且房間數目等於1時自動進入房間
     */
    public void updateContentView() {
        // Rebuilds the list from the stored room maps. Two cases skip the rows entirely:
        // auto-enter mode with exactly one room, and a pending teaching-cloud jump whose class ID
        // matches a room. In both cases an enter request goes out and the console view is shown.
        Log.d(DEV, "updateContentView");

        // Emptying the scroll view also detaches contentLayout from it, which is why contentLayout
        // is added back near the end.
        contentLayout.removeAllViews();
        scrollView.removeAllViews();
        scrollView.setVerticalFadingEdgeEnabled(false);

        // Total row height, which grows by rowH per room and sets where the bottom edge goes; it
        // stays 0 when list is null.
        int innerHeight = 0;
        if (list != null) {
            // Logs the room count and the raw maps.
            Log.d(DEV, "房間數:" +list.size() + "\n" + list.toString());
            //自動進入房間權限時在此判斷為自動進入
            if(autoEnterRoom && list.size() == 1) {
                //送出進入房間要求
                MessagePackage message = new MessagePackage();
                //1.6後改用connection
                if(Config.screenSyncVersion>= 1.6){
                    // The enter request carries only the RoomID of the single room; the version
                    // split matches the one in sendInfoRequest.
                    message.addMessageDataTypeConnectionMessage(ScreenSyncMessage.connectionMessageRequestEnterRoom, list.get(0).get("RoomID").toString());
                }
                else{
                    message.addMessageDataTypeScreenSyncMessage(ScreenSyncMessage.screenSyncMessageRequestEnterRoom, list.get(0).get("RoomID").toString());
                }
                // The chosen room's name, ID and begin time are then copied into GlobalSetting.
                MessagePackageController.sendMessageToServer(context, message);
                //儲存已加入的會議房間資訊
                GlobalSetting.meetingRoomName = list.get(0).get("RoomName").toString();
                GlobalSetting.meetingRoomID = list.get(0).get("RoomID").toString();
                GlobalSetting.meetingRoomBeginTime = list.get(0).get("BeginTime").toString();

                // Returns before any rows are built or the frame recentred, because the console
                // view takes over the screen.
                LobbyActivity.lobbyController.showConsoleView();
                return;
            }
            //教師雲跳轉時
            if(GlobalSetting.teachingCloudEnterRoom){
                // The teaching-cloud flag is cleared before the lookup, so a jump is tried once
                // even when no room matches; in that case the normal list is built below.
                GlobalSetting.setTeacingCloudEnterRoom(false);
                // Finds the room whose numeric RoomID equals the class ID passed in by the
                // teaching cloud; null means no match.
                HashMap<String, String> checkRoom = checkRoom(GlobalSetting.teachingCloudClassID);
                if(checkRoom!=null){
                    //送出進入房間要求
                    MessagePackage message = new MessagePackage();
                    //1.6後改用connection
                    if(Config.screenSyncVersion>= 1.6){
                        message.addMessageDataTypeConnectionMessage(ScreenSyncMessage.connectionMessageRequestEnterRoom, checkRoom.get("RoomID").toString());
                    }
                    else{
                        message.addMessageDataTypeScreenSyncMessage(ScreenSyncMessage.screenSyncMessageRequestEnterRoom, checkRoom.get("RoomID").toString());
                    }
                    MessagePackageController.sendMessageToServer(context, message);
                    //儲存已加入的會議房間資訊
                    GlobalSetting.meetingRoomName = checkRoom.get("RoomName").toString();
                    GlobalSetting.meetingRoomID = checkRoom.get("RoomID").toString();
                    GlobalSetting.meetingRoomBeginTime = checkRoom.get("BeginTime").toString();
                    LobbyActivity.lobbyController.showConsoleView();
                    return;
                }
            }
            for (int i = 0; i < list.size(); i++) {
                // One row per room, each with its own background image and five cells positioned
                // by absolute left margins.
                RelativeLayout innerRowLayout = new RelativeLayout(context);
                innerRowLayout.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("sscontentbg.png")));

                // Same inner width as the header, the title bar width minus both corner pieces.
                // With width 1000 and boxTopW 16, innerW is 968 and the columns are 96, 338, 193,
                // 193 and 145 px wide at left margins 16, 112, 450, 643 and 836.
                int innerW = titleBarParams.width - boxTopW * 2;
                //各欄位
                TextView column1 = getTextView(String.valueOf(i + 1));
                TextView roomNameView = getTextView(list.get(i).get("RoomName").toString());
                TextView dateView = getTextView(list.get(i).get("BeginTime").toString());
                TextView peopleNumView = getTextView(list.get(i).get("UserCount").toString());
                // The fifth column holds an enter button instead of text.
                CustomButton functionView = new CustomButton(context);
                functionView.setText(Config.StringsDic.get("syncenter"));
                functionView.setTextSize(18);
                innerRowLayout.addView(column1);
                innerRowLayout.addView(roomNameView);
                innerRowLayout.addView(dateView);
                innerRowLayout.addView(peopleNumView);
                innerRowLayout.addView(functionView);

                RelativeLayout.LayoutParams column1Params = new RelativeLayout.LayoutParams((int)(innerW * column1Rate), rowH);
                column1Params.leftMargin = boxTopW;
                RelativeLayout.LayoutParams column2Params = new RelativeLayout.LayoutParams((int)(innerW * column2Rate), rowH);
                column2Params.leftMargin = column1Params.leftMargin + column1Params.width;
                RelativeLayout.LayoutParams column3Params = new RelativeLayout.LayoutParams((int)(innerW * column3Rate), rowH);
                column3Params.leftMargin = column2Params.leftMargin + column2Params.width;
                RelativeLayout.LayoutParams column4Params = new RelativeLayout.LayoutParams((int)(innerW * column4Rate), rowH);
                column4Params.leftMargin = column3Params.leftMargin + column3Params.width;
                RelativeLayout.LayoutParams column5Params = new RelativeLayout.LayoutParams((int)(innerW * column5Rate), rowH);
                column5Params.leftMargin = column4Params.leftMargin + column4Params.width;
                // Centres the enter button in the fifth column and the row. With the figures
                // above, authorityViewW 87 and rowH 80, its left margin is 836 + (145 - 87) / 2 =
                // 865 and its top margin is (80 - 39) / 2 = 20.
                RelativeLayout.LayoutParams authorityViewParams = new RelativeLayout.LayoutParams(authorityViewW, authorityViewH);
                authorityViewParams.leftMargin = column5Params.leftMargin + (column5Params.width - authorityViewW) / 2;
                authorityViewParams.topMargin = (rowH - authorityViewH) / 2;

                column1.setLayoutParams(column1Params);
                roomNameView.setLayoutParams(column2Params);
                dateView.setLayoutParams(column3Params);
                peopleNumView.setLayoutParams(column4Params);
                functionView.setLayoutParams(authorityViewParams);

                //Tag格式: RoomID;RoomName;BeginTime
                functionView.setTag(list.get(i).get("RoomID").toString() + ";" + list.get(i).get("RoomName").toString() + ";" + list.get(i).get("BeginTime").toString());
                // One listener instance serves every row; the clicked view, with its tag, is what
                // tells rows apart.
                functionView.setOnClickListener(lobbyEventFunction.EnterLobbyListener);
                functionView.setOnTouchListener(lobbyEventFunction.TouchLight);
                contentLayout.addView(innerRowLayout);

                // Each row counts exactly rowH toward the list height.
                innerHeight += rowH;
            }
        }

        //若表格自適應超過scrollView最大範圍，轉換為scrollView
        if (innerHeight > scrollHeightMax) {
            // When rows outgrow the free space, the scroll view is capped at scrollHeightMax and
            // innerHeight is clamped too, so centring uses the visible height. For example, 12
            // rows of 80 px is 960, more than 770, so 770 is used.
            scrollViewParams.height = scrollHeightMax;
            bottomBoxParams.topMargin = titleBarParams.topMargin + titleBarParams.height + scrollHeightMax;
            innerHeight = scrollHeightMax;
        }
        else {
            bottomBoxParams.topMargin = titleBarParams.topMargin + titleBarParams.height + innerHeight;
        }
        // Keeps the button bar pinned to the screen bottom whatever the list height.
        closeButtonLayoutParams.topMargin = Config.ScreenHeight - closeButtonLayoutParams.height - 5;

        // Re-attaches the rebuilt rows to the scroll view emptied above.
        scrollView.addView(contentLayout);
        // Centres the frame using the possibly clamped list height.
        putLayoutCenter(innerHeight);
    }

    //解析XML，並存在HashMap
    private ArrayList<HashMap<String, String>> parseXMLString(String xmlStr) {
        // Cuts the string piece by piece. It expects RoomInfoList to open before any RoomInfo,
        // since the result list is created only when that opening tag is found.
        if(xmlStr != null) {
            String tempXmlStr = xmlStr;

            ArrayList<HashMap<String, String>> userInfoArrayList = null;

            // Each pass checks where a tag occurs anywhere in what remains, not only at its start,
            // and then drops the consumed text, so the string shrinks on each pass until a break.
            while(tempXmlStr.length() > 0) {
                if(tempXmlStr.indexOf("<RoomInfoList>") > -1) {
                    userInfoArrayList = new ArrayList<HashMap<String, String>>();
                    tempXmlStr = tempXmlStr.substring(tempXmlStr.indexOf("<RoomInfoList>") + "<RoomInfoList>".length(), tempXmlStr.length());
                }
                //房間資訊
                else if(tempXmlStr.indexOf("<RoomInfo>") > -1) {
                    HashMap<String, String> userInfoHash = new HashMap<String, String>();
                    //put XML to arraylist
                    userInfoHash.put("RoomID", tempXmlStr.substring(tempXmlStr.indexOf("<RoomID>") + 8, tempXmlStr.indexOf("/RoomID") - 1));
                    userInfoHash.put("RoomName", tempXmlStr.substring(tempXmlStr.indexOf("<RoomName>") + 10, tempXmlStr.indexOf("/RoomName") - 1));
                    userInfoHash.put("UserCount", tempXmlStr.substring(tempXmlStr.indexOf("<UserCount>") + 11, tempXmlStr.indexOf("/UserCount") - 1));
                    userInfoHash.put("BeginTime", tempXmlStr.substring(tempXmlStr.indexOf("<BeginTime>") + 11, tempXmlStr.indexOf("/BeginTime") - 1));
                    //去掉 item
                    tempXmlStr = tempXmlStr.substring(tempXmlStr.indexOf("</RoomInfo>") + "</RoomInfo>".length(), tempXmlStr.length());
                    userInfoArrayList.add(userInfoHash);
                }
                else if(tempXmlStr.indexOf("</RoomInfoList>") > -1) {
                    // Once only the closing list tag is left, parsing stops and the rooms gathered
                    // so far are returned.
                    break;
                }
                else {
                    break;
                }
            }
            // Null when the opening list tag never appeared.
            return userInfoArrayList;
        }
        return null;
    }

    /**
     * 初始化title bar
     */
    private void initialTiTleBar() {
        //Add Text Bar
        titleTextView.setText(Config.StringsDic.get("conferencelobby"));
        // The title text is 5 sizes larger than the header cells.
        titleTextView.setTextSize(titleTextSize + 5);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setGravity(Gravity.TOP);
        addView(titleTextView);

        //Add 左上直角
        RelativeLayout boxLeft = new RelativeLayout(context);
        // The title bar frame is built from pieces: a top-left corner, a strip down the left side
        // beneath it, a top line, a top-right corner and a strip down the right side.
        RelativeLayout.LayoutParams boxLeftParams = new RelativeLayout.LayoutParams(boxTopW, boxTopH);
        boxLeftParams.topMargin = 0;
        boxLeftParams.leftMargin = 0;
        boxLeft.setLayoutParams(boxLeftParams);
        boxLeft.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("box_01.png")));
        titleBarLayout.addView(boxLeft);
        //L
        RelativeLayout boxLeft2 = new RelativeLayout(context);
        // The side strips fill the bar height left below the corner, with the header background
        // image.
        RelativeLayout.LayoutParams boxLeftParams2 = new RelativeLayout.LayoutParams(boxTopW, titleBarParams.height - boxTopH);
        boxLeftParams2.topMargin = boxTopH;
        boxLeftParams2.leftMargin = 0;
        boxLeft2.setLayoutParams(boxLeftParams2);
        boxLeft2.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("sstitlebg.png")));
        titleBarLayout.addView(boxLeft2);
        //上
        RelativeLayout topLine = new RelativeLayout(context);
        // The top line is one pixel wider than the space between the corners, so it overlaps the
        // right corner by a pixel.
        RelativeLayout.LayoutParams topLineParams = new RelativeLayout.LayoutParams(titleBarParams.width - boxTopW * 2 + 1, boxTopH);
        topLineParams.leftMargin = boxTopW;
        topLine.setLayoutParams(topLineParams);
        topLine.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("box_02.png")));
        titleBarLayout.addView(topLine);
        //Add 右上直角
        RelativeLayout boxRight = new RelativeLayout(context);
        RelativeLayout.LayoutParams boxRightParams = new RelativeLayout.LayoutParams(boxTopW, boxTopH);
        boxRightParams.topMargin = 0;
        // The right-hand pieces start where the top line ends.
        boxRightParams.leftMargin = topLineParams.leftMargin + topLineParams.width;
        boxRight.setLayoutParams(boxRightParams);
        boxRight.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("box_03.png")));
        titleBarLayout.addView(boxRight);
        //R
        RelativeLayout boxRight2 = new RelativeLayout(context);
        RelativeLayout.LayoutParams boxRightParams2 = new RelativeLayout.LayoutParams(boxTopW, titleBarParams.height - boxTopH);
        boxRightParams2.topMargin = boxTopH;
        boxRightParams2.leftMargin = topLineParams.leftMargin + topLineParams.width;
        boxRight2.setLayoutParams(boxRightParams2);
        boxRight2.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("sstitlebg.png")));
        titleBarLayout.addView(boxRight2);

        // Same inner-width formula as the list rows, so header cells sit directly above row cells.
        int innerW = titleBarParams.width - boxTopW * 2;
        //新增表格欄位
        TextView column1 = new TextView(context);
        TextView column2 = new TextView(context);
        TextView column3 = new TextView(context);
        TextView column4 = new TextView(context);
        TextView column5 = new TextView(context);

        // Header cells begin below the corner height and fill the rest of the bar; they share the
        // left margins of the row cells.
        RelativeLayout.LayoutParams column1Params = new RelativeLayout.LayoutParams((int)(innerW * column1Rate), titleBarParams.height - boxTopH);
        column1Params.topMargin = boxTopH;
        column1Params.leftMargin = boxTopW;
        RelativeLayout.LayoutParams column2Params = new RelativeLayout.LayoutParams((int)(innerW * column2Rate), titleBarParams.height - boxTopH);
        column2Params.topMargin = boxTopH;
        column2Params.leftMargin = column1Params.leftMargin + column1Params.width;
        RelativeLayout.LayoutParams column3Params = new RelativeLayout.LayoutParams((int)(innerW * column3Rate), titleBarParams.height - boxTopH);
        column3Params.topMargin = boxTopH;
        column3Params.leftMargin = column2Params.leftMargin + column2Params.width;
        RelativeLayout.LayoutParams column4Params = new RelativeLayout.LayoutParams((int)(innerW * column4Rate), titleBarParams.height - boxTopH);
        column4Params.topMargin = boxTopH;
        column4Params.leftMargin = column3Params.leftMargin + column3Params.width;
        // The last header cell is 5 px wider than the row cell beneath it.
        RelativeLayout.LayoutParams column5Params = new RelativeLayout.LayoutParams((int)(innerW * column5Rate) + 5, titleBarParams.height - boxTopH);
        column5Params.topMargin = boxTopH;
        column5Params.leftMargin = column4Params.leftMargin + column4Params.width;

        column1.setLayoutParams(column1Params);
        column2.setLayoutParams(column2Params);
        column3.setLayoutParams(column3Params);
        column4.setLayoutParams(column4Params);
        column5.setLayoutParams(column5Params);

        column1.setText(Config.StringsDic.get("item"));
        column2.setText(Config.StringsDic.get("meetingname"));
        column3.setText(Config.StringsDic.get("meetingtime"));
        column4.setText(Config.StringsDic.get("onlinecount"));
        column5.setText(Config.StringsDic.get("function"));
        // Applies the shared header styling to each cell after its text is set.
        setText(column1);
        setText(column2);
        setText(column3);
        setText(column4);
        setText(column5);

        titleBarLayout.addView(column1);
        titleBarLayout.addView(column2);
        titleBarLayout.addView(column3);
        titleBarLayout.addView(column4);
        titleBarLayout.addView(column5);
    }
    /**
     * Header cell styling: black centred text at titleTextSize on the title background image.
     */
    private void setText(TextView tv) {
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(titleTextSize);
        tv.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("sstitlebg.png")));
        tv.setGravity(Gravity.CENTER);
    }
    /**
     * 初始化bottom box layout
     */
    private void initialBottomBoxLayout() {
        //Add 左下直角
        RelativeLayout boxLeft = new RelativeLayout(context);
        // The bottom edge uses the same three-piece pattern as the top: left corner, line and
        // right corner.
        RelativeLayout.LayoutParams boxLeftParams = new RelativeLayout.LayoutParams(boxBottomW, boxBottomH);
        boxLeftParams.topMargin = 0;
        boxLeftParams.leftMargin = 0;
        boxLeft.setLayoutParams(boxLeftParams);
        boxLeft.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("box_04.png")));
        bottomBoxLayout.addView(boxLeft);
        //下
        RelativeLayout topLine = new RelativeLayout(context);
        // The line spans the bar width minus both bottom corners and starts after the top corner
        // width; both corner widths use the same 16 scaled units.
        RelativeLayout.LayoutParams topLineParams = new RelativeLayout.LayoutParams(titleBarParams.width - boxBottomW * 2, boxTopH);
        topLineParams.leftMargin = boxTopW;
        topLine.setLayoutParams(topLineParams);
        topLine.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("box_05.png")));
        bottomBoxLayout.addView(topLine);
        //Add 右下直角
        RelativeLayout boxRight = new RelativeLayout(context);
        RelativeLayout.LayoutParams boxRightParams = new RelativeLayout.LayoutParams(boxBottomW, boxBottomH);
        boxRightParams.topMargin = 0;
        // The right corner is pulled back one pixel to overlap the end of the line.
        boxRightParams.leftMargin = topLineParams.leftMargin + topLineParams.width - 1;
        boxRight.setLayoutParams(boxRightParams);
        boxRight.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("box_06.png")));
        bottomBoxLayout.addView(boxRight);

        // Only after its pieces are in place is the bottom edge added to this view, so it draws
        // above the title bar and list.
        addView(bottomBoxLayout);
    }
    /**
     * 初始化關閉按鈕
     */
    private void initialCloseButtonLayout() {
        // Fixed gap in pixels between the back button's right edge and the bar's centre line.
        int gapX = 30;
        // The button bar takes the same width as the title bar, so its centre line matches the
        // frame's.
        closeButtonLayoutParams.width = titleBarParams.width;
        //返回
        backBtn = new CustomButton(context);
        backBtn.setText(Config.StringsDic.get("syncback"));
        backBtn.setTextSize(18);
        RelativeLayout.LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(closeBtnW, closeBtnH);
        // Centres the button vertically in the bar: (70 - 39) / 2 = 15 with scale 1.
        closeBtnParams.topMargin = (closeButtonLayoutParams.height - closeBtnH) / 2;
        // Puts the back button just left of centre: with bar width 1000 and closeBtnW 100, the
        // left margin is 500 - 30 - 100 = 370.
        closeBtnParams.leftMargin = (closeButtonLayoutParams.width / 2) - gapX - closeBtnW;
        backBtn.setLayoutParams(closeBtnParams);
        closeButtonLayout.addView(backBtn);
        backBtn.setOnClickListener(lobbyEventFunction.lobbybackBtnListener);
        backBtn.setOnTouchListener(lobbyEventFunction.TouchLight);

        //中斷連線
        disconnectBtn = new CustomButton(context);
        // The label falls back to the given text when the strings table has no disconnect entry.
        disconnectBtn.setText(Utility.getString("disconnect", "中斷連線"));
        disconnectBtn.setTextSize(18);
        disconnectBtn.setWidth(closeBtnW);
        disconnectBtn.setHeight(closeBtnH);
        RelativeLayout.LayoutParams disconnectBtnParams = new RelativeLayout.LayoutParams(closeBtnW, closeBtnH);
        disconnectBtnParams.topMargin = (closeButtonLayoutParams.height - closeBtnH) / 2;
        // The disconnect button sits against the bar's right edge instead of using a computed left
        // margin.
        disconnectBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        disconnectBtn.setLayoutParams(disconnectBtnParams);
        closeButtonLayout.addView(disconnectBtn);
        disconnectBtn.setOnClickListener(lobbyEventFunction.disconnectAlertMessage);
        disconnectBtn.setOnTouchListener(lobbyEventFunction.TouchLight);

        // The bar is added last in initial, so it draws above every other child.
        addView(closeButtonLayout);

		// Both buttons are hidden when syncing may not be interrupted, which leaves the bar empty.
		if(Config.isCanNotInterruptSync) {
			backBtn.setVisibility(View.GONE);
			disconnectBtn.setVisibility(View.GONE);
		}
    }
    /**
     * 取得TextView
     */
    private TextView getTextView(String text) {
        // Row cells share the header's text size and centring but have no background of their own,
        // so the row image shows through.
        TextView t = new TextView(context);
        t.setText(text);
        t.setTextSize(titleTextSize);
        t.setTextColor(Color.BLACK);
        t.setGravity(Gravity.CENTER);
        return t;
    }
    /**
     * 置中layout
     */
    private void putLayoutCenter(int contentLayoutHeight) {
        //移到中間
        titleBarParams.topMargin = (parentHeight - (titleBarParams.height + contentLayoutHeight + bottomBoxParams.height)) / 2;
        titleTextParams.topMargin = titleBarParams.topMargin - titleTextParams.height;
        scrollViewParams.topMargin = titleBarParams.topMargin + titleBarParams.height;
        bottomBoxParams.topMargin = titleBarParams.topMargin + titleBarParams.height + contentLayoutHeight;
        closeButtonLayoutParams.topMargin = Config.ScreenHeight - closeButtonLayoutParams.height - 5;

        // The margins were changed on LayoutParams objects already attached to the views, so a
        // layout pass and redraw are requested to apply them.
        titleTextView.requestLayout();
        contentLayout.invalidate();
        scrollView.invalidate();
        this.invalidate();
    }
    /**
     * Linear search over the stored rooms that returns the first whose RoomID parses to classId.
     * Integer.parseInt throws NumberFormatException if a RoomID is not a plain integer.
     */
    public HashMap<String, String> checkRoom(int classId){
        for(HashMap<String, String> room : list){
            if(Integer.parseInt(room.get("RoomID")) == classId){
                return room;
            }
        }
        return null;
    }
}
