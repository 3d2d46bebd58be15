/*
 * Decodes an image from the assets under Resource/ with the configured bitmap config, returning
 * null when opening or decoding fails.
 */
package jalsanor.hamastars.ebook.Loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import jalsanor.hamastars.ebook.Main;

public class LoadedImageFromAssets {

	
	public static Bitmap LoadImage(String name){
		Bitmap bitmap = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		Log.d("LoadImage","name="+name);
		opt.inPreferredConfig = Config.BitmapPreferredConfig; 
		opt.inJustDecodeBounds = false;
		
		// try-with-resources closes the asset stream even when decoding throws.
		try (InputStream is = Config.assetManager.open("Resource/"+name)) {
			bitmap = BitmapFactory.decodeStream(is, null, opt);
			Log.d("LoadImage","Resource/"+name);
		}catch (OutOfMemoryError e) {
			// Out of memory: free the cached images that are not in use.
			Log.e("LoadImage","ReleaseCachedImage");
			Main.controller.imageCache.releaseMemory();
		}catch(IOException e){
			e.printStackTrace();
		} catch (NullPointerException e) {
			Log.e("LoadImage","NullPointerException e:"+e.toString());
		}
		// After an out-of-memory error the cache is trimmed but the decode is not retried, so null
		// is returned.
		return bitmap;	

	}
}
