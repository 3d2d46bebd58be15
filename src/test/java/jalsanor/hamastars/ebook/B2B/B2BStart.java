package jalsanor.hamastars.ebook.B2B;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;

import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * The B2B app as the program starts it, for tests of the screens behind the main page: LaunchActivity, then
 * the MainActivity it starts, which logs in with the default account (alice) of assets/config.xml.
 */
public final class B2BStart {
	private B2BStart() {
	}

	/**
	 * On Android, URLConnection.getContent() hands back the response stream, which the app casts to
	 * InputStream (covers, backgrounds); the desktop JVM would decode an image/png reply into an AWT image
	 * source instead. This gives the test JVM Android's behaviour (set once per JVM).
	 */
	public static void androidUrlContent() {
		try {
			URLConnection.setContentHandlerFactory(mime -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
		} catch (Error alreadySet) {
			// set by an earlier test class in this JVM
		}
	}

	/** LaunchActivity, then MainActivity once it is logged in and shows the categories. */
	public static MainActivity mainScreen() throws Exception {
		androidUrlContent();
		Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(launch).getNextStartedActivity()) != null, 20000);
		assertNotNull("LaunchActivity started nothing", next[0]);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		assertTrue("the main page shows no categories", waitFor(() -> GlobalSetting.isLogIn && !categoryButtons(main).isEmpty(), 30000));
		return main;
	}

	/**
	 * Hands an intent for MainActivity to the running main page as Android does for its declared launch mode
	 * (Robolectric keeps no task): a single-task or single-instance activity gets it through onNewIntent, otherwise
	 * a new main page starts. Returns the main page shown once it shows its categories.
	 */
	public static MainActivity deliver(MainActivity main, Intent intent) throws Exception {
		int mode = main.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
		MainActivity shown = main;
		if (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE)
			main.onNewIntent(intent);
		else
			shown = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		MainActivity page = shown;
		waitFor(() -> !categoryButtons(page).isEmpty(), 30000);
		return shown;
	}

	/** The category buttons of the main page (their tag is the index of their category). */
	public static List<View> categoryButtons(Activity main) {
		return views(main.getWindow().getDecorView(), v -> v.getTag() instanceof Integer && v.hasOnClickListeners());
	}

	/** Runs the main looper (which background threads post to) until the condition holds or the time is up. */
	public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(30);
		}
	}

	/** The views under root (root included) that match, in drawing order. */
	public static List<View> views(View root, Predicate<View> match) {
		List<View> found = new ArrayList<>();
		if (match.test(root))
			found.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), match));
		return found;
	}
}
