/*
 * Builds a text-format panel inside a dialog and binds it to one EditTextObject, so that the
 * object's font style, size and color can be edited live and then kept or rolled back.
 * setScreenSize() must run before build(), which creates the style spinner, size seek bar, color
 * swatch and buttons, then sizes them. setEditText() must then be called before the swatch or the
 * OK and Cancel buttons are used, since their listeners use editText and editTextObject directly;
 * the spinner and seek bar skip their work while no EditText is bound. Each control change is
 * applied to the EditText at once and also stored in styleStr, setTextSize or setColor. OK copies
 * those pending values into the object, Cancel copies back the pre* values captured in
 * setEditText(), and both hide the panel.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;

import jalsanor.hamastars.ebook.WhiteBoardObject.EditTextObject;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.Utility;

public class EditBoard extends RelativeLayout
{
	private final String TAG = "EditBoard";	
	private Context context;	
	/**
	 * Set by setScreenSize(); build() passes them to the buttons as bounds and setSize() scales
	 * against them.
	 */
	private int screenHeight, screenWidth;
	
	/**
	 * Typefaces keyed by style name, filled by the style spinner and by setEditText(). Cancel uses it to look up
	 * the previous style's typeface by name.
	 */
	private HashMap editTypeface;	
	private BasicDialogView dialogView;
	private LinearLayout contentLayout;
	private TextView styleTextView, sizeTextView, colorTextView;
	private Spinner fontStyleSpinner;
	private SeekBar fontSizeBar;
	private RelativeLayout fontColorLayout;
		
	private BlackTextButton okButton, cancelButton;
	private ColorPickerDialog dialog;
	private EditText editText;
	private EditTextObject editTextObject;
	/**
	 * Index 0 scales text sizes and index 1 scales widths and margins in setSize().
	 */
	private float[] scaleRatio;
		/**
		 * Seek bar maximum; progress p means text size p + 1, so sizes run from 1 to 201.
		 */
		private int sizeMax = 200;
		private int buttonWidth = 70;
		private int objectWidth = 200, objectHeight = 100;
		/**
		 * The pre* values are the object's state when setEditText() bound it and are what Cancel
		 * restores; the set* values are pending edits written by the controls and committed by OK.
		 */
		private String preStyle;
		private int preColor = Color.BLACK;
		private int setColor = Color.BLACK;
		private float textSize = 20;
		private float preTextSize = 24, setTextSize;
		/**
		 * Name of the style last picked in the spinner, or the bound object's own style; OK writes
		 * it to currentSytle.
		 */
		private String styleStr = "DEFAULT";
		
		private int margin = 10;
	
	public EditBoard(Context _context)
	{
		super(_context);		
		context = _context;
		
		editTypeface = new HashMap();
	}
	
	public void setScreenSize(int _screenWidth, int _screenHeight)
	{
		screenWidth = _screenWidth;
		screenHeight = _screenHeight;
		
		// This ratio is replaced in setSize() once the dialog's size is known.
		scaleRatio = CheckDeviceLayout.scaledRatioOfView(1, 1, 2000, 2000);
	}
	
	
	/**
	 * Needs setScreenSize() first, because screenWidth and screenHeight are handed to the buttons
	 * and to setSize() here.
	 */
	public void build()
	{
		dialogView = new BasicDialogView(context);
		LayoutParams basicParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		dialogView.setDialogGravity(Gravity.TOP | Gravity.RIGHT);
		addView(dialogView, basicParams);
		
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		dialogView.getContent().addView(contentLayout, contentParams);
		
		LinearLayout styleLayout = new LinearLayout(context);
		LinearLayout.LayoutParams styleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contentLayout.addView(styleLayout, styleLayoutParams);
		
		styleTextView = new TextView(context);
		styleTextView.setText(Utility.getString("fontStyle", "字型"));
		styleTextView.setTextColor(Color.BLACK);
		styleLayout.addView(styleTextView);
	
		fontStyleSpinner = new Spinner(context);
			ArrayAdapter<String> adapter = createArrayAdapter();
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			fontStyleSpinner.setAdapter(adapter);		
			fontStyleSpinner.setOnItemSelectedListener(
					    new Spinner.OnItemSelectedListener()
					    {
					    	public void onItemSelected(AdapterView<?> parentView, 
					    							   View selectedItemView, 
					    							   int position, 
					    							   long id)
					    	{
					    		Typeface tf = Typeface.DEFAULT;
					    		
					    		// Each case stores the typeface under its style name, so Cancel
					    		// can look one up by name, and keeps styleStr for OK; asset fonts
					    		// are loaded again on every selection.
					    		switch(position)
					    		{
					    		case 0:
					    			tf = Typeface.DEFAULT;
					    			styleStr = "DEFAULT";
					    			editTypeface.put(styleStr, tf);
					    			break;
					    		case 1:
					    			tf = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
					    			styleStr = "arial";					    			
					    			editTypeface.put(styleStr, tf);
					    			break;
					    		case 2:
					    			tf = Typeface.createFromAsset(context.getAssets(), "fonts/kaiu.ttf");
					    			styleStr = "kaiu";					    			
					    			editTypeface.put(styleStr, tf);
					    			break;
					    		case 3:
					    			tf = Typeface.createFromAsset(context.getAssets(), "fonts/msjh.ttf");
					    			styleStr = "msjh";					    			
					    			editTypeface.put(styleStr, tf);
					    			break;	
					    		
					    		}
					    		// The spinner can report a selection before any EditText has been
					    		// bound.
					    		if (editText != null)
					    		{
					    			editText.setTypeface(tf);
					    			
					    			editText.invalidate();
					    		}
					    		
					    	}
	
					    	public void onNothingSelected(AdapterView<?> parentView)
					    	{
	
					    	}
	
					    });
			styleLayout.addView(fontStyleSpinner);
		
		LinearLayout sizeLayout = new LinearLayout(context);
		LinearLayout.LayoutParams sizeLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contentLayout.addView(sizeLayout, sizeLayoutParams);
		
		sizeTextView = new TextView(context);
		sizeTextView.setText(Utility.getString("fontSize", "大小"));
		sizeTextView.setTextColor(Color.BLACK);
		sizeLayout.addView(sizeTextView);
		
		fontSizeBar = new SeekBar(context);
		fontSizeBar.setMax(sizeMax);
		// Set before the listener is attached below, so this starting value changes no text.
		fontSizeBar.setProgress(24);
		fontSizeBar.setOnSeekBarChangeListener(fontSizeBarListener);
		sizeLayout.addView(fontSizeBar);	
		
		LinearLayout colorLayout = new LinearLayout(context);
		LinearLayout.LayoutParams colorLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contentLayout.addView(colorLayout, colorLayoutParams);
		
		colorTextView = new TextView(context);
		colorTextView.setText(Utility.getString("fontColor", "顏色"));
		colorTextView.setTextColor(Color.BLACK);
		colorLayout.addView(colorTextView);
		
		fontColorLayout = new RelativeLayout(context);
		fontColorLayout.setOnClickListener(colorClickListener);
		fontColorLayout.setBackgroundColor(Color.BLACK);		
		colorLayout.addView(fontColorLayout);
		
		FrameLayout buttonCenterLayout = new FrameLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		contentLayout.addView(buttonCenterLayout, layoutParams);
		
		LinearLayout buttonLayout = new LinearLayout(context);
		FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParams.gravity = Gravity.CENTER;
		buttonCenterLayout.addView(buttonLayout, buttonParams);
		
		

		okButton = new BlackTextButton(context, Utility.getString("okMsg", "確定"));
		okButton.setButtonWidth(buttonWidth);
		okButton.setParentBoundedSize(screenWidth, screenHeight);
		okButton.setOnClickListener(okButtonListener);		
		buttonLayout.addView(okButton);
						
		cancelButton = new BlackTextButton(context, Utility.getString("cancelMsg", "取消"));
		cancelButton.setButtonWidth(buttonWidth);		
		cancelButton.setParentBoundedSize(screenWidth, screenHeight);
		cancelButton.setOnClickListener(cancelButtonListener);
		buttonLayout.addView(cancelButton);
		
		okButton.setSize();
		cancelButton.setSize();

		// Called before getDialogWidth() and getDialogHeight() are read for the buttons and in
		// setSize().
		dialogView.calculateNonScaledSize();

		okButton.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
		cancelButton.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
		
		setSize();
		
	}
	
	public void setSize()
	{
		// For example, a ratio of 1.5 in index 1 turns objectWidth 200 into a 300 px control width
		// and margin 10 into a 15 px bottom margin.
		scaleRatio = CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(), 
														 dialogView.getDialogHeight(), 
														 screenWidth, 
														 screenHeight);
				
		
		styleTextView.setTextSize(textSize * scaleRatio[0]);
		LinearLayout.LayoutParams styleSpinnerParams = new LinearLayout.LayoutParams((int)(objectWidth * scaleRatio[1]), LayoutParams.WRAP_CONTENT);
		styleSpinnerParams.bottomMargin = (int)(margin * scaleRatio[1]);
		fontStyleSpinner.setLayoutParams(styleSpinnerParams);
		
		sizeTextView.setTextSize(textSize * scaleRatio[0]);		
		LinearLayout.LayoutParams sizeBarParams = new LinearLayout.LayoutParams((int)(objectWidth * scaleRatio[1]), LayoutParams.WRAP_CONTENT);
		sizeBarParams.bottomMargin = (int)(margin * scaleRatio[1]);
		fontSizeBar.setLayoutParams(sizeBarParams);
		
		LinearLayout.LayoutParams colorTextViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		colorTextViewParams.bottomMargin = (int)(margin * scaleRatio[1]);
		colorTextView.setLayoutParams(colorTextViewParams);		
		colorTextView.setTextSize(textSize * scaleRatio[0]);
		
		LinearLayout.LayoutParams colorLayoutParams = new LinearLayout.LayoutParams((int)(objectWidth * scaleRatio[1]), LayoutParams.FILL_PARENT);
		colorLayoutParams.bottomMargin = (int)(margin * scaleRatio[1]);
		fontColorLayout.setLayoutParams(colorLayoutParams);
		
		// Buttons and the dialog are resized after the content layout params are replaced.
		okButton.setSize();
		cancelButton.setSize();
		
		dialogView.setSize();
		
	}
	
	
	private ArrayAdapter<String> createArrayAdapter()
	{
		// Spinner position follows this order, so position 0 maps to case 0 in the selection
		// switch.
		String [] str = new String[]{"預設", "Arial", "標楷體"};
		return new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, str);
	}

	public void setEditText(EditTextObject _editTextObject)
	{
		editTextObject = _editTextObject;
		editText = editTextObject.editText;
		setTextSize = editTextObject.currentSize;
		preTextSize = editTextObject.currentSize;
		preColor = editTextObject.currentColor;
		setColor = editTextObject.currentColor;
		preStyle = editTextObject.currentSytle;
		styleStr = preStyle;
		// Caches the typeface the text has now under the object's style name; Cancel reads it back
		// from this entry.
		editTypeface.put(preStyle, editText.getTypeface());
		// Needs build() to have run first. The size is truncated and shifted to the bar's scale: a
		// size of 24.5 gives progress 23. If the progress changes, the listener fires and applies
		// 24, overwriting setTextSize and calling resetEditState().
		fontSizeBar.setProgress((int)preTextSize - 1);

		fontColorLayout.setBackgroundColor(preColor);
	}
	
	public void show()
	{
		setVisibility(View.VISIBLE);
		// Raises this board above its siblings so the panel is drawn over the page.
		bringToFront();
		
	}
	
	public void hide()
	{
		setVisibility(View.GONE);
		
	}	 
	
	View.OnClickListener colorClickListener = new View.OnClickListener()
	 {
		 public void onClick(View v)
		 {
				   // The picker opens at preColor, the color when the object was bound, not at the
				   // pending setColor.
				   dialog = new ColorPickerDialog(context, preColor, "顏色選擇器",
													new ColorPickerDialog.OnColorChangedListener() 
													{
														public void colorChanged(int color) 
														{																									
															fontColorLayout.setBackgroundColor(color);
															
															// Applied to the text at once; setColor is kept so
															// that OK can commit it, and Cancel overrides it
															// with preColor.
															editText.setTextColor(color);
															setColor = color;
															editTextObject.resetEditState();
														}
			
													});
															
				   dialog.show();

		   
		 }
	 };
	 
	 	View.OnClickListener okButtonListener = new View.OnClickListener()
		{			
			
			public void onClick(View v) 
			{	
				 // Stores what is on screen now. If the spinner was never used, styleStr holds the
				 // object's own style, set in setEditText().
				 editTextObject.currentSize = setTextSize;
				 editTextObject.currentColor = setColor;
				 editTextObject.currentSytle = styleStr;
				 
				 hide();
			}
		};
	 	
	 	View.OnClickListener cancelButtonListener = new View.OnClickListener()
		{			
			
			public void onClick(View v) 
			{	
				 // Pending set* values are discarded and the bind-time values are written back to
				 // both the object and the visible text.
				 editTextObject.currentSize = preTextSize;
				 editTextObject.currentColor = preColor;		
				 editTextObject.currentSytle = preStyle;
				 
				 editText.setTextSize(preTextSize);
				 editText.setTextColor(preColor);
				 // Looked up by name; if the spinner later picked a style with the same name, that
				 // entry holds the spinner's typeface instead of the one cached in setEditText().
				 editText.setTypeface((Typeface)editTypeface.get(preStyle));
				 editText.invalidate();
				 	
				 hide();
			}
		};
	 
	 
		
		SeekBar.OnSeekBarChangeListener fontSizeBarListener = new SeekBar.OnSeekBarChangeListener() 
		{
			//停止拖动滑块
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			
			//开始拖动滑块
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			

			//拖动滑块，滑块位置发生变化
			public void onProgressChanged(SeekBar seek, int progress, boolean fromUser)
			{
				if (editText != null)
				{
					// Adding 1 keeps the size at least 1: progress 0 gives size 1 and progress 200
					// gives 201.
					editText.setTextSize(progress + 1);
					setTextSize = progress + 1;
					editText.invalidate();
					
					editTextObject.resetEditState();
				}
			}
		};
	
	 
	
	
}
