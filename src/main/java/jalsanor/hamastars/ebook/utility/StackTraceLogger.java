/*
 * Writes an exception's stack trace to a new timestamped text file in a Log directory under the
 * configured storage root. write gets a stream from getLogFileStream, which creates the directory
 * and file as needed, then prints the trace into it and closes it. Errors at either step are
 * printed and logged rather than rethrown, so a call to write does not throw.
 */
package jalsanor.hamastars.ebook.utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jalsanor.hamastars.ebook.Loader.Config;

public class StackTraceLogger {
    private static final String DEV = StackTraceLogger.class.getSimpleName();

    /**
     * If getLogFileStream returned null, the PrintStream constructor throws NullPointerException.
     * The generic catch below logs it, and no trace is written.
     */
    public static void write(Exception e) {
        final String functionName = "write";
        try {
            FileOutputStream logStream = getLogFileStream();

            PrintStream printStream = new PrintStream(logStream);
            e.printStackTrace(printStream);

            logStream.close();
            printStream.close();
        } catch (IOException err) {
            err.printStackTrace();
            DebugMessage.errorLog(DEV, functionName, "IOException = " + err.toString());
        } catch (Exception err) {
            err.printStackTrace();
            DebugMessage.errorLog(DEV, functionName, "Exception = " + err.toString());
        }
    }

    private static FileOutputStream getLogFileStream() {
        /*
         * Create directory
         */
        /*
         * read-only storage will cause FileNotFoundException: open failed: EROFS (Read-only file system)
         */
        final String functionName = "getLogFileStream";
        // The path is Config.SDCardRoot, then Config.ModifyRootDirectoryPath, then Log, joined by
        // the platform separator.
        final String LOG_PATH = Config.SDCardRoot + File.separator +
                Config.ModifyRootDirectoryPath + File.separator +
                "Log";
        FileOutputStream logFileOutputStream = null;
        try {
            File logDirectory = new File(LOG_PATH);
            if (!logDirectory.exists()) {
                DebugMessage.informationLog(DEV, functionName, "logDirectory.Path = " + logDirectory.getAbsolutePath());
                logDirectory.mkdirs();
            }

            /*
             * Create logfile
             */
            SimpleDateFormat SDFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.getDefault());
            // The millisecond timestamp gives each call its own file name. Two calls within the
            // same millisecond share a name, and the second stream overwrites the first file's
            // contents.
            String logFileName = SDFormat.format(new Date()) + "-trace.txt";
            File logFile = new File(LOG_PATH + File.separator + logFileName);
            if (!logFile.exists()) {
                DebugMessage.informationLog(DEV, functionName, "logFile.Path = " + logFile.getAbsolutePath());
                logFile.createNewFile();
            }

            /*
             * Create output stream
             */
            logFileOutputStream = new FileOutputStream(logFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            DebugMessage.errorLog(DEV, functionName, "FileNotFoundException = " + e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            DebugMessage.errorLog(DEV, functionName, "IOException = " + e.toString());
        }

        // Null is returned after logging when the directory or file cannot be created or opened.
        return logFileOutputStream;
    }
}
