// A small replacement for wseemann's FFmpegMediaMetadataRetriever (a native FFmpeg library), written
// from the app's calls: hands on to the framework's android.media.MediaMetadataRetriever.
package wseemann.media;

import java.io.IOException;
import java.util.HashMap;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public class FFmpegMediaMetadataRetriever {
	private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

	/** A local path, or a network URL (anything with "://"). */
	public void setDataSource(String path) throws IllegalArgumentException {
		if (path.contains("://"))
			retriever.setDataSource(path, new HashMap<String, String>());
		else
			retriever.setDataSource(path);
	}

	/** timeUs in microseconds; option as MediaMetadataRetriever's OPTION_* (3 = closest frame). */
	public Bitmap getFrameAtTime(long timeUs, int option) {
		return retriever.getFrameAtTime(timeUs, option);
	}

	public void release() {
		try {
			retriever.release();
		} catch (IOException e) {
			// Nothing is left to free once release fails.
		}
	}
}
