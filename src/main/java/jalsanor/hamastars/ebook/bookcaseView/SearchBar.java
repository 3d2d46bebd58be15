/*
 * Builds a search strip entirely in code. A centered vertical container holds one row: a title, a
 * start image, an edit box with a clear button, an end image and a search button. Border images
 * flank the container, and the background is chosen by BackgroundType. Sizes start at phone values
 * and grow 1.5x or 2x on tablets, depending on dpi. Pressing Enter or the search button hides the
 * keyboard and passes the trimmed keyword to the FliperBookCase given by setParentBookCase. The
 * clear button empties the box and asks that bookcase to drop its results.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.view.CustomEditText;

/**
 * SearchBar ：搜尋控制區，由標題、關鍵字編輯框、清除按鈕、搜尋按鈕組成
 * 
 * */
public class SearchBar extends RelativeLayout {
	/**
	 * Row built by initContentLayout; it is nested inside searchBarContainerLayout, which the
	 * constructor adds to this bar.
	 */
	protected RelativeLayout searchBarContentLayout;
	protected LinearLayout searchBarContainerLayout;
	protected TextView txtViewSearchTitle;
	protected ImageView imgViewSearchStart;
	protected ImageView imgViewSearchEnd;
	protected CustomEditText editTextKeyword;
	protected LinearLayout searchBarEditLayout;
	protected Button btnViewClearKeyword;
	protected Button btnViewSearch;
	protected ImageView imgViewBackgroundLeft;
	protected ImageView imgViewBackgroundRight;
	private ImageView imgViewBackgroundCenter;
	Context context;
	public enum BackgroundType{BOOK_CASE,DETAIL_VIEW};
	protected BackgroundType backgroundType;
	/**
	 * Random base for child view IDs. The children use base + 1 through base + 10, and the
	 * RIGHT_OF and LEFT_OF rules find their neighbours by these IDs.
	 */
	private int _idBaseNumber;
	/**
	 * Pixel sizes for phones. The constructor raises them on tablets before initContentLayout
	 * reads CONTENT_LAYOUT_HEIGHT.
	 */
	private int CONTENT_LAYOUT_HEIGHT = 30;
	private int CONTAINER_LAYOUT_HEIGHT = 60;
	private int BACKGROUND_BORDER_WIDTH = 14;
	/**
	 * Stays null until setParentBookCase is called; until then, searching and clearing only touch
	 * the edit box.
	 */
	protected FliperBookCase fliperBookCase;
	Activity parentActivity;
	/**
	 * Chooses the title text in initContentLayout, so it must be assigned before that call.
	 */
	public boolean isAllsearch = false;

	public SearchBar(Context context, Activity parent, int topMargin,
			BackgroundType backgroundType,boolean isAllsearch)
	{
		super(context);
		// 判斷設備型號
		if (Config.platForm == GlobalSetting.PlatForm.Tablet
				&& Config.device_screenLayoutDpi >= 320) {
			// At 320 dpi or more, tablets double the phone sizes (30→60, 60→120, 14→28). The else
			// branch gives 1.5x for 240–319 dpi (30→45, 60→90, 14→21). Other devices keep the
			// defaults.
			CONTENT_LAYOUT_HEIGHT = 60;
			CONTAINER_LAYOUT_HEIGHT = 120;
			BACKGROUND_BORDER_WIDTH = 28;
		} else if (Config.platForm == GlobalSetting.PlatForm.Tablet
				&& Config.device_screenLayoutDpi >= 240) {
			CONTENT_LAYOUT_HEIGHT = 45;
			CONTAINER_LAYOUT_HEIGHT = 90;
			BACKGROUND_BORDER_WIDTH = 21;
		}
		// These fields must be set before initContentLayout runs below, because it reads context,
		// isAllsearch and backgroundType.
		this.context = context;
		this.parentActivity = parent;
		this.backgroundType = backgroundType;
		this.isAllsearch = isAllsearch;
		Log.d("SearchBar", "SearchBar constructing");
		// 取得隨機整數，避免出現與原類別相同ID的控制項
		Random random = new Random();
		// nextInt(90000) + 1 gives a base from 1 to 90000, so the highest child ID is at most
		// 90010.
		this._idBaseNumber = random.nextInt(90000) + 1;

		// The bar is full width with a fixed height of CONTAINER_LAYOUT_HEIGHT, offset from the
		// top by topMargin.
		LayoutParams thisLayout = new LayoutParams(
				LayoutParams.FILL_PARENT,
				CONTAINER_LAYOUT_HEIGHT);
		thisLayout.topMargin = topMargin;
		this.setLayoutParams(thisLayout);
		// Must run before the content row is added to the container below, since it creates
		// searchBarContentLayout.
		initContentLayout();

		LayoutParams containerLayout = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Centers the content column both horizontally and vertically within the bar.
		containerLayout.addRule(CENTER_IN_PARENT);
		searchBarContainerLayout = new LinearLayout(context);
		searchBarContainerLayout.setId(this._idBaseNumber + 8);
		searchBarContainerLayout.setLayoutParams(containerLayout);
		searchBarContainerLayout.setOrientation(LinearLayout.VERTICAL);

		// Each border image is BACKGROUND_BORDER_WIDTH wide and full height, pinned to the left or
		// right edge.
		LayoutParams leftImageLayout = new LayoutParams(
				BACKGROUND_BORDER_WIDTH,
				LayoutParams.FILL_PARENT);
		leftImageLayout.addRule(ALIGN_PARENT_LEFT);
		imgViewBackgroundLeft = new ImageView(context);
		imgViewBackgroundLeft.setId(this._idBaseNumber + 9);
		imgViewBackgroundLeft.setLayoutParams(leftImageLayout);
		// 背景圖片 左
		if (this.backgroundType == BackgroundType.BOOK_CASE)
		{

			// BOOK_CASE uses separate left, center and right pieces. DETAIL_VIEW uses detailbg.png
			// for both borders and for the whole bar background.
			imgViewBackgroundLeft.setBackgroundDrawable(new BitmapDrawable(
					 LoadAssetsImage.loadBitmap("searchbg_01.png")));
		}
		if (this.backgroundType == BackgroundType.DETAIL_VIEW)
			imgViewBackgroundLeft.setBackgroundDrawable(new BitmapDrawable(
					 LoadAssetsImage.loadBitmap("detailbg.png")));

		LayoutParams rightImageLayout = new LayoutParams(
				BACKGROUND_BORDER_WIDTH,
				LayoutParams.FILL_PARENT);
		rightImageLayout.addRule(ALIGN_PARENT_RIGHT);
		imgViewBackgroundRight = new ImageView(context);
		imgViewBackgroundRight.setId(this._idBaseNumber + 10);
		imgViewBackgroundRight.setLayoutParams(rightImageLayout);
		// 背景圖片 右
		if (this.backgroundType == BackgroundType.BOOK_CASE)
			imgViewBackgroundRight.setBackgroundDrawable(new BitmapDrawable(
					 LoadAssetsImage.loadBitmap("searchbg_03.png")));
		if (this.backgroundType == BackgroundType.DETAIL_VIEW)
			imgViewBackgroundRight.setBackgroundDrawable(new BitmapDrawable(
					 LoadAssetsImage.loadBitmap("detailbg.png")));

		searchBarContainerLayout.addView(searchBarContentLayout);

		// These params are handed to addView for the BOOK_CASE center image before the RIGHT_OF
		// and LEFT_OF rules are added below. The rules are set on that same object, so the image
		// lies between the two borders.
		LayoutParams centerImageLayout = new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// 背景圖片 中，放在SearchBar底層
		if (this.backgroundType == BackgroundType.BOOK_CASE)
		{
			imgViewBackgroundCenter = new ImageView(context);
			imgViewBackgroundCenter.setBackgroundDrawable(new BitmapDrawable(
					 LoadAssetsImage.loadBitmap("searchbg_02.png")));
			this.addView(imgViewBackgroundCenter, centerImageLayout);
		}
		if (this.backgroundType == BackgroundType.DETAIL_VIEW)
			this.setBackgroundDrawable(new BitmapDrawable(
					 LoadAssetsImage.loadBitmap("detailbg.png")));

		centerImageLayout.leftMargin = 0;
		centerImageLayout.rightMargin = 0;
		centerImageLayout
				.addRule(RelativeLayout.RIGHT_OF, imgViewBackgroundLeft.getId());
		centerImageLayout.addRule(RelativeLayout.LEFT_OF,
				imgViewBackgroundRight.getId());

		// Children are added in this order after the center image, which the BOOK_CASE branch
		// added first.
		this.addView(imgViewBackgroundLeft);
		this.addView(searchBarContainerLayout);
		this.addView(imgViewBackgroundRight);
		Log.d("SearchBar", "SearchBar constructed");
	}

	/**
	 * Builds the row left to right, anchoring each piece RIGHT_OF the one before by ID: title,
	 * start image, edit holder, end image, then search button. Image-sized pieces take their
	 * bitmap's pixel size, scaled by the same tablet factors; for example, a 20 px cap becomes 40
	 * px at 320 dpi or more and 30 px at 240–319 dpi.
	 */
	private void initContentLayout()
	{
		Log.d("SearchBar", "SearchBar.initContentLayout begins");
		LayoutParams contentLayout = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		searchBarContentLayout = new RelativeLayout(context);
		searchBarContentLayout.setLayoutParams(contentLayout);

		LayoutParams txtViewLayout = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		txtViewLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		txtViewLayout.leftMargin = 0;
		txtViewLayout.topMargin = 0;
		txtViewSearchTitle = new TextView(context);
		txtViewSearchTitle.setId(this._idBaseNumber + 1);
		if (isAllsearch ==true)
			txtViewSearchTitle.setText("全部搜尋 : ");
		else 
			txtViewSearchTitle.setText("分類搜尋 : ");

		txtViewSearchTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		txtViewSearchTitle.setLayoutParams(txtViewLayout);
		txtViewSearchTitle.setGravity(Gravity.CENTER_VERTICAL);
		if (backgroundType == BackgroundType.BOOK_CASE)
			txtViewSearchTitle.setTextColor(Color.WHITE);
		if (backgroundType == BackgroundType.DETAIL_VIEW)
			txtViewSearchTitle.setTextColor(Color.BLACK);

		// This bitmap supplies only the size of the start image; the drawable set below comes from
		// a separate loadBitmap call.
		Bitmap searchStart = LoadAssetsImage.loadBitmap("search_view1.png");
		LayoutParams searchStartParams = new LayoutParams(
				searchStart.getWidth(),
				searchStart.getHeight());
		searchStartParams.addRule(RelativeLayout.CENTER_VERTICAL);
		searchStartParams.addRule(RelativeLayout.RIGHT_OF,
				txtViewSearchTitle.getId());
		if (Config.platForm == GlobalSetting.PlatForm.Tablet
				&& Config.device_screenLayoutDpi >= 320) {
			searchStartParams.width = searchStartParams.width * 2;
			searchStartParams.height = searchStartParams.height * 2;
		} else if (Config.platForm == GlobalSetting.PlatForm.Tablet
				&& Config.device_screenLayoutDpi >= 240) {
			// The int cast truncates; for example, 15 * 1.5 = 22.5 becomes 22.
			searchStartParams.width = (int) (searchStartParams.width * 1.5f);
			searchStartParams.height = (int) (searchStartParams.height * 1.5f);
		}
		imgViewSearchStart = new ImageView(context);
		imgViewSearchStart.setId(this._idBaseNumber + 2);
		imgViewSearchStart.setImageDrawable(new BitmapDrawable(
				 LoadAssetsImage.loadBitmap("search_view1.png")));
		imgViewSearchStart.setLayoutParams(searchStartParams);
		imgViewSearchStart.setScaleType(ImageView.ScaleType.FIT_XY);

		// Only the width is scaled below, because CONTENT_LAYOUT_HEIGHT was already raised for
		// tablets in the constructor.
		Bitmap searchBarBackground = LoadAssetsImage.loadBitmap("search_view2.png");
		LayoutParams linearEditLayout = new LayoutParams(
				searchBarBackground.getWidth(),
				CONTENT_LAYOUT_HEIGHT);
		linearEditLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		linearEditLayout.addRule(RelativeLayout.RIGHT_OF,
				imgViewSearchStart.getId());
		if (Config.platForm == GlobalSetting.PlatForm.Tablet
				&& Config.device_screenLayoutDpi >= 320) {
			linearEditLayout.width = linearEditLayout.width * 2;
		} else if (Config.platForm == GlobalSetting.PlatForm.Tablet
				&& Config.device_screenLayoutDpi >= 240) {
			linearEditLayout.width = (int) (linearEditLayout.width * 1.5f);
		}
		searchBarEditLayout = new LinearLayout(context);
		searchBarEditLayout.setId(this._idBaseNumber + 3);
		searchBarEditLayout.setLayoutParams(linearEditLayout);
		searchBarEditLayout.setOrientation(LinearLayout.HORIZONTAL);
		
			searchBarEditLayout.setBackgroundDrawable(new BitmapDrawable(searchBarBackground));

		// With weight 1, the edit text takes the width left over after the clear button. It sits 2
		// px shorter than its holder, aligned to the bottom.
		LinearLayout.LayoutParams editTextLayout = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				CONTENT_LAYOUT_HEIGHT - 2);
		editTextLayout.weight = 1;
		editTextLayout.gravity = Gravity.BOTTOM;
		editTextKeyword = new CustomEditText(context);
		editTextKeyword.setId(this._idBaseNumber + 4);
		editTextKeyword.setInputType(InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
		editTextKeyword.setTextColor(Color.WHITE);
		editTextKeyword.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		editTextKeyword.setLayoutParams(editTextLayout);
		editTextKeyword.setBackgroundColor(Color.TRANSPARENT);
		// This listener handles Enter-to-search and keeps the clear button's visibility in step
		// with the text.
		editTextKeyword.setOnKeyListener(searchKeyEvent);
		editTextKeyword.setGravity(Gravity.CENTER_VERTICAL
				| Gravity.LEFT);
		editTextKeyword.setSingleLine();
		// Single line, ellipsized at the start, so a long keyword shows its end.
		editTextKeyword.setEllipsize(TextUtils.TruncateAt.START);
		editTextKeyword.setPadding(1, 1, 1, 1);

		Bitmap clearKeyword = LoadAssetsImage.loadBitmap("search_clear.png");
		LinearLayout.LayoutParams btnClearLayout = new LinearLayout.LayoutParams(
				clearKeyword.getWidth(),
				clearKeyword.getHeight());
		btnClearLayout.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		if (Config.platForm == GlobalSetting.PlatForm.Tablet
				&& Config.device_screenLayoutDpi >= 320) {
			btnClearLayout.width = btnClearLayout.width * 2;
			btnClearLayout.height = btnClearLayout.height * 2;
		} else if (Config.platForm == GlobalSetting.PlatForm.Tablet
				&& Config.device_screenLayoutDpi >= 240) {
			btnClearLayout.width = (int) (btnClearLayout.width * 1.5f);
			btnClearLayout.height = (int) (btnClearLayout.height * 1.5f);
		}

		btnViewClearKeyword = new Button(context);
		btnViewClearKeyword.setId(this._idBaseNumber + 5);
		btnViewClearKeyword.setLayoutParams(btnClearLayout);
		btnViewClearKeyword.setBackgroundDrawable(new BitmapDrawable(
				 clearKeyword));
		// INVISIBLE rather than GONE keeps the button's space reserved, so the edit text width
		// stays the same as the button appears and disappears.
		btnViewClearKeyword.setVisibility(View.INVISIBLE);
		btnViewClearKeyword.setOnClickListener(clearClickEvent);

		searchBarEditLayout.addView(editTextKeyword);
		searchBarEditLayout.addView(btnViewClearKeyword);

		Bitmap searchEnd = LoadAssetsImage.loadBitmap("search_view3.png");
		LayoutParams searchEndParams = new LayoutParams(
				searchEnd.getWidth(),
				searchEnd.getHeight());
		searchEndParams.addRule(RelativeLayout.CENTER_VERTICAL);
		searchEndParams.addRule(RelativeLayout.RIGHT_OF,
				searchBarEditLayout.getId());
		if (Config.platForm == GlobalSetting.PlatForm.Tablet
				&& Config.device_screenLayoutDpi >= 320) {
			searchEndParams.width = searchEndParams.width * 2;
			searchEndParams.height = searchEndParams.height * 2;
		} else if (Config.platForm == GlobalSetting.PlatForm.Tablet
				&& Config.device_screenLayoutDpi >= 240) {
			searchEndParams.width = (int) (searchEndParams.width * 1.5f);
			searchEndParams.height = (int) (searchEndParams.height * 1.5f);
		}
		imgViewSearchEnd = new ImageView(context);
		imgViewSearchEnd.setId(this._idBaseNumber + 6);
		imgViewSearchEnd.setLayoutParams(searchEndParams);
		imgViewSearchEnd.setImageDrawable(new BitmapDrawable(
				 searchEnd));
		imgViewSearchEnd.setScaleType(ImageView.ScaleType.FIT_XY);

		Bitmap searchButton = LoadAssetsImage
				.loadBitmap("search_button.png");
		// The search button matches the edit holder's height, and only its width is scaled. The 5
		// px left margin separates it from the end image.
		LayoutParams btnSearchLayout = new LayoutParams(
				searchButton.getWidth(),
				CONTENT_LAYOUT_HEIGHT);
		btnSearchLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		btnSearchLayout.addRule(RelativeLayout.RIGHT_OF,
				imgViewSearchEnd.getId());
		btnSearchLayout.leftMargin = 5;
		if (Config.platForm == GlobalSetting.PlatForm.Tablet
				&& Config.device_screenLayoutDpi >= 320) {
			btnSearchLayout.width = btnSearchLayout.width * 2;
		} else if (Config.platForm == GlobalSetting.PlatForm.Tablet
				&& Config.device_screenLayoutDpi >= 240) {
			btnSearchLayout.width = (int) (btnSearchLayout.width * 1.5f);
		}

		btnViewSearch = new Button(context);
		btnViewSearch.setId(this._idBaseNumber + 7);
		btnViewSearch.setLayoutParams(btnSearchLayout);
		btnViewSearch
				.setBackgroundDrawable(new BitmapDrawable(searchButton));
		btnViewSearch.setOnClickListener(searchClickEvent);

		searchBarContentLayout.addView(txtViewSearchTitle);
		searchBarContentLayout.addView(imgViewSearchStart);
		searchBarContentLayout.addView(searchBarEditLayout);
		searchBarContentLayout.addView(imgViewSearchEnd);
		searchBarContentLayout.addView(btnViewSearch);
		Log.d("SearchBar", "SearchBar.initContentLayout finished");
	}

	/**
	 * Replaces the params with LinearLayout.LayoutParams, which fits a LinearLayout parent. The
	 * height becomes WRAP_CONTENT, dropping the fixed container height set in the constructor.
	 */
	public void setTopMargin(int topMargin)
	{
		Log.d("SearchBar", "SearchBar.setTopMargin begins");
		LinearLayout.LayoutParams thisLayout =
				new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
		thisLayout.gravity = Gravity.CENTER_HORIZONTAL;
		thisLayout.topMargin = topMargin;
		this.setLayoutParams(thisLayout);
		this.requestLayout();
		Log.d("SearchBar", "SearchBar.setTopMargin finished");
	}

	/**
	 * 從keyword的編輯框取得輸入值
	 */
	public String getKeyword()
	{
		// Returns the trimmed text, or "" when the text is null, so a whitespace-only entry
		// becomes "" and startSearch skips it.
		String value = "";
		if (editTextKeyword.getText() == null)
		{
			value = "";
		}
		else
		{
			value = editTextKeyword.getText().toString().trim();
		}
		return value;
	}

	/**
	 * 設置輸入的關鍵字搜尋
	 * 
	 * @param newKeyword
	 *           String 輸入的關鍵字搜尋
	 */
	public void setKeyword(String newKeyword)
	{
		editTextKeyword.setText(newKeyword);
	}

	public int getContentLayoutHeight()
	{
		// Returns the tablet-adjusted value, e.g. 45 at 240–319 dpi.
		return CONTENT_LAYOUT_HEIGHT;
	}

	public int getContainerLayoutHeight()
	{
		return CONTAINER_LAYOUT_HEIGHT;
	}

	/**
	 * 設定父物件BookCase
	 * 
	 * @param _fliperBookCase
	 */
	public void setParentBookCase(FliperBookCase _fliperBookCase)
	{
		fliperBookCase = _fliperBookCase;
	}

	/**
	 * Requires parentActivity to be non-null. The soft keyboard is hidden only when some view in
	 * that activity has focus.
	 */
	private void hideVirtualKeyboard()
	{
		// 使用parentActivity獲得輸入法manager
		InputMethodManager inputManager = (InputMethodManager) parentActivity
				.getSystemService(context.INPUT_METHOD_SERVICE);
		// 有取得焦點的View時才關閉輸入法
		if (parentActivity.getCurrentFocus() != null)
		{
			// 關閉輸入法
			inputManager.hideSoftInputFromWindow(parentActivity.getCurrentFocus()
							.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Uses the untrimmed length, so a single space (length 1) still shows the clear button even
	 * though getKeyword would return "".
	 */
	public void detectingClearButtonVisibility()
	{
		btnViewClearKeyword
				.setVisibility((0 < editTextKeyword.getText().toString().length())
						? View.VISIBLE
						: View.INVISIBLE);
	}

	/**
	 * Does nothing when the trimmed keyword is empty or no bookcase is set. Otherwise it stores
	 * the keyword on the bookcase, then asks it to build the matching books.
	 */
	private void startSearch()
	{
		String Keyword = getKeyword();

		if (Keyword.equals("") != true)
		{
			if (fliperBookCase != null)
			{
				fliperBookCase.currentSearchKeyword = Keyword;
				fliperBookCase.buildSearchedBook(Keyword);
			}
		}
	}

	/**
	 * Runs whatever the box holds, resetting the bookcase's keyword to "" and removing its search
	 * results.
	 */
	private void cleanSearch()
	{
		if (fliperBookCase != null)
		{
			fliperBookCase.currentSearchKeyword = "";
			fliperBookCase.removeSearchedBook();
		}
	}

	/**
	 * Empties the box first so that the visibility check hides the button, then clears the
	 * bookcase results.
	 */
	protected OnClickListener clearClickEvent = new OnClickListener() {
		@Override
		public void onClick(View v)
		{
			Log.d("SearchBar", "SearchBar.clearClickEvent occur");
			editTextKeyword.setText("");
			detectingClearButtonVisibility();
			cleanSearch();
		}
	};

	/**
	 * Visibility is recalculated even when startSearch skips an empty keyword.
	 */
	protected OnClickListener searchClickEvent = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Log.d("SearchBar", "SearchBar.searchClickEvent occur");
			hideVirtualKeyboard();
			detectingClearButtonVisibility();
			startSearch();
		}
	};

	/**
	 * Acts only while parentActivity is set. Enter on key-down hides the keyboard and searches,
	 * and every key event, down or up, rechecks the clear button. It returns false, so the edit
	 * text still processes the key itself.
	 */
	protected OnKeyListener searchKeyEvent = new OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			Log.d("SearchBar", "SearchBar.searchKeyEvent occur");
			if (parentActivity != null)
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					switch (keyCode)
					{
						case KeyEvent.KEYCODE_ENTER :
							hideVirtualKeyboard();
							startSearch();
							break;
						default :
							break;
					}
				}
				detectingClearButtonVisibility();
			}
			return false;
		}
	};
}
