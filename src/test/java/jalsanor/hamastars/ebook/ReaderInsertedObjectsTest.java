package jalsanor.hamastars.ebook;

import static jalsanor.hamastars.ebook.TestBooks.field;
import static jalsanor.hamastars.ebook.TestBooks.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.AudioMemoObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.HyperLinkObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionView;
import jalsanor.hamastars.ebook.WhiteBoardObject.RotationImageObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.photo.PhotoObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollLoopingObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollObjectBase;
import jalsanor.hamastars.ebook.WhiteBoardObject.websearch.WebSearchObject;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import jalsanor.hamastars.ebook.view.BlackTextButton;

/** The inserted objects: photo, voice memo, web search, hyperlink, rotation and picture scroll, from the reader's toolbar; and the book's own picture scroll and introduction. */
@RunWith(RobolectricTestRunner.class)
public class ReaderInsertedObjectsTest {
	private static long clock = SystemClock.uptimeMillis();

	private static void tap(View v, float x, float y) {
		long down = clock += 1000;
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(down, clock += 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static ImageSection page(int i) {
		return (ImageSection) Main.controller.ProcedureSliceList.get(i).motherboard.section;
	}

	/** The objects of a type shown on the page. */
	private static <T> List<T> shown(ImageSection s, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (int i = 0; i < s.getChildCount(); i++)
			if (type.isInstance(s.getChildAt(i)))
				found.add(type.cast(s.getChildAt(i)));
		return found;
	}

	/** The one object of a type on the page, which is also one of the page's note objects. */
	private static <T> T note(ImageSection s, Class<T> type) {
		List<T> found = shown(s, type);
		assertEquals(type.getSimpleName(), 1, found.size());
		assertTrue(s.userCreateObjectList.contains(found.get(0)));
		return found.get(0);
	}

	private static Object attribute(Object o, String key) {
		return ((UserCreateObject) o).getAttribute().get(key);
	}

	private static Main saveAndReopen(Main main, File book) throws Exception {
		Main.controller.buttonController.saveButton.performClick();
		TestBooks.idle(100);
		TestBooks.close(main);
		return TestBooks.open(book);
	}

	private static void assertCentredAt(View v, int x, int y) {
		RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) v.getLayoutParams();
		assertEquals(x, at.leftMargin + at.width / 2, 2);
		assertEquals(y, at.topMargin + at.height / 2, 2);
	}

	@Test
	public void photoFromTheCameraAndVoiceMemoFromTheMicrophoneAreKeptWithTheNote() throws Exception {
		File book = TestBooks.makeBook(2);
		Main main = TestBooks.open(book);
		Controller c = Main.controller;
		ImageSection s = page(0);

		// The camera writes where the app asked (EXTRA_OUTPUT) and answers RESULT_OK.
		c.buttonController.takenPictureButton.performClick();
		first(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), TextView.class).performClick();
		ShadowActivity.IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(out.getPath()).toPath(), TestBooks.png(80, 60, Color.BLUE));
		shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, null);
		TestBooks.idle(100);
		Object photo = attribute(note(s, PhotoObject.class), "Identifier");

		// The memo recorder: start, the microphone's bytes land in the file the recorder was given, stop.
		c.buttonController.mediaRecordingButton.performClick();
		assertEquals(View.VISIBLE, c.musicRecordingLayout.getVisibility());
		List<BlackTextButton> startStop = new ArrayList<>();
		for (int i = 0; i < c.musicRecordingLayout.getChildCount(); i++)
			if (c.musicRecordingLayout.getChildAt(i) instanceof BlackTextButton)
				startStop.add((BlackTextButton) c.musicRecordingLayout.getChildAt(i));
		startStop.get(0).performClick();
		Files.write(new File(c.mediaRecorderClass.targetFilePath).toPath(), new byte[] { 1, 2, 3 });
		startStop.get(1).performClick();
		TestBooks.idle(100);
		Object memo = attribute(note(s, AudioMemoObject.class), "Identifier");

		main = saveAndReopen(main, book);
		s = page(0);
		assertEquals(photo, attribute(note(s, PhotoObject.class), "Identifier"));
		assertEquals(memo, attribute(note(s, AudioMemoObject.class), "Identifier"));
		TestBooks.close(main);
	}

	/** The device's recorder when it can't write its file: prepare throws, and stop before start throws, as on Android. */
	@Implements(MediaRecorder.class)
	public static class RecorderThatCannotWrite extends ShadowMediaRecorder {
		@Implementation
		protected void prepare() {
			RecorderThatCannotWrite.<RuntimeException>raise(new IOException("open failed: EACCES (Permission denied)"));
		}

		@Implementation
		protected void stop() {
			if (getState() != STATE_RECORDING)
				throw new IllegalStateException();
			super.stop();
		}

		@SuppressWarnings("unchecked")
		private static <E extends Throwable> void raise(Throwable t) throws E {
			throw (E) t;
		}
	}

	@Test
	@org.robolectric.annotation.Config(shadows = RecorderThatCannotWrite.class)
	public void voiceMemoWhoseRecorderCannotStartIsNotAdded() throws Exception {
		File book = TestBooks.makeBook(2);
		Main main = TestBooks.open(book);
		Controller c = Main.controller;
		ImageSection s = page(0);

		// Start fails in prepare: the reader doesn't count it as recording, and stop neither crashes nor adds a memo.
		c.buttonController.mediaRecordingButton.performClick();
		List<BlackTextButton> startStop = TestBooks.all(c.musicRecordingLayout, BlackTextButton.class, new ArrayList<>());
		startStop.get(0).performClick();
		startStop.get(1).performClick();
		TestBooks.idle(100);
		assertTrue(shown(s, AudioMemoObject.class).isEmpty());
		TestBooks.close(main);
	}

	@Test
	public void webSearchAndHyperlinkArePlacedWhereTappedAndKeptWithTheNote() throws Exception {
		File book = TestBooks.makeBook(2);
		Main main = TestBooks.open(book);
		Controller c = Main.controller;
		ImageSection s = page(0);

		// Web search: the keyword dialog opens on the tap, Google opens the browser, whose save button adds the note.
		c.buttonController.webSearchButton.performClick();
		tap(s, 150, 100);
		assertEquals(View.VISIBLE, c.webSearchDialogView.getVisibility());
		c.webSearchDialogView.editText.setText("otters");
		((View) field(c.webSearchDialogView, "googleBtn")).performClick();
		Intent browse = shadowOf(main).getNextStartedActivity();
		assertTrue(browse.getStringExtra("NAVIGATETO"), browse.getStringExtra("NAVIGATETO").endsWith("q=otters"));
		SyncWebviewActivity browser = Robolectric.buildActivity(SyncWebviewActivity.class, browse).setup().get();
		browser.findViewById(R.id.browser_save).performClick();
		browser.finish();
		TestBooks.idle(100);
		WebSearchObject search = note(s, WebSearchObject.class);
		assertEquals("otters", search.getName());
		assertEquals("the icon centred on the tap", 150 - 37, ((ViewGroup.MarginLayoutParams) search.getLayoutParams()).leftMargin);

		// Hyperlink: the tap opens the address dialog; OK puts the link there.
		c.buttonController.addHyperlinkButton.performClick();
		tap(s, 300, 200);
		AlertDialog link = ShadowAlertDialog.getLatestAlertDialog();
		Main.editTextInHyperLinkObjectForURL.setText("https://example.org/otters");
		link.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBooks.idle(100);
		assertEquals(300, ((ViewGroup.MarginLayoutParams) note(s, HyperLinkObject.class).getLayoutParams()).leftMargin);

		main = saveAndReopen(main, book);
		s = page(0);
		assertEquals("otters", note(s, WebSearchObject.class).getName());
		assertTrue(attribute(note(s, WebSearchObject.class), "SearchUrl").toString().endsWith("q=otters"));
		assertEquals("https://example.org/otters", note(s, HyperLinkObject.class).PathUrl);
		TestBooks.close(main);
	}

	@Test
	public void rotationAndPictureScrollShowThePickedPicturesWhereTapped() throws Exception {
		File book = TestBooks.makeBook(2);
		Main main = TestBooks.open(book);
		Controller c = Main.controller;
		ImageSection s = page(0);
		File a = new File(book, "a.png"), b = new File(book, "b.png");
		Files.write(a.toPath(), TestBooks.png(60, 40, Color.RED));
		Files.write(b.toPath(), TestBooks.png(60, 40, Color.GREEN));
		Intent picked = new Intent().putExtra("all_path", new String[] { a.getAbsolutePath(), b.getAbsolutePath() });

		c.buttonController.addRotationObjectButton.performClick();
		tap(s, 120, 90);
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Config.PackageName + ".ACTION_MULTIPLE_PICK", pick.intent.getAction());
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, picked);
		TestBooks.idle(100);
		assertEquals(1, shown(s, RotationImageObject.class).size());
		assertCentredAt(shown(s, RotationImageObject.class).get(0), 120, 90);

		c.buttonController.addPictureScrollObjectButton.performClick();
		tap(s, 250, 150);
		pick = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, picked);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (long end = System.currentTimeMillis() + 10000; shown(s, PictureScrollObjectBase.class).isEmpty() && System.currentTimeMillis() < end;)
			TestBooks.idle(100);
		assertEquals(1, shown(s, PictureScrollObjectBase.class).size());
		assertCentredAt(shown(s, PictureScrollObjectBase.class).get(0), 250, 150);
		TestBooks.close(main);
	}

	@Test
	public void aLoopingScrollKeepsScrollingAfterAPeersZoomIsClosedHere() throws Exception {
		File book = TestBooks.makeBook(2, "<WhiteboardObject FormatterType=\"Hamastar.AddIns.Whiteboard.PictureScrollObjectFormatter\" Identifier=\"scroll-1\""
				+ " Looping=\"true\" Orientation=\"horizontal\" XFileName=\"strip.png\" BoundaryPoint.Bounds.Location.X=\"50\" BoundaryPoint.Bounds.Location.Y=\"50\""
				+ " BoundaryPoint.Bounds.Size.Width=\"200\" BoundaryPoint.Bounds.Size.Height=\"100\" InitialTargetSize.Width=\"400\" InitialTargetSize.Height=\"300\"/>");
		TestBooks.resource(book, "strip.png", TestBooks.png(400, 100, Color.ORANGE));
		Main main = TestBooks.open(book);
		Object loop = field(shown(page(0), PictureScrollLoopingObject.class).get(0), "mRunnable");

		// A peer zooms into the picture; this reader closes the zoom with a tap on it.
		main.sendBroadcast(new Intent(Config.PackageName + "MAIN_RECEIVER").putExtra("BookSyncMessage", "0,scroll-1,TAP_ZOOM:strip.png"));
		TestBooks.idle(100);
		Dialog zoom = ShadowDialog.getLatestDialog();
		assertTrue("no zoom shown", zoom.isShowing());
		first(zoom.getWindow().getDecorView(), ImageView.class).performClick();
		TestBooks.idle(100);
		assertFalse("the zoom is shown again", ShadowDialog.getLatestDialog().isShowing());
		assertEquals("the loop is paused", false, field(loop, "mPaused"));
		TestBooks.close(main);
	}

	@Test
	public void anIntroductionOpensOnATapAndClosesOnTheNext() throws Exception {
		File book = TestBooks.makeBook(2, "<WhiteboardObject FormatterType=\"Hamastar.AddIns.Whiteboard.IntroductionObjectFormatter\" Identifier=\"intro-1\""
				+ " Version=\"1.0\" Title=\"Otters\" Text=\"They swim.\" PathFileName=\"otter.png\" BoundaryPoint.Bounds.Location.X=\"50\" BoundaryPoint.Bounds.Location.Y=\"50\""
				+ " BoundaryPoint.Bounds.Size.Width=\"100\" BoundaryPoint.Bounds.Size.Height=\"60\" InitialTargetSize.Width=\"400\" InitialTargetSize.Height=\"300\"/>");
		TestBooks.resource(book, "otter.png", TestBooks.png(120, 80, Color.GRAY));
		Main main = TestBooks.open(book);
		ImageSection s = page(0);
		IntroductionObject intro = shown(s, IntroductionObject.class).get(0);

		intro.performClick();
		TestBooks.idle(100);
		assertEquals(1, shown(s, IntroductionView.class).size());
		intro.performClick();
		TestBooks.idle(100);
		assertEquals("the introduction is still shown", 0, shown(s, IntroductionView.class).size());
		TestBooks.close(main);
	}
}
