/*
 * Encodes passwords according to Config.passwordEncodeMode and, on a background thread, fetches
 * the AES key from a web service. The fetched key is XDecoded, applied through
 * CipherInit.setCipherKey and saved in the given preferences. Progress is reported to the caller's
 * handler with messages 2 and 3.
 */
package jalsanor.hamastars.ebook.EnAndDecryption;

import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.WebService;

/** 
 * CipherUtility - 密碼編碼規則函式宣告與建立
 * 
 */
public class CipherUtility {
	
	/**
	 * An empty password is returned unchanged. The mode is matched without regard to case, and any
	 * mode other than MD5 or XEncode also returns the input as is. The input must not be null,
	 * since equals is called on it.
	 */
	public static String getEncodePassword(String enterPassword) {
		String encodePassword = enterPassword;
		
		if (!enterPassword.equals("")) {
			if (Config.passwordEncodeMode.equalsIgnoreCase("MD5")) {
				encodePassword = MD5.md5(enterPassword);
				
			} else if (Config.passwordEncodeMode.equalsIgnoreCase("XEncode")) {
				encodePassword = XCoder.XEncode(enterPassword);
			}
		}
		
		return encodePassword;
	}
	
	//*******************************************************************
	//	get AES key
	//*******************************************************************
	public void setAESKeyRunnable(final Handler progressHandler, final SharedPreferences settings) {
		
		new Thread(new Runnable() {

			@Override
			public void run() {
			
				// If the service URL or method is empty, the thread ends without sending any
				// handler message.
				if(Config.GetBookAESKeyServiceURL.length() != 0 && Config.GetBookAESKeyServiceMethod.length() != 0) {
					
					// get AES Key action
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("UID", "SERVICE_UID_PLACEHOLDER");
					params.put("PWD", CipherUtility.getEncodePassword("SERVICE_PASSWORD_PLACEHOLDER"));
					
					// Message 2 signals the start of the request; once it is sent, message 3
					// follows on both the success and the failure path.
					progressHandler.sendEmptyMessage(2);
					
					String webServiceResult = "";
					try {
						WebService webService = new WebService(Config.GetBookAESKeyServiceURL, Config.GetBookAESKeyServiceMethod);
						// Any exception from the service is swallowed, which leaves the result
						// empty so that it takes the failure branch below.
						webServiceResult = webService.getWebServiceReportString(params);
					} catch (Exception e2) {}
					
					// An empty result or the text "Error", in any case, counts as a failure.
					if(webServiceResult.length() != 0 && !webServiceResult.equalsIgnoreCase("Error")) {
						try {
							String AESKey = XCoder.XDecode(webServiceResult);
							
							SharedPreferences.Editor settingEditor = settings.edit();
							// setCipherKey updates Config.cipherKey and drops the cached
							// encrypting cipher before the key is persisted; commit writes
							// synchronously on this thread.
							CipherInit.setCipherKey(AESKey);
							settingEditor.putString("cipherKey", AESKey);
							settingEditor.commit();
							
							Log.i("CipherUtility", "getAESKeyRunnable success.");
							
						} catch (Exception e) {
							Log.e("CipherUtility", "getAESKeyRunnable failed.");
							
						} finally {
							progressHandler.sendEmptyMessage(3);
						}
					} else {
						Log.e("CipherUtility", "WebService failed.");
						progressHandler.sendEmptyMessage(3);
					}
				}
			}
		}).start();
	}
}
