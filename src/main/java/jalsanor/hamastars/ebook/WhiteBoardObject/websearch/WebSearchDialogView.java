/*
 * Runs the keyword search dialog: an edit box above YouTube, Google, Wiki and cancel buttons,
 * inside a BasicDialogView pinned to the top centre. Each search button hides the keyboard, builds
 * a search URL from the typed text with Uri.encode, closes the dialog and opens the URL in
 * SyncWebviewActivity. show empties the box and closes the controller's rename dialog, so only one
 * of the two dialogs is up at a time. The page and point set through setPage and setLocation are
 * used by addWebSearchObject, which adds a web search to that page's image section at that point.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.websearch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BasicDialogView;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class WebSearchDialogView extends RelativeLayout
{

    private Context             context;

    private BasicDialogView     dialogView = null;

    /**
     * Public, so other code can read or change the typed keyword directly.
     */
    public CustomEditText       editText;

    private BlackTextButton     youtubeBtn = null;
    private BlackTextButton     wikiBtn = null;
    private BlackTextButton     googleBtn = null;
    private BlackTextButton     cancelBtn = null;

    /**
     * Reference text size; setSize multiplies it by the first entry of the ratio array.
     */
    private float               originalTextSize = 20.0f;
    /**
     * Reference edit-box height before scaling; build scales it by screen density, setSize by the
     * dialog's size.
     */
    private int                 originalEditTextHeight = 50;

    private WebSearchObject     webSearchObject = null;

    /**
     * Set by setLocation and setPage, these stay 0 until set and are read only by
     * addWebSearchObject.
     */
    private int                 locX, locY, page;

    String                      DEV = "WebSearchDialogView";

    protected HashMap<String, Object> attributeDictionary;

    public WebSearchDialogView(Context context)
    {
        super(context);
        this.context = context;

        build();
    }

    public void setAttributeDictionary(HashMap<String, Object> dic) {
        attributeDictionary = dic;
    }

    private void build()
    {
        DebugMessage.functionLog(DEV, "build");
        int buttonWidth = 70;

        // intial dialog
        removeAllViews();
        dialogView = new BasicDialogView(context);
        dialogView.setTitle(Utility.getString("searchKeyword", "關鍵字搜尋"));
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dialogView.setDialogGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        addView(dialogView, relativeLayoutParams);

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams contextLayoutparams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dialogView.getContent().addView(contentLayout, contextLayoutparams);

        editText = new CustomEditText(context);
        editText.setMaxLines(1);
        editText.setTextSize(originalTextSize);
        // The first pass sizes the box by screen density; a density ratio of 2.0 gives a 100-pixel
        // height and a 10-pixel bottom margin.
        LinearLayout.LayoutParams editTextparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (originalEditTextHeight * CheckDeviceLayout.scaledRatioByDpi()));
        editTextparams.bottomMargin = (int) (5.f * CheckDeviceLayout.scaledRatioByDpi());
        contentLayout.addView(editText, editTextparams);

        LinearLayout buttonLayout = new LinearLayout(context);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentLayout.addView(buttonLayout, buttonLayoutParams);

        youtubeBtn = new BlackTextButton(context, "Youtube");
        youtubeBtn.setParentSize(1, 1);
        youtubeBtn.setParentBoundedSize(-1, -1);
        youtubeBtn.setButtonWidth(buttonWidth);
        buttonLayout.addView(youtubeBtn);
        googleBtn = new BlackTextButton(context, "Google");
        googleBtn.setParentSize(1, 1);
        googleBtn.setParentBoundedSize(-1, -1);
        googleBtn.setButtonWidth(buttonWidth);
        buttonLayout.addView(googleBtn);
        wikiBtn = new BlackTextButton(context, "Wiki");
        wikiBtn.setParentSize(1, 1);
        wikiBtn.setParentBoundedSize(-1, -1);
        wikiBtn.setButtonWidth(buttonWidth);
        buttonLayout.addView(wikiBtn);
        cancelBtn = new BlackTextButton(context, Utility.getString("cancelMsg", "取消"));
        cancelBtn.setParentSize(1, 1);
        cancelBtn.setParentBoundedSize(-1, -1);
        cancelBtn.setButtonWidth(buttonWidth);
        buttonLayout.addView(cancelBtn);

        // Buttons keep a placeholder 1x1 parent size until calculateNonScaledSize has produced the
        // dialog's width and height; setSize then sizes every child from those values, so it must
        // come after.
        dialogView.calculateNonScaledSize();
        youtubeBtn.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
        googleBtn.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
        wikiBtn.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
        cancelBtn.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
        setSize();

        // add button event
        googleBtn.setOnClickListener(googleBtnListener);
        wikiBtn.setOnClickListener(wikiBtnListener);
        youtubeBtn.setOnClickListener(youtubeBtnListener);
        cancelBtn.setOnClickListener(cancelBtnListener);
    }

    public void show()
    {
        // Each opening starts with an empty keyword, so an earlier search is not shown again.
        editText.setText("");
        setVisibility(View.VISIBLE);
        // Closes the rename dialog through the controller, so the controller's
        // webSearchChangeKeyDialogView must exist when this runs.
        Main.controller.webSearchChangeKeyDialogView.close();

        bringToFront();
    }

    public void setSize()
    {
        // One ratio array drives both axes: entry 0 of 0.5 and entry 1 of 0.8 give text size 10,
        // height 40 and bottom margin 4.
        float[] scaledRatio = CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(), dialogView.getDialogHeight(), -1, -1);
        LinearLayout.LayoutParams editTextparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (originalEditTextHeight * scaledRatio[1]));
        editTextparams.bottomMargin = (int) (5.f * scaledRatio[1]);
        editText.setLayoutParams(editTextparams);
        editText.setTextSize(originalTextSize * scaledRatio[0]);
        youtubeBtn.setSize();
        googleBtn.setSize();
        wikiBtn.setSize();
        cancelBtn.setSize();

        dialogView.setSize();
    }

    public void close()
    {
        setVisibility(View.GONE);
        // Besides hiding the view, this clears the object held by
        // Main.controller.webSearchDialogView, so getWebSearchObject on it returns null after any
        // button closes the dialog.
        Main.controller.webSearchDialogView.setWebSearchObject(null);
    }

    private void openUrl(String url)
    {
        // The bundle tells SyncWebviewActivity the request is for a new WebSearchObject and
        // carries the address under the NAVIGATETO key; the context must be able to start an
        // activity.
        Intent intent = new Intent();
        intent.setClass(context, SyncWebviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("object", "WebSearchObject");
        bundle.putString("action", "new");
        bundle.putString("NAVIGATETO", url);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public void addWebSearchObject(String searchKey, String searchUrl)
    {
        // Uses the page and point stored through setPage and setLocation, so both should be set
        // before this call; the key and URL are passed on unchanged.
        Utility.getImageSectionFromPage(page).addWebSearch(locX, locY, searchKey, searchUrl);
    }

    public void setWebSearchObject( WebSearchObject webSearchObject)
    {
        this.webSearchObject = webSearchObject;
    }

    public WebSearchObject getWebSearchObject()
    {
        return webSearchObject;
    }

    public void setLocation(int x, int y)
    {
        locX = x;
        locY = y;
    }

    public void setPage(int page)
    {
        this.page = page;
    }

    //////////////////////////////////////////
    // event handler
    //////////////////////////////////////////

    public View.OnClickListener         googleBtnListener               = new View.OnClickListener()
                                                                        {
                                                                            public void onClick(View v)
                                                                            {
                                                                                String Url;
                                                                                Utility.hideKeyboard(context);
                                                                                // An empty box falls back to a fixed query; other
                                                                                // text is percent-encoded, so "solar system" becomes
                                                                                // q=solar%20system.
                                                                                if (editText.getText().toString().equals(""))
                                                                                    Url = "https://www.google.com.tw/search?hl=zh-TW&q=www.ebook-publisher.example";
                                                                                else
                                                                                    Url = "https://www.google.com.tw/search?hl=zh-TW&q=" + Uri.encode(editText.getText().toString());

                                                                                // close runs before openUrl, so the dialog is hidden
                                                                                // and the controller's object is cleared before the
                                                                                // web view activity starts.
                                                                                close();
                                                                                openUrl(Url);
                                                                            }
                                                                        };

    public View.OnClickListener         wikiBtnListener                 = new View.OnClickListener()
                                                                        {
                                                                            public void onClick(View v)
                                                                            {
                                                                                Utility.hideKeyboard(context);
                                                                                String URL;
                                                                                // Wiki has no empty-text fallback: the encoded text
                                                                                // is appended as the article name, so an empty box
                                                                                // yields the bare article path.
                                                                                URL = "http://zh.wikipedia.org/wiki/"
                                                                                        + Uri.encode(editText.getText().toString());

                                                                                close();
                                                                                openUrl(URL);
                                                                            }
                                                                        };

    public View.OnClickListener         youtubeBtnListener              = new View.OnClickListener()
                                                                        {
                                                                            public void onClick(View v)
                                                                            {
                                                                                String Url;
                                                                                Utility.hideKeyboard(context);
                                                                                // As with Google, an empty box uses a fixed query
                                                                                // and any other text is percent-encoded into
                                                                                // search_query.
                                                                                if (editText.getText().toString().equals(""))
                                                                                    Url = "https://www.youtube.com/results?search_query=ExamplePublisher";
                                                                                else
                                                                                    Url = "https://www.youtube.com/results?search_query=" + Uri.encode(editText.getText().toString());

                                                                                close();
                                                                                openUrl(Url);
                                                                            }
                                                                        };

    public View.OnClickListener         cancelBtnListener               = new View.OnClickListener()
                                                                        {
                                                                            public void onClick(View v)
                                                                            {
                                                                                // Cancel opens nothing, but close still clears the
                                                                                // controller's held object.
                                                                                Utility.hideKeyboard(context);
                                                                                close();
                                                                            }
                                                                        };
}
