/*
 * Uploads files by HTTP POST on a background thread while a ProgressDialog on the caller's thread
 * shows progress and the result. Callers queue entries with addUploadData and start either
 * uploadFile form, which sends each entry to its own URL, or call uploadNoteFile to send one note
 * XML file to uploadURL. Each worker thread calls doUpload per file and reaches the UI only
 * through the Handler built by initialHandler. The fields uploadURL, filename, ServiceResponse and
 * isTerminating are shared by the caller, the worker and that Handler, and the flags isNote,
 * isEyNote and isLargeFile choose the request format.
 */
package jalsanor.hamastars.ebook.Web;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * <p>Description: 檔案上傳</p>
 */
public class UpLoader {
	String DEV = "UpLoader";
	/**
	 * Target for the next doUpload; both uploadFile forms overwrite it with each list entry's URL,
	 * so setUpLoadURL only matters for uploadNoteFile.
	 */
	public String uploadURL = Config.noteUploadURL;
	Context activity;
	Handler handler;
	ProgressDialog pd;
	/**
	 * Name sent in the Content-Disposition header; set by the worker thread just before each
	 * doUpload call.
	 */
	String filename;
	Thread uploadFileThread;

	/**
	 * Combined result read by the Handler on message 1; it keeps its previous value if the list is
	 * empty.
	 */
	boolean ServiceResponse;

	public Handler finishHandler;
	public Handler progressHandler;

	boolean isNote = false;
	boolean isEyNote = false;
	boolean isLargeFile = false;

	/** 上傳成功與否 是否需要有對話框提示*/
	public boolean successWithMessage = true;

	/**
	 * Appended to the declared boundary only for EyNote and large-file requests.
	 */
	private final String boundarySuffix = "7dd19a1a5a0d2c";
	private final String end = "\r\n";    
	private final String twoHyphens = "--";  
	
	private String uploadName;
	private String userEnterName;
	private String Identifier;
	private boolean deleteFileAfterUpload = false;
	
	public UpLoader(Context activity) {
		this.activity = activity;
	}
	
	/**
	 * 設定是否上傳後刪除檔案
	 * @param needDelete
	 */
	public void setNeedDeleteFile(boolean needDelete){
		deleteFileAfterUpload = needDelete;
	}
	
	/**
	 * Entries are uploaded in insertion order, and the list is not cleared here, so a later upload
	 * call sends them again.
	 */
	public void addUploadData(String uploadURL, String filePath, String type){
		list.add(new UpLoaderInfo(uploadURL, filePath, type));
	}
	public void setUpLoadURL(String uploadURL){
		this.uploadURL = uploadURL;
	}
	/**
	 * Returns the same value set through setIdentifier.
	 */
	public String getProjectID(){
		return Identifier;
	}
	public void setIdentifier(String Identifier){
		this.Identifier = Identifier;
	}
	/**
	 * 上傳檔案
	 */
	public void uploadFile(){
		 // The Handler is created here on the calling thread, so this must be called on a thread
		 // with a Looper, and all dialog work then runs there.
		 initialHandler();
		 // isEyNote and isLargeFile are not reset, so they keep whatever an earlier five-argument
		 // call set.
		 isNote = false;
		 pd = new ProgressDialog(activity);
		 pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		 pd.setTitle("發佈至雲端平台");
		 pd.setMessage("上傳中...");
		 pd.setCancelable(false);
		 pd.setMax(100);
		 
		 
		 new Thread(){
		 @Override
		 public void run() {
			 String functionName = "uploadFile().Thread";
			// Message 0 shows the dialog on the Handler's thread before any file is sent.
			handler.sendEmptyMessage(0);
			for(int i = 0; i < list.size(); i++){
				String filePath = list.get(i).filePath;
				uploadURL = list.get(i).uploadURL;
				
				Message msg = new Message();
				msg.what = 4;
				// The dialog text becomes "Uploading <type>..." for each entry.
				msg.obj = list.get(i).type;
				handler.sendMessage(msg);
				
				// Keeps the text after the last "/"; a path with no "/" gives lastIndexOf -1, so
				// the whole path is used.
				filename = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
				// doUpload is evaluated before the earlier result, so each later file is still
				// sent after an earlier one fails.
				ServiceResponse = doUpload(filePath) && (i == 0 || ServiceResponse);
				// Deletion happens whatever the upload result was.
				if(deleteFileAfterUpload){
					boolean deleteResult = new File(filePath).delete();
					DebugMessage.informationLog(DEV, functionName, "deleteFileAfterUpload = " + deleteResult);
				}
				DebugMessage.informationLog(DEV, functionName, "ServiceResponse=" + ServiceResponse);
			}
			// Message 1 closes the dialog and shows the result once the whole list has been tried.
			handler.sendEmptyMessage(1);
		 }}.start();
		 }

	/**
	 * Set by the cancel button; the loops here and the chunk loops in doUpload check it between
	 * files and between chunks.
	 */
	boolean isTerminating = false;
	/**上載檔案
	 * @param Title 對話框標題
	 * @param Message 只會顯示在「標題」底下 若測試中可設""
	 * @param canShowCancel 是否提供取消功能
	 * @param isEyNote EyNote上傳
	 * @param isLargeFile 大檔案上傳
	 */
	public void uploadFile(String Title, final String Message, boolean canShowCancel, boolean isEyNote, boolean isLargeFile){
		 initialHandler();
		 isNote = false;
		 this.isEyNote = isEyNote;
		 this.isLargeFile = isLargeFile;
		 pd = new ProgressDialog(activity);
		 pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		 pd.setTitle(Title);
		 pd.setMessage(Message);
		 pd.setCancelable(false);
		 pd.setMax(100);
		 if (canShowCancel) {
			 pd.setButton( Config.StringsDic.containsKey("cancelMsg") ? Config.StringsDic.get("cancelMsg") : "取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The flag is what the loops test; after a cancel, doUpload still reads the
					// response but then returns false.
					isTerminating = true;
					uploadFileThread.interrupt();
				}
			});
		 }
		 // Reset before the thread starts so a cancel from an earlier run does not stop this one.
		 isTerminating = false;
		 uploadFileThread = new Thread(){
		 @Override
		 public void run() {
			 String functionName = "uploadFile(X).uploadFileThread";
			handler.sendEmptyMessage(0);
			for(int i = 0; i < list.size(); i++){
				// Checked before each file, so a cancel stops the list and marks the whole run
				// failed.
				if (isTerminating) {ServiceResponse = false; break;}
				String filePath = list.get(i).filePath;
				uploadURL = list.get(i).uploadURL;
				// With an empty or null Message the dialog keeps the text set above instead of the
				// "Uploading ..." line.
				if(Message != null && !Message.equals("")){
					Message msg = new Message();
					msg.what = 4;
					msg.obj = Message;
					handler.sendMessage(msg);
				}
				filename = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
				ServiceResponse = doUpload(filePath) && (i == 0 || ServiceResponse);
				DebugMessage.informationLog(DEV, functionName, "ServiceResponse=" + ServiceResponse);
			}
			handler.sendEmptyMessage(1);
		 }};
		 uploadFileThread.start();
		 }
	
	 public void uploadNoteFile(GlobalSetting.NoteSource source){
			initialHandler();
			// isNote makes doUpload wrap the file in a multipart header and closing line and send
			// Content-Length.
			isNote = true;
			pd = new ProgressDialog(activity);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage(Config.StringsDic.get("dataUploadPleaseWaitMSg"));
		 	pd.setCancelable(false);
			pd.setMax(100);

			new Thread(){
			@Override
			public void run() {
				String functionName = "uploadNoteFile.Thread";
				handler.sendEmptyMessage(0);
				
				String path;
				if(Config.isSaveAlwaysOverwriteUserCreateXML){
					path = Config.getTargetDirectoryPath() + "/userCreateObjectDictionaryUPLOAD.xml";
				} else {
					path = Config.getTargetDirectoryPath() + "/userCreateObjectDictionary.xml";
				}
				
				// Called on the worker thread before the path chosen above is read.
				Main.controller.writeUploadXML();
				
				Calendar now = Calendar.getInstance();
				SimpleDateFormat nowdate = new SimpleDateFormat("yyyyMMddHHmmss");
				String currentTime = nowdate.format(now.getTime());
				
				// Without an uploadName the name follows
				// "android_<Identifier>_<userEnterName>_<yyyyMMddHHmmss>.xml"; a null Identifier
				// or userEnterName appears as the text "null".
				if (uploadName != null && !uploadName.equals("")) {
					filename = uploadName;
				} else {
					filename = "android_" + Identifier + "_" + userEnterName + "_" + currentTime + ".xml";
				}
				DebugMessage.informationLog(DEV, functionName, "filename=" + filename);
				ServiceResponse = doUpload(path);
				DebugMessage.informationLog(DEV, functionName, "webServiceResult=" + ServiceResponse);
				handler.sendEmptyMessage(1);
			}}.start();
		 }
		 
	/**
	 * Sends one file and returns true only for HTTP 200 with a body containing "success" or
	 * "Finish". Failures to open the file, network errors and cancels return false. It reads the
	 * fields filename, uploadURL and the mode flags, so callers set them first.
	 */
	private boolean doUpload(String FilePath) {
		String functionName = "doUpload";
		DebugMessage.informationLog(DEV, functionName, "FilePath=" + FilePath);
		DebugMessage.informationLog(DEV, functionName, "uploadURL=" + uploadURL);
		String boundary = "THIS_IS_BOUNDARY";
		if (isEyNote) {
			boundary = "---------------------------";
		}
		int maxBufferSize = 1024;
		@SuppressWarnings("resource") 
		File file = new File(FilePath);
		FileInputStream fileInputStream = null;
		try {
			DebugMessage.informationLog(DEV, functionName, "isNote=" + isNote);
			try {
				// A missing or unreadable file returns false before any connection is opened.
				fileInputStream = new FileInputStream(file);
			} catch (Exception e) {
				DebugMessage.errorLog(DEV, functionName, "Exception = " + e.toString());
				return false;
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(uploadURL).openConnection();
			
			DebugMessage.informationLog(DEV, functionName, "filename=" + filename);
			
			StringBuilder sb = new StringBuilder();
			sb.append( (twoHyphens + boundary + end));
			sb.append("Content-Disposition: form-data; filename=\""+ filename + "\"" + end);
			sb.append("Content-Type:multipart/form-data" + end + end);
			// data and end_data are written only for notes on the plain path; EyNote writes its
			// own header lines below.
			byte[] data = sb.toString().getBytes();
			byte[] end_data = (end + twoHyphens + boundary + twoHyphens + end).getBytes();

			connection.setDoOutput(true);
			
			// EyNote uses chunked streaming with the default chunk size, and large files use
			// 1024-byte chunks, so the body is not held in memory to compute a length.
			if (isEyNote) {
				connection.setUseCaches(false); // 不使用Cache
				connection.setChunkedStreamingMode(0);
				connection.setRequestMethod("POST"); 
				connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Charset", "UTF-8");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary + boundarySuffix); // 自訂boundary
			} else if (isLargeFile) {
				connection.setUseCaches(false); // 不使用Cache
				connection.setDoInput(true);
				connection.setChunkedStreamingMode(1024);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Charset", "UTF-8");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary + boundarySuffix); // 自訂boundary
			} else {
				connection.setUseCaches(true);
			}
			if (isNote) {
				connection.setRequestProperty("Content-Type","multipart/form-data; boundary=" + boundary);
				// Content-Length is the header bytes plus the file size plus the closing line,
				// which matches the three writes on the plain path.
				connection.setRequestProperty("Content-Length",String.valueOf(data.length + file.length() + end_data.length));
			}
			// On the plain path, reads are at most 1024 bytes and each later chunk is sized from
			// available(); EyNote instead reads up to 512 KiB at a time.
			int bytesAvailable = fileInputStream.available();
			int bufferSize = Math.min(bytesAvailable, maxBufferSize);
			if (isEyNote) {
				bufferSize = 512 * 1024;
			}
			byte[] buffer = new byte[bufferSize];	
			
			long downloadSize = 0L;
			long apkSize = file.length();
			int cur = 0; // 計算進度用
			int pre = -1;
			
			if (isEyNote) {
				BufferedInputStream bis = new BufferedInputStream(fileInputStream);
				DataOutputStream ds = new DataOutputStream(connection.getOutputStream());
				// The header declares boundary + boundarySuffix. Since boundary is all hyphens, boundary +
				// "--" + boundarySuffix reads as "--" followed by that declared boundary, which is the
				// delimiter form multipart needs. The closing line written after the loop adds the
				// trailing "--" the same way.
				ds.writeBytes(boundary + twoHyphens + boundarySuffix + end);
				ds.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\""+ filename + "\"" + end);
				ds.writeBytes(end);
				int readSize;
				while ((readSize = bis.read(buffer)) != -1) {
					ds.write(buffer, 0, readSize);
					downloadSize += readSize;
					// Percent of bytes read so far; a message is sent only when the whole percent
					// rises, so each value is posted once.
					cur = (int) (downloadSize * 100 / apkSize);
					if (cur > pre) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = String.valueOf(cur);
						handler.sendMessage(msg);
						pre = cur;
					}
					if (isTerminating) {break;}
				}
				bis.close();
				ds.writeBytes(end);
				ds.write((boundary + twoHyphens + boundarySuffix + twoHyphens + end).getBytes());
				ds.flush();
			} else {

				OutputStream outputStream =new BufferedOutputStream(connection.getOutputStream()); 
				if(isNote)
					outputStream.write(data);
				
				int bytesRead = 0;
				// The first chunk is read before the loop; each pass writes the current chunk and
				// then reads the next.
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				
				DebugMessage.informationLog(DEV, functionName, "上傳檔案大小" + apkSize);
				
				int tt = 0;
				int pp = 0;
				
				while (bytesRead > 0) {							
					outputStream.write(buffer, 0, bufferSize);
					tt += bufferSize;
					pp += buffer.length;
					
					// At end of file available() gives 0, the new buffer has length 0, and read of
					// 0 bytes returns 0, which ends the loop.
					bytesAvailable = fileInputStream.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					
					buffer = new byte[bufferSize];	
					bytesRead = fileInputStream.read(buffer, 0, bufferSize);
					
					// Adds the size of the chunk just read, not the one written. For a 2500-byte
					// file the chunks are 1024, 1024 and 452, so messages carry 40 and then 59,
					// and the final 100 below fills the bar.
					downloadSize += bufferSize;
					cur = (int) (downloadSize * 100 / apkSize);
					if (cur > pre) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = String.valueOf(cur);
						handler.sendMessage(msg);
						pre = cur;
					}
					if (isTerminating) {break;}
				}
				
				DebugMessage.informationLog(DEV, functionName, "寫出檔案大小 bufferSize=" + tt + "  buffer.length=" + pp);
				if(isNote)
					outputStream.write(end_data);
				try {
					outputStream.flush();;
					outputStream.close();
				} catch (Exception e) {
					DebugMessage.errorLog(DEV, functionName, "Exception = " + e.toString());
				}
			}
			String response = "";
			int status = connection.getResponseCode();
			DebugMessage.informationLog(DEV, functionName, "status = " + Integer.toString(status));
			
			// HttpURLConnection throws IOException here for error statuses, which ends in the
			// IOException catch and returns false.
			DataInputStream inStream = new DataInputStream(connection.getInputStream());
			if(inStream!=null){
				response = convertStreamToString(inStream);
				DebugMessage.informationLog(DEV, functionName, "response=" + response + "");
			}else{
				DebugMessage.errorLog(DEV, functionName, "inStream is null");
			}

			int serverResponseCode = connection.getResponseCode();
			connection.disconnect();

			// Progress is set to 100 once the response is read, whatever the result.
			Message msg = new Message();
			msg.what = 2;
			msg.obj = "100";
			handler.sendMessage(msg);

			if (isTerminating) {
				return false;
			}
			
			if(serverResponseCode == 200 && (response.contains("success")|| response.contains("Finish"))){
				DebugMessage.informationLog(DEV, functionName, "(true)ServerCode= " + serverResponseCode);
				return true;
			} 
			DebugMessage.informationLog(DEV, functionName, "(false)ServerCode= " + serverResponseCode);
			return false;
		} catch (FileNotFoundException ex) {
			// Only logs when the file exists; a missing file returns false silently.
			if (file != null && file.exists()) {
				DebugMessage.errorLog(DEV, functionName, "FileNotFoundException " + ex.toString());
			}
			return false;
		} catch (MalformedURLException e) {
			DebugMessage.errorLog(DEV, functionName, "MalformedURLException " + e.toString()); 
		} catch (IOException e) {
			DebugMessage.errorLog(DEV, functionName, "IOException " + e.toString());
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException ignored) {
				}
			}
		}
		return false;
	}
	private void uploadSuccessMsg() {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        TextView msg = new TextView(activity);
        msg.setText(Config.StringsDic.get("uploadSuccess"));
        msg.setGravity(Gravity.CENTER);
        alert.setCustomTitle(msg);
		alert.setPositiveButton(Config.StringsDic.get("okMsg"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Message 18 carries the whole upload list to the listener, and only after the
				// user presses OK.
				if(finishHandler != null){
					Message msg = new Message();
					msg.what = 18;//app狀態改變
					msg.obj = list;											//回應上傳的網址
					finishHandler.sendMessage(msg);
				}
				
			}
		});
		alert.show();
	}

	private void uploadFailedMsg() {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        TextView msg = new TextView(activity);
        msg.setText(Config.StringsDic.get("uploadFailed"));
        msg.setGravity(Gravity.CENTER);
        alert.setCustomTitle(msg);
		alert.setPositiveButton(Config.StringsDic.get("okMsg"), null);
		alert.show();
	}

	public void setUploadName(String name) {
		uploadName = name;
	}

	public void setUserEnterName(String name) {
		userEnterName = name;
	}

	public String getUserEnterName() {
		return userEnterName;
	}
	
	/**
	 * Reads the body line by line and appends "\n" to each line, so a non-empty result ends with a
	 * newline; the stream is closed whether or not reading fails.
	 */
	private static String convertStreamToString(InputStream is) {
	     BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	     StringBuilder sb = new StringBuilder();
	     String line;
	     try {
	            while ((line = reader.readLine()) != null) {
	               sb.append(line + "\n");
	            }
	     } catch (IOException e) {
	            	e.printStackTrace();
	     } finally {
	            try {
	                is.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	     }
	     return sb.toString();
	}
	// 多檔案上傳清單，每筆各有上傳網址
	public ArrayList<UpLoaderInfo> list = new ArrayList<UpLoaderInfo>();

	private void initialHandler(){
		// Message codes: 0 shows the dialog, 1 closes it and reports the result, 2 sets progress
		// from a percent string, 3 only closes it, and 4 sets the "Uploading ..." text.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Messages are handled only while the Handler's own thread is not interrupted;
				// super.handleMessage runs either way.
				if(!Thread.currentThread().isInterrupted()) {
				switch(msg.what){
				 case 0:
					 pd.show();
					 break;
				 case 1:
					 try {
					 	pd.dismiss();
						// ServiceResponse is true only when every file of the list was uploaded,
						// so one failed file shows the failure dialog.
						if (ServiceResponse) {
							// When successWithMessage is false, the finish listener gets an empty
							// message 0 at once and no dialog is shown.
							if (successWithMessage) {
								uploadSuccessMsg();
								GlobalSetting.isLogIn = true;
							} else if (finishHandler != null) {
								finishHandler.sendEmptyMessage(0);
							}
						} else {
				 			uploadFailedMsg();
				 		}
					 } catch (Exception e) {}
					 break;
				 case 2:
					 String cur = msg.obj.toString();
					 try {
					 	// A percent string that fails to parse is ignored and leaves the bar
					 	// unchanged.
					 	pd.setProgress(Integer.parseInt(cur));
					 } catch (NumberFormatException e) {
					 }
					 break;
				 case 3:
				 	try {
				 		pd.dismiss();
				 	} catch (Exception e) {}
				 	break;
				 case 4:
					 pd.setMessage("Uploading " + msg.obj.toString() + "...");
					 break;
				 }
				}
				super.handleMessage(msg);
			}
		};
	}
}
