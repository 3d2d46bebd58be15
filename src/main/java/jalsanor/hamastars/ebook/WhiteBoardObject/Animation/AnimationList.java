package jalsanor.hamastars.ebook.WhiteBoardObject.Animation;

import java.util.ArrayList;
import java.util.HashMap;

/** The steps one whiteboard object plays within an animation set (index 1.6 and later). */
public class AnimationList{
	public HashMap<String, Object> attributes;
	/** The Animation steps, in order; raw because the players read them as Objects. */
	@SuppressWarnings("rawtypes")
	public ArrayList animationArray;

	/** The identifier of the whiteboard object this list animates. */
	public String getWhiteboardObjectIdentifier(){
		return attributes.get("WhiteboardObjectIdentifier").toString();
	}
}
