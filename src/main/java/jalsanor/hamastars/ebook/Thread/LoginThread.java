/*
 * Logs the user in against a web service on a background thread while a spinner dialog is shown.
 * start() shows the dialog and starts the thread. The thread builds the request, gets a reply (or
 * checks a fixed credential list when Config.loginFake is set), decides success, and posts what=1
 * or what=0. The result goes to handler, or to outterhandler when one is set. handler then stores
 * credentials or counts the failure, rewrites the single sign-on URL, swaps the login and logout
 * views and starts the count upload. Views, handlers and flags must be set before start(), since
 * the thread and the handler read them afterwards. A Thread can be started only once, so each
 * instance supports one login.
 */
package jalsanor.hamastars.ebook.Thread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

import jalsanor.hamastars.ebook.BookReadCount.CountController;
import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import jalsanor.hamastars.ebook.Web.WebPage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.utility.WebService;
import jalsanor.hamastars.executiveyuan.RoomIDConverter;
import jalsanor.hamastars.executiveyuan.xmlparser.LoginDataXmlParser;

/***
 * 登入時連接Web Service的Thread <br>
 * Support interface :<br>
 * <ul>
 * <li>ImageButton</li>
 * <li>Button</li>
 * <li>RelativeLayout</li>
 * </ul>
 */
public class LoginThread {
	private String DEV = "LoginThread";
	ImageButton loginBtn;
	Button loginButton;
	RelativeLayout loginLayout;
	ImageButton logoutBtn;
	Button logoutButton;
	RelativeLayout logoutLayout;
	/**
	 * When set, a successful single sign-on login also opens WebPage at GlobalSetting.webURL.
	 */
	private boolean directToURLEnable = false;
	Context activity;
	private ProgressDialog dialog;
	WebService webservice;
	private Handler fliperCaseLoginHandler;
	/**
	 * Static, so it is shared by every instance; each successful login sends it message 0.
	 */
	public static Handler pushNotificationHandler = null;

	public LoginThread(Context activity) {
		this.activity = activity;
		// 動作中的單行對話方塊
		dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(Utility.getString("loginpleasewait", "登入中，請稍候！"));
	}

	public void enableDirectToURL() {
		directToURLEnable = true;
	}

	public void setFliperCaseLoginHandler(Handler fliperBookCaseLoginHandler) {
		fliperCaseLoginHandler = fliperBookCaseLoginHandler;
	}

	public void start() {
		dialog.show();
		login.start();
	}

	/**
	 * When set, it receives the result message, and the internal handler only dismisses the
	 * dialog.
	 */
	public Handler outterhandler;
	String URL;
	/**
	 * A non-empty value replaces the default UserData request as the text that is sent.
	 */
	public String loginInputStr = null;
	private Thread login = new Thread() {
		@Override
		public void run() {

			// Executive Yuan meeting logins use their own URL, and their reply is turned into a
			// login state by enterMeeting.
			boolean meetingLogin = Config.isExecutiveYuan || Config.isExecutiveYuanV2;
			WebService webService = new WebService(meetingLogin ? Config.executiveYuanLoginURL : Config.loginURL, Config.loginMethod);

			String Report = "";

			String sendStr = "";
			if (loginInputStr != null && !loginInputStr.equals("")) {
				sendStr = loginInputStr;
			} else {
				sendStr = "<UserData><LoginID>" + escapeXml(GlobalSetting.Account) + "</LoginID><PassWord>" + CipherUtility.getEncodePassword(GlobalSetting.PassWord) + "</PassWord>" + "<Token></Token>" + "</UserData>";
			}

			/***
			 * 伺服器離線時替代
			 **/
			if (Config.loginFake) {
				if ((GlobalSetting.Account.equals("YOUR_FAKE_ACCOUNT") && GlobalSetting.PassWord.equals("YOUR_FAKE_PASSWORD")) || (GlobalSetting.Account.equals("YOUR_FAKE_ACCOUNT_2") && GlobalSetting.PassWord.equals("YOUR_FAKE_PASSWORD_2")))
					Report = "true";
				else
					Report = "false";
			}
			else {
				Report = webService.getWebServiceReportString("doc", sendStr);
				if (meetingLogin)
					Report = enterMeeting(Report);
			}
			if (outterhandler != null)
				Log.d(DEV, "outterhandler not null");
			Log.d(DEV, "Report = " + Report);
			// a teaching-cloud account is answered "1,<userType>[,<classID>]": its role and its class
			String[] answer = Report.split(",");
			// Examples of replies: "true" and "success" succeed. "1,2,15" succeeds with login type
			// index 2 and class 15, while "1" alone gives index 0 and class -1. A meeting login
			// state of 1 also passes through answer[0].
			if (Report.equals("true") || Report.equals("success") || answer[0].equals("1")) {
				if (Config.isTeachingCloud) {
					// answer[1] must parse as an int and fall inside the enum's ordinal range, or
					// this line throws on the worker thread.
					GlobalSetting.teachingCloudLoginType = GlobalSetting.TeachingCloudLoginType.values()[answer.length > 1 ? Integer.parseInt(answer[1]) : 0];
					GlobalSetting.setTeachingCloudClassID(answer.length > 2 ? Integer.parseInt(answer[2]) : -1);
				}
				GlobalSetting.isLogIn = true;
				Log.d(DEV, "登入成功");
				Message message = new Message();
				message.what = 1;
				message.obj = Report;
				if (outterhandler != null) {
					// -1 matches no case in the handler's switch, so it only dismisses the dialog
					// on the handler's thread.
					handler.sendEmptyMessage(-1);
					outterhandler.sendMessage(message);
				} else
					handler.sendMessage(message);
				// With no outterhandler, the handler's success case sends this handler a second
				// message, either 3 or 4.
				if (fliperCaseLoginHandler != null)
					fliperCaseLoginHandler.sendEmptyMessage(3);
			} else {
				Log.d(DEV, "登入失敗");
				Message message = new Message();
				message.what = 0;
				if (outterhandler != null) {
					handler.sendEmptyMessage(-1);
					outterhandler.sendMessage(message);
				} else
					handler.sendMessage(message);
			}
		}
	};

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed first for every message, including -1.
			dialog.dismiss();
			SharedPreferences pref = activity.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
			SharedPreferences.Editor preEdt = pref.edit();
			boolean isDifferentFromPreviousUser = false;
			switch (msg.what) {
			case 0:
				if (Config.errorLoginLockDelete) {
					// The failure count is stored in preferences, so it persists across launches
					// and is read again by loginFailedOkListener.
					int errorTime = pref.getInt("ErrorCount", 0);
					errorTime++;
					preEdt.putInt("ErrorCount", errorTime);
					preEdt.commit();
				}
				AlertMessage dialog = new AlertMessage(activity);
				dialog.setTitle("帳號或密碼錯誤");
				dialog.createAlertDialog();
				dialog.getAlertDialog().setPositiveButton(Config.StringsDic.get("okMsg"), loginFailedOkListener);
				dialog.getAlertDialog().setCancelable(false);
				dialog.getAlertDialog().show();
				break;
			case 1:
				new ToastMsg(activity, Config.StringsDic.get("loginsuccess"));

				// A first login with no stored credentials counts as a different user unless the
				// account and password are empty.
				if (!GlobalSetting.Account.equals(pref.getString("Account", "")) || !GlobalSetting.PassWord.equals(pref.getString("Password", "")))
					isDifferentFromPreviousUser = true;

				preEdt.putString("Account", GlobalSetting.Account);
				preEdt.putString("Password", GlobalSetting.PassWord);
				if (Config.errorLoginLockDelete)
					preEdt.putInt("ErrorCount", 0);
				preEdt.commit();

				GlobalSetting.isLogIn = true;

				if (pushNotificationHandler != null)
					pushNotificationHandler.sendEmptyMessage(0);

				// If webpageUrl is not already a single sign-on URL, the whole URL becomes ToURL.
				// Otherwise only the text after its last '=' is kept, so "...&ToURL=page.aspx" is
				// wrapped again as ToURL=page.aspx for the current user.
				if (Config.isSinglesignonEnable) {
					// Web登入
					if (!Config.webpageUrl.contains("singlesignon.aspx"))
						Config.webpageUrl = Config.HOST_URL + "singlesignon.aspx" + "?UserID=" + GlobalSetting.Account + "&sPWD=" + CipherUtility.getEncodePassword(GlobalSetting.PassWord) + "&ToURL=" + Config.webpageUrl;
					else
						Config.webpageUrl = Config.HOST_URL + "singlesignon.aspx" + "?UserID=" + GlobalSetting.Account + "&sPWD=" + CipherUtility.getEncodePassword(GlobalSetting.PassWord) + "&ToURL=" + Config.webpageUrl.substring(Config.webpageUrl.lastIndexOf('=') + 1);

					if (directToURLEnable) {
						// 切換到登入後的頁面
						GlobalSetting.webURL = Config.HOST_URL + "singlesignon.aspx" + "?UserID=" + GlobalSetting.Account + "&sPWD=" + CipherUtility.getEncodePassword(GlobalSetting.PassWord) + "&ToURL=" + GlobalSetting.webURL;
						// This break leaves the whole switch. For this package the flipper
						// notification, view swap and count upload are skipped.
						if (Config.PackageName.equals("jalsanor.conference"))
							break;
						Intent intent = new Intent();
						intent.setClass(activity, WebPage.class);
						((Activity) activity).startActivity(intent);
					}
				}
				if (fliperCaseLoginHandler != null) {
					if (isDifferentFromPreviousUser)
						fliperCaseLoginHandler.sendEmptyMessage(4);
					else
						fliperCaseLoginHandler.sendEmptyMessage(3);

				}

				if (loginBtn != null && logoutBtn != null) {
					loginBtn.setVisibility(View.GONE);
					logoutBtn.setVisibility(View.VISIBLE);
				}

				if (loginButton != null && logoutButton != null) {
					loginButton.setVisibility(View.GONE);
					logoutButton.setVisibility(View.VISIBLE);
				}
				if (loginLayout != null && logoutLayout != null) {
					loginLayout.setVisibility(View.GONE);
					logoutLayout.setVisibility(View.VISIBLE);
				}

				// There is no break before default; the fall-through only reaches default's break.
				new CountController(activity).clientServerWithoutResetLogin.start();
			default:
				break;
			}
		}
	};

	DialogInterface.OnClickListener loginFailedOkListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The activity is closed after a failed login only when errorLoginFinish is set. The
			// books directory is wiped only when lock-delete is also on.
			if (Config.errorLoginFinish) {
				if (Config.errorLoginLockDelete) {
					SharedPreferences pref = activity.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
					int errorTime = pref.getInt("ErrorCount", 0);

					File booksDirectory = new File(Config.SDCardRoot + File.separator + Config.NewRootDirectoryPath);
					Log.d(DEV, "booksDirectory = " + booksDirectory.getAbsolutePath() + " errorTime = " + errorTime);
					// The count is raised in the handler before this dialog appears, so the third
					// consecutive failure reaches exactly 3. The directory is then deleted,
					// recreated empty, and the count reset to 0.
					if (errorTime == 3) {

						FileOperation.delFolder(booksDirectory.toString());
						new ToastMsg(activity, "輸入錯誤已達3次以上，檔案已被刪除");
						if (!booksDirectory.exists()) {
							new File(booksDirectory.toString()).mkdirs();
							Log.d(DEV, "Create RootDirectory : " + booksDirectory.toString());
						}

						SharedPreferences.Editor preEdt = pref.edit();
						preEdt.putInt("ErrorCount", 0);
						preEdt.commit();
					}
				}
				((Activity) activity).finish();
			}
		}
	};

	/**
	 * Each setView overload fills one pair, and the handler swaps a pair only when both of its
	 * members are non-null.
	 */
	public void setView(ImageButton loginBtn, ImageButton logoutBtn) {
		this.loginBtn = loginBtn;
		this.logoutBtn = logoutBtn;
	}

	public void setView(Button loginBtn, Button logoutBtn) {
		this.loginButton = loginBtn;
		this.logoutButton = logoutBtn;
	}

	public void setView(RelativeLayout loginBtn, RelativeLayout logoutBtn) {
		this.loginLayout = loginBtn;
		this.logoutLayout = logoutBtn;
	}

	/**
	 * The Executive Yuan meeting login's reply: its room ids go into IDTable.dat, where ServiceManager's sync login
	 * reads them, and the meeting it names is the one sync enters. Returns the login state.
	 */
	private static String enterMeeting(String reply) {
		new RoomIDConverter(Config.SDCardRoot + "/" + Config.ModifyRootDirectoryPath);
		LoginDataXmlParser parser = new LoginDataXmlParser();
		try {
			// A reply that cannot be parsed returns "0", which the login thread treats as a failed
			// login.
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(reply)), parser);
		} catch (Exception e) {
			return "0";
		}
		// Without meeting data, initialMeetingRoomID keeps whatever value it had before.
		if (parser.meetingDataDic != null) {
			String id = (String) parser.meetingDataDic.get("ID");
			// V2 enters the encoded id through RoomIDConverter, the first version the room id itself
			GlobalSetting.initialMeetingRoomID = Config.isExecutiveYuanV2 ? id : RoomIDConverter.getRoomID(id);
		}
		return String.valueOf(parser.loginState);
	}

	// 使用者輸入放進XML前先跳脫特殊字元
	private static String escapeXml(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}
}
