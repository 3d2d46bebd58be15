/*
 * Places a Flash media item on a whiteboard page as a black box whose position and size are
 * fractions of the page's design size, applied to the current parent size. setAttributeDictionary
 * (when Config.useSAXPaser is set) must come before intital, which calls parseXml and then builds
 * the inner container, the WebView and the icon that later calls use. starVideo passes the
 * resolved media path to the inner container, which turns it into a .swf file URL and shows the
 * WebView in place of the icon. stopVideo and release blank the WebView with a black page, and the
 * stored fractions let reScaling recompute placement for a new parent size.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class FlashObject extends RelativeLayout implements ScaleAbleObject, WhiteboardObject {
    final String DEV = "FlashObject";
    /**
     * Read by parseXml only when Config.useSAXPaser is set, and by getLayerIndex always.
     */
    protected HashMap<String, Object> attributeDictionary;
    public int parentWidth = 0, parentHeight = 0;
    /**
     * These four fractions are design-space bounds divided by the design page size, so X 200 on a
     * 1000-wide design gives 0.2.
     */
    private double scaleX;
    private double scaleY;
    private double scaleW;
    private double scaleH;
    public Uri uri;
    public float Volume = 1.0f;

    public WebView FlashView;
    public ImageView flashIcon;

    public WebViewContainer viewView;
    public RelativeLayout.LayoutParams layoutParams;
    public String videopath;
    public String identifier;
    /**
     * Any value above zero makes AutoPlay start playback; it is 0 when the dictionary has no
     * AutoPlay key.
     */
    private int autoplay;
    boolean set = false;

    private Context activity;

    public FlashObject(Context context) {
        super(context);
        activity = context;
    }

    public void setAttributeDictionary(HashMap<String, Object> dic) {
        attributeDictionary = dic;
    }

    public void intital(int parentW, int parentH) {
        // The parent size must be stored before parseXml, which multiplies the fractions by it.
        parentWidth = parentW;
        parentHeight = parentH;
        parseXml();

        setBackgroundColor(Color.BLACK);

        viewView = new WebViewContainer(activity);
        // Sized from the layoutParams that parseXml just built, so parseXml has to run first.
        viewView.setSize(layoutParams.width, layoutParams.height);

        // Not added to the view tree here; WebViewContainer.start adds it to the container when
        // playback begins.
        FlashView = new WebView(activity);
        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        FlashView.setLayoutParams(para);
        FlashView.setWebViewClient(new WebViewClient());
        FlashView.getSettings().setJavaScriptEnabled(true);
        FlashView.getSettings().setAllowFileAccessFromFileURLs(false);
        FlashView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        FlashView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        addView(viewView);


        // Clicking anywhere on the object goes to the shared click handler.
        this.setOnClickListener(Main.controller.clickFunction.StarFlash);

        // The icon covers the whole object, centred, until starVideo hides it.
        flashIcon = new ImageView(activity);
        RelativeLayout.LayoutParams flashIconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        flashIconParams.width = layoutParams.width;
        flashIconParams.height = layoutParams.height;
        flashIcon.setLayoutParams(flashIconParams);
        flashIcon.setImageBitmap(LoadAssetsImage.loadBitmap("flashicon.png"));
        flashIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(flashIcon);
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    public void parseXml() {

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (Config.useSAXPaser) {
            // Example: Location.X 150 and InitialTargetSize.Width 1024 give 0.146484375, so a
            // parent width of 2048 gives a left margin of 300.
            this.scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            this.scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
            this.scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            this.scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
            identifier = attributeDictionary.get("Identifier").toString();
            videopath = Main.loader.LoadMedia(attributeDictionary.get("FlashFileName").toString());
            // An AutoPlay key with an empty value leaves autoplay unchanged, and a non-numeric
            // value makes Integer.parseInt throw NumberFormatException.
            if (attributeDictionary.containsKey("AutoPlay")) {
                String autoPlay = attributeDictionary.get("AutoPlay").toString();
                if (autoPlay != null && !autoPlay.equals("")) {
                    autoplay = Integer.parseInt(autoPlay);
                }
            } else autoplay = 0;
        } else {
            // The casts make each division floating-point, so fractions below 1 are kept.
            this.scaleX = (double) Main.bookXmlDecoder.getWhiteboardObjectX() / (double) Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();
            this.scaleY = (double) Main.bookXmlDecoder.getWhiteboardObjectY() / (double) Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();
            this.scaleW = (double) Main.bookXmlDecoder.getWhiteboardObjectWidth() / (double) Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();
            this.scaleH = (double) Main.bookXmlDecoder.getWhiteboardObjectHeight() / (double) Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();
            identifier = Main.bookXmlDecoder.getWhiteboardObjectIdentifier();
            videopath = Main.loader.LoadMedia(Main.bookXmlDecoder.getWhiteboardObjectFlashFileName());
            autoplay = Main.bookXmlDecoder.getWhiteboardObjectAutoPlay();
        }
        // The (int) casts truncate toward zero, so a product of 299.9 becomes 299.
        layoutParams.leftMargin = (int) (parentWidth * scaleX);
        layoutParams.topMargin = (int) (parentHeight * scaleY);
        layoutParams.width = (int) ((parentWidth * scaleW));
        layoutParams.height = (int) ((parentHeight * scaleH));
        setLayoutParams(layoutParams);
    }


    /**
     * Mutates the same LayoutParams object given to setLayoutParams in parseXml; no new params
     * object is set here.
     */
    public void reScaling(int width, int height) {
        layoutParams.leftMargin = (int) (width * scaleX);
        layoutParams.topMargin = (int) (height * scaleY);
        layoutParams.width = (int) ((width * scaleW));
        layoutParams.height = (int) ((height * scaleH));
    }

    public void starVideo() {
        String functionName = "starVideo";
        DebugMessage.functionLog(this.DEV, functionName);
        if (Config.isTellaraCipher) {
            // When Config.isTellaraCipher is set, the path goes through Config.lcde first. Either
            // result has its extension replaced in start().
            viewView.setUrl(Config.lcde.get_path_content_text(Uri.parse(videopath).toString()));
        } else {
            viewView.setUrl(Uri.parse(videopath).toString());
        }
        // Hidden before start so the WebView the container adds is not covered by the icon.
        flashIcon.setVisibility(View.INVISIBLE);
        viewView.start();
    }

    public void stopVideo() {
        String functionName = "stopVideo";
        DebugMessage.functionLog(this.DEV, functionName);

        // Unlike release, this hides the WebView first and does not call stopLoading before
        // loading the black page.
        FlashView.setVisibility(INVISIBLE);
        String html = "<html><body bgcolor=\"#000000\"></body></html>";
        FlashView.loadData(html, "text/html", "utf-8");
        flashIcon.setVisibility(View.VISIBLE);
    }

    public void release() {
        String functionName = "release";
        DebugMessage.functionLog(this.DEV, functionName);
        viewView.stop();
        FlashView.setVisibility(INVISIBLE);
    }

    /**
     * Returns true only when autoplay was above zero and playback was started.
     */
    public boolean AutoPlay() {
        boolean ret = false;
        if (autoplay > 0) {
            starVideo();
            ret = true;
        }
        return ret;
    }


    public int getLayerIndex() {
        // Defaults to 0 when LayerIndex is absent; a non-numeric value throws
        // NumberFormatException.
        return attributeDictionary.containsKey("LayerIndex") ? Integer.parseInt(attributeDictionary.get("LayerIndex").toString()) : 0;
    }

    /**
     * An inner class so it can use the outer FlashView, scaleW, scaleH and DEV directly.
     */
    public class WebViewContainer extends RelativeLayout {
        private RelativeLayout.LayoutParams ContainerParam;
        private String WebUrl;
        private int Width;
        private int Height;

        public WebViewContainer(Context context) {
            super(context);
            ContainerParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            setLayoutParams(ContainerParam);
        }

        public void setSize(int w, int h) {
            Width = w;
            Height = h;
            ContainerParam.width = Width;
            ContainerParam.height = Height;
        }

        /**
         * Only the size is recomputed, not the margins; width 2048 with scaleW 0.5 gives Width
         * 1024.
         */
        public void reScaling(int width, int height) {
            String functionName = "WebViewContainer.reScaling";
            Width = (int) (width * scaleW);
            Height = (int) (height * scaleH);
            setSize(Width, Height);
            DebugMessage.informationLog("FlashObject", functionName, "  Width=" + Width + "  Height=" + Height);
            invalidate();
        }

        public void setUrl(String url) {
            WebUrl = url;
        }

        public void start() {
            String functionName = "WebViewContainer.start";
            DebugMessage.functionLog(DEV, functionName);
            try {
                // Swap the media file's extension for "swf" and load it as a local file
                WebUrl = "file://" + WebUrl.substring(0, WebUrl.lastIndexOf(".") + 1) + "swf";
                DebugMessage.informationLog("FlashObject", functionName, "start WebUrl=" + WebUrl);
                FlashView.loadUrl(WebUrl);
                // Clearing the children first keeps FlashView the container's only child, so a
                // second start does not add a view that already has this parent.
                removeAllViews();
                addView(FlashView);
                FlashView.setVisibility(VISIBLE);
            } catch (ClassCastException e) {
                DebugMessage.errorLog(DEV, functionName, "ClassCastException");
            }
        }

        public void stop() {
            String functionName = "WebViewContainer.stop";
            DebugMessage.functionLog(DEV, functionName);
            // Cancels any load still in progress before replacing the page with a black one.
            FlashView.stopLoading();
            String html = "<html><body bgcolor=\"#000000\"></body></html>";
            FlashView.loadData(html, "text/html", "utf-8");
        }
    }
}
