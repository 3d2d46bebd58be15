/*
 * Shows a full-screen grey splash, sets up global configuration, push registration and the local
 * databases, then decides whether to open MainActivity. A worker thread optionally fetches the
 * published version and turns it into a number, then sends message 0 to launchHandler, which runs
 * on the UI thread. The handler compares that number with the installed version and checks for a
 * saved login. If a login exists and the network is up, a second thread asks the server whether
 * the account is active and replies with message 1 (active) or 2 (inactive).
 */
package jalsanor.hamastars.ebook.B2B;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import jalsanor.hamastars.ebook.B2B.Database.B2BDataOpenHelper;
import jalsanor.hamastars.ebook.B2B.Information.InfoPath;
import jalsanor.hamastars.ebook.B2B.WebService.VersionService;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Web.JSONOperation;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class LaunchActivity extends Activity {
	private String TAG = "LaunchActivity";
	private Context context = null;

	// Version
	private String webVersion = "";
	/**
	 * Remains 0 when the check is disabled, fails, or returns text that will not parse, so any
	 * installed version then counts as current.
	 */
	private int webVersionNumber = 0;

	// 進度條
	private ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.context = this;

		// 全螢幕顯示
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above has to run before setContentView, or Android throws when the
		// title feature is requested.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(new LaunchLayout(this));

		// 初始化應用程式
		initApplication();

		// Register Android Device to Google Cloud Messaging
		try {
			// Make sure the device has the proper dependencies.
			GCMRegistrar.checkDevice(this);
			// Make sure the manifest was properly set
			GCMRegistrar.checkManifest(this);
			// Get GCM registration id
			if (GCMRegistrar.isRegistered(this)) {
			}
			if (GCMRegistrar.getRegistrationId(this).equals("")) {
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			}
		} catch (Exception e) {
			DebugMessage.errorLog(this.TAG, "onCreate", "Exception: " + e.toString());
		}

		// 初始化SQLite
		Utility.initSQLite(context, false, Config.dbName);

		// 初始化資料庫
		if (Controller.b2bDataOpenHelper == null) {
			// Controller holds the helper in a static field, so this one-time open, which also
			// sets the locale, runs only while the field is still null.
			Controller.b2bDataOpenHelper = new B2BDataOpenHelper(context, "B2B");
			SQLiteDatabase db = Controller.b2bDataOpenHelper.getWritableDatabase();
			db.setLocale(Locale.TAIWAN);
			db.close();
		}

		// 頁面配置
		new CheckDeviceLayout(this);

		this.progressDialog = new ProgressDialog(this.context);
		if (Config.isCheckVersionEnabled) {
			this.progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.progressDialog.setMessage(Utility.getString("checkVersion", "檢查版號"));
			this.progressDialog.setCancelable(false);

			this.progressDialog.show();
		}

		// The version request runs off the UI thread; its result reaches the UI through
		// launchHandler, which also reads webVersionNumber.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (Config.isCheckVersionEnabled) {
					webVersion = new VersionService(context).checkVersion("Android", "no");
					if (webVersion != null && !webVersion.equals("")
							&& !webVersion.equals("Error")) {
						String[] webVersionStringArray = webVersion.split("[.]");

						webVersionNumber = 0;
						try {
							for (int i1 = 0; i1 < webVersionStringArray.length; i1++) {
								// Each dot-separated part is weighted by a power of 100, so
								// "1.2.3" gives 1*10000 + 2*100 + 3 = 10203. The ordering holds
								// only while every part is below 100.
								webVersionNumber += (int) (Integer
										.parseInt(webVersionStringArray[i1]) * (Math
										.pow(100, (webVersionStringArray.length - 1 - i1))));
							}
						} catch (NumberFormatException e) {
							webVersionNumber = 0;
							DebugMessage.errorLog(TAG, "onCreate", "NumberFormatException: " + e.toString());
						}
					}
				}

				// Sent even when the check is disabled, so the launch flow always goes on to the
				// handler.
				launchHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	// 顯示主要的Activity
	private void showMainView(boolean haveLatestLogin) {
		Intent intent = new Intent();
		intent.putExtra("haveLatestLogin", haveLatestLogin);
		intent.setClass(this.context, MainActivity.class);
		startActivity(intent);
		// finish() takes the splash off the back stack, so Back from MainActivity does not return
		// here.
		finish();
	}

	// 初始化應用程式
	private void initApplication() {
		// 取得系統相關資訊
		Config.assetManager = this.getAssets();
		Config.osVersion = Build.VERSION.SDK_INT;
		Config.PackageName = this.getPackageName();
		Config.setPlatForm(Config.osVersion, this);
		Config.setVersion(this.getPackageName(), this);
		Config.setDirectoryPath(this.getPackageName(), this);

		// 設定String
		Config.setStrings(this);

		new InfoPath();
		// 設定是否檢測作業系統版本
		Config.checkOSVersionEnable = false;
		new InfoPath();
	}

	// 檢查是否有登入紀錄
	private boolean haveLatestLogin(Context context) {
		// Besides answering, this creates a random DeviceID on first run and loads any stored
		// credentials into GlobalSetting.
		boolean return_result = false;
		SharedPreferences settings = context.getSharedPreferences(
				Config.sharedPreferenceName, MODE_PRIVATE);

		// 若沒有儲存DeviceID,則新增一個
		String deviceID = settings.getString("DeviceID", "");
		if (deviceID.length() <= 0) {
			SharedPreferences.Editor settingEditor = settings.edit();
			settingEditor.putString("DeviceID", UUID.randomUUID().toString());
			settingEditor.commit();
		}

		// A login counts only when both ID and password are non-empty; the user name may be
		// missing.
		if (settings.getString("LatestUserID", "").length() > 0
				&& settings.getString("LatestUserPassword", "").length() > 0) {
			GlobalSetting.Account = settings.getString("LatestUserID", "");
			GlobalSetting.PassWord = settings.getString("LatestUserPassword", "");
			GlobalSetting.UserName = settings.getString("LatestUserName", "");

			return_result = true;
		}

		return return_result;
	}

	@Override
	protected void onDestroy() {
		// 關閉進度條
		if (this.progressDialog != null) {
			// Dismissing here stops the dialog's window from outliving the activity.
			this.progressDialog.dismiss();
		}

		super.onDestroy();
	}

	private Handler launchHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Message 0 means the version check has finished; 1 and 2 are the replies from the
			// account check.
			if (msg.what == 0) {
				boolean isAccess = false;

				progressDialog.hide();

				if (Utility.isConnectingToNetwork(context) == true) {
					if (Config.isCheckVersionEnabled) {
						PackageInfo manager = null;
						try {
							manager = getPackageManager().getPackageInfo(
									getPackageName(), 0);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}

						if (manager != null) {
							// 版本號碼位階指數
							String[] versionStringArray = manager.versionName
									.split("[.]");

							int versionNumber = 0;
							for (int i = 0; i < versionStringArray.length; i++) {
								versionNumber += (int) (Integer
										.parseInt(versionStringArray[i]) * (Math
										.pow(100, (double) (versionStringArray.length
										- 1 - i))));
							}

							// When an update exists, isAccess stays false, so after the alert
							// closes nothing else happens and the splash stays on screen.
							if (versionNumber < webVersionNumber) {
								AlertDialog.Builder alert = new AlertDialog.Builder(
										context);
								alert.setMessage(Utility.getString("newVersionMsg",
										"已有更新版本可下載!"));
								alert.setPositiveButton(
										Utility.getString("okMsg", "確定"), null);
								alert.show();
							} else {
								isAccess = true;
							}
						} else {
							isAccess = true;
						}
					} else {
						isAccess = true;
					}
				} else {
					// With no network the version check is skipped and the app continues.
					isAccess = true;
				}

				if (isAccess) {
					if (haveLatestLogin(context)) {
						if (Utility.isConnectingToNetwork(context) == true) {
							Utility.showWaitingMessage(context, 1, "", false);

							// 檢查帳號是否可用
							new Thread(new Runnable() {
								@Override
								public void run() {
									HashMap<String, Object> post = new HashMap<String, Object>();
									post.put("UserId", GlobalSetting.Account);
									String result = JSONOperation
											.post(Config.HOST_URL
													+ "api/app/CheckUserStatus.ashx", post);

									// An empty reply, a parse error or a missing field leaves the
									// account treated as active; only a readable Result other than
									// "1" blocks it.
									boolean isAvaliable = true;

									if (!result.equals("")) {
										try {
											JSONObject json = null;
											json = new JSONObject(result);

											if (!json.getString("Result").equals("1")) {
												isAvaliable = false;
											}
										} catch (JSONException e) {
											DebugMessage
													.errorLog(TAG,
															"launchHandler.checkAccount",
															"JSONException: "
																	+ e.toString());
										} catch (Exception e) {
											DebugMessage
													.errorLog(TAG,
															"launchHandler.checkAccount",
															"Exception: "
																	+ e.toString());
										}
									}

									if (isAvaliable) {
										launchHandler.sendEmptyMessage(1);
									} else {
										// An inactive account still opens MainActivity, but as if
										// no login had been saved.
										launchHandler.sendEmptyMessage(2);
									}
								}
							}).start();
						} else {
							// 直接進入APP
							showMainView(true);
						}
					} else {
						// 直接進入APP
						showMainView(false);
					}
				}
			} else if (msg.what == 1) {
				Utility.showWaitingMessage(context, 0, "", false);

				// 直接進入APP
				showMainView(true);
			} else if (msg.what == 2) {
				Utility.showWaitingMessage(context, 0, "", false);

				// 直接進入APP
				showMainView(false);
			}

			return true;
		}
	});

	private class LaunchLayout extends RelativeLayout {
		public LaunchLayout(Context context) {
			super(context);

			this.setBackgroundColor(Color.DKGRAY);
			this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
		}
	}
}
