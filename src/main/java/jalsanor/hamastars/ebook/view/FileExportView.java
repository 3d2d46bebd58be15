/*
 * Shows a framed panel that asks for an email and then exports every annotated page as an image,
 * zips the images and uploads the zip. Submitting clears the temp folders and starts a worker
 * thread that saves the slices, counts the pages that have notes and asks the controller to load
 * each one. Each load reports back to finishHandler, which writes that page's screenshot into the
 * temp folder and advances the progress bar. When the last report arrives, a second thread copies
 * the index, compresses the folder and queues the upload, unless the user cancelled. The two
 * threads and the handlers share the page counters, the folder names and the two status flags.
 */
package jalsanor.hamastars.ebook.view;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.ZipCompressorByAnt;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.Web.UpLoader;
import jalsanor.hamastars.ebook.Window.CustomWindow;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileExportData;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;

public class FileExportView extends RelativeLayout {
	// - Fields
	final String DEV = "FileExportView";
	/**
	 * Used for every view, dialog and intent created here, and passed to the uploader.
	 */
	private Context context;
	/**
	 * Working directory under the target directory: page images go into tempFolder/folderName, and
	 * the whole tempFolder is compressed and later deleted.
	 */
	String tempFolder = "ImageNotes";
	/**
	 * Replaced on each submit with the last segment of the target directory path; it names both
	 * the image subfolder and the zip file that deleteTempFile removes.
	 */
	String folderName = "aaa";
	private Dialog parentDialog;
	ProgressDialog pd;

	/**
	 * These sizes are set only in build() on non-Phone platforms; on a phone they keep Java's
	 * default of 0, so the window and its panels get zero sizes.
	 */
	public int windowWidth;
	public int windowHeight;
	private int textHeight;
	private int buttonWidth;
	private float textSize;
	private CustomWindow setupWindow;
	private int panelLeft;
	private int panelTop;
	private int panelRight;
	private int panelBottom;
	private RelativeLayout parentLayout;
	private ScreenType screenType;
	private int ScreenWidth;
	private int ScreenHeight;
	private int startTop;
	RelativeLayout contentLayout;
	RelativeLayout.LayoutParams contentParams;
	CustomEditText edvEmail;
	/**
	 * Number of page reports finishHandler has handled in the current export; compared with
	 * totalNotePageCount to detect the last page.
	 */
	int pageCount;
	/**
	 * Count of slices whose note list is non-null and non-empty; it is the denominator of the
	 * progress percentage.
	 */
	int totalNotePageCount;
	private enum ScreenType {
		landscope, portrait
	}

	/**
	 * Set on submit and cleared when zipping starts, so one submit starts at most one zip thread
	 * even if further page reports arrive.
	 */
	boolean convertingFinish = false;// 是否在轉換中
	/**
	 * Read by the zip thread and by finishHandler to drop the upload and delete temp files once
	 * the dialog's cancel button was pressed.
	 */
	boolean isInterrupting = false;// 是否按下取消鈕

	public void setParentLayout(RelativeLayout parentLayout) {
		this.parentLayout = parentLayout;
	}

	/**
	 * Width greater than height counts as landscape; an equal pair such as 800 x 800 falls to
	 * portrait.
	 */
	public void setScreenWH(int ScreenWidth, int ScreenHeight) {
		this.ScreenWidth = ScreenWidth;
		this.ScreenHeight = ScreenHeight;
		screenType = ScreenWidth > ScreenHeight ? ScreenType.landscope : ScreenType.portrait;
	}

	/**
	 * Only acts when a window was already built; it empties the old window's children and builds a
	 * fresh window with the current sizes.
	 */
	public void reBuild() {
		if (setupWindow != null) {

			setupWindow.removeAllViews();
			setupWindow = null;
			build();
		}
	}



	/**
	 * build() must run before the progress dialog is created; without a parent dialog, the submit
	 * and cancel buttons have no dialog to close.
	 */
	public FileExportView(Context context) {
		super(context);
		this.context = context;
		build();
		initialProgressDialge();
	}

	/**
	 * The given dialog is cancelled when the user submits, cancels or opens the web page, so the
	 * export keeps running after it closes.
	 */
	public FileExportView(Context context, Dialog myDialog) {
		super(context);
		this.context = context;
		this.parentDialog = myDialog;
		build();
		initialProgressDialge();
	}

	/**
	 * The dialog cannot be dismissed with Back; its own cancel button is the only way to stop, and
	 * it interrupts whichever thread exists and sets isInterrupting.
	 */
	private void initialProgressDialge() {
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("匯出中，請稍候！");
		pd.setCancelable(false);
		pd.setMax(100);
		pd.setButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// An interrupt only sets the thread's flag; the conversion thread checks it after
				// GetAllSliceDrawable returns and then deletes the temp folder.
				if (convertSliceToImageThread != null)
					convertSliceToImageThread.interrupt();
				if (zipAndUploadThread != null)
					zipAndUploadThread.interrupt();
				isInterrupting = true;
				dialog.cancel();

			}

		});

	}

	/**
	 * Sizes scale with the global factors, for example scaleWidth 1.5 gives windowWidth 900 and
	 * panelLeft 48; the content area is the window minus the panels, 600 - 32 - 32 = 536 wide at
	 * scale 1.
	 */
	private void build() {
		// 設定視窗尺寸
		if (Config.platForm != GlobalSetting.PlatForm.Phone) {
			this.panelLeft = (int) (32 * GlobalSetting.scaleWidth);
			this.panelTop = (int) (62 * GlobalSetting.scaleHeight);
			this.panelRight = (int) (32 * GlobalSetting.scaleWidth);
			this.panelBottom = (int) (30 * GlobalSetting.scaleHeight);
			this.startTop = 20;
			this.textSize = 22;
			this.windowWidth = (int) (600 * GlobalSetting.scaleWidth);
			this.windowHeight = (int) (300 * GlobalSetting.scaleHeight);
			this.textHeight = (int) (50 * GlobalSetting.scaleHeight);
			this.buttonWidth = (int) (90 * GlobalSetting.scaleWidth);
		}

		// setup Layout
		setupWindow = new CustomWindow(context);
		setupWindow.setFocusable(true);
		setupWindow.setFocusableInTouchMode(true);
		setupWindow.setPand(panelLeft, panelTop, panelRight, panelBottom);
		setupWindow.setWindowSize(windowWidth, windowHeight);

		int wrap = WRAP_CONTENT;

		// 讀取貼圖
		setupWindow.setLeftTopBackGround(LoadAssetsImage.loadBitmap("meetingsetting01.png"));
		setupWindow.setTopBackGround(LoadAssetsImage.loadBitmap("meetingsetting02.png"));
		setupWindow.setRightTopBackGround(LoadAssetsImage.loadBitmap("meetingsetting03.png"));
		setupWindow.setLeftBackGround(LoadAssetsImage.loadBitmap("meetingsetting04.png"));
		setupWindow.setCenterBackGroundColor(Color.WHITE);
		setupWindow.setRightBackGround(LoadAssetsImage.loadBitmap("meetingsetting06.png"));
		setupWindow.setLeftBottomBackGround(LoadAssetsImage.loadBitmap("meetingsetting07.png"));
		setupWindow.setBottomBackGround(LoadAssetsImage.loadBitmap("meetingsetting08.png"));
		setupWindow.setRightBottomBackGround(LoadAssetsImage.loadBitmap("meetingsetting09.png"));
		setupWindow.setTitle("匯出列印「含註記」", this.textSize, Gravity.CENTER, Color.WHITE);
		addView(setupWindow);
		
			TextView txvEmail = new TextView(context);
			txvEmail.setText("Email: ");
			txvEmail.setTextColor(Color.BLACK);
			txvEmail.setTextSize(this.textSize);
			LayoutParams txvParams = new LayoutParams(wrap, wrap);
			txvParams.leftMargin = 30;
			txvParams.topMargin = 20;
			
			// High-density tablets (320 dpi or more) double every margin and width in this layout:
			// 30 becomes 60 and 20 becomes 40.
			if (Config.platForm == GlobalSetting.PlatForm.Tablet && Config.device_screenLayoutDpi >= 320) {
				txvParams.leftMargin = 60;
				txvParams.topMargin = 40;
			}

			
			edvEmail = new CustomEditText(context);
			edvEmail.setHint("請輸入您收取檔案之Email");
			edvEmail.setWidth(400);
			edvEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			LayoutParams edvParams = new LayoutParams(400, wrap);
			// The fixed left margin of 140 (280 on dense tablets) sets the field to the right of
			// the label.
			edvParams.leftMargin = 140;
			edvParams.topMargin = 17;

			if (Config.platForm == GlobalSetting.PlatForm.Tablet && Config.device_screenLayoutDpi >= 320) {
				edvParams.width = 800;
				edvEmail.setWidth(800);
				edvParams.leftMargin = 280;
				edvParams.topMargin = 34;
			}
			
			edvParams.addRule(RIGHT_OF, txvEmail.getId());
			
			
			LinearLayout buttonSectionLayout = new LinearLayout(context);
			buttonSectionLayout.setOrientation(LinearLayout.HORIZONTAL);
			LayoutParams buttonSectionParams = new LayoutParams(wrap, wrap);
			buttonSectionParams.addRule(CENTER_HORIZONTAL);
			// The top margin puts the button row below the email row; it doubles to 240 on dense
			// tablets.
			buttonSectionParams.topMargin = 120;
			
			if (Config.platForm == GlobalSetting.PlatForm.Tablet && Config.device_screenLayoutDpi >= 320) {
			
				buttonSectionParams.topMargin = 240;
		}
			
			
			Button btnSubmit = new Button(context);
			btnSubmit.setText("送出");
			btnSubmit.setTextColor(Color.WHITE);
			btnSubmit.setTextSize(this.textSize);
			btnSubmit.setBackgroundColor(Color.WHITE);
			btnSubmit.setOnClickListener(submitActionListener);
			// The bitmap background replaces the white color set a few lines above.
			btnSubmit.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("settingbutton.png")));

			RelativeLayout gap = new RelativeLayout(context);
			gap.setLayoutParams(new LayoutParams(50, 1));
			
			if (Config.platForm == GlobalSetting.PlatForm.Tablet && Config.device_screenLayoutDpi >= 320) {
		
				gap.setLayoutParams(new LayoutParams(100, 1));

		}

			
			Button btnCancel = new Button(context);
			btnCancel.setText("取消");
			btnCancel.setTextColor(Color.WHITE);
			btnCancel.setTextSize(this.textSize);
			btnCancel.setBackgroundColor(Color.WHITE);
			btnCancel.setOnClickListener(cancelActionListener);

			btnCancel.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("settingbutton.png")));
			
			buttonSectionLayout.addView(btnSubmit);
			buttonSectionLayout.addView(gap);
			buttonSectionLayout.addView(btnCancel);
			
			contentLayout = new RelativeLayout(context);
			// The content fills the window inside the panels and is offset by the left and top
			// panel sizes.
			contentParams = new LayoutParams((windowWidth - panelLeft - panelRight), (windowHeight - panelTop - panelBottom));
			contentParams.leftMargin = panelLeft;
			contentParams.topMargin = panelTop;
			contentLayout.addView(txvEmail, txvParams);
			contentLayout.addView(edvEmail, edvParams);
			contentLayout.addView(buttonSectionLayout,buttonSectionParams);
			setupWindow.addView(contentLayout, contentParams);
		
	}
	/**
	 * Opens the sync web view at HOST_URL + "PDF/index.aspx" with syncing enabled, then closes the
	 * parent dialog.
	 */
	private OnClickListener openWeb = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent();
        	i.setClass(context, SyncWebviewActivity.class);
        	
        	Bundle myBundle = new Bundle();
    		myBundle.putBoolean("syncEnable", true);
    		myBundle.putString("NAVIGATETO", Config.HOST_URL+"PDF/index.aspx");
    		i.putExtras(myBundle);
    		context.startActivity(i);
    		if (parentDialog != null) 
				parentDialog.cancel();
		}
		
	};

	/**
	 * Only an exactly empty field is rejected with a toast; any other text, even spaces, starts
	 * the export.
	 */
	private OnClickListener submitActionListener = new OnClickListener() {
		public void onClick(View v) {
			String functionName = "submitActionListener";
			if (edvEmail.getText().toString().equals("")) {
				new ToastMsg(context, "請輸入Email");
			} else {
				if (parentDialog != null) {
					parentDialog.cancel();
				}

				// 開始轉換
				folderName = Config.getTargetDirectoryPath().substring(Config.getTargetDirectoryPath().lastIndexOf("/") + 1,
						Config.getTargetDirectoryPath().length());
				// 若已存在則刪除
				File tempDir = new File(Config.getTargetDirectoryPath() + "/" + tempFolder + "/" + folderName);
				// 建立資料夾
				if (!tempDir.exists()) {
					// The folder is deleted and recreated on both branches, so images from an
					// earlier export are never compressed with the new ones.
					FileOperation.delFile(tempDir.getAbsolutePath());
					if (tempDir.mkdirs())
						DebugMessage.informationLog(DEV, functionName, "1建立 tempFolder 成功");
					else
						DebugMessage.informationLog(DEV, functionName, "1建立 tempFolder 失敗");

				} else {
					FileOperation.delFile(tempDir.getAbsolutePath());
					if (tempDir.mkdirs())
						DebugMessage.informationLog(DEV, functionName, "2建立 tempFolder 成功");
					else
						DebugMessage.informationLog(DEV, functionName, "2建立 tempFolder 失敗");

				}

				// This zip lies inside the target directory and is named after it; removing it
				// first means an old archive is not uploaded if compression fails.
				File zipfile = new File(Config.getTargetDirectoryPath() + "/" + folderName + ".zip");
				if (zipfile.exists()) {
					zipfile.delete();
				}
				
				// The flags are reset before the worker starts, because finishHandler reads
				// convertingFinish to decide whether to zip.
				isInterrupting = false;
				convertingFinish = true;
				startGetAllSliceDrawable();
				
			}
		}
	};

	private OnClickListener cancelActionListener = new OnClickListener() {
		public void onClick(View v) {
			if (parentDialog != null) {			
				parentDialog.cancel();
			} 			
		}
	};

	/**
	 * Looper.prepare gives the worker its own looper, but the progress messages go to handler,
	 * which is bound to the looper of the thread that built this view, so the dialog updates
	 * there. Looper.loop then blocks and keeps this thread alive.
	 */
	private void startGetAllSliceDrawable() {
		convertSliceToImageThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 以下是在子執行緒部份
				Looper.prepare();
				Message msg = new Message();
				msg.what = progressTITLE;
				msg.obj = "匯出列印「含註記」";
				handler.sendMessage(msg);
				handler.sendEmptyMessage(progressSHOW);

				GetAllSliceDrawable();

				// Checked only after every loadPage call has been issued; if the dialog was
				// cancelled, the entire temp folder is removed.
				if (convertSliceToImageThread.isInterrupted()) {
					FileOperation.delFile(Config.getTargetDirectoryPath() + "/" + tempFolder + "/");
				}

				Looper.loop();
			}
		});
		convertSliceToImageThread.start();
		
	}

	/**
	 * Message codes for handler; a page report to finishHandler uses the page index as its code
	 * instead.
	 */
	final int progressSHOW = 1;
	final int progressHIDE = 2;
	final int progressTITLE = 3;
	final int progressPercentage = 4;
	final int start = 10;
	final int finish = 11;
	final int upload = 15;

	
	/**
	 * Created with the constructing thread's looper, so both worker threads route all dialog and
	 * upload work through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case progressSHOW:
				pd.show();
				break;
			case progressHIDE:
				pd.hide();
				break;
			case progressTITLE:
				pd.setTitle(msg.obj.toString());
				break;
			case progressPercentage:
				// The percentage arrives as a boxed int and is parsed back through its string
				// form.
				pd.setProgress(Integer.valueOf(msg.obj.toString()));
				break;
			// The upload is started from this handler rather than from the zip thread, so it runs
			// on the view's thread.
			case upload:
				UpLoader upLoader = (UpLoader) msg.obj;
				upLoader.uploadFile("上傳檔案中", "進度", true, true, false);
				break;
			}
		}
	};

	Thread convertSliceToImageThread;
	Thread zipAndUploadThread;

	/**
	 * Runs on the conversion thread. It saves loaded slices, publishes their notes as
	 * controller.localSaveHashtable, marks which pages have notes and requests a load for each
	 * marked page. Completion is reported asynchronously to finishHandler.
	 */
	private void GetAllSliceDrawable() {
		String functionName = "GetAllSliceDrawable";
		DebugMessage.functionLog(DEV, functionName);

		// Stays true until the last page report starts zipping.
		GlobalSetting.setFileExporting(true);
		
		// 首先記錄所有需要檢查註記的Slice
		boolean[] hasNotesSliceList = new boolean[Main.controller.ProcedureSliceList.size()];
		int i;
		try {

			HashMap<String, List<HashMap<String, Object>>> hashtable = new HashMap<String, List<HashMap<String, Object>>>();
			for (GeneralProcedureSlice GPS : Main.controller.ProcedureSliceList) {
				if (GPS.isLoaded == true)
				{
					GPS.save();
				}
				if (GPS.getUserCreateObjectDictionaryArray() != null) {
					// Keys are sliceIndex strings, while the loop below looks up list position j,
					// so a slice counts only when its sliceIndex equals its position.
					hashtable.put(GPS.sliceIndex + "", GPS.getUserCreateObjectDictionaryArray());
				}
			}
			Main.controller.localSaveHashtable = hashtable;

			totalNotePageCount = 0;
			for (int j = 0; j < Main.controller.ProcedureSliceList.size(); j++) {
				if (Main.controller.localSaveHashtable.containsKey(String.valueOf(j))) {
					List<HashMap<String, Object>> lsttmp = Main.controller.localSaveHashtable.get(String.valueOf(j));
					if (lsttmp == null || lsttmp.size() <= 0) {
						hasNotesSliceList[j] = false;
					} else {
						hasNotesSliceList[j] = true;
						totalNotePageCount++;
					}
				} else {
					hasNotesSliceList[j] = false;
				}
			}
		} catch (Exception e) {
			DebugMessage.errorLog(DEV, functionName, "Exception = " + e.toString());
		}

		// Reset before any load is requested, because finishHandler increments it for every
		// report.
		pageCount = 0;
		for (i = 0; i < Main.controller.ProcedureSliceList.size(); i++)
		{
			if (hasNotesSliceList[i]) {
				DebugMessage.informationLog(DEV, functionName, "第" + i + "頁有註記, 轉換成圖中..");
				// finishHandler treats each message's what as the page index and its obj as the
				// FileExportData for that page.
				Main.controller.loadPage(i, finishHandler);
			} else {
				DebugMessage.informationLog(DEV, functionName, "第" + i + "頁無註記");
			}
		}
		// With no noted page there is nothing to convert: one empty report (counted from -1 to 0)
		// lets finishHandler zip the index alone and upload it.
		if (totalNotePageCount == 0) {
			pageCount = -1;
			finishHandler.sendMessage(finishHandler.obtainMessage(-1, new FileExportData()));
		}

		try {
			Thread.sleep(2);
		} catch (Exception e) {
		}

	}

	// 每頁載入完成後轉成圖片, 全部完成後壓縮並上傳
	private Handler finishHandler = new Handler() {
		final String functionName = "finishHandler";

		// For each report: restore the original page image, render the board, write it to
		// tempFolder/folderName/imagePath and update progress. Every branch below writes the same
		// file; only the zoomed case logs the scale ratio.
		public void handleMessage(Message msg) {
			int page = msg.what;
			
			FileExportData data = (FileExportData) msg.obj;
			MotherBoard motherBoard = data.motherBoard;
			ImageSection imageSection = data.imageSection;
			// A report without a board still counts toward pageCount, so one failed page does not
			// stall the export.
			if (motherBoard != null) {
				DebugMessage.informationLog(DEV, functionName, "FileExportView finishHandler get Message ");
				motherBoard.loadOriginImage();
				byte[] motherBoardByte;

				if (Main.controller.motherBoardContainer.getScaleRatio() == 1.0){

					if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage||Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) 
					{
						motherBoardByte = screenShot(motherBoard);
						// 寫入圖片
						FileOperation.writeByteArrayToFile(
								Config.getTargetDirectoryPath() + "/" + tempFolder + "/" + folderName + "/" + data.imagePath ,
								motherBoardByte);
					}
					else 
					{
						motherBoardByte = screenShot(motherBoard);
						// 寫入圖片
						FileOperation.writeByteArrayToFile(
								Config.getTargetDirectoryPath() + "/" + tempFolder + "/" + folderName + "/" + data.imagePath,
								motherBoardByte);
					}
				}
				else 
				{
					DebugMessage.informationLog(DEV, functionName, "第" + page + "頁  原本就是放大狀態=" + Main.controller.motherBoardContainer.getScaleRatio());
					motherBoardByte = screenShot(motherBoard);
					// 寫入圖片
					FileOperation.writeByteArrayToFile(
							Config.getTargetDirectoryPath() + "/" + tempFolder + "/" + folderName + "/" + data.imagePath,
							motherBoardByte);
				}
				DebugMessage.informationLog(DEV, functionName, "第" + page + "頁  轉圖完成");
			} else {
				DebugMessage.informationLog(DEV, functionName, "第" + page + "頁  轉圖失敗");
			}

			// Pages are counted in arrival order, not by index, since loads may finish in any
			// order.
			pageCount++;
			Message msg2 = new Message();
			msg2.what = progressPercentage;
			// Progress is the share of noted pages finished, for example 3 of 4 pages gives (3 /
			// 4) * 100 = 75. When no page has notes, the single empty report gives 0.
			msg2.obj = (int) (((float) pageCount / (float) totalNotePageCount) * 100f);
			handler.sendMessage(msg2);
			DebugMessage.informationLog(DEV, functionName, "轉圖進度" + msg2.obj + "%");
			// Zipping is triggered only when the count matches exactly; reports after that leave
			// it alone because convertingFinish is false by then.
			if (pageCount == totalNotePageCount) {
				if (convertingFinish == true) {
					// 如果全部完成, 開始壓縮檔案
					GlobalSetting.setFileExporting(false);
					convertingFinish = false;
					DebugMessage.informationLog(DEV, functionName, "全部轉圖完成, 開始壓縮檔案");
					// Runs off the view thread: copy the index, compress, hide progress, then
					// either clean up or pass the uploader to handler.
					zipAndUploadThread = new Thread(new Runnable() {
						@Override
						public void run() {
							// 先把index檔案複製進暫存資料夾
							FileOperation.copyFile(Config.getTargetDirectoryPath() + "/index.dat", Config.getTargetDirectoryPath() + "/"
									+ tempFolder + "/" + folderName + "/index.xml");
							Message msg3 = new Message();
							msg3.what = progressPercentage;
							msg3.obj = 100;
							handler.sendMessage(msg3);	
							
							// 開始壓縮
							String TargetPath_zip = Config.getTargetDirectoryPath();
							// With the trailing slash dropped, "/x/b1/" gives "b1", and the zip
							// becomes "/x/b1/" + "/b1.zip", inside the target directory.
							if (TargetPath_zip.endsWith("/")) {
								TargetPath_zip = TargetPath_zip.substring(0,  TargetPath_zip.length()-1);
							}
							TargetPath_zip = TargetPath_zip.substring(
									TargetPath_zip.lastIndexOf("/")+1, 
									TargetPath_zip.length());
							ZipCompressorByAnt zca = new ZipCompressorByAnt(Config.getTargetDirectoryPath() + "/"
									+ TargetPath_zip + ".zip");
							boolean zipFailed = false;
							try {
								// The whole tempFolder is compressed, not only the folderName
								// subfolder.
								zca.compress(new File(Config.getTargetDirectoryPath() + "/"
										+ tempFolder + "/").getAbsolutePath());
							} catch (Exception e1) {
								DebugMessage.errorLog(DEV, functionName, "Exception = " + e1.toString());
								zipFailed = true;
							}
							
							DebugMessage.informationLog(DEV, functionName, "Target ZIP " + Config.getTargetDirectoryPath() + "/" + TargetPath_zip + ".zip");
							
							msg3 = new Message();
							msg3.what = progressPercentage;
							msg3.obj = 100;
							handler.sendMessage(msg3);
							
							// The progress dialog is hidden before the uploader shows its own
							// progress.
							handler.sendEmptyMessage(progressHIDE);

							UpLoader upLoader = new UpLoader(context);
							// 開始上傳
							upLoader.addUploadData(Config.HOST_URL + "app/FileUpload.aspx?a=" + GlobalSetting.Account + "&e=" + Uri.encode(edvEmail.getText().toString()), Config.getTargetDirectoryPath() + "/"
									+ TargetPath_zip + ".zip", "");
							// A cancel or a failed compression removes the temp files and skips the upload.
							if (isInterrupting || zipFailed) {
								// 刪除暫存檔
								deleteTempFile();
							} else {
								Message msg5 = new Message();
								msg5.what = upload;
								msg5.obj = upLoader;
								handler.sendMessage(msg5);
							}

						}
					});

					// A cancel noticed before the thread starts only deletes the temp folder;
					// nothing is compressed or uploaded.
					if (isInterrupting)
						FileOperation.delFile(Config.getTargetDirectoryPath() + "/" + tempFolder + "/");
					else
						zipAndUploadThread.start();
				}

			}
		}

	};

	/**
	 * 刪除暫存檔
	 */
	private void deleteTempFile() {
		// Removes the temp folder and logs whether it is gone, then removes the zip named after
		// folderName if one exists.
		String functionName = "deleteTempFile";
		// 如果按下離開時
		FileOperation.delFile(Config.getTargetDirectoryPath() + "/" + tempFolder + "/");
		File delFolder = new File(Config.getTargetDirectoryPath() + "/" + tempFolder + "/");
		if (!delFolder.exists()) {
			DebugMessage.informationLog(DEV, functionName, "移除暫存資料夾" + Config.getTargetDirectoryPath() + "/" + tempFolder + ", 成功");
		} else {
			DebugMessage.informationLog(DEV, functionName, "移除暫存資料夾" + Config.getTargetDirectoryPath() + "/" + tempFolder + ", 失敗");
		}

		// 如果有產生暫時壓縮檔, 也將ZIP移除
		File delZip = new File(Config.getTargetDirectoryPath() + "/" + folderName + ".zip");
		if (delZip.exists()) {
			if (delZip.delete()) {
				DebugMessage.informationLog(DEV, functionName, "移除檔案" + folderName + ".zip " + " 刪除成功");
			}
		}
	}

	/**
	 * Renders the view into a bitmap and returns its encoded bytes. A page that loadPage built outside the page buffer
	 * was never laid out: it is laid out at the size of its layout parameters first.
	 */
	public byte[] screenShot(View view) {
		// Exact measure specs use the layout parameter sizes, so the view must have layout params
		// with concrete pixel width and height.
		if (!view.isLaidOut()) {
			view.measure(View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().height, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		// The bitmap is taken after any layout step above, so an unlaid page renders at its full
		// parameter size.
		return FileOperation.Bitmap2Bytes(FileOperation.loadBitmapFromView(view), null);

	}

}
