/*
 * Holds one point of a motion path, parsed from a dictionary of string values, plus a control
 * point list when its Type is "Beizer".
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Animation;

import java.util.ArrayList;
import java.util.HashMap;

public class AnimationPath{
	public String Type;
	public double X;
	public double Y;
	//ControlPoint
	public ArrayList<ControlPoint> ControlPointList;
	public AnimationPath(){
		
	}
	public AnimationPath(HashMap<String, Object> dic){
		Type = dic.get("Type").toString();
		X = Double.parseDouble(dic.get("X").toString());
		Y = Double.parseDouble(dic.get("Y").toString());
		if(Type.equals("Beizer")){
			ControlPointList = new ArrayList<ControlPoint>();
		}
	}
	
	/**
	 * Only paths built by the dictionary constructor with Type "Beizer" have a list, so this call
	 * is valid only for them. Each call appends one X,Y point in order.
	 */
	public void addControlPoint(HashMap<String, Object> dic){
		ControlPoint controlPoint = new ControlPoint();
		controlPoint.X = Double.parseDouble(dic.get("X").toString());
		controlPoint.Y = Double.parseDouble(dic.get("Y").toString());
		ControlPointList.add(controlPoint);
	}

	public AnimationPath(HashMap<String, Object> dic, String type){
		
	}
}
