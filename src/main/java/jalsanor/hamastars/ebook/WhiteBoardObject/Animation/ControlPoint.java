package jalsanor.hamastars.ebook.WhiteBoardObject.Animation;

/** A control point of a Bezier animation path, in the book's design coordinates. */
public class ControlPoint{
	public double X;
	public double Y;
}
