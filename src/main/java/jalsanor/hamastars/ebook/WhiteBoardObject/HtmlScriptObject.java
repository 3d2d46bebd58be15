/*
 * Shows an HTML snippet from the book in a WebView placed at a fractional position on the page.
 * Callers store the dictionary and call intital with the parent size, then one of three parseXml
 * overloads, each ending in setWebView: the first reads bounds and markup from the dictionary, the
 * second takes explicit bounds scaled by the dictionary's design size, and the third takes
 * ready-made layout params. On tablets an embedded YouTube frame is loaded straight from its src
 * URL; otherwise the markup is loaded against the book's target directory. Links clicked in the
 * page go through loadurl, and when progressDialogEnable is set a spinner is shown and hidden
 * through handler messages 0 and 1.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class HtmlScriptObject extends RelativeLayout implements ScaleAbleObject, ReleaseAbleObject, WhiteboardObject {
    protected HashMap<String, Object> attributeDictionary;
    public int parentWidth = 0, parentHeight = 0;
    private double scaleX;
    private double scaleY;
    private double scaleW;
    private double scaleH;

    private String htmlDocument;

    public RelativeLayout.LayoutParams layoutParams;

    private Button CloseButton;

    Context context;

    String DEV = "HtmlScriptObject";

    /**
     * Added to the location in design units by the one-argument parseXml before dividing; setOutXY
     * must be called before that parseXml to have any effect.
     */
    double outX = 0.0, outY = 0.0;

    /**
     * Gates creation of the handler and dialog and every message sent to them, so handler and pd
     * are used only while this is true.
     */
    private boolean progressDialogEnable = false;

    ProgressDialog pd;
    Handler handler;

    WebView webview;

    public HtmlScriptObject(Context context) {
        super(context);
        this.context = context;
        setBackgroundColor(Color.TRANSPARENT);
        setBackgroundResource(0);
    }

    public void setAttributeDictionary(HashMap<String, Object> dic) {
        attributeDictionary = dic;
    }

    public void intital(int parentW, int parentH) {
        // The handler must exist before setWebView installs the progress callback that sends to
        // it.
        if (progressDialogEnable) {
            initialHandler();
        }
        parentWidth = parentW;
        parentHeight = parentH;
    }

    public void parseXml() {

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (Config.useSAXPaser) {
            // Example: Location.X 100 plus outX 20 over InitialTargetSize.Width 1200 gives 0.1, so
            // a parent width of 1920 gives a left margin of 192.
            this.scaleX = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) + this.outX) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            this.scaleY = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) + this.outY) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
            this.scaleW = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            this.scaleH = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
            htmlDocument = attributeDictionary.get("htmlDocument").toString();
        }

        layoutParams.leftMargin = (int) (parentWidth * scaleX);
        layoutParams.topMargin = (int) (parentHeight * scaleY);
        layoutParams.width = (int) ((parentWidth * scaleW));
        layoutParams.height = (int) ((parentHeight * scaleH));
        setWebView();
    }

    /**
     * Bounds here are already in design units and outX/outY are not added; only the design page
     * size comes from the dictionary.
     */
    public void parseXml(double TextWidth, double TextHeight, double TextX, double TextY, String Text) {

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (Config.useSAXPaser) {
            this.scaleX = (TextX) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            this.scaleY = (TextY) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
            this.scaleW = (TextWidth) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            this.scaleH = (TextHeight) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
            htmlDocument = Text;
        }

        layoutParams.leftMargin = (int) (parentWidth * scaleX);
        layoutParams.topMargin = (int) (parentHeight * scaleY);
        layoutParams.width = (int) ((parentWidth * scaleW));
        layoutParams.height = (int) ((parentHeight * scaleH));
        setWebView();
    }

    /**
     * Uses the caller's params object as is and leaves the scale fields alone, so a later
     * reScaling uses whatever fractions they already held.
     */
    public void parseXml(RelativeLayout.LayoutParams layoutParams, String Text) {
        this.layoutParams = layoutParams;
        htmlDocument = Text;
        setWebView();
    }

    public void setWebView() {
        String functionName = "setWebView";

        String UtubeUrl = "";
        webview = new WebView(context);
        webview.setBackgroundColor(Color.TRANSPARENT);
        // Tablets render in software by default; the YouTube branch below switches to a hardware
        // layer.
        if (Config.platForm == GlobalSetting.PlatForm.Tablet)
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        if (htmlDocument.contains("www.youtube.com") && Config.platForm == GlobalSetting.PlatForm.Tablet) {
            String str = htmlDocument;
            // The allowfullscreen attribute is removed before the src attribute is extracted.
            str = str.replace("allowfullscreen", "");
            try {
                UtubeUrl = DecodeUtobeUrl(str);
                DebugMessage.informationLog(DEV, functionName, "Url = " + UtubeUrl);
            } catch (Exception e) {
                e.printStackTrace();
                // A null URL, like the null DecodeUtobeUrl returns when there is no "src=", makes
                // the load below fall back to loading the markup itself.
                UtubeUrl = null;
                DebugMessage.informationLog(DEV, functionName, "Error = " + e.toString());
            }
            webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setSupportZoom(true);
        webview.setClickable(true);
        if (htmlDocument.contains("www.youtube.com") && UtubeUrl != null && Config.platForm == GlobalSetting.PlatForm.Tablet) {
            // The extracted src is loaded directly with an autoplay query parameter appended.
            webview.loadUrl(UtubeUrl + "?autoplay=1");
        } else {
            webview.loadDataWithBaseURL("file://" + Config.getTargetDirectoryPath(), htmlDocument, "text/html", "utf-8", null);
        }
        DebugMessage.informationLog(DEV,functionName,"file://" + Config.getTargetDirectoryPath());
        // Added with layoutParams, the same object reScaling later mutates.
        this.addView(webview, layoutParams);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String functionName = "setWebView.setWebViewClient";
                loadurl(view, url);
                DebugMessage.informationLog(DEV, functionName, "url=" + url);
                return true;
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress reaching 100 sends message 1, which hides the spinner that loadurl's
                // message 0 showed.
                if (progress == 100 && progressDialogEnable) {
                    handler.sendEmptyMessage(1);
                }
                super.onProgressChanged(view, progress);
            }
        });

        if (progressDialogEnable) {
            pd = new ProgressDialog(context);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage(Utility.getString("loadingpleasewait", "載入中，請稍候！"));
        }
    }


    /**
     * On tablets with YouTube content, reloads the decoded src URL without the autoplay parameter
     * that setWebView added.
     */
    public View.OnClickListener CloseView = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String functionName = "CloseView";

            String UtubeUrl = "";
            if (htmlDocument.contains("www.youtube.com") && Config.platForm == GlobalSetting.PlatForm.Tablet) {
                UtubeUrl = htmlDocument.replace("allowfullscreen", "");
                try {
                    UtubeUrl = DecodeUtobeUrl(UtubeUrl);
                    DebugMessage.informationLog(DEV, functionName, "Url = " + UtubeUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugMessage.informationLog(DEV, functionName, "Error");
                }
                webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            webview.loadUrl(UtubeUrl);
        }
    };

    public String DecodeUtobeUrl(String string) throws SAXException, ParserConfigurationException, IOException {
        String functionName = "DecodeUtobeUrl";
        String Url = null;
        DebugMessage.informationLog(DEV, functionName, "1 string=" + string);
        if (string.contains("src=")) {
            String str = string.substring(string.indexOf("src=\"") + 5, string.length());
            DebugMessage.informationLog(DEV, functionName, "2 str=" + str);
            str = str.substring(0, str.indexOf("\""));
            DebugMessage.informationLog(DEV, functionName, "str=" + str);
            Url = str;
        }
        return Url;
    }

    public void loadurl(final WebView view, final String url) {
        // The worker thread only sends message 0; the load itself is posted back to the WebView's
        // UI thread.
        new Thread() {
            public void run() {
                if (progressDialogEnable) {
                    handler.sendEmptyMessage(0);
                }
                // WebView methods are taken on the UI thread only.
                view.post(new Runnable() {
                    public void run() {
                        view.loadUrl(url);
                    }
                });
            }
        }.start();
    }


    public void initialHandler() {
        // A Handler built with no Looper argument binds to the calling thread's looper, so intital
        // must run on a thread that has one, normally the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!Thread.currentThread().isInterrupted()) {
                    switch (msg.what) {
                        case 0:
                            pd.show();
                            break;
                        case 1:
                            // hide rather than dismiss keeps the dialog reusable for the next link
                            // load; release dismisses it.
                            pd.hide();
                            break;
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public void release() {
        // The null checks, and clearing the fields afterwards, let release be called more than
        // once.
        if (webview != null) {
            webview.stopLoading();
            webview.removeAllViews();
            webview = null;
        }

        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    }

    @Override
    public void reScaling(int width, int height) {
        // Example: width 1600 with scaleX 0.1 gives a left margin of 160; the params are changed
        // in place.
        layoutParams.leftMargin = (int) (width * scaleX);
        layoutParams.topMargin = (int) (height * scaleY);
        layoutParams.width = (int) ((width * scaleW));
        layoutParams.height = (int) ((height * scaleH));
    }

    public void setOutXY(double outX, double outY) {
        this.outX = outX;
        this.outY = outY;
    }

    @Override
    public String getIdentifier() {
        // Requires an Identifier key; the value is read from the dictionary on each call.
        return attributeDictionary.get("Identifier").toString();

    }

    @Override

    public int getLayerIndex() {
        // Defaults to 0 when LayerIndex is absent; a non-numeric value throws
        // NumberFormatException.
        return attributeDictionary.containsKey("LayerIndex") ? Integer.parseInt(attributeDictionary.get("LayerIndex").toString()) : 0;
    }
}
