package jalsanor.hamastars.ebook.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmap helpers: scaling, loading from files, assets and URLs, and saving.
 */
public class BitmapOperation {
	private static final String DEV = "BitmapOperation";

	/** Messages sent by BitmapDownloader; what is the ordinal. */
	public enum ThreadMessageType { DOWNLOAD_STARTING, SET_DOWNLOAD_PROGRESS, DOWNLOAD_COMPLETE }

	public static Bitmap createScaledBitmap(Bitmap src, int width, int height, boolean filter) {
		return Bitmap.createScaledBitmap(src, width, height, filter);
	}

	/** Loads drawable/fileName(.png, else .jpg) from the assets and scales it; null if missing. */
	public static Bitmap createScaledBitmapFromAssets(String fileName, int width, int height, boolean filter) {
		Bitmap bitmap = LoadAssetsImage.loadBitmap(fileName + ".png");
		if (bitmap == null)
			bitmap = LoadAssetsImage.loadBitmap(fileName + ".jpg");
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, filter);
	}

	/**
	 * The frame of the video at path at timeUs, or, for -1, the one the retriever finds
	 * representative; null if none can be read. setDataSource throws for a path it can't open.
	 * The retriever is released either way.
	 */
	public static Bitmap getVideoFrame(String path, long timeUs) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			return retriever.getFrameAtTime(timeUs);
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				Log.e(DEV, "MediaMetadataRetriever release error " + e);
			}
		}
	}

	public static Bitmap getBitMap(String filePath) {
		return BitmapFactory.decodeFile(filePath);
	}

	/** Downloads the whole body of url; null on any failure. */
	static byte[] download(String url, Handler handler, int position) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			int total = connection.getContentLength();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				if (handler != null && total > 0)
					handler.obtainMessage(ThreadMessageType.SET_DOWNLOAD_PROGRESS.ordinal(), position,
							(int) (out.size() * 100L / total)).sendToTarget();
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			Log.e(DEV, "download " + url + ": " + e);
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	public static Bitmap getUrlBitMap(String url) {
		byte[] data = download(url, null, 0);
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** Downloads url into filePath as is. */
	public static boolean getUrlImageSaveToFile(String url, String filePath) {
		byte[] data = download(url, null, 0);
		return data != null && FileOperation.writeByteArrayToFile(filePath, data);
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** Scales to exactly width x height. */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		Matrix matrix = new Matrix();
		matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** Writes the bitmap as PNG to directory/fileName and returns that file (null on failure). */
	public static File saveBitmapToFile(Bitmap bitmap, String directory, String fileName) {
		File dir = new File(directory);
		dir.mkdirs();
		File file = new File(dir, fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return file;
		} catch (IOException e) {
			Log.e(DEV, "saveBitmapToFile " + file + ": " + e);
			return null;
		} finally {
			try { if (out != null) out.close(); } catch (IOException e) { }
		}
	}

	/**
	 * Leaves bitmaps of up to 2048 on each side unchanged; larger ones are scaled so the longer
	 * side is 1500, keeping the aspect ratio. Null gives null.
	 */
	public static Bitmap BitmapTooLargeScale(Bitmap src) {
		if (src == null || (src.getWidth() <= 2048 && src.getHeight() <= 2048))
			return src;
		float scale = 1500f / Math.max(src.getWidth(), src.getHeight());
		return Bitmap.createScaledBitmap(src, (int) (src.getWidth() * scale), (int) (src.getHeight() * scale), true);
	}

	/**
	 * Downloads one image in the background and reports to handler: DOWNLOAD_STARTING, then
	 * SET_DOWNLOAD_PROGRESS with arg2 the percent, then DOWNLOAD_COMPLETE with obj the bytes.
	 * arg1 is always the position.
	 */
	public static class BitmapDownloader extends AsyncTask<Void, Void, byte[]> {
		private final String url;
		private final int position;
		private final Handler handler;

		public BitmapDownloader(String url, int position, Handler handler) {
			this.url = url;
			this.position = position;
			this.handler = handler;
		}

		@Override
		protected void onPreExecute() {
			handler.obtainMessage(ThreadMessageType.DOWNLOAD_STARTING.ordinal(), position, 0).sendToTarget();
		}

		@Override
		protected byte[] doInBackground(Void... params) {
			return download(url, handler, position);
		}

		@Override
		protected void onPostExecute(byte[] result) {
			handler.obtainMessage(ThreadMessageType.DOWNLOAD_COMPLETE.ordinal(), position, 100,
					result == null ? new byte[0] : result).sendToTarget();
		}
	}
}
