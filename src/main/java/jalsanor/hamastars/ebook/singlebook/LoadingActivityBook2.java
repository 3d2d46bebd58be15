/*
 * Acts as a loading step for the second bundled book: it shows a spinner, fills the shared Config
 * statics, then checks validation either from a saved preference flag or through
 * LibraryValidationWebService. Either way verifyFinishHandler runs, and it starts a background
 * thread that copies the Resource assets to a folder under Config.SDCardRoot. That thread then
 * posts to mHandler, which points Config at the copied folder, starts Main and closes this
 * activity. CopyAssets and mHandler each build the folder name from the package name up to its
 * first dot, so the two must stay in step.
 */
package jalsanor.hamastars.ebook.singlebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.LibraryValidationWebService;

public class LoadingActivityBook2 extends Activity 
{	
	String DEV ="LoadingActivityBook2";
 	/**
 	 * Created in onCreate and dismissed only by mHandler, when the message it gets has what 0.
 	 */
 	private ProgressDialog dialog;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
				
 		// 建構進度對話盒 ( progress dialog )
		// 設定進度對話盒樣式
		dialog = ProgressDialog.show(LoadingActivityBook2.this,"開啟中...", "正在解析檔案,請稍後！");
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);		
        // These setters run before either validation branch, so the Config state they fill is in
        // place before verifyFinishHandler can fire.
        Config.PackageName = getPackageName();
        Config.assetManager = getAssets();
        Config.osVersion = Integer.valueOf(Build.VERSION.SDK);
        Config.setPlatForm(Config.osVersion, this);
        Config.setVersion(getPackageName(), this);
        Config.setDirectoryPath(getPackageName(), this);
      	Config.setStrings(this);
      	// A CommonThread made on an earlier launch is kept; a new one is made only when none
      	// exists.
      	if(Config.commonThread==null)
      	{
      		Config.commonThread= new CommonThread(null);
      	}
      	Config.singleBookRootPath = Config.Book2+"/";
   		
      	// A missing preference reads as "false", and Boolean.parseBoolean gives false for anything
      	// but "true" (any case), so the web check runs unless the flag was saved as true.
      	String pref_server = getSharedPreferences(Config.sharedPreferenceName,MODE_PRIVATE)
        .getString("VALIDATION", "false");
      	boolean	valid = Boolean.parseBoolean(pref_server);
      	if(valid)
      	{
      		Log.d(DEV," SharedPreferences validation is true");
      		// Skips the network check and goes straight to the copy step.
      		verifyFinishHandler.sendEmptyMessage(0);
      	}
      	else
      	{
      		Log.d(DEV," SharedPreferences validation is false");
      		LibraryValidationWebService libWebservice = new LibraryValidationWebService(this);
      		// The service gets the same handler, so it can post to it and continue through the
      		// same copy step.
      		libWebservice.verifyFinishHandler = verifyFinishHandler;
      		libWebservice.doVerify(getPackageName());
      	}

	 }
	
	 // 建立動態產生訂閱消息處理物件
    private Handler verifyFinishHandler = new Handler() {
    // The message content is ignored; any message starts a copy, and the copy runs off the main
    // thread.
    public void handleMessage(Message msg) 
	    {
	    	Thread thread = new Thread(new Runnable() 
	    	{	    	
	    		@Override
	    		//將asset的資料複製到SDcard內
	    		public void run() 
	    		{
	    			Message message = new Message();    			
	    	        // What 0 is the value mHandler checks before dismissing the dialog.
	    	        message.what = 0;
	    			CopyAssets();
	    			 // 傳訊息給等待中的元件(mhandler)
	                mHandler.sendMessage(message);
	    		}
	        });
	        thread.start();       
	    }
    };
	    
	//動態產生訂閱消息處理物件	 	
	 private Handler mHandler = new Handler()
		{
			public void handleMessage(Message msg) 
			{				
				Log.d(DEV, "開始handleMessage");
				// 告知下一階段要Loading的dir
				 String dic = getPackageName().substring(0, getPackageName().indexOf('.'));
				 Config.setTargetDirectoryPath(Config.SDCardRoot+"/"+Config.NewRootDirectoryPath+"/"+dic);
				 
		        Intent mIntent = new Intent();
		        mIntent.setClass(LoadingActivityBook2.this, Main.class);
		        LoadingActivityBook2.this.startActivity(mIntent);
		        // Finishing here means Back from Main does not return to this screen.
		        LoadingActivityBook2.this.finish();
				Log.d(DEV, "LoadActivity關閉");
				if (msg.what == 0)
					dialog.dismiss();
		 }	 
    };
    
	  
	    //複製檔案到SDCard
		private void CopyAssets() 
		{
		    AssetManager assetManager = getAssets();
		    String[] files = null;
		    try 
		    {
		        // Lists only the top level of the Resource asset folder.
		        files = assetManager.list("Resource");
		    } 
		    catch (IOException e) 
		    {
		        Log.e(DEV, e.getMessage());
		    }
		    
		     String dic = getPackageName().substring(0, getPackageName().indexOf('.'));
		     File fp = new File(Config.SDCardRoot+"/"+Config.NewRootDirectoryPath+"/"+dic);
		     Log.d(DEV, "fp="+fp.getAbsolutePath());
		     if(!fp.exists())
		     {
		    	 fp.mkdirs();
		    	  Log.d(DEV, "fp mkdirs");
		     }
		     
		    for(String filename : files) 
		    {
		    	Log.d(DEV, "load file path="+filename);
		        // The extension is the text after the last dot, e.g. "cover.jpg" gives "jpg"; a
		        // name with no dot yields the whole name.
		        String  extensionName = filename.substring(filename.lastIndexOf('.')+1, filename.length());
		        // The match is case-sensitive, so "cover.JPG" is not skipped and gets copied.
		        if(extensionName.equals("jpg")||extensionName.equals("png")
		        		||extensionName.equals("gif")
		        		||extensionName.equals("xml")
		        		||extensionName.equals("mp3"))
		        {
		        	Log.d(DEV, "file: "+filename+" skip");
		        	continue;
		        }
		        		
		        String fname=filename.substring(filename.lastIndexOf("/")+1, filename.length());
		        Log.d(DEV, "fname="+fname);
		        // get a handle to the file we want to create
		        File data = new File(Config.SDCardRoot+"/"+Config.NewRootDirectoryPath+"/"+dic+"/"+fname);
		        // A file that already exists is left as it is, so files copied on an earlier
		        // launch are not copied again.
		        if (!data.exists())
		        {
		            // if it doesn't exist, create the file
		            try 
		            {
		                if (data.createNewFile()) 
			            {
			                Log.d(DEV, "create file success");
			            }
		            } 
		            catch (IOException e) 
		            {
		                e.printStackTrace();
		                Log.e(DEV, "IOException e="+e.toString());
		            }
		            
		            
		            // the asset we want to copy and the file we want to create
		            try (InputStream in = assetManager.open("Resource/"+filename);
		                 OutputStream out = new FileOutputStream(Config.SDCardRoot+"/"+Config.NewRootDirectoryPath+"/"+dic+"/"+fname))
		            {
		    	        // do the actual copying
		    	        copyFile(in, out);
		            } 
		            catch (Exception e) 
		            {
		            	 // A failed copy removes the partial file, so the exists check lets a
		            	 // later launch try again.
		            	 data.delete();
		            	 Log.e(DEV, e.getMessage());
		            }	                     
		        }
		         
		    }	   
		}
		
		//複製Asset檔案(真正做動作的方法)
		private void copyFile(InputStream in, OutputStream out) 
		throws IOException 
		{
		    // Reads 1024-byte chunks until read returns -1; writing only read bytes keeps the last
		    // short chunk from being padded.
		    byte[] buffer = new byte[1024];
		    int read;
		    while((read = in.read(buffer)) != -1)
		    {
		      out.write(buffer, 0, read);
		    }
		}		
}
