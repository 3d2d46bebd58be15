/*
 * Draws a straight line joining two `InteractiveTouchRectangleObject` endpoints and tracks whether
 * that connection has been marked correct. `parseXml` reads bounds, stroke, colour, the From/To
 * identifiers, order and direction either from `attributeDictionary` or from
 * `Main.bookXmlDecoder`, depending on `Config.useSAXPaser`. It turns the bounds into fractions of
 * the initial target size, then into pixel margins of the parent. Once `fromObject` and `toObject`
 * are set, `initialInteraction` builds the line path from their centres. `setColor` picks the
 * paint from the showColor, showHint, correct and isPic flags. A click clears the correct state,
 * drops the connector's record from the current procedure slice and, for plus connectors, removes
 * the view.
 */
package jalsanor.hamastars.ebook.InteractionObject;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Record.RecordData;
import jalsanor.hamastars.ebook.WhiteBoardObject.LineObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject.PictureObject;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;

public class ConnectorObject extends LineObject implements InteractionObject {
    public String FormatterType;
    public String From;
    public String To;
    public String Interactivedirec;
    public String identifier;
    public String Name;

    /**
     * These four flags are the only inputs `setColor` uses to choose the line colour.
     */
    public boolean showColor = false;
    public boolean showHint = false;
    public boolean correct = false;
    public boolean isPic = false;
    public int orderIndex;
    public InteractiveTouchRectangleObject fromObject;
    public InteractiveTouchRectangleObject toObject;

    /**
     * Set in `parseXml` to true only when the direction attribute is exactly "Unidirectional".
     */
    public boolean unidirectional = false;
    String DEV = "ConnectorObject";
    //if it is a plusConnector, user can delete it after connected
    public boolean isPlusConnector;

    /**
     * Holds this connector so the anonymous click listener can reach it, because `this` inside
     * that listener means the listener.
     */
    ConnectorObject connectorObject;
    public ConnectorObject(Context context) {
        super(context);
        isPlusConnector = false;
        // "*" remains only on the decoder path; the SAX path replaces it with the parsed
        // attribute.
        Interactivedirec = "*";
        connectorObject = this;
    }


    @Override
    public void parseXml() {
        // The WRAP_CONTENT values are replaced at the end by the computed width and height.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        if(Config.useSAXPaser)
        {
            // A bound below 2 is raised to 3, so a purely horizontal or vertical line still gets a
            // visible box; for example, a width of 0.5 becomes 3.
            if (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) < 2) {
                attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", 3);
            }
            if (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) < 2) {
                attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", 3);
            }

            // Bounds become fractions of the initial target size. With X=200 and a target width of
            // 1000, scaleX is 0.2, and a parentWidth of 1500 later gives a leftMargin of 300.
            scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
            scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());

        } else {
            // Casting each value to double first makes the division floating-point, so a fraction
            // such as 200/1000 does not truncate to 0.
            scaleX = (double) Main.bookXmlDecoder.getWhiteboardObjectX() / (double) Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();
            scaleY = (double) Main.bookXmlDecoder.getWhiteboardObjectY() / (double) Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();
            scaleW = (double) Main.bookXmlDecoder.getWhiteboardObjectWidth() / (double) Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();
            scaleH = (double) Main.bookXmlDecoder.getWhiteboardObjectHeight() / (double) Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();
        }

        if (Config.useSAXPaser == true) {
            strokewidth = Double.parseDouble(attributeDictionary.get("PixelSize").toString());
            color = Integer.parseInt(attributeDictionary.get("ForeColor").toString());
            From = attributeDictionary.get("From").toString();
        } else {
            strokewidth = Main.bookXmlDecoder.getWhiteboardObjectStrokeWidth();
            color = Main.bookXmlDecoder.getWhiteboardObjectForeColor();
            From = Main.bookXmlDecoder.getConnectorObjectFrom();
        }

        if (Config.useSAXPaser == true) {
            To = attributeDictionary.get("To").toString();
        } else {
            To = Main.bookXmlDecoder.getConnectorObjectTo();
        }
        if (Config.useSAXPaser == true) {
            orderIndex = Integer.parseInt(attributeDictionary.get("ConnectOrderIndex").toString());
        } else {
            orderIndex = Main.bookXmlDecoder.getConnectorObjectOrderIndex();
        }

        if (Config.useSAXPaser == true) {
            identifier = attributeDictionary.get("Identifier").toString();
        } else {
            identifier = Main.bookXmlDecoder.getWhiteboardObjectIdentifier();
        }

        // Name is filled only on the SAX path and stays null on the decoder path.
        if (Config.useSAXPaser == true) {
            Name = attributeDictionary.get("Name").toString();
        }

        if (Config.useSAXPaser == true) {
            // Any value other than exactly "Unidirectional" counts as bidirectional.
            if (attributeDictionary.get("Interactivedirec").toString().equals("Unidirectional")) {
                unidirectional = true;
            } else {
                unidirectional = false;
            }
            Interactivedirec = attributeDictionary.get("Interactivedirec").toString();
        } else {
            if (Main.bookXmlDecoder.getConnectorObjectDirectional().equals("Unidirectional")) {
                unidirectional = true;
            } else {
                unidirectional = false;
            }
        }
        // parentWidth and parentHeight must be set before this runs; while they are 0, every
        // margin and size comes out 0.
        layoutParams.leftMargin = (int) ((double) parentWidth * scaleX);
        layoutParams.topMargin = (int) ((double) parentHeight * scaleY);
        layoutParams.width = (int) ((double) parentWidth * scaleW);
        layoutParams.height = (int) ((double) parentHeight * scaleH);

        this.setLayoutParams(layoutParams);
    }

    /**
     * Returns the pictures whose identifier equals From or To. It returns an empty list when the
     * input is null, and a picture matching both ids is still added only once.
     */
    public ArrayList<PictureObject> checkFromAndtoObject(List<PictureObject> PictureObjectList) {
        ArrayList<PictureObject> PictureObjectInConnector = new ArrayList<PictureObject>();
        if (PictureObjectList != null) {
            for (int i = 0; i < PictureObjectList.size(); i++) {
                String picID = PictureObjectList.get(i).identifier;
                if (picID.equals(From) || picID.equals(To)) {
                    Log.d(DEV,"connector has picture object: id=" + picID);
                    PictureObjectInConnector.add(PictureObjectList.get(i));
                }
            }
        }
        return PictureObjectInConnector;
    }

    @Override
    public void setColor() {
        // The order of precedence is: showColor uses the parsed colour, then showHint uses yellow,
        // then a correct non-picture connector uses orange, and everything else is transparent.
        if (showColor) {
            Log.d("mmmm",identifier + " showColor");
            paint.setColor(color);
        } else if (showHint) {
            Log.d("mmmm",identifier + " showHint");
            paint.setColor(Color.YELLOW);
        } else {
            if (correct && !isPic) {
                Log.d("mmmm",identifier + " correct && !isPic");
                paint.setColor(Color.parseColor("#ffa500"));
            } else {
                Log.d("mmmm",identifier + " else");
                paint.setColor(Color.TRANSPARENT);
            }
        }

    }

    @Override
    public void initialInteraction() {
        // Only fromObject is checked, so toObject must already be set whenever fromObject is.
        if (fromObject != null) {
            // build the line path relative to the top-left of both endpoints, padded by half the stroke
            Point p1 = fromObject.getCenter();
            Point p2 = toObject.getCenter();
            // The origin moves to the top-left of the two centres, minus half the stroke scaled by
            // the DPI ratio, so the stroke is not clipped. For example, centres (100,200) and
            // (300,50) with strokewidth 4 and ratio 1.5 give an offset of 3, so minx=97 and
            // miny=47, and the points become (3,153) and (203,3).
            int minx = Math.min(p1.x, p2.x) - (int) (strokewidth / 2f * CheckDeviceLayout.scaledRatioByDpi());
            int miny = Math.min(p1.y, p2.y) - (int) (strokewidth / 2f * CheckDeviceLayout.scaledRatioByDpi());
            p1.x -= minx;
            p2.x -= minx;
            p1.y -= miny;
            p2.y -= miny;
            originPath = new Path();
            originPath.moveTo(p1.x, p1.y);
            originPath.lineTo(p2.x, p2.y);
            // `Path.set` copies originPath, so later changes to path leave originPath as built
            // here.
            path = new Path();
            path.set(originPath);

        }
    }

    @Override
    public void enableInteraction() {
    }

    @Override
    public void disableInteraction() {
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }


    @Override
    public int getOrderIndex() {
        return orderIndex;
    }

    @Override
    public RelativeLayout.LayoutParams getTheLayoutParams() {
        return layoutParams;
    }

    @Override
    public void showHand() {
    }

    @Override
    public void RequestLayout() {
        this.requestLayout();
    }

    @Override
    public void setCorrect(boolean b) {
        // Invalidating asks for a redraw so the new correct state is painted.
        correct = b;
        this.invalidate();
    }

    public void setCorrect(boolean b, boolean isPic) {
        Log.i("mmmm",identifier + " " + b + "  isPic=" + isPic);
        correct = b;
        this.isPic = isPic;
        this.invalidate();
    }

    @Override
    public void setState(RecordData data) {
    }

    @Override
    public void showHint() {
        showHint = true;
        this.invalidate();
    }

    @Override
    public void showColor() {
        // Unlike showHint and hideHint, this does not invalidate, so the colour change appears
        // only on the next redraw.
        showColor = true;
    }

    @Override
    public void showWrongIcon() {
    }

    @Override
    public void showCorrectIcon() {
    }

    @Override
    public void showCorrectAnswerIcon() {
    }


    @Override
    public void hideHand() {

    }

    @Override
    public void replyPicture() {

    }

    @Override
    public void hideColor() {
        showColor = false;
    }

    @Override
    public void hideCorrectAnswerIcon() {
    }

    @Override
    public void hideCorrectIcon() {
    }

    @Override
    public void hideHint() {
        showHint = false;
        this.invalidate();
    }

    /**
     * Besides returning the flag, this also asks for a redraw.
     */
    @Override
    public boolean getCorrect() {
        this.invalidate();
        return correct;
    }

    /**
     * Edges count as inside: with leftMargin 10 and width 20, any x from 10 to 30 inclusive
     * passes.
     */
    @Override
    public boolean isInSide(float x, float y) {
        Log.d(DEV,"bound: x=(" + (layoutParams.leftMargin) + "," + (layoutParams.leftMargin + layoutParams.width) + ")," +
                "  y=(" + (layoutParams.topMargin) + "," + (layoutParams.topMargin + layoutParams.height) + ")");
            if (x >= layoutParams.leftMargin && x <= layoutParams.leftMargin + layoutParams.width) {
                if (y >= layoutParams.topMargin && y <= layoutParams.topMargin + layoutParams.height) {
                    return true;
                }
            }
            return false;
    }

    public String getFrom() {
        return From;
    }

    public String getTo() {
        return To;
    }

    public String getFormatterType() {
        return FormatterType;
    }

    public String getName() {
        return Name;
    }

    @Override
    public Point getCenter() {
        return null;
    }

    @Override
    public RecordData getRecordData() {
        return null;
    }

    /**
     * A click clears correct, redraws, and removes this identifier's connector record from the
     * current procedure slice. Only a plus connector that is still attached to a parent is then
     * detached from that parent.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d(DEV, identifier + " OnClick");
            correct = false;
            v.invalidate();
            Main.controller.currentProcedureSlice().removeConnectorRocordByID(identifier);
            if (isPlusConnector && connectorObject.getParent() != null) {
                ((ViewGroup) connectorObject.getParent()).removeView(connectorObject);
            }
        }
    };

}
