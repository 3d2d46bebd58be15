/*
 * Asks a web service for the conference book files of the current meeting room, then checks which
 * are already on the SD card and queues downloads for the rest. start sends the request on a new
 * thread, saves the reply to a temporary XML file and parses it into a list of maps and a room
 * name kept in fields. It then posts message 1 to mHandler. The handler runs on the thread that
 * constructed this object, which therefore needs a Looper. It checks files, creates marker files,
 * queues downloads and, in sync mode, opens the bookcase screen when every file is present.
 */
package jalsanor.hamastars.ebook.Web;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import jalsanor.hamastars.ebook.Loader.ConferenceFilesXmlParser;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.WebService;

public class NonSyncDownLoader
{
	final String DEV = "NonSyncDownLoader";
	
	// Service
	String returnXML;
	/**
	 * Filled by parseXML on the worker thread and read by mHandler after message 1 arrives.
	 */
	private ArrayList<HashMap<String, Object>> conferenceFilesList;
	private String RoomName = "";
	
	private Context activity;
	
	/**
	 * Creates the shared download queue if it does not exist yet, so the handler can lock on it
	 * and add to it.
	 */
	public NonSyncDownLoader(Context activity)
	{		
		this.activity = activity;
		
		//Initial downloadURLQueue
		if (DownloadQueue.downloadURLQueue == null) {
			DownloadQueue.downloadURLQueue = new ArrayList<DownloadingBook>();
		}
	}
	
	public void start()
	{
		 Thread BarcodeRefix = new Thread()
		 {
			 @Override
	         public void run ()
	         {
				 String functionName = "start";
				 
				 String sendXML = getSendXMLString();
			 			 
		         WebService webservice = new WebService(Config.GetFileListServiceURL, "GetListByString");
		                                  
		         returnXML = webservice.getWebServiceReportString("docString", sendXML);
		         DebugMessage.informationLog(DEV, functionName, "returnXML="+returnXML);
		         
		         // An empty ConferenceFiles element, false or Error counts as failure; nothing is
		         // posted, so the handler does not run.
		         if(returnXML.equals("<ConferenceFiles />")  // empty list with no record
		     	   || returnXML.equals("false") 
		     	   || returnXML.equals("Error")){
		        	DebugMessage.informationLog(DEV, functionName, "webService failed");
		        }else{  			
			 		 DebugMessage.informationLog(DEV, functionName, "webService sucess");
			 		 
			 		 //get data from xml
			 		 conferenceFilesList = parseXML(returnXML);

			 		 Message message = new  Message();
			 		 message.what = 1;
			 		 mHandler.sendMessage(message);
		        }
	         }
		 };
		 
		 BarcodeRefix.start();
	}
		 
    private ArrayList<HashMap<String, Object>> parseXML(String XML)
    {
		 String functionName = "parseXML";
		 // The reply is written to conferenceFiles.xml under the modify root folder, parsed from
		 // there and then deleted.
		 String XMLpath = Config.SDCardRoot + "/" + Config.ModifyRootDirectoryPath + "/conferenceFiles.xml";
		 
//		 create file
		 byte[] buf = XML.getBytes();
		try (FileOutputStream fos = new FileOutputStream(XMLpath)) {
			fos.write(buf);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		 
		 
		 SAXParserFactory saxFactory = SAXParserFactory.newInstance();
		 ConferenceFilesXmlParser conferenceFilesXMLParser =  new ConferenceFilesXmlParser(activity);
		 
		 try 
		 {  
			 // A parse failure is only logged; the room name and list are still read from the
			 // parser afterwards, whatever it holds at that point.
			 saxFactory.newSAXParser().parse(new File(XMLpath), conferenceFilesXMLParser);
		 } 
		 catch (ParserConfigurationException e)
		 {  
			 e.printStackTrace();  
			 DebugMessage.errorLog(DEV, functionName, "ParserConfigurationException = " + e.toString());  
		 } 
		 catch (SAXException e)
		 {  
			 e.printStackTrace();  
			 DebugMessage.errorLog(DEV, functionName, "SAXException = " + e.toString());  
		 } 
		 catch (IOException e)
		 {  
			 e.printStackTrace();  
			 DebugMessage.errorLog(DEV, functionName, "IOException = " + e.toString());  
		 }
		 
		 
		 RoomName = conferenceFilesXMLParser.RoomName;
		 conferenceFilesList = conferenceFilesXMLParser.getConferenceFilesList();
		 DebugMessage.informationLog(DEV, functionName, "conferenceFilesList=" + conferenceFilesList.toString());  
		 
		 new File(XMLpath).delete();
		 return conferenceFilesList;
    }

    /**
     * Builds the request body: a RoomData element with the escaped meeting room ID and a Device of
     * AndroidPad on the tablet platform or AndroidPhone otherwise.
     */
    public String getSendXMLString()
    {	
    	 String functionName = "getSendXMLString";

    	 StringBuffer XMLBuffer = new StringBuffer();
    	 XMLBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
    	 XMLBuffer.append("<RoomData>");
    	 XMLBuffer.append("<RoomID>");
    	 XMLBuffer.append(escapeXml(GlobalSetting.meetingRoomID));
    	 XMLBuffer.append("</RoomID>");
    	 XMLBuffer.append("<Device>");
    		
    	 if(Config.platForm == GlobalSetting.PlatForm.Tablet)
    		 XMLBuffer.append("AndroidPad");
    	 else 
    		 XMLBuffer.append("AndroidPhone");
    		
    	 XMLBuffer.append("</Device>");
    	 XMLBuffer.append("</RoomData>");
    	
         DebugMessage.informationLog(DEV, functionName, "SendXML=" + XMLBuffer.toString());
    	return XMLBuffer.toString();
    }
    
	/**
	 * Created with the no-argument constructor, so messages are delivered on the Looper of the
	 * thread that builds this object, not on the worker thread in start.
	 */
	private Handler mHandler = new Handler()
	{
		String functionName = "mHandler";
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 1:

					 if(conferenceFilesList != null)
					 {
						 DebugMessage.informationLog(DEV, functionName, "start download!");
						 
						 // The first pass records, per list index, whether the book folder already
						 // exists; the second pass uses the same index to skip those books.
						 boolean isFilesExist[] = new boolean[conferenceFilesList.size()];
						 //first check file is exist
	        			 for(int i=0;i<conferenceFilesList.size();i++)
	        			 {
	        				 // The folder name is the eBookUrl text between the last '/' and the
	        				 // last '.', so .../files/Guide.pdf gives Guide; the URL is not
	        				 // decoded here.
	        				 String FileName = conferenceFilesList.get(i).get("eBookUrl").toString().
	        						     substring(conferenceFilesList.get(i).get("eBookUrl").toString().lastIndexOf("/") + 1, conferenceFilesList.get(i).get("eBookUrl").toString().lastIndexOf(".")); 
	        				 
	        				 File file =new File(Config.SDCardRoot + File.separator + Config.NewRootDirectoryPath + File.separator + FileName);
	        				 
	        				 if(file.exists())
	        					 isFilesExist[i] = true;
	        			     else
	        			     {
	      						   //create tmp file	        			        	
			        			   File baseFolder = new File(Config.SDCardRoot + File.separator + Config.NewRootDirectoryPath);
			        			   // Marker files are made only in sync mode and only when the
			        			   // resolved folder lies below the root folder, so a name whose
			        			   // .. climbs out is skipped.
			        			   if(Config.eBookHubSynDownload && isInsideFolder(baseFolder, file))
			        			   {	   
									     // An empty Resource/TEMP file is created inside the book
									     // folder; this has to come before createIndex2File,
									     // because its mkdirs also creates the book folder that
									     // index2.dat is written into.
									     String createTempFilePath = Config.SDCardRoot + File.separator + Config.NewRootDirectoryPath + File.separator + FileName+ File.separator + "Resource/TEMP";  
									     createTempFile(createTempFilePath);
					   
									     createIndex2File(Config.SDCardRoot + File.separator + Config.NewRootDirectoryPath + File.separator + FileName, conferenceFilesList.get(i));
			        			  }
							}
	        			 }
	        			 //second start download
	        			 int fileCount = 0;
	        			 for(int i=0;i<conferenceFilesList.size();i++)
	        			 {
	        				 String FileExt = ImportingBookOperation.getExtension(conferenceFilesList.get(i).get("eBookUrl").toString());
	        				 String FileName = conferenceFilesList.get(i).get("eBookUrl").toString().
					                           substring(conferenceFilesList.get(i).get("eBookUrl").toString().lastIndexOf("/") + 1, conferenceFilesList.get(i).get("eBookUrl").toString().lastIndexOf(".")); 
	        				 
	        				 // Books that already exist are counted toward fileCount instead of
	        				 // being downloaded.
	        				 if(isFilesExist[i])
	        				 {
	        					 fileCount++;
	        					 continue;
	        				 }
	        				 
	        				 // Locks the same list object that the DownloadQueue removal methods
	        				 // lock, so additions and removals do not interleave.
	        				 synchronized(DownloadQueue.downloadURLQueue)
	        			     {
	        					 DownLoader downloader = new DownLoader(activity, conferenceFilesList.get(i).get("eBookUrl").toString());
        						 downloader.isNotOpenBook = true;
        						 
        						 //Get category information from database
        						 SellingCategoryData categoryObj = SellingDataOperator.Category.getCategoryByCategoryTypeAndCategoryID(GlobalSetting.dataOpenHelper,
    																										        				   GlobalSetting.latestSelectedBookCaseCategoryType,
    																										        				   GlobalSetting.latestSelectedBookCaseCategoryID);
    		        		    //if there is no category in application then put it in default category
    		        		    if(categoryObj == null)
    		        		    {
    		        		    	// With no category found for the last selected bookcase, the
    		        		    	// book goes to the default category folder; the raw URL is
    		        		    	// left empty in both branches.
    		        		    	DownloadQueue.downloadURLQueue.add(new DownloadingBook(conferenceFilesList.get(i).get("eBookUrl").toString(), Config.defaultBookCategoryName, ""));
    		        		    }
    		        		    else
    		        		    {
    		        		    	DownloadQueue.downloadURLQueue.add(new DownloadingBook(conferenceFilesList.get(i).get("eBookUrl").toString(), categoryObj.getFoldName(), ""));
    		        		    }
    		        		    
	    		        		DebugMessage.informationLog(DEV, functionName, "Queue : downloadURLQueue num = " + DownloadQueue.downloadURLQueue.size()); 
	    		        		
	    		        		// The size is checked after adding, so a download starts here only
	    		        		// when this entry is the only one queued; otherwise the entry just
	    		        		// stays in the queue.
	    		        		if(DownloadQueue.downloadURLQueue.size() < 2){
	    		        			downloader.downloadToSDCard(false, false, FileExt);
	    		        		}
						    }
	        			 }//end for

	        			 //judge conference sync download finished
	        			 if(Config.eBookHubSynDownload)
	        			 {
		        			// The bookcase opens only when every listed file already existed, so
		        			// one download queued in this pass keeps it closed; an empty list
		        			// gives 0 == 0 and opens it.
		        			if(fileCount==conferenceFilesList.size())
		        			{
		        			      Intent intent = new Intent();
		        			      intent.setClass(activity, FliperBookCase.class);
		        			      activity.startActivity(intent);//enter paging
		        			}		        
	        			 }
					 }
					 break;
			}
		}//end handleMessage
	};//end Handler
	
	private void createTempFile(String targetPath)
	{
		String functionName = "createTempFile";
		DebugMessage.informationLog(DEV, functionName, "createTempFile path=" + targetPath );
//		create file
		File file =new File(targetPath);
		// Does nothing when the path exists; otherwise creates the missing parent folders and an
		// empty file, logging an IOException instead of throwing it.
		if  (!file.exists())
		{	
			file.getParentFile().mkdirs();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				DebugMessage.errorLog(DEV, functionName, "IOException = " + e.getMessage() + "\n");
			}
	
		}
	}

	private void createIndex2File(String path,HashMap<String, Object> MeetingFileInfo)
	{
		 String functionName = "createIndex2File";	 
		 
//		 for eBookhub model
		 if(Config.conferenceBookcase)
		 {
			 StringBuffer str2 = new StringBuffer();
			 
			 str2.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><Book ");

			 	str2.append("RoomName=\"" + escapeXml(RoomName) + "\" ");
			 	// The map needs CategoryName and AttachName entries; each value is escaped because
			 	// it goes inside a double-quoted attribute.
			 	str2.append("CategoryName=\"" + escapeXml(MeetingFileInfo.get("CategoryName").toString()) + "\" ");
			 	str2.append("AttachName=\"" + escapeXml(MeetingFileInfo.get("AttachName").toString())  + "\" ");

			 	str2.append("/>");	
								 
			 String XMLpath2 = path + "/index2.dat";
			 File f2 = new File(XMLpath2);
			 // Any previous index2.dat is removed before the new single-element file is written;
			 // write errors are only printed.
			 if(f2.exists())
				 f2.delete();
			 
	         DebugMessage.informationLog(DEV, functionName, "XMLpath=" + XMLpath2);
	         DebugMessage.informationLog(DEV, functionName, "str=" + str2.toString());
			 byte[] buf2 = str2.toString().getBytes();
			 try (FileOutputStream fos2 = new FileOutputStream(XMLpath2))
			 {
				fos2.write(buf2);
			 } catch (FileNotFoundException e1) {
					e1.printStackTrace();
			 } catch (IOException e) {
					e.printStackTrace();
			 }
		 }//end if(Config.conferenceBookcase)
	}
	
	// Checks that the target resolves to a location below the base folder
	private static boolean isInsideFolder(File baseFolder, File target)
	{
		try {
			String basePath = baseFolder.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			// Both paths are canonical, so .. segments and symbolic links are resolved first; the
			// added separator rejects the base folder itself and a sibling such as books2 beside
			// books; an IOException counts as outside.
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	// Escapes XML special characters so values can be placed in element text or attributes
	private static String escapeXml(Object value)
	{
		String text = String.valueOf(value);
		// & is replaced first, so the entities added by the later replacements are not escaped
		// twice; a null value becomes the text null through String.valueOf.
		return text.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;")
				.replace("'", "&apos;");
	}
	
}
