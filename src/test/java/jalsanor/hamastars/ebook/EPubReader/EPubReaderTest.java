package jalsanor.hamastars.ebook.EPubReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
 * Issue 16: an unpacked three-chapter epub opened from the bookcase; the second chapter reached by the
 * table of contents and by the seek bar, the text made larger. WebViews don't render under Robolectric, so the test reads what
 * the reader asks its content WebView to load, the page it keeps and the text zoom it sets.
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
		Robolectric.buildActivity(EPubReader.class, intent).setup();
		TestBooks.idle(500);

		// container.xml -> OPF -> spine order; the first chapter is loaded
		String opf = book.getAbsolutePath() + "/OEBPS/";
		assertEquals(List.of(opf + "ch1.xhtml", opf + "ch2.xhtml", opf + "ch3.xhtml"), EPubReader.ePubBookProperty.getPageUrlList());
		assertEquals(1, EPubGlobalValue.firstWebView.currentPage);
		assertEquals("file://" + opf + "ch1.xhtml", shownUrl());

		// seek bar: three one-screen chapters (the page count the WebViews would measure), slide to page 2
		EPubReader.ePubPageList.totalPageArray = new int[] { 1, 1, 1 };
		EPubReader.pageSeekBar.setMax(3);
		SeekBar.OnSeekBarChangeListener seek = shadowOf(EPubReader.pageSeekBar).getOnSeekBarChangeListener();
		seek.onStartTrackingTouch(EPubReader.pageSeekBar);
		EPubReader.pageSeekBar.setProgress(2);
		seek.onStopTrackingTouch(EPubReader.pageSeekBar);
		TestBooks.idle(500);
		assertEquals(2, EPubGlobalValue.firstWebView.currentPage);
		assertEquals("file://" + opf + "ch2.xhtml", shownUrl());

		// back to the first chapter, then the table of contents (toc.ncx) to chapter 2
		EPubReader.pageSeekBar.setProgress(1);
		seek.onStopTrackingTouch(EPubReader.pageSeekBar);
		TestBooks.idle(500);
		assertEquals("file://" + opf + "ch1.xhtml", shownUrl());

		EPubReader.ePubToolBar.toolBarButton.jumpPageButton.performClick();
		assertNotNull(EPubReader.ePubTableOfContent);
		List<TextView> entries = new ArrayList<>();
		collect(EPubReader.ePubTableOfContent, entries);
		assertEquals(List.of("Chapter 1", "Chapter 2", "Chapter 3"), texts(entries));
		entries.get(1).performClick();
		TestBooks.idle(500);
		assertEquals(View.GONE, EPubReader.ePubTableOfContent.getVisibility());
		assertEquals(2, EPubGlobalValue.firstWebView.currentPage);
		assertTrue(shownUrl(), shownUrl().endsWith(opf + "ch2.xhtml"));

		// larger text: the shown page's WebView gets the next zoom step
		int zoom = EPubGlobalValue.textSizeScale;
		EPubReader.ePubToolBar.toolBarButton.textIncreaseButton.performClick();
		TestBooks.idle(300);
		assertEquals(zoom + EPubSetting.TEXT_SIZE_SCALE_DIFF, EPubGlobalValue.firstWebView.content.getSettings().getTextZoom());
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
