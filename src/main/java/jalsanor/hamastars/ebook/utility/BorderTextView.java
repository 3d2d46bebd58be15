package jalsanor.hamastars.ebook.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Draws a thin black vertical line at the left and right edges of a TextView, on top of its normal
 * rendering.
 */
public class BorderTextView extends TextView
{
	public BorderTextView(Context context)
	{
		super(context);
	}

	public BorderTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	final int border = 3;

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Drawn first so the edge lines paint over the text and background.
		super.onDraw(canvas);
		// A fresh Paint has stroke width 0, a one-pixel hairline; the right line sits at width -
		// 1, the last visible column.
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		// 左
		canvas.drawLine(0, 0, 0, getHeight(), paint);
		// 右
		canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight(), paint);
	}
}
