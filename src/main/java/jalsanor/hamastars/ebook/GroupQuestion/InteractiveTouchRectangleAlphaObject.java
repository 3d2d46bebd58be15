package jalsanor.hamastars.ebook.GroupQuestion;

import android.graphics.Bitmap;

/**
 * A translucent copy of a moved interactive picture, drawn at the picture's original place while
 * an exam is revised: the snapshot and that place's rectangle in page pixels.
 */
public class InteractiveTouchRectangleAlphaObject {
	public Bitmap pic;
	public int x;
	public int y;
	public int width;
	public int height;
}
