/*
 * Shows a spinner while reading the launching intent on a worker thread, then starts Main with
 * Type "模擬" and recording switched on. onCreate() sets the Config package, version, strings and
 * directory globals. It then starts a thread that runs getIntentInfo() and afterwards posts
 * message 0 to mHandler. The handler starts Main with the question list, question-base data and
 * RandomQuestionMain.SimExamNumber, then dismisses the dialog; parseXML() hands the same fields to
 * a RandomQuestionBook.
 */
package jalsanor.hamastars.ebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.RandomQuestion.RandomQuestionBook;
import jalsanor.hamastars.ebook.RandomQuestion.RandomQuestionMain;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * 我的最愛/常錯題本
 */
public class TempLoadingAcitvity extends Activity {
	Context activity; // 上下文環境;
	private int RandomQuestionNumber = -1; // 題組編號
	private HashMap<String, Object> QuestionBaseDictionary; // 題庫所需資料(路徑、索引)
	private String MyFavoriteIdentifier; // 我的最愛識別碼
	private String MostErrorIdentifier; // 常錯題本識別碼
	private String MostErrorCount; // 常錯題答錯次數
	private String Rank; // 排名
	private ProgressDialog dialog; // 對話框
	String DEV = "LoadingActivity";
	RandomQuestionBook emptyBook; // RandomQuestionBook
	ArrayList<Object> questionList; // 題目集合;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		dialog = ProgressDialog.show(this, "開啟中...", "正在解析檔案,請稍後！");
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 轉型態
		// 設定套件名稱
		Config.PackageName = getPackageName();
		Config.setVersion(getPackageName(), activity);
		// 初始化strings.xml
		Config.setStrings(activity);
		// 設定當前目錄路徑
		Config.setDirectoryPath(getPackageName(), activity);
		// The thread posts only after getIntentInfo() returns, so the handler sees the fields and
		// flags it set.
		Thread mythread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message m = new Message();
				m.what = 0;
				getIntentInfo();
				mHandler.sendMessage(m);
			}
		});
		mythread.start();
	}

	/**
	 * Created on the main thread at field initialisation, so handleMessage runs there and may
	 * start the activity and dismiss the dialog.
	 */
	private Handler mHandler = new Handler() {
		// 類別說明： 跳轉到答題模式
		@Override
		public void handleMessage(Message msg) {
			Log.d(DEV, "開始handleMessage");
			Intent intent = new Intent();
			intent.setClass(activity, Main.class);
			intent.putExtra("Type", "模擬"); // 以模式成為儲存記錄
			intent.putExtra("RandomQuestionNumber",
					RandomQuestionMain.SimExamNumber); // 當前隨機題組
			intent.putExtra("RecordState", "on"); // 開啟記錄,作為答題模式
			intent.putExtra("examinesRecord", true);
			intent.putExtra("questionList", questionList); // 題目集合
			intent.putExtra("QuestionBaseDictionary", QuestionBaseDictionary); // 題庫所需資料
			activity.startActivity(intent);
			Log.d(DEV, "LoadActivity關閉");
			// onCreate() sends only message 0, so the dialog is dismissed after Main has been
			// started.
			if (msg.what == 0) {
				dialog.dismiss(); // 關閉對話框
			}
		}
	};

	private void parseXML() {
		emptyBook = new RandomQuestionBook(activity);
		// A null questionList is never passed to the book.
		if (questionList != null)
			emptyBook.setQuestionList(questionList);
		emptyBook.setRandomQuestionNumber(RandomQuestionNumber);
		emptyBook.setMyFavoriteIdentifier(MyFavoriteIdentifier);
		emptyBook.setMostErrorIdentifier(MostErrorIdentifier);
		emptyBook.setMostErrorCount(MostErrorCount);
		emptyBook.setRank(Rank);
		Log.d(DEV, "by intent");
		emptyBook.initial(QuestionBaseDictionary);
	}

	private void getIntentInfo() {
		// With no extras nothing is read, and the GlobalSetting flags keep whatever values they
		// already had.
		if (((Activity) activity).getIntent().getExtras() != null) {
			// " 我的最愛 "
			if (getIntent().getExtras().containsKey("MyFavoriteIdentifier")) {
				MyFavoriteIdentifier = getIntent().getExtras().getString(
						"MyFavoriteIdentifier");
				// Each flag is set when its key is present and cleared when it is absent, so a
				// launch without the key resets the flag a previous launch left.
				GlobalSetting.isMyFavorite = true;
			} else
				GlobalSetting.isMyFavorite = false;
			// " 常錯題本 "
			if (getIntent().getExtras().containsKey("MostErrorIdentifier")) {
				MostErrorIdentifier = getIntent().getExtras().getString(
						"MostErrorIdentifier");
				GlobalSetting.isMostError = true;
			} else
				GlobalSetting.isMostError = false;
			// MostErrorCount and Rank are assigned only when present; otherwise they remain null.
			if (getIntent().getExtras().containsKey("MostErrorCount"))
				MostErrorCount = getIntent().getExtras().getString(
						"MostErrorCount");
			if (getIntent().getExtras().containsKey("Rank"))
				Rank = getIntent().getExtras().getString("Rank");
		}
	}
}
