package jalsanor.hamastars.ebook.Interface;

public interface AnimationObject{
	public void startAnimation(String mode);
	public void startGroupAnimation(String groupID);
	public void stopAnimation();
	public boolean isAnimating();
}
