/*
 * Copies user-chosen files into InfoPath.importedFileRootPath under an encoded extension, from
 * either a plain path or a content Uri. getSelf hands out one lazily built instance, and its
 * constructor creates the target folder if needed. Each import posts what 1 to fileHandler to show
 * a spinner, copies the file on a new thread, then posts what 0 to dismiss the spinner and sends
 * what 1 to the caller's handler. fileHandler is made with the no-Looper Handler constructor, so
 * it runs on the looper of the thread that constructs the instance.
 */
package jalsanor.hamastars.ebook.B2B.ImportFile;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jalsanor.hamastars.ebook.B2B.Information.InfoPath;
import jalsanor.hamastars.ebook.B2B.LocalUtility;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.Utility;

public class ImportFile {

	private final String TAG = "ImportFile";
	
	private static ImportFile importFile = null;
	/**
	 * Shared by both import methods and touched only inside fileHandler's callback, so one dialog
	 * serves overlapping imports.
	 */
	private ProgressDialog progressDialog = null;
	
	public static ImportFile getSelf() {
		// Lazy creation with no locking; getSelf is meant to be called from one thread.
		if (importFile == null)
			importFile = new ImportFile();
		return importFile;
	}
	
	public ImportFile() {
		File fileRootFolder = new File(InfoPath.importedFileRootPath);
		if (!fileRootFolder.exists()) {
			fileRootFolder.mkdirs();
		}
	}
	
	/** Handler showing and hiding the progress dialog.
	 * 
	 */
	private Handler fileHandler = new Handler(new Handler.Callback(){
	
		@Override
		public boolean handleMessage(Message message) {
			// what 0 dismisses and releases the dialog. what 1 creates the dialog from the
			// Context in obj when none is open, then shows it.
			if (message.what == 0) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
			else if (message.what == 1){
				if (progressDialog == null) {
					// Created when no dialog is open, so the Context passed with this request is
					// used for the dialog until it is dismissed.
					progressDialog = new ProgressDialog((Context)message.obj); 
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage(Utility.getString("onProcessing", "處理中"));
					progressDialog.setCancelable(false);
				}
				progressDialog.show();
			}
			return true;
		}
	});
	
	/** Import local file to the imported file folder.
	 * @param encodedfilePath
	 */
	public void importLocalFile(final String encodedfilePath, final Context context, final Handler outterHandler) {
		
		DebugMessage.informationLog(TAG, "importLocalFile", "encodedfilePath = " + encodedfilePath);
		
		Message message = new Message();
		message.obj = context;
		message.what = 1;
		fileHandler.sendMessage(message);
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				// If decoding throws, the raw encoded path is used as is.
				String decodedfilePath = encodedfilePath;
				try {
					decodedfilePath = URLDecoder.decode(decodedfilePath, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					DebugMessage.errorLog(TAG, "importLocalFile", "UnsupportedEncodingException: " + e.toString());
				}
				
				int nameStart = decodedfilePath.lastIndexOf(File.separator) + 1;
				int nameEnd = decodedfilePath.lastIndexOf(".");
				// nameEnd < nameStart means the last dot lies in a folder name or is missing, e.g.
				// "/sd/v1.2/readme" keeps "readme"; "/sd/a%20b.pdf" decodes and yields "a b".
				String fileName = decodedfilePath.substring(nameStart,
						nameEnd < nameStart ? decodedfilePath.length() : nameEnd);
				String extension = LocalUtility.getEncodedExtension(ImportingBookOperation.getExtension(decodedfilePath));
				String savedFilePath = InfoPath.importedFileRootPath + File.separator + fileName + "." + extension;
				
				int copiedIndex = 1;
				// Appends a counter until the name is free: if "a b" is taken, tries "a b_1", then
				// "a b_2", and so on.
				while (new File(savedFilePath).exists()) {
					savedFilePath = InfoPath.importedFileRootPath + File.separator + fileName + "_" + copiedIndex + "." + extension;
					copiedIndex++;
				}
				
				FileOperation.copyFile(decodedfilePath, savedFilePath);
				
				// Sent after the copy returns, whatever its outcome, so the caller is notified in
				// every case.
				fileHandler.sendEmptyMessage(0);
				outterHandler.sendEmptyMessage(1);
			}
		}).start();
	}
	
	/** Import the file behind a content Uri to the imported file folder.
	 * @param fileUri
	 */
	public void importLocalContentFile(final Uri fileUri, final Context context, final Handler outterHandler) {
		
		DebugMessage.informationLog(TAG, "importLocalContentFile", "Uri path = " + fileUri.toString());
		
		Message message = new Message();
		message.obj = context;
		message.what = 1;
		fileHandler.sendMessage(message);
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				Cursor cursor = null;
				try {
					// A null projection returns all columns; only the display name column is read
					// below.
					cursor = context.getContentResolver().query(fileUri, null, null, null, null);

					if (cursor != null) {
						int nameIndex = cursor.getColumnIndex("_display_name");
						cursor.moveToFirst();
						// getName strips any path segments a provider puts in the display name.
						String fileName = new File(cursor.getString(nameIndex)).getName();
						String extension = LocalUtility.getEncodedExtension(ImportingBookOperation.getExtension(fileName));
						// A name without a dot is kept whole. Unlike importLocalFile, no counter
						// is appended, so the target path does not depend on existing files.
						String savedFilePath = InfoPath.importedFileRootPath + File.separator + (fileName.lastIndexOf(".") < 0 ? fileName : fileName.substring(0, fileName.lastIndexOf("."))) + "." + extension;
						
						// copyFile closes both streams; the input is closed here too when the output can't be opened.
						try (InputStream inputStream = context.getContentResolver().openInputStream(fileUri)) {
							FileOperation.copyFile(inputStream, new FileOutputStream(new File(savedFilePath)));
						} catch (FileNotFoundException e) {
							DebugMessage.errorLog(TAG, "importLocalContentFile", "FileNotFoundException: " + e.toString());
						} catch (IOException e) {
							DebugMessage.errorLog(TAG, "importLocalContentFile", "IOException: " + e.toString());
						}
					}
				}
				finally {
					if (cursor != null)
						cursor.close();
				}
				
				// Reached whether or not the query returned a cursor, so the spinner is always
				// dismissed and the caller always notified.
				fileHandler.sendEmptyMessage(0);
				outterHandler.sendEmptyMessage(1);
			}
		}).start();
	}
}
