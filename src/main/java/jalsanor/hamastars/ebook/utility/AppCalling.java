package jalsanor.hamastars.ebook.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AppCalling
{
	private final static String	DEV	= AppCalling.class.getSimpleName();

	public static void startApp(Activity activity, String PkgId)
	{
		if (isAppClientInstalled(activity, PkgId))
		{
			// An installed package can still lack a launcher activity, and then this returns null,
			// so the store page is shown instead.
			Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(PkgId);
			if (launchIntent == null)
			{
				goToGooglePlay(activity, PkgId);
				return;
			}
			// NO_HISTORY keeps the launched activity off the history stack, so it finishes once
			// the user leaves it.
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			activity.startActivity(launchIntent);
		}
		else
		{
			goToGooglePlay(activity, PkgId);
		}
	}
	
	private static void goToGooglePlay(Context context, String PkgId)
	{
		Uri url = Uri.parse("market://details?id=" + PkgId);
		Intent intent = new Intent(Intent.ACTION_VIEW, url);
		// NEW_TASK lets this start from a Context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(intent);
	}

	private static boolean isAppClientInstalled(Context context, String PkgId)
	{
		String FUNC = "isAppClientInstalled";
		boolean installed = false;
		try
		{
			// Throws NameNotFoundException when the package is absent; that case is logged and the
			// method returns false.
			context.getPackageManager().getPackageInfo(PkgId, PackageManager.GET_ACTIVITIES);
			installed = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			DebugMessage.errorLog(DEV, FUNC, "PackageManager.NameNotFoundException = " + e.getMessage());
			e.printStackTrace();
		}

		return installed;
	}
}
