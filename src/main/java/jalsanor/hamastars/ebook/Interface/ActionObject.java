package jalsanor.hamastars.ebook.Interface;

public interface ActionObject{
	public void startAction();
	public void stopAction();
}
