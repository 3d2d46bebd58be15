/*
 * Computes the animated (x, y) position between two PathPoint values for an Android property
 * animation. The end point's mOperation picks the formula: a cubic Bezier through two control
 * points, a Bezier of any order through a control array, a straight line, or otherwise a jump to
 * the end. The result is always a new point made by PathPoint.moveTo.
 */
package jalsanor.hamastars.ebook.utility.pathanimation;

import android.animation.TypeEvaluator;

/**
 * 路徑動畫-計算PathPoint類中的(X，Y)坐標值
 *
 */
public class PathEvaluator implements TypeEvaluator{
	final String DEV = "PathEvaluator";
	
	public PathEvaluator() {
		super();
	}
	@Override
	public Object evaluate(float fraction, Object startValue, Object endValue){
		float x = 0.0f;
		float y = 0.0f;
		// operation 2: cubic Bezier curve
		if(((PathPoint)endValue).mOperation == 2){
			// Bernstein weights; at fraction 0.5 they are 0.125, 0.375, 0.375 and 0.125, which sum
			// to 1.
			float a = 1 - fraction;
			float a1 = a * a * a;
			float b1 = 3 * a * a * fraction;
			float b2 = 3 * a * fraction * fraction;
			float b3 = fraction * fraction * fraction;
			x = a1*((PathPoint)startValue).mX + b1 *((PathPoint)endValue).mControl0X + b2 *((PathPoint)endValue).mControl1X + b3*((PathPoint)endValue).mX;
			y = a1*((PathPoint)startValue).mY + b1 *((PathPoint)endValue).mControl0Y + b2 *((PathPoint)endValue).mControl1Y + b3*((PathPoint)endValue).mY;	
		}
		// operation 3: Bezier curve of arbitrary order
		else if(((PathPoint)endValue).mOperation == PathPoint.CURVE){
			double t = 1 - fraction;
			int dimention = ((PathPoint)endValue).dimention;
			
			double tempx = 0.0f;
			double tempy = 0.0f;
			float[] controlArray = ((PathPoint)endValue).mControlArray;
			// Term i weights point number dimention-i; i == dimention uses the start point, and
			// the other points are x,y pairs in controlArray, so the array needs dimention pairs
			// and its last pair stands in for the end point's mX and mY.
			for(int i= dimention;i>=0;i--){
				if(i == dimention){
					tempx = tempx + ((PathPoint)startValue).mX*Math.pow(t, i);
					tempy = tempy + ((PathPoint)startValue).mY*Math.pow(t, i);
				}
				else{
					tempx = tempx + cnk(dimention, dimention-i) * controlArray[(dimention-i)*2 - 2] * Math.pow(t, i) * Math.pow(fraction, dimention-i);
					tempy = tempy + cnk(dimention, dimention-i) * controlArray[(dimention-i)*2 -1] * Math.pow(t, i) * Math.pow(fraction, dimention-i);
				}
			}
			
			x = (new Double(tempx)).floatValue();
			y = (new Double(tempy)).floatValue();
		}
		// operation 1: straight line
		else if(((PathPoint)endValue).mOperation == PathPoint.LINE){
			x = ((PathPoint)startValue).mX + (((PathPoint)endValue).mX - ((PathPoint)startValue).mX) * fraction;
			y = ((PathPoint)startValue).mY + (((PathPoint)endValue).mY - ((PathPoint)startValue).mY) * fraction;
		}
		else{
			// Any other operation places the point at the end position for every fraction.
			x = ((PathPoint)endValue).mX ;
			y = ((PathPoint)endValue).mY;
		}
		return PathPoint.moveTo(x, y);
	}
	/**
	 * Binomial coefficient C(n, k).
	 */
	public static  int cnk(int n, int k){
		int fenzi=1;
		int fenmu=1;    
	
		// Example: C(4, 2) gives a numerator of 3*4 = 12 and a denominator of 1*2 = 2, so 6.
		for(int i=n-k+1;i<= n;i++){   
			fenzi *= i;    
		}
		for(int j=1;j<= k;j++){   
			fenmu *= j;    
		}
		return fenzi/fenmu;   
	}  
}
