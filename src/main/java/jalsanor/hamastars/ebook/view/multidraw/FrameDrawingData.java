/*
 * Snapshots one page's drawn notes as attribute maps, together with the board size at capture
 * time. getUserCreateObjectCollection later rebuilds each map as a BrushObject sized to that
 * board.
 */
package jalsanor.hamastars.ebook.view.multidraw;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.BrushObject;

public class FrameDrawingData {

    private LinkedList<HashMap<String, Object>> attributeCollection = new LinkedList<HashMap<String, Object>>();

    private int parentWidth;

    private int parentHeight;

    /**
     * Stores note.getAttribute() for each note, in order; an empty collection gives an empty
     * snapshot.
     */
    public FrameDrawingData(LinkedList<UserCreateObject> noteCollection, int parentWidth, int parentHeight) {
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;

        for (UserCreateObject note : noteCollection) {
            attributeCollection.add(note.getAttribute());
        }

    }

    /**
     * Returns the internal list itself, so any change made through it alters this snapshot.
     */
    public List<HashMap<String, Object>> getAttributeCollection() {
        return this.attributeCollection;
    }

    public LinkedList<UserCreateObject> getUserCreateObjectCollection(Context context) {

        LinkedList<UserCreateObject> noteCollection = new LinkedList<UserCreateObject>();

        for (HashMap<String, Object> attribute : attributeCollection) {
            // Every stored map becomes a BrushObject, whatever kind of note produced it. The
            // attributes are set before initital and reScaling, which both receive the stored
            // parent size.
            BrushObject brush = new BrushObject(context);

            brush.setAttributeDictionary(attribute);
            brush.initital(parentWidth, parentHeight);
            brush.reScaling(parentWidth, parentHeight);

            noteCollection.add(brush);
        }

        return noteCollection;
    }

}
