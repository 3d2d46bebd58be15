/*
 * Keeps one hidden WebView on the page at Config.ALERT_URL and uses it as a two-way message
 * channel. The page reaches the app through JavaScript alert() calls, which CustomWebChromeClient
 * confirms and passes to handleMessage. sendInform talks back by calling the page's Send function.
 * handleMessage forces a logout when a repeated-login notice matches this device's saved account
 * and token, and it routes teaching-cloud question and answer messages to the student or teacher
 * views. setLogoutHandler has to be called before such a notice arrives, or the logout is only
 * logged.
 */
package jalsanor.hamastars.ebook.Web;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * 接收來自WebView傳遞過來的訊息
 */
public class WebViewForAlertInform extends WebView{
	private final static String DEV = "WebViewForAlertInform";
	public static WebViewForAlertInform webViewForAlertInform = null;
	private Context context = null;
	private Handler logoutHandler = null;
	private int logoutValue = 0;
	public WebViewForAlertInform(Context context){
		super(context);
		this.context = context;
		this.getSettings().setJavaScriptEnabled(true);		
		this.setWebViewClient(new CustomWebViewClient());
		this.setWebChromeClient(new CustomWebChromeClient());
		this.loadUrl(Config.ALERT_URL);
	}	
	/**
	 * Builds the shared instance on first use with zero-by-zero params, so it can sit in a layout
	 * unseen while its page keeps running; later calls return it whatever context they pass.
	 */
	public static WebViewForAlertInform getSelf(Context context){
		if(webViewForAlertInform == null){
			webViewForAlertInform = new WebViewForAlertInform(context);
			RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(0, 0);
			webViewForAlertInform.setLayoutParams(relativeLayoutParams);
			
		}
		return webViewForAlertInform;
	}
	/**
	 * 重新載入網頁並附上一些參數
	 * @param infomationHashMap
	 */
	public void loadUrlWithParameter(HashMap<String, String> infomationHashMap){
		// Joins every map entry into a query string in the map's iteration order, with keys and
		// values appended as given; for example {id=5, t=x} may become "?id=5&t=x", and an empty
		// map reloads the bare alert URL.
		String parameterString = "";
		for(String key : infomationHashMap.keySet()){
			String parameterValue = infomationHashMap.get(key);
			if(parameterString.equals("")){
				parameterString = "?" + key + "=" + parameterValue;
			}else{
				parameterString = parameterString + "&" + key + "=" + parameterValue;
			}
		}
		this.loadUrl(Config.ALERT_URL + parameterString);
	}
	
	/**
	 * 呼叫網頁javascript方法，以發送訊息
	 * @param message
	 */
	public void sendInform(final String message){
		//跳脫字元，避免訊息內容破壞javascript字串
		String escapedMessage = message == null ? null : message.replace("\\", "\\\\").replace("'", "\\'");
		// Backslashes are doubled before quotes are escaped, so the added backslashes are not
		// escaped a second time; a null message is sent as the text null.
		loadUrl("javascript:Send('" + escapedMessage + "');");
	}
	public void setLogoutHandler(Handler logoutHandler, int logoutValue){
		this.logoutHandler = logoutHandler;
		this.logoutValue = logoutValue;
	}
	
	public void release(){
		clearHistory();
		clearCache(true);
		loadUrl("about:blank");
		freeMemory();
	}
	private class CustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {			
			// Every requested URL is loaded in this same view and true is returned, so navigation
			// from the alert page stays inside it.
			view.loadUrl(url);
			return true;
		}
	}	
	private class CustomWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			DebugMessage.informationLog(DEV, "onJsAlert", message);
			// Confirming at once closes the alert without a dialog and lets the page's script go
			// on; returning true marks the alert as handled.
			result.confirm();
			handleMessage(message);
			return true;
		}	
	}
	
	private void handleMessage(String message){
		//*******************************************************************************************
		//當老師端僅能單一使用者登入時，如果重複登入則要給予老師端此激
		//*******************************************************************************************
		if(message.contains("Repeat login-Excluding")){
			// The notice carries "loginID,token" after its first colon, and both parts are
			// compared with the Account and Token values in the app's shared preferences.
			message = message.substring(message.indexOf(":") + 1);
			String messageLoginID = message.split(",")[0];
			String messageToken = message.split(",")[1];
			
			SharedPreferences sharedPreferences = context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);	    	
			String loginID = sharedPreferences.getString("Account", "");
			String token = sharedPreferences.getString("Token", "");
			if(messageLoginID.equals(loginID) && messageToken.equals(token)){
				DebugMessage.informationLog(DEV, "handleMessage", "帳號重複登入，強制登出此載具");
				//強制登出
				if(this.logoutHandler != null){
					this.logoutHandler.sendEmptyMessage(this.logoutValue);
				}else{
					DebugMessage.informationLog(DEV, "handleMessage", "未設置強制登出所需資訊");
				}
			}else{
				// A notice for another account or session ends here; a matching one falls through
				// to the teaching-cloud block with its prefix already cut off.
				return;
			}
		}
		//*******************************************************************************************
		
		//*******************************************************************************************
		//teachingCloud分成老師與學生兩種角色
		if(Config.isTeachingCloud && message.contains(":")){
			String messageType = message.split(":")[0];
			String messageContent = message.split(":")[1];
			//接到message，類型是Ques且當前載具是學生			
			if(messageType.equals("Ques") && (GlobalSetting.teachingCloudLoginType.equals(GlobalSetting.TeachingCloudLoginType.Student))){
				// A question carries "classID,fileName"; the student gets the start-answer prompt
				// only when fileName matches the open book's folder name, ignoring case, and
				// classID matches the current class.
				if(messageContent.contains(",") && messageContent.split(",").length >= 2){
					int classID = Integer.parseInt(messageContent.split(",")[0]);
					String fileName = messageContent.split(",")[1];
					if(Config.getTargetDirectoryPath() != null){
						String currentPath = Config.getTargetDirectoryPath();
						// Trailing slashes are trimmed so that the last path segment is the folder
						// name; for example "/books/Math01/" gives "Math01".
						while(currentPath.endsWith("/")){
							currentPath = currentPath.substring(0, currentPath.length()- 1);
						}
						String currentFileName = currentPath.substring(currentPath.lastIndexOf("/") + 1, currentPath.length());
						if(	(currentFileName.compareToIgnoreCase(fileName) == 0) &&
							(classID == GlobalSetting.teachingCloudClassID)){
							Main.controller.teachingCloudController.startAnswerConfirmView.show();
						}						
					}					
				}
			//接到message，類型是Ans且當前載具是老師
			}else if(messageType.equals("Ans") && (GlobalSetting.teachingCloudLoginType.equals(GlobalSetting.TeachingCloudLoginType.Teacher))){
				//必須在點開老師端的studentAnswerStateView後，才能刷新其view
				if(Main.controller != null && Main.controller.teachingCloudController.studentAnswerStateView.getVisibility() == View.VISIBLE){
					Main.controller.teachingCloudController.studentAnswerStateView.changeStudentStateToAnswered(messageContent);
				}
			}
		}
		//*******************************************************************************************
	}
}
