/*
 * Registers and unregisters this device's push token with a remote web service. Each public method
 * builds its request parameters on the caller's thread, then sends them from a new background
 * thread. The result goes to the caller's Handler as an empty message: what is 1 when the service
 * replies with the string "1", and 0 for any other reply. If an exception is thrown, it is only
 * logged, so the handler receives no message at all.
 */
package jalsanor.hamastars.ebook.B2B.WebService;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.WebService;

public class APNSService
{
	private final String TAG = "APNSService"; 
	/**
	 * Relative service path, appended to Config.HOST_URL on each request.
	 */
	private static final String WEBSERVICE_URL = "webservice/APNSService.asmx";
	
	private Context context = null;
	
	public APNSService(Context context)
	{
		this.context = context;
	}
	
	public void submitDeviceToken(String uid, final Handler handler)
	{
		//設置傳送參數
		HashMap<String, Object> dictionary = new HashMap<String, Object>();
		// A device ID that was never stored is sent as an empty string rather than left out.
		SharedPreferences setting = context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
		dictionary.put("UID", uid);
		// The token comes from GCMRegistrar at call time, so registration must have completed for
		// a real token to be sent.
		dictionary.put("DeviceToken", GCMRegistrar.getRegistrationId(context));
		dictionary.put("DeviceID", setting.getString("DeviceID", ""));
		dictionary.put("DeviceType", (Config.isTablet(context) ? "AndroidPad" : "AndroidPhone"));
		
		// The anonymous Runnable can only capture a final reference, hence this copy.
		final HashMap<String, Object> finalDictionary = dictionary;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try
				{
					// The network call blocks, which is why it runs on its own thread instead of
					// the caller's.
					String result = new WebService(Config.HOST_URL + WEBSERVICE_URL, "SubmitDeviceToken").getWebServiceReportString(finalDictionary);
					
					//回傳值為 1 表示成功
					if(result.equals("1"))
						handler.sendEmptyMessage(1);
					else
						handler.sendEmptyMessage(0);
				}
				catch(NumberFormatException e) {
					DebugMessage.errorLog(TAG, "submitDeviceToke", "NumberFormatException: " + e.toString());
				} 
				catch (Exception e)
				{
					DebugMessage.errorLog(TAG, "submitDeviceToke", "Exception: " + e.toString());
				}
			}
		}).start();
	}
	
	/**
	 * Unlike submission, removal sends only UID and DeviceID; the service must identify the record
	 * from those two values.
	 */
	public void removeDeviceToken(String uid, final Handler handler)
	{
		//設置傳送參數
		HashMap<String, Object> dictionary = new HashMap<String, Object>();
		SharedPreferences setting = context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
		dictionary.put("UID", uid);
		dictionary.put("DeviceID", setting.getString("DeviceID", ""));
		
		final HashMap<String, Object> finalDictionary = dictionary;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try
				{
					// Same reply rule as submission: exactly "1" means success, and anything else
					// sends 0.
					String result = new WebService(Config.HOST_URL + WEBSERVICE_URL, "RemoveDeviceToken").getWebServiceReportString(finalDictionary);
					
					//回傳值為 1 表示成功
					if(result.equals("1"))
						handler.sendEmptyMessage(1);
					else
						handler.sendEmptyMessage(0);
				}
				catch(NumberFormatException e) {
					DebugMessage.errorLog(TAG, "submitDeviceToke", "NumberFormatException: " + e.toString());
				} 
				catch (Exception e)
				{
					DebugMessage.errorLog(TAG, "submitDeviceToke", "Exception: " + e.toString());
				}
			}
		}).start();
	}
}
