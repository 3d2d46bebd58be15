/*
 * Builds the dialog where the user types a message before sharing a screenshot: a title, an
 * eight-line text box and OK and cancel buttons inside a BasicDialogView. The constructor runs
 * build, which creates every view and then calls setSize to rescale text sizes, heights and
 * margins from the dialog's dimensions. SocialShareChoiceView sets the platform through
 * Main.controller before it shows this layout, and setChoicePlatForm stores it. That platform
 * decides which controller share listener the OK button forwards to. Cancel goes straight to the
 * controller's close listener.
 */
package jalsanor.hamastars.ebook.SocialShare;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BasicDialogView;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class InputSharedMessageLayout extends FrameLayout {
    private BasicDialogView dialogView=null;
    private BlackTextButton okButton=null;
    private BlackTextButton cancelBtn=null;
    private TextView shareMessageTextView=null;
    public CustomEditText shareMessageEditView=null;
    String DEV="InputSharedMessageLayout";
    /**
     * Base text size in sp and base edit-box height; setSize multiplies the first by the width
     * ratio and the second by the height ratio, so ratios of 1.5 give 30 and 450.
     */
    private float textViewSize=20;
    private int shareMessageEditHeight=300;
    private PlatForm platForm;
    public static enum PlatForm{
        FaceBook,
        Email;
    }
    private View.OnClickListener okButtonClick=new View.OnClickListener(){
                public void onClick(View view){
                    // Only FaceBook is tested, so a platForm still null because setChoicePlatForm
                    // never ran falls into the Email branch.
                    if(platForm == PlatForm.FaceBook){
                        // Forwards to the controller's shared listener and passes okButton as the
                        // clicked view.
                        Main.controller.clickFunction.shareScreenshotViaFacebookButtonListener.onClick(okButton);
                    }else{
                        Main.controller.clickFunction.shareScreenshotViaEmailButtonListener.onClick(okButton);
                    }
                }
            };
    
    private Context context;
	public InputSharedMessageLayout(Context context){
		super(context);
		this.context=context;
		build();
	}
	public void build(){
        // Clears earlier children, so calling build again rebuilds the dialog instead of stacking
        // a second copy.
        removeAllViews();

        int buttonWidth=100;

        dialogView=new BasicDialogView(context);
        dialogView.setTitle(Utility.getString("communityShare", "社群分享"));
        FrameLayout.LayoutParams frameLayoutParams=new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        addView(dialogView,frameLayoutParams);

        LinearLayout contentLayout=new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams contentLayoutparams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        dialogView.getContent().addView(contentLayout,contentLayoutparams);

        //Title
        shareMessageTextView=new TextView(context);
        shareMessageTextView.setText(Utility.getString("shareYourOpinion", "分享你的看法"));
        shareMessageTextView.setTextColor(Color.BLACK);
        shareMessageTextView.setTextSize(textViewSize);

        LinearLayout.LayoutParams textViewLayoutParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.gravity=Gravity.LEFT;
        contentLayout.addView(shareMessageTextView,textViewLayoutParams);

        shareMessageEditView=new CustomEditText(context);
        shareMessageEditView.setGravity(2);
        shareMessageEditView.setLines(8);


        // Initial height uses the DPI ratio only; setSize later replaces these params with a
        // height based on the dialog's own ratio.
        LinearLayout.LayoutParams editTextLayoutParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)(shareMessageEditHeight*CheckDeviceLayout.scaledRatioByDpi()));
        contentLayout.addView(shareMessageEditView,editTextLayoutParams);

        LinearLayout buttonLayout=new LinearLayout(context);

        LinearLayout.LayoutParams buttonLayoutParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        contentLayout.addView(buttonLayout,buttonLayoutParams);

        okButton=new BlackTextButton(context,Utility.getString("okMsg", "確定"));
        okButton.setParentSize(1,1);
        okButton.setParentBoundedSize(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        okButton.setButtonWidth(buttonWidth);
        buttonLayout.addView(okButton);

        cancelBtn=new BlackTextButton(context,Utility.getString("cancelMsg", "取消"));
        cancelBtn.setParentSize(1,1);
        cancelBtn.setParentBoundedSize(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        cancelBtn.setButtonWidth(buttonWidth);
        buttonLayout.addView(cancelBtn);

        dialogView.calculateNonScaledSize();

        // The buttons' parent size becomes the dialog's size only after calculateNonScaledSize has
        // run, because getDialogWidth and getDialogHeight are read after it; the earlier 1 by 1
        // value holds just while the buttons are created.
        okButton.setParentSize(dialogView.getDialogWidth(),dialogView.getDialogHeight());
        cancelBtn.setParentSize(dialogView.getDialogWidth(),dialogView.getDialogHeight());

        // Must follow the parent-size update, since setSize calls each button's setSize and scales
        // from the dialog dimensions.
        setSize();

        okButton.setOnClickListener(okButtonClick);
        cancelBtn.setOnClickListener(Main.controller.clickFunction.closeInputSharedMessageWindowButtonListener);

	}
	public void setSize(){
        // Index 0 scales text sizes and index 1 scales heights and margins.
        float scaledRatio[]=CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(),dialogView.getDialogHeight(),-1,-1);
		// The product is truncated to int, so 20 * 1.33 gives 26; TextView.setTextSize reads the
		// value as sp.
		shareMessageEditView.setTextSize((int)(textViewSize * scaledRatio[0]));

		LinearLayout.LayoutParams editTextparams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)(shareMessageEditHeight * scaledRatio[1]));
		shareMessageEditView.setLayoutParams(editTextparams);

		LinearLayout.LayoutParams textViewLayoutParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		textViewLayoutParams.gravity=Gravity.LEFT;
		textViewLayoutParams.bottomMargin=(int)(10*scaledRatio[1]);
		shareMessageTextView.setTextSize((int)(textViewSize * scaledRatio[0]));
		shareMessageTextView.setLayoutParams(textViewLayoutParams);

        // The cast holds because the buttons were added to a LinearLayout, which gives them
        // LinearLayout.LayoutParams; setSize therefore needs build to have run first.
        LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)okButton.getLayoutParams();
        layoutParams.topMargin=(int)(10*scaledRatio[1]);

        okButton.setLayoutParams(layoutParams);
        okButton.setSize();
        layoutParams=(LinearLayout.LayoutParams)cancelBtn.getLayoutParams();
        layoutParams.topMargin=(int)(10*scaledRatio[1]);
        cancelBtn.setLayoutParams(layoutParams);
        cancelBtn.setSize();

        dialogView.setSize();
	}

    public void setChoicePlatForm(PlatForm platForm){
        this.platForm = platForm;
    }

}
