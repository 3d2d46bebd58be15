package daltaria.gtgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import jalsanor.hamastars.ebook.B2B.MainActivity;

/** A push message as GCM delivers it: a broadcast to the app's GCM receiver, which hands it to GCMIntentService. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
	static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

	/** The device's home screen: a launcher that takes badge counts by broadcast. */
	static void installLauncher(Application app) {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.example.launcher";
		home.activityInfo.name = "com.example.launcher.Home";
		pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		ResolveInfo badges = new ResolveInfo();
		badges.activityInfo = new ActivityInfo();
		badges.activityInfo.packageName = "com.example.launcher";
		badges.activityInfo.name = "com.example.launcher.BadgeReceiver";
		pm.addResolveInfoForIntent(new Intent(BADGE), badges);
	}

	static List<Intent> badges(Application app) {
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> i.hasExtra("badge_count")).collect(Collectors.toList());
	}

	@Test
	public void aMessageBecomesANotificationThatOpensTheAppAndSetsTheBadge() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		installLauncher(app);
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("Title", "Q&A wall").putExtra("Message", "Bob Lin replied to your post").putExtra("Badge", "3");
		app.sendBroadcast(message);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull("the GCM receiver started nothing", started);
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1).get();

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// the service works on its own thread and stops itself when the message is handled
		long end = System.currentTimeMillis() + 5000;
		while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		Notification shown = shadowOf(notifications).getNotification(0);
		assertNotNull("no notification", shown);
		assertEquals("Q&A wall", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Bob Lin replied to your post", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		List<Intent> badge = badges(app);
		assertTrue("no badge count sent to the launcher", badge.size() > 0);
		assertEquals(3, badge.get(0).getIntExtra("badge_count", -1));
		assertEquals(app.getPackageName(), badge.get(0).getStringExtra("badge_count_package_name"));
	}
}
