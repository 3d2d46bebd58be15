package jalsanor.hamastars.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jalsanor.hamastars.ebook.B2B.LaunchActivity;
import jalsanor.hamastars.ebook.B2B.MainActivity;

/**
 * The program's start: B2B.LaunchActivity in Robolectric, with the stand-in servers of stubs/
 * running. Prints each activity it reaches and saves what the screen shows to target/screen.png.
 * Run alone with: mvn -q test -Dtest=ProgramStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {
	@BeforeClass
	public static void servers() throws Exception {
		TestServers.start();
	}

	@AfterClass
	public static void stopServers() {
		TestServers.stop();
	}

	/** Runs the main looper until the next activity is started (background threads post to it). */
	static Intent nextStarted(Activity from, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		Intent next;
		while ((next = shadowOf(from).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return next;
	}

	static void saveScreen(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void launchHandsOnToTheMainActivity() throws Exception {
		Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		System.out.println("Reached: " + launch.getClass().getName());
		Intent next = nextStarted(launch, 20000);
		assertNotNull("LaunchActivity started nothing", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		System.out.println("Reached: " + main.getClass().getName());
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		saveScreen(main, new File("target/screen.png"));
		System.out.println("Screen saved: target/screen.png");
	}
}
