/*
 * Draws one shelf row of a bookcase and fills it with book cells. Each cell holds a cover, an
 * optional file-type badge, a title, a state icon and a progress bar. createVirtualLink uses the
 * local file, the shared DownloadThreadPool and the server flags to choose each cell's icon and
 * click listener. The listeners start, pause, resume, stop or delete downloads, and each swaps
 * itself for its counterpart so one icon works as a toggle. The pool reports back through
 * bookCaseProgressHandler, which finds the cell by its position and updates it; deletions rebuild
 * the whole bookcase through the parent FliperBookCase.
 */
package jalsanor.hamastars.ebook.B2B.BookcaseView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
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
import jalsanor.hamastars.ebook.utility.ExternalStorage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * Expected call order: construct, call initial before the layer is drawn or filled, set the
 * category ID and the parent FliperBookCase, then call createVirtualLink once per book from left
 * to right. CleanBook empties the row and restarts slot numbering. initial installs layoutParams
 * as this view's own params, so setPosition edits the live object in place.
 */
public class BookCaseLayer extends RelativeLayout {

	Context context;
	private RelativeLayout.LayoutParams layoutParams;

	/**
	 * Static, so every layer shares one pool reference; each constructor overwrites it with
	 * MainActivity's current pool.
	 */
	static private DownloadThreadPool downloadThreadPool;

	private String DEV = "Selling BookCaseLayer";
	int width, height;
	/**
	 * Number of equal-width slots the shelf's inner width is split into; getLayoutParam divides by
	 * it, so it must be above zero before any book is placed.
	 */
	private int max;
	/**
	 * Slot index of the most recently placed book; -1 means the row is empty, so the first
	 * createVirtualLink puts its book in slot 0.
	 */
	private int count = -1;

	/**
	 * Alias of this, used inside the anonymous Handler callback, where this refers to the callback
	 * object.
	 */
	private RelativeLayout thisCaseLayer;
	/**
	 * Shelf background pieces: two fixed-width ends and a stretched middle. LayerLeft and
	 * LayerRight exist only when initial ran with isVideo false.
	 */
	private Drawable LayerLeft, LayerCenter, LayerRight;

	/**
	 * Default only; initial replaces it with the pixel width of the shelf's left-end image before
	 * any bounds are computed.
	 */
	int layerSideWidth = 35;
	/**
	 * Scale factor applied to every hard-coded pixel size in this class (shelf ends, icon,
	 * progress bar, corner radius).
	 */
	private double ratio;

	/**
	 * Cover size is read from FliperBookCase's shared cache when the instance is created, so that
	 * cache must be ready before any layer is constructed.
	 */
	int linkWidth = FliperBookCase.bookCache.bookWidth;
	int linkHeight = FliperBookCase.bookCache.bookHeight;
	/**
	 * Selects the single full-size video-zone background and places titles below covers rather
	 * than over them.
	 */
	private boolean isVideo;

	/**
	 * Needed by the two delete flows, which post rebuild messages to its progressHandler; it must
	 * be set before a delete can run.
	 */
	private FliperBookCase parentFliperBookCase;

	/**
	 * Changing the slot count only affects books placed afterwards, because getLayoutParam reads
	 * max each time a cell is created.
	 */
	public void setMax(int max) {
		this.max = max;
	}

	private int currentCategoryID;

	/**
	 * The boolean argument is not read here. Field initializers, including linkWidth, linkHeight
	 * and bookCaseProgressHandler, run before this body.
	 */
	public BookCaseLayer(Context context, boolean isFubon) {
		super(context);
		this.context = context;
		currentCategoryID = 0;
		thisCaseLayer = this;
		// Assigning to the static field through this still updates the one shared reference.
		this.downloadThreadPool = MainActivity.downloadThreadPool;
			Log.d(DEV, "linkWidth = " + linkWidth + "  linkHeight = " + linkHeight);

	}

	/**
	 * Sets size and scale, installs the layer's own layout params and builds the background
	 * drawables with bounds fixed to width by height; resizing later requires reSize.
	 */
	public void initial(int width, int height, int max, double ratio,
			boolean isVideo) {
		this.ratio = ratio;
		this.max = max;
		this.width = width;
		this.height = height;
		layoutParams = new RelativeLayout.LayoutParams(this.width, this.height);
		this.isVideo = isVideo;
		this.setLayoutParams(layoutParams);
		// The end image is decoded once only to read its width, then recycled; the drawables below
		// decode their own copies.
		Bitmap bmp = LoadAssetsImage.loadBitmap("selling_04.png",
				Bitmap.Config.RGB_565);
		layerSideWidth = bmp.getWidth();
		bmp.recycle();

		if (isVideo == false) {
			Log.i(DEV, "is No Video");
			LayerLeft = new BitmapDrawable(LoadAssetsImage.loadBitmap(
					"selling_04.png", Bitmap.Config.RGB_565));
			// Each end is layerSideWidth*ratio wide. For example, with width 800, an end image 35
			// px wide and ratio 1.5, the ends span 0..52 and 748..800 and the middle spans
			// 52..748.
			LayerLeft.setBounds(0, 0, (int) (layerSideWidth * this.ratio),
					this.height);

			LayerCenter = new BitmapDrawable(LoadAssetsImage.loadBitmap(
					"selling_05.png", Bitmap.Config.RGB_565));
			LayerCenter.setBounds(
					(int) (layerSideWidth * this.ratio),
					0,
					this.width - (int) (layerSideWidth * this.ratio),
					this.height);

			LayerRight = new BitmapDrawable(LoadAssetsImage.loadBitmap(
					"selling_06.png", Bitmap.Config.RGB_565));
			LayerRight.setBounds(this.width
					- (int) (layerSideWidth * this.ratio), 0, this.width,
					this.height);
		}else{

			Log.i(DEV, "is Video");

			// Video rows use one background stretched over the whole layer and leave LayerLeft and
			// LayerRight null.
			LayerCenter = new BitmapDrawable(LoadAssetsImage.loadBitmap(
					"videoZoneCellBg.png", Bitmap.Config.RGB_565));
			LayerCenter.setBounds(
					0,
					0,
					this.width,
					this.height);
		}
	}

	public void setCurrentCategoryID(int categoryID) {
		currentCategoryID = categoryID;
	}

	public void setFliperBookCase(FliperBookCase fliperBookCase) {
		parentFliperBookCase = fliperBookCase;
	}

	/**
	 * Replaces the stored layoutParams that getLayoutParam and setPosition read, and re-bounds the
	 * three shelf pieces to w by h. It dereferences LayerLeft and LayerRight, so it applies only
	 * to a non-video shelf.
	 */
	public void reSize(int w, int h) {
		layoutParams = new RelativeLayout.LayoutParams(w, h);

		LayerLeft.setBounds(0, 0, (int) (layerSideWidth * ratio), h);

		LayerCenter.setBounds((int) (layerSideWidth * ratio), 0,
				w - (int) (layerSideWidth * ratio), h);

		LayerRight.setBounds(w - (int) (layerSideWidth * ratio), 0, w, h);

	}

	/**
	 * Computes the margins that place the current book (slot count) inside the row: centred in its
	 * slot horizontally, with its bottom edge on a line at a fixed fraction of the row height.
	 */
	private LayoutParams getLayoutParam(BookCoverOrientation bookOrientation) {

		// Inner width excluding both shelf ends, split into max slots. For example, width 1000,
		// end width 35, ratio 1 and max 5 give (1000 - 70) / 5 = 186.
		int gridwidth = ((layoutParams.width - (int) (layerSideWidth * 2 * ratio)) / max);
		RelativeLayout.LayoutParams layout;

		if (bookOrientation == BookCoverOrientation.VERTICAL) {
			layout = new RelativeLayout.LayoutParams(linkWidth, linkHeight);
			// Slot centre minus half the cover width, shifted past the left end. With gridwidth
			// 186, linkWidth 120 and end 35: slot 0 gives 93 - 60 + 35 = 68, and slot 1 gives 68 +
			// 186 = 254.
			layout.leftMargin = gridwidth / 2 - linkWidth / 2
					+ (int) (layerSideWidth * ratio) + count * gridwidth;

			// topMargin plus cover height equals the same fraction of the row height, so all
			// covers share a bottom line. For example, a height of 480 puts that line at 430.
			layout.topMargin = (int) (layoutParams.height * 0.8958333333333334)
					- linkHeight;
		} else {
			// A landscape cover uses the same two dimensions swapped, so the width and height
			// roles are exchanged in both margins.
			layout = new RelativeLayout.LayoutParams(linkHeight, linkWidth);
			layout.leftMargin = gridwidth / 2 - linkHeight / 2
					+ (int) (layerSideWidth * ratio) + count * gridwidth;

			layout.topMargin = (int) (layoutParams.height * 0.8958333333333334)
					- linkWidth;
		}
		return layout;
	}

	/**
	 * Moves the whole row within its parent by editing the stored params; requestLayout makes the
	 * new margins take effect.
	 */
	public void setPosition(int x, int y) {
		layoutParams.topMargin = y; // 設定該view的Y座標
		layoutParams.leftMargin = x; // 設定該view的X座標
		this.requestLayout();
	}

	/**
	 * Resets the slot counter first, so the next createVirtualLink starts again at slot 0.
	 */
	public void CleanBook() {

		count = -1;
		// Tries to drop each direct child's bitmap; any child that throws during the cast or the
		// call is skipped silently before all children are removed.
		for (int i = 0; i < this.getChildCount(); i++) {
			try {
				((ImageView) this.getChildAt(i)).setImageBitmap(null);
			} catch (Exception e) {

			}
		}
		this.removeAllViews();
	}

	/**
	 * Paints the shelf pieces first, so the book cells drawn by super.dispatchDraw appear on top
	 * of the background.
	 */
	@Override
	public void dispatchDraw(Canvas canvas) {
		if (isVideo == false) {
			LayerLeft.draw(canvas);
			LayerCenter.draw(canvas);
			LayerRight.draw(canvas);
		} else {
			LayerCenter.draw(canvas);
		}

		super.dispatchDraw(canvas);
	}

	/**
	 * Builds one book cell in the next free slot and adds it to the row. The bookCover tag holds
	 * the bare file name, read later by openBook and deleteExistBook. The stateImage id, the
	 * progressBar tag and the cell tag all hold bookData.Position, which bookCaseProgressHandler
	 * uses to find them.
	 */
	public void createVirtualLink(BookCache.BookXmlData bookData, boolean bookLongClickable,
			String fileURL, boolean isTablet, Handler bookDetailProgressHandler) {

		// This row is what the state icon's click listeners later read for the URL and file size.
		SellingBookData book = SellingDataOperator.Books.getBookByBookFilePath(
				GlobalSetting.dataOpenHelper, fileURL);

		// The name is the text between the last '/' and the last '.', so the URL must have a dot
		// after its final slash. For example, "…/books/12_abc.apa" gives "12_abc". This name keys
		// the download pool and the local folder.
		String bookFileName = fileURL.substring(fileURL.lastIndexOf('/') + 1,
				fileURL.lastIndexOf('.'));

		// Cover at 240 px, with false as the third argument; null falls through to the fallback
		// images chosen by extension below.
		Bitmap CoverImage = jalsanor.hamastars.ebook.B2B.BitmapManager.loadCoverBitmap(bookData.Cover, 240, false);
		Log.i(DEV, "Create Cover");
		if (CoverImage == null) {
			Log.i(DEV, "Is No Cover and FilePath:" + bookData.FilePath);
			// Suffix checks are case-sensitive, so ".PDF" misses these branches and gets the plain
			// grey placeholder.
			if (fileURL.endsWith("pdf")) {
				CoverImage = LoadAssetsImage
						.loadBitmap("titlepage_pdf.png");
			} else if (fileURL.endsWith("ppt") || fileURL.endsWith("pptx")) {
				CoverImage = LoadAssetsImage
						.loadBitmap("titlepage_ppt.png");
			} else if (fileURL.endsWith("doc") || fileURL.endsWith("docx")) {
				CoverImage = LoadAssetsImage
						.loadBitmap("titlepage_word.png");
			} else if (fileURL.endsWith("xls") || fileURL.endsWith("xlsx")) {
				CoverImage = LoadAssetsImage
						.loadBitmap("titlepage_xls.png");
			} else if (fileURL.endsWith("mp4") || fileURL.endsWith("wmv")
					|| fileURL.endsWith("mpeg") || fileURL.endsWith("3gpp")) {
				CoverImage = LoadAssetsImage
						.loadBitmap("titlepage_video.png");
			} else {
				// Placeholder is 240x120, wider than tall, so it always yields the HORIZONTAL
				// orientation.
				CoverImage = Bitmap.createBitmap(240, 120, Bitmap.Config.ARGB_8888);
				CoverImage.eraseColor(Color.GRAY);
			}
		}

		BookCoverOrientation bookOrientation;
		// A square cover counts as HORIZONTAL because of the >= test.
		if (CoverImage.getWidth() >= CoverImage.getHeight()) {
			bookOrientation = BookCoverOrientation.HORIZONTAL;
		} else {
			bookOrientation = BookCoverOrientation.VERTICAL;
		}

		// Incremented before getLayoutParam reads it, so this book takes the slot after the
		// previous one.
		count++;

		ImageView bookCover = new ImageView(context);
		bookCover.setTag(bookFileName);
		bookCover.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The cover bitmap is the view's background rather than its image, so it stretches to the
		// view bounds and ignores the FIT_CENTER scale type.
		bookCover.setBackgroundDrawable(new BitmapDrawable(CoverImage));

		if (bookOrientation == BookCoverOrientation.VERTICAL) {
			bookCover.setLayoutParams(new LayoutParams(linkWidth, linkHeight));
		} else {
			bookCover.setLayoutParams(new LayoutParams(linkHeight, linkWidth));
		}

		// addIDIcon===
		Bitmap smallIcon = null;
		// The badge depends on the extension returned by ImportingBookOperation; the cover
		// fallback above tests raw suffixes instead, so the two can disagree.
		String extension = ImportingBookOperation.getExtension(fileURL);
		if (extension.equals("apa") || extension.equals("aph")
				|| extension.equals("ipa") || extension.equals("iph")
				|| extension.equals("aio")) {// book

			smallIcon = LoadAssetsImage.loadBitmap("B2B"
					+ File.separator + "fileTypeIcon" + File.separator
					+ "ebook.png");

		} else if (extension.equals("xls") || extension.equals("xlsx")) {// excel

			smallIcon = LoadAssetsImage.loadBitmap("B2B"
					+ File.separator + "fileTypeIcon" + File.separator
					+ "excel.png");

		} else if (extension.equals("doc") || extension.equals("docx")) {// word

			smallIcon = LoadAssetsImage.loadBitmap("B2B"
					+ File.separator + "fileTypeIcon" + File.separator
					+ "word.png");

		} else if (extension.equals("ppt") || extension.equals("pptx"))// ppt
		{

			smallIcon = LoadAssetsImage.loadBitmap("B2B"
					+ File.separator + "fileTypeIcon" + File.separator
					+ "ppt.png");

		} else {

			// Images and videos are tested through FileOperation before the pdf check; a file
			// matching none of these gets no badge and no badge layout.
			if (FileOperation.isImage(fileURL)) {// pic

				smallIcon = LoadAssetsImage.loadBitmap("B2B"
						+ File.separator + "fileTypeIcon" + File.separator
						+ "img.png");

			} else if (FileOperation.isVideo(fileURL)) {

				smallIcon = LoadAssetsImage.loadBitmap("B2B"
						+ File.separator + "fileTypeIcon" + File.separator
						+ "movie.png");

			} else if (extension.equals("pdf")) {

				smallIcon = LoadAssetsImage.loadBitmap("B2B"
						+ File.separator + "fileTypeIcon" + File.separator
						+ "pdf.png");
			}
		}

		// Stays null when no badge icon was found, which skips adding the badge to the cell.
		RelativeLayout isBookImage = null;
		if (smallIcon != null) {
			isBookImage = new RelativeLayout(context);
			isBookImage.setBackground(new BitmapDrawable(null, smallIcon));
		}

		// download state icon
		RelativeLayout.LayoutParams stateImageLP = new RelativeLayout.LayoutParams(
				(int) (68 * ratio), (int) (68 * ratio));
		// Square icon of 68*ratio, centred horizontally because 34*ratio is half its side. For
		// example, ratio 1 and linkWidth 120 give leftMargin 60 - 34 = 26.
		if (bookOrientation == BookCoverOrientation.VERTICAL) {
			stateImageLP.topMargin = (int) (59 * ratio);
			stateImageLP.leftMargin = linkWidth / 2 - (int) (34 * ratio);
		} else {
			stateImageLP.topMargin = (int) (13 * ratio);
			stateImageLP.leftMargin = linkHeight / 2 - (int) (34 * ratio);
		}

		ImageView stateImage = new ImageView(context);
		// The tag carries the database row and the detail-page handler to every state-icon
		// listener; the id lets bookCaseProgressHandler find this icon by position.
		stateImage
				.setTag(new BookCaseClickSender(book, bookDetailProgressHandler));
		stateImage.setId(bookData.Position);
		stateImage.setLayoutParams(stateImageLP);

		RelativeLayout.LayoutParams progressBarLp;
		// Bar is inset 8*ratio on each side (width minus 16*ratio) and sits with its 10*ratio
		// height ending 12*ratio above the cover bottom.
		if (bookOrientation == BookCoverOrientation.VERTICAL) {
			progressBarLp = new RelativeLayout.LayoutParams(linkWidth
					- (int) (16 * ratio), (int) (10 * ratio));
			progressBarLp.topMargin = linkHeight - (int) (22 * ratio);
			progressBarLp.leftMargin = (int) (8 * ratio);
		} else {
			progressBarLp = new RelativeLayout.LayoutParams(linkHeight
					- (int) (16 * ratio), (int) (10 * ratio));
			progressBarLp.topMargin = linkWidth - (int) (22 * ratio);
			progressBarLp.leftMargin = (int) (8 * ratio);
		}

		// RoundRectShape needs eight radii, an x and a y for each of the four corners, all set to
		// 5*ratio here.
		int round = (int) (5 * ratio);
		ShapeDrawable mDrawable = new ShapeDrawable(
				new RoundRectShape(new float[] { round, round, round, round,
						round, round, round, round }, null, null));
		mDrawable.getPaint().setColor(Color.DKGRAY);

		// Horizontal style with max 100, so SET_*_PROGRESS values are treated as percentages.
		ProgressBar progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		progressBar.setLayoutParams(progressBarLp);
		progressBar.setBackgroundDrawable(mDrawable);
		// Integer tag compared with equals(position) in bookCaseProgressHandler, which works
		// because both sides are boxed Integers.
		progressBar.setTag(bookData.Position);
		progressBar.setMax(100);

		// add BookName=================================================
		TextView BookName = new TextView(context);
		BookName.setText(bookData.BookName);
		if (bookOrientation == BookCoverOrientation.VERTICAL)
			BookName.setWidth(linkWidth);
		else
			BookName.setWidth(linkHeight);
		// Semi-transparent black behind white text keeps the title readable where it overlaps the
		// cover.
		BookName.setBackgroundColor(0xA0000000);
		BookName.setTextSize(isTablet == true ? 18.0f : 13.5f);
		BookName.setEllipsize(TextUtils.TruncateAt.END);
		BookName.setTextColor(Color.WHITE);
		BookName.setGravity(Gravity.CENTER);

		// end=================================================

		// 增加一個layout====================================================

		RelativeLayout eBookLayout = new RelativeLayout(context);
		// Slot margins come from getLayoutParam, which reads the count just incremented.
		eBookLayout.setLayoutParams(getLayoutParam(bookOrientation));
		eBookLayout.setTag(bookData.Position);
		eBookLayout.addView(bookCover);

		if (isBookImage != null) {
			// Badge width is the shorter cover side divided by 2.5, with height in a 170:203
			// proportion to that width. For a shorter side of 120: width 48 and height 48 / 203 *
			// 170 ≈ 40.
			LayoutParams isBookImageLP = new LayoutParams(
					(int) (((float) Math.min(linkWidth, linkHeight)) / 2.5),
					(int) (((float) Math.min(linkWidth, linkHeight))
							/ 2.5 / 203 * 170));
			isBookImageLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			isBookImageLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			eBookLayout.addView(isBookImage, isBookImageLP);
		}
		eBookLayout.addView(stateImage);
		eBookLayout.addView(progressBar);

		
		// Video titles go below the cover: the title is measured unconstrained, then the cell is
		// moved up and made taller by that height. The cover keeps its place and the
		// bottom-aligned title fills the added strip.
		if (isVideo == true){
			BookName.setMaxLines(1);
			LayoutParams bookTitleLP = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			bookTitleLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			bookTitleLP.addRule(RelativeLayout.CENTER_VERTICAL);
			BookName.setLayoutParams(bookTitleLP);
			// measure(0, 0) passes UNSPECIFIED specs, so getMeasuredHeight gives the single-line
			// text's natural height.
			BookName.measure(0, 0);
			((LayoutParams) eBookLayout.getLayoutParams()).topMargin =  
					((LayoutParams) eBookLayout.getLayoutParams()).topMargin - BookName.getMeasuredHeight();
			((LayoutParams) eBookLayout.getLayoutParams()).height = 
					((LayoutParams) eBookLayout.getLayoutParams()).height + BookName.getMeasuredHeight();
			eBookLayout.addView(BookName);
		}else{
			// Non-video titles are aligned to the top of the cell and overlap the upper edge of
			// the cover.
			BookName.setMaxLines(1);
			LayoutParams bookTitleLP = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			bookTitleLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			bookTitleLP.addRule(RelativeLayout.CENTER_VERTICAL);
			BookName.setLayoutParams(bookTitleLP);

			eBookLayout.addView(BookName);
		}
		// end=================================================

		Log.i(DEV, "bookData.FilePath:"+bookData.FilePath);
		// Branch for a book with no local copy; the icon and listener depend on whether the pool
		// already holds a job for this file name.
		if (new File(bookData.FilePath).exists() == false) {
			Log.i(DEV, "book is no exist:"+bookData.FilePath);
			boolean isInDownloadPool = false;
			// With offset downloads on, the one-argument pool lookup is used; otherwise the
			// two-argument form with true. The same split appears in deleteExistBook.
			if (Config.isEnableOffsetDownload) {
				isInDownloadPool = downloadThreadPool
						.isInDownloadPool(bookFileName);
			} else {
				isInDownloadPool = downloadThreadPool.isInDownloadPool(
						bookFileName, true);
			}

			if (isInDownloadPool == true) {// 正在下載
				if (Config.isEnableOffsetDownload) {
					// A paused offset job gets the download icon, a resume listener and a green
					// bar preset to the pool's stored progress, so the shelf shows how far the job
					// got.
					if (downloadThreadPool.isPause(bookFileName)) {
						Log.i(DEV,"319 Is set download image");
						stateImage
								.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888)));
						stateImage.setOnClickListener(resumeOffsetDownloadBook);

						ShapeDrawable progressShape = new ShapeDrawable(
								new RoundRectShape(new float[] { round, round,
										round, round, round, round, round,
										round }, null, null));
						progressShape.getPaint().setColor(Color.GREEN);

						progressBar.setProgressDrawable(new ClipDrawable(
								progressShape, Gravity.LEFT,
								ClipDrawable.HORIZONTAL));
						progressBar.setProgress(downloadThreadPool
								.getDownloadProgress(bookFileName));
					} else {
						stateImage
								.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap(
										"book_canceldownload.png",
										Bitmap.Config.ARGB_8888)));
						// A running offset job toggles to pause on the next tap.
						stateImage.setOnClickListener(pauseOffsetDownloadBook);
					}
				} else {
					stateImage
							.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888)));
					stateImage.setOnClickListener(cancelDownloadBook);
				}
				progressBar.setVisibility(View.VISIBLE);

				// Re-registers this layer's handler for a job that already exists, so progress for
				// a rebuilt shelf reaches the new cell views.
				downloadThreadPool.setBookCaseUIhandler(bookFileName,
						bookCaseProgressHandler);
			} else {
				Log.i(DEV,"340 Is set download image");
				// No job: the download listener depends on the offset setting, and the bar stays
				// INVISIBLE until a start message makes it visible.
				stateImage
						.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888)));

				stateImage.setOnClickListener(Config.isEnableOffsetDownload ? offsetDownloadBook
						: downloadBook);
				progressBar.setVisibility(View.INVISIBLE);
			}
			stateImage.setVisibility(View.VISIBLE);
		} else {

			// The file exists locally; the two-argument pool check decides whether a job is still
			// running for it.
			if (downloadThreadPool.isInDownloadPool(bookFileName, true)) {
				stateImage
						.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888)));
				stateImage.setOnClickListener(cancelDownloadBook);
				// The icon is hidden, but its listener is set so a later message that shows it
				// again has the cancel action wired.
				stateImage.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);

				downloadThreadPool.setBookCaseUIhandler(bookFileName,
						bookCaseProgressHandler);
			} else {
				// Server flags are checked in order: an update wins over a deletion.
				// IsDeletedOnServer is compared with equals, so it must not be null.
				if (bookData.IsUpdatedOnServer) {
					stateImage
							.setBackgroundDrawable(new BitmapDrawable(
									LoadAssetsImage
											.loadBitmap(
													"book_redownload.png",
													Bitmap.Config.ARGB_8888)));
					stateImage
							.setOnClickListener(Config.isEnableOffsetDownload ? notifyUpdateOffsetDownloadBook
									: notifyUpdateDownloadBook);
					stateImage.setVisibility(View.VISIBLE);
				} else if (bookData.IsDeletedOnServer.equals("Y")) {
					stateImage.setBackgroundDrawable(new BitmapDrawable(
							LoadAssetsImage.loadBitmap("book_cancel.png",
									Bitmap.Config.ARGB_8888)));
					stateImage.setOnClickListener(notifyDeleteBook);
					stateImage.setVisibility(View.VISIBLE);
				} else {
					// Only a fully present, current book opens on tap and offers deletion on long
					// press; the other states leave the cover without listeners.
					bookCover.setOnClickListener(openBook);
					bookCover.setOnLongClickListener(deleteExistBook);
					stateImage.setVisibility(View.GONE);
				}

				progressBar.setVisibility(View.GONE);
			}
		}

		// The cell is added last, after all children and listeners are set.
		this.addView(eBookLayout);
	}

	/**
	 * Starts a plain download. It needs a network connection and free space, then turns the icon
	 * into a cancel toggle and queues the job with all three trailing flags false.
	 */
	private OnClickListener downloadBook = new OnClickListener() {

		@Override
		public void onClick(View sender) {
			// With no network the user gets a toast and nothing else changes.
			if (Utility.isConnectingToNetwork(context) == false) {
				Toast.makeText(context,
						Utility.getString("noInternet", "無網路連線"), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			BookCaseClickSender bookClickSender = (BookCaseClickSender) sender
					.getTag();

			// An unparsable or missing size counts as 0 bytes, so the space check below becomes a
			// check for zero bytes.
			long bookSize = 0l;
			try {
				bookSize = Long.parseLong(bookClickSender.bookData
						.getFileSize());
			} catch (NumberFormatException ex) {
				bookSize = 0l;
			}

			// the zip file and the unzipped files both take disk space
			if (ExternalStorage.isFreeStorageSpaceEnough(context,
					bookSize * 3
					)) {
				final String DOWNLOAD_PATH = InfoPath.BaseRoot + File.separator
						+ "Download";
				final String BOOK_FILE_PATH = InfoPath.BaseRoot + File.separator
						+ currentCategoryID + File.separator
						+ bookClickSender.bookData.getFilePath().substring(
								bookClickSender.bookData.getFilePath()
										.lastIndexOf('/') + 1,
								bookClickSender.bookData.getFilePath()
										.lastIndexOf('.'));
				final String BOOK_FILE_URL = bookClickSender.bookData.getFilePath();
				// The icon's id is the cell position; the pool passes it back so
				// bookCaseProgressHandler can find the cell.
				final int BOOK_POSITION = sender.getId();

				Log.d(DEV, "386 downloadBook occur. ID = " + sender.getId()
						+ ", CategoryID = " + currentCategoryID + ", URL = "
						+ bookClickSender.bookData.getFilePath());

				sender.setBackgroundDrawable(new BitmapDrawable(
						LoadAssetsImage.loadBitmap("book_canceldownload.png",
								Bitmap.Config.ARGB_8888)));

				// The listener is swapped before the job is queued, so a second tap cancels
				// instead of starting a duplicate.
				sender.setOnClickListener(cancelDownloadBook);
				downloadThreadPool.addAndStart(bookCaseProgressHandler,
						bookClickSender.BookDetailProgressHandler,
						currentCategoryID, BOOK_POSITION, bookClickSender.bookData
								.getFilePath().substring(
										bookClickSender.bookData.getFilePath()
												.lastIndexOf('/') + 1,
										bookClickSender.bookData.getFilePath()
												.lastIndexOf('.')),
						BOOK_FILE_URL, BOOK_FILE_PATH, DOWNLOAD_PATH, false
, false, false);
			}
		}
	};
	/**
	 * Offset variant of downloadBook: it has no free-space check, toggles to pause and queues the
	 * job with flags false, true, false.
	 */
	private OnClickListener offsetDownloadBook = new OnClickListener() {

		@Override
		public void onClick(View sender) {
			if (Utility.isConnectingToNetwork(context) == false) {
				Toast.makeText(
						context,
						Config.StringsDic.containsKey("noInternet") ? Config.StringsDic
								.get("noInternet") : "無網路連線",
						Toast.LENGTH_SHORT).show();
				return;
			}
			BookCaseClickSender bookClickSender = (BookCaseClickSender) sender
					.getTag();

			final String DOWNLOAD_PATH = InfoPath.BaseRoot + File.separator
					+ "Download";
			final String BOOK_FILE_PATH = InfoPath.BaseRoot + File.separator
					+ currentCategoryID + File.separator
					+ bookClickSender.bookData.getFilePath().substring(
							bookClickSender.bookData.getFilePath()
									.lastIndexOf('/') + 1,
							bookClickSender.bookData.getFilePath()
									.lastIndexOf('.'));
			final String BOOK_FILE_URL = bookClickSender.bookData.getFilePath();
			final int BOOK_POSITION = sender.getId();

			sender.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage
					.loadBitmap("book_canceldownload.png",
							Bitmap.Config.ARGB_8888)));

			sender.setOnClickListener(pauseOffsetDownloadBook);

			downloadThreadPool.addAndStart(bookCaseProgressHandler,
					bookClickSender.BookDetailProgressHandler,
					currentCategoryID, BOOK_POSITION, bookClickSender.bookData
							.getFilePath().substring(
									bookClickSender.bookData.getFilePath()
											.lastIndexOf('/') + 1,
									bookClickSender.bookData.getFilePath()
											.lastIndexOf('.')), BOOK_FILE_URL,
					BOOK_FILE_PATH, DOWNLOAD_PATH, false, true, false);
		}
	};

	/**
	 * Resumes a paused offset job by file name and turns the icon back into a pause toggle; it
	 * needs a network connection.
	 */
	private OnClickListener resumeOffsetDownloadBook = new OnClickListener() {

		@Override
		public void onClick(View sender) {
			if (Utility.isConnectingToNetwork(context) == false) {
				Toast.makeText(
						context,
						Config.StringsDic.containsKey("noInternet") ? Config.StringsDic
								.get("noInternet") : "無網路連線",
						Toast.LENGTH_SHORT).show();
				return;
			}
			BookCaseClickSender ss = (BookCaseClickSender) sender.getTag();

			Log.d(DEV, "resumeOffsetDownloadBook occur. ID = " + sender.getId()
					+ ", CategoryID = " + currentCategoryID + ", URL = "
					+ ss.bookData.getFilePath());

			sender.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage
					.loadBitmap("book_canceldownload.png",
							Bitmap.Config.ARGB_8888)));

			sender.setOnClickListener(pauseOffsetDownloadBook);

			downloadThreadPool.resume(ss.bookData.getFilePath().substring(
					ss.bookData.getFilePath().lastIndexOf('/') + 1,
					ss.bookData.getFilePath().lastIndexOf('.')));
		}
	};
	/**
	 * Pauses an offset job; the next tap on the icon resumes it. No network check is made, since
	 * pausing needs none.
	 */
	private OnClickListener pauseOffsetDownloadBook = new OnClickListener() {

		@Override
		public void onClick(View sender) {
			BookCaseClickSender ss = (BookCaseClickSender) sender.getTag();

			Log.d(DEV, "pauseOffsetDownloadBook occur. ID = " + sender.getId()
					+ ", CategoryID = " + currentCategoryID + ", URL = "
					+ ss.bookData.getFilePath());

			sender.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage
					.loadBitmap("book_canceldownload.png",
							Bitmap.Config.ARGB_8888)));

			sender.setOnClickListener(resumeOffsetDownloadBook);

			downloadThreadPool.pause(ss.bookData.getFilePath().substring(
					ss.bookData.getFilePath().lastIndexOf('/') + 1,
					ss.bookData.getFilePath().lastIndexOf('.')));
		}
	};
	/**
	 * Re-downloads a book the server marked as updated, without a free-space check, using flags
	 * true, true, false; the next tap cancels through cancelUpdateDownloadBook.
	 */
	private OnClickListener notifyUpdateDownloadBook = new OnClickListener() {

		@Override
		public void onClick(final View sender) {
			if (Utility.isConnectingToNetwork(context) == false) {
				Toast.makeText(
						context,
						Config.StringsDic.containsKey("noInternet") ? Config.StringsDic
								.get("noInternet") : "無網路連線",
						Toast.LENGTH_SHORT).show();
				return;
			}

			BookCaseClickSender bookClickSender = (BookCaseClickSender) sender
					.getTag();

			final String DOWNLOAD_PATH = InfoPath.BaseRoot + File.separator
					+ "Download";
			final String BOOK_FILE_PATH = InfoPath.BaseRoot + File.separator
					+ currentCategoryID + File.separator
					+ bookClickSender.bookData.getFilePath().substring(
							bookClickSender.bookData.getFilePath()
									.lastIndexOf('/') + 1,
							bookClickSender.bookData.getFilePath()
									.lastIndexOf('.'));
			final String BOOK_FILE_URL = bookClickSender.bookData.getFilePath();
			final int BOOK_POSITION = sender.getId();

			sender.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage
					.loadBitmap("book_canceldownload.png",
							Bitmap.Config.ARGB_8888)));
			// Cancelling an update restores the redownload icon rather than the plain download
			// icon.
			sender.setOnClickListener(cancelUpdateDownloadBook);

			downloadThreadPool.addAndStart(bookCaseProgressHandler,
					bookClickSender.BookDetailProgressHandler,
					currentCategoryID, BOOK_POSITION, bookClickSender.bookData
							.getFilePath().substring(
									bookClickSender.bookData.getFilePath()
											.lastIndexOf('/') + 1,
									bookClickSender.bookData.getFilePath()
											.lastIndexOf('.')), BOOK_FILE_URL,
					BOOK_FILE_PATH, DOWNLOAD_PATH, true, true, false);
		}
	};
	/**
	 * Offset update download. It checks free space like downloadBook, toggles to
	 * pauseUpdateOffsetDownloadBook, and either resumes an existing pool job for this name or
	 * queues a new one.
	 */
	private OnClickListener notifyUpdateOffsetDownloadBook = new OnClickListener() {

		@Override
		public void onClick(View sender) {
			if (Utility.isConnectingToNetwork(context) == false) {
				Toast.makeText(
						context,
						Config.StringsDic.containsKey("noInternet") ? Config.StringsDic
								.get("noInternet") : "無網路連線",
						Toast.LENGTH_SHORT).show();
				return;
			}
			final BookCaseClickSender bookClickSender = (BookCaseClickSender) sender
					.getTag();

			long bookSize = 0l;
			try {
				bookSize = Long.parseLong(bookClickSender.bookData
						.getFileSize());
			} catch (NumberFormatException ex) {
				bookSize = 0l;
			}

			// the zip file and the unzipped files both take disk space
			if (ExternalStorage.isFreeStorageSpaceEnough(context,
					bookSize * 3
					)) {
				final String DOWNLOAD_PATH = InfoPath.BaseRoot + File.separator
						+ "Download";
				final String BOOK_FILE_PATH = InfoPath.BaseRoot + File.separator
						+ currentCategoryID + File.separator
						+ bookClickSender.bookData.getFilePath().substring(
								bookClickSender.bookData.getFilePath()
										.lastIndexOf('/') + 1,
								bookClickSender.bookData.getFilePath()
										.lastIndexOf('.'));
				final String BOOK_FILE_URL = bookClickSender.bookData.getFilePath();
				final int BOOK_POSITION = sender.getId();

				Log.d(DEV,
						"541 notifyUpdateOffsetDownloadBook.PositiveButton occur. ID = "
								+ sender.getId() + ", CategoryID = "
								+ currentCategoryID + ", URL = "
								+ bookClickSender.bookData.getFilePath());

				sender.setBackgroundDrawable(new BitmapDrawable(
						LoadAssetsImage.loadBitmap("book_canceldownload.png",
								Bitmap.Config.ARGB_8888)));
				sender.setOnClickListener(pauseUpdateOffsetDownloadBook);

				final String filePath = bookClickSender.bookData.getFilePath()
						.substring(
								bookClickSender.bookData.getFilePath()
										.lastIndexOf('/') + 1,
								bookClickSender.bookData.getFilePath()
										.lastIndexOf('.'));
				// The one-argument pool check decides between resume and a fresh start, so a
				// paused update picks up where it stopped.
				if (downloadThreadPool.isInDownloadPool(filePath)) {
					downloadThreadPool
							.resume(filePath);
				} else {
					downloadThreadPool
							.addAndStart(bookCaseProgressHandler,
									bookClickSender.BookDetailProgressHandler,
									currentCategoryID, BOOK_POSITION,
									bookClickSender.bookData.getFilePath()
											.substring(
													bookClickSender.bookData
															.getFilePath()
															.lastIndexOf('/') + 1,
													bookClickSender.bookData
															.getFilePath()
															.lastIndexOf('.')),
									BOOK_FILE_URL, BOOK_FILE_PATH,
									DOWNLOAD_PATH, true, true, false);
				}
			}
		}
	};

	/**
	 * Removes a book the server marked as deleted: its list entry, database row, cover cache and
	 * local files. It then asks the parent bookcase to rebuild itself.
	 */
	private OnClickListener notifyDeleteBook = new OnClickListener() {

		@Override
		public void onClick(final View sender) {
			BookCaseClickSender bookClickSender = (BookCaseClickSender) sender
					.getTag();
			final String FileName = bookClickSender.bookData.getFilePath()
					.substring(
							bookClickSender.bookData.getFilePath()
									.lastIndexOf('/') + 1,
							bookClickSender.bookData.getFilePath()
									.lastIndexOf('.'));

			Log.d(DEV, "notifyDeleteBook.PositiveButton occur. FileName = "
					+ FileName);

			// Both stay 0 when no list entry matches, and an ID of 0 also means not found, so a
			// book whose ID is 0 is never removed here.
			int deletingBookID = 0;
			int deletingBookIndex = 0;

			List<SellingBookData> bookList = MainActivity.bookDataList;
			// File names are matched without regard to case against MainActivity's shared list,
			// and the first match wins.
			for (deletingBookIndex = 0; deletingBookIndex < bookList.size(); deletingBookIndex++) {
				SellingBookData bookData = bookList.get(deletingBookIndex);

				String fileName = bookData.getFilePath().substring(
						bookData.getFilePath().lastIndexOf('/') + 1,
						bookData.getFilePath().lastIndexOf('.'));

				if (FileName.equalsIgnoreCase(fileName)) {
					deletingBookID = bookData.getBookID();
					break;
				}
			}

			if (deletingBookID != 0) {

				String DeleteFilePath = InfoPath.BaseRoot + File.separator
						+ currentCategoryID + File.separator + FileName;
				// The shared in-memory list is edited directly here, while deleteExistBook instead
				// reloads it from the database.
				bookList.remove(deletingBookIndex);

				SellingDataOperator.Books.delete(GlobalSetting.dataOpenHelper,
						deletingBookID);

				BitmapManager.deleteBookCoverCache(
						deletingBookID);

				FliperBookCase.deleteBookFile(DeleteFilePath);
				// The three messages are posted in this order, so the progress dialog wraps the
				// rebuild on the handler's queue.
				parentFliperBookCase.progressHandler
						.sendEmptyMessage(FliperBookCase.ProgressMessageType.SHOW_PROGRESS_DIALOG
								.ordinal());
				parentFliperBookCase.progressHandler
						.sendEmptyMessage(FliperBookCase.ProgressMessageType.INITIAL_BOOK_CASE
								.ordinal());
				parentFliperBookCase.progressHandler
						.sendEmptyMessage(FliperBookCase.ProgressMessageType.DISMISS_PROGRESS_DIALOG
								.ordinal());
			}
		}
	};

	/**
	 * Stops a plain download, turns the icon back into a download button and removes the job from
	 * the pool by file name.
	 */
	private OnClickListener cancelDownloadBook = new OnClickListener() {
		@Override
		public void onClick(View v) {
			BookCaseClickSender ss = (BookCaseClickSender) v.getTag();

			Log.d(DEV, "cancelDownloadBook occur. ID = " + v.getId()
					+ " CategoryID = " + currentCategoryID);

			v.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage
					.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888)));
			v.setOnClickListener(downloadBook);

			downloadThreadPool.stop(ss.bookData.getFilePath().substring(
					ss.bookData.getFilePath().lastIndexOf('/') + 1,
					ss.bookData.getFilePath().lastIndexOf('.')));
		}
	};

	/**
	 * Stops an update download and restores the redownload icon and listener.
	 */
	private OnClickListener cancelUpdateDownloadBook = new OnClickListener() {
		@Override
		public void onClick(View v) {
			BookCaseClickSender ss = (BookCaseClickSender) v.getTag();
			Log.d(DEV, "cancelUpdateDownloadBook occur. ID = " + v.getId()
					+ " CategoryID = " + currentCategoryID);

			v.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage
					.loadBitmap("book_redownload.png", Bitmap.Config.ARGB_8888)));
			v.setOnClickListener(notifyUpdateDownloadBook);

			downloadThreadPool.stop(ss.bookData.getFilePath().substring(
					ss.bookData.getFilePath().lastIndexOf('/') + 1,
					ss.bookData.getFilePath().lastIndexOf('.')));
		}
	};
	/**
	 * Pauses an update offset job; the icon switches to redownload and its next tap goes through
	 * notifyUpdateOffsetDownloadBook, which resumes the job because it is still in the pool.
	 */
	private OnClickListener pauseUpdateOffsetDownloadBook = new OnClickListener() {
		@Override
		public void onClick(View v) {
			BookCaseClickSender ss = (BookCaseClickSender) v.getTag();
			Log.d(DEV, "pauseUpdateOffsetDownloadBook occur. ID = " + v.getId()
					+ " CategoryID = " + currentCategoryID);

			v.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage
					.loadBitmap("book_redownload.png", Bitmap.Config.ARGB_8888)));
			v.setOnClickListener(notifyUpdateOffsetDownloadBook);

			downloadThreadPool.pause(ss.bookData.getFilePath().substring(
					ss.bookData.getFilePath().lastIndexOf('/') + 1,
					ss.bookData.getFilePath().lastIndexOf('.')));
		}
	};

	// 開啟書本
	private OnClickListener openBook = new OnClickListener() {

		@Override
		public void onClick(View sender) {
			// The cover's tag is the bare file name set in createVirtualLink; with no name the tap
			// is ignored.
			String bookTag = (String) sender.getTag();
			if (bookTag == null || bookTag.equals(""))
				return;
			// Read E-book direct
			Log.i(DEV, "bookTag:" + bookTag);
			// Finds the book ID from the database rows for this category; the first row whose file
			// path contains the name wins, and -1 is passed when none matches.
			List<SellingBookData> bookList = SellingDataOperator.Books
					.lookupData(GlobalSetting.dataOpenHelper,
							currentCategoryID);
			int bookID = -1;
			for (int i = 0; i < bookList.size(); i++) {
				if (bookList.get(i).getFilePath().contains(bookTag)) {
					bookID = bookList.get(i).getBookID();
					break;
				}
			}

			// Opens the unpacked folder BaseRoot/<category>/<name>, the same folder the download
			// listeners write to.
			String path = InfoPath.BaseRoot + File.separator
					+ currentCategoryID + File.separator + bookTag;

				OpenBookOperation.startBook(context,path,bookID,null);
		}
	};

	// A Listener for deleting book.
	private OnLongClickListener deleteExistBook = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View sender) {
			// Returning true still consumes the long press when the cover has no name, so no click
			// follows it.
			if ((String) (sender.getTag()) == null
					|| sender.getTag().toString().equals(""))
				return true;
			final String fileName = (String) sender.getTag();

			// Pool membership is read before the dialog opens, and the confirm handler uses this
			// captured value.
			boolean isInDownloadPool;
			if (Config.isEnableOffsetDownload) {
				isInDownloadPool = downloadThreadPool
						.isInDownloadPool(fileName);
			} else {
				isInDownloadPool = downloadThreadPool.isInDownloadPool(
						fileName, true);
			}

			// Asks for confirmation; the dialog can't be dismissed by back or outside taps, only
			// by one of its two buttons.
			AlertDialog.Builder notifyAlertDialog = new AlertDialog.Builder(
					context);
			notifyAlertDialog
					.setMessage(Config.StringsDic
							.containsKey("checkDeleteBook") ? Config.StringsDic
							.get("checkDeleteBook") : "是否刪除選取書本");
			notifyAlertDialog.setCancelable(false);
			notifyAlertDialog.setPositiveButton(
					Config.StringsDic.containsKey("okMsg") ? Config.StringsDic
							.get("okMsg") : "確定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Log.d(DEV,
									"deleteExistBook.PositiveButton occur. FileName = "
											+ fileName);
							// Both stay 0 when no list entry matches, and in that case no files
							// are touched.
							int deletingBookID = 0;
							int deletingBookIndex = 0;
							List<SellingBookData> bookList = MainActivity.bookDataList;
							for (deletingBookIndex = 0; deletingBookIndex < bookList
									.size(); deletingBookIndex++) {
								SellingBookData bookData = bookList
										.get(deletingBookIndex);

								String bookFileName = bookData
										.getFilePath()
										.substring(
												bookData.getFilePath().lastIndexOf(
														'/') + 1,
												bookData.getFilePath().lastIndexOf(
														'.'));

								if (fileName.equalsIgnoreCase(bookFileName)) {
									deletingBookID = bookData.getBookID();

									// local book -> delete from DB
									// otherwise -> mark as not downloaded
									if (bookFileName
											.startsWith(currentCategoryID
													+ "_local_")) {
										// A local book, whose file name starts with
										// "<category>_local_", loses its database row. Any other
										// book keeps its row, marked as not downloaded, so it can
										// be fetched again.
										SellingDataOperator.Books.delete(
												GlobalSetting.dataOpenHelper,
												deletingBookID);
									} else {
										bookData.setIsDownloaded("N");
										SellingDataOperator.Books
												.update(GlobalSetting.dataOpenHelper,
														bookData);
									}

									break;
								}
							}

							// Reloads the shared list from the database so it matches the delete
							// or update just made.
							MainActivity.bookDataList = SellingDataOperator.Books.lookupData(
									GlobalSetting.dataOpenHelper,
									currentCategoryID);

							if (deletingBookID != 0) {
								// Uses the pool state captured before the dialog opened.
								if (isInDownloadPool) {
									downloadThreadPool.refresh();
								}
								FliperBookCase
										.deleteBookFile(InfoPath.BaseRoot
												+ File.separator
												+ currentCategoryID
												+ File.separator + fileName);
								final int finalDeletingBookID = deletingBookID;

								// The rebuild runs off the dialog callback: show the progress
								// dialog, wait one second, reload the cover when the row still
								// exists, rebuild the shelf, then dismiss the dialog.
								Thread thread = new Thread(new Runnable() {

									@Override
									public void run() {
										parentFliperBookCase.progressHandler
												.sendEmptyMessage(FliperBookCase.ProgressMessageType.SHOW_PROGRESS_DIALOG
														.ordinal());
										try {
											// An interrupt only shortens the pause; the remaining
											// steps still run.
											Thread.sleep(1000);
										} catch (InterruptedException e) {
										}

										SellingBookData bookData = SellingDataOperator.Books
												.getBookByBookID(
														GlobalSetting.dataOpenHelper,
														finalDeletingBookID);
										// The cover reload, with true as its third argument,
										// happens only when the row can still be read back. The
										// shelf is rebuilt in either case.
										if (bookData != null) {
											BitmapManager
													.loadCoverBitmap(
															bookData.getCover(),
															240,
															true);
										}
										parentFliperBookCase.progressHandler
												.sendEmptyMessage(FliperBookCase.ProgressMessageType.INITIAL_BOOK_CASE
														.ordinal());
										parentFliperBookCase.progressHandler
												.sendEmptyMessage(FliperBookCase.ProgressMessageType.DISMISS_PROGRESS_DIALOG
														.ordinal());
									}
								});

								thread.start();
							}
						}
					});
			// Cancel only logs and leaves the book untouched.
			notifyAlertDialog.setNegativeButton(
					Config.StringsDic.containsKey("cancelMsg") ? Config.StringsDic
							.get("cancelMsg") : "取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Log.d(DEV,
									"deleteExistBook.NegativeButton occur. FileName = "
											+ fileName);
						}
					});
			notifyAlertDialog.show();
			// Consuming the long press keeps it from also firing the cover's openBook click.
			return true;
		}
	};

	/**
	 * Tag object on each state icon; it gives the listeners the book's database row and the
	 * handler the pool also reports to.
	 */
	private class BookCaseClickSender {
		protected SellingBookData bookData;
		protected Handler BookDetailProgressHandler;

		public BookCaseClickSender(SellingBookData bookData,
				Handler bookDetailProgressHandler) {
			this.bookData = bookData;
			this.BookDetailProgressHandler = bookDetailProgressHandler;
		}
	}

	/**
	 * Built without an explicit Looper, so it handles messages on the Looper of the thread that
	 * constructs this layer; the view changes below need that to be the UI thread. Each message's
	 * data bundle carries categoryID, position and fileName, and value for progress messages.
	 */
	private Handler bookCaseProgressHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Corner radius for the progress drawables rebuilt by the progress messages, matching
			// the one used in createVirtualLink.
			int round = (int) (5 * ratio);
			int categoryID = msg.getData().getInt("categoryID");
			int position = msg.getData().getInt("position");
			String fileName = msg.getData().getString("fileName");
			String bookFileUrl = msg.getData().getString("bookFileUrl");

			Log.d(DEV, "bookCaseProgressHandler.handleMessage categoryID = "
					+ categoryID + ", position = " + position + ", what = "
					+ msg.what + ", fileName = " + fileName);

			// Messages from jobs started in another category are rejected with false, since the
			// positions would not refer to this row's cells.
			if (categoryID == currentCategoryID) {
				RelativeLayout eBookView = null;
				// Finds the cell whose Integer tag equals the message's position.
				for (int i = 0; i < thisCaseLayer.getChildCount(); i++) {
					RelativeLayout eBook = (RelativeLayout) thisCaseLayer
							.getChildAt(i);
					if (eBook.getTag().equals(position)) {
						eBookView = eBook;
						break;
					}
				}

				if (eBookView != null) {

					// The state icon is the ImageView whose id equals the position;
					// createVirtualLink sets that id only on the state icon.
					ImageView stateIcon = null;
					for (int i = 0; i < eBookView.getChildCount(); i++) {
						View currentView = eBookView.getChildAt(i);
						if (currentView instanceof ImageView) {
							if (((ImageView) currentView).getId() == position) {
								stateIcon = (ImageView) currentView;
								break;
							}
						}
					}

					ProgressBar progressBar = null;

					for (int i = 0; i < eBookView.getChildCount(); i++) {
						View currentView = eBookView.getChildAt(i);
						if (currentView instanceof ProgressBar) {
							if (((ProgressBar) currentView).getTag().equals(
									position)) {
								progressBar = (ProgressBar) currentView;
								break;
							}
						}
					}
					// The cover is the first child added, so in video mode, where the first
					// ImageView is taken regardless of its tag, that is the cover.
					ImageView bookCover = null;

					for (int i = 0; i < eBookView.getChildCount(); i++) {
						View currentView = eBookView.getChildAt(i);
						Log.i(DEV, "currentView :"
								+ currentView.getClass());
						if (currentView instanceof ImageView) {
							if (((ImageView) currentView).getTag().equals(
									fileName)) {
								bookCover = (ImageView) currentView;
								break;
							} else if(isVideo == true){
								bookCover = (ImageView) currentView;
								break;
							}
							
						}
					}

					// && binds tighter than ||, so a missing cover only fails the lookup when the
					// row is not a video row; a missing icon or bar always does.
					if (stateIcon == null || progressBar == null
							|| bookCover == null && isVideo == false) {
						Log.d(DEV,
								"bookCaseProgressHandler.handleMessage error occur -> stateIcon"
										+ (stateIcon == null ? null : true)
										+ " progressBar " + (progressBar == null ? null : true)
										+ " bookCoverView "
										+ (bookCover == null ? null : true));
						return false;
					}

					// Each message type has its own if block, and since ordinals are distinct, one
					// message runs exactly one block. Starting a plain download resets the bar to
					// 0 and makes the icon cancel the job.
					if (msg.what == ThreadMessageType.DOWNLOAD_STARTING
							.ordinal()) {
						Log.d(DEV,
								"bookCaseProgressHandler.handleMessage -> DOWNLOAD_STARTING.");

						progressBar.setProgress(0);
						progressBar.setVisibility(View.VISIBLE);
						stateIcon
								.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888)));
						stateIcon.setOnClickListener(cancelDownloadBook);
					}
					// Offset starts differ only in that the icon pauses instead of cancelling.
					if (msg.what == ThreadMessageType.OFFSET_DOWNLOAD_STARTING
							.ordinal()) {
						Log.d(DEV,
								"bookCaseProgressHandler.handleMessage -> OFFSET_DOWNLOAD_STARTING.");

						progressBar.setProgress(0);
						progressBar.setVisibility(View.VISIBLE);
						stateIcon
								.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888)));
						stateIcon.setOnClickListener(pauseOffsetDownloadBook);
					}

					// Update starts make the icon cancel through cancelUpdateDownloadBook.
					if (msg.what == ThreadMessageType.UPDATE_DOWNLOAD_STARTING
							.ordinal()) {
						Log.d(DEV,
								"bookCaseProgressHandler.handleMessage -> UPDATE_DOWNLOAD_STARTING.");

						progressBar.setProgress(0);
						progressBar.setVisibility(View.VISIBLE);
						stateIcon
								.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888)));
						stateIcon.setOnClickListener(cancelUpdateDownloadBook);
					}
					// This block changes the icon image but leaves the icon's current click
					// listener in place.
					if (msg.what == ThreadMessageType.UPDATE_OFFSET_DOWNLOAD_STARTING
							.ordinal()) {
						Log.d(DEV,
								"bookCaseProgressHandler.handleMessage -> UPDATE_OFFSET_DOWNLOAD_STARTING.");

						progressBar.setProgress(0);
						progressBar.setVisibility(View.VISIBLE);
						stateIcon
								.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888)));
					}
					// The job is cleared from the pool, the icon hidden and the cover made
					// openable and deletable, the same end state as a book already on disk.
					if (msg.what == ThreadMessageType.DOWNLOAD_COMPLETE
							.ordinal()) {
						Log.d(DEV,
								"bookCaseProgressHandler.handleMessage -> DOWNLOAD_COMPLETE.");
						downloadThreadPool.clearBook(fileName);
						
						progressBar.setProgress(0);
						progressBar.setVisibility(View.GONE);
						Log.i(DEV,"DOWNLOAD_COMPLETE");

						stateIcon.setVisibility(View.GONE);
						bookCover.setOnClickListener(openBook);
						bookCover.setOnLongClickListener(deleteExistBook);
					}
					// Update completion only clears the job and hides the bar; the cover listeners
					// are wired by UPDATE_UNZIP_COMPLETE.
					if (msg.what == ThreadMessageType.UPDATE_DOWNLOAD_COMPLETE
							.ordinal()) {
						Log.d(DEV,
								"bookCaseProgressHandler.handleMessage -> UPDATE_DOWNLOAD_COMPLETE.");
						downloadThreadPool.clearBook(fileName);

						progressBar.setProgress(0);
						progressBar.setVisibility(View.GONE);
					}
					// Unpacking reuses the same bar from 0 and hides the icon, so it can't be
					// tapped mid-unzip.
					if (msg.what == ThreadMessageType.UNZIP_STARTING.ordinal()) {
						Log.d(DEV,
								"bookCaseProgressHandler.handleMessage -> UNZIP_STARTING.");

						progressBar.setProgress(0);
						progressBar.setVisibility(View.VISIBLE);
						stateIcon.setVisibility(View.GONE);
					}
					if (msg.what == ThreadMessageType.UPDATE_UNZIP_STARTING
							.ordinal()) {
						Log.d(DEV,
								"bookCaseProgressHandler.handleMessage -> UPDATE_UNZIP_STARTING.");

						progressBar.setProgress(0);
						progressBar.setVisibility(View.VISIBLE);
						stateIcon.setVisibility(View.GONE);
					}
					// Unzip completion wires the cover but leaves the state icon as it is.
					if (msg.what == ThreadMessageType.UNZIP_COMPLETE.ordinal()) {
						Log.d(DEV,
								"bookCaseProgressHandler.handleMessage -> UNZIP_COMPLETE.");

						progressBar.setProgress(0);
						progressBar.setVisibility(View.GONE);
						bookCover.setOnClickListener(openBook);
						bookCover.setOnLongClickListener(deleteExistBook);
						Log.d(DEV, "Thread pool size = "
								+ downloadThreadPool.getSize());
					}
					if (msg.what == ThreadMessageType.UPDATE_UNZIP_COMPLETE
							.ordinal()) {
						Log.d(DEV,
								"bookCaseProgressHandler.handleMessage -> UPDATE_UNZIP_COMPLETE.");

						progressBar.setProgress(0);
						progressBar.setVisibility(View.GONE);
						bookCover.setOnClickListener(openBook);
						bookCover.setOnLongClickListener(deleteExistBook);
					}
					// Each progress update installs a new green rounded bar clipped from the left,
					// so the filled width is value percent of the bar.
					if (msg.what == ThreadMessageType.SET_DOWNLOAD_PROGRESS
							.ordinal()) {
						Log.d(DEV, "bookCaseProgressHandler.handleMessage -> SET_DOWNLOAD_PROGRESS, value = "
								+ msg.getData().getInt("value") + ".");

						ShapeDrawable mDrawable = new ShapeDrawable(
								new RoundRectShape(new float[] { round, round,
										round, round, round, round, round,
										round }, null, null));
						mDrawable.getPaint().setColor(Color.GREEN);

						progressBar.setProgressDrawable(new ClipDrawable(
								mDrawable, Gravity.LEFT,
								ClipDrawable.HORIZONTAL));
						progressBar.setProgress(msg.getData().getInt("value"));
						progressBar.setVisibility(View.VISIBLE);
					}
					// Unzip progress uses the same clipped bar in yellow, which separates it from
					// download progress.
					if (msg.what == ThreadMessageType.SET_UNZIP_PROGRESS
							.ordinal()) {
						Log.d(DEV, "bookCaseProgressHandler.handleMessage -> SET_UNZIP_PROGRESS, value = "
								+ msg.getData().getInt("value") + ".");

						ShapeDrawable mDrawable = new ShapeDrawable(
								new RoundRectShape(new float[] { round, round,
										round, round, round, round, round,
										round }, null, null));
						mDrawable.getPaint().setColor(Color.YELLOW);
						
						Log.e("value", " " +msg.getData().getInt("value"));
						Log.e("value~", " " + progressBar.getProgress());

						progressBar.setProgressDrawable(new ClipDrawable(
								mDrawable, Gravity.LEFT,
								ClipDrawable.HORIZONTAL));
						progressBar.setProgress(msg.getData().getInt("value"));
						
						Log.e("value~~", " "+progressBar.getProgress());
						progressBar.setVisibility(View.VISIBLE);
					}
					// A plain download that was interrupted or failed goes back to the
					// not-downloaded state: bar hidden, download icon, downloadBook listener. Only
					// the failure case shows a toast.
					if (msg.what == ThreadMessageType.DOWNLOAD_INTERRUPTED
							.ordinal()
							|| msg.what == ThreadMessageType.DOWNLOAD_EXCEPTION
									.ordinal()) {
						if (msg.what == ThreadMessageType.DOWNLOAD_INTERRUPTED
								.ordinal()) {
							Log.d(DEV,
									"bookCaseProgressHandler.handleMessage -> DOWNLOAD_INTERRUPTED.");
						}
						if (msg.what == ThreadMessageType.DOWNLOAD_EXCEPTION
								.ordinal()) {
							Log.d(DEV,
									"bookCaseProgressHandler.handleMessage -> DOWNLOAD_EXCEPTION.");

							Toast.makeText(
									context,
									"網路連線異常, 下載已停止",
									Toast.LENGTH_SHORT).show();
						}

						progressBar.setProgress(0);
						progressBar.setVisibility(View.GONE);
						Log.i(DEV, "1071 Is set download image");
						stateIcon.setVisibility(View.VISIBLE);
						stateIcon
								.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888)));
						stateIcon.setOnClickListener(downloadBook);
					}
					// A failed or interrupted update returns to the redownload icon with the
					// non-offset update listener.
					if (msg.what == ThreadMessageType.UPDATE_DOWNLOAD_INTERRUPTED
							.ordinal()
							|| msg.what == ThreadMessageType.UPDATE_DOWNLOAD_EXCEPTION
									.ordinal()) {
						if (msg.what == ThreadMessageType.UPDATE_DOWNLOAD_INTERRUPTED
								.ordinal()) {
							Log.d(DEV,
									"bookCaseProgressHandler.handleMessage -> UPDATE_DOWNLOAD_INTERRUPTED.");
						}
						if (msg.what == ThreadMessageType.UPDATE_DOWNLOAD_EXCEPTION
								.ordinal()) {
							Log.d(DEV,
									"bookCaseProgressHandler.handleMessage -> UPDATE_DOWNLOAD_EXCEPTION.");

							Toast.makeText(
									context,
									"網路連線異常, 下載已停止",
									Toast.LENGTH_SHORT).show();
						}

						progressBar.setProgress(0);
						progressBar.setVisibility(View.GONE);
						stateIcon.setVisibility(View.VISIBLE);
						stateIcon
								.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("book_redownload.png", Bitmap.Config.ARGB_8888)));
						stateIcon
								.setOnClickListener(notifyUpdateDownloadBook);
					}
					// An interrupted unzip offers a fresh download, like an interrupted download.
					if (msg.what == ThreadMessageType.UNZIP_INTERRUPTED
							.ordinal()) {
						Log.d(DEV,
								"bookCaseProgressHandler.handleMessage -> UNZIP_INTERRUPTED.");

						progressBar.setProgress(0);
						progressBar.setVisibility(View.GONE);
						Log.i(DEV, "1099 Is set download image");
						stateIcon.setVisibility(View.VISIBLE);
						stateIcon
								.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888)));
						stateIcon.setOnClickListener(downloadBook);
					}
					if (msg.what == ThreadMessageType.UPDATE_UNZIP_INTERRUPTED
							.ordinal()) {
						Log.d(DEV,
								"bookCaseProgressHandler.handleMessage -> UPDATE_UNZIP_INTERRUPTED.");

						progressBar.setProgress(0);
						progressBar.setVisibility(View.GONE);
						stateIcon.setVisibility(View.VISIBLE);
						stateIcon
								.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("book_redownload.png", Bitmap.Config.ARGB_8888)));
						stateIcon
								.setOnClickListener(notifyUpdateDownloadBook);
					}
					// A paused or failed offset job keeps its bar visible at the last progress and
					// offers resume instead of a restart.
					if (msg.what == ThreadMessageType.OFFSET_DOWNLOAD_PAUSE
							.ordinal()
							|| msg.what == ThreadMessageType.OFFSET_DOWNLOAD_EXCEPTION
									.ordinal()) {
						if (msg.what == ThreadMessageType.OFFSET_DOWNLOAD_PAUSE
								.ordinal()) {
							Log.d(DEV,
									"bookCaseProgressHandler.handleMessage -> OFFSET_DOWNLOAD_PAUSE.");
						}
						if (msg.what == ThreadMessageType.OFFSET_DOWNLOAD_EXCEPTION
								.ordinal()) {
							Log.d(DEV,
									"bookCaseProgressHandler.handleMessage -> OFFSET_DOWNLOAD_EXCEPTION.");

							Toast.makeText(
									context,
									"網路連線異常, 下載已暫停",
									Toast.LENGTH_SHORT).show();
						}

						progressBar.setVisibility(View.VISIBLE);
						Log.i(DEV, "1126 Is set download image");
						stateIcon.setVisibility(View.VISIBLE);
						stateIcon
								.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888)));
						stateIcon.setOnClickListener(resumeOffsetDownloadBook);
					}
					// Offset completion clears the job and hides the bar, without wiring the cover
					// listeners.
					if (msg.what == ThreadMessageType.OFFSET_DOWNLOAD_COMPLETE
							.ordinal()) {
						Log.d(DEV,
								"bookCaseProgressHandler.handleMessage -> OFFSET_DOWNLOAD_COMPLETE.");						
						downloadThreadPool.clearBook(fileName);
						
						progressBar.setProgress(0);
						progressBar.setVisibility(View.GONE);
					}
					if (msg.what == ThreadMessageType.UPDATE_OFFSET_DOWNLOAD_COMPLETE
							.ordinal()) {
						Log.d(DEV,
								"bookCaseProgressHandler.handleMessage -> UPDATE_OFFSET_DOWNLOAD_COMPLETE.");
						downloadThreadPool.clearBook(fileName);

						progressBar.setProgress(0);
						progressBar.setVisibility(View.GONE);
					}
					// Resuming restores the cancel-style icon and the pause toggle.
					if (msg.what == ThreadMessageType.OFFSET_DOWNLOAD_RESUME
							.ordinal()) {
						Log.d(DEV,
								"bookCaseProgressHandler.handleMessage -> OFFSET_DOWNLOAD_RESUME.");

						progressBar.setVisibility(View.VISIBLE);
						stateIcon
								.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888)));
						stateIcon.setOnClickListener(pauseOffsetDownloadBook);
					}
					// A paused or failed offset update keeps its bar and its redownload icon; the
					// next tap goes through notifyUpdateOffsetDownloadBook, which resumes the job
					// that is still in the pool.
					if (msg.what == ThreadMessageType.UPDATE_OFFSET_DOWNLOAD_PAUSE
							.ordinal()
							|| msg.what == ThreadMessageType.UPDATE_OFFSET_DOWNLOAD_EXCEPTION
									.ordinal()) {
						if (msg.what == ThreadMessageType.UPDATE_OFFSET_DOWNLOAD_PAUSE
								.ordinal()) {
							Log.d(DEV,
									"bookCaseProgressHandler.handleMessage -> UPDATE_OFFSET_DOWNLOAD_PAUSE.");
						}
						if (msg.what == ThreadMessageType.UPDATE_OFFSET_DOWNLOAD_EXCEPTION
								.ordinal()) {
							Log.d(DEV,
									"bookCaseProgressHandler.handleMessage -> UPDATE_OFFSET_DOWNLOAD_EXCEPTION.");

							Toast.makeText(
									context,
									"網路連線異常, 下載已暫停",
									Toast.LENGTH_SHORT).show();
						}

						progressBar.setVisibility(View.VISIBLE);
						stateIcon
								.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("book_redownload.png", Bitmap.Config.ARGB_8888)));
						stateIcon
								.setOnClickListener(notifyUpdateOffsetDownloadBook);
					}

					// Hides the icon and makes the cover openable and deletable.
					if(msg.what == ThreadMessageType.DOWNLOAD_END.ordinal()){
						Log.i(DEV,"Video is End:"+isVideo);
						stateIcon.setVisibility(View.GONE);
						bookCover.setOnClickListener(openBook);
						bookCover.setOnLongClickListener(deleteExistBook);
					}

				} else {
					Log.d(DEV,
							"bookCaseProgressHandler.handleMessage error occur -> eBookView is null.");
					return false;
				}
			} else {
				Log.d(DEV,
						"bookCaseProgressHandler.handleMessage error occur -> categoryID illegal.");
				return false;
			}
			// true is returned only after a matching cell was found and updated.
			return true;
		}
	});

	/**
	 * Exposes the handler so other code can pass it to the download pool as this row's progress
	 * receiver.
	 */
	public Handler getBookCaseProgressHandler() {
		return bookCaseProgressHandler;
	}

	/**
	 * Chosen from the cover bitmap's shape; VERTICAL cells are linkWidth by linkHeight, and
	 * HORIZONTAL cells swap the two.
	 */
	private enum BookCoverOrientation {
		HORIZONTAL, VERTICAL
	}
}
