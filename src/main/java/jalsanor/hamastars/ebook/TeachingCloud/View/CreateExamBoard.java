/*
 * Shows a horizontal bar of four buttons for running an in-class question: upload a screenshot of
 * the current page as the question, show the answer view, open the results page, and hide the bar.
 * Both network actions name the book by the last folder of the target directory plus ".apa". They
 * pass this name to Qaservice with the account, password and, when the login type calls for it,
 * the class ID. Replies come back as Messages to one of two Handlers, where what 1 means success
 * and what 0 means failure.
 */
package jalsanor.hamastars.ebook.TeachingCloud.View;

import static jalsanor.hamastars.ebook.Loader.Config.StringsDic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Locale;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.TeachingCloud.WebService.Qaservice;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ToastMsg;

public class CreateExamBoard extends LinearLayout {
	final String DEV = "CreateExamBoard";
	
	int btnWidth;
	int btnHeight;
	int btnWidth2;
	int x1, x2, x3;

	boolean isStudentStartExam = false;
	
	Button takenQuestionBtn;
	Button showResultBtn;
	Button shareResultBtn;
	Button closeBtn;
	
	Context context;

	public CreateExamBoard(Context context) {
		super(context);
		this.context = context;
		this.setBackgroundResource(R.drawable.syncbg);

		// Tablet sizes start from base pixel values and are scaled for density: 320 dpi and up
		// doubles them, 240 up to 320 multiplies by 1.5. For example, with a US locale at 240 dpi,
		// x1 goes from 110 to 165. Other platforms keep the base values at any density.
		if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
			btnWidth = 100;
			btnHeight = 45;
			btnWidth2 = 60;
			x1 = 64;
			x2 = 156;
			x3 = 248;
			
			// A US locale swaps in wider offsets before the density scaling is applied.
			if (Locale.getDefault().getCountry().equals("US"))
			{
				x1 = 110;
				x2 = 256;
				x3 = 366;
			}

			// The compound assignments cast back to int, so a fractional product is truncated; for
			// example, 1.5 times 155 gives 232.
			if (Config.device_screenLayoutDpi >= 320) {
				btnWidth = 200;
				btnHeight = 90;
				btnWidth2 = 120;
				x1 *= 2; x2 *= 2; x3 *= 2;
			} else if (Config.device_screenLayoutDpi >= 240) {
				btnWidth = 150;
				btnHeight = 67;
				btnWidth2 = 90;
				x1 *= 1.5; x2 *= 1.5; x3 *= 1.5;
			}
		} else {
			btnWidth = 100;
			btnHeight = 45;
			btnWidth2 = 60;
			x1 = 110;
			x2 = 220;
			x3 = 330;
		}

		initial();
	}

	public void reset() {

	}

	private void initial() {
		Log.d(DEV, "CreateExamBoard.initial");			
		// The first button has no left margin and the other three have 5, which spaces them along
		// the bar. Each is as wide as its text and btnHeight tall.
		takenQuestionBtn = getButton(StringsDic.get("setQuestion"), 0, LayoutParams.WRAP_CONTENT, btnHeight);
        showResultBtn = getButton(StringsDic.get("announceAnswer"), 5, LayoutParams.WRAP_CONTENT, btnHeight);
        shareResultBtn = getButton(StringsDic.get("viewResults"), 5, LayoutParams.WRAP_CONTENT, btnHeight);
        closeBtn = getButton(StringsDic.get("closeMsg"), 5, LayoutParams.WRAP_CONTENT, btnHeight);        
       	
		this.addView(takenQuestionBtn);
		this.addView(showResultBtn);
		this.addView(shareResultBtn);
		this.addView(closeBtn);
			
		takenQuestionBtn.setOnClickListener(studentStartExamBtnListener);
		showResultBtn.setOnClickListener(showResultBtnListener);
		shareResultBtn.setOnClickListener(shareResultBtnListener);
		closeBtn.setOnClickListener(closeBtnListener);
	}

	/**
	 * Builds a white-text button with the unselected background. x becomes the left margin, and w
	 * and h are pixel sizes or LayoutParams constants.
	 */
	private Button getButton(String text, int x, int w, int h) {
		Button btn = new Button(context);
		btn.setText(text);
		btn.setTextColor(Color.WHITE);
		btn.setPadding(1, 1, 1, 1);
		btn.setBackgroundResource(R.drawable.syncbtn_unselected);
		LayoutParams params = new LayoutParams(w, h);
		params.leftMargin = x;
		btn.setLayoutParams(params);
		return btn;
	}

	/**
	 * Asks for confirmation before uploading, so a stray tap sends nothing.
	 */
	View.OnClickListener studentStartExamBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setTitle(StringsDic.get("confirmCurrentQuestion"));
			alert.setPositiveButton(StringsDic.get("okMsg"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Trailing slashes are stripped first so lastIndexOf finds the folder
							// name. For example, "/a/books/math/" gives "math.apa"; without
							// stripping, the name would be just ".apa".
							String currentPath = Config
									.getTargetDirectoryPath();
							while (currentPath.endsWith("/"))
								currentPath = currentPath.substring(0,
										currentPath.length() - 1);
							String FileName = currentPath
									.substring(currentPath.lastIndexOf("/") + 1,
											currentPath.length()) + ".apa";
							// The question is the controller's current container bitmap, sent as
							// PNG bytes.
							byte[] screenShot = FileOperation.Bitmap2Bytes(
									Main.controller
											.getMotherboardContainerBitmap(),
									Bitmap.CompressFormat.PNG);
							Qaservice qaservice = new Qaservice(context);
							// With no login, the upload goes out with class ID -1. A student, or
							// any other login with a class ID set, sends the stored class ID. Any
							// other login with class ID -1 only gets a toast about the class code,
							// and nothing is uploaded.
							if (GlobalSetting.teachingCloudLoginType != GlobalSetting.TeachingCloudLoginType.None)
							{
								if (GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Student ||
									GlobalSetting.teachingCloudClassID != -1)	
									qaservice.uploadTeacherQuestion(GlobalSetting.Account, 
																	GlobalSetting.PassWord,
																	FileName,
																	screenShot,
																	GlobalSetting.teachingCloudClassID,
																	GlobalSetting.QuestionType.none.ordinal(),
																	-1,
																	UploadQuestionPicHandler);
								else
									new ToastMsg(context, "班級代碼錯誤, 請先至APP首頁點選設定按鈕指定班級");
							}
							else
								qaservice.uploadTeacherQuestion(GlobalSetting.Account, 
										GlobalSetting.PassWord,
										FileName,
										screenShot,
										-1,
										GlobalSetting.QuestionType.none.ordinal(),
										-1,
										UploadQuestionPicHandler);
						}
					});
			// A null listener on Cancel just dismisses the dialog.
			alert.setNegativeButton(StringsDic.get("cancelMsg"), null);
			alert.show();
		}
	};

	View.OnClickListener showResultBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// LesssonAnswerView's start button calls the same controller method with false.
			Main.controller.showMultiSelectionAnswerView(true);
		}
	};

	View.OnClickListener shareResultBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String currentPath = Config.getTargetDirectoryPath();
			while (currentPath.endsWith("/"))
				currentPath = currentPath.substring(0,
						currentPath.length() - 1);
			String FileName = currentPath
					.substring(currentPath.lastIndexOf("/") + 1,
							currentPath.length()) + ".apa";
			Qaservice qaservice = new Qaservice(context);
			Log.d(DEV, "GlobalSetting.teachingCloudLoginType = " + GlobalSetting.teachingCloudLoginType.toString());
			if (GlobalSetting.teachingCloudLoginType != GlobalSetting.TeachingCloudLoginType.None)
			{
				// Uses the same login and class ID gating as the upload. A no-login session calls
				// the overload that takes no class ID.
				if (GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Student ||
					GlobalSetting.teachingCloudClassID != -1)				
					qaservice.GetCurrentExamID(GlobalSetting.Account,
											   GlobalSetting.PassWord,
											   FileName,
											   GlobalSetting.teachingCloudClassID,
											   shareResultHandler);
				else
					new ToastMsg(context, "班級代碼錯誤, 請先至APP首頁點選設定按鈕指定班級");
			}
			else
				qaservice.GetCurrentExamID(GlobalSetting.Account,
										   GlobalSetting.PassWord,
										   FileName,
										   shareResultHandler);
		}
	};

	View.OnClickListener closeBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Hides the board instance held by Main.controller. GONE also frees the space it took
			// in the layout.
			if (Main.controller.createExamBoard != null) {
				Main.controller.createExamBoard.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Built with the no-argument Handler constructor, so it runs on the thread that created this
	 * view. Message codes other than 0 and 1 are ignored.
	 */
	Handler UploadQuestionPicHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				new ToastMsg(context, StringsDic.get("uploadFailed"));
				break;
			case 1:
				new ToastMsg(context, StringsDic.get("uploadSuccess"));
				break;

			}
		}

	};

	Handler shareResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				new ToastMsg(context, StringsDic.get("viewResultsFail"));
				break;
			case 1:
				// On success, obj carries the exam ID as a String. For example, ID "42" and
				// account "t1" give HOST_URL + "qaexam/answerback.aspx?ExamID=42&Teacher=t1". That
				// page opens in SyncWebviewActivity with syncEnable off.
				String examID = (String) msg.obj;
				String url = Config.HOST_URL + "qaexam/answerback.aspx?ExamID="
						+ examID + "&Teacher=" + GlobalSetting.Account;
				Intent intent = new Intent();
				intent.setClass(context, SyncWebviewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("syncEnable", false);
				bundle.putString("NAVIGATETO", url);

				intent.putExtras(bundle);
				context.startActivity(intent);
				break;
			}
		}
	};
}
