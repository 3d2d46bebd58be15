/*
 * Holds a process-wide list of books waiting to download and a flag telling whether a book is
 * downloading. The list is static and stays null until another class creates it, and both removal
 * methods do nothing while it is null. Both removal methods lock on the list object itself, the
 * same lock the downloader holds while adding to it. The flag is a plain static field that is read
 * and written without locking.
 */
package jalsanor.hamastars.ebook.Web;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

import jalsanor.hamastars.ebook.utility.DebugMessage;

public class DownloadQueue
{
	private static final String DEV = "DownloadQueue";
	public  static ArrayList<DownloadingBook> downloadURLQueue;
	public static boolean isHaveBookDownloading = false;
	
	public DownloadQueue()
	{
		Collections.synchronizedList(downloadURLQueue);
	}
	
	/**
	 * delete the url remained in the queue 
	 * 
	 * @param downloadURLPath
	 */
	static public void deletePath(String downloadURLPath){
		String functionName = "deletePath";
		if(downloadURLQueue!=null){
			synchronized(downloadURLQueue){
				DebugMessage.informationLog(DEV, functionName, "before size = " + downloadURLQueue.size());
				
				// Matches case-insensitively and removes only the first matching entry; the break
				// also stops the index loop once the list has shrunk.
				for(int i = 0 ; i < downloadURLQueue.size() ; i++){
					DownloadingBook book = downloadURLQueue.get(i);
					DebugMessage.informationLog(DEV, functionName, "url = " + book.getUrlPath() );
					if(book.getUrlPath().equalsIgnoreCase(downloadURLPath)){
						downloadURLQueue.remove(i);
						break;
					}
				}
			
				DebugMessage.informationLog(DEV, functionName, "after size = " + downloadURLQueue.size());
			}
		}
	}
	
	
	/**
	 * delete the filename remained in the queue 
	 * 
	 * @param FileName
	 */
	static public void deleteFileName(String FileName){
		
		if(downloadURLQueue!=null){
			
			Log.d(DEV, "DownloadQueue.deleteFileName, fileName = " + FileName);
			
			synchronized(downloadURLQueue){
				
				Log.d(DEV, "before size = " + downloadURLQueue.size());
				for(int i = 0 ; i < downloadURLQueue.size() ; i++){
					DownloadingBook book = downloadURLQueue.get(i);
					Log.d(DEV, "urlFileName = " + book.getBookFileName());
					// Compares against the decoded name between the last '/' and the last '.', so
					// an entry for .../My%20Book.pdf matches "my book" in any case.
					if(book.getBookFileName().equalsIgnoreCase(FileName)){
						downloadURLQueue.remove(i);
						break;
					}
				}
			
				Log.d(DEV, "after size = " + downloadURLQueue.size());
			}
		}
	}

	/**
	 * Add a flag to indicate that a book is downloading
	 */
	public static void beginDownload(){
		Log.d(DEV, "Set downloading flag as true.");
		isHaveBookDownloading = true;
	}
	
	/**
	 * Declare that the downloading is stop
	 */
	public static void stopDownload(){
		Log.d(DEV, "Set downloading flag as false.");
		isHaveBookDownloading = false;
	}
	
	/**
	 * 
	 * @return If there is a downloading book,then return true,otherwise return false.
	 */
	public static boolean isHaveBookDownloading(){
		Log.d(DEV, "Current downloading flag is " + isHaveBookDownloading);
		return  isHaveBookDownloading;
	}
}
