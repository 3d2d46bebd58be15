/*
 * Builds a full-screen panel that lists the users in a screen-sync session, one row per user with
 * account, name, device icon, state icon and an action button. The caller constructs it and calls
 * initial() with the parent size. That computes the scaled dimensions and builds the fixed frame:
 * a title bar with column headers, a bottom border and a button bar. The caller then calls
 * updateContentView() with the server's user-list XML, usually after sendInfoRequest() has asked
 * for that list. updateContentView parses the XML with plain string searches into maps, rebuilds
 * the rows inside a scroll view and recentres the whole block through putLayoutCenter. The
 * LayoutParams objects are fields reused across calls, so updateContentView relies on initial
 * having run first to set backBtn, scrollHeightMax, the column sizes and the box sizes.
 */
package jalsanor.hamastars.ebook.synchronism.lobby;

import static jalsanor.hamastars.ebook.utility.GlobalSetting.scaleHeight;
import static jalsanor.hamastars.ebook.utility.GlobalSetting.scaleWidth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.CustomButton;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlatForm;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSynHostState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSyncMessage;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * Positions every child by hand, using absolute leftMargin and topMargin values inside this
 * RelativeLayout rather than relative rules, so every size below is in pixels already scaled by
 * GlobalSetting.scaleWidth and scaleHeight.
 */
public class ConsoleView extends RelativeLayout {
    /**
     * Tag used for every Log call in this class.
     */
    final String DEV = "ConsoleView";
	
	// 定義Theme dependent 的常數
	int stateImageSize;
	int deviceImageW;
	int deviceImageH;
	int authorityViewW;
	int authorityViewH;
	int closeBtnW;
	int closeBtnH;
	int downloadFileBtnW;
	int backBtnW;
	int backBtnH;
	int selfIconW;
	int selfIconH;
	int boundaryX;
	int boundaryTop;
	/**
	 * Column widths as fractions of the title bar's inner width. The tablet defaults here add up
	 * to 1.0 (0.2+0.2+0.15+0.15+0.3), and the phone values set in initial add up to 1.0 too
	 * (0.25+0.25+0.15+0.15+0.2), so the five columns fill the row.
	 */
	double column1Rate = 0.2;
	double column15Rate = 0.2;
	double column2Rate = 0.15;
	double column3Rate = 0.15;
	double column4Rate = 0.3;
	double column5Rate = 0.0; // 保留
	/**
	 * Pixel sizes of the corner and edge images that frame the title bar and the bottom border;
	 * boxTopW also serves as the left inset of the first column.
	 */
	int boxTopW;
	int boxTopH;
	int boxBottomW;
	int boxBottomH;
	int boxCenterW;	
	/**
	 * Height of one user row; updateContentView adds one rowH to the content height for each
	 * parsed user.
	 */
	int rowH;
	int contentCenterW;
	int parentWidth;
	int parentHeight;
	int titleTextSize;
	
	ImageButton backButton;
	RelativeLayout.LayoutParams backButtonParams;
	// title
	TextView titleTextView;
	TextView onlineTextView;
	RelativeLayout titleBarLayout;	
	RelativeLayout.LayoutParams titleTextParams;
	RelativeLayout.LayoutParams onlineTextParams;
	RelativeLayout.LayoutParams titleBarParams;
	// title line
	RelativeLayout bottomBoxLayout;
	RelativeLayout.LayoutParams bottomBoxParams;
	// close button
	RelativeLayout closeButtonLayout;
	RelativeLayout.LayoutParams closeButtonLayoutParams;
	// content layout
	LinearLayout contentLayout;
	RelativeLayout.LayoutParams contentParams;
	// content scroll view
	ScrollView scrollView;
	RelativeLayout.LayoutParams scrollViewParams;
	/**
	 * Largest height the scroll view may take before its rows start scrolling; set in initial from
	 * parentHeight minus the top boundary, title bar, bottom border and button bar.
	 */
	int scrollHeightMax;
	
	Context context;
	/**
	 * Created in initialCloseButtonLayout. updateContentView stores the last parsed user list, or
	 * null, as its tag, so it must exist before updateContentView runs.
	 */
	CustomButton backBtn;
	/**
	 * Supplies every click and touch listener used in this view; one instance is created per
	 * ConsoleView.
	 */
	LobbyEventFunction lobbyEventFunction;
	
	/**
	 * Decides in initialCloseButtonLayout whether the disconnect button leaves directly or first
	 * shows a confirmation.
	 */
	private boolean isConsoleViewBackToLobby = true;
	
	
	/**
	 * Only stores its arguments; no child views exist until initial() is called.
	 */
	public ConsoleView(Context _context, boolean _isConsoleViewBackToLobby) {
		super(_context);
		context = _context;
		isConsoleViewBackToLobby = _isConsoleViewBackToLobby;
		lobbyEventFunction = new LobbyEventFunction(_context);
	}
	
	/**
	 * Can be called again, for example after a size change: it removes all children first and
	 * recreates every child view and LayoutParams, so nothing is added twice and no old params are
	 * reused.
	 */
	public void initial(int parentWidth, int parentHeight){
		this.removeAllViews();		
		// 取得外框尺寸
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		// 設定基本物件並與LayoutParams綁定
		titleTextView = new TextView(context);
		onlineTextView = new TextView(context);
		backButton = new ImageButton(context);
		titleBarLayout = new RelativeLayout(context);
		contentLayout = new LinearLayout(context);
		closeButtonLayout = new RelativeLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		bottomBoxLayout = new RelativeLayout(context);
		scrollView = new ScrollView(context);
		// Title and online-count text height starts at 40 px and is raised by screen density
		// below; any density under 240 keeps 40.
		titleTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, 40);
		onlineTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, 40);
		backButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		closeButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bottomBoxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		scrollViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Worked cases: a tablet at 320 or more gets 80 and at 240–319 gets 60; a phone at 480 or
		// more gets 80, at 320–479 gets 60 and at 240–319 gets 50.
		if ( Config.platForm == PlatForm.Tablet ) {
			if (Config.device_screenLayoutDpiType >= 320 ) {
				titleTextParams.height = 80;
				onlineTextParams.height = 80;
			} else if ( Config.device_screenLayoutDpiType >= 240 ) {
				titleTextParams.height = 60;
				onlineTextParams.height = 60;
			}
		} else { // Phone	
			if (Config.device_screenLayoutDpiType >= 480 ) {
				titleTextParams.height = 80;
				onlineTextParams.height = 80;
			} else if (Config.device_screenLayoutDpiType >= 320 ) {
				titleTextParams.height = 60;
				onlineTextParams.height = 60;
			} else if ( Config.device_screenLayoutDpiType >= 240 ) {
				titleTextParams.height = 50;
				onlineTextParams.height = 50;
			}
		}

		// 設定 Layout 參數
		titleTextView.setLayoutParams(titleTextParams);
		onlineTextView.setLayoutParams(onlineTextParams);
		backButton.setLayoutParams(backButtonParams);
		titleBarLayout.setLayoutParams(titleBarParams);		
		contentLayout.setLayoutParams(contentParams);
		closeButtonLayout.setLayoutParams(closeButtonLayoutParams);
		bottomBoxLayout.setLayoutParams(bottomBoxParams);
		scrollView.setLayoutParams(scrollViewParams);
		// Only the back button, title bar and scroll view are added here. The title texts, bottom
		// border and button bar are added by the initial* helpers called later, so those draw
		// above these.
		this.addView(backButton);
		this.addView(titleBarLayout);
		this.addView(scrollView);
		// Phone and tablet branches differ in text size (16 vs 20), top boundary (50 vs 100
		// units), close-button width (100 vs 87 units) and column rates; the phone branch
		// overrides the field defaults.
		if (Config.platForm == PlatForm.Phone) {
			// 依不同裝置設定繪圖基準參數
			titleTextSize = 16;
			column1Rate = 0.25;
			column15Rate = 0.25;
			column2Rate = 0.15;
			column3Rate = 0.15;
			column4Rate = 0.2;
			
			// Example: with scaleWidth 1.5 the side boundary is 75 px, so on a 1280 px wide parent
			// the title bar, content, bottom border and button bar are each 1280 - 150 = 1130 px
			// wide.
			boundaryX = (int) (50 * scaleWidth); 
			boundaryTop = (int)(50 * scaleHeight);
			titleBarParams.width = parentWidth - (boundaryX * 2); 
			titleBarParams.height = (int) (80 * scaleHeight); 
			titleBarParams.leftMargin = boundaryX;
			titleBarParams.topMargin = boundaryTop;
			scrollViewParams.leftMargin = boundaryX;
			// The scroll view starts directly under the title bar; putLayoutCenter recomputes this
			// margin from the centred title bar position.
			scrollViewParams.topMargin = titleBarParams.topMargin + titleBarParams.height;
			contentParams.width = parentWidth - boundaryX * 2; 
			// content height 根據產生的內容設定
			bottomBoxParams.width = parentWidth - boundaryX * 2;
			bottomBoxParams.height = (int) (30 * scaleHeight); 
			bottomBoxParams.leftMargin = boundaryX;
			// The bottom border starts right under the title bar as if the content were empty;
			// updateContentView and putLayoutCenter move it below the rows.
			bottomBoxParams.topMargin = boundaryTop + titleBarParams.height;
			closeButtonLayoutParams.width = parentWidth - boundaryX * 2;
			closeButtonLayoutParams.height = (int) ( 70 * scaleHeight);
			closeButtonLayoutParams.leftMargin = boundaryX;
			// The button bar is pinned 5 px above the bottom of Config.ScreenHeight, not
			// parentHeight, and every later recalculation keeps it there.
			closeButtonLayoutParams.topMargin = Config.ScreenHeight - closeButtonLayoutParams.height - 5;
			
			boxTopW = (int) (16 * scaleWidth);
			boxTopH = (int) (14 * scaleHeight); 
			boxBottomW = (int) (16 * scaleWidth); 
			boxBottomH = (int) (13 * scaleHeight); 
			boxCenterW = (int) (16 * scaleWidth); 
			// Width left between the two frame edges of the content area.
			contentCenterW = parentWidth - boundaryX * 2 - boxCenterW * 2;
			rowH = (int) (80 * scaleHeight);	//height	
			stateImageSize = (int) (70 * scaleWidth);
			deviceImageW = (int) (48 * scaleWidth);
			deviceImageH = (int) (45 * scaleHeight);
			authorityViewW = (int) (87 * scaleWidth);
			authorityViewH = (int) (39 * scaleHeight);
			closeBtnW = (int) (100 * scaleWidth);
			closeBtnH = (int) (39 * scaleHeight);
			downloadFileBtnW = (int) (129 * scaleWidth);
			backBtnW = (int) (178 * scaleWidth);
			backBtnH = (int) (47 * scaleHeight);
			selfIconW = (int) (18 * scaleWidth);
			selfIconH = (int) (22 * scaleHeight);
			
			// Scroll View Max Height
			scrollHeightMax = parentHeight - boundaryTop - titleBarParams.height - bottomBoxParams.height - closeButtonLayoutParams.height;
			// 設定backToLobbyButton
			backButtonParams.width = backBtnW;
			backButtonParams.height = backBtnH;
			// Right-aligns the back button with the right boundary; its top margin is set later in
			// putLayoutCenter, just above the title bar.
			backButtonParams.leftMargin = parentWidth - boundaryX - backBtnW;
			// 設定titleTextView
			titleTextParams.leftMargin = boundaryX;
			onlineTextParams.leftMargin = boundaryX;
			onlineTextParams.width = parentWidth - boundaryX * 2;
		} else {
			// 依不同裝置設定繪圖基準參數

			titleTextSize = 20;
			boundaryX = (int) (50 * scaleWidth); 
			boundaryTop = (int)(100 * scaleHeight);
			titleBarParams.width = parentWidth - (boundaryX * 2); 
			titleBarParams.height = (int) (80 * scaleHeight); 
			titleBarParams.leftMargin = boundaryX;
			titleBarParams.topMargin = boundaryTop;		
			scrollViewParams.leftMargin = boundaryX;
			scrollViewParams.topMargin = titleBarParams.topMargin + titleBarParams.height;
			contentParams.width = parentWidth - boundaryX * 2; 
			// content height 根據產生的內容設定
			bottomBoxParams.width = parentWidth - boundaryX * 2;
			bottomBoxParams.height = (int) (30 * scaleHeight); 
			bottomBoxParams.leftMargin = boundaryX;
			bottomBoxParams.topMargin = boundaryTop + titleBarParams.height;
			closeButtonLayoutParams.width = parentWidth - boundaryX * 2;
			closeButtonLayoutParams.height = (int) ( 70 * scaleHeight);
			closeButtonLayoutParams.leftMargin = boundaryX;
			closeButtonLayoutParams.topMargin = Config.ScreenHeight - closeButtonLayoutParams.height - 5;
			
			boxTopW = (int) (16 * scaleWidth);
			boxTopH = (int) (14 * scaleHeight); 
			boxBottomW = (int) (16 * scaleWidth); 
			boxBottomH = (int) (13 * scaleHeight); 
			boxCenterW = (int) (16 * scaleWidth); 
			contentCenterW = parentWidth - boundaryX * 2 - boxCenterW * 2;
			rowH = (int) (80 * scaleHeight);	//height	
			stateImageSize = (int) (70 * scaleWidth);
			deviceImageW = (int) (48 * scaleWidth);
			deviceImageH = (int) (45 * scaleHeight);
			authorityViewW = (int) (87 * scaleWidth);
			authorityViewH = (int) (39 * scaleHeight);
			closeBtnW = (int) (87 * scaleWidth);
			closeBtnH = (int) (39 * scaleHeight);
			downloadFileBtnW = (int) (129 * scaleWidth);
			backBtnW = (int) (178 * scaleWidth);
			backBtnH = (int) (47 * scaleHeight);
			selfIconW = (int) (18 * scaleWidth);
			selfIconH = (int) (22 * scaleHeight);
			
			// Scroll View Max Height
			scrollHeightMax = parentHeight - boundaryTop - titleBarParams.height - bottomBoxParams.height - closeButtonLayoutParams.height;
			// 設定backToLobbyButton
			backButtonParams.width = backBtnW;
			backButtonParams.height = backBtnH;
			backButtonParams.leftMargin = parentWidth - boundaryX - backBtnW;
			// 設定titleTextView
			titleTextParams.leftMargin = boundaryX;
			onlineTextParams.leftMargin = boundaryX;
			onlineTextParams.width = parentWidth - boundaryX * 2;
			if (Config.device_screenLayoutDpi >= 320 ) {
			}
		}				
		// 設定背景
		this.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("bcsettingbg.png")));		
		backButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("backlobby.png")));
		backButton.setOnClickListener(lobbyEventFunction.backToTopBtn);
		backButton.setOnTouchListener(lobbyEventFunction.TouchLight);
		// 此按鈕不顯示
		backButton.setVisibility(View.GONE);
		// 建立標題bar物件
		initialTiTleBar();
		// 底下線框
		initialBottomBoxLayout();
		// 建立下方關閉退出按鈕物件
		initialCloseButtonLayout();
		// 整體UI定位於螢幕中心
		putLayoutCenter(0);
	}

	// 送出參數到Server端
	public void sendInfoRequest() {
		// Builds a request for the full user list with an empty payload; the reply is expected to
		// come back as the XML passed to updateContentView.
		MessagePackage messagePackage = new MessagePackage();
		// Protocol version 1.6 and later uses the connection message type; older servers get the
		// screen-sync message type.
		if (Config.screenSyncVersion >= 1.6) {
			messagePackage.addMessageDataTypeConnectionMessage(ScreenSyncMessage.connectionMessageGetAllUserInfo, "");
		} else {
			messagePackage.addMessageDataTypeScreenSyncMessage(ScreenSyncMessage.screenSyncMessageGetAllUserInfo, "");
		}
		MessagePackageController.sendMessageToServer(context, messagePackage);
	}
	
	/**
	 * Rebuilds all user rows from the server XML. A null or unparseable string gives a null list,
	 * which shows an online count of 0 and no rows but still recentres the frame.
	 */
	public void updateContentView(String xmlString) {
		Log.d(DEV, "updateContentView");
		// The title is refreshed on each update, with a leading space unlike the text set in
		// initialTiTleBar.
		if (GlobalSetting.meetingRoomName != null)
			this.titleTextView.setText(" " + GlobalSetting.meetingRoomName);
		// Both containers are emptied so contentLayout can be added back to the scroll view at the
		// end; a ScrollView takes a single child, and a view can only have one parent.
		contentLayout.removeAllViews();
		scrollView.removeAllViews();
		scrollView.setVerticalFadingEdgeEnabled(false);
		// parse xml data
		ArrayList<HashMap<String, String>> list = parseXMLString(xmlString);
		this.onlineTextView.setText(Config.StringsDic.get("onlinecount").toString() + ":" + (list != null ? list.size() : 0));
		int innerHeight = 0;
		// Hands the current list, or null, to the back button's listener through the view tag.
		backBtn.setTag(list);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				RelativeLayout innerRowLayout = new RelativeLayout(context);
				innerRowLayout.setBackgroundDrawable(new BitmapDrawable(
						LoadAssetsImage.loadBitmap("sscontentbg.png")));
				// Row inner width matches the title bar's inner width, so row columns line up
				// under the header columns.
				int innerW = titleBarParams.width - boxTopW * 2;
				
				TextView nameView = new TextView(context);
				TextView userNameView = new TextView(context);
				ImageView deviceView = new ImageView(context);
				ImageView stateView = new ImageView(context);
				CustomButton authorityView = new CustomButton(context);
				authorityView.setText(Config.StringsDic.get("syncback"));
				authorityView.setTextSize(18f);

				deviceView.setBackgroundDrawable(getDeviceID(list.get(i).get(
						"Device")));
				stateView.setBackgroundDrawable(getDrawableByStateID(list.get(
						i).get("State"), list.get(i).get("IsHost")));
				// The button text is set several times and the last assignment wins: state "1"
				// shows the closeMsg string, and every other state shows syncstart. Example: a
				// non-host viewer on a state "1" row gets a disabled button reading closeMsg.
				authorityView.setText(Config.StringsDic.get("syncstart")
						.toString());
				// Only the session host gets an enabled action button; every other viewer sees it
				// disabled.
				if (GlobalSetting.screenSynHostState != ScreenSynHostState.screenSyncStateHost) {
					authorityView.setDisable();
					authorityView.setText(Config.StringsDic.get("syncstart")
							.toString());
				}
				// Assumes the parser put a State value for each user; parseXMLString always writes
				// State for every UserInfo it adds.
				if (list.get(i).get("State").equals("1")) {
					authorityView.setText(Config.StringsDic.get("closeMsg")
							.toString());
				} else if (list.get(i).get("State").equals("2")
						|| list.get(i).get("State").equals("6")
						|| list.get(i).get("State").equals("5")) {
					authorityView.setText(Config.StringsDic.get("syncstart")
							.toString());
				} else if (list.get(i).get("State").equals("0")) {
				}
				innerRowLayout.addView(nameView);
				innerRowLayout.addView(userNameView);
				innerRowLayout.addView(deviceView);
				innerRowLayout.addView(stateView);
				innerRowLayout.addView(authorityView);

				// Each column's left margin is the previous column's left plus its width. Example:
				// innerW 1000 with phone rates and boxTopW 16: column 1 at 16 (250 wide), column
				// 1.5 at 266 (250), column 2 at 516 (150), column 3 at 666 (150), column 4 at 816
				// (200).
				LayoutParams column1Params = new LayoutParams(
						(int) (innerW * column1Rate), rowH);
				column1Params.leftMargin = boxTopW;
				
				LayoutParams column15Params = new LayoutParams(
						(int) (innerW * column15Rate), rowH);
				column15Params.leftMargin = column1Params.leftMargin + column1Params.width ;
				
				LayoutParams column2Params = new LayoutParams(
						(int) (innerW * column2Rate), rowH);
				column2Params.leftMargin = column15Params.leftMargin + column15Params.width;
				
				LayoutParams column3Params = new LayoutParams(
						(int) (innerW * column3Rate), rowH);
				column3Params.leftMargin = column2Params.leftMargin + column2Params.width;
				
				LayoutParams column4Params = new LayoutParams(
						(int) (innerW * column4Rate), rowH);
				column4Params.leftMargin = column3Params.leftMargin + column3Params.width;
				
				LayoutParams deviceViewParams = new LayoutParams(deviceImageW, deviceImageH);
				// Centres the device icon in column 2. Continuing the example with a 48 px icon:
				// 516 + (150 - 48) / 2 = 567.
				deviceViewParams.leftMargin = column2Params.leftMargin + (column2Params.width - deviceImageW) / 2;
				deviceViewParams.topMargin = (rowH - deviceImageH) / 2;
				
				// The state icon uses stateImageSize for both sides, so it stays square even when
				// the horizontal and vertical scales differ.
				LayoutParams stateViewParams = new LayoutParams(stateImageSize, stateImageSize);
				stateViewParams.leftMargin = column3Params.leftMargin + (column3Params.width - stateImageSize) / 2;
				stateViewParams.topMargin =  (rowH - stateImageSize) / 2;
				
				LayoutParams authorityViewParams = new LayoutParams( authorityViewW, authorityViewH);
				authorityViewParams.leftMargin = column4Params.leftMargin + (column4Params.width - authorityViewW) / 2;
				authorityViewParams.topMargin = (rowH - authorityViewH) / 2;
				
				nameView.setLayoutParams(column1Params);
				userNameView.setLayoutParams(column15Params);
				deviceView.setLayoutParams(deviceViewParams);
				stateView.setLayoutParams(stateViewParams);
				authorityView.setLayoutParams(authorityViewParams);

				nameView.setText(list.get(i).get("Account"));				
				nameView.setTextColor(Color.BLACK);
				nameView.setTextSize(titleTextSize);
				nameView.setGravity(Gravity.CENTER_VERTICAL);
				
				userNameView.setText(list.get(i).get("UserName"));				
				userNameView.setTextColor(Color.BLACK);
				userNameView.setTextSize(titleTextSize);
				userNameView.setGravity(Gravity.CENTER_VERTICAL);
				
				// The button carries the row's UID so a shared listener can tell which user was
				// clicked.
				authorityView.setTag(list.get(i).get("UID"));

				// Only the host gets click handlers: state "1" rows use passCloseAuthBtnListener
				// and state "2" rows use passAuthBtnListener. Rows in states "0", "5" and "6" get
				// no click listener.
				if (GlobalSetting.screenSynHostState == ScreenSynHostState.screenSyncStateHost) {
					if (list.get(i).get("State").equals("1")) {
						authorityView.setOnClickListener(lobbyEventFunction.passCloseAuthBtnListener);
						authorityView.setOnTouchListener(lobbyEventFunction.TouchLight);
					} else if (list.get(i).get("State").equals("2")) {
						authorityView.setOnClickListener(lobbyEventFunction.passAuthBtnListener);
						authorityView.setOnTouchListener(lobbyEventFunction.TouchLight);
					}
				}
				
				Log.d(DEV, "自己的UID = " + GlobalSetting.UID + ",  listUID = " + list.get(i).get("UID"));
				// The current user's row gets the self icon before the account name, scaled by
				// density. At 320 or more it is 4× with 30 px padding, at 240–319 it is 2× with 45
				// px padding, and below that it is unscaled with 30 px padding. Every other row
				// gets a transparent image with 48 px padding, so its name is still pushed right.
				if (list.get(i).get("UID").equals(GlobalSetting.UID)) {
					if ( Config.device_screenLayoutDpi >= 320 ) {
						Bitmap b = LoadAssetsImage.loadBitmap("selficon.png");
						Bitmap bscaled = BitmapOperation.createScaledBitmap(b, b.getWidth()*4, b.getHeight()*4, true);
						nameView.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(bscaled), null, null, null);
						nameView.setCompoundDrawablePadding(30);
					} else if ( Config.device_screenLayoutDpi >= 240 ) {
						Bitmap b = LoadAssetsImage.loadBitmap("selficon.png");
						Bitmap bscaled = BitmapOperation.createScaledBitmap(b, b.getWidth()*2, b.getHeight()*2, true);
						nameView.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(bscaled), null, null, null);
						nameView.setCompoundDrawablePadding(45);
					} else {
						nameView.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(LoadAssetsImage.loadBitmap("selficon.png")), null, null, null);
						nameView.setCompoundDrawablePadding(30);
					}
					
				} else {
					nameView.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(LoadAssetsImage.loadBitmap("transparent.png")), null, null, null);
					nameView.setCompoundDrawablePadding(48);
				}
				contentLayout.addView(innerRowLayout);
				// Content height is a plain rowH per user. Example: 15 users at 80 px give 1200
				// px.
				innerHeight += rowH;
			}
		}
		// When rows exceed scrollHeightMax, the scroll view is fixed at that height and the rows
		// scroll inside it. Example: 1200 > 970 gives a height of 970. Otherwise the scroll view
		// keeps whatever height its params already hold.
		if ( innerHeight > scrollHeightMax) {
			scrollViewParams.height = scrollHeightMax;
			bottomBoxParams.topMargin = titleBarParams.topMargin + titleBarParams.height + scrollHeightMax; 			
			innerHeight = scrollHeightMax;			
		} else {
			bottomBoxParams.topMargin = titleBarParams.topMargin + titleBarParams.height + innerHeight; 
		}
		closeButtonLayoutParams.topMargin = Config.ScreenHeight - closeButtonLayoutParams.height - 5;
		// Added back here, after all rows exist; the container was detached at the top of this
		// method.
		scrollView.addView(contentLayout);
		// Recentres with the visible height, which is capped at scrollHeightMax, not the full row
		// height.
		putLayoutCenter(innerHeight);
		// The LayoutParams objects were changed in place, which does not by itself trigger a new
		// layout, so this view, each child and the two containers are explicitly invalidated and
		// asked to lay out again.
		this.invalidate();
		this.requestLayout();
		for ( int i = 0; i < this.getChildCount(); i++) {
			this.getChildAt(i).invalidate();
			this.getChildAt(i).requestLayout();
		}
		contentLayout.requestLayout();
		contentLayout.invalidate();
		scrollView.invalidate();
		scrollView.requestLayout();
	}

	/**
	 * Hand-rolled parser that walks the string by cutting off each part it has read. Each field is
	 * taken from its first occurrence in the remaining text, which belongs to the current UserInfo
	 * because earlier blocks have already been removed. It returns null for null input or when no
	 * UserInfoList tag came first. Any exception, such as a missing tag giving bad substring
	 * bounds, is logged and whatever list was built so far is returned.
	 */
	private ArrayList<HashMap<String, String>> parseXMLString(String xmlString) {
		ArrayList<HashMap<String, String>> userInfoArrayList = null;
		if (xmlString == null)
			return userInfoArrayList;
		// Self-closing UserName and Account tags are expanded to open/close pairs so the open-tag
		// search below finds them and yields an empty string.
		String xmlNewString = xmlString.replace("<UserName />", "<UserName></UserName>");
		xmlNewString = xmlNewString.replace("<Account />", "<Account></Account>");
		try {
			while (xmlNewString.length() > 0) {
				// The list is created only when the UserInfoList tag is found. A UserInfo seen
				// before it would be added to a null list, which throws and is caught below.
				if (xmlNewString.indexOf("<UserInfoList>") > -1) {
					userInfoArrayList = new ArrayList<HashMap<String, String>>();
					xmlNewString = xmlNewString.substring(xmlNewString
							.indexOf("<UserInfoList>")
							+ "<UserInfoList>".length(), xmlNewString.length());
				} else if (xmlNewString.indexOf("<UserInfo>") > -1) {
					HashMap<String, String> userInfoHash = new HashMap<String, String>();

					// A value runs from just after the open tag to the "<" before the closing tag,
					// found as the index of "/Account" minus 1. Example: for
					// "<Account>abc</Account>" at index 0, the start is 9 and the end is 12,
					// giving "abc"; an empty pair gives "".
					userInfoHash.put("Account", xmlNewString.substring(xmlNewString
							.indexOf("<Account>")
							+ "<Account>".length(), xmlNewString
							.indexOf("/Account") - 1));
					// UserName is optional; when absent the map has no UserName key. Device, State
					// and UID are required, since a missing tag makes the substring bounds invalid
					// and ends parsing through the catch.
					if (xmlNewString.indexOf(("<UserName>")) != -1) {
						userInfoHash.put("UserName", xmlNewString.substring(xmlNewString
								.indexOf("<UserName>")
								+ "<UserName>".length(), xmlNewString
								.indexOf("/UserName") - 1));
					}
					userInfoHash.put("Device", xmlNewString.substring(xmlNewString
							.indexOf("<Device>")
							+ "<Device>".length(), xmlNewString
							.indexOf("/Device") - 1));
					userInfoHash.put("State", xmlNewString.substring(xmlNewString
							.indexOf("<State>")
							+ "<State>".length(), xmlNewString
							.indexOf("/State") - 1));
					userInfoHash.put("UID", xmlNewString.substring(xmlNewString
							.indexOf("<UID>")
							+ "<UID>".length(),
							xmlNewString.indexOf("/UID") - 1));
					// Both "IsHost" and "isHost" spellings are accepted, and a missing tag is
					// stored as "False". getDrawableByStateID treats only the exact value "True"
					// as host.
					if (xmlNewString.indexOf(("<IsHost>")) != -1) {
						userInfoHash.put("IsHost", xmlNewString.substring(xmlNewString
								.indexOf("<IsHost>")
								+ "<IsHost>".length(), xmlNewString
								.indexOf("/IsHost") - 1));
					} else if (xmlNewString.indexOf(("<isHost>")) != -1) {
						userInfoHash.put("IsHost", xmlNewString.substring(xmlNewString
								.indexOf("<isHost>")
								+ "<isHost>".length(), xmlNewString
								.indexOf("/isHost") - 1));
					} else {
						userInfoHash.put("IsHost",  "False");
					}
					// Drops everything up to and including this block's closing tag, so the next
					// iteration sees the next user.
					xmlNewString = xmlNewString.substring(xmlNewString
							.indexOf("</UserInfo>")
							+ "</UserInfo>".length(), xmlNewString.length());
					userInfoArrayList.add(userInfoHash);
				} else if (xmlNewString.indexOf("</UserInfoList>") > -1) {
					break;
				} else {
					Log.d(DEV, "xmlString = " + xmlString);
					break;
				}
			}
		} catch (Exception e) {
			Log.e(DEV, "【parseXMLString】" + e.toString());
		}
		return userInfoArrayList;
	}
	
	/**
	 * Builds the header frame inside titleBarLayout: a top-left corner, a left side strip, the top
	 * line, a top-right corner, a right side strip, then five header columns below the top line.
	 * The room-name and online-count texts are added to this view, not the bar, and
	 * putLayoutCenter places them just above the bar.
	 */
	private void initialTiTleBar() {
		// 設定 Title Bar Layout
		if (GlobalSetting.meetingRoomName != null)
			this.titleTextView.setText(GlobalSetting.meetingRoomName);
		this.titleTextView.setTextSize(titleTextSize + 5);
		this.titleTextView.setTextColor(Color.WHITE);
		this.addView(this.titleTextView);
		this.onlineTextView.setGravity(Gravity.RIGHT);
		this.onlineTextView.setTextSize(titleTextSize + 5);
		this.onlineTextView.setTextColor(Color.WHITE);
		this.addView(this.onlineTextView);
		// 左上
		RelativeLayout boxLeft = new RelativeLayout(context);
		LayoutParams boxLeftParams = new LayoutParams(boxTopW, boxTopH);
		boxLeftParams.topMargin = 0;
		boxLeftParams.leftMargin = 0;
		boxLeft.setLayoutParams(boxLeftParams);
		boxLeft.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("box_01.png")));
		titleBarLayout.addView(boxLeft);
		// 中間
		RelativeLayout boxLeft2 = new RelativeLayout(context);
		LayoutParams boxLeftParams2 = new LayoutParams(boxTopW, titleBarParams.height - boxTopH);
		boxLeftParams2.topMargin = boxTopH;
		boxLeftParams2.leftMargin = 0;
		boxLeft2.setLayoutParams(boxLeftParams2);
		boxLeft2.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("sstitlebg.png")));
		titleBarLayout.addView(boxLeft2);		

		// 上線
		RelativeLayout topLine = new RelativeLayout(context);
		// The top line is one pixel wider than the gap between the corners. Example: bar width
		// 1130 with boxTopW 16 gives a line of 1099 at 16, which puts the right corner at 1115.
		LayoutParams topLineParams = new LayoutParams(titleBarParams.width
				- boxTopW * 2 + 1, boxTopH);
		topLineParams.leftMargin = boxTopW;
		topLine.setLayoutParams(topLineParams);
		topLine.setBackgroundDrawable(new BitmapDrawable(
				LoadAssetsImage.loadBitmap("box_02.png")));
		titleBarLayout.addView(topLine);
		// 右上
		RelativeLayout boxRight = new RelativeLayout(context);
		LayoutParams boxRightParams = new LayoutParams(boxTopW, boxTopH);
		boxRightParams.topMargin = 0;
		boxRightParams.leftMargin = (topLineParams.leftMargin + topLineParams.width);
		boxRight.setLayoutParams(boxRightParams);
		boxRight.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("box_03.png")));
		titleBarLayout.addView(boxRight);
		// 右中間
		RelativeLayout boxRight2 = new RelativeLayout(context);
		LayoutParams boxRightParams2 = new LayoutParams(boxTopW, titleBarParams.height - boxTopH);
		boxRightParams2.topMargin = boxTopH;
		boxRightParams2.leftMargin = (topLineParams.leftMargin + topLineParams.width);
		boxRight2.setLayoutParams(boxRightParams2);
		boxRight2.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("sstitlebg.png")));
		titleBarLayout.addView(boxRight2);
		
		
		int innerW = titleBarParams.width - boxTopW * 2;
		TextView column1 = new TextView(context);		
		TextView column15 = new TextView(context);
		TextView column2 = new TextView(context);
		TextView column3 = new TextView(context);
		TextView column4 = new TextView(context);
		// Headers start below the top line (topMargin boxTopH) and fill the rest of the bar
		// height. Their widths use the same rates and innerW as the rows in updateContentView, so
		// header and row columns line up.
		LayoutParams column1Params = new LayoutParams((int) (innerW * column1Rate), titleBarParams.height - boxTopH);
		column1Params.topMargin = boxTopH;
		column1Params.leftMargin = boxTopW;
		// Sized with column1Rate; column1Rate and column15Rate are equal in both rate sets, so
		// this matches the row's column 1.5 width.
		LayoutParams column15Params = new LayoutParams((int) (innerW * column1Rate), titleBarParams.height - boxTopH);
		column15Params.topMargin = boxTopH;
		column15Params.leftMargin = column1Params.leftMargin + column1Params.width;
		LayoutParams column2Params = new LayoutParams((int) (innerW * column2Rate) , titleBarParams.height - boxTopH); 
		column2Params.topMargin = boxTopH;
		column2Params.leftMargin = column15Params.leftMargin + column15Params.width; 
		LayoutParams column3Params = new LayoutParams((int) (innerW * column3Rate), titleBarParams.height - boxTopH); 
		column3Params.topMargin = boxTopH;
		column3Params.leftMargin = column2Params.leftMargin + column2Params.width; 
		// The last header is 4 px wider than the matching row column.
		LayoutParams column4Params = new LayoutParams((int) (innerW * column4Rate) + 4, titleBarParams.height - boxTopH); 
		column4Params.topMargin = boxTopH;
		column4Params.leftMargin = column3Params.leftMargin + column3Params.width;
		column1.setLayoutParams(column1Params);
		column15.setLayoutParams(column15Params);
		column2.setLayoutParams(column2Params);
		column3.setLayoutParams(column3Params);
		column4.setLayoutParams(column4Params);
		column1.setText(Config.StringsDic.get("onlineser"));
		column15.setText(Config.StringsDic.get("name"));
		column2.setText(Config.StringsDic.get("device"));
		column3.setText(Config.StringsDic.get("state"));
		column4.setText(Config.StringsDic.get("switchsyncauth"));

		column1.setTextColor(Color.BLACK);
		column15.setTextColor(Color.BLACK);
		column2.setTextColor(Color.BLACK);
		column3.setTextColor(Color.BLACK);
		column4.setTextColor(Color.BLACK);
		column1.setTextSize(titleTextSize);
		column15.setTextSize(titleTextSize);
		column2.setTextSize(titleTextSize);
		column3.setTextSize(titleTextSize);
		column4.setTextSize(titleTextSize);
		// A transparent leading image with 48 px padding indents the first header like the name
		// text of non-self rows.
		column1.setCompoundDrawablePadding(48);
		column1.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(LoadAssetsImage.loadBitmap("transparent.png")), null, null, null);
		column15.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("sstitlebg.png")));
		column1.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("sstitlebg.png")));
		column2.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("sstitlebg.png")));
		column3.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("sstitlebg.png")));
		column4.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("sstitlebg.png")));
		column1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		column15.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		column2.setGravity(Gravity.CENTER);
		column3.setGravity(Gravity.CENTER);
		column4.setGravity(Gravity.CENTER);
		titleBarLayout.addView(column1);
		titleBarLayout.addView(column15);
		titleBarLayout.addView(column2);
		titleBarLayout.addView(column3);
		titleBarLayout.addView(column4);		
	}	
	
	/**
	 * Builds the bottom border: left corner, a line between the corners and right corner.
	 * bottomBoxLayout is added to this view here, so it draws above the scroll view.
	 */
	private void initialBottomBoxLayout(){
		// 左下
		RelativeLayout boxLeft = new RelativeLayout(context);
		LayoutParams boxLeftParams = new LayoutParams(boxBottomW, boxBottomH);
		boxLeftParams.topMargin = 0;
		boxLeftParams.leftMargin = 0;
		boxLeft.setLayoutParams(boxLeftParams);
		boxLeft.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("box_04.png")));
		bottomBoxLayout.addView(boxLeft);
		// 最上線
		RelativeLayout topLine = new RelativeLayout(context);
		LayoutParams topLineParams = new LayoutParams(titleBarParams.width
				- boxBottomW * 2, boxTopH);
		topLineParams.leftMargin = boxTopW;
		topLine.setLayoutParams(topLineParams);
		topLine.setBackgroundDrawable(new BitmapDrawable(
				LoadAssetsImage.loadBitmap("box_05.png")));
		bottomBoxLayout.addView(topLine);
		// 右下
		RelativeLayout boxRight = new RelativeLayout(context);
		LayoutParams boxRightParams = new LayoutParams(boxBottomW, boxBottomH);
		boxRightParams.topMargin = 0;
		// The right corner starts one pixel inside the end of the line. Example: width 1130 and
		// boxBottomW 16 give a line of 1098 at 16, which places the corner at 1113.
		boxRightParams.leftMargin = topLineParams.leftMargin + topLineParams.width - 1;
		boxRight.setLayoutParams(boxRightParams);
		boxRight.setBackgroundDrawable(new BitmapDrawable(
				LoadAssetsImage.loadBitmap("box_06.png")));
		bottomBoxLayout.addView(boxRight);
		this.addView(bottomBoxLayout);
	}
	
	/**
	 * Builds the button bar: a back button ending gapX left of the bar's centre and a disconnect
	 * button starting gapX right of it, with a third button added in one configuration. Example:
	 * bar width 1130, closeBtnW 100 and gapX 20 put the back button at 445 and the disconnect
	 * button at 585.
	 */
	private void initialCloseButtonLayout() {
		//關閉離開鈕		
		if (!Config.conferenceNonSyncDownloadEnable) {
			downloadFileBtnW = 0;
		}		
		int gapX = 20;
		// The bar takes the title bar's width so its centre matches the frame's centre.
		closeButtonLayoutParams.width = titleBarParams.width;
		backBtn = new CustomButton(context);
		backBtn.setText(Config.StringsDic.get("syncback"));
		backBtn.setTextSize(18f);			
		LayoutParams closeBtnParams = new LayoutParams(
				closeBtnW, closeBtnH);
		// setWidth and setHeight fix the TextView's own size to match closeBtnParams.
		backBtn.setWidth(closeBtnW);			
		backBtn.setHeight(closeBtnH);
		closeBtnParams.topMargin = (closeButtonLayoutParams.height - closeBtnH) / 2;
		closeBtnParams.leftMargin = closeButtonLayoutParams.width / 2 - gapX - closeBtnW;
		backBtn.setLayoutParams(closeBtnParams);
		closeButtonLayout.addView(backBtn);
		backBtn.setOnClickListener(lobbyEventFunction.consoleBackBtnListener);
		backBtn.setOnTouchListener(lobbyEventFunction.TouchLight);	

		//中斷同步離開
		CustomButton disSyncBtn = new CustomButton(context);
		disSyncBtn.setText(Utility.getString("disconnectsync", "中斷同步"));
		disSyncBtn.setTextSize(18f);
		LayoutParams disSyncBtnParams = new LayoutParams(
				closeBtnW, closeBtnH);
		disSyncBtn.setWidth(closeBtnW);			
		disSyncBtn.setHeight(closeBtnH);
		disSyncBtnParams.topMargin = (closeButtonLayoutParams.height - closeBtnH) / 2;
		disSyncBtnParams.leftMargin = closeButtonLayoutParams.width / 2 + gapX;
		disSyncBtn.setLayoutParams(disSyncBtnParams);
		closeButtonLayout.addView(disSyncBtn);
				
		// 可直接回到大廳時直接離開, 否則先顯示中斷確認訊息
		if(!Config.isExecutiveYuan && isConsoleViewBackToLobby){
			disSyncBtn.setOnClickListener(lobbyEventFunction.backToTopBtn);	
		}else{
			disSyncBtn.setOnClickListener(lobbyEventFunction.disconnectAlertMessage);	
		}		
		disSyncBtn.setOnTouchListener(lobbyEventFunction.TouchLight);
		
	
		
		// The extra button is added only when Config.isControlYuan is set. It sits 20 px to the
		// right of the disconnect button, using the same size and vertical centring.
		if(Config.isExecutiveYuan || Config.isControlYuan){		
			if(Config.isControlYuan){
					
				//回到大廳
				CustomButton backToLobbyBtn = new CustomButton(context);
				backToLobbyBtn.setText("返回大廳");
				backToLobbyBtn.setTextSize(18f);
				LayoutParams backToLobbyBtnParams = new LayoutParams(
						closeBtnW, closeBtnH);
				disSyncBtn.setWidth(closeBtnW);			
				disSyncBtn.setHeight(closeBtnH);
				backToLobbyBtnParams.topMargin = (closeButtonLayoutParams.height - closeBtnH) / 2;
				backToLobbyBtnParams.leftMargin = disSyncBtnParams.leftMargin + disSyncBtnParams.width + 20; 
				backToLobbyBtn.setLayoutParams(backToLobbyBtnParams);
				closeButtonLayout.addView(backToLobbyBtn);
				backToLobbyBtn.setOnClickListener(lobbyEventFunction.backToLobbyBtn);		
				backToLobbyBtn.setOnTouchListener(lobbyEventFunction.TouchLight);
			}
		}
		
		if (!Config.conferenceNonSyncDownloadEnable) {
			closeBtnParams.leftMargin = closeButtonLayoutParams.width / 2 - gapX - closeBtnW;
		}

		
		// Added last, so the button bar draws above every other child.
		this.addView(closeButtonLayout);
	}
	
	/**
	 * Maps each recognised device string to an icon asset by exact, case-sensitive match. Any
	 * other value returns null, which leaves the device view without a background.
	 */
	private BitmapDrawable getDeviceID(String device) {
		BitmapDrawable backGround = null;
		if (device.equals("iPhone")) {
			backGround = new BitmapDrawable(LoadAssetsImage.loadBitmap("iphone.png"));
		} else if (device.equals("iPad")) {
			backGround = new BitmapDrawable(LoadAssetsImage.loadBitmap("ipad.png"));
		} else if (device.equals("AndroidPhone")) {
			backGround = new BitmapDrawable(LoadAssetsImage.loadBitmap("androidphone.png"));
		} else if (device.equals("AndroidPad")) {
			backGround = new BitmapDrawable(LoadAssetsImage.loadBitmap("androidpad.png"));
		} else if (device.equals("Silverlight")) {
			backGround = new BitmapDrawable(LoadAssetsImage.loadBitmap("pc.png"));
		} else if (device.equals("Windows8")) {
			backGround = new BitmapDrawable(LoadAssetsImage.loadBitmap("window8.png"));
		} else if (device.equals("Html")) {
			backGround = new BitmapDrawable(LoadAssetsImage.loadBitmap("html.png"));
		} else if (device.equals("Html5")) {
			backGround = new BitmapDrawable(LoadAssetsImage.loadBitmap("html_pc.png"));
		} else if (device.equals("Html5_iOS")) {
			backGround = new BitmapDrawable(LoadAssetsImage.loadBitmap("html_ios.png"));
		} else if (device.equals("Html5_Android")) {
			backGround = new BitmapDrawable(LoadAssetsImage.loadBitmap("html_android.png"));
		} else {
			backGround = null;
		}
		return backGround;
	}
	
	/**
	 * Picks the state icon: state "1" and states "2", "5" and "6" each choose a host or non-host
	 * image depending on whether isHost is exactly "True". State "0" has a single image, and any
	 * other state returns null, so no icon is shown.
	 */
	private BitmapDrawable getDrawableByStateID(String State, String isHost) {
		BitmapDrawable backGround = null;
		if (State.equals("1")) {
			if (isHost.equals("True")) 
				backGround = new BitmapDrawable(LoadAssetsImage.loadBitmap("synchronizeSenderMaster.png"));	
			else
				backGround = new BitmapDrawable(LoadAssetsImage.loadBitmap("synchronizeSender.png"));				
		} else if (State.equals("2") || State.equals("6") || State.equals("5")) {
			if (isHost.equals("True")) 
				backGround = new BitmapDrawable(LoadAssetsImage.loadBitmap("synchronizeReceiverMaster.png"));
			else 
				backGround = new BitmapDrawable(LoadAssetsImage.loadBitmap("synchronizeReceiver.png"));
		} else if (State.equals("0")) {
			 backGround = new BitmapDrawable(LoadAssetsImage.loadBitmap("synchronize.png"));
		} else {
		}
		return backGround;
	}
	
	/**
	 * Returns the action image for a row from the viewer's role. A host gets one image for state
	 * "1", another for states "2", "5" and "6", and null for anything else. A non-host always gets
	 * the disabled image, whatever the state.
	 */
	private BitmapDrawable getAuthorityID(String State, String isHost) {
		BitmapDrawable backGround = null;
		if (GlobalSetting.screenSynHostState == ScreenSynHostState.screenSyncStateHost) {
			if (State.equals("1")) {
				backGround = new BitmapDrawable(LoadAssetsImage.loadBitmap("closebtn.png"));
			} else if (State.equals("2") || State.equals("6") || State.equals("5")) {
				backGround = new BitmapDrawable(LoadAssetsImage.loadBitmap("requestsend.png"));
			} else if (State.equals("0")) {	
				backGround = null;
			} else {
				backGround = null;
			}
		} else {
			backGround = new BitmapDrawable(LoadAssetsImage.loadBitmap("requestsenddisable.png"));
		}
		return backGround;
	}
	
	/**
	 * Vertically centres the block made of title bar, visible content and bottom border inside
	 * parentHeight, then hangs the title texts and back button directly above it. Example:
	 * parentHeight 1200, title bar 80, content 400 and border 30 give top (1200 - 510) / 2 = 345,
	 * scroll view at 425 and border at 825. The button bar stays pinned to the screen bottom.
	 */
	private void putLayoutCenter(int innerHeight) {
		titleBarParams.topMargin =(parentHeight - (titleBarParams.height + innerHeight + bottomBoxParams.height)) / 2;
		backButtonParams.topMargin = titleBarParams.topMargin - backButtonParams.height;
		titleTextParams.topMargin = titleBarParams.topMargin - titleTextParams.height;
		onlineTextParams.topMargin = titleBarParams.topMargin - onlineTextParams.height;
		scrollViewParams.topMargin = titleBarParams.topMargin + titleBarParams.height;
		bottomBoxParams.topMargin = titleBarParams.topMargin + titleBarParams.height + innerHeight;
		closeButtonLayoutParams.topMargin = Config.ScreenHeight - closeButtonLayoutParams.height - 5;
		contentLayout.invalidate();
		scrollView.invalidate();
		this.invalidate();
	}
}
