/*
 * Builds a single shared table of interactive board layouts, keyed by the style ID strings "1" to
 * "4". Each layout gives a 1024×768 design size, four [x, y, w, h] slots and a background image
 * path under boardStyle/interactive. All four entries use the same slots and differ only in their
 * background file. getSelf creates the table on first use; release empties it and clears the
 * static reference so that the next getSelf rebuilds it.
 */
package jalsanor.hamastars.ebook.GoEzB.BoardStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class InteractiveBoardStyle {

    /**
     * Set by getSelf on first use and reset to null by release.
     */
    public static InteractiveBoardStyle interactiveBoardStyle = null;
    //Key = StyleID, Value = board style information
    public LinkedHashMap<String, BoardStyle> styleInfo = null;

    /**
     * Relative folder prefix, joined with the platform separator, that is put in front of each
     * background file name.
     */
    private String fileFolderPath = null;

    /**
     * Non-static inner class, so each entry is created from inside an InteractiveBoardStyle
     * instance, here its constructor.
     */
    public class BoardStyle {
        public int[] size = null; //The width is [0], height is [1].
        //int[]=[x, y, w, h]
        public List<int[]> rectList = null;
        public String backgroundFile = "";

        public BoardStyle() {
            size = new int[2];
            rectList = new ArrayList<>();
        }

        /**
         * Drops the arrays and the list so that a released entry cannot be laid out again; it is
         * called for each entry by the outer release.
         */
        private void release() {
            size = null;
            rectList.clear();
            rectList = null;
            backgroundFile = null;
        }
    }

    public InteractiveBoardStyle() {
        // A LinkedHashMap keeps insertion order, so iterating styleInfo yields IDs 1, 2, 3, 4 in
        // that order.
        styleInfo = new LinkedHashMap<>();
        fileFolderPath = "boardStyle" + File.separator + "interactive" + File.separator;

        BoardStyle bs = new BoardStyle();
        bs.size[0] = 1024;
        bs.size[1] = 768;
        // StyleID = 1
        bs.rectList.add(new int[] {14, 104, 301, 319});
        bs.rectList.add(new int[] {401, 10, 371, 278});
        bs.rectList.add(new int[] {258, 437, 294, 281});
        bs.rectList.add(new int[] {653, 309, 331, 317});
        bs.backgroundFile = fileFolderPath + "01.png";
        styleInfo.put("1", bs);

        bs = new BoardStyle();
        bs.size[0] = 1024;
        bs.size[1] = 768;
        // StyleID = 2
        bs.rectList.add(new int[] {14, 104, 301, 319});
        bs.rectList.add(new int[] {401, 10, 371, 278});
        bs.rectList.add(new int[] {258, 437, 294, 281});
        bs.rectList.add(new int[] {653, 309, 331, 317});
        bs.backgroundFile = fileFolderPath + "02.png";
        styleInfo.put("2", bs);

        bs = new BoardStyle();
        bs.size[0] = 1024;
        bs.size[1] = 768;
        // StyleID = 3
        bs.rectList.add(new int[] {14, 104, 301, 319});
        bs.rectList.add(new int[] {401, 10, 371, 278});
        bs.rectList.add(new int[] {258, 437, 294, 281});
        bs.rectList.add(new int[] {653, 309, 331, 317});
        bs.backgroundFile = fileFolderPath + "03.png";
        styleInfo.put("3", bs);

        bs = new BoardStyle();
        bs.size[0] = 1024;
        bs.size[1] = 768;
        // StyleID = 4
        bs.rectList.add(new int[] {14, 104, 301, 319});
        bs.rectList.add(new int[] {401, 10, 371, 278});
        bs.rectList.add(new int[] {258, 437, 294, 281});
        bs.rectList.add(new int[] {653, 309, 331, 317});
        bs.backgroundFile = fileFolderPath + "04.png";
        styleInfo.put("4", bs);
    }

    /**
     * Builds the table on the first call; after release, the next call builds a fresh one.
     */
    public static InteractiveBoardStyle getSelf() {
        if (interactiveBoardStyle == null)
            interactiveBoardStyle = new InteractiveBoardStyle();

        return interactiveBoardStyle;
    }

    /**
     * Releases every entry before clearing the map, so styleInfo is null on this instance
     * afterwards and holders of the old instance must call getSelf again.
     */
    public void release() {
        if (styleInfo != null) {
            for (String key : styleInfo.keySet())
                styleInfo.get(key).release();

            styleInfo.clear();
            styleInfo = null;
        }
        interactiveBoardStyle = null;
    }
}
