/*
 * Builds and manages a draggable pop-up window that shows a title, a text block, a close button
 * and a picture strip, laid out from the values in attributeDictionary. The caller sets the
 * dictionary (and, before the close button is used, intro and parentView), then calls initial,
 * which runs parseXml to compute every geometry field and then buildWindow to create the child
 * views. Version "2.0" windows take their geometry from the dictionary as fractions of
 * InitialTargetSize; other versions use fixed pixel layouts chosen by Looping, shrunk to fit and
 * centred. reScaling later recomputes the layouts from the stored fractions or from the width
 * ratio against builtWidth, and onTouchEvent moves the window while keeping it inside the parent.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Introduction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.text.Html;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.WhiteBoardObject.HtmlScriptObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PictureScrollObject;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * A RelativeLayout that positions its own children through the layout-params fields below; the
 * gesture-listener methods at the end do nothing, so all dragging happens in onTouchEvent.
 */
public class IntroductionView extends RelativeLayout implements ScaleAbleObject,GestureDetector.OnGestureListener {
	Context context;
	/**
	 * Parent size last given to initial or reScaling; the window and its children are placed
	 * relative to it.
	 */
	public int parentWidth = 0, parentHeight = 0;
	/**
	 * Bounds used by onTouchEvent to decide when a drag has left the parent area.
	 */
	public int currentWidth, currentHeight;
	public RelativeLayout.LayoutParams layoutParams;
	RelativeLayout.LayoutParams titleLayout, Arrow1Layout,
			Arrow2Layout, closeButtonLayout, textLayout;

	public PictureScrollObject pictureScrollObject;
	/**
	 * Paging, when true, forces Looping to false in parseXml, so at most one of the two is in
	 * effect.
	 */
	private boolean Looping = false, Paging;
	private String PathFileName;
	
	public ViewGroup parentView;
	IntroductionObject intro;
	/**
	 * Must be set before the close button is clicked, because the click handler writes
	 * intro.visible.
	 */
	public void setIntro(IntroductionObject intro) {
		this.intro = intro;
	}

	TextView titleView, textView;
	/**
	 * Must be called before initial, since parseXml and buildWindow read every attribute from this
	 * map.
	 */
	public void setAttributeDictionary(HashMap<String, Object> dic) {
		attributeDictionary = dic;
	}

	protected HashMap<String, Object> attributeDictionary;

	public void setParentView(ViewGroup parentView) {
		this.parentView = parentView;
	}

	/**
	 * Only the first bitmap stored under a key is kept; a later call with the same key leaves the
	 * shared GlobalSetting cache unchanged.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			GlobalSetting.mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return GlobalSetting.mMemoryCache.get(key);
	}
	public IntroductionView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Parent size and current bounds start equal; parseXml then builds the whole window, so this
	 * is the single entry point for construction.
	 */
	public void initial(int parentWidth, int parentHeight) {
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		currentWidth = parentWidth;
		currentHeight = parentHeight;
		parseXml();
	}

	public void parseXml() {
		final String functionName = "parseXml";
		// The width at build time is the base for scaX in reScaling; at a width of 1024 and a
		// later resize to 2048, scaX becomes 2.
		builtWidth = parentWidth;
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Starting pixel sizes; version "2.0" overwrites all of them, while other versions keep
		// the 314 x 163 text box size because that branch assigns only the text margins later.
		titleLayout = new RelativeLayout.LayoutParams(627, 36);
		closeButtonLayout = new RelativeLayout.LayoutParams(40, 40);
		textLayout = new RelativeLayout.LayoutParams(314, 163);

		if (attributeDictionary.get("Version") != null) {
			Version = attributeDictionary.get("Version").toString();
		}
		if(attributeDictionary.get("Looping")!=null){
			Looping=attributeDictionary.get("Looping").toString().equals("true");
		}
		if(attributeDictionary.get("Paging")!=null){
			Paging=attributeDictionary.get("Paging").toString().equals("true");
		}
		// Parsed as a double and truncated, so "3.0" or "3.7" both give 3; a Size of 0 later turns
		// off the picture strip's size use.
		if(attributeDictionary.get("Size")!=null){
			Size=(int)Double.parseDouble(attributeDictionary.get("Size").toString());
		}
		// Paging wins over Looping, so a window with both set uses the non-looping layout.
		if(Paging)Looping=false;
		
		// Version "2.0" reads every position and size from the dictionary; any other value,
		// including the "1.0" default, uses the fixed layouts below.
		if (Version.equals("2.0"))
		{
			DebugMessage.informationLog(DEV, functionName, "版本2");

			// Each fraction is a dictionary pixel value over the design size: Window.Location.X of
			// 200 against an InitialTargetSize.Width of 1000 gives 0.2, placing the window 256 px
			// from the left in a 1280 px parent.
			scaleX = Double
					.parseDouble(attributeDictionary.get("Window.Location.X")
							.toString())
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Width").toString());
			scaleY = Double
					.parseDouble(attributeDictionary.get("Window.Location.Y")
							.toString())
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Height").toString());
			scaleW = Double.parseDouble(attributeDictionary.get(
					"Window.Size.Width").toString())
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Width").toString());
			scaleH = Double.parseDouble(attributeDictionary.get(
					"Window.Size.Height").toString())
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Height").toString());

			Identifier = attributeDictionary.get("Identifier").toString();
			PathFileName = attributeDictionary.get("PathFileName").toString();

			WindowX = Double.parseDouble(attributeDictionary.get(
					"Window.Location.X").toString());
			WindowY = Double.parseDouble(attributeDictionary.get(
					"Window.Location.Y").toString());
			WindowWidth = Double.parseDouble(attributeDictionary.get(
					"Window.Size.Width").toString());
			WindowHeight = Double.parseDouble(attributeDictionary.get(
					"Window.Size.Height").toString());

			// no usable position given: center the window
			if (Double.parseDouble(attributeDictionary.get("Window.Location.X")
					.toString()) <= 0
					|| Double.parseDouble(attributeDictionary.get(
							"Window.Location.Y").toString()) <= 0) {
				// With a 1280 px parent and a 400 px wide window, WindowX is 640 - 200 = 440 and
				// scaleX becomes 0.34375, so later rescaling keeps the window centred.
				WindowX = parentWidth / 2.0 - WindowWidth / 2;
				WindowY = parentHeight / 2.0 - WindowHeight / 2;
				scaleX = WindowX / parentWidth;
				scaleY = WindowY / parentHeight;
			}

			Title = attributeDictionary.get("Title").toString();
			TitleFontSize = Double.parseDouble(attributeDictionary.get(
					"TitleFontSize").toString());
			// A TitleFontSize of 0 is taken as unset and replaced by 20.
			if (TitleFontSize == 0) {
				TitleFontSize = 20;
				DebugMessage.informationLog(DEV, functionName, "TitleFontSize="
						+ TitleFontSize);
			} else
				DebugMessage.informationLog(DEV, functionName, "TitleFontSize="
						+ TitleFontSize);

			TitleX = Double.parseDouble(attributeDictionary.get(
					"Title.Location.X").toString());
			TitleY = Double.parseDouble(attributeDictionary.get(
					"Title.Location.Y").toString());
			TitleWidth = Double.parseDouble(attributeDictionary.get(
					"Title.Size.Width").toString());
			TitleHeight = Double.parseDouble(attributeDictionary.get(
					"Title.Size.Height").toString());

			TitleFontColor = Integer.parseInt(attributeDictionary.get(
					"TitleFontColor").toString());
			TitleGravity = Gravity.LEFT;
			// A colour value of 0 is taken as unset, so the title falls back to black instead of
			// being invisible.
			if (TitleFontColor == 0)
				TitleFontColor = Color.BLACK;

			scaleTitleX = TitleX
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Width").toString());
			scaleTitleY = TitleY
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Height").toString());
			scaleTitleW = TitleWidth
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Width").toString());
			scaleTitleH = TitleHeight
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Height").toString());

			ImageX = Double.parseDouble(attributeDictionary.get(
					"Image.Location.X").toString());
			ImageY = Double.parseDouble(attributeDictionary.get(
					"Image.Location.Y").toString());
			ImageWidth = Double.parseDouble(attributeDictionary.get(
					"Image.Size.Width").toString());
			ImageHeight = Double.parseDouble(attributeDictionary.get(
					"Image.Size.Height").toString());

			scaleImageX = ImageX
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Width").toString());
			scaleImageY = ImageY
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Height").toString());
			scaleImageW = Double.parseDouble(attributeDictionary.get(
					"Image.Size.Width").toString())
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Width").toString());
			scaleImageH = Double.parseDouble(attributeDictionary.get(
					"Image.Size.Height").toString())
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Height").toString());

			Text = attributeDictionary.get("Text").toString();
			TextX = Double.parseDouble(attributeDictionary.get(
					"Text.Location.X").toString());
			TextY = Double.parseDouble(attributeDictionary.get(
					"Text.Location.Y").toString());
			TextWidth = Double.parseDouble(attributeDictionary.get(
					"Text.Size.Width").toString());
			TextHeight = Double.parseDouble(attributeDictionary.get(
					"Text.Size.Height").toString());
			scaleTextX = TextX
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Width").toString());
			scaleTextY = TextY
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Height").toString());
			scaleTextW = Double.parseDouble(attributeDictionary.get(
					"Text.Size.Width").toString())
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Width").toString());
			scaleTextH = Double.parseDouble(attributeDictionary.get(
					"Text.Size.Height").toString())
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Height").toString());

			CloseButtonX = Double.parseDouble(attributeDictionary.get(
					"CloseButton.Location.X").toString());
			CloseButtonY = Double.parseDouble(attributeDictionary.get(
					"CloseButton.Location.Y").toString());
			CloseButtonWidth = Double.parseDouble(attributeDictionary.get(
					"CloseButton.Size.Width").toString());
			CloseButtonHeight = Double.parseDouble(attributeDictionary.get(
					"CloseButton.Size.Height").toString());

			scaleCloseX = CloseButtonX
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Width").toString());
			scaleCloseY = CloseButtonY
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Height").toString());
			scaleCloseW = CloseButtonWidth
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Width").toString());
			scaleCloseH = CloseButtonHeight
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Height").toString());

			BackgroundImage = attributeDictionary.get("BackgroundImage")
					.toString();
			CloseButtonImage = attributeDictionary.get("CloseButtonImage")
					.toString();

			// Fractions times the real parent size give the on-screen pixel rectangle, so the same
			// dictionary fits any screen.
			layoutParams.leftMargin = (int) (parentWidth * scaleX);
			layoutParams.topMargin = (int) (parentHeight * scaleY);
			layoutParams.width = (int) (parentWidth * scaleW);
			layoutParams.height = (int) (parentHeight * scaleH);
			layoutParams.rightMargin = Integer.MAX_VALUE;
			layoutParams.bottomMargin = Integer.MAX_VALUE;

			titleLayout.leftMargin = (int) (parentWidth * scaleTitleX);
			titleLayout.topMargin = (int) (parentHeight * scaleTitleY);
			titleLayout.width = (int) (parentWidth * scaleTitleW);
			titleLayout.height = (int) (parentHeight * scaleTitleH);
			DebugMessage.informationLog(DEV, functionName, "titleLayout:"
					+ titleLayout.leftMargin + ", " + titleLayout.topMargin
					+ ", " + titleLayout.width + ", " + titleLayout.height);

			closeButtonLayout.leftMargin = (int) (parentWidth * scaleCloseX);
			closeButtonLayout.topMargin = (int) (parentHeight * scaleCloseY);
			closeButtonLayout.width = (int) (parentWidth * scaleCloseW);
			closeButtonLayout.height = (int) (parentHeight * scaleCloseH);
			DebugMessage.informationLog(DEV, functionName, "closeButton:"
					+ closeButtonLayout.leftMargin + ", "
					+ closeButtonLayout.topMargin + ", "
					+ closeButtonLayout.width + ", "
					+ closeButtonLayout.height);
			textLayout.leftMargin = (int) (parentWidth * scaleTextX);
			textLayout.topMargin = (int) (parentHeight * scaleTextY);
			textLayout.width = (int) (parentWidth * scaleTextW);
			textLayout.height = (int) (parentHeight * scaleTextH);

			// The picture rectangle is converted from design pixels to real pixels here because
			// these fields are passed straight to the picture strip in buildWindow.
			ImageX = (int) (parentWidth * scaleImageX);
			ImageY = (int) (parentHeight * scaleImageY);
			ImageWidth = (int) (parentWidth * scaleImageW);
			ImageHeight = (int) (parentHeight * scaleImageH);
		} else {
			// Looping windows use the larger layout that holds a wide picture strip; non-looping
			// windows are narrower and include a text block.
			if(Looping){
				WindowWidth = 865; // 太大時 需要調整比例
				WindowHeight = 659;
			}else{
				WindowWidth = 400; // 太大時 需要調整比例
				WindowHeight = 496;
			}
			
			double iniW = WindowWidth, iniH = WindowHeight;
			double scale = 1;
			// The window must fit with 50 px to spare: a 400 x 496 window in an 800 x 480 parent
			// gives ratios 750/400 = 1.875 and 430/496 ≈ 0.867, so scale ≈ 0.867 and the window
			// becomes about 347 x 430.
			if (iniW > parentWidth - 50 || iniH > parentHeight - 50) {
				double scaleW = (parentWidth - 50) / iniW, scaleH = (parentHeight - 50)
						/ iniH;
				scale = Math.min(scaleW, scaleH);
				scaleWindow(scale);
			}

			// Centring happens after any shrinking so it uses the final size; in the example above
			// WindowX ≈ 400 - 173.4 = 226.6 and WindowY = 240 - 215 = 25.
			WindowX = parentWidth / 2.0 - WindowWidth / 2;
			WindowY = parentHeight / 2.0 - WindowHeight / 2;
			scaleX = WindowX / parentWidth;
			scaleY = WindowY / parentHeight;
			// Stored as fractions of the parent so reScaling can recompute the outer rectangle
			// from a new parent size.
			scaleW = WindowWidth / parentWidth;
			scaleH = WindowHeight / parentHeight;
			Identifier = attributeDictionary.get("Identifier").toString();
			Text = attributeDictionary.get("Text").toString();
			Title = attributeDictionary.get("Title").toString();

			TitleFontColor = Color.BLACK;
			// These are pixel positions inside the unscaled window; the looping layout has no text
			// geometry, so the text fields keep their current values.
			if(Looping){
				TitleX = 117;
				TitleY = 86;
				TitleWidth = 627;
				TitleHeight = 36;
				TitleFontSize = 24;
				TitleGravity = Gravity.CENTER;

				CloseButtonX = 786;
				CloseButtonY = 21;
				CloseButtonWidth = 40;
				CloseButtonHeight = 40;

				
				ImageX = 57;
				ImageY = 142;
				ImageWidth = 744;
				ImageHeight = 435;
			}else{
				// Only this layout sets the text box geometry, which is used by the tablet web
				// view and by setTextView.
				TitleX = 43;
				TitleY = 70;
				TitleWidth = 314;
				TitleHeight = 32;
				TitleFontSize = 18;
				TitleGravity = Gravity.LEFT;

				CloseButtonX = 324;
				CloseButtonY = 18;
				CloseButtonWidth = 41;
				CloseButtonHeight = 41;

				
				TextX = 43;
				TextY = 112;
				TextWidth = 314;
				TextHeight = 163;
				
				ImageX = 43;
				ImageY = 283;
				ImageWidth = 314;
				ImageHeight = 131;
			}
			

			// Same test as above with the same unscaled iniW and iniH, so the children shrink by
			// exactly the factor applied to the window.
			if (iniW > parentWidth - 50 || iniH > parentHeight - 50) {
				scaleOtherPara(scale);
			}

			PathFileName = attributeDictionary.get("PathFileName").toString();
			Title = attributeDictionary.get("Title").toString();

			// Fractions are truncated to whole pixels; the window geometry here already includes
			// any shrinking done above.
			layoutParams.leftMargin = (int) WindowX;
			layoutParams.topMargin = (int) WindowY;
			layoutParams.width = (int) WindowWidth;
			layoutParams.height = (int) WindowHeight;

			closeButtonLayout.leftMargin = (int) CloseButtonX;
			closeButtonLayout.topMargin = (int) CloseButtonY;
			closeButtonLayout.width = (int) CloseButtonWidth;
			closeButtonLayout.height = (int) CloseButtonHeight;

			titleLayout.leftMargin = (int) TitleX;
			titleLayout.topMargin = (int) TitleY;
			titleLayout.width = (int) TitleWidth;
			titleLayout.height = (int) TitleHeight;

		}
		setTag(Identifier);
		setLayoutParams(layoutParams);
		// Runs last because the child views read the layouts and fields that parsing has just
		// filled in.
		buildWindow();
	}

	/**
	 * Fields filled by parseXml and read by buildWindow and reScaling.
	 */
	private int Size;
	private String Version = "1.0",Identifier; 
	private String Title, Text;
	private String BackgroundImage, CloseButtonImage;
	private double WindowX, WindowY, WindowWidth, WindowHeight;
	private double scaleX, scaleY, scaleW, scaleH;
	/**
	 * Ratio of the current width to builtWidth, recomputed on every reScaling and used to scale
	 * positions and font sizes.
	 */
	double scaX, scaY;
	private int builtWidth;
	private int TitleFontColor;
	private int TitleGravity;
	private double TitleX, TitleY, TitleWidth, TitleHeight;
	private double scaleTitleX, scaleTitleY, scaleTitleW, scaleTitleH;
	private double TextFontSize = 14;
	private double TextX, TextY, TextWidth, TextHeight;
	private double scaleTextX, scaleTextY, scaleTextW, scaleTextH;
	private double CloseButtonX, CloseButtonY, CloseButtonWidth,
			CloseButtonHeight;
	private double scaleCloseX, scaleCloseY, scaleCloseW, scaleCloseH;
	private double ImageX, ImageY, ImageWidth, ImageHeight;
	private double TitleFontSize;
	private double scaleImageX, scaleImageY, scaleImageW, scaleImageH;
	private HtmlScriptObject webObject;

	final String DEV = "IntroductionView";
	
	/**
	 * Used only off the tablet platform; shows the text in a scrolling TextView inside the fixed
	 * text box.
	 */
	private void setTextView() {
		final String functionName = "setTextView";
		// The em and strong tags are rewritten to their i and b equivalents before the text goes
		// to Html.fromHtml.
		Text = Text.replace("<em>", "<i>");
		Text = Text.replace("</em>", "</i>");
		Text = Text.replace("<strong>", "<b>");
		Text = Text.replace("</strong>", "</b>");
		DebugMessage.informationLog(DEV, functionName, "" + Text);
		// The ScrollView lets text longer than the fixed text box scroll instead of being cut off.
		ScrollView TextScroll = new ScrollView(context);
		textView = new TextView(context);
		textView.setTextColor(Color.BLACK);
		textView.setText(Html.fromHtml(Text));
		textView.setTextSize((float) TextFontSize);

		// Only the margins come from the text fields; width and height stay as already set on
		// textLayout.
		textLayout.leftMargin = (int) TextX;
		textLayout.topMargin = (int) TextY;

		TextScroll.setLayoutParams(textLayout);
		TextScroll.addView(textView);
		addView(TextScroll);
	}

	@SuppressWarnings("deprecation")
	public BitmapDrawable loadBackgroundDrawable(String path) {
		final String functionName = "loadBackgroundDrawable";
		DebugMessage.informationLog(DEV, functionName, "path=" + path);
		Bitmap bitmap = Main.loader.LoadImage(path);
		// 如果圖片太大須進行縮小
		if (bitmap.getWidth() > 2048 || bitmap.getHeight() > 2048) {
			Bitmap bt = null;
			// A square image takes the else branch and becomes 2000 x 2000.
			if (bitmap.getWidth() > bitmap.getHeight()) {
				bt = Bitmap
						.createScaledBitmap(
								bitmap,
								2000,
								(int) (((double) bitmap.getHeight() / bitmap
										.getWidth()) * 2000), true);
			} else {
				bt = Bitmap
						.createScaledBitmap(
								bitmap,
								(int) (((double) bitmap.getWidth() / bitmap
										.getHeight()) * 2000), 2000, true);
			}
			// The oversized original is recycled once the scaled copy exists, so only the smaller
			// bitmap stays in memory.
			bitmap.recycle();
			bitmap = bt;
		}

		return new BitmapDrawable(bitmap);
	}

	/**
	 * Adds the children in order: background, title, text, close button, picture strip. Views
	 * added later draw above earlier ones.
	 */
	public void buildWindow() {
		final String functionName = "buildWindow";
		// Version "2.0" loads its images from the paths in the dictionary; other versions use
		// bundled asset images chosen by Looping.
		if (Version == null || Version.equals("2.0")) {
			this.setBackgroundDrawable(loadBackgroundDrawable(BackgroundImage));
		} else {
			if (Looping)
				this.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage
						.loadBitmap("loopviewbg.png")));
			else
				this.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage
						.loadBitmap("introviewbg.png")));
		}
		// 設置標題
		titleView = new TextView(context);
		titleView.setText(Title);
		titleView.setTextSize((int) (TitleFontSize));
		titleView.setGravity(TitleGravity);
		titleView.setTypeface(null, Typeface.BOLD);
		titleView.setTextColor(TitleFontColor);
		titleView.setLayoutParams(titleLayout);
		addView(titleView);

		// Tablets render the text as HTML in an HtmlScriptObject sized from the text fields; other
		// platforms use the plain TextView from setTextView.
		if(Config.platForm==GlobalSetting.PlatForm.Tablet){
		webObject = new HtmlScriptObject(context);
		webObject.setAttributeDictionary(attributeDictionary);
		webObject.intital(parentWidth, parentHeight);
		webObject.parseXml(TextWidth, TextHeight, TextX, TextY, Text);
		addView(webObject);
		}else{
			setTextView();
		}

		// The close button uses removeIntroductionView, which takes this window out of parentView.
		ImageView CloseButton = new ImageView(context);
		CloseButton.setLayoutParams(closeButtonLayout);
		if (Version == null || Version.equals("2.0")) {
			CloseButton.setBackgroundDrawable(loadBackgroundDrawable(CloseButtonImage));
		} else {
			CloseButton.setBackgroundDrawable(new BitmapDrawable(
					LoadAssetsImage.loadBitmap("introclosebtn.png")));
		}
		// 關閉按鈕
		CloseButton.setOnClickListener(removeIntroductionView);

		addView(CloseButton);
		// Both branches hand the picture strip the same dictionary, path and picture rectangle;
		// looping also switches on the strip's looping mode and always turns off its size use.
		if(Looping){
			DebugMessage.informationLog(DEV, functionName, "Looping");
			pictureScrollObject = new PictureScrollObject(context);
			pictureScrollObject.setUseSizeDisable();
			pictureScrollObject.setAttributeDictionary(attributeDictionary);
			pictureScrollObject.setPath(PathFileName);
			pictureScrollObject.intital(parentWidth, parentHeight);
			pictureScrollObject.parseXml(ImageX, ImageY, ImageWidth,
						ImageHeight);	
			pictureScrollObject.setLooping();
			addView(pictureScrollObject);
		}else{
			DebugMessage.informationLog(DEV, functionName, "not Looping");
			pictureScrollObject = new PictureScrollObject(context); 
			pictureScrollObject.setAttributeDictionary(attributeDictionary);
			pictureScrollObject.setPath(PathFileName);
			// Without a Size value the strip's size use is turned off, matching the looping case.
			if(Size==0)pictureScrollObject.setUseSizeDisable();
			pictureScrollObject.intital(parentWidth, parentHeight);
			
			DebugMessage.informationLog(DEV, functionName, " ---  ImageWidth="+ImageWidth+"  ImageHeight="+ImageHeight);
			pictureScrollObject.parseXml(ImageX, ImageY, ImageWidth,
				ImageHeight);
			addView(pictureScrollObject);
		}
	   // Applies the current parent size at once, so the strip is scaled before the first
	   // rescaling.
	   pictureScrollObject.reScaling(parentWidth, parentHeight);
	}

	/**
	 * Called when the parent size changes; rebuilds the outer rectangle from the stored fractions,
	 * then the children by the rules of the window's version.
	 */
	public void reScaling(int width, int height) {
		final String functionName = "reScaling";
		parentWidth = width;
		parentHeight = height;

		// scaleX and scaleY also change while dragging, so a moved window keeps its new place
		// after rescaling.
		layoutParams.leftMargin = (int) (width * scaleX);
		layoutParams.topMargin = (int) (height * scaleY);
		layoutParams.width = (int) (width * scaleW);
		layoutParams.height = (int) (height * scaleH);
		layoutParams.rightMargin = Integer.MIN_VALUE + 1;
		layoutParams.bottomMargin = Integer.MIN_VALUE + 1;

		currentWidth = width;
		currentHeight = height;
		if (Version.equals("2.0")) {
			// Only the font sizes use scaX here; positions use width and height separately, so a
			// version "2.0" window may stretch unevenly.
			scaX = (width*1.0) / builtWidth;
			closeButtonLayout.leftMargin = (int) (width * scaleCloseX);
			closeButtonLayout.topMargin = (int) (height * scaleCloseY);
			closeButtonLayout.width = (int) (width * scaleCloseW);
			closeButtonLayout.height = (int) (height * scaleCloseH);

			titleLayout.leftMargin = (int) (width * scaleTitleX);
			titleLayout.topMargin = (int) (height * scaleTitleY);
			titleLayout.width = (int) (width * scaleTitleW);
			titleLayout.height = (int) (height * scaleTitleH);
			titleView.setTextSize((int) (TitleFontSize * scaX));

			textLayout.leftMargin = (int) (width * scaleTextX);
			textLayout.topMargin = (int) (height * scaleTextY);
			textLayout.width = (int) (width * scaleTextW);
			textLayout.height = (int) (height * scaleTextH);
			if (pictureScrollObject != null)
				pictureScrollObject.reScaling(width, height);
			if (webObject != null)
				webObject.reScaling(width, height);

			// textView only exists when the text is not shown in a webObject
			if (textView != null)
				textView.setTextSize((int) (14 * scaX));
		} else {
			// Older versions scale every child offset, including vertical ones, by the width ratio
			// alone, so the children keep their shape: built at 1024 and resized to 1536, scaX is
			// 1.5 and a close button at 324 moves to 486.
			scaX = width*1.0 / builtWidth;
			closeButtonLayout.leftMargin = (int) (CloseButtonX * scaX);
			closeButtonLayout.topMargin = (int) (CloseButtonY * scaX);
			closeButtonLayout.width = (int) (CloseButtonWidth * scaX);
			closeButtonLayout.height = (int) (CloseButtonHeight * scaX);
			DebugMessage.informationLog(DEV, functionName, "scaX="+scaX+"  close: "+closeButtonLayout.leftMargin+", "+closeButtonLayout.topMargin);
			titleLayout.leftMargin = (int) (TitleX * scaX);
			titleLayout.topMargin = (int) (TitleY * scaX);
			titleLayout.width = (int) (TitleWidth * scaX);
			titleLayout.height = (int) (TitleHeight * scaX);
			titleView.setTextSize((int) (TitleFontSize * scaX));

			if (pictureScrollObject != null)
				pictureScrollObject.reScaling(width, height);
			if (webObject != null)
				webObject.reScaling(width, height);
			if (textLayout != null) {
				textLayout.leftMargin = (int) (TextX * scaX);
				textLayout.topMargin = (int) (TextY * scaX);
				textLayout.width = (int) (TextWidth * scaX);
				textLayout.height = (int) (TextHeight * scaX);
				if (textView != null)
					textView.setTextSize((int) (14 * scaX));
			}
		}
	}

	/**
	 * Shrinks only the window size; the children are shrunk separately by scaleOtherPara with the
	 * same factor.
	 */
	public void scaleWindow(double scale) {
		WindowWidth *= scale;
		WindowHeight *= scale;
	}
		
	// 去化其他選件比例
	public void scaleOtherPara(double scale) {
		TitleX *= scale;
		TitleY *= scale;
		TitleWidth *= scale;
		TitleHeight *= scale;
		TitleFontSize *= scale;

		CloseButtonX *= scale;
		CloseButtonY *= scale;
		CloseButtonWidth *= scale;
		CloseButtonHeight *= scale;

		TextX *= scale;
		TextY *= scale;
		TextWidth *= scale;
		TextHeight *= scale;
		TextFontSize *= scale;

		ImageX *= scale;
		ImageY *= scale;
		ImageWidth *= scale;
		ImageHeight *= scale;
	}

	/**
	 * Click handler for the close button; it hides the intro object and removes every
	 * IntroductionView from parentView, not only this one.
	 */
	public OnClickListener removeIntroductionView=new OnClickListener()//關閉介紹頁面
	{
		public void onClick(View v)
		{
			// Requires setIntro to have been called; the flag lets the owning object know the
			// window is gone.
			intro.visible=false;
			final String functionName = "removeIntroductionView";
			// Walking from the last index down keeps the indexes of unvisited children valid while
			// removeViewAt shifts later ones.
			for(int i=parentView.getChildCount()-1;i>=0;i--)
			{
				if(parentView.getChildAt(i) instanceof IntroductionView)
				{		    		   					 	
					DebugMessage.informationLog(DEV, functionName,"release childAt "+i+" because it it a IntroductionObject");
					Message msg = new Message();
					if(((IntroductionView)parentView.getChildAt(i)).pictureScrollObject!=null)
					{
						// Each removed window's picture strip is sent message 2 through its
						// handler before the view leaves the tree.
						msg.what=2;
						((IntroductionView)parentView.getChildAt(i)).pictureScrollObject.mHandler.sendMessage(msg);
					}
					parentView.removeViewAt(i);    		
				}
			}

			// This window's own strip is also released directly, after the removal loop.
			if(pictureScrollObject!=null)//release pictureScrollObject
			{
				pictureScrollObject.release();
			}
		}
	};

	/**
	 * Drag state: the last raw pointer position, the last in-bounds margins to snap back to, and
	 * whether the window is currently past the parent edges.
	 */
	private float lastX, lastY;
	private int reboundX, reboundY;
	private boolean touchBound;

	/**
	 * Moves the window with the finger and keeps it within currentWidth x currentHeight; returning
	 * true for every event, ACTION_DOWN included, makes the later move and up events come to this
	 * view.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		final String functionName="onTouchEvent";
		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		// 有手指觸碰螢幕
		case MotionEvent.ACTION_DOWN:
			// Page scrolling is turned off while the finger is down so dragging the window does
			// not also scroll the page; ACTION_UP turns it back on.
			Main.ScrollView.setScrollEnable(false);

			// Raw screen coordinates are used because the view moves under the finger, which would
			// distort view-relative coordinates.
			lastX = event.getRawX();
			lastY = event.getRawY();
			touchBound = false;
			break;

		// 有手指移開螢幕
		case MotionEvent.ACTION_UP:
			Main.ScrollView.setScrollEnable(true);

			// If the drag ends outside the parent, the window snaps back to the last in-bounds
			// position recorded when the edge was first crossed.
			if (touchBound) {
				layoutParams.leftMargin = reboundX;
				layoutParams.topMargin = reboundY;
			}
			requestLayout();
			break;

		// 手指再屏幕滑動的狀態
		case MotionEvent.ACTION_MOVE:
			// Deltas are truncated to whole pixels, and the margins move by the same amount.
			int dx = (int) (event.getRawX() - lastX);
			int dy = (int) (event.getRawY() - lastY);
			lastX = event.getRawX();
			lastY = event.getRawY();
			layoutParams.topMargin += dy;
			layoutParams.leftMargin += dx;
			// While out of bounds the window follows the finger freely; once it is fully inside
			// again, edge tracking is cleared.
			if (touchBound) {
				if (layoutParams.topMargin + layoutParams.height <= currentHeight
						&& layoutParams.topMargin >= 0
						&& layoutParams.leftMargin + layoutParams.width <= currentWidth
						&& layoutParams.leftMargin >= 0) {
					touchBound = false;
					DebugMessage.informationLog(DEV, functionName, "not to the bound");
				}
			} else {
				// On the first move past any edge, the step is undone and that position is saved
				// as the rebound point; with a 1280 px parent, a 400 px wide window at 870 and dx
				// of 20, 1290 exceeds 1280, so leftMargin returns to 870.
				if (layoutParams.topMargin + layoutParams.height > currentHeight
						|| layoutParams.topMargin < 0
						|| layoutParams.leftMargin + layoutParams.width > currentWidth
						|| layoutParams.leftMargin < 0) {
					DebugMessage.informationLog(DEV, functionName, "touch the bound");
					touchBound = true;
					reboundY = layoutParams.topMargin -= dy;
					reboundX = layoutParams.leftMargin -= dx;
				}
			}
			// The new position is kept as fractions so reScaling places the window where it was
			// dragged.
			scaleX = layoutParams.leftMargin / (double) parentWidth;
			scaleY = layoutParams.topMargin / (double) parentHeight;
			requestLayout();
			break;
		}

		return true;
	}

	/**
	 * These gesture callbacks are empty and report every event as not handled; dragging relies
	 * only on onTouchEvent.
	 */
	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
}
