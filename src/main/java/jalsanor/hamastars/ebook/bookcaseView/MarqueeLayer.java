/*
 * Draws a framed marquee strip and fills it with messages fetched as XML from a web service,
 * falling back to a saved marquee.xml when the call fails. initial sizes a five-piece frame
 * background and a text area in the middle third of the strip, then starts a worker thread that
 * downloads, stores and parses the XML and posts a message to mHandler, which runs on the thread
 * that built the view. In MoveType.animation, setTextAnimation shows one message at a time, and
 * inListener and outListener alternate slide-in and slide-out animations that cycle through
 * textList without end. In the other mode, addViewToScroll lays all messages between two blank
 * spacers inside a scroll view, and a TimerLoop thread has doScrow move it one pixel every 20 ms,
 * wrapping to the start at the end. Tapping a message opens the link stored in its view tag; set
 * orientation and moveType before initial, which reads them once.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.MarqueeXMLParser;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.WebService;

public class MarqueeLayer extends RelativeLayout {

    String DEV = "MarqueeLayer";
    /**
     * Scratch reference to the entry being turned into a view; each entry is a map read by its
     * "Message" and "Link" keys.
     */
    private HashMap<String, Object> marquee;
    private RelativeLayout.LayoutParams layoutParams;
    private RelativeLayout.LayoutParams textLayoutParams;
    RelativeLayout.LayoutParams textParams;
    /**
     * Multiplier for layerSideWidth; each outer edge piece is (int)(layerSideWidth * ratio) pixels
     * wide.
     */
    private double ratio;
    private int count = -1;
    public Orientation orientation;
    /**
     * Base width of the outer edge pieces before ratio is applied.
     */
    int layerSideWidth = 14;
    /**
     * Base widths of the inner frame pieces; initial multiplies them by scale in place, so after
     * initial they hold pixel widths, not the bases.
     */
    int innerSideWidthL = 27;
    int innerSideWidthR = 14;
    double scale;
    int width;
    int height;
    /**
     * Scroll offset recorded by the previous doScrow step, or -1 after a stalled step was handled,
     * so a repeated offset can be spotted.
     */
    int ori = 0;
    private View.OnClickListener linkURL;
    private HorizontalScrollView horizontalTextScrollView;
    private ScrollView textScrollView;
    private LinearLayout linearLayout;
    /**
     * Entries parsed from marquee.xml; may be null, and both view builders test for null before
     * reading it.
     */
    private List<Object> marqueeList;
    private RelativeLayout relativeLayout;
    /**
     * Milliseconds a message rests in place before its slide-out begins.
     */
    final int delayTime = 3000;
    /**
     * Milliseconds each slide-in or slide-out takes.
     */
    final int durationMillis = 8000;
    /**
     * One prepared TextView per entry, in list order; in animation mode only the one at currentI
     * is attached at a time.
     */
    ArrayList<TextView> textList;
    TextView marqueeText;
    TextView t;
    TimerLoop timer;
    private Thread timerThread;

    /**
     * Frame pieces from left edge to right edge; their bounds are set in initial, reInitial,
     * changeBackgroundType and reSize, and dispatchDraw paints all five, so initial must run
     * before the first draw.
     */
    private Drawable LayerLeft, LayerCenterLeft, LayerCenterCenter, LayerCenterRight, LayerRight;

    public MoveType moveType;

    Context context;
    private Animation.AnimationListener inListener, outListener;
    String returnXML;
    /**
     * Index into textList of the message now shown; outListener advances it and setTextAnimation
     * resets it to 0.
     */
    int currentI;

    private Thread marqueeWebServiceThread;
    /**
     * Receives 1 or 2 from the worker thread, so the views are built on the thread that
     * constructed this layer rather than on the worker.
     */
    public Handler mHandler;

    public MarqueeLayer(Context context){
        super(context);

        // Slide-in listener: when a message starts entering, it points the container's tag and
        // click handler at that message's link; when the entry ends, it schedules the matching
        // slide-out.
        inListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The container takes the same link tag as the TextView, so a tap anywhere in the
                // text area during this cycle opens the current message's link.
                relativeLayout.setTag(textList.get(currentI).getTag());
                relativeLayout.setOnClickListener(linkURL);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation animation2;
                if ( orientation == Orientation.horizontal ) {
                    // Moves left by the full text-area width. Example: width 1024 and ratio 1.0
                    // give edges of 14 and inner widths 27 and 14, so the text travels 1024 - (28
                    // + 27 + 14) = 955 pixels and ends just past the area's left edge.
                    animation2 = new TranslateAnimation(
                            0,             // 開始的X軸位置
                            -( width - ((int) ( layerSideWidth * ratio * 2 + innerSideWidthL + innerSideWidthR)) ), // 結束後X軸的位置
                            0,             // 開始Y軸位置
                            0              // 結束Y軸位置
                    );
                }else{
                    // In vertical mode the message moves up by height / 3, the height of the text
                    // area.
                    animation2 = new TranslateAnimation(
                            0,             // 開始的X軸位置
                            0, // 結束後X軸的位置
                            0,             // 開始Y軸位置
                            -( height / 3 )              // 結束Y軸位置
                    );
                }
                animation2.setFillAfter(true);   // 動畫結束後，停在最後一幀的位置
                // The slide-out waits delayTime, so each message rests fully in view for 3 seconds
                // after its 8-second slide-in.
                animation2.setStartOffset(delayTime);  // 動畫播放之前的延遲時間
                animation2.setDuration(durationMillis);    // 動畫播放時間
                // outListener runs when this slide-out ends and brings in the next message,
                // closing the loop.
                animation2.setAnimationListener(outListener);
                textList.get(currentI).setAnimation(animation2);
                animation2.start();
            }
        };

        // Slide-out listener: swaps the next message into the container and starts its slide-in,
        // handing control back to inListener.
        outListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Wraps to the first message after the last, so the list repeats; with a single
                // entry the same view is re-added each time.
                currentI++;
                if ( currentI == textList.size() ) {
                    currentI = 0;
                }

                // Only one message view lives in the container at a time; the old one is removed
                // before the next is added.
                relativeLayout.removeAllViews();
                relativeLayout.addView(textList.get(currentI));
                Animation animation2;
                if ( orientation == Orientation.horizontal ) {
                    // Starts one text-area width to the right (955 pixels in the 1024-wide
                    // example) and slides to rest at the left of the area.
                    animation2 = new TranslateAnimation(
                            width - ((int) ( layerSideWidth * ratio * 2 + innerSideWidthL + innerSideWidthR)),             // 開始的X軸位置
                            0, // 結束後X軸的位置
                            0,             // 開始Y軸位置
                            0              // 結束Y軸位置
                    );
                }else{
                    // In vertical mode the next message rises into place from one row below.
                    animation2 = new TranslateAnimation(
                            0,             // 開始的X軸位置
                            0, // 結束後X軸的位置
                            height / 3,             // 開始Y軸位置
                            0              // 結束Y軸位置
                    );
                }
                animation2.setFillAfter(true);   // 動畫結束後，停在最後一幀的位置
                animation2.setDuration(durationMillis);    // 動畫播放時間
                textList.get(currentI).setAnimation(animation2);
                animation2.start();
                // The listener can be attached after start() because start() only marks the
                // animation to begin on the view's next draw, so onAnimationStart still fires.
                animation2.setAnimationListener(inListener);
            }
        };

        // Worker that fetches the marquee XML, parses it, then posts which view builder to run;
        // initial starts it once, as its last step.
        marqueeWebServiceThread = new Thread(){
            @Override
            public void run() {

                WebService webService = new WebService(Config.marqueeURL,
                        Config.marqueeMethod);
                // Blocks on the network call; the reply text is kept in returnXML and logged.
                returnXML = webService.getWebServiceReportString("Body", "1");

                Log.d(DEV, "returnXML = " + returnXML);

                // A reply of "false" or one starting with "Error!!" counts as a failed call; any
                // marquee.xml saved by an earlier successful call is parsed instead, and a message
                // is still posted so the views are built from whatever list that yields.
                if ( returnXML.equals("false") || returnXML.startsWith("Error!!") ) {
                    parseReceivedXML( null , true );
                    // what 2 selects setTextAnimation for animation mode; what 1 selects
                    // addViewToScroll for the other mode.
                    Message m = new Message();
                    if ( moveType == MoveType.animation ){
                        m.what = 2;
                    }else{
                        m.what = 1;
                    }
                    mHandler.sendMessage(m);
                    return ;
                }

                // A good reply is first saved over marquee.xml and then parsed from that file, so
                // a later failed call can fall back to it.
                parseReceivedXML( returnXML , false );

                Message m = new Message();
                if ( moveType == MoveType.animation ){
                    m.what = 2;
                }else{
                    m.what = 1;
                }
                mHandler.sendMessage(m);
            }
        };

        // Bound to the looper of the thread that built this layer; any what other than 1 or 2 is
        // ignored.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case 1: {
                        addViewToScroll();
                        break;
                    }

                    case 2: {
                        setTextAnimation();
                        break;
                    }
                }
            }
        };

        // Shared click handler: the clicked view's tag must hold a URI string, which is opened
        // with an ACTION_VIEW intent through the context given to the constructor.
        linkURL = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d( DEV , "Marquee linkURL: " + v.getTag().toString());

                Uri uri = Uri.parse(v.getTag().toString());
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                MarqueeLayer.this.context.startActivity(it);
            }
        };

        this.context = context;

        // Defaults read by initial; change these public fields before calling initial, because the
        // text container is chosen only there.
        orientation = Orientation.horizontal;

        // Evaluates to MoveType.animation; the enum constant is reached through the field name.
        this.moveType = moveType.animation;
    }

    /**
     * Sets the strip's size and scale, loads the default frame images, builds the text container
     * for the current moveType and orientation, and starts the fetch. A Java thread can be started
     * only once, so call this once and use reInitial for later size changes.
     */
    public void initial(int width , int height , double ratio){

        // scale is the inner width (width minus both edges) over 996.0; for width 1024 and ratio
        // 1.0 that is 996 / 996 = 1.0, leaving inner widths of 27 and 14.
        scale = (width-(layerSideWidth*ratio*2))/996.0;
        // Scaled in place from the field values, which is why reInitial starts again from the
        // literals 27 and 14.
        innerSideWidthL = (int) (innerSideWidthL*scale) ;
        innerSideWidthR = (int) (innerSideWidthR*scale) ;

        this.ratio = ratio;
        this.width = width;
        this.height = height;

        // reInitial, reSize and setPosition later edit this same LayoutParams object.
        layoutParams = new RelativeLayout.LayoutParams( width , height );
        this.setLayoutParams(layoutParams);

        // Default frame: edge images on the outside and three marquee images between them, tiled
        // left to right across the full height.
        LayerLeft = new BitmapDrawable(LoadAssetsImage.loadBitmap("myebag_01.png"));
        LayerLeft.setBounds( 0 , 0 , (int)(layerSideWidth*ratio) , height );

        LayerCenterLeft = new BitmapDrawable(LoadAssetsImage.loadBitmap("marquee_01.png"));
        LayerCenterLeft.setBounds((int)( layerSideWidth * ratio ) , 0 , (int)( layerSideWidth * ratio ) + innerSideWidthL , height);

        LayerCenterCenter = new BitmapDrawable(LoadAssetsImage.loadBitmap("marquee_02.png"));
        LayerCenterCenter.setBounds((int)( layerSideWidth*ratio ) + innerSideWidthL , 0 , width - ( (int)( layerSideWidth*ratio + innerSideWidthR)) , height);

        LayerCenterRight = new BitmapDrawable(LoadAssetsImage.loadBitmap("marquee_03.png"));
        LayerCenterRight.setBounds( width - (int)(layerSideWidth*ratio) - innerSideWidthR , 0 , width-(int)(layerSideWidth*ratio) , height );

        LayerRight = new BitmapDrawable(LoadAssetsImage.loadBitmap("myebag_03.png"));
        LayerRight.setBounds( width-(int)(layerSideWidth*ratio) , 0 , width , height );

        // Text area is the middle third of the strip, between the inner pieces. For width 1024,
        // height 120 and ratio 1.0 it is 955 by 40 pixels, placed 41 from the left and 40 from the
        // top.
        textLayoutParams = new RelativeLayout.LayoutParams( width - (int)(layerSideWidth * ratio) * 2 - innerSideWidthL - innerSideWidthR , height / 3 );
        textLayoutParams.leftMargin = (int)(layerSideWidth * ratio) + innerSideWidthL;
        textLayoutParams.topMargin = height / 3;

        // Animation mode uses a plain container holding one message at a time; the other mode puts
        // a LinearLayout with every message inside a horizontal or vertical scroll view.
        if ( moveType == MoveType.animation ){

            relativeLayout = new RelativeLayout(context);
            relativeLayout.setLayoutParams(textLayoutParams);

            textParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT , height/3 );
            this.addView(relativeLayout);

        }else{

            linearLayout = new LinearLayout(context);
            if ( orientation == MarqueeLayer.Orientation.horizontal ) {

                horizontalTextScrollView = new HorizontalScrollView(context);
                horizontalTextScrollView.setLayoutParams(textLayoutParams);
                this.addView(horizontalTextScrollView);

                Log.d(DEV, "LinearLayout.HORIZONTAL");
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                horizontalTextScrollView.addView(linearLayout);
                // Scroll bars are turned off; the content is moved by doScrow.
                horizontalTextScrollView.setHorizontalScrollBarEnabled(false);
                horizontalTextScrollView.setVerticalScrollBarEnabled(false);

            } else {

                textScrollView = new ScrollView(context);
                textScrollView.setLayoutParams(textLayoutParams);
                this.addView(textScrollView);

                Log.d(DEV, "LinearLayout.VERTICAL");
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                textScrollView.addView(linearLayout);
                textScrollView.setHorizontalScrollBarEnabled(false);
                textScrollView.setVerticalScrollBarEnabled(false);

            }
        }

        // Started last, so the text container already exists when the worker posts its result.
        marqueeWebServiceThread.start();
    }

    /**
     * Applies a new size and ratio after initial: recomputes the scaled inner widths and frame
     * bounds and edits the existing LayoutParams objects in place. It needs initial to have run,
     * since it reuses layoutParams and textLayoutParams, and it reloads the default frame images,
     * replacing any style picked through changeBackgroundType.
     */
    public void reInitial( int width , int height , double ratio){

        scale = (width-(layerSideWidth*ratio*2))/996.0;
        // Starts from the base widths instead of the fields, which initial already scaled, so
        // repeated calls do not compound the scale.
        innerSideWidthL = (int) (27*scale) ;
        innerSideWidthR = (int) (14*scale) ;

        this.ratio = ratio;
        this.width = width;
        this.height = height;

        // Edits the params already attached to this view instead of setting new ones.
        layoutParams.width = width;
        layoutParams.height = height;

        LayerLeft = new BitmapDrawable(LoadAssetsImage.loadBitmap("myebag_01.png"));
        LayerLeft.setBounds( 0 , 0 , (int)(layerSideWidth*ratio) , height );

        LayerCenterLeft = new BitmapDrawable(LoadAssetsImage.loadBitmap("marquee_01.png"));
        LayerCenterLeft.setBounds((int)( layerSideWidth * ratio ) , 0 , (int)( layerSideWidth * ratio ) + innerSideWidthL , height);

        LayerCenterCenter = new BitmapDrawable(LoadAssetsImage.loadBitmap("marquee_02.png"));
        LayerCenterCenter.setBounds((int)( layerSideWidth*ratio ) + innerSideWidthL , 0 , width - ( (int)( layerSideWidth*ratio + innerSideWidthR)) , height);

        LayerCenterRight = new BitmapDrawable(LoadAssetsImage.loadBitmap("marquee_03.png"));
        LayerCenterRight.setBounds( width - (int)(layerSideWidth*ratio) - innerSideWidthR , 0 , width-(int)(layerSideWidth*ratio) , height );

        LayerRight = new BitmapDrawable(LoadAssetsImage.loadBitmap("myebag_03.png"));
        LayerRight.setBounds( width-(int)(layerSideWidth*ratio) , 0 , width , height );

            // Same text-area formula as initial, written into the params the text container
            // already holds.
            textLayoutParams.width = width - (int)(layerSideWidth * ratio) * 2 - innerSideWidthL - innerSideWidthR;
            textLayoutParams.height = height / 3;
            textLayoutParams.leftMargin = (int)(layerSideWidth * ratio) + innerSideWidthL;
            textLayoutParams.topMargin = height / 3;

            if ( moveType == MoveType.animation ){
                textParams.height = height/3;
            }else{

                    if ( linearLayout == null ) linearLayout = new LinearLayout(context);
                    if ( orientation == Orientation.horizontal ) {
                    }
            }
    }

    /**
     * Swaps the frame images for one of five background styles chosen by
     * SettingView.setupData.bookCaseBackgroundStyle, keeping the current bounds; any other value
     * leaves the frame as it is.
     */
    public void changeBackgroundType()
    {
        try {
            // Each case loads five JPEG assets, numbered _02 to _06, into the same five pieces and
            // bounds as initial.
            switch (SettingView.setupData.bookCaseBackgroundStyle) {
                case 1:
                    LayerLeft = new BitmapDrawable(decodeAsset("bookcasebg/bookcasebg_type1_02.jpg"));
                    LayerLeft.setBounds(0, 0, (int) (layerSideWidth * ratio), height);

                    LayerCenterLeft = new BitmapDrawable(decodeAsset("bookcasebg/bookcasebg_type1_03.jpg"));
                    LayerCenterLeft.setBounds((int) (layerSideWidth * ratio), 0, (int) (layerSideWidth * ratio) + innerSideWidthL, height);

                    LayerCenterCenter = new BitmapDrawable(decodeAsset("bookcasebg/bookcasebg_type1_04.jpg"));
                    LayerCenterCenter.setBounds((int) (layerSideWidth * ratio) + innerSideWidthL, 0, width - ((int) (layerSideWidth * ratio + innerSideWidthR)), height);

                    LayerCenterRight = new BitmapDrawable(decodeAsset("bookcasebg/bookcasebg_type1_05.jpg"));
                    LayerCenterRight.setBounds(width - (int) (layerSideWidth * ratio) - innerSideWidthR, 0, width - (int) (layerSideWidth * ratio), height);

                    LayerRight = new BitmapDrawable(decodeAsset("bookcasebg/bookcasebg_type1_06.jpg"));
                    LayerRight.setBounds(width - (int) (layerSideWidth * ratio), 0, width, height);
                    break;

                case 2:
                    LayerLeft = new BitmapDrawable(decodeAsset("bookcasebg/bookcasebg_type2_02.jpg"));
                    LayerLeft.setBounds(0, 0, (int) (layerSideWidth * ratio), height);

                    LayerCenterLeft = new BitmapDrawable(decodeAsset("bookcasebg/bookcasebg_type2_03.jpg"));
                    LayerCenterLeft.setBounds((int) (layerSideWidth * ratio), 0, (int) (layerSideWidth * ratio) + innerSideWidthL, height);

                    LayerCenterCenter = new BitmapDrawable(decodeAsset("bookcasebg/bookcasebg_type2_04.jpg"));
                    LayerCenterCenter.setBounds((int) (layerSideWidth * ratio) + innerSideWidthL, 0, width - ((int) (layerSideWidth * ratio + innerSideWidthR)), height);

                    LayerCenterRight = new BitmapDrawable(decodeAsset("bookcasebg/bookcasebg_type2_05.jpg"));
                    LayerCenterRight.setBounds(width - (int) (layerSideWidth * ratio) - innerSideWidthR, 0, width - (int) (layerSideWidth * ratio), height);

                    LayerRight = new BitmapDrawable(decodeAsset("bookcasebg/bookcasebg_type2_06.jpg"));
                    LayerRight.setBounds(width - (int) (layerSideWidth * ratio), 0, width, height);
                    break;

                case 3:
                    LayerLeft = new BitmapDrawable(decodeAsset("bookcasebg/bookcasebg_type3_02.jpg"));
                    LayerLeft.setBounds(0, 0, (int) (layerSideWidth * ratio), height);

                    LayerCenterLeft = new BitmapDrawable(decodeAsset("bookcasebg/bookcasebg_type3_03.jpg"));
                    LayerCenterLeft.setBounds((int) (layerSideWidth * ratio), 0, (int) (layerSideWidth * ratio) + innerSideWidthL, height);

                    LayerCenterCenter = new BitmapDrawable(decodeAsset("bookcasebg/bookcasebg_type3_04.jpg"));
                    LayerCenterCenter.setBounds((int) (layerSideWidth * ratio) + innerSideWidthL, 0, width - ((int) (layerSideWidth * ratio + innerSideWidthR)), height);

                    LayerCenterRight = new BitmapDrawable(decodeAsset("bookcasebg/bookcasebg_type3_05.jpg"));
                    LayerCenterRight.setBounds(width - (int) (layerSideWidth * ratio) - innerSideWidthR, 0, width - (int) (layerSideWidth * ratio), height);

                    LayerRight = new BitmapDrawable(decodeAsset("bookcasebg/bookcasebg_type3_06.jpg"));
                    LayerRight.setBounds(width - (int) (layerSideWidth * ratio), 0, width, height);
                    break;

                case 4:
                    LayerLeft = new BitmapDrawable(decodeAsset("bookcasebg/bookcasebg_type4_02.jpg"));
                    LayerLeft.setBounds(0, 0, (int) (layerSideWidth * ratio), height);

                    LayerCenterLeft = new BitmapDrawable(decodeAsset("bookcasebg/bookcasebg_type4_03.jpg"));
                    LayerCenterLeft.setBounds((int) (layerSideWidth * ratio), 0, (int) (layerSideWidth * ratio) + innerSideWidthL, height);

                    LayerCenterCenter = new BitmapDrawable(decodeAsset("bookcasebg/bookcasebg_type4_04.jpg"));
                    LayerCenterCenter.setBounds((int) (layerSideWidth * ratio) + innerSideWidthL, 0, width - ((int) (layerSideWidth * ratio + innerSideWidthR)), height);

                    LayerCenterRight = new BitmapDrawable(decodeAsset("bookcasebg/bookcasebg_type4_05.jpg"));
                    LayerCenterRight.setBounds(width - (int) (layerSideWidth * ratio) - innerSideWidthR, 0, width - (int) (layerSideWidth * ratio), height);

                    LayerRight = new BitmapDrawable(decodeAsset("bookcasebg/bookcasebg_type4_06.jpg"));
                    LayerRight.setBounds(width - (int) (layerSideWidth * ratio), 0, width, height);
                    break;

                case 5:
                    LayerLeft = new BitmapDrawable(decodeAsset("bookcasebg/bookcasebg_type5_02.jpg"));
                    LayerLeft.setBounds(0, 0, (int) (layerSideWidth * ratio), height);

                    LayerCenterLeft = new BitmapDrawable(decodeAsset("bookcasebg/bookcasebg_type5_03.jpg"));
                    LayerCenterLeft.setBounds((int) (layerSideWidth * ratio), 0, (int) (layerSideWidth * ratio) + innerSideWidthL, height);

                    LayerCenterCenter = new BitmapDrawable(decodeAsset("bookcasebg/bookcasebg_type5_04.jpg"));
                    LayerCenterCenter.setBounds((int) (layerSideWidth * ratio) + innerSideWidthL, 0, width - ((int) (layerSideWidth * ratio + innerSideWidthR)), height);

                    LayerCenterRight = new BitmapDrawable(decodeAsset("bookcasebg/bookcasebg_type5_05.jpg"));
                    LayerCenterRight.setBounds(width - (int) (layerSideWidth * ratio) - innerSideWidthR, 0, width - (int) (layerSideWidth * ratio), height);

                    LayerRight = new BitmapDrawable(decodeAsset("bookcasebg/bookcasebg_type5_06.jpg"));
                    LayerRight.setBounds(width - (int) (layerSideWidth * ratio), 0, width, height);
                    break;
            }

            requestLayout();
        }catch(IOException ex){
            // A failed asset open is only printed; pieces replaced before the failure keep their
            // new images and the rest keep the old ones.
            ex.printStackTrace();
        }

    }

    /**
     * Opens an asset by path and hands the stream to LoadAssetsImage.decodeAndClose with a null
     * second argument; an IOException from opening reaches the caller.
     */
    private Bitmap decodeAsset(String path) throws IOException {
        return LoadAssetsImage.decodeAndClose(context.getAssets().open(path), null);
    }

    /**
     * Direction the messages move: sideways for horizontal, upward for vertical.
     */
    public enum Orientation{
        vertical,
        horizontal
    }

    /**
     * Receives TimerLoop ticks and runs one doScrow step per tick on the thread that built this
     * layer.
     */
    private Handler message = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            doScrow();
        }
    };

    public enum MoveType{
        Translation ,   // 持續捲動所有跑馬燈訊息
        animation       // 以動畫逐則輪播跑馬燈訊息
    }

    /**
     * Builds one single-line TextView per entry and starts the first slide-in; inListener and
     * outListener keep the cycle going. mHandler runs it once the list is parsed.
     */
    private void setTextAnimation(){

        textList = new ArrayList<TextView>();

        if ( marqueeList != null  ) {

            for (int i = 0; i < marqueeList.size(); i++) {

                marquee = (HashMap<String, Object>) marqueeList.get(i);

                TextView messageText = new TextView(context);

                messageText.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height / 3));
                // Long messages are cut to one line ending in an ellipsis rather than wrapping
                // inside the one-row text area.
                messageText.setSingleLine(true);
                messageText.setEllipsize(TextUtils.TruncateAt.END);
                messageText.setGravity(Gravity.CENTER_VERTICAL);
                messageText.setText(marquee.get("Message").toString());
                messageText.setTextColor(Color.WHITE);
                // The tag carries the entry's link for linkURL, which reads it back as a URI.
                messageText.setTag(marquee.get("Link").toString());
                messageText.setOnClickListener(linkURL);
                // Phones get text size 15 and other platforms 25.
                if ( Config.platForm == GlobalSetting.PlatForm.Phone  ) {
                    messageText.setTextSize(15);
                }else{
                    messageText.setTextSize(25);
                }
                textList.add(messageText);
            }
        }

        // 沒有跑馬燈資料時不播放動畫
        if ( textList.isEmpty() ) {
            return;
        }

        // The cycle always begins with the first entry.
        currentI = 0;

        Animation animation2;
        if ( orientation == Orientation.horizontal ) {

            // The first message starts one text-area width to the right, as in outListener, and
            // slides into place.
            animation2 = new TranslateAnimation(
                    width - ((int) (layerSideWidth * ratio * 2 + innerSideWidthL + innerSideWidthR))  , // 開始的X軸位置
                    0, // 結束後X軸的位置
                    0,        // 開始Y軸位置
                    0        // 結束Y軸位置
            );
        }else{
            animation2 = new TranslateAnimation(
                    0,             // 開始的X軸位置
                    0, // 結束後X軸的位置
                    height / 3,             // 開始Y軸位置
                    0              // 結束Y軸位置
            );
        }
        animation2.setFillAfter(true);   // 動畫結束後，停在最後一幀的位置
        animation2.setDuration(durationMillis);    // 動畫播放時間
        textList.get(currentI).setAnimation(animation2);
        animation2.start();
        // Attached after start() for the same reason as in outListener.
        animation2.setAnimationListener(inListener);
        relativeLayout.addView( textList.get(currentI) );
    }

    /**
     * Makes marquee.xml on external storage the one source for parsing: a fresh reply is written
     * over it first, otherwise the file from an earlier call is read. marqueeList is then set to
     * whatever the parser reports, even after a caught parse error.
     */
    private void parseReceivedXML( String XML , boolean useLocalXML ){

        String XMLpath = Config.SDCardRoot+"/"+ Config.ModifyRootDirectoryPath+"/marquee.xml";

        if (!useLocalXML) {
            //將網路讀取的xml轉換成byte
            /* 儲存在外部*/
            byte[] buf = XML.getBytes();
            try {
                // String.getBytes uses the platform default charset. A failed write is only
                // printed, and the parse below still reads whatever file is on disk.
                FileOutputStream fos = new FileOutputStream(XMLpath);
                try {
                    fos.write(buf);
                } finally {
                    // Closed in finally so the stream is released even when the write throws.
                    fos.close();
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // MarqueeXMLParser is the SAX handler that collects the entries; a new one is made for
        // each call.
        SAXParserFactory saxFactory = SAXParserFactory.newInstance();
        MarqueeXMLParser marqueeXMLParser = new MarqueeXMLParser(context);

        try {
            SAXParser saxParser = saxFactory.newSAXParser();
            // Parse errors are logged and swallowed.
            saxParser.parse(new File(XMLpath), marqueeXMLParser);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            Log.e(DEV, "ParserConfigurationException  " + e.toString());
        } catch (SAXException e) {
            e.printStackTrace();
            Log.e(DEV, "SAXException  " + e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(DEV, "IOException  " + e.toString());
        }

        marqueeList = marqueeXMLParser.getMarqueeList();

        Log.d(DEV, "marqueeList=" + marqueeList); // null when the service failed and no earlier marquee.xml parses

    }

    /**
     * Fills the scroll content with a blank spacer one text-area wide, every message with a
     * 200-pixel gap between neighbours, then another such spacer, and starts the TimerLoop thread.
     * mHandler runs it in the non-animation mode.
     */
    private void addViewToScroll() {

        RelativeLayout leadingSpace = new RelativeLayout(context);
        // The leading spacer fills the visible area, so at offset 0 nothing shows and the first
        // message enters from the right edge in horizontal mode.
        leadingSpace.setLayoutParams(new RelativeLayout.LayoutParams(width - ((int) (layerSideWidth * ratio * 2 + innerSideWidthL + innerSideWidthR)), RelativeLayout.LayoutParams.MATCH_PARENT));
        linearLayout.addView(leadingSpace);

        // A null list gives just the two spacers.
        for (int i = 0; marqueeList != null && i < marqueeList.size(); i++) {


            marquee = (HashMap<String, Object>) marqueeList.get(i);

            TextView messageText = new TextView(context);
            messageText.setText(marquee.get("Message").toString());
            messageText.setTextColor(Color.WHITE);
            messageText.setTag(marquee.get("Link").toString());
            messageText.setOnClickListener(linkURL);

            if ( Config.platForm == GlobalSetting.PlatForm.Phone  ) {
                messageText.setTextSize(25);
            }else{
                messageText.setTextSize(25);
            }
            /*動態新增Blurb*/

            linearLayout.addView(messageText);

            // The gap goes only between messages, never after the last, so the trailing spacer
            // directly follows the last message.
            RelativeLayout messageGap = new RelativeLayout(context);
            messageGap.setLayoutParams(new RelativeLayout.LayoutParams(200, RelativeLayout.LayoutParams.MATCH_PARENT));
            if (i + 1 != marqueeList.size()) {
                linearLayout.addView(messageGap);
            }

        }

        // The trailing spacer lets the last message scroll fully out before doScrow wraps back to
        // offset 0.
        RelativeLayout trailingSpace = new RelativeLayout(context);
        trailingSpace.setLayoutParams(new RelativeLayout.LayoutParams(width - ((int) (layerSideWidth * ratio * 2 + innerSideWidthL + innerSideWidthR)), RelativeLayout.LayoutParams.MATCH_PARENT));
        linearLayout.addView(trailingSpace);

        linearLayout.requestLayout();
        // Started only after the content exists; onAttachedToWindow and onDetachedFromWindow later
        // restart or stop this thread.
        timerThread = new Thread(new TimerLoop());
        timerThread.start();
    }

    /**
     * Tick source for continuous scrolling: sends message 0 to the message handler every 20 ms,
     * about 50 one-pixel steps a second, until interrupted.
     */
    public class TimerLoop implements Runnable {

        public TimerLoop() {

        }

        @Override
        public void run() {

            while (true) {
                try {
                    Thread.sleep(20);
                    // Only posts; the scrolling itself happens in doScrow on the handler's thread.
                    message.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    // An interrupt during sleep ends the thread; one that arrives while posting
                    // makes the next sleep throw at once.
                    return;
                }
            }
        }
    }

    /**
     * Moves the scroll view one pixel per tick and jumps back to the start once the end is
     * reached, using ori to spot a step that did not move.
     */
    public void doScrow(){
        if ( orientation == Orientation.horizontal ){
            int now = horizontalTextScrollView.getScrollX();
            // The offset matches the one recorded by the last step, so that step made no progress:
            // the current offset is applied again and ori becomes -1, letting the next tick step
            // normally.
            if ( ori == now ){
                horizontalTextScrollView.scrollTo(now,0);
                ori = -1;
            }else {
                // End test: the content is two text-area-wide spacers plus the messages, so the
                // last useful offset is content width minus one area width. Example: a 955-pixel
                // area and 600 pixels of messages and gaps give content 2510 and a reset to 0 at
                // offset 1555.
                if ( now >= linearLayout.getWidth() - ( width - (int) ( layerSideWidth * ratio * 2 + innerSideWidthL + innerSideWidthR ) ) ) {
                    horizontalTextScrollView.scrollTo(0, 0);
                }else {
                    horizontalTextScrollView.smoothScrollBy(1, 0);
                    ori = now;
                }
            }
        }else{
            // Vertical mode follows the same pattern on the Y axis, measured against the scroll
            // view's own height.
            int now = textScrollView.getScrollY();
            if ( ori == now ){
                textScrollView.scrollTo(0,now);
                ori = -1;
            }else {
                if ( now >= linearLayout.getHeight() - textScrollView.getHeight() ) {
                    textScrollView.scrollTo(0, 0);
                }else {
                    textScrollView.smoothScrollBy(0, 1);
                    ori = now;
                }
            }
        }
    }



    /**
     * Replaces any earlier ticker with a fresh thread when the view is attached again; before
     * addViewToScroll has run, and in animation mode, timerThread is null and nothing starts.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if ( timerThread != null ) {
            timerThread.interrupt();
            timerThread = new Thread(new TimerLoop());
            timerThread.start();
        }
    }

    /**
     * Stops the ticker and drops queued ticks so doScrow does not run after the view is detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        if ( timerThread != null ) {
            timerThread.interrupt();
        }
        message.removeMessages(0);
        super.onDetachedFromWindow();
    }

    /**
     * Changes only the strip's layout size and the frame bounds; ratio, the inner widths, the
     * width and height fields and the text area keep their earlier values, so animation distances
     * and doScrow still use the old width.
     */
    public void reSize(int width , int height){
        layoutParams.width = width;
        layoutParams.height = height;
        this.setLayoutParams(layoutParams);
        LayerLeft.setBounds( 0 , 0 , (int)(layerSideWidth*ratio) , height );
        LayerCenterLeft.setBounds( (int)( layerSideWidth * ratio) , 0 , (int)( layerSideWidth * ratio ) + innerSideWidthL , height);
        LayerCenterCenter.setBounds( (int)( layerSideWidth*ratio ) + innerSideWidthL , 0 , width - ((int)(layerSideWidth*ratio + innerSideWidthR)) , height);
        LayerCenterRight.setBounds( width - (int)(layerSideWidth*ratio) - innerSideWidthR , 0 , width-(int)(layerSideWidth*ratio) , height );
        LayerRight.setBounds( width-(int)(layerSideWidth*ratio) , 0 , width , height );
    }

    /**
     * Places the strip through its left and top margins in the parent and asks for a new layout.
     */
    public void setPosition(int x , int y){
        layoutParams.topMargin = y;
        layoutParams.leftMargin = x;
        requestLayout();
    }

    /**
     * Returns the top margin last set through setPosition, or 0 before any such call.
     */
    public int gettopMargin(){
        return layoutParams.topMargin;
    }

    /**
     * Paints the five frame pieces before the children, so the message text appears over the
     * frame.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        // Center piece first, then the inner and outer side pieces, which are painted over it
        // wherever their bounds meet.
        LayerCenterCenter.draw(canvas);
        LayerCenterLeft.draw(canvas);
        LayerCenterRight.draw(canvas);
        LayerLeft.draw(canvas);
        LayerRight.draw(canvas);
        super.dispatchDraw(canvas);
    }
}
