/*
 * Shows a text box on a whiteboard page that can be dragged and pinch-resized, restoring its text,
 * color, size, font and bounds from the inherited attributeDictionary in initial and writing them
 * back in getAttribute and as the user types. In read-only mode only a plain TextView is shown. In
 * edit mode an inner EditText subclass handles dragging and two-finger scaling, and a small icon
 * opens the controller's edit board. Text changes and the end of each touch go through
 * resetEditState, which restarts a four-second idle timer; the handler then saves a rendered image
 * of the box and notifies the image section. hitTest and shouldDelete let an eraser rectangle mark
 * the box for deletion.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class EditTextObject extends RectangleObject implements UserCreateObject,LayerAbleChangedObject,
		WhiteboardObject{
	/**
	 * Tag passed to every DebugMessage call in this class.
	 */
	final String DEV="EditTextObject";
	
	Context context;

	public MyEditText editText;
	
	public int currentColor=Color.BLACK;

	/**
	 * Base text size before the container scale is applied; reScaling multiplies it by the scale
	 * ratio.
	 */
	public float currentSize	= 24;
	
	/**
	 * Upper bound for scale*currentSize in reScaling; with currentSize 24, any scale above about
	 * 8.33 yields 200.
	 */
	final float sizeMax = 200;
	
	/**
	 * Font key resolved by getTypefaceByString; unknown keys fall back to the default typeface.
	 */
	public String currentSytle	= "DEFAULT";
	
	/**
	 * Name of the rendered image resource; saveTextImg keeps it without extension, and
	 * deleteSourceFile resolves it through the loader.
	 */
	public String charSetImg = "";
	
	/**
	 * System.nanoTime() of the last edit or pinch step; the handler compares against it to detect
	 * idle time.
	 */
	public long startTime;
	
	/**
	 * Set by hitTest when the eraser rectangle overlaps thisRect, and cleared by cancleDelete.
	 */
	private boolean shouldDelete;
	
	/**
	 * Self reference used from the anonymous listeners and the handler, where this would mean the
	 * inner object.
	 */
	EditTextObject editTextObject;
	
	ImageButton editIcon;
	
	RelativeLayout.LayoutParams iconParams;
	
	RelativeLayout.LayoutParams thisEditTextParams;
	
	private ImageSection imageSection;
	
	private TextView textText;
	
	/**
	 * Top-left margins of the box, refreshed after each drag step and on ACTION_UP; ACTION_DOWN
	 * subtracts them when computing modifypositionX/Y.
	 */
	private int iniLeftMargin;
	private int iniTopMargin;
	int initialWidth;
	
	public long finalTouchTime = 0;
	boolean isBarShowing = false;
	/**
	 * Idle delay in milliseconds between the last edit and the automatic save.
	 */
	public final int waittingTime = 4000;
	
	
	/**
	 * True only while MyEditText.scale runs reScaling, so that pass leaves the text size
	 * untouched.
	 */
	private boolean isScale = false;
	final int NONE = 0;
	final int DRAG = 1;
	final int ZOOM = 2;
	/**
	 * Gesture state of MyEditText: DRAG from ACTION_DOWN, ZOOM once a second finger lands more
	 * than 10 px away, NONE after a second finger lifts.
	 */
	private int mode = NONE;
	
	/**
	 * Shared by reScaling, which stores the container ratio, and the ZOOM branch, which stores the
	 * finger-distance ratio, so its value depends on which ran last.
	 */
	float scale = 1.0f;
	
	String text;
	
	/**
	 * Bounds of the box in its parent's coordinates, used by hitTest; refreshed in initial,
	 * reScaling and autoFitToBound.
	 */
	Rect thisRect;
	
	String Identifier;
	
	/**
	 * Views are not built here; initial must run before any method that uses editText, editIcon or
	 * thisRect.
	 */
	public EditTextObject(Context context) {
		super(context);
		this.context = context;
		editTextObject = this;
	}

	public void setImageSection(ImageSection imageSection) {
		this.imageSection = imageSection;
	}

	/**
	 * Reads ContentsSize before creating the views so their first setTextSize already uses it,
	 * then builds three overlapping children: the EditText sized like the box, a TextView filling
	 * it, and the edit icon. Attribute values are parsed through toString, so stored numbers and
	 * strings both work.
	 */
	@Override
	public void initial(int parentWidth,int parentHeight) {
		super.initial(parentWidth, parentHeight);
		String functionName = "initial";
		if(attributeDictionary.containsKey("ContentsSize")){
			currentSize = Float.parseFloat(attributeDictionary.get("ContentsSize").toString());
		}
		
		initialWidth = layoutParams.width;
		editText = new MyEditText(context);
		editText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		editText.setPadding(1,1,1,1);
		editText.setGravity(Gravity.LEFT|Gravity.TOP);
		editText.setTextSize(CheckDeviceLayout.scaledRatioOfText(context, currentSize));
		editText.setHint("文字輸入區");
		editText.setBackgroundColor(Color.TRANSPARENT);
		
		thisEditTextParams = new RelativeLayout.LayoutParams (layoutParams.width, layoutParams.height);
		addView(editText,thisEditTextParams);
		
		textText = new TextView(context);
		textText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		textText.setPadding(1,1,1,1);
		textText.setGravity(Gravity.LEFT|Gravity.TOP);
		textText.setTextSize(CheckDeviceLayout.scaledRatioOfText(context, currentSize));
		RelativeLayout.LayoutParams thisTextTextParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(textText,thisTextTextParams);
		textText.setVisibility(View.GONE);
		
		editIcon = new ImageButton(context);
		// Icon edge in pixels, derived from the two CheckDeviceLayout factors; the bitmap is
		// scaled to the same square below.
		int iconSize = (int) (40f*CheckDeviceLayout.scaledRatioByDpi()/10f*CheckDeviceLayout.getDeviceSize(context));
		iconParams = new RelativeLayout.LayoutParams (iconSize, iconSize);
		// Places the icon at the box's top-right corner; reScaling repeats this after every
		// resize.
		iconParams.leftMargin = layoutParams.width - iconParams.width;
		addView(editIcon,iconParams);
		
		Bitmap bm = LoadAssetsImage.loadBitmap("edittextobjectlittleicon.png");
		Bitmap bitmapOrg = Bitmap.createScaledBitmap(bm,iconSize,iconSize,false);
		
		editIcon.setImageBitmap(bitmapOrg);
		editIcon.setBackground(null);
		editIcon.setVisibility(View.GONE);
		editIcon.setClickable(false);
		if(attributeDictionary.containsKey("Contents")){
			editText.setText(attributeDictionary.get("Contents").toString());
			textText.setText(attributeDictionary.get("Contents").toString());
		}
		
		if(attributeDictionary.containsKey("ContentsColor")){
			currentColor = Integer.valueOf(attributeDictionary.get("ContentsColor").toString());
			
			editText.setTextColor(this.currentColor);
			textText.setTextColor(currentColor);
		}
		
		// Repeats the ContentsSize read, now also applying it to the created views.
		if(attributeDictionary.containsKey("ContentsSize")){
			currentSize = Float.valueOf(attributeDictionary.get("ContentsSize").toString());
			editText.setTextSize(CheckDeviceLayout.scaledRatioOfText(context, currentSize));
			textText.setTextSize(CheckDeviceLayout.scaledRatioOfText(context, currentSize));
			
		}
		
		if(attributeDictionary.containsKey("ContentsStyle")){
			currentSytle = attributeDictionary.get("ContentsStyle").toString();
			editText.setTypeface(getTypefaceByString(currentSytle));
		}
		
		
		if(attributeDictionary.containsKey("CharSetImg")){
			charSetImg = attributeDictionary.get("CharSetImg").toString();
		}
		
		// get(...).toString() requires the Identifier key to be present in the attributes.
		Identifier = attributeDictionary.get("Identifier").toString();
		
		if(!GlobalSetting.isEditBook && !Config.isTeachingCloud)
		{
			// read-only: show the plain text view instead of the editor
			editText.setEnabled(false);
			DebugMessage.informationLog(DEV, functionName, "can not edit");
			
			textText.setVisibility(View.VISIBLE);
			editText.setVisibility(View.GONE);
			
		}else
		{
			DebugMessage.informationLog(DEV, functionName, "can edit");
			
			setEvent();
		}
		
		// thisRect mirrors the layout bounds; for example, margins 30,40 with size 200x100 give
		// Rect(30,40,230,140).
		thisRect = new Rect(layoutParams.leftMargin
				,layoutParams.topMargin
				
				,layoutParams.leftMargin + layoutParams.width
				,layoutParams.topMargin + layoutParams.height);
		iniLeftMargin = layoutParams.leftMargin;
		iniTopMargin  = layoutParams.topMargin;
		
		
	}
	
	 /**
	  * Drops focus from the container and hides the soft keyboard using its window token.
	  */
	 private void endFocus()
	  {
		 
		  editTextObject.clearFocus();
		  InputMethodManager mgr = (InputMethodManager)context.getSystemService(
				    Context.INPUT_METHOD_SERVICE);
		  mgr.hideSoftInputFromWindow(editTextObject.getWindowToken(), 0);
	  }
	 
	 
	 /**
	  * Ends editing on any IME action and consumes the action by returning true.
	  */
	 public TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			endFocus();
			
			return true;
		}
	};
	
	private void setEvent()
	{
		// Each keystroke restarts the idle timer through resetEditState and copies the full text
		// into the Contents attribute.
		editText.addTextChangedListener(new TextWatcher(){
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after){}

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count){
		    	resetEditState();
		    }

		    @Override
		    public void afterTextChanged(Editable s){

		    	String functionName = "setEvent.editText.addTextChangedListener.afterTextChanged";
		    	text = editText.getText().toString();
		    	attributeDictionary.put("Contents", text);
		    	
		    	DebugMessage.informationLog(DEV, functionName, "afterTextChanged="+text);
		   }
		});
		
		// Returning false lets MyEditText.onTouchEvent still receive the event after the icon and
		// white background are shown.
		editText.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

		    	String functionName = "setEvent.editText.setOnTouchListener.onTouch";
		    	DebugMessage.functionLog(DEV, functionName);
		    	editIcon.setVisibility(View.VISIBLE);
		    	editIcon.setClickable(true);
		    	editIcon.bringToFront();
		    	
		    	editTextObject.setBackgroundColor(Color.WHITE);
				return false;
			}
		});
		
		 editText.setOnFocusChangeListener(new OnFocusChangeListener() {
		    	
                 @Override
                 public void onFocusChange(View v, boolean hasFocus) {
                 }
         });
		
		// Hands this object to the controller's edit board, shows the board and hides the soft
		// keyboard.
		editIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Main.controller.editBoardView.setEditText(editTextObject);
				Main.controller.editBoardView.show();
				InputMethodManager mgr = (InputMethodManager)context.getSystemService(
					    Context.INPUT_METHOD_SERVICE);
					  mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		});
		
	}
	
	
	/**
	 * Returns early when charSetImg is empty or a single space; otherwise resolves the path
	 * through Main.loader.LoadMedia and deletes the file if it exists.
	 */
	public void deleteSourceFile(){
		String functionName = "deleteSourceFile";
		if(charSetImg.equals("") || charSetImg.equals(" ")){
			return;
		}
		
		String filePath = Main.loader.LoadMedia(charSetImg);
		DebugMessage.informationLog(DEV, functionName, "deleteSourceFile filePath="+filePath);
		
		File photoFile = new File(filePath);
		
		if(photoFile.exists()){
			if(photoFile.delete()){
				DebugMessage.informationLog(DEV, functionName, "delete success");
			}
		}
	}
	
	
	/**
	 * Passes the bitmap FileOperation.loadBitmapFromView returns for this box to BitmapOperation,
	 * into the resource directory under the target directory. An existing CharSetImg value is
	 * reused up to its first dot; otherwise a name made of the current slice and a random UUID is
	 * stored with a .png suffix. Either way the file written is the base name plus .dat.
	 */
	public void saveTextImg(){
		String functionName = "saveTextImg";
		
		Bitmap editpic = FileOperation.loadBitmapFromView(editTextObject);
		String pictureDic = Config.getTargetDirectoryPath()
				+ File.separator + Config.ResourceDirectoryPath + File.separator;
		
		DebugMessage.informationLog(DEV, functionName, "editText Img:"+pictureDic);
		
		String fileName = "";
		
		if(attributeDictionary.containsKey("CharSetImg")){
			charSetImg = attributeDictionary.get("CharSetImg").toString();
			// Keeps the part before the first dot, so a stored name like 3_abc.png becomes 3_abc.
			charSetImg = charSetImg.substring(0, charSetImg.indexOf("."));
			DebugMessage.informationLog(DEV, functionName, "have CharSetImg:"+charSetImg);
		}
		else{
			charSetImg = Main.controller.CurrentSlice+"_"+UUID.randomUUID().toString();
			attributeDictionary.put("CharSetImg", charSetImg+".png");
			DebugMessage.informationLog(DEV, functionName, "New fileName:"+charSetImg);
		}
		fileName = charSetImg + ".dat";
		BitmapOperation.saveBitmapToFile(editpic,pictureDic,fileName);
		
	}
	
	/**
	 * Updates thisRect, the EditText size and the icon position from the current layout params.
	 * Then, unless MyEditText.scale is running, it sets the text size to currentSize times the
	 * container's scale ratio, capped at sizeMax: with currentSize 24, a ratio of 1.5 gives 36,
	 * while 10 would give 240 and is capped to 200.
	 */
	@Override
	public void reScaling(int parentWidth, int parentHeight) {
		super.reScaling(parentWidth, parentHeight);
		
		String functionName = "reScaling";
		
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		
		thisRect.left = layoutParams.leftMargin;
		thisRect.top = layoutParams.topMargin;
			
		thisRect.right = layoutParams.leftMargin + layoutParams.width;
		thisRect.bottom = layoutParams.topMargin + layoutParams.height;
		
		thisEditTextParams.width=layoutParams.width;
		thisEditTextParams.height=layoutParams.height;
		
		iconParams.leftMargin = layoutParams.width - iconParams.width;
		
		// Child params were changed in place, so a new layout pass is requested for them to take
		// effect.
		requestLayout();
		
		if(!isScale)
		{
			// text size follows the container scale, capped at sizeMax
			scale = (float) Main.controller.motherBoardContainer.getScaleRatio();
			DebugMessage.informationLog(DEV, functionName, "scale="+scale);
			if(scale*currentSize>sizeMax){
				editText.setTextSize(CheckDeviceLayout.scaledRatioOfText(context, sizeMax));
				
				textText.setTextSize(CheckDeviceLayout.scaledRatioOfText(context, sizeMax));
			}
			else{
				
				editText.setTextSize(CheckDeviceLayout.scaledRatioOfText(context, scale*currentSize));
				
				textText.setTextSize(CheckDeviceLayout.scaledRatioOfText(context, scale*currentSize));
			}
		}
	}
	
	/**
	 * Writes the current bounds and text style back into attributeDictionary before returning it;
	 * Contents is kept current by the text watcher instead.
	 */
	@Override
	public HashMap<String, Object> getAttribute() {
		this.attributeDictionary.put("BoundaryPoint.Bounds.Location.X",this.layoutParams.leftMargin);
		this.attributeDictionary.put("BoundaryPoint.Bounds.Location.Y",this.layoutParams.topMargin);
		this.attributeDictionary.put("BoundaryPoint.Bounds.Size.Width",this.layoutParams.width);
		this.attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", this.layoutParams.height);
		this.attributeDictionary.put("ContentsSize", this.currentSize);
		this.attributeDictionary.put("ContentsColor", this.currentColor);
		this.attributeDictionary.put("ContentsStyle", this.currentSytle);
		
		return this.attributeDictionary;
	}




	@Override
	public boolean shouldDelete() {
		return shouldDelete;
	}
	@Override
	public void cancleDelete() {
		shouldDelete = false;
		this.clearAnimation();
	}
	/**
	 * Only in edit modes: marks the box for deletion when the rectangle overlaps thisRect and dims
	 * it to 0.7 alpha with a zero-length animation that stays applied through setFillAfter;
	 * otherwise any dimming is cleared.
	 */
	@Override
	public void hitTest(Rect rect) {
		if(Config.isTeachingCloud || GlobalSetting.isEditBook)
		{
			shouldDelete = Rect.intersects(rect, thisRect);
			if(shouldDelete)
			{
				AlphaAnimation alpha = new AlphaAnimation(0.7f, 0.7f);
				alpha.setDuration(0);
				alpha.setFillAfter(true);
				this.startAnimation(alpha);
			}else
			{
				this.clearAnimation();
			}
		}
	}
	@Override
	public boolean deleteAsk() {
		return true;
	}
	@Override
	public void erase() {
		removeAllViews();
	}
	
	
	@Override
	public String getIdentifier() {
		return Identifier;
	}
	
	/**
	 * Maps a style key to a typeface, loading kaiu, msjh or arial from the fonts asset folder on
	 * each call; DEFAULT and any other key yield Typeface.DEFAULT.
	 */
	public Typeface getTypefaceByString(String str){
		
		if(str.equals("DEFAULT")){
			return Typeface.DEFAULT;
		}
		else if(str.equals("kaiu")){
			return Typeface.createFromAsset(context.getAssets(), "fonts/kaiu.ttf");
		}
		else if(str.equals("msjh")){
			return Typeface.createFromAsset(context.getAssets(), "fonts/msjh.ttf");
		}
		else if(str.equals("arial")){
			return Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
		}
		else{
			return Typeface.DEFAULT;
		}
		
	}

	@Override
	public void setLayerIndex(int index) {
		attributeDictionary.put("LayerIndex", index);
	}

	/**
	 * Returns 0 when no LayerIndex was stored; the stored value is parsed from its string form.
	 */
	@Override
	public int getLayerIndex() {
		int index = 0;
		if(attributeDictionary.containsKey("LayerIndex"))
			index = Integer.parseInt(attributeDictionary.get("LayerIndex").toString());
		return index;
	}
	

	/**
	 * Shows the icon and white background, notifies the image section, stamps startTime and posts
	 * a message for waittingTime later. Earlier messages are not removed; the handler ignores
	 * those that arrive less than waittingTime after the latest stamp. setImageSection must have
	 * been called first.
	 */
	public void resetEditState()
	{
			editIcon.setVisibility(View.VISIBLE);
			editIcon.setClickable(true);
			editIcon.bringToFront();
			
			editTextObject.setBackgroundColor(Color.WHITE);
			
			startTime = System.nanoTime();
			imageSection.sendSinglePageNote();
			
			Message message = new Message();
	        message.what = 1;
	        handler.sendMessageDelayed(message, waittingTime);
	}
	
	/**
	 * Created without a Looper argument, so it runs on the thread that constructs this object.
	 */
	public Handler handler=new   Handler (){
		
		@Override
		public void handleMessage(Message msg){
		
			String functionName = "handler";
		    switch (msg.what) {
		    case 1:    // end editing once no edit happened for waittingTime ms
		    	DebugMessage.informationLog(DEV, functionName, (System.nanoTime()-startTime)/1000000+"  : "+waittingTime);
		    	
		    	// Edits at 0 s and 1 s post messages due at 4 s and 5 s; at 4 s only 3000 ms have
		    	// passed since the last stamp, so nothing happens, and at 5 s the box commits.
		    	if((System.nanoTime()-startTime)/1000000>=waittingTime&&Main.controller != null)
		    	{
		    		// The icon and white background are reset before saveTextImg renders the box.
		    		editIcon.setVisibility(View.GONE);
		    		editTextObject.setBackgroundColor(Color.TRANSPARENT);
		    		
		    		endFocus();
					saveTextImg();
					imageSection.sendSinglePageNote();
					
					editText.endBatchEdit();
					// The parent refresh runs only when a parent exists, and any exception from it
					// is caught and ignored.
					try{
						if(((View)editTextObject.getParent())!=null){
							((View)editTextObject.getParent()).requestLayout();
							((View)editTextObject.getParent()).invalidate();
						}
					}catch(Exception  ex){
						
					}
					
		    	}
		    	
		        break;
		    default:
		        break;
		    }

		    super.handleMessage(msg);

		}
		};

	@Override
	public String getXFileName() {
		return null;
	}

	@Override
	public void setXFileName(String fileName) {
	}
		
	/**
	 * EditText that moves the whole container on a one-finger drag and resizes it on a two-finger
	 * pinch, writing directly into the outer object's layoutParams and scale ratios.
	 */
	public class MyEditText extends EditText implements GestureDetector.OnGestureListener
	{
		private float lastX;
		private float lastY;
		private float firstScale;
		
		Point point3;
		Point point4;
		Point prePoint1;
		Point prePoint2;

		/**
		 * scaleW of the box when the pinch began; each ZOOM step multiplies this and currentScaleH
		 * by the current finger-distance ratio.
		 */
		private double currentScaleW;
		
		private double currentScaleH;
		PointF start = new PointF();
		PointF mid = new PointF();
		/**
		 * oldmid holds the finger midpoint in EditText-local coordinates at pinch start; midPoint
		 * holds the current midpoint in screen coordinates.
		 */
		PointF oldmid = new PointF();
		PointF midPoint = new PointF();
		float oldDist = 1.0f;
		PointF oldDistPoint = new PointF();

		/**
		 * Offset between screen coordinates and the margin frame, captured on ACTION_DOWN.
		 */
		private double modifypositionX = 0;
		private double modifypositionY = 0;
		double preAngle = 0;
		double currentAngle = 0;
		double angle = 0;
		double totalangle = 0;
		
		private PointF centerPoint = new PointF();
	
		public MyEditText(Context context) {
			super(context);
			this.setTextColor(Color.BLACK);
			GestureDetector = new GestureDetector(this);

			
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			String functionName = "MyEditText.onTouchEvent";
			
			DebugMessage.informationLog(DEV, functionName, "EditTextObject onTouchEvent catch the event on onTouchEvent");
			final int action = ev.getAction();
			switch(action&MotionEvent.ACTION_MASK)
			{
			case MotionEvent.ACTION_DOWN:
				DebugMessage.informationLog(DEV, functionName, "onTouchEvent ACTION_DOWN");
				// Disables scrolling on Main.ScrollView for the duration of the gesture; ACTION_UP
				// enables it again.
				Main.ScrollView.setScrollEnable(false);
				start.set(ev.getRawX(), ev.getRawY());
				
				lastX = start.x;
				lastY = start.y;
				mode = NONE;
				
				// rawX minus getX is the EditText's left edge on screen; subtracting the current
				// margin leaves the offset that turns a screen x into a margin, given the EditText
				// sits at the container's origin.
				modifypositionX = ev.getRawX() - ev.getX()
						-iniLeftMargin;
				modifypositionY = ev.getRawY() - ev.getY()
						-iniTopMargin;
				
				currentAngle = 0;
				
				mode = DRAG;
				break;
			case MotionEvent.ACTION_UP:
				Main.ScrollView.setScrollEnable(true);
				// Clamps the box into the parent, keeps the resulting margins as the start for the
				// next gesture, then restarts the idle timer.
				autoFitToBound();
				
				iniLeftMargin = layoutParams.leftMargin;
				iniTopMargin = layoutParams.topMargin;

				resetEditState();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:

				oldDist = spacing(ev);
				oldDistPoint = spacingPoint(ev);
				 // Fingers 10 px apart or closer do not start a pinch, and the mode stays as it
				 // was.
				 if (oldDist > 10f) {
		            // 记录两点的距离
					 mode = ZOOM;
					 currentScaleW = scaleW;
					 currentScaleH = scaleH;
					 DebugMessage.informationLog(DEV, functionName, "curr="+currentScaleW+", "+currentScaleH);
					 midPoint(oldmid, ev);
					 
					 //find center point by out point
					 PointF Outoldmid = new PointF();
					 OuttermidPoint(Outoldmid, ev);
				 }
				break;

			case MotionEvent.ACTION_POINTER_UP:
			{
				mode = NONE;
				break;
			}
			case MotionEvent.ACTION_MOVE:
				DebugMessage.informationLog(DEV, functionName, "ACTION_MOVE");
				
				if (mode == DRAG) {
					
					DebugMessage.informationLog(DEV, functionName, "onTouchEvent ACTION_MOVE  DRAG");
					// Deltas come from raw screen coordinates, so moving the view under the finger
					// does not distort them; a move from rawX 300 to 312 adds 12 to leftMargin.
					int deltaX = (int) (ev.getRawX() - lastX);
					int deltaY = (int) (ev.getRawY() - lastY);
					lastX = ev.getRawX();
					lastY = ev.getRawY();
					
					layoutParams.topMargin += deltaY;  
					layoutParams.leftMargin += deltaX;   
					
					centerPoint.x = layoutParams.leftMargin + layoutParams.width / 2.0f ;
					centerPoint.y = layoutParams.topMargin + layoutParams.height / 2.0f ;
					
					iniLeftMargin = layoutParams.leftMargin;
					iniTopMargin = layoutParams.topMargin;
					
					// Stores the new position as a fraction of the parent; leftMargin 150 in a 600
					// px parent gives scaleX 0.25.
					scaleX = (double)(layoutParams.leftMargin)/parentWidth;
					scaleY = (double)(layoutParams.topMargin)/parentHeight;
					isScale = false;
					requestLayout();
					
				} else if (mode == ZOOM) {
					
					DebugMessage.informationLog(DEV, functionName, "onTouchEvent ACTION_MOVE  ZOOM");
					
					float newD = spacing(ev);
					// Each pinch step pushes the idle commit further out.
					startTime = System.nanoTime();
					// Ratio of current to starting finger distance; 150 px against 100 px gives
					// 1.5.
					scale = newD/oldDist;
					DebugMessage.informationLog(DEV, functionName, "scale="+scale);

					oldDistPoint = spacingPoint(ev);
					
					//find center point by out point
					OuttermidPoint(midPoint , ev);
					
					DebugMessage.informationLog(DEV, functionName, layoutParams.leftMargin + "  "  +layoutParams.topMargin
							+ "  " + layoutParams.width + "  " + layoutParams.height);
					
					//Get center point of editText
					centerPoint.x = (float) (midPoint.x - oldmid.x*scale - modifypositionX)+
									(float) (currentScaleW*scale*(double)(parentWidth))/2.0f;

					centerPoint.y = (float) (midPoint.y  - oldmid.y*scale- modifypositionY)+
									(float) (currentScaleH*scale*(double)(parentHeight))/2.0f;
					
					scale(scale,midPoint);
					isScale = false;
				}
				
				break;
			default:
				break;
				
			}
			
			boolean result;
			
			// After ACTION_DOWN the mode is DRAG or ZOOM, so the gesture detector's answer is
			// returned while the EditText still processes each event; the EditText's own result is
			// used only once the mode is back to NONE.
			if(mode == NONE)
			{
				result = super.onTouchEvent(ev);
				
			}else
			{
				 super.onTouchEvent(ev);
				 result = GestureDetector.onTouchEvent(ev);
			}
			
			return result;
		}
		
		/**
		 * Keeps the local point under the fingers in place: the new margin is the screen midpoint
		 * minus the starting local midpoint times target minus the screen offset. With midPoint.x
		 * 500, oldmid.x 40, target 1.5 and modifypositionX 100, leftMargin becomes 340. Setting
		 * isScale keeps reScaling from changing the text size.
		 */
		public void scale(double target,PointF midPoint){
			isScale = true;
			layoutParams.leftMargin = (int) (midPoint.x - oldmid.x*target - modifypositionX);
			layoutParams.topMargin = (int) (midPoint.y  - oldmid.y*target- modifypositionY);

			/* calculate the ratio of scaled component width and parentwidth */	
			scaleW = (currentScaleW*target);
			scaleH = (currentScaleH*target);
			
			scaleX = (double)(layoutParams.leftMargin)/parentWidth;
			scaleY = (double)(layoutParams.topMargin)/parentHeight;
			
			reScaling(parentWidth, parentHeight);
			
		}

		
		/**
		 * Euclidean distance between the first two pointers in view coordinates; the event must
		 * carry at least two pointers.
		 */
		private float spacing(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return FloatMath.sqrt(x * x + y * y);
		}
		
		private PointF spacingPoint(MotionEvent event) {
			PointF temp = new PointF();
			temp.x = event.getX(0) - event.getX(1);
			temp.y = event.getY(0) - event.getY(1);
			return temp;
		}
		
		/**
		 * Midpoint of the first two pointers in EditText-local coordinates.
		 */
		private void midPoint(PointF point, MotionEvent event) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x/2, y/2);
		}
		
		/**
		 * Calculation Out-Center Point
		 */
		private void OuttermidPoint(PointF point, MotionEvent event) {
			// getRawX gives pointer 0 on screen; adding half of the local vector to pointer 1
			// gives the screen midpoint of both fingers, so raw 400 with local x 10 and 70 gives
			// 430.
			PointF temp = new PointF();
			temp.x = (event.getX(1) - event.getX(0))/2;
			temp.y = (event.getY(1) - event.getY(0))/2;

			point.set(event.getRawX()+temp.x, event.getRawY()+temp.y);
		}
		
		/**
		 * Leaves a box that is fully inside the parent alone, apart from refreshing thisRect.
		 * Otherwise it first shrinks an oversized box uniformly, then slides it back inside,
		 * stores the new ratios and calls reScaling.
		 */
		private void autoFitToBound(){
			String functionName = "MyEditText.autoFitToBound";
			
			int x = layoutParams.leftMargin;
			int y = layoutParams.topMargin;
			int w = layoutParams.width;
			int h = layoutParams.height;
					
			DebugMessage.informationLog(DEV, functionName, "pre "+x+","+y+","+w+","+h
					+"   ratio="+(double)layoutParams.width/layoutParams.height);
			
			// When the box already lies fully inside the parent, only thisRect is refreshed.
			if(!(x<0||x+w>parentWidth||y<0||y+h>parentHeight)){
				thisRect.set(x, y, x + w, y + h);
				return;
			}
			
			// Uniform shrink by the tighter ratio: a 1200x400 box in a 1000x800 parent uses
			// min(0.833, 2) and becomes 1000x333.
			if(w>parentWidth||h>parentHeight){
				double minScale = Math.min((double)parentWidth/w, (double)parentHeight/h);
				w = (int) (w*minScale);
				h = (int) (h*minScale);
				
				layoutParams.width = w;
				layoutParams.height = h;
				
				scaleW = (double)layoutParams.width/parentWidth;
				scaleH = (double)layoutParams.height/parentHeight;
			}
			// Left and top are clamped first, then right and bottom; because w and h now fit, the
			// second pair never pushes x or y below 0. So x -50 becomes 0, and x 900 with w 200 in
			// a 1000 px parent becomes 800.
			if(x<0){
				x = 0;
			}
			if(y<0){
				y = 0;
			}
			if(x+w>parentWidth){
				x = parentWidth-w;
			}
			if(y+h>parentHeight){
				y = parentHeight-h;
			}
			layoutParams.leftMargin = x;
			layoutParams.topMargin = y;
			
			DebugMessage.informationLog(DEV, functionName, "aft "+x+","+y+","+w+","+h
					+"   ratio="+(double)layoutParams.width/layoutParams.height);
			
			//keep scale
			scaleX = (double)(layoutParams.leftMargin)/parentWidth;
			scaleY = (double)(layoutParams.topMargin)/parentHeight;

			reScaling(parentWidth, parentHeight);
			
		}

		/**
		 * These return values decide what onTouchEvent reports in DRAG and ZOOM modes: true for
		 * down, scroll and single tap, false for fling.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}
		
	}
	
	/**
	 * Field named like its type; built in the MyEditText constructor with that EditText as
	 * listener, and read only by its onTouchEvent.
	 */
	GestureDetector GestureDetector;
	
	
}
