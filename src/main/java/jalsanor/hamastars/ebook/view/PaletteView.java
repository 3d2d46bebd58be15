/*
 * Builds the pen settings panel used for drawing: a preview strip, sliders for stroke size and
 * alpha, eight preset color swatches, a color picker, a hex text field, and OK and Cancel buttons.
 * The constructor seeds currentColor and currentFontSize from Main.controller.drawPaint. build()
 * then creates the view tree, and setSize() rescales it against the dialog's computed size. The
 * swatches, the picker, the alpha bar and the text field all write the shared currentColor and
 * refresh the preview through updatePaintView. All but the text field also rewrite the hex field,
 * whose watcher parses it back. Only the OK listener copies the pending color and size into
 * drawPaint; Cancel just hides the panel.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * 作畫介面之筆色選擇區
 * 美化尺寸用
 *
 */
public class PaletteView extends FrameLayout {
	
	/**
	 * Tag passed to every DebugMessage log call made from this class.
	 */
	final String DEV = "PaletteView";
	
	/**
	 * Recreated on every build(); its content area holds contentLayout, and its computed dialog
	 * width and height drive the ratios used by setSize().
	 */
	private BasicDialogView					dialogView						= null;				///背景
	private LinearLayout					contentLayout;										///內容LinearLayout
	/**
	 * Shows the pending stroke with currentColor and the width from fontSizeBar; it never writes
	 * drawPaint itself.
	 */
	private ImmediatePaintView				immediatePaintView;									///當前筆刷顏色顯示區
	private TextView						fontSizeText;		 								///"畫筆尺寸"文字說明
	private TextView						fontAlphaText;		 								///"透明度"文字說明
	private SeekBar							fontSizeBar;		 								///調整畫筆尺寸用的SeekBar
	private SeekBar							fontAlphaBar;		 								///調整畫筆透明度用的SeekBar
	private TextView						commonColorText;	 								///"常用色彩"文字說明
	private TextView						editColorText;		 								///"編輯色彩"文字說明
	/**
	 * Sits to the right of the swatch column and holds only the color picker; setSize() empties it
	 * and refills it with a new picker.
	 */
	private RelativeLayout					editObjectLayout;									///圖形選擇編輯色彩的Layout
	
	///以下為常用色彩用按鈕
	private Button							commonButton1					= null;
	private Button							commonButton2					= null;
	private Button							commonButton3					= null;
	private Button							commonButton4					= null;
	private Button							commonButton5					= null;
	private Button							commonButton6					= null;
	private Button							commonButton7					= null;
	private Button							commonButton8					= null;
	
	/**
	 * Both buttons start with a parent size of 1 by 1 and are given the dialog's computed size at
	 * the end of build().
	 */
	private BlackTextButton					okBtn							= null;				///確定按鈕
	private BlackTextButton					cancelBtn						= null;				///取消按鈕
	/**
	 * setSize() replaces this with a new instance, so the picker made in build() is discarded;
	 * both instances get mListener.
	 */
	private ColorPickerView					colorPickerView					= null;				///圖形選擇來選取顏色之選擇區的view	
	
	/**
	 * Row holding the RGB label and the hex field, placed in the left column under the swatch
	 * grid.
	 */
	private LinearLayout					colorWordAndcolorEditLayout;
	private TextView						colorWordText;		 							///"RGB"說明文字
	/**
	 * Holds the color as eight hex digits in AARRGGBB order; once build() attaches
	 * colorEditWatcher, any setText on it runs afterTextChanged.
	 */
	private CustomEditText					colorEditText;		 							///輸入色碼之EditText
	private LinearLayout					buttonLayout;										///OK,取消按鈕	
	
	private Context							context;											///Context
	
	/**
	 * Base text size before scaling; setSize multiplies it by the text ratio, so a ratio of 0.8
	 * gives 16.
	 */
	private float							textViewSize					= 20f;				///字型
	/**
	 * Layout weight shared by the labels, sliders and hex field within their horizontal rows.
	 */
	private int								weight							= 1;				///比例
	/**
	 * These base pixel sizes are multiplied by the view ratio from CheckDeviceLayout before use; a
	 * ratio of 1.5 turns the 60 by 26 swatch into 90 by 39 and the 100 wide button into 150.
	 */
	private int								colorEditTextWidth				= 130;				///輸入色碼EditText的WIDTH大小
	private int								colorEditTextHeight				= 40;				///輸入色碼EditText的HEIGHT大小
	private int								commonButtonWidth				= 60;				///常用顏色按鈕的WIDTH大小
	private int								commonButtonHeight				= 26;				///常用顏色按鈕的HEIGHT大小
	private int								buttonWidth						= 100;				///"確定"與"取消"按鈕的大小
	private int								immediateViewParamsWidth		= 350;				///目前筆刷顏色顯示區的WIDTH大小
	private int								colorPickerViewWidth			= 280;				///跟ColorPickerView有關的大小
	private int								colorPickerViewHeight			= 200;				///跟ColorPickerView有關的大小
	/*-------------------------------------------------------------------------*/
	
	
	/*-------------------------------------------------------------------------*/
	private int currentColor  = Color.BLACK;									             		///目前選取的顏色
	/**
	 * Starts at 255. Build() sets the bar's progress from drawPaint before attaching its listener,
	 * then loads this value from the bar.
	 */
	private int currentAlpha  = 255;											    	 		///目前設定的透明度
	/**
	 * Stroke size chosen on fontSizeBar, from 0 to 80; only the OK button copies it into
	 * drawPaint.fontSize.
	 */
	private int currentFontSize  = 0;											     			///目前設定的筆刷尺寸
	/**
	 * Slider size before scaling, used for both bars in build() and again in setSize().
	 */
	private int seekBarHeight =  33;   															///SeekBar高度大小
	private int seekBarWidth  = 180;   															///SeekBar寬度大小
	/*-------------------------------------------------------------------------*/

	
	
	
	/*-------------------------------------------------------------------------*/
	/** 設定筆刷大小的SeekBar Listener */
	SeekBar.OnSeekBarChangeListener fontSizeBarListener = new SeekBar.OnSeekBarChangeListener() 
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		// Not run by the initial setProgress in build(), because the listener is attached
		// afterwards; from then on, every progress change updates the preview width and the
		// pending size together.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
		{
			immediatePaintView.setStrokeWidth(progress);
			currentFontSize = progress;
		}
	};
	
	/** 設定透明度的SeekBar Listener */
	SeekBar.OnSeekBarChangeListener fontAlphaBarListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
		{
			// A drag to the left end gives progress 0, which is raised to 1, so the slider yields
			// alpha 1 to 255.
			currentAlpha = progress;
			if(currentAlpha <= 0)
			{
				currentAlpha = 1;
			}
			///色碼+透明度
			currentColor = getColorInteger(currentAlpha, currentColor);
			// Keeps the RGB of currentColor and swaps only its alpha; 0xFF0000FF at progress 128
			// becomes 0x800000FF.
			updatePaintView();
			// %08X pads to eight digits, so red with alpha 5 shows as 05FF0000; the setText runs
			// colorEditWatcher, which parses the text back to the same value.
			colorEditText.setText(String.format("%08X", 0xFFFFFFFF & currentColor));
		}
	};
	
	/** 監聽色碼EditText*/
	TextWatcher colorEditWatcher = new TextWatcher()
  	{
        // Reads the whole field rather than the Editable argument. It runs after typing and also
        // after the programmatic setText calls from the alpha bar, swatches and picker.
        public void afterTextChanged(Editable text) 
        {
        	String functionName = "afterTextChanged";
        	
        	try
        	{
	            ///補上#,再轉成色碼
        		String colorText = colorEditText.getText().toString();
        		// A leading '#' is added when the text does not start with one, since
        		// Color.parseColor needs it; "80FF0000" becomes "#80FF0000".
        		if(colorText.indexOf("#") != 0)
            	{
            		colorText = "#"+colorText;
            	}
        		
        		// Color.parseColor accepts #RRGGBB, which it treats as alpha FF, or #AARRGGBB, and
        		// throws IllegalArgumentException otherwise. Half-typed text such as "FF00"
        		// therefore lands in the catch block and leaves currentColor as it was.
        		int color = Color.parseColor(colorText); 
        		DebugMessage.informationLog(DEV, functionName, "RGB color="+color);
        		// Only currentColor changes here; currentAlpha and the alpha bar keep their
        		// values, so the next swatch, picker or alpha change reapplies currentAlpha to the
        		// typed RGB.
        		currentColor = color;
				updatePaintView();
        	}
        	catch(Exception e)
        	{
        		// Logging is the only handling; the field keeps whatever text was entered.
        		DebugMessage.errorLog(DEV, functionName, "Exception = "+e.toString());
        	}
        }
        
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {}

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {}
    };
    
    /** 監聽色碼EditText*/
    TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener()
    {
		// Runs for any editor action, such as Done or Enter. It drops focus and hides the soft
		// keyboard, and returning true marks the action as handled.
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
		{
			colorEditText.clearFocus();
			InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE); 
			// The window token of the field identifies which window's keyboard to hide; flag 0
			// requests no special behavior.
			mgr.hideSoftInputFromWindow(colorEditText.getWindowToken(), 0);
			return true;
		}
    };
	

	/** 設定"確定"按鈕 Listener */
	OnClickListener okBtnListener = new OnClickListener() 
	{
		// Commits the pending color and size to the shared pen, then hides this panel through the
		// controller's reference to it.
		@Override
		public void onClick(View v) 
		{
			///套用選取的顏色與筆刷尺寸
			Main.controller.drawPaint.color = currentColor;
			Main.controller.drawPaint.fontSize = currentFontSize;
			
			///隱藏起來
			Main.controller.paletteView.setVisibility(GONE);
			// Marks the pen color as user defined, so the controller treats drawPaint.color as
			// chosen here.
			Main.controller.drawColor = GlobalSetting.DrawColor.userDefined;
			
			// When the app is not already in draw mode, the toolbar's Draw click handler is reused
			// to switch into it, with the red draw button passed as the clicked view.
			if(Main.controller.currentTouchState != GlobalSetting.CurrentTouchState.draw)
			{
				///切換狀態
        		Main.controller.toolBarButtonClickFunction.Draw.onClick(Main.controller.buttonController.drawButton_red);
        	}
		}			
	};
	
	/** 設定"取消"按鈕 Listener */
	OnClickListener cancelBtnListener = new OnClickListener() 
	{
		// Leaves drawPaint untouched; the pending color, alpha and size stay in this instance's
		// fields.
		@Override
		public void onClick(View v) 
		{
			///取消時僅隱藏
			Main.controller.paletteView.setVisibility(GONE);
		}			
	};
	/*-------------------------------------------------------------------------*/
	
	public PaletteView(Context context)
	{
		// Field initializers, including mListener declared further down, have all run before this
		// body, so build() can attach every listener.
		super(context);
		
		this.context = context;
		
		// A fontSize of -1 marks a pen that has not been set up, so setDefaultPalettePen runs
		// first and the values read next come from it.
		if(Main.controller.drawPaint.fontSize == -1)
		{
			Main.controller.drawPaint.setDefaultPalettePen();
		}
		
		// The pending values start equal to the pen's current ones, so pressing OK without changes
		// writes them back unchanged.
		currentColor = Main.controller.drawPaint.color;
		currentFontSize = Main.controller.drawPaint.fontSize;
		
		///建構View
		build();
	}
	
	/**
	 * Creates the whole view tree; removeAllViews first clears any earlier tree, so a repeated
	 * call does not stack copies. Initial values come from drawPaint, not from currentColor, so a
	 * rebuild also resets currentAlpha to the pen's alpha. Sizes use scaledRatio[1] here, and
	 * setSize at the end rescales everything from the dialog's real size.
	 */
	public void build()
	{
		///取得比例
		float[] scaledRatio = CheckDeviceLayout.scaledRatioOfView(1, 1, -1, -1);
			
		removeAllViews();
		
		///基本View
		dialogView = new BasicDialogView(context);
		dialogView.setTitle(Utility.getString("chooceBrushColor", "選擇畫筆顏色"));
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(dialogView, frameLayoutParams);
		
		///內容之LinearLayout
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams contentLayoutparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);		
		// contentLayout stacks its rows top to bottom: preview, size and alpha labels, sliders,
		// swatch and edit labels, swatches with picker, then buttons.
		dialogView.getContent().addView(contentLayout , contentLayoutparams);
		
		//
		// 當前顏色        Part 01
		//
		
		///--- 建立當前顏色顯示區
		immediatePaintView = new ImmediatePaintView(context);
		// Only the width is scaled; the height is fixed at 40 px, and centerY gets half of it, 20.
		// setSize also keeps the height at 40.
		LinearLayout.LayoutParams immediateViewParams = new LinearLayout.LayoutParams((int)(immediateViewParamsWidth*scaledRatio[1]), 40);
		immediatePaintView.centerY = immediateViewParams.height/2;
		immediatePaintView.setBackgroundColor(Color.WHITE);
		contentLayout.addView(immediatePaintView , immediateViewParams);
		// Formatted once from the pen's color, opaque black giving "FF000000"; it seeds both the
		// alpha bar and the hex field.
		String colorString = String.format("%08X", 0xFFFFFFFF & Main.controller.drawPaint.color);
		immediatePaintView.setStrokeWidth(Main.controller.drawPaint.fontSize);
		immediatePaintView.setPaintColor(Main.controller.drawPaint.color);
		//
		// 畫筆尺寸        Part 02
		//
		
		///----------------------------------------------------------
		///--- 建立其餘功能項目之config說明文字說明
		
		LinearLayout penAndAlphaLayout = new LinearLayout(context);
		LinearLayout.LayoutParams penAndAlphaLayoutparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);		
		contentLayout.addView(penAndAlphaLayout , penAndAlphaLayoutparams);
		
		/// --- 建立筆刷尺寸說明文字
		fontSizeText = new TextView(context);
		fontSizeText.setText(Utility.getString("brushSize", "畫筆尺寸"));
		fontSizeText.setTextColor(Color.BLACK);
		fontSizeText.setTextSize(textViewSize);
		LinearLayout.LayoutParams fontSizeTextLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		penAndAlphaLayout.addView(fontSizeText,fontSizeTextLayoutParams);
		
		/// --- 建立透明度說明文字
		fontAlphaText = new TextView(context);
		fontAlphaText.setText(Utility.getString("transparency", "透明度"));
		fontAlphaText.setTextColor(Color.BLACK);
		fontAlphaText.setTextSize(textViewSize);
		LinearLayout.LayoutParams fontAlphaTextLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		penAndAlphaLayout.addView(fontAlphaText,fontAlphaTextLayoutParams);
		
		///---------------------------------------------------------
		///--- 筆刷尺寸與透明度Layout
		
		///--- 建立筆刷&透明度功能調整layout
		LinearLayout penAndAlphaObjectLayout = new LinearLayout(context);
		LinearLayout.LayoutParams penAndAlphaViewLayoutparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);		
		contentLayout.addView(penAndAlphaObjectLayout , penAndAlphaViewLayoutparams);
		
		///--- 建立筆刷尺寸調整SeekBar		
		fontSizeBar = new SeekBar(context);
		// setMax must come before setProgress because SeekBar clamps progress to its max, which
		// defaults to 100; a stored fontSize above 80 shows as 80.
		fontSizeBar.setMax(80);
		fontSizeBar.setProgress(Main.controller.drawPaint.fontSize);
		fontSizeBar.setOnSeekBarChangeListener(fontSizeBarListener);
		// Both bars are 180 by 33 before scaling.
		LinearLayout.LayoutParams fontSizeBarLayoutParams = new LinearLayout.LayoutParams((int)(seekBarWidth*scaledRatio[1]),(int)(seekBarHeight*scaledRatio[1]));
		penAndAlphaObjectLayout.addView(fontSizeBar , fontSizeBarLayoutParams);
		
		///--- 建立透明度調整SeekBar
		fontAlphaBar = new SeekBar(context);
		// The 255 maximum is set first for the same reason, so an alpha such as 200 is not clamped
		// to the default 100.
		fontAlphaBar.setMax(255);
		// Drops the last six digits (RRGGBB) and keeps the first two. "80FF0000" gives "80", which
		// is 128. The listener is attached afterwards, so currentAlpha is loaded from the bar here.
		fontAlphaBar.setProgress(Integer.parseInt(colorString.substring(0, colorString.length()-6), 16));
		currentAlpha = fontAlphaBar.getProgress();
		fontAlphaBar.setOnSeekBarChangeListener(fontAlphaBarListener);
		LinearLayout.LayoutParams fontAlphaBarLayoutParams = new LinearLayout.LayoutParams((int)(seekBarWidth*scaledRatio[1]),(int)(seekBarHeight*scaledRatio[1]));
		penAndAlphaObjectLayout.addView(fontAlphaBar, fontAlphaBarLayoutParams);
		
		/// ----------------------------------------------------------
		/// --- 常用顏色與編輯顏色文字說明
		
		LinearLayout commonAndEditLayout = new LinearLayout(context);
		LinearLayout.LayoutParams commonAndEditorLayoutparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);		
		contentLayout.addView(commonAndEditLayout , commonAndEditorLayoutparams);
		
		/// --- 常用色彩說明文字
		commonColorText = new TextView(context);
		commonColorText.setText(Utility.getString("commonColor", "常用色彩"));
		commonColorText.setTextColor(Color.BLACK);
		commonColorText.setTextSize(textViewSize);
		LinearLayout.LayoutParams commonColorTextLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		commonAndEditLayout.addView(commonColorText,commonColorTextLayoutParams);
		
		/// --- 編輯色彩說明文字
		editColorText = new TextView(context);
		editColorText.setText(Utility.getString("editColor", "編輯色彩"));
		editColorText.setTextColor(Color.BLACK);
		editColorText.setTextSize(textViewSize);
		LinearLayout.LayoutParams editColorTextLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		commonAndEditLayout.addView(editColorText,editColorTextLayoutParams);
		
		///-----------------------------------------------------------
		///--- 常用色彩&編輯色彩Layout
		
		LinearLayout commonAndEditObjectLayout = new LinearLayout(context);
		LinearLayout.LayoutParams commonAndEditObjectLayoutparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);		
		contentLayout.addView(commonAndEditObjectLayout , commonAndEditObjectLayoutparams);
		
		///--- 常用色彩LinearLayout
		LinearLayout commonAndEditObjectLayout_2 = new LinearLayout(context);
		commonAndEditObjectLayout_2.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams commonAndEditObjectLayout_2Layoutparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
		commonAndEditObjectLayout.addView(commonAndEditObjectLayout_2 , commonAndEditObjectLayout_2Layoutparams);
		
		//
		// 常用色彩  Part 03
		//
		
		///--- 建立常用色彩GriedLayout
		GridLayout commonButtonLayout = new GridLayout(context);
		
		///--- 8種常用色彩
		commonButtonLayout.setColumnCount(2);
		commonButtonLayout.setRowCount(4);
		commonAndEditObjectLayout_2.addView(commonButtonLayout);	
				
		commonButton1 = createButton(Color.BLACK);
		commonButton2 = createButton(Color.BLUE);
		GridLayout.LayoutParams commonButton1Params = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(0));
		commonButton1Params.width = (int)(commonButtonWidth*scaledRatio[1]);
		commonButton1Params.height = (int)(commonButtonHeight*scaledRatio[1]);
		commonButtonLayout.addView(commonButton1, commonButton1Params);
		
		GridLayout.LayoutParams commonButton2Params = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(1));
		// Only right-column swatches get the 10 px left and bottom margins, which space the two
		// columns and the four rows.
		commonButton2Params.leftMargin = (int)(10*scaledRatio[1]);
		commonButton2Params.bottomMargin = (int)(10*scaledRatio[1]);
		commonButton2Params.width = (int)(commonButtonWidth*scaledRatio[1]);
		commonButton2Params.height = (int)(commonButtonHeight*scaledRatio[1]);
		commonButtonLayout.addView(commonButton2, commonButton2Params);
		
		commonButton3 = createButton(Color.CYAN);
		commonButton4 = createButton(Color.GRAY);
		GridLayout.LayoutParams commonButton3Params = new GridLayout.LayoutParams(GridLayout.spec(1), GridLayout.spec(0));
		commonButton3Params.width = (int)(commonButtonWidth*scaledRatio[1]);
		commonButton3Params.height = (int)(commonButtonHeight*scaledRatio[1]);
		commonButtonLayout.addView(commonButton3, commonButton3Params);
		
		GridLayout.LayoutParams commonButton4Params = new GridLayout.LayoutParams(GridLayout.spec(1), GridLayout.spec(1));
		commonButton4Params.leftMargin = (int)(10*scaledRatio[1]);
		commonButton4Params.bottomMargin = (int)(10*scaledRatio[1]);
		commonButton4Params.width = (int)(commonButtonWidth*scaledRatio[1]);
		commonButton4Params.height = (int)(commonButtonHeight*scaledRatio[1]);
		commonButtonLayout.addView(commonButton4, commonButton4Params);
		
		commonButton5 = createButton(Color.RED);
		commonButton6 = createButton(Color.MAGENTA);
		GridLayout.LayoutParams commonButton5Params = new GridLayout.LayoutParams(GridLayout.spec(2), GridLayout.spec(0));
		commonButton5Params.width = (int)(commonButtonWidth*scaledRatio[1]);
		commonButton5Params.height = (int)(commonButtonHeight*scaledRatio[1]);
		commonButtonLayout.addView(commonButton5, commonButton5Params);
		
		GridLayout.LayoutParams commonButton6Params = new GridLayout.LayoutParams(GridLayout.spec(2), GridLayout.spec(1));
		commonButton6Params.leftMargin = (int)(10*scaledRatio[1]);
		commonButton6Params.bottomMargin = (int)(10*scaledRatio[1]);
		commonButton6Params.width = (int)(commonButtonWidth*scaledRatio[1]);
		commonButton6Params.height = (int)(commonButtonHeight*scaledRatio[1]);
		commonButtonLayout.addView(commonButton6, commonButton6Params);
		
		commonButton7 = createButton(Color.GREEN);
		commonButton8 = createButton(Color.YELLOW);
		GridLayout.LayoutParams commonButton7Params = new GridLayout.LayoutParams(GridLayout.spec(3), GridLayout.spec(0));
		commonButtonLayout.addView(commonButton7, commonButton7Params);
		commonButton7Params.width = (int)(commonButtonWidth*scaledRatio[1]);
		commonButton7Params.height = (int)(commonButtonHeight*scaledRatio[1]);
		
		GridLayout.LayoutParams commonButton8Params = new GridLayout.LayoutParams(GridLayout.spec(3), GridLayout.spec(1));
		commonButton8Params.leftMargin = (int)(10*scaledRatio[1]);
		commonButton8Params.bottomMargin = (int)(10*scaledRatio[1]);
		commonButton8Params.width = (int)(commonButtonWidth*scaledRatio[1]);
		commonButton8Params.height = (int)(commonButtonHeight*scaledRatio[1]);
		commonButtonLayout.addView(commonButton8, commonButton8Params);
		
		//
		// 編輯色彩  Part 04
		//
		
		///--- 建立編輯色彩其初圖形物件之Layout
		editObjectLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams EditObjectLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		commonAndEditObjectLayout.addView(editObjectLayout,EditObjectLayoutParams);
		
		///--- 建立色環
		RelativeLayout.LayoutParams colorCycleParams = new RelativeLayout.LayoutParams(350,350);
		colorPickerView = new ColorPickerView(context, (int)(colorPickerViewWidth*scaledRatio[1]), (int)(colorPickerViewHeight*scaledRatio[1]), true);
		// Picker changes reach this view only through mListener, which is assigned before the
		// picker is added.
		colorPickerView.mListener = mListener;
		editObjectLayout.addView(colorPickerView,colorCycleParams);
			
		///--- 建立RGB指定色碼LinearLayout
		
		colorWordAndcolorEditLayout = new LinearLayout(context);
		LinearLayout.LayoutParams colorWordAndcolorEditLayoutparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);		
		colorWordAndcolorEditLayout.setGravity(Gravity.CENTER_VERTICAL);
		// This row goes into the left column, not into editObjectLayout, so setSize clearing
		// editObjectLayout leaves it in place.
		commonAndEditObjectLayout_2.addView(colorWordAndcolorEditLayout , colorWordAndcolorEditLayoutparams);
		
		/// --- 建立RGB說明文字
		colorWordText = new TextView(context);																	///新增TextView,顯示RGB字串
		colorWordText.setTextColor(Color.BLACK);																///調整字型顏色
		colorWordText.setTextSize(textViewSize);																///調整字型大小
		colorWordText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);	 										///調整對齊
		colorWordText.setText(Utility.getString("rgbColorCode", "RGB"));											///調整內容
		LinearLayout.LayoutParams colorWordTextLayoutparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT); ///建構子
		colorWordAndcolorEditLayout.addView(colorWordText , colorWordTextLayoutparams);			 ///加入colorWordAndcolorEditLayout
		
		
		///--- 建立輸入色碼EditText及其Listener
		colorEditText = new CustomEditText(context);															///新增EditText,輸入色碼
		colorEditText.setTextColor(Color.BLACK);																///調整EditText字型顏色
		colorEditText.setTextSize(textViewSize);																///調整EditText字型大小
		colorEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);										///調整對齊
		// The initial text is set before the watcher is attached, so building the view does not
		// run afterTextChanged.
		colorEditText.setText(colorString); 																	///設定初始內容
		colorEditText.addTextChangedListener(colorEditWatcher);													///設定Listener
		colorEditText.setOnEditorActionListener(onEditorActionListener);										///設定Listener
		LinearLayout.LayoutParams colorEditTextLayoutparams = new LinearLayout.LayoutParams((int)(colorEditTextWidth*scaledRatio[1]),(int)(colorEditTextHeight*scaledRatio[1])); ///設定colorEditText之Layout設定
		colorEditTextLayoutparams.weight = weight;																///設定比例
		colorWordAndcolorEditLayout.addView(colorEditText , colorEditTextLayoutparams);							///加入至colorWordAndcolorEditLayout
		
		///--- 確定與取消按鈕Layout
		buttonLayout = new LinearLayout(context);
		LinearLayout.LayoutParams buttonLayoutparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
		contentLayout.addView(buttonLayout , buttonLayoutparams);
		
		///--- 設定"確定"與"取消"按鈕
		okBtn = new BlackTextButton(context, Utility.getString("okMsg", "確定"));										///訊息視窗按鈕初始化
		okBtn.setParentSize(1, 1);																				///設定父視窗大小
		okBtn.setParentBoundedSize(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);							///設定長寬
		okBtn.setButtonWidth(buttonWidth);																		///設定按鈕寬度
		okBtn.setOnClickListener(okBtnListener);																///設定Listener
		buttonLayout.addView(okBtn);																			///加入
		
		cancelBtn = new BlackTextButton(context, Utility.getString("cancelMsg", "取消"));									///訊息視窗按鈕初始化
		cancelBtn.setParentSize(1, 1);																			///設定父視窗大小
		cancelBtn.setParentBoundedSize(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);						///設定長寬
		cancelBtn.setButtonWidth(buttonWidth);																	///設定按鈕寬度
		cancelBtn.setOnClickListener(cancelBtnListener);														///設定Listener
		buttonLayout.addView(cancelBtn);																		///加入
		
		///--- 計算對話框大小並設定按鈕
		dialogView.calculateNonScaledSize();
		okBtn.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
		cancelBtn.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
	
		setSize();
	}
	
	///設定LinearLayout及字型大小
	public void setSize()
	{
		///取得參數作為美化參考
		float countSizeChangeText = CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(), dialogView.getDialogHeight(), -1, -1)[0];
		// Index 0 of the ratio scales text sizes and index 1 scales widths, heights and margins,
		// both now derived from the dialog's size. Every widget gets fresh LayoutParams, so only
		// the weights and margins set here apply afterwards.
		float countSizeChangeView = CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(), dialogView.getDialogHeight(), -1, -1)[1];
		
		///----------------------------------------------------------------------------------------------------------------------------
		///--- 設定
		
		///--- 當前顏色
		LinearLayout.LayoutParams immediateViewParams = new LinearLayout.LayoutParams((int) (immediateViewParamsWidth*countSizeChangeView), 40);
		immediatePaintView.setLayoutParams(immediateViewParams);
		
		///--- 畫筆尺寸文字設定
		LinearLayout.LayoutParams fontSizeTextLayoutParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fontSizeText.setTextSize(textViewSize*countSizeChangeText);
		// The labels and the sliders below them use the same weight and matching right and left
		// margins, so both rows divide their width alike.
		fontSizeTextLayoutParams.weight = weight;
		fontSizeTextLayoutParams.rightMargin = (int)(10*countSizeChangeView);
		fontSizeText.setLayoutParams(fontSizeTextLayoutParams);
		
		///--- 透明度文字設定
		LinearLayout.LayoutParams fontAlphaTextLayoutParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fontAlphaText.setTextSize(textViewSize*countSizeChangeText);
		fontAlphaTextLayoutParams.weight = weight;
		fontAlphaTextLayoutParams.leftMargin = (int)(10*countSizeChangeView);
		fontAlphaText.setLayoutParams(fontAlphaTextLayoutParams);
		
		///--- 筆刷大小線
		LinearLayout.LayoutParams fontSizeBarLayoutParams = new LinearLayout.LayoutParams((int)(seekBarWidth*countSizeChangeView),(int)(seekBarHeight*countSizeChangeView));
		fontSizeBarLayoutParams.weight = weight;
		fontSizeBarLayoutParams.rightMargin = (int)(10*countSizeChangeView);
		fontSizeBar.setLayoutParams(fontSizeBarLayoutParams);
		
		///--- 透明度
		LinearLayout.LayoutParams fontAlphaBarLayoutParams = new LinearLayout.LayoutParams((int)(seekBarWidth*countSizeChangeView), (int)(seekBarHeight*countSizeChangeView));
		fontAlphaBarLayoutParams.weight = weight;
		fontAlphaBarLayoutParams.leftMargin = (int)(10*countSizeChangeView);
		fontAlphaBar.setLayoutParams(fontAlphaBarLayoutParams);
		
		///--- 常用顏色文字
		LinearLayout.LayoutParams commonColorTextLayoutParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		commonColorText.setTextSize(textViewSize*countSizeChangeText);
		commonColorTextLayoutParams.weight = weight;
		commonColorTextLayoutParams.rightMargin = (int)(10*countSizeChangeView);
		commonColorText.setLayoutParams(commonColorTextLayoutParams);
		
		///--- 編輯顏色文字
		LinearLayout.LayoutParams editColorTextLayoutParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		editColorText.setTextSize(textViewSize*countSizeChangeText);
		editColorTextLayoutParams.weight = weight;
		editColorTextLayoutParams.leftMargin = (int)(10*countSizeChangeView);
		editColorText.setLayoutParams(editColorTextLayoutParams);
		
		///--- 常用色彩
		GridLayout.LayoutParams commonButton1Layout = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(0));
		// Grid positions repeat those from build(); only the sizes change to the dialog-based
		// ratio.
		commonButton1Layout.width = (int)(commonButtonWidth*countSizeChangeView);
		commonButton1Layout.height = (int)(commonButtonHeight*countSizeChangeView);
		commonButton1.setLayoutParams(commonButton1Layout);
		
		GridLayout.LayoutParams commonButton2Layout = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(1));
		commonButton2Layout.width = (int)(commonButtonWidth*countSizeChangeView);
		commonButton2Layout.height = (int)(commonButtonHeight*countSizeChangeView);
		commonButton2Layout.leftMargin = (int)(10*countSizeChangeView);
		commonButton2Layout.bottomMargin = (int)(10*countSizeChangeView);
		commonButton2.setLayoutParams(commonButton2Layout);
		
		GridLayout.LayoutParams commonButton3Layout = new GridLayout.LayoutParams(GridLayout.spec(1), GridLayout.spec(0));
		commonButton3Layout.width = (int)(commonButtonWidth*countSizeChangeView);
		commonButton3Layout.height = (int)(commonButtonHeight*countSizeChangeView);
		commonButton3.setLayoutParams(commonButton3Layout);
		
		GridLayout.LayoutParams commonButton4Layout = new GridLayout.LayoutParams(GridLayout.spec(1), GridLayout.spec(1));
		commonButton4Layout.width = (int)(commonButtonWidth*countSizeChangeView);
		commonButton4Layout.height = (int)(commonButtonHeight*countSizeChangeView);
		commonButton4Layout.leftMargin = (int)(10*countSizeChangeView);
		commonButton4Layout.bottomMargin = (int)(10*countSizeChangeView);
		commonButton4.setLayoutParams(commonButton4Layout);
		
		GridLayout.LayoutParams commonButton5Layout = new GridLayout.LayoutParams(GridLayout.spec(2), GridLayout.spec(0));
		commonButton5Layout.width = (int)(commonButtonWidth*countSizeChangeView);
		commonButton5Layout.height = (int)(commonButtonHeight*countSizeChangeView);
		commonButton5.setLayoutParams(commonButton5Layout);
		
		GridLayout.LayoutParams commonButton6Layout = new GridLayout.LayoutParams(GridLayout.spec(2), GridLayout.spec(1));
		commonButton6Layout.width = (int)(commonButtonWidth*countSizeChangeView);
		commonButton6Layout.height = (int)(commonButtonHeight*countSizeChangeView);
		commonButton6Layout.leftMargin = (int)(10*countSizeChangeView);
		commonButton6Layout.bottomMargin = (int)(10*countSizeChangeView);
		commonButton6.setLayoutParams(commonButton6Layout);
		
		GridLayout.LayoutParams commonButton7Layout = new GridLayout.LayoutParams(GridLayout.spec(3), GridLayout.spec(0));
		commonButton7Layout.width = (int)(commonButtonWidth*countSizeChangeView);
		commonButton7Layout.height = (int)(commonButtonHeight*countSizeChangeView);
		commonButton7.setLayoutParams(commonButton7Layout);
		
		GridLayout.LayoutParams commonButton8Layout = new GridLayout.LayoutParams(GridLayout.spec(3), GridLayout.spec(1));
		commonButton8Layout.width = (int)(commonButtonWidth*countSizeChangeView);
		commonButton8Layout.height = (int)(commonButtonHeight*countSizeChangeView);
		commonButton8Layout.leftMargin = (int)(10*countSizeChangeView);
		commonButton8Layout.bottomMargin = (int)(10*countSizeChangeView);
		commonButton8.setLayoutParams(commonButton8Layout);
		
		///--- 建立編輯色彩其初圖形物件之Layout
		editObjectLayout.removeAllViews();
				
		///--- 建立色環
		RelativeLayout.LayoutParams colorCycleParams = new RelativeLayout.LayoutParams((int) (550*countSizeChangeView),(int) (350*countSizeChangeView));
		colorCycleParams.topMargin = (int)(5*countSizeChangeView);
		colorPickerView = new ColorPickerView(context, (int)(colorPickerViewWidth*countSizeChangeView), (int)(colorPickerViewHeight*countSizeChangeView), true);
		colorPickerView.mListener = mListener;
		editObjectLayout.addView(colorPickerView,colorCycleParams);
		
		///--- 建立RGB指定色碼LinearLayout
		LinearLayout.LayoutParams colorWordAndcolorEditLayoutparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);		
		// The 20 px gap separates the RGB row from the swatch grid above it.
		colorWordAndcolorEditLayoutparams.topMargin = (int)(20*countSizeChangeView);
		colorWordAndcolorEditLayout.setLayoutParams(colorWordAndcolorEditLayoutparams);
		
		/// --- 建立RGB說明文字
		LinearLayout.LayoutParams colorWordTextLayoutparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); ///建構子
		colorWordText.setTextSize(textViewSize*countSizeChangeText);
		colorWordText.setLayoutParams(colorWordTextLayoutparams);
		
		///--- 建立輸入色碼EditText及其Listener
		LinearLayout.LayoutParams colorEditTextLayoutparams = new LinearLayout.LayoutParams((int)(colorEditTextWidth*countSizeChangeView),(int)(colorEditTextHeight*countSizeChangeView)); ///設定colorEditText之Layout設定
		colorEditText.setTextSize(textViewSize*countSizeChangeText);
		colorEditText.setLayoutParams(colorEditTextLayoutparams);
		
		///--- 確定與取消按鈕Layout
		LinearLayout.LayoutParams buttonLayoutparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonLayoutparams.topMargin =  (int)(10*countSizeChangeView);
		buttonLayout.setLayoutParams(buttonLayoutparams);
		
		///--- 設定按鈕大小
		okBtn.setSize();
		// The buttons and the dialog apply their own sizes last, after every child has its new
		// params.
		cancelBtn.setSize();
		dialogView.setSize();
		
	}
	
		
	/*----------------------------------------------------------------------------------------------*/
	/** 監聽色環*/
	ColorPickerDialog.OnColorChangedListener mListener = new ColorPickerDialog.OnColorChangedListener() 
    {
        // The picked color supplies only RGB; currentAlpha replaces its alpha, so the chosen hue
        // keeps the slider's transparency.
        public void colorChanged(int color) 
        {
        	currentColor = getColorInteger(currentAlpha,color);
      		updatePaintView();
      		colorEditText.setText(String.format("%08X", 0xFFFFFFFF & currentColor));
        }
    };
    
    /** 建立常用顏色按鈕 */
    private Button createButton(int color)
	{
        Button button = new Button(context);
        // Eight radii, an x and y pair for each corner, round all four corners by 10 px; the null
        // inner shape makes a filled rectangle.
        float[] outerRadii       = new float[]{10, 10, 10, 10, 10, 10, 10, 10};
        RoundRectShape rect      = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable bg         = new ShapeDrawable(rect);
        bg.getPaint().setColor(color);
        button.setBackgroundDrawable(bg);
        // The color is stored as the button's tag, and the click code reads it back from the
        // clicked view, so each button shows and applies its own color.
        button.setTag(color);
        
        ///點下某顏色看顯示色碼
        OnClickListener listener = new OnClickListener()
        {
            public void onClick(View v) 
            {
            	int color = (Integer) v.getTag();
              	// Swatch colors are opaque presets whose alpha is replaced by currentAlpha; RED
              	// with alpha 128 gives 0x80FF0000, shown as 80FF0000.
              	currentColor = getColorInteger(currentAlpha, color);
		    	updatePaintView();
              	colorEditText.setText(String.format("%08X", 0xFFFFFFFF & currentColor));
            }
        };
        
        button.setOnClickListener(listener);
        button.setPadding(1, 1, 1, 1);
        return button;
    }
    
    /** 色碼加上透明度 */
    private int getColorInteger(int alpha, int intColor)
    {
    	// Takes the red, green and blue bytes of intColor and drops its alpha. Color.argb packs
    	// them as 0xAARRGGBB, so alpha is meant to be within 0 to 255, and the alpha bar's 1 to
    	// 255 fits.
    	int red = Color.red(intColor);
    	int green = Color.green(intColor);
    	int blue = Color.blue(intColor);
    	return  Color.argb(alpha, red, green, blue); 
    }
    
    /** 更新當前顏色顯示區 */
    private void updatePaintView()
    {
    	///把顏色資訊給immediatePaintView
        immediatePaintView.setPaintColor(currentColor);
    }
    /*----------------------------------------------------------------------------------------------*/
}
