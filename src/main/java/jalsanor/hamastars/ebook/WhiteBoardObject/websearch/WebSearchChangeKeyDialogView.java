/*
 * Builds and runs a rename dialog for a WebSearchObject: an edit box above confirm and cancel
 * buttons, inside a BasicDialogView pinned to the top centre. The caller must pass the object in
 * with setWebSearchObject before show. show loads the object's current name, closes the
 * controller's keyword search dialog so only one of the two is up, and raises this view. Confirm
 * writes the edited text back to the object. Both buttons hide the keyboard and set the view GONE
 * rather than removing it.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.websearch;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BasicDialogView;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class WebSearchChangeKeyDialogView extends FrameLayout
{

    /**
     * Tag passed to DebugMessage.functionLog so that build calls can be traced.
     */
    private static final String DEV = "WebSearchChangeKey";
    private Context             context = null;
    private WebSearchObject     webSearchObject = null;

    private BasicDialogView     dialogView = null;

    private CustomEditText      editText = null;

    private BlackTextButton     confirmBtn = null;
    private BlackTextButton     cancelBtn = null;

    /**
     * Unscaled edit-box width; build and setSize multiply it by the second entry of
     * CheckDeviceLayout.scaledRatioOfView, so a ratio of 1.5 gives 300 pixels.
     */
    private int                 editTextWidth = 200;

    public WebSearchChangeKeyDialogView(Context context)
    {
        super(context);

        this.context = context;
        // build runs once here, so every child view exists before setSize, show or a listener can
        // touch it.
        build();
    }

    private void build()
    {
        DebugMessage.functionLog(DEV, "build");
        int buttonWidth = 70;

        // intial dialog
        removeAllViews();
        dialogView = new BasicDialogView(context);
        dialogView.setTitle(Utility.getString("rename", "重新命名"));
        dialogView.setDialogGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(dialogView, relativeLayoutParams);

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams contextLayoutparams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dialogView.getContent().addView(contentLayout, contextLayoutparams);

        editText = new CustomEditText(context);
        editText.setSingleLine(true);
        editText.setMaxLines(1);
        // The first sizing uses 1.0 by 1.0 as the reference size; setSize replaces these params
        // with a width scaled against the dialog's own size.
        LinearLayout.LayoutParams editTextparams = new LinearLayout.LayoutParams((int) (editTextWidth * CheckDeviceLayout.scaledRatioOfView(1.0f, 1.0f, -1, -1)[1]), LayoutParams.WRAP_CONTENT);
        contentLayout.addView(editText, editTextparams);

        LinearLayout buttonLayout = new LinearLayout(context);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentLayout.addView(buttonLayout, buttonLayoutParams);

        confirmBtn = new BlackTextButton(context, Utility.getString("okMsg", "確定"));
        confirmBtn.setParentSize(1, 1);
        confirmBtn.setParentBoundedSize(-1, -1);
        confirmBtn.setButtonWidth(buttonWidth);
        buttonLayout.addView(confirmBtn);
        cancelBtn = new BlackTextButton(context, Utility.getString("cancelMsg", "取消"));
        cancelBtn.setParentSize(1, 1);
        cancelBtn.setParentBoundedSize(-1, -1);
        cancelBtn.setButtonWidth(buttonWidth);
        buttonLayout.addView(cancelBtn);

        // Buttons start with a placeholder 1x1 parent size and get the dialog's width and height
        // only after calculateNonScaledSize has run; setSize comes last so the edit box, buttons
        // and dialog are sized from those values.
        dialogView.calculateNonScaledSize();
        confirmBtn.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
        cancelBtn.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
        setSize();

        // add button event
        confirmBtn.setOnClickListener(confirmBtnListener);
        cancelBtn.setOnClickListener(cancelBtnListener);
    }

    public void setSize()
    {
        // Fresh layout params are built on each call, so the width follows the dialog's current
        // size instead of compounding an earlier scale; width 200 with a ratio of 0.8 gives 160.
        LinearLayout.LayoutParams editTextparams = new LinearLayout.LayoutParams((int) (editTextWidth * CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(), dialogView.getDialogHeight(), -1, -1)[1]), LayoutParams.WRAP_CONTENT);
        editText.setLayoutParams(editTextparams);
        
        confirmBtn.setSize();
        cancelBtn.setSize();
        dialogView.setSize();
    }
    
    public void close()
    {
        // Only hides the view; the edit text and the held object stay, and show refreshes the text
        // on the next open.
        setVisibility(View.GONE);
    }

    public void show()
    {
        setVisibility(View.VISIBLE);
        // setWebSearchObject must have been called with a non-null object first, since the current
        // name is read from it.
        editText.setText(webSearchObject.getName());
        // The two search dialogs are kept mutually exclusive: opening this one closes the keyword
        // search dialog when the controller has one.
        if (Main.controller.webSearchDialogView != null)
            Main.controller.webSearchDialogView.close();
        // Raises this view above its siblings so the dialog is not drawn behind other views in the
        // same parent.
        bringToFront();
    }

    public void setWebSearchObject(WebSearchObject webSearchObject)
    {
        this.webSearchObject = webSearchObject;
    }

    ///////////////////////////////////////////
    // event handler
    ///////////////////////////////////////////

    public View.OnClickListener         confirmBtnListener              = new View.OnClickListener()
                                                                        {
                                                                            public void onClick(View v)
                                                                            {
                                                                                // Whatever text is in the box, an empty string
                                                                                // included, is saved as the object's new name before
                                                                                // the keyboard is hidden and the dialog closes.
                                                                                webSearchObject.setName(editText.getText().toString());
                                                                                Utility.hideKeyboard(context);
                                                                                close();
                                                                            }
                                                                        };

    public View.OnClickListener         cancelBtnListener               = new View.OnClickListener()
                                                                        {
                                                                            public void onClick(View v)
                                                                            {
                                                                                // Discards the edit, so the object keeps its old
                                                                                // name.
                                                                                Utility.hideKeyboard(context);
                                                                                close();
                                                                            }
                                                                        };
}
