/*
 * Tracks a group of animation sets and the objects they animate, with a played-sequence cursor
 * that cannot pass the highest set sequence. maxSequence must run before
 * setAnimationPlayedSequence, because the wrap check reads the cached _maxSequence. reset rewinds
 * the cursor and restores each set's repeat count.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Animation;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.AnimationObject;

public class AnimationGroup{
	public ArrayList<Object> animationObjectArray;
	public ArrayList<AnimationSet> animationSetArray;
	public HashMap<String, Object> attributes;
	public float version;
	public int _animationPlayedSequence = 0;
	public int _maxSequence;

	/**
	 * Scans every set for the largest Sequence attribute and caches it in _maxSequence. With no
	 * sets it stays -1. Sequences 2, 5 and 3 give 5.
	 */
	public int maxSequence() {
		int tempSequence;
		_maxSequence = -1;
		for (int i = 0; i < animationSetArray.size(); i++) {
			AnimationSet animationSet = animationSetArray.get(i);
			tempSequence = animationSet.getSequence();
			if(tempSequence>_maxSequence){
				_maxSequence = animationSet.getSequence();
			}
		}
		return _maxSequence;
	}
	/**
	 * Any value past the cached maximum wraps to 0. With a maximum of 4, passing 5 stores 0, while
	 * passing 4 keeps 4.
	 */
	public void setAnimationPlayedSequence(int animationPlayedSequence){
		_animationPlayedSequence = animationPlayedSequence;
		if(_animationPlayedSequence>_maxSequence){
			_animationPlayedSequence = 0;
		}
	}

	/**
	 * Returns true as soon as any listed object reports that it is animating. A null list counts
	 * as not animating.
	 */
	public boolean isAnimating() {
		if(animationObjectArray != null){
			boolean isAnimating ; 
			for (int i = 0; i < animationObjectArray.size(); i++) {
				AnimationObject animationObject = ((AnimationObject) animationObjectArray.get(i));
				isAnimating = animationObject.isAnimating();
				if(isAnimating){
					return isAnimating;
				}
				
			}
			return false;
		}else{
			return false;
		}
	}
	
	/**
	 * Returns the first object that is animating, or null when none is or the list is null. Each
	 * element is cast to AnimationObject, so the list must hold only such objects.
	 */
	public AnimationObject getAnimatingObject() {
		AnimationObject animationObject;
		if(animationObjectArray != null){
			for (int i = 0; i < animationObjectArray.size(); i++) {
				animationObject = ((AnimationObject) animationObjectArray.get(i));
				if(animationObject.isAnimating()){
					return animationObject;
				}
				
			}
			return null;
		}else{
			return null;
		}
	}
	
	public void reset(){
		_animationPlayedSequence = 0;
		for (int i = 0; i < animationSetArray.size(); i++) {
			AnimationSet animationSet = animationSetArray.get(i);
			animationSet.reset();
		}
	}
}
