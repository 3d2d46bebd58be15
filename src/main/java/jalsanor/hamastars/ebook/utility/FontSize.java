/*
 * Precomputes pixel sizes for text sizes 5 through 24 from the display's scaledDensity and keeps
 * them in static fields, so any code can read them once an instance has been built. Constructing
 * FontSize with an Activity fills the fields, and showFont writes some of them to the debug log.
 */
package jalsanor.hamastars.ebook.utility;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class FontSize {
	private static final String DEV = "FontSize";

	/**
	 * Every field stays 0 until the constructor has run at least once; each new instance
	 * overwrites all of them for every reader.
	 */
	public static int Font24;
	public static int Font22;
	public static int Font20;
	public static int Font19;
	public static int Font18;
	public static int Font17;
	public static int Font16;
	public static int Font15;
	public static int Font14;
	public static int Font13;
	public static int Font12;
	public static int Font11;
	public static int Font10;
	public static int Font9;
	public static int Font8;
	public static int Font7;
	public static int Font6;
	public static int Font5;
	
	/**
	 * context must be an Activity, since the window manager is taken from it through a cast.
	 */
	public FontSize(Context context)
	{
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// The cast truncates toward zero: with scaledDensity 1.5, 5 gives 7.5 so Font5 becomes 7,
		// and 15 gives 22.5 so Font15 becomes 22. scaledDensity includes the user's font scale, so
		// the values follow that setting as well as the screen density.
		Font5 = (int)(5*dm.scaledDensity);
		Font6 = (int)(6*dm.scaledDensity);
		Font7 = (int)(7*dm.scaledDensity);
		Font8 = (int)(8*dm.scaledDensity);
		Font9 = (int)(9*dm.scaledDensity);
		Font10 = (int)(10*dm.scaledDensity);
		Font11 = (int)(11*dm.scaledDensity);
		Font12 = (int)(12*dm.scaledDensity);
		Font13 = (int)(13*dm.scaledDensity);
		Font14 = (int)(14*dm.scaledDensity);
		Font15 = (int)(15*dm.scaledDensity);
		Font16 = (int)(16*dm.scaledDensity);
		Font17 = (int)(17*dm.scaledDensity);
		Font18 = (int)(18*dm.scaledDensity);
		Font19 = (int)(19*dm.scaledDensity);
		Font20 = (int)(20*dm.scaledDensity);
		Font22 = (int)(22*dm.scaledDensity);
		Font24 = (int)(24*dm.scaledDensity);
	}
	/**
	 * Writes Font5 through Font20 at debug level under the tag FontSize.showFont; Font22 and
	 * Font24 are not written.
	 */
	public void showFont ()
	{
		String functionName = "showFont";
DebugMessage.informationLog(DEV, functionName, "FontSize = Font5"+Font5);
DebugMessage.informationLog(DEV, functionName, "FontSize = Font6"+Font6);		
DebugMessage.informationLog(DEV, functionName, "FontSize = Font7"+Font7);
DebugMessage.informationLog(DEV, functionName, "FontSize = Font8"+Font8);
DebugMessage.informationLog(DEV, functionName, "FontSize = Font9"+Font9);
DebugMessage.informationLog(DEV, functionName, "FontSize = Font10"+Font10);
DebugMessage.informationLog(DEV, functionName, "FontSize = Font11"+Font11);
DebugMessage.informationLog(DEV, functionName, "FontSize = Font12"+Font12);
DebugMessage.informationLog(DEV, functionName, "FontSize = Font13"+Font13);
DebugMessage.informationLog(DEV, functionName, "FontSize = Font14"+Font14);
DebugMessage.informationLog(DEV, functionName, "FontSize = Font15"+Font15);
DebugMessage.informationLog(DEV, functionName, "FontSize = Font16"+Font16);
DebugMessage.informationLog(DEV, functionName, "FontSize = Font17"+Font17);
DebugMessage.informationLog(DEV, functionName, "FontSize = Font18"+Font18);
DebugMessage.informationLog(DEV, functionName, "FontSize = Font19"+Font19);
DebugMessage.informationLog(DEV, functionName, "FontSize = Font20"+Font20);
	}

}
