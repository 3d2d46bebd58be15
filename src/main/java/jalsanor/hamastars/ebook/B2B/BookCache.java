/*
 * Builds cover thumbnails for books and caches them in fastMap, keyed by each book's FilePath. The
 * constructor fixes the target sizes from Config's platform and screen density. getImage and
 * throwImage check the map first; on a miss they load either the external icon through LoadGraph
 * or the book's own TitlePage.dat through LoadTitlePage, then store the result. updateTitleImage
 * reloads only entries that are already present, and Clear empties the map. Both loaders read the
 * image bounds first, decode with an integer sample size, and finish by scaling to the exact
 * target size.
 */
package jalsanor.hamastars.ebook.B2B;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.CipherInputStream;

import jalsanor.hamastars.ebook.EnAndDecryption.CipherInit;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class BookCache {
	/**
	 * Holds one book's metadata; its FilePath is the cache key and also the root folder for the
	 * title page.
	 */
	public static class BookXmlData {
		public String FilePath = "";

		public String BookName = "";
		public String Author = "";
		public String Outline = "";
		public String RoomName = "";
		public String CategoryName = "";
		public String AttachName = "";
		public String Introduction = "";
		public String ImageIconPath = "";
		public String Date = "0";
		public String Cover = "";

		/**
		 * B2B使用：從SB帶出BookReader頁數
		 */
		public int Position = 0;
		/**
		 * B2B使用：書所在的書櫃名稱
		 */
		public String ParentBookCase = "";
		public boolean IsBookMark;
		public String IsDeletedOnServer;
		public boolean IsUpdatedOnServer;

		public void BookCache() {

			IsBookMark = true;
			IsDeletedOnServer = "N";
			IsUpdatedOnServer = false;
		}
	}

	private static String DEV = BookCache.class.getSimpleName();
	/**
	 * Maps FilePath to a decoded cover. A failed load is stored as null, so get returns null and
	 * the next getImage call tries the load again.
	 */
	public Map<String, Bitmap> fastMap;

	/**
	 * The constructor always replaces these defaults, so they are never seen after construction.
	 */
	public int bookWidth = 100;
	public int bookHeight = 141;
	public int landscapeBookWidth = 182;
	public int landscapeBookHeight = 138;
	public int imageGap = 25;

	public BookCache() {
		Log.d(DEV, "BookCache constructed.");
		fastMap = new HashMap<String, Bitmap>();

		float fRatio = 1;
		if (Config.platForm == GlobalSetting.PlatForm.Phone) {
			fRatio = (float) 1.4;
		} else {
			fRatio = 1;
		}

		// Density overrides the platform ratio, so the 1.4 phone ratio survives only below 240
		// dpi. Example: a phone at 200 dpi gives (int)(121*1.4)=169 by (int)(166*1.4)=232.
		if (Config.device_screenLayoutDpi >= 480) {
			fRatio = 3;
		} else if (Config.device_screenLayoutDpi >= 320) {
			fRatio = 2;
		} else if (Config.device_screenLayoutDpi >= 240) {
			fRatio = 1.5f;
		}

		bookWidth = (int) (121 * fRatio);
		bookHeight = (int) (166 * fRatio);

		// 橫向的寬與高
		landscapeBookWidth = (int) (182 * fRatio);
		landscapeBookHeight = (int) (138 * fRatio);

		// 和下面元件的距離
		imageGap = (int) (35 * fRatio);

		// On phones at 320 dpi or more, fixed sizes replace the ratio result. At 320 dpi the size
		// is 181x249 instead of 242x332, and at 480 dpi it is 242x332 instead of 363x498.
		if (Config.platForm == GlobalSetting.PlatForm.Phone) {
			// 補上無條件畫直與直放大縮小不同的地方，因應手機不同的解析
			if (Config.device_screenLayoutDpi >= 320) {
				bookWidth = 181;
				bookHeight = 249;

				if (Config.device_screenLayoutDpi >= 480) {
					bookWidth = 242;
					bookHeight = 332;
				}
			} else {
				bookWidth = (int) (121 * fRatio);
				bookHeight = (int) (166 * fRatio);
			}
		}

	}

	/**
	 * Returns the cached bitmap if there is one; otherwise it loads, caches and returns the cover,
	 * which may be null.
	 */
	public Bitmap getImage(BookXmlData info) {
		Bitmap bmp = fastMap.get(info.FilePath);

		if (bmp != null) {
			return bmp;
		}

		// A non-empty ImageIconPath takes priority over the book's TitlePage.dat.
		if (info.ImageIconPath != null && info.ImageIconPath.length() != 0) {
			bmp = LoadGraph(info.ImageIconPath, bookWidth, bookHeight);
		} else {
			bmp = LoadTitlePage(info.FilePath, bookWidth, bookHeight);
		}

		fastMap.put(info.FilePath, bmp);

		return bmp;
	}

	/**
	 * Same loading as getImage but returns nothing, so callers can fill the cache ahead of
	 * display.
	 */
	public void throwImage(BookXmlData info) {
		Bitmap bmp = fastMap.get(info.FilePath);
		// 假如沒有建檔才新增入到FastMap
		if (bmp != null) {
			return;
		}

		if (info.ImageIconPath != null && info.ImageIconPath.length() != 0) {
			bmp = LoadGraph(info.ImageIconPath, bookWidth, bookHeight);
		} else {
			bmp = LoadTitlePage(info.FilePath, bookWidth, bookHeight);
		}

		fastMap.put(info.FilePath, bmp);
	}

	public void Clear() {
		fastMap.clear();
	}

	/**
	 * containsKey is true even for entries stored as null, so those are reloaded as well. Keys
	 * that were never loaded stay absent. The reload always uses the title page, even if the
	 * cached image came from the icon path.
	 */
	public void updateTitleImage(BookXmlData info) {
		// 只有已經建檔的才重新讀取TitlePage
		if (fastMap != null) {
			if (fastMap.containsKey(info.FilePath)) {
				Bitmap bitmap = LoadTitlePage(info.FilePath, bookWidth,
						bookHeight);
				fastMap.put(info.FilePath, bitmap);
			}
		}

	}

	/**
	 * Reads strPath/ResourceDirectoryPath/TitlePage.dat. It returns null if the file is missing or
	 * cannot be decoded, because IOException is only printed.
	 */
	public Bitmap LoadTitlePage(String strPath, int nWidth, int nHeight) {
		InputStream inputStream;

		// 讀取Book的TitlePage
		File Image = new File(strPath + File.separator
				+ Config.ResourceDirectoryPath + File.separator
				+ "TitlePage.dat");

		int nScale;
		Bitmap bitmap = null;
		try {
			inputStream = new BufferedInputStream(new FileInputStream(Image));

			BitmapFactory.Options o = new BitmapFactory.Options();
			// Bounds-only decode: fills o.outWidth and o.outHeight without allocating pixels. The
			// stream is then reopened because this pass has consumed it.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(inputStream, null, o);
			inputStream.close();

			inputStream = new BufferedInputStream(new FileInputStream(Image));

			// With scaledTitlePageEnable, landscape pages are sampled against
			// landscapeBookWidth/landscapeBookHeight and portrait pages against nWidth/nHeight.
			if (Config.scaledTitlePageEnable) {
				// Wider than tall counts as landscape; a square image takes the portrait branch.
				if (o.outWidth > o.outHeight) {
					// Sampling applies only when both sides exceed the target. The smaller ratio
					// keeps the decoded image at least as large as the target. Example: 800x600
					// against 364x276 gives min(600/276, 800/364) = min(2, 2) = 2.
					if (o.outHeight > landscapeBookHeight && o.outWidth > landscapeBookWidth) {
						int heightScale = o.outHeight / landscapeBookHeight;
						int widthScale = o.outWidth / landscapeBookWidth;
						nScale = Math.min(heightScale, widthScale);

						o.inJustDecodeBounds = false;
						o.inSampleSize = nScale;
						// The decrypting stream is tried first. If ciphering is off or its decode
						// yields null, the file is decoded as a plain image from a fresh stream.
						if (Config.cipherEnable) {
							CipherInputStream cm = new CipherInputStream(
									inputStream, CipherInit.getDeCipher());
							bitmap = BitmapFactory
									.decodeStream(cm, null, o);
							inputStream.close();
							inputStream = new BufferedInputStream(
									new FileInputStream(Image));
						}

						if (bitmap == null) {
							bitmap = BitmapFactory.decodeStream(inputStream,
									null, o);
						}

					} else {
						if (Config.cipherEnable) {
							CipherInputStream cm = new CipherInputStream(
									inputStream, CipherInit.getDeCipher());
							bitmap = BitmapFactory.decodeStream(cm);
							inputStream.close();
							inputStream = new BufferedInputStream(
									new FileInputStream(Image));
						}

						if (bitmap == null) {
							bitmap = BitmapFactory.decodeStream(inputStream);
						}
					}
				} else {
					if (o.outHeight > nHeight && o.outWidth > nWidth) {
						int heightScale = o.outHeight / nHeight;
						int widthScale = o.outWidth / nWidth;
						nScale = Math.min(heightScale, widthScale);

						o.inJustDecodeBounds = false;
						o.inSampleSize = nScale;

						if (Config.cipherEnable) {
							CipherInputStream cm = new CipherInputStream(
									inputStream, CipherInit.getDeCipher());
							bitmap = BitmapFactory
									.decodeStream(cm, null, o);
							inputStream.close();
							inputStream = new BufferedInputStream(
									new FileInputStream(Image));
						}

						if (bitmap == null) {
							bitmap = BitmapFactory.decodeStream(inputStream,
									null, o);
						}
					} else {
						if (Config.cipherEnable) {
							CipherInputStream cm = new CipherInputStream(
									inputStream, CipherInit.getDeCipher());
							bitmap = BitmapFactory.decodeStream(cm);
							inputStream.close();
							inputStream = new BufferedInputStream(
									new FileInputStream(Image));
						}

						if (bitmap == null) {
							bitmap = BitmapFactory.decodeStream(inputStream);
						}
					}
				}

			} else {
				if (o.outHeight > nHeight && o.outWidth > nWidth) {
					int heightScale = o.outHeight / nHeight;
					int widthScale = o.outWidth / nWidth;
					nScale = Math.min(heightScale, widthScale);

					o.inJustDecodeBounds = false;
					o.inSampleSize = nScale;

					if (Config.cipherEnable) {
						CipherInputStream cm = new CipherInputStream(
								inputStream, CipherInit.getDeCipher());
						bitmap = BitmapFactory.decodeStream(cm);
						inputStream.close();
					}

					if (bitmap == null) {
						inputStream.close();
						inputStream = new BufferedInputStream(
								new FileInputStream(Image));

						bitmap = BitmapFactory.decodeStream(inputStream, null,
								o);
						
						bitmap = BitmapOperation.createScaledBitmap(bitmap, nWidth, nHeight,
								true);
					}
				} else {
					if (Config.cipherEnable) {
						CipherInputStream cm = new CipherInputStream(
								inputStream, CipherInit.getDeCipher());
						bitmap = BitmapFactory.decodeStream(cm);
						inputStream.close();
					}

					if (bitmap == null) {
						inputStream.close();
						inputStream = new BufferedInputStream(
								new FileInputStream(Image));

						bitmap = BitmapFactory.decodeStream(inputStream);
					}
				}
			}

			inputStream.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// Match Screen
		if (bitmap == null) {
			bitmap = null;
		} else {
			if (Config.scaledTitlePageEnable) {
				if (bitmap.getWidth() > bitmap.getHeight()) {
					bitmap = Bitmap.createScaledBitmap(bitmap, landscapeBookWidth,
							landscapeBookHeight, false);
				} else {
					bitmap = Bitmap.createScaledBitmap(bitmap, nWidth, nHeight,
							false);
				}
			} else {
				bitmap = Bitmap.createScaledBitmap(bitmap, nWidth, nHeight,
						false);
			}
		}

		return bitmap;
	}

	/**
	 * Decodes a plain image file at strPath, with no cipher pass, using the same
	 * bounds-then-sample steps. It scales the result with filtering to nWidth by nHeight, and
	 * returns null on a missing or undecodable file.
	 */
	public static Bitmap LoadGraph(String strPath, int nWidth, int nHeight) {
		InputStream inputStream;
		int nScale;

		File Image = new File(strPath);

		Bitmap bitmap = null;
		try {
			inputStream = new BufferedInputStream(new FileInputStream(Image));

			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(inputStream, null, o);

			inputStream.close();

			inputStream = new BufferedInputStream(new FileInputStream(Image));

			// Example: a 1000x1400 icon with a 242x332 target gives min(1400/332, 1000/242) =
			// min(4, 4) = 4, so it decodes near 250x350 and is then scaled to 242x332.
			if (o.outHeight > nHeight && o.outWidth > nWidth) {
				int heightScale = o.outHeight / nHeight;
				int widthScale = o.outWidth / nWidth;
				nScale = Math.min(heightScale, widthScale);

				o.inJustDecodeBounds = false;
				o.inSampleSize = nScale;

				bitmap = BitmapFactory.decodeStream(inputStream, null, o);

			} else {
				bitmap = BitmapFactory.decodeStream(inputStream);
			}

			inputStream.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		if (bitmap != null) {
			bitmap = Bitmap
					.createScaledBitmap(bitmap, nWidth, nHeight, true);
		}

		return bitmap;
	}

}
