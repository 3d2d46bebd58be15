/*
 * Builds a white, vertically stacked settings panel for a scrolling image object, with rows for
 * scroll direction, display method and a segment size field. The choices are exposed through
 * public fields (orientation, looping, paging, which, size) that a caller reads after the user is
 * done. The radio buttons are not in a RadioGroup, so each click listener checks its own button
 * and unchecks its siblings by hand. The segment field is editable only while the slide method is
 * chosen, and callOK must be called to turn its text into a size of at least 1.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * 捲軸的設定層圖
 * 
 */
public class ImageScrollObjectPickerView extends LinearLayout {
	/**
	 * Tag passed to DebugMessage by the direction listeners.
	 */
	final String DEV="ImageScrollObjectPickerView";
	Context context;
	/**
	 * Base size before the constructor scales it through CheckDeviceLayout; the scaled value is
	 * used for every label, radio and the segment field.
	 */
	private float textSize = 22;
	/**
	 * Pixel multiplier from getScaleRatio, used for all paddings and for the segment field's
	 * minimum width.
	 */
	private float scale;
	public String orientation="horizontal";	// 捲軸的捲動方向-預設為水平
	public boolean looping = false;// 捲軸是否為循環播放的方式, 如果為false則需配合 paging變數, 決定是為切換播放或硬捲方式
	public boolean paging = false;// 捲軸使用的是切換的方式播放, 或是硬捲軸的方式, 
	// which=0 is none, which=1 is looping, which=2 is the sliding method
	public int which=0;
	/**
	 * Set from the segment field only by slideMethodListener and callOK, so it stays 1 until one
	 * of them runs.
	 */
	public float size=1;				// 每次滑動的大小
	RadioButton horizontalRadio;
	RadioButton verticalRadio;
	RadioButton noneMethodRadio;
	RadioButton loopMethodRadio;
	RadioButton slideMethodRadio;
	CustomEditText segmentEdit;
	/**
	 * The size argument only seeds the segment field's text, so 3 shows "3"; it is not stored in
	 * the size field.
	 */
	public ImageScrollObjectPickerView(Context context, int size) {
		super(context);
		textSize = CheckDeviceLayout.scaledRatioOfText(context, textSize);
		scale = getScaleRatio(context);
		setBackgroundColor(Color.WHITE);
		setOrientation(LinearLayout.VERTICAL);
		// At a scale of 2.0 this gives 20 px of padding on each side.
		setPadding((int)(10*scale), (int)(10*scale), (int)(10*scale), (int)(10*scale));
		setFocusable(true);
		setFocusableInTouchMode(true);
		TextView directionLabel = new TextView(context);
		directionLabel.setTextSize(textSize);
		directionLabel.setTextColor(Color.BLACK);
		directionLabel.setText(Config.StringsDic.get("direction")+" : ");

		horizontalRadio=new RadioButton(context);
		horizontalRadio.setText(Config.StringsDic.get("horizontal") + "　");
		horizontalRadio.setTextColor(Color.BLACK);
		horizontalRadio.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		// Horizontal starts checked to match the default orientation "horizontal"; with no
		// RadioGroup, only the listeners keep the two radios exclusive.
		horizontalRadio.setChecked(true);
		horizontalRadio.setOnClickListener(horizontalListener);
		verticalRadio=new RadioButton(context);
		verticalRadio.setText(Config.StringsDic.get("vertical")+"　");
		verticalRadio.setTextColor(Color.BLACK);
		verticalRadio.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		verticalRadio.setOnClickListener(verticalListener);
		LinearLayout directionRow = new LinearLayout(context);
		directionRow.setOrientation(LinearLayout.HORIZONTAL);
		directionRow.setPadding(0, (int) (6 * scale), 0, (int) (6 * scale));
		directionRow.addView(directionLabel);
		directionRow.addView(horizontalRadio, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		directionRow.addView(verticalRadio, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView displayMethodLabel = new TextView(context);
        displayMethodLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        displayMethodLabel.setTextColor(Color.BLACK);
		displayMethodLabel.setText(Config.StringsDic.get("displayMethod")+" : ");
		noneMethodRadio=new RadioButton(context);
		noneMethodRadio.setText(Config.StringsDic.get("noneMethod")+"　");
		noneMethodRadio.setTextColor(Color.BLACK);
		noneMethodRadio.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		// None starts checked, matching which=0 with looping and paging both false.
		noneMethodRadio.setChecked(true);
		noneMethodRadio.setOnClickListener(noneMethodListener);
		loopMethodRadio=new RadioButton(context);
		loopMethodRadio.setText(Config.StringsDic.get("loopMethod")+"　");
		loopMethodRadio.setTextColor(Color.BLACK);
		loopMethodRadio.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		loopMethodRadio.setOnClickListener(loopMethodListener);
		slideMethodRadio=new RadioButton(context);
		slideMethodRadio.setText(Config.StringsDic.get("slideMethod")+"　");
		slideMethodRadio.setTextColor(Color.BLACK);
		slideMethodRadio.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		slideMethodRadio.setOnClickListener(slideMethodListener);
		TextView segmentLabel = new TextView(context);
		segmentLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		segmentLabel.setTextColor(Color.BLACK);
		segmentLabel.setText(Config.StringsDic.get("segment")+" ");
		segmentEdit=new CustomEditText(context);
		segmentEdit.setText(""+size);
		// Disabled and grey because the default none method does not use a segment size;
		// slideMethodListener enables it.
		segmentEdit.setEnabled(false);
		segmentEdit.setTextColor(Color.LTGRAY);
		segmentEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		segmentEdit.setPadding((int)(10*scale),(int)(1*scale),(int)(1*scale),(int)(1*scale));
		segmentEdit.setEnabled(false);
        segmentEdit.setMinWidth((int)(80*scale));
		LinearLayout displayMethodRow = new LinearLayout(context);
		displayMethodRow.setOrientation(LinearLayout.HORIZONTAL);
		displayMethodRow.setPadding(0, (int)(6*scale), 0, (int)(6*scale));
		displayMethodRow.addView(displayMethodLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		displayMethodRow.addView(noneMethodRadio, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		displayMethodRow.addView(loopMethodRadio, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		displayMethodRow.addView(slideMethodRadio, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout segmentRow = new LinearLayout(context);
		segmentRow.setOrientation(LinearLayout.HORIZONTAL);
		segmentRow.setPadding(0, (int)(6*scale), 0, (int)(6*scale));
		segmentRow.addView(segmentLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		segmentRow.addView(segmentEdit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(directionRow);
		addView(displayMethodRow);
		addView(segmentRow);
	}

	/**
	 * Tablets divide densityDpi by 160 and other platforms divide by 320, so a 320 dpi screen gets
	 * 2.0 on a tablet and 1.0 elsewhere.
	 */
	private float getScaleRatio(Context context) {
		float ratio = 1.0f;
		if(Config.platForm == GlobalSetting.PlatForm.Tablet) {
			ratio = context.getResources().getDisplayMetrics().densityDpi/160.0f;
		} else {
			ratio = context.getResources().getDisplayMetrics().densityDpi/320.0f;
		}
		return ratio;
	}

	/**
	 * Checks horizontal, unchecks vertical, sets orientation from the checked radio and logs the
	 * result under the name "b1Listener".
	 */
	View.OnClickListener horizontalListener = new View.OnClickListener() {
		public void onClick(View v) {
			String functionName = "b1Listener";
			horizontalRadio.setChecked(true);
			verticalRadio.setChecked(false);
			if(horizontalRadio.isChecked()){
				orientation="horizontal";
			}else{
				orientation="vertical";
			}
			DebugMessage.informationLog(DEV,functionName,"b1Listener orientation="+orientation);
		}
	};

	/**
	 * Mirror of horizontalListener: checks vertical, unchecks horizontal and logs under
	 * "b2Listener".
	 */
	View.OnClickListener verticalListener = new View.OnClickListener() {
		public void onClick(View v) {
			String functionName = "b2Listener";
			horizontalRadio.setChecked(false);
			verticalRadio.setChecked(true);
			if (horizontalRadio.isChecked()) {
				orientation = "horizontal";
			} else {
				orientation = "vertical";
			}
			DebugMessage.informationLog(DEV, functionName,"b2Listener orientation=" + orientation);
		}
	};

	/**
	 * Each method listener keeps the three radios exclusive and sets looping, paging and which
	 * together, so they agree: none is false/false/0, loop is true/false/1 and slide is
	 * false/true/2.
	 */
	View.OnClickListener noneMethodListener = new View.OnClickListener() {
		public void onClick(View v) {
			noneMethodRadio.setChecked(true);
			loopMethodRadio.setChecked(false);
			slideMethodRadio.setChecked(false);
            // Greyed out because the segment size only applies to the slide method.
            segmentEdit.setEnabled(false);
            segmentEdit.setTextColor(Color.LTGRAY);
			looping=false;
			paging=false;
			which=0;
		}
	};

	View.OnClickListener loopMethodListener = new View.OnClickListener() {
		public void onClick(View v) {
			noneMethodRadio.setChecked(false);
			loopMethodRadio.setChecked(true);
			slideMethodRadio.setChecked(false);
            segmentEdit.setEnabled(false);
            segmentEdit.setTextColor(Color.LTGRAY);
			looping=true;
			paging=false;
			which=1;
		}
	};

	View.OnClickListener slideMethodListener = new View.OnClickListener() {
		public void onClick(View v) {
			noneMethodRadio.setChecked(false);
			loopMethodRadio.setChecked(false);
			slideMethodRadio.setChecked(true);
            segmentEdit.setEnabled(true);
            segmentEdit.setTextColor(Color.BLACK);
			looping=false;
			paging=true;
			which=2;
			// Picks up whatever text is already in the field when slide is chosen; unparsable text
			// leaves size at its previous value, and no lower bound is applied here.
			try {
				size = Float.valueOf(segmentEdit.getText().toString());
			} catch (Exception e) {

			}
		}
	};

	/**
	 * Parses the segment field into size, clamping anything below 1 up to 1 and falling back to 1
	 * when parsing fails: "3" gives 3, "0.5" gives 1, and "" or "abc" give 1. It reads the field
	 * whichever method is chosen.
	 */
	public void callOK() {
		try {
			size = Float.valueOf(segmentEdit.getText().toString());
			if (size < 1) {
				size = 1;
			}
		} catch (Exception e) {
			size = 1;
		}
	}
}
