/*
 * Sends learning records as JSON to the server's xAPI.aspx endpoint and stores the ones that are
 * not accepted in a local SQLite database. Each upload runs on its own new thread and POSTs the
 * body with the action as a query parameter; only a reply body of exactly "success" counts as
 * accepted. A refused reply or an I/O failure hands the action and body, as a Message, to the
 * insertData handler, which writes them through TinCanDataOperator.insert on the thread that built
 * this uploader. Records are kept only while GlobalSetting.Account is neither empty nor a single
 * space.
 */
package jalsanor.hamastars.ebook.TinCan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Locale;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.TinCan.DataBase.TinCanData;
import jalsanor.hamastars.ebook.TinCan.DataBase.TinCanDataOpenHelper;
import jalsanor.hamastars.ebook.TinCan.DataBase.TinCanDataOperator;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class TinCanUpLoader {
	
	/**
	 * Used by the insert handler, so every record that is kept goes into the database file opened
	 * here.
	 */
	public TinCanDataOpenHelper tinCanDataOpenHelper = null;
	private final String dataBaseName = "TinCan";
	
	/**
	 * Opening a writable database once here makes SQLiteOpenHelper run onCreate, so the table
	 * exists before the first record is stored.
	 */
	public TinCanUpLoader(Context context) {
		if( tinCanDataOpenHelper == null ){			
			
			tinCanDataOpenHelper = new TinCanDataOpenHelper(context, dataBaseName);
			SQLiteDatabase db = tinCanDataOpenHelper.getWritableDatabase();
			db.setLocale(Locale.TAIWAN);
			db.close();				
		}
	}
    
    /**
     * Uploads an already serialized JSON string; the calling thread returns at once while a new
     * thread does the network work.
     */
    public void uploadExamRecord(String action, String jsonString)
    {
        // Copied into final locals so the anonymous Runnable can capture them.
        final String action2 = action;
        final String jsonString2 = jsonString;
        
        Runnable r = new Runnable() {
            @Override
            public void run() {
                DefaultHttpClient httpclient = null;
                HttpPost httpPost;
                StringEntity se;
                
                // E.g. action "read" gives Config.HOST_URL followed by xAPI.aspx?action=read.
                String upLoadUrl = Config.HOST_URL + "xAPI.aspx?action=" + action2;
                
                try {
                    // 設定連結後傳送器
                    DebugMessage.informationLog("TinCanUpLoader", "upLoadRecode", "upLoadUrl = " + upLoadUrl);
                    httpclient = new DefaultHttpClient();
                    httpPost = new HttpPost(upLoadUrl);

                    // 設定上傳物件值
                    se = new StringEntity(jsonString2,"UTF-8");
                    se.setContentType("application/json;charset=UTF-8");
                    DebugMessage.informationLog("TinCanUpLoader", "upLoadRecode", "TinCan infomation = " + jsonString2);
                    httpPost.setEntity(se);

                    httpPost.setHeader("Content-Type",
                            "application/x-www-form-urlencoded; charset=utf-8");
                    // BasicResponseHandler returns the body as a string for 2xx statuses and
                    // throws HttpResponseException, an IOException, for status 300 or above, so
                    // such replies end in the IOException branch.
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    
                    // 執行連結
                    if(httpclient.execute(httpPost, responseHandler).toString().equals("success"))
                    {
                        DebugMessage.informationLog("TinCanUpLoader", "upLoadRecode",
                                "TinCan 『" + action2 + "』 upload SUCCESS!!");
                       
                    }else {
                        DebugMessage.informationLog("TinCanUpLoader", "upLoadRecode",
                                "TinCan 『" + action2 + "』 upload UNSUCCESS!!");

                        // The Message carries the record to the handler's thread, which does the
                        // database insert instead of this upload thread.
                        if( !GlobalSetting.Account.equals("") &&
                                !GlobalSetting.Account.equals(" ")){
                        	Message msg= new Message();
    	                    Bundle data = new Bundle();
    	                    data.putString("Action",action2);
    	                    data.putString("Content",jsonString2);
    	                    msg.setData(data);
    	                    insertData.sendMessage(msg);	
                        }
                           
                    }
                } catch (MalformedURLException e) {
                    // MalformedURLException is caught before its parent IOException, so a bad URL
                    // is only logged and the record is not kept.
                    DebugMessage.errorLog("TinCanUpLoader", "upLoadRecode", e.toString());
                } catch (IOException e) {
                    DebugMessage.errorLog("TinCanUpLoader", "upLoadRecode", e.toString());
                    // Network failures and error statuses keep the record the same way as a
                    // refused reply.
                    keepLocally(action2, jsonString2);
                } finally {
                    if (httpclient != null) {
                        // Shutting down this call's connection manager releases its connections
                        // whether the request succeeded or failed.
                        httpclient.getConnectionManager().shutdown();
                    }
                }
            }
        };
        new Thread(r).start();
    }    
    
	
    /**
     * Same flow as uploadExamRecord, but takes a JSONObject and sends its toString() text, which
     * is also what is stored when the upload is not accepted.
     */
    public void upLoadRecode(String action, JSONObject json)
    {
        final String action2 = action;
        final JSONObject json2 = json;
        
        Runnable r = new Runnable() {
            @Override
            public void run() {
                DefaultHttpClient httpclient = null;
                HttpPost httpPost;
                StringEntity se;
                
                String upLoadUrl = Config.HOST_URL + "xAPI.aspx?action=" + action2;
                
                try {
                    // 設定連結後傳送器
                    DebugMessage.informationLog("TinCanUpLoader", "upLoadRecode", "upLoadUrl = " + upLoadUrl);
                    httpclient = new DefaultHttpClient();
                    httpPost = new HttpPost(upLoadUrl);

                    // 設定上傳物件值
                    se = new StringEntity(json2.toString(),"UTF-8");
                    se.setContentType("application/json;charset=UTF-8");
                    DebugMessage.informationLog("TinCanUpLoader", "upLoadRecode", "TinCan infomation = " + json2.toString());
                    httpPost.setEntity(se);

                    httpPost.setHeader("Content-Type",
                            "application/x-www-form-urlencoded; charset=utf-8");
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    
                    // 執行連結
                    if(httpclient.execute(httpPost, responseHandler).toString().equals("success"))
                    {
                        DebugMessage.informationLog("TinCanUpLoader", "upLoadRecode",
                                "TinCan 『" + action2 + "』 upload SUCCESS!!");
                       
                    }else {
                        DebugMessage.informationLog("TinCanUpLoader", "upLoadRecode",
                                "TinCan 『" + action2 + "』 upload UNSUCCESS!!");

                        if( !GlobalSetting.Account.equals("") &&
                                !GlobalSetting.Account.equals(" ")){
                        	Message msg= new Message();
    	                    Bundle data = new Bundle();
    	                    data.putString("Action",action2);
    	                    data.putString("Content",json2.toString());
    	                    msg.setData(data);
    	                    insertData.sendMessage(msg);	
                        }
                           
                    }
                } catch (MalformedURLException e) {
                    DebugMessage.errorLog("TinCanUpLoader", "upLoadRecode", e.toString());
                } catch (IOException e) {
                    DebugMessage.errorLog("TinCanUpLoader", "upLoadRecode", e.toString());
                    keepLocally(action2, json2.toString());
                } finally {
                    if (httpclient != null) {
                        httpclient.getConnectionManager().shutdown();
                    }
                }
            }
        };
        new Thread(r).start();
    }    
    
    // A record the server could not be reached for is kept like a refused one (when an account is set).
    private void keepLocally(String action, String content) {
        if( !GlobalSetting.Account.equals("") && !GlobalSetting.Account.equals(" ")){
            Message msg= new Message();
            Bundle data = new Bundle();
            data.putString("Action",action);
            data.putString("Content",content);
            msg.setData(data);
            insertData.sendMessage(msg);
        }
    }
    
    // Stores records that failed to upload in the local database
    private Handler insertData = new Handler(){
	    // Runs on the Looper of the thread that constructed this uploader, because the no-argument
	    // Handler constructor binds to the current thread's Looper; upload threads only send
	    // messages to it.
	    @Override
	    public void handleMessage(Message msg){
	    	
	    	// The keys "Action" and "Content" must match those the upload threads put into the
	    	// Bundle.
	    	String action = msg.getData().getString("Action");
	        String jsonString = msg.getData().getString("Content");
	        
	        TinCanDataOperator.insert(tinCanDataOpenHelper, new TinCanData(action, jsonString));
	               
	    }	            
    };
    
}
