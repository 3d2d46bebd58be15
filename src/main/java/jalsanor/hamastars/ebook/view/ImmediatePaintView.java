package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Preview of the current brush: a line across the view at centerY, drawn with the brush colour
 * and stroke width.
 */
public class ImmediatePaintView extends View {

	public int centerY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ImmediatePaintView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setStrokeWidth(int width) {
		paint.setStrokeWidth(width);
		invalidate();
	}

	public void setPaintColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Inset by half the stroke so the round caps stay inside the view.
		float inset = paint.getStrokeWidth() / 2 + 10;
		canvas.drawLine(inset, centerY, getWidth() - inset, centerY, paint);
	}
}
