package jalsanor.hamastars.ebook.ImageViewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A page image that can be zoomed with two fingers (up to MAX_SCALE times the fitted size) and
 * moved with one finger while zoomed. The fitted size follows the scale type set before setInit:
 * FIT_XY fills the view, any other type keeps the picture's shape inside the view.
 */
public class ScaleImage extends ImageView
{
	private static final float MAX_SCALE = 4f;

	private GalleryViewPager viewPager = null;
	private boolean isScaledEnabled = true;
	private boolean fillView = false;
	private Matrix baseMatrix = new Matrix();
	private Matrix zoomMatrix = new Matrix();
	private float scale = 1f;
	private float lastX, lastY;
	private ScaleGestureDetector scaleDetector;

	public ScaleImage(Context context)
	{
		super(context);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
				scale *= factor;
				zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
	}

	public void SetViewPager(GalleryViewPager viewPager)
	{
		this.viewPager = viewPager;
	}

	public void setIsScaledEnabled(boolean isScaledEnabled)
	{
		this.isScaledEnabled = isScaledEnabled;
	}

	/**
	 * Shows the bitmap at its fitted size.
	 */
	public void setInit(Bitmap bitmap)
	{
		setImageBitmap(bitmap);
		if (!isScaledEnabled)
			return;
		if (getScaleType() != ScaleType.MATRIX)
			fillView = getScaleType() == ScaleType.FIT_XY;
		setScaleType(ScaleType.MATRIX);
		resetZoom();
	}

	private void resetZoom()
	{
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0 || getHeight() == 0)
			return;
		baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), fillView ? Matrix.ScaleToFit.FILL : Matrix.ScaleToFit.CENTER);
		zoomMatrix.reset();
		scale = 1f;
		applyMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		resetZoom();
	}

	/** Where the picture is drawn with the fitted size and the current zoom. */
	private RectF imageRect()
	{
		Drawable drawable = getDrawable();
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		Matrix matrix = new Matrix(baseMatrix);
		matrix.postConcat(zoomMatrix);
		matrix.mapRect(rect);
		return rect;
	}

	/**
	 * Keeps a zoomed picture covering the view where it is larger than the view, centred where it
	 * is smaller.
	 */
	private void applyMatrix()
	{
		RectF rect = imageRect();
		float dx = rect.width() <= getWidth() ? (getWidth() - rect.width()) / 2 - rect.left
				: Math.min(0, -rect.left) + Math.max(0, getWidth() - rect.right);
		float dy = rect.height() <= getHeight() ? (getHeight() - rect.height()) / 2 - rect.top
				: Math.min(0, -rect.top) + Math.max(0, getHeight() - rect.bottom);
		zoomMatrix.postTranslate(dx, dy);
		Matrix matrix = new Matrix(baseMatrix);
		matrix.postConcat(zoomMatrix);
		setImageMatrix(matrix);
	}

	/**
	 * Whether a drag by dx (positive: finger to the left) would move the zoomed picture rather
	 * than reach past its edge.
	 */
	public boolean canPan(float dx)
	{
		if (!isScaledEnabled || scale <= 1f || getDrawable() == null || getScaleType() != ScaleType.MATRIX)
			return false;
		RectF rect = imageRect();
		return (dx > 0 && rect.right > getWidth() + 0.5f) || (dx < 0 && rect.left < -0.5f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isScaledEnabled || getDrawable() == null || getScaleType() != ScaleType.MATRIX)
			return super.onTouchEvent(event);

		scaleDetector.onTouchEvent(event);
		// A pinch must not turn the page.
		if (event.getPointerCount() > 1 && viewPager != null)
			viewPager.requestDisallowInterceptTouchEvent(true);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1 && !scaleDetector.isInProgress() && scale > 1f) {
				zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				applyMatrix();
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left on the screen continues the drag from where it is.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(remaining);
			lastY = event.getY(remaining);
			break;
		}
		return true;
	}
}
