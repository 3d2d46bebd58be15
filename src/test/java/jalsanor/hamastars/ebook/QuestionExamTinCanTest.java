package jalsanor.hamastars.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;

/**
 * Issue 15: the reader's question pages judge answers with the book's messages, the group exam counts and
 * uploads its score, and TinCan records reach the stand-in server or the local TinCan table when it is down.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionExamTinCanTest {
	static final String RECT = " BoundaryPoint.Bounds.Size.Width=\"100\" BoundaryPoint.Bounds.Size.Height=\"60\""
			+ " InitialTargetSize.Width=\"400\" InitialTargetSize.Height=\"300\" BorderColor=\"-65536\" BorderStyle=\"Solid\" BorderWidth=\"2\" LayerIndex=\"1\"";

	static File data;

	@BeforeClass
	public static void servers() throws Exception {
		data = TestServers.start();
	}

	@AfterClass
	public static void stopServers() {
		TestServers.stop();
	}

	/** A rectangle question object of the given formatter at x,y. */
	static String rect(String formatter, String id, int x, int y, String extra) {
		return "<WhiteboardObject FormatterType=\"Hamastar.AddIns.Whiteboard." + formatter + "\" Identifier=\"" + id + "\" Name=\"" + id + "\""
				+ " BoundaryPoint.Bounds.Location.X=\"" + x + "\" BoundaryPoint.Bounds.Location.Y=\"" + y + "\"" + RECT + extra + "/>";
	}

	/** Rewrites page (1-based) of the book's index: each pair of strings is replaced in that page's ProcedureSlice. */
	static void editPage(File book, int page, String... pairs) throws Exception {
		File index = new File(book, "index.dat");
		String xml = new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8);
		int start = xml.indexOf("<ProcedureSlice ", xml.indexOf("SliceIdentifier=\"slice-" + page + "\"") - 400);
		int end = xml.indexOf("</ProcedureSlice>", start);
		String slice = xml.substring(start, end);
		for (int i = 0; i < pairs.length; i += 2)
			slice = slice.replace(pairs[i], pairs[i + 1]);
		Files.write(index.toPath(), (xml.substring(0, start) + slice + xml.substring(end)).getBytes(StandardCharsets.UTF_8));
	}

	static InteractionObject object(int page, String id) {
		GeneralProcedureSlice slice = Main.controller.getIndexProcedureSlice(page);
		for (InteractionObject o : slice.interactionObjectList)
			if (o.getIdentifier().equals(id))
				return o;
		throw new AssertionError("no object " + id + " on page " + page);
	}

	/** The texts of the shown TextViews under a view. */
	static List<String> shownTexts(View v) {
		List<String> texts = new ArrayList<>();
		if (v.getVisibility() != View.VISIBLE)
			return texts;
		if (v instanceof TextView)
			texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts.addAll(shownTexts(((ViewGroup) v).getChildAt(i)));
		return texts;
	}

	static String xmlRun(String text) {
		return "&lt;Section&gt;&lt;Paragraph&gt;&lt;Run&gt;" + text + "&lt;/Run&gt;&lt;/Paragraph&gt;&lt;/Section&gt;";
	}

	@Test
	public void touchQuestionJudgesRightAndWrongWithTheBooksMessages() throws Exception {
		Map<String, String> project = new HashMap<>();
		project.put("DefaultCorrectMessageStr", xmlRun("Well done"));
		project.put("DefaultErrorMessageStr", xmlRun("Try again"));
		File book = TestBooks.makeBook(2, project,
				rect("InteractiveTouchRectangleObjectFormatter", "q-right", 20, 20, "")
						+ rect("LimitedRangeObjectFormatter", "q-wrong", 200, 20, ""));
		editPage(book, 1, "CorrectMode=\"NoMsg\"", "CorrectMode=\"Default\"");
		Main main = TestBooks.open(book);
		assertNotNull(main);

		((View) object(0, "q-wrong")).performClick();
		TestBooks.idle(200);
		GeneralProcedureSlice slice = Main.controller.getIndexProcedureSlice(0);
		assertNotNull("a wrong answer shows the error message", slice.errorMessageDialog);
		assertTrue(shownTexts(slice.errorMessageDialog).toString(), shownTexts(slice.errorMessageDialog).contains("Try again"));

		((View) object(0, "q-right")).performClick();
		TestBooks.idle(200);
		assertNotNull("a right answer shows the correct message", slice.correctMessageDialog);
		assertTrue(shownTexts(slice.correctMessageDialog).toString(), shownTexts(slice.correctMessageDialog).contains("Well done"));
		assertTrue(object(0, "q-right").getCorrect());
		TestBooks.close(main);
	}
}
