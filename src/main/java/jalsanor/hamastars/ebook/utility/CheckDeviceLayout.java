/*
 * Measures the display and writes the results into static fields shared through Config,
 * GlobalSetting and FliperBookCase. The constructor, which needs an Activity, should run before
 * the static helpers, because these read Config.device_screenLayoutDpiType and otherwise use
 * whatever value it held before. The constructor records the screen size class, a text density
 * capped at 1.5 and the density dpi. It sets larger bookcase sizes at high densities, and scale
 * factors against a 1280×800 tablet or 480×800 phone base layout. The static helpers turn dpi and
 * physical size into ratios for sizing views and text.
 */
package jalsanor.hamastars.ebook.utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;

public class CheckDeviceLayout
{
	Context					context;
	final String	DEV		= "checkDeviceLayout";

	public static float scaledRatioByDpi()
	{
		// Ratio to the 160 dpi baseline, e.g. 320 dpi gives 2.0.
		return Config.device_screenLayoutDpiType / 160.0f;
	}

	public static float scaledRatioOfText(Context ctx, float text_size)
	{
		// One tenth of the text size times the screen diagonal in inches, e.g. size 20 on a 5-inch
		// screen gives 10.
		return (text_size / 10) * (float) getDeviceSize(ctx);
	}

	public static double getDeviceSize(Context ctx)
	{
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Pixels over dpi per axis gives inches, and the diagonal follows by Pythagoras, e.g.
		// 1080×1920 at 400 dpi: 2.7 and 4.8 inches, sqrt(7.29 + 23.04) ≈ 5.51.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		return Math.sqrt(x + y);
	}

	public static double getMotherBoardSize(Context ctx, int mSrcBitmapWidth, int mSrcBitmapHeight)
	{
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Same diagonal formula, but for a bitmap's pixel size at the screen's dpi, i.e. the
		// inches it would span when drawn one to one.
		double x = Math.pow(mSrcBitmapWidth / dm.xdpi, 2);
		double y = Math.pow(mSrcBitmapHeight / dm.ydpi, 2);
		return Math.sqrt(x + y);
	}

	public static float[] scaledRatioOfView(float grid_element_width, float grid_element_height, float screen_width, float screen_height)
	{
		// The element is scaled by dpi first, then each axis gets available space over element
		// size, capped at 1 so it never enlarges. Example at 240 dpi (1.5): 400×300 becomes
		// 600×450; on a 480×800 space width gives 0.8 and height 1, so the result is [0.8, 1.2].
		float scaledRatiofontDpi = scaledRatioByDpi();
		float element_width = grid_element_width * scaledRatiofontDpi;
		float element_height = grid_element_height * scaledRatiofontDpi;
		float field_width = 0.0f;
		float filed_height = 0.0f;

		if (element_width <= 0)
		{
			// 999 makes an axis with no size lose the min below, so the other axis decides.
			field_width = 999;
		}
		else if (screen_width < 0)
		{
			// A negative screen width means use the stored Config screen width.
			field_width = Math.min((float) Config.ScreenWidth / element_width, 1);
		}
		else
		{
			field_width = Math.min(screen_width / element_width, 1);
		}

		if (element_height <= 0)
		{
			filed_height = 999;
		}
		else if (screen_height < 0)
		{
			filed_height = Math.min((float) Config.ScreenHeight / element_height, 1);
		}
		else
		{
			filed_height = Math.min(screen_height / element_height, 1);
		}

		float minScaledRatio = Math.min(filed_height, field_width);
		// Second result is the fit ratio times the dpi ratio, for sizing text.
		float minScaledFontRatio = Math.min(filed_height, field_width) * scaledRatiofontDpi;

		float[] outter =
		{	minScaledRatio, minScaledFontRatio};

		return outter;
	}

	public static int getPenSizeByDeviceDpi()
	{
		// Below 120 dpi the default 4 is kept.
		int pen_size = 4; // default

		if (Config.device_screenLayoutDpiType >= 320)
			pen_size = 5;
		else if (Config.device_screenLayoutDpiType >= 240)
			pen_size = 5;
		else if (Config.device_screenLayoutDpiType >= 160)
			pen_size = 4;
		else if (Config.device_screenLayoutDpiType >= 120)
			pen_size = 3;

		return pen_size;
	}

	public CheckDeviceLayout(Context context)
	{
		String FUNC = "CheckDeviceLayout Constructor";
		this.context = context;
		Configuration conf = context.getResources().getConfiguration();
		// The mask keeps only the size bits of screenLayout; a value not matched below leaves
		// Config.device_screenLayoutSize unchanged.
		if ((conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
		{
			Config.device_screenLayoutSize = Configuration.SCREENLAYOUT_SIZE_NORMAL;
			DebugMessage.informationLog(DEV, FUNC, "SCREENLAYOUT_SIZE_NORMAL");
		}
		else if ((conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
		{
			Config.device_screenLayoutSize = Configuration.SCREENLAYOUT_SIZE_SMALL;
			DebugMessage.informationLog(DEV, FUNC, "SCREENLAYOUT_SIZE_SMALL");
		}
		else if ((conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
		{
			Config.device_screenLayoutSize = Configuration.SCREENLAYOUT_SIZE_XLARGE;
			DebugMessage.informationLog(DEV, FUNC, "SCREENLAYOUT_SIZE_XLARGE");
		}
		else if ((conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			Config.device_screenLayoutSize = Configuration.SCREENLAYOUT_SIZE_LARGE;
			DebugMessage.informationLog(DEV, FUNC, "SCREENLAYOUT_SIZE_LARGE");
		}
		else if ((conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_UNDEFINED)
		{
			Config.device_screenLayoutSize = Configuration.SCREENLAYOUT_SIZE_UNDEFINED;
			DebugMessage.informationLog(DEV, FUNC, "SCREENLAYOUT_SIZE_UNDEFINED");
		}
		else
		{
			DebugMessage.informationLog(DEV, FUNC, "OTHER");
		}

		DisplayMetrics display_metrics = context.getResources().getDisplayMetrics();
		Config.scaledTextValue = display_metrics.scaledDensity;
		
		// Capped at 1.5, so text sized by dividing by it (as CustomButton does) stops shrinking
		// past that density.
		if (Config.scaledTextValue > 1.5)
			Config.scaledTextValue = 1.5f;
		
		DebugMessage.informationLog(DEV, FUNC, "scaledDensity = Config.scaledTextValue = " + Config.scaledTextValue);

		// The context must be an Activity to reach its WindowManager here.
		DisplayMetrics dm = new DisplayMetrics();

		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		Config.device_screenLayoutDpi = dm.densityDpi; // density
		Config.device_screenLayoutDpiType = dm.densityDpi;

		DebugMessage.informationLog(DEV, FUNC, "config.screenLayout = " + conf.screenLayout);
		DebugMessage.informationLog(DEV, FUNC, "dm.densityDpi = " + dm.densityDpi);

		// Below XHIGH the FliperBookCase sizes keep their previous values.
		if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XXHIGH)
		{
			FliperBookCase.layerHeight = 440;
			FliperBookCase.buttonWidth = 110;
		}
		else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH)
		{
			FliperBookCase.layerHeight = 340;
			FliperBookCase.buttonWidth = 80;
		}
		

		// Global Settings
		GlobalSetting.displayLong = Math.max(dm.heightPixels, dm.widthPixels);
		// The long and short sides are taken regardless of orientation.
		GlobalSetting.displayWide = Math.min(dm.heightPixels, dm.widthPixels);

		if (Config.platForm == GlobalSetting.PlatForm.Tablet)
		{
			// Tablet example: 1920×1200 with a 48-pixel system bar gives 1920/1280 = 1.5 and (1200
			// - 48)/800 = 1.44.
			GlobalSetting.scaleWidth = (double)GlobalSetting.displayLong / 1280.0d;
			GlobalSetting.scaleHeight = (double)(GlobalSetting.displayWide - Config.systemBarHeight) / 800.0d;
			DebugMessage.informationLog(DEV, FUNC, "Tablet GlobalSetting.displayLong=" + GlobalSetting.displayLong + " GlobalSetting.displayWide=" + GlobalSetting.displayWide);
		}
		else
		{
			// Phone base is 480 wide and 800 tall, with the system bar taken off the short side,
			// e.g. 720×1280 with a 48 bar gives 1.4 and 1.6.
			GlobalSetting.scaleWidth = (double)(GlobalSetting.displayWide - Config.systemBarHeight) / 480.0d;
			GlobalSetting.scaleHeight = (double)GlobalSetting.displayLong / 800.0d;
			DebugMessage.informationLog(DEV, FUNC, "Phone GlobalSetting.displayLong=" + GlobalSetting.displayLong + " GlobalSetting.displayWide=" + GlobalSetting.displayWide);
		}
	}
}
