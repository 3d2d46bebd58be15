package jalsanor.hamastars.ebook.GoEzB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import jalsanor.hamastars.ebook.Controller;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.TestBooks;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject.EmbeddedObject;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.InteractiveBoardStyleObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.bookcaseView.MaterialView;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * The editor: a new book from the GoEzB bookcase's blank template opens in edit mode; the page-style
 * manager adds a board page, a board slot's picture-scroll choice (the picker's result, request 206) adds a scroll
 * of two pictures, the toolbar's page tools add pages (103) and delete one (104), and the local save
 * writes the pages that remain and the scroll into index.dat.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class GoEzBEditorTest {

	/** The first view of that class name, holding a text view with that text (any, when text is null). */
	static View named(View root, String simpleName, String text) {
		for (View v : TestBooks.all(root, View.class, new ArrayList<>()))
			if (v.getClass().getSimpleName().equals(simpleName) && (text == null || text(v, text) != null))
				return v;
		return null;
	}

	static TextView text(View root, String text) {
		for (TextView v : TestBooks.all(root, TextView.class, new ArrayList<>()))
			if (v.getText().toString().contains(text))
				return v;
		return null;
	}

	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void boardStyleAndPictureScrollSavedIntoTheIndex() throws Exception {
		Config.SDCardRoot = Environment.getExternalStorageDirectory();
		GlobalSetting.dataOpenHelper = null;
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Config.setVersion(host.getPackageName(), host);
		// the GoEzB editor build's keys (README)
		boolean teachingCloud = Config.isTeachingCloud;
		Config.IsGoEzB_BookCase = true;
		Config.isTeachingCloud = false;
		try {
			// The editor's bookcase: a new book from the blank template opens in edit mode.
			Intent editor = new Intent().putExtra("DefaultShowCreateBookView", true);
			FliperBookCase bookcase = Robolectric.buildActivity(FliperBookCase.class, editor).setup().get();
			TestBooks.idle(1500);
			View picker = TestBooks.all(bookcase.getWindow().getDecorView(), MaterialView.class, new ArrayList<>()).get(0);
			for (View v : TestBooks.all(picker, View.class, new ArrayList<>()))
				if ("00".equals(v.getTag()))
					v.performClick();
			TestBooks.idle(500);
			File book = new File(Config.getTargetDirectoryPath());
			Intent open = shadowOf(bookcase).getNextStartedActivity();
			Controller before = Main.controller;
			Main main = Robolectric.buildActivity(Main.class, open).setup().get();
			for (int i = 0; i < 100 && Main.controller == before; i++)
				TestBooks.idle(100);
			Controller c = Main.controller;
			assertTrue(GlobalSetting.isEditBook);
			assertNotNull("no editor", c.goezbController);
			int pages = c.ProcedureSliceList.size();

			c.buttonController.boardStyleManagementButton.performClick();
			View styles = c.goezbController.boardStyleManagementView;
			assertEquals(View.VISIBLE, styles.getVisibility());
			named(styles, "StyleChoiceView", null).performClick();
			text(styles, Utility.getString("nextStep", "下一步")).performClick();
			TestBooks.idle(500);
			assertEquals("a page for the chosen style", pages + 1, c.ProcedureSliceList.size());
			InteractiveBoardStyleObject board = c.imageSection.interactiveBoardStyleObject;
			assertNotNull("no board on the new page", board);
			assertEquals(4, board.embeddedObjectList.size());

			EmbeddedObject slot = board.embeddedObjectList.get(0);
			tap(slot);
			TestBooks.idle(100);
			View choice = c.goezbController.interactiveObjectTypeSelectionView;
			assertNotNull("no type choice", choice);
			named(choice, "TypeButton", Utility.getString("pictureScroll", "動態平移")).performClick();
			ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(Config.PackageName + ".ACTION_MULTIPLE_PICK", pick.intent.getAction());

			File dir = Files.createTempDirectory("pics").toFile();
			String[] paths = new String[2];
			for (int i = 0; i < 2; i++) {
				File f = new File(dir, "pic" + i + ".png");
				Files.write(f.toPath(), TestBooks.png(80, 60, i == 0 ? Color.RED : Color.BLUE));
				paths[i] = f.getAbsolutePath();
			}
			shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("all_path", paths));
			TestBooks.idle(200);
			for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs())
				if (d.isShowing())
					((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestBooks.idle(1000);

			// the toolbar's page tools: 103 on the cover adds a page before the board page, which stays the one edited
			// when turned to; 103 on the end page shows the new page in its place, and 104 deletes that page again
			c.buttonController.prevPageButton.performClick();
			TestBooks.idle(500);
			c.buttonController.plusSliceButton.performClick();
			assertEquals(pages + 2, c.ProcedureSliceList.size());
			c.buttonController.nextPageButton.performClick();
			TestBooks.idle(500);
			assertSame("the board page isn't the one edited", board, c.imageSection.interactiveBoardStyleObject);
			for (int i = 0; i < 2; i++) {
				c.buttonController.nextPageButton.performClick();
				TestBooks.idle(500);
			}
			ImageSection end = c.imageSection;
			c.buttonController.plusSliceButton.performClick();
			assertNotSame("the new page isn't shown", end, c.imageSection);
			c.buttonController.minusSliceButton.performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestBooks.idle(500);

			c.buttonController.saveButton.performClick();
			c.saveView2.saveLocalRadioButton.setChecked(true);
			named(c.saveView2, "BlackTextButton", Utility.getString("okMsg", "確定")).performClick();
			TestBooks.idle(500);
			String index = new String(Files.readAllBytes(new File(book, "index.dat").toPath()), StandardCharsets.UTF_8);
			assertEquals(pages + 2, index.split("<ProcedureSlice ").length - 1);
			assertTrue("no picture scroll in the index", index.contains("Hamastar.AddIns.Whiteboard.PictureScrollObjectFormatter"));
			assertTrue(new File(book, Config.ResourceDirectoryPath + "/pic0.dat").exists());
		} finally {
			FliperBookCase.IsGoEzB_BookCase = false;
			Config.isTeachingCloud = teachingCloud;
		}
	}

	/**
	 * Drags a board slot's picture with a long press onto another picture (a swap), then onto an empty slot (a move);
	 * each is saved in the note and kept on reopening.
	 */
	@Test
	public void longPressSwapAndMoveOfPicturesAreKeptAfterReopening() throws Exception {
		File book = TestBooks.makeBook(1);
		TestBooks.resource(book, "red.png", TestBooks.png(80, 60, Color.RED));
		TestBooks.resource(book, "blue.png", TestBooks.png(80, 60, Color.BLUE));
		File notes = new File(book, Config.userCreateObjectDirectoryName);
		new File(notes, "20240101000000").mkdirs();
		Files.write(new File(notes, Config.currentNoteFileName).toPath(), "20240101000000".getBytes(StandardCharsets.UTF_8));
		String picture = "<UserCreateObject FormatterType=\"Hamastar.AddIns.Whiteboard.InteractiveBoardStyle.PictureObjectFormatter\" BoardIdentifier=\"board\""
				+ " Rotation=\"0\" InBoardX=\"0\" InBoardY=\"0\" WidthRatioToBoard=\"0\" HeightRatioToBoard=\"0\"";
		Files.write(new File(notes, "20240101000000/" + Config.userCreateObjectDictionaryFileName + ".xml").toPath(), ("<ProcedureSliceList><ProcedureSlice page=\"0\"><UserCreateObjectList>"
				+ "<UserCreateObject FormatterType=\"Hamastar.AddIns.Whiteboard.InteractiveBoardStyleObjectFormatter\" Identifier=\"board\" StyleID=\"1\" EmbeddedObjectIDList=\"a,b, , \""
				+ " BoundaryPoint.Bounds.Location.X=\"0\" BoundaryPoint.Bounds.Location.Y=\"0\" BoundaryPoint.Bounds.Size.Width=\"400\" BoundaryPoint.Bounds.Size.Height=\"300\""
				+ " InitialTargetSize.Width=\"400\" InitialTargetSize.Height=\"300\"/>" + picture + " Identifier=\"a\" FileNameList=\"red.dat\"/>" + picture
				+ " Identifier=\"b\" FileNameList=\"blue.dat\"/></UserCreateObjectList></ProcedureSlice></ProcedureSliceList>").getBytes(StandardCharsets.UTF_8));
		Main main = TestBooks.open(book);
		assertEquals("red.dat", Main.controller.imageSection.interactiveBoardStyleObject.embeddedObjectList.get(0).getAttribute().get("FileNameList"));

		// red from a onto blue in b (a swap), then, reopened, red from b onto the empty third slot (a move)
		for (int[] drag : new int[][] { { 0, 1 }, { 1, 2 } }) {
			List<EmbeddedObject> slots = Main.controller.imageSection.interactiveBoardStyleObject.embeddedObjectList;
			EmbeddedObject from = slots.get(drag[0]), to = slots.get(drag[1]);
			long t = SystemClock.uptimeMillis();
			from.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // held: the long press
			float x = to.getLeft() - from.getLeft() + 5, y = to.getTop() - from.getTop() + 5;
			from.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, x, y, 0));
			from.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, x, y, 0));
			Main.controller.buttonController.saveButton.performClick();
			TestBooks.close(main);
			main = TestBooks.open(book);
		}
		List<EmbeddedObject> slots = Main.controller.imageSection.interactiveBoardStyleObject.embeddedObjectList;
		assertEquals("blue.dat", slots.get(0).getAttribute().get("FileNameList"));
		assertNull("the moved picture's old slot is empty", slots.get(1).getAttribute());
		assertEquals("red.dat", slots.get(2).getAttribute().get("FileNameList"));
	}

	/** Two fingers at height y, 40 px apart. */
	private static MotionEvent twoFingers(long t, int action, float y) {
		MotionEvent.PointerProperties[] id = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			id[i].id = i;
			at[i].x = 10 + 40 * i;
			at[i].y = y;
		}
		return MotionEvent.obtain(t, t, action, 2, id, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** A picture that two fingers move down is there after saving and reopening. */
	@Test
	public void aPinchedPictureKeepsItsHeightAfterReopening() throws Exception {
		File book = TestBooks.makeBook(1);
		TestBooks.resource(book, "red.png", TestBooks.png(80, 60, Color.RED));
		File notes = new File(book, Config.userCreateObjectDirectoryName);
		new File(notes, "20240101000000").mkdirs();
		Files.write(new File(notes, Config.currentNoteFileName).toPath(), "20240101000000".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(notes, "20240101000000/" + Config.userCreateObjectDictionaryFileName + ".xml").toPath(), ("<ProcedureSliceList><ProcedureSlice page=\"0\"><UserCreateObjectList>"
				+ "<UserCreateObject FormatterType=\"Hamastar.AddIns.Whiteboard.InteractiveBoardStyleObjectFormatter\" Identifier=\"board\" StyleID=\"1\" EmbeddedObjectIDList=\"a, , , \""
				+ " BoundaryPoint.Bounds.Location.X=\"0\" BoundaryPoint.Bounds.Location.Y=\"0\" BoundaryPoint.Bounds.Size.Width=\"400\" BoundaryPoint.Bounds.Size.Height=\"300\""
				+ " InitialTargetSize.Width=\"400\" InitialTargetSize.Height=\"300\"/><UserCreateObject FormatterType=\"Hamastar.AddIns.Whiteboard.InteractiveBoardStyle.PictureObjectFormatter\""
				+ " BoardIdentifier=\"board\" Identifier=\"a\" FileNameList=\"red.dat\" Rotation=\"0\" InBoardX=\"0\" InBoardY=\"0\" WidthRatioToBoard=\"0\" HeightRatioToBoard=\"0\"/>"
				+ "</UserCreateObjectList></ProcedureSlice></ProcedureSliceList>").getBytes(StandardCharsets.UTF_8));
		Main main = TestBooks.open(book);
		TestBooks.idle(500);
		EmbeddedObject slot = Main.controller.imageSection.interactiveBoardStyleObject.embeddedObjectList.get(0);
		long t = SystemClock.uptimeMillis();
		slot.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
		slot.dispatchTouchEvent(twoFingers(t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20));
		slot.dispatchTouchEvent(twoFingers(t + 50, MotionEvent.ACTION_MOVE, 50));
		slot.dispatchTouchEvent(twoFingers(t + 90, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50));
		slot.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 50, 0));
		int top = ((ViewGroup.MarginLayoutParams) slot.pictureObject.getLayoutParams()).topMargin;
		Main.controller.buttonController.saveButton.performClick();
		TestBooks.close(main);
		main = TestBooks.open(book);
		TestBooks.idle(500);
		slot = Main.controller.imageSection.interactiveBoardStyleObject.embeddedObjectList.get(0);
		assertEquals(top, ((ViewGroup.MarginLayoutParams) slot.pictureObject.getLayoutParams()).topMargin, 1);
		TestBooks.close(main);
	}
}
