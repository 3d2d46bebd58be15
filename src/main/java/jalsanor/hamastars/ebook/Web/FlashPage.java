/*
 * Shows a WebView that loads a local .swf file whose path is derived from the file path passed in
 * the launching intent. JavaScript and file access are switched on and a plain WebViewClient is
 * set, so pages load inside this view. The view gets a black background.
 */
package jalsanor.hamastars.ebook.Web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.utility.DebugMessage;

public class FlashPage extends Activity
{
	private static final String DEV = "FlashPage";	
	Context context;
	Context Activity;
	WebView webview;
	DownLoader downloader;
	RelativeLayout baseLayout;
	TextView textView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String functionName = "onCreate";	  
        
        baseLayout = new RelativeLayout(this); 
        this.setContentView(baseLayout); 
        context = this.getApplication();
        Activity = this;
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,  
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        
        webview= new WebView(this);
        baseLayout.addView(webview);
                
        webview.getSettings().setJavaScriptEnabled( true );
        webview.setWebViewClient( new WebViewClient() ); 
        webview.getSettings().setJavaScriptEnabled( true );
        webview.getSettings().setAllowFileAccess(true);
        webview.setBackgroundColor(Color.BLACK);
        
        // The launching intent is expected to carry a string extra under the key FilePath.
        Bundle extras = this.getIntent().getExtras();
        String fileURL = extras.getString("FilePath");
        // Keeps everything up to and including the last dot and appends swf, so
        // /sdcard/books/a.pdf becomes /sdcard/books/a.swf; with no dot the index is -1 and the
        // result is just swf.
        String fileURLswf = fileURL.substring(0, fileURL.lastIndexOf(".")+1) + "swf";        
  
        String webUrl = "file://" + fileURLswf;
        
    	DebugMessage.informationLog(DEV, functionName, "webUrl = " + webUrl );    	  
        
   	    webview.loadUrl(webUrl);
    }
}
