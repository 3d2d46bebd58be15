/*
 * Unpacks downloaded or imported book archives into per-book directories under the SD-card root,
 * then registers, shelves or opens the result. The work runs on one of two background threads:
 * unzipThread walks every archive in path under a modal ProgressDialog, while UnzipThreadNonSyn
 * unpacks only path index 0 and may also fetch a per-book AES key, web-service metadata and a
 * cover image. Both threads report through sendMessage to a single Handler, which on the UI thread
 * drives the dialog or shelf progress bars, reads index.dat and index2.dat into bookXmlData, trims
 * DownloadQueue and restarts the next download, and opens the book. Callers fill path with
 * setPath, plus the optional return URL, import flag and deletion list, before starting a thread.
 * The thread and the handler then share TargetDirectoryPath, path, bookXmlData and the global
 * Config target path.
 */
package jalsanor.hamastars.ebook.Loader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.HttpException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.EPubReader.EPubUtility;
import jalsanor.hamastars.ebook.EnAndDecryption.AESEncryptor;
import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.EnAndDecryption.XCoder;
import jalsanor.hamastars.ebook.EventFunction.BookEventFunction;
import jalsanor.hamastars.ebook.LoadedData;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.TinCan.BooksJsonObject;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.Web.DownLoader;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.bookcaseView.OpenBookOperation;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.WebService;

public class Unzipper {
	/**
	 * Used for the dialog, toasts, assets, shared preferences and starting activities; completion
	 * casts it to Activity in the normal case and to FliperBookCase in import mode, so it must be
	 * that kind of context.
	 */
	Context context;
	
	/**
	 * SaxParser is created in addAllInformation and reused by addAllInformationConference, so the
	 * conference read must come after an addAllInformation call on this instance.
	 */
	SAXParserFactory SaxFactory;
	SAXParser SaxParser;
	SaxXmlParser saxHandler;
	SaxXmlParserConference saxConferenceHandler;
	/**
	 * Filled by downLoadBookParser only when an index was read; its slice count and identifier
	 * become the TinCan download record.
	 */
	private LoadedData loadedData;
	
	/**
	 * Destination of the current unzip. singleunZipFile sets it before its thread starts,
	 * unzipThread reassigns it per archive, and the handler uses it to find the shelf entry, the
	 * queue entry and the directory to delete after a failure.
	 */
	String TargetDirectoryPath;
	public ProgressDialog progressDialog;
	/**
	 * Handed to the opened book as the "rurl" extra when a non-import unzip completes.
	 */
	String returnURL;
	
	/**
	 * Books removed by deleteBook before a new-import-mode unzip; null means nothing is removed.
	 */
	private ArrayList<String> deleteTargetFilePath;
	/**
	 * Read only by UnzipThreadNonSyn; when false, entries other than index.xml and
	 * textlocation.xml keep their own extensions.
	 */
	private boolean isChangeExtensionName;
	public boolean isImport = false;
	
	/**
	 * Set by UnzipThreadNonSyn when the metadata web service answered; completion then skips
	 * reading index.dat and index2.dat so the service's values stay in bookXmlData.
	 */
	private boolean downloadBookMetaDataByWebService = false;
	
	/**
	 * Archive paths in the order added. unzipThread processes all of them; UnzipThreadNonSyn and
	 * the completion handler look only at index 0.
	 */
	public ArrayList<String> path = new ArrayList<String>();
	public ArrayList<String> temppath = new ArrayList<String>();
	String DEV = "Unzipper";

	/**
	 * Copied onto the shelf entry when a synchronous unzip completes.
	 */
	private String downloadingPath = "";
	/**
	 * When true, a completed dialog unzip stops after dismissing the dialog instead of opening the
	 * book or returning to the shelf.
	 */
	public boolean isNotOpenBook = false;
	
	/**
	 * The shelf row built for the unpacked book; the completion handlers fill it and pass it to
	 * the shelf, database and detail views.
	 */
	protected BookCache.BookXmlData bookXmlData = new BookCache.BookXmlData();
	
	/**
	 * These five fields carry the booklist being edited from modifyBookListFile to
	 * WriteBackXmlFile, so the two must run in that order.
	 */
	private Document				BookListDocument;					//File 資料
	private Element					XmlRootElement;						//root
	private NodeList				BookNodeList;						//所有book結點
	private File					XmlFile;							//開啟的檔案
	private int						BookNum;							//書籍的總大小
	
	/**
	 * Stores the context only; archives must be added with setPath before either unzip is started.
	 */
	public Unzipper(Context c){
		context = c;
	}
	
	/**
	 * The dialog must exist before the thread starts because the handler calls progressDialog for
	 * every count message. unzipThread is one Thread object and a Thread can be started only once,
	 * so each instance runs this path at most once.
	 */
	public void unZipFile(){
		
		createUI();
		progressDialog.setMessage("Unzipping...");
		progressDialog.setProgress(0);
		unzipThread.start();
	}

	/**
	 * Uses path index 0 and renames entries to .dat; each call starts a fresh UnzipThreadNonSyn,
	 * so no dialog is involved and progress goes to the shelf bars.
	 */
	public void singleunZipFile(String TargetDirectoryPath){
		Log.d(DEV,"singleunZipFile TargetDirectoryPath = " + TargetDirectoryPath);
		this.TargetDirectoryPath = TargetDirectoryPath;
		this.isChangeExtensionName = true;
		new UnzipThreadNonSyn().start();
	}
	/**
	 * Same as the one-argument form, but the caller decides whether non-xml, non-swf entries are
	 * renamed to .dat.
	 */
	public void singleunZipFile(String TargetDirectoryPath,boolean isChangeExtensionName){
		Log.d(DEV,"singleunZipFile TargetDirectoryPath = " + TargetDirectoryPath);
		this.TargetDirectoryPath = TargetDirectoryPath;
		this.isChangeExtensionName = isChangeExtensionName;
		new UnzipThreadNonSyn().start();
	}

    /**
     * Import mode keeps existing book directories in unzipThread and makes completion return to
     * the shelf instead of opening the book.
     */
    public void setImport()
    {
    	isImport = true;
    }
    public void setReturnURL(String rurl){
    	returnURL = rurl;
    }
	/**
	 * Appends rather than replaces, so two calls queue two archives for unzipThread.
	 */
	public void setPath(String Path){
		Log.d(DEV,"setPath="+Path);
		path.add(Path);
	}
	
	public void setDownloadingPath(String downloadingPath){
		this.downloadingPath = downloadingPath;
	}
	
	/**
	 * The dialog cannot be dismissed by the back key; its cancel button interrupts unzipThread,
	 * whose entry loop checks isInterrupted between entries and then reports failure.
	 */
	public void createUI(){
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("Downloading...");
		progressDialog.setCancelable(false);

        progressDialog.setButton(Config.StringsDic.get("cancelMsg"), new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which) 
		{	 		
			if (unzipThread.isAlive()){
				unzipThread.interrupt();
				}
			
		}});
		
		progressDialog.show();
	}
	


	/**
	 * Unpacks each archive in path into SDCardRoot/RootDirectoryPath/<archive base name>,
	 * reporting "max<count>", a running entry count, and a final complete, failed or error message
	 * to the handler.
	 */
	private Thread unzipThread=new Thread()
	{
		
		@Override
		public void run() {
			
			try
			{
				// In new import mode the books listed by setDeleteTargetFilePath are removed, and
				// their booklist rows deleted, before anything is unpacked.
				if (Config.isNewImportMode)
				{
					deleteBook();
				}
				
				int totalFile=0;
				int successCount=0;
				for(int i=0;i<path.size();i++){
					try
					{
						int unzipFile=0;
						// successCount rises once an archive opens; a ZipException on open skips
						// the increment, so the final count check reports failure.
						ZipFile zipFile = new ZipFile(path.get(i));
						successCount++;
						// The directory name is the text between the last '/' and the last '.', so
						// "/sdcard/dl/Book01.zip" unpacks into ".../Book01/".
						Config.TargetRootDriectory = new File(Config.SDCardRoot + File.separator + Config.RootDirectoryPath + File.separator + (path.get(i).substring(path.get(i).lastIndexOf('/')+1, path.get(i).lastIndexOf('.')))+File.separator);
						// An import whose directory already exists is closed and skipped, yet
						// still counts as a success.
						if (!isImport || !Config.TargetRootDriectory.exists())
						{
						
						// The global target path is overwritten for each archive. After the loop
						// it names the last one, which the handler launches; TargetDirectoryPath
						// keeps it for deletion when the unzip fails.
						Config.setTargetDirectoryPath(Config.TargetRootDriectory.getAbsolutePath());
						TargetDirectoryPath = Config.getTargetDirectoryPath();
						Config.TargetRootDriectory.mkdirs();				
						
						Log.d("eBagDownload", "unzipThread::Config.TargetDirectoryPath=" + Config.getTargetDirectoryPath());
						
						
						String zipEntryName="";
						Enumeration<?> entries=zipFile.entries();
						// The dialog maximum is the total entry count, directories included,
						// matching the one-per-entry progress messages below.
						totalFile=zipFile.size(); 
						sendMessage("max" + Integer.toString(totalFile));
						// Stops between entries once the cancel button interrupts the thread; the
						// partly filled directory is then deleted by the "Unzipping failed"
						// branch.
						while(entries.hasMoreElements()&&!isInterrupted()){ 	 							
								ZipEntry entry=(ZipEntry)entries.nextElement(); 
								zipEntryName=Config.getTargetDirectoryPath() + File.separator + entry.getName();
								File f = new File(zipEntryName);
								// Canonical paths resolve ".." and links, so an entry such as
								// "../Book02/x" lands outside the book directory and is skipped
								// without counting toward progress.
								if (!isInsideDirectory(Config.getTargetDirectoryPath(), f))
								{
									Log.e(DEV, "Skipping zip entry outside target directory: " + entry.getName());
									continue;
								}
								// An existing file or empty directory at the entry path is removed
								// before writing, so a re-download overwrites old content.
								if (f.exists())
									f.delete();								
								if(entry.isDirectory()){ 
								        f.mkdirs();
	
								}        
								else
								{
									
									// Names are rewritten before writing: index.xml and
									// textlocation.xml become .dat, other xml keeps its name, swf
									// is kept, and every other file gets ".dat", e.g.
									// "Resource/p1.jpg" to "Resource/p1.dat". A path with no dot
									// makes substring(0, -1) throw, which the catch swallows,
									// leaving the name unchanged.
									if(zipEntryName.endsWith(".xml"))
									{
										if (zipEntryName.endsWith("index.xml") || zipEntryName.endsWith("textlocation.xml"))
										{
											zipEntryName = zipEntryName.substring(0, zipEntryName.lastIndexOf('.')) + ".dat"; 
										}
										
									}									
									else if (!zipEntryName.substring(zipEntryName.lastIndexOf('.')+1).equals("swf"))
									{
											try{
												zipEntryName = zipEntryName.substring(0, zipEntryName.lastIndexOf('.')) + ".dat"; 
											}	
											catch(Exception e)
											{								
											}
									}
									// Rechecked because the rename changes the path that is
									// finally written.
									if (!isInsideDirectory(Config.getTargetDirectoryPath(), new File(zipEntryName)))
										continue;
									// Creates missing parent folders, since a file entry can come
									// before its directory entry or without one.
									new File(zipEntryName).getParentFile().mkdirs();
									FileOutputStream fos = new FileOutputStream(zipEntryName);
									BufferedOutputStream bos = new BufferedOutputStream(fos, 2048);    
									InputStream is = zipFile.getInputStream(entry);    
									
									byte[] b = new byte[2048]; 	
									int n;															
									// Copies the entry in 2048-byte chunks until read returns -1.
									while ((n = is.read(b,0,2048))!=-1) { 	
										bos.write(b, 0, n); 	
									}    
									bos.flush(); 						
									bos.close();     						
									is.close();		
								}
							unzipFile =unzipFile + 1;
							sendMessage(String.valueOf(unzipFile));
							}
							// With this setting the source archive is deleted after a full unpack;
							// it is closed first so the file is no longer held open.
							if(Config.isDownloadAndImportWithDeleteApa){
								zipFile.close();
								File temp=new File(path.get(i));
								if(temp.exists())
									BookEventFunction.deleteBook(path.get(i));
							}else
							{
								zipFile.close();
							}							
						}
						else
							zipFile.close();
					}
					catch(ZipException e)
					{	
						// Reported per archive; the loop goes on with the next archive, and the
						// final count check then sends "Unzipping failed" as well.
						sendMessage("Unzipping error");
						Log.e(DEV, "ZipException " + e.toString()); 
					}
				}
				// Success needs every archive to have opened and no cancel; otherwise the failure
				// branch deletes the directory in TargetDirectoryPath, which names the last
				// archive that began unpacking.
				if(successCount==path.size()&&!isInterrupted())
				{
					sendMessage("Unzipping complete");
				}
				else
				{
					sendMessage("Unzipping failed");
				}
				
			}
			catch (IOException ioe) { 
				// An I/O failure, including one from the path checks, ends the whole batch at once
				// with "Unzipping error".
				ioe.printStackTrace(); 
				Log.e(DEV, "IOException " + ioe.toString());
				sendMessage("Unzipping error");
			}
	}};
	
	/**
	 * Created at field initialisation with no looper argument, so it binds to the looper of the
	 * thread that built this Unzipper; building it on the UI thread lets the branches below touch
	 * views.
	 */
	private Handler handler=new Handler()
	{
		public void handleMessage(Message msg){
			// Dispatch looks at "data" first and "type" second. The one-argument sendMessage sets
			// type to "", so only data branches can match it. The two-argument form sends data "",
			// which matches no data branch and falls through to the type checks. The synchronous
			// unzip (UnzipThreadNonSyn, no dialog) names its failures under "type"; they take the
			// error branch, which drops the failed book from the download queue.
			if(msg.getData().getString("data").equals("Unzipping error") || msg.getData().getString("type").equals("Unzipping error")
					|| msg.getData().getString("type").equals("Unzipping failed")){
				if(progressDialog != null)
					progressDialog.dismiss();
				Toast toast = Toast.makeText(context, "unzipping error!", Toast.LENGTH_SHORT);
	            toast.setGravity(Gravity.CENTER, 0, 0);
	            toast.show();
	            // In eBookHub synchronous mode the failed book leaves the download queue, its
	            // directory is deleted, and the queue moves on; any exception here is swallowed so
	            // the toast has already shown.
	            if(Config.eBookHubSynDownload)
	            {
	            	try
	            	{	
		            	synchronized(DownloadQueue.downloadURLQueue)
		            	{
		            		if(DownloadQueue.downloadURLQueue.size()>0)
		            		{
						        if (Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading)
						        {
						        	int deletePosition=0;
						        	for(int i=0;i<DownloadQueue.downloadURLQueue.size();i++)
						        	{
						        		// The queue entry matches when its file name equals the
						        		// last path segment of TargetDirectoryPath, ignoring case;
						        		// with no match deletePosition stays 0 and the head is
						        		// removed.
						        		if(DownloadQueue.downloadURLQueue.get(i).getBookFileName().equalsIgnoreCase(TargetDirectoryPath.substring(TargetDirectoryPath.lastIndexOf('/')+1)))
						        		{
						        			deletePosition=i;
						        			break;
						        		}
						        	}
						        	
						        	Log.d(DEV,"Deleting position is "+deletePosition+", file url path = "+DownloadQueue.downloadURLQueue.get(deletePosition).getUrlPath());
						        	DownloadQueue.downloadURLQueue.remove(deletePosition);
						            // 當目前的下載檔案隊列頭會有檔案在下載時則需終止下載
						            DownloadQueue.stopDownload();
						            deleteOriginalFile(TargetDirectoryPath);
						            
						            // After removal the new head, if any, is resumed when paused
						            // or started otherwise, so offset downloads continue with the
						            // next book.
						            if (DownloadQueue.downloadURLQueue.size() > 0)
						            {
							            Thread downloadThread = DownloadQueue.downloadURLQueue.get(0).getDownloadThread();
							            if (downloadThread != null && downloadThread instanceof DownLoader.MyDownloadThread)
							            {
							            	Log.d(DEV, DEV + ".handler -> downloadThread is not null.");
							                // 若有暫停時則重新喚醒下載執行緒
							                if (((DownLoader.MyDownloadThread)downloadThread).isPause())
							                {
							                	((DownLoader.MyDownloadThread)downloadThread).restart();
							                }
							                else
							                {
							                	((DownLoader.MyDownloadThread)downloadThread).start();
							                }
							            }
							            else
							            	Log.d(DEV, DEV + ".handler -> downloadThread is null.");
						            }
						        }else
						        {
						        	// Without offset download the failed book is taken to be the
						        	// queue head, and a new DownLoader starts the next download.
						        	DownloadQueue.downloadURLQueue.remove(0);					        	
						        	deleteOriginalFile(TargetDirectoryPath);
						        	Log.d("Queue","downloadURLQueue num = "+ DownloadQueue.downloadURLQueue.size());
						        	new DownLoader(context).startMyDownloadThread();
						        }
		            		}
		            	}	            	
	            	} catch (Exception e)
	            	{
	            	}
	            }
				}
		else if(msg.getData().getString("data").equals("Unzipping failed")){
				progressDialog.dismiss();
				// 清除原來解壓縮的目錄 (only one this unzip began; an archive that did not open left none)
				deleteOriginalFile(TargetDirectoryPath);
		}else if(msg.getData().getString("data").equals("Unzipping complete")||msg.getData().getString("data").equals("Directly start"))
		{ 
				Log.d(DEV, "Unzipping complete");
				// An import's queue entry leaves the queue now, as a queued download's does.
				DownloadQueue.deleteFileName(new File(Config.getTargetDirectoryPath()).getName());
				// Sends the TinCan download record only when Config.TinCanRecode is on; see
				// upLoadDownloadRecode for how it reads the index.
				if (Config.TinCanRecode)
					upLoadDownloadRecode();
				
				// Wrapped in try because a missing or detached dialog must not stop the book from
				// opening.
				try{
				progressDialog.dismiss();
				}catch (Exception e){
				}
				
				if (isNotOpenBook)
				{
					Log.d(DEV, "isNotOpenBook");
				}
				else
				{					
					if (!isImport)
					{
						// Opened as the shelf opens a book: startBook with the book's row (Main reads its
						// bookID), which is written here the way the shelf writes it.
						bookXmlData.FilePath = Config.getTargetDirectoryPath();
						addAllInformation(bookXmlData.FilePath + File.separator + "index.dat", bookXmlData);
						FliperBookCase.writeBookIntoDataBase(bookXmlData, 0);
						Bundle extras = new Bundle();
						extras.putString("rurl", returnURL);
						// Opens from the path that unzipThread left in the global Config target
						// path, which names the last archive processed.
						OpenBookOperation.startBook(context, Config.getTargetDirectoryPath(), extras);
						((Activity)context).finish();
					}
					else
					{
						// Import mode returns to the bookcase and closes the current screen, which
						// must itself be a FliperBookCase.
						Intent i = new Intent();
						i.setClass(context,FliperBookCase.class);
						context.startActivity(i);
						((FliperBookCase)context).finish();
					}
				}
		}else if(msg.getData().getString("data").equals("Downloading complete")){
			
				// A download that reports completion through this handler moves straight on to
				// unpacking in the same dialog.
				progressDialog.setMessage("Unzipping...");
				progressDialog.setProgress(0);
				unzipThread.start();
		
		}
		else if(msg.getData().getString("data").length()>3 &&(msg.getData().getString("data").substring(0,3).equals("max")))
		{
			// "max57" has length 5, more than 3, so its suffix parses to a maximum of 57.
			int max=Integer.parseInt(msg.getData().getString("data").substring(3));
			progressDialog.setMax(max);
		}else if (msg.getData().getString("type").equals("SynUnzipping start"))
		{
				// The shelf entry is found by the book's directory path; with no entry for it,
				// nothing on screen changes.
				FliperBookCase.ImgObjPackage obj = FliperBookCase.ImgObjDic.get(TargetDirectoryPath);
				if(obj!=null)
				{
					  if (obj.progressBar!=null)
						{
							// Every corner radius is half the bar height, e.g. a 20-pixel bar gets
							// eight radii of 10, giving rounded ends to the yellow fill.
							int round = (obj.progressBar.getHeight() / 2);
							float[] outerR = new float[] { round, round, round,
									round, round, round, round, round};
							
							ShapeDrawable mProgressBG = new ShapeDrawable(new RoundRectShape(outerR, null, null));
							mProgressBG.getPaint().setColor(Color.YELLOW);
							// A horizontal ClipDrawable shows only the fraction of the shape given
							// by the progress level, so setProgress widens the yellow fill from
							// the left.
							ClipDrawable mProgress = new ClipDrawable(mProgressBG, Gravity.LEFT, ClipDrawable.HORIZONTAL);
							
							obj.progressBar.setProgressDrawable(mProgress);
							
							obj.progressBar.setVisibility(View.VISIBLE);
							obj.progressBar.setProgress(0);
						}
					
						if (obj.progressBar_detail!=null)
						{
							int round = (obj.progressBar_detail.getHeight() / 2);
							float[] outerR = new float[] { round, round, round,
									round, round, round, round, round};
							ShapeDrawable mProgressBG = new ShapeDrawable(new RoundRectShape(outerR, null, null));
							mProgressBG.getPaint().setColor(Color.YELLOW);
							ClipDrawable mProgress = new ClipDrawable(mProgressBG, Gravity.LEFT, ClipDrawable.HORIZONTAL);
							obj.progressBar_detail.setProgressDrawable(mProgress);
							obj.progressBar_detail.setVisibility(View.VISIBLE);
							obj.progressBar_detail.setProgress(0);
						}
				}
				else
				{
					Log.d(DEV, "obj == null");
				}
		}else if (msg.getData().getString("type").equals("SynUnzipping complete"))
		{
			Log.d(DEV, "SynUnzipping Unzipping complete");
			Log.d(DEV, "TargetDirectoryPath = " +  TargetDirectoryPath);

			if (Config.TinCanRecode)
				upLoadDownloadRecode();
			
			// The shelf entry's bars and state icons are hidden, then CommonThread reloads its
			// image with the downloading path attached.
			FliperBookCase.ImgObjPackage obj = FliperBookCase.ImgObjDic.get(TargetDirectoryPath);
			if(obj!=null)
			{
				if (Config.bookCaseNormalViewEnable)
				{
					if (obj.progressBar!=null)
						obj.progressBar.setVisibility(View.INVISIBLE);
					if (obj.progressBarInverse!=null)
						obj.progressBarInverse.setVisibility(View.INVISIBLE);
					
				}
				
				if (obj.progressBar_detail!=null)
				{
					obj.progressBar_detail.setVisibility(View.GONE);
					obj.progressBar_detail.invalidate();
				}
				if (obj.progressBarInverse_detail!=null)
				{
					obj.progressBarInverse_detail.setVisibility(View.GONE);
					obj.progressBarInverse_detail.invalidate();
				}

				if (obj.stateImg!=null)
				{
					obj.stateImg.setVisibility(View.GONE);
				}
				if (obj.stateImg_detail!=null)
				{
					obj.stateImg_detail.setVisibility(View.GONE);
				}

				obj.downloadingPath = Unzipper.this.downloadingPath;
				
				CommonThread.ChildHandler.sendMessage(CommonThread.ChildHandler.obtainMessage(CommonThread.UPDATE_IMG, obj));
			}
			
			String TMEP_path;
			// The TEMP marker under Resource, made by DownLoader.createTempFile when temp
			// directories are on, is removed once the book is fully unpacked.
			TMEP_path = TargetDirectoryPath + "/Resource/TEMP";
			File TEMP_FILE = new File(TMEP_path);
			Log.d("CommonThread", "TMEP_path = " + TMEP_path); 
			if (TEMP_FILE.exists())
			{
				Log.d("CommonThread", "TEMP_FILE exists ");
				TEMP_FILE.delete();
			}
			
			// The book is removed by path and re-appended with the refreshed bookXmlData, so the
			// shelf list does not hold it twice.
			FliperBookCase.bookList.RemoveBookByFilePath(TargetDirectoryPath);
			
			if (bookXmlData != null)
				bookXmlData.FilePath = TargetDirectoryPath;
			bookXmlData.isDownloading = false;
			
			Log.d(DEV, "Config.isCreateTempDirectoryOnDownloading="+Config.isCreateTempDirectoryOnDownloading+" bookXmlData.isDownloading="+bookXmlData.isDownloading);
			
			// index.dat and index2.dat are read unless the web service already supplied the
			// metadata; if the service is off or failed, the XML files are used.
			if (!Config.getMetaDataByWebService || !downloadBookMetaDataByWebService)
			{
				addAllInformation(TargetDirectoryPath + File.separator + "index.dat", bookXmlData);
				addAllInformationConference(TargetDirectoryPath + File.separator + "index2.dat", bookXmlData);
			}
			
			FliperBookCase.bookList.AppendBook(bookXmlData);
			
			
			// Which detail update is sent depends on whether temp directories mark downloads in
			// progress.
			if (Config.isCreateTempDirectoryOnDownloading)
				CommonThread.ChildHandler.sendMessage(CommonThread.ChildHandler.obtainMessage(CommonThread.UPDATE_DETAIL,bookXmlData));
			else
				CommonThread.ChildHandler.sendMessage(CommonThread.ChildHandler.obtainMessage(CommonThread.UPDATE_DETAIL_WITH_DOWNLOADING,bookXmlData));
		
			// 移除下載隊列中的檔案
			String removingRawUrlPath = null;
			if (DownloadQueue.downloadURLQueue != null)
			{
        		// Queue edits run under the queue's own lock so that download threads touching the
        		// same list do not interleave with the removal.
        		synchronized (DownloadQueue.downloadURLQueue)
        		{
    		        if (DownloadQueue.downloadURLQueue.size() > 0)
    		        {
    		            if (Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading)
				        {
				        	int deletePosition=0;
				        	for(int i=0;i<DownloadQueue.downloadURLQueue.size();i++)
				        	{
				        		// Same match as the error branch: the entry's file name against
				        		// the directory name, ignoring case, defaulting to the head.
				        		if(DownloadQueue.downloadURLQueue.get(i).getBookFileName().equalsIgnoreCase(TargetDirectoryPath.substring(TargetDirectoryPath.lastIndexOf('/')+1)))
				        		{
				        			deletePosition=i;
				        			break;
				        		}
				        	}
				        	
				        	Log.d(DEV,"Deleting position is "+deletePosition+", file url path = "+DownloadQueue.downloadURLQueue.get(deletePosition).getUrlPath());
				        	
				        	// The raw URL is kept so the page parameter can choose where the book
				        	// opens below.
				        	removingRawUrlPath = DownloadQueue.downloadURLQueue.get(deletePosition).getRawUrlPath();
				        	DownloadQueue.downloadURLQueue.remove(deletePosition);
				        }else
				        {		            	
				        	removingRawUrlPath = DownloadQueue.downloadURLQueue.get(0).getRawUrlPath();
				        	DownloadQueue.downloadURLQueue.remove(0);
				        }
    		            
    		            // 當目前的下載檔案隊列頭會有檔案在下載時則需終止下載
    		            DownloadQueue.stopDownload();
    		            Log.d("Unzipper.DownloadQueue","SynUnzipping complete -> downloadURLQueue size = " + DownloadQueue.downloadURLQueue.size());
    		            
		            	// Offset download resumes or starts the thread already attached to the new
		            	// head; otherwise a new DownLoader is started when entries remain.
		            	if (Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading)
				        {
		            		Log.d(DEV, "Offset download is enable.");
				            
				            if (DownloadQueue.downloadURLQueue.size() > 0)
				            {
					            Thread downloadThread = DownloadQueue.downloadURLQueue.get(0).getDownloadThread();
					            if (downloadThread != null && downloadThread instanceof DownLoader.MyDownloadThread)
					            {
					            	Log.d(DEV, DEV + ".handler -> downloadThread is not null.");
					                // 若有暫停時則重新喚醒下載執行緒
					                if (((DownLoader.MyDownloadThread)downloadThread).isPause())
					                {
					                	((DownLoader.MyDownloadThread)downloadThread).restart();
					                }
					                else
					                {
					                	((DownLoader.MyDownloadThread)downloadThread).start();
					                }
					            }
					            else
					            	Log.d(DEV, DEV + ".handler -> downloadThread is null.");
				            }
				        }
    		            else
    		            {
    		            	Log.d(DEV, "Offset download is disable.");
				        	if(DownloadQueue.downloadURLQueue.size()>0)
				        		new DownLoader(context).startMyDownloadThread();
    		            }
				        
    		        }
        		}
			}
			
			
			// In new import mode the first archive file is deleted once its contents are shelved.
			if (Config.isNewImportMode && Config.isDownloadAndImportWithDeleteApa)
			{
				File tempFile = new File(path.get(0).toString());
	    		if(tempFile.exists())
	            	BookEventFunction.deleteBook(path.get(0).toString());
			}
			
			// The book opens automatically only when the removed queue entry had a raw URL and
			// openBookOnUnzipped is set.
			if (removingRawUrlPath != null && removingRawUrlPath.length() > 0 && Config.openBookOnUnzipped)
			{
				Log.d(DEV,"removingRawUrlPath = " + removingRawUrlPath);
				
		        try
		        {
		        	// Keeps the text after "page=" up to the next '&': "...?file=a&page=12&x=1"
		        	// gives "12". Any exception here falls back to "1".
		        	removingRawUrlPath = removingRawUrlPath.substring(removingRawUrlPath.indexOf("page=") + "page=".length());
			        if (removingRawUrlPath.indexOf('&') != -1)
			        	removingRawUrlPath = removingRawUrlPath.substring(0, removingRawUrlPath.indexOf('&'));
		        }
		        catch (Exception e)
		        {
		        	removingRawUrlPath = "1";
		        }
		        
		    	Bundle bundle = new Bundle();
		        
		    	try
				{
					// Pages in the URL count from 1 and JumpPage from 0, so "12" becomes 11; text
					// that is not a number gives 0.
					bundle.putInt("JumpPage",Integer.parseInt(removingRawUrlPath) - 1);
					Log.d(DEV, "JumpPage is " + bundle.getInt("JumpPage"));
				}
				catch (NumberFormatException nfe)
				{
					bundle.putInt("JumpPage",0);
					Log.e(DEV, "JumpPage parseInt exception.");
				}
		        
		        // Opening goes through CommonThread with the book directory as the message object
		        // and the jump page in the bundle.
		        Message msg1 = new Message();
				msg1.what = CommonThread.OPEN_BOOK;
				msg1.obj = TargetDirectoryPath;
				msg1.setData(bundle);
				CommonThread.ChildHandler.sendMessage(msg1);
			}
		}
		else if (msg.getData().getString("type").equals("Zipprogress"))
		{
	    	// The data field holds a percentage already computed by UnzipThreadNonSyn; both the
	    	// shelf bar and the detail bar show it.
	    	int progress = Integer.parseInt(msg.getData().getString("data"));
	    	
			FliperBookCase.ImgObjPackage obj = FliperBookCase.ImgObjDic.get(TargetDirectoryPath);
			if(obj!=null)
			{
				if (obj.progressBar!=null)
				{
					obj.progressBar.bringToFront();
					obj.progressBar.setVisibility(View.VISIBLE);
					obj.progressBar.setProgress(progress);
				}
				
			
				if (obj.progressBar_detail!=null)
				{
					obj.progressBar_detail.bringToFront();
					obj.progressBar_detail.setVisibility(View.VISIBLE);
					obj.progressBar_detail.setProgress(progress);
					
				}
			}
			else
			{
				Log.d(DEV, "obj == null");
			}
		}
		else
		{
			try
			{
				// Any other data string is taken as a running entry count for the dialog;
				// non-numeric text is ignored.
				progressDialog.setProgress(Integer.parseInt(msg.getData().getString("data")));
			}
			catch (NumberFormatException nfe)
			{
			}
		}
		super.handleMessage(msg);
		
	}
		
	};
	

	
	/**
	 * The empty "type" keeps every type comparison in the handler non-null for data-only messages.
	 */
	private void sendMessage(String str)
	{
		Message m=new Message();
		Bundle b=new Bundle();
		b.putString("type", "");
		b.putString("data", str);
		m.setData(b);
		handler.sendMessage(m);
	}
	
	
	
	/**
	 * Used by UnzipThreadNonSyn; putting the meaning in type lets it reach the type branches
	 * without colliding with the data branches.
	 */
	private void sendMessage(String type,String data)
	{
		Message m=new Message();
		Bundle b=new Bundle();
		b.putString("type", type);
		b.putString("data", data);
		m.setData(b);
		handler.sendMessage(m);
	}
	
	
	
	/**
	 * For each listed path, deletes the book and then drops its Book row from the booklist.dat
	 * beside it.
	 */
	private void deleteBook()
	{
		if(deleteTargetFilePath!=null)
			for(int x=0;x<deleteTargetFilePath.size();x++){
				BookEventFunction.deleteBook(deleteTargetFilePath.get(x));
				// The booklist sits in the parent of the book directory: "/sdcard/Root/Book01"
				// gives "/sdcard/Root/booklist.dat".
				String booklistPath=(deleteTargetFilePath.get(x)).substring(0,(deleteTargetFilePath.get(x)).lastIndexOf("/"))+File.separator+"booklist.dat";
				modifyBookListFile(booklistPath,deleteTargetFilePath.get(x));
			}
	}
	
    public void setDeleteTargetFilePath(ArrayList<String> target)
    {
    	deleteTargetFilePath  = target;
    }
    
    /**
     * Returns true only when BookEventFunction.deleteBook reports success; callers here ignore the
     * result.
     */
    private boolean deleteOriginalFile(String fileAbsolutePath)
    {
    	boolean isDeleteSuccess = false;

        Log.d(DEV, "fileAbsolutePath= " + fileAbsolutePath);
    	
        // 清除原來解壓縮的目錄
        if (BookEventFunction.deleteBook(fileAbsolutePath))
        {
            Log.d(DEV, "刪除成功");
        	isDeleteSuccess = true;
        }
        
        return isDeleteSuccess;
    }

	/**
	 * Compares canonical paths: a target equal to the base or starting with base plus a separator
	 * is inside. The separator suffix keeps "/root/Book01x" from passing for base "/root/Book01".
	 * Canonicalisation can throw IOException, which ends the calling thread's unzip with an error
	 * message.
	 */
	private static boolean isInsideDirectory(String baseDirectory, File file) throws IOException
	{
		String base = new File(baseDirectory).getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/**
	 * Sends the unpacked book's TinCan "BooksDownload" statement through the reader's uploader, or a new one while no
	 * reader is open. An epub has no index, so it sends none.
	 */
	private void upLoadDownloadRecode()
	{
		TinCanUpLoader tinCanUpLoader = Main.controller == null ? new TinCanUpLoader(context) : Main.controller.tinCanUpLoader;
		// When the open reader's controller has no uploader yet, a new one is stored on it so
		// later records share it.
		if (tinCanUpLoader == null)
			tinCanUpLoader = Main.controller.tinCanUpLoader = new TinCanUpLoader(context);
		if (downLoadBookParser() && loadedData != null)
			tinCanUpLoader.upLoadRecode("BooksDownload", new BooksJsonObject(loadedData.ProcedureSliceList.size(), loadedData.Identifier));
	}

	/**
	 * Reads the unpacked book's index into loadedData and updates the global index and
	 * operation-record versions. Every path shown returns true, so the caller's send depends only
	 * on loadedData being non-null.
	 */
	private boolean downLoadBookParser()
	{
		try
		{
			boolean isIndexExsit=false;
			File indexFile = null;
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			IndexXmlPaser indexXmlPaser = new IndexXmlPaser(context);
			// Single-book builds without expansion files read the index from assets: phones use
			// index2.xml, tablets index.xml, or, when one layout serves both, TargetDirectoryPath
			// + "index.xml" with no separator between them.
			if ( Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable)
			{
				if (Config.resourceIsSingleBookTabletPhoneSeperate)
				{
					if (Config.platForm == GlobalSetting.PlatForm.Phone)
						sp.parse(context.getAssets().open("index2.xml"), indexXmlPaser);
					else
						sp.parse(context.getAssets().open("index.xml"), indexXmlPaser);
				}
				else
				{
					sp.parse(context.getAssets().open(TargetDirectoryPath + "index.xml"), indexXmlPaser);
				}
				isIndexExsit = true;
				Log.d(DEV, "read data from assets");
			}
			else
			{
					// Otherwise the renamed index.dat in the book directory is parsed; a parse
					// error is logged and parsing stops, but isIndexExsit is still set.
					String indexPath = TargetDirectoryPath + File.separator + "index.dat";
					indexFile = new File(indexPath);
					Log.d(DEV, "index: " + indexFile.getAbsolutePath());
					// When isTellaraCipher is set, the existence check is bypassed. A missing
					// file then surfaces as an IOException caught below.
					if (!indexFile.exists() && !Config.isTellaraCipher)
						Log.d(DEV, "indexFile not exist");
					else
					{
						Log.d(DEV, "indexFile exist");
						FileInputStream fin = new FileInputStream(indexFile);
						try
						{
							sp.parse(fin, indexXmlPaser);
						}
						catch (Exception e)
						{
							Log.e(DEV, "parse error " + e.toString());
						}
						finally
						{
							fin.close();
						}
						
						// When CIPHER.dat exists in the global target directory, the cipher flag
						// is set globally; for dynamic key version "2" its text becomes
						// Config.cipherKey, the key UnzipThreadNonSyn wrote there.
						if (Config.cipherEnable)
						{
							File cipherFile = new File(Config.getTargetDirectoryPath() + "/CIPHER.dat");
							Log.d(DEV, "cipherFile path=" + cipherFile.getAbsolutePath());
							if (cipherFile.exists())
							{
							
								GlobalSetting.isCipherEnable=true;
								Log.d(DEV, "cipherFile exist isCipherEnable= true");
								if (Config.dynamicBookAESKeyEnable && Config.cipherVersion.equals("2"))
								{
									Log.d(DEV, "cipherFile path=" + cipherFile.getAbsolutePath());
									String cipherText = FileOperation.readDataFromFile(cipherFile.getAbsolutePath());
									Config.cipherKey = cipherText;
									Log.d(DEV, "cipherFile cipherKey loaded");
								}
							}
						}
						
						isIndexExsit = true;
						Log.d(DEV, "load index.dat");
					}
			}
			
		    // Versions are copied even when no index was read, taking whatever the parser reports
		    // without a parse.
		    Config.indexXmlVersion = indexXmlPaser.getVersion();
		    Config.operationRecordVersion = indexXmlPaser.getOperationRecordVersion();
		    
			// loadedData is replaced only when an index was found, so a book with no index leaves
			// the previous value in place.
			if ((indexFile != null && indexFile.exists()) || isIndexExsit)
			{
				loadedData = new LoadedData();
				loadedData.ProcedureSliceList = indexXmlPaser.getProcedureSliceList();
				loadedData.Identifier = indexXmlPaser.getIdentifier();
			}
			return true;
		}
		catch (ParserConfigurationException pce)
		{
			pce.printStackTrace();      
			Log.e(DEV, "ParserConfigurationException " + pce.toString());
			return true;
		}
		catch (SAXException se)
		{
			se.printStackTrace(); 
			Log.e(DEV, "SAXException " + se.toString());
			return true;
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace(); 
			Log.e(DEV, "IOException " + ioe.toString());
			return true;
		}		
	
	}
	
	
	/**
	 * 讀取解壓縮後的書籍資訊
	 */
	public void addAllInformation(String path,BookCache.BookXmlData bookXmlData)
	{
		Log.d(DEV, "addAllInformation book " + bookXmlData.FilePath + " load info from index.dat");
		
		File parseFile = new File(path);
		if (parseFile.exists())
		{
			Log.d(DEV, "parseFile.exists");
			try
			{
				// The factory and parser are kept in fields for addAllInformationConference to
				// reuse.
				SaxFactory = SAXParserFactory.newInstance();
				SaxParser = SaxFactory.newSAXParser();
				saxHandler = new SaxXmlParser();
	        	SaxParser.parse( parseFile, saxHandler);
			}
			catch ( SAXException e)
			{
				Log.e(DEV, e.toString());
			}
			catch ( IOException e)
			{
				Log.e(DEV, e.toString());
			}
			catch ( ParserConfigurationException e)
			{
				Log.e(DEV, e.toString());
				e.printStackTrace();
			}
			// The handler's values are copied after the try, so a parse that stopped part way
			// yields whatever it had gathered.
			bookXmlData.BookName=saxHandler.getBookName();
			bookXmlData.Author=saxHandler.getBookAuthor();
			bookXmlData.Outline=saxHandler.getBookPurpose();
			bookXmlData.Introduction=saxHandler.getBookIntroduction();
			bookXmlData.IsBookMark=saxHandler.getIsBookMark();
		}
		else
		{
			Log.d(DEV, "parseFile null");
			// A book without index.dat gets empty text fields and no bookmark instead of leftovers
			// from an earlier book.
			bookXmlData.BookName="";
			bookXmlData.Author="";
			bookXmlData.Outline="";
			bookXmlData.Introduction="";
			bookXmlData.IsBookMark=false;
			
		}

	}
	
	/**
	 * Fills bookXmlData from the metadata web service instead of index.dat; any failure, including
	 * a malformed reply, is turned into HttpException so UnzipThreadNonSyn can fall back to the
	 * XML files.
	 */
	public void addAllInformationByWebService(
			String serviceURL,
			String serviceMethod,
			String userID,
			String password,
			String fileName,
			BookCache.BookXmlData bookXmlData) throws HttpException
	{
		Log.d(DEV, "Unzipper.addAllInformationByWebService begins");
		try
		{
			WebService getBookMetaDataService = null;
			
			getBookMetaDataService = new WebService(serviceURL, serviceMethod);
	    	HashMap<String, Object> requestDataCollection = new HashMap<String, Object>();
	    	
	    	// The request sends the plain password with an empty token, unlike the AES key calls,
	    	// which send CipherUtility's encoded password.
	    	requestDataCollection.put("UID", userID);
        	requestDataCollection.put("PWD", password);
        	requestDataCollection.put("Token", "");
        	requestDataCollection.put("Device", "android");
        	requestDataCollection.put("FileName", fileName);
        	
        	WebServiceBookMetaDataParser dataParser = new WebServiceBookMetaDataParser(getBookMetaDataService.getWebServiceReportString(requestDataCollection));
        	
			bookXmlData.BookName    = dataParser.getBookName();
			bookXmlData.Author      = dataParser.getAuthor();
			bookXmlData.Outline     = dataParser.getOutline();
			bookXmlData.Introduction= dataParser.getIntro();
			bookXmlData.IsBookMark  = false;
			bookXmlData.Cover       = dataParser.getCover();
			
			// The path takes the file name up to its first dot: "Book01.v2.zip" gives
			// ".../Book01".
			bookXmlData.FilePath = Config.SDCardRoot  + File.separator + Config.RootDirectoryPath + File.separator + fileName.substring(0, fileName.indexOf('.'));
			
			Log.d(DEV, "Unzipper.addAllInformationByWebService finished -> BookName = " + bookXmlData.BookName  + 
                                                                           " Author = " + bookXmlData.Author    + 
                                                                          " Outline = " + bookXmlData.Outline   + 
                                                                     " Introduction = " + bookXmlData.Introduction  +
                                                                          " FilePath = " + bookXmlData.FilePath+
                                                                          " Cover = " + bookXmlData.Cover);
		}
		catch (Exception e)
		{
			Log.d(DEV, "Unzipper.addAllInformationByWebService exception occur -> " + e.getMessage());
			throw new HttpException();
		}
	}
	
	/**
	 * Pulls five attribute values from the reply by plain string search rather than an XML parser.
	 */
	private class WebServiceBookMetaDataParser
	{
		private String BookName = "";
		private String Author   = "";
		private String Outline  = "";
		private String Intro    = "";
		private String Cover    = "";
		
		public String getBookName() {
			return BookName;
		}
		public String getAuthor() {
			return Author;
		}
		public String getOutline() {
			return Outline;
		}
		public String getIntro() {
			return Intro;
		}
		public String getCover() {
			return Cover;
		}

		public WebServiceBookMetaDataParser(String xmlString)
		{
			Log.d(DEV, "WebServiceBookMetaDataParser.xmlString"+xmlString);
			
			// A value of a single space becomes empty before the search.
			String responseString = xmlString.replace("=\" \"", "=\"\"");

			// Each search keeps the text after the attribute's opening quote; if the attribute is
			// absent, indexOf gives -1 and the cut starts a few characters into the reply.
			String bookNameTmp = responseString.substring(responseString.indexOf("BookName=\"") + "BookName=\"".length());
			String authorTmp   = responseString.substring(responseString.indexOf("Author=\"") + "Author=\"".length());
			String outlineTmp  = responseString.substring(responseString.indexOf("Outline=\"") + "Outline=\"".length());
			String introTmp    = responseString.substring(responseString.indexOf("Intro=\"") + "Intro=\"".length());
			String coverTmp    = responseString.substring(responseString.indexOf("Cover=\"") + "Cover=\"".length());
			
			// A value ends at the first quote followed by a space: from `BookName="Sea" Author=`
			// it gives "Sea". With no such quote, indexOf is -1 and substring throws, which the
			// caller turns into HttpException.
			BookName = bookNameTmp.substring(0, bookNameTmp.indexOf("\" "));
			Author   = authorTmp.substring(0, authorTmp.indexOf("\" "));
			Outline  = outlineTmp.substring(0, outlineTmp.indexOf("\" "));
			Intro    = introTmp.substring(0, introTmp.indexOf("\" "));
			Cover    = coverTmp.substring(0, coverTmp.indexOf("\" "));
			
		}
		
	}

	/**
	 * Reads room, category and attachment names from index2.dat; a missing file leaves those
	 * fields of bookXmlData as they were.
	 */
	public void addAllInformationConference(String path,BookCache.BookXmlData bookXmlData)
	{
		Log.d("BOOKLIST", "book " + bookXmlData.FilePath + " load info from index2.dat");
		Log.d("BOOKLIST", "path="+path);
		File parseFile = new File(path);
		if (parseFile.exists())
		{
			try
			{
				saxConferenceHandler = new SaxXmlParserConference();
				// Reuses the parser that addAllInformation created, with a new handler for the
				// conference fields.
				SaxParser.parse( parseFile, saxConferenceHandler);
			}
			catch ( Exception e)
			{
				Log.d("BOOKLIST", "e="+e.getMessage());
			}
			bookXmlData.RoomName=saxConferenceHandler.getRoomName();
			bookXmlData.CategoryName=saxConferenceHandler.getCategoryName();
			bookXmlData.AttachName=saxConferenceHandler.getAttachName();
			Log.d("BOOKLIST", "bookXmlData.RoomName="+bookXmlData.RoomName+"  bookXmlData.AttachName="+bookXmlData.AttachName);
		}
		else
		{
			Log.d("BOOKLIST", "path="+path+"   not exist");
		}
	}
	
	/**
	 * Returns the key used to decrypt per-book AES keys, cached in shared preferences under
	 * "KeyOfAESKey".
	 */
	private String getKeyOfAESKey( String serviceURL, 
            						String serviceMethod,
            						String Account,
            						String PassWord)
	{
		String keyOfAESKey = "";
		SharedPreferences settings = context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
		// A stored value is used only when non-empty, so an empty result saved after a failed call
		// is fetched again next time.
		if (settings.contains("KeyOfAESKey") && settings.getString("KeyOfAESKey","").length() != 0)
		{
			keyOfAESKey = settings.getString("KeyOfAESKey","");
		}
		else
		{
			Log.d(DEV, "KeyOfAESKey not exist.");
			
			HashMap<String, Object> 	keys = new HashMap<String, Object>();
	    	keys.put("UID", Account);
	    	keys.put("PWD", CipherUtility.getEncodePassword(PassWord));
	    	WebService ws = new WebService(serviceURL,
                    serviceMethod);
	    	String strReturnString = "";
	    	try
	    	{
	    		strReturnString = ws.getWebServiceReportString(keys);
	    	}
	    	catch (Exception e)
	    	{
	    	}
	    	
			// An empty reply or "Error", ignoring case, leaves the key empty; any other reply is
			// decoded with XCoder.
			if (strReturnString.length() == 0 || strReturnString.equalsIgnoreCase("Error"))
			{
				Log.e(DEV, "WebService failed.");
			}
			else
			{
				keyOfAESKey = XCoder.XDecode(strReturnString);
			}
			
			// The result is stored even when empty, overwriting any earlier value.
			SharedPreferences.Editor editor = settings.edit();
	        editor.putString("KeyOfAESKey", keyOfAESKey);
	        editor.commit();
		}
		
		return keyOfAESKey;
	}
	
	
	/**
	 * Asks the key service for this file's AES key, Base64-decodes it and decrypts it with
	 * keyOfAESKey. Any exception, including a failed decrypt, gives "".
	 */
	private String getBookAESKey( String serviceURL, 
				String serviceMethod,
				String userID,
				String password,
				String keyOfAESKey,
				String fileName)
	{
		String bookAESKey = "";
		try
		{
			WebService bookAESKeyService = null;
			
			bookAESKeyService = new WebService(serviceURL, serviceMethod);
			HashMap<String, Object> requestDataCollection = new HashMap<String, Object>();
	    	
	    	requestDataCollection.put("UID", userID);
        	requestDataCollection.put("PWD", CipherUtility.getEncodePassword(password));
        	requestDataCollection.put("eBookFileName", fileName);
        	
        	WebServiceBookAESKeyParser dataParser = new WebServiceBookAESKeyParser(bookAESKeyService.getWebServiceReportString(requestDataCollection));
        	// Only a non-empty AESKEY element leads to a decrypt; otherwise the empty default is
        	// returned.
        	if (dataParser.getAESKey().length() > 0)
        	{
	        	Log.d(DEV, "AESKEY received");
	        	
	        	bookAESKey = new String(AESEncryptor.Decrpyt(Base64.decode(dataParser.getAESKey(), Base64.DEFAULT), keyOfAESKey));
	        	Log.d(DEV, "AESKEY decrypted");
        	}
        	
		}
		catch (Exception e)
		{
		}

		return bookAESKey;
	}
	
	
	/**
	 * Holds the text of the AESKEY element under the reply's root.
	 */
	private class WebServiceBookAESKeyParser
	{
		private String AESKey = "";

		public String getAESKey() { return AESKey; }
				
		public WebServiceBookAESKeyParser(String xmlString)
		{
			String s = xmlString.replace("=\" \"", "=\"\"");
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try
			{
				// Asks the parser to refuse documents with a DOCTYPE; a parser without this
				// feature throws, which is ignored, and parsing goes on without it.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch (ParserConfigurationException e)
			{
				// parser does not support this feature
			}
			StringReader stringReader;
			InputSource inputSource;
			DocumentBuilder builder;
			Element root;
			
			try
			{
				stringReader = new StringReader(s);
				inputSource = new InputSource(stringReader);
				builder = factory.newDocumentBuilder();
				root = builder.parse(inputSource).getDocumentElement();
				if (root != null)
				{
					NodeList dataList = root.getChildNodes();
					
					// Every direct AESKEY child is read, so with several the last one wins; one
					// with no child makes getFirstChild null and ends parsing through the catch.
					for (int i = 0; i < dataList.getLength(); i++)
	                {
						
	                    if (dataList.item(i).getNodeType() == Node.ELEMENT_NODE)
	                    {
	                    	if ("AESKEY".equals(dataList.item(i).getNodeName()))
	                    	{
	                    		AESKey = dataList.item(i).getFirstChild().getNodeValue();
	                    	}
	                    }
	                }
				}
			}
			catch (Exception e)
			{
				Log.e(DEV, e.toString());
			}
		}
	}


	/**
	 * Removes the first Book element whose FilePath attribute equals the given path, lowers
	 * BookNum by one and writes the file back; an unreadable booklist leaves the file untouched.
	 */
	private void modifyBookListFile( String booklistPath,String fileAbsolutePath){
		XmlFile = new File(booklistPath);
		BookListDocument=FliperBookCase.loader.LoadXML(XmlFile);				    //load xml
		if(BookListDocument==null)
			return;
		    XmlRootElement=BookListDocument.getDocumentElement();					//取得root
		    // The root is detached for the edit and appended again before writing; without that
		    // step the serialised document would have no root.
		    BookListDocument.removeChild(XmlRootElement);									//移除root
			BookNodeList=XmlRootElement.getElementsByTagName("Book");				//取得所有XML檔的Book結點
			for(int i=0;i<BookNodeList.getLength();i++)
			{
				if((((Element)BookNodeList.item(i)).getAttribute("FilePath")).equals(fileAbsolutePath))
				{
					(((Element)BookNodeList.item(i)).getParentNode()).removeChild(BookNodeList.item(i));
					// BookNum is decremented only on a match: "5" becomes "4". Without a match the
					// file is still rewritten unchanged.
					BookNum=Integer.parseInt(XmlRootElement.getAttribute("BookNum"));
					XmlRootElement.setAttribute("BookNum",String.valueOf(BookNum-1));
					break;
				}
			}
			
			BookListDocument.appendChild(XmlRootElement);
				
			WriteBackXmlFile();
	}
	/**
	 * Serialises BookListDocument as indented UTF-8 XML and overwrites XmlFile, both set by
	 * modifyBookListFile, which must run first.
	 */
	public void WriteBackXmlFile()
	{
		try
			{
				DOMSource domSource = new DOMSource(BookListDocument);
				TransformerFactory tf = TransformerFactory.newInstance();
				Transformer transformer = tf.newTransformer();
				transformer.setOutputProperty(OutputKeys.METHOD, "xml");	//xml檔設定
				transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");//xml檔編碼
				// Indentation of four spaces per level, set through the Xalan output property that
				// the standard keys lack.
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");//節點縮排
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");    //節點自動換行
				StringWriter sw = new StringWriter();
	            StreamResult sr = new StreamResult(sw);
	            transformer.transform(domSource, sr);
				String xml = sw.toString();
				if (!XmlFile.exists())
					XmlFile.createNewFile();
				Writer writer = new FileWriter(XmlFile);
				writer.write(xml);
				writer.close();
	        }
	        catch (TransformerConfigurationException e) {
	            e.printStackTrace();
	        }
	        catch (TransformerException e) {
	            e.printStackTrace();
	        }
			catch (IOException e) {
	            e.printStackTrace();
	        }	
	}

    /**
     * Shows a short centred toast; nothing else changes.
     */
    public void unzipError() {
		Toast toast = Toast.makeText(context, "\u9a57\u8b49\u4e2d...", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
	}
    
    /**
     * Unpacks path index 0 into TargetDirectoryPath for the shelf, reporting through typed
     * messages: "SynUnzipping start", "Zipprogress" percentages, and finally "SynUnzipping
     * complete" or a failure.
     */
    private class UnzipThreadNonSyn extends Thread
    {
    	public void run()
    	{
    		String functionName = "UnzipThreadNonSyn.run";
    		
    		
        	String Account,Password;
        	// Blank stored credentials fall back to the configured defaults for the key and
        	// metadata services.
        	if (GlobalSetting.Account.trim().length()>0)
        		Account=GlobalSetting.Account;
        	else Account=Config.defaultAccount;
        	if (GlobalSetting.PassWord.trim().length()>0)
        		Password=GlobalSetting.PassWord;
        	else Password=Config.defaultPassWord;
        	
    		try
    		{
			File targetRootDriectory;
			ZipFile zipFile;
			Enumeration<?> entries;
			int totalFile;
			int unzipFile;
			String TMEP_path;
			String zipEntryName;
			ZipEntry entry;
			String extension;
		
			unzipFile = 0;
			
			//解壓縮的目標目錄
			targetRootDriectory = new File(TargetDirectoryPath);
			
			TMEP_path = TargetDirectoryPath + "/Resource/TEMP";
			
			DebugMessage.informationLog(DEV, functionName, "判斷要解壓縮的檔案是否是電子書");
			//判斷要解壓縮的檔案，是否是電子書
			try
			{
				// The archive is opened once to confirm it is a book before any directory is
				// touched.
				zipFile = new ZipFile(path.get(0));
				entries = zipFile.entries();
				extension = ImportingBookOperation.getExtension(path.get(0).toString());
				
				boolean isEBook = false;
				// Book extensions need a top-level entry named exactly index.dat or index.xml,
				// html5 needs index.html, epub is accepted without a check, and any other
				// extension fails.
				if (extension.equals(Config.FinalFileExtension) || extension.equals(Config.FileExtension) || extension.equals(Config.OptionFileExtension))
				{
					while(entries.hasMoreElements())
					{
						entry = (ZipEntry)entries.nextElement();
						if (entry.getName().equals("index.dat") || entry.getName().equals("index.xml"))
						{
							isEBook = true;
							break;
						}
					}
				}
				else if (extension.equals("html5"))
				{
					while (entries.hasMoreElements())
					{
						entry = (ZipEntry)entries.nextElement();
						
						if (entry.getName().equals("index.html"))
						{
							isEBook = true;
							break;
						}
					}
				}
				else if (extension.equals("epub"))
				{
					isEBook = true;
				}
				
				zipFile.close();
				// The archive is closed before the check so a rejected file is not held open; a
				// rejection sends "Unzipping failed", which the handler treats as an error.
				if (!isEBook)
				{
				    sendMessage("Unzipping failed","");
					return;
				}
			}
			catch(ZipException e)
			{
				Log.e(DEV,e.toString());
			    sendMessage("Unzipping failed","");
				return;
			}
			
			if (Config.isNewImportMode)
			{
				deleteBook();
			}
			
			Log.d(DEV, "TargetDirectoryPath = " + TargetDirectoryPath);
	        //判斷書籍的目錄在跟目錄下有無實際存在，若無實際存在要先建立
			if ( !targetRootDriectory.exists())
			{
				Log.d(DEV, TargetDirectoryPath + " not exist");
				//建立目錄
				targetRootDriectory.mkdirs();
				// With temp directories on, a new book directory gets the TEMP marker that the
				// completion handler later removes.
				if (Config.isCreateTempDirectoryOnDownloading)
				{
					DownLoader.createTempFile(TMEP_path);
				}
			}
			
			// Cipher version "2" with dynamic keys fetches this book's AES key before unpacking
			// and stores it as CIPHER.dat, where downLoadBookParser reads it.
			if (Config.cipherEnable && Config.dynamicBookAESKeyEnable && Config.cipherVersion.equals("2"))
			{
				String keyOfAESKey = getKeyOfAESKey(Config.GetKeyOfAESKeyServiceURL,
													Config.GetKeyOfAESKeyServiceMethod,
													Account,
													Password);
				Log.d(DEV, "GetKeyOfAESKeyService value length=" + keyOfAESKey.length());
				
				
				File f = new File(path.get(0));
				String bookAESKey = getBookAESKey( Config.GetBookAESKeyServiceURL, 
										Config.GetBookAESKeyServiceMethod,
										Account,
										Password,
										keyOfAESKey,
										f.getName());
				
				if (bookAESKey.length() > 0)
				{
					FileOperation.writeStringToFile(TargetDirectoryPath + File.separator + "CIPHER.dat",
													bookAESKey);
				}
			}
			
			// Unpacking goes ahead when the TEMP marker exists or the archive file is present;
			// otherwise the thread ends with no message.
			if ( new File(TMEP_path).exists() ||
				 (path.size() > 0 && new File(path.get(0)).exists()))
			{

				sendMessage("SynUnzipping start","");
				
					try
					{
					zipFile=new ZipFile(path.get(0));
					} catch(ZipException e)
					{
						Log.e(DEV,e.toString());
						// With offset download a corrupt archive is deleted and reported as an
						// error so the queue moves on; otherwise the thread returns without a
						// message.
						if(Config.isEnableOffsetDownload)
						{
							File temp=new File(path.get(0));
				            if(temp.exists())
				            	temp.delete();
							sendMessage("Unzipping error","");
						}
						return;
					}
				
					entries=zipFile.entries();
					// Percentages are entries done times 100 over the total, in integer
					// arithmetic: 3 of 12 entries gives 25.
					totalFile=zipFile.size(); 
					while(entries.hasMoreElements())
					{ 	 							
						entry=(ZipEntry)entries.nextElement(); 
						
						zipEntryName = TargetDirectoryPath + File.separator + entry.getName();
						File f = new File(zipEntryName);
						// Entries that resolve outside the book directory are skipped and do not
						// advance the percentage.
						if (!isInsideDirectory(TargetDirectoryPath, f))
						{
							Log.e(DEV, "Skipping zip entry outside target directory: " + entry.getName());
							continue;
						}
						if(f.exists())
							f.delete();			
						
						if(entry.isDirectory()) // 如果是目錄
						{
						    // 將內level目錄建立
						    Log.d(DEV, "isDirectory -> entry = " + f.getAbsolutePath());
						    f.mkdirs();
						    
						    unzipFile++;
						    sendMessage("Zipprogress",String.valueOf(unzipFile*100/totalFile));
						}        
						else // 如果是檔案
						{
							Log.d(DEV, "isFile -> entry = " + f.getAbsolutePath());
							// 若是內level檔案時需確認parent目錄是否存在
							File parentFolder = new File(f.getAbsolutePath().substring(0, f.getAbsolutePath().lastIndexOf('/')));
							if (!parentFolder.exists())
							{
								parentFolder.mkdirs();
								Log.d(DEV, "Parent directory not exist, auto created.");
							}
							
						    // 副檔名判斷
						    if (zipEntryName.endsWith(".xml"))
						    {
						    	// index.xml and textlocation.xml always become .dat; other xml
						    	// keeps its name and swf keeps its extension.
						    	if (zipEntryName.endsWith("index.xml") || zipEntryName.endsWith("textlocation.xml"))
								{
						    		zipEntryName = zipEntryName.substring(0, zipEntryName.lastIndexOf('.')) + ".dat"; 
								}
						    }
						    // swf檔案之副檔名將被保留
						    else if (zipEntryName.substring(zipEntryName.lastIndexOf('.')+1).compareTo("swf") != 0)
						    {
						    	try
						    	{
							    	// Other files are renamed to .dat only when
							    	// isChangeExtensionName is set; a path with no dot throws
							    	// inside the try and keeps its name.
							    	if (isChangeExtensionName)
							    	{
							    		zipEntryName =zipEntryName.substring(0, zipEntryName.lastIndexOf('.')) + ".dat"; 							    		
							    	}
						    	}
						    	catch (Exception e)
						    	{								
						    	}
						    }
						    
							Log.d(DEV, "innerFileName = " + zipEntryName);
							// Rechecked after the rename, since the written path may differ from
							// the one checked above.
							if (!isInsideDirectory(TargetDirectoryPath, new File(zipEntryName)))
								continue;
							FileOutputStream fos = new FileOutputStream(zipEntryName);
						    BufferedOutputStream bos = new BufferedOutputStream(fos, 2048);
						    InputStream is = zipFile.getInputStream(entry);    

						    byte[] b1 = new byte[2048]; 	
						    int n1;															
						    while ((n1 = is.read(b1,0,2048)) != -1)
						    { 	
						    	bos.write(b1, 0, n1); 	
						    }
						    bos.flush(); 						
						    bos.close();     						
						    is.close();		
						    unzipFile++;
						    sendMessage("Zipprogress",String.valueOf(unzipFile*100/totalFile));
						}
					}
					
					try{
						zipFile.close();
					}catch(IOException ioe){
						ioe.printStackTrace(); 
						Log.e(DEV, ""+ioe.toString());
					}
					
					// An epub book is recognised after unpacking by a file named after its own
					// directory: ".../Book01" looks for ".../Book01/Book01.epub".
					File ePubFile = new File(TargetDirectoryPath + File.separator + TargetDirectoryPath.substring(TargetDirectoryPath.lastIndexOf('/') + 1) + ".epub");
					File htmlFile = new File(TargetDirectoryPath + File.separator + "index.html");
					
					if (ePubFile.exists())
					{
						File copyToFile = new File(TargetDirectoryPath + File.separator + "Resource");
						if (!copyToFile.exists())
						{
							copyToFile.mkdirs();
						}
						
						DebugMessage.informationLog(DEV, functionName, "準備複製電子書的封面");
						// The epub's own cover is copied to Resource/TitlePage.dat; without one,
						// the bundled ePub_cover.png is written there as a quality-100 JPEG.
						String copyFromFile = EPubUtility.getCoverPath(TargetDirectoryPath + File.separator);
						if (copyFromFile != null && !copyFromFile.equals(""))
							FileOperation.copyFile(copyFromFile, TargetDirectoryPath + File.separator + "Resource" + File.separator + "TitlePage.dat");
						else
						{
							//電子書內無書封面，代入共用封面
							DebugMessage.informationLog(DEV, functionName, "電子書內無封面, 代入共用封面");
							Bitmap bitmapCover = LoadAssetsImage.loadBitmap("ePub_cover.png", Bitmap.Config.ARGB_8888);
				        	FileOutputStream outputStream = new FileOutputStream(new File(TargetDirectoryPath + "/Resource/" + "TitlePage.dat"));
				        	bitmapCover.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				        	outputStream.close();
				        	bitmapCover.recycle();
						}
					}
					else if (htmlFile.exists())
					{
						Log.d(DEV, "html file exist, ready to copy book cover.");
						// An html5 book's Resource/TitlePage.jpg is copied byte for byte to
						// TitlePage.dat; without it the bundled html5_cover.png is used.
						File htmlCoverFile = new File(TargetDirectoryPath + "/Resource/TitlePage.jpg");
						if (htmlCoverFile.exists())
						{
			        		FileInputStream fins = new FileInputStream(htmlCoverFile);
				            FileOutputStream fouts = new FileOutputStream(new File(TargetDirectoryPath + "/Resource/" + "TitlePage.dat"));
				            byte[] bytes = new byte[1024];
				            int c;
				            while((c = fins.read(bytes)) > 0 )
				            {
				            	fouts.write(bytes,0,c);
				            }
				            fins.close();
				            fouts.close();
				            Log.d(DEV, "HTML5 cover copy finish.");
						}
						else
						{
							Bitmap html5Cover = LoadAssetsImage.loadBitmap("html5_cover.png", Bitmap.Config.ARGB_8888);
				        	htmlCoverFile.getParentFile().mkdirs();
				        	FileOutputStream outputStream = new FileOutputStream(new File(TargetDirectoryPath + "/Resource/" + "TitlePage.dat"));
				        	html5Cover.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				        	outputStream.close();
				        	html5Cover.recycle();
						}
					}
					
					String[] tmpFileName;
					if (Config.getMetaDataByWebService)
					{
						// The service is sent the archive's file name: "/sdcard/dl/Book01.zip"
						// splits to "Book01.zip".
						tmpFileName = path.get(0).split(File.separator);
						
						try
						{
							Log.d(DEV, "get metadata by web service.");
							addAllInformationByWebService(
									Config.GetBookMetaDataServiceURL,
					    			Config.GetBookMetaDataServiceMethod,
					    			Account,
					    			Password,
					    			tmpFileName[tmpFileName.length - 1],
					    			bookXmlData
					    			);
							// The flag tells the completion handler to keep the service metadata
							// instead of reading index.dat and index2.dat.
							downloadBookMetaDataByWebService = true;
						}
						catch (Exception e)
						{
							Log.d(DEV, "Web service fail, now use XML data.");
							downloadBookMetaDataByWebService = false;
						}
					}
					
					if (downloadBookMetaDataByWebService)
					{
						String coverUrlString = "";
						try
						{
							// The Cover value is treated as an image URL; an empty one skips the
							// download.
							if (bookXmlData.Cover.length() > 0)
								coverUrlString = bookXmlData.Cover;
							else
								Log.d(DEV, "BookXmlData.CoverUrl is empty.");
						}
						catch (Exception e)
						{
							Log.d(DEV, "convert to BookXmlData type fail.");
							coverUrlString = "";
						}
						
						Bitmap coverBitmap = null;
						
						try
						{
							if (coverUrlString.length() > 0)
								coverBitmap = BitmapOperation.getUrlBitMap(coverUrlString);
							else
								Log.d(DEV, "cover bitmap is null.");
						}
						catch (Exception e)
						{
							Log.d(DEV, "fail to get book cover by web.");
							coverBitmap = null;
						}
						
						if (coverBitmap != null)
						{
							Log.d(DEV, "cover bitmap load completed.");
							String coverFileName = bookXmlData.FilePath + File.separator + "Resource" + File.separator + "TitlePage.dat";
							
							try
							{
								new File(coverFileName).delete();
								
								FileOutputStream coverOutStream;
								coverOutStream = new FileOutputStream(coverFileName);

								// The downloaded cover is scaled to 121 by 166 pixels and saved as
								// a quality-100 JPEG over the existing TitlePage.dat.
								coverBitmap = Bitmap.createScaledBitmap(coverBitmap, 121, 166, true);
								coverBitmap.compress(Bitmap.CompressFormat.JPEG, 100, coverOutStream);

								coverOutStream.close();
							}
							catch (FileNotFoundException fne)
							{
								Log.d(DEV, "FileNotFoundException occur.");
							}
							catch (IOException ioe)
							{
								Log.d(DEV, "IOException occur.");
							}
						}
					}
					
					// Sent only after files, cover and metadata are ready, since the handler
					// immediately shelves and may open the book.
					sendMessage("SynUnzipping complete","");
					    				
				}
				
			
			}catch (IOException ioe)
			{ 
			    
				Log.e(DEV, ioe.toString());
			    // Any I/O failure, including one from the path checks, reports "Unzipping error",
			    // which the handler uses to drop the book from the queue.
			    sendMessage("Unzipping error","");
			}
         	
    	}
    }
	
}
