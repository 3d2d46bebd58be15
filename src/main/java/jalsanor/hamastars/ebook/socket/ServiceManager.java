/*
 * Keeps one TCP connection to the sync host at Config.screenSyncHostIP and
 * Config.screenSyncHostPort, plus UDP sockets for media, and connects both to the app's screens
 * through broadcasts. onStart registers serviceReceiver and starts tcpSocketService on its own
 * thread. That thread connects, sends a verification package and then a login or reconnection
 * request, and reads length-prefixed packages in ReceiveMsg3. Each package goes to
 * executeMessageV2, which handles some messages itself and posts the rest to socketHandler.
 * Outbound work arrives as SERVICE_RECEIVER intents, which serviceReceiver turns into TCP writes
 * or sliced UDP datagrams. Liveness checks restart the connection thread when packages stop
 * arriving, onDestroy tears everything down, and all parts share the socket, its streams, the UDP
 * thread pool and static GlobalSetting fields.
 */
package jalsanor.hamastars.ebook.socket;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.ByteArrayBuffer;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.synchronism.AudioReceiver;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import jalsanor.hamastars.ebook.utility.DataTypeOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileLog;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.executiveyuan.RoomIDConverter;

/**
 * Work runs on several threads: the handlers and serviceReceiver on the service's main looper,
 * tcpSocketService and executeMessageV2 on the socket thread, and receiving on UDPThread,
 * AudioReceiverThread, the punching thread and the check Timer. Fields such as socket, dout,
 * reConnect and UDPThreadPool are read and written from more than one of them.
 */
public class ServiceManager extends Service
{
    final String DEV = "ServiceManager";

    private Socket socket;
    /**
     * Set true at the end of a successful onStart and false in onDestroy; it is static, so other
     * code can see whether the service is up without binding to it.
     */
    public static boolean isRunning = false;
    /**
     * This class only ever sets it to true, from showReconnectWaitingDialog and when a
     * reconnection request is sent. Once true, connect timeouts and network failures show the
     * retry dialog instead of retrying on their own.
     */
    public static boolean isReconnect = false;
    
    //開關UDPMessage 的Log
    final boolean UDPLogEnable = true;
    //開關切割UDP訊息
    final boolean splitUDPEnable = true;
    //計算UDP訊息的包數
    private long UDPpackageCount = 0;
    
    final int baseRadix = 10; //二進制: 2，十進制: 10
    final int receiveKBPerTimes = 512; //每次接收的KB數
    final int screenShotSynTimer = 3; //螢幕同步時間
    final int reconnectTime = 15; //重連時間(秒)
    /**
     * Passed only to Socket.connect, so it limits how long connecting may take; a connect that
     * runs past it ends in the SocketTimeoutException catch of tcpSocketService.
     */
    final int socketTimeout = 15000;    //連線逾時(毫秒)
    /**
     * Both streams are taken from the socket right after it connects and are replaced on every
     * reconnect; dout stays null until the first connect, which sendMessagePackageByte checks for.
     */
    private InputStream inputStream;
    private OutputStream dout;
    /**
     * Non-null only while a punching thread exists; startPunchingThread starts at most one, and
     * stopPunchingThread sets it back to null so a later start can create another.
     */
    public Thread punchingThread;
    /**
     * Built once by initial(); every connect or reconnect runs it on a new Thread stored in
     * tcpSocketServiceThread.
     */
    private Runnable tcpSocketService;
    private Thread tcpSocketServiceThread;
    /**
     * Maps a local UDP port to the thread that owns the socket bound there. Created in onStart and
     * set to null in onDestroy. The senders look up the entry under the same port number they send
     * to on the host.
     */
    private HashMap<Integer, UDPThread> UDPThreadPool;
    /**
     * Maps a sender's UID to its AudioReceiver for the audio path that uses neither
     * AudioReceiverThread nor singleAudio; the "End" command stops each receiver and drops the
     * map.
     */
    private HashMap<String, AudioReceiver> audioReceiverPool;
    /**
     * Tells the next run of tcpSocketService to send a reconnection request with the current UID
     * instead of logging in. The timeout and failure paths set it, and the run that sends the
     * request clears it.
     */
    boolean reConnect;
    UDPThread udpMessageThread;
    /**
     * Receiver shared by the singleAudio path and by AudioReceiverThread when
     * Config.multiThreadAudioStream is off; the thread stops it and sets it back to null when it
     * ends.
     */
    AudioReceiver audioReceiver = null;
    AudioReceiverThread audioReceiverThread;
    /**
     * True while the host-port UDP thread exists; the "StartUDPThread" handler uses it to refuse a
     * second thread bound to the same port.
     */
    public boolean udpThreadTag;
    public boolean audioReceiverThreadTag;
    /**
     * Nothing in this class changes it, so "AudioReceiver" Start and End use AudioReceiverThread,
     * and the singleAudio and per-UID pool branches run only if other code clears it.
     */
    public boolean audioMethodV2 = true;
    /**
     * A partial wake lock keeps the CPU running while the screen is off; onStart acquires it and
     * onDestroy releases it.
     */
    private PowerManager.WakeLock wakeLock;
    
    //確認連線用的參數
    private final int checkDelayTime = 1000 * 5;// 5秒檢測一次
    private final int checkCounts = 120;//檢測次數
    /**
     * Static, so there is one per process. It is replaced each time the server sends a check
     * period, and cancelled by onDestroy, restartThreadToReconnect and the connection failure
     * catches.
     */
    public static Timer connectionCheckTimer;//連線檢測用
    /**
     * Holds the System.nanoTime of the last connection check received, and 0 when none is pending,
     * which makes connctionCheckHandler do nothing.
     */
    public long preConnectionTime = 0;//上一次更新時間
    boolean onDestroyTAG = false;//是否打開過，防止連不上會跑無限回圈
    /**
     * Outgoing UDP byte arrays are cut into slices of at most this many bytes, and each slice is
     * sent as its own datagram. For example, 20000 bytes go out as 8192, 8192 and 3616.
     */
    private final int UDPPacketSize = 1024 * 8;    //UDP封包大小
    /**
     * executeMessageV2 adds one for every package received over TCP, and connectionCheckTimerTask
     * resets it. A zero at a timer tick means nothing arrived during the whole period.
     */
    private long connectionCheckCount = 0;
    /**
     * Set just before the connection is deliberately torn down. The thread whose socket was closed
     * then takes the "Socket_Failed" retry-dialog branch of its SocketException catch and clears
     * the flag.
     */
    boolean disconnectByConnection = false;

    //連線檢測過程
    Handler connctionCheckHandler = new Handler()
    {
        // The older check: each check message posts one delayed message here, due timeout seconds
        // later. The reconnect runs only if no newer check moved preConnectionTime in between.
        // Several delayed messages may be queued, and each compares against the latest check.
        public void handleMessage(Message msg)
        {
            long nowTime = System.nanoTime();// 現在時間
            if (preConnectionTime != 0)
            {
                // The nanosecond difference divided by 1,000,000 gives milliseconds; for example
                // 31,000,000,000 ns becomes 31000 ms, which exceeds a 30 s timeout's 30000.
                double dif = (float) (nowTime - preConnectionTime) / 1000000;// 換算成毫秒
                // onDestroyTAG keeps a delayed message that is still queued after teardown from
                // starting a new connection.
                if (dif > GlobalSetting.ConnectionCheckTimeOut * 1000 && !onDestroyTAG)
                {
                    // 逾時,重新連線
                    Log.i(DEV, "Connection Check Timeout 重連");

                    // The order matters. The flag is set before the close so the old socket
                    // thread, whose blocked read now fails, takes the failure branch. reConnect is
                    // set before the new thread starts so that thread sends a reconnection
                    // request.
                    showReconnectWaitingDialog();

                    disconnectByConnection = true;
                    try
                    {
                        // socket may be null if no connect happened yet; the resulting exception
                        // is caught and only logged.
                        socket.close();
                    }
                    catch (Exception e)
                    {
                        Log.e(DEV, "connctionCheckHandler " + e.toString());
                    }

                    if (tcpSocketServiceThread != null)
                    {
                        tcpSocketServiceThread.interrupt();
                        tcpSocketServiceThread = null;
                        socketHandler.removeCallbacks(tcpSocketService);
                    }

                    reConnect = true;// 重新連線
                    GlobalSetting.clickSynBtn = false;// 重設會議按鈕為沒有按過

                    tcpSocketServiceThread = new Thread(tcpSocketService);
                    tcpSocketServiceThread.start();
                    // Zeroing makes any delayed check messages still queued do nothing until the
                    // server sends its next check.
                    preConnectionTime = 0;
                }
            }
        }
    };

    //連線檢查Timer
    public class connectionCheckTimerTask extends TimerTask
    {
        /**
         * Runs on the Timer's own thread once per check period. It only tests whether any TCP
         * package arrived since the last tick. With a 30 s period, a tick that sees 3 resets to 0;
         * the next tick that still sees 0 hands over to reconnect.
         */
        @Override
        public void run()
        {
            Log.d("connectionCheckTimer", "connectionCheckCount=" + connectionCheckCount);
            if (connectionCheckCount > 0)
            {
                connectionCheckCount = 0;
            }
            else
            {
                // The restart is passed to a Handler so that it, and the cancelling of this same
                // Timer, runs on the looper thread and not inside the timer task.
                connectionCheckTimerTaskHandler.sendEmptyMessage(0);
            }
        }
    }
    
    //連線檢查Timer Handler
    private Handler connectionCheckTimerTaskHandler = new Handler()
    {
        // Performs the restart for the Timer-based check; restartThreadToReconnect cancels the
        // timer, and a new one exists only after the server sends its period again.
        @Override
        public void handleMessage(Message msg)
        {
            Log.e("connectionCheckTimer", " 【Reconnection Start】");
            FileLog.appendLog("觸發 connectionCheckTimerTaskHandler 強制中斷socket後重啟");
            
            restartThreadToReconnect();
        }
    };
    
    //Reconnect Handler
    private Handler reconnectHandler = new Handler()
    {
        // tcpSocketService's catch blocks post here, so the replacement connection thread is
        // started from the looper thread and not from inside the failing one.
        public void handleMessage(Message msg)
        {
            Log.d(DEV, " 【Reconnection Start】");
            FileLog.appendLog("觸發 reconnectHandler 強制中斷socket後重啟");
            
            restartThreadToReconnect();
        }
    };

    /**
     * Central dispatcher for the socket thread's results. Every message must carry a "type" string
     * in its data bundle, since a missing one makes getString return null and the equals calls
     * throw. Branches that report failures also tear the service down by calling onDestroy.
     */
    private Handler socketHandler = new Handler()
    {
        // 处理子线程给我们发送的消息。
        public void handleMessage(Message msg)
        {
            // "Operation_MessagePlusV2" carries a parsed MessagePackage in obj. Its package-level
            // fields are read once and added to every broadcast made for its inner messages.
            if (msg.getData().getString("type").equals("Operation_MessagePlusV2"))
            {
                MessagePackage messagePackage = (MessagePackage) msg.obj;

                String BookPageIndex = messagePackage.getBookPageIndex();
                String AnimationsString = messagePackage.getPlayedAnimations();
                String BrowserURLString = messagePackage.getBrowserURL();
                String BrowserScaleAndScrollPositionString = messagePackage.getScalAndScrollMotherBoard();
                String BookVersion = messagePackage.getBookVersion();
                String thisMessageID = messagePackage.getUID();
                String BookName = messagePackage.getBookName();
                String freeSwitchAccountString = messagePackage.getFreeSwitchAccountString();
                byte[] screenshotImageByte = messagePackage.getScreenshotImageByte();
                
                // Only the four data types tested below are handled here; SetUID, book sync and
                // application sync messages were already handled in executeMessageV2.
                for (int i = 0; i < messagePackage.list.size(); i++)
                {
                    InnerMessagePackage iMessagePackage = messagePackage.list.get(i);
                    if (iMessagePackage.messageDataType == GlobalSetting.MessageDataType.messageDataTypeScreenSyncMessage
                        || iMessagePackage.messageDataType == GlobalSetting.MessageDataType.messageDataTypeConnectionMessage
                        || iMessagePackage.messageDataType == GlobalSetting.MessageDataType.messageDataTypeMediaStreamMessage
                        || iMessagePackage.messageDataType == GlobalSetting.MessageDataType.messageDataTypeBrowserSyncMessage)
                    {
                        GlobalSetting.ScreenSyncMessage contentType;
                        String optionMsg;
                        // Browser sync messages keep their content in BrowserSyncMessage, and the
                        // other three types in syncMessagePackage.
                        if (iMessagePackage.messageDataType == GlobalSetting.MessageDataType.messageDataTypeBrowserSyncMessage)
                        {
                            optionMsg = iMessagePackage.BrowserSyncMessage.optionMsg;
                            contentType = GlobalSetting.ScreenSyncMessage.fromInteger(iMessagePackage.BrowserSyncMessage.contentType);
                        }
                        else
                        {
                            optionMsg = iMessagePackage.syncMessagePackage.optionMsg;
                            contentType = GlobalSetting.ScreenSyncMessage.fromInteger(iMessagePackage.syncMessagePackage.contentType);
                        }
                        
                        // 判斷是否收到連線確認
                        if (contentType == GlobalSetting.ScreenSyncMessage.screenSyncMessageConnectionCheck
                            || contentType == GlobalSetting.ScreenSyncMessage.connectionMessageConnectionCheck)
                        {
                            //增加連線檢測中
                            preConnectionTime = System.nanoTime();
                            
                            //如果要用舊方式檢查
                            if (!Config.connectionCheckTimerV2)
                            {
                                // Each check schedules one delayed run of connctionCheckHandler
                                // timeout seconds later, which reconnects unless a newer check
                                // arrives first.
                                connctionCheckHandler.sendEmptyMessageDelayed(0, GlobalSetting.ConnectionCheckTimeOut * 1000);
                            }
                            
                            if (Config.detectingTouchTimeOut)
                            {
                                // Every connection check restarts the shared touch countdown at
                                // 1800.
                                GlobalSetting.meetingHubTouchTimeoutCountdown = 1800;
                                Log.d(DEV, "ResetTouchTimeoutTimer");
                            }
                            
                            //將連線確認回傳給Server
                            sendMessagePackage(messagePackage);
                        }
                        else if (contentType == GlobalSetting.ScreenSyncMessage.screenSyncMessageConnectionCheckTimeOut
                                || contentType == GlobalSetting.ScreenSyncMessage.connectionMessageConnectionCheckTimeOut)
                        {
                            //收到連線檢測時間
                            int time = DataTypeOperation.byteArrayToInt(iMessagePackage.syncMessagePackage.byteMsg, 0);

                            // The period is the first four bytes of syncMessagePackage.byteMsg
                            // read as a big-endian int, in seconds. For example, 00 00 00 1E gives
                            // 30, so the timer below runs every 30000 ms.
                            Log.i(DEV, "screenSyncMessageConnectionCheckTimeOut Str Value=" + time);
                            GlobalSetting.ConnectionCheckTimeOut = time;
                            Log.i(DEV, "screenSyncMessageConnectionCheckTimeOut Value=" + GlobalSetting.ConnectionCheckTimeOut);

                            if (Config.connectionCheckTimerV2)
                            {
                                Log.d("connectionCheckTimer", "period=" + GlobalSetting.ConnectionCheckTimeOut);
                                connectionCheckCount = 0;
                                
                                //開始啟動Timer做檢測連線用
                                Log.d("connectionCheckTimer", "start connectionCheckTimer");
                                
                                // Any timer from an earlier period is cancelled first, so only one
                                // check timer runs at a time.
                                if (connectionCheckTimer != null)
                                {
                                    connectionCheckTimer.cancel();
                                    connectionCheckTimer.purge();
                                    connectionCheckTimer = null;
                                }

                                // A daemon timer thread does not keep the process alive. With a
                                // period of 0 no task is scheduled, so the V2 check is off until a
                                // non-zero period arrives.
                                connectionCheckTimer = new Timer(true);// deamon
                                if (GlobalSetting.ConnectionCheckTimeOut != 0)
                                {
                                    connectionCheckTimer.schedule(new connectionCheckTimerTask(), GlobalSetting.ConnectionCheckTimeOut * 1000, GlobalSetting.ConnectionCheckTimeOut * 1000);
                                }
                            }
                        }
                        else if (contentType == GlobalSetting.ScreenSyncMessage.screenSyncMessageInfoLost
                                || contentType == GlobalSetting.ScreenSyncMessage.connectionMessageInfoLost)
                        {
                            // The server no longer knows this client, so it logs in again and
                            // re-enters the room.
                            serverLostUIDandReUpdate();
                        }
                        else if (iMessagePackage.messageDataType == GlobalSetting.MessageDataType.messageDataTypeBrowserSyncMessage)
                        {
                            // The content type travels as decimal text in "Message". "IntData" is
                            // the first four bytes of byteMsg read as a big-endian int, alongside
                            // the raw bytes.
                            Intent intentMain = new Intent(Config.PackageName + "MAIN_RECEIVER");
                            Bundle bMain = new Bundle();
                            bMain.putString("Message", String.valueOf(iMessagePackage.BrowserSyncMessage.contentType));
                            bMain.putString("optionMsg", iMessagePackage.BrowserSyncMessage.optionMsg);
                            bMain.putString("UID", thisMessageID);

                            if (BookPageIndex != null)
                            {
                                bMain.putString("BookPageIndex", BookPageIndex);
                            }
                            if (BookName != null)
                            {
                                bMain.putString("BookName", BookName);
                            }
                            if (BrowserURLString != null)
                            {
                                bMain.putString("BrowserURLString", BrowserURLString);
                            }
                            if (BookVersion != null)
                            {
                                bMain.putString("BookVersion", BookVersion);
                            }
                            
                            if (iMessagePackage.BrowserSyncMessage.byteMsg != null)
                            {
                                bMain.putByteArray("ByteArray", iMessagePackage.BrowserSyncMessage.byteMsg);
                                bMain.putInt("IntData", DataTypeOperation.byteArrayToInt(iMessagePackage.BrowserSyncMessage.byteMsg, 0));
                            }
                            
                            intentMain.putExtras(bMain);
                            sendBroadcast(intentMain);
                        }
                        else
                        {
                            // Same broadcast as the browser case, but it carries every non-null
                            // package-level field, including animations, scale and scroll, and the
                            // account string.
                            Intent intentMain = new Intent(Config.PackageName + "MAIN_RECEIVER");
                            Bundle bMain = new Bundle();
                            bMain.putString("Message", String.valueOf(iMessagePackage.syncMessagePackage.contentType));
                            bMain.putString("optionMsg", iMessagePackage.syncMessagePackage.optionMsg);
                            bMain.putString("UID", thisMessageID);

                            if (BookName != null)
                            {
                                bMain.putString("BookName", BookName);
                            }
                            if (BookPageIndex != null)
                            {
                                bMain.putString("BookPageIndex", BookPageIndex);
                            }
                            if (AnimationsString != null)
                            {
                                bMain.putString("AnimationsString", AnimationsString);
                            }
                            if (BrowserURLString != null)
                            {
                                bMain.putString("BrowserURLString", BrowserURLString);
                            }
                            if (BrowserScaleAndScrollPositionString != null)
                            {
                                bMain.putString("ScalAndScrollMotherBoardString", BrowserScaleAndScrollPositionString);
                            }
                            if (BookVersion != null)
                            {
                                bMain.putString("BookVersion", BookVersion);
                            }
                            if (freeSwitchAccountString != null)
                            {
                                bMain.putString("freeSwitchAccountString", freeSwitchAccountString);
                            }
                            
                            if (screenshotImageByte != null)
                            {
                                // The screenshot bytes are not put in the bundle; receivers that
                                // see ContainScreenshotImageString must read
                                // GlobalSetting.ScreenshotImageByte, which the next screenshot
                                // overwrites.
                                bMain.putBoolean("ContainScreenshotImageString", true);
                                GlobalSetting.ScreenshotImageByte = screenshotImageByte;
                            }

                            if (iMessagePackage.syncMessagePackage.byteMsg != null)
                            {
                                bMain.putByteArray("ByteArray", iMessagePackage.syncMessagePackage.byteMsg);
                                bMain.putInt("IntData", DataTypeOperation.byteArrayToInt(iMessagePackage.syncMessagePackage.byteMsg, 0));
                            }

                            intentMain.putExtras(bMain);
                            sendBroadcast(intentMain);
                        }
                    }
                }
            }
            else if (msg.getData().getString("type").equals("SocketTimeoutException"))
            {
                // This and the next two branches tell the UI about the failure and then run the
                // teardown by calling onDestroy directly. "Socket_Reconnection" and
                // "Socket_Failed" report the same screenSyncSocketFailed code.
                Log.e(DEV, "handleMessage msg = SocketTimeoutException");
                Intent intentSocketTimeout = new Intent(Config.PackageName + "MAIN_RECEIVER");
                Bundle bSocketTimeout = new Bundle();
                bSocketTimeout.putString("Message", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.socketTimeoutException));
                intentSocketTimeout.putExtras(bSocketTimeout);
                sendBroadcast(intentSocketTimeout);
                onDestroy();
            }
            else if (msg.getData().getString("type").equals("Socket_Reconnection"))
            {
                Log.e(DEV, "handleMessage msg = Socket_Reconnection");
                Intent intentSocketTimeout = new Intent(Config.PackageName + "MAIN_RECEIVER");
                Bundle bSocketTimeout = new Bundle();
                bSocketTimeout.putString("Message", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.screenSyncSocketFailed));
                intentSocketTimeout.putExtras(bSocketTimeout);
                sendBroadcast(intentSocketTimeout);
                onDestroy();
            }
            else if (msg.getData().getString("type").equals("Socket_Failed"))
            {
                Log.e(DEV, "handleMessage msg = Socket_Failed");
                Intent intentSocketTimeout = new Intent(Config.PackageName + "MAIN_RECEIVER");
                Bundle bSocketTimeout = new Bundle();
                bSocketTimeout.putString("Message", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.screenSyncSocketFailed));
                intentSocketTimeout.putExtras(bSocketTimeout);
                sendBroadcast(intentSocketTimeout);
                onDestroy();
            }
            else if (msg.getData().getString("type").equals("StartLobby"))
            {
                Intent intentMain = new Intent(Config.PackageName + "MAIN_RECEIVER");
                Bundle bundle = new Bundle();
                bundle.putString("Message", GlobalSetting.serviceMessageLobbyStart);
                intentMain.putExtras(bundle);
                sendBroadcast(intentMain);
            }
            else if (msg.getData().getString("type").equals("StartConsole"))
            {
                Intent intentMain = new Intent(Config.PackageName + "MAIN_RECEIVER");
                Bundle bundle = new Bundle();
                bundle.putString("Message", GlobalSetting.serviceMessageLobbyStartConsoleView);
                intentMain.putExtras(bundle);
                sendBroadcast(intentMain);
            }
            else if (msg.getData().getString("type").equals("StartUDPThread"))
            {
                // The port text in the message is not read. The thread always binds
                // Config.screenSyncHostPort and is stored under that key, the one SendUDPMsg and
                // sendUDPMessagePackageByte look up.
                if (udpThreadTag == true)
                {
                    Log.d(DEV, "UDP Thread already on");
                }
                else
                {
                    udpThreadTag = true;
                    UDPThread udpMessageThread = new UDPThread();
                    udpMessageThread.port = Config.screenSyncHostPort;
                    udpMessageThread.start();
                    UDPThreadPool.put(Config.screenSyncHostPort, udpMessageThread);
                }
            }
            else if (msg.getData().getString("type").equals("StopUDPThread"))
            {
                // Each socket is closed before its thread is interrupted, because a thread blocked
                // in receive only returns when its socket closes. After clear(), UDP sends find no
                // socket and end through their NullPointerException catch.
                udpThreadTag = false;
                
                for(int key: UDPThreadPool.keySet())
                {
                    UDPThread mThread = UDPThreadPool.get(key);
                    if(mThread != null)
                    {
                        if (mThread.UDPSocket != null)
                        {
                            mThread.UDPSocket.close();// ends its receive and frees the port
                        }
                        mThread.interrupt();
                        mThread.couldUse = false;
                    }
                }
                UDPThreadPool.clear();
            }
            else if (msg.getData().getString("type").equals("Error_Message"))
            {
                // For messages posted by executeMessageV2, msg is the server's error code as
                // decimal text; the broadcast also ends the UI's waiting state.
                String errorMsg = msg.getData().getString("msg");
                Log.d(DEV, "Error_Message myMsg=" + errorMsg);
                Intent intentMain = new Intent(Config.PackageName + "MAIN_RECEIVER");
                Bundle bundle = new Bundle();
                bundle.putString("ErrorMessage", errorMsg);
                intentMain.putExtras(bundle);
                sendBroadcast(intentMain);
                GlobalSetting.isInWaitFlag = false;
            }
        }
    };

    /**
     * Registered in onStart for Config.PackageName + "SERVICE_RECEIVER" and run on the main
     * thread, so its TCP writes happen there too. Only the first matching key in the chain below
     * is handled, and a "Message" key is checked afterwards on its own.
     */
    private BroadcastReceiver serviceReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String message = null;
            String optionMsg = null;
            int port = 0;
            int ExtraType = 0;

            if (intent.getExtras() != null)
            {
                // Bytes that are already serialized are written unchanged. Every other key,
                // "Message" included, is inside the else, so the rest of the intent is ignored.
                if (intent.getByteArrayExtra("MessagePackgaeByte") != null)
                {
                    sendMessagePackageByte(intent.getByteArrayExtra("MessagePackgaeByte"));
                }
                else
                {
                    if (intent.getExtras().containsKey("BookSyncMessage"))// 檢查是否存在BookSyncMessage
                    {
                        String SyncMessage = intent.getExtras().getString("BookSyncMessage");

                        // getBytes uses the platform default charset, which is UTF-8 on Android,
                        // so the lengths count encoded bytes rather than characters.
                        byte[] content = SyncMessage.getBytes();
                        ByteArrayBuffer arraybuf = new ByteArrayBuffer(1024);

                        // Every length field counts its own header. Content of 20 bytes gives a
                        // total of 32 (4 total + 4 length + 4 type + 20) and an instruction length
                        // of 28, and exactly 32 bytes are written.
                        int totalLength = content.length + 4 + 8;
                        arraybuf.append(IntToByte(totalLength), 0, 4);// totalLength

                        int instLength = content.length + 8;
                        arraybuf.append(IntToByte(instLength), 0, 4);// InstLength

                        arraybuf.append(
                                IntToByte(Integer.parseInt(GlobalSetting.MessageDataType.fromMessage(GlobalSetting.MessageDataType.messageDataTypeBookSyncMessage))),
                                0, 4);// InstType

                        arraybuf.append(content, 0, content.length);// InstDadta

                        try
                        {
                            if (dout != null && arraybuf.toByteArray() != null)
                            {
                                dout.write(arraybuf.toByteArray());
                            }
                            Log.i(DEV, "send TCP BookSyncMessage totalLength=" + totalLength + ", " + SyncMessage);
                        }
                        catch (IOException e)
                        {
                            Log.e(DEV, "Send BookSyncMessage Error: " + e.toString());
                        }
                    }
                    else if (intent.getExtras().containsKey("StreamMessage"))// 檢查是否存在StreamMessage
                    {
                        // Builds a two-level record. An outer MediaStreamMessage record wraps an
                        // inner record whose type is the numeric StreamMessage value. The outer
                        // length starts at 8 + 8, its own header plus the inner header, and each
                        // payload byte is added to both lengths. A 3-byte SenderUID gives 11 inner
                        // and 19 outer.
                        String SyncMessage = null;
                        try
                        {
                            SyncMessage = intent.getExtras().getString("StreamMessage");
                            DebugMessage.informationLog(DEV, "serviceReceiver", "StreamMessage = " + SyncMessage);
                            ArrayList<PackageData> PackageFileList = new ArrayList<PackageData>();

                            // 第二層次的控制包(會有內含封包)
                            PackageData packageData1 = new PackageData();

                            PackageFileList.add(packageData1);
                            // 主要Message
                            packageData1.length = 8 + 8;
                            packageData1.type = Integer
                                    .valueOf(GlobalSetting.MessageDataType
                                            .fromMessage(GlobalSetting.MessageDataType.messageDataTypeMediaStreamMessage));
                            packageData1.contain = new PackageData();

                            // 次要Message
                            // 必要包
                            ((PackageData) packageData1.contain).length = 8;
                            ((PackageData) packageData1.contain).type = Integer
                                    .valueOf(intent.getExtras().getString("StreamMessage"));

                            // SenderUID takes precedence; ByteOptionMsg is used only when no
                            // SenderUID is present.
                            if (intent.getExtras().containsKey("SenderUID"))
                            {
                                String senderUID = intent.getExtras().getString("SenderUID");
                                Log.i(DEV, "senderUID = " + senderUID + "  length=" + senderUID.getBytes().length);
                                ((PackageData) packageData1.contain).contain = intent.getExtras().getString("SenderUID");
                                packageData1.length += intent.getExtras().getString("SenderUID").getBytes().length;
                                ((PackageData) packageData1.contain).length += intent.getExtras().getString("SenderUID").getBytes().length;
                            }
                            else if (intent.getExtras().containsKey("ByteOptionMsg"))
                            {
                                byte[] byteOptionMsg = intent.getExtras().getByteArray("ByteOptionMsg");
                                Log.d(DEV, "byteOptionMsg = " + new String(byteOptionMsg));
                                ((PackageData) packageData1.contain).contain = byteOptionMsg;
                                packageData1.length += byteOptionMsg.length;
                                ((PackageData) packageData1.contain).length += byteOptionMsg.length;
                            }

                            // 次要Message 2
                            if (intent.getExtras().containsKey("MessageDataTypeUID"))
                            {
                                // Only the presence of "MessageDataTypeUID" matters. The record
                                // holds GlobalSetting.UID, and a null UID throws inside the try,
                                // so nothing is sent.
                                PackageData packageData2 = new PackageData();
                                packageData2.length = (8 + GlobalSetting.UID.getBytes().length);
                                packageData2.type = Integer
                                        .valueOf(GlobalSetting.MessageDataType
                                                .fromMessage(GlobalSetting.MessageDataType.messageDataTypeUID));
                                packageData2.contain = GlobalSetting.UID;

                                PackageFileList.add(packageData2);
                            }

                            // SendMultiMsg writes through dout, the current socket's stream, after
                            // prefixing the 4-byte total length.
                            SendMultiMsg(socket, PackageFileList);
                        }
                        catch (Exception e)
                        {
                            Log.e(DEV, "serviceReceiver StreamMessage Error " + e.toString());
                        }
                    }
                    else if (intent.getExtras().containsKey("StartUDPThread"))
                    {
                        // 啟動UDP
                        port = Config.screenSyncHostPort;
                        // Creating the UDP thread goes through socketHandler so that the pool is
                        // only changed on the looper thread.
                        sendSocketMessage("StartUDPThread", String.valueOf(port), null);
                    }
                    else if (intent.getExtras().containsKey("VideoStream"))
                    {
                        try
                        {
                            // A video record followed by a UID record, framed like the TCP
                            // packages and sent by UDP to the host port, which only works once the
                            // UDP thread for that port exists.
                            byte[] mEncoder = intent.getExtras().getByteArray("VideoStream");
                            ArrayList<PackageData> PackageFileList = new ArrayList<PackageData>();

                            // 主要Message
                            PackageData packageData1 = new PackageData();
                            packageData1.length = 8 + mEncoder.length;
                            packageData1.type = Integer.valueOf(GlobalSetting.MessageDataType.fromMessage(GlobalSetting.MessageDataType.messageDataTypeVideo));

                            packageData1.contain = mEncoder;
                            PackageFileList.add(packageData1);

                            // 次要 Message 2
                            PackageData packageData2 = new PackageData();
                            packageData2.length = (8 + GlobalSetting.UID
                                    .getBytes().length);
                            packageData2.type = Integer.valueOf(GlobalSetting.MessageDataType.fromMessage(GlobalSetting.MessageDataType.messageDataTypeUID));
                            packageData2.contain = GlobalSetting.UID;

                            PackageFileList.add(packageData2);

                            SendUDPMsg(Config.screenSyncHostPort, PackageFileList);
                        }
                        catch (Exception e)
                        {
                            Log.e(DEV, "serviceReceiver VideoStream Error "
                                    + e.toString());
                        }
                    }
                    else if (intent.getExtras().containsKey("AudioStream"))
                    {
                        try
                        {
                            // The destination port comes from the "port" extra. A missing extra
                            // yields 0, which has no pool entry, so SendUDPMsg catches the
                            // resulting NullPointerException and sends nothing.
                            byte[] m = intent.getExtras().getByteArray("AudioStream");
                            ArrayList<PackageData> PackageFileList = new ArrayList<PackageData>();

                            // 主要Message
                            PackageData packageData1 = new PackageData();
                            packageData1.length = 8 + m.length;
                            packageData1.type = Integer.valueOf(GlobalSetting.MessageDataType.fromMessage(GlobalSetting.MessageDataType.messageDataTypeAudio));
                            packageData1.contain = m;

                            PackageFileList.add(packageData1);

                            // 次要 Message 2
                            PackageData packageData2 = new PackageData();
                            packageData2.length = (8 + GlobalSetting.UID.getBytes().length);
                            packageData2.type = Integer.valueOf(GlobalSetting.MessageDataType.fromMessage(GlobalSetting.MessageDataType.messageDataTypeUID));
                            packageData2.contain = GlobalSetting.UID;
                            PackageFileList.add(packageData2);

                            SendUDPMsg(intent.getExtras().getInt("port"), PackageFileList);
                        }
                        catch (Exception e)
                        {
                            Log.e(DEV, "serviceReceiver AudioStream Error " + e.toString());
                        }
                    }
                    else if (intent.getExtras().containsKey("StartHolePunching"))
                    {
                        // 啟用死命發射
                        startPunchingThread();
                    }
                    else if (intent.getExtras().containsKey("StopHolePunching"))
                    {
                        // 關閉死命發射
                        stopPunchingThread();
                    }
                    else if (intent.getExtras().containsKey("AudioReceiver"))
                    {
                        // A "Start" that finds the V2 thread already running returns from
                        // onReceive, so a "Message" key in the same intent is not processed.
                        String opInst = intent.getExtras().getString("AudioReceiver");
                        
                        if (opInst.equals("Start"))
                        {
                            if (audioMethodV2)
                            {
                                if (audioReceiverThreadTag)
                                {
                                    Log.d(DEV, "audioReceiver Thread already on");
                                    return;
                                }
                                
                                audioReceiverThreadTag = true;
                                // The thread waits on the shared audioByteList, which onStart
                                // creates only when Config.videoStreamEnable is set.
                                audioReceiverThread = new AudioReceiverThread();
                                audioReceiverThread.port = Config.screenSyncHostPort;
                                audioReceiverThread.start();
                            }
                            else if (Config.singleAudio)
                            {
                                if (audioReceiver == null)
                                {
                                    audioReceiver = new AudioReceiver();
                                }

                                if (audioReceiver.isReceiving != true)
                                {
                                    Log.d(DEV, "audioReceiver Start");
                                    audioReceiver.startReceive();
                                }
                            }
                        }
                        else if (opInst.equals("End"))
                        {
                            // Setting couldUse before the interrupt matters: the interrupt wakes
                            // the thread from wait, and the thread then sees the cleared flag and
                            // stops its receiver.
                            if (audioMethodV2)
                            {
                                audioReceiverThreadTag = false;

                                if (audioReceiverThread != null)
                                {
                                    audioReceiverThread.interrupt();
                                    audioReceiverThread.couldUse = false;
                                    audioReceiverThread = null;
                                }
                            }
                            else
                            {
                                if (audioReceiver != null)
                                {
                                    audioReceiver.stopReceive();
                                    audioReceiver = null;
                                }

                                if (!Config.singleAudio && audioReceiverPool != null)
                                {
                                    for (String key : audioReceiverPool.keySet())
                                    {
                                        AudioReceiver mReceiver = audioReceiverPool.get(key);
                                        mReceiver.stopReceive();
                                    }
                                    audioReceiverPool.clear();
                                    audioReceiverPool = null;
                                }
                            }
                        }
                    }
                    else if (intent.getExtras().containsKey("MultiAudioReceiver"))
                    {
                        // audioThreadDic exists only when onStart saw both
                        // Config.videoStreamEnable and Config.multiThreadAudioStream, so this key
                        // must only be sent in that mode.
                        String opInst = intent.getExtras().getString("MultiAudioReceiver");
                        String sendUID = intent.getExtras().getString("UID");

                        if (opInst.equals("Open"))
                        {
                            if (!audioThreadDic.containsKey(sendUID))
                            {
                                AudioReceiverThread artThread = new AudioReceiverThread();
                                artThread.UID = sendUID;
                                artThread.start();

                                audioThreadDic.put(sendUID, artThread);
                            }
                            else
                            {
                                Log.d("0521", "Open:audioThreadDic already contain " + sendUID);
                            }
                        }
                        else if (opInst.equals("Close"))
                        {
                            // Closing a UID sets its thread's couldUse false and interrupts it, so
                            // its 200 ms polling loop ends and its receiver is stopped; a later
                            // "Open" for that UID makes a fresh thread.
                            if (audioThreadDic.containsKey(sendUID))
                            {
                                AudioReceiverThread mThread = audioThreadDic.get(sendUID);
                                mThread.couldUse = false;
                                mThread.interrupt();
                                audioThreadDic.remove(sendUID);
                            }
                            else
                            {
                                Log.d("0521", "Close: audioThreadDic dosen't contain " + sendUID);
                            }
                        }

                        Log.d("0521", "=========== audioThreadDic ===========");
                        int pos = 1;
                        for (String key : audioThreadDic.keySet())
                        {
                            Log.d("0521", "audioThreadDic " + pos + " => " + key);
                            pos++;
                        }
                        Log.d("0521", "=================================");
                    }

                    // Handled after any branch above, even in the same intent. A "BookVersion" key
                    // adds a book-version record, an "ExtraType" key adds a typed extra record,
                    // and otherwise a MessagePackage is sent.
                    if (intent.getExtras().containsKey("Message"))
                    {
                        // "Message" must be decimal text of a content type, because
                        // Integer.valueOf parses it, and bad text is caught only in this first
                        // branch.
                        if (intent.getExtras().containsKey("BookVersion"))
                        {
                            String BookVersion = intent.getExtras().getString("BookVersion");
                            try
                            {
                                ArrayList<PackageData> PackageFileList = new ArrayList<PackageData>();

                                // 主要Message
                                PackageData packageData1 = new PackageData();
                                // 第一層次的控制包
                                packageData1.length = (8 + 8);
                                // The outer record defaults to ScreenSyncMessage. An int
                                // "MessageDataType" extra replaces it, so the same framing serves
                                // the other data types.
                                packageData1.type = Integer
                                        .valueOf(GlobalSetting.MessageDataType
                                                .fromMessage(GlobalSetting.MessageDataType.messageDataTypeScreenSyncMessage));

                                if (intent.getExtras().containsKey("MessageDataType"))
                                {
                                    packageData1.type = intent
                                            .getExtras().getInt("MessageDataType");
                                }

                                packageData1.contain = new PackageData();

                                // 第二層次的控制包(會有內含封包)
                                // 其他Message
                                // 必要包
                                ((PackageData) packageData1.contain).length = 8;
                                ((PackageData) packageData1.contain).type = Integer
                                        .valueOf(intent.getExtras().getString("Message"));

                                // The inner payload is either the byte option or the string
                                // option; each adds its byte count to both the inner and the outer
                                // length.
                                if (intent.getExtras().containsKey("ByteOptionMsg"))
                                {
                                    byte[] optionMsgData = intent.getExtras().getByteArray("ByteOptionMsg");
                                    ((PackageData) packageData1.contain).contain = optionMsgData;
                                    packageData1.length += optionMsgData.length;
                                    ((PackageData) packageData1.contain).length += optionMsgData.length;
                                }

                                // 主要Message 2(現階段用於notify傳送OptionMessage的部分)
                                if (intent.getExtras().containsKey("OptionMsg"))
                                {
                                    optionMsg = intent.getExtras().getString("OptionMsg");
                                    ((PackageData) packageData1.contain).contain = optionMsg;
                                    packageData1.length += optionMsg.getBytes().length;
                                    ((PackageData) packageData1.contain).length += optionMsg.getBytes().length;
                                }

                                PackageFileList.add(packageData1);

                                // 主要Message 3
                                PackageData packageData2 = new PackageData();
                                // A separate record carries the book version text after the
                                // message record, with length 8 plus its encoded bytes.
                                packageData2.length = 8 + BookVersion.getBytes().length;
                                packageData2.type = Integer.valueOf(GlobalSetting.MessageDataType.fromMessage(GlobalSetting.MessageDataType.messageDataTypeBookVersion));
                                packageData2.contain = BookVersion;

                                PackageFileList.add(packageData2);
                                SendMultiMsg(socket, PackageFileList);
                            }
                            catch (Exception e)
                            {
                                Log.e(DEV, "serviceReceiver StreamMessage Error " + e.toString());
                            }

                        }
                        else if (intent.getExtras().containsKey("ExtraType"))
                        {
                            // The extra record's type is taken directly from the int extra, and
                            // its length starts at 8 for an empty payload.
                            ExtraType = intent.getExtras().getInt("ExtraType");
                            ArrayList<PackageData> PackageFileList = new ArrayList<PackageData>();

                            // 主要Message
                            PackageData packageData1 = new PackageData();
                            // 第一層次的控制包
                            packageData1.length = (8 + 8);
                            packageData1.type = Integer.valueOf(GlobalSetting.MessageDataType.fromMessage(GlobalSetting.MessageDataType.messageDataTypeScreenSyncMessage));

                            if (intent.getExtras().containsKey("MessageDataType"))
                            {
                                packageData1.type = intent.getExtras().getInt("MessageDataType");
                            }

                            packageData1.contain = new PackageData();

                            // 第二層次的控制包(會有內含封包)
                            // 其他Message
                            // 必要包
                            ((PackageData) packageData1.contain).length = 8;
                            ((PackageData) packageData1.contain).type = Integer
                                    .valueOf(intent.getExtras().getString("Message"));

                            if (intent.getExtras().containsKey("ByteOptionMsg"))
                            {
                                byte[] optionMsgData = intent.getExtras().getByteArray("ByteOptionMsg");
                                ((PackageData) packageData1.contain).contain = optionMsgData;
                                packageData1.length += optionMsgData.length;
                                ((PackageData) packageData1.contain).length += optionMsgData.length;
                            }

                            // 主要Message 2(現階段用於notify傳送OptionMessage的部分)
                            if (intent.getExtras().containsKey("OptionMsg"))
                            {
                                optionMsg = intent.getExtras().getString("OptionMsg");
                                ((PackageData) packageData1.contain).contain = optionMsg;
                                packageData1.length += optionMsg.getBytes().length;
                                ((PackageData) packageData1.contain).length += optionMsg.getBytes().length;
                            }

                            PackageFileList.add(packageData1);

                            // 主要Message 3
                            PackageData packageData2 = new PackageData();
                            packageData2.length = 8 ;
                            packageData2.type = ExtraType;
                            
                            // With HasExtraString true, the payload is the screenshot last stored
                            // in GlobalSetting.ScreenshotImageByte, so that must be set before
                            // sending.
                            if (intent.getExtras().containsKey("HasExtraString") && intent.getExtras().getBoolean("HasExtraString"))
                            {
                                byte[] ScreenshotImageByte = GlobalSetting.ScreenshotImageByte;
                                packageData2.length += ScreenshotImageByte.length;
                                packageData2.contain = ScreenshotImageByte;
                            }
                            
                            // Raw bytes are sent as Base64 text. The DEFAULT flag adds line
                            // breaks, and those are counted in the length too.
                            if (intent.getExtras().containsKey("ExtraMsgByte"))
                            {
                            	byte[] ExtraMsgByte = intent.getExtras().getByteArray("ExtraMsgByte");
                            	String ExtraMsgString = Base64.encodeToString(ExtraMsgByte, Base64.DEFAULT);
                            	packageData2.length += ExtraMsgString.getBytes().length;
                                packageData2.contain = ExtraMsgString;
                            }
                            
                            if (intent.getExtras().containsKey("ExtraString"))
                            {
                            	String ExtraString = intent.getExtras().getString("ExtraString");
                            	// An empty or null ExtraString adds nothing, so the record stays
                            	// at length 8 unless an earlier option filled it.
                            	if (ExtraString != null && !ExtraString.equals(""))
                                {
	                                packageData2.length += ExtraString.getBytes().length;
	                                packageData2.contain = ExtraString;
                                }
                            }
                            PackageFileList.add(packageData2);
                            SendMultiMsg(socket, PackageFileList);
                        }
                        else
                        {
                            // This path builds the package through MessagePackage; here a
                            // non-numeric "Message" throws NumberFormatException out of onReceive,
                            // since there is no catch.
                            message = intent.getExtras().getString("Message");
                            optionMsg = intent.getExtras().getString("OptionMsg");
                            MessagePackage messagePackage = new MessagePackage();

                            // ByteOptionMsg wins over OptionMsg. With neither, no inner message is
                            // added, yet the package is still serialized and sent.
                            if (intent.getExtras().containsKey("ByteOptionMsg"))
                            {
                                messagePackage.addMessageDataTypeScreenSyncMessage(
                                        GlobalSetting.ScreenSyncMessage.fromInteger(Integer.parseInt(message)),
                                        intent.getExtras().getByteArray("ByteOptionMsg"));
                            }
                            else
                            {
                                if (optionMsg != null)
                                {
                                    messagePackage.addMessageDataTypeScreenSyncMessage(
                                            GlobalSetting.ScreenSyncMessage.fromInteger(Integer.valueOf(message)),
                                            optionMsg);
                                }
                            }

                            sendMessagePackage(messagePackage);
                        }
                    }
                }
            }
            else
            {
                Log.d(DEV, "intent.getExtras() is null");
            }
        }
    };

    /**
     * Returning null makes this a start-only service that cannot be bound.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
    
    /**
     * Order matters. The receiver, pools and audio queues must exist before initial() builds the
     * runnable and the thread starts using them, and the waiting dialog is shown before the thread
     * can hide it. An exception is only logged and leaves isRunning false.
     */
    @Override
    public void onStart(Intent intent, int startId)
    {
        try
        {
            Log.d(DEV,"Service Start startId:" + startId);
            Utility.registerAppReceiver(this, serviceReceiver, Config.PackageName + "SERVICE_RECEIVER");
            reConnect = false;
            UDPThreadPool = new HashMap<Integer, UDPThread>();
            this.audioReceiverPool =new HashMap<String, AudioReceiver>();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ServiceManager.class.getName());
            wakeLock.acquire();
            UDPpackageCount = 0;
            initial();

            // Audio queues and per-UID thread maps exist only in video-stream mode; code that
            // touches them must check the same Config flags.
            if (Config.videoStreamEnable)
            {
                audioByteList = Collections.synchronizedList(new ArrayList<byte[]>());
                if (Config.multiThreadAudioStream)
                {
                    audioByteListDic =new Hashtable<String, List<byte[]>>();
                    audioThreadDic = new Hashtable<String, AudioReceiverThread>();
                }
            }

            onDestroyTAG = false;
            showConnectWaitingDialog();
            tcpSocketServiceThread = new Thread(tcpSocketService);
            tcpSocketServiceThread.start();
            isRunning = true;
            super.onStart(intent, startId);
        }
        catch (Exception e)
        {
            Log.e(DEV, "onStart " + e.toString());
        }
    }

    /**
     * May run more than once, because socketHandler and tcpSocketService call it directly besides
     * the system.
     */
    @Override
    public void onDestroy()
    {
        Log.d(DEV, "Service onDestroy");
        try
        {
            unregisterReceiver(serviceReceiver);// registered in onStart
        }
        catch (IllegalArgumentException e)
        {
            // not registered: onDestroy ran already, on a failed connection
        }
        // Set before the socket is closed. The socket thread's read then fails, and its
        // SocketException catch sees the flag and reports "Socket_Failed" instead of reconnecting.
        // The handler then runs onDestroy a second time.
        onDestroyTAG = true;
        UDPpackageCount = 0;
        this.socketHandler.removeCallbacks(tcpSocketService);
        if (tcpSocketServiceThread != null)
        {
            tcpSocketServiceThread.interrupt();
        }

        if (ServiceManager.connectionCheckTimer != null)
        {
            Log.d("connectionCheckTimer", "onDestroy connectionCheckTimer cancel");
            ServiceManager.connectionCheckTimer.cancel();
            ServiceManager.connectionCheckTimer = null;
        }

        try
        {
            socket.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (wakeLock != null)
        {
            wakeLock.release();
            wakeLock = null;
        }
        preConnectionTime = 0;
        stopPunchingThread();

        audioReceiverThreadTag = false;
        if (audioReceiverThread != null)
        {
            audioReceiverThread.couldUse = false;
            audioReceiverThread.interrupt();
            audioReceiverThread = null;
        }
        
        if (UDPThreadPool != null)
        {
            for(int key: UDPThreadPool.keySet())
            {
                try
                {
                    // Each step is in its own try, so one missing socket only skips that entry,
                    // and the loop still reaches the rest before the map is dropped.
                    UDPThreadPool.get(key).UDPSocket.close();// first: disconnect waits for the thread's receive, which close ends
                    UDPThreadPool.get(key).UDPSocket.disconnect();
                    UDPThreadPool.get(key).interrupt();
                }
                catch (Exception e)
                {
                    Log.e(DEV, e.toString());
                }
            }
            UDPThreadPool.clear();
            UDPThreadPool = null;
        }

        if (Config.videoStreamEnable && Config.multiThreadAudioStream)
        {
            if (audioByteListDic != null)
            {
                audioByteListDic.clear();
            }

            if (audioThreadDic != null)
            {
                for (AudioReceiverThread mThread : audioThreadDic.values())
                {
                    mThread.couldUse = false;
                    mThread.interrupt();
                }
                audioThreadDic.clear();
            }
        }

        // Clearing the UID makes the next start log in fresh instead of asking to reconnect. The
        // room ID is kept in meetingRoomIDtemp, which serverLostUIDandReUpdate falls back to.
        GlobalSetting.UID = null;

        if (GlobalSetting.meetingRoomID != null)
        {
            GlobalSetting.meetingRoomIDtemp = GlobalSetting.meetingRoomID;
        }

        GlobalSetting.meetingRoomID = null;
        isRunning = false;
        super.onDestroy();
    }

    /**
     * The UI learns about connection states only through these MAIN_RECEIVER broadcasts, each with
     * one boolean or string extra.
     */
    private void showConnectWaitingDialog()
    {
        Log.d(DEV, "showConnectWaitingDialog");
        Intent intentConnectWaitingDialog = new Intent(Config.PackageName + "MAIN_RECEIVER");
        Bundle bConnectWaitingDialog = new Bundle();
        bConnectWaitingDialog.putBoolean("ConnectWaitingDialog", true);
        intentConnectWaitingDialog.putExtras(bConnectWaitingDialog);
        sendBroadcast(intentConnectWaitingDialog);
    }

    private void hideConnectWaitingDialog()
    {
        Intent intentConnectWaitingDialog = new Intent(Config.PackageName + "MAIN_RECEIVER");
        Bundle bConnectWaitingDialog = new Bundle();
        bConnectWaitingDialog.putBoolean("ConnectWaitingDialog", false);
        intentConnectWaitingDialog.putExtras(bConnectWaitingDialog);
        sendBroadcast(intentConnectWaitingDialog);
    }

    /**
     * Also marks the session as reconnecting, which the later failure catches read to choose
     * between retrying and the retry dialog.
     */
    private void showReconnectWaitingDialog()
    {
        Log.d(DEV, "showReconnectWaitingDialog");
        isReconnect = true;
        Intent intentReconnectWaitingDialog = new Intent(Config.PackageName + "MAIN_RECEIVER");
        Bundle bReconnectWaitingDialog = new Bundle();
        bReconnectWaitingDialog.putBoolean("ReconnectWaitingDialog", true);
        intentReconnectWaitingDialog.putExtras(bReconnectWaitingDialog);
        sendBroadcast(intentReconnectWaitingDialog);
    }

    private void hideReconnectWaitingDialog()
    {
        Intent intentReconnectWaitingDialog = new Intent(Config.PackageName + "MAIN_RECEIVER");
        Bundle bReconnectWaitingDialog = new Bundle();
        bReconnectWaitingDialog.putBoolean("ReconnectWaitingDialog", false);
        intentReconnectWaitingDialog.putExtras(bReconnectWaitingDialog);
        sendBroadcast(intentReconnectWaitingDialog);
    }

    /**
     * Hides the reconnect dialog first so both dialogs are not shown at once.
     */
    private void showRetryDialog(String msg)
    {
        hideReconnectWaitingDialog();
        Intent intentRetryDialog = new Intent(Config.PackageName + "MAIN_RECEIVER");
        Bundle bRetryDialog = new Bundle();
        bRetryDialog.putString("RetryDialog", msg);
        intentRetryDialog.putExtras(bRetryDialog);
        sendBroadcast(intentRetryDialog);
    }

    /**
     * Builds the runnable once; onStart, connctionCheckHandler and restartThreadToReconnect each
     * run it on a new thread, so every connection attempt goes through the same steps.
     */
    private void initial()
    {
        tcpSocketService = new Runnable()
        {
            // It connects, sends the verification package, and then sends one of a stored-UID
            // reconnect, a flagged reconnect, an auto-sync login, a room login or a plain login.
            // It then reads packages until the socket closes. Each exception type below chooses
            // between retrying, the retry dialog and teardown.
            public void run()
            {
                Log.d(DEV, "connect to server");
                FileLog.appendLog("start connect to server...");
                
                // Closing the previous socket also ends the blocked read of the thread that owned
                // it, which then goes through its own failure catch.
                if (socket != null)// 如果socket不是null
                {
                    try
                    {
                        Log.d(DEV, "before socket connect, found socket is not null, so close socket");
                        FileLog.appendLog("before socket connect, found socket is not null, so close socket");
                        socket.close();
                        Log.d(DEV, "socket.close()");
                    }
                    catch (IOException e)
                    {
                        Log.d(DEV, "before socket connect, socket close IOException  " + e.toString());
                        FileLog.appendLog("before socket connect, close socket IOException  " + e.toString());
                    }
                }
                socket = null;
                try
                {
                    FileLog.appendLog("connect to ip=" + Config.screenSyncHostIP + "  port=" + Config.screenSyncHostPort);
                    // With no host configured there is nothing to connect to, so the service tears
                    // itself down from this thread.
                    if (Config.screenSyncHostIP == null)
                    {
                        onDestroy();
                    }
                    else
                    {
                        socket = new Socket();
                        // Blocks for up to socketTimeout ms. A refused connection raises
                        // ConnectException, a SocketException subclass, and a timeout raises
                        // SocketTimeoutException.
                        socket.connect(new InetSocketAddress(Config.screenSyncHostIP, Config.screenSyncHostPort), socketTimeout);

                        if (socket != null)
                        {
                            FileLog.appendLog("socket connect success IP=" + Config.screenSyncHostIP + " Port=" + Config.screenSyncHostPort);
                            dout = socket.getOutputStream();
                            inputStream = socket.getInputStream();
                            boolean alreadyReconnect = false;

                            MessagePackage messagePackageVeri = new MessagePackage();
                            
                            Log.d(DEV, "scrrenSyncVersion=" + Config.screenSyncVersion);
                            // The version goes out as the 8 big-endian bytes of its IEEE 754
                            // value. Version 1.6 or above chooses the ConnectionMessage variants
                            // here and in the later requests.
                            byte[] bytes = DoubleToArray(Config.screenSyncVersion);
                            if (Config.screenSyncVersion >= 1.6)
                            {
                                messagePackageVeri.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestVerification, bytes);
                            }
                            else
                            {
                            	messagePackageVeri.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestVerification, bytes);
                            }
                            
                            sendMessagePackage(messagePackageVeri);
                            Log.d(DEV, "GlobalSetting.UID=" + GlobalSetting.UID);

                            // A stored UID is reused only while UIDValidTime, a millisecond
                            // deadline, is still later than the current time; otherwise it is
                            // dropped and a login path below runs.
                            if (GlobalSetting.UID != null && !GlobalSetting.UID.equals(""))// 先檢查是否已經有UID了，有的話就是reConnect，但要多判定是否過了閾值
                            {
                                try
                                {
                                    long timeNow = System.currentTimeMillis();
                                    if (GlobalSetting.UIDValidTime > timeNow)
                                    {
                                        Log.i(DEV, "【screenSyncMessageRequestReconnection】");
                                        FileLog.appendLog("存在UID= " + GlobalSetting.UID + " RequestReconnection");

                                        reConnect = false;// 已經reConnect 開始後，要關掉
                                        isReconnect = true;
                                        GlobalSetting.clickSynBtn = false;// 重設會議按鈕為沒有按過
                                        alreadyReconnect = true;

                                        Log.d(DEV, "發送UID=" + GlobalSetting.UID);
                                        MessagePackage messagePackage = new MessagePackage();
                                        
                                        if (Config.screenSyncVersion >= 1.6)
                                        {
                                            messagePackage.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestReconnection, GlobalSetting.UID);
                                        }
                                        else
                                        {
                                        	messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestReconnection, GlobalSetting.UID);
                                        }
                                        
                                        sendMessagePackage(messagePackage);
                                    }
                                    else
                                    {
                                        Log.d(DEV, "UID時間已過期了 " + GlobalSetting.UIDValidTime + "  currentTime=" + timeNow);
                                        GlobalSetting.UID = null;
                                    }
                                }
                                catch (Exception e)
                                {
                                    sendSocketMessage("Socket_Failed", "", null);
                                }
                            }

                            // alreadyReconnect keeps this block from sending a second request
                            // after a stored-UID reconnection was already sent.
                            if (!alreadyReconnect)
                            {
                                if (reConnect)
                                {
                                    try
                                    {
                                        Log.i(DEV, "【screenSyncMessageRequestReconnection】");
                                        reConnect = false;// 已經reConnect 開始後，要關掉
                                        isReconnect = true;
                                        GlobalSetting.clickSynBtn = false;// 重設會議按鈕為沒有按過

                                        Log.d(DEV, "發送UID=" + GlobalSetting.UID);
                                        FileLog.appendLog("屬於 reConnect UID= " + GlobalSetting.UID + " RequestReconnection");
                                        MessagePackage messagePackage = new MessagePackage();
                                        
                                        if (Config.screenSyncVersion >= 1.6)
                                        {
                                            messagePackage.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestReconnection, GlobalSetting.UID);
                                        }
                                        else
                                        {
                                        	messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestReconnection, GlobalSetting.UID);
                                        }
                                        
                                        sendMessagePackage(messagePackage);
                                    }
                                    catch (Exception e)
                                    {
                                        sendSocketMessage("Socket_Failed", "", null);
                                    }
                                }
                                else if (GlobalSetting.isAutoSync)
                                {
                                    // Auto sync logs in and then asks in turn for room entry, room
                                    // info, the open book, browser URL, browser scroll and desktop
                                    // capture. The flag is then cleared so later reconnects do not
                                    // repeat this.
                                    Log.d(DEV, "Login by isAutoSync");
                                    String optionMsg = "<?xml version=\"1.0\" encoding=\"utf-8\"?><UserInfo><Account>"
                                            + GlobalSetting.Account + "</Account>";
                                    if (Config.platForm == GlobalSetting.PlatForm.Phone)
                                    {
                                        optionMsg += "<Device>AndroidPhone</Device></UserInfo>";
                                    }
                                    else
                                    {
                                        optionMsg += "<Device>AndroidPad</Device></UserInfo>";
                                    }

                                    MessagePackage messagePackage = new MessagePackage();
                                    
                                    if (Config.screenSyncVersion >= 1.6)
                                    {
                                        messagePackage.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageUpdateInfo, optionMsg);
                                    }
                                    else
                                    {
                                        messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageUpdateInfo, optionMsg);
                                    }
                                    
                                    sendMessagePackage(messagePackage);

                                    // Auto sync enters GlobalSetting.meetingRoomID, while the next
                                    // branch uses initialMeetingRoomID.
                                    optionMsg = GlobalSetting.meetingRoomID;

                                    messagePackage = new MessagePackage();
                                    
                                    if (Config.screenSyncVersion >= 1.6)
                                    {
                                        messagePackage.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestEnterRoom, optionMsg);
                                    }
                                    else
                                    {
                                        messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestEnterRoom, optionMsg);
                                    }
                                    
                                    sendMessagePackage(messagePackage);

                                    messagePackage = new MessagePackage();
                                    if (Config.screenSyncVersion >= 1.6)
                                    {
                                        messagePackage.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageGetRoomInfoWithAccount, GlobalSetting.Account);
                                    }
                                    else
                                    {
                                        messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageGetRoomInfoWithAccount, GlobalSetting.Account);
                                    }
                                    
                                    sendMessagePackage(messagePackage);
                                    
                                    messagePackage = new MessagePackage();
                                    messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestBookName, "");
                                    sendMessagePackage(messagePackage);

                                    messagePackage = new MessagePackage();
                                    messagePackage.addMessageDataTypeBrowserSyncMessage(GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestURL, "");
                                    sendMessagePackage(messagePackage);

                                    messagePackage = new MessagePackage();
                                    messagePackage.addMessageDataTypeBrowserSyncMessage(GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestBrowserScroll, "");
                                    sendMessagePackage(messagePackage);
                                    
                                    messagePackage = new MessagePackage();
                                    messagePackage.addMessageDataTypeMediaStreamMessage(GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestDestopCapture, null);
                                    sendMessagePackage(messagePackage);

                                    GlobalSetting.isAutoSync = false;
                                }
                                else if (GlobalSetting.initialMeetingRoomID != null && !GlobalSetting.initialMeetingRoomID.equals(""))
                                {
                                    // 登入
                                    Log.d(DEV, "Login by initialMeetingRoomID "
                                            + GlobalSetting.initialMeetingRoomID);
                                    
                                    // Unlike the other logins, this user info includes the
                                    // account's display name.
                                    String optionMsg = "<?xml version=\"1.0\" encoding=\"utf-8\"?><UserInfo><Account>"
                                            + GlobalSetting.Account + "</Account><UserName>"
                                            + GlobalSetting.AccountName + "</UserName>";
                                    if (Config.platForm == GlobalSetting.PlatForm.Phone)
                                    {
                                        optionMsg += "<Device>AndroidPhone</Device></UserInfo>";
                                    }
                                    else
                                    {
                                        optionMsg += "<Device>AndroidPad</Device></UserInfo>";
                                    }
                                    
                                    Log.d(DEV, "-----------option = " + optionMsg);

                                    MessagePackage messagePackage = new MessagePackage();
                                    
                                	if (Config.screenSyncVersion >= 1.6)
                                	{
                                        messagePackage.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageUpdateInfo, optionMsg);
                                	}
                                	else
                                    {
                                    	messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageUpdateInfo, optionMsg);
                                    }
                                	
                                    sendMessagePackage(messagePackage);

                                    optionMsg = GlobalSetting.initialMeetingRoomID;
                                    
                                    // In this mode the stored room ID goes through RoomIDConverter
                                    // before it is sent. The converter is constructed with the
                                    // directory before the static getRoomID call.
                                    if (Config.isExecutiveYuanV2)
                                    {
                                    	//轉換一下名稱 (the table IDTable.dat lies beside the restore file)
                                    	new RoomIDConverter(Config.SDCardRoot + "/" + Config.ModifyRootDirectoryPath);
                                    	optionMsg = RoomIDConverter.getRoomID(optionMsg);
                                        Log.d(DEV, "Login isExecutiveYuanV2 initail ID " + optionMsg);
                                    }
                                    
                                    messagePackage = new MessagePackage();
                                    
                                	if (Config.screenSyncVersion >= 1.6)
                                	{
                                        messagePackage.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestEnterRoom, optionMsg);
                                	}
                                	else
                                    {
                                		messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestEnterRoom, optionMsg);

                                    }
                                	
                                    sendMessagePackage(messagePackage);

                                    GlobalSetting.isAutoSync = false;
                                }
                                else
                                {
                                    // A plain login only updates user info and asks for the
                                    // account's room info; entering a room is left to later UI
                                    // requests.
                                    Log.d(DEV, "Login by normal");
                                    String optionMsg = "<?xml version=\"1.0\" encoding=\"utf-8\"?><UserInfo><Account>"
                                            + GlobalSetting.Account + "</Account>";
                                    if (Config.platForm == GlobalSetting.PlatForm.Phone)
                                    {
                                        optionMsg += "<Device>AndroidPhone</Device></UserInfo>";
                                    }
                                    else
                                    {
                                        optionMsg += "<Device>AndroidPad</Device></UserInfo>";
                                    }
                                    
                                    MessagePackage messagePackage = new MessagePackage();

                                	if (Config.screenSyncVersion >= 1.6)
                                	{
                                        messagePackage.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageUpdateInfo, optionMsg);
                                	}
                                	else
                                    {                              
                                		messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageUpdateInfo, optionMsg);
                                    }

                                    sendMessagePackage(messagePackage);

                                    messagePackage = new MessagePackage();

                                	if (Config.screenSyncVersion >= 1.6)
                                	{
                                        messagePackage.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageGetRoomInfoWithAccount, GlobalSetting.Account);
                                	}
                                	else
                                    {
                            			messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageGetRoomInfoWithAccount, GlobalSetting.Account);
                                    }
                                	
                                    sendMessagePackage(messagePackage);
                                }
                            }
                            
                            // Reached only after the handshake packages were written, so the
                            // failure counter restarts for the next outage.
                            GlobalSetting.reconnectTimes = 0;

                            hideConnectWaitingDialog();
                            hideReconnectWaitingDialog();
                            
                            FileLog.appendLog("socket start receive Package");

                            // ReceiveMsg3 returns only at end of stream, after it closes the
                            // socket, so the loop normally runs once; read errors leave it as
                            // exceptions.
                            while (socket != null && !socket.isClosed())
                            {
                                ReceiveMsg3();
                            }
                            FileLog.appendLog("socket receive Package end because socket is null or Closed");
                        }
                        else
                        // socket null 會到這
                        {
                            FileLog.appendLog("socket connect failed because socket is null");
                            Log.d(DEV, "socket is null");
                            sendSocketMessage("SocketTimeoutException", "", null);
                            hideConnectWaitingDialog();
                        }
                    }
                }
                // 無法連到Host
                catch (UnknownHostException e)
                {
                    // UnknownHostException is an IOException, so this catch must stay above the
                    // general IOException one. It reports through the "SocketTimeoutException"
                    // type, whose handler tears the service down.
                    GlobalSetting.isInWaitFlag = false;
                    Log.e(DEV, "UnknownHostException " + e.toString());
                    FileLog.appendLog("socket connect failed because UnknownHostException " + e.toString());

                    // 傳出訊息給各個視窗的Receiver，告知該耗時的服務處理完畢
                    sendSocketMessage("SocketTimeoutException", "", null);
                    hideConnectWaitingDialog();
                }
                catch (SocketException e)
                {
                    FileLog.appendLog("SocketException " + e.toString());
                    Log.e(DEV, "SocketException " + e.toString());

                    // A close requested by the liveness check or restartThreadToReconnect: this
                    // thread's connection is over, so it reports failure and offers a retry.
                    if (disconnectByConnection)//連線檢測過程中斷的
                    {
                        disconnectByConnection = false;
                        // 傳出訊息給各個視窗的Receiver，告知該耗時的服務處理完畢
                        sendSocketMessage("Socket_Failed", "", null);

                        GlobalSetting.reconnectTimes++;
                        showRetryDialog(Utility
                                .getString("connectFail", "連線失敗，請重新連線\n" + e.getMessage()));

                        GlobalSetting.isInWaitFlag = false;
                    }
                    else
                    {
                        // 通知conference等裝置結束線程
                        Intent intentDisconnect = new Intent(Config.PackageName + "MAIN_RECEIVER");
                        // Tells listeners that sync is off by sending the set-sync-state code with
                        // the int 0 as four bytes.
                        Bundle bDisconnect = new Bundle();
                        
                        if (Config.screenSyncVersion >= 1.6)
                        {

                            bDisconnect.putString("Message", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.connectionMessageSetSyncState));
                    	}
                    	else
                        {
                            bDisconnect.putString("Message", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageSetSyncState));
                        }
                        
                        bDisconnect.putByteArray("ByteArray", IntToByte(0));
                        intentDisconnect.putExtras(bDisconnect);
                        sendBroadcast(intentDisconnect);

                        Log.d(DEV, "onDestroyTAG=" + onDestroyTAG);
                        // onDestroyTAG true means the failure came from teardown; otherwise it
                        // came from the network and this client may retry.
                        if (!onDestroyTAG)// onDestroy()後為 onDestroyTAG=true
                        {
                            try
                            {
                                // 等待0.5秒
                                Thread.sleep(500);
                                // reConnect is set only after the 0.5 s pause, so the run started
                                // through reconnectHandler asks to reconnect with the existing
                                // UID.
                                reConnect = true;
                            }
                            catch (Exception e1)
                            {
                                Log.e(DEV, "net disconnect, and retry socket connect again " + e1.toString());
                            }

                            GlobalSetting.reconnectTimes++;
                            DebugMessage.informationLog(DEV, "initial", "SocketException，reconnectTimes = " + GlobalSetting.reconnectTimes);

                            if (connectionCheckTimer != null)
                            {
                                Log.d("connectionCheckTimer", "onDestroy connectionCheckTimer cancel");
                                connectionCheckTimer.cancel();
                                connectionCheckTimer = null;
                            }

                            // Automatic retrying continues only while a UID exists and no
                            // reconnect has started yet; once isReconnect is true, a failure shows
                            // the retry dialog instead.
                            if (!isReconnect && GlobalSetting.UID != null && !GlobalSetting.UID.equals(""))// 網路故障時，使用者尚未退出lobby，持續重連
                            {
                                GlobalSetting.isInWaitFlag = true;
                                reconnectHandler.sendEmptyMessage(0);
                            }
                            else// 其他,重新登入
                            {
                                // 傳出訊息給各個視窗的Receiver，告知該耗時的服務處理完畢
                                sendSocketMessage("Socket_Failed", "", null);

                                showRetryDialog(Utility
                                        .getString("networkError", "載具無連網路:請檢查當前是否已連上網路")
                                        + "\n" + e.getMessage());

                                GlobalSetting.isInWaitFlag = false;
                            }
                        }
                        else
                        {
                            // Resets the teardown flag for the next start and reports the failure,
                            // whose handler runs onDestroy again.
                            onDestroyTAG = false;
                            preConnectionTime = 0;
                            sendSocketMessage("Socket_Failed", "", null);
                            GlobalSetting.isInWaitFlag = false;
                        }
                    }
                }
                // 當連線時socket所設定的時間內沒有回應時進到這裡
                catch (SocketTimeoutException e)
                {
                    // Usually the connect exceeding socketTimeout, since no read timeout is set
                    // here. The first occurrence retries through reconnectHandler, and one during
                    // a reconnect shows the retry dialog.
                    Log.e(DEV, "zzz SocketTimeoutException " + e.toString());
                    FileLog.appendLog("SocketTimeoutException e=" + e.toString());
                    
                    if (connectionCheckTimer != null)
                    {
                        Log.d("connectionCheckTimer", "onDestroy connectionCheckTimer cancel");
                        connectionCheckTimer.cancel();
                        connectionCheckTimer = null;
                        FileLog.appendLog("stop ServiceManager.connectionCheckTimer");
                    }
                    
                    GlobalSetting.reconnectTimes++;
                    DebugMessage.informationLog(DEV, "initial", "SocketTimeoutException，reconnectTimes = " + GlobalSetting.reconnectTimes);

                    if (isReconnect)
                    {
                        showRetryDialog(Utility.getString("connectTimeout", "連線逾時，請重新連線") + "\n" + e.getMessage());

                        // 傳出訊息給各個視窗的Receiver，告知該耗時的服務處理完畢
                        sendSocketMessage("Socket_Failed", "", null);
                        GlobalSetting.isInWaitFlag = false;
                    }
                    else
                    {
                        GlobalSetting.isInWaitFlag = true;
                        reconnectHandler.sendEmptyMessage(0);
                    }
                }
                catch (IOException e)
                {
                    // Any other I/O failure ends the session: the waiting state is cleared and
                    // teardown follows through the "SocketTimeoutException" handler branch.
                    FileLog.appendLog("Socket IOException e=" + e.toString());
                    GlobalSetting.isInWaitFlag = false;
                    Log.e(DEV, "aaa IOException " + e.toString());
                    Log.d(DEV, "onDestroyTAG=" + onDestroyTAG);
                    onDestroyTAG = false;
                    preConnectionTime = 0;

                    // 傳出訊息給各個視窗的Receiver，告知該耗時的服務處理完畢
                    sendSocketMessage("SocketTimeoutException", "", null);
                    hideConnectWaitingDialog();
                }
            }
        };
    }

    /**
     * Writes one package: a 4-byte big-endian total length that counts itself, then each record's
     * bytes. The sum uses each record's declared length, so it must match what getByte produces. A
     * stream record of 19 bytes plus a UID record of 18 gives a total of 41.
     */
    private void SendMultiMsg(Socket s, ArrayList<PackageData> packageFileList)
    {
        ByteArrayBuffer arraybuf = new ByteArrayBuffer(1024);
        StringBuffer log = new StringBuffer();

        int instTotalLenght = 4;
        String type = "";
        for (int i = 0; i < packageFileList.size(); i++)
        {
            PackageData packageFile = packageFileList.get(i);
            instTotalLenght += packageFile.length;
            arraybuf.append(packageFile.getByte(), 0, packageFile.getByte().length);

            type += String.valueOf(packageFile.type) + ";";
            if (packageFile.contain != null)
            {
                if (packageFile.contain instanceof PackageData)
                {
                    type += String.valueOf(((PackageData) packageFile.contain).type) + ";";
                }
                else if (packageFile.contain instanceof String)
                {
                    type += "  " + packageFile.contain;
                }
            }
        }

        // combineTwoByte puts the length header in front of the concatenated records.
        byte[] sendByte = combineTwoByte(IntToByte(instTotalLenght), arraybuf.toByteArray());

        try
        {
            dout.write(sendByte);
            Log.i(DEV, "send TCP StreamMessage totalLength=" + instTotalLenght + ", " + type);
        }
        catch (IOException e)
        {
            Log.e(DEV, "SendMsg3 " + e.toString());
        }
    }

    /**
     * Serialization is left to MessagePackage.ToBytes; this method only writes the result over
     * TCP.
     */
    private void sendMessagePackage(MessagePackage messagePackage)
    {
        byte[] sendByte = messagePackage.ToBytes();
        sendMessagePackageByte(sendByte);
    }

    private void sendMessagePackageByte(byte[] sendByte)
    {
        try
        {
            // Before the first connect dout is null, and nothing is written. A write error is only
            // logged, so callers never learn that a message was lost.
            if (dout != null && sendByte != null)
            {
                dout.write(sendByte);
                Log.i(DEV, "send TCP message, length = " + sendByte.length);
            }
        }
        catch (IOException e)
        {
            Log.e(DEV, "SendMsg3 " + e.toString());
        }
    }
    
    private void sendUDPMessagePackage(MessagePackage messagePackage)
    {
        byte[] sendByte = messagePackage.ToBytes();
        sendUDPMessagePackageByte(sendByte);
    }
    
    /**
     * Sends a serialized package by UDP to the host port through the socket of the pool entry for
     * Config.screenSyncHostPort. The package is cut into UDPPacketSize slices, and sending stops
     * at the first missing slice, missing socket or I/O error.
     */
    private void sendUDPMessagePackageByte(byte[] sendByte)
    {
        int sendLength = UDPPacketSize, sendStartIndex = 0;
        
        while (true)
        {
            // subByte returns null once the start index passes the end, which also ends the loop.
            byte[] b = subByte(sendByte, sendStartIndex, sendLength);
            
            if (b == null)
            {
                Log.d(DEV, "b == null");
                break;
            }
            
            try
            {
                DatagramPacket p = new DatagramPacket(b, b.length,
                        InetAddress.getByName(Config.screenSyncHostIP), Config.screenSyncHostPort);

                // These checks only log; a missing entry or socket then throws
                // NullPointerException at the send, and that catch ends the loop.
                if (UDPThreadPool.get(Config.screenSyncHostPort) == null)
                {
                    Log.e(DEV, "UDPThreadPool.get(port) is null");
                }

                if (UDPThreadPool.get(Config.screenSyncHostPort).UDPSocket == null)
                {
                    Log.e(DEV, "UDPThreadPool.get(port).UDPSocket is null");
                }

                UDPThreadPool.get(Config.screenSyncHostPort).UDPSocket.send(p);

                // Worked example for 20000 bytes: slices start at 0 and 8192, then the length
                // shrinks to 3616 for the slice at 16384. After that the index reaches 20000, and
                // the loop falls through to the final break.
                sendStartIndex += sendLength;    //換下一段資料
                if (sendStartIndex < sendByte.length)
                {
                    if ((sendStartIndex + sendLength) > sendByte.length)
                    {
                        sendLength = sendByte.length - sendStartIndex;
                    }
                    
                    continue;
                }
            }
            catch (NullPointerException ne)
            {
                Log.d(DEV, "sendUDPMessagePackageByte e=" + ne.toString());
                break;
            }
            catch (IOException e)
            {
                Log.d(DEV, "IOException sendUDPMessagePackageByte e=" + e.toString());
                break;
            }

            break;
        }
    }

    /**
     * Frames records exactly as SendMultiMsg does, then sends them as UDPPacketSize slices to the
     * given port on the host. Only the first datagram carries the total length, and UDPThread on
     * the receiving side joins datagrams until that length is reached.
     */
    private void SendUDPMsg(int port, ArrayList<PackageData> packageFileList)
    {
        
        if (packageFileList != null)
        {
            try
            {
                ByteArrayBuffer arraybuf = new ByteArrayBuffer(1024);
                StringBuffer log = new StringBuffer();

                // Starts at 4 for the total-length header itself, so the receiver can read the
                // first int as the size of the whole package.
                int instTotalLenght = 4;
                for (int i = 0; i < packageFileList.size(); i++)
                {
                    PackageData packageData = packageFileList.get(i);
                    instTotalLenght += packageData.length;

                    // ScreenSyncMessage
                    log.append(packageData.type + ";");
                    arraybuf.append(packageData.getByte(), 0, packageData.getByte().length);

                }

                byte[] sendByte = combineTwoByte(IntToByte(instTotalLenght), arraybuf.toByteArray());

                int sendLength = UDPPacketSize, sendStartIndex = 0;
                int sendedTimes = 0;
                while (true)
                {
                    byte[] b = subByte(sendByte, sendStartIndex, sendLength);

                    if (b == null)
                    {
                        Log.d(DEV, "b == null");
                        break;
                    }

                    // The host name is resolved for every slice. An UnknownHostException here is
                    // an IOException and ends the whole send through the outer catch.
                    DatagramPacket p = new DatagramPacket(b, b.length,
                            InetAddress.getByName(Config.screenSyncHostIP), port);

                    try
                    {
                        sendedTimes++;

                        if (UDPThreadPool.get(port) == null)
                        {
                            Log.e(DEV, "UDPThreadPool.get(port) is null");
                        }

                        if (UDPThreadPool.get(port).UDPSocket == null)
                        {
                            Log.e(DEV, "UDPThreadPool.get(port).UDPSocket is null");
                        }

                        UDPThreadPool.get(port).UDPSocket.send(p);

                        // Only every fiftieth datagram is logged. The record types collected in
                        // log choose between the video and audio wording.
                        if (UDPLogEnable && (UDPpackageCount % 50 == 0))
                        {
                            if (log.toString().contains("1002"))
                            {
                                Log.i(DEV, "send Vidoe UDP message, " + UDPpackageCount + ", length = " + b.length);
                            }
                            else if (log.toString().contains("1003"))
                            {
                                Log.i(DEV, "send Audio UDP message, " + UDPpackageCount + ", length = " + b.length);
                            }
                        }

                        // The index advances by the current slice length, and the last slice
                        // shrinks to the bytes that remain.
                        UDPpackageCount++;
                        sendStartIndex += sendLength;    //換下一段資料
                        if (sendStartIndex < sendByte.length)
                        {
                            if ((sendStartIndex + sendLength) > sendByte.length)
                            {
                                sendLength =
                                        sendByte.length - sendStartIndex;
                            }
                        }
                        else
                        {
                            break;
                        }
                    }
                    catch (NullPointerException ne)
                    {
                        Log.d(DEV, "SendUDPMsg e=" + ne.toString());
                        break;
                    }
                }
            }
            catch (IOException e)
            {
                Log.e(DEV, "SendUDPMsg  " + e.toString());
            }
        }
    }

    /**
     * Reads the TCP stream and splits it into packages by their leading 4-byte big-endian total
     * length, which counts the header itself. Bytes of an unfinished package are kept until more
     * data arrives. For example, 100 bytes whose first length is 60 yield one package, and 40
     * bytes wait for the next read.
     */
    private void ReceiveMsg3() throws IOException
    {
        int count;
        // A 512 KB buffer (1024 * 0x200) lets one read take in many packages at once.
        byte[] buf = new byte[1024 * 0x200];
        byte[] byteBuffer = null;
        ByteArrayBuffer arraybuf = new ByteArrayBuffer(1024);

        // read blocks until at least one byte is available and returns -1 when the server closes
        // the stream, which ends the loop.
        while ((count = inputStream.read(buf, 0, buf.length)) > 0)
        {
            arraybuf.append(buf, 0, count);
            // When nothing is left over, combineTwoByte returns the new bytes unchanged.
            byteBuffer = combineTwoByte(byteBuffer, arraybuf.toByteArray());
            arraybuf.clear();

            while (byteBuffer != null && byteBuffer.length >= 4)
            {
                int instTotalLength = byteArrayToInt(byteBuffer, 0);

                // An incomplete package stays in byteBuffer and is completed by later reads.
                if (byteBuffer.length < instTotalLength)
                {
                    break;
                }

                byte[] playerPackageByte = subByte(byteBuffer, 0, instTotalLength);
                MessagePackage messagePackage = new MessagePackage(playerPackageByte);

                // Runs on the socket thread; anything that touches the UI goes out as a broadcast
                // or is posted to socketHandler.
                executeMessageV2(messagePackage);
                // subByte returns null when nothing remains after the package, which ends the
                // inner loop until the next read.
                byte[] leftByte = subByte(byteBuffer, instTotalLength, byteBuffer.length - instTotalLength);
                byteBuffer = null;

                if (leftByte != null)
                {
                    byteBuffer = leftByte;
                }
            }
        }
        socket.close();// end of stream: the server closed the connection
    }

    /**
     * Restarts the connection from the looper thread. The old thread is only interrupted, which
     * does not unblock a socket read; the new thread's run closes the old socket at its start, and
     * that ends the old read. The new thread asks to reconnect because reConnect is set.
     */
    private void restartThreadToReconnect()
    {
        if (connectionCheckTimer != null)
        {
            connectionCheckTimer.cancel();
            connectionCheckTimer.purge();
            connectionCheckTimer = null;
        }
        showReconnectWaitingDialog();
        disconnectByConnection = true;

        if (tcpSocketServiceThread != null)
        {
            tcpSocketServiceThread.interrupt();
            tcpSocketServiceThread = null;
            socketHandler.removeCallbacks(tcpSocketService);
        }

        reConnect = true;// 重新連線

        GlobalSetting.clickSynBtn = false;// 重設會議按鈕為沒有按過

        tcpSocketServiceThread = new Thread(tcpSocketService);
        tcpSocketServiceThread.start();

        // Resets the counter for the timer-based check, which starts again once the server sends a
        // new period.
        connectionCheckCount = 0;
    }
    
    /**
     * Processes one TCP package in this order: count it, handle error codes, handle desktop
     * capture start and stop, track serial numbers, and work out which book the package is about.
     * That decides whether its messages are dropped, turned into an open-book request or
     * dispatched. SetUID, book sync and application sync are handled here, and the four message
     * types are posted to socketHandler.
     */
    private void executeMessageV2(MessagePackage messagePackage)
    {
        // The timer-based check reads this count; any package counts, not only connection checks.
        connectionCheckCount++;
        
        for (int i = 0; i < messagePackage.list.size(); i++)
        {
            InnerMessagePackage iMessagePackage = messagePackage.list.get(i);
            if (iMessagePackage.messageDataType == GlobalSetting.MessageDataType.messageDataTypeErrorCode)
            {
                Log.e(DEV, "errorCode=" + iMessagePackage.errorCode);
                
                // When the server cannot restore the session by UID, the client logs in again
                // before the error is reported.
                if (GlobalSetting.ErrorCode.requestReconnectionFailed == GlobalSetting.ErrorCode.fromInteger(iMessagePackage.errorCode) || GlobalSetting.ErrorCode.reconnectionRequestUIDNotFound == GlobalSetting.ErrorCode.fromInteger(iMessagePackage.errorCode))
                {
                    serverLostUIDandReUpdate();
                }

                // An error code ends the package here, so the rest of its inner messages are not
                // processed.
                sendSocketMessage("Error_Message", String.valueOf(iMessagePackage.errorCode), null);
                return;
            }
            else if (iMessagePackage.messageDataType == GlobalSetting.MessageDataType.messageDataTypeMediaStreamMessage)
            {
                // contentType is an int, so the named message is turned into its numeric code for
                // comparison.
                if (iMessagePackage.syncMessagePackage.contentType == Integer.valueOf(GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.streamSyncMessageStartDestopCapture)))
                {
                    // Starting desktop capture also starts hole punching and the UDP receive
                    // thread, and tells the UI; the break ends only this scan, and later steps
                    // still run.
                    startPunchingThread();

                    Intent mIntent = new Intent(Config.PackageName + "MAIN_RECEIVER");
                    Bundle desktopSyncBundle = new Bundle();
                    desktopSyncBundle.putString("SetDesktopSync", "Start");

                    mIntent.putExtras(desktopSyncBundle);
                    sendBroadcast(mIntent);

                    // The handler ignores this port text and binds Config.screenSyncHostPort.
                    sendSocketMessage("StartUDPThread", "4502", null);
                    break;
                }
                else if (iMessagePackage.syncMessagePackage.contentType == Integer.valueOf(GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.streamSyncMessageStopDestopCapture)))
                {
                    Intent mIntent = new Intent(Config.PackageName + "MAIN_RECEIVER");
                    Bundle desktopSyncBundle = new Bundle();
                    desktopSyncBundle.putString("SetDesktopSync", "Stop");

                    mIntent.putExtras(desktopSyncBundle);
                    sendBroadcast(mIntent);
                    break;
                }
            }
        }
        
        /*
         * 判斷serialNum
         */
        if (Config.screenSyncSerialNumEnable)
        {
            // Active only when Config.screenSyncSerialNumEnable is set; it looks for serial-number
            // messages among the inner messages.
            for (int i = 0; i < messagePackage.list.size(); i++)
            {
                InnerMessagePackage iMessagePackage = messagePackage.list.get(i);
                if (iMessagePackage.messageDataType == GlobalSetting.MessageDataType.messageDataTypeInstructionSerialNumber)// 如果有SerialNum
                {
                    if (iMessagePackage.serialNum != -1)
                    {
                        if (iMessagePackage.messageDataType == GlobalSetting.MessageDataType.messageDataTypeScreenSyncMessage)
                        {
                            if (iMessagePackage.syncMessagePackage.contentType == Integer.valueOf(GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageConnectionCheck))
                               || iMessagePackage.syncMessagePackage.contentType == Integer.valueOf(GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.connectionMessageConnectionCheck)))
                            {
                                if (GlobalSetting.finalSerialNumber != iMessagePackage.serialNum)// 序號不一致時，執行screenSyncMessageRequestBookName確認目前開啟的書
                                {
                                    MessagePackage messagePackage2 = new MessagePackage();
                                    messagePackage2.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestBookName, "");
                                    sendMessagePackage(messagePackage2);
                                }
                            }
                            else
                            {
                                // Stores the latest serial number seen, which later connection
                                // checks compare against.
                                GlobalSetting.finalSerialNumber = iMessagePackage.serialNum;
                            }
                        }
    
                        if (iMessagePackage != null)
                        {
                            Log.d(DEV, "messagePackage.serialNum=" + iMessagePackage.serialNum);
                        }
                    }
                }
            }
        }
        
        //到封包去找是否有Book
        boolean isInOtherBook = false, isInCurrentBook = false, isInBookCase = false;
        
        //找Book
        String currentBookName = Config.getCurrentBookName();//取得目前正在開的書
        // The package's book is compared with the open book to pick one of three cases. Example:
        // book "A" open in Main and a package about "B" means another book. A package about "A"
        // means the current book. Any screen other than Main, including SyncWebviewActivity with
        // no open book, counts as the bookcase.
        String packageBookName = null;
        for (int i = 0; i < messagePackage.list.size(); i++)
        {
            InnerMessagePackage iMessagePackage = messagePackage.list.get(i);
            if (iMessagePackage.messageDataType == GlobalSetting.MessageDataType.messageDataTypeBookName)// 如果有BookName
            {
                packageBookName = iMessagePackage.bookName;
                Log.d(DEV, "iMessagePackage.bookName=" + iMessagePackage.bookName);
                Log.d(DEV, "Config.TargetDirectoryPath=" + Config.getTargetDirectoryPath() + "  currentBookName=" + currentBookName);
                
                if (currentBookName != null && !currentBookName.equals("") && !packageBookName.equals(currentBookName) && (GlobalSetting.currentActivity instanceof Main || GlobalSetting.currentActivity instanceof SyncWebviewActivity))
                {
                    // 目前在別本書中
                    isInOtherBook = true;
                }
                else if (currentBookName != null && packageBookName.equals(currentBookName) && (GlobalSetting.currentActivity instanceof Main || GlobalSetting.currentActivity instanceof SyncWebviewActivity))
                {
                    isInCurrentBook = true;
                }
                else if (!(GlobalSetting.currentActivity instanceof Main))
                {
                    isInBookCase = true;
                }
            }
        }

        // skip stops the normal dispatch below. posted records that the package already went to
        // socketHandler, so it is not posted twice.
        boolean skip = false, posted = false;
        
        // While another book is open, every screen-sync message is withheld. Requests about the
        // current view are dropped, and each other screen-sync message triggers an open-book
        // broadcast for the package's book.
        if (isInOtherBook)//switch to other book
        {
            Log.d(DEV, "目前在別本書中 currentBookName=" + currentBookName + "   封包書名=" + packageBookName);
            
            for (int i = 0; i < messagePackage.list.size(); i++)
            {
                InnerMessagePackage iMessagePackage = messagePackage.list.get(i);
                if (iMessagePackage.messageDataType == GlobalSetting.MessageDataType.messageDataTypeScreenSyncMessage)
                {
                    if (iMessagePackage.syncMessagePackage != null)
                    {
                        GlobalSetting.ScreenSyncMessage syncMessage = GlobalSetting.ScreenSyncMessage.fromInteger(iMessagePackage.syncMessagePackage.contentType);
                        Log.d(DEV, "contentType " + iMessagePackage.syncMessagePackage.contentType);
                        
                        if (syncMessage == GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestPageIndex
                        		|| syncMessage == GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestBookNote
                        		|| syncMessage == GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestScaleMothBoard
                        		|| syncMessage == GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestScrollMotherBoard
                        		|| syncMessage == GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestScaleAndScrollMotherBoard
                        		|| syncMessage == GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestPlayedAnimations
                        		|| syncMessage == GlobalSetting.ScreenSyncMessage.screenSyncMessageRetuenBookcase
                        		|| syncMessage == GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestScreenshot
                        		|| syncMessage == GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestURL
                        		|| syncMessage == GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestBrowserScroll)
                        {
                            Log.d(DEV, "skip");
                            skip = true;
                        }
                        else
                        {
                            skip = true;
                            Log.d(DEV, "發送開書資訊給ConferenceReceiver" + "   書名:" + packageBookName);
                            
                            Intent mIntent = new Intent(Config.PackageName + "MAIN_RECEIVER");
                            Bundle bundle = new Bundle();
                            bundle.putString("Message", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageOpenBook));
                            bundle.putString("optionMsg", packageBookName);
                            bundle.putString("BookVersion", messagePackage.getBookVersion());
                            mIntent.putExtras(bundle);
                            sendBroadcast(mIntent);
                        }
                    }
                }
            }
        }
        else if (isInBookCase)//switch to current book while in bookcase
        {
            // In the bookcase, an open-book message is added unless the package itself says to
            // return to the bookcase.
            if(!isInCurrentBook)
            {
                //請求開啟特定的書
                Log.d(DEV, "在書櫃中," + "    封包書名=" + packageBookName);

                //如果封包裡面沒有帶退出書櫃的指令，要送開書指令給user
                for (int i = 0; i < messagePackage.list.size(); i++)
                {
                    InnerMessagePackage iMessagePackage = messagePackage.list.get(i);
                    if (iMessagePackage.messageDataType.equals(GlobalSetting.MessageDataType.messageDataTypeScreenSyncMessage) && iMessagePackage.syncMessagePackage != null)
                    {
                        if (GlobalSetting.ScreenSyncMessage.fromInteger(iMessagePackage.syncMessagePackage.contentType) == GlobalSetting.ScreenSyncMessage.screenSyncMessageRetuenBookcase)
                        {
                            skip = true;
                            break;
                        }
                    }
                }

                if (!skip)
                {
                    // No copy is made: the open-book message is appended to the received package
                    // itself, and the later loop also sees it.
                    MessagePackage newMessagePackage = messagePackage;
                    InnerMessagePackage msg = new InnerMessagePackage();
                    newMessagePackage.list.add(msg);
                    msg.messageDataType = GlobalSetting.MessageDataType.messageDataTypeScreenSyncMessage;
                    msg.syncMessagePackage.contentType = Integer.parseInt(GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageOpenBook));
                    msg.syncMessagePackage.optionMsg = packageBookName;

                    Message message = new Message();
                    Bundle b = new Bundle();
                    b.putString("type", "Operation_MessagePlusV2");
                    message.obj = newMessagePackage;
                    message.setData(b);
                    socketHandler.sendMessage(message);
                    posted = true;
                }
            }
        }
        
        // When nothing was withheld, the messages are split: the four sync and stream types go to
        // socketHandler, and the others are handled here on the socket thread.
        if (!skip)
        {
            boolean needContinueExecute = false;
            
            for (int i = 0; i < messagePackage.list.size(); i++)
            {
                InnerMessagePackage iMessagePackage = messagePackage.list.get(i);

                if (iMessagePackage.messageDataType == GlobalSetting.MessageDataType.messageDataTypeScreenSyncMessage
                        || iMessagePackage.messageDataType == GlobalSetting.MessageDataType.messageDataTypeConnectionMessage
                        || iMessagePackage.messageDataType == GlobalSetting.MessageDataType.messageDataTypeMediaStreamMessage
                        || iMessagePackage.messageDataType == GlobalSetting.MessageDataType.messageDataTypeBrowserSyncMessage)
                {
                    needContinueExecute = true;
                    continue;
                }
                
                // The UID from the server replaces the stored one and records its start time.
                // UIDValidTime, which tcpSocketService checks before reusing the UID, is not set
                // here.
                if (iMessagePackage.messageDataType == GlobalSetting.MessageDataType.messageDataTypeSetUID)
                {
                    GlobalSetting.UID = iMessagePackage.SetUID;
                    GlobalSetting.UIDStartTime = System.currentTimeMillis();
                    Log.d(DEV, "Receive TCP Message Set UID=" + iMessagePackage.SetUID);
                }
                else if(iMessagePackage.messageDataType == GlobalSetting.MessageDataType.messageDataTypeBookSyncMessage)
                {
                    Intent mIntent = new Intent(Config.PackageName + "MAIN_RECEIVER");
                    Bundle bundle = new Bundle();

                    // The raw bytes are decoded with the default charset, UTF-8 on Android, and
                    // sent together with the package's page index.
                    bundle.putString("BookSyncMessage", new String(iMessagePackage.BookSyncMessage));

                    if (messagePackage.getBookPageIndex() != null)
                    {
                        bundle.putString("BookPageIndex", messagePackage.getBookPageIndex());
                    }

                    mIntent.putExtras(bundle);
                    sendBroadcast(mIntent);
                }
                else if(iMessagePackage.messageDataType == GlobalSetting.MessageDataType.messageDataTypeApplicationSyncMessage)
                {
                    String applicationSyncStr = new String(iMessagePackage.ApplicationSyncMessage);
                    Log.d(DEV, "ApplicationSyncMessage " + applicationSyncStr);
                    
                    // 特別狀況需要切到Browser模式
                    if (applicationSyncStr.contains("WEB") && packageBookName != null)
                    {
                        // When web content is requested from the bookcase, an open-book broadcast
                        // for the package's book is sent before the application sync broadcast.
                        if (isInBookCase)
                        {
                            // 如果是在書櫃中要開始書，才送OpenBook
                            Intent mIntent = new Intent(Config.PackageName + "MAIN_RECEIVER");
                            Bundle bundle = new Bundle();

                            bundle.putString("OpenBook", "");
                            bundle.putString("BookName", packageBookName);

                            mIntent.putExtras(bundle);
                            sendBroadcast(mIntent);
                        }
                    }
                    
                    Intent mIntent = new Intent(Config.PackageName + "MAIN_RECEIVER");
                    Bundle bundle = new Bundle();

                    bundle.putString("ApplicationSyncMessage", applicationSyncStr);

                    mIntent.putExtras(bundle);
                    sendBroadcast(mIntent);
                }
            }
            
            if (needContinueExecute && !posted)// in the bookcase the package went to the handler above
            {
                Message message = new Message();
                Bundle b = new Bundle();
                b.putString("type", "Operation_MessagePlusV2");
                message.obj = messagePackage;
                message.setData(b);
                socketHandler.sendMessage(message);
            }
        }
    }

    /**
     * Logs in again after the server lost this client. It clears the UID and restore flag, sends
     * user info, and, if a room is known, re-enters it and asks for the open book and sync info.
     * Called from socketHandler on the looper thread and from executeMessageV2 on the socket
     * thread.
     */
    private void serverLostUIDandReUpdate()
    {
        Log.e(DEV, "【serverLostUIDandReUpdate】");
        
        // 重登入
        GlobalSetting.isRestore = false;
        GlobalSetting.UID = null;

        String optionMsg = "<?xml version=\"1.0\" encoding=\"utf-8\"?><UserInfo><Account>"
                + GlobalSetting.Account + "</Account>";
        if (Config.platForm == GlobalSetting.PlatForm.Phone)
        {
            optionMsg += "<Device>AndroidPhone</Device></UserInfo>";
        }
        else
        {
            optionMsg += "<Device>AndroidPad</Device></UserInfo>";
        }

        MessagePackage messagePackage = new MessagePackage();
        
        if (Config.screenSyncVersion >= 1.6)
        {
            messagePackage.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageUpdateInfo, optionMsg);
        }
        else
        {
            messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageUpdateInfo, optionMsg);
        }
        
        sendMessagePackage(messagePackage);

        // Falls back to the room ID that onDestroy saved when the live one was cleared; with
        // neither, only the login is sent.
        optionMsg = GlobalSetting.meetingRoomID;
        if (optionMsg == null)
        {
            optionMsg = GlobalSetting.meetingRoomIDtemp;
        }

        if (optionMsg != null)
        {
            messagePackage = new MessagePackage();
            
            if (Config.screenSyncVersion >= 1.6)
            {
                messagePackage.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestEnterRoom, optionMsg);
            }
            else
            {
                messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestEnterRoom, optionMsg);
            }
            
            sendMessagePackage(messagePackage);

            MessagePackage messagePackage2 = new MessagePackage();
            messagePackage2.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestBookName, "");
            sendMessagePackage(messagePackage2);

            MessagePackage messagePackage3 = new MessagePackage();
            messagePackage3.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestSyncInfo, "");
            sendMessagePackage(messagePackage3);
        }
    }
    
    /**
     * Returns byte2 itself, not a copy, when byte1 is null; otherwise it returns a new array with
     * byte1 then byte2. Example: [1,2] and [3] give [1,2,3]. byte2 must be non-null whenever byte1
     * is not.
     */
    public byte[] combineTwoByte(byte[] byte1, byte[] byte2)
    {
        if (byte1 != null)
        {
            byte[] outByte = new byte[byte1.length + byte2.length];
            for (int i = 0; i < outByte.length; i++)
            {
                outByte[i] = i < byte1.length ? byte1[i] : byte2[i - byte1.length];
            }

            return outByte;
        }

        return byte2;
    }
    
    /**
     * Queue of audio chunks for the single AudioReceiverThread. executeUDPMessage adds and
     * notifies, and the thread waits and removes, both while holding this list's monitor.
     */
    List<byte[]> audioByteList;
    Hashtable<String, List<byte[]>> audioByteListDic;
    /**
     * Maps a sender UID to its audio thread when Config.multiThreadAudioStream is on; UDP receive
     * creates entries on first audio, and "MultiAudioReceiver" opens and closes them.
     */
    Hashtable<String, AudioReceiverThread> audioThreadDic;
    
    /**
     * Feeds audio chunks to an AudioReceiver until couldUse turns false. In multi-thread mode it
     * owns its receiver and polls its own list every 200 ms. Otherwise it shares audioReceiver and
     * blocks on audioByteList until a chunk arrives. On exit it stops the receiver it used.
     */
    class AudioReceiverThread extends Thread
    {
        AudioReceiver receiver;
        public String UID;
        public int port = Config.screenSyncHostPort;
        public boolean couldUse = true;
        List<byte[]> audioBytelist = Collections.synchronizedList(new ArrayList<byte[]>());
        
        public void run()
        {
            Log.d(DEV, "AudioReceiverThread start UID="+UID);   
            
            if(Config.multiThreadAudioStream)
            {
                if(receiver == null)
                {
                    receiver = new AudioReceiver();
                }
                
                if(receiver.isReceiving != true)
                {
                    Log.d(DEV, "audioReceiver Start");
                    receiver.startReceive();
                }
            }
            else
            {
                if (audioReceiver == null)
                {
                    audioReceiver = new AudioReceiver();
                }
                
                if (audioReceiver.isReceiving != true)
                {
                    Log.d(DEV, "audioReceiver Start");
                    audioReceiver.startReceive();
                }
            }

            // Loops only on couldUse; an interrupt alone just cuts one sleep short, so stopping
            // requires clearing the flag.
            if (Config.multiThreadAudioStream)
            {
                while (this.couldUse)
                {
                    // The lock makes check, get and remove one step against the UDP thread adding
                    // chunks; a synchronizedList locks each call separately but not a sequence of
                    // calls.
                    synchronized(this.audioBytelist)
                    {
                        while (!audioBytelist.isEmpty())
                        {
                            Log.d(DEV, "Thread consume Audio " + UID + " " + audioBytelist.get(0).length);
                            receiver.getByteFromRemote(audioBytelist.get(0));
                            audioBytelist.remove(0);
                        }
                    }
                    try
                    {
                        Thread.sleep(200);
                    }
                    catch (Exception e)
                    {

                    }
                }

                if (receiver != null)
                {
                    receiver.stopReceive();
                    receiver = null;
                }
            }
            else
            {
                // wait releases the monitor until executeUDPMessage adds a chunk and calls notify;
                // the loop rechecks emptiness, because wait may return early.
                while (this.couldUse)
                {
                    synchronized(audioByteList)
                    {
                        while (audioByteList.isEmpty() && this.couldUse)
                        {
                            try
                            {
                                audioByteList.wait();
                            }
                            catch (Exception e)
                            {
                                Log.e(DEV, e.toString());
                                this.couldUse = false;// interrupted: the receiver is ended
                            }
                        }
                        if (!this.couldUse)
                        {
                            break;
                        }
                        
                        // Chunks are played in arrival order, taken from the front of the list.
                        audioReceiver.getByteFromRemote(audioByteList.get(0));
                        audioByteList.remove(0);
                    }
                }

                // Stopping and clearing the shared receiver means the next thread started creates
                // a fresh one.
                if (audioReceiver != null)
                {
                    audioReceiver.stopReceive();
                    audioReceiver = null;
                }
            }

            Log.d(DEV, "AudioReceiverThread Finish UID = " + UID);
        }
    }
    
    /**
     * Binds a DatagramSocket on port and joins received datagrams into packages by their 4-byte
     * total length. If the bind fails, UDPSocket stays null, the loop never runs, and sends
     * through this entry later throw NullPointerException.
     */
    class UDPThread extends Thread
    {
        public DatagramSocket UDPSocket;
        public int port = Config.screenSyncHostPort;
        public boolean couldUse = true;
        /**
         * Per-thread split state used by executeSplitUDPMessage; destopCaptureCombineControl uses
         * the service's fields of the same names.
         */
        private int preMessageSerialNum = -1;
        byte[][] splitByteArray = null;

        public void run()
        {
            
            if (UDPLogEnable)
            {
                Log.i(DEV, "initial UDP Thread,  Each Package Size = " + UDPPacketSize);
            }
            
            try
            {
                UDPSocket = new DatagramSocket(port);
            }
            catch (Exception e)
            {
                Log.e(DEV, e.toString());
            }

            // A datagram longer than this buffer is cut off by DatagramPacket, so senders keep to
            // UDPPacketSize slices.
            byte[] buf = new byte[33768];
            DatagramPacket packet = null;
            byte[] byteBuffer = null;
            while (UDPSocket != null && !UDPSocket.isClosed())
            {
                packet = new DatagramPacket(buf, buf.length);
                // couldUse is checked only between receives; a thread blocked in receive sees it
                // only after its socket is closed.
                if (!couldUse)
                {
                    break;
                }
                
                try
                {
                    UDPSocket.receive(packet);
                }
                catch (Exception e)
                {
                    continue;// nothing received (the socket closed): buf still holds the last datagram
                }
                
                // Only the packet's actual length is copied, because buf is reused for every
                // datagram.
                byteBuffer = combineTwoByte(byteBuffer, subByte(packet.getData(), 0, packet.getLength()));
                while (byteBuffer != null && byteBuffer.length >= 4)
                {
                    int instTotalLength = byteArrayToInt(byteBuffer, 0);
                    // A non-positive length cannot frame a package, so all buffered bytes are
                    // dropped.
                    if (instTotalLength <= 0)
                    {
                        byteBuffer = null;
                        break;
                    }
                    else if (byteBuffer.length < instTotalLength)
                    {
                        // Waits for more datagrams. A 20000-byte package sent as 8192, 8192 and
                        // 3616 bytes waits after the first two and is handled when the buffer
                        // reaches 20000.
                        break;
                    }
                    else if (byteBuffer.length == instTotalLength)
                    {
                        executeUDPMessage(byteBuffer);
                        byteBuffer = null;
                    }
                    else
                    {
                        // Only the first package is handled; bytes past instTotalLength are
                        // dropped with the rest of the buffer.
                        executeUDPMessage(subByte(byteBuffer, 0, instTotalLength));
                        byteBuffer = null;
                    }
                }
            }
        }
        
        /**
         * Reads the split info of a datagram and tracks the split serial number per thread. A new,
         * higher serial checks whether every slot of the previous serial was filled and then
         * starts a fresh array of totalSplitNum slots.
         */
        public void executeSplitUDPMessage(byte[] byteBuffer)
        {
            if (byteBuffer != null)
            {
                int messageSerialNum = -1, totalSplitNum = -1, splitSerialNum = -1;
                MessagePackage messagePackage = new MessagePackage(byteBuffer);
                
                for (int x = 0; x < messagePackage.list.size(); x++)
                {
                    InnerMessagePackage iMessagePackage = messagePackage.list.get(x);
                    if (iMessagePackage.messageDataType == GlobalSetting.MessageDataType.messageDataTypeUdpSplitInfo)
                    {
                        messageSerialNum = iMessagePackage.splitInfo.serialNum;
                        totalSplitNum = iMessagePackage.splitInfo.totalSplitNum;
                        splitSerialNum = iMessagePackage.splitInfo.splitNum;
                    }
                }

                // Without split info there is nothing to track.
                if (totalSplitNum < 0)
                {
                    return;
                }

                if (preMessageSerialNum == -1)//第一次進來
                {
                    preMessageSerialNum = messageSerialNum;
                    splitByteArray = new byte[totalSplitNum][];
                }

                if (messageSerialNum > preMessageSerialNum)//新發來的序號
                {
                    preMessageSerialNum = messageSerialNum;
                    
                    //檢查集合中是否有缺少的片段
                    boolean isFull = true;
                    if (splitByteArray != null)
                    {
                        for (byte[] bytes : splitByteArray)
                        {
                            if (bytes == null)
                            {
                                isFull = false;
                                break;
                            }
                        }
                    }
                    else
                    {
                        isFull = false;
                    }
                    
                    //如果集合是完整的，組合起來
                    if (isFull)
                    {
                        byte[] newCombinedByte = new byte[0];
                        for (int i = 0; i < splitByteArray.length; i++)
                        {
                            newCombinedByte = combineTwoByte(newCombinedByte, splitByteArray[i]);
                        }
                    }
                    
                    //無論如何，這是新序號，清空集合重新接收
                    splitByteArray = new byte[totalSplitNum][];
                }
            }
        }

        /**
         * Handles one UDP package. Desktop-capture image pieces go to destopCaptureCombineControl.
         * Otherwise the package is read as a UDPMessagePackage whose contain2 holds the sender's
         * UID, and video or audio is routed by sender and audio mode.
         */
        public void executeUDPMessage(byte[] byteBuffer)
        {
            if (byteBuffer != null)
            {
                MessagePackage messagePackage = new MessagePackage(byteBuffer);
                for (int x = 0; x < messagePackage.list.size(); x++)
                {
                    InnerMessagePackage iMessagePackage = messagePackage.list.get(x);
                    if (iMessagePackage.messageDataType == GlobalSetting.MessageDataType.messageDataTypeDestopCaptureImage)
                    {
                        destopCaptureCombineControl(messagePackage);
                        return;
                    }
                }
                
                // The true flag is passed to the UDPMessagePackage constructor; type, contain and
                // contain2 are read from the result.
                UDPMessagePackage udpMessagePackage = new UDPMessagePackage(byteBuffer, true);
                if (udpMessagePackage.type == Integer.valueOf(GlobalSetting.MessageDataType.fromMessage(GlobalSetting.MessageDataType.messageDataTypeVideo)))
                {
                    // Video is shown only from the sender the UI currently follows,
                    // GlobalSetting.currentStreamUID.
                    if (GlobalSetting.currentStreamUID != null
                            && GlobalSetting.currentStreamUID.equals(new String(udpMessagePackage.contain2)))
                    {
                        Log.d(DEV, "executeUDPMessage messageDataTypeVideo " + byteBuffer.length);
                        
                        Intent intentMain = new Intent(Config.PackageName + "MAIN_RECEIVER");
                        Bundle bundle = new Bundle();
                        bundle.putString("VideoStream", String.valueOf(udpMessagePackage.type));
                        bundle.putByteArray("ByteArray", udpMessagePackage.contain);
                        intentMain.putExtras(bundle);
                        sendBroadcast(intentMain);
                    }
                }
                else if (udpMessagePackage.type == Integer.valueOf(GlobalSetting.MessageDataType.fromMessage(GlobalSetting.MessageDataType.messageDataTypeAudio)))
                {
                    if (Config.multiThreadAudioStream)
                    {
                        String sendUID = new String(udpMessagePackage.contain2);

                        Log.d(DEV, "socket receive Audio from " + sendUID + " "
                                + byteBuffer.length);
                        
                        // The client's own audio is ignored. Each other sender gets its own
                        // thread, and its first chunk is queued before the thread starts so it is
                        // not lost.
                        if (!sendUID.equals(GlobalSetting.UID))
                        {
                            if (!audioThreadDic.containsKey(sendUID))
                            {
                                AudioReceiverThread artThread = new AudioReceiverThread();
                                artThread.UID = sendUID;
                                artThread.audioBytelist.add(udpMessagePackage.contain);
                                artThread.start();

                                audioThreadDic.put(sendUID, artThread);

                                Log.d("0521", "=========== executeUDPMessage  audioThreadDic ===========");
                                int pos = 1;
                                for (String key : audioThreadDic.keySet())
                                {
                                    Log.d("0521", "audioThreadDic " + pos + " => " + key);
                                    pos++;
                                }
                                Log.d("0521", "=================================");
                            }
                            else
                            {
                                audioThreadDic.get(sendUID).audioBytelist.add(udpMessagePackage.contain);
                            }
                        }
                    }
                    else if (audioMethodV2)
                    {
                        // In V2 only the followed sender's audio is queued, and notify wakes the
                        // one AudioReceiverThread waiting on the list.
                        if (GlobalSetting.currentStreamUID != null
                                && GlobalSetting.currentStreamUID.equals(new String(udpMessagePackage.contain2)))
                        {
                            synchronized (audioByteList)
                            {
                                audioByteList.add(udpMessagePackage.contain);
                                audioByteList.notify();
                            }
                        }
                    }
                    else
                    {
                        if (Config.singleAudio)
                        {
                            if (GlobalSetting.currentStreamUID != null
                                    && GlobalSetting.currentStreamUID.equals(new String(udpMessagePackage.contain2)))
                            {
                                Log.d(DEV, "executeUDPMessage messageDataTypeAudio " + byteBuffer.length);

                                if (audioReceiver != null)
                                {
                                    audioReceiver.getByteFromRemote(udpMessagePackage.contain);
                                }
                            }
                        }
                        else
                        {
                            try
                            {
                                String udpId = new String(udpMessagePackage.contain2);
                                
                                // A null GlobalSetting.UID throws here, and the catch below drops
                                // the chunk.
                                if(!GlobalSetting.UID.equals(udpId))
                                {
                                    if (!audioReceiverPool.containsKey(udpId))
                                    {
                                        AudioReceiver mReceiver = new AudioReceiver();
                                        mReceiver.startReceive();
                                        mReceiver.userID = udpId;

                                        audioReceiverPool.put(udpId, mReceiver);

                                        mReceiver.getByteFromRemote(udpMessagePackage.contain);
                                    }
                                    else
                                    {
                                        AudioReceiver mReceiver = audioReceiverPool.get(udpId);
                                        mReceiver.getByteFromRemote(udpMessagePackage.contain);
                                    }
                                }
                                
                            }
                            catch (Exception e)
                            { 
                                Log.e(DEV, e.toString());
                            }
                        }
                    }
                }
            }
        }
    }
    
    
    /**
     * Returns a copy of up to len bytes from offset, clamped to the end of b. Example: length 10,
     * offset 8, len 5 gives 2 bytes. It returns null when len is not positive or offset is past
     * the end; the send loops stop on that null.
     */
    private byte[] subByte(byte[] b, int offset, int len)
    {
        byte[] myByte = null;
        if (len <= 0 || b.length <= offset)
        {
            return null;
        }

        if (offset + len >= b.length)
        {
            len = b.length - offset;
        }
        
        try
        {
            myByte = new byte[len];
            for (int i = offset; i < (offset + len); i++)
            {
                myByte[i - offset] = b[i];
            }
        }
        catch (Exception e)
        {
        }
        
        return myByte;
    }

    /**
     * Big-endian: the most significant byte comes first. Example: 300 becomes 00 00 01 2C, and
     * byteArrayToInt reads it back.
     */
    public byte[] IntToByte(int value)
    {
        byte[] b = new byte[4];
        b[0] = (byte) ((value & 0xFF000000) >>> 24);// 24
        b[1] = (byte) ((value & 0x00FF0000) >>> 16);// 16
        b[2] = (byte) ((value & 0x0000FF00) >>> 8);// 8
        b[3] = (byte) ((value & 0x000000FF));// 0

        return b;
    }

    /**
     * The IEEE 754 bits of the double, with the most significant byte first, which is how the
     * protocol version is sent.
     */
    public byte[] DoubleToArray(double Value)
    {
        long accum = Double.doubleToLongBits(Value);
        byte[] byteRet = new byte[8];
        byteRet[7] = (byte) (accum & 0xffL);
        byteRet[6] = (byte) ((accum >> 8) & 0xffL);
        byteRet[5] = (byte) ((accum >> 16) & 0xffL);
        byteRet[4] = (byte) ((accum >> 24) & 0xffL);
        byteRet[3] = (byte) ((accum >> 32) & 0xffL);
        byteRet[2] = (byte) ((accum >> 40) & 0xffL);
        byteRet[1] = (byte) ((accum >> 48) & 0xffL);
        byteRet[0] = (byte) ((accum >> 56) & 0xffL);
        return byteRet;
    }

    /**
     * Inverse of IntToByte, reading four bytes from offset, which must leave at least four bytes
     * in b. A first byte of 0x80 or more gives a negative result.
     */
    public static int byteArrayToInt(byte[] b, int offset)
    {
        int value = 0;

        for (int i = 0; i < 4; i++)
        {
            int shift = (4 - 1 - i) * 8;
            value += (b[i + offset] & 0x000000FF) << shift;
        }

        return value;
    }
    
    /**
     * Can be called from any thread; the message is handled later on socketHandler's looper thread
     * by the branch named in type.
     */
    private void sendSocketMessage(String type, String msg, byte[] byteArray)
    {
        Message message = new Message();
        Bundle b = new Bundle();
        b.putString("type", type);
        b.putString("msg", msg);
        
        if (byteArray != null)
        {
            b.putByteArray("ByteArray", byteArray);
        }
        message.setData(b);
        socketHandler.sendMessage(message);
    }

    /**
     * Assembly state for desktop capture images, shared by all UDP threads that receive image
     * pieces.
     */
    private byte[][] splitByteArray = null;
    private int preMessageSerialNum = -1;

    /**
     * Rebuilds desktop capture images from numbered pieces. Each piece is stored at its index for
     * the current serial. When a higher serial arrives, the stored pieces are joined in index
     * order, published in GlobalSetting.desktopSyncImageByte and announced with "Show". So an
     * image is shown only when the first piece of the next one arrives.
     */
    private void destopCaptureCombineControl(MessagePackage messagePackage)
    {
        int messageSerialNum = -1, totalSplitNum = -1, splitSerialNum = -1;
        byte[] desktopImageByte = null;
        
        for (int x = 0; x < messagePackage.list.size(); x++)
        {
            InnerMessagePackage iMessagePackage = messagePackage.list.get(x);
            if (iMessagePackage.messageDataType == GlobalSetting.MessageDataType.messageDataTypeUdpSplitInfo)
            {
                messageSerialNum = iMessagePackage.splitInfo.serialNum;
                totalSplitNum = iMessagePackage.splitInfo.totalSplitNum;
                splitSerialNum = iMessagePackage.splitInfo.splitNum;
            }
            else if (iMessagePackage.messageDataType == GlobalSetting.MessageDataType.messageDataTypeDestopCaptureImage)
            {
                desktopImageByte = iMessagePackage.desktopImageByte;
            }
        }
        
        Log.d("ServiceManager[UDP][Rece]", "destopCaptureCombineControl 接收到 messageSerialNum:" + messageSerialNum + " totalSplitNum:" + totalSplitNum
                + " splitSerialNum:" + splitSerialNum);

        // A package without split info has no position to store its piece in, so it is ignored.
        if (totalSplitNum < 0)
        {
            return;
        }

        if (preMessageSerialNum == -1)//第一次進來
        {
            preMessageSerialNum = messageSerialNum;
            splitByteArray = new byte[totalSplitNum][];
        }
        
        // Only a higher serial triggers assembly; a piece with the same or a lower serial goes
        // into the current array.
        if (messageSerialNum > preMessageSerialNum)//新發來的序號
        {
            preMessageSerialNum = messageSerialNum;
            
            //組合前一個序號的片段，即為桌面截圖資料，交給MainReceiver執行
            if (splitByteArray != null)
            {
                // Missing pieces are skipped, so an image with lost datagrams is published shorter
                // rather than held back.
                byte[] newCombinedByte = new byte[0];
                for (int i = 0; i < splitByteArray.length; i++)
                {
                    if (splitByteArray[i] != null)
                    {
                        newCombinedByte = combineTwoByte(newCombinedByte, splitByteArray[i]);
                    }
                }
                
                GlobalSetting.desktopSyncImageByte = newCombinedByte;
                Intent intent = new Intent(Config.PackageName + "MAIN_RECEIVER");
                Bundle bundle = new Bundle();
    
                bundle.putString("SetDesktopSync", "Show");
    
                intent.putExtras(bundle);
                sendBroadcast(intent);
            }
            
            //無論如何，這是新序號，清空集合重新接收
            splitByteArray = new byte[totalSplitNum][];
        }
        
        //取出該子序號的資料，填到集合特定位置
        if (desktopImageByte != null)
        {
            // The bounds check stops a piece whose index does not fit the current serial's array
            // from being stored.
            if (splitByteArray != null && splitSerialNum >= 0 && splitSerialNum < (splitByteArray.length))
            {
                splitByteArray[splitSerialNum] = desktopImageByte;
            }
        }
    }
    
    // 啟用死命發射
    public boolean punchingThreadEnable = false;

    /**
     * Starts at most one thread. Every 10 seconds it sends a small UDP package with the
     * hole-punching marker and this client's UID to the host port. If the UDP socket is not there
     * yet, that send ends quietly.
     */
    public void startPunchingThread()
    {
        if (punchingThread == null)
        {
            punchingThreadEnable = true;

            punchingThread = new Thread(new Runnable()
            {

                @Override
                public void run()
                {
                    // An interrupt during the sleep is caught by the empty catch and the loop
                    // checks the flag again, so stopping depends on punchingThreadEnable turning
                    // false.
                    while (punchingThreadEnable)
                    {
                        try
                        {
                            Log.d(DEV, "send HolePunching");
                            
                            MessagePackage messagePackage = new MessagePackage();
                            
                            messagePackage.addMessageDataTypeHolePunching();
                            messagePackage.addMessageDataTypeUID(GlobalSetting.UID);

                            sendUDPMessagePackage(messagePackage);
                            
                            Thread.sleep(1000 * 10);
                        }
                        catch (Exception e)
                        {

                        }

                    }

                    if (!punchingThreadEnable)
                    {
                        Thread.interrupted();
                    }
                }
            });

            punchingThread.start();
        }

    }
    
    /**
     * The flag is cleared first and the interrupt then cuts the 10-second sleep short, so the
     * thread ends promptly; nulling the field lets a later start create a new thread.
     */
    public void stopPunchingThread()
    {
        punchingThreadEnable = false;
        if (punchingThread != null)
        {
            punchingThread.interrupt();
            punchingThread = null;
        }
    }
}
