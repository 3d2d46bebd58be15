/*
 * Shows one image, or a list of images, as a strip that scrolls inside a RelativeLayout placed on
 * a page. The bounds come from an attribute dictionary given as fractions of a design-time size.
 * Callers set the parent size with intital and supply the dictionary (plus setPath or setOutXY
 * where needed) before calling one of the parseXml overloads. Those overloads size the view, start
 * a LoadBitmapTask for each image, and wrap the images in a MyLinearLayout inside a horizontal or
 * vertical scroll view, with a touch listener chosen by Paging. When a load finishes, Looping can
 * add copies and start a thread that ticks mHandler every 30 ms for auto-scrolling. A double tap
 * moves the scroll view between this view and Main.controller.fullScreenView, and scroll offsets
 * are shared with other screens as "SCROLLTO:x;y" text through sendSynMessage and startSync.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionViewVer3;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * When parseXml builds a scroll view, that view is this container's child. fullScreenLevelOne and
 * origin move it out and back again, while this RelativeLayout keeps its own place on the page.
 */
public class PictureScrollObject extends RelativeLayout implements ScaleAbleObject  , ReleaseAbleObject,SyncAbleObject ,WhiteboardObject{
	/**
	 * Tag passed as the first argument of every DebugMessage call in this class.
	 */
	final String DEV="PictureScrollObject";
	private InnerScrollView scrollView;
	private InnerHorizontalScrollView horizontalScrollView;
	/**
	 * Must be set before either parseXml runs, because both read it without a null check. The
	 * no-argument parseXml also needs the bounds keys, InitialTargetSize, Identifier and XFileName
	 * to be present, since it calls toString on each of them directly.
	 */
	protected HashMap <String, Object>attributeDictionary;
	protected String patheffectname;
	/**
	 * Pixel size of the page this view sits on. Both parseXml overloads multiply or divide by
	 * these, so they stay 0 until intital has run.
	 */
	public int parentWidth=0,parentHeight=0;
	/**
	 * Total strip length along the scroll axis: one image's extent times the picture count.
	 * onPostExecute sets it.
	 */
	private int bitmapWidth=0  , bitmapHeight=0  ;
	/**
	 * Number of extra strip copies used for looping, never below 2 once a load has finished.
	 * mHandler divides the strip length by imageNumber+1 to get one loop period.
	 */
	private int imageNumber=0;
	/**
	 * Tracks whether the scroll view is on the page (origin) or in fullScreenView. doubleTapEvent
	 * switches on this value.
	 */
	private GlobalSetting.VideoFullScreenMode videoFullScreenMode;
	/**
	 * Current bounds of this view. parseXml creates it, and reScaling and the full-screen methods
	 * change it in place, so later size maths always reads the latest bounds.
	 */
	private RelativeLayout.LayoutParams layoutParams;
	/**
	 * Copy of layoutParams taken on entering full screen; origin restores the bounds from it.
	 */
	private RelativeLayout.LayoutParams originParams;
	/**
	 * One shared size used for every image view. Each finished LoadBitmapTask overwrites it with
	 * its bitmap's size, and reScalingImage overwrites it with the computed layout size.
	 */
	private RelativeLayout.LayoutParams ImageParams;
	/**
	 * Image2 and Image3 are the two extra copies that setLooping adds in single-image mode. Each
	 * rescale resizes them together with Image.
	 */
	PictureObjectImageView Image2;
	PictureObjectImageView Image3;
	private PictureObjectImageView Image;
	/**
	 * Entries are passed to LoadImage as they are. They may be maps holding XFileName or
	 * ImagePath, or any object whose toString is a path.
	 */
	private List <Object> XFileNameList;
	private List <PictureObjectImageView> ImageList;
	private MyLinearLayout linearLayout;
	private RelativeLayout.LayoutParams linearLayoutParams;
	/**
	 * scaleX to scaleH are this view's position and size as fractions of the parent. reScaling
	 * reuses them for any new parent size.
	 */
	private double scaleX;
	private double scaleY;
	private double scaleW;
	private double scaleH;
	/**
	 * Makes sure setLooping runs only once. setLooping itself calls LoadImage, and each of those
	 * new tasks also reaches onPostExecute.
	 */
	private boolean firstCreatePictureScroll=true;
	/**
	 * Strip length in multiples of the view's extent along the scroll axis. It is also the page
	 * count that calculateScroll loops over.
	 */
	private double Size=1;
	private boolean Paging=false;
	private boolean Looping=false;
	private boolean isScrollBarShowEnable=true;
	/**
	 * Time in nanoseconds of a pending first tap for pagingOnTouchListener; 0 means no tap is
	 * pending.
	 */
	private long startTime=0;
	/**
	 * Any value other than "horizontal" is treated as vertical in every branch.
	 */
	private String Orientation="horizontal";
	private String path=null;
	/**
	 * Image that showPictureDialog shows. LoadImage sets it to the last requested path, and each
	 * touch listener replaces it from the touched view's tag.
	 */
	private String detailPath;
	private double detailScaleW;//放大後的寬
	private double detailScaleH;//放大後的高
	/**
	 * When true, bitmaps are requested at a fixed box stretched by Size. When false, they are
	 * scaled by one side so their aspect is kept. It stays true only with Paging on and Looping
	 * off.
	 */
	private boolean useSize=true;
	private boolean useXFileNameList=false;
	/**
	 * Last size given to reScaling; -1 until then. onPostExecute and the detail dialog scale from
	 * these values.
	 */
	private int currentWidth=-1;
	private int currentHeight=-1;
	private boolean TapZoom=false;
	private boolean PinchZoom=false; 
	public String identifier; 
	/**
	 * XFileName of the whole object. LoadBitmapTask uses it as a fallback when an image path gives
	 * no bitmap.
	 */
	String bigPicXFileName=""; 
	/**
	 * Aspect ratios of the most recently loaded bitmap. They size the images when useSize is
	 * false, for example a height of 300 with WH 1.5 gives a width of 450.
	 */
	private double imageScaleRateWH ;
	private double imageScaleRateHW ;
	private Context context; 
	/**
	 * Created only in setLooping. singleTap and the StopLoop handling reach the loop through this
	 * field.
	 */
	MyRunnable mRunnable;  
	public ImageSection imageSection;
	/**
	 * The three flags and the three IDs below are copied from the touched view's tag on every
	 * touch, and they decide which action a confirmed single tap takes.
	 */
	private boolean AdditionFileEnable=false;
	private boolean IntroductionEnable=false;
	private boolean SetLocationObjectIDEnable=false;
    private String AdditionalFileObjectID;
    private String IntroductionObjectID;
    private String SetLocationObjectID;
    public IntroductionViewVer3 introductionViewVer3;
    /**
     * Page number placed in front of every outgoing sync message.
     */
    public int page;
	/**
	 * Starts in origin mode and stores a reference to itself, which the full-screen code uses to
	 * remove and re-add the scroll view.
	 */
	public PictureScrollObject(Context context){
		super(context);
		this.context=context;
		pictureScrollObject=this ;
		videoFullScreenMode=GlobalSetting.VideoFullScreenMode.origin;
	}
	/**
	 * Must be called before parseXml, because the parent size turns the dictionary fractions into
	 * pixel margins and sizes.
	 */
	public void intital(int parentWidth_,int parentHeight_){
		parentWidth=parentWidth_;
		parentHeight=parentHeight_;
	}
	public void setAttributeDictionary(HashMap <String, Object> dictionary){
		attributeDictionary=dictionary ;
	}
	public void setUseSizeDisable(){
		useSize=false ;
	}
	
	/**
	 * Offsets in the dictionary's design units. parseXml() adds them to Location.X and Location.Y
	 * before dividing by InitialTargetSize, and parseXml(double...) ignores them.
	 */
	double outX=0  ;
	double outY=0  ;

	/**
	 * Paging listener that detects double taps itself. An ACTION_UP that moved no more than 10 px
	 * counts as a tap, and two such taps within 500 ms call doubleTapEvent. Example: a first tap
	 * stores startTime, and a second one 300 ms later gives 300 < 500, so full screen toggles and
	 * startTime goes back to 0. It drives scrolling by hand through screenScrollOntouch and sends
	 * the offset after every event.
	 */
	public View.OnTouchListener pagingOnTouchListener = new View.OnTouchListener() {
		float downX,downY;
		float postP,preP;
		int ScrollX =0;
		int ScrollY =0;
		final int dif=10;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Masking removes the pointer index, so a multi-touch event still matches the
			// single-touch action codes.
			switch (event.getAction() & MotionEvent.ACTION_MASK) 
			{
				case MotionEvent.ACTION_DOWN:
					if(Orientation.equals("horizontal")  ){
						preP=event.getX();
					}
					else{
						preP=event.getY(); 
					}
					singleTapTime=System.nanoTime();
					// Turns off the outer page scroller while a finger is down so that the drag
					// moves only this strip; ACTION_UP turns it back on.
					Main.ScrollView.setScrollEnable(false);
					break;
				case MotionEvent.ACTION_UP:
					Main.ScrollView.setScrollEnable(true);
					if(Orientation.equals("horizontal")  ){
						postP=event.getX();
					}
					else{
						postP=event.getY(); 
					}
					// A release more than 10 px from the press is a drag, so tap detection is
					// skipped. Snapping and syncing below still run, because the break only leaves
					// the switch.
					if(Math.abs(postP-preP)>10)
						break ;
					if(startTime==0){
						startTime=System.nanoTime();
						break;
					}
					// Converts nanoseconds to milliseconds before comparing with the 500 ms
					// double-tap window.
					if((System.nanoTime()-startTime)/1000000<500){ 
						doubleTapEvent();
						startTime=0;
						break;
					}
					// A tap that comes too late to pair with the previous one becomes the new
					// first tap.
					startTime=System.nanoTime();
					break;
			}
			// Runs for every action, and then the resulting offset is sent so other screens can
			// mirror it.
			screenScrollOntouch(event);
			if(Orientation.equals("horizontal")  ){
				posX = horizontalScrollView.getScrollX();
				sendSynMessage("SCROLLTO:"+posX+";0");
			}
			else{
				posY = scrollView.getScrollY();
				sendSynMessage("SCROLLTO:0;"+posY);
			}
			// Consuming every event keeps the scroll view's own dragging out, so only the manual
			// smoothScrollTo calls move the strip.
			return true;
		}

		// ACTION_MOVE adds the finger's travel to the running offset, and ACTION_UP snaps to a
		// page unless Size is 1. This copy does not reload ScrollX from the scroll view on
		// ACTION_DOWN.
		void screenScrollOntouch(MotionEvent e) {
			String functionName="pagingOnTouchListener.screenScrollOntouch";
			if(Orientation.equals("horizontal")  ){
				if (e.getAction() == MotionEvent.ACTION_DOWN){
					downX = e.getX();
					DebugMessage.informationLog(DEV, functionName, "ACTION_DOWN  downX="+downX  );   
				}
				else if (e.getAction() == MotionEvent.ACTION_UP) {
					// 對齊頁面
					if(Size==1){ 
						// With a single page there is nothing to snap to, so the current offset is
						// kept.
						ScrollX = horizontalScrollView.getScrollX();
					}
					else{
						ScrollX =calculateScroll(horizontalScrollView.getScrollX(),horizontalScrollView.getScrollY());
					}
					horizontalScrollView.smoothScrollTo(ScrollX, 0);
					DebugMessage.informationLog(DEV, functionName, "ACTION_UP  ScrollX="+ScrollX  );
				} else if(e.getAction() == MotionEvent.ACTION_MOVE) {
					// Moving the finger left raises the offset. Example: downX 300 and a new x of
					// 280 add 20.
					ScrollX +=  downX-e.getX();
					downX = e.getX();
					DebugMessage.informationLog(DEV, functionName, "ACTION_MOVE  ScrollX="+ScrollX  );
					horizontalScrollView.smoothScrollTo(ScrollX, 0);
				}
			}else{
				if (e.getAction() == MotionEvent.ACTION_DOWN){
					downY = e.getY();
				}
				else if (e.getAction() == MotionEvent.ACTION_UP) { 
					// 對齊頁面
					if(Size==1){
						ScrollY = scrollView.getScrollY();
					}
					else{
						ScrollY =calculateScroll(scrollView.getScrollX(),scrollView.getScrollY());
					}
					scrollView.smoothScrollTo(0, ScrollY);
					DebugMessage.informationLog(DEV, functionName, "ACTION_UP  ScrollY="+ScrollY  );
				} else if(e.getAction() == MotionEvent.ACTION_MOVE) {
					ScrollY +=  downY-e.getY();
					downY = e.getY();
					scrollView.smoothScrollTo(0, ScrollY); 
				}
			}
		}

		// Snaps to the start of the page that contains the view's centre. Example: width 400 and
		// ScrollX 550 put the centre at 750, which falls in page 1 (400 to 800), so it returns
		// 400. A centre exactly on a boundary, or past Size pages, matches no page and the offset
		// is returned unchanged.
		int calculateScroll(int ScrollX,int ScrollY){
			int width = layoutParams.width ;
			int height = layoutParams.height; 
			if(Orientation.equals("horizontal")  ){ 
				for(int i=0;i<Size;i++){
					if(ScrollX+width/2>i*width && ScrollX+width/2 <(i+1)*width){
						ScrollX = i * width ;
					}
				}
				return ScrollX; 
			}
			else{
				for(int i=0;i<Size;i++){ 
					if(ScrollY+height/2>i*height && ScrollY+height/2 <(i+1)*height){
						ScrollY = i * height ;
						return ScrollY;
					}
				}
				return ScrollY ;
			} 
		}
	};

	/**
	 * Builds the view from the dictionary. The flags must be parsed before LoadImage is called,
	 * because LoadBitmapTask reads useSize, Size and Orientation while it runs. The scroll view
	 * for the current orientation is created only when the list is used or Image is non-null.
	 */
	public void parseXml( ) { 
		String functionName="parseXml";
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// Example: Location.X 100, outX 0 and InitialTargetSize.Width 1000 give scaleX 0.1, and a
		// parentWidth of 2000 then gives leftMargin 200.
		scaleX = ((Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())+outX)/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString())) ;
		scaleY = ((Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())+outY)/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString())) ;
		scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString()) ;
		scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString()) ;
		
		layoutParams.leftMargin =(int)(parentWidth*scaleX); 
		layoutParams.topMargin =(int)(parentHeight*scaleY);
		layoutParams.width = (int)(parentWidth*scaleW);
		layoutParams.height =(int)(parentHeight*scaleH);
		setLayoutParams(layoutParams);
		identifier =  attributeDictionary.get("Identifier").toString();
		
		// An empty Orientation keeps the default "horizontal".
		if(attributeDictionary.get("Orientation")!=null	&& !attributeDictionary.get("Orientation").equals(""))
			Orientation=attributeDictionary.get("Orientation").toString() ; 
		if(attributeDictionary.get("Size")!=null  )
			Size= Double.parseDouble(attributeDictionary.get("Size").toString());
		// Paging and Looping are on only for the text "true" or "1"; any other value turns them
		// off.
		if(attributeDictionary.get("Paging")!=null )
			Paging= attributeDictionary.get("Paging").toString().equals("true")||attributeDictionary.get("Paging").toString().equals("1")? true:false;
		
		if(attributeDictionary.get("Looping")!=null )
			Looping= attributeDictionary.get("Looping").toString().equals("true")||attributeDictionary.get("Looping").toString().equals("1")? true:false;
		
		// Together with the Looping check below, this leaves useSize true only for paging strips
		// that do not loop.
		if(Paging==false )
			setUseSizeDisable();
		
		if(Looping==true ){ 
			setUseSizeDisable();
		}
		
		// The key being present, even with an empty list, switches the object to list mode.
		if( attributeDictionary.containsKey("XFileNameList") ){
			useXFileNameList=true ;
			XFileNameList=(List <Object>)( attributeDictionary.get("XFileNameList"));
		}
		
		if( attributeDictionary.containsKey("ScrollBarShow") )
			isScrollBarShowEnable=(attributeDictionary.get("ScrollBarShow").toString().equals("true") || attributeDictionary.get("ScrollBarShow").toString().equals("1")) ;
		if(attributeDictionary.containsKey("TapZoom")  ){
				TapZoom=attributeDictionary.get("TapZoom").toString().equals("1") ;
		}
		
		if(attributeDictionary.containsKey("PinchZoom")  )
			PinchZoom=attributeDictionary.get("PinchZoom").toString().equals("1") ; 

		// Read in both modes; it later serves as the fallback path in LoadBitmapTask.
		bigPicXFileName=attributeDictionary.get("XFileName" ).toString();
		DebugMessage.informationLog(DEV, functionName, "Size="+Size+" Pagine="+Paging ); 
		// Placeholder size only: each finished load replaces it with the real bitmap size.
		ImageParams=new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		linearLayout =new MyLinearLayout(this.context);
		linearLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams (linearLayoutParams);
		if( useXFileNameList){
			ImageList=new ArrayList <PictureObjectImageView>();
			DebugMessage.informationLog(DEV, functionName, "useXFileNameList");
			if(Orientation.equals("horizontal")  )
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			else
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				// Along the scroll axis each entry gets an equal share of the Size-wide strip.
				// Example: width 600, Size 3 and 4 entries give a request width of 450 per image.
				for(int i=0;i<XFileNameList.size();i++){
					PictureObjectImageView Image;
					if(Orientation.equals("horizontal")  )
						Image=LoadImage(XFileNameList.get(i),(int)(layoutParams.width*(Size/XFileNameList.size())),layoutParams.height); 
					else
						Image=LoadImage(XFileNameList.get(i),layoutParams.width,(int)(layoutParams.height*(Size/XFileNameList.size()))); 
					if(Image!=null){
						ImageList.add(Image) ;
						linearLayout.addView(Image);
					} 

				}  
				// Only one of the two scroll views is created, so every later orientation branch
				// relies on this choice.
				if( Orientation.equals("horizontal")  ){
					horizontalScrollView=new InnerHorizontalScrollView(this.context);
					RelativeLayout.LayoutParams scroolViewLayoutParams=new  RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					horizontalScrollView.setLayoutParams (scroolViewLayoutParams );
					horizontalScrollView.addView(linearLayout);
					horizontalScrollView.setHorizontalFadingEdgeEnabled(false);
					if(Paging){    
						horizontalScrollView.setOnTouchListener(new pagingGestureEventFunction()); 
					}
					else{
						horizontalScrollView.setOnTouchListener(new NormalOnTouchListener() );
					}
					addView(horizontalScrollView);
				}
				else{
					scrollView=new InnerScrollView(this.context) ;
					RelativeLayout.LayoutParams scroolViewLayoutParams=new  RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					scrollView.setLayoutParams (scroolViewLayoutParams );
					
					scrollView.setVerticalFadingEdgeEnabled(false);
					scrollView.addView(linearLayout);
					
					if(Paging)
						scrollView.setOnTouchListener(new pagingGestureEventFunction()); 
					else
						scrollView.setOnTouchListener(new NormalOnTouchListener()); 
					
					addView(scrollView);
					
				}

		}
		else{
			// When setPath has already given a path, nothing is loaded here, and a null Image
			// means no scroll view is built.
			if( path==null ){
				if( !(attributeDictionary.get("XFileName").toString().equals(""))  && attributeDictionary.get("XFileName").toString()!=null){
					path=attributeDictionary.get("XFileName").toString() ;
					detailPath=attributeDictionary.get("XFileName").toString() ;
					Image=LoadImage(attributeDictionary.get("XFileName" ).toString(),layoutParams.width,layoutParams.height    );
	 
				}
				else{
					DebugMessage.informationLog(DEV, functionName, "no XFileName path");
				}
			}
			// In single-image mode the container is built only if an image view exists.
			if(Image!=null ){   
				DebugMessage.informationLog(DEV, functionName, "path by PictureScroll");
				if(Orientation.equals("horizontal")  ){
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					horizontalScrollView=new InnerHorizontalScrollView(this.context);
					RelativeLayout.LayoutParams scroolViewLayoutParams=new  RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					horizontalScrollView.setLayoutParams (scroolViewLayoutParams );
					linearLayout.addView(Image);
					horizontalScrollView.addView(linearLayout);
					horizontalScrollView.setHorizontalFadingEdgeEnabled(false);
					if(Paging)   
						horizontalScrollView.setOnTouchListener(new pagingGestureEventFunction());
					else
						horizontalScrollView.setOnTouchListener(new NormalOnTouchListener() );
					
					addView(horizontalScrollView);
				}
				else{
					linearLayout.setOrientation(LinearLayout.VERTICAL);

					scrollView=new InnerScrollView(this.context) ;
					// This branch fills the parent, while every other branch wraps its content.
					RelativeLayout.LayoutParams scroolViewLayoutParams=new  RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					scrollView.setLayoutParams (scroolViewLayoutParams );
					linearLayout.addView(Image);
					scrollView.setVerticalFadingEdgeEnabled(false);
					scrollView.addView(linearLayout);

					if(Paging)
						scrollView.setOnTouchListener(new pagingGestureEventFunction());
					else 
						scrollView.setOnTouchListener(new NormalOnTouchListener());
					addView(scrollView);
				}
			}
		}

		// Uses the scroll view built above for the current orientation.
		if(isScrollBarShowEnable==false){
			if(Orientation.equals("horizontal")  ){
	                horizontalScrollView.setHorizontalScrollBarEnabled(false);    
			}
			else {
	                scrollView.setVerticalScrollBarEnabled(false);          
			}
		}	 

	} 

	/**
	 * Variant used when the bounds are already in parent pixels. The fractions are pixel divided
	 * by parent, so the margins and sizes reproduce the arguments apart from int truncation. It
	 * takes the image from setPath rather than XFileName and does not read Looping, ScrollBarShow,
	 * TapZoom, PinchZoom or Identifier.
	 */
	public void parseXml(double ImageX,double ImageY,double ImageWidth,double ImageHeight) {
		String functionName="parseXml(X)";
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Example: ImageX 200 with parentWidth 1000 gives scaleX 0.2, and the margin becomes 200
		// again.
		scaleX = ImageX/parentWidth ;
		scaleY = ImageY/parentHeight ;
		scaleW = ImageWidth/parentWidth ;
		scaleH = ImageHeight/parentHeight ;
		layoutParams.leftMargin =(int)(parentWidth*scaleX); 
		layoutParams.topMargin =(int)(parentHeight*scaleY);
		layoutParams.width = (int)(parentWidth*scaleW);
		layoutParams.height =(int)(parentHeight*scaleH);
		setLayoutParams(layoutParams);
		DebugMessage.informationLog(DEV, functionName, "parseXml layoutParams.width="+layoutParams.width+"  layoutParams.height="+layoutParams.height);
		if(attributeDictionary.get("Orientation")!=null)
			Orientation=attributeDictionary.get("Orientation").toString() ; 
		// Size is truncated to a whole number here, so 2.5 becomes 2. An empty Orientation is
		// accepted and then treated as vertical.
		if(attributeDictionary.get("Size")!=null)
			Size= (int)(Double.parseDouble(attributeDictionary.get("Size").toString()));  
		if(attributeDictionary.get("Paging")!=null)
			Paging= attributeDictionary.get("Paging").toString().equals("true")||attributeDictionary.get("Paging").toString().equals("1")? true:false; 
		
		if( attributeDictionary.containsKey("XFileNameList")){
			DebugMessage.informationLog(DEV, functionName, "useXFileNameList");
			useXFileNameList=true ;
			XFileNameList=(List <Object>)( attributeDictionary.get("XFileNameList"));
		}

		ImageParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT ,RelativeLayout.LayoutParams.MATCH_PARENT);
		linearLayout =new MyLinearLayout(context);
		linearLayout.setLayoutParams (new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		// No Looping check here, so useSize follows Paging alone.
		if(Paging==false )
			setUseSizeDisable();

		DebugMessage.informationLog(DEV, functionName, "Size="+Size+" Pagine="+Paging ); 
		if( useXFileNameList){
			ImageList=new ArrayList <PictureObjectImageView>(); 
			DebugMessage.informationLog(DEV, functionName, "useXFileNameList");  
			if(Orientation.equals("horizontal")  )
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			else
				linearLayout.setOrientation(LinearLayout.VERTICAL);
			for(int i=0;i<XFileNameList.size();i++){
				DebugMessage.informationLog(DEV, functionName, "XFileNameList.get("+i+")="+XFileNameList.get(i));
				PictureObjectImageView Image; 
				// With paging, both dimensions are divided by entries over Size. Example: 600x300,
				// Size 2 and 4 entries give 300x150.
				if(Paging){ 
					Image=LoadImage(XFileNameList.get(i),(int)(layoutParams.width*(Size/XFileNameList.size())),(int)(layoutParams.height*(Size/XFileNameList.size()))); 
				}
				else 
					Image=LoadImage(XFileNameList.get(i),layoutParams.width   , layoutParams.height  ); 
				if(Image!=null){
					ImageList.add(Image);
					linearLayout.addView(Image);
				}

			}
			
			if( Orientation.equals("horizontal")  ){
				DebugMessage.informationLog(DEV, functionName, "IntroductionObjectFormatter horizontal");
				
				horizontalScrollView=new InnerHorizontalScrollView(this.context);
				RelativeLayout.LayoutParams scroolViewLayoutParams=new  RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				horizontalScrollView.setLayoutParams (scroolViewLayoutParams );
				horizontalScrollView.addView(linearLayout);
				horizontalScrollView.setHorizontalFadingEdgeEnabled(false);
				if(Paging){
					horizontalScrollView.setOnTouchListener(new pagingGestureEventFunction());
				}
				else{
					horizontalScrollView.setOnTouchListener(new NormalOnTouchListener() );
				}
				addView(horizontalScrollView);
			}
			else{
				DebugMessage.informationLog(DEV, functionName, "IntroductionObjectFormatter vertical");
				
				scrollView=new InnerScrollView(this.context) ;
				RelativeLayout.LayoutParams scroolViewLayoutParams=new  RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				scrollView.setLayoutParams (scroolViewLayoutParams );

				scrollView.setVerticalFadingEdgeEnabled(false);
				scrollView.addView(linearLayout);

				if(Paging){
					scrollView.setOnTouchListener(new pagingGestureEventFunction());
				}
				else
					scrollView.setOnTouchListener(new NormalOnTouchListener());
				addView(scrollView);
			}
		}
		else{
			DebugMessage.informationLog(DEV, functionName, "not XFileNameList");
			// Without a path set through setPath, this overload builds no view at all in
			// single-image mode.
			if(path!=null){
				DebugMessage.informationLog(DEV, functionName, "path by IntroductionView  layoutParams.width="+layoutParams.width+"  layoutParams.height="+layoutParams.height );
				Image=LoadImage(path,layoutParams.width,layoutParams.height   );
				if(Image!=null){  
					if(Orientation.equals("horizontal")  ){
						linearLayout.setOrientation(LinearLayout.HORIZONTAL);
						horizontalScrollView=new InnerHorizontalScrollView(context);
						RelativeLayout.LayoutParams scroolViewLayoutParams=new  RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						horizontalScrollView.setLayoutParams (scroolViewLayoutParams );
						linearLayout.addView(Image);
						horizontalScrollView.addView(linearLayout);
						horizontalScrollView.setHorizontalFadingEdgeEnabled(false);
						if(Paging){
							horizontalScrollView.setOnTouchListener(new pagingGestureEventFunction());
						}
						else
							horizontalScrollView.setOnTouchListener(new NormalOnTouchListener() );
						addView(horizontalScrollView);
					}
					else{

						linearLayout.setOrientation(LinearLayout.VERTICAL);

						scrollView=new InnerScrollView(context) ;
						RelativeLayout.LayoutParams scroolViewLayoutParams=new  RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						scrollView.setLayoutParams (scroolViewLayoutParams );

						linearLayout.addView(Image);
						scrollView.addView(linearLayout);
						scrollView.setVerticalFadingEdgeEnabled(false);

						if(Paging)
							scrollView.setOnTouchListener(new pagingGestureEventFunction());
						else
							scrollView.setOnTouchListener(new NormalOnTouchListener());

						addView(scrollView);  

					}
				}
			}
		}

	}
	/**
	 * Must come before parseXml(double...) for single-image mode. Set before parseXml(), it stops
	 * XFileName from being read.
	 */
	public void setPath(String path){
		this.path=path;
	}

	/**
	 * Returns a new image view at once. Its bitmap is filled in later by a background
	 * LoadBitmapTask, so callers get an empty view first.
	 */
	public PictureObjectImageView LoadImage(Object obj,int w,int h){
		String functionName="LoadImage";
		PictureObjectImageView PImage=new PictureObjectImageView(context);
		String path=null;
		// With detail support on, an entry may be a map. A map with neither key leaves path null,
		// and anything that is not a map falls back to its toString.
		if(Config.isPictureScrollDetailEnable){
			try { 
				if( ((HashMap ) obj).containsKey("XFileName")  )
					path=((HashMap ) obj).get("XFileName").toString();
				else if( ((HashMap ) obj).containsKey("ImagePath")  )
					path=((HashMap ) obj).get("ImagePath").toString();
			} catch (ClassCastException e) { 
				// The cast failing is how non-map entries are recognised.
				path=obj.toString();
			} 
			
		}
		else{
			path=obj.toString(); 
		} 
		// After a list is built, this holds the last entry's path until a touch listener replaces
		// it.
		detailPath=path;
		DebugMessage.informationLog(DEV, functionName, "LoadImage useSize="+useSize+"   w="+w+"  h="+h+"   detailPath="+detailPath);
		LoadBitmapTask task=new LoadBitmapTask();
		task.PImage=PImage;
		// Width and height travel as strings in the varargs and are parsed back in doInBackground.
		task.execute(path,String.valueOf(w),String.valueOf(h)  ) ;
		
		if(Config.isPictureScrollDetailEnable)
			PImage.setHash(obj);
		return PImage;
	}

	/**
	 * Loads and sizes one bitmap for one image view. The background step picks the loader call,
	 * falls back to bigPicXFileName, caps the size and records it, and the UI-thread step sets the
	 * bitmap and may start looping.
	 */
	class LoadBitmapTask extends AsyncTask<String, Integer, Bitmap> {
		public PictureObjectImageView PImage;

		@Override
		protected Bitmap doInBackground(String ... params) { 
			String functionName="LoadBitmapTask.doInBackground";
			String path=params[0];
			int w=Integer.valueOf(params[1]);
			int h=Integer.valueOf(params[2]);
			Bitmap bitmap;
			// Single-image mode stretches the request along the scroll axis by Size. Example: w
			// 600, h 300 and Size 3 request 1800x300 horizontally.
			if(Orientation.equals("horizontal")  ){
				if( useSize ){
					if(useXFileNameList)
						bitmap= Main.loader.LoadImage(path,w,h);
					else
						bitmap= Main.loader.LoadImage(path,(int)( w *Size),h);
				}
				else
					bitmap= Main.loader.loadImageScaleByHeight(path,h);
				// The fallback uses the same sizing rule as the first attempt.
				if(bitmap==null){
					if( useSize ){
						if(useXFileNameList) 
							bitmap= Main.loader.LoadImage(bigPicXFileName,w ,h );
						else   
							bitmap= Main.loader.LoadImage(bigPicXFileName,(int)(w*Size) ,h );
					}
					else
						bitmap= Main.loader.loadImageScaleByHeight(bigPicXFileName,h);
				} 
			}
			else{
				if( useSize ){
					if(useXFileNameList)
						bitmap= Main.loader.LoadImage(path,w,h);
					else
						bitmap= Main.loader.LoadImage(path,w,(int)(h*Size));
				}
				else
					bitmap= Main.loader.loadImageScaleByWidth(path,w);
				if(bitmap==null){
					if( useSize ){
						if(useXFileNameList)
							bitmap= Main.loader.LoadImage(bigPicXFileName,w,h);
						else 
							bitmap= Main.loader.LoadImage(bigPicXFileName,w,(int)(h*Size)); 
					}
					else
						bitmap= Main.loader.loadImageScaleByWidth(bigPicXFileName,w);
				}
			}
			// The longer side becomes 2000 and the aspect is kept. Example: 3000x1500 becomes
			// 2000x1000, and the larger original is recycled.
			if(bitmap!=null){
				// 過大的圖縮到 2000 像素以內
				if(bitmap.getWidth()>2048 || bitmap.getHeight()>2048){
					Bitmap b;
					if(bitmap.getWidth()>bitmap.getHeight())
						b=Bitmap.createScaledBitmap(bitmap,2000,(int)(2000.0*((double)bitmap.getHeight()/bitmap.getWidth())),true);
					else
						b=Bitmap.createScaledBitmap(bitmap,(int)(2000.0*((double)bitmap.getWidth()/bitmap.getHeight())),2000,true);
					bitmap.recycle();
					bitmap=b;
				}
				DebugMessage.informationLog(DEV, functionName, "LoadImage bitmap.getWidth()="+bitmap.getWidth()+" bitmap.getHeight()="+bitmap.getHeight());
				ImageParams.width=bitmap.getWidth();
				ImageParams.height=bitmap.getHeight();
				PImage.imageLayoutParams.width=bitmap.getWidth();
				PImage.imageLayoutParams.height=bitmap.getHeight();
				// These ratios feed reScalingImage whenever useSize is false.
				imageScaleRateWH=(double)ImageParams.width/ImageParams.height;
				imageScaleRateHW=(double)ImageParams.height/ImageParams.width;
			}
			return bitmap;
		}
		@Override
		protected void onProgressUpdate(Integer ... progress) { 
			
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the UI thread, so changing the view is allowed here.
			if(result!=null){  
				PImage.setImage(result);
				// reScalingImage sizes the images from layoutParams and the fields; the arguments
				// passed here are not used for that.
				reScalingImage(currentWidth, currentHeight);
			}
			
			// The picture count is the list size in list mode and 1 otherwise.
			int pictureCount = useXFileNameList ? XFileNameList.size() : 1;
			if(Orientation.equals("horizontal")  ){
				bitmapWidth = ImageParams.width *pictureCount;
				// Counts how many whole strips fit in the view, plus one. Example: a 1000 px view
				// and one 300 px image give 1000/300+1 = 4, while a 1200 px image gives 1, which
				// is raised to 2.
				imageNumber = layoutParams.width / (ImageParams.width * pictureCount) + 1;
				if (imageNumber <= 2) {
					imageNumber = 2;
				}

				// The first finished load starts looping. Clearing the flag stops the copies that
				// setLooping loads from starting it again.
				if (firstCreatePictureScroll && Looping) {
					setLooping();
					firstCreatePictureScroll = false;
				} 
			}
			else{
				bitmapHeight = ImageParams.height *pictureCount;
				imageNumber = layoutParams.height / (ImageParams.height * pictureCount) + 1;
				if (imageNumber <= 2) {
					imageNumber = 2;
				}

				if (firstCreatePictureScroll && Looping) {
					setLooping();
					firstCreatePictureScroll = false;
				}
			}  

		}
		@Override
		protected void onPreExecute() {  

		}
		@Override
		protected void onCancelled() {   
			
		}
	}

	/**
	 * Never intercepts, so touches reach the image views first. The listeners cast the scroll
	 * view's tag to a HashMap, so any tag copied up from here must be a HashMap or null.
	 */
	class MyLinearLayout extends LinearLayout {
		public MyLinearLayout(Context context) {
			super(context);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// Returning false leaves events to the children.
			return false;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// 把自己的 tag 傳給父 View
			if(getTag()!=null)
				((View)getParent()).setTag(getTag());
			return super.onTouchEvent(ev);
		}
	}

	 /**
	  * Horizontal scroll view that never steals touches from its children. It locks the outer page
	  * scroller from press to release and otherwise scrolls normally.
	  */
	 class InnerHorizontalScrollView extends HorizontalScrollView {
		public InnerHorizontalScrollView(Context context) {
			super(context);
		}
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			return false; // 不攔截觸控事件
		} 
		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			String functionName="InnerHorizontalScrollView.onTouchEvent" ;
			DebugMessage.functionLog(DEV, functionName);
			int action = ev.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:  
				// ACTION_UP releases this lock again.
				Main.ScrollView.setScrollEnable(false);
				break;
			case MotionEvent.ACTION_UP:  
				Main.ScrollView.setScrollEnable(true);
				break;
			} 

			return super.onTouchEvent(ev);
		}
	}

	 /**
	  * Vertical scroll view with the same outer-scroll lock. It also claims the event even when
	  * the default handling does not.
	  */
	 class InnerScrollView extends ScrollView {
	
		public InnerScrollView(Context context) {
			super(context);
		} 
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			return false; // 不攔截觸控事件
		}
	
		@Override
		public boolean onTouchEvent(MotionEvent ev) { 
			int action = ev.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				
				Main.ScrollView.setScrollEnable(false);
				break;
			case MotionEvent.ACTION_UP:

				Main.ScrollView.setScrollEnable(true);
				break;
			} 
			super.onTouchEvent(ev);
			// Returning true keeps the rest of the gesture coming to this view.
			return true;
		}
	}

	/**
	 * Last known scroll offsets in the pixels of whichever layout is active; the full-screen
	 * methods rescale them.
	 */
	double posX,posY;
	/**
	 * Adds copies for endless scrolling. In list mode it appends imageNumber full copies of the
	 * list, each loaded at the full view size; in single-image mode it adds two copies of the
	 * path. It then swaps in LoopingGestureEventFunction, hides the scroll bar and starts the
	 * ticking thread.
	 */
	public void setLooping(){
		if(useXFileNameList){
			for(int z=1;z<=imageNumber;z++){
				for(int i=0;i<XFileNameList.size();i++){
					// Each copy is loaded through LoadImage, so detailPath ends on the last copy
					// loaded.
					PictureObjectImageView Image=LoadImage(XFileNameList.get(i),layoutParams.width ,layoutParams.height ); 
					if(Image!=null){
						ImageList.add(Image) ;
						linearLayout.addView(Image);
					} 

				}
			}
		}
		else{ 
			// Uses path, which the no-argument parseXml takes from XFileName and
			// parseXml(double...) takes from setPath.
			Image2=LoadImage(path,layoutParams.width, layoutParams.height  );
			Image3=LoadImage(path,layoutParams.width, layoutParams.height  );
			if(Image2!=null)
				linearLayout.addView(Image2);
			if(Image3!=null)
				linearLayout.addView(Image3);
		}
		// Replaces the paging or normal listener that parseXml installed.
		if(Orientation.equals("horizontal")  ){
			horizontalScrollView.setHorizontalScrollBarEnabled(false);
			horizontalScrollView.setOnTouchListener(new LoopingGestureEventFunction() );
		}
		else{
			scrollView.setVerticalScrollBarEnabled(false); 
			scrollView.setOnTouchListener(new LoopingGestureEventFunction()); 
		} 
		// The thread only sends ticks; all scrolling happens in mHandler on the thread that owns
		// it.
		mRunnable=new MyRunnable(); 
		autoScrollThread=new Thread(mRunnable);
		autoScrollThread.start();
	}
	Thread autoScrollThread;
	/**
	 * Tick loop: while mStop is false it sends msg_StartLoop every 30 ms, or sleeps 1 ms without
	 * sending while paused. Exceptions, including interrupts during sleep, are swallowed, so the
	 * inner loop ends only when mStop is set. The thread then interrupts itself to leave the outer
	 * loop.
	 */
	class MyRunnable implements Runnable {

		/**
		 * Volatile, because the UI thread writes these flags while this thread reads them.
		 */
		public volatile boolean  mPaused = false;
		public volatile boolean  mStop = false;
	
		@Override
		public void run() {

			
			// The outer loop exits once the self-interrupt below has set the interrupted flag.
			while( !Thread.currentThread().isInterrupted() )
				synchronized (this) {
					while(!mStop){
						try {
						if(mPaused){
							Thread.sleep(1);
						}else{
	
							// About 33 ticks a second, and each tick moves the strip 1 px in
							// mHandler.
							Thread.sleep(30);
							Message msg =new Message();
							msg.what=msg_StartLoop;
							mHandler.sendMessage(msg); 
						}
					}
					catch (Exception e) {
						
					} 
				}  
				// Reached only after mStop is set; it marks the thread so the outer loop stops.
				if(mStop){
					Thread.currentThread().interrupt();
				}
		    
		}  
	}  
	
		/**
		 * Toggles the pause. Pausing also opens the detail dialog when that is enabled, and
		 * tapping the dialog calls this again to resume.
		 */
		public void singleTap  (){
			
			if(mPaused){
				mPaused=false;
			}
			else{
				mPaused=true; 
				if(Config.isPictureScrollDetailEnable)
					showPictureDialog();
			}
			
		} 
	}  
	/**
	 * Loads detailPath on the calling thread and shows it in a title-less dialog that the back key
	 * cannot close; only tapping the image closes it. When a DetailXFileName set the scale
	 * fractions, the bitmap is resized to those fractions of the last reScaling size. Example:
	 * detailScaleW 0.5 and currentWidth 2048 give 1024 px.
	 */
	public void showPictureDialog(){
		String functionName="showPictureDialog";
		DebugMessage.informationLog(DEV, functionName, "showPictureDialog detailPath="+detailPath ); 
		// Returns with no dialog when there is no image to show.
		if(detailPath==null || detailPath.equals(""))
			return;
		Dialog dialog =new Dialog(context);
		dialog.requestWindowFeature( Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false) ;
		
	    ImageView imgView=new ImageView(context);
	    // The dialog is stored in the image's tag so the click handler can get it from the clicked
	    // view.
	    imgView.setTag(dialog);
	    imgView.setOnClickListener(new  OnClickListener(){
	    	@Override
			public void onClick(View v) {  
	    		((Dialog)v.getTag()).cancel();
	    		if(mRunnable!=null)
	    			mRunnable.singleTap();
			} 
	    });
	    Bitmap bitmap=Main.loader.LoadImage(detailPath);
	    Bitmap b ;
	    // Fractions of zero mean no detail size was given, so the bitmap is shown at its loaded
	    // size.
	    if(detailScaleW!=0 && detailScaleH!=0){
	    	if(bitmap==null)
				 return ;
		     b=Bitmap.createScaledBitmap(bitmap,(int)(detailScaleW*currentWidth), (int)(detailScaleH*currentHeight), true);
			 bitmap.recycle();
			 if(b==null)
				 return ;
			 imgView.setImageBitmap(b); 
	    }
	    else{
	    	if(bitmap==null)
				 return ;
	    	imgView.setImageBitmap(bitmap); 
	    }
		 
		Window window = dialog.getWindow();
		window.setContentView(imgView);
		dialog.show(); 
	}
	
	/**
	 * Listener used while looping. Each touch copies detail and link settings from the scroll
	 * view's tag, and a GestureDetector then decides between a single and a double tap. Its
	 * callbacks return false apart from what the detector reports, so dragging stays with the
	 * scroll view.
	 */
	class LoopingGestureEventFunction implements View.OnTouchListener, GestureDetector.OnGestureListener,GestureDetector.OnDoubleTapListener{
		GestureDetector gestureDetector;
		public LoopingGestureEventFunction(){
			// The listener also implements OnDoubleTapListener, so the detector delivers the
			// double-tap callbacks to it too.
			gestureDetector=new GestureDetector(this);
		}
		@Override
		public boolean  onTouch(View view, MotionEvent event) {
			HashMap <String,Object> hash=(HashMap <String,Object>) view.getTag() ; 
			if( hash!=null ){ 
				// Example: a detail width of 512 on an InitialTargetSize.Width of 1024 gives
				// detailScaleW 0.5 for showPictureDialog.
				if( hash.containsKey("DetailXFileName")){//使用者有設定放大時適合的圖片
					detailPath=hash.get("DetailXFileName").toString() ;
					detailScaleW=Double.valueOf(hash.get("BoundaryPoint.Bounds.Size.Width").toString()) /
							Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString() );
					detailScaleH=Double.valueOf(hash.get("BoundaryPoint.Bounds.Size.Height").toString()) /
							Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString()) ;
				}
				else{
					detailPath = hash.get("XFileName").toString() ;
					detailScaleW=0;
					detailScaleH=0;
				} 
				// Without the key, both the ID and the flag are cleared, so an earlier image's
				// link does not carry over to this touch.
				if( hash.containsKey("AdditionalFileObjectID")  ){//這是連結的檔案
					AdditionalFileObjectID= hash.get("AdditionalFileObjectID").toString() ;
					AdditionFileEnable=true;
				}
				else{
					AdditionalFileObjectID="";
					AdditionFileEnable=false;
				}
				if( hash.containsKey("IntroductionObjectID")  ){
					IntroductionObjectID= hash.get("IntroductionObjectID").toString() ;
					IntroductionEnable=true;
				}
				else{
					IntroductionObjectID="";
					IntroductionEnable=false;
				}
				
			} 
			 
			// Returns whatever the detector reports, so the scroll view still handles every event
			// the detector leaves unhandled.
			return  gestureDetector  .onTouchEvent(event);
			
		}

		
		/**
		 * A double tap toggles full screen only when PinchZoom was "1".
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if(PinchZoom==false)
				return false;
			doubleTapEvent();
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		} 
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Order of priority: additional file, then introduction, then TapZoom pause or resume.
			// mRunnable exists here because setLooping creates it in the same call that installs
			// this listener.
			if( AdditionFileEnable  ){
				if (imageSection != null)
					imageSection.openAdditionalFileObject(AdditionalFileObjectID);
			}
			else
			if( IntroductionEnable  ){
				if (imageSection != null)
					imageSection.openIntroductionObject(IntroductionObjectID,false);
			}
			else if(TapZoom  )
				mRunnable.singleTap();
				
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		} 
		
	} 

	/**
	 * Listener used when Paging is off. It reads the same tag settings as the looping listener
	 * plus SetLocationObjectID, and it leaves dragging to the scroll view's own scrolling.
	 */
	class NormalOnTouchListener   implements View.OnTouchListener, GestureDetector.OnGestureListener,GestureDetector.OnDoubleTapListener{
		GestureDetector gestureDetector;  
		public NormalOnTouchListener( ){
			
			gestureDetector=new GestureDetector(this);
				
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if(PinchZoom==false)
				return false;
			doubleTapEvent();
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Same priority as the looping listener, with a location jump before TapZoom. TapZoom
			// here opens the dialog directly instead of pausing a loop.
			if( AdditionFileEnable  ){
				if (imageSection != null)
					imageSection.openAdditionalFileObject(AdditionalFileObjectID);
			} 
			else 
			if(IntroductionEnable  ){
				if (imageSection != null)
					imageSection.openIntroductionObject(IntroductionObjectID,false);
			} 
			else
			if(SetLocationObjectIDEnable  ){
				if (introductionViewVer3 != null)
					introductionViewVer3.openAdditionalFileObject(SetLocationObjectID,false);
			} 
			else 
			if(TapZoom && Config.isPictureScrollDetailEnable)
				showPictureDialog();
			// Returns true even when no action was taken.
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			 
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The tag is the scroll view's, which MyLinearLayout copies up from itself on each
			// touch.
			HashMap <String, Object> hash= (HashMap <String, Object>) v.getTag();
			if( hash!=null ){ 
				if( hash.containsKey("DetailXFileName")){//使用者有設定放大時適合的圖片
					detailPath=hash.get("DetailXFileName").toString() ;
					detailScaleW=Double.valueOf(hash.get("BoundaryPoint.Bounds.Size.Width").toString()) /
							Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString() );
					detailScaleH=Double.valueOf(hash.get("BoundaryPoint.Bounds.Size.Height").toString()) /
							Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString()) ;
				}
				else{
					detailPath = hash.get("XFileName").toString() ;
					detailScaleW=0;
					detailScaleH=0;
				} 
				if( hash.containsKey("AdditionalFileObjectID") ){//這是連結的檔案
					AdditionalFileObjectID= hash.get("AdditionalFileObjectID").toString() ;
					AdditionFileEnable=true;
				}
				else{
					AdditionalFileObjectID="";
					AdditionFileEnable=false;
				}

				// Only this listener handles SetLocationObjectID, so it has an effect only on
				// strips without paging or looping.
				if( hash.containsKey("SetLocationObjectID")  ){//這是設定查看的頁面
					SetLocationObjectID= hash.get("SetLocationObjectID").toString() ;
					SetLocationObjectIDEnable=true;
				}
				else{
					SetLocationObjectID="";
					SetLocationObjectIDEnable=false;
				}
				if( hash.containsKey("IntroductionObjectID")  ){
					IntroductionObjectID= hash.get("IntroductionObjectID").toString() ;
					IntroductionEnable=true;
				}
				else{
					IntroductionObjectID="";
					IntroductionEnable=false;
				}
				
			} 
			
		// Mostly false, so the scroll view's own onTouchEvent keeps handling flings and drags.
		return gestureDetector .onTouchEvent(event);
			
		}

		
	}
	
	/**
	 * Self-reference set in the constructor; the full-screen code removes and re-adds the scroll
	 * view through it.
	 */
	private PictureScrollObject pictureScrollObject;
	
	/**
	 * Enlarges the strip to fit the screen: it hides the page container, saves the bounds, scales
	 * them by the smaller of the two screen ratios, centres them, resizes the images and moves the
	 * scroll view into fullScreenView. With paging, the scroll offset is scaled to match and then
	 * snapped.
	 */
	public void fullScreenLevelOne() {
		String functionName="fullScreenLevelOne";
		
		DebugMessage.functionLog("PictureScrollObject",functionName);
		
		Main.controller.motherBoardContainer.setVisibility(View.GONE);
		Main.controller.fullScreenView.setVisibility(View.VISIBLE);
		int screenWidth=Config.ScreenWidth;
		int screenHeight;
		// On tablets the system bar height is taken off the usable height.
		if(Config.platForm==GlobalSetting.PlatForm.Tablet)
			screenHeight=Config.ScreenHeight-Config.systemBarHeight;
		else
		    screenHeight=Config.ScreenHeight; 
		
		originParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		originParams.width=layoutParams.width;
		originParams.height=layoutParams.height;
		originParams.leftMargin=layoutParams.leftMargin;
		originParams.topMargin=layoutParams.topMargin;
		// These locals hide the fields of the same name; the page fractions in the fields stay
		// unchanged. Example: a 1280x800 screen and a 640x300 view give ratios 2 and 2.67, so
		// scale 2 and a size of 1280x600.
		float scaleX = (float)screenWidth/(float)layoutParams.width;
		float scaleY = (float)screenHeight/(float)layoutParams.height;
		float scale = scaleX>scaleY?scaleY:scaleX;  //選小的  一定要全部畫面可顯示
		int tempWidth = (int)(originParams.width*scale);
		int tempHeight = (int)(originParams.height*scale);
		 
		
		layoutParams.width=tempWidth;
		layoutParams.height=tempHeight;

		 
		// Centres the view; in the example above the margins become 0 and 100.
		layoutParams.leftMargin=(screenWidth-tempWidth)/2;
		layoutParams.topMargin=(screenHeight-tempHeight)/2;
				
		// Uses the same sizing rule as reScalingImage, applied to the enlarged bounds.
		if(Orientation.equals("horizontal")  ){
			if(useSize){
				if(useXFileNameList)
					ImageParams.width =(int)(layoutParams.width*(Size/XFileNameList.size()));
				else
					ImageParams.width =(int)(layoutParams.width*Size);
			}
			else{
				
				ImageParams.width =(int) (layoutParams.height*imageScaleRateWH);
			}
			ImageParams.height =layoutParams.height;
		}
		else{
			if(useSize){
				if(useXFileNameList){
					
					ImageParams.height =(int)(layoutParams.height*(Size/XFileNameList.size())); 
				}
				else
				    ImageParams.height =(int)(layoutParams.height*Size);
			}
			else{
				
				ImageParams.height =(int) (layoutParams.width*imageScaleRateHW);
			}
			  
			ImageParams.width =layoutParams.width;
		}
		if(useXFileNameList){
			for(int k=0;k<ImageList.size();k++){ 
				ImageList.get(k).reScaling( ImageParams.width , ImageParams.height  );
				
			}
		}
		else{
			if( Image!=null ){   
				Image.reScaling(ImageParams.width , ImageParams.height  ) ; 
			} 
			if(  Image2!=null ){ 
				Image2.reScaling(ImageParams.width, ImageParams.height  ); 
			} 
			if( Image3!=null ){ 
				Image3.reScaling(ImageParams.width , ImageParams.height   ); 
			} 
		} 
		
		if(Orientation.equals("horizontal")  ){
			// A View can have only one parent, so it must be removed before it is added to
			// fullScreenView.
			pictureScrollObject.removeView(horizontalScrollView  ); 
			Main.controller.fullScreenView.addView(horizontalScrollView,layoutParams);
			 
			if(Paging){
				// Keeps the same page in view. Example: offset 640 with the width going from 640
				// to 1280 becomes 1280.
				posX = (double) horizontalScrollView.getScrollX()  * ((double)(layoutParams.width)/ (double)(originParams.width)) ;
				detectScroll(); 
			}
		}
		else{
			
			pictureScrollObject.removeView(scrollView); 
			Main.controller.fullScreenView.addView(scrollView,layoutParams);
			 
			if(Paging){
				posY = (double) scrollView.getScrollY()  * ((double)(layoutParams.height)/ (double)(originParams.height )) ;
  
				detectScroll(); 
			}
		}
		videoFullScreenMode=GlobalSetting.VideoFullScreenMode.fullScreenLevelOne; 
	}
	/**
	 * Waits 300 ms so the new layout is in place before snapping the offset to a page with the
	 * current page size, then sends the snapped offset.
	 */
	public void detectScroll(){
		// The Handler uses the looper of the thread that calls this method.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(Orientation.equals("horizontal")  ){ 
					horizontalScrollView.smoothScrollTo(calculateScroll((int)posX,0) ,0); 
					sendSynMessage("SCROLLTO:"+calculateScroll((int)posX,0)+";0");
 
				}
				else{
					scrollView.smoothScrollTo(0, calculateScroll(0,(int)posY)  );
					sendSynMessage("SCROLLTO:0;"+calculateScroll(0,(int)posY));
				}
			}
			
		},300);
	}
	/**
	 * Returns the strip from full screen to its page position, which reverses fullScreenLevelOne.
	 * The offset must be rescaled before layoutParams is restored, because the ratio needs both
	 * the full-screen size and the original size.
	 */
	public void origin() {
		
		Main.controller.motherBoardContainer.setVisibility(View.VISIBLE);
		Main.controller.fullScreenView.setVisibility(View.GONE);
		
		// Example: offset 1280 with widths going from 1280 back to 640 becomes 640.
		if(Paging){ 
			if(Orientation.equals("horizontal") )
				posX = (double) horizontalScrollView.getScrollX()  * ((double)(originParams.width)/ (double)(layoutParams.width)) ;
			else
				posY = (double) scrollView.getScrollY()  * ((double)(originParams.height)/ (double)(layoutParams.height )) ;
		}
				
		// Relies on originParams, which only fullScreenLevelOne sets.
		layoutParams.width=originParams.width;
		layoutParams.height=originParams.height;
		layoutParams.leftMargin=originParams.leftMargin;
		layoutParams.topMargin=originParams.topMargin; 
		
		
		if(Orientation.equals("horizontal")  ){
			
			if(useSize){
				if(useXFileNameList)
					ImageParams.width =(int)(layoutParams.width*(Size/XFileNameList.size()));
				else
					ImageParams.width =(int)(layoutParams.width*Size);
			}
			else{
				
				ImageParams.width =(int) (layoutParams.height*imageScaleRateWH);
			}
			ImageParams.height =layoutParams.height;
		}
		else{
			if(useSize){
				if(useXFileNameList)
					ImageParams.height =(int)(layoutParams.height*(Size/XFileNameList.size()));
				else
					ImageParams.height =(int)(layoutParams.height*Size);
			}
			else{
				
				ImageParams.height =(int) (layoutParams.width*imageScaleRateHW);
			}
			ImageParams.width =layoutParams.width;
		}
		  
		if(useXFileNameList){
			for(int k=0;k<ImageList.size();k++){ 
				ImageList.get(k).reScaling( ImageParams.width , ImageParams.height  );
				
			}
		}
		else{
			if( Image!=null ){   
				Image.reScaling(ImageParams.width , ImageParams.height  ) ; 
			} 
			if(  Image2!=null ){ 
				Image2.reScaling(ImageParams.width, ImageParams.height  ); 
			} 
			if( Image3!=null ){ 
				Image3.reScaling(ImageParams.width , ImageParams.height   );
			} 
		}
		
		// The scroll view gets fresh WRAP_CONTENT parameters, because the full-screen layoutParams
		// now hold the page bounds again.
		if(Orientation.equals("horizontal")  ){
			Main.controller.fullScreenView.removeView(horizontalScrollView);
			pictureScrollObject.addView(horizontalScrollView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			horizontalScrollView.invalidate();
		}
		else{
			Main.controller.fullScreenView.removeView(scrollView);
			pictureScrollObject.addView(scrollView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			scrollView.invalidate();
		}
		// Snaps again after the layout, the same way as when entering full screen.
		if(Paging)  
			detectScroll() ; 
		videoFullScreenMode=GlobalSetting.VideoFullScreenMode.origin;
	}
	// 依頁寬/頁高對齊到最接近的頁面
	int calculateScroll(int ScrollX,int ScrollY){
		 
		// Uses the page size that is current, so snapping after a size change uses the new page
		// width. With a fractional Size such as 2.5, the loop checks pages 0, 1 and 2.
		int width = layoutParams.width ;
		int height = layoutParams.height; 
		
		// Example: width 400 and ScrollX 200 put the centre exactly on 400, which matches no page,
		// so 200 is returned unchanged.
		if(Orientation.equals("horizontal")  ){ 
				for(int i=0;i<Size;i++){
					if(ScrollX+width/2>i*width && ScrollX+width/2 <(i+1)*width){
						ScrollX = i * width ;
						 
					}
				}
				return ScrollX; 
		}
		else{
			for(int i=0;i<Size;i++){ 
				if(ScrollY+height/2>i*height && ScrollY+height/2 <(i+1)*height){
					ScrollY = i * height ;
					return ScrollY;
				}
			}
			return ScrollY ;
		} 
	} 

	/**
	 * Listener used when Paging is on. It scrolls by hand with the finger, snaps to a page on
	 * release and sends the offset after every event. Because onScroll returns true, the detector
	 * reports drag moves as handled, so the scroll view's own dragging is skipped for them.
	 */
	class pagingGestureEventFunction implements View.OnTouchListener, GestureDetector.OnGestureListener,GestureDetector.OnDoubleTapListener{
		float preP , postP ;
		int ScrollX =0;
		int ScrollY =0;
		float downX,downY;
		final int dif=10;
		GestureDetector gestureDetector;
		public pagingGestureEventFunction(){
			gestureDetector=new GestureDetector(this);
		}
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if(PinchZoom==false)
				return false;
			doubleTapEvent();
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if(  AdditionFileEnable ){
				if (imageSection != null)
					imageSection.openAdditionalFileObject(AdditionalFileObjectID);
			} 
			else 
			if(IntroductionEnable  ){
				if (imageSection != null)
					imageSection.openIntroductionObject(IntroductionObjectID,false);
			} 
			else 
			if(Config.isPictureScrollDetailEnable && TapZoom)
				showPictureDialog();
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		/**
		 * This true result is what takes drag moves away from the scroll view's own scrolling.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Same tag handling as the normal listener, except for SetLocationObjectID.
			HashMap <String,Object> hash=(HashMap <String,Object>) view.getTag() ; 
			if( hash!=null ){ 
				if( hash.containsKey("DetailXFileName")){//使用者有設定放大時適合的圖片
					detailPath=hash.get("DetailXFileName").toString() ;
					detailScaleW=Double.valueOf(hash.get("BoundaryPoint.Bounds.Size.Width").toString()) /
							Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString() );
					detailScaleH=Double.valueOf(hash.get("BoundaryPoint.Bounds.Size.Height").toString()) /
							Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString()) ;
				}
				else{
					detailPath = hash.get("XFileName").toString() ;
					detailScaleW=0;
					detailScaleH=0;
				} 
				if( hash.containsKey("AdditionalFileObjectID")  ){//這是連結的檔案
					AdditionalFileObjectID= hash.get("AdditionalFileObjectID").toString() ;
					AdditionFileEnable=true;
				}
				else{
					AdditionalFileObjectID="";
					AdditionFileEnable=false;
				}
				if( hash.containsKey("IntroductionObjectID")  ){
					IntroductionObjectID= hash.get("IntroductionObjectID").toString() ;
					IntroductionEnable=true;
				}
				else{
					IntroductionObjectID="";
					IntroductionEnable=false;
				}
				
			}    
			
			// Only locks and unlocks the outer scroller here; the scrolling itself is done in
			// screenScrollOntouch.
			switch (event.getAction() & MotionEvent.ACTION_MASK) 
			{

				case MotionEvent.ACTION_DOWN:  
					if(Orientation.equals("horizontal")  ){
						preP=event.getX();
					}
					else{
						preP=event.getY(); 
					}
					Main.ScrollView.setScrollEnable(false);
					break; 
				case MotionEvent.ACTION_UP:
					 Main.ScrollView.setScrollEnable(true);
					
					 break; 
			} 
			// The offset is read after the manual scroll, so the sync message carries the position
			// just set.
			screenScrollOntouch(event);

			if(Orientation.equals("horizontal")  ){
				posX = horizontalScrollView.getScrollX();
				sendSynMessage("SCROLLTO:"+(int)posX+";0");
			}
			else{
				posY = scrollView.getScrollY();
				sendSynMessage("SCROLLTO:0;"+(int)posY);
			}
		// Tap and double-tap decisions come from the detector after the manual scrolling.
		return gestureDetector .onTouchEvent(event);
			 
			
		}
	
		void screenScrollOntouch(MotionEvent e) {

			String functionName="pagingGestureEventFunction.screenScrollOntouch";

			if(Orientation.equals("horizontal")  ){
				if (e.getAction() == MotionEvent.ACTION_DOWN){
					downX = e.getX();
					// Reloading the real offset on each press makes a drag continue from where the
					// last snap left the strip.
					ScrollX = horizontalScrollView.getScrollX();
					DebugMessage.informationLog(DEV, functionName, "ACTION_UP=> downX="+downX  );   
				}
				else if (e.getAction() == MotionEvent.ACTION_UP) {
					// 對齊頁面
					if(Size==1){ 
						ScrollX = horizontalScrollView.getScrollX();
					}
					else{
						// Resolves to the class-level calculateScroll, which uses the current
						// layoutParams page size.
						ScrollX =calculateScroll(horizontalScrollView.getScrollX(),horizontalScrollView.getScrollY());
					}
					horizontalScrollView.smoothScrollTo(ScrollX, 0);
					
					
					DebugMessage.informationLog(DEV, functionName, "ACTION_UP=> ScrollX="+(ScrollX)  );
					DebugMessage.informationLog(DEV, functionName, "ACTION_UP  horizontalScrollView ScrollX="+horizontalScrollView.getScrollX()  );
				} else if(e.getAction() == MotionEvent.ACTION_MOVE) {
	            
					// Example: downX 500 and a new x of 450 move the offset 50 px to the right.
					ScrollX +=  downX-e.getX();
					downX = e.getX();
					DebugMessage.informationLog(DEV, functionName, "ACTION_MOVE=> ScrollX="+(ScrollX)  );
					horizontalScrollView.smoothScrollTo(ScrollX, 0);
	          
				}
			}else{
				 
				 
				if (e.getAction() == MotionEvent.ACTION_DOWN){
					downY = e.getY();
					// Same reload as the horizontal case, applied to the vertical offset.
					ScrollY = scrollView.getScrollY();
					
				}
				else if (e.getAction() == MotionEvent.ACTION_UP) { 
					// 對齊頁面
					if(Size==1){
						ScrollY = scrollView.getScrollY();
					}
					else{
						ScrollY =calculateScroll(scrollView.getScrollX(),scrollView.getScrollY());
					}
					scrollView.smoothScrollTo(0, ScrollY);
					
					DebugMessage.informationLog(DEV, functionName, "ACTION_UP  ScrollY="+ScrollY  );
					
				} else if(e.getAction() == MotionEvent.ACTION_MOVE) {
						ScrollY +=  downY-e.getY();
						downY = e.getY();
						scrollView.smoothScrollTo(0, ScrollY); 
			          
					}
			}
		}
		
	}

	/**
	 * Repositions the view for a new parent size using the fractions saved by parseXml. Example:
	 * width 2048 and scaleX 0.1 give leftMargin 204. The images are resized next, and the layout
	 * is requested last.
	 */
	@Override
	public void reScaling(int width, int height) {
		String functionName="reScaling";
		
		DebugMessage.functionLog(DEV,functionName );
		currentWidth=width;
		currentHeight=height;
		// Assumes parseXml has created layoutParams.
		layoutParams.leftMargin =(int)(width*scaleX); 
		layoutParams.topMargin =(int)(height*scaleY);
		layoutParams.width = (int)(width*scaleW); 
		layoutParams.height =(int)(height*scaleH); 
		reScalingImage(width, height);
		requestLayout(); 
	}
	/**
	 * Works out one image size from the current bounds and applies it to every image view. The
	 * side along the scroll axis comes from Size (split across the list) when useSize is true, or
	 * from the last bitmap's aspect otherwise; the other side equals the view's.
	 */
	public void reScalingImage(int width, int height){
		String functionName="reScalingImage";
		if(Orientation.equals("horizontal")  ){
			// Example: width 600, Size 3 and 4 entries give images 450 wide, while single mode
			// gives 1800.
			if( useSize )
			     if(useXFileNameList)
			         ImageParams.width =(int)(layoutParams.width*(Size/XFileNameList.size()));
			     else 
			         ImageParams.width =(int)(layoutParams.width*Size);
			else
				
				ImageParams.width =(int) (layoutParams.height*imageScaleRateWH);

			ImageParams.height =layoutParams.height;
		}
		else{
			if( useSize )
				if(useXFileNameList)
				    ImageParams.height =(int)(layoutParams.height*(Size/XFileNameList.size()));
				else
				    ImageParams.height =(int)(layoutParams.height*Size);
			else
				
				ImageParams.height =(int) (layoutParams.width*imageScaleRateHW);

			ImageParams.width =layoutParams.width;
		}

		// In list mode the copies added by setLooping are in ImageList too, so they are resized as
		// well.
		if(useXFileNameList){
			for(int k=0;k<ImageList.size();k++){
				ImageList.get(k).reScaling( ImageParams.width , ImageParams.height  );
			}
		}
		else{ //非用XFileList時
			if( Image!=null ){

				Image.reScaling(ImageParams.width , ImageParams.height  ) ;
			}

			if(  Image2!=null ){
				Image2.reScaling(ImageParams.width, ImageParams.height  );
			}

			if( Image3!=null ){
				Image3.reScaling(ImageParams.width , ImageParams.height   );
			}

		}

		DebugMessage.informationLog(DEV, functionName, "reScaling Image width="+ImageParams.width+" height="+ImageParams.height);
	}
	


	/**
	 * Stops the loop by sending msg_StopLoop to mHandler instead of stopping it directly. Ticks
	 * already in the queue are handled before it.
	 */
	@Override
	public void release() {
		String functionName="release";
		DebugMessage.functionLog(DEV, functionName );
		// Sent even when no loop was started; mHandler then finds no thread and does nothing.
		Message msg =new Message();
		msg.what=msg_StopLoop;
		mHandler.sendMessage(msg);
	}
	private long singleTapTime;
	/**
	 * Switches between page and full-screen display and sets Main.controller.videoFullscreenMode
	 * to match.
	 */
	public void doubleTapEvent() {
		if (videoFullScreenMode == GlobalSetting.VideoFullScreenMode.origin) {
			Main.controller.videoFullscreenMode=true;
			fullScreenLevelOne();
		} else if (videoFullScreenMode == GlobalSetting.VideoFullScreenMode.fullScreenLevelOne) {
			Main.controller.videoFullscreenMode=false;
			origin();
		}
	}
	
	/**
	 * Must be called before parseXml() to change scaleX and scaleY.
	 */
	public void setOutXY( double outX,double outY){
		this.outX=outX;
		this.outY=outY;
	}

	public void setImageSection(ImageSection imageSection){
		this.imageSection=imageSection;
	}
	
	/**
	 * Message codes for mHandler; only StartLoop and StopLoop have cases.
	 */
	public final int msg_StartLoop=1;
	public final int msg_StopLoop=2;
	public final int msg_PauseLoop=3;
	public final int msg_ResumeLoop=4;
	/**
	 * Created when this object is constructed, so it handles messages on the constructing thread's
	 * looper, where scroll calls on the views happen.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String functionName="mHandler";
			 
			switch (msg.what) {
			// One loop period is the strip length divided by imageNumber+1. The offset is kept
			// between 1 and one period by jumping back or forward one period, then it moves 1 px.
			case msg_StartLoop:
				// 自動循環捲動，超過一輪就跳回前面
				if(Orientation.equals("horizontal")  ){
					// Example: a measured width of 4000 with imageNumber 3 gives a period of 1000,
					// so an offset of 1000 jumps to 0 and then steps to 1.
					if(horizontalScrollView.getScrollX() >= (linearLayout.getMeasuredWidth()/(imageNumber+1) )){
						horizontalScrollView.scrollTo(horizontalScrollView.getScrollX() - (linearLayout.getMeasuredWidth()/(imageNumber+1) ),0);
					} else 
					if(horizontalScrollView.getScrollX() == 0 ){
						horizontalScrollView.scrollTo( (linearLayout.getMeasuredWidth()/(imageNumber+1) ) ,0);
					}
					
					// smoothScrollTo moves from the offset as it is after any jump above.
					horizontalScrollView.smoothScrollTo(horizontalScrollView.getScrollX()+1,0);
				}
				else{
					
					if(scrollView.getScrollY() >= (linearLayout.getMeasuredHeight()/(imageNumber+1) )){
						scrollView.scrollTo( 0,scrollView.getScrollY()- (linearLayout.getMeasuredHeight()/(imageNumber+1) ) ); 
					}
					else if(scrollView.getScrollY() == 0 ){
						scrollView.scrollTo(0 ,(linearLayout.getMeasuredHeight()/(imageNumber+1) ));
					}
					
					
					scrollView.smoothScrollTo(0,scrollView.getScrollY()+1);
				}
				break;
			// Only a looping object has a thread, which setLooping creates together with
			// mRunnable, so others skip the stop.
			case msg_StopLoop:
				
				DebugMessage.informationLog(DEV, functionName, "msg_StopLoop" );
				// mStop is what actually ends the tick loop; the interrupt alone is swallowed
				// inside it.
				mHandler.removeCallbacks(mRunnable);  
				if(autoScrollThread!=null){
					autoScrollThread.interrupt();
					mRunnable.mStop=true;
				}
				break;
			} 

			super.handleMessage(msg);
		}
	};
	@Override
	public String getIdentifier() {
		return identifier;
	}
	/**
	 * Applies a received "SCROLLTO:x;y" at once with scrollTo, without animation. Any text before
	 * the marker is ignored. Example: "SCROLLTO:400;0" gives x 400 and y 0.
	 */
	@Override
	public void startSync(String params) {
		String functionName="startSync";
		DebugMessage.informationLog(DEV, functionName, "params="+params );
		
		// Parameters without the marker are ignored.
		if( params.indexOf("SCROLLTO:")!=-1 ){
			String dimension[] =params.substring(params.indexOf("SCROLLTO:")+"SCROLLTO:".length(),params.length() ).split(";");
			int ScrollX=Integer.valueOf(dimension[0] );
			int ScrollY=Integer.valueOf(dimension[1] );
			
			
			// parseXml creates only one of the two scroll views, so these null checks choose the
			// one for the current orientation.
			if(scrollView!=null){
				DebugMessage.informationLog(DEV, functionName, "scrollView scrollTo "+ScrollX+","+ScrollY );
				 scrollView.scrollTo(ScrollX, ScrollY); 
			}
			else if(horizontalScrollView!=null){
				DebugMessage.informationLog(DEV, functionName, "horizontalScrollView scrollTo "+ScrollX+","+ScrollY );
				horizontalScrollView.scrollTo(ScrollX, ScrollY);
			}
			else
				DebugMessage.informationLog(DEV, functionName, "scrollView & horizontalScrollView are null" );
			
		}
	}
	/**
	 * Called after every paging touch event. It sends page, identifier and params joined by
	 * commas, only when sync is enabled and this device is the sender or is observable.
	 */
	public void  sendSynMessage(String params){
		if( Config.screenSynchronousEnable==false  )
			return ;
		
	
		// Either state lets this screen broadcast.
		if( GlobalSetting.screenSynState ==  GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable){
			Main.controller.sendBookSyncMessage(this.page+","+identifier+","+params);
		}
	}
	@Override
	public void sendBookSyncMessage(String params) {  
		
		
	}
	/**
	 * Missing LayerIndex means layer 0; a value that is present must parse as an int.
	 */
	@Override
	public int getLayerIndex() {
		return (attributeDictionary.containsKey("LayerIndex")==true? Integer.parseInt(attributeDictionary.get("LayerIndex").toString() ):0 );
	}
	 
}
