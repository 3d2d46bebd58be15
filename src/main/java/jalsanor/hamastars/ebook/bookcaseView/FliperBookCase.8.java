package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.Unzipper;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class FliperBookCase extends Activity
{
	public static int layerHeight;
	public static int logoBarHeight = 43;
	private ArrayList<BookCaseLayer> Layrlist;
	public ArrayList<BookCache.BookXmlData> XmlList;
	public Context activity;
	private ViewFlipper flipper, flipperDetail;
	private int currentCase, totalCase, prepareLayer, layerBookNum;
	int searchBarParamsHeight, marqueeParamsHeight;
	private double ratio;
	private MarqueeLayer marqueeLayout;

	private SearchBar bookcaseSearchBarLayout;
	private SearchBar detailSearchBarLayout;
	public BookCaseDetailView bookcaseDetailLayout;

	private boolean isShowAuthor, isShowBookName, isShowOutline, isShowIntroContent;
	private boolean[] selected;
	private Unzipper unipper;
	private String[] pathList;
	private CharSequence[] fileItem;
	private ArrayList<String> allunZipPath;
	private HashMap<Integer, String> df;

	private ArrayList<String> deleteTargetFilePath;
	private boolean bookMovable, isAllsearch, isNewtonCase, bookLongClickable;

	private void writeBookIntoDataBase()
	{
		String functionName = "writeBookIntoDataBase";
		DebugMessage.functionLog("FliperBookCase", functionName);
		for (int i = 0; i < XmlList.size(); i++)
		{
			// The file name alone identifies a book, so the same name in two folders counts as one
			// book. With no separator in FilePath, lastIndexOf gives -1 and the whole path becomes
			// the name.
			BookCache.BookXmlData book = XmlList.get(i);
			// 用檔名來辨識
			String fileName = book.FilePath.substring(book.FilePath
					.lastIndexOf(File.separator) + 1);
			// 從資料庫尋找是否有相同的書
			SellingBookData verifyBook = SellingDataOperator.Books
					.getBookByBookFileName(GlobalSetting.dataOpenHelper,
							fileName);
			// 如果沒有存在這一本書
			if (verifyBook == null)
			{
				DebugMessage.informationLog("FliperBookCase", functionName,
						"新增書本(" + book.BookName + ")到資料庫");
				// The category for GlobalSetting.latestSelectedBookCaseCategoryID must exist,
				// because getCategoryID is called on the result with no null check.
				SellingCategoryData mCategoryData = SellingDataOperator.Category
						.getCategoryByCategoryID(GlobalSetting.dataOpenHelper,
								GlobalSetting.latestSelectedBookCaseCategoryID);
				Date date = new Date();
				// The ID is the clock's millisecond count mod 100000, so it always falls in
				// 0..99999; for example 123456789 gives 56789.
				int BookID = (int) (date.getTime() % 100000);

				SellingBookData mBookData = new SellingBookData(BookID,
						mCategoryData.getCategoryID(),
						mCategoryData.getCateType(),
						book.BookName,
						book.Cover,
						book.Date,
						i,
						book.Author,
						book.Outline,
						book.Introduction,
						book.FilePath,
						"0",
						GlobalSetting.Account,
						book.RoomName,
						book.AttachName,
						book.IsBookMark,
						"Y",
						"N", "0");
				SellingDataOperator.Books.insert(
						GlobalSetting.dataOpenHelper, mBookData);
			}

		}
	}

	/*
	 * 重新裝載BookCase的書架資訊
	 */
	public void initialBook(int BeginIndex, int EndIndex)
	{
		// Callers may pass the two indexes in either order; after the swap BeginIndex <= EndIndex.
		if (BeginIndex > EndIndex)
		{
			int temp = BeginIndex;
			BeginIndex = EndIndex;
			EndIndex = temp;
		}
		Log.d("bookPositionChange", BeginIndex + " to " + EndIndex);
		cleanBookBetweenTwoPosition(BeginIndex, EndIndex);
		// 初始範圍中第一層的book
		int BeginLayer = BeginIndex / layerBookNum;
		// 初始範圍中結束層的
		int EndLayer = EndIndex / layerBookNum;
		// 要重新設定的book範圍上限
		int bound = Math.min((EndLayer + 1) * layerBookNum, XmlList.size());

		// Whole layers are rebuilt, not only the cleared range. With layerBookNum 5, indexes 7 to
		// 12 rebuild 5..14, capped at XmlList.size().
		for (int i = BeginLayer * layerBookNum; i < bound; i++)
		{
			// 取得該Book資料
			BookCache.BookXmlData data = XmlList.get(i);
			int layer = i / layerBookNum;
			int pos = i % layerBookNum;
			Layrlist.get(layer).createLink(data, pos, bookMovable,
					bookLongClickable, null, false);
		}
		// 將書加入內頁
		RelativeLayout relativeLayout = (RelativeLayout) flipperDetail
				.getChildAt(0);
		// This expects flipperDetail child 0 to be a RelativeLayout holding a ScrollView holding a
		// LinearLayout, as initialBookDetail builds it. Any other layout throws ClassCastException
		// or NullPointerException here.
		ScrollView sv = (ScrollView) relativeLayout.getChildAt(0);
		LinearLayout linearlayout = (LinearLayout) sv.getChildAt(0);
		// cleanBookBetweenTwoPosition clears every detail view entirely, so every book is appended
		// again, not just the moved range.
		for (int i = 0; i < XmlList.size(); i++)
		{
			BookCache.BookXmlData data = XmlList.get(i);
			for (int j = 0; j < linearlayout.getChildCount(); j++)
				if (linearlayout.getChildAt(j) instanceof BookCaseDetailView)
					((BookCaseDetailView) linearlayout.getChildAt(j))
							.appendBook(data, bookLongClickable, null, false);
		}
	}
	// 檢查檔案否存在
	public boolean isBookExist(String filePath)
	{
		return new File(filePath).exists();
	}
	// 清除所有書籍
	public void cleanAllBook()
	{
		Log.d("FliperBookCase", "cleanAllBook");
		// 清除所有書本的按鈕
		for (int k = 0; k < Layrlist.size(); k++)
		{
			Layrlist.get(k).CleanBook();
		}
		// 清除detailview
		RelativeLayout relativeLayout = (RelativeLayout) flipperDetail
				.getChildAt(0);
		// Each level is null-checked, so this can run before the detail page has children.
		if (relativeLayout != null)
		{
			ScrollView sv = (ScrollView) relativeLayout.getChildAt(0);
			if (sv != null)
			{
				LinearLayout linearlayout = (LinearLayout) sv.getChildAt(0);
				if (linearlayout != null)
				{
					for (int i = 0; i < linearlayout.getChildCount(); i++)
						// 清除點擊資訊
						if (linearlayout.getChildAt(i) instanceof BookCaseDetailView)
							((BookCaseDetailView) linearlayout.getChildAt(i))
									.clearAll();
				}
			}

		}
	}

	// 清除兩起始之間index的書
	private void cleanBookBetweenTwoPosition(int BeginIndex, int EndIndex)
	{
		// 書本的起始層
		int BeginLayer = BeginIndex / layerBookNum;
		// 書本的結束層
		int EndLayer = EndIndex / layerBookNum;
		// 起始在layer的第幾本書
		int BeginPos = BeginIndex % layerBookNum;
		// 結束在layer的第幾本書
		int EndPos = EndIndex % layerBookNum;
		// When both indexes are in one layer, only the slots BeginPos..EndPos are cleared.
		if (BeginLayer == EndLayer)
			Layrlist.get(BeginLayer).CleanBook(BeginPos, EndPos);
		else
		{
			for (int k = BeginLayer; k <= EndLayer; k++)
			{
				// 第一層，清除[開始位置]~[最後一本] (跳躍到的最後一層)
				if (k == BeginLayer)
					Layrlist.get(k).CleanBook(BeginPos,
							Layrlist.get(k).getChildCount() - 1);
				// 最後一層，[第一本]～[指定的結束]
				else if (k == EndLayer)
					Layrlist.get(k).CleanBook(0, EndPos);
				else
					Layrlist.get(k).CleanBook(0,
							Layrlist.get(k).getChildCount() - 1);
			}
		}
		RelativeLayout relativeLayout = (RelativeLayout) flipperDetail
				.getChildAt(0);
		ScrollView sv = (ScrollView) relativeLayout.getChildAt(0);
		LinearLayout linearlayout = (LinearLayout) sv.getChildAt(0);
		for (int i = 0; i < linearlayout.getChildCount(); i++)
			// 清除點擊資訊
			if (linearlayout.getChildAt(i) instanceof BookCaseDetailView)
				((BookCaseDetailView) linearlayout.getChildAt(i)).clearAll();
	}

	// 製作書架
	public ScrollView initialBookcase(String keyword)
	{
		ScrollView scrollView = new ScrollView(activity);
		scrollView.setHorizontalFadingEdgeEnabled(false);
		RelativeLayout bookcaseLayout = new RelativeLayout(activity);
		// marqueeLayer與searchBar的初始Height為0
		marqueeParamsHeight = searchBarParamsHeight = 0;
		// 如果跑馬燈開啟，則給layerHeight 210的高度
		if (Config.isMarqueeEnable)
		{
			// layerHeight is static and is set only here; without the marquee it keeps whatever
			// value it already held.
			layerHeight = 210;
			marqueeParamsHeight = 91;
			marqueeLayout = new MarqueeLayer(activity);
			marqueeLayout.initial(Config.ScreenWidth, marqueeParamsHeight,
					ratio);
			marqueeLayout.setPosition(0, logoBarHeight);
			bookcaseLayout.addView(marqueeLayout);
		}

		// 如果有開啟搜尋列，則製作搜索列設定
		if (Config.isSearchEnable)
		{
			// The search bar sits below the logo bar and the marquee, for example 43 + 91 = 134.
			bookcaseSearchBarLayout = new SearchBar(activity, this,
					marqueeParamsHeight + logoBarHeight,
					SearchBar.BackgroundType.BOOK_CASE, isAllsearch);
			bookcaseSearchBarLayout.setParentBookCase(this);
			bookcaseSearchBarLayout.setKeyword(keyword);
			bookcaseSearchBarLayout.detectingClearButtonVisibility();
			searchBarParamsHeight = bookcaseSearchBarLayout
					.getContainerLayoutHeight();
			Log.d("FilperBookCase", "searchBarParamsHeight = "
					+ searchBarParamsHeight);
			bookcaseLayout.addView(bookcaseSearchBarLayout);
		}
		// 書架
		for (int k = 0; k < prepareLayer; k++)
		{
			BookCaseLayer bcl = new BookCaseLayer(activity);
			Layrlist.add(bcl);
			bcl.initial(Config.ScreenWidth, layerHeight, layerBookNum, ratio);
			bcl.setParentFliperBookCase(this);
			bookcaseLayout.addView(bcl);

			// For example, with layerHeight 210, logo 43, marquee 91 and no search bar, layer 2
			// starts at y = 420 + 43 + 91 = 554.
			bcl.setPosition(0, (layerHeight * k) + logoBarHeight
					+ marqueeParamsHeight + searchBarParamsHeight);
		}

		scrollView.addView(bookcaseLayout);

		return scrollView;
	}

	/*
	 * 設定書櫃的層數
	 */
	private void initialBookCaseLayerNumber(
			ArrayList<BookCaseLayer> layerCollection)
	{
		Log.d("FliperBookCase", "initialBookCaseLayerNumber start.");
		Bitmap background = LoadAssetsImage.loadBitmap("bookCaseLayerNumber.png", Bitmap.Config.ARGB_4444);
		RelativeLayout.LayoutParams layerNumberBackgroundParam = new RelativeLayout.LayoutParams(
				background.getWidth(), background.getHeight());
		layerNumberBackgroundParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layerNumberBackgroundParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layerNumberBackgroundParam.leftMargin = 14;
		// 依螢幕密度放大
			if (Config.device_screenLayoutDpi >= 320)
			{
				layerNumberBackgroundParam.leftMargin *= 2;
				layerNumberBackgroundParam.width *= 2;
				layerNumberBackgroundParam.height *= 2;
			}
			else if (Config.device_screenLayoutDpi >= 240)
			{
				layerNumberBackgroundParam.leftMargin *= 1.5f;
				layerNumberBackgroundParam.width *= 1.5f;
				layerNumberBackgroundParam.height *= 1.5f;
			}

		RelativeLayout.LayoutParams layerNumberTextParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layerNumberTextParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		int layerNumber = 1;
		for (BookCaseLayer layer : layerCollection)
		{
			RelativeLayout layerNumberLayout = new RelativeLayout(activity);
			// One LayoutParams object and one bitmap are shared by every layer-number view.
			layerNumberLayout.setLayoutParams(layerNumberBackgroundParam);
			layerNumberLayout.setBackground(new BitmapDrawable(null, background));
			TextView numberText = new TextView(activity);
			// The number is zero-padded to four digits, so 7 shows as "0007"; numbers above 9999
			// keep all their digits.
			numberText.setText(String.format("%4s", String.valueOf(layerNumber++)).replace(
					' ', '0'));
			numberText.setTextColor(Color.WHITE);
			numberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			numberText.setLayoutParams(layerNumberTextParam);
			layerNumberLayout.addView(numberText);
			layer.addView(layerNumberLayout);
		}

		Log.d("FliperBookCase", "initialBookCaseLayerNumber end.");
	}

	// 製作內頁
	public ScrollView initialBookDetail(boolean showKeyword, String keyword)
	{
		ScrollView scrollView;
		scrollView = new ScrollView(activity);
		RelativeLayout.LayoutParams innerLinearLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(innerLinearLayout);
		if (Config.isSearchEnable)
		{
			detailSearchBarLayout = new SearchBar(activity, this, 0,
					SearchBar.BackgroundType.DETAIL_VIEW, isAllsearch);
			detailSearchBarLayout.setParentBookCase(this);
			detailSearchBarLayout.setKeyword(keyword);
			detailSearchBarLayout.detectingClearButtonVisibility();
			// This overwrites the shared field with the detail bar's height. Layer positions
			// already set by initialBookcase are not recomputed.
			searchBarParamsHeight = detailSearchBarLayout
					.getContainerLayoutHeight();

			Log.d("FliperBookCase", "logoBarHeight is " + logoBarHeight);
			linearLayout.addView(detailSearchBarLayout);
		}
			bookcaseDetailLayout = new BookCaseDetailView(activity, scrollView,
					Config.ScreenWidth, Config.ScreenHeight, 0, showKeyword,
					keyword, isNewtonCase, isShowAuthor, isShowBookName,
					isShowOutline, isShowIntroContent);

		bookcaseDetailLayout.setParentFliperBookCase(this);
		linearLayout.addView(bookcaseDetailLayout);

		scrollView.addView(linearLayout);
		if (Config.isEBag)
		{
			scrollView
					.setBackgroundResource(Config.BookCaseTemplateList[6]);
		}
		else if (Config.isExecutiveYuan || Config.isControlYuan)
		{
			scrollView
					.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("bookcasedetailbg.png")));
		}
		else
		{
			// 一般版本
			scrollView
					.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("detailbg.png")));
		}

		scrollView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		return scrollView;
	}

	public void FlingNext()
	{
		// With a single case there is nothing to flip to.
		if (totalCase != 1)
		{
			int Nextcase = currentCase + 1;
			// The last case does not wrap around to the first.
			if (Nextcase != totalCase)
			{
				// 紀錄上一個ScrollView的Y方向上的值(不然翻頁時會變0)
				flipper.getChildAt(currentCase).scrollTo(
						0,
						flipper.getChildAt(currentCase)
								.getScrollY());
				// 將下一個ScrollView設定為一開始捲動時有紀錄的值
				flipper.getChildAt(Nextcase)
						.scrollTo(
								0,
								flipper.getChildAt(currentCase)
										.getScrollY());
				flipper.setInAnimation(inFromRightAnimation());
				flipper.setOutAnimation(outToRightAnimation());
				flipper.showNext();
				currentCase = Nextcase;
			}
		}
	}

	public void FlingPrev()
	{
		if (totalCase != 1)
		{
			int Prevcase = currentCase - 1;
			if (Prevcase >= 0)
			{
				// 紀錄上一個ScrollView的Y方向上的值(不然翻頁時會變0)
				flipper.getChildAt(currentCase).scrollTo(
						0,
						flipper.getChildAt(currentCase)
								.getScrollY());
				// 將下一個ScrollView設定為一開始捲動時有紀錄的值
				flipper.getChildAt(Prevcase)
						.scrollTo(
								0,
								flipper.getChildAt(currentCase)
										.getScrollY());

				flipper.setInAnimation(inFromLeftAnimation());
				flipper.setOutAnimation(outToLeftAnimation());
				flipper.showPrevious();
				currentCase = Prevcase;
			}

		}

	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(Config.StringsDic.get("choiceImportBookMsg"));
				DialogInterface.OnMultiChoiceClickListener mutiListener = new DialogInterface.OnMultiChoiceClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface,
							int which, boolean isChecked)
					{
						// selected, fileItem, pathList and df are all indexed by the same list
						// position, so they must stay in step.
						selected[which] = isChecked;
					}
				};
				builder.setMultiChoiceItems(fileItem, selected, mutiListener);
				DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface,
							int which)
					{
					// 先將所有使用者選中的檔案塞入一個ArrayList中，然後開始解壓縮
						for (int i = 0; i < selected.length; i++)
						{
							if (selected[i])
							{
								// Only entries in df that are non-null and non-empty are queued
								// for deletion.
								allunZipPath.add(pathList[i]);
								if (df.get(i) != null
										&& !df.get(i).isEmpty()){
									
									deleteTargetFilePath.add(df.get(i));
								}
							}
						}
						// 設定每一個要解壓縮的檔案路徑
						for (int i = 0; i < allunZipPath.size(); i++)
						{
							Log.d("FliperBookCase", "要解壓縮的path:"
									+ allunZipPath.get(i));
							unipper.setPath(allunZipPath.get(i));
						}
						if(allunZipPath.size() == 0)
							// 沒有要解壓縮的檔案，移除對話視窗
							removeDialog(1);
						else
						{
							unipper.setDeleteTargetFilePath(deleteTargetFilePath);
							unipper.unZipFile();
						// 解壓縮完成，移除對話視窗
						removeDialog(1);
						}
					}
				};
				builder.setPositiveButton(Config.StringsDic.get("okMsg"), btnListener);
				builder.setNeutralButton(Config.StringsDic.get("cancelMsg"),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								removeDialog(1);
							}
						});
				dialog = builder.create();
				break;
		}
		return dialog;
	}

	public String findBookNameByFilePath(String filePath)
	{
		String ans = "";
		for (int i = 0; i < XmlList.size(); i++)
		{
			// This is an exact string match and returns the first hit. When nothing matches it
			// returns "" rather than null.
			if (XmlList.get(i).FilePath.compareTo(filePath) == 0)
			{
				return XmlList.get(i).BookName;
			}
		}
		return ans;
	}

	/**
	 * The same lookup as findBookNameByFilePath, returning AttachName instead.
	 */
	public String findAttachNameByFilePath(String filePath)
	{
		String ans = "";
		for (int i = 0; i < XmlList.size(); i++)
		{
			if (XmlList.get(i).FilePath.compareTo(filePath) == 0)
			{
				return XmlList.get(i).AttachName;
			}
		}
		return ans;
	}

	public void CheckSuitableVersion()
	{

		// The dialog appears only when both conditions hold; its single button ends the activity.
		if (Config.currentAPIversion == 8 && Config.osVersion >= 11)
		{
			// create a TextView to be an AlertDialog title
			final TextView msg = new TextView(activity);
			msg.setText(Config.StringsDic.get("newVersionMsg"));
			msg.setGravity(Gravity.CENTER);
			// getTextSize returns pixels but setTextSize(float) takes sp, so on screens denser
			// than mdpi the title ends up more than twice its default size.
			msg.setTextSize(msg.getTextSize() * 2);
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setCustomTitle(msg);
			alert.setNegativeButton(Config.StringsDic.get("closeMsg"), new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{
					FliperBookCase.this.onDestroy();
					FliperBookCase.this.finish();
				}
			});
			alert.show();
		}

	}

	File[] file;
	File RootDirectory;

	private void modifyDirectory()
	{
		// The mkdirs result is ignored; this only logs after trying.
		if (!RootDirectory.exists())
		{
			new File(RootDirectory.toString()).mkdirs(); // 建立資料夾
			Log.d("modifyDirectory",
					"Create RootDirectory : " + RootDirectory.toString());
		}
		File preRootDirectory = new File(Config.SDCardRoot + File.separator
				+ Config.ModifyRootDirectoryPath + File.separator);
		if (preRootDirectory.exists())
		{
			file = preRootDirectory.listFiles();
			for (int k = 0; k < file.length; k++)
			{
				String path = file[k].getAbsolutePath();
				// Entries whose path equals the new root or the zip root string stay where they
				// are; everything else is moved.
				if (!path.equals(Config.SDCardRoot + File.separator
						+ Config.NewRootDirectoryPath + File.separator)
						&& !path.equals(Config.ZipRootDirectoryPath
								+ File.separator))
				{
					Log.d("modifyDirectory",
							"被移動的(" + k
									+ "): "
									+ path.substring(
											path.lastIndexOf('/') + 1,
											path.length()));
					// The entry keeps its name under the new root, for example <old root>/abc
					// moves to SDCardRoot/NewRootDirectoryPath/abc.
					String destFilefolder = Config.SDCardRoot + File.separator
							+ Config.NewRootDirectoryPath + File.separator
							+ path.substring(path.lastIndexOf('/') + 1,
									path.length());

					if (move(path.toString(), destFilefolder))
					{
						Log.d("modifyDirectory", "Move Folder Success!");
					}
					else
					{
						Log.d("modifyDirectory", "Move Folder Failed!");
					}
				}
				else
				{
					Log.d("modifyDirectory",
							"不可移動的資料夾("
									+ k
									+ "): "
									+ path.substring(
											path.lastIndexOf('/') + 1,
											path.length()));
				}
			}
		}
		else
		{
			Log.d("modifyDirectory", "RootDirectory not exist");
		}
		// The modifyOK marker is written whether or not each move succeeded; a failed
		// createNewFile is only printed.
		File modify = new File(Config.SDCardRoot + File.separator
				+ Config.ModifyRootDirectoryPath + "/modifyOK");
		if (!modify.exists())
		{
			try
			{
				modify.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 搬移檔案到新目錄
	 */
	public static boolean move(String srcFile, String destPath)
	{

		File file = new File(srcFile);
		Log.d("modifyDirectory", "來源:" + srcFile + "  目的地:" + destPath);

		// Move file to new directory
		boolean success = file.renameTo(new File(destPath));

		return success;
	}
}
