/*
 * Builds a confirmation dialog that sits in front of the instant-exam flow: a titled
 * BasicDialogView that holds an asset image and a start button. build runs from the constructor
 * and creates every child view. setSize then rescales the image against the dialog's measured
 * size. Pressing the button hides this view and asks the teaching-cloud controller to show the
 * lesson answer view. show makes the view visible again and raises it above its siblings.
 */
package jalsanor.hamastars.ebook.TeachingCloud.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BasicDialogView;
import jalsanor.hamastars.ebook.view.BlackTextButton;

public class StartAnswerConfirmView extends RelativeLayout {
	private Context context=null;
	/**
	 * DPI-based factor, used only for the image's first layout size in build; setSize later
	 * overwrites that size using a dialog-based factor.
	 */
	float scaledRatio=1.0f;
	/**
	 * Natural pixel size of the asset bitmap, kept so that each setSize scales from the original
	 * size and not from an earlier scaled result.
	 */
	private int originalConfirmImageWidth=0,originalConfirmImageHeight=0;
	//view------------------
	private BasicDialogView dialogView=null;
	private BlackTextButton confirmButton=null;
	private RelativeLayout confirmImage=null;
	//----------------------
	
	public StartAnswerConfirmView(Context context) {
		super(context);
		
		this.context=context;		
		scaledRatio=CheckDeviceLayout.scaledRatioByDpi();
		
		// build needs context and scaledRatio, so both are assigned before this call.
		build();
	}
	
	public void build()
	{
		RelativeLayout.LayoutParams relativeLayoutParams=null;
		LinearLayout contentLayout=null;
		FrameLayout.LayoutParams contextLayoutparams=null;
		LinearLayout.LayoutParams linearLayoutParams=null;
		
		// Clears earlier children so that build can run again without stacking duplicate dialogs;
		// each call also reloads the bitmap.
		removeAllViews();
		
		//dialogview
		dialogView=new BasicDialogView(context);
		dialogView.setTitle(Utility.getString("instantExam", "即時測驗"));		
		relativeLayoutParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(dialogView,relativeLayoutParams);
		
		contentLayout=new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setGravity(Gravity.CENTER);
		contextLayoutparams=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
		// The vertical, centered layout goes inside the dialog's content container, so the image
		// is stacked above the button.
		dialogView.getContent().addView(contentLayout,contextLayoutparams);
		
		//--------image-----------------
		confirmImage=new RelativeLayout(context);
		Bitmap confirmBitmap=LoadAssetsImage.loadBitmap("teachingCloud"+File.separator+"startAnswerConfirmImage.png");
		originalConfirmImageWidth=confirmBitmap.getWidth();
		originalConfirmImageHeight=confirmBitmap.getHeight();
		confirmImage.setBackgroundDrawable(new BitmapDrawable(confirmBitmap));
		// Initial size is the bitmap size times the DPI ratio: a 400x300 image with ratio 1.5 gets
		// 600x450.
		contentLayout.addView(confirmImage,new LinearLayout.LayoutParams((int)(originalConfirmImageWidth*scaledRatio), (int)(originalConfirmImageHeight*scaledRatio)));
		//-------------------------------
		
		//----startAnswerButton---------
		confirmButton=new BlackTextButton(context,Utility.getString("startExam", "開始作答"));
		// Placeholder parent size until the dialog is measured; it is replaced from the dialog's
		// real size further down.
		confirmButton.setParentSize(1, 1);
		confirmButton.setParentBoundedSize(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);		
		confirmButton.setButtonWidth(LayoutParams.MATCH_PARENT);		
		linearLayoutParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
		linearLayoutParams.gravity=Gravity.CENTER_HORIZONTAL;		
		contentLayout.addView(confirmButton,linearLayoutParams);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// Hides itself first, so the answer view shown next is not covered by this dialog.
				StartAnswerConfirmView.this.setVisibility(View.GONE);
				Main.controller.teachingCloudController.showLessonAnswerView();
			}
		});
		
		// Must run before getDialogWidth/getDialogHeight are read, or the button would be given
		// sizes from an unmeasured dialog.
		dialogView.calculateNonScaledSize();
		confirmButton.setParentSize(dialogView.getDialogWidth(),dialogView.getDialogHeight());
		//----------------------------
		
		setSize();
	}
	
	public void setSize()
	{
		// Only element 1 of the returned vector is applied to both width and height, which keeps
		// the image's aspect ratio.
		float[] scaledVector=CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(), dialogView.getDialogHeight(), -1.0f, -1.0f);
		confirmImage.getLayoutParams().width=(int)(originalConfirmImageWidth*scaledVector[1]);
		confirmImage.getLayoutParams().height=(int)(originalConfirmImageHeight*scaledVector[1]);
		
		// The button is resized before the dialog, which then lays itself out around the resized
		// content.
		confirmButton.setSize();
		
		dialogView.setSize();		
	}
	
	public void show()
	{
		setVisibility(View.VISIBLE);
		bringToFront();
	}
}
