package jalsanor.hamastars.ebook.Interface;

public interface SyncAbleObject{
	public String getIdentifier();
	public void startSync(String params);
	public void sendBookSyncMessage(String params);
}
