package jalsanor.hamastars.ebook.ImageViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jalsanor.hamastars.ebook.TestBooks;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.bookcaseView.OpenBookOperation;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingDataOpenHelper;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/** A picture book of the bookcase opens in the image viewer with the other pictures of its category. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {
	private static final int CATEGORY = 77;

	/** A picture "book": its folder holds the picture; its database row names NAME.png in the category folder. */
	private static File pictureBook(int bookID, String name, int width, int height, int sort) throws Exception {
		File folder = new File(Config.SDCardRoot, Config.ModifyRootDirectoryPath + "/" + CATEGORY + "/" + name);
		folder.mkdirs();
		Files.write(new File(folder, name + ".png").toPath(), TestBooks.png(width, height, Color.BLUE));
		SellingDataOperator.Books.insert(GlobalSetting.dataOpenHelper, new SellingBookData(bookID, CATEGORY, "", name, "", "", sort, "", "", "",
				folder.getParent() + "/" + name + ".png", "0", "", "", "", false, "Y", "N", "0"));
		return folder;
	}

	private static void drag(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, toX, y, 0));
		run(view, 500);
	}

	/** Two fingers moving apart from the centre of the view (from 200 to 500 px apart: the detector starts past its minimum span). */
	private static void pinchOut(View view) {
		long t = SystemClock.uptimeMillis();
		float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[0].id = 0;
		ids[1].id = 1;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 100, cy, 0));
		view.dispatchTouchEvent(event(t, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids, cx, cy, 100));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(event(t, i * 30, MotionEvent.ACTION_MOVE, ids, cx, cy, 100 + i * 15));
		view.dispatchTouchEvent(event(t, 330, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids, cx, cy, 250));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 340, MotionEvent.ACTION_UP, cx - 250, cy, 0));
		run(view, 100);
	}

	private static MotionEvent event(long t, long dt, int action, MotionEvent.PointerProperties[] ids, float cx, float cy, float half) {
		MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
		a.x = cx - half;
		a.y = b.y = cy;
		b.x = cx + half;
		return MotionEvent.obtain(t, t + dt, action, 2, ids, new MotionEvent.PointerCoords[] { a, b }, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The page laid out at the pager's current position. */
	private static ScaleImage shown(GalleryViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (Math.round((float) page.getLeft() / pager.getWidth()) == pager.getCurrentItem())
				return (ScaleImage) page;
		}
		throw new AssertionError("no page at " + pager.getCurrentItem());
	}

	/** Runs the main looper with its clock moving, about the given time, each frame scrolling the view as its draw pass would. */
	private static void run(View view, long millis) {
		for (long t = 0; t < millis; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			view.computeScroll();
		}
	}

	@Test
	public void pagesRoundAndZoomsThePicturesOfACategory() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new CheckDeviceLayout(host);
		Config.setVersion(host.getPackageName(), host);
		Config.setStrings(host);
		Config.SDCardRoot = Environment.getExternalStorageDirectory();
		GlobalSetting.dataOpenHelper = new SellingDataOpenHelper(host, Config.dbName);
		pictureBook(8801, "bridge", 200, 100, 1);
		File second = pictureBook(8802, "tower", 120, 160, 2);

		OpenBookOperation.startBook(host, second.getAbsolutePath(), 8802, null);
		Intent started = shadowOf(host).getNextStartedActivity();
		assertNotNull("the picture book opened nothing", started);
		assertEquals(ImageViewer.class.getName(), started.getComponent().getClassName());
		ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, started).setup().get();
		run(viewer.getWindow().getDecorView(), 300);
		GalleryViewPager pager = (GalleryViewPager) ((ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// two pictures cycling: positions 0..3 are tower, bridge, tower, bridge; the opened one is position 2
		assertEquals(2, pager.getCurrentItem());
		assertEquals("the opened picture is shown", 120, shown(pager).getDrawable().getIntrinsicWidth());

		drag(pager, pager.getWidth() * 0.8f, pager.getWidth() * 0.1f);
		assertEquals("past the last picture the pager comes round to the first", 1, pager.getCurrentItem());
		ScaleImage bridge = shown(pager);
		assertEquals(200, bridge.getDrawable().getIntrinsicWidth());

		float[] before = new float[9], after = new float[9];
		bridge.getImageMatrix().getValues(before);
		pinchOut(pager);
		bridge.getImageMatrix().getValues(after);
		assertTrue("the pinch did not zoom: " + before[Matrix.MSCALE_X] + " -> " + after[Matrix.MSCALE_X],
				after[Matrix.MSCALE_X] > before[Matrix.MSCALE_X] * 1.5f);
		// zoomed in, a drag moves the picture instead of turning the page
		drag(pager, pager.getWidth() * 0.6f, pager.getWidth() * 0.4f);
		bridge.getImageMatrix().getValues(before);
		assertEquals(1, pager.getCurrentItem());
		assertTrue("the zoomed picture did not move", before[Matrix.MTRANS_X] < after[Matrix.MTRANS_X] - 50);
	}
}
