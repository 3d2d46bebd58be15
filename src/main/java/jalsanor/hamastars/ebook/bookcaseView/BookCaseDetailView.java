/*
 * Builds the list-style bookcase: each book becomes a cell holding its cover, an optional sequence
 * number and a scrollable block of book fields, and the cells are packed into horizontal rows of
 * one or two. Callers add books one at a time with appendBook, which creates rows as needed and
 * asks getBookLayout for each cell. getBookLayout calls getImageView and then getDetailArea, and
 * that order matters: getImageView leaves the meeting download button in
 * meetingDownloadControlButton, and getDetailArea places it and clears the field. Cover bitmaps
 * are not set here; getImageView packs the cover view and any progress views into an ImgObjPackage
 * and posts it to CommonThread's child handler. Download controls swap the pause and resume
 * listeners on the clicked view and act on the MyDownloadThread kept in its tag, while
 * updateDetailArea rebuilds a single cell in place, found by its file path tag.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.BookCache.BookXmlData;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Web.DownLoader.MyDownloadThread;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase.ImgObjPackage;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.InnerScrollView;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.StringUtility;

/**
 * Hosts a single vertical LinearLayout, BookCaseLayout, and every row goes inside it.
 */
public class BookCaseDetailView extends RelativeLayout{
	private String DEV = "BookCaseDetailView";
	/**
	 * Chosen per book from the cover bitmap: HORIZONTAL when width >= height, which makes
	 * getImageView swap the cover box's width and height.
	 */
	private enum BookCoverOrientation{
		HORIZONTAL, VERTICAL
	}
	/**
	 * Row containers in display order. appendBook adds to the last one, updateDetailArea searches
	 * all of them, and clearAll empties the list together with BookCaseLayout.
	 */
	private ArrayList<LinearLayout> RowLayout = new ArrayList<LinearLayout>();
	/**
	 * Minimum cell width before the constructor scales it by the dpi ratio; for example, 400 at
	 * ratio 1.5 becomes 600.
	 */
	private int minBlockWidth = 400;
	private int imageGap = FliperBookCase.bookCache.imageGap;
	/**
	 * Cell height is the cover height plus a gap above and below, read from the shared book cache
	 * when this view is built; for example, bookHeight 200 and imageGap 10 give 220.
	 */
	private int blockHeight = FliperBookCase.bookCache.bookHeight+imageGap*2;
	/**
	 * These start at the cache's default cover size. When scaled title pages are enabled,
	 * getImageView overwrites them for each book, and the new values carry over to later books and
	 * to getDetailArea's width math.
	 */
	private int bookWidth = FliperBookCase.bookCache.bookWidth;
	private int bookHeight = FliperBookCase.bookCache.bookHeight;
	/**
	 * Raw Y position from the last touch event on a cover; startBook2 uses it to compute the
	 * scroll distance between move events.
	 */
	private int Ybefore = 0;
	private float textSize = 18f; // 預設 18

	private boolean isShowAuthor = true;
	private boolean isShowBookName = true;
	private boolean isShowOutline = true;
	private boolean isShowIntroContent = true;

	private TextView authorContent;
	private TextView nameContent;
	private TextView outlineContent;
	private TextView introContent;
	private int textColor = Color.BLACK;
	private LinearLayout BookCaseLayout;
	private Context context;
	private float ratio = 1;
	/**
	 * Books per row; the constructor leaves it at 1 or 2.
	 */
	private int layerBookNum;
	private int ScreenWidth;
	private int ScreenHeight;
	private ScrollView outterScrollView;
	private String keyword;
	private boolean showKeyword;
	private boolean isNewtonDetail;
	private int bookCount;
	private FliperBookCase parentFliperBookCase;
	/**
	 * Hand-off slot between two builders. getImageView stores the meeting pause/download button
	 * here, and getDetailArea's conference branch adds it to its button row and resets the field
	 * to null, so each button lands in the cell that created it.
	 */
	private Button meetingDownloadControlButton;
	
	/**
	 * The cancel dialog's removal step runs only while this is set, so it must be called before a
	 * queued download can be cancelled from this view.
	 */
	public void setParentFliperBookCase(FliperBookCase parentFliperCase){
		this.parentFliperBookCase = parentFliperCase;
	}
	
	/**
	 * width and height are the available screen size, and scrollView is the outer scroller that
	 * each text area's InnerScrollView is linked to. The constructor picks the text size and the
	 * column count, then adds the empty BookCaseLayout below marginTop.
	 */
	public BookCaseDetailView(Context context, ScrollView scrollView, int width, int height, int marginTop, boolean showKeyword, String keyword, boolean isNewtonDetail, boolean isShowAuthor, boolean isShowBookName, boolean isShowOutline, boolean isShowIntroContent) {
		super(context);
		this.outterScrollView = scrollView;
		this.ScreenWidth = width;
		this.ScreenHeight = height;
		this.context = context; 
		this.showKeyword = showKeyword;
		this.keyword = keyword;
		this.isNewtonDetail = isNewtonDetail;
		
		this.isShowAuthor = isShowAuthor;
		this.isShowBookName = isShowBookName;
		this.isShowOutline = isShowOutline;
		this.isShowIntroContent = isShowIntroContent;
		
		ratio = CheckDeviceLayout.scaledRatioByDpi();
		minBlockWidth = (int) (ratio * minBlockWidth);
		// Overrides run in sequence, so later ones win: a tablet at 240 dpi or more replaces the
		// mode and Newtonkids sizes set before it. Each size is divided by Config.scaledTextValue;
		// for example, 24 / 1.2 = 20.
		if(Config.isExecutiveYuan || Config.isControlYuan){
			textSize =  24f/Config.scaledTextValue;
		}
		else if(Config.conferenceBookcase){
			textSize =  20f/Config.scaledTextValue;
		}
		
		// Newtonkids：一行顯示一本書
		if(Config.isNewtonkids){
			// Setting the minimum cell width to the screen width makes the width-based count come
			// out as one book per row.
			minBlockWidth = ScreenWidth;
			textSize = 20f/Config.scaledTextValue;
		}

		// 載具為平板
		if(Config.platForm == GlobalSetting.PlatForm.Tablet){
			if(Config.device_screenLayoutDpi >= 320){
				textSize = 24f/Config.scaledTextValue;
			}
			else if(Config.device_screenLayoutDpi >= 240){
				textSize = 22f/Config.scaledTextValue;
			}
		}
		
		// Width-based count with a floor of one; for example, 1280 / 600 = 2, and 500 / 600 = 0 is
		// raised to 1.
		layerBookNum = ScreenWidth/minBlockWidth;
		if(layerBookNum==0)
			layerBookNum=1;
		
		// The final count depends only on the screen's shape: two books per row when it is wider
		// than tall, one otherwise. For example, 1280x800 gives 2 and 800x1280 gives 1.
		if(ScreenWidth > ScreenHeight)
			layerBookNum=2;
		else
			layerBookNum=1;
		
		BookCaseLayout = new LinearLayout(context);
		BookCaseLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams paramBookCaseLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramBookCaseLayout.leftMargin = 0;
		paramBookCaseLayout.topMargin = marginTop;
		addView(BookCaseLayout, paramBookCaseLayout);
		// Counts the books appended since construction or the last clearAll; appendBook uses it to
		// decide when a new row starts and to number the books.
		bookCount = 0;
	}
	
	
	/**
	 * Resets the bookcase so the next append opens row one as book number 1. The loop drops the
	 * row references whose views removeAllViews has just detached.
	 */
	public void clearAll(){
		BookCaseLayout.removeAllViews();
		bookCount = 0;
		while(RowLayout.size() > 0){
			RowLayout.remove(0);
		}
	}
	
	/**
	 * Pause handler for a download control. It first switches the view to resumeDownload, then
	 * pauses the MyDownloadThread stored in the view's tag, which getImageView sets. A missing or
	 * non-MyDownloadThread tag only logs, and in meeting mode the background image is left
	 * unchanged.
	 */
	private View.OnClickListener pauseDownload = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d(DEV, "pauseDownload occur.");
			
			if(!Config.isMeetingHub)
				v.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888)));
			v.setOnClickListener(resumeDownload);
			
			Thread thread = null;
			if(v.getTag() != null && v.getTag() instanceof Thread){
				thread = (Thread)v.getTag();
			}
			else
				Log.d(DEV, "get thread failed.");
			
			if(thread != null && thread instanceof MyDownloadThread){
				((MyDownloadThread)thread).pause();
			}
			else
				Log.d(DEV, "convert thread to MyDownloadThread failed.");
		}
	};
	
	/**
	 * Mirror of pauseDownload: it switches the view to the pause state, then restarts the tagged
	 * thread. If DownloadQueue reports another book downloading, the restart is refused and a
	 * toast is shown instead.
	 */
	private View.OnClickListener resumeDownload = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			
			Log.d(DEV, "resumeDownload occur.");
			
			if(!Config.isMeetingHub)
				v.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888)));
			v.setOnClickListener(pauseDownload);
			Thread thread = null;
			if(v.getTag() != null && v.getTag() instanceof Thread){
				thread = (Thread)v.getTag();
			}
			else
				Log.d(DEV, "get thread failed.");
			
			if(thread != null && thread instanceof MyDownloadThread){				
				// This check comes after the listener swap, so a refusal must undo the swap;
				// otherwise the control would show the pause state for a download that never
				// restarted.
				if(DownloadQueue.isHaveBookDownloading()){
					// 表示有其他的書在下載中
					// 不接受其他書的下載要求
					if(!Config.isMeetingHub)
						v.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888)));
					v.setOnClickListener(resumeDownload);
					Toast.makeText(context, "尚有其他電子書下載中", Toast.LENGTH_SHORT).show();
				}
				else
					((MyDownloadThread)thread).restart();
			}
			else
				Log.d(DEV, "convert thread to MyDownloadThread failed.");
		}
	};
	
	/**
	 * 將新取得的 bookXmlData 加入顯示介面
	 * @param	Book   	bookXmlData，需要在前端畫面上選填的資料
	 * @param	longClkListener   	是否提供 longClick 的能力
	 * @param	thread  當下載該書籍時的相關 Thread
	 * @param	isInDownloadQueue  是否在下載排程中
	 */
	public void appendBook(BookXmlData Book, boolean longClkListener, Thread thread, boolean isInDownloadQueue){
		// Every row gets top and bottom margins of 10 scaled pixels, and rows fill the full width.
		int bookMargin = (int)(10*ratio);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.setMargins(0, bookMargin, 0, bookMargin);
		
		// The post-increment tests the count before this book. With two books per row, books 1, 3
		// and 5 open new rows while 2 and 4 join the row above; with one per row, every book opens
		// a row.
		if(bookCount++ % layerBookNum == 0){
			int currentRow = RowLayout.size();
			RowLayout.add(new LinearLayout(context));
			if(Config.isControlYuan || Config.isExecutiveYuan)
				RowLayout.get(currentRow).setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("bookcasedetailbg.png")));
			// The number passed on is the book's 1-based sequence number, so each book in a row
			// gets its own number.
			RowLayout.get(currentRow).addView(getBookLayout(Book, longClkListener, bookCount, thread, isInDownloadQueue));
			BookCaseLayout.addView(RowLayout.get(currentRow), param);
			
			// In Newtonkids mode a 2-pixel separator image follows each new row, so
			// BookCaseLayout's children alternate between rows and lines.
			if(Config.isNewtonkids){
				RelativeLayout seperateLine = new RelativeLayout(context);
				seperateLine.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("detailmode_seperateline.jpg")));
				seperateLine.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 2));
				BookCaseLayout.addView(seperateLine);
			}
			
			BookCaseLayout.requestLayout();
		}
		else{
			// Only the newest row can still have room, so the book joins the last entry of
			// RowLayout.
			int currentRow = RowLayout.size() - 1;
			RowLayout.get(currentRow).addView(getBookLayout(Book, longClkListener, bookCount, thread, isInDownloadQueue));
			RowLayout.get(currentRow).requestLayout();
		}
	}
	

	/**
	 * this function will get the book layout for your book choosed
	 * 
	 * @param Book bookinfo
	 * @param thread 當下載該書籍時的相關 Thread
	 * @param isInDownloadQueue 是否在下載排程中
	 */
	private LinearLayout getBookLayout(BookXmlData Book, boolean longClkListener, int bookBumber, Thread thread, boolean isInDownloadQueue){
		// Fixed sizes in unscaled pixels are multiplied by the dpi ratio; for example, at ratio
		// 1.5 the number column is 105 wide and the width gap is 60.
		int bookNumberWidth = (int)(70*ratio);
		int leftPadding = (int)(15*ratio);
		int detailHeightGap = (int)(10*ratio);
		int detailWidthGap = (int)(40*ratio);
		LinearLayout bookLayout = new LinearLayout(context);
		bookLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The cell width splits the screen minus the gap among the row's books; for example, (1280
		// - 40) / 2 = 620 at ratio 1.
		bookLayout.setLayoutParams(new RelativeLayout.LayoutParams((ScreenWidth-detailWidthGap)/layerBookNum,blockHeight));
		// updateDetailArea finds this cell by its file path tag and rebuilds the first match in
		// each row.
		bookLayout.setTag(Book.FilePath);
		bookLayout.setPadding(leftPadding, 0, 0, 0);
		if(isNewtonDetail)
			bookLayout.addView(getBookNumberView(bookBumber,bookNumberWidth));
		
		// Summarises the download state for the meeting button: downloading means a thread was
		// given and it is not paused. A non-null thread is cast to MyDownloadThread without a
		// check, so it must be one.
		if(Config.isMeetingHub && Config.isEnableOffsetDownload){
			boolean tempIsDownloading;
			if(thread == null)
				tempIsDownloading = false;
			else
				tempIsDownloading = !((MyDownloadThread)thread).isPause();
			Log.d(DEV, "isInDownloadQueue = "+isInDownloadQueue+", isDownloading = "+tempIsDownloading+", FilePath = "+Book.FilePath);

			bookLayout.addView(getImageView(Book, longClkListener, thread, new MeetingFileStateInfo(isInDownloadQueue, tempIsDownloading), isInDownloadQueue));
		}else
			bookLayout.addView(getImageView(Book, longClkListener, thread, null, isInDownloadQueue));
		// 顯示書號時，詳細區需扣除書號寬度
		if(isNewtonDetail)			
			bookLayout.addView(getDetailArea(Book, (ScreenWidth-detailWidthGap-bookNumberWidth)/layerBookNum, blockHeight-detailHeightGap, false));
		else
		{
			Log.d(DEV, "Book is in download queue");
			if(Config.isMeetingHub && Config.isEnableOffsetDownload){
				// The Open button in the detail area is shown only when both index.dat and
				// index2.dat exist under the book's folder.
				boolean isHaveMeetingFiles = new File(Book.FilePath + "/index.dat").exists() && new File(Book.FilePath + "/index2.dat").exists();
				bookLayout.addView(getDetailArea(Book, (ScreenWidth-detailWidthGap)/layerBookNum,blockHeight-detailHeightGap, isHaveMeetingFiles));
			}else
				bookLayout.addView(getDetailArea(Book, (ScreenWidth-detailWidthGap)/layerBookNum,blockHeight-detailHeightGap, false));
		}
			
		return bookLayout;
	}
	
	/**
	 * Two flags for the meeting pause button: being queued decides whether the button is visible,
	 * and downloading decides its label and which handler it starts with.
	 */
	private class MeetingFileStateInfo{
		private boolean IsInDownloadQueue;
		private boolean IsDownloading;
		public MeetingFileStateInfo(boolean isInDownloadQueue, boolean isDownloading){
			IsInDownloadQueue = isInDownloadQueue;
			IsDownloading = isDownloading;
		}
		
		public boolean isInDownloadQueue(){return IsInDownloadQueue;}
		public boolean isDownloading(){return IsDownloading;}
	}
	
	/**
	 * this function will get the image layout
	 * 
	 * @param Book bookinfo
	 * @param meetingFileStateInfo 檔案下載狀態資訊(是否在下載佇列、是否在下載檔案)
	 * @param isInDownloadQueue 是否在下載排程中
	 */
	private RelativeLayout getImageView(BookXmlData Book, boolean longClkListener, final Thread thread, MeetingFileStateInfo meetingFileStateInfo, boolean isInDownloadQueue){
		
		// Builds the cover cell. It is a RelativeLayout holding the cover ImageView plus,
		// depending on mode, a meeting button and bar, eBag progress views with a state icon, a
		// bookmark badge and a type flag. The bitmap comes from the shared book cache and may be
		// null.
		Bitmap imgBitmap = FliperBookCase.bookCache.getImage(Book);
		
		// With scaled title pages, a wider-than-tall cover in landscape uses the cache's second
		// size, and every other case resets to the default size. A null bitmap throws inside the
		// try, and the sizes stay as the previous book left them. Unlike the orientation test
		// below, this test is strict, so a square cover keeps the default size.
		if (Config.scaledTitlePageEnable) {

			try{
				Log.d(DEV, "imgBitmap.getWidth() = " + imgBitmap.getWidth() + ", imgBitmap.getHeight() = " + imgBitmap.getHeight() );
				if(imgBitmap.getWidth() > imgBitmap.getHeight()){
					if(GlobalSetting.orientation == Configuration.ORIENTATION_LANDSCAPE){
						bookWidth = FliperBookCase.bookCache.bookWidth2;
						bookHeight = FliperBookCase.bookCache.bookHeight2;
					}
					else{
						bookWidth = FliperBookCase.bookCache.bookWidth;
						bookHeight = FliperBookCase.bookCache.bookHeight;
					}
				}
				else{
					bookWidth = FliperBookCase.bookCache.bookWidth;
					bookHeight = FliperBookCase.bookCache.bookHeight;
				}
			}catch(NullPointerException ex){
				Log.e(DEV, ex.toString());;
			}
		}
		
		Log.d(DEV,  "716 bookWidth = " + bookWidth + ", bookHeight = " + bookHeight);
		
		// set Book cover image
		ImageView img = new ImageView(context);
		// A click opens the book through the file path in the tag, and touches also drag the outer
		// bookcase. The view id is the book's Position.
		img.setOnClickListener(startBook);
		img.setOnTouchListener(startBook2);
		img.setTag(Book.FilePath);
		img.setId(Book.Position);

		// Without a bitmap the cover is treated as vertical.
		BookCoverOrientation orientation = BookCoverOrientation.VERTICAL;
		if(imgBitmap != null){
			if(imgBitmap.getWidth() >= imgBitmap.getHeight())
				orientation = BookCoverOrientation.HORIZONTAL;
		}

		// A horizontal cover swaps the box; for example, a cache size of 150x200 becomes 200 wide
		// by 150 tall.
		RelativeLayout.LayoutParams bookCoverParam = null;
		if(orientation == BookCoverOrientation.VERTICAL)
			bookCoverParam = new RelativeLayout.LayoutParams(bookWidth, bookHeight);
		else
			bookCoverParam = new RelativeLayout.LayoutParams(bookHeight, bookWidth);
		
		RelativeLayout imageLayout = new RelativeLayout(context);
		imageLayout.addView(img, bookCoverParam);
		imageLayout.setBackgroundColor(Color.TRANSPARENT);
				
		ProgressBar downloadProgressBar = null;
		Button pauseButton = null;
		// Meeting mode places the cover in a fixed 182x138 frame, scaled by the ratio, and centres
		// it. For example, at ratio 1 a 120x100 cover gets margins of 31 and 19.
		if(Config.isMeetingHub){
			int MeetingBookCaseImgBgWidth = (int)(182*ratio);
			int MeetingBookCaseImgBgHeight = (int)(138*ratio);
			imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(MeetingBookCaseImgBgWidth, MeetingBookCaseImgBgHeight));
			bookCoverParam.leftMargin = (MeetingBookCaseImgBgWidth - bookWidth)/2;
			bookCoverParam.topMargin = (MeetingBookCaseImgBgHeight - bookHeight)/2;
			
			// Offset-download mode creates a pause/download button and a hidden bar along the
			// frame's bottom edge. The button is stored for the detail area rather than added to
			// this frame, and meetingFileStateInfo must be non-null here.
			if(Config.isEnableOffsetDownload){
				Log.d(DEV, "Offset download is enable, add progress bar.");
				
				RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams((int)(90*ratio), (int)(38*ratio));
				pauseButton = new Button(context);
				pauseButton.setText(meetingFileStateInfo.isDownloading() ? "暫停" : "下載");
				pauseButton.setTextColor(Color.WHITE);
				pauseButton.setTextSize(textSize);
				pauseButton.setGravity(Gravity.CENTER);
				
				pauseButton.setLayoutParams(buttonParams);
				pauseButton.setBackgroundResource(R.drawable.blackbuttonbg);
				pauseButton.setPadding((int)(1*ratio), (int)(1*ratio), (int)(1*ratio), (int)(1*ratio));
				// Only queued books show the control. While running it reads "暫停" with
				// pauseDownload; otherwise it reads "下載" with resumeDownload.
				pauseButton.setVisibility(meetingFileStateInfo.isInDownloadQueue() ? View.VISIBLE : View.GONE);
				pauseButton.setOnClickListener(meetingFileStateInfo.isDownloading() ? pauseDownload : resumeDownload);
				pauseButton.setTag(thread);
				meetingDownloadControlButton = pauseButton;
				
				// The bar spans the frame width minus 8 scaled pixels on each side, is 10 high and
				// sits 20 above the frame bottom; at ratio 1 that is 166x10 at top 118.
				RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(MeetingBookCaseImgBgWidth-(int)(16*ratio), (int)(10*ratio));
				progressBarParams.topMargin = MeetingBookCaseImgBgHeight - (int)(20*ratio);
				progressBarParams.leftMargin = (int)(8*ratio);
				downloadProgressBar = new ProgressBar(context, null,	android.R.attr.progressBarStyleHorizontal);
				downloadProgressBar.setLayoutParams(progressBarParams);
				downloadProgressBar.setMax(100);
				downloadProgressBar.setVisibility(View.GONE);
				downloadProgressBar.bringToFront();
				imageLayout.addView(downloadProgressBar);
			}
		}
		
		ProgressBar progressBar = null;
		ProgressBar progressBarInverse = null;
		ImageView img_downloading = null;
		
		// eBag and synchronous-download modes add a rounded bar along the cover's bottom edge, a
		// spinner in the middle and a state icon. The first branch covers a book whose TEMP folder
		// exists although it is not in the download queue, and flags that book as downloading; the
		// second covers queued books.
		if (Config.isEBag || Config.eBookHubSynDownload) {
			// 如果 "需要顯示讀取方塊的test file 存在，並且讀取 Thread 沒有在 DownloadQueue 裡面"
			if (Config.isCreateTempDirectoryOnDownloading && new File(Book.FilePath + "/Resource/TEMP").exists() && !isInDownloadQueue) {
				Book.isDownloading = true;
				// 畫面下方
				RelativeLayout.LayoutParams proLayout = null;
				
				// 直式
				if(orientation == BookCoverOrientation.VERTICAL){
					// The bar height is a tenth of the cover height, inset half that on the left
					// and placed one and a half heights above the bottom; a 150x200 cover gives a
					// 130x20 bar at left 10, top 170. A horizontal cover uses bookWidth as its
					// height, matching the swapped box.
					int progressHeight = bookHeight/10;
					proLayout = new RelativeLayout.LayoutParams(bookWidth - progressHeight,
							progressHeight);
					proLayout.topMargin = bookHeight - (int) (progressHeight * 1.5);
					proLayout.leftMargin = progressHeight / 2;
				}
				else{
					int progressHeight = bookWidth/10;
					proLayout = new RelativeLayout.LayoutParams(bookHeight - progressHeight,
							progressHeight);
					proLayout.topMargin = bookWidth - (int) (progressHeight * 1.5);
					proLayout.leftMargin = progressHeight / 2;
				}
				
				// A radius of half the bar height gives fully rounded ends. The ClipDrawable
				// reveals the yellow fill from the left in proportion to progress out of 100.
				int cornerRadius = proLayout.height / 2;
				ShapeDrawable roundProgressBarDrawable = new ShapeDrawable(new RoundRectShape(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius}, null, null));
				roundProgressBarDrawable.getPaint().setColor(Color.DKGRAY);
				
				ShapeDrawable roundCurrentProgressDrawable = new ShapeDrawable(new RoundRectShape(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius}, null, null));
				roundCurrentProgressDrawable.getPaint().setColor(Color.YELLOW);
				
				progressBar = new ProgressBar(context, null,
						android.R.attr.progressBarStyleHorizontal);
				progressBar.setLayoutParams(proLayout);
				progressBar.setMax(100);
				progressBar.setBackground(roundProgressBarDrawable);
				progressBar.setProgress(0);
				progressBar.setProgressDrawable(new ClipDrawable(roundCurrentProgressDrawable,Gravity.LEFT, ClipDrawable.HORIZONTAL));
				progressBar.bringToFront();
				progressBar.setVisibility(View.VISIBLE);
				imageLayout.addView(progressBar);
				
				// 畫面中間
				if(orientation == BookCoverOrientation.VERTICAL){
					// The spinner's side is the cover width divided by 1.7 and it is centred on
					// the cover; a 150x200 cover gives 88, placed at left 31, top 56.
					int progressBarInverseSize = (int)(bookWidth/1.7);
					proLayout = new RelativeLayout.LayoutParams(progressBarInverseSize,
							progressBarInverseSize);
					proLayout.topMargin = bookHeight/2 - progressBarInverseSize/2;
					proLayout.leftMargin = bookWidth/2 - progressBarInverseSize/2;
				}
				else{
					int progressBarInverseSize = (int)(bookWidth/1.7);
					proLayout = new RelativeLayout.LayoutParams(progressBarInverseSize,
							progressBarInverseSize);
					proLayout.topMargin = bookWidth/2 - progressBarInverseSize/2;
					proLayout.leftMargin = bookHeight/2 - progressBarInverseSize/2;
				}
				
				// The state icon is 60x60 scaled, 40 from the top and centred on bookWidth; at
				// ratio 1 with width 150 its left edge is 45.
				RelativeLayout.LayoutParams stateImage_params = new RelativeLayout.LayoutParams((int)(60*ratio), (int)(60*ratio));
				stateImage_params.topMargin = (int)(40*ratio);
				stateImage_params.leftMargin = (bookWidth/2 - (int)(30*ratio));
				
				// The default state is a running download: cancel image and pauseDownload. A
				// paused thread, or one that has fetched nothing while another book downloads,
				// switches to the download image, resumeDownload and a green bar filled to the
				// fetched share. For example, offset 30 of total 120 gives 25, and a zero total
				// gives 0 so nothing is divided by zero.
				Bitmap downloadStateImg = LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888);
				View.OnClickListener onClickEvent = pauseDownload;
				boolean showOffsetDownloadProgress = false;
				boolean showOffsetButton = false;
				if(thread != null && thread instanceof MyDownloadThread){					
					MyDownloadThread downThread = (MyDownloadThread)thread;
					if(downThread.isPause() || (downThread.getDownloadOffset() == 0 && DownloadQueue.isHaveBookDownloading())){
						Log.i(DEV, "816 Is set download image");
						downloadStateImg = LoadAssetsImage.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888);
						onClickEvent = resumeDownload;
						roundCurrentProgressDrawable.getPaint().setColor(Color.GREEN);
						progressBar.setProgressDrawable(new ClipDrawable(roundCurrentProgressDrawable,Gravity.LEFT, ClipDrawable.HORIZONTAL));
						progressBar.setProgress(downThread.getTotalSize() == 0 ? 0 : downThread.getDownloadOffset() * 100 / downThread.getTotalSize());
					}
					
					// A finished download hides the state icon and shows the spinner. Otherwise
					// the icon appears only when Config enables offset download, TEMP folders are
					// not used and the thread supports offset download; the spinner is forced on
					// when the thread does not support it.
					if(downThread.isDownloaded()){
						showOffsetButton = false;
						showOffsetDownloadProgress = true;
					}else{
						
						if(Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading && downThread.isEnableOffsetDownload()){
							showOffsetButton = true;							
						}
						
						if(!downThread.isEnableOffsetDownload()){							
							showOffsetDownloadProgress = true;
						}
					}
				}
				
				
				img_downloading = new ImageView(context);;
				img_downloading.setLayoutParams(stateImage_params);
				img_downloading.setBackground(new BitmapDrawable(null, downloadStateImg));
				img_downloading.setOnClickListener(onClickEvent);
				img_downloading.setTag(thread);
				img_downloading.setVisibility(showOffsetButton ? View.VISIBLE : View.GONE);
				// A long press pauses the thread, then asks whether to cancel. The dialog cannot
				// be dismissed with back or an outside touch: "否" restarts the thread, and "是"
				// cancels unless the thread has finished.
				img_downloading.setOnLongClickListener(new View.OnLongClickListener() {
	
					@Override
					public boolean onLongClick(View v) {
						if(thread != null && thread instanceof MyDownloadThread){
							((MyDownloadThread)thread).pause();
						}
						
						AlertDialog.Builder notifyAlertDialog = new AlertDialog.Builder(context);
						notifyAlertDialog.setMessage("取消下載此電子書?");
						notifyAlertDialog.setCancelable(false);
						
						notifyAlertDialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancelling finds the queue entry whose URL matches the thread's,
								// ignoring case. It deletes the first file in the zip folder whose
								// name starts with that entry's book file name, removes the entry
								// and refreshes the whole bookcase. Nothing is removed if no entry
								// matches or no parent bookcase was set, and a finished thread
								// only gets a toast.
								if(thread != null && thread instanceof MyDownloadThread){
									if(!((MyDownloadThread)thread).isFinish()){
										((MyDownloadThread)thread).pause();
										
										int needRemoveTaskPosition = -1;
										for(int idx=0; idx<DownloadQueue.downloadURLQueue.size() ; idx++){
											if(DownloadQueue.downloadURLQueue.get(idx).getUrlPath().equalsIgnoreCase(((MyDownloadThread)thread).getDownloadUrl())){
												needRemoveTaskPosition = idx;
												break;
											}
										}
										
										if(needRemoveTaskPosition >= 0 && DownloadQueue.downloadURLQueue.size() > needRemoveTaskPosition && parentFliperBookCase != null){
											for(File needDeleteFile : new File(Config.ZipRootDirectoryPath).listFiles()){
												if(needDeleteFile.getName().startsWith(DownloadQueue.downloadURLQueue.get(needRemoveTaskPosition).getBookFileName())){
													needDeleteFile.delete();
													break;
												}
											}
											DownloadQueue.downloadURLQueue.remove(needRemoveTaskPosition);
											parentFliperBookCase.reFreshAllBook();
										}
									}else{
										Toast.makeText(context, "電子書下載完成, 請稍後再刪除", Toast.LENGTH_SHORT).show();
									}
								}
							}
						});
						
						notifyAlertDialog.setNegativeButton("否", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {	
								if(thread != null && thread instanceof MyDownloadThread){
									((MyDownloadThread)thread).restart();
								}
							}
						});
						
						notifyAlertDialog.show();
						return true;
					}
				});
				
				if(orientation == BookCoverOrientation.VERTICAL){
					progressBarInverse = new ProgressBar(context, null,
							android.R.attr.progressBarStyleLargeInverse);
				}
				else{
					progressBarInverse = new ProgressBar(context, null,
							android.R.attr.progressBarStyleLargeInverse);
				}
				
				progressBarInverse.setLayoutParams(proLayout);				
				// The spinner shows when forced on above; otherwise it is hidden only in
				// offset-download mode without TEMP folders.
				if(showOffsetDownloadProgress)
					progressBarInverse.setVisibility(View.VISIBLE);
				else
					progressBarInverse.setVisibility(Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading ? View.GONE : View.VISIBLE);
				imageLayout.addView(progressBarInverse);
				imageLayout.addView(img_downloading);
				img.setBackgroundColor(Color.WHITE);
			}
			// 使用 "底部讀取圖示" 的顯示方式
			else if(isInDownloadQueue){
				// 畫面下方
								
				RelativeLayout.LayoutParams proLayout = null;
				// 直式
				if(orientation == BookCoverOrientation.VERTICAL){
					// Same geometry and state rules as the TEMP-folder branch above, except that
					// the book is not flagged as downloading.
					int progressHeight = bookHeight/10;
					proLayout = new RelativeLayout.LayoutParams(bookWidth - progressHeight,
							progressHeight);
					proLayout.topMargin = bookHeight - (int) (progressHeight * 1.5);
					proLayout.leftMargin = progressHeight / 2;
				}
				else{
					int progressHeight = bookWidth/10;
					proLayout = new RelativeLayout.LayoutParams(bookHeight - progressHeight,
							progressHeight);
					proLayout.topMargin = bookWidth - (int) (progressHeight * 1.5);
					proLayout.leftMargin = progressHeight / 2;
				}
				
				int cornerRadius = proLayout.height / 2;
				ShapeDrawable roundProgressBarDrawable = new ShapeDrawable(new RoundRectShape(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius}, null, null));
				roundProgressBarDrawable.getPaint().setColor(Color.DKGRAY);
				
				ShapeDrawable roundCurrentProgressDrawable = new ShapeDrawable(new RoundRectShape(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius}, null, null));
				roundCurrentProgressDrawable.getPaint().setColor(Color.YELLOW);
				
				progressBar = new ProgressBar(context, null,
						android.R.attr.progressBarStyleHorizontal);
				progressBar.setLayoutParams(proLayout);
				progressBar.setMax(100);
				progressBar.setBackground(roundProgressBarDrawable);
				progressBar.setProgress(0);
				progressBar.setProgressDrawable(new ClipDrawable(roundCurrentProgressDrawable,Gravity.LEFT, ClipDrawable.HORIZONTAL));
				progressBar.bringToFront();
				progressBar.setVisibility(View.VISIBLE);
				imageLayout.addView(progressBar);
				
				// 畫面中間
				if(orientation == BookCoverOrientation.VERTICAL){
					int progressBarInverseSize = (int)(bookWidth/1.7);
					proLayout = new RelativeLayout.LayoutParams(progressBarInverseSize,
							progressBarInverseSize);
					proLayout.topMargin = bookHeight/2 - progressBarInverseSize/2;
					proLayout.leftMargin = bookWidth/2 - progressBarInverseSize/2;
				}
				else{
					int progressBarInverseSize = (int)(bookWidth/1.7);
					proLayout = new RelativeLayout.LayoutParams(progressBarInverseSize,
							progressBarInverseSize);
					proLayout.topMargin = bookWidth/2 - progressBarInverseSize/2;
					proLayout.leftMargin = bookHeight/2 - progressBarInverseSize/2;
				}
				
				if(orientation == BookCoverOrientation.VERTICAL){
					progressBarInverse = new ProgressBar(context, null,
							android.R.attr.progressBarStyleLargeInverse);
				}
				else{
					progressBarInverse = new ProgressBar(context, null,
							android.R.attr.progressBarStyleLargeInverse);
				}
				
				progressBarInverse.setLayoutParams(proLayout);
				
				RelativeLayout.LayoutParams stateImage_params = new RelativeLayout.LayoutParams((int)(60*ratio), (int)(60*ratio));
				stateImage_params.topMargin = (int)(40*ratio);
				stateImage_params.leftMargin = (bookWidth/2 - (int)(30*ratio));
				
				Bitmap downloadStateImg = LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888);
				View.OnClickListener onClickEvent = pauseDownload;
				boolean showOffsetDownloadProgress = false;
				boolean showOffsetButton = false;
				if(thread != null && thread instanceof MyDownloadThread){					
					MyDownloadThread downThread = (MyDownloadThread)thread;
					if(downThread.isPause() || (downThread.getDownloadOffset() == 0 && DownloadQueue.isHaveBookDownloading())){
						Log.i(DEV, "944 Is set download image");
						downloadStateImg = LoadAssetsImage.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888);
						onClickEvent = resumeDownload;
						roundCurrentProgressDrawable.getPaint().setColor(Color.GREEN);
						progressBar.setProgressDrawable(new ClipDrawable(roundCurrentProgressDrawable,Gravity.LEFT, ClipDrawable.HORIZONTAL));
						progressBar.setProgress(downThread.getTotalSize() == 0 ? 0 : downThread.getDownloadOffset() * 100 / downThread.getTotalSize());
					}
					
					if(downThread.isDownloaded()){
						showOffsetButton = false;
						showOffsetDownloadProgress = true;
					}else{
						
						// Same outcome as the first branch's test: the icon shows only when offset
						// download is on, TEMP folders are off and the thread supports offset
						// download.
						if(Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading){
							showOffsetButton = downThread.isEnableOffsetDownload();							
						}
						
						if(!downThread.isEnableOffsetDownload()){							
							showOffsetDownloadProgress = true;
						}
					}
				}
				
				img_downloading = new ImageView(context);;
				img_downloading.setLayoutParams(stateImage_params);
				img_downloading.setBackground(new BitmapDrawable(null, downloadStateImg));
				img_downloading.setOnClickListener(onClickEvent);
				img_downloading.setTag(thread);
				img_downloading.setVisibility(showOffsetButton ? View.VISIBLE : View.GONE);
				img_downloading.setOnLongClickListener(new View.OnLongClickListener() {
	
					@Override
					public boolean onLongClick(View v) {
						if(thread != null && thread instanceof MyDownloadThread){
							((MyDownloadThread)thread).pause();
						}
						
						AlertDialog.Builder notifyAlertDialog = new AlertDialog.Builder(context);
						notifyAlertDialog.setMessage("取消下載此電子書?");
						notifyAlertDialog.setCancelable(false);
						
						notifyAlertDialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(thread != null && thread instanceof MyDownloadThread){
									if(!((MyDownloadThread)thread).isFinish()){
										((MyDownloadThread)thread).pause();
										
										int needRemoveTaskPosition = -1;
										for(int idx=0; idx<DownloadQueue.downloadURLQueue.size() ; idx++){
											if(DownloadQueue.downloadURLQueue.get(idx).getUrlPath().equalsIgnoreCase(((MyDownloadThread)thread).getDownloadUrl())){
												needRemoveTaskPosition = idx;
												break;
											}
										}
										
										if(needRemoveTaskPosition >= 0 && DownloadQueue.downloadURLQueue.size() > needRemoveTaskPosition && parentFliperBookCase != null){
											for(File needDeleteFile : new File(Config.ZipRootDirectoryPath).listFiles()){
												if(needDeleteFile.getName().startsWith(DownloadQueue.downloadURLQueue.get(needRemoveTaskPosition).getBookFileName())){
													needDeleteFile.delete();
													break;
												}
											}
											DownloadQueue.downloadURLQueue.remove(needRemoveTaskPosition);
											parentFliperBookCase.reFreshAllBook();
										}
									}else{
										Toast.makeText(context, "電子書下載完成, 請稍後再刪除", Toast.LENGTH_SHORT).show();
									}
								}
							}
						});
						
						notifyAlertDialog.setNegativeButton("否", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {	
								if(thread != null && thread instanceof MyDownloadThread){
									((MyDownloadThread)thread).restart();
								}
							}
						});
						
						notifyAlertDialog.show();
						return true;
					}
				});
				
				if(showOffsetDownloadProgress)
					progressBarInverse.setVisibility(View.VISIBLE);
				else
					progressBarInverse.setVisibility(Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading ? View.GONE : View.VISIBLE);
				imageLayout.addView(progressBarInverse);
				imageLayout.addView(img_downloading);
				img.setBackgroundColor(Color.WHITE);
			}
		}
		// The package's contents follow the mode. eBag or sync download gets both progress views,
		// the state icon and the handlers, tagged "detail"; meeting offset download gets its bar,
		// button and handlers; every other mode gets only the cover and the book.
		ImgObjPackage obj = null;
		if (Config.isEBag || Config.eBookHubSynDownload) {
			obj = new ImgObjPackage(img, Book, progressBar, progressBarInverse,
					"detail", img_downloading, pauseDownload, resumeDownload);
		}
		else if(Config.isMeetingHub && Config.isEnableOffsetDownload){
			obj = new ImgObjPackage(img, Book, downloadProgressBar, pauseButton, pauseDownload, resumeDownload);
		}
		else
			obj = new ImgObjPackage(img, Book);
		obj.set_imageLayout_detail(imageLayout);
		obj.longClickable = longClkListener;
		// Posted as a LOAD_IMG message after the cell layout and long-click flag are set on the
		// package. The cover bitmap is applied by whatever handles that message, not by this
		// method.
		CommonThread.ChildHandler.sendMessage(CommonThread.ChildHandler.obtainMessage(CommonThread.LOAD_IMG,obj));
		
		if(Config.isMeetingHub)
			imageLayout.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("bookbg.png")));
		
		// The bookmark badge is a fixed 43x26 in unscaled pixels near the cover's bottom right; a
		// 150x200 cover puts it at left 117, top 169.
		if(Config.isEBagCombineEBook == true && Book.IsBookMark == true){
			ImageView com_book_mark = new ImageView(context);
			com_book_mark.setImageResource(Config.drawableinbookmark);
			RelativeLayout.LayoutParams mark_params = new RelativeLayout.LayoutParams(43,26);
			mark_params.setMargins(bookWidth - 43 + 10, bookHeight - 26 - 5, -10, 5);
			imageLayout.addView(com_book_mark, mark_params);
		}
		
		// 標記書籍類型或為指定閱讀的標誌
		Bitmap eBookTypeFlagBitmap = null;
		// The ePub check looks for a file named after the book folder inside that folder; for
		// example, /books/abc gives /books/abc/abc.epub.
		File epubFile = new File(Book.FilePath+ File.separator + Book.FilePath.substring(Book.FilePath.lastIndexOf('/') + 1) + ".epub");
		File html5File = new File(Book.FilePath+ File.separator + "index.html");
		obj.markLayout = new RelativeLayout(context);
		// In the ezbook package or the GoEzB bookcase, only the edit marks apply: done-edit wins
		// over in-progress, and the tag records which one. Elsewhere the checks run in order,
		// ePub, then HTML5, then assigned reading, and the first match wins.
		if(Config.PackageName.equals("hamastars.ezbook") || FliperBookCase.IsGoEzB_BookCase){
			File file_edit_book = new File(Book.FilePath + "/" + Config.isEditBook);
			File file_done_edit_book = new File(Book.FilePath + "/" + Config.doneEditBook);
			if(file_done_edit_book.exists()){ 
				eBookTypeFlagBitmap = LoadAssetsImage.loadBitmap("toolbarbtn" + File.separator + "type"+Integer.toString(GlobalSetting.toolBarButtonVersion) + File.separator + "btndoneedit.png"); 
				obj.markLayout.setTag("doneEditBook");
			}
			else if(file_edit_book.exists()){
				eBookTypeFlagBitmap = LoadAssetsImage.loadBitmap("toolbarbtn" + File.separator + "type"+Integer.toString(GlobalSetting.toolBarButtonVersion) + File.separator + "btnreedit.png");
				obj.markLayout.setTag("isEditBook");
			}
		}
		else if(epubFile.exists())	eBookTypeFlagBitmap = LoadAssetsImage.loadBitmap("ePub_flag.png"); 
		else if(html5File.exists()) eBookTypeFlagBitmap = LoadAssetsImage.loadBitmap("html5_flag.png");
		else{
			// Assigned-reading books come from the local database under category "AssignRead"; a
			// null result means no mark.
			final ArrayList<SellingBookData> assignReadBookDatas = SellingDataOperator.Books.lookupDataByCategoryType(GlobalSetting.dataOpenHelper, "AssignRead");
			if(assignReadBookDatas != null){
				String FolderName = Book.FilePath.substring(Book.FilePath.lastIndexOf(File.separator) + 1);
				for(int idx = 0 ; idx < assignReadBookDatas.size() ; idx++){
					// Matches when the assigned book's last path segment is this folder name,
					// with or without an extension.
					if(ImportingBookOperation.isFileOfBook(assignReadBookDatas.get(idx).getFilePath(), FolderName)){
						eBookTypeFlagBitmap = LoadAssetsImage.loadBitmap("teachingCloud" + File.separator + "assignReadMark.png");
						break;
					}
				}
			}
		}
		// The flag is a square one third of the cover box's shorter side, pinned to its bottom
		// right; a 150x200 box gives a 50x50 flag at left 100, top 150.
		if(eBookTypeFlagBitmap != null){
			obj.markLayout.setBackground(new BitmapDrawable(null,eBookTypeFlagBitmap));
			RelativeLayout.LayoutParams markLayout_params = new RelativeLayout.LayoutParams(Math.min(bookCoverParam.width, bookCoverParam.height)/3,Math.min(bookCoverParam.width, bookCoverParam.height)/3);
			obj.markLayout.setLayoutParams(markLayout_params);
			markLayout_params.leftMargin = bookCoverParam.width - markLayout_params.width;
			markLayout_params.topMargin = bookCoverParam.height - markLayout_params.height;
			imageLayout.addView(obj.markLayout);
		}
		return imageLayout;
	}
	
	/**
	 * Number column w wide and full height, with the text centred in it; only Newton detail cells
	 * add it.
	 */
	private RelativeLayout getBookNumberView(int num, int w)
	{
		RelativeLayout.LayoutParams textLayoutParam = new
				RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.FILL_PARENT);
		textLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
		textLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		RelativeLayout.LayoutParams param = new
				RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		TextView text = new TextView(context);
		// Zero-pads to four characters, so 7 becomes "0007"; numbers longer than four digits keep
		// all their digits.
		text.setText(String.format("%4s",String.valueOf(num)).replace(' ', '0'));
		text.setTextColor(Color.BLACK);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		text.setLayoutParams(param);
		
		RelativeLayout textLayout = new RelativeLayout(context);
		textLayout.setLayoutParams(textLayoutParam);
		textLayout.addView(text);
		
		return textLayout;
	}
	
	/**
	 * this function will get the bookinfo from by bookXmlData
	 * 
	 * @param Book bookinfo
	 * @param isHaveMeetingBookFile 是否已有下載完成的會議檔案
	 */
	private ScrollView getDetailArea(BookXmlData Book, int w, int h, boolean isHaveMeetingBookFile)
	{
		// Builds the text block beside the cover inside an InnerScrollView linked to the outer
		// scroller through parentScrollView. There are three layouts by mode: the Yuan builds, the
		// conference bookcase and the general book list. w and h are the space the cell allows.
		InnerScrollView textScroll = new InnerScrollView(context);
		textScroll.parentScrollView = outterScrollView;
		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		
		RelativeLayout.LayoutParams param = new
				RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT);
		// In Newton detail mode the text width is the cell width minus the cover height and two
		// gaps; for example, 585 - (200 + 20) = 365.
		if (isNewtonDetail)
			param = new RelativeLayout.LayoutParams(
					w-(bookHeight+imageGap*2), 
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// Yuan builds narrow the text by the cover width, two gaps and another 100 pixels; for
		// example, 620 - (150 + 20) - 100 = 350. They show category and document-name lines whose
		// labels depend on the build.
		if(Config.isExecutiveYuan || Config.isControlYuan){
			param.width = w-(bookWidth+imageGap*2)-100;
			TextView author;
			LinearLayout authorLayout; 

			if(Config.isControlYuan){
				if(Config.isJudicial){
					author = new TextView(context);
					authorLayout= new LinearLayout(context); 
					author.setText(" 資料類別 :  ");
					author.setTextColor(textColor);
					author.setTextSize(textSize);
					authorContent = new TextView(context);
					authorContent.setText(Book.CategoryName);
					authorContent.setTextColor(textColor);
					authorContent.setTextSize(textSize);
					authorLayout.addView(author);
					authorLayout.addView(authorContent);
					authorLayout.setPadding(0, 0, 0, (int)(5*ratio));
					textLayout.addView(authorLayout, param);
				}
				else{
					author = new TextView(context);
					author.setText(Book.CategoryName);
					author.setTextColor(textColor);
					author.setTextSize(textSize);
					author.setPadding(0, 0, 0, (int)(5*ratio));
					textLayout.addView(author, param);
					
					TextView outline = new TextView(context);
					outline.setText(StringUtility.unescape(Book.AttachName));
					outline.setTextColor(textColor);
					outline.setTextSize(textSize);
					outline.setPadding(0, 0, 0, (int)(5*ratio));
					textLayout.addView(outline, param);
				}
			}
			else{
				// The label text follows the build flags; the content is the book's AttachName.
				LinearLayout outlineLayout = new LinearLayout(context); 
				TextView outline = new TextView(context);
				if(Config.isExecutiveYuan)
					outline.setText(" 文件名稱 :  ");
				else if(Config.isJudicial)
					outline.setText(" 資料名稱 :  ");
				else
					outline.setText(" 案件摘要 :  ");
				outline.setTextColor(textColor);
				outline.setTextSize(textSize);
				outlineContent = new TextView(context);
				outlineContent.setText(Book.AttachName);
				outlineContent.setTextColor(textColor);
				outlineContent.setTextSize(textSize);
				outlineLayout.addView(outline);
				outlineLayout.addView(outlineContent);
				outlineLayout.setPadding(0, 0, 0, (int)(5*ratio));
				textLayout.addView(outlineLayout, param);
			}
			
			RelativeLayout.LayoutParams scroll_param = new
					RelativeLayout.LayoutParams(
							param.width, h);
			textScroll.addView(textLayout, scroll_param);
		}
		else if(Config.conferenceBookcase){
			LinearLayout authorLayout, outlineLayout; 
			TextView author, outline;
			author = new TextView(context);
			author.setText(" "+Config.StringsDic.get("doccategory")+" :  ");
			author.setTextColor(textColor);
			author.setTextSize(textSize);
			authorContent = new TextView(context);
			authorContent.setText(Book.CategoryName);
			authorContent.setTextColor(textColor);
			authorContent.setTextSize(textSize);
			authorLayout= new LinearLayout(context); 
			authorLayout.addView(author);
			authorLayout.addView(authorContent);
			if(isShowAuthor) textLayout.addView(authorLayout, param);
			
			outline = new TextView(context);
			outline.setText(" "+Config.StringsDic.get("docname")+" :  ");
			outline.setTextColor(textColor);
			outline.setTextSize(textSize);
			outlineContent = new TextView(context);
			outlineContent.setText(Book.AttachName);
			outlineContent.setTextColor(textColor);
			outlineContent.setTextSize(textSize);			
			outlineLayout = new LinearLayout(context); 
			outlineLayout.addView(outline);
			outlineLayout.addView(outlineContent);
			if(isShowOutline) textLayout.addView(outlineLayout, param);
			
			if(Config.detailBookCaseSpeakerEnable){
				LinearLayout speakerLayout;
				TextView speakerLabel;
				speakerLabel = new TextView(context);
				speakerLabel.setText(" 主 講 人 :  ");
				speakerLabel.setTextColor(textColor);
				speakerLabel.setTextSize(textSize);
				
				TextView speakerContent = new TextView(context);
				speakerContent.setText(Book.Author);
				speakerContent.setTextColor(textColor);
				speakerContent.setTextSize(textSize);	
				speakerLayout= new LinearLayout(context); 
				speakerLayout.addView(speakerLabel);
				speakerLayout.addView(speakerContent);
				
				textLayout.addView(speakerLayout, param);
			}
			
			// 加入下載控制與開啟按鈕
			if(Config.isEnableOffsetDownload){
				RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams((int)(90*ratio), (int)(38*ratio));
				Button startButton = new Button(context);;
				startButton.setText("開啟");
				startButton.setTextColor(Color.WHITE);
				startButton.setTextSize(textSize);
				startButton.setGravity(Gravity.CENTER);
				
				startButton.setLayoutParams(buttonParams);
				startButton.setBackgroundResource(R.drawable.blackbuttonbg);
				startButton.setPadding((int)(1*ratio), (int)(1*ratio), (int)(1*ratio), (int)(1*ratio));
				startButton.setVisibility(isHaveMeetingBookFile ? View.VISIBLE : View.GONE);
				startButton.setTag(Book.FilePath);
				startButton.setOnClickListener(startBook);
				
				LinearLayout buttonLayout = new LinearLayout(context);
				buttonLayout.addView(meetingDownloadControlButton);
				buttonLayout.addView(startButton);
				buttonLayout.setPadding(0, (int)(14*ratio), 0, 0);
				meetingDownloadControlButton = null;
				
				textLayout.addView(buttonLayout, param);
			}
			RelativeLayout.LayoutParams scroll_param = new
					RelativeLayout.LayoutParams(
							LayoutParams.FILL_PARENT, h);
			
			textScroll.addView(textLayout, scroll_param);
		}
		else{
			LinearLayout nameLayout; 
			nameLayout= new LinearLayout(context); 
			TextView name = new TextView(context);
			nameContent = new TextView(context);
			if (Config.aioPublic)
				name.setText(" 課程 :  ");
			else if(Config.aioSell)
				name.setText(" 商品 :  ");
			else if(Config.isNewtonkids)
				name.setText(" 書　名 :  ");
			else
				name.setText(" "+Config.StringsDic.get("bookname")+" :  ");

			name.setTextColor(textColor);
			if(showKeyword){
				nameContent.setText(StringUtility.highlightSpannableString(Book.BookName, keyword, Color.WHITE, Color.parseColor("#3196FC")));
			}
			else
				nameContent.setText(Book.BookName);
			
			// Only Newtonkids applies textSize to these rows; other builds keep the TextView's own
			// size.
			if(Config.isNewtonkids){
				name.setTextSize(textSize);
				nameContent.setTextSize(textSize);
			}
			nameContent.setTextColor(textColor);
			nameLayout.addView(name);
			nameLayout.addView(nameContent);
			if(isShowBookName) textLayout.addView(nameLayout, param);
			
			// The aioSell build shows neither author nor outline rows.
			if(!Config.aioSell){
				LinearLayout authorLayout = new LinearLayout(context); 				
				TextView author = new TextView(context);
				authorContent = new TextView(context);
				if(Config.aioPublic)
					author.setText(" 教師 :  ");
				else
					author.setText(" "+Config.StringsDic.get("author")+" :  ");
				author.setTextColor(textColor);
				authorContent.setText(Book.Author);
				authorContent.setTextColor(textColor);
				
				// In Newtonkids the author row is still added when isShowAuthor is set, but it
				// stays empty.
				if(!Config.isNewtonkids){
					authorLayout.addView(author);
					authorLayout.addView(authorContent);
				}
				if(isShowAuthor) textLayout.addView(authorLayout, param);

				LinearLayout outlineLayout = new LinearLayout(context);
				TextView outline = new TextView(context);
				outlineContent = new TextView(context);
				outline.setText(" "+Config.StringsDic.get("outlineDetail")+" :  ");
				
				if(Config.isNewtonkids)
					outline.setText(" 關鍵字 :  ");
				
				outline.setTextColor(textColor);
				if(showKeyword){
					outlineContent.setText(StringUtility.highlightSpannableString(Book.Outline, keyword, Color.WHITE, Color.parseColor("#3196FC")));
				}
				else
					outlineContent.setText(Book.Outline);
				
				if(Config.isNewtonkids){
					outline.setTextSize(textSize);
					outlineContent.setTextSize(textSize);
				}
				
				outlineContent.setTextColor(textColor);
				outlineLayout.addView(outline);
				outlineLayout.addView(outlineContent);
				if(isShowOutline) textLayout.addView(outlineLayout, param);
			}
			LinearLayout introLayout = new LinearLayout(context);
			TextView intro = new TextView(context);
			introContent = new TextView(context);
			intro.setText(" "+Config.StringsDic.get("introduction")+" :  ");
			
			if(Config.isNewtonkids)
				intro.setText(" 簡　介 :  ");
			
			intro.setTextColor(textColor);
			if(showKeyword){
				introContent.setText(StringUtility.highlightSpannableString(Book.Introduction, keyword, Color.WHITE, Color.parseColor("#3196FC")));
			}
			else
				introContent.setText(Book.Introduction);
			
			if(Config.isNewtonkids){
				intro.setTextSize(textSize);
				introContent.setTextSize(textSize);
			}
			
			introContent.setTextColor(textColor);
			introLayout.addView(intro);
			introLayout.addView(introContent);
			if(isShowIntroContent) textLayout.addView(introLayout, param);
			

			// Newton detail subtracts the cover height and the other layouts subtract the cover
			// width, in both cases plus two gaps.
			if (isNewtonDetail)
			{
				RelativeLayout.LayoutParams scroll_param = new
						RelativeLayout.LayoutParams(
						w-(bookHeight+imageGap*2), h);
				textScroll.addView(textLayout, scroll_param);
			}		
			else
			{
				RelativeLayout.LayoutParams scroll_param = new
						RelativeLayout.LayoutParams(
						w-(bookWidth+imageGap*2), h);

				textScroll.addView(textLayout, scroll_param);
			}
		}
		// Padding steps with screen density in raw pixels: 20 at 320 dpi and up, 15 at 240 and up,
		// 10 otherwise, with no right padding.
		if(Config.device_screenLayoutDpi>=320)
			textScroll.setPadding(20, 20, 0, 20);
		else if(Config.device_screenLayoutDpi>=240)
			textScroll.setPadding(15, 15, 0, 15);
		else
			textScroll.setPadding(10, 10, 0, 10);
		
		return textScroll;
	}
	
	/**
	 * Rebuilds a cell after its download state changes. Every row is searched for cells tagged
	 * with Book.FilePath, and the first match in each row is cleared and refilled. No thread is
	 * passed, so a queued book's control starts as "下載" with resumeDownload, and the Open button
	 * is shown. The number column is not re-added.
	 */
	public void updateDetailArea(BookXmlData Book, boolean longClkListener, boolean isInDownloadQueue){	
		Log.d(DEV, "updateDetailArea");
		for(int rowNumber = 0 ; rowNumber < RowLayout.size() ;rowNumber++){
			LinearLayout bookRowLayout = RowLayout.get(rowNumber);
			for(int i=0 ;i<bookRowLayout.getChildCount() ;i++){
				LinearLayout bookLayout = (LinearLayout)bookRowLayout.getChildAt(i);
				if(bookLayout.getTag().equals(Book.FilePath)){
					bookLayout.removeAllViews();
					bookLayout.setOrientation(LinearLayout.HORIZONTAL);
					bookLayout.setTag(Book.FilePath);
					
					bookLayout.addView(getImageView(Book, longClkListener, null, new MeetingFileStateInfo(isInDownloadQueue, false), isInDownloadQueue));
					bookLayout.addView(getDetailArea(Book, (ScreenWidth-(int)(40*ratio))/layerBookNum,blockHeight-(int)(10*ratio), true));
					bookLayout.setPadding((int)(15*ratio), 0, 0, 0);
					break;
				}
			}
		}

	}
	
	/**
	 * 拖曳書封時，同步捲動外層書櫃
	 */
	public View.OnTouchListener startBook2 = new View.OnTouchListener() {  
		@Override  
		public boolean onTouch(View v, MotionEvent e) {        
			switch (e.getAction()) { 
			case MotionEvent.ACTION_DOWN:
				// Records where the press started.
				Ybefore = (int) e.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// The scroll distance is the previous raw Y minus the current one; a press at 500
				// moved to 480 scrolls by 20, so the bookcase follows the finger.
				FliperBookCase.ScrollByBookImage.scrollBy(0, Ybefore - (int) e.getRawY());      
				Ybefore = (int) e.getRawY();
				Log.d("Move", "Y = " + String.valueOf(Ybefore - (int) e.getRawY()));
				break;
			default:
			Log.d("BookMoveTouch", "End!!!");
			break;
		
		}
		// Returning false leaves the event unconsumed, so the click listener can still open the
		// book.
		return false;
	}      
	};
	
	/**
	 * 開啟所點選的書籍
	 */
	public View.OnClickListener startBook = new View.OnClickListener() {
		// Opens the book whose folder path is in the tag; a null or empty tag does nothing. Covers
		// and the conference Open button share this listener.
		public void onClick(View v) {
			if(v.getTag()!=null && !v.getTag().toString().equals(""))
					OpenBookOperation.startBook(context, v.getTag().toString());
		}
	};
}
