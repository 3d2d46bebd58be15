package jalsanor.hamastars.ebook;

import static jalsanor.hamastars.ebook.TestBooks.all;
import static jalsanor.hamastars.ebook.TestBooks.field;
import static jalsanor.hamastars.ebook.TestBooks.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.NoteManagement.NoteListView;
import jalsanor.hamastars.ebook.WhiteBoardObject.BrushObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Sticky.StickyObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.photo.PhotoObject;
import jalsanor.hamastars.ebook.database.NoteData;
import jalsanor.hamastars.ebook.database.NoteDataOperator;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/** Notes drawn and placed through the reader's toolbar, saved, found again; the note list. */
@RunWith(RobolectricTestRunner.class)
public class ReaderNotesTest {
	private static long clock = SystemClock.uptimeMillis();
	private static File servers;

	@BeforeClass
	public static void startServers() throws Exception {
		servers = TestServers.start();
	}

	@AfterClass
	public static void stopServers() {
		TestServers.stop();
	}

	/** One finger: down at the first point, moves through the rest, up at the last (times well apart from other strokes). */
	private static void stroke(View v, float... xy) {
		long down = clock += 1000;
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		for (int i = 2; i < xy.length; i += 2)
			v.dispatchTouchEvent(MotionEvent.obtain(down, clock += 20, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
		v.dispatchTouchEvent(MotionEvent.obtain(down, clock += 20, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
	}

	private static ImageSection page(int i) {
		return (ImageSection) Main.controller.ProcedureSliceList.get(i).motherboard.section;
	}

	private static <T> List<T> objects(ImageSection s, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (UserCreateObject o : s.userCreateObjectList)
			if (type.isInstance(o) && ((View) o).getParent() == s)
				found.add(type.cast(o));
		return found;
	}

	private static void confirm() throws InterruptedException {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBooks.idle(100);
	}

	/** Row i of the note list: its edit and delete buttons are the two children of its first child. */
	private static ViewGroup noteRow(NoteListView list, int i) throws Exception {
		return (ViewGroup) ((LinearLayout) ((ScrollView) field(list, "noteListscrollView")).getChildAt(0)).getChildAt(i);
	}

	private static void openNoteList(Controller c) throws InterruptedException {
		// The note list button is on the sub toolbar of the note management button, which stays open after use.
		if (c.subToolBarView.getVisibility() != View.VISIBLE)
			c.buttonController.noteManagementButton.performClick();
		c.buttonController.noteListButton.performClick();
		TestBooks.idle(100);
		assertEquals(View.VISIBLE, c.noteListView.getVisibility());
	}

	@Test
	public void drawsErasesPlacesSavesAndReopensNotesAndManagesTheNoteList() throws Exception {
		File book = TestBooks.makeBook(3);
		Main main = TestBooks.open(book);
		Controller c = Main.controller;
		assertNotNull("Main built no pages", c);
		c.buttonController.nextPageButton.performClick();
		TestBooks.idle(300);
		ImageSection s = page(1);
		String firstNote = Main.currentNoteID;

		// Two strokes with the pen, then the eraser's rectangle over the second one only.
		c.buttonController.drawButton_red.performClick();
		stroke(s, 20, 20, 60, 30, 100, 40);
		stroke(s, 20, 150, 80, 170, 140, 190);
		assertEquals(2, objects(s, BrushObject.class).size());
		c.buttonController.eraseButton.performClick();
		stroke(s, 10, 140, 80, 180, 150, 200);
		confirm();
		List<BrushObject> brushes = objects(s, BrushObject.class);
		assertEquals("one stroke erased", 1, brushes.size());
		Object kept = brushes.get(0).getAttribute().get("Identifier");

		// A sticky note in the top left corner, a text note in the bottom right one, with text typed into it.
		c.buttonController.pasteButton.performClick();
		stroke(s, 5, 5);
		c.buttonController.textboxButton.performClick();
		stroke(s, s.getWidth() - 5, s.getHeight() - 5);
		List<StickyObject> stickies = objects(s, StickyObject.class);
		assertEquals(2, stickies.size());
		first(stickies.get(1), EditText.class).setText("remember this");
		assertEquals(GlobalSetting.CurrentTouchState.none, c.currentTouchState);

		NoteData noteRow = NoteDataOperator.Notes.getNoteByNoteID(GlobalSetting.dataOpenHelper, firstNote);
		noteRow.setSavedTime("0");
		NoteDataOperator.Notes.updateNote(GlobalSetting.dataOpenHelper, noteRow);
		c.buttonController.saveButton.performClick();
		TestBooks.idle(100);
		File saved = new File(book, Config.userCreateObjectDirectoryName + "/" + firstNote + "/" + Config.userCreateObjectDictionaryFileName + ".xml");
		String xml = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
		assertTrue(xml, xml.contains("<ProcedureSlice page=\"1\">") && xml.contains(kept.toString()) && xml.contains("remember this"));
		assertNotEquals("the Notes row's saved time", "0", NoteDataOperator.Notes.getNoteByNoteID(GlobalSetting.dataOpenHelper, firstNote).getSavedTime());
		TestBooks.close(main);

		main = TestBooks.open(book);
		c = Main.controller;
		assertEquals(firstNote, Main.currentNoteID);
		assertEquals("nothing on page 1", 0, page(0).userCreateObjectList.size());
		c.buttonController.nextPageButton.performClick();
		TestBooks.idle(300);
		s = page(1);
		assertEquals(kept, objects(s, BrushObject.class).get(0).getAttribute().get("Identifier"));
		assertEquals(1, objects(s, BrushObject.class).size());
		stickies = objects(s, StickyObject.class);
		assertEquals(2, stickies.size());
		assertEquals("stickyDraw", stickies.get(0).getAttribute().get("StickyViewType"));
		assertEquals("remember this", first(stickies.get(1), EditText.class).getText().toString());

		// A second note from the note list starts empty.
		openNoteList(c);
		NoteListView list = c.noteListView;
		((EditText) field(list, "newNoteNameEditView")).setText("second");
		((View) field(list, "newNoteButton")).performClick();
		confirm();
		String secondNote = Main.currentNoteID;
		assertNotEquals(firstNote, secondNote);
		assertEquals(2, NoteDataOperator.Notes.getNotesByBookID(GlobalSetting.dataOpenHelper, Main.bookData.getBookID()).size());
		assertEquals(0, objects(page(1), UserCreateObject.class).size());

		// Renamed: the current note is the first row.
		openNoteList(c);
		ViewGroup row = noteRow(list, 0);
		View edit = ((ViewGroup) row.getChildAt(0)).getChildAt(0);
		edit.performClick();
		first(row, EditText.class).setText("renamed");
		edit.performClick();
		assertEquals("renamed", NoteDataOperator.Notes.getNoteByNoteID(GlobalSetting.dataOpenHelper, secondNote).getSavedName());

		// Deleted: the list goes back to the first note and its objects.
		((ViewGroup) row.getChildAt(0)).getChildAt(1).performClick();
		confirm();
		assertEquals(firstNote, Main.currentNoteID);
		assertNull(NoteDataOperator.Notes.getNoteByNoteID(GlobalSetting.dataOpenHelper, secondNote));
		assertEquals(1, NoteDataOperator.Notes.getNotesByBookID(GlobalSetting.dataOpenHelper, Main.bookData.getBookID()).size());
		assertEquals(3, objects(page(1), UserCreateObject.class).size());
		TestBooks.close(main);
	}

	@Test
	public void aStickySavedMinimisedOpensToItsSizeWhenTappedAfterReopening() throws Exception {
		File book = TestBooks.makeBook(1);
		Main main = TestBooks.open(book);
		Main.controller.buttonController.textboxButton.performClick();
		stroke(page(0), 150, 150);
		StickyObject sticky = objects(page(0), StickyObject.class).get(0);
		int width = sticky.getLayoutParams().width;
		((View) field(sticky, "minBtn")).performClick();
		Main.controller.buttonController.saveButton.performClick();
		TestBooks.idle(100);
		TestBooks.close(main);

		main = TestBooks.open(book);
		sticky = objects(page(0), StickyObject.class).get(0);
		assertEquals(false, sticky.getAttribute().get("StickyViewVisibility"));
		stroke(sticky, 5, 5);
		assertEquals(true, sticky.getAttribute().get("StickyViewVisibility"));
		assertEquals(width, sticky.getLayoutParams().width, 1);
		TestBooks.close(main);
	}

	@Test
	public void thePalettesColourAndSizeDrawTheNextStroke() throws Exception {
		Main main = TestBooks.open(TestBooks.makeBook(1));
		Controller c = Main.controller;
		c.buttonController.paletteButton.performClick();
		assertEquals(View.VISIBLE, c.paletteView.getVisibility());
		((EditText) field(c.paletteView, "colorEditText")).setText("FF00A000");
		((SeekBar) field(c.paletteView, "fontSizeBar")).setProgress(30);
		((View) field(c.paletteView, "okBtn")).performClick();
		assertEquals(View.GONE, c.paletteView.getVisibility());
		assertEquals(GlobalSetting.CurrentTouchState.draw, c.currentTouchState);

		stroke(page(0), 20, 20, 60, 30, 100, 40);
		BrushObject brush = objects(page(0), BrushObject.class).get(0);
		assertEquals(0xFF00A000, brush.getAttribute().get("ForeColor"));
		assertEquals(30, brush.getAttribute().get("PixelSize"));
		TestBooks.close(main);
	}

	@Test
	public void placesThePictureTheGalleryReturnsWhereThePageWasTapped() throws Exception {
		File book = TestBooks.makeBook(2);
		Main main = TestBooks.open(book);
		Controller c = Main.controller;
		ImageSection s = page(0);
		c.buttonController.importPictureButton.performClick();
		stroke(s, 100, 80);
		AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		first(shadowOf(choice).getView(), TextView.class).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Config.PackageName + ".ACTION_PICK", pick.intent.getAction());

		File picked = new File(book, "picked.png");
		Files.write(picked.toPath(), TestBooks.png(60, 40, java.awt.Color.RED));
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("single_path", picked.getAbsolutePath()));
		TestBooks.idle(100);
		List<PhotoObject> photos = objects(s, PhotoObject.class);
		assertEquals(1, photos.size());
		assertTrue("the picture is copied into the book", new File(c.externalPicturePath).exists());
		android.widget.RelativeLayout.LayoutParams at = (android.widget.RelativeLayout.LayoutParams) photos.get(0).getLayoutParams();
		assertEquals("centred on the tap", 100, at.leftMargin + at.width / 2, 2);
		TestBooks.close(main);
	}

	@Test
	public void hidesUploadsAndTakesTheNoteBackFromTheServer() throws Exception {
		File book = TestBooks.makeBook(2);
		Main main = TestBooks.open(book);
		Controller c = Main.controller;
		ImageSection s = page(0);
		c.buttonController.textboxButton.performClick();
		stroke(s, 5, 5);
		StickyObject sticky = objects(s, StickyObject.class).get(0);
		first(sticky, EditText.class).setText("shared text");
		c.buttonController.hideNoteButton.performClick();
		assertEquals(View.GONE, sticky.getVisibility());
		c.buttonController.hideNoteButton.performClick();
		assertEquals(View.VISIBLE, sticky.getVisibility());

		// Upload under the name "mine" as alice: refused with a wrong password, kept with hers.
		File notes = new File(servers, "notes");
		for (String password : new String[] { "wrong", "alice123" }) {
			c.buttonController.uploadButton.performClick();
			AlertDialog upload = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			List<EditText> fields = new ArrayList<>();
			all(shadowOf(upload).getView(), EditText.class, fields);
			fields.get(0).setText("mine");
			fields.get(1).setText("alice");
			fields.get(2).setText(password);
			upload.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			String answer = Config.StringsDic.get(password.equals("wrong") ? "uploadFailed" : "uploadSuccess");
			assertEquals(answer, TestBooks.dialogTitle(Config.StringsDic.get("uploadFailed"), Config.StringsDic.get("uploadSuccess")));
		}
		assertTrue("nothing uploaded", notes.list() != null && notes.list().length == 1);
		File uploaded = notes.listFiles()[0];
		assertTrue(uploaded.getName(), uploaded.getName().startsWith("android_" + c.Identifier + "_mine_"));
		assertTrue(new String(Files.readAllBytes(uploaded.toPath()), "UTF-8").contains("shared text"));

		// The server serves this book (named by its folder) and holds a note of another of its books, left out of this book's list.
		File served = new File(servers, "categories/1/books/9/content");
		served.mkdirs();
		Files.write(new File(served.getParentFile(), "book.properties").toPath(), ("FileName=" + book.getName()).getBytes());
		Files.copy(new File(book, "index.dat").toPath(), new File(served, "index.xml").toPath());
		Files.copy(uploaded.toPath(), new File(notes, "android_sample1_theirs_20240101000000.xml").toPath());

		// Changed here after the upload, then the note source changed to the uploaded note: the page shows the server's text.
		first(sticky, EditText.class).setText("changed here");
		c.buttonController.changeNoteSourceButton.performClick();
		TestBooks.idle(100);
		AlertDialog login = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog sources = null;
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && (sources = (AlertDialog) ShadowAlertDialog.getLatestDialog()) == login;)
			TestBooks.idle(100);
		assertEquals(2, sources.getListView().getCount());
		shadowOf(sources).clickOnItem(1);
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && objects(page(0), StickyObject.class).contains(sticky);)
			TestBooks.idle(100);
		assertEquals("shared text", first(objects(page(0), StickyObject.class).get(0), EditText.class).getText().toString());
		TestBooks.close(main);
	}
}
