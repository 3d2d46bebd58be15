/*
 * Builds a grid of book tiles for one category and keeps each tile's download controls in step
 * with background downloads. appendBook places tiles into rows of layerBookNum. Each tile pairs a
 * cover area (cover image, file-type mark, state icon and progress bar) with a scrolling name and
 * outline. Clicking the state icon swaps its image and click listener among the listener fields as
 * the user starts, pauses, resumes or cancels work in the shared DownloadThreadPool. The pool
 * reports back through bookDetailProgressHandler, which finds the tile by its file-name tag and
 * updates its icon, listener and bar, but only while currentCategoryID matches the message's
 * category.
 */
package jalsanor.hamastars.ebook.B2B.BookcaseView;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.ebook.B2B.BitmapManager;
import jalsanor.hamastars.ebook.B2B.BookCache;
import jalsanor.hamastars.ebook.B2B.DownloadThreadPool;
import jalsanor.hamastars.ebook.B2B.DownloadThreadPool.ThreadMessageType;
import jalsanor.hamastars.ebook.B2B.Information.InfoPath;
import jalsanor.hamastars.ebook.B2B.MainActivity;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.bookcaseView.OpenBookOperation;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.InnerScrollView;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class CategoryDetailBookCase extends RelativeLayout
{
	/**
	 * Log tag used for every message this view writes.
	 */
	private final String DEV = "CategoryDetailBookCase";
	/**
	 * Vertical column holding each row layout, with a separator line after each row; it is the
	 * only child this view adds to itself.
	 */
	private LinearLayout mainLayout;
	private Context context;
	private RelativeLayout.LayoutParams mainLayoutParams;
	/**
	 * Width shared by the tiles of one row; dividing it by layerBookNum gives each tile's width.
	 */
	private int thisWidth;
	/**
	 * Category whose books are shown. Listeners read it at click time to build local paths, and
	 * the progress handler drops messages for any other category. It starts at 0 until
	 * setCurrentCategoryID is called.
	 */
	private int currentCategoryID;
	/**
	 * Number of tiles per row, kept at 1 or more by the constructor.
	 */
	private int layerBookNum;
	/**
	 * Count of tiles appended since construction or the last clearAll; appendBook uses it to
	 * decide when to start a new row.
	 */
	private int bookCount;
	private String rootPath;
	/**
	 * Owner whose progressHandler is asked to show a dialog, rebuild the bookcase and dismiss the
	 * dialog after a delete, so it must be set before a delete listener can fire.
	 */
	private FliperBookCase parentFliperBookCase;
	/**
	 * Base sizes in pixels at ratio 1. The constructor rescales each one by ratio, and it sets
	 * buttonLayoutWidth to 0 in ImageDown mode.
	 */
	private int minBlockWidth = 600;
	private int imageGapHor = 10;
	private int buttonLayoutWidth = 80;
	private int blockHeight = 250;
	private int bookWidth = 240;
	private int bookHeight = 180;

	private ProgressDialog progressDialog;
	private TextView nameContent;
	private TextView introContent;
	/**
	 * Static, so all instances share whichever pool the most recent constructor copied from
	 * MainActivity.
	 */
	private static DownloadThreadPool downloadThreadPool;
	/**
	 * One horizontal layout per row, in display order; the last entry is the row still being
	 * filled. The progress handler searches only these rows, so a tile removed from this list can
	 * no longer be updated.
	 */
	private ArrayList<LinearLayout> RowLayout = new ArrayList<LinearLayout>();
	private boolean isTablet;
	/**
	 * Scale factor applied to the pixel sizes, margins and radii below.
	 */
	float ratio = 1.0f;

	/**
	 * Sview becomes the outer scroll view that each tile's inner scroll view is linked to, and
	 * topMargin offsets the column from the top of this view.
	 */
	public CategoryDetailBookCase(Context context, boolean isTablet, ScrollView Sview, int thisWidth, int thisHeight, int topMargin, float ratio)
	{
		super(context);
		outterScrollView = Sview;
		this.thisWidth = thisWidth;
		this.context = context;
		currentCategoryID = 0;
		this.ratio = ratio;
		this.isTablet = isTablet;
		downloadThreadPool = MainActivity.downloadThreadPool;

		// Example at ratio 1.5: minBlockWidth 900, blockHeight 375, bookWidth 360, bookHeight 270,
		// and imageGapHor 15 on the next line.
		minBlockWidth = (int) (600 * ratio);
		blockHeight = (int) (250 * ratio);
		bookWidth = (int) (240 * ratio);
		bookHeight = (int) (180 * ratio);
		imageGapHor = (int) (imageGapHor * ratio);

		// Java runs all field initializers before the constructor body, so buttonSideMode already
		// holds ImageDown here and the detail area reserves no width for buttons.
		if (buttonSideMode == ButtonSideMode.ImageDown)
			buttonLayoutWidth = 0;

		rootPath = Config.SDCardRoot + File.separator + Config.RootDirectoryPath;

		Log.i(DEV, "rootPath = " + rootPath);
		
		// Integer division: at ratio 1 a width of 1280 gives 1280 / 600 = 2 tiles per row. A width
		// below one block gives 0, which is raised to 1 so the later divisions by layerBookNum
		// cannot divide by zero.
		layerBookNum = thisWidth / minBlockWidth;
		if(layerBookNum == 0)
			layerBookNum = 1;
		
		mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		// Width is then forced to thisWidth, so only the height wraps its content.
		mainLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mainLayoutParams.leftMargin = 0;
		mainLayoutParams.topMargin = topMargin;
		mainLayoutParams.width = thisWidth;
		this.addView(mainLayout, mainLayoutParams);

		bookCount = 0;

		// The dialog is built once here with its text and spinner style, and it cannot be
		// cancelled by the user.
		initialProgressDialog();
	}
	
	/**
	 * Set this before appending or starting downloads. Listeners read the value when clicked, so
	 * changing it changes the folder a new download targets and which progress messages the
	 * handler accepts.
	 */
	public void setCurrentCategoryID(int ID)
	{
		currentCategoryID = ID;
	}
	
	public void setFliperBookCase(FliperBookCase fliperBookCase)
	{
		parentFliperBookCase = fliperBookCase;
	}
	
	/**
	 * Spinner dialog with localized loading text; setCancelable(false) keeps the back key from
	 * closing it.
	 */
	private void initialProgressDialog()
	{
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(Utility.getString("loadingpleasewait", "載入中，請稍候！"));
		progressDialog.setCancelable(false);
	}

	/**
	 * Removes every row and separator and resets the count, so the next appendBook starts a fresh
	 * first row. Handlers already registered with the pool stay registered, but their later
	 * messages find no tile in the empty RowLayout and are dropped.
	 */
	public void clearAll()
	{
		mainLayout.removeAllViews();
		bookCount = 0;
		RowLayout.clear();
	}

	/**
	 * Adds one tile for bookData and returns the progress handler that the caller can hand to the
	 * download pool. fileURL names the book: its base name becomes the tag that every later lookup
	 * uses.
	 */
	public Handler appendBook(final BookCache.BookXmlData bookData, final String fileURL, Handler bookCaseProgressHandler)
	{
		Log.d(DEV, "CategoryDetailBookCase.appendBook starting. -> BookName = " + bookData.BookName);
		Log.d(DEV, "fileURL:" + fileURL);

		// Rows fill the column's width with 10*ratio above and below.
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		linearParams.setMargins((int)(0 * ratio), (int)(10 * ratio), (int)(0 * ratio), (int) (10 * ratio));

		int currentRow = 0;
		// Start a new row every layerBookNum books
		if (bookCount++ % layerBookNum == 0)
		{
			// The new row's index equals the current list size, so it becomes the last entry,
			// which the else branch appends to.
			currentRow = RowLayout.size();
			RowLayout.add(new LinearLayout(context));
			RowLayout.get(currentRow).addView(getBookLayout(bookData, fileURL, bookCaseProgressHandler));
			mainLayout.addView(RowLayout.get(currentRow), linearParams);
			mainLayout.requestLayout();

			// bookCount was incremented above and is at least 1 here, so a gray separator 1*ratio
			// high follows each new row.
			if (bookCount != 0)
			{
				RelativeLayout seperateLine = new RelativeLayout(context);
				seperateLine.setBackgroundColor(Color.GRAY);
				mainLayout.addView(seperateLine, new LayoutParams(LayoutParams.FILL_PARENT, (int) (1 * ratio)));
			}
		}
		else
		{
			// Later books go into the last row, which is still being filled.
			currentRow = RowLayout.size() - 1;
			RowLayout.get(currentRow).addView(getBookLayout(bookData, fileURL, bookCaseProgressHandler));
			RowLayout.get(currentRow).requestLayout();
		}
		
		// Every call returns the same handler instance.
		return getBookDetailProgressHandler();
	}

	/**
	 * Builds one tile: the cover area on the left and the detail area on the right, in a
	 * horizontal layout. With thisWidth 1280 and 2 per row at ratio 1, the tile is 640 wide and
	 * 250 high, and the detail width is 640 - 240 - 20 = 380.
	 */
	private LinearLayout getBookLayout(BookCache.BookXmlData bookData, String fileURL, Handler bookCaseProgressHandler)
	{
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(thisWidth / layerBookNum, blockHeight);
		linearParams.leftMargin = (int) (5 * ratio);
		// The extra 20 on the height is not scaled by ratio.
		RelativeLayout detailLayout = getDetailArea(bookData, (thisWidth / layerBookNum -bookWidth)-(int) (20 * ratio), blockHeight + 20);
		// This tag replaces the file path tag set inside getDetailArea, so the handler's search
		// for the cover area by file name never matches the detail area.
		detailLayout.setTag("DetailLayout");
		LinearLayout bookLayout = new LinearLayout(context);
		bookLayout.setOrientation(LinearLayout.HORIZONTAL);
		bookLayout.setLayoutParams(linearParams);
		// The tag is the base name with no folder and no extension, e.g. ".../books/abc.zip" gives
		// "abc". The progress handler matches tiles by this value. The URL must contain a '.'
		// after its last '/', or substring throws.
		bookLayout.setTag(fileURL.substring(fileURL.lastIndexOf("/") + 1, fileURL.lastIndexOf(".")));
		// The cover area is bookWidth wide and blockHeight high, and the cover is centered inside
		// it.
		bookLayout.addView(getImageView(bookData, bookWidth, blockHeight, fileURL, bookCaseProgressHandler));
		bookLayout.addView(detailLayout);
		bookLayout.setPadding((int) (10 * ratio), (int) (0 * ratio), (int) (0 * ratio), (int) (0 * ratio));
		return bookLayout;
	}

	/**
	 * Builds the cover area: cover bitmap, optional file-type mark, state icon and progress bar.
	 * It then sets which of them are shown and which listeners they get, based on the local file
	 * and the pool.
	 */
	private RelativeLayout getImageView(BookCache.BookXmlData bookData, final int width, final int height, final String fileURL, final Handler bookCaseProgressHandler)
	{
		final String filename = fileURL.substring(fileURL.lastIndexOf('/') + 1, fileURL.lastIndexOf('.'));
		// Cover loaded at width 240. A null result falls back to a built-in title page chosen by
		// the URL's ending, or to a solid gray 240x120 bitmap when no ending matches.
		Bitmap bitmap = BitmapManager.loadCoverBitmap(bookData.Cover, 240, false);

		if (bitmap == null)
		{
			if (fileURL.endsWith("pdf")) {
				bitmap = LoadAssetsImage.loadBitmap("titlepage_pdf.png");
			} else if (fileURL.endsWith("ppt") || fileURL.endsWith("pptx")) {
				bitmap = LoadAssetsImage.loadBitmap("titlepage_ppt.png");
			} else if (fileURL.endsWith("doc") || fileURL.endsWith("docx")) {
				bitmap = LoadAssetsImage.loadBitmap("titlepage_word.png");
			} else if (fileURL.endsWith("xls") || fileURL.endsWith("xlsx")) {
				bitmap = LoadAssetsImage.loadBitmap("titlepage_word.png");
			} else if (fileURL.endsWith("mp4") || fileURL.endsWith("wmv") || fileURL.endsWith("mpeg") || fileURL.endsWith("3gpp")) {
				bitmap = LoadAssetsImage.loadBitmap("titlepage_video.png");
			} else {
				bitmap = Bitmap.createBitmap(240, 120, Bitmap.Config.ARGB_8888);
				bitmap.eraseColor(Color.GRAY);
			}
		}

		// Orientation comes from the bitmap's shape, and a square bitmap counts as horizontal.
		BookCoverOrientation orientation = BookCoverOrientation.HORIZONTAL;
		if (bitmap.getWidth() >= bitmap.getHeight()) {
			orientation = BookCoverOrientation.HORIZONTAL;
		} else {
			orientation = BookCoverOrientation.VERTICAL;
		}

		// The state icon is 68*ratio square. Its left margin centers it over bookWidth: 240 / 2 -
		// 34 = 86 at ratio 1.
		RelativeLayout.LayoutParams stateImageParam = new RelativeLayout.LayoutParams((int) (68 * ratio), (int) (68 * ratio));
		stateImageParam.leftMargin = bookWidth / 2 - (int) (34 * ratio);
		stateImageParam.addRule(RelativeLayout.CENTER_VERTICAL);

		RelativeLayout.LayoutParams linearParams;
		Log.i(DEV,"250 bookWidth:"+bookWidth+" cover.getWidth():"+bitmap.getWidth()+" bookHeight:"+bookHeight+" cover.getHeight():"+bitmap.getHeight());

		LayoutParams progressBarLayout;
		// Horizontal case at ratio 1: the cover box is 240x180 and its left margin is (240 - 240)
		// / 2 = 0, because width is bookWidth. The bar is 224x10 with a top margin of 189, just
		// under the cover.
		if (orientation == BookCoverOrientation.HORIZONTAL) {
			Log.d(DEV, "CategoryDetailBookCase.getImageView -> BookCoverOrientation is HORIZONTAL.");
			linearParams = new RelativeLayout.LayoutParams(bookWidth, bookHeight);
			linearParams.leftMargin = (width - bookWidth) / 2;
			linearParams.addRule(RelativeLayout.CENTER_VERTICAL);
			progressBarLayout = new LayoutParams(bookWidth - (int) (16 * ratio), (int) (10 * ratio));
			progressBarLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			progressBarLayout.topMargin = bookHeight + (int) (9 * ratio);
		} else {
			Log.d(DEV, "CategoryDetailBookCase.getImageView -> BookCoverOrientation is VERTICAL.");
			// Vertical case swaps the dimensions to 180x240, with a left margin of (240 - 180) / 2
			// = 30. The bar is 164 wide with a top margin of 220, so it lies over the lower part
			// of the cover.
			linearParams = new RelativeLayout.LayoutParams(bookHeight, bookWidth);
			linearParams.leftMargin = (width - bookHeight) / 2;
			linearParams.addRule(RelativeLayout.CENTER_VERTICAL);
			progressBarLayout = new LayoutParams(bookHeight - (int) (16 * ratio), (int) (10 * ratio));
			progressBarLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			progressBarLayout.topMargin = bookWidth - (int) (20 * ratio);
		}
		
		// The cover is tagged with the file name. The handler finds the cover by this tag, and
		// openBook uses it as the book's folder name.
		ImageView imageView = new ImageView(context);
		imageView.setTag(filename);
		imageView.setBackground(new BitmapDrawable(null, bitmap));

		final ImageView stateImage = new ImageView(context);
		// Each state icon carries its URL and bookcase handler, so the shared listeners know which
		// book was clicked. Its id is the book's position, which the progress handler matches
		// against the message's "position" value.
		stateImage.setTag(new BookDetailClickSender(fileURL, bookCaseProgressHandler));
		stateImage.setId(bookData.Position);
		stateImage.setLayoutParams(stateImageParam);

		// One corner radius of 5*ratio is used for all eight radii of the rounded bar shapes.
		int round = (int) (5*ratio);
		ShapeDrawable progressBarBackground = new ShapeDrawable(new RoundRectShape(new float[] { round, round, round, round, round, round, round, round }, null, null));
		progressBarBackground.getPaint().setColor(Color.DKGRAY);
		
		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setLayoutParams(progressBarLayout);
		progressBar.setBackgroundDrawable(progressBarBackground);
		progressBar.setTag(filename);
		// Progress values are treated as percentages from 0 to 100.
		progressBar.setMax(100);
		
		Bitmap markBitmap = null;
		// The mark is chosen by extension, and the first match wins. Images and video are judged
		// by FileOperation, and any other type gets no mark at all.
		String subfix = ImportingBookOperation.getExtension(fileURL);
		if (subfix.equals("apa") || subfix.equals("aph") || subfix.equals("ipa") || subfix.equals("iph") || subfix.equals("aio")) {
			markBitmap = LoadAssetsImage.loadBitmap("B2B" + File.separator + "fileTypeIcon" + File.separator + "ebook.png");
		} else if (subfix.equals("xls") || subfix.equals("xlsx")) {
			markBitmap = LoadAssetsImage.loadBitmap("B2B" + File.separator + "fileTypeIcon" + File.separator + "excel.png");
		} else if (subfix.equals("doc") || subfix.equals("docx")) {
			markBitmap = LoadAssetsImage.loadBitmap("B2B" + File.separator + "fileTypeIcon" + File.separator + "word.png");
		} else if (subfix.equals("ppt") || subfix.equals("pptx")) {
			markBitmap = LoadAssetsImage.loadBitmap("B2B" + File.separator + "fileTypeIcon" + File.separator + "ppt.png");
		} else if (FileOperation.isImage(fileURL)) {
			markBitmap =LoadAssetsImage.loadBitmap("B2B" + File.separator + "fileTypeIcon"+ File.separator + "img.png");
		} else if (FileOperation.isVideo(fileURL)) {
			markBitmap = LoadAssetsImage.loadBitmap("B2B" + File.separator + "fileTypeIcon" + File.separator + "movie.png");
		} else if (subfix.equals("pdf")) {
			markBitmap = LoadAssetsImage.loadBitmap("B2B" + File.separator + "fileTypeIcon" + File.separator + "pdf.png");
		}

		RelativeLayout markImage = null;
		if (markBitmap != null) {
			markImage = new RelativeLayout(context);
			markImage.setBackground(new BitmapDrawable(null, markBitmap));
		}

		final RelativeLayout eBookLayout = new RelativeLayout(context);

		eBookLayout.addView(imageView, linearParams);
		if (markImage != null) {
			// File type mark in the bottom right corner, keeping the icon's 203:170 aspect ratio
			RelativeLayout.LayoutParams markParam = new RelativeLayout.LayoutParams((int)( Math.min(bookWidth, bookHeight)/2.5), (int) (Math.min(bookWidth, bookHeight)/2.5/(double)203*170));
			markParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			markParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			eBookLayout.addView(markImage, markParam);
		}
		// Child order is cover, optional mark, state icon, bar. The progress handler scans these
		// children by type, id and tag.
		eBookLayout.addView(stateImage);
		eBookLayout.addView(progressBar);
		eBookLayout.setTag(filename);
		// The tag lets the progress handler pick this area out among the tile's two children.
		eBookLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		// The icon state is chosen from two facts: whether the book's local file exists and
		// whether the pool still holds its file name.
		File bookFile = new File(bookData.FilePath);
		if (!bookFile.exists())
		{
            // Offset mode asks the pool with the one-argument check; otherwise the two-argument
            // form with true is used.
            boolean isDownloadPoolXmlData = Config.isEnableOffsetDownload ? downloadThreadPool.isInDownloadPool(filename) : downloadThreadPool.isInDownloadPool(filename, true);
			// A book still in the pool shows the cancel image and a visible bar. Its handler is
			// also registered so the pool's updates reach this newly built tile.
			if (isDownloadPoolXmlData)
			{
				stateImage.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888)));
				
				if(Config.isEnableOffsetDownload)
				{
					// A paused offset download shows the download image with the resume listener,
					// plus a green bar restored to the pool's saved progress.
					if(downloadThreadPool.isPause(filename))
					{
						Log.i(DEV,"297 Is set download image");
						stateImage.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888)));
						stateImage.setOnClickListener(resumeOffsetDownloadBook);

						ShapeDrawable progressShape = new ShapeDrawable(new RoundRectShape(new float[] { round, round, round, round, round, round, round, round }, null, null));
						progressShape.getPaint().setColor(Color.GREEN);
						progressBar.setProgressDrawable(new ClipDrawable(progressShape, Gravity.LEFT, ClipDrawable.HORIZONTAL));
						progressBar.setProgress(downloadThreadPool.getDownloadProgress(filename));
					}
					else
					{
						// A running offset download gets the pause listener.
						stateImage.setOnClickListener(pauseOffsetDownloadBook);
						stateImage.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888)));
					}
				}
				else
				{
					// A plain, non-offset download can only be cancelled.
					stateImage.setOnClickListener(cancelDownloadBook);
					stateImage.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888)));
				}
				
				
				progressBar.setVisibility(View.VISIBLE);
				// Each rebuild creates new views, so the handler is registered again for this file
				// name.
				downloadThreadPool.setBookDetailUIhandler(filename, bookDetailProgressHandler);
			}
			else
			{
				// No local file and nothing in the pool: the download image starts a fresh
				// download in the active mode. The bar is INVISIBLE, so it still takes up its
				// space.
				Log.i(DEV,"318 Is set download image");
				stateImage.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888)));
				stateImage.setOnClickListener(Config.isEnableOffsetDownload ? offsetDownloadBook : downloadBook);
				progressBar.setVisibility(View.INVISIBLE);
			}

			stateImage.setVisibility(View.VISIBLE);
		}
		else
		{
			// The file exists but is still in the pool, so the icon is hidden while the bar shows
			// progress.
			if (downloadThreadPool.isInDownloadPool(filename,true)) {
				stateImage.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888)));
				stateImage.setOnClickListener(cancelDownloadBook);
				stateImage.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				downloadThreadPool.setBookDetailUIhandler(filename, bookDetailProgressHandler);
			}
			else
			{
				// The server update flag is checked before the deletion flag, so a book marked
				// both ways offers a re-download. IsDeletedOnServer must not be null when this
				// branch is reached, because equals is called on it.
				if (bookData.IsUpdatedOnServer)
				{
					stateImage.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_redownload.png", Bitmap.Config.ARGB_8888)));
					stateImage.setOnClickListener(Config.isEnableOffsetDownload ? notifyUpdateOffsetDownloadBook : notifyUpdateDownloadBook);
					stateImage.setVisibility(View.VISIBLE);
				}
				else if (bookData.IsDeletedOnServer.equals("Y"))
				{
					stateImage.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_cancel.png", Bitmap.Config.ARGB_8888)));
					stateImage.setOnClickListener(notifyDeleteBook);
					stateImage.setVisibility(View.VISIBLE);
				}
				else 
				{
					// Only a book that is present, unchanged and not deleted on the server can be
					// opened by tap or deleted by long press on its cover.
					imageView.setOnClickListener(openBook);
					imageView.setOnLongClickListener(deleteExistBook);
					stateImage.setVisibility(View.GONE);
				}
				
				// Local books hide the bar and free its space.
				progressBar.setVisibility(View.GONE);
			}
		}
		
		return eBookLayout;
	}

	/**
	 * Starts a fresh, non-offset download when a network connection is present. The icon switches
	 * to cancel before the pool starts, so the next click cancels the download instead of queuing
	 * it twice.
	 */
	private OnClickListener downloadBook = new OnClickListener() 
	{
		@Override
		public void onClick(View view) 
		{
			if (Utility.isConnectingToNetwork(context))
			{
				BookDetailClickSender sender = (BookDetailClickSender)view.getTag();
				// Example: category 3 and URL ".../abc.zip" give BaseRoot/3/abc as the book's
				// folder, while DOWNLOAD_PATH is BaseRoot/Download for every book.
				final String DOWNLOAD_PATH = InfoPath.BaseRoot + File.separator + "Download";
				final String BOOK_FILE_PATH = InfoPath.BaseRoot + File.separator + currentCategoryID+ File.separator + sender.FileURL.substring(sender.FileURL.lastIndexOf('/') + 1, sender.FileURL.lastIndexOf('.'));
				final String BOOK_FILE_URL = sender.FileURL;
				// The icon's id is the book position; it is passed to the pool and echoed back in
				// progress messages.
				final int BOOK_POSITION = view.getId();
				Log.d(DEV, "417 downloadBook occur. ID = " + view.getId() + ", CategoryID = " + currentCategoryID + ", URL = " + sender.FileURL);
				
				view.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888)));
				view.setOnClickListener(cancelDownloadBook);
                
                // Passes both the bookcase handler from the sender and this view's handler, so
                // both receive the pool's messages.
                downloadThreadPool.addAndStart(sender.BookCaseProgressHandler, bookDetailProgressHandler, currentCategoryID, BOOK_POSITION, sender.FileURL.substring(sender.FileURL.lastIndexOf('/') + 1, sender.FileURL.lastIndexOf('.')), BOOK_FILE_URL, BOOK_FILE_PATH, DOWNLOAD_PATH, false, true, false);
			}
			else 
			{
				// Offline: a toast shows the localized text or the built-in fallback, and the icon
				// keeps its current state.
				Toast.makeText(context,Config.StringsDic.containsKey("noInternet") ? Config.StringsDic.get("noInternet") : "無網路連線",Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Same as downloadBook but for offset mode, where the next click pauses the download instead
	 * of cancelling it.
	 */
	private OnClickListener offsetDownloadBook = new OnClickListener()
	{
		@Override
		public void onClick(View view) 
		{
			if (Utility.isConnectingToNetwork(context))
			{
				BookDetailClickSender sender = (BookDetailClickSender)view.getTag();
				final String DOWNLOAD_PATH = InfoPath.BaseRoot + File.separator + "Download";
				final String BOOK_FILE_PATH = InfoPath.BaseRoot + File.separator + currentCategoryID+ File.separator + sender.FileURL.substring(sender.FileURL.lastIndexOf('/') + 1, sender.FileURL.lastIndexOf('.'));
				final String BOOK_FILE_URL = sender.FileURL;
				final int BOOK_POSITION = view.getId();
				Log.d(DEV, "446 offsetDownloadBook occur. ID = " + view.getId() + ", CategoryID = " + currentCategoryID + ", URL = " + sender.FileURL);
				
				view.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888)));
				view.setOnClickListener(pauseOffsetDownloadBook);
                
                downloadThreadPool.addAndStart(sender.BookCaseProgressHandler, bookDetailProgressHandler, currentCategoryID, BOOK_POSITION, sender.FileURL.substring(sender.FileURL.lastIndexOf('/') + 1, sender.FileURL.lastIndexOf('.')), BOOK_FILE_URL, BOOK_FILE_PATH, DOWNLOAD_PATH, false, true, false);
			}
			else
			{
				Toast.makeText(context,Config.StringsDic.containsKey("noInternet") ? Config.StringsDic.get("noInternet") : "無網路連線",Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Resumes a paused offset download by file name without queuing a new task, and sets the next
	 * click to pause.
	 */
	private OnClickListener resumeOffsetDownloadBook = new OnClickListener()
	{
		@Override
		public void onClick(View view) 
		{
			if (Utility.isConnectingToNetwork(context))
			{
				BookDetailClickSender sender = (BookDetailClickSender)view.getTag();
				Log.d(DEV, "resumeOffsetDownloadBook occur. ID = " + view.getId() + ", CategoryID = " + currentCategoryID + ", URL = " + sender.FileURL);
				view.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888)));
				view.setOnClickListener(pauseOffsetDownloadBook);
				// The pool is addressed by the same base name that tags the tile.
				downloadThreadPool.resume(sender.FileURL.substring(sender.FileURL.lastIndexOf('/') + 1, sender.FileURL.lastIndexOf('.')));
			}
			else
			{
				Toast.makeText(context,Config.StringsDic.containsKey("noInternet") ? Config.StringsDic.get("noInternet") : "無網路連線",Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Pausing needs no network check. The next click on the icon resumes the download.
	 */
	private OnClickListener pauseOffsetDownloadBook = new OnClickListener() 
	{
		@Override
		public void onClick(View view) 
		{
			BookDetailClickSender sender = (BookDetailClickSender)view.getTag();
			Log.d(DEV, "pauseOffsetDownloadBook occur. ID = " + view.getId() + ", CategoryID = " + currentCategoryID + ", URL = " + sender.FileURL);
			view.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888)));
			view.setOnClickListener(resumeOffsetDownloadBook);
			downloadThreadPool.pause(sender.FileURL.substring(sender.FileURL.lastIndexOf('/') + 1, sender.FileURL.lastIndexOf('.')));
		}
	};

	/**
	 * Re-downloads a book the server marked as updated. It passes true as the first flag where a
	 * fresh download passes false, and the next click cancels the update.
	 */
	private OnClickListener notifyUpdateDownloadBook = new OnClickListener() 
	{
		@Override
		public void onClick(View view) 
		{
			if (Utility.isConnectingToNetwork(context))
			{
				BookDetailClickSender sender = (BookDetailClickSender)view.getTag();
				final String DOWNLOAD_PATH = InfoPath.BaseRoot + File.separator + "Download";
				final String BOOK_FILE_PATH = InfoPath.BaseRoot + File.separator + currentCategoryID+ File.separator + sender.FileURL.substring(sender.FileURL.lastIndexOf('/') + 1, sender.FileURL.lastIndexOf('.'));
				final String BOOK_FILE_URL = sender.FileURL;
				final int BOOK_POSITION = view.getId();
				Log.d(DEV, "521 notifyUpdateDownloadBook.PositiveButton occur. ID = " + view.getId() + ", CategoryID = " + currentCategoryID + ", URL = " + sender.FileURL);
				view.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888)));
				view.setOnClickListener(cancelUpdateDownloadBook);

				downloadThreadPool.addAndStart(sender.BookCaseProgressHandler, bookDetailProgressHandler, currentCategoryID, BOOK_POSITION, sender.FileURL.substring(sender.FileURL.lastIndexOf('/') + 1, sender.FileURL.lastIndexOf('.')), BOOK_FILE_URL, BOOK_FILE_PATH, DOWNLOAD_PATH, true, true, false);
			}
			else
			{
				Toast.makeText(context,Config.StringsDic.containsKey("noInternet") ? Config.StringsDic.get("noInternet") : "無網路連線",Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Offset form of the update download: a book still in the pool is resumed, otherwise a new
	 * update task starts. Either way the next click pauses it.
	 */
	private OnClickListener notifyUpdateOffsetDownloadBook = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (Utility.isConnectingToNetwork(context))
			{
				BookDetailClickSender sender = (BookDetailClickSender)view.getTag();
				final String DOWNLOAD_PATH = InfoPath.BaseRoot + File.separator + "Download";
				final String BOOK_FILE_PATH = InfoPath.BaseRoot + File.separator + currentCategoryID+ File.separator + sender.FileURL.substring(sender.FileURL.lastIndexOf('/') + 1, sender.FileURL.lastIndexOf('.'));
				final String BOOK_FILE_URL = sender.FileURL;
				final int BOOK_POSITION = view.getId();
				Log.d(DEV, "572 notifyUpdateOffsetDownloadBook.PositiveButton occur. ID = " + view.getId() + ", CategoryID = " + currentCategoryID + ", URL = " + sender.FileURL);
				view.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888)));
				view.setOnClickListener(pauseUpdateOffsetDownloadBook);
                
				// A paused update is still in the pool, so this branch resumes it rather than
				// starting a second task.
				if(downloadThreadPool.isInDownloadPool(sender.FileURL.substring(sender.FileURL.lastIndexOf('/') + 1, sender.FileURL.lastIndexOf('.'))))
				{
					downloadThreadPool.resume(sender.FileURL.substring(sender.FileURL.lastIndexOf('/') + 1, sender.FileURL.lastIndexOf('.')));
				}
				else
				{
					downloadThreadPool.addAndStart(sender.BookCaseProgressHandler, bookDetailProgressHandler, currentCategoryID, BOOK_POSITION, sender.FileURL.substring(sender.FileURL.lastIndexOf('/') + 1, sender.FileURL.lastIndexOf('.')), BOOK_FILE_URL, BOOK_FILE_PATH, DOWNLOAD_PATH, true, true, false);
				}
			}
			else
			{
				Toast.makeText(context,Config.StringsDic.containsKey("noInternet") ? Config.StringsDic.get("noInternet") : "無網路連線",Toast.LENGTH_SHORT).show();
			}
		}
	};

    /**
     * Acts at once with no confirmation. It removes the book from the shared list, the database,
     * the cover cache and disk, then asks the parent to rebuild.
     */
    private OnClickListener notifyDeleteBook = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
			BookDetailClickSender sender = (BookDetailClickSender)view.getTag();
			String fileName = sender.FileURL.substring(sender.FileURL.lastIndexOf('/') + 1, sender.FileURL.lastIndexOf('.'));
			Log.d(DEV, "notifyDeleteBook.PositiveButton occur. FileName = " + fileName);

			int deletingBookID = 0;
            int i = 0;
            List<SellingBookData> bookDataList = MainActivity.bookDataList;
            for(; i<bookDataList.size(); i++)
            {
                SellingBookData localBook = bookDataList.get(i);
                // Base names are compared without case, e.g. "ABC" matches a local path ending in
                // "abc.pdf".
                String localFileName = localBook.getFilePath().substring(localBook.getFilePath().lastIndexOf('/') + 1, localBook.getFilePath().lastIndexOf('.'));
                if(fileName.equalsIgnoreCase(localFileName))
                {
                    deletingBookID = localBook.getBookID();
                    break;
                }
            }

            // 0 means no match was found, so a book whose ID is 0 is never deleted here.
            if(deletingBookID != 0)
            {
                // The loop broke at the match, so i still indexes that book.
                bookDataList.remove(i);
                SellingDataOperator.Books.delete(GlobalSetting.dataOpenHelper, deletingBookID);
                BitmapManager.deleteBookCoverCache(deletingBookID);

                FliperBookCase.deleteBookFile(InfoPath.BaseRoot + File.separator + currentCategoryID + File.separator + fileName);

                // The three messages queue in order on the parent handler: show the dialog,
                // rebuild the bookcase, then dismiss.
                parentFliperBookCase.progressHandler.sendEmptyMessage(FliperBookCase.ProgressMessageType.SHOW_PROGRESS_DIALOG.ordinal());
                parentFliperBookCase.progressHandler.sendEmptyMessage(FliperBookCase.ProgressMessageType.INITIAL_BOOK_CASE.ordinal());
                parentFliperBookCase.progressHandler.sendEmptyMessage(FliperBookCase.ProgressMessageType.DISMISS_PROGRESS_DIALOG.ordinal());
            }
        }
    };
	
	/**
	 * Stops a non-offset download and restores the download image and listener, so the next click
	 * starts over.
	 */
	private OnClickListener cancelDownloadBook = new OnClickListener()
	{
		@Override
		public void onClick(View view) 
		{
			BookDetailClickSender sender = (BookDetailClickSender)view.getTag();
			Log.d(DEV, "cancelDownloadBook occur. ID = " + view.getId() + " CategoryID = " + currentCategoryID);

			Log.i(DEV,"672 Is set download image");
			view.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888)));
			view.setOnClickListener(downloadBook);
			downloadThreadPool.stop(sender.FileURL.substring(sender.FileURL.lastIndexOf('/') + 1, sender.FileURL.lastIndexOf('.')));
		}
	};

	/**
	 * Stops an update download and restores the re-download image, so the next click starts the
	 * update again.
	 */
	private OnClickListener cancelUpdateDownloadBook = new OnClickListener() 
	{
		@Override
		public void onClick(View view)
		{
			BookDetailClickSender sender = (BookDetailClickSender)view.getTag();
			Log.d(DEV, "cancelUpdateDownloadBook occur. ID = " + view.getId() + " CategoryID = " + currentCategoryID);
			view.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_redownload.png", Bitmap.Config.ARGB_8888)));
			view.setOnClickListener(notifyUpdateDownloadBook);
			downloadThreadPool.stop(sender.FileURL.substring(sender.FileURL.lastIndexOf('/') + 1, sender.FileURL.lastIndexOf('.')));
		}
	};

	/**
	 * Pauses an offset update. The restored listener resumes it, because the paused task is still
	 * in the pool.
	 */
	private OnClickListener pauseUpdateOffsetDownloadBook = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			BookDetailClickSender sender = (BookDetailClickSender)view.getTag();
			Log.d(DEV, "pauseUpdateOffsetDownloadBook occur. ID = " + view.getId() + " CategoryID = " + currentCategoryID);
			view.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_redownload.png", Bitmap.Config.ARGB_8888)));
			view.setOnClickListener(notifyUpdateOffsetDownloadBook);
			downloadThreadPool.pause(sender.FileURL.substring(sender.FileURL.lastIndexOf('/') + 1, sender.FileURL.lastIndexOf('.')));
		}
	};

	/**
	 * Opens a downloaded book from its cover tap. The cover tag names the folder
	 * BaseRoot/category/tag, and the book ID comes from the category's database records.
	 */
	private OnClickListener openBook = new OnClickListener() 
	{
		@Override
		public void onClick(View view)
		{
			String bookTag = (String) view.getTag();
			// Stays -1 when no record matches; startBook still receives the path.
			int bookID=-1;
			if ((bookTag != null) && !bookTag.equals("")) {
				Log.i(DEV,"bookTag:"+bookTag);
				
				List<SellingBookData> bookList = SellingDataOperator.Books.lookupData(GlobalSetting.dataOpenHelper, currentCategoryID);
				for(int i=0;i<bookList.size();i++){
					// contains is a substring test, so tag "abc" also matches "abcd.zip". The
					// first record in list order wins.
					if(bookList.get(i).getFilePath().contains(bookTag)){
						bookID = bookList.get(i).getBookID();
						break;
					}
				}
				
				String bookPath = InfoPath.BaseRoot + File.separator + currentCategoryID + File.separator + bookTag;
				
				OpenBookOperation.startBook(context,bookPath,bookID,null);
			}
		}
	};

	/**
	 * Asks for confirmation, then marks the book not downloaded, deletes its files and rebuilds
	 * the bookcase on a worker thread.
	 */
	private LinearLayout.OnLongClickListener deleteExistBook = new LinearLayout.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v) 
		{
			// Returning true consumes the long press, so a cover with no tag does nothing and no
			// click follows.
			if ((v.getTag() == null) || v.getTag().toString().equals(""))
            {
			    return true;
            }

			final String fileName = (String)v.getTag();
			// Pool membership is read when the long press happens, before the dialog opens, and is
			// used later by the OK button.
			final boolean isDownloadPool = Config.isEnableOffsetDownload ? downloadThreadPool.isInDownloadPool(fileName) : downloadThreadPool.isInDownloadPool(fileName, true);
			
			AlertDialog.Builder notifyAlertDialog = new AlertDialog.Builder(context);
			notifyAlertDialog.setMessage(Config.StringsDic.containsKey("checkDeleteBook") ? Config.StringsDic.get("checkDeleteBook") : "是否刪除選取書本");
			notifyAlertDialog.setCancelable(false);
			notifyAlertDialog.setPositiveButton(Config.StringsDic.containsKey("okMsg") ? Config.StringsDic.get("okMsg") : "確定", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					Log.d(DEV, "deleteExistBook.PositiveButton occur. FileName = " + fileName);

					// Unlike notifyDeleteBook, this keeps the record in the list and database and
					// only sets it to "N" and saves it.
					int deletingBookID = 0;
					List<SellingBookData> bookDataList = MainActivity.bookDataList;
					for(int i=0; i<bookDataList.size(); i++)
					{
						SellingBookData localBook = bookDataList.get(i);
						String localFileName = localBook.getFilePath().substring(localBook.getFilePath().lastIndexOf('/') + 1, localBook.getFilePath().lastIndexOf('.'));
						if(fileName.equalsIgnoreCase(localFileName))
						{
							deletingBookID = localBook.getBookID();
							localBook.setIsDownloaded("N");
							SellingDataOperator.Books.update(GlobalSetting.dataOpenHelper, localBook);
							break;
						}
					}

					if(deletingBookID != 0)
					{
						// The pool is refreshed only if the book was in it at long-press time.
						if(isDownloadPool)
						{
							downloadThreadPool.refresh();
						}

						// Files are deleted on the UI thread before the worker starts.
						FliperBookCase.deleteBookFile(InfoPath.BaseRoot + File.separator + currentCategoryID + File.separator + fileName);

						// A final copy lets the runnable read the ID.
						final int finalDeletingBookID = deletingBookID;
						// The worker only sends messages to the parent handler. It shows the
						// dialog, waits one second, reloads the cover, asks for a rebuild and
						// always sends the dismiss message, even when the book is gone.
						new Thread(new Runnable() {
							@Override
							public void run() {
								parentFliperBookCase.progressHandler.sendEmptyMessage(FliperBookCase.ProgressMessageType.SHOW_PROGRESS_DIALOG.ordinal());

								try {
									// An interrupt only cuts the wait short; the remaining steps
									// still run.
									Thread.sleep(1000);
								} catch (InterruptedException e) {

								}

								SellingBookData bookData = SellingDataOperator.Books.getBookByBookID(GlobalSetting.dataOpenHelper, finalDeletingBookID);

								if (bookData != null) {
									// The cover is reloaded with true as the last flag before the
									// rebuild is requested.
									BitmapManager.loadCoverBitmap(bookData.getCover(), 240, true);
									parentFliperBookCase.progressHandler.sendEmptyMessage(FliperBookCase.ProgressMessageType.INITIAL_BOOK_CASE.ordinal());
								}

								// Sent whether or not the lookup found the book, so the dialog is
								// always closed.
								parentFliperBookCase.progressHandler.sendEmptyMessage(FliperBookCase.ProgressMessageType.DISMISS_PROGRESS_DIALOG.ordinal());
							}
						}).start();

					}
				}
			});
			// Cancel only logs; nothing is changed.
			notifyAlertDialog.setNegativeButton(Config.StringsDic.containsKey("cancelMsg") ? Config.StringsDic.get("cancelMsg") : "取消", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					Log.d(DEV, "deleteExistBook.NegativeButton occur. FileName = " + fileName);
				}
			});
			notifyAlertDialog.show();
			
			return true;
		}
	};

	/**
	 * Builds the detail area: the book name above its outline, inside an inner scroll view. At
	 * ratio 1 with width 380 and height 270, the scroll view is 360x258 with margins 20, 30, 10,
	 * 20, and the area itself is 370x270.
	 */
	private RelativeLayout getDetailArea(BookCache.BookXmlData bookData, int width, int height)
	{
		RelativeLayout.LayoutParams linearParams;
		int progressBarVerticalMargin = (int) (10 * ratio);

		// Width loses two gaps and any button width, and height loses the bar margin and 2 more:
		// 380 - 20 - 0 = 360 and 270 - 10 - 2 = 258.
		linearParams = new RelativeLayout.LayoutParams(width -imageGapHor*2 - buttonLayoutWidth, height - progressBarVerticalMargin - 2);
		// Margins are left 2 gaps, top 3, right 1, bottom 2, in units of imageGapHor.
		linearParams.setMargins(imageGapHor * 2, imageGapHor * 3, imageGapHor, imageGapHor * 2);

		Log.d(DEV, "CategoryDetailBookCase.getDetailArea -> BookName = " + bookData.BookName);
		// These fields are replaced on every call, so they hold the views of the last book built.
		nameContent = new TextView(context);
		nameContent.setText(bookData.BookName);
		nameContent.setTextColor(Color.BLACK);
		nameContent.setTextSize(20);

		introContent = new TextView(context);
		introContent.setText(bookData.Outline);
		introContent.setTextColor(Color.GRAY);
		introContent.setTextSize(20);

		LinearLayout scrollContent = new LinearLayout(context);
		scrollContent.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams activitySpecParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The gap under the name scales with the device DPI ratio rather than with ratio.
		activitySpecParams.bottomMargin = (int) (12 * CheckDeviceLayout.scaledRatioByDpi());
		scrollContent.addView(nameContent, activitySpecParams);

		RelativeLayout.LayoutParams timeparams;

		timeparams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		scrollContent.addView(introContent, timeparams);

		// Inner scroll view hands scrolling back to the outer scroll view at its edges
		InnerScrollView contentScrollView = new InnerScrollView(context);
		contentScrollView.parentScrollView = outterScrollView;
		contentScrollView.addView(scrollContent);

		RelativeLayout bookDetailLayout = new RelativeLayout(context);
		// The area is one gap narrower than the space given, e.g. 380 - 10 = 370.
		bookDetailLayout.setLayoutParams(new RelativeLayout.LayoutParams(width-imageGapHor, height));
		// getBookLayout replaces this tag with "DetailLayout".
		bookDetailLayout.setTag(bookData.FilePath);

		bookDetailLayout.addView(contentScrollView, linearParams);

		return bookDetailLayout;
	}
	
	/**
	 * Holder stored as each state icon's tag. The listeners cast getTag() to it, so these
	 * listeners must only be attached to state icons.
	 */
	private class BookDetailClickSender
	{
		protected String FileURL;
		protected Handler BookCaseProgressHandler;

		public BookDetailClickSender(String fileURL, Handler bookCaseProgressHandler)
		{
			FileURL = fileURL;
			BookCaseProgressHandler = bookCaseProgressHandler;
		}
	}

	/**
	 * HORIZONTAL when the cover is at least as wide as it is tall.
	 */
	private enum BookCoverOrientation
	{
		HORIZONTAL, VERTICAL
	}
	
	/**
	 * Only ImageDown is assigned in the shown code; it sets buttonLayoutWidth to 0 in the
	 * constructor.
	 */
	private enum ButtonSideMode
	{
		Right, ImageDown
	}
	/**
	 * The field initializer runs before the constructor body, so the ImageDown check there sees
	 * this value.
	 */
	ButtonSideMode buttonSideMode = ButtonSideMode.ImageDown;
	/**
	 * Set from the constructor and handed to every InnerScrollView built in getDetailArea.
	 */
	ScrollView outterScrollView;

	/**
	 * Created during field initialization with no Looper argument, so it binds to the Looper of
	 * the thread that constructs this view. Its messages run on that thread, where tile views are
	 * changed. Messages carry categoryID, position, fileName and, for progress, value in their
	 * data bundle.
	 */
	private Handler bookDetailProgressHandler = new Handler(new Handler.Callback()
	{
		@SuppressWarnings("deprecation")
		@Override
		public boolean handleMessage(Message msg)
		{
			int round = (int) (5*ratio);
			// Missing keys read as 0 or null from the bundle.
			final int CATEGORY_ID = msg.getData().getInt("categoryID");
			int position = msg.getData().getInt("position");
			String bookFileName = msg.getData().getString("fileName");
			Log.d(DEV, "bookDetailProgressHandler.handleMessage categoryID = " + CATEGORY_ID + ", position = " + position + ", what = " + msg.what + ", fileName = " + bookFileName);

			LinearLayout currentRowLayout = null;
			LinearLayout currentBookLayout = null;
			RelativeLayout currentBookDetailLayout = null;
			ImageView currentCheckInfoImageView = null;
			ProgressBar currentProgressBar = null;
			ImageView currentBookImage = null;

			// Messages for another category return false and change nothing, such as downloads
			// started before setCurrentCategoryID changed.
			if (CATEGORY_ID != currentCategoryID)
			{
				Log.d(DEV, "bookDetailProgressHandler.handleMessage error occur -> categoryID illegal.");
				return false;
			}
			else
			{
				// Find the book layout tagged with the file name in any row
				for (int i = 0; i < RowLayout.size() && currentBookLayout == null; i++) {
					// The outer loop also stops once a tile is found. Each row child is cast to
					// LinearLayout, which holds for tiles built by getBookLayout.
					currentRowLayout = RowLayout.get(i);
					for (int j = 0; j < currentRowLayout.getChildCount(); j++) {
						LinearLayout bookLayout = (LinearLayout) currentRowLayout.getChildAt(j);
						// The first tile whose tag equals the file name wins.
						if (bookLayout.getTag().equals(bookFileName)) {
							currentBookLayout = bookLayout;
							break;
						}
					}
				}
				
				if(currentBookLayout == null)
				{
					Log.d(DEV, "bookDetailProgressHandler.handleMessage error occur -> bookCoverLayout is null.");
					return false;
				}
				
				// Each tile has two RelativeLayout children: the cover area, tagged with the file
				// name, and the detail area, tagged "DetailLayout".
				for (int i = 0; i < currentBookLayout.getChildCount(); i++)
				{
					RelativeLayout currentLayout = (RelativeLayout) currentBookLayout.getChildAt(i);
					if (currentLayout.getTag().equals(bookFileName)) 
					{
						currentBookDetailLayout = currentLayout;
						break;
					}
				}

				if (currentBookDetailLayout == null)
				{
					Log.d(DEV, "bookDetailProgressHandler.handleMessage error occur -> eBookLayout is null.");
					return false;
				}

				// The state icon is the ImageView whose id equals the message's position.
				for (int i = 0; i < currentBookDetailLayout.getChildCount(); i++)
				{
					View currentView = currentBookDetailLayout.getChildAt(i);
					if ((currentView instanceof ImageView) && ((ImageView) currentView).getId() == position)
					{
						currentCheckInfoImageView = (ImageView) currentView;
						break;
					}
				}

				// The bar is found by its file-name tag.
				for (int i = 0; i < currentBookDetailLayout.getChildCount(); i++)
				{
					View currentView = currentBookDetailLayout.getChildAt(i);
					if ((currentView instanceof ProgressBar) && ((ProgressBar) currentView).getTag().equals(bookFileName))
					{
						currentProgressBar = (ProgressBar) currentView;
						break;
					}
				}

				// The cover is the ImageView tagged with the file name. The state icon's tag is a
				// BookDetailClickSender, not this string, so it is skipped.
				for (int i = 0; i < currentBookDetailLayout.getChildCount(); i++)
				{
					View currentView = currentBookDetailLayout.getChildAt(i);
					if ((currentView instanceof ImageView) && ((ImageView) currentView).getTag().equals(bookFileName))
					{
						currentBookImage = (ImageView) currentView;
						break;
					}
				}
				
				// If any of the three views is missing, the message is left unhandled and no view
				// changes.
				if (currentCheckInfoImageView == null || currentProgressBar == null || currentBookImage == null)
				{
					Log.d(DEV, "bookCaseProgressHandler.handleMessage error occur -> stateIcon" + (currentCheckInfoImageView == null ? null : true) + " progressBar " + (currentProgressBar == null ? null : true) + " bookCoverView " + (currentBookImage == null ? null : true));
					return false;
				}
				else
				{
					// Enum ordinals are distinct, so only the one branch that names msg.what runs.
					// Each combined branch covers a pair of types.
					if (msg.what == ThreadMessageType.DOWNLOAD_STARTING.ordinal())
					{
						Log.d(DEV, "bookDetailProgressHandler.handleMessage -> DOWNLOAD_STARTING.");
						currentProgressBar.setProgress(0);
						currentProgressBar.setVisibility(View.VISIBLE);
						currentCheckInfoImageView.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888)));
						currentCheckInfoImageView.setOnClickListener(cancelDownloadBook);
					}

					if (msg.what == ThreadMessageType.OFFSET_DOWNLOAD_STARTING.ordinal())
					{
						Log.d(DEV, "bookCaseProgressHandler.handleMessage -> OFFSET_DOWNLOAD_STARTING.");
						currentProgressBar.setProgress(0);
						currentProgressBar.setVisibility(View.VISIBLE);
						currentCheckInfoImageView.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888)));
						currentCheckInfoImageView.setOnClickListener(pauseOffsetDownloadBook);
					}

					if (msg.what == ThreadMessageType.UPDATE_DOWNLOAD_STARTING.ordinal())
					{
						Log.d(DEV, "bookDetailProgressHandler.handleMessage -> UPDATE_DOWNLOAD_STARTING.");
						currentProgressBar.setProgress(0);
						currentProgressBar.setVisibility(View.VISIBLE);
						currentCheckInfoImageView.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888)));
						currentCheckInfoImageView.setOnClickListener(cancelUpdateDownloadBook);
					}

					// Unlike the other starting types, this one changes the image but leaves the
					// listener that the click already set.
					if (msg.what == ThreadMessageType.UPDATE_OFFSET_DOWNLOAD_STARTING.ordinal())
					{
						Log.d(DEV, "bookCaseProgressHandler.handleMessage -> UPDATE_OFFSET_DOWNLOAD_STARTING.");
						currentProgressBar.setProgress(0);
						currentProgressBar.setVisibility(View.VISIBLE);
						currentCheckInfoImageView.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888)));
					}

					// The bar hides, but the cover listeners wait for the unzip or end message.
					if (msg.what == ThreadMessageType.DOWNLOAD_COMPLETE.ordinal())
					{
						Log.d(DEV, "bookDetailProgressHandler.handleMessage -> DOWNLOAD_COMPLETE.");
						currentProgressBar.setProgress(0);
						currentProgressBar.setVisibility(View.GONE);
					}

					if (msg.what == ThreadMessageType.UPDATE_DOWNLOAD_COMPLETE.ordinal())
					{
						Log.d(DEV, "bookDetailProgressHandler.handleMessage -> UPDATE_DOWNLOAD_COMPLETE.");
						currentProgressBar.setProgress(0);
						currentProgressBar.setVisibility(View.GONE);
					}

					// The state icon hides while unpacking, and the bar restarts at 0 for unzip
					// progress.
					if (msg.what == ThreadMessageType.UNZIP_STARTING.ordinal())
					{
						Log.d(DEV, "bookDetailProgressHandler.handleMessage -> UNZIP_STARTING.");
						currentProgressBar.setProgress(0);
						currentProgressBar.setVisibility(View.VISIBLE);
						currentCheckInfoImageView.setVisibility(View.GONE);
					}

					if (msg.what == ThreadMessageType.UPDATE_UNZIP_STARTING.ordinal())
					{
						Log.d(DEV, "bookDetailProgressHandler.handleMessage -> UPDATE_UNZIP_STARTING.");
						currentProgressBar.setProgress(0);
						currentProgressBar.setVisibility(View.VISIBLE);
						currentCheckInfoImageView.setVisibility(View.GONE);
					}

					// After unpacking, a tap on the cover opens the book and a long press deletes
					// it.
					if (msg.what == ThreadMessageType.UNZIP_COMPLETE.ordinal())
					{
						Log.d(DEV, "bookDetailProgressHandler.handleMessage -> UNZIP_COMPLETE.");
						currentProgressBar.setProgress(0);
						currentProgressBar.setVisibility(View.GONE);

						currentBookImage.setOnClickListener(openBook);
						currentBookImage.setOnLongClickListener(deleteExistBook);
						Log.d(DEV, "Thread pool size = " + downloadThreadPool.getSize());
					}

					// Enables the cover and hides the icon but leaves the bar as it is.
					if (msg.what == ThreadMessageType.DOWNLOAD_END.ordinal())
					{
						Log.d(DEV, "bookDetailProgressHandler.handleMessage -> DOWNLOAD_END.");
						currentCheckInfoImageView.setVisibility(View.GONE);
						currentBookImage.setOnClickListener(openBook);
						currentBookImage.setOnLongClickListener(deleteExistBook);
						Log.d(DEV, "Thread pool size = " + downloadThreadPool.getSize());
					}

					if (msg.what == ThreadMessageType.UPDATE_UNZIP_COMPLETE.ordinal())
					{
						Log.d(DEV, "bookDetailProgressHandler.handleMessage -> UPDATE_UNZIP_COMPLETE.");
						currentProgressBar.setProgress(0);
						currentProgressBar.setVisibility(View.GONE);
						currentBookImage.setOnClickListener(openBook);
						currentBookImage.setOnLongClickListener(deleteExistBook);
					}

					// A green clip drawable is rebuilt for every progress message, and the bar is
					// set to the value, 0 to 100.
					if (msg.what == ThreadMessageType.SET_DOWNLOAD_PROGRESS.ordinal())
					{
						Log.d(DEV, "bookDetailProgressHandler.handleMessage -> SET_DOWNLOAD_PROGRESS, value = " + msg.getData().getInt("value") + ".");
						ShapeDrawable progressShape = new ShapeDrawable(new RoundRectShape(new float[] { round, round, round, round, round, round, round, round }, null, null));
						progressShape.getPaint().setColor(Color.GREEN);

						currentProgressBar.setProgressDrawable(new ClipDrawable(progressShape, Gravity.LEFT, ClipDrawable.HORIZONTAL));
						currentProgressBar.setProgress(msg.getData().getInt("value"));
						currentProgressBar.setVisibility(View.VISIBLE);
					}

					// Unpacking progress uses yellow, so it can be told apart from download
					// progress.
					if (msg.what == ThreadMessageType.SET_UNZIP_PROGRESS.ordinal())
					{
						Log.d(DEV, "bookDetailProgressHandler.handleMessage -> SET_UNZIP_PROGRESS, value = " + msg.getData().getInt("value") + ".");
						ShapeDrawable progressShape = new ShapeDrawable(new RoundRectShape(new float[] { round, round, round, round, round, round, round, round }, null, null));
						progressShape.getPaint().setColor(Color.YELLOW);

						currentProgressBar.setProgressDrawable(new ClipDrawable(progressShape, Gravity.LEFT, ClipDrawable.HORIZONTAL));
						currentProgressBar.setProgress(msg.getData().getInt("value"));
						currentProgressBar.setVisibility(View.VISIBLE);
					}

					// A failed or interrupted fresh download resets the bar and brings back the
					// download image and listener.
					if (msg.what == ThreadMessageType.DOWNLOAD_INTERRUPTED.ordinal()
							|| msg.what == ThreadMessageType.DOWNLOAD_EXCEPTION.ordinal())
					{
						if (msg.what == ThreadMessageType.DOWNLOAD_INTERRUPTED.ordinal())
						{
							Log.d(DEV, "bookDetailProgressHandler.handleMessage -> DOWNLOAD_INTERRUPTED.");
						}

						if (msg.what == ThreadMessageType.DOWNLOAD_EXCEPTION.ordinal())
						{
							Log.d(DEV, "bookDetailProgressHandler.handleMessage -> DOWNLOAD_EXCEPTION.");
						}

						currentProgressBar.setProgress(0);
						currentProgressBar.setVisibility(View.GONE);

						Log.i(DEV,"1016 Is set download image");
						currentCheckInfoImageView.setVisibility(View.VISIBLE);
						currentCheckInfoImageView.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888)));
						currentCheckInfoImageView.setOnClickListener(downloadBook);
					}

					// A failed update download goes back to the re-download image with the
					// non-offset update listener.
					if (msg.what == ThreadMessageType.UPDATE_DOWNLOAD_INTERRUPTED.ordinal()
							|| msg.what == ThreadMessageType.UPDATE_DOWNLOAD_EXCEPTION.ordinal())
					{
						if (msg.what == ThreadMessageType.UPDATE_DOWNLOAD_INTERRUPTED.ordinal())
						{
							Log.d(DEV, "bookDetailProgressHandler.handleMessage -> UPDATE_DOWNLOAD_INTERRUPTED.");
						}

						if (msg.what == ThreadMessageType.UPDATE_DOWNLOAD_EXCEPTION.ordinal())
						{
							Log.d(DEV, "bookDetailProgressHandler.handleMessage -> UPDATE_DOWNLOAD_EXCEPTION.");
						}

						currentProgressBar.setProgress(0);
						currentProgressBar.setVisibility(View.GONE);
						currentCheckInfoImageView.setVisibility(View.VISIBLE);
						currentCheckInfoImageView.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_redownload.png", Bitmap.Config.ARGB_8888)));
						currentCheckInfoImageView.setOnClickListener(notifyUpdateDownloadBook);
					}

					// An interrupted unpack offers a fresh download.
					if (msg.what == ThreadMessageType.UNZIP_INTERRUPTED.ordinal())
					{
						Log.d(DEV, "bookDetailProgressHandler.handleMessage -> UNZIP_INTERRUPTED.");
						currentProgressBar.setProgress(0);
						currentProgressBar.setVisibility(View.GONE);
						
						Log.i(DEV,"1044 Is set download image");
						currentCheckInfoImageView.setVisibility(View.VISIBLE);
						currentCheckInfoImageView.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888)));
						currentCheckInfoImageView.setOnClickListener(downloadBook);
					}

					// An interrupted update unpack offers the update again.
					if (msg.what == ThreadMessageType.UPDATE_UNZIP_INTERRUPTED.ordinal())
					{
						Log.d(DEV, "bookDetailProgressHandler.handleMessage -> UPDATE_UNZIP_INTERRUPTED.");
						currentProgressBar.setProgress(0);
						currentProgressBar.setVisibility(View.GONE);
						currentCheckInfoImageView.setVisibility(View.VISIBLE);
						currentCheckInfoImageView.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_redownload.png", Bitmap.Config.ARGB_8888)));
						currentCheckInfoImageView.setOnClickListener(notifyUpdateDownloadBook);
					}

					// A paused or failed offset download keeps the bar visible at its last
					// progress and shows the download image with the resume listener.
					if (msg.what == ThreadMessageType.OFFSET_DOWNLOAD_PAUSE.ordinal()
							|| msg.what == ThreadMessageType.OFFSET_DOWNLOAD_EXCEPTION.ordinal())
					{
						if (msg.what == ThreadMessageType.OFFSET_DOWNLOAD_PAUSE.ordinal())
						{
							Log.d(DEV, "bookDetailProgressHandler.handleMessage -> OFFSET_DOWNLOAD_PAUSE.");
						}

						if (msg.what == ThreadMessageType.OFFSET_DOWNLOAD_EXCEPTION.ordinal())
						{
							Log.d(DEV, "bookDetailProgressHandler.handleMessage -> OFFSET_DOWNLOAD_EXCEPTION.");
						}

                        // Progress is not reset, so the bar keeps showing how far the download
                        // got.
                        currentProgressBar.setVisibility(View.VISIBLE);

						Log.i(DEV,"1071 Is set download image");
						currentCheckInfoImageView.setVisibility(View.VISIBLE);
						currentCheckInfoImageView.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888)));
						currentCheckInfoImageView.setOnClickListener(resumeOffsetDownloadBook);
					}

					// Hides the bar; the cover listeners are set by later unzip or end messages.
					if (msg.what == ThreadMessageType.OFFSET_DOWNLOAD_COMPLETE.ordinal())
					{
						Log.d(DEV, "bookDetailProgressHandler.handleMessage -> OFFSET_DOWNLOAD_COMPLETE.");
						currentProgressBar.setProgress(0);
						currentProgressBar.setVisibility(View.GONE);
					}

					if (msg.what == ThreadMessageType.UPDATE_OFFSET_DOWNLOAD_COMPLETE.ordinal())
					{
						Log.d(DEV, "bookDetailProgressHandler.handleMessage -> UPDATE_OFFSET_DOWNLOAD_COMPLETE.");
						currentProgressBar.setProgress(0);
						currentProgressBar.setVisibility(View.GONE);
					}

					// Back to the running state: the bar is shown and the next click pauses.
					if (msg.what == ThreadMessageType.OFFSET_DOWNLOAD_RESUME.ordinal())
					{
						Log.d(DEV, "bookDetailProgressHandler.handleMessage -> OFFSET_DOWNLOAD_RESUME.");
						currentProgressBar.setVisibility(View.VISIBLE);
						currentCheckInfoImageView.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888)));
						currentCheckInfoImageView.setOnClickListener(pauseOffsetDownloadBook);
					}

					// A paused or failed offset update shows the re-download image. Its listener
					// resumes the task when it is still in the pool, or starts it again.
					if (msg.what == ThreadMessageType.UPDATE_OFFSET_DOWNLOAD_PAUSE.ordinal()
                            || msg.what == ThreadMessageType.UPDATE_OFFSET_DOWNLOAD_EXCEPTION.ordinal())
					{
                        if(msg.what == ThreadMessageType.UPDATE_OFFSET_DOWNLOAD_PAUSE.ordinal())
                        {
						    Log.d(DEV, "bookDetailProgressHandler.handleMessage -> UPDATE_OFFSET_DOWNLOAD_PAUSE.");
                        }

                        if(msg.what == ThreadMessageType.UPDATE_OFFSET_DOWNLOAD_EXCEPTION.ordinal())
                        {
                            Log.d(DEV, "bookDetailProgressHandler.handleMessage -> UPDATE_OFFSET_DOWNLOAD_EXCEPTION.");
                        }

                        currentProgressBar.setVisibility(View.VISIBLE);
						currentCheckInfoImageView.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_redownload.png", Bitmap.Config.ARGB_8888)));
						currentCheckInfoImageView.setOnClickListener(notifyUpdateOffsetDownloadBook);
					}

					// Any message that got past the lookups returns true, even if no branch
					// matched its type.
					return true;
				}
			}
		}
	});
	
	/**
	 * Returns the single handler that appendBook also returns, for registering with the download
	 * pool.
	 */
	public Handler getBookDetailProgressHandler()
	{
		return bookDetailProgressHandler;
	}
}
