/*
 * Keeps a list of per-book download workers, each on its own thread. A worker fetches the book
 * over HTTP, either in one pass or by byte range with pause and resume. It then either extracts
 * the archive into the book's folder or moves the file there, and when the book record is found it
 * marks it downloaded in the local database. Progress and outcome go to two UI Handlers as
 * Messages whose what is a ThreadMessageType ordinal and whose Bundle names the book. Pool methods
 * find a worker by book file name, ignoring case, and set volatile flags that its copy loops poll,
 * while pollingKillZombieThread rebuilds the list to drop finished or cancelled workers. Paused
 * byte-range downloads can be saved to SharedPreferences as delimited text and later restored
 * without handlers, then resumed.
 */
package jalsanor.hamastars.ebook.B2B;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.unzip.UnzipUtil;

import org.apache.http.HttpException;
import org.apache.http.HttpStatus;

import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.BookOperationRecord;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;

public class DownloadThreadPool {
    private final String DEV = DownloadThreadPool.class.getSimpleName();
    /**
     * Divides the per-worker records in the string that backupPoolState writes;
     * restorePoolState(String) splits on the same text, so the two must keep matching.
     */
    private final String SEPARATOR = "EOD";
    
    /**
     * Each constant's ordinal becomes Message.what in sendMessage, so adding, removing or
     * reordering constants changes the numbers every handler receives; the UPDATE_ variants are
     * sent instead of the plain ones when the worker's IsUpdateDownload flag is set.
     */
    public enum ThreadMessageType {
    	DOWNLOAD_STARTING, DOWNLOAD_COMPLETE, DOWNLOAD_END, UPDATE_DOWNLOAD_STARTING, UPDATE_DOWNLOAD_COMPLETE, 
    	OFFSET_DOWNLOAD_STARTING, OFFSET_DOWNLOAD_COMPLETE, OFFSET_DOWNLOAD_RESUME, 
    	UPDATE_OFFSET_DOWNLOAD_STARTING, UPDATE_OFFSET_DOWNLOAD_COMPLETE, UPDATE_OFFSET_DOWNLOAD_RESUME,
    	UNZIP_STARTING, UNZIP_COMPLETE, UPDATE_UNZIP_STARTING, UPDATE_UNZIP_COMPLETE, 
		SET_DOWNLOAD_PROGRESS, SET_UNZIP_PROGRESS,
		DOWNLOAD_INTERRUPTED, DOWNLOAD_EXCEPTION, UPDATE_DOWNLOAD_INTERRUPTED, UPDATE_DOWNLOAD_EXCEPTION, 
		OFFSET_DOWNLOAD_PAUSE, OFFSET_DOWNLOAD_EXCEPTION, UPDATE_OFFSET_DOWNLOAD_PAUSE, UPDATE_OFFSET_DOWNLOAD_EXCEPTION,
		UNZIP_INTERRUPTED, UPDATE_UNZIP_INTERRUPTED
    }
    
    /**
     * Holds at most one worker per book file name, compared ignoring case, because addAndStart and
     * both restorePoolState methods check isInDownloadPool before offering; workers stay here
     * after their threads end until pollingKillZombieThread, clearBook or clear removes them.
     */
    private LinkedList<DownloadThreadInstance> threadPool;
    
    public DownloadThreadPool() {
        threadPool = new LinkedList<DownloadThreadInstance>();  // 建立執行緒池子
        
        Log.d(DEV, "new DownloadThreadPool constructed.");
    }
    
    // 開啟所有執行緒
    private void pollingStart() {
        Log.d(DEV, "DownloadThreadPool.pollingStart occur.");
        
        // Starts only workers whose thread is not alive and has never run: Thread.start on an
        // ended thread throws IllegalThreadStateException, so the isExecuted check keeps finished
        // workers out. Records written by backupPoolState restore with IsExecuted true, so those
        // workers are left to resume() rather than started here.
        for (DownloadThreadInstance downloadInstance: threadPool)
            if (!downloadInstance.getThread().isAlive() && !downloadInstance.isExecuted())
                downloadInstance.getThread().start();
    }
    
    // 關閉所有執行緒
    private void pollingStop() {
        Log.d(DEV, "DownloadThreadPool.pollingStop occur.");
        
        for (DownloadThreadInstance downloadInstance: threadPool) {
        
            // Only live threads are signalled. kill clears IsRunning, which the copy and unzip
            // loops read on every pass, and the thread is interrupted as well; an offset worker
            // whose bytes have all arrived ignores kill.
            if (downloadInstance.getThread().isAlive()) {
                downloadInstance.kill();
                downloadInstance.getThread().interrupt();
            }
        }
    }
    
    // 暫停所有分次下載執行緒
    private void pollingPause() {
        Log.d(DEV, "DownloadThreadPool.pollingPause occur.");
        
        // Only byte-range workers are asked to pause; pause() would refuse the others anyway and
        // just log.
        for (DownloadThreadInstance downloadInstance: threadPool)
            if (downloadInstance.isOffsetDownload())
                downloadInstance.pause();
    }
    
    // 清除所有存活狀況符合中斷條件的執行緒
    private synchronized void pollingKillZombieThread() {
        Log.d(DEV, "DownloadThreadPool.pollingKillZombieThread starting, threadPool size = " + getSize());
        
        // Survivors are gathered into a second list and copied back, because removing from
        // threadPool while the for-each loop walks it would make its iterator throw
        // ConcurrentModificationException.
        LinkedList<DownloadThreadInstance> runningPool = new LinkedList<DownloadThreadInstance>();
        
        for (DownloadThreadInstance downloadInstance: threadPool) {
            boolean isKeepThread = false;
            
            // Offset workers survive while alive, not yet run, or paused. Example: a worker whose
            // thread ended after a pause (not alive, executed, paused) is kept so it can be
            // resumed or backed up, and a SocketException leaves it paused the same way; one that
            // completed or was killed is dropped once its thread ends.
            if (downloadInstance.isOffsetDownload()) // 開啟分次下載
                // 存活、非執行或已暫停
                isKeepThread = downloadInstance.getThread().isAlive() || 
                               !downloadInstance.isExecuted() || 
                               downloadInstance.isPause();
            else // 未提供續傳
                // 存活且執行中，或尚未執行
                isKeepThread = (downloadInstance.getThread().isAlive() && 
                               downloadInstance.isRunning() && 
                               downloadInstance.isExecuted()) || 
                               (!downloadInstance.getThread().isAlive() && 
                               !downloadInstance.isRunning() && 
                               !downloadInstance.isExecuted());
            
            // Other workers survive only while running on a live thread, or before their first
            // start. Example: a killed worker whose thread is still winding down has IsRunning
            // false and is dropped at once, and so is one whose thread ended after a success or a
            // failure.
            if (isKeepThread)
                runningPool.offer(downloadInstance);
        }
        
        threadPool.clear();
        
        for (DownloadThreadInstance downloadInstance : runningPool)
            threadPool.offer(downloadInstance);
        
        Log.d(DEV, "DownloadThreadPool.pollingKillZombieThread finished, threadPool size = " + getSize());
        
        runningPool.clear();
    }
    
    // 清除該書籍下載不完整檔案
    // stop() has already pruned the cancelled instance from the pool, so the instance itself names the file
    private void clearIncompleteFile(DownloadThreadInstance downloadInstance) {
        String bookFileName = downloadInstance.getBookFileName();
        Log.d(DEV, "DownloadThreadPool.clearIncompleteFile starting. (BookFileName = " + bookFileName + ")");
        
        // the archive as normalDownloadBook names it in the Download folder
        File bookDownloadFile = new File(downloadInstance.getDownloadPath(), bookFileName + "." + ImportingBookOperation.getExtension(downloadInstance.getBookFileURL()));
        
        // Offset downloads write to this same name, so a stopped byte-range download loses its
        // partial bytes too; when nothing was created yet only the log line runs.
        if (bookDownloadFile.exists())
            bookDownloadFile.delete();
        
        Log.d(DEV, "DownloadThreadPool.clearIncompleteFile finish. (BookFilePath = " + bookDownloadFile.getPath() + ")");
    }
    
    // 清除該書籍解壓縮路徑的不完整檔案
    private synchronized void clearIncompleteBook(String bookFileName) {
        Log.d(DEV, "DownloadThreadPool.clearIncompleteBook starting. (BookFileName = " + bookFileName + ")");
        
        // The folder to delete comes from the pool entry matching the name, so nothing is removed
        // when no entry matches, and only the first match is used. The method is synchronized on
        // the pool and is called from worker threads, so it waits while addAndStart or a prune
        // holds the lock.
        for (DownloadThreadInstance downloadInstance: threadPool){
            
            if (downloadInstance.getBookFileName().equalsIgnoreCase(bookFileName)) {
                File bookFilePath = new File(downloadInstance.getBookFilePath());
        
                if (bookFilePath.exists())
                    deleteRecursive(bookFilePath);
                
                Log.d(DEV, "DownloadThreadPool.clearIncompleteBook finish. (BookFilePath = " + downloadInstance.getBookFilePath() + ")");
                
                break;
            }
        }
    }

    // 遞迴刪除路徑資料
    private void deleteRecursive(File fileOrDirectory) {
        // Children are deleted before their folder because File.delete removes a directory only
        // when it is empty; a plain file goes straight to the delete below.
        if (fileOrDirectory.isDirectory())
            for (File child: fileOrDirectory.listFiles())
                deleteRecursive(child);
        
        fileOrDirectory.delete();
        
        Log.d(DEV, "DownloadThreadPool.deleteRecursive finish.");
    }
    
    // 新增執行緒實體進入執行緒池
    public synchronized boolean addAndStart(final Handler bookCaseUIhandler, final Handler bookDetailUIhandler, final int bookCategoryID, final int bookPosition, final String bookFileName, 
                            final String bookFileURL, final String bookFilePath, final String downloadPath, final boolean isUpdateDownload, final boolean isOffsetDownload, final boolean enableSynchronousWritten) {
        DebugMessage.informationLog(DEV, "addAndStart", "CategoryID = " + bookCategoryID + ", Position = " + bookPosition + ", FileName = " + bookFileName + ", URL = " + bookFileURL);
        
        // Pruning first lets a book whose earlier worker failed, finished or was killed be queued
        // again: that stale entry is dropped here, so the name check below no longer finds it.
        pollingKillZombieThread();
        
        boolean isAddToPool = true;
        
        // A name already present, a paused offset worker included, blocks the add, and the
        // handlers passed in are then not attached to the existing worker.
        if (isInDownloadPool(bookFileName))
            isAddToPool = false;
        
        if (isAddToPool) {
            threadPool.offer(new DownloadThreadInstance(bookCaseUIhandler, bookDetailUIhandler, bookCategoryID, bookPosition, bookFileName, 
                    bookFileURL, bookFilePath, downloadPath, isUpdateDownload, isOffsetDownload, enableSynchronousWritten));
            // pollingStart starts every worker that has never run, which here is the one just
            // offered plus any other not yet started.
            pollingStart();
            
            Log.d(DEV, "DownloadThreadPool.addAndStart -> new thread insert and start success.");
        }
        else
            Log.d(DEV, "DownloadThreadPool.addAndStart -> new thread is exist.");
        
        // True means a new worker was queued and started; false means the book already had one.
        return isAddToPool;
    }
    
    // 中斷特定執行緒
    public void stop(String bookFileName) {
        Log.d(DEV, "DownloadThreadPool.stop occur");
        
        // Only the first worker with this name is signalled. The prune afterwards drops a
        // non-offset worker at once, since kill cleared IsRunning, while an offset worker stays
        // listed until its thread ends; the worker thread deletes the partial archive itself once
        // its loop sees the flag.
        for (DownloadThreadInstance downloadInstance: threadPool) {
            
            if (downloadInstance.getBookFileName().equalsIgnoreCase(bookFileName)) {
                Log.d(DEV, "DownloadThreadPool.stop -> thread interrupt. (BookFileName = " + bookFileName + ")");
                
                downloadInstance.kill();
                downloadInstance.getThread().interrupt();
                
                break;
            }
        }
        
        pollingKillZombieThread();
    }
    
    // 暫停特定執行緒
    public void pause(String bookFileName) {
        Log.d(DEV, "DownloadThreadPool.pause occur");
        
        for (DownloadThreadInstance downloadInstance: threadPool) {
            
            if (downloadInstance.getBookFileName().equalsIgnoreCase(bookFileName)) {
                Log.d(DEV, "DownloadThreadPool.pause -> thread interrupt. (BookFileName = " + bookFileName + ")");
                
                // Setting the flag does not stop at once: the offset loop finishes its current
                // chunk, counts it into DownloadOffset, then breaks and throws an
                // InterruptedException with the pausing text, which downloadOperation turns into
                // an OFFSET_DOWNLOAD_PAUSE message. The worker stays in the pool.
                downloadInstance.pause();
                
                break;
            }
        }
    }
    
    // 重啟特定執行緒
    public void resume(String bookFileName) {
        
        for (DownloadThreadInstance downloadInstance: threadPool) {
            
            // Only a worker already paused matches; its own resume() checks the rest of its state
            // and starts a new thread from its saved offset.
            if (downloadInstance.getBookFileName().equalsIgnoreCase(bookFileName) && downloadInstance.isPause()) {
                Log.d(DEV, "DownloadThreadPool.resume -> thread restart. (BookFileName = " + bookFileName + ")");
                
                downloadInstance.resume();
                
                break;
            }
        }
    }
    
    // 中斷所有執行緒
    public void stopAll() {
        Log.d(DEV, "DownloadThreadPool.stopAll occur.");
        
        // Killing first and then pruning removes non-offset workers at once, while offset workers
        // whose threads are still alive remain until those threads end.
        pollingStop();
        pollingKillZombieThread();
    }
    
    // 暫停所有存在的分次下載執行緒
    public void pauseAll() {
        Log.d(DEV, "DownloadThreadPool.pauseAll occur.");
        
        // After pausing, the prune keeps the paused offset workers and drops finished ones, which
        // leaves the pool in the shape backupPoolState records.
        pollingPause();
        pollingKillZombieThread();
    }
    
    // 移除特定執行緒實體
    public synchronized void clearBook(String bookFileName) {
        for (DownloadThreadInstance downloadInstance: threadPool)
            if (downloadInstance.getBookFileName().equalsIgnoreCase(bookFileName)) {
                // Removing inside the for-each works only because the break follows at once,
                // before the iterator is advanced again; the worker's thread is not signalled and
                // keeps running.
                threadPool.remove(downloadInstance);
                break;
            }
    }
    
    // 清除所有執行緒池子內容
    public synchronized void clear() {
        // The list is emptied without kill or interrupt, so threads still running continue and
        // keep sending messages to their handlers.
        Log.d(DEV, "DownloadThreadPool.clear occur, current size is " + threadPool.size());
        
        threadPool.clear();
    }
    
    // 刷新執行緒池子，清除死亡與僵屍執行緒
    public void refresh() {
        Log.d(DEV, "DownloadThreadPool.refresh occur.");
        
        pollingKillZombieThread();
    }
    
    // 取得池子長度
    public int getSize() {
        // Counts every entry, including workers whose threads have ended but that no prune has
        // dropped yet.
        return threadPool.size();
    }
    
    // 取得書籍路徑
    public String getBookFilePath(String bookFileName) {
        // An empty string comes back when no worker has this name.
        String bookFilePath = "";
        
        for (DownloadThreadInstance downloadInstance: threadPool)
            if (downloadInstance.getBookFileName().equalsIgnoreCase(bookFileName)) {
                bookFilePath = downloadInstance.getBookFilePath();
                break;
            }
        
        return bookFilePath;
    }
    
    // 從池子查找書籍
    public boolean isInDownloadPool(String bookFileName) {
        boolean isInPool = false;
        
        // Names are compared ignoring case, so "Book01" and "BOOK01" count as the same book.
        for (DownloadThreadInstance downloadInstance: threadPool)
            if (downloadInstance.getBookFileName().equalsIgnoreCase(bookFileName)) {
                isInPool = true;
                break;
            }
        
        return isInPool;
    }
    
    // 指定存活狀況從池子查找書籍
    public boolean isInDownloadPool(String bookFileName, boolean isAlive) {
        boolean isInPool = false;
        
        // The match also requires the thread's live state to equal isAlive; a paused offset worker
        // whose thread has ended matches with false, and so does a worker whose thread was never
        // started.
        for (DownloadThreadInstance downloadInstance: threadPool)
            if (downloadInstance.getBookFileName().equalsIgnoreCase(bookFileName) && downloadInstance.getThread().isAlive() == isAlive) {
                isInPool = true;
                break;
            }
        
        return isInPool;
    }
    
    // 設定BookCase UI執行緒輸出入通道
    public void setBookCaseUIhandler(String bookFileName, Handler bookCaseUIhandler) {
        
        for (DownloadThreadInstance downloadInstance: threadPool)
            if (downloadInstance.getBookFileName().equalsIgnoreCase(bookFileName)) {
                downloadInstance.setBookCaseUIhandler(bookCaseUIhandler);
                break;
            }
    }
    
    // 設定BookDetail UI執行緒輸出入通道
    public void setBookDetailUIhandler(String bookFileName, Handler bookDetailUIhandler) {
        
        for (DownloadThreadInstance downloadInstance: threadPool)
            if (downloadInstance.getBookFileName().equalsIgnoreCase(bookFileName)) {
                downloadInstance.setBookDetailUIhandler(bookDetailUIhandler);
                break;
            }
    }
    
    // 書籍檔案是否處於暫停下載狀態
    public boolean isPause(String bookFileName) {
        boolean isPause = false;
        
        for (DownloadThreadInstance downloadInstance: threadPool){
            if (downloadInstance.getBookFileName().equalsIgnoreCase(bookFileName)) {
                // Only the first worker with this name decides; it reports paused only if it has
                // run, still counts as running and has its pause flag set, so a paused worker that
                // was later killed reads false.
                if (downloadInstance.isRunning() && downloadInstance.isExecuted() && downloadInstance.isPause())
                    isPause = true;
                else
                    isPause = false;
                
                break;
            }
        }
        
        return isPause;
    }
    

    // 取得下載進度
    public int getDownloadProgress(String bookFileName) {
        int progress = 0;
        
        for (DownloadThreadInstance downloadInstance: threadPool) {
            
            if (downloadInstance.getBookFileName().equalsIgnoreCase(bookFileName)) {
                // The offset is widened to long before multiplying: with 30,000,000 of 60,000,000
                // bytes, 30,000,000 × 100 = 3,000,000,000 is past the int limit of 2,147,483,647,
                // while in long it gives 50. A size of 0 or no match leaves 0.
                if (downloadInstance.getTotalFileSize() != 0)
                    progress = (int)((long)downloadInstance.getDownloadOffset()*100 / downloadInstance.getTotalFileSize());
                
                break;
            }
        }
        
        return progress;
    }
    
    // 根據SharedPreferences備份執行緒池狀態
    public void backupPoolState(SharedPreferences settings, String preferenceName) {
        String downloadThreadSetString = "";
        SharedPreferences.Editor settingEditor = settings.edit();
        
        int setPosition = 0;
        
        // 順序紀錄暫停中的分次下載執行緒
        for (DownloadThreadInstance downloadInstance: threadPool) {
        	// Only byte-range workers that are paused are recorded; running, finished and
        	// non-offset workers are left out of the backup.
        	if (downloadInstance.isOffsetDownload() && downloadInstance.isPause()) {
                String isUpdateDownload = downloadInstance.isUpdateDownload() ? "true" : "false";
                String isOffsetDownload = downloadInstance.isOffsetDownload() ? "true" : "false";
                String isRunning = downloadInstance.isRunning() ? "true" : "false";
                String isPause = downloadInstance.isPause() ? "true" : "false";
                String isExecuted = downloadInstance.isExecuted() ? "true" : "false";
                String enableSynchronousText = downloadInstance.enableSynchronousWritten() ? "true" : "false";
        		
                // Fields, joined by semicolons: running index, category ID, position, file name,
                // URL, book folder, download folder, update flag, offset flag, total size, bytes
                // done, running, paused, executed, synchronous-write flag. Restore reads these
                // fifteen by index and ignores the first, so the order must match there and no
                // value may contain a semicolon or the separator text.
                String threadData = setPosition++ + ";" + downloadInstance.getBookCategoryID() + ";" + 
                                    downloadInstance.getBookPosition() + ";" +  downloadInstance.getBookFileName() + ";" +  
                                    downloadInstance.getBookFileURL() + ";" + downloadInstance.getBookFilePath() + ";" + 
                                    downloadInstance.getDownloadPath() + ";" + isUpdateDownload + ";" + 
                                    isOffsetDownload + ";" + downloadInstance.getTotalFileSize() + ";" + 
                                    downloadInstance.getDownloadOffset() + ";" + 
                                    isRunning + ";" + isPause + ";" + isExecuted + ";" + enableSynchronousText;
                
                Log.d(DEV, "Pause thread data = " + threadData);
                
                downloadThreadSetString += threadData + SEPARATOR;
        	}
        }
        
        // The trailing separator is cut off. Example: two records "r0EODr1EOD" become "r0EODr1",
        // which splits back into two; with no paused workers the stored value is empty.
        if (downloadThreadSetString.length() > 1 && downloadThreadSetString.endsWith(SEPARATOR))
            downloadThreadSetString = downloadThreadSetString.substring(0, downloadThreadSetString.length()-SEPARATOR.length());
        
        Log.d(DEV, "Backup pool size = " + downloadThreadSetString.split(SEPARATOR).length);
        
        // commit writes synchronously and replaces any earlier backup under this preference name,
        // with an empty value too.
        settingEditor.putString(preferenceName, downloadThreadSetString);
        settingEditor.commit();
    }
    
    // 清空執行緒池狀態備份資料
    public void clearPoolState(SharedPreferences settings, String preferenceName) {
        // Null settings or a null name make this a no-op, and the editor is committed only when
        // the key exists.
        if (settings != null && preferenceName != null) {
            SharedPreferences.Editor settingEditor = settings.edit();
            
            if (settings.contains(preferenceName)) {
                settingEditor.remove(preferenceName);
                settingEditor.commit();
            }
        }
    }
    
    // 從備份字串恢復執行緒池狀態
    public synchronized void restorePoolState(String downloadThreadSetString) {
        ArrayList<String> threadDataTemp = new ArrayList<String>();
        
        Log.d(DEV, "Restore pool size = " + downloadThreadSetString.split(SEPARATOR).length);
        
        // Each piece is one record; pieces with fewer than fifteen semicolon fields are skipped
        // below, including the single empty piece an empty backup splits into.
        for (String threadData: downloadThreadSetString.split(SEPARATOR))
            threadDataTemp.add(threadData);
        
        // 從備份資料填入執行緒Pool
        for (int i = 0; i < threadDataTemp.size(); i++) {
            String threadData = threadDataTemp.get(i);
            String[] dataSet = threadData.split(";");
            
            if (dataSet.length >= 15) {
                Log.d(DEV, "threadData = " + threadData);
                
                // A bad number in fields 1, 2, 9 or 10 throws NumberFormatException and drops only
                // this record; the remaining records still load.
                try {
                    boolean isUpdateDownload = dataSet[7].equalsIgnoreCase("true") ? true : false;
                    boolean isOffsetDownload = dataSet[8].equalsIgnoreCase("true") ? true : false;
                    boolean isRunning = dataSet[11].equalsIgnoreCase("true") ? true : false;
                    boolean isPause = dataSet[12].equalsIgnoreCase("true") ? true : false;
                    boolean isExecuted = dataSet[13].equalsIgnoreCase("true") ? true : false;
                    boolean enableSynchronousWritten = dataSet[14].equalsIgnoreCase("true") ? true : false;
                    
                    // A worker already in the pool under this name wins over the backup. Restored
                    // workers get null handlers, so sendMessage drops every message until
                    // setBookCaseUIhandler and setBookDetailUIhandler are called for the book, and
                    // none is started here, only later by resume.
                    if (!isInDownloadPool(dataSet[3]))
                        threadPool.offer(new DownloadThreadInstance(Integer.parseInt(dataSet[1]), Integer.parseInt(dataSet[2]), 
                            dataSet[3], dataSet[4], dataSet[5], dataSet[6], isUpdateDownload, isOffsetDownload, 
                            Integer.parseInt(dataSet[9]), Integer.parseInt(dataSet[10]), 
                            isRunning, isPause, isExecuted, enableSynchronousWritten));
                    else
                        Log.d(DEV, "Thread is exist, skip " + dataSet[3]);
                    
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Log.d(DEV, "DownloadThreadPool.restorePoolState.NumberFormatException occur, " + e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(DEV, "DownloadThreadPool.restorePoolState.Exception occur, " + e.getMessage());
                }
            }
        }
    }
    
    // 從Set資料恢復執行緒池狀態
    public synchronized void restorePoolState(Set<String> downloadThreadSet) {
        Iterator<String> iterator = downloadThreadSet.iterator();
        ArrayList<String> threadDataTemp = new ArrayList<String>();
        
        Log.d(DEV, "Restore pool size = " + downloadThreadSet.size());
        
        // The set's iteration order is whatever its implementation gives, and the copy is walked
        // from last to first, so when two records share a name the one later in iteration is kept;
        // records and errors are otherwise handled as in the String version.
        while (iterator.hasNext())
            threadDataTemp.add(iterator.next());
        
        // 從Set實體資料填入執行緒Pool
        for (int i = threadDataTemp.size()-1; i >= 0; i--) {
            String threadData = threadDataTemp.get(i);
            String[] dataSet = threadData.split(";");
            
            if (dataSet.length >= 15) {
                Log.d(DEV, "threadData = " + threadData);
                
                try {
                    boolean isUpdateDownload = dataSet[7].equalsIgnoreCase("true") ? true : false;
                    boolean isOffsetDownload = dataSet[8].equalsIgnoreCase("true") ? true : false;
                    boolean isRunning = dataSet[11].equalsIgnoreCase("true") ? true : false;
                    boolean isPause = dataSet[12].equalsIgnoreCase("true") ? true : false;
                    boolean isExecuted = dataSet[13].equalsIgnoreCase("true") ? true : false;
                    boolean enableSynchronousWritten = dataSet[14].equalsIgnoreCase("true") ? true : false;
                    
                    if (!isInDownloadPool(dataSet[3]))
                        threadPool.offer(new DownloadThreadInstance(Integer.parseInt(dataSet[1]), Integer.parseInt(dataSet[2]), 
                            dataSet[3], dataSet[4], dataSet[5], dataSet[6], isUpdateDownload, isOffsetDownload, 
                            Integer.parseInt(dataSet[9]), Integer.parseInt(dataSet[10]), 
                            isRunning, isPause, isExecuted, enableSynchronousWritten));
                    else
                        Log.d(DEV, "Thread is exist, skip " + dataSet[3]);
                    
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Log.d(DEV, "DownloadThreadPool.restorePoolState.NumberFormatException occur, " + e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(DEV, "DownloadThreadPool.restorePoolState.Exception occur, " + e.getMessage());
                }
            }
        }
    }
    
    // Download thread instance.
    private final class DownloadThreadInstance {
        private final String DEV = DownloadThreadInstance.class.getSimpleName();
        
        /**
         * Downloads with these extensions are extracted by unzipBook; any other download is moved
         * into the book folder by downloadOperation.
         */
        private final List<String> ANDROID_ARCHIVES_EXTENSION = Arrays.asList(new String[]{ "apa", "aph", "aio" });
        /**
         * These texts travel as InterruptedException messages from the download methods to
         * downloadOperation, which compares them to choose between deleting the partial archive,
         * deleting the book folder, or sending a pause message.
         */
        private final String INTERRUPTED_ON_DOWNLOAD = "downloading";
        private final String INTERRUPTED_ON_UNZIP = "unzipping";
        private final String PAUSED_ON_OFFSET_DOWNLOAD = "pausing";
        
        private int BookCategoryID;
        private int BookPosition;
        /**
         * Bytes expected, from the response's content length; 0 until that is read, and
         * URLConnection reports -1 when the server sends none. As ints, the size and offset hold
         * at most 2,147,483,647 bytes.
         */
        private int TotalFileSize;
        /**
         * Bytes already written to the archive; offset downloads seek to it and request the range
         * from it, and a 200 reply resets it to 0.
         */
        private int DownloadOffset;
        
        private Handler BookCaseUIhandler;
        private Handler BookDetailUIhandler;
        /**
         * Replaced by resume(), so getThread returns whichever thread is current.
         */
        private Thread DownloadThread;
        
        private String BookFileName;
        private String BookFileURL;
        private String BookFilePath;
        /**
         * DownloadPath holds the archive while it downloads; BookFilePath is the folder the book
         * ends up in.
         */
        private String DownloadPath;
        
        private boolean IsUpdateDownload;
        private boolean IsOffsetDownload;
        /**
         * Chooses "rwd" over "rw" for the RandomAccessFile, which makes each write of file content
         * reach storage before write returns.
         */
        private boolean EnableSynchronousWritten;
        private volatile boolean IsRunning;
        private volatile boolean IsPause;
        /**
         * Set once the thread's run starts; pollingStart and pollingKillZombieThread use it to
         * tell a worker that never ran from one that did.
         */
        private boolean IsExecuted;
        
        // Constructor for restoring a backed-up thread state.
        public DownloadThreadInstance(int bookCategoryID, int bookPosition, String bookFileName, String bookFileURL, String bookFilePath, String downloadPath, 
                boolean isUpdateDownload, boolean isOffsetDownload, int totalFileSize, int downloadOffset, boolean isRunning, boolean isPause, boolean isExecuted, boolean enableSynchronousWritten) {
        	this.IsRunning = isRunning;
        	this.IsPause = isPause;
			this.IsExecuted = isExecuted;
			this.DownloadOffset = downloadOffset;
			this.TotalFileSize = totalFileSize;
			this.BookCaseUIhandler = null;
			this.BookDetailUIhandler = null;
			this.BookCategoryID = bookCategoryID;
			this.BookPosition = bookPosition;
			this.BookFileName = bookFileName;
			this.BookFileURL = bookFileURL;
			this.BookFilePath = bookFilePath;
			this.DownloadPath = downloadPath;
			this.IsUpdateDownload = isUpdateDownload;
			this.IsOffsetDownload = isOffsetDownload;
			this.EnableSynchronousWritten = enableSynchronousWritten;
        	
    		this.DownloadThread = new Thread(new Runnable() {
    			
    			@Override
    			public void run() {
    			    // isResume must be read before the next line sets IsExecuted, or a restored
    			    // record saved with IsExecuted false but IsRunning true would be treated as a
    			    // resume.
    			    boolean isResume = (IsRunning && IsExecuted);
    				IsExecuted = true;
    			    downloadOperation(isResume);
    			}
    		});
        }
        
        public DownloadThreadInstance(final Handler bookCaseUIhandler, final Handler bookDetailUIhandler, int bookCategoryID, int bookPosition, String bookFileName, 
                String bookFileURL, String bookFilePath, String downloadPath, boolean isUpdateDownload, boolean isOffsetDownload, final boolean enableSynchronousWritten) {
            Log.d(DEV, "DownloadThreadPool.DownloadThreadInstance constructing -> CategoryID = " + bookCategoryID + ", Position = " + bookPosition + ", FileName = " + bookFileName + 
                        ", FileURL = " + bookFileURL + ", FilePath = " + bookFilePath + ", DownloadPath = " + downloadPath);
            
            // Everything starts at false or zero, so pause and kill called before run are refused
            // by their IsRunning and IsExecuted checks, and pollingStart sees the worker as not
            // yet run.
            IsExecuted = IsPause = IsRunning = false;
            TotalFileSize = DownloadOffset = 0;
            
            this.BookCaseUIhandler = bookCaseUIhandler;
            this.BookDetailUIhandler = bookDetailUIhandler;
            this.BookCategoryID = bookCategoryID;
            this.BookPosition = bookPosition;
            this.BookFileName = bookFileName;
            this.BookFileURL = bookFileURL;
            this.BookFilePath = bookFilePath;
            this.DownloadPath = downloadPath;
            this.IsUpdateDownload = isUpdateDownload;
            this.IsOffsetDownload = isOffsetDownload;
            this.EnableSynchronousWritten = enableSynchronousWritten;
            
            this.DownloadThread = new Thread(new Runnable() {
                
                @Override
                public void run() {
                	// Both flags are set on the worker thread just before downloading; from here
                	// on kill and pause take effect.
                	IsRunning = IsExecuted = true;
                	downloadOperation(false);
                }
            });
        }

        private void downloadOperation(final boolean isResume) {
            String functionName = "downloadOperation";
            
            try {
                // Failed parameters end the thread with only a log line: no message is sent and
                // the flags keep their values.
                if (checkThreadParameters()) {
                    File bookArchives;
                    
                    // isResume only changes which start message the offset path sends; the
                    // position itself comes from DownloadOffset.
                    if (IsOffsetDownload)
                    	bookArchives = offsetDownloadBook(BookFileURL, DownloadPath, BookFileName, isResume, EnableSynchronousWritten);
                    else
                    	bookArchives = normalDownloadBook(BookFileURL, DownloadPath, BookFileName);
                    
                    // The saved file is named from the book file name plus the URL's extension, so
                    // the URL decides between extraction and a move.
                    String fileExtension = ImportingBookOperation.getExtension(bookArchives.getName());
                    
                    Log.i(DEV, "Download File : " + getBookFilePath());
                    
                    // Extraction runs on this same worker thread, and its own failures are handled
                    // inside unzipBook rather than by the catches below.
                    if (ANDROID_ARCHIVES_EXTENSION.contains(fileExtension))
                        unzipBook(bookArchives, getBookFilePath());
                    else {
                        Log.i(DEV, "Move image and File path:"+getBookFilePath()+"  bookArchives.getName():"+bookArchives.getName());
                        // Non-archive downloads go into the book folder, created first if missing.
                        // Images and videos get their extension swapped for a fixed one and other
                        // files keep their names: "Book01.jpg" becomes "Book01.pdiact" when
                        // FileOperation.isImage accepts it.
                        File tempFile = new File(getBookFilePath());
                        if(!tempFile.exists()){
                            tempFile.mkdirs();
                        }
                        
                        if(FileOperation.isImage(bookArchives.getName()))
                            bookArchives.renameTo(new File(getBookFilePath() + File.separator+ bookArchives.getName().substring(0, bookArchives.getName().lastIndexOf(".")) + ".pdiact"));
                        else if(FileOperation.isVideo(bookArchives.getName()))
                            bookArchives.renameTo(new File(getBookFilePath() + File.separator + bookArchives.getName().substring(0, bookArchives.getName().lastIndexOf(".")) + ".vdiadt"));
                        else
                            bookArchives.renameTo(new File(getBookFilePath() + File.separator + bookArchives.getName()));
                        
                        // Only this path sends DOWNLOAD_END; archives report through unzipBook's
                        // UNZIP_COMPLETE or UNZIP_INTERRUPTED instead.
                        sendMessage(ThreadMessageType.DOWNLOAD_END, BookCategoryID, BookPosition, BookFileName, BookFileURL);                        
                    }
                    
                    // 標記書籍已下載並記錄下載操作
                    SellingBookData book = SellingDataOperator.Books.getBookByBookFilePath(GlobalSetting.dataOpenHelper, BookFileURL);
                    // IsRunning is false after an extraction that was stopped or failed, since
                    // unzipBook clears it and returns normally, and the book is then not marked
                    // downloaded; paused or stopped downloads never get here because they throw
                    // first.
                    if(book!=null && IsRunning){
                    book.setIsDownloaded("Y");
                    book.setModifyDate(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
                    SellingDataOperator.Books.update(GlobalSetting.dataOpenHelper, book);
                    BookOperationRecord.downloadRecord(book);
                    }
                } else
                    Log.d(DEV, "DownloadThreadPool.DownloadThreadInstance.checkThreadParameters fail.");
                
            } catch (MalformedURLException e) {
                // Reached when the URL text cannot be parsed; the thread ends after the log
                // without a message to the handlers.
                IsRunning = false;
                DebugMessage.errorLog(DEV, functionName, "MalformedURLException: " + e.toString());
            } catch (FileNotFoundException e) {
                IsRunning = false;
                DebugMessage.errorLog(DEV, functionName, "FileNotFoundException: " + e.toString());
                // a file the server lacks ends as a failed download, so the icon offers the book again
                sendMessage((IsUpdateDownload) ? ThreadMessageType.UPDATE_DOWNLOAD_EXCEPTION : ThreadMessageType.DOWNLOAD_EXCEPTION, 
                        BookCategoryID, BookPosition, BookFileName, BookFileURL);
            } catch (SocketException e) {
                DebugMessage.errorLog(DEV, functionName, "SocketException: " + e.toString());
                
                // For byte-range workers a dropped connection is treated like a pause: IsPause is
                // set while IsRunning stays true, so the pool keeps the worker, resume() accepts
                // it, and it continues from DownloadOffset.
                if (IsOffsetDownload) {
                    IsPause = true;
                    sendMessage((IsUpdateDownload) ? ThreadMessageType.UPDATE_OFFSET_DOWNLOAD_EXCEPTION : ThreadMessageType.OFFSET_DOWNLOAD_EXCEPTION, 
                            BookCategoryID, BookPosition, BookFileName, BookFileURL);
                } else {
                    IsRunning = false;
                    sendMessage((IsUpdateDownload) ? ThreadMessageType.UPDATE_DOWNLOAD_EXCEPTION : ThreadMessageType.DOWNLOAD_EXCEPTION, 
                            BookCategoryID, BookPosition, BookFileName, BookFileURL);
                }
            } catch (IOException e) {
                // Any other I/O failure ends the worker as failed; IsRunning false makes the next
                // prune drop it.
                IsRunning = false;
                DebugMessage.errorLog(DEV, functionName, "IOException: " + e.toString());
                sendMessage((IsUpdateDownload) ? ThreadMessageType.UPDATE_DOWNLOAD_EXCEPTION : ThreadMessageType.DOWNLOAD_EXCEPTION, 
                        BookCategoryID, BookPosition, BookFileName, BookFileURL);
            } catch (InterruptedException e) {
                // 下載中斷時，比較中斷訊息執行清除不完整資料或發送暫停訊息
                DebugMessage.errorLog(DEV, functionName, "InterruptedException: " + e.toString());
                
                if (e.getMessage().equalsIgnoreCase(INTERRUPTED_ON_DOWNLOAD))  // 停止下載中所造成之異常，清除不完整檔案
                    clearIncompleteFile(this);
                
                if (e.getMessage().equalsIgnoreCase(INTERRUPTED_ON_UNZIP)) // 停止解壓縮中所造成之異常，清除不完整書籍
                    clearIncompleteBook(BookFileName);
                
                // A pause deletes nothing, so the partial archive and DownloadOffset remain for
                // resume() and for backupPoolState.
                if (e.getMessage().equalsIgnoreCase(PAUSED_ON_OFFSET_DOWNLOAD))
                    sendMessage((IsUpdateDownload) ? ThreadMessageType.UPDATE_OFFSET_DOWNLOAD_PAUSE : ThreadMessageType.OFFSET_DOWNLOAD_PAUSE, 
                            BookCategoryID, BookPosition, BookFileName, BookFileURL);
            } catch (HttpException e) {
                // Thrown by offsetDownloadBook when the range request gets neither 200 nor 206;
                // unlike a socket drop, this ends the worker as failed rather than paused.
                IsRunning = false;
                DebugMessage.errorLog(DEV, functionName, "HttpException: " + e.toString());
                sendMessage((IsUpdateDownload) ? ThreadMessageType.UPDATE_DOWNLOAD_EXCEPTION : ThreadMessageType.DOWNLOAD_EXCEPTION, 
                        BookCategoryID, BookPosition, BookFileName, BookFileURL);
            } catch (Exception e) {
                // Anything else, runtime exceptions included, is reported as the same download
                // failure and clears IsRunning.
                IsRunning = false;
                DebugMessage.errorLog(DEV, functionName, "Exception: " + e.toString());
                sendMessage((IsUpdateDownload) ? ThreadMessageType.UPDATE_DOWNLOAD_EXCEPTION : ThreadMessageType.DOWNLOAD_EXCEPTION, 
                        BookCategoryID, BookPosition, BookFileName, BookFileURL);
            }
        }
        
        // 檢查Thread內容
        private boolean checkThreadParameters() {
            boolean isValid = false;
            
            // Category 0, position -1, or an empty file name, URL or book folder makes the worker
            // refuse to download.
            if (!(BookCategoryID == 0 || BookPosition == -1 || BookFileName.isEmpty() || BookFileURL.isEmpty() || BookFilePath.isEmpty())) {
                isValid = true;
                
                Log.d(DEV, "DownloadThreadPool.DownloadThreadInstance.checkThreadParameters ok.");
            }
            
            return isValid;
        }
        
        // 正常下載書籍
        private File normalDownloadBook(String bookFileURL, String downloadPath, String bookFileName) throws MalformedURLException , IOException, InterruptedException { 
            Log.d(DEV, "DownloadThreadPool.DownloadThreadInstance.normalDownloadBook starting.");
            
            URLConnection httpConnection = new URL(bookFileURL).openConnection();
            
            // The request is opened before the target file is touched, so an unreachable host
            // fails before any earlier file is deleted.
            httpConnection.connect();
            
            String extensionName = ImportingBookOperation.getExtension(bookFileURL);
            String fileName = bookFileName + "." + extensionName;
            File downloadTarget = new File(downloadPath, fileName);
            
            Log.d(DEV, "DownloadThreadPool.DownloadThreadInstance.normalDownloadBook -> downloadFileName = " + downloadTarget.getName());
            
            // Any earlier file with this name, such as a partial offset download, is replaced, so
            // a normal download always starts from byte 0.
            if (downloadTarget.exists())
                downloadTarget.delete();
            
            downloadTarget.createNewFile();
            
            InputStream httpInputStream = httpConnection.getInputStream();
            FileOutputStream fileOutputStream = null;
            
            try {
                fileOutputStream = new FileOutputStream(downloadTarget); 
                
                long downloadedSize = 0;
                int currentPercent = -1;
                byte[] buffer = new byte[1024];
                
                // getContentLength returns an int, or -1 when the server sends no length.
                TotalFileSize = httpConnection.getContentLength();
                
                sendMessage((IsUpdateDownload) ? ThreadMessageType.UPDATE_DOWNLOAD_STARTING : ThreadMessageType.DOWNLOAD_STARTING, 
                        BookCategoryID, BookPosition, BookFileName, BookFileURL);
                
                // Chunks of at most 1 KiB are copied. Example: for 204,800 bytes with full reads,
                // each chunk adds 0.5 percent, so progress 0, 1, 2 and so on goes out on every
                // second chunk rather than every chunk.
                for (int bufferLength = 0; (bufferLength = httpInputStream.read(buffer)) > 0;) {
                    
                    // The stop flag is checked after a chunk is read and before it is written, so
                    // a stopped download drops that chunk; the file is deleted afterwards anyway.
                    if (!IsRunning) // 強制中斷下載
                        break;
                    
                    fileOutputStream.write(buffer, 0, bufferLength);
                    
                    downloadedSize += bufferLength;
                    
                    // downloadedSize is a long, so downloadedSize × 100 stays in range for any
                    // size an int can report.
                    int newPercent = (int)(downloadedSize * 100 / TotalFileSize);
                    
                    if (newPercent > currentPercent) {
                        sendMessage(ThreadMessageType.SET_DOWNLOAD_PROGRESS, BookCategoryID, BookPosition, 
                                BookFileName, BookFileURL, newPercent);
                        
                        Log.d(DEV, "DownloadThreadPool.DownloadThreadInstance.normalDownloadBook process = " + newPercent + "%");
                        
                        currentPercent = newPercent;
                    }
                }
            } finally {
                // Both streams are closed on every exit, including exceptions thrown by read or
                // write.
                if (fileOutputStream != null)
                    fileOutputStream.close();
                httpInputStream.close();
            }
            
            // 下載中斷發送訊息並清空下載記錄(發送特殊例外觸發)
            if (!IsRunning) {
                // The INTERRUPTED message goes out first; the throw with the downloading text then
                // makes downloadOperation delete the partial file.
                sendMessage((IsUpdateDownload) ? ThreadMessageType.UPDATE_DOWNLOAD_INTERRUPTED : ThreadMessageType.DOWNLOAD_INTERRUPTED, 
                            BookCategoryID, BookPosition, BookFileName, BookFileURL);
                throw new InterruptedException(INTERRUPTED_ON_DOWNLOAD);
            }
            
            sendMessage((IsUpdateDownload) ? ThreadMessageType.UPDATE_DOWNLOAD_COMPLETE : ThreadMessageType.DOWNLOAD_COMPLETE, 
                    BookCategoryID, BookPosition, BookFileName, BookFileURL);
            Log.d(DEV, "DownloadThreadPool.DownloadThreadInstance.normalDownloadBook complete.");
            
            return downloadTarget;
        }
        
        // 分次下載書籍
        private File offsetDownloadBook(String bookFileURL, String downloadPath, String bookFileName, final boolean isResume, final boolean enableSynchronousWritten) throws MalformedURLException, IOException, InterruptedException, HttpException, SocketException {
            Log.d(DEV, "DownloadThreadPool.DownloadThreadInstance.offsetDownloadBook starting.");
            
            RandomAccessFile randomOutput = null;
            InputStream httpInput = null;
            HttpURLConnection httpConnection = null;
            URL downloadUrl = new URL(bookFileURL);
            File downloadTarget = null;
            
            URLConnection downloadConnection = downloadUrl.openConnection();
            
            downloadConnection.connect();
            
            // The first request only learns the full size and is disconnected; a second request
            // asks for the bytes from DownloadOffset onward. The casts assume an http or https
            // URL.
            TotalFileSize = downloadConnection.getContentLength();
            ((HttpURLConnection)downloadConnection).disconnect();
            
            httpConnection = (HttpURLConnection)downloadUrl.openConnection();
            // Connection and read timeouts of 5 and 8 seconds; a read that stalls longer raises an
            // IOException subclass.
            httpConnection.setConnectTimeout(5000);
            httpConnection.setReadTimeout(8000);
            httpConnection.setRequestMethod("GET");
            // HTTP ranges are inclusive at both ends and the last byte's index is TotalFileSize
            // minus 1; a server answers an end past the file with the bytes up to its end.
            // Example: offset 40,000 of 100,000 asks for bytes=40000-100000 and gets the 60,000
            // bytes from index 40,000 on.
            httpConnection.setRequestProperty("Range", "bytes=" + DownloadOffset + "-" + TotalFileSize);
            
            int httpResponseCode = httpConnection.getResponseCode();
            
            // 206 means the server honoured the range, 200 that it sent the whole file; any other
            // code aborts as an HTTP failure before the file is opened.
            if (!(httpResponseCode == HttpStatus.SC_OK || httpResponseCode == HttpStatus.SC_PARTIAL_CONTENT))
                throw new HttpException("HTTP error, response code is " + httpResponseCode);
            
            // A 200 answer carries the whole file, so writing starts again from the beginning.
            if (httpResponseCode == HttpStatus.SC_OK)
                DownloadOffset = 0;
            
            Log.d(DEV, "httpConnection init complete, Range = " + DownloadOffset + " to " + TotalFileSize);
            
            String extensionName = ImportingBookOperation.getExtension(bookFileURL);
            String fileName = bookFileName + "." + extensionName;
            String fileMode = (enableSynchronousWritten) ? "rwd" : "rw";
            
            downloadTarget = new File(downloadPath, fileName);
            
            Log.d(DEV, "DownloadThreadPool.DownloadThreadInstance.offsetDownloadBook -> downloadFileName = " + downloadTarget.getName());
            
            try {
                // The file is opened without truncation and writing starts at DownloadOffset, so
                // bytes kept from before the pause are reused.
                randomOutput = new RandomAccessFile(downloadTarget, fileMode);
                randomOutput.seek(DownloadOffset);
                
                httpInput = httpConnection.getInputStream();
                
                byte[] buffer = new byte[1024*20];
                int offset = 0;
                int currentPercent = -1;
                
                // 發送開始下載訊息，若屬於繼續下載發送Resume訊息
                if (isResume)
                    sendMessage((IsUpdateDownload) ? ThreadMessageType.UPDATE_OFFSET_DOWNLOAD_RESUME : ThreadMessageType.OFFSET_DOWNLOAD_RESUME, 
                            BookCategoryID, BookPosition, BookFileName, BookFileURL);
                else
                    sendMessage((IsUpdateDownload) ? ThreadMessageType.UPDATE_OFFSET_DOWNLOAD_STARTING : ThreadMessageType.OFFSET_DOWNLOAD_STARTING, 
                            BookCategoryID, BookPosition, BookFileName, BookFileURL);
                
                while ((offset = httpInput.read(buffer, 0, buffer.length)) != -1) {
                    randomOutput.write(buffer, 0, offset);
                    
                    // DownloadOffset grows only after a chunk is written, and the pause and stop
                    // checks come after that, so whenever the loop breaks the offset equals the
                    // bytes on disk from the start of the file.
                    DownloadOffset += offset;
                    
                    // The float ratio avoids int overflow: 30,000,000 / 60,000,000 × 100 gives 50,
                    // where 30,000,000 × 100 in int would not fit.
                    int newPercent = (int)((float)DownloadOffset / (float)TotalFileSize * 100);
                    
                    if (newPercent > currentPercent) {
                        sendMessage(ThreadMessageType.SET_DOWNLOAD_PROGRESS, BookCategoryID, BookPosition, 
                                BookFileName, BookFileURL, newPercent);
                        
                        Log.d(DEV, "DownloadThreadPool.DownloadThreadInstance.offsetDownloadBook process = " + newPercent + "%");
                        
                        currentPercent = newPercent;
                    }
                    
                    // Pause is checked before stop here and again after the loop, so a worker both
                    // paused and stopped ends as paused.
                    if (IsPause) { // 暫停下載
                        Log.d(DEV, "DownloadThreadPool.DownloadThreadInstance.offsetDownloadBook paused, offset = " + DownloadOffset);
                        break;
                    }
                    
                    if (!IsRunning) // 強制中斷下載
                        break;
                }
            } finally {
                if (randomOutput != null)
                    randomOutput.close();
                
                if (httpInput != null)
                    httpInput.close();
                
                // disconnect releases the connection on every exit, normal or not.
                httpConnection.disconnect();
            }
            
            // 下載暫停中發送例外並結束執行緒
            if (IsPause)
                throw new InterruptedException(PAUSED_ON_OFFSET_DOWNLOAD);
            
            // 下載中斷發送訊息並清空下載記錄(發送特殊例外觸發)
            if (!IsRunning) {
                // Unlike a pause, a stop loses the bytes already fetched, since the downloading
                // text makes downloadOperation delete the archive.
                sendMessage((IsUpdateDownload) ? ThreadMessageType.UPDATE_DOWNLOAD_INTERRUPTED : ThreadMessageType.DOWNLOAD_INTERRUPTED, 
                            BookCategoryID, BookPosition, BookFileName, BookFileURL);
                throw new InterruptedException(INTERRUPTED_ON_DOWNLOAD);
            }
            
            // This complete message goes out before downloadOperation starts extraction or the
            // move.
            sendMessage((IsUpdateDownload) ? ThreadMessageType.UPDATE_OFFSET_DOWNLOAD_COMPLETE : ThreadMessageType.OFFSET_DOWNLOAD_COMPLETE, 
                    BookCategoryID, BookPosition, BookFileName, BookFileURL);
            Log.d(DEV, "DownloadThreadPool.DownloadThreadInstance.offsetDownloadBook complete.");
            
            return downloadTarget;
        }
        
        // 解壓縮書籍
        private void unzipBook(File downloadTarget, String extractPath) {
            String functionName = "unzipBook";
            
            ZipFile zipFile;
            ZipInputStream zipInputStream;
            OutputStream outputStream;
            
            Log.d(DEV, "DownloadThreadPool.DownloadThreadInstance.unzipBook starting. (downloadTarget = " + 
                    downloadTarget.getAbsolutePath() + ", extractPath = " + extractPath);
            
            File targetExtractPath = new File(extractPath);
            
            // An existing book folder is wiped first through clearIncompleteBook, using the
            // archive name without folder or extension. Example: ".../Book01.apa" gives "Book01",
            // which matches this worker's BookFileName, so the folder removed is this worker's
            // BookFilePath.
            if (targetExtractPath.exists())
                clearIncompleteBook(downloadTarget.getAbsolutePath().substring(downloadTarget.getAbsolutePath().lastIndexOf('/') + 1, downloadTarget.getAbsolutePath().lastIndexOf('.')));
            
            // The folder is made again; the check is repeated because the wipe may just have
            // removed it.
            if (!targetExtractPath.exists())
                targetExtractPath.mkdirs();
            
            try {
                zipFile = new ZipFile(downloadTarget.getAbsolutePath());
                
                List<FileHeader> fileHeaderList = zipFile.getFileHeaders();
                
                // totalFile counts every header, directories included, and each handled or skipped
                // entry adds one to unzipFile, so the percentage reaches 100 when every entry has
                // been handled.
                int totalFile = fileHeaderList.size();
                int unzipFile = 0;
                int currentPercent = -1;

                sendMessage((IsUpdateDownload) ? ThreadMessageType.UPDATE_UNZIP_STARTING : ThreadMessageType.UNZIP_STARTING, 
                        BookCategoryID, BookPosition, BookFileName, BookFileURL);
                
                for(int j = 0; j < fileHeaderList.size(); j++) {
                    // Checked once per entry, so a stop takes effect between entries; the part
                    // written so far is removed after the loop.
                    if (!IsRunning) // 強制中斷解壓縮
                        break;
                    
                    FileHeader fileHeader = fileHeaderList.get(j);
                    String outFilePath;
                    File outFile;

                    if (fileHeader != null) {
                        outFilePath = extractPath + File.separator + fileHeader.getFileName();
                        
                        // 已有index.dat時略過index.htm
                        if (outFilePath.endsWith("index.htm") && (new File(extractPath + File.separator + "index.dat")).exists()) {
                            // The index.htm entry is skipped once an index.dat exists, for
                            // instance after an index.xml entry was extracted and renamed; the
                            // count still advances.
                            int percent = (++unzipFile * 100 / totalFile);
                            
                            continue;
                        }
                        
                        // 略過位於解壓縮路徑之外的項目
                        if (!isInsideFolder(targetExtractPath, new File(outFilePath))) {
                            // Canonical paths resolve ".." parts, so an entry such as
                            // "../other/file" that lands outside the folder is counted but not
                            // written.
                            Log.d(DEV, "DownloadThreadPool.DownloadThreadInstance.unzipBook skip entry outside extract path: " + fileHeader.getFileName());
                            unzipFile++;
                            
                            continue;
                        }
                        
                        if (!fileHeader.isDirectory()) {
                            // Renaming by the text after the last dot: "index.xml" and
                            // "textlocation.xml" become ".dat", other ".xml" files, and swf, iset,
                            // fset and fset2 files, keep their names, and anything else becomes
                            // ".dat". Example: "pages/p1.jpg" is written as "pages/p1.dat".
                            if (outFilePath.contains(".")) {
                                if (outFilePath.endsWith(".xml")) {
                                    if (outFilePath.endsWith("index.xml") || outFilePath.endsWith("textlocation.xml"))
                                        outFilePath = outFilePath.substring(0, outFilePath.lastIndexOf('.')) + ".dat";
                                } else if (outFilePath.substring(outFilePath.lastIndexOf('.')+1).compareTo("swf") != 0 && 
                                        outFilePath.substring(outFilePath.lastIndexOf('.')+1).compareTo("iset") != 0 && 
                                        outFilePath.substring(outFilePath.lastIndexOf('.')+1).compareTo("fset") != 0 && 
                                        outFilePath.substring(outFilePath.lastIndexOf('.')+1).compareTo("fset2") != 0) {
                                    
                                    outFilePath = outFilePath.substring(0, outFilePath.lastIndexOf('.')) + ".dat";
                                }
                            }
                            
                            outFile = new File(outFilePath);
                            zipInputStream = zipFile.getInputStream(fileHeader);
                            outputStream = null;
                            
                            try {
                                // The parent folder must already exist, made by an earlier
                                // directory entry or being the extract folder itself; otherwise
                                // FileOutputStream fails and the IOException catch below removes
                                // the whole folder.
                                outputStream = new FileOutputStream(outFile);
                                
                                byte[] buff = new byte[2048];
                                int readLen;
                                
                                while ((readLen = zipInputStream.read(buff)) != -1)
                                    outputStream.write(buff, 0, readLen);
                            } finally {
                                if (outputStream != null)
                                    outputStream.close();
                                
                                if (zipInputStream != null)
                                    zipInputStream.close();
                            }
                            
                            // Copies the entry's stored attributes onto the new file with zip4j's
                            // helper, after both streams are closed.
                            UnzipUtil.applyFileAttributes(fileHeader, outFile);
                            
                            unzipFile++;
                        } else {
                            // Directory entries are created with any missing parents.
                            new File(outFilePath).mkdirs();
                            
                            unzipFile++;
                        }
                        
                        // Example: with 400 entries, unzipFile × 100 / 400 steps up by one every
                        // fourth entry, so a progress message goes out about every fourth entry
                        // instead of each one.
                        int newPercent = unzipFile * 100 / totalFile;
                        
                        if (newPercent > currentPercent) {
                            sendMessage(ThreadMessageType.SET_UNZIP_PROGRESS, BookCategoryID, BookPosition, 
                                    BookFileName, BookFileURL, newPercent);
                            
                            Log.d(DEV, "DownloadThreadPool.DownloadThreadInstance.unzipBook process = " + newPercent + "%");
                            
                            currentPercent = newPercent;
                        }
                    }
                }
            } catch (ZipException e) {
                // A damaged archive or a write failure clears IsRunning, deletes the whole book
                // folder and reports a download failure; the archive is left in place because the
                // return skips the delete below.
                DebugMessage.errorLog(DEV, functionName, "ZipException: " + e.toString());
                
                IsRunning = false;
                deleteRecursive(targetExtractPath);
                sendMessage((IsUpdateDownload) ? ThreadMessageType.UPDATE_DOWNLOAD_EXCEPTION : ThreadMessageType.DOWNLOAD_EXCEPTION, 
                        BookCategoryID, BookPosition, BookFileName, BookFileURL);
                
                return;
            } catch (IOException e) {
                DebugMessage.errorLog(DEV, functionName, "IOException: " + e.toString());
                
                IsRunning = false;
                deleteRecursive(targetExtractPath);
                sendMessage((IsUpdateDownload) ? ThreadMessageType.UPDATE_DOWNLOAD_EXCEPTION : ThreadMessageType.DOWNLOAD_EXCEPTION, 
                        BookCategoryID, BookPosition, BookFileName, BookFileURL);
                
                return;
            }

            // The archive is deleted after the loop whether extraction finished or was stopped.
            downloadTarget.delete();
            
            // A stop between entries deletes the partly extracted folder; downloadOperation then
            // skips marking the book, since IsRunning is false.
            if (!IsRunning) {
                deleteRecursive(targetExtractPath);
                sendMessage((IsUpdateDownload) ? ThreadMessageType.UPDATE_UNZIP_INTERRUPTED : ThreadMessageType.UNZIP_INTERRUPTED, 
                        BookCategoryID, BookPosition, BookFileName, BookFileURL);
            } else
                sendMessage((IsUpdateDownload) ? ThreadMessageType.UPDATE_UNZIP_COMPLETE : ThreadMessageType.UNZIP_COMPLETE, 
                        BookCategoryID, BookPosition, BookFileName, BookFileURL);
            Log.d(DEV, "DownloadThreadPool.DownloadThreadInstance.unzipBook complete.");
        }
        
        
        // 檢查路徑是否位於指定資料夾內
        private boolean isInsideFolder(File folder, File target) throws IOException {
            // Canonical paths resolve ".." and links before the comparison.
            String folderPath = folder.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // The separator is appended so a sibling with a longer name is not taken as inside:
            // for folder "/books/A", "/books/AB/x" fails the prefix "/books/A/" while "/books/A/x"
            // passes.
            String folderPrefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
            
            return targetPath.equals(folderPath) || targetPath.startsWith(folderPrefix);
        }
        
        // 續傳此執行緒
        public void resume() {
            // Requires a byte-range worker that ran, was paused and still counts as running; a
            // restored worker qualifies when its backed-up flags say so.
            if (IsRunning && IsPause && IsExecuted && IsOffsetDownload) {
                // A paused worker whose offset has already reached the known size is not
                // restarted.
                if (TotalFileSize > 0 && DownloadOffset >= TotalFileSize)
                    Log.d(DEV, "DownloadThreadPool.DownloadThreadInstance.resume fail, download process is finished.");
                else {
                    Log.d(DEV, "DownloadThreadPool.DownloadThreadInstance.resume.");
                    
                    IsPause = false;
                    // A Thread cannot be started twice, so each resume builds a new one, passing
                    // true so the offset path sends a RESUME message and continues from
                    // DownloadOffset. For a restored worker this replaces the constructor's
                    // thread, which pollingStart left unstarted when IsExecuted was restored as
                    // true.
                    DownloadThread = new Thread(new Runnable() {
                        
                        @Override
                        public void run() {
                            downloadOperation(true);
                        }
                    });
                    DownloadThread.start();
                }
            } else
                Log.d(DEV, "DownloadThreadPool.DownloadThreadInstance.resume fail, thread must in running, paused and executed state.");
        }
        
        // 設定下載結束旗標
        public void kill() {
            // For an offset download whose bytes have all arrived, kill does nothing. Otherwise it
            // clears IsRunning only for a started, running instance. Both copy loops check
            // IsRunning on every chunk, and the offset loop also checks IsPause.
            if (!IsOffsetDownload || DownloadOffset < TotalFileSize) {
                // For a restored worker IsRunning and IsExecuted come from the backup, so kill
                // clears IsRunning even when no thread is running, and resume then refuses it.
                if (IsRunning && IsExecuted)
                    IsRunning = false;
            } else
                Log.d(DEV, "DownloadThreadPool.DownloadThreadInstance.kill fail, thread must enable offset download and on downloading.");
        }
        
        // 設定下載暫停旗標
        public void pause() {
            if (!IsOffsetDownload)
                Log.d(DEV, "DownloadThreadPool.DownloadThreadInstance.pause fail, thread must enable offset download.");
            else if (TotalFileSize > 0 && DownloadOffset >= TotalFileSize)
                Log.d(DEV, "DownloadThreadPool.DownloadThreadInstance.pause fail, thread must on downloading.");
            else {
                // Only a started, running worker not already paused takes the flag, and its thread
                // acts on it after the current chunk; while TotalFileSize is still 0 or -1 the
                // finished check above is skipped.
                if (IsRunning && !IsPause && IsExecuted)
                    IsPause = true;
                else
                    Log.d(DEV, "DownloadThreadPool.DownloadThreadInstance.pause fail, IsRunning = " + IsRunning + ", IsPause = " + IsPause + ", IsExecuted = " + IsExecuted);
            }
            
        }
        
        // 設定BookCase UI執行緒輸出入通道
        public void setBookCaseUIhandler(Handler bookCaseUIhandler) {
            // Used to attach handlers after a restore or when a screen changes; sendMessage reads
            // the field on every call, so later messages go to the new handler.
            BookCaseUIhandler = bookCaseUIhandler;
        }
        
        // 設定BookDetail UI執行緒輸出入通道
        public void setBookDetailUIhandler(Handler bookDetailUIhandler) {
            BookDetailUIhandler = bookDetailUIhandler;
        }

        // 取得物件狀態
        public boolean isRunning() {
            return IsRunning;
        }
        
        // 取得物件是否暫停
        public boolean isPause() {
            return IsPause;
        }
        
        // 取得物件是否開始執行
        public boolean isExecuted() {
            return IsExecuted;
        }
        
        // 取得是否開啟分次下載
        public boolean isOffsetDownload() {
            return IsOffsetDownload;
        }
        
        // 取得回傳書籍類別
        public int getBookCategoryID() {
            return BookCategoryID;
        }
        
        // 取得回傳書籍位置
        public int getBookPosition() {
            return BookPosition;
        }
        
        // 取得回傳書籍名稱
        public String getBookFileName() {
            return BookFileName;
        }
        
        // 取得下載網址
        public String getBookFileURL() {
            return BookFileURL;
        }
        
        // 取得下載書籍檔案路徑
        public String getBookFilePath() {
            return BookFilePath;
        }
        
        // 取得下載檔案路徑
        public String getDownloadPath() {
            return DownloadPath;
        }
        
        // 取得執行緒物件
        public Thread getThread() {
            // Returns the current thread, which resume replaces, so isAlive checks in the pool see
            // the latest run.
            return DownloadThread;
        }
        
        // 取得是否為更新下載
        public boolean isUpdateDownload() {
            return IsUpdateDownload;
        }
        
        // 取得是否為同步寫入下載
        public boolean enableSynchronousWritten() {
            return EnableSynchronousWritten;
        }
        
        // 取得下載位移
        public int getDownloadOffset() {
            return DownloadOffset;
        }
        
        // 取得下載檔案大小
        public int getTotalFileSize() {
            return TotalFileSize;
        }

        // 傳送BookCase與BookDetail之handler之訊息
        private void sendMessage(final ThreadMessageType type, final int categoryID, final int position, final String fileName, final String bookFileUrl) {
            // -1 marks a message that carries no "value" entry.
            sendMessage(type, categoryID, position, fileName, bookFileUrl, -1);
        }
        
        // 傳送BookCase與BookDetail之handler之數值訊息
        private void sendMessage(final ThreadMessageType type, final int categoryID, final int position, final String fileName, final String bookFileUrl, final int progressValue) {
            Log.d(DEV, "DownloadThreadPool.DownloadThreadInstance.sendMessage. categoryID = " + categoryID + 
                    ", position = " + position + ", type = " + type.ordinal() + ", progressValue = " + progressValue);
            
            // Both handlers are required: if either is null, neither receives the message and it
            // is only logged.
            if (BookCaseUIhandler == null)
                Log.d(DEV, "DownloadThreadPool.DownloadThreadInstance.sendMessage terminated. -> BookCaseUIhandler is null.");
            else {
                if (BookDetailUIhandler == null)
                    Log.d(DEV, "DownloadThreadPool.DownloadThreadInstance.sendMessage terminated. -> BookDetailUIhandler is null.");
                else {
                    // One Bundle is shared by both messages, holding "categoryID", "position",
                    // "fileName", "bookFileUrl" and, for progress messages, "value".
                    Bundle dataCollection = new Bundle();
                    
                    dataCollection.putInt("categoryID", categoryID);
                    dataCollection.putInt("position", position);
                    dataCollection.putString("fileName", fileName);
                    dataCollection.putString("bookFileUrl", bookFileUrl);
                    
                    // Progress values from 0 to 100 are included; the -1 from the shorter overload
                    // leaves "value" out.
                    if (progressValue >= 0)
                        dataCollection.putInt("value", progressValue);
                    
                    Message toBookCaseMessage = new Message();
                    Message toBookDetailMessage = new Message();
                    
                    toBookCaseMessage.setData(dataCollection);
                    toBookDetailMessage.setData(dataCollection);
                    
                    // 設定型別
                    toBookCaseMessage.what = toBookDetailMessage.what = type.ordinal(); 
                    
                    // 發送訊息
                    BookCaseUIhandler.sendMessage(toBookCaseMessage);
                    BookDetailUIhandler.sendMessage(toBookDetailMessage);
                }
            }
        }
    }
}
