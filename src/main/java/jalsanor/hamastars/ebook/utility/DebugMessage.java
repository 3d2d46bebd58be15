/*
 * Writes Android log messages tagged "dev.function": a dashed marker line at info level, errors at
 * error level and other information at debug level.
 */
package jalsanor.hamastars.ebook.utility;

import android.util.Log;

public class DebugMessage {
	public static void functionLog (String dev, String function) {
		Log.i(dev+"."+function, "--------------------");
	}
	
	public static void errorLog (String dev, String function, String message) {
		Log.e(dev+"."+function, message);
	}

	public static void informationLog (String dev, String function, String message) {
		Log.d(dev+"."+function, message);
	}
}
