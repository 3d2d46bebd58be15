/*
 * Packages a new post or reply and uploads it. startZipFile runs on a worker thread: it deletes
 * files in QnA.fileFolderPath that do not match the attachment type, writes upload.xml describing
 * the asker, message and attachment, and zips the whole folder into upload.zip in its parent
 * folder. The worker then posts messages to handlers that show and dismiss a spinner and start the
 * upload through UpLoader; once the upload finishes, the QnA activity is asked to reload its data.
 * The handlers bind to the looper of the thread that constructs this object, so it must be built
 * on the UI thread.
 */
package jalsanor.hamastars.ebook.B2B.QnA;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import org.xmlpull.v1.XmlSerializer;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.ZipCompressorByAnt;
import jalsanor.hamastars.ebook.Web.UpLoader;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class UploadPost
{
	private final String TAG = "UploadPost";
	
    private Context context = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Parent of QnA.fileFolderPath with a trailing separator; the worker sets it before posting to
	 * dataHandler, which reads it.
	 */
	private String upperFolderpath = "";
	/**
	 * Empty means a new post, otherwise a reply; it picks the upload endpoint and is passed back
	 * to QnA for the reload.
	 */
	private String blessID = "";
	
	public UploadPost(Context context)
	{
		this.context = context;
	}
	
	/**
	 * attachedFileType picks what is kept: 0 no attachment, 1 a picture named upload plus
	 * attachedPictureExtension, 2 the video upload.mp4, 3 a document named attachedOtherFileName.
	 * Returns at once; the work runs on the new thread.
	 */
	public void startZipFile(final int attachedFileType, 
			final String attachedPictureExtension,final String attachedOtherFileName,
			final String blessID, final String userName, final String message){
		this.blessID = blessID;
		new Thread(new Runnable() {
			public void run() {
				upperFolderpath = new File(QnA.fileFolderPath).getParent() + File.separator;
				//generate zip file
				progressHandler.sendEmptyMessage(1);
				//delete all unused files
				if (attachedFileType == 0){
					// With no attachment, each of these media files is removed so none ends up in
					// the zip.
					FileOperation.delFile(QnA.fileFolderPath + "upload.png");
					FileOperation.delFile(QnA.fileFolderPath + "upload.jpg");
					FileOperation.delFile(QnA.fileFolderPath + "upload.mp4");
					FileOperation.delFile(QnA.fileFolderPath + "cover.png");
				}
				else if (attachedFileType == 1)
				{
					FileOperation.delFile(QnA.fileFolderPath + "upload.mp4");
					FileOperation.delFile(QnA.fileFolderPath + "cover.png");
				}
				else if (attachedFileType == 2)
				{
					FileOperation.delFile(QnA.fileFolderPath + "upload.png");
					FileOperation.delFile(QnA.fileFolderPath + "upload.jpg");
				}
				else if (attachedFileType == 3) {
					// For a document, every other file in the folder is deleted, e.g. with
					// attachedOtherFileName "a.pdf" a leftover upload.jpg is removed and only
					// a.pdf stays; upload.xml is rewritten below.
					File[] fileList = new File(QnA.fileFolderPath).listFiles();
					for (int i = 0; i < fileList.length; i++){

						// The name is the text after the last separator, the form compared against
						// attachedOtherFileName.
						String fileName = fileList[i].getAbsolutePath().substring(fileList[i].getAbsolutePath().lastIndexOf(File.separator) + 1);

						if (!fileName.equals(attachedOtherFileName))
							FileOperation.delFile(fileList[i].getAbsolutePath());
					}
				}
				//attachedType = 0: don't have any pictures
				//attachedType = 1: has pictures
				//attachedType = 2: has video
				//attachedType = 3: has document file
				//generate upload.xml
				//delete upload.xml first
				FileOperation.delFile(QnA.fileFolderPath + "upload.xml");
				
				// The XML is built in memory and written to this file only once the whole document
				// is complete.
				String xmlPath = QnA.fileFolderPath+"upload.xml";
				XmlSerializer serializer = Xml.newSerializer();
				StringWriter writer = new StringWriter();
				Writer fileWriter = null;
				try
				{
					serializer.setOutput(writer);
					serializer.startDocument("UTF-8", true);
										
					serializer.startTag("", "MessageInfo");
					
					{
						serializer.startTag("", "Asker");
						serializer.attribute("", "ID", GlobalSetting.Account);
						serializer.attribute("", "UserName", userName);
						serializer.attribute("", "BlessID", blessID);
						// Language falls back to "CHT" and DeviceID to an empty string when
						// nothing is stored.
						serializer.attribute("", "Language", Utility.getString("Languages", "CHT"));
						serializer.attribute("", "DeviceID", context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE).getString("DeviceID", ""));
						
						serializer.endTag("", "Asker");
					}

					{
						serializer.startTag("", "Message");
						serializer.attribute("", "Content", message);
						serializer.endTag("", "Message");
					}
					
					// Pictures, Videos, Files, Audios and Covers are always written; only the
					// element matching attachedFileType gets a child, and a video also gets a
					// Cover entry.
					serializer.startTag("", "Pictures");
					if (attachedFileType == 1)
					{
						serializer.startTag("", "Picture");
						serializer.attribute("", "FileName", "upload." + attachedPictureExtension);
						serializer.endTag("", "Picture");
					}
					serializer.endTag("", "Pictures");
					
					serializer.startTag("", "Videos");
					if (attachedFileType == 2)
					{
						serializer.startTag("", "Video");
						serializer.attribute("", "FileName", "upload.mp4");
						serializer.endTag("", "Video");
					}
					serializer.endTag("", "Videos");
					
					serializer.startTag("", "Files");
					if (attachedFileType == 3)
					{
						serializer.startTag("", "File");
						serializer.attribute("", "FileName", attachedOtherFileName);
						serializer.endTag("", "File");
					}
					serializer.endTag("", "Files");
					
					serializer.startTag("", "Audios");
					serializer.endTag("", "Audios");
					
					serializer.startTag("", "Covers");
					if (attachedFileType == 2)
					{
						serializer.startTag("", "Cover");
						serializer.attribute("", "FileName", "cover.jpg");
						serializer.endTag("", "Cover");
					}
					serializer.endTag("", "Covers");

					serializer.endTag("", "MessageInfo");
					
					serializer.endDocument();
					
					fileWriter = new FileWriter(xmlPath);
					fileWriter.write(writer.toString());
					fileWriter.close();
    					
				}
				catch (IOException e)
				{
					// A failed write is only logged; zipping and the upload still go ahead.
					DebugMessage.errorLog(TAG, "sendButtonClick", "IOException: " + e.toString());
				}
				//zip whole folder 
				FileOperation.delFile(upperFolderpath + "upload.zip");
				// The zip is placed in the parent folder, outside the folder being compressed,
				// after any previous upload.zip is removed.
				new ZipCompressorByAnt(upperFolderpath + "upload.zip").compress(QnA.fileFolderPath);
				// Both messages are handled in order on the UI thread, so the spinner is dismissed
				// before dataHandler starts the upload.
				progressHandler.sendEmptyMessage(2);
				dataHandler.sendEmptyMessage(0);
			}			
		}).start();
	}

	/**
	 * 	Description: send data to network
	 */
	private Handler dataHandler = new Handler(new Handler.Callback() {	
	@Override
		public boolean handleMessage(Message msg) {
     		UpLoader uploader = new UpLoader(context);
     		// An empty blessID sends the zip to FileUpload.ashx, otherwise to ReplyUpload.ashx.
     		if (blessID.equals(""))
     			uploader.addUploadData(Config.HOST_URL + "Api/FileUpload.ashx", upperFolderpath + "upload.zip","");
     		else
     			uploader.addUploadData(Config.HOST_URL + "Api/ReplyUpload.ashx", upperFolderpath + "upload.zip","");
     		// When UpLoader signals completion through this handler, the QnA data is reloaded.
     		uploader.finishHandler = uploadFinishedHandler;
     		uploader.successWithMessage = false;
     		uploader.uploadFile(Utility.getString("dataUploadPleaseWaitMSg","上傳數據中，請稍候！"), Utility.getString("progress","進度"), false, false, true);
     		return true;
		}			
	});
	
	/**
	 * 	Description: reload the network data after the upload has finished
	 */
	private Handler uploadFinishedHandler = new Handler(new Handler.Callback() {	
		@Override
		public boolean handleMessage(Message msg) {
			((QnA)context).startGetNetworkData(blessID);
			// context must be the QnA activity; the reload is requested for the same blessID that
			// was uploaded.
			return true;
		}			
	});
	
	private Handler progressHandler = new Handler(new Handler.Callback() {	
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what)
			{
				case 1:
				{
					// Message 1 creates a spinner that cannot be cancelled; message 2 dismisses it
					// and relies on message 1 having run first.
					progressDialog = new ProgressDialog(context);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage(Utility.getString("dataUploadPleaseWaitMSg","上傳數據中，請稍候！"));
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
				break;
				case 2:
				{
					progressDialog.dismiss();
				}
				break;
			}
			return true;
		}			
	});

}
