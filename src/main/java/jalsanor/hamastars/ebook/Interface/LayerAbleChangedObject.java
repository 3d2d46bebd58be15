package jalsanor.hamastars.ebook.Interface;

public interface LayerAbleChangedObject{
	public int getLayerIndex();
	public void setLayerIndex(int layerIndex);
}
