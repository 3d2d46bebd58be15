/*
 * Builds a form for entering or editing an ebook's details, with a cover preview and two buttons.
 * The constructor builds labelled rows inside a vertical LinearLayout. reSize then places every
 * child in proportion to the given width and height and to Config.WindowSizeRatio. setNewBook or
 * the single setters fill the fields, and the picture button sets Config.SelectPicture before
 * passing the click to the listener given to the constructor. Save reads the fields back and uses
 * Config.BookEdit to choose between updating the book at Config.CurrentBookPosition-1 and
 * appending a new one, then clears the form and closes the enclosing CustomWindow.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.Loader.BookListXml;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Window.CustomWindow;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.CustomEditText;

/**
 * Has four direct children: the cover preview, the picture button, the save button and the form
 * column, which is added last.
 */
public class NewBook extends RelativeLayout 
{
	 //Main Layout
    LinearLayout linearLayout;
    LinearLayout filePathRow;
    TextView filePath;
    /**
     * Disabled in the constructor, so the path can only change through setPath, setFilePath,
     * setNewBook or clearData.
     */
    CustomEditText filePathInput; 
    LinearLayout categoriesRow;
    TextView categories;
    LinearLayout bookNameRow;
    TextView bookName;
    CustomEditText bookNameInput;
    LinearLayout authorRow;
    TextView author;
    CustomEditText authorInput;
    LinearLayout outLineRow;
    TextView outLine;
    CustomEditText outLineInput;
    LinearLayout introductionRow;
    TextView introduction;
    CustomEditText introductionInput;
    
    //book view Layout
    ImageView bookPreviewBackGround;
    /**
     * Its tag holds the chosen cover image path, or "" when the cover comes from the book's own
     * title page; Save copies the tag into ImageIconPath.
     */
    ImageView bookPicture;
    RelativeLayout bookImageView;
    
    //bottom
    Button BourseImageButton;
    Button SaveButton;
    
	//Std.
	Context context;
	
	//setting
	View.OnClickListener fileselect;
	/**
	 * Target size for every cover bitmap; both LoadTitlePage and FliperBookCase.LoadGraph receive
	 * these values.
	 */
	int bookPictureWidth = 230;
	int bookPictureHeight = 325;
	
	public NewBook(Context context, View.OnClickListener click)
	{
		super(context);
		this.context = context;
		// Kept so that ImgSelect can pass the picture button's click to the outer handler.
		this.fileselect = click;
		 //Main Layout
		linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		filePathRow = new LinearLayout(context);
		filePath = new TextView(context);
		filePath.setText("電子書檔案：");
		filePath.setTextColor(Color.BLACK);
		filePathRow.addView(filePath);
		
		filePathInput = new CustomEditText(context);
		filePathInput.setText("");
		filePathInput.setTextColor(Color.BLACK); 
		filePathInput.setSingleLine(true);
		filePathInput.setEnabled(false);
		filePathRow.addView(filePathInput);
		linearLayout.addView(filePathRow);
		
		categoriesRow = new LinearLayout(context);
		categories = new TextView(context);
		categories.setText("分類：");
		categories.setTextColor(Color.BLACK);
		categoriesRow.addView(categories);
		 
		
		bookNameRow = new LinearLayout(context);
		bookName = new TextView(context);
		bookName.setText("書名：");
		bookName.setTextColor(Color.BLACK);
		bookNameRow.addView(bookName);
		
		bookNameInput = new CustomEditText(context);
		bookNameInput.setText("");
		bookNameInput.setTextColor(Color.BLACK); 
		bookNameInput.setSingleLine(true);
		bookNameRow.addView(bookNameInput);
		linearLayout.addView(bookNameRow);
		
		authorRow = new LinearLayout(context);
		author = new TextView(context);
		author.setText("作者：");
		author.setTextColor(Color.BLACK);
		authorRow.addView(author);
		
		authorInput = new CustomEditText(context);
		authorInput.setText("");
		authorInput.setTextColor(Color.BLACK); 
		authorInput.setSingleLine(true);
		authorRow.addView(authorInput);
		linearLayout.addView(authorRow);
		
		outLineRow = new LinearLayout(context);
		outLine = new TextView(context);
		outLine.setText("大綱：");
		outLine.setTextColor(Color.BLACK);
		outLineRow.addView(outLine);
		
		outLineInput = new CustomEditText(context);
		outLineInput.setText("");
		outLineInput.setTextColor(Color.BLACK); 
		outLineRow.addView(outLineInput);
		linearLayout.addView(outLineRow);
		
		introductionRow = new LinearLayout(context);
		introduction = new TextView(context);
		introduction.setText("簡介：");
		introduction.setTextColor(Color.BLACK);
		introductionRow.addView(introduction);
		
		introductionInput = new CustomEditText(context);
		introductionInput.setText("");
		introductionInput.setTextColor(Color.BLACK); 
		introductionRow.addView(introductionInput);
		linearLayout.addView(introductionRow);
		
		bookPreviewBackGround = new ImageView(context);
		// The same asset is loaded again in clearData to reset the preview.
		bookPreviewBackGround.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("bookpreviewbackground.png")));
		bookPreviewBackGround.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		bookPicture = new ImageView(context);
		bookPicture.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		bookImageView = new RelativeLayout(context); 
		// The background is added before the picture, so the picture draws on top of it.
		bookImageView.addView(bookPreviewBackGround);
		bookImageView.addView(bookPicture);
		addView(bookImageView);
		
		BourseImageButton = new Button(context);
	    BourseImageButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("newbookbutton.png")));		
		BourseImageButton.setText("選擇圖片");
		BourseImageButton.setTextColor(Color.BLACK);
		BourseImageButton.setOnClickListener(ImgSelect);
		addView(BourseImageButton);
		
		SaveButton = new Button(context);
		SaveButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("newbookbutton.png")));		
		SaveButton.setText("儲存");
		SaveButton.setTextColor(Color.BLACK);
		SaveButton.setOnClickListener(Save);
		addView(SaveButton);
		
		setBackgroundColor(Color.parseColor("#FFEEF0DE"));

		addView(linearLayout);
	}

    public OnClickListener ImgSelect = new OnClickListener() 
    {
        public void onClick(View v) 
        {
        	// The flag is set before delegating, so it is already true when the outer listener
        	// runs.
        	Config.SelectPicture = true;
            fileselect.onClick(v);
        }
    };

	//關閉視窗
	public void close() 
	{  
		((CustomWindow) this.getParent()).closeWindow();
	}

	/**
	 * Resets the form to its empty state; setting the tag to "" makes the next save store an empty
	 * ImageIconPath.
	 */
	public void clearData() 
	{
		filePathInput.setText("");
		bookNameInput.setText("");
		authorInput.setText("");
		outLineInput.setText("");
		introductionInput.setText("");		
		this.bookPreviewBackGround.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("bookpreviewbackground.png")));
		bookPicture.setImageBitmap(null);
		bookPicture.setTag("");
	}
	
    public void setNewBook(BookCache.BookXmlData data)
    {
     	// Pulls the cover up and left as the ratio shrinks. For example, with ratio 0.5,
     	// fineTuning becomes (int)(33*0.5)=16, so the left margin is (int)(9-16)=-7 and the top
     	// margin is (int)(4-16/4)=0. With ratio 1, fineTuning is 0 and the margins are 18 and 8.
     	int fineTuning = 33;
		fineTuning = (int)(fineTuning*(1-Config.WindowSizeRatio));
    	filePathInput.setText(data.FilePath);
		bookNameInput.setText(data.BookName);
		authorInput.setText(data.Author);
		outLineInput.setText(data.Outline);
		introductionInput.setText(data.Introduction);
		// With no separate icon, or an icon path equal to the book path, the cover is read from
		// the book folder's TitlePage.dat and the tag is cleared. Otherwise the given image is
		// loaded and its path is kept in the tag.
		if (data.ImageIconPath == null || data.ImageIconPath.length() == 0 || data.ImageIconPath.compareTo(data.FilePath)==0 ) 
		{
			bookPicture.setImageBitmap(LoadTitlePage(data.FilePath, bookPictureWidth, bookPictureHeight));
			bookPicture.setTag("");
			Log.d("setBookImg", "!!!");
		}
		else
		{    	    
			setPicture(data.ImageIconPath);
	    	Log.d("setBookImg", "!!!--");
		}
		bookPicture.setScaleType(ImageView.ScaleType.FIT_CENTER);
		RelativeLayout.LayoutParams bookPictureParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		bookPictureParam.setMargins((int)(18*Config.WindowSizeRatio-fineTuning), (int)(8*Config.WindowSizeRatio-fineTuning/4), 0, 0); // 開始螢幕的位置
		bookPicture.setLayoutParams(bookPictureParam);
		bookPicture.invalidate();
    }
    
    public void setPicture(String path)
    {
    	// The tag is set together with the bitmap, so a later Save records this path as the book's
    	// icon.
    	bookPicture.setImageBitmap(FliperBookCase.LoadGraph(path, bookPictureWidth, bookPictureHeight));
    	bookPicture.setTag(path);
    	bookPicture.invalidate();
    }
    
    public void setPath(String path)
    {
    	this.filePathInput.setText(path);
    }
    
    public void setBookName(String name)
    {
    	bookNameInput.setText(name);
    }
    public void setBookAuthor(String author)
    {
    	this.authorInput.setText(author);
    }
    
    public void setBookPurpose(String purpose)
    {
    	this.outLineInput.setText(purpose);
    }
    
    public void setBookIntroduction(String introduction)
    {
    	this.introductionInput.setText(introduction);
    }
    
    public void setFilePath(String filePath)
    {
    	this.filePathInput.setText(filePath);
    }
    
    /**
     * Gives the left 3/5 of w to the form and the right 2/5 to the cover and picture button. For
     * example, with w=1000, h=800 and ratio 1: the column is 600 wide, labels are 150 (the file
     * path label 180), single-line inputs are 450, short rows are 80 high and outline/introduction
     * rows are 160 high.
     */
    public void reSize(int w, int h) 
    {
    	////////////////////////////////////
    	//Main Layout
    	// |  TextView | InputView  |
		RelativeLayout.LayoutParams layoutParams = 
    		new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.leftMargin = 0; // 開始螢幕的位置
		layoutParams.topMargin = 0; // 開始螢幕的位置
		int textwidth = 0;
		layoutParams.width = w*3/5;
		linearLayout.setLayoutParams(layoutParams);

		LinearLayout.LayoutParams layoutParams2 = 
    		new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Short rows divide by the ratio while tall rows multiply by it, so with h=800 and ratio
		// 0.5 the short rows are 160 and the tall rows 80.
		layoutParams2.height = (int)(h*0.1/Config.WindowSizeRatio);
		filePathRow.setLayoutParams(layoutParams2);
		categoriesRow.setLayoutParams(layoutParams2);
		bookNameRow.setLayoutParams(layoutParams2);
		authorRow.setLayoutParams(layoutParams2);
		
		LinearLayout.LayoutParams layoutParams3 = 
    		new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams3.height = (int)(h*0.2*Config.WindowSizeRatio);
		outLineRow.setLayoutParams(layoutParams3);
		introductionRow.setLayoutParams(layoutParams3);    	
		
		textwidth = w*3/5/4;
		filePath.setWidth((int)(textwidth*1.2));
		filePath.setTextSize(18*Config.WindowSizeRatio);
		filePath.setGravity(Gravity.RIGHT);
		categories.setWidth(textwidth);
		categories.setTextSize(20*Config.WindowSizeRatio);
		categories.setGravity(Gravity.RIGHT);
		bookName.setWidth(textwidth);
		bookName.setTextSize(20*Config.WindowSizeRatio);
		bookName.setGravity(Gravity.RIGHT);		
		author.setWidth(textwidth);
		author.setTextSize(20*Config.WindowSizeRatio);
		author.setGravity(Gravity.RIGHT);
		outLine.setWidth(textwidth);
		outLine.setTextSize(20*Config.WindowSizeRatio);
		outLine.setGravity(Gravity.RIGHT);
		introduction.setWidth(textwidth);
		introduction.setTextSize(20*Config.WindowSizeRatio);
		introduction.setGravity(Gravity.RIGHT);
		
		// Inputs take 3/4 of the column, 0.45 of w, so label plus input fills the column
		// (150+450=600 for w=1000).
		textwidth = (int)(w*3/5.0*3/4);
		filePathInput.setWidth(textwidth);
		filePathInput.setBackgroundColor(Color.WHITE);
		filePathInput.setTextSize(20*Config.WindowSizeRatio);
		filePathInput.setTextColor(Color.GRAY);
		bookNameInput.setWidth(textwidth);
		bookNameInput.setBackgroundColor(Color.WHITE);
		bookNameInput.setTextSize(20*Config.WindowSizeRatio);
		authorInput.setWidth(textwidth);
		authorInput.setBackgroundColor(Color.WHITE);
		authorInput.setTextSize(20*Config.WindowSizeRatio);
		LinearLayout.LayoutParams LayoutParams = 
    		new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);    	
		LayoutParams.width = textwidth;
		// Multi-line inputs take 90% of their row height, e.g. 144 of 160 for h=800 and ratio 1.
		LayoutParams.height = (int)(h*0.2*0.9*Config.WindowSizeRatio);
		outLineInput.setLayoutParams(LayoutParams);
		outLineInput.setBackgroundColor(Color.WHITE);
		outLineInput.setTextSize(20*Config.WindowSizeRatio);
		introductionInput.setLayoutParams(LayoutParams);
		introductionInput.setBackgroundColor(Color.WHITE);
		introductionInput.setMaxHeight((int)(h*0.2*0.9*Config.WindowSizeRatio));
		introductionInput.setTextSize(20*Config.WindowSizeRatio);
					
		
		////////////////////////////////////
		//bookImageView size
		RelativeLayout.LayoutParams layoutParams6 = 
	           new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	// Centres a 265*ratio-wide box in the right 2/5 and a 368*ratio-high box in the top
	    	// 70%. With w=1000, h=800 and ratio 1: left = 600+(400-265)/2 = 667 and top =
	    	// (560-368)/2 = 96.
	    	layoutParams6.leftMargin = w*3/5+(int)((w*2/5.0-265 * Config.WindowSizeRatio) / 2); // 開始螢幕的位置
	    	layoutParams6.topMargin = (int)((h*0.7 - 368 * Config.WindowSizeRatio) / 2); // 開始螢幕的位置
	    	layoutParams6.width = w / 4;
	    	layoutParams6.height = h / 2;
		bookImageView.setLayoutParams(layoutParams6);					
		////////////////////////////////////
		//BourseImageButton size
		RelativeLayout.LayoutParams layoutParams7 = 
		           new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Centres a button about 70 by 30 pixels in the band from 70% to 80% of h on the right
		// side. With w=1000 and h=800: left = 600+330/2 = 765 and top = 560+(80-30)/2 = 585.
		layoutParams7.leftMargin = w*3/5+(int)((w*2/5.0-70)/2); // 開始螢幕的位置
		layoutParams7.topMargin = (int)(h*0.7+(h*0.1-30) / 2); // 開始螢幕的位置
		BourseImageButton.setLayoutParams(layoutParams7);			
		
		////////////////////////////////////
		//SaveButton size
		RelativeLayout.LayoutParams layoutParams8 = 
		           new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Centres the save button horizontally across the full width in the bottom 20%. With
		// w=1000 and h=800: left 465 and top 640+(160-20)/2 = 710.
		layoutParams8.leftMargin = (w-70)/2 ; // 開始螢幕的位置
		layoutParams8.topMargin = (int)(h*0.8+(h*0.2-20) /2); // 開始螢幕的位置    	
		SaveButton.setLayoutParams(layoutParams8);    	    	    	
	}

	public OnClickListener Save = new OnClickListener()
	{
		public void onClick(View v) {	
			// Only a non-empty path, together with an unused path when adding, lets the data be
			// stored; each failure shows a dialog and leaves the form open.
			boolean isSuccess = true; 
			BookCache.BookXmlData xml = new BookCache.BookXmlData();
			if( Config.BookEdit == 1 )
			{
				// In edit mode the existing record is modified in place, so any of its fields that
				// the form does not show keep their values.
				xml = FliperBookCase.bookList.getBookByPos(Config.CurrentBookPosition-1);
			}
			xml.FilePath = filePathInput.getText().toString();
			
			if( xml.FilePath == null || xml.FilePath.length() == 0 )
			{
				isSuccess = false;
		    	android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(context);
		     	alert.setMessage("尚未設定書籍路徑");
		     	alert.setPositiveButton(Utility.getString("okMsg", "確定"), null);
		     	alert.show();
			}
			else if( Config.BookEdit != 1 && FliperBookCase.bookList.isInBookCase(xml.FilePath))
			{
				isSuccess = false;
		    	android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(context);
		     	alert.setMessage("此書籍已存在書櫃中");
		     	alert.setPositiveButton(Utility.getString("okMsg", "確定"), null);
		     	alert.show();
			}
			else
			{
				xml.BookName = bookNameInput.getText().toString();
				xml.Author = authorInput.getText().toString();
				xml.Outline = outLineInput.getText().toString();
				xml.Introduction = introductionInput.getText().toString();
				// A null tag is stored as "", the same value used when the cover comes from the
				// title page.
				xml.ImageIconPath = bookPicture.getTag() == null ? "" : bookPicture.getTag().toString();						
			}
			if( isSuccess )
			{
				// update or append the book data
				if( Config.BookEdit == 1 )
				{
					Log.d("Edit", "in");
					// Reset first so the next Save falls back to append mode.
					Config.BookEdit = 0;
					// CurrentBookPosition is one-based here, so the stored Position is zero-based.
					xml.Position = Config.CurrentBookPosition-1;
					FliperBookCase.bookList.RefreshBookData(xml);
					// loading
					if( FliperBookCase.bookList == null || FliperBookCase.bookList.getCategories().equals("電子書籤")==false )
					{
						// Builds the bookcase list file path from the configured root, directory
						// and target bookcase, then decodes it so the update is applied to a
						// freshly loaded list.
						String path = Config.SDCardRoot+"/"+Config.ModifyRootDirectoryPath+"/"+Config.TargetBookcase+"/booklist.dat";
						FliperBookCase.bookList = new BookListXml(path);
						FliperBookCase.bookList.DecodeAllBook();
					}
			    	FliperBookCase.bookList.RefreshBookData(xml);
					Config.BookCaseRefresh = 1;
					((FliperBookCase) context).initialBook();					
				}
				else
				{
					// New books go through AppendBook, and only this branch shows a completion
					// dialog.
					FliperBookCase.bookList.AppendBook(xml);
					android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(context);
					alert.setMessage("新增完成!");
					alert.setPositiveButton(Utility.getString("okMsg","確定"), null);
					alert.show();
				}
    			// Clearing happens before closing, so reopening the window starts empty. close
    			// casts the parent to CustomWindow, so this view must be that window's direct
    			// child.
    			clearData();			
				close();
			}
		}
	};
	
    /**
     * Decodes the title page in two passes: the first pass reads only the bounds, and the second
     * decodes with a sample size. For example, a 920x1300 image with target 230x325 gives
     * scale_h=4 and scale_w=4, so it decodes at 230x325.
     */
    public Bitmap LoadTitlePage(String path,int width,int height )
    {
    	Bitmap bitmap=null;
    
    	File Image = new File(path+File.separator+Config.ResourceDirectoryPath+File.separator+"TitlePage.dat");
    	try {    		
    		BufferedInputStream sIS = new BufferedInputStream(new FileInputStream(Image));
    		BitmapFactory.Options options = new BitmapFactory.Options();
    		options.inJustDecodeBounds = true;
    		BitmapFactory.decodeStream(sIS, null, options);
    		sIS.close();

    		// The first pass used up the stream, so the file is opened again before the real
    		// decode.
    		sIS = new BufferedInputStream(new FileInputStream(Image));    		
    		//calculate image size
    		if ( options.outHeight > height && options.outWidth > width) {
    			int scale_h = options.outHeight/height;
    			int scale_w = options.outWidth/width;
    			int scale = Math.min(scale_h, scale_w);
    			options.inJustDecodeBounds = false;
    			options.inSampleSize = scale;
    			bitmap = BitmapFactory.decodeStream(sIS, null, options);
    		}
    		else
    		{
    			bitmap = BitmapFactory.decodeStream(sIS);
    		}
    		sIS.close();
        } catch (IOException e) {
            // A missing or unreadable file, FileNotFoundException included, ends here with bitmap
            // still null, so the method returns null.
            e.printStackTrace();
        }
    	if( bitmap!=null)
    	{
    		// Always stretched to exactly width by height, ignoring the original aspect ratio.
    		bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
    	}
    	return bitmap;
    }
}
