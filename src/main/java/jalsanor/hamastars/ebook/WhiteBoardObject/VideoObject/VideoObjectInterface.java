package jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject;

/** What a page section asks of its video objects (VideoObjectV2, VideoObjectV3). */
public interface VideoObjectInterface {
	void startVideo();
	void stopVideo();
	/** Starts the video when it is set to play by itself; returns whether it did. */
	boolean AutoPlay();
	boolean isPowerCam();
	void startSync(String params);
	void sendBookSyncMessage(String params);
	void release();
	String getIdentifier();
}
