/*
 * Moves book-case cover images and view updates between a background looper thread and the handler
 * thread that created the first instance. Callers post codes such as LOAD_IMG or UPDATE_IMG to
 * ChildHandler. The background thread does the cache work through FliperBookCase.bookCache and
 * forwards the same package to UIhandler under a matching code, and UIhandler updates the views.
 * All state is static, so every instance shares one background thread, one UI handler, one
 * book-case reference and one next-page timer. ChildHandler stays null until the background thread
 * has prepared its looper.
 */
package jalsanor.hamastars.ebook.Loader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.EventFunction.BookEventFunction;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.bookcaseView.OpenBookOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class CommonThread {
	public static final int LOAD_IMG_UI_UPDATE = 1;
	public static final int LOAD_IMG = 2;
	public static final int NEXT_PAGE = 3;
	public static final int INITIAL_BOOK = 4;
	public static final int INITIAL_BOOK_UPDATE = 5;
	public static final int UPDATE_IMG = 6;
	
	public static final int LOAD_IMG_DOWNLOAD_UPDATE = 7;
	public static final int UPDATE_PROGRESSBAR = 8;
	public static final int UPDATE_PROGRESSBAR_MAX = 9;
	
	public static final int UPDATE_DETAIL = 16;
	public static final int UPDATE_MARK = 17;
	public static final int UPDATE_DETAIL_WITH_DOWNLOADING = 18;		//還在下載中的書籍
	public static final int OPEN_BOOK = 19;
	public static final int NEXT_PAGE_Exam = 20;
	private static MyThread ChildThread;
	public static Handler ChildHandler;

	public static MainHandler UIhandler;
	public static FliperBookCase filperBC;	
	public static RelativeLayout filperbookcase;
	public static Timer timer;
	public static void setFilperbookCase(RelativeLayout fb){
		filperbookcase = fb;
	}
	public CommonThread(RelativeLayout fliperbookcase) {
		filperbookcase = fliperbookcase;
		// If either shared object is missing, both are replaced, so a new UI handler is bound to
		// the looper of the thread running this constructor.
		if(UIhandler==null || ChildThread==null){
			UIhandler = new MainHandler();
			ChildThread = new MyThread();	
			ChildThread.start();
		}
	}
	public CommonThread(RelativeLayout fliperbookcase,FliperBookCase fliperBC) {
		filperbookcase = fliperbookcase;
		filperBC = fliperBC;
		if(UIhandler==null || ChildThread==null){
			UIhandler = new MainHandler();
			ChildThread = new MyThread();	
			ChildThread.start();
		}
	}
	/**
	 * notice : must be used setFilperbookCase if you use this structor
	 */
	public CommonThread(){
		// Each shared object is created on its own check, so an existing UI handler survives a
		// missing thread and the reverse.
		if(UIhandler==null){
			UIhandler = new MainHandler();
		}
		if(ChildThread==null){
			ChildThread = new MyThread();	
			ChildThread.start();
		}
	}
	
	/**
	 * Drops queued cover loads on the background thread and queued cover updates on the UI side.
	 * ChildHandler must already be set.
	 */
	public static void ClearThreadImageLoading(){
		ChildHandler.removeMessages(LOAD_IMG);
		UIhandler.removeMessages(LOAD_IMG_UI_UPDATE);
	}

	/**
	 * filperBC is static, so this clears it for every instance. Later detail updates then end in a
	 * NullPointerException, which the handler catches and logs.
	 */
	public void release(){
		filperBC = null;
	}

	/**
	 * update the edit-state mark of a book
	 * @param obj
	 */
	public static void updateMark(FliperBookCase.ImgObjPackage obj) {
		// The caller must pass a package whose data.FilePath names the book folder.
		Log.d("CommonThread", "updateMark");
		RelativeLayout imageLayout = obj.imageLayout;
		RelativeLayout imageLayout2 = obj.imageLayout_detail;
		// Edit marks are handled only for the ezbook package name or while the ezbook book case is
		// shown; otherwise nothing changes.
		if (Config.PackageName.equals("hamastars.ezbook")||FliperBookCase.IsGoEzB_BookCase)
		{	
			// Marker files inside the book folder record whether editing is in progress or
			// finished.
			File fileEdit = new File(obj.data.FilePath+ "/"+Config.isEditBook);
			File fileDoneEdit = new File (obj.data.FilePath+ "/"+Config.doneEditBook);
			if (fileEdit.exists())
				Log.d("CommonThread","isEditBook");
			if (fileDoneEdit.exists())
				Log.d("CommonThread","doneEditBook");
			if (imageLayout != null){
				Log.d("CommonThread","imageLayout!=null");
				// The tag toggles between the two states, and the icon follows the tag. With
				// toolBarButtonVersion 2, the path becomes toolbarbtn/type2/btndoneedit.png.
				if (obj.markLayout.getTag().toString().equals("isEditBook")){
					obj.markLayout.setTag("doneEditBook");
					obj.markLayout.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("toolbarbtn"+File.separator+"type"+Integer.toString(GlobalSetting.toolBarButtonVersion)+File.separator+"btndoneedit.png")));
					obj.markLayout.invalidate();
				}
				else if(obj.markLayout.getTag().toString().equals("doneEditBook")){
					obj.markLayout.setTag("isEditBook");
					obj.markLayout.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("toolbarbtn"+File.separator+"type"+Integer.toString(GlobalSetting.toolBarButtonVersion)+File.separator+"btnreedit.png")));
					obj.markLayout.invalidate();
				}
			}
			// Detail-view children follow the marker files, not the toggled tag. The doneEditBook
			// child hides while the isEditBook file exists, and the isEditBook child hides while
			// the doneEditBook file exists. If both files exist, both are hidden.
			if (imageLayout2 != null) {
				Log.d("CommonThread","imageLayout2!=null");
				for(int i=0;i<imageLayout2.getChildCount();i++){
					View child = imageLayout2.getChildAt(i);
					if(child.getTag()!=null && child.getTag().toString().equals("doneEditBook")){
						if (fileEdit.exists()){
							child.setVisibility(View.GONE);
						}
						else{
							child.setVisibility(View.VISIBLE);
						}
					}
					if(child.getTag()!=null && child.getTag().toString().equals("isEditBook")){
						if (fileDoneEdit.exists()){
							child.setVisibility(View.GONE);
						}
						else{
							child.setVisibility(View.VISIBLE);
						}
					}
				}				
			}
		}			
	}
	/**
	 * Sends a next-page message to the UI handler after one second.
	 */
	public static void SetNextPageTimer(final int slicePage){
		// Cancelling first keeps at most one pending next-page timer.
		CancelNextPageTimer();
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				
				// doubleCanExam is read when the timer fires, not when it is scheduled.
				if (Config.doubleCanExam){
					msg.what = CommonThread.NEXT_PAGE_Exam;
				}
				else
					msg.what = CommonThread.NEXT_PAGE;
				// The page is boxed as an Integer. NEXT_PAGE ignores it and NEXT_PAGE_Exam passes
				// it on.
				msg.obj = slicePage;
				UIhandler.sendMessage(msg);
			}
		};
		// The task runs on the Timer's own thread; sendMessage hands the work to the UI handler's
		// thread.
		timer.schedule(timerTask, 1000);
	}
	public static void SetNextPageTimer(float waitSecond,final int slicePage){
		CancelNextPageTimer();
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				if (Config.doubleCanExam)
					msg.what = CommonThread.NEXT_PAGE_Exam;
				else
					msg.what = CommonThread.NEXT_PAGE;
				msg.obj = slicePage;
				UIhandler.sendMessage(msg);
			}
		};
		// Seconds become milliseconds with the fraction cut off, so 1.5 gives 1500 ms. A negative
		// wait makes Timer.schedule throw IllegalArgumentException.
		timer.schedule(timerTask, (long)(1000.0f*waitSecond));
	}	
	/**
	 * Cancels a pending next-page timer.
	 */
	public static void CancelNextPageTimer(){
		// cancel discards tasks that have not started; a task already running can still send its
		// message.
		if (timer!=null){
			timer.cancel();
			timer=null;
		}
	}
	/**
	 * Runs on the looper of the thread that constructed it, and every view change in this file
	 * happens here.
	 */
	static class MainHandler extends Handler {
		ProgressBar p;
		String t;
		String text;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Any exception from advancing the slice is dropped.
				case NEXT_PAGE:
					try
					{	
						Main.controller.currentProcedureSlice().goNextProcdureslice();
						
					}	
					catch (Exception e){
					}
					break;
				// Both detail codes do the same work. The book cards become movable and are
				// refreshed only once the download queue is null or empty.
				case UPDATE_DETAIL_WITH_DOWNLOADING:
					try{
						filperBC.updateDetailArea((BookCache.BookXmlData) msg.obj, true,false);
						if ( DownloadQueue.downloadURLQueue  ==  null ||  DownloadQueue.downloadURLQueue .size()== 0){
							filperBC.setBookMovable( true);
							filperBC.reFreshAllBook();
						}
					}
					catch(NullPointerException npe){
						Log.e("CommonThread", npe.toString());
					}
				    break;
				case UPDATE_DETAIL:
					try{
						filperBC.updateDetailArea((BookCache.BookXmlData) msg.obj, true,false);
						if (DownloadQueue.downloadURLQueue == null||DownloadQueue.downloadURLQueue.size() == 0){
							filperBC.setBookMovable( true);
							filperBC.reFreshAllBook();
						}
					}
					catch(NullPointerException npe){
						Log.e("CommonThread", npe.toString());
					}
				    break;
				case UPDATE_MARK:
					try{
						
						updateMark((FliperBookCase.ImgObjPackage) msg.obj);
					}
					catch(Exception e){
						Log.e("CommonThread", e.toString());
					}
					break;
				case LOAD_IMG_UI_UPDATE:
					// The background thread has already asked the cache to load this cover, so
					// this step only reads it back.
					FliperBookCase.ImgObjPackage ii = (FliperBookCase.ImgObjPackage) msg.obj;
					ImageView img = ii.img;
					Bitmap coverBmp = FliperBookCase.bookCache.getImage(ii.data);  
					Log.d("CommonThread", "Config.eBookHubSynDownload = " + Config.eBookHubSynDownload);
					// With synchronous downloading on, a missing cover leaves the current image in
					// place; otherwise the result is set even when it is null.
					if(coverBmp == null && Config.eBookHubSynDownload == true){
						Log.d("CommonThread", "imgBitmap==null");
					}
					else
					{
						if(img!=null) img.setImageBitmap(coverBmp);
					}
					
					if (ii.img != null) {
						ii.img.invalidate();	
						ii.img.setLongClickable(true);
						if (ii.longClickable)
							ii.img.setOnLongClickListener(BookEventFunction.BookLongClickOption);//長按事件
						if (ii.progressBarInverse != null) {
							// The progress bar copies the cover's tag so its long-click handler
							// can identify the same book.
							ii.progressBarInverse.setTag(ii.img.getTag());
							if (ii.longClickable)
								ii.progressBarInverse.setOnLongClickListener(BookEventFunction.ProgressBookLongClickOption);
						}
					}
					Log.d("CommonThread", "Config.isEBag = " + Config.isEBag + ", Config.eBookHubSynDownload = " + Config.eBookHubSynDownload);
						
					if (Config.isEBag||Config.eBookHubSynDownload) {
						if (ii.img_detail != null) {
							if (coverBmp != null) {
								ii.img_detail.setImageBitmap(coverBmp);
							}
							// The detail cover is rescaled with width and height swapped, so
							// 300×400 becomes 400×300. This needs the drawable to be a
							// BitmapDrawable.
							if (Config.isNewtonkids){
								Bitmap b = ((BitmapDrawable)ii.img_detail.getDrawable()).getBitmap();
								b = Bitmap.createScaledBitmap(b, b.getHeight(), b.getWidth(), false);
								ii.img_detail.setImageBitmap(b);
							}
							ii.img_detail.invalidate();
							if (ii.longClickable) {
								ii.img_detail.setLongClickable(true);
								ii.img_detail
										.setOnLongClickListener(BookEventFunction.ProgressBookLongClickOption);// longclick
							}
						}
					}
					break;
				case INITIAL_BOOK_UPDATE:
					Log.d("INITIAL_BOOK", "INITIAL_BOOK_UPDATE");
					break;
				case UPDATE_IMG:
					// No try block here. img_detail and imageLayout_detail must be non-null; a
					// missing cached bitmap skips the update. The container is sized to the
					// bitmap's pixel size, and the image fills it.
					FliperBookCase.ImgObjPackage ii_update = (FliperBookCase.ImgObjPackage)msg.obj;
					if(ii_update!=null){
						Bitmap coverBmp_2 = FliperBookCase.bookCache.getImage(ii_update.data);  
						if(coverBmp_2 == null) break;
						// The main cover is resized only when the normal book-case view is
						// enabled. The detail cover is always resized.
						if(Config.bookCaseNormalViewEnable){
							/* ================== 書 ================== */
							ii_update.img.setImageBitmap(coverBmp_2);
							ii_update.img.setScaleType(ScaleType.FIT_XY);
							ii_update.img.getLayoutParams().width = LayoutParams.FILL_PARENT;
							ii_update.img.getLayoutParams().height = LayoutParams.FILL_PARENT;
							ii_update.imageLayout.getLayoutParams().width = coverBmp_2.getWidth();
							ii_update.imageLayout.getLayoutParams().height = coverBmp_2.getHeight();
							ii_update.img.requestLayout();
							ii_update.imageLayout.requestLayout();
							/* ================== 書 ================== */
							ii_update.img.invalidate();
						}						
						ii_update.img_detail.setImageBitmap(coverBmp_2);
						ii_update.img_detail.setScaleType(ScaleType.FIT_XY);
						ii_update.img_detail.getLayoutParams().width = LayoutParams.FILL_PARENT;
						ii_update.img_detail.getLayoutParams().height = LayoutParams.FILL_PARENT;
						ii_update.imageLayout_detail.getLayoutParams().width = coverBmp_2.getWidth();
						ii_update.imageLayout_detail.getLayoutParams().height = coverBmp_2.getHeight();
						ii_update.img_detail.requestLayout();
						ii_update.imageLayout_detail.requestLayout();
						ii_update.img_detail.invalidate();
					}	
					break;
				// Passes the page count taken from the timer message to the procedure slice;
				// exceptions are dropped.
				case NEXT_PAGE_Exam:
					try
					{
						Main.controller.currentProcedureSlice().goNextProcdureslice((Integer) msg.obj);
					}
					catch (Exception e){
					}
					break;
			}
		}

	};
	/**
	 * Prepares a looper, installs ChildHandler, then blocks in Looper.loop to serve messages.
	 */
	static class MyThread extends Thread {
		@Override
		public void run() {
			try {
				Looper.prepare();
				ChildHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						try {
							switch (msg.what) {
							case LOAD_IMG:
								Log.d("CommonThread", "CommonThread.LOAD_IMG");
								// The cache call runs off the UI thread. The UI step is queued
								// only after it returns.
								FliperBookCase.bookCache.throwImage(((FliperBookCase.ImgObjPackage) msg.obj).data);
								UIhandler.sendMessage(UIhandler.obtainMessage(LOAD_IMG_UI_UPDATE, msg.obj));
								
								break;
							case UPDATE_IMG:
								Log.d("CommonThread", "CommonThread.UPDATE_IMG");
								// The title image is refreshed from its URL here, and the UI side
								// then resizes both covers.
								FliperBookCase.bookCache.updateTitleImageByUrl((FliperBookCase.ImgObjPackage) msg.obj);
								UIhandler.sendMessage(UIhandler.obtainMessage(UPDATE_IMG, msg.obj));
								
								break;
							// Detail, mark and still-downloading updates need no background work;
							// they are only forwarded to the UI thread.
							case UPDATE_DETAIL:
								Log.d("CommonThread", "CommonThread.UPDATE_DETAIL");
								UIhandler.sendMessage(UIhandler.obtainMessage(UPDATE_DETAIL, msg.obj));	
								break;
							case UPDATE_MARK:
								Log.d("CommonThread", "CommonThread.UPDATE_MARK");
								UIhandler.sendMessage(UIhandler.obtainMessage(UPDATE_MARK, msg.obj));	
								break;
							case UPDATE_DETAIL_WITH_DOWNLOADING:
								Log.d("CommonThread", "CommonThread.UPDATE_DETAIL_WITH_DOWNLOADING");
								UIhandler.sendMessage(UIhandler.obtainMessage(
										UPDATE_DETAIL_WITH_DOWNLOADING, msg.obj));
								break;
								
							case OPEN_BOOK:
								Log.d("CommonThread", "CommonThread.OPEN_BOOK");
								// Opens the book on the background thread. msg.obj must be a
								// String, and the message's Bundle goes along.
								OpenBookOperation.startBook(CommonThread.filperBC, (String)msg.obj, msg.getData());
								break;
							default:
								break;
							}
							
						} catch (Exception e) {
							// Errors are logged for each message, so the looper keeps serving
							// later messages.
							Log.e("CommonThread", "CommonThread error in Looper " + e.toString());
						}
					}
				};
				
				Looper.loop();
			} catch (Exception e1) {
				// An IllegalThreadStateException thrown by calling start on this thread again is
				// ignored.
				Log.e("CommonThread", "CommonThread error " + e1.toString());
				try
				{
					this.start();
				}
				catch(IllegalThreadStateException ite){
					
				}
			}

			
		}
	}
	
}
