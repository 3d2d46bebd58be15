package jalsanor.hamastars.ebook.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import jalsanor.hamastars.ebook.Loader.Config;

public class LoadAssetsImage{
	static final String DEV = "LoadAssetsImage";

	public LoadAssetsImage(Context context)
	{
	}

	/** Decodes in with opt (null for the defaults) and closes it. */
	public static Bitmap decodeAndClose(InputStream in, BitmapFactory.Options opt)
	{
		try
		{
			return BitmapFactory.decodeStream(in, null, opt);
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
				Log.e(DEV, "close IOException e:" + e.toString());
			}
		}
	}
	/**
	 * 從assets的drawable資料夾載入圖片
	 * @param fileName, 圖片的檔名(可含子資料夾,例如"icon/iconName")
	 * @param BitmapPreferredConfig the bitmap config to create
	 * @return the decoded bitmap, or null if the image data could not be decoded
	 */
	public static Bitmap loadBitmap(String fileName, Bitmap.Config BitmapPreferredConfig)
	{
		final String functionName = "loadBitmap(fileName,BitmapPreferredConfig)";
		Bitmap bitmap = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = BitmapPreferredConfig;
		opt.inJustDecodeBounds = false;
		
		try
		{
			bitmap = decodeAndClose(Config.assetManager.open("drawable/" + fileName),
					opt);  // return The decoded bitmap, or null if the image data could not be decoded.
		}
		catch(OutOfMemoryError error)
		{
			DebugMessage.errorLog(DEV,functionName, "OutOfMemoryError = " + error.toString());
		} 
		catch (IOException e) {
			DebugMessage.errorLog(DEV,functionName, "IOException = " + e.toString());
		}
		catch(NullPointerException e)
		{
			if(Config.assetManager == null)
			{	
				DebugMessage.errorLog(DEV,functionName, "Config.assetManager NullPointerException e = " + e.toString());
			}
			else
			{	
				DebugMessage.errorLog(DEV,functionName, "NullPointerException = " + e.toString());
			}
		}
		return bitmap;
	}
	/**
	 * 從assets的drawable資料夾以RGB_565載入圖片
	 * @param fileName, 圖片的檔名(可含子資料夾,例如"icon/iconName")
	 * @return the decoded bitmap, or null if the image data could not be decoded
	 */
	public static Bitmap loadBitmap(String fileName)
	{
		final String functionName = "loadBitmap(fileName)";
		Bitmap bitmap = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inJustDecodeBounds = false;
		
		try
		{
			bitmap = decodeAndClose(Config.assetManager.open("drawable/" + fileName),
					opt);  // return The decoded bitmap, or null if the image data could not be decoded.
		}
		catch(OutOfMemoryError error)
		{
			DebugMessage.errorLog(DEV,functionName, "OutOfMemoryError = " + error.toString());
		} 
		catch (IOException e) {
			DebugMessage.errorLog(DEV, functionName, "Exception = " + e.toString());
			Log.e(DEV, "IOException e:" + e.toString());
		}
		catch(NullPointerException e)
		{
			if(Config.assetManager == null)
			{	
				DebugMessage.errorLog(DEV,functionName, "Config.assetManager NullPointerException = " + e.toString());
				
			}
			else
			{	
				DebugMessage.errorLog(DEV,functionName, "NullPointerException = " + e.toString());
			}
		}
		return bitmap;
	}
	/**
	 * 帶入圖片所在的資料夾名稱跟圖片的檔名載入圖片
	 * @param folder 圖片所在的資料夾名稱
	 * @param fileName 圖片的檔名
	 * @return the decoded bitmap, or null if the image data could not be decoded
	 */
	public static Bitmap loadBitmap(String folder,String fileName)
	{
		final String functionName = "loadBitmap(folder,fileName)";
		Bitmap bitmap = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Config.BitmapPreferredConfig;
		opt.inJustDecodeBounds = false;
		
		try
		{
			bitmap = decodeAndClose(Config.assetManager.open(folder + "/" + fileName),
					opt);  // return The decoded bitmap, or null if the image data could not be decoded.
		}
		catch(OutOfMemoryError error)
		{
			DebugMessage.errorLog(DEV,functionName, "OutOfMemoryError = " + error.toString());
		} 
		catch (IOException e) {
			DebugMessage.errorLog(DEV, functionName,"IOException = " + e.toString());
		}
		catch(NullPointerException e)
		{
			if(Config.assetManager == null)
			{	
				DebugMessage.errorLog(DEV,functionName, "Config.assetManager NullPointerException = " + e.toString());
				
			}
			else
			{	
				DebugMessage.errorLog(DEV,functionName, "NullPointerException = " + e.toString());
			}
		}
		return bitmap;
	}
	
}
