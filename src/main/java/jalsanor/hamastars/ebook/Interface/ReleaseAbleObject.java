package jalsanor.hamastars.ebook.Interface;

public interface ReleaseAbleObject{
	public void release();
}
