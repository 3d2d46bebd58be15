package jalsanor.hamastars.ebook.utility;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

import jalsanor.hamastars.ebook.Loader.Config;

/**
 * Static file helpers. Failures are logged and reported through the return value
 * (false, null or an empty result) rather than thrown, except for the two byte readers.
 */
public class FileOperation {
	private static final String DEV = "FileOperation";

	public static boolean copyFile(String source, String target) {
		try {
			File targetFile = new File(target);
			if (targetFile.getParentFile() != null)
				targetFile.getParentFile().mkdirs();
			return copyFile(new FileInputStream(source), targetFile);
		} catch (IOException e) {
			Log.e(DEV, "copyFile " + source + " -> " + target + ": " + e);
			return false;
		}
	}

	/** Copies everything from in to out and closes both. */
	public static boolean copyFile(InputStream in, OutputStream out) {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			return true;
		} catch (IOException e) {
			Log.e(DEV, "copyFile stream: " + e);
			return false;
		} finally {
			try { in.close(); } catch (IOException e) { }
			try { out.close(); } catch (IOException e) { }
		}
	}

	/** Copies in to target; in is closed also when target can't be opened. */
	private static boolean copyFile(InputStream in, File target) throws IOException {
		try {
			return copyFile(in, new FileOutputStream(target));
		} catch (IOException e) {
			in.close();
			throw e;
		}
	}

	/** Copies through file channels, so the target gets exactly the source's length. */
	public static boolean copyFileAccurate(String source, String target) {
		FileChannel in = null, out = null;
		try {
			File targetFile = new File(target);
			if (targetFile.getParentFile() != null)
				targetFile.getParentFile().mkdirs();
			in = new FileInputStream(source).getChannel();
			out = new FileOutputStream(targetFile).getChannel();
			long size = in.size(), done = 0;
			while (done < size)
				done += in.transferTo(done, size - done, out);
			return true;
		} catch (IOException e) {
			Log.e(DEV, "copyFileAccurate " + source + " -> " + target + ": " + e);
			return false;
		} finally {
			try { if (in != null) in.close(); } catch (IOException e) { }
			try { if (out != null) out.close(); } catch (IOException e) { }
		}
	}

	/** Renames the file, or copies and deletes it when a rename is not possible (other volume). */
	public static boolean moveFile(String source, String target) {
		File from = new File(source);
		File to = new File(target);
		if (to.getParentFile() != null)
			to.getParentFile().mkdirs();
		if (to.exists())
			to.delete();
		if (from.renameTo(to))
			return true;
		return copyFile(source, target) && from.delete();
	}

	/** Deletes a file, or a folder with everything in it. */
	public static boolean delFile(String path) {
		File file = new File(path);
		if (file.isDirectory())
			return delFolder(path);
		return file.delete();
	}

	/** Deletes a folder with everything in it. */
	public static boolean delFolder(String path) {
		File folder = new File(path);
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory())
					delFolder(child.getAbsolutePath());
				else
					child.delete();
			}
		}
		return folder.delete();
	}

	/** The whole file as UTF-8 text, or null when it cannot be read. */
	public static String readDataFromFile(String path) {
		try {
			return new String(getBytesFromFile(new File(path)), "UTF-8");
		} catch (IOException e) {
			Log.e(DEV, "readDataFromFile " + path + ": " + e);
			return null;
		}
	}

	public static boolean writeStringToFile(String path, String data) {
		try {
			return writeByteArrayToFile(path, data.getBytes("UTF-8"));
		} catch (IOException e) {
			return false;
		}
	}

	/** Replaces the file's content with data, creating missing parent folders. */
	public static boolean writeByteArrayToFile(String path, byte[] data) {
		File file = new File(path);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			return true;
		} catch (IOException e) {
			Log.e(DEV, "writeByteArrayToFile " + path + ": " + e);
			return false;
		} finally {
			try { if (out != null) out.close(); } catch (IOException e) { }
		}
	}

	public static boolean saveByteToFile(String path, byte[] data) {
		return writeByteArrayToFile(path, data);
	}

	/**
	 * Returns the file at filePath. A single book ships its resources in the assets under
	 * singleBookRootPath/Resource, so a missing file is first copied out of the assets.
	 */
	public static File readFileFromAssets(String filePath) {
		File file = new File(filePath);
		if (!file.exists() && Config.assetManager != null) {
			try {
				InputStream in = Config.assetManager.open(Config.singleBookRootPath + "Resource/" + file.getName());
				if (file.getParentFile() != null)
					file.getParentFile().mkdirs();
				copyFile(in, file);
			} catch (IOException e) {
				Log.e(DEV, "readFileFromAssets " + filePath + ": " + e);
			}
		}
		return file;
	}

	public static byte[] getBytesFromFile(File file) throws IOException {
		return getBytesFromInputStream(new FileInputStream(file));
	}

	/** Reads the stream to its end and closes it. */
	public static byte[] getBytesFromInputStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** Total size in bytes of the files below dir. */
	public static long getDirSize(File dir) {
		if (dir.isFile())
			return dir.length();
		long size = 0;
		File[] children = dir.listFiles();
		if (children != null)
			for (File child : children)
				size += getDirSize(child);
		return size;
	}

	/** Path of the first file or folder named fileName below root, or "" when there is none. */
	public static String getFilePathByFileName(File root, String fileName) {
		File[] children = root.listFiles();
		if (children == null)
			return "";
		for (File child : children) {
			if (child.getName().equals(fileName))
				return child.getAbsolutePath();
		}
		for (File child : children) {
			if (child.isDirectory()) {
				String path = getFilePathByFileName(child, fileName);
				if (!path.equals(""))
					return path;
			}
		}
		return "";
	}

	/** The file system path behind a content or file Uri, or null when none is known. */
	public static String getRealPathFromURI(Context context, Uri uri) {
		if (uri == null)
			return null;
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor == null)
			return uri.getPath();
		try {
			int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
			return (column >= 0 && cursor.moveToFirst()) ? cursor.getString(column) : null;
		} finally {
			cursor.close();
		}
	}

	private static String extension(String path) {
		int dot = path.lastIndexOf('.');
		return dot < 0 ? "" : path.substring(dot + 1).toLowerCase();
	}

	/** Picture names, including ".pdiact", the name downloaded pictures are given. */
	public static boolean isImage(String path) {
		return extension(path).matches("png|jpg|jpeg|bmp|gif|webp|pdiact");
	}

	/** Video names, including ".vdiadt", the name downloaded videos are given. */
	public static boolean isVideo(String path) {
		return extension(path).matches("mp4|m4v|3gp|3gpp|wmv|mpeg|mpg|avi|mov|mkv|flv|vdiadt");
	}

	public static byte[] Bitmap2Bytes(Bitmap bitmap, Bitmap.CompressFormat format) {
		return Bitmap2Bytes(bitmap, format, 100);
	}

	/** Compresses the bitmap; a null format means JPEG. */
	public static byte[] Bitmap2Bytes(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format == null ? Bitmap.CompressFormat.JPEG : format, quality, out);
		return out.toByteArray();
	}

	/**
	 * Appends second, drawn at width x height, below first ("VERTICAL") or to its right (any other
	 * direction). A null first gives second alone.
	 */
	public static Bitmap combineBitmaps(Bitmap first, Bitmap second, String direction, int width, int height) {
		if (first == null)
			return second;
		boolean vertical = "VERTICAL".equalsIgnoreCase(direction);
		int w = vertical ? Math.max(first.getWidth(), width) : first.getWidth() + width;
		int h = vertical ? first.getHeight() + height : Math.max(first.getHeight(), height);
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(first, 0, 0, null);
		int left = vertical ? 0 : first.getWidth();
		int top = vertical ? first.getHeight() : 0;
		canvas.drawBitmap(second, null, new Rect(left, top, left + width, top + height), null);
		return result;
	}

	public static Bitmap loadBitmapFromView(View view) {
		return loadBitmapFromView(view, view.getWidth(), view.getHeight());
	}

	/** Draws the view into a new width x height bitmap. */
	public static Bitmap loadBitmapFromView(View view, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static Bitmap getUrlBitMap(String url) {
		return BitmapOperation.getUrlBitMap(url);
	}

	public static boolean getUrlImageSaveToFile(String url, String filePath) {
		return BitmapOperation.getUrlImageSaveToFile(url, filePath);
	}
}
