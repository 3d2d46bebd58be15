/*
 * Shows a dimmed full-screen overlay with a centered framed window holding four labeled text
 * fields for a new book's name, author, outline and introduction, plus OK, cancel and refill
 * buttons. show() fills the fields from GlobalSetting's static newBook values and makes the
 * overlay visible. callEditDone() copies the field text back into those statics, and reset()
 * blanks both the statics and the fields. Cancel only hides the overlay, and refill calls reset().
 * The OK button's behaviour comes entirely from whatever listener a caller passes to
 * setOKListener.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Window.CustomWindow;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class NewBookV2 extends RelativeLayout{
	/**
	 * Log tag used by show() when it prints the four GlobalSetting values.
	 */
	final String DEV="NewBookV2";
	/**
	 * Shared text size for every label and edit field in the four rows; the buttons set their own
	 * 22f separately.
	 */
	final float textSize=22;
	public NewBookV2(Context context) {
		super(context);
		this.context=context;
		// Returning true consumes every touch that reaches the overlay itself, so taps on the
		// dimmed backdrop never fall through to views underneath; children such as the buttons and
		// fields still receive their own touches first.
		this.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		this.setBackgroundColor(Color.BLACK);
		// Alpha 100 out of 255 turns the black background into a translucent dim layer over
		// whatever lies beneath.
		this.getBackground().setAlpha(100);
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		// The window keeps its own size and is centered in the full-screen overlay.
		setupWindowParams=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setupWindowParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		setupWindow=new CustomWindow(context);
		// These paddings match the content margins below: 27 left + 546 wide + 27 right gives the
		// 600 window width, and the button row ending at 438 + 70 = 508 plus the 32 bottom padding
		// gives the 540 height.
		setupWindow.setPand(27, 70, 27, 32);
		
		setupWindow.setWindowSize(600, 540);
		// Nine images frame the window: four corners, four edges and the center, in the order
		// their setter names give.
		setupWindow.setLeftTopBackGround(LoadAssetsImage.loadBitmap("popWindow/pop01.png"));
		setupWindow.setTopBackGround(LoadAssetsImage.loadBitmap("popWindow/pop02.png"));
		setupWindow.setRightTopBackGround(LoadAssetsImage.loadBitmap("popWindow/pop03.png"));
		setupWindow.setLeftBackGround(LoadAssetsImage.loadBitmap("popWindow/pop04.png"));
		setupWindow.setCenterBackGround(LoadAssetsImage.loadBitmap("popWindow/pop05.png"));
		setupWindow.setRightBackGround(LoadAssetsImage.loadBitmap("popWindow/pop06.png"));
		setupWindow.setLeftBottomBackGround(LoadAssetsImage.loadBitmap("popWindow/pop07.png"));
		setupWindow.setBottomBackGround(LoadAssetsImage.loadBitmap("popWindow/pop08.png"));
		setupWindow.setRightBottomBackGround(LoadAssetsImage.loadBitmap("popWindow/pop09.png"));
		setupWindow.setTitle("書籍基本資料",24f);
		
		// 546 is the window width 600 minus the 27 left and 27 right paddings; 400 fixes the
		// form's height.
		RelativeLayout.LayoutParams LinearParams=
			new RelativeLayout.LayoutParams(546, 400);
		LinearParams.leftMargin=27;
		LinearParams.topMargin=70;
		linearLayout=new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setBackgroundColor(Color.WHITE);
		// The form sits inside a ScrollView so its four rows stay reachable when their combined
		// height exceeds the fixed 400.
		scrollview=new ScrollView(context);
		scrollview.addView(linearLayout);
		setupWindow.addView(scrollview,LinearParams);

		
		this.addView(setupWindow,setupWindowParams);
		setupWindow.setFocusable(true);
		setupWindow.setFocusableInTouchMode(true);
		// The row builders assign the four edit fields. show(), reset() and callEditDone() dereference these
		// fields, so they must run here. They also pass onEditorActionListener, which is already
		// set because field initializers run before this constructor body.
		linearLayout.addView(bookName());
		linearLayout.addView(authorName());
		linearLayout.addView(purpose());
		linearLayout.addView(introduction());
		
		LinearLayout layout1=new LinearLayout(context);
		layout1.setPadding(0, 5, 0, 10);
		layout1.setBackgroundColor(Color.WHITE);
		layout1.setOrientation(LinearLayout.HORIZONTAL);
		// Reusing LinearParams.width keeps the button row exactly as wide as the form above it.
		RelativeLayout.LayoutParams layout1Params=new RelativeLayout.LayoutParams(LinearParams.width,70);
		layout1Params.leftMargin=27;
		layout1Params.topMargin=438;
		// A 1.5-weight spacer goes before, between and after the three 1-weight buttons, so the
		// buttons are spread across the row with gaps at both ends.
		layout1.addView(emptyLayout());
		
		// No click listener is set on okBtn here; it stays inert until setOKListener is called.
		okBtn=new Button(context);
		okBtn.setText("確定");
		okBtn.setTextSize(22f);
		okBtn.setPadding(1, 1, 1, 1);
		okBtnParams=
			new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		okBtnParams.weight=1f;
		layout1.addView(okBtn,okBtnParams);
		
		layout1.addView(emptyLayout());
		
		cancelBtn=new Button(context);
		cancelBtn.setText("取消");
		cancelBtn.setTextSize(22f);
		cancelBtn.setPadding(1, 1, 1, 1);
		cancelBtn.setOnClickListener(cancelBtnListener);
		cancelBtnParams=
			new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		cancelBtnParams.weight=1f;
		layout1.addView(cancelBtn,cancelBtnParams);
	
		layout1.addView(emptyLayout());
		resetBtn=new Button(context);
		resetBtn.setText("重填");
		resetBtn.setTextSize(22f);
		resetBtn.setPadding(1, 1, 1, 1);
		resetBtn.setOnClickListener(resetBtnListener);
		resetBtnParams=
			new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		resetBtnParams.weight=1f;
		layout1.addView(resetBtn,resetBtnParams);
		layout1.addView(emptyLayout());
		
		setupWindow.addView(layout1, layout1Params);
		
	}
	public String bookName;
	public String author;
	public String purpose;
	public String introudction;
    Context context;
    RelativeLayout.LayoutParams setupWindowParams;
    private CustomWindow setupWindow;
    LinearLayout linearLayout;
    ScrollView scrollview;
    Button okBtn;
    LinearLayout.LayoutParams okBtnParams;
    Button cancelBtn;
    LinearLayout.LayoutParams cancelBtnParams;
    Button resetBtn;
    LinearLayout.LayoutParams resetBtnParams;
    /**
     * Replaces any listener already on okBtn, so only the last one passed takes effect; okBtn
     * exists as soon as the constructor returns, so this may be called any time after
     * construction.
     */
    public void setOKListener(OnClickListener l){
		okBtn.setOnClickListener(l);
    }
    public View.OnClickListener okBtnListener=new OnClickListener(){
		@Override
		public void onClick(View v) {
			hide();
		}
    };
    /**
     * Cancel hides the overlay without copying the fields into GlobalSetting, so the next show()
     * puts back the last stored values and discards the typed text.
     */
    View.OnClickListener cancelBtnListener=new OnClickListener(){
		@Override
		public void onClick(View v) {
			hide();
		}
    };
    View.OnClickListener resetBtnListener=new OnClickListener(){
		@Override
		public void onClick(View v) {
			reset();
		}
    };
    /**
     * The fields are refilled from GlobalSetting on every call, so they show whatever
     * callEditDone() or reset() last stored rather than what was typed before the last hide().
     */
    public void show(){
    	bookNameEdit.setText(GlobalSetting.newBookName);
    	authorEdit.setText(GlobalSetting.newBookAuthor);
    	purposeEdit.setText(GlobalSetting.newBookPurpose);
    	introductionEdit.setText(GlobalSetting.newBookIntroduction);
        Log.d(DEV,"newBookName="+GlobalSetting.newBookName);
        Log.d(DEV,"newBookAuthor="+GlobalSetting.newBookAuthor);
        Log.d(DEV,"newBookPurpose="+GlobalSetting.newBookPurpose);
        Log.d(DEV,"newBookIntroduction="+GlobalSetting.newBookIntroduction);
    	this.setVisibility(View.VISIBLE);
    }
    public void hide(){
    	// GONE also takes the overlay out of layout, unlike INVISIBLE, which would keep its space.
    	this.setVisibility(View.GONE);
    }
    /**
     * Builds a 1-pixel-high weighted spacer for the button row; the method returns a new view each
     * time because a view can have only one parent.
     */
    private RelativeLayout emptyLayout(){
		RelativeLayout layout=new RelativeLayout(context);
		LinearLayout.LayoutParams Params=
			new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
		Params.weight=1.5f;
		layout.setLayoutParams(Params);
		return layout;
	}
    CustomEditText bookNameEdit;
    CustomEditText authorEdit;
    CustomEditText purposeEdit;
    CustomEditText introductionEdit;
    /**
     * In each row both children are FILL_PARENT wide, so LinearLayout hands out the negative
     * leftover space by weight: with a row inner width W, the label gets W − W·1/1.3 ≈ 0.23W and
     * the edit field gets W − W·0.3/1.3 ≈ 0.77W, meaning the smaller weight wins the larger share.
     */
    private LinearLayout bookName(){
		LinearLayout layout=new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setPadding(10, 10, 10, 10);
		
		TextView label=new TextView(context);
		label.setText("書名：");
		label.setTextColor(Color.BLACK);
		label.setTextSize(textSize);
		label.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams labelParams=
			new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		labelParams.weight=1;
		layout.addView(label, labelParams);
		
		// Assigning the field here is what lets show(), reset(), callEditDone() and the editor
		// listener reach this edit box later.
		bookNameEdit=new CustomEditText(context);
		bookNameEdit.setTextColor(Color.BLACK);
		bookNameEdit.setTextSize(textSize);
		bookNameEdit.setOnEditorActionListener(onEditorActionListener);
		LinearLayout.LayoutParams editParams=
			new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		editParams.weight=0.3f;
		layout.addView(bookNameEdit, editParams);
		return layout;
	}
    private LinearLayout authorName(){
		LinearLayout layout=new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setPadding(10, 10, 10, 10);
		
		TextView label=new TextView(context);
		label.setText("作者：");
		label.setTextColor(Color.BLACK);
		label.setTextSize(textSize);
		label.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams labelParams=
			new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		labelParams.weight=1;
		layout.addView(label, labelParams);
		
		authorEdit=new CustomEditText(context);
		authorEdit.setTextColor(Color.BLACK);
		authorEdit.setTextSize(textSize);
		authorEdit.setOnEditorActionListener(onEditorActionListener);
		LinearLayout.LayoutParams editParams=
			new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		editParams.weight=0.3f;
		layout.addView(authorEdit, editParams);
		return layout;
	}
    private LinearLayout purpose(){
		LinearLayout layout=new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setPadding(10, 10, 10, 10);
		
		TextView label=new TextView(context);
		label.setText("大綱：");
		label.setTextColor(Color.BLACK);
		label.setTextSize(textSize);
		label.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams labelParams=
			new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		labelParams.weight=1;
		layout.addView(label, labelParams);
		
		purposeEdit=new CustomEditText(context);
		purposeEdit.setTextColor(Color.BLACK);
		purposeEdit.setTextSize(textSize);
		purposeEdit.setOnEditorActionListener(onEditorActionListener);
		// Three lines make the outline box taller than the single-line name and author rows; the
		// introduction row below does the same.
		purposeEdit.setLines(3);
		LinearLayout.LayoutParams editParams=
			new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		editParams.weight=0.3f;
		layout.addView(purposeEdit, editParams);
		return layout;
	}
    private LinearLayout introduction(){
		LinearLayout layout=new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setPadding(10, 10, 10, 10);
		
		TextView label=new TextView(context);
		label.setText("簡介：");
		label.setTextColor(Color.BLACK);
		label.setTextSize(textSize);
		label.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams labelParams=
			new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		labelParams.weight=1;
		layout.addView(label, labelParams);
		
		introductionEdit=new CustomEditText(context);
		introductionEdit.setTextColor(Color.BLACK);
		introductionEdit.setTextSize(textSize);
		introductionEdit.setOnEditorActionListener(onEditorActionListener);
		introductionEdit.setLines(3);
		LinearLayout.LayoutParams editParams=
			new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		editParams.weight=0.3f;
		layout.addView(introductionEdit, editParams);
		return layout;
	}
    /**
     * Clearing the GlobalSetting statics as well as the fields means a later show() also comes up
     * blank; the overlay stays visible, and focus is dropped from every field.
     */
    public void reset(){
    	GlobalSetting.newBookName="";
    	GlobalSetting.newBookAuthor="";
    	GlobalSetting.newBookPurpose="";
    	GlobalSetting.newBookIntroduction="";
    	bookNameEdit.setText("");
    	authorEdit.setText("");
    	purposeEdit.setText("");
    	introductionEdit.setText("");
    	bookNameEdit.clearFocus();
    	authorEdit.clearFocus();
    	purposeEdit.clearFocus();
    	introductionEdit.clearFocus();
    }
    
    /**
     * Nothing in this class calls this, so typed text reaches GlobalSetting only when a caller
     * invokes it, typically from the listener given to setOKListener before hiding.
     */
    public void callEditDone(){
    	GlobalSetting.newBookName=bookNameEdit.getText().toString();
    	GlobalSetting.newBookAuthor=authorEdit.getText().toString();
    	GlobalSetting.newBookPurpose=purposeEdit.getText().toString();
    	GlobalSetting.newBookIntroduction=introductionEdit.getText().toString();
    	
    }
    public TextView.OnEditorActionListener onEditorActionListener=
    	new TextView.OnEditorActionListener() {        
    		@Override        
    		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {              //隱藏鍵盤
    			// Only bookNameEdit loses focus, whichever field fired the action. The keyboard is hidden
    			// through bookNameEdit's window token, which every field in this window shares.
    			bookNameEdit.clearFocus();
    	    	InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    	    	imm.hideSoftInputFromWindow(bookNameEdit.getWindowToken(), 0);
    			// Returning true marks the action as handled, so the editor's default action for
    			// that key, such as moving to the next field, does not run.
    			return true;
    		}
    	};
}
