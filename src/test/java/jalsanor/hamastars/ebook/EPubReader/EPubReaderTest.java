package jalsanor.hamastars.ebook.EPubReader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jalsanor.hamastars.ebook.TestBooks;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.bookcaseView.OpenBookOperation;
import jalsanor.hamastars.ebook.database.SellingDataOpenHelper;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * An unpacked three-chapter epub opened from the bookcase; the reader loads its pages (the host's
 * WebView lays a short chapter out to one screen), counts them for the seek bar and takes touches again; the second
 * chapter reached by a swipe, the seek bar and the table of contents, the text made larger. The test reads what the
 * reader asks its content WebView to load, the page it keeps, its page count and the text zoom it sets.
 */
@RunWith(RobolectricTestRunner.class)
public class EPubReaderTest {

	static void write(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** An unpacked epub folder NAME/ as the import leaves it: NAME.epub beside its unzipped content. */
	static File makeEpub() throws Exception {
		File dir = new File(Files.createTempDirectory("epub").toFile(), "novel");
		write(dir, "novel.epub", "");
		write(dir, "mimetype", "application/epub+zip");
		write(dir, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">\n"
				+ "<rootfiles>\n<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>\n</rootfiles>\n</container>\n");
		StringBuilder items = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
		for (int i = 1; i <= 3; i++) {
			write(dir, "OEBPS/ch" + i + ".xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>C" + i + "</title></head><body><p>Chapter " + i + "</p></body></html>");
			items.append("<item id=\"c").append(i).append("\" href=\"ch").append(i).append(".xhtml\" media-type=\"application/xhtml+xml\"/>\n");
			spine.append("<itemref idref=\"c").append(i).append("\"/>\n");
			nav.append("<navPoint id=\"n").append(i).append("\" playOrder=\"").append(i).append("\"><navLabel><text>Chapter ").append(i)
					.append("</text></navLabel><content src=\"ch").append(i).append(".xhtml\"/></navPoint>\n");
		}
		write(dir, "OEBPS/content.opf", "<?xml version=\"1.0\"?>\n<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">\n"
				+ "<metadata/>\n<manifest>\n<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>\n" + items + "</manifest>\n"
				+ "<spine toc=\"ncx\">\n" + spine + "</spine>\n</package>\n");
		write(dir, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?>\n<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>\n" + nav + "</navMap></ncx>\n");
		return dir;
	}

	/** The URL the reader's first page view last asked its content WebView to load. */
	static String shownUrl() {
		return shadowOf(EPubGlobalValue.firstWebView.content).getLastLoadedUrl();
	}

	@Test
	public void opensEpubAndReachesSecondChapterByContentsAndSeekBar() throws Exception {
		File book = makeEpub();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new CheckDeviceLayout(host);
		Config.assetManager = host.getAssets(); // as the bookcase sets it
		Config.setVersion(host.getPackageName(), host);
		Config.setStrings(host);
		GlobalSetting.dataOpenHelper = new SellingDataOpenHelper(host, Config.dbName);

		OpenBookOperation.startBook(host, book.getAbsolutePath(), null);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(EPubReader.class.getName(), intent.getComponent().getClassName());
		View screen = Robolectric.buildActivity(EPubReader.class, intent).setup().get().getWindow().getDecorView();
		loaded();

		// container.xml -> OPF -> spine order; the first chapter is shown, the pages of all three counted
		String opf = book.getAbsolutePath() + "/OEBPS/";
		assertEquals(List.of(opf + "ch1.xhtml", opf + "ch2.xhtml", opf + "ch3.xhtml"), EPubReader.ePubBookProperty.getPageUrlList());
		assertEquals(1, EPubGlobalValue.firstWebView.currentPage);
		assertEquals("file://" + opf + "ch1.xhtml", shownUrl());
		for (int i = 0; i < 100 && EPubPageList.totalPage < 3; i++)
			TestBooks.idle(100);
		assertArrayEquals(new int[] { 1, 1, 1 }, EPubReader.ePubPageList.totalPageArray);
		assertEquals(3, EPubReader.pageSeekBar.getMax());
		assertEquals("1 / 3", EPubReader.seekBarPageView.getText().toString());

		// a swipe to the left turns to the next chapter
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 200, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 200, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 200, 0));
		loaded();
		assertEquals(2, EPubGlobalValue.firstWebView.currentPage);
		assertEquals("file://" + opf + "ch2.xhtml", shownUrl());
		assertEquals(2, EPubReader.pageSeekBar.getProgress());

		// the seek bar back to the first chapter, then the table of contents (toc.ncx) to chapter 2
		SeekBar.OnSeekBarChangeListener seek = shadowOf(EPubReader.pageSeekBar).getOnSeekBarChangeListener();
		seek.onStartTrackingTouch(EPubReader.pageSeekBar);
		EPubReader.pageSeekBar.setProgress(1);
		seek.onStopTrackingTouch(EPubReader.pageSeekBar);
		loaded();
		assertEquals("file://" + opf + "ch1.xhtml", shownUrl());

		EPubReader.ePubToolBar.toolBarButton.jumpPageButton.performClick();
		assertNotNull(EPubReader.ePubTableOfContent);
		List<TextView> entries = new ArrayList<>();
		collect(EPubReader.ePubTableOfContent, entries);
		assertEquals(List.of("Chapter 1", "Chapter 2", "Chapter 3"), texts(entries));
		entries.get(1).performClick();
		loaded();
		assertEquals(View.GONE, EPubReader.ePubTableOfContent.getVisibility());
		assertEquals(2, EPubGlobalValue.firstWebView.currentPage);
		assertTrue(shownUrl(), shownUrl().endsWith(opf + "ch2.xhtml"));

		// larger text: the shown page's WebView gets the next zoom step
		int zoom = EPubGlobalValue.textSizeScale;
		EPubReader.ePubToolBar.toolBarButton.textIncreaseButton.performClick();
		TestBooks.idle(300);
		assertEquals(zoom + EPubSetting.TEXT_SIZE_SCALE_DIFF, EPubGlobalValue.firstWebView.content.getSettings().getTextZoom());
	}

	/** Runs the main looper until the reader has shown its page (the loading overlay gone), or 20 s. */
	static void loaded() throws InterruptedException {
		for (int i = 0; i < 200 && EPubReader.progressCircleLayout.getVisibility() != View.GONE; i++)
			TestBooks.idle(100);
		assertEquals(View.GONE, EPubReader.progressCircleLayout.getVisibility());
	}

	/** The clickable entries (a tag holding the chapter path) under the table of contents. */
	static void collect(View v, List<TextView> out) {
		if (v instanceof TextView && v.getTag() != null)
			out.add((TextView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	static List<String> texts(List<TextView> views) {
		List<String> out = new ArrayList<>();
		for (TextView t : views)
			out.add(t.getText().toString());
		return out;
	}
}
