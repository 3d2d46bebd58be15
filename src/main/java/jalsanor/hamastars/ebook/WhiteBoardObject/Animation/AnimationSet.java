/*
 * Reads one animation set's settings on demand from its attribute map, parsing each value from its
 * string form. setAttribute must come first, because every getter reads the map and setAttribute
 * also loads repeat. reset reloads repeat from the same Repeat entry.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Animation;

import java.util.ArrayList;
import java.util.HashMap;

public class AnimationSet{
	public ArrayList<AnimationList> animationListArray;
	public HashMap<String, Object> attributes;
	public boolean isPlaying = false;
	public int repeat;
	
	public void setAttribute(HashMap<String, Object> attributes){
		this.attributes = attributes;
		this.repeat = Integer.parseInt(attributes.get("Repeat").toString());
	}
	/**
	 * The value is parsed on each call, not cached. A missing key or non-numeric text makes the
	 * call throw.
	 */
	public int getSequence(){
		return Integer.parseInt(attributes.get("Sequence").toString());
	}
	public float getStartTime(){
		return Float.parseFloat(attributes.get("StartTime").toString());
	}
	public String getStartType(){
		return attributes.get("AnimationSetTriggerType").toString();
	}
	public String getGroupIdentifier(){
		return attributes.get("AnimationGroupPlayerIdentifier").toString();
	}
	/**
	 * Falls back to an empty string when the map has no Identifier key.
	 */
	public String getIdentifier(){
		if(attributes.containsKey("Identifier"))
			return attributes.get("Identifier").toString();
		else
			return "";
	}
	/**
	 * Only the text "1" counts as true, and a missing key means false.
	 */
	public boolean getPlayFromClick(){
		if(attributes.containsKey("PlayFromClick"))
			return attributes.get("PlayFromClick").toString().equals("1")?true:false;
		else
			return false;
	}
	/**
	 * Unlike PlayFromClick, a missing key means true here. Any present value other than "1" means
	 * false.
	 */
	public boolean waitAllComplete(){
		if(attributes.containsKey("WaitAllComplete"))
			return attributes.get("WaitAllComplete").toString().equals("1")?true:false;
		else
			return true;
	}
	public void reset(){
		this.repeat = Integer.parseInt(attributes.get("Repeat").toString());
	}
}
