/*
 * Startup screen that fills the global Config from the package and confirms the install is
 * validated. Depending on the static openType, it then opens the bookcase, opens a book already on
 * the SD card, or first copies a bundled book's resource files from assets to the SD card and then
 * opens it. A cached VALIDATION preference of true skips the web check; otherwise
 * LibraryValidationWebService is given verifyFinishHandler to signal when it is done. The copy
 * runs on a worker thread, which posts to mHandler on the UI thread to start Main.
 */
package jalsanor.hamastars.ebook.singlebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LibraryValidationWebService;
import jalsanor.hamastars.ebook.utility.Utility;

public class LoadingActivity extends Activity {
	
	Context context;
    
	private ProgressDialog dialog;
    
	public enum OpenType
	{
		BookCase,
		AssetsBook,
		SDcardBook
	}
	  
	/**
	 * Static, so whatever value is set before the verify handler runs picks the path; BookCase is
	 * the default.
	 */
	public static OpenType openType = OpenType.BookCase;
	String DEV = "LoadingActivity";
	 
	
	  
	/**
	 * Used by the path-error alert: pressing its button closes this activity and ends the load.
	 */
	public DialogInterface.OnClickListener OK = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
        	LoadingActivity.this.finish();
        }
    };
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		dialog = ProgressDialog.show(this, "開啟中...", "驗證與解析中,請稍後！");
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		Config.PackageName = getPackageName();
		Config.assetManager = getAssets();
		// Build.VERSION.SDK holds the API level as a string, which is parsed here to an int.
		Config.osVersion = Integer.valueOf(Build.VERSION.SDK);
		Config.setPlatForm(Config.osVersion, this);
		Config.setVersion(getPackageName(),this);
		Config.setDirectoryPath(getPackageName(),this);
		Config.setStrings(this);
	    new CheckDeviceLayout(this);
	    // Config is static, so the shared thread is created once and reused by later launches.
	    if (Config.commonThread == null) 
	    {
	        Config.commonThread = new CommonThread(null);
	    }
	    
	    SharedPreferences mySharedPreferences = getSharedPreferences(Config.sharedPreferenceName, Activity.MODE_PRIVATE);
		// The flag is stored as a string, and parseBoolean is true only for "true" in any letter
		// case. A missing key or any other value therefore sends the check to the web service.
		String pref_server = mySharedPreferences.getString("VALIDATION", "false");
		boolean validation = Boolean.parseBoolean(pref_server);
		if (validation == true)
		{
			Log.d(DEV, " SharedPreferences validation is true");
			// Posted rather than called directly, so the handler runs after onCreate returns, on
			// the main thread's message loop.
			verifyFinishHandler.sendEmptyMessage(0);
		} else
		{
			Log.d(DEV, " SharedPreferences validation is false");
			LibraryValidationWebService libWebservice = new LibraryValidationWebService(this);
	        libWebservice.verifyFinishHandler = verifyFinishHandler;
	        libWebservice.doVerify(getPackageName());
		}
        
		
	}
	/**
	 * Created during activity construction on the main thread, so it handles messages there. The
	 * message content is ignored; only openType decides the next screen.
	 */
	private Handler verifyFinishHandler = new Handler()
	{
		public void handleMessage(Message msg)   
        {
			if (openType==OpenType.BookCase)
			{
				
				dialog.dismiss();
				Config.resourceIsSingleBook = false;
    			Intent intent = new Intent();
    			intent.setClass(context, FliperBookCase.class);
    		    context.startActivity(intent);
    		    finish();
			} else
			if (openType==OpenType.AssetsBook)
			{
				// A null or empty folder name shows a non-cancelable alert instead of starting the
				// copy.
				if (Config.userAsignedFolder!=null&&!Config.userAsignedFolder.equals(""))
				{
					Config.singleBookRootPath = Config.userAsignedFolder+"/";
					// Asset reads and file writes can take long, so they run off the UI thread.
					// The thread then sends what=0 so that mHandler dismisses the dialog.
					Thread thread1 = new Thread(new Runnable() {
	    	            public void run() 
	    	            {
	    	            	CopyAssets();
							Message msg = new Message();
							msg.what=0;
							mHandler.sendMessage(msg);
	    	            }
	    	        });
					thread1.start();
				} else
				{
					AlertDialog.Builder alert = new AlertDialog.Builder(context);
					alert.setTitle("userAsignedFolder 路徑設定錯誤: "+Config.userAsignedFolder);
					alert.setCancelable(false);
					alert.setPositiveButton(Utility.getString("okMsg", "確定"),OK);
					dialog.dismiss();
					alert.show();
				}
			} else
			if (openType==OpenType.SDcardBook)
			{
				dialog.dismiss();
				Config.resourceIsSingleBook = false;
				Config.setTargetDirectoryPath(Config.userAsignedTargetBook);
    			Intent intent = new Intent();
    			intent.setClass(context, Main.class);
    		    context.startActivity(intent);
    		    finish();
				
			}
			
        }
	};
	
	 private Handler mHandler = new Handler() 
	  {
		  public void handleMessage(Message msg)   
	      {
			  Log.d(DEV, "開始handleMessage");
			  // The directory name is the package name up to its first dot, e.g.
			  // "com.example.book" gives "com"; CopyAssets writes into the same directory.
			  String dic = getPackageName().substring(0,getPackageName().indexOf('.'));
			  Config.setTargetDirectoryPath(Config.SDCardRoot+"/"+dic);
			  Config.resourceIsSingleBook = true;
			  Intent mIntent = new Intent();
			  mIntent.setClass(LoadingActivity.this , Main.class);			
			  startActivity(mIntent);
			  
			  finish();
	    	  if (msg.what==0)
	    	  {
	    		  dialog.dismiss();
	    		  
	    	  }
	    	  
	       }
	    };
	    
	    private void CopyAssets() {  
	        AssetManager assetManager = getAssets();  
	        String[] files = null;  
	        try {
	        	files = assetManager.list(Config.userAsignedFolder+"/Resource");
	        } catch (IOException e) {  
	            Log.e(DEV, e.getMessage());
	        } 
		  String dic = getPackageName().substring(0,getPackageName().indexOf('.'));
		  
		  
		  
		  File fp = new File(Config.SDCardRoot+"/"+dic);
		  Log.d(DEV, "fp="+fp.getAbsolutePath());
		 
		  if (!fp.exists()) {
			fp.mkdirs();
			Log.d(DEV, "fp mkdirs");
		  }
		  
	        for(String filename : files) {  
	        	Log.d(DEV,"load file path="+filename);
	        	// Asset names come relative to the Resource folder. The extension is the text
	        	// after the last dot, matched case-sensitively: "page1.jpg" is skipped, but
	        	// "PAGE1.JPG" is copied, and so is a name with no dot, whose whole name becomes
	        	// the extension.
	        	String extensionName = filename.substring(filename.lastIndexOf('.')+1, filename.length());
	        	// media and xml files are skipped, everything else is copied to the SD card
	        	if (!extensionName.equals("jpg")&&!extensionName.equals("png")&&!extensionName.equals("gif")
	        			&&!extensionName.equals("xml")&&!extensionName.equals("mp3"))
	        	{
		        	
		        	String fname = filename.substring(filename.lastIndexOf("/")+1, filename.length());
		        	Log.d(DEV,"fname="+fname);
		        	
		            
		        	File data = new File(Config.SDCardRoot+"/"+dic+"/"+fname);
					// Existing files are never overwritten, so each file is copied into the
					// directory once.
					if (!data.exists()) 
					{
						try {
							if (data.createNewFile())
							{
								Log.d(DEV,"create file success");
							}
						} catch (IOException e) {
							e.printStackTrace();
							Log.e(DEV,"IOException e="+e.toString());
						}
			            try (InputStream in = assetManager.open(Config.userAsignedFolder+"/Resource/"+filename);
			                 OutputStream out = new FileOutputStream(Config.SDCardRoot+"/"+dic+"/"+fname)) {
			              copyFile(in, out);  
			            } catch(Exception e) {  
			                Log.e(DEV, e.getMessage());
			                // A failed copy deletes the partial file so the exists check does not
			                // skip it on the next run.
			                data.delete();
			            }       
					}
					
	        	}
	        	else
	        	{
	        		Log.d(DEV,"file: "+filename+" skip");
	        	}
	        }  
	  }
	    private void copyFile(InputStream in, OutputStream out) throws IOException {  
	        byte[] buffer = new byte[1024];  
	        int read;  
	        // Copies 1 KB at a time and writes only the bytes actually read, so a 2500-byte asset
	        // goes out as 1024, 1024, then 452 bytes.
	        while((read = in.read(buffer)) != -1){  
	          out.write(buffer, 0, read);  
	        }  
	  }
}
