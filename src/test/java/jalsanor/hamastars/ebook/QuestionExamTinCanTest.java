package jalsanor.hamastars.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jalsanor.hamastars.ebook.GroupQuestion.ExamRevisedData;
import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.TinCan.DataBase.TinCanData;
import jalsanor.hamastars.ebook.TinCan.DataBase.TinCanDataOperator;
import jalsanor.hamastars.ebook.WhiteBoardObject.ExamFinishRectangleObject;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.CustomEditText;

/**
 * The reader's question pages judge answers with the book's messages, the group exam counts and
 * uploads its score, and TinCan records reach the stand-in server or the local TinCan table when it is down.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionExamTinCanTest {
	static final String RECT = " BoundaryPoint.Bounds.Size.Width=\"100\" BoundaryPoint.Bounds.Size.Height=\"60\""
			+ " InitialTargetSize.Width=\"400\" InitialTargetSize.Height=\"300\" BorderColor=\"-65536\" BorderStyle=\"Solid\" BorderWidth=\"2\" LayerIndex=\"1\" RectangleOrderIndex=\"0\"";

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

	/** Replaces text in the book's index. */
	static void editIndex(File book, String from, String to) throws Exception {
		File index = new File(book, "index.dat");
		String xml = new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8);
		Files.write(index.toPath(), xml.replace(from, to).getBytes(StandardCharsets.UTF_8));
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

	/** A two-page book whose first page holds the question XML and answers with the book's own messages. */
	static File messageBook(String question) throws Exception {
		Map<String, String> project = new HashMap<>();
		project.put("DefaultCorrectMessageStr", xmlRun("Well done"));
		project.put("DefaultErrorMessageStr", xmlRun("Try again"));
		File book = TestBooks.makeBook(2, project, question);
		editPage(book, 1, "CorrectMode=\"NoMsg\"", "CorrectMode=\"Default\"");
		return book;
	}

	static final String TOUCH_QUESTION = rect("InteractiveTouchRectangleObjectFormatter", "q-right", 20, 20, "")
			+ rect("LimitedRangeObjectFormatter", "q-wrong", 200, 20, "");

	static void assertShows(String what, View dialog, String text) {
		assertNotNull(what, dialog);
		assertTrue(what + ": " + shownTexts(dialog), shownTexts(dialog).contains(text));
	}

	/** A page's single-choice group of the exam (named Q1, as the first of its page), worth 10 points, holding the given objects. */
	static String group(String... ids) {
		StringBuilder g = new StringBuilder("<InteractionObjectGroupList><Group Name=\"Q1\" Identifier=\"group-" + ids[0]
				+ "\" Point=\"10\" Record=\"1\" GroupType=\"SingleChoice\">");
		for (String id : ids)
			g.append("<GroupObject Identifier=\"").append(id).append("\"/>");
		return g.append("</Group></InteractionObjectGroupList>").toString();
	}

	/** What the stand-in server kept of the uploads of one kind (records/KIND.log), waiting up to 10 s for text. */
	static String received(String kind, String text) throws Exception {
		File log = new File(data, "records/" + kind + ".log");
		long end = System.currentTimeMillis() + 10000;
		String got = "";
		while (!got.contains(text) && System.currentTimeMillis() < end) {
			TestBooks.idle(100);
			got = log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
		}
		return got;
	}

	@Test
	public void touchQuestionJudgesRightAndWrongWithTheBooksMessages() throws Exception {
		Main main = TestBooks.open(messageBook(TOUCH_QUESTION));
		assertNotNull(main);
		GeneralProcedureSlice slice = Main.controller.getIndexProcedureSlice(0);

		((View) object(0, "q-wrong")).performClick();
		TestBooks.idle(200);
		assertShows("a wrong answer shows the book's error message", slice.errorMessageDialog, "Try again");

		((View) object(0, "q-right")).performClick();
		TestBooks.idle(200);
		assertShows("a right answer shows the book's correct message", slice.correctMessageDialog, "Well done");
		assertTrue(object(0, "q-right").getCorrect());
		TestBooks.close(main);
	}

	@Test
	public void inputQuestionTakesAnyOfItsAnswersWhateverTheCase() throws Exception {
		File book = messageBook(rect("InteractiveTouchRectangleObjectFormatter", "blank", 20, 20, " Answer=\"Cat;Dog\" IsCaseSensitive=\"0\""));
		editPage(book, 1, "Hamastar.Project.GeneralProcedureSliceFormatter", "Hamastar.Project.InteractiveProcedureSliceFormatter");
		Main main = TestBooks.open(book);
		GeneralProcedureSlice slice = Main.controller.getIndexProcedureSlice(0);
		CustomEditText input = TestBooks.first((View) object(0, "blank"), CustomEditText.class);

		input.setText("rabbit");
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		TestBooks.idle(200);
		assertShows("a wrong answer shows the book's error message", slice.errorMessageDialog, "Try again");

		input.setText("dog");
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		TestBooks.idle(200);
		assertShows("the second alternative, in another case, is right", slice.correctMessageDialog, "Well done");
		TestBooks.close(main);
	}

	@Test
	public void operationRecordKeepsTheAnswersAndUploadsThem() throws Exception {
		File book = messageBook(TOUCH_QUESTION); // and a typed answer on page 2
		editPage(book, 2, "<WhiteboardObjectList>", "<WhiteboardObjectList>" + rect("InteractiveTouchRectangleObjectFormatter", "blank", 20, 20, " Answer=\"Cat;Dog\""),
				"Hamastar.Project.GeneralProcedureSliceFormatter", "Hamastar.Project.InteractiveProcedureSliceFormatter");
		Main main = TestBooks.open(book);
		try {
			View record = Main.controller.buttonController.operationRecordButton;
			// refused with a wrong password, kept with alice's own
			for (String password : new String[] { "wrong", "alice123" }) {
				record.performClick();
				assertEquals(GlobalSetting.RecordState.on, Main.controller.recordState);
				((View) object(0, "q-wrong")).performClick();
				((View) object(0, "q-right")).performClick();
				if (!password.equals("wrong")) {
					Main.controller.nextPageWithCustomBehavior();
					TestBooks.idle(300);
					CustomEditText input = TestBooks.first((View) object(1, "blank"), CustomEditText.class);
					input.setText("Dog");
					input.onEditorAction(EditorInfo.IME_ACTION_DONE);
				}
				record.performClick();
				TestBooks.idle(500);

				AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
				assertNotNull("ending the record asks for the account to upload it to", dialog);
				List<CustomEditText> fields = new ArrayList<>();
				TestBooks.all(dialog.getWindow().getDecorView(), CustomEditText.class, fields);
				fields.get(0).setText("alice");
				fields.get(1).setText(password);
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
				String answer = Config.StringsDic.get(password.equals("wrong") ? "uploadFailed" : "uploadSuccess");
				assertEquals(answer, TestBooks.dialogTitle(Config.StringsDic.get("uploadFailed"), Config.StringsDic.get("uploadSuccess")));
			}
			String upload = received("InsertAndroidExamRecordXML", "</AllRecord>");
			assertTrue(upload, upload.contains("<LoginID>alice</LoginID>"));
			assertTrue(upload, upload.contains("<KeyName>q-wrong</KeyName><Answer>N</Answer>") && upload.contains("<KeyName>q-right</KeyName><Answer>Y</Answer>"));
			assertTrue("the typed answer under its box's name: " + upload, upload.contains("<KeyName>blank</KeyName><Answer>Y</Answer>") && upload.contains("<InputAns>Dog</InputAns>"));

			// the record-to-XML build (README: its config sets OpRecordSaveToXML) also writes the record to the book's record.xml
			Config.OpRecordSaveToXML = true;
			record.performClick();
			((View) object(0, "q-right")).performClick();
			record.performClick();
			TestBooks.idle(500);
			((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // the account kept
			upload = received("InsertAndroidExamRecordXML", "<?xml version=\"1.0\"?><AllRecord>");
			assertTrue(upload, upload.contains("<?xml version=\"1.0\"?><AllRecord>"));
			String xml = new String(Files.readAllBytes(new File(Config.getTargetDirectoryPath(), "record.xml").toPath()), StandardCharsets.UTF_8);
			assertTrue(xml, xml.contains("<JalsaNor OperationID=\"not use\">") && xml.contains("<LoginID>alice</LoginID>")
					&& xml.contains("<KeyName>q-right</KeyName><Answer>Y</Answer>"));
		} finally {
			Config.OpRecordSaveToXML = false;
			TestBooks.close(main);
		}
	}

	@Test
	public void pageTurnsGoAsTinCanRecordsAndAreKeptLocallyWhileTheServerIsDown() throws Exception {
		Main main = TestBooks.open(TestBooks.makeBook(3));
		String account = GlobalSetting.Account;
		GlobalSetting.Account = "alice"; // records are kept locally only for a signed-in account
		try {
			Main.controller.nextPageWithCustomBehavior();
			String log = received("xapi", "BooksRead");
			assertTrue(log, log.contains("BooksRead {") && log.contains("\"book_page\":2"));

			TestServers.stop();
			Main.controller.nextPageWithCustomBehavior();
			List<TinCanData> kept = new ArrayList<>();
			for (long end = System.currentTimeMillis() + 10000; kept.size() < 2 && System.currentTimeMillis() < end; ) {
				TestBooks.idle(100);
				kept = TinCanDataOperator.getAllData(Main.controller.tinCanUpLoader.tinCanDataOpenHelper);
			}
			List<String> actions = new ArrayList<>();
			for (TinCanData d : kept)
				actions.add(d.getAction() + " " + d.getContent());
			assertEquals(actions.toString(), 2, kept.size());
			assertTrue(actions.toString(), actions.toString().contains("BooksRead {") && actions.toString().contains("\"book_page\":3"));
			assertTrue(actions.toString(), actions.toString().contains("BooksLeave {"));
		} finally {
			GlobalSetting.Account = account;
			data = TestServers.start();
			TestBooks.close(main);
		}
	}

	@Test
	public void groupExamCountsTheScoreAndUploadsTheResult() throws Exception {
		File book = TestBooks.makeBook(2, (Map<String, String>) null,
				rect("InteractiveTouchRectangleObjectFormatter", "a1-right", 20, 20, "") + rect("LimitedRangeObjectFormatter", "a1-wrong", 200, 20, ""),
				rect("InteractiveTouchRectangleObjectFormatter", "a2-right", 20, 20, "") + rect("LimitedRangeObjectFormatter", "a2-wrong", 200, 20, "")
						+ rect("PictureObjectFormatter", "finish-pic", 150, 200, " XFileName=\"\"")
						+ "<WhiteboardObject FormatterType=\"Hamastar.AddIns.Whiteboard.ExamFinishRectangleObjectFormatter\" Identifier=\"finish\""
						+ " BackgroundPictureObjectId=\"finish-pic\" PixelSize=\"1\" LayerIndex=\"2\"/>");
		editIndex(book, "<DefaultMotherboard ", "<ExamInfo FormatterType=\"Hamastar.Project.ExamInfoFormatter\" IsExam=\"1\" CorrectMistake=\"1\""
				+ " UploadPlatform=\"0\" GroupCount=\"2\" TestTime=\"10:00\" RandomQuizCount=\"0\" RandomQuizRange=\"\"/>\n<DefaultMotherboard ");
		editPage(book, 1, "</Motherboard>", "</Motherboard>" + group("a1-right", "a1-wrong"));
		editPage(book, 2, "</Motherboard>", "</Motherboard>" + group("a2-right", "a2-wrong"));
		Main main = TestBooks.open(book);
		GlobalSetting.Account = "alice"; // what a sign-in leaves: the exam uploads as that account
		GlobalSetting.PassWord = "alice123";
		try {
			examAnswersFinishAndUpload();
		} finally {
			TestBooks.close(main);
		}
	}

	@Test
	public void examWithoutGroupsShowsTheSameCorrectRateEachTimeItIsFinished() throws Exception {
		File book = TestBooks.makeBook(2, (Map<String, String>) null, rect("InteractiveTouchRectangleObjectFormatter", "a1-right", 20, 20, "") + rect("LimitedRangeObjectFormatter", "a1-wrong", 200, 20, ""),
				rect("PictureObjectFormatter", "finish-pic", 150, 200, " XFileName=\"\"")
				+ "<WhiteboardObject FormatterType=\"Hamastar.AddIns.Whiteboard.ExamFinishRectangleObjectFormatter\" Identifier=\"finish\""
				+ " BackgroundPictureObjectId=\"finish-pic\" PixelSize=\"1\" LayerIndex=\"2\"/>");
		editIndex(book, "<DefaultMotherboard ", "<ExamInfo FormatterType=\"Hamastar.Project.ExamInfoFormatter\" IsExam=\"1\" CorrectMistake=\"1\""
				+ " UploadPlatform=\"0\" GroupCount=\"0\" TestTime=\"10:00\" RandomQuizCount=\"0\" RandomQuizRange=\"\"/>\n<DefaultMotherboard ");
		for (int page = 1; page <= 2; page++)
			editPage(book, page, "</Motherboard>", "</Motherboard><InteractionObjectGroupList/>");
		Main main = TestBooks.open(book);
		try {
			((View) object(0, "a1-right")).performClick(); // the wrong area a1-wrong is left alone
			Main.controller.nextPageWithCustomBehavior();
			TestBooks.idle(300);
			ExamFinishRectangleObject finish = TestBooks.first(Main.controller.getIndexProcedureSlice(1).motherboard, ExamFinishRectangleObject.class);
			for (int i = 0; i < 2; i++) {
				finish.getChildAt(finish.getChildCount() - 1).performClick();
				TestBooks.idle(200);
				String shown = shownTexts(Main.controller.showExamResultView).toString();
				assertTrue(shown, shown.contains(" :100%"));
			}
		} finally {
			TestBooks.close(main);
		}
	}

	private void examAnswersFinishAndUpload() throws Exception {
		assertTrue(GroupExamHandle.getIsExam());
		assertEquals(View.VISIBLE, Main.controller.countingDownLayout.getVisibility());

		((View) object(0, "a1-wrong")).performClick();
		((View) object(0, "a1-right")).performClick();
		assertEquals("the right choice of Q1 scores its 10 points", 10, GroupExamHandle.getCurrentScore());
		Main.controller.nextPageWithCustomBehavior();
		TestBooks.idle(300);
		((View) object(1, "a2-wrong")).performClick();
		assertEquals("the wrong choice of Q2 scores nothing", 10, GroupExamHandle.getCurrentScore());

		ExamFinishRectangleObject finish = TestBooks.first(Main.controller.getIndexProcedureSlice(1).motherboard, ExamFinishRectangleObject.class);
		assertNotNull(finish);
		finish.getChildAt(finish.getChildCount() - 1).performClick();
		TestBooks.idle(200);
		String shown = shownTexts(Main.controller.showExamResultView).toString();
		assertTrue(shown, shown.contains("Total :20 Score :10"));

		TestBooks.first(Main.controller.showExamResultView, BlackTextButton.class).performClick();
		String exam = received("insertMobileEbookExamByString", "</AllRecord>");
		assertTrue(exam, exam.contains("<score>10</score>") && exam.contains("<TotalScore>20</TotalScore>"));
		String xapi = received("xapi", "ExamFinish");
		assertTrue(xapi, xapi.contains("ExamFinish {") && xapi.contains("\"score\":10") && xapi.contains("\"totalScore\":20"));
		assertTrue("the revise view opens on the wrong question", GroupExamHandle.isExamReviseMode());
		List<String> wrong = new ArrayList<>();
		for (ExamRevisedData d : GroupExamHandle.revisedDataList)
			wrong.add(d.page + " " + d.groupName);
		assertEquals("[1 Q1]", new TreeSet<>(wrong).toString());
	}
}
