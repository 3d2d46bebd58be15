package jalsanor.hamastars.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.MotherBoardContainer.PageFlipperMotherBoardContainer;
import jalsanor.hamastars.ebook.WhiteBoardObject.ErasingPictureObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.HyperLinkObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject.PictureObject;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.view.TextImageButton;

/** The reader opens a book made by the test, turns and jumps pages, keeps bookmarks; the book's own checks. */
@RunWith(RobolectricTestRunner.class)
public class ReaderBookTest {

	/** Each button of the shipped (phone or tablet) order has its own slot within the screen, or its sub toolbar's opener has. */
	private static void assertToolbarFitsScreen() {
		Set<Integer> shown = new HashSet<>();
		Set<String> slots = new HashSet<>();
		for (TextImageButton b : GlobalSetting.toolBarButtonId.keySet())
			if (b.getParent() != null && b.getVisibility() == View.VISIBLE && b.getLeft() >= 0 && b.getTop() >= 0
					&& b.getLeft() + Config.buttonSize <= Config.ScreenWidth && b.getTop() + Config.buttonSize <= Config.ScreenHeight) {
				assertTrue("two buttons in one slot", slots.add(b.getLeft() + "," + b.getTop()));
				shown.add(GlobalSetting.toolBarButtonId.get(b));
			}
		for (String bar : Config.buttonOrder.split(";")) // "-1:2-3-...;68:69-70": 68 opens 69 and 70
			for (String id : bar.split(":")[1].split("-"))
				assertTrue("button " + id + " not on screen", shown.contains(Integer.valueOf(bar.startsWith("-1:") ? id : bar.split(":")[0])));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void tabletToolbarFitsScreen() throws Exception {
		Main main = TestBooks.open(TestBooks.makeBook(1));
		assertEquals(GlobalSetting.PlatForm.Tablet, Config.platForm);
		assertToolbarFitsScreen();
		TestBooks.close(main);
		// The GoEzB editor build (README) opens a book in edit mode with its own order; its display button opens the hidden bar.
		boolean teachingCloud = Config.isTeachingCloud;
		Config.isTeachingCloud = false;
		FliperBookCase.IsGoEzB_BookCase = true;
		try {
			File book = TestBooks.makeBook(1);
			new File(book, Config.isEditBook).createNewFile();
			main = TestBooks.open(book);
			assertEquals(Config.buttonOrderForGoEzB, Config.buttonOrder);
			int[] at = new int[2];
			Main.controller.toolBarDisplayButton.getLocationOnScreen(at);
			assertTrue("the display button is off screen", at[0] >= 0);
			assertToolbarFitsScreen();
			TestBooks.close(main);
		} finally {
			FliperBookCase.IsGoEzB_BookCase = false;
			Config.isTeachingCloud = teachingCloud;
		}
	}

	@Test
	public void turnsJumpsAndKeepsABookmark() throws Exception {
		File book = TestBooks.makeBook(3);
		Main main = TestBooks.open(book);
		Controller c = Main.controller;
		assertNotNull("Main built no pages", c);
		assertEquals(3, c.ProcedureSliceList.size());
		assertEquals(0, c.CurrentSlice);
		assertNotNull("no toolbar", c.buttonController.nextPageButton.getParent());
		assertToolbarFitsScreen();

		c.buttonController.nextPageButton.performClick();
		TestBooks.idle(300);
		assertEquals("page 2 after next", 1, c.CurrentSlice);
		View page2 = c.indexOfImageSection.get(1);
		assertEquals("page2.png", page2.getTag());
		assertTrue("page 2 shows no image", page2.getBackground() instanceof BitmapDrawable);
		c.buttonController.prevPageButton.performClick();
		TestBooks.idle(300);
		assertEquals("page 1 after previous", 0, c.CurrentSlice);

		c.buttonController.jumpPageButton.performClick();
		TestBooks.idle(100);
		assertEquals(View.VISIBLE, c.galleryContainer.getVisibility());
		c.singleRowMenu.performItemClick(null, 2, 2);
		TestBooks.idle(300);
		assertEquals("page 3 by the jump menu", 2, c.CurrentSlice);
		assertEquals(View.GONE, c.galleryContainer.getVisibility());

		c.buttonController.prevPageButton.performClick();
		TestBooks.idle(300);
		assertNotNull("no bookmark button (43) on the toolbar", c.buttonController.bookmarkImageButton.getParent());
		c.buttonController.bookmarkImageButton.performClick();
		assertTrue(Main.bookSettingController.isBookMarkPageExist(1));
		TestBooks.close(main);
		assertTrue(new String(Files.readAllBytes(new File(book, "bookSetting.dat").toPath()), "UTF-8").contains("<BookMarkPages>1</BookMarkPages>"));

		Bundle extras = new Bundle();
		extras.putInt("JumpPage", 1);
		main = TestBooks.open(book, extras);
		c = Main.controller;
		assertEquals("the JumpPage extra", 1, c.CurrentSlice);
		assertTrue("bookmark on page 2 after reopening", Main.bookSettingController.isBookMarkPageExist(1));
		assertFalse(Main.bookSettingController.isBookMarkPageExist(0));
		c.buttonController.bookmarkImageButton.performClick();
		assertFalse("bookmark removed", Main.bookSettingController.isBookMarkPageExist(1));
		TestBooks.close(main);
	}

	@Test
	public void aTapOnTheBooksFileLinkOpensTheFile() throws Exception {
		File book = TestBooks.makeBook(1, "<WhiteboardObject FormatterType=\"Hamastar.AddIns.Whiteboard.HyperLinkObjectFormatter\" Identifier=\"link\""
				+ " InteractiveType=\"PathFileName\" PathFileName=\"map.png\" BoundaryPoint.Bounds.Location.X=\"100\" BoundaryPoint.Bounds.Location.Y=\"100\""
				+ " BoundaryPoint.Bounds.Size.Width=\"80\" BoundaryPoint.Bounds.Size.Height=\"40\" InitialTargetSize.Width=\"400\" InitialTargetSize.Height=\"300\"/>");
		TestBooks.resource(book, "map.png", TestBooks.png(20, 20, Color.RED));
		Main main = TestBooks.open(book);
		HyperLinkObject link = TestBooks.first(Main.controller.indexOfImageSection.get(0), HyperLinkObject.class);
		shadowOf(main).clearNextStartedActivities();
		long t = SystemClock.uptimeMillis();
		link.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		link.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		Intent viewer = shadowOf(main).getNextStartedActivity();
		assertNotNull("the file link opened nothing", viewer);
		assertEquals("image/*", viewer.getType());
		TestBooks.close(main);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as on a device, a missing image file decodes to null
	public void aCoverPictureWhoseImageIsMissingTakesATouch() throws Exception {
		Main main = TestBooks.open(TestBooks.makeBook(1, "<WhiteboardObject FormatterType=\"Hamastar.AddIns.Whiteboard.ErasingPictureObjectFormatter\" Identifier=\"cover\""
				+ " XFileName=\"missing.png\" BoundaryPoint.Bounds.Location.X=\"100\" BoundaryPoint.Bounds.Location.Y=\"100\""
				+ " BoundaryPoint.Bounds.Size.Width=\"80\" BoundaryPoint.Bounds.Size.Height=\"40\" InitialTargetSize.Width=\"400\" InitialTargetSize.Height=\"300\"/>"));
		ErasingPictureObject cover = TestBooks.first(Main.controller.indexOfImageSection.get(0), ErasingPictureObject.class);
		long t = SystemClock.uptimeMillis();
		cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		cover.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 30, 20, 0));
		cover.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 30, 20, 0));
		cover.draw(new Canvas(Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888)));
		TestBooks.close(main);
	}

	@Test
	public void aLargePictureIsDecodedSampled() throws Exception {
		File book = TestBooks.makeBook(1, "<WhiteboardObject FormatterType=\"Hamastar.AddIns.Whiteboard.PictureObjectFormatter\" Identifier=\"photo\""
				+ " XFileName=\"photo.png\" BoundaryPoint.Bounds.Location.X=\"100\" BoundaryPoint.Bounds.Location.Y=\"100\""
				+ " BoundaryPoint.Bounds.Size.Width=\"80\" BoundaryPoint.Bounds.Size.Height=\"60\" InitialTargetSize.Width=\"400\" InitialTargetSize.Height=\"300\"/>");
		TestBooks.resource(book, "photo.png", TestBooks.png(1600, 1200, Color.BLUE)); // over 6 screens of pixels
		Main main = TestBooks.open(book);
		PictureObject photo = TestBooks.first(Main.controller.indexOfImageSection.get(0), PictureObject.class);
		assertTrue("decoded at full size", ((BitmapDrawable) photo.getBackground()).getBitmap().getWidth() < 1600);
		TestBooks.close(main);
	}

	@Test
	public void aPageWhoseImageIsMissingIsNotLoadedOverAndOver() throws Exception {
		File book = TestBooks.makeBook(1);
		new File(book, Config.ResourceDirectoryPath + File.separator + "page1.dat").delete();
		Main main = TestBooks.open(book);
		TestBooks.idle(1000);
		int loads = pageLoads("page1.dat");
		TestBooks.idle(500);
		assertEquals("the missing page image is loaded again and again", loads, pageLoads("page1.dat"));
		TestBooks.close(main);
	}

	/** How often the reader has started to load the named page image so far (its loader logs each start). */
	private static int pageLoads(String name) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ImageLoader"))
			if (item.msg.startsWith("LoadImage(name " + name + ","))
				n++;
		return n;
	}

	@Test
	public void theBookmarkListShowsThePageThumbnail() throws Exception {
		Main main = TestBooks.open(TestBooks.makeBook(3));
		Controller c = Main.controller;
		c.buttonController.nextPageButton.performClick();
		TestBooks.idle(300);
		c.buttonController.bookmarkImageButton.performClick();
		c.buttonController.jumpPageButton.performClick(); // opens on the bookmark list
		TestBooks.idle(300);
		ImageView thumbnail = TestBooks.first(c.bookmarkMenu, ImageView.class);
		assertTrue("page 2's thumbnail wiped", thumbnail.getDrawable() instanceof BitmapDrawable);
		TestBooks.close(main);
	}

	@Test
	public void turnsInThePageFlipContainer() throws Exception {
		TestBooks.open(TestBooks.makeBook(2, Collections.singletonMap("FlipMode", "slide")));
		Controller c = Main.controller;
		assertTrue(c.motherBoardContainer instanceof PageFlipperMotherBoardContainer);
		c.buttonController.nextPageButton.performClick();
		TestBooks.idle(300);
		assertEquals(1, c.CurrentSlice);
	}

	@Test
	public void refusesABookForAnotherSystem() throws Exception {
		Main main = TestBooks.open(TestBooks.makeBook(3, Collections.singletonMap("OSVersion", "iOS")));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull("no version error", dialog);
		assertTrue(String.valueOf(shadowOf(dialog).getMessage()).contains("iOS"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBooks.idle(100);
		assertTrue("the book stays open", main.isFinishing());
	}

	@Test
	public void closesABookPastItsReadingDueDay() throws Exception {
		// .NET ticks of 2001-01-01: long past.
		Main main = TestBooks.open(TestBooks.makeBook(2, Collections.singletonMap("ReadingDueDay", "631139040000000000")));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull("no out-of-date message", dialog);
		assertEquals(Config.StringsDic.get("bookOutOfDateMsg"), String.valueOf(shadowOf(dialog).getTitle()));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBooks.idle(100);
		assertTrue("the book stays open", main.isFinishing());
	}

	@Test
	public void aTrialBookOpensInItsTrialAndIsRefusedAfterIt() throws Exception {
		Map<String, String> trial = new HashMap<>();
		trial.put("CanCheckExpire", "1");
		trial.put("EndTrail", "3155378975999999999"); // .NET ticks of 9999-12-31: in its trial
		Main main = TestBooks.open(TestBooks.makeBook(2, trial));
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog(); // the loading progress
		assertFalse("refused in its trial", shown != null && Config.StringsDic.get("bookOutOfDateMsg").equals(String.valueOf(shadowOf(shown).getTitle())));
		ImageView mark = (ImageView) TestBooks.field(Main.controller.indexOfImageSection.get(0), "TrialPicture");
		assertNotNull("no trial watermark", mark.getDrawable());
		TestBooks.close(main);

		trial.put("EndTrail", "631139040000000000"); // 2001-01-01: the trial is over
		main = TestBooks.open(TestBooks.makeBook(2, trial));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull("not refused after its trial", dialog);
		assertEquals(Config.StringsDic.get("bookOutOfDateMsg"), String.valueOf(shadowOf(dialog).getTitle()));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBooks.idle(100);
		assertTrue("the book stays open", main.isFinishing());
	}

	@Test
	public void doorLockAsksForThePassword() throws Exception {
		Config.setVersion(RuntimeEnvironment.getApplication().getPackageName(), RuntimeEnvironment.getApplication());
		boolean configured = Config.useeBookDoorLock;
		Config.useeBookDoorLock = true;
		try {
			Main main = TestBooks.open(TestBooks.makeBook(2, Collections.singletonMap("eBookDoorLock", "bm90IHRoZSBrZXk=")));
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertNotNull("no password asked", dialog);
			assertEquals(Config.StringsDic.get("password"), String.valueOf(shadowOf(dialog).getTitle()));
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestBooks.idle(100);
			assertTrue("opened without its password", main.isFinishing());
		} finally {
			Config.useeBookDoorLock = configured;
		}
	}
}
