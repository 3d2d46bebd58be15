/*
 * Draws one shelf row of a bookcase and places book covers on it in equal-width slots. The
 * background is three drawables (left edge, stretched body, right edge), drawn behind the child
 * views. initial stores the size, slot count and scale ratio and loads the background, either from
 * an asset folder picked by a saved style preference or from template resources. reSize,
 * setPosition and getLayoutParam all work on the same layoutParams object, so initial must run
 * before them and before the first draw. createLink builds one container per book holding the
 * cover, optional download bars, a pause/resume button and a corner mark, then hands cover loading
 * to CommonThread; CleanBook detaches those containers again.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.EventFunction.BookImageDragEventFuntion;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Web.DownLoader.MyDownloadThread;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class BookCaseLayer extends RelativeLayout{
    /**
     * Log tag for the download-related messages in this class.
     */
    String DEV="BookCaseLayer";
    
	/**
	 * Background pieces. Their bounds are set in initial, changeBackgroundType and reSize, and
	 * dispatchDraw paints them in this order before any child view.
	 */
	private Drawable LayerLeft,LayerCenter,LayerRight;
	/**
	 * Scale from asset pixels to view pixels. It multiplies the edge width and the size and
	 * offsets of the cancel button.
	 */
	private  double ratio;
	private int width,height;
	/**
	 * Number of book slots across the row. getLayoutParam divides the free width by it, so it must
	 * be positive by then.
	 */
	private int max;
	/**
	 * Width of an edge image in asset pixels, 35 until a loaded bitmap's width replaces it. The
	 * on-screen edge width is (int)(layerSideWidth * ratio).
	 */
	private int layerSideWidth = 35;
	/**
	 * The one params object for this layer's size and margins. reSize, setPosition and
	 * getTopMargin change or read it, and getLayoutParam reads its width and height.
	 */
	private RelativeLayout.LayoutParams layoutParams;
	private Context context;
	/**
	 * Used only by the cancel-download dialog, which calls reFreshAllBook after removing a queue
	 * entry. While it is null, no queue entry is removed.
	 */
	private FliperBookCase parentFliperBookCase;
    /**
     * Chosen in createLink from the cover bitmap's shape. HORIZONTAL swaps the slot's width and
     * height.
     */
    private enum BookCoverOrientation {HORIZONTAL, VERTICAL};
	/**
	 * The context is kept for shared preferences, child views, dialogs and toasts.
	 */
	public BookCaseLayer(Context context){
		super(context);
		this.context = context;
	}
	
	public void setParentFliperBookCase(FliperBookCase parentFliperCase){
	    this.parentFliperBookCase = parentFliperCase;
	}

	/**
	 * Stores the geometry before loading the background, because changeBackgroundType reads width,
	 * height and ratio to set bounds. If the asset background folder is missing, the fallback path
	 * reads the edge width from myebag_04.png. It builds template drawables only when
	 * Config.isEBagCombineEBook is set.
	 */
	public void initial(int width,int height,int max,double ratio){
		 this.ratio = ratio;
		 this.max   = max;
		 this.width =width;
		 this.height=height;
		 layoutParams = new RelativeLayout.LayoutParams(width,height);
		 setLayoutParams(layoutParams);
		 if(!changeBackgroundType()){
			// The bitmap is loaded only to read its width and is recycled right away.
			Bitmap b = LoadAssetsImage.loadBitmap("myebag_04.png",Bitmap.Config.RGB_565);
			layerSideWidth = b.getWidth();
			b.recycle();
			// Template entries 3, 4 and 5 are used as left, centre and right, with the same bounds
			// layout as the asset-based background.
			if(Config.isEBagCombineEBook){
				 LayerLeft = getResources().getDrawable(Config.BookCaseTemplateList[3]);
				 // Example: layerSideWidth 35, ratio 1.5 and width 800 give an edge of (int)52.5 =
				 // 52. Left covers 0–52, centre 52–748 and right 748–800, each at full height.
				 LayerLeft.setBounds(0, 0, (int)(layerSideWidth * ratio), height);
				 
				 LayerCenter = getResources().getDrawable(Config.BookCaseTemplateList[4]);
				 LayerCenter.setBounds((int)(layerSideWidth * ratio), 0, width - (int)(layerSideWidth * ratio), height);
				 
				 LayerRight  = getResources().getDrawable(Config.BookCaseTemplateList[5]);
				 LayerRight.setBounds(width - (int)(layerSideWidth * ratio),0, width, height);
			}
		 }
	}
	
	/**
	 * Returns false without touching the layers when drawable/bookcaseBg/type1/leftEdge.jpg can't
	 * be opened. Otherwise it reads the saved style number and loads leftEdge.jpg, body.jpg and
	 * rightEdge.jpg from bookcaseBg/type<N>/, then returns true.
	 */
	public boolean changeBackgroundType(){
        try {
            // Only whether the asset exists matters, so the stream is closed at once.
            Config.assetManager.open("drawable"+File.separator+"bookcaseBg"+File.separator+"type1"+File.separator+"leftEdge.jpg").close();
        } catch (IOException e1) {
            return false;
        }


		SharedPreferences config=context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
		// When no style has been saved, style 1 is used, which is the same folder the probe above
		// checked.
		int bookCaseBackgroundStyle = config.getInt("bookCaseBackgroundStyle", 1);
		boolean result = true;

		String folderPath = "bookcaseBg" + File.separator + "type" + Integer.toString(bookCaseBackgroundStyle) + File.separator;
		Bitmap leftSideBitmap = LoadAssetsImage.loadBitmap(folderPath + "leftEdge.jpg");
		LayerLeft = new BitmapDrawable(leftSideBitmap);
		// The edge width comes from the left image alone. The right edge's bounds use the same
		// value, so both edges come out equally wide on screen.
		layerSideWidth = leftSideBitmap.getWidth();
		LayerLeft.setBounds(0, 0, (int)(layerSideWidth * ratio), height);
				
		LayerCenter = new BitmapDrawable(LoadAssetsImage.loadBitmap(folderPath + "body.jpg"));
   		LayerCenter.setBounds((int)(layerSideWidth * ratio), 0, width - (int)(layerSideWidth * ratio), height);
    			
   		LayerRight = new BitmapDrawable(LoadAssetsImage.loadBitmap(folderPath + "rightEdge.jpg"));
   		LayerRight.setBounds(width - (int)(layerSideWidth * ratio),0, width, height);
   		
   		// Forces a redraw so the new background shows without waiting for another layout pass.
   		this.invalidate();
		return result;
	}
	
	/**
	 * Only getLayoutParam calls made later see the new slot count; covers already placed keep
	 * their margins.
	 */
	public void setMax(int max){
		this.max = max;
	}
	
	/*
	 *  重定義尺寸
	 */
	public void reSize(int width,int height){
		// The stored layoutParams, which keep the margins from setPosition, get the new size and
		// are applied to this layer. getLayoutParam reads its width and height for every book
		// placed after this call.
		layoutParams.width = width;
		layoutParams.height = height;
		setLayoutParams(layoutParams);
		
        // The edges keep their scaled width and only the centre stretches to the new size. The
        // stored width and height fields are not updated here.
        LayerLeft.setBounds(0, 0, (int)(layerSideWidth * ratio), height);
		LayerCenter.setBounds((int)(layerSideWidth * ratio), 0, width - (int)(layerSideWidth * ratio), height);
		LayerRight.setBounds(width - (int)(layerSideWidth * ratio),0, width, height);

	}
	
	
	/**
	 * Centres a cover of size linkWidth × linkHeight (swapped when HORIZONTAL) in slot posVirtual,
	 * measured from inside the left edge. Example: layout width 800, layerSideWidth 35, ratio 1.5
	 * and max 5 give gridwidth (800 − 105) / 5 = 139. With linkWidth 100 and posVirtual 2,
	 * leftMargin is 69 − 50 + 52 + 278 = 349.
	 */
	public RelativeLayout.LayoutParams getLayoutParam(int posVirtual, BookCoverOrientation orientation) {
	    int gridwidth = (layoutParams.width - (int)(layerSideWidth*2*ratio))/max;
	    RelativeLayout.LayoutParams layout;
	    
	    if (orientation == BookCoverOrientation.VERTICAL) {
	        layout = new RelativeLayout.LayoutParams(linkWidth, linkHeight);
	        layout.leftMargin = gridwidth/2 - (linkWidth)/2 + (int)(layerSideWidth*ratio) + gridwidth*posVirtual;
	    } else {
            layout = new RelativeLayout.LayoutParams(linkHeight, linkWidth);
            layout.leftMargin = gridwidth/2 - (linkHeight)/2 + (int)(layerSideWidth*ratio) + gridwidth*posVirtual;	        
	    }
		layout.bottomMargin = (int) (layoutParams.height*0.125);
		layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		return layout;
	}
	
	/**
	 * Changes the shared params in place and asks for a new layout so the parent moves this row.
	 */
	public void setPosition(int x,int y){
		layoutParams.topMargin = y;
		layoutParams.leftMargin= x;
		requestLayout();
	}

	/**
	 * Returns the y last passed to setPosition, or the params' initial top margin if it was never
	 * called.
	 */
	public int getTopMargin(){
		return layoutParams.topMargin;
	}
	/**
	 * These initializers read FliperBookCase.bookCache while the layer is being built, so the
	 * cache must exist by then. A later change to the cache's book size does not reach layers that
	 * already exist.
	 */
	private int linkWidth = FliperBookCase.bookCache.bookWidth;
	private int linkHeight =FliperBookCase.bookCache.bookHeight;
	/**
	 * 增加一本Link至書櫃中，並且依據排版設定，撥移Link在書櫃中的相對位置
	 * BookXmlData data , 書櫃中的書所要顯示的書XML的資訊
	 * posVirtual , 實際放置書的數量位置
	 * bookMovable , 判斷目前的書櫃項目的書是否能夠被滑鼠移動放置到其他地方
	 * bookLongClickable, 判斷目前的書櫃項目的書是否能夠被長時間按著，開啟選單
	 **/
	public void createLink(final BookCache.BookXmlData data,int posVirtual  ,boolean bookMovable  ,
	                           boolean bookLongClickable    ,
	                           final Thread downloadThread, boolean isInDownloadQueue){

	    ProgressBar proBar = null;
	    ProgressBar cntrBar = null;
	    RelativeLayout.LayoutParams layout;
	    boolean showCancelDownloadView = false;
	    ImageView cancelDownloadView = null;
		// The cover view. Its tag and id identify the book for StarBook and for the drag handler.
		ImageView Link = new ImageView(context);
		// One container per book. The cover, progress widgets, button, marks and title are all
		// added to it, and it is what this row holds as a child.
		RelativeLayout partLayout = new RelativeLayout(context);
		boolean isAssignedBook = false;
		// This database lookup runs on every createLink call. Its only use is choosing the
		// assigned-reading mark further down.
		ArrayList<SellingBookData> assignReadBooks =
				SellingDataOperator.Books.lookupDataByCategoryType(
						GlobalSetting.dataOpenHelper, "AssignRead");
		if(assignReadBooks != null){
			// Matching compares only the last path component. A book counts as assigned when an
			// AssignRead entry's file name is this name, with or without an extension.
			String bookCompareName =
					data.FilePath.substring(data.FilePath.lastIndexOf(File.separator) + 1);

			for(int i = 0;i<assignReadBooks.size();i++){
				SellingBookData sbd = assignReadBooks.get(i);
				if(ImportingBookOperation.isFileOfBook(sbd.getFilePath(), bookCompareName)){
					isAssignedBook = true;
					break;
				}
			}

		}



		// The cover may not be cached yet. A null bitmap leaves the default VERTICAL orientation.
		Bitmap imgBitmap = FliperBookCase.bookCache.getImage(data);

		BookCoverOrientation orientation = BookCoverOrientation.VERTICAL ;
        if (imgBitmap != null) {
                // A square cover counts as HORIZONTAL.
                if (imgBitmap.getWidth() >= imgBitmap.getHeight()) {
                        orientation = BookCoverOrientation.HORIZONTAL;
        	    } else {
        	            orientation = BookCoverOrientation.VERTICAL;
            }
        }
        
		layout = getLayoutParam(posVirtual, orientation);
		partLayout.setLayoutParams(layout);


		// StarBook opens the book from this path tag.
		Link.setTag(data.FilePath);
		Link.setId(data.Position);
		Link.setOnClickListener(StarBook);
		Link.setScaleType(ScaleType.FIT_XY);
		Link.setBackgroundColor(Color.WHITE);
        partLayout.setTag(data) ;
		// The drag handler gets the container, not the cover, so the whole slot, with its
		// overlays, moves.
		if(bookMovable)
            Link.setOnTouchListener(new BookImageDragEventFuntion(partLayout,context)); //移動書本的資訊
		partLayout.addView(Link);

        // Download progress UI is built only in these two modes. In any other mode proBar, cntrBar
        // and cancelDownloadView stay null.
        if (Config.isEBag || Config.eBookHubSynDownload) {
            
            Log.d(DEV,"download thread null is "+(downloadThread==null));


            // A temp folder under Resource means a download is really in progress for this book.
            // This branch and the isInDownloadQueue branch build the same widgets; only this one
            // sets data.isDownloading.
            if(Config.isCreateTempDirectoryOnDownloading && new File(data.FilePath+"/Resource/TEMP").exists() && !isInDownloadQueue){ //有资料夹才是真正在下载(书或zip)
                data.isDownloading = true ;
                // Example: linkHeight 150 gives a bar 15 px tall with corner radius 7. The bar is
                // layout.width − 15 wide, sits 7 px from the left, and its top is layout.height −
                // 22, so it rests near the bottom of the cover.
                int proLayoutHeight = linkHeight/10  ;
                int exceptSize = proLayoutHeight/2;
                RelativeLayout.LayoutParams proLayoutLinear = new RelativeLayout.LayoutParams((layout.width - proLayoutHeight) , proLayoutHeight);
                proLayoutLinear.topMargin  = layout.height - (int)(proLayoutHeight*1.5);
                proLayoutLinear.leftMargin = exceptSize ;
                Log.i(DEV,"554 linkHeight:"+linkHeight+" proLayoutLinear.topMargin:"+proLayoutLinear.topMargin);
                // Eight radii, an x and a y for each of the four corners, all equal to exceptSize.
                ShapeDrawable proBackground = new ShapeDrawable(new RoundRectShape(new float[] {exceptSize, exceptSize, exceptSize, exceptSize, exceptSize, exceptSize, exceptSize, exceptSize},null, null));
                proBackground.getPaint().setColor(Color.DKGRAY);
                ShapeDrawable proForeground = new ShapeDrawable(new RoundRectShape(new float[] {exceptSize, exceptSize, exceptSize, exceptSize, exceptSize, exceptSize, exceptSize, exceptSize},null, null));
                proForeground.getPaint().setColor(Color.YELLOW);
                
                // The bar counts from 0 to 100 percent. The foreground is wrapped in a
                // ClipDrawable clipped from the left, so the yellow fill grows with progress over
                // the dark grey track.
                proBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
                proBar.setLayoutParams(proLayoutLinear);
                proBar.setMax(100);
                proBar.setBackgroundDrawable(proBackground);
                proBar.setProgress(0);
                proBar.setProgressDrawable(new ClipDrawable(proForeground, Gravity.LEFT, ClipDrawable.HORIZONTAL));
                proBar.bringToFront();
                proBar.setVisibility(View.VISIBLE);
                partLayout.addView(proBar); //盖在image layout最上层, 
                
                RelativeLayout.LayoutParams proLayoutInverse;
                if(orientation == BookCoverOrientation.VERTICAL){
                    // The spinner is about 1/1.7 of the book width and is centred on the cover.
                    // Example: linkWidth 100 and linkHeight 150 give 58 px, at top 75 − 29 = 46
                    // and left 50 − 29 = 21. For HORIZONTAL the two dimensions swap places.
                    int circleSize = (int)(linkWidth/1.7);
                    proLayoutInverse = new RelativeLayout.LayoutParams(circleSize , circleSize);
                    proLayoutInverse.topMargin  =  linkHeight /2 - circleSize / 2;
                    proLayoutInverse.leftMargin = linkWidth /2 - circleSize / 2;
                }else{
                    int circleSize = (int)(linkWidth/1.7);
                    proLayoutInverse = new RelativeLayout.LayoutParams(circleSize , circleSize);
                    proLayoutInverse.topMargin  = linkWidth / 2 - circleSize / 2;
                    proLayoutInverse.leftMargin = linkHeight / 2 - circleSize / 2;
                }
                cntrBar = new ProgressBar(context,null, android.R.attr.progressBarStyleLargeInverse);
               
                cntrBar.setLayoutParams(proLayoutInverse);
                boolean isShowInverseProgress = true ;
                if(Config.isEnableOffsetDownload == true &&   Config.isCreateTempDirectoryOnDownloading == false) isShowInverseProgress = false ;
                cntrBar.setVisibility(isShowInverseProgress ? View.VISIBLE : View.GONE);// 切割出的电子书不显示该旋转球
               

                
                // The button is 60 × ratio square, 40 × ratio from the top and centred across the
                // slot. Example: ratio 1 and layout.width 100 give 60 × 60 at left 20.
                RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams((int)(60 * ratio), (int)(60 * ratio));
                cancelParams.topMargin  = (int)(40 * ratio);
                cancelParams.leftMargin = layout.width /2 - (int)(30 * ratio);
                Bitmap cancelBitmap     = LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888);
                // Default state is "downloading": the cancel image shows and a click pauses. The
                // branch below can switch it to the resume state.
                View.OnClickListener cancelClick   = pauseDownload;
                
                if( downloadThread != null && downloadThread instanceof MyDownloadThread){
                    MyDownloadThread bookDownload = (MyDownloadThread)downloadThread;
                    // A paused download, or one not yet started while another book is downloading,
                    // shows the resume image, a green bar and the stored progress. Example: offset
                    // 300 of 1200 gives 300 × 100 / 1200 = 25. A total size of 0 shows 0, which
                    // keeps the division from running.
                    if(bookDownload.isPause() || (bookDownload.getDownloadOffset() == 0 && DownloadQueue.isHaveBookDownloading())){
                        cancelBitmap = LoadAssetsImage.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888);
                        cancelClick  = resumeDownload;
                          
                        proForeground.getPaint().setColor(Color.GREEN); 
                        proBar.setProgressDrawable(new ClipDrawable(proForeground, Gravity.LEFT, ClipDrawable.HORIZONTAL));
                        if(bookDownload.getTotalSize() == 0)
                            proBar.setProgress(0);
                        else
                            proBar.setProgress(bookDownload.getDownloadOffset()*100 / bookDownload.getTotalSize());
                    }
                    // Once the data is downloaded the button stays hidden and the spinner shows.
                    if(bookDownload.isDownloaded()){ //下载完成后隐藏暂停/继续按钮，显示旋转的圈圈
                        showCancelDownloadView = false ;
                        cntrBar.setVisibility(View.VISIBLE);
                    }else {
                        // The button becomes visible only when offset download is on in Config, no
                        // temp directory is in use, and this thread supports offset download. In
                        // every other case it stays GONE.
                        showCancelDownloadView = (Config.isEnableOffsetDownload &&  !Config.isCreateTempDirectoryOnDownloading && bookDownload.isEnableOffsetDownload()) ? true: false ;
                        // 不可离线切割需要隐藏pause/resume按钮，这里需要在显示zip下载的同时隐藏，所以写在这里
                        if(!bookDownload.isEnableOffsetDownload()){
                            cntrBar.setVisibility(View.VISIBLE); 
                        }
                    }
                }
                cancelDownloadView = new ImageView(context);
                cancelDownloadView.setLayoutParams(cancelParams);
                cancelDownloadView.setBackgroundDrawable(new BitmapDrawable(cancelBitmap));
                cancelDownloadView.setOnClickListener(cancelClick);
                // pauseDownload and resumeDownload read the thread back from this tag.
                cancelDownloadView.setTag(downloadThread);
                cancelDownloadView.setVisibility(showCancelDownloadView? View.VISIBLE: View.GONE);
                // A long press pauses first and then asks. The dialog can't be dismissed, so
                // either "是" removes the download or "否" calls restart, which resumes even a
                // download that was already paused before the press.
                cancelDownloadView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        
                        if(downloadThread != null && downloadThread instanceof MyDownloadThread){
                            MyDownloadThread bookDownload = (MyDownloadThread)downloadThread;
                            bookDownload.pause();
                        }
    
                        AlertDialog.Builder notifyAlertDialog = new AlertDialog.Builder(context);
                        notifyAlertDialog.setMessage("取消下載此電子書?");
                        notifyAlertDialog.setCancelable(false);
    
                        notifyAlertDialog.setPositiveButton("是",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if( downloadThread != null && downloadThread instanceof MyDownloadThread){
                                            MyDownloadThread bookDownload = (MyDownloadThread)downloadThread;
                                            // A finished thread is left alone and only a toast is
                                            // shown.
                                            if(!bookDownload.isFinish()){
                                                
                                                bookDownload.pause();
                                                int idx = -1 ;
                                                // Finds the first queue entry whose URL matches the
                                                // thread's URL, ignoring case.
                                                for(int i = 0 ; i < DownloadQueue.downloadURLQueue.size(); i++){
                                                    if(DownloadQueue.downloadURLQueue.get(i).getUrlPath().equalsIgnoreCase(bookDownload.getDownloadUrl())){
                                                        idx = i ;
                                                        break ;
                                                    }
                                                }
                                                // With no match, or no parent bookcase, nothing is
                                                // deleted or removed and the thread stays paused.
                                                if(idx >= 0 && DownloadQueue.downloadURLQueue.size() > idx && parentFliperBookCase != null){
                                                    // 删除下载 zip 文件
                                                    File zipRoot = new File(Config.ZipRootDirectoryPath);
                                                    // Deletes only the first file in the zip folder
                                                    // whose name starts with the queue entry's book file
                                                    // name.
                                                    for(File child : zipRoot.listFiles()){
                                                        if(child.getName().startsWith(DownloadQueue.downloadURLQueue.get(idx).getBookFileName())){
                                                            child.delete();
                                                            break ;
                                                        }
                                                    }
                                                    // The entry leaves the queue before the refresh, so
                                                    // the rebuilt shelves no longer show this book.
                                                    DownloadQueue.downloadURLQueue.remove(idx);
                                                    parentFliperBookCase.reFreshAllBook();
                                                }
                                            }else{
                                                Toast.makeText(context, "電子書下載完成, 請稍後再刪除", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
    
                                });
                        notifyAlertDialog.setNegativeButton("否",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        if(downloadThread != null && downloadThread instanceof MyDownloadThread){
                                            MyDownloadThread bookDownload = (MyDownloadThread)downloadThread;
                                            // Resumes the download that the long press paused.
                                            bookDownload.restart();
                                        }
                                    }
                                });
                        notifyAlertDialog.show();
    
                        return true;
                    }
                });
                
                partLayout.addView(cntrBar);
                partLayout.addView(cancelDownloadView);
                partLayout.setBackgroundColor(Color.WHITE); // 背景为透明时,下载中会显示出后一层的图片
                
            } else if(isInDownloadQueue){
                int proLayoutHeight = linkHeight/10  ;
                int exceptSize = proLayoutHeight/2;
                RelativeLayout.LayoutParams proLayoutLinear = new RelativeLayout.LayoutParams((layout.width - proLayoutHeight) , proLayoutHeight);
                proLayoutLinear.topMargin  = layout.height - (int)(proLayoutHeight*1.5);
                proLayoutLinear.leftMargin = exceptSize ;
                Log.i(DEV,"680 linkHeight:"+linkHeight+" proLayoutLinear.topMargin:"+proLayoutLinear.topMargin);
                ShapeDrawable proBackground = new ShapeDrawable(new RoundRectShape(new float[] {exceptSize, exceptSize, exceptSize, exceptSize, exceptSize, exceptSize, exceptSize, exceptSize},null, null));
                proBackground.getPaint().setColor(Color.DKGRAY);
                ShapeDrawable proForeground = new ShapeDrawable(new RoundRectShape(new float[] {exceptSize, exceptSize, exceptSize, exceptSize, exceptSize, exceptSize, exceptSize, exceptSize},null, null));
                proForeground.getPaint().setColor(Color.YELLOW);
                
                proBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
                proBar.setLayoutParams(proLayoutLinear);
                proBar.setMax(100);
                proBar.setBackgroundDrawable(proBackground);
                proBar.setProgress(0);
                proBar.setProgressDrawable(new ClipDrawable(proForeground, Gravity.LEFT, ClipDrawable.HORIZONTAL));
                proBar.bringToFront();
                proBar.setVisibility(View.VISIBLE);
                partLayout.addView(proBar); //盖在image layout最上层, 

                RelativeLayout.LayoutParams proLayoutInverse;
                if(orientation == BookCoverOrientation.VERTICAL){
                    int circleSize = (int)(linkWidth/1.7);
                    proLayoutInverse = new RelativeLayout.LayoutParams(circleSize , circleSize);
                    proLayoutInverse.topMargin  =  linkHeight /2 - circleSize / 2;
                    proLayoutInverse.leftMargin = linkWidth /2 - circleSize / 2;
                }else{
                    int circleSize = (int)(linkWidth/1.7);
                    proLayoutInverse = new RelativeLayout.LayoutParams(circleSize , circleSize);
                    proLayoutInverse.topMargin  = linkWidth / 2 - circleSize / 2;
                    proLayoutInverse.leftMargin = linkHeight / 2 - circleSize / 2;
                }
                cntrBar = new ProgressBar(context,null, android.R.attr.progressBarStyleLargeInverse);
               
                cntrBar.setLayoutParams(proLayoutInverse);
                boolean isShowInverseProgress = true ;
                // With offset download on and no temp directory, the spinner starts hidden. The
                // thread checks below can make it visible again.
                if(Config.isEnableOffsetDownload == true &&   Config.isCreateTempDirectoryOnDownloading == false) isShowInverseProgress = false ;
                cntrBar.setVisibility(isShowInverseProgress ? View.VISIBLE : View.GONE);// 切割出的电子书不显示该旋转球
               

                
                RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams((int)(60 * ratio), (int)(60 * ratio));
                cancelParams.topMargin  = (int)(40 * ratio);
                cancelParams.leftMargin = layout.width /2 - (int)(30 * ratio);
                Bitmap cancelBitmap     = LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888);
                View.OnClickListener cancelClick   = pauseDownload;
                
                if( downloadThread != null && downloadThread instanceof MyDownloadThread){
                    MyDownloadThread bookDownload = (MyDownloadThread)downloadThread;
                    // Same resume-state choice as in the branch above, with the same progress
                    // calculation.
                    if(bookDownload.isPause() || (bookDownload.getDownloadOffset() == 0 && DownloadQueue.isHaveBookDownloading())){
                        cancelBitmap = LoadAssetsImage.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888);
                        cancelClick  = resumeDownload;
                          
                        proForeground.getPaint().setColor(Color.GREEN); 
                        proBar.setProgressDrawable(new ClipDrawable(proForeground, Gravity.LEFT, ClipDrawable.HORIZONTAL));
                        if(bookDownload.getTotalSize() == 0)
                            proBar.setProgress(0);
                        else
                            proBar.setProgress(bookDownload.getDownloadOffset()*100 / bookDownload.getTotalSize());
                    }
                    if(bookDownload.isDownloaded()){ //下载完成后隐藏暂停/继续按钮，显示旋转的圈圈
                        showCancelDownloadView = false ;
                        cntrBar.setVisibility(View.VISIBLE);
                    }else {
                        // Same visibility rule for the button as in the branch above.
                        showCancelDownloadView = (Config.isEnableOffsetDownload &&  !Config.isCreateTempDirectoryOnDownloading && bookDownload.isEnableOffsetDownload()) ? true: false ;
                        // 不可离线切割需要隐藏pause/resume按钮，这里需要在显示zip下载的同时隐藏
                        if(!bookDownload.isEnableOffsetDownload()){
                            cntrBar.setVisibility(View.VISIBLE); 
                        }
                    }
                }
                cancelDownloadView = new ImageView(context);
                cancelDownloadView.setLayoutParams(cancelParams);
                cancelDownloadView.setBackgroundDrawable(new BitmapDrawable(cancelBitmap));
                cancelDownloadView.setOnClickListener(cancelClick);
                cancelDownloadView.setTag(downloadThread);
                cancelDownloadView.setVisibility(showCancelDownloadView? View.VISIBLE: View.GONE);
                cancelDownloadView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        
                        if(downloadThread != null && downloadThread instanceof MyDownloadThread){
                            MyDownloadThread bookDownload = (MyDownloadThread)downloadThread;
                            bookDownload.pause();
                        }
    
                        AlertDialog.Builder notifyAlertDialog = new AlertDialog.Builder(context);
                        notifyAlertDialog.setMessage("取消下載此電子書?");
                        notifyAlertDialog.setCancelable(false);
    
                        notifyAlertDialog.setPositiveButton("是",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if( downloadThread != null && downloadThread instanceof MyDownloadThread){
                                            MyDownloadThread bookDownload = (MyDownloadThread)downloadThread;
                                            if(!bookDownload.isFinish()){
                                                
                                                bookDownload.pause();
                                                int idx = -1 ;
                                                for(int i = 0 ; i < DownloadQueue.downloadURLQueue.size(); i++){
                                                    if(DownloadQueue.downloadURLQueue.get(i).getUrlPath().equalsIgnoreCase(bookDownload.getDownloadUrl())){
                                                        idx = i ;
                                                        break ;
                                                    }
                                                }
                                                if(idx >= 0 && DownloadQueue.downloadURLQueue.size() > idx && parentFliperBookCase != null){
                                                    // 删除下载 zip 文件
                                                    File zipRoot = new File(Config.ZipRootDirectoryPath);
                                                    for(File child : zipRoot.listFiles()){
                                                        if(child.getName().startsWith(DownloadQueue.downloadURLQueue.get(idx).getBookFileName())){
                                                            child.delete();
                                                            break ;
                                                        }
                                                    }
                                                    DownloadQueue.downloadURLQueue.remove(idx);
                                                    parentFliperBookCase.reFreshAllBook();
                                                }
                                            }else{
                                                Toast.makeText(context, "電子書下載完成, 請稍後再刪除", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
    
                                });
                        notifyAlertDialog.setNegativeButton("否",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        if(downloadThread != null && downloadThread instanceof MyDownloadThread){
                                            MyDownloadThread bookDownload = (MyDownloadThread)downloadThread;
                                            bookDownload.restart();
                                        }
                                    }
                                });
                        notifyAlertDialog.show();
    
                        return true;
                    }
                });
                
                partLayout.addView(cntrBar);
                partLayout.addView(cancelDownloadView);
                partLayout.setBackgroundColor(Color.WHITE); // 背景为透明时,下载中会显示出后一层的图片
                
            }
        }
        // The package carries the views the cover loader and later updates need. In download modes
        // it also carries the bars, the button and both listeners.
        FliperBookCase.ImgObjPackage bookImgObjPkg ;
    	if(!Config.isEBag && !Config.eBookHubSynDownload) // 平时电子书书架
    	    bookImgObjPkg = new FliperBookCase.ImgObjPackage(Link, data);
		else                      // 加入电子书架
		    bookImgObjPkg = new FliperBookCase.ImgObjPackage(Link, data, proBar, cntrBar, "normal", cancelDownloadView, pauseDownload, resumeDownload);   
		
		bookImgObjPkg.longClickable = bookLongClickable;

		bookImgObjPkg.imageLayout  = partLayout;

		// Cover loading is handed to CommonThread as a LOAD_IMG message, so createLink never sets
		// the cover image itself.
		CommonThread.ChildHandler.sendMessage(CommonThread.ChildHandler.obtainMessage(CommonThread.LOAD_IMG, bookImgObjPkg));
		if(Config.isEBagCombineEBook){
			if(data.IsBookMark == true){
				Log.d("eBagBookMark", "BookCaseLayer: " + data.FilePath + " is mark");
				ImageView markImg = new ImageView(context);
				markImg.setImageResource(Config.drawableinbookmark);
				RelativeLayout.LayoutParams markLayoutParam = new RelativeLayout.LayoutParams(43, 26);
				// The ribbon is a fixed 43 × 26 px, not scaled by ratio. With linkWidth 100 and
				// linkHeight 150 its margins are left 67, top 119, right −10 and bottom 5.
				markLayoutParam.setMargins(linkWidth-43+10, linkHeight-26-5, -10, 5);
				partLayout.addView(markImg, markLayoutParam);
			}
			else{
				Log.d("eBagBookMark", "BookCaseLayer: " + data.FilePath + " is not mark");
			}
		}

		Bitmap markBitmap= null;
        // Example: the folder /books/abc is checked for /books/abc/abc.epub.
        File ePubFile = new File(data.FilePath + File.separator
                + data.FilePath.substring(data.FilePath.lastIndexOf('/') + 1) + ".epub");
        File htmlinfile = new File(data.FilePath + File.separator + "index.html");
					

        //因为web书本的书架logo需要是在数据库中取得，目前直接采用本地资料夹是否存在判断
        //如果该资料夹下存在html相关资料，即说明该书是web书本
        bookImgObjPkg.markLayout = new RelativeLayout(context);
        // For the ezbook package, or when FliperBookCase.IsGoEzB_BookCase is set, the mark shows
        // edit state, and a done-edit marker file wins over an in-progress one. The tag records
        // which mark was chosen. Otherwise ePub wins over HTML, which wins over assigned reading.
        if (Config.PackageName.equals("hamastars.ezbook") || FliperBookCase.IsGoEzB_BookCase == true ) {
            File isEditBook = new File(data.FilePath+"/"+Config.isEditBook);
            File doneEditBook = new File(data.FilePath+"/"+Config.doneEditBook);
            if(doneEditBook.exists()){
				markBitmap = LoadAssetsImage.loadBitmap("toolbarbtn" + File.separator + "type" +
					Integer.toString(GlobalSetting.toolBarButtonVersion) + File.separator + 
					"btndoneedit.png");
				bookImgObjPkg.markLayout.setTag("doneEditBook");
            }else if(isEditBook.exists()){
				markBitmap = LoadAssetsImage.loadBitmap("toolbarbtn" + File.separator + "type" +
					Integer.toString(GlobalSetting.toolBarButtonVersion) + File.separator + 
					"btnreedit.png");
				
				bookImgObjPkg.markLayout.setTag("isEditBook");
            }
        }else{
            if (ePubFile.exists()) {
            	markBitmap = LoadAssetsImage.loadBitmap("ePub_flag.png");
            }else if(htmlinfile.exists()){
            	markBitmap = LoadAssetsImage.loadBitmap("html5_flag.png");
            }else if(isAssignedBook){
            	markBitmap = LoadAssetsImage.loadBitmap("teachingCloud"+File.separator+"assignReadMark.png");
            }
        }
        
        // 加上书本标记图标
        if(markBitmap != null){
        	// markLayout is always created but is added only when a mark image was chosen.
        	partLayout.addView(bookImgObjPkg.markLayout);
            bookImgObjPkg.markLayout.setBackgroundDrawable(new BitmapDrawable(markBitmap));
            // The mark is a third of the container's smaller side, for example 33 for 100 × 150.
            // The rules are added to the object that was just set, so they anchor it bottom-right.
            int markSize = Math.min(partLayout.getLayoutParams().width, partLayout.getLayoutParams().height) / 3;
            bookImgObjPkg.markLayout.setLayoutParams(new RelativeLayout.LayoutParams(markSize, markSize));
            RelativeLayout.LayoutParams markLayoutParam = (RelativeLayout.LayoutParams) bookImgObjPkg.markLayout.getLayoutParams();
            markLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            markLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

		// A title label is added only when the folder holds at least one file of an "other" type
		// and no file of an e-book type. Finding an e-book file ends the scan. Subfolders are
		// skipped, and a folder that can't be listed adds no label.
		File filelist[] = (new File(data.FilePath)).listFiles();
		boolean isEBook = false;
		if(filelist != null){
			boolean haveOtherFileExtesion = false;
			for(int i = 0; i<filelist.length;i++){
				// The extension is taken before the directory check, but it is used only for plain
				// files.
				String scrcExtension = ImportingBookOperation.getExtension(filelist[i].getAbsolutePath());
				if(filelist[i].isDirectory()) continue; //会读出内部文件夹
				if(!filelist[i].isDirectory() && Config.otherFileExtension.contains(scrcExtension)){
					haveOtherFileExtesion = true;
				}
				if(!filelist[i].isDirectory() && Config.otherEBookExtension.contains(scrcExtension)){
					isEBook = true;
					break;
				}
			}
			if (isEBook == false && haveOtherFileExtesion == true) {
				// The label shows the book name in white, up to two lines, at the top of the
				// container.
				bookImgObjPkg.bookName = new TextView(this.context);
				bookImgObjPkg.bookName.setMaxLines(2);
				bookImgObjPkg.bookName.setText(data.BookName);
				bookImgObjPkg.bookName.setTextColor(Color.WHITE);
				RelativeLayout.LayoutParams textSize = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				textSize.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				textSize.addRule(RelativeLayout.CENTER_VERTICAL);
				bookImgObjPkg.bookName.setLayoutParams(textSize);
				partLayout.addView(bookImgObjPkg.bookName);

			}
		}
		
        // Slots are appended in call order, and CleanBook(BeginPos, EndPos) relies on that order
        // for its indices.
        this.addView(partLayout);
	}

	/**
	 * 從一個書架從走訪所有的書資訊，並且清掉圖像的資源
	 */
	public void CleanBook(){
	    // Any child whose cast or clear fails is skipped silently. removeAllViews then detaches
	    // every child regardless.
	    for (int i = 0; i < getChildCount() ; i++ ) {
	        try {
	            ImageView img = (ImageView) getChildAt(i) ;
	            img.setImageBitmap(null);
	        }catch (Exception e) {
	        }
	    }
		removeAllViews();
	}
	
	/**
	 * 從一個書架從走訪所有的書資訊，出BeginPos ~EndPos間的書資訊，並且清掉圖像的資源
	 */
	public void CleanBook(int BeginPos,int EndPos){
	    Log.d("bookPositionChange","remove "+BeginPos + " to "+ EndPos);
		// Each removal shifts later children down by one, so every pass removes the child at
		// BeginPos. An out-of-range index or a slot without a cover ImageView throws and is
		// swallowed, and that child stays attached.
		for (int i = BeginPos; i <= EndPos ; i++){
			try {
			    RelativeLayout slot = (RelativeLayout) getChildAt(BeginPos) ;
			    ImageView img = (ImageView) slot.getChildAt(0) ;
			    img.setImageBitmap(null);
			    removeViewAt(BeginPos);
			}catch (Exception e) {
			}
		}
	}
	
	
	/*
	 * 繪圖呼叫的函式
	 */
    @Override
    public void dispatchDraw(Canvas canvas){

		// The background must be drawn before super.dispatchDraw so the books are painted on top
		// of it. All three layers must be set by then.
		LayerLeft.draw(canvas);
		LayerCenter.draw(canvas);
		LayerRight.draw(canvas);
		super.dispatchDraw(canvas);
	}
	
    /**
     * 当点击书架上的书籍时，所触发的事件Function
     */
    public OnClickListener StarBook = new OnClickListener(){
		// A null or empty path tag is ignored, so only covers that have a path open a book.
		public void onClick(View v) {
			if((String)v.getTag()!=null&&!v.getTag().toString().equals("")){
				OpenBookOperation.startBook(context, v.getTag().toString());
			}
		}
    };

    /**
     * 按下时提高背景亮度，放开时还原
     */
    public OnTouchListener TouchLight = new OnTouchListener(){
    	
    	// The color matrix adds 50 to red, green and blue and leaves alpha unchanged, which
    	// brightens the background while it is pressed. BT_NOT_SELECTED is the identity matrix.
    	public final float [] BT_SELECTED = new float[] { 1,0,0,0, 50,
    													  0,1,0,0, 50,
    													  0,0,1,0, 50,
    													  0,0,0,1, 0};
    	
    	public final float [] BT_NOT_SELECTED = new float[] { 1,0,0,0, 0,
    														  0,1,0,0, 0,
    														  0,0,1,0, 0,
    														  0,0,0,1, 0};
    	
		@Override
		public boolean onTouch(View v, MotionEvent event) {
            // Returns false in every case so click and long-press handling still get the event.
            if (event.getAction()==MotionEvent.ACTION_DOWN) {
            	v.getBackground().setColorFilter(
            			new ColorMatrixColorFilter(BT_SELECTED));
            	// Setting the same drawable again makes the view show the new filter.
            	v.setBackgroundDrawable(v.getBackground());
            } else if (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) {
            	v.getBackground().setColorFilter(
            			new ColorMatrixColorFilter(BT_NOT_SELECTED));
            	v.setBackgroundDrawable(v.getBackground());
            }
            return false;
		}
    };
    
    /**
     * The button is switched to the resume state first, then the thread stored in its tag is
     * paused. A tag that is missing or not a MyDownloadThread is only logged.
     */
    private OnClickListener pauseDownload = new OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888)));
            v.setOnClickListener(resumeDownload);
            Log.d(DEV,"pauseDownload occur.");
            Thread downloadThread = null ;
            if(v.getTag() != null && v.getTag() instanceof Thread) downloadThread = (Thread)v.getTag();
            else                                             Log.d(DEV,"get thread failed." );

            if(downloadThread != null && downloadThread instanceof MyDownloadThread){
                ((MyDownloadThread)downloadThread).pause();
            }else
                Log.d(DEV,"convert thread to MyDownloadThread failed." );
                
        }
    }; 
    
    /**
     * The button is switched to the pause state first. If another book is downloading, it is
     * switched back to the resume state and a toast is shown; otherwise the thread in the tag is
     * restarted.
     */
    private OnClickListener resumeDownload = new OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888)));
            v.setOnClickListener(pauseDownload);
            Log.d(DEV,"resumeDownload occur.");
            Thread downloadThread = null ;
            if(v.getTag() != null && v.getTag() instanceof Thread) downloadThread = (Thread)v.getTag();
            else                                             Log.d(DEV,"get thread failed." );
            if(downloadThread != null && downloadThread instanceof MyDownloadThread){
                // Only one book downloads at a time. This check keeps a second download from
                // starting while another one runs.
                if(DownloadQueue.isHaveBookDownloading()){
                    v.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888)));
                    v.setOnClickListener(resumeDownload);
                    Toast.makeText(context, "尚有其他電子書下載中", Toast.LENGTH_SHORT).show();
                }else
                    ((MyDownloadThread)downloadThread).restart();
            }else
                Log.d(DEV,"convert thread to MyDownloadThread failed." );
                
        }
    }; 
}
