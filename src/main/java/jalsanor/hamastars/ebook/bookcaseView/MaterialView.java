/*
 * Shows a scrollable grid of twelve book templates, each a preview image with a caption, and
 * starts a new book from the one the user picks. initial() must run first: it builds the title
 * bar, the scroll view and the first grid, choosing landscape or portrait from the screen size.
 * The build methods set the shared geometry fields (column, gaps, block size), which the row
 * builders and createSytleBlock then read to place and scale each cell. Every bitmap shown is
 * tracked in bmList and recycled by release() before each rebuild, including rebuilds from
 * onConfigurationChanged. Picking a cell calls fliperBookCase.createBook with the template id
 * stored in the cell's tag, then hides this view.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.StackView;
import android.widget.TextView;

import java.util.ArrayList;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * 選擇書本樣式的介面
 *
 */
public class MaterialView extends LinearLayout {

	/**
	 * Log tag used by the Log.d and DebugMessage calls in this view.
	 */
	final String DEV = "MaterialView";
	
	Context context;
	/**
	 * Self reference so the anonymous listeners can add to or hide this view through thisView.
	 */
	MaterialView thisView;
	ScrollView scrollView;
	/**
	 * Vertical column of row layouts inside scrollView; every build empties and refills it.
	 */
	LinearLayout linearLayout;

	final float ratio1 = 0.1f;
	final float ratio2 = 0.3f;
	final float ratio3 = 0.3f;
	final float ratio4 = 0.3f;	
	final int Padding = 10;
	final int picW = 215;
	final int picH = 159;
	int screenWidth;
	int screenHeight;
	/**
	 * Set to 4 by buildLANDSCAPEView and 3 by buildPORTRAITView; the row builders place exactly
	 * that many blocks per row with fixed leftMargins.
	 */
	int column=4;//一列幾個
	/**
	 * After a build, gapW is half of gapH and separates the blocks horizontally, including before
	 * the first and after the last.
	 */
	int gapW; //間隔
	int gapH =30;
	/**
	 * Cell size in pixels, recomputed on each build; the preview area is blockWidth by
	 * (blockHeight - textHeight).
	 */
	int blockWidth; 
	int blockHeight;
	/**
	 * Replaced in initial() by a value scaled from the device; this height is reserved under each
	 * preview for the caption.
	 */
	int textHeight=50;

	Button okButton;
	RelativeLayout topBar;
	/**
	 * Set from outside; while it is null, tapping a template neither creates a book nor hides the
	 * picker.
	 */
	protected FliperBookCase fliperBookCase;
	
	/**
	 * Every bitmap displayed in the current grid, kept so release() can recycle them when the grid
	 * is rebuilt or discarded.
	 */
	ArrayList<Bitmap> bmList = new ArrayList<Bitmap>();
	
	//測試用
	boolean useStackView = false;

	/**
	 * Sets only the orientation and background; the view has no content until initial() is called
	 * with the screen size.
	 */
	public MaterialView(Context c) {
		super(c);
		context = c;
		thisView = this;
		thisView.setOrientation(LinearLayout.VERTICAL);
		setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("pickerbg.png")));
	}

	/**
	 * Call once: each call appends another top bar and scroll view to this view. Landscape is
	 * chosen when the width is greater than the height, so a square screen gets the portrait grid.
	 */
	public void initial(int ScreenWidth, int ScreenHeight) {
		screenWidth = ScreenWidth;
		screenHeight= ScreenHeight;
		
        topBar = new RelativeLayout(context);
        TextView tvBarText = new TextView(context);
        tvBarText.setText(Config.StringsDic.get("selectTemplate"));
        tvBarText.setTextSize(23);
        tvBarText.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v) {
			}
        });
        
        // Equals 5 * scaledRatioByDpi() * getDeviceSize(context), truncated; for example ratio 2
        // and size 3 give 50 * 2 / 10 * 3 = 30.
        textHeight = (int)((50.0f * CheckDeviceLayout.scaledRatioByDpi() / 10.0f) * CheckDeviceLayout.getDeviceSize(context));
        tvBarText.setGravity(Gravity.CENTER);
        tvBarText.setTextColor(Color.BLACK);
        tvBarText.setBackgroundColor(Color.WHITE);
        // The title spans the full width at the bookcase logo-bar height.
        topBar.addView(tvBarText, new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, FliperBookCase.logoBarHeight));
        
		// Added before the scroll view so that, in this vertical layout, the title bar stays above
		// the grid.
		thisView.addView(topBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, FliperBookCase.logoBarHeight));		
        
        
		// The scroll view fills the space left under the bar, and the grid scrolls inside it when
		// the rows are taller than the screen.
		scrollView = new ScrollView(context);
		thisView.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		linearLayout = new LinearLayout(context);
		// The rows stack top to bottom inside the scroll view.
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(linearLayout);

		// Must run after topBar is created, since the button is attached to topBar.
		initialBackButton();

		if(screenWidth > screenHeight)
			buildLANDSCAPEView();
		else
			buildPORTRAITView();
	
	}

	/**
	 * 產生橫向的選單
	 */
	private void buildLANDSCAPEView()
	{
		// Clears the previous rows so that rebuilding after a rotation does not stack a second
		// grid. Bitmaps from earlier builds are released along with them.
		linearLayout.removeAllViews();
		release();

		// Example: screenWidth 1280 and a gapH of 20 give gapW 10 and blockWidth (1280 - 10 * 5) /
		// 4 = 307 after integer division.
		column = 4;
		gapH = (int)(20.0f * CheckDeviceLayout.scaledRatioByDpi());
		gapW = gapH/2;
		blockWidth = (screenWidth - gapW * (column+1))/column; 
		// Preview area is 3:4 of the width, so with blockWidth 307 it is 921 / 4 = 230 pixels
		// tall, plus textHeight for the caption.
		blockHeight = blockWidth * 3 / 4 + textHeight;
		
		Log.d(DEV, "block="+blockWidth+"  gapW="+gapW+"  gapH="+gapH);

		// Three rows of four give the twelve templates, in the order 00,05,06,07 / 04,08,09,11 /
		// 13,12,10,14.
		linearLayout.addView(createLandRow());
		linearLayout.addView(createLandRow2());
		linearLayout.addView(createLandRow3());	
	}
	
	/**
	 * 產生直向的選單
	 */
	private void buildPORTRAITView()
	{
		
		linearLayout.removeAllViews();
		
		// Runs after removeAllViews so no view still on screen draws a bitmap that is being
		// recycled.
		release();
		// Example: screenWidth 720 with gapW 10 gives blockWidth (720 - 40) / 3 = 226 and a
		// preview 678 / 4 = 169 pixels tall.
		column = 3;
		gapH = (int)(20.0f * CheckDeviceLayout.scaledRatioByDpi());
		gapW = gapH/2;
		blockWidth = (screenWidth - gapW * (column+1))/column; 
		blockHeight = blockWidth * 3 / 4 + textHeight;
		
		Log.d(DEV, "block="+blockWidth+"  gapW="+gapW+"  gapH="+gapH);
		
		
		// Four rows of three hold the same twelve templates in the same order as the landscape
		// grid.
		linearLayout.addView(createPorRow());
		linearLayout.addView(createPorRow2());
		linearLayout.addView(createPorRow3());	
		linearLayout.addView(createPorRow4());	
	}

    /**
     * 進入書櫃按鈕
     */
    private void initialBackButton() 
    {
    	// This local hides the field of the same name; it is only the container handed to
    	// Utility.createBarButton together with topBar.
    	LinearLayout linearLayout= new LinearLayout(context);
    	topBar.addView(linearLayout);
    	Utility.createBarButton(context, topBar, 
    			Utility.getString("enterBookcase", "進入書櫃"), bookcasePopListener, linearLayout);
    }

    /**
     * Hides the picker without creating a book and without releasing its bitmaps.
     */
    private OnClickListener bookcasePopListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			thisView.setVisibility(GONE);
		}
	};

	/**
	 * 產生橫向的選單的第一列
	 * @return
	 */
	private RelativeLayout createLandRow() {
		
        RelativeLayout rl = new RelativeLayout(context);
		// Half a gap above and below each row adds up to a full gapH between neighbouring rows.
		rl.setPadding(0, gapH/2, 0, gapH/2);
        
        // 1
		LinearLayout styleBlock = createSytleBlock(Config.StringsDic.get("TemplateEmpty"),"00");//空白
		RelativeLayout.LayoutParams relpara = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		relpara.leftMargin = gapW;
        rl.addView(styleBlock, relpara);
        
        // 2
		LinearLayout styleBlock2 = createSytleBlock(Config.StringsDic.get("TemplateSky"), "05");//繁星晴空
		RelativeLayout.LayoutParams relpara2 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		// The block at index i sits at gapW * (i + 1) + blockWidth * i, leaving one gap before
		// each block.
		relpara2.leftMargin = gapW * 2 + blockWidth;
        rl.addView(styleBlock2, relpara2);
        
        // 3
		LinearLayout styleBlock3 = createSytleBlock(Config.StringsDic.get("TemplateWineRed"), "06");//酒紅心事
		RelativeLayout.LayoutParams relpara3 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		relpara3.leftMargin = gapW* 3 + blockWidth * 2;
        rl.addView(styleBlock3, relpara3);
        
        // 4
		LinearLayout styleBlock4 = createSytleBlock(Config.StringsDic.get("TemplateForest"),"07");//翠綠森林
		RelativeLayout.LayoutParams relpara4 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		// With the 1280-pixel example the last block ends at 10 * 4 + 307 * 4 = 1268, leaving 12
		// pixels, at least one gapW, on the right.
		relpara4.leftMargin = gapW* 4 + blockWidth * 3;
        rl.addView(styleBlock4, relpara4);
        
        return rl;
	}
	/**
	 * 產生橫向的選單的第二列
	 * @return
	 */
	private RelativeLayout createLandRow2() {
        // Second landscape row; same geometry as the first, with templates 04, 08, 09 and 11.
        RelativeLayout rl2 = new RelativeLayout(context); 
        rl2.setPadding(0, gapH/2, 0, gapH/2);
		// 1
		LinearLayout styleBlock5 = createSytleBlock(Config.StringsDic.get("TemplateStripe"),"04");//斑馬線
		RelativeLayout.LayoutParams relpara5 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		relpara5.leftMargin = gapW;
        rl2.addView(styleBlock5, relpara5);
        
        // 2
		LinearLayout styleBlock6 = createSytleBlock(Config.StringsDic.get("TemplateEarth"),"08");  //燦爛沙土
		RelativeLayout.LayoutParams relpara6 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		relpara6.leftMargin = gapW*2 + blockWidth;
        rl2.addView(styleBlock6, relpara6);
        
        // 3
		LinearLayout styleBlock7 = createSytleBlock(Config.StringsDic.get("TemplateWinter"),"09");  //冬日雪花
		RelativeLayout.LayoutParams relpara7 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		relpara7.leftMargin = gapW* 3 + blockWidth * 2;
        rl2.addView(styleBlock7, relpara7);
		
        // 4
		LinearLayout styleBlock8 = createSytleBlock(Config.StringsDic.get("TemplateFood"),"11");  //美味盛宴
		RelativeLayout.LayoutParams relpara8 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		relpara8.leftMargin = gapW*4 + blockWidth * 3;
        rl2.addView(styleBlock8, relpara8);
       return rl2;
	}
	/**
	 * 產生橫向的選單的第三列 
	 * @return
	 */
	private RelativeLayout createLandRow3() {
        // Third landscape row, with templates 13, 12, 10 and 14.
        RelativeLayout rl3 = new RelativeLayout(context);
		rl3.setPadding(0, gapH/2, 0, gapH/2);

		// 1
		LinearLayout styleBlock9 = createSytleBlock(Config.StringsDic.get("TemplateCoastal"),"13");//蔚藍海岸
		RelativeLayout.LayoutParams relpara9 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		relpara9.leftMargin = gapW;
        rl3.addView(styleBlock9, relpara9);
        
        // 2
		LinearLayout styleBlock10 = createSytleBlock(Config.StringsDic.get("TemplateTravel"),"12");  //趣遊旅行
		RelativeLayout.LayoutParams relpara10 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		relpara10.leftMargin = gapW*2 + blockWidth;
        rl3.addView(styleBlock10, relpara10);
        
        // 3
		LinearLayout styleBlock11 = createSytleBlock(Config.StringsDic.get("TemplateChild"),"10");  //童趣無限
		RelativeLayout.LayoutParams relpara11 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		relpara11.leftMargin = gapW* 3 + blockWidth * 2;
        rl3.addView(styleBlock11, relpara11);
		
        // 4
		LinearLayout styleBlock12 = createSytleBlock(Config.StringsDic.get("TemplateBirthday"),"14");
		RelativeLayout.LayoutParams relpara12 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		relpara12.leftMargin = gapW*4 + blockWidth * 3;
        rl3.addView(styleBlock12, relpara12);
       return rl3;
	}
	
	/**
	 * 產生直向的選單的第一列
	 * @return
	 */
	private RelativeLayout createPorRow() {
		
        // First portrait row with templates 00, 05 and 06; positions follow the same gapW * (i +
        // 1) + blockWidth * i rule.
        RelativeLayout rl = new RelativeLayout(context);
		rl.setPadding(0, gapH/2, 0, gapH/2);
        
        // 1
		LinearLayout styleBlock = createSytleBlock(Config.StringsDic.get("TemplateEmpty"),"00");//空白
		RelativeLayout.LayoutParams relpara = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		relpara.leftMargin = gapW;
        rl.addView(styleBlock, relpara);
        
        // 2
		LinearLayout styleBlock2 = createSytleBlock(Config.StringsDic.get("TemplateSky"), "05");//繁星晴空
		RelativeLayout.LayoutParams relpara2 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		relpara2.leftMargin = gapW * 2 + blockWidth;
        rl.addView(styleBlock2, relpara2);
		rl.setPadding(0, gapH/2, 0, gapH/2);
        
        // 3
		LinearLayout styleBlock3 = createSytleBlock(Config.StringsDic.get("TemplateWineRed"), "06");//酒紅心事
		RelativeLayout.LayoutParams relpara3 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		// With the 720-pixel example the third block ends at 30 + 226 * 3 = 708, leaving 12 pixels
		// on the right.
		relpara3.leftMargin = gapW* 3 + blockWidth * 2;
        rl.addView(styleBlock3, relpara3);
        
        return rl;
	}

	/**
	 * Second portrait row, with templates 07, 04 and 08; its padding is set between blocks but
	 * applies to the whole row.
	 */
	private RelativeLayout createPorRow2() {
        RelativeLayout rl = new RelativeLayout(context);
        // 1
		LinearLayout styleBlock4 = createSytleBlock(Config.StringsDic.get("TemplateForest"),"07");//翠綠森林
		RelativeLayout.LayoutParams relpara4 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		relpara4.leftMargin = gapW;
        rl.addView(styleBlock4, relpara4);

        // 2
		rl.setPadding(0, gapH/2, 0, gapH/2);
		LinearLayout styleBlock = createSytleBlock(Config.StringsDic.get("TemplateStripe"),"04");//斑馬線
		RelativeLayout.LayoutParams relpara = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		relpara.leftMargin = gapW * 2 + blockWidth;
        rl.addView(styleBlock, relpara);
        
        // 3
		LinearLayout styleBlock1 = createSytleBlock(Config.StringsDic.get("TemplateEarth"),"08");  //燦爛沙土
		RelativeLayout.LayoutParams relpara1 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		relpara1.leftMargin = gapW*3 + blockWidth * 2;
        rl.addView(styleBlock1, relpara1);
		
       return rl;
	}
	/**
	 * 產生直向的選單的第三列 
	 * @return
	 */
	private RelativeLayout createPorRow3() {
        // Third portrait row, with templates 09, 11 and 13.
        RelativeLayout rl = new RelativeLayout(context);
		rl.setPadding(0, gapH/2, 0, gapH/2);
		// 1
		LinearLayout styleBlock = createSytleBlock(Config.StringsDic.get("TemplateWinter"),"09");  //冬日雪花
		RelativeLayout.LayoutParams relpara = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		relpara.leftMargin = gapW;
        rl.addView(styleBlock, relpara);
		
        // 2
		LinearLayout styleBlock1 = createSytleBlock(Config.StringsDic.get("TemplateFood"),"11");  //美味盛宴
		RelativeLayout.LayoutParams relpara1 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		relpara1.leftMargin = gapW*2 + blockWidth;
        rl.addView(styleBlock1, relpara1);
        
		// 3
		LinearLayout styleBlock2 = createSytleBlock(Config.StringsDic.get("TemplateCoastal"),"13");//蔚藍海岸
		RelativeLayout.LayoutParams relpara2 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		relpara2.leftMargin = gapW* 3 + blockWidth * 2;
        rl.addView(styleBlock2, relpara2);
       return rl;
	}
	/**
	 * 產生直向的選單的第四列 
	 * @return
	 */
	private RelativeLayout createPorRow4() {
        // Fourth portrait row, with templates 12, 10 and 14.
        RelativeLayout rl = new RelativeLayout(context);
		rl.setPadding(0, gapH/2, 0, gapH/2);

		// 1
		LinearLayout styleBlock = createSytleBlock(Config.StringsDic.get("TemplateTravel"),"12");  //趣遊旅行
		RelativeLayout.LayoutParams relpara = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		relpara.leftMargin = gapW;
        rl.addView(styleBlock, relpara);
        
        // 2
		LinearLayout styleBlock1 = createSytleBlock(Config.StringsDic.get("TemplateChild"),"10");  //童趣無限
		RelativeLayout.LayoutParams relpara1 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		relpara1.leftMargin = gapW*2 + blockWidth;
        rl.addView(styleBlock1, relpara1);
		
        // 3
		LinearLayout styleBlock2 = createSytleBlock(Config.StringsDic.get("TemplateBirthday"),"14");
		RelativeLayout.LayoutParams relpara2 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		relpara2.leftMargin = gapW*3 + blockWidth * 2;
        rl.addView(styleBlock2, relpara2);
       return rl;
	}	
	
	/**
	 * Builds one cell: a translucent gray card holding the preview image and the caption, tagged
	 * with the template id which, and wired so a tap creates that book. Its size depends on
	 * blockWidth, blockHeight and textHeight, so a build method must set those first.
	 */
	private LinearLayout createSytleBlock(String name, final String which) {
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundColor(Color.GRAY);
			// Alpha 100 of 255 lets the view's background image show through the gray card.
			layout.getBackground().setAlpha(100);
			
			ImageView styleBlock = null;
			// With useStackView false only this ImageView path runs; the stack branch below also
			// loads images 02.jpg and 03.jpg from the same folder.
			if(!useStackView)
			{
				styleBlock = new ImageView(context);
				styleBlock.setBackgroundColor(Color.TRANSPARENT);
				styleBlock.setPadding(10, 10, 10, 10);
			}
			

			// Loads the first image from the template's folder named by which.
			Bitmap bm = LoadAssetsImage.loadBitmap("emptybook/"+which, "01.jpg");
			Bitmap scaledBm;
			// Rescales only an image that does not already match the preview area, e.g. to 307 by
			// 230 in the landscape example; the source is then recycled because only the scaled
			// copy is kept.
			if(bm != null && (bm.getWidth() != blockWidth || bm.getHeight() !=  blockHeight - textHeight))					
			{
				scaledBm = Bitmap.createScaledBitmap(bm, blockWidth, blockHeight - textHeight, false);
				bm.recycle();
				bmList.add(scaledBm);
			}
			else
			{
				// An image of the right size is kept as is; when loading fails it is null, nothing
				// is tracked and the card shows only its gray background and caption.
				scaledBm = bm;
				if(bm != null)
					bmList.add(bm);
			}
			if(!useStackView)
				styleBlock.setImageBitmap(scaledBm);
			
			LinearLayout.LayoutParams picParams = new LinearLayout.LayoutParams(blockWidth, blockHeight - textHeight);
			
			if(!useStackView)				
				layout.addView(styleBlock, picParams);
			
			
			//-----------------------------------------------------
			// Test as a stack
			//----------------------------------------------------
			if(useStackView)
			{
	            // Builds a StackView over the three template images instead of the single
	            // ImageView, sized by the same picParams.
	            StackView stk = new StackView(context);
	            ArrayList<StackItem> alSI = new ArrayList<StackItem>();
	            
	            Bitmap bm2 = LoadAssetsImage.loadBitmap("emptybook/"+which, "02.jpg");
	            Bitmap scaledBm2;
	            if(bm2 != null && (bm2.getWidth() != blockWidth || bm2.getHeight() !=  blockHeight - textHeight))					
				{
					scaledBm2 = Bitmap.createScaledBitmap(bm2, blockWidth, blockHeight - textHeight, false);
					bm2.recycle();
					bmList.add(scaledBm2);
				}
	            else
	            	scaledBm2 = bm2;
	            Bitmap bm3 = LoadAssetsImage.loadBitmap("emptybook/"+which, "03.jpg");
	            Bitmap scaledBm3;
	            if(bm3 != null && (bm3.getWidth() != blockWidth || bm3.getHeight() !=  blockHeight - textHeight))					
				{
					scaledBm3 = Bitmap.createScaledBitmap(bm3, blockWidth, blockHeight - textHeight, false);
					bm3.recycle();
					bmList.add(scaledBm3);
				}
	            else
	            	scaledBm3 = bm3;
	            // The first stack item reuses the already scaled 01.jpg bitmap, so it is tracked
	            // in bmList only once.
	            alSI.add(new StackItem("text1", new BitmapDrawable(scaledBm)));	
	            alSI.add(new StackItem("text2", new BitmapDrawable(scaledBm2)));	
	            alSI.add(new StackItem("text3", new BitmapDrawable(scaledBm3)));	
	            StackAdapter adapt = new StackAdapter(context, R.layout.item, alSI);
	            stk.setAdapter(adapt);
	            stk.setTag(which);
	            layout.addView(stk, picParams);
				// Selecting an item creates a book from the selected item view's tag and hides the
				// picker, when fliperBookCase is set.
				stk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						if(fliperBookCase != null)
						{
							fliperBookCase.createBook(view.getTag().toString());
							thisView.setVisibility(GONE);
						}
					}
	
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});	
			}
			
			TextView textView = new TextView(context);  
			textView.setPadding(0, 5, 0, 5);
			textView.setText(name);
			textView.setTextSize(24);
			
			// On phones the caption shrinks as Config.device_screenLayoutDpiType rises: 20 from
			// 240, 16 from 320, 12 from 480, with no padding; below 240 or on other platforms it
			// keeps size 24 with 5-pixel padding.
			if (Config.platForm == GlobalSetting.PlatForm.Phone) {
				if (Config.device_screenLayoutDpiType >= 480) {
					textView.setPadding(0, 0, 0, 0);
					textView.setTextSize(12);
				} else if (Config.device_screenLayoutDpiType >= 320) {
					textView.setPadding(0, 0, 0, 0);
					textView.setTextSize(16);
				} else if (Config.device_screenLayoutDpiType >= 240) {
					textView.setPadding(0, 0, 0, 0);
					textView.setTextSize(20);
				}	
			} 
	
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.BLACK);
			
			// Full width and content height, placed under the preview in the vertical card.
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	
			layout.addView(textView, textParams);
			// The template id stored here is what the listeners pass to createBook.
			layout.setTag(which);
			layout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(fliperBookCase != null)
					{
						fliperBookCase.createBook(v.getTag().toString());
						thisView.setVisibility(GONE);
					}
				}
				
			});
			// Acts only on ACTION_UP, creating the book and hiding the picker; it returns true for
			// every event it receives.
			layout.setOnTouchListener(new OnTouchListener(){
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
		            case MotionEvent.ACTION_UP:
		    			if(fliperBookCase != null)
		    			{
		    				DebugMessage.informationLog(DEV, "createSytleBlock.onTouch", 
		    						"選擇樣式: " + v.getTag().toString());		    				
		    				fliperBookCase.createBook(v.getTag().toString());
		    				thisView.setVisibility(GONE);
		    			}
		            	
		            	break;
		            }
					
					return true;
				}
				
			});
			return layout;
	}	
	
	/**
	 * Caption and drawable pair shown by one StackAdapter item.
	 */
	public class StackItem {
	    public Drawable itemPhoto;
	    public String itemText;
	    public StackItem(String text,Drawable photo){
	        itemPhoto = photo;
	        itemText = text;
	    }
	}
	
	/**
	 * Adapter that turns each StackItem into a vertical layout with a caption above an image.
	 */
	public class StackAdapter extends ArrayAdapter<StackItem> {
	    private ArrayList<StackItem> items;
	    private Context ctx;
	
	    public StackAdapter(Context c, int textViewResourceId, ArrayList<StackItem> objects) {
	        super(c, textViewResourceId, objects);
	        items = objects;
	        ctx =c;
	    }
	
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View v = convertView;
	        // Creates a vertical LinearLayout when no view is passed in for reuse.
	        if (v == null) {
	        	v = new LinearLayout(ctx);
	        	((LinearLayout)v).setOrientation(LinearLayout.VERTICAL);
	        }
	        
	        // For a non-null item this adds a new TextView and ImageView to v on each call and
	        // fills them from the item.
	        StackItem m = items.get(position);
	        if (m != null) {
	        	TextView text = new TextView(ctx);
	            ImageView img = new ImageView(ctx);
	    		((LinearLayout)v).addView(text);
	    		((LinearLayout)v).addView(img);
	            if (text != null)
	            {
	                text.setText(m.itemText);                   
	                img.setImageDrawable(m.itemPhoto);
	            }
	        }
	
	        return v;
	    }
	}
	
	/**
	 * 釋放本書櫃使用的圖片資源
	 */
	public void release()
	{
		// Skips bitmaps that are already recycled, then clears the list so the next build tracks
		// only its own bitmaps. Views drawing these bitmaps must be removed first, as both build
		// methods do.
		for(Bitmap bm : bmList)
			if(!bm.isRecycled())
				bm.recycle();
		bmList.clear();
	}
    
	/**
	 * 配合裝置改變螢幕方向時的重新繪製，
	 * 由於螢幕寬高會變因此僅能由外部重入。
	 */
	public void onConfigurationChanged(Configuration newConfig, int mScreenWidth, int mScreenHeight)
	{
		// Stored before rebuilding because the build methods read the width to size the blocks.
		screenWidth = mScreenWidth;
		screenHeight= mScreenHeight;
    	// Unlike initial(), the choice follows newConfig.orientation; any other value stores the
    	// new size without rebuilding the grid.
    	if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
    		Log.d(DEV, "onConfigurationChanged "+"ORIENTATION_LANDSCAPE");
    		buildLANDSCAPEView();
		} else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			Log.d(DEV, "onConfigurationChanged "+"ORIENTATION_PORTRAIT");
			buildPORTRAITView();
		}
	}

}
