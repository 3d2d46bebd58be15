/*
 * Builds one row of a participant list with five columns: row number, device icon, user name,
 * request-order number and a state icon, all filled from a string map for one user. Tapping the
 * row drives the conversation and listening flow on the owning WebCamView. When this device is the
 * sync sender and the row carries a request order, tapping instead sends the server a
 * request-sync-state message naming the row's UID. Selection changes the row's background and text
 * colours, and deselecting tells WebCamView to stop listening to this row.
 */
package jalsanor.hamastars.ebook.synchronism;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class ItemLayout extends RelativeLayout {

    final String DEV = "ItemLayout";
    ItemLayout itemLayout;
    /**
     * RequestSenderOrder starts as "-1" but the constructor overwrites it from the map. Both "-1"
     * and "0" mean no order number is shown and no sender request is made on tap.
     */
    public String UserName, Device, State, UID,RequestSenderOrder = "-1";
    public int order;
    public boolean IsHost;

    TextView countView;
    ImageView deviceView;
    TextView nameView;
    TextView requestOrderView;
    ImageView stateView;

    HashMap<String, String> hashMap;
    Context context;

    public boolean userSelected = false;
    WebCamView webCamView;

    public boolean IsSenderConversationTarget = false;
    public boolean isInRequestConversion = false;
    public boolean isConversion = false;

    Bitmap icon_iph, icon_ipa, icon_aph, icon_apa, icon_pc, icon_wpa;
    Bitmap recHost, recNonHost, sendHost, sendNonHost;

    /**
     * i is the zero-based list index, shown as i + 1. The map must hold "IsHost",
     * "RequestSenderOrder", "Device" and "State", since string methods are called on them;
     * "IsSenderConversationTarget" is optional. Sizes are in pixels.
     */
    public ItemLayout(WebCamView webCamView, Context context, int i, HashMap<String, String> hashMap
            , int ComponentWidth, int ComponentHeight
            , int deviceImageW, int deviceImageH, int stateImageSize
            , boolean userSelected) {
        super(context);
        this.context = context;
        this.webCamView = webCamView;
        this.itemLayout = this;

        this.hashMap = hashMap;

        order = i + 1;
        UserName = hashMap.get("UserName");
        Device = hashMap.get("Device");
        State = hashMap.get("State");
        UID = hashMap.get("UID");
        RequestSenderOrder = hashMap.get("RequestSenderOrder");
        // Accepts "true" in any letter case, or "1"; any other value makes the user a non-host.
        IsHost = hashMap.get("IsHost").toLowerCase().equals("true") || hashMap.get("IsHost").toLowerCase().equals("1");
        if (hashMap.containsKey("IsSenderConversationTarget")) {
            IsSenderConversationTarget = hashMap.get("IsSenderConversationTarget").toLowerCase().equals("true") || hashMap.get("IsSenderConversationTarget").toLowerCase().equals("1");
        }

        initialBitmap();

        Log.i(DEV, UserName + "," + Device + "," + State + "," + UID + "," + RequestSenderOrder + "," + IsHost);

        countView = new TextView(context);
        deviceView = new ImageView(context);
        nameView = new TextView(context);
        requestOrderView = new TextView(context);
        stateView = new ImageView(context);

        addView(countView);
        addView(deviceView);
        addView(nameView);
        addView(requestOrderView);
        addView(stateView);

        // Column widths are fractions of ComponentWidth that sum to 1.0, and each column starts
        // where the previous one ends. For ComponentWidth 400 the widths are 60, 60, 160, 60 and
        // 60, with left margins 0, 60, 120, 280 and 340. The int casts truncate, so a few pixels
        // can be left over on the right.
        float column1Rate = 0.15f;
        float column2Rate = 0.15f;
        float column3Rate = 0.4f;
        float column4Rate = 0.15f;
        float column5Rate = 0.15f;

        final int titleTextSize = 14;

        RelativeLayout.LayoutParams countViewParams = new RelativeLayout.LayoutParams((int) (ComponentWidth * column1Rate), ComponentHeight);
        countViewParams.leftMargin = 0;

        RelativeLayout.LayoutParams deviceViewLayoutParams = new RelativeLayout.LayoutParams((int) (ComponentWidth * column2Rate), ComponentHeight);
        deviceViewLayoutParams.leftMargin = countViewParams.leftMargin + countViewParams.width;

        RelativeLayout.LayoutParams nameViewParams = new RelativeLayout.LayoutParams((int) (ComponentWidth * column3Rate), ComponentHeight);
        nameViewParams.leftMargin = deviceViewLayoutParams.leftMargin + deviceViewLayoutParams.width;

        RelativeLayout.LayoutParams requestOrderViewParams = new RelativeLayout.LayoutParams((int) (ComponentWidth * column4Rate), ComponentHeight);
        requestOrderViewParams.leftMargin = nameViewParams.leftMargin + nameViewParams.width;

        RelativeLayout.LayoutParams stateViewParams = new RelativeLayout.LayoutParams((int) (ComponentWidth * column5Rate), ComponentHeight);
        stateViewParams.leftMargin = requestOrderViewParams.leftMargin + requestOrderViewParams.width;

        // The device and state icons get their own fixed-size params and are centred inside their
        // columns. For a 60-pixel column at margin 60 and a 40-pixel icon, leftMargin is 60 + (60
        // - 40) / 2 = 70; topMargin centres the icon vertically the same way.
        RelativeLayout.LayoutParams deviceViewParams = new RelativeLayout.LayoutParams(deviceImageW, deviceImageH);
        deviceViewParams.leftMargin = deviceViewLayoutParams.leftMargin + (deviceViewLayoutParams.width - deviceImageW) / 2;
        deviceViewParams.topMargin = (ComponentHeight - deviceImageH) / 2;

        RelativeLayout.LayoutParams stateViewParams2 = new RelativeLayout.LayoutParams(stateImageSize, stateImageSize);
        stateViewParams2.leftMargin = stateViewParams.leftMargin + (stateViewParams.width - stateImageSize) / 2;
        stateViewParams2.topMargin = (ComponentHeight - stateImageSize) / 2;

        countView.setLayoutParams(countViewParams);
        deviceView.setLayoutParams(deviceViewParams);
        nameView.setLayoutParams(nameViewParams);
        requestOrderView.setLayoutParams(requestOrderViewParams);
        stateView.setLayoutParams(stateViewParams2);

        countView.setText("" + (i + 1));
        countView.setTextColor(Color.BLACK);
        countView.setTextSize(titleTextSize);
        countView.setGravity(Gravity.CENTER);

        deviceView.setBackgroundDrawable(new BitmapDrawable(getDeviceBitmap(Device)));

        nameView.setText(UserName);
        nameView.setTextColor(Color.BLACK);
        nameView.setTextSize(titleTextSize);
        nameView.setGravity(Gravity.CENTER);
        nameView.setTag("Y");

        stateView.setBackgroundDrawable(new BitmapDrawable(getStateBitmap(State, IsHost)));

        // Only a real queue position is shown, so the red text stays empty for "-1" and "0".
        if (!RequestSenderOrder.equals("-1") && !RequestSenderOrder.equals("0")) {
            requestOrderView.setText(RequestSenderOrder);
        }

        setOnClickListener(onClickListener);

        requestOrderView.setTextColor(Color.RED);
        requestOrderView.setTextSize(titleTextSize);
        requestOrderView.setGravity(Gravity.CENTER);

        // Runs last because it recolours nameView and countView, which are set up above. Passing
        // false here also calls webCamView.stopListenItem for this row during construction.
        setUserSelected(userSelected);

    }

    /**
     * Selected rows use the second background with white text, and unselected rows the first
     * background with black text. Every deselection, including the one made by the constructor,
     * calls webCamView.stopListenItem(this).
     */
    public void setUserSelected(boolean userselect) {

        Log.i(DEV, "setUserSelected " + userselect + " UID = " + UID);
        userSelected = userselect;
        if (userselect) {
            setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("video/video_listbg2.png")));
            nameView.setTextColor(Color.WHITE);
            countView.setTextColor(Color.WHITE);
        } else {
            setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("video/video_listbg.png")));
            nameView.setTextColor(Color.BLACK);
            countView.setTextColor(Color.BLACK);
            webCamView.stopListenItem(this);
        }

    }

    /**
     * Called from the constructor before any icon is looked up. Each row loads its six device
     * icons and four state icons through LoadAssetsImage.
     */
    private void initialBitmap() {


        icon_iph = LoadAssetsImage.loadBitmap("video/video_icon_iph" + ".png");
        icon_ipa = LoadAssetsImage.loadBitmap("video/video_icon_ipa" + ".png");
        icon_aph = LoadAssetsImage.loadBitmap("video/video_icon_aph" + ".png");
        icon_apa = LoadAssetsImage.loadBitmap("video/video_icon_apa" + ".png");
        icon_pc = LoadAssetsImage.loadBitmap("video/video_icon_pc" + ".png");
        icon_wpa = LoadAssetsImage.loadBitmap("video/video_icon_wpa" + ".png");

        recHost = LoadAssetsImage.loadBitmap("video/video_off_icon_M" + ".png");
        recNonHost = LoadAssetsImage.loadBitmap("video/video_off_icon" + ".png");
        sendHost = LoadAssetsImage.loadBitmap("video/video_on_icon_M" + ".png");
        sendNonHost = LoadAssetsImage.loadBitmap("video/video_on_icon" + ".png");

    }

    /**
     * Matches the exact, case-sensitive device name to its icon; any other name, such as
     * "android", yields null.
     */
    private final Bitmap getDeviceBitmap(String device) {

        if (device.equals("iPhone")) {
            return icon_iph;
        } else if (device.equals("iPad")) {
            return icon_ipa;
        } else if (device.equals("AndroidPhone")) {
            return icon_aph;
        } else if (device.equals("AndroidPad")) {
            return icon_apa;
        } else if (device.equals("Silverlight")) {
            return icon_pc;
        } else if (device.equals("Windows8")) {
            return icon_wpa;
        }

        return null;
    }

    /**
     * State "1" picks sendHost or sendNonHost, and "2", "5" or "6" picks recHost or recNonHost,
     * each chosen by isHost. "0" and every other value fall back to recNonHost whatever isHost is;
     * for example, State "5" with isHost true returns recHost.
     */
    private final Bitmap getStateBitmap(String State, boolean isHost) {

        Bitmap rtBitmapObject;
        if (State.equals("1")) {
            rtBitmapObject = isHost ? sendHost : sendNonHost;
        } else if (State.equals("2") || State.equals("6") || State.equals("5")) {
            rtBitmapObject = isHost ? recHost : recNonHost;
        } else if (State.equals("0")) {
            rtBitmapObject = recNonHost;
        } else {
            rtBitmapObject = recNonHost;
        }

        return rtBitmapObject;

    }

    // Big-endian 4-byte form; only the bytes the value needs are written, the rest stay zero.
    private final byte[] intToByteArray(int value) {
        // Value 1 has 31 leading zeros, so bitCount is 40 - 31 = 9, one byte is written and the
        // result is {0,0,0,1}. Value 256 gives bitCount 17, so two bytes are written and the
        // result is {0,0,1,0}.
        int magnitude = value < 0 ? ~value : value;
        int bitCount = 40 - Integer.numberOfLeadingZeros(magnitude);
        int byteNum = bitCount / 8;
        byte[] byteArray = new byte[4];
        for (int i = 0; i < byteNum; i++) {
            byteArray[3 - i] = (byte) (value >>> i * 8);
        }
        return byteArray;
    }

    /**
     * Concatenates c2 then vl into a new array; for example, a 4-byte state and a 5-byte UID give
     * 9 bytes with the UID starting at index 4. When c2 is null, vl itself is returned rather than
     * a copy; otherwise vl must be non-null.
     */
    private final byte[] combineTwoByte(byte[] c2, byte[] vl) {

        if (c2 != null) {
            byte[] arrayresult = new byte[c2.length + vl.length];
            for (int i = 0; i < arrayresult.length; i++)
                arrayresult[i] = i < c2.length ? c2[i] : vl[i - c2.length];
            return arrayresult;
        } else {
            return vl;
        }

    }

    OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            Log.d(DEV, "onClickListener");

            // As the sync sender, tapping a row that has a request order asks the server to change
            // the sender to that user. The payload is the 4-byte state 1 followed by the UID's
            // bytes in the platform default charset.
            if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender && !RequestSenderOrder.equals("-1") && !RequestSenderOrder.equals("0")) {

                byte[] statebyte = intToByteArray(1);
                byte[] uidbyte = UID.toString().getBytes();
                Log.i(DEV, "requestChangeSenderListener " + UID);
                MessagePackage pkg = new MessagePackage();
                // From protocol version 1.6 the request goes out as a connection message; older
                // servers get the same payload as a screen-sync message.
                if (Config.screenSyncVersion >= 1.6) {
                    pkg.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestSyncState, combineTwoByte(statebyte, uidbyte));
                } else {
                    pkg.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestSyncState, combineTwoByte(statebyte, uidbyte));
                }
                MessagePackageController.sendMessageToServer(context, pkg);

                // Clears WebCamView's requesting flag and refreshes its buttons right after
                // sending, without waiting for a reply.
                webCamView.isRequesting = false;
                webCamView.buttonImageControl();

            } else {

                // Tapping an unselected row both sends a conversation request and starts listening
                // to that user through WebCamView.
                if (!itemLayout.userSelected) {
                    webCamView.sendConversationRequest(itemLayout);
                    webCamView.requestListenItemBySelectItem(itemLayout);
                } else {
                    // A selected row with an outstanding request has that request cancelled.
                    // Otherwise the row's State decides: "1" chooses between ending and requesting
                    // a conversation.
                    if (isInRequestConversion) {
                        webCamView.sendConversationCancel(itemLayout);
                    } else {
                        Log.d(DEV, "itemLayout " + itemLayout.UID + " State" + itemLayout.State + " Host=" + itemLayout.UID + " isConversion=" + itemLayout.isConversion + " isInRequestConversion=" + itemLayout.isInRequestConversion);
                        if (itemLayout.State.equals("1")) {
                            if (itemLayout.isConversion) {
                                //結束對談的動作
                                webCamView.sendConversationEnd(itemLayout);
                            } else//not Conversion
                            {
                                if (itemLayout.isInRequestConversion) {
                                    //取消對談邀請
                                    webCamView.sendConversationCancel(itemLayout);
                                } else//not in request
                                {
                                    //對這名使用者發起對談請求
                                    webCamView.sendConversationRequest(itemLayout);
                                }
                            }


                        } else {
                            //停止收聽他，結束對談的動作
                            webCamView.sendConversationEnd(itemLayout);
                            // Besides ending the conversation, stops listening to this row and
                            // passes null to senderChanged on WebCamView.
                            webCamView.stopListenItem(itemLayout);
                            webCamView.senderChanged(null);
                        }
                    }

                }
            }
        }
    };
}
