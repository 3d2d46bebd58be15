/*
 * Plays a Flash (.swf) file inside a WebView for one page section. Construction runs intital(),
 * which first resolves the media path in parseXml. It then builds a black WebView and an inner
 * WebViewContainer, overlays a flash icon and wires clicks to the controller's StarFlash handler.
 * starVideo puts the container back if it was removed, hides the icon and loads the .swf.
 * stopVideo and release detach the container and blank the WebView with an empty black page.
 */
package jalsanor.hamastars.ebook.MotherBoard.Section;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class FlashSection extends Section {
	
	public  WebView FlashView;
	public  WebViewContainer webViewContainer;
	public  Uri uri;
	public  String videopath;
	private Context activity;
	public ImageView flashIcon;
	public RelativeLayout.LayoutParams layoutParams;
	public int parentWidth = 0;
	public int parentHeight = 0;
	public String identifier;
	
	public float Volume = 1;
	boolean set = false;

	public FlashSection(Context context, HashMap<String, Object> sectionDic)
	{
		super(context);
		sectionDictionary = sectionDic;
		activity = context;
		intital();	
	}

    
    public FlashSection(Context context)
    {
    	super(context);
    	activity = context;
    	intital();
    }
    
    /**
     * parseXml must run first because it creates layoutParams. Until reScaling, layoutParams still
     * holds MATCH_PARENT, so the container and icon receive match-parent sizes.
     */
    public void intital()
    {
    	parseXml();
    	
		setBackgroundColor(android.graphics.Color.BLACK);
		
    	webViewContainer = new WebViewContainer(activity);
		webViewContainer.setSize(layoutParams.width, layoutParams.height); 
		
		// The WebView is not added to the section here; only WebViewContainer.start() puts it on
		// screen.
		FlashView = new WebView(activity);
		LayoutParams para = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		FlashView.setLayoutParams(para);
		FlashView.setWebViewClient(new WebViewClient());
		FlashView.getSettings().setJavaScriptEnabled(true);
		FlashView.getSettings().setAllowFileAccess(true);
		FlashView.setBackgroundColor(android.graphics.Color.BLACK);
		addView(webViewContainer);	
    	setOnClickListener(Main.controller.clickFunction.StarFlash);
    	
    	flashIcon = new ImageView(activity);
    	LayoutParams flashIconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	flashIconParams.width = layoutParams.width;
    	flashIconParams.height = layoutParams.height;
    	flashIcon.setLayoutParams(flashIconParams);
    	flashIcon.setImageBitmap(LoadAssetsImage.loadBitmap("flashicon.png"));
    	flashIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    	addView(flashIcon);
    }
    
    public String getIdentifier()
    {
    	return identifier;
    }

	public void parseXml()
	{
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutParams);
		// The media file name comes from the section dictionary when the SAX parser is configured,
		// and from the book XML decoder otherwise.
		if(Config.useSAXPaser)
		{
			videopath = Main.loader.LoadMedia(sectionDictionary.get("SwfFileName").toString());
		}
		else
		{
			videopath = Main.loader.LoadMedia(Main.bookXmlDecoder.getSectionSwfFileName());
		}
	}
	
	/**
	 * Resizes the section itself at origin (0,0) to the given size, and makes the container fill
	 * it.
	 */
	public void reScaling(int Width,int Height)
	{
		layoutParams.leftMargin = 0;
		layoutParams.topMargin = 0;
		layoutParams.width = Width; 
		layoutParams.height = Height;
		webViewContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
	}
	
	public void starVideo()
	{
	    // stopVideo and release remove the container, so it is re-added at index 0, below the
	    // flash icon in drawing order.
	    if (webViewContainer.getParent() == null) {
	        addView(webViewContainer, 0);
	    }
	    webViewContainer.setUrl(Uri.parse(videopath).toString()); 
	    flashIcon.setVisibility(INVISIBLE);
	    webViewContainer.start();
	}

	
	public void stopVideo()
	{
		Log.d("Flash", "video stopVideo");
		webViewContainer.stop();
		removeView(webViewContainer);
		FlashView.setVisibility(INVISIBLE);
		// An empty black page replaces the Flash content, so that nothing from the old file stays
		// visible after stopping.
		String summary = "<html><body bgcolor=\"#000000\"></body></html>";
		FlashView.loadData(summary, "text/html", "utf-8");
	}
	
	public void enableDraw()
	{
		
	}
	public void release()
	{
		Log.d("Flash", "video release");
		webViewContainer.stop();
		removeView(webViewContainer);
		FlashView.setVisibility(INVISIBLE);
		String summary = "<html><body bgcolor=\"#000000\"></body></html>";
		FlashView.loadData(summary, "text/html", "utf-8");
	}
	
	public class WebViewContainer extends RelativeLayout
	{
		
		private int Width;
		private int Height;
		private String WebUrl;
		private LayoutParams ContainerParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		public WebViewContainer(Context context) {
			super(context);
			setLayoutParams(ContainerParam);
		}

		public void setSize(int w, int h)
		{
			Width = w;
			Height = h;
			
			ContainerParam.width = Width;
			ContainerParam.height = Height;
			invalidate();
		}
		
		public void setUrl(String url)
		{
			WebUrl = url;
		}
		
		public void start()
		{
			try {
				WebUrl = "file://"+ WebUrl.substring(0,WebUrl.lastIndexOf(".")+1)+"swf"; 
				FlashView.loadUrl(WebUrl);
				// Clearing first ensures the WebView is the container's only child, even when it
				// was already added by an earlier start.
				removeAllViews();
				addView(FlashView);
				FlashView.setVisibility(VISIBLE);
			} catch (ClassCastException e) {
				Log.d("flash", "ClassCastException");
			}
		}
		
		public void stop()
		{
			FlashView.stopLoading();
			String summary = "<html><body bgcolor=\"#000000\"></body></html>";
			FlashView.loadData(summary, "text/html", "utf-8");
			
		}
		
	}

	

}
