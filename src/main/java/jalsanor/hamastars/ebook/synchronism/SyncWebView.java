/*
 * Hosts an in-app browser whose navigation, scrolling and closing are mirrored to other devices
 * through Main.controller. NAVIGATETO and SCROLLTO apply the same actions when they arrive from a
 * peer. Outgoing messages go out only while syncEnable is true. Config.browserSyncMessageEnable
 * chooses between dedicated browser-sync messages and application-sync strings prefixed with WEB_.
 * Scroll positions travel as fractions of page size, so screens of different sizes land at the
 * same relative spot.
 */
package jalsanor.hamastars.ebook.synchronism;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class SyncWebView extends RelativeLayout {

    final String DEV = "SyncWebAView";
    LayoutInflater inflater = null;
    Context context;
    LinearLayout baseLayout;
    SyncWebView syncWebView;
    WebView webView;
    Button browser_up, browser_down, browser_back;
    EditText urledittext;
    public boolean syncEnable = true;

    public SyncWebView(Context context) {
        super(context);
        this.context = context;
        syncWebView = this;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Config.isExecutiveYuanV2 picks one of two layouts. Both must provide the button, edit
        // text and WebView ids looked up below, since those views are used without null checks.
        if (Config.isExecutiveYuanV2) {
            baseLayout = (LinearLayout) inflater.inflate(R.layout.syncwebview2, null);
        } else {
            baseLayout = (LinearLayout) inflater.inflate(R.layout.syncwebview, null);
        }
        addView(baseLayout, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        this.setBackgroundColor(Color.WHITE);

        browser_up = (Button) findViewById(R.id.browser_up);
        browser_down = (Button) findViewById(R.id.browser_down);
        browser_back = (Button) findViewById(R.id.browser_back);
        urledittext = (EditText) findViewById(R.id.urledittext);

        webView = (WebView) findViewById(R.id.webView);

        urledittext.setSingleLine(true);


        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString("Mozilla/5.0");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(DEV, "onPageStarted url=" + url);

                urledittext.setText(url);

                if (syncEnable) {
                    if (Config.browserSyncMessageEnable) {
                        Main.controller.sendBrowserSyncMessage(GlobalSetting.ScreenSyncMessage.browserSyncMessageNavigateToURL, url);
                    } else {
                        Main.controller.sendApplicationSyncMessage("WEB_NAVIGATETO:" + url);
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(DEV, "onPageFinished url=" + url);

                urledittext.setText(url);

                if (syncEnable) {
                    if (Config.browserSyncMessageEnable) {
                        Main.controller.sendBrowserSyncMessage(GlobalSetting.ScreenSyncMessage.browserSyncMessageNavigateToURL, url);
                    } else {
                        Main.controller.sendApplicationSyncMessage("WEB_NAVIGATETO:" + url);
                    }
                }
            }

        });


        initialListener();

        // Loading the default page goes through the client above, so it is broadcast to peers
        // while syncEnable is true.
        webView.loadUrl(Config.defaultSyncWebUrl);


        webView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The position is read when the finger lifts. Width is the measured view
                    // width, and height is the content height times the zoom scale.
                    int width = webView.getMeasuredWidth();
                    int height = (int) (webView.getContentHeight() * webView.getScale());
                    int x = webView.getScrollX();
                    int y = webView.getScrollY();

                    Log.d(DEV, "webview height = " + height + ",   width = " + width + " x=" + x + "  y=" + y);

                    if (syncEnable) {
                        // Scroll position is shared as a fraction of the page size
                        double scalex = (double) x / (double) width;
                        // For example, scrollY 600 on a scaled content height of 2400 gives 0.25,
                        // sent as "0.0;0.25" when scrollX is 0.
                        double scaley = (double) y / (double) height;
                        if (Config.browserSyncMessageEnable) {
                            Main.controller.sendBrowserSyncMessage(GlobalSetting.ScreenSyncMessage.browserSyncMessageScrollBrowser, scalex + ";" + scaley);
                        } else {
                            Main.controller.sendApplicationSyncMessage("WEB_SCROLLTO:" + scalex + ";" + scaley);
                        }
                    }
                }
                // Returning false lets the WebView still handle the touch, so scrolling and link
                // taps keep working.
                return false;
            }
        });

    }


    public void reset() {
        webView.loadUrl(Config.defaultSyncWebUrl);
    }

    private void initialListener() {
        // Touches that reach this container itself are consumed, so they do not pass through to
        // views behind the browser panel.
        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        urledittext.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int KeyCode, KeyEvent event) {
                boolean rt = false;
                // Only Enter on key-down is consumed; other keys return false and keep editing the
                // text.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (KeyCode == KeyEvent.KEYCODE_ENTER) {
                        String str = urledittext.getText().toString();

                        if (str.indexOf("http://") != 0 && str.indexOf("https://") != 0) {
                            webView.loadUrl("http://" + urledittext.getText().toString());
                        } else {
                            webView.loadUrl(urledittext.getText().toString());
                        }


                        rt = true;
                    }
                }
                return rt;
            }
        });

        browser_up.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                webView.goBack();
            }
        });
        browser_down.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                webView.goForward();
            }
        });

        browser_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the whole panel locally, then tells peers to close theirs.
                syncWebView.setVisibility(GONE);
                if (syncEnable) {
                    if (Config.browserSyncMessageEnable) {
                        Main.controller.sendBrowserSyncMessage(GlobalSetting.ScreenSyncMessage.browserSyncMessageCloseBrowser, "");
                    } else {
                        Main.controller.sendApplicationSyncMessage("WEB_CLOSEBROWSER");
                    }
                }
            }
        });

    }

    /**
     * When attached to an edit field, any editor action removes focus from the URL box and hides
     * the soft keyboard. It returns true to mark the action handled.
     */
    public TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            urledittext.clearFocus();
            InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(urledittext.getWindowToken(), 0);
            return true;
        }
    };


    /**
     * Applies a peer's navigation. Loading here fires the page callbacks above, which send the URL
     * back out while syncEnable is true.
     */
    public void NAVIGATETO(String url) {
        Log.i(DEV, "url=" + url);
        if (!isNavigableUrl(url)) {
            Log.w(DEV, "NAVIGATETO ignored url=" + url);
            return;
        }
        webView.loadUrl(url);
    }

    /**
     * Accepts the configured default URL exactly as given, and otherwise only the http or https
     * scheme in any letter case. Null, schemeless text such as "example.org", and schemes such as
     * "file" are refused.
     */
    private boolean isNavigableUrl(String url) {
        if (url == null) {
            return false;
        }
        if (url.equals(Config.defaultSyncWebUrl)) {
            return true;
        }
        String scheme = Uri.parse(url).getScheme();
        return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
    }

    /**
     * Turns received fractions back into pixels using this device's own sizes. For example, scaleY
     * 0.25 on a scaled content height of 2000 scrolls to y 500; the int casts truncate toward
     * zero.
     */
    public void SCROLLTO(double scaleX, double scaleY) {

        int height = (int) (webView.getContentHeight() * webView.getScale());
        int width = webView.getMeasuredWidth();
        int scrollX = (int) (((double) width) * scaleX);
        int scrollY = (int) (((double) height) * scaleY);

        Log.i(DEV, "Receive SCROLLTO " + scaleX + "," + scaleY);

        webView.scrollTo(scrollX, scrollY);
    }
}
