package jalsanor.hamastars.ebook.Interface;

public interface ScaleAbleObject{
	public void reScaling(int width, int height);
}
