/*
 * Sets the reader's text-size default, bounds and step and a preload count, using smaller values
 * on tablets, and seeds EPubGlobalValue.textSizeScale; every field stays 0 until initial runs.
 */
package jalsanor.hamastars.ebook.EPubReader;

import android.content.Context;

import jalsanor.hamastars.ebook.Loader.Config;

public class EPubSetting {

	public static int DEFAULT_TEXT_SIZE_SCALE;
	public static int MAX_TEXT_SIZE_SCALE;
	public static int MIN_TEXT_SIZE_SCALE;
	public static int TEXT_SIZE_SCALE_DIFF;
	public static int PRELOAD_WEBVIEW_NUM;

	public static void initial
	(Context context) {
		DEFAULT_TEXT_SIZE_SCALE = Config.isTablet(context) ? 200 : 320;
		MAX_TEXT_SIZE_SCALE = Config.isTablet(context) ? 340 : 550;
		MIN_TEXT_SIZE_SCALE = Config.isTablet(context) ? 100 : 160;
		TEXT_SIZE_SCALE_DIFF = 30;
		PRELOAD_WEBVIEW_NUM = 5;
		EPubGlobalValue.textSizeScale = DEFAULT_TEXT_SIZE_SCALE;
	}
}
