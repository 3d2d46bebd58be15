/*
 * Lets a rectangle on a page trigger the next step of an animation group when it is touched.
 * `initial` records the window size and then runs the inherited XML parsing, which fills
 * `layoutParams` and `attributeDictionary`. `hitTest` shifts a touch point by the page-turn
 * container's margins and checks it against `layoutParams`. `doClick` asks the parent
 * `ImageSection` whether the group named by the `AnimationGroupIdentifier` attribute has another
 * animation, and if so has that section play it at the shifted touch point.
 */
package jalsanor.hamastars.ebook.InteractionObject;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.RectangleObject;

public class AnimationGroupPlayerObject extends RectangleObject implements ScaleAbleObject ,ReleaseAbleObject, WhiteboardObject {

	final String DEV="AnimationGroupPlayerObject";
	
	
	public String identifier;
	public int orderIndex;
	public String InteractiveType;
	public String FormatterType;
	public String PathUrl;
	public int LayerIndex;
	public boolean showColor=true;
	public boolean showHint=false;
	public int parentWidth=0;
	public int parentHeight=0;
	
	public double scaleX;
	public double scaleY;
	public double scaleW;
	public double scaleH;
	
	
	public View thisView;
	public AnimationGroupPlayerObject(Context context) {
		super(context);
		Log.d(DEV,"initial AnimationGroupPlayerObject");

		
		thisView=this;
	}
	@Override
	public void initial(int WinodowWidth,int WinodowHeight)
    {

		parentWidth = WinodowWidth;
		parentHeight = WinodowHeight;
        parseXml();
    }

	
	@Override
	public void parseXml()
    {
    	super.parseXml();
    }
	@Override
	public String getIdentifier() {
		return identifier;
	}
	@Override
	public void release() {
		
	}

	
	
	public int getOrderIndex() {
		return orderIndex;
	}
	
	public RelativeLayout.LayoutParams getTheLayoutParams() {
		return layoutParams;
	}
	public String getFormatterType() {
		return FormatterType;
	}

	public String getName() {
		return null;
	}




	public void RequestLayout() {
		this.requestLayout();
	}


    /**
     * Returns this object when the point lands inside its bounds, or null. For example, a touch at
     * (120,80) with page-turn margins (20,10) becomes (100,70), which hits an object whose
     * leftMargin is 100, topMargin is 70 and size is 50x40.
     */
    public AnimationGroupPlayerObject hitTest(float x,float y)
    {
        AnimationGroupPlayerObject object=null;

        // Before layoutParams is set the method always returns null.
        if(layoutParams != null)
        {
			// convert touch coordinates into the page-turn container's space
			if(Main.controller.pageTurnEffrect != null)
			{
				int leftMargin= ((RelativeLayout.LayoutParams)Main.controller.pageTurnEffrect.getLayoutParams()).leftMargin;
				int topMargin= ((RelativeLayout.LayoutParams)Main.controller.pageTurnEffrect.getLayoutParams()).topMargin;

				x = x - leftMargin;
				y = y - topMargin;
			}

			Log.i(DEV, "x="+x+",y="+y);
			
            // A 1x1 rectangle turns `Rect.intersects` into a point test that leaves out the right
            // and bottom edges: with the bounds [100,150), x=150 misses.
            Rect rect=new Rect((int)x,(int)y,(int)(x+1),(int)(y+1));

            Rect object_rect=new Rect(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.leftMargin+layoutParams.width,layoutParams.topMargin+layoutParams.height);

            if(Rect.intersects(rect,object_rect))
            {
                object=this;
            }

        }

        return object;
    }


	/**
	 * Returns true only when the group had a next animation and it was started. The parent must be
	 * an `ImageSection`, or the cast throws `ClassCastException`.
	 */
	public boolean doClick(float x,float y)
	{
		boolean isDone=false;
		ImageSection section =  (ImageSection) thisView.getParent();
		if(section.hasNextGroupAnimation(attributeDictionary.get("AnimationGroupIdentifier").toString()))
		{

			Point touchPoint = new Point((int)x, (int)y);

			// Only the point passed on to the section is shifted; the has-next check does not use
			// the coordinates.
			if(Main.controller.pageTurnEffrect != null)
			{
				touchPoint.x = (int)x - ((RelativeLayout.LayoutParams)Main.controller.pageTurnEffrect.getLayoutParams()).leftMargin;
				touchPoint.y = (int)y - ((RelativeLayout.LayoutParams)Main.controller.pageTurnEffrect.getLayoutParams()).topMargin;
			}
			section.groupPlayAnimation(attributeDictionary.get("AnimationGroupIdentifier").toString(),touchPoint);
			isDone=true;
		}

		return isDone;
	}

}
