package jalsanor.hamastars.ebook;

import static jalsanor.hamastars.ebook.QuestionExamTinCanTest.assertShows;
import static jalsanor.hamastars.ebook.QuestionExamTinCanTest.editPage;
import static jalsanor.hamastars.ebook.QuestionExamTinCanTest.messageBook;
import static jalsanor.hamastars.ebook.QuestionExamTinCanTest.object;
import static jalsanor.hamastars.ebook.QuestionExamTinCanTest.rect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.MouseDragDropProcedureSlice;

/**
 * Drag-and-drop pages: a picture dropped on its target and a line drawn between two connected
 * objects are judged right or wrong with the book's messages.
 */
@RunWith(RobolectricTestRunner.class)
public class DragDropConnectorTest {

	/** A connector object (the answer) from one object to another. */
	static String connector(String from, String to) {
		return rect("ConnectorObjectFormatter", "link", 100, 50, " From=\"" + from + "\" To=\"" + to + "\" ConnectOrderIndex=\"0\""
				+ " Interactivedirec=\"Unidirectional\" PixelSize=\"2\" ForeColor=\"-65536\"");
	}

	/** A book whose first page is a drag-and-drop page holding the given objects. */
	static Main openDragDropPage(String objects) throws Exception {
		File book = messageBook(objects);
		editPage(book, 1, "Hamastar.Project.GeneralProcedureSliceFormatter", "Hamastar.Project.MouseDragDropProcedureSliceFormatter");
		Main main = TestBooks.open(book);
		assertTrue(Main.controller.getIndexProcedureSlice(0) instanceof MouseDragDropProcedureSlice);
		return main;
	}

	/** A finger event at the centre of the page object, given to the reader's page view (Main.ScrollView) as the screen does. */
	static void touch(int action, String id) {
		InteractionObject o = object(0, id);
		int[] page = new int[2], screen = new int[2];
		((View) ((View) o).getParent()).getLocationInWindow(page);
		Main.ScrollView.getLocationInWindow(screen);
		Point p = o.getCenter();
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, p.x + page[0] - screen[0], p.y + page[1] - screen[1], 0);
		Main.ScrollView.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Drags from one object's centre to another's: a picture carried onto its target, or a line drawn between the two. */
	static void drag(String from, String to) throws Exception {
		touch(MotionEvent.ACTION_DOWN, from);
		touch(MotionEvent.ACTION_MOVE, to);
		touch(MotionEvent.ACTION_UP, to);
		TestBooks.idle(200);
	}

	@Test
	public void pictureDroppedOnItsTargetIsRightAndElsewhereWrong() throws Exception {
		Main main = openDragDropPage(rect("PictureObjectFormatter", "card", 150, 20, " isPictureDragObject=\"1\" XFileName=\"\"")
				+ rect("InteractiveTouchRectangleObjectFormatter", "box-right", 40, 200, "")
				+ rect("InteractiveTouchRectangleObjectFormatter", "box-wrong", 260, 200, "") + connector("card", "box-right"));
		GeneralProcedureSlice slice = Main.controller.getIndexProcedureSlice(0);
		Point start = object(0, "card").getCenter();

		drag("card", "box-wrong");
		assertShows("a wrong drop shows the book's error message", slice.errorMessageDialog, "Try again");
		assertNull(slice.correctMessageDialog);
		assertEquals("a wrong drop puts the picture back", start, object(0, "card").getCenter());

		drag("card", "box-right");
		assertShows("a right drop shows the book's correct message", slice.correctMessageDialog, "Well done");
		assertTrue(object(0, "link").getCorrect());
		assertEquals("the picture stays on its target", object(0, "box-right").getCenter(), object(0, "card").getCenter());
		TestBooks.close(main);
	}

	@Test
	public void lineBetweenConnectedObjectsIsRightAndToAnotherWrong() throws Exception {
		Main main = openDragDropPage(rect("InteractiveTouchRectangleObjectFormatter", "a", 100, 20, "")
				+ rect("InteractiveTouchRectangleObjectFormatter", "b", 220, 20, "")
				+ rect("InteractiveTouchRectangleObjectFormatter", "c", 220, 200, "") + connector("a", "b"));
		GeneralProcedureSlice slice = Main.controller.getIndexProcedureSlice(0);

		drag("a", "c");
		assertShows("a line to the wrong object shows the book's error message", slice.errorMessageDialog, "Try again");
		assertNull(slice.correctMessageDialog);

		drag("a", "b");
		assertShows("the connector's line shows the book's correct message", slice.correctMessageDialog, "Well done");
		assertTrue(object(0, "link").getCorrect());
		TestBooks.close(main);
	}
}
