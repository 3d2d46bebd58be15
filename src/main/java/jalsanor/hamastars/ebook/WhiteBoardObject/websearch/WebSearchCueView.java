/*
 * Shows a web search's key as a button placed by margins that scale with a given size. The
 * attribute map must be set before initial, which reads its "SearchKey" entry. reSetText copies
 * that entry onto the button again after it changes.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.websearch;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.view.BlackTextButton;

public class WebSearchCueView extends RelativeLayout implements ScaleAbleObject {
    final String DEV = "WebSearchCueView";
    private Context context = null;
    private BlackTextButton nameButton = null;
    private LinearLayout.LayoutParams thisParams;
    private double scaleX, scaleY;

    protected HashMap<String, Object> attributeDictionary;

    public WebSearchCueView(Context context) {
        super(context);
        this.context = context;
    }

    public void setAttributeDictionary(HashMap<String, Object> dic) {
        attributeDictionary = dic;
    }

    public void initial(int parentWidth, int parentHeight) {
        nameButton = new BlackTextButton(context, attributeDictionary.get("SearchKey").toString());
        addView(nameButton);
    }

    public void setParams(LinearLayout.LayoutParams thisParams) {
        this.thisParams = thisParams;
    }

    @Override
    public void reScaling(int width, int height) {
        // Margins are fractions of the passed size, e.g. scaleX 0.25 and width 800 give a
        // 200-pixel left margin; setParams must come first because the margins are written into
        // those params.
        thisParams.leftMargin = (int) (scaleX * width);
        thisParams.topMargin = (int) (scaleY * height);
    }

    public void reSetText() {
        nameButton.setText(attributeDictionary.get("SearchKey").toString());
    }
}
