package jalsanor.hamastars.ebook;

import static jalsanor.hamastars.ebook.TestBooks.all;
import static jalsanor.hamastars.ebook.TestBooks.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.SearchHandObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2;

/** Text search, screenshot and sharing, export, narration in the reader, driven from its toolbar. */
@RunWith(RobolectricTestRunner.class)
public class ReaderToolsTest {
	private static File servers;

	@BeforeClass
	public static void startServers() throws Exception {
		servers = TestServers.start();
	}

	@AfterClass
	public static void stopServers() {
		TestServers.stop();
	}

	private static ImageSection page(int i) {
		return (ImageSection) Main.controller.ProcedureSliceList.get(i).motherboard.section;
	}

	/** One pen stroke across the view. */
	private static void stroke(View v, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/** textlocation.dat: one ProcedureSlice per page, each character of its text a TextPosition. */
	private static void textLocations(File book, String... pages) throws Exception {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<TextLocation>\n");
		for (String text : pages) {
			xml.append("<ProcedureSlice><TextPositionList width=\"" + TestBooks.WIDTH + "\" height=\"" + TestBooks.HEIGHT + "\">");
			for (int i = 0; i < text.length(); i++)
				xml.append("<TextPosition left=\"" + (60 + 10 * i) + "\" top=\"80\">").append(text.charAt(i)).append("</TextPosition>");
			xml.append("</TextPositionList></ProcedureSlice>\n");
		}
		Files.write(new File(book, "textlocation.dat").toPath(), xml.append("</TextLocation>\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The result rows of the search window: the page column's text views (tagged with the result's index). */
	private static List<TextView> resultPages(View window) {
		List<TextView> pages = new ArrayList<>();
		for (TextView t : all(window, TextView.class, new ArrayList<>()))
			if (t.getTag() instanceof Integer && t.getText().toString().matches("\\d+"))
				pages.add(t);
		return pages;
	}

	private static boolean shows(View window, String text) {
		for (TextView t : all(window, TextView.class, new ArrayList<>()))
			if (text.equals(t.getText().toString()))
				return true;
		return false;
	}

	@Test
	public void searchListsThePagesOfAWordAndJumpsThereWithItsMarker() throws Exception {
		File book = TestBooks.makeBook(3);
		textLocations(book, "Apple pie", "No fruit", "An apple a day");
		Main main = TestBooks.open(book);
		Controller c = Main.controller;
		assertNotNull("Main built no pages", c);
		assertTrue("the book's textlocation.dat not seen", c.hasTextPositionDictionary);

		c.buttonController.searchEngineButton.performClick();
		long end = System.currentTimeMillis() + 10000;
		while (c.searchEngine.getParent() == null && System.currentTimeMillis() < end)
			TestBooks.idle(50);
		assertNotNull("no search window", c.searchEngine.getParent());

		EditText words = (EditText) field(c.searchEngine, "editText");
		View search = (View) field(c.searchEngine, "searchButton");
		words.setText("apple");
		search.performClick();
		List<TextView> found = resultPages(c.searchEngine);
		assertEquals(2, found.size());
		assertEquals("1", found.get(0).getText().toString());
		assertEquals("3", found.get(1).getText().toString());

		found.get(1).performClick();
		TestBooks.idle(300);
		assertEquals("jumped to page 3", 2, c.CurrentSlice);
		ImageSection page3 = (ImageSection) c.ProcedureSliceList.get(2).motherboard.section;
		assertEquals("the marker on page 3", 1, all(page3, SearchHandObject.class, new ArrayList<>()).size());

		words.setText("banana");
		search.performClick();
		assertEquals(0, resultPages(c.searchEngine).size());
		assertTrue("no not-found message", shows(c.searchEngine, Config.StringsDic.get("searchNotFound")));
		TestBooks.close(main);
	}

	@Test
	public void exportRendersThePagesZipsThemAndUploadsTheZip() throws Exception {
		File book = TestBooks.makeBook(3);
		Main main = TestBooks.open(book);
		Controller c = Main.controller;
		// Export takes the pages that carry notes: a stroke on each of the first two.
		c.buttonController.drawButton_red.performClick();
		stroke(page(0), 20, 20, 120, 60);
		c.buttonController.nextPageButton.performClick();
		TestBooks.idle(300);
		c.buttonController.drawButton_red.performClick();
		stroke(page(1), 30, 200, 200, 150);
		// on page 3 the first page has left the page buffer (one page either side): the export builds it anew
		c.buttonController.nextPageButton.performClick();
		TestBooks.idle(300);
		assertNull(c.ProcedureSliceList.get(0).motherboard);

		c.buttonController.exportFileButton.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("no export dialog", dialog != null && dialog.isShowing());
		View form = dialog.getWindow().getDecorView();
		all(form, EditText.class, new ArrayList<>()).get(0).setText("reader@example.com");
		for (Button b : all(form, Button.class, new ArrayList<>()))
			if ("送出".equals(b.getText().toString()))
				b.performClick();

		File uploads = new File(servers, "uploads/export");
		File[] zips = null;
		long end = System.currentTimeMillis() + 20000;
		while ((zips = uploads.listFiles()) == null || zips.length == 0) {
			assertTrue("no export upload received", System.currentTimeMillis() < end);
			TestBooks.idle(100);
		}
		TestBooks.idle(500);
		Map<String, String> sizes = new TreeMap<>(); // page picture -> its size
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(zips[0].toPath()))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;)
				if (e.getName().endsWith(".png")) {
					BufferedImage image = ImageIO.read(new ByteArrayInputStream(zip.readAllBytes()));
					sizes.put(e.getName().replaceFirst(".*/", ""), image.getWidth() + "x" + image.getHeight());
				}
		}
		assertEquals(sizes.toString(), Set.of("page1.png", "page2.png"), sizes.keySet());
		assertEquals("the page rebuilt for the export has the size of the page shown", sizes.get("page2.png"), sizes.get("page1.png"));
		TestBooks.close(main);
	}

	@Test
	public void exportOfABookWithoutNotesIsUploadedToo() throws Exception {
		File uploads = new File(servers, "uploads/export");
		File[] zips = uploads.listFiles();
		for (int i = 0; zips != null && i < zips.length; i++)
			zips[i].delete();
		Main main = TestBooks.open(TestBooks.makeBook(2));
		Main.controller.buttonController.exportFileButton.performClick();
		View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		all(form, EditText.class, new ArrayList<>()).get(0).setText("reader@example.com");
		for (Button b : all(form, Button.class, new ArrayList<>()))
			if ("送出".equals(b.getText().toString()))
				b.performClick();
		long end = System.currentTimeMillis() + 20000;
		while ((zips = uploads.listFiles()) == null || zips.length == 0) {
			assertTrue("no export upload received", System.currentTimeMillis() < end);
			TestBooks.idle(100);
		}
		TestBooks.idle(500);
		for (File f : zips)
			f.delete(); // the other export case reads the first upload it finds
		TestBooks.close(main);
	}

	@Test
	public void sharingWritesThePageAndHandsItToLineAndEmail() throws Exception {
		Main main = TestBooks.open(TestBooks.makeBook(2));
		Controller c = Main.controller;
		PackageInfo line = new PackageInfo();
		line.packageName = "jp.naver.line.android";
		line.applicationInfo = new ApplicationInfo();
		line.applicationInfo.packageName = line.packageName;
		shadowOf(main.getPackageManager()).installPackage(line);

		c.buttonController.shareScreenshotToSocialNetworkButton.performClick();
		assertEquals(View.VISIBLE, c.screenshotChoiceLayout.getVisibility());
		((View) field(c.screenshotChoiceLayout, "shareFullScreenButton")).performClick();
		assertEquals(View.VISIBLE, c.socialShareChoiceView.getVisibility());
		((View) field(c.socialShareChoiceView, "lineBtn")).performClick();
		Intent toLine = shadowOf(main).getNextStartedActivity();
		assertEquals("jp.naver.line.android", toLine.getComponent().getPackageName());
		File shot = new File(((Uri) toLine.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		byte[] png = Files.readAllBytes(shot.toPath());
		assertTrue("no page image written", png.length > 8 && png[1] == 'P' && png[2] == 'N' && png[3] == 'G');
		shot.delete();

		// Back at the first choice: the whole page by e-mail, with a message.
		assertEquals(View.VISIBLE, c.screenshotChoiceLayout.getVisibility());
		((View) field(c.screenshotChoiceLayout, "shareFullScreenButton")).performClick();
		((View) field(c.socialShareChoiceView, "emailBtn")).performClick();
		assertEquals(View.VISIBLE, c.inputSharedMessageLayout.getVisibility());
		c.inputSharedMessageLayout.shareMessageEditView.setText("look at this");
		((View) field(c.inputSharedMessageLayout, "okButton")).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("look at this"));
		assertEquals(shot, new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
		assertTrue("no page image written for the mail", shot.length() > 0);
		TestBooks.close(main);
	}

	private static MediaPlayer narrator() {
		return Main.controller.mediaPlayController.SoundPlayer;
	}

	@Test
	public void narrationPlaysAndStopsOnItsPageAndMovesOnWhenItEnds() throws Exception {
		File book = TestBooks.makeBook(3, Collections.singletonMap("BackgroundMusicFileName", "music.mp3"));
		String index = new String(Files.readAllBytes(new File(book, "index.dat").toPath()), StandardCharsets.UTF_8);
		DataSource[] voice = new DataSource[3];
		for (int i = 1; i <= 2; i++) {
			index = index.replaceFirst("(ImageFileName=\"page" + i + "\\.png\"[^>]*AudioFileName=\")\"", "$1voice" + i + ".mp3\"");
			voice[i] = DataSource.toDataSource(TestBooks.resource(book, "voice" + i + ".mp3", new byte[] { 1 }).getPath());
		}
		index = index.replace("IntervalSeconds=\"999\"", "IntervalSeconds=\"2\"");
		Files.write(new File(book, "index.dat").toPath(), index.getBytes(StandardCharsets.UTF_8));
		TestBooks.resource(book, "music.mp3", new byte[] { 2 });
		Files.write(new File(book, "Subtitle.tw.xml").toPath(), ("<Hamastar.Subtitle lang=\"tw\"><ProcedureSlice page=\"0\" value=\"Once upon a time\"/>"
				+ "<ProcedureSlice page=\"1\" value=\"The end\"/></Hamastar.Subtitle>").getBytes(StandardCharsets.UTF_8));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(3000, 0));
		Main main = TestBooks.open(book);
		Controller c = Main.controller;
		MediaPlayer music = c.backgroundMusicController.SoundPlayer;
		assertTrue("page 1's subtitle", shows(c.subtitleView, "Once upon a time"));

		c.buttonController.playButton.performClick();
		assertEquals(State.STARTED, shadowOf(narrator()).getState());
		assertEquals("page 1's narration", voice[1], shadowOf(narrator()).getDataSource());
		assertEquals(State.STARTED, shadowOf(music).getState());
		c.buttonController.backgroundSoundButton.performClick();
		assertEquals("music off", State.PAUSED, shadowOf(music).getState());
		c.buttonController.backgroundSoundButton.performClick();
		assertEquals("music on again", State.STARTED, shadowOf(music).getState());
		c.buttonController.playButton.performClick();
		assertEquals("narration stopped", State.IDLE, shadowOf(narrator()).getState());
		assertEquals(State.PAUSED, shadowOf(music).getState());

		// Played to its end, page 1's narration turns the page after the page's interval; page 2's starts.
		c.buttonController.playButton.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(State.PLAYBACK_COMPLETED, shadowOf(narrator()).getState());
		assertEquals(0, c.CurrentSlice);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestBooks.idle(300);
		assertEquals("moved on to page 2", 1, c.CurrentSlice);
		assertEquals(State.STARTED, shadowOf(narrator()).getState());
		assertEquals("page 2's narration", voice[2], shadowOf(narrator()).getDataSource());
		assertTrue("page 2's subtitle", shows(c.subtitleView, "The end"));
		c.buttonController.playButton.performClick();
		assertEquals(State.IDLE, shadowOf(narrator()).getState());
		assertEquals(1, c.CurrentSlice);
		TestBooks.close(main);
	}

	@Test
	public void aVideoOnThePagePlaysInPlaceAndHoldsTheMusic() throws Exception {
		File book = TestBooks.makeBook(2, Collections.singletonMap("BackgroundMusicFileName", "music.mp3"),
				"<WhiteboardObject FormatterType=\"Hamastar.AddIns.Whiteboard.VideoObjectFormatter\" Identifier=\"video-1\" VideoFileName=\"clip.mp4\""
						+ " BoundaryPoint.Bounds.Location.X=\"100\" BoundaryPoint.Bounds.Location.Y=\"75\" BoundaryPoint.Bounds.Size.Width=\"200\""
						+ " BoundaryPoint.Bounds.Size.Height=\"150\" InitialTargetSize.Width=\"400\" InitialTargetSize.Height=\"300\"/>");
		File clip = TestBooks.resource(book, "clip.mp4", new byte[] { 3 });
		TestBooks.resource(book, "music.mp3", new byte[] { 2 });
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(3000, 0));
		Main main = TestBooks.open(book);
		Controller c = Main.controller;
		c.buttonController.playButton.performClick();
		MediaPlayer music = c.backgroundMusicController.SoundPlayer;
		assertEquals(State.STARTED, shadowOf(music).getState());

		List<VideoObjectV2> videos = all(page(0), VideoObjectV2.class, new ArrayList<>());
		assertEquals(1, videos.size());
		VideoObjectV2 video = videos.get(0);
		assertEquals("the video sits on its page", page(0), video.getParent());
		ShadowVideoView shown = shadowOf(video.videoView);
		shown.setDuration(3000);
		video.centerButton.performClick();
		assertEquals(ShadowVideoView.START, shown.getCurrentVideoState());
		assertEquals(android.net.Uri.fromFile(clip).toString(), shown.getVideoURIString());
		assertEquals("music held while the video plays", State.PAUSED, shadowOf(music).getState());
		video.centerButton.performClick();
		assertEquals(ShadowVideoView.PAUSE, shown.getCurrentVideoState());
		assertEquals("music again", State.STARTED, shadowOf(music).getState());
		TestBooks.close(main);
	}
}
