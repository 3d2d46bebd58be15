package jalsanor.hamastars.ebook.MotherBoard.Section;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject.EmbeddedObject;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.InteractiveBoardStyleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.WhiteBoardObject.AudioMemoObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.BrushObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.EditTextObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.HyperLinkObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion.TextViewObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Sticky.StickyObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectInterface;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV3;
import jalsanor.hamastars.ebook.WhiteBoardObject.photo.PhotoObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.websearch.WebSearchObject;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * Page section that holds the overlay objects loaded from dictionaries, the watermark views and
 * the random-question text views placed in linearLayout.
 */
public class ImageSection extends Section {

    /**
     * Log tag for this class.
     */
    String DEV = "ImageSection";

    public List<TextViewObject> TextViewObjectList;
    public List<VideoObjectInterface> VideoObjectListV2;
    public String identifier;
    public RelativeLayout.LayoutParams layoutParams;
    public int page;
    public List<HashMap<String, Object>> whiteboardObjectDictionaryArray;
    public LinearImageSection linearLayout;

    public String imagePath = "";

    //是否為試用期之前的帳號
    private boolean beforeWaterMarkOpenDate = false;

    //互動式微決
    public InteractiveBoardStyleObject interactiveBoardStyleObject = null;

    //user create object
    private List<HashMap<String, Object>> userCreateObjectDictionaryArray;

    public List<UserCreateObject> userCreateObjectList;
    public HashMap<Integer, ArrayList<View>> whiteboardObjectLayerDic;


    private ImageView TrialPicture = null;
    private ImageView CenterTrialPicture = null;

    RelativeLayout.LayoutParams TrialParams;

    private Context context;


    /**
     * The corner watermark is added only in single-page and exam play modes. The center watermark
     * is added whenever a center string is set and enabled in the config.
     */
    public void loadCSIMPicture() {

        // Any nonzero isCSIM up to 18 takes this branch, including negative values. 17 and 18 get
        // their own images, and every other value gets the generic watermark.
        if (GlobalSetting.isCSIM != 0 && GlobalSetting.isCSIM <= 18) {
            Log.d("CheckExpireDay", "本書非資服競賽版 MODE=" + Main.controller.playMode.toString() + " page=" + Main.controller.CurrentSlice + " sheet=" + Main.controller.CurrentSheet);

            if (Main.controller.playMode == GlobalSetting.PlayMode.singlePage || Main.controller.playMode == GlobalSetting.PlayMode.exam) {//這邊只能在兩種發佈模式內才出現試用字樣
                TrialPicture = new ImageView(context);

                TrialParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Fixed 175x109 pixel size, 5 pixels in from the top-right corner.
                TrialParams.width = 175;
                TrialParams.height = 109;
                TrialParams.rightMargin = 5;
                TrialParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                TrialParams.topMargin = 5;

                if (GlobalSetting.isCSIM == 17) {
                    TrialPicture.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("watermark_csim17.png")));
                } else if (GlobalSetting.isCSIM == 18) {
                    TrialPicture.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("watermark_csim18.png")));
                } else {
                    TrialPicture.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("watermark.png")));
                }

                TrialPicture.setLayoutParams(TrialParams);
                TrialPicture.setVisibility(View.VISIBLE);
                TrialPicture.bringToFront();
                this.addView(TrialPicture);
            }
        } else {
            Log.d("CheckExpireDay", "本書非資服競賽版");
        }

        if (TrialPicture != null) {
            // The corner watermark stays in the view tree either way. It is only set to GONE when
            // watermarks are disabled in the config or the account predates the watermark date, so
            // a later code path could make it visible again.
            if (Config.enableWatermark == false || beforeWaterMarkOpenDate) {//config設定讓你不能顯示
                TrialPicture.setVisibility(View.GONE);
            }
        }
        //Center Watermark
        Log.i(DEV, "Show Center Water");
        if (!Main.controller.CenterWatermarkStr.equals("") && Config.getEnableCenterWatermark()) {
            Log.i(DEV, "Have Show Center Water");
            // The first five characters of CenterWatermarkStr are dropped, and the rest is the key
            // into watermarkImageHashMap. A string of fewer than five characters makes substring
            // throw here.
            String centerWater = Main.controller.CenterWatermarkStr.substring(5);

            CenterTrialPicture = new ImageView(context);
            CenterTrialPicture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);


            if (Main.controller.watermarkImageHashMap.containsKey(centerWater)) {
                Log.i(DEV, "Have Bate64 data:"+centerWater);
                String base64 = Main.controller.watermarkImageHashMap.get(centerWater);

                byte[] strBuff = Base64.decode(base64, Base64.DEFAULT);
                ByteArrayInputStream iStream = new ByteArrayInputStream(strBuff);
                Bitmap img = BitmapFactory.decodeStream(iStream);
                CenterTrialPicture.setImageBitmap(img);
            }
            // The center view is added even when no base64 image matched the key, so an empty
            // full-size view still goes into the layout. It is added after the corner watermark,
            // so it is drawn above it.
            this.addView(CenterTrialPicture, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
            CenterTrialPicture.setVisibility(View.VISIBLE);
        }
    }

    //load all white board object
    public void loadUserCreateObject() {

        // Each entry must carry a FormatterType, or toString() throws. Entries of unknown types
        // are skipped silently. layoutParams and userCreateObjectList must be set before this is
        // called.
        if (userCreateObjectDictionaryArray != null) {
            Log.d(DEV, "userCreateObjectDictionaryArray size = " + userCreateObjectDictionaryArray.size());
            for (HashMap<String, Object> dictionary : userCreateObjectDictionaryArray) {
                Log.d(DEV, "FormatterType = " + dictionary.get("FormatterType").toString());
                if (dictionary.get("FormatterType").toString().equals("Hamastar.AddIns.Whiteboard.BrushObjectFormatter")) {
                    Log.d(DEV, "add BrushObject");
                    BrushObject brushObject = new BrushObject(this.context);
                    brushObject.setAttributeDictionary(dictionary);
                    brushObject.initital(layoutParams.width, layoutParams.height);
                    addViewByLayer(brushObject, dictionary);
                    userCreateObjectList.add(brushObject);
                } else if (dictionary.get("FormatterType").toString().equals("Hamastar.AddIns.Whiteboard.StickyObjectFormatter")) {
                    Log.d(DEV, "add StickyObject");
                    StickyObject stickyObject = new StickyObject(this.context);
                    stickyObject.setImageSection(this);
                    stickyObject.setAttributeDictionary(dictionary);
                    stickyObject.initial(layoutParams.width, layoutParams.height);
                    addViewByLayer(stickyObject, dictionary);
                    userCreateObjectList.add(stickyObject);
                } else if (dictionary.get("FormatterType").toString().equals("Hamastar.AddIns.Whiteboard.WebSearchObjectFormatter")) {
                    Log.d(DEV, "add WebSearchObject");
                    WebSearchObject webSearchObject = new WebSearchObject(this.context, this);
                    webSearchObject.setAttributeDictionary(dictionary);
                    webSearchObject.initial(layoutParams.width, layoutParams.height);
                    addViewByLayer(webSearchObject, dictionary);
                    userCreateObjectList.add(webSearchObject);
                } else if (dictionary.get("FormatterType").toString().equals("Hamastar.AddIns.Whiteboard.HyperLinkObjectFormatter")) {
                    Log.d(DEV, "add HyperLinkObject");
                    HyperLinkObject hyperLinkObject = new HyperLinkObject(this.context);
                    hyperLinkObject.setAttributeDictionary(dictionary);
                    hyperLinkObject.setImageSection(this);
                    hyperLinkObject.initial(layoutParams.width, layoutParams.height);
                    addViewByLayer(hyperLinkObject, dictionary);
                    userCreateObjectList.add(hyperLinkObject);
                } else if (dictionary.get("FormatterType").toString().equals("Hamastar.AddIns.Whiteboard.EditTextObjectFormatter")) {
                    EditTextObject editTextObject = new EditTextObject(this.context);
                    editTextObject.setAttributeDictionary(dictionary);
                    editTextObject.setImageSection(this);
                    editTextObject.initial(layoutParams.width, layoutParams.height);
                    addViewByLayer(editTextObject, dictionary);
                    userCreateObjectList.add(editTextObject);
                } else if (dictionary.get("FormatterType").toString().equals("Hamastar.AddIns.Whiteboard.PhotoObjectFormatter")) {
                    Log.d(DEV, "add PhotoObjectFormatter");

                    boolean exist = true;
                    if (dictionary.containsKey("XFileName")) {
                        Log.d(DEV, "XFileName " + dictionary.get("XFileName").toString());
                        String filePath = Main.loader.LoadMedia(dictionary.get("XFileName").toString());
                        Log.d(DEV, "filePath = " + filePath);
                        // If the media file is missing, the same path is tried with a .dat
                        // extension, e.g. "media/clip.png" becomes "media/clip.dat". This is only
                        // an existence check; the object still gets the original dictionary. A
                        // path with no '.' makes substring throw. Without an XFileName key, exist
                        // stays true.
                        if (!new File(filePath).exists()) {
                            filePath = filePath.substring(0, filePath.lastIndexOf(".")) + ".dat";
                            if (!new File(filePath).exists()) {
                                exist = false;
                            }
                        }
                    }
                    Log.d(DEV, "add PhotoObjectFormatter exist=" + exist);
                    if (exist) {
                        PhotoObject photoObject = new PhotoObject(this.context);
                        photoObject.imageSection = this;
                        photoObject.setAttributeDictionary(dictionary);
                        photoObject.initial(layoutParams.width, layoutParams.height);
                        // A photo whose initial() leaves no background is dropped without being
                        // added to the layout or the list.
                        if (photoObject.getBackground() != null) {
                            addViewByLayer(photoObject, dictionary);
                            userCreateObjectList.add(photoObject);
                            Log.d(DEV, "add PhotoObject success");
                        }
                    }

                } else if (dictionary.get("FormatterType").toString().equals("Hamastar.AddIns.Whiteboard.VideoObjectFormatter")) {
                    Log.d(DEV, "add VideoObjectFormatter");

                    boolean exist = true;
                    if (dictionary.containsKey("VideoFileName")) {
                        Log.d(DEV, "VideoFileName " + dictionary.get("VideoFileName").toString());
                        String filePath = Main.loader.LoadMedia(dictionary.get("VideoFileName").toString());
                        Log.d(DEV, "filePath = " + filePath);
                        if (!new File(filePath).exists()) {
                            filePath = filePath.substring(0, filePath.lastIndexOf(".")) + ".dat";
                            if (!new File(filePath).exists()) {
                                exist = false;
                            }
                        }
                    }
                    Log.d(DEV, "add VideoObjectFormatter exist=" + exist);
                    if (exist) {
                        VideoObjectV3 videoobject = new VideoObjectV3(context);
                        videoobject.imageSection = this;
                        videoobject.setAttributeDictionary(dictionary);
                        videoobject.setParent(layoutParams.width, layoutParams.height);
                        // setParent must come before parseXml so the parent size is known while
                        // the attributes are parsed. Video objects also go into VideoObjectListV2
                        // in addition to userCreateObjectList.
                        videoobject.parseXml();
                        videoobject.page = page;
                        VideoObjectListV2.add(videoobject);
                        addViewByLayer(videoobject, dictionary);
                        userCreateObjectList.add(videoobject);
                        Log.d(DEV, "add VideoObject success");
                    }
                } else if (dictionary.get("FormatterType").toString().equals("Hamastar.AddIns.Whiteboard.AudioMemoObjectFormatter")) {
                    Log.d(DEV, "add AudioMemoObjectFormatter");

                    boolean exist = true;
                    if (dictionary.containsKey("XFileName")) {
                        String filePath = Main.loader.LoadMedia(dictionary.get("XFileName").toString());
                        if (!new File(filePath).exists()) {
                            filePath = filePath.substring(0, filePath.lastIndexOf(".")) + ".dat";
                            if (!new File(filePath).exists()) {
                                exist = false;
                            }
                        }
                    }

                    if (exist) {
                        AudioMemoObject audioMemo = new AudioMemoObject(context);
                        audioMemo.imageSection = this;
                        audioMemo.setAttributeDictionary(dictionary);
                        audioMemo.intital(layoutParams.width, layoutParams.height);
                        addViewByLayer(audioMemo, dictionary);
                        userCreateObjectList.add(audioMemo);
                    }
                } else if (dictionary.get("FormatterType").toString().equals("Hamastar.AddIns.Whiteboard.InteractiveBoardStyleObjectFormatter")) {
                    //互動式微決
                    InteractiveBoardStyleObject interactiveBoardStyleObject = new InteractiveBoardStyleObject(context, dictionary, this);
                    // Unlike the other types, this one is added to the layout before initial()
                    // runs. When several boards exist, the field keeps only the last one.
                    this.interactiveBoardStyleObject = interactiveBoardStyleObject;
                    addViewByLayer(interactiveBoardStyleObject, dictionary);
                    interactiveBoardStyleObject.initial(layoutParams.width, layoutParams.height);
                    userCreateObjectList.add(interactiveBoardStyleObject);

                } else if (dictionary.get("FormatterType").toString().equals("Hamastar.AddIns.Whiteboard.InteractiveBoardStyle.PictureObjectFormatter")) {
                    // This relies on dictionary order: the matching InteractiveBoardStyleObject
                    // must already be in userCreateObjectList. Its Identifier is compared with
                    // this entry's BoardIdentifier, and every object passed on the way must return
                    // an attribute map holding Identifier. If the last entry is reached without a
                    // match, a standalone EmbeddedObject is created instead. Neither kind is
                    // placed with addViewByLayer here.
                    EmbeddedObject eo = null;
                    for (int i = 0; i < userCreateObjectList.size(); i++) {
                        if (userCreateObjectList.get(i).getAttribute().get("Identifier").toString().equals(dictionary.get("BoardIdentifier").toString())) {
                            // Whatever object matches the identifier is cast to
                            // InteractiveBoardStyleObject, so a match of any other type throws
                            // ClassCastException.
                            int indexOfEO = ((InteractiveBoardStyleObject) userCreateObjectList.get(i)).getIndexFromEmbeddedObjectDictionary(dictionary);
                            eo = ((InteractiveBoardStyleObject) userCreateObjectList.get(i)).embeddedObjectList.get(indexOfEO);
                            break;
                        } else if (i == userCreateObjectList.size() - 1) {
                            eo = new EmbeddedObject(context);
                        }
                    }
                    eo.setAttributeDictionary(dictionary);
                    userCreateObjectList.add(eo);
                    eo.loadObject();
                }
            }
            // Every created object, embedded ones included, is cast to View, and its visibility
            // follows the global isNoteHidden flag at load time.
            for (int i = 0; i < userCreateObjectList.size(); i++) {
                if (Main.controller.isNoteHidden) {
                    ((View) userCreateObjectList.get(i)).setVisibility(View.GONE);
                } else {
                    ((View) userCreateObjectList.get(i)).setVisibility(View.VISIBLE);
                }
                // Each object is cast to ScaleAbleObject. A failure is only logged, so one object
                // that cannot rescale does not stop the rest of the loop.
                try {
                ((ScaleAbleObject) userCreateObjectList.get(i)).reScaling(layoutParams.width, layoutParams.height);
                } catch (Exception e) {
                    Log.d(DEV,"ScaleAbleObject error: " + e.toString());
                }
            }
        } else {
            Log.d(DEV, "userCreateObjectDictionaryArray is null");
        }
        // This runs even when there is no dictionary array to load.
        updateGalleryImageByNotes();
    }


    public void removeUserCreateObject() {

        Log.d("changeNoteSource", "ImageSection removeUserCreateObject");

        // Only these eight types are detached; interactive boards and embedded objects stay in the
        // layout. userCreateObjectList itself is left unchanged.
        for (int i = 0; i < userCreateObjectList.size(); i++) {
            UserCreateObject obj = userCreateObjectList.get(i);
            if (obj instanceof BrushObject) {
                this.removeView((BrushObject) obj);
                Log.d("changeNoteSource","remove BrushObject View " + i);
            } else if (obj instanceof StickyObject) {
                this.removeView((StickyObject) obj);
                Log.d("changeNoteSource","remove StickyObject View " + i);
            } else if (obj instanceof WebSearchObject) {
                this.removeView((WebSearchObject) obj);
                Log.d("changeNoteSource","remove WebSearchObject View " + i);
            } else if (obj instanceof HyperLinkObject) {
                this.removeView((HyperLinkObject) obj);
            } else if (obj instanceof EditTextObject) {
                this.removeView((EditTextObject) obj);
            } else if (obj instanceof PhotoObject) {
                this.removeView((PhotoObject) obj);
            } else if (obj instanceof VideoObjectV3) {
                this.removeView((VideoObjectV3) obj);
            } else if (obj instanceof AudioMemoObject) {
                this.removeView((AudioMemoObject) obj);
            }
        }

        // The same eight types are purged from every layer list so later layer placement does not
        // see views that are no longer attached. whiteboardObjectLayerDic must be non-null.
        for (int key: whiteboardObjectLayerDic.keySet()) {
            ArrayList<View> list = whiteboardObjectLayerDic.get(key);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof BrushObject ||
                        list.get(i) instanceof StickyObject ||
                        list.get(i) instanceof WebSearchObject ||
                        list.get(i) instanceof HyperLinkObject ||
                        list.get(i) instanceof EditTextObject ||
                        list.get(i) instanceof PhotoObject ||
                        list.get(i) instanceof VideoObjectV3 ||
                        list.get(i) instanceof AudioMemoObject) {

                    // The post-decrement keeps i on the element that shifted into the removed
                    // slot, so adjacent matches are not skipped.
                    list.remove(i--);
                }
            }
        }
    }

    /**
     * Every entry in userCreateObjectList is assumed to be a View; anything else throws
     * ClassCastException.
     */
    public void hideUserCreateObject() {
        for (int i = 0; i < userCreateObjectList.size(); i++) {
            UserCreateObject obj = userCreateObjectList.get(i);
            ((View)obj).setVisibility(View.GONE);
        }
    }

    public void showUserCreateObject() {
        for (int i = 0; i < userCreateObjectList.size(); i++) {
            UserCreateObject obj = userCreateObjectList.get(i);
            ((View)obj).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getIdentifier() {
        return this.identifier;
    }

    private Bitmap thumbImage;

    @Override
    public Bitmap getImage() {
        return thumbImage;
    }

    @Override
    public String getImagePath() {
        return imagePath;
    }

    //載入白板物件至LinearLayout
    public void loadWhiteBoardObjectToLinearLayout() {


        // The parent size is passed first so that text objects added below can size against it.
        linearLayout.setParent(layoutParams.width, layoutParams.height);
        // The list is created once and then only appended to, so calling this again adds duplicate
        // text objects.
        if (TextViewObjectList == null) {
            TextViewObjectList = new ArrayList<>();
        }
        if (whiteboardObjectDictionaryArray != null) {
            for (int i = 0; i < whiteboardObjectDictionaryArray.size(); i++) {
                // Only TextViewObjectFormatter2 entries are handled, and only when random
                // questions are enabled in the config; all other whiteboard entries are ignored
                // here.
                if (whiteboardObjectDictionaryArray.get(i).get("FormatterType").toString().equals("Hamastar.AddIns.Whiteboard.TextViewObjectFormatter2")) {
                    if (Config.randomQuestion) {
                        TextViewObject textobject = new TextViewObject(this.context);
                        textobject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        textobject.intital(layoutParams.width, layoutParams.height);
                        linearLayout.addView(textobject, true);
                        TextViewObjectList.add(textobject);
                    }
                }
            }
        }

    }
}
