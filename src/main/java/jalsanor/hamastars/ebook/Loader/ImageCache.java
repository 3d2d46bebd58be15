/*
 * Keeps decoded page bitmaps in a static map keyed by image path and loads missing ones on
 * background threads. cachedImage registers the section as buffered and returns the cached bitmap,
 * or starts a LoadImageThread and returns null. The thread stores its result and posts
 * LOAD_COMPLETE or LOAD_FAILED to a Handler. That Handler passes the bitmap to every loaded image
 * slice showing the path, or retries a failed load once. releaseMemory recycles entries that no
 * buffered section uses, and onDestroy sets the flag that makes threads finishing later recycle
 * their result instead of storing it.
 */
package jalsanor.hamastars.ebook.Loader;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.Section.Section;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class ImageCache {
	final String DEV = "ImageCache";
	/**
	 * Shared by every instance because it is static; cachedImage, releaseMemory, the handler and
	 * the load thread lock on this map around their reads and writes.
	 */
	static final HashMap<String, Bitmap> hash = new HashMap<String, Bitmap>();
	
	final int LOAD_COMPLETE = 1;
	final int LOAD_FAILED = 2;
	/**
	 * Sections that currently want their image; contains() checks this list, so a path listed here
	 * is kept by releaseMemory and load results for it are applied.
	 */
	List<Section> currentBuffering = new ArrayList<Section>();
	/**
	 * Set while releaseMemory is working; a call that finds it set returns without doing anything.
	 */
	boolean releasing = false;
	/**
	 * Once true, a finishing load thread recycles its bitmap instead of caching it, and failed
	 * loads are not retried.
	 */
	boolean distory = false;
	/**
	 * Paths whose failed load is being retried; a retry that fails too is not retried again.
	 */
	List<String> retrying = new ArrayList<String>();

	public ImageCache() {
		loadImageHandler = new LoadImageHandler();
	}

	/**
	 * Adds the section only if it is not already listed, so repeated calls for the same section
	 * keep a single entry.
	 */
	public void setBuffering(Section buffering) {
		if(!currentBuffering.contains(buffering))
			currentBuffering.add(buffering);
	}

	public void release(Section buffering) {
		currentBuffering.remove(buffering);
	}

	/**
	 * Matches by image path, so true if any buffered section uses the path, even a different
	 * section from the one that asked.
	 */
	public boolean contains(String path) {
		for (Section tmp : currentBuffering) {
			if (tmp.getImagePath().equals(path)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null while the image loads; the bitmap reaches the page later through the handler's
	 * updateBackGround call. Each call that finds no usable entry starts another thread, even if a
	 * load for that path is already running.
	 */
	public Bitmap cachedImage(Section buffering) {
		setBuffering(buffering);
		Bitmap image = null;
		synchronized (hash) {
			image = hash.get(buffering.getImagePath());
		}
		if(image == null || image.isRecycled()) { // missing or recycled: load it again in the background
			loadImage(buffering.getImagePath());
			return null;
		}else
			return image;
	}

	public synchronized void releaseMemory() {
		if(!releasing) {
			releasing = true;	
			// Keys are collected first and removed after the loop, because removing entries from a
			// HashMap while iterating its keySet throws ConcurrentModificationException.
			List<String> releasedKey = new ArrayList<String>();
			synchronized (hash) {
				Set<String> keys = hash.keySet();
				Iterator<String> keysIt = keys.iterator();
				while (keysIt.hasNext()) {
					String key = keysIt.next();
					if (contains(key) == false) {
						// Recycling before removal frees the bitmap's pixel memory, not just the
						// map's reference to it.
						hash.get(key).recycle();
						releasedKey.add(key);
					}
				}
				Iterator<String> releasedKeyIt = releasedKey.iterator();
				while (releasedKeyIt.hasNext()) {
					hash.remove(releasedKeyIt.next());
				}
			}
			releasing = false;
			releasedKey.clear();
		}
	}

	/**
	 * Recycles every cached bitmap, then empties both the buffered list and the map.
	 */
	public void clean() {
		Set<String> keys = hash.keySet();
		synchronized (hash) {
			Iterator<String> keysIt = keys.iterator();
			while (keysIt.hasNext()) {
				String key = keysIt.next();
				hash.get(key).recycle();
			}
		}
		currentBuffering.clear();
		hash.clear();
	}
	
	public void onDestroy(){
		distory = true;
		clean();
	}

	LoadImageHandler loadImageHandler;

	public void loadImage(String path) {
		LoadImageThread loadImageThread = new LoadImageThread();
		loadImageThread.setPath(path);
		loadImageThread.start();
	}

	/**
	 * Created in the ImageCache constructor with the no-argument Handler constructor, so messages
	 * run on the Looper of the thread that built the cache, and updateBackGround runs there too.
	 */
	class LoadImageHandler extends Handler {
		public String path;

		@Override
		public void handleMessage(Message msg) {
			String imagePath;
			switch (msg.what) {
			case LOAD_COMPLETE:
				imagePath=msg.getData().getString("imagePath");
				retrying.remove(imagePath);
				// The result is applied only while some section still buffers this path; otherwise
				// the bitmap just stays in the map until releaseMemory.
				if (contains(imagePath)) {		
					// Scans every slice, so a path shared by several loaded image slices updates
					// each of them.
					for (int i = 0; i < Main.controller.ProcedureSliceList.size(); i++) {
						GeneralProcedureSlice GPS = Main.controller.ProcedureSliceList.get(i);
						if (GPS.motherboard != null && GPS.motherboard.getImagePath() != null
								&& GPS.isLoaded && GPS.isImageSection()
								&& GPS.motherboard.getImagePath().equals(imagePath)) {
							Bitmap bitmap;
							synchronized (hash) {
								bitmap = hash.get(imagePath);
							}
							//update the background of the slice showing this image
							Log.d(DEV, "page " + i + " load image: " + imagePath);
							GPS.motherboard.updateBackGround(bitmap);
						}
					}
				}
				break;
			case LOAD_FAILED:
				imagePath=msg.getData().getString("imagePath");
				// A failed load is retried once with a new thread while the path is still buffered
				// and the cache is not destroyed; a failed retry is not retried again.
				if (!retrying.remove(imagePath) && contains(imagePath)) {
					if (distory == false) {
						retrying.add(imagePath);
						Main.controller.imageCache.loadImage(imagePath);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	class LoadImageThread extends Thread {
		String imagePath;
		Bitmap image;

		public void setPath(String imagepath) {
			imagePath = imagepath;
		}

		@Override
		public void run() {
			// Double-page modes give each page half the container width; the height is always the
			// full container height.
			boolean isDoublePages = Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam;
			// The size passed to LoadImage depends only on isDoublePages; both branches of the
			// loadScaleImage check choose it the same way.
			if(Config.loadScaleImage){
				if (isDoublePages) {
					image = Main.loader.LoadImage(imagePath, Main.controller.motherBoardContainer.getContainWidth() / 2, Main.controller.motherBoardContainer.getContainHeight());
				} else {
					image = Main.loader.LoadImage(imagePath, Main.controller.motherBoardContainer.getContainWidth(), Main.controller.motherBoardContainer.getContainHeight());
				}	
			} else if (isDoublePages) {
				image = Main.loader.LoadImage(imagePath, Main.controller.motherBoardContainer.getContainWidth() / 2, Main.controller.motherBoardContainer.getContainHeight());
			} else {
				image = Main.loader.LoadImage(imagePath, Main.controller.motherBoardContainer.getContainWidth(), Main.controller.motherBoardContainer.getContainHeight());
			}
			// Checked after decoding, so a destroy that happens while a load is in progress is
			// also handled.
			if (distory==true){
				if(image!=null)image.recycle();
			}else if (image != null) {
				synchronized (hash) {
					hash.put(imagePath, image);
				}
				Bundle bundle = new Bundle();
				bundle.putString("imagePath", imagePath);
				Message msg = new Message();
				msg.setData(bundle);
				msg.what = LOAD_COMPLETE;
				loadImageHandler.sendMessage(msg);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("imagePath", imagePath);
				Message msg = new Message();
				msg.what = LOAD_FAILED;
				msg.setData(bundle);
				loadImageHandler.sendMessage(msg);
			}
		}
	}

}
