/*
 * Fills a rounded rectangle with one corner radius behind its RelativeLayout children, colored
 * through setColor and sized through setSize.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.widget.RelativeLayout;

public class RoundedRect extends RelativeLayout{
    
	@Override
	protected void onDraw(Canvas canvas) {
		
		shapeDrawable.draw(canvas);
		
	};
	
	
	private ShapeDrawable shapeDrawable = null;
	
	public RoundedRect(Context context, float shapeRadius) {
		
		super(context);
		
		shapeDrawable = new ShapeDrawable(new RoundRectShape(
				new float[] { shapeRadius, shapeRadius, shapeRadius,
						shapeRadius, shapeRadius, shapeRadius, shapeRadius,
						shapeRadius }, null, null));
	}
	
	public void setColor(int paneColor){
		shapeDrawable.getPaint().setColor(paneColor);
	}
	
	/**
	 * Needs layout params already set, for example after being added to a parent. The transparent
	 * background lets onDraw run.
	 */
	public void setSize(int width, int height){
		getLayoutParams().width = width;
		getLayoutParams().height = height;
		requestLayout();
		shapeDrawable.setBounds(0, 0, width, height);
		setBackgroundColor(Color.TRANSPARENT);
	}
	
}
