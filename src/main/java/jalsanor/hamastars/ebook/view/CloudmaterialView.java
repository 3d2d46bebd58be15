/*
 * Shows a semi-transparent black overlay holding a MyWebView that opens a fixed login page when
 * start is called. The web view reports each URL through handler message 0. If that URL's query
 * contains a CloudMaterialDownload key, a background thread handles each comma-separated value in
 * turn. For each one it requests XML from a web service and reads the Src of its first Image
 * element. It downloads that image into a cache folder if it is not already there, then copies it
 * to a new file under the resource directory. Handler messages 1 and 2 show and hide a progress
 * spinner, message 4 hides the overlay, and message 3 passes each copied file to imageSection.
 */
package jalsanor.hamastars.ebook.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.MyWebView;
import jalsanor.hamastars.ebook.utility.WebService;

public class CloudmaterialView extends RelativeLayout{
	/**
	 * Tag used for every log line in this class.
	 */
	final String DEV = "CloudmaterialView";
	
	Context context;
	CloudmaterialView cloudmaterialView;
	MyWebView webview ;
	RelativeLayout.LayoutParams webviewParams; 
	final String url = "http://materials.example/Login.aspx";
	/**
	 * Must be assigned by the owner before a download finishes, because message 3 calls it
	 * directly.
	 */
	public ImageSection imageSection;
	public CloudmaterialView(Context context) {
		super(context);
		this.context = context;
		cloudmaterialView = this;
		webview = new MyWebView(context);
		webview.setHandler(handler);
		webview.setPadding(100, 50, 100, 50);
		WebSettings webSettings = webview.getSettings();
		
		  DisplayMetrics metrics = getResources().
		  getDisplayMetrics(); 
		  int density = metrics.densityDpi;  
		  WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;  
		  
		  // Low density selects CLOSE and medium or high density selects MEDIUM; any other density
		  // keeps the MEDIUM default set above.
		  switch (density) { 
		  case DisplayMetrics.DENSITY_LOW: 
			  Log.d(DEV, "DENSITY_LOW"); 
			  zoomDensity = WebSettings.ZoomDensity.CLOSE;  
			  break; 
		  case DisplayMetrics.DENSITY_MEDIUM: 
			  Log.d(DEV, "DENSITY_MEDIUM"); 
			  zoomDensity = WebSettings.ZoomDensity.MEDIUM;   
			  break; case DisplayMetrics.DENSITY_HIGH:
			  Log.d(DEV, "DENSITY_HIGH"); 
			  zoomDensity = WebSettings.ZoomDensity.MEDIUM;    
			  break; 
			} 
		  
		  webSettings.setDefaultZoom(zoomDensity);
		  webSettings.setSupportZoom(true); // 支援縮放
		  webSettings.setBuiltInZoomControls(true);

		  
		webviewParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		webviewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(webview, webviewParams);
		
		setBackgroundColor(Color.BLACK);
		// An alpha of 150 out of 255 leaves the black background roughly 59% opaque.
		getBackground().setAlpha(150);

		
		// The dialog cannot be cancelled by the user, so only message 2 dismisses it.
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setTitle("下載圖片中");
		pd.setCancelable(false);
	}

	public void start(){
		webview.updateURL(url);
	}
	ProgressDialog pd;
	/**
	 * The worker thread posts messages 1 to 4 back to this handler, so the dialog, visibility and
	 * imageSection calls run on the thread that built the view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:{
				Bundle bundle = msg.getData();
				if (bundle!= null) {
					String url = bundle.getString("URL");
					Log.d(DEV, "url="+url);
					if(url != null){
						if(url.contains("?")){
							// Takes only the text after the last '?', for example
							// "page?x=1&CloudMaterialDownload=7,9" gives
							// "x=1&CloudMaterialDownload=7,9".
							final String paramsString = url.substring(url.lastIndexOf("?")+1, url.length());
							HashMap<String, String> hash = getParams(paramsString);
							if(hash.containsKey("CloudMaterialDownload")){
								Log.d(DEV, "hash.containsKey  CloudMaterialDownload");
								final String valuetemp=hash.get("CloudMaterialDownload");
								new Thread(new Runnable() {
									public void run() {
										Log.d(DEV, "start Thread valuetemp="+valuetemp);
										// The spinner is shown and the overlay hidden before any
										// download starts.
										handler.sendEmptyMessage(1);
										handler.sendEmptyMessage(4);
										// "7,9" yields two separate requests, one per value.
										String[] valueArray = valuetemp.split(",");
										for(int x=0;x<valueArray.length;x++){
											String pictureDic = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator;
											// Each copy gets the current slice, "_" and a random
											// UUID in its name, so downloading the same image
											// twice produces two distinct files.
											File picFile = new File(pictureDic +Main.controller.CurrentSlice + "_" + UUID.randomUUID().toString()+".dat");
											String targetPath = picFile.getAbsolutePath();
											final WebService webService = new WebService(Config.GetDownloadXMLURL, Config.GetDownloadXMLMethod);
											String result = webService.getWebServiceReportString("DownloadString", valueArray[x]);
											String url = xmlStringPaser(result);
											Log.d(DEV, "url="+url);
											// A null or empty Src skips this value without posting
											// anything.
											if(url != null && !url.equals("")){
												// The cache file takes the last path segment of the
												// image URL as its name.
												String fileName = url.substring(url.lastIndexOf("/")+1, url.length());
												Log.d(DEV, "fileName="+fileName);
												File imgFile = new File(Config.SDCardRoot+"/"+Config.ModifyRootDirectoryPath+"/"+fileName);
												Log.d(DEV, "Config.ModifyRootDirectoryPath="+Config.ModifyRootDirectoryPath);
												// An image already in the cache folder is reused
												// instead of fetched again.
												if(!imgFile.exists())
													FileOperation.getUrlImageSaveToFile(url, Config.SDCardRoot+"/"+Config.ModifyRootDirectoryPath+"/"+fileName);
												FileOperation.copyFile(Config.SDCardRoot+"/"+Config.ModifyRootDirectoryPath+"/"+fileName, targetPath);
												Message msg = new Message();
												msg.what = 3;
												msg.obj = targetPath;
												handler.sendMessage(msg);
											}
										}

										// Sent once after every value has been handled, closing
										// the spinner.
										handler.sendEmptyMessage(2);
									};
								}).start();
							}
						}
					}
				}
				}	
				break;
			case 1:
				pd.show();
				break;
			case 2:
				pd.hide();
				break;
			case 3:
				String targetPath= (String) msg.obj;
				imageSection.addExternalPicture(targetPath);
				break;
			case 4:
				cloudmaterialView.setVisibility(GONE);
				break;
			}
		}
	};

	
	/**
	 * Returns the Src attribute of the first Image element, or null. DOCTYPE declarations are
	 * rejected where the parser supports it, and entity references are not expanded. Any
	 * exception, including one caused by a missing Image element, is logged and yields null.
	 */
	private String xmlStringPaser(String xmlString){
		Log.d(DEV, "xmlString=" + xmlString);
		String Src=null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止DOCTYPE以避免外部實體，不支援此功能的解析器則略過
		try {
			// Parsers without this feature throw here; the error is ignored so parsing still
			// proceeds.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
		}
		factory.setExpandEntityReferences(false);
		try {
			
			StringReader stringReader = new StringReader(xmlString);
    		InputSource inputSource = new InputSource(stringReader);
    		 
            DocumentBuilder builder = factory.newDocumentBuilder();

            Document doc = builder.parse(inputSource);            //得到要被解析的xml文件
            Element root = doc.getDocumentElement();    //得到xml文件的根元素
            if(root!=null){
            	Log.d(DEV, "root!=null");
            	NodeList ImageList=root.getElementsByTagName("Image");
            	Log.d(DEV, "ImageList = "+ImageList.toString());
        		return ((Element)ImageList.item(0)).getAttribute("Src");	
            }
        } catch (Exception e) { 
            Log.e(DEV, e.toString());
        }
		return Src;
	}

	/**
	 * Splits a query string on '&' and '=' into a map, without URL-decoding. Segments that have no
	 * '=' are skipped, and a later duplicate key overwrites an earlier one. For example,
	 * "a&b=1&c=2" gives b=1 and c=2.
	 */
	private HashMap<String, String> getParams(String paramsString) {
		HashMap<String, String> hash = new HashMap<String, String>();
		while (paramsString.contains("=")) {
			Log.d(DEV, "paramsString="+paramsString);
			String key; 
			String value;
			if(paramsString.contains("&")){
				// The next segment has no '=' of its own, so it is dropped.
				if(paramsString.indexOf("&") < paramsString.indexOf("=")){
					paramsString = paramsString.substring(paramsString.indexOf("&") + 1,
							paramsString.length());
					continue;
				}
				key = paramsString.substring(0, paramsString.indexOf("="));
				value = paramsString.substring(paramsString.indexOf("=") + 1,
						paramsString.indexOf("&"));
				paramsString = paramsString.substring(paramsString.indexOf("&") + 1,
						paramsString.length());
			}else{
				// The last segment takes the rest of the string as its value, so "x=" gives an
				// empty value.
				key = paramsString.substring(0, paramsString.indexOf("="));
				value = paramsString.substring(paramsString.indexOf("=") + 1,
						paramsString.length());
				paramsString = "";
			}
		
			hash.put(key, value);
		}
		return hash;
	}
}
