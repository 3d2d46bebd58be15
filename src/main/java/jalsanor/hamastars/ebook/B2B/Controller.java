/*
 * Runs the account login against the host's account web service and records image modification
 * dates. loginOperation blocks on the call; it posts show and dismiss requests to
 * loginViewHandler, which owns the progress dialog, and sends the result string to the caller's
 * handler. loginViewHandler is created when the Controller is constructed, with no explicit
 * Looper, so it binds to the constructing thread's Looper. Construct it on the UI thread so the
 * dialog can be shown. updateLatestImageData picks this device type's logo and background dates
 * from a server list and writes them to SharedPreferences.
 */
package jalsanor.hamastars.ebook.B2B;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.B2B.Database.B2BDataOpenHelper;
import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.utility.WebService;

public class Controller {
	/**
	 * Shared static slot for the database helper; this class only declares it.
	 */
	public static B2BDataOpenHelper b2bDataOpenHelper = null;

	private final String DEV = "Controller";
	private Context context;
	private ProgressDialog loginProgressDialog = null;
	private boolean isTablet = true;

	/**
	 * simpleMessage類型列表<br>
	 * NO_USE:無訊息<br>
	 * SHOW_PROGRESS_DIALOG:顯示進度指示窗<br>
	 * DISMISS_PROGRESS_DIALOG:關閉進度指示窗<br>
	 * CLEAR_PASSWORD:清除密碼<br>
	 */
	private enum LoginHandlerMessageType {
		/**
		 * Handler messages are matched by ordinal(), so reordering these constants changes the
		 * what values sent and compared.
		 */
		NO_USE, SHOW_PROGRESS_DIALOG, DISMISS_PROGRESS_DIALOG, CLEAR_PASSWORD, SHOW_UPDATE_PROGRESS_DIALOG
	}

	/**
	 * 登入狀態<br>
	 * FAIL:失敗<br>
	 * SUCCESS:成功<br>
	 * AUTHENTICATION_COMPANY_OUT_OF_DATE:企業到期<br>
	 * AUTHENTICATION_USER_OUT_OF_DATE:用戶到期<br>
	 * 
	 */
	@SuppressWarnings("unused")
	private enum LoginStatus {
		FAIL, SUCCESS, AUTHENTICATION_COMPANY_OUT_OF_DATE, AUTHENTICATION_USER_OUT_OF_DATE
	}

	public Controller(Context _context) {
		context = _context;
		isTablet = Config.isTablet(_context);
	}

	/**
	 * Blocks on the network call, so it runs on a worker thread, and returns once the answer is
	 * sent. msg.obj receives the server string, "-1" if the call threw, or "101" when there is no
	 * network.
	 */
	public void loginOperation(final String account, final String password,
			final Handler loginBehaviorHandler) {
		// Stays "-1" when the web call throws, which the success check below treats as a failure.
		String loginStatus = "-1";

		if (Utility.isConnectingToNetwork(context)) {
			loginViewHandler
					.sendEmptyMessage(LoginHandlerMessageType.SHOW_PROGRESS_DIALOG
							.ordinal());

			try {
				WebService webService = new WebService(Config.HOST_URL
						+ "webservice/accountservice.asmx",
						Config.loginMethod);

				// The account is HTML-escaped so characters such as < or & cannot break the
				// UserData XML. The password goes through CipherUtility.getEncodePassword before
				// it is embedded.
				loginStatus = webService
						.getWebServiceReportString(
								"doc",
								"<UserData><LoginID>"
										+ TextUtils.htmlEncode(account)
										+ "</LoginID><PassWord>"
										+ CipherUtility
												.getEncodePassword(password)
										+ "</PassWord></UserData>");

			} catch (NumberFormatException e) {
				DebugMessage.errorLog(DEV, "loginOperation",
						"NumberFormatException: " + e.toString());
			} catch (Exception e) {
				DebugMessage.errorLog(DEV, "loginOperation", "Exception: "
						+ e.toString());
			}
			
			Log.e("loginStatus",""+loginStatus);

			// 登入成功時才保存帳號資訊
			if (loginStatus.substring(0, 1).equals("1")) {
				GlobalSetting.Account = account;
				GlobalSetting.PassWord = password;
			}

			// Dismiss is posted before the result is sent, so the spinner closes whatever the
			// outcome. msg.what stays 0 in both result messages; only obj carries the status.
			loginViewHandler
					.sendEmptyMessage(LoginHandlerMessageType.DISMISS_PROGRESS_DIALOG
							.ordinal());

			Message msg = new Message();
			msg.obj = loginStatus;
			loginBehaviorHandler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.obj = "101";
			loginBehaviorHandler.sendMessage(msg);
		}
	}

	public Handler loginViewHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == LoginHandlerMessageType.SHOW_PROGRESS_DIALOG
					.ordinal()) {
				loginProgressDialog = new ProgressDialog(context);
				loginProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				loginProgressDialog.setMessage(Utility.getString("loginpleasewait", "登入中，請稍後！"));
				loginProgressDialog.show();
			} else if (msg.what == LoginHandlerMessageType.SHOW_UPDATE_PROGRESS_DIALOG
					.ordinal()) {
				loginProgressDialog = new ProgressDialog(context);
				loginProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				loginProgressDialog.setMessage(Utility.getString("loadingpleasewait", "載入中，請稍後！"));
				loginProgressDialog.show();
			} else if (msg.what == LoginHandlerMessageType.DISMISS_PROGRESS_DIALOG
					.ordinal()) {
				if (loginProgressDialog != null)
					loginProgressDialog.dismiss();
			}

			return true;
		}
	});

	/**
	 * The device prefix is "pad" or "Phone" and is matched case-sensitively. An entry counts only
	 * if it has both Device and ImageUrl keys. A Device ending in LOGO sets the logo date; any
	 * other matching Device sets the background date. A later match overwrites an earlier one
	 * until both are set, and then the loop stops. Example: "padLOGO" then "padBG" sets both and
	 * breaks. Both keys are always written, as an empty string when nothing matched, so earlier
	 * dates are cleared. commit() writes synchronously.
	 */
	public void updateLatestImageData(
			ArrayList<HashMap<String, String>> listImageData) {
		String device;
		if (isTablet) {
			device = "pad";
		} else {
			device = "Phone";
		}

		String LogoModifyDate = "";
		String BackgroundModifyDate = "";
		SharedPreferences settings = context.getSharedPreferences(
				Config.sharedPreferenceName, 0);
		SharedPreferences.Editor settingEditor = settings.edit();

		for (HashMap<String, String> imageData : listImageData) {
			if (imageData.containsKey("Device")
					&& imageData.containsKey("ImageUrl")) {
				if (imageData.get("Device").startsWith(device)
						&& imageData.get("Device").endsWith("LOGO")) {
					LogoModifyDate = imageData.get("ModifyDate");
				}
				if (imageData.get("Device").startsWith(device)
						&& !imageData.get("Device").endsWith("LOGO")) {
					BackgroundModifyDate = imageData.get("ModifyDate");
				}
			}

			if (!LogoModifyDate.isEmpty() && !BackgroundModifyDate.isEmpty()) {
				break;
			}
		}

		settingEditor.putString("LogoModifyDate", LogoModifyDate);
		settingEditor.putString("BackgroundModifyDate", BackgroundModifyDate);
		settingEditor.commit();
		Log.d(DEV, "SharedPreferences image data update finish.");
	}
}
