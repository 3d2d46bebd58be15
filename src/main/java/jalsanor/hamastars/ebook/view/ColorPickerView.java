package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker of a fixed size: a wheel of hue (angle) and saturation (distance from the centre)
 * and, when withValueBar is set, a bar on its right for the brightness. Each pick is passed to
 * mListener.
 */
public class ColorPickerView extends View {

	public ColorPickerDialog.OnColorChangedListener mListener;

	private static final int[] HUES = { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED };
	private final int viewWidth, viewHeight;
	private final boolean withValueBar;
	private final float centerX, centerY, radius;
	private final RectF bar;
	private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint saturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float[] hsv = { 0f, 0f, 1f };
	/** What the current touch changes: 1 the wheel, 2 the bar, 0 nothing. */
	private int tracking;

	public ColorPickerView(Context context, int width, int height, boolean withValueBar) {
		super(context);
		viewWidth = width;
		viewHeight = height;
		this.withValueBar = withValueBar;
		float pad = 8;
		float barWidth = withValueBar ? Math.max(20, width / 8f) : 0;
		radius = Math.max(1, Math.min(width - barWidth - (withValueBar ? 3 : 2) * pad, height - 2 * pad) / 2f);
		centerX = pad + radius;
		centerY = height / 2f;
		bar = new RectF(width - pad - barWidth, pad, width - pad, height - pad);
		huePaint.setShader(new SweepGradient(centerX, centerY, HUES, null));
		saturationPaint.setShader(new RadialGradient(centerX, centerY, radius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
	}

	public void setColor(int color) {
		Color.colorToHSV(color, hsv);
		invalidate();
	}

	public int getColor() {
		return Color.HSVToColor(hsv);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(centerX, centerY, radius, huePaint);
		canvas.drawCircle(centerX, centerY, radius, saturationPaint);
		// darken the wheel to the current brightness
		paint.setShader(null);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb((int) ((1 - hsv[2]) * 255), 0, 0, 0));
		canvas.drawCircle(centerX, centerY, radius, paint);

		double angle = Math.toRadians(hsv[0]);
		float markX = centerX + (float) (Math.cos(angle) * hsv[1] * radius);
		float markY = centerY + (float) (Math.sin(angle) * hsv[1] * radius);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
		canvas.drawCircle(markX, markY, 6, paint);

		if (withValueBar) {
			paint.setStyle(Paint.Style.FILL);
			paint.setShader(new LinearGradient(0, bar.top, 0, bar.bottom,
					Color.HSVToColor(new float[] { hsv[0], hsv[1], 1f }), Color.BLACK, Shader.TileMode.CLAMP));
			canvas.drawRect(bar, paint);
			paint.setShader(null);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.GRAY);
			float y = bar.bottom - hsv[2] * bar.height();
			canvas.drawRect(bar.left - 2, y - 3, bar.right + 2, y + 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			if (Math.hypot(x - centerX, y - centerY) <= radius) {
				tracking = 1;
			} else if (withValueBar && x >= bar.left - 10 && x <= bar.right + 10) {
				tracking = 2;
			} else {
				tracking = 0;
			}
		}
		if (tracking == 1) {
			// Screen y points down, so the angle runs clockwise like the sweep of the hues.
			float hue = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
			hsv[0] = hue < 0 ? hue + 360 : hue;
			hsv[1] = (float) Math.min(1, Math.hypot(x - centerX, y - centerY) / radius);
		} else if (tracking == 2) {
			hsv[2] = Math.max(0, Math.min(1, (bar.bottom - y) / bar.height()));
		} else {
			return false;
		}
		invalidate();
		if (mListener != null) {
			mListener.colorChanged(getColor());
		}
		return true;
	}
}
