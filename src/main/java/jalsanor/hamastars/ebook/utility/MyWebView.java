/*
 * A WebView that keeps every followed link inside itself and reports each one to a Handler
 * supplied by its owner. The constructor configures the view through setWebView. setHandler must
 * be called before the first link is followed, because the client callback posts to that handler
 * with no null check.
 */
package jalsanor.hamastars.ebook.utility;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import jalsanor.hamastars.ebook.Web.DownLoader;

public class MyWebView extends WebView {
    Context context;
    String DEV = "MyWebView";
    String downloadPath = null;
    String returnUrl = null;

    DownLoader downloader;
    AbsoluteLayout.LayoutParams webviewLayout;

    public Handler handler;

    public MyWebView(Context context) {
        super(context);
        this.context = context;
        setWebView();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void updateURL(String url) {
        String functionName = "updateURL";
        DebugMessage.informationLog(DEV, functionName, "updateURL url=" + url);
        this.loadUrl(url);
    }

    public void setWebView() {
        // The background is fully transparent, so whatever lies behind the view shows through while the
        // page draws.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.setBackgroundColor(Color.TRANSPARENT);

        // Enable javascript
        this.getSettings().setJavaScriptEnabled(true);
        // Loads the link in this same view instead of handing it off, then posts the URL.
        // Returning true tells the WebView the navigation is already handled, so it does not load
        // it a second time.
        this.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String functionName = "setWebView.setWebViewClient.shouldOverrideUrlLoading";
                view.loadUrl(url);
                DebugMessage.informationLog(DEV, functionName, "shouldOverrideUrlLoading url=" + url);
                sendMessage(url);
                return true;
            }
        });

        // The progress callback is left empty, so page progress is not reported anywhere.
        this.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
            }
        });
    }

    /**
     * Wraps the URL in a Message with what 0 under the Bundle key "URL", which the receiving
     * Handler must read back by that key.
     */
    private void sendMessage(String url) {
        String functionName = "sendMessage";
        Message msg = new Message();
        msg.what = 0;
        Bundle data = new Bundle();
        DebugMessage.informationLog(DEV, functionName, "sendMessage url=" + url);
        data.putString("URL", url);

        msg.setData(data);
        handler.sendMessage(msg);
    }

    public void getMessage() {

    }
}
