/*
 * Builds a save-book dialog with four labelled input fields (book name, author, outline,
 * introduction), three mutually exclusive radio choices, and OK/Cancel buttons, then sizes every
 * child against the screen size. Callers must pass the screen size through setScreenSize before
 * build, because build and setSize both read screenSize. Once build has run, setSize can be called
 * again to rescale, setOKListener attaches the caller's action to OK, and show/hide toggle
 * visibility. callEditDone copies the four field texts into GlobalSetting static fields, so it
 * must also run after build.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class SaveView2  extends RelativeLayout{
	
	private final String TAG = "SaveView2"; 
	private BasicDialogView dialogView = null;
	private LinearLayout contentLayout = null;
	private TextView bookNameTextView = null;
	private TextView authorTextView = null;
	private TextView outlineDetailTextView = null;
	private TextView introductionTextView = null;
	private CustomEditText bookNameEditText = null;
	private CustomEditText authorEditText = null;
	private CustomEditText outlineDetailEditText = null;
	private CustomEditText introductionEditText = null;
	private RadioGroup radioButtonGroup = null;
	public RadioButton saveLocalRadioButton = null;
	public RadioButton localReleaseRadioButton = null;
	public RadioButton uploadRadioButton = null;
	private BlackTextButton okButton = null;
	private BlackTextButton cancelButton = null;
    /**
     * Holds width at index 0 and height at index 1; setScreenSize(int[]) stores the caller's array
     * reference rather than a copy.
     */
    private int[] screenSize;
    /**
     * Index 0 scales text sizes and index 1 scales widths, heights and margins; setSize overwrites
     * it from the dialog and screen dimensions.
     */
    private float[] scaleRatio;
	/**
	 * Base values in unscaled units; setSize multiplies each by scaleRatio before use.
	 */
	private float textSize = 20;
	private int buttonWidth = 70;
	private int editTextWidth = 200;
	private int margin = 5 ;
	private int objectHeight = 30;
	private Context context;
	
	/**
	 * Read from Config once, when the instance is created, so a later change to Config does not
	 * affect this dialog.
	 */
	private boolean uploadEnable = Config.goEzBookPublishToServer;
	
	public SaveView2(Context context) {
		super(context);
		this.context = context;
		// Makes the overlay cover its whole parent so the dialog can be centred inside it.
		this.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
	}
	
	/**
	 * Writes into the existing array only when one was already set; the ratio is then taken
	 * against a 1.0 by 1.0 view.
	 */
	public void setScreenSize(int screenWidth, int screenHeight){
		if(screenSize != null){
			screenSize[0] = screenWidth;
			screenSize[1] = screenHeight;
		}
		scaleRatio = CheckDeviceLayout.scaledRatioOfView(1.0f, 1.0f,
				screenSize[0], screenSize[1]);
	}
	
	/**
	 * Keeps the caller's array reference, so later changes the caller makes to that array are seen
	 * by the next setSize.
	 */
	public void setScreenSize(int[] screenSize){
		this.screenSize = screenSize;
		scaleRatio = CheckDeviceLayout.scaledRatioOfView(1.0f, 1.0f,
				screenSize[0], screenSize[1]);
	}
	
	/**
	 * Constructs the whole view tree once; fields are null until this runs, so setSize,
	 * setOKListener and callEditDone depend on it being called first.
	 */
	public void build(){
		dialogView = new BasicDialogView(context);
		dialogView.setTitle(Utility.getString("saveEBook", "儲存電子書"));
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);	
		dialogView.setDialogGravity(Gravity.CENTER);		
		addView(dialogView,relativeLayoutParams);
		
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);	
		// The four label and field rows, the radio group and the button row are stacked vertically
		// in this layout, in the order they are added below.
		dialogView.getContent().addView(contentLayout,contentLayoutParams);
		
		LinearLayout bookNameLayout = new LinearLayout(context);
		LinearLayout.LayoutParams bookNameLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
		contentLayout.addView(bookNameLayout,bookNameLayoutParams);
		
		bookNameTextView = new TextView(context);
		bookNameTextView.setText(Utility.getString("bookname", "書名")+"：");	
		bookNameTextView.setTextColor(Color.BLACK);
		bookNameLayout.addView(bookNameTextView);
		
		
		bookNameEditText = new CustomEditText(context);
		bookNameEditText.setTextColor(Color.BLACK);
		bookNameLayout.addView(bookNameEditText);
		
		
		LinearLayout authorLayout = new LinearLayout(context);
		LinearLayout.LayoutParams authorLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
		contentLayout.addView(authorLayout,authorLayoutParams);
		
		authorTextView = new TextView(context);
		authorTextView.setText(Utility.getString("author", "作者")+"：");	
		authorTextView.setTextColor(Color.BLACK);
		authorLayout.addView(authorTextView);
		
		
		authorEditText = new CustomEditText(context);
		authorEditText.setTextColor(Color.BLACK);
		authorLayout.addView(authorEditText);
		
		LinearLayout outlineDetailLayout =new LinearLayout(context); 
		LinearLayout.LayoutParams outlineDetailLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contentLayout.addView(outlineDetailLayout,outlineDetailLayoutParams);
		
		outlineDetailTextView = new TextView(context);
		outlineDetailTextView.setText(Utility.getString("outlineDetail", "大綱")+"：");	
		outlineDetailTextView.setTextColor(Color.BLACK);
		outlineDetailLayout.addView(outlineDetailTextView);
		
		
		outlineDetailEditText = new CustomEditText(context);
	
		outlineDetailEditText.setTextColor(Color.BLACK);
		// The outline and introduction fields get three lines and top gravity so text starts at
		// the top-left; setSize gives them twice the height of the single-line fields.
		outlineDetailEditText.setLines(3);
		
		outlineDetailEditText.setGravity(Gravity.TOP);
		
		outlineDetailLayout.addView(outlineDetailEditText);
		
		LinearLayout introductionLayout =new LinearLayout(context); 
		LinearLayout.LayoutParams introductionLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contentLayout.addView(introductionLayout,introductionLayoutParams);
		
		introductionTextView = new TextView(context);
		introductionTextView.setText(Utility.getString("introduction", "簡介")+"：");	
		introductionTextView.setTextColor(Color.BLACK);
		introductionLayout.addView(introductionTextView);
		
		
		introductionEditText = new CustomEditText(context);
		introductionEditText.setTextColor(Color.BLACK);
		introductionEditText.setGravity(Gravity.TOP);
		
		introductionEditText.setLines(3);
		
		
		introductionLayout.addView(introductionEditText);	
		
		radioButtonGroup= new RadioGroup(context);
		radioButtonGroup.setOrientation(LinearLayout.VERTICAL);
		contentLayout.addView(radioButtonGroup);
		
		saveLocalRadioButton = new RadioButton(context);
		saveLocalRadioButton.setText(Utility.getString("localSave", "本機儲存編輯檔"));
		saveLocalRadioButton.setTextColor(Color.BLACK);
		// Each radio button has its own click listener that sets all checked states explicitly, in
		// addition to the RadioGroup's own exclusivity.
		saveLocalRadioButton.setOnClickListener(saveListener);
		radioButtonGroup.addView(saveLocalRadioButton);
		
		localReleaseRadioButton= new RadioButton(context);
		localReleaseRadioButton.setText(Utility.getString("localRelease", "本機發佈電子書"));
		localReleaseRadioButton.setTextColor(Color.BLACK);
		localReleaseRadioButton.setOnClickListener(LocalReleaseBtnListener);
		radioButtonGroup.addView(localReleaseRadioButton);
		
		uploadRadioButton= new RadioButton(context);
		uploadRadioButton.setText(Utility.getString("uploadToPlatform", "發佈至雲端平台"));
		uploadRadioButton.setTextColor(Color.BLACK);
		uploadRadioButton.setOnClickListener(uploadListener);
		// When upload is not allowed, the option is still shown but greyed out and cannot be
		// chosen.
		uploadRadioButton.setEnabled(uploadEnable);
		radioButtonGroup.addView(uploadRadioButton);
		
		
		// A full-width FrameLayout with a wrap-content child centred by gravity keeps the OK and
		// Cancel pair horizontally centred.
		FrameLayout buttonCenterLayout = new FrameLayout(context);
		LinearLayout.LayoutParams buttonCenterLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		contentLayout.addView(buttonCenterLayout,buttonCenterLayoutParams);		
		
		LinearLayout buttonLayout = new LinearLayout(context);
		FrameLayout.LayoutParams buttonLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonLayoutParams.gravity = Gravity.CENTER;
		buttonCenterLayout.addView(buttonLayout,buttonLayoutParams);
		
		
		
		
		// OK gets no listener here; the caller supplies one through setOKListener. Cancel only
		// hides the dialog.
		okButton = new BlackTextButton(context, Utility.getString("okMsg", "確定"));
		okButton.setButtonWidth(buttonWidth);
		okButton.setParentBoundedSize(screenSize[0], screenSize[1]);
		buttonLayout.addView(okButton);
		
		cancelButton = new BlackTextButton(context, Utility.getString("cancelMsg", "取消"));
		cancelButton.setButtonWidth(buttonWidth);
		cancelButton.setParentBoundedSize(screenSize[0], screenSize[1]);
		cancelButton.setOnClickListener(cancelButtonListener);
		buttonLayout.addView(cancelButton);
		
		// The buttons are sized first, and the dialog's width and height are read only after
		// calculateNonScaledSize, then passed to both buttons as their parent size.
		okButton.setSize();
		cancelButton.setSize();
		
		dialogView.calculateNonScaledSize();
		
		okButton.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
		cancelButton.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
		
		this.setSize();
	}	

	
	/**
	 * Recomputes scaleRatio from the dialog size against the screen, then rebuilds layout params
	 * for every child. For example, with scaleRatio[1] = 1.5, each field becomes 300 by 45, the
	 * two multi-line fields 300 by 90, and the bottom margin 7, because the int cast truncates
	 * 7.5.
	 */
	public void setSize(){
		
		scaleRatio = CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(), dialogView.getDialogHeight(),
				screenSize[0], screenSize[1]);
		
		bookNameTextView.setTextSize(textSize*scaleRatio[0]);
		
		LinearLayout.LayoutParams bookNameEditTextParams= new LinearLayout.LayoutParams((int)(editTextWidth * scaleRatio[1]), (int) (objectHeight*scaleRatio[1]));
		bookNameEditTextParams.bottomMargin = (int)(margin*scaleRatio[1]) ;
		bookNameEditText.setTextSize(textSize*scaleRatio[0]);
		bookNameEditText.setLayoutParams(bookNameEditTextParams);
		
		authorTextView.setTextSize(textSize*scaleRatio[0]);
		
		LinearLayout.LayoutParams authorEditTextParams= new LinearLayout.LayoutParams((int)(editTextWidth * scaleRatio[1]), (int) (objectHeight*scaleRatio[1]));
		authorEditTextParams.bottomMargin = (int)(margin*scaleRatio[1]) ;
		authorEditText.setTextSize(textSize*scaleRatio[0]);
		authorEditText.setLayoutParams(authorEditTextParams);
		
		LinearLayout.LayoutParams outlineDetailTextViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Centres the outline label within its row so it lines up with the taller multi-line field
		// beside it.
		outlineDetailTextViewParams.gravity = Gravity.CENTER;
		outlineDetailTextView.setLayoutParams(outlineDetailTextViewParams);
		outlineDetailTextView.setTextSize(textSize*scaleRatio[0]);
		
		LinearLayout.LayoutParams outlineDetailEditTextParams= new LinearLayout.LayoutParams((int)(editTextWidth * scaleRatio[1]),  (int) (objectHeight*2*scaleRatio[1]));
		outlineDetailEditTextParams.bottomMargin = (int)(margin*scaleRatio[1]) ;
		outlineDetailEditText.setTextSize(textSize*scaleRatio[0]);
		outlineDetailEditText.setLayoutParams(outlineDetailEditTextParams);
		
		LinearLayout.LayoutParams introductionTextViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		introductionTextViewParams.gravity = Gravity.CENTER;
		introductionTextView.setLayoutParams(introductionTextViewParams);
		introductionTextView.setTextSize(textSize*scaleRatio[0]);
		
		LinearLayout.LayoutParams introductionEditTextParams= new LinearLayout.LayoutParams((int)(editTextWidth * scaleRatio[1]),  (int)(objectHeight*2 *scaleRatio[1]));
		introductionEditTextParams.bottomMargin = (int)(margin*scaleRatio[1]) ;
		introductionEditText.setTextSize(textSize*scaleRatio[0]);
		introductionEditText.setLayoutParams(introductionEditTextParams);
		
		saveLocalRadioButton.setTextSize(textSize*scaleRatio[0]);
		
		RadioGroup.LayoutParams saveLocalRadioButtonParams=  new RadioGroup.LayoutParams((int)(editTextWidth * scaleRatio[1]), (int)(objectHeight*scaleRatio[1]));
		saveLocalRadioButtonParams.bottomMargin = (int)(margin*scaleRatio[1]) ;
		saveLocalRadioButton.setLayoutParams(saveLocalRadioButtonParams);
		
		localReleaseRadioButton.setTextSize(textSize*scaleRatio[0]);
		RadioGroup.LayoutParams LocalReleaseRadioButtonParams=  new RadioGroup.LayoutParams((int)(editTextWidth * scaleRatio[1]), (int) (objectHeight*scaleRatio[1]));
		LocalReleaseRadioButtonParams.bottomMargin = (int)(margin*scaleRatio[1]) ;
		localReleaseRadioButton.setLayoutParams(LocalReleaseRadioButtonParams);
		
		
		
		uploadRadioButton.setTextSize(textSize*scaleRatio[0]);
		RadioGroup.LayoutParams uploadRadioButtonParams=  new RadioGroup.LayoutParams((int)(editTextWidth * scaleRatio[1]), (int) (objectHeight*scaleRatio[1]));
		uploadRadioButtonParams.bottomMargin = (int)(margin*scaleRatio[1]) ;
		uploadRadioButton.setLayoutParams(uploadRadioButtonParams);
		
		
		okButton.setSize();
		cancelButton.setSize();
		
		// The dialog is resized last, after all of its contents have new sizes.
		dialogView.setSize();
		
		
	
	}	
	
	/**
	 * okButton is created in build, so this must be called after build.
	 */
	public void setOKListener(View.OnClickListener onClickListener){
				okButton.setOnClickListener(onClickListener);
	}
	
	
	/**
	 * bringToFront raises this view above its siblings so the dialog is drawn on top.
	 */
	public void show()
	{
		setVisibility(VISIBLE);
		bringToFront();		
	}
	
	
	/**
	 * GONE, not INVISIBLE, so the hidden dialog takes no space in its parent's layout.
	 */
	public void hide()
	{
		setVisibility(GONE);
	}
	
	public OnClickListener okBtnListener = new OnClickListener() {		
		@Override
		public void onClick(View v) {
			hide();
		}
	};
	

	
	OnClickListener cancelButtonListener = new OnClickListener() {		
		@Override
		public void onClick(View v) {			
			hide();
		}
	};	

	
	private OnClickListener saveListener = new OnClickListener(){
		public void onClick(View v){
			saveLocalRadioButton.setChecked(true);
			localReleaseRadioButton.setChecked(false);
			// The upload option is left untouched when upload is disabled, so it stays unchecked.
			if(uploadEnable){
			    uploadRadioButton.setChecked(false);
			}
		}
	};
	
	private OnClickListener LocalReleaseBtnListener = new OnClickListener(){
		public void onClick(View v){
			saveLocalRadioButton.setChecked(false);
			localReleaseRadioButton.setChecked(true);
			if(uploadEnable){
			    uploadRadioButton.setChecked(false);
			}
		}
	};
	
	/**
	 * The button is disabled when uploading is disabled, so this runs only when upload is allowed.
	 */
	private OnClickListener uploadListener = new OnClickListener(){
		public void onClick(View v){
			saveLocalRadioButton.setChecked(false);
			localReleaseRadioButton.setChecked(false);
			if(uploadEnable){
			    uploadRadioButton.setChecked(true);
			}
		}
	};
	
	
	/**
	 * Builds a full-width spacer one pixel tall whose share of the free space in a LinearLayout is
	 * set by weight.
	 */
	private RelativeLayout emptyLayout(float weight){
		RelativeLayout layout = new RelativeLayout(context);
		
		LinearLayout.LayoutParams Params= new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,1);
		Params.weight = weight;
		layout.setLayoutParams(Params);
		return layout;
		
	}
	
	/**
	 * The outline field is stored as newBookPurpose. An empty field yields an empty string, not
	 * null.
	 */
	public void callEditDone(){
		GlobalSetting.newBookName = bookNameEditText.getText().toString();
		GlobalSetting.newBookAuthor = authorEditText.getText().toString();
		GlobalSetting.newBookPurpose = outlineDetailEditText.getText().toString();
		GlobalSetting.newBookIntroduction = introductionEditText.getText().toString();
	}
}
