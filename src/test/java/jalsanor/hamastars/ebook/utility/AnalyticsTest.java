package jalsanor.hamastars.ebook.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import jalsanor.hamastars.ebook.Loader.Config;

/**
 * Analytics. Nothing in the program sets AnalyticsApplication.isGAEnabled or calls it (no config key
 * names it): with reporting on, a screen hit and the login event reach the tracker of the application (the
 * manifest's AnalyticsApplication); with it off, nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@After
	public void off() {
		AnalyticsApplication.isGAEnabled = false;
	}

	private static List<ShadowLog.LogItem> hits() {
		return ShadowLog.getLogsForTag("Tracker");
	}

	@Test
	public void sendsScreenAndLoginHitsOnlyWhenEnabled() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Config.setStrings(activity);
		AnalyticsApplication.activityRecord(activity, "Bookcase");
		assertTrue("sent while off", hits().isEmpty());

		AnalyticsApplication.isGAEnabled = true;
		AnalyticsApplication.activityRecord(activity, "Bookcase");
		AnalyticsApplication.login(activity, "alice");
		assertEquals(2, hits().size());
		String screen = hits().get(0).msg, login = hits().get(1).msg;
		assertTrue(screen, screen.contains("hitType=screenview") && screen.contains("screenName=Bookcase"));
		assertTrue(login, login.contains("hitType=event") && login.contains("label=alice")
				&& login.contains("action=" + Utility.getString("login", "登入")));
	}
}
