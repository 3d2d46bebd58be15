/*
 * Appends timestamped lines to a daily text file in the Log folder under the configured root on
 * external storage, but only while Config.writeLogEnable is set.
 */
package jalsanor.hamastars.ebook.utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jalsanor.hamastars.ebook.Loader.Config;

public class FileLog {
	static final String DEV = "FileLog";
	/**
	 * Computed once when the class loads, so a process that runs past midnight keeps writing to
	 * the first day's file.
	 */
	public static String logFileName = new SimpleDateFormat("yyyy-MM-dd").format(new Date())+".txt";
	
	public static void appendLog(String text)
	{  
		String functionName = "appendLog";

		if (Config.writeLogEnable) {
			File logFile = new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath+"/Log/" + logFileName);
			// Creates the Log folder and the file on first use; a failure here is only logged, and
			// the write below is still attempted.
			if (!logFile.exists()) {
		        try {
		        	File parent = new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath+"/Log/");
		        	if (!parent.exists()) {
		        		parent.mkdirs();
		        	}
		        	logFile.createNewFile();
		        } catch (IOException e) {
		        	DebugMessage.errorLog(DEV, functionName ,"IOException = " + e.toString());
		        }
		    }
		    try {
		        // BufferedWriter for performance, true to set append to file flag
		        BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true)); 
		        try {
		            buf.append(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date())+" "+ text);
		            buf.newLine();
		        } finally {
		            buf.close();
		        }
		    } catch (IOException e) {
		    	DebugMessage.errorLog(DEV, functionName ,"IOException = " + e.toString());
		    }
		}
	}
}
