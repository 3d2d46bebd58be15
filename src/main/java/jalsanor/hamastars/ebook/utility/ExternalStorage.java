/*
 * Finds removable storage mount points by reading the device's vold.fstab, checks whether any of
 * them is a usable directory, lists book folder names under a root path, and measures free space
 * on primary external storage. getExternalStorageDirectoryList supplies the paths that
 * isMountedExternalStorage checks. isFreeStorageSpaceEnough builds on getFreeStorageSpace and,
 * when space is short, shows an alert on the UI thread of the Activity it is given.
 */
package jalsanor.hamastars.ebook.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class ExternalStorage {
	private static final String DEV = ExternalStorage.class.getSimpleName();
	
	public static boolean isMountedExternalStorage () {
		String functionName = "isMountedExternalStorage";
		boolean result = false;
		
		// A missing or unreadable fstab gives an empty list, so the loop does not run and the
		// result stays false.
		ArrayList<String> externalStorageMountList = ExternalStorage.getExternalStorageDirectoryList();
		for (String currentLocation : externalStorageMountList) {
			try {
				DebugMessage.informationLog(DEV, functionName,"current mount location = "+currentLocation);
				File f = new File(currentLocation);
				if (null != f && f.exists() && f.isDirectory()) {
					// listFiles returns null for a directory that cannot be read; the resulting
					// NullPointerException lands in the catch and the next mount point is tried.
					int count = f.listFiles().length;
					if ( count < 0) {
						continue;
					}
					
					result = true;
					break;
				}
			} catch (Exception ex) {
				DebugMessage.errorLog(DEV, functionName,"Exception occur, checking next mount location.");
				// Do nothing and continue.
			}
		}
		
		return result;
	}
	
	public static ArrayList<String> getExternalStorageDirectoryList () {
		String functionName = "getExternalStorageDirectoryList";
		FileReader fileReader = null;
		BufferedReader bufReader = null;
		ArrayList<String> directoryList = new ArrayList<String>();
		
		
		try {
			// A failure to open the file is only printed; fileReader stays null, so the method
			// returns an empty list.
			fileReader = new FileReader(new File("/system/etc/vold.fstab"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		bufReader = (fileReader != null) ? new BufferedReader(fileReader) : null;
		if (bufReader != null) {
			try {
				String lineString = bufReader.readLine();
				while (lineString != null) {
					DebugMessage.informationLog(DEV, functionName,"current line = "+lineString);
					if (lineString.startsWith("dev_mount") && lineString.contains("mmc_host") && lineString.contains("auto")) {
						// Sample: dev_mount sdcard /mnt/sdcard auto /devices/platform/sdhci.0/mmc_host/mmc0
						// Focus at the third item, this is the directory string.
						
						String[] deviceInformation = lineString.split("\\s");
						String directoryText = deviceInformation[2];
						
						directoryList.add(directoryText);
						DebugMessage.informationLog(DEV, functionName,"dev_mount = "+lineString);
						DebugMessage.informationLog(DEV, functionName,"path = "+directoryText);
					}
					
					lineString = bufReader.readLine();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fileReader != null) {
						fileReader.close();
					}
					if (bufReader != null) {
						bufReader.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return directoryList;
	}

	/**
	 * Looks two levels deep: each child of path that Utility.isBookFolder accepts is treated as a
	 * category, and the names of the directories inside it are collected. A name found under
	 * several categories is kept once, in first-seen order; a path that does not exist gives an
	 * empty array.
	 */
	public static String[] getExistBookFileNameInAFolder (String path) {
		String[] bookFileNameCollection;
		ArrayList<String> existBookCollection = new ArrayList<String>();
		
		File localBookRootDirectory = new File(path);
		if (localBookRootDirectory.exists()) {
			for (File localBookCategoryDirectory : localBookRootDirectory.listFiles()) {
				if (Utility.isBookFolder(localBookCategoryDirectory)) {
					for (File localBookFolder : localBookCategoryDirectory.listFiles()) {
						if (localBookFolder.isDirectory()) {
							String localBookFileName = localBookFolder.getName();
							
							if(!existBookCollection.contains(localBookFileName)) {
								existBookCollection.add(localBookFileName);
							}
						}
					}
				}
			}
			
			bookFileNameCollection = new String[existBookCollection.size()];
			for (int i = 0; i < bookFileNameCollection.length; i++) {
				bookFileNameCollection[i] = existBookCollection.get(i);
			}
		} else {
			bookFileNameCollection = new String[0];
		}
		
		return bookFileNameCollection;
	}


	public static long getFreeStorageSpace() {
		// Returns bytes, not blocks. Both factors are widened to long before multiplying; for
		// example 4096-byte blocks times 1,000,000 free blocks is 4,096,000,000, which is past the
		// int range.
		StatFs clientBlockCounter = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		long blockSize = (long)clientBlockCounter.getBlockSize();
		long availableBlockCount = (long)clientBlockCounter.getAvailableBlocks();
		
		return blockSize * availableBlockCount;
	}

	/**
	 * context must be an Activity because of the cast below. A request equal to the free space
	 * counts as enough. When it is not enough, false is returned at once while the dialog is only
	 * queued on the UI thread, so the caller does not wait for the user.
	 */
	public static boolean isFreeStorageSpaceEnough (final Context context, final long requiredSpace) {
		final long freeStorageSpace = getFreeStorageSpace();

		boolean result;
		if (requiredSpace > freeStorageSpace) {
			result = false;
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run () {
					AlertDialog.Builder alert = new AlertDialog.Builder(context);
					alert.setMessage(
							Utility.getString("freeStorageSpaceIsNotEnough", "儲存空間不足")+
							", "+Utility.getString("require", "需要")+" "+Long.toString(requiredSpace)+" bytes"+
							", "+Utility.getString("remain", "剩餘")+" "+Long.toString(freeStorageSpace)+" bytes"
							);
					alert.setPositiveButton(Utility.getString("okMsg", "確定"), null);
					alert.show();

				}
			});
		} else {
			result = true;
		}

		return result;
	}
}
