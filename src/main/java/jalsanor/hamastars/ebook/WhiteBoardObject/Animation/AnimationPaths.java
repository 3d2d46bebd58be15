/*
 * Keeps path points in the order they are added.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Animation;

import java.util.ArrayList;

public class AnimationPaths{
	public ArrayList<AnimationPath> AnimationPathList;
	public AnimationPaths(){
		AnimationPathList = new ArrayList<AnimationPath>();
	}
	public void add(AnimationPath animationPath){
		AnimationPathList.add(animationPath);
	}
}
