package jalsanor.hamastars.ebook.utility.pathanimation;

/**
 * One point of an AnimatorPath and the way the path reaches it from the previous point:
 * 0 move (jump), 1 straight line, 2 cubic Bezier (mControl0/mControl1), 3 Bezier of any order
 * (mControlArray holds dimention x,y pairs, the last pair being the end point).
 */
public class PathPoint{
	public static final int MOVE = 0;
	public static final int LINE = 1;
	public static final int CURVE = 3; // 2 is a cubic Bezier, which PathEvaluator also draws

	public float mX, mY;
	public float mControl0X, mControl0Y;
	public float mControl1X, mControl1Y;
	public float[] mControlArray;
	public int dimention;
	public int mOperation;

	private PathPoint(int operation, float x, float y){
		mOperation = operation;
		mX = x;
		mY = y;
	}

	public static PathPoint moveTo(float x, float y){
		return new PathPoint(MOVE, x, y);
	}

	public static PathPoint lineTo(float x, float y){
		return new PathPoint(LINE, x, y);
	}

	/** points: control x,y pairs followed by the end point x,y. */
	public static PathPoint curveTo(float[] points){
		PathPoint p = new PathPoint(CURVE, points[points.length - 2], points[points.length - 1]);
		p.mControlArray = points;
		p.dimention = points.length / 2;
		return p;
	}
}
