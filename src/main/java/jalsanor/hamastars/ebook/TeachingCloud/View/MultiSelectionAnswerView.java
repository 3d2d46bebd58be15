/*
 * Shows a modal panel of eight toggleable answer options over a full-screen backdrop, and uploads
 * the chosen option numbers as a comma-separated string. buildUI, which each constructor calls,
 * scales a panel image to fit the display. It then places eight transparent option buttons plus OK
 * and cancel buttons on the panel, using offsets in the image's own pixels multiplied by the same
 * rate. Clicks flip entries of answerSelected, which getSelectedAnswer and getSelectedString read
 * back, and send picks a teacher or student upload by the IsTeacher flag. The two Handlers receive
 * the upload result, hide this view, show a message and clear the selection on success.
 */
package jalsanor.hamastars.ebook.TeachingCloud.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.TeachingCloud.WebService.Qaservice;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;

public class MultiSelectionAnswerView extends RelativeLayout
{

	private Context context;
	Button leftButton,rightButton;
	/**
	 * Option button size in pixels of the unscaled panel image; buildUI multiplies both values by
	 * the fit rate.
	 */
	private final int ANSWER_BUTTON_WIDTH = 257,ANSWER_BUTTON_HEIGHT = 309;
	/**
	 * Selection flag per option number 1 to 8; clicks never set slot 0 and both getters skip it,
	 * so an index equals its option number.
	 */
	private boolean[] answerSelected = new boolean[]{false,false,false,false,false,false,false,false,false};
	/**
	 * Buttons by option number, with a placeholder Button at index 0 so indices line up with
	 * answerSelected for cleanAnswers and the preselection loop.
	 */
	private ArrayList<Button> answerButtonCollection;
	/**
	 * Chooses the upload path in send and is reported by isTeacher; it is fixed at construction.
	 */
	private boolean IsTeacher;
	
	/**
	 * selectedAnswer lists option numbers to show as already chosen; the placeholder must be added
	 * before buildUI because buildUI appends options 1 to 8 after it.
	 */
	public MultiSelectionAnswerView(Context context,boolean isTeacher,ArrayList<Integer> selectedAnswer)
	{
		super(context);
		this.context = context;
		IsTeacher = isTeacher;
		answerButtonCollection = new ArrayList<Button>();
		answerButtonCollection.add(new Button(context));//idx = 0 用不到
		buildUI(selectedAnswer);
	}
	
	/**
	 * Same as the first constructor with no option preselected.
	 */
	public MultiSelectionAnswerView(Context context,boolean isTeacher)
	{
		super(context);
		this.context = context;
		IsTeacher = isTeacher;
		answerButtonCollection = new ArrayList<Button>();
		answerButtonCollection.add(new Button(context));//idx = 0 用不到
		buildUI(new ArrayList<Integer>());
	}
	
	/**
	 * Student mode with no option preselected.
	 */
	public MultiSelectionAnswerView(Context context)
	{
		super(context);
		this.context = context;
		IsTeacher = false;
		answerButtonCollection = new ArrayList<Button>();
		answerButtonCollection.add(new Button(context));//idx = 0 用不到
		buildUI(new ArrayList<Integer>());
	}

	/**
	 * Builds the whole view tree and wires every listener; leftButton and rightButton exist only
	 * after this runs, so setLeftButton and setRightButton depend on it.
	 */
	private void buildUI(ArrayList<Integer> selectedAnswer)
	{
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		setLayoutParams(layoutParams);
		
		// Stretched over the full-size view as the backdrop behind the centred panel.
		Bitmap bitmap = LoadAssetsImage.loadBitmap("answerOptionsBG.png", Bitmap.Config.ARGB_8888);
		setBackgroundDrawable(new BitmapDrawable(bitmap));
		
		//面板部份
		Bitmap orgImage = LoadAssetsImage.loadBitmap("answerOptions.png", Bitmap.Config.ARGB_8888);
		bitmap = orgImage;
		
		//計算縮放比
		WindowManager wm = (WindowManager) context.getSystemService (Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// The rate is the smaller of the two axis ratios, so the whole image fits. For example, a
		// 1280x800 display and a 1024x768 image give 1.25 and about 1.04, so rate is about 1.04
		// and the panel is about 1066x800.
		float oScreenWidth = display.getWidth() / (float)orgImage.getWidth();
		float oScreenHeight = display.getHeight() / (float)orgImage.getHeight();
		float rate = oScreenWidth > oScreenHeight ? oScreenHeight : oScreenWidth;
		int imgWidth = (int)(bitmap.getWidth()*rate),imgHeight = (int)(bitmap.getHeight()*rate);
		bitmap = Bitmap.createScaledBitmap(bitmap, imgWidth, imgHeight, true);
		
		// The panel is exactly the scaled image size and centred, so offsets scaled by the same
		// rate land on the same spots of the image on any screen.
		layoutParams = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
		layoutParams.addRule(CENTER_IN_PARENT);
		RelativeLayout panel = new RelativeLayout(context);
		panel.setLayoutParams(layoutParams);
		panel.setBackgroundDrawable(new BitmapDrawable(bitmap));
		RelativeLayout.LayoutParams answerParmas;
		
		//按下選項後會轉成的遮罩
		Bitmap BMSelectedState = LoadAssetsImage.loadBitmap("examSelectedState.png", Bitmap.Config.ARGB_8888);
		Bitmap BMSelectedStateScale = Bitmap.createScaledBitmap(BMSelectedState, (int)(BMSelectedState.getWidth()*rate),(int)(BMSelectedState.getHeight()*rate), true);
		// createScaledBitmap can return its input when the size is unchanged, so the source is
		// recycled only when it differs and the scaled copy stays usable.
		if (BMSelectedStateScale != BMSelectedState)
			BMSelectedState.recycle();

		//選項01
		answerParmas = new RelativeLayout.LayoutParams((int)(ANSWER_BUTTON_WIDTH*rate),(int)(ANSWER_BUTTON_HEIGHT*rate));
		answerParmas.leftMargin = (int)(27*rate);
		answerParmas.topMargin = (int)(76*rate);
		final Button answer01 = new Button(context);
		answer01.setBackgroundColor(Color.TRANSPARENT);
		answer01.setLayoutParams(answerParmas);
		answer01.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				// Deselecting sets a plain transparent colour, which replaces the highlight
				// drawable; selecting wraps the shared scaled highlight bitmap in a new drawable.
				if(answerSelected[1]){
					answer01.setBackgroundColor(Color.TRANSPARENT);
					answerSelected[1] = false;
				}
				else{
					answer01.setBackgroundColor(Color.TRANSPARENT);
					answer01.setBackgroundDrawable(new BitmapDrawable(BMSelectedStateScale));
					answerSelected[1] = true;
				}
			}
		});
		
		//選項02
		answerParmas = new RelativeLayout.LayoutParams((int)(ANSWER_BUTTON_WIDTH*rate),(int)(ANSWER_BUTTON_HEIGHT*rate));
		answerParmas.leftMargin = (int)(268*rate);
		answerParmas.topMargin = (int)(76*rate);
		final Button answer02 = new Button(context);
		answer02.setBackgroundColor(Color.TRANSPARENT);
		answer02.setLayoutParams(answerParmas);
		answer02.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				if(answerSelected[2]){
					answer02.setBackgroundColor(Color.TRANSPARENT);
					answerSelected[2] = false;
				}
				else{
					answer02.setBackgroundColor(Color.TRANSPARENT);
					answer02.setBackgroundDrawable(new BitmapDrawable(BMSelectedStateScale));
					answerSelected[2] = true;
				}
			}
		});
		
		//選項03
		answerParmas = new RelativeLayout.LayoutParams((int)(ANSWER_BUTTON_WIDTH*rate),(int)(ANSWER_BUTTON_HEIGHT*rate));
		answerParmas.leftMargin = (int)(508*rate);
		answerParmas.topMargin = (int)(76*rate);
		final Button answer03 = new Button(context);
		answer03.setBackgroundColor(Color.TRANSPARENT);
		answer03.setLayoutParams(answerParmas);
		answer03.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				if(answerSelected[3]){
					answer03.setBackgroundColor(Color.TRANSPARENT);
					answerSelected[3] = false;
				}
				else{
					answer03.setBackgroundColor(Color.TRANSPARENT);
					answer03.setBackgroundDrawable(new BitmapDrawable(BMSelectedStateScale));
					answerSelected[3] = true;
				}
			}
		});
		
		//選項04
		answerParmas = new RelativeLayout.LayoutParams((int)(ANSWER_BUTTON_WIDTH*rate),(int)(ANSWER_BUTTON_HEIGHT*rate));
		answerParmas.leftMargin = (int)(749*rate);
		answerParmas.topMargin = (int)(76*rate);
		final Button answer04 = new Button(context);
		answer04.setBackgroundColor(Color.TRANSPARENT);
		answer04.setLayoutParams(answerParmas);
		answer04.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				if(answerSelected[4]){
					answer04.setBackgroundColor(Color.TRANSPARENT);
					answerSelected[4] = false;
				}
				else{
					answer04.setBackgroundColor(Color.TRANSPARENT);
					answer04.setBackgroundDrawable(new BitmapDrawable(BMSelectedStateScale));
					answerSelected[4] = true;
				}
			}
		});
		
		//選項05
		answerParmas = new RelativeLayout.LayoutParams((int)(ANSWER_BUTTON_WIDTH*rate),(int)(ANSWER_BUTTON_HEIGHT*rate));
		answerParmas.leftMargin = (int)(27*rate);
		answerParmas.topMargin = (int)(361*rate);
		final Button answer05 = new Button(context);
		answer05.setBackgroundColor(Color.TRANSPARENT);
		answer05.setLayoutParams(answerParmas);
		answer05.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				if(answerSelected[5]){
					answer05.setBackgroundColor(Color.TRANSPARENT);
					answerSelected[5] = false;
				}
				else{
					answer05.setBackgroundColor(Color.TRANSPARENT);
					answer05.setBackgroundDrawable(new BitmapDrawable(BMSelectedStateScale));
					answerSelected[5] = true;
				}
			}
		});
		
		//選項06
		answerParmas = new RelativeLayout.LayoutParams((int)(ANSWER_BUTTON_WIDTH*rate),(int)(ANSWER_BUTTON_HEIGHT*rate));
		answerParmas.leftMargin = (int)(268*rate);
		answerParmas.topMargin = (int)(361*rate);
		final Button answer06 = new Button(context);
		answer06.setBackgroundColor(Color.TRANSPARENT);
		answer06.setLayoutParams(answerParmas);
		answer06.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				if(answerSelected[6]){
					answer06.setBackgroundColor(Color.TRANSPARENT);
					answerSelected[6] = false;
				}
				else{
					answer06.setBackgroundColor(Color.TRANSPARENT);
					answer06.setBackgroundDrawable(new BitmapDrawable(BMSelectedStateScale));
					answerSelected[6] = true;
				}
			}
		});
		
		//選項07
		answerParmas = new RelativeLayout.LayoutParams((int)(ANSWER_BUTTON_WIDTH*rate),(int)(ANSWER_BUTTON_HEIGHT*rate));
		answerParmas.leftMargin = (int)(508*rate);
		answerParmas.topMargin = (int)(361*rate);
		final Button answer07 = new Button(context);
		answer07.setBackgroundColor(Color.TRANSPARENT);
		answer07.setLayoutParams(answerParmas);
		answer07.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				if(answerSelected[7]){
					answer07.setBackgroundColor(Color.TRANSPARENT);
					answerSelected[7] = false;
				}
				else{
					answer07.setBackgroundColor(Color.TRANSPARENT);
					answer07.setBackgroundDrawable(new BitmapDrawable(BMSelectedStateScale));
					answerSelected[7] = true;
				}
			}
		});
		
		//選項08
		answerParmas = new RelativeLayout.LayoutParams((int)(ANSWER_BUTTON_WIDTH*rate),(int)(ANSWER_BUTTON_HEIGHT*rate));
		answerParmas.leftMargin = (int)(749*rate);
		answerParmas.topMargin = (int)(361*rate);
		final Button answer08 = new Button(context);
		answer08.setBackgroundColor(Color.TRANSPARENT);
		answer08.setLayoutParams(answerParmas);
		answer08.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				if(answerSelected[8]){
					answer08.setBackgroundColor(Color.TRANSPARENT);
					answerSelected[8] = false;
				}
				else{
					answer08.setBackgroundColor(Color.TRANSPARENT);
					answer08.setBackgroundDrawable(new BitmapDrawable(BMSelectedStateScale));
					answerSelected[8] = true;
				}
			}
		});
		
		panel.addView(answer01);
		panel.addView(answer02);
		panel.addView(answer03);
		panel.addView(answer04);
		panel.addView(answer05);
		panel.addView(answer06);
		panel.addView(answer07);
		panel.addView(answer08);
		// Appended after the placeholder, so option n sits at index n.
		answerButtonCollection.add(answer01);
		answerButtonCollection.add(answer02);
		answerButtonCollection.add(answer03);
		answerButtonCollection.add(answer04);
		answerButtonCollection.add(answer05);
		answerButtonCollection.add(answer06);
		answerButtonCollection.add(answer07);
		answerButtonCollection.add(answer08);
		
		// Each entry must be 0 to 8, or the array access throws. A 0 only marks the placeholder,
		// which the getters ignore. Preselected buttons keep their toggle listeners, so a click
		// deselects them.
		if(selectedAnswer.size() > 0)
		{
			for(Integer idx : selectedAnswer)
			{
				answerSelected[idx] = true;
				answerButtonCollection.get(idx).setBackgroundDrawable(new BitmapDrawable(BMSelectedStateScale));
			}
		}

		//確認按鈕
		RelativeLayout.LayoutParams acceptButtonParams = new RelativeLayout.LayoutParams((int)(90*rate), (int)(36*rate));
		acceptButtonParams.addRule(ALIGN_PARENT_BOTTOM);
		acceptButtonParams.addRule(ALIGN_PARENT_LEFT);
		acceptButtonParams.bottomMargin = (int)(34*rate);
		acceptButtonParams.leftMargin = (int)(400*rate);
		leftButton = new Button(context);
		leftButton.setLayoutParams(acceptButtonParams);
		// Labels come from Config.StringsDic by key.
		leftButton.setText(Config.StringsDic.get("okMsg"));
		leftButton.setGravity(Gravity.CENTER);
		leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18*rate);
		leftButton.setTextColor(Color.WHITE);
		leftButton.setBackgroundResource(R.drawable.blackbuttonbg);
		leftButton.setPadding((int)(1*rate), (int)(1*rate), (int)(1*rate), (int)(1*rate));
		
		leftButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				send();
			}
		});
		
		//取消按鈕
		RelativeLayout.LayoutParams cancelButtonParams = new RelativeLayout.LayoutParams((int)(90*rate), (int)(36*rate));
		cancelButtonParams.addRule(ALIGN_PARENT_BOTTOM);
		cancelButtonParams.addRule(ALIGN_PARENT_RIGHT);
		cancelButtonParams.bottomMargin = (int)(34*rate);
		cancelButtonParams.rightMargin = (int)(400*rate);
		rightButton = new Button(context);
		rightButton.setLayoutParams(cancelButtonParams);
		rightButton.setText(Config.StringsDic.get("cancelMsg"));
		rightButton.setGravity(Gravity.CENTER);
		rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18*rate);
		rightButton.setTextColor(Color.WHITE);
		rightButton.setBackgroundResource(R.drawable.blackbuttonbg);
		rightButton.setPadding((int)(1*rate), (int)(1*rate), (int)(1*rate), (int)(1*rate));
		
		rightButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cancel only hides the view; the selections stay as they were.
				setVisibility(View.GONE);
			}
		});
		
		panel.addView(leftButton);
		panel.addView(rightButton);
		addView(panel);
		
		// Returning true consumes every touch that reaches this full-screen view outside its
		// buttons, so views underneath cannot be touched while it shows.
		setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
	}
	
	/**
	 * Returns option numbers in ascending order; for example, options 2 and 5 give [2, 5]. The
	 * list is empty when nothing is chosen.
	 */
	public ArrayList<Integer> getSelectedAnswer()
	{
		ArrayList<Integer> selectedIdxs = new ArrayList<Integer>();
		for(int i = 1; i < answerSelected.length; i++)
		{
			if(answerSelected[i])
				selectedIdxs.add(i);
		}
		
		return selectedIdxs;
	}
	
	/**
	 * Options 2 and 5 first build "2,5," and the trailing comma is then dropped, giving "2,5".
	 * With nothing chosen the string stays empty, which send treats as no answer.
	 */
	public String getSelectedString()
	{
		String selectedString = "";
		for(int i = 1; i < answerSelected.length; i++)
		{
			if(answerSelected[i])
				selectedString += (i + ",");
		}
		if(selectedString.length() > 1 && selectedString.endsWith(","))
			selectedString = selectedString.substring(0, selectedString.length() - 1);
		
		return selectedString;
	}
	
	public boolean isTeacher()
	{
		return IsTeacher;
	}

	
	/**
	 * Uploads the current selection; the result is delivered to teacherResultHandler or
	 * studentResultHandler depending on IsTeacher.
	 */
	private void send()
	{
		String answerString = getSelectedString();
		Log.d("MultiSelectionAnswerView", "answerString = " + answerString);
		if(answerString.length() == 0)
		{
			new ToastMsg(context, "未選擇答案");
		}
		else
		{
			// Strips all trailing slashes, takes the last path segment and appends .apa; for
			// example, "/x/book/" becomes "book.apa".
			String scan = Config.getTargetDirectoryPath();
			while (scan.endsWith("/"))
				scan = scan.substring(0, scan.length() - 1);

			String FileName = scan.substring(scan.lastIndexOf("/") + 1, scan.length());
			FileName += ".apa";
			
			Qaservice qaservice = new Qaservice(context);
			if (IsTeacher) { // 目前登入為老師帳號
				// A teacher logged in through a teaching-cloud login type must have a class
				// chosen, or only a message is shown. With no login type, the upload uses class ID
				// -1.
				if(GlobalSetting.teachingCloudLoginType != GlobalSetting.TeachingCloudLoginType.None){
					if(GlobalSetting.teachingCloudClassID != -1)
						qaservice.uploadCorrectAnswer(GlobalSetting.Account, GlobalSetting.PassWord, FileName, answerString, GlobalSetting.teachingCloudClassID,teacherResultHandler);
					else
						new ToastMsg(context,"班級代碼錯誤, 請先至APP首頁點選設定按鈕指定班級");
				}
				else
					qaservice.uploadCorrectAnswer(GlobalSetting.Account, GlobalSetting.PassWord, FileName, answerString, -1,teacherResultHandler);
			}
			else{ // 目前登入為學生帳號
				// The student upload uses neither the class ID nor the login type.
				qaservice.uploadStudentAnswer(GlobalSetting.Account, GlobalSetting.PassWord, FileName, answerString,studentResultHandler);
			}
		}
	}
	
	/**
	 * Relabels and recolours the left button and rebinds it to only hide the view, so it no longer
	 * sends; isOk only picks the blue or black background.
	 */
	public void setLeftButton(String text, boolean isOk)
	{
		leftButton.setText(text);
		
		if (isOk)
			leftButton.setBackgroundResource(R.drawable.bluebuttonbg);
		else
			leftButton.setBackgroundResource(R.drawable.blackbuttonbg);
		
		leftButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setVisibility(View.GONE);
			}
		});

		leftButton.invalidate();
	}

	/**
	 * Rebinds the right button to send, the reverse of its default cancel role; isAnswer only
	 * picks the blue or black background.
	 */
	public void setRightButton(String text, boolean isAnswer)
	{
		rightButton.setText(text);
		
		if (isAnswer)
			rightButton.setBackgroundResource(R.drawable.bluebuttonbg);
		else
			rightButton.setBackgroundResource(R.drawable.blackbuttonbg);
		
		rightButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				send();
			}
		});

		rightButton.invalidate();
	}
	
	/**
	 * Resets all nine slots, including the placeholder; the transparent colour also removes the
	 * highlight drawable from each option button.
	 */
	private void cleanAnswers(){
		for(int i=0;i<answerSelected.length;i++){
			answerSelected[i] = false;
			answerButtonCollection.get(i).setBackgroundColor(Color.TRANSPARENT);
		}
	}
	
	/**
	 * Built while the view is constructed, so Handler(Callback) binds to the looper of the thread
	 * that creates this view.
	 */
	private Handler teacherResultHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// A what of 0 means failure and 1 means success; any other value only hides the view
			// and shows no message. Selections are cleared only on success, so a failed upload
			// leaves the choices in place.
			setVisibility(View.GONE);
			switch (msg.what)
			{
				case 0:
					new ToastMsg(context,Config.StringsDic.get("announceAnswerFail"));
					break;
				case 1:
					new ToastMsg(context,Config.StringsDic.get("announceAnswerSuccess"));
					cleanAnswers();
					break;
			}
			
			//更新學生班表狀態
			if(Config.isTeachingCloud){
				if(Main.controller.lesssonAnswerView != null && Main.controller.lesssonAnswerView.getVisibility() == View.VISIBLE)
					Main.controller.lesssonAnswerView.setVisibility(GONE);
			}
			return true;
		}
	});
	
	/**
	 * Works like teacherResultHandler, but closes the lesson answer view before showing the
	 * message, whatever Config.isTeachingCloud is.
	 */
	private Handler studentResultHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			setVisibility(View.GONE);
			
			//更新學生作業pannel狀態
			if(Main.controller.lesssonAnswerView != null && Main.controller.lesssonAnswerView.getVisibility() == View.VISIBLE)
				Main.controller.lesssonAnswerView.setVisibility(GONE);
			
			switch (msg.what)
			{
				case 0:
					new ToastMsg(context,Config.StringsDic.get("uploadAnswerFail"));
					break;
				case 1:
					new ToastMsg(context,Config.StringsDic.get("uploadAnswerSuccess"));
					cleanAnswers();
					break;
			}
			return true;
		}
	});
	
}
