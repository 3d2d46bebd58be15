package jalsanor.hamastars.ebook;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Instance helper of the objects that show GIF images: reads a file or stream into bytes, keeping
 * the last bytes read until release(), and remembers the parent size set by reScaling.
 */
public class Utility {

	private static final String DEV = "Utility";
	private byte[] bytes;
	private int parentWidth, parentHeight;

	/** The whole file, or null when it cannot be read. */
	public byte[] getBytesFromFile(File file) {
		try {
			return getBytesFromInputStream(new FileInputStream(file));
		} catch (IOException e) {
			Log.e(DEV, "getBytesFromFile " + file + ": " + e);
			return null;
		}
	}

	/** Reads the stream to its end and closes it. */
	public byte[] getBytesFromInputStream(InputStream inputStream) throws IOException {
		try (InputStream in = inputStream) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			bytes = out.toByteArray();
			return bytes;
		}
	}

	public void reScaling(int parentWidth, int parentHeight) {
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
	}

	public void release() {
		bytes = null;
	}
}
