package jalsanor.hamastars.ebook.MotherBoard.Section;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import jalsanor.hamastars.ebook.InteractionObject.ConnectorObject;
import jalsanor.hamastars.ebook.InteractionObject.EssayQuestionObjectFormatter;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveInputRectangleObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.InteractionObject.JumpRectangleObject;
import jalsanor.hamastars.ebook.InteractionObject.LimitedRangeObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Record.RecordData;
import jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject.PictureObject;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * Page section that creates the interaction objects of a page, checks picture identifiers
 * and shows the page watermarks.
 **/
public class ImageSection extends Section {
    String DEV = "ImageSection";

    /**
     * This holds the page size that is passed to every interaction object and used for the
     * watermark scale factors.
     */
    public RelativeLayout.LayoutParams layoutParams;

    /**
     * This flag is set when a limited-range object is created. It is never cleared in this class.
     */
    public boolean hasLimitedObject = false;

    public int page;

    private List<InteractionObject> interactionObjectList;
    /**
     * This array holds one attribute dictionary per interaction object of the page. Null means the
     * page creates no objects.
     */
    private List<HashMap<String, Object>> interactionObjectDictionaryArray;

    public HashMap<String, RecordData> recordDictionary;

    public LinearImageSection linearLayout;

    /**
     * This list holds touch rectangles that must be raised above other views once all objects of
     * the page are added.
     */
    private ArrayList<InteractiveTouchRectangleObject> tempInteractiveTouchRectangleObjectList;

    /**
     * The context is used to construct every interaction object and watermark view.
     */
    private Context context;

    /**
     * This method creates all of the interaction objects for a page.
     *
     * @param procdureSliceType formatter type of the procedure slice
     * @param sliceIndex index of the slice
     * @return list of interaction objects
     **/
    public List<InteractionObject> loadInteractionObject(String procdureSliceType, int sliceIndex) {
        this.procdureSliceType = procdureSliceType;
        this.sliceIndex = sliceIndex;

        // A new list is made on every call, so objects from a previous call are not included in
        // the result.
        interactionObjectList = new ArrayList<>();

        // Objects are created only when the SAX parser is configured and the dictionary array is
        // set. Otherwise an empty list is returned.
        if (Config.useSAXPaser && interactionObjectDictionaryArray != null) {
            for (int i = 0; i < interactionObjectDictionaryArray.size(); i++) {

                // Every dictionary must have a FormatterType entry, or toString throws
                // NullPointerException. Entries with an unknown type are skipped without error.
                String type = interactionObjectDictionaryArray.get(i).get("FormatterType").toString();

                if (type.equals("Hamastar.AddIns.Whiteboard.JumpRectangleObjectFormatter")) {
                    JumpRectangleObject jumpRectangleObject = new JumpRectangleObject(context);
                    jumpRectangleObject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));

                    jumpRectangleObject.FormatterType = type;

                    // Every object is sized from this section's layoutParams, so layoutParams must
                    // be assigned before this method runs.
                    jumpRectangleObject.initial(layoutParams.width, layoutParams.height);

                    addViewByLayer(jumpRectangleObject, interactionObjectDictionaryArray.get(i));
                    interactionObjectList.add(jumpRectangleObject);
                } else if (type.equals("Hamastar.AddIns.Whiteboard.ConnectorObjectFormatter")) {
                    ConnectorObject connectorobject = new ConnectorObject(context);
                    connectorobject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
                    connectorobject.FormatterType = type;
                    connectorobject.intital(layoutParams.width, layoutParams.height);
                    addViewByLayer(connectorobject, interactionObjectDictionaryArray.get(i));
                    interactionObjectList.add(connectorobject);
                } else if (type.equals("Hamastar.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter")) {
                    // Inside an interactive procedure slice, the input variant is built and
                    // receives sliceIndex. Elsewhere a touch rectangle is built and receives page
                    // instead.
                    if (procdureSliceType.equals("Hamastar.Project.InteractiveProcedureSliceFormatter")) {
                        InteractiveInputRectangleObject interactiveTouchRectangleObject = new InteractiveInputRectangleObject(context);
                        interactiveTouchRectangleObject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
                        interactiveTouchRectangleObject.setRecordDictionary(recordDictionary);
                        interactiveTouchRectangleObject.FormatterType = type;
                        interactiveTouchRectangleObject.procdureSliceType = procdureSliceType;
                        interactiveTouchRectangleObject.sliceIndex = sliceIndex;
                        interactiveTouchRectangleObject.initial(layoutParams.width, layoutParams.height);

                        addViewByLayer(interactiveTouchRectangleObject, interactionObjectDictionaryArray.get(i));
                        interactionObjectList.add(interactiveTouchRectangleObject);

                    } else {
                        InteractiveTouchRectangleObject interactiveTouchRectangleObject = new InteractiveTouchRectangleObject(context);
                        interactiveTouchRectangleObject.page = page;
                        interactiveTouchRectangleObject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
                        interactiveTouchRectangleObject.FormatterType = type;
                        interactiveTouchRectangleObject.procdureSliceType = procdureSliceType;
                        interactiveTouchRectangleObject.setRecordDictionary(recordDictionary);
                        interactiveTouchRectangleObject.initial(layoutParams.width, layoutParams.height);

                        // In scroll-view mode the rectangle goes into linearLayout instead of this
                        // section and is not tracked. It is therefore not raised by the loop after
                        // the main loop.
                        if (Config.imageViewPlusScrollView) {
                            Log.d(DEV, "add InteractiveTouchRectangleObject");
                            linearLayout.addView(interactiveTouchRectangleObject, true);
                        } else {

                            addViewByLayer(interactiveTouchRectangleObject, interactionObjectDictionaryArray.get(i));
                        }
                        interactionObjectList.add(interactiveTouchRectangleObject);

                        if (!Config.imageViewPlusScrollView) {
                            addToInteractiveTouchRectangleObjectList(interactiveTouchRectangleObject);
                        }
                    }
                } else if (type.equals("Hamastar.AddIns.Whiteboard.EssayQuestionObjectFormatter")) {
                    if (procdureSliceType.equals("Hamastar.Project.InteractiveProcedureSliceFormatter")) {
                        EssayQuestionObjectFormatter essayQuestionObject = new EssayQuestionObjectFormatter(context);
                        essayQuestionObject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
                        essayQuestionObject.setRecordDictionary(recordDictionary);
                        essayQuestionObject.FormatterType = type;
                        essayQuestionObject.procdureSliceType = procdureSliceType;
                        essayQuestionObject.sliceIndex = sliceIndex;
                        essayQuestionObject.initial(layoutParams.width, layoutParams.height);

                        addViewByLayer(essayQuestionObject, interactionObjectDictionaryArray.get(i));
                        interactionObjectList.add(essayQuestionObject);
                    } else {
                        InteractiveTouchRectangleObject interactiveTouchRectangleObject = new InteractiveTouchRectangleObject(context);
                        interactiveTouchRectangleObject.page = page;
                        interactiveTouchRectangleObject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
                        interactiveTouchRectangleObject.FormatterType = type;
                        interactiveTouchRectangleObject.procdureSliceType = procdureSliceType;
                        interactiveTouchRectangleObject.setRecordDictionary(recordDictionary);
                        interactiveTouchRectangleObject.initial(layoutParams.width, layoutParams.height);

                        if (Config.imageViewPlusScrollView) {
                            linearLayout.addView(interactiveTouchRectangleObject, true);
                        } else {
                            addViewByLayer(interactiveTouchRectangleObject, interactionObjectDictionaryArray.get(i));
                        }
                        interactionObjectList.add(interactiveTouchRectangleObject);
                        if (!Config.imageViewPlusScrollView) {
                            addToInteractiveTouchRectangleObjectList(interactiveTouchRectangleObject);
                        }
                    }
                } else if (type.equals("Hamastar.AddIns.Whiteboard.TouchRectangleObjectFormatter")) {
                    Log.d("kkk", "Hamastar.AddIns.Whiteboard.TouchRectangleObjectFormatter");

                    InteractiveTouchRectangleObject interactiveTouchRectangleObject = new InteractiveTouchRectangleObject(context);
                    interactiveTouchRectangleObject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
                    interactiveTouchRectangleObject.FormatterType = type;
                    interactiveTouchRectangleObject.procdureSliceType = procdureSliceType;

                    interactiveTouchRectangleObject.initial(layoutParams.width, layoutParams.height);

                    addViewByLayer(interactiveTouchRectangleObject, interactionObjectDictionaryArray.get(i));
                    interactionObjectList.add(interactiveTouchRectangleObject);
                    // Unlike the interactive variants, a plain touch rectangle is always added by
                    // layer and always tracked, whatever the scroll-view setting.
                    addToInteractiveTouchRectangleObjectList(interactiveTouchRectangleObject);

                } else if (type.equals("Hamastar.AddIns.Whiteboard.LimitedRangeObjectFormatter")) {
                    LimitedRangeObject limitedRectangleObject = new LimitedRangeObject(context);
                    limitedRectangleObject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
                    limitedRectangleObject.FormatterType = type;
                    limitedRectangleObject.page = page;
                    limitedRectangleObject.procdureSliceType = procdureSliceType;
                    limitedRectangleObject.sliceIndex = sliceIndex;
                    limitedRectangleObject.initial(layoutParams.width, layoutParams.height);

                    if (Config.imageViewPlusScrollView) {
                        Log.d(DEV, "add LimitedRangeObject");
                        linearLayout.addView(limitedRectangleObject, true);
                    } else {
                        addViewByLayer(limitedRectangleObject, interactionObjectDictionaryArray.get(i));
                    }
                    interactionObjectList.add(limitedRectangleObject);
                    // This flag is only ever set to true here. It stays true for later calls even
                    // if a later page has no limited object.
                    hasLimitedObject = true;

                }
            }

            // Raising runs only after every object has been added, so these rectangles end up
            // above all views added in this call. The last one in the list ends up on top. The
            // list is never cleared in this class, so rectangles tracked in earlier calls are
            // raised again.
            if (Config.validCorrectAndErrorRectangle && tempInteractiveTouchRectangleObjectList != null) {
                for (int i = 0; i < tempInteractiveTouchRectangleObjectList.size(); i++) {
                    tempInteractiveTouchRectangleObjectList.get(i).bringToFront();
                }
            }
        }
        return interactionObjectList;
    }

    /**
     * This method checks whether a picture object in the list has the given identifier.
     *
     * @param picID picture identifier
     * @param PictureObjectInConnector list of picture objects
     * @return true if the picture identifier matches a picture object identifier
     **/
    public boolean hasID(String picID, List<PictureObject> PictureObjectInConnector) {
        boolean hasID = false;
        // Any exception is swallowed, for example a null list or a null identifier. The method
        // then returns false, or true if a match came before the failure.
        try {
            for (int i = 0; i < PictureObjectInConnector.size(); i++) {
                if (PictureObjectInConnector.get(i).identifier.equals(picID)) {
                    hasID = true;
                    break;
                }
            }
        } catch (Exception e) {
        }

        return hasID;
    }

    /**
     * This method checks whether an interactive touch rectangle in the list has the given identifier.
     *
     * @param picID picture identifier
     * @param interactionObjectList list of interaction objects
     * @return true if the picture identifier matches an interaction object identifier
     **/
    public boolean hasPicID(String picID, List<InteractionObject> interactionObjectList) {
        boolean hasID = false;
        for (int i = 0; i < interactionObjectList.size(); i++) {
            // Only entries whose formatter type is the interactive touch rectangle are compared.
            // The cast depends on entries of that type being that class.
            if (interactionObjectList.get(i).getFormatterType().equals("Hamastar.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter")) {
                if (((InteractiveTouchRectangleObject) interactionObjectList.get(i)).identifier.equals(picID)) {
                    hasID = true;
                    break;
                }
            }
        }
        return hasID;
    }

    /**
     * The list is created lazily, so it stays null when no rectangle was ever tracked. The raising
     * loop checks for that null.
     */
    private void addToInteractiveTouchRectangleObjectList(InteractiveTouchRectangleObject interactiveTouchRectangleObject) {
        if (tempInteractiveTouchRectangleObjectList == null)
            tempInteractiveTouchRectangleObjectList = new ArrayList<>();
        tempInteractiveTouchRectangleObjectList.add(interactiveTouchRectangleObject);
    }

    private boolean beforeWaterMarkOpenDate = false;
    private ImageView TrialPicture = null;
    private ImageView CenterTrialPicture = null;
    private TextView centerTextWaterMark = null;
    private float textWaterMarkTextSize = 96;
    RelativeLayout.LayoutParams TrialParams;
    double trailScaleW;
    double trailScaleH;
    public int sliceIndex;
    public String procdureSliceType;

    public boolean gethasLimitedObject() {
        return hasLimitedObject;
    }

    /**
     * This method loads a watermark to the top right corner of the page.
     *
     **/
    public void loadPermanentWatermark() {
        TrialPicture = new ImageView(context);
        TrialParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 5-pixel margins are scaled by the DPI ratio here. The trial branch below uses an
        // unscaled 5.
        TrialParams.rightMargin = (int) (CheckDeviceLayout.scaledRatioByDpi() * 5);
        TrialParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        TrialParams.topMargin = (int) (CheckDeviceLayout.scaledRatioByDpi() * 5);

        // The asset must decode, because a null bitmap throws at getWidth.
        Bitmap bm = LoadAssetsImage.loadBitmap("watermark.png");

        TrialPicture.setImageBitmap(bm);
        // The scale is the watermark size relative to the page. For example, a 200 px wide bitmap
        // on a 1000 px wide page gives 0.2. A page width of zero gives Infinity.
        trailScaleW = (double) bm.getWidth() / (double) layoutParams.width;
        trailScaleH = (double) bm.getHeight() / (double) layoutParams.height;

        TrialPicture.setLayoutParams(TrialParams);
        TrialPicture.setVisibility(View.VISIBLE);
        TrialPicture.bringToFront();
        addView(TrialPicture);
    }

    /**
     * This method loads the trial, custom or reader watermark of the page and, if enabled,
     * the center watermark (an image or a text with account and time).
     *
     **/
    public void loadExpireDayPicture() {
        Bitmap bm;
        // For example, a DPI ratio of 2.0 and a device size of 10 give 2.0 / 10 × 10 = 2.0. The
        // custom margins of 3 then become 6 px.
        float scaledRatio = (float) ((CheckDeviceLayout.scaledRatioByDpi() / 10.0F) * CheckDeviceLayout.getDeviceSize(context));
        Log.d("CheckExpireDay", "Config.CheckExpireDay=" + GlobalSetting.CheckExpireDay + " WatermarkType=" + Main.controller.WatermarkType);
        // Type 1 always uses the bundled image. Type 2 with the Default watermark type uses an
        // image from the watermark map.
        if (GlobalSetting.CheckExpireDay == 1 || (GlobalSetting.CheckExpireDay == 2 && Main.controller.WatermarkType.equals("Default"))) {
            Log.d("CheckExpireDay", "本書為試用版" + " MODE=" + Main.controller.playMode.toString() + " page=" + page);
            // In the two double-page modes only even-numbered pages get this watermark. In
            // single-page mode every page gets it. Any other play mode gets none.
            if ((page % 2 == 0 && (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)) || Main.controller.playMode == GlobalSetting.PlayMode.singlePage) {
                TrialPicture = new ImageView(context);
                TrialParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                TrialParams.rightMargin = 5;
                TrialParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                TrialParams.topMargin = 5;

                if (GlobalSetting.CheckExpireDay == 1) {
                    bm = LoadAssetsImage.loadBitmap("watermark.png");
                    TrialPicture.setImageBitmap(bm);
                    trailScaleW = (double) bm.getWidth() / (double) layoutParams.width;
                    trailScaleH = (double) bm.getHeight() / (double) layoutParams.height;

                } else {
                    // The image name is whatever follows the first five characters of
                    // WatermarkStr. A string shorter than five characters throws
                    // StringIndexOutOfBoundsException.
                    String name = Main.controller.WatermarkStr.substring(5);

                    // If the name is not in the map, the view is still added, but with no image.
                    // The scale fields then keep their previous values.
                    if (Main.controller.watermarkImageHashMap.containsKey(name)) {

                        String base64 = Main.controller.watermarkImageHashMap.get(name);
                        byte[] strBuff = Base64.decode(base64, Base64.DEFAULT);
                        ByteArrayInputStream iStream = new ByteArrayInputStream(strBuff);
                        bm = BitmapFactory.decodeStream(iStream);

                        // The decoded bitmap is set as the background rather than the image
                        // source. A null result from decodeStream would throw at getWidth below.
                        TrialPicture.setBackground(new BitmapDrawable(null, bm));

                        trailScaleW = (double) bm.getWidth() / (double) layoutParams.width;
                        trailScaleH = (double) bm.getHeight() / (double) layoutParams.height;

                    }
                }

                TrialPicture.setLayoutParams(TrialParams);
                TrialPicture.setVisibility(View.VISIBLE);
                TrialPicture.bringToFront();
                addView(TrialPicture);
            }

        } else if (GlobalSetting.CheckExpireDay == 2 && Main.controller.WatermarkType.equals("Custom")) {
            Log.d("CheckExpireDay", "本書為試用版" + " MODE=" + Main.controller.playMode.toString() + " page=" + page);

            if ((page % 2 == 0 && (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)) || Main.controller.playMode == GlobalSetting.PlayMode.singlePage) {
                TrialPicture = new ImageView(context);
                TrialParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                Log.d("CheckExpireDay", Main.controller.WatermarkHorizontalAlignment + " " + Main.controller.WatermarkVerticalAlignment);
                // If the alignment is neither Left nor Right, no horizontal rule is added and the
                // view stays at the left edge. The vertical alignment below works the same way and
                // defaults to the top.
                if (Main.controller.WatermarkHorizontalAlignment.equals("Left")) {
                    TrialParams.leftMargin = (int) (3 * scaledRatio);

                } else if (Main.controller.WatermarkHorizontalAlignment.equals("Right")) {
                    TrialParams.rightMargin = (int) (3 * scaledRatio);
                    TrialParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                }

                if (Main.controller.WatermarkVerticalAlignment.equals("Top")) {
                    TrialParams.topMargin = (int) (3 * scaledRatio);

                } else if (Main.controller.WatermarkVerticalAlignment.equals("Bottom")) {
                    TrialParams.bottomMargin = (int) (3 * scaledRatio);
                    TrialParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }

                String name = Main.controller.WatermarkStr.substring(5);


                if (Main.controller.watermarkImageHashMap.containsKey(name)) {

                    String base64 = Main.controller.watermarkImageHashMap.get(name);
                    Log.d("CheckExpireDay", "base64=" + base64);
                    byte[] strBuff = Base64.decode(base64, Base64.DEFAULT);
                    ByteArrayInputStream iStream = new ByteArrayInputStream(strBuff);
                    bm = BitmapFactory.decodeStream(iStream);

                    TrialPicture.setBackground(new BitmapDrawable(null, bm));

                    trailScaleW = (double) bm.getWidth() / (double) layoutParams.width;
                    trailScaleH = (double) bm.getHeight() / (double) layoutParams.height;
                }

                TrialPicture.setLayoutParams(TrialParams);
                TrialPicture.setVisibility(View.VISIBLE);
                TrialPicture.bringToFront();
                addView(TrialPicture);
            }
        } else if (Config.enableJARwaterMark) {

            // This branch runs only when neither trial condition applies. It places the reader
            // image at the bottom right.
            Log.d("CheckExpireDay", "本書為正式版, 且開啟JAR版浮水印");
            if ((page % 2 == 0 && (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)) || Main.controller.playMode == GlobalSetting.PlayMode.singlePage) {
                TrialPicture = new ImageView(context);
                TrialParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                TrialParams.rightMargin = 5;
                TrialParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                TrialParams.bottomMargin = 5;
                TrialParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bm = LoadAssetsImage.loadBitmap("hamastar_reader.png");
                trailScaleW = (double) bm.getWidth() / (double) layoutParams.width;
                trailScaleH = (double) bm.getHeight() / (double) layoutParams.height;
                TrialPicture.setImageBitmap(bm);

                TrialPicture.setLayoutParams(TrialParams);
                TrialPicture.setVisibility(View.VISIBLE);
                TrialPicture.bringToFront();
                addView(TrialPicture);
            }
        }

        // The watermark is created first and then hidden here when watermarks are disabled or the
        // open date has not come. The view still stays in the layout.
        if (TrialPicture != null) {
            if (Config.enableWatermark) {
                if (beforeWaterMarkOpenDate) {
                    TrialPicture.setVisibility(View.GONE);

                }
            } else {
                TrialPicture.setVisibility(View.GONE);
            }
        }

        Log.i(DEV, "Show Center Water");
        if (Config.getEnableCenterWatermark()) {
            // A non-empty CenterWatermarkStr selects an image center watermark. An empty one
            // selects the text watermark with account and time.
            if (!Main.controller.CenterWatermarkStr.equals("")) {
                DebugMessage.informationLog(DEV, "loadCSIMPicture", "Show center water with ebook editor");
                // As with WatermarkStr, the map key is what follows the first five characters, so
                // the string must be at least five characters long.
                String centerWater = Main.controller.CenterWatermarkStr.substring(5);
                CenterTrialPicture = new ImageView(context);
                // CENTER_INSIDE shrinks a large image to fit the full-page view and centers it. It
                // never enlarges a small one.
                CenterTrialPicture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                if (Main.controller.watermarkImageHashMap.containsKey(centerWater)) {

                    DebugMessage.informationLog(DEV, "loadCSIMPicture", "Have Bate64 data:" + centerWater);

                    String base64 = Main.controller.watermarkImageHashMap.get(centerWater);
                    byte[] strBuff = Base64.decode(base64, Base64.DEFAULT);
                    ByteArrayInputStream iStream = new ByteArrayInputStream(strBuff);
                    Bitmap img = BitmapFactory.decodeStream(iStream);
                    CenterTrialPicture.setImageBitmap(img);

                }
                // If the key is missing, the center view is still added, but it stays empty.
                addView(CenterTrialPicture, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                CenterTrialPicture.setVisibility(View.VISIBLE);

            } else {


                SharedPreferences sharedPreferences = context.getSharedPreferences(Config.sharedPreferenceName, 0);

                // Opacity comes from shared preferences and defaults to 0.25 when nothing is
                // stored.
                float waterMarkAlpha = sharedPreferences.getFloat("WaterMarkAlpha", 0.25f);
                // The text is the account, the date and the time on three lines. The time is taken
                // once at load and is not updated later.
                String waterMarkTextString = GlobalSetting.Account + "\n" + new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss", Locale.TAIWAN).format(new Date(System.currentTimeMillis()));

                // The scaled size is written back to the field. A second call therefore scales the
                // already scaled value again, starting from 96 on the first call.
                textWaterMarkTextSize = CheckDeviceLayout.scaledRatioOfText(context, textWaterMarkTextSize);

                centerTextWaterMark = new TextView(context);
                // A float passed to setTextSize is in scale-independent pixels.
                centerTextWaterMark.setTextSize(textWaterMarkTextSize);
                centerTextWaterMark.setAlpha(waterMarkAlpha);
                // -45 degrees turns the text counter-clockwise so it runs diagonally up across the
                // page.
                centerTextWaterMark.setRotation(-45);
                centerTextWaterMark.setTextColor(Color.GRAY);
                centerTextWaterMark.setGravity(Gravity.CENTER);
                centerTextWaterMark.setBackgroundColor(Color.TRANSPARENT);
                centerTextWaterMark.setText(waterMarkTextString);

                RelativeLayout.LayoutParams centerTextWaterMarkParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                centerTextWaterMarkParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                centerTextWaterMarkParams.bottomMargin = Integer.MIN_VALUE + 1;
                centerTextWaterMarkParams.rightMargin = Integer.MIN_VALUE + 1;

                addView(centerTextWaterMark, centerTextWaterMarkParams);
                centerTextWaterMark.setVisibility(View.VISIBLE);
            }
        }
    }
}
