package jalsanor.hamastars.ebook.MotherBoard.Section;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import jalsanor.hamastars.ebook.InteractionObject.AnimationGroupPlayerObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.Record.RecordData;
import jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.AnimationPictureObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.ArrowLineObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.BrushObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.EditTextObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.EllipseObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.ErasingPictureObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.ExamFinishRectangleObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.FlashObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.HtmlScriptObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.HyperLinkObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.LineObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.MaskObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PanoramaObject.PanoramaObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject.MutableAnimationAreaObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject.PictureObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion.RQResetObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion.RQSendObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion.TextViewObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RectangleObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RotationImageObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.SequenseAnimationPictureObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.SequensePlayObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.SlideshowObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.TextObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectInterface;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV3;
import jalsanor.hamastars.ebook.WhiteBoardObject.affect.AffectFinishObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.affect.AffectObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.carousel.CarouselObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.CoverFlow.CoverFlowObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollLoopingObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollNormalObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollPagingObject;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * Section that manages the image-related whiteboard objects of a page.
 */
public class ImageSection extends Section
{
    String DEV = "ImageSection";
    /**
     * The record dictionary is passed only to pictures flagged as drag objects.
     */
    public HashMap<String, RecordData> recordDictionary;
    /**
     * Each entry is the attribute map of one object, and its FormatterType value selects the class
     * to build. Objects are built in array order.
     */
    public List<HashMap<String,Object>> whiteboardObjectDictionaryArray;
    public List<AnimationPictureObject> AnimationPictureObjectList;
    public List<VideoObjectInterface> VideoObjectListV2;
    public List<TextViewObject> TextViewObjectList;
    public List<PictureObject> PictureObjectList;
    public List<FlashObject> FlashObjectList;
    /**
     * This list is not created here, so it must be non-null before any interactive picture is
     * built. Its entries also carry over between calls, which the duplicate check below relies on.
     */
    private List<InteractionObject> interactionObjectList;

    /**
     * This list holds built objects in array order, not layer order. Dropped pictures, duplicates
     * and send or reset objects never appear in it.
     */
    public ArrayList<Object> whiteBoardObjectList;
    private Context context;
    public RelativeLayout.LayoutParams layoutParams;
    private List<AffectObject> affectObjectList;
    /**
     * The only use of this field here is as the value given to affect and finish objects.
     */
    ImageSection imageSection;
    /**
     * The page number is copied into many of the created objects, so it must be set before
     * loading.
     */
    public int page;
    /**
     * This value is passed only to interactive picture objects.
     */
    public String procdureSliceType;

    MotherBoard motherBoard;

    /**
     * Builds the whiteboard objects described by their attribute dictionaries
     * and places them into this section.
     */
    public void loadWhiteobardObject()
    {
        // Every call starts these lists empty, so objects from an earlier load are no longer
        // tracked in them. This method does not remove views that were already added to the
        // section.
        whiteBoardObjectList = new ArrayList<Object>();
        PictureObjectList = new ArrayList<PictureObject>();
        // TextViewObjectList is the only list that carries over between calls. Text views from
        // earlier loads stay in it, and new ones are appended after them.
        if(TextViewObjectList == null)   //如果沒被建過, 就建之
            TextViewObjectList = new ArrayList<TextViewObject>();
        AnimationPictureObjectList = new ArrayList<AnimationPictureObject>();
        VideoObjectListV2 = new ArrayList<VideoObjectInterface>();
        FlashObjectList = new ArrayList<FlashObject>();
        this.affectObjectList = new ArrayList<AffectObject>();
        // When this flag is off, nothing is built and all the lists stay empty.
        if (Config.useSAXPaser)
        {
            if (whiteboardObjectDictionaryArray == null)
            {
                // A null array is only logged, and the lists created above stay empty.
                Log.d(DEV,"whiteboardObjectDictionaryArray is null");
            }
            else
            {
                for (int i = 0; i < whiteboardObjectDictionaryArray.size(); i++)
                {
                    // Every entry must have a FormatterType key, because calling toString on a
                    // missing value throws here. Types are matched by exact string, and an entry
                    // that matches no branch is skipped without logging.
                    String type = whiteboardObjectDictionaryArray.get(i).get("FormatterType").toString();
                    if (type.equals("Hamastar.AddIns.Whiteboard.EllipseObjectFormatter"))
                    {
                        EllipseObject ellipseobject = new EllipseObject(context);
                        ellipseobject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        // layoutParams must be set before this method runs. Its width and height
                        // are passed to every object as the parent size.
                        ellipseobject.intital(layoutParams.width, layoutParams.height);
                        addViewByLayer(ellipseobject, whiteboardObjectDictionaryArray.get(i));
                        // Every type follows the same order: set the attribute dictionary, run the
                        // initial call with the parent size, add the view by layer using the same
                        // dictionary, then append to whiteBoardObjectList. Keep this order when
                        // adding a type.
                        whiteBoardObjectList.add(ellipseobject);
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.LineObjectFormatter"))
                    {
                        LineObject lineobject = new LineObject(context);
                        lineobject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        lineobject.intital(layoutParams.width, layoutParams.height);

                        addViewByLayer(lineobject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(lineobject);
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.ArrowLineObjectFormatter"))
                    {
                        ArrowLineObject arrowLineObject = new ArrowLineObject(context);
                        arrowLineObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        arrowLineObject.initial(layoutParams.width, layoutParams.height);
                        addViewByLayer(arrowLineObject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(arrowLineObject);
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.RectangleObjectFormatter"))
                    {
                        RectangleObject rectangleObject = new RectangleObject(context);
                        rectangleObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        rectangleObject.initial(layoutParams.width, layoutParams.height);

                        addViewByLayer(rectangleObject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(rectangleObject);
                    } else if (type.equals("Hamastar.AddIns.Whiteboard.PictureObjectFormatter")) {
                        // With interactive moving on, a picture entry is checked in this order. It
                        // becomes a drag object if isPictureDragObject is the string "1", an
                        // interactive object if isPicInConnector accepts its Identifier, and a
                        // plain picture otherwise.
                        if (Config.InteractivePictureMoveEnable) {
                            // If the entry has no Identifier, ID stays an empty string, and that
                            // empty string is what isPicInConnector receives.
                            String ID = "";
                            if (whiteboardObjectDictionaryArray.get(i).containsKey("Identifier")) {
                                ID = whiteboardObjectDictionaryArray.get(i).get("Identifier").toString();
                            }
                            String isPictureDragObject = "";
                            if (whiteboardObjectDictionaryArray.get(i).containsKey("isPictureDragObject")) {
                                isPictureDragObject = whiteboardObjectDictionaryArray.get(i).get("isPictureDragObject").toString();
                            }
                            if(isPictureDragObject.equals("1")) {   //一定為可移動或是InteractionPic_單元物件
                                // This log line reads Identifier directly, so a drag entry without
                                // that key throws here, even though ID above allows it to be
                                // absent.
                                Log.d(DEV,"new InteractiveObj isPictureDragObject id=" + whiteboardObjectDictionaryArray.get(i).get("Identifier").toString());
                                InteractiveTouchRectangleObject interactiveTouchRectangleObject = new InteractiveTouchRectangleObject(context);
                                // Only the drag branch sets page and the record dictionary; the
                                // connector branch below leaves both unset.
                                interactiveTouchRectangleObject.page = this.page;
                                interactiveTouchRectangleObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                                // The formatter type is replaced, so anything that reads
                                // FormatterType sees this as an interactive touch rectangle rather
                                // than a picture.
                                interactiveTouchRectangleObject.FormatterType = "Hamastar.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter";
                                interactiveTouchRectangleObject.procdureSliceType = this.procdureSliceType;
                                interactiveTouchRectangleObject.setRecordDictionary(recordDictionary);
                                interactiveTouchRectangleObject.initial(layoutParams.width, layoutParams.height);
                                interactiveTouchRectangleObject.initialPicture(this.motherBoard);
                                // The duplicate check compares identifiers against
                                // interactionObjectList, which this method never clears, so a
                                // picture registered by an earlier call is not added again. A
                                // duplicate is still constructed and its picture initialised, but
                                // it is then dropped without a view and without joining any list.
                                if(!hasPicID(interactiveTouchRectangleObject.identifier, interactionObjectList))   //避免重覆建物件
                                {
                                    addViewByLayer(interactiveTouchRectangleObject, whiteboardObjectDictionaryArray.get(i));
                                    this.interactionObjectList.add(interactiveTouchRectangleObject);
                                    // An accepted object is registered in three places:
                                    // interactionObjectList for the duplicate check, the section's
                                    // interactive list, and whiteBoardObjectList.
                                    addToInteractiveTouchRectangleObjectList(interactiveTouchRectangleObject);
                                    whiteBoardObjectList.add(interactiveTouchRectangleObject);
                                }
                            }
                            else if(isPicInConnector(ID))   //如果在可互動的ID裡面, 為可互動物件
                            {
                                Log.d(DEV,"new InteractiveObj isPicInConnector id=" + whiteboardObjectDictionaryArray.get(i).get("Identifier").toString());
                                InteractiveTouchRectangleObject interactiveTouchRectangleObject = new InteractiveTouchRectangleObject(context);
                                interactiveTouchRectangleObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                                interactiveTouchRectangleObject.FormatterType = "Hamastar.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter";
                                interactiveTouchRectangleObject.procdureSliceType = this.procdureSliceType;
                                interactiveTouchRectangleObject.initial(layoutParams.width, layoutParams.height);
                                interactiveTouchRectangleObject.initialPicture(this.motherBoard);
                                if(!hasPicID(interactiveTouchRectangleObject.identifier, interactionObjectList))   //避免重覆建物件
                                {
                                    addViewByLayer(interactiveTouchRectangleObject, whiteboardObjectDictionaryArray.get(i));
                                    this.interactionObjectList.add(interactiveTouchRectangleObject);
                                    addToInteractiveTouchRectangleObjectList(interactiveTouchRectangleObject);    //加進ImageSection的Interact list中
                                    whiteBoardObjectList.add(interactiveTouchRectangleObject);
                                }
                            }
                            else
                            {
                                PictureObject pictureobject = new PictureObject(context);

                                pictureobject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                                pictureobject.intital(layoutParams.width, layoutParams.height);

                                // A picture whose background is null after initialisation is
                                // dropped: it gets no view and joins no list.
                                if (pictureobject.getBackground() != null)
                                {
                                    if(pictureobject.identifier.equals("043e5964-5b62-49c4-ba09-e9d948f3cd34"))
                                        Log.d("20131101","PictureObject 加入圖片, 目前頁碼" + Main.controller.CurrentSlice);
                                    PictureObjectList.add(pictureobject);

                                    addViewByLayer(pictureobject, whiteboardObjectDictionaryArray.get(i));
                                    whiteBoardObjectList.add(pictureobject);
                                }
                            }
                        }
                        else
                        {
                            // With interactive moving off, every picture entry becomes a plain
                            // PictureObject, including entries flagged as drag objects.
                            PictureObject pictureobject = new PictureObject(context);

                            pictureobject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                            pictureobject.intital(layoutParams.width, layoutParams.height);

                            if (pictureobject.getBackground() != null)
                            {
                                PictureObjectList.add(pictureobject);

                                addViewByLayer(pictureobject, whiteboardObjectDictionaryArray.get(i));
                                whiteBoardObjectList.add(pictureobject);
                            }
                        }
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.TextObjectFormatter"))
                    {
                        // When a feature flag like this is off, the entry is skipped entirely and
                        // no placeholder view is added.
                        if (Config.isTextObjectEnable)
                        {
                            TextObject textobject = new TextObject(context);
                            textobject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                            textobject.intital(layoutParams.width, layoutParams.height);
                            addViewByLayer(textobject, whiteboardObjectDictionaryArray.get(i));
                            whiteBoardObjectList.add(textobject);
                        }
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.TextViewObjectFormatter"))
                    {
                        // Text views are built only when Config.randomQuestion is set. They are
                        // also collected in the list that carries over between calls.
                        if (Config.randomQuestion)
                        {
                            TextViewObject textobject = new TextViewObject(context);
                            textobject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                            textobject.intital(layoutParams.width, layoutParams.height);
                            addViewByLayer(textobject, whiteboardObjectDictionaryArray.get(i));
                            TextViewObjectList.add(textobject);
                            whiteBoardObjectList.add(textobject);
                        }
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.BrushObjectFormatter"))
                    {
                        BrushObject brushobject = new BrushObject(context);

                        brushobject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        brushobject.initital(layoutParams.width, layoutParams.height);

                        addViewByLayer(brushobject, whiteboardObjectDictionaryArray.get(i));

                        whiteBoardObjectList.add(brushobject);
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.VideoObjectFormatter"))
                    {
                        // The edit-book setting selects V3, and V2 is used otherwise. Both go into
                        // VideoObjectListV2, whose element type is the shared video interface.
                        if (GlobalSetting.isEditBook)
                        {
                            VideoObjectV3 videoobjectV3 = new VideoObjectV3(context);
                            videoobjectV3.imageSection = this;
                            videoobjectV3.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                            // In both video branches setParent runs before parseXml. V3 receives
                            // its page after parsing, while V2 receives it before its attributes
                            // are set.
                            videoobjectV3.setParent(this.layoutParams.width, this.layoutParams.height);
                            videoobjectV3.parseXml();
                            videoobjectV3.page = this.page;
                            this.VideoObjectListV2.add(videoobjectV3);

                            addViewByLayer(videoobjectV3, whiteboardObjectDictionaryArray.get(i));
                            whiteBoardObjectList.add(videoobjectV3);
                        }
                        else
                        {
                            VideoObjectV2 videoobjectV2 = new VideoObjectV2(context);
                            videoobjectV2.imageSection = this;
                            videoobjectV2.setPage(this.page);
                            videoobjectV2.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                            videoobjectV2.setParent(this.layoutParams.width, this.layoutParams.height);
                            videoobjectV2.parseXml();
                            this.VideoObjectListV2.add(videoobjectV2);

                            addViewByLayer(videoobjectV2, whiteboardObjectDictionaryArray.get(i));
                            whiteBoardObjectList.add(videoobjectV2);
                        }
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.FlashObjectFormatter"))
                    {
                        FlashObject flashobject = new FlashObject(context);

                        flashobject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        flashobject.intital(layoutParams.width, layoutParams.height);
                        this.FlashObjectList.add(flashobject);
                        addViewByLayer(flashobject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(flashobject);
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.AdditionalFileObjectFormatter"))
                    {
                        AdditionalFileObject additionalFileObject = new AdditionalFileObject(context);
                        additionalFileObject.page = this.page;
                        additionalFileObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        additionalFileObject.setThisRelativeLayout(this);
                        // The initial call runs before AdditionalFileInitial.
                        additionalFileObject.initial(layoutParams.width, layoutParams.height);

                        additionalFileObject.AdditionalFileInitial();
                        // parentParams is cleared after AdditionalFileInitial, so any value that
                        // call stored in it is overwritten here.
                        additionalFileObject.parentParams="";
                        // Without the no-intent flag, this object is not given a parent view, an
                        // image section or the video list from here.
                        if (Config.additionalFileNotUseIntent) {
                            if(Config.isParentViewMethodEnable) {
                                additionalFileObject.setParentView(this);
                            } else {
                                additionalFileObject.setImageSection(this);
                            }
                            // The list passed here is still being filled by this loop. At the time
                            // of the call it holds only videos from entries earlier in the array.
                            additionalFileObject.setVideoObjectListV2(this.VideoObjectListV2);
                        }

                        addViewByLayer(additionalFileObject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(additionalFileObject);
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.RotationImageObjectFormatter"))
                    {
                        if (Config.isRotationImageEnable)
                        {
                            RotationImageObject rotationImageObject = new RotationImageObject(context);
                            rotationImageObject.setImageSection(this);
                            rotationImageObject.page = this.page;
                            rotationImageObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                            rotationImageObject.intital(layoutParams.width, layoutParams.height);
                            addViewByLayer(rotationImageObject, whiteboardObjectDictionaryArray.get(i));
                            whiteBoardObjectList.add(rotationImageObject);
                        }
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.SlideshowObjectFormatter"))
                    {
                        if (Config.isSlideshowObjectEnable)
                        {
                            SlideshowObject slideshowObject = new SlideshowObject(context);
                            slideshowObject.setPage(page);
                            slideshowObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                            slideshowObject.intital(layoutParams.width, layoutParams.height);
                            addViewByLayer(slideshowObject, whiteboardObjectDictionaryArray.get(i));
                            whiteBoardObjectList.add(slideshowObject);
                        }
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.PanoramaObjectFormatter"))
                    {
                        if (Config.isPanoramaObjectEnable)
                        {
                            PanoramaObject panoramaObject = new PanoramaObject(context);
                            panoramaObject.page = this.page;
                            panoramaObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                            panoramaObject.intital(layoutParams.width, layoutParams.height);
                            addViewByLayer(panoramaObject, whiteboardObjectDictionaryArray.get(i));
                            whiteBoardObjectList.add(panoramaObject);
                        }
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.MaskingRectangleObjectFormatter"))
                    {
                        MaskObject maskObject = new MaskObject(context);
                        maskObject.page = this.page;
                        maskObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        maskObject.intital(layoutParams.width, layoutParams.height);
                        addViewByLayer(maskObject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(maskObject);
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.AnimationPictureObjectFormatter"))
                    {
                        if (Config.isAnimationPictureEnable)   //如果能播動畫圖
                        {
                            AnimationPictureObject animationPictureObject = new AnimationPictureObject(context);
                            animationPictureObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                            animationPictureObject.intital(layoutParams.width, layoutParams.height);

                            addViewByLayer(animationPictureObject, whiteboardObjectDictionaryArray.get(i));
                            whiteBoardObjectList.add(animationPictureObject);
                            this.AnimationPictureObjectList.add(animationPictureObject);
                        }
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.IntroductionObjectFormatter"))
                    {
                        IntroductionObject introductionObject = new IntroductionObject(context);
                        introductionObject.page = this.page;
                        introductionObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        // The outer parent size is set before the initial call and the parent view
                        // after it.
                        introductionObject.setOutParent(layoutParams.width, layoutParams.height);
                        introductionObject.initial(layoutParams.width, layoutParams.height);
                        introductionObject.setParentView(this);
                        // As with additional files, the video list passed here holds, at this
                        // moment, only videos from earlier entries.
                        introductionObject.setVideoObjectListV2(this.VideoObjectListV2);
                        addViewByLayer(introductionObject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(introductionObject);
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.PictureScrollObjectFormatter"))
                    {
                        // Scroll variants are checked in order. Any ScrollType other than
                        // "Default" gives a cover flow, even when Paging or Looping is also set;
                        // otherwise Paging is tried, then Looping, then a normal scroll. equals
                        // compares the stored Object with a String, so only a String value matches
                        // here; a Boolean true would not match "true" below.
                        if (whiteboardObjectDictionaryArray.get(i).containsKey("ScrollType") && (!whiteboardObjectDictionaryArray.get(i).get("ScrollType").equals("Default")))  //非預設的捲軸模式, 有其他模型
                        {
                            CoverFlowObject coverFlowObject = new CoverFlowObject(context);
                            coverFlowObject.page = this.page;
                            coverFlowObject.setImageSection(this);
                            coverFlowObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                            coverFlowObject.intital(layoutParams.width, layoutParams.height);
                            coverFlowObject.parseXml();
                            addViewByLayer(coverFlowObject, whiteboardObjectDictionaryArray.get(i));  //addViewByLayer (object, dictionary)加入某一層
                            whiteBoardObjectList.add(coverFlowObject);
                        }
                        else if (whiteboardObjectDictionaryArray.get(i).containsKey("Paging") && (whiteboardObjectDictionaryArray.get(i).get("Paging").equals("true")))   //如果為分頁模式
                        {
                            PictureScrollPagingObject pictureScrollObject = new PictureScrollPagingObject(context);
                            pictureScrollObject.page = this.page;
                            pictureScrollObject.setImageSection(this);
                            pictureScrollObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                            pictureScrollObject.intital(layoutParams.width, layoutParams.height);
                            pictureScrollObject.parseXml();
                            addViewByLayer(pictureScrollObject, whiteboardObjectDictionaryArray.get(i));  //addViewByLayer (object, dictionary)加入某一層
                            whiteBoardObjectList.add(pictureScrollObject);
                            // StartFromEnd runs only for paging scrolls, and only after the object
                            // has been added to the view and to the list.
                            pictureScrollObject.StartFromEnd();
                        }
                        else if (whiteboardObjectDictionaryArray.get(i).containsKey("Looping") && (whiteboardObjectDictionaryArray.get(i).get("Looping").equals("true")))   //如果為循環模式
                        {
                            PictureScrollLoopingObject pictureScrollObject = new PictureScrollLoopingObject(context);
                            pictureScrollObject.page = this.page;
                            pictureScrollObject.setImageSection(this);
                            pictureScrollObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                            pictureScrollObject.intital(layoutParams.width, layoutParams.height);
                            pictureScrollObject.parseXml();
                            addViewByLayer(pictureScrollObject, whiteboardObjectDictionaryArray.get(i));  //addViewByLayer (object, dictionary)加入某一層
                            whiteBoardObjectList.add(pictureScrollObject);
                        }
                        else   //普通捲軸
                        {
                            PictureScrollNormalObject pictureScrollObject = new PictureScrollNormalObject(context);
                            pictureScrollObject.page = this.page;
                            pictureScrollObject.setImageSection(this);
                            pictureScrollObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                            pictureScrollObject.intital(layoutParams.width, layoutParams.height);
                            pictureScrollObject.parseXml();
                            addViewByLayer(pictureScrollObject, whiteboardObjectDictionaryArray.get(i));  //addViewByLayer (object, dictionary)加入某一層
                            whiteBoardObjectList.add(pictureScrollObject);
                        }
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.HtmlScriptObjectFormatter"))
                    {
                        HtmlScriptObject webObject = new HtmlScriptObject(context);
                        webObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        webObject.intital(layoutParams.width, layoutParams.height);
                        webObject.parseXml();
                        addViewByLayer(webObject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(webObject);
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.RQSendObjectFormatter"))
                    {
                        Log.d(DEV, "add RandomQuestionFinalSectionObjectFormatter");
                        RQSendObject rqObj = new RQSendObject(this.context);
                        rqObj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        rqObj.intital(layoutParams.width, layoutParams.height);
                        rqObj.parseXml();
                        // Send and reset objects are added with addView instead of addViewByLayer,
                        // so they skip layer placement. They also never enter
                        // whiteBoardObjectList.
                        addView(rqObj);
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.RQResetObjectFormatter"))
                    {
                        Log.d(DEV, "add RandomQuestionFinalSectionObjectFormatter");
                        RQResetObject rqObj = new RQResetObject(this.context);
                        rqObj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        rqObj.intital(layoutParams.width, layoutParams.height);
                        rqObj.parseXml();
                        // As with the send object, the reset object bypasses layering and is kept
                        // in no list.
                        addView(rqObj);
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.SequencePlayObjectFormatter"))
                    {
                        SequensePlayObject sequensePlayObject = new SequensePlayObject(this.context);
                        sequensePlayObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        sequensePlayObject.intital(layoutParams.width, layoutParams.height);
                        addViewByLayer(sequensePlayObject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(sequensePlayObject);
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.SequenseAnimationPictureObjectFormatter"))
                    {
                        SequenseAnimationPictureObject sequenseAnimationPictureObject = new SequenseAnimationPictureObject(this.context);
                        sequenseAnimationPictureObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        sequenseAnimationPictureObject.intital(layoutParams.width, layoutParams.height);
                        addViewByLayer(sequenseAnimationPictureObject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(sequenseAnimationPictureObject);
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.MutableAnimationAreaObjectFormatter"))
                    {
                        MutableAnimationAreaObject mutableAnimationAreaObject = new MutableAnimationAreaObject(this.context);
                        mutableAnimationAreaObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        mutableAnimationAreaObject.intital(layoutParams.width, layoutParams.height);
                        addViewByLayer(mutableAnimationAreaObject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(mutableAnimationAreaObject);
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.AnimationGroupPlayerObjectFormatter"))
                    {
                        AnimationGroupPlayerObject animationGroupPlayerObject = new AnimationGroupPlayerObject(this.context);
                        animationGroupPlayerObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        // The formatter type is copied onto the object before its initial call.
                        animationGroupPlayerObject.FormatterType = type;
                        animationGroupPlayerObject.initial(layoutParams.width, layoutParams.height);
                        addViewByLayer(animationGroupPlayerObject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(animationGroupPlayerObject);
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.ErasingPictureObjectFormatter"))
                    {
                        ErasingPictureObject erasingPictureObject = new ErasingPictureObject(this.context);
                        erasingPictureObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        erasingPictureObject.initial(layoutParams.width, layoutParams.height);
                        addViewByLayer(erasingPictureObject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(erasingPictureObject);
                    }
                    else if (type.equals("Hamastar.AddIns.Whiteboard.CarouselObjectFormatter"))
                    {
                        CarouselObject carouselObject = new CarouselObject(this.context);
                        carouselObject.setImageSection(this);
                        carouselObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        carouselObject.intital(layoutParams.width, layoutParams.height);
                        addViewByLayer(carouselObject, whiteboardObjectDictionaryArray.get(i));  //addViewByLayer (object, dictionary)加入某一層
                        whiteBoardObjectList.add(carouselObject);
                    } else if (type.equals("Hamastar.AddIns.Whiteboard.ExamFinishRectangleObjectFormatter")) {
                        ExamFinishRectangleObject examFinishRectangleObject = new ExamFinishRectangleObject(this.context);
                        // Unlike the other types, this object receives the whole array and the
                        // index instead of a single dictionary.
                        examFinishRectangleObject.setAttributeDictionary(whiteboardObjectDictionaryArray, i);
                        examFinishRectangleObject.intital(layoutParams.width, layoutParams.height);
                        addViewByLayer(examFinishRectangleObject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(examFinishRectangleObject);
                    } else if (type.equals("Hamastar.AddIns.Whiteboard.HyperLinkObjectFormatter")) {
                        HyperLinkObject hyperLinkObject = new HyperLinkObject(context);
                        hyperLinkObject.page = this.page;
                        hyperLinkObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        hyperLinkObject.initial(layoutParams.width, layoutParams.height);
                        addViewByLayer(hyperLinkObject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(hyperLinkObject);
                    } else if (type.equals("Hamastar.AddIns.Whiteboard.EditTextObjectFormatter")) {
                        EditTextObject editTextObject = new EditTextObject(context);
                        editTextObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        editTextObject.initial(layoutParams.width, layoutParams.height);
                        addViewByLayer(editTextObject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(editTextObject);
                    } else if (type.equals("Hamastar.AddIns.Whiteboard.AffectObjectFormatter")) {
                        AffectObject affectObject = new AffectObject(context);
                        affectObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        // Affect objects are given the imageSection field, not this instance, and
                        // this method never assigns that field.
                        affectObject.imageSection = this.imageSection;
                        affectObject.initial(layoutParams.width, layoutParams.height);
                        addViewByLayer(affectObject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(affectObject);
                        // Only affect objects are tracked in affectObjectList, which is emptied at
                        // the start of each call; finish objects below are not tracked there.
                        this.affectObjectList.add(affectObject);
                    } else if (type.equals("Hamastar.AddIns.Whiteboard.AffectFinishObjectFormatter")) {
                        AffectFinishObject affectFinishObject = new AffectFinishObject(context);
                        affectFinishObject.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
                        // The finish object is given the same imageSection field as the affect
                        // objects.
                        affectFinishObject.imageSection = this.imageSection;
                        affectFinishObject.initial(layoutParams.width, layoutParams.height);
                        addViewByLayer(affectFinishObject, whiteboardObjectDictionaryArray.get(i));
                        whiteBoardObjectList.add(affectFinishObject);
                    }
                }
            }
        }
    }

}
