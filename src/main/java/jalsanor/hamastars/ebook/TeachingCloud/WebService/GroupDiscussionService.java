/*
 * Calls operations of the group-discussion web service under Config.HOST_URL, each on a new
 * background thread. Every public method builds a parameter map and calls
 * WebService.getWebServiceReportString. It reports back by sending a Message to the caller's
 * Handler: what=1 with the reply string in obj, 0 on failure, and 3 from getDiscussionImage for an
 * "Error" reply. One shared ProgressDialog spinner is shown and hidden through progressBarHandler.
 * Overlapping calls therefore share that spinner, and the first call to finish hides it.
 */
package jalsanor.hamastars.ebook.TeachingCloud.WebService;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.utility.WebService;

public class GroupDiscussionService {
	
	private static final String TAG="GroupDiscussionService";	
	private static final String url=Config.HOST_URL+"webservice/GroupDiscussionService.asmx";
	private WebService webservice;
	/**
	 * Created in the constructor and set non-cancelable, so the user cannot dismiss it while a
	 * call is running.
	 */
	private ProgressDialog pd;

	
	
	public GroupDiscussionService(Context context)
	{
		pd=new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);		
		pd.setMessage(Utility.getString("onProcessing", "處理中"));
		pd.setCancelable(false);
	}
	
	/**
	 * Created by the no-argument Handler constructor during field initialisation, so it is bound
	 * to the Looper of the thread that constructs the service. That thread must have a Looper,
	 * normally the UI thread, so ProgressDialog calls stay on it. Code 1 shows the spinner, 0
	 * hides it, and other codes are ignored.
	 */
	private Handler progressBarHandler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 0:
				pd.hide();
				break;
			case 1:
				pd.show();
				break;				
			}
		}
	};
	
	public void getUserGroupDataByString(String UID,Handler resultHandler)
	{
		HashMap<String,Object> dictionary=new HashMap<String,Object>();
		// This operation takes the key "UserID", not the "UID" used by the other operations.
		dictionary.put("UserID", UID);		
		final HashMap<String,Object> finalDictionary=dictionary;
		
		new Thread(new Runnable()
		{

			@Override
			public void run() {
				try			
				{
					// Worker threads cannot touch the dialog, so show and hide requests are posted
					// to progressBarHandler.
					progressBarHandler.sendEmptyMessage(1);
					WebService webservice=new WebService(url,"GetUserGroupDataByString");					
					Message msg=new Message();									
					String reportString=webservice.getWebServiceReportString( finalDictionary);					
					// An empty reply or the literal "Error" counts as failure and gives what=0
					// with no obj. A thrown exception ends up in the catch block with the same
					// result.
					if(reportString.equals("")|| reportString.equals("Error"))
					{
						DebugMessage.errorLog(TAG, "getUserGroupDataByString", "reportString: "+reportString);
						msg.what=0;
					}
					else
					{
						msg.what=1;
						msg.obj=reportString;	
					}
					
					resultHandler.sendMessage(msg);
				}
				catch(Exception ex)
				{
					DebugMessage.errorLog(TAG, "getUserGroupDataByString", ex.toString());
					Message msg=new Message();
					msg.what=0;
					resultHandler.sendMessage(msg);
				}
				
				// Runs after both the success and the failure path, and only after the result
				// message has been sent.
				progressBarHandler.sendEmptyMessage(0);				
			}
			
		}).start();
	}
	
	/**
	 * Overload without ClassID; the image bytes are Base64-encoded on the caller's thread before
	 * the worker starts.
	 */
	public void TeacherUploadDiscussionPic(String UID,String PWD,String FileName,byte[] Pic
			,Handler resultHandler)
	{
		String strBase64 = Base64.encodeToString(Pic, Base64.DEFAULT);
		HashMap<String,Object> dictionary=new HashMap<String,Object>();
		dictionary.put("UID", UID);		
		dictionary.put("PWD", PWD);
		dictionary.put("FileName", FileName);
		dictionary.put("Pic", strBase64);
		TeacherUploadDiscussionPic(dictionary,resultHandler);
	}
	
	/**
	 * Same as the overload above, but also sends ClassID as an Integer value.
	 */
	public void TeacherUploadDiscussionPic(String UID,String PWD,String FileName,byte[] Pic
			,int ClassID,Handler resultHandler)
	{
		String strBase64 = Base64.encodeToString(Pic, Base64.DEFAULT);
		HashMap<String,Object> dictionary=new HashMap<String,Object>();
		dictionary.put("UID", UID);		
		dictionary.put("PWD", PWD);
		dictionary.put("FileName", FileName);
		dictionary.put("Pic", strBase64);
		dictionary.put("ClassID", ClassID);
		TeacherUploadDiscussionPic(dictionary,resultHandler);
	}
	
	/**
	 * Shared worker for both overloads. Unlike the getters, any reply string, including "" or
	 * "Error", is passed on as what=1. The hide request is sent before the result message.
	 */
	private void TeacherUploadDiscussionPic(final HashMap<String,Object> dictionary,Handler resultHandler)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try			
				{
					progressBarHandler.sendEmptyMessage(1);
					WebService webservice=new WebService(url,"TeacherUploadDiscussionPic");						
					String result=webservice.getWebServiceReportString(dictionary);
					Message msg=new Message();
					msg.what=1;
					msg.obj=result;
					
					progressBarHandler.sendEmptyMessage(0);
					resultHandler.sendMessage(msg);					
				}
				catch(Exception ex)
				{					
					Log.e("Qaservice","Error: "+ex.toString());
					Message msg=new Message();
					msg.what=0;
					resultHandler.sendMessage(msg);
					progressBarHandler.sendEmptyMessage(0);
				}	
			}
		}).start();
	}
	
	/**
	 * Builds its map and Base64-encodes Pic inside the worker's try block, so an error during
	 * encoding is reported as what=0 and not thrown on the caller's thread.
	 */
	public void UploadGroupDiscussionPic(final String UID,final String PWD,final String FileName,final String Leader,final String GroupID
			,final byte[] Pic,final Handler resultHandler)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try			
				{
					progressBarHandler.sendEmptyMessage(1);
					WebService webservice=new WebService(url,"UploadGroupDiscussionPic");
					HashMap<String,Object> dictionary=new HashMap<String,Object>();
					dictionary.put("UID", UID);		
					dictionary.put("PWD", PWD);
					dictionary.put("FileName", FileName);
					dictionary.put("Leader", Leader);
					dictionary.put("GroupID", GroupID);
					String strBase64 = Base64.encodeToString(Pic, Base64.DEFAULT);
					dictionary.put("Pic", strBase64);
					
					Message msg=new Message();
					String reportString=webservice.getWebServiceReportString(dictionary);					
				    
					// Same success rule as getUserGroupDataByString, but without logging: "" or
					// "Error" gives what=0.
					if(reportString.equals("")|| reportString.equals("Error"))
					{						
						msg.what=0;
					}
					else
					{
						msg.what=1;
						msg.obj=reportString;
					}
					resultHandler.sendMessage(msg);
				}
				catch(Exception ex)
				{					
					Message msg=new Message();
					msg.what=0;
					resultHandler.sendMessage(msg);
				}		
				progressBarHandler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	/**
	 * The reply is not inspected: whatever string comes back is sent as what=1, and only an
	 * exception gives what=0.
	 */
	public void GetCurrentDiscussID(final String UID,final String PWD,final String FileName
			,final int ClassID,final Handler resultHandler)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try			
				{
					progressBarHandler.sendEmptyMessage(1);
					WebService webservice=new WebService(url,"GetCurrentDiscussID");						
					HashMap<String,Object> dictionary=new HashMap<String,Object>();
					dictionary.put("UID", UID);		
					dictionary.put("PWD", PWD);
					dictionary.put("FileName", FileName);
					dictionary.put("ClassID", ClassID);

					String result=webservice.getWebServiceReportString(dictionary);
					Message msg=new Message();
					msg.what=1;
					msg.obj=result;
					
					progressBarHandler.sendEmptyMessage(0);
					resultHandler.sendMessage(msg);					
				}
				catch(Exception ex)
				{					
					Log.e("Qaservice","Error: "+ex.toString());
					Message msg=new Message();
					msg.what=0;
					resultHandler.sendMessage(msg);
					progressBarHandler.sendEmptyMessage(0);
				}		
			}
		}).start();
	}
	
	/**
	 * Callers need to handle three result codes: 1 with the reply in obj, 3 for an "Error" reply,
	 * and 0 for an exception.
	 */
	public void getDiscussionImage(String UID,String PWD,String FileName,int ClassID
			,Handler resultHandler)
	{		
		HashMap<String,Object> dictionary=new HashMap<String,Object>();
		dictionary.put("UID", UID);		
		dictionary.put("PWD", PWD);
		dictionary.put("FileName", FileName);	
		dictionary.put("ClassID", ClassID);
		final HashMap<String,Object> finalDictionary=dictionary;
		
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try			
				{
					progressBarHandler.sendEmptyMessage(1);
					WebService webservice=new WebService(url,"GetDiscussionImage");
					Message msg=new Message();			
					String reportString=webservice.getWebServiceReportString(finalDictionary);					
					
				    // Only "Error" is singled out here, so an empty reply is passed on as what=1
				    // with an empty obj.
				    if(reportString.equals("Error"))
				    {
				    	Log.e(TAG,"Get Error ");
				    	msg.what=3;
						resultHandler.sendMessage(msg);
						progressBarHandler.sendEmptyMessage(0);	
				    }
				    else
				    {
				    	msg.what=1;
						msg.obj=reportString;
						progressBarHandler.sendEmptyMessage(0);	
					    resultHandler.sendMessage(msg);
				    }									
				}
				catch(Exception ex)
				{					
					Log.e(TAG,"Error: "+ex.toString());
					Message msg=new Message();
					msg.what=0;
					resultHandler.sendMessage(msg);	
					progressBarHandler.sendEmptyMessage(0);	
				}		
			
			}
		}).start();
	}
}
