package jalsanor.hamastars.ebook.WhiteBoardObject.Animation;

import java.util.HashMap;

/** One step of an animation list (index 1.6 and later): its attributes and an optional motion path. */
public class Animation{
	public HashMap<String, Object> attributes;
	/** Null when the step has no AnimationPaths element. */
	public AnimationPaths animationPaths;
}
