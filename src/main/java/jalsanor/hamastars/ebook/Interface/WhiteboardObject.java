package jalsanor.hamastars.ebook.Interface;

public interface WhiteboardObject{
	public String getIdentifier();
	public int getLayerIndex();
}
