/*
 * Supplies the click and touch listeners for the random-question screens, all sharing the calling
 * Activity, a LocalRecordOperation and the ViewFlipper read from RandomQuestionMain at
 * construction, so that static flipper must be set before this object is built. Quiz, exam,
 * favorite and most-error clicks copy the current Activity's extras into an Intent for Main, add
 * mode values and start it. Other clicks only switch flipper children, while the language
 * listeners also update GlobalSetting, reload the secondary question base and change the resource
 * locale. The touch listeners only tint the pressed view and return false, so the normal click
 * handling still runs.
 */
package jalsanor.hamastars.ebook.RandomQuestion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Locale;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class RQClickFunction {
	String DEV = "RQClickFunction";
	Context activity;
	LocalRecordOperation localRecordOperation;
	ViewFlipper viewFlipper;
	
	
	/**
	 * Set from the tapped button's tag in startQuizClick: 0 to 3 select 10, 25, 50 or 80
	 * questions.
	 */
	private int gridChoice;
	private ProgressDialog dialog;
	public void setGridChoice(int gridChoice)
	{
		this.gridChoice = gridChoice;
	}
	
	public int getGridChoice() {
		return gridChoice;
	}
	
	final private String rowTextColor = "#264A6A";
	/**
	 * The context is cast to Activity in several listeners, so it must be an Activity instance.
	 */
	public RQClickFunction (Context context, LocalRecordOperation localRecordOperation)
	{
		this.activity = context;
		this.localRecordOperation = localRecordOperation;
		this.viewFlipper = RandomQuestionMain.viewFlipper;
	}
	public View.OnClickListener startQuizClick  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(activity, Main.class);
			intent.putExtras(((Activity) activity).getIntent()); // hands on the book's extras (bookID)
			// The tag must parse as an int, and any value outside 0 to 3 adds no
			// RandomQuestionNumber here, leaving whatever value the copied extras carried.
			gridChoice = Integer.parseInt(v.getTag().toString());
			switch ((gridChoice)) {
			case 0: {
				intent.putExtra("RandomQuestionNumber", "10");
				break;
			}
			case 1: {
				intent.putExtra("RandomQuestionNumber", "25");
				break;
			}
			case 2: {
				intent.putExtra("RandomQuestionNumber", "50");
				break;
			}
			case 3: {
				intent.putExtra("RandomQuestionNumber", "80");
				break;
			}
			}
			// Practice mode records answers but sets examinesRecord to false, unlike
			// startExamClick.
			intent.putExtra("Type", "練習");
			intent.putExtra("RecordState", "on");
			intent.putExtra("examinesRecord", false);
			activity.startActivity(intent);
			
			// Clearing both flags marks the local and history files as not loaded once the quiz
			// has been started.
			localRecordOperation.islocalFileLoaded = false; // unload local file to let load next
			localRecordOperation.isHistoryFileLoaded = false;
		}
	};

	public View.OnClickListener startExamClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(activity, Main.class);
			intent.putExtras(((Activity) activity).getIntent()); // hands on the book's extras (bookID)
			intent.putExtra("Type", "模擬");
			// The exam length comes from RandomQuestionMain.SimExamNumber instead of a button tag.
			intent.putExtra("RandomQuestionNumber", RandomQuestionMain.SimExamNumber);
			intent.putExtra("RecordState", "on");
			intent.putExtra("examinesRecord", true);
			activity.startActivity(intent);
			localRecordOperation.islocalFileLoaded = false; // unload local file to let load next
			localRecordOperation.isHistoryFileLoaded = false;
		}
	};
	public View.OnClickListener oftenError = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag must hold the MostOftenErrorPage itself; it is refreshed before child 4 is
			// shown so the page displays current data.
			MostOftenErrorPage mostOftenErrorPage = (MostOftenErrorPage) v.getTag();
			mostOftenErrorPage.updateMostErrorPage();
			viewFlipper.setDisplayedChild(4);
		}
	};
	public View.OnClickListener resetLanguage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			viewFlipper.setDisplayedChild(6);
		}
	};
	public View.OnClickListener instruction = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			viewFlipper.setDisplayedChild(6);
		}
	};
	public View.OnClickListener backToMainPage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Starts a fresh RandomQuestionMain without copying any extras and finishes the
			// current Activity so it leaves the back stack.
			Intent intent = new Intent();
			intent.setClass(activity, RandomQuestionMain.class);
			activity.startActivity(intent);
			((Activity)activity).finish();
		}
	};
	public View.OnClickListener clickMyFavorite = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(activity, Main.class);
			intent.putExtras(((Activity) activity).getIntent()); // hands on the book's extras (bookID)
			// A negative string in place of a question count; the page number to open comes from
			// the tapped view's int tag.
			intent.putExtra("RandomQuestionNumber", "-2");
			intent.putExtra("MyFavoritePage", Integer.parseInt(v.getTag().toString()));
			intent.putExtra("RecordState", "off");
			activity.startActivity(intent);
		}
	};
	public View.OnClickListener clickMostError = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag must read "page;count;rank", for example "12;3;1" gives MostErrorPage 12,
			// MostErrorCount "3" and Rank "1"; fewer than three parts throws on the array index.
			String[] st = v.getTag().toString().split(";");
			Intent intent = new Intent();
			intent.setClass(activity, Main.class);
			intent.putExtras(((Activity) activity).getIntent()); // hands on the book's extras (bookID)
			intent.putExtra("RandomQuestionNumber", "-3");
			intent.putExtra("MostErrorPage", Integer.parseInt(st[0]));
			intent.putExtra("MostErrorCount", st[1]);
			intent.putExtra("Rank", st[2]);
			intent.putExtra("RecordState", "off");
			activity.startActivity(intent);
		}
	};
	public View.OnClickListener backToChild0Page = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			viewFlipper.setDisplayedChild(0);
		}
	};
	public View.OnClickListener backToPreviousPage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the flipper child index to return to.
			int page = Integer.parseInt(v.getTag().toString());
			viewFlipper.setDisplayedChild(page);
		}
	};
	public View.OnTouchListener clickTextChangeColor = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			TextView v2 = (TextView) v;
			// Red while pressed, restored to rowTextColor on release; a cancelled touch is not
			// handled and leaves the text red.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v2.setTextColor(Color.RED);
			}
			else if(event.getAction() == MotionEvent.ACTION_UP) {
				v2.setTextColor(Color.parseColor(rowTextColor));
			}
			return false;
		}
	}; 
	/**
	 * A 4x5 color matrix adding 50 to red, green and blue while keeping alpha, so a pixel with red
	 * 100 becomes 150, clamped at 255.
	 */
	private final float[] BT_SELECTED = new float[] {
			1, 0, 0, 0, 50,
			0, 1, 0, 0, 50,
			0, 0, 1, 0, 50,
			0, 0, 0, 1, 0
	};
	/**
	 * The identity matrix, which leaves colors unchanged after a press ends.
	 */
	private final float[] BT_NOT_SELECTED = new float[] {
			1, 0, 0, 0, 0,
			0, 1, 0, 0, 0,
			0, 0, 1, 0, 0,
			0, 0, 0, 1, 0
	};
	public View.OnTouchListener TouchLight = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The filter is applied to the shared background drawable and set back on the view
				// so the new tint is drawn.
				v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_SELECTED));
				v.setBackgroundDrawable(v.getBackground());
			}
			else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
				v.setBackgroundDrawable(v.getBackground());
			}
			return false;
		}
	}; 
	public View.OnClickListener switchLanguageVi = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each non-Chinese switch sets the language, shows the switch-language button, loads
			// that language's question base file and returns to child 0 before changing the
			// locale.
			GlobalSetting.defaultLanguage = GlobalSetting.DefaultLanguage.vi;
			GlobalSetting.showSwitchLangButton = true;
			localRecordOperation.initailSecondaryLanguage("QuestionBase_vi.xml");
			viewFlipper.setDisplayedChild(0);
			//將LOCALE轉換成越南文
			Resources res = activity.getResources();
			Configuration conf = res.getConfiguration();
	        Locale temp = new Locale("vi","VN"); // 在此換成其它語系   
	        conf.locale = temp; 
			// Only the resource configuration changes here; Locale.setDefault is called only in
			// the Traditional Chinese branch.
			res.updateConfiguration(conf,activity.getResources().getDisplayMetrics());
		}
	};
	public View.OnClickListener switchLanguageTh = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GlobalSetting.defaultLanguage = GlobalSetting.DefaultLanguage.th;
			GlobalSetting.showSwitchLangButton = true;
			localRecordOperation.initailSecondaryLanguage("QuestionBase_th.xml");
			viewFlipper.setDisplayedChild(0);
			//將LOCALE轉換成泰文
			Resources res = activity.getResources();
			Configuration conf = res.getConfiguration();
	        Locale temp = new Locale("th","TH"); // 在此換成其它語系   
	        conf.locale = temp; 
			res.updateConfiguration(conf,activity.getResources().getDisplayMetrics());
		}
	};
	public View.OnClickListener switchLanguageId = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GlobalSetting.defaultLanguage = GlobalSetting.DefaultLanguage.id;
			GlobalSetting.showSwitchLangButton = true;
			localRecordOperation.initailSecondaryLanguage("QuestionBase_id.xml");
			viewFlipper.setDisplayedChild(0);
			//將LOCALE轉換成印尼文
			Resources res = activity.getResources();
			Configuration conf = res.getConfiguration();
	        // Java uses the legacy code "in" for Indonesian.
	        Locale temp = new Locale("in","ID"); // 在此換成其它語系   
	        conf.locale = temp; 
			res.updateConfiguration(conf,activity.getResources().getDisplayMetrics());
		}
	};
	
	public View.OnClickListener switchLanguageEn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GlobalSetting.defaultLanguage = GlobalSetting.DefaultLanguage.en;
			GlobalSetting.showSwitchLangButton = true;
			localRecordOperation.initailSecondaryLanguage("QuestionBase_en.xml");
			viewFlipper.setDisplayedChild(0);
			//將LOCALE轉換成英文
			Resources res = activity.getResources();
			Configuration conf = res.getConfiguration();
	        Locale temp = new Locale("en"); // 在此換成其它語系   
	        conf.locale = temp; 
			res.updateConfiguration(conf,activity.getResources().getDisplayMetrics());
		}
	};
	public View.OnClickListener switchLanguageTW = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//將LOCALE轉換成繁體中文
			Resources res = activity.getResources();
			Configuration conf = res.getConfiguration();
	        Locale temp = new Locale("zh","TW"); // 在此換成其它語系   
	        // Unlike the other switches, this one also sets the JVM default locale, hides the
	        // switch button and passes an empty file name instead of a question base.
	        Locale.setDefault(temp);
	        conf.locale = temp; 
			res.updateConfiguration(conf,activity.getResources().getDisplayMetrics());
			
			GlobalSetting.defaultLanguage = GlobalSetting.DefaultLanguage.tw;
			GlobalSetting.showSwitchLangButton = false;
			localRecordOperation.initailSecondaryLanguage("");
			viewFlipper.setDisplayedChild(0);
		}
	};
}
