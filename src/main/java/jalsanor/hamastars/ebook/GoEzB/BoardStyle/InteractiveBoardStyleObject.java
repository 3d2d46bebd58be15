/*
 * Shows one interactive board as a FrameLayout. The StyleID entry of the attribute map picks a
 * style, which supplies a design size, one embedded-object slot per style rectangle, and a
 * background bitmap added after those slots. The constructor builds the children, initial places
 * the board at the bounds stored in the attribute map and sizes each embedded object in proportion
 * to the style's design size, and reScaling repeats that placement when the parent size changes
 * relative to InitialTargetSize. The attribute map, held by reference, is the state every step
 * reads. release recycles the bitmaps, releases the children and detaches all views.
 */
package jalsanor.hamastars.ebook.GoEzB.BoardStyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject.EmbeddedObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class InteractiveBoardStyleObject extends FrameLayout implements ReleaseAbleObject, ScaleAbleObject, UserCreateObject, WhiteboardObject {

    private Context context = null;
    /**
     * Density ratio from CheckDeviceLayout, read once in the constructor and used in both layout
     * passes.
     */
    private float scaledRatio = 1f;
    public ImageSection imageSection = null;
    public int parentWidth = 0;
    public int parentHeight = 0;

    private HashMap<String, Object> attributeDictionary = null;
    /**
     * Style entry found by StyleID; when the ID is unknown this is null and the constructor
     * creates no children.
     */
    private InteractiveBoardStyle.BoardStyle interactiveBoardStyleInfo = null;

    /**
     * Filled by addEmbeddedObject in the order the slots are processed, each object carrying its
     * slot index.
     */
    public List<EmbeddedObject> embeddedObjectList = null;
    private Bitmap backgroundBitmap = null;
    private FrameLayout background = null;
    public RelativeLayout alphaDraggedInteractiveObject = null;

    /**
     * Created by initial and then changed in place by reScaling, so initial has to run first.
     */
    private android.widget.RelativeLayout.LayoutParams currentLayoutParams = null;

    /**
     * The board is not sized or positioned until initial is called with the parent size.
     */
    public InteractiveBoardStyleObject(Context context, HashMap<String, Object> dic, ImageSection imageSection) {
        super(context);

        this.context = context;
        this.imageSection = imageSection;
        scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
        this.setBackgroundColor(Color.WHITE);
        // dic must contain StyleID, and its string form selects the style: an Integer 2 and a
        // String "2" both pick style 2.
        interactiveBoardStyleInfo = InteractiveBoardStyle.getSelf().styleInfo.get(dic.get("StyleID").toString());

        if (interactiveBoardStyleInfo != null) {
            String[] embeddedObjectIDListFromDictionary = null;
            boolean notFromDictionary = false;
            embeddedObjectList = new ArrayList<>();

            // If attributeDictionary exists, the embedded object IDs are taken from it.
            if (attributeDictionary != null)
                embeddedObjectIDListFromDictionary = attributeDictionary.get("EmbeddedObjectIDList").toString().split(",");
            else {
                // Keeps dic itself as the attribute map, so the later reads in initial, reScaling
                // and getIdentifier see any changes the caller makes to it.
                setAttributeDictionary(dic);
                notFromDictionary = true;
            }

            // One pass per style rectangle; i is passed to addEmbeddedObject as the slot number.
            for (int i=0; i<interactiveBoardStyleInfo.rectList.size(); i++) {

                if (!notFromDictionary) {
                    for (int j=0; j<imageSection.userCreateObjectList.size(); j++) {


                        if (imageSection.userCreateObjectList.get(j).getAttribute() != null &&
                                imageSection.userCreateObjectList.get(j).getAttribute().containsKey("Identifier") &&
                                imageSection.userCreateObjectList.get(j).getAttribute().get("Identifier").toString().equals(embeddedObjectIDListFromDictionary[i])) {

                            addEmbeddedObject((EmbeddedObject) imageSection.userCreateObjectList.get(j),i);
                            break;
                        } else if (j == imageSection.userCreateObjectList.size()-1){
                            /*
                             * Init empty EmbeddedObject reason is ensure the indexOfEmbeddedObject same to
                             * embeddedObjectIDListFromDictionary. Otherwise, I create a EmbeddedObject with indexOfEmbeddedObject
                             * maybe will no corresponding to the embeddedObjectIDListFromDictionary.
                             */

                            EmbeddedObject eo = new EmbeddedObject(context);
                            addEmbeddedObject(eo, i);
                        }
                    }
                } else {
                    //All EmbeddedObject is uncreate before, because it create with new style
                    EmbeddedObject eo = new EmbeddedObject(context);
                    addEmbeddedObject(eo, i);
                }
            }

            // This is added after the embedded objects, so FrameLayout draws this full-size
            // background on top of them.
            background = new FrameLayout(context);
            // Loads the background at full ARGB_8888 depth; this bitmap belongs to the board and
            // is recycled in release.
            backgroundBitmap = LoadAssetsImage.loadBitmap(InteractiveBoardStyle.getSelf().styleInfo.get(dic.get("StyleID").toString()).backgroundFile, Bitmap.Config.ARGB_8888);
            background.setBackground(new BitmapDrawable(null, backgroundBitmap));
            this.addView(background, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Bounds are read as integer strings, so a missing key or a non-integer value throws here.
     */
    public void initial(int parentWidth, int parentHeight) {
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;

        currentLayoutParams = new android.widget.RelativeLayout.LayoutParams(Integer.parseInt(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()), Integer.parseInt(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()));
        currentLayoutParams.leftMargin = Integer.parseInt(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString());
        currentLayoutParams.topMargin = Integer.parseInt(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString());
        this.setLayoutParams(currentLayoutParams);

        // Ratio of the board's size to the style's design size times density. Because child sizes
        // are multiplied by scaledRatio again below, the density cancels out. Example: bounds
        // 512×384 on the 1024×768 style give 0.5 on both axes, so an object whose sizeAndLocation
        // is {401, 10, 371, 278} gets margins 200, 5 and size 185×139 after truncation.
        float widthScaledRatio = (currentLayoutParams.width)/(interactiveBoardStyleInfo.size[0]*scaledRatio);
        float heightScaledRatio = (currentLayoutParams.height)/(interactiveBoardStyleInfo.size[1]*scaledRatio);

        for (int i=0; i<embeddedObjectList.size(); i++) {
            // sizeAndLocation is read as x, y, width, height; the int casts truncate toward zero.
            android.widget.FrameLayout.LayoutParams fl = new android.widget.FrameLayout.LayoutParams((int)(embeddedObjectList.get(i).sizeAndLocation[2] * scaledRatio * widthScaledRatio), (int)(embeddedObjectList.get(i).sizeAndLocation[3] * scaledRatio * heightScaledRatio));
            fl.leftMargin = (int)(embeddedObjectList.get(i).sizeAndLocation[0] * scaledRatio * widthScaledRatio);
            fl.topMargin = (int)(embeddedObjectList.get(i).sizeAndLocation[1] * scaledRatio * heightScaledRatio);
            embeddedObjectList.get(i).setLayoutParams(fl);
        }
    }

    /**
     * Gives eo its slot index and this board, attaches it as a child and records it in the list.
     * Since addView appends, later slots are drawn above earlier ones, and the background added
     * afterwards is drawn above all of them.
     */
    public void addEmbeddedObject(EmbeddedObject eo, int indexOfEmbeddedObject) {
        eo.initial(indexOfEmbeddedObject, this);
        this.addView(eo);
        embeddedObjectList.add(eo);
    }

    /**
     * Returns where the dictionary's Identifier sits in this board's comma-separated
     * EmbeddedObjectIDList. For the list "a,b,c" and Identifier "b" the result is 1; an unlisted
     * ID gives -1. Both maps must hold the keys read here.
     */
    public int getIndexFromEmbeddedObjectDictionary(HashMap<String, Object> dictionary) {
        String[] embeddedObjectIDListFromDictionary = this.getAttribute().get("EmbeddedObjectIDList").toString().split(",");

        for (int i=0; i<embeddedObjectIDListFromDictionary.length; i++) {
            if (dictionary.get("Identifier").toString().equals(embeddedObjectIDListFromDictionary[i]))
                return i;
        }
        return -1;
    }

    /**
     * Recycles both bitmaps and releases each embedded object before removeAllViews detaches them.
     * initial, reScaling, getIdentifier and getLayerIndex read fields that are nulled here.
     */
    @Override
    public void release() {
        context = null;
        imageSection = null;
        if (alphaDraggedInteractiveObject != null && alphaDraggedInteractiveObject.getBackground() != null && ((BitmapDrawable)alphaDraggedInteractiveObject.getBackground()).getBitmap() != null) {
            ((BitmapDrawable)alphaDraggedInteractiveObject.getBackground()).getBitmap().recycle();
            alphaDraggedInteractiveObject = null;
        }

        if (embeddedObjectList != null) {
            for (int i=0; i<embeddedObjectList.size(); i++)
                embeddedObjectList.get(i).release();

            embeddedObjectList.clear();
            embeddedObjectList = null;
        }

        interactiveBoardStyleInfo = null;
        currentLayoutParams = null;
        attributeDictionary = null;
        // The null check lets a second release call, or a board whose style was not found, skip
        // recycling.
        if (backgroundBitmap != null)
            backgroundBitmap.recycle();
        backgroundBitmap = null;
        background = null;
        this.removeAllViews();
    }

    /**
     * Scales the stored bounds by how the parent changed relative to InitialTargetSize, then lays
     * out the children again from the new board size, as initial does.
     */
    @Override
    public void reScaling(int parentWidth, int parentHeight) {
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
        // Example: InitialTargetSize.Width 1024 and a parent 1536 wide give 1.5, so a stored width
        // of 512 becomes 768 and an X of 100 becomes 150.
        float widthScaledRatio = parentWidth/Float.parseFloat(attributeDictionary.get("InitialTargetSize.Width").toString());
        float heightScaledRatio = parentHeight/Float.parseFloat(attributeDictionary.get("InitialTargetSize.Height").toString());
        currentLayoutParams.width = (int)(Integer.parseInt(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())*widthScaledRatio);
        currentLayoutParams.height = (int)(Integer.parseInt(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())*heightScaledRatio);
        currentLayoutParams.leftMargin = (int)(Integer.parseInt(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())*widthScaledRatio);
        currentLayoutParams.topMargin = (int)(Integer.parseInt(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())*heightScaledRatio);

        if (embeddedObjectList != null) {
            widthScaledRatio = (currentLayoutParams.width)/(interactiveBoardStyleInfo.size[0]*scaledRatio);
            // Uses the width and height just computed, so the children follow the rescaled board
            // instead of the bounds first set by initial.
            heightScaledRatio = (currentLayoutParams.height)/(interactiveBoardStyleInfo.size[1]*scaledRatio);

            for (int i=0; i<embeddedObjectList.size(); i++) {
                android.widget.FrameLayout.LayoutParams fl = new android.widget.FrameLayout.LayoutParams((int)(embeddedObjectList.get(i).sizeAndLocation[2] * scaledRatio * widthScaledRatio), (int)(embeddedObjectList.get(i).sizeAndLocation[3] * scaledRatio * heightScaledRatio));
                fl.leftMargin = (int)(embeddedObjectList.get(i).sizeAndLocation[0] * scaledRatio * widthScaledRatio);
                fl.topMargin = (int)(embeddedObjectList.get(i).sizeAndLocation[1] * scaledRatio * heightScaledRatio);
                embeddedObjectList.get(i).setLayoutParams(fl);
            }
        }
    }

    /**
     * hitTest, erase and cancleDelete have empty bodies, so these whiteboard calls leave the board
     * unchanged.
     */
    @Override
    public void hitTest(Rect dirty) {

    }

    @Override
    public void erase() {

    }

    @Override
    public void cancleDelete() {

    }

    @Override
    public void setAttributeDictionary(HashMap<String, Object> dic) {
        // Stores the caller's map by reference, not a copy.
        attributeDictionary = dic;
    }

    @Override
    public HashMap<String, Object> getAttribute() {
        return attributeDictionary;
    }

    @Override
    public String getXFileName() {
        return null;
    }

    @Override
    public void setXFileName(String fileName) {

    }

    @Override
    public String getIdentifier() {
        // Throws if the map has no Identifier entry.
        return attributeDictionary.get("Identifier").toString();
    }

    @Override
    public int getLayerIndex() {
        // A missing LayerIndex means layer 0; a value that is present must parse as an int.
        return attributeDictionary.containsKey("LayerIndex") ? Integer.parseInt(attributeDictionary.get("LayerIndex").toString()) : 0;
    }

    /**
     * Both delete queries answer false for this board.
     */
    @Override
    public boolean deleteAsk() {
        return false;
    }

    @Override
    public boolean shouldDelete() {
        return false;
    }
}
