package jalsanor.hamastars.ebook.utility.pathanimation;

import java.util.ArrayList;
import java.util.Collection;

/** A motion path built point by point, animated with PathEvaluator through a view's setPath(PathPoint). */
public class AnimatorPath{
	private final ArrayList<PathPoint> mPoints = new ArrayList<PathPoint>();

	public void moveTo(float x, float y){
		mPoints.add(PathPoint.moveTo(x, y));
	}

	public void lineTo(float x, float y){
		mPoints.add(PathPoint.lineTo(x, y));
	}

	/** points: control x,y pairs followed by the end point x,y. */
	public void curveTo(float[] points){
		mPoints.add(PathPoint.curveTo(points));
	}

	public Collection<PathPoint> getPoints(){
		return mPoints;
	}
}
