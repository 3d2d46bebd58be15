/*
 * An Android activity that lists every image in the device's external media store in a grid and
 * lets the user pick either one image or several. The intent action picks the mode. In single
 * mode, a tap returns that image's path at once as "single_path". In multiple mode, a tap selects
 * an image in GalleryAdapter and adds a scaled thumbnail to a one-row GridLayout bar, while
 * tapping a selected image removes it again. Each thumbnail's delete and left/right buttons
 * rewrite grid column specs, reorder selectedPictureViewList to match the columns, and report the
 * change to the adapter; OK returns the selected paths as "all_path".
 */
package jalsanor.hamastars.ebook.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * Activity-level fields hold the bar's sizes and list, and the inner thumbnail view reads them
 * directly, so they must be set in onCreate before any thumbnail is built.
 */
public class CustomGalleryActivity extends Activity {
    /**按照圖檔被選中的順序，把圖檔縮圖顯示在選擇結果欄的框框上，縮圖會調整到符合選擇結果欄框框的比例*/
    private class SelectedPictureView extends FrameLayout{
        /**對應到顯示容器內物件的View*/
        private SelectedPictureView selectedPictureView = null;
        /**顯示縮圖用的物件*/
        private RelativeLayout thumbnail = null;
        /**接到按鍵事件便從GridLayout移除的按鍵*/
        private TextView deleteButton = null;
        /**接到按鍵事件便在GridLayout內向後順移的按鍵*/
        private TextView sortIncreasedButton = null;
        /**接到按鍵事件便在GridLayout內向前順移的按鍵*/
        private TextView sortDecreasedButton = null;
        /**圖形按鈕的大小*/
        private int buttonSize = 40;
        /**這個選中的縮圖在圖檔庫中的ID*/
        private int indexInGallery = -1;

        /**
         * 建構子
         * @param thumbnailBitmap 圖片縮圖
         */
        public SelectedPictureView(Context context, Bitmap thumbnailBitmap) {
            super(context);
            // Scales the base size of 40 by the density ratio set in onCreate, e.g. a ratio of 1.5
            // gives 60 pixel square buttons.
            buttonSize = (int)(buttonSize * scaledRatio);

            // Keeps a reference to this view because inside the anonymous click listeners below,
            // this refers to the listener instead.
            selectedPictureView = this;
            
            /**顯示縮圖用的物件*/
            thumbnail = new RelativeLayout(context);
            thumbnail.setBackground(new BitmapDrawable(null, thumbnailBitmap));
            // The thumbnail takes the bitmap's own pixel size and is centred in the frame; the
            // caller has already zoomed the bitmap to the bar item's width and height.
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(thumbnailBitmap.getWidth(), thumbnailBitmap.getHeight());
            frameLayoutParams.gravity = Gravity.CENTER;
            addView(thumbnail, frameLayoutParams);

            /**接到按鍵事件便從GridLayout移除的按鍵*/
            deleteButton = new TextView(context);
            deleteButton.setTextSize(30);
            deleteButton.setText("\u2500");
            deleteButton.setTextColor(Color.WHITE);
            deleteButton.setBackgroundColor(Color.BLACK);
            deleteButton.setGravity(Gravity.CENTER);
            frameLayoutParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
            // The delete button sits in the frame's top-right corner.
            frameLayoutParams.gravity = Gravity.RIGHT;
            addView(deleteButton, frameLayoutParams);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //從圖檔庫取消選擇這個物件
                    int indexInViewList = selectedPictureViewList.indexOf(selectedPictureView);
                    // Deselects the image in the adapter through the gallery position recorded
                    // when the thumbnail was added.
                    adapter.changeSelection(indexInGallery);

                    //顯示容器的物件處理
                    selectedPictureChoiceLayout.removeView(selectedPictureView);
                    selectedPictureViewList.remove(selectedPictureView);
                    // The view is already out of the bar and the list here, because release
                    // recycles the thumbnail bitmap and empties the frame.
                    selectedPictureView.release();

                    //survive from the deleted one need to slide backward, so each of them needs to slide one grid first
                    for(int i=indexInViewList; i<selectedPictureViewList.size(); i++){
                        GridLayout.LayoutParams gridLayoutParams = (GridLayout.LayoutParams)selectedPictureViewList.get(i).getLayoutParams();
                        gridLayoutParams.columnSpec = GridLayout.spec(i);
                        if(i==0){
                            gridLayoutParams.leftMargin = 0;
                        }else{
                            gridLayoutParams.leftMargin = selectedPictureChoiceItemGap;
                        }

                        selectedPictureViewList.get(i).requestLayout();
                    }

                    //after canceling one selected file, the order buttons of the file that moved into the canceled one's grid need to be checked
                    if(selectedPictureViewList.size() > 0 && indexInViewList <= selectedPictureViewList.size()-1){
                        selectedPictureViewList.get(indexInViewList).setOrderButtonVisible();
                    }

                    //if the canceled file isn't the first one, also the previous grid of the canceled one needs to be checked
                    if(indexInViewList > 0){
                        selectedPictureViewList.get(indexInViewList-1).setOrderButtonVisible();
                    }
                }
            });

            /**接到按鍵事件便在GridLayout內向前順移的按鍵*/
            sortDecreasedButton = new TextView(context);
            sortDecreasedButton.setTextSize(30);
            sortDecreasedButton.setText("\u2190");
            sortDecreasedButton.setTextColor(Color.WHITE);
            sortDecreasedButton.setBackgroundColor(Color.BLACK);
            sortDecreasedButton.setGravity(Gravity.CENTER);
            // Both arrows start hidden; setOrderButtonVisible shows them once the view's place in
            // the list is known.
            sortDecreasedButton.setVisibility(View.GONE);
            frameLayoutParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
            frameLayoutParams.gravity = Gravity.BOTTOM;
            // Puts the left arrow just left of the frame's centre: at ratio 1 the item is 160 wide
            // and the button 40, so its margin is 80-10-40=30. It spans 30 to 70, leaving a 20
            // pixel gap around the centre before the right arrow at 90.
            frameLayoutParams.leftMargin = selectedPictureChoiceItemWidth/2 - (int)(10*scaledRatio) - buttonSize;
            addView(sortDecreasedButton, frameLayoutParams);
            sortDecreasedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The left arrow is visible only when the position is above zero, so
                    // position-1 always exists here.
                    int indexInViewList = selectedPictureViewList.indexOf(selectedPictureView);

                    // The left neighbour takes this view's column; if it leaves column 0 for
                    // column 1, it now needs the gap margin.
                    GridLayout.LayoutParams gridLayoutParams = (GridLayout.LayoutParams)selectedPictureViewList.get(indexInViewList-1).getLayoutParams();
                    gridLayoutParams.columnSpec = GridLayout.spec(indexInViewList);
                    if(indexInViewList == 1){
                        gridLayoutParams.leftMargin = selectedPictureChoiceItemGap;
                    }

                    gridLayoutParams = (GridLayout.LayoutParams)selectedPictureView.getLayoutParams();
                    // This view takes the neighbour's column, and at column 0 it drops its left
                    // margin.
                    gridLayoutParams.columnSpec = GridLayout.spec(indexInViewList-1);
                    if(indexInViewList == 1){
                        gridLayoutParams.leftMargin = 0;
                    }

                    // Moving the view in the list keeps list order equal to column order, which
                    // every later indexOf call relies on.
                    selectedPictureViewList.remove(selectedPictureView);
                    selectedPictureViewList.add(indexInViewList-1, selectedPictureView);
                    // Both swapped views recheck their arrows, since either may now be first or
                    // last.
                    selectedPictureView.setOrderButtonVisible();
                    selectedPictureViewList.get(indexInViewList).setOrderButtonVisible();

                    selectedPictureView.requestLayout();
                    selectedPictureViewList.get(indexInViewList).requestLayout();

                    //sort the list of selected files in one activity
                    adapter.changeSort(indexInViewList, indexInViewList-1);
                }
            });

            //接到按鍵事件便在GridLayout內向後順移的按鍵
            sortIncreasedButton = new TextView(context);
            sortIncreasedButton.setTextSize(30);
            sortIncreasedButton.setText("\u2192");
            sortIncreasedButton.setTextColor(Color.WHITE);
            sortIncreasedButton.setBackgroundColor(Color.BLACK);
            sortIncreasedButton.setGravity(Gravity.CENTER);
            sortIncreasedButton.setVisibility(View.GONE);
            frameLayoutParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
            frameLayoutParams.gravity = Gravity.BOTTOM;
            // Places the right arrow 10 scaled pixels right of the frame's centre, mirroring the
            // left arrow; at ratio 1 that is 10+80=90.
            frameLayoutParams.leftMargin = (int)(10*scaledRatio) + selectedPictureChoiceItemWidth/2;
            addView(sortIncreasedButton, frameLayoutParams);
            sortIncreasedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int indexInViewList = selectedPictureViewList.indexOf(selectedPictureView);

                    // The right arrow is visible only when this view is not last, so position+1
                    // always exists here.
                    GridLayout.LayoutParams gridLayoutParams = (GridLayout.LayoutParams)selectedPictureViewList.get(indexInViewList+1).getLayoutParams();
                    gridLayoutParams.columnSpec = GridLayout.spec(indexInViewList);
                    if(indexInViewList == 0){
                        gridLayoutParams.leftMargin = 0;
                    }

                    gridLayoutParams = (GridLayout.LayoutParams)selectedPictureView.getLayoutParams();
                    gridLayoutParams.columnSpec = GridLayout.spec(indexInViewList+1);
                    if(indexInViewList == 0){
                        gridLayoutParams.leftMargin = selectedPictureChoiceItemGap;
                    }

                    selectedPictureViewList.remove(selectedPictureView);
                    selectedPictureViewList.add(indexInViewList + 1, selectedPictureView);
                    selectedPictureView.setOrderButtonVisible();
                    selectedPictureViewList.get(indexInViewList).setOrderButtonVisible();

                    selectedPictureView.requestLayout();
                    selectedPictureViewList.get(indexInViewList).requestLayout();

                    // Reports the move to the adapter, from the old position to the new one.
                    adapter.changeSort(indexInViewList, indexInViewList+1);
                }
            });
        }

        /**
         * 有增加或刪除圖片，整個顯示容器重編號後，決定不同物件上的前後順移按鈕要不要顯示
         */
        public void setOrderButtonVisible(){
            // The right arrow shows unless the view is last, and the left arrow shows unless it is
            // first; a single thumbnail shows neither.
            int indexInViewList = selectedPictureViewList.indexOf(this);

            if(indexInViewList < (selectedPictureViewList.size()-1)){
                sortIncreasedButton.setVisibility(View.VISIBLE);
            }else{
                sortIncreasedButton.setVisibility(View.GONE);
            }

            if(indexInViewList > 0){
                sortDecreasedButton.setVisibility(View.VISIBLE);
            }else{
                sortDecreasedButton.setVisibility(View.GONE);
            }
        }

        /**
         * 釋放建構子內使用的物件
         */
        private void release(){
            // Run only after the view has left the bar and the list: the bitmap is recycled and
            // all children are removed, so the view cannot be shown again.
            deleteButton = null;
            sortIncreasedButton = null;
            sortDecreasedButton = null;
            selectedPictureView = null;
            ((BitmapDrawable)thumbnail.getBackground()).getBitmap().recycle();
            thumbnail = null;

            removeAllViews();
        }
    }

    /**
     * Reference to the activity used as the Context when thumbnails are built inside the
     * item-click listener.
     */
    private CustomGalleryActivity customGalleryActivity = null;
    private LinearLayout mainLayout = null;
    private FrameLayout imageListLayout = null;
    /**顯示被選了的圖片縮圖*/
    private GridLayout selectedPictureChoiceLayout = null;
    /**被選中的圖檔顯示物件*/
    private List<SelectedPictureView> selectedPictureViewList = null;
    /**取得按下確定鈕的事件*/
    private Button btnGalleryOk = null;
    /**按下取消鈕後系統回傳*/
    private Button btnGalleryCancel = null;
    /**把圖形縮放成符合螢幕DPI的比例*/
    private float scaledRatio = 1.0f;
    /**顯示選取結果欄的高度*/
    private int selectedPictureChoiceLayoutHeight = 120;
    /**選取結果欄中，顯示每個被選取圖片縮圖物件的高度*/
    private int selectedPictureChoiceItemHeight = 0;
    /**選取結果欄中，顯示每個被選取圖片縮圖物件的寬度*/
    private int selectedPictureChoiceItemWidth = 0;
    /**縮圖物件之間的間隔*/
    private int selectedPictureChoiceItemGap = 10;

	/**
	 * The intent action, which selects single or multiple pick mode in init.
	 */
	String action;
	ImageView imgNoMedia;
	ImageLoader imageLoader;
	GalleryAdapter adapter;
	Handler handler;
	GridView gridGallery;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// After a global reset the app is restarted and none of the UI below is built.
		if(GlobalSetting.valueHasBeenReseted){
			Utility.restartApp(this);
		}else{
			requestWindowFeature(Window.FEATURE_NO_TITLE);

	        setContentView(R.layout.gallery);
            // The ratio must be known before the pixel sizes below are computed and before any
            // thumbnail scales its buttons.
            scaledRatio = CheckDeviceLayout.scaledRatioByDpi();

            customGalleryActivity = this;

            Bitmap bg = LoadAssetsImage.loadBitmap("pickerbg.png");

            mainLayout = (LinearLayout)findViewById(R.id.mainLayout);
            mainLayout.setBackgroundColor(Color.GRAY);

            imageListLayout = (FrameLayout)findViewById(R.id.frameLayout);
            imageListLayout.setBackground(new BitmapDrawable(null, bg));

            selectedPictureChoiceLayoutHeight = (int)(selectedPictureChoiceLayoutHeight * scaledRatio);
            // Item height is the bar height minus a 5 pixel scaled margin above and below: at
            // ratio 1, 120-5*2=110.
            selectedPictureChoiceItemHeight = selectedPictureChoiceLayoutHeight - ((int)(5 * scaledRatio) * 2);
            // Width comes from the bar height rather than the item height, at a 1024:768 ratio:
            // 120*1024/768=160 at ratio 1.
            selectedPictureChoiceItemWidth = (selectedPictureChoiceLayoutHeight * 1024) / 768;
            selectedPictureChoiceItemGap = (int)(selectedPictureChoiceItemGap * scaledRatio);

            selectedPictureChoiceLayout = (GridLayout)findViewById(R.id.selectedPictureChoiceLayout);
            selectedPictureViewList = new ArrayList<CustomGalleryActivity.SelectedPictureView>();

			action = getIntent().getAction();
			// Without an action no mode can be chosen, so the activity closes before init would
			// read the null action.
			if (action == null) {
				finish();
				return;
			}
			initImageLoader();
			init();
		}
	}

	private void initImageLoader() {
		// Default display options cache images on disc, stretch them to the exact target size and
		// decode with the bitmap config from Config.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Config.BitmapPreferredConfig)
				.build();

        //if out of memory accour, may have a try quality : by reduce one option MEMORY CACHE
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new WeakMemoryCache());

		ImageLoaderConfiguration config = builder.build();
		// ImageLoader is a process-wide singleton, so this configuration applies to every user of
		// it in the app.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	private void init() {
		handler = new Handler();
		gridGallery = (GridView) findViewById(R.id.gridGallery);
		gridGallery.setFastScrollEnabled(true);
		adapter = new GalleryAdapter(getApplicationContext(), imageLoader);

		// Multiple pick mode is accepted under two action names, compared without case, and shows
		// the bottom buttons and the selection bar.
		if (action.equalsIgnoreCase("hamastarimagepicker.ACTION_MULTIPLE_PICK") || action.equalsIgnoreCase(Config.PackageName + ".ACTION_MULTIPLE_PICK")) {
            findViewById(R.id.llBottomContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.selectedPictureScrollView).setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);

			if (getIntent().getExtras() != null) {
				// The selection limit is optional and is passed to the adapter only when the extra
				// is present.
				if (getIntent().getExtras().containsKey("maxSelectionNumber")) {
					adapter.setMaxSelectionNumber(getIntent().getExtras().getInt("maxSelectionNumber"));
				}
			}
		} else if (action.equalsIgnoreCase("hamastarimagepicker.ACTION_PICK") || action.equalsIgnoreCase(Config.PackageName + ".ACTION_PICK")) {
			// Single pick mode hides the buttons and the bar, because a tap finishes the activity
			// at once. With any other action, no item listener is attached and setMultiplePick is
			// not called.
			findViewById(R.id.llBottomContainer).setVisibility(View.GONE);
            findViewById(R.id.selectedPictureScrollView).setVisibility(View.GONE);
			gridGallery.setOnItemClickListener(mItemSingleClickListener);
			adapter.setMultiplePick(false);
		}

		gridGallery.setAdapter(adapter);
		imgNoMedia = (ImageView) findViewById(R.id.imgNoMedia);

		btnGalleryOk = (Button) findViewById(R.id.btnGalleryOk);
		btnGalleryOk.setOnClickListener(btnGalleryOkClickListener);

		btnGalleryCancel = (Button) findViewById(R.id.btnGalleryCancel);
		btnGalleryCancel.setOnClickListener(btnGalleryCancelClickListener);

        // The new thread only posts a task: since the Handler was created on the main thread in
        // init, the media query and adapter fill run there too.
        Thread thread = new Thread() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						adapter.addAll(getGalleryPhotos());
						// Shows the no-media image when the query found nothing.
						checkImageStatus();
					}
				});
			};
		};

		thread.start();
	}

	/**
	 * Shows the no-media image when the adapter is empty and hides it otherwise.
	 */
	private void checkImageStatus() {
		if (adapter.isEmpty()) {
			imgNoMedia.setVisibility(View.VISIBLE);
		} else {
			imgNoMedia.setVisibility(View.GONE);
		}
	}

	View.OnClickListener btnGalleryOkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Paths are returned in the order the adapter's getSelected list gives.
			ArrayList<CustomGallery> selected = adapter.getSelected();
			String[] allPath = new String[selected.size()];
			for (int i = 0; i < allPath.length; i++) {
				allPath[i] = selected.get(i).sdcardPath;
			}
			// The caller reads the paths from the "all_path" string array extra.
			Intent data = new Intent().putExtra("all_path", allPath);
			setResult(RESULT_OK, data);
			finish();
		}
	};

	View.OnClickListener btnGalleryCancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Finishes without setting a result, so the caller gets the default cancelled result.
			finish();
		}
	};

	AdapterView.OnItemClickListener mItemMulClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {

			// Tapping a selected item deselects it through its thumbnail's delete button, which
			// also removes the thumbnail from the bar.
			for (SelectedPictureView selectedPictureView : selectedPictureViewList) {
				// The gallery position stored on each thumbnail identifies an already selected
				// image.
				if (selectedPictureView.indexInGallery == position) {
					selectedPictureView.deleteButton.performClick();
					return;
				}
			}
			// A thumbnail is built only when changeSelection returns true.
			if(adapter.changeSelection(position)){
                Bitmap bitmap = BitmapOperation.getBitMap(adapter.getItem(position).sdcardPath);
                // Decodes the image from its path, then zooms it to the bar item's size before it
                // becomes the thumbnail's background.
                bitmap = BitmapOperation.zoomBitmap(bitmap, selectedPictureChoiceItemWidth, selectedPictureChoiceItemHeight);

                SelectedPictureView selectedPictureView = new SelectedPictureView(customGalleryActivity, bitmap);
                selectedPictureView.indexInGallery = position;

                GridLayout.LayoutParams gridLayoutParams = new GridLayout.LayoutParams();
                gridLayoutParams.rowSpec = GridLayout.spec(0);
                // The new thumbnail goes in the column after the last child; only the first one in
                // the bar gets no left gap.
                gridLayoutParams.columnSpec = GridLayout.spec(selectedPictureChoiceLayout.getChildCount());
                gridLayoutParams.width = selectedPictureChoiceItemWidth;
                gridLayoutParams.height = selectedPictureChoiceItemHeight;
                // The top margin is the same 5 scaled pixels subtracted twice from the item
                // height, which centres the thumbnail vertically in the bar.
                gridLayoutParams.topMargin = (int)(5 * scaledRatio);
                if(selectedPictureChoiceLayout.getChildCount() > 0){
                    gridLayoutParams.leftMargin = selectedPictureChoiceItemGap;
                }

                selectedPictureView.setLayoutParams(gridLayoutParams);
                selectedPictureChoiceLayout.addView(selectedPictureView);
                selectedPictureViewList.add(selectedPictureView);

                //need to add new check
                selectedPictureView.setOrderButtonVisible();

                //the previous one now has a next item, so its order buttons need to be checked again
                if(selectedPictureViewList.size() > 1){
                    selectedPictureViewList.get(selectedPictureViewList.size() - 2).setOrderButtonVisible();
                }
			}
		}
	};

	AdapterView.OnItemClickListener mItemSingleClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {

			// Single mode returns the tapped image's path in the "single_path" extra and closes.
			CustomGallery item = adapter.getItem(position);
			Intent data = new Intent().putExtra("single_path", item.sdcardPath);
			setResult(RESULT_OK, data);
			finish();
		}
	};

    @Override
	public void onResume() {
    	super.onResume();
    	
		// Repeats the reset check from onCreate whenever the activity comes back to the front.
		if(GlobalSetting.valueHasBeenReseted){
			Utility.restartApp(this);
		}
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
	 * Getting All Images Path.
	 *
	 * @return ArrayList with images Path
	 */
	private ArrayList<CustomGallery> getGalleryPhotos() {

        // Lists every image row in the external media store, in ascending _ID order, keeping only
        // each file path.
        ArrayList<CustomGallery> galleryList = new ArrayList<CustomGallery>();
		try {
			final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
			final String orderBy = MediaStore.Images.Media._ID;

			Cursor imagecursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy);
			// A null or empty cursor leaves the list empty, which checkImageStatus then shows as
			// no media.
			if (imagecursor != null && imagecursor.getCount() > 0) {
				while (imagecursor.moveToNext()) {
					CustomGallery item = new CustomGallery();

					int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
					// Only the DATA column is read into the item, even though _ID is also queried
					// and used for ordering.
					item.sdcardPath = imagecursor.getString(dataColumnIndex);
					galleryList.add(item);
				}
			}

		} catch (Exception e) {
			// Any failure is printed and swallowed, so the rows collected up to that point are
			// still returned.
			e.printStackTrace();
		}

		return galleryList;
	}
}
