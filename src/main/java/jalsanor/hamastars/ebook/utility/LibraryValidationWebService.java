/*
 * Asks a web service whether a package may use this library. doVerify sends the device type and
 * the package name from a background thread, and posts message 1 or 2 to handler. On 1, handler
 * stores "VALIDATION"="true" and pings verifyFinishHandler; on 2, it shows a toast and finishes
 * the context Activity.
 */
package jalsanor.hamastars.ebook.utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;

/**
 * 比對資料庫,確認Package是否有權使用Library
 *
 */
public class LibraryValidationWebService {
	final String DEV = "LibraryValidationWebService";
	Context context;
	//驗證成功時, 再Send一個給呼叫者
	public Handler verifyFinishHandler;
	
	/**
	 * context must be an Activity, because a failed check casts it in order to finish it.
	 */
	public LibraryValidationWebService(Context context){
		this.context = context;
	}
	
	public void doVerify(final String packageName){
		Thread t = new Thread(new Runnable(){

			@Override
			public void run() {
				WebService verifyWebService = new WebService(Config.VERIFY_URL +
						"webservice/LibraryValidation.asmx", "Validation");
				HashMap<String, Object> sendHash = new HashMap<String, Object>();
				if(Config.platForm == GlobalSetting.PlatForm.Tablet)
					sendHash.put("Device", "apa");
				else
					sendHash.put("Device", "aph");
				sendHash.put("AppID", packageName);
				String returnStr = verifyWebService.getWebServiceReportString(sendHash);
				// Only "True", "true" or "1" count as success; null or any other reply is a
				// failure.
				if(returnStr!=null && (returnStr.equals("True") || 
					returnStr.equals("true") || returnStr.equals("1")) )
					handler.sendEmptyMessage(1);
				else
					handler.sendEmptyMessage(2);
				
			}});
		t.start();
	}

	/**
	 * The no-argument Handler is bound to the looper of the thread that creates this object, so
	 * the replies are handled on that thread.
	 */
	public Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			final String functionName = "handler";
			switch(msg.what){
				case 1:
					DebugMessage.informationLog(DEV,functionName,"verify success");
					// Mode 0 is Context.MODE_PRIVATE.
					SharedPreferences sp = context.getSharedPreferences(Config.sharedPreferenceName, 0);
					SharedPreferences.Editor preEdt = sp.edit();
					preEdt.putString("VALIDATION", "true");
					preEdt.commit();
					// verifyFinishHandler can be set after construction; if it is null, success
					// only updates the preference.
					if(verifyFinishHandler != null)
						verifyFinishHandler.sendEmptyMessage(0);
					break;
				case 2:
					DebugMessage.informationLog(DEV, functionName, "verify failed");
					new ToastMsg(context,"Library驗證失敗",30);
					
					((Activity) context).finish();
					break;
			}
		}
	};
	
}
