/*
 * Keeps one GifView per image path in a map shared by all instances, together with a list of
 * sections whose images are currently wanted. cachedImage registers the section and returns the
 * cached view; on a miss it returns null and builds a view with loadImage. loadImage reads the
 * .dat file, sizes the view to the container and, if the path is still wanted, pushes it to the
 * matching loaded image slice. releaseMemory destroys views that no wanted section uses; clean and
 * onDestroy destroy them all.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.ant.liao.GifView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.Section.Section;
import jalsanor.hamastars.ebook.Utility;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class GifImageCache {
	Context context;
	/**
	 * Static, so entries outlive any one cache; access is guarded by synchronizing on the map
	 * itself.
	 */
	static final HashMap<String, GifView> hash = new HashMap<String, GifView>();

	String DEV = "GifImageCache";
	final int LOAD_COMPLETE = 1;
	final int LOAD_FAILED = 2;

	/**
	 * Sections whose images must survive releaseMemory; setBuffering adds each section at most
	 * once.
	 */
	List<Section> currentBuffering = new ArrayList<>();
	boolean releasing = false;
	boolean distory = false;

	public GifImageCache(Context context) {
		this.context = context;
	}

	public void setBuffering(Section section) {
		if (!currentBuffering.contains(section)) {
			currentBuffering.add(section);
		}
	}

	public void release(Section section) {
		currentBuffering.remove(section);
	}

	/**
	 * True when any buffered section uses this image path.
	 */
	public boolean contains(String path) {
		for (Section section : currentBuffering) {
			if (section.getImagePath().equals(path)) {
				return true;
			}
		}
		return false;
	}

	public GifView cachedImage(Section section) {
		setBuffering(section);
		GifView bd = null;
		synchronized (hash) {
			bd = hash.get(section.getImagePath());
		}
		// A miss still returns null; the view built by loadImage reaches the page through
		// updateBackGround, not through this return value.
		if (bd == null) {
			loadImage(section.getImagePath());
		}
		return bd;
	}

	public synchronized void releaseMemory() {
		if (!releasing) {
			// The flag stops a nested call from starting a second pass while one is running.
			releasing = true;
			List<String> releasedKey = new ArrayList<>();
			synchronized (hash) {
				for (String key : hash.keySet()) {
					if (!contains(key)) {
						Log.d(DEV, key);
						hash.get(key).destroy();
						releasedKey.add(key);
					}
				}
				// Keys are removed only after the scan, so the map is not changed while its key
				// set is iterated.
				for (String key : releasedKey) {
					hash.remove(key);
				}
			}
			releasing = false;
		}
	}

	public void clean() {
		Set<String> keys = hash.keySet();
		synchronized (hash) {
			for (String key : keys) {
				hash.get(key).destroy();
			}
		}
		currentBuffering.clear();
		hash.clear();
	}

	public void onDestroy() {
		distory = true;
		clean();
	}

	/*
	 * Function: load gif image from external storage
	 */
	public void loadImage(final String path) {
		Utility utility = new Utility();
		Log.d(DEV, "load gif thumb " + path);
		GifView gifView = new GifView(context);
		
		String filePath = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + path;
		String extensionName = "dat";
		// Everything from the first dot in the full path onward becomes ".dat", so
		// "pics/cover.gif" is read as "pics/cover.dat" under the resource directory.
		filePath = filePath.substring(0, filePath.indexOf("."))+"."+extensionName;
		File gifFile = new File(filePath);
		byte[] inputByte = utility.getBytesFromFile(gifFile);
		// Double-page modes give each view half the container width; other modes give it the full
		// width.
		if (Main.controller.playMode==GlobalSetting.PlayMode.doublePage||Main.controller.playMode==GlobalSetting.PlayMode.doublePageExam) {
			RelativeLayout.LayoutParams gifViewLayoutParams = new RelativeLayout.LayoutParams(Main.controller.motherBoardContainer.getContainWidth()/2, Main.controller.motherBoardContainer.getContainHeight());
			gifView.setLayoutParams(gifViewLayoutParams);
			gifView.setGifImage(inputByte);
			gifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		}
		else {
			RelativeLayout.LayoutParams gifViewLayoutParams = new RelativeLayout.LayoutParams(Main.controller.motherBoardContainer.getContainWidth(), Main.controller.motherBoardContainer.getContainHeight());
			gifView.setLayoutParams(gifViewLayoutParams);
			gifView.setGifImage(inputByte);
			gifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		}

		if (gifView != null) {
			hash.put(path, gifView);
		}

		// Only the first loaded image slice whose background path matches gets the view, and then
		// the method returns.
		if (contains(path)) {
			int size = Main.controller.ProcedureSliceList.size();
			for (int i = 0; i < size; i++) {
				GeneralProcedureSlice GPS = Main.controller.ProcedureSliceList.get(i);
				if (GPS.isLoaded) {
					if (GPS.isImageSection() && GPS.motherboard.getImagePath().equals(path)) {
						GifView bd1;
						synchronized (hash) {
							bd1 = hash.get(path);
						}
						GPS.motherboard.updateBackGround(bd1);
						return;
					}
				}
			}
		}

	}
}
