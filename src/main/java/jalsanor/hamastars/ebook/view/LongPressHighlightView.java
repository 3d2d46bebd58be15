/*
 * Draws a soft white glow at a stored point. The constructor makes a LongPressEventFunction, given
 * this view, the touch listener. setLongPoint stores the point and requests a redraw, and
 * dispatchDraw paints a radial-gradient circle of radius 50 centred on it.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.EventFunction.LongPressEventFunction;
import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * 利用長按事件，記錄當前座標，進行螢幕繪圖
 */
public class LongPressHighlightView extends RelativeLayout {
    final String DEV = "LongPressHighlightView";
    //畫筆
    private Paint paint;
    //長按座標
    private Point point;
    Context context;
    RadialGradient gradient;
    //繪圖事件
    public LongPressEventFunction longPressEventFunction;

    public LongPressHighlightView(Context context) {
        super(context);
        this.context = context;
        longPressEventFunction = new LongPressEventFunction(context, this);
        this.setOnTouchListener(longPressEventFunction);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        // Dithering smooths the banding in the gradient fill.
        paint.setDither(true);
    }


    public void setLongPoint(Point point) {
        this.point = point;
        // Schedules a redraw so dispatchDraw picks up the new point.
        this.invalidate();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Nothing is painted until a point has been set.
        if (point != null) {
            DebugMessage.informationLog(DEV, "dispatchDraw", "dispatchDraw point.x=" + point.x + "  point.y=" + point.y);
            // A new gradient is built on each draw, fading from opaque white at the point to
            // transparent at 50 pixels; CLAMP keeps the transparent edge colour beyond that
            // radius.
            gradient = new RadialGradient(point.x, point.y, 50, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP);
            paint.setShader(gradient);
            canvas.drawCircle(point.x, point.y, 50, paint);
        }
    }
}
