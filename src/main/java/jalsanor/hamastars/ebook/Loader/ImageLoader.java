/*
 * Decodes the book's page and title images into Bitmaps, either at full size or reduced to fit a
 * target size. Most loaders make two passes over the same source. The first pass reads only the
 * image bounds into a shared BitmapFactory.Options. The loader then picks an inSampleSize from
 * those bounds and decodes again with the same Options. Every choice reads static state in Config,
 * GlobalSetting and Main.controller, and an OutOfMemoryError usually frees
 * Main.controller.imageCache before the loader gives up or falls back to readBitmap.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.CipherInputStream;

import jalsanor.hamastars.ebook.EnAndDecryption.CipherInit;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * Loads book images from one of four sources chosen by Config flags. The asset manager is used
 * when resourceIsSingleBook is set and apkExpansionFilesEnable is not. Otherwise a
 * CipherInputStream is used when both cipher flags are on, then Config.lcde when isTellaraCipher
 * is set, and finally the plain file. The page loaders pass their result through
 * BitmapTooLargeScale, so no side they return exceeds 2048.
 */
public class ImageLoader{
	/**
	 * Log tags; DEV3 is not read anywhere in this class.
	 */
	final String DEV="ImageLoader";
	final String DEV3="ImageLoader3";
	/**
	 * The context is accepted but not kept, so instances carry no per-context state.
	 */
	public ImageLoader(Context context){
		
	}
	
	/**
	 * The disk path is built from the caller's book directory, while the asset path is fixed under
	 * Config.singleBookRootPath. Failures are printed and give null rather than throwing.
	 */
	public Bitmap LoadTitlePage(String ebookResoucePath)
	{
		Bitmap bitmap = null;
		BufferedInputStream buffin = null;
		File Image = new File( ebookResoucePath + File.separator +  Config.ResourceDirectoryPath +  File.separator + "TitlePage.jpg");
		try {
			// Assets take priority whenever the book is packaged as a single book without
			// expansion files, whatever the cipher flags say.
			if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable){
				try {
					InputStream is  = Config.assetManager.open(Config.singleBookRootPath + "Resource/TitlePage.jpg");
					bitmap = BitmapFactory.decodeStream(is);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else if(Config.isTellaraCipher && !(Config.cipherEnable && GlobalSetting.isCipherEnable))
				bitmap = BitmapFactory.decodeStream(Config.lcde.get_path_content_inputstream(Image.getPath()));
			else{
				// The on-disk file is opened only where it is the source; if it cannot be opened
				// the outer catch runs and null is returned.
				buffin = new BufferedInputStream(new FileInputStream(Image));
				// When ciphering is off, bitmap stays null here, so the plain decode below is the
				// one that runs.
				if(Config.cipherEnable && GlobalSetting.isCipherEnable)
					bitmap = BitmapFactory.decodeStream(new CipherInputStream(buffin, CipherInit.getDeCipher()));
				
				if(bitmap == null)				
					bitmap = BitmapFactory.decodeStream(buffin);
				buffin.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Decodes bounds only, so no pixel memory is allocated. The result is {width, height} read
	 * from opt after whichever source was used.
	 */
	public int[] getBitmapSize(String str)
	{
		Bitmap b = null;
		String path = Config.getTargetDirectoryPath()+File.separator +  Config.ResourceDirectoryPath +  File.separator + str;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable){
			try {
				InputStream is = Config.assetManager.open(Config.singleBookRootPath + "Resource/" + str);
				BitmapFactory.decodeStream(is, null, opt);
			} catch (IOException e) {
				// If the asset cannot be opened, the bounds come from a file directly under the
				// target directory, without ResourceDirectoryPath in the path.
				b = BitmapFactory.decodeFile(Config.getTargetDirectoryPath() + File.separator + str, opt);
				e.printStackTrace();
			}
		}
		
		else{
			if(Config.cipherEnable && GlobalSetting.isCipherEnable){
                try {
					b = BitmapFactory.decodeStream(new CipherInputStream(new FileInputStream(path), CipherInit.getDeCipher()), null, opt);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
            }
			else if(Config.isTellaraCipher) {
				InputStream is  = Config.lcde.get_path_content_inputstream(path);
				BitmapFactory.decodeStream(is, null, opt);
			}
			else
				BitmapFactory.decodeFile(path, opt);
		}
		if(b!=null){
			b.recycle();
		}
		// Bounds decoding returns no bitmap, so the dimensions are read from opt and not from b.
		return new int[]{opt.outWidth, opt.outHeight};
	}
    
    /**********************************************************
	 *圖片大小縮為原來的1/9
	 * 		option.inSampleSize = 3;
	 * 
	 *圖片大小縮為原來的1/4
	 * 		option.inSampleSize = 2;
	 * 
	 *實際像素(負責)(height * width * 3)
	 *因為圖片檔是壓縮格式 解碼後為儲存於記憶體中的像素
	 *像素格式可能是(RGB 888)或是(RGB 565)
	 *RGB 888代表所有顏色的紅綠藍都用8位元二進制表示(FF000000)
	 *RGB 565代表紅色用5位元表示 綠色用6位元表示 藍色用5位元表示(FFF8FCF8)
	 **********************************************************/
    public Bitmap LoadImage(String pName) 
	{    	
		// Two strategies are used. The version-2 loader in the double-page modes decodes at full
		// size. Every other case samples down relative to the screen area first.
		Log.d(DEV, "放大會用到 LoadImage(String name)");
		if(Config.loadImageVersion2 && (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)){
			Bitmap b = null;

			String path = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + pName;
			Log.d("LoadImage", "filePath=" + path);
			
			try
			{
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// No inSampleSize is set in this branch, so the image is decoded at its full
				// resolution in the preferred pixel format.
				opt.inPreferredConfig = Config.BitmapPreferredConfig;
				
				if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable){
					try {
						InputStream is = Config.assetManager.open(Config.singleBookRootPath + "Resource/" + pName);
						b = BitmapFactory.decodeStream(is,null,opt);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				else{
					if(Config.cipherEnable && GlobalSetting.isCipherEnable){
						try {
//						和解密有關
							b = BitmapFactory.decodeStream(new CipherInputStream(new FileInputStream(path), CipherInit.getDeCipher()));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
					else if(Config.isTellaraCipher)
					{
						b = BitmapFactory.decodeStream(Config.lcde.get_path_content_inputstream(path), null, opt);
					}
					else
						b = BitmapFactory.decodeFile(path,opt);
				}
			}
			catch(java.lang.OutOfMemoryError e)
			{
				
				Log.e("LoadImage", "ReleaseCachedImage");
				// Freeing the shared image cache before the retry gives readBitmap room to work.
				// Passing 0,0 makes readBitmap fall back to the motherboard dimensions.
				Main.controller.imageCache.releaseMemory();
				return readBitmap(Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + pName, 0, 0);
			}
			// Caps an oversized decode at 1500 on its longer side; a null b passes through as
			// null.
			return BitmapTooLargeScale(b);
		}else{
			Bitmap b = null;
			Bitmap b2 = null;
			String path = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + pName;
			Log.d("LoadImage", "Image filePath=" + path);

			// 創造BitmapFactory.Options物件
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// First pass: only outWidth and outHeight are filled in, then the same opt is reused
			// for the real decode.
			opt.inJustDecodeBounds = true;

			if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable){
				try {
					// 如果是內建資源,則使用Config.assetManager.open開啟檔案
					InputStream is = Config.assetManager.open(Config.singleBookRootPath + "Resource/" + pName);
					BitmapFactory.decodeStream(is,null,opt);
				} catch (IOException e) {
					// The asset-failure fallback reads the file directly under the target
					// directory, skipping ResourceDirectoryPath.
					b = BitmapFactory.decodeFile(Config.getTargetDirectoryPath() + File.separator +pName, opt);
					e.printStackTrace();
				}
			}
			else{
				if(Config.cipherEnable && GlobalSetting.isCipherEnable){
					try {
//						和解密有關
						BitmapFactory.decodeStream(new CipherInputStream(new BufferedInputStream(new FileInputStream(path)), CipherInit.getDeCipher()), null, opt);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				else if(Config.isTellaraCipher)
				{
					InputStream is  = Config.lcde.get_path_content_inputstream(path);
					BitmapFactory.decodeStream(is, null, opt);
				}
				else{
					BitmapFactory.decodeFile(path,opt);
				}
			}
			Log.d(DEV, "opt.outWidth = " + opt.outWidth + " opt.outHeight = " + opt.outHeight);


            // Image area divided by screen area chooses the sample. Example: screen 1280x800 =
            // 1,024,000 and image 3000x2000 = 6,000,000 give a ratio of about 5.86, so the size is
            // 2 and the image decodes at 1500x1000.
            if((double) (opt.outWidth * opt.outHeight) / (Config.ScreenWidth * Config.ScreenHeight) > 6)
			{
				opt.inSampleSize = 3;
				Log.d("LoadImage", "Image " + path + " size scaled to 1/9");
			}
			else if((double) (opt.outWidth * opt.outHeight) / (Config.ScreenWidth * Config.ScreenHeight) > 4)
			{
				opt.inSampleSize = 2;
				Log.d("LoadImage", "Image " + path + " size scaled to 1/4");
			}
			else
			{
				Log.d("LoadImage", "Image " + path + " size no scale");
			}


			opt.inPreferredConfig = Config.BitmapPreferredConfig;
			// The bounds flag must be cleared, or the second decode would again return no pixels.
			opt.inJustDecodeBounds = false;

			try
			{
				if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable){
					try {
						InputStream is  = Config.assetManager.open(Config.singleBookRootPath+"Resource/" + pName);
						b = BitmapFactory.decodeStream(is,null,opt);
					} catch (IOException e) {
						b = BitmapFactory.decodeFile(Config.getTargetDirectoryPath() + File.separator +pName, opt);
						e.printStackTrace();
					}
				}
				else{
					if(Config.cipherEnable && GlobalSetting.isCipherEnable){
						Log.d("LoadImage", "decode by cipher");
	                    b = BitmapFactory.decodeStream(new CipherInputStream(new FileInputStream(path), CipherInit.getDeCipher()), null, opt);
	                }
					else if(Config.isTellaraCipher)
					{
						InputStream is  = Config.lcde.get_path_content_inputstream(path);
						b = BitmapFactory.decodeStream(is, null, opt);
					}
					else{
						Log.d("LoadImage", "decode file=" + path);
						b = BitmapFactory.decodeFile(path, opt);
					}
				}
			}
			catch(java.lang.OutOfMemoryError e)
			{				
				// After an OutOfMemoryError b stays null, so the method returns null once the
				// cache has been released.
				Main.controller.imageCache.releaseMemory();
			}
			catch (Exception e) {
				Log.e("LoadImage", "ReleaseCachedImage" +  e.toString());
			}		
			// Any failure above leaves b null, and BitmapTooLargeScale then logs and returns null.
			b2 = BitmapTooLargeScale(b);		
			return b2;
		}
	}
	
	/**
	 * Returns the image scaled to the given height with width following the source aspect ratio,
	 * or null on failure.
	 */
	public Bitmap LoadImageScaleByHeight(String pName, int height){
		Log.d("LoadImage", "LoadImageScaleByHeight");
		Bitmap b = null;
		Bitmap b2 = null;
		String path = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + pName;
		Log.d("LoadImage", "filePath = " + path);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable){
			try {
				InputStream is = Config.assetManager.open(Config.singleBookRootPath + "Resource/" + pName);
				b = BitmapFactory.decodeStream(is,null,opt);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			if(Config.cipherEnable && GlobalSetting.isCipherEnable){
                try {
//					和解密有關
					BitmapFactory.decodeStream(new CipherInputStream(new FileInputStream(path), CipherInit.getDeCipher()), null, opt);
				} catch (FileNotFoundException e) {
					Log.e(DEV, "FileNotFoundException "+e.toString());
				}
            }
			else if(Config.isTellaraCipher)
			{
				InputStream is  = Config.lcde.get_path_content_inputstream(path);
				BitmapFactory.decodeStream(is, null, opt);
			}
			else
				BitmapFactory.decodeFile(path,opt);
		}
		int originWidth = opt.outWidth;
		int originHeight = opt.outHeight;
		// Example: a 2000x3000 source at height 1000 gives a width of (int)666.67 = 666.
		int width = (int) ((double)height * ((double)originWidth / (double)originHeight));
		
		// Source area divided by target area picks the sample. Continuing the example, 6,000,000 /
		// 666,000 is about 9.01, which is above 9, so the size is 3 and the decode is about
		// 667x1000 before the exact resize.
		if((double)(originWidth * originHeight) / (width * height) > 9)
		{
			opt.inSampleSize = 3;
			Log.d("LoadImage", "Image " + path + " size scaled to 1/9");
		}
		else if((double)(originWidth * originHeight) / (width * height) > 4)
		{
			opt.inSampleSize = 2;
			Log.d("LoadImage", "Image " + path + " size scaled to 1/4");
		}
		
		opt.inPreferredConfig = Config.BitmapPreferredConfig;
		opt.inJustDecodeBounds = false;		
		try
		{
			if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable){
				try {
					InputStream is  = Config.assetManager.open(Config.singleBookRootPath+"Resource/" + pName);
					b = BitmapFactory.decodeStream(is,null,opt);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else{
				if(Config.cipherEnable && GlobalSetting.isCipherEnable){
                    try {
//						和解密有關
						b = BitmapFactory.decodeStream(new CipherInputStream(new FileInputStream(path), CipherInit.getDeCipher()), null, opt);
					} catch (FileNotFoundException e) {
						Log.e(DEV, "FileNotFoundException "+e.toString());
					}
                }
				else if(Config.isTellaraCipher)
				{
					InputStream is  = Config.lcde.get_path_content_inputstream(path);
					b = BitmapFactory.decodeStream(is, null, opt);
				}
				else
					b = BitmapFactory.decodeFile(path,opt);
			}
			
			if(b == null)
			{
				Log.d("LoadImage", "aaaa b==null");
			}
			else
			{
				Log.d("LoadImage", "aaaa b!=null");
			}
			
			// Exact resize to the computed target. The sampled decode only keeps the intermediate
			// bitmap small.
			b2 = BitmapOperation.createScaledBitmap(b,width, height, true);
			if(b2 != null)
			{
				Log.d("LoadImage", "b!=null");
				b2 = BitmapTooLargeScale(b2);
			}
			else
			{
				Log.d("LoadImage", "b==null");
			}
		}catch(java.lang.OutOfMemoryError e)
		{
			Log.e("onLowMemory", "ReleaseCachedImage");
			Main.controller.imageCache.releaseMemory();
		}
		catch(NullPointerException e)
		{
			Log.e(DEV, "NullPointerException e="+e.toString());
		}
		
		return b2;
		
	}
	
	/**
	 * Returns the image scaled to the given width with height following the source aspect ratio,
	 * or null on failure.
	 */
	public Bitmap LoadImageScaleByWidth(String pName, int width) 
	{		
		Log.d("LoadImage", "LoadImageScaleByWidth");
		Bitmap b = null;
		Bitmap b2 = null;
		String path = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + pName;	
		// 創造BitmapFactory.Options物件
		BitmapFactory.Options opt = new BitmapFactory.Options();
		
		opt.inJustDecodeBounds = true;
		if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable){
			try {
				// 如果是內建資源,則使用Config.assetManager.open開啟檔案
				InputStream is = Config.assetManager.open(Config.singleBookRootPath + "Resource/" + pName);
				BitmapFactory.decodeStream(is,null,opt);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			if(Config.cipherEnable && GlobalSetting.isCipherEnable){
                try {
//					和解密有關
					BitmapFactory.decodeStream(new CipherInputStream(new FileInputStream(path), CipherInit.getDeCipher()), null, opt);
				} catch (FileNotFoundException e) {
					Log.e(DEV, "FileNotFoundException "+e.toString());
				}
            }
			else if(Config.isTellaraCipher)
			{
				InputStream is  = Config.lcde.get_path_content_inputstream(path);
				BitmapFactory.decodeStream(is, null, opt);
			}
			else
				BitmapFactory.decodeFile(path,opt); 
		}	
		
		int originWidth = opt.outWidth;
		int originHeight = opt.outHeight;
		// Example: a 2400x3200 source at width 1000 gives a height of (int)1333.3 = 1333.
		int height = (int) ((double)width * ((double)originHeight / (double)originWidth));

		// Sampling by 2 is used only when both sides are over twice the target. In the example,
		// 2400 > 2000 and 3200 > 2666, so the decode is 1200x1600.
		if(originWidth > width * 2 && originHeight > height * 2)
		{
			opt.inSampleSize = 2;
			Log.d("LoadImage", "Image " + path + " size scaled to 1/4");
		}

		opt.inPreferredConfig = Config.BitmapPreferredConfig;
		opt.inJustDecodeBounds = false;
		
		try
		{
			if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable){
				try {
					// 如果是內建資源,則使用Config.assetManager.open開啟檔案
					InputStream is = Config.assetManager.open(Config.singleBookRootPath + "Resource/" + pName);
					b = BitmapFactory.decodeStream(is,null,opt);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else{
				if(Config.cipherEnable && GlobalSetting.isCipherEnable){
                    try {
//						和解密有關
						b = BitmapFactory.decodeStream(new CipherInputStream(new FileInputStream(path), CipherInit.getDeCipher()), null, opt);
					} catch (FileNotFoundException e) {
						Log.e(DEV, "FileNotFoundException "+e.toString());
					}
                }
				else if(Config.isTellaraCipher)
				{
					InputStream is  = Config.lcde.get_path_content_inputstream(path);
					b = BitmapFactory.decodeStream(is, null, opt);
				}
				else
					b = BitmapFactory.decodeFile(path,opt);
			}
			
			// After a full decode, opt holds the decoded (sampled) size, so the height is
			// recomputed from it. Example: 1200x1600 at width 1000 gives 1333.
			originWidth = opt.outWidth;
			originHeight = opt.outHeight;
			height = (int) ((double)width * ((double)originHeight / (double)originWidth));
			
			Log.d("ImageLoader1", "picW="+originWidth+"  picH="+originHeight+"   width="+width+"   height="+height+"   scale="+(double)width/originWidth);

			// Resize to the exact width. BitmapTooLargeScale then caps the result if either side
			// is still above 2048.
			b2 = BitmapOperation.createScaledBitmap(b,width, height, true);
			b2 = BitmapTooLargeScale(b2);
		}catch(java.lang.OutOfMemoryError e)
		{
			Log.e("onLowMemory", "ReleaseCachedImage");
		}
		catch(NullPointerException e)
		{
			Log.e(DEV, "NullPointerException e="+e.toString());
		}
		
		return b2;
	}
	
	/**
	 * Decodes at full resolution with no bounds pass, then resizes to exactly width x height. No
	 * aspect ratio is kept.
	 */
	public Bitmap LoadImage(String pName, int width, int height)
	{
		Log.d(DEV, "LoadImage(name " + pName + ", width " + width + ", height " + height + ")");
		Bitmap b = null;
		Bitmap b2 = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		String path = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + pName;
		opt.inPreferredConfig = Config.BitmapPreferredConfig;
		opt.inJustDecodeBounds = false;
		
		try
		{
			if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable){
				try {
					InputStream is = Config.assetManager.open(Config.singleBookRootPath + "Resource/" + pName);
					b = BitmapFactory.decodeStream(is,null,opt);
				} catch (Exception e) {
					// 內建資源讀取失敗時改讀外部檔案,檔案不存在則改用.dat副檔名
					File file = new File(Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + pName);
					// A fallback when the asset cannot be read. If the resource file is missing,
					// the same name with its extension replaced by .dat is tried, so p1.jpg
					// becomes p1.dat. pName must contain a dot for this substring call.
					String fileName = !file.exists() ? pName.substring(0, pName.lastIndexOf('.')) + ".dat" : pName;
					b = BitmapFactory.decodeFile(Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + fileName, opt);
				}
			}
			else{
				Log.d(DEV, "abc filePath=" + path);
				if(Config.cipherEnable && GlobalSetting.isCipherEnable){
					try {
//						和解密有關
						b = BitmapFactory.decodeStream(new CipherInputStream(new FileInputStream(path), CipherInit.getDeCipher()));
					} catch (Exception e) {
						Log.e(DEV, e.toString());
					}
					// A missing file or a decoder failure in the cipher path is logged and leaves
					// b null.
					if(b == null)
					{
						Log.d(DEV, "aaaaa bitmap==null");
					}
				}
				// A null result from the cipher path falls through to the Tellara stream or the
				// plain file.
				if(b == null)
				{
					try {
						if(Config.isTellaraCipher)
						{
							b = BitmapFactory.decodeStream(Config.lcde.get_path_content_inputstream(path), null, opt);
						}
						else
							b = BitmapFactory.decodeStream(new FileInputStream(path));
					} catch (Exception e) {
						Log.e(DEV, e.toString());
					}
				}
			}
			
			// Returns before the resize so that no scaling call is made without a source bitmap.
			if(b == null)
			{
				Log.e(DEV, "bitmap==null");
				return null;
			}
			b2 = BitmapOperation.createScaledBitmap(b, width, height, true);
		}catch(java.lang.OutOfMemoryError e)
		{
			Log.e(DEV, "ReleaseCachedImage " + path);
		}
		
		// After an OutOfMemoryError b2 is still null, and the cap step returns null.
		return BitmapTooLargeScale(b2);
	}
	
	/**
	 * Rounds the initial estimate up to a power of two when it is 8 or less, and otherwise up to a
	 * multiple of 8. Example: 3 gives 4, 5 gives 8, and 10 gives (17/8)*8 = 16. An estimate of 0
	 * or below gives 1.
	 */
	public int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) 
	{

	    int initialSize = computeInitialSampleSize(options, minSideLength,
	            maxNumOfPixels);

	    int roundedSize;
	    if (initialSize <= 8) {
	        roundedSize = 1;
	        while (roundedSize < initialSize) {
	            roundedSize <<= 1;
	        }
	    } else {
	        roundedSize = (initialSize + 7) / 8 * 8;
	    }

	    return roundedSize;
	}
	
	/**
	 * Returns a sample size from the bounds in options. maxNumOfPixels gives a lower bound and
	 * minSideLength gives an upper bound, and -1 turns either limit off.
	 */
	public int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels)
	{
		double w = options.outWidth;
		double h = options.outHeight;
		//相當於設定inSampleSize 這個圖片長寬會乘上欲縮放的倍率
		int lowerBound = (maxNumOfPixels == -1) ? 1 : 
		//計算出實際寬高和目標寬高的比率
			(int)Math.ceil(Math.sqrt(w * h / (double)maxNumOfPixels));
		// Example: a 4000x3000 image with maxNumOfPixels 1,000,000 gives a lower bound of
		// ceil(sqrt(12)) = 4. With minSideLength 500 the upper bound is min(8, 6) = 6, so the
		// result is 6. With minSideLength -1 the upper bound is Config.ScreenWidth.
		int upperBound = (minSideLength == -1) ? Config.ScreenWidth : (int) Math.min(Math.floor(w/ minSideLength), Math.floor(h/ minSideLength));			
		// When the two bounds do not overlap, the larger sample size (lowerBound) wins.
		if (upperBound < lowerBound) {
		// return the larger one when there is no overlapping zone.
			return lowerBound;
		}		
		// This point is reached only when upperBound >= lowerBound. A set minSideLength returns
		// upperBound, and a maxNumOfPixels-only request returns lowerBound.
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}
	
	/**
	 * Log tag for the sizing messages in readBitmap.
	 */
	String TAG="reSize";
    /**
     * Loads img_file sampled against a target area, then resizes it to width x height or returns
     * it as decoded. It returns null on OutOfMemoryError, when no source can be opened, or when
     * decoding fails.
     */
    private Bitmap readBitmap(String img_file, int width, int height)    
    {
        Bitmap bmp = null;
        Log.d(DEV, "readBitmap");

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;    
        if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable){
			try {
				InputStream is = Config.assetManager.open(Config.singleBookRootPath+"Resource/" + img_file);
				BitmapFactory.decodeStream(is,null,opt);
			} catch (IOException e) {
				Log.e(DEV, "readBitmap(String img_file, int width, int height) error e="+e.toString());
			}
		}
        else{
        	if(Config.cipherEnable && GlobalSetting.isCipherEnable){
        		try {
//					和解密有關
        			BitmapFactory.decodeStream(new CipherInputStream(new FileInputStream(img_file), CipherInit.getDeCipher()), null, opt);
				} catch (FileNotFoundException e) {
					Log.e(DEV, "FileNotFoundException "+e.toString());
				}
            }
        	else if(Config.isTellaraCipher)
        	{
        		BitmapFactory.decodeStream(Config.lcde.get_path_content_inputstream(img_file), null, opt);
        	}
        	else
        		BitmapFactory.decodeFile(img_file, opt);
        }	        
               
        
        Log.d(TAG, "opt.outHeight="+opt.outHeight+"  opt.outWidth="+opt.outWidth);
        Log.d(TAG, "motherBoardHeight="+Main.motherBoardHeight+"  motherBoardWidth="+Main.motherBoardWidth);
        
        // A zero in either dimension means no target was given. The target then comes from
        // Main.motherBoardHeight and Main.motherBoardWidth, used for width and height in that
        // order.
        if(width == 0 || height == 0)
        {
        	width = Main.motherBoardHeight;
        	height = Main.motherBoardWidth;
        }
        
        Log.d(TAG, "width="+width+"  height="+height);
        
        opt.inPreferredConfig = Config.BitmapPreferredConfig;
        // These flags ask the decoder for a bitmap whose pixels can be reclaimed under memory
        // pressure and share the input data.
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        
        double initialBitmapPixels = opt.outHeight*opt.outWidth;
        double MaxBitmapPixels = width*height;
             
        Log.d(TAG, "(initialBitmapPixels/MaxBitmapPixels) = " + (initialBitmapPixels/MaxBitmapPixels));
        
        // An image smaller than the target area gets a sample size of 1. An area ratio of 4 or
        // more gets 2. A ratio between 1 and 4 leaves inSampleSize at its default of 0.
        if(initialBitmapPixels < MaxBitmapPixels)
        	opt.inSampleSize = 1;
        else
        {        	
        	if(initialBitmapPixels/MaxBitmapPixels>=4.0)
        		opt.inSampleSize = 2;
        	else if(initialBitmapPixels/MaxBitmapPixels>=9.0)
        		opt.inSampleSize = 3;
        }

        opt.inJustDecodeBounds = false;
        
        Log.d(TAG, "opt.inSampleSize=" + opt.inSampleSize);
        
        try
        {
        	// This asset open has no inner catch, so an IOException goes to the outer handler and
        	// bmp stays null.
        	if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable){
				InputStream is  = Config.assetManager.open(Config.singleBookRootPath+"Resource/" + img_file);
				bmp = BitmapFactory.decodeStream(is,null,opt);
			}
			else{
				if(Config.cipherEnable && GlobalSetting.isCipherEnable){
                    try {
//						和解密有關
						bmp = BitmapFactory.decodeStream(new CipherInputStream(new FileInputStream(img_file), CipherInit.getDeCipher()), null, opt);
					} catch (FileNotFoundException e) {
						Log.e(DEV, "FileNotFoundException "+e.toString());
					}
                }
				else if(Config.isTellaraCipher)
				{
					InputStream is  = Config.lcde.get_path_content_inputstream(img_file);
					bmp = BitmapFactory.decodeStream(is, null, opt);
				}
				else
					bmp = BitmapFactory.decodeFile(img_file, opt);
			}	            
        }catch(java.lang.OutOfMemoryError e)
        {
        	Log.e("onLowMemory", "ReleaseCachedImage");
        	Main.controller.imageCache.releaseMemory();
        	// The GIF background cache is freed only when that feature is on, because it is only
        	// used then.
        	if(Config.ImageSectionBackgroundGIFenable)
            	Main.controller.gifImageCache.releaseMemory();	            
            
            return null;
        } catch (IOException e) {
        	Log.e(TAG, "assetManager e="+e.toString());
			e.printStackTrace();
		}
        
        Bitmap b;
       
        if(bmp==null)
        {
        	b = null;
        }
        else
        {
        	// The default inSampleSize of 0 marks the ratio 1 to 4 case above. That case returns
        	// the decoded bitmap as is, and every other case is resized to width x height.
        	if(opt.inSampleSize < 1)
            {       	            
			    if(bmp!=null)
			    {
			    	Log.d(TAG, "decodeFile success");
					b=bmp;	
				}
			    else
		        {
			    	Log.d(TAG, "bmp == null");
			        b=null;
		        }
            }
            else
            {
            	try
	            {
            		// A resize failure from lack of memory frees the image cache and gives null
            		// instead of propagating.
            		b=BitmapOperation.createScaledBitmap(bmp, width, height, true);
	            }
	            catch(java.lang.OutOfMemoryError e)
	            {
	            	Log.d("onLowMemory", "ReleaseCachedImage");
	            	Main.controller.imageCache.releaseMemory();
	            	b = null;
	            }
            }
        }
        
        return b;
    }
    
    /**
     * Caps a bitmap whose side is over 2048 by scaling its longer side to 1500 and keeping the
     * aspect ratio. Bitmaps within the limit are returned as they are.
     */
    private Bitmap BitmapTooLargeScale(Bitmap srcBitmap)
	{
		Bitmap aspectRatioBitmap;
		double maxWidthAndHeight = 2048;
		double scaledWidthAndHeight = 1500;
		if(srcBitmap == null)
		{
			Log.e(DEV, "BitmapTooLargeScale srcBitmap is null");
			aspectRatioBitmap = null;
		}
		else if(srcBitmap.getWidth() <= maxWidthAndHeight && srcBitmap.getHeight() <= maxWidthAndHeight)
		{
			aspectRatioBitmap = srcBitmap;
		}
		else if(srcBitmap.getWidth() > srcBitmap.getHeight())
		{
			// A landscape example: 3000x2000 gives a ratio of 0.667, so the result is 1500x1000.
			double widthAspectRatio = (double)srcBitmap.getHeight() / (double)srcBitmap.getWidth();
			aspectRatioBitmap = BitmapOperation.createScaledBitmap(srcBitmap, (int)(scaledWidthAndHeight), (int)(scaledWidthAndHeight * widthAspectRatio), true);
		}
		else
		{
			// A portrait or square example: 1000x2500 gives a width ratio of 0.4, so the result is
			// 600x1500. A 2500x2500 square becomes 1500x1500.
			double widthAspectRatio = (double)srcBitmap.getWidth() / (double)srcBitmap.getHeight();
			aspectRatioBitmap = BitmapOperation.createScaledBitmap(srcBitmap, (int)(scaledWidthAndHeight * widthAspectRatio), (int)(scaledWidthAndHeight), true);
		}	
		return aspectRatioBitmap;
	}
    
   
    /**
     * Resizes src by first halving it through inSampleSize and then applying a matrix scale for
     * the rest of the way to width x height.
     */
    public static Bitmap createScaledBitmap(Bitmap src, float width, float height) {
		// A lossless PNG round trip gives a stream that BitmapFactory can decode with a sample
		// size.
		ByteArrayOutputStream out = new ByteArrayOutputStream();  
		src.compress(Bitmap.CompressFormat.PNG, 100, out);  
		InputStream is = new ByteArrayInputStream(out.toByteArray());  
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		int inSampleSize = 1;
		
		int originWidth = src.getWidth();
		int originHegith = src.getHeight();
		// Caps width at the source width. height is not capped, so the vertical scale is taken
		// from the caller's value.
		if(width > originWidth){
			width = originWidth;
		}
		// Doubles the sample size while half of the current width still exceeds the target.
		// Example: src 4000x3000 at width 900 goes 4000 to 2000 to 1000 and stops, so the sample
		// size is 4 and the size is 1000x750.
		while((originWidth / 2) > width){
			originWidth = originWidth / 2;
			originHegith = originHegith / 2;
			inSampleSize *= 2;
		}
		
		// The scale factors are measured against the sampled size. In the example, 900/1000 = 0.9
		// and 675/750 = 0.9, so the output is 900x675.
		float scaleWidth=width/originWidth;  
		float scaleHeight=height/originHegith;

		
		options.inJustDecodeBounds=false;  
		options.inDither = false;
		// With inScaled off, screen density does not change the decoded size, and ARGB_8888 keeps
		// full color for the matrix filter.
		options.inScaled = false;
		options.inSampleSize = inSampleSize;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		  
		Bitmap sampledSrcBitmap = BitmapFactory.decodeStream(is, null, options);  
		
		Matrix matrix = new Matrix();  
		matrix.postScale(scaleWidth, scaleHeight);   
		if (sampledSrcBitmap == null) {
			Log.d(ImageLoader.class.getSimpleName(), "sampledSrcBitmap is null.");
		}
		// The final bitmap is the sampled decode transformed by the matrix, with filtering on.
		Bitmap result = Bitmap.createBitmap(sampledSrcBitmap, 0, 0,  
				sampledSrcBitmap.getWidth(), sampledSrcBitmap.getHeight(),  
				matrix, true);     
		try {
			is.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(ImageLoader.class.getSimpleName(), e.getMessage());
		}  
		return result;  
	}
}
