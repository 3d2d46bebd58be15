/*
 * Shows the share dialog's first step: a vertical column of Facebook, Line, Email and cancel
 * buttons inside a BasicDialogView. Facebook and Email share one listener that hides this view,
 * shows the controller's InputSharedMessageLayout and records which platform was picked, so a
 * message is typed before sharing. Line calls the controller's Line share listener directly, with
 * no message step. Cancel uses the same close listener as the message dialog. The constructor runs
 * build, which ends with setSize once the buttons know the dialog's size.
 */
package jalsanor.hamastars.ebook.SocialShare;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BasicDialogView;
import jalsanor.hamastars.ebook.view.BlackTextButton;

public class SocialShareChoiceView extends RelativeLayout {
    private BasicDialogView dialogView=null;
    private BlackTextButton facebookBtn=null;
    private BlackTextButton lineBtn=null;
    private BlackTextButton emailBtn=null;
    private BlackTextButton cancelBtn=null;

    
    /**
     * Reaches both views through Main.controller rather than this instance, so the controller must
     * already hold them when a button is clicked.
     */
    private View.OnClickListener showInputSharedMessageLayoutListener=new View.OnClickListener(){
        public void onClick(View view){
            Main.controller.socialShareChoiceView.setVisibility(View.GONE);
            Main.controller.inputSharedMessageLayout.setVisibility(View.VISIBLE);
            // Picks the platform by the clicked view's identity: only facebookBtn maps to
            // FaceBook, and any other view given this listener, here emailBtn, maps to Email.
            if(view.equals(facebookBtn)){
                Main.controller.inputSharedMessageLayout.setChoicePlatForm(InputSharedMessageLayout.PlatForm.FaceBook);
            }else{
                Main.controller.inputSharedMessageLayout.setChoicePlatForm(InputSharedMessageLayout.PlatForm.Email);
            }
        }
    };
    
    private Context context;
	public SocialShareChoiceView(Context context){
		super(context);
		this.context=context;
		build();
	}
	public void build(){
        // Clears earlier children, so build can be rerun without duplicating the dialog.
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

        LinearLayout buttonLayout=new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams buttonLayoutParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        contentLayout.addView(buttonLayout,buttonLayoutParams);
        
        facebookBtn=new BlackTextButton(context,Utility.getString("facebook", "Facebook"));
        // This 1 by 1 parent size is overwritten with the dialog size once calculateNonScaledSize
        // has run below.
        facebookBtn.setParentSize(1,1);
        facebookBtn.setParentBoundedSize(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        facebookBtn.setButtonWidth(buttonWidth);
        buttonLayout.addView(facebookBtn);
         
        // The Line label is fixed text and is not looked up through Utility.getString like the
        // other labels.
        lineBtn=new BlackTextButton(context,"Line");
        lineBtn.setParentSize(1,1);
        lineBtn.setParentBoundedSize(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        lineBtn.setButtonWidth(buttonWidth);
        buttonLayout.addView(lineBtn);
         
        emailBtn=new BlackTextButton(context,Utility.getString("email", "Email"));
        emailBtn.setParentSize(1,1);
        emailBtn.setParentBoundedSize(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        emailBtn.setButtonWidth(buttonWidth);
        buttonLayout.addView(emailBtn);

        cancelBtn=new BlackTextButton(context,Utility.getString("cancelMsg", "取消"));
        cancelBtn.setParentSize(1,1);
        cancelBtn.setParentBoundedSize(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        cancelBtn.setButtonWidth(buttonWidth);
        buttonLayout.addView(cancelBtn);

        // Runs after all four buttons are in place, and the getDialogWidth and getDialogHeight
        // values handed to the buttons next are read after it.
        dialogView.calculateNonScaledSize();
        
        facebookBtn.setParentSize(dialogView.getDialogWidth(),dialogView.getDialogHeight());
        lineBtn.setParentSize(dialogView.getDialogWidth(),dialogView.getDialogHeight());
        emailBtn.setParentSize(dialogView.getDialogWidth(),dialogView.getDialogHeight());
        cancelBtn.setParentSize(dialogView.getDialogWidth(),dialogView.getDialogHeight());

        setSize();

        emailBtn.setOnClickListener(showInputSharedMessageLayoutListener);
        facebookBtn.setOnClickListener(showInputSharedMessageLayoutListener);
        lineBtn.setOnClickListener(Main.controller.clickFunction.shareScreenshotViaLineButtonListener);
        cancelBtn.setOnClickListener(Main.controller.clickFunction.closeInputSharedMessageWindowButtonListener);
	}
	public void setSize(){
        // Each button gets a 10-pixel top margin as a raw value, unlike InputSharedMessageLayout,
        // which scales its margins; the cast works because the buttons sit in a LinearLayout.
        LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)emailBtn.getLayoutParams();
        layoutParams.topMargin=10;
        emailBtn.setLayoutParams(layoutParams);
        emailBtn.setSize();
        
        layoutParams=(LinearLayout.LayoutParams)cancelBtn.getLayoutParams();
        layoutParams.topMargin=10;
        cancelBtn.setLayoutParams(layoutParams);
        cancelBtn.setSize();

        layoutParams=(LinearLayout.LayoutParams)facebookBtn.getLayoutParams();
        layoutParams.topMargin=10;
        facebookBtn.setLayoutParams(layoutParams);
        facebookBtn.setSize();
        layoutParams=(LinearLayout.LayoutParams)lineBtn.getLayoutParams();
        layoutParams.topMargin=10;
        lineBtn.setLayoutParams(layoutParams);
        lineBtn.setSize();


        dialogView.setSize();
	}
}
